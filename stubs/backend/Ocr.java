// Replacement of the OCR cloud service (token and ID-card reading), for tests and local runs. The cards it reads are
// the ones this server prints under files/idcard/<userId>-front.png / -back.png: a picture is read as the printed
// card whose block colours it is nearest to.
package backend;

import static backend.Store.obj;
import static backend.Store.s;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

final class Ocr {
    private static final int GRID = 4;
    /** Largest mean colour distance (0–255 per channel) at which a picture still reads as a card. */
    private static final double MAX_DIFF = 40;
    private final Store st;
    private final Set<String> tokens = new HashSet<>();

    Ocr(Store st) {
        this.st = st;
    }

    /** The service's raw JSON answer for oauth/2.0/token and rest/2.0/ocr/v1/idcard (params: query and form). */
    JsonObject call(String path, Map<String, String> p) {
        if (path.equals("oauth/2.0/token")) {
            // the app's key pair is a build setting (empty here): any client is served
            if (!"client_credentials".equals(p.get("grant_type"))) return obj("error", "unsupported_grant_type", "error_description", "grant type not supported");
            String t = st.rand(16);
            tokens.add(t);
            return obj("access_token", t, "expires_in", 2592000);
        }
        if (!path.equals("rest/2.0/ocr/v1/idcard")) return obj("error_code", 3, "error_msg", "Unsupported openapi method");
        if (!tokens.contains(p.get("access_token"))) return obj("error_code", 110, "error_msg", "Access token invalid or no longer valid");
        byte[] img = Store.image(String.valueOf(p.get("image")));
        boolean front = "front".equals(p.get("id_card_side"));
        JsonObject u = img == null ? null : read(img, front);
        if (u == null) return obj("error_code", 216633, "error_msg", "recognize id card error");
        JsonObject w = new JsonObject();
        if (front) {
            String id = s(u, "idNum");
            w.add("姓名", words(s(u, "name")));
            w.add("民族", words(s(u, "nation")));
            w.add("住址", words(s(u, "address")));
            w.add("性别", words(s(u, "sex")));
            w.add("出生", words(id.length() == 18 ? id.substring(6, 14) : ""));
            w.add("公民身份号码", words(id));
        } else {
            w.add("签发机关", words(s(u, "issuingAuthority")));
            w.add("签发日期", words(s(u, "issuingDate")));
            w.add("失效日期", words(s(u, "expiryDate")));
        }
        JsonObject r = obj("log_id", st.rnd.nextInt(Integer.MAX_VALUE), "words_result_num", w.size(), "image_status", "normal");
        r.add("words_result", w);
        if (front && "true".equals(p.get("detect_photo"))) r.addProperty("photo", Base64.getEncoder().encodeToString(portrait(u)));
        return r;
    }

    /** The PNG of files/idcard/<userId>-front.png or -back.png; null for another name. */
    byte[] cardFile(String name) {
        String[] k = name.replace(".png", "").split("-");
        JsonObject u = k.length == 2 ? st.one("users", "userId", k[0]) : null;
        return u == null || !(k[1].equals("front") || k[1].equals("back")) ? null : png(card(u, k[1].equals("front")));
    }

    /** The user whose printed card side the picture shows, else null. */
    JsonObject read(byte[] picture, boolean front) {
        BufferedImage img;
        try {
            img = ImageIO.read(new ByteArrayInputStream(picture));
        } catch (IOException e) {
            return null;
        }
        if (img == null) return null;
        int[] got = blocks(img);
        JsonObject best = null;
        double bestDiff = MAX_DIFF;
        for (JsonObject u : st.all("users", null, null)) {
            int[] want = blocks(card(u, front));
            double d = 0;
            for (int i = 0; i < got.length; i++) d += Math.abs(got[i] - want[i]);
            d /= got.length;
            if (d < bestDiff) {
                bestDiff = d;
                best = u;
            }
        }
        return best;
    }

    private static JsonObject words(String v) {
        return obj("words", v);
    }

    /** A card face: GRID x GRID blocks whose colours follow from the ID number and side. */
    private static BufferedImage card(JsonObject u, boolean front) {
        BufferedImage img = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        long h = (s(u, "idNum") + (front ? "front" : "back")).hashCode() * 2654435761L;
        for (int i = 0; i < GRID * GRID; i++) {
            h = h * 6364136223846793005L + 1442695040888963407L;
            g.setColor(new Color((int) (h >>> 40) & 0xFFFFFF));
            g.fillRect(i % GRID * 320 / GRID, i / GRID * 200 / GRID, 320 / GRID, 200 / GRID);
        }
        g.dispose();
        return img;
    }

    /** The ID photo printed on the card front. */
    private static byte[] portrait(JsonObject u) {
        BufferedImage img = new BufferedImage(102, 126, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 102, 126);
        g.setColor(new Color(s(u, "idNum").hashCode() & 0xFFFFFF));
        g.fillOval(26, 20, 50, 62);
        g.fillRect(16, 90, 70, 36);
        g.dispose();
        return png(img);
    }

    /** Mean R, G, B of each of the GRID x GRID blocks (the middle half of each block, away from the edges). */
    private static int[] blocks(BufferedImage img) {
        int[] out = new int[GRID * GRID * 3];
        int bw = img.getWidth() / GRID, bh = img.getHeight() / GRID;
        for (int i = 0; i < GRID * GRID; i++) {
            long r = 0, gr = 0, b = 0, n = 0;
            for (int y = i / GRID * bh + bh / 4; y < i / GRID * bh + bh * 3 / 4; y++)
                for (int x = i % GRID * bw + bw / 4; x < i % GRID * bw + bw * 3 / 4; x++) {
                    int c = img.getRGB(x, y);
                    r += (c >> 16) & 0xff;
                    gr += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
            n = Math.max(1, n);
            out[i * 3] = (int) (r / n);
            out[i * 3 + 1] = (int) (gr / n);
            out[i * 3 + 2] = (int) (b / n);
        }
        return out;
    }

    private static byte[] png(BufferedImage img) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
