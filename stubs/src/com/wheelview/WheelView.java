// Stand-in for the WheelView library (com.wheelview): a wheel showing the adapter's items around the current one.
package com.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.wheelview.adapter.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();
    private final List<OnWheelClickedListener> mClickingListeners = new ArrayList<>();
    private NumericWheelAdapter mAdapter;
    private int mCurrentItem;
    private float mDownY, mLastY;
    private boolean mDragged;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setViewAdapter(NumericWheelAdapter adapter) {
        mAdapter = adapter;
        mCurrentItem = Math.max(0, Math.min(mCurrentItem, adapter.getItemsCount() - 1));
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        if (mAdapter == null || mAdapter.getItemsCount() == 0) return;
        // An index out of range is clamped to the first or last item here (with 10 items, 12 gives
        // 9); the library's non-cyclic wheel ignores it instead.
        index = Math.max(0, Math.min(index, mAdapter.getItemsCount() - 1));
        if (index == mCurrentItem) return;
        int old = mCurrentItem;
        mCurrentItem = index;
        invalidate();
        for (OnWheelChangedListener l : mChangingListeners) l.onChanged(this, old, index);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        mClickingListeners.add(listener);
    }

    private float itemHeight() {
        return Math.max(1, getHeight() / (float) VISIBLE_ITEMS);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int h = (int) (VISIBLE_ITEMS * mPaint.getTextSize() * 2);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), resolveSize(h, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mAdapter == null) return;
        float h = itemHeight(), cx = getWidth() / 2f;
        for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
            int index = mCurrentItem + i;
            if (index < 0 || index >= mAdapter.getItemsCount()) continue;
            mPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            float y = getHeight() / 2f + i * h - (mPaint.ascent() + mPaint.descent()) / 2;
            canvas.drawText(mAdapter.getItemText(index).toString(), cx, y, mPaint);
        }
    }

    /** A drag moves one item per item height; a tap picks the item under the finger. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = event.getY();
                mDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getY() - mDownY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    mDragged = true;
                }
                // Dragging jumps whole items as the finger passes each item height, with no smooth
                // offset, fling or snap as in the library's wheel.
                int steps = (int) ((mLastY - event.getY()) / itemHeight());
                if (steps != 0) {
                    mLastY -= steps * itemHeight();
                    setCurrentItem(mCurrentItem + steps);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!mDragged && mAdapter != null) {
                    // A tap on the middle item is reported too, while the library reports only
                    // taps on items above or below it.
                    int index = mCurrentItem + Math.round((event.getY() - getHeight() / 2f) / itemHeight());
                    if (index >= 0 && index < mAdapter.getItemsCount()) {
                        for (OnWheelClickedListener l : mClickingListeners) l.onItemClicked(this, index);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
