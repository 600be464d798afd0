/*
 * Shows a grid of lecture categories loaded from the server. Tapping one opens
 * ChairSortDetailActivity with that category's id and name, then closes this screen. onCreate
 * builds the list and adapter, binds them and sends the request, then adds the listeners. The
 * response appends to the same list the adapter holds, and a notify call redraws the grid.
 */
package com.zalmeren.gClass.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.MyListViewAdapter;
import com.zalmeren.gClass.bean.Sort;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.volley.ArrayResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonArrayRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChairSortActivity extends BaseActivity implements View.OnClickListener {

    private GridView mSortGridView;
    private ImageView mActionBarLeftBtn;
    private TextView mActionBarTitleTV;
    public static final int SORT_RESULT_CODE = 81;
    private List<Sort> mSortList;
    private MyListViewAdapter<Sort> mSortAdapter;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chair_sort);
        initView();
        setData();
        addListener();
    }

    private void initView() {
        mActionBarLeftBtn = (ImageView) findViewById(R.id.btn_actionbar_left);
        mActionBarTitleTV = (TextView) findViewById(R.id.tv_actionbar_title);
        mSortGridView = (GridView) findViewById(R.id.gridview_sort);
        mSortList = new ArrayList<>();
        // The adapter is built on mSortList itself, so adding to that list and calling
        // notifyDataSetChanged is enough to update the grid.
        mSortAdapter = new MyListViewAdapter<Sort>(this, mSortList);
        mActionBarLeftBtn.setVisibility(View.VISIBLE);
    }

    private void setData() {
        mActionBarTitleTV.setText(getResources().getString(R.string.sort));
        mSortGridView.setAdapter(mSortAdapter);
        HashMap<String, String> map = new HashMap<>();
        // The query parameters are fixed values sent with every load.
        map.put("type", 3 + "");
        map.put("id", 1 + "");
        map.put("access_token", mAccessToken);
        StringJsonArrayRequest<Sort> getSortListRequest = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().LECTURE_SORT, new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError volleyError ) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonArrayRequest.Listener<Sort>() {
            @Override
            public void onResponse( ArrayResult<Sort> result ) {
                // A null result shows a data error. A failed parse or null data leaves the grid as
                // it is, with no message here.
                if (result == null) {
                    ToastUtil.showErrorData(mContext);
                } else {
                    boolean isSuccess = Result.defaultParser(ChairSortActivity.this, result, true);
                    if (isSuccess && result.getData() != null) {
                        // Appends to the list, which is still empty because setData runs once from
                        // onCreate.
                        mSortList.addAll(result.getData());
                        mSortAdapter.notifyDataSetChanged();
                    }
                }
            }
        }, Sort.class, map);
        addDefaultRequest(getSortListRequest);
    }

    private void addListener() {
        mSortGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
                Intent intent = new Intent(ChairSortActivity.this,ChairSortDetailActivity.class);
                // position indexes mSortList directly, since that is the list the adapter was
                // created with.
                intent.putExtra("classifyId",mSortList.get(position).getId());
                intent.putExtra("name",mSortList.get(position).getName());
                startActivity(intent);
                // This screen closes after the detail screen opens, so Back from the detail screen
                // skips the category grid.
                finish();
            }
        });
        findViewById(R.id.btn_actionbar_left).setOnClickListener(this);
    }

    @Override
    public void onClick( View v ) {
        switch (v.getId()) {
            case R.id.btn_actionbar_left:
                // The action bar's left button closes the screen without opening any category.
                finish();
                break;
        }
    }

}
