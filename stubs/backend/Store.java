// Replacement of the app's backend, for tests and local runs: the state of one server (loaded from seed.json) and its helpers.
package backend;

import com.google.gson.*;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;

import javax.imageio.ImageIO;

class Store {
    /** A business error: sent as HTTP 200 with this code and message. */
    static final class Fail extends RuntimeException {
        final String code;
        Fail(String code, String msg) { super(msg, null, false, false); this.code = code; }
        private static final long serialVersionUID = 1L;
    }

    static Fail fail(String code, String msg) { return new Fail(code, msg); }

    private static final Gson GSON = new Gson();
    final JsonObject db;
    final JsonObject set;
    final SecureRandom rnd = new SecureRandom();
    final Map<String, String[]> tokens = new HashMap<>();      // token -> userId, expiry
    final Map<String, String[]> faceTokens = new HashMap<>();  // token -> userId, type, expiry
    final Map<String, String[]> thirdTokens = new HashMap<>(); // token -> userId, urlClientId
    final Map<String, String[]> sms = new HashMap<>();         // phone|business|plat -> code, expiry
    final Map<String, String> lastSms = new HashMap<>();       // phone -> last code (the outbox)
    final Map<String, Long> verified = new HashMap<>();        // userId -> verified until
    final Map<String, byte[]> files = new HashMap<>();         // uploaded images, served under files/up/
    String base;

    Store() {
        try (Reader r = new InputStreamReader(Store.class.getResourceAsStream("/backend/seed.json"), StandardCharsets.UTF_8)) {
            db = JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        set = db.getAsJsonObject("settings");
    }

    // ---- JSON helpers
    JsonArray a(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long l(JsonObject o, String k) {
        try { return (long) Double.parseDouble(s(o, k)); } catch (NumberFormatException e) { return 0; }
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    /** A copy of the given fields ("" for missing ones). */
    static JsonObject pick(JsonObject o, String... keys) {
        JsonObject r = new JsonObject();
        for (String k : keys) r.add(k, o.has(k) ? o.get(k) : new JsonPrimitive(""));
        return r;
    }

    /** Makes the given URL fields absolute. */
    JsonObject urls(JsonObject o, String... keys) {
        for (String k : keys) o.addProperty(k, abs(s(o, k)));
        return o;
    }

    List<JsonObject> all(String arr, String k, String v) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : a(arr)) if (k == null || s(e.getAsJsonObject(), k).equals(v)) r.add(e.getAsJsonObject());
        return r;
    }

    JsonObject one(String arr, String k, String v) {
        List<JsonObject> r = all(arr, k, v);
        return r.isEmpty() ? null : r.get(0);
    }

    /** The row, else 41004; with a user, the row must also be that user's. */
    JsonObject need(String arr, String k, String v, JsonObject u) {
        JsonObject o = v.isEmpty() ? null : one(arr, k, v);
        if (o == null || (u != null && !s(o, "userId").equals(s(u, "userId")))) throw fail("41004", "数据不存在或无权查看");
        return o;
    }

    static JsonArray page(List<? extends JsonElement> rows, int cur, int size) {
        JsonArray r = new JsonArray();
        if (cur < 1) cur = 1;
        if (size < 1) size = 10;
        for (long i = (long) (cur - 1) * size; i < Math.min(rows.size(), (long) cur * size); i++) r.add(rows.get((int) i));
        return r;
    }

    String abs(String p) {
        if (p.isEmpty() || p.contains("://") || p.startsWith("weixin:")) return p;
        return base + (p.startsWith("/") ? p.substring(1) : p);
    }

    String rand(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static long now() { return System.currentTimeMillis(); }

    static String fmt(long t, String pattern) { return new SimpleDateFormat(pattern).format(new Date(t)); }

    long setting(String k) { return set.get(k).getAsLong(); }

    // ---- users and tokens
    JsonObject userByName(String n) {
        for (JsonObject u : all("users", null, null)) if (!n.isEmpty() && (n.equals(s(u, "idNum")) || n.equals(s(u, "phone")))) return u;
        return null;
    }

    String login(JsonObject u) {
        if (u.get("locked").getAsBoolean()) throw fail("10004", "账号已被锁定，请联系管理员");
        String t = rand(16);
        tokens.put(t, new String[]{s(u, "userId"), "" + (now() + setting("tokenDays") * 86400000L)});
        return t;
    }

    JsonObject userOfToken(String h) {
        if (h == null) return null;
        h = h.trim();
        if (h.startsWith("Bearer ")) h = h.substring(7).trim();
        String[] t = tokens.get(h);
        return t == null || Long.parseLong(t[1]) < now() ? null : one("users", "userId", t[0]);
    }

    void dropTokens(JsonObject u) {
        tokens.values().removeIf(t -> t[0].equals(s(u, "userId")));
    }

    boolean isVerified(JsonObject u) {
        Long t = verified.get(s(u, "userId"));
        return t != null && t > now();
    }

    // ---- face tokens: bound to (user, type), used once
    String faceToken(JsonObject u, String type) {
        String t = rand(16);
        faceTokens.put(t, new String[]{s(u, "userId"), type, "" + (now() + setting("faceTtlSec") * 1000)});
        return t;
    }

    void useFace(String t, JsonObject u, String type) {
        String[] f = faceTokens.get(t);
        if (f == null || !f[0].equals(s(u, "userId")) || !f[1].equals(type)) throw fail("10100", "人脸验证未通过，请重新识别");
        faceTokens.remove(t);
        if (Long.parseLong(f[2]) < now()) throw fail("40000", "操作超时，请重新识别");
    }

    /** While the face service is off the client sends placeholders, so any value passes. */
    void useFaceIfOn(String t, JsonObject u, String type) {
        if (set.get("faceEnabled").getAsBoolean()) useFace(t, u, type);
    }

    /** Bytes of an image javax.imageio can decode: base64 (maybe with a data: prefix) or the raw bytes; else null. */
    static byte[] image(String v) {
        if (v.isEmpty()) return null;
        int c = v.indexOf("base64,");
        String b64 = c >= 0 ? v.substring(c + 7) : v;
        byte[][] tries = new byte[2][];
        try { tries[0] = Base64.getMimeDecoder().decode(b64); } catch (IllegalArgumentException ignored) { }
        tries[1] = v.getBytes(StandardCharsets.ISO_8859_1);
        for (byte[] b : tries) {
            try {
                if (b != null && b.length > 0 && ImageIO.read(new ByteArrayInputStream(b)) != null) return b;
            } catch (IOException ignored) { }
        }
        return null;
    }

    String saveFile(byte[] b) {
        String name = rand(8) + (b.length > 1 && b[0] == (byte) 0x89 && b[1] == 'P' ? ".png" : ".jpg");
        files.put(name, b);
        return "files/up/" + name;
    }

    // ---- SMS codes per (phone, business, plat): a check matches only a code sent with the same plat
    String sendSms(String phone, String business, String plat) {
        String c = String.format("%06d", rnd.nextInt(1000000));
        sms.put(phone + "|" + business + "|" + plat, new String[]{c, "" + (now() + setting("smsTtlSec") * 1000)});
        lastSms.put(phone, c);
        System.out.println("[backend sms] " + phone + " " + business + " " + plat + " " + c);
        return c;
    }

    void checkSms(String phone, String business, String plat, String code) {
        String k = phone + "|" + business + "|" + plat;
        String[] e = sms.get(k);
        if (e == null || !e[0].equals(code) || Long.parseLong(e[1]) < now()) throw fail("41003", "验证码错误或已过期");
        sms.remove(k);
    }

    // ---- bank cards
    static boolean luhn(String n) {
        if (!n.matches("\\d{16,19}")) return false;
        int sum = 0;
        for (int i = 0; i < n.length(); i++) {
            int d = n.charAt(n.length() - 1 - i) - '0';
            if (i % 2 == 1 && (d *= 2) > 9) d -= 9;
            sum += d;
        }
        return sum % 10 == 0;
    }

    JsonObject bankOfNo(String no) {
        for (JsonObject b : all("banks", null, null))
            for (JsonElement bin : b.getAsJsonArray("bins")) if (no.startsWith(bin.getAsString())) return b;
        return null;
    }

    void checkCard(String no) {
        if (!luhn(no)) throw fail("41000", "银行卡号有误，请核对");
    }

    // ---- projects
    List<JsonObject> projects(JsonObject u) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement id : u.getAsJsonArray("projectIds")) r.add(one("projects", "projectId", id.getAsString()));
        return r;
    }

    /** Metres between a project and a point (haversine). */
    static double dist(JsonObject p, double lng, double lat) {
        double la1 = Math.toRadians(p.get("lat").getAsDouble()), la2 = Math.toRadians(lat);
        double dLa = la2 - la1, dLo = Math.toRadians(lng - p.get("lng").getAsDouble());
        double h = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    // ---- course progress per (user, course): status 3 not started, 1 in progress, 2 done
    JsonObject prog(JsonObject u, String courseId) {
        if (!db.has("progress")) db.add("progress", new JsonObject());
        JsonObject all = db.getAsJsonObject("progress");
        String k = s(u, "userId") + "|" + courseId;
        if (!all.has(k)) all.add(k, obj("status", 3, "last", 0, "done", new JsonArray()));
        return all.getAsJsonObject(k);
    }

    /** Today's best exam attempt of the user, or null. */
    JsonObject bestToday(JsonObject u) {
        JsonObject best = null;
        String today = fmt(now(), "yyyy-MM-dd");
        for (JsonObject at : all("attempts", "userId", s(u, "userId"))) {
            if (!fmt(l(at, "time"), "yyyy-MM-dd").equals(today)) continue;
            if (best == null || l(at, "grade") > l(best, "grade") || (l(at, "grade") == l(best, "grade") && l(at, "acc") > l(best, "acc"))) best = at;
        }
        return best;
    }

    /** A one-page PDF describing the contract (ASCII text, Helvetica). */
    byte[] pdf(JsonObject c) {
        String text = "BT /F1 14 Tf 50 780 Td 20 TL (Labour contract " + s(c, "contractId") + ") ' (Worker ID: "
                + s(one("users", "userId", s(c, "userId")), "idNum") + ") ' (Project: " + s(c, "projectId") + ") ' (Status: " + s(c, "status") + ") ' ("
                + (c.has("signedAt") ? "Signed by worker at " + fmt(l(c, "signedAt"), "yyyy-MM-dd HH:mm:ss") + ", signature " + s(c, "signImg") : "Not signed by worker") + ") ' ET";
        String[] objs = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 4 0 R>>>>/Contents 5 0 R>>",
                "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>", "<</Length " + text.length() + ">>stream\n" + text + "\nendstream"};
        StringBuilder b = new StringBuilder("%PDF-1.4\n"), x = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objs.length; i++) {
            x.append(String.format("%010d 00000 n \n", b.length()));
            b.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        return (b + "" + x + "trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n" + b.length() + "\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1);
    }
}
