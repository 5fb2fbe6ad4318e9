/*
 * Sends a gzip-compressed JSON POST body over HttpURLConnection and reports the status code and
 * decoded reply to an HttpCallback. post opens the connection, applies default and caller headers,
 * and streams the compressed body. It then reads the reply through readStream, unwrapping gzip
 * only when the server declares it. The call blocks the calling thread until it finishes or a
 * timeout expires.
 */
package com.talrator.statistics.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class HttpUtil {

    private static final int READ_TIMEOUT_MS = 30000;
    private static final int CONNECT_TIMEOUT_MS = 30000;

    private static final String TAG = "MGStatHttpUtil";

    /**
     * Drains the stream in 1024-byte chunks into memory, closes it, and decodes the collected
     * bytes as UTF-8.
     */
    private static String readStream(InputStream is) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int read;
        while ((read = is.read(buffer)) != -1) {
            bo.write(buffer, 0, read);
        }
        is.close();
        String content = bo.toString("UTF-8");
        bo.close();
        return content;
    }

    public static void post(Map headers, String url, String data, HttpCallback callback) {
        Logger.info(TAG, "http request[%s : %s]", new Object[]{url, data});
        HttpURLConnection conn = null;
        try {
            URL mURL = new URL(url);
            conn = (HttpURLConnection) mURL.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Content-Encoding", "gzip");
            conn.setRequestProperty("Accept-Encoding", "gzip");
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setDoOutput(true);
            // Caller headers are set after the defaults, so a key such as Content-Type given here
            // replaces the default value.
            if (headers != null) {
                for (Object entry : headers.keySet()) {
                    conn.setRequestProperty((String) entry, (String) headers.get(entry));
                }
            }
            // Closing the gzip stream writes its trailer, so the body is complete only after
            // close, which happens before the response code is requested.
            GZIPOutputStream gostream = new GZIPOutputStream(conn.getOutputStream());

            gostream.write(data.getBytes("utf-8"));
            gostream.flush();
            gostream.close();

            int responseCode = conn.getResponseCode();
            String responseString = null;
            // Only a 200 reply has its body read; for any other code the callback gets a null
            // response string.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
                    is = new GZIPInputStream(is);
                }
                responseString = readStream(is);
            }

            if (callback != null) {
                Logger.info(TAG, "http response[%d : %s]", new Object[]{responseCode, responseString});
                callback.onResponse(responseCode, responseString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
