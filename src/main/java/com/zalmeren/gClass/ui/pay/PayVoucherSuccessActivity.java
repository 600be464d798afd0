/*
 * Shows a fixed success layout and wires three views: the action-bar back button closes the
 * activity, the title is set to a fixed label, and the ticket-info view opens CouponInfoActivity.
 */
package com.zalmeren.gClass.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.ui.base.BaseActivity;

public class PayVoucherSuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_voucher_success);
        initView();
    }

    private void initView() {
        findViewById(R.id.lv_img_btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.tv_actionbar_title)).setText("赠送");

        findViewById(R.id.tv_look_ticket_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent carries no extras, so CouponInfoActivity gets nothing from this
                // screen that identifies a coupon.
                startActivity(new Intent(PayVoucherSuccessActivity.this, CouponInfoActivity.class));
            }
        });
    }
}
