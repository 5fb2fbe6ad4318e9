package com.talrator.gege.util.helper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.mglibrary.network.MGNetworkRequest;
import com.android.mglibrary.network.MGNetworkResponse;
import com.android.mglibrary.network.MGRequestParams;
import com.android.mglibrary.network.MGResponseListener;
import com.android.mglibrary.util.MGLogUtil;
import com.android.mglibrary.util.MGToastUtil;
import com.talrator.gege.enums.Event;
import com.talrator.gege.network.NetClient;
import com.talrator.gege.network.model.base.BaseRsp;
import com.talrator.gege.network.model.rsp.MerchantListModel;
import com.talrator.gege.network.model.rsp.PayOrderInfoModel;
import com.talrator.gege.network.model.rsp.PayResultModel;
import com.talrator.gege.util.helper.pay.AliPayHelper;
import com.talrator.gege.util.helper.pay.Result;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 支付流程
 * <p>
 * startPayment creates a pay order (POST PAY_URL/v1/pay) and pays it the way its pay_type says:
 * 1 Alipay (util.helper.pay.AliPayHelper), 13 BestPay (BestPayHelper), 6 cash on delivery (paid
 * once the order exists), 8 balance (the listener asks for the SMS code and calls
 * payWithBalance). WeChat Pay (5) has no SDK in the app and ends unpaid. Results reach the
 * listener as onPayResult codes: 100 paid, 200 cancelled, 300 failed, 0 no reply (timeout).
 * <p>
 * The pay order reply is {data:{pay_type, pay_id, order_info:{...}}}; order_info carries
 * code_mobile (balance), order_string (Alipay) or the BestPay fields.
 */
public class PayHelper {

    private static final String TAG = "PayHelper";

    public static final int PAY_TYPE_ALIPAY = 1;
    public static final int PAY_TYPE_WECHAT = 5;
    public static final int PAY_TYPE_COD = 6;
    public static final int PAY_TYPE_BALANCE = 8;
    public static final int PAY_TYPE_BESTPAY = 13;

    public static final int RESULT_TIMEOUT = 0;
    public static final int RESULT_SUCCESS = 100;
    public static final int RESULT_CANCELED = 200;
    public static final int RESULT_FAILED = 300;

    private Context context;
    private PayHelperResultListener listener;
    /**
     * The orders being paid; handed back with every result.
     */
    private ArrayList<String> orderIds = new ArrayList<>();

    /**
     * @param context  an Activity, which the payment SDK screens start from
     * @param listener may be null when nobody waits for the result
     */
    public PayHelper(Context context, PayHelperResultListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * 为订单创建支付单并按支付方式发起支付
     */
    public void startPayment(int payType, ArrayList<String> orderIds, int totalFee, String serviceName, int totalNum) {
        this.orderIds = orderIds != null ? orderIds : new ArrayList<String>();
        MGRequestParams params = new MGRequestParams();
        params.put("pay_type", payType);
        params.put("order_ids", this.orderIds);
        params.put("total_fee", totalFee);
        params.put("total_num", totalNum);
        params.put("service", serviceName);
        NetClient.postPay(context, params, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                onPayOrderCreated(response);
            }
        });
    }

    /**
     * 网页发起的单个订单支付（充值等）
     */
    public void payForRechargeOrder(int payType, String orderId, int totalFee, String serviceName) {
        ArrayList<String> ids = new ArrayList<>();
        if (!TextUtils.isEmpty(orderId)) {
            ids.add(orderId);
        }
        startPayment(payType, ids, totalFee, serviceName, 1);
    }

    /**
     * 取消支付单：已创建的支付单不再使用，下次支付重新创建
     */
    public void cancelPayOrder(int payType, String payId) {
        MGLogUtil.debug(TAG, "cancel pay order " + payId + " of type " + payType);
        if (listener != null) {
            listener.onCancelPayOrder(payType);
        }
    }

    /**
     * 余额支付：用短信验证码确认支付单（POST PAY_URL/v1/pay/{payId}）
     * <p>
     * A wrong code only shows the server message, so the code dialog stays for another try.
     */
    public void payWithBalance(String payId, String checkCode) {
        MGRequestParams params = new MGRequestParams();
        params.put("pay_type", PAY_TYPE_BALANCE);
        params.put("code", checkCode);
        NetClient.postPayment(context, payId, params, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                BaseRsp rsp = response == null ? null : response.parse(BaseRsp.class);
                if (rsp == null) {
                    onTimeout();
                } else if (rsp.getStatus() == 0) {
                    notifyPayResult(RESULT_SUCCESS);
                } else {
                    MGToastUtil.show(rsp.getMsg());
                }
            }
        });
    }

    /**
     * 支付宝支付结果（AliPayHelper 回调）
     */
    public void onAliPayResult(String payId, Result result) {
        MGLogUtil.debug(TAG, "alipay result of " + payId + ": " + result);
        switch (result.getResultStatus()) {
            case "9000":
                notifyPayResult(RESULT_SUCCESS);
                break;
            case "6001":
                notifyPayResult(RESULT_CANCELED);
                break;
            default:
                notifyPayResult(RESULT_FAILED);
                break;
        }
    }

    /**
     * 翼支付结果（BestPayHelper 回调），resultCode 为支付界面返回的 Activity 结果码
     */
    public void onBestPayResult(int resultCode, String resultMsg) {
        MGLogUtil.debug(TAG, "bestpay result " + resultCode + ": " + resultMsg);
        if (resultCode == Activity.RESULT_OK) {
            notifyPayResult(RESULT_SUCCESS);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            MGToastUtil.showToast(resultMsg);
            notifyPayResult(RESULT_CANCELED);
        } else {
            MGToastUtil.showToast(resultMsg);
            notifyPayResult(RESULT_FAILED);
        }
    }

    private void onPayOrderCreated(MGNetworkResponse response) {
        PayOrderRsp rsp = response == null ? null : response.parse(PayOrderRsp.class);
        // An error or empty reply means the request ran past its timeout or never got through.
        if (rsp == null) {
            onTimeout();
            return;
        }
        if (rsp.getStatus() != 0 || rsp.data == null) {
            MGToastUtil.show(rsp.getMsg());
            notifyPayResult(RESULT_FAILED);
            return;
        }

        PayResultModel payResult = rsp.data;
        if (listener != null) {
            listener.onCreatePayOrder(payResult);
        }
        switch (payResult.getPay_type()) {
            case PAY_TYPE_ALIPAY: {
                String orderString = readAlipayOrderString(response);
                if (TextUtils.isEmpty(orderString)) {
                    MGToastUtil.show("支付信息有误");
                    notifyPayResult(RESULT_FAILED);
                } else {
                    AliPayHelper.pay((Activity) context, this, payResult.getPay_id(), orderString);
                }
                break;
            }
            case PAY_TYPE_BESTPAY: {
                PayOrderInfoModel bestPayInfo = payResult.getOrder_info();
                if (bestPayInfo == null) {
                    MGToastUtil.show("支付信息有误");
                    notifyPayResult(RESULT_FAILED);
                } else {
                    BestPayHelper.startBestPay((Activity) context, this, bestPayInfo);
                }
                break;
            }
            case PAY_TYPE_COD:
                // Nothing is paid online: the order stands once its pay order exists.
                notifyPayResult(RESULT_SUCCESS);
                break;
            case PAY_TYPE_BALANCE:
                // The listener shows the SMS code dialog for this pay order (onCreatePayOrder).
                break;
            default:
                MGToastUtil.show("暂不支持该支付方式");
                notifyPayResult(RESULT_FAILED);
                break;
        }
    }

    /**
     * The signed Alipay order string, data.order_info.order_string in the reply.
     */
    private String readAlipayOrderString(MGNetworkResponse response) {
        JSONObject body = response.toJsonObject();
        JSONObject data = body == null ? null : body.optJSONObject("data");
        JSONObject orderInfo = data == null ? null : data.optJSONObject("order_info");
        return orderInfo == null ? null : orderInfo.optString("order_string");
    }

    private void onTimeout() {
        // Web pages waiting on this payment close on this event.
        EventBus.getDefault().post(new Event.PayTimeoutEvent());
        notifyPayResult(RESULT_TIMEOUT);
    }

    private void notifyPayResult(int resultCode) {
        if (listener != null) {
            listener.onPayResult(resultCode, orderIds);
        }
    }

    /**
     * Reply of POST /v1/pay.
     */
    private static class PayOrderRsp extends BaseRsp {
        private PayResultModel data;
    }

    /**
     * 支付过程回调
     */
    public interface PayHelperResultListener {

        void onCreateOrderResult(int resultCode, MerchantListModel model);

        /**
         * 支付单已创建
         */
        void onCreatePayOrder(PayResultModel payResult);

        /**
         * 支付单已取消
         */
        void onCancelPayOrder(int payType);

        /**
         * 支付结果：100 成功，200 取消，300 失败，0 超时
         */
        void onPayResult(int resultCode, ArrayList<String> orderIds);
    }
}
