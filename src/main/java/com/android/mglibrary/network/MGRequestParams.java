package com.android.mglibrary.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Request parameters in the order they were put. MGNetworkRequest sends them as a query string
 * (getParamString) for GET and DELETE, and as a JSON body (getJsonString) for POST and PUT.
 */
public class MGRequestParams {

    private static final String UTF8 = "UTF-8";

    private final Map<String, Object> params = new LinkedHashMap<String, Object>();

    /**
     * Putting a key again replaces its value but keeps its first position. Numbers and booleans
     * stay typed in the JSON body; a List becomes a JSON array, and repeats its key once per
     * element in the query string.
     */
    public void put(String key, Object value) {
        params.put(key, value);
    }

    /**
     * URL-encoded (UTF-8) "key=value" pairs joined by "&", without a leading "?". For example
     * {"q": "a b", "images[]": ["x", "y"]} gives "q=a+b&images%5B%5D=x&images%5B%5D=y". A null
     * value gives "key=".
     */
    public String getParamString() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof List) {
                for (Object item : (List<?>) value) {
                    appendPair(builder, entry.getKey(), item);
                }
            } else {
                appendPair(builder, entry.getKey(), value);
            }
        }
        return builder.toString();
    }

    private static void appendPair(StringBuilder builder, String key, Object value) {
        if (builder.length() > 0) {
            builder.append('&');
        }
        builder.append(encode(key)).append('=').append(value == null ? "" : encode(String.valueOf(value)));
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, UTF8);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
            throw new IllegalStateException(e);
        }
    }

    /**
     * The params as one JSON object, for example {"order_ids":["1","2"],"is_force":1}. Keys with a
     * null value are left out.
     */
    public String getJsonString() {
        return MGJsonHelper.getInstance().toJson(params);
    }

    /**
     * Same text as getJsonString(), the body a POST or PUT request sends.
     */
    public String toJsonString() {
        return getJsonString();
    }
}
