/*
 * Opens the circle's announcement list from the home tab and checks that one title is listed. It
 * then opens another announcement and checks that the detail screen shows its title.
 */
package com.zalmeren.gClass.ui.learningcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalmeren.gClass.ui.account.LoginTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.device.Device;

/** My circle's announcements, one of them opened. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementTest {

    @Test
    public void readsAnAnnouncement() throws Exception {
        Device d = LoginTest.logIn("13800000002").run("tap update_later_tv").run("tap ll_announcement").run("wait 500");
        assertTrue(d.screenText(), d.screenText().contains("讲座时间调整"));
        d.run("tap 期中考试安排").run("wait 500");
        assertEquals(AnnounceDetailActivity.class, d.topActivity().getClass());
        // The title is matched with its view id, so the same words elsewhere on screen would not
        // satisfy it.
        assertTrue(d.screenText(), d.screenText().contains("tv_one_announcement_title \"期中考试安排\""));
    }
}
