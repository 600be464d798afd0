/*
 * Shows one order fetched from the server and sends the user on to pay for it, to the coupon info
 * page, or to the content the order covers. onCreate reads the "type" and "orderId" extras, binds
 * the views in initView, then calls loadData. loadData posts a CHECK_ORDER request; its callback
 * fills the price, description, logo and status rows and stores the result in mOrderDetail, which
 * every click branch then reads. The operate button picks its path from the label that callback
 * last gave it. Payment screens are started for a result, and a RESULT_OK reply reloads the order.
 * For coupon orders, tapping the item runs checkTrade, which asks CHECK_IS_TRADE which screen to
 * open and uses mIsChecking to block repeat taps while the request is pending.
 */
package com.zalmeren.gClass.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.OrderDetail;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.home.LiveRoomActivity;
import com.zalmeren.gClass.ui.home.SelfLearningActivity;
import com.zalmeren.gClass.ui.learningcircle.LearningCircleDetailActivity;
import com.zalmeren.gClass.ui.topic.DefaultTopicDetailActivity;
import com.zalmeren.gClass.ui.topic.TopicDetailActivity;
import com.zalmeren.gClass.util.DateFormatUtil;
import com.zalmeren.gClass.util.DisplayUtil;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.view.CircleImageView;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Shared by both payment screens, CircleOrderActivity and OtherOrderActivity; onActivityResult
     * reloads the order only for this code together with RESULT_OK.
     */
    private static final int REQUEST_CODE_PAY_RESULT = 1;
    /**
     * These values match the pay-type codes that loadData compares as literals 1, 2 and 3 to label
     * WeChat, Alipay and voucher payments.
     */
    private static final int WX_PAY = 1;
    private static final int ALI_PAY = 2;
    private static final int COUPON = 3;

    /**
     * Only this pay state counts as paid, both in loadData's display branch and in onClick's
     * routing; any other value is treated as unpaid.
     */
    public static final int PAY_STATE_SUCCESS = 1;
    private static final int PAY_STATE_NO_PAY = 0;
    private static final int PAY_STATE_FAIL = 2;

    /**
     * mSdf holds date-only patterns for validity ranges, mSdfAll full timestamps for order and pay
     * times; both use the default locale and time zone and are built once in onCreate.
     */
    private SimpleDateFormat mSdf;
    private SimpleDateFormat mSdfAll;
    private TextView mTitleTv;
    private TextView mNumberValueTv;
    private TextView mNameTv;
    private TextView mDescriptionValueTv;
    private TextView mEachValueTv;
    private TextView mTotalValueTv;
    private TextView mDiscountValueTv;
    private TextView mStatusValueTv;
    private TextView mTypeValueTv;
    private TextView mTermValueTv;
    private TextView mTrulyValueTv;
    private TextView mPayTimeTv;
    private TextView mOrderTimeTv;
    private TextView mRedeemCodePriceTv;
    private TextView mCouponPriceTv;
    private TextView mRedPacketTv;
    private TextView mOrderPriceTv;
    private TextView mTradeNoTv;
    private TextView mCircleNameTv;
    private TextView mOperateTv;
    private TextView mValidityTv;

    private ScrollView mDetailSv;
    private FrameLayout mCircleFl;
    private CircleImageView mCircleLogoCiv;
    private FrameLayout mOtherFl;
    private ImageView mLogoIv;
    private FrameLayout mCouponFl;
    private FrameLayout mRedPacketFl;
    private FrameLayout mRedeemCodeFl;
    private FrameLayout mOrderFl;
    private FrameLayout mEachPriceFl;
    private FrameLayout mGoodsNumberFl;
    private FrameLayout mTotalPriceFl;
    private FrameLayout mGoodsDiscountFl;
    private FrameLayout mTrulyPriceFl;
    private FrameLayout mTermValidityFl;
    private FrameLayout mTradeDescriptionFl;
    private FrameLayout mTradeStatusFl;
    private FrameLayout mTradeTypeFl;
    private FrameLayout mPayTimeFl;
    private FrameLayout mOrderTimeFl;
    private FrameLayout mTradeNoFl;

    /**
     * mOrderDetail stays null until the first CHECK_ORDER response carrying data arrives, and each
     * reload replaces it.
     */
    private String mOrderId;
    private OrderDetail mOrderDetail;
    private int mType;// 1:讲座  2:专题  3:会员  4:优惠券

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        // Falls back to 3 when the caller omits "type", so such an order is requested and drawn as
        // a membership order; the value is also sent to the server as itemType.
        mType = getIntent().getIntExtra("type", 3);
        mOrderId = getIntent().getStringExtra("orderId");
        mSdf = new SimpleDateFormat("yyyy-MM-dd");
        mSdfAll = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // initView has to run before loadData, because the response callback writes straight into
        // the bound views.
        initView();
        loadData();
    }

    private void initView()
    {
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText("订单详情");
        mDetailSv = (ScrollView) findViewById(R.id.sv_detail);
        mCircleFl = (FrameLayout) findViewById(R.id.fl_circle_order);
        mOtherFl = (FrameLayout) findViewById(R.id.fl_other_order);
        mCircleLogoCiv = (CircleImageView) findViewById(R.id.civ_circle_logo);
        mCircleNameTv = (TextView) findViewById(R.id.tv_circle_name);
        mLogoIv = (ImageView) findViewById(R.id.iv_other_logo);
        mNameTv = (TextView) findViewById(R.id.tv_other_name);
        mEachPriceFl = (FrameLayout) findViewById(R.id.fl_each_price);
        mEachValueTv = (TextView) findViewById(R.id.tv_each_price_value);
        mGoodsNumberFl = (FrameLayout) findViewById(R.id.fl_goods_number);
        mNumberValueTv = (TextView) findViewById(R.id.tv_goods_number_value);
        mTotalPriceFl = (FrameLayout) findViewById(R.id.fl_total_price);
        mTotalValueTv = (TextView) findViewById(R.id.tv_total_price_value);
        mGoodsDiscountFl = (FrameLayout) findViewById(R.id.fl_goods_discount);
        mDiscountValueTv = (TextView) findViewById(R.id.tv_goods_discount_value);
        mTotalPriceFl = (FrameLayout) findViewById(R.id.fl_truly_price);
        mTrulyValueTv = (TextView) findViewById(R.id.tv_truly_price_value);
        mTermValidityFl = (FrameLayout) findViewById(R.id.fl_term_of_validity);
        mTermValueTv = (TextView) findViewById(R.id.tv_term_of_validity_value);
        mTradeDescriptionFl = (FrameLayout) findViewById(R.id.fl_trade_description);
        mDescriptionValueTv = (TextView) findViewById(R.id.tv_trade_description_value);
        mTradeStatusFl = (FrameLayout) findViewById(R.id.fl_trade_status);
        mStatusValueTv = (TextView) findViewById(R.id.tv_trade_status_value);
        mTradeTypeFl = (FrameLayout) findViewById(R.id.fl_trade_type);
        mTypeValueTv = (TextView) findViewById(R.id.tv_trade_type_value);
        mOrderTimeFl = (FrameLayout) findViewById(R.id.fl_order_time);
        mOrderTimeTv = (TextView) findViewById(R.id.tv_order_time_value);
        mPayTimeFl = (FrameLayout) findViewById(R.id.fl_pay_time);
        mPayTimeTv = (TextView) findViewById(R.id.tv_pay_time_value);
        mTradeNoFl = (FrameLayout) findViewById(R.id.fl_trade_no);
        mTradeNoTv = (TextView) findViewById(R.id.tv_trade_no_value);
        mOperateTv = (TextView) findViewById(R.id.tv_operate);
        mRedeemCodeFl = (FrameLayout) findViewById(R.id.fl_redeem_code);
        mRedeemCodePriceTv = (TextView) findViewById(R.id.tv_redeem_code_price);
        mCouponFl = (FrameLayout) findViewById(R.id.fl_coupon);
        mCouponPriceTv = (TextView) findViewById(R.id.tv_coupon_price);
        mRedPacketFl = (FrameLayout) findViewById(R.id.fl_red_packet);
        mRedPacketTv = (TextView) findViewById(R.id.tv_red_packet_tv);
        mOrderFl = (FrameLayout) findViewById(R.id.fl_order_price);
        mOrderPriceTv = (TextView) findViewById(R.id.tv_order_price);
        mValidityTv = (TextView) findViewById(R.id.tv_validity);
        // The back arrow and the three tappable areas all use this activity as their listener, and
        // onClick tells them apart by view id.
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mCircleFl.setOnClickListener(this);
        mOtherFl.setOnClickListener(this);
        mOperateTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.tv_operate:
                // The path depends on the label loadData set: "去支付" (go pay) only on unpaid
                // orders. Any other label, such as "查看券包" on paid coupon orders, opens
                // CouponInfoActivity instead.
                if (mOperateTv.getText().equals("去支付"))
                {
                    Intent intent;
                    // A coupon order (itemType 4) is paid for on a screen chosen by its limitType:
                    // 3 goes to the circle order screen with limitGoods as the circle id and the
                    // unit price as payments; anything else goes to OtherOrderActivity with
                    // limitType as its type.
                    if (mOrderDetail.getItemType() == 4)
                    {
                        if (mOrderDetail.getLimitType() == 3)
                        {
                            intent = new Intent(OrderDetailActivity.this, CircleOrderActivity.class);
                            intent.putExtra("circleLogo", mOrderDetail.getUrl());
                            intent.putExtra("circleId", String.valueOf(mOrderDetail.getLimitGoods()));
                            intent.putExtra("cycle", mOrderDetail.getCycle());
                            intent.putExtra("payments", mOrderDetail.getPrice());
                        }
                        else
                        {
                            intent = new Intent(OrderDetailActivity.this, OtherOrderActivity.class);
                            intent.putExtra("type", mOrderDetail.getLimitType());
                            intent.putExtra("logo", mOrderDetail.getUrl());
                            intent.putExtra("price", mOrderDetail.getPrice());
                            intent.putExtra("promotionPrice", mOrderDetail.getPromotionPrice());
                            intent.putExtra("itemId", mOrderDetail.getItemId());
                        }
                        // Extras shared by both coupon paths: quantity from maxNum, months from
                        // duration, a fixed state of 2, and templetId narrowed to int.
                        intent.putExtra("goodsId", mOrderDetail.getGoodsId());
                        intent.putExtra("name", mOrderDetail.getName());
                        intent.putExtra("orderId", mOrderDetail.getOrderId());
                        intent.putExtra("number", mOrderDetail.getMaxNum());
                        intent.putExtra("month", mOrderDetail.getDuration());
                        intent.putExtra("orderDetail", true);
                        intent.putExtra("state", 2);
                        intent.putExtra("templetId", (int) mOrderDetail.getTempletId());
                        startActivityForResult(intent, REQUEST_CODE_PAY_RESULT);
                    }
                    else
                    {
                        // A non-coupon order with itemType 3 re-enters the circle order screen
                        // using itemId as the circle id and the paid amount. Other item types use
                        // OtherOrderActivity, typed by mType and priced from goodsValue.
                        if (mOrderDetail.getItemType() == 3)
                        {
                            intent = new Intent(OrderDetailActivity.this, CircleOrderActivity.class);
                            intent.putExtra("circleLogo", mOrderDetail.getUrl());
                            intent.putExtra("circleId", String.valueOf(mOrderDetail.getItemId()));
                            intent.putExtra("cycle", mOrderDetail.getCycle());
                            intent.putExtra("payments", mOrderDetail.getPayments());
                        }
                        else
                        {
                            intent = new Intent(OrderDetailActivity.this, OtherOrderActivity.class);
                            intent.putExtra("type", mType);
                            intent.putExtra("logo", mOrderDetail.getUrl());
                            intent.putExtra("price", mOrderDetail.getGoodsValue());
                            intent.putExtra("promotionPrice", mOrderDetail.getPromotionPrice());
                            intent.putExtra("itemId", mOrderDetail.getItemId());
                        }
                        intent.putExtra("name", mOrderDetail.getName());
                        intent.putExtra("goodsId", mOrderDetail.getGoodsId());
                        // This flag is set on every payment screen started from here.
                        intent.putExtra("orderDetail", true);
                        startActivityForResult(intent, REQUEST_CODE_PAY_RESULT);
                    }
                }
                else
                {
                    // This path sends templetId as a String, while the payment path above sends it
                    // as an int.
                    Intent intent = new Intent(OrderDetailActivity.this, CouponInfoActivity.class);
                    intent.putExtra("templetId", String.valueOf(mOrderDetail.getTempletId()));
                    startActivity(intent);
                }
                break;
            case R.id.fl_circle_order:
                // Opens the circle page for itemId, with hideBuy so the purchase option is hidden.
                Intent intentCircle = new Intent(OrderDetailActivity.this, LearningCircleDetailActivity.class);
                intentCircle.putExtra("circleId", (int)mOrderDetail.getItemId());
                intentCircle.putExtra("hideBuy", true);
                startActivity(intentCircle);
                break;
            case R.id.fl_other_order:
                // Routing by itemType: 4 (coupon) asks the server first through checkTrade, 1
                // opens a lecture, 2 opens a topic, and any other type does nothing.
                if (mOrderDetail.getItemType() == 4)
                {
                    checkTrade();
                }
                else if (mOrderDetail.getItemType() == 1)
                {
                    Intent intentOther;
                    // A state of 1 selects the SelfLearning pair of screens and any other state
                    // the live pair. Within each pair, a paid order opens the content itself; an
                    // unpaid one opens the purchase page with goodsId and hideBuy.
                    if (mOrderDetail.getState() == 1)
                    {
                        if (mOrderDetail.getPayState() == PAY_STATE_SUCCESS)
                        {
                            intentOther = new Intent(OrderDetailActivity.this, SelfLearningActivity.class);
                        }
                        else
                        {
                            intentOther = new Intent(OrderDetailActivity.this, PaySelfLearningActivity.class);
                            intentOther.putExtra("goodsId", mOrderDetail.getGoodsId());
                            intentOther.putExtra("hideBuy", true);
                        }
                        intentOther.putExtra("lectureId", String.valueOf(mOrderDetail.getItemId()));
                        intentOther.putExtra("liveId", String.valueOf(mOrderDetail.getLiveId()));
                        intentOther.putExtra("lectureTitle", mOrderDetail.getName());
                        intentOther.putExtra("lectureDesc", mOrderDetail.getDescription());
                        intentOther.putExtra("lectureCoverUrl", mOrderDetail.getUrl());
                        intentOther.putExtra("circleId", mOrderDetail.getCircleId());
                        startActivity(intentOther);
                    }
                    else
                    {
                        if (mOrderDetail.getPayState() == PAY_STATE_SUCCESS)
                        {
                            intentOther = new Intent(OrderDetailActivity.this, LiveRoomActivity.class);
                        }
                        else
                        {
                            intentOther = new Intent(OrderDetailActivity.this, PayLiveLectureActivity.class);
                            intentOther.putExtra("goodsId", mOrderDetail.getGoodsId());
                            intentOther.putExtra("hideBuy", true);
                        }
                        intentOther.putExtra("lectureId", String.valueOf(mOrderDetail.getItemId()));
                        intentOther.putExtra("liveId", String.valueOf(mOrderDetail.getLiveId()));
                        // The live start time goes through DateFormatUtil before it is passed as
                        // "startTime".
                        intentOther.putExtra("startTime", DateFormatUtil.getLivingStartTime(mOrderDetail.getLiveStartTime()));
                        intentOther.putExtra("lectureTitle", mOrderDetail.getName());
                        intentOther.putExtra("lectureDesc", mOrderDetail.getDescription());
                        intentOther.putExtra("lectureCoverUrl", mOrderDetail.getUrl());
                        intentOther.putExtra("state", mOrderDetail.getState());
                        intentOther.putExtra("circleId", mOrderDetail.getCircleId());
                        startActivity(intentOther);
                    }
                }
                else if (mOrderDetail.getItemType() == 2)
                {
                    Intent intentOther;
                    // A paid topic opens TopicDetailActivity when themeType is 0 and
                    // DefaultTopicDetailActivity otherwise; an unpaid one opens PayThemeActivity
                    // with hideBuy.
                    if (mOrderDetail.getPayState() == PAY_STATE_SUCCESS)
                    {
                        if (mOrderDetail.getThemeType() == 0)
                        {
                            intentOther = new Intent(OrderDetailActivity.this, TopicDetailActivity.class);
                        }
                        else
                        {
                            intentOther = new Intent(OrderDetailActivity.this, DefaultTopicDetailActivity.class);
                        }
                    }
                    else
                    {
                        intentOther = new Intent(OrderDetailActivity.this, PayThemeActivity.class);
                        intentOther.putExtra("hideBuy", true);
                    }
                    intentOther.putExtra("circleId", mOrderDetail.getCircleId());
                    intentOther.putExtra("topicId", String.valueOf(mOrderDetail.getItemId()));
                    intentOther.putExtra("exitFlag", mOrderDetail.getExitFlag());
                    intentOther.putExtra("searchFlag", mOrderDetail.getSearchenableFlag());
                    startActivity(intentOther);
                }
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }

    private void loadData()
    {
        // The request sends the access token from BaseActivity, the order id and mType as
        // itemType, so the server reads the order under the same type this screen draws.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", mAccessToken);
        params.put("orderId", mOrderId);
        params.put("itemType", String.valueOf(mType));
        StringJsonObjectRequest<OrderDetail> request = new StringJsonObjectRequest<>(
                mConfig.CHECK_ORDER,
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError arg0)
                    {
                        ToastUtil.showErrorNet(OrderDetailActivity.this);
                    }
                }, new StringJsonObjectRequest.Listener<OrderDetail>()
        {
            @Override
            public void onResponse(ObjectResult<OrderDetail> result)
            {
                // success decides only the paid branch further down. The rows are filled whenever
                // data is non-null, so a response flagged as failed that still carries data is
                // drawn with the unpaid layout.
                boolean success = Result.defaultParser(mContext, result, true);
                if (result.getData() != null)
                {
                    final OrderDetail orderDetail = result.getData();
                    mOrderDetail = orderDetail;
                    // Amounts are shown with a "¥" prefix; the three deductions (redeem code,
                    // coupon, red packet) use "-¥" and make their rows visible only when the
                    // amount is above 0.
                    mTotalValueTv.setText("¥" + StringUtils.getKeepTwoDecimals(orderDetail.getGoodsValue()));
                    if (orderDetail.getCouponPrice() > 0)
                    {
                        mRedeemCodeFl.setVisibility(View.VISIBLE);
                        mRedeemCodePriceTv.setText("-¥" + StringUtils.getKeepTwoDecimals(orderDetail.getCouponPrice()));
                    }
                    if (orderDetail.getFavourablePrice() > 0)
                    {
                        mCouponFl.setVisibility(View.VISIBLE);
                        mCouponPriceTv.setText("-¥" + StringUtils.getKeepTwoDecimals(orderDetail.getFavourablePrice()));
                    }
                    if (orderDetail.getRedPacket() > 0)
                    {
                        mRedPacketFl.setVisibility(View.VISIBLE);
                        mRedPacketTv.setText("-¥" + StringUtils.getKeepTwoDecimals(orderDetail.getRedPacket()));
                    }
                    mOrderPriceTv.setText("¥" + StringUtils.getKeepTwoDecimals(orderDetail.getOrderPrice()));

                    // The logo address is the configured downloadUrl with the path from
                    // StringUtils.getImageUrl appended, and the same address serves both header
                    // layouts.
                    String logoUrl = MyApplication.getInstance().getConfig().downloadUrl + StringUtils.getImageUrl(orderDetail.getUrl(), true);
                    // A membership term is shown as a start-to-end date range, and every other
                    // type starts as "永久" (permanent). The unpaid and coupon branches below may
                    // overwrite this text.
                    if (mType == 3)
                    {
                        mTermValueTv.setText(mSdf.format(new Date(orderDetail.getStartTime())) + " 至 "
                                + mSdf.format(new Date(orderDetail.getEndTime())));
                    }
                    else
                    {
                        mTermValueTv.setText("永久");
                    }
                    mTrulyValueTv.setText("¥" + StringUtils.getKeepTwoDecimals(orderDetail.getPayments()));
                    // Pay types 1, 2 and 3 map to WeChat, Alipay and voucher; any other value
                    // leaves the text as it was.
                    if (orderDetail.getPayType() == 1)
                    {
                        mTypeValueTv.setText("微信");
                    }
                    else if (orderDetail.getPayType() == 2)
                    {
                        mTypeValueTv.setText("支付宝");
                    }
                    else if (orderDetail.getPayType() == 3)
                    {
                        mTypeValueTv.setText("抵用券");
                    }
                    if (mType == 3)
                    {
                        String duration;
                        // cycle must hold at least one character: the first is the unit and the
                        // rest is the count. "y" means years, "m" means months and any other
                        // letter means days, so "m6" gives "6个月会员" and "y1" gives "1年会员".
                        if (orderDetail.getCycle().substring(0, 1).equals("y"))
                        {
                            duration = orderDetail.getCycle().substring(1) + "年会员";
                        }
                        else if (orderDetail.getCycle().substring(0, 1).equals("m"))
                        {
                            duration = orderDetail.getCycle().substring(1) + "个月会员";
                        }
                        else
                        {
                            duration = orderDetail.getCycle().substring(1) + "天会员";
                        }
                        mDescriptionValueTv.setText("会员-" + orderDetail.getName() + "-" + duration);
                        // Membership orders use the round circle header and hide the rectangular
                        // one.
                        ImageLoader.getInstance().displayImage(logoUrl, mCircleLogoCiv, MyApplication.getInstance().mCircleDefaultLogoOptions);
                        mCircleNameTv.setText(orderDetail.getName());
                        mCircleFl.setVisibility(View.VISIBLE);
                        mOtherFl.setVisibility(View.GONE);
                        mValidityTv.setText(getString(R.string.vip_of_validity));
                    }
                    else if (mType == 1)
                    {
                        mDescriptionValueTv.setText("讲座-" + orderDetail.getName());
                        ImageLoader.getInstance().displayImage(logoUrl, mLogoIv);
                        mNameTv.setText(orderDetail.getName());
                        mCircleFl.setVisibility(View.GONE);
                        mOtherFl.setVisibility(View.VISIBLE);
                        mValidityTv.setText(getString(R.string.lecture_of_validity));
                    }
                    else if (mType == 2)
                    {
                        mDescriptionValueTv.setText("专题-" + orderDetail.getName());
                        ImageLoader.getInstance().displayImage(logoUrl, mLogoIv);
                        mNameTv.setText(orderDetail.getName());
                        mCircleFl.setVisibility(View.GONE);
                        mOtherFl.setVisibility(View.VISIBLE);
                        mValidityTv.setText(getString(R.string.theme_of_validity));
                    }
                    else
                    {
                        // This else branch covers mType 4 and any unlisted type. It fills the unit
                        // price and a quantity such as "× 3", then picks the header by limitType
                        // 3, just as the payment path does.
                        mDescriptionValueTv.setText("券-" + orderDetail.getName());
                        mEachValueTv.setText("¥" + StringUtils.getKeepTwoDecimals(orderDetail.getPrice()));
                        mNumberValueTv.setText("× " + orderDetail.getMaxNum());
                        if (orderDetail.getLimitType() == 3)
                        {
                            ImageLoader.getInstance().displayImage(logoUrl, mCircleLogoCiv, MyApplication.getInstance().mCircleDefaultLogoOptions);
                            mCircleNameTv.setText(orderDetail.getName());
                            mCircleFl.setVisibility(View.VISIBLE);
                            mOtherFl.setVisibility(View.GONE);
                        }
                        else
                        {
                            ImageLoader.getInstance().displayImage(logoUrl, mLogoIv);
                            mNameTv.setText(orderDetail.getName());
                            mCircleFl.setVisibility(View.GONE);
                            mOtherFl.setVisibility(View.VISIBLE);
                        }
                        mValidityTv.setText(getString(R.string.coupon_of_validity));
                    }
                    // The order time is always shown as a full timestamp, along with the trade
                    // number (the order id).
                    mOrderTimeTv.setText(mSdfAll.format(new Date(orderDetail.getSubmitTime())));
                    mTradeNoTv.setText(orderDetail.getOrderId());
                    // The unit-price and quantity rows start hidden, and only the coupon
                    // sub-branches below show them again, so the values set above stay visible for
                    // coupon orders only.
                    mEachPriceFl.setVisibility(View.GONE);
                    mGoodsNumberFl.setVisibility(View.GONE);
                    // Each load restores the active green and white button style; the expiry check
                    // at the end may gray it out again.
                    mOperateTv.setBackgroundColor(getResources().getColor(R.color.green_color_2b));
                    mOperateTv.setTextColor(getResources().getColor(R.color.white));
                    // A paid order is marked completed, its button is hidden, and its pay time and
                    // pay type rows are shown. The return skips the expiry check, so a paid order
                    // is never shown as expired.
                    if (success && result.getData().getPayState() == PAY_STATE_SUCCESS)
                    {
                        mStatusValueTv.setText("已完成");
                        mOperateTv.setVisibility(View.GONE);
                        mPayTimeTv.setText(mSdfAll.format(new Date(orderDetail.getPayTime())));
                        mPayTimeFl.setVisibility(View.VISIBLE);
                        mTradeTypeFl.setVisibility(View.VISIBLE);
                        if (mType == 4)
                        {
                            // A paid coupon order gets its button back as "查看券包" (view coupon
                            // pack). The scroll view gets 48dp margins top and bottom, converted
                            // to px by DisplayUtil, and the term shows the coupon's invalid date.
                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                            layoutParams.setMargins(0, DisplayUtil.dip2px(mContext, 48), 0, DisplayUtil.dip2px(mContext, 48));
                            mDetailSv.setLayoutParams(layoutParams);
                            mEachPriceFl.setVisibility(View.VISIBLE);
                            mGoodsNumberFl.setVisibility(View.VISIBLE);
                            mOperateTv.setText("查看券包");
                            mOperateTv.setVisibility(View.VISIBLE);
                            mTermValueTv.setText("至 " + mSdf.format(new Date(orderDetail.getInvalidTime())));
                        }
                        return;
                    }
                    else
                    {
                        // An unpaid order always shows the button with the "去支付" label that
                        // onClick checks, and the scroll view gets the same 48dp margins as the
                        // paid coupon case. The pay time and pay type rows are hidden because they
                        // do not apply yet.
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        layoutParams.setMargins(0, DisplayUtil.dip2px(mContext, 48), 0, DisplayUtil.dip2px(mContext, 48));
                        mDetailSv.setLayoutParams(layoutParams);
                        mStatusValueTv.setText("待付款");
                        mOperateTv.setText("去支付");
                        mOperateTv.setVisibility(View.VISIBLE);
                        mPayTimeFl.setVisibility(View.GONE);
                        mTradeTypeFl.setVisibility(View.GONE);
                        if (mType == 4)
                        {
                            // Unpaid coupon orders show their term as a number of months. Unpaid
                            // membership orders reuse the cycle rule without the member suffix, so
                            // "y1" becomes "1年" and "d30" becomes "30天".
                            mTermValueTv.setText(orderDetail.getDuration() + "个月");
                            mEachPriceFl.setVisibility(View.VISIBLE);
                            mGoodsNumberFl.setVisibility(View.VISIBLE);
                        }
                        else if (mType == 3)
                        {
                            String duration;
                            if (orderDetail.getCycle().substring(0, 1).equals("y"))
                            {
                                duration = orderDetail.getCycle().substring(1) + "年";
                            }
                            else if (orderDetail.getCycle().substring(0, 1).equals("m"))
                            {
                                duration = orderDetail.getCycle().substring(1) + "个月";
                            }
                            else
                            {
                                duration = orderDetail.getCycle().substring(1) + "天";
                            }
                            mTermValueTv.setText(duration);
                        }
                    }
                    // Reached only for unpaid orders. When isLimitTime is false, the status and
                    // button read as expired and the button turns gray, so its label no longer
                    // matches the payment check in onClick.
                    if (!result.getData().isLimitTime())
                    {
                        mStatusValueTv.setText("已失效");
                        mOperateTv.setText("订单已失效");
                        mOperateTv.setBackgroundColor(getResources().getColor(R.color.gray_bg_normal));
                        mOperateTv.setTextColor(getResources().getColor(R.color.gray_text_color_43));
                    }
                }
            }
        }, OrderDetail.class, params);
        // Queues the request through BaseActivity, and the callback above runs when it completes.
        addDefaultRequest(request);
    }

    /**
     * The order is reloaded only after a payment screen returns RESULT_OK, so a cancelled payment
     * keeps the current view.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            if (requestCode == REQUEST_CODE_PAY_RESULT)
            {
                loadData();
            }
        }
    }

    /**
     * Set before CHECK_IS_TRADE is sent and cleared in both the error and response listeners, so
     * at most one check is pending at a time and extra taps only show a toast.
     */
    private boolean mIsChecking = false;

    private void checkTrade()
    {
        if (mIsChecking)
        {
            ToastUtil.showToast(OrderDetailActivity.this, getString(R.string.jump_checking));
            return;
        }
        mIsChecking = true;
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("access_token", mAccessToken);
        // The coupon's itemId and its limitType as itemType tell the server which goods to check.
        requestParams.put("itemId", String.valueOf(mOrderDetail.getItemId()));
        requestParams.put("itemType", String.valueOf(mOrderDetail.getLimitType()));
        StringJsonObjectRequest<Boolean> requestaa = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().CHECK_IS_TRADE,
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError volleyError)
                    {
                        ToastUtil.showErrorNet(OrderDetailActivity.this);
                        mIsChecking = false;
                    }
                }, new StringJsonObjectRequest.Listener<Boolean>()
        {
            @Override
            public void onResponse(ObjectResult<Boolean> result)
            {
                // When parsing fails nothing opens, but the flag is still cleared at the end, so
                // the user can tap again.
                boolean success = Result.defaultParser(OrderDetailActivity.this, result, true);
                if (success)
                {
                    // limitType 1 means a lecture (state 1 recorded, otherwise live), and any
                    // other value a topic. A true result opens the purchase page with limitGoods
                    // as goodsId and hideBuy; false opens the content directly.
                    if (mOrderDetail.getLimitType() == 1)
                    {
                        if (mOrderDetail.getState() == 1)
                        {
                            Intent intent;
                            if (result.getData())
                            {
                                intent = new Intent(OrderDetailActivity.this, PaySelfLearningActivity.class);
                                intent.putExtra("goodsId", mOrderDetail.getLimitGoods());
                                intent.putExtra("hideBuy", true);
                            }
                            else
                            {
                                intent = new Intent(OrderDetailActivity.this, SelfLearningActivity.class);
                            }
                            intent.putExtra("lectureId", String.valueOf(mOrderDetail.getItemId()));
                            intent.putExtra("liveId", String.valueOf(mOrderDetail.getLiveId()));
                            intent.putExtra("lectureTitle", mOrderDetail.getName());
                            intent.putExtra("lectureDesc", mOrderDetail.getDescription());
                            intent.putExtra("lectureCoverUrl", mOrderDetail.getUrl());
                            // circleId is added only when it is positive here, while the onClick
                            // routes always pass it.
                            if (mOrderDetail.getCircleId() > 0)
                            {
                                intent.putExtra("circleId", mOrderDetail.getCircleId());
                            }
                            startActivity(intent);
                        }
                        else
                        {
                            Intent intent;
                            if (result.getData())
                            {
                                intent = new Intent(OrderDetailActivity.this, PayLiveLectureActivity.class);
                                intent.putExtra("goodsId", mOrderDetail.getLimitGoods());
                                intent.putExtra("hideBuy", true);
                            }
                            else
                            {
                                intent = new Intent(OrderDetailActivity.this, LiveRoomActivity.class);
                            }
                            intent.putExtra("lectureId", String.valueOf(mOrderDetail.getItemId()));
                            intent.putExtra("liveId", String.valueOf(mOrderDetail.getLiveId()));
                            // This live path formats startTime from getStartTime, whereas onClick
                            // uses getLiveStartTime.
                            intent.putExtra("startTime", DateFormatUtil.getLivingStartTime(mOrderDetail.getStartTime()));
                            intent.putExtra("lectureTitle", mOrderDetail.getName());
                            intent.putExtra("lectureDesc", mOrderDetail.getDescription());
                            intent.putExtra("lectureCoverUrl", mOrderDetail.getUrl());
                            intent.putExtra("state", mOrderDetail.getState());
                            if (mOrderDetail.getCircleId() > 0)
                            {
                                intent.putExtra("circleId", mOrderDetail.getCircleId());
                            }
                            startActivity(intent);
                        }
                    }
                    else
                    {
                        Intent intent;
                        if (result.getData())
                        {
                            // themeType goes along to the purchase page so it can tell the two
                            // topic kinds apart.
                            intent = new Intent(mContext, PayThemeActivity.class);
                            intent.putExtra("themeType", mOrderDetail.getThemeType());
                            intent.putExtra("hideBuy", true);
                        }
                        else
                        {
                            if (mOrderDetail.getThemeType() == 0)
                            {
                                intent = new Intent(mContext, TopicDetailActivity.class);
                            }
                            else
                            {
                                intent = new Intent(mContext, DefaultTopicDetailActivity.class);
                            }
                        }
                        if (mOrderDetail.getCircleId() > 0)
                        {
                            intent.putExtra("circleId", mOrderDetail.getCircleId());
                        }
                        intent.putExtra("topicId", String.valueOf(mOrderDetail.getItemId()));
                        intent.putExtra("exitFlag", mOrderDetail.getExitFlag());
                        intent.putExtra("searchFlag", mOrderDetail.getSearchenableFlag());
                        startActivity(intent);
                    }
                }
                // Cleared on every completed response, whether it succeeded or not, which ends the
                // in-flight guard.
                mIsChecking = false;
            }
        }, Boolean.class, requestParams);
        addDefaultRequest(requestaa);
    }
}
