/*
 * Builds a dialog that announces a successful redemption and tells the user where to find the
 * item. The constructor always runs init, which inflates the layout and caches three text views.
 * setContent and setListener then work on those cached views. setContent fills the name and guide
 * lines, and setListener wires the check view to the caller's callback.
 */
package com.zalmeren.gClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.zalmeren.gClass.R;

public class ActivationDialog {

    private Activity mActivity;
    private Dialog dialog;
    private TextView mNameTv;
    private TextView mGuideTv;
    private TextView mCheckTv;
    private OnClickListener mListener;

    public ActivationDialog(Activity activity) {
        mActivity = activity;
        init();
    }

    private void init() {
        dialog = new Dialog(mActivity, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.activation_dialog);
        mNameTv = (TextView) dialog.findViewById(R.id.tv_code_coupon_name);
        mGuideTv = (TextView) dialog.findViewById(R.id.tv_code_coupon_guide);
        mCheckTv = (TextView) dialog.findViewById(R.id.tv_code_coupon_detail);
    }

    public void showDialog() {
        dialog.show();
    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    /**
     * Formats name by itemType. Values 1 and 2 wrap it between a type-specific prefix and a
     * success suffix, separated by tab pairs; 3 appends only a suffix; any other value shows name
     * unchanged.
     */
    public void setContent(String name, int itemType) {
        if (itemType == 1) {
            name = "讲座\t\t" + name + "\t\t已激活兑换成功";
        } else if (itemType == 2) {
            name = "专题\t\t" + name + "\t\t已激活兑换成功";
        } else if (itemType == 3) {
            name = name + "\t\t学习圈会员已激活兑换成功";
        }
        mNameTv.setText(name);
        String finalContent = "可在「我的」-「已购」中找到并学习";
        mGuideTv.setText(finalContent);
        mGuideTv.setTextColor(mActivity.getResources().getColor(R.color.gray_text_color_89));
        mGuideTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public ActivationDialog setListener(OnClickListener listener) {
        mListener = listener;
        // Until this runs, the check view has no click handler, so tapping it does nothing.
        mCheckTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The callback runs first, and the dialog is closed after it returns.
                mListener.onGoBoughtClick();
                dialog.dismiss();
            }
        });
        return this;
    }
    public interface OnClickListener {
        void onGoBoughtClick();
    }
}
