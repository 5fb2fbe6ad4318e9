/*
 * Thin wrapper over MGHttpClient for file downloads and string requests. Its shared instance is
 * built from the application context.
 */
package com.android.mglibrary.network;

import android.content.Context;

import com.android.mglibrary.app.MGApplication;
import com.android.mglibrary.network.entity.MGFileHttpResponseListener;
import com.android.mglibrary.network.entity.MGHttpClient;
import com.android.mglibrary.network.entity.MGStringHttpResponseListener;

import java.io.File;

public class MGNetwokFileUtil {

    private static MGNetwokFileUtil instance = null;

    private MGHttpClient client = null;

    /**
     * Public, so callers can also build extra instances with their own context, each with its own
     * client.
     */
    public MGNetwokFileUtil(Context context) {
        client = new MGHttpClient(context);
    }

    /**
     * Requires MGApplication.getContext() to be available the first time this is called.
     */
    public static MGNetwokFileUtil getInstance() {
        if (instance == null) {
            instance = new MGNetwokFileUtil(MGApplication.getContext());
        }
        return instance;
    }

    public void downloadFile(String url, File file,MGFileHttpResponseListener responseListener) {
        // The listener is told the target file before the download starts, so it knows where to
        // write.
        responseListener.setFile(file);
        // Downloads are sent with no request parameters.
        client.download(url, null, responseListener);
    }

    public void downloadFile(String url, String fileName,MGFileHttpResponseListener responseListener) {
        downloadFile(url,new File(fileName),responseListener);
    }

    public void request(String url, MGRequestParams params,
                        MGStringHttpResponseListener responseListener) {
        client.request(url, params, responseListener);
    }
}
