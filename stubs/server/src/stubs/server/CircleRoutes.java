package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** The routes of learning circles: detail, join and leave, create, invitations, join requests, announcements. */
final class CircleRoutes {
    static void register(Server s) {
        State st = s.state;
        // all circles, by level: top ones (level 0), or the children of parentId; subNum counts each one's children
        s.route("circle/getCircleListEx", (p, u) -> {
            String parent = p.getOrDefault("parentId", "0");
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject c : st.list("circles")) {
                if (c.getString("fatherId").equals(parent)) {
                    JSONObject v = s.circle(c, u);
                    int level = 0;
                    for (JSONObject f = c; f != null && f.getIntValue("fatherId") != 0; level++) {
                        f = st.find("circles", "circleId", f.get("fatherId"));
                    }
                    v.put("level", level);
                    v.put("subNum", st.list("circles").stream().filter(x -> x.getString("fatherId").equals(c.getString("circleId"))).count());
                    l.add(v);
                }
            }
            return Server.page(l, p);
        });
        // 2 joined, 1 request sent for the owner's review (circles that ask a reason: requestReason false), 0 not possible
        s.route("circle/applyJoinCircle", (p, u) -> {
            JSONObject c = s.circle(p);
            String userId = u.getString("userId");
            if (st.member(c, userId) != null || c.getIntValue("goodsId") > 0 && !st.traded(userId, 3, c.get("circleId"))) {
                return 0;
            }
            if (c.getBooleanValue("requestReason")) {
                join(c, userId);
                return 2;
            }
            JSONObject r = new JSONObject(true);
            r.put("requestId", 1000100 + st.list("joinRequests").size());
            r.put("circleId", c.getIntValue("circleId"));
            r.put("userId", u.getIntValue("userId"));
            r.put("remark", p.getOrDefault("remark", ""));
            r.put("requestTime", System.currentTimeMillis());
            r.put("result", 0);
            st.seed.getJSONArray("joinRequests").add(r);
            return 1;
        });
        s.route("circle/leaveCircle", (p, u) -> {
            JSONObject c = s.circle(p);
            JSONObject m = st.member(c, u.getString("userId"));
            if (m == null || c.getString("userId").equals(u.getString("userId"))) {
                return 0;
            }
            c.getJSONArray("members").remove(m);
            return 1;
        });
        s.route("circle/acceptJoinCircle", (p, u) -> answer(st, invite(st, u, "circleId", Server.need(p, "circleId")), 1, s.circle(p)));
        s.route("circle/refuseJoinCircle", (p, u) -> answer(st, invite(st, u, "circleId", Server.need(p, "circleId")), 2, null));
        s.route("circle/autoAcceptJoinCircle", (p, u) -> {
            JSONObject i = invite(st, u, "id", Server.need(p, "inviteId"));
            answer(st, i, 1, i == null ? null : st.find("circles", "circleId", i.get("circleId")));
            return null;
        });
        s.route("organization/acceptJoinOrganization", (p, u) -> {
            JSONObject i = invite(st, u, "id", Server.need(p, "id"));
            if (i != null && i.getIntValue("circleId") == 0) {
                u.put("organization", i.get("organizationName"));
                u.put("organizationId", i.get("organizationId"));
            }
            return answer(st, i != null && i.getIntValue("circleId") == 0 ? i : null, 1, null);
        });
        s.route("organization/refuseJoinOrganization", (p, u) -> {
            JSONObject i = invite(st, u, "id", Server.need(p, "id"));
            return answer(st, i != null && i.getIntValue("circleId") == 0 ? i : null, 2, null);
        });
        s.route("circle/addCreateCircleRequest", (p, u) -> {
            JSONObject r = new JSONObject(true);
            r.put("userId", u.getString("userId"));
            for (String k : new String[]{"contact", "telephone", "reason"}) {
                r.put(k, Server.need(p, k));
            }
            r.put("company", p.getOrDefault("company", ""));
            st.seed.getJSONArray("createRequests").add(r);
            return null;
        });
        // the join requests to the circles this user owns: sort 0 waiting, 1 answered
        s.route("user/getCircleMemberForApp", (p, u) -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject r : st.list("joinRequests")) {
                JSONObject c = st.find("circles", "circleId", r.get("circleId"));
                JSONObject who = st.find("users", "userId", r.get("userId"));
                if (c != null && who != null && c.getString("userId").equals(u.getString("userId"))
                        && (r.getIntValue("result") == 0) == "0".equals(p.get("sort"))) {
                    JSONObject v = r.clone();
                    v.put("circleName", c.get("name"));
                    v.put("name", who.get("nickName"));
                    l.add(v);
                }
            }
            l.sort(Comparator.comparingLong((JSONObject r) -> r.getLongValue("requestTime")).reversed());
            return Server.page(l, p);
        });
        // result 1 admits, 2 refuses, 3 deletes the request
        s.route("user/checkCircleMember", (p, u) -> {
            JSONObject r = st.find("joinRequests", "requestId", Server.need(p, "requestId"));
            JSONObject c = r == null ? null : st.find("circles", "circleId", r.get("circleId"));
            int result = Server.num(p, "result", 0);
            if (c == null || !c.getString("userId").equals(u.getString("userId")) || result < 1 || result > 3
                    || result < 3 && r.getIntValue("result") != 0) {
                throw new State.Fail("no such request waiting");
            }
            if (result == 3) {
                st.seed.getJSONArray("joinRequests").remove(r);
            } else {
                r.put("result", result);
                if (result == 1 && st.member(c, r.getString("userId")) == null) {
                    join(c, r.getString("userId"));
                }
            }
            return true;
        });
        // the membership terms a paid circle sells (duration m6, y1 ...)
        s.route("trade/getCircleDuration", (p, u) -> {
            JSONArray d = s.circle(p).getJSONArray("durations");
            return d == null ? new JSONArray() : d;
        });
        s.route("note/getNoteList", (p, u) -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject n : st.list("notes")) {
                if (n.getString("circleId").equals(Server.need(p, "circleId"))) {
                    JSONObject v = n.clone();
                    v.remove("content");
                    v.remove("readers");
                    v.put("isRead", n.getJSONArray("readers").contains(u.getIntValue("userId")));
                    l.add(v);
                }
            }
            l.sort(Comparator.comparingInt((JSONObject n) -> n.getIntValue("topFlag")).thenComparingLong(n -> n.getLongValue("publishTime")).reversed());
            return Server.page(l, p);
        });
        s.route("note/getOneNote", (p, u) -> {
            JSONObject n = st.find("notes", "id", Server.need(p, "noteId"));
            if (n == null) {
                throw new State.Fail("no such announcement");
            }
            if (!n.getJSONArray("readers").contains(u.getIntValue("userId"))) {
                n.getJSONArray("readers").add(u.getIntValue("userId"));
            }
            JSONObject v = n.clone();
            v.remove("readers");
            return v;
        });
    }

    private static void join(JSONObject c, String userId) {
        JSONObject m = new JSONObject(true);
        m.put("userId", Integer.parseInt(userId));
        c.getJSONArray("members").add(m);
    }

    /** The user's waiting invitation whose key has this value, else null. */
    private static JSONObject invite(State st, JSONObject u, String key, String value) {
        for (JSONObject i : st.list("invites")) {
            if (i.getString("toUserId").equals(u.getString("userId")) && i.getString(key).equals(value) && i.getIntValue("state") == 0) {
                return i;
            }
        }
        return null;
    }

    /** Answers the invitation (state 1 accepted, 2 refused; accepting a circle's makes a member): 1, or 0 when none waits. */
    private static int answer(State st, JSONObject i, int state, JSONObject circle) {
        if (i == null) {
            return 0;
        }
        i.put("state", state);
        if (circle != null && st.member(circle, i.getString("toUserId")) == null) {
            join(circle, i.getString("toUserId"));
        }
        return 1;
    }
}
