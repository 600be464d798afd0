/*
 * Shows a confirm prompt with cancel and confirm labels. Whether it is showing is tracked in a
 * flag that callers read through getDialogIsShow. The content text, its size, the confirm label
 * and the button color are set through setters. setListener wires both buttons and returns this
 * for chaining; each button clears the flag, dismisses, then calls the listener.
 */
package com.zalmeren.gClass.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.zalmeren.gClass.R;

public class PointDialog {
    private Dialog dialog;
    private Activity mActivity;
    private TextView contentTv;
    private TextView cancelTv;
    private TextView sureTv;
    private OnClickListener mListener;
    /**
     * Set by showDialog; cleared by the two buttons or by a cancel such as an outside touch.
     */
    private boolean mDialogIsShow = false;

    public boolean getDialogIsShow() {
        return mDialogIsShow;
    }

    public PointDialog(Activity activity) {
        mActivity = activity;
        init();
    }

    private void init() {
        dialog = new Dialog(mActivity, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        // This covers closes that bypass the buttons, such as an outside touch or the back key.
        // These cancel the dialog rather than only dismissing it.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                mDialogIsShow = false;
            }
        });
        dialog.setContentView(R.layout.exit_live_dialog);

        contentTv = (TextView) dialog.findViewById(R.id.tv_exit_content);
        cancelTv = (TextView) dialog.findViewById(R.id.tv_exit_canel);
        sureTv = (TextView) dialog.findViewById(R.id.tv_exit_sure);
    }

    public void showDialog() {
        mDialogIsShow = true;
        dialog.show();
    }

    public void setContent(String content) {
        contentTv.setText(content);
    }

    public void setContentTextSize(int textSize) {
        // The int goes to TextView.setTextSize, which reads it in scaled pixels (sp).
        contentTv.setTextSize(textSize);
    }

    public void setSureText(String text) {
        sureTv.setText(text);
    }

    public void setBtnTestColorBlue() {
        cancelTv.setTextColor(mActivity.getResources().getColor(R.color.blue));
        sureTv.setTextColor(mActivity.getResources().getColor(R.color.blue));
    }

    public String getContent() {
        return contentTv.getText().toString();
    }

    public PointDialog setListener(OnClickListener listener) {
        mListener = listener;
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared by hand because dismiss does not trigger the cancel
                // listener. The listener is then called without a null check.
                mDialogIsShow = false;
                dialog.dismiss();
                mListener.onCancelClick();
            }
        });
        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogIsShow = false;
                dialog.dismiss();
                mListener.onOkClick();
            }
        });
        return this;
    }

    public interface OnClickListener {
        void onOkClick();

        void onCancelClick();
    }
}
