/*
 * Logs a user in and checks that the main screen opens with the update dialog showing the server's
 * version name.
 */
package com.zalmeren.gClass.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.ui.account.LoginTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.device.Device;

/** The main screen offers the server's newer version. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Test
    public void theServersNewerVersionIsOffered() throws Exception {
        Device d = LoginTest.logIn("13800000003");
        assertEquals(MainActivity.class, d.topActivity().getClass());
        // Unlike the other tests, this one never taps update_later_tv, so the update dialog is
        // still the latest dialog and still showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Ver:1.1", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ver_name_tv)).getText());
    }
}
