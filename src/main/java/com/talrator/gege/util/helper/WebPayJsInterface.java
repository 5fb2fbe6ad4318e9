/*
 * Serves as the JavaScript bridge that a WebView page calls to start payments, to report location,
 * cart counts and delete prompts, and to read the stored city and user. pay() saves the order
 * details in fields, with the three redirect URLs in static fields. It then either opens
 * TradingPayActivity with those details in a Bundle or hands a supported pay type to a PayHelper.
 * That PayHelper reports back through the PayHelperResultListener methods at the end. The
 * location, cart and delete methods only forward their argument to a listener that the host set,
 * and do nothing while it is null.
 */
package com.talrator.gege.util.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.android.mglibrary.util.MGLogUtil;
import com.talrator.gege.enums.Event;
import com.talrator.gege.network.model.rsp.MerchantListModel;
import com.talrator.gege.network.model.rsp.OrderModel;
import com.talrator.gege.network.model.rsp.PayResultModel;
import com.talrator.gege.network.model.rsp.UserModel;
import com.talrator.gege.ui.activity.MainActivity;
import com.talrator.gege.ui.activity.TradingPayActivity;
import com.talrator.gege.ui.activity.WebPageActivity;
import com.talrator.gege.util.PersistentData;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONObject;

public class WebPayJsInterface implements PayHelper.PayHelperResultListener {

    private final static String TAG = "WebPayJsInterface";

    private Context context;

    private String[] orderIds;

    private int[] payTypeArray;

    private int payType;

    private String serviceName;

    private PayResultModel payResult;

    private int totalFee;

    private int totalNum;

    /**
     * The three URL fields are static, so every instance shares them. Each pay() call overwrites
     * all three, and the values from the latest call win even though they are assigned through
     * this.
     */
    public static String mSuccessUrl;

    public static String mErrorUrl;

    public static String mCancelUrl;

    /**
     * These are the Bundle keys under which startTradingPayActivity stores its extras. Of the
     * three URLs, only the cancel URL is put in the Bundle.
     */
    public static final String SERVICE_NAME = "serviceName";
    public static final String CANCEL_URL = "cancelUrl";
    public static final String TOTAL_NUM = "totalNum";
    public static final String TOTAL_FEE = "totalFee";
    public static final String PAY_TYPE_ARRAY = "payTypeArray";
    public static final String ORDER_ID = "order_id";

    public WebPayJsInterface(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void pay(String serviceName, int payType, String[] orderIds, int totalFee, int totalNum, int[] payTypeArray,
                    String successUrl, String cancelUrl, String errorUrl) {
        MGLogUtil.log(TAG, "pay happened");
        MGLogUtil.log(TAG, "serviceName" + serviceName);
        MGLogUtil.log(TAG, "payType" + payType);
        MGLogUtil.log(TAG, "totalFee" + totalFee);
        MGLogUtil.log(TAG, "totalNum" + totalNum);
        MGLogUtil.log(TAG, "successUrl" + successUrl);
        MGLogUtil.log(TAG, "cancelUrl" + cancelUrl);
        MGLogUtil.log(TAG, "errorUrl" + errorUrl);

        this.serviceName = serviceName;
        this.payType = payType;
        this.orderIds = orderIds;
        this.totalFee = totalFee;
        this.totalNum = totalNum;
        this.payTypeArray = payTypeArray;
        this.mSuccessUrl = successUrl;
        this.mErrorUrl = errorUrl;
        this.mCancelUrl = cancelUrl;

        // A new PayHelper is built on every call with this instance as its listener, so its
        // results arrive in onPayResult and the other overrides below.
        PayHelper payHelper = new PayHelper(this.context, this);

        // Type 0 goes to TradingPayActivity with the whole payTypeArray, and types 1 and 5 go
        // straight to PayHelper. Any other type, such as 2, stops here after the fields have been
        // saved.
        if (payType == 0) {
            startTradingPayActivity();
        } else if (isSupportPay(payType)) {
            OrderModel orderModel = new OrderModel();
            // Only the first order id is passed on. With an empty array setOrder_id is skipped, so
            // getOrder_id returns whatever a fresh OrderModel holds.
            if (orderIds.length > 0)
                orderModel.setOrder_id(orderIds[0]);
            MGLogUtil.log(TAG, "start payForRechargeOrder");
            payHelper.payForRechargeOrder(payType, orderModel.getOrder_id(), totalFee, serviceName);
        }
    }

    private JSCallBack jsCallBack;

    public void setJSCallBack(JSCallBack callBack) {
        this.jsCallBack = callBack;
    }

    public interface JSCallBack {
        void onIntResult(int result);

        void onStringResult(String result);

        void onMessage(String message);
    }

    private OnGetGeoLocationListener geoLocationListener;

    @JavascriptInterface
    public void getGeoLocationCurrentPosition(String location) {
        if (geoLocationListener != null) {
            geoLocationListener.onGeoLocation(location);
        }
    }

    public interface OnGetGeoLocationListener {

        void onGeoLocation(String location);

    }

    public void setOnGetGeoLocationListener(OnGetGeoLocationListener listener) {
        geoLocationListener = listener;
    }

    private OnRefreshCartItemListener refreshCartItemListener;

    @JavascriptInterface
    public void refreshShoppingCartItem(int number) {
        if (refreshCartItemListener != null) {
            refreshCartItemListener.onRefreshCartItem(number);
        }
    }

    public interface OnRefreshCartItemListener {

        void onRefreshCartItem(int number);

    }

    public void setOnRefreshCartItemListener(OnRefreshCartItemListener listener) {
        refreshCartItemListener = listener;
    }

    private OnShowDeleteDialogListener showDeleteDialogListener;

    @JavascriptInterface
    public void applyDeleteAlertWithTitle(String title) {
        if (showDeleteDialogListener != null) {
            showDeleteDialogListener.showDeleteDialog(title);
        }
    }

    public interface OnShowDeleteDialogListener {

        void showDeleteDialog(String title);

    }

    public void setOnShowDeleteDialogListener(OnShowDeleteDialogListener listener) {
        showDeleteDialogListener = listener;
    }

    /**
     * 返回保存的城市id
     */
    @JavascriptInterface
    public int getCity() {
        return PersistentData.getInstance().getCityId();
    }

    @JavascriptInterface
    public String getUserInfo() {
        // With no stored user this returns "{}". The uid key is left out when the id is empty, and
        // vip_level is always 1. For a user with id "abc" in city 3 the result is
        // {"uid":"abc","city_id":3,"vip_level":1}. If an exception is thrown, it is printed and
        // the keys put so far are still returned.
        JSONObject jsonObject = new JSONObject();
        try {
            UserModel userModel = PersistentData.getInstance().getUserInfo();
            if(null != userModel) {
                String uid = userModel.get_id();
                if (!TextUtils.isEmpty(uid)) {
                    jsonObject.put("uid",uid);
                }
                jsonObject.put("city_id", PersistentData.getInstance().getCityId());
                jsonObject.put("vip_level", 1);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    private void startTradingPayActivity() {
        Intent intent = new Intent(context, TradingPayActivity.class);
        Bundle bundle = new Bundle();

        bundle.putIntArray(PAY_TYPE_ARRAY, payTypeArray);
        // Only orderIds[0] is sent, matching what pay() gives PayHelper. An empty array simply
        // leaves ORDER_ID out of the Bundle.
        if (orderIds.length > 0)
            bundle.putString(ORDER_ID, orderIds[0]);
        bundle.putInt(TOTAL_FEE, totalFee);
        bundle.putInt(TOTAL_NUM, totalNum);
        bundle.putString(SERVICE_NAME, serviceName);
        bundle.putString(CANCEL_URL, mCancelUrl);
        intent.putExtras(bundle);
        context.startActivity(intent);
        // context is a WebPageActivity: finish it
        if (context instanceof WebPageActivity) {
            MGLogUtil.log(TAG, "web page mContext finished");
            ((Activity) context).finish();
        }
    }

    public boolean isSupportPay(int payType) {

        // Only 1 and 5 count as supported, so pay() treats every other non-zero type as a no-op.
        return (payType == 1 || payType == 5) ? true : false;
    }

    @Override
    public void onCreateOrderResult(int orderType, MerchantListModel orderModel) {
        // This callback and the next two only log and do not affect the page.
        MGLogUtil.logMessage("WebPayJsInterface" + "onCreateOrderResult");
    }

    @Override
    public void onCreatePayOrder(PayResultModel orderModel) {
        MGLogUtil.logMessage("WebPayJsInterface" + "onCreatePayOrder");
    }

    @Override
    public void onCancelPayOrder(int orderType) {
        MGLogUtil.logMessage("WebPayJsInterface" + "onCancelPayOrder");
    }

    @Override
    public void onPayResult(int result, ArrayList<String> object) {
        MGLogUtil.logMessage("WebPayJsInterface" + "result" + result);
        // Codes 100, 200 and 300 are all handled the same way, and any other code is ignored.
        // Inside MainActivity a WebViewBackEvent is posted on EventBus instead of finishing the
        // host. In any other host, context must be an Activity for the cast to succeed, and that
        // activity is finished.
        switch (result) {
            case 100:
                if (context instanceof MainActivity) {
                    EventBus.getDefault().post(new Event.WebViewBackEvent());
                } else {
                    ((Activity) context).finish();
                }
                break;
            case 200:
                if (context instanceof MainActivity) {
                    EventBus.getDefault().post(new Event.WebViewBackEvent());
                } else {
                    ((Activity) context).finish();
                }
                break;
            case 300:
                if (context instanceof MainActivity) {
                    EventBus.getDefault().post(new Event.WebViewBackEvent());
                } else {
                    ((Activity) context).finish();
                }
                break;
            default:
                break;
        }
    }
}
