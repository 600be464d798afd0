/*
 * Builds a dialog where the user types a reason for joining a circle, capped at 48 characters, and
 * hands the text to a listener when the apply button is pressed. Construct it with a hint, where
 * an empty or null hint falls back to a default prompt; call setListener to wire the button; then
 * call showDialog.
 */
package com.zalmeren.gClass.ui.learningcircle;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.util.ToastUtil;

public class JoinCircleDialog {
    /**
     * Maximum length of the reason; longer input is trimmed back in afterTextChanged.
     */
    private static final int MAX_NUM = 48;
    private Activity mActivity;
    private Dialog dialog;
    private TextView mApplyTv;
    private EditText applyReasonEt;
    private OnClickListener mListener;
    private String mHint;

    public JoinCircleDialog(Activity context, String hint) {
        mActivity = context;
        mHint = hint;
        init();
    }

    private void init() {
        dialog = new Dialog(mActivity, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.join_circle_dialog);
        applyReasonEt = (EditText) dialog.findViewById(R.id.et_apply_reason);
        mApplyTv = (TextView) dialog.findViewById(R.id.tv_apply_to_join);
        if (TextUtils.isEmpty(mHint)){
            applyReasonEt.setHint(mActivity.getString(R.string.input_apply_reason));
        }else {
            applyReasonEt.setHint(mHint);
        }
        applyReasonEt.addTextChangedListener(new TextWatcher() {

            private CharSequence temp;//监听前的文本
            // Time of the last over-length toast, so repeated overflow shows at most one warning
            // every three seconds.
            private long lastToast = 0;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                /** 得到光标开始和结束位置 ,超过最大数后记录刚超出的数字索引进行控制 */
                selectionStart = applyReasonEt.getSelectionStart();
                selectionEnd = applyReasonEt.getSelectionEnd();
                if (temp.length() > MAX_NUM) {
                    long now = System.currentTimeMillis();
                    if (now - lastToast > 3000) {
                        ToastUtil.showToast(mActivity,  "字数不能超过" + MAX_NUM + "!");
                        lastToast = now;
                    }
                    // Deletes the excess before the cursor to the selection end. For example, with
                    // the cursor at 49 after typing, this removes range 48 to 49.
                    int excess = temp.length() - MAX_NUM;
                    s.delete(selectionStart - excess, selectionEnd);
                    int tempSelection = selectionStart - excess;
                    // Putting the trimmed text back and moving the cursor to the cut point keeps
                    // the caret where typing stopped. For example, pasting five characters at the
                    // end of a 46-character reason gives 51, an excess of 3, so characters 48 to
                    // 51 are removed and the caret lands at 48.
                    applyReasonEt.setText(s);
                    applyReasonEt.setSelection(tempSelection);
                }
            }
        });

    }

    public void showDialog() {
        dialog.show();
    }

    public interface OnClickListener {
        public void onApplyToJoinCircle(String applyReason);
    }

    /**
     * The apply button has no click handler until this is called. On click it dismisses the dialog
     * first, then passes the current text, which may be empty. Returns this so the call can be
     * chained with showDialog.
     */
    public JoinCircleDialog setListener(OnClickListener mListener) {
        this.mListener = mListener;
        mApplyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mListener.onApplyToJoinCircle(applyReasonEt.getText().toString());
            }
        });
        return this;
    }

}
