/*
 * Shows a looping loading GIF in a transparent, undimmed dialog while the activity works, and
 * turns the back key into a cancel: the dialog closes and the owning BaseActivity's cancelAll is
 * called.
 */
package com.zalmeren.gClass.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.ui.base.BaseActivity;

public class WaitingDialog {

	private BaseActivity mActivity;

	private Dialog dialog;

	private ImageView mWaitingIv;

	public WaitingDialog(BaseActivity activity) {
		this.mActivity = activity;
		init();
	}

	private void init() {
		dialog = new Dialog(mActivity, R.style.transparent_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.dialog_login_waiting);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// A zero dim amount leaves the screen behind the dialog undarkened.
		lp.dimAmount = 0f;
		dialog.getWindow().setAttributes(lp);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Only back events with no repeat are consumed; other keys and held-key repeats
				// return false and fall through to default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					dialog.dismiss();
					mActivity.cancelAll();
					return true;
				} else {
					return false; // 默认返回 false
				}
			}
		});
		mWaitingIv = (ImageView) dialog.findViewById(R.id.iv_waiting);
		// asGif keeps the drawable animated, and SOURCE caches the original data.
		Glide.with(mActivity).load(R.drawable.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mWaitingIv);
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
