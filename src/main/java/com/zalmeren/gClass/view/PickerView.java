/*
 * Draws up to seven items centred on mCurrentSelected, all shifted vertically by mMoveLen, the
 * drag in progress. A drag changes mMoveLen, and each time it passes half a row the selection
 * steps and the offset moves back by a row. On release the offset resets and performSelect reports
 * the item. indexAt handles wrapping when looping and the ends when not. Subclasses can set the
 * protected sizes, paddings and looping.
 */
package com.zalmeren.gClass.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text items: the selected one large in the middle, its neighbours smaller and fainter
 * above and below. Dragging turns the wheel; on release the middle item is selected.
 */
public class PickerView extends View {
    protected List<String> mData = new ArrayList<String>();
    protected int mCurrentSelected;
    protected float mMaxTextSize;
    protected float mMinTextSize;
    protected float mTextSpace;
    protected int mLeftPadding, mRightPadding, mTopPadding, mBottomPadding;
    protected boolean mLoop;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The vertical drag offset in pixels; after each move it lies between -mTextSpace/2 and
     * +mTextSpace/2.
     */
    private float mMoveLen;
    private float mLastY;
    private onSelectListener mSelectListener;

    public interface onSelectListener {
        void onSelect(String text);
    }

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mMaxTextSize = 18 * density;
        mMinTextSize = 10 * density;
        mTextSpace = 36 * density;
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(0xFF2BB38A);
    }

    public void setData(List<String> data) {
        mData = data;
        // Keeps the selection inside the new list; an empty list gives 0.
        mCurrentSelected = Math.min(mCurrentSelected, Math.max(0, data.size() - 1));
        invalidate();
    }

    public void setmCurrentSelected(int selected) {
        mCurrentSelected = selected;
        invalidate();
    }

    public int getCurrentSelected() {
        return mCurrentSelected;
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    protected void performSelect() {
        // With an empty list nothing is reported.
        if (mSelectListener != null && !mData.isEmpty()) {
            mSelectListener.onSelect(mData.get(mCurrentSelected));
        }
    }

    /** The index of the item that many steps from the selected one, or -1 past an end. */
    private int indexAt(int offset) {
        int size = mData.size();
        int index = mCurrentSelected + offset;
        if (mLoop && size > 0) {
            // The second modulo turns negative remainders positive: with size 5, index -1 gives 4.
            return ((index % size) + size) % size;
        }
        return index >= 0 && index < size ? index : -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mPaint.setTextSize(mMaxTextSize);
        float textWidth = 0;
        for (String s : mData) {
            textWidth = Math.max(textWidth, mPaint.measureText(s));
        }
        // Asks for the widest item at the largest size and five rows of height, plus paddings.
        setMeasuredDimension(resolveSize((int) textWidth + mLeftPadding + mRightPadding, widthMeasureSpec),
                resolveSize((int) (mTextSpace * 5) + mTopPadding + mBottomPadding, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        // Three items are drawn on each side of the selection; at three rows' distance the scale
        // reaches 0.
        for (int offset = -3; offset <= 3; offset++) {
            int index = indexAt(offset);
            if (index < 0) {
                continue;
            }
            // The scale is 1 at the centre and falls linearly to 0 three rows away. For example,
            // with mTextSpace 36, offset 1 and mMoveLen 0, the distance is 36, the scale is 2/3
            // and the alpha is 60 + 130 = 190.
            float distance = Math.abs(offset * mTextSpace + mMoveLen);
            float scale = Math.max(0, 1 - distance / (mTextSpace * 3));
            mPaint.setTextSize(mMinTextSize + (mMaxTextSize - mMinTextSize) * scale);
            mPaint.setAlpha((int) (60 + 195 * scale));
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            // Subtracting half of ascent plus descent centres the glyphs vertically on the row's
            // line.
            float y = centerY + offset * mTextSpace + mMoveLen - (fm.ascent + fm.descent) / 2;
            canvas.drawText(mData.get(index), centerX, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                // Stops the parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                mMoveLen += event.getY() - mLastY;
                mLastY = event.getY();
                // Dragging down past half a row selects the previous item and moves the offset
                // back by one row; without looping, this stops at the first item.
                while (mMoveLen > mTextSpace / 2 && indexAt(-1) >= 0) {
                    mCurrentSelected = indexAt(-1);
                    mMoveLen -= mTextSpace;
                }
                while (mMoveLen < -mTextSpace / 2 && indexAt(1) >= 0) {
                    mCurrentSelected = indexAt(1);
                    mMoveLen += mTextSpace;
                }
                // At an end the offset is held within half a row, so the wheel cannot be dragged
                // past the last item.
                mMoveLen = Math.max(-mTextSpace / 2, Math.min(mTextSpace / 2, mMoveLen));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps the selected item back to the centre before reporting it.
                mMoveLen = 0;
                invalidate();
                performSelect();
                break;
        }
        return true;
    }
}
