/*
 * Feeds one list with two kinds of rows, chosen by the item's runtime type. Coupon items show a
 * template title with an order-type prefix and a count line. Voucher.ListBean items show a single
 * ticket with its number, a share button, the avatar of the activating user and an optional
 * checkbox. Multi-select mode, set through setCopyMore, decides whether unactivated tickets show
 * that checkbox. Choice state lives in each voucher's isChoose flag, so it survives row recycling.
 * Share, choose and cancel taps reach MyCouponAdapterListener with the row position, which is read
 * from the view tags.
 */
package com.zalmeren.gClass.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.Coupon;
import com.zalmeren.gClass.bean.Voucher;
import com.zalmeren.gClass.helper.AvatarHelper;
import com.zalmeren.gClass.util.ViewHolder;
import com.zalmeren.gClass.view.CircleImageView;

import java.util.List;

public class MyCouponAdapter<T> extends BaseAdapter {

    private Context mContext;
    private List<T> mDataList;
    /**
     * When non-empty, this text becomes the name of every voucher row. When empty, the row's
     * existing text is left in place.
     */
    private String mCouponTitle;
    /**
     * Turns on multi-select mode: unactivated vouchers show a checkbox, and activated ones hide it
     * as INVISIBLE, which keeps its space, instead of GONE, which removes it.
     */
    private boolean isCopyMore;
    /**
     * Optional; each callback checks it for null before calling.
     */
    private MyCouponAdapterListener mCouponAdapterListener;

    public void setMyCouponAdapterListener(MyCouponAdapterListener couponAdapterListener) {
        this.mCouponAdapterListener = couponAdapterListener;
    }

    public MyCouponAdapter(Context context, List<T> list) {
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

    public void setCouponTitle(String mCouponTitle) {
        this.mCouponTitle = mCouponTitle;
    }

    /**
     * Unlike setCouponTitle, this calls notifyDataSetChanged, so visible rows rebind at once with
     * or without checkboxes.
     */
    public void setCopyMore(boolean copyMore) {
        isCopyMore = copyMore;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (getItem(position) instanceof Coupon) {
            Coupon coupon = (Coupon) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_coupon, parent, false);
            }
            TextView title = ViewHolder.get(convertView, R.id.tv_title);
            TextView couponNum = ViewHolder.get(convertView, R.id.tv_coupon_num);
            // limitType 1, 2 and 3 pick the order-type prefix for the template name. Any other
            // value shows the template name alone.
            if (coupon.getLimitType() == 1) { //讲座
                title.setText(mContext.getString(R.string.lecture_order) + coupon.getTempletName());
            } else if (coupon.getLimitType() == 2) { //专题
                title.setText(mContext.getString(R.string.theme_order) + coupon.getTempletName());
            } else if (coupon.getLimitType() == 3) {  //圈子
                title.setText(mContext.getString(R.string.circle_order) + coupon.getTempletName());
            } else {
                title.setText(coupon.getTempletName());
            }
            // The ticket_num format receives maxNum first and nowNum second.
            couponNum.setText(String.format(mContext.getResources().getString(R.string.ticket_num), coupon.getMaxNum(), coupon.getNowNum()));
        } else if (getItem(position) instanceof Voucher.ListBean) {
            final Voucher.ListBean voucher = (Voucher.ListBean) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_detail_tiket, parent, false);
            }

            final ImageView chooseIv = ViewHolder.get(convertView, R.id.iv_ticket_choose);
            TextView ticketNameTv = ViewHolder.get(convertView, R.id.tv_ticket_title);
            TextView ticketNOTv = ViewHolder.get(convertView, R.id.tv_ticket_NO);
            TextView shareTv = ViewHolder.get(convertView, R.id.tv_coupon_share);
            LinearLayout activateLL = ViewHolder.get(convertView, R.id.ll_activate);
            CircleImageView activateUserIv = ViewHolder.get(convertView, R.id.iv_activate_user_icon);

            // The position goes into each tag so the shared click listeners can report which row
            // was tapped; it is reset on every bind because views are recycled.
            chooseIv.setTag(position);
            shareTv.setTag(position);

            if (!TextUtils.isEmpty(mCouponTitle)) {
                ticketNameTv.setText(mCouponTitle);
            }
            ticketNOTv.setText(voucher.getCouponId());

            // An activated voucher hides the share button and shows the user's avatar, loaded by
            // user id.
            if (voucher.getUserId() > 0) { //如果用户已经激活
                shareTv.setVisibility(View.GONE);
                activateLL.setVisibility(View.VISIBLE);
                AvatarHelper.getInstance().displayAvatar(String.valueOf(voucher.getUserId()), activateUserIv, true);
                if(isCopyMore) {
                    chooseIv.setVisibility(View.INVISIBLE);
                }else {
                    chooseIv.setVisibility(View.GONE);
                }
            } else {
                shareTv.setVisibility(View.VISIBLE);
                activateLL.setVisibility(View.GONE);

                // Outside multi-select mode the checkbox is removed entirely. Inside it, the icon
                // mirrors the bean's isChoose flag.
                if (isCopyMore) {
                    chooseIv.setVisibility(View.VISIBLE);
                    if (voucher.isChoose()) {
                        chooseIv.setImageResource(R.drawable.coupon_checked);
                    }else {
                        chooseIv.setImageResource(R.drawable.coupon_unchecked);
                    }
                }else {
                    chooseIv.setVisibility(View.GONE);
                }
            }

            // A new listener is set on each bind, so the closure always captures this row's
            // voucher. A tap flips isChoose and swaps the icon directly, without
            // notifyDataSetChanged. For example, tapping an unchecked voucher at position 3 marks
            // it chosen and calls onChoose(3).
            chooseIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (voucher.isChoose()) {
                        chooseIv.setImageResource(R.drawable.coupon_unchecked);
                        voucher.setIsChoose(false);
                        if (mCouponAdapterListener != null) {
                            mCouponAdapterListener.onCancelChoose((Integer)v.getTag());
                        }
                    }else {
                        chooseIv.setImageResource(R.drawable.coupon_checked);
                        voucher.setIsChoose(true);
                        if (mCouponAdapterListener != null) {
                            mCouponAdapterListener.onChoose((Integer)v.getTag());
                        }
                    }
                }
            });

            // Passes the tapped view along with the position taken from its tag.
            shareTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCouponAdapterListener != null) {
                        mCouponAdapterListener.onShare(v, (Integer)v.getTag());
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Positions passed here are indices into the list given to the constructor.
     */
    public interface MyCouponAdapterListener {
        void onShare(View view, int position);
        void onChoose(int position);
        void onCancelChoose(int position);
    }
}
