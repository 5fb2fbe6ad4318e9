/*
 * Bridges JavaScript in a WebView to the native app. The @JavascriptInterface methods are called
 * by page scripts and do one of three things: answer from PersistentData, start an activity on the
 * held context, or forward to a listener that the hosting screen registers through the setters.
 * pay stores the order details in fields. It then either opens TradingPayActivity or hands the
 * order to a PayHelper, which reports back through the PayHelperResultListener methods, where a
 * finished payment closes the host or posts a WebViewBackEvent. rightButtonClick works in the
 * other direction: it builds a javascript: URL for the host to load into the page.
 */
package com.talrator.gege.util.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.talrator.gege.ui.view.impl.SendAfterSalesActivity;
import com.talrator.gege.ui.view.impl.SendRepairsActivity;
import com.talrator.gege.util.PersistentData;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Each pay call overwrites the pay fields, so an instance keeps only the most recent payment
 * request.
 */
public class WebJsInterface implements PayHelper.PayHelperResultListener {

    private static final String LOG_TAG = "WebPayJsInterface";

    /**
     * Used to start activities and, in startTradingPay and onPayResult, to finish the host.
     * onPayResult casts it to Activity whenever it is not a MainActivity, so a pay flow expects an
     * Activity context.
     */
    private Context context;

    /**
     * These listeners stay null until their setter runs. Each bridge method checks for null first,
     * so an unset listener turns that JS call into a no-op.
     */
    private OnRefreshCartItemListener cartItemListener;
    private OnRefreshCallback refreshCallback;
    private OnShowDeleteDialogListener deleteDialogListener;
    private Callback callButtonCallback;
    private Action customerServiceAction;
    private OnGetGeoLocationListener geoLocationListener;
    private OnShareCallback shareCallback;

    private ShowWebNaviRightCallback naviRightCallback;

    // pay 使用的字段名称
    private String serviceName;
    /**
     * 0 opens the trading pay screen, 1, 5 and 13 go to PayHelper, and any other value only
     * records the request.
     */
    private int payType;
    private String[] orderIds;
    private int totalFee;
    private int totalNum;
    private int[] goodsIds;

    private JSCallBack jsCallBack;

    private PayResultModel payResult;

    public WebJsInterface(Context context) {
        this.context = context;
    }

    /**
     * Reads the fields that pay assigns, so it is only meaningful after pay has stored them. The
     * current page is finished only when the host is a WebPageActivity; other hosts stay open.
     */
    private void startTradingPay() {
        TradingPayActivity.startWithDefaultCancelUrl(context, 0, goodsIds, orderIds, totalFee, totalNum, serviceName);
        if (context instanceof WebPageActivity) {
            // 跳转至TradingPay时，需要结束当前的web page activity
            MGLogUtil.logWithTag(LOG_TAG, "web page mContext finished");
            ((Activity) context).finish();
        }
    }

    /**
     * 构造向js文件里触发事件的脚本
     *
     * @param params
     */
    public static String rightButtonClick(String params) {
        // 转义后再放入单引号字符串中，防止脚本注入
        String escaped = params == null ? null : params.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again. For example, a'b becomes javascript:rightButtonClicked('a\'b');.
        // A null argument is formatted by String.format as the text null.
        return String.format("javascript:rightButtonClicked('%s');", escaped);
    }

    @JavascriptInterface
    public void startOnlineService() {
        // Like every @JavascriptInterface method, this runs on the WebView's bridge thread rather
        // than the UI thread, so an action that touches views has to switch threads itself.
        if (customerServiceAction != null) {
            customerServiceAction.call();
        }
    }

    /**
     * 获取当前城市信息
     *
     * @return cityId
     */
    @JavascriptInterface
    public int getCity() {
        // Returns the same stored city id that getUserInfo puts under city_id.
        return PersistentData.getInstance().getCityId();
    }

    /**
     * js取用户信息
     * {
     * uid: String,
     * city_id: Integer,
     * vip_level: Integer,
     * }
     */
    @JavascriptInterface
    public String getUserInfo() {
        // The result is "{}" when no user is stored.
        JSONObject ret = new JSONObject();
        try {
            UserModel user = PersistentData.getInstance().getUserInfo();
            // For a user with id u1 in city 10, the result holds uid u1, city_id 10 and vip_level
            // 1. vip_level is always 1 whenever a user exists.
            if (user != null) {
                String uid = user.get_id();
                // An empty or null id leaves uid out, but city_id and vip_level are still added.
                if (!TextUtils.isEmpty(uid)) {
                    ret.put("uid", uid);
                }
                ret.put("city_id", PersistentData.getInstance().getCityId());
                ret.put("vip_level", 1);
            }
        } catch (Exception e) {
            // Keys written before the failure stay in ret, so the page may receive a partial
            // object instead of an error.
            e.printStackTrace();
        }
        return ret.toString();
    }

    /**
     * 拨打电话，活动规则页面
     *
     * @param text
     */
    @JavascriptInterface
    public void showCallButtonWithTitle(String text) {
        if (callButtonCallback != null) {
            callButtonCallback.onCallButtonShow(text);
        }
    }

    /**
     * 提示删除订单
     */
    @JavascriptInterface
    public void applyDeleteAlertWithTitle(String text) {
        if (deleteDialogListener != null) {
            deleteDialogListener.onDeleteDialogRequested(text);
        }
    }

    /**
     * 刷新购物车数量
     */
    @JavascriptInterface
    public void refreshShoppingCartItem(int numberOfCartItems) {
        if (cartItemListener != null) {
            cartItemListener.onCartItemRefresh(numberOfCartItems);
        }
    }

    /**
     * Web->app info
     *
     * @param blockingFunction
     */
    @JavascriptInterface
    public void getGeoLocationCurrentPosition(String blockingFunction) {
        if (null != geoLocationListener) {
            geoLocationListener.onGeoLocation(blockingFunction);
        }
    }

    /**
     * 分享字符串,跳转页面
     */
    @JavascriptInterface
    public void shareInfo(String title, String description, String webUrlStr, String imgUrl) {
        // The share is dropped if any of the four strings is null. Empty strings still pass.
        if (this.shareCallback != null && title != null && description != null && webUrlStr != null && imgUrl != null) {
            this.shareCallback.onShare(title, description, webUrlStr, imgUrl);
        }
    }

    /**
     * 刷新自己
     */
    @JavascriptInterface
    public void shouldRefreshAfterBack() {
        if (this.refreshCallback != null) {
            this.refreshCallback.onRefresh();
        }
    }

    /**
     * 显示导航右边的标题和链接
     *
     * @param title
     * @param url
     * @param className
     */
    @JavascriptInterface
    public void showWebNaviRight(String title, String url, String className) {
        if (this.naviRightCallback != null) {
            this.naviRightCallback.onNaviRightClicked(title, url, className);
        }
    }

    /**
     * 报修
     */
    @JavascriptInterface
    public void callReportRepair() {
        // Opens the repair form directly from the held context, with no listener involved.
        Intent intent = new Intent(context, SendRepairsActivity.class);
        context.startActivity(intent);
    }

    /**
     * 售后服务
     *
     * @param orderId 订单ID
     */
    @JavascriptInterface
    public void afterSales(String orderId) {
        SendAfterSalesActivity.start(context, orderId);
    }

    /**
     * 预览图片
     *
     * @param urls
     * @param index
     */
    @JavascriptInterface
    public void previewPic(String[] urls, int index) {
        // Arrays.asList wraps the array in a fixed-size list. index is passed on unchecked.
        UINavi.openPhotoPreviewAt(context, Arrays.asList(urls), index, false);
    }

    /**
     * 支付
     *
     * @param serviceName
     * @param payType
     * @param orderIds
     * @param totalFee
     * @param totalNum
     * @param successUrl
     * @param cancelUrl
     */
    @JavascriptInterface
    public void pay(String serviceName, int payType, String[] orderIds, int totalFee, int totalNum,
                    int[] goodsIds, String successUrl, String cancelUrl, String errorUrl) {
        MGLogUtil.logWithTag(LOG_TAG, "pay happened");
        MGLogUtil.logWithTag(LOG_TAG, "serviceName" + serviceName);
        MGLogUtil.logWithTag(LOG_TAG, "payType" + payType);
        MGLogUtil.logWithTag(LOG_TAG, "totalFee" + totalFee);
        MGLogUtil.logWithTag(LOG_TAG, "totalNum" + totalNum);
        MGLogUtil.logWithTag(LOG_TAG, "successUrl" + successUrl);
        MGLogUtil.logWithTag(LOG_TAG, "cancelUrl" + cancelUrl);
        MGLogUtil.logWithTag(LOG_TAG, "errorUrl" + errorUrl);
        // The fields are stored before branching because startTradingPay reads them rather than
        // taking parameters. The three URLs go into static fields, so they are shared by every
        // instance and outlive this one.
        this.payType = payType;
        this.serviceName = serviceName;
        this.orderIds = orderIds;
        this.totalFee = totalFee;
        this.totalNum = totalNum;
        this.mSuccessUrl = successUrl;
        this.mCancelUrl = cancelUrl;
        this.goodsIds = goodsIds;
        this.mErrorUrl = errorUrl;
        // Passing this as the listener routes PayHelper's results into onPayResult and the other
        // callbacks below.
        PayHelper payHelper = new PayHelper(context, this);
        // Type 0 goes to the in-app trading screen and types accepted by isSupportPay go to
        // PayHelper. Any other type only updates the stored fields and starts nothing.
        if (payType == 0) {
            startTradingPay();
        } else if (isSupportPay(payType)) {
            OrderModel data = new OrderModel();
            // Only the first order id is paid. For orderIds A and B, payForRechargeOrder receives
            // A. With an empty array the order id is left unset on the new OrderModel.
            if (orderIds.length > 0) {
                data.setOrder_id(orderIds[0]);
            }
            MGLogUtil.logWithTag(LOG_TAG, "start payForRechargeOrder");
            payHelper.payForRechargeOrder(payType, data.getOrder_id(), totalFee, serviceName);
        }

    }

    /**
     * Lists the payType values that pay hands to PayHelper. Type 0 is handled separately before
     * this check.
     */
    public boolean isSupportPay(int type) {
        return type == 1
                || type == 5
                || type == 13;
    }


    /**
     * Each setter replaces any earlier listener, and passing null disables the matching JS call.
     */
    public void setOnRefreshCartItemListener(OnRefreshCartItemListener cartItemListener) {
        this.cartItemListener = cartItemListener;
    }

    public void setOnRefreshAfterBackCallback(OnRefreshCallback refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    public void setOnShowDeleteDialogListener(OnShowDeleteDialogListener deleteDialogListener) {
        this.deleteDialogListener = deleteDialogListener;
    }

    public void setOnCallButtonLoadCallback(Callback callback) {
        this.callButtonCallback = callback;
    }

    public void setShowWebNaviRightCallback(ShowWebNaviRightCallback callback){
        this.naviRightCallback = callback;
    }

    public void setOnCustomerServiceClick(Action action) {
        this.customerServiceAction = action;
    }

    public void setOnGetGeoLocationListener(OnGetGeoLocationListener listener) {
        this.geoLocationListener = listener;
    }

    public void setOnShareCallback(OnShareCallback callback) {
        this.shareCallback = callback;
    }

    public void setJSCallBack(JSCallBack jsCallBack) {
        this.jsCallBack = jsCallBack;
    }

    public interface OnRefreshCartItemListener {
        void onCartItemRefresh(int numberOfCartItems);
    }

    /**
     * shouldRefreshAfterBack 的回调
     */
    public interface OnRefreshCallback {
        void onRefresh();
    }

    public interface OnShowDeleteDialogListener {
        void onDeleteDialogRequested(String text);
    }

    /**
     * call button 的回调
     */
    public interface Callback {
        void onCallButtonShow(String text);
    }

    /**
     * startOnlineService 调用的回调
     */
    public interface Action {
        void call();
    }

    /**
     * getGeoLocationCurrentPosition 的回调
     */
    public interface OnGetGeoLocationListener {
        void onGeoLocation(String blockFunction);
    }

    /**
     * showWebNaviRight的回调
     */
    public interface ShowWebNaviRightCallback {
        /**
         * showWebNaviRight passes title, url and className in that order, so text receives the
         * title, icon the url and action the class name.
         */
        void onNaviRightClicked(String text, String icon, String action);
    }

    public interface OnShareCallback {
        void onShare(String title, String description, String webUrlStr, String imgUrl);
    }

    public interface JSCallBack {
        /**
         * 回调一个整数
         *
         * @param appCode
         */
        public void callbackWithCode(int appCode);

        /**
         * 回调一个字符串
         *
         * @param appDataStr
         */
        public void callbackWithData(String appDataStr);

        /**
         * 回调一个字符串
         *
         * @param appMessage
         */
        public void callbackWithMessage(String appMessage);
    }

    @Override
    public void onCreatePayOrder(PayResultModel result) {
        // Only logs; the result is not stored.
        MGLogUtil.log(LOG_TAG + "onCreatePayOrder");
    }

    @Override
    public void onPayResult(int result, ArrayList<String> orderIds) {
        MGLogUtil.log(LOG_TAG + "result" + result);
        // Success, cancel and failure are handled the same way. A MainActivity host gets a
        // WebViewBackEvent through the default EventBus, and any other host is finished. Any other
        // result code is ignored.
        switch (result) {
            case PayHelper.RESULT_SUCCESS:
                if (context instanceof MainActivity) {
                    EventBus.getDefault().post(new Event.WebViewBackEvent());
                } else {
                    ((Activity) context).finish();
                }
                break;
            case PayHelper.RESULT_CANCELED:
            case PayHelper.RESULT_FAILED:
                if (context instanceof MainActivity) {
                    EventBus.getDefault().post(new Event.WebViewBackEvent());
                } else {
                    ((Activity) context).finish();
                }
                break;
            default:
        }
    }

    @Override
    public void onCreateOrderResult(int code, MerchantListModel result) {
        // Only logs; neither the code nor the merchant list is used.
        MGLogUtil.log(LOG_TAG + "onCreateOrderResult");
    }

    @Override
    public void onCancelPayOrder(int code) {
        // Only logs the cancel notification.
        MGLogUtil.log(LOG_TAG + "onCancelPayOrder");
    }

    /**
     * 支付成功返回的地址
     */
    public static String mSuccessUrl;
    /**
     * 取消支付返回的地址
     */
    public static String mCancelUrl;
    /**
     * 支付失败时的返回地址
     */
    public static String mErrorUrl;

}
