/*
 * Shows a blocking loading dialog with a percentage label that touching outside cannot close. The
 * back key is intercepted: while exit is allowed it dismisses the dialog and finishes the host
 * activity, otherwise it only shows a wait toast. setAllowExit switches between the two
 * behaviours, and setPercent updates the label while the dialog is up.
 */
package com.zalmeren.gClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.util.ToastUtil;

public class LoadingDialog {

    private Activity mActivity;
    private Dialog dialog;
    private ImageView mLoadingIv;
    private TextView mLoadPercentTv;
    /**
     * Defaults to true, so back exits until setAllowExit(false) is called.
     */
    private boolean isAllowExit = true;

    public LoadingDialog(Activity activity)
    {
        mActivity = activity;
        init();
    }

    private void init()
    {
        dialog = new Dialog(mActivity, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_record_loading);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only events with repeat count zero are handled here. Returning true consumes
                // them, so the dialog's default back cancel does not run in either branch.
                if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    if (isAllowExit) {
                        // 按的是后退键且第一次按
                        dialog.dismiss();
                        mActivity.finish();
                    } else {
                        ToastUtil.showToast(mActivity, "正在提交讲座录制信息中，请稍候！");
                    }
                    return true;
                }
                return false;
            }
        });

        mLoadingIv = (ImageView) dialog.findViewById(R.id.iv_loading);
        mLoadPercentTv = (TextView) dialog.findViewById(R.id.tv_loading_percent);
    }

    public void showDialog()
    {
        dialog.show();
    }

    public void DismissDialog()
    {
        dialog.dismiss();
    }

    public boolean isShowDialog()
    {
        return dialog.isShowing();
    }

    /**
     * Appends a percent sign, so 45 becomes "45%"; the value is not clamped to any range.
     */
    public void setPercent(int percent)
    {
        mLoadPercentTv.setText(percent + "%");
    }

    public void setAllowExit(boolean isAllow){

        isAllowExit = isAllow;
    }
}
