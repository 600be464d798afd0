package com.zalmeren.gClass.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalmeren.gClass.ui.account.LoginTest;
import com.zalmeren.gClass.ui.home.LecturerLiveRoomTest;
import com.zalmeren.gClass.ui.home.LiveRoomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.device.Device;

/** (A class of its own: a second login in ReminderTest's process finds the first user's app.) An upcoming live offers the sign-up, whose reminder's notification opens the live (a second entry), which joins the chat; another room's chat keeps its own lines. */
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
        Field sources = LiveRoomActivity.class.getDeclaredField("mSourceList");   // the second entry's services took the sources' answer
        sources.setAccessible(true);
        assertNotNull(sources.get(d.topActivity()));
        List<String> heard = new CopyOnWriteArrayList<>();   // the room joined the chat: the teacher hears the student
        LecturerLiveRoomTest.join("10001", 1300005, heard);
        d.run("tap 交流").run("type chat_edit 老师好").run("tap send_btn").run("wait 800");
        assertTrue(d.screenText() + heard, heard.toString().contains("老师好"));
        d.run("launch gclass://live?lectureId=1100006&liveId=1100106&startTime=1830470400000&state=3&userId=10001").run("wait 5000");
        assertEquals("1100006", d.topActivity().getIntent().getStringExtra("lectureId"));
        d.run("tap 交流").find("chat_edit");   // another room's chat holds its own lines only
        assertFalse(d.screenText(), d.screenText().contains("老师好"));
    }
}
