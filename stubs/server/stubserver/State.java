// Part of the replacement server for the app's backend: the in-memory store, its entities and the seed loader.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Everything the server knows, with public fields so that tests can read and change it. Handlers
 * run one at a time under this object's lock. Times are epoch seconds unless a name says otherwise;
 * in the seed a key ending in "_h" is hours relative to the moment of loading ("deliver_at_h": -5
 * becomes "deliver_at": now - 5 h).
 */
public class State {

    // ---- rules that tests may tune ----
    public int pageSize = 10;
    public double openDistanceMeters = 1000;
    public int overdueFeePerDay = 100;        // cents per started day past timeout_at
    public int renewalFee = 100;              // cents for a paid 48 h renewal
    public int renewalHours = 48;
    public int paidGraceHours = 24;           // pick-up time given after an overdue fee is paid
    public long codeResendSeconds = 60;       // a second code for one phone within this asks for a captcha
    public long codeTtlSeconds = 600;
    public long lockAuthSeconds = 86400;
    public long boxTokenSeconds = 600;

    // ---- seed data kept as given ----
    public JsonObject appInit = new JsonObject();
    public JsonObject userConfig = new JsonObject();
    public JsonObject recommends = new JsonObject();
    public JsonObject loading = new JsonObject();
    public JsonObject payConfig = new JsonObject();
    public List<Integer> tradingCities = new ArrayList<>();

    // ---- entities ----
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Session> sessions = new HashMap<>();
    public final Map<String, Code> codes = new HashMap<>();             // login codes by phone
    public final Map<String, Long> verifiedPhones = new HashMap<>();    // phone -> time its code was checked
    public final Map<String, Code> balanceCodes = new HashMap<>();      // balance pay codes by scene (pay id)
    public final List<City> cities = new ArrayList<>();
    public final List<Company> companies = new ArrayList<>();
    public final List<Courier> couriers = new ArrayList<>();
    public final Map<String, Terminal> terminals = new LinkedHashMap<>();
    public final Map<String, Parcel> parcels = new LinkedHashMap<>();
    public final List<Parcel> traces = new ArrayList<>();               // tracking numbers with no parcel here
    public final Map<String, String> qrArgs = new HashMap<>();          // args -> terminal code
    public final Map<String, Grant> boxTokens = new HashMap<>();        // access_token -> grant
    public final List<Map<String, Object>> boxOpens = new ArrayList<>();
    public final Map<String, Storage> storages = new LinkedHashMap<>();
    public final Map<String, Community> communities = new LinkedHashMap<>();
    public final Map<String, Gglock> gglocks = new LinkedHashMap<>();
    public final List<Apply> applies = new ArrayList<>();
    public final List<LockAuth> lockAuths = new ArrayList<>();
    public final List<OpenLog> openLogs = new ArrayList<>();
    public final Map<String, Board> boards = new LinkedHashMap<>();
    public final Map<String, Topic> topics = new LinkedHashMap<>();
    public final Map<String, Post> posts = new LinkedHashMap<>();
    public final List<Goods> goods = new ArrayList<>();
    public final Map<String, Message> messages = new LinkedHashMap<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    public final Map<String, Pay> pays = new LinkedHashMap<>();
    public final List<Ticket> tickets = new ArrayList<>();              // estate repairs and after-sales requests
    public final List<Feedback> feedbacks = new ArrayList<>();
    public final Map<String, UploadToken> uploadTokens = new HashMap<>();
    public final Map<String, StoredFile> files = new LinkedHashMap<>();
    public final Set<String> seedImages = new LinkedHashSet<>();
    public final List<JsonObject> statEvents = new ArrayList<>();
    public boolean collectorDown;                                       // the collector answers the next upload 503

    public static class User {
        public String _id, username, mobile, nickname, avatar, secure_key, bid;
        public int balance, integration, coupons, vip, city_id;
        public List<String> gglocks = new ArrayList<>();
        public long crts;
    }
    public static class Session { public String sid, uid, captcha; public int city_id; public long crts; }
    public static class Code { public String code, kind; public long at; }
    public static class City { public int _id; public String name; public List<Double> geo; }
    public static class Company { public String code, name, logo, phone; }
    public static class Courier { public String _id, name, delivery_type, delivery_logo, mobile; public int city_id; }
    public static class Terminal {
        public String code, name, address, village_address, community_id, qrcode, fault_detail_url;
        public List<Double> geo;
        public int status, free_hours = 48;
    }
    public static class Trace { public long at; public String message; }
    public static class Parcel {
        public String order_id, mobile, number, company, terminal_code, rack_name, rack_code, box_name, box_code,
                password, operator_name, operator_mobile;
        public int state, box_type, is_timeout_renewal_free, bluetooth_open_enable, box_fault;
        public long deliver_at, timeout_at, fetch_at;
        public List<Trace> logistics = new ArrayList<>();
    }
    public static class Grant { public String uid, terminal_code; public long expires; }
    public static class Storage { public String _id, uid; public int status; }
    public static class Community {
        public String _id, community_id, name, address;
        public int city_id, province_id, district_id, status;
        public List<Double> geo;
        public long crts, upts;
    }
    public static class Gglock { public String _id, name, address, community_id, pin; public int lock_id; }
    public static class Apply {
        public String _id, uid, community_id, name, address, mobile, remark;
        public int status;                    // 0 pending, 1 passed, 2 refused
        public long crts, upts;
    }
    public static class LockAuth {
        public String access_token, pin, encrypt_key, uid, gglock_id;
        public long created_at, expried_at;
    }
    public static class OpenLog {
        public String _id, uid, gglock_id, msg, phone_type, os, os_version;
        public int status;
        public long spend_time, crts;
    }
    public static class Board { public String _id, name; public int city_id, members; public List<Double> geo; }
    public static class Topic {
        public String _id, bid, uid, content, tag;
        public List<String> images = new ArrayList<>();
        public Set<String> likes = new LinkedHashSet<>();
        public long crts;
        public boolean deleted;
    }
    public static class Post { public String _id, tid, uid, content, reply_to; public long crts; public boolean deleted; }
    public static class Goods { public String _id, title, image, url; public int city_id, price; }
    public static class Message {
        public String _id, uid, title, content, descript, url, service, msg_type, content_type, icon;
        public int status;                    // 0 unread, 1 read
        public long crts, upts, readts;
    }
    public static class Order {
        public String order_id, uid, title, service, category, ref, pay_id;
        public int fee, status, pay_type;     // status: 2100 awaiting payment, 2101 paid, 2102 cash on delivery, 2103 cancelled, 2104 finished
        public long crts, paid_at;
    }
    public static class Pay {
        public String pay_id, uid, service;
        public List<String> order_ids = new ArrayList<>();
        public int fee, pay_type, status;     // status: 0 waiting, 1 paid, 2 cancelled
        public long crts, paid_at;
    }
    public static class Ticket {
        public String _id, uid, kind, order_id, content;
        public List<String> images = new ArrayList<>();
        public int status;
        public long crts;
    }
    public static class Feedback { public String _id, uid, content; public long crts; }
    public static class UploadToken { public String token, uid, kind; public long expires; }
    public static class StoredFile { public String name, type, uid, hash; public byte[] bytes; public long crts; }

    /** What the seed file holds; names are the seed's keys. */
    static class Seed {
        Map<String, Object> rules;
        JsonObject app_init, user_config, recommends, loading, pay;
        List<Integer> trading_cities;
        List<User> users;
        List<City> cities;
        List<Company> companies;
        List<Courier> couriers;
        List<Terminal> terminals;
        List<Parcel> parcels, traces;
        List<Storage> storages;
        List<Community> communities;
        List<Gglock> gglocks;
        List<Apply> applies;
        List<Board> boards;
        List<Topic> topics;
        List<Post> posts;
        List<Goods> goods;
        List<Message> messages;
        List<Order> orders;
    }

    // ---- loading ----

    /** The seed named by -Dstubserver.seed, else stubs/server/seed.json under the working dir, else seed.json on the class path. */
    public static State loadDefault() {
        try {
            String prop = System.getProperty("stubserver.seed");
            if (prop != null) return fromJson(new String(Files.readAllBytes(Paths.get(prop)), StandardCharsets.UTF_8));
            Path local = Paths.get("stubs", "server", "seed.json");
            if (Files.exists(local)) return fromJson(new String(Files.readAllBytes(local), StandardCharsets.UTF_8));
            for (String res : new String[]{"/seed.json", "/stubserver/seed.json", "/stubs/server/seed.json"}) {
                try (InputStream in = State.class.getResourceAsStream(res)) {
                    if (in != null) return fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        throw new IllegalStateException("seed.json not found (working dir, -Dstubserver.seed or class path)");
    }

    public static State fromJson(String json) {
        JsonElement tree = JsonParser.parseString(json);
        long now = now();
        State st = new State();
        resolveHours(tree, now, st.seedImages);
        Seed s = new Gson().fromJson(tree, Seed.class);
        if (s.rules != null) {
            for (Map.Entry<String, Object> e : s.rules.entrySet()) st.setRule(e.getKey(), ((Number) e.getValue()).doubleValue());
        }
        if (s.app_init != null) st.appInit = s.app_init;
        if (s.user_config != null) st.userConfig = s.user_config;
        if (s.recommends != null) st.recommends = s.recommends;
        if (s.loading != null) st.loading = s.loading;
        if (s.pay != null) st.payConfig = s.pay;
        if (s.trading_cities != null) st.tradingCities.addAll(s.trading_cities);
        for (User u : nn(s.users)) st.users.put(u._id, u);
        st.cities.addAll(nn(s.cities));
        st.companies.addAll(nn(s.companies));
        st.couriers.addAll(nn(s.couriers));
        for (Terminal t : nn(s.terminals)) st.terminals.put(t.code, t);
        for (Parcel p : nn(s.parcels)) st.parcels.put(p.order_id, p);
        st.traces.addAll(nn(s.traces));
        for (Storage x : nn(s.storages)) st.storages.put(x._id, x);
        for (Community c : nn(s.communities)) st.communities.put(c._id, c);
        for (Gglock g : nn(s.gglocks)) st.gglocks.put(g._id, g);
        st.applies.addAll(nn(s.applies));
        for (Board b : nn(s.boards)) st.boards.put(b._id, b);
        for (Topic t : nn(s.topics)) st.topics.put(t._id, t);
        for (Post p : nn(s.posts)) st.posts.put(p._id, p);
        st.goods.addAll(nn(s.goods));
        for (Message m : nn(s.messages)) st.messages.put(m._id, m);
        for (Order o : nn(s.orders)) st.orders.put(o.order_id, o);
        return st;
    }

    private void setRule(String name, double v) {
        try {
            java.lang.reflect.Field f = State.class.getField(name);
            if (f.getType() == int.class) f.setInt(this, (int) v);
            else if (f.getType() == long.class) f.setLong(this, (long) v);
            else f.setDouble(this, v);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("unknown rule " + name);
        }
    }

    /** Turns "x_h": hours into "x": epoch seconds, and notes every image file name the seed mentions. */
    private static void resolveHours(JsonElement e, long now, Set<String> images) {
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (String k : new ArrayList<>(o.keySet())) {
                JsonElement v = o.get(k);
                if (k.endsWith("_h") && v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber()) {
                    o.remove(k);
                    o.addProperty(k.substring(0, k.length() - 2), now + Math.round(v.getAsDouble() * 3600));
                } else {
                    resolveHours(v, now, images);
                }
            }
        } else if (e.isJsonArray()) {
            for (JsonElement x : (JsonArray) e) resolveHours(x, now, images);
        } else if (e.isJsonPrimitive() && ((JsonPrimitive) e).isString()) {
            String s = e.getAsString();
            if (s.matches("[A-Za-z0-9_.-]+\\.(png|jpg|jpeg|gif)")) images.add(s);
        }
    }

    private static <T> List<T> nn(List<T> l) {
        return l == null ? new ArrayList<>() : l;
    }

    // ---- small shared helpers ----

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final AtomicLong COUNTER = new AtomicLong(RANDOM.nextInt(1 << 20));

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** A new 24-hex id in the form the app expects (it checks ids by length). */
    public static String newId() {
        return String.format("%08x%016x", now(), COUNTER.incrementAndGet());
    }

    public static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    public static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(RANDOM.nextInt(10));
        return sb.toString();
    }

    public User userByMobile(String mobile) {
        for (User u : users.values()) if (mobile != null && (mobile.equals(u.mobile) || mobile.equals(u.username))) return u;
        return null;
    }

    public City city(int id) {
        for (City c : cities) if (c._id == id) return c;
        return null;
    }

    public Company company(String code) {
        for (Company c : companies) if (c.code.equals(code)) return c;
        return null;
    }

    /** Distance in metres between two [lng, lat] points. */
    public static double distance(double lng1, double lat1, double lng2, double lat2) {
        double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
