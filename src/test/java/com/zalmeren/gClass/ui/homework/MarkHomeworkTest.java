/*
 * Logs in as the teacher account and opens a homework to mark from the Me tab. It picks a
 * submission, sets a score by dragging the wheel, types a comment and confirms. It then checks the
 * toast, the unmarked and marked counts, the count on the list behind, and that the submissions
 * screen left no receiver registered.
 */
package com.zalmeren.gClass.ui.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.zalmeren.gClass.ui.account.LoginTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.device.Device;

/** The teacher opens a homework from the Me tab, one student's submission, marks it and submits the mark. */
@RunWith(RobolectricTestRunner.class)
public class MarkHomeworkTest {

    @Test
    public void marksASubmission() throws Exception {
        // The drag by 0, -300 moves the score wheel before the comment is typed and the right
        // action-bar button confirms.
        Device d = LoginTest.logIn("13800000001").run("tap update_later_tv").run("tap main_tab_three")
                .run("tap tv_me_correct_homework").run("wait 500").run("tap 函数图像作业").run("wait 800")
                .run("tap 陈同学").run("wait 500").run("tap rl_item_score").run("drag wheelview_score_items 0 -300")
                .run("type et_item_comment 对称轴正确").run("tap btn_actionbar_right").run("tap 确定").run("wait 1500");
        assertEquals("批改结果已提交", ShadowToast.getTextOfLatestToast());
        // One submission moves from the unmarked count to the marked one, leaving one in each.
        assertTrue(d.screenText(), d.screenText().contains("未批改(1)") && d.screenText().contains("已批改(1)"));
        d.run("back").run("wait 500");
        // The count is matched together with its view id, so only the list's marked counter
        // satisfies it.
        assertTrue(d.screenText(), d.screenText().contains("tv_marked_homework_count \"1\""));
        // Robolectric's shadow application lists the receivers still registered. Any whose class
        // name starts with the activity's name, including its inner and anonymous classes, fails
        // this.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream().noneMatch(w -> w
                .getBroadcastReceiver().getClass().getName().startsWith(SubmittedHomeworkActivity.class.getName())));   // the closed list let go of its receiver
    }
}
