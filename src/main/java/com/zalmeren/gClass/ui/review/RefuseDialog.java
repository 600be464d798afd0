/*
 * Shows a dialog where the user types a refusal reason, capped at 50 characters, with a live
 * "count/50" label, and passes the text to a registered listener when the send view is tapped. The
 * constructor builds the dialog and attaches the text watcher. The send view only responds after
 * setListener is called, because its click handler is attached there. On each edit the watcher
 * keeps the text, refreshes the counter, and then trims any overflow.
 */
package com.zalmeren.gClass.ui.review;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.util.ToastUtil;

public class RefuseDialog {
    private static final int MAX_NUM = 50;
    private Activity mActivity;
    private OnClickListener mListener;
    /**
     * Time in milliseconds of the last limit toast. It persists across edits, and because it
     * starts at 0 the first overflow always shows a toast.
     */
    private long lastToast = 0;
    private Dialog dialog;
    private EditText mReasonEt;
    private TextView mNumTv;
    private TextView mSendTv;
    public RefuseDialog(Activity activity) {
        mActivity = activity;
        init();
    }

    private void init() {
        dialog = new Dialog(mActivity, R.style.MyDialog);
        // Tapping outside closes the dialog without calling the listener.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_refuse_reason);
        mReasonEt = dialog.findViewById(R.id.et_refuse_reason);
        mNumTv = (TextView) dialog.findViewById(R.id.tv_reason_num);
        mSendTv = (TextView) dialog.findViewById(R.id.tv_send_reason);
        mReasonEt.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field, so the count already includes this edit; for example, 12
                // characters display as "12/50".
                int num = mReasonEt.getText().toString().length();
                mNumTv.setText(num + "/" + MAX_NUM);
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = mReasonEt.getSelectionStart();
                selectionEnd = mReasonEt.getSelectionEnd();
                // Reading the length here, after the edit, keeps the check in step with the text
                // the user now sees.
                if (temp.length() > MAX_NUM) {
                    long now = System.currentTimeMillis();
                    // Show the limit toast at most once every 3 seconds
                    if ((now - lastToast) > 3000L) {
                        ToastUtil.showToast(mActivity, "超出字数限制!");
                        lastToast = now;
                    }
                    // Removes the excess characters just before the cursor plus any selected text.
                    int excess = temp.length() - MAX_NUM;
                    s.delete(selectionStart - excess, selectionEnd);
                    // Worked case: with 52 characters and the cursor at 52, excess is 2, the range
                    // 50 to 52 is deleted, and the cursor lands at 50.
                    int tempSelection = selectionStart - excess;
                    // This fires the watcher again, but the trimmed text is no longer over the
                    // limit, so that pass only updates the counter.
                    mReasonEt.setText(s);
                    mReasonEt.setSelection(tempSelection);
                }

            }
        });
    }

    public void showDialog() {
        dialog.show();
    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    public interface OnClickListener {
        void onRefuseClickListener(String reasonStr);
    }

    public RefuseDialog setListener(OnClickListener listener) {
        mListener = listener;
        mSendTv
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the current text as is, even when it is empty; the dialog stays
                        // open until dismissDialog is called.
                        mListener.onRefuseClickListener(mReasonEt.getText().toString());
                    }
                });
        // Returning the dialog lets a caller chain showDialog straight after setListener.
        return this;
    }
}
