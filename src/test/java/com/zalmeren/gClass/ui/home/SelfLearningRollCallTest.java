/*
 * Plays a circle's recorded lecture long enough for the first roll call to appear, answers it, and
 * leaves through the confirm dialog, ending back on MainActivity.
 */
package com.zalmeren.gClass.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalmeren.gClass.ui.MainActivity;
import com.zalmeren.gClass.ui.account.LoginTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.device.Device;

/** A circle's recorded lecture resumes where the learner left it and calls the roll; leaving reports the time. */
@RunWith(RobolectricTestRunner.class)
public class SelfLearningRollCallTest {

    @Test
    public void theLearnerAnswersTheRollCall() throws Exception {
        // The 4.5 s wait after play leaves time for the first roll call to show before the screen
        // is read.
        Device d = LoginTest.logIn("13800000002").run("tap update_later_tv").run("tap main_tab_two").run("wait 800")
                .run("tap 相似三角形（录播）").run("wait 1000").run("tap btn_play").run("wait 4500");
        assertTrue(d.screenText(), d.screenText().contains("第1次点名"));
        d.run("tap btn_roll").run("wait 500");
        // Once answered, the roll-call prompt must be gone from the screen text.
        assertFalse(d.screenText(), d.screenText().contains("第1次点名"));
        // Back asks for confirmation, and confirming it closes the lecture.
        d.run("back").run("tap 确定").run("wait 500");
        assertEquals(MainActivity.class, d.topActivity().getClass());
    }
}
