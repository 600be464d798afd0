package stubs.server;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The routes of the account: third-party login, profile, phone and WeChat binding, settings. */
final class AccountRoutes {
    static void register(Server s) {
        State st = s.state;
        // a partner app's login: the user it knows by authorizeId, made on first use with the phone it vouches for (if free)
        s.open("user/loginWithThirdParty", (p, u) -> {
            JSONObject user = st.find("users", "authorizeId", Server.need(p, "authorizeId"));
            if (user == null) {
                String phone = p.get("telephone") == null || st.find("users", "telephone", p.get("telephone")) != null ? null : p.get("telephone");
                String nick = p.get("nickname");
                user = st.addUser(phone, nick == null || nick.isEmpty() ? p.get("authorizeId") : nick);
                user.put("authorizeId", p.get("authorizeId"));
                user.put("name", p.get("name"));
            }
            return st.session(user, p.get("serial"));
        });
        s.open("user/checkMessage", (p, u) -> {
            st.useCode(Server.need(p, "telephone"), Server.need(p, "code"));
            return null;
        });
        s.route("user/logout", (p, u) -> {
            st.logout(u.getString("userId"));
            return true;
        });
        s.route("user/update", (p, u) -> {
            for (String[] f : new String[][]{{"nickname", "nickName"}, {"autograph", "description"}, {"name", "name"},
                    {"introduce", "introduce"}, {"sex", "sex"}, {"provinceId", "provinceId"}, {"cityId", "cityId"}, {"job", "job"}}) {
                if (p.containsKey(f[0])) {
                    u.put(f[1], p.get(f[0]));
                }
            }
            JSONObject org = p.containsKey("organizationId") ? named(st, "organizations", p.get("organizationId")) : null;
            String orgName = org != null ? org.getString("name") : p.get("organization");
            if (orgName != null && !orgName.equals(u.getString("organization"))) {
                u.put("organization", orgName);
                u.put("organizationId", org == null ? 0 : org.getIntValue("id"));
                u.put("job", "");
            }
            if (p.containsKey("jobId")) {
                u.put("job", named(st, "jobs", p.get("jobId")).getString("name"));
            }
            return 1;
        });
        s.route("organization/getOrganization", (p, u) -> Server.page(matching(st, "organizations", p, null), p));
        s.route("organization/getJobOrOffice", (p, u) -> Server.page(matching(st, "jobs", p, p.get("creator")), p));
        // state 1 no account, 2 WeChat only, 3 WeChat and phone, 4 phone only, 5 the owner of a circle
        s.route("user/accountBindingState", (p, u) -> {
            JSONObject other = owner(st, p);
            JSONObject r = new JSONObject(true);
            r.put("state", other == null || other == u ? 1 : st.find("circles", "userId", other.get("userId")) != null ? 5
                    : other.getString("telephone") == null ? 2 : other.getString("unionid") == null ? 4 : 3);
            if (other != null) {
                r.put("nickname", other.get("nickName"));
                r.put("username", other.get("nickName"));
            }
            return r;
        });
        // type 0 binds the phone or WeChat account to this user, taking it (and its circles and purchases) from the
        // account that held it; type 1 unbinds WeChat
        s.route("user/mergeAccount", (p, u) -> {
            if ("1".equals(p.get("type"))) {
                if (u.getString("telephone") == null) {
                    throw new State.Fail("bind a phone first");
                }
                u.remove("openid");
                u.remove("unionid");
                return null;
            }
            JSONObject other = owner(st, p);
            if (other != null && other != u) {
                if (st.find("circles", "userId", other.get("userId")) != null) {
                    throw new State.Fail("the account manages a circle");
                }
                for (JSONObject c : st.list("circles")) {
                    JSONObject m = st.member(c, other.getString("userId"));
                    if (m != null && st.member(c, u.getString("userId")) == null) {
                        m.put("userId", u.getLongValue("userId"));
                    }
                }
                for (JSONObject t : st.list("trades")) {
                    if (t.getString("userId").equals(other.getString("userId"))) {
                        t.put("userId", u.get("userId"));
                    }
                }
                st.logout(other.getString("userId"));
                other.put("mergedInto", u.get("userId"));
                for (String k : new String[]{"telephone", "openid", "unionid"}) {
                    other.remove(k);
                }
            }
            if (p.containsKey("targetPhoneNum")) {
                u.put("telephone", p.get("targetPhoneNum"));
            } else {
                u.put("openid", Server.need(p, "targetOpenId"));
                u.put("unionid", Server.need(p, "targetUnionId"));
            }
            return null;
        });
    }

    /** The account holding the phone or WeChat account asked about, else null. */
    private static JSONObject owner(State st, Map<String, String> p) throws State.Fail {
        return p.containsKey("targetPhoneNum") ? st.find("users", "telephone", p.get("targetPhoneNum"))
                : st.find("users", "unionid", Server.need(p, "targetUnionId"));
    }

    private static JSONObject named(State st, String list, String id) throws State.Fail {
        JSONObject o = st.find(list, "id", id);
        if (o == null) {
            throw new State.Fail("no such item: " + id);
        }
        return o;
    }

    /** Items whose name holds the keyword (and of the organisation, and of the type, when asked). */
    private static List<JSONObject> matching(State st, String list, Map<String, String> p, String org) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : st.list(list)) {
            if (o.getString("name").contains(p.getOrDefault("keyword", "")) && (org == null || org.equals(o.getString("organizationId")))
                    && (p.get("type") == null || p.get("type").equals(o.getString("type")))) {
                l.add(o);
            }
        }
        return l;
    }

    /** The avatar upload (no envelope token: the app sends userId): stored where the app reads avatars. */
    static JSONObject avatar(State st, Map<String, String> p, Map<String, byte[]> files) {
        JSONObject r = new JSONObject(true);
        JSONObject user = st.find("users", "userId", p.get("userId"));
        byte[] file = files.isEmpty() ? null : files.values().iterator().next();
        if (user != null && file != null) {
            long id = user.getLongValue("userId");
            for (String kind : new String[]{"o", "t"}) {
                st.files.put("avatar/" + kind + "/" + id % 10000 + "/" + id + ".jpg", file);
            }
        }
        r.put("resultCode", user != null && file != null ? 1 : 0);
        return r;
    }

    /** The QR code of TEXT, SIZE pixels square, as a PNG (the QR card's outside drawing host); null for a bad request. */
    static byte[] qr(String text, String size) {
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, Integer.parseInt(size), Integer.parseInt(size));
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) {
                    img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
                }
            }
            return Server.png(img);
        } catch (WriterException | IllegalArgumentException e) {   // an empty t, a bad s
            return null;
        }
    }
}
