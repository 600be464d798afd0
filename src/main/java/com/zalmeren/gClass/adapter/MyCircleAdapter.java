/*
 * Backs a circle list in which only MyJoinedCircles.SimpleCircle items are drawn. Each one is
 * bound to a reused or newly inflated row showing its icon, name, highlight and new-message dot.
 * The icon URL is the configured download base URL joined with StringUtils.getImageUrl of the
 * item's icon. Two pieces of state shape every row: the selected position and a JSON object keyed
 * by circle id. Both setters only store a value, so the caller must trigger a redraw for the
 * change to show.
 */
package com.zalmeren.gClass.adapter;

import android.content.Context;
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
import com.zalmeren.gClass.bean.MyJoinedCircles;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.ViewHolder;
import com.zalmeren.gClass.view.CircleImageView;

import java.util.List;

import org.json.JSONObject;

public class MyCircleAdapter<T> extends BaseAdapter {

    private Context mContext;
    private List<T> mDataList;

    /**
     * Starts at -1, which matches no position because positions count from 0, so at first no row
     * is highlighted.
     */
    private int mSelectedItemPosition = -1;
    /**
     * A circle id, written as a string, that maps to a non-null value shows that circle's dot.
     * While this field is null, the dot's visibility is left untouched.
     */
    private JSONObject mCircleIdKeyJson;

    public MyCircleAdapter(Context context, List<T> list) {
        mContext = context;
        mDataList = list;
    }

    public void setSelectedItem(int selectedItemPosition) {
        this.mSelectedItemPosition = selectedItemPosition;
    }

    public void setmCircleIdKeyJson(JSONObject mCircleIdKeyJson) {
        this.mCircleIdKeyJson = mCircleIdKeyJson;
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
        // Ids are list positions, so an id follows its position and not its circle when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItem(position) instanceof MyJoinedCircles.SimpleCircle) {
            MyJoinedCircles.SimpleCircle simpleCircleItem = (MyJoinedCircles.SimpleCircle) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.left_circle_item, parent, false);
            }
            LinearLayout itemLayout = ViewHolder.get(convertView, R.id.ll_circle_item);
            CircleImageView circleIcon = ViewHolder.get(convertView, R.id.iv_circle_icon);
            TextView circleName = ViewHolder.get(convertView, R.id.tv_circle_name);
            ImageView rightPoint = ViewHolder.get(convertView, R.id.iv_new_one_circle_message);

            String iconUrl = MyApplication.getInstance().getConfig().downloadUrl + StringUtils.getImageUrl(simpleCircleItem.getIcon(), true);
            ImageLoader.getInstance().displayImage(iconUrl, circleIcon, MyApplication.mCircleDefaultLogoOptions);

            circleName.setText(simpleCircleItem.getName());

            // The selected row takes the green background and every other row takes the default
            // one, so a recycled row never keeps a stale highlight.
            if (position == mSelectedItemPosition) {
                itemLayout.setBackgroundColor(mContext.getResources().getColor(R.color.app_default_green));
            } else {
                itemLayout.setBackgroundColor(mContext.getResources().getColor(R.color.circle_bg_left));
            }

            // The tag is reset on every bind because recycled rows move between positions.
            rightPoint.setTag(position);
            if (mCircleIdKeyJson != null) {
                // org.json's isNull is true both for a missing key and for an explicit JSON null.
                // For example, circle id 42 looks up key "42", and it shows the dot only if a real
                // value is stored there.
                if (mCircleIdKeyJson.isNull(String.valueOf(simpleCircleItem.getCircleId()))) {
                    rightPoint.setVisibility(View.GONE);
                } else {
                    rightPoint.setVisibility(View.VISIBLE);
                }

                // The selected circle never shows the dot, even when the JSON has an entry for its
                // id.
                if (position == mSelectedItemPosition) {
                    rightPoint.setVisibility(View.GONE);
                }
            }
        }
        return convertView;
    }
}
