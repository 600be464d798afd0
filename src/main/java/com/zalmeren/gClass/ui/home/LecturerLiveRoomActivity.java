package com.zalmeren.gClass.ui.home;

import android.content.BroadcastReceiver;
import android.content.ServiceConnection;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;
import com.netease.LSMediaCapture.Statistics;
import com.netease.LSMediaCapture.lsMediaCapture;
import com.netease.LSMediaCapture.lsMessageHandler;
import com.zalmeren.gClass.NetWorkObservable;
import com.zalmeren.gClass.Service.DownloadSourceService;
import com.zalmeren.gClass.Service.MyUploadServiceController;
import com.zalmeren.gClass.adapter.MyListViewAdapter;
import com.zalmeren.gClass.bean.LectureQuestion;
import com.zalmeren.gClass.bean.LectureSource;
import com.zalmeren.gClass.bean.UserEventState;
import com.zalmeren.gClass.bean.message.ChatMessage;
import com.zalmeren.gClass.bean.message.LectureBreak;
import com.zalmeren.gClass.bean.message.LectureTest;
import com.zalmeren.gClass.bean.message.MucRoom;
import com.zalmeren.gClass.bean.message.TestDetailsBean;
import com.zalmeren.gClass.dialog.BreakDialog;
import com.zalmeren.gClass.dialog.InfoDialog;
import com.zalmeren.gClass.dialog.PointDialog;
import com.zalmeren.gClass.dialog.SharePointDialog;
import com.zalmeren.gClass.dialog.TeacherQuitDialog;
import com.zalmeren.gClass.helper.UploadEngine;
import com.zalmeren.gClass.ui.LectureDownloadController;
import com.zalmeren.gClass.ui.SynchronizePlay;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.recording.Mp3RecordController;
import com.zalmeren.gClass.ui.recording.RecordVoiceListener;
import com.zalmeren.gClass.view.LandscapeChatContentView;
import com.zalmeren.gClass.xmpp.CoreService;
import com.zalmeren.gClass.xmpp.listener.AuthStateListener;
import com.zalmeren.gClass.xmpp.listener.ChatMessageListener;
import java.io.FileOutputStream;
import java.util.List;
import org.json.JSONObject;

/**
 * This is the lecturer's live room. Because it implements the capture library's lsMessageHandler
 * and the chat, network, auth, recording, download and dialog listeners, this one instance
 * receives all of those callbacks, and they all read and write the same fields below.
 */
public class LecturerLiveRoomActivity extends BaseActivity implements View.OnClickListener, ChatMessageListener
        , LandscapeChatContentView.MessageEventListener, lsMessageHandler, NetWorkObservable.NetWorkObserver,
        AuthStateListener, RecordVoiceListener, LectureDownloadController.onLectureDownloadControllerListener,
        InfoDialog.OnClickListener {

    /**
     * This is the audio codec selector for the capture library, and 0 is the only codec value
     * defined here.
     */
    public static final int LS_AUDIO_CODEC_AAC = 0;
    /**
     * The three groups below (media kind, output format and QoS switch) each number from 0, so a
     * value only means something within its own group. HAVE_AUDIO, FLV and OpenQoS are all 0.
     */
    static public final int HAVE_AUDIO = 0;
    static public final int HAVE_VIDEO = 1;
    static public final int HAVE_AV = 2;
    static public final int FLV = 0;
    static public final int RTMP = 1;
    static public final int RTMP_AND_FLV = 2;
    static public final int OpenQoS = 0;
    static public final int CloseQoS = 1;
    /**
     * This is the only message code here whose value is fixed at declaration. A code assigned in
     * the constructor must not equal 1111 if both are dispatched by the same Handler.
     */
    public static final int MSG_LIVE_DOWNLOAD_PROGRESS_CEHCK = 1111;
    /**
     * mOverFlag starts at the int default of 0, so an instance counts as ended only after
     * mOverFlag is set to this value, 1.
     */
    private static final int OVER_FLAG_END = 1;
    public static final int TIME_CHECK_RTMP_URL_ERROR_PROCESS_RESULT = 15000;

    /**
     * 44100 Hz is the one sample rate that Android audio capture is guaranteed to accept on every
     * device.
     */
    private static final int GUARANTEED_SAMPLE_RATE = 44100;
    private LandscapeChatContentView mLecturerChatContentView;
    private BreakDialog breakDialog;
    private int chooseItemPosition;
    private int downX;
    private LinearLayout mActionBarLL;
    private LinearLayout mActionBarLikeLl;
    private TextView mActionBarLikeNumTv;
    private TextView mActionBarPersonNumTv;
    private TextView mActionBarTitleTV;
    private Button mAnswerBtn;
    private MyListViewAdapter<LectureBreak> mBreakAdapter;
    private ListView mBreakContentLV;
    private ImageView mBreakImagStatus;
    private List<LectureBreak> mBreakList;
    private LinearLayout mBufferingLl;
    private int mC1;
    private int mC2;
    private Button mChatContentBtn;
    private List<ChatMessage> mChatMessages;
    private ImageView mCommunicationTipTv;
    private String mCurLiveId;
    private LectureQuestion mCurrentQuestion;
    private DownloadSourceService mDownloadService;
    private boolean mDownloadServiceBind;
    private int mExamId;
    private String mExamName;
    private LinearLayout mFloatingContentLayout;
    private RelativeLayout mFullScreenAnswerRL;
    private FrameLayout mFullScreenBottomLL;
    private ImageView mFullScreenGridViewIM;
    private ImageView mFullScreenIM;
    private VideoView mFullScreenVideo;
    private boolean mIsTeacherOpen;
    private int mItemPosition;
    private LinearLayout mLLNetworkRemind;
    private lsMediaCapture.LSLiveStreamingParaCtx mLSLiveStreamingParaCtx;
    private ImageButton mLastPageBtn;
    private int mLastPageNum;
    private long mLastQuestionId;
    private int mLastSourceId;
    private int mLastSourceOrder;
    private String mLectureCoverUrl;
    private String mLectureDesc;
    private String mLectureId;
    private long mLectureRestTime;
    private String mLectureTitle;
    private long mLiveDuration;
    private int mMaxValue;
    private ImageView mMicrophoneVoiceIv;
    private Mp3RecordController mMp3RecordController;
    private TextView mNetworkRemindTV;
    private ImageButton mNextPageBtn;
    private Button mNotAnswerBtn;
    private ImageButton mPauseLiveBtn;
    private MyListViewAdapter<LectureQuestion> mPoseAdapter;
    private ListView mPoseLV;
    private List<LectureQuestion> mPoseList;
    private ImageView mPoseNumTV;
    private int mPublicFlag;
    private JSONObject mPushJson;
    private LinearLayout mQuestionLock;
    private TextView mQuestionNote;
    private int mR;
    private String mRoomJid;
    private String mRtmpPushUrl;
    private int mSample;
    private int mSearchFlag;
    private CoreService mService;
    private ImageView mShareBtn;
    private SharePointDialog mSharePointDialog;
    private Button mSoundBtn;
    private MyListViewAdapter<LectureSource> mSourceAdapter;
    private FrameLayout mSourceContentFL;
    private ListView mSourceContentLV;
    private List<LectureSource> mSourceList;
    private ImageButton mStartLiveBtn;
    private int mT2;
    private MyListViewAdapter<LectureTest> mTestAdapter;
    private ListView mTestContentLV;
    private ImageView mTestImgStatus;
    private List<LectureTest> mTestList;
    private Button mTestOrBreakBtn;
    private TextView mTestRemainingTimeTV;
    private List<TestDetailsBean.ItemListBean> mTestStatisticItems;
    /**
     * TestStatisticsDetails, QuestionDetails and WxShareWindow have no import, so they resolve to
     * classes in this same package.
     */
    private TestStatisticsDetails mTestStatisticsRL;
    private long mTestTime;
    private TextView mTimerText;
    private int mTl;
    private MyUploadServiceController mUploadController;
    private UserEventState mUserEventState;
    private int mVideoCurrentPosition;
    private QuestionDetails mWrapContentQuestion;
    private WxShareWindow mWxShareWindow;
    private byte[] mp3buffer;
    private TeacherQuitDialog newQuitDialog;
    private FileOutputStream output;
    private PointDialog pointDialog;
    private int quesId;
    private int upX;
    /**
     * These are blank finals, so each constructor must assign every one exactly once or the class
     * will not compile. Because they are instance fields and not compile-time constants, they
     * cannot be used as switch case labels, so callers have to compare them with if/else.
     */
    private final int NO_SHOWING;
    private final int SHOW_POSE_CONTENT;
    private final int SHOW_CHAT_CONTENT;
    private final int SHOW_SOURCE_CONTENT;
    private final int SHOW_ANSWER_QUESTION;
    private final int EXIT_ANSWER_QUESTION;
    private final int SHOW_TEST_CONTENT;
    private final int SHOW_BREAK_TIME;
    private final int SHOW_TEST_STATISTICS;
    private final int EXIT_TEST_STATISTICS;
    private List<Integer> mAudioVolume;
    private List<Integer> mVoiceList;
    private long mTime;
    private long mBreakTiem;
    private String mFirstFlag;
    private long mBreakStartTime;
    private long mBreakEndTime;
    private long mPauseTime;
    private int mNetworkCount;
    private boolean mIsClosing;
    private boolean mIsQuitLive;
    private boolean mIsCloseLive;
    private boolean mIsSureExit;
    private boolean mIsPublish;
    private boolean mIsBreak;
    private boolean mIsImgViewOk;
    private boolean mIsImgBreakOk;
    private boolean mIsBreaking;
    private boolean mIsTesting;
    private boolean mIsNetworkConnected;
    private boolean isMicrophoneOpen;
    private SynchronizePlay synPlay;
    private boolean mIsBindUpload;
    private boolean mIsRoomMemeber;
    private MucRoom mLectureRoom;
    private boolean mCoreServiceBinded;
    private boolean mIsNeedPlay;
    private boolean mIsTeacherExplainingQuestion;
    private int questionNum;
    private boolean mIsOnclick;
    private boolean mIsReAnswer;
    private int mEventType;
    /**
     * The same rule applies to these message codes. Each is set once per instance in the
     * constructor and cannot be a case label. Any two codes that go through the same Handler need
     * distinct values, or one message would be taken for the other.
     */
    private final int MESSAGE_NO_OPERATION;
    private final int MSG_LIVE_INFO_RECEIVED;
    private final int MSG_RES_LIST_RECEIVED;
    private final int MSG_NE_INIT_CHECK_EXTERNAL;
    private final int MSG_LIVE_TIME;
    private final int UNLOCK;
    private final int LOCK;
    private final int SET_CURRENT_QUES_SUCCESS;
    private final int EXIT_LIVE_SUCCESS;
    private final int TESTPUBLISH;
    private final int BREAK;
    private final int MSG_COUNT_DOWN;
    private final int MSG_TEST_COUNT_DOWN;
    private final int MSG_JOIN_ROOM_RETRY;
    private final int MSG_LIVE_STARTED;
    private final int MSG_RTMP_URL_ERROR_PROCESS_CHECK;
    private final int MSG_COUNT_DOWN_NO_START;
    private Statistics mStatistics;
    private boolean mState;
    private int mC1Num;
    private int mC2Num;
    private boolean mIsAnswering;
    private boolean mIsFinishDownload;
    private boolean ismStart;
    private boolean mIsXmppSuccess;
    private boolean mIsJoinMuc;
    private int seconds;
    private boolean isExiting;
    private boolean isQuiting;
    private int mPersonNum;
    private boolean mIsUpdateMember;
    private int mJoinRoomRetryTimes;
    private int mOverFlag;
    private int mMinId;
    /**
     * This field is not final despite its constant-style name. Like every int field, it holds 0
     * until it is assigned.
     */
    private int CHAT_MSG_PAGE_SIZE;
    private boolean mHasMoreData;
    private Handler mHandler;
    private boolean mIsRecording;
    private boolean isPause;
    private boolean wantShowTopOrBottom;
    private UploadEngine.FileUploadResponse mUploadResponse;
    /**
     * Unlike the other fields, this one is package-private, so other classes in this package can
     * reach it.
     */
    BroadcastReceiver broadcastReceiver;
    private ServiceConnection mCoreServiceConnection;
    /**
     * All of the live-streaming state flags start false. A new instance therefore counts as not
     * initialised, not opening, not streaming and not paused until they are assigned.
     */
    private boolean m_tryToStopLivestreaming;
    private boolean m_liveIsOpening;
    private boolean m_liveStreamingOn;
    private boolean m_liveStreamingPause;
    private boolean m_liveStreamingInit;
    private boolean mIsCount;
    private boolean m_liveStreamingInitFinished;
    private lsMediaCapture mLSMediaCapture;
    private boolean mNeedReInitNELive;
    private boolean mIsRtmpUrlError;
    private boolean mLiveStreamingReleaseFinished;
    private ServiceConnection mDownloadResServiceConnection;
}
