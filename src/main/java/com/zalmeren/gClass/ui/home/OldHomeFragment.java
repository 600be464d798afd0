/*
 * Builds a home screen with an advertisement banner, a short list of recommended learning circles
 * and a short list of hot lectures, and routes taps on each to other screens. The banner request
 * runs first, and both of its callbacks then start the circle and hot-lecture requests. The circle
 * and hot-lecture responses are appended to lists that their adapters share, so a notify call is
 * all the screen needs to redraw. Banner links and scanned QR codes are parsed by hand into ids,
 * which open a recorded lecture, a live room or a lecturer room. A QR code can instead carry a
 * website login that is sent to the app's own server. A scroll listener fades the header
 * background in as the banner scrolls away.
 */
package com.zalmeren.gClass.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.AppConfig;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.CirclesAdapter;
import com.zalmeren.gClass.adapter.MyListViewAdapter;
import com.zalmeren.gClass.bean.Advertisement;
import com.zalmeren.gClass.bean.LearningCircle;
import com.zalmeren.gClass.bean.LectureSimple;
import com.zalmeren.gClass.bean.NewChairs;
import com.zalmeren.gClass.bean.TeachLecture;
import com.zalmeren.gClass.dialog.CreateCircleDialog;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.base.EasyFragment;
import com.zalmeren.gClass.ui.createlive.CreateLiveActivity;
import com.zalmeren.gClass.ui.createlive.MyTeachLectureActivity;
import com.zalmeren.gClass.ui.learningcircle.AllLearningCircleActivity;
import com.zalmeren.gClass.ui.learningcircle.ApplyCreateCircleActivity;
import com.zalmeren.gClass.ui.learningcircle.LearningCircleDetailActivity;
import com.zalmeren.gClass.ui.topic.DefaultTopicDetailActivity;
import com.zalmeren.gClass.ui.topic.TopicDetailActivity;
import com.zalmeren.gClass.util.AdViewpagerUtil;
import com.zalmeren.gClass.util.DateFormatUtil;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.view.MyListView;
import com.zalmeren.gClass.view.NewScrollView;
import com.zalmeren.gClass.volley.ArrayResult;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonArrayRequest;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Also acts as the click listener for the header and shortcut views and as the item listener for
 * both embedded lists, so each callback switches on the view id.
 */
public class OldHomeFragment extends EasyFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Row count sent with the teaching-lecture request that decides which screen the lecture
     * shortcut opens.
     */
    public static final int PAGE_SIZE = 12;

    public static final int FLAG_SELF_LEARNING = 2;

    public static final int SORT_CHAIR_LIVE = 5;

    public static final int SORT_SELF_LEARNING = 6;

    public static final int SORT_SEARCH_LECTURER = 4;

    public static final int KEYWORD_SEARCH_LECTURER = 3;

    public static final int FLAG_LIVE_LECTURER = 1;

    private final int NEWEST_LECTURER = 1;

    public static final int HOT_LECTURER = 2;

    /**
     * Passed as the "state" extra to RecommendActivity, so one screen can show either lecture or
     * circle recommendations.
     */
    public static final int LECTURE_RECOMMEND = 1;
    public static final int CIRCLE_RECOMMEND = 2;

    /**
     * Row count for both home lists, so each list asks the server for a first page of three items.
     */
    private static final int HOT_PAGE_SIZE = 3;


    /**
     * Set when the view is first created and cleared in onDestroy only while it still points at
     * this fragment, so a later instance is not cleared by an earlier one being destroyed.
     */
    private static OldHomeFragment INSTANCE = null;

    /**
     * Sent as the page index of the teaching-lecture request; this class never reassigns it, so
     * that request always asks for page 1.
     */
    private int mStartPageNo = 1;
    private int mQueryType = 1;
    private AppConfig mConfig;

    /**
     * Id of the hot lecture tapped last, set just before the lecture intent is built.
     */
    private int lectureId;

    public static OldHomeFragment getInstance() {
        return INSTANCE;
    }

    private ViewPager mVP;
    private List<com.zalmeren.gClass.bean.Advertisement> mAdvList;
    private LinearLayout mPointLL;
    private NewScrollView mOldHomeFragmentScv;
    private RelativeLayout mHeadSearchRl;
    /**
     * Banner height in pixels, saved so the scroll listener can work out how far the banner has
     * moved under the header.
     */
    private int mBannerCoverHeight;

    private CirclesAdapter mCircleAdapter;
    private LinearLayout mCircleLl;
    private MyListView mCircleLv;
    private TextView mCircleMoreTv;
    private LinearLayout mCreateCircleLl;
    private LinearLayout mHotLl;

    private MyListViewAdapter mHotAdapter;
    private TextView mHotMoreTv;
    private MyListView mHotLectureLv;
    private LinearLayout mMyCircleLl;
    private LinearLayout mParticipateLiveLl;
    private LinearLayout mSelfLearningLl;
    private LinearLayout mWantLectureLl;

    /**
     * Backing list of mHotAdapter; onItemClick indexes it by row position, so rows and list
     * entries must stay in the same order.
     */
    private List<NewChairs.LectureListEntity> mNewsChairsList;
    private List<LearningCircle> mCirclesList;

    private AdViewpagerUtil adViewpagerUtil;

    /**
     * Raw path of the banner image tapped last, with no download prefix; startLectureActivity
     * reads it after a network reply, so it must be set before the jump starts.
     */
    private String mCoverUrl;

    private BaseActivity mBaseActivity;
    private LayoutInflater mInflater;

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState, boolean createView) {
        // Work runs only when the view is newly inflated, so the views are not set up again and
        // the lists are not loaded and appended to a second time.
        if (createView) {
            INSTANCE = this;
            initView();
            setListener();
            loadData();
        }
    }

    private void initView() {
        mBaseActivity = (BaseActivity) getActivity();
        mConfig = MyApplication.getInstance().getConfig();
        // The inflater is looked up only once and kept for later calls.
        if (mInflater == null) {
            mInflater = (LayoutInflater) mBaseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        mOldHomeFragmentScv = (NewScrollView) findViewById(R.id.nsv_home_fragment);
        mHeadSearchRl = (RelativeLayout) findViewById(R.id.head_search);
        // mutate gives this view its own copy of the background drawable, so setting the alpha
        // does not change other views that share the same drawable; it starts at 0, fully
        // transparent.
        mHeadSearchRl.getBackground().mutate().setAlpha(0);

        mAdvList = new ArrayList<>();
        mVP = (ViewPager) findViewById(R.id.vp_home);
        FrameLayout bannerFl = (FrameLayout) findViewById(R.id.fl_banner);
        // The banner keeps a 1125:480 shape at full screen width; the multiplication comes before
        // the integer division to keep precision, e.g. a width of 1080 gives 1080*480/1125 = 460
        // pixels of height.
        int screenwidth = mBaseActivity.getWindowManager().getDefaultDisplay().getWidth();
        LinearLayout.LayoutParams sp_params = new LinearLayout.LayoutParams(screenwidth, screenwidth * 480 / 1125);
        bannerFl.setLayoutParams(sp_params);
        mBannerCoverHeight = sp_params.height;
        mNewsChairsList = new ArrayList<>();

        mPointLL = (LinearLayout) findViewById(R.id.ll_home_point);
        // 广告栏设置
        adViewpagerUtil = new AdViewpagerUtil(mBaseActivity, mVP, mPointLL, 8, 4, null);

        mParticipateLiveLl = (LinearLayout) findViewById(R.id.ll_home_participate_live);
        mParticipateLiveLl.setOnClickListener(this);
        mSelfLearningLl = (LinearLayout) findViewById(R.id.ll_home_self_learning);
        mSelfLearningLl.setOnClickListener(this);
        mMyCircleLl = (LinearLayout) findViewById(R.id.ll_home_my_circle);
        mMyCircleLl.setOnClickListener(this);
        mWantLectureLl = (LinearLayout) findViewById(R.id.ll_home_want_to_lecture);
        mWantLectureLl.setOnClickListener(this);
        mCreateCircleLl = (LinearLayout) findViewById(R.id.ll_home_create_circle);
        mCreateCircleLl.setOnClickListener(this);

        mCircleLl = (LinearLayout) findViewById(R.id.ll_circle_recommend);
        mCircleMoreTv = (TextView) findViewById(R.id.tv_circle_more);
        mCircleMoreTv.setOnClickListener(this);

        mHotLl = (LinearLayout) findViewById(R.id.ll_hot_recommend);
        mHotMoreTv = (TextView) findViewById(R.id.tv_hot_lecture_more);
        mHotMoreTv.setOnClickListener(this);
        mHotLectureLv = (MyListView) findViewById(R.id.lv_hot_lectures);
        // The adapter wraps the same list object that loadHotChairs fills, so appending to the
        // list and calling notifyDataSetChanged refreshes the rows.
        mHotAdapter = new MyListViewAdapter<>(mBaseActivity, mNewsChairsList);
        mHotLectureLv.setAdapter(mHotAdapter);
        mHotLectureLv.setOnItemClickListener(this);

        mCircleLv = (MyListView) findViewById(R.id.lv_circles);
        mCirclesList = new ArrayList<>();
        // The circles adapter also shares its list, mCirclesList, with getCircleList.
        mCircleAdapter = new CirclesAdapter<>(mBaseActivity, mCirclesList);
        mCircleLv.setAdapter(mCircleAdapter);
        mCircleLv.setOnItemClickListener(this);
    }

    /**
     * Only the banner request starts here; its callbacks load the circle and hot-lecture sections.
     */
    private void loadData() {
        getAppAdvList();

    }

    private void setListener() {
        mOldHomeFragmentScv.setOnScrollChangedListener(onScrollChangedListener);
        findViewById(R.id.fl_rich_scan).setOnClickListener(this);
        findViewById(R.id.btn_home_header_sort).setOnClickListener(this);

        findViewById(R.id.tv_home_header_search).setOnClickListener(this);

        adViewpagerUtil.setOnAdItemClickListener(new AdViewpagerUtil.OnAdItemClickListener() {

            @Override
            public void onItemClick(View v, int flag) {
                // flag is the index of the tapped page, which matches the mAdvList index because
                // initAdViewpager builds the URL array in list order.
                com.zalmeren.gClass.bean.Advertisement advertisement = mAdvList.get(flag);
                // The cover path is stored before jumping, because the lecture route opens its
                // screen only after a network reply and then reads mCoverUrl.
                mCoverUrl = advertisement.getPath();
                // Type 1, an empty or null link, falls through to default, so tapping such a
                // banner does nothing.
                switch (checkForUrlType(advertisement.getUrl())) {
                    case 2://讲座
                        jumpToLecture(advertisement.getUrl());
                        break;
                    case 3://话题
                        jumpToTheme(advertisement.getUrl());
                        break;
                    case 4://学习圈
                        jumpToCircle(advertisement.getUrl());
                        break;
                    case 5://其它
                        jumpToOther(advertisement.getUrl());
                        break;
                    default:
                        break;
                }
            }

        });
        adViewpagerUtil.setOnAdPageChangeListener(new AdViewpagerUtil.OnAdPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageSelected(int arg0) {
            }
        });

    }

    //-------------查询广告开始----------------

    private void getAppAdvList() {
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("access_token", mBaseActivity.mAccessToken);

        StringJsonArrayRequest<Advertisement> requestQuestions = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().APP_ADV_LIST, new Response.ErrorListener() {

            @Override

            public void onErrorResponse(VolleyError volleyError) {
                // On a network error the banner stays empty, but the other two sections are still
                // loaded.
                getCircleList();
                loadHotChairs();
            }

        }, new StringJsonArrayRequest.Listener<Advertisement>() {

            @Override
            public void onResponse(ArrayResult<Advertisement> result) {
                // The pager is built only when the parser reports success and the list is
                // non-empty; otherwise no banner pages are created.
                boolean success = Result.defaultParser(mBaseActivity, result, true);
                if (success && result != null) {
                    List<com.zalmeren.gClass.bean.Advertisement> datas = result.getData();
                    if (datas != null && datas.size() > 0) {
                        // Appends to a list created empty in initView; since the request runs once
                        // per view creation, indexes start at 0 and line up with the banner pages.
                        mAdvList.addAll(datas);
                        initAdViewpager();
                    }
                }
                // Called after the ad handling on every response path, so the two sections load
                // whether or not ads came back.
                getCircleList();
                loadHotChairs();
            }
        }, com.zalmeren.gClass.bean.Advertisement.class, requestParams);
        mBaseActivity.addDefaultRequest(requestQuestions);
    }


    /**
     * Turns each ad path into a full image URL by putting the configured download prefix in front
     * of it. The URLs must be set before initVps builds the pages.
     */
    private void initAdViewpager() {
        String[] urls = new String[mAdvList.size()];
        for (int i = 0; i < mAdvList.size(); i++) {
            urls[i] = MyApplication.getInstance().getConfig().downloadUrl + mAdvList.get(i).getPath();
        }
        adViewpagerUtil.setUrls(urls);
        adViewpagerUtil.initVps();
    }


    /**
     * Requests the first page of three circles, using fixed values for the "my" and "topFlag"
     * filters.
     */
    private void getCircleList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("index", "1");
        params.put("rows", String.valueOf(HOT_PAGE_SIZE));
        params.put("my", "0");
        params.put("topFlag", "1");
        StringJsonArrayRequest<LearningCircle> requestQuestions = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().LEARNING_CIRCLE_LIST, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error hides the whole circle section, title and "more" link included.
                mCircleLl.setVisibility(View.GONE);
            }
        }, new StringJsonArrayRequest.Listener<LearningCircle>() {

            @Override
            public void onResponse(ArrayResult<LearningCircle> result) {
                boolean success = Result.defaultParser(mBaseActivity, result, true);
                // On a parse failure the section's visibility is left unchanged; on success an
                // empty list hides the section, and a non-empty one is appended and redrawn.
                if (success && result != null) {
                    if (result.getData() != null && result.getData().size() > 0) {
                        mCirclesList.addAll(result.getData());
                        mCircleAdapter.notifyDataSetChanged();
                    } else {
                        mCircleLl.setVisibility(View.GONE);
                    }
                    // Clearing focusability keeps the nested list from taking focus, which inside
                    // a scroll view can make the page jump down to the list.
                    mCircleLv.setFocusable(false);
                }
            }
        }, LearningCircle.class, params);
        mBaseActivity.addDefaultRequest(requestQuestions);
    }

    /**
     * Requests the first three lectures with queryType HOT_LECTURER; the response is a single
     * object that holds the lecture list.
     */
    private void loadHotChairs() {
        HashMap<String, String> params = new HashMap<>();
        params.put("index", "1");
        params.put("rows", String.valueOf(HOT_PAGE_SIZE));
        params.put("queryType", String.valueOf(HOT_LECTURER));
        params.put("access_token", mBaseActivity.mAccessToken);
        StringJsonObjectRequest<NewChairs> request = new StringJsonObjectRequest<>(mConfig.LECTURE_LIST,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A network error only shows a toast; the hot section stays visible with
                        // no rows.
                        ToastUtil.showErrorData(mBaseActivity);
                    }
                }, new StringJsonObjectRequest.Listener<NewChairs>() {
            @Override
            public void onResponse(ObjectResult<NewChairs> result) {
                // A null result also counts as bad data; the section is left as it is.
                if (result == null) {
                    ToastUtil.showErrorData(mBaseActivity);
                } else {
                    boolean success = Result.defaultParser(mBaseActivity, result, true);
                    NewChairs data = result.getData();
                    if (success) {
                        if (data != null && data.getLectureList() != null && data.getLectureList().size() > 0) {
                            mNewsChairsList.addAll(data.getLectureList());
                            mHotAdapter.notifyDataSetChanged();
                        } else {
                            // A successful reply with a missing or empty lecture list hides the
                            // hot section.
                            mHotLl.setVisibility(View.GONE);
                        }
                        mHotLectureLv.setFocusable(false);
                    }
                }
            }
        }, NewChairs.class, params);
        mBaseActivity.addDefaultRequest(request);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.ll_home_participate_live:
                intent = new Intent(mBaseActivity, AllLectureAcitivity.class);
                // Both lecture shortcuts open the same screen and differ only in filterType, 1
                // here and 2 below.
                intent.putExtra("filterType", 1);
                startActivity(intent);
                break;
            case R.id.ll_home_self_learning:
                intent = new Intent(mBaseActivity, AllLectureAcitivity.class);
                intent.putExtra("filterType", 2);
                startActivity(intent);
                break;
            case R.id.ll_home_my_circle:
                startActivity(new Intent(mBaseActivity, AllLearningCircleActivity.class));
                break;
            case R.id.ll_home_want_to_lecture:
                // isCanClick is cleared before the request and set again in both callbacks, so
                // repeated taps while a request is pending send only one request.
                if (isCanClick) {
                    isCanClick = false;
                    getTeachLecture();
                }
                break;
            case R.id.ll_home_create_circle:
                // The dialog offers three choices: fill in an application form, phone support, or
                // cancel, which does nothing.
                CreateCircleDialog dialog = new CreateCircleDialog(mBaseActivity);
                dialog.showDialog();
                dialog.setListener(new CreateCircleDialog.OnClickListener() {
                    @Override
                    public void onWriteFormClick() {
                        Intent intent = new Intent(mBaseActivity, ApplyCreateCircleActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onCancelClick() {

                    }

                    @Override
                    public void onPhoneClick() {
                        // ACTION_DIAL opens the dialer with the support number filled in; the user
                        // still has to place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        Uri data = Uri.parse("tel:" + getString(R.string.about_us_telephone));
                        intent.setData(data);
                        startActivity(intent);
                    }
                });
                break;
            case R.id.tv_hot_lecture_more:
                startActivity(new Intent(mBaseActivity, RecommendActivity.class).putExtra("state", LECTURE_RECOMMEND));
                break;
            case R.id.tv_circle_more:
                startActivity(new Intent(mBaseActivity, RecommendActivity.class).putExtra("state", CIRCLE_RECOMMEND));
                break;

            /**
             * 自带扫描二维码
             */
            case R.id.fl_rich_scan:
                Intent intent1 = new Intent(mBaseActivity, CaptureMipcaActivity.class);
                // Request code 16 is the value onActivityResult checks before it reads the scan
                // result.
                startActivityForResult(intent1, 16);
                break;

            case R.id.tv_home_header_search:
                Intent intent2 = new Intent(mBaseActivity, ChairSearchActivity.class);
                // searchType 2 is passed to the shared search screen.
                intent2.putExtra("searchType", 2);
                startActivity(intent2);
                break;

            case R.id.btn_home_header_sort:
                Intent intent3 = new Intent(mBaseActivity, HistoryActivity.class);
                startActivity(intent3);


                break;
            default:
                break;
        }

    }

    /**
     * Guard for the lecture shortcut; it is true when no teaching-lecture request is in flight.
     */
    private boolean isCanClick = true;

    /**
     * Fetches a page of TeachLecture entries to choose a screen: if any are returned,
     * MyTeachLectureActivity opens, and if none, CreateLiveActivity opens.
     */
    private void getTeachLecture() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("index", String.valueOf(mStartPageNo));
        params.put("rows", String.valueOf(PAGE_SIZE));
        StringJsonArrayRequest<TeachLecture> request = new StringJsonArrayRequest<>(MyApplication.getInstance()
                .getConfig().MY_LECTUREEX, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                ToastUtil.showErrorNet(mBaseActivity);
                isCanClick = true;
            }
        }, new StringJsonArrayRequest.Listener<TeachLecture>() {
            @Override
            public void onResponse(ArrayResult<TeachLecture> result) {
                // The guard is reset first, so taps are enabled again whatever the reply contains.
                isCanClick = true;
                if (result == null) {
                    ToastUtil.showErrorData(mBaseActivity);
                } else {
                    boolean success = Result.defaultParser(mBaseActivity, result, true);
                    List<TeachLecture> data = result.getData();
                    // If the parser reports failure, neither screen opens.
                    if (success) {
                        if (data != null && data.size() > 0) {
                            startActivity(new Intent(mBaseActivity, MyTeachLectureActivity.class));
                        } else {
                            startActivity(new Intent(mBaseActivity, CreateLiveActivity.class));
                        }
                    }
                }
            }
        }, TeachLecture.class, params);
        mBaseActivity.addDefaultRequest(request);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static reference only when it still points at this fragment.
        if (INSTANCE == this) {
            INSTANCE = null;
        }
    }

    // 处理滑动
    private NewScrollView.OnScrollChangedListener onScrollChangedListener = new NewScrollView.OnScrollChangedListener() {
        @Override
        public void OnScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {

            // Example: a 460-pixel banner under a 140-pixel header gives 320, so t = 160 yields
            // ratio 0.5 and alpha 127, and any t from 320 upward yields 255.
            int headerHeightIn = mBannerCoverHeight - mHeadSearchRl.getHeight();
            // Negative offsets from overscroll are clamped to 0, and offsets past the range are
            // capped, so the ratio stays between 0 and 1.
            float ratio = (float) Math.min(Math.max(t, 0), headerHeightIn) / headerHeightIn;
            int newAlpha = (int) (ratio * 255);
            // After the first call, mutate returns the same private drawable, so calling it on
            // each scroll does not create a new copy.
            mHeadSearchRl.getBackground().mutate().setAlpha(newAlpha);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        Intent intent;
        switch (parent.getId()) {
            case R.id.lv_hot_lectures:
                final NewChairs.LectureListEntity curLecture = mNewsChairsList.get(position);
                lectureId = curLecture.getId();
                // State 1 opens the recorded-lecture screen with title, description and cover; any
                // other state opens a live room.
                if (curLecture.getState() == 1) { // 如果该讲座状态是录播，那么进入录播页面
                    intent = new Intent(mBaseActivity, SelfLearningActivity.class);
                    intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                    intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                    intent.putExtra("lectureTitle", curLecture.getName());
                    intent.putExtra("lectureDesc", curLecture.getDescription());
                    intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                    startActivity(intent);
                } else {
                    // The lecture's numeric owner id is turned into a string before it is compared
                    // with the logged-in user's id. The owner gets the lecturer room; anyone else
                    // gets the viewer room with a formatted start time and the state.
                    if (String.valueOf(curLecture.getUserId()).equals(mBaseActivity.mLoginUser.getUserId())) { // 判断用户是否是讲师
                        intent = new Intent(mBaseActivity, LecturerLiveRoomActivity.class);
                        intent.putExtra("lectureId", "" + lectureId);
                        intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                        intent.putExtra("lectureTitle", curLecture.getName());
                        intent.putExtra("lectureDesc", curLecture.getDescription());
                        startActivity(intent);
                    } else {
                        intent = new Intent(mBaseActivity, LiveRoomActivity.class);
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
                break;
            case R.id.lv_circles:
                // A null entry in the circle list is ignored rather than opened.
                LearningCircle learningCircle = mCirclesList.get(position);
                if (learningCircle != null) {
                    intent = new Intent(mBaseActivity, LearningCircleDetailActivity.class);
                    intent.putExtra("circleId", learningCircle.getCircleId());
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Classifies a banner link: 1 for null or empty, 2, 3 or 4 for the first marker substring
     * found, and 5 for anything else. The checks run in order and are case-sensitive, so a link
     * with "SkipToTheme?id=7" in it gives 3.
     */
    private int checkForUrlType(String url) {
        int jumpType;
        if (url == null || url.isEmpty()) {
            jumpType = 1;
        } else {
            if (url.contains("SkipToLecture")) { // 讲座
                jumpType = 2;
            } else if (url.contains("SkipToTheme")) { // 话题
                jumpType = 3;
            } else if (url.contains("SKipToCircle")) { // 学习圈
                jumpType = 4;
            } else {
                jumpType = 5;
            }
        }
        return jumpType;
    }

    /**
     * Reads the query after the first '?' as '&'-separated key=value pairs and keeps "id" and
     * "liveId"; a key that is missing stays "". The link must contain a '?'. Example:
     * "...SkipToLecture?id=12&liveId=34" gives "12" and "34", which then go to the lecture lookup.
     */
    private void jumpToLecture(String url) {
        if (!TextUtils.isEmpty(url)) {
            String lectureId = "", liveId = "";
            // The character class makes '?' literal, since split takes a regular expression.
            String[] urls = url.split("[?]");
            String[] two = urls[1].split("&");
            for (int i = 0; i < two.length; i++) {
                String[] threes = two[i].split("=");
                String key = threes[0].trim();
                if (key.equals("id")) {
                    lectureId = two[i].split("=")[1].trim();
                } else if (key.equals("liveId")) {
                    liveId = two[i].split("=")[1].trim();
                }
            }
            // The destination depends on the lecture's owner and state, so that data is fetched
            // before any screen opens.
            getLecutreSimple(lectureId, liveId);
        }
    }

    /**
     * Uses the same query parsing as jumpToLecture, with the keys "id", "circleId" and "type".
     * Type "0" opens TopicDetailActivity with exitFlag 1; any other type, including a missing one,
     * opens DefaultTopicDetailActivity.
     */
    private void jumpToTheme(String url) {
        if (!TextUtils.isEmpty(url)) {
            String topicId = "", circleId = "", topicType = "";
            String[] urls = url.split("[?]");
            String[] two = urls[1].split("&");
            for (int i = 0; i < two.length; i++) {
                String[] threes = two[i].split("=");
                String key = threes[0].trim();
                if (key.equals("id")) {
                    topicId = two[i].split("=")[1].trim();
                } else if (key.equals("circleId")) {
                    circleId = two[i].split("=")[1].trim();
                } else if (key.equals("type")) {
                    topicType = two[i].split("=")[1].trim();
                }
            }
            Intent intent = new Intent();
            if (topicType.equals("0")) {
                intent.setClass(mBaseActivity, TopicDetailActivity.class);
                intent.putExtra("exitFlag", 1);
            } else {
                intent.setClass(mBaseActivity, DefaultTopicDetailActivity.class);
            }
            // circleId is sent as an int and only when the link has one; topicId always goes as a
            // string.
            if (!TextUtils.isEmpty(circleId)) {
                intent.putExtra("circleId", Integer.valueOf(circleId).intValue());
            }
            intent.putExtra("topicId", topicId);
            intent.putExtra("searchFlag", 2);
            startActivity(intent);
        }
    }

    /**
     * Takes the "id" pair from the link's query and opens that circle's detail screen, passing the
     * id as an int.
     */
    private void jumpToCircle(String url) {
        if (!TextUtils.isEmpty(url)) {
            String[] urls = url.split("[?]");
            String[] two = urls[1].split("&");
            String circleId = "";
            for (int i = 0; i < two.length; i++) {
                String[] threes = two[i].split("=");
                String key = threes[0].trim();
                if (key.equals("id")) {
                    circleId = two[i].split("=")[1].trim();
                }
            }
            Intent intent = new Intent(mBaseActivity, LearningCircleDetailActivity.class);
            intent.putExtra("circleId", Integer.valueOf(circleId).intValue());
            startActivity(intent);
        }
    }

    private void jumpToOther(String url) {

    }

    /**
     * Looks up a lecture by liveId only; lectureId is held by the callback and passed on unchanged
     * along with the owner id, start time and state from the reply.
     */
    private void getLecutreSimple(final String lectureId, final String liveId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("liveId", liveId);
        StringJsonObjectRequest<LectureSimple> request = new StringJsonObjectRequest<>(mConfig.LECTURE_SIMPLE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        ToastUtil.showErrorNet(mBaseActivity);
                    }
                }, new StringJsonObjectRequest.Listener<LectureSimple>() {
            @Override
            public void onResponse(ObjectResult<LectureSimple> result) {
                boolean success = Result.defaultParser(mBaseActivity, result, true);
                // Nothing opens unless the parser reports success and the reply has data.
                if (success && result.getData() != null) {
                    startLectureActivity(lectureId, liveId, result.getData().getUserId(),
                            result.getData().getStarttime(), result.getData().getState());
                }
            }
        }, LectureSimple.class, params);
        mBaseActivity.addDefaultRequest(request);
    }

    /**
     * Follows the same routing as the hot-list tap, but the ids come from the banner link and the
     * cover from mCoverUrl; the lecturer room receives only the two ids.
     */
    private void startLectureActivity(String lectureId, String liveId, int userId, long startTime, int state) {
        Intent intent;
        if (state == 1) { // 如果该讲座状态是录播，那么进入录播页面
            intent = new Intent(mBaseActivity, SelfLearningActivity.class);
            intent.putExtra("lectureId", lectureId);
            intent.putExtra("liveId", liveId);
            intent.putExtra("lectureCoverUrl", mCoverUrl);
            startActivity(intent);
        } else {
            if (String.valueOf(userId).equals(mBaseActivity.mLoginUser.getUserId())) { // 判断用户是否是讲师
                intent = new Intent(mBaseActivity, LecturerLiveRoomActivity.class);
                intent.putExtra("lectureId", lectureId);
                intent.putExtra("liveId", liveId);
                startActivity(intent);
            } else {
                intent = new Intent(mBaseActivity, LiveRoomActivity.class);
                intent.putExtra("lectureId", lectureId);
                intent.putExtra("liveId", liveId);
                intent.putExtra("startTime", DateFormatUtil.getLivingStartTime(startTime));
                intent.putExtra("state", state);
                intent.putExtra("lectureCoverUrl", mCoverUrl);
                startActivity(intent);
            }
        }

    }


    /**
     * 处理二维码扫描结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the scan started with request code 16, and only when it returned RESULT_OK
        // with data.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 16) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String qrcodeData = data.getStringExtra("qrcode_data");
                    parseQrcodeAndSendRequest(qrcodeData);
                }
            }
        }
    }

    /**
     * 解析二维码数据， 如果是讲座数据则请求讲座数据，如果是登录的话就调用登录接口
     *
     * @param data
     */
    private void parseQrcodeAndSendRequest(String data) {
        // Takes the text after the first '?' and splits it on "@@". When the second part holds
        // several comma-separated key=value pairs, they describe a lecture. Otherwise the first
        // part is a login URL and the second is the login code.
        if (!data.isEmpty()) {
            // A '?' that is missing, or that sits at index 0, means the code is not one of this
            // app's formats.
            if (data.indexOf("?") <= 0) {
                ToastUtil.showToast(mBaseActivity, R.string.qrcode_unrecognize);
                return;
            }
        }
        String[] datas = data.substring(data.indexOf("?") + 1).split("@@");
        // Both parts around "@@" are needed by either path.
        if (datas.length < 2) {
            ToastUtil.showToast(mBaseActivity, R.string.qrcode_unrecognize);
            return;
        }
        String[] data1 = datas[1].split(",");
        String state = "";
        String lectureId = "";
        String liveId = "";
        String userId = "";
        String startTime = "";
        // Example: "...?X@@le=5,li=9,sta=1" gives three pairs and takes the lecture path; a second
        // part with no comma is taken as a login code.
        if (data1.length > 1) { // 扫一扫跳转页面
            try {
            for (int i = 0; i < data1.length; i++) {
                String[] threes = data1[i].split("=");
                String key = threes[0].trim();
                // Short keys map to lecture id, live id, state, owner id and start time; unknown
                // keys are skipped.
                if (key.equals("le")) {
                    lectureId = data1[i].split("=")[1].trim();
                } else if (key.equals("li")) {
                    liveId = data1[i].split("=")[1].trim();
                } else if (key.equals("sta")) {
                    state = data1[i].split("=")[1].trim();
                } else if (key.equals("us")) {
                    userId = data1[i].split("=")[1].trim();
                } else if (key.equals("st")) {
                    startTime = data1[i].split("=")[1].trim();
                }
            }
            // Without a state there is no way to pick a screen, so the code is rejected.
            if (TextUtils.isEmpty(state)) {
                ToastUtil.showToast(mBaseActivity, R.string.qrcode_unrecognize);
                return;
            }
            Intent intent;
            // States 2 and 3 open a live room: the lecturer room if the owner id in the code
            // matches the logged-in user, the viewer room otherwise. State 1 opens the
            // recorded-lecture screen, and any other number opens nothing.
            if (Integer.parseInt(state) == 2 || Integer.parseInt(state) == 3) {
                if (userId.equals(mBaseActivity.mLoginUser.getUserId())) {
                    intent = new Intent(mBaseActivity, LecturerLiveRoomActivity.class);
                    intent.putExtra("lectureId", lectureId);
                    intent.putExtra("liveId", liveId);
                    startActivity(intent);
                } else {
                    intent = new Intent(mBaseActivity, LiveRoomActivity.class);
                    intent.putExtra("lectureId", lectureId);
                    intent.putExtra("liveId", liveId);
                    intent.putExtra("startTime", startTime);
                    intent.putExtra("state", Integer.parseInt(state));
                    startActivity(intent);
                }
            } else if (Integer.parseInt(state) == 1) {
                intent = new Intent(mBaseActivity, SelfLearningActivity.class);
                intent.putExtra("lectureId", lectureId);
                intent.putExtra("liveId", liveId);
                startActivity(intent);
            }
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                ToastUtil.showToast(mBaseActivity, R.string.qrcode_unrecognize);
            }
        } else if (!TextUtils.equals(Uri.parse(datas[0]).getHost(), Uri.parse(MyApplication.getInstance().getConfig().apiUrl).getHost())) {
            // 登录请求只发往本应用的服务器
            ToastUtil.showToast(mBaseActivity, R.string.qrcode_unrecognize);
        } else { // 扫码登录
            // The logged-in user's phone number and openid are both passed;
            // sendWebsiteLoginRequest chooses which one to send.
            sendWebsiteLoginRequest(datas[0], mBaseActivity.mLoginUser.getTelephone(),
                    mBaseActivity.mLoginUser.getOpenid(), datas[1]);
        }
    }

    /**
     * Posts the login code to the scanned URL with a fixed appId of 3. The phone number is sent
     * when it is non-empty, the openid only when there is no phone number, and neither when both
     * are empty.
     */
    private void sendWebsiteLoginRequest(String url, String phoneNum, String openid, String code) {
        HashMap<String, String> params = new HashMap<>();
        if (phoneNum != null && !phoneNum.isEmpty()) {
            params.put("phonenum", phoneNum);
        } else if (openid != null && !openid.isEmpty()) {
            params.put("openid", openid);
        }
        params.put("code", code);
        params.put("appId", String.valueOf(3));
        StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<>(url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                ToastUtil.showToast(mBaseActivity, R.string.qrcode_login_failed);
            }
        }, new StringJsonObjectRequest.Listener<Void>() {
            @Override
            public void onResponse(ObjectResult<Void> result) {
                // The parser result alone decides between the success and failure toasts; a
                // network error also shows the failure toast.
                boolean success = Result.defaultParser(mBaseActivity, result, false);
                if (success) {
                    ToastUtil.showToast(mBaseActivity, R.string.qrcode_login_success);
                } else {
                    ToastUtil.showToast(mBaseActivity, R.string.qrcode_login_failed);
                }
            }
        }, Void.class, params);
        mBaseActivity.addDefaultRequest(request);
    }

    private final int SORT_REQUEST_CODE = 80;

}
