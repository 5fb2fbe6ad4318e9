/*
 * Stand-in for Qiniu's UpCompletionHandler: told on the main thread how an upload ended, with the
 * endpoint's JSON answer (null when the upload failed).
 */
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {

    void complete(String key, ResponseInfo info, JSONObject response);
}
