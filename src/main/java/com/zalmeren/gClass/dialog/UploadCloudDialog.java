/*
 * A notice dialog with two ways out: acknowledge, or acknowledge and stop further reminders.
 * Outside touches do not close it, and its buttons respond only after setListener, which returns
 * the dialog for chaining. The second-step text is built at init from two string resources with
 * the app name placed between them.
 */
package com.zalmeren.gClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.helper.LoginHelper;
import com.zalmeren.gClass.sp.SPUtils;

public class UploadCloudDialog {
    private Activity mActivity;
    private Dialog dialog;
    private Button mNotRemindBtn;
    private Button mKnowBtn;
    private OnClickListener mListener;
    private TextView mStepTwoTv;

    public interface OnClickListener {
        void onNotRemindClick();

        void onKnowClick();
    }

    public UploadCloudDialog(Activity activity) {
        mActivity = activity;
        init();
    }

    private void init() {
        dialog = new Dialog(mActivity, R.style.MyDialog);
        dialog.setContentView(R.layout.upload_cloud_dialog);
        dialog.setCanceledOnTouchOutside(false);
        mStepTwoTv =(TextView) dialog.findViewById(R.id.tv_second_step);
        mStepTwoTv.setText(mActivity.getString(R.string.second_step_one)+ mActivity.getString(R.string.app_name)+ mActivity.getString(R.string.second_step_two));
        mNotRemindBtn = (Button) dialog.findViewById(R.id.btn_not_remind);
        mKnowBtn = (Button) dialog.findViewById(R.id.btn_know);

    }

    public void showDialog() {
        dialog.show();
    }

    /**
     * Closes without calling either callback.
     */
    public void dimiss() {
        dialog.dismiss();
    }

    public UploadCloudDialog setListener(OnClickListener listener) {
        mListener = listener;
        mNotRemindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores true under the logged-in user's id followed by &1, so the flag is kept
                // per user. It is written before the dialog is dismissed and before
                // onNotRemindClick runs.
                SPUtils.put(LoginHelper.getLoginUserId()+"&1", true);
                dialog.dismiss();
                mListener.onNotRemindClick();
            }
        });

        mKnowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mListener.onKnowClick();
            }
        });
        return this;
    }
}
