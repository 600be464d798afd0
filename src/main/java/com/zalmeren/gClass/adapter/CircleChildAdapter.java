/*
 * Renders the second- and third-level rows shown inside one expanded first-level row, and reports
 * taps to a CircleChildListener along with the parent row's index. Each item is cast to
 * LearningCircle whatever T is, and getLevel picks the layout block: 1 shows the second-level
 * block with an expand arrow, and 2 shows the third-level block. Every clickable view carries its
 * row position as a tag, so the shared onClick can find the item. Tapping the arrow flips the
 * item's isClick flag, locks further arrow taps and calls onChildSpread; the lock holds until
 * setmIsChildClickAble(true) is called.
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

import java.util.List;

public class CircleChildAdapter<T> extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    /**
     * Kept by reference. CircleSpreadAdapter passes in a list that it later clears and refills,
     * and getCount and getView read whatever the list holds at that moment.
     */
    private List<T> mDataList;

    /**
     * Guards only the expand arrow. Taps on ll_second_circles and ll_third_circles are forwarded
     * even while this is false.
     */
    private boolean mIsChildClickAble = true;//判断是否可点击
    /**
     * Passed unchanged as the first argument of every listener call, so the receiver knows which
     * first-level row this child list belongs to.
     */
    private int mParentPosition;//在其父View中的位置

    //定义监听接口
    public interface CircleChildListener {

        //展开、收缩
        void onChildSpread(int parentPosition, int childPosition, int expanded);

        //收缩点击（学习圈）
        void onChildItemClick(int parentPostiom, int childPosition);
    }

    /**
     * May be null. Then every tap is ignored and the arrow lock is not taken.
     */
    private CircleChildListener mCircleChildListener;

    public CircleChildAdapter(Context context, List<T> dataList, int parentPositiom) {
        mContext = context;
        mDataList = dataList;
        mParentPosition = parentPositiom;
    }

    /**
     * CircleSpreadAdapter.setmIsParentClickAble calls this for each child adapter, and that call
     * is how the lock set in onClick gets released.
     */
    public void setmIsChildClickAble(boolean isClick) {
        mIsChildClickAble = isClick;
    }

    public void setCircleChildListener(CircleChildListener listener) {
        mCircleChildListener = listener;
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

        // Cast without a check, so every element must be a LearningCircle or this throws
        // ClassCastException.
        final LearningCircle circles = (LearningCircle) getItem(position);
        CircleImageView tv_name;
        TextView tv_people_number,mTv_first_circle_name;
        ImageView iv_status;
        LinearLayout ll_two_circle,ll_three_circle;

        // Both levels inflate the same item_second_circle layout, which holds a second-level and a
        // third-level block. Each branch shows one block and hides the other. A recycled view may
        // come from either level, so visibility must be set on every bind.
        if (circles.getLevel() == 1) {//二级学习圈

            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_second_circle, parent, false);
            }
            tv_name = ViewHolder.get(convertView, R.id.civ_second_circle_image);
            mTv_first_circle_name = ViewHolder.get(convertView , R.id.tv_second_circle_name);
            tv_people_number = ViewHolder.get(convertView, R.id.tv_second_circle_people_number);
            iv_status = ViewHolder.get(convertView, R.id.iv_second_circle_status);
            ll_two_circle = ViewHolder.get(convertView, R.id.ll_second_circles);
            ll_three_circle = ViewHolder.get(convertView , R.id.ll_third_circles);

            ll_two_circle.setVisibility(View.VISIBLE);
            ll_three_circle.setVisibility(View.GONE);
            //显示二级学习圈

            String icon = MyApplication.getInstance().getConfig().downloadUrl + StringUtils.getImageUrl(circles.getIcon(), true);
            // The icon URL is the configured download base followed by the path from
            // StringUtils.getImageUrl, and mCircleDefaultLogoOptions supplies the display options.
            ImageLoader.getInstance().displayImage(icon, tv_name, MyApplication.mCircleDefaultLogoOptions);

            mTv_first_circle_name.setText(circles.getName());

            // For example, 12 members and 3 lectures give "12个成员 | 3个讲座".
            String number = circles.getMembernum() + "个成员 | " + circles.getLecturenum() + "个讲座";
            tv_people_number.setText(number);

            // isClick records whether this row is expanded: the up arrow is shown when true and
            // the unfold arrow when false.
            if (circles.getIsClick()) {
                iv_status.setImageResource(R.drawable.all_second_circle_up);
            } else {
                iv_status.setImageResource(R.drawable.all_second_circle_unfold);
            }
            // The arrow is offered only when the circle has sub-circles.
            if(circles.getSubNum() > 0){
                iv_status.setVisibility(View.VISIBLE);
            }else{
                iv_status.setVisibility(View.GONE);
            }

            // The tag is the row position, which onClick reads back to find the item in mDataList.
            iv_status.setTag(position);
            iv_status.setOnClickListener(this);
            ll_two_circle.setTag(position);
            ll_two_circle.setOnClickListener(this);

        } else if (circles.getLevel() == 2) {//三级学习圈

            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_second_circle, parent, false);
            }
            tv_name = ViewHolder.get(convertView, R.id.civ_third_circle_image);
            mTv_first_circle_name = ViewHolder.get(convertView , R.id.tv_third_circle_name);
            tv_people_number = ViewHolder.get(convertView, R.id.tv_third_circle_people_number);
            ll_two_circle = ViewHolder.get(convertView, R.id.ll_second_circles);
            ll_three_circle = ViewHolder.get(convertView , R.id.ll_third_circles);

            ll_two_circle.setVisibility(View.GONE);
            ll_three_circle.setVisibility(View.VISIBLE);

            //显示三级学习圈

            String icon = MyApplication.getInstance().getConfig().downloadUrl + StringUtils.getImageUrl(circles.getIcon(), true);
            ImageLoader.getInstance().displayImage(icon, tv_name, MyApplication.mCircleDefaultLogoOptions);

            mTv_first_circle_name.setText(circles.getName());

            String number = circles.getMembernum() + "个成员 | " + circles.getLecturenum() + "个讲座";
            tv_people_number.setText(number);

            // Third-level rows have no arrow; only the whole block is clickable.
            ll_three_circle.setTag(position);
            ll_three_circle.setOnClickListener(this);

        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_second_circle_status://展开、隐藏
                Log.e("mjnchild", "" + mIsChildClickAble);
                // While locked, a toast says the data is loading and nothing changes.
                if (!mIsChildClickAble) {
                    ToastUtil.showToast(mContext , "数据正在加载中，不可点击！");
                    return;
                }

                if (mCircleChildListener != null) {
                    // Lock before calling out, so a second tap cannot start another expand or
                    // collapse until the owner re-enables clicks.
                    mIsChildClickAble = false;
                    int position = (int) v.getTag();
                    LearningCircle learningCircle = (LearningCircle) mDataList.get(position);
                    // flag reports the state before the tap: an expanded item (isClick true)
                    // collapses and sends 1, and a collapsed item expands and sends 0.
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

                    // The arrow image and isClick have already been changed in place before the
                    // listener runs.
                    mCircleChildListener.onChildSpread(mParentPosition, position, flag);
                }

                break;
            case R.id.ll_second_circles://（收缩）
                if (mCircleChildListener != null) {
                    int childPosition = (int) v.getTag();
                    mCircleChildListener.onChildItemClick(mParentPosition, childPosition);
                }

                break;
            case R.id.ll_third_circles://三级学习圈
                if(mCircleChildListener != null){
                    int childPositiom = (int) v.getTag();
                    mCircleChildListener.onChildItemClick(mParentPosition, childPositiom);
                }

                break;
        }

    }


}
