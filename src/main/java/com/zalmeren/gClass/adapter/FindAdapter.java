/*
 * Shows topic cards in a GridView, each with a cover of fixed size, a title and a lecture count. A
 * Holder built with each new row registers a global layout listener on that row. On each layout
 * pass the listener compares the row at every odd position with the row just before it, which the
 * adapter reads from the grid. It then stretches the shorter of the two to the taller one's height
 * so that paired cards line up. getView resets the row height on every bind so the matching starts
 * again after recycling.
 */
package com.zalmeren.gClass.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.Find;

import java.util.List;

public class FindAdapter<T> extends BaseAdapter {
    private List<T> mDataList;
    private Context mContext;
    /**
     * The grid that holds these rows. The layout listener uses it to find the on-screen row for
     * the previous position.
     */
    private GridView gv;
    /**
     * The cover width and height, applied to every row's ImageView on each bind.
     */
    private int mItemWidth;
    private int mItemHeight;

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    public FindAdapter(GridView gv, Context context, List<T> dataList, int itemWidth, int mItemHeight) {
        this.gv = gv;
        mContext = context;
        mDataList = dataList;
        mItemWidth = itemWidth;
        this.mItemHeight = mItemHeight;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FindAdapter.Holder holder;
        if (convertView == null) {
            holder = new Holder();
            // The context is cast to Activity here, so this adapter must be built with an Activity
            // context.
            convertView = View.inflate((Activity) mContext, R.layout.item_home_topic_lecture, null);
            holder.coverIv = (ImageView) convertView.findViewById(R.id.iv_item_home_cover);
            holder.titleTv = (TextView) convertView.findViewById(R.id.tv_item_home_name);
            holder.lectureNumTv = (TextView) convertView.findViewById(R.id.tv_item_home_lecture_num);

            convertView.setTag(holder);
            // The listener is added once per inflated row, not on every bind. It runs on later
            // layout passes, after getView has stored the row view and position in the tags it
            // reads.
            holder.update();
        } else {
            holder = (FindAdapter<T>.Holder) convertView.getTag();
        }

        ViewGroup.LayoutParams paramsIv = holder.coverIv.getLayoutParams();
        paramsIv.width = mItemWidth;
        paramsIv.height = mItemHeight;
        holder.coverIv.setLayoutParams(paramsIv);

        Find.Theme theme = (Find.Theme) getItem(position);
        String coverUrl = MyApplication.getInstance().getConfig().downloadUrl + theme.getCoverImg();
        ImageLoader.getInstance().displayImage(coverUrl, holder.coverIv);
        holder.titleTv.setText(theme.getTitle());

        holder.lectureNumTv.setVisibility(View.VISIBLE);
        holder.lectureNumTv.setText("讲座数：" + theme.getLectureNum());
        // The listener reads both of these tags: the title's tag gives the row view and the
        // count's tag gives the current position.
        holder.titleTv.setTag(convertView);
        holder.lectureNumTv.setTag(position);
        // A recycled row may still carry a height forced by the layout listener, so it is reset
        // here and matched again on the next layout pass.
        convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        return convertView;
    }

    public class Holder {
        ImageView coverIv;
        TextView titleTv;
        TextView lectureNumTv;

        public void update() {
            lectureNumTv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                    .OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int position = (int) lectureNumTv.getTag();
                    // Position 0 has no earlier item to match. An example: at position 3 with the
                    // first visible position 2, the row before it is child 3 − 1 − 2 = 0.
                    if (position > 0 && position % 2 == 1) {  //取右边的第一排
                        View v = (View) titleTv.getTag();
                        int height = v.getHeight();
                        View view = gv.getChildAt(position - 1 - gv.getFirstVisiblePosition());  //左边的view
                        // The earlier row is missing when it is off screen, and then no height is
                        // changed.
                        if (view == null) {
                            return;
                        }
                        int lastheight = view.getHeight();//左边的view高度
                        // The taller row wins. A right row of 300px next to a left row of 260px
                        // makes the left row 300px, and equal heights leave both rows unchanged.
                        if (height > lastheight) {
                            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView
                                    .LayoutParams.MATCH_PARENT, height));
                        } else if (height < lastheight) {
                            v.setLayoutParams(new AbsListView.LayoutParams(AbsListView
                                    .LayoutParams.MATCH_PARENT, lastheight));
                        }
                    }
                }
            });
        }
    }

}
