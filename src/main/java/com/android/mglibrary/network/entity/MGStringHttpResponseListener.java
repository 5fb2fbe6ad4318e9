package com.android.mglibrary.network.entity;

/**
 * Receives a text reply from MGHttpClient.request on the main thread.
 */
public abstract class MGStringHttpResponseListener {

    /**
     * The reply of a 2xx response, decoded as UTF-8.
     */
    public abstract void onSuccess(int statusCode, String content);

    /**
     * Any other status, or -1 with the exception when the request itself failed.
     */
    public abstract void onFailure(int statusCode, Throwable error);
}
