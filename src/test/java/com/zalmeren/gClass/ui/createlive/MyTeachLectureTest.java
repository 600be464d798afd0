/*
 * Logs in as the teacher and opens the list of their lectures from the Me tab, which must show a
 * timed-out entry. It opens one draft's detail, returns, and deletes it through the confirm
 * dialog. The deleted name must then vanish while another lecture, pending review, stays listed.
 */
package com.zalmeren.gClass.ui.createlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalmeren.gClass.ui.account.LoginTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.device.Device;

/** The teacher's lectures from the Me tab, with their review states; deleting a draft. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")   // the runner's phone: the list shows the timed-out lecture below its status bar
public class MyTeachLectureTest {

    @Test
    public void listsMyLecturesByStateAndDeletesADraft() throws Exception {
        Device d = LoginTest.logIn("13800000001").run("tap update_later_tv").run("tap main_tab_three")
                .run("tap tv_me_teach_lecture").run("wait 800");
        assertEquals(MyTeachLectureActivity.class, d.topActivity().getClass());
        assertTrue(d.screenText(), d.screenText().contains("已超时"));
        d.run("tap 一次函数入门").run("wait 800");
        assertEquals(LectureDetailActivity.class, d.topActivity().getClass());
        // The two waits give the delete request and then the list's reload time to finish before
        // the toast and the screen text are read.
        d.run("back").run("tap tv_delete_item").run("tap tv_exit_sure").run("wait 1000").run("wait 300");
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // Losing the draft while keeping the other lecture shows that one row was removed, not the
        // whole list.
        assertFalse(d.screenText(), d.screenText().contains("一次函数入门"));
        assertTrue(d.screenText().contains("平面几何（录播待审）"));
    }
}
