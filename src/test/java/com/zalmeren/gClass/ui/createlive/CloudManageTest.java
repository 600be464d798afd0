/*
 * Drives the teacher's cloud courseware screen: renames a file, moves it into a folder and deletes
 * an empty folder, each confirmed by its toast and the listing. It then opens a PPT from a
 * conversion notice and inserts an album picture as a new second page. The result is checked
 * against the page images the server serves for folder 1600008.
 */
package com.zalmeren.gClass.ui.createlive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.ui.home.LecturerLiveRoomTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import stubs.device.Device;

/** A cloud file is renamed and moved into a folder, an empty folder is deleted; a PPT gets a page. */
@RunWith(RobolectricTestRunner.class)
public class CloudManageTest {

    @Test
    public void renamesMovesAndDeletes() throws Exception {
        Device d = CloudCoursewareTest.openCloud().run("tap ll_is_unfold@黑板").run("tap tv_cloud_rename@黑板")
                .run("type et_content 板书").run("tap tv_ok").run("wait 800");
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        d.run("tap tv_cloud_move@板书").run("wait 800").run("tap 数学课件").run("wait 800").run("tap tv_do_move").run("wait 800");
        assertEquals("移动成功", ShadowToast.getTextOfLatestToast());
        d.run("tap ll_is_unfold@空文件夹").run("tap tv_cloud_delete@空文件夹").run("tap tv_exit_sure").run("wait 800");
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The (?s) flag lets the dot match line breaks, so none of the three names may appear
        // anywhere in the top-level listing.
        assertFalse(d.screenText(), d.screenText().matches("(?s).*(板书|黑板|空文件夹).*"));
        d.run("tap 数学课件").run("wait 800");
        assertTrue(d.screenText(), d.screenText().contains("\"板书\""));
        // a failed conversion's notice (1051) opens the cloud screen where a gallery picture goes in after a PPT's first page
        d.run("push {\"type\":1051,\"messageId\":1800009,\"fromUserId\":\"0\",\"toUserId\":\"10001\",\"timeSend\":1797010800000,"
                + "\"content\":\"{\\\"sourceName\\\":\\\"几何讲义\\\",\\\"success\\\":0}\"}")
                .run("wait 300").run("notification 几何讲义").run("wait 800");
        ListView files = d.topActivity().findViewById(R.id.lv_document_file);
        files.setSelection(files.getCount() - 1);   // the user scrolls down to the PPT
        d.run("tap 几何讲义").run("wait 800");
        // Page 2 is saved before the insert so it can be compared with the pages afterwards.
        byte[] second = page(2);
        d.run("tap fl_picture").run("tap tv_picture_add").run("tap ll_into_next_page").run("tap btn_choose_album").run("wait 500");
        // Polls the server up to 50 times, 100 ms apart, until the folder reports three pages.
        for (int i = 0; i < 50 && LecturerLiveRoomTest.server("cloud", "folderId", 1600008).getIntValue("page") != 3; i++) {
            d.run("wait 100");
        }
        assertEquals(3, LecturerLiveRoomTest.server("cloud", "folderId", 1600008).getIntValue("page"));
        // The old second page now sits at page 3 and page 2 holds the new picture, so the insert
        // went between the first and second pages.
        assertArrayEquals(second, page(3));
        assertFalse(Arrays.equals(second, page(2)));
    }

    private static byte[] page(int n) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:8092/download/cloud/1600008/" + n + ".png").openStream()) {
            return in.readAllBytes();
        }
    }
}
