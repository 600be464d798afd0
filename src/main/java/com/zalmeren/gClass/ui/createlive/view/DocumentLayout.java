/*
 * Shows one file as an upload row: it picks an icon from the file type, derives a display name
 * from the path, and starts with a status text and a visible progress bar. Upload reports arrive
 * through setDocumentProgress, which turns the row into a success or failure state, notifies the
 * optional listener, and removes this user's record for the path through CloudDocumentDao.
 * setDocumentSuccOrFail sets the final look directly, without listener or database work. init
 * reads fileType and filePath, so those values are assigned before it runs.
 */
package com.zalmeren.gClass.ui.createlive.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.db.dao.CloudDocumentDao;

public class DocumentLayout extends LinearLayout
{

    private Context mContext;
    private LinearLayout mFolderLL;
    private ImageView mFolderIv;
    private TextView mFolderNameTv;
    private TextView mUploadTimeTv;
    private LinearLayout mUnfoldLl;
    private ImageView mUnfoldIv;
    private ProgressBar mUploadPb;
    private LinearLayout mOperateLl;
    private TextView mShareTv;
    private TextView mDeleteTv;
    private TextView mRenametv;
    private TextView mMoveTv;
    private String userId;
    private String fileType;
    private String filePath;
    private String mCoursewareName;
    /**
     * Guards the success branch, so repeated reports of 100 with state 3 update the text, call the
     * listener and delete the record only once.
     */
    private boolean isFirst = true;
    /**
     * Optional; every call site checks it for null.
     */
    private OnDocumentLayoutListener mListener;

    public interface OnDocumentLayoutListener
    {
        void onHandlerSuccess();

        void onHandlerFail();
    }

    public void setDocumentAdapterListener(OnDocumentLayoutListener onDocumentLayoutListener)
    {
        this.mListener = onDocumentLayoutListener;
    }

    public DocumentLayout(Context context, String userId, String filePath, String fileType)
    {
        super(context);
        // These fields are set before init because init branches on fileType and parses filePath.
        this.userId = userId;
        this.filePath = filePath;
        this.fileType = fileType;
        init(context);
    }

    public DocumentLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    private void init(Context context)
    {
        this.mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.create_live_document, this);
        mFolderLL = (LinearLayout) findViewById(R.id.ll_folder_content);
        mFolderIv = (ImageView) findViewById(R.id.iv_folder_state);
        mFolderNameTv = (TextView) findViewById(R.id.tv_folder_name);
        mUploadTimeTv = (TextView) findViewById(R.id.tv_upload_time);
        mUnfoldLl = (LinearLayout) findViewById(R.id.ll_is_unfold);
        // A new row starts in the uploading look: the unfold control is hidden and the progress
        // bar is shown.
        mUnfoldLl.setVisibility(View.GONE);
        mUnfoldIv = (ImageView) findViewById(R.id.iv_is_unfold);
        mUploadPb = (ProgressBar) findViewById(R.id.pb_upload);
        mUploadPb.setVisibility(View.VISIBLE);
        mOperateLl = (LinearLayout) findViewById(R.id.ll_folder_operate);
        mShareTv = (TextView) findViewById(R.id.tv_cloud_share);
        mDeleteTv = (TextView) findViewById(R.id.tv_cloud_delete);
        mRenametv = (TextView) findViewById(R.id.tv_cloud_rename);
        mMoveTv = (TextView) findViewById(R.id.tv_cloud_move);
        // Matching is exact and case-sensitive, and the type is compared without a dot. For
        // example, "PNG" or ".png" both fall through to cloud_other.
        if (fileType.equals("jpg") || fileType.equals("png") || fileType.equals("jpeg"))
        {
            mFolderIv.setImageResource(R.drawable.cloud_jpg);
        }
        else if (fileType.equals("mp4") || fileType.equals("3gp"))
        {
            mFolderIv.setImageResource(R.drawable.cloud_mp4);
        }
        else if (fileType.equals("ppt") || fileType.equals("pptx") || fileType.equals("pptm"))
        {
            mFolderIv.setImageResource(R.drawable.cloud_ppt);
        }
        else if (fileType.equals("doc") || fileType.equals("docx"))
        {
            mFolderIv.setImageResource(R.drawable.cloud_doc);
        }
        else if (fileType.equals("pdf"))
        {
            mFolderIv.setImageResource(R.drawable.cloud_pdf);
        }
        else if (fileType.equals("mp3"))
        {
            mFolderIv.setImageResource(R.drawable.cloud_mp3);
        }
        else if (fileType.equals("zip") || fileType.equals("rar"))
        {
            mFolderIv.setImageResource(R.drawable.cloud_zip);
        }
        else
        {
            mFolderIv.setImageResource(R.drawable.cloud_other);
        }
        // This status text stays until one of the two state methods replaces it.
        mUploadTimeTv.setText("上传中...");
        // This branch strips the extension only when the last dot comes after the last slash and
        // is not at index 0. For example, "/sd/course/lesson.pptx" has its slash at 10 and its dot
        // at 17, which gives "lesson".
        if (filePath.lastIndexOf(".") > 0 && filePath.lastIndexOf(".") > filePath.lastIndexOf("/"))
        {
            mCoursewareName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
        }
        else
        {
            // This branch handles a path without a usable extension. For "/sd/v1.2/notes" the last
            // dot lies before the last slash, giving "notes"; ".hidden" has its dot at 0 and keeps
            // its whole name.
            mCoursewareName = filePath.substring(filePath.lastIndexOf("/") + 1);
        }
        mFolderNameTv.setText(mCoursewareName);
    }

    /**
     * The bar is always updated first. The success branch runs only when progress is 100 and the
     * state is 3; state 4 runs the failure branch; any other combination only moves the bar.
     */
    public void setDocumentProgress(int progress, int documentState)
    {
        mUploadPb.setProgress(progress);
        if (progress == 100 && documentState == 3)
        {
            if (isFirst)
            {
                isFirst = false;
                mUploadTimeTv.setText(mContext.getString(R.string.upload_success));
                mUploadPb.setVisibility(View.GONE);
                if (mListener != null)
                {
                    mListener.onHandlerSuccess();
                }
                if (!TextUtils.isEmpty(filePath))
                {
                    // The database record is removed after the listener call; an empty or null
                    // path skips the removal.
                    CloudDocumentDao.getInstance().deleteByPath(userId, filePath);
                }
            }
        }
        else if (documentState == 4)
        {
            // The failure branch has no isFirst guard, so each report with state 4 repeats the
            // text change, the listener call and the deletion.
            mUploadTimeTv.setText(mContext.getString(R.string.upload_failed));
            mUploadPb.setVisibility(View.GONE);
            if (mListener != null)
            {
                mListener.onHandlerFail();
            }
            if (!TextUtils.isEmpty(filePath))
            {
                CloudDocumentDao.getInstance().deleteByPath(userId, filePath);
            }
        }
    }

    /**
     * Changes only the text and hides the bar. It neither touches isFirst nor calls the listener
     * or the DAO.
     */
    public void setDocumentSuccOrFail(boolean succ)
    {
        if (succ)
        {
            mUploadTimeTv.setText(mContext.getString(R.string.upload_success));
            mUploadPb.setVisibility(View.GONE);
        }
        else
        {
            mUploadTimeTv.setText(mContext.getString(R.string.upload_failed));
            mUploadPb.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the path exactly as it was passed to the constructor, extension included.
     */
    public String getDocumentPath()
    {
        return filePath;
    }
}
