/*
 * Shares first the current circle, then a recorded lecture, to WeChat. After each share it checks
 * that the app stays on the screen it shared from and shows no success text.
 */
package com.zalmeren.gClass.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zalmeren.gClass.ui.MainActivity;
import com.zalmeren.gClass.ui.account.LoginTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.device.Device;

/** Sharing a lecture and a circle to WeChat, which answers cancelled: the app claims no success. */
@RunWith(RobolectricTestRunner.class)
public class WxShareTest {

    @Test
    public void sharesReturnCancelled() throws Exception {
        // The circle is shared to a chat from the more-operations menu on the home tab.
        Device d = LoginTest.logIn("13800000002").run("tap update_later_tv").run("tap iv_more_operation")
                .run("tap ll_share_circle").run("tap share_to_wx_chat").run("wait 300");
        assertEquals(MainActivity.class, d.topActivity().getClass());
        assertFalse(d.screenText(), d.screenText().contains("分享成功"));
        // The lecture is shared from its own screen through the second WeChat target, so
        // SelfLearningActivity is expected to stay on top.
        d.run("tap main_tab_two").run("wait 800").run("tap 勾股定理（录播）").run("wait 1000").run("tap lv_img_share_right")
                .run("tap share_to_wx_circle").run("wait 300");
        assertEquals(SelfLearningActivity.class, d.topActivity().getClass());
        assertFalse(d.screenText(), d.screenText().contains("分享成功"));
    }
}
