/*
 * Shows LearningCircle rows with a cover, a name and a selection mark, in one of two layouts
 * chosen by the flag passed to the constructor. Selection lives on each circle's isClick flag.
 * Tapping a selected row clears it here. Tapping an unselected row, or binding the default
 * circle's row in mode 1, passes the row position and mark view to OnPublishClickListener to do
 * the selecting. getPositionForSection finds the first row whose sort letters begin with a given
 * letter code.
 */
package com.zalmeren.gClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.LearningCircle;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.ViewHolder;

import java.util.List;

/**
 * 选择发送直播的圈子列表适配器
 */
public class PublishLiveAdapter<T> extends BaseAdapter {

	private Context mContext;
	private List<LearningCircle> mDataList;
	private OnPublishClickListener mListener;
	/**
	 * Zero means no default circle; set it through setDefaultChooseCircleId before rows are bound.
	 */
	private int mDefaultCircleId;

	public PublishLiveAdapter(Context context, List<LearningCircle> datas, int flag) {
		this.mContext = context;
		this.mDataList = datas;
		this.mActivityFlag = flag;
	}

	/**
	 * 1 uses item_circle rows and 2 uses item_more_circle rows; with any other value getView binds
	 * nothing and returns convertView as passed in.
	 */
	private int mActivityFlag;

	public void setOnPublishClickListener(OnPublishClickListener onPublishClickListener) {
		this.mListener = onPublishClickListener;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mDataList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (getItem(position) instanceof LearningCircle && mActivityFlag == 1) {
			final LearningCircle circles = (LearningCircle) getItem(position);

			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_circle, parent, false);
			}
			final ImageView mIcon = ViewHolder.get(convertView, R.id.iv_circle_cover);
			final ImageView mCircleSelect = ViewHolder.get(convertView, R.id.iv_circle_select);
			final TextView mNameTv = ViewHolder.get(convertView, R.id.tv_name_circle);
			LinearLayout oneCircle = ViewHolder.get(convertView, R.id.ll_one_circle);

			// Mode 1 formats the icon through StringUtils.getImageUrl, while mode 2 appends the
			// raw icon to the download URL.
			String coverUrl = MyApplication.getInstance().getConfig().downloadUrl + StringUtils.getImageUrl(circles.getIcon(), true);
			ImageLoader.getInstance().displayImage(coverUrl, mIcon);
			mNameTv.setText(circles.getName());
			mCircleSelect.setTag(position);
			// The mark follows isClick on every bind, so a recycled view does not keep another
			// row's mark.
			if (circles.getIsClick()) {
				mCircleSelect.setBackgroundResource(R.drawable.one_circle_selected);
			} else {
				mCircleSelect.setBackgroundResource(R.drawable.range_not_select);
			}

			// The default circle is drawn selected and reported to the listener each time its row
			// is bound, not just once, and a listener must already be set.
			if (mDefaultCircleId != 0 && mDefaultCircleId == circles.getCircleId()) {
				mCircleSelect.setBackgroundResource(R.drawable.one_circle_selected);
				mListener.onSurePublish(position, mCircleSelect);
			} else if (!circles.getIsClick()) {
				mCircleSelect.setBackgroundResource(R.drawable.range_not_select);
			}

			oneCircle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only deselection is done here. Selecting is left to the listener, which gets
					// the mark view so it can redraw it, since the adapter never sets isClick to
					// true.
					if (circles.getIsClick()) {
						circles.setisClick(false);
						mCircleSelect.setBackgroundResource(R.drawable.range_not_select);
					} else {
						mListener.onSurePublish(position, mCircleSelect);
					}
				}
			});
		} else if (getItem(position) instanceof LearningCircle && mActivityFlag == 2) {
			final LearningCircle circles = (LearningCircle) getItem(position);

			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_more_circle, parent, false);
			}
			final ImageView mIcon = ViewHolder.get(convertView, R.id.iv_circle_cover);
			final ImageView mCircleSelect = ViewHolder.get(convertView, R.id.iv_circle_select);
			final TextView mNameTv = ViewHolder.get(convertView, R.id.tv_name_circle);
			LinearLayout oneCircle = ViewHolder.get(convertView, R.id.ll_one_circle);

			String coverUrl = MyApplication.getInstance().getConfig().downloadUrl + circles.getIcon();
			ImageLoader.getInstance().displayImage(coverUrl, mIcon);
			mNameTv.setText(circles.getName());
			mCircleSelect.setTag(position);
			if (circles.getIsClick()) {
				mCircleSelect.setBackgroundResource(R.drawable.one_circle_selected);
			} else {
				mCircleSelect.setBackgroundResource(R.drawable.range_not_select);
			}

			oneCircle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (circles.getIsClick()) {
						circles.setisClick(false);
						mCircleSelect.setBackgroundResource(R.drawable.range_not_select);
					} else {
						mListener.onSurePublish(position, mCircleSelect);
					}
				}
			});
		}

		return convertView;
	}

	/**
	 * 默认选中的圈子
	 */
	public void setDefaultChooseCircleId(int chooseCircleId) {
		this.mDefaultCircleId = chooseCircleId;
	}

	/**
	 * 根据首字母的ASCII码获取其在列表中第一次出现的位置，没有则返回-1
	 */
	public int getPositionForSection(int section) {
		// Scans in list order, so the earliest match wins; for example, section 66 matches the
		// first row whose sort letters start with b or B.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = mDataList.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	public interface OnPublishClickListener {
		void onSurePublish(int pos, ImageView circleSelect);
	}
}
