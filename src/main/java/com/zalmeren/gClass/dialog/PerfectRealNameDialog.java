/*
 * Shows a prompt with editable message text, cancel and confirm buttons, and a "do not remind"
 * toggle. The toggle persists its state through SPUtils, keyed by the logged-in user's id, so the
 * choice is kept per user. setListener must be called to attach all three handlers. Cancel and
 * confirm dismiss the dialog before calling back, while the toggle leaves it open.
 */
package com.zalmeren.gClass.dialog;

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

    private Activity mActivity;
    private Dialog dialog;
    private TextView contentTv;
    private TextView cancelTv;
    private TextView sureTv;
    private OnClickListener mListener;
    private LinearLayout mNotRemindLl;
    private ImageView mNotRemindIv;
    /**
     * Holds the last toggled value; it is recomputed from storage on every tap rather than flipped
     * in place.
     */
    private boolean mIsNotRemid = false;


    public PerfectRealNameDialog(Activity activity)
    {
        mActivity = activity;
        init();
    }

    private void init()
    {
        dialog = new Dialog(mActivity, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.perfect_name_dialog);
        contentTv = (TextView) dialog.findViewById(R.id.tv_perfect_content);
        cancelTv = (TextView) dialog.findViewById(R.id.btn_cancle_perfect);
        sureTv = (TextView) dialog.findViewById(R.id.btn_go_perfect);
        mNotRemindLl = (LinearLayout) dialog.findViewById(R.id.ll_not_remind);
        mNotRemindIv = (ImageView) dialog.findViewById(R.id.iv_not_remind);

    }

    public void showDialog()
    {
        dialog.show();
    }

    public void setContent(String content)
    {
        contentTv.setText(content);
    }

    /**
     * Returns the message exactly as currently displayed.
     */
    public String getContent()
    {
        return contentTv.getText().toString();
    }


    public PerfectRealNameDialog setListener(OnClickListener listener)
    {
        mListener = listener;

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
                // The new state is the inverse of the stored value, not of the field, so it
                // follows storage. With nothing stored, the default false makes the first tap
                // store true.
                mIsNotRemid = !SPUtils.get(LoginHelper.getLoginUserId(), false);
                // Swaps the icon between the selected and unselected drawables to mirror the new
                // state before it is saved.
                if (mIsNotRemid){
                    mNotRemindIv.setBackgroundResource(R.drawable.test_doing);
                }else {
                    mNotRemindIv.setBackgroundResource(R.drawable.test_not_selected);
                }
                SPUtils.put(LoginHelper.getLoginUserId(), mIsNotRemid);
            }
        });
        return this;
    }


    public interface OnClickListener
    {
        void onOkClick();
        void onCancelClick();
    }

}
