/*
 * Starts the app logged out, taps the WeChat button, then opens a partner login link and expects
 * the main screen with the link's phone number stored.
 */
package com.zalmeren.gClass.ui.account;

import static org.junit.Assert.assertEquals;

import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.sp.UserSp;
import com.zalmeren.gClass.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.device.Device;

/** WeChat's sign-in answers cancelled; a partner app's link logs in through the server. */
@RunWith(RobolectricTestRunner.class)
public class ThirdLoginTest {

    @Test
    public void weChatCancelsAndThePartnerLinkLogsIn() throws Exception {
        Device d = Device.start().run("wait 2500").run("tap wx_login_btn").run("wait 300");
        // The WeChat tap only shows its starting toast, and the app stays on the login screen.
        assertEquals(LoginActivity.class, d.topActivity().getClass());
        assertEquals("正在启动微信…", ShadowToast.getTextOfLatestToast());
        // The link carries a URL-encoded nickname and an empty name; the wait leaves time for the
        // server login.
        d.run("launch gclass://login?authorizeId=partner-new&telephone=13909000006&nickname=%E6%96%B0%E5%AD%A6%E5%91%98&name=")
                .run("wait 4000");
        assertEquals(MainActivity.class, d.topActivity().getClass());
        assertEquals("13909000006", UserSp.getInstance(MyApplication.getInstance()).getTelephone(""));
    }
}
