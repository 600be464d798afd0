/*
 * Shows each LearningCircle in the list as a row with a round logo and the circle name. getView
 * reuses a recycled row when one is offered. It builds the logo URL from the configured download
 * base plus the path from StringUtils.getImageUrl, then loads it through ImageLoader with the
 * application's shared default-logo options.
 */
package com.zalmeren.gClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.LearningCircle;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.ViewHolder;
import com.zalmeren.gClass.view.CircleImageView;

import java.util.List;

public class PayThemeCircleAdapter<T> extends BaseAdapter {

    private Context mContext;
    private List<T> mDataList;

    public PayThemeCircleAdapter(Context context, List<T> dataList) {
        this.mContext = context;
        this.mDataList = dataList;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast requires every list item to be a LearningCircle.
        LearningCircle circles = (LearningCircle) getItem(position);
        if (convertView == null) {
            // Inflating against the parent with false gives the row the parent's layout params
            // without attaching it, since the list adds the row itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_theme_circle, parent, false);
        }
        CircleImageView iconCiv = ViewHolder.get(convertView, R.id.civ_theme_circle_logo);
        TextView circleNameTv = ViewHolder.get(convertView, R.id.tv_circle_name);
        String logoUrl = MyApplication.getInstance().getConfig().downloadUrl + StringUtils.getImageUrl(circles.getIcon(), true);
        ImageLoader.getInstance().displayImage(logoUrl, iconCiv, MyApplication.getInstance().mCircleDefaultLogoOptions);
        circleNameTv.setText(circles.getName());
        return convertView;
    }
}
