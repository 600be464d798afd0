/*
 * Logs in, opens the third main tab and taps tv_me_setting, then checks that SettingActivity is on
 * top, so the Me tab is the way into settings.
 */
package com.zalmeren.gClass.ui.me;

import static org.junit.Assert.assertEquals;

import com.zalmeren.gClass.ui.account.LoginTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.device.Device;

/** MainActivity's Me tab opens the "my ..." screens that nothing else starts. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    @Test
    public void theMeTabOpensSettings() throws Exception {
        Device d = LoginTest.logIn("13800000001").run("tap update_later_tv").run("tap main_tab_three")
                .run("tap tv_me_setting");
        // The class is compared exactly, so a subclass of SettingActivity on top would fail.
        assertEquals(SettingActivity.class, d.topActivity().getClass());
    }
}
