/*
 * Wallet menu screen that routes taps to other screens. All six clickable views share this
 * activity as their listener, and onClick switches on the view id. Coupons opens
 * MyCouponsActivity, redeem code opens RedeemCodeActivity and the back button finishes. Recharge,
 * withdraw and bill only show a coming-soon toast.
 */
package com.zalmeren.gClass.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.util.ToastUtil;

public class WalletActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout mRedeemCodeLl;
    private LinearLayout mCouponLl;
    private TextView mTitle;
    private LinearLayout mReturnBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        initView();
    }

    private void initView() {
        mReturnBtn = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mReturnBtn.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitle.setText(R.string.my_wallet);
        mCouponLl = (LinearLayout) findViewById(R.id.ll_coupon);
        mCouponLl.setOnClickListener(this);
        mRedeemCodeLl = (LinearLayout) findViewById(R.id.ll_redeem_code);
        mRedeemCodeLl.setOnClickListener(this);

        // These three views are not kept in fields because they are only wired to onClick, where
        // they share one branch.
        findViewById(R.id.tv_recharge).setOnClickListener(this);
        findViewById(R.id.tv_withdraw).setOnClickListener(this);
        findViewById(R.id.ll_bill).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_coupon:
                startActivity(new Intent(this, MyCouponsActivity.class));
                break;
            case R.id.ll_redeem_code:
                startActivity(new Intent(this, RedeemCodeActivity.class));
                break;
            case R.id.lv_img_btn_left:
                finish();
                break;
            // Fall-through groups recharge, withdraw and bill, so each shows the coming_soon
            // string and none of them starts another screen.
            case R.id.tv_recharge:
            case R.id.tv_withdraw:
            case R.id.ll_bill:
                ToastUtil.showToast(mContext, getString(R.string.coming_soon));

                break;
        }
    }
}
