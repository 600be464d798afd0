/*
 * Shows a modal loading indicator with an animated GIF and a percent label. setPercent updates the
 * label while the dialog is up, and DismissDialog closes it. Pressing back closes the dialog and
 * also finishes the owning Activity.
 */
package com.zalmeren.gClass.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalmeren.gClass.R;

public class LoadingDialog {
    private Dialog dialog;
    private Activity mActivity;
    private ImageView mLoadingIv;
    private TextView mLoadPercentTv;

    public LoadingDialog(Activity activity) {
        mActivity = activity;
        init();
    }

    private void init() {
        dialog = new Dialog(mActivity, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_record_loading);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean result = false;
                // Only a back event with repeat count 0 triggers this. It is consumed, so the
                // dialog's default back handling does not also run.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    result = true;
                    dialog.dismiss();
                    mActivity.finish();
                }
                return result;
            }
        });
        mLoadingIv = (ImageView) dialog.findViewById(R.id.iv_loading);
        // Glide plays the drawable as a GIF. The SOURCE strategy caches the original data on disk
        // rather than transformed frames.
        Glide.with(mActivity).load(R.drawable.record_loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadingIv);
        mLoadPercentTv = (TextView) dialog.findViewById(R.id.tv_loading_percent);
    }

    public void showDialog() {
        dialog.show();
    }

    public void DismissDialog() {
        dialog.dismiss();
    }

    public void setPercent(int percent) {
        // There is no range check: 42 shows "42%".
        mLoadPercentTv.setText(percent + "%");
    }
}
