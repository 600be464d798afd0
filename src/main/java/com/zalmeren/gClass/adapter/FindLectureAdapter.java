/*
 * Binds category lectures (Find.Lecture.ClassifyListBean) to cards that show a cover, title, live
 * or upcoming state, a star grade and a price or free label. When it is given an item width, every
 * card and its cover area are resized to that width before binding. Every visibility and text is
 * set on each call so that a recycled card carries nothing over from the lecture it showed before.
 */
package com.zalmeren.gClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.Find;
import com.zalmeren.gClass.util.DateFormatUtil;
import com.zalmeren.gClass.util.DisplayUtil;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.ViewHolder;
import com.zalmeren.gClass.view.StarBar;

import java.util.List;

public class FindLectureAdapter<T> extends BaseAdapter {
    private List<T> mDataList;
    private Context mContext;
    private int mItemWidth;
    private int mItemHeight;

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    /**
     * This constructor leaves mItemWidth at 0, which skips the resizing in getView.
     */
    public FindLectureAdapter(Context context, List<T> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    public FindLectureAdapter(Context context, List<T> dataList, int itemWidth, int itemHeight) {
        mContext = context;
        mDataList = dataList;
        mItemWidth = itemWidth;
        mItemHeight = itemHeight;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Items are cast to ClassifyListBean whatever T is, so the list must hold only that type.
        Find.Lecture.ClassifyListBean lecture = (Find.Lecture.ClassifyListBean) getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_topic_lecture, parent, false);
        }
        LinearLayout wholeLl = ViewHolder.get(convertView, R.id.ll_item_whole);
        FrameLayout topFl = ViewHolder.get(convertView, R.id.fl_item_home_top);
        ImageView coverIv = ViewHolder.get(convertView, R.id.iv_item_home_cover);
        TextView titleTv = ViewHolder.get(convertView, R.id.tv_item_home_name);
        StarBar gradeSb = ViewHolder.get(convertView, R.id.sb_item_home_comment);
        TextView priceTv = ViewHolder.get(convertView, R.id.tv_item_home_price);
        ImageView chair_living = ViewHolder.get(convertView, R.id.iv_item_live);
        LinearLayout mChairTimeLl = ViewHolder.get(convertView, R.id.ll_item_home);
        TextView mStartTimeTv = ViewHolder.get(convertView, R.id.tv_item_home_time);

        // The whole item is the cover height plus 76dp for the text block below it. Example: 200px
        // cover at 2x density → 200 + 152 = 352px. Without a given size the layout's own stays.
        if (mItemWidth > 0) {
            ViewGroup.LayoutParams params = wholeLl.getLayoutParams();
            params.width = mItemWidth;
            params.height = mItemHeight + DisplayUtil.dip2px(mContext, 76);
            wholeLl.setLayoutParams(params);
            ViewGroup.LayoutParams paramsIv = topFl.getLayoutParams();
            paramsIv.width = mItemWidth;
            paramsIv.height = mItemHeight;
            topFl.setLayoutParams(paramsIv);
        }
        // The raw coverurl is appended to the configured downloadUrl.
        String coverUrl = MyApplication.getInstance().getConfig().downloadUrl + lecture.getCoverurl();
        ImageLoader.getInstance().displayImage(coverUrl, coverIv);

        // State 2 shows the live badge, with a different picture when the teacher is absent. Other
        // states hide it.
        if (lecture.getState() == 2) {
            if (lecture.isTeacherExist()) {
                chair_living.setImageResource(R.drawable.living_bj);
            } else {
                chair_living.setImageResource(R.drawable.living_teacher_not_in);
            }

            chair_living.setVisibility(View.VISIBLE);
        } else {
            chair_living.setVisibility(View.GONE);
        }

        // Only state 3 shows the start-time strip, with the time formatted by
        // DateFormatUtil.getNoticeStartTime.
        if (lecture.getState() == 3) {
            mChairTimeLl.setVisibility(View.VISIBLE);
            mStartTimeTv.setText(DateFormatUtil.getNoticeStartTime(lecture.getStarttime
                    ()));
        } else {
            mChairTimeLl.setVisibility(View.GONE);
        }

        titleTv.setText(lecture.getName());

        // The grade bar and price view are made visible on every bind, and the grade is converted
        // to float for StarBar.
        gradeSb.setVisibility(View.VISIBLE);
        gradeSb.setStarMark((float) lecture.getGrade());
        priceTv.setVisibility(View.VISIBLE);
        // A price prefixed with ¥ and kept to two decimals needs both a positive goodsId and a
        // positive price. Otherwise the free label needs both publicFlag and searchFlag equal to
        // 1. In any other case the price text is cleared.
        if (lecture.getGoodsId() > 0 && lecture.getPrice() > 0) {
            priceTv.setText("\u00a5" + StringUtils.getKeepTwoDecimals(lecture.getPrice()));
        } else if (lecture.getPublicFlag() == 1 && lecture.getSearchFlag() == 1) {
            priceTv.setText(mContext.getResources().getString(R.string.free_class));
        } else {
            priceTv.setText("");
        }

        return convertView;
    }

}
