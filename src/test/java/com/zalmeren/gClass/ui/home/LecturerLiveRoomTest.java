/*
 * Plays a whole live lecture as the teacher, while the student acts only over the wire. A Smack
 * group-chat client carries his messages, and HTTP calls make his second phone enter and leave the
 * room. Checks read both the teacher's screen and the server's seed items, which other tests also
 * read and edit through these static helpers, so changing a helper affects them too. The steps
 * must run in order, because the person count, the test statistics and the break states each
 * depend on what the step before left.
 */
package com.zalmeren.gClass.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.ui.MainActivity;
import com.zalmeren.gClass.ui.account.OtherPhoneLoginTest;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.URL;
import java.time.LocalTime;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.device.Device;
import stubs.server.Server;

/** The teacher gives live 1102 from its shared link; a student in the room (a plain chat client, his entering and leaving told by the server) sees it. */
@RunWith(RobolectricTestRunner.class)
public class LecturerLiveRoomTest {
    /**
     * Launched as if opened from another app, this link routes through login into live 1102's
     * room; every test that enters the room starts from it.
     */
    static final String LINK = "launch gclass://live?lectureId=102&liveId=1102&startTime=1798761600000&state=2&userId=10001";

    /** From the start, through a live's shared link and the login, into its room. */
    static Device enter(String phone) throws Exception {
        // The code is requested before $sms is typed as the password, and the final long wait
        // covers the login and opening the room.
        return Device.start().run("wait 2500").run(LINK).run("wait 2500").run("type phone_numer_edit " + phone)
                .run("tap request_login_code").run("wait 300").run("type password_edit $sms").run("tap login_btn").run("wait 4000");
    }

    /** The chat client of a seeded user in the room of live LIVEID, gathering the bodies it hears. */
    public static MultiUserChat join(String userId, long liveId, List<String> heard) throws Exception {
        // Connects to a local XMPP server on port 5222 with security off; each user's password is
        // "pw" followed by the user id, e.g. pw10002.
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setXmppDomain("localhost")
                .setHost("127.0.0.1").setPort(5222).setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setUsernameAndPassword(userId, "pw" + userId).build());
        c.connect().login();
        MultiUserChat muc = MultiUserChatManager.getInstanceFor(c).getMultiUserChat(JidCreate.entityBareFrom("live" + liveId + "@conference.localhost"));
        // The listener is added before joining so that messages sent right after entering are
        // heard. Smack calls it on its own threads, which is why callers pass a
        // CopyOnWriteArrayList.
        muc.addMessageListener(m -> heard.add(m.getBody()));
        // createOrJoin returns a handle only when this call created the room; makeInstant accepts
        // the default setup so the room opens, while joining an existing room returns null.
        MultiUserChat.MucCreateConfigFormHandle created = muc.createOrJoin(Resourcepart.from(userId));
        if (created != null) {
            created.makeInstant();
        }
        return muc;
    }

    /** The user's other phone enters (update) or leaves (delete) live 1102's room, as the app tells the server. */
    static void member(String op, String phone, String userId) throws Exception {
        // Requesting a code first is what gives Server.lastSms a code for the login below.
        OtherPhoneLoginTest.get("user/message?telephone=" + phone);
        // Logging in with another serial makes this a second device of the same user; the token is
        // read from data.access_token in the JSON answer.
        String token = JSON.parseObject(OtherPhoneLoginTest.get("user/login?serial=another-phone&telephone=" + phone + "&code=" + Server.lastSms(phone)))
                .getJSONObject("data").getString("access_token");
        // op goes into the path as is; the room id is that of live 1102's room.
        OtherPhoneLoginTest.get("room/member/" + op + "?roomId=1300011&userId=" + userId + "&access_token=" + token);
    }

    /** The stand-in server's item of the seed list with key = value. */
    public static JSONObject server(String list, String key, Object value) throws Exception {
        // The object Server.start returns is opened by reflection, through its private state field
        // and then that object's seed field.
        Object srv = Class.forName("stubs.server.Server").getMethod("start").invoke(null);
        Field f = srv.getClass().getDeclaredField("state");
        f.setAccessible(true);
        Field seed = f.get(srv).getClass().getDeclaredField("seed");
        seed.setAccessible(true);
        // Both sides go through String.valueOf, so an int in the seed matches a long or string
        // value, e.g. 1102 matches "1102". The first match is returned, null if there is none, and
        // a missing list throws at the loop.
        for (Object o : ((JSONObject) seed.get(f.get(srv))).getJSONArray(list)) {
            if (String.valueOf(((JSONObject) o).get(key)).equals(String.valueOf(value))) {
                // This is the seed's own item, so callers' puts change the server's answers, and a
                // reference kept by a caller keeps showing later changes.
                return (JSONObject) o;
            }
        }
        return null;
    }

    @Test
    public void givesALiveLecture() throws Exception {
        Device d = enter("13800000001");
        // Starting works only once the slides are downloaded, so the start button is tapped up to
        // eight times, a second apart, until the pause button's id shows in the screen text.
        for (int i = 0; i < 8 && !d.screenText().contains("btn_pause_live"); i++) {   // once the slides are downloaded
            d.run("tap btn_start_live").run("wait 1000");
        }
        View screen = d.topActivity().getWindow().getDecorView();   // the room turned the phone to landscape
        assertTrue(screen.getWidth() + "x" + screen.getHeight(), screen.getWidth() > screen.getHeight());
        TextView timer = (TextView) d.find("time_len_full_screen");   // counts the seconds the live runs
        // The timer text parses as a time of day, e.g. "00:00:05" gives 5 seconds, so a
        // three-second wait must add 3, with a tolerance of one.
        int s = LocalTime.parse(timer.getText()).toSecondOfDay();
        d.run("wait 3000");
        assertEquals(s + 3, LocalTime.parse(timer.getText()).toSecondOfDay(), 1);
        List<String> heard = new CopyOnWriteArrayList<>();
        MultiUserChat student = join("10002", 1102, heard);
        member("update", "13800000002", "10002");   // the student's phone enters: the server tells the room, the count shows him
        student.sendMessage("{\"type\":1,\"content\":\"老师好\",\"fromUserId\":\"10002\",\"fromUserName\":\"陈同学\",\"timeSend\":1}");
        d.run("tap btn_sourse_content").run("tap btn_next_page").run("wait 800");
        // Turning the page sends content "1@2" to the room, which the student's client hears, and
        // records page 2 on the live's seed item.
        assertTrue(heard.toString(), heard.toString().contains("\"content\":\"1@2\""));
        JSONObject live = server("lives", "liveId", 1102);
        assertEquals(2, live.getIntValue("sourcepage"));
        assertTrue(d.run("tap btn_chat_content").screenText().contains("老师好"));
        // The count shows 1 with the lecturer in the room, so only the student's phone is counted.
        assertEquals("1", ((TextView) d.topActivity().findViewById(R.id.tv_actionbar_person_num)).getText().toString());

        // Answering a question sets the live's eventId to that question's id; the live item read
        // above shows it because it is the seed's own object.
        d.run("tap btn_pose_content").run("tap 顶点怎么求？").run("tap btn_answer_question").run("wait 500");
        assertEquals(1300041, live.getIntValue("eventId"));
        d.run("tap iv_exit_answer_question").run("tap tv_question_lock").run("wait 500");
        assertTrue(server("liveQuestions", "questionId", 1300041).getBooleanValue("islock"));

        // the student hands the test in on the exam page
        new URL("http://127.0.0.1:8092/ExamSystem/submit?examId=1300031&userId=10002&a1=A&a2=A&act=submit").openStream().close();
        d.run("tap btn_test").run("tap 1. 抛物线小测（共2题）").run("tap btn_test_break").run("wait 800");
        assertTrue(d.screenText(), d.screenText().contains("已提交 1/1 人"));   // the lecturer is not counted
        assertTrue(d.screenText(), d.screenText().contains("100.0%"));
        // Opening the statistics, starting a ten-minute rest and ending the break leave eventType
        // 3, then 2, then 0 on the live item.
        assertEquals(3, live.getIntValue("eventType"));
        d.run("tap tv_test_statistics_close").run("tap btn_rest").run("tap 10分钟").run("tap btn_test_break").run("wait 800");
        assertEquals(2, live.getIntValue("eventType"));
        d.run("tap end_break_btn").run("wait 800");
        assertEquals(0, live.getIntValue("eventType"));

        member("delete", "13800000002", "10002");   // and leaves
        // The wait lets the server's notice of his leaving reach the room before the count is
        // read.
        assertEquals("0", ((TextView) d.run("wait 1000").topActivity().findViewById(R.id.tv_actionbar_person_num)).getText().toString());
        // Ending goes through the left action-bar button, the end option and the confirm; the long
        // wait covers the live's end and the return to the main screen.
        d.run("tap btn_chat_content").run("tap lv_img_btn_left").run("tap tv_exit_end").run("tap tv_exit_sure").run("wait 4000");
        assertEquals(MainActivity.class, d.topActivity().getClass());
        // Ending sets the lecture's state to 4, stores a track list holding an .mp3 recording, and
        // sends the room a message of type 405, which the student's client hears.
        assertEquals(4, server("lectures", "id", 102).getIntValue("state"));
        assertTrue(live.toString(), live.getString("trackList").contains(".mp3"));
        assertTrue(heard.toString().contains("\"type\":405"));
    }
}
