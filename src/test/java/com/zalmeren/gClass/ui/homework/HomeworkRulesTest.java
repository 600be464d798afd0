/*
 * Checks the refusals around homework and exams in one run. An overdue homework and one being
 * marked each only raise a toast taken from string resources. Once an exam page has started, back
 * is refused with a toast until the page reports an error, after which back returns to the exam
 * list.
 */
package com.zalmeren.gClass.ui.homework;

import static org.junit.Assert.assertEquals;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.ui.account.LoginTest;
import com.zalmeren.gClass.ui.learningcircle.MoreExamActivity;
import com.zalmeren.gClass.ui.learningcircle.OneExamActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.device.Device;

/** What stays closed: an overdue homework, one waiting for its mark, and leaving an exam under way (until its page ends or fails). */
@RunWith(RobolectricTestRunner.class)
public class HomeworkRulesTest {

    @Test
    public void closedHomeworkAndTheExamLock() throws Exception {
        Device d = LoginTest.logIn("13800000002").run("tap update_later_tv").run("tap main_tab_three").run("tap tv_me_homework")
                .run("wait 500").run("tap 整式运算作业");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.homework_outtime), ShadowToast.getTextOfLatestToast());
        d.run("tap 批改中");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.homework_complete_not_correct), ShadowToast.getTextOfLatestToast());
        // Loading the start URL puts the exam under way, which is what the next back is refused
        // for.
        d.run("back").run("tap main_tab_one").run("tap tv_show_more_exams").run("wait 500").run("tap 函数测验")
                .run("web http://127.0.0.1:8092/ExamSystem/startTest?examId=502&userId=10002").run("back");
        assertEquals("不能中途退出考试！", ShadowToast.getTextOfLatestToast());
        // The refused back leaves OneExamActivity on top.
        assertEquals(OneExamActivity.class, d.topActivity().getClass());
        // The error link lifts the lock, so the same back now closes the exam and shows
        // MoreExamActivity.
        d.run("web gclass://exam/error").run("back");
        assertEquals(MoreExamActivity.class, d.topActivity().getClass());
    }
}
