/*
 * Asks whether to keep a draft, offering delete, save and cancel, and reports the choice through a
 * three-method listener. The buttons come from the shared save-draft layout, with their labels and
 * colors set in init. setListener wires all three, each closing the dialog before calling back,
 * and returns this for chaining.
 */
package com.zalmeren.gClass.util;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSONArray;
import com.zalmeren.gClass.R;

public class IsSaveDialog {
    private Dialog dialog;
    private Activity mActivity;
    private Button mCancel, mDelete, mSave;
    private OnClickListener mListener;
    private JSONArray mAnswer;

    public IsSaveDialog(Activity activity) {
        mActivity = activity;
        init();
    }

    private void init() {
        dialog = new Dialog(mActivity, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.is_save_dialog);

        // The delete_ok button gets the delete-draft label and gray text; save_ok gets the
        // save-draft label and green text.
        mDelete = (Button) dialog.findViewById(R.id.delete_ok);
        mDelete.setText("删除草稿");
        mDelete.setTextColor(mActivity.getResources().getColor(R.color.gray_text_color_43));
        mSave = (Button) dialog.findViewById(R.id.save_ok);
        mSave.setText("保存草稿");
        mSave.setTextColor(mActivity.getResources().getColor(R.color.green_color_2b));
        mCancel = (Button) dialog.findViewById(R.id.cancel_finish);
    }

    public void showDialog() {
        dialog.show();
    }

    public void setContent(JSONArray answer) {
        mAnswer = answer;
    }

    public IsSaveDialog setListener(OnClickListener listener) {
        mListener = listener;
        // The listener is invoked without a null check, so a null listener makes every button
        // throw on click.
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mListener.onCancelClick();
            }
        });

        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("mjn", "save");
                dialog.dismiss();
                mListener.onSaveClick();
            }
        });

        // Choosing delete is reported as onOkClick, not through a separate delete callback.
        // Implementers therefore treat onOkClick as discarding the draft without saving.
        mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("mjn", "not save");
                dialog.dismiss();
                mListener.onOkClick();
            }
        });
        return this;
    }

    public interface OnClickListener {
        void onSaveClick();
        void onOkClick();
        void onCancelClick();
    }
}
