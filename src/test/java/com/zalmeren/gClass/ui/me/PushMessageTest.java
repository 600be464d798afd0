package com.zalmeren.gClass.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.ui.account.LoginTest;
import com.zalmeren.gClass.ui.home.DiscoverTest;
import com.zalmeren.gClass.ui.home.LiveRoomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import stubs.device.Device;

/** A push reaches the app: a notification, and the message centre lists it with the others and marks them read and deletes them; a lecture's 点击查看 opens its room. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")   // the runner's phone: the list shows the three messages
public class PushMessageTest {

    @Test
    public void aPushIsNotifiedAndListed() throws Exception {
        Device d = LoginTest.logIn("13800000002").run("tap update_later_tv")
                .run("push {\"type\":1099,\"messageId\":1800001,\"fromUserId\":\"0\",\"fromUserName\":\"系统\","
                        + "\"toUserId\":\"10002\",\"timeSend\":1797000000000,\"content\":\"{\\\"pushType\\\":\\\"2\\\","
                        + "\\\"pushContent\\\":\\\"平台将于今晚22:00维护，请提前保存学习进度。\\\"}\"}").run("wait 300");
        NotificationManager manager = (NotificationManager) MyApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        d.run("tap main_tab_three").run("tap tv_me_message").run("wait 800");
        assertEquals(PushMessageActivity.class, d.topActivity().getClass());
        assertTrue(d.screenText().contains("平台将于今晚22:00维护，请提前保存学习进度。"));
        assertTrue(d.screenText(), d.screenText().contains("您已成功加入圈子“代数学习圈”"));   // a 1001 names its circle
        assertTrue(d.screenText(), d.screenText().contains("3条未读消息"));
        d.run("tap tv_make_all_read").run("wait 800");
        assertTrue(d.screenText().contains("0条未读消息"));
        d.run("tap btn_actionbar_right").run("tap fl_delete").run("tap tv_delete").run("wait 500").run("back")
                .run("tap tv_me_message").run("wait 800");   // a deleted message does not come back
        assertFalse(d.screenText(), d.screenText().contains("您已成功加入圈子"));   // the first row
        List<Class<?>> opened = DiscoverTest.opened();
        d.run("tap tv_show_content@二次函数（直播）").run("wait 1000");   // 点击查看: the room the lecture's live state calls for
        assertTrue(opened.toString(), opened.contains(LiveRoomActivity.class));
    }
}
