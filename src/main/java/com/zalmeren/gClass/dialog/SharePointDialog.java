/*
 * Shows a caller-supplied message with cancel and continue actions in a plain Dialog built on the
 * exit_live_dialog layout, with the confirm button relabelled go_on. The buttons respond only
 * after setListener, which returns the dialog for chaining. Each button dismisses the dialog
 * before calling its callback.
 */
package com.zalmeren.gClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.zalmeren.gClass.R;

public class SharePointDialog {
    private Activity mActivity;
    private Dialog dialog;
    private TextView contentTv;
    private TextView cancelTv;
    private TextView sureTv;
    private OnClickListener mListener;

    public SharePointDialog(Activity activity) {
        mActivity = activity;
        init();
    }

    private void init() {
        dialog = new Dialog(mActivity, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.exit_live_dialog);
        contentTv = (TextView) dialog.findViewById(R.id.tv_exit_content);
        cancelTv = (TextView) dialog.findViewById(R.id.tv_exit_canel);
        sureTv = (TextView) dialog.findViewById(R.id.tv_exit_sure);
        sureTv.setText(R.string.go_on);
    }

    public void showDialog() {
        dialog.show();
    }


    public void setContent(String content) {
        contentTv.setText(content);
    }

    /**
     * Returns the text currently shown, as set through setContent.
     */
    public String getContent() {
        return contentTv.getText().toString();
    }

    public SharePointDialog setListener(OnClickListener listener) {
        mListener = listener;
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mListener.onCancelClick();
            }
        });
        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mListener.onOkClick(v);
            }
        });
        return this;
    }

    public interface OnClickListener {
        void onCancelClick();

        void onOkClick(View v);
    }
}
