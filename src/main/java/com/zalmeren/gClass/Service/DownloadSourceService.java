/*
 * Keeps, for each live id, an ordered list of lecture resource downloads, mirrors each task as a
 * database row through ResourceDao, and runs one background WorkThread that walks the lists and
 * starts transfers one after another. loadDataFormDb fills the map when the service is created.
 * addDownloadTask, setLectureCurrentRes and suspendDownloadTask change the lists and the "living"
 * target fields from short-lived threads, and the worker reads them under mResMapLock and
 * mSwitchResLock. A one-permit semaphore is taken before each DownloadTaskEx starts and given back
 * in the success or failure callback. Worker state is copied into SPUtils under
 * KEY_EXIT_DOWNLOAD_STATE, which onCreate and the network callbacks read to decide on a restart.
 * Progress and completion go out as broadcasts.
 */
package com.zalmeren.gClass.Service;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.NetWorkObservable;
import com.zalmeren.gClass.bean.CacheLecture;
import com.zalmeren.gClass.bean.LectureSource;
import com.zalmeren.gClass.bean.ResDownloadTask;
import com.zalmeren.gClass.bean.ResourceManager;
import com.zalmeren.gClass.bean.User;
import com.zalmeren.gClass.db.dao.CacheLectureDao;
import com.zalmeren.gClass.db.dao.ResourceDao;
import com.zalmeren.gClass.db.dao.UserDao;
import com.zalmeren.gClass.sp.SPUtils;
import com.zalmeren.gClass.sp.UserSp;
import com.zalmeren.gClass.util.AppDirsUtil;
import com.zalmeren.gClass.util.Constants;
import com.zalmeren.gClass.util.DownloadTaskEx;
import com.zalmeren.gClass.util.FileUtil;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.SystemUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Receives transfer callbacks as the listener passed to every DownloadTaskEx it creates, and
 * network callbacks once onCreate registers it with MyApplication; onDestroy unregisters it.
 */
public class DownloadSourceService extends Service implements DownloadTaskEx.FileDownloadListener, NetWorkObservable.NetWorkObserver {
    static final String TAG = "DownloadSourceService";
    /**
     * Created in onCreate and handed out by onBind; clients call getService on it and then call
     * the public methods directly.
     */
    public SourceServiceBinder mBinder;
    private WorkThread mWorkThread;
    /**
     * Key is the live id and value is a ResourceManager holding the ordered task list and the
     * summed byte size. loadDataFormDb replaces the whole map; updateDownloadResMap, the two clear
     * methods and startWorkThread change it under mResMapLock, which the worker holds for a full
     * pass.
     */
    private Map<Integer, ResourceManager> mDownloadResourceMap;
    /**
     * Live id whose tasks the worker serves first: while mLivingResDownloaded is false, entries
     * for other live ids are skipped or their loops broken off. suspendDownload sets it to -1
     * while a list is being rebuilt.
     */
    private Integer mLivingLiveId;
    /**
     * Becomes true at the end of a worker pass over the living live once its target was located;
     * every switch, add and suspend sets it back to false.
     */
    private boolean mLivingResDownloaded = true;
    /**
     * Resource id (with mResPageNo for paged types) where the worker must start on the living
     * live; null means start at the first entry.
     */
    private Integer mResId;
    private Integer mResPageNo;
    /**
     * False while the worker still has to find mResId/mResPageNo in the list; while it is false
     * every other entry of that list is skipped.
     */
    private boolean mResLocated = true;
    private static final int DOWNLOAD_TASK_MAX_NUM = 1;
    /**
     * One fair permit: the worker acquires it before each transfer and it is released in
     * onDownloadSuccess, onDownloadFailed, or right away when there is no network, so at most one
     * transfer started by the worker is in flight.
     */
    private Semaphore mTaskSemaphore = new Semaphore(DOWNLOAD_TASK_MAX_NUM, true);
    /**
     * Guards the map's structure; the worker holds it for the whole of one pass, so writers wait
     * until the pass ends.
     */
    private Lock mResMapLock = new ReentrantLock();
    /**
     * Guards the target fields and per-task state edits; the worker takes it around each single
     * task step, so switches land between steps.
     */
    private Lock mSwitchResLock = new ReentrantLock();
    /**
     * Looked up in onCreate from the user id stored in UserSp; while null the map stays empty, and
     * genDLResListAndUpdateDB and clearDownloadTask read its id without a check.
     */
    private User mLoginUser = null;
    /**
     * Volatile because the worker writes it while other threads read it, including the 200 ms
     * polling loop in stopWorkThread; holds ThreadState constants.
     */
    private volatile int mWorkThreadState = ThreadState.WAITING;
    /**
     * Read by both network callbacks: false lets downloads go on over mobile data; true makes a
     * mobile-only network stop them unless the stored preference allows it.
     */
    private boolean isNeedRemind = true;
    /**
     * Left empty: the service reacts only to the mobile-only and Wi-Fi callbacks below.
     */
    @Override
    public void onNetWorkStatusChange(boolean isConnected) {

    }

    @Override
    public void onNetWorkStatusChangeEx(boolean isConnected) {
    }

    /**
     * With reminders off the worker is started (or left running) on mobile data. With reminders on
     * and "is_allow_use_mobile_network" false, a worker whose stored state is RUNNING is stopped
     * and DOWNLOAD_AUTO_STOP is broadcast; with the preference true nothing changes here.
     */
    @Override
    public void onNetWorkStatusOnlyGPRS() {
        Log.i("aaa", "onNetWorkStatusOnlyGPRS");
        if (!isNeedRemind) {
            startWorkThread();
        } else {
            if (!SPUtils.get("is_allow_use_mobile_network", false)) {
                Log.i("aaa", "KEY_IS_ALLOW_USE_MOBILE_NETWORK");
                // Tests the persisted state, while stopWorkThread itself acts only when
                // mWorkThreadState is RUNNING; it blocks this callback's thread, polling every 200
                // ms, until the worker reports STOPPED.
                if (SPUtils.get("KEY_EXIT_DOWNLOAD_STATE", 0) == ThreadState.RUNNING) {
                    stopWorkThread();
                }
                // Sent whether or not a worker was stopped, so listeners learn that mobile
                // downloading is not allowed.
                Intent intent = new Intent();
                intent.setAction(Constants.DOWNLOAD_AUTO_STOP);
                sendBroadcast(intent);
            }
        }
    }



    /**
     * Wi-Fi always starts a worker unless one is already running, whatever the stored state.
     */
    @Override
    public void onNetWorkStatusHasWifi() {
        Log.i("aaa", "onNetWorkStatusHasWifi");
        Log.i("aaa", "wifi:" + "state:" + SPUtils.get("KEY_EXIT_DOWNLOAD_STATE", 0));
        startWorkThread();
        // The worker is started whatever the reminder flag; only the DOWNLOAD_WIFI_START broadcast
        // depends on it.
        if (isNeedRemind) {
            Intent intent = new Intent();
            intent.setAction(Constants.DOWNLOAD_WIFI_START);
            sendBroadcast(intent);
        }
    }
    /**
     * No state is changed here; the next network callback reads the new value.
     */
    public void setNeedRemind(boolean needRemind) {
        this.isNeedRemind = needRemind;
    }

    public boolean getNeedRemind() {
         return isNeedRemind;
    }

    //读取本地数据库，加载list数据
    public void loadDataFormDb(){
        // Rebuilds the map from the database for the logged-in user. Without one the map stays empty.
        mDownloadResourceMap = new HashMap<>();
        // With no logged-in user there is no id to query tasks by, so the map is left empty.
        if (mLoginUser == null) {
            return;
        }
        // For each task whose live id is not yet in the map, the inner loop scans from that index
        // to the end and gathers every task with the same live id, so a live's tasks need not be
        // adjacent. Example: live ids [7, 7, 9, 7] give 7 the tasks at 0, 1 and 3 and 9 the task
        // at 2; indexes 1 and 3 are then skipped as 7 is already mapped.
        List<ResDownloadTask> resDownloadTasks = ResourceDao.getInstance().getResDownloadTasks(mLoginUser.getUserId());
        if (resDownloadTasks == null || resDownloadTasks.size() == 0) {
            return;
        } else {
            // Remembers the live id last looked up in CacheLectureDao; it starts at 0, so a live
            // id of 0 skips the lookup and is handled as not cached.
            int tempLiveId = 0;
            for (int i = 0; i < resDownloadTasks.size(); i++) {
                ResDownloadTask downloadTask = resDownloadTasks.get(i);
                if (!mDownloadResourceMap.containsKey(downloadTask.getLiveId())) {
                    // True when the user has CacheLecture rows for this live, which decides
                    // whether its unfinished tasks go back to waiting or to paused.
                    boolean lectureCacheFlag = false;
                    if (downloadTask.getLiveId() != tempLiveId) {
                        List<CacheLecture> cacheLectures = CacheLectureDao.getInstance().queryByLiveId(mLoginUser.getUserId(), String.valueOf(downloadTask.getLiveId()));
                        if (cacheLectures != null && cacheLectures.size() > 0) {
                            lectureCacheFlag = true;
                        }
                        tempLiveId = downloadTask.getLiveId();
                    }
                    // Summed from each task's file size before any state is reset, so it covers
                    // finished and unfinished tasks alike.
                    long totalSize = 0;
                    ResourceManager resourceManager = new ResourceManager();
                    ArrayList<ResDownloadTask> resList = new ArrayList<>();
                    int newLiveId = downloadTask.getLiveId();
                    for (int j = i; j < resDownloadTasks.size(); j++) {
                        ResDownloadTask resDownloadTask = resDownloadTasks.get(j);
                        //判断当前的liveId等不等于i位置的liveId
                        if (newLiveId == resDownloadTask.getLiveId()) {
                            totalSize+=resDownloadTask.getFileSize();
                            // Cached lecture: in-progress (2), failed (4) and finished (3) tasks
                            // whose file is missing become waiting (1) with zero bytes, so the
                            // worker fetches them again; paused (5) tasks stay paused.
                            if (lectureCacheFlag) {
                                //判断当资源文件的状态
                                String resSavePath = resDownloadTask.getSavePath();
                                if (resDownloadTask.getDownloadState() == 2
                                        || resDownloadTask.getDownloadState() == 4
                                        || (resDownloadTask.getDownloadState() == 3 && !FileUtil.isExist(resSavePath))) {
                                    resDownloadTask.setDownloadState(1);
                                    resDownloadTask.setDownloadedSize(0);
                                }
                            } else {
                                String resSavePath = resDownloadTask.getSavePath();
                                // Lecture not cached: waiting, in-progress, failed and
                                // finished-without-file tasks become paused (5); the worker starts
                                // only state 1, so they wait until setLectureCurrentRes turns 5
                                // back into 1.
                                if ((resDownloadTask.getDownloadState() == 3 && !FileUtil.isExist(resSavePath))
                                        || resDownloadTask.getDownloadState() == 1
                                        || resDownloadTask.getDownloadState() == 2
                                        || resDownloadTask.getDownloadState() == 4) {
                                    resDownloadTask.setDownloadState(5);
                                    resDownloadTask.setDownloadedSize(0);
                                }
                            }
                            //最后将下载的资源加入到集合
                            resList.add(resDownloadTask);
                        }
                    }
                    Log.e("download totalSize", String.valueOf(totalSize));
                    resourceManager.setTotalSize(totalSize);
                    resourceManager.setResList(resList);
                    //加入到下载资源的集合中
                    mDownloadResourceMap.put(downloadTask.getLiveId(), resourceManager);
                }
            }
        }
    }

    @Override
    public void onCreate() {
        // The binder is set up before anything else; the user lookup must precede loadDataFormDb,
        // which returns early without mLoginUser.
        super.onCreate();
        mBinder = new SourceServiceBinder();
        String userId = UserSp.getInstance(this).getUserId("");
        if (userId != null && !userId.isEmpty()) {
            mLoginUser = UserDao.getInstance().getUserByUserId(userId);
        }
        MyApplication.getInstance().registerNetWorkObserver(this);
        loadDataFormDb();
        Log.i("aaa", "state:" + SPUtils.get("KEY_EXIT_DOWNLOAD_STATE", 0));
        // A previous run that ended in TO_STOP (3) or STOPPED (4) keeps the worker off unless the
        // device is on Wi-Fi. Example: stored 4 on mobile data returns here; stored 4 on Wi-Fi, or
        // stored 2, goes on to startWorkThread.
        if ((SPUtils.get("KEY_EXIT_DOWNLOAD_STATE", 0) == ThreadState.TO_STOP
                || SPUtils.get("KEY_EXIT_DOWNLOAD_STATE", 0) == ThreadState.STOPPED)
                && SystemUtil.getNetworkType(this) != ConnectivityManager.TYPE_WIFI) {
            mWorkThreadState = ThreadState.STOPPED;   // no worker runs: a screen that plays starts it (getThreadState)
            return;
        }
        startWorkThread();
    }

    /**
     * Creates and starts a new WorkThread unless one is already running. It does not stop one
     * already running.
     */
    public void startWorkThread(){
        // An alive worker that is not STOPPED is left alone. An alive one already STOPPED is still
        // in its finally block, so join waits for it to end before a replacement starts.
        if (mWorkThread != null && mWorkThread.isAlive()) {
            if (mWorkThreadState != ThreadState.STOPPED) {
                return;
            }
            try {
                mWorkThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // WAITING covers the gap until the new thread sets RUNNING at the top of run;
        // stopWorkThread called in that gap finds no RUNNING state and does nothing.
        mWorkThreadState = ThreadState.WAITING;
        SPUtils.put("KEY_EXIT_DOWNLOAD_STATE", mWorkThreadState);
        //清除缓存中的下载出错资源,将其变为待下载状态
        mResMapLock.lock();
        for (Iterator<ResourceManager> iterator = mDownloadResourceMap.values().iterator(); iterator.hasNext();){
            ResourceManager resourceManager = iterator.next();
            if (resourceManager == null){
                continue;
            }
            ArrayList<ResDownloadTask> resList = resourceManager.getResList();
            if (resList == null || resList.size() == 0){
                continue;
            }
            for (int i = 0; i < resList.size(); i++) {
                ResDownloadTask resTask = resList.get(i);
                if (resTask.getDownloadState() == 4){
                    resTask.setDownloadState(1);
                    resTask.setDownloadedSize(0);
                }
            }
        }
        mResMapLock.unlock();
        mWorkThread = new WorkThread();
        mWorkThread.start();
    }

    /**
     * Only a RUNNING worker is stopped. TO_STOP is what the worker's loops test between steps; the
     * running transfer is cancelled and the state persisted, then the caller is blocked until the
     * worker's finally block writes STOPPED.
     */
    public void stopWorkThread(){
        if (mWorkThread != null && mWorkThreadState == ThreadState.RUNNING) {
            mWorkThreadState = ThreadState.TO_STOP;
            //删除正在下载的下载任务
            cancelDownloadingTask();
            SPUtils.put("KEY_EXIT_DOWNLOAD_STATE", mWorkThreadState);
            // An interrupt of the calling thread is printed and polling continues, so the loop
            // only ends on STOPPED.
            while (mWorkThreadState != ThreadState.STOPPED){
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e){
                    e.printStackTrace();
                }
            }
            // Dropping the reference makes startWorkThread skip its alive check and build a fresh
            // worker.
            mWorkThread = null;
        }
    }

    /**
     * Returns a ThreadState constant; after onCreate declines to start a worker this reads STOPPED
     * although no thread exists.
     */
    public int getThreadState(){
        return mWorkThreadState;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Tests only for a map key; an entry whose list is empty or null still counts as existing.
     */
    public boolean isDownloadTaskExist(Integer lectureId) {
        return mDownloadResourceMap.containsKey(lectureId);
    }

    /**
     * Tells whether the given sources differ from the stored tasks, so the caller knows to call
     * addDownloadTask. Null sources give false; a missing entry, null manager or null list give
     * true. Otherwise the expected task count is pages for types 3 and 5 and one for the rest: a
     * video, a 12-page ppt and a document give 1 + 12 + 1 = 14, and a stored list of 13 gives
     * true.
     */
    public boolean updateCheck(Integer liveId, ArrayList<LectureSource> mSourceList) {
        boolean result = false;
        // do/while(false) lets each case break to the single return at the end; the
        // missing-resource case returns directly instead.
        do {
            if (mSourceList == null) {
                result = false;
                break;
            }
            if (!mDownloadResourceMap.containsKey(liveId)) {
                result = true;
                break;
            } else {
                //新的资源在加上ppt的实际页数下载资源的个数
                int downloadResCount = 0;
                for (int i = 0; i < mSourceList.size(); i++) {
                    LectureSource lectureSource = mSourceList.get(i);
                    if (lectureSource.getType() == 3 || lectureSource.getType() == 5) {
                        downloadResCount += lectureSource.getPage();
                    } else {
                        downloadResCount++;
                    }
                }

                Log.e("updateDownloadRes: ", ".....updateCheck new downloadResCount " + downloadResCount);
                ResourceManager resourceManager = mDownloadResourceMap.get(liveId);
                if (resourceManager == null) {
                    Log.e("updateDownloadRes: ", ".....updateCheck return true 1");
                    result = true;
                    break;
                }

                //旧的资源集合
                ArrayList<ResDownloadTask> resList = resourceManager.getResList();
                if (resList == null) {
                    Log.e("updateDownloadRes: ", ".....updateCheck return true 2");
                    result = true;
                    break;
                }

                if (resList.size() != downloadResCount) {
                    Log.e("updateDownloadRes: ", ".....updateCheck return true 3");
                    result = true;
                    break;
                } else {
                    //如果有一个资源不存在就返回true
                    for (int i = 0; i < mSourceList.size(); i++) {
                        LectureSource newSource = mSourceList.get(i);
                        if (newSource.getType() != 3 && newSource.getType() != 5) {
                            boolean bResExistFlag = false;
                            for (int j = 0; j < resList.size(); j++) {
                                ResDownloadTask downloadRes = resList.get(j);
                                // contains rather than equals because genDLResListAndUpdateDB
                                // prefixes relative publish URLs with the configured download URL.
                                if (downloadRes.getDownloadUrl() != null && downloadRes.getDownloadUrl().contains(newSource.getPublishurl())) {
                                    bResExistFlag = true;
                                    break;
                                }
                            }
                            if (!bResExistFlag) {
                                Log.e("updateDownloadRes: ", ".....updateCheck return true 4");
                                return true;
                            }
                        }
                    }
                    Log.e("updateDownloadRes: ", ".....updateCheck return false");
                    result = false;
                    break;
                }
            }
        } while (false);

        return result;
    }

    //切换课件
    public void setLectureCurrentRes(final Integer liveId, final Integer resId, final Integer pageNo){
        // Runs on a new thread so the caller does not wait on mSwitchResLock, which the worker
        // holds while it waits for the download permit.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "setLectureCurrentRes1 " + String.valueOf(liveId) + "@" + String.valueOf(resId) + "@" + String.valueOf(pageNo));
                //停止当前下载,修改切换课件的属性
                cancelDownloadingTask();
                mSwitchResLock.lock();
                Log.e(TAG, "setLectureCurrentRes2 " + String.valueOf(liveId) + "@" + String.valueOf(resId) + "@" + String.valueOf(pageNo));
                ResourceManager resourceManager = mDownloadResourceMap.get(liveId);
                if (resourceManager == null){
                    mSwitchResLock.unlock();
                    return;
                }
                ArrayList<ResDownloadTask> resList = resourceManager.getResList();
                if (resList == null || resList.size() == 0){
                    mSwitchResLock.unlock();
                    return;
                }
                for (int i = 0; i < resList.size(); i++) {
                    ResDownloadTask resTask = resList.get(i);
                    String resSavePath = resTask.getSavePath();
                    // Paused, failed and finished-without-file tasks of the chosen live go back to
                    // waiting, so a live paused by suspendDownloadTask or loadDataFormDb resumes
                    // here.
                    if (resTask.getDownloadState() == 5
                            || resTask.getDownloadState() == 4
                            || (resTask.getDownloadState() == 3 && !FileUtil.isExist(resSavePath))){
                        resTask.setDownloadState(1);
                        resTask.setDownloadedSize(0);
                    }
                }
                // With mLivingResDownloaded false, a worker busy on another live breaks out at its
                // next task step and the next pass serves this live first.
                mLivingLiveId = liveId;
                mLivingResDownloaded = false;
                //重新设置当前切换课件属性
                if (resId == null || resId == -1 || pageNo == null || pageNo == -1) {
                    mResId = null;
                    mResPageNo = null;
                    mResLocated = true;
                }else {
                    mResId = resId;
                    mResPageNo = pageNo;
                    mResLocated = false;
                }
                Log.e(TAG, "setLectureCurrentRes4 " + String.valueOf(liveId) + "@" + String.valueOf(resId) + "@" + String.valueOf(pageNo));
                mSwitchResLock.unlock();
            }
        }).start();
    }

    //增加下载任务
    public void addDownloadTask(final Integer liveId, final ArrayList<LectureSource> sourceList, final Integer showResId, final Integer showPageNo) {
        // A null list is dropped here, so doAddTask can assume a list.
        if (sourceList == null){
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                doAddTask(liveId, sourceList, showResId, showPageNo);
            }
        }).start();
    }

    /**
     * synchronized(this) runs the adds one at a time, so the suspend, rebuild, replace and resume
     * steps of two calls do not interleave.
     */
    private void doAddTask(Integer liveId, ArrayList<LectureSource> sourceList, Integer showResId, Integer showPageNo) {
        synchronized (this) {
            //暂停下载
            suspendDownload();
            //生成待下载的资源列表
            ResourceManager resourceManager = genDLResListAndUpdateDB(liveId, sourceList);

            //更新下载资源集合，删除下载的课程文件，不包括脚本文件
            updateDownloadResMap(liveId, resourceManager.getResList(), resourceManager.getTotalSize());
            //恢复下载
            resumeDownload(liveId, showResId, showPageNo);

        }
    }

    //暂停下载
    public void suspendDownloadTask(final Integer liveId) {
        // Runs on a new thread for the same lock reason as setLectureCurrentRes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //停止当前正在下载的资源任务
                cancelDownloadingTask();
                mSwitchResLock.lock();
                ResourceManager resourceManager = mDownloadResourceMap.get(liveId);
                if (resourceManager == null){
                    mSwitchResLock.unlock();
                    return;
                }
                //将该直播的其他资源设置为暂停状态
                ArrayList<ResDownloadTask> resList = resourceManager.getResList();
                if (resList == null || resList.size() == 0){
                    mSwitchResLock.unlock();
                    return;
                }
                for (int i = 0; i < resList.size(); i++) {
                    ResDownloadTask resTask = resList.get(i);
                    // Waiting, in-progress and failed tasks become paused (5) with zero bytes;
                    // since the worker starts only state 1, this live gets no new transfers until
                    // setLectureCurrentRes puts them back to 1. Finished tasks are kept.
                    if (resTask.getDownloadState() == 1
                            || resTask.getDownloadState() == 2
                            || resTask.getDownloadState() == 4) {
                        resTask.setDownloadState(5);
                        resTask.setDownloadedSize(0);
                    }
                }
                mSwitchResLock.unlock();
            }
        }).start();
    }

    /**
     * Old rows for the live are deleted first when the map already holds it, then one task row is
     * built and inserted per non-paged source and one per page for types 3 and 5, all in state 1
     * with zero bytes.
     */
    private ResourceManager genDLResListAndUpdateDB(Integer liveId, ArrayList<LectureSource> mSourceList) {
        //如果已经存在，先清除下载任务数据库
        if (mDownloadResourceMap.containsKey(liveId)) {
            ResourceDao.getInstance().deleteResTasksByLiveId(mLoginUser.getUserId(), liveId);
            Log.e(TAG, "updateDownloadRes.....sqlite clear");
        }

        long totalSize = 0;
        ArrayList<ResDownloadTask> resList = new ArrayList<>();

        for (int i = 0; i < mSourceList.size(); i++) {
            LectureSource lectureSource = mSourceList.get(i);
            //加入所有资源
            if (lectureSource.getType() != 3 && lectureSource.getType() != 5) {
                ResDownloadTask downloadRes = new ResDownloadTask();
                downloadRes.setLiveId(liveId);
                downloadRes.setLoginUserId(mLoginUser.getUserId());
                downloadRes.setResId(lectureSource.getId());
                downloadRes.setName(lectureSource.getName());
                String downloadUrl;
                // Absolute http/https URLs are used as they are; others get the configured
                // download URL in front, e.g. "a/b/c.mp4" becomes that prefix plus "a/b/c.mp4".
                if (lectureSource.getPublishurl().contains("http://") || lectureSource.getPublishurl().contains("https://")) {
                    downloadUrl = lectureSource.getPublishurl();
                } else {
                    downloadUrl = MyApplication.getInstance().getConfig().downloadUrl + lectureSource.getPublishurl();
                }
                downloadRes.setDownloadUrl(downloadUrl);
                // Text after the last '/' of the publish URL, or the whole string when there is
                // none; onDownloadSuccess later renames to the same last segment taken from the
                // download URL.
                String fileName = lectureSource.getPublishurl().substring(lectureSource.getPublishurl().lastIndexOf("/") + 1);
                downloadRes.setSavePath(getResSavePath(liveId, lectureSource.getType(), lectureSource.getId(), 1, fileName, ""));
                downloadRes.setUserId(lectureSource.getUserId());
                downloadRes.setType(lectureSource.getType());
                downloadRes.setPageNo(1);
                downloadRes.setDownloadState(1);
                downloadRes.setFileSize(lectureSource.getSize());
                downloadRes.setDownloadedSize(0);
                resList.add(downloadRes);
                ResourceDao.getInstance().addDownloadRes(downloadRes);
            } else {
                //获取ppt文件的大小
                int pptSize = lectureSource.getSize();
                //获取ppt文件的页数
                int pptPageCount = lectureSource.getPage();
                // Stays 0 when the page count is 0; the loop then creates no tasks, so the modulo
                // below is never reached with a zero divisor.
                int pageAvgSize = 0;
                if (pptPageCount > 0) {
                    pageAvgSize = pptSize / pptPageCount;
                }
                for (int k = 1; k <= pptPageCount; k++) {
                    ResDownloadTask downloadRes = new ResDownloadTask();
                    downloadRes.setLiveId(liveId);
                    downloadRes.setLoginUserId(mLoginUser.getUserId());
                    downloadRes.setResId(lectureSource.getId());
                    downloadRes.setName(String.valueOf(k));
                    String publishUrl = lectureSource.getPublishurl();
                    // The extension is everything from the last '.' of the publish URL, and page
                    // k's URL is built by getPPTPageDownloadUrl.
                    downloadRes.setDownloadUrl(getPPTPageDownloadUrl(publishUrl, k, publishUrl.substring(publishUrl.lastIndexOf("."))));
                    downloadRes.setSavePath(getResSavePath(liveId, lectureSource.getType(), lectureSource.getId(), k, "", publishUrl.substring(publishUrl.lastIndexOf("."))));
                    downloadRes.setUserId(lectureSource.getUserId());
                    downloadRes.setType(lectureSource.getType());
                    downloadRes.setPageNo(k);
                    //把ppt平分给page值，多出来给第一页
                    if (k == 1) {
                        // The size is split evenly and the remainder goes to page 1: 1003 bytes
                        // over 4 pages gives 253 for page 1 and 250 for pages 2 to 4, which sums
                        // back to 1003.
                        int size = pageAvgSize + pptSize % pptPageCount;
                        downloadRes.setFileSize(size);
                    } else {
                        downloadRes.setFileSize(pageAvgSize);
                    }
                    downloadRes.setDownloadedSize(0);
                    downloadRes.setDownloadState(1);
                    resList.add(downloadRes);
                    ResourceDao.getInstance().addDownloadRes(downloadRes);
                }
            }
            // The declared source size is added once per source; for paged sources with pages it
            // equals the sum of the per-page sizes set above.
            totalSize += lectureSource.getSize();
        }
        ResourceManager resourceManager = new ResourceManager();
        resourceManager.setResList(resList);
        resourceManager.setTotalSize(totalSize);
        return resourceManager;
    }

    //更新下载资源集合，删除下载的课程文件，不包括脚本文件
    private void updateDownloadResMap(Integer liveId, ArrayList<ResDownloadTask> resList, long totalSize) {
        // Held from before the folder delete to after the put, so the worker's next pass sees
        // either the old list or the new one.
        mResMapLock.lock();
        String lectureResFolder = AppDirsUtil.getDownloadsDir() + File.separator + "source" + File.separator + liveId;
        // Downloaded files for this live are removed except the folder named -1000, which holds
        // scripts per the comment in deleteFolderExceptScript.
        deleteFolderExceptScript(lectureResFolder);
        //清空集合中已有的旧资源列表
        if (mDownloadResourceMap.containsKey(liveId)) {
            ResourceManager oldResourceManager = mDownloadResourceMap.get(liveId);
            if (oldResourceManager != null) {
                ArrayList<ResDownloadTask> oldResList = oldResourceManager.getResList();
                if (oldResList != null) {
                    // Cleared in place, so any code still holding the old list object sees it
                    // empty rather than stale tasks.
                    oldResList.clear();
                }
                Log.e("updateDownloadRes: ", ".....reslist clear");
            }
        }
        ResourceManager resourceManager = new ResourceManager();
        resourceManager.setTotalSize(totalSize);
        resourceManager.setResList(resList);
        //更新为新的资源列表
        mDownloadResourceMap.put(liveId, resourceManager);
        mResMapLock.unlock();
    }

    /**
     * Deletes top-level files and every subfolder with its contents, except a subfolder named
     * "-1000"; a missing path or a plain file does nothing.
     */
    private void deleteFolderExceptScript(String resFolder) {
        File file = new File(resFolder);
        if (!file.exists() || !file.isDirectory()) {
            return;
        }
        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            System.out.println(resFolder + tempList[i]);
            // Copes with a folder path given with or without a trailing separator.
            if (resFolder.endsWith(File.separator)) {
                temp = new File(resFolder + tempList[i]);
            } else {
                temp = new File(resFolder + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                FileUtil.delFileEx(temp);
            }
            if (temp.isDirectory() && !tempList[i].equals(String.valueOf(-1000))) {  //如果是文件夹删除里边的文件，不包括脚本文件夹（ID均设成-1000）
                FileUtil.delAllFile(resFolder + "/" + tempList[i]);
                FileUtil.delFolder(resFolder + "/" + tempList[i]);
            }
        }
    }

    //暂停下载
    private void suspendDownload() {
        //删除正在下载的下载任务
        cancelDownloadingTask();
        // The transfer is cancelled before locking; the -1 live id together with
        // mLivingResDownloaded false makes the worker skip every live until resumeDownload.
        mSwitchResLock.lock();
        mLivingLiveId = -1;
        mResId = null;
        mResPageNo = null;
        mResLocated = true;
        mLivingResDownloaded = false;
        mSwitchResLock.unlock();
    }

    //设置当前直播及要定位的课件
    private void resumeDownload(Integer liveId, Integer showResId, Integer showPageNo) {
        // Same target rules as setLectureCurrentRes, but no states are reset, since
        // genDLResListAndUpdateDB has just created every task in state 1.
        mSwitchResLock.lock();
        if (showResId == null || showResId == -1 || showPageNo == null || showPageNo == -1) {
            mLivingLiveId = liveId;
            mResId = null;
            mResPageNo = null;
            mResLocated = true;
            mLivingResDownloaded = false;
        } else {
            mLivingLiveId = liveId;
            mResId = showResId;
            mResPageNo = showPageNo;
            mResLocated = false;
            mLivingResDownloaded = false;
        }
        mSwitchResLock.unlock();
        Log.e(TAG, "addDownloadTask : ..liveId:" + mLivingLiveId + ", resId:" + mResId + ", pageNo: " + mResPageNo);
    }

    /**
     * Returns the started thread so callers can join it. On that thread the worker is stopped,
     * tasks of lives with no CacheLecture row are removed from map and database, and the worker is
     * restarted. Example: map keys 5 and 8 with one cached lecture whose live id is "5" removes 8.
     */
    public Thread clearDownloadTask(){
        Thread resetThread = new Thread(new Runnable() {
            @Override
            public void run() {
                stopWorkThread();
                mResMapLock.lock();
                // When no lecture is cached at all, the else branch clears the whole map and every
                // task row.
                List<CacheLecture> cacheLectures = CacheLectureDao.getInstance().queryAll();
                //删除不在缓存课程中的下载任务
                if (cacheLectures != null && cacheLectures.size() > 0) {
                    boolean isCacheList = false;
                    // Ids are collected first and removed after the loop, because removing from a
                    // HashMap while walking its entrySet other than through the iterator throws
                    // ConcurrentModificationException.
                    List<Integer> liveIds = new ArrayList<>();
                    for (Iterator<Map.Entry<Integer, ResourceManager>> iterator = mDownloadResourceMap.entrySet().iterator(); iterator.hasNext();){
                        Map.Entry<Integer, ResourceManager> entry = iterator.next();
                        for (int i = 0; i < cacheLectures.size(); i++) {
                            // Cache rows hold the live id as text, so the integer key is turned
                            // into a string before comparing.
                            if (String.valueOf(entry.getKey()).equals(cacheLectures.get(i).getLiveId())) {
                                Log.i("aaa", "liveidmap:" + cacheLectures.get(i).getLiveId() + "===key:" + String.valueOf(entry.getKey()));
                                isCacheList = true;
                            }
                        }
                        if (!isCacheList) {
                            liveIds.add(entry.getKey());
                        }
                        // Reset for each entry so one match does not carry over to the next key.
                        isCacheList = false;
                    }
                    if (liveIds.size() > 0) {
                        for (int i = 0; i < liveIds.size(); i++) {
                            Log.i("aaa", "liveidlist:" + String.valueOf(liveIds.get(i)));
                            mDownloadResourceMap.remove(liveIds.get(i));
                            ResourceDao.getInstance().deleteResTasksByLiveId(mLoginUser.getUserId(), liveIds.get(i).intValue());
                        }
                    }
                } else { //当讲过的课没有的时候，直接全部删除下载任务
                    mDownloadResourceMap.clear();
                    ResourceDao.getInstance().clearAll();
                }
                mResMapLock.unlock();
                startWorkThread();
            }
        });
        resetThread.start();
        return resetThread;
    }

    /**
     * Like clearDownloadTask but for the given ids and user id: the worker is stopped, each id is
     * removed from the map and its rows deleted even when it was not mapped, then the worker
     * restarts.
     */
    public void clearCachedData(final String userId, final ArrayList<Integer> idList){
        Thread clearCacheThread = new Thread(new Runnable() {
            @Override
            public void run() {
                stopWorkThread();
                Log.e(TAG, "clear lectures cached data 1");
                mResMapLock.lock();
                for (int i = 0; i < idList.size(); i++) {
                    Integer liveId = idList.get(i);
                    if(mDownloadResourceMap.containsKey(liveId)) {
                        mDownloadResourceMap.remove(liveId);
                    }
                    Log.e(TAG, "remove the " + liveId + "resource from map. map length is " + mDownloadResourceMap.size());
                    ResourceDao.getInstance().deleteResTasksByLiveId(userId, liveId);
                }
                mResMapLock.unlock();
                Log.e(TAG, "clear lectures cached data 2");
                startWorkThread();
            }
        });
        clearCacheThread.start();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }



    @Override
    public void onDestroy() {
        // Unregistering first keeps network callbacks from starting a worker during teardown.
        MyApplication.getInstance().unregisterNetWorkObserver(this);
        if (mWorkThread != null){
            // The interrupt makes a blocked lockInterruptibly, sleep or semaphore acquire throw,
            // which sends the worker into its finally block.
            mWorkThread.interrupt();
            // Polls every 200 ms until the worker's interrupt flag reads clear, which happens when
            // a blocking call consumes it by throwing or when the worker's finally calls
            // interrupted().
            while (mWorkThread.isInterrupted()){
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            mWorkThread = null;
        }
        Log.e(TAG, "onDestroy() called");
        if (mResMapLock.tryLock()) {
            mResMapLock.unlock();
        }
        super.onDestroy();
    }


    /**
     * 拼接ppt下载url
     *
     * @param publishUrl ppt文件发布的路径
     * @param page ppt的每一页
     * @param extensionName 文件扩展名
     */
    private String getPPTPageDownloadUrl(String publishUrl, int page, String extensionName) {
        // Null or empty publish URLs give an empty string.
        String result = "";
        if (publishUrl != null && !publishUrl.isEmpty()) {
            String downloadUrl = MyApplication.getInstance().getConfig().downloadUrl;
            // The directory part of the publish URL is kept and the file name replaced by the page
            // number: "res/7/deck.jpg" with page 3 and ".jpg" becomes the download prefix plus
            // "res/7/3.jpg" on Android's '/' separator.
            result = downloadUrl + publishUrl.substring(0, publishUrl.lastIndexOf("/")) + File.separator + page + extensionName;
        }
        return result;
    }

    /**
     * 资源的本地存储路径，（不包括下载的临时文件名后缀）
     */
    private String getResSavePath(int liveId, int resType, int resId, int page, String fileName, String ExtensionName) {
        String filePath = AppDirsUtil.getDownloadsDir() + File.separator + "source" + File.separator + liveId;
        String finalFilePath;
        //ppt文件的资源生成
        if (resType == 3 || resType == 5) {
            finalFilePath = filePath + File.separator + resId + File.separator + page + ExtensionName;
        } else {
            finalFilePath = filePath + File.separator + resId + File.separator + fileName;
        }
        return finalFilePath;
    }


    /**
     * 下载资源
     */
    public DownloadTaskEx downloadResource(Integer liveId, ResDownloadTask downloadRes) {
        // The parent folder is created if needed, since the transfer writes straight into it.
        int nPos = downloadRes.getSavePath().lastIndexOf("/");
        String fileSaveFolder = downloadRes.getSavePath().substring(0, nPos);
        File file = new File(fileSaveFolder);
        if (!file.exists()) {  //如果文件夹不存在，创建文件夹
            file.mkdirs();
        }
        // The data goes to a sibling path with everything after the last '.' replaced by "temp",
        // e.g. ".../40/2.png" to ".../40/2.temp"; only onDownloadSuccess gives it the final name.
        int index = downloadRes.getSavePath().lastIndexOf(".") + 1;
        String newFullPath =  downloadRes.getSavePath().substring(0, index) + "temp";
        // The callbacks identify the task by live id, resource id and name (the page number for
        // paged types); the semaphore permit is not released here but by those callbacks.
        DownloadTaskEx downloadTaskEx = new DownloadTaskEx(downloadRes.getDownloadUrl(), newFullPath,
                         liveId.intValue(), downloadRes.getResId(), downloadRes.getName(), this);
        if(downloadTaskEx != null) {
            downloadTaskEx.start();
        }
        return downloadTaskEx;
    }


    /**
     * The final name is the download URL's last segment: "<page><ext>" for paged types, the
     * publish file name otherwise, which matches the save path built in genDLResListAndUpdateDB.
     */
    @Override
    public void onDownloadSuccess(int liveId, int resId, String resName, String fullPath, String downloadUrl) {
        //下载完成修改文件名称为最初名称
        File successFile = new File(fullPath);
        if(successFile.exists()) {
            int index1 = fullPath.lastIndexOf("/") + 1; //当前文件名字
            int index2 = downloadUrl.lastIndexOf("/"); //初始文件名
            String newFilePath = fullPath.substring(0, index1) + downloadUrl.substring(index2);
            successFile.renameTo(new File(newFilePath));
        }
        // Marked finished before the permit is released, so the worker's next step already sees
        // state 3.
        updateResDownloadState(liveId, resId, resName, 3, 0);
        mTaskSemaphore.release();
    }

    /**
     * The temp file is deleted, the task marked failed (4) and the permit released; the task stays
     * failed until startWorkThread, setLectureCurrentRes or loadDataFormDb resets it.
     */
    @Override
    public void onDownloadFailed(int liveId, int resId, String resName, String fileDir) {
        //下载失败删除掉temp的文件
        Log.e(TAG, "onDownloadFailed() " + liveId + "@" + resId + "@" + resName);
        File failedFile = new File(fileDir);
        if(failedFile.exists()) {
            FileUtil.delFileEx(failedFile);
        }
        updateResDownloadState(liveId, resId, resName, 4, 0);
        mTaskSemaphore.release();
    }

    /**
     * State 2 and the byte count are kept in memory only; no database write happens for progress.
     * The logged progress call also resets finished tasks whose file is missing, as a side effect.
     */
    @Override
    public void onDownloadProgress(int liveId, int resId, String resName, long downloadedSize) {
        updateResDownloadState(liveId, resId, resName, 2, downloadedSize);
        Log.i("aaa", "Progress:" + "liveId:" + liveId + "---" + "pp:" + getLectureDownloadProgress(liveId));
        Intent intent = new Intent();
        intent.setAction(Constants.RESOURCE_DOWNLOAD_PROGRESS);
        intent.putExtra("liveId", liveId);
        sendBroadcast(intent);
    }

    /**
     * Left empty; progress is handled by the overload that carries ids.
     */
    @Override
    public void onDownloadProgress(int progress) {

    }

    /**
     * Finds the task by resource id and name. State 3 sets downloaded bytes to the file size and
     * state 4 to zero, and both persist to the database; any other state only stores the bytes in
     * memory and stops the search. After persisting, a task that matches the current target is
     * announced with sendDownloaded.
     */
    public void updateResDownloadState(int liveId, int resId, String resName, int downloadState, long downloadSize) {
        ResourceManager resourceManager = mDownloadResourceMap.get(liveId);//根据liveId取出当前下载资源
        if (resourceManager != null) {
            ArrayList<ResDownloadTask> resDownloadTaskList = resourceManager.getResList();//取出liveId对应的资源list，遍历则可知道正在被下载资源的id
            if (resDownloadTaskList != null) {
                for (int i = 0; i < resDownloadTaskList.size(); i++) {
                    ResDownloadTask resDownloadTask = resDownloadTaskList.get(i);
                    if (resDownloadTask.getResId() == resId && resDownloadTask.getName().equals(resName)) {
                        resDownloadTask.setDownloadState(downloadState);//改变其下载状态

                        if (downloadState == 3) {//如果其下载状态为成功
                            resDownloadTask.setDownloadedSize(resDownloadTask.getFileSize());//设置已下载大小
                            ResourceDao.getInstance().updateDownloadResState(resDownloadTask.getLoginUserId(), liveId, resId,
                                    resDownloadTask.getPageNo(), downloadState, resDownloadTask.getDownloadedSize());//更新数据库
                        } else if (downloadState == 4) {//下载失败
                            resDownloadTask.setDownloadedSize(0);
                            ResourceDao.getInstance().updateDownloadResState(resDownloadTask.getLoginUserId(), liveId, resId,
                                    resDownloadTask.getPageNo(), downloadState, 0);
                        } else {
                            resDownloadTask.setDownloadedSize(downloadSize);
                            break;

                        }

                        // Without a full target nothing is announced, and the return also ends the
                        // search of later entries.
                        if (mLivingLiveId == null || mResId == null || mResPageNo == null) {
                            return;
                        }
                        // Types 1 and 2 match on resource id alone; other types must also match
                        // the target page.
                        if (downloadState == 3 && liveId == mLivingLiveId && resId == mResId) {
                            //除类型1、2外的资源需要判断页码
                            if (resDownloadTask.getType() != 1 && resDownloadTask.getType() != 2) {
                                if (resDownloadTask.getPageNo() == mResPageNo) {
                                    Log.e(TAG, "send downloaded 2");
                                    sendDownloaded(resDownloadTask, resId);
                                }
                            } else {
                                Log.e(TAG, "send downloaded 1");
                                sendDownloaded(resDownloadTask, resId);
                            }
                        }
                    }
                }
            }
        }
    }

    //下载完成后,发送广播通知此课件已下载
    private void sendDownloaded(ResDownloadTask resDownloadTask, int resId) {
        //取得资源的相对存放路径
        String subPath;
        // Builds the path relative to <downloads>/source: live 12, res 40 and save path
        // ".../2.png" give "12/40/2.png". mLivingLiveId equals the task's live id because both
        // callers check that first.
        if (resDownloadTask.getType() == 3 || resDownloadTask.getType() == 5) {
            String savePath = resDownloadTask.getSavePath();
            subPath = mLivingLiveId + File.separator + resId + File.separator +
                    resDownloadTask.getPageNo() + savePath.substring(savePath.lastIndexOf("."));
        } else {
            String savePath = resDownloadTask.getSavePath();
            subPath = mLivingLiveId + File.separator + resId + File.separator +
                    savePath.substring(savePath.lastIndexOf("/") + 1);
        }
        Intent intent = new Intent();
        intent.setAction(Constants.RESOURCE_DOWNLOAD_ACTION);
        intent.putExtra(Constants.RES_SUB_PATH, subPath);
        //发送广播
        sendBroadcast(intent);
    }

    /**
     * Delegates to the static DownloadTaskEx.cancelAll; called before every change that must not
     * overlap a running transfer.
     */
    public void cancelDownloadingTask() {
        DownloadTaskEx.cancelAll();
    }

    /**
     * Returns the stored sum of declared source sizes, or 0 when the live has no entry or no list.
     */
    public long getLectureSourceSize(int liveId) {
        long totalSize = 0;
        ResourceManager resourceManager = mDownloadResourceMap.get(liveId);
        if (resourceManager == null) {
            return totalSize;
        }

        //旧的资源集合
        ArrayList<ResDownloadTask> resDownloadTaskList = resourceManager.getResList();
        if (resDownloadTaskList == null) {
            return totalSize;
        }

        totalSize = resourceManager.getTotalSize();
        return totalSize;
    }

    /**
     * Formats "downloaded/total" in MB: finished tasks count their full size and others their
     * partial bytes. As a side effect, finished tasks whose file is missing are reset to waiting
     * in memory.
     */
    public String getSourcePercentage(int liveId) {

        String result = "";

        ResourceManager resourceManager = mDownloadResourceMap.get(liveId);
        if (resourceManager == null) {
            return "";
        }

        //旧的资源集合
        ArrayList<ResDownloadTask> resDownloadTaskList = resourceManager.getResList();
        if (resDownloadTaskList == null) {
            return "";
        }

        int downloadedSize = 0;
        int downloadedResCount = 0;
        //判断资源文件的个数,还有下载的资源文件个数
        for (int i = 0; i < resDownloadTaskList.size(); i++) {
            ResDownloadTask resDownloadTask = resDownloadTaskList.get(i);
            if (resDownloadTask == null) {
                downloadedResCount++;
                continue;
            }
            //已下载完成但本地文件不存在时，重置为待下载
            String resSavePath = resDownloadTask.getSavePath();
            if (resDownloadTask.getDownloadState() == 3 && !FileUtil.isExist(resSavePath)) {
                resDownloadTask.setDownloadState(1);
                resDownloadTask.setDownloadedSize(0);
            }
            if (resDownloadTask.getDownloadState() == 3) {
                downloadedSize = downloadedSize + ((int)resDownloadTask.getFileSize());
                downloadedResCount++;
            } else {
                downloadedSize = downloadedSize + ((int)resDownloadTask.getDownloadedSize());
            }
        }

        result = StringUtils.FormetFileSizeToMb(downloadedSize) + "/" + StringUtils.FormetFileSizeToMb(resourceManager.getTotalSize());
        return result;
    }

    /**
     * Finished tasks count their full size and others their partial bytes; 100 is returned only
     * when every entry is finished or null, so an empty list also gives 100. It also resets
     * finished tasks whose file is missing, like getSourcePercentage.
     */
    public int getLectureDownloadProgress(int liveId) {
        int percent = 0;

        ResourceManager resourceManager = mDownloadResourceMap.get(liveId);
        if (resourceManager == null) {
            return 0;
        }
        //旧的资源集合
        ArrayList<ResDownloadTask> resDownloadTaskList = resourceManager.getResList();
        if (resDownloadTaskList == null) {
            return 0;
        }
        int downloadedSize = 0;
        int downloadedResCount = 0;

        //判断资源文件的个数,还有下载的资源文件个数
        for (int i = 0; i < resDownloadTaskList.size(); i++) {
            ResDownloadTask resDownloadTask = resDownloadTaskList.get(i);
            if (resDownloadTask == null) {
                downloadedResCount++;
                continue;
            }
            //已下载完成但本地文件不存在时，重置为待下载
            String resSavePath = resDownloadTask.getSavePath();
            if (resDownloadTask.getDownloadState() == 3 && !FileUtil.isExist(resSavePath)) {
                resDownloadTask.setDownloadState(1);
                resDownloadTask.setDownloadedSize(0);
            }
            if (resDownloadTask.getDownloadState() == 3) {
                downloadedSize = downloadedSize + ((int)resDownloadTask.getFileSize());
                downloadedResCount++;
            } else {
                downloadedSize = downloadedSize + ((int)resDownloadTask.getDownloadedSize());
            }
        }
        //先判断downloadedResCount是否为资源的总共个数,最大值才能进入
        if (downloadedResCount == resDownloadTaskList.size()) {
            percent = 100;
        } else {
            // A total of 0 with unfinished tasks leaves the percentage at 0.
            if (resourceManager.getTotalSize() > 0) {
                percent = (int)(downloadedSize * 1.0 / resourceManager.getTotalSize() * 100);
                if (percent > 100) {
                    percent = 100;
                }
            }
        }
        if (percent >= 100 && downloadedResCount != resDownloadTaskList.size()) {
            percent = 99;
        }

        return percent;
    }


    /**
     * Values are stored through SPUtils, so the last state outlives the process and guides
     * onCreate.
     */
    public class ThreadState{
        public static final int WAITING = 1;
        public static final int RUNNING = 2;
        public static final int TO_STOP = 3;
        public static final int STOPPED = 4;
    }

    /**
     * Lets a bound client reach the service instance itself instead of going through IPC.
     */
    public class SourceServiceBinder extends Binder{
        public DownloadSourceService getService(){
            return DownloadSourceService.this;
        }
    }
    private class WorkThread extends Thread{
        /**
         * Set when a non-living live's loop breaks because another live must be served first; it
         * ends the whole pass so the next pass starts from the map's first entry.
         */
        private boolean bNeedRestartCheck = false;

        @Override
        public void run() {
            int index;
            try {
                // RUNNING is set here rather than in startWorkThread, so the state shows the
                // worker has actually begun.
                mWorkThreadState = ThreadState.RUNNING;
                SPUtils.put("KEY_EXIT_DOWNLOAD_STATE", mWorkThreadState);
                while (mWorkThreadState == ThreadState.RUNNING) {
                    // lockInterruptibly lets onDestroy's interrupt end a wait for the map lock.
                    mResMapLock.lockInterruptibly();
                    Iterator iterator = mDownloadResourceMap.entrySet().iterator();
                    while (iterator.hasNext() && mWorkThreadState == ThreadState.RUNNING){
                        Map.Entry entry = (Map.Entry) iterator.next();
                        Integer liveId = (Integer) entry.getKey();
                        ResourceManager resourceManager = (ResourceManager) entry.getValue();
                        if (resourceManager == null || liveId == null){
                            continue;
                        }
                        ArrayList<ResDownloadTask> dlResList = resourceManager.getResList();
                        if (mWorkThreadState == ThreadState.TO_STOP || dlResList == null){
                            continue;
                        }
                        //非当前课件下载等待当前课件下载完成
                        if (mLivingLiveId != null && liveId.intValue() != mLivingLiveId.intValue() && !mLivingResDownloaded){
                            sleep(10);
                            continue;
                        }
                        // Index where the target was found: with 10 tasks and the target at 6, the
                        // first loop starts tasks 6 to 9 and the second loop 0 to 5. With no
                        // target, or one never found, it stays 0 and the second loop does not run.
                        int startDownloadPosition = 0;
                        for (index = 0; index < dlResList.size(); index++) {
                            // Taken per task so switches land between steps. It stays held while
                            // acquire waits for the permit, so setLectureCurrentRes,
                            // suspendDownloadTask and the add path block until the running
                            // transfer's callback returns it.
                            mSwitchResLock.lockInterruptibly();
                            if (mWorkThreadState == ThreadState.TO_STOP) {
                                mSwitchResLock.unlock();
                                break;
                            }
                            ResDownloadTask dlRes = dlResList.get(index);
                            // In locating mode every entry except the target is skipped.
                            if (!(mLivingResDownloaded || mResLocated)) {
                                //当前正在下载的课件的切换课件下载，图片类的课件id和页码相同时，表示切换课件下载。
                                if (mResId != null && mResId == dlRes.getResId()) {
                                    if (mResPageNo != null) {
                                        //分页资源还需要判断页码
                                        if ((dlRes.getType() == 3 || dlRes.getType() == 5) && mResPageNo != dlRes.getPageNo()) {
                                            mSwitchResLock.unlock();
                                            continue;
                                        }
                                        else {
                                            mResLocated = true;
                                            startDownloadPosition = index;
                                            // A target that is already finished is announced at
                                            // once, since no download callback will come for it.
                                            if (dlRes.getDownloadState() == 3 && dlRes.getLiveId() == mLivingLiveId && dlRes.getResId() == mResId) {
                                                if (dlRes.getType() != 1 && dlRes.getType() != 2) {
                                                    if (dlRes.getPageNo() == mResPageNo) {
                                                        Log.e(TAG, "res already existed 2");
                                                        sendDownloaded(dlRes, dlRes.getResId());
                                                    }
                                                } else {
                                                    Log.e(TAG, "res already existed 1");
                                                    sendDownloaded(dlRes, dlRes.getResId());
                                                }
                                            }
                                        }
                                    } else {
                                        mSwitchResLock.unlock();
                                        continue;
                                    }
                                } else {
                                    mSwitchResLock.unlock();
                                    continue;
                                }
                            }
                            //下载等待中资源
                            if (dlRes.getDownloadState() == 1) {
                                //控制下载线程数量
                                mTaskSemaphore.acquire();
                                //无网络时不能下载
                                if (MyApplication.getInstance().isNetworkActive()) {
                                    dlRes.setDownloadState(2);
                                    downloadResource(liveId, dlRes);
                                } else {
                                    mTaskSemaphore.release();
                                    sleep(500);
                                }
                            }

                            //非当前课件下载等待当前课件下载完成
                            if (mLivingLiveId != null && liveId.intValue() != mLivingLiveId.intValue() && !mLivingResDownloaded) {
                                Log.e(TAG, "..........break1..startDownloadPosition: " + startDownloadPosition);
                                bNeedRestartCheck = true;
                                mSwitchResLock.unlock();
                                break;
                            }
                            mSwitchResLock.unlock();
                            sleep(10);
                        }

                        // Covers the entries before the target without locating, as the first loop
                        // already passed them.
                        for (index = 0; index < startDownloadPosition; index++) {
                            mSwitchResLock.lockInterruptibly();
                            ResDownloadTask dlRes = null;
                            if (mWorkThreadState == ThreadState.TO_STOP) {
                                mSwitchResLock.unlock();
                                break;
                            }
                            dlRes = dlResList.get(index);
                            if (dlRes.getDownloadState() == 1) {
                                //控制下载线程数量
                                mTaskSemaphore.acquire();
                                //无网络时不能下载
                                if (MyApplication.getInstance().isNetworkActive()) {
                                    dlRes.setDownloadState(2);
                                    downloadResource(liveId, dlRes);
                                } else {
                                    mTaskSemaphore.release();
                                    sleep(500);
                                }
                            }

                            //非当前课件下载等待当前课件下载完成
                            if (mLivingLiveId != null && liveId.intValue() != mLivingLiveId.intValue() && !mLivingResDownloaded) {
                                Log.e(TAG, "...................break2...");
                                bNeedRestartCheck = true;
                                mSwitchResLock.unlock();
                                break;
                            }
                            mSwitchResLock.unlock();
                            sleep(10);

                        }
                        if (mWorkThreadState == ThreadState.TO_STOP) {
                            break;
                        }

                        // Reached after every waiting task of the living live was handed to the
                        // semaphore; since each acquire waits for the previous transfer, at most
                        // the last one may still be running when other lives are let through.
                        if (mLivingLiveId != null && mLivingLiveId.intValue() == liveId.intValue() && mResLocated) {
                            mLivingResDownloaded = true;
                        }

                        if (bNeedRestartCheck) {
                            bNeedRestartCheck = false;
                            break;
                        }
                    }
                    mResMapLock.unlock();
                    if (mWorkThreadState == ThreadState.TO_STOP) {
                        break;
                    }
                    // 100 ms between passes; the map lock is free during this pause.
                    Thread.sleep(100);
                }
            } catch (InterruptedException e){
                // An interrupt from onDestroy ends the loop here.
                System.out.println("WorkThread.run() stopped!");
            } finally {
                // An interrupt can arrive mid-step with either lock held, so both are released
                // only if this thread holds them.
                if (((ReentrantLock) mSwitchResLock).isHeldByCurrentThread()) {
                    mSwitchResLock.unlock();
                }
                if (((ReentrantLock) mResMapLock).isHeldByCurrentThread()) {
                    mResMapLock.unlock();
                }
                // STOPPED is what stopWorkThread polls for and startWorkThread tests before
                // joining an alive worker; it is persisted for the next onCreate.
                mWorkThreadState = ThreadState.STOPPED;
                SPUtils.put("KEY_EXIT_DOWNLOAD_STATE", mWorkThreadState);
                cancelDownloadingTask();
                // Clears this thread's interrupt flag, which onDestroy's wait loop polls.
                interrupted();
            }
        }
    }
}
