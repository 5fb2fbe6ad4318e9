// Part of the replacement server for the app's backend: one request, its parameters, session and reply helpers.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * The request as handlers see it. Parameters come from the query, a form body or a JSON body
 * (top-level keys), merged in that order; a key that occurs several times, or a JSON array, is a
 * list. Replies are {"status":0,"msg":"","data":...}: a handler returns the data, or throws
 * {@link Fail} for a non-zero status, or returns {@link Reply} or {@link Raw}.
 */
final class Req {
    final HttpExchange ex;
    final ReplacementServer server;
    final State st;
    final String method, path;
    final byte[] body;
    final Map<String, List<String>> params = new LinkedHashMap<>();
    Map<String, String> vars = Collections.emptyMap();
    String setCookie;

    Req(ReplacementServer server, HttpExchange ex) throws IOException {
        this.server = server;
        this.st = server.state();
        this.ex = ex;
        this.method = ex.getRequestMethod().toUpperCase();
        String p = ex.getRequestURI().getPath();
        this.path = p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
        byte[] b = ex.getRequestBody().readAllBytes();
        boolean magic = b.length > 2 && (b[0] & 0xff) == 0x1f && (b[1] & 0xff) == 0x8b;
        if (magic && !path.equals("/upload")) {
            b = new GZIPInputStream(new ByteArrayInputStream(b)).readAllBytes();
        }
        this.body = b;
        parseForm(ex.getRequestURI().getRawQuery());
        String type = String.valueOf(header("Content-Type")).toLowerCase();
        if (type.startsWith("multipart/") || type.startsWith("image/") || type.startsWith("application/octet-stream")) return;
        String text = new String(b, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            try {
                JsonObject o = JsonParser.parseString(text).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                    List<String> vals = new ArrayList<>();
                    if (e.getValue().isJsonArray()) {
                        for (JsonElement x : e.getValue().getAsJsonArray()) vals.add(x.isJsonPrimitive() ? x.getAsString() : x.toString());
                    } else if (!e.getValue().isJsonNull()) {
                        vals.add(e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                    }
                    params.put(e.getKey(), vals);
                }
                return;
            } catch (RuntimeException notJson) {
                // falls through to form parsing
            }
        }
        if (text.contains("=")) parseForm(text);
    }

    private void parseForm(String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = decode(i < 0 ? pair : pair.substring(0, i)), v = i < 0 ? "" : decode(pair.substring(i + 1));
            params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    String header(String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    String var(String name) {
        return vars.get(name);
    }

    /** The parameter, or "" when absent; "null" (what the app sends for a null cursor) counts as absent. */
    String str(String k) {
        List<String> v = params.get(k);
        String s = v == null || v.isEmpty() ? "" : v.get(v.size() - 1);
        return s == null || "null".equals(s) ? "" : s.trim();
    }

    long num(String k, long def) {
        try {
            return (long) Double.parseDouble(str(k));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    double dbl(String k, double def) {
        try {
            return Double.parseDouble(str(k));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    List<String> list(String k) {
        List<String> out = new ArrayList<>();
        for (String v : params.getOrDefault(k, Collections.emptyList())) {
            String t = v == null ? "" : v.trim();
            if (t.startsWith("[")) {
                for (JsonElement x : JsonParser.parseString(t).getAsJsonArray()) out.add(x.getAsString());
            } else if (!t.isEmpty()) {
                out.add(t);
            }
        }
        return out;
    }

    /** Offset into a list from the "cursor" parameter; anything not a number starts at 0. */
    int cursor() {
        try {
            return Math.max(0, Integer.parseInt(str("cursor")));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** One page of items with next_cursor: an empty page keeps the cursor, which ends the app's paging. */
    <T> Map<String, Object> page(String key, List<T> all, java.util.function.Function<T, Object> view) {
        int from = Math.min(cursor(), all.size()), to = Math.min(all.size(), from + st.pageSize);
        List<Object> items = new ArrayList<>();
        for (T t : all.subList(from, to)) items.add(view.apply(t));
        return m(key, items, "next_cursor", String.valueOf(to), "previous_cursor", String.valueOf(from));
    }

    // ---- session ----

    String sid() {
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies == null) return null;
        String found = null;
        for (String line : cookies) {
            for (String part : line.split(";")) {
                String t = part.trim();
                if (t.startsWith("sid=") || t.startsWith("SID=")) found = t.substring(4);
            }
        }
        return found;
    }

    State.Session session() {
        String sid = sid();
        return sid == null ? null : st.sessions.get(sid);
    }

    /** The current session, made (and sent with Set-Cookie) when there is none. */
    State.Session sessionOrNew() {
        State.Session s = session();
        if (s == null) s = newSession(null);
        else cookie(s.sid);
        return s;
    }

    State.Session newSession(String uid) {
        State.Session s = new State.Session();
        s.sid = State.hex(16);
        s.uid = uid;
        s.crts = State.now();
        State.Session old = session();
        if (old != null) s.city_id = old.city_id;
        if (uid != null && old != null) st.sessions.remove(old.sid);
        st.sessions.put(s.sid, s);
        cookie(s.sid);
        return s;
    }

    void cookie(String sid) {
        setCookie = "sid=" + sid + "; Path=/; HttpOnly";
    }

    State.User userOrNull() {
        State.Session s = session();
        return s == null || s.uid == null ? null : st.users.get(s.uid);
    }

    State.User user() {
        State.User u = userOrNull();
        if (u == null) throw new Fail(401, "请先登录");
        return u;
    }

    // ---- replies ----

    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Fail(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    static final class Reply {
        final int status;
        final String msg;
        final Object data;

        Reply(int status, String msg, Object data) {
            this.status = status;
            this.msg = msg;
            this.data = data;
        }
    }

    static final class Raw {
        final int code;
        final String type;
        final byte[] bytes;

        Raw(int code, String type, byte[] bytes) {
            this.code = code;
            this.type = type;
            this.bytes = bytes;
        }
    }

    static Reply ok(Object data, String msg) {
        return new Reply(0, msg, data);
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) out.put((String) kv[i], kv[i + 1]);
        return out;
    }

    /** A site-relative link ("/web/...") made absolute against this server. */
    String abs(String url) {
        return url != null && url.startsWith("/") ? server.url() + url : url;
    }

    static String time(long epochSeconds) {
        return epochSeconds <= 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(epochSeconds * 1000));
    }

    static String md5(String s) {
        try {
            byte[] d = java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String mask(String mobile) {
        return mobile == null || mobile.length() < 7 ? mobile : mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
    }

    static String yuan(int cents) {
        return String.format("%d.%02d", cents / 100, cents % 100);
    }

    static Map<String, Object> author(State st, String uid) {
        State.User u = st.users.get(uid);
        return m("_id", uid, "nickname", u == null ? "" : u.nickname, "avatar", u == null ? "" : u.avatar);
    }
}
