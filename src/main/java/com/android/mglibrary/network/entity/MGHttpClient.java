/*
 * Both public methods queue a task on one worker thread. Each task builds the URL and connection
 * through open(), checks the status, streams the body through copy(), and posts exactly one
 * onSuccess or onFailure through mainHandler. Since the worker runs tasks one at a time, the
 * callbacks of queued calls arrive in the order the calls were made.
 */
package com.android.mglibrary.network.entity;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.android.mglibrary.network.MGNetworkCookieManager;
import com.android.mglibrary.network.MGRequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Plain HTTP GET client for text replies and file downloads. Requests run on a background
 * thread; listeners are called on the main thread. The params go into the query string, and the
 * saved session cookie (MGNetworkCookieManager) is sent along.
 */
public class MGHttpClient {

    /**
     * Used for both connecting and each read, so a stalled server ends in onFailure(-1, e) after
     * 30 s instead of holding the single worker indefinitely.
     */
    private static final int TIMEOUT_MS = 30000;

    private final Handler mainHandler;
    /**
     * A single worker means a slow download delays every request or download queued after it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public MGHttpClient(Context context) {
        // Bound to the main looper of the given context, so listeners run on the main thread
        // whichever thread called request or download.
        mainHandler = new Handler(context.getMainLooper());
    }

    public void request(final String url, final MGRequestParams params,
                        final MGStringHttpResponseListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = open(url, params);
                    final int code = conn.getResponseCode();
                    // Integer division picks out the 2xx range: 200 through 299 give 2, while 304
                    // gives 3 and goes to onFailure(304, null).
                    if (code / 100 == 2) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        copy(conn.getInputStream(), out);
                        // The whole body is held in memory before it is decoded, so this path
                        // suits text replies, not large files.
                        final String content = out.toString("UTF-8");
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(code, content);
                            }
                        });
                    } else {
                        // For a non-2xx status the body is not read and the error passed on is
                        // null.
                        postFailure(listener, code, null);
                    }
                } catch (IOException e) {
                    postFailure(listener, -1, e);
                } finally {
                    if (conn != null) {
                        // Runs on success, on a failure status and on an IOException alike.
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Writes the reply into listener.getFile(), replacing what the file held.
     */
    public void download(final String url, final MGRequestParams params,
                         final MGFileHttpResponseListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = open(url, params);
                    final int code = conn.getResponseCode();
                    if (code / 100 == 2) {
                        final File file = listener.getFile();
                        // getAbsoluteFile gives a bare name such as "a.apk" a parent directory
                        // instead of null.
                        File dir = file.getAbsoluteFile().getParentFile();
                        if (dir != null && !dir.exists()) {
                            // Creates missing parent folders so that FileOutputStream can open the
                            // file, which it then truncates.
                            dir.mkdirs();
                        }
                        // copy closes the file stream even when a read fails partway.
                        copy(conn.getInputStream(), new FileOutputStream(file));
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(code, file);
                            }
                        });
                    } else {
                        postFailure(listener, code, null);
                    }
                } catch (IOException e) {
                    postFailure(listener, -1, e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    private static HttpURLConnection open(String url, MGRequestParams params) throws IOException {
        if (params != null) {
            url += (url.indexOf('?') == -1 ? "?" : "&") + params.getParamString();
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        // Read on every call, so a session cookie saved after login applies to the next request.
        String cookie = MGNetworkCookieManager.getInstance().getCookie();
        if (!TextUtils.isEmpty(cookie)) {
            conn.setRequestProperty("Cookie", cookie);
        }
        return conn;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            // Both streams are closed in the finally block, whether the copy ends normally or with
            // an exception.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * There are two overloads because the two listener types share no common supertype with
     * onFailure.
     */
    private void postFailure(final MGStringHttpResponseListener listener, final int code, final Throwable error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(code, error);
            }
        });
    }

    private void postFailure(final MGFileHttpResponseListener listener, final int code, final Throwable error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(code, error);
            }
        });
    }
}
