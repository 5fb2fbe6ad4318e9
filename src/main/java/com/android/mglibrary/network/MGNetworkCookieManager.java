/*
 * Persists one session cookie in the default SharedPreferences and adds it to outgoing request
 * headers. saveCookies stores a response's Set-Cookie value, and appendCookies puts it in front of
 * any Cookie header already set. init must run before either of them, because prefs stays null
 * until then.
 */
package com.android.mglibrary.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Map;

public class MGNetworkCookieManager {

    private static final String COOKIE_HEADER = "Cookie";
    private static final String SET_COOKIE_HEADER = "Set-Cookie";
    /**
     * A single key is used, so each saved cookie replaces the previous one.
     */
    private static final String COOKIE_PREF_KEY = "cookie_";

    private static MGNetworkCookieManager instance;
    private SharedPreferences prefs;

    private MGNetworkCookieManager() {

    }

    public static synchronized MGNetworkCookieManager getInstance() {
        if (instance == null) {
            instance = new MGNetworkCookieManager();
        }
        return instance;
    }

    public void init(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public final void appendCookies(final Map<String, String> headers) {
        // For example, a stored "sid=abc" with an existing Cookie "a=1" becomes "sid=abc; a=1".
        // With nothing stored, the headers are left as they are.
        final String cookie = prefs.getString(COOKIE_PREF_KEY, "");
        if (!TextUtils.isEmpty(cookie)) {
            StringBuilder cookies = new StringBuilder();
            cookies.append(cookie);
            if (headers.containsKey(COOKIE_HEADER)) {
                cookies.append("; ").append(headers.get(COOKIE_HEADER));
            }
            headers.put(COOKIE_HEADER, cookies.toString());
        }
    }

    public final void saveCookies(final Map<String, String> headers) {
        if (headers.containsKey(SET_COOKIE_HEADER)) {
            String cookie = headers.get(SET_COOKIE_HEADER);
            // commit writes synchronously, so the cookie is on disk before the next request reads
            // it.
            if (!TextUtils.isEmpty(cookie)) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(COOKIE_PREF_KEY, cookie);
                editor.commit();
            }
        }
    }

    public final String getCookie() {
        // Unlike the other methods, this one tolerates being called before init and returns "" in
        // that case.
        return prefs != null ? prefs.getString(COOKIE_PREF_KEY, "") : "";
    }
}
