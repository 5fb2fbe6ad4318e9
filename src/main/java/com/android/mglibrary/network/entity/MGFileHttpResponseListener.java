package com.android.mglibrary.network.entity;

import java.io.File;

/**
 * Receives the outcome of MGHttpClient.download on the main thread. The target file is set
 * before the download starts.
 */
public abstract class MGFileHttpResponseListener {

    private File file;

    public void setFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    /**
     * The whole reply has been written to the file.
     */
    public abstract void onSuccess(int statusCode, File file);

    /**
     * A non-2xx status, or -1 with the exception when the request or the write failed. The file
     * may then hold a partial download.
     */
    public abstract void onFailure(int statusCode, Throwable error);
}
