// STAND-IN for the app's backend server (the real one is not available here): it serves the
// endpoints under v1/user/api/ that the app calls, on 127.0.0.1 only, and keeps accounts, tokens,
// devices, log records, captchas and push tokens in memory, loaded from seed.json beside this file.
// Used by the tests and the start command (README); run alone with: java backend.BackendServer [port]
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Each request's query string and form body are decoded into one parameter map, with body values
 * replacing query values of the same name, and call picks the endpoint while holding the object's
 * lock, so it never overlaps the synchronized test hooks that read or change the same maps. The
 * endpoints that need a user first look up user_token in tokens, and answer 401 when it is unknown
 * or refuseTokens is set. Replies are JSON with state and reason; a "_status" entry is removed and
 * becomes the HTTP code, an unknown path gives 404, and any exception gives 500. Login compares
 * the "pw" parameter as sent with the SHA-256 hex of the seeded password, so the client must send
 * that hash. Log times are set when the seed is loaded, from each record's "ago" seconds, which
 * keeps the 24-hour and 7-day counts in deviceOut current.
 */
public class BackendServer {
    /** Where the seed is read from: this file's folder, from the project root. */
    public static final String SEED_FILE = "stubs/backend/seed.json";
    static final String API = "/v1/user/api/";
    static final String CAPTCHA_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    static class Account {
        int id;
        String user;
        String pwHash;
        float balance;
        JsonObject profile;
        List<Integer> devices = new ArrayList<>();
        /** Push token per installation (guid). */
        Map<String, String> pushTokens = new LinkedHashMap<>();
    }

    static class Device {
        JsonObject json;                       // as getdevices lists it, regstatus included
        List<JsonObject> log = new ArrayList<>(); // newest first
    }

    final HttpServer http;
    final Gson gson = new Gson();
    final SecureRandom random = new SecureRandom();
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<Integer, Device> devices = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();   // token -> user
    final Map<String, String> captchas = new HashMap<>(); // key -> code
    int nextAccountId = 1;
    int nextLogId = 1;
    int pushTokenUploads;

    BackendServer(int port, JsonObject seed) throws IOException {
        System.setProperty("java.awt.headless", "true");
        load(seed);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on 127.0.0.1 at the given port (0 = any free port) with the seed data. */
    public static BackendServer start(int port) throws IOException {
        try (Reader r = new InputStreamReader(Files.newInputStream(Paths.get(SEED_FILE)), StandardCharsets.UTF_8)) {
            return new BackendServer(port, JsonParser.parseReader(r).getAsJsonObject());
        }
    }

    /** The base address, ending in "/" (the app's UserApi.baseUrl). */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The captcha address (the app's UserApi.captchaUrl). */
    public String captchaUrl() {
        return url() + "v1/user/api/captcha";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend stand-in at " + server.url());
        Thread.currentThread().join();
    }

    // ---- for tests: state the app cannot reach ----

    /** Forgets every issued token, so the next call with one answers 401. */
    public synchronized void invalidateTokens() {
        tokens.clear();
    }

    /** When set, logins still succeed but every call with a token answers 401. */
    public volatile boolean refuseTokens;

    /** How many push-token uploads (setfcmtoken) the server has taken. */
    public synchronized int pushTokenUploads() {
        return pushTokenUploads;
    }

    /** Changes an account's password, as the website would; the app's stored one no longer logs in. */
    public synchronized void setPassword(String user, String password) {
        accounts.get(user).pwHash = sha256(password);
    }

    /** The push token last stored for the account, or null. */
    public synchronized String pushToken(String user) {
        Account a = accounts.get(user);
        String last = null;
        if (a != null) for (String t : a.pushTokens.values()) last = t;
        return last;
    }

    /** The code drawn into the captcha with this key, or null. */
    public synchronized String captchaCode(String key) {
        return captchas.get(key);
    }

    /** Takes a device on line (1) or off line (0); an off-line device refuses commands. */
    public synchronized void setDeviceStatus(int deviceId, int status) {
        Device d = devices.get(deviceId);
        d.json.addProperty("status", status);
        d.json.getAsJsonObject("regstatus").addProperty("status", status);
    }

    /** The device as getdevices lists it. */
    public synchronized String deviceJson(int deviceId) {
        return gson.toJson(deviceOut(devices.get(deviceId)));
    }

    // ---- seed ----

    void load(JsonObject seed) {
        long now = System.currentTimeMillis() / 1000L;
        for (JsonElement e : seed.getAsJsonArray("devices")) {
            JsonObject o = e.getAsJsonObject();
            Device d = new Device();
            List<JsonObject> log = new ArrayList<>();
            for (JsonElement l : o.remove("log").getAsJsonArray()) log.add(l.getAsJsonObject());
            log.sort((x, y) -> Long.compare(y.get("ago").getAsLong(), x.get("ago").getAsLong()));
            d.json = o;
            // the devices reported just now
            JsonObject rs = o.getAsJsonObject("regstatus");
            if (rs.has("st")) rs.getAsJsonObject("st").addProperty("dtime", now);
            if (rs.has("chiller")) rs.addProperty("last_event", now);
            int id = o.get("id").getAsInt();
            devices.put(id, d);
            for (JsonObject l : log) {
                JsonObject r = l.deepCopy();
                r.addProperty("unixtime", now - r.remove("ago").getAsLong());
                addLog(d, id, r);
            }
        }
        for (JsonElement e : seed.getAsJsonArray("accounts")) {
            JsonObject o = e.getAsJsonObject();
            Account a = new Account();
            a.id = o.get("id").getAsInt();
            a.user = o.get("user").getAsString();
            a.pwHash = sha256(o.get("password").getAsString());
            a.balance = o.get("balance").getAsFloat();
            a.profile = o.getAsJsonObject("profile");
            for (JsonElement id : o.getAsJsonArray("devices")) a.devices.add(id.getAsInt());
            accounts.put(a.user, a);
            nextAccountId = Math.max(nextAccountId, a.id + 1);
        }
    }

    void addLog(Device d, int deviceId, JsonObject r) {
        r.addProperty("id", nextLogId++);
        r.addProperty("deviceid", deviceId);
        d.log.add(0, r);
    }

    // ---- HTTP ----

    void handle(HttpExchange ex) throws IOException {
        int code = 200;
        JsonObject reply;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            try (InputStream in = ex.getRequestBody()) {
                parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), p);
            }
            synchronized (this) {
                reply = path.startsWith(API) ? call(path.substring(API.length()), p) : null;
            }
            if (reply == null) {
                code = 404;
                reply = fail("notfound");
            } else if (reply.has("_status")) {
                code = reply.remove("_status").getAsInt();
            }
        } catch (Exception e) {
            code = 500;
            reply = fail("error");
        }
        byte[] body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    JsonObject call(String endpoint, Map<String, String> p) throws Exception {
        switch (endpoint) {
            case "login": return login(p);
            case "register": return register(p);
            case "captcha": return captcha();
            case "passwordresetlink": return accounts.containsKey(p.get("un")) ? ok() : fail("nouser");
            case "logoutapp": return logoutApp(p);
            case "getdevices": case "getdevice": case "getlogrecords": case "executeCmd":
            case "setfcmtoken": case "getuserprofile":
                Account a = accounts.get(tokens.get(p.get("user_token")));
                if (a == null || refuseTokens) return unauthorized("token");
                switch (endpoint) {
                    case "getdevices": return userReply(a, null);
                    case "getdevice": return getDevice(a, p);
                    case "getlogrecords": return getLogRecords(a, p);
                    case "executeCmd": return executeCmd(a, p);
                    case "setfcmtoken": return setFcmToken(a, p);
                    default: return getUserProfile(a);
                }
            default: return null;
        }
    }

    JsonObject login(Map<String, String> p) {
        Account a = accounts.get(p.get("un"));
        if (a == null || !a.pwHash.equals(p.get("pw"))) {
            // refused with 401: the app shows its auth-fail dialog (and clears the stored session)
            return unauthorized("auth");
        }
        byte[] b = new byte[16];
        random.nextBytes(b);
        String token = hex(b);
        tokens.put(token, a.user);
        return userReply(a, token);
    }

    JsonObject register(Map<String, String> p) {
        String key = p.get("key");
        String code = key == null ? null : captchas.remove(key);
        if (code == null || !code.equalsIgnoreCase(p.get("code"))) return fail("captcha");
        String un = p.get("un");
        if (un == null || un.isEmpty() || p.get("pw") == null) return fail("data");
        if (accounts.containsKey(un)) return fail("existuser");
        Account a = new Account();
        a.id = nextAccountId++;
        a.user = un;
        a.pwHash = p.get("pw");
        a.profile = new JsonObject();
        a.profile.addProperty("name", un);
        a.profile.addProperty("isPersonal", true);
        accounts.put(un, a);
        return ok();
    }

    JsonObject captcha() throws IOException {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 6; i++) code.append(CAPTCHA_CHARS.charAt(random.nextInt(CAPTCHA_CHARS.length())));
        byte[] b = new byte[12];
        random.nextBytes(b);
        String key = hex(b);
        captchas.put(key, code.toString());
        JsonObject r = new JsonObject();
        r.addProperty("key", key);
        r.addProperty("image", Base64.getEncoder().encodeToString(drawCaptcha(code.toString())));
        return r;
    }

    byte[] drawCaptcha(String code) throws IOException {
        BufferedImage img = new BufferedImage(200, 70, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(235, 238, 242));
        g.fillRect(0, 0, 200, 70);
        g.setStroke(new BasicStroke(1.5f));
        for (int i = 0; i < 8; i++) {
            g.setColor(new Color(120 + random.nextInt(100), 120 + random.nextInt(100), 120 + random.nextInt(100)));
            g.drawLine(random.nextInt(200), random.nextInt(70), random.nextInt(200), random.nextInt(70));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 34));
        for (int i = 0; i < code.length(); i++) {
            Graphics2D c = (Graphics2D) g.create();
            c.translate(14 + i * 30, 48 + random.nextInt(8) - 4);
            c.rotate((random.nextInt(41) - 20) * Math.PI / 180);
            c.setColor(new Color(random.nextInt(90), random.nextInt(90), 60 + random.nextInt(120)));
            c.drawString(String.valueOf(code.charAt(i)), 0, 0);
            c.dispose();
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    JsonObject logoutApp(Map<String, String> p) {
        Account a = accounts.get(p.get("un"));
        if (a == null) return fail("nouser");
        a.pushTokens.remove(p.get("guid"));
        return ok();
    }

    JsonObject setFcmToken(Account a, Map<String, String> p) {
        String guid = p.get("guid"), token = p.get("fcmtoken");
        if (guid == null || token == null) return fail("data");
        a.pushTokens.remove(guid);
        a.pushTokens.put(guid, token);
        pushTokenUploads++;
        JsonObject r = ok();
        r.addProperty("fcmtoken", token);
        return r;
    }

    JsonObject getUserProfile(Account a) {
        JsonObject r = new JsonObject();
        r.add("profile", a.profile);
        return r;
    }

    /** The user reply of login and getdevices: state, token (login only), balance, devices. */
    JsonObject userReply(Account a, String token) {
        JsonObject r = ok();
        if (token != null) r.addProperty("token", token);
        r.addProperty("balance", a.balance);
        JsonArray list = new JsonArray();
        for (int id : a.devices) list.add(deviceOut(devices.get(id)));
        r.add("devices", list);
        return r;
    }

    JsonObject deviceOut(Device d) {
        JsonObject o = d.json.deepCopy();
        long now = System.currentTimeMillis() / 1000L;
        int day = 0, week = 0;
        for (JsonObject r : d.log) {
            long t = r.get("unixtime").getAsLong();
            if (t >= now - 86400L) day++;
            if (t >= now - 7 * 86400L) week++;
        }
        o.addProperty("log_count24", day);
        o.addProperty("log_count7", week);
        o.addProperty("log_count", d.log.size());
        return o;
    }

    Device owned(Account a, Map<String, String> p) {
        try {
            int id = Integer.parseInt(p.get("device_id"));
            return a.devices.contains(id) ? devices.get(id) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    JsonObject getDevice(Account a, Map<String, String> p) {
        Device d = owned(a, p);
        if (d == null) return fail("nodevice");
        JsonObject r = ok();
        r.addProperty("id", d.json.get("id").getAsInt());
        r.add("device", d.json.getAsJsonObject("regstatus").deepCopy());
        r.addProperty("balance", a.balance);
        return r;
    }

    JsonObject getLogRecords(Account a, Map<String, String> p) {
        Device d = owned(a, p);
        JsonObject r = new JsonObject();
        JsonArray data = new JsonArray();
        if (d != null) {
            int start = Math.max(0, parseInt(p.get("start"), 0));
            int length = Math.max(0, parseInt(p.get("length"), 20));
            for (int i = start; i < d.log.size() && i < start + length; i++) data.add(d.log.get(i));
            r.addProperty("count", d.log.size());
            r.addProperty("timezone", d.json.get("timezone").getAsInt());
        } else {
            r.addProperty("count", 0);
            r.addProperty("timezone", 0);
        }
        r.add("data", data);
        return r;
    }

    JsonObject executeCmd(Account a, Map<String, String> p) {
        Device d = owned(a, p);
        if (d == null) return refused("nodevice");
        if (d.json.get("status").getAsInt() != 1) return refused("offline");
        String cmd = p.get("device_cmd");
        JsonObject rs = d.json.getAsJsonObject("regstatus");
        long now = System.currentTimeMillis() / 1000L;
        JsonObject ack = new JsonObject();
        ack.addProperty("status", false);
        ack.addProperty("state", "ok");
        if (rs.has("st")) {
            // an I/O device: two characters, output 1 then output 2, "1" on and "0" off
            if (cmd == null || !cmd.matches("[01]{2}")) return refused("command");
            boolean o1 = cmd.charAt(0) == '1', o2 = cmd.charAt(1) == '1';
            JsonObject st = rs.getAsJsonObject("st");
            st.addProperty("gpio3", o1);
            st.addProperty("gpio4", o2);
            st.addProperty("dtime", now);
            JsonObject io = rs.getAsJsonObject("io");
            JsonObject r = new JsonObject();
            r.addProperty("otype", 2);
            r.addProperty("io", 0);
            r.addProperty("mask", (o1 ? 1 : 0) | (o2 ? 2 : 0));
            r.addProperty("direction", 1);
            r.addProperty("user_id", a.id);
            r.addProperty("unixtime", now);
            r.addProperty("note", label(io.getAsJsonObject("o1"), o1) + ", " + label(io.getAsJsonObject("o2"), o2));
            addLog(d, d.json.get("id").getAsInt(), r);
            ack.add("st", st.deepCopy());
        } else if (rs.has("chiller")) {
            // a chiller: Base64 of {"register":r, "value":v, "bit":b}
            JsonObject c;
            try {
                c = JsonParser.parseString(new String(Base64.getDecoder().decode(cmd), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (Exception e) {
                return refused("command");
            }
            int reg = c.get("register").getAsInt(), value = c.get("value").getAsInt(), bit = c.get("bit").getAsInt();
            JsonObject ch = rs.getAsJsonObject("chiller");
            if (reg == 0 && bit == -1) {
                ch.addProperty("r0_power", value != 0);
            } else if (reg == 1 && bit == -1) {
                ch.addProperty("r1_mode", value);
            } else if (reg == 2 && bit == -1) {
                ch.addProperty("r2_tempL", value & 0xFF);
                ch.addProperty("r2_tempH", (value >> 8) & 0xFF);
            } else if (reg == 5 && bit == 6) {
                ch.addProperty("r5_silent_mode", value != 0);
            } else {
                return refused("register");
            }
            rs.addProperty("last_event", now);
            ack.add("chiller", ch.deepCopy());
        } else {
            return refused("command");
        }
        JsonObject r = ok();
        r.addProperty("ack", "CMD:ACK[" + Base64.getEncoder().encodeToString(gson.toJson(ack).getBytes(StandardCharsets.UTF_8)) + "]");
        return r;
    }

    static String label(JsonObject out, boolean on) {
        return out.get("name").getAsString() + ": " + out.get(on ? "on" : "off").getAsString();
    }

    /** A command the device did not take: the ack is the device's JSON answer, not "CMD:ACK". */
    static JsonObject refused(String reason) {
        JsonObject r = fail(reason);
        JsonObject ack = new JsonObject();
        ack.addProperty("error", reason);
        r.addProperty("ack", ack.toString());
        return r;
    }

    static JsonObject ok() {
        JsonObject r = new JsonObject();
        r.addProperty("state", "ok");
        r.addProperty("reason", "");
        return r;
    }

    /** Answered with HTTP 401, which Volley reports as AuthFailureError. */
    static JsonObject unauthorized(String reason) {
        JsonObject r = fail(reason);
        r.addProperty("_status", 401);
        return r;
    }

    static JsonObject fail(String reason) {
        JsonObject r = new JsonObject();
        r.addProperty("state", "fail");
        r.addProperty("reason", reason);
        return r;
    }

    static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return fallback;
        }
    }

    static String sha256(String s) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
