// Part of the replacement server for the app's backend: upload tokens and uploads, the image host, web pages, the statistics collector.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import static stubserver.Req.m;

/**
 * Uploads: POST /upload with the raw bytes and "Authorization: UpToken &lt;token&gt;" (a token from
 * /api/v1/upload/token), optional X-Key naming the file; answers {"key","hash","name"}, where an
 * unnamed image's name is its key followed by its size, KEY_WxH_1, as the app reads sizes from
 * names. Images: GET /img/NAME serves an upload (also by its key alone, the 28 characters the app
 * keeps of a name), a captcha, or a small solid PNG for an image the seed names.
 * Statistics: POST /v1/logistic with a gzip JSON array of events, each kept.
 */
final class FilesApi {
    private static final int[][] DIGITS = {
            {14, 17, 19, 21, 25, 17, 14}, {4, 12, 4, 4, 4, 4, 14}, {14, 17, 1, 2, 4, 8, 31}, {30, 1, 1, 14, 1, 1, 30},
            {2, 6, 10, 18, 31, 2, 2}, {31, 16, 30, 1, 1, 17, 14}, {6, 8, 16, 30, 17, 17, 14}, {31, 1, 2, 4, 8, 8, 8},
            {14, 17, 17, 14, 17, 17, 14}, {14, 17, 17, 15, 1, 2, 12}};

    private FilesApi() {
    }

    static void register(ReplacementServer s) {
        s.on("GET", "/api/v1/upload/token", FilesApi::uploadToken);
        s.on("POST", "/upload", FilesApi::upload);
        s.on("GET", "/img/{name}", FilesApi::image);
        s.on("POST", "/v1/logistic", FilesApi::statistics);
        s.on("GET", "/web/{*}", FilesApi::page);
        s.on("GET", "/estate/repair/{*}", FilesApi::page);
    }

    private static Object uploadToken(Req q) {
        State.User u = q.user();
        long expires = State.now() + 3600;
        String[] kinds = {"image", "audio", "file", "video"};
        java.util.Map<String, Object> out = m();
        for (String kind : kinds) {
            State.UploadToken t = new State.UploadToken();
            t.token = State.hex(20);
            t.uid = u._id;
            t.kind = kind;
            t.expires = expires;
            q.st.uploadTokens.put(t.token, t);
            out.put(kind + "_token", t.token);
        }
        out.put("token", out.get("file_token"));
        out.put("expried", expires);
        out.put("upload_url", q.server.url() + "/upload");
        return out;
    }

    private static Req.Raw json(int code, Object body) {
        return new Req.Raw(code, "application/json; charset=utf-8", ReplacementServer.asciiJson(body));
    }

    private static Object upload(Req q) {
        String auth = String.valueOf(q.header("Authorization")).trim();
        String token = auth.regionMatches(true, 0, "UpToken ", 0, 8) ? auth.substring(8).trim() : "";
        State.UploadToken t = q.st.uploadTokens.get(token);
        if (t == null || t.expires < State.now()) return json(401, m("error", "bad token"));
        if (q.body.length == 0) return json(400, m("error", "empty file"));
        String type = sniff(q.body);
        String key = q.header("X-Key");
        String name = key != null && key.matches("[A-Za-z0-9_.-]{1,100}") ? key
                : State.newId() + (type.equals("image/png") ? ".png" : type.equals("image/jpeg") ? ".jpg" : type.equals("image/gif") ? ".gif" : "");
        if (q.st.files.containsKey(name) && key != null) return json(614, m("error", "file exists"));
        State.StoredFile f = store(q.st, key == null ? sized(name, q.body) : name, type, q.body, t.uid);
        return json(200, m("key", name, "hash", f.hash, "name", f.name));
    }

    /** The name with the image's size, KEY_WxH_1, or the name alone when the bytes are no image. */
    private static String sized(String name, byte[] bytes) {
        try {
            BufferedImage img = ImageIO.read(new java.io.ByteArrayInputStream(bytes));
            return img == null ? name : name + "_" + img.getWidth() + "x" + img.getHeight() + "_1";
        } catch (IOException e) {
            return name;
        }
    }

    static State.StoredFile store(State st, String name, String type, byte[] bytes, String uid) {
        State.StoredFile f = new State.StoredFile();
        f.name = name;
        f.type = type;
        f.bytes = bytes;
        f.uid = uid;
        f.crts = State.now();
        f.hash = Req.md5(new String(bytes, StandardCharsets.ISO_8859_1));
        st.files.put(name, f);
        return f;
    }

    private static String sniff(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "image/png";
        if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "image/jpeg";
        if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "image/gif";
        return "application/octet-stream";
    }

    private static Object image(Req q) {
        String name = q.var("name");
        State.StoredFile f = q.st.files.get(name);
        for (State.StoredFile x : q.st.files.values()) if (f == null && x.name.startsWith(name + "_")) f = x;
        if (f != null) return new Req.Raw(200, f.type, f.bytes);
        if (q.st.seedImages.contains(name)) return new Req.Raw(200, "image/png", solidPng(name));
        return json(404, m("error", "no such image"));
    }

    private static Object statistics(Req q) {
        if (q.st.collectorDown) {
            q.st.collectorDown = false;
            return json(503, m("status", 503, "msg", "collector unavailable"));
        }
        try {
            JsonElement events = JsonParser.parseString(new String(q.body, StandardCharsets.UTF_8));
            if (!events.isJsonArray()) return json(400, m("status", 400, "msg", "expected an array of events"));
            for (JsonElement e : events.getAsJsonArray()) if (e.isJsonObject()) q.st.statEvents.add(e.getAsJsonObject());
            return json(200, m("status", 0, "msg", "", "data", m("count", events.getAsJsonArray().size())));
        } catch (RuntimeException e) {
            return json(400, m("status", 400, "msg", "bad body"));
        }
    }

    private static Object page(Req q) {
        String rest = q.var("*"), title = rest.isEmpty() ? q.path : rest;
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + escape(title) + "</title></head><body><h1>" + escape(title) + "</h1><p>" + escape(q.path)
                + "</p></body></html>";
        return new Req.Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A 64x64 PNG of one colour picked from the name. */
    static byte[] solidPng(String name) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x303030 | (name.hashCode() & 0xcfcfcf);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        return png(img);
    }

    /** The digits of the code drawn from a 5x7 pixel font, 4x scaled, over light noise. */
    static byte[] captchaPng(String code) {
        int scale = 4, w = 12 + code.length() * 6 * scale, h = 7 * scale + 16;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Random r = new Random(code.hashCode());
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, r.nextInt(8) == 0 ? 0xc8d0e0 : 0xf4f6fa);
        for (int i = 0; i < code.length(); i++) {
            int[] rows = DIGITS[code.charAt(i) - '0'];
            int ox = 6 + i * 6 * scale, oy = 8 + r.nextInt(5) - 2, ink = 0x203060 + r.nextInt(0x40) * 0x10000;
            for (int row = 0; row < 7; row++) {
                for (int col = 0; col < 5; col++) {
                    if ((rows[row] >> (4 - col) & 1) == 0) continue;
                    for (int dy = 0; dy < scale; dy++) for (int dx = 0; dx < scale; dx++) img.setRGB(ox + col * scale + dx, oy + row * scale + dy, ink);
                }
            }
        }
        return png(img);
    }
}
