/*
 * Downloads a recorded lecture and checks its files on disk. It opens the lecture again from the
 * cache list under Me and plays it. It then deletes it there and checks that both the list row and
 * the lecture's folder are gone.
 */
package com.zalmeren.gClass.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalmeren.gClass.ui.account.LoginTest;
import com.zalmeren.gClass.ui.home.SelfLearningActivity;
import com.zalmeren.gClass.util.AppDirsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stubs.device.Device;

/** A recorded lecture downloaded for offline viewing, listed under Me, played from there and deleted. */
@RunWith(RobolectricTestRunner.class)
public class CacheListTest {

    @Test
    public void cachesPlaysAndDeletesALecture() throws Exception {
        Device d = LoginTest.logIn("13800000002").run("tap update_later_tv").run("tap main_tab_two").run("wait 800")
                .run("tap 勾股定理（录播）").run("wait 1000").run("tap tv_cache_selflearning").run("tap 确定").run("wait 2000");
        // Downloads land under the downloads directory, in source/ followed by the lecture id.
        File dir = new File(AppDirsUtil.getDownloadsDir(), "source/1400101");
        // Every path under the folder is joined into the failure message, so a missing file can be
        // seen.
        String files = java.nio.file.Files.walk(dir.toPath()).map(Object::toString).collect(java.util.stream.Collectors.joining(" "));
        // Both a slide image and an audio track must be present.
        assertTrue(files, new File(dir, "1400202/s2.png").exists() && new File(dir, "-2000/track.wav").exists());
        // Leaving the lecture asks for confirmation before the Me tab's cache entry can be
        // reached.
        d.run("tap lv_img_btn_left").run("tap 确定").run("wait 300").run("tap main_tab_three").run("tap tv_me_cache")
                .run("wait 300").run("tap 勾股定理（录播）").run("wait 1000");
        assertEquals(SelfLearningActivity.class, d.topActivity().getClass());
        d.run("tap start_selflearning").run("wait 1000");   // from the cache: no question about the network
        // After a second of playback the elapsed time reads 00:01.
        assertTrue(d.screenText(), d.screenText().contains("elapse_tv \"00:01\""));
        // The lecture is left again and the cache list is reopened to delete it.
        d.run("tap lv_img_btn_left").run("tap 确定").run("wait 300").run("tap ll_actionbar_find_circle")
                .run("tap 勾股定理（录播）").run("tap tv_delete");
        assertFalse(d.screenText().contains("勾股定理"));
        // Deleting removes the lecture's whole folder, not just its list row.
        assertFalse(dir.exists());
    }
}
