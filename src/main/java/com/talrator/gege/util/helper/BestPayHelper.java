/*
 * Joins an order's fields into one '&'-separated key=value string, opens BestPayActivity with it,
 * and passes the reported code and message to a PayHelper. The helper sits in a single static weak
 * reference, so only one payment is tracked at a time.
 */
package com.talrator.gege.util.helper;

import android.app.Activity;

import com.talrator.gege.network.model.rsp.PayOrderInfoModel;
import com.talrator.gege.ui.activity.BestPayActivity;

import java.lang.ref.WeakReference;

public class BestPayHelper {

    /**
     * Static and weak, so a later startBestPay replaces the pending helper, and the activity's
     * callback does not keep the helper alive.
     */
    private static WeakReference<PayHelper> payHelperRef;

    public static void startBestPay(Activity context, PayHelper payHelper, PayOrderInfoModel payInfo) {
        payHelperRef = new WeakReference<>(payHelper);
        // Fields are joined in a fixed order with no encoding, so a null field becomes the text
        // "null".
        String requestData = "MERCHANTID=" + payInfo.MERCHANTID + "&SUBMERCHANTID=" + payInfo.SUBMERCHANTID
                + "&MERCHANTPWD=" + payInfo.MERCHANTPWD + "&ORDERSEQ=" + payInfo.ORDERSEQ
                + "&ORDERAMOUNT=" + payInfo.ORDERAMOUNT + "&ORDERTIME=" + payInfo.ORDERTIME
                + "&ORDERVALIDITYTIME=" + payInfo.ORDERVALIDITYTIME + "&PRODUCTDESC=" + payInfo.PRODUCTDESC
                + "&CUSTOMERID=" + payInfo.CUSTOMERID + "&PRODUCTAMOUNT=" + payInfo.PRODUCTAMOUNT
                + "&ATTACHAMOUNT=" + payInfo.ATTACHAMOUNT + "&CURTYPE=" + payInfo.CURTYPE
                + "&BACKMERCHANTURL=" + payInfo.BACKMERCHANTURL + "&PRODUCTID=" + payInfo.PRODUCTID
                + "&BUSITYPE=" + payInfo.BUSITYPE + "&ORDERREQTRANSEQ=" + payInfo.ORDERREQTRANSEQ
                + "&SERVICE=" + payInfo.SERVICE + "&SIGNTYPE=" + payInfo.SIGNTYPE + "&SIGN=" + payInfo.SIGN
                + "&SUBJECT=" + payInfo.SUBJECT + "&SWTICHACC=" + payInfo.SWTICHACC;
        BestPayActivity.start(context, requestData, new BestPayActivity.OnPayResult() {
            @Override
            public void onPayResult(int resultCode, String resultMsg) {
                if (payHelperRef != null) {
                    PayHelper helper = payHelperRef.get();
                    if (helper != null) {
                        helper.onBestPayResult(resultCode, resultMsg);
                    }
                    // Cleared after the first result, so any further result from the activity
                    // reaches no helper until startBestPay runs again.
                    payHelperRef = null;
                }
            }
        });
    }
}
