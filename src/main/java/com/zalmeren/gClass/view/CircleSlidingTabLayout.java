/*
 * Wires a ViewPager to a tab strip. setViewPager installs an adapter over the given fragment list,
 * then hands the pager to the parent tab layout, which asks getTabTitle for each tab's label.
 */
package com.zalmeren.gClass.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.zalmeren.gClass.slidingtablayout.view.SlidingTabLayout;

import java.util.ArrayList;

/**
 * The tab row of a circle's shared sources: it gives the pager its fragments and titles.
 */
public class CircleSlidingTabLayout extends SlidingTabLayout {
    private String[] mTitles;

    public CircleSlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager, String[] titles, FragmentActivity activity, final ArrayList<Fragment> fragments) {
        // Stored before the pager is passed on, so getTabTitle has the titles whenever the parent
        // asks.
        mTitles = titles;
        viewPager.setAdapter(new FragmentPagerAdapter(activity.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        setViewPager(viewPager);
    }

    @Override
    protected String getTabTitle(PagerAdapter adapter, int position) {
        // position indexes titles directly; fewer titles than fragments throws
        // ArrayIndexOutOfBoundsException.
        return mTitles[position];
    }
}
