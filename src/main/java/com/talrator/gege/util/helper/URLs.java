package com.talrator.gege.util.helper;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用内链接解析
 * <p>
 * http and https links are web pages (type 2). App links use the moge scheme, with the page as
 * host and path and its fields as query parameters, for example
 * moge://delivery?order_id=5a1b... or moge://forum/topic?bid=..&tid=... The types are the ones
 * UIHelper.dispatchUrlType opens:
 * <pre>
 * home 0 · me 1 · main 3 · delivery 4 (order_id) · delivery/search 5 (number) · gglock 6 ·
 * trading 7 · trading/order 12 (order_id) · forum 13 · forum/topic 14 (bid, tid) ·
 * delivery/open/qrcode 15 (args) · trading/detail 16 (trading_id) · board/choose 17 ·
 * message 18 · message/detail 19 (id) · customer/service 20
 * </pre>
 * A moge link to any other page gets URL_TYPE_UNKNOWN, which opens nothing.
 */
public class URLs {

    public static final String SCHEME = "moge";

    public static final int URL_TYPE_UNKNOWN = -1;
    public static final int URL_TYPE_WEB = 2;

    private static final Map<String, Integer> PAGE_TYPES = new HashMap<>();

    static {
        PAGE_TYPES.put("home", 0);
        PAGE_TYPES.put("me", 1);
        PAGE_TYPES.put("main", 3);
        PAGE_TYPES.put("delivery", 4);
        PAGE_TYPES.put("delivery/search", 5);
        PAGE_TYPES.put("gglock", 6);
        PAGE_TYPES.put("trading", 7);
        PAGE_TYPES.put("trading/order", 12);
        PAGE_TYPES.put("forum", 13);
        PAGE_TYPES.put("forum/topic", 14);
        PAGE_TYPES.put("delivery/open/qrcode", 15);
        PAGE_TYPES.put("trading/detail", 16);
        PAGE_TYPES.put("board/choose", 17);
        PAGE_TYPES.put("message", 18);
        PAGE_TYPES.put("message/detail", 19);
        PAGE_TYPES.put("customer/service", 20);
    }

    private int urlType;
    private Map<String, String> params;

    private URLs(int urlType, Map<String, String> params) {
        this.urlType = urlType;
        this.params = params;
    }

    /**
     * 解析链接；不是 http、https 或 moge 链接时返回 null
     */
    public static URLs parseURL(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String scheme = Uri.parse(url.trim()).getScheme();
        if (scheme == null) {
            return null;
        }
        scheme = scheme.toLowerCase();
        // Everything after "scheme:", for example "//forum/topic?bid=1&tid=2".
        String rest = url.trim().substring(scheme.length() + 1);
        int fragmentStart = rest.indexOf('#');
        if (fragmentStart >= 0) {
            rest = rest.substring(0, fragmentStart);
        }
        String query = "";
        int queryStart = rest.indexOf('?');
        if (queryStart >= 0) {
            query = rest.substring(queryStart + 1);
            rest = rest.substring(0, queryStart);
        }

        if (scheme.equals("http") || scheme.equals("https")) {
            return new URLs(URL_TYPE_WEB, parseQuery(query));
        }
        if (!scheme.equals(SCHEME)) {
            return null;
        }
        String page = trimSlashes(rest);
        Integer type = PAGE_TYPES.get(page);
        return new URLs(type != null ? type : URL_TYPE_UNKNOWN, parseQuery(query));
    }

    public int getUrlType() {
        return urlType;
    }

    /**
     * 链接的查询参数，值已解码
     */
    public Map<String, String> getParams() {
        return params;
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> result = new HashMap<>();
        if (TextUtils.isEmpty(query)) {
            return result;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            result.put(Uri.decode(key), Uri.decode(value));
        }
        return result;
    }

    private static String trimSlashes(String path) {
        int start = 0;
        int end = path.length();
        while (start < end && path.charAt(start) == '/') {
            start++;
        }
        while (end > start && path.charAt(end - 1) == '/') {
            end--;
        }
        return path.substring(start, end).toLowerCase();
    }
}
