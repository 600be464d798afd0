/*
 * Holds one lecture's resource list and hands it to a bound download service as a download task.
 * bindResDownloadService starts the binding, and setmStudentSourceList validates and copies the
 * list through prepareSourceList. addLectureDownloadTask then either runs checkDownloadTask at
 * once, when the service is bound and connected, or sets mRecheckDownloadTaskFlag to NEED_RECHECK
 * so that onServiceConnected runs it later. checkDownloadTask either refreshes an existing task or
 * adds a new one, then marks the flag RECHECKED. The remaining public methods forward to the
 * service only while it is connected, and otherwise return 0 or do nothing.
 */
package com.zalmeren.gClass.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zalmeren.gClass.Service.DownloadSourceService;
import com.zalmeren.gClass.bean.LectureSource;

import java.util.ArrayList;
import java.util.List;

public class LectureDownloadController {

    /*定义checkDownloadTask标记变量，为0时表示没有检测过；为1时表示待检测；为2时为已检测*/
    public int mRecheckDownloadTaskFlag = RecheckFlag.DEFAULT;

    /**
     * Constants for the three states of mRecheckDownloadTaskFlag, which moves from DEFAULT to
     * NEED_RECHECK while waiting for the connection and to RECHECKED after checkDownloadTask has
     * run.
     */
    public class RecheckFlag {
        public static final int DEFAULT = 0;
        public static final int NEED_RECHECK = 1;
        public static final int RECHECKED = 2;
    }

    public String lectureId;
    public String liveId;
    /**
     * Holds the return value of bindService, which only says the binding was accepted;
     * mDownloadService stays null until onServiceConnected, so callers check both.
     */
    public boolean mDownloadServiceBind;

    //监听器，成功连接本服务，调用checkDownloadTask
    private ServiceConnection mDownloadResServiceConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName className) {
            // Clearing the reference turns the forwarding methods into no-ops;
            // mDownloadServiceBind keeps its value.
            mDownloadService = null;
        }
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is expected to be DownloadSourceService's own SourceServiceBinder, since
            // the cast fails for any other type.
            mDownloadService = ((DownloadSourceService.SourceServiceBinder) service).getService();
            if (mListener != null) {
                mListener.onSuccessConnection();
            }

            // Runs a task that was requested before the connection existed; the listener has
            // already been told about the connection by this point.
            if (mRecheckDownloadTaskFlag == RecheckFlag.NEED_RECHECK) {
                checkDownloadTask();
            }
        }
    };

    public DownloadSourceService mDownloadService;
    public ArrayList<LectureSource> mSourceList;

    public void setOnLectureDownloadControllerListener(onLectureDownloadControllerListener listener) {
        mListener = listener;
    }

    //下载管理类回调
    public onLectureDownloadControllerListener mListener;

    public interface onLectureDownloadControllerListener {
        void onSuccessConnection();
        void onSourceFail();
    }

    public LectureDownloadController() {}

    public LectureDownloadController(String lectureId) {
        this.lectureId = lectureId;
    }

    /**
     * 准备资料列表数据
     */
    public boolean prepareSourceList(List<LectureSource> srcList) {
        // The list is reused and cleared, so each call replaces the previous contents instead of
        // appending; srcList must not be null.
        if (mSourceList == null) {
            mSourceList = new ArrayList<LectureSource>();
        }
        mSourceList.clear();

        for (int i = 0; i < srcList.size(); i++) {
            // 类型为3或5的资料，页数必须大于0
            if ((srcList.get(i).getType() == 3 || srcList.get(i).getType() == 5)
                    && srcList.get(i).getPage() <= 0) {
                if (mListener != null) {
                    mListener.onSourceFail();
                }
                return false;
            }

            LectureSource lectureSrc = new LectureSource();
            lectureSrc.setSourceurl(srcList.get(i).getSourceurl());
            lectureSrc.setPage(srcList.get(i).getPage());
            lectureSrc.setId(srcList.get(i).getId());
            lectureSrc.setPublishurl(srcList.get(i).getPublishurl());
            lectureSrc.setType(srcList.get(i).getType());
            lectureSrc.setUserId(srcList.get(i).getUserId());
            lectureSrc.setName(srcList.get(i).getName());
            lectureSrc.setSize(srcList.get(i).getSize());
            // Each copy starts with its latest page set to -1, whatever the source entry held.
            lectureSrc.setLastestPage(-1);
            mSourceList.add(lectureSrc);
        }
        return true;
    }

    //接收课堂资料列表数据
    public void setmStudentSourceList(List<LectureSource> srcList) {
        //初始化数据
        if (prepareSourceList(srcList)) {
            addLectureDownloadTask();
        }
    }

    //如果下载服务已经显示绑定，则马上调用无阻碍检测，若未绑定，等待检测
    public void addLectureDownloadTask() {
        // Both checks are needed, because the binding can be accepted while the connection
        // callback has not yet supplied the service.
        if (!mDownloadServiceBind || mDownloadService == null) {
            mRecheckDownloadTaskFlag = RecheckFlag.NEED_RECHECK;
        } else {
            checkDownloadTask();
        }
    }

    public boolean updateCheckCompeleted() {
        return mRecheckDownloadTaskFlag == RecheckFlag.RECHECKED;
    }

    public int getLectureDownloadProgress() {
        int progress = 0;
        if (mDownloadService != null) {
            // lectureId must hold a decimal integer, or Integer.valueOf throws; the result is 0
            // when no service is connected.
            progress = mDownloadService.getLectureDownloadProgress(Integer.valueOf(lectureId));
        }
        return progress;
    }

    protected void checkDownloadTask() {
        // Requires a connected service and a numeric lectureId. An existing task for which
        // updateCheck returns false only has its current resource set with -1, -1; in every other
        // case the list goes to addDownloadTask.
        if (mDownloadService.isDownloadTaskExist(Integer.valueOf(lectureId))
                && !mDownloadService.updateCheck(Integer.valueOf(lectureId), mSourceList)) {
            mDownloadService.setLectureCurrentRes(Integer.valueOf(lectureId), -1, -1);
        } else {
            mDownloadService.addDownloadTask(Integer.valueOf(lectureId), mSourceList, -1, -1);
        }

        mRecheckDownloadTaskFlag = RecheckFlag.RECHECKED;
    }

    public void bindResDownloadService(Context context) {
        Intent it = new Intent().setClass(context, DownloadSourceService.class);
        mDownloadServiceBind = context.bindService(it, mDownloadResServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbindResDownloadService(Context context) {
        // Unbinding is skipped when bindService returned false, because there is no binding to
        // release.
        if (mDownloadServiceBind) {
            context.unbindService(mDownloadResServiceConnection);
        }
    }

    public int getWorkThreadState() {
        int state = 0;
        if (mDownloadService != null) {
            state = mDownloadService.getThreadState();
        }
        return state;
    }

    public void setDownloadServiceRemind(boolean isNeedRemind) {
        if (mDownloadService != null) {
            mDownloadService.setNeedRemind(isNeedRemind);
        }
    }

    public void startWorkThread() {
        if (mDownloadService != null) {
            mDownloadService.startWorkThread();
        }
    }

    public void stoptWorkThread() {
        if (mDownloadService != null) {
            mDownloadService.stopWorkThread();
        }
    }


}
