/*
 * Shows a lecture's courseware as rows, each with a name and up, down and delete buttons. Each
 * button is tagged with its row position and routed to the shared onClick, which maps the button
 * id to the matching CourSewareAdapterListener callback. The adapter never reorders or removes
 * items itself. The listener must change the list and have it redrawn; getView then reads the list
 * and resets the tags on every bind.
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

public class CourSewareAdapter<T> extends BaseAdapter implements View.OnClickListener {

    private Context mContext;
    private List<T> mDataList;
    private CourSewareAdapterListener mCourSewareAdapterListener;

    public void setCourSewareAdapterListener(CourSewareAdapterListener listener) {
        mCourSewareAdapterListener = listener;
    }

    public CourSewareAdapter(Context context, List<T> dataList) {
        mContext = context;
        mDataList = dataList;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Every item is cast to CloudCourseware, so any other element type throws
        // ClassCastException here.
        CloudCourseware courseware = (CloudCourseware) getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lecture_courseware, parent, false);
        }
        TextView mNameTv = ViewHolder.get(convertView, R.id.tv_courseware_name);
        ImageView mUpIv = ViewHolder.get(convertView, R.id.iv_up_lecture);
        // Tags are rewritten on each bind because a recycled row can show a different position
        // than when it was first inflated.
        mUpIv.setOnClickListener(this);
        mUpIv.setTag(position);

        ImageView mDownIv = ViewHolder.get(convertView, R.id.iv_down_lecture);
        mDownIv.setOnClickListener(this);
        mDownIv.setTag(position);

        ImageView mDeleteIv = ViewHolder.get(convertView, R.id.iv_delete_lecture);
        mDeleteIv.setOnClickListener(this);
        mDeleteIv.setTag(position);

        mNameTv.setText(courseware.getName());
        return convertView;
    }

    /**
     * Callbacks run only when a listener is set, and the unboxed tag is the position from the
     * latest bind of that row.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_up_lecture:
                if (mCourSewareAdapterListener != null) {
                    mCourSewareAdapterListener.onUpCourSeware((int) v.getTag());
                }
                break;
            case R.id.iv_down_lecture:
                if (mCourSewareAdapterListener != null) {
                    mCourSewareAdapterListener.onDownCourSeware((int) v.getTag());
                }
                break;
            case R.id.iv_delete_lecture:
                if (mCourSewareAdapterListener != null) {
                    mCourSewareAdapterListener.onDeleteCourSeware((int) v.getTag());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each position is an index into the adapter's list at the time of the tap.
     */
    public interface CourSewareAdapterListener {
        /**
         * 上移课件
         *
         * @param position 课件位置
         */
        public void onUpCourSeware(int position);

        /**
         * 下移课件
         *
         * @param position 课件位置
         */
        public void onDownCourSeware(int position);

        /**
         * 删除课件
         *
         * @param position 课件位置
         */
        public void onDeleteCourSeware(int position);
    }
}
