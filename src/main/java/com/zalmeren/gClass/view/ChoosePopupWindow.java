/*
 * Drop-down popup offering two options, each reported to a caller-supplied listener. The
 * constructor inflates the layout, configures the window and wires both text options to onClick,
 * which fires the matching callback and then dismisses; every dismissal, including one from an
 * outside touch or from showHideWindow, reaches the listener's OnDismiss through
 * poponDismissListener.
 */
package com.zalmeren.gClass.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalmeren.gClass.R;

public class ChoosePopupWindow extends PopupWindow implements View.OnClickListener {

    private View conentView;
    private TextView mUpTv,mDownTv;
    private ImageView mLeftIv,mRightIv;
    private ChoosePopupWindowListener mListener;

    /**
     * A click produces OnFirstClicked or OnSecondClicked followed by OnDismiss, since onClick
     * dismisses after notifying.
     */
    public interface ChoosePopupWindowListener {
        void OnFirstClicked();
        void OnSecondClicked();
        void OnDismiss();
    }

    /**
     * listener may be null; then option clicks do nothing and the window stays open.
     */
    public ChoosePopupWindow(final Activity context, ChoosePopupWindowListener listener) {
        mListener = listener;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.pop_window_choose, null);

        context.getWindowManager().getDefaultDisplay().getWidth();

        // 设置弹出窗体的View
        this.setContentView(conentView);
        // 设置弹出窗体的宽
        this.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体的高
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // Together with focus, this lets a touch outside the window dismiss it.
        this.setOutsideTouchable(true);
        this.update();
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(new BitmapDrawable());

        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.popwin_anim_style);
        setOnDismissListener(new poponDismissListener());

        // 处理popWindow 显示内容
        mUpTv = (TextView) conentView.findViewById(R.id.tv_choose_lecture);
        mUpTv.setOnClickListener(this);
        mDownTv = (TextView) conentView.findViewById(R.id.tv_choose_circle);
        mDownTv.setOnClickListener(this);

        mLeftIv = (ImageView) conentView.findViewById(R.id.iv_left);
        mRightIv = (ImageView) conentView.findViewById(R.id.iv_right);
    }

    /**
     * 显示或隐藏popupWindow
     */
    public void showHideWindow(View parent) {
        // Toggles the window: called while it is shown, it dismisses it; otherwise it anchors the
        // window below parent, shifted 14 pixels down.
        if (!this.isShowing()) {
            // 以下拉方式显示popupwindow
            this.showAsDropDown(parent, 0, 14);
        } else {
            this.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_choose_lecture:
                if(mListener != null) {
                    mListener.OnFirstClicked();
                    this.dismiss();
                }
                break;
            case R.id.tv_choose_circle:
                if(mListener != null) {
                    mListener.OnSecondClicked();
                    this.dismiss();
                }
                break;
        }
    }

    /**
     * Registered in the constructor, so it covers dismissals from any source, not only from option
     * clicks.
     */
    class poponDismissListener implements OnDismissListener {
        @Override
        public void onDismiss() {
            if(mListener != null) {
                mListener.OnDismiss();
            }
        }
    }
}
