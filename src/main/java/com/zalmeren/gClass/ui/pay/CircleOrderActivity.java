/*
 * Buys, renews or gives away learning-circle membership. onCreate reads the goods, circle, state
 * and any existing order from the intent, preselects the server's pay type and, unless an existing
 * order is being paid, loads the duration choices. The pay button sets mIsPaying and goes
 * createOrder (new orders only), then pay, then WeChat or Alipay, then checkPayResult, then
 * payFinished, which clears the flag and always finishes the screen. WeChat completion arrives as
 * the ACTION_PAY_RESULT broadcast and Alipay completion through mHandler; while mIsPaying is set,
 * taps, back and duration changes are refused.
 */
package com.zalmeren.gClass.ui.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.CIrcleDurationAdapter;
import com.zalmeren.gClass.bean.AliPayResult;
import com.zalmeren.gClass.bean.CirclePayDetail;
import com.zalmeren.gClass.bean.OldOrder;
import com.zalmeren.gClass.bean.PayParam;
import com.zalmeren.gClass.bean.SendOrder;
import com.zalmeren.gClass.bean.WxPayResult;
import com.zalmeren.gClass.helper.FinishActivityHelper;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.util.Md5Util;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.volley.ArrayResult;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonArrayRequest;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 学习圈会员购买/续费/赠送：选择服务器给出的会员时长，下单后用微信或支付宝支付，支付结果以服务端查询为准。
 * 从订单详情进入时（orderDetail）直接为已有订单付款。
 */
public class CircleOrderActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Pay types are 0 for none chosen, 1 for WeChat and 2 for Alipay; the value is also sent to
     * the server as payType and can come back from GET_PAY_TYPE.
     */
    private static final int PAY_DEFUALT_TYPE_0 = 0;
    private static final int WX_PAY_1 = 1;
    private static final int ALI_PAY_2 = 2;
    /**
     * The what value of the message the Alipay thread posts to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    // 订单的商品类型：3 学习圈；赠送时 PayResultActivity 用 4
    private static final int ITEM_TYPE_CIRCLE = 3;

    private int mCircleId;
    private String mLogo;
    private String mNameStr;
    private long mGoodsId;
    /**
     * Compared with OtherOrderActivity's STATE_BUY and STATE_GIVE_AWAY; give-away changes the
     * title, shows the quantity row and orders through BUY_GOODS_COUPON.
     */
    private int mState;
    private boolean mIsRenew;
    private boolean mIsOrderDetail;
    private String mOrderId;
    /**
     * Duration code: a first letter of y means years, m means months and anything else means days,
     * followed by the count, as initView renders it.
     */
    private String mCycle;
    /**
     * Unit price; the shown total is mPrice × mOrderNums.
     */
    private double mPrice;
    private int mOrderNums;
    /**
     * Coupon template, replaced by BUY_GOODS_COUPON's answer and passed on to PayResultActivity.
     */
    private int mTempletId;
    private int mPayType = PAY_DEFUALT_TYPE_0;
    /**
     * True from the pay tap until payFinished or an order-creation failure.
     */
    private boolean mIsPaying = false;

    private List<CirclePayDetail> mDurationList = new ArrayList<>();
    private CIrcleDurationAdapter<CirclePayDetail> mDurationAdapter;
    private ImageView mWxPayIv;
    private ImageView mAliPayIv;
    private TextView mOrderNumTv;
    private TextView mActuallyPriceTv;

    public static IntentFilter getPayResultActionFilter() {
        return new IntentFilter(OtherOrderActivity.ACTION_PAY_RESULT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_order);
        // circleId arrives as a string extra and is parsed to an int.
        mCircleId = Integer.parseInt(getIntent().getStringExtra("circleId"));
        mLogo = getIntent().getStringExtra("circleLogo");
        mNameStr = getIntent().getStringExtra("name");
        mGoodsId = getIntent().getLongExtra("goodsId", 0);
        mState = getIntent().getIntExtra("state", OtherOrderActivity.STATE_BUY);
        mIsRenew = getIntent().getBooleanExtra("isRenew", false);
        mIsOrderDetail = getIntent().getBooleanExtra("orderDetail", false);
        mOrderId = getIntent().getStringExtra("orderId");
        mCycle = getIntent().getStringExtra("cycle");
        mPrice = getIntent().getDoubleExtra("payments", 0);
        // Stays at least 1, because the minus button never lowers it below that.
        mOrderNums = getIntent().getIntExtra("number", 1);
        mTempletId = getIntent().getIntExtra("templetId", 0);
        initView();
        loadPayType();
        // Paying an existing order keeps the cycle and price from the intent instead of offering a
        // duration choice.
        if (!mIsOrderDetail) {
            loadDurations();
        }
        // Listens for the WeChat result broadcast; it is unregistered in onDestroy.
        registerReceiver(mPayResultReceiver, getPayResultActionFilter());
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(mState == OtherOrderActivity.STATE_GIVE_AWAY
                ? "赠送" : (mIsRenew ? "续费" : "立即购买"));
        ((TextView) findViewById(R.id.tv_circle_order_name)).setText(mNameStr);
        // The logo extra is a path appended to the config's downloadUrl.
        ImageLoader.getInstance().displayImage(MyApplication.getInstance().getConfig().downloadUrl + mLogo,
                (ImageView) findViewById(R.id.iv_circle_order_logo));
        mWxPayIv = (ImageView) findViewById(R.id.iv_wx_pay);
        mAliPayIv = (ImageView) findViewById(R.id.iv_alipay);
        mOrderNumTv = (TextView) findViewById(R.id.tv_order_num);
        mActuallyPriceTv = (TextView) findViewById(R.id.tv_actually_price);
        findViewById(R.id.ll_change_num).setVisibility(mState == OtherOrderActivity.STATE_GIVE_AWAY ? View.VISIBLE : View.GONE);
        TextView cycleTv = (TextView) findViewById(R.id.tv_circle_order_cycle);
        // The cycle label is visible only when an existing order is being paid.
        cycleTv.setVisibility(mIsOrderDetail ? View.VISIBLE : View.GONE);
        // e.g. "m3" shows 3个月会员, "y1" shows 1年会员 and "d7" shows 7天会员.
        if (!TextUtils.isEmpty(mCycle)) {
            cycleTv.setText(mCycle.substring(1) + ("y".equals(mCycle.substring(0, 1)) ? "年会员"
                    : "m".equals(mCycle.substring(0, 1)) ? "个月会员" : "天会员"));
        }
        ListView durationLv = (ListView) findViewById(R.id.lv_circle_duration);
        mDurationAdapter = new CIrcleDurationAdapter<>(this, mDurationList);
        durationLv.setAdapter(mDurationAdapter);
        durationLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Duration taps are ignored once payment has started, so the price and cycle stay
                // as ordered.
                if (!mIsPaying) {
                    selectDuration(position);
                }
            }
        });
        for (int id : new int[]{R.id.lv_img_btn_left, R.id.fl_weixin_pay, R.id.fl_alipay, R.id.iv_cut_down_num,
                R.id.iv_add_num, R.id.tv_pay}) {
            findViewById(id).setOnClickListener(this);
        }
        // Until a duration is chosen, this shows the intent's payments times its number, e.g. 0
        // when there is no payments extra.
        showPrice();
    }

    private void selectDuration(int position) {
        CirclePayDetail detail = mDurationList.get(position);
        mDurationAdapter.setSelectPosition(position);
        mDurationAdapter.notifyDataSetChanged();
        mCycle = detail.getDuration();
        // A promotion price above 0 wins, e.g. price 30 with promotion 25 gives 25, while
        // promotion 0 gives 30.
        mPrice = detail.getPromotionPrice() > 0 ? detail.getPromotionPrice() : detail.getPrice();
        showPrice();
    }

    private void showPrice() {
        mOrderNumTv.setText(String.valueOf(mOrderNums));
        // e.g. a price of 25 and a count of 3 pass 75 to getKeepTwoDecimals, shown after the ¥
        // sign.
        mActuallyPriceTv.setText("¥" + StringUtils.getKeepTwoDecimals(mPrice * mOrderNums));
    }

    @Override
    public void onClick(View v) {
        // Every button here, even the back arrow, is refused during payment.
        if (mIsPaying) {
            ToastUtil.showToast(mContext, getString(R.string.paying));
            return;
        }
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.fl_weixin_pay:
                // Tapping the chosen type again sets it back to 0, so the pay button then asks for
                // a type.
                payTypeChange(mPayType == WX_PAY_1 ? PAY_DEFUALT_TYPE_0 : WX_PAY_1);
                break;
            case R.id.fl_alipay:
                payTypeChange(mPayType == ALI_PAY_2 ? PAY_DEFUALT_TYPE_0 : ALI_PAY_2);
                break;
            case R.id.iv_cut_down_num:
            case R.id.iv_add_num:
                if (mIsOrderDetail) {
                    ToastUtil.showToast(this, getString(R.string.cannot_change_number));
                } else if (v.getId() == R.id.iv_add_num || mOrderNums > 1) {
                    mOrderNums += v.getId() == R.id.iv_add_num ? 1 : -1;
                    showPrice();
                }
                break;
            case R.id.tv_pay:
                // Checked in order: a pay type first, then a cycle.
                if (mPayType == PAY_DEFUALT_TYPE_0) {
                    ToastUtil.showToast(mContext, getString(R.string.select_pay_type));
                } else if (TextUtils.isEmpty(mCycle)) {
                    ToastUtil.showToast(mContext, "请选择会员时长");
                } else {
                    // Set before any request, so repeated taps cannot start a second order.
                    mIsPaying = true;
                    // Detail mode without an order id falls back to creating a new order.
                    if (mIsOrderDetail && !TextUtils.isEmpty(mOrderId)) {
                        pay(mOrderId);
                    } else {
                        createOrder();
                    }
                }
                break;
        }
    }

    private void payTypeChange(int type) {
        mPayType = type;
        // Both icons are redrawn, so at most one shows as selected, and type 0 clears both.
        mWxPayIv.setImageResource(type == WX_PAY_1 ? R.drawable.one_circle_selected : R.drawable.range_not_select);
        mAliPayIv.setImageResource(type == ALI_PAY_2 ? R.drawable.one_circle_selected : R.drawable.range_not_select);
    }

    private void loadPayType() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("goodsId", String.valueOf(mGoodsId));
        addDefaultRequest(new StringJsonObjectRequest<>(mConfig.GET_PAY_TYPE, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest.Listener<OldOrder>() {
            @Override
            public void onResponse(ObjectResult<OldOrder> result) {
                if (Result.defaultParser(mContext, result, true) && result.getData() != null) {
                    // Applies the server's pay type for these goods as if the user had tapped it.
                    payTypeChange(result.getData().getPayType());
                }
            }
        }, OldOrder.class, params));
    }

    /**
     * 服务器给出的会员时长及价格，默认选中第一项
     */
    private void loadDurations() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(mCircleId));
        params.put("goodsId", String.valueOf(mGoodsId));
        addDefaultRequest(new StringJsonArrayRequest<>(mConfig.CIRCLE_DURATION, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonArrayRequest.Listener<CirclePayDetail>() {
            @Override
            public void onResponse(ArrayResult<CirclePayDetail> result) {
                if (Result.defaultParser(mContext, result, true) && result.getData() != null
                        && result.getData().size() > 0) {
                    // Appended without clearing, since loadDurations runs only once, from
                    // onCreate.
                    mDurationList.addAll(result.getData());
                    // The first duration is selected by default, which sets mCycle and mPrice.
                    selectDuration(0);
                }
            }
        }, CirclePayDetail.class, params));
    }

    /**
     * 购买：CREATE_ORDER 返回订单号；赠送：BUY_GOODS_COUPON 返回订单号与券模板
     */
    private void createOrder() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("goodsId", String.valueOf(mGoodsId));
        params.put("payType", String.valueOf(mPayType));
        params.put("cycle", mCycle);
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // No order exists yet, so only the flag is reset and the user can tap pay again.
                ToastUtil.showErrorNet(mContext);
                mIsPaying = false;
            }
        };
        // Give-away orders add the circle as the item with type 3 and the quantity; a plain
        // purchase sends no quantity.
        if (mState == OtherOrderActivity.STATE_GIVE_AWAY) {
            params.put("itemId", String.valueOf(mCircleId));
            params.put("itemType", String.valueOf(ITEM_TYPE_CIRCLE));
            params.put("totalNumber", String.valueOf(mOrderNums));
            addShortRequest(new StringJsonObjectRequest<>(mConfig.BUY_GOODS_COUPON, errorListener,
                    new StringJsonObjectRequest.Listener<SendOrder>() {
                        @Override
                        public void onResponse(ObjectResult<SendOrder> result) {
                            if (Result.defaultParser(mContext, result, true) && result.getData() != null) {
                                // Kept for PayResultActivity.
                                mTempletId = result.getData().getTempletId();
                                pay(result.getData().getOrderId());
                            } else {
                                mIsPaying = false;
                            }
                        }
                    }, SendOrder.class, params));
        } else {
            addShortRequest(new StringJsonObjectRequest<>(mConfig.CREATE_ORDER, errorListener,
                    new StringJsonObjectRequest.Listener<String>() {
                        @Override
                        public void onResponse(ObjectResult<String> result) {
                            if (Result.defaultParser(mContext, result, true) && !TextUtils.isEmpty(result.getData())) {
                                pay(result.getData());
                            } else {
                                // A rejected or empty answer resets the flag and leaves the user
                                // on this screen.
                                mIsPaying = false;
                            }
                        }
                    }, String.class, params));
        }
    }

    /**
     * 取支付参数：微信得到预支付单后调起微信，支付宝得到订单串后调起 PayTask
     */
    private void pay(String orderId) {
        // Stored for checkPayResult and for the order-detail redirect in payFinished.
        mOrderId = orderId;
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("orderId", orderId);
        // WeChat's subject is app_name, a dash and the circle name; Alipay's is the name alone.
        params.put("subject", mPayType == WX_PAY_1 ? getString(R.string.app_name) + "-" + mNameStr : mNameStr);
        // The endpoint is chosen by pay type: WX_CREATE_ORDER for WeChat, ALI_CREATE_ORDER for any
        // other type.
        addShortRequest(new StringJsonObjectRequest<>(mPayType == WX_PAY_1 ? mConfig.WX_CREATE_ORDER
                : mConfig.ALI_CREATE_ORDER, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mContext);
                payFinished(false);
            }
        }, new StringJsonObjectRequest.Listener<PayParam>() {
            @Override
            public void onResponse(ObjectResult<PayParam> result) {
                if (!Result.defaultParser(mContext, result, true) || result.getData() == null) {
                    // Getting no payment parameters ends the attempt, which finishes the screen
                    // and may open the order detail.
                    payFinished(false);
                } else if (mPayType == WX_PAY_1) {
                    // Nothing more happens here for WeChat; mPayResultReceiver picks up the result
                    // broadcast.
                    MyApplication.getInstance().getWxApi().sendReq(genPayReq(result.getData().getPrepayId()));
                } else {
                    final String orderInfo = result.getData().getBody();
                    // PayTask.payV2 blocks, so it runs off the main thread; its returned map goes
                    // to mHandler, which ignores the map and asks the server instead.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, String> payResult = new PayTask(CircleOrderActivity.this).payV2(orderInfo, true);
                            mHandler.sendMessage(mHandler.obtainMessage(SDK_PAY_FLAG, payResult));
                        }
                    }).start();
                }
            }
        }, PayParam.class, params));
    }

    /**
     * Builds the WeChat app-pay request for a prepay id, signed with the upper-case MD5 of the
     * fields joined as key=value in key order, with the API key appended.
     */
    private PayReq genPayReq(String prepayId) {
        PayReq req = new PayReq();
        req.appId = "YOUR_WX_APP_ID";
        req.partnerId = "YOUR_WX_PARTNER_ID";
        req.prepayId = prepayId;
        req.packageValue = "Sign=WXPay";
        // The nonce is the MD5 of a random number from 0 to 9999.
        req.nonceStr = Md5Util.getMessageDigest(String.valueOf(new Random().nextInt(10000)).getBytes());
        // Seconds, e.g. 12345678 ms gives "12345".
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        String signSource = "appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=" + req.packageValue
                + "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp
                + "&key=YOUR_WX_API_KEY";
        req.sign = Md5Util.getMessageDigest(signSource.getBytes()).toUpperCase();
        return req;
    }

    /**
     * 支付结果以服务端查询为准：微信查 CHECK_WX_RESULT，支付宝查 CHECK_Ali_RESULT
     */
    private void checkPayResult() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mContext);
                payFinished(false);
            }
        };
        // WeChat is checked by orderId and item type 3, Alipay by the same order id sent as
        // outTradeNo.
        if (mPayType == WX_PAY_1) {
            params.put("orderId", mOrderId);
            params.put("itemType", String.valueOf(ITEM_TYPE_CIRCLE));
            addShortRequest(new StringJsonObjectRequest<>(mConfig.CHECK_WX_RESULT, errorListener,
                    new StringJsonObjectRequest.Listener<WxPayResult>() {
                        @Override
                        public void onResponse(ObjectResult<WxPayResult> result) {
                            // Only a parsed result whose payState is SUCCESS counts as paid; any
                            // other state or a missing body is a failure.
                            payFinished(Result.defaultParser(mContext, result, true) && result.getData() != null
                                    && "SUCCESS".equals(result.getData().getPayState()));
                        }
                    }, WxPayResult.class, params));
        } else {
            params.put("outTradeNo", mOrderId);
            addShortRequest(new StringJsonObjectRequest<>(mConfig.CHECK_Ali_RESULT, errorListener,
                    new StringJsonObjectRequest.Listener<AliPayResult>() {
                        @Override
                        public void onResponse(ObjectResult<AliPayResult> result) {
                            // Likewise, only tradeStatus TRADE_SUCCESS counts as paid.
                            payFinished(Result.defaultParser(mContext, result, true) && result.getData() != null
                                    && "TRADE_SUCCESS".equals(result.getData().getTradeStatus()));
                        }
                    }, AliPayResult.class, params));
        }
    }

    /**
     * 成功：打开支付结果页并广播；失败：新订单转到订单详情，订单详情进入的直接返回
     */
    private void payFinished(boolean success) {
        // Cleared first so a later broadcast no longer triggers a check.
        mIsPaying = false;
        if (success) {
            // The result page gets type 3 for a purchase and 4 for any other state.
            startActivity(new Intent(this, PayResultActivity.class).putExtra("logo", mLogo).putExtra("name", mNameStr)
                    .putExtra("circleId", mCircleId).putExtra("orderDetail", mIsOrderDetail)
                    .putExtra("type", mState == OtherOrderActivity.STATE_BUY ? ITEM_TYPE_CIRCLE : 4)
                    .putExtra("state", mState).putExtra("itemId", (long) mCircleId).putExtra("templetId", mTempletId));
            // The same intent is broadcast and returned as this screen's result, carrying
            // payResult and goodsId.
            Intent intent = new Intent(FinishActivityHelper.ACTION_ORDER_PAY_RESULT).putExtra("payResult", true)
                    .putExtra("goodsId", mGoodsId);
            sendBroadcast(intent);
            if (mIsRenew) {
                sendBroadcast(new Intent(FinishActivityHelper.ACTION_RENEW_SUCCESS_RESULT));
            }
            setResult(RESULT_OK, intent);
        } else if (!mIsOrderDetail && !TextUtils.isEmpty(mOrderId)) {
            startActivity(new Intent(this, OrderDetailActivity.class).putExtra("orderId", mOrderId)
                    .putExtra("type", mState == OtherOrderActivity.STATE_BUY ? ITEM_TYPE_CIRCLE : 4));
        }
        // Every outcome ends this screen.
        finish();
    }

    /**
     * Created on the main thread by the field initializer, so Alipay results are handled on the UI
     * thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SDK_PAY_FLAG) {
                checkPayResult();
            }
        }
    };

    private BroadcastReceiver mPayResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignored unless a WeChat payment is in progress, e.g. a broadcast arriving during an
            // Alipay payment.
            if (mIsPaying && mPayType == WX_PAY_1) {
                checkPayResult();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back is refused while paying, as in onClick.
        if (mIsPaying) {
            ToastUtil.showToast(mContext, getString(R.string.paying));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered after BaseActivity has cancelled pending requests.
        super.onDestroy();
        unregisterReceiver(mPayResultReceiver);
    }
}
