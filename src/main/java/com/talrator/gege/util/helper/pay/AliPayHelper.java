/*
 * Runs an Alipay payment off the calling thread and routes the SDK's result string back through a
 * static Handler. That Handler wraps the string in a Result, toasts the message for any
 * non-success status, and hands the Result, with the stored payId, to the PayHelper passed to pay.
 * All state is static, so a result goes to the helper and payId of the most recent call.
 */
package com.talrator.gege.util.helper.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.android.mglibrary.util.MGToastUtil;
import com.talrator.gege.util.helper.PayHelper;

import java.lang.ref.WeakReference;

public class AliPayHelper {

    private static WeakReference<PayHelper> payHelperRef;
    private static String pendingPayId;
    private static Result payResult;
    private static Handler resultHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    payResult = new Result((String) msg.obj);

                    // Status "8000" and every other status except "9000" show the same toast.
                    // "9000" shows none, and every status is still passed on below.
                    if (!payResult.getResultStatus().equals("9000")) {
                        if (payResult.getResultStatus().equals("8000")) {
                            MGToastUtil.showToast(payResult.getMessage());
                        } else {
                            //支付失败
                            MGToastUtil.showToast(payResult.getMessage());
                        }
                    }

                    //将结果回调给PayHelper

                    if (payHelperRef != null) {
                        PayHelper payHelper = payHelperRef.get();
                        if (payHelper != null) {
                            payHelper.onAliPayResult(pendingPayId, payResult);
                        }
                        // This is cleared even when the helper was already collected, so a later
                        // result without a new pay call reaches no one. pendingPayId is left as it
                        // is.
                        payHelperRef = null;
                    }
            }
        }
    };

    public static void pay(final Activity activity, PayHelper payHelper, String payId, final String orderInfo) {
        // A null or empty order string returns with no thread and no callback.
        if (TextUtils.isEmpty(orderInfo)) {
            return;
        }

        // Held weakly so a pending payment does not keep the helper alive. Only one payment can be
        // pending: a later call replaces the helper and payId that the earlier result is delivered
        // with.
        payHelperRef = new WeakReference<>(payHelper);
        pendingPayId = payId;

        // PayTask.pay blocks until the payment flow returns its result string. So it runs on this
        // thread, and the result goes back through resultHandler as message what 1.
        Thread payThread = new Thread() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                String result = alipay.pay(orderInfo, true);

                Message msg = resultHandler.obtainMessage();
                msg.what = 1;
                msg.obj = result;

                resultHandler.sendMessage(msg);
            }
        };

        payThread.start();

    }

}
