package com.zalmeren.gClass.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.ui.SynchronizePlay;

import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.device.Device;

/**
 * A student watches live 1102 from its shared link (the slide the teacher turns to shows); the teacher's side is a plain
 * chat client in the room, whose phone's entering the server tells the room (the count).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveRoomTest {

    @Test
    public void watchesALiveLecture() throws Exception {
        Device.startServer();   // the teacher's phone pushes the live: its capture device tells the stream's host, this server
        new URL("http://127.0.0.1:8092/stub/stream?push=1&url=rtmp://127.0.0.1:8092/live/1102").openStream().close();
        Device d = LecturerLiveRoomTest.enter("13800000002");
        assertEquals(LiveRoomActivity.class, d.topActivity().getClass());
        Field playing = LiveRoomActivity.class.getDeclaredField("mCurrentLiveState");
        playing.setAccessible(true);
        assertEquals(3, playing.getInt(d.topActivity()));   // 正在直播: the pushed live plays
        // a tap on the lecture shows or hides its bars, which also hide by themselves after a while
        for (int i = 0; i < 2 && !d.screenText().contains("tv_like_num"); i++) {
            d.run("tap fl_lecture_region");
        }
        d.run("tap tv_like_num").run("wait 500");
        assertTrue(LecturerLiveRoomTest.server("lives", "liveId", 1102).getJSONArray("likes").contains("10002"));
        d.run("tap iv_live_room_full");   // full screen: the room lays out in landscape, and back turns it upright
        assertTrue(d.screenText(), d.topActivity().findViewById(R.id.full_screen_bottom_view).isShown());
        d.run("back");
        assertFalse(d.screenText(), d.topActivity().findViewById(R.id.full_screen_bottom_view).isShown() || d.screenText().contains("确定退出吗"));

        List<String> heard = new CopyOnWriteArrayList<>();
        MultiUserChat teacher = LecturerLiveRoomTest.join("10001", 1102, heard);
        String from = "\"fromUserId\":\"10001\",\"fromUserName\":\"林老师\",\"timeSend\":1}";
        teacher.sendMessage("{\"type\":404,\"content\":\"start live\"," + from);
        teacher.sendMessage("{\"type\":401,\"content\":\"1@3\"," + from);
        teacher.sendMessage("{\"type\":1,\"content\":\"同学们好\"," + from);
        d.run("wait 1000").run("tap 交流").run("type chat_edit 老师好").run("tap send_btn").run("wait 800");
        Field f = LiveRoomActivity.class.getDeclaredField("synPlay");
        f.setAccessible(true);
        assertEquals(3, ((SynchronizePlay) f.get(d.topActivity())).getPageNumber());
        ImageView slide = d.topActivity().findViewById(R.id.iv_live_room_img);
        assertEquals(0xff20c1e0, SelfLearningTest.centre(d, slide, 0xff20c1e0));   // the third slide, as the stand-in draws it
        d.find("同学们好");
        assertTrue(heard.toString(), heard.toString().contains("老师好"));
        LecturerLiveRoomTest.member("update", "13800000001", "10001");
        assertEquals("1", ((TextView) d.run("wait 1000").topActivity().findViewById(R.id.tv_actionbar_person_num)).getText().toString());

        LecturerLiveRoomTest.server("liveExams", "examId", 1300031).put("publishTime", System.currentTimeMillis() - 55000);   // 5 s of 60 left
        teacher.sendMessage("{\"type\":406,\"content\":\"1300031\"," + from);
        d.run("wait 800");
        assertTrue(d.screenText(), d.screenText().contains("ExamSystem/startExam?examId=1300031&userId=10002"));
        d.run("back").run("tap 提问").run("wait 500").find("顶点怎么求？");   // his own question, not another student's
        assertFalse(d.screenText(), d.screenText().contains("\"开口方向\""));
        TextView left = d.topActivity().findViewById(R.id.tv_test_count_down);
        assertTrue(left.getText().toString(), left.getText().toString().startsWith("00:0"));   // the time left counts down
        d.run("wait 6000");   // and the test ends, once
        assertEquals(View.GONE, d.topActivity().findViewById(R.id.ll_test_submit_back).getVisibility());
    }
}
