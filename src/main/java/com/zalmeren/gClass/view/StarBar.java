/*
 * Draws one five-pointed star path sized to the view's height. It then paints that path five times
 * side by side in grey. Each copy is clipped to the filled fraction of the mark and painted over
 * in amber.
 */
package com.zalmeren.gClass.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Five stars showing a mark from 0 to 5, part-filled for fractions.
 */
public class StarBar extends View {
    private static final int COUNT = 5;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mStar = new Path();
    private float mStarMark;

    public StarBar(Context context) {
        super(context);
    }

    public StarBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStarMark(float mark) {
        // Marks outside 0..5 are clamped, so a mark of 7 draws five full stars and -1 draws none.
        mStarMark = Math.max(0, Math.min(COUNT, mark));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (14 * getResources().getDisplayMetrics().density);
        // Five stars of 14dp plus four gaps of half a star: at density 2, 5 × 28 + 4 × 14 = 196px
        // wide and 28px tall.
        setMeasuredDimension(resolveSize(size * COUNT + size / 2 * (COUNT - 1), widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = getHeight();
        float step = size * 1.5f;
        mStar.reset();
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI / 5 * i - Math.PI / 2;
            // Ten points alternate between the outer radius (half the height) and the inner radius
            // (a fifth of it), 36° apart, starting straight up.
            float r = i % 2 == 0 ? size / 2 : size / 5;
            float x = (float) (size / 2 + r * Math.cos(angle));
            float y = (float) (size / 2 + r * Math.sin(angle));
            if (i == 0) mStar.moveTo(x, y);
            else mStar.lineTo(x, y);
        }
        mStar.close();
        for (int i = 0; i < COUNT; i++) {
            canvas.save();
            canvas.translate(i * step, 0);
            mPaint.setColor(0xFFDDDDDD);
            canvas.drawPath(mStar, mPaint);
            // With mark 3.5, star 3 gets 0.5 and is filled over its left half; star 4 gets -0.5
            // and stays grey.
            float fill = Math.min(1, mStarMark - i);
            if (fill > 0) {
                canvas.clipRect(0, 0, size * fill, size);
                mPaint.setColor(0xFFFFB400);
                canvas.drawPath(mStar, mPaint);
            }
            canvas.restore();
        }
    }
}
