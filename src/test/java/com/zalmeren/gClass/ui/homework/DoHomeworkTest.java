/*
 * Opens a homework from the Me tab and checks that the exam page it loads defines the save hook.
 * It then drives the exam system directly. A save followed by the end link leaves the homework
 * unsubmitted, while a submit followed by the same link shows the first row as being marked.
 */
package com.zalmeren.gClass.ui.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.zalmeren.gClass.ui.account.LoginTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubs.device.Device;

/** A student's homework list (from the Me tab), one homework answered on the exam system's page and submitted. */
@RunWith(RobolectricTestRunner.class)
public class DoHomeworkTest {
    /**
     * The submit request with three answers already filled in; each use appends save or submit as
     * the act value.
     */
    static final String PAGE = "web http://127.0.0.1:8092/ExamSystem/submit?examId=1500001&userId=10002&a1500101=B&a1500102=B&a1500103=x%3D5&act=";

    @Test
    public void submitsAHomework() throws Exception {
        Device d = LoginTest.logIn("13800000002").run("tap update_later_tv").run("tap main_tab_three").run("tap tv_me_homework").run("wait 500")
                .run("tap 一元二次方程练习");
        String shown = ((WebView) d.find("wv_exam_content")).getUrl();   // leaving the page calls its saveSubject()
        // The shown URL is cut just before its userName parameter and fetched again, so the page
        // source itself can be searched.
        try (InputStream in = new URL(shown.substring(0, shown.indexOf("&userName"))).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("function saveSubject() { document.getElementById('save').click(); }"));
        }
        // The end link closes the exam page, and the homework list should be back on top.
        d.run(PAGE + "save").run("web gclass://exam/endHomework").run("wait 500");
        assertEquals(MyHomeworkActivity.class, d.topActivity().getClass());
        assertFalse(firstRow(d).contains("批改中"));   // a draft is not submitted
        // The same homework is reopened, this time ending with act=submit.
        d.run("tap 一元二次方程练习").run(PAGE + "submit").run("web gclass://exam/endHomework").run("wait 500");
        assertTrue(firstRow(d), firstRow(d).contains("批改中"));
    }

    private static String firstRow(Device d) {
        // The first row is the screen text before the other homework's title. If that title is
        // missing, indexOf gives -1 and substring throws.
        return d.screenText().substring(0, d.screenText().indexOf("整式运算作业"));
    }
}
