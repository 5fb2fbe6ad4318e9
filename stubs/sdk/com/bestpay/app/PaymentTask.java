/*
 * Stand-in for BestPay's PaymentTask. Billing: no payment service is reachable, so every payment
 * answers unpaid, as a payment the user cancelled: the starting activity's onActivityResult gets
 * (REQUEST_CODE, Activity.RESULT_CANCELED, data with extra "result" = "支付取消"), on the main
 * thread, as the SDK's own payment screen would return it. Only test code may make it answer paid
 * (RESULT_OK, "result" = "支付成功"), by setting answerPaid, which is package-visible: no start
 * option, setting or property does.
 */
package com.bestpay.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.bestpay.plugin.Plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PaymentTask {

    /** Request code under which the SDK's payment screen returns. */
    public static final int REQUEST_CODE = 1000;

    /** Set by tests (in this package) alone: pay() then answers a successful payment. */
    static volatile boolean answerPaid = false;

    private final Activity activity;

    public PaymentTask(Activity activity) {
        this.activity = activity;
        Plugin.mContext = activity.getApplicationContext();
    }

    /**
     * Starts the payment; its result comes back to the activity's onActivityResult.
     *
     * @param param the order parameters, "KEY=value&..."
     */
    public void pay(String param) {
        final boolean paid = answerPaid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent data = new Intent();
                data.putExtra("result", paid ? "支付成功" : "支付取消");
                deliverResult(paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
            }
        });
    }

    /** Hands the result to the activity as Android hands back an activity's result. */
    private void deliverResult(int resultCode, Intent data) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        try {
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                    int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(activity, REQUEST_CODE, resultCode, data);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
