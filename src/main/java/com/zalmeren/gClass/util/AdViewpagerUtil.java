/*
 * Builds a banner carousel. The constructor stores the pager, dot row and URLs and hooks page and
 * attach listeners. initVps then makes one ImageView page and one dot per URL, installs a
 * PagerAdapter over them and starts mTurn, which advances one page and reposts itself. Page
 * selection recolours the dots and forwards each page event to the optional listener. Turning
 * stops when the pager leaves its window and resumes on reattach once an adapter exists. setUrls
 * only stores the array, so pages and dots follow it after the next initVps.
 */
package com.zalmeren.gClass.util;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows the banner images of the given URLs in a ViewPager with a row of dots, turning to the next
 * one every few seconds.
 */
public class AdViewpagerUtil {
    /**
     * Milliseconds between turns, and also before the first turn after initVps or a reattach.
     */
    private static final long TURN_DELAY = 4000;
    private Context mContext;
    private ViewPager mViewPager;
    private LinearLayout mDotLayout;
    private int mDotSize;
    private int mDotSpace;
    private String[] mUrls;
    private View[] mDots;
    private OnAdItemClickListener mOnAdItemClickListener;
    private OnAdPageChangeListener mOnAdPageChangeListener;

    private final Runnable mTurn = new Runnable() {
        @Override
        public void run() {
            // Wraps from the last page to the first: with 3 URLs, item 2 goes to (2+1)%3 = 0. With
            // zero or one URL it only reposts, so the loop keeps running.
            if (mUrls != null && mUrls.length > 1) {
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mUrls.length);
            }
            mViewPager.postDelayed(this, TURN_DELAY);
        }
    };

    public interface OnAdItemClickListener {
        void onItemClick(View v, int flag);
    }

    public interface OnAdPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    /** Dot size and space are in dp. */
    public AdViewpagerUtil(Context context, ViewPager viewPager, LinearLayout dotLayout, int dotSize, int dotSpace, String[] urls) {
        mContext = context;
        mViewPager = viewPager;
        mDotLayout = dotLayout;
        // Converted to pixels once here; initVps uses these pixel values for each dot's size and
        // margins.
        mDotSize = DisplayUtil.dip2px(context, dotSize);
        mDotSpace = DisplayUtil.dip2px(context, dotSpace);
        mUrls = urls;
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mOnAdPageChangeListener != null) {
                    mOnAdPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                selectDot(position);
                if (mOnAdPageChangeListener != null) {
                    mOnAdPageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mOnAdPageChangeListener != null) {
                    mOnAdPageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
        mViewPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Restarts only after initVps has set an adapter. Removing first keeps a single
                // pending post.
                if (mViewPager.getAdapter() != null) {
                    mViewPager.removeCallbacks(mTurn);
                    mViewPager.postDelayed(mTurn, TURN_DELAY);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Cancels the pending turn so nothing runs while the pager is detached.
                mViewPager.removeCallbacks(mTurn);
            }
        });
    }

    public void setUrls(String[] urls) {
        mUrls = urls;
    }

    public void setOnAdItemClickListener(OnAdItemClickListener listener) {
        mOnAdItemClickListener = listener;
    }

    public void setOnAdPageChangeListener(OnAdPageChangeListener listener) {
        mOnAdPageChangeListener = listener;
    }

    /** Builds the pages and dots for the current URLs and starts turning. */
    public void initVps() {
        // A null array is treated as empty: no pages, no dots and an adapter with count 0.
        final int count = mUrls == null ? 0 : mUrls.length;
        final ImageView[] pages = new ImageView[count];
        mDots = new View[count];
        // Clears the old dots so repeated calls don't stack a second row.
        mDotLayout.removeAllViews();
        for (int i = 0; i < count; i++) {
            // index copies i, so each click listener reports its own page position as the flag.
            final int index = i;
            pages[i] = new ImageView(mContext);
            pages[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            pages[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnAdItemClickListener != null) {
                        mOnAdItemClickListener.onItemClick(v, index);
                    }
                }
            });
            ImageLoader.getInstance().displayImage(mUrls[i], pages[i]);
            mDots[i] = new View(mContext);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mDotSize, mDotSize);
            // Half the space on each side puts neighbouring dots mDotSpace apart, e.g. 8 px
            // becomes 4 + 4.
            lp.leftMargin = mDotSpace / 2;
            lp.rightMargin = mDotSpace / 2;
            mDotLayout.addView(mDots[i], lp);
        }
        // The adapter captures this call's pages and count, so a later setUrls leaves it
        // unchanged.
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return count;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each position maps to one prebuilt view that is added on demand and removed in
                // destroyItem, so a view is in the container at most once.
                container.addView(pages[position]);
                return pages[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Lights the first dot to match page 0 at build time.
        selectDot(0);
        // Removing before posting leaves one pending turn even after repeated initVps calls.
        mViewPager.removeCallbacks(mTurn);
        mViewPager.postDelayed(mTurn, TURN_DELAY);
    }

    private void selectDot(int position) {
        // Builds a fresh oval for every dot on each selection. Before initVps, mDots is null and
        // the loop does nothing.
        for (int i = 0; mDots != null && i < mDots.length; i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // The selected dot is opaque white, and the others are white with alpha 0x80, about
            // half.
            dot.setColor(i == position ? 0xFFFFFFFF : 0x80FFFFFF);
            mDots[i].setBackground(dot);
        }
    }
}
