package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The routes of live lectures, the teacher's and the student's rooms. Each live ("lives" in the seed) keeps its
 * room, the teacher's current page and event (1 question, 2 break, 3 test), its members, likes and sign-ups; the
 * room's chat hears from the server's own chat account who enters and leaves.
 * RecordedRoutes serves the same sources and likes for recorded lectures; these answer for the lives.
 */
final class LiveRoutes {
    private static final ExecutorService CHAT = Executors.newSingleThreadExecutor(r -> {   // one by one, after the answer
        Thread t = new Thread(r, "stubs.server chat");
        t.setDaemon(true);
        return t;
    });
    private static XMPPTCPConnection chat;   // the server's session on the chat server

    static void register(Server s) {
        State st = s.state;
        s.route("lecture/joinLiveEX", (p, u) -> {
            JSONObject live = live(st, p), x = lecture(st, live.getString("liveId"), "liveId");
            String me = u.getString("userId");
            boolean locked = needsBuying(st, x, u, 1, x.get("id"));   // the pay screen reads the rest
            JSONObject e = new JSONObject(true);
            for (String k : new String[]{"state", "goodsId", "publicFlag", "userId", "price", "comment", "goodsInfo"}) {
                e.put(k, x.get(k));
            }
            e.put("startTime", x.get("starttime"));
            e.put("nowNum", live.getJSONArray("members").size());
            e.put("praisepoint", live.getJSONArray("likes").size());
            e.put("likeFlag", live.getJSONArray("likes").contains(me) ? 1 : 0);
            e.put("signUpFlag", live.getJSONArray("signUps").contains(me) ? 1 : 0);
            e.put("isTrade", st.traded(me, 1, x.get("id")));
            boolean member = x.getJSONArray("circleIds").isEmpty();   // 1: a member of one of the lecture's circles, or it has none
            for (Object id : x.getJSONArray("circleIds")) {
                member |= st.member(st.find("circles", "circleId", id), me) != null;
            }
            e.put("joinFlag", member ? 1 : 0);
            if (!locked) {
                e.put("outurl", "rtmp://127.0.0.1:" + Server.PORT + "/live/" + live.get("liveId") + "?push");   // this server is the stream's too (/stub/stream)
                e.put("rtmpinurl", "rtmp://127.0.0.1:" + Server.PORT + "/live/" + live.get("liveId"));
                JSONObject room = live.getJSONObject("room").clone();
                room.put("userId", x.get("userId"));
                e.put("room", room);
            }
            for (String k : new String[]{"eventType", "eventId", "sourceId", "sourcepage"}) {
                e.put(k, live.getIntValue(k));
            }
            // the time left until a forecast live (state 3) is due; 2 is living, 4 ended
            e.put("restTime", x.getIntValue("state") == 3 ? Math.max(0, x.getLongValue("starttime") - System.currentTimeMillis()) : 0);
            JSONObject teacher = st.find("users", "userId", x.get("userId")), l = new JSONObject(true);
            l.put("username", teacher.get("nickName"));
            l.put("introduce", teacher.get("introduce"));
            JSONObject r = new JSONObject(true);
            r.put("example", e);
            r.put("lectureforLive", l);
            List<JSONObject> circles = new ArrayList<>();
            for (Object id : x.getJSONArray("circleIds")) {
                JSONObject c = st.find("circles", "circleId", id), v = new JSONObject(true);
                for (String k : new String[]{"name", "icon", "requestReason", "joinCirclePrompt"}) {
                    v.put(k, c.get(k));
                }
                v.put("id", id);
                circles.add(v);
            }
            r.put("circleList", circles);
            r.put("teacherExist", live.getJSONArray("members").contains(String.valueOf(x.get("userId"))));
            return r;
        });
        s.route("lecture/startLive", (p, u) -> {
            JSONObject x = lecture(st, teacherLive(st, p, u).getString("liveId"), "liveId");
            x.put("state", 2);
            return true;
        });
        s.route("live/closeLive", (p, u) -> {
            JSONObject live = teacherLive(st, p, u);
            lecture(st, live.getString("liveId"), "liveId").put("state", 4);
            live.put("scripturl", p.get("scripturl"));
            return null;
        });
        s.route("live/submitLocalRecord", (p, u) -> {
            JSONObject live = teacherLive(st, p, u);
            for (String f : (Server.need(p, "script") + "," + p.getOrDefault("trackList", "")).split(",")) {
                if (!f.isEmpty() && !st.files.containsKey(f)) {
                    throw new State.Fail("no such uploaded file: " + f);
                }
            }
            for (String k : new String[]{"script", "script_size", "trackList", "track_size", "totalTime", "overFlag"}) {
                live.put(k, p.get(k));
            }
            return null;
        });
        // the live slides as small pictures: a picture itself, each page of a PPT or PDF as 1.jpg, 2.jpg...
        for (JSONObject src : st.list("liveSources")) {
            String url = src.getString("publishurl");
            for (int i = 1; i <= src.getIntValue("page"); i++) {
                st.files.putIfAbsent(src.getIntValue("type") == 1 ? url : url.substring(0, url.lastIndexOf('/') + 1) + i + url.substring(url.lastIndexOf('.')), Server.png(0x6040a0 * i));
            }
        }
        s.fallback("source/getLectureSource", (p, u) -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject src : st.list("liveSources")) {
                if (src.getString("lectureId").equals(Server.need(p, "lectureId"))) {
                    l.add(src);
                }
            }
            return l;
        });
        s.route("lecture/updateDynamicLecture", (p, u) -> {
            JSONObject live = teacherLive(st, p, u);
            live.put("sourceId", Server.num(p, "soureId", 0));
            live.put("sourcepage", Server.num(p, "page", 1));
            return true;
        });
        // the lecturer gets every question, a student his own
        s.route("question/getQuestionList", (p, u) -> {
            List<JSONObject> l = new ArrayList<>();
            String liveId = live(st, p).getString("liveId");
            boolean lecturer = lecture(st, liveId, "liveId").getString("userId").equals(u.getString("userId"));
            for (JSONObject q : st.list("liveQuestions")) {
                if (q.getString("liveId").equals(liveId) && !q.getBooleanValue("ignored")
                        && (lecturer || q.getString("userId").equals(u.getString("userId")))) {
                    l.add(q);
                }
            }
            return l;
        });
        s.route("question/getQuestion", (p, u) -> question(st, p));
        s.route("question/addQuestion", (p, u) -> {
            JSONObject live = live(st, p), q = new JSONObject(true);
            int id = 1300100;
            for (JSONObject o : st.list("liveQuestions")) {
                id = Math.max(id, o.getIntValue("questionId") + 1);
            }
            q.put("questionId", id);
            q.put("liveId", live.get("liveId"));
            q.put("userId", u.get("userId"));
            q.put("username", u.get("nickName"));
            q.put("title", Server.need(p, "title"));
            q.put("content", p.getOrDefault("content", ""));
            JSONArray imgs = new JSONArray();   // the app sends its list as "[a, b]"
            for (String img : p.getOrDefault("imgurl", "").replaceAll("^\\[|]$", "").split(",\\s*")) {
                if (!img.isEmpty() && !st.files.containsKey(img)) {
                    throw new State.Fail("no such uploaded file: " + img);
                }
                if (!img.isEmpty()) {
                    imgs.add(img);
                }
            }
            q.put("imgurl", imgs);
            q.put("asktime", System.currentTimeMillis());
            q.put("answertime", 0);
            q.put("islock", false);
            st.seed.getJSONArray("liveQuestions").add(q);
            return null;
        });
        s.route("question/answerQuestion", (p, u) -> {
            JSONObject q = question(st, p), live = teacherLive(st, p, u);
            q.put("answertime", q.getIntValue("answertime") + 1);
            live.put("eventType", 1);
            live.put("eventId", q.get("questionId"));
            return true;
        });
        s.route("question/ignoreQuestion", (p, u) -> {
            question(st, p).put("ignored", true);
            return true;
        });
        s.route("question/lockQuestion", (p, u) -> {
            question(st, p).put("islock", "1".equals(p.get("islock")));
            return true;
        });
        s.route("live/getLiveExam", (p, u) -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject e : st.list("liveExams")) {
                if (e.getString("liveId").equals(live(st, p).getString("liveId"))) {
                    JSONObject v = e.clone();
                    v.remove("items");
                    v.put("itemCount", e.getJSONArray("items").size());
                    l.add(v);
                }
            }
            return l;
        });
        s.route("live/publishExam", (p, u) -> {
            JSONObject live = teacherLive(st, p, u), e = exam(st, p);
            e.put("useFlag", 1);
            e.put("publishTime", System.currentTimeMillis());
            live.put("eventType", 3);
            live.put("eventId", e.get("examId"));
            return 1;
        });
        // the answers handed in on the exam system's page: how many, and the share that chose each option (a fraction);
        // examDuration: the seconds the test has left since it was published (0 once over, or never published)
        s.route("exam/getExamStatisticalInfo", (p, u) -> {
            JSONObject e = exam(st, p), live = st.find("lives", "liveId", e.get("liveId"));
            List<JSONObject> subs = new ArrayList<>();
            for (JSONObject sub : st.list("submits")) {
                if (sub.getString("examId").equals(e.getString("examId")) && sub.getIntValue("completeFlag") == 1) {
                    subs.add(sub);
                }
            }
            JSONArray items = new JSONArray();
            for (int n = 0; n < e.getJSONArray("items").size(); n++) {
                JSONObject i = e.getJSONArray("items").getJSONObject(n).clone();
                JSONArray options = new JSONArray();
                for (Object o : i.getJSONArray("options")) {
                    JSONObject v = ((JSONObject) o).clone();
                    int chosen = 0;
                    for (JSONObject sub : subs) {
                        chosen += Arrays.asList(String.valueOf(sub.getJSONObject("answers").get(String.valueOf(n + 1))).split(",\\s*"))
                                .contains(v.getString("optionId")) ? 1 : 0;
                    }
                    v.put("percent", subs.isEmpty() ? 0 : (double) chosen / subs.size());
                    options.add(v);
                }
                i.put("options", options);
                items.add(i);
            }
            JSONArray students = (JSONArray) live.getJSONArray("members").clone();
            students.remove(lecture(st, live.getString("liveId"), "liveId").getString("userId"));
            JSONObject r = new JSONObject(true);
            r.put("examDuration", Math.max(0, e.getLongValue("examDuration") - (System.currentTimeMillis() - e.getLongValue("publishTime")) / 1000));
            r.put("joinNum", students.size());
            r.put("submitNum", subs.size());
            r.put("itemList", items);
            return r;
        });
        s.route("live/restLive", (p, u) -> {
            JSONObject live = teacherLive(st, p, u);
            live.put("eventType", 2);
            return 1;
        });
        s.route("live/resumeLive", (p, u) -> {
            JSONObject live = teacherLive(st, p, u);
            if (live.getIntValue("eventType") != 2) {
                throw new State.Fail("not on a break");
            }
            live.put("eventType", 0);
            return 1;
        });
        // the room's chat hears who enters (907) and leaves (904), when the members change
        s.route("room/member/update", (p, u) -> {
            JSONObject live = room(st, p);
            JSONArray m = live.getJSONArray("members");
            if (!m.contains(Server.need(p, "userId"))) {
                m.add(p.get("userId"));
                tell(st, live, p.get("userId"), 907);
            }
            return null;
        });
        s.route("room/member/delete", (p, u) -> {
            JSONObject live = room(st, p);
            if (live.getJSONArray("members").remove(Server.need(p, "userId"))) {
                tell(st, live, p.get("userId"), 904);
            }
            return null;
        });
        s.fallback("live/likeLive", (p, u) -> toggle(live(st, p).getJSONArray("likes"), u, "1".equals(p.get("isLike"))));
        s.route("live/signUpLive", (p, u) -> {
            JSONArray l = live(st, p).getJSONArray("signUps");
            toggle(l, u, !l.contains(u.getString("userId")));
            return null;
        });
        s.route("circle/getLectureCircleList", (p, u) -> {
            List<JSONObject> l = new ArrayList<>();
            for (Object id : lecture(st, Server.need(p, "lectureId"), "id").getJSONArray("circleIds")) {
                JSONObject c = new JSONObject(true);
                c.put("id", id);
                l.add(c);
            }
            return l;
        });
    }

    /** Sends the live's room a message of the type from the user, as the app writes its room messages, through the server's own chat account. */
    private static void tell(State st, JSONObject live, String userId, int type) {
        JSONObject user = st.find("users", "userId", userId), m = new JSONObject(true);
        m.put("content", "");
        m.put("fromUserId", userId);
        m.put("fromUserName", user == null ? "" : user.get("nickName"));
        m.put("timeSend", System.currentTimeMillis() / 1000);
        m.put("type", type);
        String jid = live.getJSONObject("room").getString("jid"), me = st.chat.getString("userId"), pw = st.chat.getString("password");
        CHAT.execute(() -> {
            try {
                if (chat == null || !chat.isAuthenticated()) {
                    chat = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setXmppDomain(Server.XMPP_DOMAIN).setHost("127.0.0.1")
                            .setPort(5222).setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).setUsernameAndPassword(me, pw).build());
                    chat.connect().login();
                }
                MultiUserChatManager rooms = MultiUserChatManager.getInstanceFor(chat);
                MultiUserChat muc = rooms.getMultiUserChat(JidCreate.entityBareFrom(jid));
                if (!muc.isJoined()) {
                    rooms.getRoomInfo(muc.getRoom());   // no room yet, no one to tell (item-not-found): the app that enters first makes it
                    muc.join(Resourcepart.from(me));
                }
                muc.sendMessage(m.toJSONString());
            } catch (Exception e) {
                System.err.println("stubs.server: telling " + jid + ": " + e);
            }
        });
    }

    static boolean needsBuying(State st, JSONObject item, JSONObject u, int type, Object id) {
        return item.getDoubleValue("price") > 0 && !st.traded(u.getString("userId"), type, id)
                && !u.getString("userId").equals(item.getString("userId"));
    }

    private static boolean toggle(JSONArray l, JSONObject u, boolean on) {
        l.remove(u.getString("userId"));
        if (on) {
            l.add(u.getString("userId"));
        }
        return true;
    }

    private static JSONObject lecture(State st, String id, String key) throws State.Fail {
        JSONObject x = st.find("lectures", key, id);
        if (x == null) {
            throw new State.Fail("no such lecture");
        }
        return x;
    }

    private static JSONObject live(State st, Map<String, String> p) throws State.Fail {
        JSONObject live = st.find("lives", "liveId", Server.need(p, "liveId"));
        if (live == null) {
            throw new State.Fail("no such live");
        }
        return live;
    }

    /** The live, when this user presents it. */
    private static JSONObject teacherLive(State st, Map<String, String> p, JSONObject u) throws State.Fail {
        JSONObject live = live(st, p);
        if (!lecture(st, live.getString("liveId"), "liveId").getString("userId").equals(u.getString("userId"))) {
            throw new State.Fail("only the lecturer may do this");
        }
        return live;
    }

    private static JSONObject room(State st, Map<String, String> p) throws State.Fail {
        for (JSONObject live : st.list("lives")) {
            if (live.getJSONObject("room").getString("id").equals(Server.need(p, "roomId"))) {
                return live;
            }
        }
        throw new State.Fail("no such room");
    }

    private static JSONObject question(State st, Map<String, String> p) throws State.Fail {
        JSONObject q = st.find("liveQuestions", "questionId", Server.need(p, "questionId"));
        if (q == null || q.getBooleanValue("ignored")) {
            throw new State.Fail("no such question");
        }
        return q;
    }

    private static JSONObject exam(State st, Map<String, String> p) throws State.Fail {
        JSONObject e = st.find("liveExams", "examId", Server.need(p, "examId"));
        if (e == null) {
            throw new State.Fail("no such test");
        }
        return e;
    }
}
