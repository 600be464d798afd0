/*
 * Shows one learning circle, or, when the circle id is 0, a prompt to join or create a circle
 * above a short list of hot circles. The circle view is a pull-up lecture list whose header holds
 * the cover, logo, introduction, latest exam, topics and a join or renew area.
 * changeFragementContent chooses between the two views. loadCircleData then starts separate Volley
 * requests for the circle detail, a lecture page, the topics and the red-point counts. Their
 * callbacks fill shared fields such as mLearningCircle, mGoodsId, isInvalid and mTopicList, which
 * later clicks and the SHOW_TOPIC handler read. Lecture and topic taps go through checkTrade,
 * which asks the server whether the item must be bought before picking the screen to open.
 * Receivers, EventBus events and onResume refresh the dots and reload content.
 */
package com.zalmeren.gClass.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.gClass.AppConfig;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.MyListViewAdapter;
import com.zalmeren.gClass.adapter.TopicAdapter;
import com.zalmeren.gClass.bean.AppIds;
import com.zalmeren.gClass.bean.LearningCircle;
import com.zalmeren.gClass.bean.NewChairs;
import com.zalmeren.gClass.bean.PushMessage;
import com.zalmeren.gClass.bean.PushMessageNum;
import com.zalmeren.gClass.bean.PushType;
import com.zalmeren.gClass.bean.TeachLecture;
import com.zalmeren.gClass.bean.Topic;
import com.zalmeren.gClass.bean.message.ExamBean;
import com.zalmeren.gClass.db.dao.PushMessageDao;
import com.zalmeren.gClass.db.dao.PushMessageNumDao;
import com.zalmeren.gClass.dialog.PointDialog;
import com.zalmeren.gClass.dialog.VipExpireDialog;
import com.zalmeren.gClass.helper.AvatarHelper;
import com.zalmeren.gClass.helper.FinishActivityHelper;
import com.zalmeren.gClass.helper.LoginHelper;
import com.zalmeren.gClass.remind.AlarmController;
import com.zalmeren.gClass.sp.SPUtils;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.base.EasyFragment;
import com.zalmeren.gClass.ui.createlive.CreateLiveActivity;
import com.zalmeren.gClass.ui.createlive.MyTeachLectureActivity;
import com.zalmeren.gClass.ui.evbus.HidePopupWindowEvent;
import com.zalmeren.gClass.ui.evbus.RefreshCircleFragmentEvent;
import com.zalmeren.gClass.ui.evbus.RefreshMyCirclesEvent;
import com.zalmeren.gClass.ui.home.view.CirclePopupWindow;
import com.zalmeren.gClass.ui.homework.MyHomeworkActivity;
import com.zalmeren.gClass.ui.learningcircle.AllLearningCircleActivity;
import com.zalmeren.gClass.ui.learningcircle.AnnouncementActivity;
import com.zalmeren.gClass.ui.learningcircle.ApplyCreateCircleActivity;
import com.zalmeren.gClass.ui.learningcircle.JoinCircleDialog;
import com.zalmeren.gClass.ui.learningcircle.LearningCircleDetailActivity;
import com.zalmeren.gClass.ui.learningcircle.LearningTopicsActivity;
import com.zalmeren.gClass.ui.learningcircle.MoreExamActivity;
import com.zalmeren.gClass.ui.learningcircle.OneExamActivity;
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
import com.zalmeren.gClass.util.MyClickableSpan;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.SystemUtil;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.util.ViewHolder;
import com.zalmeren.gClass.view.CircleImageView;
import com.zalmeren.gClass.view.MyGridView;
import com.zalmeren.gClass.view.MyListView;
import com.zalmeren.gClass.view.NewScrollView;
import com.zalmeren.gClass.view.xListView.PullUpXListView;
import com.zalmeren.gClass.volley.ArrayResult;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonArrayRequest;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学习圈界面
 */
public class CircleFragment extends EasyFragment implements View.OnClickListener, JoinCircleDialog.OnClickListener,
        CirclePopupWindow.CirclePopupWindowListener, MyClickableSpan.MyClickableSpanListener,
        PullUpXListView.IXListViewListener {
    /**
     * Sent as the "rows" value by loadHotCircles, so the not-in-circle screen lists at most three
     * hot circles per request.
     */
    private static final int HOT_CIRCLE_PAGE_SIZE = 3;
    private static final int CONTENT_DESC_DEFAULT_LINES = 4;
    private static final int SHOW_CONTENT_NONE_STATE = 0;
    private static final int SHRINK_UP_STATE = 1;
    private static final int SPREAD_STATE = 2;
    /**
     * What value mHandler dispatches on. Both the circle-detail callbacks and the topic-list
     * callbacks send it, and the handler renders topics only once both the topic list and
     * mLearningCircle are present.
     */
    private static final int SHOW_TOPIC = 1;

    /**
     * Set only on the first creation in onCreateView, so getInstance returns null until one
     * instance has been created and then keeps returning that first instance.
     */
    private static CircleFragment INSTANCE = null;

    private TextView mRemindToJoinCircleTv;
    private MyListView mHotCircleLv;

    private ImageView mBackIv;
    private ImageView mShowCircleIv;
    /**
     * Optional callback for the show-circles icon. onClick checks it for null, so nothing happens
     * on that tap if no listener was set.
     */
    private ShowCircleListener mShowCircleListener;
    private ImageView mBarSearchIv;

    private ImageView mMoreOperationIv;
    private ImageView mMoreCircleRedIv;
    private CirclePopupWindow mCirclePopupWindow;
    private LinearLayout mAdministratorsLl;
    private CircleImageView mManagerAvatarIv;
    private TextView mManagerNameTv;
    private TextView mUpperLevelCircleNameTv;
    private ImageView mArrowUpIv;
    private TextView mShowMore;
    private LinearLayout mShowHideIntroduceLayout;
    private LinearLayout mCircleIntroduceLayout;
    private RelativeLayout mUpperLevelCircleRl;
    private TextView mMoreTopicsTv;
    private MyGridView mTopicsGv;
    private LinearLayout mCircleLogoLayout;
    private LinearLayout mCircleCoverLayout;
    private ImageView mCircleCoverIv;

    private ImageView mCircleLogoIv;
    private TextView mCircleNameTv;
    private LinearLayout mCircleOperationLayout;
    /**
     * Created at the end of the first-create branch. onLoadMore uses it for a one-second delay,
     * and onDestroy clears its pending runnables.
     */
    private Handler mLoadHandler;
    private TextView mCreagteCircleTv;

    /**
     * Stays null until the first successful detail response in loadOneCircle. Renew, buy, exit and
     * topic paths read it without a null check, so they rely on that response having arrived.
     */
    private LearningCircle mLearningCircle;

    private BaseActivity mBaseActivity;
    private PullUpXListView mRelatedLectureLv;
    private MyListViewAdapter<LearningCircle> mHotCircleAdapter;
    /**
     * A value of 0 means the user has no circle to show, and changeFragementContent then switches
     * to the join/create prompt instead of the circle header and lectures.
     */
    private int mCircleId;
    private TextView mPersonCountTv;
    private TextView mLectureCountTv;
    private WebView mCircleDescWv;
    private String mCircleNameStr;
    private Button mApplyToJoinCircle;
    private TextView mDetailTv;

    /**
     * Always stays 1 in this class and is sent as the page index for the hot-circle and
     * taught-lecture queries.
     */
    private int mStartPageNo = 1;
    /**
     * Next lecture page to request. Resetting it to 1 makes the next loadCircleLectures replace
     * the list instead of appending, and each non-empty page advances it by one.
     */
    private int mStartPageNumber = 1;
    private AppConfig mConfig;

    private List<NewChairs.LectureListEntity> mRelatedLectureList;
    private List<Topic> mTopicList;
    private List<LearningCircle> mHotCircleList;
    private MyListViewAdapter<NewChairs.LectureListEntity> mRelatedLectureAdapter;
    private TopicAdapter<Topic> mTopicAdapter;

    /**
     * Guard that lets only one lecture request be in flight. Every response path and the error
     * listener set it back to false.
     */
    private boolean mIsLoading = false;

    private boolean mIsCircleManager;

    /**
     * True until the first lecture reload in loadCircleData. onRefreshEvent sets it true again
     * when another circle is chosen, so that circle's lectures are fetched from page 1.
     */
    private boolean isFirstLoad = true;

    /**
     * Read from the arguments on every onCreateView. Like isFirstLoad, it forces loadCircleData to
     * reload lecture page 1 once, and is then cleared.
     */
    private boolean isClickHome = false;
    private ExamBean mExamBean;
    private int mUpperLevelCircleId;
    /**
     * Set when any loaded lecture has state 2 or 3. While set, every loadCircleData call reloads
     * lecture page 1; onRefreshEvent clears it when another circle is chosen.
     */
    private boolean isNeedFlush;
    /**
     * Copied from the circle detail by showLearningCircle or showPayCircle and passed to the topic
     * screens as "exitFlag".
     */
    private int mExitFlag;
    private LinearLayout mExamAreaLL;
    private VipExpireDialog mVipExpireDialog;
    /**
     * The circle's goods id. A value above 0 marks a circle that is sold; it drives pay mode, the
     * give option in the popup, and which event leaveCircle posts.
     */
    private long mGoodsId;
    /**
     * Id of the exam shown in the header, taken from loadExams. The push-count queries in
     * addRedPoint and the receiver take it as a parameter.
     */
    private int mShowExamId;
    private PointDialog mPointDialog;
    private TextView mPrivateNumTv;
    /**
     * Together with mHint, decides in onClick whether a join first opens a JoinCircleDialog
     * showing mHint to collect a reason, or sends the request straight away.
     */
    private boolean mIsNeedReason;
    private String mHint;
    private WxShareWindow mWxShareWindow;
    private TextView mVipValidityTv;
    private String mCircleLogo;
    private TextView mStatementTv;
    private LinearLayout mRenewInfoLl;
    private TextView mLastTimeTv;
    private TextView mRenewTv;

    private static int mState = 1;
    private NewScrollView mRemindToJoinCircleNsv;
    /**
     * Scroll listener for the not-in-circle scroll view. It fades the floating bar in proportion
     * to the scroll offset, and loads the next lecture page when the content is scrolled to its
     * bottom.
     */
    private NewScrollView.OnScrollChangedListener onNotInScrollChangedListener = new NewScrollView.OnScrollChangedListener() {
        @Override
        public void OnScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
            int scrollMinY = 0;
            // Fade range in pixels. For example, a 1080 px wide screen at density 3 gives a cover
            // of 365 px and mCircleCoverHeight = 365 - 117 = 248, so scrollMaxY = 248 - 117 = 131.
            int scrollMaxY = mCircleCoverHeight - DisplayUtil.dip2px(mBaseActivity, 39);
            // The offset is clamped to 0..scrollMaxY and scaled to 0..1. With scrollMaxY 131 and t
            // = 65, the fraction is about 0.496, giving an alpha of 126 on the next line.
            float percentage = (float) Math.min(Math.max(t, scrollMinY), scrollMaxY) / scrollMaxY;
            int alpha = (int) (255 * percentage);
            findViewById(R.id.fl_circle_float_bar).getBackground().mutate().setAlpha(alpha);
            // Past 20% of the fade range the bar switches to the white icon set and shows the
            // circle name; at or below it, the dark icons return and the title is cleared.
            if (percentage > 0.2) {
                mBarSearchIv.setImageResource(R.drawable.float_bar_search_white);
                mShowCircleIv.setImageResource(R.drawable.show_circles_white);
                mMoreOperationIv.setImageResource(R.drawable.more_operation_white);
                mCircleTitleTv.setText(mCircleNameStr);

            } else {
                mBarSearchIv.setImageResource(R.drawable.float_bar_search);
                mShowCircleIv.setImageResource(R.drawable.show_circles);
                mMoreOperationIv.setImageResource(R.drawable.more_operation);
                mCircleTitleTv.setText("");
            }
            // The bottom is reached when scrollY plus the visible height (height minus top and
            // bottom padding) equals the child's height. The scrollY != 0 test keeps content that
            // fits without scrolling from triggering a load.
            if (who.getScrollY() != 0 && who.getScrollY() + who.getHeight() - who.getPaddingTop() - who.getPaddingBottom() == who.getChildAt(0).getHeight()) {
                loadCircleLectures(mCircleId);
                // At the bottom the bar is forced fully opaque with the title shown, whatever
                // fraction the fade above computed.
                findViewById(R.id.fl_circle_float_bar).getBackground().mutate().setAlpha(255);
                mCircleTitleTv.setText(mCircleNameStr);
            }
        }
    };


    private ImageView mNewAnnouncementRedIv;
    private ImageView mNewHomeworRedIv;
    private ImageView mMoreExamRedIv;
    private LinearLayout mExamLl;
    private ImageView mExamIsSubmitIV;
    private TextView mExamTitleTv;
    private TextView mExamTotalTimeTv;
    private TextView mExamEndTimeTv;
    private View mExamLineV;
    private FrameLayout mExamStatusFl;
    private TextView mExamStatusTv;
    private TextView mExamResultTv;
    private int mAnnounceMentNum = 0;
    private int mExamNum = 0;
    private int mHomeWorkNum = 0;
    private int mMoreCircleMsgNum = 0;
    private int total = 0;
    private TextView mCircleTitleTv;
    private FrameLayout mFloatBarFl;
    private String mCircleMsg = "";
    private LinearLayout mRelatedTopicsLayout;
    private LinearLayout mPayBarLl;
    private JSONObject jsonObject;
    private boolean mIsLoadTopic = false;
    private boolean mIsChecking = false;

    private LinearLayout mCircleBarLayout;
    private LinearLayout mHomeWorkLl;
    private LinearLayout mSourceShareLl;

    private boolean isInvalid = true;
    private View mHeaderView;

    private static int FLAG_USER_JOINED_THE_CIRCLE = 1;
    private static int FLAG_INVITE_USER_TO_JOIN_THE_CIRCLE = 2;
    private int mCircleCoverHeight;
    private static int DEFAULT_SHOW_LECTURE_COUNT = 5;

    public void setShowCircleListener(ShowCircleListener listener) {
        this.mShowCircleListener = listener;
    }

    /**
     * Returns the instance recorded on first creation, or null if none has been created yet.
     */
    public static CircleFragment getInstance() {
        return INSTANCE;
    }

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_circle;
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState, boolean isFirstCreate) {
        Bundle bundle = getArguments();
        mCircleId = bundle.getInt("circleId");
        isClickHome = bundle.getBoolean("isClickHome");

        if (isFirstCreate) {
            INSTANCE = this;
            mBaseActivity = (BaseActivity) getActivity();
            mConfig = MyApplication.getInstance().getConfig();

            // Registering with EventBus before initView lets RefreshCircleFragmentEvent and
            // HidePopupWindowEvent reach this instance. onDestroy unregisters it.
            EventBus.getDefault().register(this);
            initView();
            // Needs the views found by initView, so it must come after it. It also starts the
            // first network loads, before mLoadHandler exists; that handler is used only when a
            // later pull-up calls onLoadMore.
            changeFragementContent(mCircleId);
            // Both receivers are registered only on first creation, matching the single unregister
            // calls in onDestroy.
            mBaseActivity.registerReceiver(mUpdateReceiver, HandlerMessafeUtil.getUiUpdateActionFilter());
            mBaseActivity.registerReceiver(mFinishReceiver, FinishActivityHelper.getFinishFilter());
            mLoadHandler = new Handler();
        }

    }

    /**
     * Switches the screen between the no-circle prompt (circleId 0) and a circle's header and
     * lecture list, and starts the matching loads.
     */
    private void changeFragementContent(int circleId) {
        // With no circle, the floating bar, the lecture list and the more-operations icon are
        // hidden, and the prompt scroll view with the create-circle text is shown.
        if (circleId == 0) {
            mCircleTitleTv.setText("");
            findViewById(R.id.fl_circle_float_bar).getBackground().mutate().setAlpha(0);
            mRelatedLectureLv.setVisibility(View.GONE);
            mMoreOperationIv.setVisibility(View.GONE);
            mRemindToJoinCircleNsv.setVisibility(View.VISIBLE);
            findViewById(R.id.fl_circle_float_bar).setVisibility(View.GONE);
            mCreagteCircleTv.setVisibility(View.VISIBLE);
            // The phrase searched for below occurs twice in this text. The loop skips the first
            // match and spans every later one, so only the trailing phrase becomes clickable.
            String str = "您还可以自己创建学习圈，点击创建学习圈";
            SpannableStringBuilder builder = new SpannableStringBuilder(str);
            String pattern = "创建学习圈";
            Pattern pattern2 = Pattern.compile(pattern);
            Matcher matcher2 = pattern2.matcher(str);
            int i = 0;
            while (matcher2.find()) {
                if (i == 0) {
                    ++i;
                    continue;
                }
                //为匹配到的字符串配置ClickableSpan
                MyClickableSpan what = new MyClickableSpan(mBaseActivity, new MyClickableSpan.MyClickableSpanListener() {
                    @Override
                    public void onTextClick() {
                        Intent intent = new Intent(mBaseActivity, ApplyCreateCircleActivity.class);
                        startActivity(intent);
                    }
                }, true);
                // Exclusive-exclusive span flags keep text typed at either edge of the phrase
                // outside the clickable span.
                builder.setSpan(what, matcher2.start(), matcher2.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
            mCreagteCircleTv.setText(builder);
            // LinkMovementMethod is what delivers taps to ClickableSpans; without it the
            // create-circle phrase would not respond.
            mCreagteCircleTv.setMovementMethod(LinkMovementMethod.getInstance());
            loadHotCircles();
        } else {
            // Circle branch: the prompt is hidden and the lecture list, more-operations icon and
            // floating bar are shown.
            mRemindToJoinCircleNsv.setVisibility(View.GONE);
            mRelatedLectureLv.setVisibility(View.VISIBLE);
            mMoreOperationIv.setVisibility(View.VISIBLE);
            findViewById(R.id.fl_circle_float_bar).setVisibility(View.VISIBLE);
            mCreagteCircleTv.setVisibility(View.GONE);
            // loadCircleData compares its argument with mCircleId to detect a circle change, so
            // mCircleId must still hold the old id during this call and is updated only
            // afterwards.
            loadCircleData(circleId);
            mCircleId = circleId;
        }
    }

    private void initView() {
        // Found first because initExistCircleView attaches its scroll listener to this view.
        mRemindToJoinCircleNsv = (NewScrollView) findViewById(R.id.nsv_not_in_circle_scrollview);

        mMoreOperationIv = (ImageView) findViewById(R.id.iv_more_operation);
        mMoreOperationIv.setImageResource(R.drawable.more_operation);
        mBackIv = (ImageView) findViewById(R.id.iv_back);
        mBackIv.setVisibility(View.GONE);
        mMoreOperationIv.setOnClickListener(this);

        mBarSearchIv = (ImageView) findViewById(R.id.float_bar_search);
        mBarSearchIv.setImageResource(R.drawable.float_bar_search);
        mBarSearchIv.setOnClickListener(this);

        mMoreCircleRedIv = (ImageView) findViewById(R.id.iv_new_circle_message_number);
        mFloatBarFl = (FrameLayout) findViewById(R.id.fl_circle_float_bar);
        mFloatBarFl.setVisibility(View.GONE);
        mPrivateNumTv = (TextView) findViewById(R.id.tv_private_lecture_num);
        mVipExpireDialog = new VipExpireDialog(mBaseActivity);
        // The expiry dialog's renew button opens the order screen in renew mode, and its exit
        // button follows the same rules as onExitCircleClicked. Both read mLearningCircle, so they
        // assume the detail has loaded.
        mVipExpireDialog.setListener(new VipExpireDialog.OnClickListener() {
            @Override
            public void onRenewClick() {
                startActivity(new Intent(mBaseActivity, CircleOrderActivity.class).
                        putExtra("circleId", String.valueOf(mCircleId)).
                        putExtra("circleLogo", mLearningCircle.getIcon()).
                        putExtra("name", mCircleNameStr).
                        putExtra("goodsId", mGoodsId).
                        putExtra("isRenew", true));
            }

            @Override
            public void onExitClick() {
                // A circle manager cannot leave, so only a toast is shown and the confirmation
                // dialog stays closed.
                if (mIsCircleManager) {
                    ToastUtil.showToast(mBaseActivity, "学习圈管理员不能退出学习圈！");
                    return;
                }
                // Join type 1 picks the paid-circle exit text for the confirmation; every other
                // join type gets the plain exit text.
                if (mLearningCircle.getJoinType() == 1)
                    mPointDialog.setContent(getString(R.string.circle_exit_pay));
                else
                    mPointDialog.setContent(getString(R.string.circle_exit));
                mPointDialog.showDialog();
            }
        });

        mCreagteCircleTv = (TextView) findViewById(R.id.tv_create_circle);

        initNotExistCircleView();

        initExistCircleView();
    }

    /**
     * Sets up the no-circle screen: the hot-circle list, and a reminder whose trailing phrase
     * opens all circles through onTextClick.
     */
    private void initNotExistCircleView() {
        mHotCircleLv = (MyListView) findViewById(R.id.lv_hot_circle);
        mHotCircleList = new ArrayList<>();
        mHotCircleAdapter = new MyListViewAdapter<LearningCircle>(mBaseActivity, mHotCircleList);
        mHotCircleLv.setAdapter(mHotCircleAdapter);
        mHotCircleLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This list has no header view, so the click position indexes mHotCircleList
                // directly.
                LearningCircle learningCircle = mHotCircleList.get(position);
                if (learningCircle != null) {
                    startActivity(new Intent(mBaseActivity, LearningCircleDetailActivity.class).putExtra("circleId", learningCircle.getCircleId()));

                }
            }
        });

        mRemindToJoinCircleTv = (TextView) findViewById(R.id.tv_remind_to_join_circle);
        String reminder = getResources().getString(R.string.join_circle_reminder);
        SpannableString spannableString = new SpannableString(reminder);
        // The reminder resource must contain this phrase. If it were absent, indexOf would return
        // -1 and setSpan would reject the negative start. The span runs from the phrase to the end
        // of the text.
        int position = reminder.indexOf("查看更多");
        spannableString.setSpan(new MyClickableSpan(mBaseActivity, this), position, spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mRemindToJoinCircleTv.setText(spannableString);
        mRemindToJoinCircleTv.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the colored flash a ClickableSpan otherwise shows while
        // being pressed.
        mRemindToJoinCircleTv.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Builds the circle header once and attaches it to the lecture list. It sizes the cover and
     * logo from the screen width and wires the click targets in the header and the bottom pay bar.
     */
    private void initExistCircleView() {
        mRelatedLectureLv = (PullUpXListView) findViewById(R.id.lv_circle_lecture);
        mShowCircleIv = (ImageView) findViewById(R.id.iv_show_circles);
        mShowCircleIv.setOnClickListener(this);
        mShowCircleIv.setImageResource(R.drawable.show_circles);
        mCircleTitleTv = (TextView) findViewById(R.id.tv_learning_circle_title);
        findViewById(R.id.fl_circle_float_bar).getBackground().mutate().setAlpha(0);
        // The header is inflated only once and kept in mHeaderView, so the fields looked up from
        // it below always refer to the same views.
        if (mHeaderView == null)
            mHeaderView = LayoutInflater.from(mBaseActivity).inflate(R.layout.learning_circle_introduce_view, null);

        mCircleCoverLayout = (LinearLayout) ViewHolder.get(mHeaderView, R.id.ll_circle_cover);
        ViewGroup.LayoutParams paramsIv = mCircleCoverLayout.getLayoutParams();
        int width = SystemUtil.getScreenWidth(mBaseActivity);
        paramsIv.width = width;
        // The cover keeps a 375:127 width-to-height ratio. For example, a 1080 px wide screen
        // gives 1080 * 127 / 375 = 365.76, truncated to 365 px.
        paramsIv.height = (int) (1.0f * width * 127 / 375);
        // The cover height minus 39 dp is stored for the fade calculations in both scroll
        // listeners, which subtract another 39 dp from it.
        mCircleCoverHeight = paramsIv.height - DisplayUtil.dip2px(mBaseActivity, 39);
        mCircleCoverLayout.setLayoutParams(paramsIv);

        mCircleLogoLayout = (LinearLayout) ViewHolder.get(mHeaderView, R.id.ll_circle_logo);
        int marginLeft = DisplayUtil.dip2px(mBaseActivity, 15);
        // The logo's top margin equals the cover height minus 39 dp, so the logo overlaps the
        // bottom strip of the cover; with 365 px and density 3 that is 248 px.
        int marginTop = paramsIv.height - DisplayUtil.dip2px(mBaseActivity, 39);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mCircleLogoLayout.getLayoutParams();
        lp.setMargins(marginLeft, marginTop, 0, 0);
        mCircleLogoLayout.setLayoutParams(lp);
        mCircleCoverIv = (ImageView) ViewHolder.get(mHeaderView, R.id.iv_circle_cover);
        mCircleLogoIv = (ImageView) ViewHolder.get(mHeaderView, R.id.iv_circle_logo);
        mCircleNameTv = (TextView) ViewHolder.get(mHeaderView, R.id.tv_circle_name);
        mPersonCountTv = (TextView) ViewHolder.get(mHeaderView, R.id.tv_person_count);
        mLectureCountTv = (TextView) ViewHolder.get(mHeaderView, R.id.tv_lecture_count);
        mCircleDescWv = (WebView) ViewHolder.get(mHeaderView, R.id.wv_learning_circle_desc);
        mApplyToJoinCircle = (Button) ViewHolder.get(mHeaderView, R.id.apply_to_join_circle);
        mManagerAvatarIv = (CircleImageView) ViewHolder.get(mHeaderView, R.id.iv_manager_avatar);
        mManagerNameTv = (TextView) ViewHolder.get(mHeaderView, R.id.tv_manager_name);
        mUpperLevelCircleNameTv = (TextView) ViewHolder.get(mHeaderView, R.id.tv_upper_level_circle_name);
        mShowMore = (TextView) ViewHolder.get(mHeaderView, R.id.tv_show_more);
        mShowHideIntroduceLayout = (LinearLayout) ViewHolder.get(mHeaderView, R.id.ll_showhide_introduce);
        mCircleIntroduceLayout = (LinearLayout) ViewHolder.get(mHeaderView, R.id.ll_circle_introduce);
        mUpperLevelCircleRl = (RelativeLayout) ViewHolder.get(mHeaderView, R.id.rl_upper_level_circle);
        mCircleBarLayout = (LinearLayout) ViewHolder.get(mHeaderView, R.id.ll_circle_bar);

        mCircleOperationLayout = (LinearLayout) ViewHolder.get(mHeaderView, R.id.ll_circle_operation);
        mRelatedTopicsLayout = (LinearLayout) ViewHolder.get(mHeaderView, R.id.ll_related_topics);
        mTopicsGv = (MyGridView) ViewHolder.get(mHeaderView, R.id.gv_pay_topics);
        // When a topic is tapped, items with a member-trade value other than -1 open the expiry
        // dialog if isInvalid is false, the state in which showLearningCircle shows the renew UI.
        // Every other case goes to checkTrade with type 2, which stands for topic.
        mTopicsGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Topic topic = mTopicList.get(position);
                if (topic.getMemberTrade() != -1 && !isInvalid)
                    mVipExpireDialog.showDialog();
                else
                    checkTrade(2, String.valueOf(topic.getId()), null, topic.getThemeType(), topic.getSearchFlag());
            }
        });
        mDetailTv = (TextView) ViewHolder.get(mHeaderView, R.id.tv_detail);
        mStatementTv = (TextView) ViewHolder.get(mHeaderView, R.id.tv_circle_statement);

        mArrowUpIv = (ImageView) ViewHolder.get(mHeaderView, R.id.iv_introduce_arrow_up);
        mAdministratorsLl = (LinearLayout) ViewHolder.get(mHeaderView, R.id.ll_administrators);
        mMoreTopicsTv = (TextView) ViewHolder.get(mHeaderView, R.id.tv_show_more_topics);
        // Unlike the fields around it, the pay bar is found in the fragment layout, outside the
        // list header, so it stays pinned while the list scrolls.
        mPayBarLl = (LinearLayout) findViewById(R.id.ll_bottom_pay);
        mCirclePopupWindow = new CirclePopupWindow(mBaseActivity, this);
        mPointDialog = new PointDialog(mBaseActivity);
        // Confirming this dialog is the only path in this class from an exit request to
        // leaveCircle; both exit entry points only configure and show it.
        mPointDialog.setListener(new PointDialog.OnClickListener() {
            @Override
            public void onOkClick() {
                leaveCircle(mCircleId);
            }

            @Override
            public void onCancelClick() {

            }
        });
        mVipValidityTv = (TextView) ViewHolder.get(mHeaderView, R.id.tv_vip_validity);
        mRenewInfoLl = (LinearLayout) ViewHolder.get(mHeaderView, R.id.ll_renew_info);
        mLastTimeTv = (TextView) ViewHolder.get(mHeaderView, R.id.tv_last_time);
        mRenewTv = (TextView) ViewHolder.get(mHeaderView, R.id.tv_immediately_renew);
        mRenewTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mRenewTv.setOnClickListener(this);
        // The header is added as a non-selectable header view, so list positions are shifted by
        // one relative to mRelatedLectureList, which the item click handler below compensates for.
        mRelatedLectureLv.addHeaderView(mHeaderView, null, false);
        mRelatedLectureList = new ArrayList<>();
        mRelatedLectureAdapter = new MyListViewAdapter<NewChairs.LectureListEntity>(mBaseActivity, mRelatedLectureList);
        mRelatedLectureLv.setAdapter(mRelatedLectureAdapter);
        // Enables pull-up loading, which calls onLoadMore through the listener set on the next
        // line.
        mRelatedLectureLv.setPullLoadEnable(true);
        mRelatedLectureLv.setXListViewListener(this);
        mRelatedLectureLv.setOnScrollListener(mOnScrollListener);
        mRelatedLectureLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is skipped and the lecture index is position - 1, so a tap on
                // position 3 opens mRelatedLectureList.get(2).
                if (position != 0) {
                    final NewChairs.LectureListEntity curLecture = mRelatedLectureList.get(position - 1);
                    final int lectureId = curLecture.getId();
                    // Same gate as for topics: lectures with a member-trade value other than -1
                    // show the expiry dialog while isInvalid is false; otherwise checkTrade runs
                    // with type 1, which stands for lecture.
                    if (curLecture.getMemberTrade() != -1 && !isInvalid)
                        mVipExpireDialog.showDialog();
                    else
                        checkTrade(1, String.valueOf(lectureId), curLecture, 0, 0);

                }
            }
        });

        mExamAreaLL = (LinearLayout) ViewHolder.get(mHeaderView, R.id.ll_exam_area);
        mExamLl = (LinearLayout) ViewHolder.get(mHeaderView, R.id.item_exam_ll);
        // The single exam item in the header always hides its own new-exam dot; the dot for new
        // exams is mMoreExamRedIv.
        mExamLl.findViewById(R.id.iv_new_one_exam).setVisibility(View.GONE);
        mExamIsSubmitIV = (ImageView) ViewHolder.get(mHeaderView, R.id.iv_exam_is_submit);
        mExamTitleTv = (TextView) ViewHolder.get(mHeaderView, R.id.tv_exam_title);
        mExamTotalTimeTv = (TextView) ViewHolder.get(mHeaderView, R.id.tv_exam_time);
        mExamEndTimeTv = (TextView) ViewHolder.get(mHeaderView, R.id.tv_exam_endTime);
        mExamLineV = ViewHolder.get(mHeaderView, R.id.v_line_exam);
        mExamStatusFl = (FrameLayout) ViewHolder.get(mHeaderView, R.id.fl_exam_status);
        mExamStatusTv = (TextView) ViewHolder.get(mHeaderView, R.id.tv_exam_status);
        mExamResultTv = (TextView) ViewHolder.get(mHeaderView, R.id.tv_exam_result);
        mExamLl.setOnClickListener(this);

        mNewAnnouncementRedIv = (ImageView) ViewHolder.get(mHeaderView, R.id.iv_new_one_announcement);
        mNewHomeworRedIv = (ImageView) ViewHolder.get(mHeaderView, R.id.iv_new_one_homework);
        mMoreExamRedIv = (ImageView) ViewHolder.get(mHeaderView, R.id.iv_new_more_exam);
        mApplyToJoinCircle.setOnClickListener(this);
        mShowMore.setOnClickListener(this);
        findViewById(R.id.ll_announcement).setOnClickListener(this);
        mHomeWorkLl = (LinearLayout) findViewById(R.id.ll_homework);
        mHomeWorkLl.setOnClickListener(this);
        findViewById(R.id.ll_want_to_lecture).setOnClickListener(this);
        mSourceShareLl = (LinearLayout) findViewById(R.id.ll_source_share);
        mSourceShareLl.setOnClickListener(this);
        mShowHideIntroduceLayout.setOnClickListener(this);
        mUpperLevelCircleRl.setOnClickListener(this);
        findViewById(R.id.tv_show_more_topics).setOnClickListener(this);
        findViewById(R.id.tv_show_more_exams).setOnClickListener(this);
        // The no-circle scroll view gets the fade listener here, after mCircleTitleTv and
        // mShowCircleIv have been found, since the listener updates them.
        mRemindToJoinCircleNsv.setOnScrollChangedListener(onNotInScrollChangedListener);
        findViewById(R.id.ll_pay_favorite).setVisibility(View.GONE);
        findViewById(R.id.ll_pay_share).setOnClickListener(this);
        findViewById(R.id.ll_pay_present).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_buy_money)).setText(getString(R.string.join_immediately));
        findViewById(R.id.tv_buy_money).setOnClickListener(this);


    }

    /**
     * Fade listener for the circle lecture list. It uses the same ratio as the no-circle scroll
     * listener, with the offset taken from getScrollY because a ListView has no direct pixel
     * scroll offset.
     */
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            int scrollMinY = 0;
            int scrollMaxY = mCircleCoverHeight - DisplayUtil.dip2px(mBaseActivity, 39);
            // An estimate built from the first visible child. See getScrollY for how it is
            // computed and what it assumes.
            int getScrollY = getScrollY((ListView) view);
            float percentage = (float) Math.min(Math.max(getScrollY, scrollMinY), scrollMaxY) / scrollMaxY;
            int alpha = (int) (255 * percentage);
            findViewById(R.id.fl_circle_float_bar).getBackground().mutate().setAlpha(alpha);
            if (percentage > 0.2) {
                mBarSearchIv.setImageResource(R.drawable.float_bar_search_white);
                mShowCircleIv.setImageResource(R.drawable.show_circles_white);
                mMoreOperationIv.setImageResource(R.drawable.more_operation_white);
                mCircleTitleTv.setText(mCircleNameStr);

            } else {
                mBarSearchIv.setImageResource(R.drawable.float_bar_search);
                mShowCircleIv.setImageResource(R.drawable.show_circles);
                mMoreOperationIv.setImageResource(R.drawable.more_operation);
                mCircleTitleTv.setText("");

            }

        }
    };

    /**
     * Called by the list on pull-up. The next page is requested after one second, and both footer
     * indicators are stopped right after the request is queued, without waiting for the response.
     */
    @Override
    public void onLoadMore() {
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
     * Cleared when the taught-lecture button is tapped and restored by both callbacks of
     * getTeachLecture, so repeated taps start only one request at a time.
     */
    private boolean isCanClick = true;

    /**
     * Asks the server whether the item must be bought (type 1 = lecture, 2 = topic) and opens a
     * pay screen or the content screen depending on the Boolean result. Only one check runs at a
     * time; a second tap while one is running shows a toast instead.
     */
    private void checkTrade(final int type, final String itemId, final NewChairs.LectureListEntity curLecture, final int themeType, final int searchFlag) {
        if (mIsChecking) {
            ToastUtil.showToast(mBaseActivity, getString(R.string.jump_checking));
        } else {
            mIsChecking = true;
            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("access_token", LoginHelper.getAccessToken());
            requestParams.put("itemId", itemId);
            requestParams.put("itemType", String.valueOf(type));
            // Lecture checks also send the circle as typeId along with type "3"; topic checks send
            // only the item id and item type.
            if (type == 1) {
                requestParams.put("typeId", String.valueOf(mCircleId));
                requestParams.put("type", "3");
            }

            StringJsonObjectRequest<Boolean> requestaa = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().CHECK_IS_TRADE,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            ToastUtil.showErrorNet(mBaseActivity);
                            mIsChecking = false;
                        }
                    }, new StringJsonObjectRequest.Listener<Boolean>() {

                @Override
                public void onResponse(ObjectResult<Boolean> result) {
                    // An unsuccessful parse skips navigation entirely, but still reaches the reset
                    // of mIsChecking at the end of this method.
                    boolean isSuccess = Result.defaultParser(mBaseActivity, result, true);
                    if (isSuccess) {
                        // The application-wide activity array is cleared and rebuilt for each
                        // successful check: one entry for the circle, then one for the topic or
                        // the lecture's live id. Each entry uses the id as the key and the label
                        // as the value.
                        final JSONArray jsonArray = MyApplication.getInstance().getActivityJA();
                        jsonArray.clear();
                        com.alibaba.fastjson.JSONObject object1 = new com.alibaba.fastjson.JSONObject();
                        object1.put(String.valueOf(mCircleId), "circleId");
                        jsonArray.add(object1);
                        if (type == 2) {
                            com.alibaba.fastjson.JSONObject object2 = new com.alibaba.fastjson.JSONObject();
                            object2.put(String.valueOf(itemId), "topicId");
                            jsonArray.add(object2);
                        } else if (type == 1) {
                            com.alibaba.fastjson.JSONObject object2 = new com.alibaba.fastjson.JSONObject();
                            object2.put(String.valueOf(curLecture.getLiveId()), "liveId");
                            jsonArray.add(object2);
                        }
                        // For topics, a true result opens the paid-theme screen; otherwise
                        // themeType 0 opens TopicDetailActivity and any other value opens
                        // DefaultTopicDetailActivity.
                        if (type == 2) {
                            Intent intent;
                            if (result.getData()) {
                                intent = new Intent(mBaseActivity, PayThemeActivity.class);
                                intent.putExtra("themeType", themeType);
                                intent.putExtra("hideCircle", true);
                            } else if (themeType == 0)
                                intent = new Intent(mBaseActivity, TopicDetailActivity.class);
                            else
                                intent = new Intent(mBaseActivity, DefaultTopicDetailActivity.class);
                            intent.putExtra("circleId", mCircleId);
                            intent.putExtra("topicId", itemId);
                            intent.putExtra("exitFlag", mExitFlag);
                            intent.putExtra("searchFlag", searchFlag);
                            startActivity(intent);
                        } else if (type == 1) {
                            // For lectures: state 1 opens the self-learning screen or its pay
                            // screen. Otherwise, the logged-in user's own lecture opens the
                            // lecturer's live room, and anyone else gets the live room or its pay
                            // screen. curLecture is only read on this type 1 path, because topic
                            // calls pass null.
                            if (curLecture.getState() == 1) {
                                Intent intent;
                                if (result.getData()) {
                                    intent = new Intent(mBaseActivity, PaySelfLearningActivity.class);
                                    intent.putExtra("goodsId", curLecture.getGoodsId());
                                } else
                                    intent = new Intent(mBaseActivity, SelfLearningActivity.class);
                                intent.putExtra("lectureId", String.valueOf(curLecture.getId()));
                                intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                                intent.putExtra("lectureTitle", curLecture.getName());
                                intent.putExtra("lectureDesc", curLecture.getDescription());
                                intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                                intent.putExtra("circleId", mCircleId);
                                intent.putExtra("hideCircle", true);
                                startActivity(intent);
                            } else if (String.valueOf(curLecture.getUserId()).equals(
                                    mBaseActivity.mLoginUser.getUserId())) {
                                Intent intent = new Intent(mBaseActivity, LecturerLiveRoomActivity.class);
                                intent.putExtra("lectureId", String.valueOf(itemId));
                                intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                                intent.putExtra("lectureTitle", curLecture.getName());
                                intent.putExtra("lectureDesc", curLecture.getDescription());
                                startActivity(intent);
                            } else {
                                Intent intent;
                                if (result.getData()) {
                                    intent = new Intent(mBaseActivity, PayLiveLectureActivity.class);
                                    intent.putExtra("goodsId", curLecture.getGoodsId());
                                    intent.putExtra("hideCircle", true);
                                } else
                                    intent = new Intent(mBaseActivity, LiveRoomActivity.class);
                                intent.putExtra("lectureId", String.valueOf(itemId));
                                intent.putExtra("liveId", String.valueOf(curLecture.getLiveId()));
                                intent.putExtra("startTime", DateFormatUtil.getLivingStartTime(curLecture.getStarttime()));
                                intent.putExtra("lectureTitle", curLecture.getName());
                                intent.putExtra("lectureDesc", curLecture.getDescription());
                                intent.putExtra("lectureCoverUrl", curLecture.getCoverurl());
                                intent.putExtra("state", curLecture.getState());
                                intent.putExtra("circleId", mCircleId);
                                startActivity(intent);
                            }
                        }
                    }
                    // Reached after every parsed response, successful or not, so the next check
                    // can run. The error listener clears the flag itself.
                    mIsChecking = false;
                }
            }, Boolean.class, requestParams);
            mBaseActivity.addDefaultRequest(requestaa);
        }
    }

    /**
     * Approximates the pixel scroll offset as (first visible position * first child's height)
     * minus that child's top. For example, position 2, height 300 and top -120 give 120 + 600 =
     * 720. It treats every row as having the first visible child's height, and returns 0 when the
     * list has no children.
     */
    public int getScrollY(ListView lisv) {
        View c = lisv.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = lisv.getFirstVisiblePosition();
        int top = c.getTop();
        return -top + firstVisiblePosition * c.getHeight();
    }

    /**
     * Always reloads the circle detail, topics and red points, but reloads lecture page 1 only on
     * the first load, a circle change, a flush flag or a home click. When this runs, mCircleId may
     * still hold the previous circle's id.
     */
    private void loadCircleData(int circleId) {
        if (circleId != 0) {
            loadOneCircle(circleId);
            if (isFirstLoad || mCircleId != circleId || isNeedFlush || isClickHome) {
                // Both one-shot flags are cleared before the request so later calls with the same
                // circle keep the current pages, unless isNeedFlush is set.
                isFirstLoad = false;
                isClickHome = false;
                mStartPageNumber = 1;
                loadCircleLectures(circleId);
            }
            loadCircleTopics(circleId);
            addRedPoint(circleId);

        }
    }

    /**
     * Dispatches taps from the floating bar, the header, the exam item and the bottom pay bar.
     * Several branches open CircleOrderActivity with the current circle, logo or icon, name and
     * goods id.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_show_circles:
                if (mShowCircleListener != null)
                    mShowCircleListener.onShowCircle();
                break;
            case R.id.float_bar_search:
                startActivity(new Intent(mBaseActivity, ChairSearchActivity.class));
                break;
            case R.id.iv_more_operation:
                mCirclePopupWindow.showHideWindow(mMoreOperationIv);
                break;
            case R.id.item_exam_ll:
                if (mExamBean != null) {
                    // An exam that has timed out without a submission, or one whose start time is
                    // still ahead of the device clock, only shows a toast and does not open.
                    if (mExamBean.getOuttimeFlag() == 1 && mExamBean.getSubmitFlag() == 0) {
                        ToastUtil.showToast(mBaseActivity, getString(R.string.exam_outtime));
                        return;
                    }
                    if (mExamBean.getStartTime() > System.currentTimeMillis()) {
                        ToastUtil.showToast(mBaseActivity, getString(R.string.exam_not_start));
                        return;
                    }
                    Intent intent2 = new Intent(mBaseActivity, OneExamActivity.class);
                    intent2.putExtra("examId", mExamBean.getExamId());
                    intent2.putExtra("examName", mExamBean.getExamName());
                    intent2.putExtra("duration", mExamBean.getExamDuration());
                    startActivity(intent2);
                }
                break;
            case R.id.ll_pay_share:
                showWxShareWindow(mCircleCoverIv);
                break;
            case R.id.ll_pay_present:
                startActivity(new Intent(mBaseActivity, CircleOrderActivity.class).
                        putExtra("circleLogo", mCircleLogo).
                        putExtra("name", mCircleNameStr).
                        putExtra("circleId", String.valueOf(mCircleId)).
                        putExtra("goodsId", mGoodsId).
                        putExtra("state", 2));
                break;
            // The pay bar's join label and the renew link share this branch and open the order
            // screen in renew mode.
            case R.id.tv_buy_money:
            case R.id.tv_immediately_renew:
                intent = new Intent(mBaseActivity, CircleOrderActivity.class);
                intent.putExtra("circleId", String.valueOf(mCircleId));
                intent.putExtra("circleLogo", mLearningCircle.getIcon());
                intent.putExtra("name", mCircleNameStr);
                intent.putExtra("goodsId", mGoodsId);
                intent.putExtra("isRenew", true);
                startActivity(intent);
                break;
            case R.id.ll_showhide_introduce:
                // Toggles the introduction; showIntroduce(true) also shows the arrow, while hiding
                // it leaves the arrow as it was.
                if (mCircleIntroduceLayout.getVisibility() == View.VISIBLE) {
                    showIntroduce(false);
                } else {
                    showIntroduce(true);
                }
                break;
            case R.id.rl_upper_level_circle:
                intent = new Intent(mBaseActivity, LearningCircleDetailActivity.class);
                intent.putExtra("circleId", mUpperLevelCircleId);
                startActivity(intent);
                break;
            case R.id.apply_to_join_circle:
                // While isInvalid is true, the button sends a join request, asking for a reason
                // first when mIsNeedReason is set. When it is false, the button text was set to
                // renew by showLearningCircle, and the tap opens the order screen.
                if (isInvalid) {
                    if (mIsNeedReason) {
                        JoinCircleDialog dialog = new JoinCircleDialog(mBaseActivity, mHint);
                        dialog.setListener(this);
                        dialog.showDialog();
                    } else
                        applyToJoinCircle(mCircleId, null);
                } else {
                    startActivity(new Intent(mBaseActivity, CircleOrderActivity.class).
                            putExtra("circleId", String.valueOf(mCircleId)).
                            putExtra("circleLogo", mLearningCircle.getIcon()).
                            putExtra("name", mCircleNameStr).
                            putExtra("goodsId", mGoodsId).
                            putExtra("isRenew", true));
                }
                break;
            case R.id.ll_announcement:
                startActivity(new Intent(mBaseActivity, AnnouncementActivity.class).putExtra("circleId", mCircleId));
                break;
            case R.id.ll_homework:
                startActivity(new Intent(mBaseActivity, MyHomeworkActivity.class).putExtra("circleId", mCircleId));
                break;
            case R.id.ll_source_share:
                startActivity(new Intent(mBaseActivity, CircleSourceShareActivtity.class).putExtra("circleId", mCircleId));
                break;
            case R.id.ll_want_to_lecture:
                // isCanClick blocks new taps until getTeachLecture's request finishes,
                // successfully or not.
                if (isCanClick) {
                    isCanClick = false;
                    getTeachLecture();
                }
                break;
            case R.id.tv_show_more_exams:
                startActivity(new Intent(mBaseActivity, MoreExamActivity.class).putExtra("circleId", mCircleId).putExtra("examId", mShowExamId));
                break;
            case R.id.tv_show_more_topics:
                intent = new Intent(mBaseActivity, LearningTopicsActivity.class);
                intent.putExtra("circleId", mCircleId);
                intent.putExtra("exitFlag", mExitFlag);
                intent.putExtra("hideCircle", true);
                intent.putExtra("isInvalid", isInvalid);
                // The fee flag uses the same pay-mode test as loadOneCircle: sold goods, user not
                // joined, and not yet traded.
                if (mGoodsId > 0 && mLearningCircle.getExitFlag() != FLAG_USER_JOINED_THE_CIRCLE && !mLearningCircle.getIsTrade())
                    intent.putExtra("isShowFee", true);
                else
                    intent.putExtra("isShowFee", false);
                startActivity(intent);
                break;
            case R.id.tv_show_more:
                startActivity(new Intent(mBaseActivity, AllLectureAcitivity.class).putExtra("circleId", mCircleId).putExtra("hideCircle", true).putExtra("isInvalid", isInvalid));
                break;
            default:
                break;
        }
    }


    /**
     * When the event names a different circle, lectures are set to reload from page 1 and the old
     * exam area is hidden until loadExams finds an exam. The content switch then runs whether or
     * not the id changed.
     */
    @Subscribe
    public void onRefreshEvent(RefreshCircleFragmentEvent event) {
        if (mCircleId != event.getCircleId()) {
            isNeedFlush = false;
            isFirstLoad = true;
            mExamAreaLL.setVisibility(View.GONE);
        }
        changeFragementContent(event.getCircleId());
    }

    @Subscribe
    public void onHidePopupWindow(HidePopupWindowEvent event) {
        if (mCirclePopupWindow != null) {
            mCirclePopupWindow.hideWindow();
        }
    }

    /**
     * A pending share jump, marked by "isShared" equal to "3" for this circle, opens the shared
     * topic on return. shareJumpTopic resets the marker so this fires only once. The dots are
     * recounted on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (MyApplication.getInstance().getmJsonObj("isShared").equals("3")) {
            if (mCircleId == Integer.parseInt(MyApplication.getInstance().getmJsonObj("circleId"))) {
                shareJumpTopic();
            }
        }
        addRedPoint(mCircleId);
    }

    /**
     * Handles four UI update actions from the message helper's filter. It reloads content, reloads
     * lectures or sets dots depending on the push type and on whether the push concerns the
     * current circle.
     */
    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", 0);
            int operation = intent.getIntExtra("operation", 0);
            intent.getIntExtra("number", 0);
            long messsageId = intent.getLongExtra("messageId", -1);
            try {
                if (intent.getAction().equals("action.ui.my.message.update")) {
                    if (operation == 1) {
                        // For the membership push types, the stored push is looked up by id, and
                        // its from-user id is compared with the current circle id. A match reloads
                        // the whole circle view, and TYPE_IN_CIRCLE pushes are also sent to be
                        // marked read.
                        if (type == PushType.TYPE_IN_CIRCLE || type == PushType.TYPE_NOT_IN_CIRCLE || type == PushType.TYPE_CIRCLE_MANAGER || type == PushType.TYPE_CIRCLE_OWNER) {
                            PushMessage pushMessage = PushMessageDao.getInstance().queryByMessageId(messsageId);
                            if (pushMessage != null) {
                                if (pushMessage.getFromUserId().equals(String.valueOf(mCircleId))) {
                                    changeFragementContent(mCircleId);
                                    if (type == PushType.TYPE_IN_CIRCLE) {
                                        Message message = new Message();
                                        message.what = HandlerMessafeUtil.SET_MESSAGE_READ_2;
                                        message.obj = String.valueOf(messsageId);
                                        MyApplication.getHandlerMessafeUtil().sendMessage(message);
                                    }
                                }
                            }
                        } else if (type == PushType.TYPE_NEW_LIVING || type == PushType.TYPE_NEW_SELFLEARNING) {
                            PushMessage pushMessage = PushMessageDao.getInstance().queryByMessageId(messsageId);
                            if (pushMessage != null && pushMessage.getFromUserId().equals(String.valueOf(mCircleId))) {
                                isFirstLoad = false;
                                isClickHome = false;
                                mStartPageNumber = 1;
                                loadCircleLectures(mCircleId);
                            }
                        } else if (type == PushType.TYPE_DELETE_LECTURE || type == PushType.TYPE_CANCLE_PUBLISH_LECTURE) {
                            PushMessage pushMessage = PushMessageDao.getInstance().queryByMessageId(messsageId);
                            if (pushMessage != null && parseMsgToJson(pushMessage.getContent())) {
                                for (int i = 0; i < mRelatedLectureList.size(); i++) {
                                    if (mRelatedLectureList.get(i).getId() == jsonObject.getInt("lectureId")) {
                                        isFirstLoad = false;
                                        isClickHome = false;
                                        mStartPageNumber = 1;
                                        loadCircleLectures(mCircleId);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                } else if (intent.getAction().equals("action.ui.other.update")) {
                    if (operation == 1) {
                        if (type == PushType.TYPE_NEW_HOMEWORK) {
                            // Homework dots are skipped when AppIds.isApp3() is true; addRedPoint
                            // likewise forces the homework count to 0 there.
                            if (!AppIds.isApp3()) {
                                mHomeWorkNum = PushMessageDao.getInstance().queryHomeCount(PushType.TYPE_NEW_HOMEWORK, LoginHelper.getLoginUserId(), mCircleId, mShowExamId);
                                if (mHomeWorkNum == 0) {
                                    mNewHomeworRedIv.setVisibility(View.GONE);
                                    addRedPoint(mCircleId);
                                } else {
                                    mNewHomeworRedIv.setVisibility(View.VISIBLE);
                                }
                            }
                        } else if (type == PushType.TYPE_NEW_EXAM) {
                            // A new exam with the exam area hidden makes the area visible. The
                            // new-exam dot is then shown only when more than one unread exam is
                            // counted, while a visible area shows the dot for any count above 0.
                            mExamNum = PushMessageDao.getInstance().queryHomeCount(PushType.TYPE_NEW_EXAM, LoginHelper.getLoginUserId(), mCircleId, mShowExamId);
                            if (mExamNum == 0) {
                                mMoreExamRedIv.setVisibility(View.GONE);
                                addRedPoint(mCircleId);
                            } else {
                                if (mExamAreaLL.getVisibility() == View.VISIBLE) {
                                    mMoreExamRedIv.setVisibility(View.VISIBLE);
                                } else if (mExamAreaLL.getVisibility() == View.GONE) {
                                    mExamAreaLL.setVisibility(View.VISIBLE);
                                    if (mExamNum > 1)
                                        mMoreExamRedIv.setVisibility(View.VISIBLE);
                                }
                            }
                        } else if (type == PushType.TYPE_NEW_ANNOUNCEMENT) {
                            mAnnounceMentNum = PushMessageDao.getInstance().queryHomeCount(PushType.TYPE_NEW_ANNOUNCEMENT, LoginHelper.getLoginUserId(), mCircleId, mShowExamId);
                            if (mAnnounceMentNum == 0) {
                                mNewAnnouncementRedIv.setVisibility(View.GONE);
                                addRedPoint(mCircleId);
                            } else {
                                mNewAnnouncementRedIv.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else if (intent.getAction().equals("action.ui.make.read.finish")) {
                    addRedPoint(mCircleId);
                } else if (intent.getAction().equals("action.ui.load.finish")) {
                    if (type == PushType.TYPE_NEW_EXAM) {
                        if (mExamAreaLL.getVisibility() == View.GONE) {
                            Log.e("mjn", "set 0");
                            MyApplication.getHandlerMessafeUtil().setmNewExamNum(0);
                            PushMessageNumDao.getInstance().deleteByCircleIdAndType(String.valueOf(mCircleId), type);
                            List<PushMessage> pushMessageList = PushMessageDao.getInstance().queryByType(PushType.TYPE_NEW_EXAM, mCircleId, false);
                            if (pushMessageList != null) {
                                if (pushMessageList.size() > 0) {
                                    for (int i = 0; i < pushMessageList.size(); i++) {
                                        if (!pushMessageList.get(i).getFromUserId().equals(String.valueOf(mCircleId))) {
                                            return;
                                        }
                                    }
                                    mMoreExamRedIv.setVisibility(View.GONE);
                                    Message message = new Message();
                                    message.what = HandlerMessafeUtil.DELETE_MESSAGES_3;
                                    message.arg1 = PushType.TYPE_NEW_EXAM;
                                    message.arg2 = mCircleId;
                                    MyApplication.getHandlerMessafeUtil().sendMessage(message);
                                }
                            }
                        } else {
                            addRedPoint(mCircleId);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.showToast(mBaseActivity, mBaseActivity.getString(R.string.parse_error));
            }
        }
    };

    /**
     * Recomputes every red dot for the circle. It marks membership pushes that mention the circle
     * as read, then sets the homework, exam and announcement dots from local unread counts, a
     * server map of comma-separated circle ids per type, and stored count rows. Finally it derives
     * the more-circles dot from what remains unread.
     */
    private void addRedPoint(int circleId) {
        try {
            // The in-circle and not-in-circle unread lists are merged; if the first query returns
            // null, the second list is used on its own.
            List<PushMessage> pushMessageList = PushMessageDao.getInstance().queryNotReadByTypeAndToUserId(PushType.TYPE_IN_CIRCLE, LoginHelper.getLoginUserId());

            if (pushMessageList == null) {
                pushMessageList = PushMessageDao.getInstance().queryNotReadByTypeAndToUserId(PushType.TYPE_NOT_IN_CIRCLE, LoginHelper.getLoginUserId());
            } else {
                pushMessageList.addAll(PushMessageDao.getInstance().queryNotReadByTypeAndToUserId(PushType.TYPE_NOT_IN_CIRCLE, LoginHelper.getLoginUserId()));
            }
            if (pushMessageList != null) {
                if (pushMessageList.size() > 0) {
                    // Each message is handled separately: if its JSON content has a non-null key
                    // equal to the circle id, its id is sent alone to be marked read. Content that
                    // is not JSON throws, which ends the whole method in the catch below and
                    // leaves the later dots unchanged.
                    for (int i = 0; i < pushMessageList.size(); i++) {
                        String messageIds = "";
                        JSONObject jsonObject = new JSONObject(pushMessageList.get(i).getContent());
                        if (jsonObject != null) {
                            if (!jsonObject.isNull(String.valueOf(circleId))) {
                                messageIds += pushMessageList.get(i).getMessageId() + ",";
                            }

                        }
                        if (messageIds.length() > 0) {
                            Message message = new Message();
                            message.what = HandlerMessafeUtil.SET_MESSAGE_READ_2;
                            message.obj = messageIds.substring(0, messageIds.length() - 1);
                            MyApplication.getHandlerMessafeUtil().sendMessage(message);
                        }
                    }
                }
            }
            int serverShowHomework = 0;
            // The server map is keyed by the push type as a string; each value is a list of circle
            // ids joined by commas.
            JSONObject circleJson = MyApplication.getHandlerMessafeUtil().getmCircleTypeJson();
            if (AppIds.isApp3()) {
                mHomeWorkNum = 0;
            } else {
                mHomeWorkNum = PushMessageDao.getInstance().queryHomeCount(PushType.TYPE_NEW_HOMEWORK, LoginHelper.getLoginUserId(), circleId, mShowExamId);

                if (circleJson != null) {
                    if (!circleJson.isNull(String.valueOf(PushType.TYPE_NEW_HOMEWORK))) {
                        // A single id is compared directly, and several ids are tested with
                        // contains; for example "7,12" marks circle 12. Either way
                        // serverShowHomework becomes 1.
                        if (circleJson.getString(String.valueOf(PushType.TYPE_NEW_HOMEWORK)).split(",").length == 1) {
                            if (circleJson.getString(String.valueOf(PushType.TYPE_NEW_HOMEWORK)).equals(String.valueOf(mCircleId))) {
                                serverShowHomework = 1;
                            }
                        } else {
                            if (Arrays.asList(circleJson.getString(String.valueOf(PushType.TYPE_NEW_HOMEWORK)).split(",")).contains(String.valueOf(mCircleId))) {
                                serverShowHomework = 1;
                            }
                        }
                    }
                }
                if (mHomeWorkNum > 0 || serverShowHomework > 0) {
                    mNewHomeworRedIv.setVisibility(View.VISIBLE);
                } else {
                    mNewHomeworRedIv.setVisibility(View.GONE);
                }
                // A stored count row above 0 turns the homework dot on even when the local and
                // server checks above left it off.
                List<PushMessageNum> pushMsgHomeworkNumList = PushMessageNumDao.getInstance().queryByCircleIdAndType(String.valueOf(circleId), PushType.TYPE_NEW_HOMEWORK);
                if (pushMsgHomeworkNumList != null) {
                    if (pushMsgHomeworkNumList.size() > 0) {
                        if (pushMsgHomeworkNumList.get(0).getNum() > 0) {
                            mNewHomeworRedIv.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            mExamNum = PushMessageDao.getInstance().queryHomeCount(PushType.TYPE_NEW_EXAM, LoginHelper.getLoginUserId(), circleId, mShowExamId);
            int serverExamNum = 0;
            int serverShowExam = 0;
            // For exams, serverShowExam is 1 when this circle is listed, and serverExamNum is 1
            // when any other circle may be listed. For example, "12" with circle 12 gives 1 and 0,
            // "5" gives 0 and 1, and "5,12" gives 1 and 1.
            if (circleJson != null) {
                if (!circleJson.isNull(String.valueOf(PushType.TYPE_NEW_EXAM))) {
                    if (circleJson.getString(String.valueOf(PushType.TYPE_NEW_EXAM)).split(",").length == 1) {
                        if (circleJson.getString(String.valueOf(PushType.TYPE_NEW_EXAM)).equals(String.valueOf(mCircleId))) {
                            serverShowExam = 1;
                        } else {
                            serverExamNum = 1;
                        }
                    } else {
                        if (Arrays.asList(circleJson.getString(String.valueOf(PushType.TYPE_NEW_EXAM)).split(",")).contains(String.valueOf(mCircleId))) {
                            serverShowExam = 1;
                        }
                        serverExamNum = 1;
                    }
                }
            }
            if (mExamNum > 0) {
                mMoreExamRedIv.setVisibility(View.VISIBLE);
            } else {
                mMoreExamRedIv.setVisibility(View.GONE);
            }
            List<PushMessageNum> pushMsgExamNumList = PushMessageNumDao.getInstance().queryByCircleIdAndType(String.valueOf(circleId), PushType.TYPE_NEW_EXAM);
            if (pushMsgExamNumList != null) {
                if (pushMsgExamNumList.size() > 0) {
                    // The stored count must exceed serverShowExam to show the dot, so a count of 1
                    // that only repeats the server's flag for this circle leaves it hidden.
                    if (pushMsgExamNumList.get(0).getNum() > serverShowExam) {
                        mMoreExamRedIv.setVisibility(View.VISIBLE);
                    }
                }
            }


            // With no exam shown, a server flag or an excess stored count asks the handler to
            // fetch unread exam messages for this circle. The stored count row is deleted right
            // after, so the same count does not trigger the fetch again.
            if (mExamAreaLL.getVisibility() == View.GONE) {
                if (serverShowExam != 0 || (pushMsgExamNumList != null && pushMsgExamNumList.size() > 0 && pushMsgExamNumList.get(0).getNum
                        () > serverShowExam)) {
                    Log.e("mjn", "load server message");
                    Message message = new Message();
                    message.what = HandlerMessafeUtil.GET_NOT_READ_MESSAGES_4;
                    message.arg1 = PushType.TYPE_NEW_EXAM;
                    message.arg2 = circleId;
                    MyApplication.getHandlerMessafeUtil().sendMessage(message);
                    PushMessageNumDao.getInstance().deleteByCircleIdAndType(String.valueOf(mCircleId), PushType.TYPE_NEW_EXAM);
                }
            } else {
                // With an exam shown, the fetch happens only when the server flags this circle,
                // nothing is unread locally, and the stored count is above 1.
                if (serverShowExam == 1 && mExamNum == 0 && pushMsgExamNumList != null && pushMsgExamNumList.size() > 0 && pushMsgExamNumList.get(0).getNum
                        () > serverShowExam) {
                    Log.e("mjn1", "load server message");
                    Message message = new Message();
                    message.what = HandlerMessafeUtil.GET_NOT_READ_MESSAGES_4;
                    message.arg1 = PushType.TYPE_NEW_EXAM;
                    message.arg2 = circleId;
                    MyApplication.getHandlerMessafeUtil().sendMessage(message);
                    PushMessageNumDao.getInstance().deleteByCircleIdAndType(String.valueOf(mCircleId), PushType.TYPE_NEW_EXAM);

                }
            }
            // If the shown exam has its own unread entry, it is counted once in mShowExamNum and
            // its value is sent for deletion. When no other exams are unread locally or flagged by
            // the server, the dot and the helper's new-exam counter are also cleared.
            int mShowExamNum = 0;
            JSONObject jsonObject = PushMessageDao.getInstance().queryHomeExamCount(PushType.TYPE_NEW_EXAM, LoginHelper.getLoginUserId(), circleId, mShowExamId);
            if (jsonObject != null) {
                if (!jsonObject.isNull(String.valueOf(mShowExamId))) {
                    mShowExamNum = 1;
                    if (mExamNum == 0) {
                        if (serverExamNum != 1) {
                            mMoreExamRedIv.setVisibility(View.GONE);

                            if (MyApplication.getHandlerMessafeUtil().getmNewExamNum() == 1) {
                                MyApplication.getHandlerMessafeUtil().setmNewExamNum(0);
                            }
                            if (jsonObject != null) {
                                if (!jsonObject.isNull(String.valueOf(PushType.TYPE_NEW_EXAM))) {
                                    jsonObject.remove(String.valueOf(PushType.TYPE_NEW_EXAM));
                                }
                            }
                        }
                        PushMessageNumDao.getInstance().deleteByCircleIdAndType(String.valueOf(mCircleId), PushType.TYPE_NEW_EXAM);
                    }
                    Message message = new Message();
                    message.what = HandlerMessafeUtil.DELETE_MESSAGES_3;
                    message.obj = jsonObject.getString(String.valueOf(mShowExamId));
                    MyApplication.getHandlerMessafeUtil().sendMessage(message);
                }
            }
            // Announcements follow the same rules as homework: a local unread count, the server
            // map, or a stored count row above 0 shows the dot.
            mAnnounceMentNum = PushMessageDao.getInstance().queryHomeCount(PushType.TYPE_NEW_ANNOUNCEMENT, LoginHelper.getLoginUserId(), circleId, mShowExamId);
            int serverShowAnnouncement = 0;
            if (circleJson != null) {
                if (!circleJson.isNull(String.valueOf(PushType.TYPE_NEW_ANNOUNCEMENT))) {
                    if (circleJson.getString(String.valueOf(PushType.TYPE_NEW_ANNOUNCEMENT)).split(",").length == 1) {
                        if (circleJson.getString(String.valueOf(PushType.TYPE_NEW_ANNOUNCEMENT)).equals(String.valueOf(mCircleId))) {
                            serverShowAnnouncement = 1;
                        }
                    } else {
                        if (Arrays.asList(circleJson.getString(String.valueOf(PushType.TYPE_NEW_ANNOUNCEMENT)).split(",")).contains(String.valueOf(mCircleId))) {
                            serverShowAnnouncement = 1;
                        }
                    }
                }
            }

            if (mAnnounceMentNum > 0 || serverShowAnnouncement > 0) {
                mNewAnnouncementRedIv.setVisibility(View.VISIBLE);
            } else {
                mNewAnnouncementRedIv.setVisibility(View.GONE);
            }
            List<PushMessageNum> pushMsgAnnouncementNumList = PushMessageNumDao.getInstance().queryByCircleIdAndType(String.valueOf(circleId), PushType.TYPE_NEW_ANNOUNCEMENT);
            if (pushMsgAnnouncementNumList != null) {
                if (pushMsgAnnouncementNumList.size() > 0) {
                    if (pushMsgAnnouncementNumList.get(0).getNum() > 0) {
                        mNewAnnouncementRedIv.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Stored counts for the other message types of this circle; the query's flag follows
            // AppIds.isApp3().
            List<PushMessageNum> pushMessageNumList;
            if (AppIds.isApp3()) {
                pushMessageNumList = PushMessageNumDao.getInstance().queryOtherByCircleId(String.valueOf(circleId), true);
            } else {
                pushMessageNumList = PushMessageNumDao.getInstance().queryOtherByCircleId(String.valueOf(circleId), false);

            }

            // The more-circles count is the total unread for a view code (4 or 1 depending on the
            // app), minus what this screen already shows, plus the other stored counts. For
            // example, 6 - 1 - 2 - 0 - 1 = 2, plus stored counts of 3, gives 5, so the dot shows.
            if (AppIds.isApp3()) {
                mMoreCircleMsgNum = PushMessageDao.getInstance().queryCountNotReadMsgByView(4) - mAnnounceMentNum - mExamNum - mShowExamNum;

            } else {
                mMoreCircleMsgNum = PushMessageDao.getInstance().queryCountNotReadMsgByView(1) - mHomeWorkNum - mAnnounceMentNum - mExamNum - mShowExamNum;
            }
            if (pushMessageNumList != null) {
                if (pushMessageNumList.size() > 0) {
                    for (int i = 0; i < pushMessageNumList.size(); i++) {
                        mMoreCircleMsgNum += pushMessageNumList.get(i).getNum();
                    }
                }
            }
            // A count of 0 or below, which the subtraction above can produce, hides the dot.
            if (mMoreCircleMsgNum <= 0) {
                mMoreCircleRedIv.setVisibility(View.GONE);
            } else {
                mMoreCircleRedIv.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reacts to payment, renewal and exit results sent from other screens.
     */
    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action.myorder.pay.result")) {
                boolean payResult = intent.getBooleanExtra("payResult", false);
                long payGoodsId = intent.getLongExtra("goodsId", 0);
                // Only a successful payment for this circle's goods id reloads the detail, exams,
                // topics and lectures, with lectures restarting from page 1.
                if (payResult && payGoodsId == mGoodsId) {
                    loadOneCircle(mCircleId);
                    loadExams();
                    loadCircleTopics(mCircleId);
                    mStartPageNumber = 1;
                    loadCircleLectures(mCircleId);
                }

            } else if (action.equals("action.renew.success.result")) {
                sendRefresMyCirclesEvent(2);
            } else if (action.equals("action.topic.lecture.renew")) {
                // The order screen opens in renew mode; this reads mLearningCircle, so it assumes
                // the detail has loaded.
                startActivity(new Intent(mBaseActivity, CircleOrderActivity.class).
                        putExtra("circleId", String.valueOf(mCircleId)).
                        putExtra("circleLogo", mLearningCircle.getIcon()).
                        putExtra("name", mCircleNameStr).
                        putExtra("goodsId", mGoodsId).
                        putExtra("isRenew", true));
            } else if (action.equals("action.topic.lecture.exit.circle")) {
                // Leaves the circle directly, without the confirmation dialog that the exit entry
                // points show.
                leaveCircle(mCircleId);
            }

        }
    };

    /**
     * Removes the circle's alarms and asks the message helper to delete all of the user's push
     * messages for it, sent as ids joined by commas (for example, 4 and 9 become "4,9"). Nothing
     * is sent when the list is null or empty.
     */
    private void deletePushMsgByCircleId(int circleId) {
        List<PushMessage> pushMessageList = PushMessageDao.getInstance().queryByCircleId(LoginHelper.getLoginUserId(), circleId);
        AlarmController.deleteAlarmByCicleId(mBaseActivity, circleId);
        if (pushMessageList != null) {
            if (pushMessageList.size() > 0) {
                String messageIds = "";
                for (int i = 0; i < pushMessageList.size(); i++) {
                    messageIds += pushMessageList.get(i).getMessageId() + ",";
                }
                Message message = new Message();
                message.what = HandlerMessafeUtil.DELETE_MESSAGES_3;
                message.obj = messageIds.substring(0, messageIds.length() - 1);
                MyApplication.getHandlerMessafeUtil().sendMessage(message);
            }
        }
    }

    private void shareJumpTopic() {
        // The share marker is reset before reading the rest, so onResume and loadOneCircle do not
        // repeat the jump. "topicType" and "searchFlag" must hold integers, or parseInt throws.
        MyApplication.getInstance().setmJsonObj("isShared", "0");
        String topicId = MyApplication.getInstance().getmJsonObj("topicId");
        int themeType = Integer.parseInt(MyApplication.getInstance().getmJsonObj("topicType"));
        int searchFlag = Integer.parseInt(MyApplication.getInstance().getmJsonObj("searchFlag"));
        checkTrade(2, topicId, null, themeType, searchFlag);
    }


    /**
     * A new share window is built on each call and anchored at the bottom center of the given
     * view.
     */
    private void showWxShareWindow(View v) {
        mWxShareWindow = new WxShareWindow(mBaseActivity, this);
        mWxShareWindow.setShareCircle(mCircleNameStr, "111", String.valueOf(mCircleId));
        mWxShareWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Called by JoinCircleDialog with the reason the user typed.
     */
    @Override
    public void onApplyToJoinCircle(String reason) {
        applyToJoinCircle(mCircleId, reason);
    }

    /**
     * Fetches the circle detail and applies it. It sets isInvalid, the manager flag, the
     * join-reason settings and the goods id, then lays out either pay mode or the normal circle
     * view, and finally lets topics render through SHOW_TOPIC.
     */
    private void loadOneCircle(final int circleId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("circleId", String.valueOf(circleId));
        params.put("switchFlag", "1");

        StringJsonObjectRequest<LearningCircle> requestSource = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().LEARNING_CIRCLE_DETAIL,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(mBaseActivity);
                        // SHOW_TOPIC is sent here too, so a failed circle request still lets a
                        // loaded topic list attempt to render.
                        mHandler.sendEmptyMessage(SHOW_TOPIC);
                    }
                }, new StringJsonObjectRequest.Listener<LearningCircle>() {

            @Override
            public void onResponse(ObjectResult<LearningCircle> result) {
                boolean isSuccess = Result.defaultParser(mBaseActivity, result, true);
                if (isSuccess && result.getData() != null) {
                    final LearningCircle learningCircle = result.getData();
                    isInvalid = learningCircle.getIsInvalid();
                    // The user counts as this circle's manager when the logged-in user id equals
                    // the circle's user id.
                    if (mBaseActivity.mLoginUser.getUserId().equals(String.valueOf(learningCircle.getUserId()))) {
                        mIsCircleManager = true;
                    } else {
                        mIsCircleManager = false;
                    }
                    if (!learningCircle.isRequestReason()) {
                        mIsNeedReason = true;
                        mHint = learningCircle.getJoinCirclePrompt();
                    } else {
                        mIsNeedReason = false;
                    }
                    mLearningCircle = learningCircle;
                    // mCircleLogo is the full download URL of the icon, passed to the give order
                    // screen; other order screens pass the raw icon value.
                    mCircleLogo = MyApplication.getInstance().getConfig().downloadUrl + mLearningCircle.getIcon();
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    mGoodsId = learningCircle.getGoodsId();
                    // Users who have not joined see how many private lectures joining would
                    // reveal, but only when there is at least one.
                    if (learningCircle.getExitFlag() != FLAG_USER_JOINED_THE_CIRCLE && learningCircle.getPrivateLecture() > 0) {
                        mPrivateNumTv.setVisibility(View.VISIBLE);
                        mPrivateNumTv.setText("有" + learningCircle.getPrivateLecture() + "个私有讲座加入学习圈后可见");
                    } else {
                        mPrivateNumTv.setVisibility(View.GONE);
                    }
                    // Pay mode, used for sold goods that the user has not joined or traded, leaves
                    // a 50 dp bottom margin so the pay bar does not cover the last lecture.
                    // Otherwise the list fills the screen.
                    if (mGoodsId > 0 && learningCircle.getExitFlag() != FLAG_USER_JOINED_THE_CIRCLE && !learningCircle.getIsTrade()) {
                        layoutParams.setMargins(0, 0, 0, DisplayUtil.dip2px(mBaseActivity, 50));
                        mRelatedLectureLv.setLayoutParams(layoutParams);
                        showPayCircle(learningCircle);
                        mRelatedLectureAdapter.setHideTag(true, learningCircle.getExitFlag(), true);
                    } else {
                        mFloatBarFl.setVisibility(View.VISIBLE);
                        layoutParams.setMargins(0, 0, 0, 0);
                        mRelatedLectureLv.setLayoutParams(layoutParams);
                        showLearningCircle(learningCircle);
                        mRelatedLectureAdapter.setHideTag(false, learningCircle.getExitFlag(), true);

                    }
                    // The give entry in the popup is offered only for circles with goods to buy.
                    if (mGoodsId > 0)
                        mCirclePopupWindow.setShowGiveLl(true);
                    else
                        mCirclePopupWindow.setShowGiveLl(false);
                    mRelatedLectureAdapter.notifyDataSetChanged();

                    if (MyApplication.getInstance().getmJsonObj("isShared").equals("3"))
                        if (mCircleId == Integer.parseInt(MyApplication.getInstance().getmJsonObj("circleId"))) {
                            shareJumpTopic();
                        }
                }
                // Written after every response, even a failed one. showLearningCircle runs earlier
                // in the same response and reads the old value, so the expiry dialog appears only
                // when the circle differs from the last one recorded.
                SPUtils.put("record_last_circle", circleId);
                mHandler.sendEmptyMessage(SHOW_TOPIC);
            }
        }, LearningCircle.class, params);

        mBaseActivity.addDefaultRequest(requestSource);
    }

    /**
     * Fills the header for the normal, non-pay view. What it shows depends on the exit flag:
     * joined (paid or free, valid or expired), invited, or not joined.
     */
    private void showLearningCircle(LearningCircle learningCircle) {
        String logoUrl = MyApplication.getInstance().getConfig().downloadUrl + StringUtils.getImageUrl(learningCircle.getIcon(), true);
        ImageLoader.getInstance().displayImage(logoUrl, mCircleLogoIv, MyApplication.mCircleDefaultLogoOptions);
        mCircleNameTv.setText(learningCircle.getName());
        mCircleNameStr = learningCircle.getName();
        mCircleTitleTv.setText(mCircleNameStr);
        // Icon and name joined with "&", passed to MyTeachLectureActivity as "circleMsg".
        mCircleMsg = learningCircle.getIcon() + "&" + mCircleNameStr;
        mPersonCountTv.setText(learningCircle.getMembernum() + "个成员");
        mLectureCountTv.setText(learningCircle.getLecturenum() + " 个讲座");
        mApplyToJoinCircle.setText(getString(R.string.apply_to_join_circle));
        // When AppIds.isApp3() is true, a source-type circle shows source sharing in place of
        // homework.
        if (AppIds.isApp3()) {
            if (learningCircle.isIsSourceType()) {
                mHomeWorkLl.setVisibility(View.GONE);
                mSourceShareLl.setVisibility(View.VISIBLE);
            } else {
                mHomeWorkLl.setVisibility(View.VISIBLE);
                mSourceShareLl.setVisibility(View.GONE);
            }
        }
        // The introduction is HTML loaded with a null base URL, so links in it are relative to
        // nothing.
        mCircleDescWv.loadDataWithBaseURL(null, learningCircle.getIntroduce(), "text/html", "utf-8", null);
        String coverUrl = MyApplication.getInstance().getConfig().downloadUrl + learningCircle.getBackground();
        ImageLoader.getInstance().displayImage(coverUrl, mCircleCoverIv, MyApplication.mCircleDefaultCoverOptions);
        mExitFlag = learningCircle.getExitFlag();
        // A joined user loses the join button area. Paid members whose end time is known see the
        // validity period, and then either a renew reminder or the expired layout.
        if (learningCircle.getExitFlag() == FLAG_USER_JOINED_THE_CIRCLE) {
            mRenewInfoLl.setVisibility(View.GONE);
            mVipValidityTv.setVisibility(View.GONE);
            mCircleOperationLayout.setVisibility(View.GONE);
            if (learningCircle.getJoinType() == 1 && learningCircle.getEndTime() > 0) {
                mVipValidityTv.setVisibility(View.VISIBLE);
                mVipValidityTv.setText("会员有效期：" + DateFormatUtil.getFormatDateYMD(learningCircle.getStartTime()) + " 至 " + DateFormatUtil.getFormatDateYMD(learningCircle.getEndTime()));
                if (isInvalid) {
                    // The reminder appears only with 1 to 10 days left; for example, 7 days shows
                    // it, while 0 or 11 days does not.
                    if (learningCircle.getDays()<=10&&learningCircle.getDays()>0) {
                        mRenewInfoLl.setVisibility(View.VISIBLE);
                        mLastTimeTv.setText(String.format(getResources().getString(R.string.vip_due_immediately), learningCircle.getDays()));
                    }

                } else {
                    mCircleBarLayout.setVisibility(View.GONE);
                    showIntroduce(false);
                    mCircleOperationLayout.setVisibility(View.VISIBLE);
                    mExamAreaLL.setVisibility(View.GONE);
                    mApplyToJoinCircle.setText(getString(R.string.immediately_renew));
                    // The expiry dialog is skipped when the last recorded circle is this one, so
                    // it does not reappear on each refresh of the same circle.
                    if (SPUtils.get("record_last_circle", 0) == 0 || SPUtils.get("record_last_circle", 0) != mCircleId)
                        mVipExpireDialog.showDialog();
                }
            } else {
                mMoreOperationIv.setVisibility(View.VISIBLE);
                mCircleBarLayout.setVisibility(View.VISIBLE);
                mCircleOperationLayout.setVisibility(View.GONE);
                showIntroduce(false);
            }
            // The header exam is fetched only while isInvalid is true, so an expired membership
            // shows no exam.
            if (isInvalid)
                loadExams();
        } else if (learningCircle.getExitFlag() == FLAG_INVITE_USER_TO_JOIN_THE_CIRCLE) {
            mApplyToJoinCircle.setVisibility(View.GONE);
        } else {
            mMoreOperationIv.setVisibility(View.GONE);
            mCircleBarLayout.setVisibility(View.GONE);
            mCircleOperationLayout.setVisibility(View.VISIBLE);
            showIntroduce(true);
        }

        // An empty or null manager name shows the not-set text and hides the avatar.
        if (learningCircle.getUsername() != null && !learningCircle.getUsername().equals("")) {
            mManagerNameTv.setText(learningCircle.getUsername());
            mManagerAvatarIv.setVisibility(View.VISIBLE);
            AvatarHelper.getInstance().displayAvatar(String.valueOf(learningCircle.getUserId()), mManagerAvatarIv, false);
        } else {
            mManagerNameTv.setText(getResources().getText(R.string.not_set_circle_manager));
            mManagerAvatarIv.setVisibility(View.GONE);
        }
        // A null or 0 father id hides the upper-level row and disables it; otherwise its id is
        // stored for the tap handler in onClick.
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
        // Undoes what pay mode hid or showed, so switching from a sold circle back to a normal one
        // restores the list footers and removes the pay bar.
        mRelatedLectureLv.setVisibility(View.VISIBLE);
        mStatementTv.setVisibility(View.GONE);
        mDetailTv.setVisibility(View.GONE);
        mFloatBarFl.setVisibility(View.VISIBLE);
        mPayBarLl.setVisibility(View.GONE);
        mShowMore.setVisibility(View.VISIBLE);
        mMoreTopicsTv.setVisibility(View.VISIBLE);
    }

    /**
     * Lays out pay mode. The goods description replaces the introduction, and management rows, the
     * arrow and the floating bar are hidden. The bottom pay bar is shown, and the statement only
     * when the circle has a non-empty comment.
     */
    private void showPayCircle(LearningCircle learningCircle) {
        String logoUrl = MyApplication.getInstance().getConfig().downloadUrl + StringUtils.getImageUrl(learningCircle.getIcon(), true);
        ImageLoader.getInstance().displayImage(logoUrl, mCircleLogoIv, MyApplication.mCircleDefaultLogoOptions);
        mCircleNameTv.setText(learningCircle.getName());
        mPersonCountTv.setText(learningCircle.getMembernum() + "个成员");
        mLectureCountTv.setText(learningCircle.getLecturenum() + " 个讲座");
        mCircleNameStr = learningCircle.getName();
        mCircleMsg = learningCircle.getIcon() + "&" + mCircleNameStr;
        mDetailTv.setVisibility(View.VISIBLE);
        mCircleDescWv.loadDataWithBaseURL(null, learningCircle.getGoodsInfo(), "text/html", "utf-8", null);
        ImageLoader.getInstance().displayImage(MyApplication.getInstance().getConfig().downloadUrl + learningCircle.getBackground(), mCircleCoverIv, MyApplication.mCircleDefaultCoverOptions);
        mExitFlag = learningCircle.getExitFlag();
        mMoreOperationIv.setVisibility(View.GONE);
        mCircleBarLayout.setVisibility(View.GONE);
        mCircleOperationLayout.setVisibility(View.GONE);
        showIntroduce(true);
        mArrowUpIv.setVisibility(View.GONE);
        mAdministratorsLl.setVisibility(View.GONE);
        mUpperLevelCircleRl.setVisibility(View.GONE);
        mRelatedLectureLv.setVisibility(View.VISIBLE);
        mShowHideIntroduceLayout.setVisibility(View.GONE);
        mShowMore.setVisibility(View.GONE);
        mMoreTopicsTv.setVisibility(View.GONE);
        mPayBarLl.setVisibility(View.VISIBLE);
        mFloatBarFl.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(learningCircle.getComment())) {
            mStatementTv.setText(learningCircle.getComment());
            mStatementTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Showing also reveals the arrow; hiding leaves the arrow's visibility as it was, which is why
     * showPayCircle hides the arrow itself.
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
     * 获取用户的教授讲座
     */
    private void getTeachLecture() {

        // Requests the first page of up to 12 of the user's lectures, scoped to the circle when
        // one is shown. An empty result opens CreateLiveActivity; otherwise MyTeachLectureActivity
        // opens with the circle id and mCircleMsg.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("index", String.valueOf(mStartPageNo));
        params.put("rows", String.valueOf(12));
        if (mCircleId != 0) {
            params.put("circleId", String.valueOf(mCircleId));
        }

        StringJsonArrayRequest<TeachLecture> request = new StringJsonArrayRequest<>(
                MyApplication.getInstance().getConfig().MY_LECTUREEX, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                ToastUtil.showErrorNet(mBaseActivity);
                isCanClick = true;
            }
        }, new StringJsonArrayRequest.Listener<TeachLecture>() {

            @Override
            public void onResponse(ArrayResult<TeachLecture> result) {
                // Restored before the result is inspected, so any response lets the button be
                // tapped again.
                isCanClick = true;
                if (result == null) {
                    ToastUtil.showErrorData(mBaseActivity);
                } else {
                    boolean isSuccess = Result.defaultParser(mBaseActivity, result, true);
                    List<TeachLecture> data = result.getData();
                    if (isSuccess) {
                        if (data == null || data.size() <= 0) {
                            mBaseActivity.startActivity(new Intent(mBaseActivity, CreateLiveActivity.class));
                        } else {
                            mBaseActivity.startActivity(new Intent(mBaseActivity,
                                    MyTeachLectureActivity.class).putExtra("circleId", mCircleId).putExtra("circleMsg", mCircleMsg));
                        }
                    }
                }
            }
        }, TeachLecture.class, params);
        mBaseActivity.addDefaultRequest(request);
    }


    /**
     * Loads the hot circles shown on the no-circle screen. A failed request is ignored and the old
     * list stays, while a successful one replaces it even when the result is empty.
     */
    private void loadHotCircles() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("index", String.valueOf(mStartPageNo));
        params.put("rows", String.valueOf(HOT_CIRCLE_PAGE_SIZE));
        params.put("my", "0");
        params.put("topFlag", "1");
        StringJsonArrayRequest<LearningCircle> requestQuestions = new StringJsonArrayRequest<>(
                MyApplication.getInstance().getConfig().LEARNING_CIRCLE_LIST,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                }, new StringJsonArrayRequest.Listener<LearningCircle>() {

            @Override
            public void onResponse(ArrayResult<LearningCircle> result) {
                boolean isSuccess = Result.defaultParser(mBaseActivity, result, true);
                if (isSuccess) {
                    mHotCircleList.clear();
                    List<LearningCircle> datas = result.getData();
                    if (datas != null && datas.size() > 0) {
                        mHotCircleList.addAll(datas);
                    }
                    mHotCircleAdapter.notifyDataSetChanged();
                }
            }
        }, LearningCircle.class, params);
        mBaseActivity.addDefaultRequest(requestQuestions);
    }

    /**
     * Fetches only the first exam of the circle, with a page size of 1, to fill the header exam
     * item. It hides the exam area on an error or an empty result.
     */
    private void loadExams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("circleId", String.valueOf(mCircleId));
        params.put("index", "1");
        params.put("rows", "1");
        StringJsonArrayRequest<ExamBean> requestQuestions = new StringJsonArrayRequest<>(
                MyApplication.getInstance().getConfig().GET_EXAM_LIST,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        mExamAreaLL.setVisibility(View.GONE);
                    }
                }, new StringJsonArrayRequest.Listener<ExamBean>() {

            @Override
            public void onResponse(ArrayResult<ExamBean> result) {
                boolean isSuccess = Result.defaultParser(mBaseActivity, result, true);
                if (isSuccess) {
                    if (result.getData() != null && result.getData().size() > 0) {
                        mExamAreaLL.setVisibility(View.VISIBLE);
                        mExamBean = result.getData().get(0);
                        setExamData(mExamBean);
                        // mShowExamId is updated before addRedPoint runs below, because the exam
                        // counts there exclude the shown exam by this id.
                        mShowExamId = result.getData().get(0).getExamId();
                    } else {
                        mExamAreaLL.setVisibility(View.GONE);
                    }
                } else {
                    mExamAreaLL.setVisibility(View.GONE);
                }
                // Called after every parsed response, so the exam dots follow the new visibility
                // of the exam area.
                addRedPoint(mCircleId);
            }
        }, ExamBean.class, params);
        mBaseActivity.addDefaultRequest(requestQuestions);
    }

    /**
     * Shows one of three states: submitted (passed, failed or still being corrected), timed out
     * with its end time, or pending with its time window and duration.
     */
    private void setExamData(ExamBean examBean) {
        MyApplication.getHandlerMessafeUtil().setmHomeExamId(examBean.getExamId());
        mExamTitleTv.setText(examBean.getExamName());
        mExamTotalTimeTv.setVisibility(View.GONE);
        mExamEndTimeTv.setVisibility(View.GONE);
        mExamStatusFl.setVisibility(View.VISIBLE);


        if (examBean.getSubmitFlag() == Constants.HAVE_SUBMITTED) {
            mExamIsSubmitIV.setBackgroundResource(R.drawable.exam_not_submit);
            if (examBean.getGradeFlag() == Constants.HAVE_CORRECTED) {
                // The exam passes when the goal is at least the pass line; for example, 60 against
                // a pass line of 60 passes.
                if (examBean.getGoal() >= examBean.getPassLine()) {
                    mExamStatusTv.setText("已通过");
                    mExamStatusTv.setTextColor(mBaseActivity.getResources().getColor(R.color.green_color_2b));
                    mExamResultTv.setText("得分：" + examBean.getGoal() + "分");
                    mExamResultTv.setTextColor(mBaseActivity.getResources().getColor(R.color.green_color_2b));
                } else {
                    mExamStatusTv.setText("未通过");
                    mExamStatusTv.setTextColor(mBaseActivity.getResources().getColor(R.color.time_text_red_ef));
                    mExamResultTv.setText("得分：" + examBean.getGoal() + "分");
                    mExamResultTv.setTextColor(mBaseActivity.getResources().getColor(R.color.time_text_red_ef));
                }
            } else {
                mExamStatusTv.setText("已完成");
                mExamStatusTv.setTextColor(mBaseActivity.getResources().getColor(R.color.green_color_2b));
                mExamResultTv.setText(mBaseActivity.getString(R.string.homework_correcting));
                mExamResultTv.setTextColor(mBaseActivity.getResources().getColor(R.color.green_color_2b));
            }
        } else {
            if (examBean.getOuttimeFlag() == Constants.OUT_TIME) {
                mExamIsSubmitIV.setBackgroundResource(R.drawable.exam_submit);
                mExamStatusTv.setText("已超时");
                mExamStatusTv.setTextColor(mBaseActivity.getResources().getColor(R.color.gray_text_color_89));
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                mExamResultTv.setText("截止时间：" + sdf.format(new Date(examBean.getEndTime())));
                mExamResultTv.setTextColor(mBaseActivity.getResources().getColor(R.color.gray_text_color_89));
            } else {
                mExamTotalTimeTv.setVisibility(View.VISIBLE);
                mExamEndTimeTv.setVisibility(View.VISIBLE);
                mExamStatusFl.setVisibility(View.GONE);
                mExamIsSubmitIV.setBackgroundResource(R.drawable.exam_not_submit);
                SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日HH:mm");
                String startTime = sdf.format(new Date(examBean.getStartTime()));
                String endTime = sdf.format(new Date(examBean.getEndTime()));
                mExamEndTimeTv.setText(mBaseActivity.getString(R.string.exam_time) + startTime + "—" + endTime);
                int examDuration = examBean.getExamDuration();
                if (examDuration == 0) {
                    mExamTotalTimeTv.setText(mBaseActivity.getString(R.string.exam_total_time) +
                            mBaseActivity.getString(R.string.time_zero_second));
                } else {
                    // The duration in seconds is split into hours, minutes and seconds, and parts
                    // equal to 0 are left out. For example, 3725 becomes 1 hour 2 minutes 5
                    // seconds, and 3600 becomes just 1 hour.
                    int hour = examDuration / 3600;
                    examDuration = examDuration - hour * 3600;
                    int minute = examDuration / 60;
                    examDuration = examDuration - minute * 60;
                    int second = examDuration;
                    StringBuffer sb = new StringBuffer();
                    if (hour > 0) {
                        sb.append(hour + mBaseActivity.getString(R.string.time_hour));
                    }
                    if (minute > 0) {
                        sb.append(minute + mBaseActivity.getString(R.string.time_minute));
                    }
                    if (second > 0) {
                        sb.append(second + mBaseActivity.getString(R.string.time_second));
                    }
                    mExamTotalTimeTv.setText(mBaseActivity.getString(R.string.exam_total_time) + sb.toString());
                }
            }
        }
        mExamLineV.setVisibility(View.GONE);
    }

    /**
     * Sends a join request with an optional reason, sent as an empty string when absent. Result 1
     * and 0 show success and failure toasts, 2 reloads the circle view, 3 shows the apply-failed
     * toast; any other value does nothing.
     */
    private void applyToJoinCircle(int circleId, String reason) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("circleId", String.valueOf(circleId));
        if (!TextUtils.isEmpty(reason))
            params.put("remark", reason);
        else
            params.put("remark", "");
        StringJsonObjectRequest<Integer> requestSource = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().APPLY_JOIN_CIRCLE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(mBaseActivity);
                    }
                }, new StringJsonObjectRequest.Listener<Integer>() {

            @Override
            public void onResponse(ObjectResult<Integer> result) {
                boolean isSuccess = Result.defaultParser(mBaseActivity, result, true);
                if (isSuccess && result.getData() != null) {
                    Integer data = result.getData();
                    if (data == 1) {
                        ToastUtil.showLongPeriodToast(mBaseActivity, R.string.join_circle_success);
                    } else if (data == 0) {
                        ToastUtil.showLongPeriodToast(mBaseActivity, R.string.failed_to_join_circle);
                    } else if (data == 2) {
                        mStartPageNumber = 1;
                        changeFragementContent(mCircleId);
                    } else if (data == 3) {
                        ToastUtil.showLongPeriodToast(mBaseActivity, R.string.apply_join_failed);
                    }
                } else {
                    ToastUtil.showErrorNet(mBaseActivity);
                }
            }
        }, Integer.class, params);
        mBaseActivity.addDefaultRequest(requestSource);
    }

    /**
     * Accepts an invitation to the circle. Result 1 hides the join button with a success toast;
     * any other result, a parse failure or a null value shows the failure toast.
     */
    private void acceptTheInvitation(final int circleId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("circleId", String.valueOf(circleId));
        StringJsonObjectRequest<Integer> requestSource = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().ACCEPT_JOIN_CIRCLE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(mBaseActivity);
                    }
                }, new StringJsonObjectRequest.Listener<Integer>() {

            @Override
            public void onResponse(ObjectResult<Integer> result) {
                boolean isSuccess = Result.defaultParser(mBaseActivity, result, true);
                if (isSuccess && result.getData() != null) {
                    Integer data = result.getData();
                    if (data == 1) {
                        mApplyToJoinCircle.setVisibility(View.GONE);
                        ToastUtil.showLongPeriodToast(mBaseActivity, R.string.accept_the_invitation_success);
                    } else {
                        ToastUtil.showLongPeriodToast(mBaseActivity, R.string.accept_the_invitation_failed);
                    }
                } else {
                    ToastUtil.showLongPeriodToast(mBaseActivity, R.string.accept_the_invitation_failed);
                }
            }
        }, Integer.class, params);
        mBaseActivity.addDefaultRequest(requestSource);
    }

    /**
     * Leaves the circle. For a free circle (goods id 0), the header is switched to the not-joined
     * layout in place, lectures reload from page 1, and event 1 is posted. A sold circle posts
     * event 2 instead. Both paths then show the private-lecture notice and delete the circle's
     * push messages.
     */
    private void leaveCircle(final int circleId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("circleId", String.valueOf(circleId));
        StringJsonObjectRequest<Integer> requestSource = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().LEAVE_CIRCLE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(mBaseActivity);
                    }
                }, new StringJsonObjectRequest.Listener<Integer>() {

            @Override
            public void onResponse(ObjectResult<Integer> result) {
                boolean isSuccess = Result.defaultParser(mBaseActivity, result, true);
                if (isSuccess && result.getData() != null) {
                    Integer data = result.getData();
                    if (data == 1) {
                        if (mGoodsId == 0) {
                            mCirclePopupWindow.showHideWindow(mMoreOperationIv);

                            mMoreOperationIv.setVisibility(View.GONE);
                            mCircleBarLayout.setVisibility(View.GONE);
                            showIntroduce(true);
                            mCircleOperationLayout.setVisibility(View.VISIBLE);
                            mExamAreaLL.setVisibility(View.GONE);
                            mStartPageNumber = 1;
                            loadCircleLectures(mCircleId);
                            sendRefresMyCirclesEvent(1);
                        } else {
                            sendRefresMyCirclesEvent(2);
                        }
                        ToastUtil.showToast(mBaseActivity, R.string.leave_circle_success);
                        mPrivateNumTv.setVisibility(View.VISIBLE);
                        mPrivateNumTv.setText("有" + mLearningCircle.getPrivateLecture() + "个私有讲座加入学习圈后可见");
                        deletePushMsgByCircleId(circleId);
                    } else {
                        ToastUtil.showToast(mBaseActivity, R.string.failed_to_leave_circle);
                    }
                } else {
                    ToastUtil.showErrorNet(mBaseActivity);
                }
            }
        }, Integer.class, params);
        mBaseActivity.addDefaultRequest(requestSource);
    }

    /**
     * Loads the page held in mStartPageNumber for the circle. Page 1 replaces the list and later
     * pages append to it.
     */
    private void loadCircleLectures(int circleId) {
        // 只有在上一次加载结束之后才进行下一次加载
        if (!mIsLoading) {
            mIsLoading = true;
            // The requested page is kept so the response can detect a reset. For example, if page
            // 3 is in flight and the page is reset to 1, the response sees 3 != 1 and loads page 1
            // instead.
            final int requestPage = mStartPageNumber;
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", mBaseActivity.mAccessToken);
            params.put("index", String.valueOf(mStartPageNumber));
            params.put("rows", String.valueOf(DEFAULT_SHOW_LECTURE_COUNT));
            params.put("circleId", String.valueOf(circleId));
            StringJsonObjectRequest<NewChairs> request = new StringJsonObjectRequest<>(
                    mConfig.CIRCLE_LECTURE_LIST, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(
                        VolleyError volleyError) {
                    ToastUtil.showErrorData(mBaseActivity);
                    mIsLoading = false;
                }
            }, new StringJsonObjectRequest.Listener<NewChairs>() {

                @Override
                public void onResponse(
                        ObjectResult<NewChairs> result) {
                    if (requestPage != mStartPageNumber) {
                        // The page was reset while this request was pending, so the reset load
                        // is made now and this response is discarded.
                        mIsLoading = false;
                        loadCircleLectures(mCircleId);
                        return;
                    }
                    boolean isSuccess = Result.defaultParser(
                            mBaseActivity, result, true);
                    if (isSuccess) {
                        NewChairs data = result
                                .getData();
                        // Clearing only for page 1 makes a reset reload replace the list, while
                        // later pages append.
                        if (mStartPageNumber == 1)
                            mRelatedLectureList.clear();
                        if (data != null && data.getLectureList().size() > 0) {
                            Log.i("aaa", "datalistsize:" + data.getLectureList().size());
                            mRelatedLectureList.addAll(result.getData().getLectureList());
                            // The adapter's tag mode follows the same pay-mode test used
                            // elsewhere, with exit flag 0 when the detail has not loaded yet.
                            if (mGoodsId > 0 && mLearningCircle != null && mLearningCircle.getExitFlag() != FLAG_USER_JOINED_THE_CIRCLE && !mLearningCircle.getIsTrade()) {
                                mRelatedLectureAdapter.setHideTag(true, mLearningCircle.getExitFlag(), true);
                            } else if (mLearningCircle == null) {
                                mRelatedLectureAdapter.setHideTag(false, 0, true);
                            } else {
                                mRelatedLectureAdapter.setHideTag(false, mLearningCircle.getExitFlag(), true);
                            }
                            mRelatedLectureAdapter.notifyDataSetChanged();
                            // The page advances only when this page returned lectures, so an empty
                            // page is requested again on the next pull-up.
                            mStartPageNumber = mStartPageNumber + 1;
                            // The footer text is decided by the size of this page.
                            if (data.getLectureList().size() < DEFAULT_SHOW_LECTURE_COUNT) {
                                // 已加载完所有数据
                                mRelatedLectureLv.resetFooterContent(getString(R.string.xlistview_footer_no_data));
                            } else {
                                mRelatedLectureLv.resetFooterContent(getString(R.string.xlistview_footer_pull_up_more_data));
                            }
                            // Any lecture with state 2 or 3 sets isNeedFlush, which makes each
                            // later loadCircleData reload page 1 until onRefreshEvent clears it.
                            for (int i = 0; i < data.getLectureList().size(); i++) {
                                if (data.getLectureList().get(i).getState() == 2 || data.getLectureList().get(i).getState() == 3) {
                                    isNeedFlush = true;
                                }
                            }
                        } else {
                            mRelatedLectureAdapter.notifyDataSetChanged();
                            // 已加载完所有数据
                            mRelatedLectureLv.resetFooterContent(getString(R.string.xlistview_footer_no_data));
                        }
                    }
                    mIsLoading = false;
                }
            }, NewChairs.class, params);
            mBaseActivity.addDefaultRequest(request);
        }
    }

    /**
     * Requests the first five topics. mIsLoadTopic is set only on success, but SHOW_TOPIC is sent
     * on every outcome, and the handler ignores it unless a list has arrived.
     */
    private void loadCircleTopics(int circleId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("circleId", String.valueOf(circleId));
        params.put("index", "1");
        params.put("rows", "5");

        StringJsonArrayRequest<Topic> requestSource = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().THEME_LIST,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        mHandler.sendEmptyMessage(SHOW_TOPIC);
                    }
                }, new StringJsonArrayRequest.Listener<Topic>() {

            @Override
            public void onResponse(ArrayResult<Topic> result) {
                boolean isSuccess = Result.defaultParser(
                        mBaseActivity, result, true);
                if (isSuccess) {
                    mTopicList = result.getData();
                    mIsLoadTopic = true;
                }
                mHandler.sendEmptyMessage(SHOW_TOPIC);
            }
        }, Topic.class, params);
        mBaseActivity.addDefaultRequest(requestSource);
    }

    /**
     * An empty or null list hides the topics section. Otherwise each grid cell is half of the
     * width left after 15 dp, at 16:9; for example, (1080 - 45) / 2 = 517 px wide and 290 px high.
     * A new adapter is built on each call, and mLearningCircle must already be set.
     */
    private void showCircleTopics(List<Topic> topicList) {
        if (topicList == null || topicList.size() == 0) {
            mRelatedTopicsLayout.setVisibility(View.GONE);
        } else {
            int screenWidth = SystemUtil.getScreenWidth(mBaseActivity);
            int totalMargin = DisplayUtil.dip2px(mBaseActivity, 15);
            int width = (screenWidth - totalMargin) / 2;
            int height = width * 9 / 16;
            mTopicAdapter = new TopicAdapter<Topic>(mBaseActivity, topicList, width, height);
            mTopicsGv.setAdapter(mTopicAdapter);
            if (mGoodsId > 0 && mLearningCircle.getExitFlag() != FLAG_USER_JOINED_THE_CIRCLE && !mLearningCircle.getIsTrade())
                mTopicAdapter.setShowFee(true, mLearningCircle.getExitFlag());
            else
                mTopicAdapter.setShowFee(false, mLearningCircle.getExitFlag());
            mTopicAdapter.notifyDataSetChanged();
            mRelatedTopicsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from the popup's exit item; like the expiry dialog's exit, it blocks managers and
     * sets the confirmation text from the join type.
     */
    @Override
    public void onExitCircleClicked() {
        if (mIsCircleManager) {
            ToastUtil.showToast(mBaseActivity, "学习圈管理员不能退出学习圈！");
            return;
        }
        if (mLearningCircle.getJoinType() == 1)
            mPointDialog.setContent(getString(R.string.circle_exit_pay));
        else
            mPointDialog.setContent(getString(R.string.circle_exit));
        mPointDialog.showDialog();
    }

    @Override
    public void onShare() {
        showWxShareWindow(getView());
    }

    @Override
    public void onGive() {
        startActivity(new Intent(mBaseActivity, CircleOrderActivity.class).
                putExtra("circleLogo", mCircleLogo).
                putExtra("name", mCircleNameStr).
                putExtra("circleId", String.valueOf(mCircleId)).
                putExtra("goodsId", mGoodsId).
                putExtra("state", 2));
    }

    @Override
    public void onTextClick() {
        startActivity(new Intent(mBaseActivity, AllLearningCircleActivity.class));

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Unregistration mirrors the first-create registration. Removing the handler callbacks drops a
     * pending onLoadMore request so it cannot run after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mBaseActivity.unregisterReceiver(mUpdateReceiver);
        mBaseActivity.unregisterReceiver(mFinishReceiver);
        mLoadHandler.removeCallbacksAndMessages(null);
    }

    /**
     * SHOW_TOPIC arrives twice per load, once from the detail and once from the topics. Topics
     * render only when both a topic list and mLearningCircle are present; the flag is cleared
     * after rendering, so the second message does not render again.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_TOPIC:
                    if (mIsLoadTopic) {
                        // If topics arrive before the detail, this returns with the flag still
                        // set, so the detail's own SHOW_TOPIC message renders them later.
                        if (mLearningCircle == null)
                            return;
                        else
                            mIsLoadTopic = false;
                        // In pay mode, all loaded topics are shown; otherwise only the first two,
                        // or one if only one exists.
                        if (mGoodsId > 0 && mLearningCircle.getExitFlag() != FLAG_USER_JOINED_THE_CIRCLE && !mLearningCircle.getIsTrade()) {
                            showCircleTopics(mTopicList);
                        } else {
                            List<Topic> list = new ArrayList<Topic>();
                            if (mTopicList.size() > 1) {
                                list.add(mTopicList.get(0));
                                list.add(mTopicList.get(1));
                            } else if (mTopicList.size() > 0) {
                                list.add(mTopicList.get(0));
                            }
                            showCircleTopics(list);
                        }
                    }

                    break;

            }
        }
    };

    /**
     * Posts a RefreshMyCirclesEvent. In this class, type 1 follows leaving a free circle, and type
     * 2 follows leaving a sold circle or a renewal.
     */
    public void sendRefresMyCirclesEvent(int eventType) {
        RefreshMyCirclesEvent event = new RefreshMyCirclesEvent();
        event.setEventType(eventType);
        EventBus.getDefault().post(event);
    }

    /**
     * Implemented by the host to react to the show-circles icon; see setShowCircleListener.
     */
    public interface ShowCircleListener {
        void onShowCircle();
    }

    /**
     * Parses a push content into the jsonObject field and reports success. Empty text or invalid
     * JSON returns false and leaves the field holding its previous value.
     */
    private boolean parseMsgToJson(String msg) {
        if (TextUtils.isEmpty(msg)) {
            Log.e("mjnparseMsgToJson()", " return false");
            return false;
        } else {
            try {
                jsonObject = new JSONObject(msg);
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

    }
}
