/*
 * Drives a lecture player that walks an ordered list of lecture sources page by page, turns each
 * (order, page) position into a relative storage path and an optional stream URL, and shows it in
 * a VideoView for type 2 or in an ImageView for types 1, 3 and 5. Callers set the context, views,
 * login identity and service first, load a list through prepareSourceList or
 * setmStudentSourceList, then get a path from switchSource, pageFilp or getCurrentResource and
 * pass it to selectView. selectView broadcasts whether the file exists, asks the inherited
 * download service for missing files, and in teacher mode announces the new position. The send
 * methods record codes through CommandDao and publish ChatMessage objects through the static
 * CoreService, most of them only while mLiveIsOpening is set. While live, playing video lowers the
 * music stream to a third of its maximum, and restoreVolume or release puts it back.
 */
package com.zalmeren.gClass.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.Command;
import com.zalmeren.gClass.bean.Friend;
import com.zalmeren.gClass.bean.LectureSource;
import com.zalmeren.gClass.bean.message.ChatMessage;
import com.zalmeren.gClass.dataType.ScriptCommandType;
import com.zalmeren.gClass.db.dao.ChatMessageDao;
import com.zalmeren.gClass.db.dao.CommandDao;
import com.zalmeren.gClass.db.dao.FriendDao;
import com.zalmeren.gClass.util.AppDirsUtil;
import com.zalmeren.gClass.util.Constants;
import com.zalmeren.gClass.util.PlayerMsgUtil;
import com.zalmeren.gClass.util.TimeUtils;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.xmpp.CoreService;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * synchronize play component
 */

public class SynchronizePlay extends LectureDownloadController {
    private static final String TAG = "SLA_XYF";
    public static final int AUDIO_PLAY_ERROR = 0x01;
    public static final int VIDEO_PLAY_ERROR = 0x02;
    /**
     * Same values as MediaPlayer's MEDIA_INFO_BUFFERING_START and MEDIA_INFO_BUFFERING_END; the
     * info listener below compares against the framework constants directly.
     */
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    /**
     * Message codes posted to the caller's Handler through PlayerMsgUtil to show or hide buffering
     * and to report a playback error.
     */
    public static final int MESSAGE_BUFFERING_START = 2001;
    public static final int MESSAGE_BUFFERING_END = 2002;
    public static final int MESSAGE_PLAY_ERROR = 2003;

    /**
     * Static, so the service set by setService is shared by every instance; sendMessage
     * dereferences it, so it must be set before any send method runs.
     */
    private static CoreService mService;
    /**
     * Teacher mode makes getLectureResourceUrl write the page back onto the source and makes
     * selectView announce each shown position through sendCommand.
     */
    private boolean mIsteacher = false;
    private boolean isGroupChat = true;
    private boolean mHasSend;

    private Context mContext;
    private Activity mActivity;
    private ImageView mImageView;
    private VideoView mVideoView;

    private String mLoginUserId;
    private String mLoginNickName;
    private String mUseId;

    /**
     * sourceId, resOrder, pageNumber and latestResOrder are all -1 after a new list is loaded;
     * pageNumber is 1-based once a position is set.
     */
    private int sourceId;//-1:nosource
    private int resOrder;
    /**
     * Order of the resource left by a forward move or by switchSource, so a backward flip from
     * page 1 returns to it; -1 means there is nothing to return to.
     */
    private int latestResOrder;
    private int pageNumber;
    /**
     * Copied from the source type by getLectureResourceUrl and getLectureResourceUrlEx; selectView
     * uses the VideoView for 2, the ImageView for 1, 3 and 5, and only logs any other value.
     */
    private int synType;//-1：异常，1："doc", 2："video", 3："pdf", 4："audio" 5. image
    private Friend mFriend = null;
    /**
     * Holds the type and content of the most recent resource, question or test command for
     * getLastCommand; the one instance is reused on every send.
     */
    private Command mLivingCmd = new Command();
    private long mStartTime;

    /**
     * Path or URL currently loaded in the VideoView; selectView compares against it to choose
     * between seek/resume and a full reload, and an empty value forces the next reload.
     */
    private String mVideoResUrl = "";
    /**
     * Read in onPrepared to decide whether a freshly loaded video starts by itself.
     */
    private boolean mVideoAutoPlayFlag = false;
    private int mMaxVolume = 0;
    private int mCurrentVolume = 0;
    /**
     * Music-stream level saved by setVolume before lowering it; 0 means there is nothing to
     * restore.
     */
    private int mPrimaryVolume = 0;
    private boolean isChangeVolume = false;
    private AudioManager mAudioManager;

    /**
     * Gates volume lowering and most send methods; the caller sets it through setLiveIsOpening.
     */
    private boolean mLiveIsOpening = false;

    public void setPlayMode(boolean isTeacher) {
        mIsteacher = isTeacher;
    }

    public boolean getPlayMode() {
        return mIsteacher;
    }

    public void setLectureId(String lectureId) {
        this.lectureId = lectureId;
    }

    public String getLectureId() {
        return lectureId;
    }

    /**
     * 课程直播/录制id
     *
     * @param liveId 课程直播/录制id
     */
    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    /**
     * 课程直播/录制id
     *
     * @return 课程直播/录制id
     */
    public String getLiveId() {
        return liveId;
    }

    /**
     * 课件当前页
     *
     * @return 课件当前页
     */
    public int getPageNumber() {
        return pageNumber;
    }

    /**
     * Source id
     *
     * @return source id
     */
    public int getSourceId() {
        return sourceId;
    }

    /**
     * 设置上下文环境
     *
     * @param context 上下文
     */
    public void setContext(Context context, Activity activity) {
        this.mContext = context;
        // mContext is later used for broadcasts, toasts, the audio service and unbinding in
        // release, so it must be set before selectView or any send.
        this.mActivity = activity;
        // Bind asynchronous service
        bindResDownloadService(mContext);
    }

    /**
     * 设置导师，学生登录信息
     *
     * @param loginUserId  登录用户id
     * @param loginNickName 登录用户昵称
     * @param useId        用户id
     */
    public void setSendParameter(String loginUserId, String loginNickName,
                                 String useId) {
        this.mLoginUserId = loginUserId;
        this.mLoginNickName = loginNickName;
        this.mUseId = useId;
    }

    /**
     * 设置service
     *
     * @param service service
     */
    public void setService(CoreService service) {
        mService = service;
    }

    /**
     * 设置ImageView，videoview控件
     *
     * @param fullScreenIM   全屏ImageView控件
     * @param fullScreenVideo 全屏videoview 控件
     */
    public void setView(ImageView fullScreenIM,
                        VideoView fullScreenVideo) {
        // Installs the listeners with a null Handler, which is passed on to PlayerMsgUtil for
        // every buffering and error message.
        setView(fullScreenIM, fullScreenVideo, null);
    }

    public void setView(ImageView fullScreenIM,
                        VideoView fullScreenVideo, Handler handler) {
        // Hides the previous VideoView before switching so a replaced view does not stay on
        // screen; listeners are then attached to the new view only.
        if (mVideoView != null) {
            mVideoView.setVisibility(View.GONE);
        }
        mImageView = fullScreenIM;
        mVideoView = fullScreenVideo;
        initVideoViewListener(handler);
    }

    /**
     * Wires the prepared, error, info and completion callbacks of the current VideoView; the
     * callbacks read and clear mVideoResUrl and mVideoAutoPlayFlag, the state shared with
     * selectView, and post messages to handler. Does nothing when no VideoView is set.
     */
    private void initVideoViewListener(final Handler handler) {
        if (mVideoView != null) {
            mVideoView
                    .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer playerMp) {
                            Log.e(TAG, "  ....videoView..onPrepared");
                            // A video loaded without auto play stays prepared but stopped until
                            // selectView calls start.
                            if (mVideoAutoPlayFlag) {
                                if (mVideoResUrl.contains("http://")) {
                                    PlayerMsgUtil.sendBufferingMsg(handler,
                                            MESSAGE_BUFFERING_END, 1);
                                } else {
                                    if (mLiveIsOpening) {
                                        setVolume();
                                    }
                                    playerMp.start();
                                }
                            }
                        }
                    });

            mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.e(TAG, "  ..video.onError");
                    if (mp.isPlaying()) {
                        mp.stop();
                    }
                    // Resetting the player and clearing mVideoResUrl makes the next selectView
                    // take the reload path instead of seeking a failed player.
                    mp.reset();
                    mVideoResUrl = "";
                    mVideoAutoPlayFlag = false;
                    PlayerMsgUtil.sendPlayErrorMsg(handler,
                            MESSAGE_PLAY_ERROR, VIDEO_PLAY_ERROR);
                    return false;
                }
            });

            mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
                    if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        Log.e(TAG, "videoView onInfo: MEDIAPLAYER_BUFFERING_START");
                        PlayerMsgUtil.sendBufferingMsg(handler,
                                MESSAGE_BUFFERING_START, 1);
                    } else if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        // Pauses on buffering end before reporting it, so playback does not resume
                        // by itself after a stall.
                        mVideoView.pause();
                        Log.e(TAG, "videoView onInfo: MEDIAPLAYER_BUFFERING_END");
                        PlayerMsgUtil.sendBufferingMsg(handler,
                                MESSAGE_BUFFERING_END, 1);
                    }
                    return false;
                }
            });
            mVideoView
                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(android.media.MediaPlayer mp) {
                            // Releases the player once the clip ends, so the next selection reloads.
                            mVideoView.stopPlayback();
                            mVideoResUrl = "";
                        }
                    });
        }
    }

    /**
     * 获取当前资源order
     *
     * @return 当前资源order
     */
    public int getResOrder() {
        return resOrder;
    }

    /**
     * 获取课程资源URL，资源存储相对路径
     * 注：本地课程内部方法，请不要在其它类中调用
     *
     * @param resOrder 资源order
     * @param page     资源page
     * @return 课程资源URL，资源存储相对路径
     */
    public Map<String, String> getLectureResourceUrl(int resOrder, int page) {
        Map<String, String> retMap = null;
        LectureSource lectureSource;
        // Returns null without touching state when no list is loaded or resOrder is outside
        // 0..size-1; this is how getCurrentResource yields null right after a list is loaded.
        // Otherwise the given order and page become the current position.
        if ((mSourceList != null) && (resOrder >= 0)
                && (resOrder < mSourceList.size())) {
            lectureSource = mSourceList.get(resOrder);
            sourceId = lectureSource.getId();
            this.resOrder = resOrder;
            pageNumber = page;
            // Only teacher mode writes the page back onto the shared LectureSource.
            if (mIsteacher) {
                lectureSource.setLastestPage(pageNumber);
            }
            String str = lectureSource.getPublishurl();
            // Path is liveId/sourceId/file name after the last "/" of the publish URL: live 12,
            // source 7 and "a/b/slides.png" give "12/7/slides.png"; with no "/" the whole URL is
            // the name.
            String resSubPath = liveId + File.separator
                    + lectureSource.getId() + File.separator
                    + str.substring(str.lastIndexOf("/") + 1);

            synType = lectureSource.getType();
            retMap = new HashMap<String, String>();

            if ((synType == 1) || (synType == 2)) {
                retMap.put("resSubPath", resSubPath);
                if (synType == 2) {
                    String resUrl = "";
                    // Absolute http or https publish URLs are used as they are; anything else is
                    // treated as relative and prefixed with the configured downloadUrl.
                    if (lectureSource.getPublishurl().contains("http://") || lectureSource.getPublishurl().contains("https://")) {
                        resUrl = lectureSource.getPublishurl();
                    } else {
                        resUrl = MyApplication.getInstance().getConfig()
                                .downloadUrl
                                + lectureSource.getPublishurl();
                    }
                    retMap.put("resUrl", resUrl);
                } else {
                    // Type 1 has only a local path; an empty resUrl tells selectView there is
                    // nothing to stream.
                    retMap.put("resUrl", "");
                }
            } else if ((synType == 3) || (synType == 5)) {
                // Paged types swap the file name for the page number plus the original extension:
                // "12/7/slides.png" at page 3 becomes "12/7/3.png". The publish URL must contain a
                // "." here, or substring receives -1 and throws.
                resSubPath = resSubPath.substring(0, resSubPath.lastIndexOf("/"))
                        + File.separator
                        + page
                        + str.substring(str.lastIndexOf("."));
                retMap.put("resSubPath", resSubPath);
                retMap.put("resUrl", "");
            } else {
                // Other types still get a map, holding empty strings rather than null.
                retMap.put("resSubPath", "");
                retMap.put("resUrl", "");
            }
        }
        return retMap;
    }

    /**
     * Same mapping as getLectureResourceUrl but finds the source by id, taking the first match;
     * returns null and leaves state unchanged when no list is loaded or the id is absent, and
     * never writes the latest page back in teacher mode.
     */
    public Map<String, String> getLectureResourceUrlEx(int resourseId, int page) {
        Map<String, String> retMap = null;
        LectureSource lectureSource = null;

        if (mSourceList == null) {
            return retMap;
        }
        int order = 0;
        for (int i = 0; i < mSourceList.size(); i++) {
            LectureSource source = mSourceList.get(i);
            if (source.getId() == resourseId) {
                lectureSource = source;
                order = i;
                break;
            }
        }

        if (lectureSource != null) {
            sourceId = lectureSource.getId();
            resOrder = order;
            pageNumber = page;
            String str = lectureSource.getPublishurl();
            String resSubPath = liveId + File.separator
                    + lectureSource.getId() + File.separator
                    + str.substring(str.lastIndexOf("/") + 1);

            synType = lectureSource.getType();
            retMap = new HashMap<String, String>();

            if ((synType == 1) || (synType == 2)) {
                retMap.put("resSubPath", resSubPath);
                if (synType == 2) {
                    String resUrl = "";
                    if (lectureSource.getPublishurl().contains("http://") || lectureSource.getPublishurl().contains("https://")) {
                        resUrl = lectureSource.getPublishurl();
                    } else {
                        resUrl = MyApplication.getInstance().getConfig()
                                .downloadUrl
                                + lectureSource.getPublishurl();
                    }
                    retMap.put("resUrl", resUrl);
                } else {
                    retMap.put("resUrl", "");
                }
            } else if ((synType == 3) || (synType == 5)) {
                resSubPath = resSubPath.substring(0, resSubPath.lastIndexOf("/"))
                        + File.separator
                        + page
                        + str.substring(str.lastIndexOf("."));
                retMap.put("resSubPath", resSubPath);
                retMap.put("resUrl", "");
            } else {
                retMap.put("resSubPath", "");
                retMap.put("resUrl", "");
            }
        }
        return retMap;
    }

    /**
     * 资源翻页
     *
     * @param resOrder 资源order
     * @return 资源本地存储相对路径
     */
    public String switchSource(int resOrder) {
        // Remembers the resource being left so that flipping back from page 1 of the new one
        // returns here, then opens the new one at its recorded latest page through pageFilp(0).
        latestResOrder = this.resOrder;
        // Not range-checked here; pageFilp(0) reads mSourceList.get(resOrder), so resOrder must be
        // a valid index.
        this.resOrder = resOrder;
        return pageFilp(0);
    }

    /**
     * 页面翻页
     *
     * @param stepLength 步长
     * @return 资源本地存储相对路径
     */
    public String pageFilp(int stepLength) {
        // Steps one page back for -1, reopens the current resource at its latest page for 0, or
        // steps one page forward for 1, crossing into the neighbouring resource at the edges, then
        // resolves the position through getLectureResourceUrl. Any other step only re-resolves the
        // current position. Returns null when no list is loaded or the position is out of range.
        String localSavePath = null;

        if (mSourceList != null) {
            LectureSource lectureSource;
            int size = mSourceList.size();
            switch (stepLength) {
                case -1:
                    // At or before the first resource: step back a page while above 1; on page 1
                    // either stay at order 0 page 1 or, if a resource was left by a forward move,
                    // return to it.
                    if (resOrder <= 0) {
                        lectureSource = mSourceList.get(0);
                        if (pageNumber > 1) {
                            resOrder = 0;
                            pageNumber--;
                        } else {
                            // latestResOrder -1 means nothing to return to, so the position pins
                            // at page 1 of the first resource.
                            if (latestResOrder == -1) {
                                resOrder = 0;
                                pageNumber = 1;
                            } else {
                                resOrder = latestResOrder;
                                // Cleared after use so the jump back happens once; the next
                                // backward flip on page 1 walks to the previous order instead.
                                latestResOrder = -1;
                                lectureSource = mSourceList.get(resOrder);
                                pageNumber = lectureSource.getLatestPage();
                                if (pageNumber == -1) {
                                    pageNumber = 1;
                                }
                            }
                        }
                    } else {
                        if (pageNumber > 1) {
                            pageNumber--;
                        } else {
                            // Without a remembered resource, going back from page 1 enters the
                            // previous order at its latest page, or at its last page (getPage)
                            // when the latest page is -1: order 2 page 1, with order 1 at latest
                            // -1 and 4 pages, goes to order 1 page 4.
                            if (latestResOrder == -1) {
                                resOrder--;
                                lectureSource = mSourceList.get(resOrder);
                                if (lectureSource.getLatestPage() != -1) {
                                    pageNumber = lectureSource.getLatestPage();
                                } else {
                                    pageNumber = lectureSource.getPage();
                                }
                            } else {
                                // Trace: at order 0 page 5 of 5 a forward flip sets latestResOrder
                                // 0 and moves to order 1 page 1; a backward flip there returns to
                                // order 0 at its latest page and resets latestResOrder to -1.
                                resOrder = latestResOrder;
                                latestResOrder = -1;
                                lectureSource = mSourceList.get(resOrder);
                                pageNumber = lectureSource.getLatestPage();
                                if (pageNumber == -1) {
                                    pageNumber = 1;
                                }
                            }
                        }
                    }
                    break;
                case 0:
                    // Requires resOrder to index the list; after prepareSourceList it is -1, so
                    // switchSource must set it first.
                    lectureSource = mSourceList.get(resOrder);
                    pageNumber = lectureSource.getLatestPage();
                    if (pageNumber == -1) {
                        pageNumber = 1;
                    }
                    break;
                case 1:
                    // On the last resource the page grows up to getPage() and then stays there;
                    // resOrder is also clamped to size-1 if it was beyond.
                    if (resOrder >= (size - 1)) {
                        lectureSource = mSourceList.get(size - 1);
                        if (pageNumber < lectureSource.getPage()) {
                            pageNumber++;
                        } else {
                            pageNumber = lectureSource.getPage();
                        }
                        resOrder = size - 1;
                    } else {
                        lectureSource = mSourceList.get(resOrder);
                        if (pageNumber < lectureSource.getPage()) {
                            pageNumber++;
                        } else {
                            // Moving past the last page of a resource remembers it in
                            // latestResOrder and starts the next one at page 1.
                            latestResOrder = resOrder;
                            resOrder++;
                            pageNumber = 1;
                        }
                    }
                    break;
                default:
                    break;
            }
            // Also updates sourceId and, in teacher mode, the source's latest page as a side
            // effect.
            Map<String, String> retMap = getLectureResourceUrl(resOrder,
                    pageNumber);
            if (retMap != null) {
                localSavePath = retMap.get("resSubPath");
            }
        }
        return localSavePath;
    }

    /**
     * 获取当前资源本地路径
     *
     * @return 资源本地存储路径
     */
    public String getCurrentResource() {
        String localSavePath = null;

        // Returns null while resOrder is -1, which sends selectView into its path-not-found
        // branch.
        Map<String, String> retMap = getLectureResourceUrl(resOrder, pageNumber);
        if (retMap != null) {
            localSavePath = retMap.get("resSubPath");
        }
        return localSavePath;
    }

    public void setLiveIsOpening(boolean flag) {
        mLiveIsOpening = flag;
    }

    /**
     * 根据资源路径查找文件，或下载
     * Find files or download by Res Path
     *
     * @param resSubPath 资源本地存储相对路径
     */
    public void selectView(String resSubPath) {
        // Shorthand for no seek, auto play, no update check, no stream URL and no Handler.
        selectView(resSubPath, 0, true, false);
    }

    /**
     * 根据资源路径查找文件，或下载
     * Find files or download by Res Path
     *
     * @param resSubPath        资源本地存储相对路径
     * @param resSeekPos        资源快进位置
     * @param autoPlay          true自动播放 false不自动播放
     * @param resUpdateCheckFlag true更新检测 false非更新检测
     */
    public void selectView(String resSubPath, int resSeekPos,
                           boolean autoPlay, boolean resUpdateCheckFlag) {
        // A null resUrl means a missing video file returns early instead of streaming.
        selectView(resSubPath, null, resSeekPos, autoPlay,
                resUpdateCheckFlag, null);
    }

    /**
     * 根据资源路径查找文件，或下载
     * Find files or download by Res Path
     *
     * @param resSubPath        资源本地存储相对路径
     * @param resUrl            资源下载URL
     * @param resSeekPos        资源快进位置
     * @param bAutoPlay         true自动播放 false不自动播放
     * @param resUpdateCheckFlag true更新检测 false非更新检测
     */
    public void selectView(String resSubPath, String resUrl, int resSeekPos, boolean bAutoPlay,
                           boolean resUpdateCheckFlag, Handler handler) {
        // Serialised on this instance so concurrent selections cannot interleave view changes and
        // mVideoResUrl updates.
        synchronized (this) {
            boolean bExist = false;
            // A null path is reported by broadcast, and if neither view is visible the ImageView
            // is shown.
            if (resSubPath == null) {
                Intent intent = new Intent();
                intent.setAction(Constants.RESOURCE_PATH_NO_EXIST);
                mContext.sendBroadcast(intent);
                if (!((mVideoView.getVisibility() == View.VISIBLE) || (mImageView.getVisibility() == View.VISIBLE))) {
                    mImageView.setVisibility(View.VISIBLE);
                }
            } else {
                // Files live in a "source" folder under the downloads dir, at the relative path
                // built by getLectureResourceUrl.
                String localSavePath = AppDirsUtil.getDownloadsDir() + File.separator + "source" + File.separator
                        + resSubPath;
                File file = new File(localSavePath);
                if (!file.exists()) {
                    bExist = false;
                } else {
                    bExist = true;
                }

                // A missing file, or an explicit update check even for an existing one, triggers
                // download handling.
                if (!bExist || resUpdateCheckFlag) {
                    if (synType == 1 || synType == 5 || synType == 3) {
                        PlayerMsgUtil.sendBufferingMsg(handler,
                                MESSAGE_BUFFERING_START, 1);
                    }
                    // Download
                    Log.e(TAG, " file is not exists " + localSavePath);
                    // Notify the download
                    Intent intent = new Intent();
                    intent.setAction(Constants.RESOURCE_NO_EXIST);
                    mContext.sendBroadcast(intent);

                    // Check the download task
                    if (mDownloadServiceBind && mDownloadService != null) {
                        // With the service bound the task is checked now; otherwise
                        // mRecheckDownloadTaskFlag is set to 1, and checkDownloadTask sets it to 2
                        // when it runs.
                        checkDownloadTask();
                    } else {
                        mRecheckDownloadTaskFlag = 1;
                    }
                    // Image types stop here, so an update check on an existing image returns
                    // without redisplaying it; video continues only when a stream URL is given.
                    if ((synType == 1) || (synType == 5) || (synType == 3)) {
                        return;
                    } else if (synType == 2) {
                        if (resUrl == null || resUrl.isEmpty()) {
                            return;
                        }
                    }
                }
                // Reported apart from the missing case, so an existing video under an update check
                // with a stream URL fires both broadcasts.
                if (bExist) {
                    Intent intent = new Intent();
                    intent.setAction(Constants.RESOURCE_EXIST);
                    mContext.sendBroadcast(intent);
                }

                if (synType == 2) {// For video
                    // Set the source is invisible
                    mImageView.clearAnimation();
                    mImageView.setVisibility(View.GONE);
                    mVideoView.setVisibility(View.VISIBLE);
                    // The local file is used whenever it exists; otherwise the stream URL.
                    String fileUrl = bExist ? localSavePath : resUrl;
                    Log.e(TAG, "1 " + this.mVideoResUrl);
                    Log.e(TAG, "2 " + fileUrl);
                    // Same source as already loaded: only seek and play or pause, with no reload;
                    // the seek runs only when resSeekPos differs from the current position in
                    // milliseconds.
                    if (fileUrl.equals(mVideoResUrl)) {
                        Log.e(TAG, ".videoview.seekpos " + resSeekPos + "  curPos:" + mVideoView.getCurrentPosition());
                        if (resSeekPos != mVideoView.getCurrentPosition()) {
                            mVideoView.seekTo(resSeekPos);
                        }

                        if (bAutoPlay) {
                            if (!mVideoView.isPlaying()) {
                                Log.e(TAG, ".videoview.call start..url is same as" + " " + fileUrl);
                                if (mLiveIsOpening) {
                                    setVolume();
                                }
                                mVideoView.start();
                            } else {
                                if (mLiveIsOpening) {
                                    setVolume();
                                }
                            }
                        } else {
                            mVideoView.pause();
                            Log.e(TAG, ".videoview.pause video play ");
                        }
                        // Stored so a later onPrepared follows the latest request.
                        mVideoAutoPlayFlag = bAutoPlay;
                    } else {
                        if (mVideoView.isPlaying()) {
                            // Volume is restored only when playback was running at the switch.
                            mVideoView.stopPlayback();
                            if (mLiveIsOpening) {
                                restoreVolume();
                            }
                        }
                        mVideoResUrl = fileUrl;
                        mVideoAutoPlayFlag = bAutoPlay;
                        Log.e(TAG, "videopath " + fileUrl);
                        if (!bExist && bAutoPlay) {
                            PlayerMsgUtil.sendBufferingMsg(handler,
                                    MESSAGE_BUFFERING_START, 1);
                        }
                        mVideoView.setVideoURI(Uri.parse(fileUrl));
                        // A zero position skips the seek, since a fresh load starts at the
                        // beginning.
                        if (resSeekPos > 0) {
                            mVideoView.seekTo(resSeekPos);
                        }
                    }
                    mVideoView.requestFocus();
                    // Sent whether the file was local or streamed; sendCommand itself does nothing
                    // unless live.
                    if (mIsteacher) {
                        sendCommand(resOrder, pageNumber);
                    }
                } else if ((synType == 3) || (synType == 5) || (synType == 1)) {// For image
                    // Display the image before, first stop video playing
                    if (mVideoView.isPlaying()) {
                        // Only a playing video is cleared; a paused one keeps mVideoResUrl, so
                        // returning to it later takes the seek/resume path.
                        Log.e(TAG, "set mVideoResUrl to empty");
                        mVideoResUrl = "";
                        mVideoAutoPlayFlag = false;
                        mVideoView.stopPlayback();
                        if (mLiveIsOpening) {
                            restoreVolume();
                        }
                    }

                    mVideoView.setVisibility(View.GONE);
                    mImageView.setVisibility(View.VISIBLE);

                    if (mIsteacher) {
                        sendCommand(resOrder, pageNumber);
                    }
                    ImageLoader.getInstance().displayImage("file://" + localSavePath, mImageView, setFailImage());
                } else {
                    // Do nothing
                    Log.e("mjn selectView", String.valueOf(synType));
                }
            }
        }
    }

    /**
     * 直播指令发送
     *
     * @param resOrder   资源Order
     * @param pageNumber 资源page
     */
    public void sendCommand(int resOrder, int pageNumber) {
        // Content is the 1-based order and the page joined by "@": resOrder 0, page 2 gives "1@2".
        // Recorded with code 3 and sent as a type 401 chat message.
        if (mLiveIsOpening) {
            String content = String.valueOf(resOrder + 1) + "@"
                    + String.valueOf(pageNumber);
            mLivingCmd.setType(ScriptCommandType.TYPE_RESOURCE);
            mLivingCmd.setContent(content);
            CommandDao commandDao = CommandDao.getInstance();
            // lectureId must parse as an integer or Integer.valueOf throws NumberFormatException;
            // the same holds for every recording method below.
            commandDao.addCommand(Integer.valueOf(lectureId),
                    System.currentTimeMillis(), 3, content);
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setType(401);
            chatMessage.setContent(content);
            chatMessage.setFromUserName(mLoginNickName);
            chatMessage.setFromUserId(mLoginUserId);
            chatMessage.setTimeSend(TimeUtils.sk_time_current_time());
            sendMessage(chatMessage);
        }
    }

    /**
     * 指令发送
     */
    public void sendQuestion(String content) {
        // Empty or null content is dropped; a question is recorded with code 2 and sent as type
        // 402.
        if (!TextUtils.isEmpty(content)&&mLiveIsOpening) {
            mLivingCmd.setType(ScriptCommandType.TYPE_QUESTION);
            mLivingCmd.setContent(content);
            CommandDao commandDao = CommandDao.getInstance();
            commandDao.addCommand(Integer.valueOf(lectureId),
                    System.currentTimeMillis(), 2, content);
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setType(402);
            chatMessage.setContent(content);
            chatMessage.setFromUserName(mLoginNickName);
            chatMessage.setFromUserId(mLoginUserId);
            chatMessage.setTimeSend(TimeUtils.sk_time_current_time());
            sendMessage(chatMessage);
        }
    }

    public long getmStartTime() {
        return mStartTime;
    }

    /**
     * 直播开始指令发送
     */
    public void sendStartLive() {
        if (mLiveIsOpening) {
            // Taken before anything is recorded; getmStartTime returns 0 until a live start.
            mStartTime = System.currentTimeMillis();
            // The position is recorded only once a resource is open, but the type 404 start
            // message goes out either way.
            if ((resOrder != -1) && (pageNumber != -1)) {
                String content = String.valueOf(resOrder + 1) + "@"
                        + String.valueOf(pageNumber);
                Log.e("sendStartLive", content);
                mLivingCmd.setType(ScriptCommandType.TYPE_RESOURCE);
                mLivingCmd.setContent(content);
                CommandDao commandDao = CommandDao.getInstance();
                commandDao.addCommand(Integer.valueOf(lectureId),
                        System.currentTimeMillis(), 3, content);
            }
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setType(404);
            chatMessage.setContent("start live");
            chatMessage.setFromUserName(mLoginNickName);
            chatMessage.setFromUserId(mLoginUserId);
            chatMessage.setTimeSend(TimeUtils.sk_time_current_time());
            sendMessage(chatMessage);
        }
    }

    /**
     * 抢答
     */
    public void sendUpdateQuestion() {
        // Sent without checking mLiveIsOpening, like the end, join, leave and break-end messages.
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setType(403);
        chatMessage.setContent(null);
        chatMessage.setFromUserName(mLoginNickName);
        chatMessage.setFromUserId(mLoginUserId);
        chatMessage.setTimeSend(TimeUtils.sk_time_current_time());
        sendMessage(chatMessage);
    }

    /**
     * 直播结束指令发送
     */
    public void sendEndLive() {
        CommandDao commandDao = CommandDao.getInstance();
        // Recorded with code 0 and empty content, whatever the live flag.
        commandDao.addCommand(Integer.valueOf(lectureId),
                System.currentTimeMillis(), 0, "");
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setType(405);
        chatMessage.setContent(null);
        chatMessage.setFromUserName(mLoginNickName);
        chatMessage.setFromUserId(mLoginUserId);
        chatMessage.setTimeSend(TimeUtils.sk_time_current_time());
        sendMessage(chatMessage);
    }

    /**
     * 进入 离开
     *
     * @param content 内容
     */
    public void sendJoinNotice(String content) {
        // sendJoinNotice, sendJoin and sendExit build identical type 10 messages; only the
        // caller's content differs.
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setType(10);
        chatMessage.setContent(content);
        chatMessage.setFromUserName(mLoginNickName);
        chatMessage.setFromUserId(mLoginUserId);
        chatMessage.setTimeSend(TimeUtils.sk_time_current_time());
        sendMessage(chatMessage);
    }

    /**
     * 进入
     *
     * @param content 内容
     */
    public void sendJoin(String content) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setType(10);
        chatMessage.setContent(content);
        chatMessage.setFromUserName(mLoginNickName);
        chatMessage.setFromUserId(mLoginUserId);
        chatMessage.setTimeSend(TimeUtils.sk_time_current_time());
        sendMessage(chatMessage);
    }

    /**
     * 离开
     *
     * @param content 内容
     */
    public void sendExit(String content) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setType(10);
        chatMessage.setContent(content);
        chatMessage.setFromUserName(mLoginNickName);
        chatMessage.setFromUserId(mLoginUserId);
        chatMessage.setTimeSend(TimeUtils.sk_time_current_time());
        sendMessage(chatMessage);
    }

    /**
     * 测验指令发送
     *
     * @param examId 测验id
     */
    public void sendTest(String examId) {
        if (mLiveIsOpening) {
            // Recorded with code 4 and sent as type 406 carrying the exam id.
            String content = String.valueOf(examId);
            mLivingCmd.setType(ScriptCommandType.TYPE_TEST);
            mLivingCmd.setContent(content);
            CommandDao commandDao = CommandDao.getInstance();
            commandDao.addCommand(Integer.valueOf(lectureId),
                    System.currentTimeMillis(), 4, content);
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setType(406);
            chatMessage.setContent(examId);
            chatMessage.setFromUserName(mLoginNickName);
            chatMessage.setFromUserId(mLoginUserId);
            chatMessage.setTimeSend(TimeUtils.sk_time_current_time());
            sendMessage(chatMessage);
        }
    }

    /**
     * 休息指令发送
     */
    public void sendBreak() {
        if (mLiveIsOpening) {
            // Records code 5 with content "PAUSED" through recordLivingPauseCmd before sending
            // type 407.
            recordLivingPauseCmd();
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setType(407);
            chatMessage.setContent(null);
            chatMessage.setFromUserName(mLoginNickName);
            chatMessage.setFromUserId(mLoginUserId);
            chatMessage.setTimeSend(TimeUtils.sk_time_current_time());
            sendMessage(chatMessage);
        }
    }

    /**
     * 休息结束指令发送
     */
    public void sendBreakEnd() {
        // Re-records the current position as a code 3 command; the type 408 message is sent even
        // when no position is set.
        if ((resOrder != -1) && (pageNumber != -1)) {
            String content = String.valueOf(resOrder + 1) + "@"
                    + String.valueOf(pageNumber);
            mLivingCmd.setType(ScriptCommandType.TYPE_RESOURCE);
            mLivingCmd.setContent(content);
            CommandDao commandDao = CommandDao.getInstance();
            commandDao.addCommand(Integer.valueOf(lectureId),
                    System.currentTimeMillis(), 3, content);
        }
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setType(408);
        chatMessage.setContent(null);
        chatMessage.setFromUserName(mLoginNickName);
        chatMessage.setFromUserId(mLoginUserId);
        chatMessage.setTimeSend(TimeUtils.sk_time_current_time());
        sendMessage(chatMessage);
    }

    /**
     * 记录导出课件的pause指令
     */
    public void recordLivingPauseCmd() {

        CommandDao commandDao = CommandDao.getInstance();
        commandDao.addCommand(Integer.valueOf(lectureId),
                System.currentTimeMillis(), 5, "PAUSED");

        commandDao.getLectureCommands(Integer
                .valueOf(lectureId));
    }

    /**
     * 记录导出课堂测试结束时的的指令
     */
    public void recordTestEndCmd() {
        // Same code 3 position record as sendCommand, without a chat message or a live check.
        if ((resOrder != -1) && (pageNumber != -1)) {
            String content = String.valueOf(resOrder + 1) + "@"
                    + String.valueOf(pageNumber);
            mLivingCmd.setType(ScriptCommandType.TYPE_RESOURCE);
            mLivingCmd.setContent(content);
            CommandDao commandDao = CommandDao.getInstance();
            commandDao.addCommand(Integer.valueOf(lectureId),
                    System.currentTimeMillis(), 3, content);
        }
    }

    /**
     * 获取最近一条指令
     *
     * @return 返回Command
     */
    public Command getLastCommand() {
        // Returns the shared instance, so later sends change what an earlier caller holds.
        return mLivingCmd;
    }

    /**
     * 发送消息
     *
     * @param chatMessage 消息
     * @return 0
     */
    public int sendMessage(ChatMessage chatMessage) {

        // The friend row is looked up once and cached; a failed lookup shows a toast, but the
        // message is still sent.
        if (mFriend == null) {
            mFriend = FriendDao.getInstance().getFriend(mLoginUserId, mUseId);

            if (mFriend == null) {
                ToastUtil.showToast(mContext, "读取数据失败！");
            }
        }

        // A room talk time later than now, in epoch seconds, blocks sending; the row is reloaded
        // first so a changed value is seen, and if it is still later the message is dropped with
        // 0.
        if (mFriend != null
                && mFriend.getRoomTalkTime() > System.currentTimeMillis() / 1000) {
            mFriend = FriendDao.getInstance().getFriend(mLoginUserId, mUseId);

            if (mFriend != null
                    && mFriend.getRoomTalkTime() > System.currentTimeMillis() / 1000) {
                return 0;
            }
        }

        mHasSend = true;
        // Packet id is a random UUID with the hyphens removed, 32 hex characters.
        chatMessage.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        // Stored locally before sending, keyed by mLoginUserId and mUseId.
        ChatMessageDao.getInstance().saveNewSingleChatMessage(mLoginUserId,
                mUseId, chatMessage);
        // Sent as a multi-user chat message to mUseId; the return value is 0 on every path.
        mService.sendMucChatMessage(this.mUseId, chatMessage);
        return 0;
    }

    /**
     * 销毁
     */
    public void release() {
        // Volume is restored only when this class lowered it and the live flag is still set.
        if (isChangeVolume && mLiveIsOpening) {
            restoreVolume();
        }
        // Unbind asynchronous service
        unbindResDownloadService(mContext);
    }

    /**
     * 设置crouse的资源列表
     *
     * @param list 资源列表
     * @return true:prepare ok;false:prepare fail
     */
    @Override
    public boolean prepareSourceList(List<LectureSource> list) {
        // A new list drops the old position; getCurrentResource returns null until switchSource
        // opens a resource.
        sourceId = -1;
        resOrder = -1;
        pageNumber = -1;
        latestResOrder = -1;
        return super.prepareSourceList(list);
    }

    @Override
    public void setmStudentSourceList(List<LectureSource> srcList) {
        // Same position reset as prepareSourceList, applied to the student list.
        sourceId = -1;
        resOrder = -1;
        pageNumber = -1;
        latestResOrder = -1;
        super.setmStudentSourceList(srcList);
    }


    /**
     * Check the download task
     */
    @Override
    protected void checkDownloadTask() {
        // The download task is exists and no change: only set the current source.
        // Otherwise add a new download task.
        if (mDownloadService.isDownloadTaskExist(Integer.valueOf(liveId))
                && !mDownloadService.updateCheck(Integer.valueOf(liveId),
                mSourceList)) { // Download task exists and no change
            // Set the source of a download task is being downloaded
            mDownloadService.setLectureCurrentRes(Integer.valueOf(liveId),
                    sourceId, pageNumber);
        } else {
            // Reset the source list which is downloading, and start downloading
            mDownloadService.addDownloadTask(Integer.valueOf(liveId), mSourceList, sourceId, pageNumber);
        }
        // Marks that the check has run, replacing the 1 left by selectView when the service was
        // not bound.
        mRecheckDownloadTaskFlag = 2;
    }

    /**
     * Suspend the download task of the current live
     */
    public void suspendCurrentTask() {
        if (mDownloadServiceBind && mDownloadService != null) {
            // Does nothing until the download service is bound.
            mDownloadService.suspendDownloadTask(Integer.valueOf(liveId));
        }
    }

    /**
     * Clears the position and video state without touching the source list or the VideoView, so
     * the next selectView reloads any video.
     */
    public void resetSelfLearningPlayingData() {
        sourceId = -1;
        resOrder = -1;
        pageNumber = -1;
        latestResOrder = -1;
        mVideoResUrl = "";
        Log.e(TAG, "set mVideoResUrl to empty");
        mVideoAutoPlayFlag = false;
    }

    public void resetVideoViewAutoPlayFlag() {
        // Keeps the loaded clip but stops onPrepared from starting it.
        mVideoAutoPlayFlag = false;
    }

    public void resetVideoViewPlayUrl() {
        // Forces the next selectView to reload even the same URL.
        mVideoResUrl = "";
    }

    public static DisplayImageOptions setFailImage() {
        // Builds new options on each call; a failed image load shows the download-failed drawable.
        return new DisplayImageOptions.Builder().showImageOnFail(R.drawable.image_download_fail_icon).build();
    }

    private void setVolume() {
        // Trace: a maximum of 15 gives a target of 5; at level 9 the 9 is saved and the stream set
        // to 5; at 5 or below nothing changes and mPrimaryVolume keeps its previous value.
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        //If the current volume is not above 1/3 of the maximum volume, no adjustment is made
        if (mCurrentVolume > (mMaxVolume / 3)) {
            mPrimaryVolume = mCurrentVolume;
            // Flag 0 changes the level without showing the system volume UI.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mMaxVolume / 3, 0);
            ToastUtil.showToast(mContext, "为了提升录制质量，视频音量自动降低，视频录制完成后自动恢复");
            isChangeVolume = true;
        }
    }

    private void restoreVolume() {
        // Cleared first, so release will not restore a second time.
        isChangeVolume = false;
        if (mAudioManager == null) {
            return;
        }
        mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Restores the saved level only if the user has not moved the volume off the lowered
        // value. The saved level is cleared either way. Does nothing if setVolume never ran.
        if (mPrimaryVolume > 0) {
            //If the current volume hasn't been manually adjusted, automatically adjust it back
            if (mCurrentVolume == (mMaxVolume / 3)) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mPrimaryVolume, 0);
            }
            mPrimaryVolume = 0;
        }
    }
}
