// Part of the replacement server for the app's backend: the HTTP server, router and main().
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Does the app server's work for the endpoints the app calls, on 127.0.0.1 only. NetConfig builds
 * its bases from one address: /api (API_URL), /pay, /message, /estate, /web pages, /img/ images;
 * /upload takes uploads and /v1/logistic the statistics (sent through this server as an HTTP proxy,
 * so routing goes by path alone). State lives in memory, seeded from seed.json.
 */
public class ReplacementServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    interface Handler {
        Object handle(Req q) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] segs;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.segs = split(pattern);
            this.handler = handler;
        }

        /** Path variables when the path fits, else null; "{*}" at the end takes the rest. */
        Map<String, String> match(String[] path) {
            Map<String, String> vars = new HashMap<>();
            for (int i = 0; i < segs.length; i++) {
                if (segs[i].equals("{*}")) {
                    vars.put("*", String.join("/", java.util.Arrays.copyOfRange(path, i, path.length)));
                    return vars;
                }
                if (i >= path.length) return null;
                if (segs[i].startsWith("{")) vars.put(segs[i].substring(1, segs[i].length() - 1), path[i]);
                else if (!segs[i].equals(path[i])) return null;
            }
            return segs.length == path.length ? vars : null;
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private volatile State state;
    private final List<Route> routes = new ArrayList<>();

    private ReplacementServer(HttpServer http, State state) {
        this.http = http;
        this.state = state;
        AccountApi.register(this);
        HomeApi.register(this);
        ParcelApi.register(this);
        LockApi.register(this);
        BoardApi.register(this);
        ShopApi.register(this);
        MeApi.register(this);
        FilesApi.register(this);
        this.pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "replacement-server");
            t.setDaemon(true);
            return t;
        });
        http.createContext("/", this::dispatch);
        http.setExecutor(pool);
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with the default seed. */
    public static ReplacementServer start(int port) {
        return start(port, State.loadDefault());
    }

    public static ReplacementServer start(int port, State state) {
        System.setProperty("java.awt.headless", "true");
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), port), 0);
            ReplacementServer server = new ReplacementServer(http, state);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public State state() {
        return state;
    }

    /** Drops everything the server holds and loads the seed again. */
    public void reset() {
        state = State.loadDefault();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    void on(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    private static String[] split(String path) {
        String p = path.startsWith("/") ? path.substring(1) : path;
        return p.isEmpty() ? new String[0] : p.split("/");
    }

    private void dispatch(HttpExchange ex) {
        try {
            Object out;
            Req q = null;
            try {
                q = new Req(this, ex);
                String[] segs = split(q.path);
                Route found = null;
                boolean pathKnown = false;
                for (Route r : routes) {
                    Map<String, String> vars = r.match(segs);
                    if (vars == null) continue;
                    pathKnown = true;
                    if (r.method.equals(q.method)) {
                        q.vars = vars;
                        found = r;
                        break;
                    }
                }
                if (found == null) {
                    out = new Req.Raw(pathKnown ? 405 : 404, "application/json",
                            GSON.toJson(Req.m("status", 404, "msg", "no such endpoint: " + q.method + " " + q.path)).getBytes(StandardCharsets.UTF_8));
                } else {
                    synchronized (state) {
                        out = found.handler.handle(q);
                    }
                }
            } catch (Req.Fail f) {
                out = new Req.Reply(f.status, f.getMessage(), null);
            }
            send(ex, q, out);
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                byte[] b = GSON.toJson(Req.m("status", 500, "msg", String.valueOf(t))).getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                ex.sendResponseHeaders(500, b.length);
                ex.getResponseBody().write(b);
            } catch (IOException | RuntimeException ignored) {
                // the client is gone
            }
        } finally {
            ex.close();
        }
    }

    private void send(HttpExchange ex, Req q, Object out) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] bytes;
        if (out instanceof Req.Raw) {
            Req.Raw raw = (Req.Raw) out;
            code = raw.code;
            type = raw.type;
            bytes = raw.bytes;
        } else {
            Req.Reply r = out instanceof Req.Reply ? (Req.Reply) out : Req.ok(out, "");
            Map<String, Object> json = Req.m("status", r.status, "msg", r.msg == null ? "" : r.msg);
            if (r.data != null) json.put("data", r.data);
            bytes = asciiJson(json);
        }
        if (q != null && q.setCookie != null) ex.getResponseHeaders().set("Set-Cookie", q.setCookie);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
    }

    /**
     * JSON with every non-ASCII character written as a JSON unicode escape, so that the app reads the same
     * text whatever its platform charset (it decodes replies with the default one).
     */
    static byte[] asciiJson(Object value) {
        String text = GSON.toJson(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch < 0x80) sb.append(ch);
            else sb.append(String.format("\\u%04x", (int) ch));
        }
        return sb.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** Runs alone: java stubserver.ReplacementServer [port] (default 18080; seed from -Dstubserver.seed or stubs/server/seed.json). */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        ReplacementServer server = start(port);
        System.out.println("replacement server on " + server.url());
        Thread.currentThread().join();
    }
}
