/*
 * Taps login after each field change and reads the latest toast, so each step shows which check
 * fires first for that input.
 */
package com.zalmeren.gClass.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.device.Device;

/** The login screen's checks: empty phone, malformed phone, empty code, a code the server refuses. */
@RunWith(RobolectricTestRunner.class)
public class LoginChecksTest {

    @Test
    public void theLoginScreenChecksItsFields() throws Exception {
        Device d = Device.start().run("wait 2500");
        assertEquals(LoginActivity.class, d.topActivity().getClass());
        d.run("tap login_btn");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        d.run("type phone_numer_edit 12345").run("tap login_btn");
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        // With a well-formed phone the phone checks pass, and the empty code field is the next one
        // reported.
        d.run("type phone_numer_edit 13800000003").run("tap login_btn");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        d.run("type password_edit 000000").run("tap login_btn").run("wait 800");
        // No toast is read here; staying on LoginActivity after the wait shows the server refused
        // the code.
        assertTrue(d.topActivity() instanceof LoginActivity);
    }
}
