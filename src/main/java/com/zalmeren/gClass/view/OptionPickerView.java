package com.zalmeren.gClass.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A PickerView whose text sizes, paddings and spacing the caller sets, and which reports the
 * selected position.
 */
public class OptionPickerView extends PickerView {
    private onSelectListener mPosListener;

    public interface onSelectListener {
        void onSelect(int pos);
    }

    public OptionPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sizes in pixels: the middle and the smallest text size, paddings, looping, and the row spacing. */
    public void setPara(int maxTextSize, int minTextSize, int left, int right, int top, int bottom,
                        boolean loop, int textSpace) {
        mMaxTextSize = maxTextSize;
        mMinTextSize = minTextSize;
        mLeftPadding = left;
        mRightPadding = right;
        mTopPadding = top;
        mBottomPadding = bottom;
        mLoop = loop;
        mTextSpace = textSpace;
        requestLayout();
    }

    public void setOnSelectListener(onSelectListener listener) {
        mPosListener = listener;
    }

    @Override
    protected void performSelect() {
        super.performSelect();
        if (mPosListener != null) {
            mPosListener.onSelect(getCurrentSelected());
        }
    }
}
