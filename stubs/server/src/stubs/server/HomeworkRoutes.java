package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The routes of homework, exams and reminders, and the exam system's pages (ExamSystem/...): a paper's questions
 * as a form whose save or submit the server records, then the page goes on to the address the app watches.
 * Papers are "homework" (set by a teacher), "exams" (a circle's) and "liveExams" (a lecture's test); questions are
 * "items", answers "submits".
 */
final class HomeworkRoutes {
    static void register(Server s) {
        State st = s.state;
        s.route("live/getMyHomework", (p, u) -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject h : st.list("homework")) {
                JSONObject c = st.find("circles", "circleId", h.get("circleId"));
                if (c != null && st.member(c, u.getString("userId")) != null && !u.getString("userId").equals(h.getString("userId"))
                        && (p.get("circleId") == null || h.getString("circleId").equals(p.get("circleId")))) {
                    JSONObject v = h.clone();
                    JSONObject sub = submit(st, h.get("examId"), u.getString("userId"));
                    boolean done = sub != null && sub.getIntValue("completeFlag") == 1;
                    JSONObject teacher = st.find("users", "userId", h.get("userId"));
                    v.put("userName", teacher == null ? "" : teacher.get("nickName"));
                    v.put("circleName", c.get("name"));
                    v.put("icon", c.get("icon"));
                    v.put("outtimeFlag", h.getLongValue("endTime") < System.currentTimeMillis() ? 1 : 0);
                    v.put("completeFlag", done ? 1 : 0);
                    v.put("saveFlag", sub != null ? 1 : 0);
                    v.put("correctFlag", done ? sub.getIntValue("correctFlag") : 0);
                    v.put("submitTime", sub == null ? 0 : sub.getLongValue("submitTime"));
                    v.put("examScore", score(st, sub, false));
                    v.put("subScore", score(st, sub, true));
                    l.add(v);
                }
            }
            return Server.page(l, p);
        });
        s.route("live/getOneHomework", (p, u) -> {
            Object examId = Server.need(p, "examId");
            JSONObject paper = paper(st, examId), sub = submit(st, examId, u.getString("userId"));
            if (paper == null || sub == null || sub.getIntValue("completeFlag") != 1) {
                throw new State.Fail("该作业尚未提交");
            }
            JSONObject r = new JSONObject(true);
            JSONArray items = new JSONArray();
            List<String> rights = new ArrayList<>();
            int total = 0, errors = 0;
            for (JSONObject i : items(st, examId)) {
                JSONObject v = i.clone();
                v.put("myAnswer", sub.getJSONObject("answers").getString(i.getString("itemId")));
                v.put("myScore", myScore(sub, i));
                v.put("remark", sub.getJSONObject("remarks").getString(i.getString("itemId")));
                items.add(v);
                total += i.getIntValue("itemScore");
                if (!subjective(i)) {
                    if (myScore(sub, i) > 0) {
                        rights.add(i.getString("itemId"));
                    } else {
                        errors++;
                    }
                }
            }
            r.put("items", items);
            r.put("passLine", paper.getIntValue("passLine"));
            r.put("score", score(st, sub, false) + score(st, sub, true));
            r.put("totalScore", total);
            r.put("correctCount", rights.size());
            r.put("errorCount", errors);
            r.put("rights", String.join(",", rights));
            r.put("showAnalysis", 1);
            return r;
        });
        s.route("exam/getHomeworkList", (p, u) -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject h : st.list("homework")) {
                if (h.getString("userId").equals(u.getString("userId"))) {
                    JSONObject c = st.find("circles", "circleId", h.get("circleId"));
                    JSONObject v = h.clone();
                    int submitted = 0, corrected = 0;
                    for (JSONObject sub : st.list("submits")) {
                        if (sub.getString("examId").equals(h.getString("examId")) && sub.getIntValue("completeFlag") == 1) {
                            submitted++;
                            corrected += sub.getIntValue("correctFlag") != 0 ? 1 : 0;
                        }
                    }
                    boolean sub = false;
                    for (JSONObject i : items(st, h.get("examId"))) {
                        sub |= subjective(i);
                    }
                    v.put("objectType", 3);
                    v.put("objectName", c == null ? "" : c.get("name"));
                    v.put("joinNum", c == null ? 0 : c.getJSONArray("members").size() - 1);
                    v.put("publishFlag", 1);
                    v.put("submitNum", submitted);
                    v.put("correctNum", corrected);
                    v.put("haveSub", sub);
                    l.add(v);
                }
            }
            return l;
        });
        s.route("exam/getOneHomeworkSubmitList", (p, u) -> {
            JSONObject h = own(st, Server.need(p, "examId"), u);
            List<JSONObject> marked = new ArrayList<>(), unmarked = new ArrayList<>();
            for (JSONObject sub : st.list("submits")) {
                if (sub.getString("examId").equals(h.getString("examId")) && sub.getIntValue("completeFlag") == 1) {
                    JSONObject who = st.find("users", "userId", sub.get("userId"));
                    JSONObject v = new JSONObject(true);
                    v.put("submitId", sub.get("submitId"));
                    v.put("userId", sub.get("userId"));
                    v.put("userName", who == null ? "" : who.get("nickName"));
                    v.put("submitTime", sub.get("submitTime"));
                    v.put("objScore", score(st, sub, false));
                    v.put("score", score(st, sub, false) + score(st, sub, true));
                    (sub.getIntValue("correctFlag") != 0 ? marked : unmarked).add(v);
                }
            }
            JSONObject r = new JSONObject(true);
            r.put("correctNum", marked.size());
            r.put("unCorrectNum", unmarked.size());
            r.put("correctList", Server.page(marked, p));
            r.put("unCorrectList", Server.page(unmarked, p));
            return r;
        });
        s.route("exam/getOneHomeworkDetail", (p, u) -> {
            JSONObject h = own(st, Server.need(p, "examId"), u);
            JSONObject sub = st.find("submits", "submitId", Server.need(p, "submitId"));
            if (sub == null || !sub.getString("examId").equals(h.getString("examId"))) {
                throw new State.Fail("no such submission");
            }
            JSONArray l = new JSONArray();
            List<JSONObject> items = items(st, h.get("examId"));
            for (int n = 0; n < items.size(); n++) {
                JSONObject i = items.get(n);
                if (subjective(i)) {
                    JSONObject v = i.clone();
                    v.put("itemIndex", n + 1);
                    v.put("myAnswer", sub.getJSONObject("answers").getString(i.getString("itemId")));
                    v.put("myScore", myScore(sub, i));
                    v.put("remark", sub.getJSONObject("remarks").getString(i.getString("itemId")));
                    l.add(v);
                }
            }
            JSONObject r = new JSONObject(true);
            r.put("itemList", l);
            return r;
        });
        s.route("exam/correctOneHomework", (p, u) -> {
            JSONObject sub = st.find("submits", "submitId", Server.need(p, "submitId"));
            if (sub == null) {
                throw new State.Fail("no such submission");
            }
            own(st, sub.get("examId"), u);
            for (Object o : JSON.parseArray(Server.need(p, "goalList"))) {
                JSONObject g = (JSONObject) o;
                sub.getJSONObject("scores").put(g.getString("itemId"), g.getIntValue("goalScore"));
                sub.getJSONObject("remarks").put(g.getString("itemId"), g.getString("remark"));
            }
            sub.put("correctFlag", 1);
            return null;
        });
    }

    /** An exam of the circle list as this user sees it: submitted, graded (2) and the score. */
    static void mark(Server s, JSONObject v, String userId) {
        JSONObject sub = submit(s.state, v.get("examId"), userId);
        boolean done = sub != null && sub.getIntValue("completeFlag") == 1;
        v.put("submitFlag", done ? 1 : 0);
        v.put("gradeFlag", done && sub.getIntValue("correctFlag") != 0 ? 2 : 0);
        v.put("goal", score(s.state, sub, false) + score(s.state, sub, true));
    }

    /**
     * The exam system's pages: startHomework, startTest and startExam show the paper (the saved draft filled in),
     * or, once it is submitted, go on to its answers; submit records the answers (act=save keeps a draft) and goes on
     * to the end address the app watches. Null for any other page.
     */
    static String page(Server s, String name, Map<String, String> p) {
        State st = s.state;
        JSONObject paper = paper(st, p.get("examId"));
        String userId = p.get("userId");
        if (paper == null || st.find("users", "userId", userId) == null) {
            return html("试卷不存在", "", "gclass://exam/error");
        }
        boolean homework = st.find("homework", "examId", paper.get("examId")) != null;
        String check = "gclass://exam/checkTest?examName=" + paper.getString("examName") + "&examId=" + paper.get("examId");
        JSONObject sub = submit(st, paper.get("examId"), userId);
        if (name.startsWith("start")) {
            if (sub != null && sub.getIntValue("completeFlag") == 1) {
                return html(paper.getString("examName"), "已提交", check);
            }
            StringBuilder b = new StringBuilder("<form action=\"submit\"><input type=\"hidden\" name=\"examId\" value=\"" + paper.get("examId")
                    + "\"><input type=\"hidden\" name=\"userId\" value=\"" + userId + "\">");
            for (JSONObject i : items(st, paper.get("examId"))) {
                String answer = sub == null ? null : sub.getJSONObject("answers").getString(i.getString("itemId"));
                b.append("<p>").append(i.getString("itemTitle")).append("（").append(i.getIntValue("itemScore")).append("分）</p>");
                for (Object o : i.getJSONArray("options")) {
                    b.append(((JSONObject) o).get("optionId")).append(". ").append(((JSONObject) o).get("content")).append("<br>");
                }
                b.append("<input name=\"a").append(i.get("itemId")).append("\" value=\"").append(answer == null ? "" : answer).append("\">");
            }
            b.append("<button id=\"save\" name=\"act\" value=\"save\">保存</button><button name=\"act\" value=\"submit\">提交</button></form>");
            // the app calls saveSubject() when the user leaves the page: it saves as the save button does
            b.append("<script>function saveSubject() { document.getElementById('save').click(); }</script>");
            return html(paper.getString("examName"), b.toString(), null);
        }
        if (!name.equals("submit")) {
            return null;
        }
        if (sub != null && sub.getIntValue("completeFlag") == 1 || !homework && "save".equals(p.get("act"))) {
            return html("无法保存", "", "gclass://exam/error");
        }
        if (sub == null) {
            sub = new JSONObject(true);
            int id = 1500100;
            for (JSONObject o : st.list("submits")) {
                id = Math.max(id, o.getIntValue("submitId"));
            }
            sub.put("submitId", id + 1);
            sub.put("examId", paper.getIntValue("examId"));
            sub.put("userId", userId);
            sub.put("answers", new JSONObject(true));
            sub.put("scores", new JSONObject(true));
            sub.put("remarks", new JSONObject(true));
            st.seed.getJSONArray("submits").add(sub);
        }
        boolean subjective = false;
        for (JSONObject i : items(st, paper.get("examId"))) {
            String answer = p.get("a" + i.get("itemId"));
            sub.getJSONObject("answers").put(i.getString("itemId"), answer);
            subjective |= subjective(i);
            if (!subjective(i)) {
                sub.getJSONObject("scores").put(i.getString("itemId"), i.getString("correctList").equals(answer) ? i.getIntValue("itemScore") : 0);
            }
        }
        sub.put("submitTime", System.currentTimeMillis());
        if ("save".equals(p.get("act"))) {
            return html("已保存", "", "gclass://exam/endHomework");
        }
        sub.put("completeFlag", 1);
        sub.put("correctFlag", subjective ? 0 : -1);   // -1: nothing for a teacher to mark
        int score = score(st, sub, false);
        return homework ? html("已提交", "", "gclass://exam/endHomework")
                : html("已提交", "<p>客观题得分：" + score + "</p><a href=\"" + check + "\">查看答卷</a> <a href=\"gclass://exam/end\">返回</a>",
                "gclass://exam/score?score=" + score);
    }

    private static String html(String title, String body, String next) {
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>" + body
                + (next == null ? "" : "<script>location.href='" + next + "';</script>") + "</body></html>";
    }

    private static JSONObject paper(State st, Object examId) {
        JSONObject h = st.find("homework", "examId", examId);
        h = h != null ? h : st.find("exams", "examId", examId);
        return h != null ? h : st.find("liveExams", "examId", examId);
    }

    /** A homework of this teacher's, or a failure. */
    private static JSONObject own(State st, Object examId, JSONObject u) throws State.Fail {
        JSONObject h = st.find("homework", "examId", examId);
        if (h == null || !h.getString("userId").equals(u.getString("userId"))) {
            throw new State.Fail("not your homework");
        }
        return h;
    }

    /** A paper's questions; a lecture's test holds its own, numbered from 1. */
    private static List<JSONObject> items(State st, Object examId) {
        List<JSONObject> l = new ArrayList<>();
        JSONObject live = st.find("liveExams", "examId", examId);
        for (int n = 0; live != null && n < live.getJSONArray("items").size(); n++) {
            JSONObject i = live.getJSONArray("items").getJSONObject(n).clone();
            i.put("itemId", n + 1);
            l.add(i);
        }
        for (JSONObject i : st.list("items")) {
            if (i.getString("examId").equals(String.valueOf(examId))) {
                l.add(i);
            }
        }
        return l;
    }

    private static JSONObject submit(State st, Object examId, String userId) {
        for (JSONObject sub : st.list("submits")) {
            if (sub.getString("examId").equals(String.valueOf(examId)) && sub.getString("userId").equals(userId)) {
                return sub;
            }
        }
        return null;
    }

    /** Type 5 is a question a teacher marks; the others the server scores. */
    private static boolean subjective(JSONObject item) {
        return item.getIntValue("itemType") == 5;
    }

    /** -1 while not scored. */
    private static int myScore(JSONObject sub, JSONObject item) {
        Integer v = sub.getJSONObject("scores").getInteger(item.getString("itemId"));
        return v == null ? -1 : v;
    }

    /** The objective or subjective part of a submission's score. */
    private static int score(State st, JSONObject sub, boolean subjective) {
        int n = 0;
        for (JSONObject i : sub == null ? new ArrayList<JSONObject>() : items(st, sub.get("examId"))) {
            if (subjective(i) == subjective) {
                n += Math.max(0, myScore(sub, i));
            }
        }
        return n;
    }
}
