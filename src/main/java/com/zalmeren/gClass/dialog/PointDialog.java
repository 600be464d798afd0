/*
 * Shows a confirmation dialog with a message and cancel and confirm buttons, and tracks in its own
 * flag whether it is showing. showDialog sets the flag and the dismiss listener clears it, which
 * covers button clicks as well as touching outside. setListener attaches both button handlers and
 * returns this for chaining; each handler dismisses and then notifies. The text, text size and
 * button colour can be adjusted before or after showing.
 */
package com.zalmeren.gClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.zalmeren.gClass.R;

public class PointDialog {

    private Activity mActivity;
    private Dialog dialog;
    private TextView contentTv;
    private TextView cancelTv;
    private TextView sureTv;
    private OnClickListener mListener;
    /**
     * True from showDialog until any dismissal; getDialogIsShow reads it.
     */
    private boolean mDialogIsShow = false;

    public PointDialog(Activity activity) {
        mActivity = activity;
        init();
    }

    private void init() {
        dialog = new Dialog(mActivity, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        // Clears the flag on every dismissal path, including an outside touch, which calls no
        // listener callback.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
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

    /**
     * TextView.setTextSize with a single argument treats the value as scaled pixels.
     */
    public void setContentTextSize(int textSize) {
        contentTv.setTextSize(textSize);
    }

    public void setSureText(String sureText) {
        sureTv.setText(sureText);
    }


    /**
     * Gives both button texts the same blue colour.
     */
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
                // The flag is also cleared here, before dismiss runs the dismiss listener.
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

    /**
     * 返回Dialog是否展示
     */
    public boolean getDialogIsShow(){
        return mDialogIsShow;
    }

}
