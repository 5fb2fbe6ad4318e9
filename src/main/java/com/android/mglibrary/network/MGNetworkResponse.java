package com.android.mglibrary.network;

import android.text.TextUtils;

import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result handed to request listeners: either a decoded body with an optional session cookie, or a
 * Volley error. It offers typed, JSONObject and Map views of the body through MGJsonHelper.
 */
public class MGNetworkResponse {

    private String body;
    private String cookie;
    private VolleyError error;

    public MGNetworkResponse(String body) {
        this(body, null, null);
    }

    public MGNetworkResponse(String body, String cookie) {
        this(body, cookie, null);
    }

    public MGNetworkResponse(String body, String cookie, MGJsonParserInterface jsonParser) {
        this.body = body;
        this.cookie = cookie;
    }

    public MGNetworkResponse(VolleyError error) {
        // Body and cookie stay null, so the parse, toJsonObject and toMap methods all return null
        // for errors.
        this.error = error;
    }

    public String getBody() {
        return body;
    }

    public String getCookie() {
        return cookie;
    }

    public <T> T parse(Class<T> classType) {
        // Returns null for an empty body, and also, through the Gson parser, when the JSON does
        // not match.
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        return MGJsonHelper.getInstance().fromJson(body, classType);
    }

    public String getErrorMessage() {
        if (error != null) {
            return error.getMessage();
        } else {
            return null;
        }
    }

    public JSONObject toJsonObject() {
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        JSONObject jsonObject = null;
        try {
            // Malformed JSON is printed and gives null.
            jsonObject = new JSONObject(body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public Map<String, Object> toMap() {
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        // With the default parser, a body that is not a JSON object throws instead of returning
        // null.
        return MGJsonHelper.getInstance().toMap(body);
    }
}
