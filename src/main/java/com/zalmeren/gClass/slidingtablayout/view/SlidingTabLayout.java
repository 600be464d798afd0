/*
 * Builds one TextView per adapter page in a horizontal row and draws a 2dp bar under the selected
 * tab. Each tab has weight 1, so all tabs share the width equally. setViewPager registers a page
 * listener and fills the row. Both that listener and tab taps go through select, which keeps
 * mSelected, the text colours and the bar in step with the pager.
 */
package com.zalmeren.gClass.slidingtablayout.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tab titles over a ViewPager, each taking an equal share of the width; the selected one
 * is green and underlined, and a tap turns the pager to it.
 */
public class SlidingTabLayout extends LinearLayout {
    /**
     * Colours are ARGB ints with full alpha.
     */
    private static final int SELECTED = 0xFF2BB38A;
    private static final int NORMAL = 0xFF434343;
    private final Paint mIndicatorPaint = new Paint();
    private final int mIndicatorHeight;
    private ViewPager mViewPager;
    private int mSelected;

    /** Implemented by the pager's adapter: the title of each tab. */
    public interface TabItemName {
        String getTabName(int position);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw by default; without this line the indicator bar would never be
        // drawn.
        setWillNotDraw(false);
        // 2dp in pixels, truncated; for example, a density of 3 gives 6 px.
        mIndicatorHeight = (int) (2 * getResources().getDisplayMetrics().density);
        mIndicatorPaint.setColor(SELECTED);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        populateTabs();
    }

    /** Reads the tab titles again (after they changed). */
    public void updateViewPager(ViewPager viewPager) {
        // Unlike setViewPager, this adds no page listener, so calling it repeatedly does not stack
        // listeners.
        mViewPager = viewPager;
        populateTabs();
    }

    protected String getTabTitle(PagerAdapter adapter, int position) {
        // An adapter that implements TabItemName takes precedence over getPageTitle; a null page
        // title becomes an empty string.
        if (adapter instanceof TabItemName) {
            return ((TabItemName) adapter).getTabName(position);
        }
        CharSequence title = adapter.getPageTitle(position);
        return title == null ? "" : title.toString();
    }

    protected void populateTabs() {
        removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        // A pager with no adapter gets no tabs.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, pad, 0, pad);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setText(getTabTitle(adapter, i));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives each tab an equal share of the row.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Runs after the rebuild so the new TextViews get their colours and the bar matches the
        // pager's current page.
        select(mViewPager.getCurrentItem());
    }

    private void select(int position) {
        mSelected = position;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? SELECTED : NORMAL);
        }
        // Redraws so onDraw moves the bar to the new tab.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getChildAt returns null when mSelected has no matching tab, for example before any tabs
        // exist, and then no bar is drawn.
        View tab = getChildAt(mSelected);
        if (tab != null) {
            // The bar spans the tab's left and right edges along the bottom mIndicatorHeight
            // pixels of the row.
            canvas.drawRect(tab.getLeft(), getHeight() - mIndicatorHeight, tab.getRight(), getHeight(), mIndicatorPaint);
        }
    }
}
