package com.zalmeren.gClass.ui.home;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.LSMediaCapture.lsMediaCapture;
import com.netease.LSMediaCapture.lsMessageHandler;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.NetWorkObservable;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.MyListViewAdapter;
import com.zalmeren.gClass.bean.LectureQuestion;
import com.zalmeren.gClass.bean.LiveRecord;
import com.zalmeren.gClass.bean.message.LiveInfo;
import com.zalmeren.gClass.bean.message.MucRoom;
import com.zalmeren.gClass.db.dao.LiveRecordDao;
import com.zalmeren.gClass.dialog.BreakDialog;
import com.zalmeren.gClass.dialog.InfoDialog;
import com.zalmeren.gClass.sp.SPUtils;
import com.zalmeren.gClass.ui.LectureDownloadController;
import com.zalmeren.gClass.ui.SynchronizePlay;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.recording.RecordVoiceListener;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.view.LandscapeChatContentView;
import com.zalmeren.gClass.volley.ArrayResult;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonArrayRequest;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;
import com.zalmeren.gClass.xmpp.listener.AuthStateListener;
import com.zalmeren.gClass.xmpp.listener.ChatMessageListener;
import java.util.HashMap;
import java.util.List;

/**
 * Lecturer side of a live lecture. It pushes audio through lsMediaCapture and handles breaks,
 * questions, tests and chat, and it also listens for network and login state changes.
 */
public class LecturerLiveRoomActivity extends BaseActivity implements View.OnClickListener, ChatMessageListener,
        LandscapeChatContentView.MessageEventListener, lsMessageHandler, NetWorkObservable.NetWorkObserver,
        AuthStateListener, RecordVoiceListener, LectureDownloadController.onLectureDownloadControllerListener,
        InfoDialog.OnClickListener {

    private BreakDialog breakDialog;

    private ImageView mMicrophoneVoiceIv;
    private Button mTestOrBreakBtn;
    private ImageView mFullScreenGridViewIM;

    /**
     * -1 means there is no question to resume.
     */
    private long mLastQuestionId;
    private int mLastSourceId;
    private int mLastPageNum;
    private int mExamId;
    private QuestionDetails mWrapContentQuestion;
    private int mSearchFlag;
    private int mPublicFlag;
    private int mEventType;
    /**
     * Holds the server rest time divided by 1000.
     */
    private long mLectureRestTime;
    private String mCurLiveId;
    private List<LectureQuestion> mPoseList;
    private String mRoomJid;
    private boolean mIsTesting;
    private boolean mIsFinishDownload;
    private boolean mIsRecording;

    private boolean mIsBreaking;
    private boolean mIsBreak;
    private long mBreakStartTime;
    private long mBreakEndTime;
    /**
     * Reset to 0 when a break starts and when it ends. A non-zero value at break end changes how
     * the record is updated.
     */
    private int mNetworkCount;

    private MyListViewAdapter<LectureQuestion> mPoseAdapter;
    private boolean mIsCloseLive;
    private LinearLayout mBufferingLl;
    private String mRtmpPushUrl;
    private LectureQuestion mCurrentQuestion;
    private boolean m_liveIsOpening;
    private boolean m_liveStreamingOn;
    private boolean m_liveStreamingPause;
    private int mPersonNum;
    private boolean isMicrophoneOpen;
    private SynchronizePlay synPlay;
    private TextView mActionBarPersonNumTv;
    private TextView mActionBarLikeNumTv;
    private MucRoom mLectureRoom;
    private boolean mIsNetworkConnected;
    private Handler mHandler;
    private boolean mIsReAnswer;
    private boolean mIsCount;
    private lsMediaCapture mLSMediaCapture;
    private boolean mIsRtmpUrlError;

    /**
     * 开始休息
     */
    private void setBreak() {
        // When the push URL is in error, no request is sent and the break does not start.
        if (mIsRtmpUrlError) {
            ToastUtil.showToast(mContext, getString(R.string.network_error_not_break));
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("access_token", mAccessToken);
            params.put("liveId", mCurLiveId);
            // The button shows the waiting text until the request returns. On error it goes back
            // to the break label.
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
                        // Break start clears the network count and stops counting, so setBreakEnd
                        // only sees network events from this break.
                        mNetworkCount = 0;
                        mIsCount = false;
                        synPlay.sendBreak();
                        countDown();
                        mIsBreak = false;
                        mIsBreaking = true;
                        hideRightContentLayout();
                        // Read by setBreakEnd to compute the break duration.
                        mBreakStartTime = System.currentTimeMillis();
                        mIsRecording = false;
                        // The capture object may not have been created yet, so pausing is skipped
                        // in that case.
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
        // With the push URL in error, the break dialog is shown again and the break stays active.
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
                    // The dialog's end button switches to the failure text so the lecturer can
                    // retry.
                    breakDialog.setEndBtnText(getString(R.string.end_break_fail));
                }
            }, new StringJsonObjectRequest.Listener<Integer>() {
                @Override
                public void onResponse(ObjectResult<Integer> result) {
                    boolean success = Result.defaultParser(LecturerLiveRoomActivity.this, result, true);
                    if (success) {
                        // Drops any pending 1012 messages so they cannot fire after the break has
                        // ended.
                        mHandler.removeMessages(1012);
                        mIsBreaking = false;
                        mIsRecording = true;
                        mBreakEndTime = System.currentTimeMillis();
                        List<LiveRecord> liveRecordList =
                                LiveRecordDao.getInstance().queryByLiveIdAndFileName(mCurLiveId, getString(R.string.begin_audio_filename));
                        // Only the first record matching this live and the begin-audio file name
                        // is updated. A null or empty result skips the update and the rest still
                        // runs.
                        if (liveRecordList != null && liveRecordList.size() > 0) {
                            LiveRecord liveRecord = liveRecordList.get(0);
                            long duration;
                            // If any network count was recorded during this break, the start time
                            // is reset to now and the stored break duration is left as it was.
                            if (mNetworkCount > 0) {
                                liveRecord.setStartTime(System.currentTimeMillis());
                            } else {
                                // A previous break's total is carried forward. With 30000 stored,
                                // a start of 100000 and an end of 160000, the new total is 160000
                                // + 30000 - 100000 = 90000.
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
                        // recordLivingPauseCmd() runs only when the network is down, after the
                        // break end has been sent.
                        if (!mIsNetworkConnected) {
                            recordLivingPauseCmd();
                        }
                        breakDialog.dismissDialog();
                        // Counting resumes, and message 1005 is scheduled one second later.
                        mIsCount = true;
                        mHandler.sendEmptyMessageDelayed(1005, 1000);
                        if (mLSMediaCapture != null) {
                            // While muted, changeSound() is called instead of resuming the stream
                            // directly.
                            if (!isMicrophoneOpen) {
                                ToastUtil.showToast(mContext, "解除静音状态，恢复直播！");
                                changeSound();
                            } else {
                                mLSMediaCapture.resumeAudioLiveStream();
                            }
                        }
                        // Reset only after the duration branch above has read it.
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
        // The lock covers only building and queueing the request. The response runs later, outside
        // it.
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
                        // A successful but empty list keeps the current questions, while null data
                        // clears them. Request errors are ignored and leave the list as it is.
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
                        // State 6 shows the timed-out toast and quits. The remaining fields are
                        // still read below.
                        if (result.getData().getExample().getState() == 6) {
                            ToastUtil.showToast(mContext, "讲座已超时！");
                            mIsCloseLive = true;
                            setQuitLive();
                        }
                        mRtmpPushUrl = result.getData().getExample().getOuturl();
                        mRoomJid = result.getData().getExample().getRoom().getJid();
                        // Integer division. For example, 90000 becomes 90 and 1999 becomes 1.
                        // Countdown messages start only when the result is above zero.
                        mLectureRestTime = result.getData().getExample().getRestTime() / 1000;
                        mPublicFlag = result.getData().getExample().getPublicFlag();
                        mSearchFlag = result.getData().getExample().getSearchFlag();
                        mPersonNum = result.getData().getExample().getNowNum();
                        // A negative viewer count from the server is shown as 0.
                        if (mPersonNum < 0) {
                            mPersonNum = 0;
                        }
                        mActionBarPersonNumTv.setText(String.valueOf(mPersonNum));
                        mActionBarLikeNumTv.setText(String.valueOf(result.getData().getExample().getPraisepoint()));

                        // The room is built only from the first successful response. Later calls
                        // keep the same object.
                        if (mLectureRoom == null) {
                            mLectureRoom = new MucRoom();
                            mLectureRoom.setId(result.getData().getExample().getRoom().getId());
                            mLectureRoom.setJid(result.getData().getExample().getRoom().getJid());
                            mLectureRoom.setName(result.getData().getExample().getRoom().getName());
                            mLectureRoom.setDesc(result.getData().getExample().getRoom().getDesc());
                            mLectureRoom.setUserId(String.valueOf(result.getData().getExample().getRoom().getUserId()));
                        }

                        //推流SDK已被占用时交由Handler检查，否则直接初始化推流
                        if ((boolean) SPUtils.get("ne_push_sdk_inuse", false)) {
                            mHandler.sendEmptyMessage(1004);
                            Log.e("getLiveInfo", "send MSG_NE_INIT_CHECK_EXTERNAL");
                        } else {
                            initNELive();
                        }
                        sendMsgLiveInfoReceived();

                        if (mLectureRestTime > 0) {
                            sendCountdownMsg();
                        }

                        mEventType = result.getData().getExample().getEventType();
                        // Event type 1 means the event id is a question id and type 3 means it is
                        // an exam id. Any other type leaves no pending question, marked by -1.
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
                        // A pending question is fetched again so the lecturer can resume answering
                        // it.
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

    /**
     * Fetches one question and passes it to reAnswer. Failures are only logged.
     */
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
     * Restores the screen for answering a question after rejoining a live that already had one
     * active.
     */
    private void reAnswer(LectureQuestion lectureQuestion) {
        // Acts only when the live is neither opening nor streaming. It also needs either a paused
        // stream or a non-empty push URL.
        if (!m_liveIsOpening && !m_liveStreamingOn) {
            if (m_liveStreamingPause || !mRtmpPushUrl.isEmpty()) {
                // Set before startAV() so the started session can see which question is being
                // answered.
                mCurrentQuestion = lectureQuestion;
                startAV();  // 老师回答问题，直接开启音视频

                hideOtherViews(4);
                mWrapContentQuestion.bindImgFullControl(mFullScreenGridViewIM);
                mWrapContentQuestion.setQuestionInitiatorAvatar(lectureQuestion.getUserId());
                mWrapContentQuestion.setQuestionTitle(lectureQuestion.getTitle());
                mWrapContentQuestion.setQuestionInitiatorName(lectureQuestion.getUsername());
                mWrapContentQuestion.setQuestionPoseTime(lectureQuestion.getAsktime());
                mWrapContentQuestion.setQuestionInfo(lectureQuestion.getContent());
                mWrapContentQuestion.setQuestionImgLL(lectureQuestion.getImgurl());

                // Hides the buffering view and marks loading finished once the question view is
                // filled in.
                mBufferingLl.setVisibility(View.GONE);
                mIsFinishDownload = true;
            }
        }
    }


}
