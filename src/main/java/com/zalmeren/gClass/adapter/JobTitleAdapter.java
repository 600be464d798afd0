/*
 * Shows matching job titles in item_listview_popwin rows with the name only. T is nominal, because
 * getView casts each item to JobTitle.
 */
package com.zalmeren.gClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.JobTitle;
import com.zalmeren.gClass.util.ViewHolder;

import java.util.List;

/**
 * 资料编辑：职称列表（按输入匹配）
 */
public class JobTitleAdapter<T> extends BaseAdapter {
    private Context mContext;
    private List<T> mDataList;

    public JobTitleAdapter(Context context, List<T> list) {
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
            // The same row layout and TextView id as OrganizationAdapter.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_listview_popwin, parent, false);
        }
        TextView nameTv = ViewHolder.get(convertView, R.id.listview_popwind_tv);
        // A list holding anything other than JobTitle fails here with ClassCastException.
        nameTv.setText(((JobTitle) getItem(position)).getName());
        return convertView;
    }
}
