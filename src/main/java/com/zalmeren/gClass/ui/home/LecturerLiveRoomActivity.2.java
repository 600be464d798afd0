package com.zalmeren.gClass.ui.home;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.netease.LSMediaCapture.Statistics;
import com.netease.LSMediaCapture.lsMediaCapture;
import com.netease.LSMediaCapture.lsMessageHandler;
import com.zalmeren.gClass.NetWorkObservable;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.Service.DownloadSourceService;
import com.zalmeren.gClass.bean.LectureQuestion;
import com.zalmeren.gClass.bean.LectureSource;
import com.zalmeren.gClass.bean.UserEventState;
import com.zalmeren.gClass.bean.message.ChatMessage;
import com.zalmeren.gClass.bean.message.LectureTest;
import com.zalmeren.gClass.bean.message.MucRoom;
import com.zalmeren.gClass.db.dao.CommandDao;
import com.zalmeren.gClass.db.dao.FriendDao;
import com.zalmeren.gClass.db.dao.UserEventDao;
import com.zalmeren.gClass.dialog.BreakDialog;
import com.zalmeren.gClass.dialog.InfoDialog;
import com.zalmeren.gClass.helper.LoginHelper;
import com.zalmeren.gClass.helper.UploadEngine;
import com.zalmeren.gClass.sp.SPUtils;
import com.zalmeren.gClass.ui.LectureDownloadController;
import com.zalmeren.gClass.ui.SynchronizePlay;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.recording.RecordVoiceListener;
import com.zalmeren.gClass.util.Constants;
import com.zalmeren.gClass.util.SystemUtil;
import com.zalmeren.gClass.util.TimeUtils;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.view.LandscapeChatContentView;
import com.zalmeren.gClass.xmpp.CoreService;
import com.zalmeren.gClass.xmpp.listener.AuthStateListener;
import com.zalmeren.gClass.xmpp.listener.ChatMessageListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 讲课视图界面
 */
public class LecturerLiveRoomActivity extends BaseActivity implements
        View.OnClickListener,
        ChatMessageListener, LandscapeChatContentView.MessageEventListener, lsMessageHandler,
        NetWorkObservable.NetWorkObserver, AuthStateListener,
        RecordVoiceListener,
        LectureDownloadController.onLectureDownloadControllerListener,
        InfoDialog.OnClickListener {

    private int mNetworkCount = 0;

    private boolean mIsClosing = false;

    private boolean mIsQuitLive = false;
    private boolean mIsCloseLive = false;

    private boolean mIsSureExit = false;
    private boolean mIsPublish = false;
    private boolean mIsBreak = false;

    private boolean mIsImgViewOk = false;
    private boolean mIsImgBreakOk = false;

    private boolean mIsBreaking = false; //是否正在休息

    private boolean mIsTesting = false; //是否正在测验

    private boolean mIsNetworkConnected = true;
    private int mItemPosition; //测验
    private boolean isMicrophoneOpen = true; // 话筒是否为开启状态
    private BreakDialog breakDialog;
    private SynchronizePlay synPlay = new SynchronizePlay();
    private boolean mIsBindUpload = false;

    private boolean mIsRoomMemeber = false; // 是否房间成员
    private MucRoom mLectureRoom = null; // 直播间
    private List<ChatMessage> mChatMessages;

    private boolean mCoreServiceBinded = false; // 是否绑定xmpp服务
    private LinearLayout mActionBarLL; // 直播顶部布局
    private LinearLayout mBufferingLl;
    private String mCurLiveId;
    private LandscapeChatContentView mLecturerChatContentView;
    private ImageButton mPauseLiveBtn;
    private ImageButton mStartLiveBtn;
    private LinearLayout mQuestionLock;
    private CoreService mService;
    private ImageView mTestImgStatus;
    private int quesId;
    private String mRoomJid;
    private UserEventState mUserEventState;
    private boolean mIsNeedPlay = false;

    private boolean mIsTeacherExplainingQuestion = false;
    private List<LectureQuestion> mPoseList;
    private int questionNum = 0;
    private boolean mIsOnclick = true;
    private boolean mIsReAnswer = false;

    private int mEventType = 0;
    /**
     * "1" and "0" mark whether the end of the current test has been recorded. See
     * MSG_TEST_COUNT_DOWN.
     */
    private String mFirstFlag = "1";

    private long mLastQuestionId;
    private int mLastSourceId;
    private int mLastPageNum;
    private int mLastSourceOrder;
    private String mLectureId;

    /**
     * These are view-state codes. They are a separate number space from the Handler message codes
     * that start at 1001.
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
    private long mTime = 0;
    private long mBreakTiem = 0;
    private long mBreakStartTime = 0;
    private long mPauseTime = 0;
    private long mTestTime;
    private String mExamName;
    private int mExamId;
    private final int MSG_COUNT_DOWN_NO_START = 1017;

    private Statistics mStatistics = null;

    private List<Integer> mAudioVolume = new ArrayList<>();
    private List<Integer> mVoiceList = new ArrayList<>();
    private boolean mState = true;
    private int mC1Num = 0;
    private int mC2Num = 0;

    private boolean mIsAnswering = false; //举手抢答，图标是否可点击

    private boolean mIsFinishDownload = false; //是否下载完成
    private boolean ismStart = true;
    private TextView mTimerText;
    private DownloadSourceService mDownloadService;
    private long mBreakEndTime = 0;
    private boolean mIsXmppSuccess = false;
    private boolean mIsJoinMuc = false;
    private List<LectureSource> mSourceList;
    private List<LectureTest> mTestList;
    private TextView mTestRemainingTimeTV;
    private int seconds = 0;
    private boolean isExiting = false;
    private boolean isQuiting = false;
    private LinearLayout mLLNetworkRemind;
    private TextView mNetworkRemindTV;

    private int mPersonNum = 0;
    private boolean mIsUpdateMember = false;

    /**
     * This is the retry budget for MSG_JOIN_ROOM_RETRY. The value is decremented and never
     * restored in this class.
     */
    private int mJoinRoomRetryTimes = 5;
    private int mOverFlag = 1;

    private long mLectureRestTime;

    private int mMinId = 0;
    private int CHAT_MSG_PAGE_SIZE = 20;
    private boolean mHasMoreData = true;

    /**
     * This Handler is built without a Looper while the field initialises, so it is tied to the
     * thread that creates the activity. Every case below runs there and may touch views directly.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LIVE_INFO_RECEIVED:
                    if (null != mLectureRoom) {
                        updateMember(LoginHelper.getLoginUserId());
                    }
                    synPlay.setSendParameter(mLoginUser.getUserId(), mLoginUser.getNickName(), mLectureRoom.getJid());

                    mLecturerChatContentView.setToUserId(mRoomJid);
                    if (null == mChatMessages) {
                        mChatMessages = new ArrayList<>();
                    }
                    mLecturerChatContentView.setData(mChatMessages);
                    mLecturerChatContentView.setLoginUserInfo(mLoginUser.getUserId(), mLoginUser.getNickName());

                    // The XMPP service is bound only after the room info arrives. Its connection
                    // callback joins the MUC, which needs mLectureRoom and mRoomJid set.
                    mCoreServiceBinded = bindService(CoreService.getIntent(), mCoreServiceConnection, Context.BIND_AUTO_CREATE);

                    FriendDao.getInstance().markUserMessageRead(mLoginUser.getUserId(), mRoomJid);

                    loadLocalMessage(true);
                    break;
                case MSG_RES_LIST_RECEIVED:
                    if (mSourceList.size() > 0) {
                        int sourceId;
                        int pageNum;
                        // getSourceOrder turns the stored source id into a list position. -1 means
                        // it was not found, and then the first resource, page 1, is used.
                        sourceId = getSourceOrder(mLastSourceId);
                        pageNum = mLastPageNum;
                        mLastSourceOrder = sourceId;
                        if (sourceId == -1) {
                            sourceId = 0;
                            pageNum = 1;
                        }
                        Map<String, String> retMap = synPlay.getLectureResourceUrl(sourceId, pageNum);
                        // Restoring the last resource applies only when no question was being
                        // shown (mLastQuestionId == -1).
                        if (mLastQuestionId == -1) {
                            if (retMap == null || retMap.get("resSubPath").isEmpty()) {
                                mBufferingLl.setVisibility(View.GONE);
                                ToastUtil.showToast(LecturerLiveRoomActivity.this, R.string.get_resources_is_null);
                            }

                            // With no earlier event and no stored source or page, nothing is
                            // selected. The buffering view is hidden and the download is treated
                            // as finished.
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
                case MSG_NE_INIT_CHECK_EXTERNAL:
                    // Initialisation has two paths. The first runs when the SDK is not flagged in
                    // use and no RTMP URL error is pending. The second is a re-init after an RTMP
                    // URL error, once the previous release has finished.
                    boolean isNESdkFirstInit = !SPUtils.get("ne_push_sdk_inuse", false) && !mIsRtmpUrlError;
                    boolean bNeedReInitNESdk = mLiveStreamingReleaseFinished && mNeedReInitNELive && mIsRtmpUrlError;
                    if (isNESdkFirstInit || bNeedReInitNESdk) {
                        // Both flags are cleared before initNELive so a later poll cannot start a
                        // second re-init.
                        mNeedReInitNELive = false;
                        mLiveStreamingReleaseFinished = false;
                        initNELive();
                        // Only the re-init path restarts capture. The first-time path leaves
                        // starting to other code.
                        if (bNeedReInitNESdk) {
                            startAV();
                        }

                        // The last sync command is stored with the current time only when not on a
                        // break.
                        if (!mIsBreaking) { // 非停顿状态
                            CommandDao.getInstance().addCommand(
                                    Integer.valueOf(mLectureId),
                                    System.currentTimeMillis(),
                                    synPlay.getLastCommand().getType(),
                                    synPlay.getLastCommand().getContent()
                            );
                        }
                        Log.e("LecturerLiveRoomActivity", "MSG_NE_INIT_CHECK_EXTERNAL handled");
                    } else {
                        // If neither path is ready, this polls again every second until one is.
                        mHandler.sendEmptyMessageDelayed(MSG_NE_INIT_CHECK_EXTERNAL, 1000);
                        Log.e("LecturerLiveRoomActivity", "send MSG_NE_INIT_CHECK_EXTERNAL");
                    }
                    break;
                case MSG_LIVE_TIME:
                    if (!mIsCount) {
                        mHandler.removeMessages(MSG_LIVE_TIME);
                    } else {
                        TimeUtils timeUtils = new TimeUtils();
                        mTime++;
                        seconds = Integer.valueOf(String.valueOf(mTime));
                        // mTime goes up by one on each tick, and a tick is posted every 1000 ms,
                        // so the value counts seconds since the timer started.
                        String t = timeUtils.time_long_to_hms_str(mTime - 8 * 3600 * 1000);
                        mTimerText.setText(t);
                        // Learning time is reported in 180-second blocks. Between block ends, the
                        // offset into the current block is saved locally every 30 seconds. For
                        // example, seconds = 210 gives a = 1 and b = 30, so 30 is saved. The first
                        // tick is seconds = 1, so 0 is never reached.
                        if (seconds % 180 != 0) {
                            int a = (seconds / 180);
                            int b = seconds - a * 180;
                            if (b % 30 == 0) {
                                mUserEventState.setLearningTime(b);
                                UserEventDao.getInstance().save(mUserEventState);
                            }
                        } else {
                            // At each full block (180, 360, …) the whole 180 is sent through
                            // updateUserEventState instead of only being saved to the local DAO.
                            mUserEventState.setLearningTime(180);
                            updateUserEventState(mUserEventState);
                        }

                        mHandler.sendEmptyMessageDelayed(MSG_LIVE_TIME, 1000);
                    }
                    break;
                case UNLOCK:
                    if (m_liveIsOpening) {
                        // arg1 is an index into mPoseList and obj is the question's lock layout.
                        // Lock and unlock requests are ignored unless the live stream is open.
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
                case SET_CURRENT_QUES_SUCCESS:
                    getQuestionList(mActionBarLL);
                    break;
                case EXIT_LIVE_SUCCESS:
                    // The activity finishes only after both the quit and the close steps have
                    // reported. Whichever arrives first just leaves its flag set.
                    if (mIsQuitLive && mIsCloseLive) {
                        mStartLiveBtn.setVisibility(View.VISIBLE);
                        mPauseLiveBtn.setVisibility(View.GONE);
                        mIsCount = false; // 结束计时
                        mIsQuitLive = false;
                        mIsCloseLive = false;
                        finish();
                    }
                    break;
                case TESTPUBLISH:
                    // This message can arrive with the item view (obj) or without it. The test is
                    // published only once the publish flag and the view are both present, so
                    // either may come first.
                    if (null != msg.obj) {
                        mTestImgStatus = (ImageView) msg.obj;
                        mItemPosition = msg.arg1;
                        mIsImgViewOk = true;
                    }
                    if (mIsPublish && mIsImgViewOk) { // 发布测验
                        mExamId = mTestList.get(mItemPosition).getExamId();
                        mExamName = mTestList.get(mItemPosition).getExamName();
                        setTestPublish();
                    }
                    break;
                case BREAK:
                    // This works like TESTPUBLISH: a break is set only after both the item and the
                    // mIsBreak request are present, and is refused while the stream is not open.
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
                case MSG_COUNT_DOWN:
                    // The break countdown ticks once per second. When it reaches 0, setBreakEnd
                    // runs and no further tick is posted.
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
                        // While the test runs, statistics are fetched whenever the remaining time
                        // is a multiple of 10, e.g. at 50, 40 … 0.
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
                        // mFirstFlag goes to "0" only here, after the end command is recorded.
                        // Every earlier end-of-test path sets it back to "1".
                        mFirstFlag = "0";
                        mIsTesting = false;
                        getTestStatisticsInfo();
                        mHandler.removeMessages(MSG_TEST_COUNT_DOWN);
                    }
                    break;

                case MSG_JOIN_ROOM_RETRY:
                    mIsJoinMuc = false;
                    Log.e("........err: ", "MSG_JOIN_ROOM_RETRY");
                    // The counter is decremented before the check, so with a start value of 5 the
                    // room is rejoined at most 4 times and the failure dialog appears on the fifth
                    // retry message.
                    if (--mJoinRoomRetryTimes == 0) {
                        if (mHandler.hasMessages(MSG_JOIN_ROOM_RETRY)) {
                            mHandler.removeMessages(MSG_JOIN_ROOM_RETRY);
                        }

                        showLiveFailedDialog();
                    } else {
                        joinMucChat();
                    }

                    break;
                case MSG_RTMP_URL_ERROR_PROCESS_CHECK:
                    Log.e("LecturerLiveRoomActivity", "processing MSG_RTMP_URL_ERROR_PROCESS_CHECK......1");
                    if (mIsRtmpUrlError) {
                        mLLNetworkRemind.setVisibility(View.VISIBLE);
                        mNetworkRemindTV.setText(R.string.rtmp_url_error_remind);
                        Log.e("LecturerLiveRoomActivity", "processing MSG_RTMP_URL_ERROR_PROCESS_CHECK.....2");
                    }

                    break;
                case MSG_COUNT_DOWN_NO_START:
                    // The counter is decremented before the test, so a rest time of 1 clears the
                    // countdown on the first message.
                    mLectureRestTime--;
                    if (mLectureRestTime > 0) {
                        sendCountdownMsg();
                    } else {
                        clearCountdownMsg();
                    }

                    break;
                // This polls the download progress of the current lecture. At 100 % polling stops,
                // and the download worker thread is also stopped unless the device is on Wi-Fi.
                case 1111: // 资源下载进度检查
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

    private boolean mIsRecording = true;
    private boolean isPause = false;
    private boolean wantShowTopOrBottom = true;

    private UploadEngine.FileUploadResponse mUploadResponse = new UploadEngine.FileUploadResponse() {
        @Override
        public void onSuccess(String filePath, String fileHttpUrl, long fileSize) {
            // With mOverFlag 1 the uploaded file's URL closes the live session. Any other value
            // only stores the URL.
            if (mOverFlag == 1) {
                doCloseLive(fileHttpUrl);
            } else {
                setFileUrl(fileHttpUrl);
            }
        }

        @Override
        public void onFailure() {
            ToastUtil.showToast(mContext, "停止直播失败,请重试！");
            // The closing flag is cleared so that stopping can be tried again.
            mIsClosing = false;
        }
    };

    // 资源下载状态广播
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("dev", "接收到广播");
            if (action.equals(Constants.CHAT_MESSAGE_DELETE_ACTION)) {
                // 删除聊天消息的广播在此不做处理
            } else if (action.equals(Constants.RESOURCE_DOWNLOAD_ACTION)) {
                String fileSubPath = intent.getStringExtra(Constants.RES_SUB_PATH);
                // A resource that has just been downloaded is shown at once and ends the buffering
                // state.
                synPlay.selectView(fileSubPath);
                mBufferingLl.setVisibility(View.GONE);
                mIsFinishDownload = true;
            } else if (action.equals(Constants.RESOURCE_EXIST)) {
                mBufferingLl.setVisibility(View.GONE);
                mIsFinishDownload = true;
            } else if (action.equals(Constants.RESOURCE_NO_EXIST)) {
                // The buffering view stays visible until a download or existence broadcast hides
                // it.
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
            mService = ((CoreService.CoreServiceBinder) service).getService();
            // synPlay needs the service before the room is joined, because later sync commands are
            // sent through it.
            if (mService != null) {
                synPlay.setService(mService);
                joinMucChat();
            }
        }
    };


    // NELiveStreaming
    private boolean m_tryToStopLivestreaming = false;
    private boolean m_liveIsOpening = false;
    private boolean m_liveStreamingOn = false;
    private boolean m_liveStreamingPause = false;
    private boolean m_liveStreamingInit = false;
    private boolean mIsCount = false;//结束计时
    private boolean m_liveStreamingInitFinished = false;

    private lsMediaCapture mLSMediaCapture = null;

    {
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
                mDownloadService = ((DownloadSourceService.SourceServiceBinder) service).getService();
                // Reminders from the download service are turned off while this live room is bound
                // to it.
                mDownloadService.setNeedRemind(false);
            }
        };
    }

}
