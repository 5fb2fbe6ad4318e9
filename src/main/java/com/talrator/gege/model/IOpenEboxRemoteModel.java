/*
 * beginOpen starts opening for an order; the listener gets progress-bar cues and a success flag.
 */
package com.talrator.gege.model;

public interface IOpenEboxRemoteModel {
    interface OnOpenEboxListener extends BaseResultListener {
        void onOpenEboxFinish(boolean isSuccess);
        void showProgressbar();
        void dismissProgressbar();
    }

    void beginOpen(String access_token, String orderId);
}
