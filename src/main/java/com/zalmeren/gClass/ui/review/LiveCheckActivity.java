/*
 * Shows one lecture for review: getOneLecture loads it by id, initData fills the lecturer, circle,
 * authority, tag and courseware views, and the reviewer can pass or refuse it, publish it for
 * self-learning, edit its recording or open its review status. For states 1 and 5, initSelfData
 * also builds a replay player. A timed JSON script and optional audio tracks drive
 * SynchronizePlay, a MediaPlayer and the player bar through delayed mHandler messages, which share
 * buffering flags and track indices with the player callbacks. teachLecture must arrive before
 * either init runs, and setQuitSelfStudy finishes the activity once its request returns or fails.
 */
package com.zalmeren.gClass.ui.review;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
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
import com.zalmeren.gClass.adapter.SourceAdapter;
import com.zalmeren.gClass.bean.LectureQuestion;
import com.zalmeren.gClass.bean.LectureSource;
import com.zalmeren.gClass.bean.RecordInfoResult;
import com.zalmeren.gClass.bean.TeachLecture;
import com.zalmeren.gClass.dialog.PointDialog;
import com.zalmeren.gClass.dialog.TestWebDialog;
import com.zalmeren.gClass.helper.AvatarHelper;
import com.zalmeren.gClass.sp.SPUtils;
import com.zalmeren.gClass.ui.SynchronizePlay;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.circle.view.PMsgTypeView;
import com.zalmeren.gClass.ui.circle.view.PMsgVideoHeaderView;
import com.zalmeren.gClass.ui.createlive.DocumentsPreviewActivity;
import com.zalmeren.gClass.ui.createlive.PublishDetailActivity;
import com.zalmeren.gClass.ui.createlive.ReviewStatusActivity;
import com.zalmeren.gClass.ui.home.QuestionDetails;
import com.zalmeren.gClass.ui.recording.RecordLectureActivity;
import com.zalmeren.gClass.util.AppDirsUtil;
import com.zalmeren.gClass.util.Constants;
import com.zalmeren.gClass.util.DateFormatUtil;
import com.zalmeren.gClass.util.FileUtil;
import com.zalmeren.gClass.util.PlayerMsgUtil;
import com.zalmeren.gClass.util.SimpleDownloader;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.SystemUtil;
import com.zalmeren.gClass.util.TimeUtils;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.view.CircleImageView;
import com.zalmeren.gClass.view.FlowLayout;
import com.zalmeren.gClass.view.MyListView;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播审核页面
 */

public class LiveCheckActivity extends BaseActivity implements View.OnClickListener,
        SelfLearningPlayerBarView.SelfLearningPlayerBarListener, QuestionDetails.QuestionClickListener,
        SimpleDownloader.SimpleDownloaderListener, SourceAdapter.SourceAdapterListener, TestWebDialog.DialogListener {

    private static final String TAG = "SLA_XYF";
    /**
     * Number of lines the lecture description shows when collapsed; isCircleIntroduceEllipsized
     * measures against the same count, and the shrink button restores it.
     */
    private static final int CONTENT_DEFAULT_MAX_LINES = 10;
    /**
     * checkFlag values sent by checkLecture: PASS_CHECK comes from the pass dialog, REFUSE_CHECK
     * from the refuse dialog, which also sends the reason as remark.
     */
    private static final int PASS_CHECK = 1;
    private static final int REFUSE_CHECK = 2;
    private TextView mTitleTv, mJobNameTv, mTrueNameTv, mAuthorityTv, mEndimeTv,
            mStartTimeTv, mAlreadyPassTv, mCircleNameTv, mPublicSelfTv, mPublishLectureTv, mGoOnPlay,
            mPersonAboutTv, mLectureAboutTv, mSortTv, mLectureNameTv, mWorkNameTv, mRefuseTv, mPassTv, mEditRecordTv;
    private ImageView mLastPageIv, mNextPageIv;
    private CircleImageView mHeadIv;
    private FlowLayout mTagFl;
    private LinearLayout mBackLl, mCoursewareLl, mOperateCheckLl, mRecordLl,
            mSpreadLL, mShrinkLL, mTimeLl, mEnclosureLl, mReviewPublishLl;
    private RelativeLayout mCheckRl, mRlLecturerInfo;
    /**
     * One map per courseware source, holding only the key name, with name and postfix joined by a
     * dot; for example name slides and postfix pdf give slides.pdf. Backs mSimpleAdapter.
     */
    private List<Map<String, String>> mDataList;
    private MyListView mCoursewareLv, mEnclosureMlv;
    private Map<String, String> mItemMap;
    /**
     * Replay details from getRecordInfo; resetTrackArrary reads its source value and repacks
     * tracks only when it is 0.
     */
    private RecordInfoResult mRecordInfo;
    private ImageView mPictureIv, mFullIV, mPhotoIV, mApproveUserIv;
    private PMsgTypeView mPMsgTypeView;
    //当前脚本记录的内容
    private String recordContent;
    //当前脚本记录的类型
    private int recordType;
    /**
     * Maps exam id to a boolean, read from takeQuizList. An exam is shown when its id is absent,
     * maps to null or maps to true; onDismiss stores false so the same exam is not offered again.
     */
    private JSONObject mQuizJson;
    private int mScreenwidth = 0;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult: the publish
     * flow, the recording editor and the review status screen.
     */
    private final int REQUEST_CODE_LECTURE = 1;
    private final int RECORD_CODE_LECTURE = 2;
    private final int REQUEST_CODE_REVIEW = 3;
    private String mCircleName, mJobName, mWorkName, mOfficeName, mExamId;
    //自定义控件
    private SelfLearningPlayerBarView mPlayerBar;
    /**
     * True once downloads were started without asking, on Wi-Fi or with mobile data allowed; set
     * false when the user chose to continue from the mobile-data hint. DOWNLOAD_AUTO_STOP shows
     * the hint again and onServiceConnected starts the work thread only while it is true.
     */
    private boolean isWifi = false;
    private FrameLayout mPlayFileLl, mFlSelflearning, mUserWifiFl;
    private MySimpleAdapter mSimpleAdapter;
    /**
     * Index of the courseware row the reviewer tapped; MySimpleAdapter paints that row green, and
     * -1 means no row is chosen.
     */
    private int mChoiceNum = -1;
    /**
     * 1-based page of the current document source. It is reset to 1 when another courseware row is
     * tapped, and the previous and next buttons keep it between 1 and the source's page count.
     */
    private int pageNum = 1;
    private QuestionDetails mQuestionDetails;
    private String mCircleMsg = "";
    /**
     * Script timing: currentTime is the time of the pending event, lastTime the time of the event
     * before it, and time the gap in milliseconds used as the delay of the next
     * MESSAGE_SCRIPT_REPLAY.
     */
    private Long lastTime = 0L;
    private Long currentTime = 0L;
    private Long time = 0L;
    /**
     * Parsed script events, each read with the keys type, content and time; filled by
     * parseScriptTxt and walked in order through position.
     */
    private JSONArray jsonArray = null;
    /**
     * Index in jsonArray of the event whose type and content sit in recordType and recordContent,
     * waiting for the next MESSAGE_SCRIPT_REPLAY.
     */
    private int position = 0;
    private Button mPlayRetry;
    private LinearLayout mBufferingLl;
    private ImageButton mStartBtn;
    /**
     * Set when this screen itself restarted the download work thread from thread state 3 or 4.
     * When the lecture download reaches 100 percent off Wi-Fi, the poll stops that thread again.
     */
    private boolean isFirstThreadStateStop = false;
    /**
     * Set by initSelfData after registering the receiver; onDestroy uses it to choose between the
     * full releaseActivity and releasing only the player.
     */
    private boolean isRegisterReceiver = false;
    /**
     * Set by startDownload; it keeps DOWNLOAD_WIFI_START from starting the download a second time
     * and tells onServiceConnected that a download was already requested.
     */
    private boolean isStartDownload = false;
    private FrameLayout mErrorLayout;

    /**
     * What codes of mHandler messages; MESSAGE_NO_OPERATION is the 5 second idle timer that hides
     * the player bar.
     */
    private static final int MESSAGE_SCRIPT_DOWNLOADED = 1000;
    private static final int MESSAGE_SCRIPT_DL_FAILED = 1002;
    private static final int MESSAGE_SCRIPT_REPLAY = 1004;
    private static final int MESSAGE_NO_OPERATION = 1006;

    /**
     * Posted every second by sendResDownloadCheckMsg until the lecture download reaches 100
     * percent.
     */
    private static final int MSG_DOWNLOAD_PROGRESS_CEHCK = 1007;
    /**
     * Local path of the script file: mSavePath, then folder -1000, then the script's file name. It
     * is read again when MESSAGE_SCRIPT_DOWNLOADED arrives and deleted on
     * MESSAGE_SCRIPT_DL_FAILED.
     */
    private String mScriptFilePath;
    /**
     * Script version from the ver key, or empty for a script that is a bare JSON array. Empty,
     * below 2.0 and 2.1 share one timing model in audioTrackSeek and when scheduling the first
     * track, and other versions from 2.0 up use another. Versions are compared as strings, so 1.5
     * sorts below 2.0.
     */
    private String mScriptVer = "";
    /**
     * Audio tracks as JSON objects with startTime, endTime, duration, savePath and url.
     * addTrackToArray appends them in the order getRecordInfo visits them, and resetTrackArrary
     * and startSelfLearning adjust their times.
     */
    private JSONArray mTrackArray = null;
    /**
     * Indices into mTrackArray of the track queued for the next MESSAGE_TRACK_REPLAY and of the
     * track loaded in mMediaPlayer; -1 means none.
     */
    private int mNextTrackIndex = -1;
    private int mCurTrackIndex = -1;
    /**
     * Start times of the next and the current track; their difference becomes mTrackMsgDelayTime,
     * the delay before switching tracks.
     */
    private Long mNextTrackStartTime = 0L;
    private Long mCurTrackStartTime = 0L;
    private Long mTrackMsgDelayTime = 0L;
    private static final int MESSAGE_TRACK_REPLAY = 1008;
    private static final int MESSAGE_PLAY_END = 1009;
    private static final int MESSAGE_ROLL_COUNT_1010 = 1010;
    /**
     * Set once the handler has parsed the script file; startSelfLearning refuses to start until it
     * is true.
     */
    private boolean mIsScriptParsed = false;
    /**
     * Whether audio tracks accompany the script. When false, mMediaPlayer and MESSAGE_TRACK_REPLAY
     * are left out of start, pause, buffering and end handling.
     */
    private boolean mSelfLearningIncludeTrack = true;
    /**
     * Playback flags. Started is true while the bar plays, resume marks a pause caused by onPause,
     * IO error marks a failed track load being retried, and play end records that the bar reached
     * its end.
     */
    private boolean mIsSelfLearningStarted = false;
    private boolean mNeedResumeSelfLearning = false;
    private boolean mIsIOError = false;
    private boolean mIsSelfLearningPlayEnd = false;
    //当前屏幕方向
    private int mCurrentOrientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * Plays the audio tracks; video resources play in mVideoView through synPlay.
     */
    private MediaPlayer mMediaPlayer = new MediaPlayer();
    private VideoView mVideoView;
    private SynchronizePlay synPlay = new SynchronizePlay();
    /**
     * Video position recorded by doPauseSelflearning and MESSAGE_PLAY_END before the video view is
     * paused or stopped.
     */
    int mPausedPosition = -1;

    private int mCircleId;
    private String mLectureCoverUrl;
    private TeachLecture teachLecture;
    private LectureSource sourceBean;
    /**
     * sources is teachLecture's courseware list behind the courseware rows. mSourceList is the
     * replay resource list given to synPlay, filled from getSource or teachLecture, plus one entry
     * per audio track.
     */
    private List<LectureSource> mSourceList, sources;
    private SourceAdapter<LectureSource> mSoureAdapter;
    /**
     * Copy of the lecture's extended sources; these are shown as attachments and passed as a whole
     * to DocumentsPreviewActivity.
     */
    private ArrayList<LectureSource> mExtendSourceList;

    private DownloadSourceService mDownloadService;
    private boolean mDownloadServiceBind;
    private SimpleDownloader mScriptDownloader;
    /**
     * Track indices saved when preparing a track throws IOException; the retried
     * MESSAGE_TRACK_REPLAY restores them while mIsIOError is set.
     */
    private int mIONextIndex;
    private int mIOCurIndex;
    /**
     * Folder for downloaded lecture files, downloads/source/liveId/. The script goes in subfolder
     * -1000 and the audio tracks in -2000.
     */
    private String mSavePath;
    private TestWebDialog testWebDialog;
    private String mPlayUrl;
    private int mLectureId;
    /**
     * Lecture state from the intent, updated by the publish flow. States 1 and 5 enable the replay
     * player, and states 0, 1 and 5 hide the courseware list.
     */
    private int mState;
    private String mCurLiveId;
    private long mEndTime;
    /**
     * A value of 1 opens the screen for a review action and 0 shows an already reviewed result;
     * other values add neither.
     */
    private int mType;
    /**
     * With state 1, a value of 0 makes the replay use teachLecture's own sources and script
     * through readyRecord, and makes the back button do nothing.
     */
    private int mTrackFlag;

    /**
     * Reads the lecture id, circle, state and display names from the intent and lays out the
     * static views. When both lecture id and state are non-zero it requests the lecture; with
     * either one zero, no request is made and the views keep their layout defaults.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this page is shown, so replay and media playback are not
        // interrupted by the screen timeout.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_live_check);
        mLectureId = getIntent().getIntExtra("lectureId", 0);
        mCircleId = getIntent().getIntExtra("circleId", 0);
        mState = getIntent().getIntExtra("state", 0);
        mTrackFlag = getIntent().getIntExtra("trackFlag", 0);
        mType = getIntent().getIntExtra("type", -1);
        mJobName = getIntent().getStringExtra("jobName");
        mWorkName = getIntent().getStringExtra("workName");
        mOfficeName = getIntent().getStringExtra("officeName");
        mCircleName = getIntent().getStringExtra("circleName");
        mLectureCoverUrl = getIntent().getStringExtra("lectureCoverUrl");
        mCircleMsg = getIntent().getStringExtra("circleMsg");
        // mCurLiveId is not known until getOneLecture returns, so initSelfData computes this path
        // again with the real live id before downloads use it.
        mSavePath = AppDirsUtil.getDownloadsDir()
                + File.separator + "source" + File.separator + mCurLiveId + File.separator;
        FileUtil.createFileDir(mSavePath);
        initView();
        if (mLectureId != 0 && mState != 0) {
            getOneLecture();
        }
    }

    /**
     * Binds the header, review and recording controls; all their clicks are handled in onClick.
     */
    private void initView() {
        mBackLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mBackLl.setOnClickListener(this);
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mCheckRl = (RelativeLayout) findViewById(R.id.rl_check_state);
        mCheckRl.setOnClickListener(this);
        mTimeLl = (LinearLayout) findViewById(R.id.ll_time);
        mPlayFileLl = (FrameLayout) findViewById(R.id.fl_play_file);
        mPictureIv = (ImageView) findViewById(R.id.tv_lecture_picture);
        mLastPageIv = (ImageView) findViewById(R.id.iv_last_page);
        mLastPageIv.setOnClickListener(this);
        mNextPageIv = (ImageView) findViewById(R.id.iv_next_page);
        mNextPageIv.setOnClickListener(this);
        mReviewPublishLl = (LinearLayout) findViewById(R.id.ll_review_publish);
        mCircleNameTv = (TextView) findViewById(R.id.tv_publish_circle_name);
        mAuthorityTv = (TextView) findViewById(R.id.tv_publish_authority);
        // The publish block shows the target circle and authority, so it stays hidden when no
        // circle name came with the intent.
        if (TextUtils.isEmpty(mCircleName)) {
            mReviewPublishLl.setVisibility(View.GONE);
        } else {
            mReviewPublishLl.setVisibility(View.VISIBLE);
        }
        mStartTimeTv = (TextView) findViewById(R.id.tv_start_time);
        mEndimeTv = (TextView) findViewById(R.id.tv_end_time);
        mSortTv = (TextView) findViewById(R.id.tv_sort_content);
        mCoursewareLl = (LinearLayout) findViewById(R.id.ll_courseware);
        mCoursewareLv = (MyListView) findViewById(R.id.lv_lecture_courseware);
        mEnclosureLl = (LinearLayout) findViewById(R.id.ll_lecture_enclosure);
        mEnclosureMlv = (MyListView) findViewById(R.id.mlv_lecture_enclosure);
        mLectureNameTv = (TextView) findViewById(R.id.tv_lecture_name);
        mLectureAboutTv = (TextView) findViewById(R.id.tv_lecture_about);
        mSpreadLL = (LinearLayout) findViewById(R.id.ll_spread);
        mSpreadLL.setOnClickListener(this);
        mShrinkLL = (LinearLayout) findViewById(R.id.ll_shrink);
        mShrinkLL.setOnClickListener(this);
        mHeadIv = (CircleImageView) findViewById(R.id.avatar_img);
        mTrueNameTv = (TextView) findViewById(R.id.tv_truename);
        mApproveUserIv = (ImageView) findViewById(R.id.iv_approve_user);
        mJobNameTv = (TextView) findViewById(R.id.tv_jobname);
        mWorkNameTv = (TextView) findViewById(R.id.tv_workname);
        mPersonAboutTv = (TextView) findViewById(R.id.tv_person_about);
        mTagFl = (FlowLayout) findViewById(R.id.tv_tag_state);
        mRefuseTv = (TextView) findViewById(R.id.tv_refuse);
        mRefuseTv.setOnClickListener(this);
        mPassTv = (TextView) findViewById(R.id.tv_pass);
        mPassTv.setOnClickListener(this);
        //播放回放视频相关控件
        mUserWifiFl = (FrameLayout) findViewById(R.id.fl_wifi_hint);
        mGoOnPlay = (TextView) findViewById(R.id.btn_play);
        mOperateCheckLl = (LinearLayout) findViewById(R.id.tv_operate_check);
        mAlreadyPassTv = (TextView) findViewById(R.id.tv_already_pass);
        mPublicSelfTv = (TextView) findViewById(R.id.tv_publish_selflearning);
        mPublicSelfTv.setOnClickListener(this);
        mRecordLl = (LinearLayout) findViewById(R.id.ll_record_operation);
        mPublishLectureTv = (TextView) findViewById(R.id.tv_publish_lecture);
        mPublishLectureTv.setOnClickListener(this);
        mEditRecordTv = (TextView) findViewById(R.id.tv_edit_record);
        mEditRecordTv.setOnClickListener(this);

        //文件展示区域按16:9调整
        mScreenwidth = getWindowManager().getDefaultDisplay().getWidth();
        FrameLayout.LayoutParams sp_params = (FrameLayout.LayoutParams) mPlayFileLl.getLayoutParams();
        sp_params.width = mScreenwidth;
        sp_params.height = mScreenwidth * 9 / 16;
        mPlayFileLl.setLayoutParams(sp_params);
        mPictureIv.setLayoutParams(sp_params);
        // Type 2 courseware plays inside this header view; playFile switches between it and the
        // picture view.
        mPMsgTypeView = new PMsgVideoHeaderView(this);
        mPMsgTypeView.setVisibility(View.GONE);
        //直接添加到文件展示区域
        mPlayFileLl.addView(mPMsgTypeView);
    }

    /**
     * Binds the replay views used for states 1 and 5, shows the lecture cover until playback
     * starts, and sizes the playback frame to 16:9 like the file area. It also creates
     * mSourceList, so it must run before readyRecord or getSource fill that list.
     */
    private void initPlayView() {

        mFullIV = (ImageView) findViewById(R.id.iv_live_room_gridview_img);
        mPhotoIV = (ImageView) findViewById(R.id.iv_live_room_img);
        // The cover path is relative, so the configured download URL is prefixed; the default
        // drawable is shown when no cover was passed.
        if (!StringUtils.isEmpty(mLectureCoverUrl)) {
            String coverUrl = MyApplication.getInstance().getConfig().downloadUrl + mLectureCoverUrl;
            ImageLoader.getInstance().displayImage(coverUrl, mPhotoIV);
        } else {
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.default_lesson_bg, mPhotoIV);
        }

        mVideoView = (VideoView) findViewById(R.id.video_live_room);
        mQuestionDetails = (QuestionDetails) findViewById(R.id.question_live_room);
        mStartBtn = (ImageButton) findViewById(R.id.start_selflearning);
        mPlayerBar = (SelfLearningPlayerBarView) findViewById(R.id.player_bar);
        mPlayerBar.hideScreenView();
        mBufferingLl = (LinearLayout) findViewById(R.id.buffering_prompt);
        mErrorLayout = (FrameLayout) findViewById(R.id.fl_error);
        mPlayRetry = (Button) findViewById(R.id.btn_play_retry);
        mRlLecturerInfo = (RelativeLayout) findViewById(R.id.rl_lecturer_info);
        mFlSelflearning = (FrameLayout) findViewById(R.id.fl_selflearning);
        mScreenwidth = getWindowManager().getDefaultDisplay().getWidth();
        FrameLayout.LayoutParams sp_params = (FrameLayout.LayoutParams) mFlSelflearning.getLayoutParams();
        sp_params.width = mScreenwidth;
        sp_params.height = mScreenwidth * 9 / 16;
        mFlSelflearning.setLayoutParams(sp_params);
        mPlayerBar.setPlayerBarListener(this);
        mFullIV.setOnClickListener(this);
        mStartBtn.setOnClickListener(this);
        mFlSelflearning.setOnClickListener(this);
        mQuestionDetails.setQuestionClickListener(this);
        mPlayRetry.setOnClickListener(this);
        mSourceList = new ArrayList<>();
    }

    /**
     * Fills the page from teachLecture once getOneLecture succeeds: courseware rows, attachments,
     * lecturer data, authority text, review buttons, description and tags. Which buttons appear
     * depends on mType, mState and mEndTime.
     */
    private void initData() {
        sources = teachLecture.getSourceList();
        // With no courseware the list gets no adapter and no rows, so the row listener below has
        // nothing to react to.
        if (sources != null && sources.size() > 0) {
            mDataList = new ArrayList<>();
            for (int i = 0; i < sources.size(); i++) {
                mItemMap = new HashMap<>();
                mItemMap.put("name", sources.get(i).getName() + "." + sources.get(i).getPostfix());
                mDataList.add(mItemMap);
            }
            mSimpleAdapter = new MySimpleAdapter(this, mDataList, R.layout.item_check_courseware,
                    new String[]{"name"}, new int[]{R.id.tv_courseware_name});
            mCoursewareLv.setAdapter(mSimpleAdapter);
            mSimpleAdapter.notifyDataSetChanged();
        }
        if (teachLecture.getExtendSourceList() != null) {
            mExtendSourceList = new ArrayList<>();
            mExtendSourceList.addAll(teachLecture.getExtendSourceList());
        }

        // The attachment block hides when the list is null or empty; the adapter is created once,
        // and later calls only refresh it.
        if (mExtendSourceList == null || mExtendSourceList.size() <= 0) {
            mEnclosureLl.setVisibility(View.GONE);
        } else {
            if (mSoureAdapter == null) {
                mSoureAdapter = new SourceAdapter<>(mContext, mExtendSourceList);
                mEnclosureMlv.setAdapter(mSoureAdapter);
                mSoureAdapter.setmListener(this);
            }
            mSoureAdapter.notifyDataSetChanged();
            mEnclosureLl.setVisibility(View.VISIBLE);
        }
        // Tapping a row resets to page 1, repaints the highlight and shows that source through
        // playFile.
        mCoursewareLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mChoiceNum = position;
                pageNum = 1;
                mSimpleAdapter.notifyDataSetChanged();
                if (sources != null) {
                    sourceBean = sources.get(position);
                    playFile();
                }
            }
        });

        // State 5 shows the review-state row; with mType 1 it is hidden again further down in
        // favour of the recording or publish controls.
        if (mState == 5) {
            mCheckRl.setVisibility(View.VISIBLE);
            mTrueNameTv.setText(teachLecture.getUsername());
            if (teachLecture.getIdentityCheckFlag() == 1) {
                mApproveUserIv.setVisibility(View.VISIBLE);
            } else {
                mApproveUserIv.setVisibility(View.GONE);
            }
        } else {
            if (!TextUtils.isEmpty(teachLecture.getUsername())) {
                mTrueNameTv.setText(teachLecture.getUsername());
            }
            if (teachLecture.getIdentityCheckFlag() == 1) {
                mApproveUserIv.setVisibility(View.VISIBLE);
            } else {
                mApproveUserIv.setVisibility(View.GONE);
            }
        }

        if (!TextUtils.isEmpty(mCircleName)) {
            mCircleNameTv.setText(mCircleName);
        }
        // Authority text: public with search flag 1 gives living_public, and public otherwise
        // gives all_platform. Not public gives living_half_public with search flag 1 and
        // living_private with 0; any other search flag leaves the text unchanged.
        if (teachLecture.getPublicFlag() == 1) {
            if (teachLecture.getSearchFlag() == 1) {
                mAuthorityTv.setText(getString(R.string.living_public));
            } else {
                mAuthorityTv.setText(getString(R.string.all_platform));
            }
        } else if (teachLecture.getSearchFlag() == 1) {
            mAuthorityTv.setText(getString(R.string.living_half_public));
        } else if (teachLecture.getSearchFlag() == 0) {
            mAuthorityTv.setText(getString(R.string.living_private));
        }
        // States 0, 1 and 5 have no courseware list; other states show the start and end time row
        // instead.
        if (mState == 0 || mState == 1 || mState == 5) {
            mCoursewareLl.setVisibility(View.GONE);
        } else {
            mTimeLl.setVisibility(View.VISIBLE);
            mStartTimeTv.setText(DateFormatUtil.getCheckTime(teachLecture.getStarttime()));
            mEndimeTv.setText(DateFormatUtil.getCheckTime(teachLecture.getEndtime()));
        }
        if (mType == 1) {//传入type=1，说明是进行审核操作
            // For state 5, mEndTime is teachLecture's end time as stored by getOneLecture; states
            // other than 5 show the pass and refuse buttons.
            if (mState == 5) {
                mCheckRl.setVisibility(View.GONE);
                //没有结束时间时，显示录制相关操作
                if (mEndTime == 0) {
                    mRecordLl.setVisibility(View.VISIBLE);
                } else {//否则，显示发布自主学习功能
                    mPublicSelfTv.setVisibility(View.VISIBLE);
                }
            } else {
                mOperateCheckLl.setVisibility(View.VISIBLE);
            }
        } else if (mType == 0) {//传入type=0，说明是查看我的直播已审核的详情
            mAlreadyPassTv.setVisibility(View.VISIBLE);
            // Result 1 shows passed and 2 not passed; other results leave the default text.
            if (teachLecture.getResult() == 1) {
                mAlreadyPassTv.setText(R.string.already_pass);
            } else if (teachLecture.getResult() == 2) {
                mAlreadyPassTv.setText(R.string.already_no_pass);
            }
        }
        mSortTv.setText(teachLecture.getClassifyname());
        if (!TextUtils.isEmpty(teachLecture.getDescription())) {
            mLectureAboutTv.setText(getString(R.string.indent) + teachLecture.getDescription());
        }
        // The check runs right after the text is set, so it depends on the TextView already having
        // a layout. Without one it reports false, and both the expand and collapse buttons stay
        // hidden.
        if (this.isCircleIntroduceEllipsized(mLectureAboutTv.getText().length())) {
            mShrinkLL.setVisibility(View.GONE);
            mSpreadLL.setVisibility(View.VISIBLE);
        } else {
            mShrinkLL.setVisibility(View.GONE);
            mSpreadLL.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mJobName)) {
            mJobNameTv.setText(mJobName);
        }
        // When both exist, work name and office name are joined by two tabs, so work name A and
        // office B show as A, two tabs, B. Either one alone is shown as is, and with neither the
        // text is cleared.
        if (!TextUtils.isEmpty(mWorkName)) {
            if (!TextUtils.isEmpty(mOfficeName)) {
                mWorkNameTv.setText(mWorkName + "\t\t" + mOfficeName);
            } else {
                mWorkNameTv.setText(mWorkName);
            }
        } else {
            if (!TextUtils.isEmpty(mOfficeName)) {
                mWorkNameTv.setText(mOfficeName);
            } else {
                mWorkNameTv.setText("");
            }
        }
        if (!TextUtils.isEmpty(teachLecture.getUserdescription())) {
            mPersonAboutTv.setText(getString(R.string.indent) + teachLecture.getUserdescription());
        } else {
            mPersonAboutTv.setVisibility(View.GONE);
        }
        // Tags are split by StringUtils.splitString and laid out on a single line.
        if (!TextUtils.isEmpty(teachLecture.getTagname())) {
            mTagFl.setTags(StringUtils.splitString(teachLecture.getTagname()), true);
            mTagFl.setSingleLine();
        }
        if (!TextUtils.isEmpty(teachLecture.getCoverurl())) {
            ImageLoader.getInstance().displayImage(MyApplication.getInstance().getConfig().downloadUrl +
                    teachLecture.getCoverurl(), mPictureIv);
        }
        if (!TextUtils.isEmpty(teachLecture.getName())) {
            mTitleTv.setText(teachLecture.getName());
            mLectureNameTv.setText(teachLecture.getName());
        }
        AvatarHelper.getInstance().displayAvatar(String.valueOf(teachLecture.getUserId()), mHeadIv, false);
    }

    /**
     * Opens the attachment previewer at the tapped index with the whole attachment list, so the
     * previewer can move between attachments.
     */
    @Override
    public void onOpenSource(int position) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("lectureSources", mExtendSourceList);
        bundle.putInt("position", position);
        //如果是自己,就需要加载出监听
        bundle.putBoolean("isNeedListener", false);
        startActivity(new Intent(mContext, DocumentsPreviewActivity.class).putExtras(bundle));
    }

    /**
     * Adds the selection highlight to the plain courseware rows: the row at mChoiceNum gets green
     * text and a green play icon, and other rows get gray.
     */
    private class MySimpleAdapter extends SimpleAdapter {

        public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        /**
         * Row views are reused, so both branches must set the text color and the icon; otherwise a
         * recycled row would keep the previous highlight.
         */
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            final TextView mNameTv = (TextView) v.findViewById(R.id.tv_courseware_name);
            final ImageView mPlayIv = (ImageView) v.findViewById(R.id.iv_check_play);
            if (mChoiceNum == position) {
                mNameTv.setTextColor(getResources().getColor(R.color.app_default_green));
                mPlayIv.setImageResource(R.drawable.check_play_green);
            } else {
                mNameTv.setTextColor(getResources().getColor(R.color.gray_text_color_43));
                mPlayIv.setImageResource(R.drawable.check_play_gray);
            }
            return v;
        }
    }

    /**
     * Shows sourceBean in the file area according to its type: 3 is a paged document, 1 a single
     * image, and 2 plays in mPMsgTypeView. Other types only clear the picture and leave the views
     * as they were.
     */
    private void playFile() {
        // Any media playing in the header view is paused before switching to the new source.
        if(mPMsgTypeView != null) {
            mPMsgTypeView.onPause();
        }
        mPictureIv.setScaleType(ImageView.ScaleType.FIT_XY);
        // Loading a null URI clears the previous picture, so a stale page does not stay on screen
        // while the new one loads.
        ImageLoader.getInstance().displayImage(null, mPictureIv);
        if (sourceBean.getType() == 3) {//문서
            mPictureIv.setVisibility(View.VISIBLE);
            mLastPageIv.setVisibility(View.VISIBLE);
            mNextPageIv.setVisibility(View.VISIBLE);
            mPMsgTypeView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(sourceBean.getSourceurl())) {
                // Builds the page URL from publishurl by replacing its last path segment with the
                // page number and keeping the extension: doc/a/1.png at page 3 gives doc/a/3.png.
                // The image loads only when sourceurl is non-empty.
                mPlayUrl = sourceBean.getPublishurl().substring(0, sourceBean.getPublishurl().lastIndexOf("/"))
                        + File.separator + pageNum
                        + sourceBean.getPublishurl().substring(sourceBean.getPublishurl().lastIndexOf("."));
                ImageLoader.getInstance().displayImage(MyApplication.getInstance().getConfig().downloadUrl +
                        mPlayUrl, mPictureIv);
            }

        } else if (sourceBean.getType() == 1) {//图片
            mPictureIv.setVisibility(View.VISIBLE);
            mPMsgTypeView.setVisibility(View.GONE);
            mLastPageIv.setVisibility(View.GONE);
            mNextPageIv.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(sourceBean.getSourceurl())) {
                mPictureIv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                ImageLoader.getInstance().displayImage(MyApplication.getInstance().getConfig().downloadUrl +
                        sourceBean.getSourceurl(), mPictureIv);
            }
        } else if (sourceBean.getType() == 2) {
            mPMsgTypeView.setVisibility(View.VISIBLE);
            mPictureIv.setVisibility(View.GONE);
            mLastPageIv.setVisibility(View.GONE);
            mNextPageIv.setVisibility(View.GONE);
            if(!TextUtils.isEmpty(sourceBean.getSourceurl())) {
                mPMsgTypeView.attachPublicUrl(MyApplication.getInstance().getConfig().downloadUrl + sourceBean.getSourceurl());
            }
        }
    }

    /**
     * Reports whether the description runs past CONTENT_DEFAULT_MAX_LINES lines by comparing the
     * text length with the offset where the tenth line ends. Example: 12 laid-out lines with the
     * tenth ending at offset 300 and a 350-character text give true. Fewer than 10 lines or no
     * layout give false.
     */
    private boolean isCircleIntroduceEllipsized(int detailIntroduceLen) {
        boolean flag = false;
        Layout layout = mLectureAboutTv.getLayout();
        if (layout != null && layout.getLineCount() >= CONTENT_DEFAULT_MAX_LINES) {
            int lineEndIndex = layout.getLineEnd(CONTENT_DEFAULT_MAX_LINES - 1);
            if (detailIntroduceLen > lineEndIndex) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Fetches the lecture by id, adding the circle id only when it is non-zero. A parsed success
     * stores the lecture with its live id, end time and return flag. A null result shows a data
     * toast and a network error a network toast; both leave the page unfilled.
     */
    private void getOneLecture() {

        HashMap<String, String> params = new HashMap<>();
        params.put("lectureId", String.valueOf(mLectureId));
        if (mCircleId != 0) {
            params.put("circleId", String.valueOf(mCircleId));
        }
        StringJsonObjectRequest<TeachLecture> request = new StringJsonObjectRequest<>(MyApplication.getInstance()
                .getConfig().RETURN_LECTURE, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError arg0) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest.Listener<TeachLecture>() {
            public void onResponse(ObjectResult<TeachLecture> result) {
                if (result == null) {
                    ToastUtil.showErrorData(mContext);
                } else {
                    boolean success = Result.defaultParser(mContext, result, true);
                    if (success && result.getData() != null) {
                        teachLecture = result.getData();
                        mCurLiveId = String.valueOf(teachLecture.getLiveId());
                        mEndTime = teachLecture.getEndtime();
                        mIsReturnLecture = teachLecture.isIsReturnLecture();
                        // initSelfData needs mCurLiveId for the save path and for synPlay, so it
                        // runs after the fields above are set and before initData.
                        if (mState == 1 || mState == 5) {
                            initSelfData();
                        }
                        initData();
                    }

                }
            }
        }, TeachLecture.class, params);
        addDefaultRequest(request);
    }

    /**
     * Taken from teachLecture. When true, publishing for self-learning goes through
     * PublishDetailActivity first; when false, publishSlef publishes directly.
     */
    private boolean mIsReturnLecture;

    /**
     * Switches the page to replay mode: it hides the file area, recomputes the save path with the
     * now known live id, configures synPlay, registers the download receiver and binds the
     * download service. Resources are then loaded through readyRecord for state 1 with track flag
     * 0, and through getSource followed by getRecordInfo otherwise.
     */
    private void initSelfData() {
        mPlayFileLl.setVisibility(View.GONE);

        mSavePath = AppDirsUtil.getDownloadsDir()
                + File.separator + "source" + File.separator + mCurLiveId + File.separator;

        //初始化播放器
        initPlayView();
        //设置同步播放参数
        synPlay.setContext(mContext, this);
        synPlay.setPlayMode(false);
        synPlay.setLectureId(String.valueOf(mLectureId));
        synPlay.setLiveId(mCurLiveId);
        synPlay.setSendParameter(mLoginUser.getUserId(), mLoginUser.getNickName(), null);
        synPlay.setView(mPhotoIV, mVideoView, mHandler);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.RESOURCE_DOWNLOAD_ACTION);
        intentFilter.addAction(Constants.DOWNLOAD_AUTO_STOP);
        intentFilter.addAction(Constants.DOWNLOAD_WIFI_START);
        // Registered here and flagged in isRegisterReceiver, so onDestroy unregisters it through
        // releaseActivity.
        registerReceiver(broadcastReceiver, intentFilter);
        isRegisterReceiver = true;
        // bindService connects asynchronously, so mDownloadService can still be null in
        // readyRecord. onServiceConnected starts the work thread later if a Wi-Fi download was
        // already requested.
        this.bindResDownloadService();
        if (mState == 1 && 0 == mTrackFlag) {
            //无需访问直播间,直接获取数据
            readyRecord();
        } else {
            getSource();
        }
        initMediaPlayerListener();
    }


    /**
     * Wires the audio track player into the handler. Errors reset the track state and post
     * MESSAGE_PLAY_ERROR. Preparation applies the seek and auto-play chosen by audioTrackSeek or
     * MESSAGE_TRACK_REPLAY, and buffering info becomes MESSAGE_BUFFERING_START or END of type 2.
     */
    private void initMediaPlayerListener() {
        mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "  .audio..onError what: " + what + "  extra:" + extra);
                // Error -38 arriving before onPrepared is passed through without a reset; after
                // preparation the same code resets the player like any other error.
                if (what == -38 && !mTrackPrepareFlag) {
                    //忽略该error
                    return false;
                }
                if (mp.isPlaying()) {
                    mp.stop();
                }
                mp.reset();
                // With both indices cleared, the next MESSAGE_TRACK_REPLAY does nothing until
                // audioTrackSeek selects a track again.
                mCurTrackIndex = -1;
                mNextTrackIndex = -1;
                mTrackSeekPosition = 0;
                mTrackAutoPlayFlag = false;
                mTrackPlayUrl = "";
                PlayerMsgUtil.sendPlayErrorMsg(mHandler, SynchronizePlay.MESSAGE_PLAY_ERROR, 1);
                return false;
            }
        });
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.e(TAG, "  ...onPrepared");
                // mTrackPrepareFlag lets audioTrackSeek seek the loaded track directly instead of
                // waiting for preparation.
                mTrackPrepareFlag = true;
                // A seek requested while the same track was still preparing was parked in
                // mTrackDelayProcessFlag; it is applied here with the stored position, followed by
                // play or pause.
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
                        // A streamed track is not started here. A type 2 buffering end is posted
                        // instead, and once resource buffering is also clear the handler relocates
                        // the script and calls audioTrackSeek, which seeks and starts the prepared
                        // player.
                        if (mTrackPlayUrl.contains("http://")) {
                            //在线播放的情况下，需要等待onInfo 提醒立刻播放的消息
                            PlayerMsgUtil.sendBufferingMsg(mHandler, SynchronizePlay.MESSAGE_BUFFERING_END, 2);
                        } else {
                            // A local track starts straight away at the requested offset; an
                            // offset of 0 skips the seek.
                            if (mTrackSeekPosition > 0) {
                                mp.seekTo(mTrackSeekPosition);
                            }
                            mp.start();
                        }
                    }
                }
            }
        });
        mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Stream buffering pauses the video side through the handler. At buffering end the
                // player is paused here and restarted by audioTrackSeek when the handler
                // resynchronises.
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {//开始缓存
                    Log.e("SLA_XYF", "onInfo: MEDIAPLAYER_BUFFERING_START");
                    PlayerMsgUtil.sendBufferingMsg(mHandler, SynchronizePlay.MESSAGE_BUFFERING_START, 2);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    Log.e("SLA_XYF", "onInfo: MEDIAPLAYER_BUFFERING_END");
                    mMediaPlayer.pause();
                    PlayerMsgUtil.sendBufferingMsg(mHandler, SynchronizePlay.MESSAGE_BUFFERING_END, 2);
                }
                return false;
            }
        });
    }

    /**
     * Handles the clicks registered in initView and initPlayView: closing the zoomed image,
     * document paging, player controls, expanding and collapsing the description, review
     * decisions, the publish and edit flows, back, and the review-state screen.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_full_screen_gridview_img://查看2选台图片大图
            case R.id.iv_live_room_gridview_img://查看图片大图
                mFullIV.setAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_down));
                mFullIV.setVisibility(View.GONE);
                break;
            case R.id.iv_last_page:
                // Page 1 is the lower bound; the URL for the new page is rebuilt the same way as
                // in playFile.
                if (pageNum == 1) {
                    ToastUtil.showToast(this, "当前已是第一页");
                } else {
                    pageNum--;
                    mPlayUrl = sourceBean.getPublishurl().substring(0, sourceBean.getPublishurl().lastIndexOf("/"))
                            + File.separator + pageNum
                            + sourceBean.getPublishurl().substring(sourceBean.getPublishurl().lastIndexOf("."));
                    ImageLoader.getInstance().displayImage(MyApplication.getInstance().getConfig()
                            .downloadUrl + mPlayUrl, mPictureIv);
                }
                break;
            case R.id.iv_next_page:
                // The source's page count is the upper bound.
                if (pageNum == sourceBean.getPage()) {
                    ToastUtil.showToast(this, "当前已是最后一页");
                } else {
                    pageNum++;
                    mPlayUrl = sourceBean.getPublishurl().substring(0, sourceBean.getPublishurl().lastIndexOf("/"))
                            + File.separator + pageNum
                            + sourceBean.getPublishurl().substring(sourceBean.getPublishurl().lastIndexOf("."));
                    ImageLoader.getInstance().displayImage(MyApplication.getInstance().getConfig()
                            .downloadUrl + mPlayUrl, mPictureIv);
                }
                break;
            case R.id.fl_selflearning: {
                showHideTopAndBottomLayout();
                break;
            }
            case R.id.start_selflearning: {
                boolean bResult = startSelfLearning();
                if (bResult) {
                    mStartBtn.setVisibility(View.GONE);
                    mPlayerBar.setVisibility(View.VISIBLE);
                    mIsSelfLearningStarted = true;
                }
                break;
            }
            case R.id.btn_play_retry: {
                // Retry needs a network. It then sets both buffering flags and sends both
                // buffering-end messages; the second one relocates the script and track at the
                // bar's current progress and restarts them.
                if (!MyApplication.getInstance().isNetworkActive()) {
                    ToastUtil.showErrorNet(mContext);
                    break;
                }
                mErrorLayout.setVisibility(View.GONE);
                mResBufferingFlag = true;
                mTrackBufferingFlag = true;
                PlayerMsgUtil.sendBufferingMsg(mHandler, SynchronizePlay.MESSAGE_BUFFERING_END, 1);
                PlayerMsgUtil.sendBufferingMsg(mHandler, SynchronizePlay.MESSAGE_BUFFERING_END, 2);
                delaySendNoOperationMsg();
                break;
            }
            case R.id.ll_spread://展开
                // Integer.MAX_VALUE removes the line limit; collapsing restores
                // CONTENT_DEFAULT_MAX_LINES.
                mLectureAboutTv.setMaxLines(Integer.MAX_VALUE);
                mLectureAboutTv.requestLayout();
                mSpreadLL.setVisibility(View.GONE);
                mShrinkLL.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_shrink://收起
                mLectureAboutTv.setMaxLines(CONTENT_DEFAULT_MAX_LINES);
                mLectureAboutTv.requestLayout();
                mShrinkLL.setVisibility(View.GONE);
                mSpreadLL.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_refuse://拒绝
                showRefuseDialog();
                break;
            case R.id.tv_pass://通过
                showPassDialog();
                break;
            case R.id.tv_publish_selflearning://发布自主学习
                PointDialog pointDialog = new PointDialog(this);
                pointDialog.setContent("是否确定发布自主学习");
                pointDialog.setListener(new PointDialog.OnClickListener() {
                    @Override
                    public void onOkClick() {
                        // A returned lecture goes through the publish details screen, whose result
                        // comes back under REQUEST_CODE_LECTURE.
                        if (mIsReturnLecture) {
                            Intent intent = new Intent(LiveCheckActivity.this, PublishDetailActivity.class);
                            intent.putExtra("lectureId", mLectureId);
                            intent.putExtra("coverurl", teachLecture.getCoverurl());
                            intent.putExtra("lecturename", teachLecture.getName());
                            intent.putExtra("tagname", teachLecture.getTagname());
                            intent.putExtra("circleId", mCircleId);
                            intent.putExtra("circleMsg", mCircleMsg);
                            intent.putExtra("publishType", 1);
                            intent.putExtra("liveId", mCurLiveId);
                            startActivityForResult(intent, REQUEST_CODE_LECTURE);
                        } else {//如果是课堂录制的，无需发布讲座。
                            publishSlef();
                        }
                    }

                    @Override
                    public void onCancelClick() {

                    }
                });
                pointDialog.showDialog();
                break;
            case R.id.tv_edit_record://编辑视频
                startActivityForResult(
                        new Intent(this, RecordLectureActivity.class)
                                .putExtra("lectureId", mLectureId)
                                .putExtra("liveId", teachLecture.getLiveId()), RECORD_CODE_LECTURE);
                break;
            case R.id.tv_publish_lecture:
                Intent intent = new Intent(this, PublishDetailActivity.class);
                intent.putExtra("lectureId", mLectureId);
                intent.putExtra("coverurl", teachLecture.getCoverurl());
                intent.putExtra("lecturename", teachLecture.getName());
                intent.putExtra("tagname", teachLecture.getTagname());
                intent.putExtra("circleId", mCircleId);
                intent.putExtra("circleMsg", mCircleMsg);
                intent.putExtra("publishType", 1);
                intent.putExtra("liveId", mCurLiveId);
                startActivityForResult(intent, REQUEST_CODE_LECTURE);
                break;
            case R.id.lv_img_btn_left: {
                if (mState == 1 && mTrackFlag == 0) {//从课堂录制界面进入时不处理

                } else {
                    // Other entries report leaving self-study to the server, and the activity
                    // finishes after that request returns, not immediately.
                    setQuitSelfStudy();
                }
                break;

            }
            case R.id.rl_check_state: //跳转到审核状态
                // The result under REQUEST_CODE_REVIEW closes this screen when the lecture was
                // deleted there.
                startActivityForResult(new Intent(this, ReviewStatusActivity.class)
                        .putExtra("lectureId", mLectureId)
                        .putExtra("coverurl", teachLecture.getCoverurl())
                        .putExtra("lecturename", teachLecture.getName())
                        .putExtra("tagname", teachLecture.getTagname())
                        .putExtra("startTime", teachLecture.getStarttime())
                        .putExtra("endTime", teachLecture.getEndtime())
                        .putExtra("state", teachLecture.getState())
                        .putExtra("liveId", String.valueOf(teachLecture.getLiveId())), REQUEST_CODE_REVIEW);
                break;
            default:
                break;
        }
    }

    /**
     * Intercepts the first back press. Entries from classroom recording (state 1, track flag 0)
     * ignore it entirely; others quit self-study through the server before finishing. Repeated
     * back events and other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (mState == 1 && mTrackFlag == 0) {//从课堂录制界面进入时不处理
            } else {//退出自主学习
                setQuitSelfStudy();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Publishes the live recording for self-learning by its live id. On result code 1 it confirms
     * and leaves through setQuitSelfStudy; otherwise Result.defaultParser reports the outcome and
     * the page stays. A network error only shows a retry toast.
     */
    private void publishSlef() {

        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("liveId", mCurLiveId);
        StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<>(mConfig.CHECK_MYLECTURE, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError arg0) {
                ToastUtil.showToast(LiveCheckActivity.this, "发布失败，请重试");
            }
        }, new StringJsonObjectRequest.Listener<Void>() {
            public void onResponse(ObjectResult<Void> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                if (success && result.getResultCode() == 1) {
                    ToastUtil.showToast(LiveCheckActivity.this, "发布成功");
                    setQuitSelfStudy();
                }
            }
        }, Void.class, params);
        addDefaultRequest(request);
    }

    /**
     * The dialog stays open while the reason is empty; a non-empty reason closes it and sends a
     * refusal with that text as remark.
     */
    private void showRefuseDialog() {

        final RefuseDialog refuseDialog = new RefuseDialog(this);
        refuseDialog.showDialog();
        refuseDialog.setListener(new RefuseDialog.OnClickListener() {
            @Override
            public void onRefuseClickListener(String refuse) {
                if (TextUtils.isEmpty(refuse)) {
                    ToastUtil.showToast(LiveCheckActivity.this, "请填写拒绝理由！");
                } else {
                    refuseDialog.dismissDialog();
                    checkLecture(refuse, REFUSE_CHECK);
                }
            }
        });
    }

    /**
     * Sends the review decision, including circleId even when it is 0. On result code 1, pages
     * without replay (states other than 1 and 5) finish at once, while replay pages first report
     * leaving self-study, which then finishes.
     */
    private void checkLecture(String refuse, int state) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("lectureId", String.valueOf(mLectureId));
        params.put("checkFlag", String.valueOf(state));
        params.put("circleId", String.valueOf(mCircleId));
        if (state == REFUSE_CHECK) {
            params.put("remark", refuse);
        }
        StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<>(mConfig.CHECK_LECTURE, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError arg0) {
                ToastUtil.showToast(LiveCheckActivity.this, "审核失败，请重试");
            }
        }, new StringJsonObjectRequest.Listener<Void>() {
            public void onResponse(ObjectResult<Void> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                if (success && result.getResultCode() == 1) {
                    ToastUtil.showToast(LiveCheckActivity.this, "审核成功");
                    if (mState != 1 && mState != 5) {
                        finish();
                    } else {
                        setQuitSelfStudy();
                    }
                }
            }
        }, Void.class, params);
        addDefaultRequest(request);
    }

    /**
     * Asks for confirmation before passing; a pass sends no remark.
     */
    private void showPassDialog() {
        PointDialog pointDialog = new PointDialog(this);
        pointDialog.setContent(getString(R.string.is_sure_check));
        pointDialog.showDialog();
        pointDialog.setListener(new PointDialog.OnClickListener() {
            @Override
            public void onOkClick() {
                //通过
                checkLecture(null, PASS_CHECK);
            }

            @Override
            public void onCancelClick() {

            }
        });
    }

    /**
     * Restarts the bar when onPause stopped it during playback and the bar had not reached its
     * end. The resume flag stays set when the replay had ended.
     */
    @Override
    protected void onResume() {
        if (mPMsgTypeView != null) {
            mPMsgTypeView.onResume();
        }
        if (mState == 1 || mState == 5) {
            if (mNeedResumeSelfLearning) {
                if (!mIsSelfLearningPlayEnd) {
                    mNeedResumeSelfLearning = false;
                    mPlayerBar.doPlayerBarStart();
                }
            }
        }
        super.onResume();
    }

    /**
     * Stops the player bar while self-learning is playing and marks it for restart in onResume.
     */
    @Override
    protected void onPause() {
        if (mPMsgTypeView != null) {
            mPMsgTypeView.onPause();
        }
        if (mState == 1 || mState == 5) {
            if (mIsSelfLearningStarted) {
                mNeedResumeSelfLearning = true;
                mPlayerBar.doPlayerBarStop();
            }
        }
        super.onPause();
    }

    /**
     * When the activity is finishing, the header view is destroyed already at stop; onDestroy
     * calls onDestory on it again.
     */
    @Override
    protected void onStop() {
        if(mPMsgTypeView != null && isFinishing()) {
            mPMsgTypeView.onDestory();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mPMsgTypeView != null) {
            mPMsgTypeView.onDestory();
        }
        // Only a screen that set up the player, receiver and download service releases them all;
        // otherwise only the player is released.
        if (isRegisterReceiver) {
            releaseActivity();
        } else if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        if (testWebDialog != null) {
            testWebDialog.removeHandler();
        }
        super.onDestroy();
    }

    /**
     * 获取直播间所有资源
     */
    private void getSource() {
        // Loads the live room's resource list. On success it replaces mSourceList and chains to
        // getRecordInfo; a network error shows the error layout, and a failed parse stops the
        // chain without it.
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("access_token", mAccessToken);
        requestParams.put("lectureId", String.valueOf(mLectureId));
        StringJsonArrayRequest<LectureSource> requestSource = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().LECTURE_SOURCE,
                new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError volleyError) {
                        mErrorLayout.setVisibility(View.VISIBLE);
                    }
                }, new StringJsonArrayRequest.Listener<LectureSource>() {
            public void onResponse(ArrayResult<LectureSource> mListResult) {
                boolean success = Result.defaultParser(LiveCheckActivity.this, mListResult, true);
                if (success && mListResult.getData() != null) {
                    mSourceList.clear();
                    mSourceList.addAll(mListResult.getData());
                    getRecordInfo();
                }
            }
        }, LectureSource.class, requestParams);
        addDefaultRequest(requestSource);
    }

    /**
     * Prepares replay from teachLecture alone, for classroom recordings: its sources become the
     * resource list and its script is downloaded, with no audio tracks. A lecture without a script
     * is reported and the activity finishes. Downloads start at once on Wi-Fi or when mobile data
     * is allowed; otherwise the Wi-Fi hint waits for the user.
     */
    private void readyRecord() {
        mSourceList.clear();
        if (teachLecture.getSourceList() != null) {
            mSourceList.addAll(teachLecture.getSourceList());
        }
        String script = teachLecture.getScript();
        if (script == null || script.trim().isEmpty()) {
            ToastUtil.showToast(mContext, "讲座信息不完整，无法播放");
            finish();
            return;
        }
        checkAndDownloadScript(script);
        // No tracks come with this path, so start, pause, buffering and end handling leave
        // mMediaPlayer out.
        mSelfLearningIncludeTrack = false;
        // In both branches, thread states 3 and 4 are the ones after which this screen restarts
        // the service's work thread and sets isFirstThreadStateStop. The thread can then be
        // stopped again when the download finishes off Wi-Fi.
        if (SystemUtil.getNetworkType(mContext) != ConnectivityManager.TYPE_WIFI && !SPUtils.get("is_allow_use_mobile_network", false)) {
            mUserWifiFl.setVisibility(View.VISIBLE);
            mGoOnPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isWifi = false;
                    if (mDownloadService != null) {
                        mDownloadService.setNeedRemind(false);
                        if (mDownloadService.getThreadState() == 3 || mDownloadService.getThreadState() == 4) {
                            isFirstThreadStateStop = true;
                            mDownloadService.startWorkThread();
                        }
                    }
                    mUserWifiFl.setVisibility(View.GONE);
                    startDownload();
                }
            });
        } else {
            isWifi = true;
            if (mDownloadService != null && (mDownloadService.getThreadState() == 3 || mDownloadService.getThreadState() == 4)) {
                isFirstThreadStateStop = true;
                mDownloadService.startWorkThread();
            }
            startDownload();
        }
    }

    /**
     * Hands the resource list to synPlay, shows the first resource (index 0, page 1) before
     * playback starts, and begins the one-second download progress poll.
     */
    private void startDownload() {
        isStartDownload = true;
        synPlay.setmStudentSourceList(mSourceList);
        String fileSubPath = null;
        Map<String, String> retMap = synPlay.getLectureResourceUrl(0, 1);
        if (retMap != null) {
            fileSubPath = retMap.get("resSubPath");
        }
        synPlay.selectView(fileSubPath, 0, false, true);
        sendResDownloadCheckMsg();
    }

    /**
     * 获取回放信息之后，首先展示第一个文档或者视频，然后下载讲座所需资源
     */
    private void getRecordInfo() {
        // Requests replay info for the live id. The response supplies the script, the audio track
        // list with its total size, and the quiz states that are read into mQuizJson.
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("access_token", mAccessToken);
        requestParams.put("liveId", mCurLiveId);
        requestParams.put("quizFlag", "1");

        StringJsonObjectRequest<RecordInfoResult> requestaa = new StringJsonObjectRequest<>(mConfig.RECORD_INFO, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError volleyError) {
                mErrorLayout.setVisibility(View.VISIBLE);
            }
        }, new StringJsonObjectRequest.Listener<RecordInfoResult>() {
            public void onResponse(ObjectResult<RecordInfoResult> RecordInfoResult) {
                boolean success = Result.defaultParser(LiveCheckActivity.this.mContext, RecordInfoResult, true);
                if (success && RecordInfoResult != null) {
                    if (RecordInfoResult.getData() == null) {
                        ToastUtil.showToast(LiveCheckActivity.this.mContext, R.string.fanhui_null);
                    } else {
                        mRecordInfo = RecordInfoResult.getData();
                        String script = RecordInfoResult.getData().getScript();
                        if (!(script == null || script.isEmpty())) {
                            // If the script file already exists it is parsed now, before the
                            // tracks below are added; the resetTrackArrary call after the loop
                            // then repacks with the tracks present.
                            checkAndDownloadScript(script);

                        }

                        if (RecordInfoResult.getData().getTracks() != null && RecordInfoResult.getData().getTracks().size() != 0) {
                            //构造虚假的资源,加入到列表中
                            int trackResouceStartId = -2000;
                            List<String> tracks = RecordInfoResult.getData().getTracks();
                            String track;
                            String fileSaveFolder;
                            // Tracks are visited from last to first, so mSourceList gets orders
                            // -2000 - i: three tracks add -2002, -2001 and -2000 in that order,
                            // and mTrackArray receives them in reverse list order. All share id
                            // -2000 and folder -2000. Only the first track carries the total track
                            // size, others get size 0, and type 111 marks them as tracks.
                            for (int i = tracks.size() - 1; i >= 0; i--) {
                                track = tracks.get(i);
                                // Entries without both a slash and a dot are skipped; the resource
                                // name is the file name without its extension.
                                if (track != null && !track.trim().equals("") && track.contains("/") && track.contains(".")) {
                                    String fileName = track.substring(track.lastIndexOf("/") + 1);
                                    fileSaveFolder = mSavePath + String.valueOf(trackResouceStartId) + File.separator;
                                    String filePath = fileSaveFolder + fileName;
                                    //将音轨添加到资源列表中
                                    LectureSource lectureSource = new LectureSource();
                                    lectureSource.setId(trackResouceStartId);
                                    lectureSource.setUserId(Integer.valueOf(mLoginUser.getUserId()));
                                    lectureSource.setPage(1);
                                    lectureSource.setOrder(trackResouceStartId - i);
                                    if (i == 0) {
                                        lectureSource.setSize(RecordInfoResult.getData().getTrackSize());
                                    } else {
                                        lectureSource.setSize(0);
                                    }
                                    lectureSource.setPublishurl(track);
                                    lectureSource.setSourceurl(track);
                                    String name = track.substring(track.lastIndexOf("/") + 1, track.lastIndexOf("."));
                                    lectureSource.setName(name);
                                    lectureSource.setType(111);
                                    mSourceList.add(lectureSource);

                                    //失败时重试一次
                                    if (!addTrackToArray(fileName, filePath, tracks.size(), track)) {
                                        addTrackToArray(fileName, filePath, tracks.size(), track);
                                    }
                                    mSelfLearningIncludeTrack = true;
                                }
                            }
                        } else {
                            mSelfLearningIncludeTrack = false;
                        }
                        // Repacks the tracks once all of them are in mTrackArray.
                        resetTrackArrary();
                        if (SystemUtil.getNetworkType(mContext) != ConnectivityManager.TYPE_WIFI && !SPUtils.get("is_allow_use_mobile_network", false)) {
                            mUserWifiFl.setVisibility(View.VISIBLE);
                            mGoOnPlay.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    isWifi = false;
                                    if (mDownloadService != null) {
                                        mDownloadService.setNeedRemind(false);
                                        if (mDownloadService.getThreadState() == 3 || mDownloadService.getThreadState() == 4) {
                                            isFirstThreadStateStop = true;
                                            mDownloadService.startWorkThread();
                                        }
                                    }
                                    mUserWifiFl.setVisibility(View.GONE);
                                    startDownload();
                                }
                            });
                        } else {
                            isWifi = true;
                            if (mDownloadService.getThreadState() == 3 || mDownloadService.getThreadState() == 4) {
                                isFirstThreadStateStop = true;
                                mDownloadService.startWorkThread();
                            }
                            startDownload();
                        }
                        // Malformed quiz JSON is only logged, and mQuizJson keeps its previous
                        // value.
                        try {
                            if (!TextUtils.isEmpty(RecordInfoResult.getData().getTakeQuizList())) {
                                //该条回放中考试列表
                                mQuizJson = new JSONObject(RecordInfoResult.getData().getTakeQuizList());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, RecordInfoResult.class, requestParams);
        addDefaultRequest(requestaa);
    }


    /**
     * Makes the script file available locally and posts MESSAGE_SCRIPT_DOWNLOADED once it is. An
     * existing file that parses is reused without downloading; one that fails to parse is
     * downloaded again over the same path. Blank scripts are ignored.
     */
    private void checkAndDownloadScript(String script) {
        if (script == null || script.trim().equals("")) {
            return;
        }
        // A script starting with http is cut down to a relative path: everything before the first
        // letter u at or after the slash that ends the host is dropped. The download URL below is
        // then built from the configured downloadUrl.
        if (script.substring(0, 4).equals("http")) {
            int hostEnd = script.indexOf("/", script.indexOf("//") + 2);
            script = script.substring(script.indexOf("u", hostEnd));
        }
        String fileName = script.substring(script.lastIndexOf("/") + 1);
        String fileSaveFolder = mSavePath + String.valueOf(-1000) + File.separator;
        mScriptFilePath = fileSaveFolder + fileName;
        if (FileUtil.isExist(mScriptFilePath)) {
            String scriptTxt = FileUtil.readFile(mScriptFilePath);
            // parseScriptTxt fills jsonArray and mScriptVer right away; the handler parses the
            // same file again when the message arrives and stores the result in mIsScriptParsed.
            if (parseScriptTxt(scriptTxt)) {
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
        // SimpleDownloader reports back through onDownloadSuccess or onDownloadFailed, which post
        // the handler messages.
        mScriptDownloader = new SimpleDownloader(scriptDLUrl, mScriptFilePath, this);
        mScriptDownloader.start();
    }


    /**
     * Reports to the server that this user leaves self-study for the live id and circle, then
     * finishes whether the request succeeds, fails to parse or fails on the network; a network
     * failure also shows a toast.
     */
    private void setQuitSelfStudy() {
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("access_token", mAccessToken);
        requestParams.put("liveId", mCurLiveId);
        requestParams.put("circleId", String.valueOf(mCircleId));
        StringJsonObjectRequest<Boolean> requestaa = new StringJsonObjectRequest<>(mConfig.QUIT_SELFSTUDY,
                new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showToast(mContext, R.string.net_exception);
                        finish();
                    }
                }, new StringJsonObjectRequest.Listener<Boolean>() {
            public void onResponse(ObjectResult<Boolean> RecordInfoResult) {
                Result.defaultParser(mContext, RecordInfoResult, true);
                finish();
            }
        }, Boolean.class, requestParams);
        addDefaultRequest(requestaa);
    }

    private void showHideTopAndBottomLayout() {
        // 如果播放缓存失败或者初始状态下，点击无效
        if (mStartBtn.getVisibility() == View.VISIBLE || mErrorLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        // Showing the bar also restarts the 5 second idle timer that hides it again.
        if (mPlayerBar.getVisibility() == View.VISIBLE) {
            hideBottomLayout();
        } else {
            showBottomLayout();
            delaySendNoOperationMsg();
        }
    }

    /**
     * The animation plays only when visibility actually changes, so repeated calls do not replay
     * it; hideBottomLayout works the same way.
     */
    private void showBottomLayout() {
        if (mPlayerBar.getVisibility() != View.VISIBLE) {

            mPlayerBar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_in));
            mPlayerBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideBottomLayout() {
        if (mPlayerBar.getVisibility() != View.GONE) {

            mPlayerBar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.display_from_bottom_out));
            mPlayerBar.setVisibility(View.GONE);
        }
    }

    /**
     * Restarts the idle timer. A pending MESSAGE_NO_OPERATION is dropped before a new one is
     * posted 5000 ms ahead, so the bar hides 5 seconds after the last interaction.
     */
    private void delaySendNoOperationMsg() {
        if (mHandler.hasMessages(MESSAGE_NO_OPERATION)) {
            mHandler.removeMessages(MESSAGE_NO_OPERATION);
        }
        Message msg = mHandler.obtainMessage(MESSAGE_NO_OPERATION);
        mHandler.sendMessageDelayed(msg, 5000L);
    }

    private void clearNoOperationMsg() {
        if (mHandler.hasMessages(MESSAGE_NO_OPERATION)) {
            mHandler.removeMessages(MESSAGE_NO_OPERATION);
        }
    }

    /**
     * Starts replay from the beginning once the script is parsed and returns true. Otherwise it
     * shows a toast, posts MESSAGE_SCRIPT_DOWNLOADED so the handler parses the script file again,
     * and returns false. On start it fixes the single track's times from the script length, sets
     * up the bar, queues the first script event and schedules the first track.
     */
    private boolean startSelfLearning() {
        boolean bResult = false;
        if (!mIsScriptParsed) {
            Toast.makeText(mContext, "自主学习相关资源未就绪，请稍后再试", Toast.LENGTH_LONG).show();
            mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_SCRIPT_DOWNLOADED));
        } else {
            mStartBtn.setVisibility(View.GONE);
            mPlayerBar.setVisibility(View.VISIBLE);
            mIsSelfLearningStarted = true;

            // The total length is the span from the first to the last script event.
            int totalMilliseconds = getLectureTotalTime();
            //单音轨时，根据脚本版本补全音轨的起止时间
            if (mTrackArray != null && mTrackArray.length() == 1) {
                try {
                    if (mScriptVer.isEmpty() || !mScriptVer.equals("2.1")) {
                        // Example: a 60000 ms script with version "1.0" gives the single track 0
                        // to 60000. With version "2.0" and startTime 5000, it gives endTime 60000
                        // and duration 55000. Version "2.1" keeps startTime and gives endTime startTime + 60000.
                        if (mScriptVer.isEmpty() || mScriptVer.compareTo("2.0") < 0) {
                            mTrackArray.getJSONObject(0).put("startTime", 0);
                            mTrackArray.getJSONObject(0).put("endTime", totalMilliseconds);
                            mTrackArray.getJSONObject(0).put("duration", totalMilliseconds);
                        } else {
                            // 必须放在该位置,使用totalMillieconds获取duration
                            long startTime = mTrackArray.getJSONObject(0).getLong("startTime");
                            mTrackArray.getJSONObject(0).put("endTime", totalMilliseconds);
                            mTrackArray.getJSONObject(0).put("duration", totalMilliseconds - startTime);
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
            mPlayerBar.setProgress(0);
            mPlayerBar.startPlayerBarTimer();
            position = 0;
            mPlayerBar.startPlayerBar();
            sendScriptReplayCmd();

            // Tracks for empty, pre-2.0 and 2.1 scripts start immediately. Other scripts from 2.0
            // up wait for the first track's own start time: 4000 ms when it starts at 4000. A JSON
            // failure leaves that delay at 0, and with no tracks in that branch nothing is
            // scheduled.
            if (mSelfLearningIncludeTrack) {
                mNextTrackIndex = 0;
                mCurTrackIndex = -1;
                Message message = mHandler.obtainMessage(MESSAGE_TRACK_REPLAY);
                if (!mScriptVer.isEmpty() && mScriptVer.equals("2.1")) {
                    mHandler.sendMessage(message);
                } else {
                    if (mScriptVer.isEmpty() || mScriptVer.compareTo("2.0") < 0) {
                        mHandler.sendMessage(message);
                    } else {
                        long firstTrackStartTime = 0;
                        if (mTrackArray != null && mTrackArray.length() > 0) {
                            try {
                                firstTrackStartTime = mTrackArray.getJSONObject(0).getLong("startTime");
                            } catch (JSONException e) {
                            }
                            mHandler.sendMessageDelayed(message, firstTrackStartTime);
                        }
                    }
                }
            }
            delaySendNoOperationMsg();
            bResult = true;
        }
        return bResult;
    }

    /**
     * Loads the event at position and schedules its replay after the gap from lastTime. On a first
     * run lastTime is still 0, so it takes the event's own time: an event at 1000 gives lastTime
     * 1000, time 0 and an immediate message.
     */
    private void sendScriptReplayCmd() {
        try {
            recordType = jsonArray.getJSONObject(position).getInt("type");
            recordContent = jsonArray.getJSONObject(position).getString("content");
            currentTime = jsonArray.getJSONObject(position).getLong("time");
            if (lastTime == 0L) {
                lastTime = currentTime;
            }
            time = currentTime - lastTime;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Message message = mHandler.obtainMessage(MESSAGE_SCRIPT_REPLAY);
        mHandler.sendMessageDelayed(message, time);
    }

    /**
     * Example: a first event at 1000 and a last at 61000 give 60000. An empty script gives 0, and
     * the long result is narrowed to int.
     */
    private int getLectureTotalTime() {
        Long totalMillieconds = 0L;
        try {
            int arraySize = jsonArray.length();
            if (arraySize > 0) {
                Long beginTime = jsonArray.getJSONObject(0).getLong("time");
                Long endTime = jsonArray.getJSONObject(arraySize - 1).getLong("time");
                totalMillieconds = endTime - beginTime;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return totalMillieconds.intValue();
    }

    /**
     * Command content has the form a@b, where b is the page. For a non-empty version other than
     * 2.1, a is a resource id looked up with getLectureResourceUrlEx. For an empty version or 2.1,
     * a is a 1-based order, so 3@2 selects list index 2, page 2. The question panel is hidden
     * first.
     */
    private void parseCommand(String msg, int videoResSeekPositon, boolean bAutoPlay) {
        if (msg != null) {
            mQuestionDetails.setVisibility(View.GONE);
            int resId;
            int pageNumber;
            Map<String, String> retMap;
            String regex = "@";
            if (!mScriptVer.isEmpty() && !mScriptVer.equals("2.1")) {
                resId = Integer.parseInt(msg.split(regex)[0]);
                pageNumber = Integer.parseInt(msg.split(regex)[1]);
                retMap = synPlay.getLectureResourceUrlEx(resId, pageNumber);
            } else {
                int order = Integer.parseInt(msg.split(regex)[0]);
                pageNumber = Integer.parseInt(msg.split(regex)[1]);
                retMap = synPlay.getLectureResourceUrl(order - 1, pageNumber);
            }

            String fileSubPath = null;
            String videoUrl = null;
            if (retMap != null) {
                fileSubPath = retMap.get("resSubPath");
                videoUrl = retMap.get("resUrl");
            }
            synPlay.selectView(fileSubPath, videoUrl, videoResSeekPositon, bAutoPlay, false, mHandler);

        }
    }

    /**
     * Opens the exam page unless this exam id was the last one opened. A different id closes any
     * previous dialog and its handler before a new one is shown. The URL passes the exam id, user
     * id, appId 3 and the URL-encoded user name from getUserName.
     */
    private void parseTest(String examId) {
        if (TextUtils.isEmpty(mExamId) || !mExamId.equals(examId)) {
            this.mExamId = examId;
            if (testWebDialog != null) {
                testWebDialog.removeHandler();
                testWebDialog.dimiss();
                testWebDialog = null;
            }
            testWebDialog = new TestWebDialog(this);
            String url = MyApplication.getInstance().getConfig().TEST_URL + "?examId=" + examId + "&userId=" + mLoginUser.getUserId()
                    + "&appId=3&userName=" + Uri.encode(getUserName());
            testWebDialog.setContent(url, examId);
            testWebDialog.showDialog();
            testWebDialog.setDialogListener(this);
        }

    }

    /**
     * Uses the real name, falling back to the nickname when the name is empty.
     */
    private String getUserName() {
        return TextUtils.isEmpty(mLoginUser.getName()) ? mLoginUser.getNickName() : mLoginUser.getName();
    }

    /**
     * Closing the exam dialog records the exam as false in mQuizJson. Later type 4 events then
     * skip it, and locateResource no longer moves the progress back to it.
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
     * Question events carry a LectureQuestion as JSON in their content.
     */
    private void parseQuestion(String msg) {
        if (msg != null) {
            Gson gson = new Gson();
            LectureQuestion questionMsg = gson.fromJson(msg, LectureQuestion.class);
            setQuestion(questionMsg);
        }
    }

    /**
     * Replaces the photo and video views with the question panel. Playing video is stopped, not
     * paused, and the panel gets the asker's avatar, title, name, time and text, plus images when
     * present.
     */
    private void setQuestion(LectureQuestion question) {
        String title = question.getTitle();
        String content = question.getContent();
        String userName = question.getUsername();
        String userId = String.valueOf(question.getUserId());
        Long askTime = question.getAsktime();
        //大图控制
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

    /**
     * 解析脚本信息
     */
    private void doScriptReplay(int type, String content, int videoResSeekPositon, boolean bAutoPlay) {
        // Dispatches one script event by type: 3 is a command, 2 a question and 4 an exam. Types 1
        // and 0 change no view, and other types are only logged.
        if (type == 3) {//命令信息
            parseCommand(content, videoResSeekPositon, bAutoPlay);
        } else if (type == 2) {//问题信息
            parseQuestion(content);
        } else if (type == 4) {//考试信息
            try {
                // An exam is shown when there is no quiz map, its id is absent or null, or its
                // value is true; a stored false skips it.
                if (mQuizJson == null || mQuizJson.isNull(content) || mQuizJson.getBoolean(content)) {
                    parseTest(content);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (type == 1 || type == 0) {//文稿信息end也相当于文稿
            //表示结束
        } else {
            //类型错误
            Log.e("mjnTypeError", String.valueOf(type));
        }
    }

    private void doScriptReplay(int type, String content) {
        // Replay from the handler starts resources at offset 0 with auto-play.
        doScriptReplay(type, content, 0, true);
    }

    /**
     * @return 解析成功，返回 true; 解析失败，返回false;
     */
    private boolean parseScriptTxt(String scriptTxt) {
        // A script text whose first character is { is an object with ver and script keys; anything
        // else is read as a bare event array with an empty version. Malformed JSON or a missing
        // key returns false.
        boolean bResult = false;
        if (scriptTxt == null || scriptTxt.isEmpty()) {
            Log.e("parseScriptTxt()", " return false");
            return bResult;
        }
        try {
            if (scriptTxt.indexOf("{") == 0) {
                JSONObject jsonObject = new JSONObject(scriptTxt);
                mScriptVer = jsonObject.getString("ver");
                jsonArray = jsonObject.getJSONArray("script");
            } else {
                mScriptVer = "";
                jsonArray = new JSONArray(scriptTxt);
            }
            // Track repacking depends on mScriptVer, so it runs again once the version is known.
            resetTrackArrary();
            bResult = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bResult;
    }


    /**
     * Track file names carry their times between underscores. With at least four parts, part 1 is
     * the start time, so t_5000_65000_a.mp3 gives 5000; fewer parts give 0.
     */
    private long parseAndGetStartTime(String fileName) {
        String[] fileDatas;
        long startTime = 0;
        fileDatas = fileName.split("_");
        if (fileDatas.length < 4) {
            return startTime;
        }
        startTime = Long.valueOf(fileDatas[1]);

        return startTime;
    }

    /**
     * Appends one track to mTrackArray and reports success. A single track takes its start from
     * the file name and leaves endTime and duration at -1 for startSelfLearning to fill. With
     * several tracks, parts 1 and 2 give start and end: t_5000_65000_a.mp3 gives 5000 to 65000
     * with duration 60000. A null name or fewer than four parts returns false.
     */
    private boolean addTrackToArray(String fileName, String trackSavePath, int trackCount, String trackOnlineUrl) {
        String[] fileDatas;
        Long startTime;
        Long endTime;
        Long duration;
        if (fileName == null) {
            return false;
        }

        if (mTrackArray == null) {
            mTrackArray = new JSONArray();
        }
        if (trackCount == 1) {
            startTime = parseAndGetStartTime(fileName);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("startTime", startTime);
                jsonObject.put("endTime", -1);
                jsonObject.put("duration", -1);
                jsonObject.put("savePath", trackSavePath);
                // Absolute http or https URLs are kept, and relative ones get the configured
                // downloadUrl prefix.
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
            fileDatas = fileName.split("_");
            if (fileDatas.length < 4) {
                return false;
            }
            startTime = Long.valueOf(fileDatas[1]);
            endTime = Long.valueOf(fileDatas[2]);
            try {
                duration = endTime - startTime;
                JSONObject jsonObject = new JSONObject();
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
     * Closes the gaps between tracks, only for record source 0 with more than one track and script
     * version 2.1. Each track moves to start where its neighbour ends, its end shifts by the same
     * offset, and its duration comes from its original times. The order is detected by comparing
     * the first and last start times, since getRecordInfo may have added tracks in reverse.
     */
    private void resetTrackArrary() {
        if (mRecordInfo != null && mRecordInfo.getSource() == 0) {
            if (mTrackArray != null) {
                if (mTrackArray.length() > 1) {
                    if (!TextUtils.isEmpty(mScriptVer) && mScriptVer.equals("2.1")) {
                        boolean isAsce = true;
                        try {
                            long startTime0 = mTrackArray.getJSONObject(0).getLong("startTime");
                            long startTime2 = mTrackArray.getJSONObject(mTrackArray.length() - 1).getLong("startTime");
                            if (startTime0 > startTime2) {
                                isAsce = false;
                            } else {
                                isAsce = true;
                            }
                            if (isAsce) {
                                long startTime, endTime, endTimeLast, duration, offset;
                                String trackSavePath, trackOnlineUrl;
                                // Example: track 0 at 0 to 10000 and track 1 at 15000 to 25000
                                // make track 1 run 10000 to 20000 with duration 10000. The pass
                                // works in place, so a moved track is the base for the next one.
                                for (int i = 1; i < mTrackArray.length(); i++) {
                                    JSONObject jsonObjectLast = mTrackArray.getJSONObject(i - 1);
                                    JSONObject jsonObject = mTrackArray.getJSONObject(i);
                                    endTimeLast = jsonObjectLast.getLong("endTime");
                                    startTime = jsonObject.getLong("startTime");
                                    endTime = jsonObject.getLong("endTime");
                                    trackSavePath = jsonObject.getString("savePath");
                                    trackOnlineUrl = jsonObject.getString("url");

                                    //改变值
                                    jsonObject.put("startTime", endTimeLast);
                                    offset = startTime - endTimeLast;
                                    jsonObject.put("endTime", endTime - offset);
                                    duration = endTime - startTime;
                                    jsonObject.put("duration", duration);
                                    jsonObject.put("savePath", trackSavePath);
                                    jsonObject.put("url", trackOnlineUrl);
                                    mTrackArray.put(i, jsonObject);
                                }
                            } else {
                                long startTime, endTime, endTimeNext, duration, offset;
                                String trackSavePath, trackOnlineUrl;
                                // Descending order: the same packing runs from the second-to-last
                                // entry back to the first, each entry following the one after it.
                                for (int i = mTrackArray.length() - 2; i >= 0; i--) {
                                    JSONObject jsonObjectNext = mTrackArray.getJSONObject(i + 1);
                                    JSONObject jsonObject = mTrackArray.getJSONObject(i);
                                    endTimeNext = jsonObjectNext.getLong("endTime");
                                    startTime = jsonObject.getLong("startTime");
                                    endTime = jsonObject.getLong("endTime");
                                    trackSavePath = jsonObject.getString("savePath");
                                    trackOnlineUrl = jsonObject.getString("url");

                                    //改变值
                                    jsonObject.put("startTime", endTimeNext);
                                    offset = startTime - endTimeNext;
                                    jsonObject.put("endTime", endTime - offset);
                                    duration = endTime - startTime;
                                    jsonObject.put("duration", duration);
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
        }
    }


    @Override
    public void onQuestionClickListener() {
        showHideTopAndBottomLayout();
    }

    /**
     * Playing from the bar resumes through the buffering-end pair in doStartSelflearning;
     * mIsIOError is cleared before the handler processes those messages.
     */
    @Override
    public void onPlayerStart() {
        doStartSelflearning();
        mIsIOError = false;
    }

    /**
     * Sets both buffering flags and then ends both, so the handler's second buffering end
     * relocates the script and track at the bar's progress and starts them. The idle timer is
     * restarted.
     */
    private void doStartSelflearning() {
        mIsSelfLearningStarted = true;
        mResBufferingFlag = true;
        mTrackBufferingFlag = true;
        PlayerMsgUtil.sendBufferingMsg(mHandler, SynchronizePlay.MESSAGE_BUFFERING_END, 1);
        PlayerMsgUtil.sendBufferingMsg(mHandler, SynchronizePlay.MESSAGE_BUFFERING_END, 2);
        delaySendNoOperationMsg();
    }

    /**
     * isEnd is kept so onResume does not restart a finished replay.
     */
    @Override
    public void onPlayerStop(int progress, boolean isEnd) {
        mIsSelfLearningPlayEnd = isEnd;
        doPauseSelflearning(isEnd);
    }

    /**
     * Pausing cancels the scheduled script and track messages instead of storing remaining delays,
     * since resuming recomputes everything from the bar's progress. Audio pauses when tracks
     * exist, and a visible, playing video records its position before pausing.
     */
    private void doPauseSelflearning(boolean isEnd) {
        mIsSelfLearningStarted = false;
        synPlay.resetVideoViewAutoPlayFlag();
        mTrackAutoPlayFlag = false;
        if (mHandler.hasMessages(MESSAGE_SCRIPT_REPLAY)) {
            mHandler.removeMessages(MESSAGE_SCRIPT_REPLAY);
        }
        if (mSelfLearningIncludeTrack) {
            if (mHandler.hasMessages(MESSAGE_TRACK_REPLAY)) {
                mHandler.removeMessages(MESSAGE_TRACK_REPLAY);
            }

            if (mMediaPlayer != null) {
                mMediaPlayer.pause();
            }
        }

        if (mVideoView != null && mVideoView.getVisibility() == View.VISIBLE && mVideoView.isPlaying()) {
            mPausedPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }
        delaySendNoOperationMsg();
    }

    /**
     * Cancels the idle timer so the bar stays visible while the user drags it.
     */
    @Override
    public void onStartTrackingTouch(int progress) {
        if (mHandler.hasMessages(MESSAGE_NO_OPERATION)) {
            mHandler.removeMessages(MESSAGE_NO_OPERATION);
        }
    }

    /**
     * Releasing the thumb at the end finishes replay. Elsewhere the scheduled messages are
     * cancelled, and the buffering-end pair relocates script and track at the new progress. The
     * progress is returned unchanged; locateResource may later move it back to an unfinished exam.
     */
    @Override
    public int onStopTrackingTouch(int progress, boolean isEnd) {
        int newProgress = progress;
        mPlayerBar.stopPlayerBarTimer();
        mIsSelfLearningPlayEnd = isEnd;
        if (isEnd) {
            mHandler.sendEmptyMessage(MESSAGE_PLAY_END);
        } else {
            mHandler.removeMessages(MESSAGE_SCRIPT_REPLAY);
            mHandler.removeMessages(MESSAGE_TRACK_REPLAY);
            mResBufferingFlag = true;
            mTrackBufferingFlag = true;
            PlayerMsgUtil.sendBufferingMsg(mHandler, SynchronizePlay.MESSAGE_BUFFERING_END, 1);
            PlayerMsgUtil.sendBufferingMsg(mHandler, SynchronizePlay.MESSAGE_BUFFERING_END, 2);
            delaySendNoOperationMsg();
        }
        return newProgress;
    }

    /**
     * Toggles between portrait and landscape, hiding the lecturer info in landscape and showing
     * the bar for 5 seconds in both directions.
     */
    @Override
    public void onScreenModeSwitched() {
        if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            mRlLecturerInfo.setVisibility(View.GONE);
            showBottomLayout();
            delaySendNoOperationMsg();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            mRlLecturerInfo.setVisibility(View.VISIBLE);
            showBottomLayout();
            delaySendNoOperationMsg();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onRoll(int actTime) {
    }

    @Override
    public void onFreeFinish() {

    }

    //progress 是相对开始时间偏移的毫秒数
    private void audioTrackSeek(int progress, boolean bAutoStart) {
        // Finds the track that covers the progress, puts mMediaPlayer there and schedules the
        // switch to the following track. For empty, pre-2.0 and 2.1 scripts the progress is
        // shifted by the first track's start, so start 5000 and progress 12000 give 17000. Other
        // scripts from 2.0 up use the progress as is.
        if (mTrackArray == null || mTrackArray.length() == 0) {
            return;
        }
        try {
            long startTime;
            long endTime;
            long currentTrackProgress = 0;
            int i;
            if (!mScriptVer.isEmpty() && mScriptVer.equals("2.1")) {
                startTime = mTrackArray.getJSONObject(0).getLong("startTime");
                currentTrackProgress = startTime + progress;
            } else {
                if (mScriptVer.isEmpty() || mScriptVer.compareToIgnoreCase("2.0") < 0) {
                    startTime = mTrackArray.getJSONObject(0).getLong("startTime");
                    currentTrackProgress = startTime + progress;
                } else {
                    currentTrackProgress = progress;
                }
            }
            // Tracks are scanned in array order. A position past a track's end moves on, and a
            // position past the last track resets the player and the track state.
            for (i = 0; i < mTrackArray.length(); i++) {
                startTime = mTrackArray.getJSONObject(i).getLong("startTime");
                endTime = mTrackArray.getJSONObject(i).getLong("endTime");
                String trackPath = mTrackArray.getJSONObject(i).getString("savePath");
                String trackUrl = mTrackArray.getJSONObject(i).getString("url");
                if (currentTrackProgress >= endTime) {// 如果当前的progress大于其endTime,不做处理
                    if (i == mTrackArray.length() - 1) {// 若拖动的位置超过最后一个音轨的结束时间
                        mCurTrackIndex = -1;
                        mNextTrackIndex = -1;
                        mTrackPlayUrl = "";
                        mTrackSeekPosition = 0;
                        mTrackAutoPlayFlag = false;
                        mTrackPrepareFlag = false;
                        mTrackDelayProcessFlag = false;
                        mMediaPlayer.reset();
                    }
                } else {
                    // A position in the gap before a track stops the audio and, when
                    // auto-starting, schedules that track for the length of the gap: a track
                    // starting at 20000 with position 17000 gives 3000 ms.
                    if (currentTrackProgress < startTime) {// 如果当前的progress正好在音轨之间,不做处理,找到下一个音轨后退出循环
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
                            Message message = mHandler.obtainMessage(MESSAGE_TRACK_REPLAY);
                            mHandler.sendMessageDelayed(message, mTrackMsgDelayTime);
                        }
                        return;
                    } else if (currentTrackProgress >= startTime && currentTrackProgress < endTime) {//找到当前音轨,退出循环
                        // Inside a track the seek offset is the position minus its start. A
                        // different track is reset and prepared from its local file, or streamed
                        // with a type 2 buffering start, and onPrepared applies the seek. The same
                        // track seeks now if prepared, or parks the seek for onPrepared.
                        mTrackAutoPlayFlag = bAutoStart;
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
                                    PlayerMsgUtil.sendBufferingMsg(mHandler, SynchronizePlay.MESSAGE_BUFFERING_START, 2);
                                    mMediaPlayer.setDataSource(trackUrl);
                                }
                                mMediaPlayer.prepareAsync();
                                mCurTrackIndex = i;
                            } else {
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
                            // The next track's switch is scheduled for the distance from the
                            // current position to its start. After the last track the index -1
                            // makes that message do nothing.
                            if (i + 1 < mTrackArray.length()) {
                                mNextTrackIndex = i + 1;
                                long nextTrackStartTime = mTrackArray.getJSONObject(i + 1).getLong("startTime");
                                mTrackMsgDelayTime = nextTrackStartTime - currentTrackProgress;
                            } else {// 如果当前音轨是最后一个，则不发送音轨更换消息
                                mNextTrackIndex = -1;
                            }
                            if (bAutoStart) {
                                Message message = mHandler.obtainMessage(MESSAGE_TRACK_REPLAY);
                                mHandler.sendMessageDelayed(message, mTrackMsgDelayTime);
                            }
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                            mCurTrackIndex = -1;
                            mNextTrackIndex = -1;
                            mTrackPlayUrl = "";
                            PlayerMsgUtil.sendPlayErrorMsg(mHandler, SynchronizePlay.MESSAGE_PLAY_ERROR, 1);
                        }
                        break;

                    } else {
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 定位资源,progress 是播放进度
    private int locateResource(int progress, boolean bAutoStart) {
        // Maps bar progress to script time by adding the first event's time. It finds the event
        // active then, replays it with the offset inside it, and prepares the following event and
        // its delay. Returns the progress to show, which differs from the input only when an
        // unfinished exam moves it back to the exam's time.
        int newProgress = progress;
        if (jsonArray != null) {
            try {
                long firstResBeginTime = jsonArray.getJSONObject(0).getLong("time");
                long proressActualTime = firstResBeginTime + progress;
                position = locateResPositionRecursive(proressActualTime, 0, jsonArray.length() - 1);
                recordType = jsonArray.getJSONObject(position).getInt("type");
                // An end event found by the search finishes replay instead of showing anything.
                if (recordType == 0) {
                    mHandler.sendEmptyMessage(MESSAGE_PLAY_END);
                } else {
                    recordContent = jsonArray.getJSONObject(position).getString("content");
                    Long resDefaultStartTime = jsonArray.getJSONObject(position).getLong("time");
                    //定位到未完成的考试时，进度回到考试开始的位置
                    if (recordType == 4) {
                        if (mQuizJson == null || mQuizJson.isNull(recordContent) || mQuizJson.getBoolean(recordContent)) {
                            //在某一个资源之前有考试,则不考虑考试引起的视频定位的偏差
                            proressActualTime = jsonArray.getJSONObject(position).getLong("time");
                            Long tempProgress = proressActualTime - firstResBeginTime;
                            newProgress = tempProgress.intValue();
                        }
                    }
                    // Example: a first event at 1000 and progress 30000 give time 31000. Inside an
                    // event starting at 25000 the resource seeks to 6000, and a next event at
                    // 40000 is queued 9000 ms later with position moved to it.
                    int videoResSeekPositon = (int) (proressActualTime - resDefaultStartTime);
                    doScriptReplay(recordType, recordContent, videoResSeekPositon, bAutoStart);
                    // The last event has no follower, so lastTime takes the current time and the
                    // delay is 0.
                    if (position == jsonArray.length() - 1) {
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
                        Message message = mHandler.obtainMessage(MESSAGE_SCRIPT_REPLAY);
                        mHandler.sendMessageDelayed(message, time);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return newProgress;
    }

    /**
     * Binary search for the event whose interval, from its time up to the next event's time,
     * contains actualTime. Example with times 0, 10, 20, 30 and 25: middle 1 covers 10 to 20, the
     * search moves to 2..3, and middle 2 covers 20 to 30 and returns 2. -1 means an empty or
     * out-of-bounds range, which a time before the first event can reach, or a JSON failure.
     */
    private int locateResPositionRecursive(long actualTime, int start, int end) {
        int middle;
        long middleBeginValue;
        long middleEndValue;
        if (start < 0 || end >= jsonArray.length() || start > end) {
            return -1;
        }

        // A one-element range returns its index without checking the time, so a time after the
        // last event ends at the last index.
        if (start == end) {
            return start;
        }

        middle = (start + end) >> 1;
        try {
            middleBeginValue = jsonArray.getJSONObject(middle).getLong("time");
            middleEndValue = jsonArray.getJSONObject(middle + 1).getLong("time");
            if (actualTime >= middleBeginValue && actualTime < middleEndValue) {
                return middle;
            } else if (actualTime < middleBeginValue) {
                return locateResPositionRecursive(actualTime, start, middle - 1);
            } else {
                return locateResPositionRecursive(actualTime, middle + 1, end);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * One poll step, 1000 ms ahead; the handler posts it again until the download completes.
     */
    private void sendResDownloadCheckMsg() {
        Message msg = mHandler.obtainMessage(MSG_DOWNLOAD_PROGRESS_CEHCK);
        mHandler.sendMessageDelayed(msg, 1000L);
    }

    private void clearResDownloadCheckMsg() {
        if (mHandler.hasMessages(MSG_DOWNLOAD_PROGRESS_CEHCK)) {
            mHandler.removeMessages(MSG_DOWNLOAD_PROGRESS_CEHCK);
        }
    }

    /**
     * Sequences the replay: script steps, track switches, buffering, errors, end of play, the idle
     * timer and the download poll all arrive here, on the main thread that created the activity.
     * Buffering start cancels scheduled steps, and buffering end resumes them from the bar's
     * progress.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_SCRIPT_DOWNLOADED://1000 脚本下载完成
                    // The start button appears once the script is available; parsing its file sets
                    // mIsScriptParsed, which startSelfLearning checks.
                    mStartBtn.setVisibility(View.VISIBLE);
                    removeMessages(MESSAGE_SCRIPT_DOWNLOADED);
                    if (!StringUtils.isEmpty(mScriptFilePath)) {
                        String scriptTxt = FileUtil.readFile(mScriptFilePath);
                        mIsScriptParsed = parseScriptTxt(scriptTxt);
                    }
                    break;
                case MESSAGE_SCRIPT_DL_FAILED://1002 下载失败
                    removeMessages(MESSAGE_SCRIPT_DL_FAILED);
                    // Deleting what the failed download left behind makes the next
                    // checkAndDownloadScript download the file again instead of parsing it.
                    File file = new File(mScriptFilePath);
                    if (file.exists()) {
                        file.delete();
                    }

                    break;
                case MESSAGE_NO_OPERATION:
                    removeMessages(MESSAGE_NO_OPERATION);
                    hideBottomLayout();
                    break;
                case MESSAGE_SCRIPT_REPLAY://1004
                    try {
                        // Type 0 marks the end. Otherwise the pending event is replayed and the
                        // next one loaded; its delay is its time minus the replayed event's time,
                        // so 5000 then 12000 give 7000 ms.
                        if (recordType == 0) {
                            mHandler.sendEmptyMessage(MESSAGE_PLAY_END);
                            break;
                        } else {
                            doScriptReplay(recordType, recordContent);
                            position++;
                            String Data = jsonArray.get(position).toString();
                            Log.e("mjnData" + String.valueOf(position), Data);
                            recordType = jsonArray.getJSONObject(position).getInt("type");
                            recordContent = jsonArray.getJSONObject(position).getString("content");
                            lastTime = currentTime;
                            currentTime = jsonArray.getJSONObject(position).getLong("time");
                            time = currentTime - lastTime;
                            Log.e("waiting time ", String.valueOf(time) + " switch time: " + TimeUtils.secToTime(time.intValue()));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Moving past the last event makes the read above throw JSONException, which
                    // is caught; this check then stops the chain.
                    if (position >= jsonArray.length()) {
                        removeMessages(MESSAGE_SCRIPT_REPLAY);
                    } else {
                        Message message = mHandler.obtainMessage(MESSAGE_SCRIPT_REPLAY);
                        mHandler.sendMessageDelayed(message, time);
                    }
                    break;
                case MSG_DOWNLOAD_PROGRESS_CEHCK:
                    // Polls until synPlay finishes its update check, then until the service
                    // reports 100 percent for this live id. At completion the reminder is turned
                    // off; if this screen restarted the work thread and the network is not Wi-Fi,
                    // the thread is stopped.
                    if (synPlay.updateCheckCompeleted() == false) {
                        Log.e("SelfLearningActivity", "wait updateCheckCompeleted() return true");
                        sendResDownloadCheckMsg();
                    } else {
                        if (mDownloadService != null) {
                            int progress = mDownloadService.getLectureDownloadProgress(Integer.valueOf(mCurLiveId));
                            if (progress >= 100) {
                                mDownloadService.setNeedRemind(false);
                                clearResDownloadCheckMsg();
                                if (isFirstThreadStateStop) {
                                    if (SystemUtil.getNetworkType(mContext) != ConnectivityManager.TYPE_WIFI) {
                                        mDownloadService.stopWorkThread();
                                    }
                                }
                            } else {
                                sendResDownloadCheckMsg();
                            }
                        }
                    }
                    break;
                case MESSAGE_TRACK_REPLAY: //1008
                    // Nothing to switch to: no tracks, or no next index.
                    if (mTrackArray == null || mTrackArray.length() == 0 || mNextTrackIndex == -1) {
                        break;
                    }

                    // A retry after an IOException restores the indices that failed.
                    if (mIsIOError) {
                        mNextTrackIndex = mIONextIndex;
                        mCurTrackIndex = mIOCurIndex;
                    }
                    // A track switch starts at offset 0 with auto-play, which onPrepared uses once
                    // preparation ends.
                    mTrackSeekPosition = 0;
                    mTrackAutoPlayFlag = true;

                    try {
                        // 当前播放的音轨跟下一个要播放的音轨不同时,需要开启异步线程准备音轨
                        if (mNextTrackIndex >= 0 && mCurTrackIndex != mNextTrackIndex) {
                            String trackPath;
                            String trackUrl;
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
                            if (FileUtil.isExist(trackPath)) {
                                Log.e(TAG, trackPath);
                                mTrackPlayUrl = trackPath;
                                mMediaPlayer.setDataSource(trackPath);
                            } else {
                                Log.e(TAG, trackUrl);
                                mTrackPlayUrl = trackUrl;
                                PlayerMsgUtil.sendBufferingMsg(mHandler, SynchronizePlay.MESSAGE_BUFFERING_START, 2);
                                mMediaPlayer.setDataSource(trackUrl);
                            }

                            mMediaPlayer.prepareAsync();
                            mCurTrackIndex = mNextTrackIndex;
                        } else {
                            // The same track is already loaded, so it only resumes.
                            mMediaPlayer.start();
                        }
                        if (mIsIOError) {
                            mPlayerBar.doPlayerBarStart();
                        }
                    } catch (IOException e) {
                        // Preparation failed: the indices are saved, the bar stops, buffering is
                        // shown and the switch is retried after 200 ms.
                        mIOCurIndex = mCurTrackIndex;
                        mIONextIndex = mNextTrackIndex;
                        mIsIOError = true;
                        mPlayerBar.doPlayerBarStop();
                        mBufferingLl.setVisibility(View.VISIBLE);
                        mHandler.removeMessages(MESSAGE_TRACK_REPLAY);

                        Message message = mHandler.obtainMessage(MESSAGE_TRACK_REPLAY);
                        mHandler.sendMessageDelayed(message, 200L);

                        break;
                    }
                    // After the last track nothing more is scheduled. Otherwise the next switch is
                    // due after the difference of start times, e.g. 30000 ms when the tracks start
                    // at 0 and 30000.
                    if (!(mCurTrackIndex + 1 < mTrackArray.length())) {
                        mNextTrackIndex = -1;
                        break;
                    }
                    mNextTrackIndex = mCurTrackIndex + 1;
                    try {
                        mNextTrackStartTime = mTrackArray.getJSONObject(mNextTrackIndex).getLong("startTime");
                        mTrackMsgDelayTime = mNextTrackStartTime - mCurTrackStartTime;
                        if (mNextTrackIndex == mTrackArray.length()) {
                            removeMessages(MESSAGE_TRACK_REPLAY);
                            break;
                        }
                        Message message = mHandler.obtainMessage(MESSAGE_TRACK_REPLAY);
                        mHandler.sendMessageDelayed(message, mTrackMsgDelayTime);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case SynchronizePlay.MESSAGE_BUFFERING_START://开始缓冲
                    mHandler.removeMessages(MESSAGE_SCRIPT_REPLAY);
                    if (mSelfLearningIncludeTrack) {
                        mHandler.removeMessages(MESSAGE_TRACK_REPLAY);
                    }
                    mPlayerBar.stopPlayerBarTimer();
                    // arg1 is the side that buffers, 1 for resource and 2 for track, and arg2 is a
                    // number of seconds to skip added to the bar's progress, so 3 adds 3000. The
                    // other side's player is paused.
                    int bufferingDataType = msg.arg1;
                    int needSkipSeconds = msg.arg2;
                    if (needSkipSeconds > 0) {
                        mPlayerBar.setProgress(mPlayerBar.getProgress() + needSkipSeconds * 1000);
                        Log.e(TAG, "skiped seconds " + needSkipSeconds);
                    }
                    if (bufferingDataType == 1) {//缓冲类型为资源缓冲
                        mResBufferingFlag = true;
                        Log.e(TAG, "...buffering start.....res");
                        if (mSelfLearningIncludeTrack) {
                            if (mMediaPlayer.isPlaying()) {
                                mMediaPlayer.pause();
                            }
                        }
                    } else if (bufferingDataType == 2) { //缓冲类型为音轨缓冲
                        mTrackBufferingFlag = true;
                        Log.e(TAG, "...buffering start.....track");
                        if (mVideoView.isPlaying()) {
                            mVideoView.pause();
                        }
                    }
                    mBufferingLl.setVisibility(View.VISIBLE);
                    break;
                case SynchronizePlay.MESSAGE_BUFFERING_END://缓冲结束
                    // With both flags clear there is nothing to resume, so only the overlays are
                    // hidden. Otherwise this side's flag is cleared, and replay resumes only when
                    // both are clear. The bar timer then restarts if playing, the script is
                    // relocated at the bar's progress, and the track follows the resulting
                    // progress.
                    if (!mResBufferingFlag && !mTrackBufferingFlag) {
                        mBufferingLl.setVisibility(View.GONE);
                        if (mErrorLayout.getVisibility() != View.GONE) {
                            mErrorLayout.setVisibility(View.GONE);
                        }
                        break;
                    }
                    bufferingDataType = msg.arg1;
                    if (bufferingDataType == 1) {//缓冲类型为资源缓冲
                        mResBufferingFlag = false;
                        Log.e(TAG, "...buffering end.....res");
                    } else if (bufferingDataType == 2) { //缓冲类型为音轨缓冲
                        mTrackBufferingFlag = false;
                        Log.e(TAG, "...buffering end.....track");
                    }
                    if (!mResBufferingFlag && !mTrackBufferingFlag) {
                        if (mErrorLayout.getVisibility() != View.GONE) {
                            mErrorLayout.setVisibility(View.GONE);
                        }
                        if (mIsSelfLearningStarted) {
                            mPlayerBar.startPlayerBarTimer();
                        }
                        int progress = mPlayerBar.getProgress();
                        int newProgress = locateResource(progress, mIsSelfLearningStarted);
                        if (progress != newProgress) {
                            mPlayerBar.setProgress(newProgress);
                        }
                        if (mSelfLearningIncludeTrack) {
                            //根据progress和mTrackArray的信息定位到具体的音轨，进行跳转并播放
                            audioTrackSeek(newProgress, mIsSelfLearningStarted);
                        }
                        mBufferingLl.setVisibility(View.GONE);
                    }
                    break;
                case SynchronizePlay.MESSAGE_PLAY_ERROR: //播放出错
                    // An error stops scheduled replay and the bar. Before start or after the end
                    // (start button visible) only the overlays go. Otherwise the failing side's
                    // flag is set so the retry's buffering-end pair can resume, and the error
                    // layout with its retry button is shown.
                    if (mHandler.hasMessages(MESSAGE_SCRIPT_REPLAY)) {
                        mHandler.removeMessages(MESSAGE_SCRIPT_REPLAY);
                    }
                    if (mSelfLearningIncludeTrack) {
                        if (mHandler.hasMessages(MESSAGE_TRACK_REPLAY)) {
                            mHandler.removeMessages(MESSAGE_TRACK_REPLAY);
                        }
                    }
                    mPlayerBar.stopPlayerBarTimer();
                    clearNoOperationMsg();
                    hideBottomLayout();
                    if (mBufferingLl.getVisibility() == View.VISIBLE) {
                        mBufferingLl.setVisibility(View.GONE);
                    }
                    if (mStartBtn.getVisibility() == View.VISIBLE) {
                        break;
                    }
                    int errType = msg.arg1;
                    if (errType == 1) {
                        mResBufferingFlag = true;
                        Log.e(TAG, "...audio player occurs error");

                    } else if (errType == 2) {
                        mTrackBufferingFlag = true;
                        Log.e(TAG, "...video player occurs error");

                    }
                    mErrorLayout.setVisibility(View.VISIBLE);
                    break;
                case MESSAGE_PLAY_END://播放完成
                    // End of replay: audio and video stop, synPlay drops its playback data, and
                    // the page returns to the cover with the start button, so starting again
                    // replays from the beginning.
                    mPlayerBar.stopPlayerBarTimer();
                    mHandler.removeMessages(MESSAGE_SCRIPT_REPLAY);
                    if (mSelfLearningIncludeTrack) {
                        mHandler.removeMessages(MESSAGE_TRACK_REPLAY);
                        // mediaplayer是根据下载的音轨列表来，而不是根据jsonArray
                        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                            mMediaPlayer.stop();
                        }
                    }
                    if (mVideoView != null && mVideoView.getVisibility() == View.VISIBLE) {
                        if (mVideoView.isPlaying()) {
                            mPausedPosition = mVideoView.getCurrentPosition();
                            mVideoView.stopPlayback();
                        }
                    }

                    clearNoOperationMsg();
                    hideBottomLayout();
                    synPlay.resetSelfLearningPlayingData();

                    if (!StringUtils.isEmpty(mLectureCoverUrl)) {
                        String coverUrl = MyApplication.getInstance().getConfig().downloadUrl + mLectureCoverUrl;
                        ImageLoader.getInstance().displayImage(coverUrl, mPhotoIV);
                    } else {
                        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.default_lesson_bg, mPhotoIV);
                    }

                    mBufferingLl.setVisibility(View.GONE);
                    mVideoView.setVisibility(View.GONE);
                    mPhotoIV.setVisibility(View.VISIBLE);
                    mErrorLayout.setVisibility(View.GONE);
                    mStartBtn.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * Set while the resource side (1) or the track side (2) is buffering or has failed; replay
     * resumes only after buffering-end messages have cleared both.
     */
    private boolean mResBufferingFlag = false; // 播放器缓存提示标志
    private boolean mTrackBufferingFlag = false; // 播放器缓存提示标志

    private String mTrackPlayUrl = ""; // 当前正在播放的音轨链接,本地或者在线
    private int mTrackSeekPosition = 0;  // 当前音轨的进度
    private boolean mTrackAutoPlayFlag = false; // 是否自动播放
    private boolean mTrackPrepareFlag = false; // 是否prepare完成
    /**
     * Set by audioTrackSeek when the current track is still preparing, and consumed by onPrepared.
     */
    private boolean mTrackDelayProcessFlag = false; // 已经prepare,但或由于播放位置切换未处理

    /**
     * Tracks the download service binding; mDownloadService stays null until connected and returns
     * to null when the connection drops.
     */
    private ServiceConnection mDownloadResServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mDownloadService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mDownloadService = ((DownloadSourceService.SourceServiceBinder) service).getService();
            // Reminders start on; they are turned off when the user accepts mobile data or the
            // download completes.
            mDownloadService.setNeedRemind(true);
            // A work thread that could not be started before the binding connected is started now.
            if (isWifi && isStartDownload && (mDownloadService.getThreadState() == 3 || mDownloadService.getThreadState() == 4)) {
                isFirstThreadStateStop = true;
                mDownloadService.startWorkThread();
            }
        }
    };

    /**
     * 资源下载相关的广播接收器
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        // Reacts to download service broadcasts. A finished non-video resource ends resource
        // buffering; an automatic stop shows the mobile-data hint while in Wi-Fi mode; a Wi-Fi
        // start hides the hint and begins the download if it was waiting.
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("devlog", "接收到广播");
            if (intent.getAction().equals(Constants.RESOURCE_DOWNLOAD_ACTION)) {
                String fileSubPath = intent.getStringExtra(Constants.RES_SUB_PATH);
                String suffix = FileUtil.getFileSuffix(fileSubPath);
                Log.e(TAG, fileSubPath + "  suffix: " + suffix);
                //视频类型的的提示有另外的msg提醒
                if (!suffix.equalsIgnoreCase(".mp4") && !suffix.equalsIgnoreCase(".flv")) {
                    PlayerMsgUtil.sendBufferingMsg(mHandler, SynchronizePlay.MESSAGE_BUFFERING_END, 1);
                }
            }else if(intent.getAction().equals(Constants.DOWNLOAD_AUTO_STOP)){
                // Continuing from this hint restarts the work thread without setting
                // isFirstThreadStateStop, so the completion poll leaves it running.
                if (isWifi) {
                    mUserWifiFl.setVisibility(View.VISIBLE);
                    mGoOnPlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isWifi = false;
                            if (mDownloadService != null) {
                                mDownloadService.setNeedRemind(false);
                                mDownloadService.startWorkThread();
                            }
                            mUserWifiFl.setVisibility(View.GONE);
                        }
                    });
                }
            }else if(intent.getAction().equals(Constants.DOWNLOAD_WIFI_START)){
                // Acts only while the hint is visible, and a download that has already started is
                // not started again.
                if (mUserWifiFl.getVisibility() == View.VISIBLE) {
                    mUserWifiFl.setVisibility(View.GONE);
                    if (!isStartDownload) {
                        isWifi = true;
                        startDownload();
                    }
                }
            }
        }
    };

    /**
     * Binds only once; mDownloadServiceBind holds bindService's result, and
     * unbindResDownloadService unbinds only when it is true.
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

    /**
     * Script download callbacks go through mHandler, so parsing and file cleanup run on the
     * handler's thread.
     */
    @Override
    public void onDownloadSuccess(String downloadUrl, String fileDir) {
        //脚本文件下载完成
        mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_SCRIPT_DOWNLOADED));
    }

    @Override
    public void onDownloadFailed(String downloadUrl, String fileDir) {
        //脚本文件下载失败
        mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_SCRIPT_DL_FAILED));
    }

    @Override
    public void onDownloadProgress(String downloadUrl, int progress) {

    }

    /**
     * Frees what initSelfData acquired: it cancels the script download, stops and releases the
     * audio player, drops scheduled script, track and poll messages, unbinds the service,
     * unregisters the receiver and releases synPlay.
     */
    private void releaseActivity() {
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
            mHandler.removeMessages(MSG_DOWNLOAD_PROGRESS_CEHCK);
        }
        unbindResDownloadService();
        if (isRegisterReceiver) {
            unregisterReceiver(broadcastReceiver);
        }
        if (synPlay != null) {
            synPlay.release();
        }
    }


    /**
     * Acts on OK results only. From the publish flow, a lecture that was not returned takes the
     * new state and quits self-study when that state is 0. From the recording editor, a finished
     * recording ends the page directly or through setQuitSelfStudy, as checkLecture does. From the
     * review status screen, a deleted lecture closes the page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            //发布和编辑是否返回
            if (requestCode == REQUEST_CODE_LECTURE) {
                Bundle myBundle = data.getExtras();

                if (myBundle != null) {
                    boolean isReturn = myBundle.getBoolean("isReturn");
                    if (!isReturn) {
                        mState = myBundle.getInt("state");
                        if (mState == 0) {
                            setQuitSelfStudy();
                        }
                    }
                }
            } else if (requestCode == RECORD_CODE_LECTURE) {

                Bundle myBundle = data.getExtras();
                if (myBundle != null) {
                    boolean isRecordFinish = myBundle.getBoolean("isRecordFinish");
                    if (isRecordFinish) {
                        if (mState != 1 && mState != 5) {
                            finish();
                        } else {
                            setQuitSelfStudy();
                        }
                    }
                }
            } else if (requestCode == REQUEST_CODE_REVIEW) {
                boolean isDelete = data.getBooleanExtra("isDelete", false);
                if (isDelete) {
                    finish();
                }
            }
        }
    }
}
