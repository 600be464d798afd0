package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's own server on 127.0.0.1:8092: /config, the REST API under /api/v1/ (form POSTs answered
 * in the envelope resultCode/resultMsg/data/dataEx, computed from {@link State}), multipart upload and download.
 * Start it in-process with {@link #start()}, or as its own process with stubs/server/run.
 * The seed file is stubs/server/seed.json, or the path in -Dstubs.server.seed.
 */
public class Server {
    public static final int PORT = 8092;
    public static final String BASE = "http://127.0.0.1:" + PORT + "/";
    static final String XMPP_DOMAIN = "localhost";
    private static final long DAY = 24L * 3600 * 1000;
    private static Server sInstance;

    interface Route {
        Object call(Map<String, String> p, JSONObject user) throws State.Fail;
    }

    final State state;   // null when another process already serves the port
    private final Map<String, Route> routes = new HashMap<>();
    private final Set<String> open = new HashSet<>();
    private final Map<String, Route> fallbacks = new HashMap<>();
    private final Set<String> streams = new HashSet<>();   // the rtmp streams being pushed, by path
    private int busy;          // requests being answered
    private long lastAnswer;   // when the last answer went out

    public static synchronized Server start() {
        if (sInstance == null) {
            sInstance = new Server();
        }
        return sInstance;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stubs.server: " + (sInstance.state == null ? "port taken, nothing started" : "listening on " + BASE));
        if (sInstance.state != null) {
            Thread.currentThread().join();
        }
    }

    /** True when this process's server answers nothing now and answered nothing in the last MS milliseconds. */
    public static boolean quiet(long ms) {
        Server s = start();
        synchronized (s) {
            return s.busy == 0 && System.currentTimeMillis() - s.lastAnswer >= ms;
        }
    }

    /** The last code "sent" to the phone, read from this process or from the server that owns the port. */
    public static String lastSms(String phone) {
        Server s = start();
        if (s.state != null) {
            synchronized (s.state) {
                return s.state.lastSms(phone);
            }
        }
        try (InputStream in = new URL(BASE + "stub/sms?phone=" + URLEncoder.encode(phone, "UTF-8")).openStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("data");
        } catch (IOException e) {
            return null;
        }
    }

    private Server() {
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (BindException e) {
            state = null;   // another process listens there: use that one
            return;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        state = new State(Paths.get(System.getProperty("stubs.server.seed", "stubs/server/seed.json")));
        routes();
        HttpServer web = web();
        HttpHandler handler = ex -> {
            synchronized (this) {
                busy++;
            }
            try {
                serve(ex);
            } finally {
                synchronized (this) {
                    busy--;
                    lastAnswer = System.currentTimeMillis();
                }
            }
        };
        http.createContext("/", handler);
        if (web != null) {
            web.createContext("/", handler);
        }
        // Started from a daemon thread, the server's own thread is a daemon too: an in-process server never keeps the JVM up.
        Thread starter = new Thread(() -> {
            http.start();
            if (web != null) {
                web.start();
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Port 80 as well, where stubs/hosts points the outside hosts the app names without a port (the QR card's); none when it can't be had. */
    private static HttpServer web() {
        try {
            return HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        } catch (IOException e) {
            System.out.println("stubs.server: port 80 not served (" + e + "): the QR card shows no picture");
            return null;
        }
    }

    private void routes() {
        // each picture the seed names (banners, circles, covers, lectures, topics, recordings' covers): a placeholder of one colour, its own
        Matcher pic = Pattern.compile("img/[\\w.-]+\\.png|rec/\\d+/cover\\.png").matcher(state.seed.toJSONString());
        while (pic.find()) {
            int h = pic.group().hashCode() * 0x9e3779b9;
            state.files.putIfAbsent(pic.group(), png(h ^ h >>> 15, 0));
        }
        open("user/message", (p, u) -> {
            state.sendCode(need(p, "telephone"));
            return null;
        });
        open("user/login", (p, u) -> state.login(need(p, "telephone"), need(p, "code"), p.get("serial")));
        open("user/login/auto", (p, u) -> state.loginAuto(p.get("access_token"), need(p, "userId"), p.get("serial")));
        open("app/checkVersion", (p, u) -> {
            JSONObject latest = null;
            for (JSONObject v : state.list("versions")) {
                if (latest == null || compareVer(v.getString("ver"), latest.getString("ver")) > 0) {
                    latest = v;
                }
            }
            return latest != null && compareVer(latest.getString("ver"), need(p, "ver")) > 0 ? latest.getIntValue("id") : 0;
        });
        open("app/getVersion", (p, u) -> {
            JSONObject v = state.find("versions", "id", need(p, "versionId"));
            if (v == null) {
                throw new State.Fail("no such version");
            }
            JSONObject r = v.clone();
            r.put("path", BASE + "download/" + v.getString("path"));
            return r;
        });
        route("user/get", (p, u) -> u.clone());
        route("log/addlog", (p, u) -> {
            JSONObject log = new JSONObject(true);
            log.putAll(p);
            log.remove("access_token");
            state.logs.add(log);
            return null;
        });
        route("message/bindClientId", (p, u) -> {
            state.clientIds.put(u.getString("userId"), need(p, "clientId"));
            return true;
        });
        route("message/getUnSendMessage", (p, u) -> true);
        route("message/getSystemMsgByType", (p, u) -> {
            Map<String, JSONObject> counts = new LinkedHashMap<>();
            for (JSONObject m : state.list("messages")) {
                if (m.getString("toUserId").equals(u.getString("userId")) && !m.getBooleanValue("isRead")) {
                    JSONObject c = counts.computeIfAbsent(m.get("circleId") + "/" + m.get("type"), k -> new JSONObject(true));
                    c.put("circleId", m.getLongValue("circleId"));
                    c.put("type", m.getIntValue("type"));
                    c.put("toUserId", u.getString("userId"));
                    c.put("num", c.getIntValue("num") + 1);
                }
            }
            return counts.values();
        });
        route("circle/getMyCircle", (p, u) -> {
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject c : state.list("circles")) {
                if (state.member(c, u.getString("userId")) != null) {
                    JSONObject s = new JSONObject(true);
                    s.put("circleId", c.get("circleId"));
                    s.put("name", c.get("name"));
                    s.put("icon", c.get("icon"));
                    mine.add(s);
                }
            }
            mine.sort(Comparator.comparingInt(c -> c.getIntValue("circleId")));
            if ("0".equals(p.get("type"))) {
                Collections.reverse(mine);
            }
            JSONObject r = new JSONObject(true);
            r.put("total", mine.size());
            r.put("circleList", page(mine, p));
            return r;
        });
        route("circle/invitationFromCircle", (p, u) -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject i : state.list("invites")) {
                JSONObject c = state.find("circles", "circleId", i.get("circleId"));   // none: circleId 0, an organisation's invitation
                if (i.getString("toUserId").equals(u.getString("userId")) && i.getIntValue("state") == 0 && (c != null || i.getIntValue("circleId") == 0)) {
                    JSONObject v = i.clone();
                    v.put("inviteId", i.get("id"));
                    v.put("name", c == null ? "" : c.get("name"));
                    v.put("icon", c == null ? "" : c.get("icon"));
                    l.add(v);
                }
            }
            return l;
        });
        route("adv/getAdvList", (p, u) -> state.list("ads"));
        route("circle/getCircleList", (p, u) -> {
            List<JSONObject> l = new ArrayList<>();
            String key = DiscoverRoutes.searched(state, p, u);
            for (JSONObject c : state.list("circles")) {
                boolean mine = state.member(c, u.getString("userId")) != null;
                if ((!"1".equals(p.get("my")) || mine) && (!"1".equals(p.get("topFlag")) || c.getIntValue("topFlag") == 1) && c.getString("name").contains(key)) {
                    l.add(circle(c, u));
                }
            }
            return page(l, p);
        });
        route("circle/getOneCircle", (p, u) -> circle(circle(p), u));
        route("lecture/getLectureList", (p, u) -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject x : state.list("lectures")) {
                if (x.getIntValue("publicFlag") == 1) {
                    l.add(lecture(x, u));
                }
            }
            l.sort(Comparator.comparingInt((JSONObject x) -> x.getIntValue("joinnum")).reversed());
            JSONObject r = new JSONObject(true);
            r.put("lectureList", page(l, p));
            return r;
        });
        route("lecture/getCircleLecture", (p, u) -> {
            JSONObject c = circle(p);
            boolean member = state.member(c, u.getString("userId")) != null;
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject x : state.list("lectures")) {
                if (x.getJSONArray("circleIds").contains(c.getIntValue("circleId")) && (member || x.getIntValue("publicFlag") == 1)) {
                    l.add(lecture(x, u));
                }
            }
            l.sort(Comparator.comparingLong((JSONObject x) -> x.getLongValue("starttime")).reversed());
            JSONObject r = new JSONObject(true);
            r.put("lectureList", page(l, p));
            return r;
        });
        route("theme/getThemeList", (p, u) -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject t : state.list("topics")) {
                if (p.get("circleId") == null || t.getString("circleId").equals(p.get("circleId"))) {
                    JSONObject v = t.clone();
                    JSONObject c = state.find("circles", "circleId", t.get("circleId"));
                    v.put("circleName", c == null ? "" : c.get("name"));
                    v.put("lectureNum", t.getJSONArray("lectureIds").size());
                    v.put("exitFlag", c != null && state.member(c, u.getString("userId")) != null ? 1 : 0);   // 1: a member of its circle
                    trade(v, u, 2, t.get("id"));
                    l.add(v);
                }
            }
            return page(l, p);
        });
        route("circle/getCircleExam", (p, u) -> {
            JSONObject c = circle(p);
            if (state.member(c, u.getString("userId")) == null) {
                throw new State.Fail("not a member of this circle");
            }
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject e : state.list("exams")) {
                if (e.getString("circleId").equals(c.getString("circleId"))) {
                    JSONObject v = e.clone();
                    v.put("outtimeFlag", e.getLongValue("endTime") < System.currentTimeMillis() ? 1 : 0);
                    HomeworkRoutes.mark(this, v, u.getString("userId"));
                    l.add(v);
                }
            }
            return page(l, p);
        });
        Route quit = (p, u) -> {
            JSONObject record = new JSONObject(true);
            record.putAll(p);
            record.remove("access_token");
            record.put("userId", u.getString("userId"));
            record.put("learningTime", num(p, "learningTime", 0));
            state.learning.add(record);
            return true;
        };
        route("live/exitLive", quit);
        route("live/quitSelfstudy", quit);
        // the routes of each part of the app, one file each
        AccountRoutes.register(this);
        CircleRoutes.register(this);
        DiscoverRoutes.register(this);
        TopicRoutes.register(this);
        LiveRoutes.register(this);
        RecordedRoutes.register(this);
        HomeworkRoutes.register(this);
        CreateRoutes.register(this);
        PayRoutes.register(this);
        PushRoutes.register(this);
    }

    /** A route's answer that carries dataEx beside data. */
    static final class Ex {
        final Object data, dataEx;

        Ex(Object data, Object dataEx) {
            this.data = data;
            this.dataEx = dataEx;
        }
    }

    void open(String path, Route r) {
        routes.put(path, r);
        open.add(path);
    }

    void route(String path, Route r) {
        routes.put(path, r);
    }

    /** A route for a path that another part may serve too: it answers what that part's route refuses. */
    void fallback(String path, Route r) {
        routes.putIfAbsent(path, r);
        fallbacks.put(path, r);
    }

    private Object call(String key, Route route, Map<String, String> p, JSONObject user) throws State.Fail {
        try {
            return route.call(p, user);
        } catch (State.Fail e) {
            Route f = fallbacks.get(key);
            if (f == null || f == route) {
                throw e;
            }
            try {
                return f.call(p, user);
            } catch (State.Fail ignored) {
                throw e;
            }
        }
    }

    /** A circle as the app reads it: counts, owner name and this user's membership (exitFlag 1 joined, 2 invited). */
    JSONObject circle(JSONObject c, JSONObject u) {
        String userId = u.getString("userId");
        JSONObject v = c.clone();
        v.remove("members");
        JSONObject m = state.member(c, userId);
        int lectures = 0, hidden = 0;
        for (JSONObject x : state.list("lectures")) {
            if (x.getJSONArray("circleIds").contains(c.getIntValue("circleId"))) {
                lectures++;
                hidden += x.getIntValue("publicFlag") == 1 ? 0 : 1;
            }
        }
        boolean invited = false;
        for (JSONObject i : state.list("invites")) {
            invited |= i.getString("toUserId").equals(userId) && i.getString("circleId").equals(c.getString("circleId")) && i.getIntValue("state") == 0;
        }
        JSONObject owner = state.find("users", "userId", c.get("userId"));
        v.put("username", owner == null ? "" : owner.get("nickName"));
        v.put("membernum", c.getJSONArray("members").size());
        v.put("lecturenum", lectures);
        v.put("privateLecture", hidden);
        v.put("exitFlag", m != null ? 1 : invited ? 2 : 0);
        v.put("isTrade", state.traded(userId, 3, c.get("circleId")));
        v.put("isSourceType", state.find("sourceTypes", "circleId", c.get("circleId")) != null);   // shares resources: it has columns
        long end = m == null ? 0 : m.getLongValue("endTime");
        v.put("joinType", end > 0 ? 1 : 0);
        v.put("startTime", m == null ? 0 : m.getLongValue("startTime"));
        v.put("endTime", end);
        v.put("days", end > 0 ? Math.max(0, (end - System.currentTimeMillis() + DAY - 1) / DAY) : 0);
        v.put("isInvalid", end == 0 || end > System.currentTimeMillis());   // the app reads true as "membership valid"
        return v;
    }

    JSONObject circle(Map<String, String> p) throws State.Fail {
        JSONObject c = state.find("circles", "circleId", need(p, "circleId"));
        if (c == null) {
            throw new State.Fail("no such circle");
        }
        return c;
    }

    JSONObject lecture(JSONObject x, JSONObject u) {
        JSONObject v = x.clone();
        v.remove("circleIds");
        JSONObject owner = state.find("users", "userId", x.get("userId"));
        v.put("username", owner == null ? "" : owner.get("nickName"));
        v.put("ispublic", x.getIntValue("publicFlag") == 1);
        trade(v, u, 1, x.get("id"));
        return v;
    }

    /** memberTrade: -1 free, 1 bought, 0 not bought. */
    void trade(JSONObject v, JSONObject u, int itemType, Object itemId) {
        boolean bought = state.traded(u.getString("userId"), itemType, itemId);
        v.put("isTrade", bought);
        v.put("memberTrade", v.getDoubleValue("price") > 0 ? (bought ? 1 : 0) : -1);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        Map<String, byte[]> files = new LinkedHashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), p, files);
        } else {
            form(new String(body, StandardCharsets.UTF_8), p);
        }
        Object answer;
        if (path.equals("/gb/qrcode")) {   // the QR card's outside drawing host (www.gbtags.com)
            byte[] png = AccountRoutes.qr(p.getOrDefault("t", ""), p.get("s"));
            send(ex, png == null ? 400 : 200, png == null ? "bad t or s".getBytes(StandardCharsets.UTF_8) : png, "image/png");
            return;
        }
        synchronized (state) {
            if (path.startsWith("/download/")) {
                byte[] file = state.files.get(path.substring("/download/".length()).replaceFirst("^/+", ""));   // "//" reads as "/", as web servers do
                send(ex, file == null ? 404 : 200, file == null ? "no such file".getBytes(StandardCharsets.UTF_8) : file, "application/octet-stream");
                return;
            }
            if (path.startsWith("/ExamSystem/")) {   // the exam system's pages, plain HTML
                String page = HomeworkRoutes.page(this, path.substring(12), p);
                send(ex, page == null ? 404 : 200, (page == null ? "no such page" : page).getBytes(StandardCharsets.UTF_8), "text/html;charset=UTF-8");
                return;
            }
            String html = TopicRoutes.page(this, path, p);   // the shared resources' comment pages
            if (html != null) {
                send(ex, 200, html.getBytes(StandardCharsets.UTF_8), "text/html;charset=UTF-8");
                return;
            }
            if (path.startsWith("/medu/")) {   // the comment pages, plain HTML
                String page = RecordedRoutes.page(this, path.substring(6), p);
                send(ex, page == null ? 404 : 200, (page == null ? "no such page" : page).getBytes(StandardCharsets.UTF_8), "text/html;charset=UTF-8");
                return;
            }
            answer = answer(path, p, files);
        }
        send(ex, 200, JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
    }

    private Object answer(String path, Map<String, String> p, Map<String, byte[]> files) {
        JSONObject r = new JSONObject(true);
        try {
            if (path.equals("/config")) {
                r.put("data", config());
            } else if (path.equals("/stub/sms")) {
                r.put("data", state.lastSms(need(p, "phone")));
            } else if (path.equals("/stub/stream")) {   // the capture stand-in starts (push=1) or stops (push=0) pushing url; the player asks
                String stream = java.net.URI.create(need(p, "url")).getPath();
                r.put("data", "1".equals(p.get("push")) ? streams.add(stream) : "0".equals(p.get("push")) ? streams.remove(stream) : streams.contains(stream));
            } else if (path.equals("/upload/UploadServlet")) {
                return upload(p, files);
            } else if (path.equals("/upload/UploadAvatarServlet")) {
                return AccountRoutes.avatar(state, p, files);
            } else {
                String key = path.startsWith("/api/v1/") ? path.substring(8) : "";
                Route route = routes.get(key);
                if (route == null) {
                    throw new State.Fail("not served by this server: " + path);
                }
                JSONObject user = open.contains(key) ? null : state.userByToken(p.get("access_token"));
                if (user == null && !open.contains(key)) {
                    throw new State.Fail("access_token invalid or expired, please log in again");
                }
                Object data = call(key, route, p, user);
                r.put("data", data instanceof Ex ? ((Ex) data).data : data);
                if (data instanceof Ex) {
                    r.put("dataEx", ((Ex) data).dataEx);
                }
            }
            r.put("resultCode", 1);   // no resultMsg on success: the app toasts any it gets (AnswerActivity, AnnounceDetailActivity)
        } catch (State.Fail | RuntimeException e) {
            if (e instanceof RuntimeException) {
                e.printStackTrace();
            }
            r.put("resultCode", 0);
            r.put("resultMsg", e.getMessage());
        }
        return r;
    }

    private JSONObject config() {
        JSONObject c = new JSONObject(true);
        c.put("apiUrl", BASE + "api/v1/");
        c.put("apiVersion", state.seed.getString("apiVersion"));
        c.put("uploadUrl", BASE);
        c.put("downloadUrl", BASE + "download/");
        c.put("downloadAvatarUrl", BASE + "download/");
        c.put("XMPPHost", "127.0.0.1");
        c.put("XMPPDomain", XMPP_DOMAIN);
        c.put("examSystemUrl", BASE);
        c.put("shareUrl", BASE);
        c.put("helpURL", BASE + "help");
        return c;
    }

    /** Stores each file under upload/n/name and lists it by kind, as the upload answer does (no envelope). */
    private JSONObject upload(Map<String, String> p, Map<String, byte[]> files) {
        JSONObject r = new JSONObject(true);
        JSONObject data = new JSONObject(true);
        for (String kind : new String[]{"videos", "images", "audios", "others"}) {
            data.put(kind, new JSONArray());
        }
        boolean ok = state.userByToken(p.get("access_token")) != null && !files.isEmpty();
        for (Map.Entry<String, byte[]> f : files.entrySet()) {
            if (!ok) {
                break;
            }
            String path = p.containsKey("sourceUrl") ? p.get("sourceUrl")   // a document's page: replaced, or inserted there ("1")
                    : "upload/" + (state.files.size() + 1) + "/" + f.getKey().replaceAll("[^\\w.@-]", "_");
            if ("1".equals(p.get("insertFlag"))) {   // pages dir/N.ext: those from N on move one on
                String dir = path.substring(0, path.lastIndexOf('/') + 1), dot = path.substring(path.lastIndexOf('.'));
                int at = Integer.parseInt(path.substring(dir.length(), path.length() - dot.length())), end = at;
                while (state.files.containsKey(dir + end + dot)) {
                    end++;
                }
                for (int i = end; i > at; i--) {
                    state.files.put(dir + i + dot, state.files.get(dir + (i - 1) + dot));
                }
            }
            state.files.put(path, f.getValue());
            String ext = f.getKey().substring(f.getKey().lastIndexOf('.') + 1).toLowerCase();
            String kind = ext.matches("mp4|3gp|avi|mov|flv|mkv") ? "videos" : ext.matches("jpg|jpeg|png|gif|bmp|webp") ? "images"
                    : ext.matches("mp3|amr|wav|aac|m4a") ? "audios" : "others";
            JSONObject item = new JSONObject(true);
            item.put("oUrl", path);
            item.put("fileSize", f.getValue().length);
            data.getJSONArray(kind).add(item);
        }
        r.put("failure", ok ? 0 : 1);
        r.put("data", data);
        return r;
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void form(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static void multipart(byte[] b, String boundary, Map<String, String> p, Map<String, byte[]> files) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int i = indexOf(b, sep, 0);
        while (i >= 0) {
            int start = i + sep.length + 2;
            int next = indexOf(b, sep, start);
            int head = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || head < 0 || head > next) {
                return;
            }
            String headers = new String(b, start, head - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(b, head + 4, next - 2);
            String name = attr(headers, "name"), filename = attr(headers, "filename");
            if (filename != null) {
                files.put(filename, content);
            } else if (name != null) {
                p.put(name, new String(content, StandardCharsets.UTF_8));
            }
            i = next;
        }
    }

    private static String attr(String headers, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] b, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (b[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static String need(Map<String, String> p, String name) throws State.Fail {
        String v = p.get(name);
        if (v == null || v.isEmpty()) {
            throw new State.Fail("missing " + name);
        }
        return v;
    }

    static int num(Map<String, String> p, String name, int def) throws State.Fail {
        try {
            return p.get(name) == null ? def : Integer.parseInt(p.get(name));
        } catch (NumberFormatException e) {
            throw new State.Fail("bad " + name);
        }
    }

    static List<JSONObject> page(List<JSONObject> l, Map<String, String> p) throws State.Fail {
        int rows = num(p, "rows", 0), index = num(p, "index", 1);
        if (rows <= 0) {
            return l;
        }
        int from = Math.min(l.size(), Math.max(0, index - 1) * rows);
        return new ArrayList<>(l.subList(from, Math.min(l.size(), from + rows)));
    }

    /** Compares dotted versions by number, "1.10" after "1.9". */
    private static int compareVer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(String[] v, int i) {
        String digits = i < v.length ? v[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /** A slide-like picture: a block of colour RGB in a white frame. */
    static byte[] png(int rgb) {
        return png(rgb, 10);
    }

    /** A block of colour RGB in a white frame FRAME pixels wide (0: the colour alone). */
    static byte[] png(int rgb, int frame) {
        BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 90; y++) {
            for (int x = 0; x < 160; x++) img.setRGB(x, y, x < 160 - frame && y < 90 - frame && x >= frame && y >= frame ? rgb & 0xffffff : 0xffffff);
        }
        return png(img);
    }

    /** The picture as a PNG file. */
    static byte[] png(BufferedImage img) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** Silence, 8 kHz 8-bit mono PCM. */
    static byte[] wav(int ms) {
        int n = 8 * ms;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
        while (b.hasRemaining()) b.put((byte) 0x80);
        return b.array();
    }
}
