/*
 * Downloads a document from the configured download server into a local "pdf" folder and shows it,
 * either in a PDFView or, for type 9, as plain text in a TextView. onCreate reads the name, source
 * and type extras, rewrites type 3 and 4 sources to a .pdf path, and calls downLoad, which reuses
 * a cached file or starts a DownloadTaskEx with this activity as listener. The download callbacks
 * post SUCCESS, FAILED or PROGRESS messages to mHandler for the progress bar, and they hand
 * rendering to the UI thread. A zero-length file counts as damaged, so it is deleted and fetched
 * again.
 */
package com.zalmeren.gClass.ui.topic;

import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnDrawListener;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.util.AppDirsUtil;
import com.zalmeren.gClass.util.DownloadTaskEx;
import com.zalmeren.gClass.util.ToastUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class PdfActivity extends BaseActivity implements OnPageChangeListener, OnLoadCompleteListener, OnDrawListener , DownloadTaskEx.FileDownloadListener {
    /**
     * Message codes for mHandler's what field; each value selects one branch of handleMessage.
     */
    private static final int SUCCESS = 1;
    private static final int FAILED = 2;
    private static final int PROGRESS = 3;
    private PDFView pdfView;
    /**
     * Local path of the cached file, set in downLoad and reused when a zero-length file has to be
     * downloaded again.
     */
    private String mPdfFileFullPath;
    private String url;
    private String mFolderName;
    /**
     * Type extra, default 0: for 3 and 4 the extension is replaced by pdf, 9 shows the file as
     * text, and any other value shows it in the PDF viewer.
     */
    private int mType;
    private LinearLayout mReturnLl;
    private TextView mTitle;
    private LinearLayout mProgressLl;
    private TextView mProgressTv;
    /**
     * Full server address built in downLoad; it is kept so that a redownload after an empty file
     * uses the same source.
     */
    private String downloadUrl;
    private TextView mPageTv;
    private TextView mShowTxtTv;
    private File pdfFile;
    /**
     * Updates the progress bar on the thread that owns this handler; the download callbacks only
     * post messages here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle;
            switch (msg.what) {
                case PROGRESS:
                    // Drops other queued progress messages, so a burst of updates produces one
                    // text change.
                    removeMessages(PROGRESS);
                    bundle = msg.getData();
                    String percent = bundle.getString("percent");
                    mProgressTv.setText(percent);
                    mProgressLl.setVisibility(View.VISIBLE);
                    break;
                case SUCCESS:
                    removeMessages(SUCCESS);
                    mProgressTv.setText("下载成功");
                    mProgressLl.setVisibility(View.GONE);
                    break;

                case FAILED:
                    removeMessages(FAILED);
                    mProgressLl.setVisibility(View.GONE);
                    // A failure hides the progress bar and shows a toast; nothing retries on its
                    // own.
                    ToastUtil.showToast(PdfActivity.this,  "资源加载失败，请重试！");
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        mFolderName = getIntent().getStringExtra("name");
        url = getIntent().getStringExtra("source");//所加载想原文件路径
        mType = getIntent().getIntExtra("type",0);
        initView();
        if (!TextUtils.isEmpty(url)){
            StringBuffer sb= new StringBuffer();
            // For types 4 and 3 the last dot-separated part is replaced by pdf, so "doc/a.docx"
            // becomes "doc/a.pdf"; a source without any dot turns into just "pdf".
            if (mType == 4||mType == 3) {//文档或者表格：.doc/.docx类型转换成.pdf类型
                String[] urls = url.split("\\.");
                for (int i = 0; i < urls.length; i++) {
                    if (i == urls.length - 1) {
                        sb.append("pdf");
                    } else {
                        sb.append((urls[i] + "."));
                    }
                }
                url = sb.toString();
            }
        }
        // Checked again after the rewrite; an empty or missing source leaves the screen without
        // content.
        if (!TextUtils.isEmpty(url)) {
            downLoad(url);
        }
    }
    private void downLoad(String url) {

        // Takes the text after the last dot. With no dot, lastIndexOf gives -1, so the whole
        // source is taken as the type.
        String fileType = url.substring(url.lastIndexOf(".")+1,url.length());//文件类型
        // Only an empty type or "pdf" passes, so a type 9 source also has to end in .pdf to get
        // past this check.
        if (!TextUtils.isEmpty(fileType) && !fileType.equals("pdf")) {//文件类型不支持打开
            ToastUtil.showToast(PdfActivity.this, "该文件类型不支持打开");
        } else {
            downloadUrl = MyApplication.getInstance().getConfig().downloadUrl + url;
            // The result keeps the leading slash: ".../files/a.pdf" gives "/a.pdf", which is then
            // appended after the separator.
            String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/"));
            String fileSavePath = AppDirsUtil.getDownloadsDir()+File.separator+"pdf";
            File file = new File(fileSavePath);
            // mkdir creates only the last folder, so the downloads directory itself must already
            // exist.
            if (!file.exists()) {
                file.mkdir();
            }
            mPdfFileFullPath = fileSavePath + File.separator + fileName;
            pdfFile = new File(mPdfFileFullPath);
            // An existing file is shown without contacting the server, so a cached copy is not
            // refreshed.
            if (pdfFile.exists()) {
                if(mType == 9){
                    showTxt(pdfFile);
                }else {
                    displayFromAssets(pdfFile);
                }
            } else {
                // The progress bar shows before the task starts; onDownloadSuccess or
                // onDownloadFailed hides it through mHandler.
                mProgressLl.setVisibility(View.VISIBLE);
                new DownloadTaskEx(downloadUrl, mPdfFileFullPath, PdfActivity.this).start();
            }
        }
    }

    private void showTxt(final File pdfFile) {
        // Both the read and setText run on the UI thread, so this can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mShowTxtTv.setText(readFileData(pdfFile));
            }
        });
    }

    /**
     *  读取txt文件中内容操作
     * @param file
     */
    public String readFileData(File file) {
        String result = "";//声明一个字符串对象，用来存放数据
        // An empty file is deleted and downloaded again. The empty result clears the text until
        // onDownloadSuccess calls showTxt again.
        if (file.length()==0){
            Log.i("aaa", "txt文件损坏");
            file.delete();
            new DownloadTaskEx(downloadUrl, mPdfFileFullPath, PdfActivity.this).start();
        }else {
            StringBuffer store = new StringBuffer();//声明一个StringBuffer对象，用来读写数据。
            try {
                // Opens the pdfFile field rather than the parameter; every caller in this class
                // passes that same field.
                FileInputStream fis = new FileInputStream(pdfFile);//创建一个字节输入流对象
                // Content is decoded as GBK, and a newline is appended after each line, so
                // non-empty text always ends with one.
                BufferedReader buff = new BufferedReader(new InputStreamReader(fis, "GBK"));//创建一个处理流对象：缓冲区对象
                String line = null;

                while ((line = buff.readLine()) != null) {//逐行读取
                    store.append(line);
                    store.append("\n");
                }
                buff.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            result = store.toString();
        }
        return result;
    }

    /**
     * Looks up the views, wires the back button to finish and, for type 9, swaps the PDF viewer
     * for the text view. It must run before downLoad, which uses these views.
     */
    private void initView() {
        mReturnLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mReturnLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PdfActivity.this.finish();
            }
        });
        mTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        // Falls back to a fixed title when no name extra is given.
        if(!TextUtils.isEmpty(mFolderName)){
            mTitle.setText(mFolderName);
        }else{
            mTitle.setText("教学大纲原文");
        }


        pdfView = (PDFView) findViewById(R.id.pdfView);
        mProgressLl = (LinearLayout) findViewById(R.id.ll_downLoad_progress);
        mProgressTv = (TextView) findViewById(R.id.tv_downLoad_progress);
        mPageTv = (TextView) findViewById(R.id.tv_page);
        mShowTxtTv = (TextView) findViewById(R.id.tv_show_txt);

        if(mType == 9){
            mShowTxtTv.setVisibility(View.VISIBLE);
            pdfView.setVisibility(View.GONE);
        }
    }
    /**
     * 打开pdf到控件上（fromAssets()替换成fromFile()方法）
     */
    private void displayFromAssets(File file) {
        // Same empty-file rule as readFileData: delete, download again, and draw from
        // onDownloadSuccess.
        if (file.length()==0){
            Log.i("aaa", "文件损坏");
            file.delete();
            new DownloadTaskEx(downloadUrl, mPdfFileFullPath,PdfActivity.this).start();
        }else {
            // After the viewer is configured, load() reports back through loadComplete and
            // onPageChanged.
            pdfView.fromFile(file)
                    .defaultPage(1)//设置默认显示第1页
                    .onPageChange(this)//设置翻页监听
                    .onLoad(this)//设置加载监听
                    .onDraw(this)//绘图监听
                    .showMinimap(false)//pdf放大的时候，是否在屏幕的右上角生成小地图
                    .swipeVertical(false)//pdf文档翻页是否是垂直翻页，默认是左右滑动翻页
                    .enableSwipe(true)//是否允许翻页，默认是允许翻
                    .load();
        }

    }
    /**
     * 加载完成回调
     *
     * @param nbPages 总页数
     */
    @Override
    public void loadComplete(int nbPages) {
        // The page label starts at 1 over the total, such as "1/12" for 12 pages; onPageChanged
        // updates it later.
        mPageTv.setText("1/" + nbPages);
    }

    /**
     * 翻页回调
     */
    @Override
    public void onPageChanged(int page, int pageCount) {
        mPageTv.setText(page + "/" + pageCount);
    }

    /**
     * 绘图回调
     */
    @Override
    public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {

    }

    @Override
    public void onDownloadSuccess(int liveId, int resId, String resName, String fullPath,String downloadUrl) {
        Log.i("aaa","onDownloadSuccess");
        // A reported success is rejected when the saved file is empty, and FAILED is shown
        // instead.
        if (pdfFile.length()==0){
            mHandler.sendMessage(mHandler.obtainMessage(FAILED));
            return;
        }
        Message msg = mHandler.obtainMessage(SUCCESS);
        mHandler.sendMessage(msg);
        if(mType == 9){
            showTxt(pdfFile);
        }else {
            // displayFromAssets touches the PDFView, so it is posted to the UI thread; showTxt
            // does that itself.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    displayFromAssets(pdfFile);
                }
            });
        }
    }

    @Override
    public void onDownloadFailed(int liveId, int resId, String resName, String fileDir) {
        Log.i("aaa","onDownloadFailed");
        Message msg = mHandler.obtainMessage(FAILED);
        mHandler.sendMessage(msg);

    }

    /**
     * The size-based progress callback is ignored; only the percentage overload updates the
     * screen.
     */
    @Override
    public void onDownloadProgress(int liveId, int resId, String resName, long downloadedSize) {

    }

    @Override
    public void onDownloadProgress(int progress) {
        Log.i("aaa", "progress:" + progress);
        // Zero is skipped, so the bar has no text until the first nonzero value; for example, 42
        // becomes "42 %".
        if (progress==0){
            return;
        }else {
            String percent = progress + " %";
            Message msg = mHandler.obtainMessage(PROGRESS);
            Bundle bundle = new Bundle();
            bundle.putString("percent",percent);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
    }

}
