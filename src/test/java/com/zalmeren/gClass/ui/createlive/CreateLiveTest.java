/*
 * Logs in as the teacher and walks from the Me tab to a lecture's detail screen and then its edit
 * form. It checks the edit flow only through toasts, the screen left on top and its text.
 */
package com.zalmeren.gClass.ui.createlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalmeren.gClass.ui.account.LoginTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.device.Device;

/** Editing a lecture from its detail screen; an empty name is refused before anything is sent. */
@RunWith(RobolectricTestRunner.class)
public class CreateLiveTest {

    @Test
    public void editsALectureName() throws Exception {
        // The name is typed as whitespace only, and no wait follows the create tap, since the
        // refusal toast is expected at once, with no request made.
        Device d = LoginTest.logIn("13800000001").run("tap update_later_tv").run("tap main_tab_three")
                .run("tap tv_me_teach_lecture").run("wait 800").run("tap 一次函数入门").run("wait 800")
                .run("tap lv_img_share_right").run("wait 800").run("type et_lecture_name  ").run("tap tv_create_live");
        assertEquals("讲座名称不能为空", ShadowToast.getTextOfLatestToast());
        d.run("type et_lecture_name 一次函数（新）").run("tap tv_create_live").run("wait 1000");
        // After a successful edit the detail screen comes back on top and shows the new name.
        assertEquals("讲座修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(LectureDetailActivity.class, d.topActivity().getClass());
        assertTrue(d.screenText(), d.screenText().contains("一次函数（新）"));
    }
}
