// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib): a menu that slides in beside the content.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0, RIGHT = 1;
    public static final int TOUCHMODE_FULLSCREEN = 1, TOUCHMODE_NONE = 2;
    public static final int SLIDING_CONTENT = 1;

    private int mMode = LEFT, mTouchMode = TOUCHMODE_FULLSCREEN, mBehindOffset;
    private View mMenu, mContent;
    private boolean mOpen;
    private float mDownX;

    public SlidingMenu(Context context) {
        super(context);
    }

    /**
     * Any value is stored here, while the library throws for a mode other than LEFT, RIGHT or
     * LEFT_RIGHT, and LEFT_RIGHT is not defined in this stub.
     */
    public void setMode(int mode) {
        mMode = mode;
    }

    public void setTouchModeAbove(int mode) {
        mTouchMode = mode;
    }

    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    /** Puts this view between the activity's content frame and the content it holds. */
    public void attachToActivity(Activity activity, int slideStyle) {
        // slideStyle is ignored and the content frame's first child is always moved in, as for
        // SLIDING_CONTENT; the library throws for other values.
        ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
        mContent = parent.getChildAt(0);
        if (mContent != null) {
            parent.removeView(mContent);
            addView(mContent);
        }
        parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutResId) {
        if (mMenu != null) removeView(mMenu);
        mMenu = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
        mMenu.setVisibility(mOpen ? VISIBLE : GONE);
        addView(mMenu, 0);
    }

    public void toggle() {
        // The menu shows or hides at once, without the sliding animation of the library's toggle.
        mOpen = !mOpen;
        if (mMenu != null) mMenu.setVisibility(mOpen ? VISIBLE : GONE);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (mMenu != null) {
            LayoutParams lp = (LayoutParams) mMenu.getLayoutParams();
            lp.width = Math.max(0, MeasureSpec.getSize(widthSpec) - mBehindOffset);
            lp.gravity = mMode == LEFT ? Gravity.LEFT : Gravity.RIGHT;
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int w = mOpen && mMenu != null ? mMenu.getMeasuredWidth() : 0;
        if (mContent != null) mContent.setTranslationX(mMode == LEFT ? w : -w);
    }

    /** An open menu closes on a tap on the content; a sideways drag opens or closes it unless the mode is NONE. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            return mOpen && mContent != null && isOnContent(ev.getX());
        }
        // Unlike the library, the content does not follow the finger; the release alone decides
        // whether the menu toggles.
        return mTouchMode != TOUCHMODE_NONE && ev.getAction() == MotionEvent.ACTION_MOVE
                && Math.abs(ev.getX() - mDownX) > getWidth() / 10;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            float dx = (ev.getX() - mDownX) * (mMode == LEFT ? 1 : -1);
            if (mOpen ? dx < 0 || Math.abs(dx) < getWidth() / 10 : dx > 0) toggle();
        }
        return true;
    }

    private boolean isOnContent(float x) {
        float left = mContent.getLeft() + mContent.getTranslationX();
        return x >= left && x < left + mContent.getWidth();
    }
}
