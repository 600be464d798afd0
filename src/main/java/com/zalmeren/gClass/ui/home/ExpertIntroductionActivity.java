/*
 * Shows a list of specialists fetched with one request and opens a specialist's detail screen when
 * a row is tapped. onCreate creates the list and adapter in initView and then sends the request.
 * Its success callback adds the returned items to the same list the adapter wraps and refreshes
 * the adapter. Only the first page of up to 15 entries is requested, and the screen has no paging
 * or refresh.
 */
package com.zalmeren.gClass.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.MyListViewAdapter;
import com.zalmeren.gClass.bean.Specialist;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.volley.ArrayResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonArrayRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpertIntroductionActivity extends BaseActivity implements View.OnClickListener{

    private ImageView mReturnBtn;
    private TextView mTitle;
    private ListView mExpertIntroductionLv;
    private MyListViewAdapter<Specialist> mSpecialistAdapter;
    /**
     * Backing list shared with mSpecialistAdapter; it starts empty and only the response callback
     * fills it.
     */
    private List<Specialist> specialists;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expert_introduction);
        initView();
        // Must follow initView, because the response callback adds to specialists and notifies
        // mSpecialistAdapter.
        getSpecialistList();
        setListener();
    }

    private void initView() {
        mReturnBtn = (ImageView) findViewById(R.id.btn_actionbar_left);
        mReturnBtn.setVisibility(View.VISIBLE);
        mReturnBtn.setOnClickListener(this);

        mTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitle.setText(R.string.expert_introduction);

        mExpertIntroductionLv = (ListView) findViewById(R.id.lv_expert_introduction);
        specialists = new ArrayList<>();
        mSpecialistAdapter = new MyListViewAdapter<>(this, specialists);
        mExpertIntroductionLv.setAdapter(mSpecialistAdapter);
    }

    private void getSpecialistList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        // Always the first page, with at most 15 rows.
        params.put("index", "1");
        params.put("rows", "15");
        StringJsonArrayRequest<Specialist> request = new StringJsonArrayRequest<>(mConfig.SPECIALIST_LIST, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorData(ExpertIntroductionActivity.this);
            }
        }, new StringJsonArrayRequest.Listener<Specialist>() {
            @Override
            public void onResponse(ArrayResult<Specialist> result) {
                // A null result or a failed parse leaves the list as it is; of these two cases,
                // only the null result shows the error toast from this code.
                if (result == null) {
                    ToastUtil.showErrorData(ExpertIntroductionActivity.this);
                } else {
                    boolean success = Result.defaultParser(ExpertIntroductionActivity.this, result, true);
                    if (success && result.getData() != null) {
                        specialists.addAll(result.getData());
                        mSpecialistAdapter.notifyDataSetChanged();
                    }
                }
            }
        },Specialist.class, params);
        addDefaultRequest(request);
    }

    private void setListener() {
        mExpertIntroductionLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is used directly as the list index, with no header offset, unlike
                // the lecture list in ChairSortDetailActivity.
                Specialist specialist = specialists.get(position);
                // The detail screen receives the specialist's userId as a String extra.
                startActivity(new Intent(ExpertIntroductionActivity.this, SpecialistDetailActivity.class)
                .putExtra("userId", String.valueOf(specialist.getUserId())));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_actionbar_left:
                finish();
                break;
        }
    }
}
