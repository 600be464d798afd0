/*
 * Shows up to nine images of a message in a grid, loading each resource's original URL into a
 * square, centre-cropped view.
 */
package com.zalmeren.gClass.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.gClass.bean.circle.PublicMessage;
import com.zalmeren.gClass.view.SquareCenterImageView;

import java.util.List;

public class ImagesInnerGridViewAdapter extends BaseAdapter {
    private Context mContext;
    private List<PublicMessage.Resource> mDatas;

    public ImagesInnerGridViewAdapter(Context context, List<PublicMessage.Resource> datas) {
        mContext = context;
        mDatas = datas;
    }

    @Override
    public int getCount() {
        // The count is capped at nine: 12 resources show 9 cells and 4 resources show 4.
        return mDatas.size() < 9 ? mDatas.size() : 9;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is built on every call and convertView is never reused.
        SquareCenterImageView imageView = new SquareCenterImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().displayImage(mDatas.get(position).getOriginalUrl(), imageView);

        return imageView;
    }
}
