// Part of the replacement server for the app's backend: the Me tab's numbers, profile, feedback, repair tickets, app init.
package stubserver;

import com.google.gson.JsonObject;

import static stubserver.Req.m;

final class MeApi {
    private MeApi() {
    }

    static void register(ReplacementServer s) {
        s.on("GET", "/api/v1/app/init", MeApi::appInit);
        s.on("GET", "/api/v1/user/integration", MeApi::integration);
        s.on("GET", "/api/v1/trading/coupon/info", q -> m("count", q.user().coupons));
        s.on("GET", "/api/v1/fuwu/order/info", MeApi::orderInfo);
        s.on("GET", "/api/v1/user/trading/vip", MeApi::vip);
        s.on("PUT", "/api/v1/user", MeApi::updateUser);
        s.on("POST", "/api/v1/feedback", MeApi::feedback);
        s.on("POST", "/estate/v1/estate/ticket", MeApi::repair);
    }

    /**
     * The app config with this server's own addresses, and the newest version with its notes; update
     * is 1 (a forced update) when the version the app sends (appver) is older than min_version.
     */
    private static Object appInit(Req q) {
        JsonObject seed = q.st.appInit;
        JsonObject config = seed.has("config") ? seed.getAsJsonObject("config").deepCopy() : new JsonObject();
        String base = q.server.url();
        config.addProperty("API_URL_PREFIX", base + "/api");
        config.addProperty("IMG_URL_PREFIX", base + "/img/");
        config.addProperty("MSG_URL_PREFIX", base + "/message");
        config.addProperty("M_URL_PREFIX", base + "/web");
        config.addProperty("PAY_URL_PREFIX", base + "/pay");
        config.addProperty("POLL_URL_PREFIX", base + "/api");
        config.addProperty("PER_PAGE_LIMIT", q.st.pageSize);
        String newest = seed.has("newest_version") ? seed.get("newest_version").getAsString() : "";
        String mine = q.str("appver");
        String min = seed.has("min_version") ? seed.get("min_version").getAsString() : "";
        int update = !mine.isEmpty() && !min.isEmpty() && compareVersions(mine, min) < 0 ? 1 : 0;
        return m("config", config, "newest_version", newest, "update", update,
                "url", q.abs(seed.has("url") ? seed.get("url").getAsString() : ""),
                "msg", seed.has("msg") ? seed.get("msg").getAsString() : "");
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("[^0-9]+"), y = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0, r = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != r) return Long.compare(p, r);
        }
        return 0;
    }

    private static Object integration(Req q) {
        State.User u = q.user();
        return m("_id", u._id, "uid", u._id, "integration", u.integration, "crts", String.valueOf(u.crts),
                "upts", String.valueOf(State.now()));
    }

    /** Orders still open (awaiting payment or paid and not finished): shop orders and service orders. */
    private static Object orderInfo(Req q) {
        State.User u = q.user();
        int trading = 0, fuwu = 0;
        for (State.Order o : q.st.orders.values()) {
            if (!u._id.equals(o.uid) || (o.status != 2100 && o.status != 2101 && o.status != 2102)) continue;
            if ("trading".equals(o.category)) trading++;
            else if ("fuwu".equals(o.category)) fuwu++;
        }
        return m("trading_cnt", trading, "cnt", fuwu);
    }

    private static Object vip(Req q) {
        State.User u = q.user();
        if (u.vip != 1) throw new Req.Fail(404, "您还不是会员");
        return Req.ok(null, "会员");
    }

    private static Object updateUser(Req q) {
        State.User u = q.user();
        boolean hasNick = q.params.containsKey("nickname"), hasAvatar = q.params.containsKey("avatar");
        if (!hasNick && !hasAvatar) throw new Req.Fail(301, "没有要修改的资料");
        if (hasNick) {
            String nick = q.str("nickname");
            if (nick.isEmpty() || nick.length() > 20) throw new Req.Fail(301, "昵称长度应为1到20个字");
            u.nickname = nick;
        }
        if (hasAvatar) {
            String avatar = q.str("avatar");
            if (avatar.isEmpty()) throw new Req.Fail(301, "头像不能为空");
            u.avatar = avatar;
        }
        return Req.ok(AccountApi.userJson(u), "修改成功");
    }

    private static Object feedback(Req q) {
        State.User u = q.user();
        String content = q.str("content");
        if (content.isEmpty()) throw new Req.Fail(301, "请输入反馈内容");
        State.Feedback f = new State.Feedback();
        f._id = State.newId();
        f.uid = u._id;
        f.content = content;
        f.crts = State.now();
        q.st.feedbacks.add(f);
        return Req.ok(m("_id", f._id), "感谢您的反馈");
    }

    static State.Ticket ticket(Req q, String kind, String content) {
        State.Ticket t = new State.Ticket();
        t._id = State.newId();
        t.uid = q.user()._id;
        t.kind = kind;
        t.content = content;
        t.images.addAll(q.list("images[]"));
        t.crts = State.now();
        q.st.tickets.add(t);
        return t;
    }

    private static Object repair(Req q) {
        q.user();
        String content = q.str("content");
        if (content.isEmpty()) throw new Req.Fail(301, "请描述需要报修的问题");
        State.Ticket t = ticket(q, "repair", content);
        return Req.ok(m("_id", t._id), "报修已提交，物业将尽快处理");
    }
}
