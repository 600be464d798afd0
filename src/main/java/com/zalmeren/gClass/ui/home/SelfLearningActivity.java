/*
 * Plays a recorded lecture for self-study by replaying a time-stamped JSON script of events
 * (resource switches, questions, quizzes, an end marker) through one Handler, alongside optional
 * audio tracks in a MediaPlayer, with SelfLearningPlayerBarView as the timeline. Loading runs
 * getSource, then getRecordInfo, which reads or downloads the script and builds the track array;
 * startSelfLearning then schedules MESSAGE_SCRIPT_REPLAY and MESSAGE_TRACK_REPLAY. Resume, retry
 * and seek all go through the 2002 buffering-end message, which calls locateResource and
 * audioTrackSeek to realign both timelines. Roll-call checkpoints come from the lecture length in
 * rollTime, and drags past the allowed point are undone. A 1-second Timer stores progress through
 * UserEventDao and posts it, while a bound download service and several broadcasts gate
 * downloading and playback.
 */
package com.zalmeren.gClass.ui.home;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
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
import com.zalmeren.gClass.bean.CacheLecture;
import com.zalmeren.gClass.bean.LectureQuestion;
import com.zalmeren.gClass.bean.LectureSource;
import com.zalmeren.gClass.bean.PushMessage;
import com.zalmeren.gClass.bean.PushType;
import com.zalmeren.gClass.bean.RecordInfoResult;
import com.zalmeren.gClass.bean.UserEventState;
import com.zalmeren.gClass.bean.message.SharedJumpInfo;
import com.zalmeren.gClass.db.dao.CacheLectureDao;
import com.zalmeren.gClass.db.dao.PushMessageDao;
import com.zalmeren.gClass.db.dao.UserEventDao;
import com.zalmeren.gClass.dialog.PointDialog;
import com.zalmeren.gClass.dialog.SharePointDialog;
import com.zalmeren.gClass.dialog.TestWebDialog;
import com.zalmeren.gClass.slidingtablayout.PagerItem;
import com.zalmeren.gClass.slidingtablayout.view.SlidingTabLayout;
import com.zalmeren.gClass.sp.SPUtils;
import com.zalmeren.gClass.ui.SynchronizePlay;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.pay.OtherOrderActivity;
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
import com.zalmeren.gClass.view.FadeInTextView;
import com.zalmeren.gClass.view.SelfLearningPlayerBarView;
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for the player bar, the question panel, the script downloader and the
 * quiz dialog, so most playback events arrive through the overridden callbacks further down and
 * end in Handler messages.
 */
public class SelfLearningActivity extends BaseActivity implements View.OnClickListener
    , SelfLearningPlayerBarView.SelfLearningPlayerBarListener, QuestionDetails.QuestionClickListener
    , SimpleDownloader.SimpleDownloaderListener, TestWebDialog.DialogListener{
    private static final String TAG = "SLA_XYF";

    /**
     * Length in milliseconds of the countdown that closes the one-time hint overlay;
     * mCountDownTimer ticks once a second and rewrites the close label with the seconds left.
     */
    private static final long HINT_COUNT_DONW_TIME = 30000L;

    /**
     * Handler message codes for the script, idle-hide, track and roll-call flows; buffering start
     * (2001), buffering end (2002) and play error (2003) are handled below as literal case values
     * and are also what PlayerMsgUtil is asked to send.
     */
    private static final int MESSAGE_SCRIPT_DOWNLOADED   = 1000;
    private static final int MESSAGE_SCRIPT_DL_FAILED    = 1002;
    private static final int MESSAGE_SCRIPT_REPLAY       = 1004;
    private static final int MESSAGE_NO_OPERATION        = 1006;
    /**
     * Posted one second apart by sendResDownloadCheckMsg to poll the download service until the
     * lecture reaches 100 percent.
     */
    public static final int MSG_DOWNLOAD_PROGRESS_CEHCK = 1007;
    private static final int MESSAGE_TRACK_REPLAY        = 1008;
    private static final int MESSAGE_PLAY_END            = 1009;
    private static final int MESSAGE_ROLL_COUNT_1010     = 1010;

    /**
     * Number of one-second timer ticks between uploads of the learning time while playback runs;
     * the count then restarts from zero.
     */
    public static final int PERIOD_TIME = 180;
    /**
     * Number of one-second timer ticks between local saves of the learning time through
     * UserEventDao; 30 ticks means a save every 30 seconds.
     */
    public static final  int PRECHECK_TIME=30;
    /**
     * Passed to the detail fragment's arguments in initView; these two flags only change that
     * fragment.
     */
    private boolean mIsHideCircle = false;
    private boolean mIsHideAll = false;
    /**
     * mManageType and mJumpStudy form, with mRollFreq and the public/search flags, the roll-call
     * condition checked in rollTime, onStopTrackingTouch and the hint-overlay code; all parts must
     * hold for roll calls and the seek limit to apply.
     */
    private boolean mManageType;
    private boolean mJumpStudy = true;

    /**
     * Timestamps in milliseconds of the last and the next script entry; time is their difference
     * and becomes the delay before the next MESSAGE_SCRIPT_REPLAY.
     */
    private Long lastTime = 0L;
    private Long currentTime = 0L;
    private Long time = 0L;
    /**
     * Parsed script entries, each with "type", "content" and "time"; locateResPositionRecursive
     * binary-searches it, so the times must be in ascending order.
     */
    private JSONArray jsonArray = null;
    /**
     * Index of the script entry that the next MESSAGE_SCRIPT_REPLAY will run; locateResource
     * rewrites it after every seek.
     */
    private int position = 0;
    /**
     * Value of the script's "ver" field, or empty for a bare-array script; it selects how track
     * times and resource ids are read in parseCommand, audioTrackSeek and startSelfLearning.
     */
    private String mScriptVer = "";
    /**
     * One JSONObject per audio track with startTime, endTime, duration, savePath and url, filled
     * by addTrackToArray and adjusted by resetTrackArrary and startSelfLearning.
     */
    private JSONArray mTrackArray = null;
    /**
     * -1 means no track switch is pending; MESSAGE_TRACK_REPLAY does nothing while it is -1.
     */
    private int mNextTrackIndex = -1;
    private int mCurTrackIndex = -1;
    private Long mNextTrackStartTime = 0L;
    private Long mCurTrackStartTime = 0L;
    /**
     * Delay in milliseconds before the next track switch, computed from start-time differences in
     * MESSAGE_TRACK_REPLAY and audioTrackSeek.
     */
    private Long mTrackMsgDelayTime = 0L;

    private TestWebDialog testWebDialog;

    /**
     * Position in milliseconds to resume from; it comes from the intent, then from the record
     * info, and resetTime replaces it with the previous checkpoint.
     */
    private int mLearningTime = 0;
    /**
     * Farthest position in milliseconds the user may drag to while roll calls apply; the server
     * supplies it, and doAddRoll, resetTime and the end of playback move it.
     */
    private int mMaxLearningTime;
    /**
     * Set once the script file has been parsed; startSelfLearning refuses to start without it.
     */
    private boolean mIsScriptParsed = false;
    /**
     * False when the record has no usable tracks, which keeps every MediaPlayer step out of play,
     * pause and end handling.
     */
    private boolean mSelfLearningIncludeTrack = true;
    /**
     * True while playback runs; the timer only uploads and buffering-end only restarts the bar
     * while it is set.
     */
    private boolean mIsSelfLearningStarted = false;
    private boolean mIsSelfLearningPlayEnd = false;

    /**
     * 1 lets the user start playback, 0 shows the join bar and makes the start button show a toast
     * instead; getRecordInfo and the join-success broadcast set it.
     */
    private int mJoinCircleFlag = 1;

    private CountDownTimer mCountDownTimer;
    private int mCurrentOrientation = Configuration.ORIENTATION_PORTRAIT;
    private boolean isExit;
    private String mCurLiveId;

    private LinearLayout mActionBarLL, mBufferingLl, mFriendlyHintLl;
    private FrameLayout mFlSelflearning, mErrorLayout, mUserWifiFl, mMissRollFl;
    private RelativeLayout mRlLecturerInfo, mOperationRl;

    private ImageButton mStartBtn;
    private ImageView mFullIV, mPhotoIV, mBackBtn, mShareBtn;

    private VideoView mVideoView;
    private QuestionDetails mQuestionDetails;
    private ViewPager mViewPager;
    private SlidingTabLayout mTabLayout;
    private List<PagerItem> mTab = new ArrayList<PagerItem>();

    private MediaPlayer mMediaPlayer = new MediaPlayer();
    /**
     * Video position in milliseconds stored when the VideoView is paused or stopped.
     */
    int mPausedPosition = -1;

    private int mScreenwidth;
    private Bundle mDetailBundle;
    private LectureDetailFragment mDetailFragment;
    private LectureCommentFragment mCommentFragment;
    private PointDialog pointDialog;
    private SharePointDialog mPointDialog;
    private SelfLearningPlayerBarView mPlayerBar;
    private DownloadSourceService mDownloadService;
    private boolean mDownloadServiceBind;
    /**
     * Owns resource lookup, download tasks and the image/video views; it is wired to mPhotoIV,
     * mVideoView and mHandler in onCreate.
     */
    private SynchronizePlay synPlay = new SynchronizePlay();
    private WxShareWindow mWxShareWindow;
    private Toast mToast;
    private List<LectureSource> mSourceList;
    private List<RecordInfoResult.CircleListBean> mCircleList;
    private String mLectureId, mLectureTitle, mLectureDesc, mLectureCoverUrl, mUserName, mJobName, mTagName, mExamId;
    private boolean mFavoriteFlag, isMyLecture, isCache, isFromCache, isLikeBeing, isFirstThreadStateStop, isDownloadSourceStarted, isLoadLectureInfo;
    /**
     * mRollCounts holds seconds left on the open roll call, mRollFreq minutes between roll calls,
     * mActTimes the 1-based number of the current checkpoint; recordType and recordContent hold
     * the pending script entry.
     */
    private int mCircleId, mPublicFlag, mSearchFlag, mIdentityCheckFlag, mLikeFlag, mPraiseNum, mRollCounts, mRollFreq, recordType, mIOCurIndex, mIONextIndex, mActTimes;
    private String recordContent, mScriptFilePath, mSavePath;

    private SimpleDownloader mScriptDownloader;
    private Drawable drawable;
    private TextView mJoinNumTv, mLikeNumTv, mGoOnPlay, mGiveTv, mFavoriteTv, mCacheTv, mHintTitleTv, mHintCloseTv, mContinuePlayTv, mTipsTv, mRollCountsTv;
    private FadeInTextView mHintContentTv;
    private Button mPlayRetry, mRollBtn;
    private LinearLayout mRollLl;

    /**
     * Every playback state change runs through this Handler's messages, so the script chain, the
     * track chain, buffering and roll-call countdown share its queue and can be cancelled by code.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int type;
            int progress;
            switch (msg.what) {
                // Also sent by startSelfLearning when the script is not parsed yet, so a start
                // attempt doubles as a retry of parsing an already downloaded file.
                case MESSAGE_SCRIPT_DOWNLOADED:
                    mStartBtn.setVisibility(View.VISIBLE);

                    removeMessages(MESSAGE_SCRIPT_DOWNLOADED);

                    // mScriptFilePath stays empty when the record had no script, and then nothing
                    // is parsed and the start button only toasts.
                    if (!StringUtils.isEmpty(mScriptFilePath)) {
                        mIsScriptParsed = parseScriptTxt(FileUtil.readFile(mScriptFilePath));
                    }

                    break;

                // Runs the pending entry, then loads the following one and reschedules itself
                // after the gap between their timestamps; for entries at 1000 and 4000 the next
                // message fires 3000 ms later. Type 0 marks the end and turns into
                // MESSAGE_PLAY_END.
                case MESSAGE_SCRIPT_REPLAY:
                    try {

                        if (recordType == 0) {
                            mHandler.sendEmptyMessage(MESSAGE_PLAY_END);
                            break;
                        }

                        doScriptReplay(recordType, recordContent);
                        position++;
                        String data = jsonArray.get(position).toString();
                        Log.e("mjnData" + String.valueOf(position), data);
                        recordType = jsonArray.getJSONObject(position).getInt("type");
                        recordContent = jsonArray.getJSONObject(position).getString("content");

                        // Moving lastTime to the entry that just ran keeps time equal to the gap
                        // between consecutive entries rather than the distance from the start.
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

                // A failed download deletes the partial file, so a later checkAndDownloadScript
                // does not find it and downloads again instead.
                case MESSAGE_SCRIPT_DL_FAILED:
                    removeMessages(MESSAGE_SCRIPT_DL_FAILED);
                    File scriptFile = new File(mScriptFilePath);

                    if (scriptFile.exists()) {
                        scriptFile.delete();
                    }

                    break;

                // Fires five seconds after the last delaySendNoOperationMsg and hides the action
                // bar and player bar.
                case MESSAGE_NO_OPERATION:
                    removeMessages(MESSAGE_NO_OPERATION);
                    hideTopAndBottomLayout();
                    break;

                // Switches the MediaPlayer to mNextTrackIndex and then schedules the following
                // switch after the difference between the two tracks' start times.
                case MESSAGE_TRACK_REPLAY:
                    if (mTrackArray == null || (mTrackArray.length() == 0) || mNextTrackIndex == -1) {
                        break;
                    }

                    // After an IOException the indices saved in mIOCurIndex and mIONextIndex are
                    // restored, so the 200 ms retry targets the same track again.
                    if (mIsIOError) {
                        mNextTrackIndex = mIONextIndex;
                        mCurTrackIndex = mIOCurIndex;
                    }

                    // A switch by timer always plays the new track from its beginning with
                    // autoplay; only audioTrackSeek uses a non-zero offset.
                    mTrackSeekPosition = 0;
                    mTrackAutoPlayFlag = true;

                    try {
                        // A different track is prepared asynchronously and started in onPrepared;
                        // the same index only resumes the current player.
                        if (mNextTrackIndex >= 0 && mCurTrackIndex != mNextTrackIndex) {
                            String trackPath, trackUrl;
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

                            // A downloaded copy is played when present; otherwise the URL is
                            // streamed and buffering-start type 2 stops the bar until onPrepared
                            // sends buffering-end.
                            if (FileUtil.isExist(trackPath)) {
                                Log.e(TAG, trackPath);
                                mTrackPlayUrl = trackPath;
                                mMediaPlayer.setDataSource(trackPath);
                            } else {
                                Log.e(TAG, trackUrl);
                                mTrackPlayUrl = trackUrl;

                                PlayerMsgUtil.sendBufferingMsg(mHandler, 2001, 2);
                                mMediaPlayer.setDataSource(trackUrl);
                            }
                            mMediaPlayer.prepareAsync();
                            // The current index changes only after setDataSource and prepareAsync
                            // succeed, so an IOException leaves the previous index in place for
                            // the retry.
                            mCurTrackIndex = mNextTrackIndex;
                        } else {
                            mMediaPlayer.start();
                        }

                        // On a retry after an IOException, the player bar, which was stopped when
                        // the error happened, is started again.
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
                        Message msgTrack = mHandler.obtainMessage(MESSAGE_TRACK_REPLAY);
                        mHandler.sendMessageDelayed(msgTrack, 200);
                        break;
                    }

                    // With no track after the current one, no further switch is scheduled and
                    // mNextTrackIndex becomes -1.
                    if (mCurTrackIndex + 1 >= mTrackArray.length()) {
                        mNextTrackIndex = -1;
                        break;
                    }

                    mNextTrackIndex = mCurTrackIndex + 1;
                    try {
                        mNextTrackStartTime = mTrackArray.getJSONObject(mNextTrackIndex).getLong("startTime");
                        // Example: current track starts at 0, next at 60000, so the next switch
                        // runs 60 seconds from now.
                        mTrackMsgDelayTime = mNextTrackStartTime - mCurTrackStartTime;

                        if (mNextTrackIndex == mTrackArray.length()) {
                            removeMessages(MESSAGE_TRACK_REPLAY);
                            break;
                        }


                        Message msgTrack2 = mHandler.obtainMessage(MESSAGE_TRACK_REPLAY);
                        mHandler.sendMessageDelayed(msgTrack2, mTrackMsgDelayTime);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;

                // Ends playback: stops the timer, the bar, both replay chains and the players,
                // posts the final learning time and shows the cover image again.
                case MESSAGE_PLAY_END:
                    // Locked on the activity because the timer task reads and writes seconds and
                    // mTimer under the same monitor on its own thread.
                    synchronized (SelfLearningActivity.this) {
                        seconds = 0;
                        stopTimer();
                    }

                    mPlayerBar.stopPlayerBarTimer();
                    mHandler.removeMessages(MESSAGE_SCRIPT_REPLAY);

                    if (mSelfLearningIncludeTrack) {
                        mHandler.removeMessages(MESSAGE_TRACK_REPLAY);

                        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                            mMediaPlayer.stop();
                        }
                    }

                    if ((mVideoView != null) && (mVideoView.getVisibility() == View.VISIBLE)) {
                        if (mVideoView.isPlaying()) {
                            mPausedPosition = mVideoView.getCurrentPosition();
                            mVideoView.stopPlayback();
                        }
                    }

                    mLearningTime = 0;
                    // Setting the limit to the full length lets the user drag anywhere after
                    // finishing the lecture.
                    mMaxLearningTime = mTotalTimeSec * 1000;
                    // 保存播放状态，用户下次进入直播间时播放
                    mUserEventState.setLearningTime(getFinalTime(mPlayerBar.getProgress()));

                    // The upload deletes the local copy of this state only when the server reports
                    // success.
                    updateUserEventState(mUserEventState);

                    clearNoOperationMsg();
                    showTopAndHideBottomLayout();

                    // Clears SynchronizePlay's current playback data so the next start selects
                    // resources from scratch.
                    synPlay.resetSelfLearningPlayingData();

                    if (!StringUtils.isEmpty(mLectureCoverUrl)) {
                        String coverUrl = MyApplication.getInstance().getConfig().downloadUrl + mLectureCoverUrl;
                        ImageLoader.getInstance().displayImage(coverUrl, mPhotoIV);
                    } else {
                        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.image_error, mPhotoIV);
                    }
                    mBufferingLl.setVisibility(View.GONE);
                    mVideoView.setVisibility(View.GONE);
                    mPhotoIV.setVisibility(View.VISIBLE);
                    mErrorLayout.setVisibility(View.GONE);
                    // The start button stays hidden while a roll call is open, or when the last
                    // checkpoint equals the lecture length; in that case doAddRoll's success
                    // handler shows it once the final roll call is answered.
                    if (mRollLl.getVisibility() == View.VISIBLE || ( mRollLearningTime.size() > 0 && mRollLearningTime.get(mRollLearningTime.size() - 1) == mTotalTimeSec)) {
                        break;
                    }
                    mStartBtn.setVisibility(View.VISIBLE);
                    break;

                // 播放出错
                case 2003:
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

                    // The error overlay is shown only during playback; when the start button is
                    // visible there is nothing to retry.
                    if (mStartBtn.getVisibility() != View.VISIBLE) {
                        int errType = msg.arg1;

                        switch (errType) {
                            case 1:
                                mResBufferingFlag = true;
                                Log.e(TAG, "...audio player occurs error");
                                break;
                            case 2:
                                mTrackBufferingFlag = true;
                                Log.e(TAG, "...video player occurs error");
                                break;
                        }

                        mErrorLayout.setVisibility(View.VISIBLE);
                    }
                    break;

                // 开始缓冲
                case 2001:
                    mHandler.removeMessages(MESSAGE_SCRIPT_REPLAY);

                    if (mSelfLearningIncludeTrack) {
                        mHandler.removeMessages(MESSAGE_TRACK_REPLAY);
                    }

                    mPlayerBar.stopPlayerBarTimer();

                    type = msg.arg1;
                    progress = msg.arg2;

                    // Example: arg2 of 3 moves the bar forward by 3000 ms before waiting.
                    if (progress > 0) {
                        mPlayerBar.setProgress(mPlayerBar.getProgress() + (progress * 1000));
                        Log.e(TAG, "skiped seconds " + progress);
                    }

                    // Type 1 sets the resource flag and pauses the MediaPlayer, type 2 sets the
                    // track flag and pauses the VideoView, so nothing keeps playing while the bar
                    // is stopped.
                    switch (type) {
                        case 1:
                            mResBufferingFlag = true;
                            Log.e(TAG, "...buffering start.....res");

                            if (mSelfLearningIncludeTrack && mMediaPlayer.isPlaying()) {
                                mMediaPlayer.pause();
                            }
                            break;
                        case 2:
                            mTrackBufferingFlag = true;
                            Log.e(TAG, "...buffering start.....track");

                            if (mVideoView.isPlaying()) {
                                mVideoView.pause();
                            }
                            break;
                    }

                    mBufferingLl.setVisibility(View.VISIBLE);
                    break;

                // 缓冲结束
                case 2002:
                    if (mResBufferingFlag || mTrackBufferingFlag) {
                        type = msg.arg1;

                        switch (type) {
                            case 1:
                                mResBufferingFlag = false;
                                Log.e(TAG, "...buffering end.....res");
                                break;
                            case 2:
                                mTrackBufferingFlag = false;
                                Log.e(TAG, "...buffering end.....track");
                                break;
                        }

                        if (!mResBufferingFlag && !mTrackBufferingFlag) {
                            if (mErrorLayout.getVisibility() != View.GONE) {
                                mErrorLayout.setVisibility(View.GONE);
                            }

                            if (mIsSelfLearningStarted) {
                                mPlayerBar.startPlayerBarTimer();
                            }

                            // locateResource re-runs the script entry under the bar and
                            // reschedules the chain; it may return an earlier position when a quiz
                            // not yet taken lies under it, and the bar is moved there.
                            progress = mPlayerBar.getProgress();
                            int newProgress = locateResource(progress, mIsSelfLearningStarted);
                            if (progress != newProgress) {
                                mPlayerBar.setProgress(newProgress);
                            }

                            if (mSelfLearningIncludeTrack) {
                                audioTrackSeek(newProgress, mIsSelfLearningStarted);
                            }

                            mBufferingLl.setVisibility(View.GONE);
                        }
                    } else {
                        mBufferingLl.setVisibility(View.GONE);

                        if (mErrorLayout.getVisibility() != View.GONE) {
                            mErrorLayout.setVisibility(View.GONE);
                        }
                    }
                    break;

                // Waits until SynchronizePlay reports its update check as complete, then polls the
                // service each second until the lecture's download progress reaches 100.
                case MSG_DOWNLOAD_PROGRESS_CEHCK:
                    if(!synPlay.updateCheckCompeleted()) {
                        Log.e(TAG, "wait updateCheckCompeleted() return true");
                        sendResDownloadCheckMsg();
                        break;
                    }

                    if (mDownloadService != null) {
                        // Integer.valueOf requires mCurLiveId to be numeric; any other string
                        // throws here.
                        int progressCurr = mDownloadService.getLectureDownloadProgress(Integer.valueOf(mCurLiveId));
                        if (progressCurr >= 100) {
                            mDownloadService.setNeedRemind(false);
                            clearResDownloadCheckMsg();

                            // The worker thread is stopped again at 100 percent only if this
                            // screen started it and the network type is not 1.
                            if (isFirstThreadStateStop && SystemUtil.getNetworkType(mContext) != 1) {
                                mDownloadService.stopWorkThread();
                            }
                        } else {
                            sendResDownloadCheckMsg();
                        }
                    }
                    break;
                // Roll-call countdown: one message per second decrements mRollCounts; starting
                // from 15, the sixteenth tick makes it -1, which closes the roll call and shows
                // the missed-roll overlay that pauses playback.
                case MESSAGE_ROLL_COUNT_1010:
                    mRollCounts--;
                    if (mRollCounts < 0) {
                        showRoll(false);
                        showMissRoll(true);
                    } else {
                        sendDelayMsg(MESSAGE_ROLL_COUNT_1010, 1);
                        mRollBtn.setText("报到（" + mRollCounts + "秒）");
                    }
                    break;
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The manifest is expected to route orientation changes here, since the views are resized
        // in place instead of being recreated.
        mCurrentOrientation = getResources().getConfiguration().orientation;
        if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            WindowManager wm = getWindowManager();
            int height = wm.getDefaultDisplay().getHeight();
            int width = wm.getDefaultDisplay().getWidth();
            mFlSelflearning.getLayoutParams().height = height;
            mFlSelflearning.getLayoutParams().width = width;
        } else if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mFlSelflearning.getLayoutParams().width = mScreenwidth;
            // Portrait keeps the player box at 16:9 of the screen width; a width of 1080 gives a
            // height of 607.
            mFlSelflearning.getLayoutParams().height = mScreenwidth*9/16;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_self_learning);

        // Both lectureId and liveId must be present, and a value wrapped in brackets is unwrapped,
        // so "[123]" becomes "123".
        Intent intent = getIntent();
        mLectureId = intent.getStringExtra("lectureId");
        mCurLiveId = intent.getStringExtra("liveId");

        if (mLectureId.contains("[")) {
            mLectureId = mLectureId.substring(1, mLectureId.length() - 1);
        }

        if (mCurLiveId.contains("[")) {
            mCurLiveId = mCurLiveId.substring(1, mCurLiveId.length() - 1);
        }

        mLectureTitle = intent.getStringExtra("lectureTitle");
        mLectureDesc = intent.getStringExtra("lectureDesc");
        mLectureCoverUrl = intent.getStringExtra("lectureCoverUrl");
        mCircleId = intent.getIntExtra("circleId", 0);
        mLearningTime = Long.valueOf(intent.getLongExtra("learningTime", 0L)).intValue();
        isMyLecture = intent.getBooleanExtra("isMyLecture", false);
        isFromCache = intent.getBooleanExtra("isFromCache", false);
        mIsHideCircle = intent.getBooleanExtra("hideCircle", false);
        mIsHideAll = intent.getBooleanExtra("hideAll", false);
        // Per-live folder for downloads; the script is saved under its -1000 subfolder and tracks
        // under -2000.
        mSavePath = AppDirsUtil.getDownloadsDir() + File.separator + "source" + File.separator + mCurLiveId + File.separator;
        FileUtil.createFileDir(mSavePath);

        initView();
        initDialog();

        // Lecture info is fetched only when the intent lacks the title, description or cover.
        if (TextUtils.isEmpty(mLectureTitle) || TextUtils.isEmpty(mLectureDesc) || TextUtils.isEmpty(mLectureCoverUrl)) {
            getLectureInfo();
        }

        synPlay.setContext(mContext, this);
        synPlay.setPlayMode(false);
        synPlay.setLectureId(mLectureId);
        synPlay.setLiveId(mCurLiveId);
        synPlay.setSendParameter(mLoginUser.getUserId(), mLoginUser.getNickName(), null);
        // SynchronizePlay draws into the cover image and video view and reports buffering through
        // mHandler.
        synPlay.setView(mPhotoIV, mVideoView, mHandler);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.RESOURCE_DOWNLOAD_ACTION);
        intentFilter.addAction(Constants.APPLY_JOIN_CIRCLE_SUCCESS);
        intentFilter.addAction(Constants.DOWNLOAD_AUTO_STOP);
        intentFilter.addAction(Constants.DOWNLOAD_WIFI_START);
        // Both receivers stay registered until releaseActivity unregisters them in onDestroy.
        registerReceiver(broadcastReceiver, intentFilter);
        registerReceiver(mUpdateReceiver, HandlerMessafeUtil.getUiUpdateActionFilter());
        bindResDownloadService();
        // get record info
        getSource();

        initMediaPlayerListener();
        pointDialog = new PointDialog(this);
        pointDialog.setContent(getString(R.string.sure_exit_lecture));
        // Confirming exit sets isExit so the quit request finishes the activity once it completes,
        // whether it succeeds or fails.
        pointDialog.setListener(new PointDialog.OnClickListener() {
            @Override
            public void onOkClick() {
                isExit = true;
                setQuitSelfStudy();
            }

            @Override
            public void onCancelClick() {
                // Cancel restarts the idle timer that hides the bars again.
                delaySendNoOperationMsg();
            }
        });
        // Record of this user's progress in this live; its learning time is set before every save
        // or upload.
        mUserEventState = new UserEventState();
        mUserEventState.setUserId(mLoginUser.getUserId());
        mUserEventState.setLiveId(mCurLiveId);
        mUserEventState.setCircleId(String.valueOf(mCircleId));
        mUserEventState.setType("1");
        makePushMsgRead();
    }

    /**
     * Dialog for lectures that are searchable but not public; confirming opens the share window
     * anchored on the clicked view.
     */
    private void initDialog() {
        mPointDialog = new SharePointDialog(this);
        mPointDialog.setContent(getString(R.string.half_public_lecture));
        mPointDialog.setListener(new SharePointDialog.OnClickListener() {
            @Override
            public void onOkClick(View view) {
                showWxShareWindow(view);
            }

            @Override
            public void onCancelClick() {
            }
        });
    }

    /**
     * Timer ticks since the last upload; read and reset only while holding the activity's monitor.
     */
    private int seconds = 0;
    /**
     * Blocks a second quit request while one is in flight; both callbacks clear it.
     */
    private boolean isExiting = false;

    /**
     * Wires the track MediaPlayer so its errors, preparation and buffering feed the same Handler
     * codes as the resource player.
     */
    private void initMediaPlayerListener() {
        mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
            }
        });

        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // An error with what -38 before preparation finishes is ignored, since calls may
                // reach the player before it is ready; any other error resets it.
                Log.e(TAG, "  .audio..onError what: " + what + "  extra:" + extra);

                // -38 before the track is prepared is ignored
                if ((what == -38) && !mTrackPrepareFlag) {
                } else {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }

                    mediaPlayer.reset();
                    // Clearing both indices and the seek state stops MESSAGE_TRACK_REPLAY from
                    // acting until audioTrackSeek picks a track again.
                    mCurTrackIndex = -1;
                    mNextTrackIndex = -1;
                    mTrackSeekPosition = 0;
                    mTrackAutoPlayFlag = false;
                    mTrackPlayUrl = "";

                    PlayerMsgUtil.sendPlayErrorMsg(mHandler, 2003, 1);
                }
                // Returning false lets MediaPlayer call its completion listener, per the
                // MediaPlayer contract.
                return false;
            }
        });

        // If a seek arrived while preparing, the stored position and autoplay choice are applied
        // now; otherwise a streamed URL reports buffering-end and lets the 2002 path seek, while a
        // local file seeks and starts at once.
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                Log.e(TAG, "  ...onPrepared");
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
                        if (mTrackPlayUrl.contains("http://")) {
                            PlayerMsgUtil.sendBufferingMsg(mHandler, 2002, 2);
                        } else {
                            if (mTrackSeekPosition > 0) {
                                mediaPlayer.seekTo(mTrackSeekPosition);
                            }

                            mediaPlayer.start();
                        }
                    }
                }
            }
        });

        // Buffering in the stream maps onto codes 2001 and 2002 type 2; at the end the player is
        // paused so that audioTrackSeek restarts it in step with the bar once both flags are
        // clear.
        mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    Log.e(TAG, "onInfo: MEDIAPLAYER_BUFFERING_START");

                    PlayerMsgUtil.sendBufferingMsg(mHandler, 2001, 2);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    Log.e(TAG, "onInfo: MEDIAPLAYER_BUFFERING_END");
                    mMediaPlayer.pause();

                    PlayerMsgUtil.sendBufferingMsg(mHandler, 2002, 2);
                }

                return false;
            }
        });
    }

    /**
     * Schedules a one-second repeating task only when no Timer exists, so repeated calls never
     * stack timers; every 30 ticks it saves locally, and at 180 ticks during playback it uploads
     * and restarts the count.
     */
    private synchronized void startTime() {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                synchronized (SelfLearningActivity.this) {
                    // A task that runs after stopTimer sees mTimer null and does nothing.
                    if (mTimer == null) {
                        return;
                    }
                    seconds++;
                    if (seconds % PRECHECK_TIME == 0) {
                        mUserEventState.setLearningTime(getFinalTime(mPlayerBar.getProgress()));
                        UserEventDao.getInstance().save(mUserEventState);
                    }
                    if (mIsSelfLearningStarted && seconds == PERIOD_TIME) {
                        updateUserEventState(mUserEventState);
                        seconds = 0;
                        // The task restarts its own timer: stopTimer cancels it, which
                        // java.util.Timer allows from inside a task, and startTime builds a new
                        // one, both under the reentrant monitor.
                        stopTimer();
                        startTime();
                    }
                }
            }
        };

        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(timerTask, 1000, 1000);
        }
    }

    /**
     * Cancelling and nulling the Timer under the monitor lets the running task notice and return.
     */
    private synchronized void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = null;
    }

    private JSONObject mPushJson;

    /**
     * Marks unread new-living push messages for this live as read and lowers the unread counter,
     * never below zero.
     */
    private void makePushMsgRead() {
        List<PushMessage> pushMessageList = PushMessageDao.getInstance().queryNotReadByTypeAndToUserId(PushType.TYPE_NEW_LIVING, mLoginUser.getUserId());
        if (pushMessageList != null && pushMessageList.size() > 0) {
            for (int i = 0; i < pushMessageList.size(); i++) {
                boolean resultBoolean = parseMsgToJson(pushMessageList.get(i).getContent());
                if (resultBoolean) {
                    try {
                        String liveId = mPushJson.getString("liveId");
                        if (!TextUtils.isEmpty(liveId) && liveId.equals(mCurLiveId)) {
                            Message message = new Message();
                            message.what = HandlerMessafeUtil.SET_MESSAGE_READ_2;
                            message.obj = pushMessageList.get(i).getMessageId() + "";
                            // Reading is done by the app-wide HandlerMessafeUtil message with the
                            // message id as text.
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
     * Parses into the shared mPushJson field; returns false for empty or invalid text and then
     * leaves the previous value, so callers read mPushJson only after a true result.
     */
    private boolean parseMsgToJson(String msg) {
        boolean JsonSuccess = false;

        if (!TextUtils.isEmpty(msg)) {
            try {
                mPushJson = new JSONObject(msg);
                JsonSuccess = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return JsonSuccess;
    }

    /**
     * Posts the learning time in seconds; on success the local copy is deleted, so UserEventDao
     * only keeps states the server has not accepted. A network error leaves the local copy as it
     * is.
     */
    private void updateUserEventState(final UserEventState userEvent) {
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("access_token", mAccessToken);
        requestParams.put("liveId", mCurLiveId);
        requestParams.put("circleId", String.valueOf(mCircleId));
        requestParams.put("learningTime", String.valueOf(userEvent.getLearningTime()));
        requestParams.put("type", "1");
        StringJsonObjectRequest<Boolean> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().UPDATE_USER_EVENT_STATE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                },
                new StringJsonObjectRequest.Listener<Boolean>() {
                    @Override
                    public void onResponse(ObjectResult<Boolean> result) {
                        boolean success = Result.defaultParser(mContext, result, true);

                        if (success) {
                            UserEventDao.getInstance().delete(userEvent);
                        }
                    }
                },
                Boolean.class,
                requestParams);

        addDefaultRequest(request);
    }

    /**
     * Fills title, description and cover from the share-info endpoint; the cover is redrawn only
     * before playback starts so it never covers running content.
     */
    private void getLectureInfo() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("lectureId", mLectureId);
        params.put("access_token", mAccessToken);
        StringJsonObjectRequest<SharedJumpInfo> request = new StringJsonObjectRequest<SharedJumpInfo>(MyApplication.getInstance().getConfig().LECTURE_SHARE_JUMP_INFO,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        ToastUtil.showErrorNet(mContext);
                    }
                },
                new StringJsonObjectRequest.Listener<SharedJumpInfo>() {
                    @Override
                    public void onResponse(ObjectResult<SharedJumpInfo> result) {
                        boolean success = Result.defaultParser(mContext, result, true);
                        SharedJumpInfo data = result.getData();

                        if (success && data != null) {
                            mLectureTitle = data.getName();
                            mLectureDesc = data.getDescription();
                            mLectureCoverUrl = data.getUrl();

                            if (!mIsSelfLearningStarted) {
                                if (!StringUtils.isEmpty(mLectureCoverUrl)) {
                                    String coverUrl = MyApplication.getInstance().getConfig().downloadUrl + mLectureCoverUrl;
                                    ImageLoader.getInstance().displayImage(coverUrl, mPhotoIV);
                                } else {
                                    ImageLoader.getInstance().displayImage("drawable://" + R.drawable.image_error, mPhotoIV);
                                }
                            }
                        } else {
                            ToastUtil.showToast(mContext, R.string.no_data_return);
                        }
                    }
                },
                SharedJumpInfo.class,
                params);
        addDefaultRequest(request);
    }
    /**
     * Finds the views, sizes the player box to 16:9 of the screen width, prepares the hint
     * countdown, reads the cache state and builds the two tabs.
     */
    private void initView() {
        mFullIV = (ImageView) findViewById(R.id.iv_live_room_gridview_img);
        mPhotoIV = (ImageView) findViewById(R.id.iv_live_room_img);
        if (!StringUtils.isEmpty(mLectureCoverUrl)) {
            String coverUrl = MyApplication.getInstance().getConfig().downloadUrl + mLectureCoverUrl;
            ImageLoader.getInstance().displayImage(coverUrl, mPhotoIV);
        } else {
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.image_error, mPhotoIV);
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
        mRlLecturerInfo = (RelativeLayout) findViewById(R.id.rl_lecturer_info);
        mFlSelflearning = (FrameLayout) findViewById(R.id.fl_selflearning);
        mScreenwidth = getWindowManager().getDefaultDisplay().getWidth();
        LinearLayout.LayoutParams sp_params = (LinearLayout.LayoutParams) mFlSelflearning.getLayoutParams();
        sp_params.width = mScreenwidth;
        sp_params.height = mScreenwidth*9/16;
        mFlSelflearning.setLayoutParams(sp_params);
        mPlayRetry = (Button)findViewById(R.id.btn_play_retry);
        mUserWifiFl = (FrameLayout) findViewById(R.id.fl_wifi_hint);
        mGoOnPlay = (TextView) findViewById(R.id.btn_play);
        mGoOnPlay.setOnClickListener(this);
        mMissRollFl = (FrameLayout) findViewById(R.id.fl_miss_roll_hint);
        mTipsTv = (TextView) findViewById(R.id.tv_tips);
        mContinuePlayTv = (TextView) findViewById(R.id.tv_continue_play);
        mContinuePlayTv.setOnClickListener(this);
        mJoinNumTv = (TextView) findViewById(R.id.tv_join_num);
        mLikeNumTv = (TextView) findViewById(R.id.tv_like_num);
        mLikeNumTv.setOnClickListener(this);
        mGiveTv = (TextView) findViewById(R.id.tv_give_present_selflearning);
        mGiveTv.setOnClickListener(this);
        mFavoriteTv = (TextView) findViewById(R.id.tv_favorite_selflearning);
        mFavoriteTv.setOnClickListener(this);
        mCacheTv = (TextView) findViewById(R.id.tv_cache_selflearning);
        mCacheTv.setOnClickListener(this);
        mOperationRl = (RelativeLayout) findViewById(R.id.rl_new_operation);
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
        // Counts down 30 seconds, writing the remaining seconds into the close label, then hides
        // the hint overlay.
        mCountDownTimer = new CountDownTimer(HINT_COUNT_DONW_TIME, 1000L) {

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
        // Consuming every touch on the hint overlay stops taps from reaching the player
        // underneath.
        mFriendlyHintLl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The cache button shows as cached when CacheLectureDao has a record for this user and
        // live.
        List<CacheLecture> cacheLectures = CacheLectureDao.getInstance().queryByLiveId(mLoginUser.getUserId(), mCurLiveId);
        if (cacheLectures != null && cacheLectures.size() > 0) {
            mCacheTv.setText(getString(R.string.already_cache));
            isCache = true;
            drawable = getResources().getDrawable(R.drawable.self_already_cache);
        } else {
            mCacheTv.setText(getString(R.string.cache));
            isCache = false;
            drawable = getResources().getDrawable(R.drawable.self_cache);
        }

        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mCacheTv.setCompoundDrawables(null, drawable, null,null);

        mViewPager = (ViewPager) findViewById(R.id.selflearning_view_pager);
        mTabLayout = (SlidingTabLayout) findViewById(R.id.selflearning_tabbar);
        mDetailFragment = new LectureDetailFragment();
        mDetailBundle = new Bundle();
        mDetailBundle.putInt("showSignUpBar", 0);
        mDetailBundle.putBoolean("hideCircle", mIsHideCircle);
        mDetailBundle.putBoolean("hideAll", mIsHideAll);
        mDetailBundle.putString("lectureId", mLectureId);
        mDetailBundle.putString("liveId", mCurLiveId);
        if (mCircleId > 0) {
            mDetailBundle.putInt("circleId", mCircleId);
        }
        mDetailBundle.putInt("state", 1);
        mDetailFragment.setArguments(mDetailBundle);
        mTab.add(new PagerItem("简介", mDetailFragment));
        mCommentFragment = new LectureCommentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("liveId", mCurLiveId);
        mCommentFragment.setArguments(bundle);
        mTab.add(new PagerItem("评价", mCommentFragment));
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        mTabLayout.setViewPager(mViewPager);

        mActionBarLL.setBackgroundColor(getResources().getColor(R.color.transparent));
        mBackBtn.setBackgroundResource(R.drawable.radius_back);
        mBackBtn.setVisibility(View.VISIBLE);
        mShareBtn.setVisibility(View.VISIBLE);
        mPlayerBar.setPlayerBarListener(this);

        mFullIV.setOnClickListener(this);
        mStartBtn.setOnClickListener(this);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        findViewById(R.id.lv_img_share_right).setOnClickListener(this);
        mFlSelflearning.setOnClickListener(this);
        mPlayRetry.setOnClickListener(this);

        mQuestionDetails.setQuestionClickListener(this);

        mSourceList = new ArrayList<>();
    }

    /**
     * Adjusts text sizes and margins of the hint overlay for landscape or portrait; dip values are
     * turned into pixels by DisplayUtil.
     */
    private void changeHintView(int mCurrentOrientation) {
        LinearLayout.LayoutParams mContentLp = (LinearLayout.LayoutParams) mHintContentTv.getLayoutParams();
        LinearLayout.LayoutParams mCloseLp = (LinearLayout.LayoutParams) mHintCloseTv.getLayoutParams();
        if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            mHintTitleTv.setTextSize(24f);
            mHintContentTv.setTextSize(18f);
            mContentLp.setMargins(DisplayUtil.dip2px(mContext, 64f), DisplayUtil.dip2px(mContext, 20f), DisplayUtil.dip2px(mContext, 64f), DisplayUtil.dip2px(mContext, 20f));
            mHintContentTv.setLayoutParams(mContentLp);
            mCloseLp.width = DisplayUtil.dip2px(mContext, 126f);
            mCloseLp.height = DisplayUtil.dip2px(mContext, 36f);
            mHintCloseTv.setTextSize(18f);
            mHintCloseTv.setLayoutParams(mCloseLp);
        } else if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT){
            mHintTitleTv.setTextSize(14f);
            mHintContentTv.setTextSize(12f);
            mContentLp.setMargins(DisplayUtil.dip2px(mContext, 48f), DisplayUtil.dip2px(mContext, 10f), DisplayUtil.dip2px(mContext, 48f), DisplayUtil.dip2px(mContext, 14f));
            mHintContentTv.setLayoutParams(mContentLp);
            mCloseLp.width = DisplayUtil.dip2px(mContext, 78f);
            mCloseLp.height = DisplayUtil.dip2px(mContext, 26f);
            mHintCloseTv.setTextSize(12f);
            mHintCloseTv.setLayoutParams(mCloseLp);
        }
    }

    /**
     * Loads the lecture's resource list; an unsuccessful result ends the chain without a message,
     * while a network error shows the error overlay.
     */
    private void getSource() {
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("access_token", mAccessToken);
        requestParams.put("lectureId", mLectureId);

        StringJsonArrayRequest<LectureSource> requestSource = new StringJsonArrayRequest<LectureSource>(MyApplication.getInstance().getConfig().LECTURE_SOURCE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        mErrorLayout.setVisibility(View.VISIBLE);
                    }
                },
                new StringJsonArrayRequest.Listener<LectureSource>() {
                    @Override
                    public void onResponse(ArrayResult<LectureSource> result) {
                        boolean success = Result.defaultParser(SelfLearningActivity.this, result, true);
                        if (success && result.getData() != null) {
                            mSourceList.clear();
                            mSourceList.addAll(result.getData());
                        } else {
                            return;
                        }

                        //get record info
                        getRecordInfo();
                    }
                },
                LectureSource.class,
                requestParams);
        addDefaultRequest(requestSource);
    }

    private long mGoodsId;
    private RecordInfoResult mRecordInfo;
    private JSONObject mQuizJson;
    private double mPrice, mPromotionPrice;

    /**
     * Loads the record for this live: flags, roll-call settings, prices, script and tracks, then
     * decides whether the user may play and which overlays appear.
     */
    private void getRecordInfo() {
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("access_token", mAccessToken);
        requestParams.put("liveId", mCurLiveId);
        requestParams.put("circleId", String.valueOf(mCircleId));
        requestParams.put("quizFlag", "1");
        requestParams.put("checkflag", "1");
        StringJsonObjectRequest<RecordInfoResult> request = new StringJsonObjectRequest<>(mConfig.RECORD_INFO,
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

                        // A result code of 0 quits the self-study session at once.
                        if (result.getResultCode() == 0) {
                            setQuitSelfStudy();
                        } else {
                            mRecordInfo = result.getData();
                            if (success && result != null) {
                                isLoadLectureInfo = true;
                                if (result.getData() == null) {
                                    ToastUtil.showToast(mContext, R.string.fanhui_null);
                                } else {
                                    // isCenter moves the roll-call box to the centre of the player
                                    // at 120 x 128 dp.
                                    if (result.getData().isCenter()) {
                                        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(DisplayUtil.dip2px(mContext, 120f), DisplayUtil.dip2px(mContext, 128f));
                                        param.gravity = Gravity.CENTER;
                                        mRollLl.setLayoutParams(param);
                                    }
                                    mDetailFragment.setRecordInfo(result.getData());

                                    mCircleList = result.getData().getCircleList();
                                    mLearningTime = Long.valueOf(result.getData().getLearningTime()).intValue();
                                    mPublicFlag = result.getData().getPublicFlag();
                                    mSearchFlag = result.getData().getSearchFlag();
                                    mIdentityCheckFlag = result.getData().getLecture().getIdentityCheckFlag();
                                    mUserName = result.getData().getLecture().getUsername();
                                    mJobName = result.getData().getLecture().getJobname();
                                    mTagName = result.getData().getLecture().getTagname();
                                    mFavoriteFlag = result.getData().isFavoriteflag();
                                    mLikeFlag = result.getData().getLikeFlag();
                                    mPraiseNum = result.getData().getLecture().getPraisepoint();
                                    mJoinNumTv.setText(String.valueOf(result.getData().getLecture().getJoinnum()));
                                    mManageType = result.getData().isManageType();
                                    mJumpStudy = result.getData().isJumpStudy();
                                    mRollFreq = result.getData().getRollFreq();
                                    mForegroundLearning = result.getData().isForegroundLearning();
                                    mMaxLearningTime = Long.valueOf(result.getData().getMaxLearningTime()).intValue();
                                    mActTimes = result.getData().getActTimes();
                                    mGoodsId = result.getData().getLecture().getGoodsId();
                                    mPrice = result.getData().getLecture().getPrice();
                                    mPromotionPrice = result.getData().getLecture().getPromotionPrice();
                                    if (mGoodsId > 0) {
                                        mGiveTv.setVisibility(View.VISIBLE);
                                    }
                                    if (mFavoriteFlag) {
                                        drawable = getResources().getDrawable(R.drawable.self_favorite);
                                    } else {
                                        drawable = getResources().getDrawable(R.drawable.self_no_favorite);
                                    }
                                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                    mFavoriteTv.setCompoundDrawables(null, drawable, null,null);

                                    if (mLikeFlag == 0) {
                                        drawable = getResources().getDrawable(R.drawable.self_cancel_like_num);
                                    } else {
                                        drawable = getResources().getDrawable(R.drawable.self_like_num);
                                    }
                                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                    mLikeNumTv.setCompoundDrawables(drawable,null,null,null);
                                    mLikeNumTv.setText(String.valueOf(mPraiseNum));
                                    String script = result.getData().getScript();
                                    // The script is checked or downloaded before the tracks are
                                    // added; resetTrackArrary runs again below so track times are
                                    // fixed whichever finishes first.
                                    if (script != null && !script.isEmpty()) {
                                        checkAndDownloadScript(script);
                                    }

                                    if ((result.getData().getTracks() == null) || (result.getData().getTracks().size() == 0)) {
                                        mSelfLearningIncludeTrack = false;
                                    } else {
                                        // Tracks are added from last to first with id -2000 and
                                        // order -2000 minus the index; only index 0 carries the
                                        // total track size. Because of this loop, mTrackArray
                                        // holds several tracks in reverse order, which
                                        // resetTrackArrary detects.
                                        int trackResouceStartId = -2000;
                                        List<String> tracks = result.getData().getTracks();
                                        for (int trackIndex = tracks.size() - 1; trackIndex >= 0; trackIndex--) {
                                            String track = tracks.get(trackIndex);
                                            if (track != null && !track.trim().equals("") && track.contains("/") && track.contains(".")) {
                                                // The file name is the text after the last slash;
                                                // for "a/rec_1000_5000_x.mp3" it is
                                                // "rec_1000_5000_x.mp3" and the display name is
                                                // "rec_1000_5000_x".
                                                String fileName = track.substring(track.lastIndexOf("/") + 1);
                                                String filePath = mSavePath + String.valueOf(trackResouceStartId) + File.separator + fileName;
                                                LectureSource lectureSource = new LectureSource();
                                                lectureSource.setId(trackResouceStartId);
                                                lectureSource.setUserId(Integer.valueOf(mLoginUser.getUserId()));
                                                lectureSource.setPage(1);
                                                lectureSource.setOrder(trackResouceStartId - trackIndex);
                                                if (trackIndex == 0) {
                                                    lectureSource.setSize(result.getData().getTrackSize());
                                                } else {
                                                    lectureSource.setSize(0);
                                                }
                                                lectureSource.setPublishurl(track);
                                                lectureSource.setSourceurl(track);
                                                String name = track.substring(track.lastIndexOf("/") + 1, track.lastIndexOf("."));
                                                lectureSource.setName(name);
                                                lectureSource.setType(111);
                                                mSourceList.add(lectureSource);
                                                // A failed add is attempted once more with the same
                                                // arguments.
                                                if (!addTrackToArray(fileName, filePath, tracks.size(), track)) {
                                                    addTrackToArray(fileName, filePath, tracks.size(), track);
                                                }
                                                mSelfLearningIncludeTrack = true;
                                            }
                                        }
                                    }

                                    resetTrackArrary();
                                    // The user may play when joinFlagEX is 1 or 2, the lecture has
                                    // a goods id, or it was bought; the owner may always play.
                                    if (result.getData().getJoinFlagEX() == 1 || result.getData().getJoinFlagEX() == 2 || result.getData().getGoodsId() > 0 || result.getData().getLecture().getIsTrade()) {
                                        mJoinCircleFlag = 1;
                                    } else {
                                        mJoinCircleFlag = 0;
                                    }


                                    if (mLoginUser.getUserId().equals(String.valueOf(result.getData().getLecture().getUserId()))) {
                                        isMyLecture = true;
                                    }

                                    if (isMyLecture) {
                                        mJoinCircleFlag = 1;
                                        mOperationRl.setVisibility(View.VISIBLE);
                                    }
                                    mCommentFragment.setJoinCircleFlag(mJoinCircleFlag);

                                    if (mJoinCircleFlag == 0) {
                                        showJoinCircleBar(true);
                                    } else {
                                        // The hint appears once per user and lecture: the
                                        // SharedPreferences key is set to false before it is
                                        // shown.
                                        if (mManageType && !mJumpStudy && mRollFreq > 0 && (mPublicFlag != 1 || mSearchFlag != 1) && SPUtils.get("ishint" + mLoginUser.getUserId() + "&" + mLectureId, true)) {
                                            SPUtils.put("ishint" + mLoginUser.getUserId() + "&" + mLectureId, false);
                                            mFriendlyHintLl.setVisibility(View.VISIBLE);
                                            mCountDownTimer.start();
                                            mHintContentTv.startFadeInAnimation();
                                        }
                                        mOperationRl.setVisibility(View.VISIBLE);
                                        // SynchronizePlay receives the list, which now includes
                                        // the track entries added above.
                                        synPlay.prepareSourceList(mSourceList);
                                        showJoinCircleBar(false);

                                        // Unless launched from the cache, a network type other
                                        // than 1 shows the network hint overlay until the user
                                        // allows mobile data.
                                        if (!isFromCache && SystemUtil.getNetworkType(mContext) != 1 && !SPUtils.get("is_allow_use_mobile_network", false)) {
                                            mUserWifiFl.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    try {
                                        // The quiz list maps exam ids to booleans; a missing or
                                        // true entry means the quiz still has to be shown, and
                                        // onDismiss sets it to false.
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
                },
                RecordInfoResult.class,
                requestParams);
        addDefaultRequest(request);
    }

    /**
     * Lecture length in seconds, set from the script in startSelfLearning.
     */
    private int mTotalTimeSec = 0;
    private boolean mForegroundLearning;
    /**
     * Seconds the user has to answer a roll call.
     */
    private int mRollTotalTime = 15;
    /**
     * Roll-call checkpoints in seconds from the lecture start, ascending, one per interval of
     * mRollFreq minutes.
     */
    private List<Integer> mRollLearningTime = new ArrayList<>();
    private boolean mIsRolling = false;
    private boolean mIsReseting = false;
    /**
     * Percent bounds within each interval; -30 and 0 place every checkpoint in the last 30 percent
     * of its interval.
     */
    private int leftOffset = -30;
    private int rightOffset = 0;

    /**
     * Builds the checkpoints. With 1500 s and a frequency of 10 minutes, intervals are 600 s and
     * the count is 1500/600 = 2 plus 1 for the 300 s remainder, giving 3. Windows are 420-600,
     * 1020-1200 and 1410-1500, each at least 60 s after the previous pick.
     */
    private void rollTime() {
        mRollLearningTime.clear();

        int error = mMaxLearningTime - mTotalTimeSec*1000;
        // If the server limit is within one second of the full length, the lecture counts as
        // already finished and no checkpoints are built.
        if (error <= 1000 && error >= -1000) {
            mMaxLearningTime = mTotalTimeSec*1000;
        } else {
            if (mManageType && !mJumpStudy && mRollFreq > 0 && (mPublicFlag != 1 || mSearchFlag != 1)) {
                int rollTimes = mTotalTimeSec / (mRollFreq * 60) + ((mTotalTimeSec % (mRollFreq * 60))<60?0:1);
                // Lectures shorter than a minute still get one roll call.
                if (mTotalTimeSec < 60) {
                    rollTimes = 1;
                }
                long rollLearningTime = 0L;
                // The seed joins the live id with the last four characters of the user id and
                // hashes it, so the same user and lecture always get the same checkpoints.
                String coefficient = mCurLiveId + mLoginUser.getUserId().substring(Math.max(0, mLoginUser.getUserId().length() - 4));
                coefficient = Md5Util.toMD5(coefficient);
                for (int i = 0; i < rollTimes; i++) {
                    long currentMsec = mRollFreq * i * 60;
                    long eachMsec = mRollFreq * 60;
                    long minmsec;
                    long maxmsec;
                    if (currentMsec + eachMsec > mTotalTimeSec) {//最后一段时间
                        eachMsec = mTotalTimeSec - currentMsec;
                        minmsec = currentMsec + eachMsec * (leftOffset + 100) / 100;
                        if ((rollLearningTime + 60) > minmsec) {
                            minmsec = rollLearningTime + 60;
                        }
                        maxmsec = mTotalTimeSec;
                    } else {
                        minmsec = currentMsec + eachMsec * (leftOffset + 100) / 100;
                        if ((rollLearningTime + 60) > minmsec) {
                            minmsec = rollLearningTime + 60;
                        }
                        maxmsec = currentMsec + eachMsec * (rightOffset + 100) / 100;
                        if (maxmsec > mTotalTimeSec) {
                            maxmsec = mTotalTimeSec;
                        }
                    }
                    // When the 60-second gap pushes the lower bound above the upper one, the upper
                    // bound is used as the checkpoint.
                    if (maxmsec < minmsec) {
                        rollLearningTime = maxmsec;
                    } else {
                        rollLearningTime = randomRoll(minmsec, maxmsec, i, coefficient);
                    }
                    mRollLearningTime.add(Integer.parseInt(String.valueOf(rollLearningTime)));
                    Log.e("mjn", "rollLearningTime:" + rollLearningTime);
                }

                // With no server count, the count is derived from the learning limit and every
                // checkpoint already passed is reported at once through doAddRoll.
                if (mActTimes == 0) {
                    mActTimes = getActTime(mMaxLearningTime);
                    if (mActTimes > 1) {
                        doAddRoll(mActTimes - 1);
                    }
                } else {
                    mActTimes = getActTime(mMaxLearningTime);
                }

                // The bar is told where the next roll call falls and its number; it calls onRoll
                // when playback gets there.
                mPlayerBar.setRollLearningTime(mRollLearningTime.get(mActTimes - 1), mActTimes);
                Log.e("mjn", "rollLearningTime:" + String.valueOf(mRollLearningTime.get(mActTimes - 1)) + ",actTimes:" + mActTimes);
            }
        }
    }

    /**
     * Picks a point between the bounds from the character at index i of the seed; number modulo 11
     * gives a fraction in tenths, so a value of 5 between 420 and 600 gives 420 + 180 * 5 / 10 =
     * 510. A seed shorter than i + 1 is doubled until it is long enough.
     */
    private long randomRoll(long minmsec, long maxmsec, int i, String coefficient) {
        long randomTime;
        if (coefficient.length() > i) {
            String digit = coefficient.substring(i, i + 1);
            int number = StringUtils.letterToNum(digit);
            if (number <= 0) {
                number = Integer.parseInt(digit);
            }
            int digitValue = number % 11;
            randomTime = minmsec + (maxmsec - minmsec) * digitValue / 10;
        } else {
            randomTime = randomRoll(minmsec, maxmsec, i, coefficient + coefficient);
        }
        return randomTime;
    }

    /**
     * Returns the 1-based number of the first checkpoint after the given limit, or the count when
     * all are passed; checkpoints 510, 1100, 1450 and a limit of 600000 ms give 2.
     */
    private int getActTime(long maxLearningTime) {
        int actTime;
        for (int i = 0; i < mRollLearningTime.size(); i++) {
            if (maxLearningTime / 1000 < mRollLearningTime.get(i)) {
                actTime = i + 1;
                return actTime;
            }
        }
        actTime = mRollLearningTime.size();
        return actTime;
    }

    /**
     * Reports a roll call: a positive actTime reports that checkpoint, -1 (the answer button or an
     * open quiz) reports the current position in whole seconds, or the current checkpoint when the
     * bar is at 0. The limit moves to the reported time, and mIsRolling blocks overlapping
     * requests.
     */
    private void doAddRoll(final int actTime) {
        if (!mIsRolling) {
            mIsRolling = true;

            Map<String, String> params = new HashMap<>();
            params.put("access_token", mAccessToken);
            params.put("liveId", mCurLiveId);
            params.put("circleId", String.valueOf(mCircleId));

            int tempMaxLearningTimeSec = 0;
            if (actTime > 0) {
                params.put("times", String.valueOf(actTime));
                tempMaxLearningTimeSec = mRollLearningTime.get(actTime - 1);
            } else {
                int currentTime = (int) Math.floor(mPlayerBar.getProgress()*1.0/1000);
                if(mPlayerBar!=null && currentTime != 0){
                    tempMaxLearningTimeSec = currentTime;
                }else{
                    tempMaxLearningTimeSec = mRollLearningTime.get(mActTimes - 1);
                }
            }

            params.put("learningTime", String.valueOf(tempMaxLearningTimeSec));
            mMaxLearningTime = tempMaxLearningTimeSec * 1000;
            StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().ADD_ROLL_EVENT,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                            ToastUtil.showErrorNet(mContext);
                            mIsRolling = false;
                        }
                    },
                    new StringJsonObjectRequest.Listener<Void>() {

                        @Override
                        public void onResponse(ObjectResult<Void> result) {
                            boolean success = Result.defaultParser(mContext, result, true);

                            if (success) {
                                if (mHandler.hasMessages(MESSAGE_ROLL_COUNT_1010)) {
                                    mHandler.removeMessages(MESSAGE_ROLL_COUNT_1010);
                                }
                                showRoll(false);
                                // Only an answer from the button advances the bar to the next
                                // checkpoint; after the last one the bar's checkpoint is cleared,
                                // and the start button returns if playback had reached the end.
                                if (mActTimes < mRollLearningTime.size()) {
                                    if (actTime < 0) {
                                        mPlayerBar.setRollLearningTime(mRollLearningTime.get(mActTimes), mActTimes + 1);
                                    }
                                } else {
                                    mPlayerBar.setRollLearningTime(-1, -1);
                                    if (mUserEventState.getLearningTime() == mTotalTimeSec) {
                                        mStartBtn.setVisibility(View.VISIBLE);
                                    }
                                }
                                // Answering after the missed-roll overlay also resumes the timer
                                // and playback.
                                if (mMissRollFl.getVisibility() == View.VISIBLE) {
                                    showMissRoll(false);
                                    startTime();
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
     * Continue after a missed roll: rewinds to the previous checkpoint, or 0 for the first, and
     * replays from there once the server accepts; with checkpoints 510 and 1100 and mActTimes 2,
     * playback restarts at 510 s.
     */
    private void resetTime() {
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
            StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().RESET_TIME,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                            ToastUtil.showErrorNet(mContext);
                            mIsReseting = false;
                        }
                    },
                    new StringJsonObjectRequest.Listener<Void>() {
                        @Override
                        public void onResponse(ObjectResult<Void> result) {
                            boolean success = Result.defaultParser(mContext, result, true);
                            if (success) {
                                mLearningTime = mMaxLearningTime;
                                boolean bResult = startSelfLearning();
                                if (bResult) {
                                    showMissRoll(false);
                                    startTime();
                                }
                            }
                            mIsReseting = false;
                        }
                    }, Void.class, params);
            addDefaultRequest(request);
        }
    }

    private void checkAndDownloadScript(String script) {
        if ((script != null) && !script.trim().equals("")) {
            if (script.substring(0, 4).equals("http")) {
                int hostEnd = script.indexOf("/", script.indexOf("//") + 2);
                script = script.substring(script.indexOf("u", hostEnd));
            }

            String fileName = script.substring(script.lastIndexOf("/") + 1);

            String fileSaveFolder = mSavePath + String.valueOf(-1000) + File.separator;
            mScriptFilePath = fileSaveFolder + fileName;

            // An existing file that parses is used directly; one that does not parse is downloaded
            // again over the same path.
            if (FileUtil.isExist(mScriptFilePath)) {
                if (parseScriptTxt(FileUtil.readFile(mScriptFilePath))) {
                    Log.e(TAG, " script existed");
                    mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_SCRIPT_DOWNLOADED));
                    return;
                }
            } else {
                FileUtil.createFileDir(fileSaveFolder);
            }

            String scriptDLUrl;
            if (script.contains("http://")) {
                scriptDLUrl = script;
            } else {
                scriptDLUrl = MyApplication.getInstance().getConfig().downloadUrl + script;
            }

            Log.e(TAG, " download script " + scriptDLUrl);
            // The downloader reports through onDownloadSuccess and onDownloadFailed, which post to
            // the Handler.
            mScriptDownloader = new SimpleDownloader(scriptDLUrl, mScriptFilePath, this);
            mScriptDownloader.start();
        }
    }

    /**
     * Starts the lecture's download task and the progress polling only once per screen.
     */
    private void downloadSource() {
        if (!isDownloadSourceStarted) {
            isDownloadSourceStarted = true;

            synPlay.addLectureDownloadTask();
            sendResDownloadCheckMsg();
        }
    }

    private void showJoinCircleBar(boolean bShow) {
        if (bShow) {
            if (mDetailFragment != null) {
                mDetailFragment.showSignUpBar(false);
                mDetailFragment.showJoinCircleBar(true);
            }
        } else {
            if (mDetailFragment != null) {
                mDetailFragment.showSignUpBar(false);
                mDetailFragment.showJoinCircleBar(false);
            }
        }
    }

    /**
     * Posts the learning time before leaving. With a roll call or missed-roll overlay open, the
     * previous checkpoint is sent because the current one was not answered; otherwise the bar
     * position rounded up, so 12345 ms becomes 13.
     */
    private void setQuitSelfStudy() {
        if (!isExiting) {
            isExiting = true;

            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("access_token", mAccessToken);
            requestParams.put("liveId", mCurLiveId);
            requestParams.put("circleId", String.valueOf(mCircleId));
            int tempLearningTimeSec = 0;
            if (mRollLl.getVisibility() == View.VISIBLE || mMissRollFl.getVisibility() == View.VISIBLE) {
                if (mActTimes > 1) {
                    tempLearningTimeSec = mRollLearningTime.get(mActTimes - 2);
                } else {
                    tempLearningTimeSec = 0;
                }
            } else {
                if (mPlayerBar != null) {
                    tempLearningTimeSec = (int) Math.ceil(mPlayerBar.getProgress() * 1.0 / 1000);
                }
            }

            requestParams.put("learningTime", String.valueOf(tempLearningTimeSec));
            StringJsonObjectRequest<Boolean> request = new StringJsonObjectRequest<>(mConfig.QUIT_SELFSTUDY,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Failure keeps the state in UserEventDao for a later upload and still
                            // finishes when an exit was requested.
                            isExiting = false;
                            mUserEventState.setLearningTime(getFinalTime(mPlayerBar.getProgress()));
                            UserEventDao.getInstance().save(mUserEventState);
                            if (isExit) {
                                finish();
                            }
                        }
                    },
                    new StringJsonObjectRequest.Listener<Boolean>() {
                        @Override
                        public void onResponse(ObjectResult<Boolean> result) {
                            isExiting = false;
                            boolean success = Result.defaultParser(mContext, result, true);

                            if (success) {
                                UserEventDao.getInstance().delete(mUserEventState);
                                Log.i("aaa", "deleteSuccess");
                            } else {
                                mUserEventState.setLearningTime(getFinalTime(mPlayerBar.getProgress()));
                                UserEventDao.getInstance().save(mUserEventState);
                            }

                            if (isExit) {
                                finish();
                            }
                        }
                    },
                    Boolean.class,
                    requestParams);

            addShortRequest(request);
        }
    }

    /**
     * Converts milliseconds to seconds rounding up: 12001 gives 13, 12000 gives 12.
     */
    private int getFinalTime(int time) {
        return time % 1000 > 0 ? time / 1000 + 1 : time / 1000;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_full_screen_gridview_img:
            case R.id.iv_live_room_gridview_img:
                mFullIV.setAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_down));
                mFullIV.setVisibility(View.GONE);
                break;
            case R.id.fl_selflearning:
                showHideTopAndBottomLayout();
                break;

            case R.id.start_selflearning:
                // Playback needs circle membership; without it the start button only shows a
                // toast.
                if (mJoinCircleFlag == 0) {
                    ToastUtil.showLongPeriodToast(mContext, R.string.please_apply_to_join_circle);
                } else {
                    boolean bResult = startSelfLearning();
                    if (bResult) {
                        startTime();
                    }
                }
                break;

            case R.id.btn_play_retry:
                if (!MyApplication.getInstance().isNetworkActive()) {
                    ToastUtil.showErrorNet(mContext);
                    break;
                }

                // Retry forces both buffering flags and sends two buffering-end messages, so the
                // 2002 handler realigns script and track as on a normal resume.
                mErrorLayout.setVisibility(View.GONE);

                mResBufferingFlag = true;
                mTrackBufferingFlag = true;
                PlayerMsgUtil.sendBufferingMsg(mHandler, 2002, 1);
                PlayerMsgUtil.sendBufferingMsg(mHandler, 2002, 2);

                delaySendNoOperationMsg();
                break;

            case R.id.btn_play:
                // Play on the network hint overlay: it needs the bound service, restarts a stopped
                // worker thread, starts loading or downloading as far as it got, then starts or
                // resumes playback.
                if (mDownloadServiceBind && mDownloadService != null) {
                    mDownloadService.setNeedRemind(false);
                    // Thread states 3 and 4 are the ones in which the worker is restarted;
                    // isFirstThreadStateStop then lets the poll stop it again.
                    if(mDownloadService.getThreadState() == 3 || mDownloadService.getThreadState() == 4) {
                        isFirstThreadStateStop = true;
                        mDownloadService.startWorkThread();
                    }

                    mUserWifiFl.setVisibility(View.GONE);
                    if (!isDownloadSourceStarted) {
                        if (!isLoadLectureInfo) {
                            mPlayRetry.setVisibility(View.GONE);
                            getSource();
                            mCommentFragment.flush();
                        } else {
                            downloadSource();
                        }
                    }
                    if (mStartBtn.getVisibility() == View.VISIBLE) {
                        boolean bResultSelf = startSelfLearning();
                        if (bResultSelf) {
                            startTime();
                        }
                    } else {
                        doStartSelflearning();
                    }
                } else {
                    ToastUtil.showToast(mContext, R.string.try_again);
                }
                break;
            case R.id.tv_like_num:
                // A like can only be added, and isLikeBeing blocks a second request until the
                // first ends.
                if (mLikeFlag == 0 && !isLikeBeing) {
                    isLikeBeing = true;
                    setLikeState();
                }
                break;
            case R.id.btn_roll:
                doAddRoll(-1);
                break;
            case R.id.tv_continue_play:
                resetTime();
                break;
            case R.id.tv_hint_close:
                mFriendlyHintLl.setVisibility(View.GONE);
                break;
            case R.id.tv_give_present_selflearning:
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
            case R.id.tv_favorite_selflearning:
                if (mFavoriteFlag) {
                    deleteFavorite();
                } else {
                    addFavorite();
                }
                break;
            case R.id.tv_cache_selflearning:
                if (mDownloadServiceBind && mDownloadService != null) {
                    // Caching asks for confirmation on a network type other than 1 unless mobile
                    // data is allowed or the download is already running.
                    if (!isCache) {
                        if (SystemUtil.getNetworkType(mContext) != 1 && !SPUtils.get("is_allow_use_mobile_network", false) && !isDownloadSourceStarted) {
                            PointDialog pointDialog = new PointDialog(this);
                            pointDialog.setContent("当前是非wifi网络，是否要加入缓存列表？");
                            pointDialog.setListener(new PointDialog.OnClickListener() {
                                @Override
                                public void onOkClick() {
                                    addCache();
                                    downloadSource();
                                }

                                @Override
                                public void onCancelClick() {
                                }
                            });
                            pointDialog.showDialog();
                        } else {
                            addCache();
                            downloadSource();
                        }
                    }
                } else {
                    ToastUtil.showToast(mContext, R.string.try_again);
                }
                break;
            case R.id.lv_img_btn_left:
                if (mToast != null) {
                    mToast.cancel();
                }

                // The back arrow behaves like the back key: landscape returns to portrait,
                // portrait asks for exit confirmation.
                if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mRlLecturerInfo.setVisibility(View.VISIBLE);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (mStartBtn.getVisibility() != View.VISIBLE) {
                        clearNoOperationMsg();
                        if (mActionBarLL.getVisibility() != View.VISIBLE && mPlayerBar.getVisibility() != View.VISIBLE) {
                            showTopAndBottomLayout();
                        }
                    }

                    pointDialog.showDialog();
                }
                break;
            case R.id.lv_img_share_right:
                if (TextUtils.isEmpty(mLectureTitle) || TextUtils.isEmpty(mLectureDesc)) {
                    ToastUtil.showToast(this, R.string.msg_information_incomplete);
                    break;
                }
                // Sharing depends on the flags: neither set shows a private-lecture toast,
                // searchable only asks through the half-public dialog, both set opens the share
                // window.
                if (mSearchFlag == 0 && mPublicFlag == 0) {
                    ToastUtil.showToast(this, getString(R.string.private_lectrue));
                } else if (mSearchFlag == 1 && mPublicFlag == 0) {
                    mPointDialog.showDialog();
                } else if (mSearchFlag == 1 && mPublicFlag == 1) {
                    showWxShareWindow(v);
                }
                break;
        }
    }

    /**
     * Saves a cache record pointing at this live's folder and shows the cached state; isCache also
     * keeps releaseActivity from suspending the download task.
     */
    private void addCache() {
        CacheLecture mLecture = new CacheLecture();
        mLecture.setLiveId(mCurLiveId);
        mLecture.setLectureId(mLectureId);
        mLecture.setUserId(mLoginUser.getUserId());
        mLecture.setCircleId(mCircleId);
        mLecture.setCoverurl(mLectureCoverUrl);
        mLecture.setName(mLectureTitle);
        mLecture.setDescription(mLectureDesc);
        mLecture.setUsername(mUserName);
        mLecture.setJobname(mJobName);
        mLecture.setTagname(mTagName);
        mLecture.setIdentityCheckFlag(mIdentityCheckFlag);
        mLecture.setSavefile(AppDirsUtil.getDownloadsDir() + File.separator + "source" + File.separator + mCurLiveId);
        CacheLectureDao.getInstance().save(mLecture);
        isCache = true;
        drawable = getResources().getDrawable(R.drawable.self_already_cache);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mCacheTv.setCompoundDrawables(null, drawable,null,null);
        mCacheTv.setText(getString(R.string.already_cache));
        ToastUtil.showToast(this, getString(R.string.success_cache_list));
    }

    /**
     * Adds the lecture to favourites and switches the icon only after the server confirms.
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
                            Drawable drawable = getResources().getDrawable(R.drawable.self_favorite);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            mFavoriteTv.setCompoundDrawables(null, drawable, null,null);
                        }
                    }
                },
                Boolean.class,
                requestParams);
        addDefaultRequest(request);
    }

    /**
     * Removes the favourite; this endpoint takes the id as "liveIds".
     */
    private void deleteFavorite() {
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("access_token", mAccessToken);
        requestParams.put("liveIds", mCurLiveId);

        StringJsonObjectRequest<Boolean> request = new StringJsonObjectRequest<Boolean>(mConfig.DELETE_FAVORITE,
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
                            Drawable drawable = getResources().getDrawable(R.drawable.self_no_favorite);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            mFavoriteTv.setCompoundDrawables(null, drawable, null,null);
                        }
                    }
                },
                Boolean.class,
                requestParams);
        addDefaultRequest(request);
    }

    /**
     * Adds one like, raising the count shown by one on success.
     */
    private void setLikeState() {
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("access_token", mAccessToken);
        requestParams.put("isLike", "1");
        requestParams.put("liveId", mCurLiveId);
        StringJsonObjectRequest<Boolean> request = new StringJsonObjectRequest<>(mConfig.LIKE_LIVE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        isLikeBeing = false;
                        ToastUtil.showToast(mContext, R.string.like_failed);
                    }
                },
                new StringJsonObjectRequest.Listener<Boolean>() {
                    @Override
                    public void onResponse(ObjectResult<Boolean> result) {
                        isLikeBeing = false;
                        boolean success = Result.defaultParser(mContext, result, true);
                        if (success) {
                            mLikeFlag = 1;
                            drawable = getResources().getDrawable(R.drawable.self_like_num);
                            mPraiseNum += 1;
                            mLikeNumTv.setText(String.valueOf(mPraiseNum));
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            mLikeNumTv.setCompoundDrawables(drawable,null,null,null);
                        }
                    }
                },
                Boolean.class,
                requestParams);
        addDefaultRequest(request);
    }

    private void showWxShareWindow(View v) {
        mWxShareWindow = new WxShareWindow(mContext, this);
        mWxShareWindow.setShareData(mLectureTitle, mLectureDesc, mLectureId);
        mWxShareWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Toggles the bars on a tap, except while the start button, error view or missed-roll overlay
     * is visible; showing them also starts the five-second idle timer.
     */
    private void showHideTopAndBottomLayout() {
        if ((mStartBtn.getVisibility() == View.VISIBLE) || (mErrorLayout.getVisibility() == View.VISIBLE) || mMissRollFl.getVisibility() == View.VISIBLE) {
            return;
        }

        if ((mActionBarLL.getVisibility() == View.VISIBLE) || (mPlayerBar.getVisibility() == View.VISIBLE)) {
            hideTopAndBottomLayout();
        } else {
            showTopAndBottomLayout();
            delaySendNoOperationMsg();
        }
    }

    private void showTopAndBottomLayout() {
        if (mMissRollFl.getVisibility() == View.VISIBLE) {
            return;
        }

        if (mActionBarLL.getVisibility() != View.VISIBLE) {
            mActionBarLL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_top_in));
            mActionBarLL.setVisibility(View.VISIBLE);
        }

        // The player bar stays hidden while the network hint overlay covers the player.
        if (mPlayerBar.getVisibility() != View.VISIBLE && mUserWifiFl.getVisibility() == View.GONE) {
            mPlayerBar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_in));
            mPlayerBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideTopAndBottomLayout() {
        if (mActionBarLL.getVisibility() != View.GONE) {
            mActionBarLL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_top_out));
            mActionBarLL.setVisibility(View.GONE);
        }

        if (mPlayerBar.getVisibility() != View.GONE) {
            mPlayerBar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
            mPlayerBar.setVisibility(View.GONE);
        }
    }

    private void showTopAndHideBottomLayout() {
        if (mActionBarLL.getVisibility() != View.VISIBLE) {
            mActionBarLL.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_top_in));
            mActionBarLL.setVisibility(View.VISIBLE);
        }

        if (mPlayerBar.getVisibility() != View.GONE) {
            mPlayerBar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
            mPlayerBar.setVisibility(View.GONE);
        }
    }

    /**
     * Restarts the five-second idle timer so the bars hide five seconds after the last
     * interaction.
     */
    private void delaySendNoOperationMsg() {
        if (mHandler.hasMessages(MESSAGE_NO_OPERATION)) {
            mHandler.removeMessages(MESSAGE_NO_OPERATION);
        }

        Message msg = mHandler.obtainMessage(MESSAGE_NO_OPERATION);
        mHandler.sendMessageDelayed(msg, 5*1000);
    }

    /**
     * Replaces any pending message of that code with one delayed by the given whole seconds.
     */
    private void sendDelayMsg(int what, int delay) {
        if (mHandler.hasMessages(what)) {
            mHandler.removeMessages(what);
        }

        Message msg = mHandler.obtainMessage(what);
        mHandler.sendMessageDelayed(msg, delay*1000);
    }

    private void clearNoOperationMsg() {
        if (mHandler.hasMessages(MESSAGE_NO_OPERATION)) {
            mHandler.removeMessages(MESSAGE_NO_OPERATION);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Bundle myBundle = data.getExtras();
            if (myBundle != null) {
                // The result bundle must carry a "success" string; "true" makes SynchronizePlay
                // send a question update.
                if (myBundle.getString("success").equals("true")) {
                    synPlay.sendUpdateQuestion();
                }
            }
        }
    }

    /**
     * Showing the missed-roll overlay stops the bar, hides controls and pauses playback; hiding it
     * does not resume anything.
     */
    private void showMissRoll(boolean isShow) {
        if (isShow) {
            mPlayerBar.stopPlayerBarTimer();
            hideTopAndBottomLayout();
            doPauseSelflearning(mIsSelfLearningPlayEnd);
            mMissRollFl.setVisibility(View.VISIBLE);
        } else {
            mMissRollFl.setVisibility(View.GONE);
        }
    }

    /**
     * During a roll call the bar ignores touches and the timer stops so no time is counted;
     * closing it restores both.
     */
    private void showRoll(boolean isShow) {
        if (isShow) {
            mPlayerBar.setTouchEnable(false);
            stopTimer();

            mRollLl.setVisibility(View.VISIBLE);
        } else {
            mPlayerBar.setTouchEnable(true);
            startTime();
            mRollLl.setVisibility(View.GONE);
        }
    }

    /**
     * Starts or resumes playback; requires a parsed script and a bound download service, and
     * returns true so callers start the timer.
     */
    private boolean startSelfLearning() {
        boolean started;
        if (!mIsScriptParsed) {
            Toast.makeText(mContext, "自主学习相关资源未就绪，请稍后再试", Toast.LENGTH_LONG).show();
            mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_SCRIPT_DOWNLOADED));
            started = false;
        } else {
            if (mDownloadServiceBind && mDownloadService != null) {
                mStartBtn.setVisibility(View.GONE);
                mPlayerBar.setVisibility(View.VISIBLE);

                mIsSelfLearningStarted = true;

                if(mDownloadService.getThreadState() == 3 || mDownloadService.getThreadState() == 4) {
                    isFirstThreadStateStop = true;
                    mDownloadService.startWorkThread();
                }

                downloadSource();

                // Lecture length is the last entry's time minus the first's; times 1000 and
                // 1501000 give 1500000 ms and 1500 s.
                final int totalMilliseconds = getLectureTotalTime();
                final int totalSeconds = (int) Math.ceil(totalMilliseconds*1.0/1000);
                // A single track's end is taken from the script length. Version 2.1 keeps the
                // parsed start and ends at start plus the script length. Other versions from
                // "2.0" up (string order) keep the parsed start, and older ones start at 0.
                if ((mTrackArray != null) && (mTrackArray.length() == 1)) {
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
                // Checkpoints are built only on the first start, since mRollLearningTime stays
                // filled afterwards.
                if (mRollLearningTime.size() == 0) {
                    mTotalTimeSec = totalSeconds;
                    rollTime();
                }

                // A saved position of 0 or past the end restarts from the beginning; anything
                // between resumes there.
                if ((mLearningTime == 0) || (mLearningTime >= totalMilliseconds)) {  //从头开始播放
                    position = 0;
                    mPlayerBar.setProgress(0);
                    mPlayerBar.startPlayerBar();
                    sendScriptReplayCmd();

                    if (mSelfLearningIncludeTrack) {
                        mNextTrackIndex = 0;
                        mCurTrackIndex = -1;

                        Message msgTrack = mHandler.obtainMessage(MESSAGE_TRACK_REPLAY);
                        // Version 2.1 starts the first track at once, versions from "2.0" wait for
                        // the first track's startTime, and older scripts start at once.
                        if (!mScriptVer.isEmpty() && mScriptVer.equals("2.1")) {
                            mHandler.sendMessage(msgTrack);
                        } else if (!mScriptVer.isEmpty() && mScriptVer.compareTo("2.0") >= 0) {
                            if ((mTrackArray != null) && (mTrackArray.length() > 0)) {
                                long firstTrackStartTime = 0;
                                try {
                                    firstTrackStartTime = mTrackArray.getJSONObject(0).getLong("startTime");
                                } catch (JSONException e) {
                                }
                                mHandler.sendMessageDelayed(msgTrack, firstTrackStartTime);
                            }
                        } else {
                            mHandler.sendMessage(msgTrack);
                        }
                    }
                } else if ((mLearningTime > 0) && (mLearningTime < totalMilliseconds)) {  //从上次播放位置开始播放
                    Log.e(TAG, "start player bar timer");
                    mPlayerBar.startPlayerBar();

                    // Resuming runs the script entry under the saved position and may move it back
                    // to an untaken quiz; the track is then sought to the same point.
                    int newProgress = locateResource(mLearningTime, true);
                    Log.e(TAG, "...startSelfLearning..progress "+ mLearningTime + " newProgress" + newProgress);
                    if (mLearningTime != newProgress) {
                        mLearningTime = newProgress;
                    }

                    mPlayerBar.setProgress(mLearningTime);

                    if (mSelfLearningIncludeTrack) {
                        mNextTrackIndex = 0;
                        mCurTrackIndex = -1;
                        mTrackAutoPlayFlag = true;
                        mTrackSeekPosition = mLearningTime;

                        audioTrackSeek(mLearningTime, true);
                    }
                }

                delaySendNoOperationMsg();
                started = true;
            } else {
                ToastUtil.showToast(mContext, R.string.try_again);
                started = false;
            }
        }
        return started;
    }

    //启动脚本播放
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

    // 讲座总播放时间(毫秒)
    private int getLectureTotalTime() {
        Long beginTime, endTime;
        Long totalMillieconds = 0L;
        int arraySize;
        try {
            arraySize = jsonArray.length();
            if (arraySize > 0) {
                beginTime = jsonArray.getJSONObject(0).getLong("time");
                endTime = jsonArray.getJSONObject(arraySize - 1).getLong("time");
                totalMillieconds = endTime - beginTime;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return totalMillieconds.intValue();
    }

    /**
     * 解析切换资源的命令（资源@页码）
     */
    private void parseCommand(String msg, int videoResSeekPositon, boolean bAutoPlay) {
        if (msg == null) {
            return;
        }

        // A resource switch replaces the question panel.
        mQuestionDetails.setVisibility(View.GONE);

        String MSG_DIVIDER = "@";
        String resSubPath = null;
        String resUrl = null;
        int resId;
        int pageNum;
        Map<String, String> retMap = null;

        if (!mScriptVer.isEmpty() && !mScriptVer.equals("2.1")) {
            resId = Integer.parseInt(msg.split(MSG_DIVIDER)[0]);
            pageNum = Integer.parseInt(msg.split(MSG_DIVIDER)[1]);
            retMap = synPlay.getLectureResourceUrlEx(resId, pageNum);
        } else {
            resId = Integer.parseInt(msg.split(MSG_DIVIDER)[0]); // start from 1
            pageNum = Integer.parseInt(msg.split(MSG_DIVIDER)[1]);
            retMap = synPlay.getLectureResourceUrl(resId - 1, pageNum);
        }

        if (retMap != null) {
            resSubPath = retMap.get("resSubPath");
            resUrl = retMap.get("resUrl");
        }

        synPlay.selectView(resSubPath, resUrl, videoResSeekPositon, bAutoPlay, false, mHandler);
    }

    /**
     * Opens the quiz page once per exam id; a different id replaces any open dialog, and the same
     * id twice does nothing.
     */
    private void parseTest(String examId) {
        if (TextUtils.isEmpty(mExamId) || !mExamId.equals(examId)) {
            mExamId = examId;
            if (testWebDialog != null) {
                testWebDialog.removeHandler();
                testWebDialog.dimiss();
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
        return TextUtils.isEmpty(mLoginUser.getName()) ? mLoginUser.getNickName() : mLoginUser.getName();
    }

    /**
     * Records the exam as taken so neither replay nor locateResource shows it again.
     */
    @Override
    public void onDismiss(String examId) {
        try {
            if (mQuizJson == null) {
                mQuizJson = new JSONObject();
            }
            mQuizJson.put(examId, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析问答需要的数据（Json格式）
     */
    private void parseQuestion(String msg) {
        if (msg == null) {
            return;
        }

        LectureQuestion questionMsg = new Gson().fromJson(msg, LectureQuestion.class);
        setQuestion(questionMsg);
    }
    /**
     * 设置问答内容
     */
    private void setQuestion(final LectureQuestion question) {
        String title = question.getTitle();
        String content = question.getContent();
        String userName = question.getUsername();
        String userId = String.valueOf(question.getUserId());
        Long askTime = question.getAsktime();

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
        if (question.getImgurl() != null) {
            List<String> imgurl = question.getImgurl();
            mQuestionDetails.setQuestionImgLL(imgurl);
        }
    }


    // type: 3 切换资源, 2 问答, 4 测验
    private void doScriptReplay(int type, String content, int videoResSeekPositon, boolean bAutoPlay) {
        if (type == 3) {
            parseCommand(content, videoResSeekPositon, bAutoPlay);

        } else if (type == 2) {
            parseQuestion(content);
        } else if (type == 4) {
            try {
                if ((mQuizJson == null) || (mQuizJson.isNull(content)) || (mQuizJson.getBoolean(content))) {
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

    private void doScriptReplay(int type, String content) {
        // Timer-driven entries use seek position 0 with autoplay.
        doScriptReplay(type, content, 0, true);
    }


    /**
     * Accepts either an object with "ver" and "script" or a bare array, which leaves the version
     * empty; track times are readjusted because they depend on the version.
     */
    private boolean parseScriptTxt(String script) {
        boolean succ = false;

        if (script == null || script.isEmpty()) {
            Log.e("parseScriptTxt()", " return false");
            return succ;
        }

        try {
            if (script.indexOf("{") == 0) {
                JSONObject jsonObject  = new JSONObject(script);
                mScriptVer = jsonObject.getString("ver");
                jsonArray = jsonObject.getJSONArray("script");
            } else {
                mScriptVer = "";
                jsonArray = new JSONArray(script);
            }

            resetTrackArrary();
            succ = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return succ;
    }

    /**
     * Track names carry times between underscores; "rec_1000_5000_x.mp3" has four parts and gives
     * 1000, while names with fewer than four parts give 0.
     */
    private long parseAndGetStartTime(String fileName) {
        String[] fileDatas = fileName.split("_");
        if (fileDatas.length < 4) {
            return 0;
        }

        return Long.valueOf(fileDatas[1]);
    }

    /**
     * Adds one track entry. A single track gets endTime and duration -1, which startSelfLearning
     * later fills from the script length; several tracks read start and end from the name and fail
     * when it has fewer than four parts.
     */
    private boolean addTrackToArray(String fileName, String trackSavePath, int trackCount, String trackOnlineUrl) {
        JSONObject jsonObject = null;

        if (fileName == null) {
            return false;
        }

        if (mTrackArray == null) {
            mTrackArray = new JSONArray();
        }

        if (trackCount == 1) {
            long startTime = parseAndGetStartTime(fileName);

            try {
                jsonObject = new JSONObject();
                jsonObject.put("startTime", startTime);
                jsonObject.put("endTime", -1);
                jsonObject.put("duration", -1);
                jsonObject.put("savePath", trackSavePath);

                // Relative URLs are prefixed with the configured download base.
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
            if (fileDatas.length < 4) {
                return false;
            }

            long startTime = Long.valueOf(fileDatas[1]);
            long endTime = Long.valueOf(fileDatas[2]);

            try {
                long duration = endTime - startTime;
                jsonObject = new JSONObject();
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

    /**
     * For source 0, version 2.1 and more than one track, closes gaps so each track starts where
     * its neighbour ended, shifting its end by the same amount; running it again changes nothing,
     * which allows both callers.
     */
    private void resetTrackArrary() {
        if (mRecordInfo != null && mRecordInfo.getSource() == 0 && mTrackArray != null
                && mTrackArray.length() > 1) {
            if (!TextUtils.isEmpty(mScriptVer) && mScriptVer.equals("2.1")) {
                try {
                    boolean isAsce;
                    long startTime1 = mTrackArray.getJSONObject(0).getLong("startTime");
                    long startTime2 = mTrackArray.getJSONObject(mTrackArray.length() - 1).getLong("startTime");
                    if (startTime1 > startTime2) {
                        isAsce = false;
                    } else {
                        isAsce = true;
                    }
                    if (isAsce) {
                        // Ascending: with track 0 ending at 5000 and track 1 spanning 8000-12000,
                        // track 1 becomes 5000-9000 with duration 4000.
                        for (int i = 1; i < mTrackArray.length(); i++) {
                            JSONObject jsonObjectLast = mTrackArray.getJSONObject(i - 1);
                            JSONObject jsonObject = mTrackArray.getJSONObject(i);
                            long endTimeLast = jsonObjectLast.getLong("endTime");
                            long startTime = jsonObject.getLong("startTime");
                            long endTime = jsonObject.getLong("endTime");
                            String trackSavePath = jsonObject.getString("savePath");
                            String trackOnlineUrl = jsonObject.getString("url");
                            jsonObject.put("startTime", endTimeLast);
                            jsonObject.put("endTime", endTime - (startTime - endTimeLast));
                            jsonObject.put("duration", endTime - startTime);
                            jsonObject.put("savePath", trackSavePath);
                            jsonObject.put("url", trackOnlineUrl);
                            mTrackArray.put(i, jsonObject);
                        }
                    } else {
                        // Descending order, as built by getRecordInfo's reverse loop: each track
                        // is aligned to the end of the entry after it, walking toward index 0.
                        for (int i = mTrackArray.length() - 2; i >= 0; i--) {
                            JSONObject jsonObjectNext = mTrackArray.getJSONObject(i + 1);
                            JSONObject jsonObject = mTrackArray.getJSONObject(i);
                            long endTimeNext = jsonObjectNext.getLong("endTime");
                            long startTime = jsonObject.getLong("startTime");
                            long endTime = jsonObject.getLong("endTime");
                            String trackSavePath = jsonObject.getString("savePath");
                            String trackOnlineUrl = jsonObject.getString("url");
                            jsonObject.put("startTime", endTimeNext);
                            jsonObject.put("endTime", endTime - (startTime - endTimeNext));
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
        showHideTopAndBottomLayout();
    }

    @Override
    public void onPlayerStart() {
        doStartSelflearning();
        // Clears the IO-retry state once the bar reports a start.
        mIsIOError = false;
    }

    /**
     * Both buffering flags must be false before the 2002 handler resumes the timeline.
     */
    private boolean mTrackBufferingFlag = false;
    private boolean mResBufferingFlag = false;
    private String mTrackPlayUrl = "";
    private int mTrackSeekPosition = 0;
    private boolean mTrackAutoPlayFlag = false;
    /**
     * mTrackPrepareFlag is set in onPrepared; mTrackDelayProcessFlag marks a seek that arrived
     * before preparation and is applied there.
     */
    private boolean mTrackPrepareFlag = false;
    private boolean mTrackDelayProcessFlag = false;

    /**
     * Resumes playback through the buffering-end path for both sources so the script and track
     * realign to the bar.
     */
    private void doStartSelflearning() {
        mIsSelfLearningStarted = true;
        startTime();

        mResBufferingFlag = true;
        mTrackBufferingFlag = true;
        PlayerMsgUtil.sendBufferingMsg(mHandler, 2002, 1);
        PlayerMsgUtil.sendBufferingMsg(mHandler, 2002, 2);

        delaySendNoOperationMsg();
    }

    @Override
    public void onPlayerStop(int progress, boolean isEnd) {
        mIsSelfLearningPlayEnd = isEnd;
        doPauseSelflearning(isEnd);
    }

    /**
     * Pauses everything: the timer, both replay chains, the MediaPlayer and the video, storing the
     * video position.
     */
    private void doPauseSelflearning(boolean isEnd){
        mIsSelfLearningStarted = false;

        synPlay.resetVideoViewAutoPlayFlag();
        mTrackAutoPlayFlag = false;

        // 处理定时器逻辑
        stopTimer();

        mHandler.removeMessages(MESSAGE_SCRIPT_REPLAY);

        if (mSelfLearningIncludeTrack) {
            mHandler.removeMessages(MESSAGE_TRACK_REPLAY);

            if (mMediaPlayer != null) {
                mMediaPlayer.pause();
            }
        }

        if ((mVideoView != null) && (mVideoView.getVisibility() == View.VISIBLE) && mVideoView.isPlaying()) {
            mPausedPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }

        delaySendNoOperationMsg();
    }

    /**
     * The drag start is remembered so onStopTrackingTouch can return there when the drag goes past
     * the limit.
     */
    @Override
    public void onStartTrackingTouch(int progress) {
        mStartTrackingPos = progress;
        if (mHandler.hasMessages(MESSAGE_NO_OPERATION)) {
            mHandler.removeMessages(MESSAGE_NO_OPERATION);
        }
    }

    private int mStartTrackingPos = 0;

    /**
     * Returns the position the bar should keep. With roll calls active, a drag past the limit
     * snaps back; with a 600000 ms limit, dropping at 700000 returns to the drag start and shows a
     * toast. Reaching the end then ends playback; otherwise both sources realign.
     */
    @Override
    public int onStopTrackingTouch(int progress, boolean isEnd) {
        int newProgress = progress;
        if (mManageType && !mJumpStudy && mRollFreq > 0 && (mPublicFlag != 1 || mSearchFlag != 1)) {
            // The bar may know a farther point than mMaxLearningTime, so the larger value is used.
            if (mMaxLearningTime < mPlayerBar.getMaxLearningTime()) {
                mMaxLearningTime = mPlayerBar.getMaxLearningTime();
            }

            // 用户拖动进度条超过警戒线
            if (mMaxLearningTime < progress) {
                newProgress = mStartTrackingPos;
                if (isEnd) {
                    isEnd = false;
                }
                mStartTrackingPos = 0;
                if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mToast = Toast.makeText(this, getString(R.string.do_not_fast), Toast.LENGTH_SHORT);
                    mToast.show();
                } else if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    mToast = Toast.makeText(this, getString(R.string.do_not_fast), Toast.LENGTH_SHORT);
                    // In portrait the toast is placed near the bottom of the 16:9 player.
                    mToast.setGravity(Gravity.TOP, 0, mScreenwidth * 9 / 16 - 220);
                    mToast.show();
                }
            }
        }

        mPlayerBar.stopPlayerBarTimer();

        mIsSelfLearningPlayEnd = isEnd;

        if (isEnd) {
            mHandler.sendEmptyMessage(MESSAGE_PLAY_END);
        } else {
            mHandler.removeMessages(MESSAGE_SCRIPT_REPLAY);
            mHandler.removeMessages(MESSAGE_TRACK_REPLAY);

            mResBufferingFlag = true;
            mTrackBufferingFlag = true;
            PlayerMsgUtil.sendBufferingMsg(mHandler, 2002, 1);
            PlayerMsgUtil.sendBufferingMsg(mHandler, 2002, 2);
            delaySendNoOperationMsg();
        }
        return newProgress;
    }

    @Override
    public void onScreenModeSwitched() {
        if (mToast != null) {
            mToast.cancel();
        }

        if (mCurrentOrientation ==Configuration.ORIENTATION_PORTRAIT) {
            mRlLecturerInfo.setVisibility(View.GONE);

            showTopAndBottomLayout();
            delaySendNoOperationMsg();

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (mCurrentOrientation ==Configuration.ORIENTATION_LANDSCAPE) {
            mRlLecturerInfo.setVisibility(View.VISIBLE);

            showTopAndBottomLayout();
            delaySendNoOperationMsg();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Called by the bar at a checkpoint; 0 is ignored. With a quiz open the roll call is answered
     * at once; otherwise a 15-second countdown starts.
     */
    @Override
    public void onRoll(int actTime) {
       if (actTime != 0) {
           mActTimes = actTime;
           if (testWebDialog != null && testWebDialog.isShow()) {
               doAddRoll(-1);
           } else {
               mRollCounts = mRollTotalTime;
               mRollCountsTv.setText("第" + actTime + "次点名");
               mRollBtn.setText("报到（" + mRollCounts + "秒）");
               showRoll(true);
               sendDelayMsg(MESSAGE_ROLL_COUNT_1010, 1);
           }
       }
    }

    @Override
    public void onFreeFinish() {

    }

    private boolean mIsIOError = false;

    /**
     * Maps a bar position in milliseconds onto track time: versions 2.1 and unversioned add the
     * first track's start, versions from "2.0" use it as is. The first track containing that time
     * is prepared or sought and the next switch is scheduled; a gap schedules the next track.
     */
    private void audioTrackSeek(int progress, boolean bAutoStart) {
        if ((mTrackArray == null) || (mTrackArray.length() == 0)) {
            return;
        }

        long currentTrackProgress;

        try {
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

                // Tracks already finished are skipped; past the last one the player is reset and
                // nothing is scheduled.
                if (currentTrackProgress >= endTime) {
                    if (i == (mTrackArray.length() - 1)) {//最后一个音频文件播放结束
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
                } else if (currentTrackProgress < startTime) {  //当前时间没有对应的音频文件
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
                        Message msgTrack = mHandler.obtainMessage(MESSAGE_TRACK_REPLAY);
                        mHandler.sendMessageDelayed(msgTrack, mTrackMsgDelayTime);
                    }
                    break;
                } else if ((currentTrackProgress >= startTime) && (currentTrackProgress < endTime)) {
                    mTrackAutoPlayFlag = bAutoStart;
                    // Example: tracks 0-60000 and 60000-120000 with a time of 75000 play the
                    // second from offset 15000.
                    mTrackSeekPosition = Long.valueOf(currentTrackProgress - startTime).intValue();

                    try {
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
                                PlayerMsgUtil.sendBufferingMsg(mHandler, 2001, 2);
                                mMediaPlayer.setDataSource(trackUrl);
                            }

                            mMediaPlayer.prepareAsync();
                            mCurTrackIndex = i;
                        } else {
                            // A track still preparing keeps the seek in mTrackSeekPosition and
                            // onPrepared applies it.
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

                        if ((i + 1) < mTrackArray.length()) {
                            mNextTrackIndex = i + 1;
                            long nextTrackStartTime = mTrackArray.getJSONObject(i + 1).getLong("startTime");
                            mTrackMsgDelayTime = nextTrackStartTime - currentTrackProgress;
                        } else {
                            mNextTrackIndex = -1;
                        }

                        if (bAutoStart) {
                            Message msgTrack = mHandler.obtainMessage(MESSAGE_TRACK_REPLAY);
                            mHandler.sendMessageDelayed(msgTrack, mTrackMsgDelayTime);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the script entry under the bar, runs it with the offset into it and schedules the next
     * entry. With entries at 1000, 31000 and 61000 and progress 40000, the entry at index 1 runs
     * from offset 10000 and the next fires after 20000 ms.
     */
    private int locateResource(int progress, boolean bAutoStart) {
        long firstResBeginTime;
        long proressActualTime;
        long resDefaultStartTime;
        int newProgress = progress;

        if (jsonArray != null) {
            try {
                firstResBeginTime = jsonArray.getJSONObject(0).getLong("time");
                proressActualTime = firstResBeginTime + (long)progress;

                position = locateResPositionRecursive(proressActualTime, 0, jsonArray.length() - 1);
                recordType = jsonArray.getJSONObject(position).getInt("type");

                if (recordType == 0) {
                    mHandler.sendEmptyMessage(MESSAGE_PLAY_END);
                } else {
                    recordContent = jsonArray.getJSONObject(position).getString("content");

                    resDefaultStartTime = jsonArray.getJSONObject(position).getLong("time");
                    // An untaken quiz pulls the position back to the quiz entry's start so it
                    // cannot be skipped by dragging.
                    if (recordType == 4 && (mQuizJson == null || mQuizJson.isNull(recordContent) || mQuizJson.getBoolean(recordContent))) {
                        proressActualTime = jsonArray.getJSONObject(position).getLong("time");
                        Long tempProgress = proressActualTime - firstResBeginTime;
                        newProgress = tempProgress.intValue();
                    }

                    int videoResSeekPositon = (int) (proressActualTime - resDefaultStartTime);

                    doScriptReplay(recordType, recordContent, videoResSeekPositon, bAutoStart);

                    // On the last entry nothing is left to run, so the delay is 0.
                    if (position == (jsonArray.length() - 1)) {
                        lastTime = proressActualTime;
                        time = 0L;
                    } else {
                        recordType = jsonArray.getJSONObject(position + 1).getInt("type");
                        recordContent = jsonArray.getJSONObject(position + 1).getString("content");
                        currentTime = jsonArray.getJSONObject(position + 1).getLong("time");
                        time = currentTime - proressActualTime;

                        position++;
                    }

                    if (bAutoStart) {
                        Message msgTrack = mHandler.obtainMessage(MESSAGE_SCRIPT_REPLAY);
                        mHandler.sendMessageDelayed(msgTrack, time);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return newProgress;
    }

    //快进后定位资源时间点时可能出现多个资源都满足条件或者没有资源满足条件的情况
    private int locateResPositionRecursive(long actualTime, int start, int end) {
        int position = -1;
        long lowValue, highValue;

        if ((start < 0 || end >= jsonArray.length()) || start > end) {
            return position;
        }

        if (start == end) {
            return start;
        }

        int middle = (start + end) >> 1;

        try {
            lowValue = jsonArray.getJSONObject(middle).getLong("time");
            highValue = jsonArray.getJSONObject(middle + 1).getLong("time");
            if (actualTime >= lowValue && actualTime < highValue) {
                position = middle;
            } else if (actualTime < lowValue) {
                position = locateResPositionRecursive(actualTime, start, middle - 1);
            } else {
                position = locateResPositionRecursive(actualTime, middle + 1, end);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return position;
    }

    /**
     * Each call posts one check a second later; the check posts the next one itself until
     * finished.
     */
    private void sendResDownloadCheckMsg() {
        Message msg = mHandler.obtainMessage(MSG_DOWNLOAD_PROGRESS_CEHCK);
        mHandler.sendMessageDelayed(msg, 1000);
    }

    private void clearResDownloadCheckMsg() {
        if (mHandler.hasMessages(MSG_DOWNLOAD_PROGRESS_CEHCK)) {
            mHandler.removeMessages(MSG_DOWNLOAD_PROGRESS_CEHCK);
        }
    }

    /**
     * mDownloadServiceBind records bindService's result, while mDownloadService stays null until
     * onServiceConnected runs.
     */
    private void bindResDownloadService() {
        if (!mDownloadServiceBind) {
            Intent intent = new Intent().setClass(mContext, DownloadSourceService.class);
            mDownloadServiceBind = mContext.bindService(intent, mDownloadResServiceConnection, BIND_AUTO_CREATE);
        }
    }

    private void unbindResDownloadService() {
        if (mDownloadServiceBind) {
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
            mDownloadService = ((DownloadSourceService.SourceServiceBinder)service).getService();
            mDownloadService.setNeedRemind(true);
        }
    };

    /**
     * Download and membership broadcasts: a finished non-video resource ends resource buffering,
     * joining unlocks playback, an automatic stop pauses and shows the network hint, a start hides
     * it and resumes.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("wang", "接收到广播");
            if (intent.getAction().equals(Constants.RESOURCE_DOWNLOAD_ACTION)) {
                String fileSubPath = intent.getStringExtra(Constants.RES_SUB_PATH);

                String suffix = FileUtil.getFileSuffix(fileSubPath);

                Log.e(TAG, fileSubPath + "  suffix: " + suffix);
                // Files other than .mp4 and .flv end the resource wait at once; videos report
                // their own buffering.
                if (!(suffix.equalsIgnoreCase(".mp4") || suffix.equalsIgnoreCase(".flv"))) {
                    PlayerMsgUtil.sendBufferingMsg(mHandler, 2002, 1);
                }
            } else if (intent.getAction().equals(Constants.APPLY_JOIN_CIRCLE_SUCCESS)) {
                mJoinCircleFlag = 1;
                mCommentFragment.setJoinCircleFlag(mJoinCircleFlag);
                mOperationRl.setVisibility(View.VISIBLE);
                if (mManageType && !mJumpStudy && mRollFreq > 0 && (mPublicFlag != 1 || mSearchFlag != 1) && SPUtils.get("ishint" + mLoginUser.getUserId() + "&" + mLectureId, true)) {
                    SPUtils.put("ishint" + mLoginUser.getUserId() + "&" + mLectureId, false);
                    mFriendlyHintLl.setVisibility(View.VISIBLE);
                    mCountDownTimer.start();
                    mHintContentTv.startFadeInAnimation();
                }
                if (SystemUtil.getNetworkType(mContext) != 1 && !SPUtils.get("is_allow_use_mobile_network", false)) {
                    mUserWifiFl.setVisibility(View.VISIBLE);
                } else {
                    // This branch uses mDownloadService directly, which is null until the service
                    // has connected.
                    if (mDownloadService.getThreadState() == 3 || mDownloadService.getThreadState() == 4) {
                        isFirstThreadStateStop = true;
                        mDownloadService.startWorkThread();
                    }
                    downloadSource();
                }
            } else if (intent.getAction().equals(Constants.DOWNLOAD_AUTO_STOP)) {
                if (mUserWifiFl.getVisibility() == View.GONE) {
                    mUserWifiFl.setVisibility(View.VISIBLE);
                    // Playback pauses only if it was running and the start button is hidden.
                    if (mIsSelfLearningStarted && mStartBtn.getVisibility() == View.GONE) {
                        mPlayerBar.stopPlayerBar();
                        showTopAndHideBottomLayout();
                        doPauseSelflearning(mIsSelfLearningPlayEnd);
                    }
                }
            } else if (intent.getAction().equals(Constants.DOWNLOAD_WIFI_START)) {
                if (mUserWifiFl.getVisibility() == View.VISIBLE) {
                    mUserWifiFl.setVisibility(View.GONE);
                    if (!isDownloadSourceStarted) {
                        if (!isLoadLectureInfo) {
                            mPlayRetry.setVisibility(View.GONE);
                            getSource();
                            mCommentFragment.flush();
                        } else {
                            downloadSource();
                        }
                    }
                    // Resumes only when playback was not running, had been started before and no
                    // hint overlay is showing.
                    if (!mIsSelfLearningStarted && mStartBtn.getVisibility() == View.GONE && mFriendlyHintLl.getVisibility() == View.GONE) {
                        doStartSelflearning();
                    }
                }
            }
        }
    };

    /**
     * Handles membership pushes: being added to one of the lecture's circles unlocks the
     * resources, and being removed ends the session unless the lecture is both searchable and
     * public.
     */
    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", 0);
            int operation = intent.getIntExtra("operation", 0);
            long messsageId = intent.getLongExtra("messageId", -1L);
            if (intent.getAction().equals("action.ui.my.message.update")) {
                if (operation == 1) {
                    if (type == PushType.TYPE_IN_CIRCLE) {
                        PushMessage pushMessage = PushMessageDao.getInstance().queryByMessageId(messsageId);
                        if (pushMessage != null && mCircleList != null && mCircleList.size() > 0) {
                            for (int i = 0; i < mCircleList.size(); i++) {
                                // The push's sender id is compared with each circle id as text.
                                if (String.valueOf(mCircleList.get(i).getId()).equals(pushMessage.getFromUserId())) {
                                    synPlay.setmStudentSourceList(mSourceList);
                                    showJoinCircleBar(false);
                                    mDetailFragment.setJoinFlagEX(1);
                                    break;
                                }
                            }
                        }
                        if (mManageType && !mJumpStudy && mRollFreq > 0 && (mPublicFlag != 1 || mSearchFlag != 1) && SPUtils.get("ishint" + mLoginUser.getUserId() + "&" + mLectureId, true)) {
                            SPUtils.put("ishint" + mLoginUser.getUserId() + "&" + mLectureId, false);
                            mFriendlyHintLl.setVisibility(View.VISIBLE);
                            mCountDownTimer.start();
                            mHintContentTv.startFadeInAnimation();
                        }
                    } else if (type == PushType.TYPE_NOT_IN_CIRCLE) {
                        if (!(mSearchFlag == 1 && mPublicFlag == 1)) {
                            PushMessage pushMessage = PushMessageDao.getInstance().queryByMessageId(messsageId);
                            if (pushMessage != null && mCircleList != null && mCircleList.size() > 0) {
                                for (int i = 0; i < mCircleList.size(); i++) {
                                    if (String.valueOf(mCircleList.get(i).getId()).equals(pushMessage.getFromUserId())) {
                                        ToastUtil.showToast(mContext, getString(R.string.delete_member_from_circle));
                                        setQuitSelfStudy();
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (intent.getAction().equals("action.ui.other.update")) {//更新页面
            } else if (intent.getAction().equals("action.ui.load.finish")) {//加载完成
            }
        }
    };

    /**
     * Script download results are posted to the Handler, so parsing and cleanup run on its looper.
     */
    @Override
    public void onDownloadSuccess(String downloadUrl, String fileDir) {
        mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_SCRIPT_DOWNLOADED));
    }

    @Override
    public void onDownloadFailed(String downloadUrl, String fileDir) {
        mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_SCRIPT_DL_FAILED));
    }

    @Override
    public void onDownloadProgress(String downloadUrl, int progress) {

    }

    /**
     * Serves the two tabs from mTab, so tab order follows the order items were added in initView.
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

    private Timer mTimer;
    private UserEventState mUserEventState;
    /**
     * Set by onPause when it stopped running playback, so onResume restarts only what it stopped
     * itself.
     */
    private boolean mNeedResumeSelfLearning = false;

    @Override
    protected void onResume() {
        // Playback is not resumed after the end or while a missed roll call still waits for an
        // answer.
        if ((mNeedResumeSelfLearning) && (!mIsSelfLearningPlayEnd) && mMissRollFl.getVisibility() == View.GONE) {
            mNeedResumeSelfLearning = false;
            mPlayerBar.doPlayerBarStart();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (mIsSelfLearningStarted) {
            mNeedResumeSelfLearning = true;
            mPlayerBar.doPlayerBarStop();
        } else {
            mNeedResumeSelfLearning = false;
        }
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {// 捕捉返回事件按钮
        // The first back press is handled here without calling super, so the default back handling
        // is skipped: landscape returns to portrait, portrait shows the exit confirmation.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                mRlLecturerInfo.setVisibility(View.VISIBLE);

                showTopAndBottomLayout();
                delaySendNoOperationMsg();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return false;
            } else if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                if (mStartBtn.getVisibility() != View.VISIBLE) {
                    clearNoOperationMsg();
                    if (mActionBarLL.getVisibility() != View.VISIBLE && mPlayerBar.getVisibility() != View.VISIBLE) {
                        showTopAndBottomLayout();
                    }
                }
                pointDialog.showDialog();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Tears down in order: timers and downloader, then the MediaPlayer, then all Handler messages
     * so no callback touches released objects, then the download task unless cached, the service
     * binding, receivers and SynchronizePlay.
     */
    private void releaseActivity() {
        MyApplication.getInstance().removeOneAcitityJA(mCurLiveId, "liveId");

        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }

        stopTimer();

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
            mHandler.removeCallbacksAndMessages(null);
        }
        // A cached lecture keeps downloading after the screen closes; otherwise its task is
        // suspended.
        if (!isCache) {
            synPlay.suspendCurrentTask();
        }

        unbindResDownloadService();
        unregisterReceiver(broadcastReceiver);
        unregisterReceiver(mUpdateReceiver);

        if (synPlay != null) {
            synPlay.release();
        }
    }

    @Override
    protected void onDestroy() {
        Log.i("aaa", "selfonDestroy");
        releaseActivity();

        if (testWebDialog != null) {
            testWebDialog.removeHandler();
        }
        super.onDestroy();
    }
}
