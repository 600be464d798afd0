/*
 * Runs a search screen that first shows two tag clouds, hot keywords and the user's search
 * history, each fetched with 4 rows from index 1 and hidden when empty or on error. Tapping a tag
 * only fills the input, and the button beside it switches between cancel and search as the trimmed
 * text becomes empty or not. Submitting hides the tags and requests up to 3 circles, topics and
 * lectures for the keyword, revealing only the sections that came back non-empty. Tapping a topic
 * or lecture first asks the server whether the item is paid, and the answer picks the screen to
 * open, while a circle opens its detail directly.
 */
package com.zalmeren.gClass.ui.home;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.CirclesAdapter;
import com.zalmeren.gClass.adapter.MyListViewAdapter;
import com.zalmeren.gClass.adapter.TopicAdapter;
import com.zalmeren.gClass.bean.SearchAll;
import com.zalmeren.gClass.bean.SearchBean;
import com.zalmeren.gClass.helper.LoginHelper;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.home.view.SearchFlowLayout;
import com.zalmeren.gClass.ui.learningcircle.LearningCircleDetailActivity;
import com.zalmeren.gClass.ui.pay.PayLiveLectureActivity;
import com.zalmeren.gClass.ui.pay.PaySelfLearningActivity;
import com.zalmeren.gClass.ui.pay.PayThemeActivity;
import com.zalmeren.gClass.ui.topic.DefaultTopicDetailActivity;
import com.zalmeren.gClass.ui.topic.TopicDetailActivity;
import com.zalmeren.gClass.util.DateFormatUtil;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.view.ClearEditText;
import com.zalmeren.gClass.view.MyListView;
import com.zalmeren.gClass.volley.ArrayResult;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonArrayRequest;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Also the click listener for the three "more" links registered in initView, which open the full
 * list for one category of the current keyword.
 */
public class SearchAllActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout mTagsLl;
    private ClearEditText mClearET;
    private TextView mCancelOrSearchTV;
    private SearchFlowLayout mHistoryTagFl, mHotTagFl;
    private LinearLayout mHistoryLl, mHotTagLl;
    private LinearLayout mResultLl, mCirclesLl, mTopicsLl, mLecturesLl;
    private MyListView mCirclesLv, mTopicsLv, mLecturesLv;
    private TextView mmoreCircleTv;
    private TextView mMoreTopicTv;
    private TextView mMoreLectureTv;
    private List<SearchAll.CircleListBean> mCircleList;
    private CirclesAdapter<SearchAll.CircleListBean> mCirclesAdapter;
    private List<SearchAll.ThemeListBean> mTopicList;
    private TopicAdapter<SearchAll.ThemeListBean> mTopicAapter;
    private List<SearchAll.LectureListBean> mLectureList;
    private MyListViewAdapter<SearchAll.LectureListBean> mLectureAdapter;

    /**
     * True while the trimmed input is non-empty; kept in step by the TextWatcher and read by the
     * button to choose between searching and finishing.
     */
    private boolean hasText = false;
    /**
     * Guards checkTrade so only one purchase check is in flight; set before the request and
     * cleared on error or after the response is handled.
     */
    private boolean mIsChecking = false;
    private InputMethodManager mInputManager;
    /**
     * Rows requested for each tag cloud.
     */
    private static final int ROWS_SIZE = 4;
    /**
     * Rows requested per category (circles, topics, lectures) in the combined search.
     */
    private static final int ROWS_SEARCH_SIZE = 3;
    /**
     * Sent as the "index" parameter in every list request here, so each asks for the same single
     * page.
     */
    private static final int PAGE_SIZE = 1;
    /**
     * Last submitted keyword, assigned only when the search button fires, so the "more" links
     * reuse what was searched rather than what is currently typed.
     */
    private String keyWord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be bound in initView before setListener attaches to them, and both before the
        // tag requests whose callbacks touch those views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_search_result);
        initView();
        setListener();
        getHotSearchTag();
        getHistorySearchTag();
    }

    private void initView() {
        mTagsLl = (LinearLayout) findViewById(R.id.ll_search_tag);
        mClearET = (ClearEditText) findViewById(R.id.et_search);
        mCancelOrSearchTV = (TextView) findViewById(R.id.tv_cancel);
        mHotTagLl = (LinearLayout) findViewById(R.id.ll_hot_search);
        mHistoryLl = (LinearLayout) findViewById(R.id.ll_history_search);
        mHotTagFl = (SearchFlowLayout) findViewById(R.id.fl_hot_search);
        mHistoryTagFl = (SearchFlowLayout) findViewById(R.id.fl_history_search);
        mResultLl = (LinearLayout) findViewById(R.id.ll_search_result);
        // The input method manager is fetched here so setListener's delayed task and the search
        // button can show and hide the keyboard for the input.
        mInputManager = (InputMethodManager) mClearET.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        mCirclesLv = (MyListView) findViewById(R.id.lv_search_circles);
        mmoreCircleTv = (TextView) findViewById(R.id.tv_search_more_circle);
        mmoreCircleTv.setOnClickListener(this);
        mCirclesLl = (LinearLayout) findViewById(R.id.ll_search_circles);
        mTopicsLv = (MyListView) findViewById(R.id.lv_search_topics);
        mMoreTopicTv = (TextView) findViewById(R.id.tv_search_more_topic);
        mMoreTopicTv.setOnClickListener(this);
        mTopicsLl = (LinearLayout) findViewById(R.id.ll_search_topics);
        mLecturesLv = (MyListView) findViewById(R.id.lv_search_lectures);
        mMoreLectureTv = (TextView) findViewById(R.id.tv_search_more_lecture);
        mMoreLectureTv.setOnClickListener(this);
        mLecturesLl = (LinearLayout) findViewById(R.id.ll_search_lectures);
        // Each adapter wraps the same list instance that loadAllData later clears and refills, so
        // the lists are updated in place and never replaced.
        mCircleList = new ArrayList<>();
        mCirclesAdapter = new CirclesAdapter<>(mContext, mCircleList);
        mCirclesLv.setAdapter(mCirclesAdapter);
        mTopicList = new ArrayList<>();
        mTopicAapter = new TopicAdapter<>(mContext, mTopicList);
        mTopicsLv.setAdapter(mTopicAapter);
        mLectureList = new ArrayList<>();
        mLectureAdapter = new MyListViewAdapter<>(mContext, mLectureList);
        mLecturesLv.setAdapter(mLectureAdapter);
    }

    /**
     * @description 获取搜索历史数据
     */
    private void getHistorySearchTag() {
        // Requests the user's recent search strings; a non-empty list of plain strings goes
        // straight into the history cloud.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("rows", String.valueOf(ROWS_SIZE));
        params.put("index", String.valueOf(PAGE_SIZE));
        StringJsonArrayRequest<String> request = new StringJsonArrayRequest<>(MyApplication
                .getInstance().getConfig().SEARCH_HISTORY, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorData(mContext);
                mHistoryLl.setVisibility(View.GONE);
            }
        }, new StringJsonArrayRequest.Listener<String>() {
            @Override
            public void onResponse(ArrayResult<String> result) {
                // Only a successful parse with at least one entry shows the section, so an empty
                // history hides it just like a network error does.
                boolean success = Result.defaultParser(mContext, result, true);
                List<String> data = result.getData();
                if (success && (data != null && data.size() > 0)) {
                    mHistoryLl.setVisibility(View.VISIBLE);
                    mHistoryTagFl.setTags(data);
                } else {
                    mHistoryLl.setVisibility(View.GONE);
                }
            }
        }, String.class, params);
        addDefaultRequest(request);
    }


    /**
     * @description 获取热搜数据
     */
    private void getHotSearchTag() {
        // Requests hot search entries, which come back as SearchBean objects rather than plain
        // strings.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("rows", String.valueOf(ROWS_SIZE));
        params.put("index", String.valueOf(PAGE_SIZE));
        StringJsonArrayRequest<SearchBean> request = new StringJsonArrayRequest<>(MyApplication
                .getInstance().getConfig().SEARCH_HOT, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorData(mContext);
                mHotTagLl.setVisibility(View.GONE);
            }
        }, new StringJsonArrayRequest.Listener<SearchBean>() {
            @Override
            public void onResponse(ArrayResult<SearchBean> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                List<SearchBean> data = result.getData();
                // Pulls each bean's keyword into a new list in order, because the flow layout
                // takes strings; for example three beans give three tags in the server's order.
                if (success && (data != null && data.size() > 0)) {
                    mHotTagLl.setVisibility(View.VISIBLE);
                    List<String> keywords = new ArrayList<>();
                    for (int i = 0; i < data.size(); i++) {
                        keywords.add(data.get(i).getKeyword());
                    }
                    mHotTagFl.setTags(keywords);
                } else {
                    mHotTagLl.setVisibility(View.GONE);
                }
            }
        }, SearchBean.class, params);
        addDefaultRequest(request);
    }

    private void setListener() {
        mHotTagFl.setFlowLayouyListener(new SearchFlowLayout.SearchFlowLayoutListener() {

            @Override
            public void onTagName(String name) {
                // Setting the text fires the TextWatcher, which turns the button into "search";
                // the search itself waits for the user to press it.
                mClearET.setText(name);
            }
        });
        mHistoryTagFl.setFlowLayouyListener(new SearchFlowLayout.SearchFlowLayoutListener() {

            @Override
            public void onTagName(String name) {
                mClearET.setText(name);
            }
        });
        // 弹出输入法
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mInputManager.showSoftInput(mClearET, 0);
                timer.cancel();
            }
        }, 200);

        mCancelOrSearchTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hasText decides the button's role: with text it searches, with an empty or blank
                // input it closes the screen.
                if (hasText) {

                    // The keyword is trimmed, so "  math " is searched as "math".
                    keyWord = mClearET.getText().toString().trim();
                    mInputManager.hideSoftInputFromWindow(mClearET
                            .getApplicationWindowToken(), 0);// 隐藏输入法键盘
                    // All three result sections are hidden before each request, so a category
                    // missing from the new response stays hidden instead of showing results from
                    // an earlier keyword.
                    mTagsLl.setVisibility(View.GONE);
                    mResultLl.setVisibility(View.VISIBLE);
                    mCirclesLl.setVisibility(View.GONE);
                    mTopicsLl.setVisibility(View.GONE);
                    mLecturesLl.setVisibility(View.GONE);
                    loadAllData(keyWord);
                } else {
                    finish();
                }
            }
        });

        mClearET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                // Checks the widget's current text rather than the callback arguments, so
                // whitespace-only input counts as empty and keeps the button on cancel.
                if (mClearET.getText().toString().trim().length() > 0) {
                    hasText = true;
                    mCancelOrSearchTV.setText(getResources().getString(
                            R.string.search));
                } else {
                    hasText = false;
                    mCancelOrSearchTV.setText(getResources().getString(
                            R.string.cancel));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        // Circles open their detail screen directly with the circle id, without a purchase check.
        mCirclesLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                SearchAll.CircleListBean circleListBean = mCircleList.get(position);
                Intent intent = new Intent(SearchAllActivity.this, LearningCircleDetailActivity.class);
                intent.putExtra("circleId", circleListBean.getCircleId());
                startActivity(intent);
            }
        });

        mTopicsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                SearchAll.ThemeListBean themeListBean = mTopicList.get(position);
                // Item type 2 marks a topic; the bean is passed so the response handler can read
                // its theme type and flags.
                checkTrade(2, String.valueOf(themeListBean.getId()), null, themeListBean);
            }
        });

        mLecturesLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                SearchAll.LectureListBean lectureListBean = mLectureList.get(position);
                // Item type 1 marks a lecture; the bean supplies state, owner and live data used
                // to pick the target screen.
                checkTrade(1, String.valueOf(lectureListBean.getId()), lectureListBean, null);
            }
        });

    }

    /**
     * 加载搜索结果
     */
    private void loadAllData(String keyword) {
        // Combined search for one keyword, returning circles, themes and lectures in a single
        // SearchAll object.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("index", String.valueOf(PAGE_SIZE));
        params.put("rows", String.valueOf(ROWS_SEARCH_SIZE));
        params.put("keyword", keyword);
        StringJsonObjectRequest<SearchAll> request = new StringJsonObjectRequest<>(MyApplication
                .getInstance().getConfig().SEACRCH_ALL, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error the sections that the click handler hid stay hidden, so the
                // screen shows an empty result area.
                ToastUtil.showErrorData(mContext);
            }
        }, new StringJsonObjectRequest.Listener<SearchAll>() {
            @Override
            public void onResponse(ObjectResult<SearchAll> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                SearchAll searchAll = result.getData();
                if (success && searchAll != null) {
                    // Each category is handled on its own: a null or empty list leaves that
                    // section hidden and its backing list untouched, and a non-empty one replaces
                    // the list contents and refreshes its adapter.
                    if (searchAll.getCircleList() != null && searchAll.getCircleList().size() > 0) {
                        mCirclesLl.setVisibility(View.VISIBLE);
                        mCircleList.clear();
                        mCircleList.addAll(searchAll.getCircleList());
                        mCirclesAdapter.notifyDataSetChanged();
                    }

                    if (searchAll.getThemeList() != null && searchAll.getThemeList().size() > 0) {
                        mTopicsLl.setVisibility(View.VISIBLE);
                        mTopicList.clear();
                        mTopicList.addAll(searchAll.getThemeList());
                        mTopicAapter.notifyDataSetChanged();
                    }

                    if (searchAll.getLectureList() != null && searchAll.getLectureList().size() > 0) {
                        mLecturesLl.setVisibility(View.VISIBLE);
                        mLectureList.clear();
                        mLectureList.addAll(searchAll.getLectureList());
                        mLectureAdapter.notifyDataSetChanged();
                    }
                }
            }
        }, SearchAll.class, params);
        addDefaultRequest(request);
    }

    /**
     * Asks the server whether the user has paid for an item, then opens the matching screen; type
     * 2 needs a non-null themeListBean and type 1 a non-null curLecture, as each branch reads only
     * its own bean.
     */
    private void checkTrade(final int type, final String itemId, final SearchAll.LectureListBean curLecture, final SearchAll.ThemeListBean themeListBean) {
        // 防止网络延迟快速点击造成两次请求
        if (mIsChecking) {
            ToastUtil.showToast(mContext, getString(R.string.jump_checking));
            return;
        } else {
            mIsChecking = true;
        }
        HashMap<String, String> requestParams = new HashMap<>();
        // Takes the token from LoginHelper, unlike the list requests, which send the activity's
        // mAccessToken field.
        requestParams.put("access_token", LoginHelper.getAccessToken());
        requestParams.put("itemId", itemId);
        requestParams.put("itemType", String.valueOf(type));

        StringJsonObjectRequest<Boolean> requestaa = new StringJsonObjectRequest<>(MyApplication
                .getInstance().getConfig().CHECK_IS_TRADE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mContext);
                // Clearing the flag on error lets the user tap again after a failed check.
                mIsChecking = false;
            }
        }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                // When the parse fails nothing opens, but the flag is still cleared below so
                // another tap can retry.
                if (success) {
                    if (type == 2) {
                        Intent intent;
                        // 根据主题是否收费，跳转不同界面
                        if (result.getData()) {
                            intent = new Intent(mContext, PayThemeActivity.class);
                            intent.putExtra("themeType", themeListBean.getThemeType());
                        } else {
                            // For free topics theme type 0 uses TopicDetailActivity and any other
                            // value uses DefaultTopicDetailActivity; the paid screen receives the
                            // theme type instead.
                            if (themeListBean.getThemeType() == 0) {
                                intent = new Intent(mContext, TopicDetailActivity.class);
                            } else {
                                intent = new Intent(mContext, DefaultTopicDetailActivity.class);
                            }
                        }

                        // Every topic target gets the same id and flags, whichever screen was
                        // chosen.
                        intent.putExtra("topicId", itemId);
                        intent.putExtra("exitFlag", themeListBean.getExitFlag());
                        intent.putExtra("searchFlag", themeListBean.getSearchFlag());
                        startActivity(intent);
                    } else if (type == 1) {
                        // state 为 1 时跳转到自学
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
                            // hideCircle is always true when coming from search.
                            intent.putExtra("hideCircle", true);
                            startActivity(intent);
                        } else {
                            // Compares the lecture's owner id as a string with the logged-in
                            // user's id; the owner goes to the lecturer's room whatever the
                            // purchase result.
                            if (String.valueOf(curLecture.getUserId()).equals(mLoginUser.getUserId())) {
                                // 如果是讲师本人，进讲师直播界面
                                Intent intent = new Intent(mContext, LecturerLiveRoomActivity.class);
                                intent.putExtra("lectureId", itemId);
                                intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                                intent.putExtra("lectureTitle", curLecture.getName());
                                intent.putExtra("lectureDesc", curLecture.getDescription());
                                startActivity(intent);
                            } else {
                                // 收费课跳转收费课界面
                                Intent intent;
                                // Other users get the pay screen when the result is true,
                                // otherwise the live room, with the start time formatted by
                                // DateFormatUtil and the lecture state passed along.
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
                }
                // Reached after every handled response, successful or not, so the guard never
                // stays set once a reply has arrived.
                mIsChecking = false;
            }
        }, Boolean.class, requestParams);
        addDefaultRequest(requestaa);
    }

    @TargetApi(19)
    private static void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // The changed attributes take effect only when written back with setAttributes.
        win.setAttributes(winParams);
    }

    @Override
    public void onClick(View v) {
        // The keyword extra is shared by all three links; the switch then adds searchType 2 for
        // topics, 1 for lectures and 3 for circles, the first two matching the item types used in
        // checkTrade.
        Intent intent = new Intent(this, SearchMoreResultActivity.class);
        intent.putExtra("keyword", keyWord);
        // Only the three "more" views register this activity as their click listener, so one of
        // these cases always matches.
        switch (v.getId()) {
            case R.id.tv_search_more_topic:
                intent.putExtra("searchType", 2);
                break;
            case R.id.tv_search_more_lecture:
                intent.putExtra("searchType", 1);
                break;
            case R.id.tv_search_more_circle:
                intent.putExtra("searchType", 3);
                break;

        }
        startActivity(intent);
    }
}
