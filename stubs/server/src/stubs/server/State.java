package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the app server's data store: the lists of the seed file (users, circles, lectures, topics, exams,
 * ads, versions, messages, invites, trades, files), plus what the running server makes: SMS codes, tokens,
 * logins, uploads, logs and learning time. Callers hold its lock.
 */
class State {
    static class Fail extends Exception {
        Fail(String msg) {
            super(msg);
        }
    }

    final JSONObject seed;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, JSONObject> codes = new HashMap<>();   // phone -> {code, expires}
    private final Map<String, JSONObject> tokens = new HashMap<>();  // token -> {userId, expires}
    private final Map<String, String> serials = new HashMap<>();     // userId -> device of the last login
    final Map<String, String> clientIds = new HashMap<>();           // userId -> push client id
    final Map<String, byte[]> files = new HashMap<>();               // download path -> bytes
    final List<JSONObject> logs = new ArrayList<>();
    final List<JSONObject> learning = new ArrayList<>();
    final JSONObject chat = new JSONObject();                        // the server's own chat account {userId, password}

    State(Path seedFile) {
        try {
            seed = JSON.parseObject(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("seed " + seedFile.toAbsolutePath(), e);
        }
        JSONObject seeded = seed.getJSONObject("files");
        if (seeded != null) {
            for (String path : seeded.keySet()) {
                files.put(path, seeded.getString(path).getBytes(StandardCharsets.UTF_8));
            }
        }
        for (JSONObject user : list("users")) {
            registerChat(user);
        }
        chat.put("userId", "server");
        chat.put("password", Long.toHexString(random.nextLong()));
        registerChat(chat);
    }

    List<JSONObject> list(String name) {
        List<JSONObject> l = new ArrayList<>();
        if (seed.getJSONArray(name) != null) {
            for (Object o : seed.getJSONArray(name)) {
                l.add((JSONObject) o);
            }
        }
        return l;
    }

    JSONObject find(String list, String key, Object value) {
        for (JSONObject o : list(list)) {
            if (String.valueOf(o.get(key)).equals(String.valueOf(value))) {
                return o;
            }
        }
        return null;
    }

    /** "Sends" a fresh six-digit code to the phone's inbox. */
    void sendCode(String phone) {
        JSONObject sms = new JSONObject();
        sms.put("code", String.format("%06d", random.nextInt(1000000)));
        sms.put("expires", System.currentTimeMillis() + seed.getLongValue("smsSeconds") * 1000L);
        codes.put(phone, sms);
    }

    String lastSms(String phone) {
        JSONObject sms = codes.get(phone);
        return sms == null ? null : sms.getString("code");
    }

    /** Checks the code, makes the user on first login, and hands out a new token (the phone's old one stops working). */
    JSONObject login(String phone, String code, String serial) throws Fail {
        useCode(phone, code);
        JSONObject user = find("users", "telephone", phone);
        if (user == null) {
            user = addUser(phone, phone.length() > 7 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone);
        }
        return session(user, serial);
    }

    /** Checks the code last sent to the phone and uses it up. */
    void useCode(String phone, String code) throws Fail {
        JSONObject sms = codes.get(phone);
        if (sms == null || !sms.getString("code").equals(code) || sms.getLongValue("expires") < System.currentTimeMillis()) {
            throw new Fail("wrong or expired code");
        }
        codes.remove(phone);
    }

    /** A new user (phone may be null), with an account on the chat server. */
    JSONObject addUser(String phone, String nickName) {
        long id = 10000;
        for (JSONObject u : list("users")) {
            id = Math.max(id, u.getLongValue("userId"));
        }
        JSONObject user = new JSONObject(true);
        user.put("userId", String.valueOf(id + 1));
        user.put("telephone", phone);
        user.put("nickName", nickName);
        user.put("password", Long.toHexString(random.nextLong()));
        user.put("teacherFlag", 0);
        user.put("adminFlag", 0);
        seed.getJSONArray("users").add(user);
        registerChat(user);
        return user;
    }

    /** Ends the user's sessions. */
    void logout(String userId) {
        tokens.values().removeIf(t -> t.getString("userId").equals(userId));
    }

    /** A new token for the user on this phone (the phone's old one stops working, another phone's lives on), as the login answers it. */
    JSONObject session(JSONObject user, String serial) {
        String userId = user.getString("userId");
        tokens.values().removeIf(t -> t.getString("userId").equals(userId) && Objects.equals(serial, t.getString("serial")));
        String token = UUID.randomUUID().toString().replace("-", "");
        JSONObject t = new JSONObject();
        t.put("userId", userId);
        t.put("serial", serial);
        t.put("expires", System.currentTimeMillis() + seed.getLongValue("tokenSeconds") * 1000L);
        tokens.put(token, t);
        serials.put(userId, serial);
        JSONObject r = new JSONObject(true);
        r.put("userId", userId);
        r.put("access_token", token);
        r.put("expires_in", seed.getLongValue("tokenSeconds"));
        r.put("nickName", user.getString("nickName"));
        r.put("password", user.getString("password"));
        r.put("telephone", user.getString("telephone"));
        r.put("openid", user.getString("openid"));
        r.put("unionid", user.getString("unionid"));
        JSONObject login = new JSONObject();
        login.put("offlineTime", user.getLongValue("offlineTime"));
        r.put("login", login);
        return r;
    }

    /** The user a live token belongs to, else null. */
    JSONObject userByToken(String token) {
        JSONObject t = token == null ? null : tokens.get(token);
        if (t == null || t.getLongValue("expires") < System.currentTimeMillis()) {
            return null;
        }
        return find("users", "userId", t.getString("userId"));
    }

    /** tokenExists 1 while the token lives; serialStatus 2 while the last login came from this device, else 1. */
    JSONObject loginAuto(String token, String userId, String serial) {
        JSONObject user = userByToken(token);
        String last = serials.get(userId);
        JSONObject r = new JSONObject(true);
        r.put("tokenExists", user != null && user.getString("userId").equals(userId) ? 1 : 0);
        r.put("serialStatus", last == null || last.equals(serial) ? 2 : 1);
        return r;
    }

    /** The user's membership of the circle ({userId, startTime, endTime}), else null. */
    JSONObject member(JSONObject circle, String userId) {
        for (Object m : circle.getJSONArray("members")) {
            if (((JSONObject) m).getString("userId").equals(userId)) {
                return (JSONObject) m;
            }
        }
        return null;
    }

    boolean traded(String userId, int itemType, Object itemId) {
        for (JSONObject t : list("trades")) {
            if (t.getString("userId").equals(userId) && t.getIntValue("itemType") == itemType
                    && t.getString("itemId").equals(String.valueOf(itemId))) {
                return true;
            }
        }
        return false;
    }

    /** Gives the user an account on the chat server, when a prosody config is named. */
    private void registerChat(JSONObject user) {
        String cfg = System.getProperty("stubs.prosody.config", System.getenv("STUBS_PROSODY_CONFIG"));
        if (cfg == null || cfg.isEmpty()) {
            return;
        }
        try {
            Process p = new ProcessBuilder("prosodyctl", "--config", cfg, "register", user.getString("userId"),
                    Server.XMPP_DOMAIN, user.getString("password")).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (!p.waitFor(30, TimeUnit.SECONDS) || p.exitValue() != 0) {
                System.err.println("stubs.server: prosodyctl register " + user.getString("userId") + ": " + out);
            }
        } catch (IOException | InterruptedException e) {
            System.err.println("stubs.server: prosodyctl: " + e);
        }
    }
}
