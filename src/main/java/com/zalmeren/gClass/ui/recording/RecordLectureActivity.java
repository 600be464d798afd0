/*
 * Lets the user record narration over a lecture's pages. It fetches the lecture's resources, and
 * for a live id also an existing script and recorded tracks, then waits for the download
 * controller to fetch their files. It then shows each image page or video as a ViewPager page with
 * a matching thumbnail strip. Mp3RecordController records one audio file per page: changing page
 * while recording stops the current file, and onRecordSuccess then renames it, marks the page
 * finished and starts recording the newly selected page if it is visible and unrecorded. Pages can
 * also be reordered, hidden, previewed through one shared MediaPlayer, deleted or re-recorded. On
 * submit it writes a JSON timeline, uploads it with the new audio files, renames the local
 * recordings and posts the record info. mRecordSources, mViews and selectIndex are shared by
 * nearly every method, and each entry's id is kept at its index plus one.
 */
package com.zalmeren.gClass.ui.recording;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.RecordSourceAdapter;
import com.zalmeren.gClass.bean.LectureSource;
import com.zalmeren.gClass.bean.RecordInfoResult;
import com.zalmeren.gClass.bean.RecordSource;
import com.zalmeren.gClass.bean.UploadFileResult;
import com.zalmeren.gClass.dialog.LoadingDialog;
import com.zalmeren.gClass.dialog.PointDialog;
import com.zalmeren.gClass.dialog.RecordLeadDialog;
import com.zalmeren.gClass.myokhttp.MyOkHttp;
import com.zalmeren.gClass.myokhttp.response.GsonResponseHandler;
import com.zalmeren.gClass.sp.SPUtils;
import com.zalmeren.gClass.ui.LectureDownloadController;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.home.view.SearchChoosePopupWindow;
import com.zalmeren.gClass.util.AppDirsUtil;
import com.zalmeren.gClass.util.DisplayUtil;
import com.zalmeren.gClass.util.FileUtil;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.SystemUtil;
import com.zalmeren.gClass.util.TimeUtils;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.view.CanotSlidingViewpager;
import com.zalmeren.gClass.view.ChoosePopupWindow;
import com.zalmeren.gClass.view.HorizontalListView;
import com.zalmeren.gClass.volley.ArrayResult;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonArrayRequest;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The listener interfaces are served by callbacks further down: connection and failure hooks from
 * the download controller, the two entries of the more-info popup, and one onClick shared by the
 * toolbar buttons and page controls. OnFirstClicked, OnSecondClicked and OnDismiss are left empty.
 */
public class RecordLectureActivity extends BaseActivity implements
        View.OnClickListener, SearchChoosePopupWindow.SearchChoosePopupWindowListener,
        LectureDownloadController.onLectureDownloadControllerListener, ChoosePopupWindow.ChoosePopupWindowListener {
    private TextView mTitleTv;
    private LinearLayout mBackLl;
    private ImageView mRecordMoreIv;
    private LinearLayout mRecordMoreLl;
    private SearchChoosePopupWindow mMoreInfoPopupWindow;
    private RecordLeadDialog mLeadDialog;
    private int mLectureId;
    private FrameLayout mTopFl;
    private TextView mPreviewTv;
    private TextView mNoPreviewTv;
    private TextView mStartTv;
    private TextView mStopTv;
    private TextView mAgainTv;
    private TextView mFinishTv;
    private TextView mDeleteTv;
    private TextView mContinueTv;
    private TextView mTimeTv;
    private TextView mMoveLeftTv;
    private TextView mMoveRightTv;
    private TextView mHideTv;
    private TextView mPreviewCurrentTv;
    private ImageView mVideoPlayIv;
    private ImageView mLastPageIv;
    private ImageView mNextPageIv;
    private TextView mPreviewStopTv;
    private TextView mPageTv;

    // 录制是否处于暂停
    private boolean mIsPause;
    // 预览中
    private boolean mIsPreviewing;
    /**
     * Built once in initResourcesView. After a page move, its view and source lists are handed
     * back in and it is reattached to the pager, so the pages are rebuilt in the new order.
     */
    private MyPagerAdapter pagerAdapter;
    private CanotSlidingViewpager viewPager;
    private MediaPlayer mediaPlayer;
    /**
     * Thumbnail strip whose positions match mRecordSources. Its item views carry the play icon,
     * time, hide mark and dark cover, which several methods change directly through
     * getViewByPosition.
     */
    private MyHorizontalListView mPictureMhlv;
    private LinearLayout mOperateLl;
    private ImageView mArrowsIv; // 上下箭头
    private LoadingDialog mLoadingDialog;
    private PointDialog mPointDialog;
    private PointDialog mRecordDialog;
    /**
     * Geometry computed once in initView from the screen width and passed to the strip through
     * setPara. kong is the free space on each side of the centred thumbnail, and kong / 2 is also
     * the drag threshold in pictureCenter.
     */
    private int error;
    private int kong;
    private int itemWidth;
    private int margin;
    private int width;
    /**
     * Latest download percentage, read from the controller by mHandler. Until it reaches 100,
     * onClick answers each of its buttons with a wait toast, so it also serves as the
     * resources-ready flag.
     */
    private int percent;
    private RecordSourceAdapter mSourceAdapter;
    /**
     * Visible recorded pages from the selected page to the end, built when the whole-lecture
     * preview starts. mPreviewNum is the position in this list that is playing, and an entry's id
     * minus one gives its page index.
     */
    private List<RecordSource> mPreviewSources;
    private int mPreviewNum;
    private boolean isItemPreview;
    // 记录当前选中页
    private int selectIndex = 0;
    private int moveLength;
    private boolean mIsScroll = false;
    /**
     * One view per entry of mRecordSources at the same index: an ImageView for picture pages, or
     * an inflated video layout for type 2. Page moves swap both lists together so they stay
     * parallel.
     */
    private List<View> mViews = new ArrayList<View>();
    /**
     * Page selected before the current change. setSelection compares against it so that per-page
     * work runs only on a real change, and the thumbnail click handler uses it to stop a jump
     * backwards while recording.
     */
    private int lastSelectIndex = 0;
    private VideoView videoView;

    private long mPreviewStartTime; // 预览开始时间
    /**
     * At most one preview timer exists: startPreviewTime cancels the old one before scheduling a
     * new one, and stopPreviewTime cancels it and drops it.
     */
    private Timer mTimer;
    private LinearLayout mTimerLl;

    /**
     * True while the recorder is actively capturing. It is set by onRecordStart and by a resume,
     * and cleared by pause, cancel and success.
     */
    private boolean isRecordStart = false;
    /**
     * Set on the first onRecordStart and never cleared. From then on, page changes show the
     * re-record, continue and stop buttons.
     */
    private boolean isFirstStart = false;
    private ViewGroup.LayoutParams sp_params;
    /**
     * Working list of pages, one entry per image page or video, in display order. The pager,
     * thumbnails, preview, script, uploads and saved order all read it.
     */
    private List<RecordSource> mRecordSources;
    private LectureDownloadController mDownloadController;
    private Mp3RecordController mMp3RecordController;
    /**
     * Resources as returned by the server, plus the script (type 110) and track (type 111) entries
     * added by getRecordInfo. The list is handed to the download controller and read by
     * initRecordSources.
     */
    private List<LectureSource> mSourceList;
    /**
     * Values reported by saveRecordInfo: the summed size of the uploaded audio, the size of the
     * uploaded script, and the timeline length set by generateScript.
     */
    private long mAudioSize;
    private long mCommandSize = 0;
    private long mDuration;
    // 只预览当前页
    private boolean mIsPreviewOnePage = false;
    /**
     * True while pages should be recorded in sequence. Start, continue and re-record set it; stop
     * and submit clear it. setSelection uses it to step over hidden pages.
     */
    private boolean isNeedGoOnRecord = false;
    private AudioManager mAudioManager;
    private int mMaxVolume = 0;
    private int mCurrentVolume = 0;
    /**
     * Music volume saved by setVolume before it lowered the stream. Zero means there is nothing to
     * restore.
     */
    private int mPrimaryVolume = 0;

    /**
     * Starts as the downloaded script path from getRecordInfo. generateScriptFile replaces it with
     * the freshly written commands file before upload. It is null if writing failed, and then no
     * script is uploaded.
     */
    private String mScriptFilePath;
    private String mScriptFileUrl;
    /**
     * Set in onSuccessConnection when the work thread reports state 3 or 4. Once the download
     * completes off Wi-Fi, mHandler then stops the work thread again.
     */
    private boolean isThreadStop = false;
    /**
     * Local root for this lecture. Resources sit in one folder per source id, while the script and
     * recorded tracks use the folder constants below, by their decimal value, as folder names.
     */
    private String mSavePath;

    /**
     * Negative ids keep the script and track entries apart from real resources. For a track, the
     * start id minus its list index becomes its order.
     */
    private final static int SCRIPT_RESOURCE_ID = -1000;
    private final static int SCRIPT_RESOURCE_FOLDER = -1000;
    private final static int TRACK_RESOURCE_START_ID = -2000;
    private final static int TRACK_RESOURCE_FOLDER = -2000;

    /**
     * Page order and hide flags from the server, in the JSON shape that formatRecordOrder writes.
     * When it is null or empty, the natural resource order is kept.
     */
    private JSONArray mOrderArray = null;
    /**
     * onRecordStart sets it to selectIndex, and onRecordSuccess resets it to -1 at its end.
     * onRecordSuccess writes the finished file into the entry at this index, so it still names the
     * recorded page after the user has moved on.
     */
    private int mRecordNum = -1; // 正在录制的页下标，-1表示未在录制
    /**
     * Set when leaving or submitting had to stop a recording first. onRecordSuccess then completes
     * that pending action, and isBackSure chooses between uploading (true) and discarding and
     * closing (false).
     */
    private boolean isHaveNoRecord = false;
    /**
     * Blocks a second submit while one is in flight. It is cleared when the upload fails, when the
     * script rename fails, or when the upload succeeds.
     */
    private boolean isSubmiting; // 是否正在提交中
    private boolean isBackSure = true;
    private int mLiveId;
    private long lastToast = 0; // 上次吐丝时间

    private static final int MSG_DOWNLOAD_PROGRESS_CEHCK = 1000;
    private static final int MSG_FILE_UPLOADED = 1001;
    private static final int MSG_UPLOAD_SET_PERCENT = 1002;
    private static final int MSG_DIALOG_DISMISS = 1003;
    /**
     * Main-thread handler for four messages: the once-a-second download poll, the post-upload
     * rename and save step, upload progress for the loading dialog, and dismissal of that dialog,
     * where arg1 0 adds a failure toast.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_DOWNLOAD_PROGRESS_CEHCK:
                    percent = mDownloadController.getLectureDownloadProgress();
                    // The dialog opens only on the first poll, and only if the download is not
                    // already complete, so a lecture whose files are all on disk goes straight to
                    // its pages.
                    if (isFirstCheckProgress && percent < 100) {
                        mLoadingDialog.showDialog();
                    }
                    isFirstCheckProgress = false;
                    mLoadingDialog.setPercent(percent);
                    // Reaching 100 ends polling and builds the pages once. Below 100, the next
                    // poll is queued one second later.
                    if (percent >= 100) {
                        if (isThreadStop) {
                            if (SystemUtil.getNetworkType(mContext) != ConnectivityManager.TYPE_WIFI) {
                                mDownloadController.stoptWorkThread();
                            }
                        }
                        clearResDownloadCheckMsg();
                        if (mLoadingDialog.isShowDialog())
                            mLoadingDialog.DismissDialog();
                        showLectureResources();
                    } else {
                        sendResDownloadCheckMsg();
                    }
                    break;
                case MSG_FILE_UPLOADED:
                    // Local recordings are renamed to the names the server accepted before the
                    // record info is saved.
                    renameAudioFiles();
                    saveRecordInfo();

                    break;
                case MSG_UPLOAD_SET_PERCENT:
                    mLoadingDialog.setPercent(msg.arg1);
                    break;
                case MSG_DIALOG_DISMISS:
                    mLoadingDialog.DismissDialog();
                    if (msg.arg1 == 0) {
                        ToastUtil.showToast(mContext, getString(R.string.record_upload_failed));
                    }
                    break;
            }

        }

    };
    /**
     * Scratch holders for the entry and the view being swapped by the move buttons.
     */
    private RecordSource moveSource;
    private View moveView;
    /**
     * Stays true until mHandler handles its first progress poll.
     */
    private boolean isFirstCheckProgress = true;

    /**
     * Sets up the players, controllers, dialogs and views, then starts the load chain. getSource
     * fetches the resource list, the download controller fetches the files, and mHandler's poll
     * builds the pages once all files are present.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_lecture);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mLectureId = getIntent().getIntExtra("lectureId", 0);
        mLiveId = getIntent().getIntExtra("liveId", 0);
        mediaPlayer = new MediaPlayer();
        // setVolume only lowers STREAM_MUSIC, so this preview player on the ring stream keeps its
        // level while a video plays quieter.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        mediaPlayer.setOnCompletionListener(new MyMediaPlayerOnCompletionListener());
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mDownloadController = new LectureDownloadController(String.valueOf(mLectureId));
        mDownloadController.setOnLectureDownloadControllerListener(this);
        mRecordSources = new ArrayList<RecordSource>();
        mMp3RecordController = new Mp3RecordController(this, mLectureId);
        mLeadDialog = new RecordLeadDialog(this);
        // The recording guide opens by itself only on the first visit. After that it is reached
        // from the popup menu.
        if (SPUtils.get("lead_is_show", true)) {
            mLeadDialog.showDialog();
        }
        SPUtils.put("lead_is_show", false);
        mLoadingDialog = new LoadingDialog(this);
        mPointDialog = new PointDialog(this);
        mPointDialog.setContent("已录制内容，是否确认上传");
        mRecordDialog = new PointDialog(this);
        mRecordDialog.setContent("当前资源已生成录音文件，是否删除并重新录制");
        initView();
        setListener();
        mDownloadController.bindResDownloadService(mContext);
        mSourceList = new ArrayList<LectureSource>();
        // The trailing separator matters, because callers append a source id or folder name
        // directly to this path.
        mSavePath = AppDirsUtil.getDownloadsDir() + File.separator + "source" + File.separator + mLectureId
                + File.separator;

        getSource();
    }

    /**
     * Binds the views and computes the geometry that the strip and pager rely on. It must run
     * before setListener, which attaches to several of these views.
     */
    private void initView() {
        mBackLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText(R.string.record_lecture);
        mOperateLl = (LinearLayout) findViewById(R.id.ll_operate);
        mArrowsIv = (ImageView) findViewById(R.id.iv_tool_arrows);

        mRecordMoreLl = (LinearLayout) findViewById(R.id.lv_img_share_right);
        mRecordMoreLl.setOnClickListener(this);
        mRecordMoreIv = (ImageView) findViewById(R.id.iv_actionbar_right);
        mRecordMoreIv.setBackgroundResource(R.drawable.record_more);
        mRecordMoreIv.setVisibility(View.VISIBLE);
        mTopFl = (FrameLayout) findViewById(R.id.fl_top_window);
        viewPager = (CanotSlidingViewpager) findViewById(R.id.vp_content);
        mPictureMhlv = (MyHorizontalListView) findViewById(R.id.mhlv_thum);
        mMoreInfoPopupWindow = new SearchChoosePopupWindow(this, this);
        mMoreInfoPopupWindow.changeTopView();
        mMoreInfoPopupWindow.setUpContent(getString(R.string.record_introductions));
        mMoreInfoPopupWindow.setDownContent(getString(R.string.add_source));

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth(); // 屏幕宽度
        // Space on each side once one 164 dp slot is centred. If dip2px turns 164 dp into 492 px
        // on a 1080 px screen, kong is (1080 - 492) / 2 = 294.
        kong = (width - DisplayUtil.dip2px(mContext, 156 + 8)) / 2; // 缩略图剩余空间
        margin = DisplayUtil.dip2px(mContext, 4);
        itemWidth = DisplayUtil.dip2px(mContext, 148 + 8);
        moveLength = DisplayUtil.dip2px(mContext, 160);

        // Pixels lost when halving kong: 0 in the example above, and 1 on a 1081 px screen, where
        // kong is still 294.
        error = width - DisplayUtil.dip2px(mContext, 156 + 8) - kong * 2;
        mSourceAdapter = new RecordSourceAdapter(mContext, mRecordSources);
        mPictureMhlv.setAdapter(mSourceAdapter);

        sp_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTopFl.getLayoutParams();
        params.width = width;
        // The page area keeps a 16:9 shape at full width: a 1080 px width gives 1080 * 9 / 16 =
        // 607 px of height.
        params.height = width * 9 / 16;
        mTopFl.setLayoutParams(params);
        mLastPageIv = (ImageView) findViewById(R.id.iv_record_last_page);
        mLastPageIv.setOnClickListener(this);
        mNextPageIv = (ImageView) findViewById(R.id.iv_record_next_page);
        mNextPageIv.setOnClickListener(this);
        mVideoPlayIv = (ImageView) findViewById(R.id.iv_video_play);
        mVideoPlayIv.setOnClickListener(this);
        mPageTv = (TextView) findViewById(R.id.tv_record_page);
        mTimerLl = (LinearLayout) findViewById(R.id.ll_timer);
        mTimeTv = (TextView) findViewById(R.id.tv_time);
        mPreviewCurrentTv = (TextView) findViewById(R.id.tv_preview_current);
        mPreviewCurrentTv.setOnClickListener(this);
        mDeleteTv = (TextView) findViewById(R.id.tv_record_delete);
        mDeleteTv.setOnClickListener(this);
        mHideTv = (TextView) findViewById(R.id.tv_record_hide);
        mHideTv.setOnClickListener(this);
        mMoveLeftTv = (TextView) findViewById(R.id.tv_move_left);
        mMoveLeftTv.setOnClickListener(this);
        mMoveRightTv = (TextView) findViewById(R.id.tv_move_right);
        mMoveRightTv.setOnClickListener(this);
        mPreviewTv = (TextView) findViewById(R.id.tv_record_preview);
        mPreviewTv.setOnClickListener(this);
        mPreviewStopTv = (TextView) findViewById(R.id.tv_record_preview_stop);
        mPreviewStopTv.setOnClickListener(this);
        mNoPreviewTv = (TextView) findViewById(R.id.tv_record_no_preview);
        mStartTv = (TextView) findViewById(R.id.tv_record_start);
        mStartTv.setOnClickListener(this);
        mContinueTv = (TextView) findViewById(R.id.tv_record_continue);
        mContinueTv.setOnClickListener(this);
        mStopTv = (TextView) findViewById(R.id.tv_record_stop);
        mStopTv.setOnClickListener(this);
        mAgainTv = (TextView) findViewById(R.id.tv_record_again);
        mAgainTv.setOnClickListener(this);
        mFinishTv = (TextView) findViewById(R.id.tv_record_finish);
        mFinishTv.setOnClickListener(this);
        findViewById(R.id.ll_tool_arrows).setOnClickListener(this);
    }

    /**
     * Wires the back arrow, both confirm dialogs, thumbnail and pager navigation, and the recorder
     * callbacks that drive page-by-page recording.
     */
    private void setListener() {
        mBackLl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Leaving first pauses an active recording. If no visible page has a recording and
                // nothing is being recorded, only the page order is saved; otherwise the user is
                // asked whether to upload.
                if (isRecordStart) {
                    mMp3RecordController.pause();
                    mContinueTv.setVisibility(View.VISIBLE);
                    mStopTv.setVisibility(View.GONE);
                }
                if (!isRecordConent() && mRecordNum == -1) {
                    updateRecordOrder();
                } else {
                    mPointDialog.showDialog();
                }
            }
        });
        mLeadDialog.setListener(new RecordLeadDialog.OnClickListener() {

            @Override
            public void onNextClick() {

            }

            @Override
            public void onCloseClick() {
            }
        });
        mPointDialog.setListener(new PointDialog.OnClickListener() {

            // If a page is still being recorded, stop() is issued and the upload waits for
            // onRecordSuccess through isHaveNoRecord. Otherwise the script is written and uploaded
            // at once.
            @Override
            public void onOkClick() {
                if (mRecordNum != -1) {
                    isHaveNoRecord = true;
                    isBackSure = true;
                    mMp3RecordController.stop();
                    return;
                }
                generateScriptFile();
                uploadFiles();
            }

            // Declining the upload discards local recordings that replaced a server track and
            // saves only the page order. A running recording is stopped first, and the discard
            // then happens in onRecordSuccess.
            @Override
            public void onCancelClick() {
                if (mRecordNum != -1) {
                    isHaveNoRecord = true;
                    isBackSure = false;
                    mMp3RecordController.stop();
                    return;
                }
                deletRecordAgainFile();
                updateRecordOrder();
            }
        });
        mRecordDialog.setListener(new PointDialog.OnClickListener() {

            // Confirmed re-record of the selected page. Playback stops, the old file is deleted
            // and the entry is reset, then recording restarts on this page; a type 2 page also
            // replays its video at lowered volume.
            @Override
            public void onOkClick() {
                if (videoView != null) {
                    if (videoView.isPlaying()) {
                        videoView.stopPlayback();
                    }
                }
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                if (mIsPreviewing) {
                    mPreviewStopTv.setVisibility(View.GONE);
                    mPreviewTv.setVisibility(View.VISIBLE);
                }
                RecordSource item = mRecordSources.get(selectIndex);
                FileUtil.delFile(item.getFilePath());
                item.setFinish(false);
                item.setTime(0);
                item.setFilePath("");
                mRecordSources.set(selectIndex, item);
                changePlayView(false, 0, selectIndex);
                // start() leads to onRecordStart, which points mRecordNum at this page.
                mMp3RecordController.start();
                isNeedGoOnRecord = true;
                if (item.getType() == 2) {
                    videoView = (VideoView) mViews.get(selectIndex).findViewById(R.id.vv_record);
                    videoView.setVideoPath(item.getSourceurl());
                    videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
                    setVolume();
                    videoView.start();
                    mVideoPlayIv.setVisibility(View.GONE);
                }
                mAgainTv.setVisibility(View.GONE);
                mContinueTv.setVisibility(View.GONE);
                mStopTv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCancelClick() {

            }
        });
        mPictureMhlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
                if (index == selectIndex) {
                    changeOperateLl();
                } else {
                    if (isRecordStart && index < lastSelectIndex) {
                        // 录制中不可移动到录制之前的页
                        return;
                    } else {
                        selectIndex = index;
                        setSelection();
                    }
                }
            }

        });

        mPictureMhlv.setOnScrollStateChangedListener(new HorizontalListView.OnScrollStateChangedListener() {
            @Override
            public void onScrollStateChanged(HorizontalListView.OnScrollStateChangedListener.ScrollState scrollState) {
                // A touch drag sets mIsScroll, so that pictureCenter, run when the strip comes to
                // rest, snaps a page to the centre. A fling on its own does not set it.
                if (scrollState == HorizontalListView.OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING) {
                } else if (scrollState == HorizontalListView.OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL) {
                    mIsScroll = true;
                } else if (scrollState == HorizontalListView.OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE) {
                    pictureCenter();
                }
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int arg0) {

            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            // Pager swipes and strip taps both go through setSelection, which skips the per-page
            // work when the index has not changed.
            public void onPageSelected(int index) {
                selectIndex = index;
                setSelection();
            }

        });
        mMp3RecordController.setRecordListener(new RecordLectureListener() {

            // A failed recording reports its one-based position (mRecordNum + 1) and immediately
            // starts recording again.
            @Override
            public void onRecordCancel() {
                Log.i("aaa", "onRecordCancel");
                int page = mRecordNum + 1;
                ToastUtil.showToast(RecordLectureActivity.this, "第" + page + "页录制失败");
                isRecordStart = false;
                mPictureMhlv.setmIsStopScroll(isRecordStart, moveLength);
                mPictureMhlv.setPlaying(isRecordStart, selectIndex);
                mMp3RecordController.start();
            }

            @Override
            public void onRecordPause(boolean isPause, int timeLen) {
                Log.i("aaa", "onRecordPause:" + isPause);
                // isRecordStart follows the pause state, and a pause shows the elapsed time with a
                // pause label.
                mIsPause = isPause;
                if (isPause) {
                    mTimeTv.setText("暂停 " + TimeUtils.secToTime(timeLen));
                    isRecordStart = false;
                } else {
                    isRecordStart = true;
                }
                mPictureMhlv.setmIsStopScroll(false, moveLength);
                mPictureMhlv.setPlaying(isRecordStart, selectIndex);
            }

            // A recording start cancels any preview and stores the capturing page in mRecordNum.
            // It also locks pager swiping and, for a video page, plays the video at lowered volume
            // alongside the microphone.
            @Override
            public void onRecordStart() {
                Log.i("aaa", "onRecordStart");
                if (mIsPreviewing || mIsPreviewOnePage) {
                    mIsPreviewing = false;
                    mIsPreviewOnePage = false;
                    mPreviewStopTv.setVisibility(View.GONE);
                    mPreviewTv.setVisibility(View.VISIBLE);
                    stopPreviewTime();
                }
                isRecordStart = true;
                isFirstStart = true;
                mRecordNum = selectIndex;
                mTimerLl.setVisibility(View.VISIBLE);
                mStopTv.setVisibility(View.VISIBLE);
                mStartTv.setVisibility(View.GONE);
                mPictureMhlv.setPlaying(isRecordStart, selectIndex);
                mPictureMhlv.setmIsStopScroll(isRecordStart, moveLength);
                viewPager.setScrollble(false);
                if (mRecordSources.get(mRecordNum).getType() == 2) {
                    videoView = (VideoView) mViews.get(selectIndex).findViewById(R.id.vv_record);
                    videoView.setVideoPath(mRecordSources.get(mRecordNum).getSourceurl());
                    videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
                    setVolume();
                    videoView.start();
                    mVideoPlayIv.setVisibility(View.GONE);
                }
            }

            // Runs when a page's file is complete, after a page change or after stop() from
            // leaving or submitting. It finalises the entry at mRecordNum, then decides what
            // happens on the newly selected page.
            @Override
            public void onRecordSuccess(String filePath, int timeLen) {
                isRecordStart = false;
                mPictureMhlv.setmIsStopScroll(false, moveLength);
                mPictureMhlv.setPlaying(isRecordStart, selectIndex);
                mTimeTv.setText("00:00:00");
                mTimerLl.setVisibility(View.GONE);

                Log.i("aaa", "mRecordNum:" + mRecordNum);
                Log.i("aaa", "onRecordSuccess:filePath" + filePath + "----" + "timeLen:" + timeLen);
                // 读取录音文件的实际时长
                try {
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(filePath);
                    mediaPlayer.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int mp3Length = mediaPlayer.getDuration();
                Log.i("aaa", "mp3Length:" + mp3Length);
                RecordSource localRecordSource = mRecordSources.get(mRecordNum);
                String fileName = mLectureId + "_0" + "_" + mp3Length + "_" + localRecordSource.getOrder() + "@"
                        + localRecordSource.getPage() + ".mp3";
                String newFilePath = filePath.substring(0, filePath.lastIndexOf("/")) + File.separator + fileName;
                new File(filePath).renameTo(new File(newFilePath));
                localRecordSource.setFilePath(newFilePath);
                localRecordSource.setFinish(true);
                localRecordSource.setTime(mp3Length);
                mRecordSources.set(mRecordNum, localRecordSource);
                // A pending leave or submit is completed here, because the recording had to end
                // first. isBackSure true uploads; false deletes replaced files and closes.
                if (isHaveNoRecord) {
                    isHaveNoRecord = false;
                    if (isBackSure) {
                        mLoadingDialog.showDialog();
                        mLoadingDialog.setAllowExit(false);
                        generateScriptFile();
                        uploadFiles();
                    } else {
                        deletRecordAgainFile();
                        finish();
                    }
                }

                // The thumbnail of the recorded page, not the selected one, gets its play icon and
                // length.
                changePlayView(true, mp3Length, mRecordNum);
                viewPager.setScrollble(true);
                localRecordSource = mRecordSources.get(selectIndex);
                // Applies only when recording ended because of a page change. A hidden target
                // shows continue, an already recorded target asks whether to re-record, and any
                // other page starts recording at once, so recording carries across pages.
                if (!mIsPause && selectIndex != mRecordNum) {
                    if (localRecordSource.isHide()) { // 隐藏
                        ToastUtil.showToast(RecordLectureActivity.this, "该页已隐藏，不可录制");
                        mAgainTv.setVisibility(View.GONE);
                        mStopTv.setVisibility(View.GONE);
                        mContinueTv.setVisibility(View.VISIBLE);
                    } else if (localRecordSource.isFinish() && !localRecordSource.isHide()) {
                        mStopTv.setVisibility(View.GONE);
                        mContinueTv.setVisibility(View.GONE);
                        mAgainTv.setVisibility(View.VISIBLE);
                        isNeedGoOnRecord = false;
                        mRecordDialog.showDialog();
                    } else {
                        mMp3RecordController.start();
                    }
                }
                // Both flags are reset last, after the checks above have read them.
                mIsPause = false;
                mRecordNum = -1;
            }

            @Override
            public void onRecordTimer(int timeLen) {
                Log.i("aaa", "timeLen:" + timeLen);
                mTimeTv.setText("录制中 " + TimeUtils.secToTime(timeLen));
            }
        });
    }

    /**
     * 更换底部布局
     */
    private void changeOperateLl() {
        // Toggles the bottom tool panel with its slide animation and flips the arrow icon to
        // match.
        if (mOperateLl.getVisibility() == View.VISIBLE) {
            mOperateLl.setVisibility(View.INVISIBLE);
            mOperateLl.setAnimation(AnimationUtils.loadAnimation(this, R.anim.operate_out));
            mArrowsIv.setBackgroundResource(R.drawable.tool_arrows_invisible);
        } else {
            mOperateLl.setVisibility(View.VISIBLE);
            mOperateLl.setAnimation(AnimationUtils.loadAnimation(this, R.anim.operate_in));
            mArrowsIv.setBackgroundResource(R.drawable.tool_arrows);
        }

    }

    /**
     * 重置显示布局
     * 
     * @param isfinish
     * @param mp3Length
     */
    private void changePlayView(boolean isfinish, int mp3Length, int index) {
        View startView = getViewByPosition(index, mPictureMhlv);
        ImageView play = (ImageView) startView.findViewById(R.id.iv_thum_play);
        TextView time = (TextView) startView.findViewById(R.id.tv_thum_time);
        // Milliseconds round up to whole seconds: 5300 ms gives 5 with remainder 300, so 6 seconds
        // are shown.
        if (isfinish) {
            int timeLen = mp3Length / 1000;
            if (mp3Length % 1000 > 0) {
                timeLen++;
            }
            play.setVisibility(View.VISIBLE);
            time.setVisibility(View.VISIBLE);
            time.setText(TimeUtils.secToTime(timeLen));
        } else {
            play.setVisibility(View.INVISIBLE);
            time.setVisibility(View.INVISIBLE);
            time.setText("00:00:00");
        }
    }

    /**
     * One handler for all tool buttons, each acting on the selected page's entry.
     */
    @Override
    public void onClick(View v) {
        // Nothing here works until the poll has seen 100 percent, since mRecordSources and mViews
        // are empty before that.
        if (percent < 100) {
            ToastUtil.showToast(this, "资源还未准备就绪，请稍候！");
            return;
        }
        RecordSource item = mRecordSources.get(selectIndex);
        switch (v.getId()) {
            case R.id.ll_tool_arrows:
                changeOperateLl();
                break;
            case R.id.iv_video_play:
                // Plays the selected video page on request, and hides the play overlay while it
                // runs.
                videoView = (VideoView) mViews.get(selectIndex).findViewById(R.id.vv_record);
                videoView.setVideoPath(item.getSourceurl());
                videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
                if (videoView != null) {
                    videoView.start();
                }
                mVideoPlayIv.setVisibility(View.GONE);
                break;
            case R.id.lv_img_share_right:
                mMoreInfoPopupWindow.showHideWindow(mRecordMoreIv);
                break;
            case R.id.tv_record_hide: { // 隐藏
                // Hiding the page under recording is refused. Toggling hide updates the entry and
                // the buttons together: a shown recorded page regains preview and delete, while a
                // hidden page loses them and, once recording has begun, offers continue.
                if (mRecordNum == selectIndex) {
                    ToastUtil.showToast(this, "录制中,不可隐藏");
                    break;
                }
                View startView = getViewByPosition(selectIndex, mPictureMhlv);
                ImageView play = (ImageView) startView.findViewById(R.id.iv_thum_play);
                TextView time = (TextView) startView.findViewById(R.id.tv_thum_time);
                ImageView hide = (ImageView) startView.findViewById(R.id.iv_hide);
                if (item.isHide()) { // 显示
                    if (item.isFinish()) {
                        play.setVisibility(View.VISIBLE);
                        time.setVisibility(View.VISIBLE);

                        if (!mIsPreviewing) {
                            mPreviewTv.setVisibility(View.VISIBLE);
                            mNoPreviewTv.setVisibility(View.GONE);
                        }
                        mPreviewCurrentTv.setVisibility(View.VISIBLE);
                        mDeleteTv.setVisibility(View.VISIBLE);
                        if (isFirstStart) {
                            mAgainTv.setVisibility(View.VISIBLE);
                            mStopTv.setVisibility(View.GONE);
                            mContinueTv.setVisibility(View.GONE);
                        }
                    }
                    item.setHide(false);
                    mHideTv.setText("隐藏该页");
                    hide.setVisibility(View.INVISIBLE);
                } else { // 隐藏
                    if (isFirstStart) {
                        mAgainTv.setVisibility(View.GONE);
                        mStopTv.setVisibility(View.GONE);
                        mContinueTv.setVisibility(View.VISIBLE);
                    }
                    if (item.isFinish()) {
                        play.setVisibility(View.GONE);
                        time.setVisibility(View.GONE);
                    }
                    if (!mIsPreviewing) {
                        mPreviewTv.setVisibility(View.GONE);
                        mNoPreviewTv.setVisibility(View.VISIBLE);
                    }
                    mPreviewCurrentTv.setVisibility(View.GONE);
                    mDeleteTv.setVisibility(View.GONE);
                    item.setHide(true);
                    mHideTv.setText("显示该页");
                    hide.setVisibility(View.VISIBLE);
                }
                mRecordSources.set(selectIndex, item);
            }
                break;
            case R.id.iv_record_last_page:
                // Stepping back is blocked while recording. At either end of the list, the toast
                // appears at most once every three seconds, using lastToast.
                if (isRecordStart || mRecordNum == selectIndex) {
                    break;
                }
                if (selectIndex == 0) {
                    // 防3秒重复吐丝
                    long now = System.currentTimeMillis();
                    if (now - lastToast > 3000) {
                        ToastUtil.showToast(this, "当前已经是第一页");
                        lastToast = now;
                    }
                } else {
                    selectIndex--;
                    setSelection();
                }
                break;
            case R.id.iv_record_next_page:
                // Stepping forward is allowed while recording. setSelection then stops the current
                // file, and onRecordSuccess carries recording on to the new page.
                if (selectIndex == mRecordSources.size() - 1) {
                    // 防3秒重复吐丝
                    long now = System.currentTimeMillis();
                    if (now - lastToast > 3000) {
                        ToastUtil.showToast(this, "当前已经是最后一页");
                        lastToast = now;
                    }
                } else {
                    selectIndex++;
                    setSelection();
                }
                break;
            case R.id.tv_move_left: { // 左移
                // Moves are refused while recording, while previewing, and at the first position.
                if (isRecordStart || mRecordNum == selectIndex) {
                    ToastUtil.showToast(this, "录制中不可移动");
                    break;
                }
                if (mIsPreviewing) {
                    ToastUtil.showToast(this, "预览中不可移动");
                    break;
                }
                if (selectIndex == 0) {
                    ToastUtil.showToast(this, "当前已经是第一张");
                    break;
                }
                Log.i("aaa", "left:" + selectIndex);
                // Views and entries are swapped in step so that mViews and mRecordSources stay
                // parallel.
                moveView = mViews.get(selectIndex);
                mViews.set(selectIndex, mViews.get(selectIndex - 1));
                mViews.set(selectIndex - 1, moveView);

                moveSource = mRecordSources.get(selectIndex);
                // The ids follow the new positions. With selectIndex 3, the moved entry goes to
                // index 2 with id 3 and its neighbour to index 3 with id 4, which keeps id equal
                // to index plus one for the preview lookup.
                moveSource.setId(selectIndex);
                RecordSource lastSource = mRecordSources.get(selectIndex - 1);
                lastSource.setId(selectIndex + 1);
                mRecordSources.set(selectIndex, lastSource);
                mRecordSources.set(selectIndex - 1, moveSource);

                // Reassigning the adapter makes the pager rebuild its pages from the swapped
                // lists.
                pagerAdapter.setViews(mViews);
                pagerAdapter.setmSourceList(mRecordSources);
                viewPager.setAdapter(pagerAdapter);
                selectIndex--;
                setSelection();
                mSourceAdapter.MoveToMiddle(selectIndex);
                mSourceAdapter.notifyDataSetChanged();
            }

                break;
            case R.id.tv_move_right: { // 右移
                if (isRecordStart || mRecordNum == selectIndex) {
                    ToastUtil.showToast(this, "录制中不可移动");
                    break;
                }
                if (mIsPreviewing) {
                    ToastUtil.showToast(this, "预览中不可移动");
                    break;
                }
                if (selectIndex == mRecordSources.size() - 1) {
                    ToastUtil.showToast(this, "当前已经是最后一张");
                    break;
                }
                Log.i("aaa", "right:" + selectIndex);
                moveView = mViews.get(selectIndex);
                mViews.set(selectIndex, mViews.get(selectIndex + 1));
                mViews.set(selectIndex + 1, moveView);

                moveSource = mRecordSources.get(selectIndex);
                // With selectIndex 3, the moved entry lands at index 4 with id 5, and its
                // neighbour at index 3 with id 4.
                moveSource.setId(selectIndex + 2);
                RecordSource nextSource = mRecordSources.get(selectIndex + 1);
                nextSource.setId(selectIndex + 1);
                mRecordSources.set(selectIndex, nextSource);
                mRecordSources.set(selectIndex + 1, moveSource);

                pagerAdapter.setViews(mViews);
                pagerAdapter.setmSourceList(mRecordSources);
                viewPager.setAdapter(pagerAdapter);
                selectIndex++;
                setSelection();
                mSourceAdapter.MoveToMiddle(selectIndex);
                mSourceAdapter.notifyDataSetChanged();
            }

                break;
            case R.id.tv_record_preview: { // 预览：根据item顺序
                // Whole-lecture preview plays the recordings of the visible recorded pages in
                // order, starting from the selected page. It is refused while recording.
                if (isRecordStart || mRecordNum == selectIndex) {
                    ToastUtil.showToast(this, "录制中不可预览");
                    break;
                }
                mIsPreviewOnePage = false;
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                if (videoView != null) {
                    if (videoView.isPlaying()) {
                        videoView.stopPlayback();
                    }
                }
                mPreviewSources = new ArrayList<RecordSource>();
                for (int i = selectIndex; i < mRecordSources.size(); i++) { // 只添加从当前页开始到最后一页的预览音频
                    if (mRecordSources.get(i).isFinish() && !mRecordSources.get(i).isHide()) {
                        mPreviewSources.add(mRecordSources.get(i));
                    }
                }
                mPreviewNum = 0;
                if (mPreviewSources.size() > 0) {
                    // Jumps to the first page to play, found from its id, before loading that
                    // page's audio.
                    selectIndex = mPreviewSources.get(mPreviewNum).getId() - 1;
                    setSelection();
                    try {
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(mPreviewSources.get(mPreviewNum).getFilePath());
                        mediaPlayer.prepare();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A video page also replays its video alongside the recording.
                    // MyMediaPlayerOnCompletionListener moves to the next entry when the audio
                    // ends.
                    if (mPreviewSources.get(mPreviewNum).getType() == 2) {
                        videoView = (VideoView) mViews.get(selectIndex).findViewById(R.id.vv_record);
                        videoView.setVideoPath(mPreviewSources.get(mPreviewNum).getSourceurl());
                        videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
                        videoView.start();
                        mVideoPlayIv.setVisibility(View.GONE);
                    }
                    isItemPreview = false;
                    mediaPlayer.start();
                    mPreviewStartTime = System.currentTimeMillis();
                    startPreviewTime();
                    mIsPreviewing = true;
                    mPreviewStopTv.setVisibility(View.VISIBLE);
                    mPreviewTv.setVisibility(View.GONE);
                } else {
                    ToastUtil.showToast(this, "还未录制，请录制后再预览");
                }
                break;
            }
            case R.id.tv_record_preview_stop: { // 停止预览：根据item顺序
                // After stopping, the preview button comes back only if the selected page can be
                // previewed.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                if (videoView != null) {
                    if (videoView.isPlaying()) {
                        videoView.stopPlayback();
                    }
                }
                stopPreviewTime();
                mIsPreviewing = false;
                mPreviewStopTv.setVisibility(View.GONE);
                if (item.isFinish() && !item.isHide()) {
                    mPreviewTv.setVisibility(View.VISIBLE);
                } else {
                    mNoPreviewTv.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.tv_record_delete: // 删除
                // Deleting first ends any preview, then removes the selected page's file and
                // resets its entry and thumbnail. On an unrecorded page, it only shows a toast.
                if (mIsPreviewing || mIsPreviewOnePage) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    if (videoView != null) {
                        if (videoView.isPlaying()) {
                            videoView.stopPlayback();
                        }
                    }
                    stopPreviewTime();
                    mIsPreviewing = false;
                    mIsPreviewOnePage = false;
                    mPreviewStopTv.setVisibility(View.GONE);
                    mPreviewTv.setVisibility(View.GONE);
                    mNoPreviewTv.setVisibility(View.VISIBLE);
                }
                if (item.isFinish()) {
                    FileUtil.delFile(item.getFilePath());
                    item.setFinish(false);
                    item.setTime(0);
                    item.setFilePath("");
                    mRecordSources.set(selectIndex, item);
                    changePlayView(false, 0, selectIndex);
                    mPreviewCurrentTv.setVisibility(View.GONE);
                    mDeleteTv.setVisibility(View.GONE);
                    if (!mIsPreviewing) {
                        mNoPreviewTv.setVisibility(View.VISIBLE);
                        mPreviewTv.setVisibility(View.GONE);
                    }
                    if (isFirstStart) {
                        mAgainTv.setVisibility(View.GONE);
                        mStopTv.setVisibility(View.GONE);
                        mContinueTv.setVisibility(View.VISIBLE);
                    }
                } else {
                    ToastUtil.showToast(this, "该页还未录制,无法删除");
                }
                if (mIsPreviewOnePage) {
                    mediaPlayer.stop();
                }
                if (mIsPreviewing) {
                    mPreviewNum += 1;
                    if (mPreviewNum < mPreviewSources.size()) {
                        selectIndex = mPreviewSources.get(mPreviewNum).getId() - 1;
                        setSelection();
                        if (mPreviewSources.get(mPreviewNum).getType() == 2) {
                            videoView = (VideoView) mViews.get(selectIndex).findViewById(R.id.vv_record);
                            videoView.setVideoPath(mPreviewSources.get(mPreviewNum).getSourceurl());
                            videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
                            videoView.start();
                            mVideoPlayIv.setVisibility(View.GONE);
                        }
                        try {
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(mPreviewSources.get(mPreviewNum).getFilePath());
                            mediaPlayer.prepare();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mediaPlayer.start();
                    } else {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }
                        if (videoView != null) {
                            if (videoView.isPlaying()) {
                                videoView.stopPlayback();
                            }
                        }
                        mPreviewNum = 0;
                        mIsPreviewing = false;
                        mPreviewStopTv.setVisibility(View.GONE);
                        if (item.isFinish()) {
                            mPreviewTv.setVisibility(View.VISIBLE);
                            mNoPreviewTv.setVisibility(View.GONE);
                        } else {
                            mNoPreviewTv.setVisibility(View.VISIBLE);
                            mPreviewTv.setVisibility(View.GONE);
                        }
                    }
                }

                break;
            case R.id.tv_preview_current: // 只预览当前
                // Plays the selected page's recording once. It is refused while recording or
                // during the whole-lecture preview. mIsPreviewOnePage tells the completion
                // listener to stop instead of advancing.
                if (isRecordStart || mRecordNum == selectIndex) {
                    ToastUtil.showToast(this, "录制中不可预览");
                    break;
                }
                if (mIsPreviewing) {
                    ToastUtil.showToast(this, "正在预览，请稍后点击");
                    break;
                }
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                if (videoView != null) {
                    if (videoView.isPlaying()) {
                        videoView.stopPlayback();
                    }
                }
                if (item.getType() == 2) {
                    videoView = (VideoView) mViews.get(selectIndex).findViewById(R.id.vv_record);
                    videoView.setVideoPath(item.getSourceurl());
                    videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
                    videoView.start();
                    mVideoPlayIv.setVisibility(View.GONE);
                }
                try {
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(item.getFilePath());
                    mediaPlayer.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mIsPreviewOnePage = true;
                mediaPlayer.start();
                mPreviewStartTime = System.currentTimeMillis();
                startPreviewTime();
                break;
            case R.id.tv_record_start: // 开始录制
                // Hidden pages cannot be recorded, and a recorded page asks through mRecordDialog
                // before it is overwritten.
                if (item.isHide()) {
                    ToastUtil.showToast(this, "该页已隐藏，不可录制");
                    break;
                }
                if (item.isFinish()) {
                    mRecordDialog.showDialog();
                    break;
                }
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                if (videoView != null) {
                    if (videoView.isPlaying()) {
                        videoView.stopPlayback();
                    }
                }
                if (item.getType() == 2) {
                    videoView = (VideoView) mViews.get(selectIndex).findViewById(R.id.vv_record);
                    videoView.setVideoPath(item.getSourceurl());
                    videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
                    setVolume();
                    videoView.start();
                    mVideoPlayIv.setVisibility(View.GONE);
                }
                // onRecordStart then updates the buttons, mRecordNum and the pager lock.
                mMp3RecordController.start();
                isNeedGoOnRecord = true;
                break;
            case R.id.tv_record_continue:

                if (item.isHide()) {
                    ToastUtil.showToast(this, "该页已隐藏，不可录制");
                    break;
                }

                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                if (videoView != null) {
                    if (videoView.isPlaying()) {
                        videoView.stopPlayback();
                    }
                }
                // With nothing recording and no pause, this starts a new recording on the selected
                // page. Otherwise the video resumes and pause() is called instead of start(), and
                // the new state arrives through onRecordPause.
                if (!isRecordStart && !mIsPause) {
                    if (item.getType() == 2) {
                        videoView = (VideoView) mViews.get(selectIndex).findViewById(R.id.vv_record);
                        videoView.setVideoPath(item.getSourceurl());
                        videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
                        setVolume();
                        videoView.start();
                        mVideoPlayIv.setVisibility(View.GONE);
                    }
                    mMp3RecordController.start();
                } else {
                    if (item.getType() == 2) {
                        setVolume();
                        videoView.start();
                    }
                    mMp3RecordController.pause();
                }
                isNeedGoOnRecord = true;
                mContinueTv.setVisibility(View.GONE);
                mStopTv.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_record_stop:
                // Pausing also pauses a video page and clears isNeedGoOnRecord.
                if (item.getType() == 2) {
                    videoView.pause();
                }
                isNeedGoOnRecord = false;
                mMp3RecordController.pause();
                mContinueTv.setVisibility(View.VISIBLE);
                mStopTv.setVisibility(View.GONE);
                break;
            case R.id.tv_record_again: // 录制中的重新录制按钮
                mRecordDialog.showDialog();
                break;
            case R.id.tv_record_finish: // 提交
                // If a page is still recording, submit stops it and the upload continues in
                // onRecordSuccess. Otherwise the upload runs only if some visible page is a video
                // or has a recording.
                if (isSubmiting) {
                    ToastUtil.showToast(this, "正在提交中...");
                    break;
                }
                isNeedGoOnRecord = false;
                isSubmiting = true;
                if (mRecordNum != -1) {
                    isHaveNoRecord = true;
                    mMp3RecordController.stop();
                    break;
                }
                if (isSubmitRecord()) {
                    mLoadingDialog.showDialog();
                    mLoadingDialog.setAllowExit(false);
                    generateScriptFile();
                    uploadFiles();
                } else {
                    isSubmiting = false;
                    ToastUtil.showToast(this, "还未录制，不可提交");
                }
                break;
        }

    }

    /**
     * Lowers the music volume to a third of its maximum for a video played during recording,
     * saving the old level first. With a maximum of 15, a level of 9 is saved and set to 5; a
     * level of 5 or less is left as it is.
     */
    private void setVolume() {
        mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (mCurrentVolume > mMaxVolume / 3) {
            mPrimaryVolume = mCurrentVolume;
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mMaxVolume / 3, 0);
            ToastUtil.showToast(this, "为了提升录制质量，视频音量自动降低，视频录制完成后自动恢复");
        }

    }

    /**
     * Restores the saved level only if the stream is still at the lowered value, so any level the
     * user chose meanwhile is kept. The saved value is cleared either way.
     */
    private void restoreVolume() {
        mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        if (mPrimaryVolume > 0) {
            if (mCurrentVolume == mMaxVolume / 3) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mPrimaryVolume, 0);
            }
            mPrimaryVolume = 0;
        }

    }

    /**
     * 开始、结束预览计时
     */
    private void startPreviewTime() {
        // Shows the preview clock and refreshes it every second from mPreviewStartTime, which
        // callers set first.
        mTimerLl.setVisibility(View.VISIBLE);
        mTimeTv.setText("预览中 00:00:00");
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // This runs on the timer thread, so the text change is posted to the UI thread.
                final int seconds = (int) ((System.currentTimeMillis() - mPreviewStartTime) / 1000);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTimeTv.setText("预览中 " + TimeUtils.secToTime(seconds));
                    }
                });

            }
        };
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimer.schedule(timerTask, 1000, 1000);
    }

    private void stopPreviewTime() {
        // Resets the label, cancels and drops the timer, and hides the clock row; it also works
        // when no timer exists.
        mTimeTv.setText("00:00:00");
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = null;
        mTimerLl.setVisibility(View.GONE);
    }

    /**
     * True when at least one visible page has a recording. Leaving uses it to decide whether to
     * ask about uploading.
     */
    public boolean isRecordConent() {
        for (int i = 0; i < mRecordSources.size(); i++) {
            if (mRecordSources.get(i).isFinish() && !mRecordSources.get(i).isHide()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Wider than isRecordConent: a visible video page counts even without a recording, because
     * generateScript puts such videos in the timeline.
     */
    public boolean isSubmitRecord() {
        for (int i = 0; i < mRecordSources.size(); i++) {
            if ((mRecordSources.get(i).getType() == 2 || mRecordSources.get(i).isFinish())
                    && !mRecordSources.get(i).isHide()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 图片向中间居中显示
     */
    private void pictureCenter() {
        // Snaps the selection after a touch drag ends. As the branches treat it, a negative
        // distance moves forward, a positive one moves back, and only a drag beyond kong / 2
        // counts.
        if (mIsScroll) {
            mIsScroll = false;
            // While recording, only forward drags count, so the selection never snaps back to an
            // earlier page.
            if (isRecordStart) {
                if (!(mPictureMhlv.getDistance() > 0)) {
                    if (0 - mPictureMhlv.getDistance() > kong / 2) {
                        selectIndex++;
                    }
                    setSelection();
                }
            } else {
                // Otherwise the middle visible position is taken: with positions 4 to 6 visible,
                // selection becomes 5.
                selectIndex = (mPictureMhlv.getFirstVisiblePosition() + mPictureMhlv.getLastVisiblePosition()) / 2;
                // If that middle did not change and the visible span is under three, the drag
                // distance decides one step, kept within the list bounds.
                if (selectIndex == lastSelectIndex && mPictureMhlv.getLastVisiblePosition() - mPictureMhlv.getFirstVisiblePosition() < 3) {
                    if (0 - mPictureMhlv.getDistance() > kong / 2 && selectIndex < mRecordSources.size() - 1) {
                        selectIndex++;
                    } else if (mPictureMhlv.getDistance() > kong / 2 && selectIndex > 0) {
                        selectIndex--;
                    }
                }

                // Two-page lectures pick by drag direction. When the first visible position is the
                // second-to-last page, the last page is chosen. A span of three with a forward
                // drag steps on by one.
                if (mRecordSources.size() == 2) {
                    if (0 - mPictureMhlv.getDistance() > kong / 2) {
                        selectIndex = mRecordSources.size() - 1;
                    } else if (mPictureMhlv.getDistance() > kong / 2) {
                        selectIndex = 0;
                    } else {
                        selectIndex = lastSelectIndex;
                    }
                    setSelection();
                } else if (mPictureMhlv.getFirstVisiblePosition() == mRecordSources.size() - 2) {
                    selectIndex = mRecordSources.size() - 1;
                    setSelection();
                } else if (mPictureMhlv.getLastVisiblePosition() - mPictureMhlv.getFirstVisiblePosition() == 3
                        && mPictureMhlv.getDistance() < 0) {
                    selectIndex++;
                    setSelection();
                } else {
                    setSelection();
                }
            }
        }
    }

    /**
     * Deletes local recordings whose file name differs from the server track of their page,
     * comparing final path segments only. Entries without a local file or without a track URL are
     * left alone.
     */
    private void deletRecordAgainFile() {
        for (int i = 0; i < mRecordSources.size(); i++) {
            if (TextUtils.isEmpty(mRecordSources.get(i).getFilePath())) {
            } else if (TextUtils.isEmpty(mRecordSources.get(i).getTrackUrl())) {
            } else {
                String fileName = mRecordSources.get(i).getFilePath()
                        .substring(mRecordSources.get(i).getFilePath().lastIndexOf("/"));
                String trackNmae = mRecordSources.get(i).getTrackUrl()
                        .substring(mRecordSources.get(i).getTrackUrl().lastIndexOf("/"));
                Log.i("aaa", "fileName:" + fileName + "---" + "trackNmae:" + trackNmae);
                if (!(fileName.equals(trackNmae))) {
                    FileUtil.delFile(mRecordSources.get(i).getFilePath());
                }
            }

        }
    }

    /**
     * 设置当前页
     */
    private void setSelection() {
        // Clamps selectIndex, then moves the strip, pager and label. The per-page work below runs
        // only when the index actually changed.
        if (selectIndex < 0) {
            selectIndex = 0;
        } else if (selectIndex >= mRecordSources.size()) {
            selectIndex = mRecordSources.size() - 1;
        }
        mPictureMhlv.setSelection(selectIndex);
        viewPager.setCurrentItem(selectIndex);
        // The label is one-based: index 2 of 10 pages shows 3/10.
        mPageTv.setText((selectIndex + 1) + "/" + mRecordSources.size());
        if (selectIndex != lastSelectIndex) {
            if (videoView != null) {
                if (videoView.isPlaying()) {
                    restoreVolume();
                    videoView.stopPlayback();
                }
            }
            RecordSource item = mRecordSources.get(selectIndex);
            // Reads as (isFirstStart && isRecordStart) || mIsPause. Changing page while recording
            // or paused ends that page's file, and onRecordSuccess then finishes the entry at
            // mRecordNum and may start recording here.
            if (isFirstStart && isRecordStart || mIsPause) {
                mMp3RecordController.stop();
            }
            // The buttons follow the new page: the hide label, preview and delete, and once
            // recording has begun, re-record for recorded pages or continue and stop for
            // unrecorded ones.
            if (item.isHide()) { // 隐藏
                mHideTv.setText("显示该页");
                hideCurrent(false);
            } else {
                mHideTv.setText("隐藏该页");
                if (item.isFinish()) {
                    hideCurrent(true);
                } else {
                    hideCurrent(false);
                }
            }
            if (item.isFinish()) { // 已录制
            	mContinueTv.setVisibility(View.GONE);
                mStopTv.setVisibility(View.GONE);
                if (isFirstStart) {
                    if (item.isHide()) {
                        mAgainTv.setVisibility(View.GONE);
                        mContinueTv.setVisibility(View.VISIBLE);
                    } else {
                        mAgainTv.setVisibility(View.VISIBLE);
                    }

                }
                if (mIsPreviewing) {
                    mPreviewStopTv.setVisibility(View.VISIBLE);
                    mPreviewTv.setVisibility(View.GONE);
                } else {
                    if (item.isHide()) {
                        mPreviewTv.setVisibility(View.GONE);
                        mNoPreviewTv.setVisibility(View.VISIBLE);
                    } else {
                        mPreviewTv.setVisibility(View.VISIBLE);
                        mNoPreviewTv.setVisibility(View.GONE);
                    }
                }
            } else { // 没录制
                if (mIsPreviewing) {
                    mPreviewStopTv.setVisibility(View.VISIBLE);
                    mPreviewTv.setVisibility(View.GONE);
                } else {
                    mPreviewTv.setVisibility(View.GONE);
                    mNoPreviewTv.setVisibility(View.VISIBLE);
                }
                mAgainTv.setVisibility(View.GONE);
                if (isFirstStart) {
                    if (!isRecordStart) {
                        mContinueTv.setVisibility(View.VISIBLE);
                        mStopTv.setVisibility(View.GONE);
                    } else {
                        mStopTv.setVisibility(View.VISIBLE);
                        mContinueTv.setVisibility(View.GONE);
                    }

                }
            }
            // A video page gets a fresh source. It starts playing only when it is unrecorded and
            // is the page under recording; otherwise the play overlay is shown.
            if (item.getType() == 2) {
                videoView = (VideoView) mViews.get(selectIndex).findViewById(R.id.vv_record);
                videoView.setVideoPath(item.getSourceurl());
                videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
                if (item.isFinish() || selectIndex != mRecordNum) {
                    mVideoPlayIv.setVisibility(View.VISIBLE);
                } else {
                    setVolume();
                    videoView.start();
                    mVideoPlayIv.setVisibility(View.GONE);
                }
            } else {
                mVideoPlayIv.setVisibility(View.GONE);
            }
            mSourceAdapter.MoveToMiddle(-1);
            // The previous thumbnail is darkened and the new one uncovered.
            View lastView = getViewByPosition(lastSelectIndex, mPictureMhlv);
            ImageView black = (ImageView) lastView.findViewById(R.id.iv_cover_black);
            black.setVisibility(View.VISIBLE);
            View selectlView = getViewByPosition(selectIndex, mPictureMhlv);
            ImageView selectblack = (ImageView) selectlView.findViewById(R.id.iv_cover_black);
            selectblack.setVisibility(View.INVISIBLE);
            // lastSelectIndex is updated before the recursive call so that the call sees a change.
            // At the last page, the clamp leaves the index equal to lastSelectIndex, which ends
            // the skipping.
            lastSelectIndex = selectIndex;
            if (isNeedGoOnRecord && item.isHide()) {//跳过隐藏页
                selectIndex++;
                setSelection();
            }
        }
    }

    /**
     * 隐藏选中后的录播操作
     * 
     * @param isNeedHide
     *            是否显示预览当前页和删除按钮
     */
    public void hideCurrent(boolean isNeedHide) {
        // Hides the five page tools, then shows hide and both move buttons again. Preview-current
        // and delete come back only when isNeedHide is true.
        mPreviewCurrentTv.setVisibility(View.GONE);
        mDeleteTv.setVisibility(View.GONE);
        mHideTv.setVisibility(View.GONE);
        mMoveRightTv.setVisibility(View.GONE);
        mMoveLeftTv.setVisibility(View.GONE);

        mHideTv.setVisibility(View.VISIBLE);
        mMoveRightTv.setVisibility(View.VISIBLE);
        mMoveLeftTv.setVisibility(View.VISIBLE);
        if (isNeedHide) {
            mPreviewCurrentTv.setVisibility(View.VISIBLE);
            mDeleteTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取视图
     * 
     * @param pos
     * @param listView
     * @return
     */
    public View getViewByPosition(int pos, MyHorizontalListView listView) {
        // A visible position maps to a live child of the strip. Any other position gets a view
        // built by the adapter without a recycled view.
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Unused popup callbacks.
     */
    @Override
    public void OnFirstClicked() {

    }

    @Override
    public void OnSecondClicked() {

    }

    @Override
    public void OnDismiss() {

    }

    /**
     * Once the download service is bound, notes whether the work thread reported state 3 or 4,
     * then starts it. mHandler later uses isThreadStop to stop the thread off Wi-Fi.
     */
    @Override
    public void onSuccessConnection() {
        mDownloadController.setDownloadServiceRemind(false);
        int mState = mDownloadController.getWorkThreadState();
        if (mState == 3 || mState == 4) {
            Log.i("aaa", "onSuccessConnection");
            isThreadStop = true;
        }
        mDownloadController.startWorkThread();
    }

    /**
     * Any failed load shows a dialog whose OK button closes the activity.
     */
    @Override
    public void onSourceFail() {
        PointDialog pointDialog = new PointDialog(this);
        pointDialog.setContent(getString(R.string.source_fail));
        pointDialog.setListener(new PointDialog.OnClickListener() {

            @Override
            public void onOkClick() {
                RecordLectureActivity.this.finish();
            }

            @Override
            public void onCancelClick() {
            }
        });
        pointDialog.showDialog();
    }

    /**
     * 显示资源列表
     */
    private void showLectureResources() {
        // Builds the pages, applies any saved order, then creates the views. The views come last
        // because mViews must follow the sorted list.
        initRecordSources();

        if (mOrderArray != null && mOrderArray.length() > 0) {
            sortRecordSources(mOrderArray);
        }

        initResourcesView();
    }

    /**
     * Expands resources into pages, then attaches existing recordings. order is the resource's
     * one-based position in mSourceList, and sorting never changes it, so a recording stays tied
     * to its resource.
     */
    private void initRecordSources() {
        int mId = 1;
        for (int i = 0; i < mSourceList.size(); i++) {
            LectureSource localLectureResource = mSourceList.get(i);
            String resSavePath = "";
            // Types 3 and 5 give one entry per page, numbered from 1. Types 1 and 2 give one entry
            // with page 0. Other types, such as the script and track entries, give none.
            if (localLectureResource.getType() == 3 || localLectureResource.getType() == 5) {
                for (int i2 = 0; i2 < localLectureResource.getPage(); i2++) {
                    // A page's local file is its page number plus the publish URL's extension,
                    // inside the resource's folder. For example, resource 7, page 2, with a
                    // publish URL ending in .png gives mSavePath + 7/2.png.
                    resSavePath = mSavePath + localLectureResource.getId() + File.separator + (i2 + 1)
                            + localLectureResource.getPublishurl()
                                    .substring(localLectureResource.getPublishurl().lastIndexOf("."));
                    RecordSource recordSource = new RecordSource();
                    recordSource.setId(mId);
                    recordSource.setOrder(i + 1);
                    recordSource.setPage(i2 + 1);
                    recordSource.setSourceId(localLectureResource.getId());
                    recordSource.setSourceurl(resSavePath);
                    recordSource.setFilePath("");
                    recordSource.setType(localLectureResource.getType());
                    recordSource.setFinish(false);
                    recordSource.setHide(false);
                    recordSource.setSortFlag(false);
                    mRecordSources.add(recordSource);
                    mId++;

                }
            } else if (localLectureResource.getType() == 1) {
                resSavePath = mSavePath + localLectureResource.getId() + File.separator
                        + localLectureResource.getPublishurl().substring(localLectureResource.getPublishurl().lastIndexOf("/") + 1);
                RecordSource recordSource = new RecordSource();
                recordSource.setId(mId);
                recordSource.setOrder(i + 1);
                recordSource.setPage(0);
                recordSource.setSourceId(localLectureResource.getId());
                recordSource.setSourceurl(resSavePath);
                recordSource.setFilePath("");
                recordSource.setType(1);
                recordSource.setFinish(false);
                recordSource.setHide(false);
                recordSource.setSortFlag(false);
                mRecordSources.add(recordSource);
                mId++;
            } else if (localLectureResource.getType() == 2) {
                resSavePath = mSavePath + localLectureResource.getId() + File.separator
                        + localLectureResource.getPublishurl().substring(localLectureResource.getPublishurl().lastIndexOf("/") + 1);
                RecordSource recordSource = new RecordSource();
                recordSource.setId(mId);
                recordSource.setOrder(i + 1);
                recordSource.setPage(0);
                recordSource.setSourceId(localLectureResource.getId());
                recordSource.setSourceurl(resSavePath);
                recordSource.setFilePath("");
                recordSource.setType(2);
                recordSource.setFinish(false);
                recordSource.setHide(false);
                recordSource.setSortFlag(false);
                mRecordSources.add(recordSource);
                mId++;
            }
        }

        /* 判断是否有录制好的音频文件 */
        for (int i = 0; i < mRecordSources.size(); i++) {
            int j;
            RecordSource recordSource = mRecordSources.get(i);
            int order = recordSource.getOrder();
            int page = recordSource.getPage();
            String fileName;
            String trackUrl = "";
            String filePath;
            // Recordings are matched by a name fragment: order 2, page 3 looks for _2@3. in a file
            // name.
            String findStr = "_" + order + "@" + page + ".";
            boolean bTrackFound = false;

            for (j = 0; j < mSourceList.size(); j++) {
                LectureSource source = mSourceList.get(j);
                int type = source.getType();
                // Server tracks are checked first. The local copy goes under the track folder, and
                // the track URL is the configured download prefix plus the track path.
                if (type == 111 && !StringUtils.isEmpty(source.getPublishurl())) { // 录播音频
                    String url = source.getPublishurl();
                    fileName = url.substring(url.lastIndexOf("/") + 1);
                    if (fileName.contains(findStr)) {
                        filePath = mSavePath + TRACK_RESOURCE_FOLDER + File.separator + fileName;
                        recordSource.setFilePath(filePath);
                        String[] datas = fileName.split("_");
                        int duration = Integer.valueOf(datas[2]) - Integer.valueOf(datas[1]);
                        recordSource.setTime(duration);
                        trackUrl = MyApplication.getInstance().getConfig().downloadUrl + url;
                        recordSource.setTrackUrl(trackUrl);
                        recordSource.setFinish(true);
                        recordSource.setHide(false);
                        bTrackFound = true;
                        break;
                    }
                }

            }
            // Without a server track, a local recording left in the track folder is used, and its
            // empty track URL marks it for upload.
            if (bTrackFound == false) {
                String trackFileFolder = mSavePath + Integer.toString(TRACK_RESOURCE_FOLDER);
                File file = new File(trackFileFolder);
                // If the track folder does not exist, the method returns here, skipping the
                // remaining entries and the first-page button setup below.
                if (!file.exists()) {
                    return;
                }

                String[] fileList = file.list();

                for (j = 0; j < fileList.length; j++) {
                    String trackFile = trackFileFolder + File.separator + fileList[j];
                    if (trackFile.contains(findStr)) {
                        recordSource.setFilePath(trackFile);
                        String[] datas = fileList[j].split("_");
                        int duration = Integer.valueOf(datas[2]) - Integer.valueOf(datas[1]);
                        recordSource.setTime(duration);
                        recordSource.setTrackUrl("");
                        recordSource.setFinish(true);
                        recordSource.setHide(false);
                        break;
                    }
                }
            }
        }

        // 首页已录制时的按钮显示
        if (mRecordSources.size() > 0) {
            // The first page starts selected, so its buttons are set here, as setSelection acts
            // only on a change.
            RecordSource item = mRecordSources.get(0);
            if (item.isFinish()) { // 已录制
                mContinueTv.setVisibility(View.GONE);
                mStopTv.setVisibility(View.GONE);
                if (isFirstStart) {
                    mAgainTv.setVisibility(View.VISIBLE);
                }
                mPreviewCurrentTv.setVisibility(View.VISIBLE);
                mDeleteTv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 初始化资源视图
     */
    private void initResourcesView() {
        // Creates one view per page in list order and attaches the pager. It must follow
        // initRecordSources and sortRecordSources so that mViews matches the final order.
        int viewWidth = width;
        int viewHight = width * 9 / 16;
        for (int i = 0; i < mRecordSources.size(); i++) {
            RecordSource item = mRecordSources.get(i);
            if (item.getType() == 3 || item.getType() == 5) {
                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(sp_params);
                mViews.add(imageView);
            } else if (item.getType() == 1) { // 图片文件
                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(sp_params);
                mViews.add(imageView);
            } else if (item.getType() == 2) { // 视频文件
                View view = getLayoutInflater().inflate(R.layout.record_videoview, null);
                mViews.add(view);
            }
        }
        // The strip receives the geometry from initView plus the page count.
        mPictureMhlv.setPara(itemWidth, mRecordSources.size(), kong, margin, error);
        pagerAdapter = new MyPagerAdapter(mContext);
        pagerAdapter.setViews(mViews);
        pagerAdapter.setPara(viewWidth, viewHight, mSavePath);
        pagerAdapter.setmSourceList(mRecordSources);
        viewPager.setAdapter(pagerAdapter);
        mSourceAdapter.notifyDataSetChanged();

        // The first page's overlay and preview button are set here, since setSelection does
        // nothing until the index changes.
        if (mRecordSources.size() > 0) {
            if (mRecordSources.get(0).getType() == 2) {
                mVideoPlayIv.setVisibility(View.VISIBLE);
            }
            if (mRecordSources.get(0).isFinish()) {
                mPreviewTv.setVisibility(View.VISIBLE);
                mNoPreviewTv.setVisibility(View.GONE);
            } else {
                mNoPreviewTv.setVisibility(View.VISIBLE);
                mPreviewTv.setVisibility(View.GONE);
            }
        }

        mPageTv.setText((selectIndex + 1) + "/" + mRecordSources.size());
    }

    /**
     * Fetches the lecture's resources. On success it stores them with the saved order, then either
     * fetches record info for a live id or starts downloading directly. A network error closes the
     * screen through onSourceFail, and a result that does not parse as success ends the chain
     * here.
     */
    private void getSource() {
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("access_token", mAccessToken);
        requestParams.put("lectureId", String.valueOf(mLectureId));
        requestParams.put("ROflag", String.valueOf("1"));
        StringJsonArrayRequest<LectureSource> requestSource = new StringJsonArrayRequest<LectureSource>(
                MyApplication.getInstance().getConfig().LECTURE_SOURCE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                onSourceFail();
            }
        }, new StringJsonArrayRequest.Listener<LectureSource>() {
            @Override
            public void onResponse(ArrayResult<LectureSource> result) {
                boolean success = Result.defaultParser(RecordLectureActivity.this, result, true);
                if (success && result.getData() != null) {
                    mSourceList.clear();
                    mSourceList.addAll(result.getData());
                    // （虚拟资源）讲义顺序排序
                    mOrderArray = parseRecordOrder(result.getDataEx());
                    if (mLiveId != 0) {
                        getRecordInfo();
                    } else {
                        mDownloadController.setmStudentSourceList(mSourceList);
                        sendResDownloadCheckMsg();
                    }
                }
            }
        }, LectureSource.class, requestParams);

        addDefaultRequest(requestSource);
    }

    /**
     * Fetches an existing script and recorded tracks and adds them to mSourceList as extra
     * resources, so the download controller fetches them along with the pages.
     */
    private void getRecordInfo() {
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("access_token", mAccessToken);
        requestParams.put("liveId", String.valueOf(mLiveId));
        StringJsonObjectRequest<RecordInfoResult> requestaa = null;

        requestaa = new StringJsonObjectRequest<RecordInfoResult>(mConfig.LECTURE_RECORD_INFO, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                onSourceFail();
            }
        }, new StringJsonObjectRequest.Listener<RecordInfoResult>() {

            @Override
            public void onResponse(ObjectResult<RecordInfoResult> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                // A result code of 0 only shows a toast and ends the chain.
                if (result.getResultCode() == 0) {
                    ToastUtil.showToast(mContext, R.string.lecture_outtime_failed);
                } else if (success && result != null) {
                    if (result.getData() == null) {
                        ToastUtil.showToast(mContext, R.string.fanhui_null);
                    } else {
                        // 获取录播脚本
                        String script = result.getData().getScript();
                        if (script != null && !script.trim().equals("")) {
                            // For an absolute URL, the scheme and host are dropped and the text is
                            // kept from the first u after the host onwards.
                            if (script.substring(0, 4).equals("http")) {
                                int hostEnd = script.indexOf("/", script.indexOf("//") + 2);
                                script = script.substring(script.indexOf("u", hostEnd));
                            }
                            String fileName = script.substring(script.lastIndexOf("/") + 1);
                            // The downloaded script goes in the script folder. generateScriptFile
                            // replaces this path before any upload.
                            mScriptFilePath = mSavePath + SCRIPT_RESOURCE_FOLDER + File.separator + fileName;

                            LectureSource lectureSource = new LectureSource();
                            lectureSource.setId(SCRIPT_RESOURCE_ID);
                            lectureSource.setUserId(Integer.valueOf(mLoginUser.getUserId()));
                            lectureSource.setOrder(SCRIPT_RESOURCE_ID);
                            lectureSource.setPage(1);
                            lectureSource.setSize(result.getData().getScriptSize());
                            lectureSource.setPublishurl(script);
                            lectureSource.setSourceurl(script);
                            String name = script.substring(script.lastIndexOf("/") + 1, script.lastIndexOf("."));
                            lectureSource.setName(name);
                            lectureSource.setType(110);
                            mSourceList.add(lectureSource);

                        }

                        // 获取录播音频
                        if (result.getData().getTracks() != null && result.getData().getTracks().size() > 0) {
                            // Tracks are added last to first. All share the start id, and order is
                            // that id minus the list index, so track 0 gets -2000 and track 2 gets
                            // -2002.
                            int trackResouceStartId = TRACK_RESOURCE_START_ID;
                            List<String> tracks = result.getData().getTracks();
                            int trackCount = tracks.size();
                            for (int i = trackCount - 1; i >= 0; i--) {
                                String track = tracks.get(i);
                                if (track != null && !track.trim().equals("")) {
                                    LectureSource lectureSource = new LectureSource();
                                    lectureSource.setId(trackResouceStartId);
                                    lectureSource.setUserId(Integer.valueOf(mLoginUser.getUserId()));
                                    lectureSource.setOrder(trackResouceStartId - i);
                                    lectureSource.setPage(1);
                                    if (i == 0) {// 在第一页录播音频中放一个总大小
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
                                }
                            }
                        }

                        // Downloading starts only after the extra entries are added, so the script
                        // and tracks are fetched too.
                        mDownloadController.setmStudentSourceList(mSourceList);
                        sendResDownloadCheckMsg();
                    }
                }
            }
        }, RecordInfoResult.class, requestParams);

        addDefaultRequest(requestaa);
    }

    /**
     * Going to the background pauses an active, unpaused recording and shows continue. A playing
     * preview is paused as well.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isRecordStart && !mIsPause) {
            mMp3RecordController.pause();
            mContinueTv.setVisibility(View.VISIBLE);
            mStopTv.setVisibility(View.GONE);
        }

        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Runs when the shared player finishes a recording. A single-page preview just stops; a
     * whole-lecture preview moves to the next entry of mPreviewSources, or ends when none is left.
     */
    class MyMediaPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {
        public void onCompletion(MediaPlayer mp) {
            ToastUtil.showToast(RecordLectureActivity.this, "当前页预览完成");
            stopPreviewTime();
            if (mIsPreviewOnePage) {
                mIsPreviewOnePage = false;
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                if (videoView != null) {
                    if (videoView.isPlaying()) {
                        videoView.stopPlayback();
                    }
                }
            } else {
                // Previews started in onClick leave isItemPreview false. With no preview running,
                // the position is simply reset.
                if (!isItemPreview) {
                    if (!mIsPreviewing) {
                        mPreviewNum = 0;
                    } else {
                        mPreviewNum += 1;
                        // For the next entry: select its page by id, replay its video if it has
                        // one, load its audio and restart the clock.
                        if (mPreviewNum < mPreviewSources.size()) {
                            selectIndex = mPreviewSources.get(mPreviewNum).getId() - 1;
                            setSelection();
                            if (mPreviewSources.get(mPreviewNum).getType() == 2) {// 视频文件设置播放源
                                videoView = (VideoView) mViews.get(selectIndex).findViewById(R.id.vv_record);
                                videoView.setVideoPath(mPreviewSources.get(mPreviewNum).getSourceurl());
                                videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
                                videoView.start();
                                mVideoPlayIv.setVisibility(View.GONE);
                            }
                            try {
                                mediaPlayer.reset();
                                mediaPlayer.setDataSource(mPreviewSources.get(mPreviewNum).getFilePath());
                                mediaPlayer.prepare();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mediaPlayer.start();
                            mPreviewStartTime = System.currentTimeMillis();
                            startPreviewTime();
                        } else {
                            // At the end of the list, both players stop and the preview button is
                            // restored as the selected page allows.
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.stop();
                            }
                            if (videoView != null) {
                                if (videoView.isPlaying()) {
                                    videoView.stopPlayback();
                                }
                            }
                            mPreviewNum = 0;
                            mIsPreviewing = false;
                            RecordSource item = mRecordSources.get(selectIndex);
                            mPreviewStopTv.setVisibility(View.GONE);
                            if (item.isFinish() && !item.isHide()) {
                                mPreviewTv.setVisibility(View.VISIBLE);
                            } else {
                                mNoPreviewTv.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * When a video ends, the music volume lowered by setVolume is restored.
     */
    class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {
        public void onCompletion(MediaPlayer mp) {
            ToastUtil.showToast(RecordLectureActivity.this, "视频播放完成");
            restoreVolume();
            videoView.stopPlayback();
        }
    }

    /**
     * Tears down the preview clock, recorder and player, then unbinds the service and removes any
     * queued download polls before the activity goes.
     */
    @Override
    protected void onDestroy() {
        stopPreviewTime();
        if (mMp3RecordController != null) {
            mMp3RecordController.cancel();
        }
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
        mDownloadController.unbindResDownloadService(mContext);
        clearResDownloadCheckMsg();
        super.onDestroy();
    }

    /**
     * The first popup entry reopens the recording guide.
     */
    @Override
    public void onLectureSearchClicked() {
        mLeadDialog.showDialog();
    }

    @Override
    public void onCircleSearchClicked() {
        ToastUtil.showToast(this, getString(R.string.coming_soon));
    }

    /**
     * Writes the timeline to a file and keeps its path for uploadFiles.
     */
    private void generateScriptFile() {
        String scriptText = generateScript();
        mScriptFilePath = writeScriptToFile(scriptText);
    }

    /**
     * Builds the playback timeline: one type 3 entry per visible video or recorded page, with
     * content sourceId@page and time set to its start, then an end entry at the total. A 5300 ms
     * page, an unrecorded 20000 ms video and a 4000 ms page start at 0, 5300 and 25300, with the
     * end at 29300.
     */
    private String generateScript() {
        JSONObject scriptObject = new JSONObject();
        try {
            scriptObject.put("ver", "2.0");
            JSONArray jsonArray = new JSONArray();
            int startTime = 0;
            long lectureStartTime = 0;
            for (int i = 0; i < mRecordSources.size(); i++) { // 循环全部resource
                RecordSource recordSource = mRecordSources.get(i);
                if ((recordSource.getType() == 2 || recordSource.isFinish()) && !recordSource.isHide()) {// 视频或已录制的页
                    String content = recordSource.getSourceId() + "@" + recordSource.getPage();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("content", content);
                    jsonObject.put("type", 3);
                    jsonObject.put("time", startTime);
                    if (i == 0) {
                        lectureStartTime = startTime;
                    }
                    jsonArray.put(jsonObject);
                    int durationTime;
                    // An unrecorded video's length is measured by preparing it in the shared
                    // player. A recorded video uses its recording length instead.
                    if (recordSource.getType() == 2 && !recordSource.isFinish()) {
                        try {
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(recordSource.getSourceurl());
                            mediaPlayer.prepare();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        durationTime = mediaPlayer.getDuration();
                        startTime += durationTime;
                    } else {
                        startTime += recordSource.getTime();
                    }

                }
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("content", "end");
            jsonObject.put("type", 0);
            jsonObject.put("time", startTime);
            // lectureStartTime is set at index 0, where startTime is still 0, so mDuration equals
            // the end time.
            mDuration = startTime - lectureStartTime;
            jsonArray.put(jsonObject);
            scriptObject.put("script", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String script = scriptObject.toString();
        Log.e("script", script);

        return script;
    }

    /**
     * Writes the text to commands.txt in the script folder, creating folders as needed and
     * replacing any old content. It returns null on any failure.
     */
    public String writeScriptToFile(String strString) {
        String filePath = AppDirsUtil.getDownloadsDir() + File.separator + "source" + File.separator + mLectureId
                + File.separator + String.valueOf(SCRIPT_RESOURCE_FOLDER);
        String fileName = "commands.txt";

        String strFilePath = filePath + "/" + fileName;

        try {
            File file = new File(strFilePath);
            if (!file.exists()) {
                Log.d("TestFile", "Create the folder:" + strFilePath);
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            BufferedWriter bufWriter = new BufferedWriter(new FileWriter(strFilePath));
            bufWriter.write(strString);
            bufWriter.close();
        } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
            strFilePath = null;
        }

        return strFilePath;
    }

    /**
     * 发送检测下载是否完成消息
     */
    private void sendResDownloadCheckMsg() {
        // Schedules the next progress poll one second ahead.
        android.os.Message msg = mHandler.obtainMessage(MSG_DOWNLOAD_PROGRESS_CEHCK);
        mHandler.sendMessageDelayed(msg, 1 * 1000);
    }

    /**
     * 清除检测下载消息
     */
    private void clearResDownloadCheckMsg() {
        // Removes queued polls. Used when the download completes and when the activity is
        // destroyed.
        if (mHandler.hasMessages(MSG_DOWNLOAD_PROGRESS_CEHCK)) {
            mHandler.removeMessages(MSG_DOWNLOAD_PROGRESS_CEHCK);
        }
    }

    /**
     * Uploads new recordings under their timeline names, plus the script, and reports back through
     * mHandler. A page whose track URL already contains its name was uploaded before and is
     * skipped, so only new or re-recorded pages are sent.
     */
    public void uploadFiles() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", mAccessToken);
        params.put("userId", mLoginUser.getUserId());
        params.put("uploadFlag", "5");
        HashMap<String, File> files = new HashMap<String, File>();
        String[] trackNames = trackFileNames();
        for (int i = 0; i < mRecordSources.size(); i++) { // 循环全部resource
            RecordSource recordSource = mRecordSources.get(i);
            // Files are sent under the names from trackFileNames while still at their local paths.
            // Renaming them on disk waits until the upload succeeds.
            String fileName = trackNames[i];
            if (fileName != null) { // 音频文件
                String trackUrl = recordSource.getTrackUrl();
                if (trackUrl == null || !trackUrl.contains(fileName)) {
                    File file = new File(recordSource.getFilePath());
                    files.put(fileName, file);
                }
            }
        }
        if (mScriptFilePath != null && new File(mScriptFilePath).exists()) {
            // The script is renamed to lectureId_seconds.txt, using the current time in seconds,
            // so each submit gets its own name. A failed rename aborts the submit and restores the
            // buttons.
            String newScriptFilePath = mScriptFilePath.substring(0, mScriptFilePath.lastIndexOf("/") + 1) + mLectureId
                    + "_" + System.currentTimeMillis() / 1000 + ".txt";
            if (new File(mScriptFilePath).exists()) {
                if (!new File(mScriptFilePath).renameTo(new File(newScriptFilePath))) {
                    ToastUtil.showToast(RecordLectureActivity.this, "上传文件失败，请重新上传");
                    sendDialogDismissMsg(0);
                    isSubmiting = false;
                    failChangeView();
                    return;
                }
            }
            String scriptFileName = newScriptFilePath.substring(newScriptFilePath.lastIndexOf("/") + 1);
            files.put(scriptFileName, new File(newScriptFilePath));
        }
        MyOkHttp.get().upload(mContext, MyApplication.getInstance().getConfig().UPLOAD_URL, params, files,
                new GsonResponseHandler<UploadFileResult>() {
                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        Log.i("aaa", "onFailure:" + error_msg);
                        sendDialogDismissMsg(0);
                        isSubmiting = false;
                        failChangeView();
                    }

                    @Override
                    public void onProgress(long currentBytes, long totalBytes) {
                        super.onProgress(currentBytes, totalBytes);
                        // Percent of bytes sent: 512 of 2048 bytes gives 25.
                        int progress = (int) ((1.0 * currentBytes / totalBytes) * 100);
                        Log.e("onProgress....", String.valueOf(progress));
                        sendUploadPercengMsg(progress);
                    }

                    @Override
                    public void onSuccess(int statusCode, UploadFileResult response) {
                        isSubmiting = false;
                        sendDialogDismissMsg(1);
                        // Returned audio URLs are matched back to pages by order@page, and their
                        // sizes are summed. The first returned other file is taken as the script.
                        int audioSize = response.getData().getAudios().size();
                        mAudioSize = 0;
                        if (audioSize > 0) {
                            for (int i = 0; i < audioSize; i++) {
                                String url = response.getData().getAudios().get(i).getoUrl();
                                updateRecordSource(url);
                                Log.e("onSuccess....url....", String.valueOf(url));
                                mAudioSize += response.getData().getAudios().get(i).getFileSize();
                            }
                        }
                        int otherSize = response.getData().getOthers().size();
                        if (otherSize > 0) {
                            mScriptFileUrl = response.getData().getOthers().get(0).getoUrl();
                            mCommandSize = response.getData().getOthers().get(0).getFileSize();
                        }
                        ToastUtil.showToast(RecordLectureActivity.this, "上传成功");
                        // The rename and save step runs only when the server returned at least one
                        // file.
                        if (audioSize > 0 || otherSize > 0) {
                            sendUploadedSuccessMsg();
                        }
                    }

                });
    }

    private void failChangeView() {
        // After a failed submit, a selected page that has a recording gets its re-record, preview
        // and delete buttons back.
        RecordSource item = mRecordSources.get(selectIndex);
        if (item.isFinish()) { // 已录制
            mAgainTv.setVisibility(View.VISIBLE);
            mContinueTv.setVisibility(View.GONE);
            mStopTv.setVisibility(View.GONE);
            hideCurrent(true);
        }
    }

    /**
     * 发送文件上传完成消息
     */
    private void sendUploadedSuccessMsg() {
        android.os.Message msg;
        msg = mHandler.obtainMessage(MSG_FILE_UPLOADED);
        mHandler.sendMessage(msg);
    }

    /**
     * 发送上传进度消息
     */
    private void sendUploadPercengMsg(int percent) {
        android.os.Message msg;
        msg = mHandler.obtainMessage(MSG_UPLOAD_SET_PERCENT);
        // Handler messages carry progress and dismissal to the main thread, where the handler was
        // created.
        msg.arg1 = percent;
        mHandler.sendMessage(msg);
    }

    /**
     * 发送关闭加载框消息
     */
    private void sendDialogDismissMsg(int status) {
        android.os.Message msg;
        msg = mHandler.obtainMessage(MSG_DIALOG_DISMISS);
        msg.arg1 = status;
        mHandler.sendMessage(msg);
    }

    /**
     * The upload name of each visible recorded page, at its index in mRecordSources (null for the
     * other entries): lectureId_start_end_order@page.ext, where the offsets include the visible
     * unrecorded videos that come before each recorded page.
     */
    private String[] trackFileNames() {
        // Walks the list once, keeping a running offset in milliseconds. With the example in
        // generateScript, the two recorded pages get start and end fields 0_5300 and 25300_29300.
        String[] names = new String[mRecordSources.size()];
        int startTime = 0;
        for (int i = 0; i < mRecordSources.size(); i++) {
            RecordSource recordSource = mRecordSources.get(i);
            // Each unrecorded video is measured by preparing it in the shared player, so calling
            // this resets whatever that player held.
            if (recordSource.getType() == 2 && !recordSource.isFinish() && !recordSource.isHide()) {// 视频文件
                try {
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(recordSource.getSourceurl());
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                startTime += mediaPlayer.getDuration();
            }
            if (recordSource.isFinish() && !recordSource.isHide()) { // 音频文件
                String filePath = recordSource.getFilePath();
                int endTime = startTime + recordSource.getTime();
                // The extension comes from the local file.
                names[i] = mLectureId + "_" + startTime + "_" + endTime + "_" + recordSource.getOrder() + "@"
                        + recordSource.getPage() + filePath.substring(filePath.lastIndexOf("."));
                startTime = endTime;
            }
        }
        return names;
    }

    /**
     * Local recordings are renamed to their upload names.
     */
    private void renameAudioFiles() {
        // Recomputes the same names as uploadFiles, so the list must be unchanged since the
        // upload. Files already at their target name are left as they are.
        String[] trackNames = trackFileNames();
        for (int i = 0; i < mRecordSources.size(); i++) {
            RecordSource recordSource = mRecordSources.get(i);
            String fileName = trackNames[i];
            if (fileName != null) {
                String filePath = recordSource.getFilePath();
                String newFilePath = filePath.substring(0, filePath.lastIndexOf("/")) + File.separator + fileName;
                if (!filePath.equals(newFilePath)) {
                    new File(filePath).renameTo(new File(newFilePath));
                    recordSource.setFilePath(newFilePath);
                }
            }
        }
    }

    /**
     * Saves the lecture record with the uploaded script URL, track URLs, page order, sizes and
     * total length. Success returns RESULT_OK with isRecordFinish and closes the screen; an error
     * restores the buttons.
     */
    private void saveRecordInfo() {
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("access_token", mAccessToken);
        requestParams.put("lectureId", String.valueOf(mLectureId));
        requestParams.put("liveId", String.valueOf(mLiveId));
        requestParams.put("script", mScriptFileUrl);
        requestParams.put("trackList", formatTracksUrl());
        requestParams.put("recordOrder", formatRecordOrder());
        requestParams.put("script_size", String.valueOf(mCommandSize));
        requestParams.put("track_size", String.valueOf(mAudioSize));
        requestParams.put("totalTime", String.valueOf(mDuration));
        StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<Integer>(mConfig.EDIT_RECORD,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        ToastUtil.showToast(RecordLectureActivity.this, "提交失败，请重新提交完成");
                        failChangeView();
                    }
                }, new StringJsonObjectRequest.Listener<java.lang.Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> result) {
                boolean success = Result.defaultParser(RecordLectureActivity.this.mContext, result, true);
                if (success) {
                    Intent backIntent = new Intent();
                    backIntent.putExtra("isRecordFinish", true);
                    setResult(RESULT_OK, backIntent);
                    finish();
                }
            }
        }, Integer.class, requestParams);

        addDefaultRequest(request);
    }

    /**
     * Joins the track URLs of visible recorded pages with commas and drops the trailing comma. Two
     * tracks a and b give a,b; none gives an empty string.
     */
    private String formatTracksUrl() {
        String tracksUrl = "";
        for (int i = 0; i < mRecordSources.size(); i++) {
            RecordSource recordSource = mRecordSources.get(i);
            if (recordSource.isFinish() && !recordSource.isHide() && !StringUtils.isEmpty(recordSource.getTrackUrl())) {
                tracksUrl += recordSource.getTrackUrl();
                tracksUrl += ",";
            }
        }

        if (!tracksUrl.isEmpty()) {
            tracksUrl = tracksUrl.substring(0, tracksUrl.length() - 1);
        }
        return tracksUrl;
    }

    private void updateRecordSource(String url) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        String fileName;
        String trackUrl = "";
        fileName = url.substring(url.lastIndexOf("/") + 1);
        if (StringUtils.isEmpty(fileName)) {
            return;
        }

        String orderPage = url.substring(url.lastIndexOf("_") + 1, url.lastIndexOf("."));
        if (StringUtils.isEmpty(orderPage)) {
            return;
        }
        String[] datas = orderPage.split("@");
        String order = datas[0];
        String page = datas[1];
        for (int i = 0; i < mRecordSources.size(); i++) {
            RecordSource recordSource = mRecordSources.get(i);
            int tempOrder = recordSource.getOrder();
            int tempPage = recordSource.getPage();
            if (tempOrder == Integer.valueOf(order) && tempPage == Integer.valueOf(page)) {
                trackUrl = url;
                recordSource.setTrackUrl(trackUrl);
                break;
            } else {
                continue;
            }
        }
    }

    /**
     * A non-repeated back key follows the same path as the back arrow and consumes the event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (isRecordStart) {
                mMp3RecordController.pause();
                mContinueTv.setVisibility(View.VISIBLE);
                mStopTv.setVisibility(View.GONE);
            }
            if (!isRecordConent() && mRecordNum == -1) {
                updateRecordOrder();
            } else {
                mPointDialog.showDialog();
            }
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    /**
     * Lists every page, hidden ones included, as id, page and hideFlag in display order. This is
     * the format sortRecordSources reads back.
     */
    private String formatRecordOrder() {
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < mRecordSources.size(); i++) {
                RecordSource recordSource = mRecordSources.get(i);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", recordSource.getSourceId());
                jsonObject.put("page", recordSource.getPage());
                if (recordSource.isHide()) {
                    jsonObject.put("hideFlag", 1);
                } else {
                    jsonObject.put("hideFlag", 0);
                }
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            return null;
        }

        return jsonArray.toString();
    }

    /**
     * Empty input and invalid JSON both give null, which showLectureResources treats as no saved
     * order.
     */
    private JSONArray parseRecordOrder(String recordOrder) {
        JSONArray jsonArray = null;
        if (StringUtils.isEmpty(recordOrder)) {
            return null;
        }

        try {
            jsonArray = new JSONArray(recordOrder);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Listed pages come first, in the saved order and with their hide flags; unlisted pages keep
     * their current order after them. A JSON error stops reading but keeps the entries read so
     * far.
     */
    private void sortRecordSources(JSONArray orderArray) {
        List<RecordSource> mSortedSourceList = new ArrayList<RecordSource>();
        try {
            for (int i = 0; i < orderArray.length(); i++) {
                JSONObject jsonObject = orderArray.getJSONObject(i);
                int sourceId = jsonObject.getInt("id");
                int page = jsonObject.getInt("page");
                int hideFlag = jsonObject.getInt("hideFlag");
                // An entry listed twice is added twice, because the lookup does not check
                // sortFlag. ids are renumbered after sorting so that each id is its position + 1.
                RecordSource recordSource = findRecordSource(sourceId, page);
                if (recordSource != null) {
                    if (hideFlag == 0) {
                        recordSource.setHide(false);
                    } else {
                        recordSource.setHide(true);
                    }
                    recordSource.setSortFlag(true);
                    mSortedSourceList.add(recordSource);
                }
            }

        } catch (JSONException e) {

        }

        // 未在排序中的资源追加到末尾
        for (int i = 0; i < mRecordSources.size(); i++) {
            RecordSource recordSource = mRecordSources.get(i);
            if (recordSource.isSortFlag() == false) {
                recordSource.setSortFlag(true);
                mSortedSourceList.add(recordSource);
            }
        }

        mRecordSources.clear();
        mRecordSources.addAll(mSortedSourceList);
        for (int i = 0; i < mRecordSources.size(); i++) {
            mRecordSources.get(i).setId(i + 1);
        }
    }

    /**
     * Linear search by source id and page. It returns the first match, or null if no page matches.
     */
    private RecordSource findRecordSource(int sourceId, int page) {
        for (int i = 0; i < mRecordSources.size(); i++) {
            RecordSource recordSource = mRecordSources.get(i);
            if (recordSource.getSourceId() == sourceId && recordSource.getPage() == page) {
                return recordSource;
            }
        }

        return null;
    }

    /**
     * Saves the page order and closes. A network error also closes, after a toast, while a failed
     * result keeps the screen open.
     */
    private void updateRecordOrder() {
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("access_token", mAccessToken);
        requestParams.put("lectureId", String.valueOf(mLectureId));
        requestParams.put("recordOrder", formatRecordOrder());
        StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<Integer>(mConfig.UPDATE_RECORD_ORDER,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        ToastUtil.showToast(RecordLectureActivity.this, "新的资源排序保存失败！");
                        finish();
                    }
                }, new StringJsonObjectRequest.Listener<java.lang.Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> result) {
                boolean success = Result.defaultParser(RecordLectureActivity.this.mContext, result, true);
                if (success) {
                    finish();
                }
            }
        }, Integer.class, requestParams);

        addDefaultRequest(request);
    }
}
