/*
 * Opens a recorded lecture's attachment list as a student and taps a text attachment, then reads
 * the downloaded file from the app's downloads directory. It taps a picture attachment and checks
 * the app stays on the list. Last, it opens the lecturer's avatar in the single-image preview.
 */
package com.zalmeren.gClass.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalmeren.gClass.ui.account.LoginTest;
import com.zalmeren.gClass.ui.tool.SingleImagePreviewActivity;
import com.zalmeren.gClass.util.AppDirsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import stubs.device.Device;

/** A lecture's attachments, each opened in the phone's viewer after its download; the lecturer's picture shown large. */
@RunWith(RobolectricTestRunner.class)
public class LectureEnclosureTest {

    @Test
    public void opensAnAttachmentAndAPicture() throws Exception {
        Device d = LoginTest.logIn("13800000002").run("tap update_later_tv").run("tap main_tab_two").run("wait 800")
                .run("tap 勾股定理（录播）").run("wait 1000").run("tap tv_enclosure");
        assertEquals(LectureEnclosureActivity.class, d.topActivity().getClass());
        assertTrue(d.screenText(), d.screenText().contains("讲义"));
        d.run("tap 练习").run("wait 1000");
        // The download lands under enclosure/<lecture id>/<attachment name> in the downloads
        // directory; a missing file makes readAllBytes throw, and the wrong content fails the
        // prefix check.
        File f = new File(AppDirsUtil.getDownloadsDir(), "enclosure/1400101/练习.txt");
        assertTrue(new String(Files.readAllBytes(f.toPath()), "UTF-8").startsWith("练习："));
        d.run("tap 讲义").run("wait 1000");   // the picture opens in the phone's viewer, out of the app
        // The list still being on top means no in-app screen opened for the picture.
        assertEquals(LectureEnclosureActivity.class, d.topActivity().getClass());
        d.run("back").run("tap civ_avatar_img").run("wait 500");
        assertEquals(SingleImagePreviewActivity.class, d.topActivity().getClass());
    }
}
