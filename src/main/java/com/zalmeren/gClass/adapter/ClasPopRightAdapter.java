/*
 * Shows the name of each Sort in a clas_right row, and uses the list position as the row id.
 */
package com.zalmeren.gClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.Sort;
import com.zalmeren.gClass.util.ViewHolder;

import java.util.List;

/**
 * 分类pop右侧：二级分类列表
 */
public class ClasPopRightAdapter extends BaseAdapter {
    /**
     * Held as the caller passed it, so later changes to the list appear only after
     * notifyDataSetChanged.
     */
    private List<Sort> list;
    private Context ctxt;

    public ClasPopRightAdapter(List<Sort> list, Context ctxt) {
        this.list = list;
        this.ctxt = ctxt;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and a new one is inflated only when there is none. Passing
        // false inflates with the parent's layout params without attaching the row.
        if (convertView == null) {
            convertView = LayoutInflater.from(ctxt).inflate(R.layout.clas_right, parent, false);
        }
        // The TextView is fetched through ViewHolder.get on every bind, and the name is then
        // overwritten.
        TextView nameTv = ViewHolder.get(convertView, R.id.tv_clas_right);
        nameTv.setText(list.get(position).getName());
        return convertView;
    }
}
