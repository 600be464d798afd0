/*
 * Runs the settings screen: two switches saved in preferences (message prompts, and downloading
 * over mobile data), cache clearing, an about page and logout. The download service is bound in
 * onCreate because clearing the cache must also reset its download tasks, and the binding
 * completes asynchronously. If the service is not yet connected when the cache is cleared,
 * mNeedResetDownloadTask defers the reset to onServiceConnected. The thread that reset returns is
 * kept in mResetThread, which the clear-cache runnable polls before hiding its progress prompt.
 * Logout runs only after a confirmation dialog, then sends a network request whose answer decides
 * how much local data is cleared.
 */
package com.zalmeren.gClass.ui.me;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.Service.DownloadSourceService;
import com.zalmeren.gClass.bean.CacheLecture;
import com.zalmeren.gClass.db.dao.CacheLectureDao;
import com.zalmeren.gClass.db.dao.CloudCoursewareDao;
import com.zalmeren.gClass.db.dao.LectureInfoDao;
import com.zalmeren.gClass.db.dao.PushMessageDao;
import com.zalmeren.gClass.dialog.PointDialog;
import com.zalmeren.gClass.helper.LoginHelper;
import com.zalmeren.gClass.remind.AlarmController;
import com.zalmeren.gClass.sp.SPUtils;
import com.zalmeren.gClass.sp.SettingSp;
import com.zalmeren.gClass.sp.UserSp;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.util.AppDirsUtil;
import com.zalmeren.gClass.util.FileUtil;
import com.zalmeren.gClass.util.GetFileSizeUtil;
import com.zalmeren.gClass.util.SystemUtil;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Handles every click on the screen in one onClick switch keyed by view id, so each view
 * registered in initView needs a matching case there.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton mMsgPromptSettingBtn;
    private Button mExitBtn;
    private ImageButton mResDownloadSettingBtn;
    private ImageView mReturnBtn;
    private TextView mTitle;
    private LinearLayout mResetPromptLayout;
    private TextView mCacheTv;
    /**
     * Set by clearCache when the service is not connected yet. onServiceConnected consumes it and
     * resets it to false, so the reset runs at most once per clear.
     */
    private boolean mNeedResetDownloadTask = false;
    private DownloadSourceService mDownloadService;
    /**
     * Stays null until a reset has started. While it is non-null and not terminated, the
     * clear-cache prompt stays visible.
     */
    private Thread mResetThread = null;
    /**
     * Holds the value bindService returned, so unbinding is attempted only after a successful
     * bind.
     */
    private boolean mDownloadServiceBind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
        // Binding here rather than on click gives the asynchronous connection time to finish
        // before the user clears the cache.
        bindResDownloadService();
    }

    private void initView() {
        mMsgPromptSettingBtn = findViewById(R.id.message_prompt_setting);
        mMsgPromptSettingBtn.setOnClickListener(this);
        // With nothing saved, the default MESSAGE_NO_PROMPT applies, so a fresh install shows the
        // closed image.
        int settingStatus = SettingSp.getInstance(this).getMessagePromptSetting(SettingSp.MESSAGE_NO_PROMPT);
        if (settingStatus == SettingSp.MESSAGE_NO_PROMPT) {
            mMsgPromptSettingBtn.setImageResource(R.drawable.close);
        } else {
            mMsgPromptSettingBtn.setImageResource(R.drawable.open);
        }
        mResDownloadSettingBtn = findViewById(R.id.res_download_setting);
        mResDownloadSettingBtn.setOnClickListener(this);
        // Uses the same key and default (false) as onClick, so the image shown here matches what a
        // later toggle reads.
        boolean b = SPUtils.get("is_allow_use_mobile_network", false);
        if (b) {
            mResDownloadSettingBtn.setImageResource(R.drawable.open);
        } else {
            mResDownloadSettingBtn.setImageResource(R.drawable.close);
        }

        mExitBtn = findViewById(R.id.exit_btn);
        mExitBtn.setOnClickListener(this);
        mReturnBtn = findViewById(R.id.btn_actionbar_left);
        mReturnBtn.setVisibility(View.VISIBLE);
        mReturnBtn.setOnClickListener(this);
        mResetPromptLayout = findViewById(R.id.ll_reset_prompt);
        mTitle = findViewById(R.id.tv_actionbar_title);
        mTitle.setText(R.string.setting);
        mCacheTv = findViewById(R.id.cache_tv);
        findViewById(R.id.clear_cache_rl).setOnClickListener(this);
        findViewById(R.id.use_help_rl).setOnClickListener(this);
        findViewById(R.id.about_us_rl).setOnClickListener(this);
    }

    /**
     * Only the OK button leads to logout. Cancel closes the dialog and changes nothing.
     */
    private void showExitDialog() {
        PointDialog pointDialog = new PointDialog(this);
        pointDialog.showDialog();
        pointDialog.setListener(new PointDialog.OnClickListener() {
            @Override
            public void onOkClick() {
                setLogOut();
            }
            @Override
            public void onCancelClick() {
            }
        });
    }

    /**
     * On OK, clears the stored user, broadcasts logout and finishes, without any server request.
     */
    private void forceExit(String content) {
        PointDialog pointDialogAgain = new PointDialog(this);
        pointDialogAgain.setContent(content);
        pointDialogAgain.showDialog();
        pointDialogAgain.setListener(new PointDialog.OnClickListener() {
            @Override
            public void onOkClick() {
                UserSp.getInstance(mContext).clearUserInfo();
                LoginHelper.broadcastLogout(mContext);
                finish();
            }

            @Override
            public void onCancelClick() {

            }
        });
    }

    /**
     * Sends the access token and telephone to the configured USER_LOG_OUT address. On a network
     * error it only shows a toast, and the user stays logged in locally. Any response clears the
     * local session. Only a successful parse also wipes lecture data, courseware, alarms and the
     * record_last_circle value.
     */
    private void setLogOut() {
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("access_token", mAccessToken);
        requestParams.put("telephone", LoginHelper.getLoginUserTelephone());
        StringJsonObjectRequest requestSource = new StringJsonObjectRequest<Boolean>(MyApplication.getInstance().getConfig().USER_LOG_OUT,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(SettingActivity.this);
                    }
                },
                new StringJsonObjectRequest.Listener<Boolean>() {
                    @Override
                    public void onResponse(ObjectResult<Boolean> result) {
                        // The parse result picks between the full cleanup and the partial cleanup
                        // below. The user's push messages are removed in either case.
                        boolean defaultParser = Result.defaultParser(SettingActivity.this, result, true);
                        // The launcher badge is reset to 0 only when the delete returns nonzero
                        // and the device is not MIUI.
                        if (PushMessageDao.getInstance().deleteByToUserId(mLoginUser.getUserId()) != 0) {
                            if (!SystemUtil.isMIUI()) {
                                ShortcutBadger.applyCount(mContext, 0);
                            }
                        }
                        //请求成功
                        if (defaultParser) {
                            Log.e("mjnout", "success");
                            UserSp.getInstance(mContext).clearUserInfo();
                            LoginHelper.broadcastLogout(mContext);
                            LectureInfoDao.getInstance().clearAll();
                            CloudCoursewareDao.getInstance().clearAll();
                            AlarmController.deleteAlarm(mContext);
                            SPUtils.put("record_last_circle", 0);
                            finish();
                        } else {
                            // Even when the server does not confirm, the user is treated as logged
                            // out locally. The lecture and courseware tables and the alarms are
                            // kept in this branch.
                            UserSp.getInstance(mContext).clearUserInfo();
                            LoginHelper.broadcastLogout(mContext);
                            finish();
                        }
                    }
                }
                , Boolean.class, requestParams);
        addDefaultRequest(requestSource);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.message_prompt_setting:
                // Reads the saved value instead of the button image, so the toggle always flips
                // the stored state and the image follows it.
                int settingStatus = SettingSp.getInstance(this).getMessagePromptSetting(SettingSp.MESSAGE_NO_PROMPT);
                if (settingStatus == SettingSp.MESSAGE_NO_PROMPT) {
                    mMsgPromptSettingBtn.setImageResource(R.drawable.open);
                    SettingSp.getInstance(this).setMessagePromptSetting(SettingSp.MESSAGE_AUTO_PROMPT);
                } else {
                    mMsgPromptSettingBtn.setImageResource(R.drawable.close);
                    SettingSp.getInstance(this).setMessagePromptSetting(SettingSp.MESSAGE_NO_PROMPT);
                }
                break;
            case R.id.res_download_setting:
                // Turning the switch off takes effect at once. Turning it on needs confirmation:
                // the image and the preference change only inside onOkClick, so cancelling leaves
                // it off.
                boolean b = SPUtils.get("is_allow_use_mobile_network", false);
                if (b) {
                    mResDownloadSettingBtn.setImageResource(R.drawable.close);
                    SPUtils.put("is_allow_use_mobile_network", false);
                } else {
                    PointDialog pointDialog = new PointDialog(this);
                    pointDialog.setContent(getResources().getString(R.string.deduction_to_remind));
                    pointDialog.setSureText("开启");
                    pointDialog.setContentTextSize(13);
                    pointDialog.setListener(new PointDialog.OnClickListener() {

                        @Override
                        public void onOkClick() {
                            //点击开启走这里
                            mResDownloadSettingBtn.setImageResource(R.drawable.open);
                            SPUtils.put("is_allow_use_mobile_network", true);
                        }

                        @Override
                        public void onCancelClick() {
                        }
                    });
                    pointDialog.showDialog();
                }
                break;
            case R.id.clear_cache_rl:
                clearCache();
                break;
            case R.id.use_help_rl:
                // Help shows only a toast and opens no screen.
                ToastUtil.showToast(this, R.string.coming_soon);
                break;
            case R.id.about_us_rl:
                startActivity(new Intent(mContext, AboutActivity.class));
                break;
            case R.id.exit_btn:
                showExitDialog();
                break;
            case R.id.btn_actionbar_left:
                finish();
                break;
        }
    }

    /**
     * The prompt's visibility doubles as a busy flag: while it is visible, another click only
     * shows a toast. File deletion runs on the main thread inside this click. The Glide disk cache
     * is cleared on its own thread, because Glide requires clearDiskCache to run off the main
     * thread.
     */
    private void clearCache() {
        if (mResetPromptLayout.getVisibility() == View.VISIBLE)
            ToastUtil.showToast(mContext, R.string.deleteing);
        else {
            mResetPromptLayout.setVisibility(View.VISIBLE);
            //删除缓存课件中的资源目录
            List<CacheLecture> cacheLectures = CacheLectureDao.getInstance().queryAll();
            // When cached lectures exist, the source directory and the cached lecture list are
            // handed to FileUtil.delAppointFlie. Otherwise the whole source tree is emptied.
            if (cacheLectures != null && cacheLectures.size() > 0) {
                FileUtil.delAppointFlie(AppDirsUtil.getDownloadsDir() + File.separator + "source", cacheLectures);
            } else {
                // The source and enclosure directories themselves survive, because deleteFolder
                // only removes what is inside the directory it is given.
                deleteFolder(new File(AppDirsUtil.getDownloadsDir() + File.separator + "source"), true, true);
            }
            deleteFolder(new File(AppDirsUtil.getDownloadsDir() + File.separator + "enclosure"), true, true);
            FileUtil.delFolder(AppDirsUtil.getCloudFileSourceDir());
            // The flag is set first, then cleared if the service is already connected. This way
            // exactly one of this method or onServiceConnected starts the reset.
            mNeedResetDownloadTask = true;
            if (mDownloadService != null) {
                mNeedResetDownloadTask = false;
                mResetThread = mDownloadService.clearDownloadTask();
            }

            // clearMemory must run on the main thread, unlike clearDiskCache.
            Glide.get(getApplicationContext()).clearMemory();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Glide.get(getApplicationContext()).clearDiskCache();
                }
            }).start();
            // The runnable is posted to the main thread and runs after this click returns. It
            // re-posts itself every 100 ms until the reset thread is TERMINATED, then hides the
            // prompt and shows the done toast. With no reset thread, it does so at once.
            final Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mResetThread != null && mResetThread.getState() != Thread.State.TERMINATED) {
                        handler.postDelayed(this, 100);
                        return;
                    }
                    mResetPromptLayout.setVisibility(View.GONE);
                    ToastUtil.showLongPeriodToast(mContext, R.string.clear_completed);
                }
            });
        }
    }

    private void bindResDownloadService() {
        if (!mDownloadServiceBind) {
            // BIND_AUTO_CREATE starts the service if it is not running, so the binding can connect
            // even when no download is active.
            Intent intent = new Intent().setClass(mContext, DownloadSourceService.class);
            mDownloadServiceBind = mContext.bindService(intent, mDownloadResServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void unbindResDownloadService() {
        if (mDownloadServiceBind) {
            // Unbinds only when the earlier bind succeeded, which avoids an exception for a
            // connection that was never registered.
            mContext.unbindService(mDownloadResServiceConnection);
        }
    }

    private ServiceConnection mDownloadResServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Once this is null, a later clearCache falls back to the deferred flag.
            mDownloadService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the service's onBind returns a SourceServiceBinder. Any other
            // binder would throw ClassCastException here.
            DownloadSourceService.SourceServiceBinder binder = (DownloadSourceService.SourceServiceBinder) service;
            mDownloadService = binder.getService();
            // Runs a reset requested by a clearCache call made before the connection finished.
            if (mNeedResetDownloadTask) {
                mNeedResetDownloadTask = false;
                mResetThread = mDownloadService.clearDownloadTask();
            }
        }
    };

    /**
     * Deletes files recursively. When isDeleteItSelf is true, each subdirectory is emptied first
     * and then removed, but the directory passed in is never deleted. It returns silently for
     * null, missing or non-directory input. For example, source/a.mp4 and source/x/b.pdf lead to
     * deleting a.mp4, then b.pdf, then x, leaving an empty source.
     */
    private void deleteFolder(File file, boolean isRootDir, boolean isDeleteItSelf) {
        if (file == null || !file.exists() || !file.isDirectory()) {
            return;
        }
        File flist[] = file.listFiles();
        for (File f : flist) {
            if (f.isFile()) {
                f.delete();
            } else {
                deleteFolder(f, false, isDeleteItSelf);
                if (isDeleteItSelf) {
                    // Deletion comes after the recursive call because File.delete fails on a
                    // directory that still has entries.
                    f.delete();
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Unbinds before super.onDestroy so the connection is not leaked when the activity's
        // context is torn down.
        unbindResDownloadService();
        super.onDestroy();
    }

    /**
     * Counts the files under a root directory on the UI thread. It then deletes them in the
     * background and returns the number of files it reached. The canceled flag stops the traversal
     * between entries.
     */
    private class ClearCacheAsyncTaska extends AsyncTask<Boolean, String, Integer> {
        private File rootFile;
        private int filesNumber = 0;
        private boolean canceled = false;
        private long notifyTime = 0;

        public ClearCacheAsyncTaska(String rootDir) {
            rootFile = new File(rootDir);
        }

        @Override
        protected void onPreExecute() {
            // The count is taken before the background work so doInBackground can skip an empty
            // tree, and onPostExecute can compare the final total against it.
            filesNumber = GetFileSizeUtil.getFolderSubFilesNumber(rootFile);
        }

        @Override
        protected Integer doInBackground(Boolean... params) {
            // With no files counted, it returns 0 without walking the tree.
            if (filesNumber == 0)
                return 0;
            // The task must be executed with at least one Boolean argument, or params[0] throws
            // ArrayIndexOutOfBoundsException.
            boolean isDeleteItSelf = params[0];
            return deleteFolder(rootFile, true, isDeleteItSelf, 0);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Values come from publishProgress: index 0 is the deleted file's path, and index 1 is
            // the running count as a decimal string.
            Integer.parseInt(values[1]);
        }

        @Override
        protected void onPostExecute(Integer complete) {
            super.onPostExecute(complete);
            // complete equals filesNumber only when the traversal reached as many files as were
            // counted before it began.
            if (!canceled && complete == filesNumber) {
            }
        }

        /**
         * Threads the running count through the recursion. Each file adds one, and each
         * subdirectory call returns the updated total. For example, a root with 2 files and one
         * subdirectory holding 3 files returns 5. It returns 0 for null, missing or non-directory
         * input.
         */
        private int deleteFolder(File file, boolean isRootDir, boolean isDeleteItSelf, int fileCounter) {
            if (file == null || !file.exists() || !file.isDirectory()) {
                return 0;
            }
            File flist[] = file.listFiles();
            for (File f : flist) {
                // The break leaves only the current level, but each enclosing loop checks canceled
                // again on its next entry, so the whole walk stops.
                if (canceled)
                    break;
                if (f.isFile()) {
                    f.delete();
                    fileCounter++;
                    long now = System.currentTimeMillis();
                    // 限制进度通知频率
                    if (now - notifyTime > 200L) {
                        notifyTime = now;
                        publishProgress(f.getAbsolutePath(), String.valueOf(fileCounter));
                    }
                } else {
                    // Assigning the result rather than adding to it keeps the count exact, because
                    // the recursive call already includes the current total.
                    fileCounter = deleteFolder(f, false, isDeleteItSelf, fileCounter);
                    if (isDeleteItSelf) {
                        f.delete();
                    }
                }
            }
            return fileCounter;
        }
    }
}
