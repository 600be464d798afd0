/*
 * Runs the lecturer's side of a live lecture. It fetches the live's details from the server, sets
 * up the capture library for an audio-only RTMP push, and, once the lecturer presses start and the
 * server accepts, streams audio while also encoding it to a local MP3. Page turns, questions,
 * tests and breaks are reported to the server and sent through synPlay, and each step is stored as
 * a command so closeLive can turn them into a timed script and upload it. One main-thread Handler
 * runs the timers, polls and retries, while the capture, network, chat and auth callbacks all
 * update the same flag fields. Leaving finishes the activity only once both mIsQuitLive and
 * mIsCloseLive are set, and onDestroy then releases the capture, closes the recording and renames
 * the recorded files.
 */
package com.zalmeren.gClass.ui.home;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.netease.LSMediaCapture.Statistics;
import com.netease.LSMediaCapture.lsAudioCaptureCallback;
import com.netease.LSMediaCapture.lsLogUtil;
import com.netease.LSMediaCapture.lsMediaCapture;
import com.netease.LSMediaCapture.lsMessageHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.NetWorkObservable;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.Service.DownloadSourceService;
import com.zalmeren.gClass.Service.MyUploadServiceController;
import com.zalmeren.gClass.adapter.MyListViewAdapter;
import com.zalmeren.gClass.bean.Command;
import com.zalmeren.gClass.bean.Friend;
import com.zalmeren.gClass.bean.LectureQuestion;
import com.zalmeren.gClass.bean.LectureSource;
import com.zalmeren.gClass.bean.LiveRecord;
import com.zalmeren.gClass.bean.PushMessage;
import com.zalmeren.gClass.bean.PushType;
import com.zalmeren.gClass.bean.Remind;
import com.zalmeren.gClass.bean.UserEventState;
import com.zalmeren.gClass.bean.message.ChatMessage;
import com.zalmeren.gClass.bean.message.LectureBreak;
import com.zalmeren.gClass.bean.message.LectureTest;
import com.zalmeren.gClass.bean.message.LiveInfo;
import com.zalmeren.gClass.bean.message.MucRoom;
import com.zalmeren.gClass.bean.message.SharedJumpInfo;
import com.zalmeren.gClass.bean.message.TestDetailsBean;
import com.zalmeren.gClass.db.dao.ChatMessageDao;
import com.zalmeren.gClass.db.dao.CommandDao;
import com.zalmeren.gClass.db.dao.FriendDao;
import com.zalmeren.gClass.db.dao.LiveRecordDao;
import com.zalmeren.gClass.db.dao.PushMessageDao;
import com.zalmeren.gClass.db.dao.RemindDao;
import com.zalmeren.gClass.db.dao.UserEventDao;
import com.zalmeren.gClass.dialog.BreakDialog;
import com.zalmeren.gClass.dialog.InfoDialog;
import com.zalmeren.gClass.dialog.PointDialog;
import com.zalmeren.gClass.dialog.SharePointDialog;
import com.zalmeren.gClass.dialog.TeacherQuitDialog;
import com.zalmeren.gClass.helper.LoginHelper;
import com.zalmeren.gClass.helper.UploadEngine;
import com.zalmeren.gClass.remind.AlarmController;
import com.zalmeren.gClass.sp.LiveStatusCheckParamsSp;
import com.zalmeren.gClass.sp.SPUtils;
import com.zalmeren.gClass.ui.LectureDownloadController;
import com.zalmeren.gClass.ui.SynchronizePlay;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.me.MyBaseInfoActivity;
import com.zalmeren.gClass.ui.me.SettingTeacherExceptionValue;
import com.zalmeren.gClass.ui.recording.Mp3RecordController;
import com.zalmeren.gClass.ui.recording.RecordVoiceListener;
import com.zalmeren.gClass.util.AppDirsUtil;
import com.zalmeren.gClass.util.BytesTransUtil;
import com.zalmeren.gClass.util.Constants;
import com.zalmeren.gClass.util.DeviceInfoUtil;
import com.zalmeren.gClass.util.FileUtil;
import com.zalmeren.gClass.util.GetFileSizeUtil;
import com.zalmeren.gClass.util.HandlerMessafeUtil;
import com.zalmeren.gClass.util.SystemUtil;
import com.zalmeren.gClass.util.TimeUtils;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.view.LandscapeChatContentView;
import com.zalmeren.gClass.view.PullDownListView;
import com.zalmeren.gClass.volley.ArrayResult;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonArrayRequest;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;
import com.zalmeren.gClass.xmpp.CoreService;
import com.zalmeren.gClass.xmpp.ListenerManager;
import com.zalmeren.gClass.xmpp.listener.AuthStateListener;
import com.zalmeren.gClass.xmpp.listener.ChatMessageListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 讲课视图界面
 *
 * 讲师直播间页面
 *
 * 讲课人直播页面
 *
 * 直播主界面
 *
 * Lecturer side of a live lecture: pushes the stream through lsMediaCapture and reports the start,
 * the current page, questions and tests to the server, which other clients follow.
 *
 * Lecturer side of a live lecture. It pushes audio through lsMediaCapture and handles breaks,
 * questions, tests and chat, and it also listens for network and login state changes.
 *
 * Lecturer side of a live lecture room. It loads sources and tests, picks and sends questions, and
 * switches the overlay panels shown over the full-screen video.
 *
 * Lecturer side of a live lecture: streams, turns resource pages, handles questions, tests and
 * breaks, and reports learning time when leaving.
 *
 * 讲师 直播界面
 * <p>
 * 视频直播
 *
 * Teacher-side live room that pushes audio through lsMediaCapture, shows a weak-network banner
 * from the push statistics, and writes the live records for upload when it closes.
 *
 * This is the lecturer's live room. Because it implements the capture library's lsMessageHandler
 * and the chat, network, auth, recording, download and dialog listeners, this one instance
 * receives all of those callbacks, and they all read and write the same fields below.
 */
public class LecturerLiveRoomActivity extends BaseActivity implements View.OnClickListener, ChatMessageListener
        , LandscapeChatContentView.MessageEventListener, lsMessageHandler, NetWorkObservable.NetWorkObserver,
        AuthStateListener, RecordVoiceListener, LectureDownloadController.onLectureDownloadControllerListener,
        InfoDialog.OnClickListener {

    /**
     * Option values written into the capture library's parameter fields; paraSet uses HAVE_AUDIO,
     * RTMP, CloseQoS and LS_AUDIO_CODEC_AAC from this group.
     */
    public static final int LS_AUDIO_CODEC_AAC = 0;
    static public final int HAVE_AUDIO = 0;
    static public final int HAVE_VIDEO = 1;
    static public final int HAVE_AV = 2;
    static public final int FLV = 0;
    static public final int RTMP = 1;
    static public final int RTMP_AND_FLV = 2;
    static public final int OpenQoS = 0;
    static public final int CloseQoS = 1;
    /**
     * A code dispatched by the same Handler as the codes from 1001 on must not equal 1111.
     */
    public static final int MSG_LIVE_DOWNLOAD_PROGRESS_CEHCK = 1111;
    /**
     * An instance counts as ended while mOverFlag holds this value, 1.
     */
    private static final int OVER_FLAG_END = 1;
    /**
     * Delay in milliseconds, 15 seconds, before MSG_RTMP_URL_ERROR_PROCESS_CHECK runs after a
     * stream stop that did not lead straight to a re-initialisation.
     */
    public static final int TIME_CHECK_RTMP_URL_ERROR_PROCESS_RESULT = 15000;

    /**
     * Given both to the push encoder in paraSet and to Mp3RecordController in record, so the live
     * stream and the local MP3 use one sample rate.
     */
    private static final int GUARANTEED_SAMPLE_RATE = 44100;
    private BreakDialog breakDialog;
    private LinearLayout mActionBarLikeLl;
    private TextView mActionBarLikeNumTv;
    private TextView mActionBarPersonNumTv;
    private TextView mActionBarTitleTV;
    private MyListViewAdapter<LectureBreak> mBreakAdapter;
    private ListView mBreakContentLV;
    private ImageView mBreakImagStatus;
    private List<LectureBreak> mBreakList;
    private LinearLayout mBufferingLl;
    private Button mChatContentBtn;
    private List<ChatMessage> mChatMessages;
    private ImageView mCommunicationTipTv;
    /**
     * Live id from the launching Intent; it goes with the server requests for this live and names
     * the local record folder and the LiveRecord rows.
     */
    private String mCurLiveId;
    private DownloadSourceService mDownloadService;
    private boolean mDownloadServiceBind;
    /**
     * Exam being published or resumed; set from the chosen test row in TESTPUBLISH, or from
     * eventId when the live info reports event type 3.
     */
    private int mExamId;
    private String mExamName;
    private LinearLayout mFloatingContentLayout;
    private RelativeLayout mFullScreenAnswerRL;
    private FrameLayout mFullScreenBottomLL;
    private ImageView mFullScreenIM;
    private lsMediaCapture.LSLiveStreamingParaCtx mLSLiveStreamingParaCtx;
    private ImageButton mLastPageBtn;
    /**
     * Position in mSourceList of the source the live was last showing, saved by
     * MSG_RES_LIST_RECEIVED so that leaving a resumed question can return to it.
     */
    private int mLastSourceOrder;
    private String mLectureCoverUrl;
    private String mLectureDesc;
    private String mLectureId;
    private String mLectureTitle;
    /**
     * Script length in milliseconds, endTime minus startTime from generateLiveScript, sent as
     * totalTime by setFileUrl.
     */
    private long mLiveDuration;
    private int mMaxValue;
    private Mp3RecordController mMp3RecordController;
    private ImageButton mNextPageBtn;
    private MyListViewAdapter<LectureQuestion> mPoseAdapter;
    private ListView mPoseLV;
    private ImageView mPoseNumTV;
    /**
     * Together with mSearchFlag, decides in the share click whether sharing is refused, needs a
     * confirming dialog, or opens the share window straight away.
     */
    private int mPublicFlag;
    /**
     * Last JSON parsed by parseMsgToJson; makePushMsgRead reads it right after a successful parse.
     */
    private JSONObject mPushJson;
    private LinearLayout mQuestionLock;
    private TextView mQuestionNote;
    /**
     * Chat room JID from the live info; incoming group messages are matched against it, and it is
     * used to join and leave the room.
     */
    private String mRoomJid;
    /**
     * Push URL from the live info. startAV and the start button call isEmpty on it, so they rely
     * on getLiveInfo having set it first.
     */
    private String mRtmpPushUrl;
    /**
     * Latest audio send bit rate from the capture statistics, compared in case 35 against
     * thresholds that are percentages of mR.
     */
    private int mSample;
    private int mSearchFlag;
    private CoreService mService;
    private ImageView mShareBtn;
    private SharePointDialog mSharePointDialog;
    private Button mSoundBtn;
    private MyListViewAdapter<LectureSource> mSourceAdapter;
    private FrameLayout mSourceContentFL;
    private ListView mSourceContentLV;
    private ImageButton mStartLiveBtn;
    private MyListViewAdapter<LectureTest> mTestAdapter;
    private ListView mTestContentLV;
    private ImageView mTestImgStatus;
    private Button mTestOrBreakBtn;
    private TextView mTestRemainingTimeTV;
    private List<TestDetailsBean.ItemListBean> mTestStatisticItems;
    private TestStatisticsDetails mTestStatisticsRL;
    /**
     * Seconds left in the current test. It drops below zero after the test ends while
     * MSG_TEST_COUNT_DOWN makes its extra checks, and a negative value makes the statistics
     * callbacks set mFirstFlag back to "1".
     */
    private long mTestTime;
    /**
     * 页面组件
     */
    private TextView mTimerText;
    private MyUploadServiceController mUploadController;
    /**
     * Learning-time record for this user and live; the live timer saves it locally and posts it to
     * the server every 180 seconds.
     */
    private UserEventState mUserEventState;
    private QuestionDetails mWrapContentQuestion;
    private WxShareWindow mWxShareWindow;
    /**
     * Work buffer passed along with output to every writeMp3Data call and to endRecord.
     */
    private byte[] mp3buffer;
    private TeacherQuitDialog newQuitDialog;
    /**
     * Local MP3 file opened in record; the capture callback writes into it through
     * mMp3RecordController.
     */
    private FileOutputStream output;
    private PointDialog pointDialog;
    /**
     * X position at ACTION_UP; with downX it tells a swipe from a tap in onTouchEvent.
     */
    private int upX;
    /**
     * Set when a capture error or a lost network leaves the stream needing a fresh init; cleared
     * by whichever path re-initialises.
     */
    private boolean mNeedReInitNELive;
    /**
     * True from a URL error (code 8) or a network loss while streaming, until the capture reports
     * a finished start (code 24). While it is true, page turns, source switches, tests, breaks and
     * answers are refused with a toast.
     */
    private boolean mIsRtmpUrlError;
    /**
     * Set when the capture reports its stop finished (code 25); re-initialising after a URL error
     * waits for it.
     */
    private boolean mLiveStreamingReleaseFinished;
    /**
     * Connection to DownloadSourceService, created in the instance initialiser below.
     */
    private ServiceConnection mDownloadResServiceConnection;


    /**
     * 网络切换次数
     *
     * Reset to 0 when a break starts and when it ends. A non-zero value at break end changes how
     * the record is updated.
     */
    private int mNetworkCount = 0;

    /**
     * True while the end-of-live upload and close requests are in flight; it blocks starting
     * another end or pause-exit.
     */
    private boolean mIsClosing = false;

    /**
     * mIsQuitLive and mIsCloseLive are the two halves that EXIT_LIVE_SUCCESS waits for: the quit
     * request sets the first, and the close path or a plain leave sets the second.
     */
    private boolean mIsQuitLive = false;
    private boolean mIsCloseLive = false;

    private boolean mIsSureExit = false;
    /**
     * mIsPublish and mIsBreak are set by the shared panel button; TESTPUBLISH and BREAK act only
     * once the matching row flag below is also set.
     */
    private boolean mIsPublish = false;
    private boolean mIsBreak = false;

    /**
     * Set when a TESTPUBLISH or BREAK message arrives carrying a view in obj, meaning a row has
     * been chosen.
     */
    private boolean mIsImgViewOk = false;
    private boolean mIsImgBreakOk = false;

    private boolean mIsBreaking = false; //是否正在休息

    private boolean mIsTesting = false; //是否正在测验

    /**
     * Last network state from onNetWorkStatusChangeEx; the volume icon is hidden while it is
     * false, and ending a break while it is false writes a pause command.
     */
    private boolean mIsNetworkConnected = true;
    /**
     * Row index last chosen in the test or break list; countDown maps 0, 1 and any other value to
     * 5, 10 and 15 minutes.
     */
    private int mItemPosition; //测验
    /**
     * Toggled only by changeSound; setBreakEnd reads it to decide between unmuting and simply
     * resuming the stream.
     */
    private boolean isMicrophoneOpen = true; // 话筒是否为开启状态
    /**
     * 同步播放资源类
     **/
    private SynchronizePlay synPlay = new SynchronizePlay();
    /**
     * Result of binding the upload service in onCreate; onDestroy unbinds only when it is true.
     */
    private boolean mIsBindUpload = false;

    private boolean mIsRoomMemeber = false; // 是否房间成员
    /**
     * Built once from the first live-info response; later responses leave it unchanged.
     */
    private MucRoom mLectureRoom = null; // 直播间

    private boolean mCoreServiceBinded = false; // 是否绑定xmpp服务
    //主界面控件
    private LinearLayout mActionBarLL; // 直播顶部布局
    /**
     * Set in onPause when the video was playing, so onResume restarts it at mVideoCurrentPosition.
     */
    private boolean mIsNeedPlay = false;

    private boolean mIsTeacherExplainingQuestion = false;
    private int questionNum = 0;
    /**
     * False while the test statistics overlay is shown, so a tap on the screen does not toggle the
     * bars.
     */
    private boolean mIsOnclick = true;
    /**
     * True when the live resumed with a question already being answered. The answer buttons then
     * look busy and do nothing, and leaving the answer view returns to the page from the live
     * info.
     */
    private boolean mIsReAnswer = false;

    /**
     * Event type from the live info. Type 2 makes starting the live also send a break end, and
     * type 0 with no saved source or page lets the resource step finish without a download.
     */
    private int mEventType = 0;
    /**
     * Sent as firstFlag with each statistics request. "1" makes the next response reset the item
     * list and, in a resumed test, start the countdown from the server's duration; each response
     * then sets it to "0".
     */
    private String mFirstFlag = "1";

    /**
     * Panel codes for hideOtherViews. The list, chat, source, test and break codes toggle their
     * panel, SHOW_ANSWER_QUESTION and SHOW_TEST_STATISTICS always open their overlay, and the two
     * EXIT codes close one.
     */
    private final int NO_SHOWING = 0;
    private final int SHOW_POSE_CONTENT = 1;
    private final int SHOW_CHAT_CONTENT = 2;
    private final int SHOW_SOURCE_CONTENT = 3;
    private final int SHOW_ANSWER_QUESTION = 4;
    private final int EXIT_ANSWER_QUESTION = 5;
    private final int SHOW_TEST_CONTENT = 6;
    private final int SHOW_BREAK_TIME = 7;
    private final int SHOW_TEST_STATISTICS = 8;
    private final int EXIT_TEST_STATISTICS = 9;

    /**
     * These are the Handler message codes. Any two codes that go through the same Handler need
     * distinct values, or one message would be taken for the other.
     */
    private final int MESSAGE_NO_OPERATION = 1001;
    private final int MSG_LIVE_INFO_RECEIVED = 1002;
    private final int MSG_RES_LIST_RECEIVED = 1003;
    private final int MSG_NE_INIT_CHECK_EXTERNAL = 1004;
    private final int MSG_LIVE_TIME = 1005;
    private final int UNLOCK = 1006;
    private final int LOCK = 1007;
    private final int SET_CURRENT_QUES_SUCCESS = 1008;
    private final int EXIT_LIVE_SUCCESS = 1009;
    private final int TESTPUBLISH = 1010;
    private final int BREAK = 1011;
    private final int MSG_COUNT_DOWN = 1012;
    private final int MSG_TEST_COUNT_DOWN = 1013;
    private final int MSG_JOIN_ROOM_RETRY = 1014;
    private final int MSG_LIVE_STARTED = 1015;
    private final int MSG_RTMP_URL_ERROR_PROCESS_CHECK = 1016;
    /**
     * Seconds the live has been running. MSG_LIVE_TIME advances it only while mIsCount is true, so
     * breaks do not add to it.
     */
    private long mTime = 0;
    /**
     * Seconds left in the break countdown shown in breakDialog.
     */
    private long mBreakTiem = 0;
    /**
     * Wall-clock start of the current break in milliseconds. setBreakEnd adds the gap to the
     * record's break duration, and record uses it as the old file's end when the stream restarts
     * during a break.
     */
    private long mBreakStartTime = 0;
    /**
     * Time of the last pause command; record uses it as the end of the previous file when the
     * stream is re-initialised outside a break.
     */
    private long mPauseTime = 0;
    private final int MSG_COUNT_DOWN_NO_START = 1017;

    private Statistics mStatistics = null;

    /**
     * Volume samples gathered until there are five; onRecordVoiceChange then moves them to
     * mVoiceList and averages them.
     */
    private List<Integer> mAudioVolume = new ArrayList<>();
    private List<Integer> mVoiceList = new ArrayList<>();
	// 网络状态
    private boolean mState = true;
	// 网络异常次数
    private int mC1Num = 0;
	// 网络正常次数
    private int mC2Num = 0;

    private boolean mIsAnswering = false; //举手抢答，图标是否可点击

    /**
     * Must be true, and the capture initialised, before the start button will start the live.
     */
    private boolean mIsFinishDownload = false; //是否下载完成
    /**
     * True until the server accepts the first start. After that, startAV skips setStartLive, and
     * record opens a new LiveRecord on each re-init.
     */
    private boolean ismStart = true;
    private long mBreakEndTime = 0;
    /**
     * Set only by auth state 3 and cleared by 1 or 2; the start button needs both it and
     * mIsJoinMuc.
     */
    private boolean mIsXmppSuccess = false;
    private boolean mIsJoinMuc = false;
    /**
     * Int copy of mTime, used for the 180-second learning-time windows and for the remainder sent
     * when leaving.
     */
    private int seconds = 0;
    /**
     * isExiting keeps the leave requests from being started twice, and isQuiting does the same
     * inside setQuitLive; the quit request clears both when it returns.
     */
    private boolean isExiting = false;
    private boolean isQuiting = false;

    private int mPersonNum = 0;
    /**
     * True once the membership update succeeds; only then do the exit paths call deleteMember
     * before setQuitLive.
     */
    private boolean mIsUpdateMember = false;

    /**
     * Joins left for the chat room. It is decremented before the check, so after the first failed
     * join there are four retries, and the fifth failed join shows the failure dialog.
     */
    private int mJoinRoomRetryTimes = 5;
    /**
     * 1 makes closeLive end the live through doCloseLive. The exit-without-ending paths set it to
     * 0, so the script gets a closing command and is submitted as a record through setFileUrl.
     */
    private int mOverFlag = 1;

    /**
     * Smallest message id loaded so far; the next page of local messages is read below it, and 0
     * is used when none are loaded.
     */
    private int mMinId = 0;
    /**
     * This field is not final despite its constant-style name.
     */
    private int CHAT_MSG_PAGE_SIZE = 20;
    /**
     * Cleared when a page of local messages comes back empty, which turns off pull-down refresh.
     */
    private boolean mHasMoreData = true;

    /**
     * 全局变量
     *
     * Carries messages 1001, 1002, 1003 and 1017. 1017 is the one-second countdown tick.
     *
     * This Handler is built without a Looper while the field initialises, so it is tied to the
     * thread that creates the activity. Every case below runs there and may touch views directly.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent by getLiveInfo after mRoomJid and mLectureRoom are set, so the chat view
                // and the CoreService binding use the room from the response. The binding's
                // onServiceConnected then joins the room.
                case MSG_LIVE_INFO_RECEIVED:
                    if (null != mLectureRoom) {
                        updateMember(LoginHelper.getLoginUserId());
                    }
                    // getLiveInfo creates mLectureRoom before it sends this message, so the room
                    // is set when this line reads its JID.
                    synPlay.setSendParameter(mLoginUser.getUserId(), mLoginUser.getNickName(), mLectureRoom.getJid());

                    mLecturerChatContentView.setToUserId(mRoomJid);
                    if (null == mChatMessages) {
                        mChatMessages = new ArrayList<>();
                    }
                    mLecturerChatContentView.setData(mChatMessages);
                    mLecturerChatContentView.setLoginUserInfo(mLoginUser.getUserId(), mLoginUser.getNickName());

                    mCoreServiceBinded = bindService(CoreService.getIntent(), mCoreServiceConnection, Context.BIND_AUTO_CREATE);

                    // Marks the room's messages read for this user before the first page is
                    // loaded.
                    FriendDao.getInstance().markUserMessageRead(mLoginUser.getUserId(), mRoomJid);

                    // true scrolls the chat to the newest message once the page is shown.
                    loadLocalMessage(true);
                    break;
                // Arrives after getLectureResList fills mSourceList. It turns the live's last
                // source id into a list position and asks synPlay for that page; an id not in the
                // list falls back to the first source, page 1.
                case MSG_RES_LIST_RECEIVED:
                    if (mSourceList.size() > 0) {
                        int sourceId;
                        int pageNum;
                        sourceId = getSourceOrder(mLastSourceId);
                        pageNum = mLastPageNum;
                        mLastSourceOrder = sourceId;
                        if (sourceId == -1) {
                            sourceId = 0;
                            pageNum = 1;
                        }
                        Map<String, String> retMap = synPlay.getLectureResourceUrl(sourceId, pageNum);
                        // The page is shown here only when no question is being resumed; a resumed
                        // question is shown by reAnswer instead.
                        if (mLastQuestionId == -1) {
                            if (retMap == null || retMap.get("resSubPath").isEmpty()) {
                                mBufferingLl.setVisibility(View.GONE);
                                ToastUtil.showToast(LecturerLiveRoomActivity.this, R.string.get_resources_is_null);
                            }

                            // Event type 0 with no saved source or page has nothing to restore, so
                            // buffering is hidden and mIsFinishDownload set, letting the start
                            // button work without a resource.
                            if (mEventType == 0 && mLastSourceId == -1 && mLastPageNum == -1) {
                                mBufferingLl.setVisibility(View.GONE);
                                mIsFinishDownload = true;
                                return;
                            }

                            if (retMap != null) {
                                synPlay.selectView(retMap.get("resSubPath"));
                            }

                        }
                    } else {
                        mBufferingLl.setVisibility(View.GONE);
                        ToastUtil.showToast(LecturerLiveRoomActivity.this, R.string.get_resources_is_null);
                    }
                    break;
                // Checks once a second until the capture library may be set up. That happens
                // either for a first init, when the stored in-use flag is false and there is no
                // URL error, or after a stop has finished following a URL error that needs a
                // re-init.
                case MSG_NE_INIT_CHECK_EXTERNAL:
                    boolean isNESdkFirstInit = !SPUtils.get("ne_push_sdk_inuse", false) && !mIsRtmpUrlError;
                    boolean bNeedReInitNESdk = mLiveStreamingReleaseFinished && mNeedReInitNELive && mIsRtmpUrlError;
                    if (isNESdkFirstInit || bNeedReInitNESdk) {
                        mNeedReInitNELive = false;
                        mLiveStreamingReleaseFinished = false;
                        initNELive();
                        // Only the re-init case starts the stream at once; a first init waits for
                        // the start button.
                        if (bNeedReInitNESdk) {
                            startAV();
                        }

                        if (!mIsBreaking) { // 非停顿状态
                            // Stores synPlay's last command again with the current time.
                            // generateLiveScript subtracts the time between the pause written when
                            // the stream dropped and this command.
                            CommandDao.getInstance().addCommand(
                                    Integer.valueOf(mLectureId),
                                    System.currentTimeMillis(),
                                    synPlay.getLastCommand().getType(),
                                    synPlay.getLastCommand().getContent()
                            );
                        }
                        Log.e("LecturerLiveRoomActivity", "MSG_NE_INIT_CHECK_EXTERNAL handled");
                    } else {
                        mHandler.sendEmptyMessageDelayed(MSG_NE_INIT_CHECK_EXTERNAL, 1000);
                        Log.e("LecturerLiveRoomActivity", "send MSG_NE_INIT_CHECK_EXTERNAL");
                    }
                    break;
                // One-second live timer started by setStartLive and setBreakEnd; clearing mIsCount
                // stops it at the next tick.
                case MSG_LIVE_TIME:
                    if (!mIsCount) {
                        mHandler.removeMessages(MSG_LIVE_TIME);
                    } else {
                        TimeUtils timeUtils = new TimeUtils();
                        mTime++;
                        seconds = Integer.valueOf(String.valueOf(mTime));
                        String t = timeUtils.time_long_to_hms_str(mTime - 8 * 3600 * 1000);
                        mTimerText.setText(t);
                        // Learning time is kept in 180-second windows. Inside a window, b is the
                        // offset, saved locally every 30 s; for example seconds 210 gives a 1 and
                        // b 30, saved as 30. At an exact multiple such as 360, the full 180 is
                        // posted by updateUserEventState, whose success stores 0 locally.
                        if (seconds % 180 != 0) {
                            int a = (seconds / 180);
                            int b = seconds - a * 180;
                            if (b % 30 == 0) {
                                mUserEventState.setLearningTime(b);
                                UserEventDao.getInstance().save(mUserEventState);
                            }
                        } else {
                            mUserEventState.setLearningTime(180);
                            updateUserEventState(mUserEventState);
                        }

                        mHandler.sendEmptyMessageDelayed(MSG_LIVE_TIME, 1000);
                    }
                    break;
                // arg1 is a row of mPoseList and obj that row's lock layout. mPoseAdapter holds
                // this Handler, so it can post these codes. LOCK and UNLOCK act only while the
                // live is open.
                case UNLOCK:
                    if (m_liveIsOpening) {
                        quesId = mPoseList.get(msg.arg1).getQuestionId();
                        mQuestionLock = (LinearLayout) msg.obj;
                        setQuestionLock(false);
                    }

                    break;
                case LOCK:
                    if (m_liveIsOpening) {
                        quesId = mPoseList.get(msg.arg1).getQuestionId();
                        mQuestionLock = (LinearLayout) msg.obj;
                        setQuestionLock(true);
                    }

                    break;
                // Posted by setCurrentQuestion on success, so the question list is reloaded from
                // the server.
                case SET_CURRENT_QUES_SUCCESS:
                    getQuestionList(mActionBarLL);
                    break;
                // Finishes only when both halves have been reported; whichever arrives first just
                // leaves its flag set for the other.
                case EXIT_LIVE_SUCCESS:
                    if (mIsQuitLive && mIsCloseLive) {
                        mStartLiveBtn.setVisibility(View.VISIBLE);
                        mPauseLiveBtn.setVisibility(View.GONE);
                        mIsCount = false; // 结束计时
                        mIsQuitLive = false;
                        mIsCloseLive = false;
                        finish();
                    }
                    break;
                // A message with obj records the chosen row's status image and index; the publish
                // button sends one without obj. Publishing needs both mIsPublish and a chosen row,
                // so the two steps may come in either order.
                case TESTPUBLISH:
                    if (null != msg.obj) {
                        mTestImgStatus = (ImageView) msg.obj;
                        mItemPosition = msg.arg1;
                        mIsImgViewOk = true;
                    }
                    if (mIsPublish && mIsImgViewOk) { // 发布测验
                        // mItemPosition indexes mTestList, so the chosen row must still be in the
                        // list when publishing.
                        mExamId = mTestList.get(mItemPosition).getExamId();
                        mExamName = mTestList.get(mItemPosition).getExamName();
                        setTestPublish();
                    }
                    break;
                // Same two steps as TESTPUBLISH: a message with obj marks the chosen row in arg1,
                // the button sets mIsBreak, and the break starts once both are set and the live is
                // open.
                case BREAK:
                    if (null != msg.obj) {
                        mIsImgBreakOk = true;
                        mItemPosition = msg.arg1;
                    }
                    if (mIsImgBreakOk && mIsBreak) { //设置休息
                        if (!m_liveIsOpening) {
                            ToastUtil.showToast(mContext, R.string.not_break);
                            mIsBreak = false;
                        } else {
                            setBreak();
                        }
                    }
                    break;
                // Break countdown started by countDown. Each tick takes one second off mBreakTiem
                // and refreshes the dialog, and at zero the break is ended through setBreakEnd,
                // the same as pressing end.
                case MSG_COUNT_DOWN:
                    if (mBreakTiem > 0) {
                        mBreakTiem--;
                        TimeUtils timeUtils = new TimeUtils();
                        String t = timeUtils.time_long_to_hms_str(mBreakTiem - (8 * 1000 * 3600)); // 格式化时间
                        breakDialog.setContent(t);
                        mHandler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000);
                    } else {
                        setBreakEnd();
                    }
                    break;
                // Test countdown. With mTestTime 3 the ticks go 2, 1, 0, and the test is marked
                // over at 0. Two more ticks, two seconds apart, move it to -1 and -2, and the tick
                // after that records the end command and asks for the final statistics.
                case MSG_TEST_COUNT_DOWN:
                    if (mTestTime > 0) {
                        mTestTime--;
                        TimeUtils timeUtils = new TimeUtils();
                        String t = timeUtils
                                .time_long_to_hms_str(mTestTime
                                        - (8 * 1000 * 3600)); // 格式化时间
                        mTestRemainingTimeTV.setText("倒计时：" + t.substring(3));
                        mHandler.sendEmptyMessageDelayed(MSG_TEST_COUNT_DOWN,
                                1000);

                        if (mTestTime == 0) {
                            mFirstFlag = "1";
                            mIsTesting = false;
                        }
                        // Statistics are refreshed every ten seconds of the countdown, for example
                        // at 50, 40 and 30.
                        if (mTestTime % 10 == 0) {
                            getTestStatisticsInfo();
                        }
                    } else if (mTestTime > -2) { // 计时结束后再延迟检查两次
                        mFirstFlag = "1";
                        mIsTesting = false;
                        mTestTime--;
                        mHandler.sendEmptyMessageDelayed(MSG_TEST_COUNT_DOWN,
                                1000 * 2);
                    } else {
                        synPlay.recordTestEndCmd(); // 记录测验结束命令
                        mFirstFlag = "0";
                        mIsTesting = false;
                        getTestStatisticsInfo();
                        mHandler.removeMessages(MSG_TEST_COUNT_DOWN);
                    }
                    break;

                // mIsJoinMuc is cleared first, so the start button is refused while the join is
                // being retried.
                case MSG_JOIN_ROOM_RETRY:
                    mIsJoinMuc = false;
                    Log.e("........err: ", "MSG_JOIN_ROOM_RETRY");
                    if (--mJoinRoomRetryTimes == 0) {
                        if (mHandler.hasMessages(MSG_JOIN_ROOM_RETRY)) {
                            mHandler.removeMessages(MSG_JOIN_ROOM_RETRY);
                        }

                        showLiveFailedDialog();
                    } else {
                        joinMucChat();
                    }

                    break;
                // Runs 15 seconds after a stop. The banner appears only if the URL error is still
                // set; a successful restart (code 24) clears it before then.
                case MSG_RTMP_URL_ERROR_PROCESS_CHECK:
                    Log.e("LecturerLiveRoomActivity", "processing MSG_RTMP_URL_ERROR_PROCESS_CHECK......1");
                    if (mIsRtmpUrlError) {
                        mLLNetworkRemind.setVisibility(View.VISIBLE);
                        mNetworkRemindTV.setText(R.string.rtmp_url_error_remind);
                        Log.e("LecturerLiveRoomActivity", "processing MSG_RTMP_URL_ERROR_PROCESS_CHECK.....2");
                    }

                    break;
                // Counts down the seconds to the scheduled start, one per tick, and stops
                // rescheduling at zero; while it is above zero, the start button asks for
                // confirmation.
                case MSG_COUNT_DOWN_NO_START:
                    mLectureRestTime--;
                    if (mLectureRestTime > 0) {
                        sendCountdownMsg();
                    } else {
                        clearCountdownMsg();
                    }

                    break;
                // Checks this live's download progress every second until it reaches 100%; if the
                // device is not on Wi-Fi at that point, the worker thread is stopped.
                case MSG_LIVE_DOWNLOAD_PROGRESS_CEHCK: // 资源下载进度检查
                    if (mDownloadService != null) {
                        int percent = mDownloadService.getLectureDownloadProgress(Integer.valueOf(mCurLiveId));
                        if (percent >= 100) {
                            clearResDownloadCheckMsg();
                            if (SystemUtil.getNetworkType(mContext) != ConnectivityManager.TYPE_WIFI) {
                                mDownloadService.stopWorkThread();
                            }
                            Log.i("aaa", "live_percent:finish");
                        } else {
                            Log.i("aaa", "live_percent:" + String.valueOf(percent) + "%");
                            sendResDownloadCheckMsg();
                        }
                    }
                    break;
                case MESSAGE_NO_OPERATION:
                default:
                    break;
            }
        }
    };

    /**
     * Checked by the capture callback before each MP3 write; breaks clear it, and so does
     * onDestroy to stop writing.
     */
    private boolean mIsRecording = true;
    private boolean isPause = false;
    /**
     * Cleared while the answer or test-result overlay is shown.
     */
    //主界面 事件处理
    private boolean wantShowTopOrBottom = true;

    /**
     * Receives the result of uploading the commands file sent by closeLive.
     */
    private UploadEngine.FileUploadResponse mUploadResponse = new UploadEngine.FileUploadResponse() {
        @Override
        public void onSuccess(String filePath, String fileHttpUrl, long fileSize) {
            // mOverFlag chooses the ending: 1 posts the close with the script URL, and 0 submits
            // the script with overFlag 0 through setFileUrl.
            if (mOverFlag == OVER_FLAG_END) {
                doCloseLive(fileHttpUrl);
            } else {
                setFileUrl(fileHttpUrl);
            }
        }

        @Override
        public void onFailure() {
            // mIsClosing is cleared so the lecturer can try to end again.
            ToastUtil.showToast(mContext, "停止直播失败,请重试！");
            mIsClosing = false;
        }
    };

    /**
     * Unlike the other fields, this one is package-private, so other classes in this package can
     * reach it.
     */
    // 资源下载状态广播
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Keeps track of whether the current resource is on disk. A finished or existing resource
        // hides buffering and allows starting, while a resource not yet on disk shows buffering
        // and blocks the start button.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("dev", "接收到广播");
            if (action.equals(Constants.CHAT_MESSAGE_DELETE_ACTION)) {
                // 删除聊天消息的广播在此不做处理
            } else if (action.equals(Constants.RESOURCE_DOWNLOAD_ACTION)) {
                String fileSubPath = intent.getStringExtra(Constants.RES_SUB_PATH);
                synPlay.selectView(fileSubPath);
                mBufferingLl.setVisibility(View.GONE);
                mIsFinishDownload = true;
            } else if (action.equals(Constants.RESOURCE_EXIST)) {
                mBufferingLl.setVisibility(View.GONE);
                mIsFinishDownload = true;
            } else if (action.equals(Constants.RESOURCE_NO_EXIST)) {
                mBufferingLl.setVisibility(View.VISIBLE);
                mIsFinishDownload = false;
            } else if (action.equals(Constants.RESOURCE_PATH_NO_EXIST)) {
                mBufferingLl.setVisibility(View.GONE);
                ToastUtil.showToast(LecturerLiveRoomActivity.this, R.string.get_resources_is_null);
                mIsFinishDownload = false;
            }
        }
    };

    private ServiceConnection mCoreServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Once connected, the service goes to synPlay and the room is joined; this binding is
            // made only after the live info has arrived.
            mService = ((CoreService.CoreServiceBinder) service).getService();
            if (mService != null) {
                synPlay.setService(mService);
                joinMucChat();
            }
        }
    };


    /**
     * All of the live-streaming state flags start false. A new instance therefore counts as not
     * initialised, not opening, not streaming and not paused until they are assigned.
     */
    // NELiveStreaming
    private boolean m_tryToStopLivestreaming = false;
	//老师开始结束直播判断
    private boolean m_liveIsOpening = false;
	//直播信息
    private boolean m_liveStreamingOn = false;
    private boolean m_liveStreamingPause = false;
    /**
     * Set after any initLiveStream attempt, even a failed one. m_liveStreamingInitFinished is true
     * only after a successful init, and startAV requires it.
     */
    private boolean m_liveStreamingInit = false;
    /**
     * While true, the one-second live timer keeps rescheduling itself.
     */
    private boolean mIsCount = false;//结束计时
    private boolean m_liveStreamingInitFinished = false;

	//网络直播
    //开启后台录制语音
    private lsMediaCapture mLSMediaCapture = null;

    {
        // Runs at construction, before onCreate, so the download connection exists when
        // bindResDownloadService uses it.
        mNeedReInitNELive = false;
        mIsRtmpUrlError = false;

        mLiveStreamingReleaseFinished = false;

        mDownloadResServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mDownloadService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // getLectureResList reads mDownloadService without a check, so this connection
                // must have arrived before the resource list does.
                mDownloadService = ((DownloadSourceService.SourceServiceBinder) service).getService();
                mDownloadService.setNeedRemind(false);
            }
        };
    }



	// 老师机码率基准值
    // 教师音频检测参数
    private int mR;

    /**
     * Sets a full-screen, landscape, always-on window, reads the lecture and live ids from the
     * Intent, registers the chat, auth, network and broadcast listeners and binds the services.
     * The rest of setup is posted to run after onCreate returns, and getLiveInfo there starts the
     * chain of capture init, room join and resource loading.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_lecturer_full_screen);

        //从启动的Intent中取出课程信息
        mLectureId = getIntent().getStringExtra("lectureId");
        mCurLiveId = getIntent().getStringExtra("liveId");
        mLectureTitle = getIntent().getStringExtra("lectureTitle");
        mLectureDesc = getIntent().getStringExtra("lectureDesc");

        mUserEventState = new UserEventState();
        mUserEventState.setUserId(mLoginUser.getUserId());
        mUserEventState.setLiveId(mCurLiveId);
        mUserEventState.setLectureId(mLectureId);
        mUserEventState.setCircleId("0");
        mUserEventState.setType("0");

        // Removing first keeps this instance from being registered twice as a chat listener.
        ListenerManager.getInstance().removeChatMessageListener(this);
        ListenerManager.getInstance().addChatMessageListener(this);

        ListenerManager.getInstance().addAuthStateChangeListener(this);
        //开启核心服务
        startCoreService();
        //绑定资源下载服务
        bindResDownloadService();
        initView();
        initDialog();

        hideOtherViews(SHOW_SOURCE_CONTENT);

        showBottomLayout(true);

        // mLectureCoverUrl is only assigned in getLectureInfo, so it is still null here and the
        // request is sent.
        if (TextUtils.isEmpty(mLectureTitle) || TextUtils.isEmpty(mLectureDesc) ||
                TextUtils.isEmpty(mLectureCoverUrl)) {
            getLectureInfo();
        }

        MyApplication.getInstance().registerNetWorkObserver(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.CHAT_MESSAGE_DELETE_ACTION);
        intentFilter.addAction(Constants.RESOURCE_DOWNLOAD_ACTION);
        intentFilter.addAction(Constants.RESOURCE_EXIST);
        intentFilter.addAction(Constants.RESOURCE_NO_EXIST);
        intentFilter.addAction(Constants.RESOURCE_PATH_NO_EXIST);
        registerReceiver(broadcastReceiver, intentFilter);

        synPlay.setOnLectureDownloadControllerListener(this);

        // Posted so it runs after onCreate returns, when the views are bound.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                initAduioCheckParams();
                synPlay.setContext(mContext, LecturerLiveRoomActivity.this);
                synPlay.setView(mFullScreenIM, mFullScreenVideo);
                synPlay.setPlayMode(true);
                synPlay.setLectureId(mLectureId);
                synPlay.setLiveId(mCurLiveId);
                // When a video resource finishes, the view steps back one page.
                mFullScreenVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        showPrevPage();
                    }
                });
                getLiveInfo();
                getQuestionList(mActionBarLL);
                resetTimer();
            }

        });

        // The upload controller must exist before record or saveData call getFileCount; both run
        // only from later callbacks.
        mUploadController = new MyUploadServiceController();
        mIsBindUpload = mUploadController.bindUploadService(this, false);
        makePushMsgRead();
    }

    //初始化对话框及其点击监听
    private void initDialog() {
        // Confirms ending the live. On OK with an open live and the end-living text, it sends the
        // end, builds and uploads the script with mOverFlag still 1, and leaves the room; the
        // leave requests then start unless they already have.
        pointDialog = new PointDialog(this);
        pointDialog.setListener(new PointDialog.OnClickListener() {

            @Override
            public void onOkClick() {
                // Already closing or never opened means there is nothing to end, so only the close
                // half of EXIT_LIVE_SUCCESS is marked.
                if (mIsClosing || !m_liveIsOpening) {
                    mIsCloseLive = true;
                } else {
                    m_tryToStopLivestreaming = true;
                    mIsSureExit = true;
                    if (pointDialog.getContent().equals(getString(R.string.end_living))) {
                        mIsClosing = true;
                        synPlay.sendEndLive();
                        closeLive();
                        exitMucChat();
                    } else {
                        mIsCloseLive = true;
                    }
                }
                if (!isExiting) {
                    isExiting = true;
                    if (mLectureRoom != null && mIsUpdateMember) {
                        //删除会议室成员
                        deleteMember(mLectureRoom, LoginHelper.getLoginUserId());
                    } else {
                        setQuitLive();
                    }
                }
            }

            @Override
            public void onCancelClick() { }

        });

        // Quit dialog shown while the live runs. Exit writes a pause, sets mOverFlag to 0 and
        // closes, so the script goes through setFileUrl without ending the live; exit-and-end
        // hands over to pointDialog.
        newQuitDialog = new TeacherQuitDialog(this);
        newQuitDialog.setListener(new TeacherQuitDialog.OnClickListener() {

            @Override
            public void onExitClick() {
                if (!mIsClosing && !isExiting) {
                    if (m_liveIsOpening) {
                        m_tryToStopLivestreaming = true;
                        mIsSureExit = true;
                        mIsClosing = true;
                        mOverFlag = 0;
                        recordLivingPauseCmd();
                        closeLive();
                    } else {
                        mIsCloseLive = true;
                    }
                    if (!isExiting) {
                        isExiting = true;
                        if (mLectureRoom != null && mIsUpdateMember) {
                            deleteMember(mLectureRoom, LoginHelper.getLoginUserId());
                        } else {
                            setQuitLive();
                        }
                    }
                } else {
                    ToastUtil.showToast(LecturerLiveRoomActivity.this, "正在退出，请稍候");
                }
            }

            @Override
            public void onExitEndClick() {
                if (mIsClosing) {
                    ToastUtil.showToast(mContext, getString(R.string.ending_living));
                } else {
                    pointDialog.setContent(getString(R.string.end_living));
                    pointDialog.showDialog();
                }
            }

            @Override
            public void onCancelClick() { }

        });

        // Shown for lectures that are searchable but not public; OK still opens the share window.
        mSharePointDialog = new SharePointDialog(this);
        mSharePointDialog.setContent(getString(R.string.half_public_lecture));
        mSharePointDialog.setListener(new SharePointDialog.OnClickListener() {

            @Override
            public void onOkClick(View v) {
                showWxShareWindow(v);
            }

            @Override
            public void onCancelClick() {}

        });
    }

    /**
     * Loads the settings for the weak-network check in case 35 of handleMessage: whether the check
     * is on, the reference rate mR, the percentage thresholds mT1 and mT2, and how many samples in
     * a row, mC1 and mC2, switch the banner.
     */
    private void initAduioCheckParams() {
        mIsTeacherOpen = LiveStatusCheckParamsSp.getInstance(this)
                .getTeacherOpen
                        (SettingTeacherExceptionValue.mTeacherEnableAudioQueueCheck);
        // R, T1, T2, C1 and C2 come from stored settings with the constants as defaults.
        mR =
                LiveStatusCheckParamsSp.getInstance(this).getTeacherR(SettingTeacherExceptionValue
                        .MAXIMUM_TEACHER_CRITICAL_VALUE_R);
        mT1 =
                LiveStatusCheckParamsSp.getInstance(this).getTeacherT1(SettingTeacherExceptionValue
                        .MAXIMUM_TEACHER_CRITICAL_VALUE_T1);
        mT2 =
                LiveStatusCheckParamsSp.getInstance(this).getTeacherT2(SettingTeacherExceptionValue
                        .MAXIMUM_TEACHER_CRITICAL_VALUE_T2);
        mC1 =
                LiveStatusCheckParamsSp.getInstance(this).getTeacherC1(SettingTeacherExceptionValue
                        .MAXIMUM_TEACHER_CRITICAL_VALUE_C1);
        mC2 =
                LiveStatusCheckParamsSp.getInstance(this).getTeacherC2(SettingTeacherExceptionValue
                        .MAXIMUM_TEACHER_CRITICAL_VALUE_C2);
    }



    /*
     * 初始化View
     */
    private void initView() {
        // Binds every view and click listener; it must run before any Handler case or callback
        // touches these views, which is why onCreate calls it before posting setup.
        mLLNetworkRemind = (LinearLayout) findViewById(R.id.ll_network_remind_chair);
        mNetworkRemindTV = (TextView) findViewById(R.id.tv_connected_state);
        mFullScreenVideo = (VideoView) findViewById(R.id.full_video_view);
        mFullScreenIM = (ImageView) findViewById(R.id.full_screen_source_img);
        mFullScreenAnswerRL = (RelativeLayout) findViewById(R.id.rl_full_screen_answer_question);
        mWrapContentQuestion = (QuestionDetails) findViewById(R.id.fl_wrap_content_question);
        mTestStatisticsRL = (TestStatisticsDetails) findViewById(R.id.rl_teacher_test_statistics);
        // INVISIBLE keeps the overlay's layout space; EXIT_TEST_STATISTICS returns it to this
        // state.
        mTestStatisticsRL.setVisibility(View.INVISIBLE);
        mTestStatisticItems = new ArrayList<TestDetailsBean.ItemListBean>();
        mTestRemainingTimeTV = (TextView) findViewById(R.id.tv_remaining_time);
        mFullScreenGridViewIM = (ImageView) findViewById(R.id.iv_full_screen_gridview_img);
        mFullScreenGridViewIM.setOnClickListener(this);

        // 直播顶部状态栏
        mActionBarLL = (LinearLayout) findViewById(R.id.actionbar_full_screen);
        mActionBarLL.setBackgroundColor(getResources().getColor(R.color.black_trans_75));
        mActionBarLL.setOnClickListener(this);
        mActionBarTitleTV = (TextView) findViewById(R.id.tv_actionbar_title);
        mActionBarTitleTV.setGravity(Gravity.LEFT);
        mActionBarTitleTV.setTextColor(getResources().getColor(R.color.white));
        mActionBarTitleTV.setText(mLectureTitle);
        mActionBarLikeLl = (LinearLayout) findViewById(R.id.ll_actionbar_like);
        mActionBarLikeLl.setVisibility(View.VISIBLE);
        mActionBarPersonNumTv = (TextView) findViewById(R.id.tv_actionbar_person_num);
        mActionBarLikeNumTv = (TextView) findViewById(R.id.tv_actionbar_like_num);
        mShareBtn = (ImageView) findViewById(R.id.iv_actionbar_right);
        mShareBtn.setBackgroundResource(R.drawable.btn_share_style_white);
        mShareBtn.setVisibility(View.VISIBLE);

        // 浮动内容
        mFloatingContentLayout = (LinearLayout) findViewById(R.id.floating_content_layout);
        // 问题
        mQuestionNote = (TextView) findViewById(R.id.lv_question_note);
        mPoseLV = (ListView) findViewById(R.id.lv_pose_view);
        mPoseList = new ArrayList<LectureQuestion>();
        // mHandler is passed in so the adapter can post to it; the row cases in mHandler read
        // mPoseList by arg1.
        mPoseAdapter = new MyListViewAdapter<LectureQuestion>(this, mPoseList, mHandler);
        mPoseLV.setAdapter(mPoseAdapter);
        mPoseLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row becomes the answer-view index that the previous and next buttons
                // move.
                chooseItemPosition = position;
                setAnswerQuestion();
                hideOtherViews(SHOW_ANSWER_QUESTION);
            }
        });

        // 资源
        mSourceContentFL = (FrameLayout) findViewById(R.id.fl_source_content);
        mSourceContentLV = (ListView) findViewById(R.id.lv_source_content);
        mSourceList = new ArrayList<LectureSource>();
        mSourceAdapter = new MyListViewAdapter<LectureSource>(this, mSourceList);
        mSourceContentLV.setAdapter(mSourceAdapter);
        mSourceContentLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Switching sources is refused while the URL error flag is set, the same rule as
                // page turns.
                if (mIsRtmpUrlError) {
                    ToastUtil.showToast(mContext, getString(R.string.network_error_show_source));
                } else {
                    hideSourceContentView();
                    // switchSource gives the chosen source's path, selectView shows it, and
                    // setCurrentPage reports the new source and page to the server.
                    synPlay.selectView(synPlay.switchSource(position));
                    setCurrentPage(null);
                }
            }
        });

        // 测验，休息
        mTestOrBreakBtn = (Button) findViewById(R.id.btn_test_break);
        mTestOrBreakBtn.setOnClickListener(this);
        // 测验
        mTestContentLV = (ListView) findViewById(R.id.lv_test);
        mTestList = new ArrayList<LectureTest>();
        mTestAdapter = new MyListViewAdapter<LectureTest>(this, mTestList, mHandler);
        mTestContentLV.setAdapter(mTestAdapter);
        // 休息
        mBreakContentLV = (ListView) findViewById(R.id.lv_break);
        mBreakImagStatus = (ImageView) findViewById(R.id.break_selected_status);
        mBreakList = new ArrayList<LectureBreak>();
        // Three fixed break lengths; countDown maps rows 0, 1 and 2 to 300, 600 and 900 seconds,
        // so this order must match.
        LectureBreak item1 = new LectureBreak();
        item1.setSelected(false);
        item1.setTime("5分钟");
        LectureBreak item2 = new LectureBreak();
        item2.setSelected(false);
        item2.setTime("10分钟");
        LectureBreak item3 = new LectureBreak();
        item3.setSelected(false);
        item3.setTime("15分钟");
        mBreakList.add(0, item1);
        mBreakList.add(1, item2);
        mBreakList.add(2, item3);
        mBreakAdapter = new MyListViewAdapter<LectureBreak>(this, mBreakList, mHandler);
        mBreakContentLV.setAdapter(mBreakAdapter);

        // 底部内容
        mFullScreenBottomLL = (FrameLayout) findViewById(R.id.ll_full_screen_bottom);
        mPoseNumTV = (ImageView) findViewById(R.id.tv_pose_tips);
        mSoundBtn = (Button) findViewById(R.id.btn_sound);
        mMicrophoneVoiceIv = (ImageView) findViewById(R.id.iv_microphone);
        mChatContentBtn = (Button) findViewById(R.id.btn_chat_content);
        mChatContentBtn.setOnClickListener(this);

        // 聊天界面
        mCommunicationTipTv = (ImageView) findViewById(R.id.tv_communication_tips);
        mLecturerChatContentView = (LandscapeChatContentView) findViewById(R.id.lecturer_chat_content_view);
        mLecturerChatContentView.setMessageEventListener(this);
        mLecturerChatContentView.setRefreshListener(new PullDownListView.RefreshingListener() {
            @Override
            public void onHeaderRefreshing() {
                // Pull-down loads the next older page without jumping to the bottom.
                loadLocalMessage(false);
            }
        });

        // 直播正在缓冲
        mBufferingLl = (LinearLayout) findViewById(R.id.buffering_prompt);
        // 直播开始/暂停按钮
        mStartLiveBtn = (ImageButton) findViewById(R.id.btn_start_live);
        mPauseLiveBtn = (ImageButton) findViewById(R.id.btn_pause_live);
        mTimerText = (TextView) findViewById(R.id.time_len_full_screen);

        // 答题
        mAnswerBtn = (Button) findViewById(R.id.btn_answer_question);
        mAnswerBtn.setOnClickListener(this);
        mNotAnswerBtn = (Button) findViewById(R.id.btn_not_answer_question);
        mNotAnswerBtn.setOnClickListener(this);
        mLastPageBtn = (ImageButton) findViewById(R.id.btn_last_page);
        mNextPageBtn = (ImageButton) findViewById(R.id.btn_next_page);
        mLastPageBtn.setOnClickListener(this);
        mNextPageBtn.setOnClickListener(this);

        findViewById(R.id.btn_actionbar_left).setBackgroundResource(R.drawable.btn_back_style_white);
        findViewById(R.id.btn_actionbar_left).setVisibility(View.VISIBLE);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        findViewById(R.id.lv_img_share_right).setOnClickListener(this);
        findViewById(R.id.iv_exit_answer_question).setOnClickListener(this);
        findViewById(R.id.tv_test_statistics_close).setOnClickListener(this);
        findViewById(R.id.tv_last_question).setOnClickListener(this);
        findViewById(R.id.tv_next_question).setOnClickListener(this);
        findViewById(R.id.btn_pose_content).setOnClickListener(this);
        findViewById(R.id.btn_sound).setOnClickListener(this);
        findViewById(R.id.btn_test).setOnClickListener(this);
        findViewById(R.id.btn_rest).setOnClickListener(this);
        findViewById(R.id.btn_sourse_content).setOnClickListener(this);
        findViewById(R.id.left_bottombar).setOnClickListener(this);

        // Starting needs network, an initialised capture, a finished resource download, a
        // logged-in chat connection, a joined room and a non-empty push URL. Before the scheduled
        // time it asks for confirmation first.
        mStartLiveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!SystemUtil.hasNet(LecturerLiveRoomActivity.this)) {
                    ToastUtil.showToast(LecturerLiveRoomActivity.this, R.string.no_connected);
                    return;
                }

                if (m_liveStreamingInit == true && mIsFinishDownload == true) {
                    if (mIsXmppSuccess && mIsJoinMuc) {
                        if (mLectureRestTime > 0) {
                            // 未到预定开始时间，确认后提前开播
                            String tips = "还未到预定直播开始时间，是否提前开始直播？";
                            PointDialog pointDialog = new PointDialog(LecturerLiveRoomActivity.this);
                            pointDialog.setContent(tips);
                            pointDialog.setListener(new PointDialog.OnClickListener() {
                                @Override
                                public void onOkClick() {
                                    clearCountdownMsg();
                                    mLectureRestTime = 0;
                                    if (!m_liveIsOpening && !m_liveStreamingOn && !m_liveStreamingPause) {
                                        if (mRtmpPushUrl.isEmpty()) {
                                            return;
                                        }
                                        // startAV returns right away; the server's reply to
                                        // setStartLive comes later through Volley.
                                        mStartLiveBtn.setClickable(false);
                                        startAV();
                                        mStartLiveBtn.setClickable(true);
                                    }
                                    // A live left in event type 2 also sends a break end when it
                                    // is started.
                                    if (mEventType == 2) {
                                        synPlay.sendBreakEnd();
                                    }
                                }

                                @Override
                                public void onCancelClick() {

                                }
                            });
                            pointDialog.showDialog();
                            return;
                        }
                        if (!m_liveIsOpening && !m_liveStreamingOn && !m_liveStreamingPause) {
                            if (mRtmpPushUrl.isEmpty()) {
                                return;
                            }
                            mStartLiveBtn.setClickable(false);
                            startAV();
                            mStartLiveBtn.setClickable(true);
                        }
                        if (mEventType == 2) {
                            synPlay.sendBreakEnd();
                        }
                    } else {
                        ToastUtil.showToast(mContext, "xmpp连接未成功，无法开始直播，请稍后再点击！");
                    }
                } else {
                    ToastUtil.showLongPeriodToast(LecturerLiveRoomActivity.this, R.string.app_push_sdk_busy);
                }
            }
        });

        // The pause button is visible only while live; pressing it asks to end the live.
        mPauseLiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsClosing) {
                    ToastUtil.showToast(mContext, getString(R.string.ending_living));
                    return;
                }
                pointDialog.setContent(getString(R.string.end_living));

                pointDialog.showDialog();
            }
        });
    }

    /**
     * 获取讲座直播信息（分享解析）
     */
    private void getLectureInfo() {
        // Fetches the lecture's name, description and cover. The title is used only if the action
        // bar has none, and the cover fills the resource image and hides buffering.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("lectureId", mLectureId);
        params.put("access_token", mAccessToken);
        StringJsonObjectRequest<SharedJumpInfo> sharedRequest = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().LECTURE_SHARE_JUMP_INFO, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(LecturerLiveRoomActivity.this.mContext);
            }
        }, new StringJsonObjectRequest.Listener<SharedJumpInfo>() {
            @Override
            public void onResponse(ObjectResult<SharedJumpInfo> result) {
                boolean parserStatus = Result.defaultParser(LecturerLiveRoomActivity.this.mContext, result, true);
                SharedJumpInfo info = result.getData();
                if (parserStatus && info != null) {
                    mLectureTitle = info.getName();
                    mLectureDesc = info.getDescription();
                    mLectureCoverUrl = info.getUrl();
                    if (mActionBarTitleTV.getText().equals("")) {
                        mActionBarTitleTV.setText(mLectureTitle);
                    }

                    String coverUrl = MyApplication.getInstance().getConfig().downloadUrl + mLectureCoverUrl;
                    ImageLoader.getInstance().displayImage(coverUrl, mFullScreenIM);
                    mFullScreenIM.setVisibility(View.VISIBLE);
                    mBufferingLl.setVisibility(View.GONE);
                } else {
                    ToastUtil.showToast(LecturerLiveRoomActivity.this.mContext, R.string.no_data_return);
                }
            }
        }, SharedJumpInfo.class, params);
        addDefaultRequest(sharedRequest);
    }



    /**
     * 加载本地消息
     *
     * @param scrollToBottom 是否直接定位到底部
     */
    private void loadLocalMessage(final boolean scrollToBottom) {
        // MSG_LIVE_INFO_RECEIVED creates mChatMessages before its first call here.
        if (mChatMessages.size() > 0) {
            mMinId = mChatMessages.get(0).get_id();
        } else {
            mMinId = 0;
        }
        // Reads up to CHAT_MSG_PAGE_SIZE messages below mMinId from the local database.
        List<ChatMessage> chatLists = ChatMessageDao.getInstance().getSingleChatMessages(mLoginUser
                .getUserId(), mRoomJid, mMinId, CHAT_MSG_PAGE_SIZE);
        if (chatLists != null && chatLists.size() > 0) {
            long currentTime = System.currentTimeMillis() / 1000;
            for (int i = 0; i < chatLists.size(); i++) {
                ChatMessage message = chatLists.get(i);
                // Only message types 1 and 2 are kept; each is inserted at the front, so older
                // pages go above what is already loaded.
                if (message.getType() == 1 || message.getType() == 2) {
                    if (message.isMySend()) {
                        if (message.getMessageState() == 0) {
                            // 发送超时的消息标记为发送失败
                            if (currentTime - message.getTimeSend() > 20L) {
                                ChatMessageDao.getInstance().updateMessageSendState(mLoginUser.getUserId(),
                                        mRoomJid, message.get_id(), 2);
                                message.setMessageState(2);
                            }
                        }
                    }
                    mChatMessages.add(0, message);
                }
            }
        } else {
            mHasMoreData = false;
        }

        // The view refresh is delayed one second; it then ends the refreshing state and, with no
        // more data, turns pull-down off.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mLecturerChatContentView.notifyDataSetInvalidated(scrollToBottom);
                mLecturerChatContentView.headerRefreshingCompleted();
                if (!mHasMoreData) {
                    mLecturerChatContentView.setNeedRefresh(false);
                }
            }
        }, 1000L);
    }

    /**
     * 休息倒计时
     */
    private void countDown() {
        // mItemPosition is the break row chosen in BREAK; any value other than 0 or 1 gives 15
        // minutes.
        if (mItemPosition == 0) {
            mBreakTiem = 300L;
        } else if (mItemPosition == 1) {
            mBreakTiem = 10 * 60L;
        } else {
            mBreakTiem = 15 * 60L;
        }
        showBreakDialog();
        mHandler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000);
    }

    /**
     * 休息对话框
     */
    private void showBreakDialog() {
        // A new dialog is built on each call; its OK ends the break early through setBreakEnd,
        // which the countdown also calls at zero.
        breakDialog = new BreakDialog(this);
        breakDialog.showDialog();
        TimeUtils timeUtils = new TimeUtils();
        String time = timeUtils.time_long_to_hms_str(mBreakTiem - 60 * 60 * 8 * 1000);
        breakDialog.setContent(time);
        breakDialog.setListener(new BreakDialog.OnClickListener() {
            @Override
            public void onOkClick() {
                setBreakEnd();
            }

            @Override
            public void onCancelClick() {

            }
        });
    }

    /**
     * 考试倒计时
     */
    private void testCountDown() {
        // Shows the starting time, starts the one-second MSG_TEST_COUNT_DOWN loop and fetches
        // statistics; with mFirstFlag "1" that response also resets the item list.
        TimeUtils timeUtils = new TimeUtils();
        String testRemainTime = timeUtils.time_long_to_hms_str(mTestTime - 60 * 60 * 8 * 1000);
        mTestRemainingTimeTV.setText(testRemainTime);
        mHandler.sendEmptyMessageDelayed(MSG_TEST_COUNT_DOWN, 1000);

        getTestStatisticsInfo();
    }

    /**
     * 直播失败提示
     */
    private void showLiveFailedDialog() {
        // Shown after the join retries run out; its OK goes to this activity's onOkClick.
        InfoDialog infoDialog = new InfoDialog(this,
                getResources().getString(R.string.living_xmpp_error), "确定");
        infoDialog.setListener(this);
        infoDialog.showDialog();
    }

    @Override
    public void onCancelClick() {

    }

    /**
     * Leaves after the chat-room failure. A running live is paused and closed with mOverFlag 0, as
     * the quit dialog's exit does, and then the leave requests start unless they already have.
     */
    @Override
    public void onOkClick() {
        if (m_liveIsOpening) {
            m_tryToStopLivestreaming = true;
            mIsSureExit = true;
            mIsClosing = true;
            mOverFlag = 0;
            recordLivingPauseCmd();
            closeLive();
        } else {
            mIsCloseLive = true;
        }
        if (!isExiting) {
            isExiting = true;
            if (mLectureRoom != null && mIsUpdateMember) {
                deleteMember(mLectureRoom, LoginHelper.getLoginUserId());
            } else {
                setQuitLive();
            }
        }

    }

    /**
     * Drives the microphone level icon. Five samples are gathered, and the sixth call averages
     * them without keeping its own value. Samples 3, 4, 5, 6, 7 total 25 and average 5, giving
     * volume_3. An average above 15 leaves drawable null, which clears the image. During a break
     * or while offline the icon is hidden.
     */
    @Override
    public void onRecordVoiceChange(int volume) {
        if (mContext == null) {
            return;
        }
        if (!mIsBreaking && mIsNetworkConnected) {
            if (mAudioVolume.size() < 5) {
                mAudioVolume.add(volume);
            } else {
                mVoiceList.clear();
                mVoiceList.addAll(mAudioVolume);
                mAudioVolume.clear();
                int total = 0;
                Drawable drawable = null;
                for (int i = 0; i < mVoiceList.size(); i++) {
                    total += mVoiceList.get(i);
                }
                int avrVolume = total / 5;
                mMicrophoneVoiceIv.setVisibility(View.VISIBLE);
                switch (avrVolume) {
                    case 0:
                        mMicrophoneVoiceIv.setVisibility(View.GONE);
                        break;
                    case 1:
                        drawable = getResources().getDrawable(R.drawable.volume_1);
                        break;
                    case 2:
                    case 3:
                        drawable = getResources().getDrawable(R.drawable.volume_2);
                        break;
                    case 4:
                    case 5:
                        drawable = getResources().getDrawable(R.drawable.volume_3);
                        break;
                    case 6:
                    case 7:
                        drawable = getResources().getDrawable(R.drawable.volume_4);
                        break;
                    case 8:
                    case 9:
                        drawable = getResources().getDrawable(R.drawable.volume_5);
                        break;
                    case 10:
                    case 11:
                        drawable = getResources().getDrawable(R.drawable.volume_6);
                        break;
                    case 12:
                    case 13:
                        drawable = getResources().getDrawable(R.drawable.volume_7);
                        break;
                    case 14:
                    case 15:
                        drawable = getResources().getDrawable(R.drawable.volume_8);
                        break;

                }
                mMicrophoneVoiceIv.setImageDrawable(drawable);
            }
        } else {
            mMicrophoneVoiceIv.setVisibility(View.GONE);
        }

    }

    /**
     * 获取考试统计信息
     */
    private void getTestStatisticsInfo() {
        // Asks for the current exam's statistics as the teacher. Every path sets mFirstFlag to "0"
        // and then back to "1" once mTestTime is below zero, so the next test starts fresh.
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("access_token", mAccessToken);
        requestParams.put("examId", String.valueOf(mExamId));
        requestParams.put("firstFlag", mFirstFlag);
        requestParams.put("teacherFlag", "1");
        requestParams.put("liveId", mCurLiveId);

        StringJsonObjectRequest<TestDetailsBean> requestSource = new StringJsonObjectRequest<>
                (MyApplication.getInstance().getConfig().TEST_STATISTICS_INFO, new Response.ErrorListener
                        () {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showToast(LecturerLiveRoomActivity.this, R.string.get_test_statistics_fail);
                        mFirstFlag = "0";
                        if (mTestTime < 0) {
                            mFirstFlag = "1";
                            mIsTesting = false;
                        }
                    }
                }, new StringJsonObjectRequest.Listener<TestDetailsBean>() {
                    @Override
                    public void onResponse(ObjectResult<TestDetailsBean> response) {
                        boolean success = Result.defaultParser(LecturerLiveRoomActivity
                                .this, response, true);
                        if (success && response.getData() != null) {
                            if (mFirstFlag.equals("1")) {
                                mTestStatisticItems.clear();
                                // A duration of zero or less ends a resumed test before any
                                // countdown starts.
                                if (response.getData().getExamDuration() <= 0) {
                                    mIsTesting = false;
                                }
                                if (mIsTesting) {
                                    mTestTime = response.getData().getExamDuration();
                                    mHandler.sendEmptyMessageDelayed(MSG_TEST_COUNT_DOWN, 1000);
                                } else {
                                    // When not resuming, a positive mTestTime follows a fresh
                                    // publish. View.GONE is 8, the same value as
                                    // SHOW_TEST_STATISTICS, so this call opens the statistics
                                    // overlay.
                                    if (mTestTime > 0)
                                        hideOtherViews(View.GONE);
                                }
                            }
                            if (response.getData().getItemList() != null && response.getData().getItemList()
                                    .size() > 0) {
                                mTestStatisticItems.addAll(response.getData().getItemList());
                            }
                            mTestStatisticsRL.setTestDetailsBeanList(response.getData(), mExamName, mFirstFlag);
                            mFirstFlag = "0";
                        } else {
                            ToastUtil.showErrorNet(mContext);
                            mFirstFlag = "0";
                        }
                        if (mTestTime < 0) {
                            mFirstFlag = "1";
                        }
                    }
                }, TestDetailsBean.class, requestParams);

        addDefaultRequest(requestSource);
    }

    /**
     * 直播参数设置
     */
    public void paraSet() {
        // The parameter objects are inner classes of the capture instance, so mLSMediaCapture must
        // exist first; initNELive calls this right after building it.
        mLSLiveStreamingParaCtx = mLSMediaCapture.new LSLiveStreamingParaCtx();
        mLSLiveStreamingParaCtx.eOutStreamType = mLSLiveStreamingParaCtx.new OutputStreamType();
        mLSLiveStreamingParaCtx.eOutFormatType = mLSLiveStreamingParaCtx.new OutputFormatType();
        mLSLiveStreamingParaCtx.sLSVideoParaCtx = mLSLiveStreamingParaCtx.new LSVideoParaCtx();
        mLSLiveStreamingParaCtx.sLSVideoParaCtx.codec = mLSLiveStreamingParaCtx.sLSVideoParaCtx.new LSVideoCodecType();
        mLSLiveStreamingParaCtx.sLSVideoParaCtx.cameraPosition = mLSLiveStreamingParaCtx
                .sLSVideoParaCtx.new CameraPosition();
        mLSLiveStreamingParaCtx.sLSAudioParaCtx = mLSLiveStreamingParaCtx.new LSAudioParaCtx();
        mLSLiveStreamingParaCtx.sLSAudioParaCtx.codec = mLSLiveStreamingParaCtx.sLSAudioParaCtx.new LSAudioCodecType();
        mLSLiveStreamingParaCtx.eHaraWareEncType = mLSLiveStreamingParaCtx.new HardWareEncEnable();
        mLSLiveStreamingParaCtx.sLSQoSParaCtx = mLSLiveStreamingParaCtx.new LSQoSParaCtx();

        // Audio only, over RTMP; outputFormatFileName points to a file in this live's record
        // folder.
        mLSLiveStreamingParaCtx.eOutStreamType.outputStreamType = HAVE_AUDIO;
        mLSLiveStreamingParaCtx.eOutFormatType.outputFormatType = RTMP;
        String path = AppDirsUtil.getLiveRecordDir() + File.separator + mCurLiveId;
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        mLSLiveStreamingParaCtx.eOutFormatType.outputFormatFileName = path + "/" +
                getString(R.string.begin_audio_ne_filename);

        //audio para set
        mLSLiveStreamingParaCtx.sLSAudioParaCtx.samplerate = GUARANTEED_SAMPLE_RATE;
        // 64 kbit/s AAC, mono, 16-bit, software-encoded, with QoS turned off.
        mLSLiveStreamingParaCtx.sLSAudioParaCtx.bitrate = 64000;
        mLSLiveStreamingParaCtx.sLSAudioParaCtx.frameSize = 2048;
        mLSLiveStreamingParaCtx.sLSAudioParaCtx.audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
        mLSLiveStreamingParaCtx.sLSAudioParaCtx.channelConfig = AudioFormat.CHANNEL_IN_MONO;
        mLSLiveStreamingParaCtx.sLSAudioParaCtx.codec.audioCODECType = LS_AUDIO_CODEC_AAC;
        mLSLiveStreamingParaCtx.eHaraWareEncType.hardWareEncEnable = false;

        mLSLiveStreamingParaCtx.sLSQoSParaCtx.qosType = CloseQoS;
    }

    /**
     * 初始化直播设置
     */
    private void initNELive() {
        // Resets the streaming flags and builds a new capture instance for the current push URL,
        // with this activity as its message handler and no preview. It then sets the parameters
        // and initialises the stream, so mRtmpPushUrl must already be set.
        m_liveIsOpening = false;
        m_liveStreamingOn = false;
        m_liveStreamingPause = false;
        m_tryToStopLivestreaming = false;
        lsMediaCapture.LsMediaCapturePara lsMediaCapturePara = new lsMediaCapture.LsMediaCapturePara();
        lsMediaCapturePara.Context = getApplicationContext();
        lsMediaCapturePara.lsMessageHandler = this;
        lsMediaCapturePara.videoPreviewWidth = 0;
        lsMediaCapturePara.videoPreviewHeight = 0;
        lsMediaCapturePara.useFilter = false;
        lsMediaCapturePara.logLevel = lsLogUtil.LogLevel.INFO;
        lsMediaCapturePara.uploadLog = false;

        mLSMediaCapture = new lsMediaCapture(lsMediaCapturePara, mRtmpPushUrl);
        paraSet();
        initLiveStream();
    }

    /**
     * 初始化直播流
     */
    private void initLiveStream() {
        // On success the in-use flag is stored, which later lives check before initialising, and
        // recording starts. On failure m_liveStreamingInit is still set, but startAV refuses
        // because InitFinished is false.
        if (mLSMediaCapture != null) {
            if (mLSMediaCapture.initLiveStream(mLSLiveStreamingParaCtx)) {
                m_liveStreamingInit = true;
                m_liveStreamingInitFinished = true;
                SPUtils.put("ne_push_sdk_inuse", true);
                record();
            } else {
                m_liveStreamingInit = true;
                m_liveStreamingInitFinished = false;
            }
        }
    }

    /**
     * 直播录音
     */
    private void record() {
        // Closes any earlier MP3 first, then settles the LiveRecord row for the previous file
        // before a new file takes its name.
        endRecord();
        List<LiveRecord> liveRecordList = LiveRecordDao.getInstance().queryByLiveIdAndFileName(mCurLiveId,
                getString(R.string.begin_audio_filename));
        if (liveRecordList != null && liveRecordList.size() > 0) {
            LiveRecord liveRecord = liveRecordList.get(0);
            // During a break the old file ends at the break start, unless the network dropped more
            // than once in the break, in which case the file and its row are removed. Outside a
            // break it ends at the last pause.
            if (mIsBreaking) {
                if (mNetworkCount <= 1) {
                    liveRecord.setEndTime(mBreakStartTime);
                    LiveRecordDao.getInstance().updateLiveRecord(liveRecord);
                    saveData();
                } else {
                    String filePath = AppDirsUtil.getLiveRecordDir() + File.separator + mCurLiveId + File
                            .separator + getString(R.string.begin_audio_filename);
                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                    LiveRecordDao.getInstance().deleteByLiveRecord(liveRecord);
                }
            } else {
                liveRecord.setEndTime(mPauseTime);
                LiveRecordDao.getInstance().updateLiveRecord(liveRecord);
                saveData();
            }
        }
        // A new row is made only after the live has started, that is on a re-init; the first row
        // comes from setStartLive. breakDuration 1 marks that earlier files exist, and setBreakEnd
        // and saveData treat it as a positive duration.
        if (!ismStart) {
            LiveRecord liveRecord = new LiveRecord();
            liveRecord.setLectureId(mLectureId);
            liveRecord.setLiveId(mCurLiveId);
            liveRecord.setRecordFileName(getString(R.string.begin_audio_filename));
            liveRecord.setStartTime(System.currentTimeMillis());
            File directory = new File(AppDirsUtil.getLiveRecordDir() + File.separator + mCurLiveId);
            int fileNum = mUploadController.getFileCount(directory);
            if (fileNum > 0) {
                liveRecord.setBreakDuration(1L);
            }
            LiveRecordDao.getInstance().save(liveRecord);
        }
        mMp3RecordController = new Mp3RecordController(this, mCurLiveId, mLSLiveStreamingParaCtx.sLSAudioParaCtx
                .samplerate);
        // Recording stays off after a re-init during a break; setBreakEnd turns it back on.
        if (mIsBreaking) {
            mIsRecording = false;
        } else {
            mIsRecording = true;
        }
        mMp3RecordController.setRecordVoiceListener(this);
        String filePath = AppDirsUtil.getLiveRecordDir() + File.separator + mCurLiveId + File.separator;
        FileUtil.createFileDir(filePath);
        filePath = filePath + getString(R.string.begin_audio_filename);
        try {
            // If the file cannot be opened, the error goes to the log endpoint and no capture
            // callback is installed.
            output = new FileOutputStream(new File(filePath));
        } catch (FileNotFoundException e) {
            addLog(e.toString());
            return;
        }

        mp3buffer = new byte[12320];
        mLSMediaCapture.setAudioRawDataCB(new lsAudioCaptureCallback() {
            @Override
            public void onAudioCapture(byte[] buffer, int size) {
                // Writes only while recording and after the first start, so audio from before the
                // live begins or from a break is not saved.
                if (mIsRecording && !ismStart) {
                    short[] src_Buffer;
                    short[] dest_Buffer;
                    // len counts 16-bit samples over the whole buffer length; a 4096-byte buffer
                    // gives 2048 samples.
                    int len = buffer.length / 2;
                    src_Buffer = BytesTransUtil.getInstance().Bytes2Shorts(buffer, len);
                    dest_Buffer = src_Buffer;
                    mMp3RecordController.writeMp3Data(dest_Buffer, len, output, mp3buffer);

                }
            }
        });
    }

    /**
     * 结束录音
     */
    private void endRecord() {
        // Finishes the MP3 through the controller with its toast turned off, then drops the
        // controller so a later call does nothing.
        if (mMp3RecordController != null) {
            if (output != null && mp3buffer != null) {
                mMp3RecordController.setmIsShowToast(false);
                mMp3RecordController.endRecord(output, mp3buffer);
            }
            mMp3RecordController = null;
        }
    }

	private int mLastSourceId;//音频播放源id,-1表示无源可播放
	private int mLastPageNum;//-1表示此源无页可播放

	/**
	 * Posts the text, user id and app version to the log endpoint; empty text sends nothing.
	 */
	private void addLog(String logInfo) {
		if (!TextUtils.isEmpty(logInfo)) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("access_token", mAccessToken);
			params.put("userId", mLoginUser.getUserId());
			params.put("appVer", DeviceInfoUtil.getVersionName(mContext));
			params.put("logInfo", logInfo);
			StringJsonObjectRequest<String> request = new StringJsonObjectRequest<String>(
					mConfig.ADD_LOG, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError volleyError) {
					ToastUtil.showErrorData(LecturerLiveRoomActivity.this);
				}
			}, new StringJsonObjectRequest.Listener<String>() {
				@Override
				public void onResponse(
						ObjectResult<String> result) {
					boolean success = Result.defaultParser(
							LecturerLiveRoomActivity.this, result, true);
					if (success) {
						Log.i("aaa", "success");
					}
				}
			}, String.class, params
			);
			addDefaultRequest(request);
		}
	}

	//问题回答中状态Id
	private int quesId;


	/**
	 * Stops and uninitialises only while streaming is on, and drops the instance, so a later init
	 * must build a new one; cases 0, 2 and 25 of handleMessage check for that.
	 */
	private void stopLiveStreaming() {
		if (mLSMediaCapture != null) {
			if (m_liveStreamingOn == true) {
				mLSMediaCapture.stopLiveStreaming();
				mLSMediaCapture.uninitLsMediaCapture(false);
				mLSMediaCapture = null;
			}
		}
	}

	/**
	 * Called from onDestroy: it stops if an init was attempted and uninitialises only after a
	 * successful one.
	 */
	private void releaseNELive() {
		if (mLSMediaCapture != null) {
			if (m_liveStreamingInit == true) {
				mLSMediaCapture.stopLiveStreaming();
				m_liveStreamingInit = false;
			}
			if (m_liveStreamingInitFinished == true) {
				mLSMediaCapture.uninitLsMediaCapture(false);
				mLSMediaCapture = null;
				m_liveStreamingInitFinished = false;
			}
		}
	}

	private void startAV() {
		// Starts only from a stopped, unpaused state with a URL. The first start goes to
		// setStartLive, which waits for the server before marking the live open; later starts mark
		// it open at once.
		if (m_liveStreamingOn == false && m_liveStreamingPause == false && (!mRtmpPushUrl.isEmpty())) {
			if (mLSMediaCapture != null && m_liveStreamingInitFinished == true) {
				mLSMediaCapture.startLiveStreaming();
				m_liveStreamingOn = true;
				if (ismStart) {
					setStartLive();
				} else {
					m_liveIsOpening = true;
				}
				// A restart during a break pauses the stream straight away so the break stays
				// silent.
				if (mIsBreaking) {
					if (mLSMediaCapture != null) {
						mLSMediaCapture.pauseAudioLiveStream();//这个只是暂停流，没有关了音频通道
					}
				}
			} else {
				mNetworkRemindTV.setText(R.string.app_push_live_streaming_err);
			}
		}
	}

	/**
	 * 设置开始直播状态 及 发布云课堂
	 */
	private void setStartLive() {
		// Tells the server the live has started. Success opens the live, restores a pending
		// question or sends the start and current page, starts the timer, clears this lecture's
		// type 2001 reminders and saves the first LiveRecord. Failure stops the stream so the
		// start button can try again.
		HashMap<String, String> requestParams = new HashMap<>();
		requestParams.put("access_token", mAccessToken);
		requestParams.put("liveId", mCurLiveId);

		StringJsonObjectRequest<Boolean> requestSource = new StringJsonObjectRequest<>(
				MyApplication.getInstance().getConfig().START_LIVE,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						ToastUtil.showErrorNet(LecturerLiveRoomActivity.this);
						if (mLSMediaCapture != null) {
							mLSMediaCapture.stopLiveStreaming();
						}
						m_liveStreamingOn = false;
					}
				}, new StringJsonObjectRequest.Listener<Boolean>() {
			@Override
			public void onResponse(ObjectResult<Boolean> result) {
				boolean success = Result.defaultParser(
						LecturerLiveRoomActivity.this, result, true);
				if (success) {
					m_liveIsOpening = true;
					synPlay.setLiveIsOpening(m_liveIsOpening);

					// Only reAnswer sets mCurrentQuestion before this point. It is stored as a
					// type 2 command and reported after the page, or directly when no page was
					// ever shown.
					if (mCurrentQuestion != null) {//发问题
						Gson gson = new Gson();
						String command = gson.toJson(mCurrentQuestion);
						CommandDao.getInstance().addCommand(Integer.valueOf(mLectureId), System
								.currentTimeMillis(), 2, command);
						quesId = mCurrentQuestion.getQuestionId();
						ToastUtil.showToast(LecturerLiveRoomActivity.this, "已经开始直播，请继续回答问题！");
						if (mLastSourceId != -1 && mLastPageNum != -1) {//已发过PPT或图片
							setCurrentPage(mCurrentQuestion);
						} else {//从没发过PPT或图片
							setCurrentQuestion();
							mCurrentQuestion = null;
						}
					} else {//没发过问题
						synPlay.sendStartLive();//发送开始直播
						sendAndShowCurrentPage();//发送老师端当前页面给学生端
					}
					mStartLiveBtn.setVisibility(View.GONE);
					mPauseLiveBtn.setVisibility(View.VISIBLE);
					mHandler.sendEmptyMessageDelayed(MSG_LIVE_TIME, 1000);
					mIsCount = true;//判断倒计时开始状态
					ismStart = false;
					List<Remind> reminds = RemindDao.getInstance().queryByTypeAndLectureId(mLoginUser.getUserId(), 2001, mLectureId);
					if (reminds != null && reminds.size() > 0) {
						for (int i = 0; i < reminds.size(); i++) {
							AlarmController.deleteAlarmById(LecturerLiveRoomActivity.this, reminds.get(i).getId());//删除提醒
						}
					}
					LiveRecord liveRecord = new LiveRecord();
					liveRecord.setLectureId(mLectureId);
					liveRecord.setLiveId(mCurLiveId);
					liveRecord.setRecordFileName(getString(R.string.begin_audio_filename));
					// The record starts at synPlay's start time when it has one, otherwise now.
					if (synPlay.getmStartTime() == 0) {
						liveRecord.setStartTime(System.currentTimeMillis());
					} else {
						liveRecord.setStartTime(synPlay.getmStartTime());
					}
					int fileNum = mUploadController.getFileCount(new File(AppDirsUtil.getLiveRecordDir() + File.separator + mCurLiveId));
					if (fileNum > 0) {
						liveRecord.setBreakDuration(1L);//判断是否有过中断录音
					}
					LiveRecordDao.getInstance().save(liveRecord);
				}
			}
		}, Boolean.class, requestParams);
		addDefaultRequest(requestSource);
	}

	private void setCurrentPage(LectureQuestion lectureQuestion) {
		// Reports synPlay's source and page as the teacher's current position, only while the live
		// is open. A passed question is reported after the page, so the server gets them in that
		// order; errors are ignored.
		if (m_liveIsOpening) {
			HashMap<String, String> requestParams = new HashMap<>();
			requestParams.put("access_token", mAccessToken);
			requestParams.put("liveId", mCurLiveId);
			requestParams.put("soureId", String.valueOf(synPlay.getSourceId()));//源id
			requestParams.put("page", String.valueOf(synPlay.getPageNumber()));//页码
			StringJsonObjectRequest<Boolean> requestSource = new StringJsonObjectRequest<>(
					MyApplication.getInstance().getConfig().TEACHER_CURRENT_SOURCE,
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
						}
					}, new StringJsonObjectRequest.Listener<Boolean>() {
				@Override
				public void onResponse(ObjectResult<Boolean> result) {
					boolean success = Result.defaultParser(
							LecturerLiveRoomActivity.this, result, true);
					if (success) {
						if (result.getData() == null) {

						} else {
							if (lectureQuestion != null) {
								setCurrentQuestion();
								mCurrentQuestion = null;
							}
						}
					}
				}
			}, Boolean.class, requestParams);
			addDefaultRequest(requestSource);
		}
	}

	private void setCurrentQuestion() {
		// Reports quesId as the current question; success triggers a list reload through
		// SET_CURRENT_QUES_SUCCESS.
		if (m_liveIsOpening) {
			HashMap<String, String> requestParams = new HashMap<>();
			requestParams.put("access_token", mAccessToken);
			requestParams.put("questionId", String.valueOf(quesId));
			requestParams.put("liveId", mCurLiveId);
			StringJsonObjectRequest<Boolean> requestSource = new StringJsonObjectRequest<>(
					MyApplication.getInstance().getConfig().TEACHER_CURRENT_QUESTION,
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
						}
					}, new StringJsonObjectRequest.Listener<Boolean>() {
				@Override
				public void onResponse(ObjectResult<Boolean> result) {
					boolean success = Result.defaultParser(
							LecturerLiveRoomActivity.this, result, true);
					if (success) {
						if (result.getData() == null) {

						} else {
							mHandler.sendEmptyMessage(SET_CURRENT_QUES_SUCCESS);//设问成功sendMessage
						}
					}
				}
			}, Boolean.class, requestParams);
			addDefaultRequest(requestSource);
		}
	}

	private void setIgnoreQuestion() {
		// Marks quesId as ignored; success closes the answer view and returns to the question
		// list.
		if (m_liveIsOpening) {
			HashMap<String, String> requestParams = new HashMap<>();
			requestParams.put("access_token", mAccessToken);
			requestParams.put("questionId", String.valueOf(quesId));
			StringJsonObjectRequest<Boolean> requestSource = new StringJsonObjectRequest<>(
					MyApplication.getInstance().getConfig().TEACHER_IGNORE_QUESTION,
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
						}
					}, new StringJsonObjectRequest.Listener<Boolean>() {
				@Override
				public void onResponse(ObjectResult<Boolean> result) {
					boolean success = Result.defaultParser(
							LecturerLiveRoomActivity.this, result, true);
					if (success) {
						if (result.getData() == null) {

						} else {
							mIsAnswering = false;
							showAnswerQuestionLayout(false);
							showBottomLayout(true);
							hideOtherViews(SHOW_POSE_CONTENT);
						}
					} else {
						ToastUtil.showToast(mContext, "问题忽略失败！");
					}
				}
			}, Boolean.class, requestParams);
			addDefaultRequest(requestSource);
		}
	}

	private void setQuestionLock(final boolean isLock) {
		// Sends lock 1 or unlock 0 for quesId. Success flips the row's activated state instead of
		// setting it from isLock, so the view changes once per successful call.
		if (m_liveIsOpening) {
			HashMap<String, String> requestParams = new HashMap<>();
			requestParams.put("access_token", mAccessToken);
			requestParams.put("questionId", String.valueOf(quesId));
			if (isLock) {
				requestParams.put("islock", "1");
			} else {
				requestParams.put("islock", "0");
			}
			StringJsonObjectRequest<Boolean> requestSource = new StringJsonObjectRequest<>(
					MyApplication.getInstance().getConfig().TEACHER_QUESTION_LOCK,
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
						}
					}, new StringJsonObjectRequest.Listener<Boolean>() {
				@Override
				public void onResponse(ObjectResult<Boolean> result) {
					boolean success = Result.defaultParser(
							LecturerLiveRoomActivity.this, result, true);
					if (success) {
						if (result.getData() == null) {

						} else {
							if (mQuestionLock.isActivated()) {
								mQuestionLock.setActivated(false);
							} else {
								mQuestionLock.setActivated(true);
							}
						}
					} else {
						ToastUtil.showToast(mContext, "问题锁定/解锁失败！请重新操作。");
					}
				}
			}, Boolean.class, requestParams);
			addDefaultRequest(requestSource);
		}
	}

	private void setTestPublish() {
		// Publishing needs an open live, at least one item in the test and no URL error. A
		// returned 1 marks the row used, sends the test to listeners and starts the countdown from
		// the test's duration.
		if (!m_liveIsOpening) {
			ToastUtil.showToast(LecturerLiveRoomActivity.this, "直播没开始，测验不能发布");
			return;
		} else {
			if (mTestList.get(mItemPosition).getItemCount() == 0) {
				ToastUtil.showToast(mContext, "测验题目数为0，不能发布!");
				return;
			}
			if (!mIsRtmpUrlError) {
				HashMap<String, String> params = new HashMap<>();
				params.put("access_token", mAccessToken);
				params.put("examId", String.valueOf(mExamId));
				params.put("liveId", mCurLiveId);
				StringJsonObjectRequest<Integer> requestQuestions = new StringJsonObjectRequest<>(
						MyApplication.getInstance().getConfig().PULISH_TEST,
						new Response.ErrorListener() {

							@Override
							public void onErrorResponse(
									VolleyError volleyError) {
								mIsPublish = false;
								ToastUtil.showToast(mContext, "测验发布失败！请重新操作。");
							}
						}, new StringJsonObjectRequest.Listener<Integer>() {
					@Override
					public void onResponse(
							ObjectResult<Integer> result) {
						boolean success = Result.defaultParser(
								LecturerLiveRoomActivity.this, result, true);
						if (success) {
							if (result.getData() == null) {
								mIsPublish = false;
								ToastUtil.showToast(mContext, "测验发布失败！请重新操作。");
							} else {
								if (result.getData().intValue() == 1) {
									mTestImgStatus.setBackgroundResource(R.drawable.test_selected);
									mIsPublish = false;//测验是否发布返回值处理
									mIsImgViewOk = false;
									mTestList.get(mItemPosition).setUseFlag(1);
									mHandler.removeMessages(TESTPUBLISH);
									synPlay.sendTest(String.valueOf(mExamId));
									mTestTime = mTestList.get(mItemPosition).getExamDuration();
									testCountDown();
								} else {
									mIsPublish = false;
									ToastUtil.showToast(mContext, "测验发布失败！请重新操作。");
								}
							}

						} else {
							mIsPublish = false;
							ToastUtil.showToast(mContext, "测验发布失败！请重新操作。");
						}
					}
				}, Integer.class, params);
				addDefaultRequest(requestQuestions);
			} else {
				ToastUtil.showToast(mContext,
						getString(R.string.network_error_not_test));
			}
		}
	}



    /**
     * Question id to resume, or -1 for none; set from the live info.
     */
    private long mLastQuestionId;
    /**
     * Seconds left before the scheduled start; starting early asks for confirmation and then sets
     * it to 0.
     */
    private long mLectureRestTime;

    /**
     * 开始休息
     */
    private void setBreak() {
        // Success stops the live timer and recording, pauses the audio stream, tells listeners and
        // starts the break countdown. mNetworkCount starts at 0 so that network losses in this
        // break can be counted.
        if (mIsRtmpUrlError) {
            ToastUtil.showToast(mContext, getString(R.string.network_error_not_break));
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("access_token", mAccessToken);
            params.put("liveId", mCurLiveId);
            mTestOrBreakBtn.setText(getString(R.string.waiting));
            StringJsonObjectRequest<Integer> requestQuestions = new StringJsonObjectRequest<Integer>(MyApplication.getInstance().getConfig().LIVING_BREAKING, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    ToastUtil.showToast(mContext, "网络异常导致休息失败！请重新操作。");
                    mTestOrBreakBtn.setText(getString(R.string.break_ok));
                }
            }, new StringJsonObjectRequest.Listener<Integer>() {
                @Override
                public void onResponse(ObjectResult<Integer> result) {
                    mTestOrBreakBtn.setText(getString(R.string.waiting));
                    boolean success = Result.defaultParser(LecturerLiveRoomActivity.this, result, true);
                    if (success) {
                        mNetworkCount = 0;
                        mIsCount = false;
                        synPlay.sendBreak();
                        countDown();
                        mIsBreak = false;
                        mIsBreaking = true;
                        hideRightContentLayout();
                        mBreakStartTime = System.currentTimeMillis();
                        mIsRecording = false;
                        if (mLSMediaCapture != null) {
                            mLSMediaCapture.pauseAudioLiveStream();
                        }
                        mMicrophoneVoiceIv.setVisibility(View.GONE);
                    } else {
                        ToastUtil.showToast(mContext, "点击休息失败！请重新操作。");
                    }
                }
            }, Integer.class, params);
            addDefaultRequest(requestQuestions);
        }
    }

    /**
     * 结束休息
     */
    private void setBreakEnd() {
        // While the URL error is set, the dialog is shown again and nothing is sent.
        if (mIsRtmpUrlError) {
            ToastUtil.showToast(mContext, getString(R.string.network_error_not_end_break));
            breakDialog.showDialog();
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("access_token", mAccessToken);
            params.put("liveId", mCurLiveId);
            StringJsonObjectRequest<Integer> requestQuestions = new StringJsonObjectRequest<Integer>(MyApplication.getInstance().getConfig().LIVING_BREAK_END, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    ToastUtil.showToast(mContext, "网络异常导致结束休息失败！请重新操作。");
                    breakDialog.setEndBtnText(getString(R.string.end_break_fail));
                }
            }, new StringJsonObjectRequest.Listener<Integer>() {
                @Override
                public void onResponse(ObjectResult<Integer> result) {
                    boolean success = Result.defaultParser(LecturerLiveRoomActivity.this, result, true);
                    if (success) {
                        mHandler.removeMessages(MSG_COUNT_DOWN);
                        mIsBreaking = false;
                        mIsRecording = true;
                        mBreakEndTime = System.currentTimeMillis();
                        List<LiveRecord> liveRecordList =
                                LiveRecordDao.getInstance().queryByLiveIdAndFileName(mCurLiveId, getString(R.string.begin_audio_filename));
                        if (liveRecordList != null && liveRecordList.size() > 0) {
                            LiveRecord liveRecord = liveRecordList.get(0);
                            long duration;
                            // If the network dropped during the break, the record starts again
                            // now. Otherwise the break length is added to any stored duration; a
                            // break from 100000 to 400000 with a stored 1 gives 300001.
                            if (mNetworkCount > 0) {
                                liveRecord.setStartTime(System.currentTimeMillis());
                            } else {
                                duration = liveRecord.getBreakDuration();
                                if (duration > 0) {
                                    duration = mBreakEndTime + duration - mBreakStartTime;
                                } else {
                                    duration = mBreakEndTime - mBreakStartTime;
                                }
                                liveRecord.setBreakDuration(duration);
                            }
                            LiveRecordDao.getInstance().updateLiveRecord(liveRecord);
                        }
                        synPlay.sendBreakEnd();
                        // Ending a break while offline writes the pause command that the
                        // network-loss handler writes outside a break.
                        if (!mIsNetworkConnected) {
                            recordLivingPauseCmd();
                        }
                        breakDialog.dismissDialog();
                        mIsCount = true;
                        mHandler.sendEmptyMessageDelayed(MSG_LIVE_TIME, 1000);
                        if (mLSMediaCapture != null) {
                            // If muted, changeSound unmutes, which resumes the stream; otherwise
                            // the stream is resumed directly. Either way the stream ends up
                            // unpaused.
                            if (!isMicrophoneOpen) {
                                ToastUtil.showToast(mContext, "解除静音状态，恢复直播！");
                                changeSound();
                            } else {
                                mLSMediaCapture.resumeAudioLiveStream();
                            }
                        }
                        mNetworkCount = 0;
                    } else {
                        breakDialog.setEndBtnText(getString(R.string.end_break_fail));
                    }
                }
            }, Integer.class, params);
            addDefaultRequest(requestQuestions);
        }
    }

    /**
     * 获取提问列表
     */
    private void getQuestionList(LinearLayout actionBarLL) {
        // The lock covers only building and queuing the request; Volley delivers the response
        // later on the main thread.
        synchronized (actionBarLL) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("access_token", mAccessToken);
            params.put("liveId", mCurLiveId);
            StringJsonArrayRequest<LectureQuestion> requestQuestions = new StringJsonArrayRequest<LectureQuestion>(MyApplication.getInstance().getConfig().QUESTION_URL, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            }, new StringJsonArrayRequest.Listener<LectureQuestion>() {
                @Override
                public void onResponse(ArrayResult<LectureQuestion> result) {
                    boolean success = Result.defaultParser(LecturerLiveRoomActivity.this, result, true);
                    if (success && result.getData() != null) {
                        List<LectureQuestion> datas = result.getData();
                        // An empty list keeps the old rows, while a null data field clears them.
                        if (datas != null && datas.size() > 0) {
                            mPoseList.clear();
                            mPoseList.addAll(datas);
                        }
                        mPoseAdapter.notifyDataSetChanged();
                    } else if (success && result.getData() == null) {
                        mPoseList.clear();
                    }
                    mPoseAdapter.notifyDataSetChanged();
                }
            }, LectureQuestion.class, params);
            addDefaultRequest(requestQuestions);
        }
    }

    /**
     * 获取直播信息
     */
    private void getLiveInfo() {
        // Loads the live's state and drives setup: push URL, room, the scheduled countdown, the
        // capture init (left to the Handler when the SDK in-use flag is set), the chat, and the
        // event the live was in. It then loads resources and tests and resumes an open question.
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("access_token", mAccessToken);
        requestParams.put("liveId", mCurLiveId);

        StringJsonObjectRequest<LiveInfo> requestSource = new StringJsonObjectRequest<LiveInfo>(MyApplication.getInstance().getConfig().LIVE_INFO_EX_URL, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mBufferingLl.setVisibility(View.GONE);
                ToastUtil.showToast(LecturerLiveRoomActivity.this, R.string.get_resources_fail);
                Log.e("getLiveInfo", volleyError.getMessage(), volleyError);
            }
        }, new StringJsonObjectRequest.Listener<LiveInfo>() {
            @Override
            public void onResponse(ObjectResult<LiveInfo> result) {
                boolean success = Result.defaultParser(LecturerLiveRoomActivity.this, result, true);
                try {
                    if (success && result.getData() != null) {
                        // State 6 shows the timeout toast and quits, but the rest of the response
                        // is still applied.
                        if (result.getData().getExample().getState() == 6) {
                            ToastUtil.showToast(mContext, "讲座已超时！");
                            mIsCloseLive = true;
                            setQuitLive();
                        }
                        mRtmpPushUrl = result.getData().getExample().getOuturl();
                        mRoomJid = result.getData().getExample().getRoom().getJid();
                        // The rest time arrives in milliseconds and is kept in seconds for
                        // MSG_COUNT_DOWN_NO_START.
                        mLectureRestTime = result.getData().getExample().getRestTime() / 1000;
                        mPublicFlag = result.getData().getExample().getPublicFlag();
                        mSearchFlag = result.getData().getExample().getSearchFlag();
                        mPersonNum = result.getData().getExample().getNowNum();
                        if (mPersonNum < 0) {
                            mPersonNum = 0;
                        }
                        mActionBarPersonNumTv.setText(String.valueOf(mPersonNum));
                        mActionBarLikeNumTv.setText(String.valueOf(result.getData().getExample().getPraisepoint()));

                        // The room is built only on the first response; later responses keep the
                        // existing object.
                        if (mLectureRoom == null) {
                            mLectureRoom = new MucRoom();
                            mLectureRoom.setId(result.getData().getExample().getRoom().getId());
                            mLectureRoom.setJid(result.getData().getExample().getRoom().getJid());
                            mLectureRoom.setName(result.getData().getExample().getRoom().getName());
                            mLectureRoom.setDesc(result.getData().getExample().getRoom().getDesc());
                            mLectureRoom.setUserId(String.valueOf(result.getData().getExample().getRoom().getUserId()));
                        }

                        //推流SDK已被占用时交由Handler检查，否则直接初始化推流
                        if (SPUtils.get("ne_push_sdk_inuse", false)) {
                            mHandler.sendEmptyMessage(MSG_NE_INIT_CHECK_EXTERNAL);
                            Log.e("getLiveInfo", "send MSG_NE_INIT_CHECK_EXTERNAL");
                        } else {
                            initNELive();
                        }
                        sendMsgLiveInfoReceived();

                        if (mLectureRestTime > 0) {
                            sendCountdownMsg();
                        }

                        mEventType = result.getData().getExample().getEventType();
                        // eventId is a question id for type 1 and an exam id for type 3;
                        // mLastQuestionId -1 means there is no question to resume.
                        if (mEventType == 1) {
                            mLastQuestionId = result.getData().getExample().getEventId();
                        } else if (mEventType == 3) {
                            mExamId = result.getData().getExample().getEventId();
                            mLastQuestionId = -1;
                            mIsTesting = true;
                        } else {
                            mLastQuestionId = -1;
                        }

                        mLastSourceId = result.getData().getExample().getSourceId();
                        mLastPageNum = result.getData().getExample().getSourcepage();
                        getLectureResList();
                        getLectureTestList();
                        if (mLastQuestionId != -1) {
                            mIsReAnswer = true;
                            getCurrentQuestion(mLastQuestionId);
                        }

                    } else if (result.getResultCode() == 0) {
                        mIsCloseLive = true;
                        setQuitLive();
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    mIsCloseLive = true;
                    setQuitLive();
                    ToastUtil.showToast(mContext, getString(R.string.living_not_exist));
                }

            }
        }, LiveInfo.class, requestParams);
        addDefaultRequest(requestSource);
    }

    private void getCurrentQuestion(long questionId) {
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("access_token", mAccessToken);
        requestParams.put("questionId", String.valueOf(questionId));

        StringJsonObjectRequest<LectureQuestion> requestQuestion = new StringJsonObjectRequest<LectureQuestion>(MyApplication.getInstance().getConfig().CURRENT_QUESTION_URL, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("LiveRoomActivity", volleyError.getMessage(), volleyError);
            }
        }, new StringJsonObjectRequest.Listener<LectureQuestion>() {
            @Override
            public void onResponse(ObjectResult<LectureQuestion> result) {
                boolean success = Result.defaultParser(LecturerLiveRoomActivity.this, result, true);
                if (success && result.getData() != null) {
                    LectureQuestion lectureQuestion = result.getData();
                    reAnswer(lectureQuestion);
                }
            }
        }, LectureQuestion.class, requestParams);
        addDefaultRequest(requestQuestion);
    }

    /**
     * Resumes a question that was open when the live stopped. It starts the stream, whose start
     * request restores the question, and shows the answer view with the resource marked as done.
     */
    private void reAnswer(LectureQuestion lectureQuestion) {
        if (!m_liveIsOpening && !m_liveStreamingOn) {
            if (m_liveStreamingPause || !mRtmpPushUrl.isEmpty()) {
                mCurrentQuestion = lectureQuestion;
                startAV();  // 老师回答问题，直接开启音视频

                hideOtherViews(SHOW_ANSWER_QUESTION);
                mWrapContentQuestion.bindImgFullControl(mFullScreenGridViewIM);
                mWrapContentQuestion.setQuestionInitiatorAvatar(lectureQuestion.getUserId());
                mWrapContentQuestion.setQuestionTitle(lectureQuestion.getTitle());
                mWrapContentQuestion.setQuestionInitiatorName(lectureQuestion.getUsername());
                mWrapContentQuestion.setQuestionPoseTime(lectureQuestion.getAsktime());
                mWrapContentQuestion.setQuestionInfo(lectureQuestion.getContent());
                mWrapContentQuestion.setQuestionImgLL(lectureQuestion.getImgurl());

                mBufferingLl.setVisibility(View.GONE);
                mIsFinishDownload = true;
            }
        }
    }



    /**
     * Answer and ignore buttons for the question shown in the answer view.
     */
    private Button mAnswerBtn;//回答问题
    private Button mNotAnswerBtn;//不回答问题

    /*聊天、问答列表相关*/
    private List<LectureQuestion> mPoseList;//问答列表

    /*文档列表相关*/
    private List<LectureSource> mSourceList;//资料列表

    private List<LectureTest> mTestList;//测验列表

    // 提问的问题
    private LectureQuestion mCurrentQuestion;
    /**
     * 答题
     *
     * Index of the question shown in the answer view, kept within mPoseList by the previous and
     * next buttons.
     */
    private int chooseItemPosition;//回答弹出框选择的问题



    /**
     * Success fills the source list, restarts the download worker when it reports state 3 or 4 and
     * starts progress polling, then hands the list to synPlay and triggers MSG_RES_LIST_RECEIVED.
     */
    private void getLectureResList() {
        HashMap<String, String> requestSourceParams = new HashMap<String, String>();
        requestSourceParams.put("access_token", mAccessToken);
        requestSourceParams.put("lectureId", mLectureId);
        final StringJsonArrayRequest<LectureSource> requestSource = new StringJsonArrayRequest<LectureSource>(
                MyApplication.getInstance().getConfig().LECTURE_SOURCE, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    mBufferingLl.setVisibility(View.GONE);
                    ToastUtil.showToast(LecturerLiveRoomActivity.this, R.string.get_resources_fail);
                }
        }, new StringJsonArrayRequest.Listener<LectureSource>() {

                @Override
                public void onResponse(ArrayResult<LectureSource> response) {
                    boolean result = Result.defaultParser(LecturerLiveRoomActivity.this, response, true);
                    if (result) {
                        if (response.getData() != null) {
                            mSourceList.clear();
                            mSourceList.addAll(response.getData());
                            mSourceAdapter.notifyDataSetChanged();
                            // mDownloadService is read here without a check, so the binding from
                            // onCreate must already be connected.
                            Log.i("aaa", "state:" + mDownloadService.getThreadState());
                            if (mDownloadService.getThreadState() == 3||mDownloadService.getThreadState() == 4) {
                                mDownloadService.startWorkThread();
                                sendResDownloadCheckMsg();
                            }
                            synPlay.prepareSourceList(mSourceList);
                            sendMsgLectureResListReceived();
                        }
                    }
                }
            }, LectureSource.class, requestSourceParams);
        addDefaultRequest(requestSource);
    }

    //获取课程测验
    private void getLectureTestList() {
        // Loads the live's tests with index 1 and rows -1. If a test was running, the matching
        // exam's name is taken and statistics are asked for with mTestTime 0, so the first
        // response restarts the countdown from the server's duration.
        HashMap<String, String> requestSourceParams = new HashMap<String, String>();
        requestSourceParams.put("access_token", mAccessToken);
        requestSourceParams.put("liveId", mCurLiveId);
        requestSourceParams.put("index", "1");
        requestSourceParams.put("rows", "-1");
        StringJsonArrayRequest<LectureTest> requestSource = new StringJsonArrayRequest<LectureTest>(
                MyApplication.getInstance().getConfig().LECTURE_TEST, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mBufferingLl.setVisibility(View.GONE);
                ToastUtil.showToast(LecturerLiveRoomActivity.this, R.string.get_test_resource_fail);
            }
        }, new StringJsonArrayRequest.Listener<LectureTest>() {
            @Override
            public void onResponse(ArrayResult<LectureTest> response) {
                boolean result = Result.defaultParser(LecturerLiveRoomActivity.this, response, true);
                if (result) {
                    if (response.getData() != null) {
                        mTestList.clear();
                        mTestList.addAll(response.getData());
                        mTestAdapter.notifyDataSetChanged();
                        if (mIsTesting) {
                            for (int i = 0; i < mTestList.size(); i++) {
                                if (mTestList.get(i).getExamId() == mExamId) {
                                    mExamName = mTestList.get(i).getExamName();
                                    mTestTime = 0;
                                    getTestStatisticsInfo();
                                    break;
                                }
                            }
                        }

                    }
                }
            }
        }, LectureTest.class, requestSourceParams);
        addDefaultRequest(requestSource);
    }

    /**
     * Position of the source with that id in mSourceList, or -1 when the id is absent or the list
     * is null.
     */
    public int getSourceOrder(int sourceId) {
        if (mSourceList != null) {
            for (int i = 0; i < mSourceList.size(); i++) {
                LectureSource lectureSource = mSourceList.get(i);
                if (lectureSource.getId() == sourceId) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void sendMsgLiveInfoReceived() {
        Message msg = mHandler.obtainMessage(MSG_LIVE_INFO_RECEIVED);
        mHandler.sendMessage(msg);
    }

    public void sendMsgLectureResListReceived() {
        Message msg = mHandler.obtainMessage(MSG_RES_LIST_RECEIVED);
        mHandler.sendMessage(msg);
    }

    // 倒计时消息，每秒一次
    private void sendCountdownMsg() {
        Message msg = mHandler.obtainMessage(MSG_COUNT_DOWN_NO_START);
        mHandler.sendMessageDelayed(msg, 1000);
    }

    private void clearCountdownMsg() {
        if (mHandler.hasMessages(MSG_COUNT_DOWN_NO_START)) {
            mHandler.removeMessages(MSG_COUNT_DOWN_NO_START);
        }
    }

    /**
     * 讲座教师创建或更新本地数据库数据
     */
    private void addOrUpdateRelationToFriendDao(String userId, MucRoom mucRoom) {
        // Stores the room as a friend row for this user, so joinMucChat can read its timeSend.
        Friend friend = new Friend();
        friend.setOwnerId(userId);
        friend.setUserId(mucRoom.getJid());
        friend.setNickName(mucRoom.getName());
        friend.setDescription(mucRoom.getDesc());
        friend.setRoomFlag(2);
        friend.setRoomId(mucRoom.getId());
        friend.setRoomCreateUserId(mucRoom.getUserId());
        friend.setTimeSend(TimeUtils.sk_time_current_time());
        friend.setStatus(2);
        FriendDao.getInstance().createOrUpdateFriend(friend);
    }

    private void updateMember(String userId) {
        // Creates the local room row if there is none, then tells the server this user is a
        // member: role 1 when the user owns the room, otherwise 3. Success enables deleteMember on
        // exit.
        Friend friend = FriendDao.getInstance().getFriend(mLoginUser.getUserId(), mLectureRoom.getJid());
        if (friend == null) {
            addOrUpdateRelationToFriendDao(mLoginUser.getUserId(), mLectureRoom);
        }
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
        StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<Void>(
                MyApplication.getInstance().getConfig().ROOM_MEMBER_UPDATE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest.Listener<Void>() {
            @Override
            public void onResponse(ObjectResult<Void> response) {
                boolean result = Result.defaultParser(LecturerLiveRoomActivity.this, response, true);
                if (result) {
                    mIsUpdateMember = true;
                }
            }
        }, Void.class, params);
        addShortRequest(request);
    }

    private void deleteMember(MucRoom mucRoom, String userId) {
        // Leaves the room on the server; success and failure both go on to setQuitLive, so leaving
        // does not stop here.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", mAccessToken);
        params.put("roomId", mucRoom.getId());
        params.put("userId", userId);
        StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<Void>(
                MyApplication.getInstance().getConfig().ROOM_MEMBER_DELETE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(LecturerLiveRoomActivity.this);
                setQuitLive();
            }
        }, new StringJsonObjectRequest.Listener<Void>() {
            @Override
            public void onResponse(ObjectResult<Void> response) {
                Result.defaultParser(LecturerLiveRoomActivity.this, response, true);
                setQuitLive();
            }
        }, Void.class, params);
        addShortRequest(request);
    }

    //选择答题
    private void setAnswerQuestion() {
        // Shows the question at chooseItemPosition and keeps it as mCurrentQuestion for answering
        // or ignoring.
        mCurrentQuestion = mPoseList.get(chooseItemPosition);
        //绑定控件
        mWrapContentQuestion.bindImgFullControl(mFullScreenGridViewIM);
        //设置提问者头像
        mWrapContentQuestion.setQuestionInitiatorAvatar(mCurrentQuestion.getUserId());
        //设置问题标题
        mWrapContentQuestion.setQuestionTitle(mCurrentQuestion.getTitle());
        //设置提问者姓名
        mWrapContentQuestion.setQuestionInitiatorName(mCurrentQuestion.getUsername());
        //设置提问时间
        mWrapContentQuestion.setQuestionPoseTime(mCurrentQuestion.getAsktime());
        //设置提问信息
        mWrapContentQuestion.setQuestionInfo(mCurrentQuestion.getContent());
        //设置图片
        mWrapContentQuestion.setQuestionImgLL(mCurrentQuestion.getImgurl());
    }

    //发送问题
    private void setQuestion() {
        // Sends the question as JSON to listeners, then reports it to the server as the current
        // question.
        Gson gson = new Gson();
        String msg = gson.toJson(mCurrentQuestion);
        synPlay.sendQuestion(msg);
        quesId = mCurrentQuestion.getQuestionId();
        setCurrentQuestion();
        mIsTeacherExplainingQuestion = true;

    }

    //转换上下布局--显示隐藏
    private void changeTopAndBottomLayout() {
        // Toggles both bars together, following the action bar's state, then shows the page
        // buttons only when no panel is open.
        if (isActionBarVisible()) {
            showActionBarLayout(false);
            showBottomLayout(false);
        } else {
            showActionBarLayout(true);
            showBottomLayout(true);
        }
        if ((mFloatingContentLayout.getVisibility() != View.VISIBLE && mSourceContentFL.getVisibility() != View.VISIBLE)) {
            changePageBtnVisibility(true);
        } else {
            changePageBtnVisibility(false);
        }
    }

    //改变上下页按钮的显示
    private void changePageBtnVisibility(boolean flag) {
        if (flag) {
            mLastPageBtn.setVisibility(View.VISIBLE);
            mNextPageBtn.setVisibility(View.VISIBLE);
        } else {
            mLastPageBtn.setVisibility(View.GONE);
            mNextPageBtn.setVisibility(View.GONE);
        }
    }

    //具体的显示哪一个布局的方法
    private void hideOtherViews(int arg1) {
        // Asking for a panel that is already open closes all panels through NO_SHOWING.
        switch (arg1) {
            /*问答列表*/
            case SHOW_POSE_CONTENT:
                if (mFloatingContentLayout.getVisibility() == View.VISIBLE && mPoseLV.getVisibility() == View.VISIBLE) {
                    hideOtherViews(NO_SHOWING);
                } else {
                    showActionBarLayout(true);
                    hideRightContentLayout();
                    showPoseContentView(true);
                }
                break;
            /*聊天列表*/
            case SHOW_CHAT_CONTENT:
                if (mFloatingContentLayout.getVisibility() == View.VISIBLE && mLecturerChatContentView.getVisibility() == View.VISIBLE) {
                    hideOtherViews(NO_SHOWING);
                } else {
                    showActionBarLayout(true);
                    hideRightContentLayout();
                    showChatContentView(true);
                    mCommunicationTipTv.setVisibility(View.GONE);
                }
                break;
            /*资料列表*/
            case SHOW_SOURCE_CONTENT:
                if (mSourceContentFL.getVisibility() != View.GONE && mSourceContentLV.getVisibility() != View.GONE) {
                    hideOtherViews(NO_SHOWING);
                } else {
                    showActionBarLayout(false);
                    hideFloatingContentLayout();
                    showSourceContentLayout(true);
                }
                break;
            /*显示回答问题布局*/
            case SHOW_ANSWER_QUESTION:
                // 设置按钮回答问题状态
                if (!m_liveStreamingOn) {
                    // Before streaming the answer buttons look disabled; while a question is being
                    // resumed they show that it is already being answered.
                    mAnswerBtn.setBackgroundResource(R.drawable.shape_answer_unenable_btn);
                    mAnswerBtn.setTextColor(getResources().getColor(R.color.white));
                    mNotAnswerBtn.setBackgroundResource(R.drawable.shape_not_answer_unenable_btn);
                    mNotAnswerBtn.setTextColor(getResources().getColor(R.color.gray_text_color_c9));

                } else {

                    if (mIsReAnswer) {
                        mAnswerBtn.setBackgroundResource(R.drawable.shape_answer_unenable_btn);
                        mAnswerBtn.setText(getString(R.string.answer_ing));
                        mAnswerBtn.setTextColor(getResources().getColor(R.color.white));
                        mNotAnswerBtn.setBackgroundResource(R.drawable.shape_not_answer_unenable_btn);
                        mNotAnswerBtn.setTextColor(getResources().getColor(R.color.gray_text_color_c9));
                    } else {
                        mAnswerBtn.setBackgroundResource(R.drawable.shape_answer_question_btn);
                        mAnswerBtn.setText(getString(R.string.answer_question));
                        mNotAnswerBtn.setBackgroundResource(R.drawable.shape_not_answer_btn);
                        mNotAnswerBtn.setTextColor(getResources().getColor(R.color.black));
                    }
                }
                hideFloatingContentLayout();
                showBottomLayout(false);
                showActionBarLayout(false);
                showSourceContentLayout(false);
                showAnswerQuestionLayout(true);
                // Stops any playing video and the pending no-operation message; with
                // wantShowTopOrBottom cleared, touches no longer restart that timer.
                if (mFullScreenVideo.isPlaying()) {
                    mFullScreenVideo.stopPlayback();
                }
                mHandler.removeMessages(MESSAGE_NO_OPERATION);
                mIsAnswering = true;
                wantShowTopOrBottom = false;
                break;
            /*隐藏回答问题布局*/
            case EXIT_ANSWER_QUESTION:
                showAnswerQuestionLayout(false);
                showBottomLayout(true);
                // Goes back to the question list; the recursive call opens that panel.
                hideOtherViews(SHOW_POSE_CONTENT);
                resetTimer();
                mIsAnswering = false;
                wantShowTopOrBottom = true;
                break;
            /*测验*/
            case SHOW_TEST_CONTENT:
                if (mSourceContentFL.getVisibility() != View.GONE && mTestContentLV.getVisibility() != View.GONE) {
                    hideOtherViews(NO_SHOWING);
                } else {
                    showActionBarLayout(false);
                    hideFloatingContentLayout();
                    showTestContentLayout(true);
                }
                break;
            /*休息一下*/
            case SHOW_BREAK_TIME:
                if (mSourceContentFL.getVisibility() != View.GONE && mBreakContentLV.getVisibility() != View.GONE) {
                    hideOtherViews(NO_SHOWING);
                } else {
                    showActionBarLayout(false);
                    hideFloatingContentLayout();
                    showBreakContentLayout(true);
                }
                break;
            /*显示测验结果*/
            case SHOW_TEST_STATISTICS:
                hideFloatingContentLayout();
                showBottomLayout(false);
                showActionBarLayout(false);
                showAnswerQuestionLayout(false);
                hideRightContentLayout();
                if (mFullScreenVideo.isPlaying()) {
                    mFullScreenVideo.stopPlayback();
                }
                mTestStatisticsRL.setVisibility(View.VISIBLE);
                mHandler.removeMessages(MESSAGE_NO_OPERATION);
                wantShowTopOrBottom = false;
                mIsOnclick = false;
                break;
            /*隐藏测验结果*/
            case EXIT_TEST_STATISTICS:
                showAnswerQuestionLayout(false);
                showBottomLayout(true);
                showActionBarLayout(true);
                hideRightContentLayout();
                resetTimer();
                mTestStatisticsRL.setVisibility(View.INVISIBLE);
                wantShowTopOrBottom = true;
                mIsOnclick = true;
                break;
            /*隐藏所有浮动和右边布局*/
            case NO_SHOWING:
                hideFloatingContentLayout();
                hideRightContentLayout();
                showActionBarLayout(true);
                showBottomLayout(true);
                break;
            default:
                break;
        }
        // The page buttons show only when neither the floating panel nor the right panel is
        // visible.
        if ((mFloatingContentLayout.getVisibility() != View.VISIBLE && mSourceContentFL.getVisibility() != View.VISIBLE)) {
            changePageBtnVisibility(true);
        } else {
            changePageBtnVisibility(false);
        }
    }

    /**
     * 设置显示或隐藏上部Bar
     */
    private void showActionBarLayout(boolean show) {
        // 判断ActionBar显示状态是否需要更改，避免界面加载重复
        boolean isShowActionBar = isActionBarVisible();
        // Changes, with an animation, only when the state differs, so repeated calls do not replay
        // the animation.
        if (isShowActionBar != show) {
            if (show) {
                mActionBarLL.setVisibility(View.VISIBLE);
                mActionBarLL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_top_in));
            } else {
                mActionBarLL.setVisibility(View.GONE);
                mActionBarLL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_top_out));
            }
        }
    }

    private boolean isActionBarVisible() {
        return mActionBarLL.getVisibility() == View.VISIBLE;
    }

    /**
     * 隐藏浮动布局
     */
    private void hideFloatingContentLayout() {
        if (mFloatingContentLayout.getVisibility() != View.GONE) {
            mFloatingContentLayout.setVisibility(View.GONE);
            mFloatingContentLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
        }
    }

    /**
     * 隐藏右边布局
     */
    private void hideRightContentLayout() {
        // The page buttons come back when the right panel closes.
        if (mSourceContentFL.getVisibility() != View.GONE) {
            changePageBtnVisibility(true);
            mSourceContentFL.setVisibility(View.GONE);
            mSourceContentFL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
        }
    }

    /**
     * 显示问答列表
     */
    private void showPoseContentView(boolean show) {
        if (show) {
            mLecturerChatContentView.setVisibility(View.GONE);
            mPoseLV.setVisibility(View.VISIBLE);
            mFloatingContentLayout.setVisibility(View.VISIBLE);
            mFloatingContentLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_in));
        } else {
            mFloatingContentLayout.setVisibility(View.GONE);
            mFloatingContentLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
        }
    }


    private int downX;

    private void showChatContentView(boolean isShow) {
        if (isShow) {
            mPoseLV.setVisibility(View.GONE);
            mLecturerChatContentView.setVisibility(View.VISIBLE);
            mFloatingContentLayout.setVisibility(View.VISIBLE);
            mFloatingContentLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_in));
        } else {
            mFloatingContentLayout.setVisibility(View.GONE);
            mFloatingContentLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
        }
    }

    private void showSourceContentLayout(boolean isShow) {
        if (isShow) {
            mTestContentLV.setVisibility(View.GONE);
            mSourceContentLV.setVisibility(View.VISIBLE);
            mBreakContentLV.setVisibility(View.GONE);
            mTestOrBreakBtn.setVisibility(View.GONE);
            mSourceContentFL.setVisibility(View.VISIBLE);
            mSourceContentFL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_in));
        } else {
            mSourceContentFL.setVisibility(View.GONE);
            mSourceContentFL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
        }
    }

    private void showTestContentLayout(boolean isShow) {
        if (isShow) {
            mSourceContentLV.setVisibility(View.GONE);
            mTestContentLV.setVisibility(View.VISIBLE);
            mBreakContentLV.setVisibility(View.GONE);
            if (mTestList != null && mTestList.size() > 0) {
                mTestOrBreakBtn.setText(R.string.test_publish);
                mTestOrBreakBtn.setVisibility(View.VISIBLE);
            } else {
                mTestOrBreakBtn.setVisibility(View.GONE);
            }
            mSourceContentFL.setVisibility(View.VISIBLE);
            mSourceContentFL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_in));

        } else {
            mTestOrBreakBtn.setVisibility(View.GONE);
            mSourceContentFL.setVisibility(View.GONE);
            mSourceContentFL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
        }
    }

    private void showBreakContentLayout(boolean isShow) {

        if (isShow) {
            mSourceContentLV.setVisibility(View.GONE);
            mTestContentLV.setVisibility(View.GONE);
            mBreakContentLV.setVisibility(View.VISIBLE);
            if (mBreakList != null && mBreakList.size() > 0) {
                mTestOrBreakBtn.setText(R.string.break_ok);
                mTestOrBreakBtn.setVisibility(View.VISIBLE);
            } else {
                mTestOrBreakBtn.setVisibility(View.GONE);
            }
            mSourceContentFL.setVisibility(View.VISIBLE);
            mSourceContentFL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_in));

        } else {
            mTestOrBreakBtn.setVisibility(View.GONE);
            mSourceContentFL.setVisibility(View.GONE);
            mSourceContentFL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
        }
    }

    private void showBottomLayout(boolean isShow) {
        boolean isShowing = isBottomLayoutVisible();
        if (isShowing != isShow) {
            if (isShow) {
                mFullScreenBottomLL.setVisibility(View.VISIBLE);
                mFullScreenBottomLL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_in));
            } else {
                mFullScreenBottomLL.setVisibility(View.GONE);
                mFullScreenBottomLL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
            }
        }
    }

    private boolean isBottomLayoutVisible() {
        return mFullScreenBottomLL.getVisibility() == View.VISIBLE;
    }

    private void showAnswerQuestionLayout(boolean isShow) {
        if (isShow) {
            mFullScreenAnswerRL.setVisibility(View.VISIBLE);
        } else {
            mFullScreenAnswerRL.setVisibility(View.GONE);
        }
    }

    private void showWxShareWindow(View v) {
        mWxShareWindow = new WxShareWindow(mContext, this);
        mWxShareWindow.setShareData(mLectureTitle, mLectureDesc, mLectureId);
        mWxShareWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    /**
     * Handles the buttons registered in initView; the start and pause buttons have their own
     * listeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_full_screen:
                if (mFloatingContentLayout.getVisibility() != View.GONE) {
                    mFloatingContentLayout.setVisibility(View.GONE);
                    mFloatingContentLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
                } else if (mSourceContentFL.getVisibility() != View.GONE) {
                    hideOtherViews(NO_SHOWING);
                } else {
                    hideRightContentLayout();
                    changeTopAndBottomLayout();
                    changePageBtnVisibility(true);
                }
                break;
            case R.id.btn_last_page:
                mIsTeacherExplainingQuestion = false;
                showPrevPage();
                break;
            case R.id.btn_next_page:
                mIsTeacherExplainingQuestion = false;
                showNextPage();
                break;
            case R.id.btn_test_break:
                // The shared button's text shows which panel is open; showTestContentLayout and
                // showBreakContentLayout set it.
                if (mTestOrBreakBtn.getText().equals(getString(R.string.test_publish))) {
                    mIsPublish = true;
                    //试题发布
                    mHandler.sendEmptyMessage(TESTPUBLISH);
                } else if (mTestOrBreakBtn.getText().equals(getString(R.string.break_ok))) {
                    mIsBreak = true;
                    //讲座中断
                    mHandler.sendEmptyMessage(BREAK);
                }
                break;
            case R.id.btn_pose_content:
                questionNum = 0;
                mPoseNumTV.setVisibility(View.INVISIBLE);
                mQuestionNote.setVisibility(View.VISIBLE);
                hideOtherViews(SHOW_POSE_CONTENT);
                showBottomLayout(true);
                break;
            case R.id.btn_chat_content:
                mQuestionNote.setVisibility(View.GONE);
                hideOtherViews(SHOW_CHAT_CONTENT);
                showBottomLayout(true);
                break;
            case R.id.btn_sound:
                changeSound();
                break;
            case R.id.btn_test:
                // Once a test has had a first statistics reply (mFirstFlag not "1") and the live
                // is running, this opens the statistics overlay; otherwise it opens the test list.
                if (!mFirstFlag.equals("1")) {
                    if (mStartLiveBtn.getVisibility() != View.VISIBLE) {
                        getTestStatisticsInfo();
                        hideOtherViews(SHOW_TEST_STATISTICS);
                    } else {
                        showBottomLayout(true);
                        hideOtherViews(SHOW_TEST_CONTENT);
                    }
                } else {
                    showBottomLayout(true);
                    hideOtherViews(SHOW_TEST_CONTENT);
                }

                break;
            case R.id.btn_rest:
                hideOtherViews(SHOW_BREAK_TIME);
                showBottomLayout(true);
                break;
            case R.id.btn_sourse_content:
                hideOtherViews(SHOW_SOURCE_CONTENT);
                showBottomLayout(true);
                break;
            case R.id.iv_full_screen_gridview_img:
                mFullScreenGridViewIM.setVisibility(View.GONE);
                break;
            case R.id.lv_img_btn_left:
                // While live, leaving goes through the quit dialog; otherwise it leaves at once.
                if (mPauseLiveBtn.getVisibility() == View.VISIBLE) {
                    newQuitDialog.showDialog();
                } else {
                    if (m_liveIsOpening == true) {
                        m_tryToStopLivestreaming = true;
                        mIsSureExit = true;
                    }
                    mIsCloseLive = true;
                    if (!isExiting) {
                        isExiting = true;
                        if (mLectureRoom != null && mIsUpdateMember) {
                            deleteMember(mLectureRoom, LoginHelper.getLoginUserId());
                        } else {
                            setQuitLive();
                        }
                    }
                }
                break;
            case R.id.lv_img_share_right:
                // Search 0 with public 0 is refused, search 1 with public 0 asks first, and both 1
                // opens the share window; any other pair does nothing.
                if (!TextUtils.isEmpty(mLectureTitle) && !TextUtils.isEmpty(mLectureDesc)) {
                    if (mSearchFlag == 0 && mPublicFlag == 0) {
                        ToastUtil.showToast(this, getString(R.string.private_lectrue));
                        return;
                    }
                    if (mSearchFlag == 1 && mPublicFlag == 0) {
                        mSharePointDialog.showDialog();
                        return;
                    }
                    if (mSearchFlag == 1 && mPublicFlag == 1) {
                        showWxShareWindow(v);
                        return;
                    }
                } else {
                    ToastUtil.showToast(this, R.string.msg_information_incomplete);
                    return;
                }
                break;
            case R.id.iv_exit_answer_question: {
                hideOtherViews(EXIT_ANSWER_QUESTION);
                int sourceOrder;
                int page;
                // A resumed question returns to the page from the live info, otherwise to
                // synPlay's current page, and either one is reported to the server.
                if (mIsReAnswer) {
                    sourceOrder = mLastSourceOrder;
                    page = mLastPageNum;
                    mIsReAnswer = false;
                } else {
                    sourceOrder = synPlay.getResOrder();
                    page = synPlay.getPageNumber();
                }
                Map<String, String> resourceMap = synPlay.getLectureResourceUrl(sourceOrder, page);
                if (resourceMap == null) {
                    synPlay.selectView(null);

                } else {
                    String path = resourceMap.get("resSubPath");
                    synPlay.selectView(path);
                }
                setCurrentPage(null);
                break;
            }
            case R.id.tv_last_question:
                // The index is clamped to the list, and at either end a toast appears and the view
                // stays the same.
                chooseItemPosition--;
                if (chooseItemPosition < 0) {
                    ToastUtil.showToast(mContext, "目前已经是第一个提问");
                    chooseItemPosition = 0;
                } else {
                    setAnswerQuestion();
                }
                break;
            case R.id.btn_not_answer_question:
                if (!m_liveIsOpening) {
                    Toast.makeText(getApplicationContext(), R.string.nostart_nooperate, Toast.LENGTH_SHORT).show();
                } else {
                    // A resumed question cannot be ignored or answered again from these buttons.
                    if (!mIsReAnswer) {
                        quesId = mCurrentQuestion.getQuestionId();
                        setIgnoreQuestion();
                        getQuestionList(mActionBarLL);
                    }
                }
                break;
            case R.id.btn_answer_question:
                if (!m_liveIsOpening) {
                    Toast.makeText(getApplicationContext(), R.string.nostart_nooperate, Toast.LENGTH_SHORT).show();
                } else {
                    if (!mIsReAnswer) {
                        if (mIsRtmpUrlError) {
                            ToastUtil.showToast(mContext, getString(R.string.network_error_show_source));
                        } else {
                            setQuestion();
                            mAnswerBtn.setBackgroundResource(R.drawable.shape_answer_unenable_btn);
                            mAnswerBtn.setText(R.string.answer_ing);
                            mAnswerBtn.setTextColor(getResources().getColor(R.color.white));
                            mNotAnswerBtn.setBackgroundResource(R.drawable.shape_not_answer_unenable_btn);
                            mNotAnswerBtn.setTextColor(getResources().getColor(R.color.gray_text_color_c9));
                            mIsTeacherExplainingQuestion = true;
                        }
                    }

                }
                break;
            case R.id.tv_next_question:
                chooseItemPosition++;
                if (chooseItemPosition >= mPoseList.size()) {
                    ToastUtil.showToast(mContext, "目前已经是最后一个提问");
                    chooseItemPosition = mPoseList.size() - 1;
                } else {
                    setAnswerQuestion();
                }
                break;
            case R.id.tv_test_statistics_close:
                hideOtherViews(EXIT_TEST_STATISTICS);
                break;
        }

    }

    /**
     * A horizontal move of more than 100 px between down and up turns the page: rightward is
     * previous, leftward is next. A shorter move is a tap that closes a panel or toggles the bars.
     * While the answer view is up, touches are consumed and do nothing.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = (int) event.getX();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            upX = (int) event.getX();
            if (mIsAnswering) {
                return true;
            } else if (upX - downX > 100) {
                mIsTeacherExplainingQuestion = false;
                showPrevPage();
                return true;
            } else if (downX - upX > 100) {
                mIsTeacherExplainingQuestion = false;
                showNextPage();
                return true;
            } else {
                if (mIsOnclick) {
                    hideRightContentLayout();
                    if (mFloatingContentLayout.getVisibility() != View.GONE) {
                        mFloatingContentLayout.setVisibility(View.GONE);
                        mFloatingContentLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
                    } else if (mSourceContentFL.getVisibility() != View.GONE) {
                        hideOtherViews(NO_SHOWING);
                    } else {
                        changeTopAndBottomLayout();
                    }
                }
                return true;
            }
        }
        return false;
    }


    /**
     * Shows synPlay's current resource and reports it; does nothing when there are no sources.
     */
    public void sendAndShowCurrentPage() {
        if (mSourceList.size() != 0) {
            synPlay.selectView(synPlay.getCurrentResource());
            setCurrentPage(null);
        }

    }

    /**
     * pageFilp(-1) and pageFilp(1) give the path of the previous or next page; both are blocked
     * while the URL error is set.
     */
    public void showPrevPage() {
        if (mIsRtmpUrlError) {
            ToastUtil.showToast(mContext, getString(R.string.network_error_show_source));
        } else {
            if (mSourceList.size() != 0) {
                final String path = synPlay.pageFilp(-1);
                synPlay.selectView(path);
                setCurrentPage(null);
            }
        }
    }

    public void showNextPage() {
        if (mIsRtmpUrlError) {
            ToastUtil.showToast(mContext, getString(R.string.network_error_show_source));
        } else {
            if (mSourceList.size() != 0) {
                final String path = synPlay.pageFilp(1);
                synPlay.selectView(path);
                setCurrentPage(null);
            }
        }
    }

    /**
     * Reports leaving with the seconds of the unfinished 180-second window, so 400 s sends 40.
     * Success deletes the local learning state, and failure saves it. Either way the quit half is
     * marked and EXIT_LIVE_SUCCESS is posted.
     */
    private void setQuitLive() {
        if (!isQuiting) {
            isQuiting = true;
            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("access_token", mAccessToken);
            requestParams.put("lectureId", mLectureId);
            requestParams.put("liveId", mCurLiveId);
            requestParams.put("learningTime", String.valueOf(seconds % 180));
            StringJsonObjectRequest<Boolean> requestaa = new StringJsonObjectRequest<>(mConfig.QUIT_LIVE,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            mUserEventState.setLearningTime(seconds % 180);
                            UserEventDao.getInstance().save(mUserEventState);
                            isExiting = false;
                            isQuiting = false;
                            mIsCount = false;
                            mIsQuitLive = true;
                            mHandler.sendEmptyMessage(EXIT_LIVE_SUCCESS);
                        }
                    }, new StringJsonObjectRequest.Listener<Boolean>() {
                @Override
                public void onResponse(ObjectResult<Boolean> result) {
                    isExiting = false;
                    isQuiting = false;
                    boolean success = Result.defaultParser(mContext, result, true);
                    if (success) {
                        UserEventDao.getInstance().delete(mUserEventState);
                        Log.i("aaa", "deleteSuccess");
                    } else {
                        mUserEventState.setLearningTime(seconds % 180);
                        UserEventDao.getInstance().save(mUserEventState);
                    }

                    mIsCount = false;
                    mIsQuitLive = true;
                    mHandler.sendEmptyMessage(EXIT_LIVE_SUCCESS);

                }
            }, Boolean.class, requestParams);
            addShortRequest(requestaa);
        }
    }

    /**
     * Posts one window's learning time; success stores 0 locally, so the saved row no longer holds
     * it.
     */
    private void updateUserEventState(final UserEventState userEvent) {
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("access_token", mAccessToken);
        requestParams.put("liveId", mCurLiveId);
        requestParams.put("circleId", "0");
        requestParams.put("learningTime", String.valueOf(userEvent.getLearningTime()));
        requestParams.put("type", "0");
        StringJsonObjectRequest<Boolean> requestaa = new StringJsonObjectRequest<>(mConfig.UPDATE_USER_EVENT_STATE,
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
                    Log.i("aaa", "save");
                }
            }
        }, Boolean.class, requestParams);
        addDefaultRequest(requestaa);
    }



    //实时评论
    private LandscapeChatContentView mLecturerChatContentView;

    /**
     * Writes a type 5 command and keeps its time. generateLiveScript removes the time between this
     * pause and the next command, and record uses mPauseTime as the end of the previous file.
     */
    public void recordLivingPauseCmd() {
        Long mCurrentTime = System.currentTimeMillis();
        CommandDao.getInstance().addCommand(Integer.valueOf(mLectureId), mCurrentTime, 5, "paused");
        mPauseTime = mCurrentTime;
        mMicrophoneVoiceIv.setVisibility(View.GONE);
    }

    /**
     * Builds the script, writes it to a file and uploads it; mUploadResponse then ends the live or
     * submits it, according to mOverFlag.
     */
    public void closeLive(){
        String script = generateLiveScript();
        String fileFullPath = writeCommandsToFile(script);
        uploadCommandsFile(fileFullPath);
    }

    /**
     * Turns the stored commands into a timeline with pauses removed. For example, commands at
     * 1000, a pause at 2000 and the next command at 5000 give that last command time 2000, because
     * the 3000 ms gap is subtracted. Pause commands are left out. When not ending, a type 0
     * command at the current time is appended, and the result is wrapped with version 2.1.
     */
    public String generateLiveScript() {
        long toTime = 0;
        long pauseCmdTime = -1;
        JSONObject json = new JSONObject();
        try {
            json.put("ver", "2.1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray jsonArray = new JSONArray();
        List<Command> commondList = CommandDao.getInstance().getLectureCommands(Integer.valueOf(mLectureId));

        if (mOverFlag != OVER_FLAG_END) {
            Command command = new Command();
            command.setLectureId(Integer.valueOf(mLectureId));
            command.setTime(System.currentTimeMillis());
            command.setType(0);
            command.setContent("");
            commondList.add(command);
        }

        long startTime = 0;
        long endTime = 0;
        for (int i = 0; commondList != null && i < commondList.size(); i++) {
            Command command = commondList.get(i);
            if (command.getType() == 5) {
                pauseCmdTime = command.getTime();
            } else {
                // 去掉暂停期间的时长
                if (pauseCmdTime != -1) {
                    toTime = toTime + (command.getTime() - pauseCmdTime);
                    pauseCmdTime = -1;
                }
                long mCurrentTime = command.getTime() - toTime;

                try {
                    JSONObject cj = new JSONObject();
                    cj.put("content", command.getContent());
                    cj.put("type", command.getType());
                    cj.put("time", mCurrentTime);

                    // startTime comes from index 0 and endTime from the last index, each only when
                    // that command is not a pause; their difference is the live duration.
                    if (i == 0) {
                        startTime = mCurrentTime;
                    } else if (i == commondList.size() - 1) {
                        endTime = mCurrentTime;
                    }

                    jsonArray.put(cj);
                    json.put("script", jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        mUploadController.setLiveDuration(endTime - startTime);
        mLiveDuration = endTime - startTime;
        String liveScript;
        if(mOverFlag == OVER_FLAG_END){
            liveScript = jsonArray.toString();
        }else {
            liveScript = json.toString();
        }
        Log.e("script", liveScript);
        return liveScript;
    }

    /**
     * Writes the script to a commands.txt for this live under the downloads folder and returns its
     * path, or null if writing failed.
     */
    public String writeCommandsToFile(String liveScript){
        String sd = AppDirsUtil.getDownloadsDir();
        String path = sd + File.separator + "source" + File.separator + "lecutre_commands_" + mCurLiveId;
        String fileName = "commands.txt";
        String strFile = path + "/" + fileName;
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                Log.d("TestFile", "Create the folder:" + strFile);
                f.getParentFile().mkdirs();
                f.createNewFile();
            }
            BufferedWriter output = new BufferedWriter(new FileWriter(strFile));
            output.write(liveScript);
            output.close();
        } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
            strFile = null;
        }
        return strFile;
    }

    public void uploadCommandsFile(String filePath){
        UploadEngine.uploadFile(filePath, mLoginUser.getUserId(), null, null, mUploadResponse);
    }

    /**
     * Ends the live on the server with the script URL. Success clears the stored commands, records
     * the URL on the LiveRecord rows and finishes. A network error also finishes, while a refusal
     * from the server only clears mIsClosing.
     */
    private void doCloseLive(final String fileHttpUrl) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("liveId", mCurLiveId);
        params.put("scripturl", fileHttpUrl);
        Log.e("...........liveId: ", mCurLiveId);
        Log.e("...........scripturl: ", fileHttpUrl);
        StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().CLOSE_LIVE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                mIsCloseLive = true;
                mIsClosing = false;
                mHandler.sendEmptyMessage(EXIT_LIVE_SUCCESS);
            }
        }, new StringJsonObjectRequest.Listener<Void>() {
            @Override
            public void onResponse(ObjectResult<Void> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                if (success) {
                    if (mHandler.hasMessages(EXIT_LIVE_SUCCESS)) {
                        mHandler.removeMessages(EXIT_LIVE_SUCCESS);
                    }
                    CommandDao.getInstance().clearLectureCommands(Integer.valueOf(mLectureId));
                    int i = LiveRecordDao.getInstance().updateLiveRecordList(mCurLiveId, fileHttpUrl);
                    Log.e("mjnUpdateLiveRecord", i+"");
                    mIsCloseLive = true;
                    mHandler.sendEmptyMessage(EXIT_LIVE_SUCCESS);
                }
                mIsClosing = false;
            }
        }, Void.class, params);
        addShortRequest(request);
    }

    /**
     * Submits the script URL, its size, the live duration and mOverFlag; either result marks the
     * close half and posts EXIT_LIVE_SUCCESS.
     */
    private void setFileUrl(final String fileHttpUrl){
        String sd = AppDirsUtil.getDownloadsDir();
        String path = sd + File.separator + "source" + File.separator +  "lecutre_commands_" + mCurLiveId + File.separator + "commands.txt";
        long script_size = GetFileSizeUtil.getFileSize(new File(path));
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", LoginHelper.getAccessToken());
        params.put("liveId", mCurLiveId);
        params.put("script", fileHttpUrl);
        params.put("script_size", String.valueOf(script_size));
        params.put("totalTime", String.valueOf(mLiveDuration));
        params.put("overFlag", String.valueOf(mOverFlag));
        StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().SUBMIT_LOCAL_RECORD, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                ToastUtil.showErrorNet(LecturerLiveRoomActivity.this);

                mIsCloseLive = true;
                mIsClosing = false;
                mHandler.sendEmptyMessage(EXIT_LIVE_SUCCESS);
            }
        }, new StringJsonObjectRequest.Listener<Void>() {
            @Override
            public void onResponse(ObjectResult<Void> result) {
                Result.defaultParser(LecturerLiveRoomActivity.this, result, true);
                mIsCloseLive = true;
                mIsClosing = false;
                mHandler.sendEmptyMessage(EXIT_LIVE_SUCCESS);
            }
        }, Void.class, params);
        addDefaultRequest(request);
    }

    /**
     * Mutes or unmutes by pausing or resuming the audio stream, and swaps the button's top image;
     * does nothing before the capture exists.
     */
    private void changeSound() {
        if (mLSMediaCapture == null) {
            return;
        }
        Drawable drawable;
        if (isMicrophoneOpen) {
            drawable = getResources().getDrawable(R.drawable.im_btn_sound_off);
            mLSMediaCapture.pauseAudioLiveStream();
        } else {
            drawable = getResources().getDrawable(R.drawable.im_btn_sound_on);
            mLSMediaCapture.resumeAudioLiveStream();
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mSoundBtn.setCompoundDrawables(null, drawable, null, null);
        isMicrophoneOpen = !isMicrophoneOpen;
    }

    private void hideAllView() {
        hideFloatingContentLayout();
        hideRightContentLayout();
        showActionBarLayout(false);
    }

    private void hideSourceContentView() {
        hideFloatingContentLayout();
        hideRightContentLayout();
        showActionBarLayout(true);
        showBottomLayout(true);
    }

    /**
     * Each touch, except while the answer or statistics overlay is shown, restarts the 5-second
     * no-operation message.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (wantShowTopOrBottom) {
            resetTimer();
        }
        return super.dispatchTouchEvent(ev);
    }

    private void resetTimer() {
        if (mHandler.hasMessages(MESSAGE_NO_OPERATION)) {
            mHandler.removeMessages(MESSAGE_NO_OPERATION);
        }
        Message msg = mHandler.obtainMessage(MESSAGE_NO_OPERATION);
        mHandler.sendMessageDelayed(msg, 5000L);
    }

    //阅读推送通知
    private void makePushMsgRead() {
        // For each unread new-living push whose JSON names this live, asks the shared handler to
        // mark it read and lowers the unread count, never below 0.
        List<PushMessage> pushMessageList = PushMessageDao.getInstance().queryNotReadByTypeAndToUserId(PushType.TYPE_NEW_LIVING, mLoginUser.getUserId());
        if (pushMessageList != null && pushMessageList.size() > 0) {
            for (int i = 0; i < pushMessageList.size(); i++) {
                if (parseMsgToJson(pushMessageList.get(i).getContent())) {
                    try {
                        String liveId = mPushJson.getString("liveId");
                        if (TextUtils.isEmpty(liveId))
                            continue;
                        if (liveId.equals(mCurLiveId)) {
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
     * Returns whether msg is JSON. On success mPushJson holds the parsed object; on failure it
     * keeps its earlier value.
     */
    private boolean parseMsgToJson(String msg) {
        boolean isJson = false;
        if (!TextUtils.isEmpty(msg)) {
            try {
                mPushJson = new JSONObject(msg);
                isJson = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return isJson;
    }

    private void joinMucChat() {
        // Joins the room, asking for history from the friend row's timeSend, or from now when
        // there is no row. A false result schedules MSG_JOIN_ROOM_RETRY one second later. mService
        // must already be connected.
        Friend friend = FriendDao.getInstance().getFriend(mLoginUser.getUserId(), mRoomJid);
        int lastSeconds;
        if (friend == null) {
            lastSeconds = TimeUtils.sk_time_current_time();
        } else {
            lastSeconds = friend.getTimeSend();
        }
        boolean result = mService.joinMucChat(mRoomJid, mLoginUser.getNickName(), lastSeconds);
        if (!result) {
            Message msg = mHandler.obtainMessage(MSG_JOIN_ROOM_RETRY);
            mHandler.sendMessageDelayed(msg, 1000);
        } else {
            mIsJoinMuc = true;
        }
    }

    private void exitMucChat() {
        // Removing the room's friend row means a later join asks for history from the current
        // time.
        Friend friend = FriendDao.getInstance().getFriend(mLoginUser.getUserId(), mRoomJid);
        if (friend != null) {
            FriendDao.getInstance().deleteFriend(mLoginUser.getUserId(), mRoomJid);
        }
        if (mService != null) {
            Log.e(TAG, "......exitMucChat");
            mService.exitMucChat(mRoomJid);
        }
    }

    @Override
    public void onMessageSendStateChange(int messageState, int msg_id) {
        // Updates the state of the matching message and redraws; an id that is not loaded is
        // ignored.
        for (int i = 0; i < mChatMessages.size(); i++) {
            ChatMessage message = mChatMessages.get(i);
            if (msg_id == message.get_id()) {
                message.setMessageState(messageState);
                mLecturerChatContentView.notifyDataSetInvalidated();
                break;
            }
        }
    }

    @Override
    public boolean onNewMessage(String fromUserId, ChatMessage message, boolean isGroupMsg) {
        // Only group messages from this room are handled, and true is returned only for the types
        // handled below.
        if (isGroupMsg && mRoomJid.compareToIgnoreCase(fromUserId) == 0) {
            switch (message.getType()) {
                case 1:
                case 2:
                    mChatMessages.add(message);
                    mLecturerChatContentView.notifyDataSetInvalidated();
                    if (mFloatingContentLayout.getVisibility() == View.VISIBLE && mLecturerChatContentView.getVisibility() == View.VISIBLE) {
                        mCommunicationTipTv.setVisibility(View.GONE);
                    } else {
                        mCommunicationTipTv.setVisibility(View.VISIBLE);
                    }
                    return true;
                case 403:
                    questionNum++;
                    if ((mFloatingContentLayout.getVisibility() == View.VISIBLE && mPoseLV.getVisibility() == View.VISIBLE)
                            || mFullScreenAnswerRL.getVisibility() == View.VISIBLE) {
                        mPoseNumTV.setVisibility(View.GONE);
                    } else {
                        mPoseNumTV.setVisibility(View.VISIBLE);
                    }

                    getQuestionList(mActionBarLL);
                    return true;
                // A count pushed below zero is reset to 1.
                case 904:
                    mPersonNum--;
                    if (mPersonNum < 0) {
                        mPersonNum = 1;
                    }
                    mActionBarPersonNumTv.setText(String.valueOf(mPersonNum));
                    return true;
                case 907:
                    mPersonNum++;
                    mActionBarPersonNumTv.setText(String.valueOf(mPersonNum));
                    return true;
                // Reads the current like count from the text, adds one and writes it back.
                case 1000:
                    int like = Integer.parseInt(mActionBarLikeNumTv.getText().toString());
                    like++;
                    mActionBarLikeNumTv.setText(String.valueOf(like));
                    return true;
            }
        }
        return false;
    }

    @Override
    public void onAuthStateChange(int authState) {
        // Only state 3 allows starting; states 1 and 2 block the start button.
        if (authState == 1) {
            mIsXmppSuccess = false;
        } else if (authState == 2) {
            mIsXmppSuccess = false;
        } else if (authState == 3) {
            mIsXmppSuccess = true;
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

    @Override
    public void onSendAgain(ChatMessage message) {
        // Resends only message types 1 and 2 to the room.
        if (message.getType() == 1 || message.getType() == 2) {
            mService.sendMucChatMessage(mRoomJid, message);
        }
    }


	// 摄像头闭麦按钮状态的图片
	private ImageView mMicrophoneVoiceIv;
	// 全屏局部显示页面的图片
	private ImageView mFullScreenGridViewIM;
	// 全屏视频播放
	private VideoView mFullScreenVideo;
	// 暂停直播
	private ImageButton mPauseLiveBtn;

	// 网络情况
	private TextView mNetworkRemindTV;
	// 网络情况
	private LinearLayout mLLNetworkRemind;

	// 正常网络状态判断计数阈值
	private int mC2;
	// 老师机网络异常判断计数阈值
	private int mC1;
	// 老师机码率正常参考
	private int mT2;
	// 老师机码率异常参考
	private int mT1;
	// 是否站在老师机角度判断网络状态
	private boolean mIsTeacherOpen;
	// 暂存当前播放位置
	private int mVideoCurrentPosition;


	/**
	 * Capture library callback, with codes named by the log lines. Failures 5, 16 and 3 mark a
	 * re-init and stop the stream; init failures 0 and 2 retry init at once; URL error 8 also sets
	 * mIsRtmpUrlError; finished start 24 clears it; finished stop 25 restarts or schedules the
	 * banner check; 35 carries statistics.
	 */
	@Override
	public void handleMessage(int what, Object obj) {
		switch (what) {
			case 5:
				Log.e("LecturerLiveRoomActivity", " in handleMessage, MSG_AUDIO_PROCESS_ERROR");
				// 音频工作异常（正常应该不会出现）
				mNetworkRemindTV.setText(R.string.app_push_live_streaming_err);
				mNeedReInitNELive = true;
				m_tryToStopLivestreaming = true;
				stopLiveStreaming();
				break;
			case 16:
				Log.e("LecturerLiveRoomActivity", " in handleMessage, MSG_AUDIO_START_RECORDING_ERROR");
				mNeedReInitNELive = true;
				m_tryToStopLivestreaming = true;
				stopLiveStreaming();
				break;
			case 3:
				Log.e("LecturerLiveRoomActivity", " in handleMessage, MSG_START_LIVESTREAMING_ERROR");
				mNeedReInitNELive = true;
				m_tryToStopLivestreaming = true;
				stopLiveStreaming();
				break;
			case 4:
				Log.e("LecturerLiveRoomActivity", " in handleMessage, MSG_STOP_LIVESTREAMING_ERROR");
				break;
			// 推流开始前需要重新初始化
			case 0:
			case 2:
				// stopLiveStreaming may have set the instance to null, and then a full init is
				// needed.
				if(mLSMediaCapture == null){
					initNELive();
				} else {
					initLiveStream();
				}
				Log.e("LecturerLiveRoomActivity", " in handleMessage, MSG_INIT_LIVESTREAMING_AUDIO_ERROR");
				mNetworkRemindTV.setText(R.string.app_push_live_streaming_err);
				break;
			case 8:
				Log.e("LecturerLiveRoomActivity", " in handleMessage, MSG_RTMP_URL_ERROR");
				//当推流URL出现问题,流可能正在推也可能没有推,所以需要将变量置为true
				//这样,如果网络改变了,onNetWorkStatusChangeEx会知道这个情况
				mLiveStreamingReleaseFinished = false;
				mNeedReInitNELive = true;
				mIsRtmpUrlError = true;
				m_tryToStopLivestreaming = true;
				mMicrophoneVoiceIv.setVisibility(View.GONE);
				stopLiveStreaming();
				break;
			case 9:
				Log.e("LecturerLiveRoomActivity", " in handleMessage, MSG_URL_NOT_AUTH");
				// 该值代表rtmpurl不再有效
				break;
			case 24:
				Log.e("LecturerLiveRoomActivity", " in handleMessage, MSG_START_LIVESTREAMING_FINISHED");
				mIsRtmpUrlError = false;
				break;
			case 25:
				Log.e("LecturerLiveRoomActivity", " in handleMessage, MSG_STOP_LIVESTREAMING_FINISHED");
				m_liveStreamingOn = false;
				mLiveStreamingReleaseFinished = true;
				// Without a URL error, a stop after a failure is followed at once by re-init and
				// start. Otherwise the restart waits for the network, the banner check runs in 15
				// s, and a NEPushSDKReleaseFinished broadcast announces the release.
				if(mNeedReInitNELive && !mIsRtmpUrlError) {
					mNeedReInitNELive = false;
					if (mLSMediaCapture == null) {
						initNELive();
					} else {
						initLiveStream();
					}
					startAV();
				} else {
					if (mHandler.hasMessages(MSG_RTMP_URL_ERROR_PROCESS_CHECK)) {
						mHandler.removeMessages(MSG_RTMP_URL_ERROR_PROCESS_CHECK);
					}
					mHandler.sendEmptyMessageDelayed(MSG_RTMP_URL_ERROR_PROCESS_CHECK, TIME_CHECK_RTMP_URL_ERROR_PROCESS_RESULT);
					Intent intent = new Intent();
					intent.setAction("NEPushSDKReleaseFinished");
					sendBroadcast(intent);
				}
				break;
			case 28:
				Log.e("LecturerLiveRoomActivity", " in handleMessage, MSG_STOP_AUDIO_CAPTURE_FINISHED");
				break;
			// 推流统计信息
			case 35:
				mStatistics = (Statistics)obj;
				mSample = mStatistics.audioRealSendBitRate;
				// The banner is hidden on every statistics report, URL-error text included, and is
				// shown again below only by the weak-signal count.
				if(mLLNetworkRemind.getVisibility() != View.GONE)
					mLLNetworkRemind.setVisibility(View.GONE);
				if (!mIsTeacherOpen)
					break;
				Log.e("LecturerLiveRoomActivity", "sample:" + mStatistics.audioRealSendBitRate);
				// The thresholds are percentages of mR, using integer division. For example,
				// mR=64, mT1=50 and mT2=80 give weak below 32 and normal above 51.
				if (mSample < mR * mT1/100) {
					mC2Num = 0;
					mC1Num ++;
					// mC1 weak samples in a row show the weak banner; with mC1 3 it is the third
					// in a row. Any sample that is not weak resets the count.
					if (mC1Num >= mC1) {
						mState = false;
						mNetworkRemindTV.setText(R.string.weakly_connected);
						if (mLLNetworkRemind.getVisibility() == View.GONE) {
							mLLNetworkRemind.setVisibility(View.VISIBLE);
						}
					}
				} else if (mSample > mR * mT2/100) {
					mC1Num = 0;
					mC2Num ++;
					// mC2 strong samples in a row mark the state normal and hide the banner.
					if (mC2Num >= mC2) {
						mState = true;
						if (mLLNetworkRemind.getVisibility()!= View.GONE) {
							mNetworkRemindTV.setText(R.string.normal_connnected);
							mLLNetworkRemind.setVisibility(View.GONE);
						}
					}
				} else {
					mC1Num = 0;
					mC2Num = 0;
					if (mLLNetworkRemind.getVisibility()!= View.GONE) {
						mLLNetworkRemind.setVisibility(View.GONE);
					}
				}

				break;
			default:
				break;
		}
	}

	@Override
	public void onNetWorkStatusChange(boolean isConnected) {
	}

	@Override
	public void onNetWorkStatusChangeEx(boolean hasNet) {
		mIsNetworkConnected = hasNet;
		if(hasNet) {
			if(mIsRtmpUrlError && mNeedReInitNELive) {	//正在直播有过RTMPURL异常
				if (mLiveStreamingReleaseFinished) {	//如果直播已经释放完毕
					mNeedReInitNELive = false;
					mLiveStreamingReleaseFinished = false;
					initNELive();
					startAV();
					// 网络异常的关闭的时候需要的操作
					if(!mIsBreaking){
						CommandDao.getInstance().addCommand(Integer.valueOf(mLectureId), System.currentTimeMillis(),
								synPlay.getLastCommand().getType(), synPlay.getLastCommand().getContent());
					}
				} else {
					mHandler.sendEmptyMessage(MSG_NE_INIT_CHECK_EXTERNAL);
				}
			}
		} else {
			if(m_liveStreamingOn) {		//正在直播，需要在网络断开后需要更新mIsRtmpUrlError状态
				mIsRtmpUrlError = true;
				mNeedReInitNELive = true;
				if(!mIsBreaking){
					recordLivingPauseCmd();
				}else {
					mNetworkCount ++;		// 断网使用
				}
			}
		}
	}

	@Override
	public void onNetWorkStatusOnlyGPRS() {
	}

	@Override
	public void onNetWorkStatusHasWifi() {
	}

	private void clearResDownloadCheckMsg() {
		if(mHandler.hasMessages(MSG_LIVE_DOWNLOAD_PROGRESS_CEHCK)) {
			mHandler.removeMessages(MSG_LIVE_DOWNLOAD_PROGRESS_CEHCK);
		}
	}

	private void bindResDownloadService() {
		// Binds only once and keeps the result, so onDestroy unbinds only after a successful bind.
		if(!mDownloadServiceBind) {
			Intent intent = new Intent().setClass(mContext, DownloadSourceService.class);
			mDownloadServiceBind = mContext.bindService(intent, mDownloadResServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}
	private void unbindResDownloadService() {
		if(mDownloadServiceBind) {
			mContext.unbindService(mDownloadResServiceConnection);
		}
	}

	@Override
	protected void onPause() {
		// Keeps audio encoding in the background unless the stream is being stopped; the matching
		// resume in onResume is skipped during a break.
		if (mLSMediaCapture != null && !m_tryToStopLivestreaming) {
			mLSMediaCapture.backgroundAudioEncode();
		}
		if (mFullScreenVideo.isPlaying()) {
			mIsNeedPlay = true;
			mFullScreenVideo.pause();
			mVideoCurrentPosition = mFullScreenVideo.getCurrentPosition();
		}
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The video restarts at the position saved in onPause.
		if (mLSMediaCapture != null && !mIsBreaking) {
			mLSMediaCapture.resumeAudioEncode();
		}
		if (mIsNeedPlay) {
			mFullScreenVideo.start();
			mFullScreenVideo.seekTo(mVideoCurrentPosition);
			mIsNeedPlay = false;
		}
	}

	private void sendResDownloadCheckMsg() {
		Message msg = mHandler.obtainMessage(MSG_LIVE_DOWNLOAD_PROGRESS_CEHCK);
		mHandler.sendMessageDelayed(msg, 1000);
	}

	@SuppressWarnings("unused")
	private void startCoreService() {
		Intent startIntent = CoreService.getIntent(this, mLoginUser.getUserId(), mLoginUser.getPassword(), mLoginUser.getNickName());
		startService(startIntent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A zoomed image is closed first, and the key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (mFullScreenGridViewIM.getVisibility() != View.GONE) {
				mFullScreenGridViewIM.setVisibility(View.GONE);
				return false;
			}
			if (mPauseLiveBtn.getVisibility() == View.VISIBLE) {
				newQuitDialog.showDialog();
				return true;
			} else {
				if (m_liveIsOpening) {
					m_tryToStopLivestreaming =true;
					mIsSureExit = true;
				}
				mIsCloseLive = true;
				if (!isExiting) {
					isExiting = true;
					if (mLectureRoom != null && mIsUpdateMember) {
						deleteMember(mLectureRoom, LoginHelper.getLoginUserId());
					} else {
						setQuitLive();
					}
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stops every Handler timer, removes the listeners and the receiver, releases the capture and
	 * closes the MP3 before saveData names the files. An open live gets a pause command, so the
	 * stored script ends paused.
	 */
	@Override
	protected void onDestroy() {
		MyApplication.getInstance().removeOneAcitityJA(mCurLiveId, "liveId");
	    mIsRecording = false;
		if (mHandler != null) {
			if (mHandler.hasMessages(MSG_NE_INIT_CHECK_EXTERNAL)) {
				mHandler.removeMessages(MSG_NE_INIT_CHECK_EXTERNAL);
			}
			if (mHandler.hasMessages(MSG_JOIN_ROOM_RETRY)) {
				mHandler.removeMessages(MSG_JOIN_ROOM_RETRY);
			}
			// Clears every pending code, including the two removed just above.
			mHandler.removeCallbacksAndMessages(null);
		}
		clearResDownloadCheckMsg();
		clearCountdownMsg();
		mIsCount = false;
		ListenerManager.getInstance().removeChatMessageListener(this);
		ListenerManager.getInstance().removeAuthStateChangeListener(this);
		MyApplication.getInstance().unregisterNetWorkObserver(this);
		if (mCoreServiceBinded && mCoreServiceConnection != null) {
			unbindService(mCoreServiceConnection);
		}
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
		if (synPlay != null) {
			synPlay.release();
		}
		releaseNELive();
		endRecord();
		if (mIsBindUpload) {
			mUploadController.unBind(this);
			mIsBindUpload = false;
		}
		if (m_liveIsOpening) {
			recordLivingPauseCmd();
		}
		saveData();
		unbindResDownloadService();

		super.onDestroy();
	}

	/**
	 * Gives each unnamed recording row an end time if it has none and a name of
	 * liveId_start_end_length_fileCount plus the type suffix, then renames its file. A row with
	 * breakDuration above 0 is shifted: start 10000, end 20000, duration 1 and the next row's end
	 * 9000 give duration 1001, start 9000 and end 18999. If the first row has a script URL, an
	 * upload task is queued.
	 */
	private void saveData() {
		List<LiveRecord> liveRecordList;
		liveRecordList = LiveRecordDao.getInstance().queryByLiveId(mCurLiveId);
		if (liveRecordList != null && liveRecordList.size() > 0) {
			String newFileName;
			for (int i = 0; i < liveRecordList.size(); i++) {
				if (liveRecordList.get(i).getEndTime() == 0) {
					liveRecordList.get(i).setEndTime(System.currentTimeMillis());
				}
				if (TextUtils.isEmpty(liveRecordList.get(i).getRecordFileName())
						||liveRecordList.get(i).getRecordFileName().equals(getString(R.string.begin_audio_filename))) {
					if (TextUtils.isEmpty(liveRecordList.get(i).getNewFileName())) {
						int fileNum = mUploadController.getFileCount(new File(AppDirsUtil.getLiveRecordDir()
								+ File.separator + liveRecordList.get(i).getLiveId()));
						long breakDuration = liveRecordList.get(i).getBreakDuration();
						long endTime = liveRecordList.get(i).getEndTime();
						if (breakDuration > 0) {
							if (i + 1 < liveRecordList.size()) {
								breakDuration = breakDuration + liveRecordList.get(i).getStartTime() - liveRecordList.get(i + 1).getEndTime();
								liveRecordList.get(i).setStartTime(liveRecordList.get(i + 1).getEndTime());
								liveRecordList.get(i).setEndTime(endTime - breakDuration);
								liveRecordList.get(i).setBreakDuration(breakDuration);
							} else {
								liveRecordList.get(i).setEndTime(endTime - breakDuration);
							}
						}
						newFileName = liveRecordList.get(i).getLiveId() + "_"
								+ liveRecordList.get(i).getStartTime() + "_"
								+ liveRecordList.get(i).getEndTime() + "_"
								+ (liveRecordList.get(i).getEndTime()
								- liveRecordList.get(i).getStartTime()) + "_"
								+ fileNum
								+ getString(R.string.begin_audio_filetype);
					} else {
						newFileName = liveRecordList.get(i).getNewFileName();
					}
					liveRecordList.get(i).setNewFileName(newFileName);
					LiveRecordDao.getInstance().updateLiveRecord(liveRecordList.get(i));
					mUploadController.renameFile(liveRecordList.get(i).getLiveId(), newFileName);
				}
			}
			if (!TextUtils.isEmpty(liveRecordList.get(0).getScriptUrl())) {
				mUploadController.addUploadTask(mCurLiveId);
			}
		}
	}

	@Override
	public void onSuccessConnection() {
	}

	@Override
	public void onSourceFail() {
		// Resources could not be loaded; OK marks the close half and quits.
		PointDialog pointDialog = new PointDialog(this);
		pointDialog.setContent(getString(R.string.source_fail));
		pointDialog.setListener(new PointDialog.OnClickListener() {
			@Override
			public void onOkClick() {
				mIsCloseLive = true;
				setQuitLive();
			}

			@Override
			public void onCancelClick() {

			}
		});
		pointDialog.showDialog();
	}
}
