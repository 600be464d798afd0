/*
 * Shows one filtered page of the discover screen as a pull-to-refresh, paged list of lectures,
 * topics or circles, chosen by the type and classify arguments read when the view is created.
 * initView picks the list and adapter for the type, loadData sends the matching Volley request,
 * and each response appends a page of up to 12 rows and advances mStartPageNo, with mIsLoading
 * keeping one list request in flight at a time. Tapping a lecture or topic first sends a check
 * request through checkTrade, whose boolean reply decides whether a pay screen or a content screen
 * is started. Lecture lists also listen for a classify broadcast and reload from page one when the
 * classify id changes.
 */
package com.zalmeren.gClass.ui.home;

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
import com.zalmeren.gClass.adapter.CirclesAdapter;
import com.zalmeren.gClass.adapter.MyBoughtAdapter;
import com.zalmeren.gClass.bean.Find;
import com.zalmeren.gClass.helper.FinishActivityHelper;
import com.zalmeren.gClass.helper.LoginHelper;
import com.zalmeren.gClass.sp.SPUtils;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.base.EasyFragment;
import com.zalmeren.gClass.ui.learningcircle.LearningCircleDetailActivity;
import com.zalmeren.gClass.ui.pay.PayLiveLectureActivity;
import com.zalmeren.gClass.ui.pay.PaySelfLearningActivity;
import com.zalmeren.gClass.ui.pay.PayThemeActivity;
import com.zalmeren.gClass.ui.topic.DefaultTopicDetailActivity;
import com.zalmeren.gClass.ui.topic.TopicDetailActivity;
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

//发现筛选分类界面
public class FindSortFragment extends EasyFragment implements XListView.IXListViewListener, CirclesAdapter.CircleOpereateListener {
    private int mType;//1是课程，2是话题，3是圈子
    private int mClassify;//0 全部 1 免费 2 收费 3 专属
    private XListView mDataXlv;
    /**
     * Classify id that is sent only with lecture requests; the update broadcast can replace it
     * while the fragment is alive.
     */
    private int mClassifyID;
    /**
     * Next page index to request, starting at 1; it advances only when a non-empty page arrives
     * and is set back to 1 by refresh or by a classify change.
     */
    private int mStartPageNo = 1;
    /**
     * True while a list request is in flight; loadData skips calls while it is set, and both the
     * error and the response callbacks clear it.
     */
    private boolean mIsLoading = false;
    /**
     * Set while an open-item check is pending, so repeated taps only show a toast instead of
     * sending a second check.
     */
    private boolean mIsChecking = false;
    /**
     * Only consulted when mClassify is non-zero, whose first load is put off to onResume; classify
     * 0 loads in onCreateView instead.
     */
    private boolean mIsFirstLoad = true;
    /**
     * Only the list matching mType is created in initView; the other two stay null.
     */
    private List<Find.Circle> mCircleList;
    private List<Find.Theme> mTopicList;
    private List<Find.Lecture.ClassifyListBean> mLectureList;
    private MyBoughtAdapter<Find.Theme> mTopicAdapter;
    private MyBoughtAdapter<Find.Lecture.ClassifyListBean> mLectureAdapter;
    private CirclesAdapter mCirclesAdapter;
    private BaseActivity mBaseActivity;
    /**
     * Runs the one-second delayed load and refresh tasks; onDestroy clears its queue.
     */
    private android.os.Handler mloadHandler;
    private SimpleDateFormat mSimpleDateFormat;

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_find_sort;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState, boolean createView) {
        if (createView) {
            // Set before initView because the adapters are built with it.
            mBaseActivity = (BaseActivity) getActivity();
            // The arguments bundle must be present; missing keys read as 0, and a type of 0 falls
            // into the lecture branches of initView and loadData but gets no broadcast receiver.
            Bundle bundle = getArguments();
            mType = bundle.getInt("type", 0);
            mClassify = bundle.getInt("classify", 0);
            mClassifyID = bundle.getInt("classifyID", 0);
            // Runs after the arguments are read because the adapter it builds depends on mType and
            // mClassify.
            initView();
            mloadHandler = new android.os.Handler();
            mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // Shows the last stored refresh time for this classify on the pull header, if one
            // exists; the key depends only on mClassify, so classify 3 and any other unknown value
            // share the exclusive key.
            String mUpdateTime = "";
            if (mClassify == 0) {
                mUpdateTime = SPUtils.get("all_topic_time", "");
            } else if (mClassify == 1) {
                mUpdateTime = SPUtils.get("free_topic_time", "");
            } else if (mClassify == 2) {
                mUpdateTime = SPUtils.get("charge_topic_time", "");
            } else {
                mUpdateTime = SPUtils.get("exclusive_topic_time", "");
            }
            if (mUpdateTime != null && !mUpdateTime.isEmpty()) {
                mDataXlv.setRefreshTime(mUpdateTime);
            }
            // Classify 0 loads here at once; other classifies wait for their first onResume.
            if (mClassify == 0)
                loadData();
            // Only lecture lists listen for classify changes; onDestroy unregisters under the same
            // condition, so the two checks must stay matched.
            if (mType == 1) {
                mBaseActivity.registerReceiver(mUpdateReceiver, FinishActivityHelper.getFinishFilter());
            }
        }
    }

    private void initView() {
        mDataXlv = (XListView) findViewById(R.id.xlv_find_sort);
        // Pull-up paging is on from the start, and the fragment itself receives the refresh and
        // load-more callbacks.
        mDataXlv.setPullLoadEnable(true);
        mDataXlv.setXListViewListener(this);
        // Type 2 builds topic rows, type 3 circle rows, and every other type, 1 included, lecture
        // rows, matching the dispatch in loadData.
        if (mType == 2) {
            mTopicList = new ArrayList<>();
            mTopicAdapter = new MyBoughtAdapter<>(mBaseActivity, mTopicList);
            mTopicAdapter.setItemType(mClassify);
            mDataXlv.setAdapter(mTopicAdapter);
        } else if (mType == 3) {
            mCircleList = new ArrayList<>();
            mCirclesAdapter = new CirclesAdapter<>(mBaseActivity, mCircleList);
            // Circle taps come back through onFindCircleClick rather than through the item click
            // listener below.
            mCirclesAdapter.setCircleOpereateListener(this);
            mDataXlv.setAdapter(mCirclesAdapter);
        } else {
            mLectureList = new ArrayList<>();
            mLectureAdapter = new MyBoughtAdapter<>(mBaseActivity, mLectureList);
            mLectureAdapter.setItemType(mClassify);
            mDataXlv.setAdapter(mLectureAdapter);
        }

        mDataXlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is skipped and the rest map to index position - 1, so row 1 opens the
                // first list item; taps in circle lists do nothing here.
                if (position != 0) {
                    if (mType == 1) {
                        checkTrade(mType, mLectureList.get(position - 1), null);
                    } else if (mType == 2) {
                        checkTrade(mType, null, mTopicList.get(position - 1));
                    }
                }
            }
        });
    }

    private void loadData() {
        // A call made while a request is in flight is dropped, not queued.
        if (!mIsLoading) {
            mIsLoading = true;
            if (mType == 2)
                loadTheme();
            else if (mType == 3)
                loadCircle();
            else
                loadLecture();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // For a non-zero classify the first resume triggers the initial load and clears the flag,
        // so later resumes do not reload.
        if (mIsFirstLoad) {
            if (mClassify != 0) {
                mIsFirstLoad = false;
                loadData();
            }
        }
    }

    private void loadTheme() {
        // Requests one page of topics: type carries the classify, index the page number and rows
        // the page size.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("type", String.valueOf(mClassify));
        params.put("index", String.valueOf(mStartPageNo));
        // The response handler compares against the literal 12, so this size and that check must
        // change together.
        int PAGE_SIZE = 12;
        params.put("rows", String.valueOf(PAGE_SIZE));

        final StringJsonArrayRequest<Find.Theme> request = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().GET_FIND_THEME, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error leaves the list, page index and footer unchanged, so a later
                // load-more asks for the same page again.
                ToastUtil.showErrorData(mBaseActivity);
                mIsLoading = false;
            }
        }, new StringJsonArrayRequest.Listener<Find.Theme>() {
            @Override
            public void onResponse(ArrayResult<Find.Theme> result) {
                boolean success = Result.defaultParser(mBaseActivity, result, true);
                // Page 1 replaces the list, so old rows are dropped here even when this response
                // failed, leaving an empty list.
                if (mStartPageNo == 1)
                    mTopicList.clear();
                // A full page of 12 means more may follow; a shorter, empty or failed page shows
                // the no-more-data footer. For 30 topics the pages hold 12, 12 and 6, after which
                // mStartPageNo is 4 and the footer says no more.
                if (success && result.getData() != null) {
                    if (result.getData().size() > 0) {
                        mTopicList.addAll(result.getData());
                        // The index advances only after rows arrive, so an empty page keeps the
                        // same index for the next load-more.
                        ++mStartPageNo;
                        if (result.getData().size() == 12) {
                            mDataXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                            mDataXlv.showFooterHint();
                        } else {
                            mDataXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                            mDataXlv.showFooterHint();
                        }
                    } else {
                        mDataXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                        mDataXlv.showFooterHint();
                    }
                } else {
                    mDataXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                    mDataXlv.showFooterHint();
                }
                mTopicAdapter.notifyDataSetChanged();
                mIsLoading = false;
            }
        }, Find.Theme.class, params);
        mBaseActivity.addDefaultRequest(request);
    }

    private void loadCircle() {
        // Same paging as loadTheme, against the circle endpoint, filling mCircleList and
        // refreshing mCirclesAdapter.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("type", String.valueOf(mClassify));
        params.put("index", String.valueOf(mStartPageNo));
        int PAGE_SIZE = 12;
        params.put("rows", String.valueOf(PAGE_SIZE));

        final StringJsonArrayRequest<Find.Circle> request = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().GET_FAMOUS_CIRCLE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorData(mBaseActivity);
                mIsLoading = false;
            }
        }, new StringJsonArrayRequest.Listener<Find.Circle>() {
            @Override
            public void onResponse(ArrayResult<Find.Circle> result) {
                boolean success = Result.defaultParser(mBaseActivity, result, true);
                // Cleared on the first page whether or not the request succeeded, as in loadTheme.
                if (mStartPageNo == 1)
                    mCircleList.clear();
                if (success && result.getData() != null) {
                    if (result.getData().size() > 0) {
                        mCircleList.addAll(result.getData());
                        ++mStartPageNo;
                        if (result.getData().size() == 12) {
                            mDataXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                            mDataXlv.showFooterHint();
                        } else {
                            mDataXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                            mDataXlv.showFooterHint();
                        }
                    } else {
                        mDataXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                        mDataXlv.showFooterHint();
                    }
                } else {
                    mDataXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                    mDataXlv.showFooterHint();
                }
                mCirclesAdapter.notifyDataSetChanged();
                mIsLoading = false;
            }
        }, Find.Circle.class, params);
        mBaseActivity.addDefaultRequest(request);
    }

    private void loadLecture() {
        // Same paging as loadTheme plus the classifyID filter, filling mLectureList; used for type
        // 1 and any type other than 2 or 3.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("type", String.valueOf(mClassify));
        params.put("index", String.valueOf(mStartPageNo));
        int PAGE_SIZE = 12;
        params.put("rows", String.valueOf(PAGE_SIZE));
        params.put("classifyID", String.valueOf(mClassifyID));
        final StringJsonArrayRequest<Find.Lecture.ClassifyListBean> request = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().GET_GOOD_LECTURE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorData(mBaseActivity);
                mIsLoading = false;
            }
        }, new StringJsonArrayRequest.Listener<Find.Lecture.ClassifyListBean>() {
            @Override
            public void onResponse(ArrayResult<Find.Lecture.ClassifyListBean> result) {
                boolean success = Result.defaultParser(mBaseActivity, result, true);
                if (mStartPageNo == 1)
                    mLectureList.clear();
                if (success && result.getData() != null) {
                    if (result.getData().size() > 0) {
                        mLectureList.addAll(result.getData());
                        ++mStartPageNo;
                        if (result.getData().size() == 12) {
                            mDataXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                            mDataXlv.showFooterHint();
                        } else {
                            mDataXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                            mDataXlv.showFooterHint();
                        }
                    } else {
                        mDataXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                        mDataXlv.showFooterHint();
                    }
                } else {
                    mDataXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                    mDataXlv.showFooterHint();
                }
                mLectureAdapter.notifyDataSetChanged();
                mIsLoading = false;
            }
        }, Find.Lecture.ClassifyListBean.class, params);
        mBaseActivity.addDefaultRequest(request);
    }

    @Override
    public void onLoadMore() {
        // Waits one second and then loads the next page; if a load is already running, loadData
        // drops this call. updateRefreshTime runs right after the request is sent, so the
        // load-more spinner stops before the rows arrive.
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
                // Wait for an in-flight page to finish so its response cannot be taken as page 1.
                if (mIsLoading) {
                    // Re-posts this same task every second until the in-flight load ends; the
                    // removeCallbacksAndMessages call in onDestroy ends this loop.
                    mloadHandler.postDelayed(this, 1000);
                    return;
                }
                // The footer hint is reset before going back to page 1 so that a no-more-data hint
                // left by the last page does not remain.
                mDataXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                mStartPageNo = 1;
                loadData();
                updateRefreshTime();
            }
        }, 1000);
    }

    /**
     * Stops both pull indicators, shows the previously stored time for this classify, or the
     * current time when none is stored, then stores the current time. After refreshes at 10:00 and
     * 10:30 the label reads 10:00, the time of the earlier call; load-more calls also update the
     * stored time.
     */
    private void updateRefreshTime() {
        mDataXlv.stopRefresh();
        mDataXlv.stopLoadMore();
        String mUpdateTime = "";
        if (mClassify == 0) {
            mUpdateTime = SPUtils.get("all_topic_time", "");
        } else if (mClassify == 1) {
            mUpdateTime = SPUtils.get("free_topic_time", "");
        } else if (mClassify == 2) {
            mUpdateTime = SPUtils.get("charge_topic_time", "");
        } else {
            mUpdateTime = SPUtils.get("exclusive_topic_time", "");
        }
        if (mUpdateTime == null || mUpdateTime.isEmpty()) {
            mDataXlv.setRefreshTime(mSimpleDateFormat.format(new Date()));
        } else {
            mDataXlv.setRefreshTime(mUpdateTime);
        }
        // Saved per classify, not per type, so lecture, topic and circle lists with the same
        // classify share one stored time.
        if (mClassify == 0) {
            SPUtils.put("all_topic_time", mSimpleDateFormat.format(new Date()));
        } else if (mClassify == 1) {
            SPUtils.put("free_topic_time", mSimpleDateFormat.format(new Date()));
        } else if (mClassify == 2) {
            SPUtils.put("charge_topic_time", mSimpleDateFormat.format(new Date()));
        } else {
            SPUtils.put("exclusive_topic_time", mSimpleDateFormat.format(new Date()));
        }
    }

    /**
     * Only one of curLecture and theme is read: theme for type 2, curLecture for any other type.
     */
    private void checkTrade(final int type, final Find.Lecture.ClassifyListBean curLecture, final Find.Theme theme) {
        if (mIsChecking) {
            ToastUtil.showToast(mBaseActivity, getString(R.string.jump_checking));
        } else {
            // Set before sending and cleared in both callbacks, including when parsing reports
            // failure, so the next tap is accepted once a reply arrives.
            mIsChecking = true;
            String itemId;
            if (type == 2) {
                itemId = String.valueOf(theme.getId());
            } else {
                itemId = String.valueOf(curLecture.getId());
            }
            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("access_token", LoginHelper.getAccessToken());
            requestParams.put("itemId", itemId);
            requestParams.put("itemType", String.valueOf(type));
            // Final copy of the id for the response listener, which passes it as the topic or
            // lecture id.
            final String s = itemId;
            StringJsonObjectRequest<Boolean> requestaa = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().CHECK_IS_TRADE,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ToastUtil.showErrorNet(mBaseActivity);
                            mIsChecking = false;
                        }
                    }, new StringJsonObjectRequest.Listener<Boolean>() {
                @Override
                public void onResponse(ObjectResult<Boolean> result) {
                    boolean success = Result.defaultParser(mBaseActivity, result, true);
                    // When parsing reports failure no screen opens, but the checking flag is still
                    // cleared below.
                    if (success) {
                        Intent intent;
                        // For topics, a true check result opens the pay screen with the theme
                        // type; false opens the detail screen, TopicDetailActivity for theme type
                        // 0 and DefaultTopicDetailActivity otherwise.
                        if (type == 2) {
                            if (result.getData()) {
                                intent = new Intent(mBaseActivity, PayThemeActivity.class);
                                intent.putExtra("themeType", theme.getThemeType());
                            } else {
                                if (theme.getThemeType() == 0)
                                    intent = new Intent(mBaseActivity, TopicDetailActivity.class);
                                else
                                    intent = new Intent(mBaseActivity, DefaultTopicDetailActivity.class);
                            }
                            intent.putExtra("topicId", s);
                            intent.putExtra("exitFlag", theme.getExitFlag());
                            intent.putExtra("searchFlag", theme.getSearchFlag());
                            // The circle id is passed only when it is positive.
                            if (theme.getCircleId() > 0) {
                                intent.putExtra("circleId", theme.getCircleId());
                            }
                            startActivity(intent);
                        } else if (type == 1) {
                            // Lecture state 1 opens the self-learning flow: the pay screen for a
                            // true result and the self-learning screen for false.
                            if (curLecture.getState() == 1) {
                                if (result.getData()) {
                                    intent = new Intent(mBaseActivity, PaySelfLearningActivity.class);
                                } else {
                                    intent = new Intent(mBaseActivity, SelfLearningActivity.class);
                                }
                                intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                                intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                                intent.putExtra("lectureTitle", curLecture.getName());
                                intent.putExtra("lectureDesc", curLecture.getDescription());
                                intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                                intent.putExtra("hideCircle", true);
                                startActivity(intent);
                            } else {
                                // When the lecture's owner id matches the logged-in user, the
                                // lecturer room opens whatever the check returned.
                                if (String.valueOf(curLecture.getUserId()).equals(mBaseActivity.mLoginUser.getUserId())) {
                                    intent = new Intent(mBaseActivity, LecturerLiveRoomActivity.class);
                                    intent.putExtra("lectureId", s);
                                    intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                                    intent.putExtra("lectureTitle", curLecture.getName());
                                    intent.putExtra("lectureDesc", curLecture.getDescription());
                                    startActivity(intent);
                                } else {
                                    // Other users get the pay screen for a true result or the live
                                    // room for false, with the formatted start time and the state
                                    // added.
                                    if (result.getData()) {
                                        intent = new Intent(mBaseActivity, PayLiveLectureActivity.class);
                                    } else {
                                        intent = new Intent(mBaseActivity, LiveRoomActivity.class);
                                    }
                                    intent.putExtra("lectureId", s);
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
                    // Reached on every response, successful or not.
                    mIsChecking = false;
                }
            }, Boolean.class, requestParams);
            mBaseActivity.addDefaultRequest(requestaa);
        }
    }

    /**
     * Reacts only to the classify-update action and reloads from page 1 only when the id differs:
     * with mClassifyID 5, a broadcast of 7 reloads and a second broadcast of 7 is ignored. A
     * missing extra reads as 0.
     */
    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action.update.classify")) {
                int classifyId = intent.getIntExtra("classifyId", 0);
                if (mClassifyID != classifyId) {
                    mClassifyID = classifyId;
                    mDataXlv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                    mStartPageNo = 1;
                    loadData();
                    updateRefreshTime();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending delayed loads and the refresh retry loop so none of them run after the
        // fragment is destroyed.
        mloadHandler.removeCallbacksAndMessages(null);
        // Matches the type 1 registration in onCreateView.
        if (mType == 1) {
            mBaseActivity.unregisterReceiver(mUpdateReceiver);
        }
    }

    @Override
    public void onDelete(int position) {

    }

    @Override
    public void onFindCircleClick(int position) {
        Intent intent = new Intent(mBaseActivity, LearningCircleDetailActivity.class);
        // position is used directly as the index into mCircleList, without the minus-one offset
        // applied to list item clicks.
        intent.putExtra("circleId", mCircleList.get(position).getId());
        startActivity(intent);
    }
}
