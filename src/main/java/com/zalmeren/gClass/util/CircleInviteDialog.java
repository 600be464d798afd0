/*
 * Shows an invitation notice with a count and a look link that can be dismissed by touching
 * outside. setContent fills the message, setListener wires the link and returns this for chaining,
 * and showDialog displays it.
 */
package com.zalmeren.gClass.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.zalmeren.gClass.R;

public class CircleInviteDialog {
    private Dialog dialog;
    private Activity mActivity;
    private TextView contentTv;
    private TextView mLookTv;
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
    }

    public void showDialog() {
        dialog.show();
    }

    public void setContent(int inviteCount) {
        // The count is spliced into a fixed message, so 3 yields "您有3条新的邀请".
        contentTv.setText("您有" + inviteCount + "条新的邀请");
    }

    public CircleInviteDialog setListener(OnClickListener listener) {
        mListener = listener;

        mLookTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the callback runs. The listener is called without a
                // null check, so setListener must receive a non-null value.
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
