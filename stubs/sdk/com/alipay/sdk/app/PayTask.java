/*
 * Stand-in for Alipay's PayTask (the served SDK is not in the build). Billing: no payment service
 * is reachable, so every payment answers unpaid, as a payment the user cancelled:
 * "resultStatus={6001};memo={用户中途取消};result={}". Only test code may make it answer paid, by
 * setting answerPaid, which is package-visible: no start option, setting or property does.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** Set by tests (in this package) alone: pay() then answers a successful payment. */
    static volatile boolean answerPaid = false;

    /** The SDK shows its pay screens over this activity; with no service the stand-in has none. */
    public PayTask(Activity activity) {
    }

    /**
     * Pays the order and returns the result. Blocks in the SDK, so callers run it off the main
     * thread.
     *
     * @param orderInfo the signed order string from the app server
     * @param isShowPayLoading whether the SDK shows its loading view
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (answerPaid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
