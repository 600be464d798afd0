/*
 * Shows first-level learning circles in a list whose rows can expand to show their second- and
 * third-level circles. The children appear in a nested MyListView driven by a CircleChildAdapter.
 * Child lists and their adapters are stored per parent position in two maps filled by
 * setmChildCircles. The owning screen supplies child data there and receives expand and tap events
 * through CircleParentAdapterListener, with -1 as the child position for first-level events. A
 * first-level expand or collapse, or one forwarded from a child, locks the arrows of this adapter
 * and of each child adapter until setmIsParentClickAble(true) is called.
 */
package com.zalmeren.gClass.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.LearningCircle;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.util.ViewHolder;
import com.zalmeren.gClass.view.CircleImageView;
import com.zalmeren.gClass.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 二级学习圈、收缩展示界面*
 */
public class CircleSpreadAdapter<T> extends BaseAdapter implements View.OnClickListener, CircleChildAdapter.CircleChildListener {

    private Context mContext;
    private List<T> mDataList;//一级学习圈数据集
    /**
     * Keyed by parent position. Each list is the same object that the matching CircleChildAdapter
     * in mChildAdapterHas renders, so refilling the list changes what that adapter shows.
     */
    private HashMap<Integer, List<LearningCircle>> mChildCirclesHas;
    /**
     * setmChildCircles adds keys in order from 0 upward. setmIsParentClickAble depends on this,
     * because it looks adapters up by loop index.
     */
    private HashMap<Integer, CircleChildAdapter> mChildAdapterHas;
    /**
     * Holds the child adapter most recently attached in getView.
     */
    private CircleChildAdapter mCircleChildAdapter;

    /**
     * Blocks the first-level arrows; setmIsParentClickAble copies the same value into each child
     * adapter.
     */
    private boolean mIsParentClickAble = true;

    /**
     * childPositiom is -1 for a first-level event and otherwise the index in that parent's child
     * list. spread uses the child flag's convention: 1 means collapse and 0 means expand.
     */
    public interface CircleParentAdapterListener {
        void onSpread(int parentPosition, int childPositiom, int spread);

        void onItemClicked(int parentPosition, int childPositiom);
    }

    private CircleParentAdapterListener mCircleParentListener;

    public CircleSpreadAdapter(Context context, List<T> dataList) {
        mContext = context;
        mDataList = dataList;

        mChildCirclesHas = new HashMap<>();
        mChildAdapterHas = new HashMap<>();
    }

    public void setmIsParentClickAble(boolean isClick) {
        Log.e("mjn", "setmIsParentClickAble(  )");
        mIsParentClickAble = isClick;

        // If setmChildCircles has never run, the map is empty and only the parent flag changes.
        for (int i = 0; i < mChildAdapterHas.size(); i++) {
            mChildAdapterHas.get(i).setmIsChildClickAble(isClick);
        }
    }

    /**
     * position must be below mDataList.size(), or get(position) below returns null.
     */
    public void setmChildCircles(int position, List<LearningCircle> learningCircles) {
        // When the parent list has grown, an empty list and a child adapter are created for each
        // new position, starting at the current map size. For example, with 2 keys stored and 5
        // parents, keys 2, 3 and 4 are added. If the parent list has shrunk, the loop does not
        // run.
        if (mChildCirclesHas.size() != mDataList.size()) {
            int oriSize = mChildCirclesHas.size();
            for (int i = oriSize; i < mDataList.size(); i++) {
                List<LearningCircle> lc = new ArrayList<>();
                mChildCirclesHas.put(i, lc);
                CircleChildAdapter adt = new CircleChildAdapter(mContext, lc, i);
                // The parent listens to every child, so child events can be forwarded together
                // with the parent position.
                adt.setCircleChildListener(CircleSpreadAdapter.this);
                mChildAdapterHas.put(i, adt);
            }
        }
        // The contents are replaced in place rather than swapping the list, so the child adapter
        // made above keeps seeing the data. No notify is sent here; getView refreshes the child
        // adapter when it draws an expanded row.
        mChildCirclesHas.get(position).clear();
        mChildCirclesHas.get(position).addAll(learningCircles);


    }

    public void setCircleParentListener(CircleParentAdapterListener listener) {
        mCircleParentListener = listener;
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

        // Cast without a check, so every element must be a LearningCircle.
        final LearningCircle circle = (LearningCircle) getItem(position);
        CircleImageView tv_name;
        TextView tv_first_circle_name, tv_people_number;
        ImageView iv_status;
        LinearLayout ll_first_circle;
        MyListView mLv_circle_two;

        // Only level-0 items are drawn; for any other level the convertView that came in is
        // returned untouched.
        if (circle.getLevel() == 0) {//一級學習圈

            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_first_circle, parent, false);
            }
            tv_name = ViewHolder.get(convertView, R.id.civ_first_circle_img);
            tv_first_circle_name = ViewHolder.get(convertView, R.id.tv_first_circle_name);
            tv_people_number = ViewHolder.get(convertView, R.id.tv_first_circle_people_number);
            iv_status = ViewHolder.get(convertView, R.id.iv_first_circle_status);
            mLv_circle_two = ViewHolder.get(convertView, R.id.mlv_child_circles);
            ll_first_circle = ViewHolder.get(convertView, R.id.ll_first_circles);

            // Hide the nested list first, because the row may be recycled from an expanded one.
            mLv_circle_two.setVisibility(View.GONE);
            //显示等级1或2的学习圈子
            if (circle.getIsClick()) {

                // An expanded row needs setmChildCircles to have run for this position; otherwise
                // the map has no adapter for it.
                mCircleChildAdapter = mChildAdapterHas.get(position);
                mLv_circle_two.setAdapter(mCircleChildAdapter);
                mLv_circle_two.setVisibility(View.VISIBLE);
                // The nested list's data may have been refilled through setmChildCircles since it
                // was last drawn.
                mCircleChildAdapter.notifyDataSetChanged();

                iv_status.setImageResource(R.drawable.all_second_circle_up);


            } else {
                iv_status.setImageResource(R.drawable.all_second_circle_unfold);
            }

            // The arrow is shown only when the circle has sub-circles.
            if (circle.getSubNum() > 0) {
                iv_status.setVisibility(View.VISIBLE);
            } else {
                iv_status.setVisibility(View.GONE);
            }

            String icon = MyApplication.getInstance().getConfig().downloadUrl + StringUtils.getImageUrl(circle.getIcon(), true);
            ImageLoader.getInstance().displayImage(icon, tv_name, MyApplication.mCircleDefaultLogoOptions);
            tv_first_circle_name.setText(circle.getName());

            String number = circle.getMembernum() + "个成员 | " + circle.getLecturenum() + "个讲座";
            tv_people_number.setText(number);

            iv_status.setTag(position);
            iv_status.setOnClickListener(this);
            ll_first_circle.setTag(position);
            ll_first_circle.setOnClickListener(this);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_first_circle_status://展开、取消
                Log.e("mjnparent", "" + mIsParentClickAble);
                // While locked, a toast says the data is loading and nothing changes.
                if (!mIsParentClickAble) {
                    ToastUtil.showToast(mContext , "数据正在加载中，不可点击！");
                    return;
                }
                if (mCircleParentListener != null) {
                    // This locks the parent and every child adapter at once, so no arrow at any
                    // level responds until the caller unlocks them.
                    setmIsParentClickAble(false);
                    int parentPositiom = (int) v.getTag();
                    LearningCircle learningCircle = (LearningCircle) mDataList.get(parentPositiom);
                    // As in the child adapter, 1 means the row was expanded and now collapses, and
                    // 0 means it expands.
                    int flag;
                    if (learningCircle.getIsClick()) {
                        flag = 1;
                        learningCircle.setisClick(false);
                        ((ImageView) v).setImageResource(R.drawable.all_second_circle_unfold);
                    } else {
                        flag = 0;
                        learningCircle.setisClick(true);
                        ((ImageView) v).setImageResource(R.drawable.all_second_circle_up);
                    }

                    // -1 as the child position marks an event from a first-level row.
                    mCircleParentListener.onSpread(parentPositiom, -1, flag);

                }

                break;
            case R.id.ll_first_circles://(收缩界面点击)
                if (mCircleParentListener != null) {
                    int parentPositiom = (int) v.getTag();
                    mCircleParentListener.onItemClicked(parentPositiom, -1);
                }

                break;
        }


    }

    @Override
    public void onChildSpread(int parentPosition, int childPostion, int flag) {
        // A child expand also locks the parent level and every other child, while the child that
        // was tapped has already locked itself.
        setmIsParentClickAble(false);//子学习圈展开、收缩时禁止点击
        mCircleParentListener.onSpread(parentPosition, childPostion, flag);
    }

    @Override
    public void onChildItemClick(int parentPosition, int childPosition) {
        // Forwards a child-row tap with both the parent position and the child position.
        mCircleParentListener.onItemClicked(parentPosition, childPosition);
    }

}
