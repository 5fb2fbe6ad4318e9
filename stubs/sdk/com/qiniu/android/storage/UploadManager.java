/*
 * Stand-in for Qiniu's UploadManager. The SDK uploads to the vendor's cloud, which is not
 * reachable here, so the stand-in sends the file or bytes to the replacement server's upload
 * endpoint: POST {gege.server}/upload (system property gege.server, default
 * http://127.0.0.1:18080), body the raw bytes, headers "Content-Type: application/octet-stream",
 * "Authorization: UpToken <token>" and, when a key is given, "X-Key: <key>". The server answers
 * 200 with JSON {"key":..,"hash":..,"name":..} or an error status. The HTTP runs on a background
 * thread; progress and the result (ResponseInfo, and the parsed JSON, null on failure) reach the
 * handlers on the main thread. The cancellation signal is asked before and while sending.
 */
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Unlike Qiniu's UploadManager, which posts a multipart form with the token and key as form
 * fields, switches to chunked resumable upload for large files and retries failed requests, this
 * stub reads the whole file into memory and makes one raw-bytes POST with no retry; it takes no
 * Configuration or Recorder, and of UploadOptions it reads only the progress handler and
 * cancellation signal, so mime type, extra params and CRC checking have no effect here.
 */
public final class UploadManager {

    private static final int CHUNK = 16 * 1024;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void put(final File file, final String key, final String token,
                    final UpCompletionHandler complete, final UploadOptions options) {
        new Thread("upload") {
            @Override
            public void run() {
                long start = SystemClock.elapsedRealtime();
                byte[] data;
                try {
                    data = Files.readAllBytes(file.toPath());
                } catch (IOException | RuntimeException e) {
                    finish(complete, key, new ResponseInfo(ResponseInfo.InvalidFile,
                            "cannot read file " + file + ": " + e, SystemClock.elapsedRealtime() - start), null);
                    return;
                }
                upload(data, key, token, complete, options, start);
            }
        }.start();
    }

    public void put(final byte[] data, final String key, final String token,
                    final UpCompletionHandler complete, final UploadOptions options) {
        new Thread("upload") {
            @Override
            public void run() {
                upload(data, key, token, complete, options, SystemClock.elapsedRealtime());
            }
        }.start();
    }

    /** Runs on the upload thread. */
    private void upload(byte[] data, String key, String token, UpCompletionHandler complete,
                        UploadOptions options, long start) {
        if (token == null || token.isEmpty()) {
            finish(complete, key, new ResponseInfo(ResponseInfo.InvalidToken, "no upload token",
                    SystemClock.elapsedRealtime() - start), null);
            return;
        }
        HttpURLConnection connection = null;
        try {
            if (cancelled(options)) {
                finish(complete, key, cancelledInfo(start), null);
                return;
            }
            String server = System.getProperty("gege.server", "http://127.0.0.1:18080");
            connection = (HttpURLConnection) new URL(server + "/upload").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(data.length);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setRequestProperty("Authorization", "UpToken " + token);
            if (key != null) {
                connection.setRequestProperty("X-Key", key);
            }
            OutputStream out = connection.getOutputStream();
            for (int sent = 0; sent < data.length; ) {
                if (cancelled(options)) {
                    connection.disconnect();
                    finish(complete, key, cancelledInfo(start), null);
                    return;
                }
                int length = Math.min(CHUNK, data.length - sent);
                out.write(data, sent, length);
                sent += length;
                progress(options, key, (double) sent / data.length);
            }
            out.close();

            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = in != null ? readAll(in) : "";
            long duration = SystemClock.elapsedRealtime() - start;
            if (status == 200) {
                try {
                    finish(complete, key, new ResponseInfo(status, null, duration), new JSONObject(body));
                } catch (JSONException e) {
                    finish(complete, key, new ResponseInfo(status, "bad answer: " + body, duration), null);
                }
            } else {
                finish(complete, key, new ResponseInfo(status, errorOf(body, connection), duration), null);
            }
        } catch (IOException e) {
            finish(complete, key, new ResponseInfo(ResponseInfo.NetworkError, e.toString(),
                    SystemClock.elapsedRealtime() - start), null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** The "error" field of a JSON error answer, else the answer or the status line. */
    private static String errorOf(String body, HttpURLConnection connection) throws IOException {
        try {
            String error = new JSONObject(body).optString("error", null);
            if (error != null) {
                return error;
            }
        } catch (JSONException e) {
            // not JSON: the answer itself tells the error
        }
        return body.isEmpty() ? connection.getResponseMessage() : body;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean cancelled(UploadOptions options) {
        return options != null && options.cancellationSignal != null && options.cancellationSignal.isCancelled();
    }

    private static ResponseInfo cancelledInfo(long start) {
        return new ResponseInfo(ResponseInfo.Cancelled, "cancelled by user", SystemClock.elapsedRealtime() - start);
    }

    private void progress(final UploadOptions options, final String key, final double percent) {
        if (options == null || options.progressHandler == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                options.progressHandler.progress(key, percent);
            }
        });
    }

    private void finish(final UpCompletionHandler complete, final String key, final ResponseInfo info,
                        final JSONObject response) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                complete.complete(key, info, response);
            }
        });
    }
}
