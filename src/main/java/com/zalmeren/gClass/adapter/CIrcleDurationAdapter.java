/*
 * Lists membership plans for paying for a circle. Each row shows a duration label, a price, and a
 * green or gray background that marks the one selected row. The first letter of the duration code
 * picks the unit and the rest is the amount. A positive promotion price shows the original price
 * struck through beside it. The selected row index lives in this adapter and is read and written
 * by the caller.
 */
package com.zalmeren.gClass.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.CirclePayDetail;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.ViewHolder;

import java.util.List;

/**
 * 圈子会员支付 时长设置适配器
 */

public class CIrcleDurationAdapter<T> extends BaseAdapter implements View.OnClickListener{
    private Context mContext;
    private List<T> mDataList;
    /**
     * Index of the highlighted row; it starts at 0, so the first plan is highlighted until the
     * caller sets another.
     */
    private int mSelectPosition;

    public int getSelectPosition() {
        return mSelectPosition;
    }

    /**
     * Does not refresh the list; the caller must call notifyDataSetChanged for the highlight to
     * move.
     */
    public void setSelectPosition(int selectPosition) {
        mSelectPosition = selectPosition;
    }

    public CIrcleDurationAdapter(Context context, List<T> list) {
        mContext = context;
        mDataList = list;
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
        CirclePayDetail circlePayDetail = (CirclePayDetail) getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout
                    .item_member_menu, parent, false);
        }
        RelativeLayout menuRl = (RelativeLayout) ViewHolder.get(convertView, R.id.rl_item_menu);
        TextView durationTv = (TextView) ViewHolder.get(convertView, R.id.tv_fee_statement);
        TextView orginFeeTv = (TextView) ViewHolder.get(convertView, R.id.tv_origin_fee);
        TextView trulyFeeTv = (TextView) ViewHolder.get(convertView, R.id.tv_truly_fee);
        if (!TextUtils.isEmpty(circlePayDetail.getDuration())) {
            // Durations are a letter plus an amount: "y1" reads 1年会员, "m6" reads 6月会员, and any
            // other first letter, for example "d30", reads 30天会员.
            String mode = circlePayDetail.getDuration().substring(0, 1);
            if (mode.equals("y")) {
                durationTv.setText(circlePayDetail.getDuration().substring(1) + "年会员");
            } else if (mode.equals("m")) {
                durationTv.setText(circlePayDetail.getDuration().substring(1) + "月会员");
            } else {
                durationTv.setText(circlePayDetail.getDuration().substring(1) + "天会员");
            }
        }
        // A zero or negative promotion price means no discount, so only the full price is shown
        // and the struck-through view is hidden.
        if (circlePayDetail.getPromotionPrice() > 0) {
            String orginFee = "¥" + circlePayDetail.getPrice();
            // The strike covers the whole string including the currency sign; the original price
            // is concatenated as returned, while the paid price goes through getKeepTwoDecimals.
            SpannableStringBuilder builder = new SpannableStringBuilder(orginFee);
            StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
            builder.setSpan(strikethroughSpan, 0, orginFee.length(), Spanned
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
            orginFeeTv.setVisibility(View.VISIBLE);
            orginFeeTv.setText(builder);
            trulyFeeTv.setText("¥" + StringUtils.getKeepTwoDecimals(circlePayDetail
                    .getPromotionPrice()));
        } else {
            orginFeeTv.setVisibility(View.GONE);
            trulyFeeTv.setText("¥" + StringUtils.getKeepTwoDecimals(circlePayDetail.getPrice()));
        }
        // Each bind compares its own position, so after the selection changes and the list
        // refreshes, exactly one visible row turns green.
        if (mSelectPosition == position) {
            menuRl.setBackgroundResource(R.drawable.green_bg_btn_default);
        } else {
            menuRl.setBackgroundResource(R.drawable.gray_bg_btn_default);
        }
        return convertView;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }
}
