/*
 * Binds a list of InterestTag items to buttons that act as toggles: each row shows the tag name,
 * colours the button green with white text when the tag is chosen and grey otherwise, and flips
 * that choice on click. A click writes the new state straight into the InterestTag object. It then
 * reports the row position and the new state to the optional InterestTagAdapterListener, so the
 * data list itself carries the selection from one redraw to the next.
 */
package com.zalmeren.gClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.InterestTag;
import com.zalmeren.gClass.util.ViewHolder;

import java.util.List;

/**
 * 兴趣标签适配器
 */
public class InterestTagAdapter<T> extends BaseAdapter {
    private Context mContext;
    private List<T> mDataList;
    /**
     * Optional; while it is null, clicks still toggle the tag but nothing is reported.
     */
    private InterestTagAdapterListener mListener;

    public void setInterestTagAdapterListener(InterestTagAdapterListener mListener) {
        this.mListener = mListener;
    }

    public InterestTagAdapter(Context mContext, List<T> mDataList) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows whose item is not an InterestTag are left unbound, and convertView is returned as
        // it was passed in.
        if (getItem(position) instanceof InterestTag) {
            final InterestTag tag = (InterestTag) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext)
                        .inflate(R.layout.item_interest_tag, parent, false);
            }
            final Button tagbtn = ViewHolder.get(convertView, R.id.btn_tag);
            tagbtn.setText(tag.getName());
            // Styling is set from isChoose on every bind, in both branches, because a recycled row
            // may still show the colours of the tag it held before.
            if (tag.isChoose()) {
                tagbtn.setBackgroundResource(R.drawable.shape_interest_tag_bg_green);
                tagbtn.setTextColor(mContext.getResources().getColor(R.color.white));
            } else {
                tagbtn.setBackgroundResource(R.drawable.shape_interest_tag_bg_default);
                tagbtn.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_93));
            }
            // A new listener is attached on each bind and replaces the one from the row's previous
            // tag; it captures this tag and this position, so a click acts on the item now shown.
            tagbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tag.isChoose()) {
                        tagbtn.setBackgroundResource(R.drawable.shape_interest_tag_bg_default);
                        tagbtn.setTextColor(mContext.getResources()
                                .getColor(R.color.gray_text_color_93));
                        // Storing the choice on the tag keeps it when the row scrolls away and is
                        // bound again.
                        tag.setIsChoose(false);
                        if (mListener != null) {
                            mListener.onChoose(position, false);
                        }
                    } else {
                        tagbtn.setBackgroundResource(R.drawable.shape_interest_tag_bg_green);
                        tagbtn.setTextColor(mContext.getResources().getColor(R.color.white));
                        tag.setIsChoose(true);
                        if (mListener != null) {
                            mListener.onChoose(position, true);
                        }
                    }
                }
            });
        }
        return convertView;
    }

    public interface InterestTagAdapterListener {
        void onChoose(int position, boolean isChoose);
    }
}
