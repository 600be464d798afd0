package com.zalmeren.gClass.ui.createlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalmeren.gClass.ui.account.LoginTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.device.Device;

/** The cloud courseware, reached from a new lecture's cover: a new folder; a cover from it. */
@RunWith(RobolectricTestRunner.class)
public class CloudCoursewareTest {

    /** The teacher, logged in, on the cloud courseware reached from a new lecture's cover. */
    static Device openCloud() throws Exception {
        return LoginTest.logIn("13800000001").run("tap update_later_tv").run("tap main_tab_three")
                .run("tap tv_me_teach_lecture").run("tap tv_add_lecture").run("tap iv_add_picture")
                .run("tap btn_choose_cloud").run("wait 800");
    }

    @Test
    public void makesAFolderAndPicksACoverInAnother() throws Exception {
        Device d = openCloud();
        assertEquals(CloudCoursewareActivity.class, d.topActivity().getClass());
        assertTrue(d.screenText(), d.screenText().contains("数学课件"));
        d.run("tap ll_new_folder").run("type et_content 第二单元").run("tap tv_ok").run("wait 1000");
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        assertTrue(d.screenText(), d.screenText().contains("第二单元"));
        d.run("tap 数学课件").run("wait 800").run("tap 习题").run("wait 1500");   // the cover, from a subfolder
        assertEquals(CreateLiveActivity.class, d.topActivity().getClass());
        assertEquals("封面上传成功!", ShadowToast.getTextOfLatestToast());
    }
}
