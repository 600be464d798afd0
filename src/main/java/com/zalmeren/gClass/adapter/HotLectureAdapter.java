/*
 * Shows hot lectures as cards with a cover, a live badge or start time, and the lecture name. Only
 * items that are NewChairs.LectureListEntity get bound. The cover URL is the configured
 * downloadUrl followed by the raw coverurl.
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
import com.zalmeren.gClass.bean.NewChairs;
import com.zalmeren.gClass.util.DateFormatUtil;
import com.zalmeren.gClass.util.ViewHolder;

import java.util.List;

public class HotLectureAdapter<T> extends BaseAdapter {
    private List<T> mDataList;
    private Context mContext;

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    public HotLectureAdapter(Context context, List<T> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Items of any other type skip inflation and binding, and the convertView passed in is
        // returned as it is.
        if (getItem(position) instanceof NewChairs.LectureListEntity) {
            NewChairs.LectureListEntity lectureListEntity = (NewChairs.LectureListEntity) getItem
                    (position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.home_hot_lecture, parent, false);
            }
            ImageView chair_iv = ViewHolder.get(convertView, R.id.iv_item);
            ImageView chair_living = ViewHolder.get(convertView, R.id.iv_item_live);
            LinearLayout mChairTimeLl = ViewHolder.get(convertView, R.id.ll_item_home);
            TextView mStartTimeTv = ViewHolder.get(convertView, R.id.tv_item_home_time);
            String coverUrl = MyApplication.getInstance().getConfig().downloadUrl + lectureListEntity.getCoverurl();
            ImageLoader.getInstance().displayImage(coverUrl, chair_iv);
            TextView mIntroduceTv = ViewHolder.get(convertView, R.id.tv_hot_introduce);

            // State 2 shows the live badge, with a different picture when the teacher is absent.
            // Any other state hides it, so recycled cards are reset.
            if (lectureListEntity.getState() == 2) {
                if (lectureListEntity.isTeacherExist()) {
                    chair_living.setImageResource(R.drawable.living_bj);
                } else {
                    chair_living.setImageResource(R.drawable.living_teacher_not_in);
                }

                chair_living.setVisibility(View.VISIBLE);
            } else {
                chair_living.setVisibility(View.GONE);
            }

            // Only state 3 shows the start-time strip. Other states hide it.
            if (lectureListEntity.getState() == 3) {
                mChairTimeLl.setVisibility(View.VISIBLE);
                mStartTimeTv.setText(DateFormatUtil.getNoticeStartTime(lectureListEntity
                        .getStarttime()));
            } else {
                mChairTimeLl.setVisibility(View.GONE);
            }

            mIntroduceTv.setText(lectureListEntity.getName());

        }
        return convertView;
    }



}
