/*
 * Lists lecture categories, each row with a name, a nested grid of that category's lectures and a
 * "more" control. Each bind gives the row's grid a fresh FindLectureAdapter over a copy of the
 * category's list, and stores the category position in the tags of the grid and of the "more"
 * view. Both click handlers read that tag and pass the category position, plus the lecture index
 * for grid taps, to the registered listener.
 */
package com.zalmeren.gClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.Find;
import com.zalmeren.gClass.util.ViewHolder;
import com.zalmeren.gClass.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class FindClassifyAdapter<T> extends BaseAdapter implements AdapterView.OnItemClickListener, View.OnClickListener{
    private List<T> mDataList;
    private Context mContext;
    private int mItemWidth;
    private int mItemHeight;
    /**
     * These two fields are replaced on every getView, so they refer only to the grid most recently
     * bound.
     */
    private FindLectureAdapter<Find.Lecture.ClassifyListBean> mLectureAdapter;
    private List<Find.Lecture.ClassifyListBean> mLectureList;

    public void setFindClassifyAdapterListener(FindClassifyAdapterListener findClassifyAdapterListener) {
        mFindClassifyAdapterListener = findClassifyAdapterListener;
    }

    private FindClassifyAdapterListener mFindClassifyAdapterListener;
    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    /**
     * With this constructor the item width and height stay 0, so the nested FindLectureAdapter
     * keeps its layout's own sizes.
     */
    public FindClassifyAdapter(Context context, List<T> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    public FindClassifyAdapter(Context context, List<T> dataList, int itemWidth, int itemHeight) {
        mContext = context;
        mDataList = dataList;
        mItemWidth = itemWidth;
        mItemHeight = itemHeight;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Find.Lecture lecture = (Find.Lecture) getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_lecture_classify, parent, false);
        }
        TextView classfiyNameTv = ViewHolder.get(convertView, R.id.tv_classify_name);
        MyGridView lectureGv = ViewHolder.get(convertView, R.id.gv_home_classify_lecture);
        TextView moreTv = ViewHolder.get(convertView, R.id.tv_home_classify_lecture_more);
        classfiyNameTv.setText(lecture.getClassifyname());
        // A new list and adapter are made on each bind, so a recycled row never shows the lectures
        // of the category it held before.
        mLectureList = new ArrayList<>();
        mLectureAdapter = new FindLectureAdapter<>(mContext, mLectureList, mItemWidth, mItemHeight);
        lectureGv.setAdapter(mLectureAdapter);
        lectureGv.setOnItemClickListener(this);
        // Each grid and "more" view is tagged with its category position, so one shared listener
        // can tell the rows apart.
        lectureGv.setTag(position);
        // When the category list is null or empty, the grid keeps an empty adapter and shows
        // nothing.
        if (lecture.getClassifyList() != null && lecture.getClassifyList().size() > 0) {
            mLectureList.addAll(lecture.getClassifyList());
            mLectureAdapter.notifyDataSetChanged();
        }

        moreTv.setOnClickListener(this);
        moreTv.setTag(position);

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mFindClassifyAdapterListener != null) {
            mFindClassifyAdapterListener.onLectureClick((Integer) parent.getTag(), position);
        }
    }

    @Override
    public void onClick(View v) {
        if (mFindClassifyAdapterListener != null){
            mFindClassifyAdapterListener.onMoreClick((Integer) v.getTag());
        }
    }

    public interface FindClassifyAdapterListener {
        void onMoreClick(int classifyPosition);
        void onLectureClick(int classifyPosition, int lecturePosition);
    }
}
