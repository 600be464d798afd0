package com.zalmeren.gClass.ui.createlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.device.Device;

/** Job 43: a cloud file is renamed and moved into a folder, an empty folder is deleted. */
@RunWith(RobolectricTestRunner.class)
public class CloudManageTest {

    @Test
    public void renamesMovesAndDeletes() throws Exception {
        Device d = CloudCoursewareTest.openCloud().run("tap ll_is_unfold@黑板").run("tap tv_cloud_rename@黑板")
                .run("type et_content 板书").run("tap tv_ok").run("wait 800");
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        d.run("tap tv_cloud_move@板书").run("wait 800").run("tap 数学课件").run("wait 800").run("tap tv_do_move").run("wait 800");
        assertEquals("移动成功", ShadowToast.getTextOfLatestToast());
        d.run("tap ll_is_unfold@空文件夹").run("tap tv_cloud_delete@空文件夹").run("tap tv_exit_sure").run("wait 800");
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(d.screenText(), d.screenText().matches("(?s).*(板书|黑板|空文件夹).*"));
        d.run("tap 数学课件").run("wait 800");
        assertTrue(d.screenText(), d.screenText().contains("\"板书\""));
    }
}
