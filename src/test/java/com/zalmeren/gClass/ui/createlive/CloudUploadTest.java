package com.zalmeren.gClass.ui.createlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.zalmeren.gClass.ui.home.LecturerLiveRoomTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import stubs.device.Device;

/** A picture from the phone's gallery and a document from its file manager are uploaded into the cloud courseware; the document previews. */
@RunWith(RobolectricTestRunner.class)
public class CloudUploadTest {

    @Test
    public void uploadsAPictureAndADocument() throws Exception {
        Device d = CloudCoursewareTest.openCloud().run("tap ll_upload_courseware").run("tap btn_know")
                .run("tap btn_choose_album").run("tap blackboard.jpg").run("tap button1").run("wait 1500");
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        assertTrue(d.screenText(), d.screenText().contains("blackboard"));
        assertEquals(1, LecturerLiveRoomTest.server("cloud", "name", "blackboard").getIntValue("type"));   // a picture, by its file's type
        d.run("tap ll_upload_courseware").run("tap btn_know").run("tap btn_other_file").run("wait 1500");
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        assertTrue(d.screenText(), d.screenText().contains("lesson-plan"));
        // opened with the app, it goes up to the cloud screen that previews: the preview reads the PDF the server made beside it
        d.run("launch file://" + new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "lesson-plan.doc"))
                .run("wait 2500").run("tap tv_exit_sure").run("wait 1500").run("tap lesson-plan").run("wait 1500");
        Field pages = DocumentsPreviewActivity.class.getDeclaredField("mPdfCount");
        pages.setAccessible(true);
        assertEquals(d.screenText(), 1, pages.getInt(d.topActivity()));
    }
}
