/*
 * Shows one category of a keyword search in a pull-to-refresh list, and opens the matching detail
 * or payment screen when a row is tapped. The intent's "searchType" picks the category (1
 * lectures, 2 themes, 3 circles), and that one value decides which list, adapter and response
 * field every later step uses. onResume triggers the first load, while refresh and load-more post
 * delayed loads through a handler. Each load requests a 12-row page and either replaces or appends
 * to the list. Tapping a lecture or theme first sends a yes/no request through checkTrade and
 * picks the screen from the answer.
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
import com.zalmeren.gClass.adapter.CirclesAdapter;
import com.zalmeren.gClass.adapter.MyListViewAdapter;
import com.zalmeren.gClass.adapter.TopicAdapter;
import com.zalmeren.gClass.bean.SearchAll;
import com.zalmeren.gClass.helper.LoginHelper;
import com.zalmeren.gClass.sp.SPUtils;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.learningcircle.LearningCircleDetailActivity;
import com.zalmeren.gClass.ui.pay.PayLiveLectureActivity;
import com.zalmeren.gClass.ui.pay.PaySelfLearningActivity;
import com.zalmeren.gClass.ui.pay.PayThemeActivity;
import com.zalmeren.gClass.ui.topic.DefaultTopicDetailActivity;
import com.zalmeren.gClass.ui.topic.TopicDetailActivity;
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

/**
 * 搜索更多结果
 */
public class SearchMoreResultActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private TextView mTitleTv;
    private XListView mLearningCircleLv;
    private Handler mloadHandler;
    private List<SearchAll.LectureListBean> mLectureList;
    private List<SearchAll.CircleListBean> mCircleList;
    private List<SearchAll.ThemeListBean> mTopicList;
    private MyListViewAdapter<SearchAll.LectureListBean> mLectureAdapter;
    private CirclesAdapter<SearchAll.CircleListBean> mCirclesAdapter;
    private TopicAdapter<SearchAll.ThemeListBean> mTopicAapter;
    /**
     * Search category from the intent: 1 uses the lecture list, 2 the theme list, 3 the circle
     * list; any other value leaves every list and adapter unset.
     */
    private int mState;
    /**
     * Page index sent as "index"; it starts at 1 and advances by one after each non-empty page.
     */
    private int mStartPageNo = 1;
    /**
     * When true, the next non-empty response clears the current list before adding, so a refresh
     * replaces rather than appends; it is reset only after such a response.
     */
    private boolean mIsDownUpdate = false;
    private boolean isFirstLoad = true;
    /**
     * Guards checkTrade so only one check request is pending at a time; it is cleared on a network
     * error or after any response arrives.
     */
    private boolean mIsChecking = false;
    private String mKeyWord;
    private SimpleDateFormat mSimpleDateFormat;
    /**
     * Set when a loaded lecture has state 2 or 3, so that later resumes reload the list from page
     * 1, not only the first resume.
     */
    private boolean isNeedFlush;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning_circles);
        mState = getIntent().getIntExtra("searchType", 0);
        mKeyWord = getIntent().getStringExtra("keyword");
        mloadHandler = new Handler();
        // Minute-precision pattern used for the refresh label and the stored refresh time.
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // initView must run after mState is read, because it picks the list and adapter from it.
        initView();
    }

    private void initView() {
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText("搜索结果");
        mLearningCircleLv = (XListView) findViewById(R.id.lv_learning_circle);
        // Load-more stays enabled; whether more pages exist is shown only through the footer text
        // set in loadSearchResult.
        mLearningCircleLv.setPullLoadEnable(true);
        mLearningCircleLv.setXListViewListener(this);
        mLearningCircleLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is skipped and later rows map to position - 1, so the list's first row is
                // treated as a non-data row; tapping position 3 opens the item at index 2.
                if (position != 0) {
                    if (mState == 3) {
                        SearchAll.CircleListBean learningCircle = mCircleList.get(position - 1);
                        if (learningCircle != null) {
                            Intent intent = new Intent(mContext, LearningCircleDetailActivity.class);
                            intent.putExtra("circleId", learningCircle.getCircleId());
                            startActivity(intent);
                        }
                    } else if (mState == 1) {
                        SearchAll.LectureListBean lectureListBean = mLectureList.get(position - 1);
                        if (lectureListBean != null) {
                            // Lectures and themes go through checkTrade, which uses the server's
                            // answer to choose the screen; circles open directly with their id.
                            checkTrade(1, String.valueOf(lectureListBean.getId()), lectureListBean, null);
                        }
                    } else if (mState == 2) {
                        SearchAll.ThemeListBean themeListBean = mTopicList.get(position - 1);
                        if (themeListBean != null) {
                            checkTrade(2, String.valueOf(themeListBean.getId()), null, themeListBean);

                        }
                    }
                }
            }
        });
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        // Restores the label from the last saved refresh time, if one was saved.
        String mUpdateTime = SPUtils.get("search_list_update_time", "");
        if (!TextUtils.isEmpty(mUpdateTime)) {
            mLearningCircleLv.setRefreshTime(mUpdateTime);
        }

        // Only the list for the current category is created; the others stay null, which is why
        // every later branch rechecks mState.
        if (mState == 3) {
            mCircleList = new ArrayList<>();
            mCirclesAdapter = new CirclesAdapter<>(mContext, mCircleList);
            mLearningCircleLv.setAdapter(mCirclesAdapter);
        } else if (mState == 2) {
            mTopicList = new ArrayList<>();
            mTopicAapter = new TopicAdapter<>(mContext, mTopicList);
            mLearningCircleLv.setAdapter(mTopicAapter);
        } else if (mState == 1) {
            mLectureList = new ArrayList<>();
            mLectureAdapter = new MyListViewAdapter<>(mContext, mLectureList);
            mLearningCircleLv.setAdapter(mLectureAdapter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume always loads; after that only a pending isNeedFlush reloads, and for
        // lectures it starts again at page 1 and replaces the list.
        if (isFirstLoad || isNeedFlush) {
            isFirstLoad = false;
            if (mState == 1) {
                mStartPageNo = 1;
                mIsDownUpdate = true;
            }
            loadSearchResult();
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
        // Loads are posted with a 1000 ms delay on the handler created in onCreate; onDestroy
        // removes any that are still pending.
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadSearchResult();
                // updateRefreshTime runs right after loadSearchResult returns, not from the
                // response callback.
                updateRefreshTime();
            }
        }, 1000);
    }

    @Override
    public void onRefresh() {
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Restores the normal footer hint, which an earlier short page may have switched
                // to the no-more-data text, before reloading page 1 in replace mode.
                mLearningCircleLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                mIsDownUpdate = true;
                mStartPageNo = 1;
                loadSearchResult();
                updateRefreshTime();
            }
        }, 1000);
    }

    private void loadSearchResult() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("index", String.valueOf(mStartPageNo));
        // Page size is 12; the response handler compares against the same number to decide whether
        // more pages may follow.
        params.put("rows", String.valueOf(12));
        params.put("keyword", mKeyWord);
        params.put("type", String.valueOf(mState));
        StringJsonObjectRequest<SearchAll> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().SEACRCH_ALL,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorData(SearchMoreResultActivity.this);
                    }
                }, new StringJsonObjectRequest.Listener<SearchAll>() {
            @Override
            public void onResponse(ObjectResult<SearchAll> result) {
                if (result == null) {
                    ToastUtil.showErrorData(SearchMoreResultActivity.this);
                } else {
                    // The list is touched only when defaultParser reports success and the response
                    // carries data.
                    boolean success = Result.defaultParser(SearchMoreResultActivity.this, result, true);
                    SearchAll data = result.getData();
                    if (success && data != null) {
                        // Counts only the list that matches mState; the other lists in the
                        // response are ignored.
                        int searchSize = 0;
                        if (mState == 3) {
                            searchSize = data.getCircleList().size();
                        } else if (mState == 2) {
                            searchSize = data.getThemeList().size();
                        } else if (mState == 1) {
                            searchSize = data.getLectureList().size();
                        }
                        // An empty page leaves the list, the page number and mIsDownUpdate
                        // unchanged and only sets the no-more-data footer, so after an empty
                        // refresh the old rows remain and the next non-empty page still replaces
                        // them.
                        if (searchSize > 0) {
                            if (mIsDownUpdate) {
                                if (mState == 3) {
                                    mCircleList.clear();
                                } else if (mState == 2) {
                                    mTopicList.clear();
                                } else if (mState == 1) {
                                    mLectureList.clear();
                                }
                            }
                            if (mState == 3) {
                                mCircleList.addAll(data.getCircleList());
                            } else if (mState == 2) {
                                mTopicList.addAll(data.getThemeList());
                            } else if (mState == 1) {
                                mLectureList.addAll(data.getLectureList());
                                // Any lecture with state 2 or 3 marks the screen for reloading on
                                // the next resume.
                                for (int i = 0; i < searchSize; i++) {
                                    if (data.getLectureList().get(i).getState() == 2
                                            || data.getLectureList().get(i).getState() == 3) {
                                        isNeedFlush = true;
                                    }
                                }
                            }
                            // Paging example: page 1 returning 12 items moves the index to 2 with
                            // the normal footer; if page 2 then returns 5 items, the index becomes
                            // 3 and the footer switches to no-more-data with its hint hidden.
                            mStartPageNo++;
                            if (searchSize == 12) {
                                mLearningCircleLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                                mLearningCircleLv.showFooterHint();
                            } else {
                                mLearningCircleLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                                mLearningCircleLv.hideFooterHint();
                            }
                            if (mState == 3) {
                                mCirclesAdapter.notifyDataSetChanged();
                            } else if (mState == 2) {
                                mTopicAapter.notifyDataSetChanged();
                            } else if (mState == 1) {
                                mLectureAdapter.notifyDataSetChanged();
                            }
                            mIsDownUpdate = false;
                        } else {
                            mLearningCircleLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                        }
                    }
                }
            }
        }, SearchAll.class, params);
        addDefaultRequest(request);
    }

    // 检查是否购买过
    private void checkTrade(final int type, final String itemId, final SearchAll.LectureListBean curLecture, final SearchAll.ThemeListBean themeListBean) {
        // Type 1 is a lecture and type 2 a theme; only the bean for that type is passed, and the
        // callback reads only that one. A tap while a check is pending only shows a toast.
        if (mIsChecking) {
            ToastUtil.showToast(mContext, getString(R.string.jump_checking));
        } else {
            mIsChecking = true;
            HashMap<String, String> requestParams = new HashMap<>();
            // Uses LoginHelper's token, while loadSearchResult sends the inherited mAccessToken.
            requestParams.put("access_token", LoginHelper.getAccessToken());
            requestParams.put("itemId", itemId);
            requestParams.put("itemType", String.valueOf(type));
            StringJsonObjectRequest<Boolean> requestaa = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().CHECK_IS_TRADE,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            ToastUtil.showErrorNet(mContext);
                            mIsChecking = false;
                        }
                    }, new StringJsonObjectRequest.Listener<Boolean>() {
                @Override
                public void onResponse(ObjectResult<Boolean> result) {
                    boolean success = Result.defaultParser(mContext, result, true);
                    if (success) {
                        if (type == 2) {
                            Intent intent;
                            // A true result opens PayThemeActivity with the theme type; false
                            // opens TopicDetailActivity for theme type 0 and
                            // DefaultTopicDetailActivity for any other type. All three get the
                            // same topic id and exit and search flags.
                            if (result.getData()) {
                                intent = new Intent(mContext, PayThemeActivity.class);
                                intent.putExtra("themeType", themeListBean.getThemeType());
                            } else {
                                if (themeListBean.getThemeType() == 0) {
                                    intent = new Intent(mContext, TopicDetailActivity.class);
                                } else {
                                    intent = new Intent(mContext, DefaultTopicDetailActivity.class);
                                }
                            }
                            intent.putExtra("topicId", itemId);
                            intent.putExtra("exitFlag", themeListBean.getExitFlag());
                            intent.putExtra("searchFlag", themeListBean.getSearchFlag());
                            startActivity(intent);
                        } else if (type == 1) {

                            // Lecture state 1 goes to the self-learning screens with hideCircle
                            // set; other states go to live rooms, and the lecture's own user,
                            // matched by comparing user ids as strings, gets the lecturer room
                            // without the result being consulted.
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
                                intent.putExtra("hideCircle", true);
                                startActivity(intent);
                            } else if (String.valueOf(curLecture.getUserId()).equals(mLoginUser.getUserId())) {
                                Intent intent = new Intent(mContext, LecturerLiveRoomActivity.class);
                                intent.putExtra("lectureId", itemId);
                                intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                                intent.putExtra("lectureTitle", curLecture.getName());
                                intent.putExtra("lectureDesc", curLecture.getDescription());
                                startActivity(intent);
                            } else {
                                Intent intent;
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
                    // Cleared whether or not parsing succeeded, so a failed check does not block
                    // later taps.
                    mIsChecking = false;
                }
            }, Boolean.class, requestParams);
            addDefaultRequest(requestaa);
        }
    }

    private void updateRefreshTime() {
        // Stops both the refresh and the load-more indicators, since either callback may have led
        // here.
        mLearningCircleLv.stopRefresh();
        mLearningCircleLv.stopLoadMore();
        // The label shows the previously saved time, or the current time when none is saved, and
        // only then is the current time stored, so each refresh displays when the list was
        // refreshed before this one.
        String mUpdateTime = SPUtils.get("search_list_update_time", "");
        if (mUpdateTime == null || mUpdateTime.isEmpty()) {
            mLearningCircleLv.setRefreshTime(mSimpleDateFormat.format(new Date()));
        } else {
            mLearningCircleLv.setRefreshTime(mUpdateTime);
        }
        SPUtils.put("search_list_update_time", mSimpleDateFormat.format(new Date()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending delayed loads so none runs after the activity is destroyed.
        mloadHandler.removeCallbacksAndMessages(null);
    }


}
