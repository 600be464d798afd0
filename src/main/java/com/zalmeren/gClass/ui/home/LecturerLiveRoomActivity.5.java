package com.zalmeren.gClass.ui.home;

import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.LSMediaCapture.lsAudioCaptureCallback;
import com.netease.LSMediaCapture.lsLogUtil;
import com.netease.LSMediaCapture.lsMediaCapture;
import com.netease.LSMediaCapture.lsMessageHandler;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.NetWorkObservable;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.Service.MyUploadServiceController;
import com.zalmeren.gClass.bean.LiveRecord;
import com.zalmeren.gClass.bean.message.ChatMessage;
import com.zalmeren.gClass.bean.message.MucRoom;
import com.zalmeren.gClass.bean.message.TestDetailsBean;
import com.zalmeren.gClass.db.dao.ChatMessageDao;
import com.zalmeren.gClass.db.dao.LiveRecordDao;
import com.zalmeren.gClass.dialog.BreakDialog;
import com.zalmeren.gClass.dialog.InfoDialog;
import com.zalmeren.gClass.helper.LoginHelper;
import com.zalmeren.gClass.sp.SPUtils;
import com.zalmeren.gClass.ui.LectureDownloadController;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.recording.Mp3RecordController;
import com.zalmeren.gClass.ui.recording.RecordVoiceListener;
import com.zalmeren.gClass.util.AppDirsUtil;
import com.zalmeren.gClass.util.BytesTransUtil;
import com.zalmeren.gClass.util.FileUtil;
import com.zalmeren.gClass.util.TimeUtils;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.view.LandscapeChatContentView;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;
import com.zalmeren.gClass.xmpp.listener.AuthStateListener;
import com.zalmeren.gClass.xmpp.listener.ChatMessageListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;

/**
 * 直播主界面
 */

public class LecturerLiveRoomActivity extends BaseActivity implements View.OnClickListener,
        ChatMessageListener, LandscapeChatContentView.MessageEventListener, lsMessageHandler,
        NetWorkObservable.NetWorkObserver, AuthStateListener, RecordVoiceListener,
        LectureDownloadController.onLectureDownloadControllerListener, InfoDialog.OnClickListener {

    private List<ChatMessage> mChatMessages;
    private List<TestDetailsBean.ItemListBean> mTestStatisticItems;
    private List<Integer> mVoiceList;
    private List<Integer> mAudioVolume;
    private MucRoom mLectureRoom;

    private String mRoomJid;
    private String mLectureId;
    private int CHAT_MSG_PAGE_SIZE;
    private boolean mHasMoreData;
    private boolean mIsRecording;

    private boolean mIsSureExit;

    private boolean m_liveIsOpening;
    private boolean m_liveStreamingOn;
    private boolean m_liveStreamingPause;
    private boolean m_tryToStopLivestreaming;
    private boolean m_liveStreamingInit;
    private boolean m_liveStreamingInitFinished;

    private String mCurLiveId;
    private boolean mIsCloseLive;

    private String mFirstFlag;
    private lsMediaCapture mLSMediaCapture;
    private String mRtmpPushUrl;
    private boolean ismStart;
    private lsMediaCapture.LSLiveStreamingParaCtx mLSLiveStreamingParaCtx;

    private long mPauseTime;
    private long mBreakStartTime;
    private boolean mIsBreaking;
    private long mBreakTiem;

    private TextView mTestRemainingTimeTV;
    private TestStatisticsDetails mTestStatisticsRL;
    private int mExamId;
    private String mExamName;
    private long mTestTime;
    private boolean mIsTesting;
    private MyUploadServiceController mUploadController;

    private LandscapeChatContentView mLecturerChatContentView;
    private ImageView mMicrophoneVoiceIv;
    private boolean mIsNetworkConnected;
    private BreakDialog breakDialog;
    private int mItemPosition;
    private Handler mHandler;
    private int mMinId;
    private Mp3RecordController mMp3RecordController;
    private FileOutputStream output;
    private byte[] mp3buffer;
    /**
     * 网络切换次数
     */
    private int mNetworkCount;
    private boolean mIsClosing;
    private boolean isExiting;
    private boolean mIsUpdateMember;
    private int mOverFlag;

    /**
     * 加载本地消息
     *
     * @param scrollToBottom 是否直接定位到底部
     */
    private void loadLocalMessage(final boolean scrollToBottom) {
        // The first element is the oldest loaded message, and its id is the paging anchor for the
        // next query. With nothing loaded, 0 is used.
        if (mChatMessages.size() > 0) {
            mMinId = mChatMessages.get(0).get_id();
        } else {
            mMinId = 0;
        }
        List<ChatMessage> chatLists = ChatMessageDao.getInstance().getSingleChatMessages(mLoginUser
                .getUserId(), mRoomJid, mMinId, CHAT_MSG_PAGE_SIZE);
        if (chatLists != null && chatLists.size() > 0) {
            long currentTime = System.currentTimeMillis() / 1000;
            for (int i = 0; i < chatLists.size(); i++) {
                ChatMessage message = chatLists.get(i);
                // Only message types 1 and 2 are shown. Each is inserted at the front, so the last
                // element of chatLists ends up first and supplies mMinId for the next page.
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
            // An empty page means no older messages, so pull-to-refresh is turned off after the
            // refresh below.
            mHasMoreData = false;
        }

        // The list refresh and header reset run one second later, on mHandler.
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
        // Break length in seconds by option: 0 gives 300, 1 gives 600, any other gives 900.
        if (mItemPosition == 0) {
            mBreakTiem = 300L;
        } else if (mItemPosition == 1) {
            mBreakTiem = 10 * 60L;
        } else {
            mBreakTiem = 15 * 60L;
        }
        showBreakDialog();
        // Message 1012 drives the break countdown one second at a time.
        mHandler.sendEmptyMessageDelayed(1012, 1000);
    }

    /**
     * 休息对话框
     */
    private void showBreakDialog() {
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
        TimeUtils timeUtils = new TimeUtils();
        String testRemainTime = timeUtils.time_long_to_hms_str(mTestTime - 60 * 60 * 8 * 1000);
        mTestRemainingTimeTV.setText(testRemainTime);
        // Each tick posts the next 1013 message and also refreshes the exam statistics.
        mHandler.sendEmptyMessageDelayed(1013, 1000);

        getTestStatisticsInfo();
    }

    /**
     * 直播失败提示
     */
    private void showLiveFailedDialog() {
        InfoDialog infoDialog = new InfoDialog(this,
                getResources().getString(R.string.living_xmpp_error), "确定");
        infoDialog.setListener(this);
        infoDialog.showDialog();
    }

    @Override
    public void onCancelClick() {

    }

    @Override
    public void onOkClick() {
        // Stopping a stream that is still open also records a pause command before closing. If it
        // is not open, only mIsCloseLive is set.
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
        // isExiting makes the exit run once, even if OK is pressed again. Membership is removed
        // first when the room is known and was updated; otherwise the live session is quit
        // directly.
        if (!isExiting) {
            isExiting = true;
            if (mLectureRoom != null && mIsUpdateMember) {
                deleteMember(mLectureRoom, LoginHelper.getLoginUserId());
            } else {
                setQuitLive();
            }
        }

    }

    @Override
    public void onRecordVoiceChange(int volume) {
        if (mContext == null) {
            return;
        }
        // The level indicator is hidden during a break or while the network is down.
        if (!mIsBreaking && mIsNetworkConnected) {
            // Readings are gathered in groups of five. The reading that arrives when five are
            // already held triggers the average but is not stored itself.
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
                // Integer average of five readings, for example 3+4+5+6+7 = 25, 25 / 5 = 5, which
                // selects volume_3. An average above 15 matches no case, so a null drawable is
                // set.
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
                        // On error the flag also drops to "0". A negative remaining time ends the
                        // test and rearms the first-request flag.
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
                            // mFirstFlag "1" marks the first request of an exam. On that response,
                            // the item list is reset and mTestTime is taken from examDuration,
                            // which starts the 1013 tick. A duration of 0 or less ends the test
                            // instead.
                            if (mFirstFlag.equals("1")) {
                                mTestStatisticItems.clear();
                                if (response.getData().getExamDuration() <= 0) {
                                    mIsTesting = false;
                                }
                                if (mIsTesting) {
                                    mTestTime = response.getData().getExamDuration();
                                    mHandler.sendEmptyMessageDelayed(1013, 1000);
                                } else {
                                    if (mTestTime > 0)
                                        hideOtherViews(View.GONE);
                                }
                            }
                            if (response.getData().getItemList() != null && response.getData().getItemList()
                                    .size() > 0) {
                                mTestStatisticItems.addAll(response.getData().getItemList());
                            }
                            mTestStatisticsRL.setTestDetailsBeanList(response.getData(), mExamName, mFirstFlag);
                            // Later requests send "0". The flag goes back to "1" whenever
                            // mTestTime has gone negative, on both success and error paths.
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
        // Each nested parameter object is created through its parent instance, so the parent must
        // exist before its children are created and before any field is set.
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

        mLSLiveStreamingParaCtx.eOutStreamType.outputStreamType = 0;
        mLSLiveStreamingParaCtx.eOutFormatType.outputFormatType = 1;
        // The output file goes into a per-live directory that is created if missing.
        String path = AppDirsUtil.getLiveRecordDir() + File.separator + mCurLiveId;
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        mLSLiveStreamingParaCtx.eOutFormatType.outputFormatFileName = path + "/" +
                getString(R.string.begin_audio_ne_filename);

        //audio para set
        mLSLiveStreamingParaCtx.sLSAudioParaCtx.samplerate = 44100;
        mLSLiveStreamingParaCtx.sLSAudioParaCtx.bitrate = 64000;
        mLSLiveStreamingParaCtx.sLSAudioParaCtx.frameSize = 2048;
        mLSLiveStreamingParaCtx.sLSAudioParaCtx.audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
        mLSLiveStreamingParaCtx.sLSAudioParaCtx.channelConfig = AudioFormat.CHANNEL_IN_MONO;
        mLSLiveStreamingParaCtx.sLSAudioParaCtx.codec.audioCODECType = 0;
        mLSLiveStreamingParaCtx.eHaraWareEncType.hardWareEncEnable = false;

        mLSLiveStreamingParaCtx.sLSQoSParaCtx.qosType = 1;
    }

    /**
     * 初始化直播设置
     */
    private void initNELive() {
        // The stream state flags are reset before a new capture object is created, so nothing from
        // an earlier session carries over.
        m_liveIsOpening = false;
        m_liveStreamingOn = false;
        m_liveStreamingPause = false;
        m_tryToStopLivestreaming = false;
        lsMediaCapture.LsMediaCapturePara lsMediaCapturePara = new lsMediaCapture.LsMediaCapturePara();
        lsMediaCapturePara.Context = getApplicationContext();
        // Capture status messages are delivered back to this activity through lsMessageHandler.
        lsMediaCapturePara.lsMessageHandler = this;
        lsMediaCapturePara.videoPreviewWidth = 0;
        lsMediaCapturePara.videoPreviewHeight = 0;
        lsMediaCapturePara.useFilter = false;
        lsMediaCapturePara.logLevel = lsLogUtil.LogLevel.INFO;
        lsMediaCapturePara.uploadLog = false;

        // paraSet builds its parameter objects as inner classes of this instance, so it must run
        // after the constructor.
        mLSMediaCapture = new lsMediaCapture(lsMediaCapturePara, mRtmpPushUrl);
        paraSet();
        initLiveStream();
    }

    /**
     * 初始化直播流
     */
    private void initLiveStream() {
        if (mLSMediaCapture != null) {
            // Both outcomes set m_liveStreamingInit. Only m_liveStreamingInitFinished tells
            // success from failure, and recording only starts on success.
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
        // The previous controller must be flushed and released before the same file path is
        // reopened and truncated below.
        endRecord();
        List<LiveRecord> liveRecordList = LiveRecordDao.getInstance().queryByLiveIdAndFileName(mCurLiveId,
                getString(R.string.begin_audio_filename));
        if (liveRecordList != null && liveRecordList.size() > 0) {
            LiveRecord liveRecord = liveRecordList.get(0);
            // During a break with at most one network switch, the open record is closed at the
            // break start. With more switches, both its audio file and its row are deleted.
            // Outside a break, it is closed at the pause time.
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
        // A new LiveRecord row is only created when ismStart is false.
        if (!ismStart) {
            LiveRecord liveRecord = new LiveRecord();
            liveRecord.setLectureId(mLectureId);
            liveRecord.setLiveId(mCurLiveId);
            liveRecord.setRecordFileName(getString(R.string.begin_audio_filename));
            liveRecord.setStartTime(System.currentTimeMillis());
            File directory = new File(AppDirsUtil.getLiveRecordDir() + File.separator + mCurLiveId);
            int fileNum = mUploadController.getAllFiles(directory);
            // If the live directory already holds files, the new record is marked with a break
            // duration of 1.
            if (fileNum > 0) {
                liveRecord.setBreakDuration(1L);
            }
            LiveRecordDao.getInstance().save(liveRecord);
        }
        mMp3RecordController = new Mp3RecordController(this, mCurLiveId, mLSLiveStreamingParaCtx.sLSAudioParaCtx
                .samplerate);
        // While a break is active, the recorder is created but stays idle until mIsRecording is
        // set.
        if (mIsBreaking) {
            mIsRecording = false;
        } else {
            mIsRecording = true;
        }
        mMp3RecordController.setRecordVoiceListener(this);
        String filePath = AppDirsUtil.getLiveRecordDir() + File.separator + mCurLiveId + File.separator;
        FileUtil.createFileDir(filePath);
        filePath = filePath + getString(R.string.begin_audio_filename);
        // The FileOutputStream truncates any existing file at this path. If it cannot be opened,
        // the method returns before the capture callback is set, so no audio is written.
        try {
            output = new FileOutputStream(new File(filePath));
        } catch (FileNotFoundException e) {
            addLog(e.toString());
            return;
        }

        // This scratch buffer is reused for every MP3 encode call and passed again to endRecord
        // for the final flush.
        mp3buffer = new byte[12320];
        mLSMediaCapture.setAudioRawDataCB(new lsAudioCaptureCallback() {
            @Override
            public void onAudioCapture(byte[] buffer, int size) {
                if (mIsRecording && !ismStart) {
                    short[] src_Buffer;
                    short[] dest_Buffer;
                    int len = buffer.length / 2;
                    src_Buffer = BytesTransUtil.getInstance().Bytes2Shorts(buffer, len);
                    dest_Buffer = src_Buffer;
                    // The PCM byte buffer is read as 16-bit samples, so buffer.length / 2 samples
                    // are converted; the size argument is not used. Audio is only written while
                    // recording is on and ismStart is false.
                    mMp3RecordController.writeMp3Data(dest_Buffer, len, output, mp3buffer);

                }
            }
        });
    }

    /**
     * 结束录音
     */
    private void endRecord() {
        if (mMp3RecordController != null) {
            if (output != null && mp3buffer != null) {
                mMp3RecordController.setmIsShowToast(false);
                mMp3RecordController.endRecord(output, mp3buffer);
            }
            mMp3RecordController = null;
        }
    }
}
