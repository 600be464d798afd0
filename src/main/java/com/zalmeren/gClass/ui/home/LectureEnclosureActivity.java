/*
 * Lists a live session's attachments and opens the one the user taps, first downloading it into a
 * folder for that session when it is not already on disk. The list comes from the "sourceList"
 * intent extra, and the session id from "liveId" sets the folder under the downloads directory. A
 * tap builds the local path, checks that it stays inside that folder, then either opens the file
 * or starts a download. The download callbacks compare against the most recently tapped path, so
 * only the latest tap hides the buffering indicator or opens its file. Touching the background
 * closes the screen.
 */
package com.zalmeren.gClass.ui.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ipaulpro.afilechooser.FileOpenWays;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.EnclosureAdapter;
import com.zalmeren.gClass.bean.LectureSource;
import com.zalmeren.gClass.myokhttp.MyOkHttp;
import com.zalmeren.gClass.myokhttp.response.DownloadResponseHandler;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.util.AppDirsUtil;
import com.zalmeren.gClass.util.DisplayUtil;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Description:附件
 */
public class LectureEnclosureActivity extends BaseActivity implements View.OnTouchListener {
    private ListView mEnclosureLv;
    private ArrayList<LectureSource> mEnclosureList = new ArrayList<>();
    private EnclosureAdapter<LectureSource> mEnclosureAdapter;
    /**
     * Path of the most recent tap. The download callbacks compare their own path with this to
     * ignore finishes for files the user has since moved away from.
     */
    private String mClickFileFullPath = "";//点击附件后文件打开的路径
    private String mFileSavePath;
    private String mCurLiveId;
    private LinearLayout mBufferingLl;//网络缓冲图标
    private LinearLayout.LayoutParams sp_params;
    /**
     * Cleared by onFailure for the current file, so the onFinish that follows does not try to open
     * it. onFinish then sets it back to true.
     */
    private boolean mIsDownloadSuccess = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enclosure);
        ArrayList<LectureSource> list = getIntent().getParcelableArrayListExtra("sourceList");
        mCurLiveId = getIntent().getStringExtra("liveId");

        // The folder is downloads/enclosure/<liveId>, so files from different sessions are kept
        // apart. It is created before the list is checked.
        mFileSavePath = AppDirsUtil.getDownloadsDir() + File.separator + "enclosure" + File.separator + mCurLiveId;
        if (!new File(mFileSavePath).exists()) {
            new File(mFileSavePath).mkdirs();
        }

        if (list != null) {
            mEnclosureList = list;
            initView();
            setListener();
        } else {
            finish();
        }
    }

    private void initView() {
        mEnclosureLv = (ListView) findViewById(R.id.lv_enclosures);
        sp_params = (LinearLayout.LayoutParams) mEnclosureLv
                .getLayoutParams();
        sp_params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        // The list height is capped at four rows of 58dp. Six items give 4 × 58dp, two give 2 ×
        // 58dp, and an empty list gives height 0.
        if (mEnclosureList.size() > 4) {
            sp_params.height = DisplayUtil.dip2px(this, 58) * 4;
        } else {
            sp_params.height = DisplayUtil.dip2px(this, 58) * mEnclosureList.size();
        }
        mEnclosureLv.setLayoutParams(sp_params);
        mEnclosureAdapter = new EnclosureAdapter<LectureSource>(mContext, mEnclosureList);
        mEnclosureLv.setAdapter(mEnclosureAdapter);

        mBufferingLl = (LinearLayout) findViewById(R.id.ll_buffering_prompt);
        mBufferingLl.setVisibility(View.GONE);
        // Touches on the root layout go to onTouch, which closes the screen.
        findViewById(R.id.rl_enclosure_whole).setOnTouchListener(this);
    }

    private void setListener() {
        mEnclosureLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String fileName = StringUtils.getFileName(mEnclosureList.get(position).getName(),
                        mEnclosureList.get(position).getPostfix(), mEnclosureList.get(position).getSourceurl());
                final String fileFullPath = mFileSavePath + File.separator + fileName;
                // Rejects a name whose resolved path would fall outside the session folder, for
                // example one containing "../". The user gets the download-failure toast instead.
                if (!isInsideSaveDir(new File(fileFullPath))) {
                    ToastUtil.showToast(LectureEnclosureActivity.this, LectureEnclosureActivity.this.getString(R.string.enclosure_download_fail));
                    return;
                }
                mClickFileFullPath = fileFullPath;
                //打开文件
                if (new File(mClickFileFullPath).exists()) {
                    mBufferingLl.setVisibility(View.GONE);
                    FileOpenWays fileOpenWays = new FileOpenWays(mContext);
                    fileOpenWays.openFiles(mClickFileFullPath);
                } else {
                    if (!new File(mFileSavePath).exists()) {
                        Log.e("mjn" + new File(mFileSavePath).mkdirs(), mFileSavePath);
                    }
                    //附件下载
                    String downloadUrlStr = MyApplication.getInstance().getConfig().downloadUrl + File.separator + mEnclosureList.get(position).getSourceurl();
                    Log.e("mjndownload", downloadUrlStr);
                    mBufferingLl.setVisibility(View.VISIBLE);
                    // The file is saved under the same name in the session folder, so a finished
                    // download is found by the exists() check on the next tap.
                    MyOkHttp.get().download(downloadUrlStr, mFileSavePath, fileName, new DownloadResponseHandler() {
                        @Override
                        public void onProgress(long currentBytes, long totalBytes) {
                        }

                        @Override
                        public void onFailure(String error_msg) {
                            Log.e("mjn" + "Enclosure", "fail");
                            // Only the most recently tapped file may hide the indicator. A failure
                            // for an earlier tap just shows the toast.
                            if (fileFullPath.equals(mClickFileFullPath)) {
                                mIsDownloadSuccess = false;
                                mBufferingLl.setVisibility(View.GONE);
                            }
                            ToastUtil.showToast(LectureEnclosureActivity.this, LectureEnclosureActivity.this.getString(R.string.enclosure_download_fail));
                        }

                        @Override
                        public void onFinish(File download_file) {
                            Log.e("mjn" + "Enclosure", "finish");
                            // Opens the file only when it is still the latest tap, no failure was
                            // flagged, and it exists on disk. The flag is then reset and the
                            // indicator hidden.
                            if (mContext != null && !TextUtils.isEmpty(mClickFileFullPath) && fileFullPath.equals(mClickFileFullPath)) {
                                if (mIsDownloadSuccess && new File(fileFullPath).exists()) {
                                    FileOpenWays fileOpenWays1 = new FileOpenWays(mContext);
                                    fileOpenWays1.openFiles(fileFullPath);
                                }
                                mIsDownloadSuccess = true;
                                mBufferingLl.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Compares canonical paths, with a separator appended to the base, so a sibling folder does
     * not pass. For base /d/enclosure/12, "/d/enclosure/123/x" fails because it does not start
     * with "/d/enclosure/12/". Any IOException counts as outside.
     */
    private boolean isInsideSaveDir(File file) {
        try {
            String base = new File(mFileSavePath).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        if (id == R.id.rl_enclosure_whole) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    finish();
                    break;
                default:
                    break;
            }
        }
        // Returns false so the touch is not consumed. The screen closes on ACTION_DOWN, and every
        // other action is ignored.
        return false;
    }
}
