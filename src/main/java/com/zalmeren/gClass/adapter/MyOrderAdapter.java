/*
 * Draws one purchase-order row per item, and every item must be an OrderDetail. The item type
 * selects the icon and the name prefix: type 3 loads a remote logo, and the other types use
 * bundled drawable URIs. The row also shows an optional membership term decoded from the cycle
 * string and the amount paid. Type 4 adds a copy count and a unit price. The submit time is
 * formatted with one shared date format, and the payment status is shown.
 */
package com.zalmeren.gClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.OrderDetail;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.ViewHolder;
import com.zalmeren.gClass.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyOrderAdapter<T> extends BaseAdapter {

    private Context mContext;
    private List<T> mDataList;
    /**
     * One formatter serves every row; it uses the device's default locale and time zone.
     */
    private SimpleDateFormat mSimpleDateFormat;

    public MyOrderAdapter(Context context, List<T> list) {
        mContext = context;
        mDataList = list;
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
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
        // The cast throws ClassCastException if any item is not an OrderDetail.
        OrderDetail orderDetail = (OrderDetail) getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_one_order, parent, false);
        }

        CircleImageView logoCiv  = ViewHolder.get(convertView, R.id.civ_order_icon);
        TextView nameTv = ViewHolder.get(convertView, R.id.tv_order_name);
        TextView termMemberTv = ViewHolder.get(convertView, R.id.tv_term_member);
        TextView truePayTv = ViewHolder.get(convertView, R.id.tv_true_fee);
        TextView orderTimeTv = ViewHolder.get(convertView, R.id.tv_order_time);
        TextView payFinishTv = ViewHolder.get(convertView, R.id.tv_status_pay_finish);
        TextView noPayTv = ViewHolder.get(convertView, R.id.tv_status_no_pay);
        TextView oneCopyPriceTv = ViewHolder.get(convertView, R.id.tv_one_price);

        String itemName;
        // Type 3 builds the logo URL the same way circle icons are built. Types 1 and 2 have their
        // own prefixes, and any other type, including 4, falls to the send_order prefix.
        if (orderDetail.getItemType() == 3) {
            String url = MyApplication.getInstance().getConfig().downloadUrl + StringUtils.getImageUrl(orderDetail.getUrl(), true);
            ImageLoader.getInstance().displayImage(url, logoCiv, MyApplication.mCircleDefaultLogoOptions);
            itemName = mContext.getString(R.string.circle_order);
        } else if (orderDetail.getItemType() == 1) {
            ImageLoader.getInstance().displayImage("drawable://2130838070", logoCiv);
            itemName = mContext.getString(R.string.lecture_order);
        } else if (orderDetail.getItemType() == 2) {
            ImageLoader.getInstance().displayImage("drawable://2130838071", logoCiv);
            itemName = mContext.getString(R.string.theme_order);
        } else {
            ImageLoader.getInstance().displayImage("drawable://2130838069", logoCiv);
            itemName = mContext.getString(R.string.send_order);
        }
        nameTv.setText(itemName + orderDetail.getName());

        // The cycle is a unit letter followed by a count: "y2" gives "2年会员", "m6" gives "6个月会员",
        // and any other letter, such as "d30", gives "30天会员". A null value or a value of one
        // character or fewer hides the field, so substring(1) never yields an empty count.
        if (orderDetail.getCycle() !=null && orderDetail.getCycle().length() > 1) {
            String cycle;
            if (orderDetail.getCycle().substring(0, 1).equals("y")) {
                cycle = orderDetail.getCycle().substring(1) + "年会员";
            } else if (orderDetail.getCycle().substring(0, 1).equals("m")) {
                cycle = orderDetail.getCycle().substring(1) + "个月会员";
            } else {
                cycle = orderDetail.getCycle().substring(1) + "天会员";
            }
            termMemberTv.setText(cycle);
            termMemberTv.setVisibility(View.VISIBLE);
        }else {
            termMemberTv.setVisibility(View.GONE);
        }

        // For example, maxNum 3 shows "共3份，实付款：¥" plus the amount, and the unit price view
        // appears. Both amounts pass through StringUtils.getKeepTwoDecimals.
        if (orderDetail.getItemType() == 4) { //带份数
            truePayTv.setText("共" + orderDetail.getMaxNum()  + "份，实付款：¥" + StringUtils.getKeepTwoDecimals(orderDetail.getPayments()));
            oneCopyPriceTv.setVisibility(View.VISIBLE);
            oneCopyPriceTv.setText("¥" + StringUtils.getKeepTwoDecimals(orderDetail.getPrice()));
        }else {
            truePayTv.setText("实付款：¥" + StringUtils.getKeepTwoDecimals(orderDetail.getPayments()));
            oneCopyPriceTv.setVisibility(View.GONE);
        }

        // Date(long) treats submitTime as milliseconds since the epoch.
        String pubTime = mSimpleDateFormat.format(new Date(orderDetail.getSubmitTime()));
        orderTimeTv.setText(pubTime);
        if (orderDetail.getPayState() == 1) {  //1:已支付
            payFinishTv.setText("交易已完成");
            noPayTv.setVisibility(View.GONE);
            payFinishTv.setVisibility(View.VISIBLE);
        }else {
            // An unpaid order shows the no-pay view while isLimitTime is true, and otherwise shows
            // the expired label. Each branch sets both views' visibility because rows are
            // recycled.
            if(orderDetail.isLimitTime()) {
                noPayTv.setVisibility(View.VISIBLE);
                payFinishTv.setVisibility(View.GONE);
            }else {
                payFinishTv.setText("订单已失效");
                noPayTv.setVisibility(View.GONE);
                payFinishTv.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }
}
