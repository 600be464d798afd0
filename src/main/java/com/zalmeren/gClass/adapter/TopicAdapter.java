/*
 * Binds three kinds of items: Topic entries laid out two per row, search-result topics, and
 * home-page themes with a click callback carrying their position. For Topic rows the left item is
 * bound first and stores its price frame, name and member icon views in fields. The right item's
 * call then rewrites those views so both halves of the row agree on whether a price strip is
 * shown. This depends on each row's left position being bound just before its right one. Cover
 * image addresses are the configured download URL plus each item's cover path.
 */
package com.zalmeren.gClass.adapter;

import android.content.Context;
import android.graphics.Paint;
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
import com.zalmeren.gClass.bean.SearchAll;
import com.zalmeren.gClass.bean.Topic;
import com.zalmeren.gClass.util.DisplayUtil;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.ViewHolder;

import java.util.List;

public class TopicAdapter<T> extends BaseAdapter {
    /**
     * A topic counts as exempt when memberTrade is 0 and mExitFlag equals this value. It counts as
     * buyable when goodsId is positive, getIsTrade is false and it is not exempt; these tests
     * recur through getView.
     */
    private static int FLAG_USER_JOINED_THE_CIRCLE = 1;
    private Context mContext;
    private List<T> mDataList;
    private boolean mIsShowFee;
    private int mExitFlag;
    /**
     * These hold the pay frame, name and member icon of the last left-hand Topic bound; the next
     * right-hand bind edits them.
     */
    private FrameLayout mOldPayFl;
    private TextView mOldNameTv;
    /**
     * Size applied to cover images; both stay 0 when the two-argument constructor is used.
     */
    private int mItemWidth;
    private int mItemHeight;
    private ImageView mOldMemberIv;
    private TopicAdapterListener mTopicAdapterListener;

    public interface TopicAdapterListener {
        void onFindTopicClick(int position);
    }

    public void setTopicAdapterListener(TopicAdapterListener listener) {
        this.mTopicAdapterListener = listener;
    }

    public TopicAdapter(Context context, List<T> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    public TopicAdapter(Context context, List<T> dataList, int width, int height) {
        mContext = context;
        mDataList = dataList;
        mItemWidth = width;
        mItemHeight = height;
    }

    /**
     * Sets the fee display mode and the exit flag read by the Topic branch; call it before
     * binding.
     */
    public void setShowFee(boolean isShowFee, int exitFlag) {
        mIsShowFee = isShowFee;
        mExitFlag = exitFlag;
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
        if (getItem(position) instanceof Topic) {
            Topic topic = (Topic) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_one_topic, parent, false);
            }
            ImageView topicImageIv = ViewHolder.get(convertView, R.id.iv_topic_image);
            TextView topicNameTv = ViewHolder.get(convertView, R.id.tv_topic_name);
            FrameLayout topicPayFl = ViewHolder.get(convertView, R.id.fl_topic_pay);
            TextView topicFeeTv = ViewHolder.get(convertView, R.id.tv_item_topic_fee);
            ImageView topicMemberIv = ViewHolder.get(convertView, R.id.iv_item_topic_member);

            ViewGroup.LayoutParams paramsIv = topicImageIv.getLayoutParams();
            paramsIv.width = mItemWidth;
            paramsIv.height = mItemHeight;
            topicImageIv.setLayoutParams(paramsIv);
            String imgDir = MyApplication.getInstance().getConfig().downloadUrl + topic.getCoverImg();
            ImageLoader.getInstance().displayImage(imgDir, topicImageIv);

            Paint mPaint = new Paint();
            // Odd positions are right-hand cells, and the final position is handled here too, even
            // when it is even and alone in its row. With 5 items, positions 1, 3 and 4 take this
            // branch, while 0 and 2 take the left branch.
            if (position % 2 != 0 || position >= mDataList.size() - 1) {
                //每行右侧的一项或最后一项
                double price;
                // The promotion price wins unless it is 0: price 30 with promotion 19.9 gives
                // 19.9, and with promotion 0 gives 30.
                if (topic.getPromotionPrice() == 0) {
                    price = topic.getPrice();
                } else {
                    price = topic.getPromotionPrice();
                }
                // This cell shows its own price strip, plus the member icon when memberTrade is 0,
                // only when the topic is buyable.
                if (topic.getGoodsId() > 0 && !topic.getIsTrade() && !(topic.getMemberTrade() == 0 && mExitFlag == FLAG_USER_JOINED_THE_CIRCLE)) {
                    topicPayFl.setVisibility(View.VISIBLE);
                    topicFeeTv.setText("¥" + StringUtils.getKeepTwoDecimals(price));
                    if (topic.getMemberTrade() == 0) {
                        topicMemberIv.setVisibility(View.VISIBLE);
                    } else {
                        topicMemberIv.setVisibility(View.GONE);
                    }
                } else {
                    topicPayFl.setVisibility(View.GONE);
                    topicMemberIv.setVisibility(View.GONE);
                }
                topicNameTv.setText(topic.getTitle());
                // A lone last item in an odd-sized list has no left partner, so binding stops
                // here.
                if (mDataList.size() % 2 != 0 && position == mDataList.size() - 1)
                    return convertView;
                // The left partner was bound just before and its views are in the mOld fields. Its
                // name view held the wider of the two titles and now gets its own title.
                Topic oldTopic = (Topic) mDataList.get(position - 1);
                mOldNameTv.setText(oldTopic.getTitle());
                // A left topic with neither a price nor a promotion price above 0 loses its strip.
                if (!(oldTopic.getPrice() > 0) && !(oldTopic.getPromotionPrice() > 0)) {
                    mOldPayFl.setVisibility(View.GONE);
                    mOldMemberIv.setVisibility(View.GONE);
                }
                // With fee display off and this topic unpriced (goodsId not positive), all strips
                // and icons are hidden when the left topic is also unpriced, traded or exempt.
                // With this topic priced, a traded topic hides its own strip and the left strip
                // follows the buyable test; otherwise an unbuyable left topic hides only the left
                // strip. With fee display on, each strip is hidden only when its own topic is
                // traded or exempt.
                if (!mIsShowFee) {
                    if (topic.getGoodsId() <= 0) {
                        if (oldTopic == null) {
                            topicPayFl.setVisibility(View.GONE);
                            topicMemberIv.setVisibility(View.GONE);
                        } else if (oldTopic.getGoodsId() <= 0) {
                            mOldPayFl.setVisibility(View.GONE);
                            topicPayFl.setVisibility(View.GONE);
                            mOldMemberIv.setVisibility(View.GONE);
                            topicMemberIv.setVisibility(View.GONE);
                        } else if (oldTopic.getIsTrade() || (oldTopic.getMemberTrade() == 0 && mExitFlag == FLAG_USER_JOINED_THE_CIRCLE)) {
                            mOldPayFl.setVisibility(View.GONE);
                            topicPayFl.setVisibility(View.GONE);
                            mOldMemberIv.setVisibility(View.GONE);
                            topicMemberIv.setVisibility(View.GONE);
                        }
                    } else {
                        //需要收费
                        if (topic.getIsTrade()) {
                            topicPayFl.setVisibility(View.GONE);
                            topicMemberIv.setVisibility(View.GONE);
                            if (oldTopic != null) {
                                if (oldTopic.getGoodsId() > 0 && !oldTopic.getIsTrade() && !(oldTopic.getMemberTrade() == 0 && mExitFlag == FLAG_USER_JOINED_THE_CIRCLE))
                                    mOldPayFl.setVisibility(View.VISIBLE);
                                else {
                                    mOldPayFl.setVisibility(View.GONE);
                                    mOldMemberIv.setVisibility(View.GONE);
                                }

                            }
                        } else if (oldTopic != null && (oldTopic.getGoodsId() <= 0 || oldTopic.getIsTrade() || (oldTopic.getMemberTrade() == 0 && mExitFlag == FLAG_USER_JOINED_THE_CIRCLE))) {
                            // 右侧待购买，左侧不收费或已购买：左侧不显示价格
                            mOldPayFl.setVisibility(View.GONE);
                            mOldMemberIv.setVisibility(View.GONE);
                        }
                    }
                } else {
                    //是否可看
                    if (topic.getIsTrade() || (topic.getMemberTrade() == 0 && mExitFlag == FLAG_USER_JOINED_THE_CIRCLE)) {
                        topicPayFl.setVisibility(View.GONE);
                        topicMemberIv.setVisibility(View.GONE);
                    }
                    if (oldTopic != null && (oldTopic.getIsTrade() || (oldTopic.getMemberTrade() == 0 && mExitFlag == FLAG_USER_JOINED_THE_CIRCLE))) {
                        mOldPayFl.setVisibility(View.GONE);
                        mOldMemberIv.setVisibility(View.GONE);
                    }
                }
                // Aligns the two strips. If either one is still shown, the other becomes INVISIBLE
                // rather than GONE, so both take the same space; if neither is, both are GONE. For
                // example, right visible and left GONE gives left INVISIBLE.
                if (topicPayFl.getVisibility() == View.VISIBLE) {
                    if (mOldPayFl.getVisibility() == View.GONE) {
                        mOldPayFl.setVisibility(View.INVISIBLE);
                    } else {
                        mOldPayFl.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mOldPayFl.getVisibility() == View.GONE) {
                        mOldPayFl.setVisibility(View.GONE);
                        topicPayFl.setVisibility(View.GONE);
                    } else {
                        mOldPayFl.setVisibility(View.VISIBLE);
                        topicPayFl.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                //每行左侧的一项
                double price;
                if (topic.getPromotionPrice() == 0) {
                    price = topic.getPrice();
                } else {
                    price = topic.getPromotionPrice();
                }
                // Only a positive price writes the fee text; at 0 the text stays as it was in the
                // reused row.
                if (price > 0) {
                    topicFeeTv.setText("¥" + StringUtils.getKeepTwoDecimals(price));
                }
                if (topic.getMemberTrade() == 0) {
                    topicMemberIv.setVisibility(View.VISIBLE);
                } else {
                    topicMemberIv.setVisibility(View.GONE);
                }
                // The name view gets the wider of this title and the right partner's, measured
                // with a default Paint; the right item's bind later replaces it with this topic's
                // own title. The partner at position + 1 always exists here, since the last
                // position never reaches this branch.
                if (mPaint.measureText(topic.getTitle()) > mPaint.measureText(((Topic) mDataList.get(position + 1)).getTitle())) {
                    topicNameTv.setText(topic.getTitle());
                } else {
                    topicNameTv.setText(((Topic) mDataList.get(position + 1)).getTitle());
                }
                topicPayFl.setVisibility(View.VISIBLE);
                // The strip is hidden when neither this topic nor its partner has any price.
                if (price == 0 && ((Topic) mDataList.get(position + 1)).getPrice() == 0 && ((Topic) mDataList.get(position + 1)).getPromotionPrice() == 0) {
                    topicPayFl.setVisibility(View.GONE);
                    topicMemberIv.setVisibility(View.GONE);
                }

                // The strip is also hidden when both topics are exempt, or when both are traded.
                if (mExitFlag == FLAG_USER_JOINED_THE_CIRCLE && topic.getMemberTrade() == 0 && ((Topic) mDataList.get(position + 1)).getMemberTrade() == 0) {
                    topicPayFl.setVisibility(View.GONE);
                    topicMemberIv.setVisibility(View.GONE);
                } else if (topic.getIsTrade() && ((Topic) mDataList.get(position + 1)).getIsTrade()) {
                    topicPayFl.setVisibility(View.GONE);
                    topicMemberIv.setVisibility(View.GONE);
                }
                // Saved for the right partner's bind, which edits these views of this row.
                mOldPayFl = topicPayFl;
                mOldNameTv = topicNameTv;
                mOldMemberIv = topicMemberIv;
            }
        } else if (getItem(position) instanceof SearchAll.ThemeListBean) {
            SearchAll.ThemeListBean topic = (SearchAll.ThemeListBean) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_topics, parent, false);
            }
            ImageView iv = ViewHolder.get(convertView, R.id.iv_search_topic_cover);
            TextView tv = ViewHolder.get(convertView, R.id.tv_search_topic_title);
            String dir = MyApplication.getInstance().getConfig().downloadUrl + topic.getCoverImg();
            ImageLoader.getInstance().displayImage(dir, iv);
            tv.setText(topic.getTitle());
        } else if (getItem(position) instanceof Find.Theme) {
            Find.Theme theme = (Find.Theme) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_topic_lecture, parent, false);
            }
            LinearLayout wholell = ViewHolder.get(convertView, R.id.ll_item_whole);
            ImageView coverIv = ViewHolder.get(convertView, R.id.iv_item_home_cover);
            TextView nameTv = ViewHolder.get(convertView, R.id.tv_item_home_name);
            TextView lectureNumTv = ViewHolder.get(convertView, R.id.tv_item_home_lecture_num);
            TextView priceTv = ViewHolder.get(convertView, R.id.tv_item_home_price);

            // The whole cell is the cover width wide and the cover height plus 76 dp tall,
            // converted to pixels by DisplayUtil.dip2px.
            ViewGroup.LayoutParams params = wholell.getLayoutParams();
            params.width = mItemWidth;
            params.height = mItemHeight + DisplayUtil.dip2px(mContext, 76);
            wholell.setLayoutParams(params);
            // A new listener is set on each bind, capturing this call's position.
            wholell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTopicAdapterListener != null) {
                        mTopicAdapterListener.onFindTopicClick(position);
                    }
                }
            });


            ViewGroup.LayoutParams paramsIv = coverIv.getLayoutParams();
            paramsIv.width = mItemWidth;
            paramsIv.height = mItemHeight;
            coverIv.setLayoutParams(paramsIv);

            String imgDir = MyApplication.getInstance().getConfig().downloadUrl + theme.getCoverImg();
            ImageLoader.getInstance().displayImage(imgDir, coverIv);
            nameTv.setText(theme.getTitle());

            lectureNumTv.setVisibility(View.VISIBLE);
            lectureNumTv.setText("讲座数：" + theme.getLectureNum());

            // Free themes get an empty price text, so a recycled row loses its old price.
            if (theme.getPrice() > 0) {
                priceTv.setText("¥" + StringUtils.getKeepTwoDecimals(theme.getPrice()));
            } else {
                priceTv.setText("");
            }
        }
        // Items of none of the three types get convertView back unchanged.
        return convertView;
    }
}
