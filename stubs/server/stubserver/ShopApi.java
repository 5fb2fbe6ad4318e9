// Part of the replacement server for the app's backend: trading orders, pay orders, balance payment, cancelling, after-sales, the shop page and the plain cart page.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Req.m;

/**
 * Order status: 2100 awaiting payment, 2101 paid, 2102 cash on delivery, 2103 cancelled, 2104
 * finished. POST /pay/v1/pay makes a pay order (pay types 1 Alipay, 5 WeChat, 13 BestPay, 8
 * balance, 6 cash on delivery) for the user's unpaid orders; POST /pay/v1/pay/{pay_id} pays it.
 * Only the balance (8) is this server's own money: it needs the code sent for that pay order and
 * enough balance, and a paid order is never charged twice. The outside billing services are not
 * here, so their pay orders stay unpaid.
 */
final class ShopApi {
    private ShopApi() {
    }

    static void register(ReplacementServer s) {
        s.on("GET", "/pay/v1/balance", q -> m("balance", q.user().balance));
        s.on("POST", "/pay/v1/pay", ShopApi::createPay);
        s.on("POST", "/pay/v1/pay/{payId}", ShopApi::pay);
        s.on("GET", "/pay/v1/pay/{scene}/balance/code", q -> balanceCode(q, "sms"));
        s.on("GET", "/pay/v1/pay/{scene}/balance/voice/code", q -> balanceCode(q, "voice"));
        s.on("POST", "/pay/v1/order/cancel", ShopApi::cancel);
        s.on("GET", "/api/v1/user/trading/orders/{id}", q -> orderJson(ownOrder(q, q.var("id"))));
        s.on("POST", "/api/v1/user/trading/orders/{id}/aftermarket", ShopApi::aftermarket);
        s.on("GET", "/web/trading", ShopApi::shopPage);
        s.on("GET", "/web/trading/cart", q -> html("购物车", "<p>" + q.path + "</p>"));
    }

    /** The shop of the session's city with its goods; a city without a shop goes on to the empty page. */
    private static Object shopPage(Req q) {
        int city = HomeApi.currentCityId(q);
        if (!q.st.tradingCities.contains(city)) {
            return html("杂货铺", "<meta http-equiv=\"refresh\" content=\"0;url=/web/trading/empty\">");
        }
        StringBuilder body = new StringBuilder("<ul>");
        for (State.Goods g : q.st.goods) {
            if (g.city_id == 0 || g.city_id == city) body.append("<li><a href=\"").append(g.url).append("\">").append(g.title).append("</a></li>");
        }
        return html("杂货铺", body.append("</ul>").toString());
    }

    private static Req.Raw html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
        return new Req.Raw(200, "text/html; charset=utf-8", page.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private static State.Order ownOrder(Req q, String id) {
        State.User u = q.user();
        State.Order o = q.st.orders.get(id);
        if (o == null || !u._id.equals(o.uid)) throw new Req.Fail(404, "订单不存在");
        return o;
    }

    static Map<String, Object> orderJson(State.Order o) {
        return m("order_id", o.order_id, "_id", o.order_id, "status", o.status, "pay_type", o.pay_type, "pay_id", o.pay_id,
                "fee", o.fee, "title", o.title, "service", o.service, "crts", o.crts, "paid_at", o.paid_at);
    }

    private static Object createPay(Req q) {
        State.User u = q.user();
        int type = (int) q.num("pay_type", -1);
        if (type != 1 && type != 5 && type != 6 && type != 8 && type != 13) throw new Req.Fail(308, "不支持的支付方式");
        List<String> ids = q.list("order_ids");
        if (ids.isEmpty()) throw new Req.Fail(301, "缺少订单");
        List<State.Order> orders = new ArrayList<>();
        for (String id : ids) {
            State.Order o = ownOrder(q, id);
            if (o.status == 2101 || o.status == 2104) throw new Req.Fail(306, "订单已支付，请勿重复支付");
            if (o.status == 2103) throw new Req.Fail(307, "订单已取消");
            if (!orders.contains(o)) orders.add(o);
        }
        return payJson(q, newPay(q, u, orders, type));
    }

    private static State.Pay newPay(Req q, State.User u, List<State.Order> orders, int type) {
        State.Pay p = new State.Pay();
        p.pay_id = State.newId();
        p.uid = u._id;
        p.pay_type = type;
        p.crts = State.now();
        p.service = q.str("service");
        for (State.Order o : orders) {
            for (State.Pay old : q.st.pays.values()) if (old.status == 0 && old.order_ids.contains(o.order_id)) old.status = 2;
            p.order_ids.add(o.order_id);
            p.fee += o.fee;
            o.pay_id = p.pay_id;
            o.pay_type = type;
            if (p.service.isEmpty() && o.service != null) p.service = o.service;
        }
        q.st.pays.put(p.pay_id, p);
        if (type == 6) {
            p.status = 1;
            for (State.Order o : orders) o.status = 2102;
        }
        return p;
    }

    /** The pay order with what its channel needs in order_info. */
    private static Map<String, Object> payJson(Req q, State.Pay p) {
        State.User u = q.st.users.get(p.uid);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("code_mobile", Req.mask(u.mobile));
        String amount = Req.yuan(p.fee), notify = q.server.url() + "/pay/v1/notify/" + p.pay_type;
        String key = q.st.payConfig.has("sign_key") ? q.st.payConfig.get("sign_key").getAsString() : "";
        String merchant = q.st.payConfig.has("merchant_id") ? q.st.payConfig.get("merchant_id").getAsString() : "";
        if (p.pay_type == 13) {
            String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(p.crts * 1000));
            String valid = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date((p.crts + 1800) * 1000));
            Object[] kv = {"MERCHANTID", merchant, "SUBMERCHANTID", "", "MERCHANTPWD", "", "ORDERSEQ", p.pay_id,
                    "ORDERAMOUNT", amount, "ORDERTIME", time, "ORDERVALIDITYTIME", valid, "PRODUCTDESC", p.service,
                    "CUSTOMERID", u.mobile, "PRODUCTAMOUNT", amount, "ATTACHAMOUNT", "0.00", "CURTYPE", "RMB",
                    "BACKMERCHANTURL", notify, "PRODUCTID", "04", "BUSITYPE", "04", "ORDERREQTRANSEQ", p.pay_id + "01",
                    "SERVICE", "mobile.security.pay", "SIGNTYPE", "MD5", "SUBJECT", p.service, "SWTICHACC", "true"};
            StringBuilder toSign = new StringBuilder();
            for (int i = 0; i < kv.length; i += 2) {
                info.put((String) kv[i], kv[i + 1]);
                toSign.append(kv[i]).append('=').append(kv[i + 1]).append('&');
            }
            info.put("SIGN", Req.md5(toSign + "KEY=" + key).toUpperCase());
        } else if (p.pay_type == 1 || p.pay_type == 5) {
            String s = "partner=\"" + merchant + "\"&out_trade_no=\"" + p.pay_id + "\"&subject=\"" + p.service
                    + "\"&total_fee=\"" + amount + "\"&notify_url=\"" + notify + "\"";
            info.put("order_string", s + "&sign=\"" + Req.md5(s + key) + "\"&sign_type=\"MD5\"");
        }
        return m("pay_id", p.pay_id, "pay_type", p.pay_type, "fee", p.fee, "status", p.status, "service", p.service,
                "order_ids", p.order_ids, "order_info", info);
    }

    private static State.Pay ownPay(Req q, String id) {
        State.User u = q.user();
        State.Pay p = q.st.pays.get(id);
        if (p == null || !u._id.equals(p.uid)) throw new Req.Fail(404, "支付单不存在");
        return p;
    }

    private static Object pay(Req q) {
        State.User u = q.user();
        State.Pay p = ownPay(q, q.var("payId"));
        if (p.status == 1) return Req.ok(payJson(q, p), "订单已支付");
        if (p.status == 2) throw new Req.Fail(307, "支付单已取消，请重新下单");
        if (p.pay_type != 8) return Req.ok(payJson(q, p), "等待支付结果");
        String code = q.str("code");
        State.Code c = q.st.balanceCodes.get(p.pay_id);
        if (code.isEmpty()) throw new Req.Fail(302, "请输入验证码");
        if (c == null || State.now() - c.at > q.st.codeTtlSeconds) throw new Req.Fail(303, "验证码已失效，请重新获取");
        if (!c.code.equals(code)) throw new Req.Fail(302, "验证码错误");
        if (u.balance < p.fee) throw new Req.Fail(330, "余额不足，当前余额" + Req.yuan(u.balance) + "元");
        u.balance -= p.fee;
        q.st.balanceCodes.remove(p.pay_id);
        markPaid(q.st, p);
        return Req.ok(payJson(q, p), "支付成功");
    }

    static void markPaid(State st, State.Pay p) {
        p.status = 1;
        p.paid_at = State.now();
        for (String id : p.order_ids) {
            State.Order o = st.orders.get(id);
            if (o == null) continue;
            o.status = 2101;
            o.paid_at = p.paid_at;
            ParcelApi.onPaid(st, o);
        }
    }

    private static Object balanceCode(Req q, String kind) {
        State.User u = q.user();
        State.Pay p = ownPay(q, q.var("scene"));
        if (p.status != 0) throw new Req.Fail(307, "支付单已失效");
        State.Code last = q.st.balanceCodes.get(p.pay_id);
        if (last != null && kind.equals(last.kind) && State.now() - last.at < q.st.codeResendSeconds) {
            throw new Req.Fail(310, "验证码发送太频繁，请稍后再试");
        }
        State.Code c = new State.Code();
        c.code = State.digits(6);
        c.kind = kind;
        c.at = State.now();
        q.st.balanceCodes.put(p.pay_id, c);
        return Req.ok(null, ("voice".equals(kind) ? "语音验证码将拨打至" : "验证码已发送至") + Req.mask(u.mobile));
    }

    private static Object cancel(Req q) {
        List<String> ids = q.list("order_ids");
        if (ids.isEmpty()) throw new Req.Fail(301, "缺少订单");
        List<State.Order> orders = new ArrayList<>();
        for (String id : ids) {
            State.Order o = ownOrder(q, id);
            if (o.status == 2101 || o.status == 2104) throw new Req.Fail(306, "订单已支付，无法取消");
            orders.add(o);
        }
        for (State.Order o : orders) {
            o.status = 2103;
            for (State.Pay p : q.st.pays.values()) if (p.status == 0 && p.order_ids.contains(o.order_id)) p.status = 2;
        }
        return Req.ok(null, "订单已取消");
    }

    private static Object aftermarket(Req q) {
        State.Order o = ownOrder(q, q.var("id"));
        if (o.status != 2101 && o.status != 2104 && o.status != 2102) throw new Req.Fail(306, "订单未支付，无法申请售后");
        String content = q.str("content");
        if (content.isEmpty()) throw new Req.Fail(301, "请描述您遇到的问题");
        State.Ticket t = MeApi.ticket(q, "aftermarket", content);
        t.order_id = o.order_id;
        return Req.ok(m("_id", t._id), "售后申请已提交");
    }
}
