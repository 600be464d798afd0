/*
 * Unbinds the account's WeChat from the profile and checks the notice and the unbound label. It
 * then taps bind again and checks that the latest dialog is not showing and the label still reads
 * unbound.
 */
package com.zalmeren.gClass.ui.me;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalmeren.gClass.ui.account.LoginTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.device.Device;

/** A bound WeChat account unbinds; binding again ends when WeChat answers cancelled. */
@RunWith(RobolectricTestRunner.class)
public class BindWxTest {

    @Test
    public void unbindsAndBindingIsCancelled() throws Exception {
        // Unbinding goes through a confirm button before the notice appears.
        Device d = LoginTest.logIn("13909000001").run("tap update_later_tv").run("tap main_tab_three").run("tap tv_me_base_info")
                .run("tap other_app_account_rl").run("tap bind_wx_rl").run("tap btn_sure_unbind").run("wait 500");
        String s = d.screenText();
        assertTrue(s, s.contains("解绑微信成功") && s.contains("binded_wx_name_tv \"未绑定\""));
        // The notice is dismissed before bind is tapped again.
        d.run("tap tv_unbind_konw").run("tap bind_wx_rl").run("wait 300");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(d.screenText().contains("binded_wx_name_tv \"未绑定\""));
    }
}
