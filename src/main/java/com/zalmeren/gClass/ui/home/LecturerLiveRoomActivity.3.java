package com.zalmeren.gClass.ui.home;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;
import com.netease.LSMediaCapture.lsMessageHandler;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.NetWorkObservable;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.Service.MyUploadServiceController;
import com.zalmeren.gClass.bean.UserEventState;
import com.zalmeren.gClass.bean.message.MucRoom;
import com.zalmeren.gClass.dialog.InfoDialog;
import com.zalmeren.gClass.dialog.PointDialog;
import com.zalmeren.gClass.dialog.SharePointDialog;
import com.zalmeren.gClass.dialog.TeacherQuitDialog;
import com.zalmeren.gClass.helper.LoginHelper;
import com.zalmeren.gClass.sp.LiveStatusCheckParamsSp;
import com.zalmeren.gClass.ui.LectureDownloadController;
import com.zalmeren.gClass.ui.SynchronizePlay;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.me.SettingTeacherExceptionValue;
import com.zalmeren.gClass.ui.recording.RecordVoiceListener;
import com.zalmeren.gClass.util.Constants;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.view.LandscapeChatContentView;
import com.zalmeren.gClass.xmpp.ListenerManager;
import com.zalmeren.gClass.xmpp.listener.AuthStateListener;
import com.zalmeren.gClass.xmpp.listener.ChatMessageListener;

/**
 * 讲师直播间页面
 *
 */
public class LecturerLiveRoomActivity extends BaseActivity implements View.OnClickListener,
        ChatMessageListener, LandscapeChatContentView.MessageEventListener, lsMessageHandler,
        NetWorkObservable.NetWorkObserver, AuthStateListener, RecordVoiceListener,
        LectureDownloadController.onLectureDownloadControllerListener, InfoDialog.OnClickListener {

    private String mLectureId;
    private String mCurLiveId;

    private ImageView mFullScreenIM;
    private VideoView mFullScreenVideo;

    private PointDialog pointDialog;

    private LinearLayout mActionBarLL;//actionbar view

    private TeacherQuitDialog newQuitDialog;

    private SharePointDialog mSharePointDialog;
    private String mLectureTitle;
    private String mLectureDesc;
    private String mLectureCoverUrl;

    private boolean mIsTeacherOpen;
    private boolean mIsClosing;
    private boolean mIsCloseLive;
    private boolean mIsSureExit;
    private boolean m_liveIsOpening;
    private boolean m_tryToStopLivestreaming;

    // 教师音频检测参数
    private int mR;
    private int mTl;
    private int mT2;
    private int mC1;
    private int mC2;

    private SynchronizePlay synPlay;
    private UserEventState mUserEventState;
    private boolean isExiting;// 是否正在退出直播间
    private boolean mIsUpdateMember;
    private boolean mIsBindUpload;

    private int mOverFlag;
    private MucRoom mLectureRoom;
    private MyUploadServiceController mUploadController;

    private Handler mHandler;

    BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Full screen and landscape are set before the layout is inflated, so the first layout
        // pass uses the final window size.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Keeps the screen on for the whole live session.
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

        // Removing first keeps this activity from being registered twice as a chat listener.
        ListenerManager.getInstance().removeChatMessageListener(this);
        ListenerManager.getInstance().addChatMessageListener(this);

        ListenerManager.getInstance().addAuthStateChangeListener(this);
        //开启核心服务
        startCoreService();
        //绑定资源下载服务
        bindResDownloadService();
        initView();
        initDialog();

        hideOtherViews(3);

        showBottomLayout(true);

        // Lecture info is fetched from the server when any of title, description or cover URL is
        // empty.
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

        // This block runs later from the handler queue, after the views above exist; it needs
        // mFullScreenIM and mFullScreenVideo from initView.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                initAduioCheckParams();
                synPlay.setContext(mContext, LecturerLiveRoomActivity.this);
                synPlay.setView(mFullScreenIM, mFullScreenVideo);
                synPlay.setPlayMode(true);
                synPlay.setLectureId(mLectureId);
                synPlay.setLiveId(mCurLiveId);
                mFullScreenVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // When a played video finishes, the view goes back to the previous page.
                        showPrevPage();
                    }
                });
                getLiveInfo();
                getQuestionList(mActionBarLL);
                resetTimer();
            }

        });

        mUploadController = new MyUploadServiceController();
        // Records whether the upload service bind succeeded.
        mIsBindUpload = mUploadController.bindResDownloadService(this, false);
        makePushMsgRead();
    }

    //初始化对话框及其点击监听
    private void initDialog() {
        pointDialog = new PointDialog(this);
        pointDialog.setListener(new PointDialog.OnClickListener() {

            @Override
            public void onOkClick() {
                // If a close is already under way or the live never opened, OK only records that
                // the live is closed and goes straight to the exit step.
                if (mIsClosing || !m_liveIsOpening) {
                    mIsCloseLive = true;
                } else {
                    m_tryToStopLivestreaming = true;
                    mIsSureExit = true;
                    // The shared point dialog decides what OK means by its text: only the
                    // end-living text, set in onExitEndClick, stops the live and leaves the chat;
                    // any other text just marks the live as closed.
                    if (pointDialog.getContent().equals(getString(R.string.end_living))) {
                        mIsClosing = true;
                        synPlay.sendEndLive();
                        closeLive();
                        exitMucChat();
                    } else {
                        mIsCloseLive = true;
                    }
                }
                // isExiting makes the member removal or quit call run once, however often OK is
                // pressed.
                if (!isExiting) {
                    isExiting = true;
                    // If the room is known and membership was updated, the member is deleted;
                    // otherwise the page quits the live directly.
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

        newQuitDialog = new TeacherQuitDialog(this);
        newQuitDialog.setListener(new TeacherQuitDialog.OnClickListener() {

            @Override
            public void onExitClick() {
                // A second exit while closing or exiting only shows a toast, so the close sequence
                // is never started twice.
                if (!mIsClosing && !isExiting) {
                    if (m_liveIsOpening) {
                        m_tryToStopLivestreaming = true;
                        mIsSureExit = true;
                        mIsClosing = true;
                        // Plain exit pauses the recording and closes the stream without sending an
                        // end-live message, unlike the end path in the point dialog.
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
                    // The content must be set before showing, because onOkClick compares it to
                    // decide whether to end the live.
                    pointDialog.setContent(getString(R.string.end_living));
                    pointDialog.showDialog();
                }
            }

            @Override
            public void onCancelClick() { }

        });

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

    private void initAduioCheckParams() {
        // Whether the teacher audio queue check is on comes from stored settings, defaulting to
        // the setting in SettingTeacherExceptionValue.
        mIsTeacherOpen = LiveStatusCheckParamsSp.getInstance(this)
                .getTeacherOpen
                        (SettingTeacherExceptionValue.mTeacherEnableAudioQueueCheck);
        // R comes straight from the constant, while T1, T2, C1 and C2 come from stored settings
        // with the constants as defaults.
        mR =
                SettingTeacherExceptionValue.MAXIMUM_TEACHER_CRITICAL_VALUE_R;
        mTl =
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

}
