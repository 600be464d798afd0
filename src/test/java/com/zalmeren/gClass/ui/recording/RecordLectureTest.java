/*
 * Records narration for a teacher's lecture and checks what the server stored. Three iv_lead_next
 * taps come first. Then recording runs two seconds on one page, the page is turned, and it runs
 * two more seconds before it is stopped and the page is turned back. Finishing uploads the
 * recording, and the server's lecture record must then hold two tracks. After that, the lecture
 * opens LiveCheckActivity instead of the recorder.
 */
package com.zalmeren.gClass.ui.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalmeren.gClass.ui.account.LoginTest;
import com.zalmeren.gClass.ui.createlive.MyTeachLectureActivity;
import com.zalmeren.gClass.ui.home.LecturerLiveRoomTest;
import com.zalmeren.gClass.ui.review.LiveCheckActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.device.Device;

/** The first two pages of a lecture are narrated, turning the page while recording, and submitted; the server generates the
 *  recording, which then waits for its check. */
@RunWith(RobolectricTestRunner.class)
public class RecordLectureTest {

    @Test
    public void recordsAPageAndSubmitsItForGenerating() throws Exception {
        Device d = LoginTest.logIn("13800000001").run("tap update_later_tv").run("tap main_tab_three")
                .run("tap tv_me_teach_lecture").run("wait 800").run("tap 一次函数入门").run("wait 800")
                .run("tap tv_recorded_lecture").run("wait 3000");
        assertEquals(RecordLectureActivity.class, d.topActivity().getClass());
        d.run("tap iv_lead_next").run("tap iv_lead_next").run("tap iv_lead_next")
                .run("tap tv_record_start").run("wait 2000").run("tap iv_record_next_page").run("wait 2000")
                .run("tap tv_record_stop").run("tap iv_record_last_page");   // paused, page 2's recording stays open
        // Only the 2/ prefix is matched, so the total page count is left out of the check.
        assertTrue(d.screenText(), d.screenText().contains("tv_record_page \"2/"));
        d.run("tap tv_record_finish").run("wait 2000");
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // The two tracks match the two narrated pages and are read from the record whose id is
        // 1600101.
        assertEquals(2, LecturerLiveRoomTest.server("lectures", "id", 1600101).getJSONArray("tracks").size());
        assertEquals(MyTeachLectureActivity.class, d.topActivity().getClass());
        // The wait 1500 after back gives the list time to refresh before the lecture is tapped
        // again.
        d.run("back").run("wait 1500").run("tap tv_me_teach_lecture").run("wait 800").run("tap 一次函数入门").run("wait 800");
        assertEquals(LiveCheckActivity.class, d.topActivity().getClass());
    }
}
