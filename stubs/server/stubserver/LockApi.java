// Part of the replacement server for the app's backend: community door locks, their access tokens, open records and applications.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.Req.m;

/**
 * A user holds the locks the seed gives them plus every lock of a community whose application was
 * passed (status 1). A lock is named by its _id or by its number (the app sends "%08d" of lock_id,
 * or the digits after "MGLK"/"MGLKLE" in the lock's Bluetooth name).
 */
final class LockApi {
    static final String ALL_COMMUNITIES = "000000000000000000000000";

    private LockApi() {
    }

    static void register(ReplacementServer s) {
        s.on("GET", "/api/v1/user/gglock", q -> m("gglocks", locksJson(q.st, heldLocks(q.st, q.user()))));
        s.on("GET", "/api/v1/user/gglock/open/logs", LockApi::logs);
        s.on("GET", "/api/v1/user/gglock/{id}/open", LockApi::auth);
        s.on("POST", "/api/v1/user/gglock/{id}/open", LockApi::record);
        s.on("GET", "/api/v1/gglock/city", LockApi::cities);
        s.on("GET", "/api/v1/gglock/community", LockApi::communities);
        s.on("GET", "/api/v1/user/gglock/community/{id}/apply", LockApi::applications);
        s.on("POST", "/api/v1/user/gglock/community/{id}/apply", LockApi::apply);
    }

    static List<State.Gglock> heldLocks(State st, State.User u) {
        Set<String> ids = new LinkedHashSet<>(u.gglocks);
        for (State.Apply a : st.applies) {
            if (u._id.equals(a.uid) && a.status == 1) {
                for (State.Gglock g : st.gglocks.values()) if (a.community_id.equals(g.community_id)) ids.add(g._id);
            }
        }
        List<State.Gglock> out = new ArrayList<>();
        for (String id : ids) if (st.gglocks.containsKey(id)) out.add(st.gglocks.get(id));
        return out;
    }

    static Map<String, Object> communityJson(State.Community c) {
        if (c == null) return null;
        return m("_id", c._id, "community_id", c.community_id, "name", c.name, "address", c.address, "city_id", c.city_id,
                "province_id", c.province_id, "district_id", c.district_id, "geo", c.geo, "status", c.status,
                "crts", c.crts, "upts", c.upts);
    }

    static Map<String, Object> lockJson(State st, State.Gglock g) {
        return m("_id", g._id, "lock_id", g.lock_id, "name", g.name, "address", g.address, "community_id", g.community_id,
                "community", communityJson(st.communities.get(g.community_id)));
    }

    private static List<Object> locksJson(State st, List<State.Gglock> locks) {
        List<Object> out = new ArrayList<>();
        for (State.Gglock g : locks) out.add(lockJson(st, g));
        return out;
    }

    private static State.Gglock heldLock(Req q, State.User u) {
        String id = q.var("id");
        for (State.Gglock g : heldLocks(q.st, u)) {
            if (g._id.equals(id) || (id.matches("\\d{1,9}") && Integer.parseInt(id) == g.lock_id)) return g;
        }
        throw new Req.Fail(403, "您没有该门锁的开门权限");
    }

    /** A fresh access token for the lock, valid lockAuthSeconds; the lock checks the frame built from it. */
    private static Object auth(Req q) {
        State.User u = q.user();
        State.Gglock g = heldLock(q, u);
        State.LockAuth a = new State.LockAuth();
        a.access_token = State.hex(16);
        a.encrypt_key = State.hex(16);
        a.pin = g.pin;
        a.uid = u._id;
        a.gglock_id = g._id;
        a.created_at = State.now();
        a.expried_at = a.created_at + q.st.lockAuthSeconds;
        q.st.lockAuths.add(a);
        return m("access_token", a.access_token, "encrypt_key", a.encrypt_key, "pin", a.pin, "created_at", a.created_at,
                "expried_at", a.expried_at, "gglock", lockJson(q.st, g));
    }

    private static Object record(Req q) {
        State.User u = q.user();
        State.Gglock g = heldLock(q, u);
        State.OpenLog l = new State.OpenLog();
        l._id = State.newId();
        l.uid = u._id;
        l.gglock_id = g._id;
        l.status = (int) q.num("status", 1);
        l.spend_time = q.num("spend_time", 0);
        l.msg = q.str("msg");
        l.phone_type = q.str("phone_type");
        l.os = q.str("os");
        l.os_version = q.str("os_version");
        l.crts = State.now();
        q.st.openLogs.add(l);
        return m("_id", l._id);
    }

    private static Object logs(Req q) {
        State.User u = q.user();
        List<State.OpenLog> list = new ArrayList<>();
        for (State.OpenLog l : q.st.openLogs) if (u._id.equals(l.uid)) list.add(l);
        list.sort(Comparator.comparingLong((State.OpenLog l) -> l.crts).reversed());
        return q.page("logs", list, l -> {
            State.Gglock g = q.st.gglocks.get(l.gglock_id);
            return m("_id", l._id, "crts", l.crts, "status", l.status, "spend_time", l.spend_time, "msg", l.msg,
                    "gglock", g == null ? null : lockJson(q.st, g));
        });
    }

    /** Cities that have a community with door locks. */
    private static Object cities(Req q) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (State.Community c : q.st.communities.values()) ids.add(c.city_id);
        List<State.City> list = new ArrayList<>();
        for (State.City c : q.st.cities) if (ids.contains(c._id)) list.add(c);
        return m("citys", HomeApi.cityList(list));
    }

    private static Object communities(Req q) {
        int city = (int) q.num("city_id", 0);
        List<State.Community> list = new ArrayList<>();
        for (State.Community c : q.st.communities.values()) if (city == 0 || c.city_id == city) list.add(c);
        return q.page("communitys", list, LockApi::communityJson);
    }

    private static Object applications(Req q) {
        State.User u = q.user();
        String id = q.var("id");
        List<State.Apply> list = new ArrayList<>();
        for (State.Apply a : q.st.applies) {
            if (u._id.equals(a.uid) && (ALL_COMMUNITIES.equals(id) || id.equals(a.community_id))) list.add(a);
        }
        list.sort(Comparator.comparingLong((State.Apply a) -> a.crts).reversed());
        return q.page("applys", list, a -> m("_id", a._id, "uid", a.uid, "community_id", a.community_id,
                "community", communityJson(q.st.communities.get(a.community_id)), "name", a.name, "address", a.address,
                "mobile", a.mobile, "remark", a.remark, "status", a.status, "crts", a.crts, "upts", a.upts));
    }

    private static Object apply(Req q) {
        State.User u = q.user();
        State.Community c = q.st.communities.get(q.var("id"));
        if (c == null) throw new Req.Fail(404, "小区不存在");
        String name = q.str("name"), address = q.str("address");
        if (name.isEmpty() || address.isEmpty()) throw new Req.Fail(301, "请填写姓名和地址");
        for (State.Apply a : q.st.applies) {
            if (u._id.equals(a.uid) && c._id.equals(a.community_id) && a.status != 2) {
                throw new Req.Fail(305, a.status == 0 ? "您已提交过申请，请等待审核" : "您已拥有该小区的开门权限");
            }
        }
        State.Apply a = new State.Apply();
        a._id = State.newId();
        a.uid = u._id;
        a.community_id = c._id;
        a.name = name;
        a.address = address;
        a.mobile = u.mobile;
        a.remark = "";
        a.status = 0;
        a.crts = State.now();
        a.upts = a.crts;
        q.st.applies.add(a);
        return Req.ok(m("_id", a._id, "status", a.status), "申请已提交，请等待物业审核");
    }
}
