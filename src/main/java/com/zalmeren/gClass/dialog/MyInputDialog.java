/*
 * Shows a titled single-field text dialog with cancel and OK buttons and enforces a 64-character
 * limit while typing. A TextWatcher trims any excess just before the cursor and shows a
 * rate-limited toast. Button clicks go through this class's own onClick, which forwards to the
 * listener if one is set, and OK passes the current text. hideDialog clears the field before
 * dismissing, so the next showing starts empty unless setContent is called.
 */
package com.zalmeren.gClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.view.ClearEditText;

public class MyInputDialog implements View.OnClickListener {

    private Activity mActivity;
    private Dialog dialog;
    private TextView mTitleTv;
    private ClearEditText mContentEt;
    private TextView mCancelTv;
    private TextView mOkTv;
    private String mTitle;
    private onClickListener mListener;
    /**
     * Upper bound on the field length, in characters.
     */
    private static final int MAX_NUM = 64;

    /**
     * The title is applied once during construction, and this class offers no way to change it
     * later.
     */
    public MyInputDialog(Activity mActivity, String mTitle) {
        this.mActivity = mActivity;
        this.mTitle = mTitle;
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
            private CharSequence temp;//监听前的文本
            private int selectionStart;
            private int selectionEnd;
            // Time of the last limit toast, so repeated overflow within 3 seconds shows only one
            // toast.
            private long lastToast = 0;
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
                // When the text is longer than the limit, the excess is cut from just before the
                // cursor. Example: 66 characters with the cursor at 10 gives excess 2, deletes the
                // range 8 to 10 and puts the cursor at 8.
                if (temp.length() > MAX_NUM) {
                    //超出字数则toast,但是只能3s弹一次
                    long now = System.currentTimeMillis();
                    if (now - lastToast > 3000) {
                        ToastUtil.showToast(mActivity, "超出字数限制!");
                        lastToast = now;
                    }
                    int excess = temp.length() - MAX_NUM;
                    s.delete(selectionStart - excess, selectionEnd);
                    int tempSelection = selectionStart - excess;
                    // Setting the text re-enters this watcher, but the length is now within the
                    // limit, so nothing more is removed.
                    mContentEt.setText(s);
                    // Restores the cursor to where the removed characters began, because setText
                    // moves it.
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
     * Without a listener both buttons do nothing. Neither button dismisses the dialog itself; that
     * is left to the listener, for example through hideDialog.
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
