/*
 * Lists all learning circles as a paged pull-to-refresh list and opens a circle's detail screen
 * when a row is tapped. Paging uses mStartPageNo with 12 rows per page, and mIsDownUpdate makes a
 * refresh replace the list; both pull actions run one second later on mloadHandler. The detail
 * screen is started for a result. If it returns "refreshFlag" true, that is kept in
 * mMyCircleListRefreshFlag and handed to this activity's caller by finishActivity, which both the
 * system back key and the action-bar back image go through.
 */
package com.zalmeren.gClass.ui.learningcircle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.MyListViewAdapter;
import com.zalmeren.gClass.bean.LearningCircle;
import com.zalmeren.gClass.sp.SPUtils;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.view.xListView.XListView;
import com.zalmeren.gClass.volley.ArrayResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonArrayRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class LearningCirclesActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    private XListView mLearningCircleLv;
    private List<LearningCircle> mLearningCircleList;
    private MyListViewAdapter<LearningCircle> mLearningCircleAdapter;
    private Handler mloadHandler;
    /**
     * Sent as "index"; starts at 1 and rises by one after each non-empty page.
     */
    private int mStartPageNo = 1;
    private boolean mIsDownUpdate = false;
    private SimpleDateFormat mSimpleDateFormat; // 当前刷新列表的时间格式

    /**
     * Becomes true once any detail screen returns refreshFlag true and is never reset here; it is
     * sent back as the "refreshFlag" result extra.
     */
    private boolean mMyCircleListRefreshFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning_circles);

        mloadHandler = new Handler();
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        initView();
        setData();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(R.string.all_learning_circle);
        mLearningCircleLv = (XListView) findViewById(R.id.lv_learning_circle);

        mLearningCircleList = new ArrayList<>();
        mLearningCircleAdapter = new MyListViewAdapter<>(mContext, mLearningCircleList);
        mLearningCircleLv.setAdapter(mLearningCircleAdapter);

        mLearningCircleLv.setPullLoadEnable(true);
        mLearningCircleLv.setXListViewListener(this);
        mLearningCircleLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is skipped and position n reads index n - 1 of mLearningCircleList.
                if (position != 0) {
                    LearningCircle learningCircle = mLearningCircleList.get(position - 1);
                    if (learningCircle != null) {
                        Intent intent = new Intent(mContext, LearningCircleDetailActivity.class);
                        intent.putExtra("circleId", learningCircle.getCircleId());
                        // onActivityResult checks request code 12 to pick up the detail screen's
                        // refreshFlag.
                        startActivityForResult(intent, 12);
                    }
                }
            }
        });

        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
    }

    private void setData() {
        // Puts the last stored time on the header before the first load. Unlike updateRefreshTime,
        // it stores no new time.
        String mUpdateTime = SPUtils.get("circle_list_update_time", "");
        if (mUpdateTime != null && !mUpdateTime.isEmpty()) {
            mLearningCircleLv.setRefreshTime(mUpdateTime);
        }
        loadLearningCircles();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                // Goes through finishActivity so that the result carries the refresh flag.
                finishActivity();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Overridden so that the system back key also returns the refresh flag instead of closing
        // without a result.
        finishActivity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 12) {
            if (resultCode == RESULT_OK) {
                // Only a true extra sets the flag; a later return with false does not clear it.
                if (data.getBooleanExtra("refreshFlag", false)) {
                    mMyCircleListRefreshFlag = true;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLoadMore() {
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Loads the page mStartPageNo currently points at, then closes the pull
                // indicators.
                loadLearningCircles();
                updateRefreshTime();
            }
        }, 1000);
    }

    @Override
    public void onRefresh() {
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mLearningCircleLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                // Marks the next response as a replacement of the list and restarts paging at page
                // 1.
                mIsDownUpdate = true;
                mStartPageNo = 1;
                loadLearningCircles();
                updateRefreshTime();
            }
        }, 1000);
    }

    private void loadLearningCircles() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("index", String.valueOf(mStartPageNo));
        params.put("rows", String.valueOf(12));
        params.put("my", "0");
        StringJsonArrayRequest<LearningCircle> requestQuestions = new StringJsonArrayRequest<>(MyApplication.getInstance()
                .getConfig().LEARNING_CIRCLE_LIST, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }, new StringJsonArrayRequest.Listener<LearningCircle>() {
            @Override
            public void onResponse(ArrayResult<LearningCircle> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                // An empty page still reaches the footer check: 0 rows is not 12, so the footer
                // shows the no-more-data text, and mIsDownUpdate is cleared without the list being
                // cleared.
                if (success && result.getData() != null) {
                    List<LearningCircle> datas = result.getData();
                    if (datas.size() > 0) {
                        if (mIsDownUpdate) {
                            mLearningCircleList.clear();
                        }
                        mLearningCircleList.addAll(datas);
                        mStartPageNo++;
                    }

                    // Exactly 12 rows keeps the normal footer hint for another page; fewer, for
                    // example 7, show the no-more-data text and hide the hint.
                    if (datas.size() == 12) {
                        mLearningCircleLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                        mLearningCircleLv.showFooterHint();
                    } else {
                        mLearningCircleLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                        mLearningCircleLv.hideFooterHint();
                    }

                    mLearningCircleAdapter.notifyDataSetChanged();
                    mIsDownUpdate = false;
                }
            }
        }, LearningCircle.class, params);
        addDefaultRequest(requestQuestions);
    }

    // 更新刷新时间
    private void updateRefreshTime() {
        mLearningCircleLv.stopRefresh();
        mLearningCircleLv.stopLoadMore();

        // The header shows the previously stored time (or now, if none is stored), and then the
        // current time is stored for the next pull.
        String mUpdateTime = SPUtils.get("circle_list_update_time", "");
        if (mUpdateTime != null && !mUpdateTime.isEmpty()) {
            mLearningCircleLv.setRefreshTime(mUpdateTime);
        } else {
            mLearningCircleLv.setRefreshTime(mSimpleDateFormat.format(new Date()));
        }
        SPUtils.put("circle_list_update_time", mSimpleDateFormat.format(new Date()));
    }

    private void finishActivity() {
        // Always reports RESULT_OK, with the flag telling the caller whether its own circle list
        // needs reloading.
        setResult(RESULT_OK, new Intent().putExtra("refreshFlag", mMyCircleListRefreshFlag));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any delayed load still pending, so it cannot run after the activity is
        // destroyed.
        mloadHandler.removeCallbacksAndMessages(null);
    }
}
