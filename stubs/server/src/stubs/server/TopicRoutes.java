package stubs.server;

import com.alibaba.fastjson.JSONObject;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The routes of topics and shared resources. A topic ("topics") holds its syllabus (contentList, source: a PDF);
 * a circle's columns are "sourceTypes"; "sourceShares" is one cloud resource shared into one column (checkState
 * 0 in review, 1 passed, 2 refused, 3 cancelled; checkType 1: a column's shares wait for review), "sourceComments" its
 * comments (parentId 0) and replies (groupId: the comment). The comment pages medu/SourceDiscuss and
 * medu/MySourcediscuss link to the addresses the app watches (sn://...).
 */
final class TopicRoutes {
    static void register(Server s) {
        State st = s.state;
        for (JSONObject f : st.list("cloud")) {
            shareTimes(st, f);
        }
        // the shares' own files: a video as its header, a document as the PDF its preview reads in its place
        for (JSONObject x : st.list("sourceShares")) {
            String url = x.getString("sourceUrl");
            if (x.getIntValue("type") == 2) {
                st.files.putIfAbsent(url, CreateRoutes.mp4(5000));
            } else if (x.getIntValue("type") == 4) {
                st.files.putIfAbsent(url.substring(0, url.lastIndexOf('.') + 1) + "pdf", pdf("Shared resource " + x.get("id")));
            }
        }
        s.route("theme/getOneTheme", (p, u) -> {
            JSONObject t = topic(st, Server.need(p, "themeId"));
            JSONObject c = st.find("circles", "circleId", t.get("circleId"));
            boolean member = c != null && st.member(c, u.getString("userId")) != null;
            JSONObject v = t.clone();
            v.put("circleName", c == null ? "" : c.get("name"));
            v.put("lectureNum", t.getJSONArray("lectureIds").size());
            v.put("privateLectureNum", member ? 0 : t.getJSONArray("lectureIds").size() - lectures(s, t, u, false).size());
            v.put("exitFlag", member ? 1 : 0);
            s.trade(v, u, 2, t.get("id"));
            if (v.getIntValue("memberTrade") == 0) {
                v.remove("source");   // a paid topic's document goes to those who bought it
            }
            return v;
        });
        s.route("lecture/getThemeLecture", (p, u) -> {
            JSONObject t = topic(st, Server.need(p, "themeId"));
            JSONObject c = st.find("circles", "circleId", t.get("circleId"));
            JSONObject r = new JSONObject(true);
            r.put("lectureList", Server.page(lectures(s, t, u, c != null && st.member(c, u.getString("userId")) != null), p));
            return r;
        });
        // columns of a circle: the tabs of its shared resources, and where a share goes
        s.route("sourceShar/getSourceType", (p, u) -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject t : st.list("sourceTypes")) {
                if (t.getString("circleId").equals(Server.need(p, "circleId"))) {
                    l.add(t);
                }
            }
            return l;
        });
        s.route("sourceShar/getSourceShar", (p, u) -> {
            member(st, Server.need(p, "circleId"), u);
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject x : st.list("sourceShares")) {
                if (x.getIntValue("checkState") == 1 && x.getString("circleId").equals(p.get("circleId"))
                        && (p.get("typeId") == null || x.getString("typeId").equals(p.get("typeId")))) {
                    l.add(share(st, x));
                }
            }
            l.sort(Comparator.comparingLong((JSONObject x) -> x.getLongValue("sharTime")).reversed());
            return Server.page(l, p);
        });
        s.route("sourceShar/getSearchSourceShar", (p, u) -> {
            String key = Server.need(p, "name");
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject x : st.list("sourceShares")) {
                JSONObject c = st.find("circles", "circleId", x.get("circleId"));
                JSONObject v = share(st, x);
                if (x.getIntValue("checkState") == 1 && c != null && st.member(c, u.getString("userId")) != null
                        && (v.getString("name") + v.getString("userName") + v.getString("tagName") + v.getString("sourceExplain")).contains(key)) {
                    l.add(v);
                }
            }
            return l;
        });
        s.route("sourceShar/getSourceContent", (p, u) -> share(st, visible(st, Server.need(p, "sourceId"), u)));
        s.route("sourceShar/updateVisitNum", (p, u) -> {
            JSONObject x = visible(st, Server.need(p, "sourceId"), u);
            x.put("visitNum", x.getIntValue("visitNum") + 1);
            return x.getIntValue("visitNum");
        });
        s.route("sourceShar/insertComment", (p, u) -> {
            JSONObject x = visible(st, Server.need(p, "sourceId"), u);
            JSONObject parent = p.get("parentId") == null || p.get("parentId").isEmpty() ? null : comment(st, p.get("parentId"), x);
            JSONObject m = new JSONObject(true);
            int id = next(st, "sourceComments");
            m.put("id", id);
            m.put("sourceId", x.getIntValue("id"));
            m.put("userId", u.getIntValue("userId"));
            m.put("parentId", parent == null ? 0 : parent.getIntValue("id"));
            m.put("groupId", parent == null ? id : parent.getIntValue("groupId"));
            m.put("destUser", parent == null ? 0 : parent.getIntValue("userId"));
            m.put("grade", Server.num(p, "grade", 0));
            m.put("content", decode(Server.need(p, "content")));
            m.put("submitPlace", p.get("submitPlace"));
            m.put("createTime", System.currentTimeMillis());
            st.seed.getJSONArray("sourceComments").add(m);
            return id;
        });
        s.route("sourceShar/deleteComment", (p, u) -> {
            JSONObject m = mine(st, Server.need(p, "id"), u, true);
            st.seed.getJSONArray("sourceComments").removeIf(o -> ((JSONObject) o).getIntValue("groupId") == m.getIntValue("id"));
            return true;
        });
        s.route("sourceShar/deleteOneReplay", (p, u) -> st.seed.getJSONArray("sourceComments").remove(mine(st, Server.need(p, "id"), u, false)));
        // sharing my cloud resources
        s.route("sourceShar/getCircleList", (p, u) -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject c : st.list("circles")) {   // mine that share resources: they have columns
                if (st.member(c, u.getString("userId")) != null && st.find("sourceTypes", "circleId", c.get("circleId")) != null) {
                    JSONObject v = new JSONObject(true);
                    v.put("id", c.get("circleId"));
                    v.put("name", c.get("name"));
                    v.put("icon", c.get("icon"));
                    int check = 0;
                    for (JSONObject t : st.list("sourceTypes")) {
                        check |= t.getString("circleId").equals(c.getString("circleId")) ? t.getIntValue("checkType") : 0;
                    }
                    v.put("checkType", check);   // 1: shares wait for review
                    l.add(v);
                }
            }
            return l;
        });
        s.route("sourceShar/getTag", (p, u) -> {
            Set<String> tags = new LinkedHashSet<>();
            for (JSONObject x : st.list("sourceShares")) {
                for (String t : x.getString("tagName").split(",")) {
                    if (!t.isEmpty() && t.contains(p.getOrDefault("keyword", ""))) {
                        tags.add(t);
                    }
                }
            }
            List<JSONObject> l = new ArrayList<>();
            for (String t : tags) {
                JSONObject v = new JSONObject();
                v.put("tagName", t);
                l.add(v);
            }
            return l;
        });
        s.route("sourceShar/insertSourceShar", (p, u) -> {
            JSONObject f = st.find("cloud", "sourceId", Server.need(p, "sourceId"));
            String[] circles = Server.need(p, "circleList").split(","), types = Server.need(p, "typeList").split(",");
            if (f == null || f.getIntValue("type") == 8 || !f.getString("userId").equals(u.getString("userId"))) {
                throw new State.Fail("no such courseware");
            }
            if (circles.length != types.length) {
                throw new State.Fail("bad typeList");
            }
            for (int i = 0; i < circles.length; i++) {
                JSONObject c = member(st, circles[i], u), t = st.find("sourceTypes", "id", types[i]);
                if (t == null || !t.getString("circleId").equals(c.getString("circleId"))) {
                    throw new State.Fail("no such column");
                }
            }
            f.put("sourceExplain", p.getOrDefault("sourceExplain", ""));
            f.put("tagName", p.getOrDefault("tagList", ""));
            for (int i = 0; i < circles.length; i++) {
                JSONObject x = own(st, f.get("sourceId"), circles[i], types[i], u);
                if (x == null) {
                    x = new JSONObject(true);
                    x.put("id", next(st, "sourceShares"));
                    x.put("visitNum", 0);
                    st.seed.getJSONArray("sourceShares").add(x);
                }
                x.put("sourceId", f.getIntValue("sourceId"));
                x.put("userId", u.getIntValue("userId"));
                x.put("circleId", Integer.parseInt(circles[i]));
                x.put("typeId", Integer.parseInt(types[i]));
                x.put("name", Server.need(p, "sourceName"));
                x.put("type", f.getIntValue("type"));
                x.put("postfix", f.getString("postfix"));
                x.put("sourceUrl", f.getString("sourceurl"));
                x.put("publishUrl", f.getString("publishurl"));
                x.put("page", f.getIntValue("page"));
                x.put("oriSize", f.getLongValue("oriSize"));
                x.put("createtime", f.getLongValue("createtime"));
                x.put("sourceExplain", f.getString("sourceExplain"));
                x.put("tagName", f.getString("tagName"));
                x.put("sharTime", System.currentTimeMillis());
                x.put("checkState", st.find("sourceTypes", "id", types[i]).getIntValue("checkType") == 1 ? 0 : 1);
                x.put("remark", "");
            }
            shareTimes(st, f);
            return circles.length;
        });
        s.route("sourceShar/selectSourceRequest", (p, u) -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject x : st.list("sourceShares")) {
                if (x.getString("userId").equals(u.getString("userId")) && x.getString("sourceId").equals(Server.need(p, "sourceId"))) {
                    JSONObject c = st.find("circles", "circleId", x.get("circleId")), t = st.find("sourceTypes", "id", x.get("typeId"));
                    JSONObject v = new JSONObject(true);
                    v.put("sourceId", x.get("sourceId"));
                    v.put("circleId", x.get("circleId"));
                    v.put("typeId", x.get("typeId"));
                    v.put("typeName", t == null ? "" : t.get("typeName"));
                    v.put("checkState", x.get("checkState"));
                    v.put("remark", x.get("remark"));
                    v.put("icon", c == null ? "" : c.get("icon"));
                    v.put("learningName", c == null ? "" : c.get("name"));
                    l.add(v);
                }
            }
            return l;
        });
        s.route("sourceShar/returnSourceShar", (p, u) -> {
            JSONObject x = own(st, Server.need(p, "sourceId"), Server.need(p, "circleId"), Server.need(p, "typeId"), u);
            if (x == null || x.getIntValue("checkState") > 1) {
                throw new State.Fail("no such share");
            }
            x.put("checkState", 3);
            return 1;
        });
        s.route("sourceShar/deleteSourceRequest", (p, u) -> {
            JSONObject x = own(st, Server.need(p, "sourceId"), Server.need(p, "circleId"), Server.need(p, "typeId"), u);
            if (x == null || x.getIntValue("checkState") < 2) {
                throw new State.Fail("no such share");
            }
            st.seed.getJSONArray("sourceShares").remove(x);
            st.seed.getJSONArray("sourceComments").removeIf(o -> ((JSONObject) o).getIntValue("sourceId") == x.getIntValue("id"));
            shareTimes(st, st.find("cloud", "sourceId", x.get("sourceId")));
            return 1;
        });
    }

    /** The comment pages the app shows in a WebView: a resource's comments, or one of mine. Null for other paths. */
    static String page(Server s, String path, Map<String, String> p) {
        boolean all = path.equals("/medu/SourceDiscuss");
        if (!all && !path.equals("/medu/MySourcediscuss")) {
            return null;
        }
        State st = s.state;
        JSONObject x = st.find("sourceShares", "id", p.get("sourceId")), u = st.find("users", "userId", p.get("userId"));
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"></head><body>");
        if (x == null || u == null) {
            return b.append("资源不存在</body></html>").toString();
        }
        String src = "sourceId=" + x.get("id");
        if (all) {
            b.append("<a href=\"sn://addComment?").append(src).append("\">我要评价</a>");
        }
        List<JSONObject> comments = st.list("sourceComments");
        comments.sort(Comparator.comparingLong((JSONObject m) -> m.getLongValue("createTime")).reversed());
        for (JSONObject m : comments) {
            if (m.getIntValue("sourceId") != x.getIntValue("id") || m.getIntValue("parentId") != 0
                    || !all && !m.getString("id").equals(p.get("CommentId"))) {
                continue;
            }
            String group = "&groupId=" + m.get("id");
            b.append("<div><p><b>").append(esc(name(st, m.get("userId")))).append("</b> ").append(m.get("grade")).append("星</p><p>")
                    .append(esc(m.getString("content"))).append("</p><a href=\"sn://replyComment?").append(src).append("&parentId=")
                    .append(m.get("id")).append(group).append(dest(st, m)).append("&id=").append(m.get("id")).append("\">回复</a>");
            if (all && m.getString("userId").equals(u.getString("userId"))) {
                b.append(" <a href=\"sn://MyComment?").append(src).append("&Commentid=").append(m.get("id")).append("\">我的评价</a>");
            }
            for (int i = comments.size() - 1; i >= 0; i--) {
                JSONObject r = comments.get(i);
                if (r.getIntValue("groupId") == m.getIntValue("id") && r != m) {
                    b.append("<p>").append(esc(name(st, r.get("userId")))).append(" 回复 ").append(esc(name(st, r.get("destUser")))).append("：")
                            .append(esc(r.getString("content"))).append(" <a href=\"sn://replyReply?").append(src).append("&parentId=")
                            .append(r.get("id")).append(group).append(dest(st, r)).append("&id=").append(r.get("id")).append("\">回复</a></p>");
                }
            }
            b.append("</div>");
        }
        return b.append("</body></html>").toString();
    }

    private static JSONObject topic(State st, String id) throws State.Fail {
        JSONObject t = st.find("topics", "id", id);
        if (t == null) {
            throw new State.Fail("no such topic");
        }
        return t;
    }

    /** The topic's lectures this user sees: all to a member of its circle, else the public ones. */
    private static List<JSONObject> lectures(Server s, JSONObject t, JSONObject u, boolean member) {
        List<JSONObject> l = new ArrayList<>();
        for (Object id : t.getJSONArray("lectureIds")) {
            JSONObject x = s.state.find("lectures", "id", id);
            if (x != null && (member || x.getIntValue("publicFlag") == 1)) {
                l.add(s.lecture(x, u));
            }
        }
        return l;
    }

    private static JSONObject member(State st, String circleId, JSONObject u) throws State.Fail {
        JSONObject c = st.find("circles", "circleId", circleId);
        if (c == null || st.member(c, u.getString("userId")) == null) {
            throw new State.Fail("not a member of this circle");
        }
        return c;
    }

    /** A passed share in one of my circles, or my own share. */
    private static JSONObject visible(State st, String id, JSONObject u) throws State.Fail {
        JSONObject x = st.find("sourceShares", "id", id);
        JSONObject c = x == null ? null : st.find("circles", "circleId", x.get("circleId"));
        if (x == null || !x.getString("userId").equals(u.getString("userId"))
                && (x.getIntValue("checkState") != 1 || c == null || st.member(c, u.getString("userId")) == null)) {
            throw new State.Fail("资源不存在");
        }
        return x;
    }

    private static JSONObject share(State st, JSONObject x) {
        JSONObject v = x.clone();
        JSONObject t = st.find("sourceTypes", "id", x.get("typeId"));
        v.put("typeName", t == null ? "" : t.get("typeName"));
        v.put("userName", name(st, x.get("userId")));
        return v;
    }

    /** My share of this cloud resource in this circle's column, else null. */
    private static JSONObject own(State st, Object sourceId, String circleId, String typeId, JSONObject u) {
        for (JSONObject x : st.list("sourceShares")) {
            if (x.getString("userId").equals(u.getString("userId")) && x.getString("sourceId").equals(String.valueOf(sourceId))
                    && x.getString("circleId").equals(circleId) && x.getString("typeId").equals(typeId)) {
                return x;
            }
        }
        return null;
    }

    /** The cloud list shows how often a resource is shared. */
    private static void shareTimes(State st, JSONObject f) {
        int n = 0;
        for (JSONObject x : st.list("sourceShares")) {
            n += f != null && x.getString("userId").equals(f.getString("userId")) && x.getString("sourceId").equals(f.getString("sourceId")) ? 1 : 0;
        }
        if (f != null) {
            f.put("shareTimes", n);
        }
    }

    private static JSONObject comment(State st, String id, JSONObject x) throws State.Fail {
        JSONObject m = st.find("sourceComments", "id", id);
        if (m == null || m.getIntValue("sourceId") != x.getIntValue("id")) {
            throw new State.Fail("评论不存在");
        }
        return m;
    }

    /** My comment (top) or my reply (not top), else a failure. */
    private static JSONObject mine(State st, String id, JSONObject u, boolean top) throws State.Fail {
        JSONObject m = st.find("sourceComments", "id", id);
        if (m == null || !m.getString("userId").equals(u.getString("userId")) || (m.getIntValue("parentId") == 0) != top) {
            throw new State.Fail("评论不存在");
        }
        return m;
    }

    private static String dest(State st, JSONObject m) {
        try {
            return "&destUser=" + m.get("userId") + "&destUsers=" + URLEncoder.encode(name(st, m.get("userId")), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String s) throws State.Fail {
        try {
            return URLDecoder.decode(s, "UTF-8");   // the app sends the content URL-encoded
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            throw new State.Fail("bad content");
        }
    }

    private static String name(State st, Object userId) {
        JSONObject o = st.find("users", "userId", userId);
        return o == null ? "" : o.getString("nickName");
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static int next(State st, String list) {
        int max = 1200000;
        for (JSONObject o : st.list(list)) {
            max = Math.max(max, o.getIntValue("id"));
        }
        return max + 1;
    }

    /** A document of one page that shows TEXT (ASCII), made with PDFBox. */
    static byte[] pdf(String text) {
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDPage page = new PDPage();
            doc.addPage(page);
            try (PDPageContentStream c = new PDPageContentStream(doc, page)) {
                c.beginText();
                c.setFont(PDType1Font.HELVETICA, 18);
                c.newLineAtOffset(72, 720);
                c.showText(text);
                c.endText();
            }
            doc.save(out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
