package com.android.mglibrary.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the single Volley RequestQueue that all requests go through, and cancels them by tag.
 */
public class MGNetworkRequestManager {
    private static RequestQueue requestQueue;

    private MGNetworkRequestManager() {
    }

    public static void init(Context context) {
        // Only the first call has an effect. The cookie store is prepared here because every
        // request's getHeaders reads it.
        if (requestQueue == null) {
            MGNetworkCookieManager.getInstance().init(context);
            requestQueue = Volley.newRequestQueue(context);
        }
    }

    /**
     * Replaces the queue without initializing the cookie manager, which must then be initialized
     * separately.
     */
    public static void setRequestQueue(RequestQueue queue) {
        requestQueue = queue;
    }

    public static RequestQueue getRequestQueue() {
        if (requestQueue != null) {
            return requestQueue;
        } else {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }

    /**
     * Needs init or setRequestQueue first, or requestQueue is null here. It always returns true.
     */
    public static boolean addRequest(Request<?> req, Object tag) {
        if (tag != null) {
            req.setTag(tag);
        }
        requestQueue.add(req);
        return true;
    }

    public static void cancelRequests(Object tag) {
        requestQueue.cancelAll(tag);
    }
}
