/*
 * Pager adapter whose page count comes from the view list set through setViews, while each page's
 * content comes from the RecordSource at the same index in mSourceList. Both lists and setPara
 * must be set before the pager asks for pages, and mSourceList needs at least as many entries as
 * the view list. The container must be a CanotSlidingViewpager, because destroyItem and
 * instantiateItem cast to it.
 */
package com.zalmeren.gClass.ui.recording;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalmeren.gClass.bean.RecordSource;
import com.zalmeren.gClass.util.BitmapUtil;
import com.zalmeren.gClass.view.CanotSlidingViewpager;

import java.util.List;

public class MyPagerAdapter extends PagerAdapter {

	private List<View> mListViews;
	private int mImgWidth;
	private int mImgHeight;
	private String mSavePath;
	private Context mContext;
	private String[] mTitles;

	public void setViews(List<View> mListViews) {

		this.mListViews = mListViews;
	}

	public MyPagerAdapter(Context context) {

		mContext = context;
	}

	public void setPara(int imgWidth, int imgHeight, String savePath) {
		this.mImgWidth = imgWidth;
		this.mImgHeight = imgHeight;
		this.mSavePath = savePath;
	}
	List<RecordSource> mSourceList;

	public void setmSourceList(List<RecordSource> mSourceList) {
		this.mSourceList = mSourceList;
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page view itself, so identity is the match test.
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {
		((CanotSlidingViewpager) arg0).removeView((View) arg2);

	}
	private ViewGroup.LayoutParams sp_params;
	@Override
	public Object instantiateItem(View arg0, int arg1) {
		RecordSource source = mSourceList.get(arg1);
		sp_params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		ImageView mIvTouPing = new ImageView(mContext);
		// Types 3, 5 and 1 become a full-size ImageView holding the local bitmap at getSourceurl,
		// scaled with the sizes from setPara. Type 2 reuses the prepared view at the same index in
		// mListViews, and any other type gets an empty ImageView. Every page is inserted at child
		// index 0 of the pager rather than appended.
		if(source.getType() == 3 || source.getType() == 5) {
			mIvTouPing.setLayoutParams(sp_params);
			mIvTouPing.setImageBitmap(BitmapUtil.getLocalBitmap(
					source.getSourceurl(), mImgWidth,
					mImgHeight, mContext));
			((CanotSlidingViewpager) arg0).addView(
					mIvTouPing, 0);
			return mIvTouPing;
		} else if(source.getType() == 1){
			mIvTouPing.setLayoutParams(sp_params);
			mIvTouPing.setImageBitmap(BitmapUtil.getLocalBitmap(
					source.getSourceurl(), mImgWidth,
					mImgHeight, mContext));
			((CanotSlidingViewpager) arg0).addView(
					mIvTouPing, 0);
			return mIvTouPing;
		} else if(source.getType() == 2) {
			View v = mListViews.get(arg1);
			((CanotSlidingViewpager) arg0).addView(v, 0);
			return v;
		}

		((CanotSlidingViewpager) arg0).addView(mIvTouPing, 0);
		return mIvTouPing;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTitles[position];
	}

	private void releaseImg(ImageView imageView) {
		imageView.setDrawingCacheEnabled(true);
		if (imageView.getDrawingCache() != null) {
			imageView.getDrawingCache().recycle();
		}
		imageView.setImageBitmap(null);
		System.gc();
	}
}
