/*
 * Stand-in for Qiniu's ResponseInfo: how an upload ended. statusCode is the HTTP status of the
 * upload endpoint's answer, or one of the SDK's own negative codes when no answer came; error is
 * null on success.
 */
package com.qiniu.android.http;

public final class ResponseInfo {

    public static final int NetworkError = -1;
    public static final int Cancelled = -2;
    public static final int InvalidFile = -3;
    public static final int InvalidToken = -5;

    public final int statusCode;
    public final String error;
    /** Milliseconds the upload took. */
    public final long duration;

    public ResponseInfo(int statusCode, String error, long duration) {
        this.statusCode = statusCode;
        this.error = error;
        this.duration = duration;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    @Override
    public String toString() {
        return "{ResponseInfo statusCode:" + statusCode + ", error:" + error + ", duration:" + duration + " ms}";
    }
}
