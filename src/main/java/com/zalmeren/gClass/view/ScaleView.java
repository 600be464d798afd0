/*
 * Shows the drawable through mMatrix, which only ever holds a uniform scale and a translation. fit
 * resets the matrix whenever the drawable or the view size changes. Pinches scale it about the
 * fingers' focus, between the fitted scale and four times that, and one-finger moves translate it.
 * Every change goes through apply, which re-centres or clamps the picture before handing the
 * matrix to the view.
 */
package com.zalmeren.gClass.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture starts fitted to the view and can be pinched larger (up to 4 times)
 * and dragged.
 */
public class ScaleView extends ImageView {
    private static final float MAX_SCALE = 4f;
    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private float mFitScale = 1f;
    private float mLastX, mLastY;

    public ScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = currentScale();
                // Clamps the step so the resulting scale stays within mFitScale and 4 × mFitScale:
                // with fit 0.5, current 1.8 and a pinch factor of 1.5, the upper bound is 2.0 /
                // 1.8 ≈ 1.11, so the scale becomes 2.0.
                float factor = Math.max(mFitScale / scale, Math.min(mFitScale * MAX_SCALE / scale, detector.getScaleFactor()));
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
    }

    private float currentScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        // The X scale stands for the whole scale because the matrix is never rotated or skewed.
        return values[Matrix.MSCALE_X];
    }

    /** Fits the picture into the view, centred. */
    private void fit() {
        Drawable d = getDrawable();
        // Before the first layout the width is 0 and nothing is fitted; onSizeChanged fits the
        // picture once the view is sized.
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
            return;
        }
        // The smaller ratio makes the whole picture fit: a 2160×1080 picture in a 1080×1920 view
        // gets 0.5, is drawn 1080×540 and is moved down 690px to centre it.
        mFitScale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
        mMatrix.setScale(mFitScale, mFitScale);
        mMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * mFitScale) / 2,
                (getHeight() - d.getIntrinsicHeight() * mFitScale) / 2);
        setImageMatrix(mMatrix);
    }

    /** Keeps the picture over the view (or centred where it is smaller) and shows it. */
    private void apply() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(r);
        float dx = r.width() <= getWidth() ? (getWidth() - r.width()) / 2 - r.left
                : Math.max(getWidth() - r.right, Math.min(-r.left, 0));
        float dy = r.height() <= getHeight() ? (getHeight() - r.height()) / 2 - r.top
                : Math.max(getHeight() - r.bottom, Math.min(-r.top, 0));
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
            mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
            apply();
        }
        // When the first finger lifts, the second finger's position is taken, so the next move
        // doesn't make the picture jump.
        int i = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        mLastX = event.getX(i);
        mLastY = event.getY(i);
        return true;
    }
}
