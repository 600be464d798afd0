/*
 * Prompts the user to complete profile info and reports either a tap on the prompt or a cancel.
 * setListener wires the prompt text and returns this. The cancel callback comes from the dialog's
 * own cancel path, so it fires on an outside touch or back press, not when the prompt is tapped.
 */
package com.zalmeren.gClass.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.zalmeren.gClass.R;

public class PerfectInfoDialog {
    private Dialog dialog;
    private Activity mActivity;
    private TextView mPerfectTv;
    private OnClickListener mListener;

    public PerfectInfoDialog(Activity activity) {
        mActivity = activity;
        init();
    }

    private void init() {
        dialog = new Dialog(mActivity, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.perfect_info_dialog);
        mPerfectTv = (TextView) dialog.findViewById(R.id.tv_perfect_info);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mListener != null) {
                    mListener.onCancelClick();
                }
            }
        });
    }

    public void showDialog() {
        dialog.show();
    }


    public PerfectInfoDialog setListener(OnClickListener listener) {
        mListener = listener;

        mPerfectTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss does not run the OnCancelListener, so a tap reports only onPerfectClick,
                // never onCancelClick as well.
                dialog.dismiss();
                if (mListener != null) {
                    mListener.onPerfectClick();
                }
            }
        });
        return this;
    }

    public interface OnClickListener {
        void onPerfectClick();

        void onCancelClick();
    }
}
