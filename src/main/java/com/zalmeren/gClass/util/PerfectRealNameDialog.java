/*
 * Prompts for real-name completion with cancel and go buttons and a do-not-remind toggle.
 * setListener wires all three and returns this. The buttons close the dialog and call the
 * listener. The toggle leaves the dialog open and stores its state through SPUtils under the
 * logged-in user's id, so the choice is kept per user.
 */
package com.zalmeren.gClass.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.helper.LoginHelper;
import com.zalmeren.gClass.sp.SPUtils;

public class PerfectRealNameDialog {
    private Dialog dialog;
    private Activity mActivity;
    private TextView contentTv;
    private TextView cancelTv;
    private TextView sureTv;
    private LinearLayout mNotRemindLl;
    private ImageView mNotRemindIv;
    private OnClickListener mListener;
    private boolean mIsNotRemid = false;

    public PerfectRealNameDialog(Activity activity) {
        mActivity = activity;
        init();
    }

    private void init() {
        dialog = new Dialog(mActivity, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.perfect_name_dialog);

        contentTv = (TextView) dialog.findViewById(R.id.tv_perfect_content);
        cancelTv = (TextView) dialog.findViewById(R.id.btn_cancle_perfect);
        sureTv = (TextView) dialog.findViewById(R.id.btn_go_perfect);
        mNotRemindLl = (LinearLayout) dialog.findViewById(R.id.ll_not_remind);
        mNotRemindIv = (ImageView)dialog.findViewById(R.id.iv_not_remind);

    }

    public void showDialog() {
        dialog.show();
    }

    public void setContent(String content) {
        contentTv.setText(content);
    }

    public String getContent() {
        return contentTv.getText().toString();
    }

    public PerfectRealNameDialog setListener(OnClickListener listener) {
        mListener = listener;
        // Both button handlers call the listener without a null check, so setListener needs a
        // non-null listener.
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
                mListener.onOkClick();
            }
        });

        mNotRemindLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state comes from the stored value, not from this field. The stored value
                // is read with a default of false, and its inverse is written back. For a user
                // with nothing stored, the first tap saves true and shows test_doing; the second
                // saves false and shows test_not_selected.
                mIsNotRemid = !(boolean)SPUtils.get(LoginHelper.getLoginUserId(), false);
                if (mIsNotRemid) {
                    mNotRemindIv.setBackgroundResource(R.drawable.test_doing);
                } else {
                    mNotRemindIv.setBackgroundResource(R.drawable.test_not_selected);
                }
                SPUtils.put(LoginHelper.getLoginUserId(), mIsNotRemid);

            }
        });
        return this;
    }

    public interface OnClickListener {
        void onOkClick();

        void onCancelClick();
    }
}
