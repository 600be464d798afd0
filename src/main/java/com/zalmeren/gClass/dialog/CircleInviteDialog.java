/*
 * Shows either a count of new circle invitations or a notice that a join request was refused. Its
 * single button closes the dialog and then calls back. setContent picks the mode from a sentinel
 * size value.
 */
package com.zalmeren.gClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalmeren.gClass.R;

public class CircleInviteDialog {

    /**
     * Passed as size to setContent to select the refusal notice instead of an invitation count.
     */
    public final static int SHOW_REFUSE_REASON = -1;
    private Activity mActivity;
    private Dialog dialog;
    private TextView contentTv;
    private TextView mLookTv;
    private TextView mRefuseReasonTv;
    private OnClickListener mListener;

    public CircleInviteDialog(Activity activity) {
        mActivity = activity;
        init();
    }

    private void init() {
        dialog = new Dialog(mActivity, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.circle_invite_dialog);
        contentTv = (TextView) dialog.findViewById(R.id.tv_invite_content);
        mLookTv = (TextView) dialog.findViewById(R.id.tv_invite_look);
        mRefuseReasonTv = (TextView) dialog.findViewById(R.id.tv_refuse_reason);
    }

    public void showDialog() {
        dialog.show();
    }

    public void dismisDialog() {
        dialog.dismiss();
    }

    public void setContent(int size, String refuseReason) {
        if (size == SHOW_REFUSE_REASON) {
            contentTv.setText("您的加圈申请被拒绝");
            // TextUtils.isEmpty treats null and an empty string alike, so the reason view is
            // hidden in both cases.
            if (TextUtils.isEmpty(refuseReason)) {
                mRefuseReasonTv.setVisibility(View.GONE);
            } else {
                mRefuseReasonTv.setText(refuseReason);
                mRefuseReasonTv.setVisibility(View.VISIBLE);
            }
            mLookTv.setText("知道了");
        } else {
            contentTv.setText("您有" + size + "条新的邀请");
        }
    }

    public CircleInviteDialog setListener(OnClickListener listener) {
        mListener = listener;
        mLookTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mListener.onLookClick();
            }
        });
        return this;
    }

    public interface OnClickListener {
        void onLookClick();
    }

}
