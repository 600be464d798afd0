package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The routes of creating, recording, checking and publishing lectures, and cloud courseware. A teacher's lecture keeps
 * its own fields in "lectures" (publishFlag, classifyId, tagname, sourceIds, extendIds, script, tracks, requests);
 * state 0 draft, 1 recording published, 3 live scheduled, 4 generating, 5 waiting for check, 6 timed out, 7 failed.
 */
final class CreateRoutes {
    private static final long GENERATE_MS = 1000;

    static void register(Server s) {
        State st = s.state;
        // the seeded courseware as small pictures (each page of a PPT or PDF), a video as its header, each track as a second of silence
        for (JSONObject f : st.list("cloud")) {
            String u = f.getString("publishurl");
            if (f.getIntValue("type") == 2) {
                st.files.putIfAbsent(u, mp4(5000));
            } else {
                for (int i = 1; u != null && i <= f.getIntValue("page"); i++) {
                    st.files.putIfAbsent(f.getIntValue("type") == 1 ? u : u.substring(0, u.lastIndexOf('/') + 1) + i + ".png", Server.png(0x40a060 * i));
                }
            }
            st.files.putIfAbsent(f.getString("sourceurl"), "courseware".getBytes(StandardCharsets.UTF_8));
        }
        for (JSONObject x : st.list("lectures")) {
            if (x.containsKey("sourceIds")) {
                JSONObject r = recording(st, x);
                r.put("sources", sources(st, x.getJSONArray("sourceIds")));
                r.put("enclosures", sources(st, x.getJSONArray("extendIds")));
                r.put("script", x.get("script"));
                r.put("tracks", x.getJSONArray("tracks") == null ? new JSONArray() : x.getJSONArray("tracks"));
                for (Object t : r.getJSONArray("tracks")) {
                    st.files.putIfAbsent((String) t, Server.wav(1000));
                }
            }
        }
        s.route("lecture/getTag", (p, u) -> {
            List<JSONObject> l = new ArrayList<>();
            for (Object t : st.seed.getJSONArray("lectureTags")) {
                if (t.toString().contains(p.getOrDefault("keyword", ""))) {
                    l.add(new JSONObject().fluentPut("tagName", t));
                }
            }
            return l;
        });
        s.route("lecture/createLecture", (p, u) -> {
            JSONObject x = new JSONObject(true);
            int id = next(st, "lectures", "id");
            x.put("id", id);
            x.put("userId", u.getIntValue("userId"));
            x.put("state", 0);
            x.put("publishFlag", 0);
            x.put("publicFlag", 0);
            x.put("price", 0);
            x.put("joinnum", 0);
            x.put("starttime", 0);
            x.put("endtime", 0);
            x.put("createtime", System.currentTimeMillis());
            x.put("circleIds", new JSONArray());
            edit(st, x, p, u);
            st.seed.getJSONArray("lectures").add(x);
            return id;
        });
        s.route("lecture/updateLecture", (p, u) -> edit(st, mine(st, p, u), p, u).getIntValue("id"));
        s.open("lecture/returnLecture", (p, u) -> {
            JSONObject x = lecture(st, p);
            JSONObject v = x.clone();
            JSONObject owner = st.find("users", "userId", x.get("userId"));
            JSONObject c = st.find("classifies", "id", x.get("classifyId"));
            v.put("username", owner.get("name"));
            v.put("jobname", owner.get("job"));
            v.put("workname", owner.get("organization"));
            v.put("officename", owner.get("office"));
            v.put("userdescription", owner.get("introduce"));
            v.put("creatorId", x.get("userId"));
            v.put("classifyname", c == null ? "" : c.get("name"));
            v.put("sourceList", sources(st, x.getJSONArray("sourceIds")));
            v.put("extendSourceList", sources(st, x.getJSONArray("extendIds")));
            v.put("isReturnLecture", x.containsKey("sourceIds"));
            return v;
        });
        // also the "want to lecture" check of the circle screens (DiscoverRoutes serves the same path): by circle when given
        s.route("lecture/myLectureEX", (p, u) -> {
            List<JSONObject> l = new ArrayList<>();
            int circle = Server.num(p, "circleId", 0);
            for (JSONObject x : st.list("lectures")) {
                if (x.getString("userId").equals(u.getString("userId")) && (circle == 0 || x.getJSONArray("circleIds").contains(circle))) {
                    advance(x);
                    JSONObject v = s.lecture(x, u);
                    v.put("publishFlag", x.containsKey("publishFlag") ? x.getIntValue("publishFlag") : 1);
                    v.put("creatorId", x.get("userId"));
                    l.add(v);
                }
            }
            l.sort(Comparator.comparingLong((JSONObject x) -> x.getLongValue("createtime")).thenComparingLong(x -> x.getLongValue("starttime")).reversed());
            return Server.page(l, p);
        });
        s.route("lecture/deleteLecture", (p, u) -> {
            JSONObject x = mine(st, p, u);
            if (!x.containsKey("publishFlag") || x.getIntValue("publishFlag") == 1) {
                throw new State.Fail("讲座已发布，不能删除");
            }
            st.seed.getJSONArray("lectures").remove(x);
            st.seed.getJSONArray("recordings").remove(recording(st, x));
            return true;
        });
        // publishing: a scheduled live, a recording, or taking a publication back
        s.route("lecture/createLive", (p, u) -> {
            JSONObject x = mine(st, p, u);
            return new Server.Ex(publish(st, x, p, 3), x.get("liveId"));   // the app sets its reminder with this live id
        });
        // times 0: the live's recording goes out on demand
        s.route("live/updateLive", (p, u) -> {
            JSONObject x = byLive(st, p, u);
            boolean timed = !"0".equals(p.getOrDefault("startTime", "0"));
            if (!timed && x.getIntValue("state") != 5) {
                throw new State.Fail("讲座尚未录制，请设置直播时间");
            }
            return publish(st, x, p, timed ? 3 : 1);
        });
        s.route("lecture/checkMyLecture", (p, u) -> {
            JSONObject x = byLive(st, p, u);
            if (x.getIntValue("state") != 5) {
                throw new State.Fail("讲座尚未生成，不能发布");
            }
            return publish(st, x, p, 1);
        });
        s.route("lecture/returnLectureRequest", (p, u) -> {
            JSONObject x = mine(st, p, u);
            x.getJSONArray("circleIds").clear();
            x.remove("requests");
            x.put("publishFlag", 0);
            x.put("state", 0);
            return true;
        });
        s.route("lecture/getLectureStateInCircle", (p, u) -> {
            List<JSONObject> l = new ArrayList<>();
            JSONObject x = mine(st, p, u);
            JSONArray r = x.getJSONArray("requests");
            for (Object o : r == null ? new JSONArray() : r) {
                JSONObject q = ((JSONObject) o).clone();
                JSONObject c = st.find("circles", "circleId", q.get("circleId"));
                q.put("name", c.get("name"));
                q.put("icon", c.get("icon"));
                q.put("ispublic", x.getIntValue("publicFlag") == 1);
                q.put("searchenable", x.getIntValue("searchFlag") == 1);
                l.add(q);
            }
            return l;
        });
        s.route("lecture/deleteLectureRequest", (p, u) -> {
            JSONObject x = mine(st, p, u);
            x.getJSONArray("circleIds").remove((Object) Integer.valueOf(Server.need(p, "circleId")));
            x.getJSONArray("requests").removeIf(q -> ((JSONObject) q).getString("circleId").equals(p.get("circleId")));
            return 1;
        });
        s.route("lecture/deleteLectureRequestById", (p, u) -> {
            for (JSONObject x : st.list("lectures")) {
                JSONArray r = x.getJSONArray("requests");
                if (x.getString("userId").equals(u.getString("userId")) && r != null
                        && r.removeIf(q -> ((JSONObject) q).getString("requestId").equals(p.get("requestId")))) {
                    return 1;
                }
            }
            throw new State.Fail("no such request");
        });
        s.route("lecture/checkLecture", (p, u) -> {
            JSONObject x = lecture(st, p);
            JSONObject c = s.circle(p);
            if (!c.getString("userId").equals(u.getString("userId"))) {
                throw new State.Fail("只有圈主可以审核");
            }
            for (Object o : x.getJSONArray("requests")) {
                JSONObject q = (JSONObject) o;
                if (q.getString("circleId").equals(c.getString("circleId"))) {
                    boolean pass = "1".equals(p.get("checkFlag"));
                    q.put("states", pass ? 1 : 2);
                    q.put("remark", p.get("remark"));
                    if (pass && !x.getJSONArray("circleIds").contains(c.getIntValue("circleId"))) {
                        x.getJSONArray("circleIds").add(c.getIntValue("circleId"));
                    }
                    return true;
                }
            }
            throw new State.Fail("no request in this circle");
        });
        // recording
        s.route("live/getRecordInfo", (p, u) -> {
            JSONObject x = byLive(st, p, u);
            JSONObject r = new JSONObject(true);
            r.put("script", x.get("script"));
            r.put("scriptSize", x.getIntValue("scriptSize"));
            r.put("tracks", x.getJSONArray("tracks") == null ? new JSONArray() : x.getJSONArray("tracks"));
            r.put("trackSize", x.getIntValue("trackSize"));
            return r;
        });
        s.route("live/editRecordForApp", (p, u) -> {
            JSONObject x = mine(st, p, u);
            List<String> tracks = new ArrayList<>();
            for (String t : p.getOrDefault("trackList", "").split(",")) {
                if (!t.isEmpty()) {
                    tracks.add(t);
                }
            }
            live(st, x);
            x.put("script", Server.need(p, "script"));
            x.put("tracks", tracks);
            x.put("recordOrder", p.get("recordOrder"));
            x.put("scriptSize", Server.num(p, "script_size", 0));
            x.put("trackSize", Server.num(p, "track_size", 0));
            x.put("totalTime", Server.num(p, "totalTime", 0));
            x.put("state", tracks.isEmpty() || !st.files.containsKey(x.getString("script")) ? 7 : 4);
            recording(st, x).put("script", x.get("script"));
            recording(st, x).put("tracks", tracks);
            x.put("generatedAt", System.currentTimeMillis() + GENERATE_MS);
            return x.getIntValue("id");
        });
        s.route("live/updateRecordOrder", (p, u) -> {
            mine(st, p, u).put("recordOrder", Server.need(p, "recordOrder"));
            return 1;
        });
        // cloud courseware: folders (type 8) and files, each with a folderId; a file's sourceId is its folderId
        s.route("source/getSourceByFolder", (p, u) -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject f : st.list("cloud")) {
                if (f.getString("userId").equals(u.getString("userId")) && f.getString("parentId").equals(Server.need(p, "folderId"))
                        && (!"1".equals(p.get("onlyFolderFlag")) || f.getIntValue("type") == 8)) {
                    JSONObject v = f.clone();
                    v.put("sourceNum", count(st, "parentId", f.get("folderId")));
                    int links = 0;
                    for (JSONObject x : st.list("lectures")) {
                        links += has(x, "sourceIds", f) || has(x, "extendIds", f) ? 1 : 0;
                    }
                    v.put("linkNum", links);
                    l.add(v);
                }
            }
            l.sort(Comparator.comparing((JSONObject f) -> f.getIntValue("type") != 8).thenComparing(f -> -f.getLongValue("createtime")));
            return l;
        });
        s.route("source/createSourceByFolder", (p, u) -> {
            folder(st, u, Server.num(p, "parentId", 0));
            return add(st, u, Server.need(p, "folderName"), Server.num(p, "parentId", 0), 8, "", 0).getIntValue("folderId");
        });
        s.route("source/addSource", (p, u) -> {
            String url = Server.need(p, "url"), name = Server.need(p, "name");
            if (!st.files.containsKey(url)) {
                throw new State.Fail("no such upload");
            }
            folder(st, u, Server.num(p, "parentId", 0));
            String ext = url.substring(url.lastIndexOf('.') + 1).toLowerCase();   // the app sends the name without its extension
            int type = ext.matches("jpg|jpeg|png|gif|bmp") ? 1 : ext.matches("mp4|3gp|mov") ? 2 : ext.matches("ppt|pptx") ? 3
                    : ext.matches("doc|docx") ? 4 : ext.equals("pdf") ? 5 : ext.matches("mp3|wav|amr") ? 6 : ext.matches("zip|rar") ? 7 : 9;
            JSONObject f = add(st, u, name, Server.num(p, "parentId", 0), type, url, Long.parseLong(p.getOrDefault("oriSize", "0")));
            f.put("publishurl", url);
            if (type == 3 || type == 4) {   // the converter's PDF beside a document, which its preview reads
                st.files.put(url.substring(0, url.lastIndexOf('.') + 1) + "pdf", TopicRoutes.pdf(name.replaceAll("[^ -~]", "?")));
            }
            return f.getIntValue("folderId");
        });
        s.route("source/renameSource", (p, u) -> {
            item(st, u, Server.need(p, "folderId")).put("name", Server.need(p, "name"));
            return 1;
        });
        s.route("source/deleteSource", (p, u) -> {
            List<JSONObject> gone = new ArrayList<>();
            for (String id : Server.need(p, "folderIdList").split(",")) {
                JSONObject f = item(st, u, id);
                if (count(st, "parentId", id) > 0) {
                    throw new State.Fail("非空文件夹不可删除");
                }
                gone.add(f);
            }
            st.seed.getJSONArray("cloud").removeAll(gone);
            return gone.size();
        });
        s.route("source/moveSourceOrFolder", (p, u) -> {
            int target = Server.num(p, "targetId", 0);
            folder(st, u, target);
            List<String> ids = Arrays.asList(Server.need(p, "originalIdList").split(","));
            for (String id : ids) {
                item(st, u, id);
            }
            for (String id : ids) {
                for (int t = target; t != 0; t = st.find("cloud", "folderId", t).getIntValue("parentId")) {
                    if (String.valueOf(t).equals(id)) {
                        throw new State.Fail("不能移动到自身的子文件夹");
                    }
                }
                item(st, u, id).put("parentId", target);
            }
            return ids.size();
        });
        s.route("source/updateSourcePage", (p, u) -> {
            JSONObject f = item(st, u, Server.need(p, "sourceId"));
            f.put("page", f.getIntValue("page") + ("1".equals(p.get("type")) ? 1 : 0));
            f.put("oriSize", f.getLongValue("oriSize") + Long.parseLong(p.getOrDefault("size", "0")));
            return true;
        });
        s.route("source/deletePictureOfPPT", (p, u) -> {
            JSONObject f = item(st, u, Server.need(p, "sourceId"));
            if (f.getIntValue("page") <= 1) {
                throw new State.Fail("至少保留一页");
            }
            String dir = f.getString("publishurl").substring(0, f.getString("publishurl").lastIndexOf('/') + 1);
            String ext = f.getString("publishurl").substring(f.getString("publishurl").lastIndexOf('.'));
            int gone = Integer.parseInt(Server.need(p, "deleteName").replaceAll("\\..*", ""));
            for (int i = gone; i < f.getIntValue("page"); i++) {
                st.files.put(dir + i + ext, st.files.get(dir + (i + 1) + ext));
            }
            st.files.remove(dir + f.getIntValue("page") + ext);
            f.put("page", f.getIntValue("page") - 1);
            return true;
        });
    }

    /** Recordings turn from generating into waiting for check; scheduled lives whose end has passed time out. */
    private static void advance(JSONObject x) {
        long now = System.currentTimeMillis();
        if (x.getIntValue("state") == 4 && x.getLongValue("generatedAt") <= now) {
            x.put("state", 5);
        } else if (x.getIntValue("state") == 3 && x.getLongValue("endtime") > 0 && x.getLongValue("endtime") < now) {
            x.put("state", 6);
        }
    }

    private static JSONObject lecture(State st, Map<String, String> p) throws State.Fail {
        JSONObject x = st.find("lectures", "id", Server.need(p, "lectureId"));
        if (x == null) {
            throw new State.Fail("no such lecture");
        }
        advance(x);
        return x;
    }

    private static JSONObject mine(State st, Map<String, String> p, JSONObject u) throws State.Fail {
        JSONObject x = lecture(st, p);
        if (!x.getString("userId").equals(u.getString("userId"))) {
            throw new State.Fail("not your lecture");
        }
        return x;
    }

    private static JSONObject byLive(State st, Map<String, String> p, JSONObject u) throws State.Fail {
        JSONObject x = st.find("lectures", "liveId", Server.need(p, "liveId"));
        if (x == null || !x.getString("userId").equals(u.getString("userId"))) {
            throw new State.Fail("no such lecture");
        }
        advance(x);
        return x;
    }

    private static JSONObject edit(State st, JSONObject x, Map<String, String> p, JSONObject u) throws State.Fail {
        x.put("name", Server.need(p, "name"));
        x.put("classifyId", Server.num(p, "classifyId", 0));
        x.put("description", Server.need(p, "description"));
        x.put("coverurl", Server.need(p, "coverurl"));
        x.put("tagname", p.getOrDefault("tagList", ""));
        x.put("sourceIds", ids(st, u, Server.need(p, "sourceList")));
        x.put("extendIds", ids(st, u, p.getOrDefault("extendSourceList", "")));
        JSONObject r = recording(st, x);
        r.put("sources", sources(st, x.getJSONArray("sourceIds")));
        r.put("enclosures", sources(st, x.getJSONArray("extendIds")));
        return x;
    }

    /** The lecture's entry in "recordings" (its slides, enclosures, script and tracks), as RecordedRoutes reads it. */
    private static JSONObject recording(State st, JSONObject x) {
        JSONObject r = st.find("recordings", "lectureId", x.get("id"));
        if (r == null) {
            r = new JSONObject(true);
            r.put("liveId", x.get("liveId"));
            r.put("lectureId", x.getIntValue("id"));
            r.put("searchFlag", 0);
            r.put("rollFreq", 0);
            r.put("praisepoint", 0);
            r.put("tracks", new JSONArray());
            st.seed.getJSONArray("recordings").add(r);
        }
        return r;
    }

    private static JSONArray ids(State st, JSONObject u, String list) throws State.Fail {
        JSONArray a = new JSONArray();
        for (String id : list.split(",")) {
            if (!id.isEmpty()) {
                a.add(item(st, u, id).getIntValue("sourceId"));
            }
        }
        return a;
    }

    /** A lecture gets its live id when it is first scheduled or recorded. */
    private static void live(State st, JSONObject x) {
        if (x.get("liveId") == null) {
            x.put("liveId", next(st, "lectures", "liveId"));
            recording(st, x).put("liveId", x.get("liveId"));
        }
    }

    /** Publishes to the circles of circleList: in a circle the user owns at once, elsewhere as a request to check. */
    private static Object publish(State st, JSONObject x, Map<String, String> p, int state) throws State.Fail {
        if (state == 3) {
            live(st, x);
            long start = Long.parseLong(Server.need(p, "startTime")), end = Long.parseLong(Server.need(p, "endTime"));
            if (end <= start) {
                throw new State.Fail("结束时间须晚于开始时间");
            }
            x.put("starttime", start);
            x.put("endtime", end);
            if (st.find("lives", "liveId", x.get("liveId")) == null) {   // the live the live routes serve, made as the seeded ones are
                int room = 0;
                for (JSONObject l : st.list("lives")) {
                    room = Math.max(room, l.getJSONObject("room").getIntValue("id"));
                }
                st.seed.getJSONArray("lives").add(new JSONObject(true).fluentPut("liveId", x.get("liveId")).fluentPut("room", new JSONObject(true)
                        .fluentPut("id", String.valueOf(room + 1)).fluentPut("jid", "live" + x.get("liveId") + "@conference." + Server.XMPP_DOMAIN)
                        .fluentPut("name", x.get("name")).fluentPut("desc", x.get("name") + "直播间")).fluentPut("eventType", 0).fluentPut("eventId", 0)
                        .fluentPut("sourceId", 0).fluentPut("sourcepage", 0).fluentPut("members", new JSONArray()).fluentPut("likes", new JSONArray())
                        .fluentPut("signUps", new JSONArray()));
            }
        }
        x.put("state", state);
        x.put("publishFlag", 1);
        x.put("publicFlag", Server.num(p, "publicFlag", 0));
        x.put("searchFlag", Server.num(p, "searchFlag", 0));
        JSONArray requests = new JSONArray();
        for (String id : p.getOrDefault("circleList", "").split(",")) {
            JSONObject c = id.isEmpty() ? null : st.find("circles", "circleId", id);
            if (c != null) {
                boolean own = c.getString("userId").equals(x.getString("userId"));
                JSONObject q = new JSONObject(true);
                q.put("requestId", x.getIntValue("id") * 100 + requests.size());
                q.put("circleId", c.getIntValue("circleId"));
                q.put("states", own ? 1 : 0);
                requests.add(q);
                if (own && !x.getJSONArray("circleIds").contains(c.getIntValue("circleId"))) {
                    x.getJSONArray("circleIds").add(c.getIntValue("circleId"));
                }
            }
        }
        x.put("requests", requests);
        return true;
    }

    private static List<JSONObject> sources(State st, JSONArray ids) {
        List<JSONObject> l = new ArrayList<>();
        for (Object id : ids == null ? new JSONArray() : ids) {
            JSONObject f = st.find("cloud", "sourceId", id);
            if (f != null) {
                JSONObject v = new JSONObject(true);
                v.put("id", f.get("sourceId"));
                v.put("name", f.get("name"));
                v.put("type", f.get("type"));
                v.put("page", f.get("page"));
                v.put("sourceurl", f.get("sourceurl"));
                v.put("publishurl", f.get("publishurl"));
                v.put("size", f.get("oriSize"));
                v.put("userId", f.get("userId"));
                v.put("order", l.size() + 1);
                l.add(v);
            }
        }
        return l;
    }

    private static boolean has(JSONObject x, String key, JSONObject f) {
        return x.getJSONArray(key) != null && f.getIntValue("type") != 8 && x.getJSONArray(key).contains(f.getIntValue("sourceId"));
    }

    private static int count(State st, String key, Object value) {
        int n = 0;
        for (JSONObject f : st.list("cloud")) {
            n += f.getString(key).equals(String.valueOf(value)) ? 1 : 0;
        }
        return n;
    }

    private static JSONObject item(State st, JSONObject u, String id) throws State.Fail {
        JSONObject f = st.find("cloud", "folderId", id);
        if (f == null || !f.getString("userId").equals(u.getString("userId"))) {
            throw new State.Fail("no such courseware");
        }
        return f;
    }

    private static void folder(State st, JSONObject u, int id) throws State.Fail {
        if (id != 0 && item(st, u, String.valueOf(id)).getIntValue("type") != 8) {
            throw new State.Fail("not a folder");
        }
    }

    private static JSONObject add(State st, JSONObject u, String name, int parent, int type, String url, long size) {
        JSONObject f = new JSONObject(true);
        int id = next(st, "cloud", "folderId");
        f.put("folderId", id);
        f.put("sourceId", type == 8 ? 0 : id);
        f.put("userId", u.getIntValue("userId"));
        f.put("parentId", parent);
        f.put("name", name);
        f.put("type", type);
        f.put("sourceurl", url);
        f.put("oriSize", size);
        f.put("page", type == 8 ? 0 : 1);
        f.put("createtime", System.currentTimeMillis());
        st.seed.getJSONArray("cloud").add(f);
        return f;
    }

    /** A video as far as a player reads its length: an ftyp box, then a moov box with its movie header (ms long). */
    static byte[] mp4(int ms) {
        ByteBuffer b = ByteBuffer.allocate(16 + 8 + 108);
        b.putInt(16).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200);
        b.putInt(8 + 108).put("moov".getBytes(StandardCharsets.US_ASCII)).putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII));
        // Only version and flags, two zero times, timescale 1000 and the duration are written; the
        // rest of mvhd stays zero and no trak box follows, so unlike a real MP4 this file gives a
        // player a length but no media to decode.
        b.putInt(0).putInt(0).putInt(0).putInt(1000).putInt(ms);
        return b.array();
    }

    private static int next(State st, String list, String key) {
        int max = 0;
        for (JSONObject o : st.list(list)) {
            max = Math.max(max, o.getIntValue(key));
        }
        return max + 1;
    }
}
