/*
 * Shows the lectures of one learning circle, taken from the "circleId" intent extra, as a paged
 * pull-to-refresh list, and opens the matching lecture screen when a row is tapped. onCreate
 * fetches page 1. onRefresh restarts paging at 1 and sets mIsDownUpdate so that the next response
 * replaces the list. onLoadMore asks for the page mStartPageNo points at. Both pull actions run
 * one second later on mloadHandler, skip the request while mIsLoading is set, and always close the
 * pull indicators through updateRefreshTime. Each applied response appends rows, advances the page
 * counter and uses the page size to decide whether more pages are offered.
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
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.MyListViewAdapter;
import com.zalmeren.gClass.bean.NewChairs;
import com.zalmeren.gClass.sp.SPUtils;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.home.LecturerLiveRoomActivity;
import com.zalmeren.gClass.ui.home.LiveRoomActivity;
import com.zalmeren.gClass.ui.home.SelfLearningActivity;
import com.zalmeren.gClass.util.DateFormatUtil;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.view.xListView.XListView;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class LearningCircleLecutresActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    private XListView mCircleLectureLv;
    private List<NewChairs.LectureListEntity> mCircleLectureList;
    private MyListViewAdapter<NewChairs.LectureListEntity> mCircleLectureAdapter;
    private Handler mloadHandler;
    /**
     * Sent as "index". It starts at 1 and rises by one after each non-empty page, so after two
     * pages of 12 the next request asks for page 3.
     */
    private int mStartPageNo = 1;
    /**
     * Set only by onRefresh, so that the next successful non-empty response clears the list before
     * adding its rows; it is cleared once that response is applied.
     */
    private boolean mIsDownUpdate = false;
    /**
     * Set when a request is queued and cleared in both the success and error listeners, so the
     * delayed pull handlers send no second request while one is pending.
     */
    private boolean mIsLoading = false;
    private SimpleDateFormat mSimpleDateFormat; // 当前刷新列表的时间格式

    /**
     * This is 0 when the extra is missing, and loadCircleLectures then sends nothing.
     */
    private int mCircleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning_circle_lecutres);
        mCircleId = getIntent().getIntExtra("circleId", 0);

        // Runs the delayed pull actions; onDestroy removes whatever is still pending on it.
        mloadHandler = new Handler();
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        initView();

        loadCircleLectures(mCircleId);
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(R.string.circle_lectures);
        mCircleLectureLv = (XListView) findViewById(R.id.lv_circle_lecture);

        mCircleLectureList = new ArrayList<>();
        mCircleLectureAdapter = new MyListViewAdapter<>(mContext, mCircleLectureList);
        mCircleLectureLv.setAdapter(mCircleLectureAdapter);

        mCircleLectureLv.setXListViewListener(this);
        mCircleLectureLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is skipped and position n reads index n - 1 of mCircleLectureList, so
                // the first lecture sits at position 1.
                if (position != 0) {
                    NewChairs.LectureListEntity curLecture = mCircleLectureList.get(position - 1);
                    int lectureId = curLecture.getId();
                    // A lecture with state 1 opens SelfLearningActivity with its cover URL. Any
                    // other state opens a live room, and which room depends on whether the
                    // logged-in user owns the lecture.
                    if (curLecture.getState() == 1) {
                        Intent intent = new Intent(mContext, SelfLearningActivity.class);
                        intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                        intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                        intent.putExtra("lectureTitle", curLecture.getName());
                        intent.putExtra("lectureDesc", curLecture.getDescription());
                        intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                        startActivity(intent);
                    } else {
                        // 是否是该课程的主播
                        if (String.valueOf(curLecture.getUserId()).equals(mLoginUser.getUserId())) {
                            Intent intent = new Intent(mContext, LecturerLiveRoomActivity.class);
                            intent.putExtra("lectureId", lectureId + "");
                            intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                            intent.putExtra("lectureTitle", curLecture.getName());
                            intent.putExtra("lectureDesc", curLecture.getDescription());
                            startActivity(intent);
                        } else {
                            // Viewers also get the start time, formatted by DateFormatUtil, and
                            // the raw state value.
                            Intent intent = new Intent(mContext, LiveRoomActivity.class);
                            intent.putExtra("lectureId", String.valueOf(lectureId));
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
            }
        });

        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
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
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mIsLoading) {
                    loadCircleLectures(mCircleId);
                }
                updateRefreshTime();
            }
        }, 1000);
    }

    @Override
    public void onRefresh() {
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // When no load is running, this resets the footer text, marks the next response as
                // a replacement and restarts paging at 1. updateRefreshTime runs even when the
                // load is skipped, so the pull header always closes.
                if (!mIsLoading) {
                    mCircleLectureLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                    mIsDownUpdate = true;
                    mStartPageNo = 1;
                    loadCircleLectures(mCircleId);
                }
                updateRefreshTime();
            }
        }, 1000);
    }

    private void loadCircleLectures(int circleId) {
        // A circle id of 0 sends nothing and leaves mIsLoading false.
        if (circleId != 0) {
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", mAccessToken);
            params.put("index", String.valueOf(mStartPageNo));
            // Page size 12; onResponse compares the returned count with the same 12 to decide
            // whether another page may follow.
            params.put("rows", String.valueOf(12));
            params.put("circleId", String.valueOf(circleId));
            StringJsonObjectRequest<NewChairs> request = new StringJsonObjectRequest<>(mConfig.CIRCLE_LECTURE_LIST, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    mIsLoading = false;
                    ToastUtil.showErrorData(mContext);
                }
            }, new StringJsonObjectRequest.Listener<NewChairs>() {
                @Override
                public void onResponse(ObjectResult<NewChairs> result) {
                    mIsLoading = false;
                    boolean success = Result.defaultParser(mContext, result, true);
                    if (success) {
                        NewChairs data = result.getData();
                        // An empty or missing lecture list leaves the rows, footer, page counter
                        // and mIsDownUpdate as they were.
                        if (data != null && data.getLectureList() != null &&
                                data.getLectureList().size() > 0) {
                            List<NewChairs.LectureListEntity> datas = result.getData().getLectureList();
                            if (datas.size() > 0) {
                                if (mIsDownUpdate) {
                                    mCircleLectureList.clear();
                                }
                                mCircleLectureList.addAll(datas);
                                mStartPageNo++;
                            }

                            // Exactly 12 rows means another page may follow, so the footer keeps
                            // its normal hint. Fewer rows, for example 5, switch the footer to the
                            // no-more-data text and hide the hint.
                            if (datas.size() == 12) {
                                mCircleLectureLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                                mCircleLectureLv.showFooterHint();
                            } else {
                                mCircleLectureLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                                mCircleLectureLv.hideFooterHint();
                            }

                            mCircleLectureAdapter.notifyDataSetChanged();
                            // Cleared only here, so after a refresh whose response fails or is
                            // empty, the next non-empty response still replaces the list.
                            mIsDownUpdate = false;
                        }
                    }
                }
            }, NewChairs.class, params);
            // Set after the request is built and before addDefaultRequest, inherited from
            // BaseActivity, queues it.
            mIsLoading = true;
            addDefaultRequest(request);
        }
    }

    // 更新刷新时间
    private void updateRefreshTime() {
        // Closes both pull indicators, whether or not a load was started.
        mCircleLectureLv.stopRefresh();
        mCircleLectureLv.stopLoadMore();

        // The header shows the time stored by the previous call, and then the current time is
        // stored for the next call. With nothing stored yet, the current time is shown. For
        // example, a pull at 10:05 after one at 09:40 shows 09:40 and stores 10:05.
        String mUpdateTime = SPUtils.get("circle_lecture_list_update_time", "");
        if (mUpdateTime != null && !mUpdateTime.isEmpty()) {
            mCircleLectureLv.setRefreshTime(mUpdateTime);
        } else {
            mCircleLectureLv.setRefreshTime(mSimpleDateFormat.format(new Date()));
        }
        SPUtils.put("circle_lecture_list_update_time", mSimpleDateFormat.format(new Date()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops any delayed runnables still pending, so no load or list update starts after the
        // activity is destroyed.
        mloadHandler.removeCallbacksAndMessages(null);
    }
}
