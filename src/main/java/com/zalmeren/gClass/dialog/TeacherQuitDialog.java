/*
 * A three-button exit prompt on a plain Dialog: cancel, leave without ending, and leave and end.
 * setListener attaches every handler, so the buttons do nothing until it is called, and it returns
 * the dialog for chaining.
 */
package com.zalmeren.gClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.zalmeren.gClass.R;

public class TeacherQuitDialog {
    private Activity mActivity;
    private Dialog dialog;
    private TextView contentTv;
    private TextView cancelTv;
    private TextView exitEndTv;
    private TextView exitTv;
    private OnClickListener mListener;

    public TeacherQuitDialog(Activity activity) {
        mActivity = activity;
        init();
    }

    private void init() {
        dialog = new Dialog(mActivity, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.teacher_exit_live_dialog);
        cancelTv = (TextView) dialog.findViewById(R.id.tv_quit_cancel);
        exitTv = (TextView)dialog.findViewById(R.id.tv_exit_not_end);
        exitEndTv = (TextView)dialog.findViewById(R.id.tv_exit_end);
    }

    public void showDialog() {
        dialog.show();
    }


    public TeacherQuitDialog setListener(OnClickListener listener) {
        mListener = listener;
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mListener.onCancelClick();
            }
        });
        // Each handler dismisses first, so the dialog is already closing when its callback runs.
        exitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mListener.onExitClick();
            }
        });
        exitEndTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mListener.onExitEndClick();
            }
        });
        return this;
    }

    /**
     * onExitClick belongs to tv_exit_not_end and onExitEndClick to tv_exit_end.
     */
    public interface OnClickListener {
        void onCancelClick();

        void onExitClick();

        void onExitEndClick();
    }
}
