/*
 * Runs a student's view of a live lecture. It loads the live record, decides whether the user
 * belongs to the lecture's circle, streams video in the NELivePlayer view, joins the lecture chat
 * room through CoreService, and shows slides, questions, tests and break images as room messages
 * arrive. onCreate builds the tabs and posts a task that sets up the player and calls getLiveInfo.
 * That response posts MSG_LIVE_INFO_RECEIVED, whose handler binds CoreService, and the binding
 * joins the room. Player callbacks, timers and polls all run through mHandler on the main thread,
 * and leaving goes through setQuitLive, which reports the counted learning seconds before finish.
 */
package com.zalmeren.gClass.ui.home;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.netease.neliveplayer.NEAudioQueue;
import com.netease.neliveplayer.NELivePlayer;
import com.netease.neliveplayer.NEMediaPlayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.NetWorkObservable;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.Service.DownloadSourceService;
import com.zalmeren.gClass.bean.Friend;
import com.zalmeren.gClass.bean.LectureQuestion;
import com.zalmeren.gClass.bean.LectureSource;
import com.zalmeren.gClass.bean.PushMessage;
import com.zalmeren.gClass.bean.PushType;
import com.zalmeren.gClass.bean.Remind;
import com.zalmeren.gClass.bean.UserEventState;
import com.zalmeren.gClass.bean.message.ChatMessage;
import com.zalmeren.gClass.bean.message.LiveInfo;
import com.zalmeren.gClass.bean.message.MucRoom;
import com.zalmeren.gClass.bean.message.SharedJumpInfo;
import com.zalmeren.gClass.bean.message.TestDetailsBean;
import com.zalmeren.gClass.db.dao.ChatMessageDao;
import com.zalmeren.gClass.db.dao.FriendDao;
import com.zalmeren.gClass.db.dao.PushMessageDao;
import com.zalmeren.gClass.db.dao.RemindDao;
import com.zalmeren.gClass.db.dao.UserEventDao;
import com.zalmeren.gClass.dialog.InfoDialog;
import com.zalmeren.gClass.dialog.PointDialog;
import com.zalmeren.gClass.dialog.SharePointDialog;
import com.zalmeren.gClass.dialog.TestWebDialog;
import com.zalmeren.gClass.helper.LoginHelper;
import com.zalmeren.gClass.remind.AlarmController;
import com.zalmeren.gClass.slidingtablayout.PagerItem;
import com.zalmeren.gClass.slidingtablayout.view.SlidingTabLayout;
import com.zalmeren.gClass.sp.LiveStatusCheckParamsSp;
import com.zalmeren.gClass.ui.LectureDownloadController;
import com.zalmeren.gClass.ui.SynchronizePlay;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.me.MyBaseInfoActivity;
import com.zalmeren.gClass.ui.pay.OtherOrderActivity;
import com.zalmeren.gClass.util.Constants;
import com.zalmeren.gClass.util.HandlerMessafeUtil;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.SystemUtil;
import com.zalmeren.gClass.util.TimeUtils;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.view.LandscapeChatContentView;
import com.zalmeren.gClass.view.NEMediaController;
import com.zalmeren.gClass.view.NEVideoView;
import com.zalmeren.gClass.view.PullDownListView;
import com.zalmeren.gClass.view.ZGCommentBottomView;
import com.zalmeren.gClass.volley.ArrayResult;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonArrayRequest;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;
import com.zalmeren.gClass.xmpp.CoreService;
import com.zalmeren.gClass.xmpp.ListenerManager;
import com.zalmeren.gClass.xmpp.listener.ChatMessageListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity implements every listener its collaborators need, so each collaborator calls
 * straight back into it. The chat service, player view, fragments, bottom bar, network observer,
 * download controller and dialogs all register this instance. Player callbacks can arrive off the
 * main thread, so they only post to mHandler, and the real state changes happen in handleMessage.
 */
public class LiveRoomActivity extends BaseActivity implements View.OnClickListener, LandscapeChatContentView.MessageEventListener,
        ChatMessageListener, ZGCommentBottomView.CommentBottomListener, NetWorkObservable.NetWorkObserver, NELivePlayer.OnCompletionListener,
        NELivePlayer.OnErrorListener, NELivePlayer.OnInfoListener, NELivePlayer.OnPreparedListener, LectureDetailFragment.SignupStateChangeListener,
        LectureQuestionsFragment.QuestionChangeListener, QuestionDetails.QuestionClickListener, LectureDownloadController.onLectureDownloadControllerListener, InfoDialog.OnClickListener {
    /**
     * Tab indexes must match the order in which initView adds pages to mTab: detail first, then
     * communication, then questions. MSG_COUNT_DOWN switches to COMUNICATION_FRAGMENT_POSITION
     * when the countdown ends, so reordering mTab without updating these values would open the
     * wrong tab.
     */
    private static final int COMUNICATION_FRAGMENT_POSITION = 1;

    private static final int QUESTIONS_FRAGMENT_POSITION = 2;
    private static final int DETAIL_FRAGMENT_POSITION = 0;

    // 打开横屏编辑页面的请求码
    private static final int CODE_COVER_RESULT = 20;
    /**
     * Passed to NEVideoView.setMediaType in initNELiveView, telling the player that mRtmpPullUrl
     * is a live stream rather than a file.
     */
    private static final String NE_MEDIA_TYPE = "livestream";
    /**
     * Values stored in mShowType by showOtherImg. SHOW_BRAKE selects the break image and
     * SHOW_TEACHER_NOT_IN the teacher-absent image. Message 907 checks for SHOW_TEACHER_NOT_IN
     * before hiding the image when the teacher re-enters.
     */
    private static final int SHOW_BRAKE = 1;
    private static final int SHOW_TEACHER_NOT_IN = 2;

    /**
     * Sampling period in milliseconds between MSG_NEPLAYER_QUEUE checks of the audio queue. It is
     * static, so a value loaded by initAudioCheckParams stays in place for later instances of this
     * activity. The value is floored at 1000 there, so a stored 500 becomes 1000.
     */
    public static int SAMPLING_PERIOD_T = 1000;
    /**
     * Consecutive-sample thresholds for the audio queue checks. C1 moves normal to weak, and C1a
     * restarts the stream from weak. C2 moves back to normal, C3 moves normal to long delay, and
     * C3a restarts from long delay. T1, T2 and T3 split the packet count into bands: 0, 1 to T1-1,
     * T1 to T2-1, T2 to T3-1, and T3 upward. With the defaults these are 0, 1–9, 10–19, 20–199 and
     * 200+.
     */
    public static int MAXIMUM_CRITICAL_VALUE_C1 = 3;
    public static int MAXIMUM_CRITICAL_VALUE_C1a = 5;
    public static int MAXIMUM_CRITICAL_VALUE_C2 = 4;
    public static int MAXIMUM_CRITICAL_VALUE_C3 = 3;
    public static int MAXIMUM_CRITICAL_VALUE_C3a = 5;
    public static int MAXIMUM_CRITICAL_VALUE_T1 = 10;
    public static int MAXIMUM_CRITICAL_VALUE_T2 = 20;
    public static int MAXIMUM_CRITICAL_VALUE_T3 = 200;
    /**
     * When false, no queue sampling is scheduled. In that case a 701 buffering event shows the
     * weak-connection hint at once, and a 702 event hides it.
     */
    public static boolean mEnableAudioQueueCheck = false;

    /**
     * Log level handed to mMediaPlayer.setLogLevel in initNELiveView. It is the only use of
     * mMediaPlayer in this class.
     */
    public static final int NELP_LOG_SILENT = 8;

    private ImageView mFullIV;
    private FrameLayout mFlLectureRegion;
    private FrameLayout mFlChatContent;
    private ImageView mSwitchToFullIV;
    private ImageView mPhotoIV;
    private VideoView mVideoView;
    private QuestionDetails mQuestionDetails;
    private LinearLayout mActionBarLL;
    private TextView mActionBarTitleTV;
    private String mLectureId;
    private String mLectureTitle;
    private String mLectureDesc;
    private String mLectureCoverUrl;
    /**
     * The live ID is sent with almost every request and compared with push message payloads.
     * onCreate strips surrounding brackets from it. MSG 1111 also parses it as an integer for the
     * download progress query.
     */
    private String mCurLiveId;// 正在进行直播的liveId
    private long mGoodsId;
    private double mPrice;
    private double mPromotionPrice;
    /**
     * Set by getLiveInfo from the server's rest time divided by 1000. MSG_COUNT_DOWN then lowers
     * it by one per tick. A value of 0 or less means the lecture has started, which changes what
     * MSG_RES_LIST_RECEIVED shows.
     */
    private long mLectureRestTime;// 距讲座开始的剩余秒数
    /**
     * Loaded from getExamDuration on the first stats response of a test. MSG_TEST_COUNT_DOWN
     * lowers it by one per tick. When it reaches 0 the test state ends, and onNewMessage hides the
     * test panel on any room message.
     */
    private long mTestRestTime;// 测评剩余时间
    private int mCircleId;
    private String mLectureStartTime;
    private int mLectureState;
    /**
     * Recomputed by each getLiveInfo response and set to 1 by the join-circle broadcast. At 0, the
     * activity refuses likes and chat sends and skips question updates to the room. The network
     * observer and resource loading are also skipped.
     */
    private int mJoinCircleFlag = 1;//1为加入，0为未加入
    private int mSignupFlag = 0; // 是否报名
    private int mLikeFlag = 0;//0为没有点赞，1 为点过赞
    private int mPraiseNum = 0;//赞次数
    /**
     * Event the room was in when the live info was loaded. It decides whether
     * MSG_RES_LIST_RECEIVED and message 404 may replace the current view with a slide, because
     * question, break and test events own the lecture area.
     */
    private int mEventType = 0;// 0简介，1提问，2睡眠，3考试
    /**
     * Slide to show when there is nothing else to show, updated by getLiveInfo and by every 401
     * command. A value of -1 means unknown, and showLectureResource then falls back to the first
     * page of the first resource.
     */
    private int mNeedShowSourceId = -1;
    private int mNeedShowPageNum = -1;
    /**
     * Set only for a question event in getLiveInfo. While it is not -1, MSG_RES_LIST_RECEIVED
     * leaves the lecture area to the question view instead of loading a slide.
     */
    private long mNeedShowQuestionId = -1L;
    private TextView mPersonNumTv;
    private TextView mLikeNumTv;
    private ImageView mBackBtn;
    private ImageView mShareBtn;
    private TextView mActionBarPersonNumTv;
    private TextView mActionBarLikeNumTv;
    private ZGCommentBottomView mFullScreenBottomView;
    private EditText mSendContentEt;
    private LandscapeChatContentView mFullScreenChatContentView;

    private TextView mNetworkRemindTV;
    private LinearLayout mLLNetworkRemind;
    private LinearLayout mBufferingLl;

    private RelativeLayout mLikeRl;
    private LinearLayout mLikeActionBarLl;
    private RelativeLayout mRlBottomPortrait;
    private LinearLayout mGiveLl;

    /**
     * 讲座直播资源相关
     */
    private int mCurrentOrientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Captured once in initView. onConfigurationChanged uses it to rebuild the portrait 16:9
     * region after landscape has stretched the region to the full display.
     */
    private int mScreenwidth = 0;
    /**
     * A list index here is a resource's order. Room commands carry the order counted from 1, and
     * getCommand subtracts one before indexing. The list is replaced on every successful resource
     * response and is also handed to synPlay.
     */
    private List<LectureSource> mSourceList;
    private String mRoomJid;//直播室ID

    private String mExamId;
    private TextView mTestCountDown;
    private TextView mTestPeople;
    private ImageView mTestBgIV;
    private LinearLayout mTestBackgroundLL;
    /**
     * Sent as the firstFlag request parameter. While it is "1", the next successful stats response
     * starts the test countdown and shows the panel; after that response it is "0" for the
     * periodic refreshes. The countdown end and the error paths put it back to "1".
     */
    private String mFirstFlag = "1";
    TestWebDialog testWebDialog;
    private boolean mIsTesting = false;//是否是测评状态
    private int mJoinNumber = 0;
    private int mSubmitNumber = 0;

    /**
     * Shared slide controller. The activity gives it views, IDs, the chat service and the resource
     * list, and then asks it for resource paths and to display them. It is released in
     * releaseActivity.
     */
    private SynchronizePlay synPlay = new SynchronizePlay();
    private int mPublicFlag;// 该讲座是否公开
    private int mSearchFlag;
    private SharePointDialog mSharePointDialog;
    private UserEventState mUserEventState;
    private JSONObject mPushJson;

    // 点赞请求是否正在进行
    private boolean isLikeBeing = false;
    // 是否需要刷新讲座封面
    private boolean mNeedRefreshCover = false;

    // 课间休息或老师不在时显示的提示图片
    private ImageView mBreakImg;
    /**
     * Remembers the type last passed to showOtherImg, even when hiding. Message 404 passes 0, so a
     * later 907 teacher entry sees no SHOW_TEACHER_NOT_IN and leaves the view as it is.
     */
    private int mShowType = 0;
    private int mTeacherUserId;//老师的用户ID
    private boolean mIsUpdateMember = false;//是否已更新直播室成员
    private boolean mTeacherIsExist = false; // 老师是否在直播间

    // 讲座课程详情 互动交流fragment
    private ViewPager mViewPager;
    private SlidingTabLayout mTabLayout;
    private Bundle mDetailBundle;
    private List<PagerItem> mTab = new ArrayList<PagerItem>();
    LectureDetailFragment mDetailFragment;
    LectureComunicationFragment mComunicationFragment;
    LectureQuestionsFragment mQuestionsFragment;

    // 存放用户发送和接受的消息数据
    private List<ChatMessage> mChatMessages;


    // 消息类型
    private final int MSG_NO_OPERATION = 1000;
    private final int MSG_LIVE_INFO_RECEIVED = 1002;
    private final int MSG_COUNT_DOWN = 1003;
    private final int MSG_RES_LIST_RECEIVED = 1004;
    private final int MSG_NEPLAYER_PREPARED = 1010;
    private final int MSG_NEPLAYER_COMPLETION = 1011;
    private final int MSG_NEPLAYER_ERROR = 1012;
    private final int MSG_NEPLAYER_INFO = 1013;
    private final int MSG_NEPLAYER_QUEUE = 1014;
    private final int MSG_TEST_COUNT_DOWN = 1015;
    private final int MSG_JOIN_ROOM_RETRY = 1016;

    // 参数常量
    private final int NO_SHOWING = 1;
    private final int SHOW_CHAT_CONTENT = 2;
    private final int SHOW_INPUT_MANAGER = 3;
    private final int SHOW_RES_DEFAULT_VALUE = -1;
    /**
     * Counts down on each MSG_JOIN_ROOM_RETRY. Starting from 5, a failing room gets the first
     * attempt plus four retries one second apart. The fifth retry message brings the count to 0
     * and shows the failure dialog instead of trying again.
     */
    private int mJoinRoomRetryTimes = 5;

    // 直播地址
    private String mRtmpPullUrl;

    // 通讯服务类
    private CoreService mService;
    /**
     * Holds the result of bindService from the live info path. releaseActivity uses it to decide
     * whether to leave the chat room and unbind.
     */
    private boolean mCoreServiceBinded = false;

    private WxShareWindow mWxShareWindow;// 微信分享
    NEMediaController mMediaController = null;
    /**
     * Only used to set the native log level. Playback itself goes through mNEVideoView.
     */
    NEMediaPlayer mMediaPlayer = new NEMediaPlayer();
    private NEVideoView mNEVideoView;
    private boolean mHardware = false;
    private boolean pauseInBackgroud = false;
    private boolean mHasInitNEVideoView = false;
    // audio queue size
    private int mC1 = 0; //疑似弱连接的连续事件次数
    private int mC2 = 0; //疑似正常连接的连续事件次数
    private int mC3 = 0; //疑似长延迟连接的连续事件次数
    NEAudioQueue mAudioQueue = null;//用来保存音频队列的结构体

    private boolean mFirstPullStreamingSucc = false;
    /**
     * Becomes true once the user is in the circle and the player exists. While true, completion,
     * error and the restart thresholds call startLive again. Otherwise they drop the state to 1.
     */
    private boolean mKeepPullStreamingFlag = false;
    /**
     * Transitions: startLive sets 2. PREPARED sets 3. The queue checks move between 3, 4 and 5.
     * Losing the network sets 6, and completion or error without the keep flag sets 1. Only states
     * 3, 4 and 5 keep the queue sampling going.
     */
    private int mCurrentLiveState = 1;// 当前视频直播状态（1,未开始 2,连接中 3,正在直播 4,弱连接 5,长延迟 6,网络断开）
    /**
     * Set by onPause when the plain VideoView was playing, so that onResume restarts it at
     * mVideoCurrentPosition and then clears the flag.
     */
    private boolean mIsNeedPlay = false;// 当前的播放状态
    private int mVideoCurrentPosition;// 当前视频播放时间

    /**
     * The 210 default is replaced at the end of initView by the real portrait height computed from
     * the screen width.
     */
    private int mFlLectureRegionHeightPortrait = 210;// 竖屏下讲座区域的高度

    /**
     * 讲座直播相关
     */
    private boolean mHasSend = false;
    private boolean mIsRoomMemeber = false;
    private MucRoom mLectureRoom = null;
    private Friend mFriend;
    private DownloadSourceService mDownloadService;
    private boolean mDownloadServiceBind;

    // 学习时长计时
    private volatile int seconds = 0;
    private boolean isLiveEnd = false;
    private boolean isExiting = false;
    /**
     * Set while a quit request is in flight, so repeated exits from dialogs, broadcasts or
     * failures send only one QUIT_LIVE request. Both response paths clear it.
     */
    private boolean isQuiting = false;//是否正在退出讲座
    private int mPersonNum = 0;

    // 学习时长计时器
    private Timer mTimer;

    //退出讲座的提示框
    private PointDialog pointDialog;

    /**
     * When the media controller appears, mVideoView is invalidated so it redraws with the
     * controller on top.
     */
    NEMediaController.OnShownListener mOnShowListener = new NEMediaController.OnShownListener() {
        @Override
        public void onShown() {
            mVideoView.invalidate();
        }
    };
    NEMediaController.OnHiddenListener mOnHiddenListener = new NEMediaController.OnHiddenListener() {
        @Override
        public void onHidden() {

        }
    };

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Fires five seconds after the last interaction. In landscape it leaves the screen
                // alone while the chat panel is open. In portrait it always hides the bar and the
                // like row.
                case MSG_NO_OPERATION: {// 无操作时自动隐藏上层视图
                    if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                        if (mFlChatContent.getVisibility() != View.VISIBLE) {
                            hideLandscapeViews(NO_SHOWING);
                        }
                    } else if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        hidePortraitTopAndBottomLayout();
                    }
                }
                break;
                case MSG_LIVE_INFO_RECEIVED: {
                    // When the user is outside the circle, no stream or chat is started. The cover
                    // is shown instead, loaded from the fetched URL if onCreate had to request it,
                    // and the detail tab swaps its sign-up bar for the join-circle bar.
                    if (mJoinCircleFlag == 0) {
                        mBufferingLl.setVisibility(View.GONE);
                        // 刷新讲座封面
                        if (mNeedRefreshCover) {
                            mNeedRefreshCover = false;
                            if (!StringUtils.isEmpty(mLectureCoverUrl)) {
                                String coverUrl = MyApplication.getInstance().getConfig().downloadUrl + mLectureCoverUrl;
                                ImageLoader.getInstance().displayImage(coverUrl, mPhotoIV);
                            }
                        }
                        // 显示封面
                        mPhotoIV.setVisibility(View.VISIBLE);
                        // 显示Offering部分加入圈子的提示
                        if (null != mDetailFragment) {
                            mDetailFragment.showSignUpBar(false);
                            mDetailFragment.showJoinCircleBar(true);
                        }
                    } else if (mJoinCircleFlag == 1) {
                        // t>0:  加入圈子，讲座未开始直播
                        if (mLectureRestTime > 0 && mDetailFragment != null) {
                            // 更新Offering部分的报名状态
                            mDetailFragment.updateSignUpState(mSignupFlag);
                            mDetailFragment.showSignUpBar(true);
                        }
                        // 讲座开始倒计时
                        clearCountdownMsg();
                        sendCountdownMsg();

                        // 更新直播房间成员
                        if (mLectureRoom != null) {
                            updateMember(mLoginUser.getUserId());
                        }
                        synPlay.setSendParameter(mLoginUser.getUserId(),
                                mLoginUser.getNickName(), mRoomJid);
                        mFriend = FriendDao.getInstance().getFriend(mLoginUser.getUserId(), mRoomJid);
                        if (mComunicationFragment != null && mRoomJid != null && mChatMessages != null) {
                            mComunicationFragment.setFragmentData(mRoomJid, mChatMessages);
                        }
                        mFullScreenChatContentView.setToUserId(mRoomJid);
                        mFullScreenChatContentView.setData(mChatMessages);
                        mFullScreenChatContentView.setLoginUserInfo(mLoginUser.getUserId(), mLoginUser.getNickName());
                        // Messages for the room are marked read and the first page of history is
                        // loaded before the listener is attached, so incoming messages land after
                        // that history in mChatMessages.
                        FriendDao.getInstance().markUserMessageRead(mLoginUser.getUserId(), mRoomJid);
                        loadChatMessages(true);
                        // The listener is removed before it is added, so this branch can run
                        // several times while the activity stays registered at most once and sees
                        // each room message only once.
                        ListenerManager.getInstance().removeChatMessageListener(LiveRoomActivity.this);
                        ListenerManager.getInstance().addChatMessageListener(LiveRoomActivity.this);

                        // 连接核心服务，准备聊天
                        mCoreServiceBinded = bindService(CoreService.getIntent(), mConnection, Context.BIND_AUTO_CREATE);
                        // The stream starts only if the player view exists. onNetWorkStatusChange
                        // can release the player, and in that case it restarts the stream itself
                        // when the network returns.
                        if (mHasInitNEVideoView) {
                            mKeepPullStreamingFlag = true;
                            startLive();
                        }
                    }
                }
                break;
                // Pre-decrement: with 3 seconds left, the ticks leave 2 and 1 and re-post. The
                // next tick reaches 0, hides the sign-up bar and jumps to the communication tab. A
                // tick arriving at 0 goes to -1 and takes the same path.
                case MSG_COUNT_DOWN:
                    if (--mLectureRestTime > 0) {
                        sendCountdownMsg();
                    } else {
                        if (null != mDetailFragment) {
                            mDetailFragment.showSignUpBar(false);
                        }
                        // 倒计时结束，自动切换到“交流”页
                        if (mJoinCircleFlag == 1 && mViewPager.getCurrentItem() != COMUNICATION_FRAGMENT_POSITION) {
                            mViewPager.setCurrentItem(COMUNICATION_FRAGMENT_POSITION);
                        }

                        if (mNeedShowQuestionId != -1) {
                            Log.e("MSG_COUNT_DOWN：", "   mNeedShowQuestionId  " + mNeedShowQuestionId);
                        }

                    }
                    break;
                // Runs after the resource list arrives. Members who signed up queue the lecture
                // download first. The area is then left alone if a question is showing. A slide is
                // shown only once the lecture has begun, the teacher is present and there is a
                // slide position or a non-intro event; every other case only hides the buffering
                // view.
                case MSG_RES_LIST_RECEIVED: {
                    if (mSignupFlag == 1 && synPlay != null) {
                        synPlay.addLectureDownloadTask();
                    }

                    if (mNeedShowQuestionId == -1) {
                        if (mEventType == 2 || mEventType == 3 || mEventType == 1) {
                            mBufferingLl.setVisibility(View.GONE);
                        } else {
                            if (mLectureRestTime <= 0) {
                                if (mTeacherIsExist && (mEventType != 0 || mNeedShowSourceId != -1 || mNeedShowPageNum != -1)) {// 讲座开始并且在offering页面
                                    showLectureResource(mNeedShowSourceId, mNeedShowPageNum);
                                } else {
                                    mBufferingLl.setVisibility(View.GONE);
                                }
                            } else {
                                mBufferingLl.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                break;
                // The stream is playing. The learning timer starts once, and reminders of type
                // 2002 for this lecture are removed. Queue sampling starts with zeroed counters,
                // and the state becomes normal.
                case MSG_NEPLAYER_PREPARED: {
                    if (mTimer == null) {
                        startTime();
                    }
                    List<Remind> reminds = RemindDao.getInstance().queryByTypeAndLectureId(mLoginUser.getUserId(), 2002,
                            mLectureId);
                    if (reminds != null && reminds.size() > 0) {
                        for (int i = 0; i < reminds.size(); i++) {
                            AlarmController.deleteAlarmById(LiveRoomActivity.this, reminds.get(i).getId());
                        }
                    }
                    mFirstPullStreamingSucc = true;
                    if (mEnableAudioQueueCheck) {
                        mC1 = mC2 = mC3 = 0;
                        sendNEQueueCheckMsg();
                        Log.e("MSG_NEPLAYER_PREPARED: ", "sendNEQueueCheckMsg");
                    }
                    mCurrentLiveState = 3;

                    hideNetworkRemind();
                    // 直播已开始，结束倒计时
                    if (null != mDetailFragment && mDetailFragment.isSignUpBarShowed()) {
                        clearCountdownMsg();
                        mLectureRestTime = 0;
                        sendCountdownMsg();
                    }

                }
                break;
                // The stream ended. Reconnect while the keep flag is set; otherwise mark the
                // lecture as not started. The learning timer keeps running here, unlike the error
                // path below, which stops it.
                case MSG_NEPLAYER_COMPLETION: {
                    if (mKeepPullStreamingFlag) {
                        startLive();
                    } else {
                        mCurrentLiveState = 1; // 未开始直播
                    }
                }
                break;
                case MSG_NEPLAYER_ERROR: {
                    Log.i("aaa", "MSG_NEPLAYER_ERROR");
                    stopTimer();
                    if (mKeepPullStreamingFlag) {
                        startLive();
                    } else {
                        mCurrentLiveState = 1;// 未开始直播
                    }
                }
                break;
                // Info codes 701 and 702 mark buffering start and end, as the logs in onInfo show.
                // With queue checks on, only C1 consecutive buffering starts while the state is 3
                // or 5 mark a weak connection. A 702 resets that count without hiding any hint.
                case MSG_NEPLAYER_INFO: {
                    int playerMsg = msg.getData().getInt("NE_PLAYER_MSG");
                    Log.i("aaa", "playerMsg:" + playerMsg);
                    if (playerMsg == 701) {// 开始缓冲
                        if (mEnableAudioQueueCheck) {
                            mC1++; //疑似弱连接的连续事件次数
                            mC2 = mC3 = 0;
                            if (mCurrentLiveState == 3 || mCurrentLiveState == 5) {
                                if (mC1 >= MAXIMUM_CRITICAL_VALUE_C1) {
                                    mCurrentLiveState = 4; //发出疑似弱连接事件
                                    showNetworkRemind(4);
                                }
                            }
                        } else {
                            showNetworkRemind(4);
                        }
                    } else if (playerMsg == 702) {// 缓冲结束
                        if (mEnableAudioQueueCheck) {
                            mC1 = 0; // 疑似弱连接的连续检测次数置为0
                        } else {
                            hideNetworkRemind();
                        }
                    }
                }
                break;
                // The next sample is scheduled before this one is checked, so sampling runs every
                // SAMPLING_PERIOD_T while the state stays 3, 4 or 5. When startLive sets state 2,
                // the next message ends the chain, and PREPARED starts it again.
                case MSG_NEPLAYER_QUEUE: {
                    if (mCurrentLiveState == 4 || mCurrentLiveState == 3 || mCurrentLiveState == 5) {
                        sendNEQueueCheckMsg();
                        checkNEQueueAndChangeState();  // 音频卡顿检测
                    }
                }
                break;
                // Test countdown tick. The remaining value, minus a fixed 28800000, is formatted
                // by TimeUtils, and the first three characters are dropped. Stats are re-requested
                // every ten ticks, for example at 30, 20 and 10 remaining. When the value reaches
                // 0 the test flags reset, and the following tick hides the panel and restores the
                // cover and the last slide.
                case MSG_TEST_COUNT_DOWN: {// 测评倒计时
                    if (mTestRestTime > 0) {
                        mTestRestTime--;
                        TimeUtils timeUtils = new TimeUtils();
                        String t = timeUtils.time_long_to_hms_str(mTestRestTime - 28800000);
                        mTestCountDown.setText(t.substring(3));
                        mHandler.sendEmptyMessageDelayed(MSG_TEST_COUNT_DOWN, 1000);
                        if (mTestRestTime % 10 == 0) {
                            getCurrenTestData();
                        }
                        if (mTestRestTime == 0) {
                            mFirstFlag = "1";
                            mIsTesting = false;
                        }
                    } else {
                        mFirstFlag = "1";
                        mIsTesting = false;
                        mHandler.removeMessages(MSG_TEST_COUNT_DOWN);
                        mTestBackgroundLL.setVisibility(View.GONE);
                        mPhotoIV.setVisibility(View.VISIBLE);
                        mTestBgIV.setVisibility(View.GONE);
                        showLectureResource(mNeedShowSourceId, mNeedShowPageNum);
                    }

                }
                break;
                case MSG_JOIN_ROOM_RETRY:
                    Log.e("........err: ", "MSG_JOIN_ROOM_RETRY");
                    // Retries stop when the counter reaches 0. Any retry still queued is removed,
                    // and the failure dialog offers only a way out through onOkClick.
                    if (--mJoinRoomRetryTimes == 0) {
                        if (mHandler.hasMessages(MSG_JOIN_ROOM_RETRY)) {
                            mHandler.removeMessages(MSG_JOIN_ROOM_RETRY);
                        }
                        showLiveFailedDialog();

                    } else {
                        joinMucChat();
                    }

                    break;
                // Polls the download service every second for this live's lecture progress. At 100
                // or more the polling stops. If the network type is not 1, the worker thread is
                // also stopped; otherwise it keeps running.
                case 1111:// 检测课件下载进度
                    if (mDownloadService != null) {
                        int percent = mDownloadService.getLectureDownloadProgress(Integer.valueOf(mCurLiveId));
                        if (percent >= 100) {
                            clearResDownloadCheckMsg();
                            if (SystemUtil.getNetworkType(mContext) != 1)
                                mDownloadService.stopWorkThread();
                            Log.i("aaa", "live_percent:finish");
                        } else {
                            Log.i("aaa", "live_percent:" + String.valueOf(percent) + "%");
                            sendResDownloadCheckMsg();
                        }

                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Connection to the resource download service. Its binder returns the service, and remind is
     * switched off for it. getLectureResList reads mDownloadService, so it must be connected by
     * the time that response arrives.
     */
    private ServiceConnection mDownloadResServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mDownloadService = null;
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mDownloadService = ((DownloadSourceService.SourceServiceBinder) iBinder)
                    .getService();
            mDownloadService.setNeedRemind(false);
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mCurrentOrientation = getResources().getConfiguration().orientation;
        if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mFlLectureRegion.getLayoutParams().width = mScreenwidth;
            mFlLectureRegion.getLayoutParams().height = mScreenwidth * 9 / 16;
            mFullScreenBottomView.setVisibility(View.GONE);
            mFlChatContent.setVisibility(View.GONE);
            mActionBarTitleTV.setVisibility(View.INVISIBLE);
            mActionBarLL.setBackgroundColor(getResources().getColor(R.color.transparent));
            mActionBarLL.setVisibility(View.VISIBLE);
            mBackBtn.setBackgroundResource(R.drawable.radius_back);
            mShareBtn.setBackgroundResource(R.drawable.im_btn_share);
            mRlBottomPortrait.setVisibility(View.VISIBLE);
            mLikeRl.setVisibility(View.VISIBLE);
            mLikeActionBarLl.setVisibility(View.GONE);
            delaySendNoOperationMsg();
            if (mComunicationFragment != null) {
                mComunicationFragment.notifyChatContentView(true);
            }
        } else if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Resize mode keeps the landscape input bar above the soft keyboard while the window
            // is full screen.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            WindowManager wm = getWindowManager();
            int height = wm.getDefaultDisplay().getHeight();
            int width = wm.getDefaultDisplay().getWidth();
            mFlLectureRegion.getLayoutParams().height = height;
            mFlLectureRegion.getLayoutParams().width = width;
            clearNoOperationMsg();
            mRlBottomPortrait.setVisibility(View.GONE);
            mLikeRl.setVisibility(View.GONE);
            mFullScreenBottomView.setVisibility(View.VISIBLE);
            mActionBarLL.setBackgroundColor(getResources().getColor(R.color.black_trans_85));
            mActionBarLL.setVisibility(View.VISIBLE);
            mActionBarTitleTV.setVisibility(View.VISIBLE);
            mLikeActionBarLl.setVisibility(View.VISIBLE);
            mBackBtn.setBackgroundResource(R.drawable.btn_back_style_white);
            mShareBtn.setBackgroundResource(R.drawable.btn_share_style_white);
            mFullScreenChatContentView.notifyDataSetInvalidated(true);
            delaySendNoOperationMsg();
        }
    }

    @Override
    public void onQuestionChangeListener() {
        // Like chat, the room hears nothing from a student outside its circles, who is not in it.
        if (mJoinCircleFlag != 0) {
            synPlay.sendUpdateQuestion();
        }
    }

    /**
     * Taps on the question view behave like taps on the lecture region. A tap in landscape closes
     * an open chat panel or toggles the bars, and a tap in portrait toggles the bars. Each tap
     * restarts the five-second auto-hide.
     */
    @Override
    public void onQuestionClickListener() {

        // 横屏
        if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mFlChatContent.getVisibility() == View.VISIBLE) {
                changeLandscapeChatContentLayout(false);
                delaySendNoOperationMsg();
            } else {
                delaySendNoOperationMsg();
                changeLandscapeTopAndBottomLayout();
            }
        }
        // 竖屏
        else if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            delaySendNoOperationMsg();
            changePortraitTopAndBottomLayout();
        }

    }

    @Override
    public void onSuccessConnection() {

    }

    /**
     * Reached when the download controller cannot get lecture resources. Confirming the dialog
     * quits the live and finishes; cancel keeps the user in the room.
     */
    @Override
    public void onSourceFail() {
        PointDialog pointDialog = new PointDialog(this);
        pointDialog.setContent(getString(R.string.source_fail));
        pointDialog.setListener(new PointDialog.OnClickListener() {
            @Override
            public void onOkClick() {
                setQuitLive(true);
            }

            @Override
            public void onCancelClick() {

            }
        });
        pointDialog.showDialog();
    }

    /**
     * Listens for the actions onCreate registers. Download actions show the slide at the delivered
     * path or toggle the buffering view. A join-circle success repeats the steps of the in-circle
     * branch of MSG_LIVE_INFO_RECEIVED, so the two sequences follow the same ordering.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Constants.RESOURCE_DOWNLOAD_ACTION)) {

                String fileSubPath = intent.getStringExtra(Constants.RES_SUB_PATH);
                Log.e("RESOURCE_DOWNLOAD_ACTION ", fileSubPath);
                synPlay.selectView(fileSubPath);

                mBufferingLl.setVisibility(View.GONE);
            } else if (intent.getAction().equals(Constants.RESOURCE_EXIST)) {
                mBufferingLl.setVisibility(View.GONE);
            } else if (intent.getAction().equals(Constants.RESOURCE_NO_EXIST)) {
                mBufferingLl.setVisibility(View.VISIBLE);
            } else if (intent.getAction().equals(Constants.RESOURCE_PATH_NO_EXIST)) {
                mBufferingLl.setVisibility(View.GONE);
                ToastUtil.showToast(LiveRoomActivity.this, R.string.get_resources_is_null);
            } else if (intent.getAction().equals(Constants.APPLY_JOIN_CIRCLE_SUCCESS)) {
                mJoinCircleFlag = 1;// 加入圈子
                // t>0:  加入圈子，讲座未开始直播
                if (mLectureRestTime > 0 && null != mDetailFragment) {
                    // 更新Offering部分的报名状态
                    mDetailFragment.updateSignUpState(mSignupFlag);
                    mDetailFragment.showSignUpBar(true);
                }
                // 讲座开始倒计时
                sendCountdownMsg();

                // 更新直播房间成员
                if (mLectureRoom != null) {
                    updateMember(mLoginUser.getUserId());
                }
                synPlay.setSendParameter(mLoginUser.getUserId(), mLoginUser.getNickName(), mRoomJid);
                mFriend = FriendDao.getInstance().getFriend(mLoginUser.getUserId(), mRoomJid);
                if (mComunicationFragment != null && mRoomJid != null && mChatMessages != null) {
                    mComunicationFragment.setFragmentData(mRoomJid, mChatMessages);
                }
                mFullScreenChatContentView.setToUserId(mRoomJid);
                mFullScreenChatContentView.setData(mChatMessages);
                mFullScreenChatContentView.setLoginUserInfo(mLoginUser.getUserId(), mLoginUser.getNickName());
                FriendDao.getInstance().markUserMessageRead(mLoginUser.getUserId(), mRoomJid);
                loadChatMessages(true);
                ListenerManager.getInstance().removeChatMessageListener(LiveRoomActivity.this);
                ListenerManager.getInstance().addChatMessageListener(LiveRoomActivity.this);

                // 连接核心服务，准备聊天
                mCoreServiceBinded = bindService(CoreService.getIntent(), mConnection, Context.BIND_AUTO_CREATE);
                if (mHasInitNEVideoView) {
                    mKeepPullStreamingFlag = true;
                    startLive();
                }
            }
        }

    };

    /**
     * Sets state 2, points the player at the pull URL and starts it. Success arrives later through
     * onPrepared as MSG_NEPLAYER_PREPARED. The queue checks and completion/error handlers call
     * this again to reconnect.
     */
    private void startLive() {
        mCurrentLiveState = 2; //连接中
        mNEVideoView.setVideoPath(mRtmpPullUrl);
        mNEVideoView.requestFocus();
        mNEVideoView.start();
    }

    /**
     * When CoreService binds, the service goes to synPlay so slide and question updates can be
     * sent to the room, and the room is joined. A disconnect only clears mService.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((CoreService.CoreServiceBinder) service).getService();
            if (mService != null) {
                synPlay.setService(mService);
                joinMucChat();
            }

        }
    };

    /**
     * Commands have the form order@page, with order counted from 1. For "3@5" the resource at
     * index 2 is looked up for page 5 and shown, and the ID of mSourceList[2] and page 5 are saved
     * for later restores. Text after a second '@' is ignored, and fewer than two parts or
     * non-numeric parts drop the command.
     */
    private void getCommand(String msg) {
        if (msg != null) {

            String[] msgArray = msg.split("@");
            if (msgArray.length < 2) {
                return;
            }

            int order;
            int pageNum;
            try {
                order = Integer.parseInt(msgArray[0]);
                pageNum = Integer.parseInt(msgArray[1]);
            } catch (NumberFormatException e) {
                Log.e("getCommand", "invalid command: " + msg);
                return;
            }
            if (mFullIV.getVisibility() == View.VISIBLE) {
                mFullIV.setVisibility(View.GONE);
            }

            String fileSubPath = null;
            Map<String, String> retMap = synPlay.getLectureResourceUrl(order - 1, pageNum);
            if (retMap != null) {
                fileSubPath = retMap.get("resSubPath");
            }

            mQuestionDetails.setVisibility(View.GONE);

            synPlay.selectView(fileSubPath);
            mNeedShowSourceId = getSourceIdByOrder(order - 1);
            mNeedShowPageNum = pageNum;
        }

    }

    /**
     * The message body is JSON for a LectureQuestion. Malformed JSON is logged and ignored, and a
     * parsed question replaces the lecture area through setQuestion.
     */
    private void getQuestion(String msg) {
        if (msg != null) {
            Gson gson = new Gson();
            LectureQuestion questionMsg;
            try {
                questionMsg = gson.fromJson(msg, LectureQuestion.class);
            } catch (JsonSyntaxException e) {
                Log.e("getQuestion", "invalid question: " + msg);
                return;
            }
            if (questionMsg != null) {
                setQuestion(questionMsg);
            }
        }
    }

    /**
     * The message body is the exam ID. Any open test dialog is closed and its handler removed
     * before a new one opens, so only one test page runs. The page URL includes the URL-encoded
     * display name, and a stats request starts the countdown.
     */
    private void getTest(String msg) {
        if (msg != null) {
            mExamId = msg;
            if (testWebDialog != null) {
                testWebDialog.removeHandler();
                testWebDialog.dimiss();
            }
            testWebDialog = new TestWebDialog(this);
            String userName = getUserName();
            if (userName != null) {
                try {
                    userName = URLEncoder.encode(userName, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            String url = MyApplication.getInstance().getConfig().TEST_URL + "?examId=" + mExamId + "&userId=" + mLoginUser.getUserId() + "&appId=3&userName=" + userName;
            testWebDialog.setContent(url, mExamId);
            testWebDialog.showDialog();
            getCurrenTestData();
        }

    }

    /**
     * Prefers the account name and falls back to the nickname when the name is null or empty.
     */
    private String getUserName() {
        return TextUtils.isEmpty(mLoginUser.getName()) ? mLoginUser.getNickName() : mLoginUser.getName();
    }

    /**
     * Requests test statistics for the current exam and live. firstFlag "1" marks the first
     * request of a test, and its response starts the countdown. Later calls only refresh the
     * submitted/joined counts. Failures reset the test state once no test time is left.
     */
    private void getCurrenTestData() {
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("access_token", mAccessToken);
        requestParams.put("examId", mExamId);
        requestParams.put("firstFlag", mFirstFlag);
        requestParams.put("teacherFlag", "0");
        requestParams.put("liveId", mCurLiveId);
        StringJsonObjectRequest<TestDetailsBean> requestSource = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().TEST_STATISTICS_INFO,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showToast(mContext, R.string.get_test_statistics_fail);
                        mFirstFlag = "0";
                        // mFirstFlag was just set to "0", so the panel is hidden and the flags
                        // restored only when no test time remains.
                        if (mFirstFlag.equals("1") || mTestRestTime <= 0) {
                            mTestBackgroundLL.setVisibility(View.GONE);
                            mFirstFlag = "1";
                            mIsTesting = false;
                        }
                    }
                },
                new StringJsonObjectRequest.Listener<TestDetailsBean>() {

                    @Override
                    public void onResponse(ObjectResult<TestDetailsBean> result) {

                        boolean success = Result.defaultParser(mContext, result, true);
                        if (success && result.getData() != null) {
                            // A test event found at load time but already over has duration 0 or
                            // less. The test state is dropped and the saved slide is shown
                            // instead.
                            if (mIsTesting && result.getData().getExamDuration() <= 0) {
                                mIsTesting = false;
                                showLectureResource(mNeedShowSourceId, mNeedShowPageNum);
                            } else {
                                TestDetailsBean testDetailsBean = result.getData();
                                if (mFirstFlag.equals("1")) {// 第一次请求测评数据
                                    mFirstFlag = "0";
                                    mTestRestTime = testDetailsBean.getExamDuration();
                                    TimeUtils timeUtils = new TimeUtils();
                                    String t = timeUtils.time_long_to_hms_str(mTestRestTime - 28800000);
                                    mTestCountDown.setText(t.substring(3));
                                    mPhotoIV.setVisibility(View.GONE);
                                    mTestBgIV.setVisibility(View.VISIBLE);
                                    mTestBackgroundLL.setVisibility(View.VISIBLE);
                                    mHandler.sendEmptyMessageDelayed(MSG_TEST_COUNT_DOWN, 1000);
                                }
                                // Shown as submitted/joined, for example 12/30 when 12 of 30
                                // joined students have submitted.
                                mTestPeople.setText(testDetailsBean.getSubmitNum() + "/" + testDetailsBean.getJoinNum());

                            }
                        } else {
                            ToastUtil.showErrorNet(mContext);
                            mFirstFlag = "0";
                            if (mTestRestTime <= 0) {
                                mTestBackgroundLL.setVisibility(View.GONE);
                                mFirstFlag = "1";
                            }
                        }
                    }

                },
                TestDetailsBean.class, requestParams);
        addDefaultRequest(requestSource);
    }

    /**
     * Loads the live record that drives the room: stream URL, room ID, price, flags, counters and
     * the current event. The success branch fills the fields and posts MSG_LIVE_INFO_RECEIVED. An
     * empty result with code 0 quits. Any null part of the nested record throws
     * NullPointerException, which is treated as a missing live and quits.
     */
    private void getLiveInfo() {
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("access_token", mAccessToken);
        requestParams.put("liveId", mCurLiveId);
        requestParams.put("circleId", String.valueOf(mCircleId));
        StringJsonObjectRequest<LiveInfo> requestSource = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().LIVE_INFO_EX_URL,

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        mBufferingLl.setVisibility(View.GONE);
                        ToastUtil.showToast(LiveRoomActivity.this, R.string.get_resources_fail);
                        Log.e("LiveRoomActivity getLiveInfo", volleyError.getMessage(), volleyError);
                    }
                },
                new StringJsonObjectRequest.Listener<LiveInfo>() {
                    @Override
                    public void onResponse(ObjectResult<LiveInfo> result) {
                        boolean success = Result.defaultParser(LiveRoomActivity.this, result, true);
                        try {
                            if (success && result.getData() != null) {
                                // State 6 shows a timeout toast and starts quitting. setQuitLive
                                // only sends a request, so the rest of this response is still
                                // applied until finish runs in the callback.
                                if (result.getData().getExample().getState() == 6) {
                                    ToastUtil.showToast(mContext, "讲座已超时！");
                                    setQuitLive(true);
                                }
                                mDetailFragment.setLiveInfo(result.getData());
                                mTeacherUserId = result.getData().getExample().getUserId();
                                mRtmpPullUrl = result.getData().getExample().getRtmpinurl();
                                mRoomJid = result.getData().getExample().getRoom().getJid();
                                mGoodsId = result.getData().getExample().getGoodsId();
                                mPrice = result.getData().getExample().getPrice();
                                mPromotionPrice = result.getData().getExample().getPromotionPrice();
                                if (mGoodsId > 0) {
                                    mGiveLl.setVisibility(View.VISIBLE);
                                }

                                // 未加入圈子、讲座未绑定商品且未购买时，视为未加入圈子
                                if (result.getData().getExample().getJoinFlag() == 1 || mGoodsId > 0 || result.getData().getExample().getIsTrade()) {
                                    mJoinCircleFlag = 1;
                                } else {
                                    mJoinCircleFlag = 0;
                                }
                                mSignupFlag = result.getData().getExample().getSignUpFlag();
                                // The server gives milliseconds and the countdown works in
                                // seconds, so 90500 becomes 90 by integer division.
                                mLectureRestTime = result.getData().getExample().getRestTime() / 1000;
                                mLikeFlag = result.getData().getExample().getLikeFlag();
                                mPraiseNum = result.getData().getExample().getPraisepoint();

                                mPublicFlag = result.getData().getExample().getPublicFlag();
                                mSearchFlag = result.getData().getExample().getSearchFlag();

                                mLikeNumTv.setText(String.valueOf(mPraiseNum));
                                // The online count is floored at 0 before display. Messages 904
                                // and 907 then adjust it.
                                mPersonNum = result.getData().getExample().getNowNum();
                                if (mPersonNum < 0) {
                                    mPersonNum = 0;
                                }
                                mPersonNumTv.setText(String.valueOf(mPersonNum));
                                mActionBarPersonNumTv.setText(String.valueOf(mPersonNum));
                                mActionBarLikeNumTv.setText(String.valueOf(mPraiseNum));
                                Drawable drawable = null;
                                if (mLikeFlag == 0) {
                                    drawable = getResources().getDrawable(R.drawable.live_like_normal);
                                } else {
                                    drawable = getResources().getDrawable(R.drawable.live_like_press);
                                }
                                // A compound drawable needs bounds before it is drawn. The like
                                // icon is sized to its own minimum dimensions and used on both
                                // like counters.
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable
                                        .getMinimumHeight());
                                mLikeNumTv.setCompoundDrawables(drawable, null, null,
                                        null);
                                mActionBarLikeNumTv.setCompoundDrawables(drawable, null, null, null);

                                // The room object is built only once. Later live info responses
                                // keep the first room, and the member update and exit paths use
                                // that room.
                                if (mLectureRoom == null) {
                                    mLectureRoom = new MucRoom();
                                    mLectureRoom.setId(result.getData().getExample().getRoom().getId());
                                    mLectureRoom.setJid(result.getData().getExample().getRoom().getJid());
                                    mLectureRoom.setName(result.getData().getExample().getRoom().getName());
                                    mLectureRoom.setDesc(result.getData().getExample().getRoom().getDesc());
                                    mLectureRoom.setUserId(String.valueOf(result.getData().getExample().getRoom().getUserId()));
                                }
                                mEventType = result.getData().getExample().getEventType();
                                mNeedShowSourceId = result.getData().getExample().getSourceId();
                                mNeedShowPageNum = result.getData().getExample().getSourcepage();
                                mTeacherIsExist = result.getData().isTeacherExist();

                                // Only circle members get the current event: a question is
                                // fetched, a break shows its image, or a test starts its stats
                                // polling. The resource list is then requested, and its arrival
                                // decides whether a slide replaces the cover.
                                if (mJoinCircleFlag == 1) {
                                    if (mEventType == 1) {
                                        mNeedShowQuestionId = result.getData().getExample().getEventId();
                                        getCurrentQuestion(result.getData().getExample().getEventId());
                                    } else if (mEventType == 2) {
                                        showOtherImg(true, SHOW_BRAKE);
                                    } else if (mEventType == 3) {
                                        mExamId = String.valueOf(result.getData().getExample().getEventId());
                                        mIsTesting = true;
                                        getCurrenTestData();
                                    }
                                    getLectureResList();
                                }

                                // For lecture states 2 and 3, the teacher-absent image covers the
                                // area when the server reports no teacher in the room.
                                if (mLectureState == 2 || mLectureState == 3) {
                                    if (!result.getData().isTeacherExist()) {
                                        showOtherImg(true, SHOW_TEACHER_NOT_IN);
                                    }
                                }

                                sendMsgLiveInfoReceived();
                            } else if (result.getResultCode() == 0) {

                                setQuitLive(true);
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            setQuitLive(true);
                            ToastUtil.showToast(mContext, getString(R.string.living_not_exist));
                        }
                    }
                }, LiveInfo.class, requestParams);
        addDefaultRequest(requestSource);
    }

    /**
     * Loads the lecture's resource list. Data that arrives while the download worker reports
     * thread state 3 or 4 restarts the worker and begins the 1111 progress poll. Any success posts
     * MSG_RES_LIST_RECEIVED, even without data, so the buffering view is always settled.
     */
    private void getLectureResList() {
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("access_token", mAccessToken);
        requestParams.put("lectureId", mLectureId);
        StringJsonArrayRequest<LectureSource> requestSource = new StringJsonArrayRequest<>(
                MyApplication.getInstance().getConfig().LECTURE_SOURCE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        mBufferingLl.setVisibility(View.GONE);
                        ToastUtil.showToast(LiveRoomActivity.this, R.string.get_resources_fail);
                    }
                },
                new StringJsonArrayRequest.Listener<LectureSource>() {
                    @Override
                    public void onResponse(ArrayResult<LectureSource> result) {
                        boolean success = Result.defaultParser(LiveRoomActivity.this, result, true);
                        if (success) {
                            if (result.getData() != null) {
                                if (mDownloadService.getThreadState() == 3 || mDownloadService.getThreadState() == 4) {
                                    mDownloadService.startWorkThread();
                                    sendResDownloadCheckMsg();
                                }
                                // A fresh list replaces the old one, so resource orders from
                                // earlier responses do not mix with the new ones in
                                // getSourceOrder.
                                mSourceList = new ArrayList<LectureSource>();
                                mSourceList.addAll(result.getData());
                                synPlay.setmStudentSourceList(mSourceList);
                            }
                            sendMsgLectureResListReceived();
                        }
                    }
                }, LectureSource.class, requestParams);
        addDefaultRequest(requestSource);
    }

    /**
     * Posting instead of handling inline lets the network callback return first. The live info
     * branch then runs as its own main-thread message.
     */
    public void sendMsgLiveInfoReceived() {
        Message msg = mHandler.obtainMessage(MSG_LIVE_INFO_RECEIVED);
        mHandler.sendMessage(msg);
    }

    public void sendMsgLectureResListReceived() {
        Message msg = mHandler.obtainMessage(MSG_RES_LIST_RECEIVED);
        mHandler.sendMessage(msg);
    }

    /*
     * 为了加速聊天显示界面
     */
    private void addOrUpdateRelationToFriendDao(String loginUserId, MucRoom lecture) {
        Friend friend = new Friend();
        friend.setOwnerId(loginUserId);
        friend.setUserId(lecture.getJid());
        friend.setNickName(lecture.getName());
        friend.setDescription(lecture.getDesc());
        friend.setRoomFlag(2);
        friend.setRoomId(lecture.getId());
        friend.setRoomCreateUserId(lecture.getUserId());
        friend.setTimeSend(TimeUtils.sk_time_current_time());
        friend.setStatus(2);
        FriendDao.getInstance().createOrUpdateFriend(friend);
    }

    /**
     * 修改讲座直播室成员
     * 用户加入圈子后，需要添加讲座直播室成员信息
     */
    private void updateMember(String userId) {
        // 1、在朋友表中插入该讲座朋友
        Friend friend = FriendDao.getInstance().getFriend(mLoginUser.getUserId(), mLectureRoom.getJid());
        if (friend == null) {
            addOrUpdateRelationToFriendDao(mLoginUser.getUserId(), mLectureRoom);
        }

        // 2、调用服务端接口更新讲座直播室成员
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", mAccessToken);

        params.put("roomId", mLectureRoom.getId());
        params.put("userId", userId);
        params.put("nickname", mLoginUser.getNickName());
        if (mLectureRoom != null) {
            if (mLectureRoom.getUserId().equals(mLoginUser.getUserId())) {
                params.put("role", "1");
            } else {
                params.put("role", "3");
            }
        }

        StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().ROOM_MEMBER_UPDATE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        ToastUtil.showErrorNet(mContext);
                    }
                }, new StringJsonObjectRequest.Listener<Void>() {
            @Override
            public void onResponse(ObjectResult<Void> result) {
                boolean success = Result.defaultParser(LiveRoomActivity.this, result, true);
                if (success) {
                    mIsUpdateMember = true;
                }
            }
        }, Void.class, params);
        addDefaultRequest(request);
    }

    /**
     * 删除讲座直播室成员
     */
    private void deleteMember(MucRoom lectureRoom, String userId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", mAccessToken);

        params.put("roomId", lectureRoom.getId());
        params.put("userId", userId);

        StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().ROOM_MEMBER_DELETE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        ToastUtil.showErrorNet(LiveRoomActivity.this);
                        setQuitLive(true);
                    }
                }, new StringJsonObjectRequest.Listener<Void>() {
            @Override
            public void onResponse(ObjectResult<Void> result) {
                Result.defaultParser(LiveRoomActivity.this, result, true);
                setQuitLive(true);
            }
        }, Void.class, params);
        addDefaultRequest(request);
    }

    /**
     * Returns the list index of the resource with this ID, or -1 if it is absent or the list is
     * not loaded. With IDs [11, 27, 40], ID 27 gives 1.
     */
    public int getSourceOrder(int sourceId) {
        int order = -1;
        if (mSourceList != null) {
            for (int i = 0; i < mSourceList.size(); i++) {
                LectureSource lectureSource = mSourceList.get(i);
                if (lectureSource.getId() == sourceId) {
                    order = i;
                    break;
                }
            }
            return order;
        } else
            return -1;
    }

    /**
     * Inverse of getSourceOrder. Index 2 of [11, 27, 40] gives 40, and an index below 0 or past
     * the end gives -1.
     */
    public int getSourceIdByOrder(int order) {
        int i = -1;
        if (mSourceList != null && order < mSourceList.size() && order >= 0) {
            LectureSource lectureSource = mSourceList.get(order);
            if (lectureSource != null) {
                i = lectureSource.getId();
            }
            return i;
        } else
            return -1;

    }

    /**
     * 获取当前正在提问的问题
     */
    private void getCurrentQuestion(long questionId) {
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("access_token", mAccessToken);
        requestParams.put("questionId", String.valueOf(questionId));
        StringJsonObjectRequest<LectureQuestion> requestQuestion = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().CURRENT_QUESTION_URL,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        mBufferingLl.setVisibility(View.GONE);
                        ToastUtil.showToast(LiveRoomActivity.this, R.string.get_resources_fail);
                    }
                },
                new StringJsonObjectRequest.Listener<LectureQuestion>() {
                    @Override
                    public void onResponse(ObjectResult<LectureQuestion> result) {
                        boolean success = Result.defaultParser(LiveRoomActivity.this, result, true);
                        if (success && result.getData() != null) {
                            LectureQuestion lectureQuestion = result.getData();
                            showQuestion(lectureQuestion);
                        }

                    }
                }, LectureQuestion.class,
                requestParams);
        addDefaultRequest(requestQuestion);
    }

    /**
     * Reports leaving the live along with the learning seconds since the last upload. If the live
     * already ended, 0 is sent because message 405 uploaded the time. Success deletes the local
     * event record. A failure or unsuccessful result saves it with the time for later. Both paths
     * clear the exit guards and then finish when asked.
     */
    private void setQuitLive(final boolean isFinish) {
        if (!isQuiting) {
            isQuiting = true;
            HashMap<String, String> requestParams = new HashMap<String, String>();
            requestParams.put("access_token", mAccessToken);
            requestParams.put("lectureId", mLectureId);
            requestParams.put("liveId", mCurLiveId);
            requestParams.put("circleId", String.valueOf(mCircleId));
            if (isLiveEnd) {
                requestParams.put("learningTime", "0");
            } else {
                requestParams.put("learningTime", String.valueOf(seconds));
                Log.i("aaa", "live.quitelive:" + seconds);
            }

            StringJsonObjectRequest<Boolean> requestaa = new StringJsonObjectRequest<>(
                    mConfig.QUIT_LIVE,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            isExiting = false;
                            isQuiting = false;
                            if (isLiveEnd) {
                                mUserEventState.setLearningTime(0);
                            } else {
                                mUserEventState.setLearningTime(seconds);
                            }
                            UserEventDao.getInstance().save(mUserEventState);
                            if (isFinish) {
                                finish();
                            }
                        }
                    }, new StringJsonObjectRequest.Listener<Boolean>() {
                @Override
                public void onResponse(ObjectResult<Boolean> result) {
                    isExiting = false;
                    isQuiting = false;
                    boolean success = Result.defaultParser(mContext, result, true);
                    if (success) {
                        UserEventDao.getInstance().delete(mUserEventState);
                    } else {
                        if (isLiveEnd) {
                            mUserEventState.setLearningTime(0);
                        } else {
                            mUserEventState.setLearningTime(seconds);
                        }
                        UserEventDao.getInstance().save(mUserEventState);
                    }
                    if (isFinish) {
                        finish();
                    }
                }
            }, Boolean.class, requestParams);
            addShortRequest(requestaa);
        }
    }

    /**
     * Uploads the seconds counted so far under type 0. The value is read when the request is
     * built, so the timer can reset seconds right after. On success, the local record's time is
     * zeroed and saved.
     */
    private void updateUserEventState(final UserEventState userEvent) {
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("access_token", mAccessToken);
        requestParams.put("liveId", mCurLiveId);
        requestParams.put("circleId", String.valueOf(mCircleId));
        requestParams.put("learningTime", String.valueOf(seconds));
        requestParams.put("type", "0");
        Log.i("aaa", "live.updateUserEventState:" + seconds);
        StringJsonObjectRequest<Boolean> requestaa = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().UPDATE_USER_EVENT_STATE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                if (success) {
                    userEvent.setLearningTime(0);
                    UserEventDao.getInstance().save(userEvent);
                }
            }
        }, Boolean.class, requestParams);
        addDefaultRequest(requestaa);
    }

    /*
     * 设置提问界面
     */
    private void setQuestion(LectureQuestion question) {
        String title = question.getTitle();
        String content = question.getContent();
        String userName = question.getUsername();
        String userId = String.valueOf(question.getUserId());
        Long askTime = question.getAsktime();
        mQuestionDetails.bindImgFullControl(mFullIV);
        mQuestionDetails.setVisibility(View.VISIBLE);
        mPhotoIV.setVisibility(View.GONE);
        // 如果有视频在播放则停止播放
        if (mVideoView.isPlaying()) {
            mVideoView.stopPlayback();
        }
        mVideoView.setVisibility(View.GONE);
        mQuestionDetails.setQuestionInitiatorAvatar(userId);
        mQuestionDetails.setQuestionTitle(title);
        mQuestionDetails.setQuestionInitiatorName(userName);
        mQuestionDetails.setQuestionPoseTime(askTime);
        mQuestionDetails.setQuestionInfo(content);
        if (question.getImgurl() != null) {
            List<String> imgurl = question.getImgurl();
            mQuestionDetails.setQuestionImgLL(imgurl);
        }

    }

    /*
     * 显示当前正在提问的问题
     */
    private void showQuestion(LectureQuestion lectureQuestion) {
        if (lectureQuestion != null) {
            String title = lectureQuestion.getTitle();
            Long askTime = lectureQuestion.getAsktime();
            String content = lectureQuestion.getContent();
            String userName = lectureQuestion.getUsername();
            mQuestionDetails.bindImgFullControl(mFullIV);
            mQuestionDetails.setVisibility(View.VISIBLE);
            mPhotoIV.setVisibility(View.GONE);
            // 如果有视频在播放则停止播放
            if (mVideoView.isPlaying()) {
                mVideoView.stopPlayback();
            }
            mVideoView.setVisibility(View.GONE);
            mQuestionDetails.setQuestionInitiatorAvatar(String.valueOf(lectureQuestion.getUserId()));
            mQuestionDetails.setQuestionTitle(title);
            mQuestionDetails.setQuestionInitiatorName(userName);
            mQuestionDetails.setQuestionPoseTime(askTime);
            mQuestionDetails.setQuestionInfo(content);
            if (lectureQuestion.getImgurl() != null) {
                List<String> imgurl = lectureQuestion.getImgurl();
                mQuestionDetails.setQuestionImgLL(imgurl);
            }
            mBufferingLl.setVisibility(View.GONE);
        }
    }

    /**
     * Back handling, first match wins: close the full-size image, then leave landscape, then in
     * portrait show the exit dialog with the bars visible and auto-hide paused. Repeat events and
     * other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (mFullIV.getVisibility() != View.GONE) {
                mFullIV.setVisibility(View.GONE);
            } else {
                if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    clearNoOperationMsg();
                    mActionBarLL.setVisibility(View.VISIBLE);
                    mLikeRl.setVisibility(View.VISIBLE);
                    pointDialog.showDialog();
                }
            }
        } else {
            handle = super.onKeyDown(keyCode, event);
        }
        return handle;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_live_room_gridview_img:
            case R.id.iv_full_screen_gridview_img:
                mFullIV.setVisibility(View.GONE);
                break;
            case R.id.iv_live_room_full:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case R.id.lv_img_btn_left:
                if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    clearNoOperationMsg();
                    mActionBarLL.setVisibility(View.VISIBLE);
                    mLikeRl.setVisibility(View.VISIBLE);
                    pointDialog.showDialog();
                }
                break;
            case R.id.tv_actionbar_like_num:
            case R.id.tv_like_num:
                // A user can like a live only once (mLikeFlag 0), and isLikeBeing blocks a second
                // request until the first returns. Users outside the circle get a join prompt
                // instead.
                if (mJoinCircleFlag == 1) {
                    if (mLikeFlag == 0 && !isLikeBeing) {
                        isLikeBeing = true;
                        setLikeState();
                    }
                } else {
                    if (mJoinCircleFlag == 0) {
                        ToastUtil.showLongPeriodToast(mContext, R.string.please_apply_to_join_circle);
                    }
                }
                break;
            // Opens the order screen for this lecture with its goods ID and prices. The button
            // only becomes visible when getLiveInfo finds a goods ID above 0.
            case R.id.lv_img_give_right:
                startActivity(new Intent(LiveRoomActivity.this, OtherOrderActivity.class)
                        .putExtra("logo", this.mLectureCoverUrl)
                        .putExtra("name", this.mLectureTitle)
                        .putExtra("lectureDesc", mLectureDesc)
                        .putExtra("lectureId", this.mLectureId)
                        .putExtra("liveId", this.mCurLiveId)
                        .putExtra("circleId", mCircleId)
                        .putExtra("startTime", this.mLectureStartTime)
                        .putExtra("goodsId", this.mGoodsId)
                        .putExtra("state", 2)
                        .putExtra("lectureState", this.mLectureState)
                        .putExtra("price", this.mPrice)
                        .putExtra("promotionPrice", this.mPromotionPrice)
                        .putExtra("type",1));
                break;
            case R.id.lv_img_share_right:
                // Sharing needs both title and description. With search 0 and public 0 the lecture
                // is private. With search 1 and public 0 a confirm dialog comes first. With both 1
                // the share window opens directly. Search 0 with public 1 does nothing.
                if (!TextUtils.isEmpty(mLectureTitle) && !TextUtils.isEmpty(mLectureDesc)) {
                    if (mSearchFlag == 0 && mPublicFlag == 0) {
                        ToastUtil.showToast(this, getString(R.string.private_lectrue));
                    } else if (mSearchFlag == 1 && mPublicFlag == 0) {
                        mSharePointDialog.showDialog();
                    } else if (mSearchFlag == 1 && mPublicFlag == 1) {
                        showWxShareWindow(view);
                    }
                } else {
                    ToastUtil.showToast(this, R.string.msg_information_incomplete);
                }
                break;
            case R.id.fl_full_screen:
            case R.id.actionbar_full_screen:
                hideLandscapeViews(NO_SHOWING);
                break;
            // A tap on the lecture region first closes an open landscape chat panel. Otherwise it
            // toggles the bars. The auto-hide timer restarts each time.
            case R.id.fl_lecture_region:// 点击讲座区域，显示或隐藏上层视图
                if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (mFlChatContent.getVisibility() == View.VISIBLE) {
                        changeLandscapeChatContentLayout(false);
                        delaySendNoOperationMsg();
                    } else {
                        delaySendNoOperationMsg();
                        changeLandscapeTopAndBottomLayout();
                    }
                } else if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    delaySendNoOperationMsg();
                    changePortraitTopAndBottomLayout();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends a like for this live. Success sets the flag, adds one to the local count and switches
     * both counters to the pressed icon without reloading. Room message 1000 adds other users'
     * likes.
     */
    private void setLikeState() {
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("access_token", mAccessToken);
        requestParams.put("isLike", "1");
        requestParams.put("liveId", mCurLiveId);
        StringJsonObjectRequest<Boolean> request = new StringJsonObjectRequest<>(
                mConfig.LIKE_LIVE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        isLikeBeing = false;
                        ToastUtil.showToast(mContext, R.string.like_failed);
                    }
                }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> result) {
                isLikeBeing = false;
                boolean success = Result.defaultParser(mContext, result, true);
                if (success) {
                    mLikeFlag = 1;
                    Drawable drawable = null;
                    drawable = getResources().getDrawable(R.drawable.live_like_press);
                    mPraiseNum++;
                    mLikeNumTv.setText(String.valueOf(mPraiseNum));
                    mActionBarLikeNumTv.setText(String.valueOf(mPraiseNum));
                    //这一步必须要做,否则不会显示.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable
                            .getMinimumHeight());
                    mLikeNumTv.setCompoundDrawables(drawable, null, null,
                            null);
                    mActionBarLikeNumTv.setCompoundDrawables(drawable, null, null, null);
                }
            }
        }, Boolean.class, requestParams);
        addShortRequest(request);
    }

    private void showWxShareWindow(View view) {
        mWxShareWindow = new WxShareWindow(mContext, this);
        mWxShareWindow.setShareData(mLectureTitle, mLectureDesc, mLectureId);
        mWxShareWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Result from the landscape input screen. The bars come back and the typed text is restored.
     * If send was pressed with non-empty text, the field is cleared and the text sent. If the
     * message button was pressed, the chat panel toggles.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == CODE_COVER_RESULT) {
            changeLandscapeTopAndBottomLayout();
            Bundle myBundle = data.getExtras();
            if (myBundle != null) {
                // 获取用户输入的文字
                String mEditContent = myBundle.getString("sendcontent");
                mSendContentEt.setText(mEditContent);

                // 用户点击发送按钮发送信息
                boolean isSendClick = myBundle.getBoolean("sendBtn");
                if (isSendClick && !TextUtils.isEmpty(mEditContent)) {
                    mSendContentEt.setText("");
                    sendText(mEditContent);
                }

                // 用户点击文字信息按钮回到聊天界面
                boolean isMsglick = myBundle.getBoolean("msgBtn");
                if (isMsglick) {
                    hideLandscapeViews(SHOW_CHAT_CONTENT);
                }
            }

        }

    }

    /*
     * 横屏模式下根据类型显示或隐藏控件
     * showType==1 隐藏聊天内容及顶部、底部功能区；2 切换聊天内容的显示状态；3 隐藏聊天内容
     */
    private void hideLandscapeViews(int showType) {
        switch (showType) {
            case NO_SHOWING:
                changeLandscapeChatContentLayout(false);
                hideLandscapeTopAndBottomLayout();
                break;
            case SHOW_CHAT_CONTENT:
                if (mFlChatContent.getVisibility() != View.GONE) {
                    changeLandscapeChatContentLayout(false);
                } else {
                    changeLandscapeChatContentLayout(true);
                }
                break;
            case SHOW_INPUT_MANAGER:
                changeLandscapeChatContentLayout(false);
                break;
            default:
                break;
        }
    }

    // 隐藏横屏的标题头和底部功能区
    private void hideLandscapeTopAndBottomLayout() {
        if (mActionBarLL.getVisibility() != View.GONE) {
            mActionBarLL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_top_out));
            mActionBarLL.setVisibility(View.GONE);

            mFullScreenBottomView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
            mFullScreenBottomView.setVisibility(View.GONE);
        }
    }

    // 隐藏，或显示横屏的标题头和底部功能区
    private void changeLandscapeTopAndBottomLayout() {
        boolean isShowing = mFlChatContent.getVisibility() != View.GONE ? true : false;
        if (!isShowing) {
            if (mActionBarLL.getVisibility() != View.GONE) {
                mActionBarLL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_top_out));
                mActionBarLL.setVisibility(View.GONE);

                mFullScreenBottomView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
                mFullScreenBottomView.setVisibility(View.GONE);
            } else {
                mActionBarLL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_top_in));
                mActionBarLL.setVisibility(View.VISIBLE);

                mFullScreenBottomView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_in));
                mFullScreenBottomView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Animates only when the requested visibility differs from the current one, so repeated hide
     * or show calls do not replay the slide animation.
     */
    private void changeLandscapeChatContentLayout(boolean isShow) {
        boolean isShowing = mFlChatContent.getVisibility() != View.GONE ? true : false;// 判断当前的聊天面板是否是显示着的
        if (isShowing != isShow) {
            if (isShow) {
                mFlChatContent.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_in));
                mFlChatContent.setVisibility(View.VISIBLE);
            } else {
                mFlChatContent.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
                mFlChatContent.setVisibility(View.GONE);
            }
        }
    }

    // 隐藏竖屏的顶部的标题头和底部功能区
    private void hidePortraitTopAndBottomLayout() {
        mActionBarLL.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.display_from_top_out));
        mActionBarLL.setVisibility(View.GONE);
        mLikeRl.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.display_from_bottom_out));
        mLikeRl.setVisibility(View.GONE);
    }

    // 显示竖屏的顶部的标题头和底部功能区
    private void showPortraitTopAndBottomLayout() {
        mActionBarLL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_top_in));
        mActionBarLL.setVisibility(View.VISIBLE);

        mLikeRl.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_in));
        mLikeRl.setVisibility(View.VISIBLE);
    }

    // 竖屏隐藏，或显示顶部的标题头和底部功能区
    private void changePortraitTopAndBottomLayout() {
        if (mActionBarLL.getVisibility() != View.GONE) {
            hidePortraitTopAndBottomLayout();
        } else {
            showPortraitTopAndBottomLayout();
        }
    }

    // 多次加入直播室失败后提示退出
    private void showLiveFailedDialog() {
        if (!isFinishing()) {
            InfoDialog infoDialog = new InfoDialog(this, getResources().getString(R.string.living_xmpp_error), "确定");
            infoDialog.setListener(this);
            infoDialog.showDialog();
        }
    }

    @Override
    public void onCancelClick() {

    }

    /**
     * Same exit path as the back dialog. isExiting blocks a second tap. If the server knows the
     * membership, it is removed first and the quit follows; otherwise the quit is sent directly.
     */
    @Override
    public void onOkClick() {
        if (!isExiting) {
            isExiting = true;
            if (mLectureRoom != null && mIsUpdateMember) {
                deleteMember(mLectureRoom, LoginHelper.getLoginUserId());
            } else {
                setQuitLive(true);
            }
        }
    }

    /**
     * Order matters: intent values and the event record come first, then views, then services and
     * receivers. The player and first live info request are posted. Views must exist before
     * getLiveInfo responses touch them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //当前Activity一直处于屏幕唤醒状态
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_live_room);
        // 直播间页面参数初始化
        mLectureId = getIntent().getStringExtra("lectureId");
        mLectureTitle = getIntent().getStringExtra("lectureTitle");
        mLectureDesc = getIntent().getStringExtra("lectureDesc");
        mLectureCoverUrl = getIntent().getStringExtra("lectureCoverUrl");
        mCurLiveId = getIntent().getStringExtra("liveId");

        // 去掉id两端的[]
        if (mLectureId.contains("[")) {
            mLectureId = mLectureId.substring(1, mLectureId.length() - 1);
        }
        if (mCurLiveId.contains("[")) {
            mCurLiveId = mCurLiveId.substring(1, mCurLiveId.length() - 1);
        }

        mCircleId = getIntent().getIntExtra("circleId", 0);
        Log.i("aaa", "liveId:" + mCurLiveId + "--userId:" + mLoginUser.getUserId());
        mLectureStartTime = getIntent().getStringExtra("startTime");// 讲座开始时间
        mLectureState = getIntent().getIntExtra("state", 2);// 讲座状态
        mChatMessages = new ArrayList<ChatMessage>();
        mUserEventState = new UserEventState();
        mUserEventState.setUserId(mLoginUser.getUserId());
        mUserEventState.setLiveId(mCurLiveId);
        mUserEventState.setLectureId(mLectureId);
        mUserEventState.setCircleId(String.valueOf(mCircleId));
        mUserEventState.setType("0");

        // 初始化界面
        initView();

        // If the caller did not pass the title, description and cover, they are fetched.
        // mNeedRefreshCover makes the live info branch redraw the cover once it has a URL.
        if (TextUtils.isEmpty(mLectureTitle) || TextUtils.isEmpty(mLectureDesc)
                || TextUtils.isEmpty(mLectureCoverUrl)) {
            // 获取讲座信息
            mNeedRefreshCover = true;
            getLectureInfo();
        }

        // 启动课件预加载服务
        bindResDownloadService();

        // 监听网络状态
        MyApplication.getInstance().registerNetWorkObserver(this);

        // Starts CoreService with the user's credentials. The live info branch binds to it later
        // to join the room.
        startCoreService();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.CHAT_MESSAGE_DELETE_ACTION);
        // 接收到课件地址后更新课件显示
        intentFilter.addAction(Constants.RESOURCE_DOWNLOAD_ACTION);
        intentFilter.addAction(Constants.RESOURCE_EXIST);
        intentFilter.addAction(Constants.RESOURCE_NO_EXIST);
        intentFilter.addAction(Constants.RESOURCE_PATH_NO_EXIST);
        intentFilter.addAction(Constants.APPLY_JOIN_CIRCLE_SUCCESS);

        registerReceiver(broadcastReceiver, intentFilter);
        registerReceiver(mUpdateReceiver,
                HandlerMessafeUtil.getUiUpdateActionFilter());
        synPlay.setOnLectureDownloadControllerListener(this);

        // Posting runs this after onCreate returns, once the layout is in place. The audio queue
        // holder is created here, before PREPARED can start any sampling that writes into it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // 初始化直播播放器
                initNELiveView();
                // 初始化卡顿检测参数
                initAudioCheckParams();
                mAudioQueue = new NEAudioQueue();
                getLiveInfo();
                // 课件显示同步类
                synPlay.setContext(mContext, LiveRoomActivity.this);
                synPlay.setView(mPhotoIV, mVideoView);
                synPlay.setPlayMode(false);
                synPlay.setLectureId(mLectureId);
                synPlay.setLiveId(mCurLiveId);
                delaySendNoOperationMsg();
            }
        });
        // 将该直播相关的推送消息标记为已读
        makePushMsgRead();

    }

    /**
     * Reads the stall detection settings. If they are off, the defaults stay and nothing else is
     * loaded. If they are on, each threshold comes from stored settings with the current static
     * value as default, and the sampling period is floored at one second.
     */
    private void initAudioCheckParams() {
        mEnableAudioQueueCheck = LiveStatusCheckParamsSp.getInstance(this).getOpen(false);
        Log.e("mEnableAudioQueueCheck ", String.valueOf(mEnableAudioQueueCheck));
        if (mEnableAudioQueueCheck) {
            SAMPLING_PERIOD_T = LiveStatusCheckParamsSp.getInstance(this).getT(SAMPLING_PERIOD_T);
            if (SAMPLING_PERIOD_T < 1000) {
                SAMPLING_PERIOD_T = 1000;
            }

            MAXIMUM_CRITICAL_VALUE_C1 = LiveStatusCheckParamsSp.getInstance(this).getC1(MAXIMUM_CRITICAL_VALUE_C1);
            MAXIMUM_CRITICAL_VALUE_C2 = LiveStatusCheckParamsSp.getInstance(this).getC2(MAXIMUM_CRITICAL_VALUE_C2);
            MAXIMUM_CRITICAL_VALUE_C3 = LiveStatusCheckParamsSp.getInstance(this).getC3(MAXIMUM_CRITICAL_VALUE_C3);
            MAXIMUM_CRITICAL_VALUE_C1a = LiveStatusCheckParamsSp.getInstance(this).getC1a(MAXIMUM_CRITICAL_VALUE_C1a);
            MAXIMUM_CRITICAL_VALUE_C3a = LiveStatusCheckParamsSp.getInstance(this).getC3a(MAXIMUM_CRITICAL_VALUE_C3a);

            MAXIMUM_CRITICAL_VALUE_T1 = LiveStatusCheckParamsSp.getInstance(this).getT1(MAXIMUM_CRITICAL_VALUE_T1);
            MAXIMUM_CRITICAL_VALUE_T2 = LiveStatusCheckParamsSp.getInstance(this).getT2(MAXIMUM_CRITICAL_VALUE_T2);
            MAXIMUM_CRITICAL_VALUE_T3 = LiveStatusCheckParamsSp.getInstance(this).getT3(MAXIMUM_CRITICAL_VALUE_T3);
        }
    }

    /**
     * 界面初始化
     */
    private void initView() {
        // 初始化控件
        mFullIV = (ImageView) findViewById(R.id.iv_live_room_gridview_img);
        mPhotoIV = (ImageView) findViewById(R.id.iv_live_room_img);
        mTestBgIV = (ImageView) findViewById(R.id.iv_test_statistics_bg);
        mTestBackgroundLL = (LinearLayout) findViewById(R.id.ll_test_submit_back);
        mTestCountDown = (TextView) findViewById(R.id.tv_test_count_down);
        mTestPeople = (TextView) findViewById(R.id.tv_test_submit);
        mVideoView = (VideoView) findViewById(R.id.video_live_room);
        mQuestionDetails = (QuestionDetails) findViewById(R.id.question_live_room);
        mQuestionDetails.setQuestionClickListener(this);
        mActionBarLL = (LinearLayout) findViewById(R.id.ll_live_room_header);
        mBackBtn = (ImageView) findViewById(R.id.btn_actionbar_left);
        mShareBtn = (ImageView) findViewById(R.id.iv_actionbar_right);
        mGiveLl = (LinearLayout) findViewById(R.id.lv_img_give_right);
        mGiveLl.setOnClickListener(this);
        mActionBarTitleTV = (TextView) findViewById(R.id.tv_actionbar_title);
        mSwitchToFullIV = (ImageView) findViewById(R.id.iv_live_room_full);

        // 按屏幕宽度设置讲座区域的大小
        mFlLectureRegion = (FrameLayout) findViewById(R.id.fl_lecture_region);
        mScreenwidth = getWindowManager().getDefaultDisplay().getWidth();// 获取屏幕宽度
        LinearLayout.LayoutParams sp_params = (LinearLayout.LayoutParams) mFlLectureRegion.getLayoutParams();
        sp_params.width = mScreenwidth;
        // For a 1080-pixel-wide screen, 1080 * 9 / 16 = 607 pixels high.
        sp_params.height = mScreenwidth * 9 / 16;// 按照宽度，9：16方式显示视频
        mFlLectureRegion.setLayoutParams(sp_params);

        mFullScreenBottomView = (ZGCommentBottomView) findViewById(R.id.full_screen_bottom_view);
        mSendContentEt = (EditText) mFullScreenBottomView.getChatEdit();
        mRlBottomPortrait = (RelativeLayout) findViewById(R.id.rl_live_room_bottom);
        mFlChatContent = (FrameLayout) findViewById(R.id.fl_chat_content);
        mFullScreenChatContentView = (LandscapeChatContentView) findViewById(R.id.chat_content_view_of_full_screen);
        mNetworkRemindTV = (TextView) findViewById(R.id.tv_network_remind);
        mLLNetworkRemind = (LinearLayout) findViewById(R.id.ll_network_remind_chair);
        mBufferingLl = (LinearLayout) findViewById(R.id.buffering_prompt);
        mLikeRl = (RelativeLayout) findViewById(R.id.rl_live_room_like);
        mPersonNumTv = (TextView) findViewById(R.id.tv_person_num);
        mLikeNumTv = (TextView) findViewById(R.id.tv_like_num);
        mLikeActionBarLl = (LinearLayout) findViewById(R.id.ll_actionbar_like);
        mActionBarPersonNumTv = (TextView) findViewById(R.id.tv_actionbar_person_num);
        mActionBarLikeNumTv = (TextView) findViewById(R.id.tv_actionbar_like_num);
        mBreakImg = (ImageView) findViewById(R.id.img_break);// 课间休息提示图片

        // 讲座 交流 提问fragment相关初始化
        mViewPager = (ViewPager) findViewById(R.id.live_room_view_pager);
        mTabLayout = (SlidingTabLayout) findViewById(R.id.live_room_tabbar);
        mDetailFragment = new LectureDetailFragment();
        mDetailBundle = new Bundle();
        mDetailBundle.putString("lectureId", mLectureId);
        mDetailBundle.putString("liveId", mCurLiveId);
        mDetailBundle.putString("startTime", mLectureStartTime);
        mDetailBundle.putString("title", mLectureTitle);
        mDetailBundle.putInt("state", mLectureState);
        if (mCircleId > 0) {
            mDetailBundle.putInt("circleId", mCircleId);
        }
        // Lecture state 3 asks the detail tab for a sign-up bar and state 2 asks for none. Other
        // states leave the argument out.
        if (mLectureState == 3) {
            mDetailBundle.putInt("showSignUpBar", 1);
        } else if (mLectureState == 2) {
            mDetailBundle.putInt("showSignUpBar", 0);
        }

        mDetailFragment.setArguments(mDetailBundle);
        mTab.add(new PagerItem("简介", mDetailFragment));

        mComunicationFragment = new LectureComunicationFragment();
        mTab.add(new PagerItem("交流", mComunicationFragment));

        mQuestionsFragment = new LectureQuestionsFragment();
        Bundle questionBundle = new Bundle();
        questionBundle.putString("liveId", mCurLiveId);
        mQuestionsFragment.setArguments(questionBundle);
        mTab.add(new PagerItem("提问", mQuestionsFragment));
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        mTabLayout.setViewPager(mViewPager);

        pointDialog = new PointDialog(this);
        pointDialog.setListener(new PointDialog.OnClickListener() {
            @Override
            public void onOkClick() {
                if (!isExiting) {
                    isExiting = true;
                    if (mLectureRoom != null && mIsUpdateMember) {
                        deleteMember(mLectureRoom, LoginHelper.getLoginUserId());
                    } else {
                        setQuitLive(true);
                    }
                }
            }

            @Override
            public void onCancelClick() {
                delaySendNoOperationMsg();
            }
        });

        mSharePointDialog = new SharePointDialog(this);
        mSharePointDialog.setContent(getString(R.string.half_public_lecture));
        mSharePointDialog.setListener(new SharePointDialog.OnClickListener() {
            @Override
            public void onOkClick(View view) {
                showWxShareWindow(view);
            }

            @Override
            public void onCancelClick() {

            }
        });

        mFullIV.setOnClickListener(this);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        findViewById(R.id.lv_img_share_right).setOnClickListener(this);
        mSwitchToFullIV.setOnClickListener(this);
        mFlLectureRegion.setOnClickListener(this);
        mLikeNumTv.setOnClickListener(this);
        mActionBarLikeNumTv.setOnClickListener(this);
        mDetailFragment.setSignupStateChangeListener(this);
        mQuestionsFragment.setQuestionChangeListener(this);
        mFullScreenBottomView.setCommentBottomListener(this);
        mFullScreenChatContentView.setMessageEventListener(this);
        mFullScreenChatContentView.setRefreshListener(new PullDownListView.RefreshingListener() {

            @Override
            public void onHeaderRefreshing() {
                loadChatMessages(false);
            }
        });

        mActionBarLL.setBackgroundColor(getResources().getColor(R.color.transparent));
        mActionBarTitleTV.setText(mLectureTitle);
        mActionBarTitleTV.setGravity(Gravity.LEFT);
        mActionBarTitleTV.setTextColor(getResources().getColor(R.color.white));
        mActionBarTitleTV.setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_actionbar_left).setVisibility(View.VISIBLE);
        mBackBtn.setBackgroundResource(R.drawable.radius_back);
        mShareBtn.setVisibility(View.VISIBLE);

        // 讲座封面图片
        if (!StringUtils.isEmpty(mLectureCoverUrl)) {
            String coverUrl = MyApplication.getInstance().getConfig().downloadUrl + mLectureCoverUrl;
            ImageLoader.getInstance().displayImage(coverUrl, mPhotoIV);
            mPhotoIV.setVisibility(View.VISIBLE);
        }
        // Saves the computed portrait height, replacing the 210 default.
        mFlLectureRegionHeightPortrait = mFlLectureRegion.getLayoutParams().height;
    }

    /**
     * 将该直播相关的未读推送消息标记为已读
     */
    private void makePushMsgRead() {
        List<PushMessage> pushMessageList = PushMessageDao.getInstance().queryNotReadByTypeAndToUserId(PushType.TYPE_NEW_LIVING,
                mLoginUser.getUserId());
        if (pushMessageList != null && pushMessageList.size() > 0) {
            for (int i = 0; i < pushMessageList.size(); i++) {
                if (parseMsgToJson(pushMessageList.get(i).getContent())) {
                    try {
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
     * Parses into the mPushJson field rather than returning the object, so the caller reads the
     * field right after a true result. Empty or invalid text returns false and leaves the previous
     * object in the field.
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
     * 获取讲座的标题、简介和封面
     */
    private void getLectureInfo() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("lectureId", mLectureId);
        params.put("access_token", mAccessToken);
        StringJsonObjectRequest<SharedJumpInfo> request = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().LECTURE_SHARE_JUMP_INFO,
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
                    if (mActionBarTitleTV.getText().equals("")) {
                        mActionBarTitleTV.setText(mLectureTitle);
                    }
                    String coverUrl = MyApplication.getInstance().getConfig().downloadUrl + mLectureCoverUrl;
                    ImageLoader.getInstance().displayImage(coverUrl, mPhotoIV);
                    mPhotoIV.setVisibility(View.VISIBLE);
                } else {
                    ToastUtil.showToast(mContext, R.string.no_data_return);
                }
            }
        }, SharedJumpInfo.class, params);
        addDefaultRequest(request);
    }

    /**
     * 初始化直播播放器
     */
    private void initNELiveView(){
        if (!mHasInitNEVideoView) {
            mMediaController = new NEMediaController(this);
            if (mMediaController != null) {
                mNEVideoView = (NEVideoView) findViewById(R.id.video_view);
                mNEVideoView.setBufferStrategy(0);
                mNEVideoView.setMediaController(mMediaController);
                mNEVideoView.setMediaType(NE_MEDIA_TYPE);
                mNEVideoView.setHardwareDecoder(mHardware);
                mNEVideoView.setPauseInBackground(pauseInBackgroud);

                mMediaPlayer.setLogLevel(NELP_LOG_SILENT);

                mMediaController.setOnShownListener(mOnShowListener);
                mMediaController.setOnHiddenListener(mOnHiddenListener);

                mNEVideoView.setOnErrorListener(this);
                mNEVideoView.setOnCompletionListener(this);
                mNEVideoView.setOnInfoListener(this);
                mNEVideoView.setOnPreparedListener(this);
                mHasInitNEVideoView = true;
            }
        }
    }

    /**
     * Counts learning time once per second on a Timer thread. Every 30 seconds the count is saved
     * locally. At 180 it is uploaded, reset to 0 and the timer is replaced. The 180-second upload
     * is built before the reset, so it carries 180. synchronized keeps the timer swap from racing
     * with stopTimer and the PREPARED start.
     */
    private synchronized void startTime() {
        //设置定时任务，每秒累计学习时长
        TimerTask timertast = new TimerTask() {
            @Override
            public void run() {
                seconds++;
                if (seconds % 30 == 0) {
                    mUserEventState.setLearningTime(seconds);
                    UserEventDao.getInstance().save(mUserEventState);
                }

                if (seconds == 180) {
                    updateUserEventState(mUserEventState);
                    seconds = 0;
                    synchronized (LiveRoomActivity.this) {
                        if (mTimer != null) {
                            stopTimer();
                            startTime();
                        }
                    }
                }
            }
        };
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(timertast, 1000, 1000);
        }

    }

    /**
     * Cancelling from inside the timer's own task is allowed and only stops future runs. Clearing
     * mTimer lets the next startTime create a new one.
     */
    private synchronized void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = null;
    }

    /**
     * When the detail tab reports a new sign-up, the lecture download is queued straight away, as
     * it is for members who had already signed up when the resource list arrived.
     */
    @Override
    public void onSignupStateChanged(int signupState) {
        if (signupState == 1 && synPlay != null) {
            synPlay.addLectureDownloadTask();
        }
    }

    @Override
    public void onMyAvatarClick() {
        Intent intent = new Intent(mContext, MyBaseInfoActivity.class);
        intent.putExtra("userId", mLoginUser.getUserId());
        startActivity(intent);
    }

    @Override
    public void onFriendAvatarClick(String friendUserId) {

    }

    @Override
    public void onMessageClick(ChatMessage chatMessage) {

    }

    @Override
    public void onMessageLongClick(ChatMessage chatMessage) {

    }

    @Override
    public void onEmptyTouch() {

    }

    /**
     * Only text-type messages (types 1 and 2) are sent again to the room.
     */
    @Override
    public void onSendAgain(ChatMessage message) {
        if (message.getType() == 1 || message.getType() == 2) {
            mService.sendMucChatMessage(mRoomJid, message);
        }
    }

    @Override
    public void onGiftClick() {

    }

    @Override
    public void onExitFullScreen() {

    }

    /**
     * The landscape input bar opens a separate input screen. The keyboard, bars and chat are
     * hidden, and the current text goes along. The result comes back to onActivityResult with
     * CODE_COVER_RESULT. Zero transition animations keep the switch instant.
     */
    @Override
    public void onEditClickListener() {
        clearNoOperationMsg();
        SystemUtil.hideSoftKeyborad(LiveRoomActivity.this);
        // 隐藏顶部的标题头，切换到编辑页面
        if (mActionBarLL.getVisibility() != View.GONE) {
            mActionBarLL.setAnimation(AnimationUtils.loadAnimation(LiveRoomActivity.this, R.anim.display_from_top_out));
            mActionBarLL.setVisibility(View.GONE);
        }

        // 隐藏聊天界面
        if (mFlChatContent.getVisibility() != View.GONE) {
            mFlChatContent.setVisibility(View.GONE);
        }

        startActivityForResult(new Intent(LiveRoomActivity.this, LiveRoomCoverActicity.class).putExtra("editMsg", mSendContentEt.getText().toString().trim()),
                CODE_COVER_RESULT);
        overridePendingTransition(0, 0);
    }

    @Override
    public void onHideChatContent() {
        changeLandscapeChatContentLayout(false);
    }

    @Override
    public void onAutoShowHideCommentBottomView() {

    }

    @Override
    public void onAutoShowHideChatContent() {
        hideLandscapeViews(SHOW_CHAT_CONTENT);
    }

    /**
     * Outside the circle, nothing is sent. Otherwise the message goes into mChatMessages and the
     * visible chat view refreshes before sending, so it appears at once. In landscape the chat
     * panel opens if it was closed.
     */
    @Override
    public void sendText(String text) {
        if (mJoinCircleFlag == 0) {
            ToastUtil.showLongPeriodToast(mContext, R.string.please_apply_to_join_circle);
            return;
        }
        if (!TextUtils.isEmpty(text)) {
            ChatMessage message = new ChatMessage();
            message.setType(1);
            message.setContent(text);
            message.setFromUserName(mLoginUser.getNickName());
            message.setFromUserId(mLoginUser.getUserId());
            message.setTimeSend(TimeUtils.sk_time_current_time());

            mChatMessages.add(message);
            if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                if (mComunicationFragment != null) {
                    mComunicationFragment.notifyChatContentView(true);
                }
            } else if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                changeLandscapeChatContentLayout(true);
                mFullScreenChatContentView.notifyDataSetInvalidated(true);
            }

            sendMessage(message);

        }
    }

    /**
     * 功能描述：发送消息
     *
     * @param message
     */
    private void sendMessage(ChatMessage message) {
        if (mFriend != null
                && mFriend.getRoomTalkTime() > System.currentTimeMillis() / 1000) {
            mFriend = FriendDao.getInstance().getFriend(mLoginUser.getUserId(), mRoomJid);
            if (mFriend != null
                    && mFriend.getRoomTalkTime() > System.currentTimeMillis() / 1000) {
                ToastUtil.showToast(mContext, "你已经被禁言，不能发言");
                return;
            }
        }
        mHasSend = true;
        message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        if (!TextUtils.isEmpty(mLoginUser.getNickName())) {
            message.setFromUserName(mLoginUser.getNickName());
        }
        ChatMessageDao.getInstance().saveNewSingleChatMessage(mLoginUser.getUserId(), mRoomJid, message);
        mService.sendMucChatMessage(mRoomJid, message);
    }

    // 弱连接状态下根据音频队列包数量判断连接状态
    private void onWeakConnectionCheck() {
        mNEVideoView.getAudioQueue(mAudioQueue);
        Log.e("onWeakConnectionCheck:   ", String.valueOf(mAudioQueue.nb_packets));
        if (mAudioQueue.nb_packets == 0) {
            mC1++;
            if (mC1 >= MAXIMUM_CRITICAL_VALUE_C1a) {
                if (mKeepPullStreamingFlag) {
                    startLive();
                } else {
                    mCurrentLiveState = 1;
                }
            }
        } else if (mAudioQueue.nb_packets > 0 && mAudioQueue.nb_packets < MAXIMUM_CRITICAL_VALUE_T1) {
            mC2 = 0;
            mC3 = 0;
        } else if (mAudioQueue.nb_packets >= MAXIMUM_CRITICAL_VALUE_T1
                && mAudioQueue.nb_packets < MAXIMUM_CRITICAL_VALUE_T2) {
            mC1 = 0;
            mC2 = 0;
            mC3 = 0;
        } else if (mAudioQueue.nb_packets >= MAXIMUM_CRITICAL_VALUE_T2
                && mAudioQueue.nb_packets < MAXIMUM_CRITICAL_VALUE_T3) {
            mC2++;
            mC1 = 0;
            mC3 = 0;
            if (mC2 >= MAXIMUM_CRITICAL_VALUE_C2) {
                mCurrentLiveState = 3;
                hideNetworkRemind();
            }
        } else if (mAudioQueue.nb_packets >= MAXIMUM_CRITICAL_VALUE_T3) {
            mC1 = 0;
            mC2++;
            mC3++;
            if (mC2 >= MAXIMUM_CRITICAL_VALUE_C2) {
                mCurrentLiveState = 3;
                hideNetworkRemind();
            } else if (mC3 >= MAXIMUM_CRITICAL_VALUE_C3) {
                mCurrentLiveState = 5;
                showNetworkRemind(5);
            }
        }
    }

    // 正常直播状态下根据音频队列包数量判断连接状态
    private void onNormalConnectionCheck() {
        mNEVideoView.getAudioQueue(mAudioQueue);
        Log.e("onNormalConnectionCheck:   ", String.valueOf(mAudioQueue.nb_packets));
        if (mAudioQueue.nb_packets == 0) {
            mC1++;
            mC2 = 0;
            mC3 = 0;
            if (mC1 >= MAXIMUM_CRITICAL_VALUE_C1) {
                mCurrentLiveState = 4;
                showNetworkRemind(4);
            }
        } else if (mAudioQueue.nb_packets > 0 && mAudioQueue.nb_packets < MAXIMUM_CRITICAL_VALUE_T1) {
            mC1++;
            mC2 = 0;
            mC3 = 0;
            if (mC1 >= MAXIMUM_CRITICAL_VALUE_C1) {
                mCurrentLiveState = 4;
                showNetworkRemind(4);
            }
        } else if (mAudioQueue.nb_packets >= MAXIMUM_CRITICAL_VALUE_T1
                && mAudioQueue.nb_packets < MAXIMUM_CRITICAL_VALUE_T2) {
            mC1 = 0;
            mC2 = 0;
            mC3 = 0;
        } else if (mAudioQueue.nb_packets >= MAXIMUM_CRITICAL_VALUE_T2
                && mAudioQueue.nb_packets < MAXIMUM_CRITICAL_VALUE_T3) {
            mC2++;
            mC1 = 0;
            mC3 = 0;
        } else if (mAudioQueue.nb_packets >= MAXIMUM_CRITICAL_VALUE_T3) {
            mC1 = 0;
            mC2 = 0;
            mC3++;
            if (mC3 >= MAXIMUM_CRITICAL_VALUE_C3) {
                mCurrentLiveState = 5;
                showNetworkRemind(5);
            }
        }
    }

    // 长延迟状态下根据音频队列包数量判断连接状态
    private void onLongDelayConnectionCheck() {
        mNEVideoView.getAudioQueue(mAudioQueue);
        Log.e("onLongDelayConnectionCheck:   ", String.valueOf(mAudioQueue.nb_packets));
        if (mAudioQueue.nb_packets == 0) {
            mC1++;
            mC2 = 0;
            mC3 = 0;
            mCurrentLiveState = 3;
            hideNetworkRemind();
        } else if (mAudioQueue.nb_packets > 0 && mAudioQueue.nb_packets < MAXIMUM_CRITICAL_VALUE_T1) {
            mC1++;
            mC2 = 0;
            mC3 = 0;
            mCurrentLiveState = 3;
            hideNetworkRemind();
        } else if (mAudioQueue.nb_packets >= MAXIMUM_CRITICAL_VALUE_T1
                && mAudioQueue.nb_packets < MAXIMUM_CRITICAL_VALUE_T2) {
            mC3 = 0;
            mCurrentLiveState = 3;
            hideNetworkRemind();
        } else if (mAudioQueue.nb_packets >= MAXIMUM_CRITICAL_VALUE_T2
                && mAudioQueue.nb_packets < MAXIMUM_CRITICAL_VALUE_T3) {
            mC3 = 0;
            mCurrentLiveState = 3;
            hideNetworkRemind();
        } else if (mAudioQueue.nb_packets >= MAXIMUM_CRITICAL_VALUE_T3) {
            mC1 = 0;
            mC2 = 0;
            mC3++;
            if (mC3 >= MAXIMUM_CRITICAL_VALUE_C3a) {
                if (mKeepPullStreamingFlag) {
                    startLive();
                } else {
                    mCurrentLiveState = 1;
                }
            }
        }
    }

    /**
     * Runs the check for the current state. Other states do nothing, which is also why
     * MSG_NEPLAYER_QUEUE stops rescheduling outside states 3, 4 and 5.
     */
    private void checkNEQueueAndChangeState() {
        if (mCurrentLiveState == 4) {
            onWeakConnectionCheck();
        } else if (mCurrentLiveState == 3) {
            onNormalConnectionCheck();
        } else if (mCurrentLiveState == 5) {
            onLongDelayConnectionCheck();
        }
    }

    /**
     * Codes follow mCurrentLiveState, except 1, which here means a network error. Unknown codes
     * leave the hint as it is.
     */
    private void showNetworkRemind(int nState) {
        if (nState == 2) // 连接中
        {
            mNetworkRemindTV.setText(R.string.live_connecting);
            mLLNetworkRemind.setVisibility(View.VISIBLE);
        } else if (nState == 1) // 网络异常
        {
            mNetworkRemindTV.setText(R.string.network_remind);
            mLLNetworkRemind.setVisibility(View.VISIBLE);
        } else if (nState == 5) // 长延迟
        {
            mNetworkRemindTV.setText(R.string.live_long_delay);
            mLLNetworkRemind.setVisibility(View.VISIBLE);
        } else if (nState == 4) // 弱连接
        {
            mNetworkRemindTV.setText(R.string.weakly_connected);
            mLLNetworkRemind.setVisibility(View.VISIBLE);
        }
    }

    private void hideNetworkRemind() {
        mLLNetworkRemind.setVisibility(View.GONE);
    }

    // 显示或隐藏课间休息/老师不在的提示图片
    private void showOtherImg(boolean isShow, int type) {
        if (isShow) {
            if (type == SHOW_BRAKE) {
                mBreakImg.setImageResource(R.drawable.break_img);
            } else if (type == SHOW_TEACHER_NOT_IN) {
                mBreakImg.setImageResource(R.drawable.teacher_not_in);
            }
            if (mVideoView.isPlaying()) {
                mVideoView.pause();
            }
            mBreakImg.setVisibility(View.VISIBLE);
            mBufferingLl.setVisibility(View.GONE);
        } else {
            mBreakImg.setVisibility(View.GONE);
        }
        mShowType = type;
    }

    // 显示指定的课件页，找不到时显示第一个课件的第一页
    private void showLectureResource(int showSourceId, int showPageNum) {
        int sourceOrder = getSourceOrder(showSourceId);
        int pageNum = showPageNum;
        if (sourceOrder == -1) {
            if (mSourceList == null || mSourceList.size() <= 0) {
                mQuestionDetails.setVisibility(View.GONE);
                synPlay.selectView(null);
                Log.e("MSG_COUNT_DOWN：", "   selectView(null)  ");
                return;
            }
            sourceOrder = 0;
            pageNum = 1;
        }
        mQuestionDetails.setVisibility(View.GONE);
        String fileSubPath = null;
        Map<String, String> retMap = synPlay.getLectureResourceUrl(sourceOrder, pageNum);
        if (retMap != null) {
            fileSubPath = retMap.get("resSubPath");
        }
        Log.e("MSG_COUNT_DOWN fileSubPath1：", String.valueOf(fileSubPath));
        synPlay.selectView(fileSubPath);
    }

    /**
     * Backs the tab pager with mTab. Positions, fragments and tab titles all come from that one
     * list, so its order defines the position constants.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter implements SlidingTabLayout.TabItemName {


        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mTab.get(position).getFragment();
        }

        @Override
        public int getCount() {
            return mTab.size();
        }

        @Override
        public String getTabName(int position) {
            return mTab.get(position).getTitle();
        }
    }

    // 延迟发送没有操作
    private void delaySendNoOperationMsg() {
        if (mHandler.hasMessages(MSG_NO_OPERATION)) {
            mHandler.removeMessages(MSG_NO_OPERATION);
        }
        Message msg = mHandler.obtainMessage(MSG_NO_OPERATION);
        mHandler.sendMessageDelayed(msg, 5 * 1000);
    }

    // 移除没有操作
    private void clearNoOperationMsg() {
        if (mHandler.hasMessages(MSG_NO_OPERATION)) {
            mHandler.removeMessages(MSG_NO_OPERATION);
        }
    }

    /**
     * 以1秒的频率发消息用来更新“开始直播”时间
     */
    private void sendCountdownMsg() {
        Message msg = mHandler.obtainMessage(MSG_COUNT_DOWN);
        mHandler.sendMessageDelayed(msg, 1000);
    }

    /**
     * 移除讲座倒计时消息
     */
    private void clearCountdownMsg() {
        if (mHandler.hasMessages(MSG_COUNT_DOWN)) {
            mHandler.removeMessages(MSG_COUNT_DOWN);
        }
    }

    /**
     * audio queue size;
     */
    private void sendNEQueueCheckMsg(){
        Message msg = mHandler.obtainMessage(MSG_NEPLAYER_QUEUE);
        mHandler.sendMessageDelayed(msg, SAMPLING_PERIOD_T);
    }
    private void clearNEQueueCheckMsg(){
        if (mHandler.hasMessages(MSG_NEPLAYER_QUEUE)) {
            mHandler.removeMessages(MSG_NEPLAYER_QUEUE);
        }
    }

    /**
     * 检测资源下载
     */
    private void sendResDownloadCheckMsg() {
        Message msg = mHandler.obtainMessage(1111);
        mHandler.sendMessageDelayed(msg, 1000);
    }

    private void clearResDownloadCheckMsg() {
        if (mHandler.hasMessages(1111)) {
            mHandler.removeMessages(1111);
        }
    }

    /*
    * 绑定课件预加载的service
    */
    private void bindResDownloadService() {
        if (!mDownloadServiceBind) {
            Intent intent = new Intent().setClass(
                    mContext, DownloadSourceService.class);
            mDownloadServiceBind = mContext.bindService(intent,
                    mDownloadResServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /*
    * 解绑定课件预加载的service
    */
    private void unbindResDownloadService() {
        if (mDownloadServiceBind) {
            mContext.unbindService(mDownloadResServiceConnection);
        }
    }

    /**
     * 进入讲座直播室
     */
    private void joinMucChat() {
        int lastSeconds = 0;
        Friend friend = FriendDao.getInstance().getFriend(
                mLoginUser.getUserId(), mRoomJid);
        if (friend == null) {
            lastSeconds = TimeUtils.sk_time_current_time();
            Log.e("..............error.........LiveRoomActivity:", "friend is null");
        } else {
            lastSeconds = friend.getTimeSend();
        }

        if (!mService.joinMucChat(mRoomJid, mLoginUser.getNickName(),
                lastSeconds)) {
            Message msg = mHandler.obtainMessage(MSG_JOIN_ROOM_RETRY); // 1秒之后重试
            mHandler.sendMessageDelayed(msg, 1000);
        }
    }

    /**
     * 退出讲座直播室
     */
    private void exitMucChat() {
        Friend friend = FriendDao.getInstance().getFriend(
                mLoginUser.getUserId(), mRoomJid);
        if (friend != null) {
            FriendDao.getInstance().deleteFriend(mLoginUser.getUserId(),
                    mRoomJid);
        }
        if (mService != null) {
            Log.e(TAG, "......exitMucChat");
            mService.exitMucChat(mRoomJid);
        }
    }

    /**
     * 服务层onMessageSendStateChange()的UI回调处理
     */
    @Override
    public void onMessageSendStateChange(int messageState, int packetId) {
        for (int i = 0; i < mChatMessages.size(); i++) {
            ChatMessage msg = mChatMessages.get(i);
            if (packetId == msg.get_id()) {
                msg.setMessageState(messageState);
                if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (mComunicationFragment != null) {
                        mComunicationFragment.notifyChatContentView();
                    }
                } else if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mFullScreenChatContentView.notifyDataSetInvalidated();
                }
                break;
            }
        }
    }

    /**
     * 服务层onNewMessage()的UI回调处理
     */
    @Override
    public boolean onNewMessage(String from, ChatMessage message,
                                boolean isGroupMsg) {
        boolean isConsumed = false;
        if (isGroupMsg && mRoomJid.compareToIgnoreCase(from) == 0) {
            if (mTestRestTime == 0) {
                mTestBackgroundLL.setVisibility(View.GONE);
            }
            switch (message.getType()) {
                case 1:
                case 2://文本聊天
                    mChatMessages.add(message);
                    if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        if (null != mComunicationFragment) {
                            mComunicationFragment.notifyChatContentView();
                        }
                    } else if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                        mFullScreenChatContentView.notifyDataSetInvalidated();
                    }
                    isConsumed = true;
                    break;
                case 401:// 命令
                    getCommand(message.getContent());
                    isConsumed = true;
                    break;
                case 402:// 新问题
                    getQuestion(message.getContent());
                    isConsumed = true;
                    break;
                case 406:// 考试信息分发
                    getTest(message.getContent());
                    isConsumed = true;
                    break;
                case 407://睡眠开始
                    showOtherImg(true, SHOW_BRAKE);
                    isConsumed = true;
                    break;
                case 408://睡眠结束
                    showOtherImg(false, SHOW_BRAKE);
                    showLectureResource(mNeedShowSourceId, mNeedShowPageNum);
                    isConsumed = true;
                    break;
                // Type 1000 is another user's like. Only the displayed count goes up; the user's
                // own like flag is unchanged.
                case 1000: // 点赞
                    mPraiseNum++;
                    mLikeNumTv.setText(String.valueOf(mPraiseNum));
                    mActionBarLikeNumTv.setText(String.valueOf(mPraiseNum));
                    isConsumed = true;
                    break;
                // Teacher online. The overlay is hidden with type 0, and the teacher is marked
                // present. A slide is restored unless a question, break or test event owns the
                // area, or a break image was just showing. The stream is restarted.
                case 404://老师上线
                    showOtherImg(false, 0);
                    mTeacherIsExist = true;
                    if (mBreakImg.getVisibility() == View.VISIBLE && mShowType == SHOW_BRAKE) {
                        showLectureResource(mNeedShowSourceId, mNeedShowPageNum);
                    } else if (mEventType != 2 && mEventType != 3 && mEventType != 1) {
                        showLectureResource(mNeedShowSourceId, mNeedShowPageNum);
                    }
                    startLive();
                    isConsumed = true;
                    break;
                // Live ended. The learning timer stops and its seconds are uploaded. isLiveEnd
                // then makes the quit request report 0, so that time is not counted twice. The
                // dialog offers the usual exit.
                case 405://直播结束
                    stopTimer();
                    updateUserEventState(mUserEventState);
                    isLiveEnd = true;
                    final PointDialog pointDialog = new PointDialog(this);
                    pointDialog.setContent(mContext.getString(R.string.living_end_quit));
                    pointDialog.showDialog();
                    pointDialog.setListener(new PointDialog.OnClickListener() {
                        @Override
                        public void onOkClick() {
                            if (!isExiting) {
                                isExiting = true;
                                if (mLectureRoom != null && mIsUpdateMember) {
                                    deleteMember(mLectureRoom, LoginHelper.getLoginUserId());
                                } else {
                                    setQuitLive(true);
                                }
                            }
                        }

                        @Override
                        public void onCancelClick() {

                        }
                    });
                    isConsumed = true;
                    break;
                // A member left. The count goes down by one; if it drops below 0 it is set to 1,
                // so 0 becomes 1. When the one leaving is the teacher, the teacher-absent image is
                // shown.
                case 904:// 退出讲座直播室
                    mPersonNum--;
                    if (mPersonNum < 0) {
                        mPersonNum = 1;
                    }
                    mPersonNumTv.setText(String.valueOf(mPersonNum));
                    mActionBarPersonNumTv.setText(String.valueOf(mPersonNum));
                    if (message.getFromUserId().equals(String.valueOf(mTeacherUserId))) {
                        showOtherImg(true, SHOW_TEACHER_NOT_IN);

                    }
                    isConsumed = true;
                    break;
                // A member entered. When the teacher returns after the absent image, it is hidden
                // and a slide is shown, if there is a known position or an event.
                case 907:// 进入讲座直播室
                    mPersonNum++;
                    mActionBarPersonNumTv.setText(String.valueOf(mPersonNum));
                    mPersonNumTv.setText(String.valueOf(mPersonNum));
                    //老师进入
                    if (message.getFromUserId().equals(String.valueOf(mTeacherUserId))) {
                        if (mShowType == SHOW_TEACHER_NOT_IN) {
                            showOtherImg(false, SHOW_TEACHER_NOT_IN);
                            if (mEventType != 0 || mNeedShowSourceId != -1 || mNeedShowPageNum != -1) {
                                showLectureResource(mNeedShowSourceId, mNeedShowPageNum);
                            }
                        }
                    }
                    isConsumed = true;
                    break;
                default:
                    break;

            }

        }
        return isConsumed;
    }

    // 聊天记录分页加载
    private int mMinId = 0;
    private final int CHAT_MSG_PAGE_SIZE = 20;
    private boolean mHasMoreData = true;

    /**
     * Loads one page of up to 20 older messages below the oldest loaded ID and puts each text
     * message at the front of mChatMessages. An empty page ends paging. Views refresh one second
     * later, so both the first load and pull-to-refresh settle.
     */
    public void loadChatMessages(final boolean scrollToBottom) {
        if (mChatMessages.size() > 0) {
            mMinId = mChatMessages.get(0).get_id();
        } else {
            mMinId = 0;
        }
        List<ChatMessage> chatLists = ChatMessageDao.getInstance().getSingleChatMessages(mLoginUser.getUserId(), mRoomJid, mMinId, CHAT_MSG_PAGE_SIZE);
        if (chatLists != null && chatLists.size() > 0) {
            long currentTime = System.currentTimeMillis() / 1000;
            for (int i = 0; i < chatLists.size(); i++) {
                ChatMessage message = chatLists.get(i);
                if (message.getType() == 1 || message.getType() == 2) {
                    // 发送超过20秒仍未成功的消息标记为发送失败
                    if (message.isMySend() && message.getMessageState() == 0 && (currentTime - message.getTimeSend()) > 20) {
                        ChatMessageDao.getInstance().updateMessageSendState(mLoginUser.getUserId(), mRoomJid, message.get_id(), 2);
                        message.setMessageState(2);
                    }

                    mChatMessages.add(0, message);
                }
            }
        } else {
            mHasMoreData = false;
        }

        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (null != mComunicationFragment) {
                        mComunicationFragment.notifyChatContentView(scrollToBottom, mHasMoreData);
                    }
                } else if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mFullScreenChatContentView.notifyDataSetInvalidated(scrollToBottom);
                    mFullScreenChatContentView.headerRefreshingCompleted();
                    if (!mHasMoreData) {
                        mFullScreenChatContentView.setNeedRefresh(false);
                    }
                }

            }
        }, 1000);
    }

    /**
     * 网络状态发生变化时的回调接口，异步调用
     *
     * @param isConnect 表示当前网络是否可用，true可用，false不可用
     */
    @Override
    public void onNetWorkStatusChange(boolean isConnect) {
        if (mJoinCircleFlag != 0) {
            if (isConnect) {
                if (!mHasInitNEVideoView) {
                    initNELiveView();
                    hideNetworkRemind();
                    startLive();
                }
            } else {
                mCurrentLiveState = 6;
                showNetworkRemind(1);
                if (mHasInitNEVideoView) {
                    mNEVideoView.stopPlayback();
                    mNEVideoView.release_resource();
                    mHasInitNEVideoView = false;
                }
            }
        }
    }

    @Override
    public void onNetWorkStatusChangeEx(boolean isConnect) {

    }

    @Override
    public void onNetWorkStatusOnlyGPRS() {

    }

    @Override
    public void onNetWorkStatusHasWifi() {

    }

    /**
     * Player callbacks only post to mHandler, so completion, error, info and prepared handling all
     * run on the main thread in arrival order.
     */
    @Override
    public void onCompletion(NELivePlayer neLivePlayer) {
        Log.e(":getAudioQueue:", "MSG_NEPLAYER_COMPLETION");
        Message msg = mHandler.obtainMessage(MSG_NEPLAYER_COMPLETION);
        mHandler.sendMessage(msg);
    }

    @Override
    public boolean onError(NELivePlayer neLivePlayer, int what, int extra) {
        Log.e(":getAudioQueue:", "MSG_NEPLAYER_ERROR");
        Message msg = mHandler.obtainMessage(MSG_NEPLAYER_ERROR);
        mHandler.sendMessage(msg);
        // Returning true tells the player the error is handled. The reconnect is decided in
        // MSG_NEPLAYER_ERROR.
        return true;
    }

    /**
     * Every info code is forwarded in a Bundle under NE_PLAYER_MSG. Only 701 and 702 are acted on,
     * and true marks the event handled.
     */
    @Override
    public boolean onInfo(NELivePlayer neLivePlayer, int info, int extra) {
        if (info == 701) {
            Log.e(":getAudioQueue:", "NELP_BUFFERING_START");
        } else if (info == 702) {
            Log.e(":getAudioQueue:", "NELP_BUFFERING_END");
        }
        Message msg = mHandler.obtainMessage(MSG_NEPLAYER_INFO);
        Bundle bundle = new Bundle();
        bundle.putInt("NE_PLAYER_MSG", info);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
        return true;
    }

    @Override
    public void onPrepared(NELivePlayer neLivePlayer) {
        Log.e(":getAudioQueue:", "MSG_NEPLAYER_PREPARED");
        Message msg = mHandler.obtainMessage(MSG_NEPLAYER_PREPARED);
        mHandler.sendMessage(msg);
    }

    /**
     * The live player pauses only when background pause is enabled. The plain VideoView, if
     * playing, is paused and its position saved for onResume.
     */
    @Override
    protected void onPause() {
        Log.d(TAG, "NEVideoPlayerActivity onPause");
        if (pauseInBackgroud) {
            mNEVideoView.pause();
        }
        if (mVideoView.isPlaying()) {
            mIsNeedPlay = true;
            mVideoView.pause();
            mVideoCurrentPosition = mVideoView.getCurrentPosition();
        }
        super.onPause();
    }

    /**
     * Restarts the auto-hide timer. The live player resumes only when background pause is enabled.
     * The plain VideoView restarts from the saved position once, then the flag is cleared.
     */
    @Override
    protected void onResume() {
        Log.d(TAG, "NEVideoPlayerActivity onResume");
        delaySendNoOperationMsg();
        if (pauseInBackgroud && (null != mNEVideoView) && !mNEVideoView.isPaused()) {
            mNEVideoView.start();
        }
        if (mIsNeedPlay) {
            mVideoView.start();
            mVideoView.seekTo(mVideoCurrentPosition);
            mIsNeedPlay = false;
        }
        super.onResume();
    }

    /**
     * Stops everything the room started. It removes the app's activity record for this live,
     * unbinds the download service, stops the timer and every delayed message type, and drops the
     * network observer. It then releases the player, removes the chat listener, leaves the room
     * and unbinds CoreService, unregisters the receiver and releases synPlay.
     */
    private void releaseActivity() {
        MyApplication.getInstance().removeOneAcitityJA(mCurLiveId, "liveId");
        unbindResDownloadService();
        stopTimer();
        clearNoOperationMsg();
        clearCountdownMsg();
        clearNEQueueCheckMsg();
        mHandler.removeMessages(MSG_TEST_COUNT_DOWN);
        MyApplication.getInstance().unregisterNetWorkObserver(this);
        if (mHasInitNEVideoView) {
            mNEVideoView.stopPlayback();
            mNEVideoView.release_resource();
            mHasInitNEVideoView = false;
        }
        ListenerManager.getInstance().removeChatMessageListener(LiveRoomActivity.this);
        if (mCoreServiceBinded && mConnection != null) {
            exitMucChat();
            unbindService(mConnection);
        }
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        if (synPlay != null) {
            synPlay.release();
        }
    }

    /**
     * mUpdateReceiver is unregistered here rather than in releaseActivity, and the test dialog's
     * handler is removed so it cannot run against a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        releaseActivity();
        super.onDestroy();
        unregisterReceiver(mUpdateReceiver);

        if (testWebDialog != null) {
            testWebDialog.removeHandler();
        }
    }

    /**
     * 功能描述：启动核心服务
     */
    private void startCoreService() {
        Intent startIntent = CoreService.getIntent(LiveRoomActivity.this, mLoginUser.getUserId(), mLoginUser.getPassword(),
                mLoginUser.getNickName());
        startService(startIntent);
    }

    /**
     * Reacts to push updates from the app. A circle push for this lecture's circle reloads the
     * live info, which can grant access. A removal from that circle leaves the lecture, unless it
     * is both searchable and public.
     */
    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", 0);
            int operation = intent.getIntExtra("operation", 0);
            long messsageId = intent.getLongExtra("messageId", -1);
            if (intent.getAction().equals("action.ui.my.message.update")) {
                if (operation == 1) {
                    // 更新圈子信息
                    if (type == PushType.TYPE_IN_CIRCLE) {
                        PushMessage pushMessage = PushMessageDao.getInstance().queryByMessageId(
                                messsageId);
                        if (pushMessage != null && pushMessage.getFromUserId().equals(String.valueOf(mCircleId))) {
                            getLiveInfo();
                        }
                    }
                    // 圈子成员被删除
                    else if (type == PushType.TYPE_NOT_IN_CIRCLE) {
                        if (mSearchFlag != 1 || mPublicFlag != 1) {
                            PushMessage pushMessage = PushMessageDao.getInstance().queryByMessageId(messsageId);
                            if (pushMessage != null && pushMessage.getFromUserId().equals(String.valueOf(mCircleId))) {
                                ToastUtil.showToast(mContext, getString(R.string.delete_member_from_circle));
                                // 更新直播间里面的成员信息
                                if (mLectureRoom != null && mIsUpdateMember) {
                                    deleteMember(mLectureRoom, LoginHelper.getLoginUserId());
                                } else {
                                    setQuitLive(true);
                                }
                            }
                        }
                    }
                }
            }
        }
    };
}
