/*
 * Offers three choices when creating a circle: fill out a form, contact by phone, or cancel. It
 * reuses the save-confirmation layout with two of its buttons relabelled. Each button closes the
 * dialog and then calls its own callback, but only after setListener has attached the handlers. An
 * outside touch also closes the dialog, but calls no callback.
 */
package com.zalmeren.gClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSONArray;
import com.zalmeren.gClass.R;

public class CreateCircleDialog {
    private Activity mActivity;
    private Dialog dialog;
    private Button mWriteForm;
    private Button mPhone;
    private Button mCancel;
    private JSONArray mAnswer;
    private OnClickListener mListener;
    public CreateCircleDialog(Activity activity) {
        mActivity = activity;
        init();
    }

    private void init(){
        dialog = new Dialog(mActivity, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.is_save_dialog);
        // The layout's delete and save buttons are repurposed as the form and phone choices and
        // recoloured green. The cancel button keeps its layout text.
        mWriteForm = (Button) dialog.findViewById(R.id.delete_ok);
        mWriteForm.setText(mActivity.getString(R.string.write_form));
        mWriteForm.setTextColor(mActivity.getResources().getColor(R.color.green_color_2b));
        mPhone = (Button) dialog.findViewById(R.id.save_ok);
        mPhone.setText(mActivity.getString(R.string.phone_manager));
        mPhone.setTextColor(mActivity.getResources().getColor(R.color.green_color_2b));
        mCancel = (Button) dialog.findViewById(R.id.cancel_finish);

    }

    public void showDialog(){
        dialog.show();
    }

    public void setContent(JSONArray answer) {
        mAnswer = answer;
    }

    public CreateCircleDialog setListener(OnClickListener listener) {
        mListener = listener;
        // Every handler here dismisses before calling back, so each callback runs with the dialog
        // already closed.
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
        void onCancelClick();

        void onPhoneClick();

        void onWriteFormClick();
    }

}
