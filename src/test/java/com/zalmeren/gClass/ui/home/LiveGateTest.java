package com.zalmeren.gClass.ui.home;

import static org.junit.Assert.assertEquals;

import com.zalmeren.gClass.ui.account.LoginTest;
import com.zalmeren.gClass.ui.pay.PayLiveLectureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.device.Device;

/** The purchase gate stays in force: a student's tap on a paid live that isn't bought opens its pay screen. */
@RunWith(RobolectricTestRunner.class)
public class LiveGateTest {

    @Test
    public void aPaidLiveOpensItsPayScreen() throws Exception {
        Device d = LoginTest.logIn("13800000003").run("tap update_later_tv").run("wait 1500")
                .run("tap 函数综合（直播，付费）").run("wait 1000");
        assertEquals(d.screenText(), PayLiveLectureActivity.class, d.topActivity().getClass());
    }
}
