/*
 * Types a code on the wallet's redeem screen and submits it. It checks that the app stays on
 * RedeemCodeActivity and that 激活码无效 is the latest toast.
 */
package com.zalmeren.gClass.ui.pay;

import static org.junit.Assert.assertEquals;

import com.zalmeren.gClass.ui.account.LoginTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.device.Device;

/** An activation code is refused, and the app shows the refusal. */
@RunWith(RobolectricTestRunner.class)
public class RedeemCodeTest {

    @Test
    public void anActivationCodeIsRefused() throws Exception {
        // The wait 800 gives the activation request time to answer before the toast is read.
        Device d = LoginTest.logIn("13800000003").run("tap update_later_tv").run("tap main_tab_three")
                .run("tap tv_me_wallet").run("tap ll_redeem_code").run("type et_redeem_code_value 1234-5678")
                .run("tap tv_code_activation").run("wait 800");
        // A refused code keeps RedeemCodeActivity on top.
        assertEquals(RedeemCodeActivity.class, d.topActivity().getClass());
        assertEquals("激活码无效", ShadowToast.getTextOfLatestToast());
    }
}
