/*
 * Lets the user browse a list of courseware items one at a time and, for paged image decks, edit
 * their pages. Each item comes from the launching intent, and its type picks the panel: a paged
 * image list, a single image, a video or audio player, a downloaded PDF, or a file card with
 * download and open buttons. Horizontal flings move to the next or previous viewable item; a PDF
 * keeps the fling until its first or last page is reached. Page edits run in a fixed order: choose
 * or crop an image, upload it over a page URL, then ask the server to update the page count, then
 * rebuild the list. Work from downloads and the size lookup comes back through one Handler, so
 * view updates happen on the thread that created it.
 */
package com.zalmeren.gClass.ui.createlive;

import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ipaulpro.afilechooser.FileOpenWays;
import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnDrawListener;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.DocumentPreviewAdapter;
import com.zalmeren.gClass.bean.CloudCourseware;
import com.zalmeren.gClass.bean.LectureSource;
import com.zalmeren.gClass.dialog.PointDialog;
import com.zalmeren.gClass.helper.UploadEngine;
import com.zalmeren.gClass.myokhttp.MyOkHttp;
import com.zalmeren.gClass.myokhttp.response.DownloadResponseHandler;
import com.zalmeren.gClass.sp.SPUtils;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.circle.view.PMsgTypeView;
import com.zalmeren.gClass.ui.circle.view.PMsgVideoHeaderView;
import com.zalmeren.gClass.ui.createlive.view.ChooseTypeDialog;
import com.zalmeren.gClass.util.AppDirsUtil;
import com.zalmeren.gClass.util.CameraUtil;
import com.zalmeren.gClass.util.FileUtil;
import com.zalmeren.gClass.util.SimpleDownloader;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.view.xListView.XListView;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Receives pull-to-refresh and load-more from the list, page actions from the adapter, page and
 * load events from the PDF view, and progress from the file downloader, all of which change the
 * shared fields below.
 */
public class DocumentsPreviewActivity extends BaseActivity implements XListView.IXListViewListener, DocumentPreviewAdapter.DocumentPreviewAdapterListener,OnPageChangeListener, OnLoadCompleteListener, OnDrawListener, SimpleDownloader.SimpleDownloaderListener{

    private LinearLayout mBackLl;
    private TextView mTitleTv;
    private XListView mPcitureLv;
    private FrameLayout mPlayLl, mPdfFl;
    private LinearLayout mAddViewLl, mProgressLl;
    private ImageView mMp3Iv, mShowPcitureIv;
    private PDFView pdfView;

    private PMsgTypeView mPMsgTypeView;

    /**
     * The item on screen; always mCloudCoursewares.get(position) after showView runs.
     */
    private CloudCourseware mCloudCourseware;
    /**
     * Every item the flings can move through, built in onCreate either from the intent list or
     * from the lecture sources.
     */
    private List<CloudCourseware> mCloudCoursewares;

    /**
     * Type code of the current item; showView branches on it to choose which panel is visible.
     */
    private int mType = 0;//类型
    /**
     * Every page URL of the current deck, in page order (page 1 at index 0).
     */
    private List<String> mUrls = new ArrayList<>();
    /**
     * The pages loaded into the list so far; always a prefix of mUrls, and the list that the
     * adapter draws.
     */
    private List<String> mShowUrls = new ArrayList<>();
    private DocumentPreviewAdapter<String> mDocumentPreviewAdapter;
    /**
     * How many entries of mUrls have been copied into mShowUrls; loadDate raises it by up to three
     * at a time.
     */
    private int mPcitureNum = 0;
    private Handler mLoadHandler;
    private SimpleDateFormat mDateFormat;
    /**
     * Read from the intent; mIsSelectCover sends a cropped page back as a cover, and either flag
     * turns on the crop action in the adapter.
     */
    private boolean mIsSelectCover = false, mIsOperate = false, mIsNeedListent = true;
    /**
     * mPdfCount is the page total of the loaded PDF and is reset to 0 by showView;
     * mPdfCurrentCount is the 1-based page on screen. The fling handler reads both.
     */
    private int mScreenwidth = 0, mPdfCount = 0, mPdfCurrentCount = 0;
    private TextView mProgressTv, mPageTv;
    private LinearLayout mBufferLl;
    private FrameLayout mOtherTypeFl;
    //其他类型的UI
    private ImageView mCloudTypeIv;
    private TextView mCloudNameTv;
    private TextView mCloudSizeTv;
    private TextView mDownLoadTv;
    private TextView mOpenCloudTv;
    private LinearLayout mCloudProgressLl;
    private ProgressBar mCloudPd;
    private String mOtherFileFullPath;
    /**
     * True while a SimpleDownloader runs; the fling handler refuses to change item while it is
     * set.
     */
    private boolean isDownloading;
    /**
     * Index of the current item in mCloudCoursewares; changed by the fling handler before each
     * showView call.
     */
    private int position;
    private ArrayList<LectureSource> mLectureSources;
    private int mSourcleId;
    /**
     * mDownloadDir is the per-source folder for page crops; mTempPath is where a page image is
     * written until its download finishes; mReplaceCropUrl is the local image waiting to replace a
     * page.
     */
    private String mDownloadDir, mTempPath, mPublishUrl, mReplaceCropUrl;
    /**
     * -1 in either position means no replace or insert is pending; the upload callbacks read these
     * to decide which server update to send.
     */
    private int mReplacePosition = -1, mInsertPosition = -1, mLinkNum;
    private ChooseTypeDialog mChooseDialog;
    private PointDialog mPointDialog;
    private Uri mNewPhotoUri, mOriPhotoUri;
    private ImageLoader imageLoader;
    //请求码
    private static final int REQUEST_CODE_CAPTURE_CROP_PHOTO = 4; // 拍照裁切
    private static final int REQUEST_CODE_PICK_CROP_PHOTO = 5;// 相册裁切
    private static final int REQUEST_CODE_PHOTO = 6;
    private static final int REQUEST_CODE_CROP_PHOTO = 7;// 裁切
    private static final int REQUEST_CODE_CROP_CLOUDSOURCE = 8;//云资源的封面裁剪
    private static final int REQUEST_CODE_ALTER_PHOTO = 9;// 修改PPT请求码
    private static final int REQUEST_CODE_SELECT_PHOTO = 10;// 选择PPT请求码

    /**
     * Values sent as the "type" parameter of updateSourcePage; ADD also makes the success handler
     * add one page to mUrls.
     */
    private static final int TYPE_UPDATE_PAGE_ADD = 1;//云课件PPT添加
    private static final int TYPE_UPDATE_PAGE_DELETE = 2;//云课件PPT删除
    private static final int TYPE_UPDATE_PAGE_REPLACE = 3;//云课件PPT替换

    //获取被替换图片大小的消息
    private static final int ANDROID_ACCESS_CXF_WEBSERVICES = 4;


    /**
     * Message.what values that the downloader callbacks send to mHandler.
     */
    private static final int SUCCESS = 1;
    private static final int FAILED = 2;
    private static final int PROGRESS = 3;
    private String downloadUrl;
    private File otherFile;

    private static final int DOWNLOAD_TYPE_DOC = 1;
    private static final int DOWNLOAD_TYPE_OTHER = 2;

    /**
     * Set by downloadFile and read by mHandler, so download messages update either the PDF
     * progress row or the file card.
     */
    private int mDownloadType;


    private GestureDetector mGestureDetector;

    /**
     * Server size of the page being replaced, filled in by WebServiceHandler and used to work out
     * the size difference after upload.
     */
    private long mReplacePictureSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_preview);

        // Either a ready-made courseware list or a list of lecture sources may arrive; the start
        // index comes with them.
        mCloudCoursewares = (List<CloudCourseware>) getIntent().getSerializableExtra("coursewares");
        position = getIntent().getIntExtra("position", 0);
        mLectureSources = getIntent().getParcelableArrayListExtra("lectureSources");
        mIsSelectCover = getIntent().getBooleanExtra("isSelectCover", false);
        mIsOperate = getIntent().getBooleanExtra("isOperate", false);
        mIsNeedListent = getIntent().getBooleanExtra("isNeedListener", true);
        // Screen width in pixels, used later as the width of every 16:9 crop.
        mScreenwidth = getWindowManager().getDefaultDisplay().getWidth();
        mLoadHandler = new Handler();
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        imageLoader = ImageLoader.getInstance();
        initView();
        // A given courseware list is used as is; lecture sources are first copied field by field
        // into new CloudCourseware objects; with neither the screen closes.
        if (mCloudCoursewares != null) {
            showView(position);
        } else if (mLectureSources != null && mLectureSources.size() > 0) {
            // Only name, id, type, page count and the two URLs are copied, so fields such as link
            // count and original size keep the values of a newly built CloudCourseware.
            mCloudCoursewares = new ArrayList<>();
            for (int i = 0; i < mLectureSources.size(); i++) {
                CloudCourseware courseware = new CloudCourseware();
                courseware.setName(mLectureSources.get(i).getName());
                courseware.setSourceId(mLectureSources.get(i).getId());
                courseware.setType(mLectureSources.get(i).getType());
                courseware.setPage(mLectureSources.get(i).getPage());
                courseware.setPublishurl(mLectureSources.get(i).getPublishurl());
                courseware.setSourceurl(mLectureSources.get(i).getSourceurl());
                mCloudCoursewares.add(courseware);
            }
            showView(position);
        } else {
            ToastUtil.showToast(this, "error！");
            finish();
        }

        initDialag();
    }

    /**
     * Resets all per-item state and shows the item at the given index. It must run after initView
     * because it uses the adapter and views, and before any page action because it sets mUrls,
     * mPublishUrl and mDownloadDir.
     */
    private void showView(int position) {
        mCloudCourseware = mCloudCoursewares.get(position);
        mTitleTv.setText(StringUtils.getFileNameNoPostFix(mCloudCourseware.getName(),mCloudCourseware.getPostfix(),mCloudCourseware.getSourceurl()));
        mType = mCloudCourseware.getType();
        mSourcleId = mCloudCourseware.getSourceId();
        // Crops for this source go under a folder named by its source id.
        mDownloadDir = AppDirsUtil.getCropSourceDir() + File.separator + mSourcleId;
        // The lists and counters are cleared first so that pages of the previous item never show
        // under the new one.
        mUrls.clear();
        mShowUrls.clear();
        mDocumentPreviewAdapter.notifyDataSetChanged();
        mPcitureNum = 0;
        mPdfCount = 0;

        // Stops the player of the previous item before a new one may be attached.
        if (mPMsgTypeView != null) {
            mPMsgTypeView.onDestory();
        }
        mOtherTypeFl.setVisibility(View.GONE);
        mShowPcitureIv.setVisibility(View.GONE);
        // Clears the image caches so page URLs that repeat across items are fetched again.
        clearImageLoadCache();
        mMp3Iv.setVisibility(View.GONE);
        mAddViewLl.removeAllViews();
        // Types 5 and 3 are shown as a scrolling list of page images.
        if (mType == 5 || mType == 3) {
            mPcitureLv.setVisibility(View.VISIBLE);
            mPlayLl.setVisibility(View.GONE);
            mPdfFl.setVisibility(View.GONE);
            mPublishUrl = mCloudCourseware.getPublishurl();
            mLinkNum = mCloudCourseware.getLinkNum();
            // With a page count of 0 the list stays empty and loadDate is not called.
            if (mCloudCourseware.getPage() > 0) {
                for (int i = 1; i <= mCloudCourseware.getPage(); i++) {
                    // Page URLs are made from the published URL by swapping its file name for the
                    // page number and keeping its extension: "dir/x.png" with 3 pages gives
                    // "dir/1.png", "dir/2.png" and "dir/3.png".
                    mUrls.add(mPublishUrl.substring(0,mPublishUrl.lastIndexOf("/"))+File.separator+i+ mPublishUrl.substring(mPublishUrl.lastIndexOf(".")));
                }

                mDocumentPreviewAdapter.setLinkNum(mLinkNum);
                // Loads the first three pages into the list.
                loadDate();
            }
        } else if (mType == 1 || mType == 2 || mType == 6) {
            mPlayLl.setVisibility(View.VISIBLE);
            mPcitureLv.setVisibility(View.GONE);
            mPdfFl.setVisibility(View.GONE);
            if (mType == 1) {//显示图片
                mShowPcitureIv.setVisibility(View.VISIBLE);
                // Type 1 loads one image from the configured download base URL plus the source
                // path, with memory and disk caching.
                imageLoader.displayImage(MyApplication.getInstance().getConfig().downloadUrl + mCloudCourseware.getSourceurl(), mShowPcitureIv, cacheImage());
                Log.i("aaa", MyApplication.getInstance().getConfig().downloadUrl + mCloudCourseware.getSourceurl());
            } else {//显示视频或MP3
                if (mType == 6) {//显示MP3
                    mMp3Iv.setVisibility(View.VISIBLE);
                }
                // Types 2 and 6 share one player view; type 6 also shows the audio icon above it.
                mPMsgTypeView = new PMsgVideoHeaderView(this);
                mPMsgTypeView.attachPublicUrl(MyApplication.getInstance().getConfig().downloadUrl + mCloudCourseware.getSourceurl());
                if (mPMsgTypeView != null) {
                    mPMsgTypeView.onResume();
                }
                mAddViewLl.addView(mPMsgTypeView);
            }
        } else if (mType == 4) {//PDF
            mPlayLl.setVisibility(View.GONE);
            mPcitureLv.setVisibility(View.GONE);
            mPdfFl.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(mCloudCourseware.getSourceurl())) {
                StringBuffer sb = new StringBuffer();
                // The source path's last extension is replaced by "pdf": "dir/a.b.ppt" becomes
                // "dir/a.b.pdf". A path with no dot becomes just "pdf".
                String[]  urls= mCloudCourseware.getSourceurl().split("\\.");
                for (int i = 0;i<urls.length;i++) {
                    if (i == urls.length - 1){
                        sb.append("pdf");
                    }else{
                        sb.append(urls[i]+".");
                    }
                }
                downloadFile(sb.toString(),DOWNLOAD_TYPE_DOC);
            }
        } else {//其他
            // Any other type shows a file card with name, size and an icon for types 9 and 7.
            mOtherTypeFl.setVisibility(View.VISIBLE);
            mCloudNameTv.setText(StringUtils.getFileNameNoPostFix(mCloudCourseware.getName(),mCloudCourseware.getPostfix(),mCloudCourseware.getSourceurl()));
            mCloudSizeTv.setText(StringUtils.getNewFileSize(mCloudCourseware.getOriSize(),1));

            if (mType == 9) {
                mCloudTypeIv.setBackgroundResource(R.drawable.cloud_other);
            } else if (mType == 7) {
                mCloudTypeIv.setBackgroundResource(R.drawable.cloud_zip);
            }

            downloadUrl = MyApplication.getInstance().getConfig().downloadUrl+mCloudCourseware.getSourceurl();
            String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/"));
            String fileSavePath = AppDirsUtil.getCloudFileSourceDir() + File.separator + "otherfile";
            File file = new File(fileSavePath);
            if (!file.exists()) {
                file.mkdir();
            }
            mOtherFileFullPath = fileSavePath + File.separator + fileName;
            otherFile = new File(mOtherFileFullPath);
            // A file already saved under the same name is not downloaded again, so only the open
            // button is shown.
            if (otherFile.exists()) {
                mDownLoadTv.setVisibility(View.GONE);
                mOpenCloudTv.setVisibility(View.VISIBLE);
            }else{
                mDownLoadTv.setVisibility(View.VISIBLE);
                mOpenCloudTv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Finds the views and wires their listeners; must run before showView.
     */
    private void initView() {
        mBackLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mBackLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mPcitureLv = (XListView) findViewById(R.id.lv_show_picture);
        // The adapter draws mShowUrls, not mUrls, so only pages that loadDate has copied over
        // appear.
        mDocumentPreviewAdapter = new DocumentPreviewAdapter<String>(this, mShowUrls);
        mDocumentPreviewAdapter.setDocumentPreviewAdapterListener(this);
        mPcitureLv.setAdapter(mDocumentPreviewAdapter);
        // Turns on the footer so reaching the end of the list calls onLoadMore.
        mPcitureLv.setPullLoadEnable(true);
        mPcitureLv.setXListViewListener(this);
        mPlayLl = (FrameLayout) findViewById(R.id.fl_video_png_mp3);
        mAddViewLl = (LinearLayout) findViewById(R.id.ll_add_view);
        mMp3Iv = (ImageView) findViewById(R.id.iv_type_mp3);
        mShowPcitureIv =  (ImageView) findViewById(R.id.iv_show_image);
        mPdfFl = (FrameLayout) findViewById(R.id.fl_pdf);
        pdfView = (PDFView) findViewById(R.id.pdfView);
        mProgressLl = (LinearLayout) findViewById(R.id.ll_downLoad_progress);
        mProgressTv = (TextView) findViewById(R.id.tv_downLoad_progress);
        mPageTv = (TextView) findViewById(R.id.tv_page);
        mBufferLl = (LinearLayout) findViewById(R.id.ll_buffering_prompt);
        mOtherTypeFl = (FrameLayout) findViewById(R.id.fl_open_other_type);
        mCloudTypeIv = (ImageView) findViewById(R.id.iv_cloud_type);
        mCloudNameTv = (TextView) findViewById(R.id.tv_cloud_name);
        mCloudSizeTv = (TextView) findViewById(R.id.tv_cloud_size);
        mDownLoadTv = (TextView) findViewById(R.id.tv_cloud_download);
        mOpenCloudTv = (TextView) findViewById(R.id.tv_cloud_open);
        mCloudProgressLl = (LinearLayout) findViewById(R.id.ll_downLoad_cloud_progress);
        mCloudPd = (ProgressBar) findViewById(R.id.pb_download_cloud);

        // Downloads the current file-card item; mHandler later swaps the progress bar for the open
        // button.
        mDownLoadTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadFile(mCloudCourseware.getSourceurl(),DOWNLOAD_TYPE_OTHER);
            }
        });
        // Opens the saved file with FileOpenWays once a path has been set by showView or
        // downloadFile.
        mOpenCloudTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(mOtherFileFullPath)) {
                    FileOpenWays openWay = new FileOpenWays(mContext);
                    openWay.openFiles(mOtherFileFullPath);
                }
            }
        });


        // Flings anywhere on screen reach this detector through dispatchTouchEvent and are used to
        // move between items.
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Any fling with horizontal speed under 100 is consumed here, before its direction
                // is looked at.
                if (Math.abs(velocityX) < 100) {
                    return true;
                }

                // Switching item while a download runs is refused, since the download messages
                // would then change the panels of the new item.
                if(isDownloading){
                    ToastUtil.showToast(DocumentsPreviewActivity.this, "资源正在下载，请等待！");
                    return true;
                }

                // Only flings that move more across than up or down are handled; others fall
                // through to the default.
                if (Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY())) {
                    // Finger moved left by more than 100 pixels: go to the next viewable item.
                    if (e1.getX() - e2.getX() > 100) {
                        Log.i("aaa", "left");
                        // While a PDF is open the fling is left to the PDF view unless it is on
                        // its last page: with 5 pages and page 3 shown, 5 - 3 = 2 > 0, so the item
                        // does not change.
                        if (mPdfCount > 0) {
                            if (mPdfCount - mPdfCurrentCount > 0) {
                                return true;
                            }
                        }
                        //判断当前文档是否处于可读链表的最末尾
                        if(position==mCloudCoursewares.size()){
                            ToastUtil.showToast(DocumentsPreviewActivity.this, "已是最后一个可看资源");
                            return true;
                        }
                        // Scans forward for the first item that can be shown: types 1, 6, 2, 5, 3
                        // and 4 need at least one page, while 7 and 9 are accepted as they are;
                        // any other type is skipped.
                        boolean LastFlag = true;
                        for (int i = position + 1; i < mCloudCoursewares.size(); i++) {
                            int type = mCloudCoursewares.get(i).getType();
                            if (type == 1 || type == 6 || type == 2 || type == 5 || type == 3 || type == 4) {
                                int numPage = mCloudCoursewares.get(i).getPage();
                                if (numPage > 0) {
                                    position = i;
                                    LastFlag = false;
                                    showView(position);
                                    break;
                                }
                            } else if (type == 7 || type == 9) {
                                position = i;
                                LastFlag = false;
                                showView(position);
                                break;
                            }
                        }
                        // No later item matched, so the current one stays and a toast says so.
                        if (LastFlag) {
                            ToastUtil.showToast(DocumentsPreviewActivity.this, "已是最后一个可看资源");
                            return true;
                        }
                        return true;
                    }else if (e1.getX() - e2.getX() < -100) {
                        Log.i("aaa", "right");
                        // A PDF keeps the fling until its first page: on page 2, 2 - 1 = 1 > 0, so
                        // the item does not change.
                        if (mPdfCount > 0) {
                            if (mPdfCurrentCount - 1 > 0) {
                                return true;
                            }
                        }

                        //判断当前文档是否处于可读链表的最前端
                        if (position==0){
                            ToastUtil.showToast(DocumentsPreviewActivity.this, "已是最前一个可看资源");
                            return true;
                        }
                        boolean HeadFlag = true;
                        // Scans backward with the same rules as the forward scan.
                        for (int i = position - 1; i >= 0; i--) {
                            int type = mCloudCoursewares.get(i).getType();
                            if (type == 1 || type == 6 || type == 2 || type == 5 || type == 3 || type == 4) {
                                int numPage = mCloudCoursewares.get(i).getPage();
                                if (numPage > 0) {
                                    position = i;
                                    HeadFlag = false;
                                    showView(position);
                                    break;
                                }
                            } else if (type ==7||type == 9) {
                                position = i;
                                HeadFlag = false;
                                showView(position);
                                break;
                            }
                        }

                        if (HeadFlag) {
                            ToastUtil.showToast(DocumentsPreviewActivity.this, "已是最前一个可看资源");
                            return true;
                        }
                        return true;
                    }
                }
                // Vertical or short flings are left to the default listener.
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        });

        // The crop action on each page is shown only when picking a cover or editing the deck.
        if (mIsSelectCover || mIsOperate) {
            mDocumentPreviewAdapter.setIsNeedCrop(true);
        }
        mDocumentPreviewAdapter.setIsNeedListener(mIsNeedListent);
    }


    /**
     * Builds the replace confirmation and the image source chooser that the page actions open.
     */
    private void initDialag() {
        mPointDialog = new PointDialog(this);
        mPointDialog.setContent(getString(R.string.is_sure_replace));
        // Confirming a replace opens the same source chooser as an unlinked replace.
        mPointDialog.setListener(new PointDialog.OnClickListener() {

            @Override
            public void onOkClick() {
                mChooseDialog.showDialog();
            }

            @Override
            public void onCancelClick() {

            }
        });

        // Video and other-file choices are hidden, leaving camera, album and cloud picture as
        // sources.
        mChooseDialog = new ChooseTypeDialog(this);
        mChooseDialog.setChooseVideoViewGone();
        mChooseDialog.setOtherFileViewGone();
        mChooseDialog.setListener(new ChooseTypeDialog.OnClickListener() {

            @Override
            public void onTakePhotoClick() {// 拍照裁切
                takePhoto();
            }

            @Override
            public void onOtherFileClick() {

            }

            @Override
            public void onChooseVideoClick() {

            }

            @Override
            public void onChooseCloudClick() {
                selectCover();
            }

            @Override
            public void onChooseAlbumClick() {// 相册裁切
                selectPhoto();
            }

            @Override
            public void onCancelClick() {
            }

        });
    }

    /**
     * Copies up to three more page URLs from mUrls into mShowUrls and updates the footer. With 7
     * pages the count goes 3, 6, 7, and the footer shows the no-more-data text once all 7 are
     * shown.
     */
    private void loadDate() {
        for (int i = 0;i<3;i++){
            if (mPcitureNum < mUrls.size()) {
                mShowUrls.add(mUrls.get(mPcitureNum));
                mPcitureNum++;
            }
        }
        // The footer hint tells whether another load-more call would add pages.
        if (mPcitureNum < mUrls.size()) {
            mPcitureLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
        } else {
            mPcitureLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
        }
        mDocumentPreviewAdapter.notifyDataSetChanged();
    }

    /**
     * Pull-to-refresh waits one second, then resets the list back to its first three pages.
     */
    @Override
    public void onRefresh() {
        mLoadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mPcitureNum = 0;
                mShowUrls.clear();
                loadDate();
                onLoad();
            }
        }, 1000);
    }

    /**
     * Load-more waits one second, then appends up to three pages.
     */
    @Override
    public void onLoadMore() {
        mLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadDate();
                onLoad();
            }
        }, 1000);

    }

    /**
     * Ends the list's refresh and load-more states and sets the refresh-time label.
     */
    private void onLoad() {

        mPcitureLv.stopRefresh();
        mPcitureLv.stopLoadMore();
        // The label shows the time saved by the previous refresh, or now if none was saved; the
        // current time is then saved for next time.
        String mUpdateTime = SPUtils.get("cloud_courseware_preview_update_time", "");

        if (mUpdateTime == null || mUpdateTime.isEmpty()) {
            mPcitureLv.setRefreshTime(mDateFormat.format(new Date()));
        } else {
            mPcitureLv.setRefreshTime(mUpdateTime);
        }
        SPUtils.put("cloud_courseware_preview_update_time", mDateFormat.format(new Date()));
    }

    /**
     * Downloads a file into the shared "otherfile" folder, or reuses a copy already there. type
     * selects PDF handling (open when ready) or file-card handling (show the open button).
     */
    private void downloadFile(String url,int type){
        mDownloadType = type;
        // For PDFs only a "pdf" extension is accepted; if the text after the last dot is empty,
        // the check is skipped.
        if (type == DOWNLOAD_TYPE_DOC) {
            String fileType = url.substring(url.lastIndexOf(".") + 1, url.length());
            if (!TextUtils.isEmpty(fileType)) {
                if(!fileType.equals("pdf")){
                    ToastUtil.showToast(this, "该文件类型不支持打开");
                    return;
                }
            }
        }
        // The full URL and save path are kept in fields because the handler and displayFromAssets
        // use them after the download.
        downloadUrl = MyApplication.getInstance().getConfig().downloadUrl+url;


        String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/"));
        String fileSavePath = AppDirsUtil.getCloudFileSourceDir() + File.separator + "otherfile";
        File file = new File(fileSavePath);
        if (!file.exists()) {
            file.mkdir();
        }
        mOtherFileFullPath = fileSavePath + File.separator + fileName;
        otherFile = new File(mOtherFileFullPath);
        // A saved PDF is opened at once; a saved file-card file needs no action here, since
        // showView already showed its open button.
        if (otherFile.exists()) {
            if (type == DOWNLOAD_TYPE_DOC) {
                displayFromAssets(otherFile);
            }
        }else{
            if (type == DOWNLOAD_TYPE_DOC) {
                mProgressLl.setVisibility(View.VISIBLE);
            }else{
                mDownLoadTv.setVisibility(View.GONE);
                mCloudProgressLl.setVisibility(View.VISIBLE);
            }
            // Downloader progress and results come back through onDownload* and are handled in
            // mHandler.
            new SimpleDownloader(downloadUrl, mOtherFileFullPath, this).start();
            isDownloading = true;
        }
    }

    //拍照
    private void takePhoto() {
        // The camera writes to a fresh output URI; its result comes back on
        // REQUEST_CODE_CAPTURE_CROP_PHOTO.
        mNewPhotoUri = CameraUtil.getOutputMediaFileUri(this, CameraUtil.MEDIA_TYPE_IMAGE, mLoginUser.getUserId());
        CameraUtil.captureImage(this, mNewPhotoUri, REQUEST_CODE_CAPTURE_CROP_PHOTO);
    }

    //选择相册图片
    private void selectPhoto() {
        // The chosen gallery image comes back on REQUEST_CODE_PICK_CROP_PHOTO.
        CameraUtil.pickImageSimple(this, REQUEST_CODE_PICK_CROP_PHOTO);
    }

    //从云资源中选择图片
    private void selectCover() {
        // The cloud picker is opened in cover mode or in edit mode, and the result returns on the
        // matching request code.
        mIsOperate = !mIsSelectCover;
        if (mIsSelectCover) {
            startActivityForResult(new Intent(this, CloudCoursewareActivity.class).putExtra("isSelectCover", true), REQUEST_CODE_CROP_CLOUDSOURCE);
        } else {
            startActivityForResult(new Intent(this, CloudCoursewareActivity.class).putExtra("isOperate", true), REQUEST_CODE_ALTER_PHOTO);
        }
        mIsOperate = false;
    }

    /**
     * 源图片的点击事件
     *
     * @param position
     */
    @Override
    public void onScale(int position) {
        // Indexes mUrls with the adapter position; this matches mShowUrls because the shown list
        // is always a prefix of mUrls.
        startActivity(new Intent(this, ScaleViewActivity.class).putExtra("url", mUrls.get(position)));
    }

    /**
     * 进入裁图界面
     *
     * @param position
     */
    @Override
    public void onIntoCrop(int position) {
        // Prepares the crop of one page: sets the output, original and temp paths, then downloads
        // the page image; downloadPicture reads these fields when it finishes.
        File file = new File(mDownloadDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Any earlier crop output is removed so an old crop is never mistaken for a new one.
        mNewPhotoUri = Uri.parse("file://" + mDownloadDir + File.separator + getString(R.string.crop_photo_name));
        if (new File(mNewPhotoUri.getPath()).exists()) {
            new File(mNewPhotoUri.getPath()).delete();
        }
        // For the URL "dir/3.jpg" the file name is "3.jpg", dotIndex is 2, the original is saved
        // as "3.jpg" and the temp file is "3.temp", all under mDownloadDir.
        int index = mUrls.get(position).lastIndexOf("/") + 1;
        String fileName = mUrls.get(position).substring(index);
        int dotIndex = fileName.indexOf(".") + 1;
        mOriPhotoUri = Uri.parse("file://" + mDownloadDir + File.separator + fileName);
        mTempPath = mDownloadDir + File.separator + fileName.substring(0, dotIndex) + "temp";
        Log.i("mjn", "downurl:" + MyApplication.getInstance().getConfig().downloadUrl + mUrls.get(position));
        downloadPicture(MyApplication.getInstance().getConfig().downloadUrl + mUrls.get(position), fileName, fileName.substring(0, dotIndex) + "temp");
    }

    /**
     * 删除图片
     *
     * @param position
     */
    @Override
    public void onDeletePicture(int position) {
        // Pages of a deck with links cannot be deleted, and at least two pages must remain before
        // one is removed.
        if (mLinkNum > 0) {
            ToastUtil.showToast(this, R.string.can_not_delete);
        } else {
            if (mUrls.size() <= 1) {
                ToastUtil.showToast(this, "最后一页不可删除，请新增后再删除。");
            } else {
                PointDialog pointDialog = new PointDialog(this);
                pointDialog.setContent("您确定要删除当前页吗?");
                pointDialog.setListener(new PointDialog.OnClickListener() {

                    @Override
                    public void onOkClick() {
                        // Splits the page URL into folder and name: "dir/3.png" gives destPath
                        // "dir/" and deleteName "3.png"; the current page total goes with them.
                        String mUrl = mUrls.get(position);
                        String mDestPath = mUrl.substring(0, mUrl.lastIndexOf("/") + 1);
                        String mDeleteName = mUrl.substring(mUrl.lastIndexOf("/") + 1);
                        deletePicture(mDestPath, mDeleteName, mUrls.size());
                    }

                    @Override
                    public void onCancelClick() {

                    }
                });
                pointDialog.showDialog();
            }
        }
    }

    /**
     * Asks the server to delete one page of the current source and, on success, rebuilds the shown
     * list.
     */
    private void deletePicture(String path, String name, int totalNum) {
        //添加到requestmap完成联网请求
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("access_token", mAccessToken);
        requestParams.put("sourceId", String.valueOf(mCloudCourseware.getSourceId()));
        requestParams.put("destPath", path);
        requestParams.put("deleteName", name);
        requestParams.put("totalNum", String.valueOf(totalNum));
        //发起请求，获取内容
        StringJsonObjectRequest<Boolean> request = new StringJsonObjectRequest<Boolean>(mConfig.DELETE_PICTURE_OF_PPT,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showToast(mContext, "删除失败");
                    }
                },
                new StringJsonObjectRequest.Listener<Boolean>() {
                    @Override
                    public void onResponse(ObjectResult<Boolean> result) {
                        //允许返回错误默认提示
                        boolean success = Result.defaultParser(DocumentsPreviewActivity.this, result, true);
                        if (success) {
                            // mUrls holds numbered URLs 1..n, so dropping its last entry leaves
                            // 1..n-1. The shown list is then rebuilt with one page fewer than
                            // before.
                            mPcitureNum--;
                            mUrls.remove(mUrls.size() - 1);
                            Log.i("aaa", "urls:" + mUrls.toString());
                            // Caches are cleared so the renumbered URLs load their new images
                            // rather than the cached ones.
                            clearImageLoadCache();
                            mShowUrls.clear();
                            for (int i = 0; i < mPcitureNum; i++) {
                                mShowUrls.add(mUrls.get(i));
                            }
                            // The footer is updated because the shown count may now equal the
                            // total.
                            if (mPcitureNum < mUrls.size()) {
                                mPcitureLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                            } else {
                                mPcitureLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                            }
                            mDocumentPreviewAdapter.clearMapValue();
                            mDocumentPreviewAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showToast(mContext, "删除失败");
                        }
                    }
                }, Boolean.class, requestParams);

        addDefaultRequest(request);
    }

    /**
     * Sets the replace index and clears any insert, so the upload callback takes the replace
     * branch. A deck with links asks for confirmation before the source chooser opens.
     */
    @Override
    public void onReplacePicture(int position) {
        mReplacePosition = position;
        mInsertPosition = -1;
        if (mLinkNum > 0) {
            mPointDialog.showDialog();
        } else {
            mChooseDialog.showDialog();
        }
    }

    @Override
    public void onInsertLastPage(int position) {
        if (mLinkNum > 0) {
            ToastUtil.showToast(this, R.string.can_not_add);
        } else {
            mInsertPosition = position;
            mChooseDialog.showDialog();
        }
    }

    @Override
    public void onInsertNextPage(int position) {
        if (mLinkNum > 0) {
            ToastUtil.showToast(this, R.string.can_not_add);
        } else {
            // Inserts one index after the given page; an insert after the last page equals
            // mUrls.size(), which onActivityResult treats as a new page at the end.
            mInsertPosition = position + 1;
            mChooseDialog.showDialog();
        }
    }

    /**
     * Result of uploading a page image. A pending replace is checked before a pending insert, and
     * each branch resets its own index to -1 so the next action starts clean.
     */
    private UploadEngine.FileUploadResponse mUploadResponse = new UploadEngine.FileUploadResponse() {

        @Override
        public void onSuccess(String filePath, String fileHttpUrl, long fileSize) {

            Log.i("aaa", "onSuccess");
            if (mReplacePosition != -1) {
                Log.i("aaa", "filesize:"+fileSize+"---resize:"+mReplacePictureSize);
                // Sends the size change of the replace: a new file of 120000 bytes over an old one
                // of 100000 sends 20000.
                updateSourcePage(TYPE_UPDATE_PAGE_REPLACE,fileSize-mReplacePictureSize);
                mReplaceCropUrl = null;
                mReplacePictureSize = 0;
                mReplacePosition = -1;
            } else if (mInsertPosition != -1) {
                // An insert sends the full size of the new file.
                updateSourcePage(TYPE_UPDATE_PAGE_ADD,fileSize);
                mInsertPosition = -1;
            }
        }

        @Override
        public void onFailure() {
            Log.i("aaa", "onFailure");
            // On failure only the pending indexes and the saved crop path are reset; mUrls and the
            // list stay as they were.
            if (mReplacePosition != -1) {
                ToastUtil.showToast(DocumentsPreviewActivity.this, "替换失败");
                mReplaceCropUrl = null;
                mReplacePictureSize = 0;
                mReplacePosition = -1;
            } else if (mInsertPosition != -1) {
                ToastUtil.showToast(DocumentsPreviewActivity.this, "插入失败");
                mInsertPosition = -1;
            }
        }
    };

    /**
     * Created with the no-argument constructor, so it runs on the thread that builds the activity.
     * Downloader and WebServiceHandler results all pass through it so views are touched only
     * there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SUCCESS:
                    // Any finished download clears isDownloading, which lets flings change item
                    // again.
                    isDownloading = false;
                    // Drops any other queued message of the same kind that is still waiting.
                    removeMessages(SUCCESS);
                    if (mDownloadType == DOWNLOAD_TYPE_DOC) {
                        mProgressTv.setText("下载成功");
                        mProgressLl.setVisibility(View.GONE);
                        // A finished PDF download opens at once; a file-card download swaps its
                        // progress bar for the open button.
                        displayFromAssets(otherFile);
                    }else{
                        mCloudProgressLl.setVisibility(View.GONE);
                        mOpenCloudTv.setVisibility(View.VISIBLE);
                    }
                    break;
                case FAILED:
                    isDownloading  = false;
                    removeMessages(FAILED);
                    if (mDownloadType == DOWNLOAD_TYPE_DOC) {
                        mProgressLl.setVisibility(View.GONE);
                        ToastUtil.showToast(DocumentsPreviewActivity.this, "资源加载失败，请退出再重试！");
                    }else{
                        // A failed file-card download shows its download button again so it can be
                        // retried.
                        ToastUtil.showToast(DocumentsPreviewActivity.this, "该文件类型不支持下载！");
                        mCloudProgressLl.setVisibility(View.GONE);
                        mDownLoadTv.setVisibility(View.VISIBLE);
                    }
                    break;
                case PROGRESS:
                    // Only the progress in this message is shown; other waiting progress messages
                    // are dropped.
                    removeMessages(PROGRESS);
                    Bundle bundle = msg.getData();
                    if (mDownloadType == DOWNLOAD_TYPE_DOC) {
                        mProgressTv.setText(bundle.getInt("progress") + " %");
                        mProgressLl.setVisibility(View.VISIBLE);
                    }else{
                        mCloudPd.setProgress(bundle.getInt("progress"));
                    }
                    break;
                case ANDROID_ACCESS_CXF_WEBSERVICES:
                    // The old page size found by WebServiceHandler is saved, then the crop is
                    // uploaded over the URL of the page being replaced.
                    Integer result = (Integer) msg.getData().get("result");
                    mReplacePictureSize = result.longValue();
                    Log.i("aaa", "lenth:" +result);
                    if(!TextUtils.isEmpty(mReplaceCropUrl)){
                        UploadEngine.uploadFile(mReplaceCropUrl, mLoginUser.getUserId(), mUrls.get(mReplacePosition), "0", mUploadResponse);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onDownloadSuccess(String downloadUrl, String fileDir) {
        Log.i("aaa","onDownloadSuccess");
        Message msg = mHandler.obtainMessage(SUCCESS);
        mHandler.sendMessage(msg);
    }

    @Override
    public void onDownloadFailed(String downloadUrl, String fileDir) {
        Log.i("aaa","onDownloadFailed");
        Message msg = mHandler.obtainMessage(FAILED);
        mHandler.sendMessage(msg);
    }

    @Override
    public void onDownloadProgress(String downloadUrl, int progress) {
        Log.i("aaa","progress:"+progress);
        if (progress != 0) {
            String s = progress + " %";
            Message msg = mHandler.obtainMessage(PROGRESS);
            Bundle bundle = new Bundle();
            bundle.putInt("progress",progress);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
    }



    /**
     * Clears both memory and disk caches of the shared ImageLoader, so every URL is fetched again
     * on its next display.
     */
    private void clearImageLoadCache(){
        imageLoader.clearMemoryCache();
        imageLoader.clearDiscCache();
    }

    /**
     * True while a page image download runs; separate from isDownloading, which covers file
     * downloads.
     */
    private boolean mIsDownloading = false;

    /**
     * Downloads a page image to mTempPath, renames it to the original name, then opens the cover
     * crop or the page editor. onIntoCrop must set mTempPath, mOriPhotoUri and mNewPhotoUri first.
     */
    private void downloadPicture(String url, String fileName, String tempFileName) {
        if (new File(mDownloadDir + File.separator + fileName).exists() || url != null) {
            mBufferLl.setVisibility(View.VISIBLE);

            // The download goes to a temp name and is renamed to the original name only once it
            // finishes, so a partial file never sits under the final name. No download starts
            // while a download is running; a leftover temp file is deleted and downloaded again.
            if (!mIsDownloading && new File(mTempPath).exists()) {
                new File(mTempPath).delete();
            }
            if (!new File(mTempPath).exists()) {
                mIsDownloading = true;
                MyOkHttp.get().download(url, mDownloadDir, tempFileName, new DownloadResponseHandler() {

                    // Set by onFailure so onFinish reports a failure rather than renaming.
                    boolean isFailure = false;

                    // Whether or not it failed, the download is over here, so mIsDownloading is
                    // cleared first.
                    @Override
                    public void onFinish(File download_file) {
                        mIsDownloading = false;
                        if (isFailure) {
                            ToastUtil.showToast(DocumentsPreviewActivity.this, getString(R.string.picture_download_fail));
                            mBufferLl.setVisibility(View.GONE);
                        } else {
                            if (new File(mTempPath).exists()) {
                                // A page is only used after its temp file is renamed to the
                                // original name.
                                boolean changeNameResult = new File(mTempPath).renameTo(new File(mOriPhotoUri.getPath()));
                                if (changeNameResult && new File(mOriPhotoUri.getPath()).exists()) {
                                    mBufferLl.setVisibility(View.GONE);
                                    // In cover mode the page is cropped to 16:9; otherwise it
                                    // opens in OperatePPTActivity and its result comes back on
                                    // REQUEST_CODE_SELECT_PHOTO.
                                    if (mIsSelectCover) {
                                        // Crop output size comes from the screen width: with 1080
                                        // pixels it is 1080 by 1080 * 9 / 16 = 607, since integer
                                        // division drops the half.
                                        CameraUtil.cropImage(DocumentsPreviewActivity.this, mOriPhotoUri, mNewPhotoUri, REQUEST_CODE_CROP_PHOTO, 16, 9, mScreenwidth, mScreenwidth * 9 / 16);
                                    } else {
                                        startActivityForResult(new Intent(DocumentsPreviewActivity.this, OperatePPTActivity.class).putExtra("pictureImg", mOriPhotoUri.getPath()),REQUEST_CODE_SELECT_PHOTO);
                                    }
                                } else if (!changeNameResult) {
                                    mBufferLl.setVisibility(View.GONE);
                                    new File(mTempPath).delete();
                                    ToastUtil.showToast(DocumentsPreviewActivity.this, getString(R.string.picture_download_fail));
                                } else {
                                    new File(mTempPath).delete();
                                }
                                // Any file already at the crop output path is removed after the
                                // next screen is started.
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
                        // Marks the failure for onFinish and frees the download guard.
                        isFailure = true;
                        mIsDownloading = false;
                    }
                });
            }
        }
    }


    //获取被替换图片的大小后再上传
    class WebServiceHandler implements Runnable {

        @Override
        public void run() {
            // Run on its own thread from onActivityResult: looks up the server length of the page
            // being replaced and posts it to mHandler. If the lookup throws IOException it posts
            // 0, so the update then sends the full new size as the difference.
            Looper.prepare();
            int result = 0;
            try {
                // Reads mUrls at mReplacePosition, so the replace index must still be set when
                // this thread runs.
                result = FileUtil.getFileLength(MyApplication.getInstance().getConfig().downloadUrl + mUrls.get(mReplacePosition));
            } catch (IOException e) {
                e.printStackTrace();
            }

            Message message = mHandler.obtainMessage(ANDROID_ACCESS_CXF_WEBSERVICES);

            Bundle bundle = new Bundle();
            bundle.putInt("result", result);
            message.setData(bundle);
            mHandler.sendMessage(message);
            Looper.myLooper().quit();
            Looper.loop();
        }
    }



    /**
     * Every touch first goes to the gesture detector, then on to the views as usual, so item
     * flings work over the list and the PDF too.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Moves the page edit forward after each picker, camera or crop screen; results other than
     * RESULT_OK are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Cover crop done: the crop path is returned as "coverUrl" and the screen closes.
            if (requestCode == REQUEST_CODE_CROP_PHOTO) {// 裁切
                if (mNewPhotoUri != null) {
                    Intent intent = new Intent();
                    intent.putExtra("coverUrl", mNewPhotoUri.getPath());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtil.showToast(this, R.string.c_crop_failed);
                }
            } else if (requestCode == REQUEST_CODE_CAPTURE_CROP_PHOTO) {// 拍照裁切
                // The camera image is cropped into a new output URI, and the crop result comes
                // back on REQUEST_CODE_PHOTO.
                if (mNewPhotoUri != null) {
                    Uri o = mNewPhotoUri;
                    mNewPhotoUri = CameraUtil.getOutputMediaFileUri(this, CameraUtil.MEDIA_TYPE_IMAGE, mLoginUser.getUserId());
                    CameraUtil.cropImage(this, o, mNewPhotoUri, REQUEST_CODE_PHOTO, 16, 9, mScreenwidth, mScreenwidth * 9 / 16);
                } else {
                    ToastUtil.showToast(this, R.string.c_photo_album_failed);
                }
            } else if (requestCode == REQUEST_CODE_PICK_CROP_PHOTO) {// 相册裁切
                // The gallery image is turned into a file path, then cropped as the camera image
                // is.
                if (data != null && data.getData() != null) {
                    String path = CameraUtil.getImagePathFromUri(this, data.getData());
                    Uri o = Uri.fromFile(new File(path));
                    mNewPhotoUri = CameraUtil.getOutputMediaFileUri(this, CameraUtil.MEDIA_TYPE_IMAGE, mLoginUser.getUserId());
                    CameraUtil.cropImage(this, o, mNewPhotoUri, REQUEST_CODE_PHOTO, 16, 9, mScreenwidth, mScreenwidth * 9 / 16);
                } else {
                    ToastUtil.showToast(this, R.string.c_photo_album_failed);
                }
            } else if (requestCode == REQUEST_CODE_PHOTO) {// 裁切完成后上传
                // Crop done: an insert uploads with flag "1"; a replace first starts the size
                // lookup, which then uploads through mHandler.
                if (mNewPhotoUri != null) {
                    if (mInsertPosition != -1) {
                        // An insert after the last page gets a new page number: with 5 pages,
                        // mInsertPosition 5 equals the size, so the upload goes to "dir/6.png".
                        // Any other index uploads to that page's URL.
                        if(mInsertPosition==mUrls.size()){//插入到最后一页
                            int page = mInsertPosition+1;
                            UploadEngine.uploadFile(mNewPhotoUri.getPath(), mLoginUser.getUserId(), mPublishUrl.substring(0,mPublishUrl.lastIndexOf("/"))+File.separator+page+ mPublishUrl.substring(mPublishUrl.lastIndexOf(".")), "1", mUploadResponse);
                        }else{
                            UploadEngine.uploadFile(mNewPhotoUri.getPath(), mLoginUser.getUserId(), mUrls.get(mInsertPosition), "1", mUploadResponse);
                        }
                    } else if (mReplacePosition != -1) {
                        // The crop path is saved for mHandler, which uploads it once the old size
                        // is known.
                        mReplaceCropUrl = mNewPhotoUri.getPath();
                        Thread mWebServiceThread = new Thread(new WebServiceHandler());
                        mWebServiceThread.start();
                    }
                } else {
                    ToastUtil.showToast(this, R.string.c_crop_failed);
                }
            } else if (requestCode == REQUEST_CODE_CROP_CLOUDSOURCE) {//云资源的封面
                // A cloud picture picked in cover mode follows the same insert or replace path as
                // a cropped image.
                String coverUrl = data.getStringExtra("coverUrl");
                if(!TextUtils.isEmpty(coverUrl)){
                    if (mInsertPosition != -1) {
                        if(mInsertPosition==mUrls.size()){//插入到最后一页
                            int page = mInsertPosition+1;
                            UploadEngine.uploadFile(coverUrl, mLoginUser.getUserId(), mPublishUrl.substring(0,mPublishUrl.lastIndexOf("/"))+File.separator+page+ mPublishUrl.substring(mPublishUrl.lastIndexOf(".")), "1", mUploadResponse);
                        }else{
                            UploadEngine.uploadFile(coverUrl, mLoginUser.getUserId(), mUrls.get(mInsertPosition), "1", mUploadResponse);
                        }
                    } else if (mReplacePosition != -1) {
                        mReplaceCropUrl = coverUrl;
                        Thread mWebServiceThread = new Thread(new WebServiceHandler());
                        mWebServiceThread.start();
                    }
                }
            } else if (requestCode == REQUEST_CODE_ALTER_PHOTO) {//修改PPT
                // A picture picked in edit mode follows the same insert or replace path.
                String coverUrl = data.getStringExtra("pictureImg");
                if(!TextUtils.isEmpty(coverUrl)){
                    if (mInsertPosition != -1) {
                        if(mInsertPosition==mUrls.size()){//插入到最后一页
                            int page = mInsertPosition+1;
                            UploadEngine.uploadFile(coverUrl, mLoginUser.getUserId(), mPublishUrl.substring(0,mPublishUrl.lastIndexOf("/"))+File.separator+page+ mPublishUrl.substring(mPublishUrl.lastIndexOf(".")), "1", mUploadResponse);
                        }else{
                            UploadEngine.uploadFile(coverUrl, mLoginUser.getUserId(), mUrls.get(mInsertPosition), "1", mUploadResponse);
                        }
                    } else if (mReplacePosition != -1) {
                        mReplaceCropUrl = coverUrl;
                        Thread mWebServiceThread = new Thread(new WebServiceHandler());
                        mWebServiceThread.start();
                    }

                }
            } else if (requestCode == REQUEST_CODE_SELECT_PHOTO) {//选择PPT
                // Returns the edited page picked from OperatePPTActivity to the caller and closes.
                String url = data.getStringExtra("pictureImg");
                if(!TextUtils.isEmpty(url)){
                    Intent intent = new Intent();
                    intent.putExtra("pictureImg", url);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    }

    /**
     * 更新服务器数据库PPT页数
     * @param type
     * @param size 新增时为图片大小，替换时为替换前后的大小差
     */
    private void updateSourcePage(int type,long size){
        //添加到requestmap完成联网请求
        HashMap<String, String> requestParams = new HashMap<String, String>();
        // Tells the server about a page added or replaced, with its size change, and on success
        // rebuilds the page list. It is called only from the upload success callback.
        requestParams.put("access_token", mAccessToken);
        requestParams.put("sourceId",String.valueOf(mCloudCourseware.getSourceId()));
        requestParams.put("type",String.valueOf(type));
        requestParams.put("size",String.valueOf(size));
        //发起请求，获取内容
        StringJsonObjectRequest<Boolean> request = new StringJsonObjectRequest<Boolean>(mConfig.UPDATE_SOURCE_PAGE,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showToast(mContext, "页数更新失败");
                    }
                },
                new StringJsonObjectRequest.Listener<Boolean>() {
                    @Override
                    public void onResponse(ObjectResult<Boolean> result) {
                        //允许返回错误默认提示
                        boolean success = Result.defaultParser(DocumentsPreviewActivity.this, result, true);
                        if (success) {
                            // After an add, mUrls is rebuilt from mPublishUrl with one more
                            // numbered page, and one more page is shown.
                            if (type == TYPE_UPDATE_PAGE_ADD) {
                                // With 5 pages the list becomes "dir/1.png" through "dir/6.png",
                                // and the shown count goes up by one.
                                int mCurrentUrlsSize = mUrls.size()+1;
                                mUrls.clear();
                                for (int i = 1; i <= mCurrentUrlsSize; i++) {
                                    mUrls.add(mPublishUrl.substring(0,mPublishUrl.lastIndexOf("/"))+File.separator+i+ mPublishUrl.substring(mPublishUrl.lastIndexOf(".")));
                                }
                                mPcitureNum++;
                            }
                            // After a replace or insert the page URLs are the same as before, so
                            // caches are cleared to make the list fetch the new images.
                            clearImageLoadCache();
                            mShowUrls.clear();
                            for (int i = 0; i < mPcitureNum; i++) {
                                mShowUrls.add(mUrls.get(i));
                            }
                            if (mPcitureNum < mUrls.size()) {
                                mPcitureLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                            } else {
                                mPcitureLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                            }
                            mDocumentPreviewAdapter.clearMapValue();
                            mDocumentPreviewAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showToast(mContext, "页数更新失败");
                        }
                    }
                }, Boolean.class, requestParams);

        addDefaultRequest(request);
    }

    //打开pdf
    private void displayFromAssets(File file) {
        // An empty file is taken as a failed earlier download: it is deleted and fetched again,
        // and mHandler opens it when that download succeeds.
        if (file.length()==0){
            Log.i("aaa", "文件损坏");
            file.delete();
            new SimpleDownloader(downloadUrl, mOtherFileFullPath, this).start();
            isDownloading = true;
        }else{
            // Opens on page 1 with horizontal swiping; the page callbacks keep mPdfCount and
            // mPdfCurrentCount in step for the fling handler.
            pdfView.fromFile(file)
                    .defaultPage(1)
                    .onPageChange(this)
                    .onLoad(this)
                    .onDraw(this)
                    .showMinimap(false)
                    .swipeVertical(false)
                    .enableSwipe(true)
                    .load();
        }
    }

    @Override
    public void loadComplete(int nbPages) {
        // Once loaded, page 1 is on screen, so the counter starts at 1 of the total.
        mPdfCurrentCount = 1;
        mPdfCount = nbPages;
        mPageTv.setText("1/"+nbPages);
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // Keeps the current page for the fling check and updates the page label.
        mPdfCurrentCount = page;
        mPageTv.setText(page+"/"+pageCount);
    }

    /**
     * No drawing is added over PDF pages.
     */
    @Override
    public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {

    }

    /**
     * 缓存图片
     *
     * @return
     */
    public static DisplayImageOptions cacheImage() {
        // Display options that keep loaded images in memory and on disk; clearImageLoadCache
        // clears both.
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
    }

    @Override
    protected void onResume() {
        // The player, if any, follows the activity's resume and pause.
        super.onResume();
        if (mPMsgTypeView != null) {
            mPMsgTypeView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPMsgTypeView != null) {
            mPMsgTypeView.onPause();
        }
    }

    @Override
    protected void onStop() {
        // The player is destroyed on stop only when the activity is finishing; onDestroy calls
        // onDestory again.
        super.onStop();
        if (mPMsgTypeView != null) {
            if (isFinishing()) {
                mPMsgTypeView.onDestory();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared image caches and destroys the player when the activity goes.
        clearImageLoadCache();
        if (mPMsgTypeView != null) {
            mPMsgTypeView.onDestory();
        }
    }
}
