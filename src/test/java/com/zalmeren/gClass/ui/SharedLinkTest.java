package com.zalmeren.gClass.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.zalmeren.gClass.ui.account.LoginTest;
import com.zalmeren.gClass.ui.createlive.CloudCoursewareActivity;
import com.zalmeren.gClass.ui.home.LecturerLiveRoomTest;
import com.zalmeren.gClass.ui.home.LiveRoomActivity;
import com.zalmeren.gClass.ui.home.SelfLearningActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubs.device.Device;

/** Through the manifest: a shared link opens its lecture through the purchase gate (a paid one: BuyLectureTest) or its live, even one due
 *  in over a month; a document opened with the app goes up to the cloud courseware. */
@RunWith(RobolectricTestRunner.class)
public class SharedLinkTest {

    @Test
    public void aLinkAndADocumentReachTheApp() throws Exception {
        File doc = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "unit-test.pptx");
        doc.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(doc)) {
            out.write("slides".getBytes("UTF-8"));
        }
        Device d = LoginTest.logIn("13800000003").run("tap update_later_tv")
                .run("launch https://www.app-server.example/share?lectureId=1400001&liveId=1400101&state=1");
        assertEquals(MainActivity.class, d.topActivity().getClass());   // no filter of the app takes it
        d.run("launch gclass://share?lectureId=1400001&liveId=1400101&startTime=1797000000000&state=1&userId=10001")
                .run("wait 2500");
        assertEquals(SelfLearningActivity.class, d.topActivity().getClass());
        d.run("launch gclass://live?lectureId=1100006&liveId=1100106&startTime=1830470400000&state=3&userId=10001").run("wait 2500");
        assertTrue(d.screenText(), d.topActivity() instanceof LiveRoomActivity   // one due in over a month loads: the user joins its room
                && LecturerLiveRoomTest.server("lives", "liveId", 1100106).getJSONArray("members").contains("10003"));
        d.run("launch file://" + doc).run("wait 2500");
        assertEquals(CloudCoursewareActivity.class, d.topActivity().getClass());
        d.run("tap tv_exit_sure").run("wait 1500");
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
    }
}
