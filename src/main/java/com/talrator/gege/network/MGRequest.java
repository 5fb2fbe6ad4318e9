/*
 * Volley-based request type that adds the app's User-Agent header to every request and, through
 * one constructor, sets a fixed timeout with no retries. The other constructors pass straight to
 * MGNetworkRequest and keep its retry policy.
 */
package com.talrator.gege.network;

import com.android.mglibrary.network.MGNetworkRequest;
import com.android.mglibrary.network.MGRequestParams;
import com.android.mglibrary.network.MGResponseListener;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.talrator.gege.util.FunctionUtils;

import java.util.Map;

public class MGRequest extends MGNetworkRequest {

    public MGRequest(int type, String url, MGRequestParams requestParams, MGResponseListener successLister) {
        super(type, url, requestParams, successLister);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The parent's header map is extended in place, so it has to be mutable; any User-Agent
        // entry it already holds is overwritten.
        Map<String, String> headers = super.getHeaders();
        headers.put("User-Agent", FunctionUtils.getUserAgent());
        return headers;
    }

    // custom initial timeout, no retries
    public MGRequest(int type, String url, MGRequestParams requestParams,
                     MGResponseListener successLister, int timeoutMs) {
        super(type, url, requestParams, successLister);
        // timeoutMs fills Volley's initial-timeout argument, so it is read as milliseconds; with
        // zero retries the 1.0 multiplier never applies.
        setRetryPolicy(new DefaultRetryPolicy(timeoutMs,
                0,
                1.0F));
    }


    public MGRequest(int type, String url, String mBody, MGResponseListener successLister) {
        super(type, url, mBody, successLister);
    }

    public MGRequest(int type, String url, String mBody) {
        super(type, url, mBody);
    }
}
