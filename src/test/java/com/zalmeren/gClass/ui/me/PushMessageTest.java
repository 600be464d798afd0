package com.zalmeren.gClass.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.ui.account.LoginTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.device.Device;

/** A push reaches the app: a notification, and the message centre lists it, marks it read and deletes it. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Test
    public void aPushIsNotifiedAndListed() throws Exception {
        Device d = LoginTest.logIn("13800000003").run("tap update_later_tv")
                .run("push {\"type\":1099,\"messageId\":1800004,\"fromUserId\":\"0\",\"fromUserName\":\"系统\","
                        + "\"toUserId\":\"10003\",\"timeSend\":1797010800000,\"content\":\"{\\\"pushType\\\":\\\"2\\\","
                        + "\\\"pushContent\\\":\\\"新学期课程已上线，欢迎选课。\\\"}\"}").run("wait 300");
        NotificationManager manager = (NotificationManager) MyApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        d.run("tap main_tab_three").run("tap tv_me_message").run("wait 800");
        assertEquals(PushMessageActivity.class, d.topActivity().getClass());
        assertTrue(d.screenText().contains("新学期课程已上线，欢迎选课。"));
        assertTrue(d.screenText().contains("1条未读消息"));
        d.run("tap tv_make_all_read").run("wait 800");
        assertTrue(d.screenText().contains("0条未读消息"));
        d.run("tap btn_actionbar_right").run("tap fl_delete").run("tap tv_delete").run("wait 500").run("back")
                .run("tap tv_me_message").run("wait 800");   // a deleted message does not come back
        assertFalse(d.screenText(), d.screenText().contains("新学期课程已上线"));
    }
}
