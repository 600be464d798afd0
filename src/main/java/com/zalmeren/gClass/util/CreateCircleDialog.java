/*
 * Offers two ways to create a circle, a form button and a phone button labeled from string
 * resources, plus cancel. It reuses the save-draft dialog layout with relabeled buttons.
 * setListener attaches all three click handlers at once and returns this for chaining. Each
 * handler closes the dialog and then calls the matching listener method.
 */
package com.zalmeren.gClass.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSONArray;
import com.zalmeren.gClass.R;

public class CreateCircleDialog {
    private Dialog dialog;
    private Activity mActivity;
    private Button mCancel, mWriteForm, mPhone;
    private OnClickListener mListener;
    private JSONArray mAnswer;

    public CreateCircleDialog(Activity activity) {
        mActivity = activity;
        init();
    }

    private void init() {
        dialog = new Dialog(mActivity, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        // The layout's delete_ok and save_ok buttons keep their ids, but their text and color are
        // replaced below. delete_ok becomes the form button and save_ok the phone button.
        dialog.setContentView(R.layout.is_save_dialog);

        mWriteForm = (Button) dialog.findViewById(R.id.delete_ok);
        mWriteForm.setText(mActivity.getString(R.string.write_form));
        mWriteForm.setTextColor(mActivity.getResources().getColor(R.color.green_color_2b));
        mPhone = (Button) dialog.findViewById(R.id.save_ok);
        mPhone.setText(mActivity.getString(R.string.phone_manager));
        mPhone.setTextColor(mActivity.getResources().getColor(R.color.green_color_2b));
        mCancel = (Button) dialog.findViewById(R.id.cancel_finish);
    }

    public void showDialog() {
        dialog.show();
    }

    public void setContent(JSONArray answer) {
        mAnswer = answer;
    }

    public CreateCircleDialog setListener(OnClickListener listener) {
        mListener = listener;
        // Each handler dismisses first, then calls the listener without a null check, so a null
        // listener makes any button click throw.
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mListener.onCancelClick();
            }
        });

        mPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mListener.onPhoneClick();
            }
        });

        mWriteForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mListener.onWriteFormClick();
            }
        });
        return this;
    }

    public interface OnClickListener {
        void onWriteFormClick();
        void onPhoneClick();
        void onCancelClick();
    }
}
