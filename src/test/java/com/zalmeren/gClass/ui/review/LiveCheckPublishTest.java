/*
 * Opens a recording that is waiting for its check from the Me tab's teaching list and publishes it
 * publicly to one circle. The toast confirms the publish. After the check screen closes, the
 * teaching list shows the lecture as 已发布.
 */
package com.zalmeren.gClass.ui.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalmeren.gClass.ui.account.LoginTest;
import com.zalmeren.gClass.ui.createlive.MyTeachLectureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.device.Device;

/** A generated recording waiting for its check is published to a circle. */
@RunWith(RobolectricTestRunner.class)
public class LiveCheckPublishTest {

    @Test
    public void publishesACheckedRecordingToACircle() throws Exception {
        Device d = LoginTest.logIn("13800000001").run("tap update_later_tv").run("tap main_tab_three")
                .run("tap tv_me_teach_lecture").run("wait 800").run("tap 平面几何（录播待审）").run("wait 800");
        assertEquals(LiveCheckActivity.class, d.topActivity().getClass());
        // The circle is chosen by its name 代数学习圈, and both btn_actionbar_right taps come before
        // the toast below is read.
        d.run("tap tv_publish_lecture").run("tap fl_publish").run("tap ll_publish_circle").run("wait 800").run("tap 代数学习圈").run("tap ll_public_publish")
                .run("tap btn_actionbar_right").run("tap btn_actionbar_right").run("wait 1000");
        assertEquals("发布讲座成功！", ShadowToast.getTextOfLatestToast());
        d.run("wait 1500");   // the check screen reports leaving the recording, then closes
        assertEquals(MyTeachLectureActivity.class, d.topActivity().getClass());
        // screenText is passed as the message, so a failing check prints what was on screen.
        assertTrue(d.screenText(), d.screenText().contains("已发布"));
    }
}
