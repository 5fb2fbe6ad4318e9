// Part of the replacement server for the app's backend: parcels in cabinets, box opening, fees, renewal, tracking, couriers.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static stubserver.Req.m;

/**
 * A parcel belongs to the user whose mobile it carries; state 0 waits in its box, 1 is taken.
 * Opening a box answers 0 (opened: the parcel is taken), 200 (cabinet offline), 201 (box failed or
 * parcel not openable), 310 (farther than openDistanceMeters from the cabinet), 311 (the community
 * has several cabinets, unless is_force), 312 (past timeout_at: the overdue fee is due). With
 * is_again a box whose parcel was taken within boxTokenSeconds opens once more.
 */
final class ParcelApi {
    static final String TIMEOUT_PAY_SERVICE = "delivery_order_timeout_pay_service";
    static final String RENEWAL_SERVICE = "delivery_order_timeout_renewal_service";

    private ParcelApi() {
    }

    static void register(ReplacementServer s) {
        s.on("GET", "/api/v1/user/delivery", ParcelApi::list);
        s.on("POST", "/api/v1/user/delivery/terminal/box/open", ParcelApi::openRemote);
        s.on("GET", "/api/v1/user/delivery/{id}", q -> detail(q, own(q, q.var("id"))));
        s.on("GET", "/api/v1/user/delivery/{id}/timeout/pay", ParcelApi::timeoutInfo);
        s.on("POST", "/api/v1/user/delivery/{id}/timeout/pay", ParcelApi::timeoutPay);
        s.on("POST", "/api/v1/user/delivery/{id}/timeout/renewal", ParcelApi::renewal);
        s.on("GET", "/api/v1/delivery/query", ParcelApi::query);
        s.on("GET", "/api/v1/delivery/company", q -> m("companys", companies(q)));
        s.on("GET", "/api/v1/delivery/courier", ParcelApi::couriers);
        s.on("GET", "/api/v1/qrcode", ParcelApi::qrcode);
        s.on("GET", "/api/v1/delivery/terminal/box/open/qrcode", ParcelApi::qrcodeOrders);
        s.on("POST", "/api/v1/delivery/terminal/box/open/qrcode", ParcelApi::openWithToken);
    }

    static List<State.Parcel> parcelsOf(State st, State.User u, int state) {
        List<State.Parcel> out = new ArrayList<>();
        for (State.Parcel p : st.parcels.values()) if (p.state == state && u.mobile != null && u.mobile.equals(p.mobile)) out.add(p);
        return out;
    }

    private static State.Parcel own(Req q, String id) {
        State.User u = q.user();
        State.Parcel p = q.st.parcels.get(id);
        if (p == null || u.mobile == null || !u.mobile.equals(p.mobile)) throw new Req.Fail(404, "包裹不存在");
        return p;
    }

    static boolean overdue(State.Parcel p) {
        return p.state == 0 && p.timeout_at > 0 && State.now() > p.timeout_at;
    }

    static int overdueFee(State st, State.Parcel p) {
        if (!overdue(p)) return 0;
        long days = (State.now() - p.timeout_at + 86399) / 86400;
        return (int) days * st.overdueFeePerDay;
    }

    static Map<String, Object> parcelJson(Req q, State.Parcel p) {
        State.Terminal t = q.st.terminals.get(p.terminal_code);
        State.Company c = q.st.company(p.company);
        return m("order_id", p.order_id, "state", p.state,
                "verbose_state", p.state == 1 ? "已取件" : overdue(p) ? "已超时" : "待取件",
                "password", p.password, "rack_name", p.rack_name, "rack_code", p.rack_code, "box_name", p.box_name,
                "box_code", p.box_code, "box_type", p.box_type, "number", p.number, "mobile", p.mobile,
                "delivery_type", p.company, "delivery_name", c == null ? "" : c.name, "delivery_logo", c == null ? "" : c.logo,
                "delivery_phone", c == null ? "" : c.phone, "operator_name", p.operator_name, "operator_mobile", p.operator_mobile,
                "deliver_time", Req.time(p.deliver_at), "timeout_at", Req.time(p.timeout_at), "fetch_time", Req.time(p.fetch_at),
                "terminal_code", p.terminal_code, "terminal_name", t == null ? "" : t.name,
                "terminal_address", t == null ? "" : t.address, "terminal_village_address", t == null ? "" : t.village_address,
                "terminal_geo", t == null ? null : t.geo, "terminal_status", t == null ? 1 : t.status,
                "terminal_fault_detail_url", t == null ? "" : q.abs(t.fault_detail_url),
                "bluetooth_open_enable", p.bluetooth_open_enable, "is_timeout_renewal_free", p.is_timeout_renewal_free);
    }

    /** The trace, newest first. */
    static List<Object> logistics(State.Parcel p) {
        List<State.Trace> traces = new ArrayList<>(p.logistics);
        traces.sort(Comparator.comparingLong((State.Trace t) -> t.at).reversed());
        List<Object> out = new ArrayList<>();
        for (State.Trace t : traces) out.add(m("time", Req.time(t.at), "message", t.message));
        return out;
    }

    private static void trace(State.Parcel p, String message) {
        State.Trace t = new State.Trace();
        t.at = State.now();
        t.message = message;
        p.logistics.add(t);
    }

    private static Object list(Req q) {
        State.User u = q.user();
        int taken = (int) q.num("istake", 0);
        List<State.Parcel> list = parcelsOf(q.st, u, taken == 1 ? 1 : 0);
        if (taken == 1) list.sort(Comparator.comparingLong((State.Parcel p) -> p.fetch_at).reversed());
        else list.sort(Comparator.comparingLong((State.Parcel p) -> p.deliver_at).reversed());
        return q.page("deliverys", list, p -> parcelJson(q, p));
    }

    private static Object detail(Req q, State.Parcel p) {
        return m("order", parcelJson(q, p), "logistics", logistics(p));
    }

    /** The checks every way of opening shares, then the opening itself. */
    private static Object open(Req q, State.Parcel p, String via) {
        if (p.state != 0) throw new Req.Fail(201, "包裹已取出");
        if (overdue(p)) throw new Req.Fail(312, "包裹已超时，请先支付超时费" + Req.yuan(overdueFee(q.st, p)) + "元");
        State.Terminal t = q.st.terminals.get(p.terminal_code);
        if (t == null || t.status != 0) throw new Req.Fail(200, "快递柜暂时离线，请稍后再试");
        if (p.box_fault != 0) throw new Req.Fail(201, "箱门打开失败，请联系客服");
        p.state = 1;
        p.fetch_at = State.now();
        trace(p, "已从" + t.name + "取件");
        q.st.boxOpens.add(m("order_id", p.order_id, "terminal_code", t.code, "box_code", p.box_code, "via", via, "crts", p.fetch_at));
        return Req.ok(m("order_id", p.order_id, "rack_name", p.rack_name, "box_name", p.box_name, "password", p.password),
                "开箱成功，请取走您的包裹并关好箱门");
    }

    private static Object openRemote(Req q) {
        State.Parcel p = own(q, q.str("order_id"));
        boolean again = q.num("is_again", 0) == 1 && p.state == 1 && State.now() - p.fetch_at <= q.st.boxTokenSeconds;
        if (p.state != 0 && !again) throw new Req.Fail(201, "包裹已取出");
        State.Terminal t = q.st.terminals.get(p.terminal_code);
        double lng = q.dbl("longitude", 0), lat = q.dbl("latitude", 0);
        if (t != null && t.geo != null && t.geo.size() > 1) {
            double d = lng == 0 && lat == 0 ? Double.MAX_VALUE : State.distance(lng, lat, t.geo.get(0), t.geo.get(1));
            if (d > q.st.openDistanceMeters) throw new Req.Fail(310, "您距离快递柜太远，请到" + t.name + "附近再开箱");
        }
        if (again) return reopen(q, p, t);
        if (t != null && q.num("is_force", 0) != 1 && t.community_id != null) {
            int same = 0;
            for (State.Terminal o : q.st.terminals.values()) if (t.community_id.equals(o.community_id)) same++;
            if (same > 1) throw new Req.Fail(311, "小区内有多个快递柜，请确认您在“" + t.name + "”前");
        }
        return open(q, p, q.num("is_again", 0) == 1 ? "remote_again" : "remote");
    }

    /** Opens once more the box a parcel was just taken from (its door fell shut before all was out). */
    private static Object reopen(Req q, State.Parcel p, State.Terminal t) {
        if (t == null || t.status != 0) throw new Req.Fail(200, "快递柜暂时离线，请稍后再试");
        q.st.boxOpens.add(m("order_id", p.order_id, "terminal_code", t.code, "box_code", p.box_code, "via", "remote_again", "crts", State.now()));
        return Req.ok(m("order_id", p.order_id, "rack_name", p.rack_name, "box_name", p.box_name, "password", p.password),
                "已再次打开箱门，请取走您的物品并关好箱门");
    }

    private static Object openWithToken(Req q) {
        State.User u = q.user();
        State.Grant g = q.st.boxTokens.get(q.str("access_token"));
        if (g == null || !u._id.equals(g.uid) || g.expires < State.now()) throw new Req.Fail(201, "扫码已失效，请重新扫描柜子上的二维码");
        State.Parcel p = own(q, q.str("order_id"));
        if (!g.terminal_code.equals(p.terminal_code)) throw new Req.Fail(201, "该包裹不在此快递柜");
        return open(q, p, "qrcode");
    }

    private static Object timeoutInfo(Req q) {
        State.Parcel p = own(q, q.var("id"));
        State.Terminal t = q.st.terminals.get(p.terminal_code);
        int fee = overdueFee(q.st, p);
        return m("fee", fee, "is_free", fee == 0 ? 1 : 0, "delivery_at", Req.time(p.deliver_at),
                "free_time", (t == null ? 48 : t.free_hours) + "小时", "timeout_at", Req.time(p.timeout_at),
                "msg", fee == 0 ? "包裹未超时，无需支付" : "超出免费保管时间，每天收取" + Req.yuan(q.st.overdueFeePerDay) + "元，支付后请重新开箱");
    }

    /** An unpaid order of the user for this parcel and service, made when there is none. */
    private static State.Order feeOrder(Req q, State.Parcel p, String service, int fee, String title) {
        for (State.Order o : q.st.orders.values()) {
            if (p.order_id.equals(o.ref) && service.equals(o.service) && o.status == 2100) {
                o.fee = fee;
                return o;
            }
        }
        State.Order o = new State.Order();
        o.order_id = State.newId();
        o.uid = q.user()._id;
        o.service = service;
        o.category = "delivery_fee";
        o.ref = p.order_id;
        o.fee = fee;
        o.title = title;
        o.status = 2100;
        o.crts = State.now();
        q.st.orders.put(o.order_id, o);
        return o;
    }

    private static Object timeoutPay(Req q) {
        State.Parcel p = own(q, q.var("id"));
        int fee = overdueFee(q.st, p);
        if (fee == 0) return m("is_free", 1, "fee", 0, "order_id", "", "msg", "包裹未超时，无需支付");
        State.Order o = feeOrder(q, p, TIMEOUT_PAY_SERVICE, fee, "快递超时费 " + p.number);
        return m("is_free", 0, "fee", fee, "order_id", o.order_id, "msg", "请支付超时费" + Req.yuan(fee) + "元");
    }

    private static Object renewal(Req q) {
        State.Parcel p = own(q, q.var("id"));
        if (p.state != 0) throw new Req.Fail(201, "包裹已取出，无需续期");
        if (p.is_timeout_renewal_free == 1) {
            p.is_timeout_renewal_free = 0;
            p.timeout_at += q.st.renewalHours * 3600L;
            return Req.ok(m("is_free", 1, "fee", 0, "order_id", ""), "已免费延长" + q.st.renewalHours + "小时");
        }
        State.Order o = feeOrder(q, p, RENEWAL_SERVICE, q.st.renewalFee, "快递续期 " + p.number);
        return m("is_free", 0, "fee", o.fee, "order_id", o.order_id);
    }

    /** What paying a parcel's fee order does. */
    static void onPaid(State st, State.Order o) {
        State.Parcel p = o.ref == null ? null : st.parcels.get(o.ref);
        if (p == null) return;
        if (TIMEOUT_PAY_SERVICE.equals(o.service)) p.timeout_at = State.now() + st.paidGraceHours * 3600L;
        if (RENEWAL_SERVICE.equals(o.service)) p.timeout_at += st.renewalHours * 3600L;
    }

    private static Object query(Req q) {
        String number = q.str("number"), company = q.str("company");
        if (number.isEmpty()) throw new Req.Fail(301, "请输入快递单号");
        State.User u = q.userOrNull();
        List<State.Parcel> all = new ArrayList<>(q.st.parcels.values());
        all.addAll(q.st.traces);
        for (State.Parcel p : all) {
            if (!number.equals(p.number) || (!company.isEmpty() && !company.equals(p.company))) continue;
            boolean mine = u != null && u.mobile != null && u.mobile.equals(p.mobile) && q.st.parcels.containsKey(p.order_id);
            return m("order", mine ? parcelJson(q, p) : null, "logistics", logistics(p));
        }
        return m("order", null, "logistics", new ArrayList<>());
    }

    private static List<Object> companies(Req q) {
        List<Object> out = new ArrayList<>();
        for (State.Company c : q.st.companies) out.add(m("code", c.code, "name", c.name, "logo", c.logo, "phone", c.phone));
        return out;
    }

    private static Object couriers(Req q) {
        int city = HomeApi.currentCityId(q);
        List<State.Courier> list = new ArrayList<>();
        for (State.Courier c : q.st.couriers) if (city == 0 || c.city_id == 0 || c.city_id == city) list.add(c);
        return q.page("deliverys", list, c -> m("_id", c._id, "name", c.name, "delivery_type", c.delivery_type,
                "delivery_logo", c.delivery_logo, "mobile", c.mobile));
    }

    /** A cabinet's code gives the in-app open action; a web address is handed back to open as a page. */
    private static Object qrcode(Req q) {
        String content = q.str("content");
        if (content.startsWith("http://") || content.startsWith("https://")) return m("action", content);
        for (State.Terminal t : q.st.terminals.values()) {
            if (content.equals(t.qrcode)) {
                String args = State.hex(8);
                q.st.qrArgs.put(args, t.code);
                return m("action", "moge://delivery/open/qrcode?args=" + args);
            }
        }
        throw new Req.Fail(404, "无法识别的二维码");
    }

    private static Object qrcodeOrders(Req q) {
        State.User u = q.user();
        String code = q.st.qrArgs.get(q.str("args"));
        State.Terminal t = code == null ? null : q.st.terminals.get(code);
        if (t == null) throw new Req.Fail(404, "二维码已失效，请重新扫描");
        State.Grant g = new State.Grant();
        g.uid = u._id;
        g.terminal_code = t.code;
        g.expires = State.now() + q.st.boxTokenSeconds;
        String token = State.hex(16);
        q.st.boxTokens.put(token, g);
        List<Object> orders = new ArrayList<>();
        for (State.Parcel p : parcelsOf(q.st, u, 0)) {
            orders.add(m("order_id", p.order_id, "terminal_code", p.terminal_code, "password", p.password,
                    "rack_name", p.rack_name, "box_name", p.box_name, "number", p.number));
        }
        return m("access_token", token, "terminal", m("code", t.code, "name", t.name, "addr", t.address,
                "terminal_village_addr", t.village_address), "orders", orders);
    }
}
