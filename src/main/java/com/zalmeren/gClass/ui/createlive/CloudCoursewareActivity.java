/*
 * Shows the entries of one cloud courseware folder, which come from the server by folder id, and
 * lets the user create, rename, delete, move, share, multi-select and open entries, or pick local
 * files to upload into the folder. A picked file goes through upLoadView, which saves a
 * CloudDocument row through CloudDocumentDao, adds a DocumentLayout progress row above the list
 * and appends the path to mUpLoadPaths. The head of that queue is sent by upLoadFile, and each
 * finish removes the head and starts the next, so isUpLoading and isHandlerFinish let one transfer
 * run at a time. A sent file is registered in the folder with addSource, after which the list is
 * fetched again. Rows saved in state 2 are shown by polling the DAO once a second through mHandler
 * until the row calls onHandlerSuccess or onHandlerFail. With isSelectCover or isOperate set,
 * opening an image downloads it and crops or edits it, a PPT or PDF opens a preview for picking,
 * and the choice is handed back through setResult.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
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
import com.zalmeren.gClass.adapter.DocumentAdapter;
import com.zalmeren.gClass.bean.AppIds;
import com.zalmeren.gClass.bean.CloudCourseware;
import com.zalmeren.gClass.bean.CloudDocument;
import com.zalmeren.gClass.bean.PushType;
import com.zalmeren.gClass.bean.UploadFileResult;
import com.zalmeren.gClass.db.dao.CloudDocumentDao;
import com.zalmeren.gClass.dialog.MyInputDialog;
import com.zalmeren.gClass.dialog.PointDialog;
import com.zalmeren.gClass.dialog.UploadCloudDialog;
import com.zalmeren.gClass.myokhttp.MyOkHttp;
import com.zalmeren.gClass.myokhttp.response.DownloadResponseHandler;
import com.zalmeren.gClass.myokhttp.response.GsonResponseHandler;
import com.zalmeren.gClass.sp.SPUtils;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.createlive.view.ChooseTypeDialog;
import com.zalmeren.gClass.ui.createlive.view.DocumentLayout;
import com.zalmeren.gClass.ui.share.ShareOperateActivity;
import com.zalmeren.gClass.ui.share.ShareSourceReviewActivity;
import com.zalmeren.gClass.util.AppDirsUtil;
import com.zalmeren.gClass.util.CameraUtil;
import com.zalmeren.gClass.util.HandlerMessafeUtil;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.volley.ArrayResult;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonArrayRequest;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Listens both to the list adapter's row actions (open, delete, move, rename, share, fold) and to
 * each upload row's callbacks, so every list change and every queue step passes through this
 * activity.
 */
public class CloudCoursewareActivity extends BaseActivity implements View.OnClickListener,
        DocumentAdapter.DocumentAdapterListener, DocumentLayout.OnDocumentLayoutListener {
    private LinearLayout mBackLl;
    private TextView mTitleTv;
    private Button mRightBtn;
    private ListView mDocumentLv;
    private LinearLayout mUploadLl;
    private LinearLayout mNewFolderLl;
    private LinearLayout mFooterUploadLl;
    private DocumentAdapter mDocumentAdapter;
    /**
     * Backing list shared with the adapter. getSourceByFolder refills it in place, so the
     * adapter's reference stays valid, and the positions passed to the row callbacks index into
     * it.
     */
    private List<CloudCourseware> mDocumentList;
    private LinearLayout mBufferLl;
    /**
     * Gets one DocumentLayout per upLoadView call, in call order, and is never shrunk. Upload
     * callbacks find their row by the document number, so the index of a row must not change.
     */
    private List<DocumentLayout> documentLayouts;
    private LinearLayout mUploadFooter;
    private LinearLayout mChooseFooterLl;
    /**
     * Multi-select mode. The right button turns it on; the left back button and the hardware back
     * key turn it off.
     */
    private boolean isChooseView;
    private MyInputDialog mInputDialog;
    private MyInputDialog mRenameDialog;
    /**
     * Confirmation for a single deletion; its OK button deletes the id that onDeleteCourseware
     * stored in mDelCoursewareId.
     */
    private PointDialog mPromptDialog;
    /**
     * Ids kept between opening a dialog and pressing OK; 0 means none is pending, and doFileRename
     * and deleteCourseware send nothing for 0.
     */
    private int mRenameCoursewareId = 0;
    private int mDelCoursewareId = 0;
    /**
     * Number given to each saved row. It rises by one with each DocumentLayout added in
     * upLoadView, so for rows saved by this instance the number equals that layout's index in
     * documentLayouts.
     */
    private int mDocumentNum = 0;

    //父文件夹Id
    private int mParentFolderId;
    //父文件名字
    private String mParentFolderName;
    /**
     * FIFO queue of paths waiting to be sent. The head is the file being sent or polled, and every
     * finish path removes index 0.
     */
    private ArrayList<String> mUpLoadPaths;
    /**
     * One template object is reused for every save; upLoadView changes only its path and number
     * between saves.
     */
    private CloudDocument cloudDocument;
    /**
     * Optional file passed in by the caller; initView offers to upload it after a confirmation
     * dialog.
     */
    private String filePath;
    //判断是否上传中，当返回之后确保没有正在上传的文件
    private boolean isUpLoading;
    //是否已注册广播
    private boolean mIsRegister = false;
    //是否选择封面
    private boolean mIsSelectCover = false;
    //是否是编辑文档
    private boolean mIsOperate = false;
    //屏幕宽度
    private int mScreenwidth = 0;
    //文件夹的折叠状态
    private Map<Integer, Boolean> mFold;
    //选择类型的dialog
    private ChooseTypeDialog mChooseDialog;
    //提示云端作用的dialog
    private UploadCloudDialog mUploadCloudDialog;

    /**
     * Values compared with CloudCourseware.getType(). FOLDER_TYPE_FILE marks a folder: opening one
     * starts a nested instance of this activity, and deletion is refused while its source count is
     * above zero.
     */
    public static final int FOLDER_TYPE_JPG = 1;
    public static final int FOLDER_TYPE_MP4 = 2;
    public static final int FOLDER_TYPE_PPT = 3;
    public static final int FOLDER_TYPE_DOC = 4;
    public static final int FOLDER_TYPE_PDF = 5;
    public static final int FOLDER_TYPE_MP3 = 6;
    public static final int FOLDER_TYPE_ZIP = 7;
    public static final int FOLDER_TYPE_FILE = 8;
    public static final int FOLDER_OTHER = 9;

    //请求码
    private static final int REQUEST_CODE_CROP_PHOTO = 7;
    /**
     * Request codes whose results are sorted in onActivityResult. The move screen uses the literal
     * 13, and any unmatched code that carries data is taken as a picked file.
     */
    private static final int REQUEST_CODE_CROP_PPT = 8;
    private static final int REQUEST_CODE_ALTER_PPT = 9;
    private static final int REQUEST_CODE_NEED_REFRESH = 10;
    private static final int REQUEST_CODE_OPEN_FILE = 11;
    //下载到本地的图片的uri
    private Uri mOriPhotoUri;
    //裁剪后图片的uri
    private Uri mNewPhotoUri;
    //下载到本地的暂时的文件
    private String mTempPath;
    //下载到本地的图片的路径
    private String mDownloadDir;

    /**
     * Message id of the delayed poll that reads the first upload row's progress from the database.
     */
    private static final int MESSAGE_CHECK_DOCUMENT_PROGRESS = 1000;//获取文档进度

    /**
     * Created during activity construction, so each poll's database read and view update run on
     * that thread. A poll re-arms itself only while a row for the first DocumentLayout's path is
     * found; clearDcoumentProgressCheckMsg cancels a pending one.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_CHECK_DOCUMENT_PROGRESS:
                    // Only index 0 is polled; its progress and state come from the first DAO row
                    // that matches its path for the logged-in user.
                    if (documentLayouts != null && documentLayouts.size() > 0 && !TextUtils.isEmpty(documentLayouts.get(0).getDocumentPath())) {
                        List<CloudDocument> cloudDocuments = CloudDocumentDao.getInstance().queryByPath(mLoginUser.getUserId(), documentLayouts.get(0).getDocumentPath());
                        if (cloudDocuments != null && cloudDocuments.size() > 0) {
                            DocumentLayout documentLayout = documentLayouts.get(0);
                            documentLayout.setDocumentProgress(cloudDocuments.get(0).getProgress(), cloudDocuments.get(0).getState());
                            // Re-armed only after a row was found, so once the DAO has no row for
                            // that path the polling stops by itself.
                            sendDcoumentProgressCheckMsg();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Receives picks from the album and video pickers. Each picked file is queued on its own, and
     * the compressed copy is used when the picker made one.
     */
    private PictureConfig.OnSelectResultCallback resultCallback = new PictureConfig.OnSelectResultCallback() {
        @Override
        public void onSelectSuccess(List<LocalMedia> localMedia) {
            Log.i("aaa", "localMedia:" + localMedia.size());
            // Paths are queued in pick order; at most the first starts at once, and the rest wait
            // for earlier transfers to finish.
            for (int i = 0; i < localMedia.size(); i++) {
                if (localMedia.get(i).isCompressed()) {
                    upLoadView(localMedia.get(i).getCompressPath(), false);
                } else {
                    upLoadView(localMedia.get(i).getPath(), false);
                }
            }
        }

        @Override
        public void onSelectSuccess(LocalMedia media) {
            Log.i("aaa", "media");
            if (media.isCompressed()) {
                upLoadView(media.getCompressPath(), false);
            } else {
                upLoadView(media.getPath(), false);
            }
        }
    };
    /**
     * Request code for the system file chooser. No branch of onActivityResult matches it, so its
     * result reaches the final else branch, which treats any data as a picked file.
     */
    private static final int FILE_SELECT_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_courseware);
        // Missing extras give folder 0 and no name; initView then falls back to a default title.
        mParentFolderId = getIntent().getIntExtra("parentFolderId", 0);
        mParentFolderName = getIntent().getStringExtra("parentFolderName");
        filePath = getIntent().getStringExtra("filePath");
        // These two flags switch onOpenCourseware from browsing to picking, and the result is
        // returned to the caller instead of being shown here.
        mIsSelectCover = getIntent().getBooleanExtra("isSelectCover", false);
        mIsOperate = getIntent().getBooleanExtra("isOperate", false);
        mScreenwidth = getWindowManager().getDefaultDisplay().getWidth();

        //注册广播
        registerReceiver(mUpdateReceiver, HandlerMessafeUtil.getUiUpdateActionFilter());
        // Kept so that onDestroy unregisters the receiver only once.
        mIsRegister = true;
        //初始化Document数据
        cloudDocument = new CloudDocument();
        // Template for every queued file: the same folder, the same user and initial state 1.
        // upLoadView fills in path and number per file.
        cloudDocument.setParentFolderId(mParentFolderId);
        cloudDocument.setUserId(mLoginUser.getUserId());
        cloudDocument.setState(1);
        // Must run before the folder fetch and the queue restore below, because both use the list,
        // the adapter, documentLayouts and mUpLoadPaths that initView creates.
        initView();
        initDialog();
        getSourceByFolder(mParentFolderId);
        //查找是否存在正在上传和上传失败的文件
        List<CloudDocument> cloudDocuments = CloudDocumentDao.getInstance().queryByUserIdAndParentId(mLoginUser.getUserId(), mParentFolderId);
        // Restores the files recorded for this user and folder. Rows in state 2 (the state written
        // while bytes are sent) are shown through the progress poll instead of a new send. Any
        // other row goes through the normal queue, which starts a send only when no send or poll
        // is active.
        if (cloudDocuments != null && cloudDocuments.size() > 0) {
            for (int i = 0; i < cloudDocuments.size(); i++) {
                //如果上传开始但是没有结束
                if (cloudDocuments.get(i).getState() == 2) {
                    upLoadView(cloudDocuments.get(i).getPath(), true);
                } else {
                    upLoadView(cloudDocuments.get(i).getPath(), false);
                }
            }
        }
    }

    /**
     * 初始化dialog
     */
    private void initDialog() {
        //初始化chooseDialog
        mChooseDialog = new ChooseTypeDialog(this);
        // The cloud option is hidden, and its callback below does nothing.
        mChooseDialog.setChooseCloudViewGone();
        mChooseDialog.setListener(new ChooseTypeDialog.OnClickListener() {
            @Override
            public void onChooseAlbumClick() {
                // Type 1, no crop and at most 50 picks; the results arrive through resultCallback.
                FunctionOptions options = new FunctionOptions.Builder()
                        .setType(1)// 图片or视频 FunctionConfig.TYPE_IMAGE  FunctionConfig.TYPE_VIDEO
                        .setCropMode(0)// 1/1裁剪 FunctionConfig.MODE_CROP_SQUARE  、3/4 FunctionConfig.MODE_CROP_3_4\
                        .setMaxSelectNum(50)
                        .create();
                PictureConfig.getInstance().init(options).openPhoto(CloudCoursewareActivity.this, resultCallback);
            }

            @Override
            public void onChooseCloudClick() {

            }

            @Override
            public void onTakePhotoClick() {
                PictureConfig.getInstance().startOpenCamera(CloudCoursewareActivity.this);
            }

            @Override
            public void onChooseVideoClick() {
                // The same picker in type 2, limited to three picks.
                FunctionOptions options = new FunctionOptions.Builder()
                        .setType(2)// 图片or视频 FunctionConfig.TYPE_IMAGE  FunctionConfig.TYPE_VIDEO
                        .setCropMode(0)// 1/1裁剪 FunctionConfig.MODE_CROP_SQUARE  、3/4 FunctionConfig.MODE_CROP_3_4\
                        .setMaxSelectNum(3)
                        .create();
                PictureConfig.getInstance().init(options).openPhoto(CloudCoursewareActivity.this, resultCallback);
            }

            @Override
            public void onOtherFileClick() {
                showFileChooser();
            }

            @Override
            public void onCancelClick() {

            }
        });

        //初始化操作云端上传的dialog
        mUploadCloudDialog = new UploadCloudDialog(this);
        // Both buttons lead on to the file type chooser.
        mUploadCloudDialog.setListener(new UploadCloudDialog.OnClickListener() {
            @Override
            public void onNotRemindClick() {
                //不再提醒
                mChooseDialog.showDialog();
            }

            @Override
            public void onKnowClick() {
                //知道了
                mChooseDialog.showDialog();
            }
        });
    }

    /**
     * Finds the views and builds the adapter, the upload header and the dialogs. It also creates
     * the collections that upLoadView and the row callbacks use, so it must run before any of
     * them.
     */
    private void initView() {
        mBackLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mBackLl.setOnClickListener(this);
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        // An empty or missing name falls back to the resource title on the resource app variant,
        // or to the default title otherwise. The chosen text is stored in mParentFolderName as
        // well.
        if (mParentFolderName != null && !mParentFolderName.isEmpty()) {
            mTitleTv.setText(mParentFolderName);
        } else {
            if (AppIds.isApp3()) {
                mParentFolderName = getString(R.string.my_source);
                mTitleTv.setText(getString(R.string.my_source));
            } else {
                mParentFolderName = "云端课件";
                mTitleTv.setText("云端课件");
            }
        }

        mRightBtn = (Button) findViewById(R.id.btn_actionbar_right);
        mRightBtn.setVisibility(View.VISIBLE);
        mRightBtn.setText(R.string.select_multi_documents);

        //知识文档列表
        mDocumentLv = (ListView) findViewById(R.id.lv_document_file);
        mDocumentList = new ArrayList<CloudCourseware>();
        mDocumentAdapter = new DocumentAdapter<CloudCourseware>(this, mDocumentList);
        mDocumentAdapter.setDocumentAdapterListener(this);


        //添加上传layout
        mFooterUploadLl = new LinearLayout(this);
        mFooterUploadLl.setOrientation(LinearLayout.VERTICAL);
        // Upload rows sit in a header container so they scroll with the list. The header is added
        // before setAdapter, because older Android versions accept headers only before an adapter
        // is set.
        mDocumentLv.addHeaderView(mFooterUploadLl);
        mDocumentLv.setAdapter(mDocumentAdapter);

        //缓冲界面
        mBufferLl = (LinearLayout) findViewById(R.id.ll_buffering_prompt);
        // The buffering overlay is shown only while downloadPicture runs.
        mBufferLl.setVisibility(View.GONE);

        //上传课件，新建文件夹
        mUploadLl = (LinearLayout) findViewById(R.id.ll_upload_courseware);
        TextView mUploadTv = (TextView) findViewById(R.id.tv_upload_courseware);
        if (AppIds.isApp3()) {
            mUploadTv.setText("上传资源");
        }
        mNewFolderLl = (LinearLayout) findViewById(R.id.ll_new_folder);
        mUploadLl.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
        mNewFolderLl.setOnClickListener(this);

        mUploadFooter = (LinearLayout) findViewById(R.id.ll_upload_footer);
        mChooseFooterLl = (LinearLayout) findViewById(R.id.ll_choose_footer);

        // The three multi-select footer actions; share only shows a coming-soon toast.
        findViewById(R.id.ll_share_documents).setOnClickListener(this);
        findViewById(R.id.ll_delete_documents).setOnClickListener(this);
        findViewById(R.id.ll_move_documents).setOnClickListener(this);

        // documentLayouts and mUpLoadPaths both grow in upLoadView; only mUpLoadPaths shrinks,
        // from its head.
        documentLayouts = new ArrayList<DocumentLayout>();
        mUpLoadPaths = new ArrayList<String>();
        mFold = new HashMap<Integer, Boolean>();

        //新建文件dialog
        mInputDialog = new MyInputDialog(this, getResources().getString(R.string.new_folder));
        mInputDialog.setListener(new MyInputDialog.onClickListener() {
            @Override
            public void onOkClick(String content) {
                // Blank or whitespace-only names are refused with a toast. The dialog stays open
                // and is hidden only after the server confirms that the folder was created.
                if (content.trim().isEmpty()) {
                    ToastUtil.showToast(mContext, R.string.invalid_name);
                } else {
                    createNewFolder(content);
                }
            }

            @Override
            public void onCancelClick() {
                mInputDialog.hideDialog();
            }
        });

        //文件重命名dialog
        mRenameDialog = new MyInputDialog(this, getResources().getString(R.string.rename));
        mRenameDialog.setListener(new MyInputDialog.onClickListener() {
            @Override
            public void onOkClick(String content) {
                if (content.trim().isEmpty()) {
                    ToastUtil.showToast(mContext, R.string.invalid_name);
                } else {
                    // The stored id is cleared right after the request is queued. doFileRename
                    // keeps its own final copy of the id for the response handler.
                    doFileRename(mRenameCoursewareId, content);
                    mRenameCoursewareId = 0;
                }
            }

            @Override
            public void onCancelClick() {
                mRenameDialog.hideDialog();
            }
        });

        mPromptDialog = new PointDialog(this);
        mPromptDialog.setListener(new PointDialog.OnClickListener() {
            @Override
            public void onOkClick() {
                // Deletes the id that onDeleteCourseware stored, then resets it to 0, so a later
                // OK with no new choice is ignored by deleteCourseware.
                deleteCourseware(mDelCoursewareId);
                mDelCoursewareId = 0;
            }

            @Override
            public void onCancelClick() {

            }
        });

        if (!TextUtils.isEmpty(filePath)) {
            // A handed-in path with no dot is refused here. Without this check, upLoadView would
            // take the whole path as the file type, because it uses the text after the last dot.
            if (filePath.lastIndexOf(".") == -1) {
                ToastUtil.showToast(this, "文件名称或格式被修改，导致无法上传！");
            } else {
                PointDialog isShowDialog = new PointDialog(this);
                isShowDialog.setContent("是否将文件传到云端课件");
                isShowDialog.setListener(new PointDialog.OnClickListener() {
                    @Override
                    public void onOkClick() {
                        upLoadView(filePath, false);
                    }

                    @Override
                    public void onCancelClick() {

                    }
                });
                isShowDialog.showDialog();
            }
        }
    }

    /**
     * Posts one poll a second ahead; each poll that is handled posts the next only if the DAO
     * still has the row.
     */
    private void sendDcoumentProgressCheckMsg() {
        Message msg = mHandler.obtainMessage(MESSAGE_CHECK_DOCUMENT_PROGRESS);
        mHandler.sendMessageDelayed(msg, 1000);
    }

    /**
     * Cancels a pending poll; called when the polled row reports success or failure.
     */
    private void clearDcoumentProgressCheckMsg() {
        if (mHandler.hasMessages(MESSAGE_CHECK_DOCUMENT_PROGRESS)) {
            mHandler.removeMessages(MESSAGE_CHECK_DOCUMENT_PROGRESS);
        }
    }


    /**
     * Refills mDocumentList with the server's entries for the folder, then reapplies the fold
     * states remembered in mFold by folder id. A network error only shows a toast and leaves the
     * list unchanged.
     */
    private void getSourceByFolder(int parentFolderId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", mAccessToken);
        params.put("folderId", String.valueOf(parentFolderId));
        StringJsonArrayRequest<CloudCourseware> requestSource = new StringJsonArrayRequest<>(MyApplication.getInstance().getConfig().SOURCE_BY_FOLDER,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(mContext);
                    }
                }, new StringJsonArrayRequest.Listener<CloudCourseware>() {
            @Override
            public void onResponse(ArrayResult<CloudCourseware> result) {
                // Result.defaultParser decides whether the call succeeded. A null data part also
                // leaves the list unchanged.
                boolean success = Result.defaultParser(mContext, result, true);
                if (success && result.getData() != null) {
                    mDocumentList.clear();
                    mDocumentList.addAll(result.getData());
                    // Every entry whose folder id matches a remembered key takes the stored state.
                    // For example, mFold {12=true} folds the entry with folder id 12 and leaves
                    // the others as the server sent them.
                    if (mFold.size() > 0) {
                        Iterator<Map.Entry<Integer, Boolean>> iterator = mFold.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<Integer, Boolean> entry = iterator.next();
                            for (int i = 0; i < mDocumentList.size(); i++) {
                                if (entry.getKey() == mDocumentList.get(i).getFolderId()) {
                                    mDocumentList.get(i).setIsFold(entry.getValue());
                                }
                            }
                        }
                    }

                    mDocumentAdapter.clearMapValue();
                    mDocumentAdapter.notifyDataSetChanged();
                    // The multi-select button is hidden when the folder has no entries.
                    if (mDocumentList.size() == 0) {
                        mRightBtn.setVisibility(View.GONE);
                    } else {
                        mRightBtn.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, CloudCourseware.class, params);
        addDefaultRequest(requestSource);
    }

    //选择其他文件上传
    private void showFileChooser() {
        // Any MIME type from an openable provider; the chosen Uri comes back under
        // FILE_SELECT_CODE.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            startActivityForResult(
                    Intent.createChooser(intent, "请选择一个要上传的文件"),
                    FILE_SELECT_CODE);
        } catch (ActivityNotFoundException ex) {
            // Shown when no app can handle the chooser intent.
            ToastUtil.showToast(this, "请安装文件管理器");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The tip dialog opens while the per-user flag stored under the user id plus "&1" is
            // false; otherwise the type chooser opens directly.
            case R.id.ll_upload_courseware:
                //检查云端的提示
                if (!SPUtils.get(mLoginUser.getUserId() + "&1", false)) {
                    mUploadCloudDialog.showDialog();
                    return;
                }
                mChooseDialog.showDialog();
                break;

            case R.id.ll_new_folder:
                mInputDialog.showDialog();
                break;

            case R.id.ll_share_documents:
                ToastUtil.showToast(this, getString(R.string.coming_soon));
                break;
            case R.id.ll_delete_documents:
                deleteSelectedDocuments();
                break;
            case R.id.ll_move_documents:
                moveDocuments();
                break;
            // In multi-select mode the back button leaves the mode and clears every selection
            // instead of closing. onKeyDown repeats the same steps for the hardware back key.
            case R.id.lv_img_btn_left:
                if (isChooseView) {
                    isChooseView = false;
                    mRightBtn.setText(getString(R.string.select_multi_documents));
                    mUploadFooter.setVisibility(View.VISIBLE);
                    mChooseFooterLl.setVisibility(View.GONE);
                    mDocumentAdapter.setNeedShowChooseBox(false);
                    mDocumentAdapter.notifyDataSetChanged();
                    for (int i = 0; i < mDocumentList.size(); i++) {
                        CloudCourseware cloudCourseware = mDocumentList.get(i);
                        cloudCourseware.setIsSelected(false);
                    }
                } else {
                    goBack();
                }
                break;
            case R.id.btn_actionbar_right:
                // The first press enters multi-select: all entries unfold, and mFold is cleared so
                // that a later reload does not fold them again. While in the mode, the same button
                // selects all.
                if (isChooseView) {
                    selectAll();
                } else {
                    for (int i = 0; i < mDocumentList.size(); i++) {
                        CloudCourseware cloudCourseware = mDocumentList.get(i);
                        cloudCourseware.setIsFold(false);
                    }
                    mFold.clear();
                    isChooseView = true;
                    mRightBtn.setText(getString(R.string.select_all));
                    mUploadFooter.setVisibility(View.GONE);
                    mChooseFooterLl.setVisibility(View.VISIBLE);
                    mDocumentAdapter.setNeedShowChooseBox(true);
                    mDocumentAdapter.clearMapValue();
                    mDocumentAdapter.notifyDataSetChanged();
                }

                break;
        }

    }

    /**
     * 全选
     */
    public void selectAll() {
        // Marks every loaded entry as selected, folders included; deleteSelectedDocuments later
        // refuses if any selected folder is not empty.
        for (int i = 0; i < mDocumentList.size(); i++) {
            CloudCourseware cloudCourseware = mDocumentList.get(i);
            cloudCourseware.setIsSelected(true);
        }
        mDocumentAdapter.setNeedShowChooseBox(true);
        mDocumentAdapter.notifyDataSetChanged();
    }

    /**
     * 删除选中的文件
     */
    public void deleteSelectedDocuments() {
        // The whole selection is checked first, so one non-empty folder or one linked entry
        // cancels the deletion of all selected entries.
        for (int i = 0; i < mDocumentList.size(); i++) {
            CloudCourseware courseware = mDocumentList.get(i);
            if (courseware.isSelected()) {
                if (courseware.getType() == FOLDER_TYPE_FILE && courseware.getSourceNum() > 0) {
                    ToastUtil.showToast(this, "非空文件夹不可删除，请重新选择");
                    return;
                }
                if (courseware.getLinkNum() > 0) {
                    ToastUtil.showToast(this, "已被引用的课件不可删除，请重新选择");
                    return;
                }
            }
        }
        // Builds a comma-separated id list. For example, selected folder ids 5 and 9 give "5,9",
        // and no selection gives the empty string.
        String folderIds = "";
        for (int i = 0; i < mDocumentList.size(); i++) {
            CloudCourseware courseware = mDocumentList.get(i);
            if (courseware.isSelected()) {
                if (!folderIds.isEmpty()) {
                    folderIds = folderIds + ",";
                }
                folderIds = folderIds + courseware.getFolderId();
            }
        }

        // An empty list means nothing was selected; otherwise one request deletes them all.
        if (folderIds.isEmpty()) {
            ToastUtil.showToast(this, "请选择课件后再删除！");
        } else {
            HashMap<String, String> requestParams = new HashMap<String, String>();
            requestParams.put("access_token", mAccessToken);
            requestParams.put("folderIdList", folderIds);
            StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().DELETE_SOURCE,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            ToastUtil.showErrorNet(mContext);
                        }
                    }, new StringJsonObjectRequest.Listener<Integer>() {
                @Override
                public void onResponse(ObjectResult<Integer> result) {
                    boolean success = Result.defaultParser(mContext, result, true);
                    if (success && result.getData() != null) {
                        ToastUtil.showToast(mContext, R.string.delete_success);
                        // On success the whole folder is fetched again, and multi-select mode
                        // stays on.
                        getSourceByFolder(mParentFolderId);
                    }
                }
            }, Integer.class, requestParams);
            addDefaultRequest(request);
        }

    }

    /**
     * 移动文件
     */
    public void moveDocuments() {
        // Builds the same id list as deletion, without the non-empty or link checks, and passes it
        // to the move screen with root folder 0 as the first target. The result comes back under
        // code 13.
        String folderIds = "";
        for (int i = 0; i < mDocumentList.size(); i++) {
            CloudCourseware courseware = mDocumentList.get(i);
            if (courseware.isSelected()) {
                if (!folderIds.isEmpty()) {
                    folderIds = folderIds + ",";
                }
                folderIds = folderIds + courseware.getFolderId();
            }
        }
        if (folderIds.isEmpty()) {
            ToastUtil.showToast(this, "请选择课件后再移动！");
        } else {
            Intent intent = new Intent(mContext, MoveCoursewareActivity.class);
            intent.putExtra("targetFolderId", 0);
            intent.putExtra("targetFolderName", "云端课件");
            intent.putExtra("parentFolderId", mParentFolderId);
            intent.putExtra("moveCoursewareIds", folderIds);
            startActivityForResult(intent, 13);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; cancelled ones are ignored.
        if (resultCode == RESULT_OK) {
            // Code 6 carries a list of picked media under "select_result", and only its first item
            // is queued.
            if (requestCode == 6) {
                if (data != null) {
                    List<LocalMedia> selectMedia = (List<LocalMedia>) data.getSerializableExtra("select_result");
                    if (null != selectMedia && selectMedia.size() > 0) {
                        upLoadView(selectMedia.get(0).getPath(), false);
                    }
                }
            } else if (requestCode == REQUEST_CODE_CROP_PHOTO) {
                // mNewPhotoUri was set in onOpenCourseware before the crop began. Its path is
                // returned as the cover, and this screen closes.
                if (mNewPhotoUri != null) {
                    Intent intent = new Intent();
                    intent.putExtra("coverUrl", mNewPhotoUri.getPath());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtil.showToast(CloudCoursewareActivity.this, R.string.c_crop_failed);
                }
            } else if (requestCode == REQUEST_CODE_CROP_PPT) {
                // Both the preview and a nested instance of this screen return with this code, so
                // a cover picked several folders deep is passed up one level at a time.
                String coverUrl = data.getStringExtra("coverUrl");
                if (!TextUtils.isEmpty(coverUrl)) {
                    Intent intent = new Intent();
                    intent.putExtra("coverUrl", coverUrl);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } else if (requestCode == 13) {
                // A true move_result means entries moved away, so the folder is reloaded.
                boolean isMove = data.getBooleanExtra("move_result", false);
                if (isMove) {
                    getSourceByFolder(mParentFolderId);
                }
            } else if (requestCode == REQUEST_CODE_ALTER_PPT) {
                // pictureImg from the picture editor or from a nested folder screen is passed up
                // in the same way as coverUrl.
                String pictureImg = data.getStringExtra("pictureImg");
                if (!TextUtils.isEmpty(pictureImg)) {
                    Intent intent = new Intent();
                    intent.putExtra("pictureImg", pictureImg);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } else if (requestCode == REQUEST_CODE_NEED_REFRESH) {
                // The share screens report whether their data changed, and only then is the folder
                // fetched again.
                if (data.getBooleanExtra("isNeedRefresh", false)) {
                    getSourceByFolder(mParentFolderId);
                }
            } else if (requestCode == REQUEST_CODE_OPEN_FILE) {
                // Returning from a nested folder always reloads this folder.
                getSourceByFolder(mParentFolderId);
            } else {
                // Any other code with data, FILE_SELECT_CODE included, is taken as a picked file
                // Uri. UriUtils turns it into a path, and upLoadView then checks that path.
                if (data != null) {//表示选择其他文件操作
                    Uri uri = data.getData();
                    String path = UriUtils.getPath(this, uri);
                    upLoadView(path, false);
                }
            }
        }
    }

    private void upLoadView(String path, boolean isNeedHandler) {
        Log.i("aaa", "path:"+path);
        // Refuses empty paths, missing files and an empty extension. For example,
        // "/sdcard/a/lesson." has an empty type and is refused, while "/sdcard/a/Lesson.PDF" gives
        // the type "pdf" after lower-casing.
        if (TextUtils.isEmpty(path)) {
            ToastUtil.showToast(this, R.string.select_failed);
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            ToastUtil.showToast(this, R.string.select_failed);
            return;
        }
        String fileType = path.substring(path.lastIndexOf(".") + 1, path.length());
        if (TextUtils.isEmpty(fileType)) {
            ToastUtil.showToast(this, R.string.select_failed);
            return;
        }
        DocumentLayout documentLayout = new DocumentLayout(this, mLoginUser.getUserId(), path, fileType.toLowerCase());
        // The number saved with the row equals the index this DocumentLayout takes in
        // documentLayouts; upload callbacks use it to update the right row.
        cloudDocument.setPath(path);
        cloudDocument.setNumber(mDocumentNum);
        CloudDocumentDao.getInstance().save(cloudDocument);
        mDocumentNum++;
        documentLayouts.add(documentLayout);
        mUpLoadPaths.add(path);
        documentLayout.setDocumentAdapterListener(this);
        mFooterUploadLl.addView(documentLayout);
        // With isNeedHandler set, the row's saved progress is polled and new sends are held back
        // until onHandlerSuccess or onHandlerFail sets isHandlerFinish again. Otherwise a send
        // starts only when no send or poll is active, and it sends the head of mUpLoadPaths, which
        // may be an earlier path than the one just added.
        if (isNeedHandler) {
            isHandlerFinish = false;
            sendDcoumentProgressCheckMsg();
        } else if (isHandlerFinish && !isUpLoading && mUpLoadPaths.size() > 0) {
            // The row is found by path, and the first match supplies the path and the number for
            // the send.
            List<CloudDocument> documents = CloudDocumentDao.getInstance().queryByPath(mLoginUser.getUserId(), mUpLoadPaths.get(0));
            if (documents != null && documents.size() > 0) {
                isUpLoading = true;
                upLoadFile(documents.get(0).getPath(), documents.get(0).getNumber(), documents.get(0));
            }
        }
    }

    /**
     * 上传文件到服务器，只是上传至服务器
     *
     * @param path
     * @param number
     */
    private void upLoadFile(final String path, final int number, final CloudDocument document) {
        // Sends one file as a multipart upload under its own file name, for example
        // "/storage/x/notes.pdf" as "notes.pdf", together with the token and the user id. Each
        // outcome removes the queue head, clears isUpLoading and starts the next queued path, so
        // the queue drains one file at a time. Progress and the final state are also saved to the
        // DAO.
        String fileName = path.substring(path.lastIndexOf("/") + 1);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", mAccessToken);
        params.put("userId", mLoginUser.getUserId());

        final HashMap<String, File> files = new HashMap<String, File>();
        files.put(fileName, new File(path));

        MyOkHttp.get().upload(mContext, MyApplication.getInstance().getConfig().UPLOAD_URL,
                params, files, new GsonResponseHandler<UploadFileResult>() {
                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        Log.i("aaa", "onFailure:" + error_msg);
                        // State 4 is written on each failure path; the row stays saved until
                        // onDestroy calls deleteByStateFailOrSuccess.
                        document.setState(4);
                        CloudDocumentDao.getInstance().save(document);
                        // Removing index 0 drops this file, because it was at the head of the
                        // queue when its send began.
                        mUpLoadPaths.remove(0);
                        isUpLoading = false;
                        documentLayouts.get(number).setDocumentSuccOrFail(false);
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
                        // Percent from the byte counts; for example, 512000 of 2048000 bytes gives
                        // 25. State 2 is written at each step, and onCreate looks for that state
                        // when it restores rows.
                        int progress = (int) (currentBytes * 1.0 / totalBytes * 100);
                        document.setState(2);
                        document.setProgress(progress);
                        CloudDocumentDao.getInstance().save(document);
                        Log.e("aaa", "progress:" + progress);
                        documentLayouts.get(number).setDocumentProgress(progress, 2);
                    }

                    @Override
                    public void onSuccess(int statusCode, UploadFileResult response) {
                        // A failure flag of 1 in the response is handled exactly like a network
                        // failure.
                        if (response.getFailure() == 1) {
                            document.setState(4);
                            CloudDocumentDao.getInstance().save(document);
                            mUpLoadPaths.remove(0);
                            isUpLoading = false;
                            documentLayouts.get(number).setDocumentSuccOrFail(false);
                            if (!isUpLoading && mUpLoadPaths.size() > 0) {
                                List<CloudDocument> documents = CloudDocumentDao.getInstance().queryByPath(mLoginUser.getUserId(), mUpLoadPaths.get(0));
                                if (documents != null && documents.size() > 0) {
                                    isUpLoading = true;
                                    upLoadFile(documents.get(0).getPath(), documents.get(0).getNumber(), documents.get(0));
                                }
                            }
                        } else {
                            // On success, the first non-empty list among videos, images, audios
                            // and others supplies the URL and the size. If all are empty, the row
                            // is still marked done but no source is added, and its DocumentLayout
                            // stays in the header.
                            mUpLoadPaths.remove(0);
                            isUpLoading = false;
                            Log.i("aaa", "size:" + response.getData().getVideos().size() + ",imageSize:" + response.getData().getImages().size() + ",othersSize:"+response.getData().getOthers().size());
                            String url = "";
                            long mDocumentSize = 0;
                            if (response.getData().getVideos().size() > 0) {
                                url = response.getData().getVideos().get(0).getoUrl();
                                mDocumentSize = response.getData().getVideos().get(0).getFileSize();
                            } else if (response.getData().getImages().size() > 0) {
                                url = response.getData().getImages().get(0).getoUrl();
                                mDocumentSize = response.getData().getImages().get(0).getFileSize();
                            } else if(response.getData().getAudios().size() > 0){
                                url = response.getData().getAudios().get(0).getoUrl();
                                mDocumentSize = response.getData().getAudios().get(0).getFileSize();
                            } else if(response.getData().getOthers().size() > 0){
                                url = response.getData().getOthers().get(0).getoUrl();
                                mDocumentSize = response.getData().getOthers().get(0).getFileSize();
                            }
                            Log.i("aaa", "url:" + url);
                            // State 3 with progress 100 and the size reported by the server marks
                            // a finished send.
                            document.setState(3);
                            document.setProgress(100);
                            document.setSize(mDocumentSize);
                            CloudDocumentDao.getInstance().save(document);
                            documentLayouts.get(number).setDocumentSuccOrFail(true);
                            if (!TextUtils.isEmpty(url)) {
                                String cloudName;
                                // The source name is the file name without its last extension,
                                // unless the last dot starts the name or lies in a directory. For
                                // example, "/a/b/week1.ppt" gives "week1", "/a/.hidden" gives
                                // ".hidden", and "/a.b/c" gives "c".
                                if (path.lastIndexOf(".") > path.lastIndexOf("/") + 1) {
                                    cloudName = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
                                } else {
                                    cloudName = path.substring(path.lastIndexOf("/") + 1);
                                }
                                // addSource takes this file's DocumentLayout out of the header
                                // once the server confirms.
                                addSource(url, cloudName, number, mDocumentSize);
                            }
                            // isUpLoading was cleared above, so the next queued path starts at
                            // once, while addSource for this file may still be waiting for its
                            // response.
                            if (!isUpLoading && mUpLoadPaths.size() > 0) {
                                List<CloudDocument> documents = CloudDocumentDao.getInstance().queryByPath(mLoginUser.getUserId(), mUpLoadPaths.get(0));
                                if (documents != null && documents.size() > 0) {
                                    isUpLoading = true;
                                    upLoadFile(documents.get(0).getPath(), documents.get(0).getNumber(), documents.get(0));
                                }
                            }
                        }
                    }

                });
    }

    /**
     * Stores each folder's fold state by id so that getSourceByFolder can reapply it after a
     * reload.
     */
    @Override
    public void onIsFold(int folderId, boolean isfold) {
        mFold.put(folderId, isfold);
    }

    /**
     * In cover or operate mode, entries that are not folders are picked instead of opened. Folders
     * always open a nested instance that carries the same mode and a request code that passes its
     * result up. Otherwise an entry opens in the preview unless its page value is 0 (still
     * processing) or -1 (processing failed).
     */
    @Override
    public void onOpenCourseware(int coursewareId, String coursewareName, int type, String sourceurl, int position) {
        if ((mIsSelectCover || mIsOperate) && mDocumentList.get(position).getType() != FOLDER_TYPE_FILE) {
            if (type == FOLDER_TYPE_JPG) {
                // Images are kept per source id under the crop directory, which is created on
                // first use. Any earlier crop output at the target path is deleted.
                mDownloadDir = AppDirsUtil.getCropSourceDir() + File.separator + mDocumentList.get(position).getSourceId();
                File file = new File(mDownloadDir);
                //如果文件夹不存在则创建
                if (!file.exists() && !file.isDirectory()) {
                    file.mkdirs();
                }
                mNewPhotoUri = Uri.parse("file://" + mDownloadDir + File.separator + getString(R.string.crop_photo_name));
                //判断文件是否存在，若存在则删除
                if (new File(mNewPhotoUri.getPath()).exists()) {
                    new File(mNewPhotoUri.getPath()).delete();
                }

                // The download goes to a temp name: the text up to and including the first dot,
                // plus "temp". For example, "pic.jpg" gives "pic.temp" with the final name
                // "pic.jpg", and a name without a dot gives "temp".
                String downloadUrl = MyApplication.getInstance().getConfig().downloadUrl + mDocumentList.get(position).getPublishurl();
                int index = downloadUrl.lastIndexOf("/") + 1;
                String fileName = downloadUrl.substring(index);
                int index1 = fileName.indexOf(".") + 1;
                mOriPhotoUri = Uri.parse("file://" + mDownloadDir + File.separator + fileName);
                mTempPath = mDownloadDir + File.separator + fileName.substring(0, index1) + "temp";
                downloadPicture(downloadUrl, fileName, fileName.substring(0, index1) + "temp");
            } else if (type == FOLDER_TYPE_PPT || type == FOLDER_TYPE_PDF) {
                Bundle bundle = new Bundle();
                List<CloudCourseware> coursewares = new ArrayList<CloudCourseware>();
                // The preview gets only PPT and PDF entries, and position is mapped into that
                // shorter list. For example, the entries [folder, pdf, jpg, ppt] with position 3
                // give the list [pdf, ppt] and position 1.
                for (int i = 0; i < mDocumentList.size(); i++) {
                    if (mDocumentList.get(i).getType() == FOLDER_TYPE_PDF || mDocumentList.get(i).getType() == FOLDER_TYPE_PPT) {
                        coursewares.add(mDocumentList.get(i));
                        if (i == position) {
                            position = coursewares.size() - 1;
                        }
                    }
                }
                bundle.putSerializable("coursewares", (Serializable) coursewares);
                bundle.putInt("position", position);
                if (mIsSelectCover) {
                    bundle.putBoolean("isSelectCover", true);
                    startActivityForResult(new Intent(mContext, DocumentsPreviewActivity.class).putExtras(bundle), REQUEST_CODE_CROP_PPT);
                } else if (mIsOperate) {
                    bundle.putBoolean("isOperate", true);
                    startActivityForResult(new Intent(mContext, DocumentsPreviewActivity.class).putExtras(bundle), REQUEST_CODE_ALTER_PPT);
                }
            } else {
                ToastUtil.showToast(this, getString(R.string.cannot_cover));
            }
            return;
        } else if (type == FOLDER_TYPE_FILE) {
            // Nested folder screen. The request code decides whether its result is passed up as a
            // cover, passed up as an edited picture, or only triggers a reload.
            Intent intent = new Intent(mContext, CloudCoursewareActivity.class);
            intent.putExtra("parentFolderId", coursewareId);
            intent.putExtra("parentFolderName", coursewareName);
            if (mIsSelectCover) {
                intent.putExtra("isSelectCover", true);
                startActivityForResult(intent, REQUEST_CODE_CROP_PPT);
            } else if (mIsOperate) {
                intent.putExtra("isOperate", true);
                startActivityForResult(intent, REQUEST_CODE_ALTER_PPT);
            } else {
                startActivityForResult(intent, REQUEST_CODE_OPEN_FILE);
            }
            return;
        }

        CloudCourseware cloudCourseware = mDocumentList.get(position);
        if (cloudCourseware.getPage() == 0) {
            ToastUtil.showToast(this, "文件正在处理中，暂不能打开");
            return;
        } else if (cloudCourseware.getPage() == -1) {
            ToastUtil.showToast(this, "文件处理失败，不能打开");
            return;
        }
        Bundle bundle = new Bundle();
        // The full list, folders included, is passed with the unmapped position.
        bundle.putSerializable("coursewares", (Serializable) mDocumentList);
        bundle.putInt("position", position);
        startActivity(new Intent(mContext, DocumentsPreviewActivity.class).putExtras(bundle));
    }

    @Override
    public void onDeleteCourseware(int coursewareId, int position) {
        // Applies the same rules as multi-select deletion, then asks for confirmation, and the id
        // waits in mDelCoursewareId until OK. On the resource app variant, an entry that was
        // shared gets a different warning text.
        CloudCourseware cloudCourseware = mDocumentList.get(position);
        if (cloudCourseware.getType() == FOLDER_TYPE_FILE && cloudCourseware.getSourceNum() > 0) {
            ToastUtil.showToast(this, "非空文件夹不可删除");
            return;
        } else if (cloudCourseware.getLinkNum() > 0) {
            ToastUtil.showToast(this, R.string.can_not_delete);
            return;
        }
        if(AppIds.isApp3() && cloudCourseware.getShareTimes() > 0){
            mPromptDialog.setContent(getResources().getString(R.string.delete_no_share));
        }else {
            mPromptDialog.setContent(getResources().getString(R.string.delete_confirm_msg));
        }
        mDelCoursewareId = coursewareId;
        mPromptDialog.showDialog();
    }

    @Override
    public void onMoveCourseware(int coursewareId) {
        // Moves one entry through the same screen and request code as moveDocuments.
        Intent intent = new Intent(mContext, MoveCoursewareActivity.class);
        intent.putExtra("targetFolderId", 0);
        intent.putExtra("targetFolderName", "云端课件");
        intent.putExtra("parentFolderId", mParentFolderId);
        intent.putExtra("moveCoursewareIds", String.valueOf(coursewareId));
        startActivityForResult(intent, 13);
    }

    @Override
    public void onRenameCourseware(int coursewareId, String coursewareName) {
        // The current name fills the dialog in advance, and the id is kept for its OK handler.
        mRenameCoursewareId = coursewareId;
        mRenameDialog.setContent(coursewareName);
        mRenameDialog.showDialog();
    }

    @Override
    public void onShareCourseware(int coursewareId, int position) {
        // Folders cannot be shared. An entry shared before opens the review screen and any other
        // entry opens the share setup screen. Both get the name without its extension and return
        // with REQUEST_CODE_NEED_REFRESH.
        if (mDocumentList.get(position).getType() == FOLDER_TYPE_FILE) {
            ToastUtil.showToast(mContext, getString(R.string.cannot_share_folder));
        } else {
            if (mDocumentList.get(position).getShareTimes() > 0) {
                startActivityForResult(new Intent(this, ShareSourceReviewActivity.class)
                        .putExtra("coursewareId", coursewareId)
                        .putExtra("coursewareName", StringUtils.getFileNameNoPostFix(mDocumentList.get(position).getName(),
                                mDocumentList.get(position).getPostfix(),
                                mDocumentList.get(position).getSourceurl()))
                        .putExtra("sourceExplain", mDocumentList.get(position).getSourceExplain())
                        .putExtra("tagName", mDocumentList.get(position).getTagName()), REQUEST_CODE_NEED_REFRESH);
            } else {
                startActivityForResult(new Intent(this, ShareOperateActivity.class)
                        .putExtra("coursewareId", coursewareId)
                        .putExtra("coursewareName", StringUtils.getFileNameNoPostFix(mDocumentList.get(position).getName(),
                                mDocumentList.get(position).getPostfix(),
                                mDocumentList.get(position).getSourceurl()))
                        .putExtra("sourceExplain", mDocumentList.get(position).getSourceExplain())
                        .putExtra("tagName", mDocumentList.get(position).getTagName()), REQUEST_CODE_NEED_REFRESH);
            }
        }
    }

    public void createNewFolder(String folderName) {
        // Creates a folder under the current folder. The dialog closes and the list reloads only
        // on success, so after a failure the typed name stays in the dialog.
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("access_token", mAccessToken);
        requestParams.put("parentId", String.valueOf(mParentFolderId));
        requestParams.put("folderName", folderName);
        StringJsonObjectRequest<Integer> requestQuestion = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().CREATE_SOURCE_BY_FOLDER,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(mContext);
                    }
                }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                if (success && result.getData() != null) {
                    ToastUtil.showToast(mContext, R.string.create_succ);
                    mInputDialog.hideDialog();
                    getSourceByFolder(mParentFolderId);
                }
            }
        }, Integer.class, requestParams);
        addDefaultRequest(requestQuestion);
    }

    public void doFileRename(final int coursewareId, final String newName) {
        // On success the name is changed in the loaded list instead of reloading the folder.
        if (coursewareId != 0) {
            HashMap<String, String> requestParams = new HashMap<String, String>();
            requestParams.put("access_token", mAccessToken);
            requestParams.put("folderId", String.valueOf(coursewareId));
            requestParams.put("name", newName);
            StringJsonObjectRequest<Integer> requestQuestion = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().RENAME_SOURCE,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            ToastUtil.showErrorNet(mContext);
                        }
                    }, new StringJsonObjectRequest.Listener<Integer>() {
                @Override
                public void onResponse(ObjectResult<Integer> result) {
                    boolean success = Result.defaultParser(mContext, result, true);
                    if (success && result.getData() != null) {
                        ToastUtil.showToast(mContext, R.string.modify_succ);
                        mRenameDialog.hideDialog();
                        refreshCoursewareList(coursewareId, newName);
                    }
                }
            }, Integer.class, requestParams);
            addDefaultRequest(requestQuestion);
        }
    }

    public void refreshCoursewareList(int coursewareId, String newName) {
        // Updates only the first entry whose folder id matches; folder ids serve as entry ids
        // throughout this screen.
        for (int i = 0; i < mDocumentList.size(); i++) {
            CloudCourseware courseware = mDocumentList.get(i);
            if (courseware != null && courseware.getFolderId() == coursewareId) {
                courseware.setName(newName);
                break;
            }
        }
        mDocumentAdapter.notifyDataSetChanged();
    }


    public void deleteCourseware(int coursewareId) {
        // Id 0 means no deletion is pending, and nothing is sent. A single id goes into the same
        // comma-list field that multi-select deletion uses.
        if (coursewareId != 0) {
            HashMap<String, String> requestParams = new HashMap<String, String>();
            requestParams.put("access_token", mAccessToken);
            requestParams.put("folderIdList", String.valueOf(coursewareId));
            StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().DELETE_SOURCE,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            ToastUtil.showErrorNet(mContext);
                        }
                    }, new StringJsonObjectRequest.Listener<Integer>() {
                @Override
                public void onResponse(ObjectResult<Integer> result) {
                    boolean success = Result.defaultParser(mContext, result, true);
                    if (success && result.getData() != null) {
                        ToastUtil.showToast(mContext, R.string.delete_success);
                        getSourceByFolder(mParentFolderId);
                    }
                }
            }, Integer.class, requestParams);
            addDefaultRequest(request);
        }
    }

    public void addSource(String url, String name, final int position, long fileSize) {
        // Registers an uploaded URL as a new entry of the current folder, with its name and size.
        // Success reloads the list and takes this file's row out of the header. The DocumentLayout
        // stays in documentLayouts, so the indices of later rows keep their meaning.
        if (!TextUtils.isEmpty(url)) {
            HashMap<String, String> requestParams = new HashMap<String, String>();
            requestParams.put("access_token", mAccessToken);
            requestParams.put("url", url);
            requestParams.put("name", name);
            requestParams.put("parentId", String.valueOf(mParentFolderId));
            requestParams.put("oriSize", String.valueOf(fileSize));
            StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().ADD_SOURCE,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            ToastUtil.showErrorNet(mContext);
                        }
                    }, new StringJsonObjectRequest.Listener<Integer>() {
                @Override
                public void onResponse(ObjectResult<Integer> result) {
                    boolean success = Result.defaultParser(mContext, result, true);
                    if (success && result.getData() != null) {
                        Log.i("aaa", "upload_success");
                        ToastUtil.showToast(mContext, R.string.upload_success);
                        getSourceByFolder(mParentFolderId);
                        // The row is found by the document number captured when its send began.
                        if (documentLayouts.get(position) != null) {
                            mFooterUploadLl.removeView(documentLayouts.get(position));
                        }
                    }
                }
            }, Integer.class, requestParams);
            addDefaultRequest(request);
        }
    }

    //判断handle处理是否成功,上传后添加修改保存需要的操作
    private boolean isHandlerFinish = true;

    @Override
    public void onHandlerSuccess() {
        // Called when a polled upload row reports completion. It stops polling, drops the queue
        // head and the first upload row from the header, and sets isHandlerFinish, which starts as
        // true, so new sends may start. It then reloads the folder and starts the next queued path
        // if no send is running.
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

    @Override
    public void onHandlerFail() {
        // The same cleanup as on success, but without a toast or a reload; the queue still moves
        // on.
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

    private long lastToast = 0;
    /**
     * True from the start of a picture download until its finish or failure callback.
     * downloadPicture uses it to tell a running download from a leftover temp file.
     */
    private boolean mIsDownloading = false;

    private void downloadPicture(final String url, final String fileName, final String tempFileName) {
        //图片不存在且地址为空时不进行下载
        if (!new File(mDownloadDir + "/" + fileName).exists() && url == null) {
            return;
        }

        // The download goes to the temp name and is renamed only when complete, so a partial file
        // never sits under the real name. An existing temp file is taken as a download already in
        // progress only while one is running; a leftover one is deleted and downloaded again.
        mBufferLl.setVisibility(View.VISIBLE);
        if (!mIsDownloading && new File(mTempPath).exists()) {
            new File(mTempPath).delete();
        }
        //避免重复进行下载
        if (!new File(mTempPath).exists()) {
            // Set before the request starts, so a second tap during the download keeps the temp
            // file and does not start another download.
            mIsDownloading = true;
            //进行下载
            MyOkHttp.get().download(url, mDownloadDir, tempFileName, new DownloadResponseHandler() {
                // Set by onFailure so that onFinish can tell a failed download from a completed
                // one.
                boolean isFailure = false;

                @Override
                public void onFinish(File download_file) {
                    mIsDownloading = false;
                    if (isFailure) {
                        mBufferLl.setVisibility(View.GONE);
                        ToastUtil.showToast(CloudCoursewareActivity.this, getString(R.string.picture_download_fail));
                    } else {
                        //判断临时文件是否存在
                        if (new File(mTempPath).exists()) {
                            //修改下载下来的文件的文件名
                            boolean changeNameResult = new File(mTempPath).renameTo(new File(mOriPhotoUri.getPath()));
                            // Only a successful rename that leaves the file in place hides the
                            // overlay and opens the next step.
                            if (changeNameResult && new File(mOriPhotoUri.getPath()).exists()) {
                                mBufferLl.setVisibility(View.GONE);
                                if (mIsSelectCover) {
                                    // Crops to 16:9 at screen width; for example, a width of 720
                                    // asks for 720 by 405. The result comes back as
                                    // REQUEST_CODE_CROP_PHOTO.
                                    CameraUtil.cropImage(CloudCoursewareActivity.this, mOriPhotoUri, mNewPhotoUri, REQUEST_CODE_CROP_PHOTO, 16, 9, mScreenwidth, mScreenwidth * 9 / 16);
                                } else if (mIsOperate) {
                                    startActivityForResult(new Intent(CloudCoursewareActivity.this, OperatePPTActivity.class)
                                            .putExtra("pictureImg", mOriPhotoUri.getPath()), REQUEST_CODE_ALTER_PPT);
                                }
                            } else {
                                // A failed rename deletes the temp file, hides the overlay and
                                // reports failure. If the rename succeeded but the file is
                                // missing, the temp file is deleted without a message and the
                                // overlay stays visible.
                                if (!changeNameResult) {
                                    mBufferLl.setVisibility(View.GONE);
                                    new File(mTempPath).delete();
                                    ToastUtil.showToast(CloudCoursewareActivity.this, getString(R.string.picture_download_fail));
                                } else {
                                    new File(mTempPath).delete();
                                }
                            }
                            //删除上次裁剪留下的文件
                            if (new File(mNewPhotoUri.getPath()).exists()) {
                                new File(mNewPhotoUri.getPath()).delete();
                            }
                        }
                    }
                }

                @Override
                public void onProgress(long currentBytes, long totalBytes) {

                }

                @Override
                public void onFailure(String error_msg) {
                    // Only sets the failure flag and clears mIsDownloading; the failure toast is
                    // shown by onFinish when isFailure is set.
                    isFailure = true;
                    mIsDownloading = false;
                }
            });
        }
    }

    /**
     * Registered in onCreate with HandlerMessafeUtil's UI update filter. A message-update
     * broadcast with operation 1 and the transcoding-result push type reloads the folder, so
     * processing results show up without leaving the screen.
     */
    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", 0);//type 1051 云端课件广播更新
            int operation = intent.getIntExtra("operation", 0);
            int number = intent.getIntExtra("number", 0);

            long messageId = intent.getLongExtra("messageId", -1);

            //接收到广播后更新ui
            if (intent.getAction().equals("action.ui.my.message.update")) {
                if (operation == 1) {
                    //更新我的资源界面
                    if (type == PushType.TYPE_TRANSCODING_RESULT) {
                        getSourceByFolder(mParentFolderId);
                        return;
                    }
                }
            }
        }
    };

    /**
     * 设置返回结果并关闭页面
     */
    private void goBack() {
        // Always returns RESULT_OK with an empty intent, whatever changed, and then closes.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 重写返回按钮，更新数据
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled here: in multi-select it leaves the mode, otherwise goBack
        // closes the screen. The method returns false for back even though the key was handled,
        // and other keys go to the default handling.
        boolean isDone = false;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (isChooseView) {
                isChooseView = false;
                mRightBtn.setText(getString(R.string.select_multi_documents));
                mUploadFooter.setVisibility(View.VISIBLE);
                mChooseFooterLl.setVisibility(View.GONE);
                mDocumentAdapter.setNeedShowChooseBox(false);
                mDocumentAdapter.notifyDataSetChanged();
                for (int i = 0; i < mDocumentList.size(); i++) {
                    CloudCourseware cloudCourseware = mDocumentList.get(i);
                    cloudCourseware.setIsSelected(false);
                }
            } else {
                goBack();
            }
        } else {
            isDone = super.onKeyDown(keyCode, event);
        }
        return isDone;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears this user's DAO rows through deleteByStateFailOrSuccess, removes every pending
        // poll and unregisters the receiver once.
        CloudDocumentDao.getInstance().deleteByStateFailOrSuccess(mLoginUser.getUserId());
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mIsRegister) {
            unregisterReceiver(mUpdateReceiver);
            mIsRegister = false;
        }
    }
}
