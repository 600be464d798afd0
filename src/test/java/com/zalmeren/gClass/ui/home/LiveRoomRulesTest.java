package com.zalmeren.gClass.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.device.Device;

/** A student who is in none of the live's circles is asked to join one first, may not chat, but may ask. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomRulesTest {

    @Test
    public void aNonMemberJoinsTheCircleFirst() throws Exception {
        Device d = LecturerLiveRoomTest.enter("13800000003");
        assertTrue(d.screenText(), d.screenText().contains("申请加入学习圈"));
        d.run("tap 交流").run("type chat_edit 老师好").run("tap send_btn");
        assertEquals("请先申请加入该圈子", ShadowToast.getTextOfLatestToast());
        d.run("tap 提问").run("tap iv_pose").run("type question_title 对称轴").run("type question_content 对称轴怎么求？")
                .run("tap do_question_ask").run("wait 1500");
        assertEquals("10003", LecturerLiveRoomTest.server("liveQuestions", "title", "对称轴").getString("userId"));
        assertEquals(LiveRoomActivity.class, d.topActivity().getClass());
    }
}
