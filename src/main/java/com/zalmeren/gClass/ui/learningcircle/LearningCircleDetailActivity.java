/*
 * Shows one learning circle's detail page: an introduction header built in initView sits above a
 * paged list of the circle's lectures, with topics, the newest exam and membership or purchase
 * controls inside that header. onCreate reads the circle id, then loadOneCircle fetches the circle
 * and picks either the purchase layout (showPayCircle) or the member and non-member layout
 * (showLearningCircle), while loadData starts the lecture and topic requests in parallel. The
 * topic grid is drawn through mHandler once both the circle and the topics have arrived, whichever
 * response comes last. Joining, leaving, invitation replies, payment results and push broadcasts
 * reset the lecture page to 1 and reload it. Lecture and topic taps go through checkTrade, which
 * records the chain of opened circles and items in an app-wide JSON array before choosing the
 * screen to open.
 */
package com.zalmeren.gClass.ui.learningcircle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.MyListViewAdapter;
import com.zalmeren.gClass.adapter.TopicAdapter;
import com.zalmeren.gClass.bean.AppIds;
import com.zalmeren.gClass.bean.LearningCircle;
import com.zalmeren.gClass.bean.NewChairs;
import com.zalmeren.gClass.bean.PushMessage;
import com.zalmeren.gClass.bean.PushType;
import com.zalmeren.gClass.bean.TeachLecture;
import com.zalmeren.gClass.bean.Topic;
import com.zalmeren.gClass.bean.message.ExamBean;
import com.zalmeren.gClass.db.dao.PushMessageDao;
import com.zalmeren.gClass.dialog.CircleInviteDialog;
import com.zalmeren.gClass.dialog.FreeJoinCircleDialog;
import com.zalmeren.gClass.dialog.PointDialog;
import com.zalmeren.gClass.dialog.VipExpireDialog;
import com.zalmeren.gClass.helper.AvatarHelper;
import com.zalmeren.gClass.helper.FinishActivityHelper;
import com.zalmeren.gClass.helper.LoginHelper;
import com.zalmeren.gClass.remind.AlarmController;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.createlive.CreateLiveActivity;
import com.zalmeren.gClass.ui.createlive.MyTeachLectureActivity;
import com.zalmeren.gClass.ui.home.AllLectureAcitivity;
import com.zalmeren.gClass.ui.home.ChairSearchActivity;
import com.zalmeren.gClass.ui.home.LecturerLiveRoomActivity;
import com.zalmeren.gClass.ui.home.LiveRoomActivity;
import com.zalmeren.gClass.ui.home.SelfLearningActivity;
import com.zalmeren.gClass.ui.home.WxShareWindow;
import com.zalmeren.gClass.ui.home.view.CirclePopupWindow;
import com.zalmeren.gClass.ui.homework.MyHomeworkActivity;
import com.zalmeren.gClass.ui.pay.CircleOrderActivity;
import com.zalmeren.gClass.ui.pay.PayLiveLectureActivity;
import com.zalmeren.gClass.ui.pay.PaySelfLearningActivity;
import com.zalmeren.gClass.ui.pay.PayThemeActivity;
import com.zalmeren.gClass.ui.share.CircleSourceShareActivtity;
import com.zalmeren.gClass.ui.topic.DefaultTopicDetailActivity;
import com.zalmeren.gClass.ui.topic.TopicDetailActivity;
import com.zalmeren.gClass.util.Constants;
import com.zalmeren.gClass.util.DateFormatUtil;
import com.zalmeren.gClass.util.DisplayUtil;
import com.zalmeren.gClass.util.HandlerMessafeUtil;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.SystemUtil;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.util.ViewHolder;
import com.zalmeren.gClass.view.CircleImageView;
import com.zalmeren.gClass.view.MyGridView;
import com.zalmeren.gClass.view.NewScrollView;
import com.zalmeren.gClass.view.xListView.PullUpXListView;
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

import org.json.JSONException;

public class LearningCircleDetailActivity extends BaseActivity implements
        View.OnClickListener,
        JoinCircleDialog.OnClickListener, CirclePopupWindow.CirclePopupWindowListener, PullUpXListView.IXListViewListener {

    private static final int CONTENT_DESC_DEFAULT_LINES = 4;
    private static final int SHOW_CONTENT_NONE_STATE = 0;
    private static final int SHRINK_UP_STATE = 1;
    private static final int SPREAD_STATE = 2;
    private static final int SHOW_TOPIC = 1;
    /**
     * Static, so this value is shared by every instance of this activity rather than held per
     * page.
     */
    private static int mState = SHRINK_UP_STATE;
    /**
     * Value of the circle's exit flag that means the user has joined; the purchase and topic-fee
     * checks treat every other value as not joined.
     */
    private static int FLAG_USER_JOINED_THE_CIRCLE = 1;
    /**
     * Exit flag value for a pending invitation; with it the join-now button shows the free-join
     * dialog instead of the order screen.
     */
    private static int FLAG_INVITE_USER_TO_JOIN_THE_CIRCLE = 2;
    /**
     * Page size sent to the lecture list request; a page that comes back shorter than this marks
     * the list as finished in the footer.
     */
    private static int DEFAULT_SHOW_LECTURE_COUNT = 5;
    /**
     * First exam returned by loadExams; it stays null until then, and while it is null a tap on
     * the exam row does nothing.
     */
    private ExamBean mExamBean;
    /**
     * Page index sent by getTeachLecture; this class keeps it at 1.
     */
    private int mStartPageNo = 1;
    private ImageView mShowCirclesIv;
    /**
     * Copy of the circle's exit flag, set by showLearningCircle or showPayCircle and passed on to
     * the topic screens and the free-join check.
     */
    private int mExitFlag;
    /**
     * Runs the delayed load-more work from onLoadMore; onDestroy removes all of its pending
     * callbacks.
     */
    private Handler mLoadHandler;
    /**
     * Set once any loaded lecture has state 2 or 3; from then on every onResume reloads the
     * lecture list from page 1, and nothing here clears it.
     */
    private boolean isNeedFlush;
    private LinearLayout mCircleCoverLayout;
    private LinearLayout mCircleLogoLayout;
    private ImageView mCircleCoverIv;
    /**
     * Cover height minus 39dp, set in initView; the scroll listeners subtract a further 39dp from
     * it to get the distance over which the bar fades in.
     */
    private int mCircleCoverHeight;
    private ImageView mCircleLogoIv;
    private TextView mCircleNameTv;
    private TextView mStatementTv;
    private TextView mPersonCountTv;
    private TextView mLectureCountTv;
    private WebView mCircleDescWv;
    private Button mApplyToJoinCircle;
    private LinearLayout mAdministratorsLl;
    private CircleImageView mManagerAvatarIv;
    private TextView mManagerNameTv;
    private TextView mUpperLevelCircleNameTv;
    private TextView mShowMore;
    private LinearLayout mCircleIntroduceLayout;
    private LinearLayout mShowHideIntroduceLayout;
    private ImageView mArrowUpIv;
    private TextView mDetailTv;
    private RelativeLayout mUpperLevelCircleRl;
    private LinearLayout mCircleBarLayout;
    private LinearLayout mCircleOperationLayout;
    private LinearLayout mRelatedTopicsLayout;
    private ImageView mBackIv;
    private ImageView mMoreOperationIv;
    /**
     * Last circle returned by loadOneCircle; null before the first successful load, which
     * loadCircleLectures and mHandler check for.
     */
    private LearningCircle mLearningCircle;
    private WxShareWindow mWxShareWindow;
    private CirclePopupWindow mCirclePopupWindow;
    private CircleInviteDialog mRefuseDialog;
    private TextView mVipValidityTv;
    private LinearLayout mRenewInfoLl;
    private TextView mLastTimeTv;
    private TextView mRenewTv;

    private PullUpXListView mRelatedLectureLv;
    private View mHeaderView;
    private FrameLayout mExamStatusFl;
    private TextView mExamStatusTv;
    private TextView mExamResultTv;
    private ImageView mExamIsSubmitIV;
    private View mExamLineV;
    private TextView mExamTitleTv;//作业标题
    private TextView mExamTotalTimeTv;//作业总时间
    private TextView mExamEndTimeTv;//作业起止时间
    private LinearLayout mExamAreaLL;
    private LinearLayout mExamLl;
    /**
     * Topics from the last successful loadCircleTopics; the grid click handler indexes it by
     * position, which lines up because showCircleTopics shows either all of it or its first one or
     * two entries.
     */
    private List<Topic> mTopicList;

    private List<NewChairs.LectureListEntity> mRelatedLectureList;
    private MyListViewAdapter<NewChairs.LectureListEntity> mRelatedLectureAdapter;
    /**
     * Taken from the circleId extra, 0 when absent; loadData skips the lecture and topic loads for
     * 0, while loadOneCircle still runs.
     */
    private int mCircleId;
    /**
     * Next lecture page to request, starting at 1; every refresh path resets it to 1, and it
     * advances only after a non-empty page arrives.
     */
    private int mStartPageNumber = 1;
    /**
     * True while a lecture page request is pending, so further calls to loadCircleLectures are
     * dropped until it ends.
     */
    private boolean mIsLoading = false;
    private String mCircleNameStr;
    private String mHint;
    /**
     * Chosen by loadOneCircle; when true, the join button opens JoinCircleDialog with mHint before
     * applying, otherwise it applies with no reason.
     */
    private boolean mIsNeedReason;
    private MyGridView mTopicsGv;
    private TopicAdapter<Topic> mTopicAdapter;

    private int mUpperLevelCircleId;
    private LinearLayout mPayBarLl;
    private FrameLayout mFloatBarFl;
    private TextView mPrivateNumTv;
    /**
     * Circle icon and name joined by an ampersand, passed to MyTeachLectureActivity as circleMsg.
     */
    private String mCircleMsg = "";
    /**
     * From the hideBuy extra; in the purchase layout it hides the bottom pay bar and drops the
     * 50dp bottom margin the list would get for it.
     */
    private boolean mIsHideBuy = false;
    private ImageView mBarSearchIv;
    private TextView mCircleTitleTv;
    /**
     * True when the logged-in user's id equals the circle's userId; such a user is refused when
     * trying to leave.
     */
    private boolean mIsCircleManager = false;
    /**
     * Set after a successful join or leave, and handed back to the caller as refreshFlag by
     * finishActivity.
     */
    private boolean mMyCircleListRefreshFlag = false;
    /**
     * Goods id of the circle; a value above 0, together with not joined and not traded, selects
     * the purchase layout, fee badges and the give option.
     */
    private long mGoodsId;
    /**
     * Set when a topic request succeeds and cleared when mHandler draws the grid, so each topic
     * load is drawn once.
     */
    private boolean mIsLoadTopic = false;
    /**
     * Image URL sent by onGive; loadOneCircle sets it from the icon, and showPayCircle then
     * overwrites it with the background URL.
     */
    private String mCircleLogo;
    /**
     * Guards checkTrade so a second tap while a check is pending shows a toast instead of sending
     * another request.
     */
    private boolean mIsChecking = false;
    private FreeJoinCircleDialog mFreeJoinCircleDialog;
    private VipExpireDialog mVipExpireDialog;
    private TextView mMoreTopicsTv;
    private LinearLayout mHomeWorkLl;
    private LinearLayout mSourceShareLl;
    private PointDialog mPointDialog;
    /**
     * Copied from the circle's isInvalid flag and starting as true. When false, lecture and topic
     * taps with memberTrade other than -1 open the VIP expiry dialog, the join button opens the
     * order screen, and exams are not loaded.
     */
    private boolean isInvalid = true;

    /**
     * Id of the exam last shown by loadExams, 0 before that; onResume uses it to clear that exam's
     * push messages.
     */
    private int mShowExamId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning_circle_detail);

        // A missing extra gives 0, which loadData treats as no circle.
        mCircleId = getIntent().getIntExtra("circleId", 0);
        mIsHideBuy = getIntent().getBooleanExtra("hideBuy", false);
        // Views must exist before the requests start, because their callbacks write into them.
        initView();
        loadOneCircle(mCircleId);
        // The circle, lecture and topic requests run in parallel; mHandler draws the topics only
        // after both the circle and topic responses are in.
        loadData(mCircleId);
        mLoadHandler = new Handler();
        // Both receivers are unregistered in onDestroy; registering here and not in onResume keeps
        // them active while the page is in the background.
        registerReceiver(mUpdateReceiver,
                HandlerMessafeUtil.getUiUpdateActionFilter());
        registerReceiver(mFinishReceiver, FinishActivityHelper.getFinishFilter());
    }

    /**
     * Fades the floating top bar in as the list scrolls the introduction header away, and swaps
     * its icons and title at 20 percent.
     */
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Index of the last header view, taken to be the introduction header added in
            // initView.
            int headerPos = ((ListView) view).getHeaderViewsCount() - 1;
            // Once the first visible item is past the header, the scroll is treated as unbounded
            // and later clamped to topMax, so the bar stays fully opaque; while the header is
            // first visible its negated top is the scroll distance.
            int scrollY = firstVisibleItem > headerPos ? Integer.MAX_VALUE
                    : (firstVisibleItem == headerPos ? -mHeaderView.getTop() : 0);
            // Example with a 1080px-wide screen where dip2px(39) gives 117: cover height is 1080 x
            // 127 / 375 = 365, mCircleCoverHeight is 248, and topMax is 131.
            int topMax = mCircleCoverHeight - DisplayUtil.dip2px(mContext, 39);
            int scroll = Math.max(scrollY, 0);
            scroll = Math.min(scroll, topMax);
            float ratio = (float) scroll / (float) topMax;

            // With topMax 131, a scroll of 65 gives ratio about 0.496 and alpha 126; at 131 or
            // more the alpha is 255.
            int newAlpha = (int) (ratio * 255);
            // mutate() gives this view its own drawable state, so changing the alpha does not
            // alter other views sharing the same background drawable.
            findViewById(R.id.fl_circle_float_bar).getBackground().mutate().setAlpha(newAlpha);
            // Above 20 percent the bar switches to the white icon set and shows the circle name;
            // below it the title is cleared.
            if (ratio > .2) {
                mBarSearchIv.setImageResource(R.drawable.float_bar_search_white);
                mShowCirclesIv.setImageResource(R.drawable.show_circles_white);
                mMoreOperationIv.setImageResource(R.drawable.more_operation_white);
                mCircleTitleTv.setText(mCircleNameStr);
            } else {
                mBarSearchIv.setImageResource(R.drawable.float_bar_search);
                mShowCirclesIv.setImageResource(R.drawable.show_circles);
                mMoreOperationIv.setImageResource(R.drawable.more_operation);
                mCircleTitleTv.setText("");
            }
        }
    };

    /**
     * Same fade as mOnScrollListener, driven by a ScrollView's vertical offset t, plus loading the
     * next lecture page at the bottom.
     */
    private NewScrollView.OnScrollChangedListener onScrollChangedListener = new NewScrollView.OnScrollChangedListener() {
        @Override
        public void OnScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {

            Log.i("aaa", "viewt:" + t);
            // t is clamped into 0 to topMax before the ratio, so overscroll or negative offsets
            // cannot push the alpha outside 0 to 255.
            int topMax = mCircleCoverHeight - DisplayUtil.dip2px(mContext, 39);
            int scroll = Math.max(t, 0);
            scroll = Math.min(scroll, topMax);
            float ratio = (float) scroll / (float) topMax;
            int newAlpha = (int) (ratio * 255);
            findViewById(R.id.fl_circle_float_bar).getBackground().mutate().setAlpha(newAlpha);
            if (ratio > .2) {
                mBarSearchIv.setImageResource(R.drawable.float_bar_search_white);
                mShowCirclesIv.setImageResource(R.drawable.show_circles_white);
                mMoreOperationIv.setImageResource(R.drawable.more_operation_white);
                mCircleTitleTv.setText(mCircleNameStr);
            } else {
                mBarSearchIv.setImageResource(R.drawable.float_bar_search);
                mShowCirclesIv.setImageResource(R.drawable.show_circles);
                mMoreOperationIv.setImageResource(R.drawable.more_operation);
                mCircleTitleTv.setText("");
            }
            // 滚动到底部时加载下一页
            if (who.getScrollY() != 0 && (who.getScrollY() + who.getHeight() - who.getPaddingTop()
                    - who.getPaddingBottom() == who.getChildAt(0).getHeight())) {
                // The bottom is reached when scrollY plus the visible height minus both paddings
                // equals the child's height; a nonzero scrollY keeps a view too short to scroll
                // from loading on every change. At the bottom the bar is forced fully opaque with
                // the title shown.
                loadCircleLectures(mCircleId);
                findViewById(R.id.fl_circle_float_bar).getBackground().mutate().setAlpha(255);
                mCircleTitleTv.setText(mCircleNameStr);

            }

        }
    };

    private boolean isCanClick = true;

    /**
     * Finds and sizes the views, builds the introduction header and the dialogs, and wires every
     * click listener; it must run before any request callback writes into these views.
     */
    private void initView() {
        mBackIv = (ImageView) findViewById(R.id.iv_back);
        mMoreOperationIv = (ImageView) findViewById(R.id.iv_more_operation);
        mShowCirclesIv = (ImageView) findViewById(R.id.iv_show_circles);
        mCircleTitleTv = (TextView) findViewById(R.id.tv_learning_circle_title);
        mBarSearchIv = (ImageView) findViewById(R.id.float_bar_search);
        mBarSearchIv.setImageResource(R.drawable.float_bar_search);
        mShowCirclesIv.setImageResource(R.drawable.show_circles);
        mMoreOperationIv.setImageResource(R.drawable.more_operation);
        mFloatBarFl = (FrameLayout) findViewById(R.id.fl_circle_float_bar);
        // The floating bar stays hidden until loadOneCircle picks the member layout, and starts
        // fully transparent for the scroll fade.
        mFloatBarFl.setVisibility(View.GONE);
        findViewById(R.id.fl_circle_float_bar).getBackground().mutate().setAlpha(0);

        mPayBarLl = (LinearLayout) findViewById(R.id.ll_bottom_pay);
        mPrivateNumTv = (TextView) findViewById(R.id.tv_private_lecture_num);
        if (mHeaderView == null) {
            // The header is inflated once and reused; ViewHolder.get looks its child views up from
            // it.
            mHeaderView = LayoutInflater.from(mContext).inflate(R.layout.learning_circle_introduce_view, null);
        }

        mCircleCoverLayout = ViewHolder.get(mHeaderView, R.id.ll_circle_cover);
        ViewGroup.LayoutParams paramsIv = mCircleCoverLayout.getLayoutParams();
        int width = SystemUtil.getScreenWidth(this);
        paramsIv.width = width;
        // The cover keeps a 375:127 ratio to the screen width; for a 1080px screen its height is
        // 365px.
        paramsIv.height = (int) (1.0f * width * 127 / 375);
        mCircleCoverHeight = paramsIv.height - DisplayUtil.dip2px(mContext, 39);

        mCircleCoverLayout.setLayoutParams(paramsIv);

        mCircleLogoLayout = ViewHolder.get(mHeaderView, R.id.ll_circle_logo);
        int leftMargins = DisplayUtil.dip2px(mContext, 15);
        // The logo's top margin is the cover height minus 39dp, so the logo overlaps the lower
        // edge of the cover.
        int topMargins = paramsIv.height - DisplayUtil.dip2px(mContext, 39);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mCircleLogoLayout.getLayoutParams();
        lp.setMargins(leftMargins, topMargins, 0, 0);
        mCircleLogoLayout.setLayoutParams(lp);

        mCircleCoverIv = ViewHolder.get(mHeaderView, R.id.iv_circle_cover);

        mCircleLogoIv = ViewHolder.get(mHeaderView, R.id.iv_circle_logo);

        mCircleNameTv = ViewHolder.get(mHeaderView, R.id.tv_circle_name);
        mStatementTv = ViewHolder.get(mHeaderView, R.id.tv_circle_statement);
        mPersonCountTv = ViewHolder.get(mHeaderView, R.id.tv_person_count);
        mLectureCountTv = ViewHolder.get(mHeaderView, R.id.tv_lecture_count);
        mCircleDescWv = ViewHolder.get(mHeaderView, R.id.wv_learning_circle_desc);
        mApplyToJoinCircle = ViewHolder.get(mHeaderView, R.id.apply_to_join_circle);
        mAdministratorsLl = ViewHolder.get(mHeaderView, R.id.ll_administrators);
        mManagerAvatarIv = ViewHolder.get(mHeaderView, R.id.iv_manager_avatar);
        mManagerNameTv = ViewHolder.get(mHeaderView, R.id.tv_manager_name);
        mUpperLevelCircleNameTv = ViewHolder.get(mHeaderView, R.id.tv_upper_level_circle_name);
        mShowMore = ViewHolder.get(mHeaderView, R.id.tv_show_more);
        mShowHideIntroduceLayout = ViewHolder.get(mHeaderView, R.id.ll_showhide_introduce);
        mCircleIntroduceLayout = ViewHolder.get(mHeaderView, R.id.ll_circle_introduce);
        mArrowUpIv = ViewHolder.get(mHeaderView, R.id.iv_introduce_arrow_up);
        mDetailTv = ViewHolder.get(mHeaderView, R.id.tv_detail);
        mUpperLevelCircleRl = ViewHolder.get(mHeaderView, R.id.rl_upper_level_circle);
        mCircleBarLayout = ViewHolder.get(mHeaderView, R.id.ll_circle_bar);
        mCircleOperationLayout = ViewHolder.get(mHeaderView, R.id.ll_circle_operation);
        mRelatedTopicsLayout = ViewHolder.get(mHeaderView, R.id.ll_related_topics);
        mShowCirclesIv.setVisibility(View.GONE);
        mBackIv.setVisibility(View.VISIBLE);
        mTopicsGv = ViewHolder.get(mHeaderView, R.id.gv_pay_topics);
        mTopicsGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions map straight into mTopicList because the grid shows that list or
                // its first one or two entries in order.
                Topic topic = mTopicList.get(position);
                // Topics with memberTrade -1 always go through checkTrade; others do so only while
                // isInvalid is true.
                if (topic.getMemberTrade() != -1 && !isInvalid) {
                    mVipExpireDialog.showDialog();
                } else {
                    checkTrade(2, String.valueOf(topic.getId()), null, topic.getThemeType(), topic.getSearchFlag());
                }
            }
        });

        // Popup for the more-operation button; this activity receives its exit, share and give
        // callbacks.
        mCirclePopupWindow = new CirclePopupWindow(this, this);
        mRelatedLectureLv = (PullUpXListView) findViewById(R.id.lv_related_lecture);
        mPointDialog = new PointDialog(this);
        mPointDialog.setListener(new PointDialog.OnClickListener() {
            @Override
            public void onOkClick() {
                // Confirming the leave dialog sends the leave request; the dialog text is chosen
                // by onExitCircleClicked or the VIP expiry dialog.
                leaveCircle(mCircleId);
            }

            @Override
            public void onCancelClick() {
            }
        });

        mRefuseDialog = new CircleInviteDialog(this);
        mRefuseDialog.setListener(new CircleInviteDialog.OnClickListener() {
            @Override
            public void onLookClick() {
                // The refusal dialog only shows the server's reply and closes on its single
                // button.
                mRefuseDialog.dismisDialog();
            }
        });
        mVipValidityTv = ViewHolder.get(mHeaderView, R.id.tv_vip_validity);
        mRenewInfoLl = ViewHolder.get(mHeaderView, R.id.ll_renew_info);
        mLastTimeTv = ViewHolder.get(mHeaderView, R.id.tv_last_time);
        mRenewTv = ViewHolder.get(mHeaderView, R.id.tv_immediately_renew);
        // Setting the paint flags underlines the renew link.
        mRenewTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mRenewTv.setOnClickListener(this);
        // The header is added before setAdapter and as non-selectable, so it scrolls with the
        // lectures and takes list position 0.
        mRelatedLectureLv.addHeaderView(mHeaderView, null, false);
        mApplyToJoinCircle.setOnClickListener(this);
        mShowMore.setOnClickListener(this);
        mMoreOperationIv.setOnClickListener(this);
        mBackIv.setOnClickListener(this);
        mBarSearchIv.setOnClickListener(this);
        findViewById(R.id.ll_announcement).setOnClickListener(this);


        mHomeWorkLl = (LinearLayout) findViewById(R.id.ll_homework);
        mHomeWorkLl.setOnClickListener(this);
        findViewById(R.id.ll_want_to_lecture).setOnClickListener(this);

        mShowHideIntroduceLayout.setOnClickListener(this);
        mUpperLevelCircleRl.setOnClickListener(this);
        mRelatedLectureList = new ArrayList<>();
        mRelatedLectureAdapter = new MyListViewAdapter<>(mContext, mRelatedLectureList);
        mRelatedLectureLv.setAdapter(mRelatedLectureAdapter);
        // Enables pull-up loading; onLoadMore then fetches the next page after a one-second delay.
        mRelatedLectureLv.setPullLoadEnable(true);
        mRelatedLectureLv.setXListViewListener(this);
        mRelatedLectureLv.setOnScrollListener(mOnScrollListener);

        mRelatedLectureLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts one for the introduction header, which holds list position 0.
                NewChairs.LectureListEntity curLecture = mRelatedLectureList.get(position - 1);
                int lectureId = curLecture.getId();
                // Lectures with memberTrade -1 always go through checkTrade; others open the VIP
                // expiry dialog while isInvalid is false.
                if (curLecture.getMemberTrade() != -1 && !isInvalid) {
                    mVipExpireDialog.showDialog();
                } else {
                   // Lectures are checked as item type 1 and carry the lecture entity so
                   // checkTrade can read its live id, state and owner.
                   checkTrade(1, String.valueOf(lectureId), curLecture, 0, 0);
                }
            }
        });


        mMoreTopicsTv = ViewHolder.get(mHeaderView, R.id.tv_show_more_topics);
        findViewById(R.id.tv_show_more_topics).setOnClickListener(this);


        mSourceShareLl = (LinearLayout) findViewById(R.id.ll_source_share);
        mSourceShareLl.setOnClickListener(this);


        mExamAreaLL = (LinearLayout) ViewHolder.get(mHeaderView, R.id.ll_exam_area);
        mExamLl = (LinearLayout) ViewHolder.get(mHeaderView, R.id.item_exam_ll);
        // The new-exam badge inside the exam row is always hidden on this page.
        mExamLl.findViewById(R.id.iv_new_one_exam).setVisibility(View.GONE);
        mExamIsSubmitIV = ViewHolder.get(mHeaderView, R.id.iv_exam_is_submit);
        mExamTitleTv = ViewHolder.get(mHeaderView, R.id.tv_exam_title);
        mExamTotalTimeTv = ViewHolder.get(mHeaderView, R.id.tv_exam_time);
        mExamEndTimeTv = ViewHolder.get(mHeaderView, R.id.tv_exam_endTime);
        mExamLineV = ViewHolder.get(mHeaderView, R.id.v_line_exam);
        mExamStatusFl = (FrameLayout) ViewHolder.get(mHeaderView, R.id.fl_exam_status);
        mExamStatusTv = (TextView) ViewHolder.get(mHeaderView, R.id.tv_exam_status);
        mExamResultTv = (TextView) ViewHolder.get(mHeaderView, R.id.tv_exam_result);
        mExamLl.setOnClickListener(this);

        // The favourite button is hidden here; share, present and the join-now text are wired for
        // the purchase bar.
        findViewById(R.id.ll_pay_favorite).setVisibility(View.GONE);
        findViewById(R.id.ll_pay_share).setOnClickListener(this);

        findViewById(R.id.ll_pay_present).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_buy_money)).setText(getString(R.string.join_immediately));
        findViewById(R.id.tv_buy_money).setOnClickListener(this);

        findViewById(R.id.tv_show_more_exams).setOnClickListener(this);
        findViewById(R.id.ll_pay_share).setOnClickListener(this);

        // Shown when a VIP circle's membership is no longer valid; renew opens the order screen
        // and exit follows the same rules as the popup's exit.
        mVipExpireDialog = new VipExpireDialog(this);
        mVipExpireDialog.setListener(new VipExpireDialog.OnClickListener() {
            @Override
            public void onRenewClick() {
                gotoCirclePlay();
            }

            @Override
            public void onExitClick() {
                // Circle managers cannot leave; others get a leave confirmation whose text depends
                // on whether the circle is joined by payment (join type 1).
                if (mIsCircleManager) {
                    ToastUtil.showToast(LearningCircleDetailActivity.this, "学习圈管理员不能退出学习圈！");
                } else {
                    if (mLearningCircle.getJoinType() == 1) {
                        mPointDialog.setContent(getString(R.string.circle_exit_pay));
                    } else {
                        mPointDialog.setContent(getString(R.string.circle_exit));
                    }
                    mPointDialog.showDialog();
                }
            }
        });

        // Offered for a pending invitation from the join-now button; its two buttons send the
        // accept or refuse request.
        mFreeJoinCircleDialog = new FreeJoinCircleDialog(this);
        mFreeJoinCircleDialog.setListener(new FreeJoinCircleDialog.OnClickListener() {
            @Override
            public void onAcceptClick() {
                acceptTheInvitation(mCircleId);
            }

            @Override
            public void onRefuseClick() {
                rejectTheInvitation(mCircleId);
            }
        });

    }

    /**
     * A circle id of 0 skips the lecture and topic loads, leaving the list and topic area empty.
     */
    private void loadData(int circleId) {
        if (circleId != 0) {
            loadCircleLectures(circleId);
            loadCircleTopics(circleId);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches every click registered in initView by view id.
        switch (v.getId()) {
            case R.id.iv_back:
                finishActivity();
                break;
            case R.id.float_bar_search:
                startActivity(new Intent(mContext, ChairSearchActivity.class));
                break;
            case R.id.iv_more_operation:
                mCirclePopupWindow.showHideWindow(mMoreOperationIv);
                break;
            case R.id.item_exam_ll:
                //考试
                if (mExamBean != null) {
                    // An exam that is out of time and not submitted only shows a toast, as does an
                    // exam whose start time in milliseconds is still in the future.
                    if (mExamBean.getOuttimeFlag() == 1 && mExamBean.getSubmitFlag() == 0) {
                        ToastUtil.showToast(this, getString(R.string.exam_outtime));
                    } else {
                        if (mExamBean.getStartTime() > System.currentTimeMillis()) {
                            ToastUtil.showToast(mContext, getString(R.string.exam_not_start));
                        } else {
                            Intent intent = new Intent(this, OneExamActivity.class);
                            intent.putExtra("examId", mExamBean.getExamId());
                            intent.putExtra("examName", mExamBean.getExamName());
                            intent.putExtra("duration", mExamBean.getExamDuration());
                            startActivity(intent);
                        }
                    }
                }
                break;
            case R.id.ll_pay_share:
                showWxShareWindow(mCircleCoverIv);
                break;
            case R.id.ll_pay_present:
                startActivity(new Intent(this, CircleOrderActivity.class)
                        .putExtra("circleLogo", mLearningCircle.getIcon())
                        .putExtra("name", mCircleNameStr)
                        .putExtra("circleId", String.valueOf(mCircleId)).putExtra("goodsId", mGoodsId)
                        .putExtra("state", 2));
                break;
            case R.id.tv_immediately_renew:
                gotoCirclePlay();
                break;
            case R.id.tv_buy_money:
                // For an invitation (exit flag 2) the join-now bar offers free joining; in every
                // other case it opens the order screen.
                if (mExitFlag == 2) {
                    mFreeJoinCircleDialog.showDialog();
                } else {
                    gotoCirclePlay();
                }
                break;
            case R.id.ll_showhide_introduce:
                // Toggles the introduction panel by its current visibility.
                if (mCircleIntroduceLayout.getVisibility() == View.VISIBLE) {
                    showIntroduce(false);
                } else {
                    showIntroduce(true);
                }
                break;
            case R.id.rl_upper_level_circle:
                // Opens the parent circle as a new instance of this activity; the row is only
                // enabled when a parent id exists.
                Intent intent = new Intent(mContext, LearningCircleDetailActivity.class);
                intent.putExtra("circleId", mUpperLevelCircleId);
                startActivity(intent);
                break;
            case R.id.apply_to_join_circle:
                // While isInvalid is true the button applies to join, asking for a reason first
                // when one is needed; when false it opens the order screen to renew.
                if (isInvalid) {
                    if (mIsNeedReason) {
                        JoinCircleDialog dialog = new JoinCircleDialog(this, mHint);
                        dialog.setListener(this);
                        dialog.showDialog();
                    } else {
                        applyToJoinCircle(mCircleId, null);
                    }
                } else {
                    gotoCirclePlay();
                }
                break;
            case R.id.ll_announcement:
                startActivity(new Intent(this, AnnouncementActivity.class).putExtra("circleId", mCircleId));
                break;
            case R.id.ll_homework:
                startActivity(new Intent(mContext, MyHomeworkActivity.class).putExtra("circleId", mCircleId));
                break;
            case R.id.ll_source_share:
                startActivity(new Intent(mContext, CircleSourceShareActivtity.class).putExtra("circleId", mCircleId));
                break;
            case R.id.ll_want_to_lecture:
                // isCanClick blocks repeated taps until getTeachLecture's request finishes.
                if (isCanClick) {
                    isCanClick = false;
                    getTeachLecture();
                }
                break;

            case R.id.tv_show_more_exams:
                startActivity(new Intent(mContext, MoreExamActivity.class).putExtra("circleId", mCircleId));
                break;
            case R.id.tv_show_more_topics:
                Intent intent1 = new Intent(mContext, LearningTopicsActivity.class);
                intent1.putExtra("circleId", mCircleId);
                intent1.putExtra("exitFlag", mExitFlag);
                intent1.putExtra("hideCircle", true);
                // Fees are shown on the topic list under the same rule that selects the purchase
                // layout: sold, not joined and not traded.
                if (mGoodsId > 0 && mLearningCircle.getExitFlag() != FLAG_USER_JOINED_THE_CIRCLE && !mLearningCircle.getIsTrade()) {
                    intent1.putExtra("isShowFee", true);
                } else {
                    intent1.putExtra("isShowFee", false);
                }
                intent1.putExtra("isInvalid", isInvalid);
                startActivity(intent1);
                break;
            case R.id.tv_show_more:
                // The full lecture list gets isInvalid so it can apply the same membership check
                // to its items.
                startActivity(new Intent(mContext, AllLectureAcitivity.class).putExtra("circleId", mCircleId).
                        putExtra("hideCircle", true).putExtra("isInvalid", isInvalid));
                break;
        }
    }

    /**
     * Opens the order screen with this circle's id as a string, its raw icon path, name and goods
     * id; mLearningCircle must already be loaded.
     */
    private void gotoCirclePlay() {
        Intent intent = new Intent(this, CircleOrderActivity.class);
        intent.putExtra("circleId", String.valueOf(mCircleId));
        intent.putExtra("circleLogo", mLearningCircle.getIcon());
        intent.putExtra("name", mCircleNameStr);
        intent.putExtra("goodsId", mGoodsId);
        startActivity(intent);
    }

    /**
     * Sends the invitation acceptance; a data value of 1 reloads the circle, exam, topics and
     * lectures from page 1, and any other outcome shows the failure toast.
     */
    private void acceptTheInvitation(int circleId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(circleId));
        StringJsonObjectRequest<Integer> requestSource = new StringJsonObjectRequest<>(MyApplication.getInstance()
                .getConfig().ACCEPT_JOIN_CIRCLE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest.Listener<Integer>() {

            @Override
            public void onResponse(ObjectResult<Integer> result) {
                // defaultParser checks the result's status and, with true, reports failures
                // itself; a null data value is also treated as failure.
                boolean success = Result.defaultParser(mContext, result, true);
                if (success && result.getData() != null) {
                    Integer data = result.getData();
                    if (data == 1) {
                        loadOneCircle(mCircleId);
                        loadExams();
                        loadCircleTopics(mCircleId);
                        mStartPageNumber = 1;
                        loadCircleLectures(mCircleId);
                        ToastUtil.showLongPeriodToast(mContext, R.string.accept_the_invitation_success);
                    } else {
                        ToastUtil.showLongPeriodToast(mContext, R.string.accept_the_invitation_failed);
                    }
                } else {
                    ToastUtil.showLongPeriodToast(mContext, R.string.accept_the_invitation_failed);
                }
            }
        }, Integer.class, params);
        addDefaultRequest(requestSource);
    }

    /**
     * Sends the refusal of an invitation; a data value of 1 reloads the circle so the page drops
     * the invitation state, and any other outcome shows the failure toast.
     */
    private void rejectTheInvitation(int circleId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(circleId));
        StringJsonObjectRequest<Integer> requestSource = new StringJsonObjectRequest<>(MyApplication.getInstance()
                .getConfig().REFUSE_JOIN_CIRCLE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest.Listener<Integer>() {

            @Override
            public void onResponse(ObjectResult<Integer> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                if (success && result.getData() != null) {
                    Integer data = result.getData();
                    if (data == 1) {
                        loadOneCircle(mCircleId);
                        ToastUtil.showLongPeriodToast(mContext, R.string.reject_the_invitation_success);
                    } else {
                        ToastUtil.showLongPeriodToast(mContext, R.string.reject_the_invitation_failed);
                    }
                } else {
                    ToastUtil.showLongPeriodToast(mContext, R.string.reject_the_invitation_failed);
                }
            }
        }, Integer.class, params);
        addDefaultRequest(requestSource);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lectures in state 2 or 3 were seen earlier, so the list is reloaded from page 1 each
        // time the page returns to the foreground.
        if (isNeedFlush) {
            mStartPageNumber = 1;
            loadCircleLectures(mCircleId);
        }

        try {
            // Unread in-circle and not-in-circle messages of the logged-in user are gathered into
            // one list so both types can be marked read for this circle.
            List<PushMessage> pushMessageList = PushMessageDao.getInstance().queryNotReadByTypeAndToUserId(PushType.TYPE_IN_CIRCLE,
                    LoginHelper.getLoginUserId());
            if (pushMessageList == null) {
                pushMessageList = PushMessageDao.getInstance().queryNotReadByTypeAndToUserId(PushType.TYPE_NOT_IN_CIRCLE,
                        LoginHelper.getLoginUserId());
            } else {
                pushMessageList.addAll(PushMessageDao.getInstance().queryNotReadByTypeAndToUserId(PushType.TYPE_NOT_IN_CIRCLE,
                        LoginHelper.getLoginUserId()));
            }
            if (pushMessageList != null && pushMessageList.size() > 0) {
                for (int i = 0; i < pushMessageList.size(); i++) {
                    // messageIds is rebuilt for each message, so every matching message is sent
                    // separately with only its own id, without the trailing comma.
                    String messageIds = "";
                    org.json.JSONObject object = new org.json.JSONObject(pushMessageList.get(i).getContent());
                    // A message belongs to this circle when its JSON content has a key equal to
                    // the circle id.
                    if (!object.isNull(String.valueOf(mCircleId))) {
                        messageIds += pushMessageList.get(i).getMessageId() + ",";
                    }
                    // A JSONException in any message's content skips the remaining messages and
                    // the exam step below, since both share the same try block.
                    if (messageIds.length() > 1) {
                        Message message = new Message();
                        message.what = HandlerMessafeUtil.SET_MESSAGE_READ_2;
                        message.obj = messageIds.substring(0, messageIds.length() - 1);
                        MyApplication.getHandlerMessafeUtil().sendMessage(message);
                    }
                }
            }

            // Looks up new-exam notifications for this circle and the exam shown by loadExams;
            // while mShowExamId is 0 only an exam with id 0 can match.
            org.json.JSONObject jsonObject = PushMessageDao.getInstance()
                    .queryHomeExamCount(PushType.TYPE_NEW_EXAM, LoginHelper.getLoginUserId(), mCircleId, mShowExamId);
            // The value stored under the exam id is passed on for deletion as the message
            // argument.
            if (jsonObject != null && !jsonObject.isNull(String.valueOf(mShowExamId))) {
                Message message = new Message();
                message.what = HandlerMessafeUtil.DELETE_MESSAGES_3;
                message.obj = jsonObject.getString(String.valueOf(mShowExamId));
                MyApplication.getHandlerMessafeUtil().sendMessage(message);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through finishActivity so the caller still receives the refresh flag.
        finishActivity();
    }

    @Override
    public void onApplyToJoinCircle(String reason) {
        applyToJoinCircle(mCircleId, reason);
    }

    /**
     * Fetches the circle, stores its state in fields, lays out the page for purchase or
     * membership, and finally signals mHandler so the topic grid can be drawn.
     */
    private void loadOneCircle(int circleId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(circleId));

        StringJsonObjectRequest<LearningCircle> requestSource = new StringJsonObjectRequest<>(MyApplication.getInstance()
                .getConfig().LEARNING_CIRCLE_DETAIL, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed request still signals mHandler, but the grid waits until
                // mLearningCircle is set.
                mHandler.sendEmptyMessage(SHOW_TOPIC);
            }
        }, new StringJsonObjectRequest.Listener<LearningCircle>() {

            @Override
            public void onResponse(ObjectResult<LearningCircle> result) {
                boolean success = Result.defaultParser(LearningCircleDetailActivity.this, result,
                        true);
                if (success && result.getData() != null) {
                    LearningCircle learningCircle = result.getData();
                    // Must be stored before showLearningCircle runs, which reads it for the renew
                    // and exam logic.
                    isInvalid = learningCircle.getIsInvalid();
                    // The logged-in user's id is compared as a string with the circle's numeric
                    // userId converted to text.
                    if (mLoginUser.getUserId().equals(String.valueOf(learningCircle
                            .getUserId()))) {
                        mIsCircleManager = true;
                    } else {
                        mIsCircleManager = false;
                    }
                    // When isRequestReason() is false the join flow asks for a reason using the
                    // circle's prompt as hint; when true it applies directly.
                    if (!learningCircle.isRequestReason()) {
                        mIsNeedReason = true;
                        mHint = learningCircle.getJoinCirclePrompt();
                    } else {
                        mIsNeedReason = false;
                    }

                    mLearningCircle = learningCircle;
                    // The goods id must be set before the layout choice below, which depends on
                    // it.
                    mGoodsId = learningCircle.getGoodsId();
                    // Set here from the icon; showPayCircle replaces it with the background URL
                    // for circles shown in the purchase layout.
                    mCircleLogo = MyApplication.getInstance()
                            .getConfig()
                            .downloadUrl + mLearningCircle.getIcon();


                    // Fresh layout params let each branch set the list's bottom margin explicitly:
                    // 50dp above the pay bar or none.
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // Non-members are told how many private lectures unlock after joining, for
                    // example 3 gives the count 3 in the text.
                    if (learningCircle.getExitFlag() != FLAG_USER_JOINED_THE_CIRCLE && learningCircle.getPrivateLecture() > 0) {
                        mPrivateNumTv.setVisibility(View.VISIBLE);
                        mPrivateNumTv.setText("有" + learningCircle.getPrivateLecture() + "个私有讲座加入学习圈后可见");
                    } else {
                        mPrivateNumTv.setVisibility(View.GONE);
                    }


                    // The purchase layout is used when the circle is sold, the user has not joined
                    // and has not bought it; otherwise the member or non-member layout.
                    if (mGoodsId > 0 && learningCircle.getExitFlag() != FLAG_USER_JOINED_THE_CIRCLE && !learningCircle.getIsTrade()) {
                        // With the pay bar hidden, the list keeps the margins it already has
                        // instead of reserving 50dp.
                        if (!mIsHideBuy) {
                            layoutParams.setMargins(0, 0, 0, DisplayUtil.dip2px(mContext, 50));
                            mRelatedLectureLv.setLayoutParams(layoutParams);
                        }
                        showPayCircle(learningCircle);
                        mRelatedLectureAdapter.setHideTag(true, learningCircle.getExitFlag(), true);
                    } else {
                        mFloatBarFl.setVisibility(View.VISIBLE);
                        layoutParams.setMargins(0, 0, 0, 0);
                        mRelatedLectureLv.setLayoutParams(layoutParams);
                        showLearningCircle(learningCircle);
                        mRelatedLectureAdapter.setHideTag(false, learningCircle.getExitFlag(), true);
                    }

                    // The give option in the popup is offered only for sold circles.
                    if (mGoodsId > 0) {
                        mCirclePopupWindow.setShowGiveLl(true);
                    } else {
                        mCirclePopupWindow.setShowGiveLl(false);
                    }
                    mRelatedLectureAdapter.notifyDataSetChanged();

                    // A non-member with a pending notice gets the refusal dialog, showing the
                    // server's reply text after a prefix, or an empty text when there is none.
                    if (learningCircle.getExitFlag() != FLAG_USER_JOINED_THE_CIRCLE &&
                            learningCircle.isIsPrompt()) {
                        String refuse = "";
                        if (TextUtils.isEmpty(learningCircle.getRefuseContent())) {
                            refuse = "";
                        } else {
                            refuse = "回复：" + learningCircle.getRefuseContent();
                        }
                        mRefuseDialog.setContent(-1, refuse);
                        mRefuseDialog.showDialog();
                    }

                    // An app-wide shared-topic state of -1 means a topic should be opened after
                    // this circle loads; it is set to 0 first so the jump happens once.
                    if (MyApplication.getInstance().getmJsonObj("isShared").equals("-1")) {
                        if (!TextUtils.isEmpty(MyApplication.getInstance().getmJsonObj("topicType"))) {
                            MyApplication.getInstance().setmJsonObj("isShared", "0");
                            String topicId = MyApplication.getInstance().getmJsonObj("topicId");
                            // parseInt throws on a non-numeric topicType or searchFlag; only
                            // topicType is checked for emptiness beforehand.
                            int themeType = Integer.parseInt(MyApplication.getInstance().getmJsonObj("topicType"));
                            int searchFlag = Integer.parseInt(MyApplication.getInstance().getmJsonObj("searchFlag"));
                            checkTrade(2, topicId, null, themeType, searchFlag);
                        }
                    }

                }
                // Signalled on success and on a failed parse alike, so a topic response that
                // arrived first can now be drawn.
                mHandler.sendEmptyMessage(SHOW_TOPIC);
            }
        }, LearningCircle.class, params);
        addDefaultRequest(requestSource);
    }


    /**
     * Fills the header for members and non-members: logo, counts, HTML introduction, cover,
     * membership state, manager and parent circle, and shows the floating bar while hiding the pay
     * bar.
     */
    private void showLearningCircle(LearningCircle learningCircle) {

        String logoUrl = MyApplication.getInstance().getConfig().downloadUrl
                + StringUtils.getImageUrl(learningCircle.getIcon(), true);
        ImageLoader.getInstance().displayImage(logoUrl, mCircleLogoIv,
                MyApplication.mCircleDefaultLogoOptions);
        mCircleNameTv.setText(learningCircle.getName());
        mPersonCountTv.setText(learningCircle.getMembernum() + "个成员");
        mLectureCountTv.setText(learningCircle.getLecturenum() + " 个讲座");
        mCircleNameStr = learningCircle.getName();
        // Icon path and name joined by an ampersand, passed along when opening the lecturer's own
        // lecture list.
        mCircleMsg = learningCircle.getIcon() + "&" + mCircleNameStr;

        // The introduction is treated as HTML with no base URL, so relative links in it have no
        // origin to resolve against.
        mCircleDescWv.loadDataWithBaseURL(null, learningCircle.getIntroduce(), "text/html", "utf-8",
                null);

        ImageLoader.getInstance().displayImage(MyApplication.getInstance().getConfig().downloadUrl
                        + learningCircle.getBackground(), mCircleCoverIv,
                MyApplication.mCircleDefaultCoverOptions);


        // Only when AppIds.isApp3() holds, source-type circles show the source share entry and
        // others the homework entry; other builds leave both as laid out.
        if (AppIds.isApp3()) {
            if (learningCircle.isIsSourceType()) {
                mHomeWorkLl.setVisibility(View.GONE);
                mSourceShareLl.setVisibility(View.VISIBLE);
            } else {
                mHomeWorkLl.setVisibility(View.VISIBLE);
                mSourceShareLl.setVisibility(View.GONE);
            }
        }

        // Exit flag 1 is a joined member; 2, an invitation, and every other value get the same
        // non-member layout with the introduction open.
        mExitFlag = learningCircle.getExitFlag();
        if (learningCircle.getExitFlag() == FLAG_USER_JOINED_THE_CIRCLE) {
            //VIP学习圈
            if (learningCircle.getJoinType() == 1 && learningCircle.getEndTime() > 0) {

                // For VIP circles (join type 1 with an end time) the validity range is shown with
                // both dates formatted as year, month and day.
                mVipValidityTv.setVisibility(View.VISIBLE);
                mVipValidityTv.setText("会员有效期：" + DateFormatUtil.getFormatDateYMD(learningCircle.getStartTime()) + " 至 " + DateFormatUtil.getFormatDateYMD(learningCircle.getEndTime()));
                // While valid, a renew banner appears when 1 to 10 days remain; 0 or over 10 shows
                // nothing extra.
                if (isInvalid) {
                    if (learningCircle.getDays() <= 10 && learningCircle.getDays() > 0) {
                        mRenewInfoLl.setVisibility(View.VISIBLE);
                        mLastTimeTv.setText(String.format(getResources().getString(R.string.vip_due_immediately), learningCircle.getDays()));
                    }
                } else {
                    // When not valid the member bar is replaced by the join section, the button
                    // reads renew, exams are hidden and the expiry dialog opens at once.
                    mCircleBarLayout.setVisibility(View.GONE);
                    showIntroduce(false);
                    mCircleOperationLayout.setVisibility(View.VISIBLE);
                    mExamAreaLL.setVisibility(View.GONE);
                    mApplyToJoinCircle.setText(getString(R.string.immediately_renew));
                    mVipExpireDialog.showDialog();
                }
            } else {
                mRenewInfoLl.setVisibility(View.GONE);

                mVipValidityTv.setVisibility(View.GONE);
                mMoreOperationIv.setVisibility(View.VISIBLE);
                mCircleBarLayout.setVisibility(View.VISIBLE);
                mCircleOperationLayout.setVisibility(View.GONE);
                showIntroduce(false);
            }

            // Exams load only while the membership is valid.
            if (isInvalid) {
                loadExams();
            }
        } else if (learningCircle.getExitFlag() == FLAG_INVITE_USER_TO_JOIN_THE_CIRCLE) {
            mMoreOperationIv.setVisibility(View.GONE);
            mCircleBarLayout.setVisibility(View.GONE);
            mCircleOperationLayout.setVisibility(View.VISIBLE);
            showIntroduce(true);
        } else {
            mMoreOperationIv.setVisibility(View.GONE);
            mCircleBarLayout.setVisibility(View.GONE);
            mCircleOperationLayout.setVisibility(View.VISIBLE);
            showIntroduce(true);
        }

        // A null or empty manager name shows the not-set text and hides the avatar.
        if (learningCircle.getUsername() == null || learningCircle.getUsername().equals("")) {
            mManagerNameTv.setText(getResources().getText(R.string.not_set_circle_manager));
            mManagerAvatarIv.setVisibility(View.GONE);
        } else {
            mManagerNameTv.setText(learningCircle.getUsername());
            mManagerAvatarIv.setVisibility(View.VISIBLE);
            AvatarHelper.getInstance().displayAvatar(String.valueOf(learningCircle.getUserId()), mManagerAvatarIv, false);
        }

        // A null or 0 parent id hides and disables the parent row and zeroes mUpperLevelCircleId.
        if (learningCircle.getFatherId() == null || learningCircle.getFatherId() == 0) {
            mUpperLevelCircleRl.setEnabled(false);
            mUpperLevelCircleNameTv.setText(R.string.no_upper_level_circle);
            mUpperLevelCircleId = 0;
            mUpperLevelCircleRl.setVisibility(View.GONE);
        } else {
            mUpperLevelCircleRl.setEnabled(true);
            mUpperLevelCircleNameTv.setText(learningCircle.getFathername());
            mUpperLevelCircleId = learningCircle.getFatherId();
            mUpperLevelCircleRl.setVisibility(View.VISIBLE);
        }

        // The lecture list, more-lectures and more-topics links are shown here, and the
        // purchase-only statement and detail label are hidden.
        mRelatedLectureLv.setVisibility(View.VISIBLE);
        mStatementTv.setVisibility(View.GONE);
        mDetailTv.setVisibility(View.GONE);
        mFloatBarFl.setVisibility(View.VISIBLE);
        mPayBarLl.setVisibility(View.GONE);
        mShowMore.setVisibility(View.VISIBLE);
        mMoreTopicsTv.setVisibility(View.VISIBLE);
    }

    /**
     * Lays out the purchase view: goods info replaces the introduction, member controls, manager
     * and parent rows are hidden, and the bottom pay bar appears unless hideBuy was passed.
     */
    private void showPayCircle(LearningCircle learningCircle) {

        String logoUrl = MyApplication.getInstance().getConfig().downloadUrl
                + StringUtils.getImageUrl(learningCircle.getIcon(), true);
        ImageLoader.getInstance().displayImage(logoUrl, mCircleLogoIv,
                MyApplication.mCircleDefaultLogoOptions);
        mCircleNameTv.setText(learningCircle.getName());
        mPersonCountTv.setText(learningCircle.getMembernum() + "个成员");
        mLectureCountTv.setText(learningCircle.getLecturenum() + " 个讲座");
        mCircleNameStr = learningCircle.getName();
        mCircleMsg = learningCircle.getIcon() + "&" + mCircleNameStr;

        // The detail label marks that the web view now holds the goods description.
        mDetailTv.setVisibility(View.VISIBLE);

        // The goods info is loaded as HTML with no base URL.
        mCircleDescWv.loadDataWithBaseURL(null, learningCircle.getGoodsInfo(), "text/html", "utf-8",
                null);

        // mCircleLogo becomes the background URL, so a later give from the popup sends this image.
        mCircleLogo = MyApplication.getInstance().getConfig().downloadUrl + learningCircle.getBackground();

        ImageLoader.getInstance().displayImage(mCircleLogo,
                mCircleCoverIv, MyApplication.mCircleDefaultCoverOptions);
        mExitFlag = learningCircle.getExitFlag();
        mMoreOperationIv.setVisibility(View.GONE);
        mCircleBarLayout.setVisibility(View.GONE);
        // Both the member bar and the join section are hidden; joining goes through the bottom pay
        // bar instead.
        mCircleOperationLayout.setVisibility(View.GONE);
        showIntroduce(true);
        mArrowUpIv.setVisibility(View.GONE);
        mAdministratorsLl.setVisibility(View.GONE);
        mUpperLevelCircleRl.setVisibility(View.GONE);

        mRelatedLectureLv.setVisibility(View.VISIBLE);
        mShowHideIntroduceLayout.setVisibility(View.GONE);
        mShowMore.setVisibility(View.GONE);
        mMoreTopicsTv.setVisibility(View.GONE);
        // The floating bar is hidden in this layout, so the scroll fade has no visible effect
        // here.
        if (mIsHideBuy) {
            mPayBarLl.setVisibility(View.GONE);
        } else {
            mPayBarLl.setVisibility(View.VISIBLE);
        }
        mFloatBarFl.setVisibility(View.GONE);
        // The circle's comment is shown as a statement only when it is non-empty.
        if (!TextUtils.isEmpty(learningCircle.getComment())) {
            mStatementTv.setText(learningCircle.getComment());
            mStatementTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Showing the panel also shows its arrow; hiding it leaves the arrow as it is.
     */
    private void showIntroduce(boolean isShow) {
        if (isShow) {
            mArrowUpIv.setVisibility(View.VISIBLE);
            mCircleIntroduceLayout.setVisibility(View.VISIBLE);
        } else {
            mCircleIntroduceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 1：讲座，2：话题
     * 先判断是否已购买
     */
    private void checkTrade(final int type, final String itemId, final NewChairs.LectureListEntity curLecture, final int themeType, final int searchFlag) {
        // Only one check runs at a time; a second tap while one is pending gets a toast.
        if (mIsChecking) {
            ToastUtil.showToast(mContext, getString(R.string.jump_checking));
            return;
        }
        // Every normal end of the response resets the flag, and so does the error listener.
        mIsChecking = true;
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("access_token", LoginHelper.getAccessToken());
        requestParams.put("itemId", itemId);
        requestParams.put("itemType", String.valueOf(type));
        // Lectures also send this circle's id and a type of 3; topics send only the item id and
        // item type.
        if (type == 1) {
            requestParams.put("typeId", String.valueOf(mCircleId));
            requestParams.put("type", "3");
        }
        StringJsonObjectRequest<Boolean> requestaa = new StringJsonObjectRequest<>(MyApplication.getInstance().
                getConfig().CHECK_IS_TRADE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mContext);
                mIsChecking = false;
            }
        }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> result) {
                JSONObject obj;
                boolean success = Result.defaultParser(mContext, result, true);
                if (success) {
                    // The app-wide array holds one-key objects mapping an id to its kind, such as
                    // {"12":"circleId"} then {"34":"topicId"}, recording the chain of circle,
                    // topic and lecture screens opened from each other.
                    JSONArray ja = MyApplication.getInstance().getActivityJA();
                    // With fewer than two entries the chain restarts as this circle followed by
                    // the tapped item; lectures are recorded by live id, not lecture id.
                    if (ja.size() < 2) {
                        ja.clear();
                        obj = new JSONObject();
                        // The id is the key and the kind label the value, so equal ids of
                        // different kinds stay distinct.
                        obj.put(String.valueOf(mCircleId), "circleId");
                        ja.add(obj);
                        if (type == 2) {
                            obj = new JSONObject();
                            obj.put(String.valueOf(itemId), "topicId");
                            ja.add(obj);
                        } else if (type == 1) {
                            obj = new JSONObject();
                            obj.put(String.valueOf(curLecture.getLiveId()), "liveId");
                            ja.add(obj);
                        }
                    } else {
                        // With a longer chain, a tapped item already present trims every entry
                        // after it and finishes this activity without opening a screen; otherwise
                        // the item is appended. Example: chain circle 12, topic 34, circle 56, and
                        // topic 34 tapped here, leaves circle 12 and topic 34.
                        if (type == 2) {
                            obj = new JSONObject();
                            obj.put(String.valueOf(itemId), "topicId");
                            for (int i = 0; i < ja.size(); i++) {
                                // Matching compares whole one-key objects, so both the id and its
                                // kind must be equal.
                                if (ja.get(i).equals(obj)) {
                                    for (int j = ja.size() - 1; j > i; j--) {
                                        ja.remove(j);
                                    }
                                    // The early return skips the navigation below.
                                    LearningCircleDetailActivity.this.finish();
                                    return;
                                }
                            }
                            ja.add(obj);
                        } else if (type == 1) {
                            obj = new JSONObject();
                            obj.put(String.valueOf(curLecture.getLiveId()), "liveId");
                            for (int i = 0; i < ja.size(); i++) {
                                if (ja.get(i).equals(obj)) {
                                    for (int j = ja.size() - 1; j > i; j--) {
                                        ja.remove(j);
                                    }
                                    LearningCircleDetailActivity.this.finish();
                                    return;
                                }
                            }
                            ja.add(obj);
                        }
                    }
                    // For topics, a true result opens PayThemeActivity; a false one opens the
                    // topic detail, picked by themeType.
                    if (type == 2) {
                        if (result.getData()) {
                            Intent intent = new Intent(mContext, PayThemeActivity.class);
                            intent.putExtra("themeType", themeType);
                            intent.putExtra("hideCircle", true);
                            intent.putExtra("circleId", mCircleId);
                            intent.putExtra("topicId", itemId);
                            intent.putExtra("exitFlag", mExitFlag);
                            intent.putExtra("searchFlag", searchFlag);
                            startActivity(intent);
                        } else {
                            //要在这里判断当前话题是否是default类型，如果是则显示默认话题详情
                            if (themeType == 0) {
                                // themeType 0 opens TopicDetailActivity; every other theme type
                                // opens DefaultTopicDetailActivity.
                                Intent intent = new Intent(mContext, TopicDetailActivity.class);
                                intent.putExtra("circleId", mCircleId);
                                intent.putExtra("topicId", itemId);
                                intent.putExtra("exitFlag", mExitFlag);
                                intent.putExtra("searchFlag", searchFlag);
                                startActivity(intent);
                            } else {
                                //默认话题
                                Intent intent1 = new Intent(mContext, DefaultTopicDetailActivity.class);
                                intent1.putExtra("circleId", mCircleId);
                                intent1.putExtra("topicId", itemId);
                                intent1.putExtra("exitFlag", mExitFlag);
                                intent1.putExtra("searchFlag", searchFlag);
                                startActivity(intent1);
                            }

                        }
                    } else if (type == 1) {
                        // Lecture state 1 is handled as self-learning: a true result opens the
                        // paid self-learning screen with the goods id, a false one the plain
                        // self-learning screen.
                        if (curLecture.getState() == 1) {
                            Intent intent;
                            if (result.getData()) {
                                intent = new Intent(mContext, PaySelfLearningActivity.class);
                                intent.putExtra("goodsId", curLecture.getGoodsId());
                            } else {
                                intent = new Intent(mContext, SelfLearningActivity.class);
                            }
                            intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                            intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                            intent.putExtra("lectureTitle", curLecture.getName());
                            intent.putExtra("lectureDesc", curLecture.getDescription());
                            intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                            intent.putExtra("circleId", mCircleId);
                            intent.putExtra("hideCircle", true);
                            startActivity(intent);
                        } else {
                            // A lecture owned by the logged-in user opens the lecturer room
                            // whatever the check returned.
                            if (String.valueOf(curLecture.getUserId()).equals(mLoginUser.getUserId())) {
                                //直播
                                Intent intent = new Intent(mContext, LecturerLiveRoomActivity.class);
                                intent.putExtra("lectureId", itemId);
                                intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                                intent.putExtra("lectureTitle", curLecture.getName());
                                intent.putExtra("lectureDesc", curLecture.getDescription());
                                startActivity(intent);
                            } else {
                                Intent intent;
                                // For other live lectures, a true result opens the paid live
                                // screen with the goods id, a false one the live room; both
                                // receive the start time, state and circle id.
                                if (result.getData()) {
                                    intent = new Intent(mContext, PayLiveLectureActivity.class);
                                    intent.putExtra("goodsId", curLecture.getGoodsId());
                                    intent.putExtra("hideCircle", true);
                                } else {
                                    intent = new Intent(mContext, LiveRoomActivity.class);
                                }
                                intent.putExtra("lectureId", itemId);
                                intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                                intent.putExtra("startTime",
                                        DateFormatUtil.getLivingStartTime(curLecture.getStarttime()));
                                intent.putExtra("lectureTitle", curLecture.getName());
                                intent.putExtra("lectureDesc", curLecture.getDescription());
                                intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                                intent.putExtra("state", curLecture.getState());
                                intent.putExtra("circleId", mCircleId);
                                startActivity(intent);
                            }
                        }
                    }
                }
                // Also reached when defaultParser reports failure, so a failed check does not
                // leave further taps blocked.
                mIsChecking = false;
            }
        }, Boolean.class, requestParams);
        addDefaultRequest(requestaa);
    }

    /**
     * A new share window is built on each call, sharing this circle by name and id with share type
     * 11, anchored at the bottom centre of v.
     */
    private void showWxShareWindow(View v) {
        mWxShareWindow = new WxShareWindow(mContext, this);
        mWxShareWindow.setShareCircle(mCircleNameStr, "11",
                String.valueOf(mCircleId));
        mWxShareWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Checks whether the user already has teach lectures: with any it opens MyTeachLectureActivity
     * for this circle, otherwise CreateLiveActivity.
     */
    private void getTeachLecture() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("index", String.valueOf(mStartPageNo));
        // Only the first 12 rows are needed, since the result only decides between the two
        // screens.
        params.put("rows", String.valueOf(12));
        if (mCircleId != 0) {
            params.put("circleId", String.valueOf(mCircleId));
        }

        StringJsonArrayRequest<TeachLecture> request = new StringJsonArrayRequest<>(MyApplication.getInstance()
                .getConfig().MY_LECTUREEX, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                ToastUtil.showErrorNet(mContext);
                isCanClick = true;
            }
        }, new StringJsonArrayRequest.Listener<TeachLecture>() {

            @Override
            public void onResponse(ArrayResult<TeachLecture> result) {
                isCanClick = true;
                if (result == null) {
                    ToastUtil.showErrorData(mContext);
                } else {
                    boolean success = Result.defaultParser(LearningCircleDetailActivity.this, result,
                            true);
                    List<TeachLecture> data = result.getData();
                    if (success) {
                        // A successful but null or empty list counts as none and opens the create
                        // screen.
                        if (data != null && data.size() > 0) {
                            startActivity(new Intent(mContext, MyTeachLectureActivity.class)
                                    .putExtra("circleId", mCircleId)
                                    .putExtra("circleMsg", mCircleMsg));
                        } else {
                            startActivity(new Intent(mContext, CreateLiveActivity.class));
                        }
                    }
                }
            }
        }, TeachLecture.class, params);
        addDefaultRequest(request);
    }

    /**
     * Requests page 1 with one row, so only the first exam of the circle is shown; failures and
     * empty results hide the exam area.
     */
    private void loadExams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(mCircleId));
        params.put("index", "1");
        params.put("rows", "1");
        StringJsonArrayRequest<ExamBean> requestQuestions = new StringJsonArrayRequest<>(MyApplication.getInstance()
                .getConfig().GET_EXAM_LIST, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mExamAreaLL.setVisibility(View.GONE);
            }
        }, new StringJsonArrayRequest.Listener<ExamBean>() {

            @Override
            public void onResponse(ArrayResult<ExamBean> result) {
                boolean success = Result.defaultParser(LearningCircleDetailActivity.this, result, true);
                if (success) {
                    if (result.getData() != null && result.getData().size() > 0) {
                        mExamAreaLL.setVisibility(View.VISIBLE);
                        mExamBean = result.getData().get(0);
                        setExamData(mExamBean);
                        // Remembered so onResume can clear this exam's notifications.
                        mShowExamId = result.getData().get(0).getExamId();
                    } else {
                        mExamAreaLL.setVisibility(View.GONE);
                    }
                } else {
                    mExamAreaLL.setVisibility(View.GONE);
                }
            }
        }, ExamBean.class, params);
        addDefaultRequest(requestQuestions);
    }

    /**
     * Registers the exam id app-wide, then draws the row in one of three states: submitted, out of
     * time, or pending with its time range and duration.
     */
    private void setExamData(ExamBean examBean) {
        MyApplication.getHandlerMessafeUtil().setmHomeExamId(examBean.getExamId());
        mExamTitleTv.setText(examBean.getExamName());
        mExamTotalTimeTv.setVisibility(View.GONE);
        mExamEndTimeTv.setVisibility(View.GONE);
        mExamStatusFl.setVisibility(View.VISIBLE);
        // Submitted and corrected shows passed in green when the goal is at least the pass line,
        // for example 60 against 60, otherwise failed in red with the score; submitted but
        // uncorrected shows completed and the correcting text.
        if (examBean.getSubmitFlag() == Constants.HAVE_SUBMITTED) {
            mExamIsSubmitIV.setBackgroundResource(R.drawable.exam_not_submit);
            if (examBean.getGradeFlag() == Constants.HAVE_CORRECTED) {
                if (examBean.getGoal() >= examBean.getPassLine()) {
                    mExamStatusTv.setText("已通过");
                    mExamStatusTv.setTextColor(getResources().getColor(R.color.green_color_2b));
                    mExamResultTv.setText("得分：" + examBean.getGoal() + "分");
                    mExamResultTv.setTextColor(getResources().getColor(R.color.green_color_2b));
                } else {
                    mExamStatusTv.setText("未通过");
                    mExamStatusTv.setTextColor(getResources().getColor(R.color.time_text_red_ef));
                    mExamResultTv.setText("得分：" + examBean.getGoal() + "分");
                    mExamResultTv.setTextColor(getResources().getColor(R.color.time_text_red_ef));
                }
            } else {
                mExamStatusTv.setText("已完成");
                mExamStatusTv.setTextColor(getResources().getColor(R.color.green_color_2b));
                mExamResultTv.setText(getString(R.string.homework_correcting));
                mExamResultTv.setTextColor(getResources().getColor(R.color.green_color_2b));
            }
        } else if (examBean.getOuttimeFlag() == Constants.OUT_TIME) {
            mExamIsSubmitIV.setBackgroundResource(R.drawable.exam_submit);
            mExamStatusTv.setText("已超时");
            mExamStatusTv.setTextColor(getResources().getColor(R.color.gray_text_color_89));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
            mExamResultTv.setText("截止时间：" + sdf.format(new Date(examBean.getEndTime())));
            mExamResultTv.setTextColor(getResources().getColor(R.color.gray_text_color_89));
        } else {
            // Pending exams hide the status block and show their start-to-end range and total
            // duration instead.
            mExamTotalTimeTv.setVisibility(View.VISIBLE);
            mExamEndTimeTv.setVisibility(View.VISIBLE);
            mExamStatusFl.setVisibility(View.GONE);
            mExamIsSubmitIV.setBackgroundResource(R.drawable.exam_not_submit);
            SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日HH:mm");
            String startTime = sdf.format(new Date(examBean.getStartTime()));
            String endTime = sdf.format(new Date(examBean.getEndTime()));
            mExamEndTimeTv.setText(getString(R.string.exam_time) + startTime + "—" + endTime);
            int examDuration = examBean.getExamDuration();
            // A zero duration shows the zero-seconds text rather than an empty string.
            if (examDuration == 0) {
                mExamTotalTimeTv.setText(getString(R.string.exam_total_time) + getString(R.string.time_zero_second));
            } else {
                // The duration is split into hours, minutes and seconds, and zero parts are left
                // out; 3725 gives 1 hour, 125 left, 2 minutes, 5 seconds, while 3600 gives only 1
                // hour.
                int hour = (examDuration) / (60 * 60);
                examDuration = examDuration - hour * 60 * 60;
                int minute = examDuration / 60;
                examDuration = examDuration - minute * 60;
                StringBuffer sb = new StringBuffer();
                if (hour > 0) {
                    sb.append(hour + getString(R.string.time_hour));
                }
                if (minute > 0) {
                    sb.append(minute + getString(R.string.time_minute));
                }
                if (examDuration > 0) {
                    sb.append(examDuration + getString(R.string.time_second));
                }
                mExamTotalTimeTv.setText(getString(R.string.exam_total_time) + sb.toString());
            }
        }
        mExamLineV.setVisibility(View.GONE);
    }

    /**
     * Applies to join, sending the reason as remark or an empty remark when none is given.
     */
    private void applyToJoinCircle(int circleId, String reason) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(circleId));
        if (!TextUtils.isEmpty(reason)) {
            params.put("remark", reason);
        } else {
            params.put("remark", "");
        }
        StringJsonObjectRequest<Integer> requestSource = new StringJsonObjectRequest<>(MyApplication.getInstance()
                .getConfig().APPLY_JOIN_CIRCLE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> result) {
                boolean success = Result.defaultParser(LearningCircleDetailActivity.this, result,
                        true);
                if (success && result.getData() != null) {
                    Integer data = result.getData();
                    // Result 1 shows success and flags the caller's list for refresh; 0 and 3 show
                    // their failure toasts; 2 reloads the circle and lectures from page 1; other
                    // values do nothing.
                    if (data == 1) {
                        ToastUtil.showLongPeriodToast(mContext, R.string.join_circle_success);
                        mMyCircleListRefreshFlag = true;
                    } else if (data == 0) {
                        ToastUtil.showLongPeriodToast(mContext, R.string.failed_to_join_circle);
                    } else if (data == 2) {
                        loadOneCircle(mCircleId);
                        mStartPageNumber = 1;
                        loadCircleLectures(mCircleId);
                    } else if (data == 3) {
                        ToastUtil.showLongPeriodToast(mContext, R.string.apply_join_failed);
                    }
                } else {
                    ToastUtil.showErrorNet(mContext);
                }
            }
        }, Integer.class, params);
        addDefaultRequest(requestSource);
    }

    /**
     * Leaves the circle; on result 1 it switches the page to the non-member layout, reloads
     * lectures from page 1 and deletes the circle's local messages and alarms.
     */
    private void leaveCircle(final int circleId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(circleId));
        StringJsonObjectRequest<Integer> requestSource = new StringJsonObjectRequest<>(MyApplication.getInstance()
                .getConfig().LEAVE_CIRCLE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> result) {
                boolean success = Result.defaultParser(LearningCircleDetailActivity.this, result,
                        true);
                if (success && result.getData() != null) {
                    Integer data = result.getData();
                    if (data == 1) {
                        // The leave is started from the popup, so this call toggles the popup for
                        // the more-operation button before that button is hidden.
                        mCirclePopupWindow.showHideWindow(mMoreOperationIv);
                        mMoreOperationIv.setVisibility(View.GONE);
                        mCircleBarLayout.setVisibility(View.GONE);
                        showIntroduce(true);
                        mCircleOperationLayout.setVisibility(View.VISIBLE);
                        mExamAreaLL.setVisibility(View.GONE);
                        ToastUtil.showToast(mContext, R.string.leave_circle_success);
                        mMyCircleListRefreshFlag = true;

                        // Uses the private-lecture count from the last loaded circle, which the
                        // leave does not refresh.
                        mPrivateNumTv.setVisibility(View.VISIBLE);
                        mPrivateNumTv.setText("有" + mLearningCircle.getPrivateLecture() + "个私有讲座加入学习圈后可见");
                        mStartPageNumber = 1;
                        loadCircleLectures(mCircleId);

                        // Local messages and reminders for the circle are cleared after leaving.
                        deletePushMsgByCircleId(circleId);//退出圈子删除相关消息

                    } else {
                        ToastUtil.showToast(mContext, R.string.failed_to_leave_circle);
                    }
                } else {
                    ToastUtil.showErrorNet(mContext);
                }
            }
        }, Integer.class, params);
        addDefaultRequest(requestSource);
    }

    /**
     * Loads the next lecture page into mRelatedLectureList; page 1 replaces the list, later pages
     * append, and calls made while a request is pending are dropped.
     */
    private void loadCircleLectures(int circleId) {
        if (!mIsLoading) {
            mIsLoading = true;
            // The requested page is captured so the response can tell whether a reset to page 1
            // happened while it was pending.
            final int requestPage = mStartPageNumber;
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", mAccessToken);
            params.put("index", String.valueOf(mStartPageNumber));
            params.put("rows", String.valueOf(DEFAULT_SHOW_LECTURE_COUNT));
            params.put("circleId", String.valueOf(circleId));
            StringJsonObjectRequest<NewChairs> request = new StringJsonObjectRequest<>(mConfig.CIRCLE_LECTURE_LIST,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            ToastUtil.showErrorData(mContext);
                            mIsLoading = false;
                        }
                    },
                    new StringJsonObjectRequest.Listener<NewChairs>() {
                        @Override
                        public void onResponse(ObjectResult<NewChairs> result) {
                            if (requestPage != mStartPageNumber) {
                                // The page was reset while this request was pending, so the
                                // reset load is made now and this response is discarded.
                                mIsLoading = false;
                                loadCircleLectures(mCircleId);
                                return;
                            }
                            boolean success = Result.defaultParser(LearningCircleDetailActivity.this,
                                    result, true);
                            if (success) {
                                NewChairs data = result.getData();


                                // Clearing only after a successful response keeps the old rows
                                // visible while page 1 loads.
                                if (mStartPageNumber == 1) {
                                    mRelatedLectureList.clear();
                                }


                                if (data != null && data.getLectureList().size() > 0) {
                                    mRelatedLectureList.addAll(result.getData().getLectureList());

                                    // Any lecture in state 2 or 3 sets isNeedFlush, so later
                                    // resumes reload from page 1.
                                    for (int i = 0; i < data.getLectureList().size(); i++) {
                                        if (data.getLectureList().get(i).getState() == 2
                                                || data.getLectureList().get(i).getState() == 3) {
                                            isNeedFlush = true;
                                        }
                                    }


                                    // Hides tags for sold, not joined, untraded circles; before
                                    // the circle has loaded, exit flag 0 is passed.
                                    if (mGoodsId > 0 && mLearningCircle != null && mLearningCircle.getExitFlag() != FLAG_USER_JOINED_THE_CIRCLE && !mLearningCircle.getIsTrade())
                                        mRelatedLectureAdapter.setHideTag(true, mLearningCircle.getExitFlag(), true);
                                    else if (mLearningCircle == null) {
                                        mRelatedLectureAdapter.setHideTag(false, 0, true);
                                    } else {
                                        mRelatedLectureAdapter.setHideTag(false, mLearningCircle.getExitFlag(), true);
                                    }
                                    mRelatedLectureAdapter.notifyDataSetChanged();

                                    // The page advances only after a non-empty page. With 5 rows
                                    // per page, a first page of 5 moves to page 2 with the pull-up
                                    // text; a second page of 3 moves to page 3 with the no-data
                                    // text.
                                    mStartPageNumber += 1;
                                    // The footer text is decided by the size of this page.
                                    if (data.getLectureList().size() < DEFAULT_SHOW_LECTURE_COUNT) {
                                        mRelatedLectureLv.resetFooterContent(getString(R.string.xlistview_footer_no_data));
                                    } else {
                                        mRelatedLectureLv.resetFooterContent(getString(R.string.xlistview_footer_pull_up_more_data));
                                    }
                                } else {
                                    // An empty page or null data leaves the page number unchanged
                                    // and shows the no-data footer; on page 1 the list was cleared
                                    // above, so it ends up empty.
                                    mRelatedLectureAdapter.notifyDataSetChanged();
                                    mRelatedLectureLv.resetFooterContent(getString(R.string.xlistview_footer_no_data));
                                }
                            }
                            mIsLoading = false;
                        }
                    }, NewChairs.class, params);
            addDefaultRequest(request);
        }
    }

    /**
     * Requests the first five topics; a failure leaves mTopicList as it was, and both outcomes
     * signal mHandler to try drawing the grid.
     */
    private void loadCircleTopics(int circleId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(circleId));
        params.put("index", "1");
        params.put("rows", "5");
        StringJsonArrayRequest<Topic> requestSource = new StringJsonArrayRequest<>(MyApplication.getInstance()
                .getConfig().THEME_LIST, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mHandler.sendEmptyMessage(SHOW_TOPIC);
            }
        }, new StringJsonArrayRequest.Listener<Topic>() {
            @Override
            public void onResponse(ArrayResult<Topic> result) {
                boolean success = Result.defaultParser(LearningCircleDetailActivity.this, result,
                        true);
                if (success) {
                    // mIsLoadTopic tells mHandler there is a fresh list to draw.
                    mTopicList = result.getData();
                    mIsLoadTopic = true;
                }
                mHandler.sendEmptyMessage(SHOW_TOPIC);
            }
        }, Topic.class, params);
        addDefaultRequest(requestSource);
    }

    /**
     * A null or empty list hides the topic area; otherwise a new adapter is set with fee badges
     * under the purchase-layout rule.
     */
    private void showCircleTopics(List<Topic> topics) {
        if (topics == null || topics.size() == 0) {
            mRelatedTopicsLayout.setVisibility(View.GONE);
            return;
        }
        int width = SystemUtil.getScreenWidth(this);
        int minOffset = DisplayUtil.dip2px(this, 15);
        // Two columns of 16:9 images: with a 1080px screen and 15dp as 45px, width is 517 and
        // height 517 x 9 / 16 = 290.
        int imageWidth = (width - minOffset) / 2;
        int imageHeight = imageWidth * 9 / 16;
        mTopicAdapter = new TopicAdapter<>(mContext, topics, imageWidth, imageHeight);
        mTopicsGv.setAdapter(mTopicAdapter);
        // mLearningCircle must be set here; mHandler only calls this after checking it.
        if (mGoodsId > 0 && mLearningCircle.getExitFlag() != FLAG_USER_JOINED_THE_CIRCLE && !mLearningCircle.getIsTrade()) {
            mTopicAdapter.setShowFee(true, mLearningCircle.getExitFlag());
        } else {
            mTopicAdapter.setShowFee(false, mLearningCircle.getExitFlag());
        }
        mRelatedTopicsLayout.setVisibility(View.VISIBLE);

    }

    @Override
    public void onExitCircleClicked() {
        if (mIsCircleManager) {
            ToastUtil.showToast(this, "学习圈管理员不能退出学习圈！");
        } else {
            if (mLearningCircle.getJoinType() == 1) {
                mPointDialog.setContent(getString(R.string.circle_exit_pay));
            } else {
                mPointDialog.setContent(getString(R.string.circle_exit));
            }
            mPointDialog.showDialog();
        }
    }

    @Override
    public void onShare() {
        showWxShareWindow(mCircleCoverIv);
    }

    @Override
    public void onGive() {
        startActivity(new Intent(this, CircleOrderActivity.class)
                .putExtra("circleLogo", mCircleLogo)
                .putExtra("name", mCircleNameStr)
                .putExtra("circleId", String.valueOf(mCircleId))
                .putExtra("goodsId", mGoodsId)
                .putExtra("state", 2));

    }

    /**
     * Returns the refresh flag as the result so the opening screen knows whether this circle's
     * membership changed.
     */
    private void finishActivity() {
        Intent intent = new Intent();
        intent.putExtra("refreshFlag", mMyCircleListRefreshFlag);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Deletes the circle's reminders and sends all of its stored message ids, comma separated, for
     * deletion; ids 7 and 9 give 7,9,, trimmed to 7,9.
     */
    private void deletePushMsgByCircleId(int circleId) {
        List<PushMessage> pushMessageList = PushMessageDao.getInstance().queryByCircleId(LoginHelper.getLoginUserId(), circleId);
        // Reminders are removed even when no messages are stored for the circle.
        AlarmController.deleteAlarmByCicleId(this, circleId);

        String messageIds = "";
        //消息不为空
        if (pushMessageList != null && pushMessageList.size() > 0) {
            for (int i = 0; i < pushMessageList.size(); i++) {
                messageIds += pushMessageList.get(i).getMessageId() + ",";
            }
            Message message = new Message();
            message.what = HandlerMessafeUtil.DELETE_MESSAGES_3;
            message.obj = messageIds.substring(0, messageIds.length() - 1);
            MyApplication.getHandlerMessafeUtil().sendMessage(message);
        }
    }

    /**
     * Reacts to message-update broadcasts with operation 1 by reloading the circle or lectures
     * when the message concerns this circle; the other actions are accepted but do nothing.
     */
    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", 0);
            int operation = intent.getIntExtra("operation", 0);
            // Without a messageId extra the id is -1, which the message lookups below receive as
            // is.
            long messsageId = intent.getLongExtra("messageId", -1);
            try {
                if (intent.getAction().equals("com.zalmeren.gClass.action.cardcast.update_ui")) {
                    //名片

                } else if (intent.getAction().equals(
                        "action.ui.my.message.update")) {
                    // 消息
                    if (operation == 1) {
                        // Circle membership, manager and owner messages whose sender id equals
                        // this circle id reload the circle and lectures from page 1.
                        if (type == PushType.TYPE_IN_CIRCLE || type == PushType.TYPE_NOT_IN_CIRCLE || type == PushType.TYPE_CIRCLE_MANAGER || type == PushType.TYPE_CIRCLE_OWNER) {

                            PushMessage pushMessage = PushMessageDao.getInstance().queryByMessageId(messsageId);
                            if (pushMessage != null && pushMessage.getFromUserId().equals(String.valueOf(mCircleId))) {
                                loadOneCircle(mCircleId);
                                mStartPageNumber = 1;
                                loadCircleLectures(mCircleId);
                                // Only the in-circle type is also marked read, by its own message
                                // id.
                                if (type == PushType.TYPE_IN_CIRCLE) {
                                    Message message = new Message();
                                    message.what = HandlerMessafeUtil.SET_MESSAGE_READ_2;
                                    message.obj = String.valueOf(messsageId);
                                    MyApplication.getHandlerMessafeUtil().sendMessage(message);
                                }
                            }
                        } else if (type == PushType.TYPE_NEW_LIVING || type == PushType.TYPE_NEW_SELFLEARNING) {
                            // New live or self-learning lecture messages from this circle reload
                            // the lecture list from page 1.
                            PushMessage pushMessage = PushMessageDao.getInstance().queryByMessageId(messsageId);
                            if (pushMessage != null && pushMessage.getFromUserId().equals(String.valueOf(mCircleId))) {
                                mStartPageNumber = 1;
                                loadCircleLectures(mCircleId);
                            }
                        } else if (type == PushType.TYPE_DELETE_LECTURE || type == PushType.TYPE_CANCLE_PUBLISH_LECTURE) {
                            PushMessage pushMessage = PushMessageDao.getInstance().queryByMessageId(messsageId);
                            // Delete and unpublish messages reload only when their lectureId
                            // matches a loaded lecture; parseMsgToJson leaves the parsed content
                            // in jsonObject for the loop.
                            if (pushMessage != null && parseMsgToJson(pushMessage.getContent())) {
                                for (int i = 0; i < mRelatedLectureList.size(); i++) {
                                    // getInt throws JSONException when lectureId is missing, which
                                    // ends in the parse error toast below.
                                    if (mRelatedLectureList.get(i).getId() == jsonObject.getInt("lectureId")) {
                                        mStartPageNumber = 1;
                                        loadCircleLectures(mCircleId);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } else if (intent.getAction().equals("action.ui.other.update")) {
                    // 其他
                } else if (intent.getAction().equals("action.ui.load.finish")) {
                }
            } catch (JSONException e) {
                // Parse failures are logged and reported with a toast instead of propagating out
                // of the receiver.
                e.printStackTrace();
                ToastUtil.showToast(mContext, getString(R.string.parse_error));
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this circle's entry from the app-wide navigation chain that checkTrade
        // maintains.
        MyApplication.getInstance().removeOneAcitityJA(String.valueOf(mCircleId), "circleId");
        unregisterReceiver(mUpdateReceiver);
        unregisterReceiver(mFinishReceiver);
        mLoadHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onLoadMore() {
        // After one second the next page is requested and both the refresh and load-more
        // indicators are stopped, whether or not the request has finished.
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadCircleLectures(mCircleId);
                mRelatedLectureLv.stopRefresh();
                mRelatedLectureLv.stopLoadMore();
            }
        }, 1000);
    }

    /**
     * Draws the topic grid once both a fresh topic list and the circle are present, whichever of
     * the two responses arrives last.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_TOPIC:
                    // Clearing mIsLoadTopic makes each topic load draw at most once; a circle
                    // reload alone does not redraw.
                    if (mIsLoadTopic && mLearningCircle != null) {
                        mIsLoadTopic = false;
                        // Outside the purchase layout only the first two topics are shown; the
                        // purchase layout shows every topic received.
                        if (!(mGoodsId > 0 && mLearningCircle.getExitFlag() != FLAG_USER_JOINED_THE_CIRCLE && !mLearningCircle.getIsTrade())) {
                            List<Topic> topics = new ArrayList<>();
                            // With 5 topics the first two are shown, with 1 only that one, and
                            // with none or null the area is hidden.
                            if (mTopicList != null && mTopicList.size() > 1) {
                                topics.add(mTopicList.get(0));
                                topics.add(mTopicList.get(1));
                            } else if (mTopicList != null && mTopicList.size() > 0) {
                                topics.add(mTopicList.get(0));
                            }
                            showCircleTopics(topics);
                        } else {
                            showCircleTopics(mTopicList);
                        }

                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Finishes this page when a topic screen broadcasts this circle's chain entry, and reloads
     * everything after a successful payment for this circle's goods id.
     */
    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action.finish.topic.activity")) {

                String jsonString = intent.getStringExtra("circleStr");
                JSONObject idJson = new JSONObject();
                // Rebuilds this circle's chain entry, such as {"12":"circleId"}, and compares its
                // text with the broadcast string.
                idJson.put(String.valueOf(mCircleId), "circleId");

                if (idJson.toString().equals(jsonString)) {
                    finish();
                }
            } else if (action.equals("action.myorder.pay.result")) {
                boolean payResult = intent.getBooleanExtra("payResult", false);
                long payGoodsId = intent.getLongExtra("goodsId", 0);
                // Only a successful payment for this circle's goods triggers the reload; the
                // default goods id 0 matches only when this circle's goods id is also 0.
                if (payResult && payGoodsId == mGoodsId) {
                    loadOneCircle(mCircleId);
                    loadExams();
                    loadCircleTopics(mCircleId);
                    mStartPageNumber = 1;
                    loadCircleLectures(mCircleId);
                }
            }

        }
    };
    /**
     * Holds the last content parsed by parseMsgToJson, read by mUpdateReceiver right after a
     * successful parse.
     */
    private org.json.JSONObject jsonObject;

    /**
     * Parses msg into jsonObject and returns true on success; an empty msg or invalid JSON returns
     * false and leaves jsonObject as it was.
     */
    private boolean parseMsgToJson(String msg) {
        boolean ret = false;
        if (TextUtils.isEmpty(msg)) {
            Log.e("mjn" + "parseMsgToJson()", " return false");
        } else {
            try {
                jsonObject = new org.json.JSONObject(msg);
                ret = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
}
