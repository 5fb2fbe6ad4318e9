/*
 * Hosts one payment. start stores the callback in a static field and launches this activity with a
 * parameter string. onCreate hands the string to PaymentTask, and onActivityResult passes the
 * result code and the "result" extra to the callback before finishing. Because the callback is
 * static, a second start replaces the first caller's callback.
 */
package com.talrator.gege.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bestpay.app.PaymentTask;

public class BestPayActivity extends Activity {
    private static final String RESULT_KEY = "result";
    private static final String PARAM_KEY = "param";

    private static OnPayResult payResultCallback;

    public interface OnPayResult {
        public void onPayResult(int resultCode, String result);
    }

    public static void start(Context context, String param, OnPayResult callback) {
        Intent intent = new Intent(context, BestPayActivity.class);
        intent.putExtra(PARAM_KEY, param);
        context.startActivity(intent);
        payResultCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String param = intent.getStringExtra(PARAM_KEY);
        new PaymentTask(this).pay(param);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without result data the callback is skipped, but the activity still finishes.
        if (data != null) {
            if (payResultCallback != null) {
                Bundle bundle = data.getExtras();
                String result = bundle.getString(RESULT_KEY);
                payResultCallback.onPayResult(resultCode, result);
            }
        }
        // Runs on every result, so this activity never outlives one payment attempt.
        finish();
    }
}
