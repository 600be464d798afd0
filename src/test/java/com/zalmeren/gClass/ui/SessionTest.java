package com.zalmeren.gClass.ui;

import static org.junit.Assert.assertEquals;

import com.zalmeren.gClass.ui.account.LoginTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.device.Device;

/** The start restores a stored session when the server still takes its token. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Test
    public void aStoredSessionGoesStraightToTheMainScreen() throws Exception {
        LoginTest.logIn("13800000002");
        Device again = Device.start().run("wait 3000");
        assertEquals(MainActivity.class, again.topActivity().getClass());
    }
}
