/*
 * A full-width popup menu with a delete and a cancel button, both of which report to one click
 * listener that the caller supplies and that must tell them apart by view id. The constructor
 * inflates chat_popup_window, binds both buttons and sets the size, focus, animation and a
 * semi-transparent background. A touch listener on the inflated root dismisses the window when a
 * finger lifts above or below the inner chat_popup_layout block.
 */
package com.zalmeren.gClass.ui.message;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.zalmeren.gClass.R;

public class ChatPopWindow extends PopupWindow {
    private Button mDelete;
    private Button mCancle;
    private View mMenuView;
    public ChatPopWindow(Context context, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.chat_popup_window, null);
        mDelete = (Button) mMenuView.findViewById(R.id.btn_delete);
        mCancle = (Button) mMenuView.findViewById(R.id.btn_cancle);
        // 取消按钮
        mCancle.setOnClickListener(itemsOnClick);
        // 设置按钮监听
        mDelete.setOnClickListener(itemsOnClick);
        // 设置弹出窗口的内容
        this.setContentView(mMenuView);
        // 设置弹出窗口可获得焦点
        this.setFocusable(true);
        // 设置弹出窗口的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗口的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗口的动画
        this.setAnimationStyle(R.style.Chat_Popwindow);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置弹出窗口的背景
        this.setBackgroundDrawable(dw);
        // 点击弹出布局之外的区域时关闭窗口
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // The bounds of the inner block are read again on each touch, so they follow its
                // laid-out position rather than a value fixed at construction.
                int height = mMenuView.findViewById(R.id.chat_popup_layout).getTop();
                int bottom = mMenuView.findViewById(R.id.chat_popup_layout).getBottom();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Only a lift from top to bottom inclusive keeps the window open; with top 300
                    // and bottom 600, a lift at y 250 or 650 dismisses it, while y 300 or 600 does
                    // not.
                    if (y < height) {
                        dismiss();
                    } else if (y > bottom) {
                        dismiss();
                    }
                }
                // Returning true consumes ACTION_DOWN, and Android only sends the later ACTION_UP
                // to a listener that consumed the down event.
                return true;
            }
        });
    }
}
