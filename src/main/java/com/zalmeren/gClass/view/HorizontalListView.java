/*
 * Lays out adapter items side by side from a horizontal offset, mCurrentX, and rebuilds every
 * child on each layout pass. Touches go through a GestureDetector: a drag shifts mCurrentX, and a
 * fling starts the Scroller. Either change only requests a layout, and onLayout then reads the
 * Scroller, clamps the offset and places the visible items. While the Scroller runs, onLayout
 * posts another layout request, so an animation advances one layout at a time until it ends. The
 * listener hears each change among touch scroll, fling and idle.
 */
package com.zalmeren.gClass.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * A list laid out left to right, scrolled and flung sideways. Its items are taken to be of one
 * width (that of the first item).
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter mAdapter;
    private final Scroller mScroller;
    private final GestureDetector mGesture;
    /**
     * Holds the children detached at the start of a layout pass, which are offered back to the
     * adapter as convert views; onLayout clears it at the end, so views nobody claimed are
     * dropped.
     */
    private final LinkedList<View> mRecycled = new LinkedList<View>();
    private final int mTouchSlop;
    /**
     * The number of pixels of the list scrolled past the left edge; onLayout keeps it within
     * 0..getMaxX().
     */
    private int mCurrentX;
    /**
     * 0 means the items are not yet measured; the next onLayout then measures item 0 to set it.
     */
    private int mItemWidth;
    private int mFirstPosition;
    /**
     * -1 together with mFirstPosition 0 marks an empty list.
     */
    private int mLastPosition = -1;
    private int mSelection;
    private float mDownX;
    private float mDistance;
    private boolean mIsStopScroll;
    /**
     * While stopping is on, onLayout holds mCurrentX within mStopBaseX..mStopBaseX + mMoveLength.
     */
    private int mStopBaseX;
    private int mMoveLength;
    private OnScrollStateChangedListener mScrollStateListener;
    private OnScrollStateChangedListener.ScrollState mScrollState = OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Resetting the width makes the next layout measure item 0 again, since new data may
            // have items of another width.
            mItemWidth = 0;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public interface OnScrollStateChangedListener {
        enum ScrollState {SCROLL_STATE_IDLE, SCROLL_STATE_TOUCH_SCROLL, SCROLL_STATE_FLING}

        void onScrollStateChanged(ScrollState scrollState);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch halts a running fling or smooth scroll where it is.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, so the offset grows and later
                // items come into view.
                mCurrentX += (int) distanceX;
                setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL);
                requestLayout();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return HorizontalListView.this.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Hit-tests by x only: the tap goes to the child whose left-to-right span contains
                // it.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        // Children are added in position order starting at mFirstPosition, so
                        // child i shows that position plus i.
                        int position = mFirstPosition + i;
                        performItemClick(child, position, mAdapter.getItemId(position));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
        mScrollStateListener = listener;
    }

    private void setScrollState(OnScrollStateChangedListener.ScrollState state) {
        // Only a real change reaches the listener, so repeated scroll events report TOUCH_SCROLL
        // once.
        if (mScrollState != state) {
            mScrollState = state;
            if (mScrollStateListener != null) {
                mScrollStateListener.onScrollStateChanged(state);
            }
        }
    }

    /** How far the last touch moved sideways (negative: to the left, towards later items). */
    public float getDistance() {
        return mDistance;
    }

    /** While stopped, the list may only move forward, by at most moveLength from where it is. */
    public void setmIsStopScroll(boolean isStopScroll, int moveLength) {
        mIsStopScroll = isStopScroll;
        // The base is the offset at the time of the call, so with moveLength 100 at offset 300,
        // onLayout keeps mCurrentX within 300..400.
        mStopBaseX = mCurrentX;
        mMoveLength = moveLength;
    }

    /** Scrolls smoothly so that x pixels of the list lie left of the view. */
    public void scrollTo(int x) {
        if (mIsStopScroll) {
            // With stopping on, the target becomes the new base, so the clamp in onLayout is
            // measured from where the scroll ends.
            mStopBaseX = x;
        }
        // The Scroller only computes positions; onLayout reads them, so the layout request is what
        // starts the animation.
        mScroller.startScroll(mCurrentX, 0, x - mCurrentX, 0);
        requestLayout();
    }

    protected boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The velocity is negated because the offset moves opposite to the finger: a leftward
        // fling (negative velocityX) raises mCurrentX, within 0..getMaxX().
        mScroller.fling(mCurrentX, 0, (int) -velocityX, 0, 0, getMaxX(), 0, 0);
        setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING);
        requestLayout();
        return true;
    }

    private int getMaxX() {
        // The total item width minus the view width, never below 0; for example, 10 items of 120
        // px in a 480 px view give 720.
        return Math.max(0, (mAdapter == null ? 0 : mAdapter.getCount()) * mItemWidth - getWidth());
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        mCurrentX = 0;
        // Runs the same reset as a data change: the item width is measured again and a layout is
        // requested.
        mObserver.onChanged();
    }

    @Override
    public View getSelectedView() {
        // When the selection is not among the visible children, the index is out of range and
        // getChildAt returns null.
        return getChildAt(mSelection - mFirstPosition);
    }

    @Override
    public void setSelection(int position) {
        mSelection = position;
        // Uses the current mItemWidth, which is 0 before the first layout, so a selection made
        // that early scrolls to 0.
        scrollTo(position * mItemWidth);
    }

    @Override
    public int getFirstVisiblePosition() {
        return mFirstPosition;
    }

    @Override
    public int getLastVisiblePosition() {
        return mLastPosition;
    }

    private View obtainView(int position) {
        // Takes the oldest detached view, or null when none is left, which lets the adapter build
        // a new one.
        View child = mAdapter.getView(position, mRecycled.poll(), this);
        LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            // By default an item fills the height and picks its own width.
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, -1, lp, true);
        // A positive explicit width is measured exactly; otherwise the width is left
        // unconstrained. The height is always the view's height.
        child.measure(lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        return child;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            // Every pass rebuilds the children from scratch, and the old ones are kept here for
            // reuse.
            mRecycled.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        if (count == 0) {
            mFirstPosition = 0;
            mLastPosition = -1;
            return;
        }
        // computeScrollOffset returns true while an animation runs, and advances it to the current
        // time.
        if (mScroller.computeScrollOffset()) {
            mCurrentX = mScroller.getCurrX();
        }
        if (mItemWidth == 0) {
            View first = obtainView(0);
            // Kept at least 1 so that the division by mItemWidth below cannot divide by zero.
            mItemWidth = Math.max(1, first.getMeasuredWidth());
            removeViewInLayout(first);
            mRecycled.add(first);
        }
        if (mIsStopScroll) {
            // The stop window is applied first, and the list bounds on the next line still win.
            mCurrentX = Math.max(mStopBaseX, Math.min(mStopBaseX + mMoveLength, mCurrentX));
        }
        mCurrentX = Math.max(0, Math.min(getMaxX(), mCurrentX));
        // For example, with mCurrentX 250 and an item width of 100, the first position is 2 and x
        // is -50, so item 2 starts half hidden at the left edge.
        mFirstPosition = mCurrentX / mItemWidth;
        int x = mFirstPosition * mItemWidth - mCurrentX;
        int position = mFirstPosition;
        // Stops once the next item would start past the right edge or the items run out.
        for (; position < count && x < getWidth(); position++) {
            View child = obtainView(position);
            child.layout(x, 0, x + mItemWidth, getHeight());
            x += mItemWidth;
        }
        mLastPosition = position - 1;
        // Detached views that no position reused are dropped here.
        mRecycled.clear();
        if (!mScroller.isFinished()) {
            // Posting the next layout keeps the animation going; no further layout is posted once
            // the Scroller is finished.
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        } else if (mScrollState == OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING) {
            // A fling that has ended reports idle. A touch scroll ends instead in onTouchEvent on
            // up.
            setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The down is fed to the detector here because, if a child takes the gesture, onTouchEvent
        // never sees it. It halts a fling and records where the touch began.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mGesture.onTouchEvent(ev);
        }
        // The list takes the gesture over only once the finger has moved sideways more than the
        // touch slop, so taps stay with the children.
        return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mTouchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Records the start here too, for touches that no child claimed.
            mDownX = ev.getX();
        }
        mGesture.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // Negative when the finger moved left.
            mDistance = ev.getX() - mDownX;
            // The detector has already handled this up, so if it started a fling the Scroller is
            // running and the state stays FLING until onLayout sees the fling end.
            if (mScroller.isFinished()) {
                setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
            }
        }
        return true;
    }
}
