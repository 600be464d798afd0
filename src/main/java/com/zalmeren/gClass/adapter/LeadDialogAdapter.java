/*
 * Serves caller-built views as ViewPager pages, using the view itself as the page key.
 */
package com.zalmeren.gClass.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 录制引导对话框的分页：每页一个已填好的视图
 */
public class LeadDialogAdapter extends PagerAdapter {
    /**
     * Starts empty, so the pager shows no pages until setViews is called.
     */
    private List<View> mViews = new ArrayList<>();

    public LeadDialogAdapter(Context context) {
    }

    /**
     * Keeps the caller's list rather than a copy, then tells the pager to refresh.
     */
    public void setViews(List<View> views) {
        mViews = views;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the page view itself as its key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view may have only one parent, so destroyItem's removeView is what lets the page be
        // added again later.
        container.addView(mViews.get(position));
        return mViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
