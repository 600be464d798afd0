/*
 * Shows a break dialog with a countdown text and one end button; outside touches and the back key
 * do not close it. Callers set text through setContent and setEndBtnText, attach a listener with
 * setListener, then call showDialog. Because showDialog resets the button label, the listener gets
 * one report per showing.
 */
package com.zalmeren.gClass.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalmeren.gClass.R;

public class BreakDialog {
    private Dialog dialog;
    private Activity mActivity;
    private TextView contentTv;
    private Button endBreakBtn;
    private OnClickListener mListener;

    public BreakDialog(Activity activity) {
        mActivity = activity;
        init();
    }

    private void init() {
        dialog = new Dialog(mActivity, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(keylistener);
        dialog.setContentView(R.layout.break_dialog);

        contentTv = (TextView) dialog.findViewById(R.id.break_count_down);
        endBreakBtn = (Button) dialog.findViewById(R.id.end_break_btn);
    }

    /**
     * This is a field initializer, so it exists before the constructor body calls init and
     * attaches it. Back events with repeat count 0 are consumed, which covers the first press and
     * its release; other keys return false and get the default handling.
     */
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

                    public boolean onKey(DialogInterface dialog,
                                         int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK
                                && event.getRepeatCount() == 0) {
                            return true;
                        } else {
                            return false;
                        }
                    }
             };


    public void showDialog() {
        endBreakBtn.setText(mActivity.getString(R.string.end_break));
        dialog.show();
    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    public void setContent(String content) {
        contentTv.setText(content);
    }

    public void setEndBtnText(String btnText) {
        endBreakBtn.setText(btnText);
    }

    public BreakDialog setListener(OnClickListener listener) {
        mListener = listener;
        endBreakBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label doubles as the state. After the first click it becomes the restart
                // text, so further clicks do nothing until showDialog or setEndBtnText changes it.
                // The listener is called without a null check.
                if (!endBreakBtn.getText().equals(mActivity.getString(R.string.restart_living_stream))) {
                    endBreakBtn.setText(mActivity.getString(R.string.restart_living_stream));
                    mListener.onOkClick();
                }
            }
        });
        return this;
    }


    public interface OnClickListener {
        void onOkClick();

        void onCancelClick();
    }
}
