/*
 * Lists the purchase offers for a lecture, one row per circle membership or per theme, and both
 * kinds use the item_circles_and_themes layout. getView fills a description that shows the
 * effective price, plus a buy button tagged with the item itself. onClick hands that tagged bean
 * to the BuyListener set through setBuyListener. Which onBuy argument receives the bean depends
 * only on the type of the list's first item, so the list is expected to hold one kind of bean.
 */
package com.zalmeren.gClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.CirclesAndThemes;
import com.zalmeren.gClass.util.ViewHolder;

import java.util.List;

public class CirclesAndThemesAdapter<T> extends BaseAdapter implements View.OnClickListener {

    private Context mContext;
    private List<T> mDataList;
    private BuyListener mListener;

    public CirclesAndThemesAdapter(Context context, List<T> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    public void setBuyListener(BuyListener listener) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItem(position) instanceof CirclesAndThemes.CircleListBean) {
            CirclesAndThemes.CircleListBean circle = (CirclesAndThemes.CircleListBean) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_circles_and_themes, parent, false);
            }

            TextView descriptionTv = ViewHolder.get(convertView, R.id.tv_description);
            TextView buyTv = ViewHolder.get(convertView, R.id.tv_buy_circle_or_theme);

            double price;
            // The promotion price is used only when it is above zero; for example, a promotion of
            // 0 and a circle price of 99 give price 99.0, printed as 99.0元起.
            if (circle.getPromotionPrice() > 0) {
                price = circle.getPromotionPrice();
            } else {
                price = circle.getCirclePrice();
            }
            descriptionTv.setText("「" + circle.getCircleName() + "」会员可免费收看，" + price +"元起购买会员，享有更多讲座内容。");
            buyTv.setText("购买会员");
            // The bean itself is the tag, so onClick can pass it on without looking up a position.
            buyTv.setTag(circle);
            buyTv.setOnClickListener(this);
        } else if (getItem(position) instanceof CirclesAndThemes.ThemeListBean) {
            CirclesAndThemes.ThemeListBean theme = (CirclesAndThemes.ThemeListBean) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_circles_and_themes, parent, false);
            }

            TextView descriptionTv = ViewHolder.get(convertView, R.id.tv_description);
            TextView buyTv = ViewHolder.get(convertView, R.id.tv_buy_circle_or_theme);

            double price;
            // The same rule applies as for circles: a promotion of 0 or less falls back to the
            // theme price.
            if (theme.getPromotionPrice() > 0) {
                price = theme.getPromotionPrice();
            } else {
                price = theme.getThemePrice();
            }
            descriptionTv.setText("本讲座还可以通过购买「" + theme.getThemeName() + "」专题拥有，"+ price +"元享有更多讲座内容。");
            buyTv.setText("购买专题");
            buyTv.setTag(theme);
            buyTv.setOnClickListener(this);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_buy_circle_or_theme:
                // The unused onBuy argument is always passed as null, so the listener can branch
                // on which one is set.
                if (getItem(0) instanceof CirclesAndThemes.CircleListBean) {
                    mListener.onBuy((CirclesAndThemes.CircleListBean) v.getTag(), null);
                } else {
                    mListener.onBuy(null, (CirclesAndThemes.ThemeListBean) v.getTag());
                }
                break;
            default:
                break;
        }
    }

    public interface BuyListener {
        void onBuy(CirclesAndThemes.CircleListBean circle, CirclesAndThemes.ThemeListBean theme);
    }
}
