package com.zalmeren.gClass.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;
import com.netease.LSMediaCapture.Statistics;
import com.netease.LSMediaCapture.lsMediaCapture;
import com.netease.LSMediaCapture.lsMessageHandler;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.NetWorkObservable;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.Service.DownloadSourceService;
import com.zalmeren.gClass.Service.MyUploadServiceController;
import com.zalmeren.gClass.bean.LiveRecord;
import com.zalmeren.gClass.bean.message.MucRoom;
import com.zalmeren.gClass.db.dao.CommandDao;
import com.zalmeren.gClass.db.dao.LiveRecordDao;
import com.zalmeren.gClass.dialog.InfoDialog;
import com.zalmeren.gClass.dialog.PointDialog;
import com.zalmeren.gClass.dialog.TeacherQuitDialog;
import com.zalmeren.gClass.helper.LoginHelper;
import com.zalmeren.gClass.ui.LectureDownloadController;
import com.zalmeren.gClass.ui.SynchronizePlay;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.recording.RecordVoiceListener;
import com.zalmeren.gClass.util.AppDirsUtil;
import com.zalmeren.gClass.view.LandscapeChatContentView;
import com.zalmeren.gClass.xmpp.CoreService;
import com.zalmeren.gClass.xmpp.ListenerManager;
import com.zalmeren.gClass.xmpp.listener.AuthStateListener;
import com.zalmeren.gClass.xmpp.listener.ChatMessageListener;
import java.io.File;
import java.util.List;

/**
 * Teacher-side live room that pushes audio through lsMediaCapture, shows a weak-network banner
 * from the push statistics, and writes the live records for upload when it closes.
 */
public class LecturerLiveRoomActivity extends BaseActivity implements View.OnClickListener, ChatMessageListener,
		LandscapeChatContentView.MessageEventListener, lsMessageHandler, NetWorkObservable.NetWorkObserver,
		AuthStateListener,RecordVoiceListener,LectureDownloadController.onLectureDownloadControllerListener,
		InfoDialog.OnClickListener {

	private SynchronizePlay synPlay;
	// 摄像头闭麦按钮状态的图片
	private ImageView mMicrophoneVoiceIv;
	// 全屏局部显示页面的图片
	private ImageView mFullScreenGridViewIM;
	// 全屏视频播放
	private VideoView mFullScreenVideo;
	// 暂停直播
	private ImageButton mPauseLiveBtn;

	private boolean mIsNeedPlay;
	// 网络情况
	private TextView mNetworkRemindTV;
	// 网络情况
	private LinearLayout mLLNetworkRemind;

	private Statistics mStatistics;
	private int mSample;
	// 网络异常次数
	private int mC1Num;
	// 网络正常次数
	private int mC2Num;
	// 正常网络状态判断计数阈值
	private int mC2;
	// 老师机网络异常判断计数阈值
	private int mC1;
	// 老师机码率基准值
	private int mR;
	// 老师机码率正常参考
	private int mT2;
	// 老师机码率异常参考
	private int mTl;
	// 网络状态
	private boolean mState;
	// 是否站在老师机角度判断网络状态
	private boolean mIsTeacherOpen;
	private String mLectureId;
	private String mCurLiveId;
	// 暂存当前播放位置
	private int mVideoCurrentPosition;
	private MucRoom mLectureRoom;
	private boolean mIsCloseLive, mIsUpdateMember;

	private boolean mIsBindUpload;
	private MyUploadServiceController mUploadController;
	private boolean isExiting;


	private ServiceConnection mCoreServiceConnection;
	private boolean mCoreServiceBinded;

	private TeacherQuitDialog newQuitDialog;
	private int mNetworkCount;
	private boolean mIsSureExit;
	private boolean mIsBreaking;
	private boolean mIsNetworkConnected;
	private Handler mHandler;
	private boolean mIsRecording;
	BroadcastReceiver broadcastReceiver;
	private boolean m_tryToStopLivestreaming;
	private boolean m_liveIsOpening;
	private boolean m_liveStreamingOn;
	private boolean mIsCount;
	private lsMediaCapture mLSMediaCapture;
	private boolean mNeedReInitNELive;
	private boolean mIsRtmpUrlError;
	private boolean mLiveStreamingReleaseFinished;
	private ServiceConnection mDownloadResServiceConnection;

	/**
	 * Errors from the push SDK arrive here. The stop-type errors set mNeedReInitNELive before
	 * stopping, so the stop-finished case (25) brings the stream back up.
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
				// An init error can arrive before the capture object exists. In that case the
				// whole capture is created again; otherwise only the stream is set up again.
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
				// Automatic restart happens only when the stop was not caused by an RTMP URL
				// error. Those errors wait for onNetWorkStatusChangeEx to rebuild the capture once
				// the network is back.
				if(mNeedReInitNELive && !mIsRtmpUrlError) {
					mNeedReInitNELive = false;
					initLiveStream();
					startAV();
				} else {
					// Any pending 1016 is dropped first, so at most one is queued, always 15 s
					// after the latest release.
					if (mHandler.hasMessages(1016)) {
						mHandler.removeMessages(1016);
					}
					mHandler.sendEmptyMessageDelayed(1016, 1000 * 15);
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
				// Each sample hides the banner first. It reappears only while the weak count stays
				// at or above mC1 and the teacher-side check is on.
				mStatistics = (Statistics)obj;
				mSample = mStatistics.audioRealSendBitRate;
				if(mLLNetworkRemind.getVisibility() != View.GONE)
					mLLNetworkRemind.setVisibility(View.GONE);
				if (!mIsTeacherOpen)
					break;
				Log.e("LecturerLiveRoomActivity", "sample:" + mStatistics.audioRealSendBitRate);
				// The thresholds are percentages of mR, using integer division. For example,
				// mR=64, mTl=50 and mT2=80 give weak below 32 and normal above 51.
				if (mSample < mR * mTl/100) {
					// Only consecutive samples count. A weak sample clears the normal streak, so
					// mC1 weak samples in a row are needed before the banner shows.
					mC2Num = 0;
					mC1Num ++;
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
				// The capture is rebuilt only after the SDK has reported that the release
				// finished. Until then, 1004 is posted and the flags stay set.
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
					mHandler.sendEmptyMessage(1004);
				}
			}
		} else {
			if(m_liveStreamingOn) {		//正在直播，需要在网络断开后需要更新mIsRtmpUrlError状态
				mIsRtmpUrlError = true;
				mNeedReInitNELive = true;
				// When not in a break, the drop is recorded as a pause command. During a break,
				// only the number of drops is counted.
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
		if(mHandler.hasMessages(1111)) {
			mHandler.removeMessages(1111);
		}
	}

	private boolean mDownloadServiceBind;
	private void bindResDownloadService() {
		// The bound flag keeps a second call from binding the service twice.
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
		// Audio keeps encoding in the background unless a stop is already underway.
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
		if (mLSMediaCapture != null && !mIsBreaking) {
			mLSMediaCapture.resumeAudioEncode();
		}
		if (mIsNeedPlay) {
			// Playback is started before seeking back to the position saved in onPause.
			mFullScreenVideo.start();
			mFullScreenVideo.seekTo(mVideoCurrentPosition);
			mIsNeedPlay = false;
		}
	}

	private void sendResDownloadCheckMsg() {
		Message msg = mHandler.obtainMessage(1111);
		mHandler.sendMessageDelayed(msg, 1000);
	}

	@SuppressWarnings("unused")
	private void startCoreService() {
		Intent startIntent = CoreService.getIntent(this, mLoginUser.getUserId(), mLoginUser.getPassword(), mLoginUser.getNickName());
		startService(startIntent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// The first back press only closes the full-screen grid image.
			if (mFullScreenGridViewIM.getVisibility() != View.GONE) {
				mFullScreenGridViewIM.setVisibility(View.GONE);
				return false;
			}
			if (mPauseLiveBtn.getVisibility() == View.VISIBLE) {
				newQuitDialog.showDialog();
			} else {
				if (m_liveIsOpening) {
					m_tryToStopLivestreaming =true;
					mIsSureExit = true;
				}
				mIsCloseLive = true;
				// isExiting keeps repeated back presses from starting the member removal or quit
				// more than once.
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

	@Override
	protected void onDestroy() {
		MyApplication.getInstance().removeOneAcitityJA(mCurLiveId, "liveId");
	    mIsRecording = false;
		if (mHandler != null) {
			if (mHandler.hasMessages(1004)) {
				mHandler.removeMessages(1004);
			}
			if (mHandler.hasMessages(1014)) {
				mHandler.removeMessages(1014);
			}
			// This clears every remaining message and callback, including the 1004 and 1014
			// removed just above.
			mHandler.removeCallbacksAndMessages(null);
		}
		clearResDownloadCheckMsg();
		clearCountdownMsg();
		mIsCount = false;
		ListenerManager.getInstance().removeChatMessageListener(this);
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
			// A live that is still opening at destroy time is recorded as paused.
			recordLivingPauseCmd();
		}
		saveData();
		unbindResDownloadService();

		super.onDestroy();
	}

	/**
	 * Finalises every live record of mCurLiveId before upload. Records that still have an end time
	 * of 0 get the current time as their end.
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
				// Only records with no file name, or with the default begin-audio name, are
				// renamed. A name computed on an earlier run is reused as it is.
				if (TextUtils.isEmpty(liveRecordList.get(i).getRecordFileName())
						||liveRecordList.get(i).getRecordFileName().equals(getString(R.string.begin_audio_filename))) {
					if (TextUtils.isEmpty(liveRecordList.get(i).getNewFileName())) {
						int fileNum = mUploadController.getAllFiles(new File(AppDirsUtil.getLiveRecordDir()
								+ File.separator + liveRecordList.get(i).getLiveId()));
						long breakDuration = liveRecordList.get(i).getBreakDuration();
						long endTime = liveRecordList.get(i).getEndTime();
						// Break time is subtracted from the end time. If a following record
						// exists, the start moves to that record's end and the gap is added to the
						// break. For example: start 1000, end 9000, break 2000, next end 800 give
						// break 2200, start 800 and end 6800.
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
						// The name is made of liveId, start, end, duration and the count of files
						// in the live's record folder, joined by "_", followed by the audio file
						// type.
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
			// Upload is queued only when the first record has a script URL.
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
