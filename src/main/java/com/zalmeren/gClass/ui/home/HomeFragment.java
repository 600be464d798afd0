/*
 * Builds the home tab: a header holding an ad banner, a topic grid and a circle list, placed above
 * a pull-up list of lecture categories, all filled by server requests queued on the hosting
 * BaseActivity. onCreateView wires the views and starts the ad request. Its success or error
 * callback then starts the topic, circle and lecture loads. Later lecture pages come from pull-up,
 * or from an interest broadcast that resets paging. Every lecture or topic tap, whether from the
 * lists, a banner ad or a scanned QR code, goes through checkTrade, whose Boolean answer chooses
 * between a pay screen and a detail screen. QR codes can also carry website or TV login codes.
 */
package com.zalmeren.gClass.ui.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.AppConfig;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.CirclesAdapter;
import com.zalmeren.gClass.adapter.FindClassifyAdapter;
import com.zalmeren.gClass.adapter.TopicAdapter;
import com.zalmeren.gClass.bean.Advertisement;
import com.zalmeren.gClass.bean.Find;
import com.zalmeren.gClass.bean.InterestTag;
import com.zalmeren.gClass.bean.LectureSimple;
import com.zalmeren.gClass.dialog.PointDialog;
import com.zalmeren.gClass.helper.LoginHelper;
import com.zalmeren.gClass.sp.UserSp;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.base.EasyFragment;
import com.zalmeren.gClass.ui.learningcircle.LearningCircleDetailActivity;
import com.zalmeren.gClass.ui.me.BindTelActivity;
import com.zalmeren.gClass.ui.pay.PayLiveLectureActivity;
import com.zalmeren.gClass.ui.pay.PaySelfLearningActivity;
import com.zalmeren.gClass.ui.pay.PayThemeActivity;
import com.zalmeren.gClass.ui.topic.DefaultTopicDetailActivity;
import com.zalmeren.gClass.ui.topic.TopicDetailActivity;
import com.zalmeren.gClass.util.AdViewpagerUtil;
import com.zalmeren.gClass.util.DateFormatUtil;
import com.zalmeren.gClass.util.DisplayUtil;
import com.zalmeren.gClass.util.SystemUtil;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.view.MyGridView;
import com.zalmeren.gClass.view.MyListView;
import com.zalmeren.gClass.view.xListView.PullUpXListView;
import com.zalmeren.gClass.volley.ArrayResult;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonArrayRequest;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own click listener, adapter listener and pull-up listener, so the interface methods
 * below are driven by the views and adapters that initView creates and setListener wires.
 */
public class HomeFragment extends EasyFragment implements View.OnClickListener, FindClassifyAdapter.FindClassifyAdapterListener,
        PullUpXListView.IXListViewListener, TopicAdapter.TopicAdapterListener, CirclesAdapter.CircleOpereateListener {

    public static final int FLAG_LIVE_LECTURER = 1;
    public static final int FLAG_SELF_LEARNING = 2;
    public static final int LECTURE_RECOMMEND = 1;
    public static final int CIRCLE_RECOMMEND = 2;
    public static final int HOT_LECTURER = 2;
    public static final int SORT_SEARCH_LECTURER = 4;
    public static final int KEYWORD_SEARCH_LECTURER = 3;
    public static final int SORT_CHAIR_LIVE = 5;
    public static final int SORT_SELF_LEARNING = 6;

    /**
     * Row counts for the requests below: the lecture request sends LECTURE_PAGE_SIZE as rows and
     * LECTURE_CLASSIFY_PAGE_SIZE as rows1, and rows1 also decides whether more pages are offered;
     * topics and circles are fetched once with their own sizes.
     */
    public static final int PAGE_SIZE = 12;
    private static final int LECTURE_PAGE_SIZE = 4;
    private static final int LECTURE_CLASSIFY_PAGE_SIZE = 2;
    private static final int TOPIC_PAGE_SIZE = 4;
    private static final int CIRCLE_PAGE_SIZE = 3;

    /**
     * Set in onCreateView and cleared in onDestroy only while it still points at the fragment
     * being destroyed, so destroying an older fragment does not wipe a newer one's reference;
     * getInstance returns null before creation and after destruction.
     */
    private static HomeFragment INSTANCE = null;
    private PullUpXListView mLectureLv;
    private View mHeaderView;
    private TopicAdapter<Find.Theme> mTopicAdapter;
    private FindClassifyAdapter<Find.Lecture> mLectureAdapter;
    private LinearLayout mPointLL;
    private ViewPager mVP;

    private LinearLayout  mTopicLl, mCircleLl;
    private TextView mMoreTopicTv, mMoreCircleTv;
    private MyGridView mTopicGv;
    private MyListView mCircleLv;
    private CirclesAdapter mCirclesAdapter;
    private List<Find.Circle> mCircleList;
    private BaseActivity mBaseActivity;
    private LayoutInflater mInflater;
    private List<Advertisement> mAdvList;
    private String mCoverUrl;
    /**
     * Becomes true as soon as any returned interest tag reports isChoose and is never reset, so
     * the interest picker opens automatically only while no tag is chosen.
     */
    private boolean isChooseInteres;
    private final int NEWEST_LECTURER = 1;

    public static HomeFragment getInstance() {
        return INSTANCE;
    }

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_home_new;
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState, boolean createView) {
        // All setup runs only when createView is true. initView must come before setListener,
        // because setListener uses the "more" text views, the lecture adapter and the banner
        // helper that initView creates.
        if (createView) {
            INSTANCE = this;
            initView();
            setListener();
            loadData();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("interest_choose");
            // The receiver registered here is unregistered in onDestroy, which relies on this
            // registration having happened.
            mBaseActivity.registerReceiver(mLoadLecturesReceiver, intentFilter);
            // The handler is used only by onLoadMore for its delayed page load; onDestroy removes
            // its pending callbacks and messages.
            mLoadHandler = new Handler();
            getALLFavorite();
        }
    }

    private AppConfig mConfig;
    private void initView() {
        mBaseActivity = (BaseActivity) getActivity();
        mConfig = MyApplication.getInstance().getConfig();
        if (mInflater == null) {
            mInflater = (LayoutInflater) mBaseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        mLectureLv = (PullUpXListView) findViewById(R.id.lv_home_lecture);
        // The header is inflated once and then reused if initView runs again.
        if (mHeaderView == null) {
            mHeaderView = LayoutInflater.from(mBaseActivity).inflate(R.layout.fragment_home_header, null);
        }
        mLectureLv.addHeaderView(mHeaderView);

        mAdvList = new ArrayList<>();
        mVP = (ViewPager) findViewById(R.id.vp_home);
        FrameLayout bannerFl = (FrameLayout) findViewById(R.id.fl_banner);
        int screenwidth = mBaseActivity.getWindowManager().getDefaultDisplay().getWidth();
        // The banner keeps a 1125:480 shape at full screen width, using integer math: on a 1080 px
        // wide screen the height is 1080 * 480 / 1125 = 460 px.
        LinearLayout.LayoutParams sp_params = new LinearLayout.LayoutParams(screenwidth, screenwidth * 480 / 1125);
        bannerFl.setLayoutParams(sp_params);
        mPointLL = (LinearLayout) mHeaderView.findViewById(R.id.ll_home_point);

        // The banner helper drives the ViewPager and its dot row in mPointLL; it gets its image
        // URLs later, in initAdViewpager, once ads have loaded.
        adViewpagerUtil = new AdViewpagerUtil(mBaseActivity, mVP, mPointLL, 8, 4, null);
        mTopicLl = (LinearLayout) mHeaderView.findViewById(R.id.ll_home_topic);
        mTopicGv = (MyGridView) mHeaderView.findViewById(R.id.gv_home_topic);
        mMoreTopicTv = (TextView) mHeaderView.findViewById(R.id.tv_home_topic_more);
        mCircleLl = (LinearLayout) mHeaderView.findViewById(R.id.ll_home_circle);
        mCircleLv = (MyListView) mHeaderView.findViewById(R.id.lv_home_circle);
        mMoreCircleTv = (TextView) mHeaderView.findViewById(R.id.tv_home_circle_home);
        int screenWidthPixels = SystemUtil.getScreenWidth(mBaseActivity);
        int totalMarginPixels = DisplayUtil.dip2px(mBaseActivity, 55f);
        // Two cards fit across the screen after 55 dp of total margin, at 16:9. At density 3 on a
        // 1080 px screen the margin is 165 px, the width is (1080 - 165) / 2 = 457 and the height
        // is 457 * 9 / 16 = 257.
        int imageViewWidthPixels = (screenWidthPixels - totalMarginPixels) / 2;
        int imageViewHeightPixels = imageViewWidthPixels * 9 / 16;
        mThemeList = new ArrayList<>();
        // The topic and lecture adapters receive the same computed card size. All three lists are
        // filled in place by the load callbacks and then shown with notifyDataSetChanged.
        mTopicAdapter = new TopicAdapter(mBaseActivity, mThemeList, imageViewWidthPixels, imageViewHeightPixels);
        mTopicAdapter.setTopicAdapterListener(this);
        mTopicGv.setAdapter(mTopicAdapter);
        mCircleList = new ArrayList<>();
        mCirclesAdapter = new CirclesAdapter<>(mBaseActivity, mCircleList);
        mCirclesAdapter.setCircleOpereateListener(this);
        mCircleLv.setAdapter(mCirclesAdapter);
        mLectureList = new ArrayList<>();
        mLectureAdapter = new FindClassifyAdapter(mBaseActivity, mLectureList, imageViewWidthPixels, imageViewHeightPixels);
        mLectureLv.setAdapter(mLectureAdapter);
        // Pull-up loading is enabled here and answered by onLoadMore.
        mLectureLv.setPullLoadEnable(true);
        mLectureLv.setXListViewListener(this);
    }

    /**
     * Fetches every interest tag. When the list is non-empty and no tag is chosen, it opens
     * InterestActivity with the whole list under the "tags" extra. An empty list or a failed parse
     * opens nothing, and a network error only shows the error toast.
     */
    private void getALLFavorite(){
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        StringJsonArrayRequest<InterestTag> request = new StringJsonArrayRequest<>(MyApplication
                .getInstance().getConfig().GET_ALL_FAVORITE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorData(mBaseActivity);
            }
        }, new StringJsonArrayRequest.Listener<InterestTag>() {
            @Override
            public void onResponse(ArrayResult<InterestTag> result) {
                boolean success = Result.defaultParser(mBaseActivity, result, true);
                List<InterestTag> data = result.getData();
                if (success) {
                    if (data != null && data.size() > 0) {
                        for (int i=0; i<data.size(); i++) {
                            if(data.get(i).isChoose()) {
                                isChooseInteres = true;
                                break;
                            }
                        }
                        if (!isChooseInteres) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("tags", (Serializable)data);
                            startActivity(new Intent(mBaseActivity, InterestActivity.class).putExtras(bundle));
                        }
                    }
                }
            }
        }, InterestTag.class, params);
        mBaseActivity.addDefaultRequest(request);
    }


    /**
     * Only the ad list is requested directly; the topic, circle and lecture loads are started from
     * its callbacks, so they always run after the ad request finishes.
     */
    private void loadData() {
        getAppAdvList();
    }

    private void setListener() {
        findViewById(R.id.ll_rich_scan).setOnClickListener(this);
        findViewById(R.id.iv_home_header_search).setOnClickListener(this);
        findViewById(R.id.ll_intertest).setOnClickListener(this);
        mMoreTopicTv.setOnClickListener(this);
        mMoreCircleTv.setOnClickListener(this);
        mLectureAdapter.setFindClassifyAdapterListener(this);
        // flag is the banner page index. It indexes mAdvList because initAdViewpager builds the
        // URL array in the same order. The ad's raw image path is stored in mCoverUrl before
        // dispatch, because a lecture jump later uses it as the lecture cover.
        adViewpagerUtil.setOnAdItemClickListener(new AdViewpagerUtil.OnAdItemClickListener() {
            @Override
            public void onItemClick(View v, int flag) {
                Advertisement advertisement = mAdvList.get(flag);
                mCoverUrl = advertisement.getPath();
                // checkForUrlType reads the target from markers in the ad link: 1 means no link
                // and only shows a toast, 2 a lecture, 3 a theme, 4 a circle, and 5 any other
                // link.
                switch (checkForUrlType(advertisement.getUrl())) {
                    case 1:
                        //默认的广告
                        ToastUtil.showToast(mBaseActivity, "这是个无内容的广告！");
                        break;
                    case 2:
                        jumpToLecture(advertisement.getUrl());
                        break;
                    case 3:
                        jumpToTheme(advertisement.getUrl());
                        break;
                    case 4:
                        jumpToCircle(advertisement.getUrl());
                        break;
                    case 5:
                        jumpToOther(advertisement.getUrl());
                        break;
                }
            }
        });
        adViewpagerUtil.setOnAdPageChangeListener(new AdViewpagerUtil.OnAdPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {

            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private AdViewpagerUtil adViewpagerUtil;

    /**
     * Requests the banner ads. The error callback and the response callback both start the topic,
     * circle and lecture loads, so those sections still fill when the ad request fails. Ads are
     * appended to mAdvList, and the banner is built only when at least one ad arrives.
     */
    private void getAppAdvList() {
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("access_token", mBaseActivity.mAccessToken);

        StringJsonArrayRequest<Advertisement> requestQuestions = new StringJsonArrayRequest<>(MyApplication
                .getInstance().getConfig().APP_ADV_LIST, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                loadTopic();
                loadCircle();
                loadGoodLecture();
            }
        }, new StringJsonArrayRequest.Listener<Advertisement>() {
            @Override
            public void onResponse(ArrayResult<Advertisement> result) {
                boolean success = Result.defaultParser(mBaseActivity, result, true);
                if (success) {
                    if (result == null) {
                        return;
                    }
                    List<Advertisement> datas = result.getData();
                    if (datas != null && datas.size() > 0) {
                        mAdvList.addAll(datas);
                        initAdViewpager();
                    }
                }
                loadTopic();
                loadCircle();
                loadGoodLecture();
            }
        }, Advertisement.class, requestParams);
        mBaseActivity.addDefaultRequest(requestQuestions);
    }


    /**
     * Requests one page of lecture categories. index and rows stay fixed at 1 and
     * LECTURE_PAGE_SIZE; index1 carries the current page mStartPageNo and rows1 carries
     * LECTURE_CLASSIFY_PAGE_SIZE. Errors are ignored, so the list and footer stay as they were.
     */
    private void loadGoodLecture() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("index", String.valueOf(1));
        params.put("rows", String.valueOf(LECTURE_PAGE_SIZE));
        params.put("index1", String.valueOf(mStartPageNo));
        params.put("rows1", String.valueOf(LECTURE_CLASSIFY_PAGE_SIZE));
        StringJsonArrayRequest<Find.Lecture> requestQuestions = new StringJsonArrayRequest<>(MyApplication
                .getInstance().getConfig().GET_GOOD_LECTURE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }, new StringJsonArrayRequest.Listener<Find.Lecture>() {

            @Override
            public void onResponse(ArrayResult<Find.Lecture> result) {
                boolean success = Result.defaultParser(mBaseActivity, result, true);
                if (success) {
                    // Page 1 replaces the list and later pages append. This is how the interest
                    // broadcast, which resets mStartPageNo to 1, swaps in fresh results.
                    if (mStartPageNo == 1) {
                        mLectureList.clear();
                    }
                    List<Find.Lecture> lectures = result.getData();
                    if (lectures != null && lectures.size() > 0) {
                        mLectureLv.setVisibility(View.VISIBLE);
                        mLectureList.addAll(lectures);
                        // A page shorter than rows1 means the end. For example, page 1 returning 2
                        // items shows "pull up for more" and moves to page 2; page 2 returning 1
                        // item shows "no data" and moves to page 3.
                        if (lectures.size() < LECTURE_CLASSIFY_PAGE_SIZE) {
                            mLectureLv.resetFooterContent(getString(R.string.xlistview_footer_no_data));
                        } else {
                            mLectureLv.resetFooterContent(getString(R.string.xlistview_footer_pull_up_more_data));
                        }
                        // The page number advances only after a non-empty page, so an empty reply
                        // leaves the same page to be asked for on the next pull.
                        mStartPageNo++;
                    } else {
                        mLectureLv.resetFooterContent(getString(R.string.xlistview_footer_no_data));
                    }
                    mLectureAdapter.notifyDataSetChanged();
                }
            }
        }, Find.Lecture.class, params);
        mBaseActivity.addDefaultRequest(requestQuestions);
    }
    /**
     * Fetches the first CIRCLE_PAGE_SIZE circles once. The circle section is made visible only
     * when at least one circle arrives, results are appended to mCircleList, and errors are
     * ignored.
     */
    private void loadCircle() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("index", String.valueOf(1));
        params.put("rows", String.valueOf(CIRCLE_PAGE_SIZE));
        StringJsonArrayRequest<Find.Circle> requestQuestions = new StringJsonArrayRequest<>(MyApplication
                .getInstance().getConfig().GET_FAMOUS_CIRCLE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }, new StringJsonArrayRequest.Listener<Find.Circle>() {
            @Override
            public void onResponse(ArrayResult<Find.Circle> result) {
                boolean success = Result.defaultParser(mBaseActivity, result, true);
                if (success) {
                    if (result == null) {
                        return;
                    }
                    List<Find.Circle> circles = result.getData();
                    if (circles != null && circles.size() > 0) {
                        mCircleLl.setVisibility(View.VISIBLE);
                        mCircleList.addAll(circles);
                        mCirclesAdapter.notifyDataSetChanged();
                    }
                }
            }
        }, Find.Circle.class, params);
        mBaseActivity.addDefaultRequest(requestQuestions);
    }
    private List<Find.Theme> mThemeList;
    /**
     * Fetches the first TOPIC_PAGE_SIZE themes once. The topic section is made visible only when
     * at least one theme arrives, results are appended to mThemeList, which the grid adapter
     * shares, and errors are ignored.
     */
    private void loadTopic() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("index", String.valueOf(1));
        params.put("rows", String.valueOf(TOPIC_PAGE_SIZE));
        StringJsonArrayRequest<Find.Theme> requestQuestions = new StringJsonArrayRequest<>(MyApplication
                .getInstance().getConfig().GET_FIND_THEME, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }, new StringJsonArrayRequest.Listener<Find.Theme>() {
            @Override
            public void onResponse(ArrayResult<Find.Theme> result) {
                boolean success = Result.defaultParser(mBaseActivity, result, true);
                if (success) {
                    if (result == null) {
                        return;
                    }
                    List<Find.Theme> themes = result.getData();
                    if (themes != null && themes.size() > 0) {
                        mTopicLl.setVisibility(View.VISIBLE);
                        mThemeList.addAll(themes);
                        mTopicAdapter.notifyDataSetChanged();
                    }
                }
            }
        }, Find.Theme.class, params);
        mBaseActivity.addDefaultRequest(requestQuestions);
    }

    /**
     * Builds one full image URL per ad by prefixing the configured download base to its path, in
     * mAdvList order, then passes them to the banner helper with setUrls before calling initVps.
     */
    private void initAdViewpager() {
        String[] url = new String[mAdvList.size()];
        for (int i = 0; i < mAdvList.size(); i++) {
            url[i] = MyApplication.getInstance().getConfig().downloadUrl + mAdvList.get(i).getPath();
        }
        adViewpagerUtil.setUrls(url);
        adViewpagerUtil.initVps();
    }

    @Override
    public void onClick(View v) {
        // The topic and circle "more" links open FindSortActivity with type 2 and type 3;
        // onMoreClick uses type 1 for lecture categories. The scanner is started with request code
        // 0x10, which onActivityResult checks.
        switch (v.getId()) {
            case R.id.tv_home_topic_more:
                startActivity(new Intent(mBaseActivity, FindSortActivity.class).putExtra("type", 2));
                break;
            case R.id.tv_home_circle_home:
                startActivity(new Intent(mBaseActivity, FindSortActivity.class).putExtra("type", 3));
                break;
            case R.id.ll_rich_scan:
                startActivityForResult(new Intent(mBaseActivity, CaptureMipcaActivity.class), 0x10);
                break;
            case R.id.iv_home_header_search:
                Intent intent = new Intent(mBaseActivity, SearchAllActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_intertest:
                Intent interestIntent = new Intent(mBaseActivity, InterestActivity.class);
                startActivity(interestIntent);
                break;
        }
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
        // Pending delayed loads are dropped and the receiver registered in onCreateView is
        // released. The static instance is cleared only if it still refers to this fragment.
        super.onDestroy();
        mLoadHandler.removeCallbacksAndMessages(null);
        mBaseActivity.unregisterReceiver(mLoadLecturesReceiver);
        if (INSTANCE == this) {
            INSTANCE = null;
        }
    }

    private List<Find.Lecture> mLectureList;
    private int mStartPageNo = 1;
    private Handler mLoadHandler;
    private int mQueryType = LECTURE_RECOMMEND;

    @Override
    public void onMoreClick(int parentPostiion) {
        // parentPostiion indexes a category in mLectureList; that category's id and name are
        // passed to FindSortActivity with type 1.
        startActivity(
                new Intent(mBaseActivity, FindSortActivity.class).putExtra("type", 1).putExtra("classifyID",
                        mLectureList.get(parentPostiion).getClassifyId()).putExtra("classifyName", mLectureList.get(parentPostiion).getClassifyname()));
    }
    @Override
    public void onLectureClick(int parentPosition, int childPosition) {
        // The adapter reports a category position and a lecture position inside that category's
        // classify list. The lecture goes to checkTrade as a list tap, so its title and
        // description are passed on.
        checkTrade(1, mLectureList.get(parentPosition).getClassifyList().get(childPosition), null, false);
    }
    @Override
    public void onDelete(int position) {

    }
    @Override
    public void onFindCircleClick(int position) {
        // Opens the circle detail for the tapped circle by id, and skips a null entry in the list.
        Find.Circle circle = mCircleList.get(position);
        if (circle != null) {
            Intent intent = new Intent(mBaseActivity, LearningCircleDetailActivity.class);
            intent.putExtra("circleId", circle.getId());
            startActivity(intent);
        }
    }

    @Override
    public void onFindTopicClick(int position) {
        // A tapped theme from the grid is checked as type 2, with isAdvertisement false.
        Find.Theme theme = mThemeList.get(position);
        checkTrade(2, null, theme, false);
    }

    /**
     * Guards checkTrade so only one check request is in flight at a time; a second tap meanwhile
     * shows the "checking" toast and returns. It is cleared in the error callback and at the end
     * of every response, including when parsing fails.
     */
    private boolean mIsChecking = false;

    // type: 1 课程, 2 主题
    private void checkTrade(int type, Find.Lecture.ClassifyListBean curLecture, Find.Theme theme,
                            final boolean isAdvertisement) {
        if (mIsChecking) {
            ToastUtil.showToast(mBaseActivity, getString(R.string.jump_checking));
            return;
        }
        mIsChecking = true;
        int itemId;
        // Type 2 takes the id from theme and any other type takes it from curLecture, so callers
        // pass the matching object and null for the other.
        if (type == 2) {
            itemId = theme.getId();
        } else {
            itemId = curLecture.getId();
        }
        final int finalItemId = itemId;
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("access_token", LoginHelper.getAccessToken());
        requestParams.put("itemId", String.valueOf(itemId));
        requestParams.put("itemType", String.valueOf(type));
        // The server answers with a Boolean for the item id and type. Every branch below opens the
        // pay screen for that item when the answer is true.
        StringJsonObjectRequest<Boolean> requestaa = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().CHECK_IS_TRADE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(mBaseActivity);
                mIsChecking = false;
            }
        }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> result) {
                boolean success = Result.defaultParser(mBaseActivity, result, true);
                if (success) {
                    if (type == 2) {
                        Intent intent;
                        // For themes, a true answer opens PayThemeActivity with the theme type.
                        // Otherwise themeType 0 opens TopicDetailActivity and any other type opens
                        // DefaultTopicDetailActivity. All three receive the id and both flags.
                        if (result.getData()) {
                            // 付费主题
                            intent = new Intent(mBaseActivity, PayThemeActivity.class);
                            intent.putExtra("themeType", theme.getThemeType());
                        } else if (theme.getThemeType() == 0) {
                            // 默认的普通主题
                            intent = new Intent(mBaseActivity, TopicDetailActivity.class);
                        }
                        else{
                            intent = new Intent(mBaseActivity, DefaultTopicDetailActivity.class);
                        }
                        intent.putExtra("topicId", String.valueOf(finalItemId));
                        intent.putExtra("exitFlag", theme.getExitFlag());
                        intent.putExtra("searchFlag", theme.getSearchFlag());
                        // circleId is passed only when positive, so the detail screen gets no
                        // circleId extra rather than zero.
                        if (theme.getCircleId() > 0) {
                            intent.putExtra("circleId", theme.getCircleId());
                        }
                        startActivity(intent);
                    } else if (type == 1) {
                        // 课程
                        if (curLecture.getState() == 1) {
                            // The branch applies to lecture state 1 and opens the self-learning
                            // screens: the pay screen when the answer is true, otherwise the plain
                            // one. The cover URL is always passed.
                            Intent intent;
                            if (result.getData()) {
                                intent = new Intent(mBaseActivity, PaySelfLearningActivity.class);
                            } else {
                                intent = new Intent(mBaseActivity, SelfLearningActivity.class);
                            }
                            intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                            intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                            // Ad and QR callers pass isAdvertisement true. Their lecture objects
                            // carry no name or description, so these extras are left out for them.
                            if (!isAdvertisement) {
                                intent.putExtra("lectureTitle", curLecture.getName());
                                intent.putExtra("lectureDesc", curLecture.getDescription());
                            }
                            intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                            startActivity(intent);
                        } else if (String.valueOf(curLecture.getUserId()).equals(mBaseActivity.mLoginUser.getUserId())) {
                            // 讲师选择直播
                            Intent intentOne = new Intent(mBaseActivity, LecturerLiveRoomActivity.class);
                            // This branch is reached when the lecture's user id, turned into a
                            // string, equals the logged-in user's id. The owner goes to the
                            // lecturer room whatever the Boolean answer was.
                            intentOne.putExtra("lectureId", String.valueOf(finalItemId));
                            intentOne.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                            if (!isAdvertisement) {
                                intentOne.putExtra("lectureTitle", curLecture.getName());
                                intentOne.putExtra("lectureDesc", curLecture.getDescription());
                            }
                            startActivity(intentOne);
                        } else {
                            // 旁听的人选择听课
                            Intent intentTwo;
                            // Any other viewer of a lecture whose state is not 1 goes to the live
                            // room, or to its pay screen when the answer is true. The state and a
                            // start time formatted by DateFormatUtil are passed along.
                            if (result.getData()) {
                                intentTwo = new Intent(mBaseActivity, PayLiveLectureActivity.class);
                            } else {
                                intentTwo = new Intent(mBaseActivity, LiveRoomActivity.class);
                            }
                            intentTwo.putExtra("lectureId", String.valueOf(finalItemId));
                            intentTwo.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                            intentTwo.putExtra("startTime", DateFormatUtil.getLivingStartTime(curLecture.getStarttime()));
                            if (!isAdvertisement) {
                                intentTwo.putExtra("lectureTitle", curLecture.getName());
                                intentTwo.putExtra("lectureDesc", curLecture.getDescription());
                            }
                            intentTwo.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                            intentTwo.putExtra("state", curLecture.getState());
                            startActivity(intentTwo);
                        }
                    }
                }
                // Reached for every response, successful or not, so the next tap can start a new
                // check.
                mIsChecking = false;
            }
        }, Boolean.class, requestParams);
        mBaseActivity.addDefaultRequest(requestaa);
    }

    BroadcastReceiver mLoadLecturesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On the "interest_choose" broadcast, paging restarts at 1, so the next successful
            // lecture reply clears and replaces the list.
            if (intent.getAction().equals("interest_choose")) {
                mStartPageNo = 1;
                loadGoodLecture();
            }
        }
    };


    /**
     * Markers are tested in order, so a link containing both "SkipToLecture" and "SkipToTheme"
     * yields 2. A null or empty link yields 1, and a link matching no marker yields 5. The circle
     * marker is matched exactly as "SKipToCircle".
     */
    private int checkForUrlType(String url) {
        int result = 1;
        if (url == null || url.isEmpty()) {
            result = 1;
        } else {
            if (url.contains("SkipToLecture")) {
                // 判断是否跳转至课程
                result = 2;
            } else if (url.contains("SkipToTheme")) {
                // 判断是否跳转至主题
                result = 3;
            } else if (url.contains("SKipToCircle")) {
                // 判断是否跳转至学圈
                result = 4;
            } else {
                result = 5;
            }
        }
        return result;
    }

    private void jumpToLecture(final String url) {
        // 跳转至课程详情
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String lectureId = "", liveId = "";
        // Everything after the first '?' is split on '&' into key=value pairs, each trimmed. For
        // "…?id=12&liveId=34", lectureId becomes "12" and liveId becomes "34"; missing keys stay
        // empty strings.
        final String[] two = url.split("[?]");
        String[] str = two[1].split("&");
        for (int i = 0; i < str.length; i++) {
            String key = str[i].split("=")[0].trim();
            if (key.equals("id")) {
                lectureId = str[i].split("=")[1].trim();
            } else if (key.equals("liveId")) {
                liveId = str[i].split("=")[1].trim();
            }
        }
        // Only liveId is sent to the server; lectureId is carried along so the callback can build
        // the lecture.
        getLecutreSimple(lectureId, liveId);
    }

    private void jumpToTheme(final String url) {
        // 跳转至主题详情
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String topicId = "", circleId = "", topicType = "";
        // The query is parsed the same way as for lectures, reading id, circleId and type. For
        // "…?id=7&type=1", topicId is "7", topicType is "1" and circleId stays empty.
        final String[] two = url.split("[?]");
        String[] str = two[1].split("&");
        for (int i = 0; i < str.length; i++) {
            String key = str[i].split("=")[0].trim();
            if (key.equals("id")) {
                topicId = str[i].split("=")[1].trim();
            } else if (key.equals("circleId")) {
                circleId = str[i].split("=")[1].trim();
            } else if (key.equals("type")) {
                topicType = str[i].split("=")[1].trim();
            }
        }
        // The theme is built from the link alone. The theme type and circleId are set only when
        // present in the link, the search and exit flags are fixed at 2 and 1, and checkTrade runs
        // as an ad jump.
        Find.Theme theme = new Find.Theme();
        theme.setId(Integer.parseInt(topicId));
        if (!TextUtils.isEmpty(topicType)) {
            theme.setThemeType(Integer.parseInt(topicType));
        }
        theme.setSearchFlag(2);
        theme.setExitFlag(1);
        if (!TextUtils.isEmpty(circleId)) {
            theme.setCircleId(Integer.parseInt(circleId));
        }
        checkTrade(2, null, theme, true);
    }

    private void jumpToCircle(final String url) {
        // 跳转至学圈
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Reads only the id pair from the query and opens the circle detail with it parsed as an
        // int.
        final String[] two = url.split("[?]");
        String[] str = two[1].split("&");
        String circleId = "";
        for (int i = 0; i < str.length; i++) {
            String key = str[i].split("=")[0].trim();
            if (key.equals("id")) {
                circleId = str[i].split("=")[1].trim();
            }
        }
        Intent intent = new Intent(mBaseActivity, LearningCircleDetailActivity.class);
        intent.putExtra("circleId", Integer.valueOf(circleId).intValue());
        startActivity(intent);
    }

    private void jumpToOther(final String url) {
    }

    /*************************************************
     * 请求课程详情
     *************************************************/
    private void getLecutreSimple(final String lectureId, final String liveId) {
        // Asks LECTURE_SIMPLE about the lecture behind liveId. States 4 through 7 each show their
        // own message and stop. Any other state builds a lecture from the link ids and the
        // server's user, start time and state, adds the banner cover from mCoverUrl, and runs
        // checkTrade as an ad jump. Errors are ignored.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("liveId", liveId);
        StringJsonObjectRequest<LectureSimple> request = new StringJsonObjectRequest<>(
                mConfig.LECTURE_SIMPLE, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, new StringJsonObjectRequest.Listener<LectureSimple>() {

            @Override
            public void onResponse(ObjectResult<LectureSimple> result) {
                boolean success = Result.defaultParser(mBaseActivity, result, true);
                if (success && result.getData() != null) {
                    if (result.getData().getState() == 4) {
                        ToastUtil.showToast(mBaseActivity, "该讲座正在生成中");
                    } else if (result.getData().getState() == 5) {
                        ToastUtil.showToast(mBaseActivity, "该讲座已生成成功，正在审核");
                    } else if (result.getData().getState() == 6) {
                        ToastUtil.showToast(mBaseActivity, "该讲座已超时");
                    } else if (result.getData().getState() == 7) {
                        ToastUtil.showToast(mBaseActivity, "该讲座生成失败");
                    } else {
                        Find.Lecture.ClassifyListBean curLecture = new Find.Lecture.ClassifyListBean();
                        curLecture.setId(Integer.parseInt(lectureId));
                        curLecture.setLiveId(Integer.parseInt(liveId));
                        curLecture.setUserId(result.getData().getUserId());
                        curLecture.setStarttime(result.getData().getStarttime());
                        curLecture.setState(result.getData().getState());
                        curLecture.setCoverurl(mCoverUrl);
                        checkTrade(1, curLecture, null,true);
                    }
                }
            }
        }, LectureSimple.class, params);
        mBaseActivity.addDefaultRequest(request);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the scanner's request code 0x10 with RESULT_OK and a non-null intent is handled;
        // the scanned text is read from the "qrcode_data" extra.
        if (requestCode == 0x10 && resultCode == Activity.RESULT_OK && data != null) {
            String qrcodeData = data
                    .getStringExtra("qrcode_data");
            // Logs only the length of the scanned text, or 0 when it is absent.
            Log.i("aaa", "rode length:" + (qrcodeData != null ? qrcodeData.length() : 0));
            parseQrcodeAndSendRequest(qrcodeData);
        }
    }

    private void parseQrcodeAndSendRequest(String data) {
        // 格式： requestURL?param@@data
        if (data.isEmpty() || data.indexOf("?") <= 0) {
            ToastUtil.showToast(mBaseActivity, R.string.qrcode_unrecognize);
        } else {
            // Everything after the first '?' is split on "@@". For "a?b@@c", params is "b@@c",
            // datas[0] is "b" and datas[1] is "c"; parts past the second are ignored. Fewer than
            // two parts is rejected.
            String params = data.substring(data.indexOf("?") + 1);
            String[] datas = params.split("@@");
            if (datas.length < 2) {
                ToastUtil.showToast(mBaseActivity, R.string.qrcode_unrecognize);
            } else if (datas[1].split(",").length > 1) {
                // 课程二维码
                try {
                // A datas[1] holding more than one comma-separated part is read as a lecture code
                // with pairs le, li, sta, us and st; keys not listed are skipped.
                String lectureId = "", liveId = "", state = "", userId = "", startTime = "";
                String[] pairs = datas[1].split(",");
                for (int i = 0; i < pairs.length; i++) {
                    String key = pairs[i].split("=")[0].trim();
                    if(key.equals("le")){
                        lectureId = pairs[i].split("=")[1].trim();
                    } else if(key.equals("li")){
                        liveId = pairs[i].split("=")[1].trim();
                    } else if(key.equals("sta")){
                        state = pairs[i].split("=")[1].trim();
                    } else if(key.equals("us")){
                        userId = pairs[i].split("=")[1].trim();
                    } else if(key.equals("st")){
                        startTime = pairs[i].split("=")[1].trim();
                    }
                }
                // A missing "sta" pair leaves state empty, so parseInt throws and the catch below
                // shows the "unrecognized" toast. States 4 through 7 show the same messages as the
                // ad path.
                int lectureState = Integer.parseInt(state);
                if (lectureState == 4) {
                    ToastUtil.showToast(mBaseActivity, "该讲座正在生成中");
                } else if (lectureState == 5) {
                    ToastUtil.showToast(mBaseActivity, "该讲座已生成成功，正在审核");
                } else if (lectureState == 6) {
                    ToastUtil.showToast(mBaseActivity, "该讲座已超时");
                } else if (lectureState == 7) {
                    ToastUtil.showToast(mBaseActivity, "该讲座生成失败");
                } else {
                    Find.Lecture.ClassifyListBean curLecture = new Find.Lecture.ClassifyListBean();
                    curLecture.setId(Integer.parseInt(lectureId));
                    curLecture.setLiveId(Integer.parseInt(liveId));
                    curLecture.setUserId(Integer.parseInt(userId));
                    // st is given in seconds and is scaled to milliseconds: st=1500 becomes
                    // 1500000.
                    curLecture.setStarttime(Long.parseLong(startTime)*1000);
                    curLecture.setState(lectureState);
                    curLecture.setCoverurl(mCoverUrl);
                    checkTrade(1, curLecture, null, true);
                }
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                    // A pair with no '=' makes split("=")[1] throw ArrayIndexOutOfBoundsException,
                    // and a non-numeric id throws NumberFormatException; both end in the same
                    // toast.
                    ToastUtil.showToast(mBaseActivity, R.string.qrcode_unrecognize);
                }
            } else if (!TextUtils.equals(Uri.parse(datas[0]).getHost(), Uri.parse(mConfig.apiUrl).getHost())) {
                // 登录请求只发往本应用的服务器
                ToastUtil.showToast(mBaseActivity, R.string.qrcode_unrecognize);
            } else if (datas[0].contains("bind")) {
                // 电视端登录
                sendTvLoginRequest(datas[0], datas[1]);
            } else {
                // 网站登录
                sendWebsiteLoginRequest(datas[0], mBaseActivity.mLoginUser.getTelephone(),
                        mBaseActivity.mLoginUser.getOpenid(), datas[1]);
            }
        }
    }

    /**
     * Posts the scanned code to the URL taken from the QR text. The phone number is used when
     * present; otherwise the openid is used together with the stored WeChat unionid, defaulting to
     * an empty string. When neither is present, only code and the fixed appId are sent.
     */
    private void sendWebsiteLoginRequest(final String url, final String phoneNum, final String openid,
                                         final String code) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (phoneNum != null && !phoneNum.isEmpty()) {
            params.put("phonenum", phoneNum);
        } else if (openid != null && !openid.isEmpty()) {
            params.put("openid", openid);
            params.put("unionid", UserSp.getInstance(MyApplication.getInstance()).getWxUnionid(""));
        }
        params.put("code", code);
        params.put("appId", String.valueOf(3));
        StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<Integer>(url,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mBaseActivity);
                    }
                }, new StringJsonObjectRequest.Listener<Integer>() {

            @Override
            public void onResponse(ObjectResult<Integer> result) {
                boolean success = Result.defaultParser(mBaseActivity, result, true);
                if (success && result.getData() != null) {
                    // A result of 1 means the login succeeded, and 0 asks the user to bind a phone
                    // number through a dialog that opens BindTelActivity. Any other value shows
                    // the server's message.
                    if (result.getData() == 1) {
                        ToastUtil.showToast(mBaseActivity, R.string.qrcode_login_success);
                    } else if (result.getData() == 0) {
                        PointDialog dialog = new PointDialog(mBaseActivity);
                        dialog.setContent("请先绑定手机号");
                        dialog.setListener(new PointDialog.OnClickListener() {

                            @Override
                            public void onOkClick() {
                                startActivity(new Intent(mBaseActivity, BindTelActivity.class));
                            }

                            @Override
                            public void onCancelClick() {
                            }
                        });
                        dialog.showDialog();
                    } else {
                        ToastUtil.showToast(mBaseActivity, result.getResultMsg());
                    }
                }
            }
        }, Integer.class, params);
        mBaseActivity.addDefaultRequest(request);
    }

    /**
     * Sends the access token and the scanned code to the QR text's URL. A successful parse shows
     * the login-success toast and network errors show the network toast.
     */
    private void sendTvLoginRequest(final String url, final String code) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("code", code);
        StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<Void>(url,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mBaseActivity);
                    }
                }, new StringJsonObjectRequest.Listener<Void>() {

            @Override
            public void onResponse(ObjectResult<Void> result) {
                boolean success = Result.defaultParser(mBaseActivity, result, true);
                if (success) {
                    ToastUtil.showToast(mBaseActivity, R.string.qrcode_login_success);
                }
            }
        }, Void.class, params);
        mBaseActivity.addDefaultRequest(request);
    }

    @Override
    public void onLoadMore() {
        // The next lecture page is requested one second after the pull. stopRefresh and
        // stopLoadMore run right after queuing that request, so the list's loading indicator ends
        // before the reply arrives; the reply then updates the footer.
        mLoadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                loadGoodLecture();
                mLectureLv.stopRefresh();
                mLectureLv.stopLoadMore();
            }
        }, 1000);
    }
}
