/*
 * Lists the circles a video belongs to, one row per circle with its icon and name; each icon url
 * is the configured download url joined with StringUtils.getImageUrl of the icon path, loaded
 * through ImageLoader.
 */
package com.zalmeren.gClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.RecordInfoResult;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.ViewHolder;

import java.util.ArrayList;

/**
 * 圈子下视频所属圈子展示adapter
 */

public class BelongCircleAdapter<T> extends BaseAdapter {
    private Context mContext;
    private ArrayList<T> mDataList;

    public BelongCircleAdapter(Context context, ArrayList<T> list) {
        mContext = context;
        mDataList = list;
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
        // The cast assumes every element is a RecordInfoResult.CircleListBean; convertView is
        // reused when the list recycles a row, and ViewHolder.get looks up the child views by id.
        RecordInfoResult.CircleListBean data = (RecordInfoResult.CircleListBean) getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_belong_circle, parent,
                            false);
        }
        ImageView circleImg = (ImageView) ViewHolder.get(convertView, R.id
                .circle_img_civ);
        TextView circleName = (TextView) ViewHolder.get(convertView, R.id
                .circle_title_tv);
        // ImageLoader fetches the image asynchronously; setting it and the name on every bind
        // replaces whatever a recycled row showed last.
        String coverUrl = MyApplication.getInstance().getConfig().downloadUrl +
                StringUtils.getImageUrl(data.getIcon(), true);
        ImageLoader.getInstance().displayImage(coverUrl, circleImg);
        circleName.setText(data.getName());
        return convertView;
    }
}
