/*
 * Follows a gift bought from a share link into an order that stays unpaid, then sets the payment
 * state on the server's record directly and checks that the coupons appear. Before that change the
 * coupon list has no entry for the lecture. After it, the batch lists two coupons, and its detail
 * shows a code made of the order id followed by 002.
 */
package com.zalmeren.gClass.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.gClass.ui.account.LoginTest;
import com.zalmeren.gClass.ui.home.LecturerLiveRoomTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.device.Device;

/** Giving a lecture: the gift's order (two pieces of two months) waits unpaid, so no coupon comes of it; paid, it gives two. */
@RunWith(RobolectricTestRunner.class)
public class GiftTest {

    @Test
    public void anUnpaidGiftMakesNoCoupon() throws Exception {
        Device d = LoginTest.logIn("13800000003").run("tap update_later_tv")
                .run("launch gclass://share?lectureId=1400003&liveId=1400103&startTime=1797000000000&state=1&userId=10001")
                .run("wait 3000").run("tap ll_pay_present").run("wait 800");
        assertEquals(OtherOrderActivity.class, d.topActivity().getClass());
        // One tap on iv_add_num and one on iv_add_month give two pieces and two months, which the
        // rows below check.
        d.run("tap iv_add_num").run("tap iv_add_month").run("tap tv_pay").run("wait 3000");
        assertEquals(OrderDetailActivity.class, d.topActivity().getClass());
        assertEquals("待付款", ((TextView) d.find("tv_trade_status_value")).getText().toString());
        assertEquals("2个月", ((TextView) d.find("tv_term_of_validity_value")).getText().toString());
        assertEquals("¥12.00", ((TextView) d.find("tv_total_price_value")).getText().toString());   // the goods' total for two
        d.run("back").run("back").run("back").run("tap main_tab_three").run("tap tv_me_orders").run("wait 800");
        assertTrue(d.screenText(), d.screenText().contains("共2份，实付款：¥12.00"));
        d.run("back").run("tap tv_me_wallet").run("tap ll_coupon")
                .run("wait 800");
        assertEquals(MyCouponsActivity.class, d.topActivity().getClass());
        assertFalse(d.screenText().contains("三角函数"));
        // The put below only matters if server returns the stored record itself, which this test
        // relies on, so that the next coupon load reads payState 1.
        JSONObject gift = LecturerLiveRoomTest.server("orders", "gift", true);
        gift.put("payState", 1);   // as a payment would: its coupons, one a piece, wait to be given
        // Leaving and reopening ll_coupon makes the list load again after the change.
        d.run("back").run("tap ll_coupon").run("wait 800").run("tap 共2张，剩余2张").run("wait 800");
        assertEquals(CouponInfoActivity.class, d.topActivity().getClass());
        assertTrue(d.screenText(), d.screenText().contains(gift.getString("orderId") + "002"));
    }
}
