/*
 * Sends an order string through the Alipay SDK on a background thread and handles the answer on
 * the UI thread. startAliPay drops empty order strings, otherwise starts an AliPayTask holding the
 * context, callback, tag and order. doInBackground wraps the SDK response in a Result;
 * onPostExecute opens the stored success page on status "9000", shows the result message for any
 * other status, then hands the tag and Result to PayHelper.onAliPayResult.
 */
package com.talrator.gege.util.helper;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.android.mglibrary.util.MGLogUtil;
import com.android.mglibrary.util.MGToastUtil;
import com.talrator.gege.util.helper.pay.Result;

public class AliPayHelper {

    public static void startAliPay(Context context, PayHelper payHelper, String tag, String orderInfo) {
        if (TextUtils.isEmpty(orderInfo)) return;

        new AliPayTask(context, payHelper, tag, orderInfo).execute();
    }

    private static class AliPayTask extends AsyncTask<Void, Void, Result> {

        private PayHelper payHelper;
        private String tag; // 支付标识
        private String orderInfo;
        private Context context;

        AliPayTask(Context context, PayHelper payHelper, String tag, String orderInfo) {
            this.context = context;
            this.payHelper = payHelper;
            this.tag = tag;
            this.orderInfo = orderInfo;
        }

        @Override
        protected Result doInBackground(Void... params) {
            // If any argument is null, the SDK is not called and the null Result stops
            // onPostExecute before the callback.
            if (context != null && payHelper != null && tag != null && orderInfo != null) {
                // The context must be an Activity, since it is cast here for the SDK.
                PayTask payTask = new PayTask((Activity) context);
                return new Result(
                        payTask.pay(orderInfo, true));
            }

            return null;
        }

        @Override
        protected void onPostExecute(Result result) {
            MGLogUtil.log("PayHelp" + result);
            // doInBackground returns null when an argument was missing
            if (result == null) return;
            switch (result.getResultStatus()) {
                case "9000":  // 交易成功
                    // The static URL is read when the result arrives, not when payment starts; if
                    // it is null, no page opens and only the callback runs.
                    String successUrl = WebJsInterface.mSuccessUrl;
                    if (successUrl != null) {
                        UIHelper.openPlainWebPage(context, successUrl);
                    }
                    break;
                case "8000":
                    MGToastUtil.showText(result.getResultMessage());
                    break;
                default:
                    MGToastUtil.showText(result.getResultMessage());
                    break;
            }

            if (payHelper != null)
                payHelper.onAliPayResult(tag, result);
        }
    }
}
