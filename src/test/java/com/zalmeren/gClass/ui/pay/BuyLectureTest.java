package com.zalmeren.gClass.ui.pay;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.ui.account.LoginTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.device.Device;

/** Buying a paid lecture: the gate asks to buy (a trial of its own length, which stops with a toast), the order is made, WeChat Pay answers unpaid, the order waits. */
@RunWith(RobolectricTestRunner.class)
public class BuyLectureTest {

    @Test
    public void anUnpaidOrderWaitsAndTheLectureStaysLocked() throws Exception {
        Device d = LoginTest.logIn("13800000003").run("tap update_later_tv")
                .run("launch gclass://share?lectureId=1400003&liveId=1400103&startTime=1797000000000&state=1&userId=10001")
                .run("wait 2500");
        assertEquals(PaySelfLearningActivity.class, d.topActivity().getClass());
        assertEquals("可免费试学3秒", ((TextView) d.topActivity().findViewById(R.id.free_learning_sec_tv)).getText().toString());   // of the 6 s recording
        d.run("tap btn_play").run("wait 6000");   // 继续播放 (mobile data): the trial plays and stops at 3 s
        assertEquals("免费试看结束，请购买后再继续收看！", ShadowToast.getTextOfLatestToast());
        d.run("tap tv_buy_money").run("wait 500").run("tap tv_pay").run("wait 2000");
        assertEquals(OrderDetailActivity.class, d.topActivity().getClass());
        assertEquals("待付款", ((TextView) d.find("tv_trade_status_value")).getText().toString());
    }
}
