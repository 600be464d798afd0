/*
 * Enters live 1102's room as a student through the shared link and opens the ask screen. Asking
 * without a title must be refused. The test then fills in the title and text, adds a picture
 * through the take-picture option, and checks the question stored on the server and the return to
 * the room.
 */
package com.zalmeren.gClass.ui.home;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.zalmeren.gClass.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.device.Device;

/** A student in live 1102 asks the lecturer a question with a picture the gallery picks. */
@RunWith(RobolectricTestRunner.class)
public class AskQuestionTest {

    @Test
    public void asksAQuestionWithAPicture() throws Exception {
        Device d = LecturerLiveRoomTest.enter("13800000002").run("tap 提问").run("tap iv_pose");
        assertEquals(AskQuestionActivity.class, d.topActivity().getClass());
        d.run("tap do_question_ask");   // a question needs a title
        // The expected toast is read from the app's string resources, so the check follows the
        // string table.
        assertEquals(d.topActivity().getString(R.string.question_title_empty), ShadowToast.getTextOfLatestToast());
        d.run("type question_title 判别式").run("type question_content 判别式小于零时怎么办？")
                .run("tap question_img_add").run("tap take_picture").run("wait 300")
                .run("tap do_question_ask").run("wait 1500");
        JSONObject q = LecturerLiveRoomTest.server("liveQuestions", "title", "判别式");
        // The stored question carries the student's user id and exactly one picture URL.
        assertEquals("10002", q.getString("userId"));
        assertEquals(1, q.getJSONArray("imgurl").size());
        assertEquals(LiveRoomActivity.class, d.topActivity().getClass());
    }
}
