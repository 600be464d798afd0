/*
 * Takes a draft from its detail screen through the publish form. Each time picker's day wheel is
 * dragged once, a circle is chosen, public publishing is set, and the action bar's right button is
 * tapped twice to confirm. The result is checked in three places: the server's seed item for the
 * lecture, the local reminder store, and the reminder's notification, which must open the
 * lecturer's live room.
 */
package com.zalmeren.gClass.ui.createlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalmeren.gClass.db.dao.RemindDao;
import com.zalmeren.gClass.ui.account.LoginTest;
import com.zalmeren.gClass.ui.home.LecturerLiveRoomActivity;
import com.zalmeren.gClass.ui.home.LecturerLiveRoomTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.device.Device;

/** A draft is scheduled as a live in a circle, a day after the offered time; its reminder is set and opens its room. */
@RunWith(RobolectricTestRunner.class)
public class PublishLiveTest {

    @Test
    public void schedulesALiveWithAReminder() throws Exception {
        // Each picker's day wheel is dragged upward by 60 before its confirm tap, and both the
        // start and end pickers get the same drag.
        Device d = LoginTest.logIn("13800000001").run("tap update_later_tv").run("tap main_tab_three")
                .run("tap tv_me_teach_lecture").run("wait 800").run("tap 一次函数入门").run("wait 800")
                .run("tap tv_release_live").run("tap fl_start_time").run("drag day 0 -60").run("tap sure_new")
                .run("tap fl_end_time").run("drag day 0 -60").run("tap sure_new").run("tap fl_publish").run("tap ll_publish_circle").run("wait 800")
                .run("tap 代数学习圈").run("tap ll_public_publish").run("tap btn_actionbar_right")
                .run("tap btn_actionbar_right").run("wait 1000");
        assertEquals("发布直播成功！", ShadowToast.getTextOfLatestToast());
        long start = LecturerLiveRoomTest.server("lectures", "id", 1600101).getLongValue("starttime");
        // The bound is 20 × 3600 × 1000 = 72,000,000 ms past now, a margin below a full day, so a
        // start one day after the offered time passes.
        assertTrue(start + " is not a day on", start > System.currentTimeMillis() + 20 * 3600 * 1000L);   // the wheel moved a day on
        // The reminder must already be stored locally, under the teacher's id and this lecture's
        // id, before the alarm is fired.
        assertFalse(RemindDao.getInstance().queryByTypeAndLectureId("10001", 2001, "1600101").isEmpty());
        d.run("alarm").run("notification 一次函数入门").run("wait 4000");   // the reminder opens the new live's room
        assertEquals(LecturerLiveRoomActivity.class, d.topActivity().getClass());
    }
}
