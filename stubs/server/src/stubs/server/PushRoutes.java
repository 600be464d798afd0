package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The routes of push messages, shared links and notifications. */
final class PushRoutes {
    static void register(Server s) {
        // the message centre: my unread messages of the asked types newer than the one I have, newest first
        // (the app marks one read when the user reads or deletes it: it keeps the read ones itself)
        s.route("message/getSystemMsg", (p, u) -> {
            Set<String> types = new HashSet<>(Arrays.asList(Server.need(p, "typeList").split(",")));
            long after = p.containsKey("messageId") ? Long.parseLong(p.get("messageId")) : -1;
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject m : mine(s, u)) {
                if (types.contains(m.getString("type")) && m.getLongValue("messageId") > after && !m.getBooleanValue("isRead")) {
                    l.add(message(m));
                }
            }
            l.sort(Comparator.comparingLong((JSONObject m) -> m.getLongValue("messageId")).reversed());
            return Server.page(l, p);
        });
        s.route("message/readMessage", (p, u) -> {
            for (JSONObject m : listed(s, u, p)) {
                m.put("isRead", true);
            }
            return true;
        });
        s.route("message/deleteMessage", (p, u) -> {
            s.state.seed.getJSONArray("messages").removeAll(listed(s, u, p));
            return true;
        });
        // where a notification, a reminder or a message's link leads: the lecture's state, its goods; a deleted one says so
        s.route("live/getLiveState", (p, u) -> {
            JSONObject x = s.state.find("lectures", "liveId", Server.need(p, "liveId"));
            JSONObject v = new JSONObject(true);
            v.put("state", x == null ? 0 : x.getIntValue("state"));
            v.put("goodsId", x == null ? 0 : x.getLongValue("goodsId"));
            v.put("isdelete", x == null);
            return v;
        });
    }

    private static List<JSONObject> mine(Server s, JSONObject u) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject m : s.state.list("messages")) {
            if (m.getString("toUserId").equals(u.getString("userId"))) {
                l.add(m);
            }
        }
        return l;
    }

    /** My messages named in messageIdList ("7,9"); none named means all of mine. */
    private static List<JSONObject> listed(Server s, JSONObject u, Map<String, String> p) {
        String ids = p.get("messageIdList");
        List<String> named = ids == null || ids.isEmpty() ? null : Arrays.asList(ids.split(","));
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject m : mine(s, u)) {
            if (named == null || named.contains(m.getString("messageId"))) {
                l.add(m);
            }
        }
        return l;
    }

    /** A message as the app's PushMessage reads it: its content a JSON text. */
    private static JSONObject message(JSONObject m) {
        JSONObject v = m.clone();
        v.put("userId", m.getString("toUserId"));
        Object content = m.get("content");
        v.put("content", content instanceof String ? content : JSON.toJSONString(content));
        return v;
    }
}
