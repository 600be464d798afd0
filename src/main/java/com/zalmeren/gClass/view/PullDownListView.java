/*
 * Adds a hidden loading row as this list's first header and watches each touch gesture. A finger
 * lifted more than 48dp below where it went down, while the top row is showing, calls the listener
 * once and shows the row. Further pulls are ignored until headerRefreshingCompleted hides the row,
 * or for good after setNeedRefresh(false).
 */
package com.zalmeren.gClass.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A ListView that asks for earlier rows when pulled down at its top, showing a loading row until
 * headerRefreshingCompleted.
 */
public class PullDownListView extends android.widget.ListView {
    /**
     * The pull threshold in pixels; at density 2 this is 96px, and the header's top and bottom
     * padding is a quarter of it, 24px.
     */
    private final int mPullDistance;
    private TextView mHeaderTv;
    private RefreshingListener mRefreshListener;
    private boolean mNeedRefresh = true;
    private boolean mRefreshing;
    private float mDownY;

    public interface RefreshingListener {
        void onHeaderRefreshing();
    }

    public PullDownListView(Context context) {
        this(context, null);
    }

    public PullDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPullDistance = (int) (48 * getResources().getDisplayMetrics().density);
        mHeaderTv = new TextView(context);
        mHeaderTv.setGravity(Gravity.CENTER);
        mHeaderTv.setPadding(0, mPullDistance / 4, 0, mPullDistance / 4);
        mHeaderTv.setText("正在加载...");
        mHeaderTv.setVisibility(GONE);
        // Not selectable, so taps on the loading row don't count as item clicks.
        addHeaderView(mHeaderTv, null, false);
    }

    public void setRefreshListener(RefreshingListener listener) {
        mRefreshListener = listener;
    }

    /** With false, pulling down no longer asks for more (there is nothing earlier). */
    public void setNeedRefresh(boolean needRefresh) {
        mNeedRefresh = needRefresh;
    }

    public void headerRefreshingCompleted() {
        mRefreshing = false;
        mHeaderTv.setVisibility(GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getRawY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP && mNeedRefresh && !mRefreshing
                && mRefreshListener != null && ev.getRawY() - mDownY > mPullDistance
                && getFirstVisiblePosition() == 0) {
            // State and row are set before the listener runs, so a listener that finishes at once
            // and calls headerRefreshingCompleted leaves them cleared rather than stuck.
            mRefreshing = true;
            mHeaderTv.setVisibility(VISIBLE);
            mRefreshListener.onHeaderRefreshing();
        }
        // The gesture is always passed on, so the list still scrolls and flings normally.
        return super.onTouchEvent(ev);
    }
}
