package stubs.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The routes of discover, browse, search and my lecture lists. */
final class DiscoverRoutes {
    static void register(Server s) {
        State st = s.state;
        s.route("live/getLectureSimple", (p, u) -> s.lecture(byLive(st, Server.need(p, "liveId")), u));
        // id 0: the top classes after an "all" row (the app takes row 0 as all), else the classes under id
        s.route("lecture/getLectureClassify", (p, u) -> {
            List<JSONObject> l = new ArrayList<>();
            String id = Server.need(p, "id");
            if (id.equals("0")) {
                l.add(JSONObject.parseObject("{\"id\":0,\"name\":\"全部\"}"));
            }
            for (JSONObject c : st.list("classifies")) {
                if (c.getString("parentId").equals(id)) {
                    l.add(c);
                }
            }
            return l;
        });
        // live 0 all, 1 live and upcoming, 2 recorded; order 0 live first, 1 newest, 2 most joined, 3 most praised
        s.route("lecture/getLectureListEX", (p, u) -> {
            String key = searched(st, p, u);
            int live = Server.num(p, "live", 0), classify = Server.num(p, "classifyId", 0), circle = Server.num(p, "circleId", 0);
            boolean member = circle > 0 && st.member(s.circle(p), u.getString("userId")) != null;
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject x : st.list("lectures")) {
                JSONObject c = st.find("classifies", "id", x.get("classifyId"));
                boolean in = circle == 0 || x.getJSONArray("circleIds").contains(circle);
                if (in && (member || x.getIntValue("publicFlag") == 1) && x.getString("name").contains(key)
                        && (live == 0 || (live == 1) == (x.getIntValue("state") != 1))
                        && (classify == 0 || c != null && (c.getIntValue("id") == classify || c.getIntValue("parentId") == classify))) {
                    l.add(s.lecture(x, u));
                }
            }
            String by = new String[]{"starttime", "starttime", "joinnum", "praisepoint"}[Math.min(3, Math.max(0, Server.num(p, "order", 0)))];
            Comparator<JSONObject> cmp = Comparator.comparingLong((JSONObject x) -> x.getLongValue(by)).reversed();
            if (Server.num(p, "order", 0) == 0) {
                cmp = Comparator.comparingInt((JSONObject x) -> Arrays.asList(2, 3, 1).indexOf(x.getIntValue("state"))).thenComparing(cmp);
            }
            l.sort(cmp);
            return lectures(l, p);
        });
        s.route("keyword/getHot", (p, u) -> {
            Map<String, Integer> n = new LinkedHashMap<>();
            for (JSONObject k : st.list("keywords")) {
                n.merge(k.getString("keyword"), 1, Integer::sum);
            }
            List<JSONObject> l = new ArrayList<>();
            n.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                    .forEach(e -> l.add(new JSONObject(Collections.<String, Object>singletonMap("keyword", e.getKey()))));
            return Server.page(l, p);
        });
        s.route("keyword/getHistory", (p, u) -> {
            List<JSONObject> l = new ArrayList<>();
            List<String> seen = new ArrayList<>();
            List<JSONObject> all = st.list("keywords");
            Collections.reverse(all);
            for (JSONObject k : all) {
                if (k.getString("userId").equals(u.getString("userId")) && !seen.contains(k.getString("keyword"))) {
                    seen.add(k.getString("keyword"));
                    l.add(k);
                }
            }
            List<String> words = new ArrayList<>();
            Server.page(l, p).forEach(k -> words.add(k.getString("keyword")));
            return words;
        });
        // true while the item still has to be bought: it has a price and this user holds no trade for it
        s.route("trade/userIsTrade", (p, u) -> {
            int type = Server.num(p, "itemType", 0);
            String key = type == 3 ? "circleId" : "id";
            JSONObject item = type < 1 || type > 3 ? null : st.find(new String[]{"lectures", "topics", "circles"}[type - 1], key, Server.need(p, "itemId"));
            if (item == null) {
                throw new State.Fail("no such item");
            }
            return item.getDoubleValue("price") > 0 && !st.traded(u.getString("userId"), type, item.get(key));
        });
        s.route("user/getUserLearningHistory", (p, u) -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject h : history(st, u)) {
                JSONObject v = s.lecture(byLive(st, h.getString("liveId")), u);
                v.put("learningTime", h.getLongValue("learningTime") * 1000);   // kept in seconds, as the app sends it; read in ms
                v.put("totalTime", v.getLongValue("endtime") - v.getLongValue("starttime"));
                l.add(v);
            }
            return Server.page(l, p);
        });
        // the lectures I take part in: learned in or bought
        s.route("lecture/myLecture", (p, u) -> {
            List<JSONObject> l = new ArrayList<>();
            List<JSONObject> learned = history(st, u);
            for (JSONObject x : st.list("lectures")) {
                boolean in = st.traded(u.getString("userId"), 1, x.get("id"));
                for (JSONObject h : learned) {
                    in |= h.getString("liveId").equals(x.getString("liveId"));
                }
                if (in) {
                    l.add(s.lecture(x, u));
                }
            }
            return lectures(l, p);
        });
        s.route("favorite/getFavorites", (p, u) -> Server.page(favorites(s, u, 0), p));
        // liveFlag 1: live and upcoming lectures among the favourites, 2: recorded ones
        s.route("lecture/sortCollectLecture", (p, u) -> lectures(favorites(s, u, Server.num(p, "liveFlag", 0)), p));
        s.route("favorite/addFavorite", (p, u) -> {
            JSONObject x = byLive(st, Server.need(p, "liveId"));
            if (favorites(s, u, 0).stream().noneMatch(f -> f.getString("liveId").equals(x.getString("liveId")))) {
                JSONObject f = new JSONObject(true);
                f.put("userId", u.getString("userId"));
                f.put("liveId", x.getIntValue("liveId"));
                st.seed.getJSONArray("favorites").add(f);
            }
            return true;
        });
        s.route("favorite/deleteFavorite", (p, u) -> {
            List<String> ids = Arrays.asList(Server.need(p, "liveIds").split(","));
            return st.seed.getJSONArray("favorites").removeIf(f -> ((JSONObject) f).getString("userId").equals(u.getString("userId"))
                    && ids.contains(((JSONObject) f).getString("liveId")));
        });
    }

    static JSONObject byLive(State st, String liveId) throws State.Fail {
        JSONObject x = st.find("lectures", "liveId", liveId);
        if (x == null) {
            throw new State.Fail("no such lecture");
        }
        return x;
    }

    /** The keyword of a search, kept as this user's search history (and counted for the hot words). */
    static String searched(State st, Map<String, String> p, JSONObject u) {
        String key = p.getOrDefault("keyword", "").trim();
        if (!key.isEmpty()) {
            JSONObject k = new JSONObject(true);
            k.put("userId", u.getString("userId"));
            k.put("keyword", key);
            st.seed.getJSONArray("keywords").add(k);
        }
        return key;
    }

    private static Object lectures(List<JSONObject> l, Map<String, String> p) throws State.Fail {
        return Collections.singletonMap("lectureList", Server.page(l, p));
    }

    /** This user's learning records, latest first, one for each lecture: the seeded ones, then those of this run. */
    private static List<JSONObject> history(State st, JSONObject u) {
        List<JSONObject> all = st.list("history"), l = new ArrayList<>();
        all.addAll(st.learning);
        Collections.reverse(all);
        List<String> seen = new ArrayList<>();
        for (JSONObject h : all) {
            if (h.getString("userId").equals(u.getString("userId")) && st.find("lectures", "liveId", h.get("liveId")) != null && !seen.contains(h.getString("liveId"))) {
                seen.add(h.getString("liveId"));
                l.add(h);
            }
        }
        return l;
    }

    /** This user's favourite lectures, latest first; liveFlag 1 keeps the live and upcoming ones, 2 the recorded ones. */
    private static List<JSONObject> favorites(Server s, JSONObject u, int liveFlag) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject f : s.state.list("favorites")) {
            JSONObject x = s.state.find("lectures", "liveId", f.get("liveId"));
            if (f.getString("userId").equals(u.getString("userId")) && x != null && (liveFlag == 0 || (liveFlag == 1) == (x.getIntValue("state") != 1))) {
                l.add(0, s.lecture(x, u));
            }
        }
        return l;
    }
}
