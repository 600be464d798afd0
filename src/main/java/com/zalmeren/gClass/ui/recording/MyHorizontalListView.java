/*
 * Horizontal list that scrolls to a computed offset on selection, slows flings and keeps its
 * parent from intercepting touches during drags. setPara supplies the item geometry that
 * setSelection needs. setPlaying switches the fling damping used by onFling.
 */
package com.zalmeren.gClass.ui.recording;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zalmeren.gClass.view.HorizontalListView;

public class MyHorizontalListView extends HorizontalListView {
    private int width;
    private int size;
    private int kong;
    private int margin;
    private int error;
    private boolean isPlaying = false;
    private int selectIndex;
    private int positionX;
    private int x = 4;

    public MyHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Must be called before setSelection; with all values at 0 the scroll target is always 0.
     */
    public void setPara(int width, int size, int kong, int margin, int error) {
        this.width = width;
        this.size = size;
        this.kong = kong;
        this.margin = margin;
        this.error = error;
    }

    public void setPlaying(boolean mPlay, int index) {
        this.isPlaying = mPlay;
        selectIndex = index;
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        getParent().requestDisallowInterceptTouchEvent(false);
        // This reduces to position * (width + margin + error). For example, width 100, margin 10,
        // error 2 and position 3 give 336.
        positionX = (position - 1) * width + margin * position + width + error * position;

        // Upper bound for the offset. With size 5, width 100, kong 50 and margin 10 it is 500 +
        // 100 + 60 = 660, so larger offsets are clamped to 660.
        int maxX = size * width + kong * 2 + (size + 1) * (margin - 0);

        if (positionX <= 0) {
            positionX = 0;
        }
        if (positionX > maxX) {
            positionX = maxX;
        }

        // The scroll runs 100 ms later on the view's message queue and reads positionX as it
        // stands then. A newer setSelection call within that time therefore changes the target of
        // the pending scroll too.
        postDelayed(new Runnable() {

            @Override
            public void run() {
                MyHorizontalListView.this.scrollTo(positionX);
            }
        }, 100);
    }

    @Override
    protected boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                              float velocityY) {
        requestDisallowInterceptTouchEvent(true);
        // Not playing: the fling velocity is divided by 4. Playing: it is divided by |velocityX| /
        // 10 (at least 1), so about 10 is passed on in the fling direction, e.g. 2000 / 200.
        x = 4;
        if (isPlaying) {
            x = Math.max(1, Math.abs((int) velocityX / 10));
        }
        return super.onFling(e1, e2, velocityX / x, velocityY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Down and move stop the parent from intercepting, so horizontal drags stay with this
        // list; only up hands control back.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);

                break;
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.onTouchEvent(ev);
    }


}
