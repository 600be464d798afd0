/*
 * Shows a message with a single confirm view, optionally replacing the layout's text and button
 * label. The cancel listener registered in init and the confirm handler from setListener both read
 * mListener at run time. The listener can therefore be set or replaced after construction, and may
 * be null.
 */
package com.zalmeren.gClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.util.StringUtils;

public class InfoDialog {
    private Activity mActivity;
    private Dialog dialog;
    private TextView mRemindContentTv;
    private TextView mOkTv;
    private OnClickListener mListener;


    public InfoDialog(Activity activity) {
        mActivity = activity;
        // Passes null for both texts, so init overwrites neither view provided StringUtils.isEmpty
        // treats null as empty.
        init(null,null);
    }

    public InfoDialog(Activity activity, String content, String btnText) {
        mActivity = activity;
        init(content,btnText);
    }

    private void init(String content, String btnText) {
        dialog = new Dialog(mActivity, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.info_dialog);
        mRemindContentTv = (TextView) dialog.findViewById(R.id.tv_remind_content);
        mOkTv = (TextView) dialog.findViewById(R.id.tv_ok);
        if (!StringUtils.isEmpty(content)) {
            mRemindContentTv.setText(content);
        }
        if (!StringUtils.isEmpty(btnText)) {
            mOkTv.setText(btnText);
        }
        // Runs only when the dialog is cancelled, for example by an outside touch or the back key.
        // The dismiss in the confirm handler does not trigger it, so a single closing reports
        // either onOkClick or onCancelClick, not both.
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

    public InfoDialog setListener(OnClickListener listener) {
        mListener = listener;
        mOkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (mListener != null) {
                    mListener.onOkClick();
                }
            }
        });
        return this;
    }

    public interface OnClickListener {
        void onOkClick();

        void onCancelClick();
    }

}
