// Stand-in for the PDFView library (com.joanzapata.pdfview): PDFBox counts pages; each is drawn as a plain placeholder.
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.joanzapata.pdfview.listener.OnDrawListener;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import java.io.File;
import java.io.IOException;

public class PDFView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector mGestures;
    private float[] mPageRatios = new float[0];
    private int mPage;
    private boolean mSwipeVertical, mEnableSwipe = true;
    private OnPageChangeListener mOnPageChange;
    private OnDrawListener mOnDraw;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(16 * getResources().getDisplayMetrics().density);
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // A fling turns one page, with no continuous scrolling, dragging or zoom as in the
                // library.
                if (!mEnableSwipe || e1 == null) return false;
                float d = mSwipeVertical ? e1.getY() - e2.getY() : e1.getX() - e2.getX();
                float across = mSwipeVertical ? e1.getX() - e2.getX() : e1.getY() - e2.getY();
                if (Math.abs(d) < Math.abs(across)) return false;
                jumpTo(mPage + (d > 0 ? 1 : -1));
                return true;
            }
        });
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File file;
        private int defaultPage = 1;
        private OnPageChangeListener onPageChange;
        private OnLoadCompleteListener onLoad;
        private OnDrawListener onDraw;
        private boolean swipeVertical, enableSwipe = true;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChange = listener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoad = listener;
            return this;
        }

        public Configurator onDraw(OnDrawListener listener) {
            onDraw = listener;
            return this;
        }

        /** No minimap: pages are not zoomed. */
        public Configurator showMinimap(boolean show) {
            return this;
        }

        public Configurator swipeVertical(boolean vertical) {
            swipeVertical = vertical;
            return this;
        }

        public Configurator enableSwipe(boolean enable) {
            enableSwipe = enable;
            return this;
        }

        /** Reads the page count and sizes; a file that can't be read shows no pages. */
        public void load() {
            float[] ratios;
            // PDFBox reads the file on the calling thread, where the library decodes it in a
            // background task.
            try (PDDocument doc = PDDocument.load(file)) {
                ratios = new float[doc.getNumberOfPages()];
                for (int i = 0; i < ratios.length; i++) {
                    PDRectangle box = doc.getPage(i).getMediaBox();
                    ratios[i] = box.getHeight() / box.getWidth();
                }
            } catch (IOException | RuntimeException e) {
                ratios = new float[0];
            }
            final float[] pages = ratios;
            // as the library does, the answer comes on the main thread whichever thread loads
            new Handler(Looper.getMainLooper()).post(() -> {
                mPageRatios = pages;
                mOnPageChange = onPageChange;
                mOnDraw = onDraw;
                mSwipeVertical = swipeVertical;
                mEnableSwipe = enableSwipe;
                mPage = 0;
                if (onLoad != null) onLoad.loadComplete(pages.length);
                jumpTo(defaultPage);
            });
        }
    }

    /**
     * Private here, so the app cannot change the page directly, unlike the library's public
     * jumpTo.
     */
    private void jumpTo(int page) {
        if (page < 1 || page > mPageRatios.length || page == mPage) return;
        mPage = page;
        invalidate();
        if (mOnPageChange != null) mOnPageChange.onPageChanged(page, mPageRatios.length);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestures.onTouchEvent(event);
    }

    /** A white page of the page's proportions, fitted to the view, with its number on it. */
    @Override
    protected void onDraw(Canvas canvas) {
        if (mPage < 1) return;
        float ratio = mPageRatios[mPage - 1];
        float w = Math.min(getWidth(), getHeight() / ratio), h = w * ratio;
        float left = (getWidth() - w) / 2, top = (getHeight() - h) / 2;
        canvas.drawColor(Color.LTGRAY);
        mPaint.setColor(Color.WHITE);
        canvas.drawRect(left, top, left + w, top + h, mPaint);
        mPaint.setColor(Color.DKGRAY);
        canvas.drawText(mPage + " / " + mPageRatios.length, getWidth() / 2f, getHeight() / 2f, mPaint);
        if (mOnDraw != null) {
            canvas.translate(left, top);
            mOnDraw.onLayerDrawn(canvas, w, h, mPage);
        }
    }
}
