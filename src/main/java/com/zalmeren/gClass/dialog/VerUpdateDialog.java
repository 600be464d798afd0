/*
 * Shows an app-update prompt in a modal dialog built once in the constructor. The version name
 * goes into a text view, release notes passed to setContent render as HTML in a WebView, and
 * tapping update-now dismisses the dialog and notifies the caller's OnClickListener. With the
 * force flag set, the later button is hidden, so update-now is the only way out.
 */
package com.zalmeren.gClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalmeren.gClass.R;

/**
 * 升级弹窗
 */

public class VerUpdateDialog implements View.OnClickListener {
    private Activity mActivity;
    private Dialog dialog;
    private TextView mVerNameTv, mUpdateLaterTv, mUpdateNowTv;
    private WebView mVerDescWv;
    private String mVersionName = "";
    private boolean mForceUpdateFlag = false;

    private OnClickListener mListener;

    public VerUpdateDialog(Activity mActivity, OnClickListener listener, String vername, boolean forceUpdateFlag) {
        this.mActivity = mActivity;
        this.mForceUpdateFlag = forceUpdateFlag;
        this.mVersionName = vername;
        this.mListener = listener;
        init();
    }

    private void init() {
        dialog = new Dialog(mActivity, R.style.MyDialog);
        // Neither outside touches nor the back key close the dialog, so only its buttons dismiss
        // it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.ver_update_dialog);

        mVerNameTv = (TextView) dialog.findViewById(R.id.ver_name_tv);
        mVerDescWv = (WebView) dialog.findViewById(R.id.ver_desc_wv);
        mUpdateLaterTv = (TextView) dialog.findViewById(R.id.update_later_tv);
        mUpdateNowTv = (TextView) dialog.findViewById(R.id.update_now_tv);

        // 强制升级时不允许稍后升级
        if (mForceUpdateFlag) {
            mUpdateLaterTv.setVisibility(View.GONE);
        }

        // For example, a version name of 2.1 shows as Ver:2.1, and a null name shows as Ver:null.
        mVerNameTv.setText("Ver:" + mVersionName);

        mUpdateLaterTv.setOnClickListener(this);
        mUpdateNowTv.setOnClickListener(this);
    }

    public void showDialog() {
        dialog.show();
    }

    public void setContent(String html) {
        // Wraps the given fragment in a div with an inline font size and color so the notes share
        // one style; setContent works before or after showDialog because the WebView exists from
        // construction.
        html = "<div style='font-size:14px;color:#434343'>" + html + "</div>";
        mVerDescWv.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_later_tv:
                dialog.dismiss();
                break;
            case R.id.update_now_tv:
                // Dismisses before notifying, so the listener runs with the prompt already closed;
                // mListener must be non-null or this tap throws.
                dialog.dismiss();
                mListener.onUpdateNow();
                break;
        }
    }

    public interface OnClickListener {
        void onUpdateNow();
    }
}
