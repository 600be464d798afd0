/*
 * Registers the buying, gift, coupon and order routes on the Server, all working over the shared
 * State lists of orders, trades, lectures, topics, circles and comments. order() looks up the
 * goods in lectures, topics and circles, in that order. When a cycle is given, it picks the
 * matching duration term. It prices with the promotion price when that is above zero. It then
 * appends an unpaid order whose id is 1700001 plus the number of existing orders. mine() limits
 * order lookups to the caller's own orders, and view() adds limitTime, which is true once paid or
 * within 30 minutes of submission. Nothing in this file sets payState to 1, so the query routes
 * report unpaid, and coupon info fails unless the seed already holds a paid order.
 */
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The routes of buying, gifts and coupons, activation codes, orders. The payment services answer unpaid, so
 * an order stays unpaid and its item locked; an activation code is always refused.
 */
final class PayRoutes {
    private static final String[] ITEMS = {"lectures", "topics", "circles"};
    private static final String[] KEYS = {"id", "id", "circleId"};
    private static final long PAY_LIMIT_MS = 30 * 60 * 1000L;

    static void register(Server s) {
        State st = s.state;
        // the way this user last paid for the goods, WeChat Pay when he never ordered them
        s.route("trade/getPayType", (p, u) -> {
            String goodsId = Server.need(p, "goodsId");
            boolean known = false;
            for (String items : ITEMS) {
                known |= st.find(items, "goodsId", goodsId) != null;
            }
            if (!known) {
                throw new State.Fail("no such goods");
            }
            JSONObject v = new JSONObject(true);
            v.put("payType", 1);
            for (JSONObject o : st.list("orders")) {
                if (o.getString("goodsId").equals(goodsId) && o.getString("userId").equals(u.getString("userId"))) {
                    v.put("payType", o.getIntValue("payType"));
                }
            }
            return v;
        });
        s.route("trade/createOdrer", (p, u) -> order(st, u, p, 1).getString("orderId"));
        // a gift: type 4, of totalNumber pieces, each giving the item for invalidTime months (a circle: its cycle)
        s.route("trade/buyGoodsCoupon", (p, u) -> {
            JSONObject o = order(st, u, p, Math.max(1, Server.num(p, "totalNumber", 1)));
            o.put("gift", true);
            o.put("itemType", 4);
            o.put("duration", p.containsKey("invalidTime") ? Server.num(p, "invalidTime", 1) : months(o.getString("cycle")));
            JSONObject v = new JSONObject(true);
            v.put("orderId", o.get("orderId"));
            v.put("templetId", o.get("templetId"));
            return v;
        });
        s.route("weChatPay/order", (p, u) -> {
            JSONObject o = mine(st, u, Server.need(p, "orderId"));
            JSONObject v = new JSONObject(true);
            v.put("prepayId", "wx" + o.getString("orderId"));
            v.put("body", p.get("subject"));
            return v;
        });
        s.route("trade/payOrder", (p, u) -> {
            JSONObject o = mine(st, u, Server.need(p, "orderId"));
            JSONObject v = new JSONObject(true);
            v.put("body", "out_trade_no=" + o.getString("orderId") + "&total_amount=" + o.get("orderPrice"));
            return v;
        });
        // no payment reaches this server, so the order is as unpaid as it was
        s.route("weChatPay/queryOrder", (p, u) -> {
            JSONObject v = new JSONObject(true);
            v.put("payState", mine(st, u, Server.need(p, "orderId")).getIntValue("payState") == 1 ? "SUCCESS" : "NOTPAY");
            return v;
        });
        s.route("trade/queryOrder", (p, u) -> {
            JSONObject v = new JSONObject(true);
            v.put("tradeStatus", mine(st, u, Server.need(p, "outTradeNo")).getIntValue("payState") == 1 ? "TRADE_SUCCESS" : "WAIT_BUYER_PAY");
            return v;
        });
        s.route("trade/getOrderInfo", (p, u) -> view(mine(st, u, Server.need(p, "orderId"))));
        s.route("trade/getMyOrders", (p, u) -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject o : st.list("orders")) {
                if (o.getString("userId").equals(u.getString("userId"))
                        && (!p.containsKey("payState") || o.getString("payState").equals(p.get("payState")))) {
                    l.add(0, view(o));
                }
            }
            return Server.page(l, p);
        });
        s.route("trade/myGoods", (p, u) -> {
            int type = Server.num(p, "itemType", 1);
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject t : st.list("trades")) {
                if (t.getString("userId").equals(u.getString("userId")) && t.getIntValue("itemType") == type) {
                    JSONObject x = st.find(ITEMS[type - 1], KEYS[type - 1], t.get("itemId"));
                    if (x != null) {
                        JSONObject v = x.clone();
                        v.put("itemId", t.get("itemId"));
                        v.put("name", x.getString(type == 2 ? "title" : "name"));
                        l.add(v);
                    }
                }
            }
            return Server.page(l, p);
        });
        s.route("trade/selectMyCoupon", (p, u) -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject o : st.list("orders")) {
                if (o.getString("userId").equals(u.getString("userId")) && o.getBooleanValue("gift") && o.getIntValue("payState") == 1) {
                    l.add(o);
                }
            }
            return Server.page(l, p);
        });
        // a paid gift's coupons, one a piece: what they give, and none redeemed (every activation code is refused)
        s.route("trade/selectCouponInfo", (p, u) -> {
            JSONObject o = null;
            for (JSONObject x : st.list("orders")) {
                if (x.getString("templetId").equals(Server.need(p, "templetId")) && x.getString("userId").equals(u.getString("userId"))) {
                    o = x;
                }
            }
            if (o == null || o.getIntValue("payState") != 1) {
                throw new State.Fail("订单未支付");
            }
            JSONObject good = new JSONObject(true);
            good.put("name", o.get("name"));
            good.put("itemId", o.get("itemId"));
            good.put("itemType", o.get("limitType"));
            good.put("duration", o.get("cycle"));
            good.put("maxNum", o.get("maxNum"));
            good.put("nowNum", o.get("nowNum"));   // the pieces left
            List<JSONObject> coupons = new ArrayList<>();
            for (int i = 1; i <= o.getIntValue("maxNum"); i++) {
                JSONObject c = new JSONObject(true);
                c.put("couponId", o.getString("orderId") + String.format("%03d", i));
                c.put("userId", 0);
                coupons.add(c);
            }
            JSONObject v = new JSONObject(true);
            v.put("couponId", o.get("orderId"));
            v.put("good", good);
            v.put("list", Server.page(coupons, p));
            return v;
        });
        // the pay screens' grade line: how many graded comments the lecture has, and their average
        s.route("comment/getLiveCommentInfo", (p, u) -> {
            int count = 0, sum = 0;
            for (JSONObject c : st.list("comments")) {
                if (c.getString("liveId").equals(Server.need(p, "liveId")) && c.getLongValue("parentId") == 0) {
                    count++;
                    sum += c.getIntValue("grade");
                }
            }
            JSONObject v = new JSONObject(true);
            v.put("commentCount", count);
            v.put("commentAvg", count == 0 ? 0 : Math.round(10.0 * sum / count) / 10.0);
            JSONArray l = new JSONArray();
            l.add(v);
            return l;
        });
        // the paid circles and topics that hold a lecture (itemType 1) or a topic (2): the other ways to buy it
        s.route("trade/selectReminding", (p, u) -> {
            int type = Server.num(p, "itemType", 1);
            String itemId = Server.need(p, "itemId");
            JSONObject item = st.find(ITEMS[type - 1], KEYS[type - 1], itemId);
            JSONArray circles = new JSONArray(), themes = new JSONArray();
            for (JSONObject c : st.list("circles")) {
                boolean holds = item != null && (type == 1 ? item.getJSONArray("circleIds").contains(c.getIntValue("circleId"))
                        : c.getIntValue("circleId") == item.getIntValue("circleId"));
                if (holds && c.getDoubleValue("price") > 0) {
                    JSONObject v = new JSONObject(true);
                    v.put("circleId", c.get("circleId"));
                    v.put("circleName", c.get("name"));
                    v.put("circlePrice", c.get("price"));
                    v.put("goodsId", c.get("goodsId"));
                    v.put("memberTrade", st.traded(u.getString("userId"), 3, c.get("circleId")) ? 1 : 0);
                    circles.add(v);
                }
            }
            for (JSONObject t : st.list("topics")) {
                JSONArray lectures = t.getJSONArray("lectureIds");
                if (type == 1 && lectures != null && lectures.contains(Integer.valueOf(itemId)) && t.getDoubleValue("price") > 0) {
                    JSONObject v = new JSONObject(true);
                    v.put("themeId", t.get("id"));
                    v.put("themeName", t.get("title"));
                    v.put("themePrice", t.get("price"));
                    v.put("promotionPrice", t.get("promotionPrice"));
                    v.put("goodsId", t.get("goodsId"));
                    v.put("circleId", t.get("circleId"));
                    v.put("themeType", t.get("themeType"));
                    v.put("memberTrade", st.traded(u.getString("userId"), 2, t.get("id")) ? 1 : 0);
                    themes.add(v);
                }
            }
            JSONObject v = new JSONObject(true);
            v.put("circleList", circles);
            v.put("themeList", themes);
            return v;
        });
        // the pay screens' 'belongs to' lists: the circle that holds a topic, the topics that hold a lecture
        s.route("theme/getThemeCircle", (p, u) -> {
            JSONObject t = st.find("topics", "id", Server.need(p, "themeId"));
            List<JSONObject> l = new ArrayList<>();
            JSONObject c = t == null ? null : st.find("circles", "circleId", t.get("circleId"));
            if (c != null) {
                l.add(s.circle(c, u));
            }
            return Server.page(l, p);
        });
        s.route("theme/getlectureTheme", (p, u) -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject t : st.list("topics")) {
                if (t.getJSONArray("lectureIds").contains(Integer.valueOf(Server.need(p, "lectureId")))) {
                    JSONObject v = t.clone();
                    s.trade(v, u, 2, t.get("id"));
                    l.add(v);
                }
            }
            return Server.page(l, p);
        });
        s.route("trade/telephoneActivate", (p, u) -> {
            throw new State.Fail("激活码无效");
        });
    }

    /** A new unpaid order for the goods, of number pieces, at the chosen term's (cycle) or the item's price, its promotion price first. */
    private static JSONObject order(State st, JSONObject u, java.util.Map<String, String> p, int number) throws State.Fail {
        String goodsId = Server.need(p, "goodsId");
        for (int type = 1; type <= 3; type++) {
            JSONObject x = st.find(ITEMS[type - 1], "goodsId", goodsId);
            if (x != null) {
                JSONObject term = x;
                if (p.containsKey("cycle") && x.getJSONArray("durations") != null) {
                    term = null;
                    for (Object d : x.getJSONArray("durations")) {
                        term = ((JSONObject) d).getString("duration").equals(p.get("cycle")) ? (JSONObject) d : term;
                    }
                    if (term == null) {
                        throw new State.Fail("no such term");
                    }
                }
                double price = term.getDoubleValue("promotionPrice") > 0 ? term.getDoubleValue("promotionPrice") : term.getDoubleValue("price");
                JSONArray orders = st.seed.getJSONArray("orders");
                JSONObject o = new JSONObject(true);
                o.put("orderId", String.valueOf(1700001 + orders.size()));
                o.put("templetId", 1700001 + orders.size());
                o.put("userId", u.getString("userId"));
                o.put("goodsId", x.get("goodsId"));
                o.put("itemId", x.get(KEYS[type - 1]));
                o.put("itemType", type);
                o.put("limitType", type);
                o.put("limitGoods", x.get(KEYS[type - 1]));
                o.put("cycle", p.get("cycle"));
                o.put("name", x.getString(type == 2 ? "title" : "name"));
                o.put("templetName", o.get("name"));
                o.put("nowNum", number);
                o.put("price", price);
                o.put("goodsValue", term.getDoubleValue("price") * number);
                o.put("promotionPrice", term.getDoubleValue("promotionPrice"));
                o.put("orderPrice", price * number);
                o.put("payments", price * number);
                o.put("payType", Server.num(p, "payType", 1));
                o.put("payState", 0);
                o.put("state", 1);
                o.put("maxNum", number);
                o.put("submitTime", System.currentTimeMillis());
                orders.add(o);
                return o;
            }
        }
        throw new State.Fail("no such goods");
    }

    /** The months of a cycle: "y1" 12, "m6" 6, days none. */
    private static int months(String cycle) {
        return cycle == null || cycle.length() < 2 ? 0 : Integer.parseInt(cycle.substring(1)) * (cycle.startsWith("y") ? 12 : cycle.startsWith("m") ? 1 : 0);
    }

    /** An order as the app reads it: an unpaid one can be paid within half an hour of its submission. */
    private static JSONObject view(JSONObject o) {
        JSONObject v = o.clone();
        v.put("limitTime", o.getIntValue("payState") == 1 || System.currentTimeMillis() - o.getLongValue("submitTime") < PAY_LIMIT_MS);
        return v;
    }

    private static JSONObject mine(State st, JSONObject u, String orderId) throws State.Fail {
        JSONObject o = st.find("orders", "orderId", orderId);
        if (o == null || !o.getString("userId").equals(u.getString("userId"))) {
            throw new State.Fail("no such order");
        }
        return o;
    }
}
