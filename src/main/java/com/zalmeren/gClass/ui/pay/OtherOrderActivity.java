/*
 * Runs the checkout screen for buying a lecture or theme, or for buying give-away vouchers for
 * one, and takes payment through WeChat Pay or Alipay. onCreate reads the item from Intent extras,
 * fills the views, asks the server for a preselected pay method and, in buy mode, for related
 * circles and themes. A pay tap first creates an order on the server (doPay or doSendPay), unless
 * an existing order id is being paid, then doWXPay or doAliPay fetches SDK parameters and hands
 * off to the SDK. The outcome is decided by a server query (checkPayResult or checkAliPayResult),
 * which opens the next screen and closes this one. The shared mIsPaying flag blocks further clicks
 * while a payment is in flight.
 */
package com.zalmeren.gClass.ui.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.CirclesAndThemesAdapter;
import com.zalmeren.gClass.bean.AliPayResult;
import com.zalmeren.gClass.bean.CirclesAndThemes;
import com.zalmeren.gClass.bean.OldOrder;
import com.zalmeren.gClass.bean.PayParam;
import com.zalmeren.gClass.bean.SendOrder;
import com.zalmeren.gClass.bean.WxPayResult;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.share.VerticalImageSpan;
import com.zalmeren.gClass.util.Md5Util;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.view.MyListView;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OtherOrderActivity extends BaseActivity implements View.OnClickListener, CirclesAndThemesAdapter
        .BuyListener {
    /**
     * Action that mPayResultReceiver reacts to; a broadcast carrying it triggers the server check
     * of the current WeChat order.
     */
    public static final String ACTION_PAY_RESULT = "action.pay.result";

    /**
     * Values of mState, taken from the "state" extra. STATE_BUY loads related circles and themes,
     * while STATE_GIVE_AWAY shows the count row and voucher label and routes payment through
     * doSendPay.
     */
    public static final int STATE_BUY = 1;
    public static final int STATE_GIVE_AWAY = 2;

    /**
     * Pay method codes kept in mPayType. The same numbers go to the server as "payType" and come
     * back from loadPayType, and 0 means none chosen, which blocks paying.
     */
    private static final int PAY_DEFUALT_TYPE_0 = 0;
    private static final int WX_PAY_1 = 1;
    private static final int ALI_PAY_2 = 2;
    /**
     * Message.what used by the Alipay worker thread when it posts the SDK result to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    private ImageView mIconIv;
    private TextView mNameTv;
    private TextView mCouponTv;
    private ImageView mWxPayIv;
    private ImageView mAliPayIv;
    private TextView mActuallyPriceTv;
    private TextView mTitle;
    private TextView mOrderNumTv;
    private LinearLayout mChangeNumLl;
    private ImageView mAddNumIv;
    private TextView mSendToOtherTv;
    private ImageView mCutDownNumIv;
    private TextView mOrderMonthTv;
    private ImageView mCutDownMonthIv;
    private ImageView mAddMonthIv;
    /**
     * Created once by genPayReq and reused, with every field overwritten on each WeChat attempt.
     */
    private PayReq mReq;
    /**
     * Overwritten in onCreate from the "price" extra, which defaults to 0, so this initial value
     * is never shown.
     */
    private double mActualPrice = 0.01;
    /**
     * Set when an order or payment request starts and cleared by each failure branch; while it is
     * true, onClick only shows a toast.
     */
    private boolean mIsPaying = false;
    private int mPayType = PAY_DEFUALT_TYPE_0;
    private long mCouponId;
    private boolean mIsOrderDetail = false;
    private MyListView mCirclesMlv;
    private MyListView mThemesMlv;
    private CirclesAndThemesAdapter<CirclesAndThemes.CircleListBean> mCircleAdapter;
    private CirclesAndThemesAdapter<CirclesAndThemes.ThemeListBean> mThemeAdapter;
    private List<CirclesAndThemes.CircleListBean> mCircleList;
    private List<CirclesAndThemes.ThemeListBean> mThemeList;
    private int mCircleId;
    private int mThemeType;
    private String mTopicId;
    /**
     * Becomes -1 in onCreate when the "exitFlag" extra is absent; it is only forwarded to the
     * result screen.
     */
    private int mExitFlag;
    private int mSearchFlag;
    private TextView mOrginFeeTv;
    private TextView mTrulyFeeTv;
    private ImageView mMemberIv;
    private View mLineV;
    private String mLectureDesc;
    private String mLectureId;
    private int mLectureState;
    private String mLectureStartTime;
    private String mCurLiveId;
    /**
     * 1 for a lecture and 2 for a theme in the branches below; also sent to the server as
     * "itemType".
     */
    private int mType;
    private int mState = STATE_BUY;
    private String mLogo;
    private String mNameStr;
    private boolean mIsHideCircle = false;
    /**
     * Voucher count, at least 1; it multiplies the unit price to give the shown total.
     */
    private int mOrderNums = 1;
    /**
     * When above 0 it replaces mActualPrice as the unit price, and the original price is shown
     * struck through.
     */
    private double mPromotionPrice;
    /**
     * Voucher validity in months, kept between 1 and 12 by the month buttons and sent as
     * "invalidTime".
     */
    private int mOrderMonths = 1;
    private boolean mIsHideAll;
    /**
     * Starts from the "templetId" extra, is replaced by the value doSendPay receives, and is
     * forwarded by goPayResult.
     */
    private int mTempletId;

    /**
     * Reads every extra before initView and initValue, since both render from these fields. The
     * receiver registered at the end is unregistered in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_order);
        mLogo = getIntent().getStringExtra("logo");
        mNameStr = getIntent().getStringExtra("name");
        // 0 when the extra is absent; every order and pay-type request sends it as "goodsId".
        mGoodsId = getIntent().getLongExtra("goodsId", 0);
        mType = getIntent().getIntExtra("type", 0);
        mState = getIntent().getIntExtra("state", STATE_BUY);
        mLectureDesc = getIntent().getStringExtra("lectureDesc");
        mLectureId = getIntent().getStringExtra("lectureId");
        mCurLiveId = getIntent().getStringExtra("liveId");
        mCircleId = getIntent().getIntExtra("circleId", 0);
        mLectureState = getIntent().getIntExtra("lectureState", 1);
        mLectureStartTime = getIntent().getStringExtra("startTime");
        mThemeType = getIntent().getIntExtra("themeType", 0);
        mTopicId = getIntent().getStringExtra("topicId");
        mExitFlag = getIntent().getIntExtra("exitFlag", -1);
        mSearchFlag = getIntent().getIntExtra("searchFlag", 0);
        // Unit price of the item, 0 when the extra is absent.
        mActualPrice = getIntent().getDoubleExtra("price", 0);
        mPromotionPrice = getIntent().getDoubleExtra("promotionPrice", 0);
        mIsOrderDetail = getIntent().getBooleanExtra("orderDetail", false);
        mItemId = getIntent().getLongExtra("itemId", 0);
        mOrderId = getIntent().getStringExtra("orderId");
        mOrderNums = getIntent().getIntExtra("number", 1);
        mOrderMonths = getIntent().getIntExtra("month", 1);
        // mItemId prefers the topic id, then the lecture id, then the "itemId" extra. For example,
        // topicId "15" gives 15, and topicId "0" with lectureId "7" gives 7. Id extras that are
        // present must be numeric strings, or parseLong throws.
        if (mTopicId != null && Long.parseLong(mTopicId) > 0) {
            mItemId = Long.parseLong(mTopicId);
        } else if (mLectureId != null && Long.parseLong(mLectureId) > 0) {
            mItemId = Long.parseLong(mLectureId);
        }
        mIsHideCircle = getIntent().getBooleanExtra("hideCircle", false);
        mIsHideAll = getIntent().getBooleanExtra("hideAll", false);
        mTempletId = getIntent().getIntExtra("templetId", 0);


        initView();
        initValue();

        // Runs in both modes, so the server's preferred pay method is preselected once it answers.
        loadPayType();

        // Related circles and themes are offered only when buying, not when giving away.
        if (mState == STATE_BUY) {
            loadCircleAndTheme();
        }

        // The filter comes from CircleOrderActivity, so both screens listen for the same
        // pay-result broadcast.
        registerReceiver(mPayResultReceiver, CircleOrderActivity.getPayResultActionFilter());
    }

    /**
     * Binds views, wires click listeners and creates both list adapters over empty lists that
     * loadCircleAndTheme fills later.
     */
    private void initView() {
        mTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        mIconIv = (ImageView) findViewById(R.id.iv_lecture_pic);
        mNameTv = (TextView) findViewById(R.id.tv_lecture_name);
        mSendToOtherTv = (TextView) findViewById(R.id.tv_coupon_to_other);

        mCouponTv = (TextView) findViewById(R.id.tv_pay_reduction);
        mWxPayIv = (ImageView) findViewById(R.id.iv_wx_pay);
        mAliPayIv = (ImageView) findViewById(R.id.iv_alipay);
        mActuallyPriceTv = (TextView) findViewById(R.id.tv_actually_price);
        mOrderNumTv = (TextView) findViewById(R.id.tv_order_num);
        mChangeNumLl = (LinearLayout) findViewById(R.id.ll_change_num);
        mCutDownNumIv = (ImageView) findViewById(R.id.iv_cut_down_num);
        mCutDownNumIv.setOnClickListener(this);
        mAddNumIv = (ImageView) findViewById(R.id.iv_add_num);
        mAddNumIv.setOnClickListener(this);
        // The minus buttons are grey at the lower bound of 1 and green above it, and the month
        // plus button is grey at the upper bound of 12. onClick keeps these icons in step as the
        // counts change.
        mOrderNumTv.setText(String.valueOf(mOrderNums));
        if (mOrderNums == 1) {
            mCutDownNumIv.setImageResource(R.drawable.cut_down_grey);
        } else {
            mCutDownNumIv.setImageResource(R.drawable.cut_down_green);
        }
        mOrderMonthTv = (TextView) findViewById(R.id.tv_order_month);
        mCutDownMonthIv = (ImageView) findViewById(R.id.iv_cut_down_month);
        mCutDownMonthIv.setOnClickListener(this);
        mAddMonthIv = (ImageView) findViewById(R.id.iv_add_month);
        mAddMonthIv.setOnClickListener(this);
        mOrderMonthTv.setText(String.valueOf(mOrderMonths));
        if (mOrderMonths == 1) {
            mCutDownMonthIv.setImageResource(R.drawable.cut_down_grey);
        } else {
            if (mOrderMonths == 12) {
                mAddMonthIv.setImageResource(R.drawable.add_grey);
            }
            mCutDownMonthIv.setImageResource(R.drawable.cut_down_green);
        }
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);

        mCouponTv.setOnClickListener(this);
        findViewById(R.id.tv_pay).setOnClickListener(this);
        findViewById(R.id.fl_weixin_pay).setOnClickListener(this);
        findViewById(R.id.fl_alipay).setOnClickListener(this);

        mOrginFeeTv = (TextView) findViewById(R.id.tv_origin_fee);
        mTrulyFeeTv = (TextView) findViewById(R.id.tv_truly_fee);
        mMemberIv = (ImageView) findViewById(R.id.iv_member_free);
        mLineV = findViewById(R.id.v_pay_bottom_line);

        mCirclesMlv = (MyListView) findViewById(R.id.mlv_circles_buy);
        // The adapters hold these same list objects, so addAll followed by notifyDataSetChanged
        // updates the rows without replacing the adapter.
        mCircleList = new ArrayList<>();
        mCircleAdapter = new CirclesAndThemesAdapter<>(this, mCircleList);
        mCircleAdapter.setBuyListener(this);
        mCirclesMlv.setAdapter(mCircleAdapter);

        mThemesMlv = (MyListView) findViewById(R.id.mlv_themes_buy);
        mThemeList = new ArrayList<>();
        mThemeAdapter = new CirclesAndThemesAdapter<>(this, mThemeList);
        mThemeAdapter.setBuyListener(this);
        mThemesMlv.setAdapter(mThemeAdapter);
    }

    /**
     * Sets the title ("立即购买" when buying, "赠送" when giving away), the name line, the product image
     * and the three price labels.
     */
    private void initValue() {
        if (mState == STATE_BUY) {
            mTitle.setText("立即购买");
            mNameTv.setText(mNameStr);
        } else {
            mTitle.setText("赠送");
            mChangeNumLl.setVisibility(View.VISIBLE);
            mSendToOtherTv.setVisibility(View.VISIBLE);
            if (mType == 1) {
                mSendToOtherTv.setText(getString(R.string.coupon_to_other_lecture));
            } else if (mType == 2) {
                mSendToOtherTv.setText(getString(R.string.coupon_to_other_theme));
            }
            // The trailing "&" is a placeholder character covered by the voucher image span. For
            // the name "Abc" the text is "Abc   &", which has length 7, so the span covers index 6
            // to 7.
            String name = mNameStr + "   &";
            SpannableStringBuilder spannableString = new SpannableStringBuilder(name);
            spannableString.setSpan(new VerticalImageSpan(this, R.drawable.voucher), name.length() - 1, name.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mNameTv.setText(spannableString);
        }

        // The image URL is the configured download base followed by the logo path from the extra.
        ImageLoader.getInstance().displayImage(MyApplication.getInstance().getConfig().downloadUrl + mLogo, mIconIv);
        mCouponTv.setText(getString(R.string.no_coupon));

        // mTrulyFeeTv shows the unit price and mActuallyPriceTv the total for mOrderNums units.
        // With a promotion price of 9.9, an original price of 19.9 and 3 units, the labels show
        // 9.9, a struck-through 19.9 and about 29.7, each formatted by
        // StringUtils.getKeepTwoDecimals.
        if (mPromotionPrice > 0) {
            mActuallyPriceTv.setText("¥" + StringUtils.getKeepTwoDecimals(mPromotionPrice * mOrderNums));
            mTrulyFeeTv.setText("¥" + StringUtils.getKeepTwoDecimals(mPromotionPrice));
            String orginFee = "¥" + StringUtils.getKeepTwoDecimals(mActualPrice);
            SpannableStringBuilder builder = new SpannableStringBuilder(orginFee);
            StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
            builder.setSpan(strikethroughSpan, 0, orginFee.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mOrginFeeTv.setText(builder);
        } else {
            // Without a promotion the original-price label is hidden and the unit price is drawn
            // in grey.
            mOrginFeeTv.setVisibility(View.GONE);
            mTrulyFeeTv.setText("¥" + StringUtils.getKeepTwoDecimals(mActualPrice));
            mTrulyFeeTv.setTextColor(getResources().getColor(R.color.gray_text_color_89));
            mActuallyPriceTv.setText("¥" + StringUtils.getKeepTwoDecimals(mActualPrice * mOrderNums));
        }
    }

    /**
     * Handles every button. While mIsPaying is set, all actions, including the back arrow, are
     * ignored with a toast.
     */
    @Override
    public void onClick(View v) {
        if (mIsPaying) {
            ToastUtil.showToast(mContext, getString(R.string.paying));
        } else {
            switch (v.getId()) {
                case R.id.iv_cut_down_num:
                    // The count and months of an existing order being paid from order detail
                    // cannot be changed.
                    if (mIsOrderDetail && !TextUtils.isEmpty(mOrderId)) {
                        ToastUtil.showToast(this, getString(R.string.cannot_change_number));
                    } else {
                        // The count stops at 1, and the total is recomputed from whichever unit
                        // price applies.
                        if (mOrderNums > 1) {
                            mOrderNums--;
                            mOrderNumTv.setText(String.valueOf(mOrderNums));
                            if (mPromotionPrice > 0) {
                                mActuallyPriceTv.setText("¥" + StringUtils.getKeepTwoDecimals(mPromotionPrice *
                                        mOrderNums));
                            } else {
                                mActuallyPriceTv.setText("¥" + StringUtils.getKeepTwoDecimals(mActualPrice *
                                        mOrderNums));
                            }
                            if (mOrderNums == 1) {
                                mCutDownNumIv.setImageResource(R.drawable.cut_down_grey);
                            }
                        }
                    }
                    break;
                case R.id.iv_add_num:
                    if (mIsOrderDetail && !TextUtils.isEmpty(mOrderId)) {
                        ToastUtil.showToast(this, getString(R.string.cannot_change_number));
                    } else {
                        // The count has no upper bound; the minus icon turns green when the count
                        // leaves 1.
                        mOrderNums++;
                        if (mOrderNums == 2) {
                            mCutDownNumIv.setImageResource(R.drawable.cut_down_green);
                        }
                        mOrderNumTv.setText(String.valueOf(mOrderNums));
                        if (mPromotionPrice > 0) {
                            mActuallyPriceTv.setText("¥" + StringUtils.getKeepTwoDecimals(mPromotionPrice *
                                    mOrderNums));
                        } else {
                            mActuallyPriceTv.setText("¥" + StringUtils.getKeepTwoDecimals(mActualPrice *
                                    mOrderNums));
                        }
                    }
                    break;
                case R.id.iv_cut_down_month:
                    if (mIsOrderDetail && !TextUtils.isEmpty(mOrderId)) {
                        ToastUtil.showToast(this, getString(R.string.cannot_change_number));
                    } else {
                        // Month steps do not change the shown total, since the price labels use
                        // only the count.
                        if (mOrderMonths > 1) {
                            mOrderMonths--;
                            mOrderMonthTv.setText(String.valueOf(mOrderMonths));
                            // Going from 12 to 11 turns the plus icon green again, and going to 1
                            // greys the minus icon.
                            if (mOrderMonths == 1) {
                                mCutDownMonthIv.setImageResource(R.drawable.cut_down_grey);
                            } else if (mOrderMonths == 11) {
                                mAddMonthIv.setImageResource(R.drawable.add_green);
                            }
                        }
                    }
                    break;
                case R.id.iv_add_month:
                    if (mIsOrderDetail && !TextUtils.isEmpty(mOrderId)) {
                        ToastUtil.showToast(this, getString(R.string.cannot_change_number));
                    } else {
                        // Months never exceed 12. Reaching 12 greys the plus icon, and reaching 2
                        // turns the minus icon green.
                        if (mOrderMonths < 12) {
                            mOrderMonths++;
                            if (mOrderMonths == 12) {
                                mAddMonthIv.setImageResource(R.drawable.add_grey);
                            } else if (mOrderMonths == 2) {
                                mCutDownMonthIv.setImageResource(R.drawable.cut_down_green);
                            }
                            mOrderMonthTv.setText(String.valueOf(mOrderMonths));
                        }
                    }
                    break;
                // Tapping the selected method again clears the choice back to 0, and tapping the
                // other method switches to it.
                case R.id.fl_alipay:
                    if (mPayType == ALI_PAY_2) {
                        payTypeChange(PAY_DEFUALT_TYPE_0);
                    } else {
                        payTypeChange(ALI_PAY_2);
                    }
                    break;
                case R.id.fl_weixin_pay:
                    if (mPayType == WX_PAY_1) {
                        payTypeChange(PAY_DEFUALT_TYPE_0);
                    } else {
                        payTypeChange(WX_PAY_1);
                    }
                    break;
                case R.id.tv_pay:
                    // An order id already exists here, so payment goes straight to the SDK request
                    // without creating a new order.
                    if (mIsOrderDetail && !TextUtils.isEmpty(mOrderId)) {
                        if (mPayType == PAY_DEFUALT_TYPE_0) {
                            ToastUtil.showToast(mContext, getString(R.string.select_pay_type));
                        } else {
                            if (mIsPaying) {
                                ToastUtil.showToast(mContext, getString(R.string.paying));
                            } else {
                                mIsPaying = true;
                                if (mPayType == WX_PAY_1) {
                                    doWXPay(mOrderId);
                                } else if (mPayType == ALI_PAY_2) {
                                    doAliPay(mOrderId);
                                }
                            }
                        }
                    } else {
                        // Gift vouchers are bought for the lecture id (type 1) or the topic id
                        // (type 2); any other type sends a null item id.
                        if (mState == STATE_GIVE_AWAY) {
                            String itemId = null;
                            if (mType == 1) {
                                itemId = mLectureId;
                            } else if (mType == 2) {
                                itemId = mTopicId;
                            }
                            doSendPay(itemId);
                        } else {
                            doPay();
                        }

                    }
                    break;
                case R.id.lv_img_btn_left:
                    goBack(false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Asks the server which pay method to preselect for the goods. On a failure it only shows a
     * network toast and leaves no method selected.
     */
    private void loadPayType() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("goodsId", String.valueOf(mGoodsId));

        StringJsonObjectRequest<OldOrder> request = new StringJsonObjectRequest<>(MyApplication.getInstance()
                .getConfig().GET_PAY_TYPE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest.Listener<OldOrder>() {
            @Override
            public void onResponse(ObjectResult<OldOrder> result) {
                // The selection changes only for a response that Result.defaultParser accepts and
                // that carries non-null data.
                boolean success = Result.defaultParser(mContext, result, true);
                if (success) {
                    if (result.getData() != null) {
                        payTypeChange(result.getData().getPayType());
                    }
                }
            }
        }, OldOrder.class, params);
        addDefaultRequest(request);
    }

    /**
     * Fetches circles and themes related to the item. Each list is shown when non-empty and hidden
     * otherwise.
     */
    private void loadCircleAndTheme() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("itemId", String.valueOf(mItemId));
        params.put("itemType", String.valueOf(mType));

        StringJsonObjectRequest<CirclesAndThemes> request = new StringJsonObjectRequest<>(MyApplication.getInstance()
                .getConfig().GET_CIRCLE_AND_THEME, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest.Listener<CirclesAndThemes>() {
            @Override
            public void onResponse(ObjectResult<CirclesAndThemes> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                if (success) {
                    if (result.getData() != null) {
                        if (result.getData().getCircleList() != null && result.getData().getCircleList()
                                .size() > 0) {
                            // The member badge appears when either list has entries.
                            mMemberIv.setVisibility(View.VISIBLE);
                            // Appends rather than replaces; this request runs once per onCreate,
                            // so the list starts empty.
                            mCircleList.addAll(result.getData().getCircleList());
                            mCircleAdapter.notifyDataSetChanged();
                        } else {
                            mCirclesMlv.setVisibility(View.GONE);
                        }

                        if (result.getData().getThemeList() != null && result.getData().getThemeList().size() > 0) {
                            mMemberIv.setVisibility(View.VISIBLE);
                            mThemeList.addAll(result.getData().getThemeList());
                            mThemeAdapter.notifyDataSetChanged();
                        } else {
                            mThemesMlv.setVisibility(View.GONE);
                        }

                        // Checked after both branches, so the divider is hidden only when both
                        // lists ended up hidden.
                        if (mCirclesMlv.getVisibility() == View.GONE && mThemesMlv.getVisibility() == View.GONE) {
                            mLineV.setVisibility(View.GONE);
                        } else {
                            mLineV.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }, CirclesAndThemes.class, params);
        addDefaultRequest(request);
    }

    /**
     * Adapter callback for buying a related entry. A non-null circle opens the circle checkout;
     * otherwise theme is used and must be non-null.
     */
    @Override
    public void onBuy(CirclesAndThemes.CircleListBean circle, CirclesAndThemes.ThemeListBean theme) {
        if (circle != null) {
            Intent intent = new Intent(this, CircleOrderActivity.class);
            // CircleOrderActivity receives the circle id as a String, while the theme checkout
            // below receives it as an int.
            intent.putExtra("circleId", String.valueOf(circle.getCircleId()));
            intent.putExtra("circleLogo", circle.getUrl());
            intent.putExtra("name", circle.getCircleName());
            intent.putExtra("goodsId", circle.getGoodsId());
            startActivity(intent);
        } else {
            // Opens a fresh copy of this screen with type 2 and no state extra, so it runs in buy
            // mode and the theme goes through the same flow.
            Intent intent = new Intent(this, OtherOrderActivity.class);
            intent.putExtra("logo", theme.getUrl());
            intent.putExtra("name", theme.getThemeName());
            intent.putExtra("goodsId", theme.getGoodsId());
            intent.putExtra("price", theme.getThemePrice());
            intent.putExtra("type", 2);
            intent.putExtra("circleId", theme.getCircleId());
            intent.putExtra("themeType", theme.getThemeType());
            intent.putExtra("topicId", String.valueOf(theme.getThemeId()));
            intent.putExtra("exitFlag", theme.getExitFlag());
            intent.putExtra("searchFlag", theme.getSearchFlag());
            intent.putExtra("promotionPrice", theme.getPromotionPrice());
            startActivity(intent);
        }
    }

    /**
     * Stores the method and updates the two radio icons; a value other than 0, 1 or 2 is stored
     * but leaves the icons as they were.
     */
    private void payTypeChange(int type) {
        mPayType = type;
        if (type == PAY_DEFUALT_TYPE_0) {
            mWxPayIv.setImageResource(R.drawable.range_not_select);
            mAliPayIv.setImageResource(R.drawable.range_not_select);
        } else if (type == WX_PAY_1) {
            mWxPayIv.setImageResource(R.drawable.one_circle_selected);
            mAliPayIv.setImageResource(R.drawable.range_not_select);
        } else if (type == ALI_PAY_2) {
            mWxPayIv.setImageResource(R.drawable.range_not_select);
            mAliPayIv.setImageResource(R.drawable.one_circle_selected);
        }

    }

    /**
     * Buy path: creates an order for the goods with the chosen pay method, stores the returned id
     * in mOrderId for the later status check, then starts the SDK flow.
     */
    private void doPay() {
        if (mPayType == PAY_DEFUALT_TYPE_0) {
            ToastUtil.showToast(mContext, getString(R.string.select_pay_type));
        } else if (mIsPaying) {
            ToastUtil.showToast(mContext, getString(R.string.paying));
        } else {
            // Set before the request so a second tap cannot create a second order; each failure
            // branch below clears it.
            mIsPaying = true;
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", mAccessToken);
            params.put("goodsId", String.valueOf(mGoodsId));
            params.put("payType", String.valueOf(mPayType));

            StringJsonObjectRequest<String> request = new StringJsonObjectRequest<>(MyApplication.getInstance()
                    .getConfig().CREATE_ORDER, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    ToastUtil.showErrorNet(OtherOrderActivity.this);
                    mIsPaying = false;
                }
            }, new StringJsonObjectRequest.Listener<String>() {
                @Override
                public void onResponse(ObjectResult<String> result) {
                    boolean success = Result.defaultParser(mContext, result, true);
                    if (success) {
                        // The response data is the new order id string; an empty one ends the
                        // attempt.
                        if (!TextUtils.isEmpty(result.getData())) {
                            mOrderId = result.getData();
                            if (mPayType == WX_PAY_1) {
                                doWXPay(result.getData());
                            } else if (mPayType == ALI_PAY_2) {
                                doAliPay(result.getData());
                            } else {
                                mIsPaying = false;
                            }
                        } else {
                            mIsPaying = false;
                        }
                    } else {
                        mIsPaying = false;
                    }
                }
            }, String.class, params);
            addShortRequest(request);
        }
    }

    /**
     * Give-away path: buys mOrderNums vouchers for the item, valid for mOrderMonths months, then
     * pays the returned order.
     */
    private void doSendPay(String itemId) {
        if (mPayType == PAY_DEFUALT_TYPE_0) {
            ToastUtil.showToast(mContext, getString(R.string.select_pay_type));
        } else if (mIsPaying) {
            ToastUtil.showToast(mContext, getString(R.string.paying));
        } else {

            mIsPaying = true;
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", mAccessToken);
            params.put("goodsId", String.valueOf(mGoodsId));
            params.put("payType", String.valueOf(mPayType));
            params.put("itemId", itemId);
            params.put("itemType", String.valueOf(mType));
            params.put("totalNumber", String.valueOf(mOrderNums));
            params.put("invalidTime", String.valueOf(mOrderMonths));
            StringJsonObjectRequest<SendOrder> request = new StringJsonObjectRequest<>(MyApplication.getInstance()
                    .getConfig().BUY_GOODS_COUPON, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    ToastUtil.showErrorNet(OtherOrderActivity.this);
                    mIsPaying = false;
                }
            }, new StringJsonObjectRequest.Listener<SendOrder>() {
                @Override
                public void onResponse(ObjectResult<SendOrder> result) {
                    boolean success = Result.defaultParser(mContext, result, true);
                    if (success) {
                        if (result.getData() != null) {
                            // The server returns the order id and a template id, and goPayResult
                            // later forwards the template id to the next screen.
                            mOrderId = result.getData().getOrderId();
                            mTempletId = result.getData().getTempletId();
                            if (mPayType == WX_PAY_1) {
                                doWXPay(mOrderId);
                            } else if (mPayType == ALI_PAY_2) {
                                doAliPay(mOrderId);
                            } else {
                                // Reached when mPayType is neither 1 nor 2 at response time. It
                                // opens the order detail screen for the new order and closes this
                                // one.
                                goPayResult(false);
                                goBack(false);
                                mIsPaying = false;
                            }
                        } else {
                            mIsPaying = false;
                        }
                    } else {
                        mIsPaying = false;
                    }
                }
            }, SendOrder.class, params);
            addShortRequest(request);
        }
    }

    /**
     * Asks the server for a WeChat prepay id for the order, then builds and signs a PayReq from it
     * and sends it through the app-wide WeChat API object. The outcome arrives later through
     * mPayResultReceiver.
     */
    private void doWXPay(String orderId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("orderId", orderId);
        // getlocalIp can return null when no suitable address is found, and that null is put into
        // the map as it is.
        params.put("userIp", getlocalIp());
        // The subject is the app name, a hyphen and the item name.
        params.put("subject", getString(R.string.app_name) + "-" + mNameStr);
        StringJsonObjectRequest<PayParam> request = new StringJsonObjectRequest<>(MyApplication.getInstance()
                .getConfig().WX_CREATE_ORDER, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(OtherOrderActivity.this);
                // Any failure here ends the flow: the order detail screen opens (except in
                // order-detail mode) and this screen closes.
                goPayResult(false);
                goBack(false);
                mIsPaying = false;
            }
        }, new StringJsonObjectRequest.Listener<PayParam>() {
            @Override
            public void onResponse(ObjectResult<PayParam> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                if (success) {
                    // mIsPaying stays true after the hand-off, so the screen stays locked until
                    // the result check finishes it.
                    genPayReq(result.getData().getPrepayId());
                    sendPayReq();
                } else {
                    goPayResult(false);
                    goBack(false);
                    mIsPaying = false;
                }
            }
        }, PayParam.class, params);
        addShortRequest(request);
    }

    /**
     * Sends mReq as genPayReq left it, so it must run after genPayReq.
     */
    private void sendPayReq() {
        MyApplication.getInstance().getWxApi().sendReq(mReq);
    }

    /**
     * Fills every field of mReq and signs them. Changing any signed field after this point would
     * make the signature stop matching.
     */
    private void genPayReq(String prepayId) {
        if (mReq == null) {
            mReq = new PayReq();
        }
        // 微信开放平台审核通过的应用APPID
        mReq.appId = "YOUR_WX_APP_ID";
        // 微信支付分配的商户号
        mReq.partnerId = "YOUR_WX_PARTNER_ID";
        // 预支付订单
        mReq.prepayId = prepayId;
        // Fixed package value, which is part of the signed string.
        mReq.packageValue = "Sign=WXPay";
        mReq.nonceStr = getNonceStr();
        // Seconds since the epoch, by integer division; for example, 5999 ms gives "5".
        mReq.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // Pairs are added in ascending name order, and genAppSign joins them in list order, so
        // reordering this list changes the digest.
        List<NameValuePair> signParams = new LinkedList<>();
        signParams.add(new BasicNameValuePair("appid", mReq.appId));
        signParams.add(new BasicNameValuePair("noncestr", mReq.nonceStr));
        signParams.add(new BasicNameValuePair("package", mReq.packageValue));
        signParams.add(new BasicNameValuePair("partnerid", mReq.partnerId));
        signParams.add(new BasicNameValuePair("prepayid", mReq.prepayId));
        signParams.add(new BasicNameValuePair("timestamp", mReq.timeStamp));

        // genAppSign reads only the six pairs above; the sign pair is added afterward, so it is
        // not part of its own input.
        mReq.sign = genAppSign(signParams);

        signParams.add(new BasicNameValuePair("sign", mReq.sign));
    }

    /**
     * 获取随机字符串
     */
    private String getNonceStr() {
        // Hashes the decimal text of a random integer from 0 to 9999 with Md5Util.
        return Md5Util.getMessageDigest(String.valueOf(new Random().nextInt(10000)).getBytes());
    }

    /**
     * 生成签名
     *
     * @param params 参数
     * @return MD5(name=value&...&key=value) 转大写
     */
    private String genAppSign(List<NameValuePair> params) {
        // Joins each pair as name=value followed by "&", appends the key pair last, and uppercases
        // the MD5 digest. With the pairs a=1 and b=2, the input is "a=1&b=2&key=" followed by the
        // key string.
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < params.size(); i++) {
            sb.append(params.get(i).getName());
            sb.append('=');
            sb.append(params.get(i).getValue());
            sb.append('&');
        }
        sb.append("key=");
        sb.append("YOUR_WX_API_KEY");

        String appSign = Md5Util.getMessageDigest(sb.toString().getBytes()).toUpperCase();
        return appSign;
    }

    /**
     * Walks every interface and each of its addresses and returns the first one that is neither
     * loopback nor link-local. That address may be IPv4 or IPv6, depending on enumeration order.
     * Returns null when none qualifies or when the interface list cannot be read.
     */
    private String getlocalIp() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("WifiPreference IpAddress", ex.toString());
        }
        return null;
    }

    /**
     * Asks the server for an Alipay order string, then runs the Alipay SDK on a worker thread and
     * posts its result to mHandler.
     */
    private void doAliPay(String orderId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("orderId", orderId);
        params.put("subject", mNameStr);

        StringJsonObjectRequest<PayParam> request = new StringJsonObjectRequest<>(MyApplication.getInstance()
                .getConfig().ALI_CREATE_ORDER, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(OtherOrderActivity.this);
                goPayResult(false);
                goBack(false);
                mIsPaying = false;
            }
        }, new StringJsonObjectRequest.Listener<PayParam>() {
            @Override
            public void onResponse(ObjectResult<PayParam> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                if (success) {
                    // The order string comes ready-made from the server and is passed to the SDK
                    // unchanged.
                    final String orderInfo = result.getData().getBody();   // 订单信息

                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            // payV2 returns its result only when the Alipay flow ends, so it runs
                            // on a new thread rather than the UI thread.
                            PayTask alipay = new PayTask(OtherOrderActivity.this);
                            Map<String, String> result = alipay.payV2(orderInfo, true);

                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            // mHandler was created on the UI thread, so the result is handled
                            // there.
                            mHandler.sendMessage(msg);
                        }
                    };

                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } else {
                    goPayResult(false);
                    goBack(false);
                    mIsPaying = false;
                }
            }
        }, PayParam.class, params);
        addShortRequest(request);
    }

    /**
     * Leaving during a payment only shows a toast after the default back handling; otherwise
     * goBack finishes without a result.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mIsPaying) {
            ToastUtil.showToast(mContext, getString(R.string.paying));
        } else {
            goBack(false);
        }
    }

    /**
     * On success, broadcasts the result and goods id and sets RESULT_OK with the same intent. The
     * screen finishes in every case.
     */
    private void goBack(boolean result) {
        if (result) {
            Intent intent = new Intent("action.myorder.pay.result");
            intent.putExtra("payResult", result);
            intent.putExtra("goodsId", mGoodsId);
            sendBroadcast(intent);
            setResult(RESULT_OK, intent);
        }
        finish();
    }


    /**
     * Asks the server for the WeChat payment state of mOrderId, and only the exact state "SUCCESS"
     * counts as paid. Every path opens the matching next screen and closes this one.
     */
    private void checkPayResult() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("orderId", mOrderId);
        params.put("itemType", String.valueOf(mType));

        StringJsonObjectRequest<WxPayResult> request = new StringJsonObjectRequest<>(MyApplication.getInstance()
                .getConfig().CHECK_WX_RESULT, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(OtherOrderActivity.this);
                goPayResult(false);
                goBack(false);
            }
        }, new StringJsonObjectRequest.Listener<WxPayResult>() {
            @Override
            public void onResponse(ObjectResult<WxPayResult> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                if (success) {
                    if (result.getData() != null) {
                        // Putting the constant first makes a null state count as failure without a
                        // separate null check.
                        if ("SUCCESS".equals(result.getData().getPayState())) {
                            goPayResult(true);
                            goBack(true);
                            return;
                        }

                        goPayResult(false);
                    } else {
                        goPayResult(false);
                    }
                } else {
                    goPayResult(false);
                }
                goBack(false);
            }
        }, WxPayResult.class, params);
        addShortRequest(request);
    }

    /**
     * Runs the same check for Alipay, sending the order id as outTradeNo; only "TRADE_SUCCESS"
     * counts as paid.
     */
    private void checkAliPayResult() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("outTradeNo", mOrderId);

        StringJsonObjectRequest<AliPayResult> request = new StringJsonObjectRequest<>(MyApplication.getInstance()
                .getConfig().CHECK_Ali_RESULT, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(OtherOrderActivity.this);
                goPayResult(false);
                goBack(false);
            }
        }, new StringJsonObjectRequest.Listener<AliPayResult>() {
            @Override
            public void onResponse(ObjectResult<AliPayResult> result) {
                boolean success = Result.defaultParser(OtherOrderActivity.this, result, true);
                if (success) {
                    if (result.getData() != null) {
                        if (result.getData().getTradeStatus() != null && result.getData().getTradeStatus().equals("TRADE_SUCCESS")) {
                            goPayResult(true);
                            goBack(true);
                            return;
                        }
                        goPayResult(false);
                    } else {
                        goPayResult(false);
                    }
                } else {
                    goPayResult(false);
                }
                goBack(false);
            }
        }, AliPayResult.class, params);
        addShortRequest(request);
    }

    /**
     * Opens the screen for the outcome: the pay result screen with the item's details on success,
     * or the order detail screen for mOrderId on failure. In order-detail mode a failure opens
     * nothing, so only the caller's goBack takes effect.
     */
    private void goPayResult(boolean result) {
        Intent intent;
        if (result) {
            intent = new Intent(this, PayResultActivity.class);
            if (mIsOrderDetail) {
                intent.putExtra("name", mNameStr);
                intent.putExtra("orderDetail", true);
            } else {
                // Lecture and theme results need different extras to reopen the item; any other
                // type gets none of these.
                if (mType == 1) {
                    intent.putExtra("logo", mLogo)
                            .putExtra("name", mNameStr)
                            .putExtra("lectureDesc", mLectureDesc)
                            .putExtra("lectureId", mLectureId)
                            .putExtra("liveId", mCurLiveId)
                            .putExtra("circleId", mCircleId)
                            .putExtra("startTime", mLectureStartTime)
                            .putExtra("lectureState", mLectureState);
                } else if (mType == 2) {
                    intent.putExtra("logo", mLogo)
                            .putExtra("name", mNameStr)
                            .putExtra("circleId", mCircleId)
                            .putExtra("themeType", mThemeType)
                            .putExtra("topicId", mTopicId)
                            .putExtra("exitFlag", mExitFlag)
                            .putExtra("searchFlag", mSearchFlag);
                }
            }
            // These two flags are passed on unchanged from this screen's extras.
            intent.putExtra("hideCircle", mIsHideCircle);
            intent.putExtra("hideAll", mIsHideAll);
        } else {
            if (mIsOrderDetail) {
                // 如果失败了就不让其跳转了，返回就可以了
                return;
            } else {
                intent = new Intent(this, OrderDetailActivity.class);
                intent.putExtra("orderId", mOrderId);
            }
        }
        // Buy mode forwards the item type, while give-away mode sends 4 instead.
        if (mState == STATE_BUY) {
            intent.putExtra("type", mType);
        } else {
            // 4代表赠送购买
            intent.putExtra("type", 4);
        }
        intent.putExtra("state", mState);
        // The item id and template id go to either target screen.
        intent.putExtra("itemId", mItemId);
        intent.putExtra("templetId", mTempletId);
        startActivity(intent);
    }


    /**
     * Receives the Alipay SDK result on the UI thread. The client-side status is read, but the
     * decision comes from the server query.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    payResult.getResultStatus();
                    // 支付结果以服务端查询为准
                    checkAliPayResult();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs on the pay-result broadcast. The "payResult" extra is read, but the outcome comes only
     * from the server check.
     */
    private BroadcastReceiver mPayResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_PAY_RESULT)) {
                intent.getBooleanExtra("payResult", false);
                checkPayResult();
            }

        }
    };

    /**
     * Set in onCreate; mOrderId is replaced whenever an order is created.
     */
    private long mItemId;
    private String mOrderId;
    private long mGoodsId;

    /**
     * Pairs with the registration in onCreate, so the receiver stops receiving once the screen is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mPayResultReceiver);
    }
}
