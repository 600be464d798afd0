/*
 * Drives one logged-in learner through the home tab. It checks the default circle's name, then
 * scrolls its lecture list past the header views so a lecture row becomes visible. It then
 * switches circle from the side menu and opens that circle's homework and announcement entries,
 * asserting the activity on top each time.
 */
package com.zalmeren.gClass.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.zalmeren.gClass.ui.account.LoginTest;
import com.zalmeren.gClass.ui.homework.MyHomeworkActivity;
import com.zalmeren.gClass.ui.learningcircle.AnnouncementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.device.Device;

/** The first tab shows my circle (lectures, topics, exams); another one picked in the side menu, with its entries. */
@RunWith(RobolectricTestRunner.class)
public class MyCircleTabTest {

    @Test
    public void showsTheCirclePickedInTheSideMenu() throws Exception {
        // The wait gives the circle's data time to arrive before its name is looked for in the
        // screen text, which also serves as the failure message.
        Device d = LoginTest.logIn("13800000002").run("tap update_later_tv").run("wait 800");
        assertTrue(d.screenText(), d.screenText().contains("代数学习圈"));
        ListView lectures = (ListView) d.find("lv_circle_lecture");
        // Selecting the index equal to the header count puts the first lecture row at the top.
        lectures.setSelection(lectures.getHeaderViewsCount());   // the user scrolls down to the lectures
        assertTrue(d.run("wait 100").screenText(), d.screenText().contains("二次函数（直播）"));
        d.run("tap iv_show_circles").run("tap 化学实验圈").run("wait 800");
        assertTrue(d.screenText(), d.screenText().contains("化学实验圈"));
        d.run("tap ll_homework");
        assertEquals(MyHomeworkActivity.class, d.topActivity().getClass());
        // Back leaves the homework screen so that the announcement entry on the circle's page can
        // be tapped.
        d.run("back").run("tap ll_announcement").run("wait 500");
        assertEquals(AnnouncementActivity.class, d.topActivity().getClass());
        assertTrue(d.screenText(), d.screenText().contains("实验室开放时间"));
    }
}
