/*
 * Callback interface receiving an HTTP status code and the response body text.
 */
package com.talrator.statistics.net;

public interface HttpCallback {
    void onResponse(int code, String response);
}
