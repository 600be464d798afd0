/*
 * Collects one line of text under a caller-given title, capped at MAX_NUM characters. A
 * TextWatcher trims any edit that pushes the text over the limit and shows a throttled toast. The
 * ok and cancel labels report to the listener but do not close the dialog. The caller calls
 * hideDialog, which also clears the text so the next showing starts empty.
 */
package com.zalmeren.gClass.util;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.view.ClearEditText;

public class MyInputDialog implements View.OnClickListener {

    private static final int MAX_NUM = 64;
    private Dialog dialog;
    private Activity mActivity;
    private TextView mTitleTv, mOkTv, mCancelTv;
    private ClearEditText mContentEt;
    private String mTitle;
    private onClickListener mListener;
    public MyInputDialog(Activity activity, String title) {
        mActivity = activity;
        mTitle = title;
        initView();
    }

    private void initView() {
        dialog = new Dialog(mActivity, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.my_input_dialog);

        mTitleTv = (TextView) dialog.findViewById(R.id.tv_dialog_title);
        mContentEt = (ClearEditText) dialog.findViewById(R.id.et_content);
        mCancelTv = (TextView) dialog.findViewById(R.id.tv_cancel);
        mOkTv = (TextView) dialog.findViewById(R.id.tv_ok);

        mTitleTv.setText(mTitle);

        mCancelTv.setOnClickListener(this);
        mOkTv.setOnClickListener(this);

        mContentEt.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;
            private long lastToast = 0l;


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = mContentEt.getSelectionStart();
                selectionEnd = mContentEt.getSelectionEnd();
                if (temp.length() > MAX_NUM) {
                    long now = System.currentTimeMillis();
                    // Toasts are throttled to one per 3000 ms, so holding a key does not stack
                    // them; the trimming still runs on every over-limit edit.
                    if (now - lastToast > 3000) {
                        ToastUtil.showToast(mActivity, "超出字数限制!");
                        lastToast = now;
                    }
                    // This removes the one character before the cursor, which is the one just
                    // typed. Example: with 64 characters and the cursor at the end, typing makes
                    // 65 with selectionStart 65. delete(64, 65) drops the new character and the
                    // cursor is put back at 64.
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart - 1;
                    // Setting the text fires the watcher again. By then the length is back at the
                    // limit, so this branch does not run a second time.
                    mContentEt.setText(s);
                    mContentEt.setSelection(tempSelection);
                }
            }
        });
    }

    public void setContent(String content) {
        mContentEt.setText(content);
    }

    public void showDialog() {
        dialog.show();
    }

    public void hideDialog() {
        mContentEt.setText("");
        dialog.dismiss();
    }

    public void setListener(onClickListener listener) {
        mListener = listener;
    }

    /**
     * Neither label dismisses the dialog. A null listener is tolerated and the click is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                if (mListener != null) {
                    mListener.onCancelClick();
                }
                break;
            case R.id.tv_ok:
                if (mListener != null) {
                    mListener.onOkClick(mContentEt.getText().toString());
                }
                break;
        }
    }

    public interface onClickListener {
        void onCancelClick();

        void onOkClick(String content);
    }
}
