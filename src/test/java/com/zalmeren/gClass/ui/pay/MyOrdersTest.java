package com.zalmeren.gClass.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zalmeren.gClass.sp.SPUtils;
import com.zalmeren.gClass.ui.account.LoginTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.device.Device;

/** My orders and what I have bought, from the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {

    @Test
    public void myOrdersAndBoughtListWhatIPaidFor() throws Exception {
        Device d = LoginTest.logIn("13800000002").run("tap update_later_tv").run("tap main_tab_three")
                .run("tap tv_me_orders").run("wait 800");
        assertEquals(MyOrdersActivity.class, d.topActivity().getClass());
        assertTrue(d.screenText().contains("牛顿定律"));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("action.myorder.pay.result").putExtra("payResult", true));
        d.run("wait 1500");   // a paid order refreshes the open tabs; the finished tab, not yet shown, keeps no time
        assertEquals("", SPUtils.get(SPUtils.KEY_FINISH_MY_ORDERS_UPDATE_TIME, ""));
        d.run("back").run("tap tv_me_bought").run("wait 800");
        assertEquals(HaveBoughtActivity.class, d.topActivity().getClass());
        assertTrue(d.screenText().contains("牛顿定律"));
    }
}
