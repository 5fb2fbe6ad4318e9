// Part of the replacement server for the app's backend: home dashboard, cities, config, messages, estate counts.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubserver.Req.m;

final class HomeApi {
    private HomeApi() {
    }

    static void register(ReplacementServer s) {
        s.on("GET", "/api/v1/index/recommends", HomeApi::recommends);
        s.on("GET", "/api/v1/index/recommends/loading", HomeApi::loading);
        s.on("GET", "/api/v1/index/deliver/info", HomeApi::deliverInfo);
        s.on("GET", "/api/v1/index/citys", q -> m("citys", cityList(q.st.cities)));
        s.on("GET", "/api/v1/city/current", HomeApi::currentCity);
        s.on("POST", "/api/v1/city", HomeApi::chooseCity);
        s.on("GET", "/api/v1/trading/recommends", HomeApi::tradingRecommends);
        s.on("GET", "/api/v1/user/config", q -> q.st.userConfig);
        s.on("GET", "/api/v1/message/info", HomeApi::messageInfo);
        s.on("GET", "/message/v1/message/{id}", HomeApi::message);
        s.on("POST", "/message/v1/message/{id}", HomeApi::readMessage);
        s.on("GET", "/estate/v1/estate/check", HomeApi::estateCheck);
    }

    static List<Object> cityList(List<State.City> cities) {
        List<Object> out = new ArrayList<>();
        for (State.City c : cities) out.add(m("_id", c._id, "name", c.name));
        return out;
    }

    /** The seed's banners and tiles with their links made absolute. */
    private static Object recommends(Req q) {
        return absolutize(q, q.st.recommends.deepCopy());
    }

    private static JsonElement absolutize(Req q, JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (String k : o.keySet()) {
                JsonElement v = o.get(k);
                if (k.equals("url") && v.isJsonPrimitive()) o.addProperty(k, q.abs(v.getAsString()));
                else absolutize(q, v);
            }
        } else if (e.isJsonArray()) {
            for (JsonElement x : (JsonArray) e) absolutize(q, x);
        }
        return e;
    }

    /** The splash ad of the user's city (or the one with no city) while its window is open. */
    private static Object loading(Req q) {
        JsonObject l = q.st.loading;
        int city = currentCityId(q);
        if (l.has("city_id") && l.get("city_id").getAsInt() != 0 && city != 0 && l.get("city_id").getAsInt() != city) {
            throw new Req.Fail(404, "暂无启动图");
        }
        if (l.has("end_ts") && l.get("end_ts").getAsLong() < State.now()) throw new Req.Fail(404, "暂无启动图");
        return absolutize(q, l.deepCopy());
    }

    static int currentCityId(Req q) {
        State.User u = q.userOrNull();
        if (u != null && u.city_id != 0) return u.city_id;
        State.Session s = q.session();
        return s == null ? 0 : s.city_id;
    }

    private static Object deliverInfo(Req q) {
        State.User u = q.user();
        int storage = 0;
        for (State.Storage x : q.st.storages.values()) if (u._id.equals(x.uid) && x.status == 0) storage++;
        return m("storage", m("cnt", storage), "delivery", m("cnt", ParcelApi.parcelsOf(q.st, u, 0).size()));
    }

    private static Object currentCity(Req q) {
        double lng = q.dbl("longitude", Double.NaN), lat = q.dbl("latitude", Double.NaN);
        if (Double.isNaN(lng) || Double.isNaN(lat) || (lng == 0 && lat == 0)) throw new Req.Fail(404, "定位失败");
        State.City best = null;
        double bestD = Double.MAX_VALUE;
        for (State.City c : q.st.cities) {
            if (c.geo == null || c.geo.size() < 2) continue;
            double d = State.distance(lng, lat, c.geo.get(0), c.geo.get(1));
            if (d < bestD) {
                bestD = d;
                best = c;
            }
        }
        if (best == null || bestD > 100_000) throw new Req.Fail(404, "当前城市暂未开通服务");
        return m("_id", best._id, "name", best.name);
    }

    private static Object chooseCity(Req q) {
        State.City c = q.st.city((int) q.num("cid", -1));
        if (c == null) throw new Req.Fail(404, "城市不存在");
        State.Session s = q.sessionOrNew();
        s.city_id = c._id;
        State.User u = q.userOrNull();
        if (u != null) u.city_id = c._id;
        return m("_id", c._id, "name", c.name);
    }

    private static Object tradingRecommends(Req q) {
        int city = currentCityId(q);
        List<State.Goods> list = new ArrayList<>();
        for (State.Goods g : q.st.goods) if (g.city_id == 0 || city == 0 || g.city_id == city) list.add(g);
        return q.page("recommends", list, g -> m("_id", g._id, "title", g.title, "image", g.image,
                "url", q.abs(g.url), "price", g.price));
    }

    private static Object messageInfo(Req q) {
        State.User u = q.user();
        int status = (int) q.num("status", 0), count = 0;
        for (State.Message x : q.st.messages.values()) if (u._id.equals(x.uid) && x.status == status) count++;
        return m("count", count);
    }

    private static State.Message ownMessage(Req q) {
        State.User u = q.user();
        State.Message x = q.st.messages.get(q.var("id"));
        if (x == null || !u._id.equals(x.uid)) throw new Req.Fail(404, "消息不存在");
        return x;
    }

    private static Object message(Req q) {
        State.Message x = ownMessage(q);
        return m("message", m("_id", x._id, "uid", x.uid, "title", x.title, "content", x.content, "descript", x.descript,
                "url", q.abs(x.url), "service", x.service, "msg_type", x.msg_type, "content_type", x.content_type,
                "icon", x.icon, "status", x.status, "crts", x.crts, "upts", x.upts, "readts", x.readts));
    }

    private static Object readMessage(Req q) {
        State.Message x = ownMessage(q);
        if (x.status == 0) {
            x.status = 1;
            x.readts = State.now();
            x.upts = x.readts;
        }
        return m("_id", x._id, "status", x.status);
    }

    /** For each estate tile of the home page, the user's unread messages of the tile's service. */
    private static Object estateCheck(Req q) {
        State.User u = q.user();
        List<Object> out = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            JsonElement tiles = q.st.recommends.get("recommendestate" + i);
            if (tiles == null || !tiles.isJsonArray()) continue;
            for (JsonElement t : tiles.getAsJsonArray()) {
                JsonObject o = t.getAsJsonObject();
                String service = o.has("service") ? o.get("service").getAsString() : "";
                int count = 0;
                for (State.Message x : q.st.messages.values()) {
                    if (u._id.equals(x.uid) && x.status == 0 && service.equals(x.service)) count++;
                }
                out.add(m("name", o.get("name").getAsString(), "count", count));
            }
        }
        return out;
    }
}
