package com.talrator.gege.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.android.mglibrary.network.MGNetworkCookieManager;
import com.talrator.gege.config.NetConfig;

/**
 * WebView 工具
 */
public class WebViewUtils {

    /**
     * 把接口请求使用的会话 cookie 写入 WebView，使网页与接口共用登录状态
     */
    public static void syncWebViewCookies(WebView webView, Context context) {
        // The network layer keeps the latest Set-Cookie; PersistentData holds the one saved at
        // login.
        String cookie = MGNetworkCookieManager.getInstance().getCookie();
        if (TextUtils.isEmpty(cookie)) {
            cookie = PersistentData.getInstance().getCookie();
        }
        if (TextUtils.isEmpty(cookie)) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        // Every page base shares the one server host, so the cookie is set for the web base.
        cookieManager.setCookie(NetConfig.WEB_URL, cookie);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.createInstance(context).sync();
        }
    }
}
