// Part of the replacement server for the app's backend: captcha, SMS/voice codes, login, register, signed sign-in, logout.
package stubserver;

import java.util.Map;
import java.util.TreeMap;

import static stubserver.Req.m;

/**
 * Login rules: a code is sent per phone and kept (State.codes); asking again for the same phone
 * within codeResendSeconds needs the image captcha of the session (status 310 otherwise). Logging
 * in with the right code answers the user and a new sid; a right code for a phone with no account
 * answers 400 and marks the phone verified, after which POST /v1/register with username = that
 * phone (the app's direct login by phone) makes the account. Sign-in checks the MD5 signature the
 * app builds from its common params and the user's secure_key.
 */
final class AccountApi {
    private AccountApi() {
    }

    static void register(ReplacementServer s) {
        s.on("GET", "/api/v1/captcha/code", AccountApi::captcha);
        s.on("GET", "/api/v1/mobile/send/code/{phone}", q -> sendCode(q, "sms"));
        s.on("GET", "/api/v1/mobile/voice/send/code/{phone}", q -> sendCode(q, "voice"));
        s.on("POST", "/api/v1/login", AccountApi::login);
        s.on("POST", "/api/v1/register", AccountApi::registerUser);
        s.on("POST", "/api/v1/signin", AccountApi::signin);
        s.on("POST", "/api/v1/logout", AccountApi::logout);
    }

    static Map<String, Object> userJson(State.User u) {
        return m("_id", u._id, "username", u.username, "nickname", u.nickname, "avatar", u.avatar,
                "secure_key", u.secure_key, "mobile", u.mobile);
    }

    private static Object captcha(Req q) {
        State.Session s = q.sessionOrNew();
        s.captcha = State.digits(4);
        String name = "captcha_" + State.hex(8) + ".png";
        FilesApi.store(q.st, name, "image/png", FilesApi.captchaPng(s.captcha), null);
        return m("image_name", name);
    }

    private static Object sendCode(Req q, String kind) {
        String phone = q.var("phone");
        if (!phone.matches("1\\d{10}")) throw new Req.Fail(301, "请输入正确的手机号");
        State.Code last = q.st.codes.get(phone);
        long now = State.now();
        if (last != null && now - last.at < q.st.codeResendSeconds) {
            State.Session s = q.session();
            String typed = q.str("captcha_code");
            if (s == null || s.captcha == null || typed.isEmpty() || !typed.equalsIgnoreCase(s.captcha)) {
                throw new Req.Fail(310, typed.isEmpty() ? "请输入图形验证码" : "图形验证码错误");
            }
            s.captcha = null;
        }
        State.Code c = new State.Code();
        c.code = State.digits(6);
        c.kind = kind;
        c.at = now;
        q.st.codes.put(phone, c);
        return Req.ok(null, "voice".equals(kind) ? "语音验证码已发送，请注意接听" : "验证码已发送");
    }

    /** Checks and uses up the phone's code. */
    private static void checkCode(Req q, String phone, String code) {
        State.Code c = q.st.codes.get(phone);
        if (code.isEmpty()) throw new Req.Fail(302, "请输入验证码");
        if (c == null || State.now() - c.at > q.st.codeTtlSeconds) throw new Req.Fail(303, "验证码已失效，请重新获取");
        if (!c.code.equals(code)) throw new Req.Fail(302, "验证码错误");
        q.st.codes.remove(phone);
    }

    private static Object login(Req q) {
        String phone = q.str("mobile");
        if (phone.isEmpty()) throw new Req.Fail(301, "请输入手机号");
        checkCode(q, phone, q.str("code"));
        State.User u = q.st.userByMobile(phone);
        if (u == null) {
            q.st.verifiedPhones.put(phone, State.now());
            return new Req.Reply(400, "该手机号尚未注册，正在为您登录", null);
        }
        q.newSession(u._id);
        return Req.ok(userJson(u), "登录成功");
    }

    /** Makes the account of a phone whose code was checked at login. */
    private static Object registerUser(Req q) {
        String phone = q.str("username");
        if (!phone.matches("1\\d{10}")) throw new Req.Fail(301, "请输入正确的手机号");
        Long at = q.st.verifiedPhones.get(phone);
        if (at == null || State.now() - at > q.st.codeTtlSeconds) throw new Req.Fail(304, "请先验证手机号");
        q.st.verifiedPhones.remove(phone);
        State.User u = q.st.userByMobile(phone);
        if (u == null) {
            u = new State.User();
            u._id = State.newId();
            u.username = phone;
            u.mobile = phone;
            u.nickname = "格格" + phone.substring(phone.length() - 4);
            u.avatar = "";
            u.secure_key = State.hex(16);
            u.crts = State.now();
            State.Session s = q.session();
            if (s != null) u.city_id = s.city_id;
            q.st.users.put(u._id, u);
        }
        q.newSession(u._id);
        return Req.ok(userJson(u), "登录成功");
    }

    /** MD5 (any case) of the body params sorted by name as "k=v&...&key=secure_key" of the session's user; the timestamp may be off by a second. */
    private static Object signin(Req q) {
        String sign = q.str("sign");
        if (sign.isEmpty()) throw new Req.Fail(401, "签名缺失，请重新登录");
        long ts = q.num("timestamp", -1);
        if (ts < 0) throw new Req.Fail(401, "签名缺失，请重新登录");
        TreeMap<String, String> sorted = new TreeMap<>();
        for (String k : q.params.keySet()) if (!k.equals("sign")) sorted.put(k, q.str(k));
        State.User u = q.userOrNull();
        if (u != null && u.secure_key != null && !u.secure_key.isEmpty()) {
            for (long d = -1; d <= 1; d++) {
                sorted.put("timestamp", String.valueOf(ts + d));
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, String> e : sorted.entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
                sb.append("key=").append(u.secure_key);
                if (Req.md5(sb.toString()).equalsIgnoreCase(sign)) {
                    q.newSession(u._id);
                    return Req.ok(userJson(u), "");
                }
            }
        }
        throw new Req.Fail(401, "登录已失效，请重新登录");
    }

    private static Object logout(Req q) {
        String sid = q.sid();
        if (sid != null) q.st.sessions.remove(sid);
        return Req.ok(null, "已退出登录");
    }
}
