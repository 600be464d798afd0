/*
 * Shows a paged, pull-to-refresh list of lectures for one category, chosen by the "classifyId"
 * extra, and opens the matching lecture screen when a row is tapped. onCreate builds the views,
 * sets up item-click routing and starts the first load. loadNewsChairs allows one page request at
 * a time and appends the lectures it gets back to mNewsChairsList, which is the list the adapter
 * shows. Pull-down and pull-up wait one second on mloadHandler before loading. A refresh resets
 * the page to 1, marks the list to be cleared on the next good reply and bumps mLoadGeneration so
 * that replies to older requests are dropped.
 */
package com.zalmeren.gClass.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.MyListViewAdapter;
import com.zalmeren.gClass.bean.NewChairs;
import com.zalmeren.gClass.sp.SPUtils;
import com.zalmeren.gClass.ui.base.BaseActivity;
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

public class ChairSortDetailActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, ViewPager.OnPageChangeListener {

    private ImageView mReturnBtn;
    private TextView mTitle;
    private XListView mLiveOrLearningLv;
    private Handler mloadHandler;
    private SimpleDateFormat sdf;
    private List<NewChairs.LectureListEntity> mNewsChairsList;
    private MyListViewAdapter<NewChairs.LectureListEntity> mChairsAdapter;
    /**
     * Next 1-based page number to request; it goes up only after a non-empty page arrives and is
     * reset to 1 on refresh.
     */
    private int mStartPageNo = 1;
    /**
     * Keeps at most one page request outstanding; it is set before sending and cleared by the
     * callbacks of the current generation.
     */
    private boolean ismloadingChairs = false;
    /**
     * Set by a refresh so that the next non-empty reply replaces the list instead of adding to it.
     */
    private boolean ismDownUpdate = false;
    /**
     * Each request captures this counter. A refresh increments it, so callbacks from requests sent
     * earlier see a mismatch and return without touching the list or the flags.
     */
    private int mLoadGeneration = 0;
    /**
     * 全部 的classifyId
     */
    private final int CLASSIFYID_NORMAL  = 0;
    private int mClassifyId ;
    private String mClassifyName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_learning);
        if (getIntent()!=null) {
            mClassifyId = getIntent().getExtras().getInt("classifyId");
            mClassifyName = getIntent().getStringExtra("name");
            // A missing name or the "全部" label forces the all-categories id, whatever classifyId
            // was passed in.
            if (mClassifyName == null || mClassifyName.equals("全部")){
                mClassifyId = CLASSIFYID_NORMAL;
            }
        }
        // initView must run first, because setListener and setData use the list view and the
        // backing list it creates.
        initView();
        setListener();
        setData();
    }

    private void initView() {
        mReturnBtn = (ImageView) findViewById(R.id.btn_actionbar_left);
        mReturnBtn.setVisibility(View.VISIBLE);
        mReturnBtn.setOnClickListener(this);

        mTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitle.setText(mClassifyName);

        mLiveOrLearningLv = (XListView) findViewById(R.id.lv_live_learning);
        mNewsChairsList = new ArrayList<>();
        // The adapter wraps this same list object, so the callbacks change mNewsChairsList in
        // place and then call notifyDataSetChanged.
        mChairsAdapter = new MyListViewAdapter<NewChairs.LectureListEntity>(this, mNewsChairsList);
        mLiveOrLearningLv.setAdapter(mChairsAdapter);
        mLiveOrLearningLv.setPullLoadEnable(true);
        mLiveOrLearningLv.setXListViewListener(this);
        mloadHandler = new Handler();
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }

    private void setListener() {
        mLiveOrLearningLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is skipped and the other positions are shifted by one, so the row at
                // position 3 maps to mNewsChairsList index 2.
                if (position != 0) {
                    NewChairs.LectureListEntity curLecture = mNewsChairsList.get(position - 1);
                    // State 1 opens the self-learning screen; any other state goes to a live room.
                    if (curLecture.getState() == 1) {
                        Intent intent = new Intent(ChairSortDetailActivity.this, SelfLearningActivity.class);
                        intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                        intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                        intent.putExtra("lectureTitle", curLecture.getName());
                        intent.putExtra("lectureDesc", curLecture.getDescription());
                        intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                        startActivity(intent);
                    } else {
                        // The lecture's userId is turned into a String to compare it with the
                        // logged-in user's id; a match means the viewer owns this lecture.
                        if (String.valueOf(curLecture.getUserId()).equals(mLoginUser.getUserId())) {
                            //当为讲师时进入他们自己的直播间，不需要按照正在直播和预告直播来区分
                            Intent intent = new Intent(ChairSortDetailActivity.this, LecturerLiveRoomActivity.class);
                            intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                            intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                            intent.putExtra("lectureTitle", curLecture.getName());
                            intent.putExtra("lectureDesc", curLecture.getDescription());
                            startActivity(intent);
                        } else {
                            //当为普通用户时需要区分是正在直播还是预告直播，进入不同的直播间，预告直播需要传入开始时间
                            Intent intent = new Intent(ChairSortDetailActivity.this, LiveRoomActivity.class);
                            intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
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
    }

    private void setData() {
        // Shows the last stored refresh time, if there is one, before the first load.
        String mUpdateTime = SPUtils.get("chair_sort_update_time", "");
        if (mUpdateTime != null && !mUpdateTime.isEmpty())
            mLiveOrLearningLv.setRefreshTime(mUpdateTime);
        loadNewsChairs();
    }

    private void loadNewsChairs() {
        // A call made while a request is in flight does nothing, and the pull is not queued.
        if (!ismloadingChairs) {
            ismloadingChairs = true;
            // Captured so the callbacks can tell whether a refresh has happened since this request
            // was sent.
            final int generation = mLoadGeneration;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("index", String.valueOf(mStartPageNo));
            // Each page holds up to 12 lectures; queryType is fixed at 4.
            params.put("rows", String.valueOf(12));
            params.put("queryType", String.valueOf(4));
            params.put("classifyId", String.valueOf(mClassifyId));
            params.put("access_token", mAccessToken);
            StringJsonObjectRequest<NewChairs> request = new StringJsonObjectRequest<>(mConfig.LECTURE_LIST, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // A stale reply returns without clearing ismloadingChairs, because the refresh
                    // that bumped the generation already reset it for its own request.
                    if (generation != mLoadGeneration) {
                        return;
                    }
                    ToastUtil.showErrorData(ChairSortDetailActivity.this);
                    ismloadingChairs = false;
                }
            }, new StringJsonObjectRequest.Listener<NewChairs>() {
                @Override
                public void onResponse(ObjectResult<NewChairs> result) {
                    if (generation != mLoadGeneration) {
                        return;
                    }
                    if (result == null) {
                        ToastUtil.showErrorData(ChairSortDetailActivity.this);
                    } else {
                        boolean success = Result.defaultParser(ChairSortDetailActivity.this, result, true);
                        NewChairs data = result.getData();
                        // Only a successful reply with at least one lecture counts as a page.
                        // Anything else shows the no-more-data footer and keeps the page number,
                        // so the next pull asks for the same page again.
                        if (success && data != null && data.getLectureList() != null && data.getLectureList().size() > 0) {
                            // Clearing here, and not in onRefresh, keeps the old rows on screen
                            // until new data arrives.
                            if (ismDownUpdate) {
                                mNewsChairsList.clear();
                                ismDownUpdate = false;
                            }
                            mNewsChairsList.addAll(data.getLectureList());
                            mLiveOrLearningLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                            // After pages 1 and 2 have loaded, mStartPageNo is 3, and the next
                            // load-more asks for that page.
                            mStartPageNo++;
                        } else {
                            mLiveOrLearningLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                        }
                        mChairsAdapter.notifyDataSetChanged();
                        ismloadingChairs = false;
                    }
                }
            }, NewChairs.class, params);
            addDefaultRequest(request);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_actionbar_left:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // The reset and reload run one second later through mloadHandler, not straight away in the
        // callback.
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mLiveOrLearningLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                // Resetting the page, setting ismDownUpdate and bumping the generation together
                // make the page-1 reply replace the list and make any pending reply for an older
                // page be ignored. Clearing ismloadingChairs lets this load start even if that
                // older request is still out.
                mStartPageNo = 1;
                ismDownUpdate = true;
                mLoadGeneration++;
                ismloadingChairs = false;
                loadNewsChairs();
                // onLoad runs right after the request is queued, so the header and footer
                // indicators stop before the reply arrives.
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If a load is already running, loadNewsChairs returns at once and only the
                // indicators are stopped.
                loadNewsChairs();
                onLoad();
            }
        }, 1000);
    }

    private void onLoad() {
        mLiveOrLearningLv.stopRefresh();
        mLiveOrLearningLv.stopLoadMore();
        // The label shows the time stored by the previous pull, and the current time is then
        // stored for the next one. On the very first pull nothing is stored yet, so the label
        // shows the current time.
        String mUpdateTime = SPUtils.get("chair_sort_update_time", "");
        if (mUpdateTime == null || mUpdateTime.isEmpty()) {
            mLiveOrLearningLv.setRefreshTime(sdf.format(new Date()));
        } else {
            mLiveOrLearningLv.setRefreshTime(mUpdateTime);
        }
        SPUtils.put("chair_sort_update_time", sdf.format(new Date()));
    }

    /**
     * Required by ViewPager.OnPageChangeListener; each of these callbacks does nothing here.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending delayed refresh or load-more runnables so they cannot run after the
        // activity is destroyed.
        mloadHandler.removeCallbacksAndMessages(null);
    }
}
