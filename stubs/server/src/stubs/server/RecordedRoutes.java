package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The routes of recorded lectures, the download cache, comments, attachments and sharing. */
final class RecordedRoutes {
    static void register(Server s) {
        State st = s.state;
        st.seed.putIfAbsent("rollCalls", new JSONArray());
        // the slides and attachments as small pictures (the covers are the seed's pictures), each track as silence as long as its script
        for (JSONObject r : st.list("recordings")) {
            String live = r.getString("liveId");
            byte[] text = st.files.get(r.getString("script"));
            JSONArray script = text == null ? new JSONArray() : JSONArray.parseArray(new String(text, StandardCharsets.UTF_8));
            int ms = script.isEmpty() ? 0 : script.getJSONObject(script.size() - 1).getIntValue("time");
            List<String> pngs = new ArrayList<>();
            for (Object o : arr(r, "sources")) pngs.add(((JSONObject) o).getString("publishurl"));
            for (Object o : arr(r, "enclosures")) pngs.add(((JSONObject) o).getString("sourceurl"));
            for (int i = 0; i < pngs.size(); i++) {
                if (pngs.get(i).endsWith(".png")) st.files.putIfAbsent(pngs.get(i), Server.png(0x3366cc + 0x402010 * (i + 1)));
            }
            for (Object t : arr(r, "tracks")) st.files.putIfAbsent((String) t, Server.wav(ms));
            JSONObject lecturer = st.find("lectures", "liveId", live);
            st.files.putIfAbsent("avatar/o/" + lecturer.getIntValue("userId") % 10000 + "/" + lecturer.get("userId") + ".jpg", Server.png(0xcc8844));
        }
        s.route("source/getLectureSource", (p, u) -> {
            JSONObject r = recording(s, "lectureId", Server.need(p, "lectureId"));
            JSONArray l = new JSONArray();
            for (Object o : arr(r, "sources")) {
                JSONObject v = ((JSONObject) o).clone();
                v.put("sourceurl", v.get("publishurl"));
                v.put("size", size(st, v.getString("publishurl")));
                l.add(v);
            }
            return l;
        });
        s.route("live/joinSelfstudy", (p, u) -> {
            String live = Server.need(p, "liveId"), userId = u.getString("userId");
            JSONObject x = DiscoverRoutes.byLive(st, live);
            boolean own = x.getString("userId").equals(userId), member = false;
            // an unbought paid lecture is answered too: the pay screen plays its trial (trialLen) from it
            JSONObject r = recording(s, "liveId", live);
            JSONObject info = new JSONObject(true);
            JSONObject lecture = s.lecture(x, u);
            lecture.put("praisepoint", r.getIntValue("praisepoint") + count(st, "likes", null, live));
            info.put("lecture", lecture);
            JSONArray circles = new JSONArray();
            for (Object id : x.getJSONArray("circleIds")) {
                JSONObject c = st.find("circles", "circleId", id), v = new JSONObject(true);
                member |= st.member(c, userId) != null;
                v.put("id", id);
                v.put("name", c.get("name"));
                v.put("icon", c.get("icon"));
                v.put("requestReason", c.get("requestReason"));
                v.put("joinCirclePrompt", c.get("joinCirclePrompt"));
                circles.add(v);
            }
            info.put("circleList", circles);
            info.put("tracks", r.get("tracks"));
            int trackSize = 0;
            for (Object t : arr(r, "tracks")) trackSize += size(st, (String) t);
            info.put("trackSize", trackSize);
            info.put("script", r.get("script"));
            info.put("scriptSize", size(st, r.getString("script")));
            JSONArray enclosures = new JSONArray();
            for (Object o : arr(r, "enclosures")) {
                JSONObject v = ((JSONObject) o).clone();
                v.put("size", size(st, v.getString("sourceurl")));
                enclosures.add(v);
            }
            info.put("sourceList", enclosures);
            info.put("examList", new JSONArray());
            info.put("publicFlag", x.get("publicFlag"));
            info.put("searchFlag", r.get("searchFlag"));
            info.put("rollFreq", r.get("rollFreq"));
            info.put("manageType", member && r.getIntValue("rollFreq") > 0);
            info.put("joinFlagEX", own || member ? 1 : x.getIntValue("publicFlag") == 1 ? 2 : 0);
            info.put("joinFlag", member ? 1 : 0);
            info.put("goodsId", x.get("goodsId"));
            info.put("actTimes", count(st, "rollCalls", userId, live));
            info.put("favoriteflag", count(st, "favorites", userId, live) > 0);
            info.put("likeFlag", count(st, "likes", userId, live));
            int last = 0, max = 0;
            List<JSONObject> learned = st.list("history");
            learned.addAll(st.learning);
            for (JSONObject l : learned) {
                if (l.getString("userId").equals(userId) && live.equals(l.getString("liveId"))) {
                    last = l.getIntValue("learningTime");
                    max = l.getBooleanValue("reset") ? last : Math.max(max, last);
                }
            }
            info.put("learningTime", last * 1000L);
            info.put("maxLearningTime", max * 1000L);
            return info;
        });
        // learning time in seconds, as the app sends it; a roll call or reset also says how far the user got
        s.route("live/updateUserEventState", (p, u) -> learned(s, p, u, false));
        s.route("live/resetLearningTime", (p, u) -> learned(s, p, u, true));
        s.route("live/addRollCallEvent", (p, u) -> {
            int times = Server.num(p, "times", -1);
            int done = count(st, "rollCalls", u.getString("userId"), Server.need(p, "liveId"));
            for (int i = done; i < Math.max(done + 1, times); i++) {
                JSONObject roll = new JSONObject(true);
                roll.put("userId", u.getString("userId"));
                roll.put("liveId", Server.num(p, "liveId", 0));
                roll.put("times", i + 1);
                st.seed.getJSONArray("rollCalls").add(roll);
            }
            return learned(s, p, u, false);
        });
        s.route("live/likeLive", (p, u) -> {
            String live = Server.need(p, "liveId");
            recording(s, "liveId", live);
            if (count(st, "likes", u.getString("userId"), live) > 0) {
                throw new State.Fail("已经赞过了");
            }
            st.seed.getJSONArray("likes").add(mine(u, live));
            return true;
        });
        s.route("lecture/shareOneLectureEX", (p, u) -> {
            JSONObject x = st.find("lectures", "id", Server.need(p, "lectureId"));
            if (x == null) {
                throw new State.Fail("no such lecture");
            }
            JSONObject v = new JSONObject(true);
            v.put("name", x.get("name"));
            v.put("description", x.get("description"));
            v.put("url", x.get("coverurl"));
            v.put("goodsId", x.get("goodsId"));
            v.put("state", x.get("state"));
            return v;
        });
        s.route("comment/addComment", (p, u) -> {
            String live = Server.need(p, "liveId");
            if (st.find("lectures", "liveId", live) == null) {
                throw new State.Fail("no such lecture");
            }
            long id = 1400300;
            for (JSONObject c : st.list("comments")) id = Math.max(id, c.getLongValue("id"));
            JSONObject c = mine(u, live);
            c.put("id", id + 1);
            c.put("grade", Server.num(p, "grade", 0));
            c.put("content", URLDecoder.decode(Server.need(p, "content"), StandardCharsets.UTF_8));   // the app encodes it once more
            c.put("parentId", Server.num(p, "parentId", 0));
            c.put("groupId", Server.num(p, "groupId", 0));
            c.put("destUser", p.getOrDefault("destUser", ""));
            c.put("time", System.currentTimeMillis());
            st.seed.getJSONArray("comments").add(c);
            return id + 1;
        });
        Server.Route delete = (p, u) -> {
            JSONObject c = st.find("comments", "id", Server.need(p, "id"));
            if (c == null || !c.getString("userId").equals(u.getString("userId"))) {
                throw new State.Fail("只能删除自己的评论");
            }
            return st.seed.getJSONArray("comments").removeIf(o -> o == c || ((JSONObject) o).getString("groupId").equals(c.getString("id")));
        };
        s.route("comment/deleteComment", delete);
        s.route("comment/deleteOneReplay", delete);
    }

    /** The comment pages: discuss (a lecture's comments, AppPublic 1 may add one) and Mydiscuss (one of mine, CommentId); links sn://... */
    static String page(Server s, String name, Map<String, String> p) {
        String live = p.getOrDefault("liveId", ""), me = p.getOrDefault("userId", "");
        if (s.state.find("lectures", "liveId", live) == null || !name.equals("discuss") && !name.equals("Mydiscuss")) {
            return null;
        }
        StringBuilder b = new StringBuilder("<html><body>");
        if (name.equals("discuss") && "1".equals(p.get("AppPublic"))) {
            b.append("<a href=\"sn://addComment?liveId=").append(live).append("&parentId=0&groupId=0\">写评价</a>");
        }
        for (JSONObject c : s.state.list("comments")) {
            boolean top = c.getIntValue("groupId") == 0;
            if (c.getString("liveId").equals(live) && top && (name.equals("discuss") || c.getString("id").equals(p.get("CommentId")))) {
                b.append(comment(s, c, "replyComment", c.getString("id"))).append(" ").append(c.get("grade")).append("星");
                if (name.equals("discuss") && c.getString("userId").equals(me)) {
                    b.append(" <a href=\"sn://MyComment?Commentid=").append(c.get("id")).append("&liveId=").append(live).append("\">我的评价</a>");
                }
                for (JSONObject r : s.state.list("comments")) {
                    if (r.getString("groupId").equals(c.getString("id"))) {
                        b.append(comment(s, r, "replyReply", c.getString("id")));
                    }
                }
            }
        }
        return b.append("</body></html>").toString();
    }

    private static String comment(Server s, JSONObject c, String link, String group) {
        JSONObject u = s.state.find("users", "userId", c.get("userId"));
        String nick = u == null ? "" : u.getString("nickName");
        return "<p><a href=\"sn://" + link + "?liveId=" + c.get("liveId") + "&parentId=" + c.get("id") + "&groupId=" + group + "&destUser="
                + c.get("userId") + "&destUsers=" + nick + "&id=" + c.get("id") + "\">" + nick + "</a>：" + c.get("content") + "</p>";
    }

    private static JSONObject recording(Server s, String key, String id) throws State.Fail {
        JSONObject r = s.state.find("recordings", key, id);
        if (r == null) {
            throw new State.Fail("no such recorded lecture");
        }
        return r;
    }

    /** A list of the recording; a recording made in the app (CreateRoutes) may not have it yet. */
    private static JSONArray arr(JSONObject r, String key) {
        JSONArray a = r.getJSONArray(key);
        return a == null ? new JSONArray() : a;
    }

    private static JSONObject mine(JSONObject u, String live) {
        JSONObject v = new JSONObject(true);
        v.put("userId", u.getString("userId"));
        v.put("liveId", Long.parseLong(live));
        return v;
    }

    /** Items of the list for the live (and the user, when given). */
    private static int count(State st, String list, String userId, String live) {
        int n = 0;
        for (JSONObject o : st.list(list)) {
            n += o.getString("liveId").equals(live) && (userId == null || o.getString("userId").equals(userId)) ? 1 : 0;
        }
        return n;
    }

    private static Object learned(Server s, Map<String, String> p, JSONObject u, boolean reset) throws State.Fail {
        JSONObject record = new JSONObject(true);
        record.put("userId", u.getString("userId"));
        record.put("liveId", Server.need(p, "liveId"));
        record.put("learningTime", Server.num(p, "learningTime", 0));
        record.put("reset", reset);
        s.state.learning.add(record);
        return true;
    }

    private static int size(State st, String path) {
        byte[] b = st.files.get(path);
        return b == null ? 0 : b.length;
    }
}
