package com.zalmeren.gClass.ui;

import static org.junit.Assert.assertEquals;

import com.zalmeren.gClass.ui.account.LoginTest;
import com.zalmeren.gClass.ui.home.SelfLearningActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.device.Device;

/** A shared link opens its lecture through the purchase gate (a paid one: BuyLectureTest). */
@RunWith(RobolectricTestRunner.class)
public class SharedLinkTest {

    @Test
    public void aLinkOpensItsFreeLecture() throws Exception {
        Device d = LoginTest.logIn("13800000003").run("tap update_later_tv")
                .run("launch gclass://share?lectureId=1400001&liveId=1400101&startTime=1797000000000&state=1&userId=10001")
                .run("wait 2500");
        assertEquals(SelfLearningActivity.class, d.topActivity().getClass());
    }
}
