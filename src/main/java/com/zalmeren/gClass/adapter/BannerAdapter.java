/*
 * Supplies ViewPager pages for a banner carousel. Each page is a new ImageView that loads the
 * banner image from the configured download url plus the banner path, and opens BannerActivity
 * with the banner link on tap. The reported count is effectively endless and positions wrap onto
 * the list, so paging can continue far past the last banner.
 */
package com.zalmeren.gClass.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.bean.Banner;
import com.zalmeren.gClass.ui.home.BannerActivity;

import java.util.List;

/**
 * banner广告数据装配
 */

public class BannerAdapter<T> extends PagerAdapter {
    private Context mContext;
    private List<T> mBanners;

    public BannerAdapter(Context context, List<T> list) {
        mContext = context;
        mBanners = list;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager drop and rebuild every page on notifyDataSetChanged,
        // so a replaced banner list shows at once.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // Integer.MAX_VALUE pages let the pager keep scrolling; instantiateItem maps each position
        // back into the list.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final ImageView iv = new ImageView(mContext);
        // With a null or empty list the page is still a blank ImageView added to the container.
        if (mBanners != null && mBanners.size() != 0) {
            // Wraps the pager position: with 3 banners, position 7 shows index 1.
            final int i = position % mBanners.size();
            if (mBanners.size() > 0) {
                // A non-Banner element leaves the page blank with no click action.
                if (mBanners.get(i) instanceof Banner) {
                    final Banner data = (Banner) mBanners.get(i);
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);
                    String imgUrl = MyApplication.getInstance().getConfig().downloadUrl + data
                            .getPath();
                    ImageLoader.getInstance().displayImage(imgUrl, iv);
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mContext.startActivity(new Intent(mContext, BannerActivity.class)
                                    .putExtra("link", data.getLink()));
                        }
                    });
                }
                ViewParent vp = iv.getParent();
                if (vp != null) {
                    ViewGroup vg = (ViewGroup) vp;
                    vg.removeView(iv);
                }
            }
        }
        container.addView(iv);
        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
