package com.zalmeren.gClass.ui.createlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalmeren.gClass.ui.home.LecturerLiveRoomTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.device.Device;

/** Job 43: a picture from the phone's gallery and a document from its file manager are uploaded into the cloud courseware. */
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
    }
}
