/*
 * Shows keyword search results in a pull-to-refresh list, either learning circles or lectures,
 * depending on the searchType extra read in onCreate. initView picks the list and adapter for that
 * type, and onResume triggers the first load. onRefresh and onLoadMore schedule further page
 * requests that share the page counter mStartPageNo and the replace-or-append flag mIsDownUpdate.
 * Each successful response adds a page of up to 12 rows, advances the counter and switches the
 * footer between load-more and no-more-data. Tapping a lecture first asks the server a trade
 * question, and the Boolean answer chooses between a payment screen and the lecture screen.
 */
package com.zalmeren.gClass.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.MyListViewAdapter;
import com.zalmeren.gClass.bean.LearningCircle;
import com.zalmeren.gClass.bean.NewChairs;
import com.zalmeren.gClass.sp.SPUtils;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.learningcircle.LearningCircleDetailActivity;
import com.zalmeren.gClass.ui.pay.PayLiveLectureActivity;
import com.zalmeren.gClass.ui.pay.PaySelfLearningActivity;
import com.zalmeren.gClass.util.DateFormatUtil;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.view.xListView.XListView;
import com.zalmeren.gClass.volley.ArrayResult;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonArrayRequest;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SearchResultActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private XListView mLearningCircleLv;
    private MyListViewAdapter<LearningCircle> mLearningCircleAdapter;
    private List<LearningCircle> mLearningCircleList;
    /**
     * Next page index sent as index. It starts at 1, is reset to 1 on refresh, and goes up only
     * after a response that carries at least one row.
     */
    private int mStartPageNo = 1;
    /**
     * When true, the next non-empty response clears the list before adding rows, so a refresh
     * replaces the content instead of appending to it. It is set back to false after a successful
     * load.
     */
    private boolean mIsDownUpdate = false;
    /**
     * Runs the delayed refresh and load-more jobs on the thread that created it in onCreate. Its
     * pending jobs are dropped in onDestroy.
     */
    private Handler mloadHandler;
    private SimpleDateFormat mSimpleDateFormat;
    /**
     * Makes onResume load only on the first resume, unless isNeedFlush is set.
     */
    private boolean isFirstLoad = true;
    /**
     * Search type from the intent, 0 when absent: 2 lists learning circles and 1 lists lectures.
     * Any other value gets no adapter and loads nothing.
     */
    private int mState;
    private String mKeyWord;
    private MyListViewAdapter mHotAdapter;
    private List<NewChairs.LectureListEntity> mNewsChairsList;
    /**
     * Set when a loaded lecture has state 2 or 3. Nothing here clears it, so every later onResume
     * reloads the lectures from page 1.
     */
    private boolean isNeedFlush;
    private TextView mTitleTv;
    /**
     * Guards checkTrade so that only one trade check is in flight at a time.
     */
    private boolean mIsChecking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning_circles);
        mState = getIntent().getIntExtra("searchType", 0);
        mKeyWord = getIntent().getStringExtra("keyword");
        mloadHandler = new Handler();
        // Formats refresh times as year-month-day hour:minute, for the list header and for the
        // saved preference.
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        initView();
    }

    private void initView() {
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText("搜索结果");
        mLearningCircleLv = (XListView) findViewById(R.id.lv_learning_circle);
        mLearningCircleLv.setPullLoadEnable(true);
        mLearningCircleLv.setXListViewListener(this);

        mLearningCircleLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adapter rows start at list position 1, so position 0 is ignored and position n
                // maps to list index n - 1. For example, position 3 opens element 2.
                if (position != 0) {
                    if (mState == 2) {
                        LearningCircle learningCircle = mLearningCircleList.get(position - 1);
                        if (learningCircle != null) {
                            Intent intent = new Intent(mContext, LearningCircleDetailActivity.class);
                            intent.putExtra("circleId", learningCircle.getCircleId());
                            startActivity(intent);
                        }
                    } else if (mState == 1) {
                        final NewChairs.LectureListEntity curLecture = mNewsChairsList.get(position - 1);
                        int lectureId = curLecture.getId();
                        // Opening a lecture waits for the trade check, which receives the lecture
                        // id as a string.
                        checkTrade(curLecture, String.valueOf(lectureId));
                    }
                }
            }
        });


        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);

        // Shows the last refresh time saved by updateRefreshTime before any new load happens.
        String mUpdateTime = SPUtils.get("search_list_update_time", "");
        if (!TextUtils.isEmpty(mUpdateTime)) {
            mLearningCircleLv.setRefreshTime(mUpdateTime);
        }

        // Only the list for the current search type is created and the other stays null, so every
        // later branch also tests mState.
        if (mState == 2) {
            mLearningCircleList = new ArrayList<LearningCircle>();
            mLearningCircleAdapter = new MyListViewAdapter<LearningCircle>(mContext, mLearningCircleList);
            mLearningCircleLv.setAdapter(mLearningCircleAdapter);
        } else if (mState == 1) {
            mNewsChairsList = new ArrayList<NewChairs.LectureListEntity>();
            mHotAdapter = new MyListViewAdapter(mContext, mNewsChairsList);
            mLearningCircleLv.setAdapter(mHotAdapter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume always loads. Later resumes load only when isNeedFlush is set. For
        // lectures the page counter is reset and mIsDownUpdate is set, so the reload replaces the
        // list instead of appending to it.
        if (isFirstLoad || isNeedFlush) {
            isFirstLoad = false;
            if (mState == 2) {
                loadLearningCircles();
            } else if (mState == 1) {
                mStartPageNo = 1;
                mIsDownUpdate = true;
                loadLectureChairs();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // The load is posted after a 1000 ms delay. mStartPageNo is not reset, so the next page is
        // fetched and appended.
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mState == 2) {
                    loadLearningCircles();
                } else if (mState == 1) {
                    loadLectureChairs();
                }
                // Stops the spinners as soon as the request is queued, not when it answers.
                updateRefreshTime();
            }
        }, 1000);
    }

    @Override
    public void onRefresh() {
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Restores the normal footer text so load-more works again after an earlier
                // no-more-data page.
                mLearningCircleLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                // Page 1 together with mIsDownUpdate makes the response replace the current rows.
                mIsDownUpdate = true;
                mStartPageNo = 1;
                if (mState == 2) {
                    loadLearningCircles();
                } else if (mState == 1) {
                    loadLectureChairs();
                }
                updateRefreshTime();
            }
        }, 1000);
    }

    /**
     * 获取学习圈列表
     */
    private void loadLearningCircles() {
        // Sends the page index, a page size of 12 and the keyword. my and topFlag are fixed to 0.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("index", String.valueOf(mStartPageNo));
        params.put("rows", String.valueOf(12));
        params.put("my", "0");
        params.put("topFlag", "0");
        params.put("keyword", mKeyWord);

        StringJsonArrayRequest<LearningCircle> requestQuestions = new StringJsonArrayRequest(MyApplication.getInstance().getConfig().LEARNING_CIRCLE_LIST,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorData(SearchResultActivity.this);
                    }
                },
                new StringJsonArrayRequest.Listener<LearningCircle>() {
                    @Override
                    public void onResponse(ArrayResult<LearningCircle> result) {
                        // Rows are used only when defaultParser reports success and the data list
                        // is present.
                        boolean success = Result.defaultParser(mContext, result, true);
                        if (success && result.getData() != null) {

                            List<LearningCircle> datas = result.getData();
                            // An empty page leaves the list and the page counter unchanged, so a
                            // refresh keeps the old rows when the server returns nothing.
                            if (datas.size() > 0) {
                                if (mIsDownUpdate) {
                                    mLearningCircleList.clear();
                                }
                                mLearningCircleList.addAll(datas);
                                mStartPageNo ++;

                            }
                            // A full page of 12 rows is taken to mean more rows exist. For
                            // example, 12 rows from page 1 move mStartPageNo to 2 and keep the
                            // load-more hint, while 7 rows show no-more-data and hide the hint.
                            if (datas.size() == 12) { // 说明还有数据，支持上拉加载
                                mLearningCircleLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                                mLearningCircleLv.showFooterHint();
                            } else {
                                mLearningCircleLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                                mLearningCircleLv.hideFooterHint();
                            }
                            mLearningCircleAdapter.notifyDataSetChanged();
                            mIsDownUpdate = false;
                        } else {
                            mLearningCircleLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                        }
                    }
                }, LearningCircle.class, params);
        addDefaultRequest(requestQuestions);
    }

    /**
     * 按关键字加载课程列表
     */
    private void loadLectureChairs() {
        // Same paging parameters as loadLearningCircles: page index, 12 rows and the keyword.
        HashMap<String,String> params = new HashMap<>();
        params.put("index", String.valueOf(mStartPageNo));
        params.put("rows", String.valueOf(12));
        params.put("keyword", mKeyWord);
        params.put("access_token", mAccessToken);
        StringJsonObjectRequest<NewChairs> request = new StringJsonObjectRequest<>(mConfig.LECTURE_LIST_EX,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorData(SearchResultActivity.this);
                    }
                },
                new StringJsonObjectRequest.Listener<NewChairs>() {
                    @Override
                    public void onResponse(ObjectResult<NewChairs> result) {
                        // A null result is reported as a data error and changes nothing else.
                        if (result == null) {
                            ToastUtil.showErrorData(SearchResultActivity.this);
                        } else {
                            boolean success = Result.defaultParser(SearchResultActivity.this, result, true);
                            NewChairs data = result.getData();
                            if (success && data != null && data.getLectureList() != null) {
                                if (data.getLectureList().size() > 0) {
                                    if (mIsDownUpdate) {
                                        mNewsChairsList.clear();
                                    }
                                    mNewsChairsList.addAll(data.getLectureList());
                                    mStartPageNo ++;
                                    // Any lecture with state 2 or 3 in this page sets isNeedFlush,
                                    // which makes later resumes reload the list.
                                    for (int i = 0; i < data.getLectureList().size(); i++) {
                                        if (data.getLectureList().get(i).getState() == 2 || data.getLectureList().get(i).getState() == 3) {
                                            isNeedFlush = true;
                                        }
                                    }
                                    // Same 12-row full-page rule as in loadLearningCircles.
                                    if (data.getLectureList().size() == 12) { // 说明还有数据，支持上拉加载
                                        mLearningCircleLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                                        mLearningCircleLv.showFooterHint();
                                    } else {
                                        mLearningCircleLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                                        mLearningCircleLv.hideFooterHint();
                                    }
                                    mHotAdapter.notifyDataSetChanged();
                                    mIsDownUpdate = false;
                                } else {
                                    mLearningCircleLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                                }
                            }
                        }
                    }
                }, NewChairs.class, params);
        addDefaultRequest(request);
    }

    /**
     * 将刷新的时间记录到本地并在列表页面上显示
     */
    private void updateRefreshTime() {
        // Ends both the pull-down and the load-more animations.
        mLearningCircleLv.stopRefresh();
        mLearningCircleLv.stopLoadMore();
        // The header shows the previously saved time when there is one, otherwise the current
        // time. The current time is then saved for the next refresh.
        String mUpdateTime = SPUtils.get("search_list_update_time", "");
        if (mUpdateTime != null && !mUpdateTime.isEmpty()) {
            mLearningCircleLv.setRefreshTime(mUpdateTime);
        } else {
            mLearningCircleLv.setRefreshTime(mSimpleDateFormat.format(new Date()));
        }
        SPUtils.put("search_list_update_time", mSimpleDateFormat.format(new Date()));
    }

    private void checkTrade(final NewChairs.LectureListEntity curLecture,final String itemId) {
        // While a check is running, a tap only shows the checking toast.
        if (mIsChecking) {
            ToastUtil.showToast(mContext, getString(R.string.jump_checking));
        } else {
            mIsChecking = true;
            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("access_token", mAccessToken);
            requestParams.put("itemId", itemId);
            // itemType is fixed to 1, and itemId carries the lecture id.
            requestParams.put("itemType", String.valueOf(1));
            StringJsonObjectRequest<Boolean> requestaa = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().CHECK_IS_TRADE,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Network errors release the guard so the user can tap again.
                            ToastUtil.showErrorNet(mContext);
                            mIsChecking = false;
                        }
                    },
                    new StringJsonObjectRequest.Listener<Boolean>() {
                        @Override
                        public void onResponse(ObjectResult<Boolean> result) {
                            // When parsing fails nothing opens, but the guard is still released
                            // below.
                            boolean success = Result.defaultParser(mContext, result, true);
                            if (success) {
                                if (curLecture.getState() == 1) {
                                    //自学
                                    Intent intent;
                                    // A true result opens PaySelfLearningActivity, and false opens
                                    // SelfLearningActivity. Both get the same extras.
                                    if (result.getData()) {
                                        intent = new Intent(mContext, PaySelfLearningActivity.class);
                                    } else{
                                        intent = new Intent(mContext, SelfLearningActivity.class);
                                    }
                                    intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                                    intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                                    intent.putExtra("lectureTitle", curLecture.getName());
                                    intent.putExtra("lectureDesc", curLecture.getDescription());
                                    intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                                    // hideCircle is passed only on this self-learning path.
                                    intent.putExtra("hideCircle", true);
                                    startActivity(intent);
                                } else {
                                    //直播或回播
                                    //跳授课直播间，或者跳转的直播间
                                    if (String.valueOf(curLecture.getUserId()).equals(mLoginUser.getUserId())) {
                                        Intent intent = new Intent(mContext, LecturerLiveRoomActivity.class);
                                        intent.putExtra("lectureId", itemId);
                                        intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                                        intent.putExtra("lectureTitle", curLecture.getName());
                                        intent.putExtra("lectureDesc", curLecture.getDescription());
                                        startActivity(intent);
                                    } else {
                                        Intent intent;
                                        // For other users the trade answer picks
                                        // PayLiveLectureActivity or LiveRoomActivity. Both get the
                                        // same extras, including state and a formatted start time.
                                        if (result.getData()) {
                                            intent = new Intent(mContext, PayLiveLectureActivity.class);
                                        } else {
                                            intent = new Intent(mContext, LiveRoomActivity.class);
                                        }
                                        intent.putExtra("lectureId", itemId);
                                        intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                                        intent.putExtra("startTime", DateFormatUtil.getLivingStartTime(curLecture.getStarttime()));
                                        intent.putExtra("lectureTitle", curLecture.getName());
                                        intent.putExtra("lectureDesc", curLecture.getDescription());
                                        intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                                        intent.putExtra("state", curLecture.getState());
                                        startActivity(intent);
                                    }
                                }
                            }
                            // Reached after every successful or failed parse, so the next tap can
                            // check again.
                            mIsChecking = false;
                        }
                    }, Boolean.class, requestParams);
            addDefaultRequest(requestaa);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending refresh or load-more jobs so that none runs after the activity is
        // destroyed.
        mloadHandler.removeCallbacksAndMessages(null);
    }
}
