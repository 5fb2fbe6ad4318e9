/*
 * Stand-in for Qiniu's UpProgressHandler: told on the main thread the share of the upload sent.
 */
package com.qiniu.android.storage;

public interface UpProgressHandler {

    /** @param percent 0 to 1 */
    void progress(String key, double percent);
}
