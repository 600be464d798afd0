/*
 * Lets the user browse one cloud folder, tick files to pick them, and upload local files into that
 * folder. The folder listing comes from the server on every resume and on a transcoding push. It
 * is then merged with selection state kept in CloudCoursewareDao, which every nested folder screen
 * shares. Each local file gets a DocumentLayout row in the list header and joins the mUpLoadPaths
 * queue. Only one upload runs at a time, and each finishing callback drops the queue head and
 * starts the next. Progress is saved in CloudDocumentDao, so reopening the screen rebuilds the
 * rows, and rows found mid-upload are polled every second.
 */
package com.zalmeren.gClass.ui.createlive;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.luck.picture.lib.model.FunctionOptions;
import com.luck.picture.lib.model.PictureConfig;
import com.yalantis.ucrop.entity.LocalMedia;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.AppIds;
import com.zalmeren.gClass.bean.CloudCourseware;
import com.zalmeren.gClass.bean.CloudDocument;
import com.zalmeren.gClass.bean.PushType;
import com.zalmeren.gClass.bean.UploadFileResult;
import com.zalmeren.gClass.db.dao.CloudCoursewareDao;
import com.zalmeren.gClass.db.dao.CloudDocumentDao;
import com.zalmeren.gClass.dialog.UploadCloudDialog;
import com.zalmeren.gClass.myokhttp.MyOkHttp;
import com.zalmeren.gClass.myokhttp.response.GsonResponseHandler;
import com.zalmeren.gClass.sp.SPUtils;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.createlive.view.ChooseTypeDialog;
import com.zalmeren.gClass.ui.createlive.view.DocumentLayout;
import com.zalmeren.gClass.util.HandlerMessafeUtil;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.TimeUtils;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.util.ViewHolder;
import com.zalmeren.gClass.volley.ArrayResult;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonArrayRequest;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description:上传课件页面
 */
public class UploadCoursewareActivity extends BaseActivity implements View.OnClickListener, DocumentLayout.OnDocumentLayoutListener {
    private LinearLayout mBackLl;
    private TextView mTitleTv;
    private Button mRightBtn;
    private ListView mDocumentLv;
    /**
     * Keeps getSourceByFolder to one listing request at a time. It is cleared in both the error
     * and the response listener, so a failed request does not block later refreshes.
     */
    private boolean mIsLoading = false;
    /**
     * Set right after registerReceiver so onDestroy unregisters the receiver exactly once.
     */
    private boolean mIsRegister = false;
    /**
     * Backing list of the adapter. It is refilled in place with clear and addAll, so the adapter
     * keeps holding the same reference.
     */
    private List<CloudCourseware> mDocumentList;
    /**
     * 0 means the root screen. Only there does onCreate clear and seed the DAO, and only there
     * does the finish result carry the picked list.
     */
    private int mParentFolderId;
    private String mParentFolderName;
    private LinearLayout mUploadLl;
    private CoursewareChoiceAdapter mCoursewareChoiceAdapter;
    /**
     * The caller's earlier picks, read from the intent. They are only written to the DAO when the
     * screen is the root.
     */
    private List<CloudCourseware> coursewares;
    private ChooseTypeDialog mChooseDialog;
    private UploadCloudDialog mUploadCloudDialog;
    /**
     * One row per path accepted by upLoadView, in call order. Index i matches the number saved
     * with the i-th CloudDocument, because both start at 0 and grow together. Rows are only
     * detached from the view, never removed from this list, so documentLayouts.get(number) stays
     * aligned.
     */
    private List<DocumentLayout> documentLayouts;
    /**
     * A single record reused for every file: path and number are overwritten before each save,
     * while folder, user and state 1 are set once in onCreate.
     */
    private CloudDocument cloudDocument;
    /**
     * FIFO of paths still to handle. Index 0 is the file being uploaded or polled, and every
     * finish path removes index 0 before looking for the next.
     */
    private ArrayList<String> mUpLoadPaths;
    private int mDocumentNum = 0;
    private static final int MESSAGE_CHECK_DOCUMENT_PROGRESS = 1000;
    /**
     * False while a restored row with state 2 is being polled. upLoadView starts no new upload
     * until onHandlerSuccess or onHandlerFail sets it back to true.
     */
    private boolean isHandlerFinish = true;
    /**
     * True while an OkHttp upload is running. Every place that starts an upload checks it, which
     * keeps uploads strictly one after another.
     */
    private boolean isUpLoading;
    private LinearLayout mFooterUploadLl;
    private static final int FILE_SELECT_CODE = 1;
    private static final int QUOTE_RESULT = 101;
    /**
     * When true, setData marks every fetched row as courseware. The adapter then only lets types
     * 1, 2, 3 and 5 be ticked.
     */
    private boolean mIsCourseware;

    /**
     * Drives the one-second progress poll for rows restored in state 2.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_CHECK_DOCUMENT_PROGRESS:
                    // Only the first row is ever polled. The loop re-arms itself only when the DAO
                    // still returns a record for that path, so a missing record ends polling.
                    if (documentLayouts != null && documentLayouts.size() > 0 && !TextUtils.isEmpty(documentLayouts.get(0).getDocumentPath())) {
                        List<CloudDocument> cloudDocuments = CloudDocumentDao.getInstance().queryByPath(mLoginUser.getUserId(), documentLayouts.get(0).getDocumentPath());
                        if (cloudDocuments != null && cloudDocuments.size() > 0) {
                            DocumentLayout documentLayout = documentLayouts.get(0);
                            int progress = cloudDocuments.get(0).getProgress();
                            // The stored state goes to the row together with the percentage. The
                            // row reports the end of the upload back through onHandlerSuccess or
                            // onHandlerFail.
                            documentLayout.setDocumentProgress(progress, cloudDocuments.get(0).getState());
                            sendDcoumentProgressCheckMsg();
                        }
                    }
                    break;
            }
        }
    };
    //只是注册课件的updateReceiver
    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", 0);
            int operation = intent.getIntExtra("operation", 0);
            // These two extras are read but their values are not used.
            intent.getIntExtra("number", 0);
            intent.getLongExtra("messageId", -1);
            if (intent.getAction().equals("action.ui.my.message.update")) {
                if (operation == 1) {
                    switch (type) {
                        case PushType.TYPE_TRANSCODING_RESULT:
                            getSourceByFolder(mParentFolderId);
                            break;
                    }
                }

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_courseware);
        // A missing parentFolderId extra gives 0, which puts the screen in root mode.
        mParentFolderId = getIntent().getIntExtra("parentFolderId", 0);
        mParentFolderName = getIntent().getStringExtra("parentFolderName");
        coursewares = (List) getIntent().getSerializableExtra("coursewares");
        mIsCourseware = getIntent().getBooleanExtra("isCourseware", false);
        documentLayouts = new ArrayList<>();
        mUpLoadPaths = new ArrayList<>();
        // At the root the DAO is emptied and refilled with the caller's picks, numbered by list
        // order. Three passed items, for example, get chooseNum 1, 2 and 3. Nested screens skip
        // this, so picks made higher up survive.
        if (mParentFolderId == 0) {
            CloudCoursewareDao.getInstance().clearAll();
            if (coursewares != null) {
                for (int i = 0; i < coursewares.size(); i++) {
                    CloudCourseware cloudCourseware = coursewares.get(i);
                    cloudCourseware.setChooseNum(i + 1);
                    CloudCoursewareDao.getInstance().save(cloudCourseware);
                }
            }
        }
        // Registered before any request goes out, so no transcoding push that arrives while the
        // screen is open is missed.
        registerReceiver(mUpdateReceiver, HandlerMessafeUtil.getUiUpdateActionFilter());
        mIsRegister = true;
        // Template for every saved upload record. State 1 is the value written before any upload
        // callback runs.
        cloudDocument = new CloudDocument();
        cloudDocument.setParentFolderId(mParentFolderId);
        cloudDocument.setUserId(mLoginUser.getUserId());
        cloudDocument.setState(1);
        initView();
        initDialog();
        // Rebuilds rows for files saved earlier for this user and folder. Records in state 2 get a
        // polled row instead of a new upload, and all others re-enter the normal queue. Each one
        // is saved again under a fresh number.
        List<CloudDocument> cloudDocuments = CloudDocumentDao.getInstance().queryByUserIdAndParentId(mLoginUser.getUserId(), mParentFolderId);
        if (cloudDocuments != null && cloudDocuments.size() > 0) {
            for (int i = 0; i < cloudDocuments.size(); i++) {
                if (cloudDocuments.get(i).getState() == 2) {
                    upLoadView(cloudDocuments.get(i).getPath(), true);
                } else {
                    upLoadView(cloudDocuments.get(i).getPath(), false);
                }

            }

        }


    }

    /**
     * Finds the action-bar views, sets the folder name as title and the right button to finish the
     * selection. It then attaches the header that holds the upload rows.
     */
    private void initView() {
        mBackLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mBackLl.setOnClickListener(this);
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText(mParentFolderName);
        mRightBtn = (Button) findViewById(R.id.btn_actionbar_right);
        mRightBtn.setVisibility(View.VISIBLE);
        mRightBtn.setText(getResources().getText(R.string.finish_select));
        mRightBtn.setTextColor(getResources().getColor(R.color.app_default_green));
        mRightBtn.setOnClickListener(this);
        mDocumentLv = (ListView) findViewById(R.id.lv_coursewares);
        mFooterUploadLl = new LinearLayout(this);
        mFooterUploadLl.setOrientation(LinearLayout.VERTICAL);
        // The header that holds the DocumentLayout rows is added before setAdapter, which older
        // platform versions require.
        mDocumentLv.addHeaderView(mFooterUploadLl);
        mDocumentList = new ArrayList<>();
        // Built on mDocumentList itself, so notifyDataSetChanged after a refill is enough to
        // redraw.
        mCoursewareChoiceAdapter = new UploadCoursewareActivity.CoursewareChoiceAdapter<>(this, mDocumentList);
        mDocumentLv.setAdapter(mCoursewareChoiceAdapter);
        mUploadLl = (LinearLayout) findViewById(R.id.ll_upload_courseware);
        mUploadLl.setOnClickListener(this);
    }

    /**
     * Wires the source chooser and the cloud notice dialog. Both picker choices report through
     * resultCallback, so every picked file ends up in upLoadView.
     */
    private void initDialog() {
        mChooseDialog = new ChooseTypeDialog(this);
        // The cloud option is hidden, and its click handler below is empty.
        mChooseDialog.setChooseCloudViewGone();
        mChooseDialog.setListener(new ChooseTypeDialog.OnClickListener() {
            @Override
            public void onCancelClick() {

            }

            @Override
            public void onChooseAlbumClick() {
                // Picker limited to 50 items per pick, with crop mode 0.
                FunctionOptions options = new FunctionOptions.Builder()
                        .setType(1)
                        .setCropMode(0)
                        .setMaxSelectNum(50)
                        .create();
                PictureConfig.getInstance().init(options).openPhoto(UploadCoursewareActivity.this, resultCallback);
            }

            @Override
            public void onChooseVideoClick() {
                // Same picker with a limit of 3 items.
                FunctionOptions options = new FunctionOptions.Builder()
                        .setType(2)
                        .setCropMode(0)
                        .setMaxSelectNum(3)
                        .create();
                PictureConfig.getInstance().init(options).openPhoto(UploadCoursewareActivity.this, resultCallback);
            }

            @Override
            public void onTakePhotoClick() {
                PictureConfig.getInstance().startOpenCamera(UploadCoursewareActivity.this);
            }

            @Override
            public void onChooseCloudClick() {

            }

            @Override
            public void onOtherFileClick() {
                showFileChooser();
            }
        });
        // Both buttons of this notice lead on to the source chooser. onClick shows this notice
        // first when the saved flag is false.
        mUploadCloudDialog = new UploadCloudDialog(this);
        mUploadCloudDialog.setListener(new UploadCloudDialog.OnClickListener() {
            @Override
            public void onNotRemindClick() {
                mChooseDialog.showDialog();
            }

            @Override
            public void onKnowClick() {
                mChooseDialog.showDialog();
            }
        });

    }

    /**
     * 选择文件，获取文件路径
     */
    private void showFileChooser() {
        // Any openable file type is allowed. FILE_SELECT_CODE has no branch of its own, so the
        // result is handled by the final data branch of onActivityResult.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(intent, "请选择一个要上传的文件"), FILE_SELECT_CODE);
        } catch (ActivityNotFoundException ex) {
            ToastUtil.showToast(this, "请安装文件管理器");
        }
    }

    /**
     * Queues the next poll one second from now. The handler calls this again after every
     * successful read, which keeps the loop going.
     */
    private void sendDcoumentProgressCheckMsg() {
        Message msg = mHandler.obtainMessage(MESSAGE_CHECK_DOCUMENT_PROGRESS);
        mHandler.sendMessageDelayed(msg, 1000L);
    }

    /**
     * Stops the poll loop. It is called when the polled row finishes and in onDestroy.
     */
    private void clearDcoumentProgressCheckMsg() {
        if (mHandler.hasMessages(MESSAGE_CHECK_DOCUMENT_PROGRESS)) {
            mHandler.removeMessages(MESSAGE_CHECK_DOCUMENT_PROGRESS);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes on every resume, so returning from a nested folder or the preview shows
        // current server data.
        getSourceByFolder(mParentFolderId);
    }

    /**
     * Calls are dropped while an earlier request is still pending, not queued. On a successful
     * reply the rows are replaced, merged with the DAO by setData, and only then redrawn.
     */
    private void getSourceByFolder(int parentFolderId) {
        if (!mIsLoading) {
            mIsLoading = true;
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", mAccessToken);
            params.put("folderId", String.valueOf(parentFolderId));
            StringJsonArrayRequest requestSource = new StringJsonArrayRequest<CloudCourseware>(MyApplication.getInstance().getConfig().SOURCE_BY_FOLDER,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            ToastUtil.showErrorNet(mContext);
                            mIsLoading = false;
                        }
                    },
                    new StringJsonArrayRequest.Listener<CloudCourseware>() {
                        @Override
                        public void onResponse(ArrayResult<CloudCourseware> result) {
                            // The rows are replaced only when the parser reports success and the
                            // data is non-null. Otherwise the previous rows stay on screen.
                            boolean success = Result.defaultParser(mContext, result, true);
                            if (success) {
                                if (result.getData() != null) {
                                    mDocumentList.clear();
                                    mDocumentList.addAll(result.getData());
                                    setData();
                                    mCoursewareChoiceAdapter.notifyDataSetChanged();
                                }
                            }
                            // Cleared on every response, successful or not, so the next refresh
                            // can run.
                            mIsLoading = false;
                        }
                    }, CloudCourseware.class, params);
            addDefaultRequest(requestSource);

        }
    }

    /**
     * Merges the fresh server rows with the shared DAO and writes them back. It first copies
     * chooseNum from matching DAO records by folderId. Every row is then stamped with this folder
     * as parentId and saved, which lets the parent screen find selected children under this
     * folder's id.
     */
    private void setData() {
        List<CloudCourseware> cloudCoursewares = CloudCoursewareDao.getInstance().queryByChooseNumNe();
        if (cloudCoursewares != null && cloudCoursewares.size() > 0) {
            for (int j = 0; j < cloudCoursewares.size(); j++) {
                for (int i = 0; i < mDocumentList.size(); i++) {
                    if (cloudCoursewares.get(j).getFolderId() == mDocumentList.get(i).getFolderId()) {
                        mDocumentList.get(i).setChooseNum(cloudCoursewares.get(j).getChooseNum());
                    }
                }
            }
        }
        List<CloudCourseware> coursewares = CloudCoursewareDao.getInstance().queryByIsSelected();
        if (coursewares != null && coursewares.size() > 0) {
            for (int j = 0; j < coursewares.size(); j++) {
                for (int i = 0; i < mDocumentList.size(); i++) {
                    // A folder row counts as selected exactly when the DAO holds a selected record
                    // whose parent is that folder. Folder rows are recomputed both ways.
                    if (mDocumentList.get(i).getType() == 8) {
                        List<CloudCourseware> ware = CloudCoursewareDao.getInstance().queryByParentIdAndIsSelected(mDocumentList.get(i).getFolderId());
                        if (ware != null && ware.size() > 0) {
                            mDocumentList.get(i).setIsSelected(true);
                        } else {
                            mDocumentList.get(i).setIsSelected(false);
                        }
                    } else {
                        // Non-folder rows are only ever switched on here, so without a match the
                        // value from the server stands.
                        if (mDocumentList.get(i).getFolderId() == coursewares.get(j).getFolderId()) {
                            mDocumentList.get(i).setIsSelected(true);
                        }
                    }
                    mDocumentList.get(i).setParentId(mParentFolderId);
                    if (mIsCourseware)
                        mDocumentList.get(i).setIsCourseware(true);
                    CloudCoursewareDao.getInstance().save(mDocumentList.get(i));
                }
            }
        } else {
            // With nothing selected, rows are still stamped and saved. The adapter's
            // queryByFolderId lookup depends on them being in the DAO.
            for (int i = 0; i < mDocumentList.size(); i++) {
                mDocumentList.get(i).setParentId(mParentFolderId);
                if (mIsCourseware)
                    mDocumentList.get(i).setIsCourseware(true);
                CloudCoursewareDao.getInstance().save(mDocumentList.get(i));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_upload_courseware:
                // The flag is stored per user under the user id plus "&1" and defaults to false.
                // While it is false, the notice dialog comes before the source chooser.
                String userId = mLoginUser.getUserId();
                String key = userId + "&1";
                if (!SPUtils.get(key, false)) {
                    mUploadCloudDialog.showDialog();
                } else {
                    mChooseDialog.showDialog();
                }
                break;
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.btn_actionbar_right://点击完成
                // Collects every selected record from the shared DAO. A nested screen only sends
                // submit=1, and its parent answers that in onActivityResult by finishing too.
                // Pressing finish three folders deep therefore closes each screen in turn until
                // the root returns the list.
                List<CloudCourseware> cloudCoursewares = CloudCoursewareDao.getInstance().queryByIsSelected();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                if (mParentFolderId == 0) {
                    bundle.putSerializable("courseware", (Serializable) cloudCoursewares);
                }
                bundle.putInt("submit", 1);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // A nested folder screen returned. submit 1 means the user pressed finish there, so
            // this screen re-merges its rows and finishes the same way.
            if (requestCode == QUOTE_RESULT) {//引用界面返回
                Bundle myBundle = data.getExtras();
                if (myBundle != null) {
                    int submit = myBundle.getInt("submit");
                    if (submit == 1) {
                        setData();
                        List<CloudCourseware> cloudCoursewares = CloudCoursewareDao.getInstance().queryByIsSelected();
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        if (mParentFolderId == 0) {
                            bundle.putSerializable("courseware", (Serializable) cloudCoursewares);
                        }
                        bundle.putInt("submit", 1);
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
            else if (requestCode == 6) {
                if (data != null) {
                    List<LocalMedia> selectMedia = (List<LocalMedia>) data.getSerializableExtra("select_result");
                    if (selectMedia != null && selectMedia.size() > 0) {
                        upLoadView(selectMedia.get(0).getPath(), false);
                    }
                }
            } else if (data != null) {
                Uri uri = data.getData();
                upLoadView(UriUtils.getPath(this, uri), false);
            }
        }
    }

    /**
     * Queues every picked file in the order the picker returns them.
     */
    private PictureConfig.OnSelectResultCallback resultCallback=new PictureConfig.OnSelectResultCallback() {
        @Override
        public void onSelectSuccess(List<LocalMedia> localMedia) {
            Log.i("aaa","localMedia:"+localMedia.size());
            for (int i=0;i<localMedia.size();i++){
                upLoadView(localMedia.get(i).getPath(), false);
            }
        }

        @Override
        public void onSelectSuccess(LocalMedia media) {
            Log.i("aaa","media");
            upLoadView(media.getPath(), false);
        }
    };

    /**
     * Validates a path, adds a row, saves the record and, when the queue is idle, starts uploading
     * its head. A new path does not start itself while something else is in progress; it waits for
     * a finish callback to reach it.
     */
    private void upLoadView(String path, boolean isNeedHandler) {
        Log.i("aaa","path:"+path);
        // Empty paths and files that no longer exist are rejected with a toast before any state
        // changes.
        if(TextUtils.isEmpty(path)){
            ToastUtil.showToast(this,R.string.select_failed);
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            ToastUtil.showToast(this, R.string.select_failed);
            return;
        }
        // The text after the last dot, so "/sdcard/a/clip.MP4" gives "MP4". A path with no dot
        // yields the whole path, and only a path ending in a dot gives an empty type.
        String fileType = path.substring(path.lastIndexOf(".") + 1, path.length());
        if (TextUtils.isEmpty(fileType)) {
            ToastUtil.showToast(this, R.string.select_failed);
        } else {
            DocumentLayout documentLayout = new DocumentLayout(this, mLoginUser.getUserId(), path, fileType.toLowerCase());
            // The number saved here is the row's index in documentLayouts, used later to find it
            // from the upload callbacks.
            cloudDocument.setPath(path);
            cloudDocument.setNumber(mDocumentNum);
            CloudDocumentDao.getInstance().save(cloudDocument);
            mDocumentNum++;
            documentLayouts.add(documentLayout);
            mUpLoadPaths.add(path);
            documentLayout.setDocumentAdapterListener(this);
            mFooterUploadLl.addView(documentLayout);
            // Restored mid-upload files are watched by polling and block new uploads until the row
            // reports back.
            if (isNeedHandler) {//接收上传进度
                isHandlerFinish = false;
                sendDcoumentProgressCheckMsg();
            } else {
                // Starts only when no poll is running and no upload is active, and always takes
                // the queue head. Adding A and then B gives this: A starts, and B begins when A's
                // callback removes A.
                if (isHandlerFinish) {
                    if (!isUpLoading && mUpLoadPaths.size() > 0) {
                        // The record is looked up by path to get the number of the row it belongs
                        // to.
                        List<CloudDocument> documents = CloudDocumentDao.getInstance().queryByPath(mLoginUser.getUserId(), mUpLoadPaths.get(0));
                        if (documents != null && documents.size() > 0) {
                            isUpLoading = true;
                            upLoadFile(documents.get(0).getPath(), documents.get(0).getNumber(), documents.get(0));
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The poll is cancelled before the DAO cleanup, and the receiver is unregistered only if
        // the flag shows it is still registered.
        super.onDestroy();
        clearDcoumentProgressCheckMsg();
        CloudDocumentDao.getInstance().deleteByStateFailOrSuccess(mLoginUser.getUserId());
        if (mIsRegister) {
            unregisterReceiver(mUpdateReceiver);
            mIsRegister = false;
        }
    }

    /**
     * Called by the polled DocumentLayout when its restored upload ends well. It stops polling,
     * drops the queue head and detaches the first row. It then refreshes the listing and starts
     * the next queued file.
     */
    @Override
    public void onHandlerSuccess() {
        Log.e("aaa", "onHandlerSuceess");
        ToastUtil.showToast(mContext, R.string.upload_success);
        clearDcoumentProgressCheckMsg();
        mUpLoadPaths.remove(0);
        isHandlerFinish = true;
        if (documentLayouts.size() > 0 && documentLayouts.get(0) != null) {
            mFooterUploadLl.removeView(documentLayouts.get(0));
        }
        getSourceByFolder(mParentFolderId);
        if (!isUpLoading && mUpLoadPaths.size() > 0) {
            List<CloudDocument> documents = CloudDocumentDao.getInstance().queryByPath(mLoginUser.getUserId(), mUpLoadPaths.get(0));
            if (documents != null && documents.size() > 0) {
                isUpLoading = true;
                upLoadFile(documents.get(0).getPath(), documents.get(0).getNumber(), documents.get(0));
            }
        }
    }

    /**
     * Same bookkeeping as onHandlerSuccess for a failed restored upload, without the toast or the
     * listing refresh.
     */
    @Override
    public void onHandlerFail() {
        clearDcoumentProgressCheckMsg();
        mUpLoadPaths.remove(0);
        isHandlerFinish = true;
        if (documentLayouts.size() > 0 && documentLayouts.get(0) != null) {
            mFooterUploadLl.removeView(documentLayouts.get(0));
        }
        if (!isUpLoading && mUpLoadPaths.size() > 0) {
            List<CloudDocument> documents = CloudDocumentDao.getInstance().queryByPath(mLoginUser.getUserId(), mUpLoadPaths.get(0));
            if (documents != null && documents.size() > 0) {
                isUpLoading = true;
                upLoadFile(documents.get(0).getPath(), documents.get(0).getNumber(), documents.get(0));
            }
        }
    }

    /**
     * Sends one file as multipart, with the file name as field name, plus token and user id.
     * number picks the row to update, and document is the record the callbacks keep saving.
     */
    private void upLoadFile(String path, final int number, final CloudDocument document) {
        String fileName = path.substring(path.lastIndexOf("/") + 1);
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("userId", mLoginUser.getUserId());
        HashMap<String, File> files = new HashMap<>();
        files.put(fileName, new File(path));
        MyOkHttp.get().
                upload(mContext, MyApplication.getInstance().getConfig().UPLOAD_URL, params, files, new GsonResponseHandler<UploadFileResult>() {
                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        Log.i("aaa", "onFailure:" + error_msg);
                        // State 4 is saved for the failed file, its row is marked failed, and the
                        // queue moves on to the next path.
                        document.setState(4);
                        CloudDocumentDao.getInstance().save(document);
                        mUpLoadPaths.remove(0);
                        isUpLoading = false;
                        DocumentLayout documentLayout = documentLayouts.get(number);
                        documentLayout.setDocumentSuccOrFail(false);
                        if (!isUpLoading && mUpLoadPaths.size() > 0) {
                            List<CloudDocument> documents = CloudDocumentDao.getInstance().queryByPath(mLoginUser.getUserId(), mUpLoadPaths.get(0));
                            if (documents != null && documents.size() > 0) {
                                isUpLoading = true;
                                upLoadFile(documents.get(0).getPath(), documents.get(0).getNumber(), documents.get(0));
                            }
                        }
                    }

                    @Override
                    public void onProgress(long currentBytes, long totalBytes) {
                        super.onProgress(currentBytes, totalBytes);
                        // The percentage is truncated, so 512000 of 2048000 bytes gives 25. With
                        // totalBytes 0 the double division gives NaN or infinity, which the cast
                        // turns into 0 or Integer.MAX_VALUE.
                        int progress = (int) ((currentBytes * 1.0 / totalBytes) * 100);
                        // State 2 and the percentage are saved on each callback. This is what lets
                        // onCreate spot an interrupted upload and poll it next time.
                        document.setState(2);
                        document.setProgress(progress);
                        CloudDocumentDao.getInstance().save(document);
                        Log.e("aaa", "progress:" + progress);
                        DocumentLayout documentLayout = documentLayouts.get(number);
                        documentLayout.setDocumentProgress(progress, 2);
                    }

                    @Override
                    public void onSuccess(int statusCode, UploadFileResult response) {
                        // The queue head is dropped before the reply is read, so the next upload
                        // can start at the end of this method.
                        mUpLoadPaths.remove(0);
                        isUpLoading = false;
                        Log.i("aaa", "size:" + response.getData().getVideos().size() + ",imageSize:" + response.getData().getImages().size() + ",othersSize:" + response.getData().getImages().size());
                        String url = "";
                        long mDocumentSize = 0;
                        // The first list with entries wins, checked in the order videos, images,
                        // audios, others. A reply with no videos and one image uses that image's
                        // URL and size.
                        if (response.getData().getVideos().size() > 0) {
                            url = response.getData().getVideos().get(0).getoUrl();
                            mDocumentSize = response.getData().getVideos().get(0).getFileSize();
                        } else if (response.getData().getImages().size() > 0) {
                            url = response.getData().getImages().get(0).getoUrl();
                            mDocumentSize = response.getData().getImages().get(0).getFileSize();
                        } else if (response.getData().getAudios().size() > 0) {
                            url = response.getData().getAudios().get(0).getoUrl();
                            mDocumentSize = response.getData().getAudios().get(0).getFileSize();
                        } else if (response.getData().getOthers().size() > 0) {
                            url = response.getData().getOthers().get(0).getoUrl();
                            mDocumentSize = response.getData().getOthers().get(0).getFileSize();
                        }
                        Log.i("aaa", "url:" + url);
                        // State 3 and 100 percent are saved, and the row is marked as succeeded.
                        // The row leaves the screen only after addSource succeeds.
                        document.setState(3);
                        document.setProgress(100);
                        document.setSize(mDocumentSize);
                        CloudDocumentDao.getInstance().save(document);
                        DocumentLayout documentLayout = documentLayouts.get(number);
                        documentLayout.setDocumentSuccOrFail(true);
                        if (!TextUtils.isEmpty(url)) {
                            String cloudName = "";
                            // The folder entry is named after the file without its extension, so
                            // "/sdcard/x/notes.pdf" becomes "notes". Only a dot after the first
                            // character of the file name counts, so a name whose only dot is its
                            // first character, or a dot in a directory name, leaves it untouched.
                            if (path.lastIndexOf(".") > path.lastIndexOf("/") + 1) {
                                cloudName = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
                            } else {
                                cloudName = path.substring(path.lastIndexOf("/") + 1);
                            }
                            // Registers the uploaded URL as a new item of this folder. When the
                            // URL is empty this step is skipped and the row stays visible.
                            addSource(url, cloudName, number, mDocumentSize);
                        }
                        if (!isUpLoading && mUpLoadPaths.size() > 0) {
                            List<CloudDocument> documents = CloudDocumentDao.getInstance().queryByPath(mLoginUser.getUserId(), mUpLoadPaths.get(0));
                            if (documents != null && documents.size() > 0) {
                                isUpLoading = true;
                                upLoadFile(documents.get(0).getPath(), documents.get(0).getNumber(), documents.get(0));
                            }
                        }
                    }
                });
    }

    /**
     * Adds the uploaded file to the current folder, named without its extension and with its
     * original size. On success it refreshes the listing and detaches the row at position. On a
     * network error only a toast appears and the row stays.
     */
    public void addSource(String url, String name, final int position, long fileSize) {
        if (!TextUtils.isEmpty(url)) {
            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("access_token", mAccessToken);
            requestParams.put("url", url);
            requestParams.put("name", name);
            requestParams.put("parentId", String.valueOf(mParentFolderId));
            requestParams.put("oriSize", String.valueOf(fileSize));
            StringJsonObjectRequest request = new StringJsonObjectRequest<Integer>(MyApplication.getInstance().getConfig().ADD_SOURCE,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            ToastUtil.showErrorNet(mContext);
                        }
                    },
                    new StringJsonObjectRequest.Listener<Integer>() {
                        @Override
                        public void onResponse(ObjectResult<Integer> result) {
                            boolean success = Result.defaultParser(mContext, result, true);
                            if (success) {
                                if (result.getData() != null) {
                                    Log.i("aaa", "upload_success");
                                    ToastUtil.showToast(mContext, R.string.upload_success);
                                    getSourceByFolder(mParentFolderId);
                                    // The row is looked up by the same index the upload used. The
                                    // list still holds detached rows, so the index stays valid.
                                    if (documentLayouts.get(position) != null) {
                                        mFooterUploadLl.removeView(documentLayouts.get(position));
                                    }
                                }
                            }
                        }
                    }, Integer.class, requestParams);
            addDefaultRequest(request);
        }
    }

    /**
     * Renders fetched rows and handles taps that open folders, open the preview or toggle a
     * selection. Every toggle is written to the shared DAO, which setData and the finish button
     * read.
     */
    public class CoursewareChoiceAdapter<T> extends BaseAdapter {
        private Context mContext;
        private List<T> mDataList;

        public CoursewareChoiceAdapter(Context context, List<T> dataList) {
            mContext = context;
            this.mDataList = dataList;
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Only CloudCourseware items are drawn. For any other item the view passed in is
            // returned unchanged.
            if (getItem(position) instanceof CloudCourseware) {
                final CloudCourseware courseware = (CloudCourseware) getItem(position);
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select_document, parent, false);
                }
                ImageView resCheckboxIv = ViewHolder.get(convertView, R.id.iv_res_checkbox);
                final ImageView resCheckboxIv1 = resCheckboxIv;
                // Folder rows use their own pair of icons. A selected folder means setData found
                // selected items inside it.
                if (courseware.isSelected()) {
                    if (courseware.getType() == 8) {
                        resCheckboxIv.setImageResource(R.drawable.cloud_file_choice);
                    } else {
                        resCheckboxIv.setImageResource(R.drawable.res_checked);
                    }
                } else {
                    if (courseware.getType() == 8) {
                        resCheckboxIv.setImageResource(R.drawable.cloud_file_unchoice);
                    } else {
                        resCheckboxIv.setImageResource(R.drawable.res_unchecked);
                    }
                }
                ImageView mFolderIv = ViewHolder.get(convertView, R.id.iv_res_type);
                if (courseware.getType() == 1) {
                    mFolderIv.setImageResource(R.drawable.cloud_jpg);
                } else if (courseware.getType() == 2) {
                    mFolderIv.setImageResource(R.drawable.cloud_mp4);
                } else if (courseware.getType() == 3) {
                    mFolderIv.setImageResource(R.drawable.cloud_ppt);
                } else if (courseware.getType() == 4) {
                    mFolderIv.setImageResource(R.drawable.cloud_doc);
                } else if (courseware.getType() == 5) {
                    mFolderIv.setImageResource(R.drawable.cloud_pdf);
                } else if (courseware.getType() == 6) {
                    mFolderIv.setImageResource(R.drawable.cloud_mp3);
                } else if (courseware.getType() == 7) {
                    mFolderIv.setImageResource(R.drawable.cloud_zip);
                } else if (courseware.getType() == 8) {
                    mFolderIv.setImageResource(R.drawable.cloud_folder);
                } else if (courseware.getType() == 9) {
                    mFolderIv.setImageResource(R.drawable.cloud_other);
                }
                TextView resNameTv = ViewHolder.get(convertView, R.id.tv_res_name);
                TextView uploadTimeTv = ViewHolder.get(convertView, R.id.tv_upload_time);
                resNameTv.setText(StringUtils.getFileNameNoPostFix(courseware.getName(), courseware.getPostfix(), courseware.getSourceurl()));
                uploadTimeTv.setText(TimeUtils.s_long_2_str(courseware.getCreatetime()));
                ImageView maskIv = ViewHolder.get(convertView, R.id.iv_converting);
                TextView convertResulltTv = ViewHolder.get(convertView, R.id.tv_convert_result);
                FrameLayout informationFl = ViewHolder.get(convertView, R.id.ll_file_information);
                TextView quoteNumTv = ViewHolder.get(convertView, R.id.tv_quote_num);
                TextView fileSizeTv = ViewHolder.get(convertView, R.id.tv_file_leanth);
                TextView shareNumTv = ViewHolder.get(convertView, R.id.tv_share_num);
                // All optional parts are reset first, because reused views keep the visibility
                // left by another row.
                informationFl.setVisibility(View.GONE);
                maskIv.setVisibility(View.GONE);
                uploadTimeTv.setVisibility(View.VISIBLE);
                convertResulltTv.setVisibility(View.GONE);
                // For files, page 0 shows the transforming text and hides the time. Page -1 shows
                // the failure text. Any other value shows the quote count, file size and, only
                // when AppIds.isApp3() is true, the share count.
                if (courseware.getType() != 8) {
                    if (courseware.getPage() == 0) {
                        maskIv.setVisibility(View.VISIBLE);
                        uploadTimeTv.setVisibility(View.GONE);
                        convertResulltTv.setText(getString(R.string.transforming));
                        convertResulltTv.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_89));
                        convertResulltTv.setVisibility(View.VISIBLE);
                        fileSizeTv.setVisibility(View.GONE);
                    } else if (courseware.getPage() == -1) {
                        convertResulltTv.setText(getString(R.string.transform_fail));
                        convertResulltTv.setTextColor(mContext.getResources().getColor(R.color.red));
                        convertResulltTv.setVisibility(View.VISIBLE);
                        fileSizeTv.setVisibility(View.GONE);
                    } else {
                        informationFl.setVisibility(View.VISIBLE);
                        quoteNumTv.setText(getString(R.string.quote_number) + courseware.getLinkNum());
                        if (AppIds.isApp3()) {
                            shareNumTv.setText(mContext.getString(R.string.share_number) + courseware.getShareTimes());
                        } else {
                            shareNumTv.setVisibility(View.GONE);
                        }
                        fileSizeTv.setVisibility(View.VISIBLE);
                        fileSizeTv.setText(StringUtils.getNewFileSize(courseware.getOriSize(), 1));

                    }
                } else {
                    fileSizeTv.setVisibility(View.GONE);
                }

                LinearLayout mContentLl = ViewHolder.get(convertView, R.id.ll_file_content);
                // Tapping the content opens a folder as a nested screen whose result comes back as
                // QUOTE_RESULT. Tapping a file opens the preview with the whole list and this
                // position, unless the file is still being processed (page 0) or failed (page -1).
                mContentLl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (courseware.getType() == 8) {
                            Intent intent = new Intent(mContext, UploadCoursewareActivity.class);
                            intent.putExtra("parentFolderId", courseware.getFolderId());
                            intent.putExtra("parentFolderName", courseware.getName());
                            if (courseware.isCourseware()) {
                                intent.putExtra("isCourseware", true);
                            }
                            startActivityForResult(intent, QUOTE_RESULT);
                        } else {
                            CloudCourseware cloudCourseware = mDocumentList.get(position);
                            if (cloudCourseware.getPage() == 0) {
                                ToastUtil.showToast(mContext, "文件正在处理中，暂不能打开");
                            } else if (cloudCourseware.getPage() == -1) {
                                ToastUtil.showToast(mContext, "文件处理失败，不能打开");
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("coursewares", (Serializable) mDocumentList);
                                bundle.putInt("position", position);
                                startActivity(new Intent(mContext, DocumentsPreviewActivity.class).putExtras(bundle));
                            }
                        }
                    }
                });
                LinearLayout itemContentLl = ViewHolder.get(convertView, R.id.ll_choose_file);
                // Tapping the check area opens folders the same way. For files it toggles
                // selection. Types 3 and 5 cannot be ticked until processed, and in courseware
                // mode only types 1, 2, 3 and 5 can be ticked.
                itemContentLl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (courseware.getType() == 8) {
                            Intent intent = new Intent(mContext, UploadCoursewareActivity.class);
                            intent.putExtra("parentFolderId", courseware.getFolderId());
                            intent.putExtra("parentFolderName", courseware.getName());
                            if (courseware.isCourseware()) {
                                intent.putExtra("isCourseware", true);
                            }
                            startActivityForResult(intent, QUOTE_RESULT);
                        } else {

                            if (courseware.getType() == 3 || courseware.getType() == 5) {
                                if (courseware.getPage() == 0) {
                                    ToastUtil.showToast(mContext, "正在转码中，转码成功才能选择");
                                    return;
                                } else if (courseware.getPage() == -1) {
                                    ToastUtil.showToast(mContext, "文件处理失败，请重新上传");
                                    return;
                                }
                            }
                            if (courseware.isCourseware()) {
                                if (courseware.getType() == 1 || courseware.getType() == 2 || courseware.getType() == 3 || courseware.getType() == 5) {
                                    // Deselecting resets chooseNum to 0. The icon is set here
                                    // directly instead of redrawing the whole list.
                                    if (courseware.isSelected()) {
                                        resCheckboxIv1.setImageResource(R.drawable.res_unchecked);
                                        courseware.setIsSelected(false);
                                        courseware.setChooseNum(0);
                                    } else {
                                        resCheckboxIv1.setImageResource(R.drawable.res_checked);
                                        courseware.setIsSelected(true);
                                        List<CloudCourseware> cloudCoursewares = CloudCoursewareDao.getInstance().queryByFolderId(courseware.getFolderId());
                                        if (cloudCoursewares != null && cloudCoursewares.size() > 0) {
                                            // Only records without a positive chooseNum in the DAO
                                            // get a new one. It is one more than that of the first
                                            // record queryByChooseNum returns, so 4 there gives 5
                                            // here.
                                            if (cloudCoursewares.get(0).getChooseNum() <= 0) {
                                                List<CloudCourseware> cloudCoursewaresByChooseNum = CloudCoursewareDao.getInstance().queryByChooseNum();
                                                if (cloudCoursewaresByChooseNum != null && cloudCoursewaresByChooseNum.size() > 0) {
                                                    courseware.setChooseNum(cloudCoursewaresByChooseNum.get(0).getChooseNum() + 1);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    ToastUtil.showToast(UploadCoursewareActivity.this, getResources().getString(R.string.choose_hint));
                                }
                            } else {

                                // Same toggle as above, but for screens that are not in courseware
                                // mode, where every type may be ticked.
                                if (courseware.isSelected()) {
                                    resCheckboxIv1.setImageResource(R.drawable.res_unchecked);
                                    courseware.setIsSelected(false);
                                    courseware.setChooseNum(0);
                                } else {
                                    resCheckboxIv1.setImageResource(R.drawable.res_checked);
                                    courseware.setIsSelected(true);
                                    List<CloudCourseware> cloudCoursewares = CloudCoursewareDao.getInstance().queryByFolderId(courseware.getFolderId());
                                    if (cloudCoursewares != null && cloudCoursewares.size() > 0) {
                                        if (cloudCoursewares.get(0).getChooseNum() <= 0) {
                                            List<CloudCourseware> cloudCoursewaresByChooseNum = CloudCoursewareDao.getInstance().queryByChooseNum();
                                            if (cloudCoursewaresByChooseNum != null && cloudCoursewaresByChooseNum.size() > 0) {
                                                courseware.setChooseNum(cloudCoursewaresByChooseNum.get(0).getChooseNum() + 1);
                                            }
                                        }
                                    }

                                }
                            }
                            // Saved after every path through the file branch, including the hint
                            // toast, where the record is unchanged.
                            CloudCoursewareDao.getInstance().save(courseware);
                        }
                    }
                });

            }


            return convertView;
        }
    }

}
