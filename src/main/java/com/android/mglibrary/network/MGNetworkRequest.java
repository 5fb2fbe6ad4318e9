/*
 * Volley string request that adds a URL query or a JSON/form body, gzip handling and
 * session-cookie plumbing. parseNetworkResponse decodes the body on a worker thread; if a
 * Set-Cookie carries a session id, it saves it and appends it with its length after a "|".
 * deliverResponse then splits that compound string in parseResponse and hands body and cookie to
 * the listener as an MGNetworkResponse. Errors reach the same listener callback. getHeaders adds
 * the stored cookie to every request through MGNetworkCookieManager.
 */
package com.android.mglibrary.network;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.android.mglibrary.util.MGLogUtil;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class MGNetworkRequest extends Request<String> {
    /**
     * Separates the payload from the decimal length of the appended cookie.
     */
    private static final String SEPARATOR = "|";
    private static final String CHARSET_HEADER = "Charset";
    private static final String CONTENT_TYPE_HEADER = "Content-Type";
    private static final String ACCEPT_ENCODING_HEADER = "Accept-Encoding";
    private static final String JSON_CONTENT_TYPE = "application/json";

    private static final String UTF8 = "UTF-8";

    private static final String GZIP_DEFLATE = "gzip,deflate";

    private int requestMethod;

    private MGRequestParams params;
    private MGResponseListener listener;

    private Map<String, String> headers = new HashMap<String, String>();

    /**
     * Stored and returned for callers, with no effect on how the request is sent.
     */
    private int mode = 0;
    private String rawBody;
    /**
     * Chooses between a JSON body with an application/json content type and a form-encoded body
     * with Volley's default content type.
     */
    private boolean jsonBody = true;
    private boolean acceptGzip = true;

    public interface Method {
        static final int DEPRECATED_GET_OR_POST = -1;
        static final int GET = 0;
        static final int POST = 1;
        static final int PUT = 2;
        static final int DELETE = 3;
    }

    public MGNetworkRequest(int requestMethod, String url, MGRequestParams params,
                        MGResponseListener listener) {
        // buildUrl is static because it must run before super, adding the parameters to the URL
        // for GET and DELETE.
        super(requestMethod, buildUrl(requestMethod, url, params), null);
        this.requestMethod = requestMethod;
        this.params = params;
        this.listener = listener;
    }

    public MGNetworkRequest(int requestMethod, String url, String body,
                        MGResponseListener listener) {
        // The raw-body form leaves params null and does not change the URL, so getBody sends the
        // string as it is.
        super(requestMethod, url, null);
        this.requestMethod = requestMethod;
        rawBody = body;
        this.listener = listener;
    }

    public MGNetworkRequest(int requestMethod, String url, String body) {
        // With no listener, both responses and errors are dropped silently.
        this(requestMethod, url, body, null);
    }

    private static String buildUrl(int requestMethod, String url, MGRequestParams params) {
        if (params != null) {
            switch (requestMethod) {
                case Method.GET:
                case Method.DELETE:
                    // Only GET and DELETE put parameters in the query string. POST and PUT send
                    // them in the body through getBody.
                    if (url.indexOf("?") == -1) {
                        url += "?";
                    }
                    url += params.getParamString();
                    break;
            }
        }
        return url;
    }

    @Override
    public void deliverError(VolleyError error) {
        if (listener != null) {
            // Failures go to the same onResponse as successes, wrapped so that getErrorMessage is
            // non-null and the body is null.
            listener.onResponse(this, new MGNetworkResponse(error));
        }
    }

    private MGNetworkResponse parseResponse(String compoundResponse) {
        String response;
        String cookie = null;
        // lastIndexOf is used because the body or cookie may contain "|", while the length suffix
        // is digits only. For example, "{}sid=xy|6" gives a cookie length of 6, body "{}" and
        // cookie "sid=xy". "{}|0" gives body "{}" and an empty cookie.
        int separatorIdx = compoundResponse.lastIndexOf(SEPARATOR);
        if (separatorIdx < 0) {
            response = compoundResponse;
        } else {
            int cookieLength = Integer.parseInt(compoundResponse.substring(separatorIdx + 1));
            int cookieStartIdx = separatorIdx - cookieLength;
            response = compoundResponse.substring(0, cookieStartIdx);
            cookie = compoundResponse.substring(cookieStartIdx, separatorIdx);
        }

        return new MGNetworkResponse(response, cookie);
    }

    @Override
    protected void deliverResponse(String compoundResponse) {
        if (listener != null) {
            // An empty payload produces a null response object, so listeners must check for null.
            if (!TextUtils.isEmpty(compoundResponse)) {
                listener.onResponse(this, parseResponse(compoundResponse));
            } else {
                listener.onResponse(this, null);
            }
        }
    }

    private int readUnsignedShort(byte[] data) {
        // Packs two bytes big-endian. For example, 0x1f and 0x8b give 31*256+139 = 8075.
        return (data[0] << 8) | (data[1] & 0xff);
    }

    private String decodeBody(byte[] data) {
        InputStream in;
        boolean compressed = false;
        // Data shorter than two bytes is read as plain text. Null data fails inside the try below
        // and yields null.
        if (data != null && data.length >= 2) {
            byte[] firstTwoBytes = new byte[2];
            firstTwoBytes[0] = data[0];
            firstTwoBytes[1] = data[1];
            int fstByte = readUnsignedShort(firstTwoBytes);
            // 0x1f8b: leading bytes of a gzip stream
            compressed = (fstByte == 8075);
        }

        StringBuilder stringBuilder = new StringBuilder();
        try {
            in = new ByteArrayInputStream(data);
            if (compressed) {
                in = new GZIPInputStream(in);
            }

            // readLine drops line terminators, so a multi-line body is joined without newlines.
            // Bytes are decoded with the platform default charset.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in), 1000);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return stringBuilder.toString();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String content = decodeBody(response.data);
        if (content == null) {
            // A body that could not be decoded becomes a ParseError, which Volley routes to
            // deliverError.
            return Response.error(new ParseError(response));
        }
        String compoundResponse;
        String cookie = response.headers.get("Set-Cookie");
        // A session cookie is appended to the body with its length, so parseResponse can split it off
        if (TextUtils.isEmpty(cookie) || (!cookie.contains("sid=") && !cookie.contains("SID="))) {
            compoundResponse = content + SEPARATOR + "0";
        } else {
            compoundResponse = content + cookie + SEPARATOR + cookie.length();
            MGNetworkCookieManager.getInstance().saveCookies(response.headers);
        }
        // The compound string, cookie included, is what Volley caches under the response's cache
        // headers.
        return Response.success(compoundResponse, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // These puts run on every call, so a Charset or Accept-Encoding set through addHeader is
        // overwritten.
        headers.put(CHARSET_HEADER, UTF8);
        if (acceptGzip) {
            headers.put(ACCEPT_ENCODING_HEADER, GZIP_DEFLATE);
        }
        // The cookie goes into a copy, so repeated calls, for example on retries, do not pile
        // cookies up in the stored headers.
        Map<String, String> requestHeaders = new HashMap<String, String>(headers);
        MGNetworkCookieManager.getInstance().appendCookies(requestHeaders);
        return requestHeaders;
    }

    @Override
    public byte[] getBody() {
        byte[] body = null;
        String rawBodyAll = null;
        try {
            // A raw body takes precedence. GET and DELETE without one send no body, since their
            // parameters are already in the URL.
            if (rawBody != null) {
                rawBodyAll = rawBody;
            } else if (params != null && (requestMethod == Method.POST
                    || requestMethod == Method.PUT)) {

                if (jsonBody)
                    rawBodyAll = params.getJsonString();
                else
                    rawBodyAll = params.getParamString();
            }
            if (rawBodyAll != null) {
                body = rawBodyAll.getBytes(UTF8);
            }
        } catch (UnsupportedEncodingException e) {
            MGLogUtil.error(getClass(), String.format(
                    "Unsupported Encoding while trying to get the bytes of %s using %s",
                    rawBodyAll, UTF8));
        }
        return body;
    }

    public MGNetworkRequest setMode(int mode) {
        this.mode = mode;
        return MGNetworkRequest.this;
    }

    public int getMode() {
        return mode;
    }

    /**
     * The tag is the simple class name, so cancelling by that name also cancels requests from
     * other instances of the same class.
     */
    public void enqueue(Context context) {
        MGNetworkRequestManager.addRequest(MGNetworkRequest.this, context.getClass().getSimpleName());
    }

    public void enqueue(Fragment fragment) {
        MGNetworkRequestManager.addRequest(MGNetworkRequest.this, fragment.getClass().getSimpleName());
    }

    @Override
    public String getBodyContentType() {
        if (jsonBody) {
            return JSON_CONTENT_TYPE;
        } else {
            return super.getBodyContentType();
        }
    }

    public MGNetworkRequest setJsonBody(boolean jsonBody) {
        this.jsonBody = jsonBody;
        return MGNetworkRequest.this;
    }

    public MGNetworkRequest setAcceptGzip(boolean acceptGzip) {
        this.acceptGzip = acceptGzip;
        return MGNetworkRequest.this;
    }

    public MGNetworkRequest addHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public MGNetworkRequest addHeaders(Map<String, String> headersMap) {
        headers.putAll(headersMap);
        return MGNetworkRequest.this;
    }
}
