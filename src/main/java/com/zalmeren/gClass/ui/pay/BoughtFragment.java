/*
 * Shows the user's purchased items of one item type as a pull-to-refresh list, fetched from the
 * server in pages of 12, and opens a matching detail screen when a row is tapped. onCreateView
 * reads the type and flags from the arguments, builds the list and adapter, restores the stored
 * refresh time and registers a receiver. Type 1 loads at once, and other types load on their first
 * onResume. Pull gestures post a delayed loadData, whose reply appends a page or replaces the
 * list. mLoadGeneration and mIsLoading keep replies from overlapping, and onDestroy cancels
 * pending posts and unregisters the receiver.
 */
package com.zalmeren.gClass.ui.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.MyBoughtAdapter;
import com.zalmeren.gClass.bean.MyBought;
import com.zalmeren.gClass.helper.FinishActivityHelper;
import com.zalmeren.gClass.sp.SPUtils;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.base.EasyFragment;
import com.zalmeren.gClass.ui.home.LiveRoomActivity;
import com.zalmeren.gClass.ui.home.SelfLearningActivity;
import com.zalmeren.gClass.ui.learningcircle.LearningCircleDetailActivity;
import com.zalmeren.gClass.ui.topic.DefaultTopicDetailActivity;
import com.zalmeren.gClass.ui.topic.TopicDetailActivity;
import com.zalmeren.gClass.util.DateFormatUtil;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.view.xListView.XListView;
import com.zalmeren.gClass.volley.ArrayResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonArrayRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * As the XListView listener, this fragment receives pull-down gestures in onRefresh and pull-up
 * gestures in onLoadMore.
 */
public class BoughtFragment extends EasyFragment implements XListView.IXListViewListener {

    private XListView mBoughtXlv;
    private List<MyBought> mBoughtList;
    private MyBoughtAdapter<MyBought> mBoughtAdapter;
    private BaseActivity mBaseActivity;
    private SimpleDateFormat mSimpleDateFormat;
    private Handler mloadHandler;
    private String mItemId;
    /**
     * Value 1 means lectures and 2 means topics for both storage keys and taps. Any other value
     * uses the circle time key, but only 3 opens a screen on tap.
     */
    private int mItemType;
    /**
     * One-based page index sent as "index". While it is 1, the next reply replaces the list
     * instead of appending to it.
     */
    private int mStartPageNo = 1;
    private boolean mIsLoading = false;
    private boolean mIsHideCircle = false;
    private boolean mIsHideAll;
    /**
     * Lets onResume trigger the initial load for non-lecture types exactly once.
     */
    private boolean mIsFirstLoad = true;
    private boolean mIsJumping = false;
    /**
     * Each request captures this value when it is sent. onRefresh increments it, so listeners of
     * older requests see a mismatch and return without touching the list.
     */
    private int mLoadGeneration = 0;

    /**
     * Refreshes the list after a successful payment so a newly bought item appears. A false or
     * missing "payResult" does nothing.
     */
    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the pay result action is acted on. Any other action arriving through the shared
            // filter is ignored.
            if (intent.getAction().equals("action.myorder.pay.result")) {
                boolean result = intent.getBooleanExtra("payResult", false);
                long goodsId = intent.getLongExtra("goodsId", 0);
                if (result) {
                    onRefresh();
                }
            }
        }
    };

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_have_bought;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onCreateView(Bundle savedInstanceState, boolean isCreatingView) {

        if (isCreatingView) {
            // The host must be a BaseActivity, because loadData uses its access token and request
            // queue.
            mBaseActivity = (BaseActivity) getActivity();
            Bundle args = getArguments();
            // getArguments() must be non-null here, since it is dereferenced without a check.
            mItemType = args.getInt("itemType", 0);
            mItemId = args.getString("itemId");
            mIsHideCircle = args.getBoolean("hideCircle", false);
            mIsHideAll = args.getBoolean("hideAll", false);

            initView();
            mloadHandler = new Handler();
            mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String time;
            // Shows the time stored by the previous refresh of this type, so the header is
            // labelled before any pull happens.
            if (mItemType == 1) {
                time = SPUtils.get("bought_lecture_time", "");
            } else if (mItemType == 2) {
                time = SPUtils.get("bought_topic_time", "");
            } else {
                time = SPUtils.get("bought_circle_time", "");
            }
            if (time != null && !time.isEmpty()) {
                mBoughtXlv.setRefreshTime(time);
            }
            // Lectures load as soon as the view exists. Other types wait for onResume.
            if (mItemType == 1) {
                loadData();
            }
            // Registered once per view creation and unregistered in onDestroy.
            mBaseActivity.registerReceiver(mFinishReceiver, FinishActivityHelper.getFinishFilter());
        }
    }

    private void initView() {
        mBoughtXlv = (XListView) findViewById(R.id.xlv_have_bought);
        mBoughtXlv.setPullLoadEnable(true);
        mBoughtXlv.setXListViewListener(this);
        mBoughtList = new ArrayList<>();
        mBoughtAdapter = new MyBoughtAdapter<>(mBaseActivity, mBoughtList);
        mBoughtAdapter.setItemType(mItemType);
        mBoughtXlv.setAdapter(mBoughtAdapter);
        mBoughtXlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is treated as a non-data row, and position p maps to list index p -
                // 1. For example, tapping position 3 opens mBoughtList.get(2).
                if (position == 0 || mIsJumping) {
                    return;
                }
                mIsJumping = true;
                MyBought bought = mBoughtList.get(position - 1);
                Intent intent;
                // A topic with themeType 0 opens TopicDetailActivity, and any other themeType
                // opens DefaultTopicDetailActivity. Both receive the same extras.
                if (mItemType == 2) {
                    if (bought.getThemeType() == 0) {
                        intent = new Intent(mBaseActivity, TopicDetailActivity.class);
                    } else {
                        intent = new Intent(mBaseActivity, DefaultTopicDetailActivity.class);
                    }
                    intent.putExtra("circleId", bought.getCircleId());
                    intent.putExtra("topicId", String.valueOf(bought.getItemId()));
                    intent.putExtra("exitFlag", bought.getExitFlag());
                    intent.putExtra("searchFlag", bought.getSearchenableFlag());
                    intent.putExtra("hideCircle", mIsHideCircle);
                    intent.putExtra("hideAll", mIsHideAll);
                    startActivity(intent);

                } else if (mItemType == 1) {
                    // A lecture in state 1 opens the self-learning screen. Every other state opens
                    // the live room, which also gets the formatted start time and the state, but
                    // not the hide flags.
                    if (bought.getState() == 1) {
                        intent = new Intent(mBaseActivity, SelfLearningActivity.class);
                        intent.putExtra("lectureId", String.valueOf(bought.getItemId()));
                        intent.putExtra("liveId", String.valueOf(bought.getLiveId()));
                        intent.putExtra("lectureTitle", bought.getName());
                        intent.putExtra("lectureDesc", bought.getDescription());
                        intent.putExtra("lectureCoverUrl", bought.getUrl());
                        intent.putExtra("circleId", bought.getCircleId());
                        intent.putExtra("hideCircle", mIsHideCircle);
                        intent.putExtra("hideAll", mIsHideAll);
                        startActivity(intent);
                    } else {
                        intent = new Intent(mBaseActivity, LiveRoomActivity.class);
                        intent.putExtra("lectureId", String.valueOf(bought.getItemId()));
                        intent.putExtra("liveId", String.valueOf(bought.getLiveId()));
                        intent.putExtra("startTime", DateFormatUtil.getLivingStartTime(bought.getStartTime()));
                        intent.putExtra("lectureTitle", bought.getName());
                        intent.putExtra("lectureDesc", bought.getDescription());
                        intent.putExtra("lectureCoverUrl", bought.getUrl());
                        intent.putExtra("state", bought.getState());
                        intent.putExtra("circleId", bought.getCircleId());
                        startActivity(intent);
                    }

                } else if (mItemType == 3) {
                    intent = new Intent(mBaseActivity, LearningCircleDetailActivity.class);
                    intent.putExtra("circleId", bought.getItemId());
                    startActivity(intent);
                }
                // startActivity returns without waiting for the new screen, so the guard is
                // cleared as soon as the intent has been sent.
                mIsJumping = false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before loading, so later resumes (for example, returning from a
        // detail screen) do not reload.
        if (mIsFirstLoad && mItemType != 1) {
            mIsFirstLoad = false;
            loadData();
        }
    }

    private void loadData() {
        // Load-more requests that arrive while one is in flight are dropped, not queued; a refresh
        // supersedes the pending one. Both the error and response paths clear the flag, so it
        // cannot stay stuck after a reply.
        if (mIsLoading) {
            return;
        }
        mIsLoading = true;
        // The generation is snapshotted now so the callbacks can tell whether a refresh happened
        // after this request was sent.
        final int generation = mLoadGeneration;
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("itemType", String.valueOf(mItemType));
        params.put("index", String.valueOf(mStartPageNo));
        // The page size of 12 must match the full-page check in the response listener.
        params.put("rows", String.valueOf(12));
        StringJsonArrayRequest<MyBought> courseRequest = new StringJsonArrayRequest<>(
                MyApplication.getInstance().getConfig().GET_HAVE_BOUGHT,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A stale error is dropped without a toast and leaves mIsLoading alone,
                        // because onRefresh has already reset it for the newer request.
                        if (generation != mLoadGeneration) {
                            return;
                        }
                        ToastUtil.showErrorData(mBaseActivity);
                        mIsLoading = false;
                    }
                },
                new StringJsonArrayRequest.Listener<MyBought>() {
                    @Override
                    public void onResponse(ArrayResult<MyBought> response) {
                        if (generation != mLoadGeneration) {
                            return;
                        }
                        boolean isSuccessful = Result.defaultParser(mBaseActivity, response, true);
                        // On page 1 the list is cleared whether or not the reply succeeded, so a
                        // failed refresh shows an empty list with the no-more-data footer.
                        if (mStartPageNo == 1) {
                            mBoughtList.clear();
                        }
                        // For example, a reply with 12 rows keeps the normal footer hint, while 5
                        // rows, zero rows or a failed parse show the no-more-data hint.
                        if (isSuccessful && response.getData() != null && response.getData().size() > 0) {
                            mBoughtList.addAll(response.getData());
                            // The page advances only when rows arrive. After an empty or failed
                            // reply, the next load-more requests the same page again.
                            mStartPageNo++;
                            // a full page means there may be more to load
                            if (response.getData().size() == 12) {
                                mBoughtXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                                mBoughtXlv.showFooterHint();
                            } else {
                                mBoughtXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                                mBoughtXlv.showFooterHint();
                            }
                        } else {
                            mBoughtXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                            mBoughtXlv.showFooterHint();
                        }
                        // The adapter shares mBoughtList, so it must be notified after every clear
                        // or append.
                        mBoughtAdapter.notifyDataSetChanged();
                        mIsLoading = false;
                    }
                },
                MyBought.class, params);
        mBaseActivity.addDefaultRequest(courseRequest);
    }

    @Override
    public void onLoadMore() {

        // The load starts one second after the gesture. updateRefreshTime stops the footer
        // animation right after the request is sent, not when the reply comes back.
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                loadData();
                updateRefreshTime();
            }
        }, 1000);
    }

    @Override
    public void onRefresh() {

        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The footer is reset to the normal hint so a list that earlier reached its end
                // can page again after a refresh.
                mBoughtXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));

                // Resetting to page 1 makes the next response replace the list instead of
                // appending to it. Any reply still pending is ignored.
                mLoadGeneration++;
                // This must be cleared because a superseded request's listeners return early
                // without resetting the flag. Without this line, loadData would skip the new
                // request.
                mIsLoading = false;
                mStartPageNo = 1;
                loadData();
                updateRefreshTime();
            }
        }, 1000);
    }

    /**
     * Stops both pull animations, then labels the header with the time saved by the previous
     * refresh, or with now if nothing has been saved. It then stores now for the next call. For
     * example, a refresh at 10:05 after one at 09:30 shows 09:30 and saves 10:05.
     */
    private void updateRefreshTime() {
        mBoughtXlv.stopRefresh();
        mBoughtXlv.stopLoadMore();
        String time;
        if (mItemType == 1) {
            time = SPUtils.get("bought_lecture_time", "");
        } else if (mItemType == 2) {
            time = SPUtils.get("bought_topic_time", "");
        } else {
            time = SPUtils.get("bought_circle_time", "");
        }
        if (time == null || time.isEmpty()) {
            mBoughtXlv.setRefreshTime(mSimpleDateFormat.format(new Date()));
        } else {
            mBoughtXlv.setRefreshTime(time);
        }
        if (mItemType == 1) {
            SPUtils.put("bought_lecture_time", mSimpleDateFormat.format(new Date()));
        } else if (mItemType == 2) {
            SPUtils.put("bought_topic_time", mSimpleDateFormat.format(new Date()));
        } else {
            SPUtils.put("bought_circle_time", mSimpleDateFormat.format(new Date()));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any load or refresh still waiting out its one-second delay, so none runs against
        // the destroyed fragment.
        mloadHandler.removeCallbacksAndMessages(null);
        // Pairs with the registration in onCreateView.
        mBaseActivity.unregisterReceiver(mFinishReceiver);
    }
}
