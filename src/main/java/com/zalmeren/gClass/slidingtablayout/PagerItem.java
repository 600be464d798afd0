package com.zalmeren.gClass.slidingtablayout;

import android.support.v4.app.Fragment;

/**
 * One tab of a pager: its title and its fragment.
 */
public class PagerItem {
    private final String mTitle;
    private final Fragment mFragment;

    public PagerItem(String title, Fragment fragment) {
        mTitle = title;
        mFragment = fragment;
    }

    public String getTitle() {
        return mTitle;
    }

    public Fragment getFragment() {
        return mFragment;
    }
}
