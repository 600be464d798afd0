/*
 * Opens the publish form's list of further circles and renames one circle directly in the server's
 * seed data. It then pulls the list down and checks that the new name shows while another circle's
 * name still appears only once.
 */
package com.zalmeren.gClass.ui.createlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalmeren.gClass.ui.account.LoginTest;
import com.zalmeren.gClass.ui.home.LecturerLiveRoomTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.device.Device;

/** Publishing to more circles: their list reloads when pulled down, once, without doubling. */
@RunWith(RobolectricTestRunner.class)
public class PublishMoreCirclesTest {

    @Test
    public void pullingTheMoreCirclesListReloadsIt() throws Exception {
        Device d = LoginTest.logIn("13800000001").run("tap update_later_tv").run("tap main_tab_three")
                .run("tap tv_me_teach_lecture").run("wait 800").run("tap 一次函数入门").run("wait 800")
                .run("tap tv_release_live").run("tap fl_publish").run("tap ll_search_more").run("wait 800");
        assertEquals(PublishMoreActivity.class, d.topActivity().getClass());
        // server returns the seed's own item, so this put changes what the server answers on the
        // next load.
        LecturerLiveRoomTest.server("circles", "circleId", 1000004).put("name", "历史故事圈（新）");   // renamed on the server meanwhile
        d.run("drag xlv_publish_more_circles 0 600").run("wait 2000");
        String screen = d.screenText();
        // indexOf equal to lastIndexOf means the name occurs at most once, so a reload that
        // appended rows to the old ones fails here.
        assertTrue(screen, screen.contains("历史故事圈（新）") && screen.indexOf("代数学习圈") == screen.lastIndexOf("代数学习圈"));
    }
}
