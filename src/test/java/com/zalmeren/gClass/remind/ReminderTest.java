/*
 * Runs a homework reminder end to end as a logged-in student: a push carrying a homework deadline,
 * one fired alarm, a tap on the notification, then checks of the opened screen and the stored
 * reminders.
 */
package com.zalmeren.gClass.remind;

import static org.junit.Assert.assertEquals;

import com.zalmeren.gClass.db.dao.RemindDao;
import com.zalmeren.gClass.ui.account.LoginTest;
import com.zalmeren.gClass.ui.homework.OneHomeworkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.device.Device;

/** A new homework's push sets reminders; the alarm posts a notification that opens the homework. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    @Test
    public void aHomeworkReminderOpensTheHomework() throws Exception {
        // The push's content is a JSON object serialized into a string inside the push JSON, so
        // its quotes are escaped twice.
        Device d = LoginTest.logIn("13800000002").run("tap update_later_tv").run("push {\"messageId\":9101,\"type\":1034,"
                + "\"fromUserId\":\"10001\",\"toUserId\":\"10002\",\"timeSend\":1765900000000,\"content\":\"{\\\"examTitle\\\":"
                + "\\\"一元二次方程练习\\\",\\\"deadline\\\":1830297600000,\\\"circleId\\\":1,\\\"homeworkId\\\":1500001}\"}")
                .run("alarm").run("notification 还有1天即将截止").run("wait 300");
        assertEquals(OneHomeworkActivity.class, d.topActivity().getClass());
        assertEquals(1, RemindDao.getInstance().queryByUserId("10002").size());   // the 1-hour reminder is left
    }
}
