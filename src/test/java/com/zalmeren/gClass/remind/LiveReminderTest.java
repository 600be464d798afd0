package com.zalmeren.gClass.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalmeren.gClass.ui.account.LoginTest;
import com.zalmeren.gClass.ui.home.LecturerLiveRoomTest;
import com.zalmeren.gClass.ui.home.LiveRoomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.device.Device;

/** Job 33 (a class of its own: a second login in ReminderTest's process finds the first user's app): an upcoming live offers the sign-up, whose reminder's notification opens the live. */
@RunWith(RobolectricTestRunner.class)
public class LiveReminderTest {

    @Test
    public void aSignedUpLiveReminderOpensTheLive() throws Exception {
        Device d = LoginTest.logIn("13800000003").run("tap update_later_tv")
                .run("launch gclass://live?lectureId=1300004&liveId=1300005&startTime=1830297600000&state=3&userId=10001")
                .run("wait 5000");   // nobody pushes the live: its pull fails, it has not begun
        Activity room = d.run("tap sign_up_btn").run("wait 800").topActivity();
        assertTrue(LecturerLiveRoomTest.server("lives", "liveId", 1300005).getJSONArray("signUps").contains("10003"));
        d.run("alarm").run("notification 抛物线专题（预告）").run("wait 4000");
        assertNotSame(room, d.topActivity());   // the room opened again, from the start screen
        assertEquals(LiveRoomActivity.class, d.topActivity().getClass());
        assertEquals("1300004", d.topActivity().getIntent().getStringExtra("lectureId"));
    }
}
