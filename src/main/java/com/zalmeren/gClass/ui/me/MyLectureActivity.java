/*
 * Shows the signed-in user's lectures in a pull-to-refresh list that loads 12 rows per page from a
 * remote endpoint. loadData requests page mStartPageNo, and each non-empty page is appended and
 * moves the counter on. onRefresh resets the counter to 1 and sets mIsDownUpdate, so the next
 * successful response replaces the list instead of extending it. mIsLoadingLectures keeps at most
 * one request in flight. Tapping a row opens one of three screens, chosen by the lecture's state
 * and by whether the signed-in user owns it, and the last refresh time is kept in SPUtils across
 * visits.
 */
package com.zalmeren.gClass.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.MyApplication;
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

public class MyLectureActivity extends BaseActivity implements View.OnClickListener
        , XListView.IXListViewListener {

    private LinearLayout mReturnBtn;
    private TextView mTitle;

    private Handler mLoadHandler;
    private XListView mMyLectureLv;
    /**
     * Backing data shared with mLectureAdapter; it is changed only in the response handler, and
     * each change is followed by notifyDataSetChanged.
     */
    private List<NewChairs.LectureListEntity> mMyLectureList;
    private MyListViewAdapter<NewChairs.LectureListEntity> mLectureAdapter;

    private SimpleDateFormat mDateFormat;

    /**
     * One-based page to request next; it advances only after a non-empty page arrives, so after
     * pages 1 and 2 have loaded it holds 3.
     */
    private int mStartPageNo = 1;
    /**
     * Blocks a second request while one is pending; every response and error path clears it.
     */
    private boolean mIsLoadingLectures = false;
    /**
     * Set by a refresh and cleared by the first successful response, so only that response
     * discards the old rows.
     */
    private boolean mIsDownUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_lecture);

        mLoadHandler = new Handler();
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        initView();
        loadData();
    }

    private void initView() {
        mReturnBtn = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mReturnBtn.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitle.setText(R.string.my_lecture_title);

        mMyLectureList = new ArrayList<NewChairs.LectureListEntity>();
        mLectureAdapter = new MyListViewAdapter<NewChairs.LectureListEntity>(this, mMyLectureList);
        mMyLectureLv = (XListView) findViewById(R.id.lv_my_lecture);
        mMyLectureLv.setAdapter(mLectureAdapter);
        mMyLectureLv.setPullLoadEnable(true);
        // XListView calls onRefresh and onLoadMore on this activity when the user pulls the list
        // down or up.
        mMyLectureLv.setXListViewListener(this);
        mMyLectureLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position 0 is the list header
                if (position != 0) {
                    // List positions are shifted by one from data indexes, so position 3 reads
                    // index 2.
                    NewChairs.LectureListEntity curLecture = mMyLectureList.get(position - 1);
                    // State 1 opens self-learning; any other state opens a live room, the lecturer
                    // version if the lecture belongs to the signed-in user.
                    if (curLecture.getState() == 1) {
                        Intent intent = new Intent(MyLectureActivity.this, SelfLearningActivity.class);
                        intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                        intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                        intent.putExtra("lectureTitle", curLecture.getName());
                        intent.putExtra("lectureDesc", curLecture.getDescription());
                        intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                        intent.putExtra("isMyLecture", true);
                        startActivity(intent);
                    } else {
                        // The lecture's numeric user id is turned into text so it can be compared
                        // with the login user's id.
                        if (String.valueOf(curLecture.getUserId()).equals(mLoginUser.getUserId())) {
                            Intent intent = new Intent(MyLectureActivity.this, LecturerLiveRoomActivity.class);
                            intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                            intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                            intent.putExtra("lectureTitle", curLecture.getName());
                            intent.putExtra("lectureDesc", curLecture.getDescription());
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(MyLectureActivity.this, LiveRoomActivity.class);
                            intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                            intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                            // The raw start time is converted by DateFormatUtil before it is
                            // passed on, unlike the other extras.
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

        // Shows the label saved by the previous visit before any load finishes.
        String mUpdateTime = SPUtils.get("my_lecture_update_time", "");
        if (mUpdateTime != null && !mUpdateTime.isEmpty()) {
            mMyLectureLv.setRefreshTime(mUpdateTime);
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
        // The one-second delay runs on the main thread; onLoad runs as soon as loadData has queued
        // the request, so the indicator stops before the response arrives.
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onRefresh() {
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mMyLectureLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                // Restarting at page 1 without clearing lets the old rows stay on screen until new
                // data arrives.
                mStartPageNo = 1;
                mIsDownUpdate = true;
                loadData();
                onLoad();
            }
        }, 1000);
    }

    private void loadData() {
        // A call made while a request is pending does nothing. A refresh during a load still takes
        // effect: with page 3 in flight, the refresh sets the counter to 1, and the page 3
        // response then sees 3 != 1 and requests page 1.
        if (!mIsLoadingLectures) {
            mIsLoadingLectures = true;
            // Captures the page number this request asked for, so the response can tell whether
            // paging was reset while it waited.
            final int requestPageNo = mStartPageNo;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("access_token", mAccessToken);
            params.put("index", String.valueOf(mStartPageNo));
            params.put("rows", String.valueOf(12));
            StringJsonObjectRequest<NewChairs> request = new StringJsonObjectRequest<NewChairs>(
                    MyApplication.getInstance().getConfig().LECTURE_MY,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The page counter is left alone, so the next pull retries the same
                            // page.
                            ToastUtil.showErrorNet(mContext);
                            mIsLoadingLectures = false;
                        }
                    },
                    new StringJsonObjectRequest.Listener<NewChairs>() {

                        @Override
                        public void onResponse(ObjectResult<NewChairs> result) {
                            if (result == null) {
                                ToastUtil.showErrorData(mContext);
                                mIsLoadingLectures = false;
                            } else if (requestPageNo != mStartPageNo) {
                                // Paging was restarted by a refresh while this page was in
                                // flight, so its rows are dropped and the current page is loaded.
                                mIsLoadingLectures = false;
                                loadData();
                            } else {
                                // A failed parse is not treated as the end of the data: when
                                // mIsDownUpdate is set it stays set and the old rows are kept.
                                boolean success = Result.defaultParser(mContext, result, true);
                                NewChairs data = result.getData();
                                if (success && data != null && data.getLectureList() != null
                                        && data.getLectureList().size() > 0) {
                                    // The clear happens only once the refreshed page arrives,
                                    // so the old rows stay visible while the request is in
                                    // flight.
                                    if (mIsDownUpdate) {
                                        mMyLectureList.clear();
                                        mIsDownUpdate = false;
                                    }
                                    mMyLectureList.addAll(data.getLectureList());
                                    mMyLectureLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                                    // The counter advances only here, so a failed or empty page is
                                    // requested again on the next load.
                                    mStartPageNo++;
                                } else {
                                    // A successful refresh that returns no rows clears the list,
                                    // so lectures the server no longer returns are not shown.
                                    if (success && mIsDownUpdate) {
                                        mMyLectureList.clear();
                                        mIsDownUpdate = false;
                                    }
                                    mMyLectureLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                                }
                                mLectureAdapter.notifyDataSetChanged();
                                mIsLoadingLectures = false;
                            }
                        }
                    }, NewChairs.class, params);
            ((BaseActivity) mContext).addDefaultRequest(request);
        }
    }

    /**
     * Stops both indicators and shows the time saved by the previous load, or now if none was
     * saved. It then stores the current time, so the label always lags one load behind the store.
     */
    private void onLoad() {
        mMyLectureLv.stopRefresh();
        mMyLectureLv.stopLoadMore();

        String mUpdateTime = SPUtils.get("my_lecture_update_time", "");
        if (mUpdateTime != null && !mUpdateTime.isEmpty()) {
            mMyLectureLv.setRefreshTime(mUpdateTime);
        } else {
            mMyLectureLv.setRefreshTime(mDateFormat.format(new Date()));
        }
        SPUtils.put("my_lecture_update_time", mDateFormat.format(new Date()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any refresh or load-more still waiting out its delay, so it cannot run after the
        // activity is gone.
        mLoadHandler.removeCallbacksAndMessages(null);
    }

}
