/*
 * Asks the user to accept or reject a free invitation to join a circle by relabelling the
 * membership-expiry layout. The renew button becomes accept, the exit button becomes reject, and
 * the third button row is hidden. An outside touch does not close the dialog. Each button closes
 * the dialog and then calls its callback, once setListener has attached the handlers.
 */
package com.zalmeren.gClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.gClass.R;

public class FreeJoinCircleDialog {
    private Activity mActivity;
    private Dialog dialog;
    private TextView mContentTv;
    private Button mRenewBtn;
    private Button mExitBtn;
    private LinearLayout mThirdBtnLl;
    private OnClickListener mListener;

    public FreeJoinCircleDialog(Activity activity) {
        mActivity = activity;
        init();
    }

    private void init() {
        dialog = new Dialog(mActivity, R.style.MyDialog);
        dialog.setContentView(R.layout.vip_expire_dialog);
        // Only outside touches are blocked. The dialog stays cancelable, so the back key can still
        // close it without calling either callback.
        dialog.setCanceledOnTouchOutside(false);
        mContentTv = (TextView) dialog.findViewById(R.id.tv_content);
        mRenewBtn = (Button) dialog.findViewById(R.id.btn_immediately_renew);
        mExitBtn = (Button) dialog.findViewById(R.id.btn_exit_circle);
        mThirdBtnLl = (LinearLayout) dialog.findViewById(R.id.ll_third_btn);
        // Hidden when the dialog is built, since this reuse offers only two choices.
        mThirdBtnLl.setVisibility(View.GONE);
        mContentTv.setText(R.string.free_join_circle);
        mRenewBtn.setText(R.string.accept_the_invitation);
        mExitBtn.setText(R.string.reject_the_invitation);
    }

    public void showDialog() {
        dialog.show();
    }

    public void dimiss() {
        dialog.dismiss();
    }

    public FreeJoinCircleDialog setListener(OnClickListener listener) {
        mListener = listener;
        mRenewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mListener.onAcceptClick();
            }
        });
        mExitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mListener.onRefuseClick();
            }
        });
        return this;
    }

    public interface OnClickListener {
        void onAcceptClick();

        void onRefuseClick();
    }
}
