/*
 * Shows a VIP-expiry prompt with three buttons whose texts come from string resources. Renew and
 * exit each close the dialog and then call the matching OnClickListener method, while think-again
 * only closes it. The buttons do nothing until setListener is called, so call it before
 * showDialog; it returns this for chaining.
 */
package com.zalmeren.gClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalmeren.gClass.R;

public class VipExpireDialog {
	private Activity mActivity;
	private Dialog dialog;
	private TextView mContentTv;
	private Button mRenewBtn;
	private Button mExitBtn;
	private Button mThinkAgainBtn;
	private OnClickListener mListener;

	public interface OnClickListener {
		void onRenewClick();
		void onExitClick();
	}

	public VipExpireDialog(Activity activity) {
		this.mActivity = activity;
		init();
	}

	private void init() {
		dialog = new Dialog(mActivity, R.style.MyDialog);
		dialog.setContentView(R.layout.vip_expire_dialog);
		// Only outside touches are blocked; setCancelable is left at its default, so the back key
		// can still close the dialog without any listener callback.
		dialog.setCanceledOnTouchOutside(false);
		mContentTv = (TextView) dialog.findViewById(R.id.tv_content);
		mRenewBtn = (Button) dialog.findViewById(R.id.btn_immediately_renew);
		mExitBtn = (Button) dialog.findViewById(R.id.btn_exit_circle);
		mThinkAgainBtn = (Button) dialog.findViewById(R.id.btn_think_again);

		mContentTv.setText(R.string.vip_expire);
		mRenewBtn.setText(R.string.immediately_renew);
		mExitBtn.setText(R.string.remove_circle);
		mThinkAgainBtn.setText(R.string.think_again);
	}

	public void showDialog() {
		dialog.show();
	}
	
	public void dimiss() {
		dialog.dismiss();
	}

	/**
	 * Stores the listener and installs all three click handlers, each of which dismisses first;
	 * calling it again replaces them.
	 */
	public VipExpireDialog setListener(OnClickListener listener) {
		this.mListener = listener;
		mRenewBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				mListener.onRenewClick();
			}
		});
		mExitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				mListener.onExitClick();
			}
		});
		mThinkAgainBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return this;
	}
}
