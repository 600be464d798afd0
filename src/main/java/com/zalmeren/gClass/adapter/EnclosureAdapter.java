/*
 * Lists a live room's attachments in item_source rows, drawn by SourceAdapter.bindSource. T is
 * nominal: getView casts every item to LectureSource, so any other element type throws
 * ClassCastException. Unlike SourceAdapter, it sets no click handling on its rows.
 */
package com.zalmeren.gClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.LectureSource;

import java.util.List;

/**
 * 直播间附件列表
 */
public class EnclosureAdapter<T> extends BaseAdapter {
    private Context mContext;
    private List<T> mDataList;

    public EnclosureAdapter(Context context, List<T> list) {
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
        // The shared binding keeps these rows identical to SourceAdapter's, with a thumbnail or
        // icon and a full file name.
        SourceAdapter.bindSource(mContext, convertView, (LectureSource) getItem(position));
        return convertView;
    }
}
