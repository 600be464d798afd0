package com.zalmeren.gClass.ui.createlive;

import static org.junit.Assert.assertEquals;

import com.zalmeren.gClass.db.dao.RemindDao;
import com.zalmeren.gClass.ui.account.LoginTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.device.Device;

/** Job 39: a draft is scheduled as a live in a circle at the offered time; its reminder is set. */
@RunWith(RobolectricTestRunner.class)
public class PublishLiveTest {

    @Test
    public void schedulesALiveWithAReminder() throws Exception {
        Device d = LoginTest.logIn("13800000001").run("tap update_later_tv").run("tap main_tab_three")
                .run("tap tv_me_teach_lecture").run("wait 800").run("tap 一次函数入门").run("wait 800")
                .run("tap tv_release_live").run("tap fl_publish").run("tap ll_publish_circle").run("wait 800")
                .run("tap 代数学习圈").run("tap ll_public_publish").run("tap btn_actionbar_right")
                .run("tap btn_actionbar_right").run("wait 1000");
        assertEquals("发布直播成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, RemindDao.getInstance().queryByTypeAndLectureId("10001", 2001, "1600101").size());
    }
}
