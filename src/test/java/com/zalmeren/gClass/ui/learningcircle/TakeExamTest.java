/*
 * Takes one exam from the circle's exam list by driving the exam system's links directly. It
 * submits two answers, reports a score and opens the answer check. It then ends the exam and reads
 * the result on the list.
 */
package com.zalmeren.gClass.ui.learningcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalmeren.gClass.ui.account.LoginTest;
import com.zalmeren.gClass.ui.home.AnswerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.device.Device;

/** From the circle's exam list, one exam taken on the exam system's page, its answers, and the list after it. */
@RunWith(RobolectricTestRunner.class)
public class TakeExamTest {

    @Test
    public void takesAnExam() throws Exception {
        // The score link reports 50, and the checkTest link opens the answer screen for exam 501.
        Device d = LoginTest.logIn("13800000002").run("tap update_later_tv").run("tap tv_show_more_exams").run("wait 500")
                .run("tap 方程小测").run("web http://127.0.0.1:8092/ExamSystem/submit?examId=501&userId=10002&a1500141=B&a1500142=A&act=submit")
                .run("web gclass://exam/score?score=50").run("web gclass://exam/checkTest?examName=x&examId=501").run("wait 500");
        assertEquals(AnswerActivity.class, d.topActivity().getClass());
        // Of the two answers submitted, one is counted wrong.
        assertTrue(d.screenText(), d.screenText().contains("答错题数：1"));
        // Back leaves the answer screen, and the end link then closes the exam page onto the list.
        d.run("back").run("web gclass://exam/end").run("wait 500");
        assertEquals(MoreExamActivity.class, d.topActivity().getClass());
        // With a score of 50 the list shows the exam as not passed, together with that score.
        assertTrue(d.screenText(), d.screenText().contains("未通过") && d.screenText().contains("得分：50分"));
    }
}
