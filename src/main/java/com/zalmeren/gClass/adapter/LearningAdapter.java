/*
 * Shows a list of CloudCourseware items as rows, each with a name and three icons: move the item
 * up, move it down, and delete it. The adapter is the single click listener for every icon in
 * every row. getView stores the row position in each icon's tag, and onClick reads it back and
 * passes it to the matching LearningAdapterListener callback.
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

public class LearningAdapter<T> extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    private List<T> mDataList;
    /**
     * Optional; while it is null, icon clicks do nothing.
     */
    private LearningAdapterListener mLearningAdapterListener;

    public void setLearningAdapterListener(LearningAdapterListener mLearningAdapterListener) {
        this.mLearningAdapterListener = mLearningAdapterListener;
    }

    public LearningAdapter(Context mContext, List<T> mDataList) {
        this.mContext = mContext;
        this.mDataList = mDataList;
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
        // Precondition: every element of mDataList must be a CloudCourseware, because this cast is
        // unconditional.
        CloudCourseware courseware = (CloudCourseware) getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_lecture_courseware, parent, false);
        }
        TextView mNameTv = ViewHolder.get(convertView, R.id.tv_courseware_name);
        ImageView mUpIv = ViewHolder.get(convertView, R.id.iv_up_lecture);
        mUpIv.setOnClickListener(this);
        // The position is rewritten on every bind because a recycled row keeps the tag of the item
        // it showed before; without this, a click could report a stale position.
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
     * Dispatches on the id of the clicked icon; this method never changes mDataList and only
     * passes the position on.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_up_lecture:
                if (mLearningAdapterListener != null) {
                    // The tag holds the Integer boxed from position in getView, so the cast
                    // unboxes it back to the row index.
                    mLearningAdapterListener.onUpLearning((int) v.getTag());
                }
                break;
            case R.id.iv_down_lecture:
                if (mLearningAdapterListener != null) {
                    mLearningAdapterListener.onDownLearning((int) v.getTag());
                }
                break;
            case R.id.iv_delete_lecture:
                if (mLearningAdapterListener != null) {
                    mLearningAdapterListener.onDeleteLearning((int) v.getTag());
                }
                break;
        }
    }

    public interface LearningAdapterListener {
        /**
         * 向上移动学习资料时回调
         */
        void onUpLearning(int position);

        /**
         * 向下移动学习资料时回调
         */
        void onDownLearning(int position);

        /**
         * 删除学习资料时回调
         */
        void onDeleteLearning(int position);
    }
}
