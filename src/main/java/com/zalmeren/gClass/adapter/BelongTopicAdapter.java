/*
 * Lists the topics a video belongs to, one row per topic showing its cover image and title; the
 * cover url is the configured download url joined with StringUtils.getImageUrl of the cover path.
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
import com.zalmeren.gClass.bean.Topic;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.ViewHolder;

import java.util.ArrayList;

/**
 * 圈子下视频所属专题展示adapter
 */

public class BelongTopicAdapter<T> extends BaseAdapter {
    private Context mContext;
    private ArrayList<T> mDataList;

    public BelongTopicAdapter(Context context, ArrayList<T> list) {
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
        // The cast assumes every element is a Topic, whatever T is, so a list of another type
        // fails here with ClassCastException.
        Topic data = (Topic) getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_belong_topic, parent,
                            false);
        }
        ImageView topicImg = (ImageView) ViewHolder.get(convertView, R.id
                .topic_img_iv);
        TextView topicName = (TextView) ViewHolder.get(convertView, R.id
                .topic_name_tv);
        // Image and title are set on every bind, so a recycled row never keeps the previous
        // topic's content.
        String coverUrl = MyApplication.getInstance().getConfig().downloadUrl +
                StringUtils.getImageUrl(data.getCoverImg(), true);
        ImageLoader.getInstance().displayImage(coverUrl, topicImg);
        topicName.setText(data.getTitle());
        return convertView;
    }
}
