/*
 * Plays a paid, recorded self-learning lecture. Its slides, video, questions and tests are driven
 * by a timed JSON script, and its sound comes from separate audio tracks. Loading runs as a chain:
 * getSource fetches the resource list, then getRecordInfo fetches the lecture record, builds
 * mTrackArray from the track URLs and passes the script to checkAndDownloadScript. When the script
 * is ready, MESSAGE_SCRIPT_DOWNLOADED parses it and shows the start button. All timed work goes
 * through mHandler: MESSAGE_SCRIPT_REPLAY steps through script entries, MESSAGE_TRACK_REPLAY
 * switches audio tracks, and every resume or seek sends a pair of MESSAGE_BUFFERING_END messages
 * that relocate both timelines at the player bar's progress. Around this sit MD5-placed roll
 * calls, a free-trial limit, a Wi-Fi gate on downloads through DownloadSourceService, and buy,
 * favorite, share, comment and topic navigation.
 */
package com.zalmeren.gClass.ui.pay;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.Service.DownloadSourceService;
import com.zalmeren.gClass.adapter.BelongCircleAdapter;
import com.zalmeren.gClass.adapter.BelongTopicAdapter;
import com.zalmeren.gClass.bean.CommentInfo;
import com.zalmeren.gClass.bean.LectureQuestion;
import com.zalmeren.gClass.bean.LectureSource;
import com.zalmeren.gClass.bean.PushMessage;
import com.zalmeren.gClass.bean.PushType;
import com.zalmeren.gClass.bean.RecordInfoResult;
import com.zalmeren.gClass.bean.Topic;
import com.zalmeren.gClass.bean.message.SharedJumpInfo;
import com.zalmeren.gClass.db.dao.PushMessageDao;
import com.zalmeren.gClass.dialog.SharePointDialog;
import com.zalmeren.gClass.dialog.TestWebDialog;
import com.zalmeren.gClass.helper.AvatarHelper;
import com.zalmeren.gClass.helper.FinishActivityHelper;
import com.zalmeren.gClass.helper.LoginHelper;
import com.zalmeren.gClass.sp.SPUtils;
import com.zalmeren.gClass.ui.SynchronizePlay;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.home.QuestionDetails;
import com.zalmeren.gClass.ui.home.WxShareWindow;
import com.zalmeren.gClass.ui.learningcircle.LearningCircleDetailActivity;
import com.zalmeren.gClass.ui.topic.DefaultTopicDetailActivity;
import com.zalmeren.gClass.ui.topic.TopicDetailActivity;
import com.zalmeren.gClass.util.AppDirsUtil;
import com.zalmeren.gClass.util.Constants;
import com.zalmeren.gClass.util.DisplayUtil;
import com.zalmeren.gClass.util.FileUtil;
import com.zalmeren.gClass.util.HandlerMessafeUtil;
import com.zalmeren.gClass.util.Md5Util;
import com.zalmeren.gClass.util.PlayerMsgUtil;
import com.zalmeren.gClass.util.SimpleDownloader;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.SystemUtil;
import com.zalmeren.gClass.util.TimeUtils;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.view.CircleImageView;
import com.zalmeren.gClass.view.FadeInTextView;
import com.zalmeren.gClass.view.MyListView;
import com.zalmeren.gClass.view.SelfLearningPlayerBarView;
import com.zalmeren.gClass.view.StarBar;
import com.zalmeren.gClass.volley.ArrayResult;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonArrayRequest;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the listener for clicks, for the player bar's start, stop, seek, roll and
 * free-time-end callbacks, for the question panel, for the script downloader and for the test
 * dialog. These callbacks share the playback fields below, and mHandler is where all delayed
 * playback steps are queued and cancelled.
 */
public class PaySelfLearningActivity extends BaseActivity implements View.OnClickListener,
        SelfLearningPlayerBarView.SelfLearningPlayerBarListener, QuestionDetails.QuestionClickListener, SimpleDownloader.SimpleDownloaderListener, TestWebDialog.DialogListener {

    private static final String TAG = "SLA_XYF";
    private static final int REQUEST_CODE_SEND_PAY_RESULT = 2;
    private boolean mForegroundLearning;
    private TextView mLectureNameTv, mSaleInfoTv, mJoinLikeNumTv, mCommentGradeTv, mWatchCommentTv;
    private CircleImageView mAvatarImgCiv;
    private ImageView mApproveUserIv;
    private boolean mIsHideCircle = false;
    private WxShareWindow mWxShareWindow;
    private TextView mTeacherTruenameTv;
    private LinearLayout mBelongCircleLl, mCommentLl, mBelongTopicLl;
    private WebView mLectureInfoWv, mTeacherInfoWv;
    private MyListView mBelongCirclesLv, mBelongTopicsLv;
    private LinearLayout mPayFavoriteLl, mPayShareLl, mPayPresentLl;
    private ImageView mFavoriteIv;
    private Button mPlayRetry;
    private TextView mBuyMoneyTv, mFreeTimeTv, mBuyTv;
    private Toast mToast;
    private StarBar mGradeSb;
    /**
     * A promotion price above zero is shown instead of the list price. Both values are forwarded
     * to OtherOrderActivity for the buy and present flows.
     */
    private double mPrice, mPromotionPrice;
    /**
     * This is the per-live download root. checkAndDownloadScript saves the script under its
     * "-1000" subfolder, and getRecordInfo points audio tracks at its "-2000" subfolder.
     */
    private String mSavePath;
    /**
     * This is the 1-based index of the current roll call. It comes from record info and is
     * recomputed by rollTime through getActTime. doAddRoll and resetTime read the entry before it
     * in mRollLearningTime.
     */
    private int mActTimes;
    private boolean isMyLecture;
    /**
     * When true, the buy button and bottom bar are hidden and the top frame loses its bottom
     * margin. onConfigurationChanged then leaves the margin and bar alone in both orientations.
     */
    private boolean ishideBuy;
    /**
     * When true, getRecordInfo does not show the mobile-network hint after loading, whatever the
     * network type.
     */
    private boolean isFromCache;
    private ImageView mFullIV, mPhotoIV;
    private VideoView mVideoView;
    private QuestionDetails mQuestionDetails;
    private LinearLayout mActionBarLL, mBottomLl;
    private ImageView mBackBtn, mShareBtn;
    private ImageButton mStartBtn;
    private SelfLearningPlayerBarView mPlayerBar;
    private LinearLayout mBufferingLl;
    private FrameLayout mErrorLayout;
    private List<LectureSource> mSourceList;
    private RecordInfoResult mRecordInfo;
    /**
     * A value of 0 blocks the start button with a toast. The circle-join broadcast sets it to 1.
     */
    private int mJoinCircleFlag = 1; //申请状态
    private FrameLayout mFlSelflearning, mUserWifiFl, mMissRollFl;
    private int mScreenwidth;
    /**
     * The initial value 1 equals Configuration.ORIENTATION_PORTRAIT. It is refreshed in
     * onConfigurationChanged and decides what the back key, the action bar back button and the
     * screen switch do.
     */
    private int mCurrentOrientation = 1;
    /**
     * mManageType, mJumpStudy and mRollFreq (minutes) come from record info. Roll calls and the
     * forward-seek limit apply only when managed is true, jumping is false, the frequency is
     * positive and the lecture is not both public and searchable.
     */
    private boolean mManageType;
    private boolean mJumpStudy = true;
    private int mRollFreq;
    private TextView mTipsTv, mContinuePlayTv, mRollCountsTv;
    private Button mRollBtn;
    private LinearLayout mRollLl;
    private LinearLayout mFriendlyHintLl;
    private TextView mHintTitleTv, mHintCloseTv;
    private FadeInTextView mHintContentTv;
    private TextView mGoOnPlay;
    private RelativeLayout mBuyHintRl;
    private FrameLayout mTopFl;
    /**
     * These are the layout params of mTopFl, captured in initView. They are reused whenever the
     * 50dp bottom margin for the buy bar must be added or removed.
     */
    private RelativeLayout.LayoutParams params;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The orientation is read back from resources after super has applied the new
        // configuration. Landscape makes the player full screen, and portrait returns it to a 16:9
        // box.
        super.onConfigurationChanged(newConfig);
        mCurrentOrientation = this.getResources().getConfiguration().orientation;
        if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            WindowManager wm = this.getWindowManager();
            int height = wm.getDefaultDisplay().getHeight();
            int width = wm.getDefaultDisplay().getWidth();
            // The existing layout params of the player frame are changed in place, so it fills the
            // whole display in landscape.
            mFlSelflearning.getLayoutParams().height = height;
            mFlSelflearning.getLayoutParams().width = width;
            // Only when the buy bar is shown is the reserved bottom margin dropped and the bar
            // hidden, so the video is not covered.
            if (!ishideBuy) {
                params.setMargins(0, 0, 0, 0);
                mTopFl.setLayoutParams(params);
                mBottomLl.setVisibility(View.GONE);
            }
        } else if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mFlSelflearning.getLayoutParams().width = mScreenwidth;
            // The height follows the 16:9 ratio with integer division. For example, a width of
            // 1080 gives 1080 * 9 / 16 = 607.
            mFlSelflearning.getLayoutParams().height = mScreenwidth * 9 / 16;
            if (!ishideBuy) {
                // The 50dp margin matches the height of the bottom buy bar that becomes visible
                // again in portrait.
                params.setMargins(0, 0, 0, DisplayUtil.dip2px(mContext, 50.0F));
                mTopFl.setLayoutParams(params);
                mBottomLl.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_self_lecture);

        // initView runs here before the extras are read and again after them. Only the second pass
        // sees the cover URL and the hideBuy flag, and it rebuilds mSourceList and the hint
        // countdown timer.
        initView();
        mLectureId = getIntent().getStringExtra("lectureId");
        mCurLiveId = getIntent().getStringExtra("liveId");
        // Both ids may arrive wrapped in square brackets, and the first and last characters are
        // cut off; "[123]" becomes "123". Both extras must be present, because contains is called
        // on them directly.
        if (mLectureId.contains("[")) {
            mLectureId = mLectureId.substring(1, mLectureId.length() - 1);
        }
        if (mCurLiveId.contains("[")) {
            mCurLiveId = mCurLiveId.substring(1, mCurLiveId.length() - 1);
        }
        mLectureTitle = getIntent().getStringExtra("lectureTitle");
        mLectureDesc = getIntent().getStringExtra("lectureDesc");
        mLectureCoverUrl = getIntent().getStringExtra("lectureCoverUrl");
        mCircleId = getIntent().getIntExtra("circleId", 0);
        isMyLecture = getIntent().getBooleanExtra("isMyLecture", false);
        isFromCache = getIntent().getBooleanExtra("isFromCache", false);
        mGoodsId = getIntent().getLongExtra("goodsId", 0);
        mIsHideCircle = getIntent().getBooleanExtra("hideCircle", false);
        mIsHideAll = getIntent().getBooleanExtra("hideAll", false);
        ishideBuy = getIntent().getBooleanExtra("hideBuy", false);
        // For a live id of 42 this gives <downloads dir>/source/42/. The folder is created at
        // once, because script and track paths are built below it.
        mSavePath = AppDirsUtil.getDownloadsDir() + File.separator + "source" + File.separator + mCurLiveId + File.separator;
        FileUtil.createFileDir(mSavePath);

        initView();
        initDialog();

        // Lecture info is fetched only when the title, description or cover is missing. Sharing
        // and the order screens rely on all three.
        if (TextUtils.isEmpty(mLectureTitle) || TextUtils.isEmpty(mLectureDesc) || TextUtils.isEmpty(mLectureCoverUrl)) {
            getLectureInfo();
        }

        // SynchronizePlay receives the ids, the sender identity, and the image view, video view
        // and handler it works with. parseCommand later asks it to show resources.
        synPlay.setContext(mContext, this);
        synPlay.setPlayMode(false);
        synPlay.setLectureId(mLectureId);
        synPlay.setLiveId(mCurLiveId);
        synPlay.setSendParameter(mLoginUser.getUserId(), mLoginUser.getNickName(), null);
        synPlay.setView(mPhotoIV, mVideoView, mHandler);

        // One receiver handles resource-download completions, circle-join approval and the two
        // network-switch events. It is unregistered in releaseActivity along with the two below.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.RESOURCE_DOWNLOAD_ACTION);
        intentFilter.addAction(Constants.APPLY_JOIN_CIRCLE_SUCCESS); //通过了学圈申请
        intentFilter.addAction(Constants.DOWNLOAD_AUTO_STOP);//wifi-->移动网络
        intentFilter.addAction(Constants.DOWNLOAD_WIFI_START);//移动网络-->wifi
        registerReceiver(broadcastReceiver, intentFilter);

        registerReceiver(mUpdateReceiver, HandlerMessafeUtil.getUiUpdateActionFilter());
        registerReceiver(mFinishReceiver, FinishActivityHelper.getFinishFilter());
        // The service binds asynchronously. Until onServiceConnected sets mDownloadService,
        // startSelfLearning and the continue button only show a retry toast.
        bindResDownloadService();
        // getSource starts the load chain. Its success triggers getRecordInfo, which sets up
        // script, tracks, roll data and the detail panel.
        getSource();

        initMediaPlayerListener();
        // Unread new-living pushes that point at this live are marked read as the page opens.
        makePushMsgRead();
    }

    /**
     * Finds and wires all views and sizes the player frame to 16:9. It builds the 30-second hint
     * countdown, and it reads mLectureCoverUrl and ishideBuy, so its result depends on whether the
     * extras were already read.
     */
    private void initView() {
        mLectureNameTv = (TextView) findViewById(R.id.lecture_name_tv);
        mSaleInfoTv = (TextView) findViewById(R.id.sale_info_tv);
        mJoinLikeNumTv = (TextView) findViewById(R.id.join_like_num_tv);
        mCommentLl = (LinearLayout) findViewById(R.id.ll_comment_info);
        mGradeSb = (StarBar) findViewById(R.id.starBar);
        mCommentGradeTv = (TextView) findViewById(R.id.comment_grade_tv);
        mWatchCommentTv = (TextView) findViewById(R.id.watch_comment_tv);
        mWatchCommentTv.setOnClickListener(this);

        mLectureInfoWv = (WebView) findViewById(R.id.lecture_info_wv);

        mAvatarImgCiv = (CircleImageView) findViewById(R.id.avatar_img_civ);
        mTeacherTruenameTv = (TextView) findViewById(R.id.teacher_truename_tv);
        mApproveUserIv = (ImageView) findViewById(R.id.approve_user_iv);
        mTeacherInfoWv = (WebView) findViewById(R.id.teacher_info_wv);

        mBelongCirclesLv = (MyListView) findViewById(R.id.belong_circles_lv);
        mBelongCircleLl = (LinearLayout) findViewById(R.id.belong_circle_ll);
        mBelongTopicsLv = (MyListView) findViewById(R.id.belong_topics_lv);
        mBelongTopicLl = (LinearLayout) findViewById(R.id.belong_topic_ll);

        mTopFl = (FrameLayout) findViewById(R.id.fl_top);
        mBottomLl = (LinearLayout) findViewById(R.id.ll_bottom);
        mPayFavoriteLl = (LinearLayout) findViewById(R.id.ll_pay_favorite);
        mPayFavoriteLl.setOnClickListener(this);
        mFavoriteIv = (ImageView) findViewById(R.id.iv_favorite_img);
        mPayShareLl = (LinearLayout) findViewById(R.id.ll_pay_share);
        mPayShareLl.setOnClickListener(this);
        mPayPresentLl = (LinearLayout) findViewById(R.id.ll_pay_present);
        mPayPresentLl.setOnClickListener(this);
        mBuyMoneyTv = (TextView) findViewById(R.id.tv_buy_money);
        mBuyMoneyTv.setOnClickListener(this);

        mBuyHintRl = (RelativeLayout) findViewById(R.id.buy_hint_rl);
        // Returning true consumes every touch, so taps on the buy hint overlay do not reach the
        // player frame behind it.
        mBuyHintRl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mFreeTimeTv = (TextView) findViewById(R.id.free_learning_sec_tv);
        mBuyTv = (TextView) findViewById(R.id.buy_tv);
        mBuyTv.setOnClickListener(this);

        mFullIV = (ImageView) findViewById(R.id.iv_live_room_gridview_img);
        mPhotoIV = (ImageView) findViewById(R.id.iv_live_room_img);
        // A cover path is appended to the configured download URL. Without one, a built-in
        // drawable is shown.
        if (!StringUtils.isEmpty(mLectureCoverUrl)) {
            String coverUrl = MyApplication.getInstance().getConfig().downloadUrl + mLectureCoverUrl;
            ImageLoader.getInstance().displayImage(coverUrl, mPhotoIV);
        } else {
            ImageLoader.getInstance().displayImage("drawable://2130838181", mPhotoIV);
        }
        mVideoView = (VideoView) findViewById(R.id.video_live_room);
        mQuestionDetails = (QuestionDetails) findViewById(R.id.question_live_room);
        mActionBarLL = (LinearLayout) findViewById(R.id.ll_live_room_header);
        mStartBtn = (ImageButton) findViewById(R.id.start_selflearning);
        mBackBtn = (ImageView) findViewById(R.id.btn_actionbar_left);
        mShareBtn = (ImageView) findViewById(R.id.iv_actionbar_right);
        mPlayerBar = (SelfLearningPlayerBarView) findViewById(R.id.player_bar);
        mBufferingLl = (LinearLayout) findViewById(R.id.buffering_prompt);
        mErrorLayout = (FrameLayout) findViewById(R.id.fl_error);

        mFlSelflearning = (FrameLayout) findViewById(R.id.fl_selflearning);
        // The width is captured once here and reused for portrait sizing and for the drag-limit
        // toast offset.
        mScreenwidth = getWindowManager().getDefaultDisplay().getWidth();
        LinearLayout.LayoutParams sp_params = (LinearLayout.LayoutParams) mFlSelflearning.getLayoutParams();
        sp_params.width = mScreenwidth;
        // The same 16:9 rule as onConfigurationChanged, applied to the frame's LinearLayout
        // params.
        sp_params.height = mScreenwidth * 9 / 16;
        mFlSelflearning.setLayoutParams(sp_params);
        mPlayRetry = (Button) findViewById(R.id.btn_play_retry);
        mUserWifiFl = (FrameLayout) findViewById(R.id.fl_wifi_hint);
        mGoOnPlay = (TextView) findViewById(R.id.btn_play);
        mGoOnPlay.setOnClickListener(this);
        mMissRollFl = (FrameLayout) findViewById(R.id.fl_miss_roll_hint);

        mTipsTv = (TextView) findViewById(R.id.tv_tips);
        mContinuePlayTv = (TextView) findViewById(R.id.tv_continue_play);
        mContinuePlayTv.setOnClickListener(this);
        mRollLl = (LinearLayout) findViewById(R.id.ll_roll);
        mRollCountsTv = (TextView) findViewById(R.id.tv_roll_counts);
        mRollBtn = (Button) findViewById(R.id.btn_roll);
        mRollBtn.setOnClickListener(this);
        mFriendlyHintLl = (LinearLayout) findViewById(R.id.ll_friendly_hint);
        mHintTitleTv = (TextView) findViewById(R.id.tv_hint_title);
        mHintContentTv = (FadeInTextView) findViewById(R.id.tv_hint_content);
        mHintContentTv.setTextString(getString(R.string.hint_content));
        mHintCloseTv = (TextView) findViewById(R.id.tv_hint_close);
        mHintCloseTv.setOnClickListener(this);
        // The timer runs HINT_COUNT_DONW_TIME (30 s) and ticks every second. With 29999 ms left,
        // the close label shows 29 seconds, and at the end the hint is hidden.
        mCountDownTimer = new CountDownTimer(HINT_COUNT_DONW_TIME, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                mHintCloseTv.setText("关闭(" + millisUntilFinished / 1000 + "秒)");
            }

            @Override
            public void onFinish() {
                mFriendlyHintLl.setVisibility(View.GONE);
                mCountDownTimer.cancel();
            }
        };
        // The hint overlay also swallows touches, so taps on the player frame do not reach the
        // views behind it while the hint is shown.
        mFriendlyHintLl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The action bar is made transparent so it can float over the video area.
        mActionBarLL.setBackgroundColor(getResources().getColor(R.color.transparent));
        mBackBtn.setBackgroundResource(R.drawable.radius_back);
        mBackBtn.setVisibility(View.VISIBLE);
        mShareBtn.setVisibility(View.VISIBLE);

        mPlayerBar.setPlayerBarListener(this);
        mFullIV.setOnClickListener(this);
        mStartBtn.setOnClickListener(this);
        // The back and share clicks are bound to the container views lv_img_btn_left and
        // lv_img_share_right, which is why onClick switches on those ids and not on mBackBtn or
        // mShareBtn.
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this); //actionbar back btn
        findViewById(R.id.lv_img_share_right).setOnClickListener(this); //actionbar share btn

        // A tap on the player frame toggles the top and bottom bars through
        // showHideTopAndBottomLayout.
        mFlSelflearning.setOnClickListener(this);
        mPlayRetry.setOnClickListener(this);

        mQuestionDetails.setQuestionClickListener(this);

        // getSource fills this list, and getRecordInfo appends one synthetic entry per audio track
        // before it is passed to SynchronizePlay.
        mSourceList = new ArrayList<>();

        // The params are kept for later orientation changes. With hideBuy, the margin is removed
        // and the bottom bar hidden for the page's whole life.
        params = (RelativeLayout.LayoutParams) mTopFl.getLayoutParams();
        if (ishideBuy) {
            mBuyTv.setVisibility(View.GONE);
            params.setMargins(0, 0, 0, 0);
            mTopFl.setLayoutParams(params);
            mBottomLl.setVisibility(View.GONE);
        }
    }

    private void initValue(RecordInfoResult recordInfo) {
        // mFreeTime is set from the trial length in getRecordInfo just before this runs, so the
        // label shows the server value. startSelfLearning may later lower it to the lecture
        // length.
        mFreeTimeTv.setText(String.format(getResources().getString(R.string.free_learning_time), mFreeTime));

        mLectureNameTv.setText(recordInfo.getLecture().getName());
        mSaleInfoTv.setText(recordInfo.getLecture().getComment());
        mJoinLikeNumTv.setText(recordInfo.getLecture().getJoinnum() + "  人参与  |  " + recordInfo.getLecture().getPraisepoint() + "  人喜欢");
        // Goods info HTML is preferred, and the plain lecture description is the fallback when it
        // is empty.
        if (!TextUtils.isEmpty(recordInfo.getLecture().getGoodsInfo())) {
            mLectureInfoWv.loadDataWithBaseURL(null, recordInfo.getLecture().getGoodsInfo(), "text/html", "utf-8", null); //webview 显示中文
        } else {
            mLectureInfoWv.loadDataWithBaseURL(null, recordInfo.getLecture().getDescription(), "text/html", "utf-8", null); //webview 显示中文
        }
        AvatarHelper.getInstance().displayAvatar(String.valueOf(recordInfo.getLecture().getUserId()), mAvatarImgCiv, true);
        if (!TextUtils.isEmpty(recordInfo.getLecture().getUsername())) {
            // A username that looks like a mobile number is passed through
            // StringUtils.changeMobileNumber before display, and any other name is shown as is.
            if (StringUtils.isMobileNumber(recordInfo.getLecture().getUsername())) {
                mTeacherTruenameTv.setText(StringUtils.changeMobileNumber(recordInfo.getLecture().getUsername()));
            } else {
                mTeacherTruenameTv.setText(recordInfo.getLecture().getUsername());
            }
        }
        // Only an identity check flag of 1 shows the approval badge.
        if (recordInfo.getLecture().getIdentityCheckFlag() == 1) {
            mApproveUserIv.setVisibility(View.VISIBLE);
        } else {
            mApproveUserIv.setVisibility(View.GONE);
        }
        mTeacherInfoWv.loadDataWithBaseURL(null, recordInfo.getLecture().getUserdescription(), "text/html", "utf-8", null); //webview 显示中文

        // The list is copied into a final local so the click listener can index it. A null circle
        // list leaves it empty, which hides the section.
        final ArrayList<RecordInfoResult.CircleListBean> circleList = new ArrayList<>();
        if (recordInfo.getCircleList() != null) {
            circleList.addAll(recordInfo.getCircleList());
        }
        if (circleList != null && circleList.size() > 0) {
            // The section is shown only with a non-empty list and when neither hideCircle nor
            // hideAll was passed.
            if (!mIsHideCircle && !mIsHideAll) {
                mBelongCircleLl.setVisibility(View.VISIBLE);
                BelongCircleAdapter<RecordInfoResult.CircleListBean> mCircleAdapter = new BelongCircleAdapter<>(PaySelfLearningActivity.this, circleList);
                mBelongCirclesLv.setAdapter(mCircleAdapter);
                mBelongCirclesLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        int circleId = circleList.get(position).getId();

                        // The app-wide JSON array holds the navigation trail. When it has fewer
                        // than two entries, it is reset to a liveId entry and a circleId entry.
                        // Each object maps the id to its kind, for example {"42":"liveId"}, which
                        // is the shape checkTrade compares against.
                        com.alibaba.fastjson.JSONArray jsonArray = MyApplication.getInstance().getActivityJA();
                        if (jsonArray.size() < 2) {
                            jsonArray.clear();

                            com.alibaba.fastjson.JSONObject object1 = new com.alibaba.fastjson.JSONObject();
                            object1.put(mCurLiveId, "liveId");
                            jsonArray.add(object1);
                            com.alibaba.fastjson.JSONObject object2 = new com.alibaba.fastjson.JSONObject();
                            object2.put(String.valueOf(circleId), "circleId");
                            jsonArray.add(object2);
                        }

                        startActivity(new Intent(PaySelfLearningActivity.this, LearningCircleDetailActivity.class).putExtra("circleId", circleId));
                    }
                });
            } else {
                mBelongCircleLl.setVisibility(View.GONE);
            }
        } else {
            mBelongCircleLl.setVisibility(View.GONE);
        }

        // The favorite flag decides both the icon and whether the next tap sends a delete or an
        // add request.
        mFavoriteFlag = recordInfo.isFavoriteflag();
        mPrice = recordInfo.getLecture().getPrice();
        mPromotionPrice = recordInfo.getLecture().getPromotionPrice();
        if (mFavoriteFlag) {
            mFavoriteIv.setImageResource(R.drawable.self_favorite);
        } else {
            mFavoriteIv.setImageResource(R.drawable.self_no_favorite);
        }
        // The promotion price wins when above zero. Otherwise the list price is shown, and both go
        // through StringUtils.getKeepTwoDecimals.
        if (mPromotionPrice > 0) {
            mBuyMoneyTv.setText(String.format(getResources().getString(R.string.buy_money), StringUtils.getKeepTwoDecimals(mPromotionPrice)));
        } else {
            mBuyMoneyTv.setText(String.format(getResources().getString(R.string.buy_money), StringUtils.getKeepTwoDecimals(mPrice)));
        }
    }

    private void initDialog() {
        // The dialog is built once and shown when a lecture is searchable but not public. OK opens
        // the share window anchored at the clicked view, and cancel does nothing.
        mPointDialog = new SharePointDialog(this);
        mPointDialog.setContent(getString(R.string.half_public_lecture));
        mPointDialog.setListener(new SharePointDialog.OnClickListener() {
            @Override
            public void onOkClick(View v) {
                showWxShareWindow(v);
            }

            @Override
            public void onCancelClick() {
            }
        });
    }

    /**
     * Fetches the topics that contain this lecture. A successful, non-empty result shows the topic
     * list unless hideAll is set, and a tap on a topic is routed through checkTrade.
     */
    private void loadThemes() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("lectureId", mLectureId);
        StringJsonArrayRequest<Topic> requestSource = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().LECTURE_OF_THEME,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(PaySelfLearningActivity.this);
                    }
                },
                new StringJsonArrayRequest.Listener<Topic>() {
                    @Override
                    public void onResponse(ArrayResult<Topic> result) {
                        boolean success = Result.defaultParser(PaySelfLearningActivity.this, result, true);
                        // Result.defaultParser is called with true before the data is checked. A
                        // failed parse or an empty list simply leaves the topic section hidden.
                        if (success && result.getData() != null && result.getData().size() > 0 && !mIsHideAll) {
                            mBelongTopicLl.setVisibility(View.VISIBLE);
                            final ArrayList<Topic> topics = new ArrayList<>();
                            topics.addAll(result.getData());
                            BelongTopicAdapter<Topic> topicAdapter = new BelongTopicAdapter<Topic>(PaySelfLearningActivity.this, topics);
                            mBelongTopicsLv.setAdapter(topicAdapter);
                            mBelongTopicsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    checkTrade(topics.get(position));
                                }
                            });
                        }
                    }
                }, Topic.class, params);
        addDefaultRequest(requestSource);
    }

    /**
     * Fetches the comment summary for this live. Only the first entry is read, and the section
     * stays hidden unless its comment count is above zero.
     */
    private void loadCommentInfo() {
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("access_token", LoginHelper.getAccessToken());
        requestParams.put("liveId", mCurLiveId);
        StringJsonArrayRequest<CommentInfo> request = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().GET_LIVE_COMMENT_INFO,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(mContext);
                    }
                },
                new StringJsonArrayRequest.Listener<CommentInfo>() {
                    @Override
                    public void onResponse(ArrayResult<CommentInfo> result) {
                        boolean success = Result.defaultParser(mContext, result, true);
                        if (success && result.getData() != null && result.getData().size() > 0) {
                            if (result.getData().get(0).getCommentCount() > 0) {
                                mCommentLl.setVisibility(View.VISIBLE);
                                // The average feeds both the star bar and the text. An average of
                                // 4.5 shows 4.5 stars and the label "4.5" followed by the points
                                // suffix.
                                mGradeSb.setStarMark((float) result.getData().get(0).getCommentAvg());
                                mCommentGradeTv.setText(result.getData().get(0).getCommentAvg() + "分");
                                mWatchCommentTv.setText("查看" + result.getData().get(0).getCommentCount() + "个评价");
                            }
                        }
                    }
                }, CommentInfo.class, requestParams);
        addDefaultRequest(request);
    }

    /**
     * Guards checkTrade so only one trade check is in flight. Both the error and the response
     * paths clear it.
     */
    private boolean mIsChecking = false;

    /**
     * Asks the server about the topic as item type 2 and updates the navigation trail. A true
     * answer opens PayThemeActivity, and a false one opens TopicDetailActivity or
     * DefaultTopicDetailActivity by theme type. If the topic is already on the trail, the screens
     * back to it are closed instead.
     */
    private void checkTrade(final Topic topic) {
        // A second tap while a check is running only shows a toast, and no request is sent.
        if (mIsChecking) {
            ToastUtil.showToast(mContext, getString(R.string.jump_checking));
        } else {

            mIsChecking = true;

            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("access_token", LoginHelper.getAccessToken());
            requestParams.put("itemId", String.valueOf(topic.getId()));
            requestParams.put("itemType", String.valueOf(2));

            StringJsonObjectRequest<Boolean> requestaa = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().CHECK_IS_TRADE,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            ToastUtil.showErrorNet(mContext);
                            mIsChecking = false;
                        }
                    },
                    new StringJsonObjectRequest.Listener<Boolean>() {
                        @Override
                        public void onResponse(ObjectResult<Boolean> result) {
                            boolean success = Result.defaultParser(mContext, result, true);
                            if (success) {
                                Intent intent;

                                com.alibaba.fastjson.JSONArray jsonArray = MyApplication.getInstance().getActivityJA();
                                // With two or more trail entries, the topic is searched for. On a
                                // match at index i, entries after i are removed from the end. If
                                // more than one followed i, entry i+1 is kept as circleString
                                // first. Example: [live, topicT, circle, live2] with a match at 1
                                // captures the circle entry, then removes indexes 3 and 2.
                                if (jsonArray.size() >= 2) {
                                    com.alibaba.fastjson.JSONObject object2 = new com.alibaba.fastjson.JSONObject();
                                    object2.put(String.valueOf(topic.getId()), "topicId");
                                    for (int i = 0; i < jsonArray.size(); i++) {
                                        if (object2.equals(jsonArray.get(i))) {
                                            String circleString = "";
                                            for (int j = jsonArray.size() - 1; j > i; j--) {
                                                if ((jsonArray.size() - 1 - i) > 1 && TextUtils.isEmpty(circleString)) {
                                                    circleString = ((com.alibaba.fastjson.JSONObject) jsonArray.get(i + 1)).toString();
                                                }
                                                jsonArray.remove(j);
                                            }

                                            // The broadcast carries the captured circle entry, or
                                            // an empty string, to other screens, and this page
                                            // finishes. The early return skips resetting
                                            // mIsChecking, but the activity is closing.
                                            intent = new Intent("action.finish.topic.activity");
                                            intent.putExtra("circleStr", circleString);
                                            sendBroadcast(intent);
                                            finish();
                                            return;
                                        }
                                    }
                                    // An unmatched topic is appended, extending the trail by one
                                    // level.
                                    jsonArray.add(object2);
                                } else {
                                    // A short trail is rebuilt from scratch as this live followed
                                    // by the topic.
                                    jsonArray.clear();
                                    com.alibaba.fastjson.JSONObject object1 = new com.alibaba.fastjson.JSONObject();
                                    object1.put(mCurLiveId, "liveId");
                                    jsonArray.add(object1);

                                    com.alibaba.fastjson.JSONObject object2 = new com.alibaba.fastjson.JSONObject();
                                    object2.put(String.valueOf(topic.getId()), "topicId");
                                    jsonArray.add(object2);
                                }

                                // The Boolean data is unboxed here. A true answer goes to the paid
                                // theme screen with the circle section hidden.
                                if (result.getData()) {
                                    intent = new Intent(mContext, PayThemeActivity.class);
                                    intent.putExtra("themeType", topic.getThemeType());
                                    intent.putExtra("hideCircle", true);
                                } else {
                                    if (topic.getThemeType() == 0) {
                                        intent = new Intent(mContext, TopicDetailActivity.class);
                                    } else {
                                        intent = new Intent(mContext, DefaultTopicDetailActivity.class);
                                    }
                                }
                                // These extras are shared by all three target screens, so they are
                                // set after the class is chosen.
                                intent.putExtra("circleId", topic.getCircleId());
                                intent.putExtra("topicId", String.valueOf(topic.getId()));
                                intent.putExtra("exitFlag", topic.getExitFlag());
                                intent.putExtra("searchFlag", topic.getSearchFlag());
                                startActivity(intent);
                            }

                            // Reset after every response, success or not, so the next tap can
                            // check again.
                            mIsChecking = false;
                        }
                    }, Boolean.class, requestParams);

            addDefaultRequest(requestaa);
        }
    }

    /**
     * Wires the single MediaPlayer used for audio tracks. Its prepared, error and info callbacks
     * feed the handler's buffering and error messages, so the script timeline waits for audio.
     */
    private void initMediaPlayerListener() {
        mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
            }
        });
        // Any error except the ignored early one stops and resets the player, clears all track
        // bookkeeping and posts a play error with type 1. Returning false leaves the error
        // unhandled for MediaPlayer, which then calls an OnCompletionListener if one is set.
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "  .audio..onError what: " + what + "  extra:" + extra);
                //-38 is ignored while the track is not prepared yet
                if (what != -38 || mTrackPrepareFlag) {
                    if (mp.isPlaying()) {
                        mp.stop();
                    }
                    mp.reset();

                    // With both indexes at -1, a queued MESSAGE_TRACK_REPLAY does nothing until
                    // audioTrackSeek sets them again.
                    mCurTrackIndex = -1;
                    mNextTrackIndex = -1;
                    mTrackSeekPosition = 0;
                    mTrackAutoPlayFlag = false;
                    mTrackPlayUrl = "";

                    PlayerMsgUtil.sendPlayErrorMsg(mHandler, MESSAGE_PLAY_ERROR_OCCURS, 1);
                }
                return false;
            }
        });
        // Two paths exist. If audioTrackSeek asked to seek while the track was still preparing,
        // the seek and play or pause happen now. Otherwise an auto-play track either waits for a
        // buffering end (network source) or seeks and starts directly (local file).
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.e(TAG, "  ...onPrepared");
                // Setting this lets a later audioTrackSeek on the same track index seek at once
                // instead of deferring.
                mTrackPrepareFlag = true;

                if (mTrackDelayProcessFlag) {
                    mTrackDelayProcessFlag = false;
                    mMediaPlayer.seekTo(mTrackSeekPosition);
                    if (mTrackAutoPlayFlag) {
                        mMediaPlayer.start();
                    } else {
                        mMediaPlayer.pause();
                    }
                    Log.e(TAG, ".......onPrepared.. xxxxxxxxxxxx");
                } else {
                    if (mTrackAutoPlayFlag) {
                        // For a streamed track, the track buffering end re-runs locateResource and
                        // audioTrackSeek at the bar's progress. The track is prepared by then, so
                        // the seek happens in the same-index branch.
                        if (mTrackPlayUrl.contains("http://")) {
                            PlayerMsgUtil.sendBufferingMsg(mHandler, MESSAGE_BUFFERING_END, 2);
                        } else {
                            // A local file starts at the stored offset, skipping the seek when it
                            // is zero.
                            if (mTrackSeekPosition > 0) {
                                mp.seekTo(mTrackSeekPosition);
                            }
                            mp.start();
                        }

                    }
                }
            }
        });

        // Stream buffering is forwarded as track-type (2) buffering. Start pauses the script and
        // timer, and end re-syncs everything at the bar's progress.
        mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    Log.e(TAG, "onInfo: MEDIAPLAYER_BUFFERING_START");
                    PlayerMsgUtil.sendBufferingMsg(mHandler, MESSAGE_BUFFERING_START, 2);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    Log.e(TAG, "onInfo: MEDIAPLAYER_BUFFERING_END");
                    // The player is paused before the buffering end is posted, so it does not run
                    // ahead. The handler then seeks it to the position derived from the player bar
                    // and restarts it.
                    mMediaPlayer.pause();
                    PlayerMsgUtil.sendBufferingMsg(mHandler, MESSAGE_BUFFERING_END, 2);
                }
                return false;
            }
        });
    }

    /**
     * This is scratch storage shared by parseMsgToJson and makePushMsgRead, and it holds the last
     * push content that parsed.
     */
    private JSONObject mPushJson;

    /**
     * Scans the unread new-living pushes for the logged-in user. Each push whose liveId equals
     * this live is marked read through the app message handler, and the unread counter is lowered
     * once per match without going below zero: 3 with two matches becomes 1, and 0 stays 0.
     */
    private void makePushMsgRead() {
        List<PushMessage> pushMessageList = PushMessageDao.getInstance().queryNotReadByTypeAndToUserId(PushType.TYPE_NEW_LIVING, mLoginUser.getUserId());
        if (pushMessageList != null && pushMessageList.size() > 0) {
            for (int i = 0; i < pushMessageList.size(); i++) {
                if (parseMsgToJson(pushMessageList.get(i).getContent())) {
                    try {
                        // A push without a liveId throws here. The catch is inside the loop, so
                        // the remaining messages are still processed.
                        String liveId = mPushJson.getString("liveId");
                        if (!TextUtils.isEmpty(liveId) && liveId.equals(mCurLiveId)) {
                            Message message = new Message();
                            message.what = HandlerMessafeUtil.SET_MESSAGE_READ_2;
                            message.obj = String.valueOf(pushMessageList.get(i).getMessageId());
                            MyApplication.getHandlerMessafeUtil().sendMessage(message);
                            int number = MyApplication.getHandlerMessafeUtil().getMyMessageNum();
                            if (number > 0) {
                                number--;
                            }
                            MyApplication.getHandlerMessafeUtil().setMyMessageNum(number);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns true only for non-empty text that parses as a JSON object. On failure mPushJson
     * keeps its old value, but the false result stops the caller from reading it.
     */
    private boolean parseMsgToJson(String msg) {
        boolean parsed = false;
        if (!TextUtils.isEmpty(msg)) {
            try {
                mPushJson = new JSONObject(msg);
                parsed = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return parsed;
    }

    /**
     * Fetches the share info of the lecture and fills the title, description and cover fields used
     * by sharing and the order screens. A failed or empty answer shows a no-data toast.
     */
    private void getLectureInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("lectureId", mLectureId);
        params.put("access_token", mAccessToken);
        StringJsonObjectRequest<SharedJumpInfo> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().LECTURE_SHARE_JUMP_INFO,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        ToastUtil.showErrorNet(mContext);
                    }
                }, new StringJsonObjectRequest.Listener<SharedJumpInfo>() {
            @Override
            public void onResponse(ObjectResult<SharedJumpInfo> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                SharedJumpInfo data = result.getData();
                if (success && data != null) {
                    mLectureTitle = data.getName();
                    mLectureDesc = data.getDescription();
                    mLectureCoverUrl = data.getUrl();

                    // mPhotoIV is also the image view handed to SynchronizePlay, so the cover is
                    // only drawn before playback starts and never replaces a slide.
                    if (!mIsSelfLearningStarted) {
                        if (!StringUtils.isEmpty(mLectureCoverUrl)) {
                            String coverUrl = MyApplication.getInstance().getConfig().downloadUrl + mLectureCoverUrl;
                            ImageLoader.getInstance().displayImage(coverUrl, mPhotoIV);
                        } else {
                            ImageLoader.getInstance().displayImage("drawable://2130838181", mPhotoIV);
                        }
                    }
                } else {
                    ToastUtil.showToast(mContext, R.string.no_data_return);
                }
            }
        }, SharedJumpInfo.class, params);
        addDefaultRequest(request);
    }

    /**
     * Loads the lecture's resource list and replaces mSourceList with it. On success it chains to
     * getRecordInfo, a network error shows the error layout, and a failed parse stops the chain
     * silently.
     */
    private void getSource() {
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("access_token", mAccessToken);
        requestParams.put("lectureId", mLectureId);
        StringJsonArrayRequest<LectureSource> requestSource = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().LECTURE_SOURCE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        mErrorLayout.setVisibility(View.VISIBLE);
                    }
                },
                new StringJsonArrayRequest.Listener<LectureSource>() {
                    @Override
                    public void onResponse(ArrayResult<LectureSource> result) {
                        boolean success = Result.defaultParser(PaySelfLearningActivity.this, result, true);
                        if (success && result.getData() != null) {
                            mSourceList.clear();
                            mSourceList.addAll(result.getData());
                            getRecordInfo();
                        }
                    }
                }, LectureSource.class, requestParams);
        addDefaultRequest(requestSource);
    }

    /**
     * Loads the lecture record for this live and circle, with the quiz and check flags set. It
     * sets the price, roll, sharing and trial fields, starts the script download, turns each audio
     * track into a LectureSource plus an mTrackArray entry, and hands the sources to
     * SynchronizePlay.
     */
    private void getRecordInfo() {
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("access_token", mAccessToken);
        requestParams.put("liveId", mCurLiveId);
        requestParams.put("circleId", String.valueOf(mCircleId));
        requestParams.put("quizFlag", "1");
        requestParams.put("checkflag", "1");
        StringJsonObjectRequest<RecordInfoResult> requestaa = new StringJsonObjectRequest<>(mConfig.RECORD_INFO,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        mErrorLayout.setVisibility(View.VISIBLE);
                    }
                },
                new StringJsonObjectRequest.Listener<RecordInfoResult>() {
                    @Override
                    public void onResponse(ObjectResult<RecordInfoResult> result) {
                        boolean success = Result.defaultParser(mContext, result, true);
                        // A result code of 0 closes the page before any field is set.
                        if (result.getResultCode() == 0) {
                            finish();
                        } else {
                            // Kept for resetTrackArrary, which reads the record's source type.
                            mRecordInfo = result.getData();
                            if (success && result != null) {
                                loadThemes();
                                loadCommentInfo();
                                // This flag lets the continue button and the Wi-Fi broadcast call
                                // downloadSource directly instead of reloading the whole chain.
                                isLoadLectureInfo = true;
                                if (result.getData() != null) {
                                    mGoodsId = result.getData().getLecture().getGoodsId();
                                }
                                if (result.getData() == null) {
                                    ToastUtil.showToast(mContext, R.string.fanhui_null);
                                } else {
                                    // The trial length must be set before initValue runs, because
                                    // that method prints it into the free-time label.
                                    mFreeTime = result.getData().getLecture().getTrialLen();
                                    mPlayerBar.setFreeTime(mFreeTime);
                                    initValue(result.getData());
                                    // For centered records, the roll panel gets a fixed 120x128 dp
                                    // size and is centered in the player frame.
                                    if (result.getData().isCenter()) {
                                        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(DisplayUtil.dip2px(mContext, 120.0F), DisplayUtil.dip2px(mContext, 128.0F));
                                        param.gravity = Gravity.CENTER;
                                        mRollLl.setLayoutParams(param);
                                    }
                                    mCircleList = result.getData().getCircleList();
                                    mPublicFlag = result.getData().getPublicFlag();
                                    mSearchFlag = result.getData().getSearchFlag();
                                    mManageType = result.getData().isManageType();
                                    mJumpStudy = result.getData().isJumpStudy();
                                    mRollFreq = result.getData().getRollFreq();
                                    mForegroundLearning = result.getData().isForegroundLearning();
                                    mActTimes = result.getData().getActTimes();

                                    // A non-empty script path starts the download, or the
                                    // immediate parse if the file already exists.
                                    String script = result.getData().getScript();
                                    if (script != null && !script.isEmpty()) {
                                        checkAndDownloadScript(script);
                                    }

                                    if (result.getData().getTracks() != null && result.getData().getTracks().size() != 0) {
                                        // Tracks share the "-2000" id and folder, and their order
                                        // runs down from it. Index 0 gets -2000, index 2 gets
                                        // -2002.
                                        int trackResouceStartId = -2000;

                                        //音频文件下载到-2000文件夹下
                                        List<String> tracks = result.getData().getTracks();
                                        // The list is walked from last to first, so mTrackArray
                                        // receives tracks in reverse server order.
                                        // resetTrackArrary accepts both ascending and descending
                                        // start times.
                                        for (int trackIndex = tracks.size() - 1; trackIndex >= 0; trackIndex--) {
                                            String track = tracks.get(trackIndex);
                                            // Entries must contain both "/" and "." because the
                                            // file and display names are cut with lastIndexOf on
                                            // them.
                                            if (track == null || track.trim().equals("") || (!track.contains("/")) || (!track.contains("."))) {
                                                continue;
                                            }
                                            String fileName = track.substring(track.lastIndexOf("/") + 1);
                                            // For a track ending in a_1000_61000_b.mp3, the path
                                            // becomes mSavePath + "-2000/a_1000_61000_b.mp3".
                                            String filePath = mSavePath + String.valueOf(trackResouceStartId) + File.separator + fileName;

                                            LectureSource lectureSource = new LectureSource();
                                            lectureSource.setId(trackResouceStartId);
                                            lectureSource.setUserId(Integer.valueOf(mLoginUser.getUserId()));
                                            lectureSource.setPage(1);
                                            lectureSource.setOrder(trackResouceStartId - trackIndex);
                                            if (trackIndex == 0) {
                                                // Only the first track carries the total track size,
                                                // and the others report 0.
                                                lectureSource.setSize(result.getData().getTrackSize());
                                            } else {
                                                lectureSource.setSize(0);
                                            }
                                            lectureSource.setPublishurl(track);
                                            lectureSource.setSourceurl(track);
                                            // The display name lies between the last slash and the
                                            // last dot, so a_1000_61000_b.mp3 becomes
                                            // a_1000_61000_b. Type 111 marks the entry as an audio
                                            // track source.
                                            String name = track.substring(track.lastIndexOf("/") + 1, track.lastIndexOf("."));
                                            lectureSource.setName(name);
                                            lectureSource.setType(111);
                                            mSourceList.add(lectureSource);

                                            // addTrackToArray returns false for a null name, a
                                            // file name with fewer than four underscore parts when
                                            // several tracks exist, or a JSON failure. It is tried
                                            // once more, and the second result is ignored.
                                            if (!addTrackToArray(fileName, filePath, tracks.size(), track)) {
                                                addTrackToArray(fileName, filePath, tracks.size(), track);
                                            }
                                            mSelfLearningIncludeTrack = true;
                                        }
                                    } else {
                                        mSelfLearningIncludeTrack = false;
                                    }
                                    // The track times are snapped only if the script version is
                                    // already known. parseScriptTxt calls this again once the
                                    // script is parsed.
                                    resetTrackArrary();

                                    // The server's join flag is read here and then set to 1 below.
                                    // The branch that prepares the source list therefore runs for
                                    // every loaded record.
                                    mJoinCircleFlag = result.getData().getJoinFlag();
                                    if (mLoginUser.getUserId().equals(String.valueOf(result.getData().getLecture().getUserId()))) {
                                        isMyLecture = true;
                                    }
                                    mJoinCircleFlag = 1;
                                    if (mJoinCircleFlag != 0) {
                                        synPlay.prepareSourceList(mSourceList);
                                        // The Wi-Fi hint is shown unless the page was opened from
                                        // cache, the device is on Wi-Fi, or the preference allows
                                        // mobile data. Its continue button dismisses it and starts
                                        // loading.
                                        if (!isFromCache && SystemUtil.getNetworkType(mContext) != ConnectivityManager.TYPE_WIFI && !SPUtils.get("is_allow_use_mobile_network", false)) {
                                            mUserWifiFl.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    try {
                                        // The quiz list is a JSON object keyed by exam id. A
                                        // missing, null or true value lets a type-4 script entry
                                        // open its test, and onDismiss stores false.
                                        if (!TextUtils.isEmpty(result.getData().getTakeQuizList())) {
                                            mQuizJson = new JSONObject(result.getData().getTakeQuizList());
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        }
                    }
                }, RecordInfoResult.class, requestParams);
        addDefaultRequest(requestaa);
    }

    /**
     * Computes the roll call times (in seconds); each one is placed inside its interval
     * by the MD5 of live id and user id.
     */
    private void rollTime() {
        // Every call rebuilds the list from scratch, so old roll times never mix with new ones.
        mRollLearningTime.clear();
        // mMaxLearningTime is in ms and the total in seconds. Within one second of the end the
        // lecture counts as finished: 599500 ms for a 600 s lecture gives an error of -500, so the
        // maximum is clamped to 600000 and no rolls are placed.
        int error = mMaxLearningTime - mTotalTimeSec * 1000;
        if (error <= 1000 && error >= -1000) {
            mMaxLearningTime = mTotalTimeSec * 1000;
        } else if (mManageType && !mJumpStudy && mRollFreq > 0 && (mPublicFlag != 1 || mSearchFlag != 1)) {
            // The number of rolls is the count of full intervals, plus one if the remainder is at
            // least 60 s. Example: 1000 s at 5 minutes gives 1000/300 = 3, remainder 100, so 4
            // rolls. 930 s gives 3. Any total of 60 s or more yields at least one.
            int rollTimes = mTotalTimeSec / (mRollFreq * 60) + (mTotalTimeSec % (mRollFreq * 60) < 60 ? 0 : 1);
            if (mTotalTimeSec < 60) {
                rollTimes = 1;
            }
            long rollLearningTime = 0;
            // The coefficient is the live id plus the last four characters of the user id, or the
            // whole id if shorter. It is hashed once, and roll i uses its character i.
            String coefficient = mCurLiveId + mLoginUser.getUserId().substring(Math.max(0, mLoginUser.getUserId().length() - 4));
            coefficient = Md5Util.toMD5(coefficient);
            for (int i = 0; i < rollTimes; i++) {
                // All values in this loop are seconds: interval i starts at i * freq * 60, and a
                // full interval lasts freq * 60.
                long currentMsec = mRollFreq * i * 60;
                long eachMsec = mRollFreq * 60;
                long minmsec;
                long maxmsec;
                // The last, partial interval spans from its start to the total. Its window opens
                // at 70% of that span, since leftOffset is -30, and closes at the end. Example:
                // start 900, total 1000 gives a window of 970 to 1000.
                if (currentMsec + eachMsec > mTotalTimeSec) {
                    eachMsec = mTotalTimeSec - currentMsec;
                    minmsec = currentMsec + (leftOffset + 100) * eachMsec / 100;
                    // Every roll is placed at least 60 s after the previous one, which can push
                    // the window's lower edge up.
                    if (60 + rollLearningTime > minmsec) {
                        minmsec = rollLearningTime + 60;
                    }
                    maxmsec = mTotalTimeSec;
                } else {
                    // In a full interval the window runs from 70% to 100% of the interval
                    // (rightOffset 0), capped at the total. For 5-minute intervals, roll 0 lies in
                    // 210 to 300.
                    minmsec = currentMsec + (leftOffset + 100) * eachMsec / 100;
                    if (60 + rollLearningTime > minmsec) {
                        minmsec = rollLearningTime + 60;
                    }
                    maxmsec = currentMsec + (rightOffset + 100) * eachMsec / 100;
                    if (maxmsec > mTotalTimeSec) {
                        maxmsec = mTotalTimeSec;
                    }
                }
                // When the 60 s spacing pushes the lower edge past the upper one, the roll sits at
                // the upper edge.
                if (maxmsec < minmsec) {
                    rollLearningTime = maxmsec;
                } else {
                    rollLearningTime = randomRoll(minmsec, maxmsec, i, coefficient);
                }
                mRollLearningTime.add(Integer.parseInt(String.valueOf(rollLearningTime)));
                Log.e("mjn", "rollLearningTime:" + rollLearningTime);
            }
            // An act count of 0 means the server has none. The position is then derived from the
            // furthest watched time, and if rolls were already passed, the last passed one is
            // reported through doAddRoll.
            if (mActTimes == 0) {
                mActTimes = getActTime(mMaxLearningTime);
                if (mActTimes > 1) {
                    doAddRoll(mActTimes - 1);
                }
            } else {
                mActTimes = getActTime(mMaxLearningTime);
            }
            // The player bar gets the time and 1-based index of the next roll. mActTimes is at
            // least 1 here, because the list always holds at least one roll.
            mPlayerBar.setRollLearningTime(mRollLearningTime.get(mActTimes - 1), mActTimes);
            Log.e("mjn", "rollLearningTime:" + String.valueOf(mRollLearningTime.get(mActTimes - 1)) + ",actTimes:" + mActTimes);
        }
    }

    /**
     * Maps character i of the coefficient to a number k from 0 to 10 and returns min + (max - min)
     * * k / 10. Example: with min 210, max 300 and k 7, the result is 210 + 63 = 273.
     */
    private long randomRoll(long minmsec, long maxmsec, int i, String coefficient) {
        long rollTime;
        if (coefficient.length() > i) {
            String s = coefficient.substring(i, i + 1);
            // A character with no letter value of 1 or more is read as a digit.
            int number = StringUtils.letterToNum(s);
            if (number <= 0) {
                number = Integer.parseInt(s);
            }
            int k = number % 11;
            rollTime = (maxmsec - minmsec) * k / 10 + minmsec;
        } else {
            // When i passes the end of the string, it is doubled and tried again, so index i reads
            // the repeated hash.
            rollTime = randomRoll(minmsec, maxmsec, i, coefficient + coefficient);
        }
        return rollTime;
    }

    /**
     * Returns the 1-based index of the first roll after the given time, which is passed in ms and
     * compared in seconds. With rolls [273, 560, 850] and 400000 ms it returns 2, and once all
     * rolls are passed it returns the count.
     */
    private int getActTime(long maxLearningTime) {
        for (int index = 0; index < mRollLearningTime.size(); index++) {
            if (maxLearningTime / 1000 < mRollLearningTime.get(index)) {
                return index + 1;
            }
        }
        return mRollLearningTime.size();
    }

    /**
     * Reports a roll answer. A positive actTime reports that roll's scheduled second. A negative
     * one, from the roll button, a test entry or an open test dialog, reports the current progress
     * or the current roll's time. mIsRolling keeps it to one request, and resetTime also waits on
     * that flag.
     */
    private void doAddRoll(final int actTime) {
        if (!mIsRolling) {
            mIsRolling = true;
            Map<String, String> params = new HashMap<>();
            params.put("access_token", mAccessToken);
            params.put("liveId", mCurLiveId);
            params.put("circleId", String.valueOf(mCircleId));
            int tempMaxLearningTimeSec;
            if (actTime > 0) {
                params.put("times", String.valueOf(actTime));
                tempMaxLearningTimeSec = mRollLearningTime.get(actTime - 1);
            } else {
                // Progress is in ms and is floored to whole seconds, so 273999 becomes 273. A
                // progress of 0 falls back to the current roll's scheduled time.
                int currentSec = (int) Math.floor(mPlayerBar.getProgress() * 1.0 / 1000);
                if (mPlayerBar != null && currentSec != 0) {
                    tempMaxLearningTimeSec = currentSec;
                } else {
                    tempMaxLearningTimeSec = mRollLearningTime.get(mActTimes - 1);
                }
            }
            params.put("learningTime", String.valueOf(tempMaxLearningTimeSec));
            // The furthest watched time is raised before the response arrives. onStopTrackingTouch
            // allows drags up to this point at once.
            mMaxLearningTime = tempMaxLearningTimeSec * 1000;
            StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<>(MyApplication.getInstance().
                    getConfig().ADD_ROLL_EVENT, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    ToastUtil.showErrorNet(mContext);
                    mIsRolling = false;
                }
            }, new StringJsonObjectRequest.Listener<Void>() {
                @Override
                public void onResponse(ObjectResult<Void> result) {
                    boolean success = Result.defaultParser(mContext, result, true);
                    if (success) {
                        // Stops the per-second countdown, so an answered roll is never reported as
                        // missed.
                        if (mHandler.hasMessages(MESSAGE_ROLL_COUNT_1010)) {
                            mHandler.removeMessages(MESSAGE_ROLL_COUNT_1010);
                        }
                        showRoll(false);
                        // Only user-triggered reports arm the next roll, with the entry at
                        // mActTimes and index mActTimes + 1. After the last roll the bar gets -1
                        // and -1.
                        if (mActTimes < mRollLearningTime.size()) {
                            if (actTime < 0) {
                                mPlayerBar.setRollLearningTime(mRollLearningTime.get(mActTimes), mActTimes + 1);
                            }
                        } else {
                            mPlayerBar.setRollLearningTime(-1, -1);
                        }
                        // Answering from the missed-roll overlay also hides it and resumes
                        // playback.
                        if (mMissRollFl.getVisibility() == View.VISIBLE) {
                            showMissRoll(false);
                            doStartSelflearning();
                        }
                    }
                    mIsRolling = false;
                }
            }, Void.class, params);
            addDefaultRequest(request);
        }
    }

    /**
     * Duration of the friendly hint countdown, in ms.
     */
    private static final long HINT_COUNT_DONW_TIME = 30000;
    private String mCurLiveId;
    private String mLectureId;
    private String mLectureTitle;
    private String mLectureDesc;
    private String mLectureCoverUrl;
    private int mCircleId;
    private boolean mIsHideAll;
    private long mGoodsId;
    /**
     * mPublicFlag and mSearchFlag come from record info. Sharing shows a private toast when both
     * are 0, the point dialog when only search is 1, and the share window when both are 1. Both at
     * 1 also turn off rolls and the seek limit.
     */
    private int mPublicFlag;
    private int mSearchFlag;
    /**
     * Set while a roll report is in flight. Cleared on both the error and the response paths.
     */
    private boolean mIsRolling = false;
    private boolean mIsReseting = false;
    private boolean mFavoriteFlag = false;
    /**
     * The lecture's circles from record info. mUpdateReceiver compares push senders against their
     * ids.
     */
    private List<RecordInfoResult.CircleListBean> mCircleList;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_full_screen_gridview_img:
            case R.id.iv_live_room_gridview_img:
                // Closes the full-screen image with a scale-down animation.
                mFullIV.setAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_down));
                mFullIV.setVisibility(View.GONE);
                break;

            case R.id.fl_selflearning:
                showHideTopAndBottomLayout();
                break;
            case R.id.start_selflearning:
                // Without circle membership the start button only shows a long toast.
                if (mJoinCircleFlag == 0) { //还没加入学圈,需要先申请加入。
                    ToastUtil.showLongPeriodToast(mContext, R.string.please_apply_to_join_circle);
                } else {
                    // The buy hint overlay is cleared before playback starts, so it does not cover
                    // the video.
                    mBuyHintRl.setVisibility(View.GONE);
                    startSelfLearning();
                }
                break;
            case R.id.btn_play_retry:
                // A retry first checks the network. It then sets both buffering flags and ends
                // both, so the second end relocates the script and audio at the bar's progress.
                if (!MyApplication.getInstance().isNetworkActive()) {
                    ToastUtil.showErrorNet(mContext);
                } else {
                    mErrorLayout.setVisibility(View.GONE);
                    mResBufferingFlag = true;
                    mTrackBufferingFlag = true;
                    PlayerMsgUtil.sendBufferingMsg(mHandler, MESSAGE_BUFFERING_END, 1);
                    PlayerMsgUtil.sendBufferingMsg(mHandler, MESSAGE_BUFFERING_END, 2);
                    delaySendNoOperationMsg();
                }
                break;
            case R.id.btn_play:
                // The continue button of the Wi-Fi hint needs the bound service. It turns off
                // service reminders and, for thread states 3 or 4, restarts the worker.
                // isFirstThreadStateStop lets the progress check stop that worker again off Wi-Fi
                // once downloads finish.
                if (!mDownloadServiceBind || mDownloadService == null) {
                    ToastUtil.showToast(mContext, R.string.try_again);
                } else {
                    mDownloadService.setNeedRemind(false);

                    if (mDownloadService.getThreadState() == 3 || mDownloadService.getThreadState() == 4) {
                        isFirstThreadStateStop = true;
                        mDownloadService.startWorkThread();
                    }

                    mUserWifiFl.setVisibility(View.GONE);
                    // Resource download starts only once. If the record never loaded, the whole
                    // load chain is retried instead.
                    if (!isDownloadSourceStarted) {
                        if (!isLoadLectureInfo) {
                            mPlayRetry.setVisibility(View.GONE);
                            getSource();
                        } else {
                            downloadSource();
                        }
                    }

                    // A visible start button means playback never started, so the full start path
                    // runs. Otherwise it resumes.
                    if (mStartBtn.getVisibility() == View.VISIBLE) {
                        startSelfLearning();
                    } else {
                        doStartSelflearning();
                    }
                }
                break;
            case R.id.btn_roll:
                doAddRoll(-1);
                break;
            case R.id.tv_continue_play:
                // Continuing after a missed roll rolls the learning time back to the previous roll
                // point through resetTime.
                resetTime();
                break;
            case R.id.tv_hint_close:
                mFriendlyHintLl.setVisibility(View.GONE);
                break;
            case R.id.buy_tv:
            case R.id.tv_buy_money:
                // The buy flow passes state 1 with the hide flags. The present flow below uses
                // state 2 and leaves the hide flags out.
                startActivity(new Intent(this, OtherOrderActivity.class)
                        .putExtra("logo", mLectureCoverUrl)
                        .putExtra("name", mLectureTitle)
                        .putExtra("lectureDesc", mLectureDesc)
                        .putExtra("lectureId", mLectureId)
                        .putExtra("liveId", mCurLiveId)
                        .putExtra("circleId", mCircleId)
                        .putExtra("goodsId", mGoodsId)
                        .putExtra("state", 1)
                        .putExtra("lectureState", 1)
                        .putExtra("type", 1)
                        .putExtra("price", mPrice)
                        .putExtra("promotionPrice", mPromotionPrice)
                        .putExtra("hideCircle", mIsHideCircle)
                        .putExtra("hideAll", mIsHideAll));
                break;

            case R.id.watch_comment_tv:
                startActivity(new Intent(this, PayLectureCommentActivity.class)
                        .putExtra("liveId", mCurLiveId));
                break;

            case R.id.ll_pay_favorite:
                // Sends a delete request when already a favorite, and an add request otherwise.
                if (mFavoriteFlag) {
                    deleteFavorite();
                } else {
                    addFavorite();
                }
                break;
            case R.id.ll_pay_share:
            case R.id.lv_img_share_right:
                // Sharing needs the title and description, which may come from the extras or from
                // getLectureInfo.
                if (TextUtils.isEmpty(mLectureTitle) || TextUtils.isEmpty(mLectureDesc)) {
                    ToastUtil.showToast(this, R.string.msg_information_incomplete);
                } else {
                    if (mSearchFlag == 0 && mPublicFlag == 0) {
                        ToastUtil.showToast(this, getString(R.string.private_lectrue));
                    } else if (mSearchFlag == 1 && mPublicFlag == 0) {
                        mPointDialog.showDialog();
                    } else if (mSearchFlag == 1 && mPublicFlag == 1) {
                        showWxShareWindow(v);
                    }
                }
                break;
            case R.id.ll_pay_present:
                startActivity(new Intent(this, OtherOrderActivity.class)
                        .putExtra("logo", mLectureCoverUrl)
                        .putExtra("name", mLectureTitle)
                        .putExtra("lectureDesc", mLectureDesc)
                        .putExtra("lectureId", mLectureId)
                        .putExtra("liveId", mCurLiveId)
                        .putExtra("circleId", mCircleId)
                        .putExtra("goodsId", mGoodsId)
                        .putExtra("state", 2)
                        .putExtra("lectureState", 1)
                        .putExtra("type", 1)
                        .putExtra("price", mPrice)
                        .putExtra("promotionPrice", mPromotionPrice));
                break;
            case R.id.lv_img_btn_left:
                if (mToast != null) {
                    mToast.cancel();
                }
                // In landscape the back button only returns to portrait. In portrait it cancels
                // the auto-hide, shows the bars if they were hidden, and finishes.
                if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (mStartBtn.getVisibility() != View.VISIBLE) {
                        clearNoOperationMsg();
                        if (!(mActionBarLL.getVisibility() == View.VISIBLE || mPlayerBar.getVisibility() == View.VISIBLE)) { //topbar,playerbar
                            //show top,bottom layout
                            showTopAndBottomLayout();
                        }
                    }
                    finish();
                }
                break;
            default:
                break;
        }
    }

    private SharePointDialog mPointDialog;

    /**
     * Adds this live to the favorites. Only a successful response changes the flag and icon, and
     * an error shows a failure toast.
     */
    private void addFavorite() {
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("access_token", mAccessToken);
        requestParams.put("liveId", mCurLiveId);
        StringJsonObjectRequest<Boolean> request = new StringJsonObjectRequest<>(mConfig.ADD_FAVORITE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showToast(mContext, R.string.favorite_fail);
                    }
                },
                new StringJsonObjectRequest.Listener<Boolean>() {
                    @Override
                    public void onResponse(ObjectResult<Boolean> result) {
                        boolean success = Result.defaultParser(mContext, result, true);
                        if (success) {
                            ToastUtil.showToast(mContext, R.string.success_favorite);
                            mFavoriteFlag = true;
                            mFavoriteIv.setImageResource(R.drawable.self_favorite);
                        }
                    }
                }, Boolean.class, requestParams);
        addDefaultRequest(request);
    }

    private void deleteFavorite() {
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("access_token", mAccessToken);
        // The delete request sends the single live id under the plural key liveIds.
        requestParams.put("liveIds", mCurLiveId);
        StringJsonObjectRequest<Boolean> request = new StringJsonObjectRequest<>(mConfig.DELETE_FAVORITE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showToast(mContext, R.string.cancel_favorite_fail);
                    }
                },
                new StringJsonObjectRequest.Listener<Boolean>() {
                    @Override
                    public void onResponse(ObjectResult<Boolean> result) {
                        boolean success = Result.defaultParser(mContext, result, true);
                        if (success) {
                            ToastUtil.showToast(mContext, R.string.cancel_favorite);
                            mFavoriteFlag = false;
                            mFavoriteIv.setImageResource(R.drawable.self_no_favorite);
                        }
                    }
                }, Boolean.class, requestParams);
        addDefaultRequest(request);
    }

    private void showWxShareWindow(View v) {
        // A new share window is created on each call with the current title, description and
        // lecture id, and shown at the bottom centre.
        mWxShareWindow = new WxShareWindow(mContext, this);
        mWxShareWindow.setShareData(mLectureTitle, mLectureDesc, mLectureId);
        mWxShareWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void showHideTopAndBottomLayout() {
        //点播状态下处理顶部和底部栏
        if (mStartBtn.getVisibility() != View.VISIBLE && mErrorLayout.getVisibility() != View.VISIBLE && mMissRollFl.getVisibility() != View.VISIBLE) {
            // Works only during playback: the start button, the error layout and the missed-roll
            // overlay must all be hidden. Showing the bars also arms the 5-second auto-hide.
            if (mActionBarLL.getVisibility() == View.VISIBLE || mPlayerBar.getVisibility() == View.VISIBLE) { //topbar,playerbar
                hideTopAndBottomLayout();
            } else {
                //show top,bottom layout
                showTopAndBottomLayout();
                //start delay task
                delaySendNoOperationMsg();
            }
        }
    }

    private void showTopAndBottomLayout() {
        // Nothing is shown while the missed-roll overlay is up. The player bar waits until the
        // Wi-Fi hint is gone, and it replaces the buy hint while visible.
        if (mMissRollFl.getVisibility() != View.VISIBLE) {
            if (mActionBarLL.getVisibility() != View.VISIBLE) {
                mActionBarLL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_top_in));
                mActionBarLL.setVisibility(View.VISIBLE);
            }
            if (mPlayerBar.getVisibility() != View.VISIBLE && mUserWifiFl.getVisibility() == View.GONE) {
                mPlayerBar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_in));
                mPlayerBar.setVisibility(View.VISIBLE);
                if (mBuyHintRl.getVisibility() == View.VISIBLE) {
                    mBuyHintRl.setVisibility(View.GONE);
                }
            }
        }
    }

    private void hideTopAndBottomLayout() {
        // Hiding the player bar brings back the buy hint overlay, so the two take turns in the
        // bottom area.
        if (mActionBarLL.getVisibility() != View.GONE) {
            mActionBarLL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_top_out));
            mActionBarLL.setVisibility(View.GONE);
        }
        if (mPlayerBar.getVisibility() != View.GONE) {
            mPlayerBar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
            mPlayerBar.setVisibility(View.GONE);
            mBuyHintRl.setVisibility(View.VISIBLE);
        }
    }

    private void showTopAndHideBottomLayout() {
        // Used at play end, on errors and when the network drops. The player bar is hidden but the
        // buy hint is left as it is.
        if (mActionBarLL.getVisibility() != View.VISIBLE) {
            mActionBarLL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_top_in));
            mActionBarLL.setVisibility(View.VISIBLE);
        }
        if (mPlayerBar.getVisibility() != View.GONE) {
            mPlayerBar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
            mPlayerBar.setVisibility(View.GONE);
        }
    }

    private void delaySendNoOperationMsg() {
        // Removing the old message first keeps a single pending auto-hide, so every call restarts
        // the full 5 seconds.
        if (mHandler.hasMessages(MESSAGE_NO_OPERATION)) {
            mHandler.removeMessages(MESSAGE_NO_OPERATION);
        }
        Message msg = mHandler.obtainMessage(MESSAGE_NO_OPERATION);
        mHandler.sendMessageDelayed(msg, 5 * 1000);
    }

    /**
     * The delay is in seconds and any pending message of the same kind is replaced. The roll
     * countdown uses it for its 1-second ticks.
     */
    private void sendDelayMsg(int what, int delay) {
        if (mHandler.hasMessages(what)) {
            mHandler.removeMessages(what);
        }
        Message msg = mHandler.obtainMessage(what);
        mHandler.sendMessageDelayed(msg, delay * 1000);
    }

    private void clearNoOperationMsg() {
        if (mHandler.hasMessages(MESSAGE_NO_OPERATION)) {
            mHandler.removeMessages(MESSAGE_NO_OPERATION);
        }
    }

    private void showMissRoll(boolean isShow) {
        // Showing the overlay stops the bar timer, hides the bars and pauses all media. The
        // overlay then blocks the bar toggle and the resume in onResume.
        if (isShow) {
            mPlayerBar.stopPlayerBarTimer();
            hideTopAndBottomLayout();
            doPauseSelflearning(mIsSelfLearningPlayEnd);
            mMissRollFl.setVisibility(View.VISIBLE);
        } else {
            mMissRollFl.setVisibility(View.GONE);
        }
    }

    private void showRoll(boolean isShow) {
        if (isShow) {
            // The seek bar ignores touch while the roll panel is visible, so the roll cannot be
            // skipped by dragging.
            mPlayerBar.setTouchEnable(false);
            mRollLl.setVisibility(View.VISIBLE);
        } else {
            mPlayerBar.setTouchEnable(true);
            mRollLl.setVisibility(View.GONE);
        }
    }


    /**
     * Returns true only when playback really starts. It needs a parsed script and a bound download
     * service, starts downloads, sizes the player bar and the single-track end time, then either
     * starts from zero or resumes at mLearningTime.
     */
    private boolean startSelfLearning() {
        boolean started;
        if (!mIsScriptParsed) {
            Toast.makeText(mContext, "自主学习相关资源未就绪，请稍后再试", Toast.LENGTH_LONG).show();
            // Posting MESSAGE_SCRIPT_DOWNLOADED retries parsing the saved script file, so a later
            // tap can succeed.
            mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_SCRIPT_DOWNLOADED));
            started = false;
        } else {
            if (!mDownloadServiceBind || mDownloadService == null) {
                ToastUtil.showToast(mContext, R.string.try_again);
                started = false;
            } else {
                isFreeTimeFinish = false;
                mStartBtn.setVisibility(View.GONE);
                mPlayerBar.setVisibility(View.VISIBLE);
                mIsSelfLearningStarted = true;
                // For thread states 3 or 4 the worker is restarted, and the flag lets the progress
                // check stop it again off Wi-Fi when finished.
                if (mDownloadService.getThreadState() == 3 || mDownloadService.getThreadState() == 4) {
                    isFirstThreadStateStop = true;
                    mDownloadService.startWorkThread();
                }
                downloadSource();

                int totalMilliseconds = getLectureTotalTime();
                // The total is the script's time span in ms. The rounded-up seconds value is for
                // example 126 for 125400 ms.
                int totalSec = (int) Math.ceil(totalMilliseconds * 1.0 / 1000);
                // A single track has no end in its file name, so its end and duration are taken
                // from the script length. Version "2.1" ends at start + total. Versions from "2.0"
                // upward (by string comparison) end at total with duration total - start. Older
                // scripts start at 0. Example for "2.0": start 3000 and total 600000 give duration
                // 597000.
                if (mTrackArray != null && mTrackArray.length() == 1) {
                    try {
                        if (mScriptVer.isEmpty() || !mScriptVer.equals("2.1")) {
                            if (!mScriptVer.isEmpty() && mScriptVer.compareTo("2.0") >= 0) {
                                long startTime = mTrackArray.getJSONObject(0).getLong("startTime");
                                mTrackArray.getJSONObject(0).put("endTime", totalMilliseconds);
                                mTrackArray.getJSONObject(0).put("duration", totalMilliseconds - startTime);
                            } else {
                                mTrackArray.getJSONObject(0).put("startTime", 0);
                                mTrackArray.getJSONObject(0).put("endTime", totalMilliseconds);
                                mTrackArray.getJSONObject(0).put("duration", totalMilliseconds);
                            }
                        } else {
                            long startTime = mTrackArray.getJSONObject(0).getLong("startTime");
                            mTrackArray.getJSONObject(0).put("endTime", startTime + totalMilliseconds);
                            mTrackArray.getJSONObject(0).put("duration", totalMilliseconds);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "...update mTrackArray failed");
                    }
                }

                mPlayerBar.setProgressMax(totalMilliseconds);

                // The trial limit is lowered to the lecture length only when the script has a
                // length. The bar and label are updated with it.
                if (getLectureTotalTime() > 0 && mFreeTime > totalMilliseconds) {
                    mFreeTime = totalMilliseconds;
                    mPlayerBar.setFreeTime(mFreeTime);
                    mFreeTimeTv.setText(String.format(getResources().getString(R.string.free_learning_time), mFreeTime));
                }
                // No saved position, or one at or past the end, means a fresh start. The script
                // index resets to 0 and the first command is scheduled through
                // sendScriptReplayCmd.
                if (mLearningTime == 0 || mLearningTime >= totalMilliseconds) {
                    position = 0;
                    mPlayerBar.setProgress(0);
                    mPlayerBar.startPlayerBar();

                    sendScriptReplayCmd();
                    // In a fresh start with tracks, track 0 is queued. Scripts from "2.0" up,
                    // except "2.1", hold absolute track times, so the first track waits its
                    // startTime in ms. Other versions start it immediately.
                    if (mSelfLearningIncludeTrack) {
                        mNextTrackIndex = 0;
                        mCurTrackIndex = -1;

                        Message message = mHandler.obtainMessage(MESSAGE_TRACK_REPLAY);
                        if (mScriptVer.isEmpty() || !mScriptVer.equals("2.1")) {
                            if (!mScriptVer.isEmpty() && mScriptVer.compareTo("2.0") >= 0) {
                                if (mTrackArray != null && mTrackArray.length() > 0) {
                                    long firstTrackStartTime = 0;
                                    try {
                                        firstTrackStartTime = mTrackArray.getJSONObject(0).getLong("startTime");
                                    } catch (JSONException e) {
                                        //pass
                                    }
                                    mHandler.sendMessageDelayed(message, firstTrackStartTime);
                                }
                            } else {
                                mHandler.sendMessage(message);
                            }
                        } else {
                            mHandler.sendMessage(message);
                        }
                    }
                } else if (mLearningTime > 0 && mLearningTime < totalMilliseconds) {
                    // Resuming: locateResource replays the command at mLearningTime and may move
                    // it back to the start of a pending test. The bar and audio use the adjusted
                    // value.
                    Log.e(TAG, "start player bar timer");

                    mPlayerBar.startPlayerBar();

                    int newProgress = locateResource(mLearningTime, true);
                    Log.e(TAG, "...startSelfLearning..progress " + mLearningTime + " newProgress" + newProgress);
                    if (mLearningTime != newProgress) {
                        mLearningTime = newProgress;
                    }
                    mPlayerBar.setProgress(mLearningTime);

                    if (mSelfLearningIncludeTrack) {
                        mNextTrackIndex = 0;
                        mCurTrackIndex = -1;

                        mTrackAutoPlayFlag = true;
                        mTrackSeekPosition = mLearningTime;
                        // Audio seeks to the same point with auto-play, so it runs alongside the
                        // script.
                        audioTrackSeek(mLearningTime, true);
                    }
                }
                delaySendNoOperationMsg();
                started = true;
            }
        }
        return started;
    }

    /**
     * Loads the entry at position into recordType and recordContent and schedules
     * MESSAGE_SCRIPT_REPLAY after currentTime - lastTime ms. lastTime is only seeded while 0, so
     * on a first start the delay is 0.
     */
    private void sendScriptReplayCmd() {
        try {
            recordType = jsonArray.getJSONObject(position).getInt("type");
            recordContent = jsonArray.getJSONObject(position).getString("content");
            currentTime = jsonArray.getJSONObject(position).getLong("time");
            if (lastTime == 0) {
                lastTime = currentTime;
            }
            time = currentTime - lastTime;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Message message = mHandler.obtainMessage(MESSAGE_SCRIPT_REPLAY);
        mHandler.sendMessageDelayed(message, time);
    }

    /**
     * Returns the last script time minus the first in ms, or 0 for an empty script. Callers reach
     * it only after the script is parsed, because a null array is not checked here.
     */
    private int getLectureTotalTime() {
        Long totalMillieconds = 0L;
        try {
            int arraySize = jsonArray.length();
            if (arraySize > 0) {
                Long beginTime = jsonArray.getJSONObject(0).getLong("time");
                Long endTime = jsonArray.getJSONObject(arraySize - 1).getLong("time");
                totalMillieconds = endTime - beginTime;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return totalMillieconds.intValue();
    }

    /**
     * A command reads "a@b". For a non-empty version other than "2.1", a is a resource id resolved
     * by getLectureResourceUrlEx. Otherwise a is a 1-based order, so "3@2" means order index 2,
     * page 2. The resolved path and URL go to selectView with the seek offset.
     */
    private void parseCommand(String msg, int videoResSeekPositon, boolean bAutoPlay) {
        if (msg != null) {
            // The question panel is hidden first, because a command always replaces what the
            // player frame shows.
            mQuestionDetails.setVisibility(View.GONE);
            String regex = "@";
            int resId;
            int pageNum;
            Map<String, String> retMap;
            if (!mScriptVer.isEmpty() && !mScriptVer.equals("2.1")) {
                resId = Integer.parseInt(msg.split(regex)[0]);
                pageNum = Integer.parseInt(msg.split(regex)[1]);
                retMap = synPlay.getLectureResourceUrlEx(resId, pageNum);
            } else {
                int order = Integer.parseInt(msg.split(regex)[0]);
                pageNum = Integer.parseInt(msg.split(regex)[1]);
                retMap = synPlay.getLectureResourceUrl(order - 1, pageNum);
            }

            String fileSubPath = null;
            String videoUrl = null;
            if (retMap != null) {
                fileSubPath = retMap.get("resSubPath");
                videoUrl = retMap.get("resUrl");
            }

            synPlay.selectView(fileSubPath, videoUrl, videoResSeekPositon, bAutoPlay, false, mHandler);
        }
    }

    /**
     * The exam shown last, so the same exam is never opened twice in a row.
     */
    private String mExamId;
    private JSONObject mQuizJson;
    private TestWebDialog testWebDialog;

    private void parseTest(String examId) {
        // A new exam id closes and drops any earlier dialog. The new URL carries the exam id, user
        // id, app id 3 and the encoded user name.
        if (TextUtils.isEmpty(mExamId) || !mExamId.equals(examId)) {
            mExamId = examId;
            if (testWebDialog != null) {
                testWebDialog.removeHandler();
                testWebDialog.dimiss(); // 销毁
                testWebDialog = null;
            }
            testWebDialog = new TestWebDialog(this);
            String url = MyApplication.getInstance().getConfig().TEST_URL + "?examId=" + examId + "&userId=" + mLoginUser.getUserId() + "&appId=3&userName=" + Uri.encode(getUserName());
            testWebDialog.setContent(url, examId);
            testWebDialog.showDialog();
            testWebDialog.setDialogListener(this);
        }
    }

    private String getUserName() {
        // The real name is used when set, and the nickname is the fallback.
        return TextUtils.isEmpty(mLoginUser.getName()) ? mLoginUser.getNickName() : mLoginUser.getName();
    }

    @Override
    public void onDismiss(String examId) {
        // A dismissed exam is stored as false in the quiz map, so later replays and seeks skip
        // that test entry.
        try {
            if (mQuizJson == null) {
                mQuizJson = new JSONObject();
            }
            mQuizJson.put(examId, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseQuestion(String msg) {
        if (msg != null) {
            // Question content is JSON that Gson maps to LectureQuestion.
            LectureQuestion questionMsg = new Gson().fromJson(msg, LectureQuestion.class);
            setQuestion(questionMsg);
        }
    }

    private void setQuestion(LectureQuestion question) {
        String title = question.getTitle();
        String content = question.getContent();
        String userName = question.getUsername();
        String userId = String.valueOf(question.getUserId());
        Long askTime = question.getAsktime();

        // The question panel takes over the player frame: image and video are hidden, and a
        // playing video is stopped, not paused.
        mQuestionDetails.bindImgFullControl(mFullIV);
        mQuestionDetails.setVisibility(View.VISIBLE);
        mPhotoIV.setVisibility(View.GONE);
        if (mVideoView.isPlaying()) {
            mVideoView.stopPlayback();
        }
        mVideoView.setVisibility(View.GONE);

        mQuestionDetails.setQuestionInitiatorAvatar(userId);
        mQuestionDetails.setQuestionTitle(title);
        mQuestionDetails.setQuestionInitiatorName(userName);
        mQuestionDetails.setQuestionPoseTime(askTime);
        mQuestionDetails.setQuestionInfo(content);

        // Images are passed only when the question has an image list.
        if (question.getImgurl() != null) {
            List<String> imgurl = question.getImgurl();
            mQuestionDetails.setQuestionImgLL(imgurl);
        }
    }

    /**
     * Dispatches one script entry by type. 3 is a command, 2 a question and 4 a test, types 0 and
     * 1 do nothing here, and any other type is logged.
     */
    private void doScriptReplay(int type, String content, int videoResSeekPositon, boolean bAutoPlay) {
        if (type == 3) { //command msg
            parseCommand(content, videoResSeekPositon, bAutoPlay);
        } else if (type == 2) {  //question
            parseQuestion(content);
        } else if (type == 4) { //test
            try {
                // A test opens only if the quiz map has no false for it. A visible roll panel is
                // answered first, so the roll is not left pending behind the dialog.
                if ((mQuizJson == null || mQuizJson.isNull(content) || mQuizJson.getBoolean(content))) {
                    if (mRollLl.getVisibility() == View.VISIBLE) {
                        doAddRoll(-1);
                    }
                    parseTest(content);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (type != 1 && type != 0) {
            Log.e("mjnTypeError", String.valueOf(type));
        }
    }

    /**
     * Handler-driven replay always starts resources at offset 0 with auto-play.
     */
    private void doScriptReplay(int type, String content) {
        doScriptReplay(type, content, 0, true);
    }

    /**
     * jsonArray holds the parsed script entries with time, type and content. position is the index
     * of the entry replayed next. lastTime, currentTime and time are ms values used to compute the
     * delay between entries.
     */
    private JSONArray jsonArray = null;
    private int position = 0;
    private String mScriptVer = "";
    private Long lastTime = 0L;
    private Long currentTime = 0L;
    private Long time = 0L;
    private String recordContent;
    private int recordType;
    /**
     * One player serves every audio track. It is reset per track and released in releaseActivity.
     */
    private MediaPlayer mMediaPlayer = new MediaPlayer();
    private SimpleDownloader mScriptDownloader;
    private String mScriptFilePath;
    private SynchronizePlay synPlay = new SynchronizePlay();

    /**
     * Accepts either an object with "ver" and "script" or a bare array, which gets version "".
     * Track times are re-snapped afterwards, since the version may now be "2.1".
     */
    private boolean parseScriptTxt(String script) {
        boolean parsed = false;
        if (script != null && !script.isEmpty()) {
            try {
                if (script.indexOf("{") == 0) {
                    JSONObject jsonObject = new JSONObject(script);
                    mScriptVer = jsonObject.getString("ver");
                    jsonArray = jsonObject.getJSONArray("script");
                } else {
                    mScriptVer = "";
                    jsonArray = new JSONArray(script);
                }
                resetTrackArrary();
                parsed = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("parseScriptTxt()", " return false");
        }
        return parsed;
    }

    private long parseAndGetStartTime(String fileName) {
        // Track file names are split on "_" and need at least four parts. Part 1 is the start in
        // ms, so t_1500_90000_a.mp3 gives 1500, and anything shorter starts at 0.
        String[] fileDatas = fileName.split("_");
        if (fileDatas.length < 4) { //fail to parse filename
            return 0; //start from time 0
        }
        return Long.valueOf(fileDatas[1]).longValue();
    }

    /**
     * mTrackArray holds one object per track with startTime, endTime, duration, savePath and url.
     * Track indexes use -1 for none. mPausedPosition keeps the video position from the last pause
     * or end.
     */
    private JSONArray mTrackArray = null;
    private int mNextTrackIndex = -1;
    private int mCurTrackIndex = -1;
    int mPausedPosition = -1;
    private Long mNextTrackStartTime = 0L;
    private Long mCurTrackStartTime = 0L;
    private Long mTrackMsgDelayTime = 0L;
    /**
     * Appends one track entry. A single track takes its start from the name, or 0, and gets -1 for
     * end and duration until startSelfLearning fills them. Several tracks need both times in the
     * name: x_1000_61000_y.mp3 gives start 1000, end 61000, duration 60000.
     */
    private boolean addTrackToArray(String fileName, String trackSavePath, int trackCount, String trackOnlineUrl) {
        if (fileName == null) {
            return false;
        }
        if (mTrackArray == null) {
            mTrackArray = new JSONArray();
        }
        if (trackCount == 1) {
            long startTime = parseAndGetStartTime(fileName);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("startTime", startTime);
                jsonObject.put("endTime", -1);
                jsonObject.put("duration", -1);
                jsonObject.put("savePath", trackSavePath);
                // Absolute URLs are kept as they are, and relative ones are prefixed with the
                // configured download URL.
                if (trackOnlineUrl.contains("http://") || trackOnlineUrl.contains("https://")) {
                    jsonObject.put("url", trackOnlineUrl);
                } else {
                    jsonObject.put("url", MyApplication.getInstance().getConfig().downloadUrl + trackOnlineUrl);
                }
                mTrackArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            String[] fileDatas = fileName.split("_");
            if (fileDatas.length < 4) { //fail to parse filename
                return false;
            }
            long startTime = Long.valueOf(fileDatas[1]);
            long endTime = Long.valueOf(fileDatas[2]);
            try {
                long duration = endTime - startTime;
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("startTime", startTime);
                jsonObject.put("endTime", endTime);
                jsonObject.put("duration", duration);
                jsonObject.put("savePath", trackSavePath);
                if (trackOnlineUrl.contains("http://") || trackOnlineUrl.contains("https://")) {
                    jsonObject.put("url", trackOnlineUrl);
                } else {
                    jsonObject.put("url", MyApplication.getInstance().getConfig().downloadUrl + trackOnlineUrl);
                }
                mTrackArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    private void resetTrackArrary() {
        // Only records with source 0, version "2.1" and two or more tracks are changed. Each track
        // is moved so it begins where its neighbour ends, and its end is shifted by the same
        // amount.
        if (mRecordInfo != null && mRecordInfo.getSource() == 0) {

            if (mTrackArray == null || mTrackArray.length() <= 1) {
                return;
            }

            if (!TextUtils.isEmpty(mScriptVer) && mScriptVer.equals("2.1")) {
                try {
                    long startTime1 = mTrackArray.getJSONObject(0).getLong("startTime");
                    long startTime2 = mTrackArray.getJSONObject(mTrackArray.length() - 1).getLong("startTime");

                    boolean isAsce;
                    // The direction is decided by the first and last start times alone, which
                    // matters because getRecordInfo adds tracks in reverse order.
                    if (startTime1 > startTime2) {
                        isAsce = false;
                    } else {
                        isAsce = true;
                    }

                    if (isAsce) {
                        for (int i = 1; i < mTrackArray.length(); i++) {
                            JSONObject jsonObjectLast = mTrackArray.getJSONObject(i - 1);
                            JSONObject jsonObject = mTrackArray.getJSONObject(i);

                            long endTimeLast = jsonObjectLast.getLong("endTime");

                            long startTime = jsonObject.getLong("startTime");
                            long endTime = jsonObject.getLong("endTime");

                            String trackSavePath = jsonObject.getString("savePath");
                            String trackOnlineUrl = jsonObject.getString("url");

                            // Ascending example: A ends at 60000 and B spans 65000 to 125000. The
                            // offset is 5000, so B becomes 60000 to 120000.
                            jsonObject.put("startTime", endTimeLast);
                            long offset = startTime - endTimeLast;
                            jsonObject.put("endTime", endTime - offset);
                            jsonObject.put("duration", endTime - startTime);

                            jsonObject.put("savePath", trackSavePath);
                            jsonObject.put("url", trackOnlineUrl);
                            mTrackArray.put(i, jsonObject);
                        }
                    } else {
                        // In descending order, each entry from the second-to-last backwards is
                        // moved to start at the end of the entry after it.
                        for (int i = mTrackArray.length() - 2; i >= 0; i--) {
                            JSONObject jsonObjectNext = mTrackArray.getJSONObject(i + 1);
                            JSONObject jsonObject = mTrackArray.getJSONObject(i);

                            long endTimeNext = jsonObjectNext.getLong("endTime");

                            long startTime = jsonObject.getLong("startTime");
                            long endTime = jsonObject.getLong("endTime");

                            String trackSavePath = jsonObject.getString("savePath");
                            String trackOnlineUrl = jsonObject.getString("url");

                            jsonObject.put("startTime", endTimeNext);
                            long offset = startTime - endTimeNext;
                            jsonObject.put("endTime", endTime - offset);
                            jsonObject.put("duration", endTime - startTime);

                            jsonObject.put("savePath", trackSavePath);
                            jsonObject.put("url", trackOnlineUrl);
                            mTrackArray.put(i, jsonObject);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onQuestionClickListener() {
        // A tap on the question panel acts like a tap on the player frame.
        showHideTopAndBottomLayout();
    }

    @Override
    public void onPlayerStart() {
        //点播 start timer...
        isFreeTimeFinish = false;
        // Play on the bar resumes through doStartSelflearning and clears the IO-error retry state.
        doStartSelflearning();
        mIsIOError = false;
    }

    /**
     * Resumes by setting both buffering flags and ending both. The second end sees
     * mIsSelfLearningStarted as true, so the timer restarts and script and audio auto-play from
     * the bar's progress.
     */
    private void doStartSelflearning() {
        mIsSelfLearningStarted = true;

        mResBufferingFlag = true;
        mTrackBufferingFlag = true;
        PlayerMsgUtil.sendBufferingMsg(mHandler, MESSAGE_BUFFERING_END, 1);
        PlayerMsgUtil.sendBufferingMsg(mHandler, MESSAGE_BUFFERING_END, 2);
        delaySendNoOperationMsg();
    }

    @Override
    public void onPlayerStop(int progress, boolean isEnd) {
        // The end flag is stored so onResume and the network broadcasts do not restart a finished
        // lecture.
        mIsSelfLearningPlayEnd = isEnd;
        doPauseSelflearning(isEnd);
    }

    private void doPauseSelflearning(boolean isEnd) {
        //点播 stop timer...
        mIsSelfLearningStarted = false;
        // Pausing cancels both queued replay messages, so nothing fires while paused. The audio is
        // paused and the video position saved, and resuming re-seeks both from the bar.
        synPlay.resetVideoViewAutoPlayFlag();
        mTrackAutoPlayFlag = false;
        mHandler.removeMessages(MESSAGE_SCRIPT_REPLAY);
        if (mSelfLearningIncludeTrack) {
            mHandler.removeMessages(MESSAGE_TRACK_REPLAY);
            if (mMediaPlayer != null) {
                mMediaPlayer.pause();
            }
        }

        if (mVideoView != null && mVideoView.getVisibility() == View.VISIBLE && mVideoView.isPlaying()) {
            mPausedPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }
        delaySendNoOperationMsg();
    }

    /**
     * The furthest watched point in ms, which forward seeks may not pass while rolls apply.
     */
    private int mMaxLearningTime;
    private int mStartTrackingPos = 0;

    @Override
    public void onStartTrackingTouch(int progress) {
        // The drag start is kept so a rejected drag can snap back. The auto-hide is cancelled
        // while dragging.
        mStartTrackingPos = progress;
        if (mHandler.hasMessages(MESSAGE_NO_OPERATION)) {
            mHandler.removeMessages(MESSAGE_NO_OPERATION);
        }
    }

    /**
     * Returns the progress the bar should keep. With rolls active, a drag past the furthest
     * watched point snaps back: max 300000, dragging from 200000 to 450000 returns 200000 and
     * clears the end flag.
     */
    @Override
    public int onStopTrackingTouch(int progress, boolean isEnd) {
        int newProgress = progress;
        if (mManageType && !mJumpStudy && mRollFreq > 0 && !(mPublicFlag == 1 && mSearchFlag == 1)) {
            // The bar's own maximum may be ahead of the stored one, and the larger value is used
            // as the limit.
            if (mMaxLearningTime < mPlayerBar.getMaxLearningTime()) {
                mMaxLearningTime = mPlayerBar.getMaxLearningTime();
            }
            if (mMaxLearningTime < progress) {
                //拖动没用
                newProgress = mStartTrackingPos;
                if (isEnd) {
                    isEnd = false;
                }
                mStartTrackingPos = 0;

                if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
                    mToast = Toast.makeText(this, getString(R.string.do_not_fast), Toast.LENGTH_SHORT);
                    mToast.show();
                } else if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
                    mToast = Toast.makeText(this, getString(R.string.do_not_fast), Toast.LENGTH_SHORT);
                    // In portrait the toast sits near the bottom of the 16:9 player. For a width
                    // of 1080 that is 607 - 220 = 387 px from the top.
                    mToast.setGravity(Gravity.TOP, 0, mScreenwidth * 9 / 16 - 220);
                    mToast.show();
                }
            }
        }
        // An end drag goes to MESSAGE_PLAY_END. Any other drag cancels queued replays and restarts
        // both timelines at the new progress through the buffering-end pair.
        mPlayerBar.stopPlayerBarTimer();
        mIsSelfLearningPlayEnd = isEnd;
        if (isEnd) {
            mHandler.sendEmptyMessage(MESSAGE_PLAY_END);
        } else {
            mHandler.removeMessages(MESSAGE_SCRIPT_REPLAY);
            mHandler.removeMessages(MESSAGE_TRACK_REPLAY);
            mResBufferingFlag = true;
            mTrackBufferingFlag = true;
            PlayerMsgUtil.sendBufferingMsg(mHandler, MESSAGE_BUFFERING_END, 1);
            PlayerMsgUtil.sendBufferingMsg(mHandler, MESSAGE_BUFFERING_END, 2);
            delaySendNoOperationMsg();
        }
        return newProgress;
    }

    @Override
    public void onScreenModeSwitched() {
        // Switching orientation shows the bars and arms the auto-hide before asking for the
        // opposite orientation.
        if (mToast != null) {
            mToast.cancel();
        }
        if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            showTopAndBottomLayout();
            delaySendNoOperationMsg();

            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            showTopAndBottomLayout();
            delaySendNoOperationMsg();

            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * A roll must be answered within mRollTotalTime seconds. mRollLearningTime holds the roll
     * seconds built by rollTime. leftOffset and rightOffset are the percent shifts of each roll
     * window, so -30 opens it at 70% of the interval.
     */
    private int mRollTotalTime = 15;
    private int mRollCounts;
    private List<Integer> mRollLearningTime = new ArrayList<>();
    private CountDownTimer mCountDownTimer;
    private int mTotalTimeSec = 0;
    private int leftOffset = -30;
    private int rightOffset = 0;

    @Override
    public void onRoll(int actTime) {
        // An index of 0 is ignored. With the test dialog open the roll is reported at once.
        // Otherwise the panel shows and counts down from 15 through MESSAGE_ROLL_COUNT_1010.
        if (actTime != 0) {
            mActTimes = actTime;
            if (testWebDialog != null && testWebDialog.isShow()) {
                doAddRoll(-1);
            } else {
                mRollCounts = mRollTotalTime;
                mRollCountsTv.setText("第" + actTime + "次点名");
                mRollBtn.setText("报到（" + mRollCounts + "秒）");
                showRoll(true); // 展示roll view
                sendDelayMsg(MESSAGE_ROLL_COUNT_1010, 1);
            }
        }
    }

    @Override
    public void onFreeFinish() {
        // The flag makes the stop and toast happen once. startSelfLearning and onPlayerStart clear
        // it.
        if (!isFreeTimeFinish) {
            isFreeTimeFinish = true;
            mPlayerBar.doPlayerBarStop();
            ToastUtil.showLongPeriodToast(mContext, "免费试看结束，请购买后再继续收看！");
        }
    }

    /**
     * mLearningTime is the resume point in ms that startSelfLearning uses. mIsSelfLearningStarted
     * is true while playing and decides timer restart and auto-play on buffering end. mIOCurIndex
     * and mIONextIndex keep the track indexes for retries after an IOException.
     */
    private boolean mIsScriptParsed = false;
    private boolean isFreeTimeFinish;
    private int mFreeTime = 0;
    private int mLearningTime = 0;
    private boolean mSelfLearningIncludeTrack = true;
    private boolean mIsSelfLearningStarted = false;
    private boolean mIsIOError = false;
    private int mIOCurIndex;
    private int mIONextIndex;

    /**
     * Maps player progress onto the track timeline and drives the audio player. Past tracks are
     * skipped. A gap before a track schedules MESSAGE_TRACK_REPLAY for its start. Inside a track,
     * it is prepared or seeked and the next one is scheduled.
     */
    private void audioTrackSeek(int progress, boolean bAutoStart) {

        if (mTrackArray == null || mTrackArray.length() == 0) {
            return;
        }
        try {
            long currentTrackProgress;
            // Version "2.1" and pre-2.0 scripts measure tracks from the first track's start, while
            // "2.0" and later use the progress as is. Example: tracks at 0 to 60000 and 60000 to
            // 120000 with progress 75000 land in track 1 at offset 15000.
            if (!mScriptVer.isEmpty() && mScriptVer.equals("2.1")) {
                long firstTrackStartTime = mTrackArray.getJSONObject(0).getLong("startTime");
                currentTrackProgress = firstTrackStartTime + progress;
            } else if (!mScriptVer.isEmpty() && mScriptVer.compareToIgnoreCase("2.0") >= 0) {
                currentTrackProgress = progress;
            } else {
                long firstTrackStartTime = mTrackArray.getJSONObject(0).getLong("startTime");
                currentTrackProgress = firstTrackStartTime + progress;
            }
            for (int i = 0; i < mTrackArray.length(); i++) {
                long startTime = mTrackArray.getJSONObject(i).getLong("startTime");
                long endTime = mTrackArray.getJSONObject(i).getLong("endTime");
                String trackPath = mTrackArray.getJSONObject(i).getString("savePath");
                String trackUrl = mTrackArray.getJSONObject(i).getString("url");
                if (currentTrackProgress >= endTime) {
                    //last track invoke
                    if (i == mTrackArray.length() - 1) {
                        mCurTrackIndex = -1;
                        mNextTrackIndex = -1;

                        mTrackPlayUrl = "";
                        mTrackSeekPosition = 0;
                        mTrackAutoPlayFlag = false;
                        mTrackPrepareFlag = false;
                        mTrackDelayProcessFlag = false;
                        mMediaPlayer.reset();
                    }
                    continue;
                } else if (currentTrackProgress < startTime) {
                    // Waiting before a track: the player is idle and the next index points at it.
                    // Example: start 60000 and progress 55000 queue the track 5000 ms later, but
                    // only when auto-start is on.
                    mMediaPlayer.reset();

                    mCurTrackIndex = -1;
                    mNextTrackIndex = i;

                    mTrackPlayUrl = "";
                    mTrackSeekPosition = 0;
                    mTrackAutoPlayFlag = false;
                    mTrackPrepareFlag = false;
                    mTrackDelayProcessFlag = false;
                    mTrackMsgDelayTime = startTime - currentTrackProgress;
                    if (bAutoStart) {
                        Message message = mHandler.obtainMessage(MESSAGE_TRACK_REPLAY);
                        mHandler.sendMessageDelayed(message, mTrackMsgDelayTime);
                    }
                    return;
                } else if (currentTrackProgress >= startTime && currentTrackProgress < endTime) {
                    mTrackAutoPlayFlag = bAutoStart;
                    // This is the offset into the current track in ms, which onPrepared or the
                    // same-track branch uses to seek.
                    mTrackSeekPosition = Long.valueOf(currentTrackProgress - startTime).intValue(); //毫秒
                    try {
                        // A different track is reset and prepared asynchronously. A missing local
                        // file falls back to the URL and posts track buffering start, which pauses
                        // video and timer until preparation ends.
                        if (mCurTrackIndex != i) {
                            mTrackPrepareFlag = false;
                            mTrackDelayProcessFlag = false;
                            mMediaPlayer.reset();
                            if (FileUtil.isExist(trackPath)) {
                                Log.e(TAG, trackPath);
                                mTrackPlayUrl = trackPath;
                                mMediaPlayer.setDataSource(trackPath);
                            } else {
                                Log.e(TAG, trackUrl);
                                mTrackPlayUrl = trackUrl;
                                PlayerMsgUtil.sendBufferingMsg(mHandler, MESSAGE_BUFFERING_START, 2);
                                mMediaPlayer.setDataSource(trackUrl);
                            }
                            mMediaPlayer.prepareAsync();
                            mCurTrackIndex = i;
                        } else {
                            // The same track seeks right away once prepared. Otherwise the request
                            // is flagged, and onPrepared performs the seek and play or pause.
                            if (mTrackPrepareFlag) {
                                mTrackDelayProcessFlag = false;
                                mMediaPlayer.seekTo(mTrackSeekPosition);
                                if (bAutoStart) {
                                    mMediaPlayer.start();
                                } else {
                                    mMediaPlayer.pause();
                                }
                            } else {
                                mTrackDelayProcessFlag = true;
                                Log.e(TAG, ".........track not prepared");
                            }
                        }

                        //continue next track replay
                        if ((i + 1) < mTrackArray.length()) {
                            mNextTrackIndex = i + 1;

                            long nextTrackStartTime = mTrackArray.getJSONObject(i + 1).getLong("startTime");
                            mTrackMsgDelayTime = nextTrackStartTime - currentTrackProgress; //毫秒
                        } else {
                            mNextTrackIndex = -1; //no next track
                        }

                        if (bAutoStart) {
                            Message message = mHandler.obtainMessage(MESSAGE_TRACK_REPLAY);
                            mHandler.sendMessageDelayed(message, mTrackMsgDelayTime);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        PlayerMsgUtil.sendPlayErrorMsg(mHandler, MESSAGE_PLAY_ERROR_OCCURS, 1);
                    }
                    break;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the script entry covering the progress and replays it at the offset inside it, then
     * queues the next entry. Example: times [1000, 5000, 9000] and progress 6000 give actual time
     * 7000, entry 1, offset 2000 and next delay 2000. Returns the progress, moved back to a
     * pending test's start if needed.
     */
    private int locateResource(int progress, boolean bAutoStart) {
        int newProgress = progress;
        if (jsonArray != null) {
            try {
                long firstResBeginTime = jsonArray.getJSONObject(0).getLong("time");
                long proressActualTime = firstResBeginTime + progress;

                position = locateResPositionRecursive(proressActualTime, 0, jsonArray.length() - 1);
                recordType = jsonArray.getJSONObject(position).getInt("type");
                // An empty-command entry at this point ends playback.
                if (recordType == 0) { //空指令
                    mHandler.sendEmptyMessage(MESSAGE_PLAY_END);
                    return newProgress;
                }
                recordContent = jsonArray.getJSONObject(position).getString("content");
                Long resDefaultStartTime = jsonArray.getJSONObject(position).getLong("time");

                // A test that is still pending pulls the progress back to its own start, so
                // seeking past a test does not skip it. The resource offset becomes 0.
                if (recordType == 4 && (mQuizJson == null || mQuizJson.isNull(recordContent) || mQuizJson.getBoolean(recordContent))) {
                    proressActualTime = jsonArray.getJSONObject(position).getLong("time");
                    Long tempProgress = proressActualTime - firstResBeginTime;
                    newProgress = tempProgress.intValue();
                }
                int videoResSeekPositon = (int) (proressActualTime - resDefaultStartTime);
                doScriptReplay(recordType, recordContent, videoResSeekPositon, bAutoStart);

                // At the last entry the delay is 0 and position stays put. The existing comment
                // marks it as a help for playing a second time.
                if (position == jsonArray.length() - 1) {
                    //方便停的时候第二次播放
                    lastTime = proressActualTime;
                    time = 0L;
                } else {
                    // Otherwise the next entry is preloaded and position advanced. The handler
                    // then replays it after the gap.
                    recordType = jsonArray.getJSONObject(position + 1).getInt("type");
                    recordContent = jsonArray.getJSONObject(position + 1).getString("content");

                    currentTime = jsonArray.getJSONObject(position + 1).getLong("time");
                    time = currentTime - proressActualTime;
                    position++;
                }
                if (bAutoStart) {
                    Message message = mHandler.obtainMessage(MESSAGE_SCRIPT_REPLAY);
                    mHandler.sendMessageDelayed(message, time);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return newProgress;
    }

    /**
     * Binary search on sorted script times. It returns i where time[i] ≤ t < time[i+1], or the
     * last index left when the range narrows to one. With times [0, 4000, 8000, 12000], t = 9000
     * gives 2, and t below 0 narrows to 0.
     */
    private int locateResPositionRecursive(long actualTime, int start, int end) {
        //out of range
        if (start < 0 || end >= jsonArray.length() || start > end) {
            // An inverted or out-of-bounds range returns -1.
            return -1;
        }
        //only one item left
        if (start == end) {
            return start; //end
        }
        // middle + 1 is always in bounds here, because start < end at this point.
        int middle = (start + end) >> 1;
        try {
            long middleBeginValue = jsonArray.getJSONObject(middle).getLong("time");
            long middleEndValue = jsonArray.getJSONObject(middle + 1).getLong("time");
            if (actualTime >= middleBeginValue && actualTime < middleEndValue) {
                start = middle; //the value between middle and middle+1
            } else if (actualTime < middleBeginValue) {
                start = locateResPositionRecursive(actualTime, start, middle - 1);
            } else {
                start = locateResPositionRecursive(actualTime, middle + 1, end);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
        return start;
    }

    /**
     * Each flag is true while its side is buffering: resource (type 1) or track (type 2). Playback
     * resumes only when both are false.
     */
    private boolean mTrackBufferingFlag = false;
    private boolean mResBufferingFlag = false;

    private String mTrackPlayUrl = "";
    private int mTrackSeekPosition = 0;
    private boolean mTrackAutoPlayFlag = false;
    private boolean mTrackPrepareFlag = false;
    private boolean mTrackDelayProcessFlag = false;

    private static final int MESSAGE_SCRIPT_DOWNLOADED = 1000;
    private static final int MESSAGE_SCRIPT_DL_FAILED = 1002;
    private static final int MESSAGE_SCRIPT_REPLAY = 1004;
    private static final int MESSAGE_NO_OPERATION = 1006;
    private static final int MESSAGE_TRACK_REPLAY = 1008;
    private static final int MESSAGE_PLAY_END = 1009;
    private static final int MESSAGE_ROLL_COUNT_1010 = 1010;
    private static final int MESSAGE_BUFFERING_START = 2001;
    private static final int MESSAGE_BUFFERING_END = 2002;
    private static final int MESSAGE_PLAY_ERROR_OCCURS = 2003;
    public static final int MSG_DOWNLOAD_PROGRESS_CEHCK = 1007;
    /**
     * Every delayed playback step runs here, including script entries, track switches, auto-hide,
     * the roll countdown and download checks. Pause, seek and release remove the matching
     * messages.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The start button appears as soon as the script is on disk. Parsing sets
                // mIsScriptParsed, which startSelfLearning requires.
                case MESSAGE_SCRIPT_DOWNLOADED:
                    mStartBtn.setVisibility(View.VISIBLE);
                    this.removeMessages(MESSAGE_SCRIPT_DOWNLOADED);
                    if (!StringUtils.isEmpty(mScriptFilePath)) {
                        mIsScriptParsed = parseScriptTxt(FileUtil.readFile(mScriptFilePath));
                    }
                    break;
                case MESSAGE_SCRIPT_DL_FAILED:
                    this.removeMessages(MESSAGE_SCRIPT_DL_FAILED);
                    // The failed file is deleted, so the next checkAndDownloadScript downloads
                    // again instead of parsing partial content.
                    File scriptFile = new File(mScriptFilePath);
                    if (scriptFile.exists()) {
                        scriptFile.delete();
                    }
                    break;
                case MESSAGE_SCRIPT_REPLAY: {
                    try {
                        // A type-0 entry is the end marker and sends MESSAGE_PLAY_END instead of
                        // replaying.
                        if (recordType == 0) {
                            mHandler.sendEmptyMessage(MESSAGE_PLAY_END);
                            break;
                        }
                        // The current entry is replayed, then the next one is loaded and its delay
                        // is set to the gap between the two times. At the end, reading past the
                        // array throws, and the position check below stops the chain.
                        doScriptReplay(recordType, recordContent);
                        position++;
                        String data = jsonArray.get(position).toString();
                        Log.e("mjnData" + String.valueOf(position), data);
                        recordType = jsonArray.getJSONObject(position).getInt("type");
                        recordContent = jsonArray.getJSONObject(position).getString("content");
                        lastTime = currentTime;
                        currentTime = jsonArray.getJSONObject(position).getLong("time");
                        time = currentTime - lastTime;

                        Log.e("waiting time ", String.valueOf(time) + " switch time: " + TimeUtils.secToTime(time.intValue()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (position >= jsonArray.length()) {
                        removeMessages(MESSAGE_SCRIPT_REPLAY);
                        break;
                    }
                    Message message = mHandler.obtainMessage(MESSAGE_SCRIPT_REPLAY);
                    mHandler.sendMessageDelayed(message, time);
                    break;
                }

                case MESSAGE_NO_OPERATION:
                    // After 5 s without interaction the bars slide away.
                    removeMessages(MESSAGE_NO_OPERATION);
                    hideTopAndBottomLayout();
                    break;

                case MESSAGE_ROLL_COUNT_1010:
                    // The counter starts at 15 and drops once a second. After it shows 0, the next
                    // tick reaches -1, and the panel becomes the missed-roll overlay that pauses
                    // playback.
                    mRollCounts--;
                    if (mRollCounts < 0) {
                        showRoll(false);
                        showMissRoll(true);
                    } else {
                        sendDelayMsg(MESSAGE_ROLL_COUNT_1010, 1);
                        mRollBtn.setText("报到（" + mRollCounts + "秒）");
                    }
                    break;
                case MESSAGE_TRACK_REPLAY:
                    // Switches to the next queued track. After an IOException the saved indexes
                    // are restored and the switch is retried every 200 ms, with loading shown and
                    // the bar stopped.
                    if (mTrackArray != null && mTrackArray.length() != 0 && mNextTrackIndex != -1) {
                        if (mIsIOError) {
                            mNextTrackIndex = mIONextIndex;
                            mCurTrackIndex = mIOCurIndex;
                        }
                        mTrackSeekPosition = 0;
                        mTrackAutoPlayFlag = true;
                        try {
                            // If audioTrackSeek already loaded this track, it is just started.
                            // Otherwise a new one is prepared, and onPrepared starts it because
                            // auto-play is set.
                            if (mNextTrackIndex >= 0 && mCurTrackIndex != mNextTrackIndex) {
                                String trackPath = "";
                                String trackUrl = "";
                                try {
                                    trackPath = mTrackArray.getJSONObject(mNextTrackIndex).getString("savePath");
                                    mCurTrackStartTime = mTrackArray.getJSONObject(mNextTrackIndex).getLong("startTime");
                                    trackUrl = mTrackArray.getJSONObject(mNextTrackIndex).getString("url");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    break;
                                }
                                mTrackPrepareFlag = false;
                                mTrackDelayProcessFlag = false;
                                mMediaPlayer.reset();
                                if (FileUtil.isExist(trackPath)) {
                                    Log.e(TAG, trackPath);
                                    mTrackPlayUrl = trackPath;
                                    mMediaPlayer.setDataSource(trackPath);
                                } else {
                                    Log.e(TAG, trackUrl);
                                    mTrackPlayUrl = trackUrl;
                                    PlayerMsgUtil.sendBufferingMsg(mHandler, MESSAGE_BUFFERING_START, 2);
                                    mMediaPlayer.setDataSource(trackUrl);
                                }
                                mMediaPlayer.prepareAsync();
                                //seekTo and resume playing are both invoked when prepared
                                mCurTrackIndex = mNextTrackIndex;
                            } else {
                                mMediaPlayer.start();
                            }
                            if (mIsIOError) {
                                mPlayerBar.doPlayerBarStart();
                            }

                        } catch (IOException e) {
                            mIOCurIndex = mCurTrackIndex;
                            mIONextIndex = mNextTrackIndex;
                            mIsIOError = true;
                            mPlayerBar.doPlayerBarStop();
                            mBufferingLl.setVisibility(View.VISIBLE);
                            mHandler.removeMessages(MESSAGE_TRACK_REPLAY);
                            Message message = mHandler.obtainMessage(MESSAGE_TRACK_REPLAY);
                            mHandler.sendMessageDelayed(message, 200);
                            break;
                        }
                        // The track after it is queued after the difference between the two start
                        // times in ms.
                        if ((mCurTrackIndex + 1) < mTrackArray.length()) {
                            mNextTrackIndex = mCurTrackIndex + 1;
                            try {
                                mNextTrackStartTime = mTrackArray.getJSONObject(mNextTrackIndex).getLong("startTime");
                                mTrackMsgDelayTime = mNextTrackStartTime - mCurTrackStartTime; //毫秒

                                if (mNextTrackIndex == mTrackArray.length()) {
                                    mHandler.removeMessages(MESSAGE_TRACK_REPLAY);
                                } else {
                                    Message message = mHandler.obtainMessage(MESSAGE_TRACK_REPLAY);
                                    mHandler.sendMessageDelayed(message, mTrackMsgDelayTime);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            mNextTrackIndex = -1;
                        }
                    }
                    break;
                case MESSAGE_PLAY_END: //播放完毕
                    // The end of playback stops timer, audio and video, resets the resume point,
                    // and shows the cover again. Setting the furthest point to the whole lecture
                    // frees all seeking.
                    mPlayerBar.stopPlayerBarTimer();
                    mHandler.removeMessages(MESSAGE_SCRIPT_REPLAY);
                    if (mSelfLearningIncludeTrack) {
                        mHandler.removeMessages(MESSAGE_TRACK_REPLAY);
                        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                            mMediaPlayer.stop();
                        }
                    }

                    if (mVideoView != null && mVideoView.getVisibility() == View.VISIBLE) {
                        if (mVideoView.isPlaying()) {
                            mPausedPosition = mVideoView.getCurrentPosition();
                            mVideoView.stopPlayback();
                        }
                    }

                    mLearningTime = 0;
                    mMaxLearningTime = mTotalTimeSec * 1000;
                    clearNoOperationMsg();
                    showTopAndHideBottomLayout();
                    synPlay.resetSelfLearningPlayingData();
                    if (!StringUtils.isEmpty(mLectureCoverUrl)) {
                        String coverUrl = MyApplication.getInstance().getConfig().downloadUrl + mLectureCoverUrl;
                        ImageLoader.getInstance().displayImage(coverUrl, mPhotoIV);
                    } else {
                        ImageLoader.getInstance().displayImage("drawable://2130838181", mPhotoIV);
                    }
                    mBufferingLl.setVisibility(View.GONE);
                    mVideoView.setVisibility(View.GONE);
                    mPhotoIV.setVisibility(View.VISIBLE);
                    mErrorLayout.setVisibility(View.GONE);
                    // The start button returns unless a roll panel is open or the last roll falls
                    // exactly at the lecture end.
                    if (mRollLl.getVisibility() != View.VISIBLE && (mRollLearningTime.size() <= 0 || mRollLearningTime.get(mRollLearningTime.size() - 1) != mTotalTimeSec)) { //判断是否播放结束且点完名了
                        mStartBtn.setVisibility(View.VISIBLE);
                    }
                    break;
                case MESSAGE_BUFFERING_START: //接收到打开或者拖动之后就发送了缓冲消息把播放任务暂停
                    // arg1 names the buffering side, 1 for resource and 2 for track. arg2 is
                    // seconds to skip forward on the bar. The script and track queues are
                    // cancelled and the other side's media paused until both ends arrive.
                    mHandler.removeMessages(MESSAGE_SCRIPT_REPLAY);
                    if (mSelfLearningIncludeTrack) {
                        mHandler.removeMessages(MESSAGE_TRACK_REPLAY);
                    }
                    mPlayerBar.stopPlayerBarTimer();
                    int bufferingDataType = msg.arg1;
                    int needSkipSeconds = msg.arg2;
                    if (needSkipSeconds > 0) {
                        mPlayerBar.setProgress(mPlayerBar.getProgress() + needSkipSeconds * 1000);
                        Log.e(TAG, "skiped seconds " + needSkipSeconds);
                    }
                    if (bufferingDataType == 1) {
                        mResBufferingFlag = true;
                        Log.e(TAG, "...buffering start.....res");
                        if (mSelfLearningIncludeTrack) {
                            if (mMediaPlayer.isPlaying()) {
                                mMediaPlayer.pause();
                            }
                        }
                    } else if (bufferingDataType == 2) {
                        mTrackBufferingFlag = true;
                        Log.e(TAG, "...buffering start.....track");
                        if (mVideoView.isPlaying()) {
                            mVideoView.pause();
                        }
                    }
                    mBufferingLl.setVisibility(View.VISIBLE);
                    break;
                case MESSAGE_BUFFERING_END:
                    //停止loading
                    if (mResBufferingFlag || mTrackBufferingFlag) {
                        // The buffering flag for the finished side is cleared. Once both are
                        // clear, the timer restarts if playing, the script is relocated at the
                        // bar's progress, and audio is re-seeked to the possibly adjusted value.
                        int bufferingDataType2 = msg.arg1;
                        if (bufferingDataType2 == 1) {
                            mResBufferingFlag = false;
                            Log.e(TAG, "...buffering end.....res");
                        } else if (bufferingDataType2 == 2) {
                            mTrackBufferingFlag = false;
                            Log.e(TAG, "...buffering end.....track");
                        }
                        if (!mResBufferingFlag && !mTrackBufferingFlag) {
                            if (mErrorLayout.getVisibility() != View.GONE) {
                                mErrorLayout.setVisibility(View.GONE);
                            }
                            if (mIsSelfLearningStarted) {
                                mPlayerBar.startPlayerBarTimer();
                            }

                            int progress = mPlayerBar.getProgress();
                            int newProgress = locateResource(progress, mIsSelfLearningStarted);
                            if (progress != newProgress) {
                                mPlayerBar.setProgress(newProgress);
                            }
                            // Reaching exactly the trial length, such as 30500 ms for a 30 s
                            // trial, rewinds to 0 unless the trial has already ended.
                            if (progress / 1000 == mFreeTime && !isFreeTimeFinish) {
                                mPlayerBar.setProgress(0);
                                newProgress = 0;
                            }

                            if (mSelfLearningIncludeTrack) {
                                audioTrackSeek(newProgress, mIsSelfLearningStarted);
                            }
                            mBufferingLl.setVisibility(View.GONE);
                        }
                    } else {
                        // With neither side buffering, only the loading and error overlays are
                        // cleared.
                        mBufferingLl.setVisibility(View.GONE);
                        if (mErrorLayout.getVisibility() != View.GONE) {
                            mErrorLayout.setVisibility(View.GONE);
                        }
                    }
                    break;
                case MESSAGE_PLAY_ERROR_OCCURS: // 资源播放异常catch exception
                    // A play error stops all scheduling. Before playback starts it is ignored.
                    // Otherwise it sets the matching buffering flag, so a retry must end that side
                    // again, and shows the error layout unless the trial is over.
                    mPlayerBar.stopPlayerBarTimer();
                    mHandler.removeMessages(MESSAGE_SCRIPT_REPLAY);
                    if (mSelfLearningIncludeTrack) {
                        mHandler.removeMessages(MESSAGE_TRACK_REPLAY);
                    }
                    clearNoOperationMsg();
                    showTopAndHideBottomLayout();

                    if (mBufferingLl.getVisibility() == View.VISIBLE) {
                        mBufferingLl.setVisibility(View.GONE);
                    }
                    if (mStartBtn.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    int errType = msg.arg1;
                    if (errType == 1) { //audio
                        mResBufferingFlag = true;
                        Log.e(TAG, "...audio player occurs error");
                    } else if (errType == 2) { //video
                        mTrackBufferingFlag = true;
                        Log.e(TAG, "...video player occurs error");
                    }
                    if (!isFreeTimeFinish) {
                        mErrorLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case MSG_DOWNLOAD_PROGRESS_CEHCK:
                    // Polled every second until SynchronizePlay finishes its update check and the
                    // service reports 100% for this live. The live id must be numeric for
                    // Integer.valueOf.
                    if (!synPlay.updateCheckCompeleted()) {
                        Log.e(TAG, "wait updateCheckCompeleted() return true");
                        sendResDownloadCheckMsg();
                    } else {
                        if (mDownloadService != null) {
                            if (mDownloadService.getLectureDownloadProgress(Integer.valueOf(mCurLiveId)) >= 100) {
                                mDownloadService.setNeedRemind(false);
                                clearResDownloadCheckMsg();

                                // If the worker was restarted here and the device is not on Wi-Fi,
                                // it is stopped again after the downloads finish.
                                if (isFirstThreadStateStop && SystemUtil.getNetworkType(mContext) != ConnectivityManager.TYPE_WIFI) {
                                    mDownloadService.stopWorkThread();
                                }
                            } else {
                                sendResDownloadCheckMsg();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void sendResDownloadCheckMsg() {
        // Schedules the next download-progress check one second later.
        Message msg = mHandler.obtainMessage(MSG_DOWNLOAD_PROGRESS_CEHCK);
        mHandler.sendMessageDelayed(msg, 1000);
    }

    private void clearResDownloadCheckMsg() {
        if (mHandler.hasMessages(MSG_DOWNLOAD_PROGRESS_CEHCK)) {
            mHandler.removeMessages(MSG_DOWNLOAD_PROGRESS_CEHCK);
        }
    }

    /**
     * 资源下载及网络切换广播
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        // Handles download completion, circle approval and network switches. A downloaded file
        // that is not .mp4 or .flv ends resource buffering at once.
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("wang", "接收到广播");
            if (intent.getAction().equals(Constants.RESOURCE_DOWNLOAD_ACTION)) {
                String fileSubPath = intent.getStringExtra(Constants.RES_SUB_PATH);
                String suffix = FileUtil.getFileSuffix(fileSubPath);
                Log.e(TAG, fileSubPath + "  suffix: " + suffix);
                if (!suffix.equalsIgnoreCase(".mp4") && !suffix.equalsIgnoreCase(".flv")) {
                    PlayerMsgUtil.sendBufferingMsg(mHandler, MESSAGE_BUFFERING_END, 1);
                }
            } else if (intent.getAction().equals(Constants.APPLY_JOIN_CIRCLE_SUCCESS)) {  //申请加入学圈成功
                // Circle approval enables playback. Off Wi-Fi without permission the hint is
                // shown, and otherwise downloads start. This branch calls mDownloadService
                // directly, so the service must be connected.
                mJoinCircleFlag = 1;
                if (SystemUtil.getNetworkType(mContext) != ConnectivityManager.TYPE_WIFI && !SPUtils.get("is_allow_use_mobile_network", false)) {
                    mUserWifiFl.setVisibility(View.VISIBLE);
                } else {
                    if (mDownloadService.getThreadState() == 3 || mDownloadService.getThreadState() == 4) {
                        isFirstThreadStateStop = true;
                        mDownloadService.startWorkThread();
                    }
                    downloadSource();
                }
            } else if (intent.getAction().equals(Constants.DOWNLOAD_AUTO_STOP)) {  //wifi -->移动网络
                // On losing Wi-Fi the hint is shown once, and running playback is stopped and
                // paused.
                if (mUserWifiFl.getVisibility() == View.GONE) {
                    mUserWifiFl.setVisibility(View.VISIBLE);
                    if (mIsSelfLearningStarted && mStartBtn.getVisibility() == View.GONE) {
                        mPlayerBar.stopPlayerBar();
                        showTopAndHideBottomLayout();
                        doPauseSelflearning(mIsSelfLearningPlayEnd);
                    }
                }
            } else if (intent.getAction().equals(Constants.DOWNLOAD_WIFI_START)) { //移动网络-->wifi
                // When Wi-Fi returns, the hint is hidden, loading or downloading continues, and
                // playback resumes only if it had started before and no hint is covering it.
                if (mUserWifiFl.getVisibility() == View.VISIBLE) {
                    mUserWifiFl.setVisibility(View.GONE);

                    if (!isDownloadSourceStarted) {
                        if (!isLoadLectureInfo) {
                            mPlayRetry.setVisibility(View.GONE);
                            getSource();
                        } else {
                            downloadSource();
                        }
                    }

                    if (!mIsSelfLearningStarted && mStartBtn.getVisibility() == View.GONE && mFriendlyHintLl.getVisibility() == View.GONE) {
                        doStartSelflearning();
                    }
                }
            }
        }
    };

    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {

        // Handles membership pushes, which match when the sender id equals one of this lecture's
        // circle ids. An in-circle push refreshes the student source list, and a not-in-circle
        // push on a non-public lecture closes the page with a toast.
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", 0);
            int operation = intent.getIntExtra("operation", 0);
            long messsageId = intent.getLongExtra("messageId", -1);
            if (intent.getAction().equals("action.ui.my.message.update")) {
                if (operation == 1) {
                    if (type == PushType.TYPE_IN_CIRCLE) {
                        PushMessage pushMessage = PushMessageDao.getInstance().queryByMessageId(messsageId);
                        if (pushMessage != null && mCircleList != null && mCircleList.size() > 0) {
                            for (int i = 0; i < mCircleList.size(); i++) {
                                if (String.valueOf(mCircleList.get(i).getId()).equals(pushMessage.getFromUserId())) {
                                    synPlay.setmStudentSourceList(mSourceList);
                                    return;
                                }
                            }
                            return;
                        }
                    } else if (type == PushType.TYPE_NOT_IN_CIRCLE && (mSearchFlag != 1 || mPublicFlag != 1)) {
                        PushMessage pushMessage = PushMessageDao.getInstance().queryByMessageId(messsageId);
                        if (pushMessage != null && mCircleList != null && mCircleList.size() > 0) {
                            for (int i = 0; i < mCircleList.size(); i++) {
                                if (String.valueOf(mCircleList.get(i).getId()).equals(pushMessage.getFromUserId())) {
                                    ToastUtil.showToast(mContext, getString(R.string.delete_member_from_circle));
                                    PaySelfLearningActivity.this.finish();
                                }
                            }
                        }
                    }
                }
            } else if (!intent.getAction().equals("action.ui.other.update") && intent.getAction().equals("action.ui.load.finish")) {
            }
        }
    };

    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A successful payment for the goods on this page closes it.
            if (intent.getAction().equals("action.myorder.pay.result")) {
                boolean result = intent.getBooleanExtra("payResult", false);
                long goodsId = intent.getLongExtra("goodsId", 0);
                if (result && goodsId == mGoodsId) {
                    PaySelfLearningActivity.this.finish();
                }
            }
        }
    };

    /**
     * Set when the service connects and cleared when it disconnects. Callers check it before use,
     * except in the circle-approval broadcast.
     */
    private DownloadSourceService mDownloadService;
    private boolean mDownloadServiceBind;

    private void bindResDownloadService() {
        if (!mDownloadServiceBind) {
            Intent intent = new Intent().setClass(mContext, DownloadSourceService.class);
            // The flag holds the bindService result. The service object itself arrives later in
            // onServiceConnected.
            mDownloadServiceBind = mContext.bindService(intent, mDownloadResServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void unbindResDownloadService() {
        if (mDownloadServiceBind) {
            // The bound flag is not cleared. This runs only from releaseActivity.
            mContext.unbindService(mDownloadResServiceConnection);
        }
    }

    private ServiceConnection mDownloadResServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mDownloadService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mDownloadService = ((DownloadSourceService.SourceServiceBinder) service).getService();
            // Reminders are turned on when the service connects. The continue button and a
            // finished download turn them off.
            mDownloadService.setNeedRemind(true);
        }
    };

    @Override
    public void onDownloadSuccess(String downloadUrl, String fileDir) {
        // Downloader results are posted to mHandler, so parsing and UI changes happen in
        // handleMessage.
        mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_SCRIPT_DOWNLOADED));
    }

    @Override
    public void onDownloadFailed(String downloadUrl, String fileDir) {
        mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_SCRIPT_DL_FAILED));
    }

    @Override
    public void onDownloadProgress(String downloadUrl, int progress) {

    }

    private boolean mIsSelfLearningPlayEnd = false;
    private boolean mNeedResumeSelfLearning = false;

    @Override
    protected void onResume() {
        // Resumes only playback that onPause stopped, and not a finished lecture or one waiting on
        // a missed roll.
        if (mNeedResumeSelfLearning && !mIsSelfLearningPlayEnd && mMissRollFl.getVisibility() == View.GONE) {
            mNeedResumeSelfLearning = false;
            mPlayerBar.doPlayerBarStart();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // A playing lecture is stopped when the page leaves the foreground and flagged so it can
        // be resumed.
        if (mIsSelfLearningStarted) {
            mNeedResumeSelfLearning = true;
            mPlayerBar.doPlayerBarStop();
        } else {
            mNeedResumeSelfLearning = false;
        }
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // BACK 返回键被点击
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // In landscape, back returns to portrait and returns without calling super, so the
            // page stays open. In portrait it finishes after restoring the bars.
            if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                showTopAndBottomLayout();
                delaySendNoOperationMsg();

                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return handled;
            } else if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                if (mStartBtn.getVisibility() != View.VISIBLE) {
                    clearNoOperationMsg();
                    if (!(mActionBarLL.getVisibility() == View.VISIBLE || mPlayerBar.getVisibility() == View.VISIBLE)) { //topbar,playerbar
                        //show top,bottom layout
                        showTopAndBottomLayout();
                    }
                }
                finish();
                return handled;
            }
        }
        handled = super.onKeyDown(keyCode, event);
        return handled;
    }

    /**
     * Cleans up in order. It drops this live from the navigation trail, stops timers and the
     * script download, releases the audio player, clears queued playback messages, stops the
     * SynchronizePlay task, unbinds the service and unregisters all three receivers.
     */
    private void releaseActivity() {
        MyApplication.getInstance().removeOneAcitityJA(mCurLiveId, "liveId");

        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (mScriptDownloader != null) {
            mScriptDownloader.cancel();
        }
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
        }
        if (mHandler != null) {
            mHandler.removeMessages(MESSAGE_SCRIPT_REPLAY);
            mHandler.removeMessages(MESSAGE_TRACK_REPLAY);
            mHandler.removeMessages(MSG_DOWNLOAD_PROGRESS_CEHCK);
        }

        synPlay.suspendCurrentTask();
        unbindResDownloadService();
        unregisterReceiver(broadcastReceiver);
        unregisterReceiver(mUpdateReceiver);
        unregisterReceiver(mFinishReceiver);

        if (synPlay != null) {
            synPlay.release();
        }
    }

    @Override
    protected void onDestroy() {
        Log.i("aaa", "selfonDestroy");
        releaseActivity();
        // The test dialog's handler is removed, so it does not outlive the page.
        if (testWebDialog != null) {
            testWebDialog.removeHandler();
        }
        super.onDestroy();
    }

    /**
     * After a missed roll, reports the learning time rolled back to the previous roll point, or 0
     * before the first roll, then restarts there. With rolls [273, 560, 850] and act 2, it sends
     * 273 and resumes at 273000 ms.
     */
    private void resetTime() {
        // A reset waits for any roll report in flight and never overlaps another reset.
        if (!mIsReseting && !mIsRolling) {
            mIsReseting = true;
            Map<String, String> params = new HashMap<>();
            params.put("access_token", mAccessToken);
            params.put("liveId", mCurLiveId);
            params.put("circleId", String.valueOf(mCircleId));
            if (mActTimes > 1) {
                mMaxLearningTime = mRollLearningTime.get(mActTimes - 2) * 1000;
            } else {
                mMaxLearningTime = 0;
            }
            params.put("learningTime", String.valueOf(mMaxLearningTime / 1000));
            StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<>(MyApplication.getInstance().
                    getConfig().RESET_TIME, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    ToastUtil.showErrorNet(mContext);
                    mIsReseting = false;
                }
            }, new StringJsonObjectRequest.Listener<Void>() {
                @Override
                public void onResponse(ObjectResult<Void> result) {
                    boolean success = Result.defaultParser(mContext, result, true);
                    if (success) {
                        mLearningTime = mMaxLearningTime;
                        boolean b = startSelfLearning();
                        // The overlay is hidden only if playback actually restarted.
                        if (b) showMissRoll(false);
                    }
                    mIsReseting = false;
                }
            }, Void.class, params);
            addDefaultRequest(request);
        }
    }

    private void downloadSource() {
        // Runs once per page: it queues the lecture download in SynchronizePlay and starts the
        // one-second progress polling.
        if (!isDownloadSourceStarted) {
            isDownloadSourceStarted = true;
            synPlay.addLectureDownloadTask();
            sendResDownloadCheckMsg();
        }
    }

    /**
     * isDownloadSourceStarted keeps downloads to one start. isFirstThreadStateStop marks a worker
     * restarted by this page. isLoadLectureInfo is set after the record loads.
     */
    private boolean isDownloadSourceStarted = false;
    private boolean isFirstThreadStateStop = false;
    private boolean isLoadLectureInfo = false;

    private void checkAndDownloadScript(String script) {
        if (script == null || script.trim().equals("")) {
            return;
        }
        // For an absolute URL, only the part from the first "u" at or after the slash that ends
        // the host is kept. That path is used for the file name and is rebuilt on the configured
        // download URL below.
        if (script.substring(0, 4).equals("http")) {
            int hostEnd = script.indexOf("/", script.indexOf("//") + 2);
            script = script.substring(script.indexOf("u", hostEnd));
        }

        String fileName = script.substring(script.lastIndexOf("/") + 1);
        // Scripts are saved under the "-1000" subfolder. An existing file that parses signals
        // readiness at once, and one that fails to parse is downloaded again over it.
        String fileSaveFolder = mSavePath + String.valueOf(-1000) + File.separator;
        mScriptFilePath = fileSaveFolder + fileName;

        if (!FileUtil.isExist(mScriptFilePath)) {
            FileUtil.createFileDir(fileSaveFolder);
        } else {
            boolean parseResult = parseScriptTxt(FileUtil.readFile(mScriptFilePath));
            if (parseResult) { //parse success
                Log.e(TAG, " script existed");
                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_SCRIPT_DOWNLOADED));
                return;
            }
        }

        String scriptDLUrl;
        if (script.contains("http://")) {
            scriptDLUrl = script;
        } else {
            scriptDLUrl = MyApplication.getInstance().getConfig().downloadUrl + script;
        }

        Log.e(TAG, " download script " + scriptDLUrl);

        // The download runs through SimpleDownloader, and its success or failure comes back
        // through onDownloadSuccess or onDownloadFailed.
        mScriptDownloader = new SimpleDownloader(scriptDLUrl, mScriptFilePath, this);
        mScriptDownloader.start();
    }
}
