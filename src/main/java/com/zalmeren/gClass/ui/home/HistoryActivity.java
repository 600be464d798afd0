/*
 * Shows the user's lecture history as a paged list and opens the right lecture screen for a tapped
 * row. Pages of 12 come from the history endpoint through loadData. onResume and pull-to-refresh
 * reset the page to 1 and set mIsDownUpdate, so the next non-empty page replaces the list;
 * load-more appends the next page instead. mIsLoadingLectures allows one page request at a time,
 * and mIsChecking does the same for the trade check. That check runs before a screen opens, and
 * its boolean answer picks the paid or the free screen.
 */
package com.zalmeren.gClass.ui.home;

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
import com.zalmeren.gClass.bean.HistoryLecture;
import com.zalmeren.gClass.helper.LoginHelper;
import com.zalmeren.gClass.sp.SPUtils;
import com.zalmeren.gClass.ui.base.BaseActivity;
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

public class HistoryActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    private LinearLayout mReturnBtn;
    private TextView mTitle;



    /**
     * Next page index sent as "index". It starts at 1 and rises only after a page with at least
     * one item arrives.
     */
    private int mStartPageNo = 1;
    private SimpleDateFormat mDateFormat;
    private Handler mLoadHandler;

    /**
     * True while a history request is pending. Every response and error path clears it, so that
     * loadData can send again.
     */
    private boolean mIsLoadingLectures = false;
    /**
     * Set by refresh and resume so the next non-empty page clears the old rows first. An empty
     * reply leaves it set and keeps the old rows.
     */
    private boolean mIsDownUpdate = false;
    /**
     * True while a trade check is pending; taps made during that time only show a toast.
     */
    private boolean mIsChecking = false;

    /**
     * The adapter shares this same list, so changes show only after notifyDataSetChanged.
     */
    private List<HistoryLecture> mHistoruLectureList;
    private MyListViewAdapter<HistoryLecture> mLectureAdapter;
    private XListView mHistoruLectureXLV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_lecture);

        mLoadHandler = new Handler();
        // Minute-precision format for the refresh times that onLoad stores and shows.
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        initView();
    }

    private void initView() {
        mReturnBtn = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mReturnBtn.setOnClickListener(this);

        mTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitle.setText("历史");

        mHistoruLectureList = new ArrayList<>();
        mLectureAdapter = new MyListViewAdapter<>(this, mHistoruLectureList);
        mHistoruLectureXLV = (XListView) findViewById(R.id.lv_favorite_lecture);
        mHistoruLectureXLV.setAdapter(mLectureAdapter);
        mHistoruLectureXLV.setPullLoadEnable(true);
        mHistoruLectureXLV.setXListViewListener(this);

        mHistoruLectureXLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is treated as the list header, so rows are shifted by one: row 3 maps
                // to list index 2.
                if (position != 0) {
                    HistoryLecture curLecture = mHistoruLectureList.get(position - 1);
                    checkTrade(curLecture);
                }
            }
        });

        // Shows a saved refresh time at start-up, but only if one is stored.
        String mUpdateTime = SPUtils.get("favorite_lecture_update_time", "");
        if (mUpdateTime != null && !mUpdateTime.isEmpty()) {
            mHistoruLectureXLV.setRefreshTime(mUpdateTime);
        }
    }

    /**
     * Asks the server about this lecture with itemType 1, then routes by lecture state. State 1
     * goes to self-learning, states 2 and 3 go to a live room, and any other state gets a toast. A
     * true reply selects the pay screen.
     */
    private void checkTrade(final HistoryLecture curLecture) {
        if (mIsChecking) {
            ToastUtil.showToast(mContext, getString(R.string.jump_checking));
        } else {
            // Set before sending and cleared in both the error and the response callbacks, so a
            // failed check does not block later taps.
            mIsChecking = true;
            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("access_token", LoginHelper.getAccessToken());
            requestParams.put("itemId", String.valueOf(curLecture.getId()));
            requestParams.put("itemType", String.valueOf(1));
            StringJsonObjectRequest<Boolean> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().CHECK_IS_TRADE, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    ToastUtil.showErrorNet(mContext);
                    mIsChecking = false;
                }
            }, new StringJsonObjectRequest.Listener<Boolean>() {
                @Override
                public void onResponse(ObjectResult<Boolean> result) {
                    // A screen opens only when defaultParser accepts the result. The flag is
                    // cleared at the end either way.
                    boolean success = Result.defaultParser(mContext, result, true);
                    if (success) {
                        if (curLecture.getState() == 1) {
                            Intent intent;
                            if (result.getData()) {
                                intent = new Intent(mContext, PaySelfLearningActivity.class);
                            } else {
                                intent = new Intent(mContext, SelfLearningActivity.class);
                            }
                            intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                            intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                            intent.putExtra("lectureTitle", curLecture.getName());
                            intent.putExtra("lectureDesc", curLecture.getDescription());
                            intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                            startActivity(intent);
                        } else if (curLecture.getState() == 2 || curLecture.getState() == 3) {
                            if (String.valueOf(curLecture.getUserId()).equals(mLoginUser.getUserId())) {//如果是讲师，跳转到讲师直播间
                                Intent intent = new Intent(mContext, LecturerLiveRoomActivity.class);
                                intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                                intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                                intent.putExtra("lectureTitle", curLecture.getName());
                                intent.putExtra("lectureDesc", curLecture.getDescription());
                                startActivity(intent);
                            } else {//如果不是讲师，跳转到直播/付费直播间
                                Intent intent;
                                if (result.getData()) {
                                    intent = new Intent(mContext, PayLiveLectureActivity.class);
                                } else {
                                    intent = new Intent(mContext, LiveRoomActivity.class);
                                }
                                intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                                intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                                // The start time is formatted through DateFormatUtil, and the raw
                                // state is passed so the room can tell state 2 from state 3.
                                intent.putExtra("startTime", DateFormatUtil.getLivingStartTime(curLecture.getStarttime()));
                                intent.putExtra("lectureTitle", curLecture.getName());
                                intent.putExtra("lectureDesc", curLecture.getDescription());
                                intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                                intent.putExtra("state", curLecture.getState());
                                startActivity(intent);
                            }
                        } else {
                            ToastUtil.showToast(HistoryActivity.this, getString(R.string.cannot_watch));
                        }
                    }
                    mIsChecking = false;
                }
            }, Boolean.class, requestParams);
            addDefaultRequest(request);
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
        // After a one-second delay, loads the page at the current mStartPageNo. onLoad stops the
        // footer spinner right after the request is sent, not when the reply arrives.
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
                // A refresh made while a page is loading is dropped, so the page number is not
                // reset under the pending response.
                if (!mIsLoadingLectures) {
                    mHistoruLectureXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                    mStartPageNo = 1;
                    mIsDownUpdate = true;

                    loadData();
                }
                onLoad();
            }
        }, 1000);
    }

    /**
     * Reloads page 1 every time the screen comes to the front, including right after onCreate.
     * Because mIsDownUpdate is set, a non-empty reply replaces the rows instead of adding to them.
     */
    @Override
    protected void onResume() {
        mHistoruLectureXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
        mStartPageNo = 1;
        mIsDownUpdate = true;

        loadData();
        onLoad();
        super.onResume();
    }

    /**
     * Does nothing if a request is already in flight, so a refresh or load-more that overlaps a
     * pending one is ignored.
     */
    private void loadData() {
        if (!mIsLoadingLectures) {
            mIsLoadingLectures = true;
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", mAccessToken);
            params.put("index", String.valueOf(mStartPageNo));
            // Example: resume gets 12 items and moves to page 2. Load-more gets 5 items and moves
            // to page 3. The next load-more returns empty, the footer shows its no-more text, and
            // the page stays at 3.
            int pageSize = 12;
            params.put("rows", String.valueOf(pageSize));

            StringJsonArrayRequest<HistoryLecture> request = new StringJsonArrayRequest<>(
                    MyApplication.getInstance().getConfig().HISTORY_LECTURE,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            ToastUtil.showErrorNet(mContext);
                            mIsLoadingLectures = false;
                        }
                    }, new StringJsonArrayRequest.Listener<HistoryLecture>() {
                @Override
                public void onResponse(ArrayResult<HistoryLecture> result) {
                    // A null result only shows a toast and releases the flag, leaving the list and
                    // footer unchanged.
                    if (result == null) {
                        ToastUtil.showErrorData(mContext);
                        mIsLoadingLectures = false;
                    } else {
                        boolean success = Result.defaultParser(mContext, result, true);
                        List<HistoryLecture> data = result.getData();
                        // Anything other than an accepted, non-empty page, including a parser
                        // failure, sets the footer to "no more data".
                        if (success && data != null && data.size() > 0) {
                            if (mIsDownUpdate)
                            {
                                mHistoruLectureList.clear();
                                mIsDownUpdate = false;
                            }

                            mHistoruLectureList.addAll(data);
                            mHistoruLectureXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                            mStartPageNo++;
                        }else {
                            mHistoruLectureXLV.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                        }
                        // The adapter is notified in both branches, so a cleared list is redrawn
                        // too.
                        mLectureAdapter.notifyDataSetChanged();
                        mIsLoadingLectures = false;
                    }
                }
            }, HistoryLecture.class, params);
            addDefaultRequest(request);
        }
    }

    /**
     * Stops both the refresh and the load-more indicators. The header shows the previously stored
     * time, or the current time when none is stored, and then the current time is stored for the
     * next call.
     */
    private void onLoad() {
        mHistoruLectureXLV.stopRefresh();
        mHistoruLectureXLV.stopLoadMore();
        String mUpdateTime = SPUtils.get("my_lecture_update_time", "");
        if (mUpdateTime == null || mUpdateTime.isEmpty()) {
            mHistoruLectureXLV.setRefreshTime(mDateFormat.format(new Date()));
        } else {
            mHistoruLectureXLV.setRefreshTime(mUpdateTime);
        }
        SPUtils.put("my_lecture_update_time", mDateFormat.format(new Date()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending delayed loads so loadData cannot run after the screen is destroyed.
        mLoadHandler.removeCallbacksAndMessages(null);
    }
}
