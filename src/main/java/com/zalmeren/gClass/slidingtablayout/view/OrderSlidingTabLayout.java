package com.zalmeren.gClass.slidingtablayout.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tab row of the order, bought and sort screens (same behaviour as SlidingTabLayout).
 */
public class OrderSlidingTabLayout extends SlidingTabLayout {

    public OrderSlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
