/*
 * Builds one statistics event and serializes it to the JSON string that StatStore saves. Each
 * constructor sets the type and the fields for that kind of event, view, click, net or a
 * caller-given type, after the base constructor has stamped the time and copied the identifiers
 * from the MGStatService singleton. toJson then writes the device details, read fresh on each
 * call, plus the fields for the event's type under short keys.
 */
package com.talrator.statistics.model;

import android.content.Context;
import android.text.TextUtils;

import com.talrator.statistics.MGStatService;
import com.talrator.statistics.net.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class StatEvent {
    private static final String NET_TYPE = "net";
    private static final String VIEW_TYPE = "view";
    private static final String CLICK_TYPE = "click";
    private Context context;
    private String type;
    private String viewName;
    private String clickName;
    private String result;
    private String response;
    private String method;
    private String url;
    private Integer code;
    private Integer timestamp;
    private Integer stayTime;
    private Integer timeToFirstByte;
    private String appName;
    private String userId;
    private String deviceId;

    /**
     * Identifiers are copied now, so changing them on the service later does not change this
     * event.
     */
    public StatEvent(Context context) {
        this.context = context;
        this.timestamp = MGStatService.currentTimeSeconds();
        this.appName = MGStatService.getInstance().getAppName();
        this.userId = MGStatService.getInstance().getUserId();
        this.deviceId = MGStatService.getInstance().getDeviceId();
    }

    /**
     * A click event with an empty result.
     */
    public StatEvent(Context context, String clickName) {
        this(context, clickName, "");
    }

    /**
     * The Integer argument chooses this overload over the two-string one.
     */
    public StatEvent(Context context, String viewName, Integer stayTime) {
        this(context);
        this.type = VIEW_TYPE;
        this.viewName = viewName;
        this.stayTime = stayTime;
    }


    public StatEvent(Context context, String clickName, String clickResult) {
        this(context);
        this.type = CLICK_TYPE;
        this.clickName = clickName;
        this.result = clickResult;
    }

    public StatEvent(Context context, String url, String method, Integer code, Integer timeToFirstByte) {
        this(context);
        this.type = NET_TYPE;
        this.url = url;
        this.method = method;
        this.code = code;
        this.timeToFirstByte = timeToFirstByte;
    }

    /**
     * Used for click records with a caller-given type. If that type matches view, click or net,
     * ignoring case, toJson uses that branch, so "click" writes "ckn" and "ckr", while "VIEW"
     * would write empty view fields.
     */
    public StatEvent(Context context, String type, String clickName, String result) {
        this(context);
        this.type = type;
        this.clickName = clickName;
        this.result = result;
    }

    /**
     * Keys are written as the code names them: "an" carries userId, "di" appName and "ui"
     * deviceId, the last only when it is not empty. A JSONException is logged and the JSON built
     * so far is returned.
     */
    private String toJson(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("d", DeviceInfo.getModel());
            json.put("an",userId);
            json.put("av", DeviceInfo.getAppVersionName(context));
            json.put("os", DeviceInfo.getOsName());
            json.put("ov", DeviceInfo.getOsVersion());
            json.put("s", DeviceInfo.getScreenKey(context));
            json.put("n", DeviceInfo.getNetworkType(context));
            json.put("l",DeviceInfo.getLocale());
            json.put("t", this.timestamp);
            json.put("di", this.appName);
            if (!TextUtils.isEmpty(this.deviceId)) {
                json.put("ui", this.deviceId);
            }
            json.put("a", this.type);
            // The type must not be null here: equalsIgnoreCase on null throws a
            // NullPointerException, which the JSONException handler does not catch.
            if (this.type.equalsIgnoreCase(VIEW_TYPE)) {
                json.put("svw", viewName);
                json.put("stm", this.stayTime);
            } else if (this.type.equalsIgnoreCase(CLICK_TYPE)) {
                json.put("ckn", this.clickName);
                json.put("ckr", this.result);
            } else if (this.type.equalsIgnoreCase(NET_TYPE)) {
                json.put("url", this.url);
                json.put("mth", this.method);
                json.put("cod", this.code);
                json.put("ftt", this.timeToFirstByte);
                json.put("rip", this.response);
            } else {
                json.put("en", this.clickName);
                json.put("er", this.result);
            }
        } catch (JSONException e) {
            Logger.error("stat json object generate error");
        }
        return json.toString();
    }

    /**
     * Takes alternating keys and values; an empty or odd-length list adds nothing, and a pair with
     * a null or empty value is skipped, so ("a","x","b","") adds only "a". JSON errors are
     * silently ignored.
     */
    static void putNonEmpty(JSONObject json, String... kv) {
        try {
            if (kv.length <= 0 || kv.length % 2 != 0) {
                return;
            }
            for (int i = 0; i < kv.length; i += 2) {
                String k = kv[i];
                String v = kv[i + 1];
                if (v != null && v.length() > 0) {
                    json.put(k, v);
                }
            }
        } catch (JSONException e) {
        }
    }

    @Override
    public String toString() {
        return this.toJson(context);
    }
}
