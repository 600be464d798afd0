/*
 * A drop-down popup sized to its content, with exit, share and give rows. A click on any of these
 * rows forwards to the listener, if one was set, and then dismisses the popup. The show methods
 * toggle: a call while the popup is hidden shows it below the anchor view, and a call while it is
 * showing dismisses it. The exit and give rows can be hidden with GONE, which removes them from
 * the popup's size.
 */
package com.zalmeren.gClass.ui.home.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zalmeren.gClass.R;

public class CirclePopupWindow extends PopupWindow implements View.OnClickListener{
	CirclePopupWindowListener mListener;
	public CirclePopupWindow(Activity context, CirclePopupWindowListener listener) {
		super();
		mListener = listener;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.circle_pop_window, null);
		mExitLl = (LinearLayout)conentView.findViewById(R.id.ll_exit_circle);
		mGiveLl = (LinearLayout) conentView.findViewById(R.id.ll_give_circle);

		context.getWindowManager().getDefaultDisplay().getWidth();
		// 设置弹出窗体的 View
		this.setContentView(this.conentView);
		// 设置弹出窗体的宽
		this.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体的高
		this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// 刷新状态
		this.update();
		// On older Android versions a PopupWindow only dismisses on an outside touch or back press
		// when it has a background, so this drawable pairs with setOutsideTouchable above.
		this.setBackgroundDrawable(new BitmapDrawable());
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimationPreview);
		//设置按钮监听事件
		conentView.findViewById(R.id.ll_exit_circle).setOnClickListener(this);
		// The share row has no field, so unlike the exit and give rows it cannot be hidden.
		conentView.findViewById(R.id.ll_share_circle).setOnClickListener(this);
		mGiveLl.setOnClickListener(this);

	}

	/**
	 * Toggles visibility, showing the popup 5 pixels to the right of the anchor's left edge and
	 * directly below it.
	 */
	public void showHideWindow(View parent){
		if (!this.isShowing()) {
			this.showAsDropDown(parent,5,0);
		} else {
			this.dismiss();
		}
	}

	public void setXYshowHideWindow(View parent,int x,int y){
		if (!this.isShowing()) {
			this.showAsDropDown(parent,x,y);
		} else {
			this.dismiss();
		}
	}

	public void hideWindow(){
		this.dismiss();
	}
	private View conentView;

	private LinearLayout mExitLl;
	private LinearLayout mGiveLl;
	public void setShowExitLl(boolean isShow){
		if (isShow){
			mExitLl.setVisibility(View.VISIBLE);
		} else {
			mExitLl.setVisibility(View.GONE);
		}
	}

	public void setShowGiveLl(boolean isShow){
		if (isShow){
			mGiveLl.setVisibility(View.VISIBLE);
		} else {
			mGiveLl.setVisibility(View.GONE);
		}
	}
	@Override
	public void onClick(View v) {
		// A missing listener is tolerated; each listed row still dismisses the popup.
		switch (v.getId()){
			case R.id.ll_exit_circle:
				if (mListener!=null){
					mListener.onExitCircleClicked();
				}
				dismiss();
				break;
			case R.id.ll_share_circle:
				if (mListener!=null){
					mListener.onShare();
				}
				dismiss();
				break;
			case R.id.ll_give_circle:
				if (mListener!=null){
					mListener.onGive();
				}
				dismiss();
				break;
		}
	}

	public interface CirclePopupWindowListener{
		void onExitCircleClicked();
		void onShare();
		void onGive();
	}
}
