/*
 * Wraps one styled Dialog that offers five source choices plus a cancel button, and forwards each
 * choice to a listener supplied by the caller. The constructor builds the dialog and looks up all
 * rows and buttons at once, so the hide methods and setListener can run right after construction
 * and before showDialog. Every choice button dismisses the dialog first and then calls the
 * matching listener method. Until setListener is called, the buttons have no click handlers.
 */
package com.zalmeren.gClass.ui.createlive.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalmeren.gClass.R;

public class ChooseTypeDialog
{
    private Activity mActivity;
    /**
     * Row containers that wrap the buttons. Only the video, other-file and cloud rows can be
     * hidden, and hiding a row removes its button along with it.
     */
    private LinearLayout mChooseAlbumLl;
    private LinearLayout mTakePhotoLl;
    private LinearLayout mChooseVideoLl;
    private LinearLayout mOtherFileLl;
    private LinearLayout mChooseCloudLl;
    private Button mChooseAlbumBtn;
    private Button mTakePhotoBtn;
    private Button mChooseVideoBtn;
    private Button mOtherFileBtn;
    private Button mChooseCloudBtn;
    private Button mCancelBtn;
    /**
     * The single Dialog built in init. Every button handler dismisses this same instance, so
     * showDialog can be called again afterwards.
     */
    private Dialog dialog;
    /**
     * Stored by setListener and read only when a button is clicked.
     */
    private OnClickListener mListener;

    public ChooseTypeDialog(Activity activity)
    {
        this.mActivity = activity;
        init();
    }

    private void init()
    {
        // Tapping outside closes the dialog without any listener call.
        dialog = new Dialog(mActivity, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        // The content view must be set before the findViewById calls below; otherwise they find
        // nothing.
        dialog.setContentView(R.layout.dialog_choose_type);
        mChooseAlbumLl = (LinearLayout) dialog.findViewById(R.id.ll_choose_album);
        mTakePhotoLl = (LinearLayout) dialog.findViewById(R.id.ll_take_photo);
        mChooseVideoLl = (LinearLayout) dialog.findViewById(R.id.ll_video_file);
        mOtherFileLl = (LinearLayout) dialog.findViewById(R.id.ll_other_file);
        mChooseCloudLl = (LinearLayout) dialog.findViewById(R.id.ll_choose_cloud);
        mChooseAlbumBtn = (Button) dialog.findViewById(R.id.btn_choose_album);
        mTakePhotoBtn = (Button) dialog.findViewById(R.id.btn_take_photo);
        mChooseVideoBtn = (Button) dialog.findViewById(R.id.btn_video_file);
        mOtherFileBtn = (Button) dialog.findViewById(R.id.btn_other_file);
        mCancelBtn = (Button) dialog.findViewById(R.id.btn_cancel_finish);
        mChooseCloudBtn = (Button) dialog.findViewById(R.id.btn_choose_cloud);
    }

    public void showDialog()
    {
        dialog.show();
    }

    /**
     * Hiding changes visibility only, so it should come before showDialog to avoid the row
     * vanishing while the dialog is visible.
     */
    public void setChooseVideoViewGone()
    {
        mChooseVideoLl.setVisibility(View.GONE);
    }

    public void setOtherFileViewGone()
    {
        mOtherFileLl.setVisibility(View.GONE);
    }

    public void setChooseCloudViewGone()
    {
        mChooseCloudLl.setVisibility(View.GONE);
    }

    /**
     * Registers all six click handlers and returns this for chaining, for example new
     * ChooseTypeDialog(a).setListener(l).showDialog(). Calling it again replaces both mListener
     * and the handlers.
     */
    public ChooseTypeDialog setListener(OnClickListener onClickListener)
    {
        this.mListener = onClickListener;
        mChooseAlbumBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The dialog is dismissed before the callback, so it is already closed when the
                // callback opens a picker or a camera screen.
                dialog.dismiss();
                mListener.onChooseAlbumClick();
            }
        });
        mTakePhotoBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
                mListener.onTakePhotoClick();
            }
        });
        mChooseVideoBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
                mListener.onChooseVideoClick();
            }
        });
        mOtherFileBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
                mListener.onOtherFileClick();
            }
        });
        mChooseCloudBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
                mListener.onChooseCloudClick();
            }
        });
        // Cancel only dismisses the dialog and does not reach the listener.
        mCancelBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * One callback per choice. Each choice handler calls exactly one of these methods.
     */
    public interface OnClickListener
    {
        void onChooseAlbumClick();

        void onTakePhotoClick();

        void onChooseVideoClick();

        void onOtherFileClick();

        void onChooseCloudClick();

        void onCancelClick();
    }
}
