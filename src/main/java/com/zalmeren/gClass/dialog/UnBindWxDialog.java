/*
 * A confirmation dialog for unbinding. The confirm button dismisses the dialog and calls
 * onUnBindClick, while cancel only dismisses it and makes no callback. Both handlers are attached
 * in setListener, which returns the dialog for chaining, so neither button responds before it is
 * called.
 */
package com.zalmeren.gClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import com.zalmeren.gClass.R;

public class UnBindWxDialog {
    private Activity mActivity;
    private Dialog dialog;
    private Button mUnbindBtn;
    private Button mCancelBtn;
    private OnClickListener mListener;

    public interface OnClickListener {
        void onUnBindClick();
    }

    public UnBindWxDialog(Activity activity) {
        mActivity = activity;
        init();
    }

    private void init() {
        dialog = new Dialog(mActivity, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_unbind_wx);
        mUnbindBtn = (Button) dialog.findViewById(R.id.btn_sure_unbind);
        mCancelBtn = (Button) dialog.findViewById(R.id.btn_cancel_unbind);
    }

    public void showDialog() {
        dialog.show();
    }

    public UnBindWxDialog setListener(OnClickListener listener) {
        mListener = listener;
        mUnbindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mListener.onUnBindClick();
            }
        });

        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return this;
    }
}
