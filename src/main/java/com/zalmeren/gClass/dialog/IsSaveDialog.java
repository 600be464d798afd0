/*
 * Builds a themed dialog with three draft choices: delete, save or cancel. The constructor creates
 * the views at once. setListener then wires each button so that a click first dismisses the dialog
 * and then calls the matching callback. Until setListener is called the buttons have no click
 * handlers, so chain it before showDialog.
 */
package com.zalmeren.gClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSONArray;
import com.zalmeren.gClass.R;

public class IsSaveDialog {

    private Activity mActivity;
    private Dialog dialog;
    private Button mDelete;
    private Button mCancel;
    private Button mSave;
    private OnClickListener mListener;
    private JSONArray mAnswer;

    public IsSaveDialog(Activity activity)
    {
        mActivity = activity;
        init();
    }

    private void init()
    {
        // Touching outside dismisses the dialog without calling any callback.
        dialog = new Dialog(mActivity, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.is_save_dialog);

        // The texts and colours for the delete and save buttons are set in code here, while the
        // cancel button keeps what its layout gives it.
        mDelete = (Button) dialog.findViewById(R.id.delete_ok);
        mDelete.setText("删除草稿");
        mDelete.setTextColor(mActivity.getResources().getColor(R.color.gray_text_color_43));
        mSave = (Button) dialog.findViewById(R.id.save_ok);
        mSave.setText("保存草稿");
        mSave.setTextColor(mActivity.getResources().getColor(R.color.green_color_2b));
        mCancel = (Button) dialog.findViewById(R.id.cancel_finish);
    }

    public void showDialog()
    {
        dialog.show();
    }

    public void setContent(JSONArray answer)
    {
        mAnswer = answer;
    }


    /**
     * Returns this so the call can be chained after the constructor. Each handler dismisses before
     * notifying, so a callback that reopens the dialog finds it already closed.
     */
    public IsSaveDialog setListener(OnClickListener listener)
    {
        mListener = listener;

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
        // The delete button reports through onOkClick; there is no separate delete callback.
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




    /**
     * Each callback is fired once per click, after the dialog has been dismissed.
     */
    public interface OnClickListener
    {
        void onOkClick();
        void onSaveClick();
        void onCancelClick();
    }

}
