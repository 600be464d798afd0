/*
 * Shows a modal break countdown that cannot be closed by an outside touch or the back key, with
 * one button that ends the break. Callers push the countdown text through setContent and may
 * relabel the button. The click handler treats the button's current label as its state, so
 * showDialog, setEndBtnText and clicks together decide whether a click reaches the listener.
 */
package com.zalmeren.gClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalmeren.gClass.R;

public class BreakDialog {
    private Activity mActivity;
    private Dialog dialog;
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

    public void showDialog() {
        // Resets the label on every show, so a reused dialog starts in the state where a click
        // reaches the listener.
        endBreakBtn.setText(mActivity.getString(R.string.end_break));
        dialog.show();
    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    public void setContent(String s) {
        contentTv.setText(s);
    }

    public void setEndBtnText(String text) {
        endBreakBtn.setText(text);
    }

    public BreakDialog setListener(OnClickListener listener) {
        mListener = listener;
        endBreakBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Fires onOkClick once per cycle. The first click switches the label to the
                    // restart text, and later clicks see that text and do nothing until showDialog
                    // or setEndBtnText changes it.
                    if (!endBreakBtn.getText().equals(mActivity.getString(R.string.restart_living_stream))) {
                        endBreakBtn.setText(mActivity.getString(R.string.restart_living_stream));
                        mListener.onOkClick();
                    }
            }
        });
        return this;
    }

    /**
     * As a field initializer it is set before the constructor body calls init, so init registers a
     * non-null listener.
     */
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode,
                             KeyEvent event) {
            // Consumes back-key events with repeat count zero, which include both the press and
            // its release, so back does not close the dialog.
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                return true;
            } else {
                return false;
            }
        }

    };

    public interface OnClickListener {
        void onOkClick();

        void onCancelClick();
    }
}
