/*
 * Lists move-target folders using the attachment row layout. Each row always shows the folder icon
 * and the CloudCourseware name. T is nominal, because each item is cast to CloudCourseware.
 */
package com.zalmeren.gClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.CloudCourseware;
import com.zalmeren.gClass.util.ViewHolder;

import java.util.List;

/**
 * 移动课件：目标文件夹列表
 */
public class TargetFolderAdapter<T> extends BaseAdapter {
    private Context mContext;
    private List<T> mDataList;

    public TargetFolderAdapter(Context context, List<T> list) {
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
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_source, parent, false);
        }
        ImageView folderIv = ViewHolder.get(convertView, R.id.iv_source_thumb);
        // Set on every bind so the shared item_source layout shows the folder icon instead of its
        // own image.
        folderIv.setImageResource(R.drawable.cloud_folder);
        TextView nameTv = ViewHolder.get(convertView, R.id.tv_source_name);
        // A list holding anything other than CloudCourseware fails here with ClassCastException.
        nameTv.setText(((CloudCourseware) getItem(position)).getName());
        return convertView;
    }
}
