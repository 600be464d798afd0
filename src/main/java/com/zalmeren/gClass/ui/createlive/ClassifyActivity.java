/*
 * Shows a two-level category picker and returns the chosen second-level category to the caller. On
 * start it loads the top-level categories into the left list. Tapping a left item clears the right
 * list and requests that parent's children. Tapping a right item sends its name and id back with
 * RESULT_OK and closes the screen. Both lists are the same instances the adapters hold, so each
 * change to a list is followed by a notify call.
 */
package com.zalmeren.gClass.ui.createlive;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.ClasPopLeftAdapter;
import com.zalmeren.gClass.adapter.ClasPopRightAdapter;
import com.zalmeren.gClass.bean.Sort;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.volley.ArrayResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonArrayRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassifyActivity extends BaseActivity implements View.OnClickListener {

    private TextView mActionbarTitleTv;
    private LinearLayout mBackLl;
    private ListView mClasAll;
    private ListView mClasNext;
    /**
     * mSortList holds the top-level categories for the left list, and mSortTwoList holds the
     * children of the selected parent for the right list.
     */
    private List<Sort> mSortList;
    private List<Sort> mSortTwoList;
    private ClasPopLeftAdapter mClasLeftAdapter;
    private ClasPopRightAdapter mClasRightAdapter;
    private String mClassifyName;
    private int mClassifyId;
    /**
     * This is the left position whose children should be shown. At -1 no child response can match
     * until a left item has been tapped.
     */
    private int mSortTwoPosition = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createlive_classify);
        initView();
        getSortData();
    }

    private void initView() {
        mBackLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mBackLl.setOnClickListener(this);
        mActionbarTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mActionbarTitleTv.setText(R.string.all_lecture_title);

        // The lists must exist before the adapters at 76 and 78 are built on them, because later
        // code only mutates these instances.
        mSortList = new ArrayList<>();
        mSortTwoList = new ArrayList<>();
        mClasAll = (ListView) findViewById(R.id.lv_classify_left);
        mClasNext = (ListView) findViewById(R.id.lv_classify_right);
        mClasRightAdapter = new ClasPopRightAdapter(mSortTwoList, ClassifyActivity.this);
        mClasNext.setAdapter(mClasRightAdapter);
        mClasLeftAdapter = new ClasPopLeftAdapter(mSortList, ClassifyActivity.this);
        mClasNext.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mSortTwoList, which holds only the children of the current
                // parent, so the id sent back is a second-level one.
                mClassifyName = mSortTwoList.get(position).getName();
                mClassifyId = mSortTwoList.get(position).getId();
                returnClassify();
            }
        });
        mClasAll.setAdapter(mClasLeftAdapter);
        mClasAll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selected position is stored in the left adapter, and the invalidate call
                // redraws the list so the highlight moves to the tapped row.
                mClasLeftAdapter.setSelectedPosition(position);
                mClasLeftAdapter.notifyDataSetInvalidated();
                // The right list is emptied before the request so the new parent's children
                // replace the old ones rather than being appended. The right adapter is notified
                // of the clear at once; only the response for the latest selection is shown.
                mSortTwoList.clear();
                mClasRightAdapter.notifyDataSetChanged();
                // This records the latest tap, so that a slower response for an earlier parent is
                // ignored at 150.
                mSortTwoPosition = position;
                getSortDataTwo(position);
            }
        });

    }

    private void getSortData() {
        Map<String, String> params = new HashMap<>();
        // An id of "0" asks the server for the top-level categories. getSortDataTwo uses the same
        // type with a parent's id instead.
        params.put("type", "2");
        params.put("id", "0");
        params.put("access_token", mAccessToken);
        StringJsonArrayRequest<Sort> request = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().LECTURE_SORT, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonArrayRequest.Listener<Sort>() {
            @Override
            public void onResponse(ArrayResult<Sort> arrayResult) {
                if (arrayResult == null) {
                    ToastUtil.showErrorData(mContext);
                } else {
                    boolean success = Result.defaultParser(ClassifyActivity.this, arrayResult, true);
                    if (success && arrayResult.getData() != null) {
                        // The response is appended without clearing the list first. That works
                        // because this request is made only once, from onCreate.
                        mSortList.addAll(arrayResult.getData());
                        mClasLeftAdapter.notifyDataSetChanged();
                    }
                }
            }
        }, Sort.class, params);
        addDefaultRequest(request);
    }


    private void getSortDataTwo(final int position) {
        Map<String, String> params = new HashMap<>();
        params.put("type", "2");
        // The parent id is read from mSortList by the left position, so this must run only after
        // the top-level list has loaded.
        params.put("id", String.valueOf(mSortList.get(position).getId()));
        params.put("access_token", mAccessToken);
        StringJsonArrayRequest<Sort> requestTwo = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().LECTURE_SORT, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonArrayRequest.Listener<Sort>() {
            @Override
            public void onResponse(ArrayResult<Sort> arrayResult) {
                if (arrayResult == null) {
                    ToastUtil.showErrorData(mContext);
                } else {
                    boolean success = Result.defaultParser(ClassifyActivity.this, arrayResult, true);
                    // A response is applied only if its position still equals the latest tap. For
                    // example, if the user taps row 1 and then row 3, row 1's late answer is
                    // dropped.
                    if (success && arrayResult.getData() != null && position == mSortTwoPosition) {
                        // The list is cleared again here because tapping the same row twice sends
                        // two requests, and both pass the check at 150. Without this clear, the
                        // children would appear twice.
                        mSortTwoList.clear();
                        mSortTwoList.addAll(arrayResult.getData());
                        mClasRightAdapter.notifyDataSetChanged();
                    }
                }
            }
        }, Sort.class, params);
        addDefaultRequest(requestTwo);
    }

    private void returnClassify() {
        Intent intent = new Intent();
        intent.putExtra("classifyName", mClassifyName);
        intent.putExtra("classifyId", mClassifyId);
        // The caller reads the extras "classifyName" and "classifyId". Leaving the screen through
        // the back button finishes it without setResult, so the caller gets RESULT_CANCELED.
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
        }
    }
}
