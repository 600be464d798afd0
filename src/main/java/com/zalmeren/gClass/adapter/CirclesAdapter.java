/*
 * Binds one list of mixed circle entries to rows, choosing the row layout by the runtime type of
 * each item. LearningCircle rows show an icon, a name, and member and lecture counts. String rows
 * are parsed from an ampersand-joined record and get a delete button. SearchAll.CircleListBean
 * rows show an icon and a name, and Find.Circle rows show a cover, an icon and a name and report
 * whole-row taps. Image URLs are built by prefixing the application config's downloadUrl to the
 * item's path, and taps go out through the optional CircleOpereateListener.
 */
package com.zalmeren.gClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.Find;
import com.zalmeren.gClass.bean.LearningCircle;
import com.zalmeren.gClass.bean.SearchAll;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.ViewHolder;
import com.zalmeren.gClass.view.CircleImageView;

import java.util.List;

/**
 * 热门圈子列表适配器
 */
public class CirclesAdapter<T> extends BaseAdapter implements View.OnClickListener {


    private Context mContext;

    /**
     * The caller's list reference is kept, not copied; getCount and getItem read it directly, and
     * items may be of any of the four handled types.
     */
    private List<T> mDataList;

    /**
     * May stay null; both click paths check for null first, so taps are ignored until
     * setCircleOpereateListener is called.
     */
    private CircleOpereateListener mListener;

    public CirclesAdapter(Context context, List<T> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    public void setCircleOpereateListener(CircleOpereateListener listener) {
        mListener = listener;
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
        // Each branch inflates its own layout only when no recycled view is passed in, then fills
        // that view from the item.
        if (getItem(position) instanceof LearningCircle) {
            LearningCircle circles = (LearningCircle) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.home_hot_circle, parent, false);
            }
            ImageView mIcon = ViewHolder.get(convertView, R.id.iv_circle_icon);
            TextView mNameTv = ViewHolder.get(convertView, R.id.tv_circle_name);
            String logoUrl = MyApplication.getInstance().getConfig().downloadUrl + circles.getIcon();
            ImageLoader.getInstance().displayImage(logoUrl, mIcon, MyApplication.mCircleDefaultLogoOptions);
            mNameTv.setText(circles.getName());
            //显示成员数量和讲座数量
            TextView personCountTv = ViewHolder.get(convertView, R.id.tv_person_count);
            TextView lectureCountTv = ViewHolder.get(convertView, R.id.tv_lecture_count);

            // The counts are concatenated into fixed labels; for example, 12 members and 3
            // lectures give 成员：12人 and 3 个讲座.
            personCountTv.setText("成员：" + circles.getMembernum() + "人");
            lectureCountTv.setText(circles.getLecturenum() + " 个讲座");
        } else if (getItem(position) instanceof String) {
            String circles = (String) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_share_circle, parent, false);
            }
            CircleImageView mIconCiv = ViewHolder.get(convertView, R.id.civ_circle_avatar);
            TextView mCircleNameTv = ViewHolder.get(convertView, R.id.tv_share_circle_name);
            FrameLayout mDeletCicleFl = ViewHolder.get(convertView, R.id.fl_delete_share_circle);

            // The position is stored as an Integer tag so the shared onClick can tell which row's
            // delete button was pressed. It is reset on every bind because a recycled row may now
            // show a different position.
            mDeletCicleFl.setTag(position);
            mDeletCicleFl.setOnClickListener(this);

            // The string needs at least three ampersand-separated fields: icon path, name and a
            // third value. With fewer, indexing the split result throws
            // ArrayIndexOutOfBoundsException. For example, a.png&Math&Grade 3 gives icon a.png and
            // the label Math，Grade 3.
            String circleIcon = circles.split("&")[0];
            String circleName = circles.split("&")[1];
            String circleItem = circles.split("&")[2];
            // Unlike the other branches, the icon path first goes through StringUtils.getImageUrl
            // with true before the download prefix is added.
            String logoUrl = MyApplication.getInstance().getConfig().downloadUrl
                    + StringUtils.getImageUrl(circleIcon, true);
            ImageLoader.getInstance().displayImage(logoUrl, mIconCiv, MyApplication.mCircleDefaultLogoOptions);
            mCircleNameTv.setText(circleName + "，" + circleItem);
        } else if (getItem(position) instanceof SearchAll.CircleListBean) {
            SearchAll.CircleListBean circle = (SearchAll.CircleListBean) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_circles, parent, false);
            }
            ImageView mIcon = ViewHolder.get(convertView, R.id.iv_search_circle_icon);
            TextView mNameTv = ViewHolder.get(convertView, R.id.tv_search_circle_name);
            String logoUrl = MyApplication.getInstance().getConfig().downloadUrl + circle.getIcon();
            ImageLoader.getInstance().displayImage(logoUrl, mIcon, MyApplication.mCircleDefaultLogoOptions);
            mNameTv.setText(circle.getName());
        } else if (getItem(position) instanceof Find.Circle) {
            Find.Circle circle = (Find.Circle) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_circle, parent, false);
            }
            LinearLayout wholeLl = ViewHolder.get(convertView, R.id.ll_whole_item);
            ImageView coverIv = ViewHolder.get(convertView, R.id.iv_home_circle_cover);
            CircleImageView iconCiv = ViewHolder.get(convertView, R.id.civ_home_circle_icon);
            TextView nameTv = ViewHolder.get(convertView, R.id.tv_home_circle_name);
            // The cover loads without display options, while the icon below uses the shared
            // default circle logo options.
            ImageLoader.getInstance().displayImage(MyApplication.getInstance().getConfig().downloadUrl + circle.getBackground(), coverIv);
            String iconUrl = MyApplication.getInstance().getConfig().downloadUrl + circle.getIcon();
            ImageLoader.getInstance().displayImage(iconUrl, iconCiv, MyApplication.mCircleDefaultLogoOptions);

            nameTv.setText(circle.getName());

            // A new listener is attached on each bind so that it captures this call's final
            // position; these rows do not use the adapter's own onClick.
            wholeLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onFindCircleClick(position);
                    }
                }
            });
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Only the share-row delete button is registered here, and its tag holds the row position
        // set in getView.
        switch (v.getId()) {
            case R.id.fl_delete_share_circle:
                if (mListener != null) {
                    int position = (int) v.getTag();
                    mListener.onDelete(position);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Row-action callbacks that receive indexes into the adapter's list; the adapter changes no
     * data itself, so removal is left to the implementer.
     */
    public interface CircleOpereateListener {
        /**
         * 当点击发现页面的圈子时
         *
         * @param position
         */
        public void onFindCircleClick(int position);

        /**
         * 当删除列表的某一项
         *
         * @param position 位置
         */
        public void onDelete(int position);
    }
}
