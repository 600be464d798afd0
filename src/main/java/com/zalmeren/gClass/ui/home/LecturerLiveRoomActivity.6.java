package com.zalmeren.gClass.ui.home;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.netease.LSMediaCapture.lsMediaCapture;
import com.netease.LSMediaCapture.lsMessageHandler;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.NetWorkObservable;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.Service.MyUploadServiceController;
import com.zalmeren.gClass.bean.LectureQuestion;
import com.zalmeren.gClass.bean.LiveRecord;
import com.zalmeren.gClass.bean.Remind;
import com.zalmeren.gClass.bean.message.LectureTest;
import com.zalmeren.gClass.db.dao.CommandDao;
import com.zalmeren.gClass.db.dao.LiveRecordDao;
import com.zalmeren.gClass.db.dao.RemindDao;
import com.zalmeren.gClass.dialog.InfoDialog;
import com.zalmeren.gClass.remind.AlarmController;
import com.zalmeren.gClass.ui.LectureDownloadController;
import com.zalmeren.gClass.ui.SynchronizePlay;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.recording.RecordVoiceListener;
import com.zalmeren.gClass.util.AppDirsUtil;
import com.zalmeren.gClass.util.DeviceInfoUtil;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.view.LandscapeChatContentView;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;
import com.zalmeren.gClass.xmpp.listener.AuthStateListener;
import com.zalmeren.gClass.xmpp.listener.ChatMessageListener;
import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Lecturer side of a live lecture: pushes the stream through lsMediaCapture and reports the start,
 * the current page, questions and tests to the server, which other clients follow.
 */
public class LecturerLiveRoomActivity extends BaseActivity implements View.OnClickListener, ChatMessageListener, LandscapeChatContentView.MessageEventListener, lsMessageHandler, NetWorkObservable.NetWorkObserver, AuthStateListener, RecordVoiceListener, LectureDownloadController.onLectureDownloadControllerListener, InfoDialog.OnClickListener {
	private MyUploadServiceController mUploadController;
	private ImageButton mPauseLiveBtn;
	private ImageButton mStartLiveBtn;
	private LinearLayout mQuestionLock;
	private int mLastSourceId;//音频播放源id,-1表示无源可播放
	private int mLastPageNum;//-1表示此源无页可播放
	private List<LectureTest> mTestList;
	private SynchronizePlay synPlay;
	private boolean mIsImgViewOk;
	private int mItemPosition;
	private String mCurLiveId;
	private String mLectureId;
	private ImageView mTestImgStatus;
	private TextView mNetworkRemindTV;
	private String mRtmpPushUrl;
	private boolean mIsRtmpUrlError;
	private boolean mIsPublish;//当前是否发布测试
	private long mTestTime;
	private int mExamId;
	private LectureQuestion mCurrentQuestion;

	/**
	 * When true, startAV pauses the audio stream right after starting it, so the push runs without
	 * sound until resumed.
	 */
	private boolean mIsBreaking;

	/**
	 * Sends a log line to the server; null or empty text sends nothing, and a failed request only
	 * shows an error toast.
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

	private boolean mIsAnswering;//是否正在回答问题

	//问题回答中状态Id
	private int quesId;
	/**
	 * When true, startAV reports the start to the server through setStartLive, which sets this
	 * back to false after a successful reply.
	 */
	private boolean ismStart;

	//老师开始结束直播判断
	private boolean m_liveIsOpening;
	private Handler mHandler;

	//直播信息
	private boolean m_liveStreamingOn; // 直播状态开启
	private boolean m_liveStreamingPause; // 直播暂停
	private boolean m_liveStreamingInitFinished; // 是否初始化完成
	private boolean m_liveStreamingInit; // 直播流监听成功
	private boolean mIsCount;//是否开始了倒计时

	//网络直播
	private lsMediaCapture mLSMediaCapture;


	/**
	 * Releases the capture object only while streaming is on. After this mLSMediaCapture is null,
	 * so startAV reaches its error branch until a new capture object is created.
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
	 * The two flags are checked separately: streaming is stopped only if the stream listener
	 * succeeded, and uninit runs only if init finished. Nulling the reference makes a second call
	 * do nothing.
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
		// mRtmpPushUrl must be non-null here because isEmpty is called on it. Nothing starts while
		// already streaming or while paused.
		if (m_liveStreamingOn == false && m_liveStreamingPause == false && (!mRtmpPushUrl.isEmpty())) {
			if (mLSMediaCapture != null && m_liveStreamingInitFinished == true) {
				mLSMediaCapture.startLiveStreaming();
				m_liveStreamingOn = true;
				// Without ismStart only the local opening flag is set and the server is not told.
				if (ismStart) {
					setStartLive();
				} else {
					m_liveIsOpening = true;
				}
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
		// The start is reported first; everything below runs only after the server confirms it.
		HashMap<String, String> requestParams = new HashMap<>();
		requestParams.put("access_token", mAccessToken);
		requestParams.put("liveId", mCurLiveId);

		StringJsonObjectRequest<Boolean> requestSource = new StringJsonObjectRequest<>(
				MyApplication.getInstance().getConfig().START_LIVE,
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
					// Must be set before the calls below, because setCurrentPage and
					// setCurrentQuestion do nothing while m_liveIsOpening is false.
					m_liveIsOpening = true;
					synPlay.setLiveIsOpening(m_liveIsOpening);

					if (mCurrentQuestion != null) {//发问题
						Gson gson = new Gson();
						String command = gson.toJson(mCurrentQuestion);
						// mLectureId must hold an integer string, otherwise Integer.valueOf
						// throws. Type 2 stores the pending question with the current time.
						CommandDao.getInstance().addCommand(Integer.valueOf(mLectureId), System
								.currentTimeMillis(), 2, command);
						quesId = mCurrentQuestion.getQuestionId();
						ToastUtil.showToast(LecturerLiveRoomActivity.this, "已经开始直播，请继续回答问题！");
						// If a page was already sent, the page is sent again first and the
						// question follows from that reply. mCurrentQuestion is cleared there, not
						// here.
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
					// Message 1005 fires one second later; mIsCount records that this countdown
					// has started.
					mHandler.sendEmptyMessageDelayed(1005, 1000);
					mIsCount = true;//判断倒计时开始状态
					// Cleared so a later startAV does not report the start to the server a second
					// time.
					ismStart = false;
					// Reminders of type 2001 for this lecture are cancelled once the live has
					// started.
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
					// A start time of 0 from synPlay means none was recorded, so the current time
					// is used.
					if (synPlay.getmStartTime() == 0) {
						liveRecord.setStartTime(System.currentTimeMillis());
					} else {
						liveRecord.setStartTime(synPlay.getmStartTime());
					}
					// Files already in this live's record folder mean recording was broken off
					// before; breakDuration 1 only marks that case.
					int fileNum = mUploadController.getAllFiles(new File(AppDirsUtil.getLiveRecordDir() + File.separator + mCurLiveId));
					if (fileNum > 0) {
						liveRecord.setBreakDuration(1L);//判断是否有过中断录音
					}
					LiveRecordDao.getInstance().save(liveRecord);
				}
			}
		}, Boolean.class, requestParams);
		addDefaultRequest(requestSource);
	}

	/**
	 * Sends the page synPlay is showing. Only a reply with non-null data goes on to send the
	 * question, and only when one was passed in.
	 */
	private void setCurrentPage(LectureQuestion lectureQuestion) {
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

	/**
	 * Sends quesId, not mCurrentQuestion, so quesId must be set first. Message 1008 is posted only
	 * when the reply carries data.
	 */
	private void setCurrentQuestion() {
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
							mHandler.sendEmptyMessage(1008);//设问成功sendMessage
						}
					}
				}
			}, Boolean.class, requestParams);
			addDefaultRequest(requestSource);
		}
	}

	/**
	 * The answering layout is closed only when the server confirms with non-null data; a failed
	 * parse shows a toast, and a network error does nothing.
	 */
	private void setIgnoreQuestion() {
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
							hideOtherViews(1);
						}
					} else {
						ToastUtil.showToast(mContext, "问题忽略失败！");
					}
				}
			}, Boolean.class, requestParams);
			addDefaultRequest(requestSource);
		}
	}

	/**
	 * On success the lock view's activated state is flipped, not set from isLock. islock is sent
	 * as "1" or "0".
	 */
	private void setQuestionLock(final boolean isLock) {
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

	/**
	 * mItemPosition must be a valid index into mTestList.
	 */
	private void setTestPublish() {
		if (!m_liveIsOpening) {
			ToastUtil.showToast(LecturerLiveRoomActivity.this, "直播没开始，测验不能发布");
			return;
		} else {
			// A test with no items is refused before any request is made.
			if (mTestList.get(mItemPosition).getItemCount() == 0) {
				ToastUtil.showToast(mContext, "测验题目数为0，不能发布!");
				return;
			}
			// While the push URL is flagged as bad, the test is not sent and only a toast is
			// shown.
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
								// Only a returned 1 counts as published; any other value, null
								// data or an error resets mIsPublish and shows the failure toast.
								if (result.getData().intValue() == 1) {
									mTestImgStatus.setBackgroundResource(R.drawable.test_selected);
									mIsPublish = false;//测验是否发布返回值处理
									mIsImgViewOk = false;
									mTestList.get(mItemPosition).setUseFlag(1);
									// Pending 1010 messages are removed before the countdown
									// starts, with mTestTime set from the test's exam duration.
									mHandler.removeMessages(1010);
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

}
