/*
 * Static wrappers for the app's HTTP calls, one per server action; instances hold no state and
 * every field is a constant. Each method picks a METHOD_* code, builds an absolute URL by joining
 * a host from NetConfig with a path and any query values from its arguments, then builds an
 * MGRequest with the caller's parameters and MGResponseListener. Some methods also chain setMode
 * and/or setJsonBody before calling enqueue. enqueue receives the Activity, Context or Fragment
 * the caller supplied. Most calls use baseUrl, while payment, message and estate calls use
 * NetConfig.PAY_URL, MESSAGE_URL and ESTATE_URL.
 */
package com.talrator.gege.network;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.android.mglibrary.network.MGRequestParams;
import com.android.mglibrary.network.MGResponseListener;
import com.talrator.gege.config.NetConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 网络接口层
 */

public class NetClient {

    /**
     * Host prefix for most calls below. It is the same value as NetConfig.API_URL, which
     * getTradingOrders reads directly, so either spelling reaches the same server.
     */
    public static final String baseUrl = NetConfig.API_URL;

    /**
     * Integer method codes passed as the first MGRequest argument. toggleBoardLike chooses between
     * two of them at run time, so these values must stay in step with what MGRequest expects.
     */
    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;
    public static final int METHOD_PUT = 2;
    public static final int METHOD_DELETE = 3;

    /**
     * Absolute addresses under NetConfig.WEB_URL, computed once when the class loads and only
     * exposed here for other code; no method in this class requests them.
     */
    public final static String tradingMessageUrl = NetConfig.WEB_URL + "/trading/message";
    public final static String rechargeLogsUrl = NetConfig.WEB_URL + "/pay/recharge/logs";
    public final static String integrationUrl = NetConfig.WEB_URL + "/integration";
    public final static String integrationRuleUrl = NetConfig.WEB_URL + "/integration/rule";
    public final static String tradingAddressUrl = NetConfig.WEB_URL + "/trading/address";
    public final static String rechargeUrl = NetConfig.WEB_URL + "/pay/recharge";
    public final static String userCouponUrl = NetConfig.WEB_URL + "/user/coupon";
    public final static String tradingEmptyUrl = NetConfig.WEB_URL + "/trading/empty";
    public final static String citysUrl = NetConfig.WEB_URL + "/trading/citys";
    public final static String customerServiceUrl = NetConfig.WEB_URL + "/help/customer/service";
    public final static String kuaidiDepositUrl = NetConfig.WEB_URL + "/kuaidi/deposit";
    public final static String kuaidiDepositHelpUrl = NetConfig.WEB_URL + "/kuaidi/deposit/help";
    public final static String kuaidiDepositBookingUrl = NetConfig.WEB_URL + "/kuaidi/deposit/booking";
    /**
     * 我的押金订单列表（交押金成功后返回此页）
     */
    public final static String DEPOSIT_LIST_URL = NetConfig.WEB_URL + "/kuaidi/deposit/list";
    public final static String fuwuUrl = NetConfig.WEB_URL + "/fuwu";
    public final static String tradingCartUrl = NetConfig.WEB_URL + "/trading/cart";
    public final static String tradingUrl = NetConfig.WEB_URL + "/trading";
    public final static String tradingOrderUrl = NetConfig.WEB_URL + "/trading/order";
    /**
     * Unlike its neighbours, this address is built on NetConfig.ESTATE_URL rather than WEB_URL.
     */
    public final static String repairListUrl = NetConfig.ESTATE_URL + "/repair/list";
    public final static String kuaidiUrl = NetConfig.WEB_URL + "/kuaidi";
    public final static String openBoxUrl = NetConfig.WEB_URL + "/privacy/gege/box/open/direct";
    public final static String eboxMoveUrl = NetConfig.WEB_URL + "/ebox/move";

    /**
     * The only call here that takes caller-built parameters on a GET to the init path; it is
     * tagged with mode 2 before being queued against the activity.
     */
    public static void initApp(Activity activity, MGRequestParams mgRequestParams, MGResponseListener mgResponseListener) {
        MGRequest mgRequest = new MGRequest(METHOD_GET, baseUrl + "/v1/app/init", mgRequestParams, mgResponseListener);
        mgRequest.setMode(2).enqueue(activity);
    }

    /**
     * The empty string in the third slot stands where other calls pass MGRequestParams, for calls
     * that send no parameters.
     */
    public static void getCaptcha(Context context, MGResponseListener mgResponseListener) {
        MGRequest mgRequest = new MGRequest(METHOD_GET, baseUrl + "/v1/captcha/code", "", mgResponseListener);
        mgRequest.enqueue(context);
    }

    /**
     * 发送手机验证码
     *
     * @param params
     * @param mgResponseListener
     */
    public static void sendMobileCode(Activity activity, String type, MGRequestParams params, MGResponseListener mgResponseListener) {
        // The type argument becomes the last path segment, so for example type "login" requests
        // /v1/mobile/send/code/login; the voice variant below uses the same pattern with a
        // different path and mode.
        MGRequest mgRequest = new MGRequest(METHOD_GET, baseUrl + "/v1/mobile/send/code/" + type, params, mgResponseListener);
        mgRequest.setMode(4).enqueue(activity);
    }

    /**
     * 发送语音验证码
     *
     * @param params
     * @param mgResponseListener
     */
    public static void sendVoiceCode(Context context, String type, MGRequestParams params, MGResponseListener mgResponseListener) {
        MGRequest mgRequest = new MGRequest(METHOD_GET, baseUrl + "/v1/mobile/voice/send/code/" + type, params, mgResponseListener);
        mgRequest.setMode(5).enqueue(context);
    }


    /**
     * 登录
     *
     * @param params
     * @param mgResponseListener
     */
    public static void login(Context context, MGRequestParams params, MGResponseListener mgResponseListener) {
        // setJsonBody(false) is set explicitly on the login, signin, register, city and gglock
        // POSTs, while the payment POSTs set it to true.
        MGRequest mgRequest = new MGRequest(METHOD_POST, baseUrl + "/v1/login", params, mgResponseListener);
        mgRequest.setMode(1).setJsonBody(false).enqueue(context);
    }

    public static void signIn(Activity activity, String sign, MGRequestParams params, MGResponseListener mgResponseListener) {
        // TextUtils.isEmpty treats both null and "" as empty, so either yields the bare
        // /v1/signin; a value such as "abc" gives /v1/signin?sign=abc.
        String url = TextUtils.isEmpty(sign) ? baseUrl + "/v1/signin" : baseUrl + "/v1/signin?sign=" + sign;
        MGRequest mgRequest = new MGRequest(METHOD_POST, url, params, mgResponseListener);
        mgRequest.setMode(3).setJsonBody(false).enqueue(activity);
    }

    /**
     * 退出登录
     *
     */
    public static void logout(Activity activity) {
        // Uses the three-argument constructor with no listener, so the caller gets no callback for
        // the outcome of this POST.
        MGRequest mgRequest = new MGRequest(METHOD_POST, baseUrl + "/v1/logout", "");
        mgRequest.setMode(33).enqueue(activity);
    }

    /**
     * 注册
     *
     * @param params
     * @param mgResponseListener
     */
    public static void register(Context context, MGRequestParams params, MGResponseListener mgResponseListener) {
        MGRequest mgRequest = new MGRequest(METHOD_POST, baseUrl + "/v1/register", params, mgResponseListener);
        mgRequest.setMode(32).setJsonBody(false).enqueue(context);
    }

    /**
     * 获取首页列表
     *
     * @param fragment
     * @param mgResponseListener
     */
    public static void getRecommends(Fragment fragment, MGResponseListener mgResponseListener) {
        // Identical URL, method and queuing to getRecommendsList further down; either can serve
        // the recommendations request.
        MGRequest mgRequest = new MGRequest(METHOD_GET, baseUrl + "/v1/index/recommends", "", mgResponseListener);
        mgRequest.enqueue(fragment);
    }

    /**
     * 获取用户积分
     *
     * @param fragment
     * @param mgResponseListener
     */
    public static void getUserIntegration(Fragment fragment, MGResponseListener mgResponseListener) {
        MGRequest mgRequest = new MGRequest(METHOD_GET, baseUrl + "/v1/user/integration", "", mgResponseListener);
        mgRequest.setMode(20).enqueue(fragment);
    }


    public static void getUserGglock(Context context, MGResponseListener mgResponseListener) {
        MGRequest mgRequest = new MGRequest(METHOD_GET, baseUrl + "/v1/user/gglock", "", mgResponseListener);
        mgRequest.setMode(11).enqueue(context);
    }

    public static void getPendingDeliveries(Context context, String cursor, MGResponseListener mgResponseListener) {
        // istake=0 selects the pending list and getTakenDeliveries sends istake=1 on the same
        // path. Java string concatenation turns a null cursor into the literal text "null" in the
        // query.
        MGRequest mgRequest = new MGRequest(METHOD_GET, baseUrl + "/v1/user/delivery?istake=0&cursor=" + cursor, "", mgResponseListener);
        mgRequest.enqueue(context);
    }

    public static void getTakenDeliveries(Context context, String cursor, MGResponseListener mgResponseListener) {
        MGRequest mgRequest = new MGRequest(METHOD_GET, baseUrl + "/v1/user/delivery?istake=1&cursor=" + cursor, "", mgResponseListener);
        mgRequest.enqueue(context);
    }

    public static void getServiceOrderInfo(Fragment fragment, MGResponseListener mgResponseListener) {
        MGRequest mgRequest = new MGRequest(METHOD_GET, baseUrl + "/v1/fuwu/order/info", "", mgResponseListener);
        mgRequest.enqueue(fragment);
    }

    public static void getGglockCities(Context context, MGResponseListener mgResponseListener) {
        MGRequest mgRequest = new MGRequest(METHOD_GET, baseUrl + "/v1/gglock/city", "", mgResponseListener);
        mgRequest.setMode(26).enqueue(context);
    }

    public static void queryDeliveryStatus(Context context, String number, String company, MGResponseListener mgResponseListener) {
        // Both values are appended as given; with number "123" and company "abc" the query is
        // ?number=123&company=abc.
        MGRequest mgRequest = new MGRequest(METHOD_GET, baseUrl + "/v1/delivery/query?number=" + number + "&company=" + company, "", mgResponseListener);
        mgRequest.setMode(24).enqueue(context);
    }

    public static void openGglock(Context context, String id, MGResponseListener mgResponseListener) {
        // A GET on the open path with no body; postOpenGglock POSTs to the same path with
        // parameters and a different mode.
        MGRequest mgRequest = new MGRequest(METHOD_GET, baseUrl + "/v1/user/gglock/" + id + "/open", "", mgResponseListener);
        mgRequest.setMode(10).enqueue(context);
    }

    public static void getBoardDeliveries(Context context, MGResponseListener mgResponseListener) {
        MGRequest mgRequest = new MGRequest(METHOD_GET, baseUrl + "/v1/user/board/delivery", "", mgResponseListener);
        mgRequest.enqueue(context);
    }

    public static void getGglockCommunities(Context context, int cityId, MGResponseListener mgResponseListener) {
        // The int id is appended in decimal, so cityId 310 produces ?city_id=310.
        MGRequest mgRequest = new MGRequest(METHOD_GET, baseUrl + "/v1/gglock/community?city_id=" + cityId, "", mgResponseListener);
        mgRequest.setMode(27).enqueue(context);
    }

    public static void getDelivery(Context context, String id, MGResponseListener mgResponseListener) {
        MGRequest mgRequest = new MGRequest(METHOD_GET, baseUrl + "/v1/user/delivery/" + id, "", mgResponseListener);
        mgRequest.enqueue(context);
    }

    public static void postBoardTopic(Activity activity, String boardId, MGRequestParams mgRequestParams, MGResponseListener mgResponseListener) {
        // Uses the five-argument constructor with 15000 (1000 * 15) as the extra value; postPay
        // and postAftermarket pass the same number.
        MGRequest mgRequest = new MGRequest(METHOD_POST, baseUrl + "/v1/board/" + boardId + "/topic", mgRequestParams, mgResponseListener, 1000 * 15);
        mgRequest.enqueue(activity);
    }

    public static void getMessageInfo(Fragment fragment, MGResponseListener mgResponseListener) {
        MGRequest mgRequest = new MGRequest(METHOD_GET, baseUrl + "/v1/message/info?status=0", "", mgResponseListener);
        mgRequest.setMode(21).enqueue(fragment);
    }

    public static void applyGglockCommunity(Context context, String id, MGResponseListener mgResponseListener) {
        MGRequest mgRequest = new MGRequest(METHOD_GET, baseUrl + "/v1/user/gglock/community/" + id + "/apply", "", mgResponseListener);
        mgRequest.setMode(29).enqueue(context);
    }

    public static void getQrCode(Context context, String content, MGResponseListener mgResponseListener) {
        // Uri.encode percent-escapes the content before it is appended, so "a b&c" is sent as
        // a%20b%26c and cannot split the query string.
        MGRequest mgRequest = new MGRequest(METHOD_GET, baseUrl + "/v1/qrcode?content=" + Uri.encode(content), "", mgResponseListener);
        mgRequest.enqueue(context);
    }

    public static void getBalance(Fragment fragment, MGResponseListener mgResponseListener) {
        // The balance lives on the payment host, so this path is joined to NetConfig.PAY_URL
        // instead of baseUrl.
        MGRequest mgRequest = new MGRequest(METHOD_GET, NetConfig.PAY_URL + "/v1/balance", "", mgResponseListener);
        mgRequest.setMode(18).enqueue(fragment);
    }

    public static void postCity(Context context, MGRequestParams params, MGResponseListener mgResponseListener) {
        MGRequest mgRequest = new MGRequest(METHOD_POST, baseUrl + "/v1/city", params, mgResponseListener);
        // Same URL, method, flags and mode as postCityFromFragment; only the host object passed to
        // enqueue differs.
        mgRequest.setJsonBody(false).setMode(30).enqueue(context);
    }


    public static void postOpenGglock(Context context, String id, MGRequestParams mgRequestParams, MGResponseListener mgResponseListener) {
        // Parameters go in the request with setJsonBody(false), in contrast to the body-less GET
        // that openGglock sends to the same path.
        MGRequest mgRequest = new MGRequest(METHOD_POST, baseUrl + "/v1/user/gglock/" + id + "/open", mgRequestParams, mgResponseListener);
        mgRequest.setMode(9).setJsonBody(false).enqueue(context);
    }

    public static void getTimeoutPayment(Context context, String deliveryId, MGResponseListener mgResponseListener) {
        MGRequest mgRequest = new MGRequest(METHOD_GET, baseUrl + "/v1/user/delivery/" + deliveryId + "/timeout/pay", "", mgResponseListener);
        mgRequest.enqueue(context);
    }

    public static void getGglockOpenLogs(Context context, String cursor, MGResponseListener mgResponseListener) {
        MGRequest mgRequest = new MGRequest(METHOD_GET, baseUrl + "/v1/user/gglock/open/logs?cursor=" + cursor, "", mgResponseListener);
        mgRequest.setMode(25).enqueue(context);
    }

    public static void postGglockCommunityApply(Context context, String id, MGRequestParams mgRequestParams, MGResponseListener mgResponseListener) {
        // The POST counterpart of applyGglockCommunity: same path, but with parameters and mode 28
        // instead of 29.
        MGRequest mgRequest = new MGRequest(METHOD_POST, baseUrl + "/v1/user/gglock/community/" + id + "/apply", mgRequestParams, mgResponseListener);
        mgRequest.setMode(28).setJsonBody(false).enqueue(context);
    }

    public static void postPayment(Context context, String orderId, MGRequestParams mgRequestParams, MGResponseListener mgResponseListener) {
        // The order id is a path segment, so orderId "42" posts to PAY_URL + /v1/pay/42, while
        // postPay posts to the bare /v1/pay.
        String path = "/v1/pay/" + orderId;
        MGRequest mgRequest = new MGRequest(METHOD_POST, NetConfig.PAY_URL + path, mgRequestParams, mgResponseListener);
        mgRequest.setJsonBody(true).setMode(107).enqueue(context);
    }

    public static void postOrderCancel(Activity activity, MGRequestParams mgRequestParams, MGResponseListener mgResponseListener) {
        String path = "/v1/order/cancel";
        MGRequest mgRequest = new MGRequest(METHOD_POST, NetConfig.PAY_URL + path, mgRequestParams, mgResponseListener);
        mgRequest.setJsonBody(true).setMode(106).enqueue(activity);
    }

    public static void getTradingOrders(Activity activity, String orderId, MGResponseListener mgResponseListener) {
        // Builds the URL from NetConfig.API_URL directly rather than through baseUrl; the result
        // is the same string.
        String url = NetConfig.API_URL + "/v1/user/trading/orders/" + orderId;
        MGRequest request = new MGRequest(METHOD_GET, url, "", mgResponseListener);
        request.enqueue(activity);
    }

    public static void postPay(Context context, MGRequestParams mgRequestParams, MGResponseListener mgResponseListener) {
        String path = "/v1/pay";
        // Combines the payment host, JSON body flag, mode 103 and the five-argument constructor
        // with 15000.
        MGRequest mgRequest = new MGRequest(METHOD_POST, NetConfig.PAY_URL + path, mgRequestParams, mgResponseListener, 1000 * 15);
        mgRequest.setJsonBody(true).setMode(103).enqueue(context);
    }

    public static void postBalanceRecharge(Activity activity, MGRequestParams params, MGResponseListener mgResponseListener) {
        String path = "/v1/balance/recharge";
        MGRequest mgRequest = new MGRequest(METHOD_POST, NetConfig.PAY_URL + path, params, mgResponseListener);
        mgRequest.setJsonBody(true).setMode(102).enqueue(activity);
    }

    public static void sendBalanceCode(Activity activity, String scene, MGRequestParams params, MGResponseListener mgResponseListener) {
        // The scene argument is inserted mid-path, so scene "recharge" requests
        // /v1/pay/recharge/balance/code; sendBalanceVoiceCode uses the same pattern with /voice/
        // added.
        String path = "/v1/pay/" + scene + "/balance/code";
        MGRequest mgRequest = new MGRequest(METHOD_GET, NetConfig.PAY_URL + path, params, mgResponseListener);
        mgRequest.setMode(104).enqueue(activity);
    }

    public static void sendBalanceVoiceCode(Activity activity, String scene, MGRequestParams params, MGResponseListener mgResponseListener) {
        String path = "/v1/pay/" + scene + "/balance/voice/code";
        MGRequest mgRequest = new MGRequest(METHOD_GET, NetConfig.PAY_URL + path, params, mgResponseListener);
        mgRequest.setMode(105).enqueue(activity);
    }

    public static void postEstateTicket(Activity activity, MGRequestParams mgRequestParams, MGResponseListener mgResponseListener) {
        // The path keeps its trailing slash, as does the estate check call.
        MGRequest mgRequest = new MGRequest(METHOD_POST, NetConfig.ESTATE_URL + "/v1/estate/ticket/", mgRequestParams, mgResponseListener);
        mgRequest.enqueue(activity);
    }

    public static void postTimeoutPayment(Context context, String deliveryId, MGResponseListener mgResponseListener) {
        // Same path as getTimeoutPayment; only the method code differs, and nothing is sent beyond
        // the path.
        MGRequest mgRequest = new MGRequest(METHOD_POST, baseUrl + "/v1/user/delivery/" + deliveryId + "/timeout/pay", "", mgResponseListener);
        mgRequest.enqueue(context);
    }


    public static void postTimeoutRenewal(Context context, String deliveryId, MGResponseListener mgResponseListener) {
        MGRequest mgRequest = new MGRequest(METHOD_POST, baseUrl + "/v1/user/delivery/" + deliveryId + "/timeout/renewal", "", mgResponseListener);
        mgRequest.enqueue(context);
    }

    public static void postBoardTopicDetail(Activity activity, String boardId, String topicId, MGRequestParams mgRequestParams, MGResponseListener mgResponseListener) {
        MGRequest mgRequest = new MGRequest(METHOD_POST, baseUrl + "/v1/board/" + boardId + "/topic/" + topicId, mgRequestParams, mgResponseListener);
        mgRequest.enqueue(activity);
    }

    public static void deleteTopicPost(Activity activity, String boardId, String topicId, String postId, MGResponseListener mgResponseListener) {
        // All three ids are path segments, so board "b1", topic "t1" and post "p1" give
        // /v1/board/b1/topic/t1/post/p1.
        MGRequest mgRequest = new MGRequest(METHOD_DELETE, baseUrl + "/v1/board/" + boardId + "/topic/" + topicId + "/post/" + postId, "", mgResponseListener);
        mgRequest.enqueue(activity);
    }

    public static void getDeliverInfo(Fragment fragment, MGResponseListener mgResponseListener) {
        MGRequest mgRequest = new MGRequest(METHOD_GET, baseUrl + "/v1/index/deliver/info", "", mgResponseListener);
        mgRequest.enqueue(fragment);
    }

    public static void getCouriers(Context context, String cursor, MGResponseListener mgResponseListener) {
        MGRequest mgRequest = new MGRequest(METHOD_GET, baseUrl + "/v1/delivery/courier?cursor=" + cursor, "", mgResponseListener);
        mgRequest.setMode(8).enqueue(context);
    }

    public static void postUserBoard(Context context, MGRequestParams mgRequestParams, MGResponseListener mgResponseListener) {
        MGRequest mgRequest = new MGRequest(METHOD_POST, baseUrl + "/v1/user/board", mgRequestParams, mgResponseListener);
        mgRequest.enqueue(context);
    }

    public static void getCitys(Activity activity, MGResponseListener mgResponseListener) {
        MGRequest mgRequest = new MGRequest(METHOD_GET, baseUrl + "/v1/index/citys", "", mgResponseListener);
        mgRequest.enqueue(activity);
    }

    public static void getCouponInfo(Fragment fragment, MGResponseListener mgResponseListener) {
        MGRequest mgRequest = new MGRequest(METHOD_GET, baseUrl + "/v1/trading/coupon/info", "", mgResponseListener);
        mgRequest.setMode(19).enqueue(fragment);
    }

    public static void getVipInfo(Fragment fragment, MGResponseListener mgResponseListener) {
        MGRequest mgRequest = new MGRequest(METHOD_GET, baseUrl + "/v1/user/trading/vip", "", mgResponseListener);
        mgRequest.setMode(31).enqueue(fragment);
    }

    /**
     * 蓝牙开柜
     *
     * @param context
     * @param orderId
     * @param mgResponseListener
     */
    public static void getBluetoothOpenBox(Context context, String orderId, MGResponseListener mgResponseListener) {
        // The order id travels as the order_id query value on a GET; postBluetoothOpenBox sends
        // the same query on a POST with a body.
        MGRequest mgRequest = new MGRequest(METHOD_GET, baseUrl + "/v1/delivery/terminal/box/open/bluetooth?order_id=" + orderId, "", mgResponseListener);
        mgRequest.enqueue(context);
    }

    /**
     * @param context
     * @param bluetoothOrderId
     * @param postJson
     * @param mgResponseListener
     */
    public static void postBluetoothOpenBox(Context context, String bluetoothOrderId, MGRequestParams postJson, MGResponseListener mgResponseListener) {
        // Keeps order_id in the query string even though it also sends postJson as parameters.
        MGRequest mgRequest = new MGRequest(METHOD_POST, baseUrl + "/v1/delivery/terminal/box/open/bluetooth?order_id=" + bluetoothOrderId, postJson, mgResponseListener);
        mgRequest.enqueue(context);

    }

    /**
     * 二维码开柜
     *
     * @param context
     * @param orderId
     * @param mgResponseListener
     */
    public static void getQrCodeBoxOpen(Context context, String orderId, MGResponseListener mgResponseListener) {
        // Here the id is sent under the query name args, not order_id as in the bluetooth calls.
        MGRequest mgRequest = new MGRequest(METHOD_GET, baseUrl + "/v1/delivery/terminal/box/open/qrcode?args=" + orderId, "", mgResponseListener);
        mgRequest.enqueue(context);
    }

    public static void getTradingRecommends(Fragment fragment, String cursor, MGResponseListener mgResponseListener) {
        MGRequest mgRequest = new MGRequest(METHOD_GET, baseUrl + "/v1/trading/recommends?cursor=" + cursor, "", mgResponseListener);
        mgRequest.enqueue(fragment);
    }

    public static void getStub(Context context, MGResponseListener mgResponseListener) {
        MGRequest mgRequest = new MGRequest(METHOD_GET, baseUrl + "/stub/stub/stub/stub/", "", mgResponseListener);
        mgRequest.enqueue(context);
    }

    public static void getUserConfig(Context context, MGResponseListener mgResponseListener) {
        MGRequest mgRequest = new MGRequest(METHOD_GET, baseUrl + "/v1/user/config", "", mgResponseListener);
        mgRequest.enqueue(context);
    }

    public static void getBoardTopic(Context context, String boardId, String cursor, MGResponseListener mgResponseListener) {
        MGRequest mgRequest = new MGRequest(METHOD_GET, baseUrl + "/v1/board/" + boardId + "/topic?cursor=" + cursor, "", mgResponseListener);
        mgRequest.enqueue(context);
    }

    public static void getRecommendsList(Fragment fragment, MGResponseListener mgResponseListener) {
        // Duplicate of getRecommends, kept as a separate entry point for callers.
        MGRequest mgRequest = new MGRequest(METHOD_GET, baseUrl + "/v1/index/recommends", "", mgResponseListener);
        mgRequest.enqueue(fragment);
    }

    public static void getRecommendsLoading(Context context, MGResponseListener mgResponseListener) {
        MGRequest mgRequest = new MGRequest(METHOD_GET, baseUrl + "/v1/index/recommends/loading", "", mgResponseListener);
        mgRequest.enqueue(context);
    }

    /**
     * The only METHOD_PUT call in the class; it sends the given parameters to /v1/user.
     */
    public static void putUser(Activity activity, MGRequestParams mgRequestParams, MGResponseListener mgResponseListener) {
        MGRequest mgRequest = new MGRequest(METHOD_PUT, baseUrl + "/v1/user", mgRequestParams, mgResponseListener);
        mgRequest.enqueue(activity);
    }

    public static void getMessageDetail(Activity activity, String id, MGRequestParams mgRequestParams, MGResponseListener mgResponseListener) {
        // Message detail and postMessage go to NetConfig.MESSAGE_URL, not the API host.
        MGRequest mgRequest = new MGRequest(METHOD_GET, NetConfig.MESSAGE_URL + "/v1/message/" + id, mgRequestParams, mgResponseListener);
        mgRequest.enqueue(activity);
    }

    public static void postMessage(Activity activity, String id, MGResponseListener mgResponseListener) {
        MGRequest mgRequest = new MGRequest(METHOD_POST, NetConfig.MESSAGE_URL + "/v1/message/" + id, "", mgResponseListener);
        mgRequest.enqueue(activity);
    }

    public static void postFeedback(Activity activity, MGRequestParams mgRequestParams, MGResponseListener mgResponseListener) {
        MGRequest mgRequest = new MGRequest(METHOD_POST, baseUrl + "/v1/feedback", mgRequestParams, mgResponseListener);
        mgRequest.enqueue(activity);
    }

    public static void getEstateCheck(Fragment fragment, MGResponseListener mgResponseListener) {
        MGRequest mgRequest = new MGRequest(METHOD_GET, NetConfig.ESTATE_URL + "/v1/estate/check/", "", mgResponseListener);
        mgRequest.enqueue(fragment);
    }

    public static void getUserBoard(Context context, MGResponseListener mgResponseListener) {
        MGRequest mgRequest = new MGRequest(METHOD_GET, baseUrl + "/v1/user/board", "", mgResponseListener);
        mgRequest.enqueue(context);
    }

    /**
     * 获取用户默认的圈子: one board {_id, name, delivery_count}, where getUserBoard lists them all.
     */
    public static void getUserDefaultBoard(Context context, MGResponseListener mgResponseListener) {
        MGRequest mgRequest = new MGRequest(METHOD_GET, baseUrl + "/v1/user/board/default", "", mgResponseListener);
        mgRequest.enqueue(context);
    }

    public static void getUploadToken(Activity activity, MGResponseListener mgResponseListener) {
        MGRequest mgRequest = new MGRequest(METHOD_GET, baseUrl + "/v1/upload/token", "", mgResponseListener);
        mgRequest.enqueue(activity);
    }

    public static void getUltraboxOrder(Activity activity, String orderId, MGResponseListener mgResponseListener) {
        MGRequest mgRequest = new MGRequest(METHOD_GET, baseUrl + "/v1/ultrabox/storage/order/" + orderId, "", mgResponseListener);
        mgRequest.enqueue(activity);
    }

    public static void postCityFromFragment(Fragment fragment, MGRequestParams params, MGResponseListener mgResponseListener) {
        MGRequest mgRequest = new MGRequest(METHOD_POST, baseUrl + "/v1/city", params, mgResponseListener);
        // Fragment twin of postCity, with the same JSON flag and mode 30.
        mgRequest.setJsonBody(false).setMode(30).enqueue(fragment);
    }

    public static void getBoardTopicDetail(Activity activity, String bid, String tid, MGResponseListener mgResponseListener) {
        MGRequest mgRequest = new MGRequest(METHOD_GET, baseUrl + "/v1/board/" + bid + "/topic/" + tid, "", mgResponseListener);
        mgRequest.enqueue(activity);

    }

    public static void deleteBoardTopic(Context context, String bid, String tid, MGResponseListener mgResponseListener) {
        MGRequest mgRequest = new MGRequest(METHOD_DELETE, baseUrl + "/v1/board/" + bid + "/topic/" + tid, "", mgResponseListener);
        mgRequest.enqueue(context);
    }

    public static void postTerminalBoxOpen(Context context, MGRequestParams postJson, MGResponseListener mgResponseListener) {
        // Passes 60000 (1000 * 60) as the extra constructor value, four times the figure the 15000
        // calls use; openEbox passes the same.
        MGRequest mgRequest = new MGRequest(METHOD_POST, baseUrl + "/v1/user/delivery/terminal/box/open", postJson, mgResponseListener, 1000 * 60);
        mgRequest.enqueue(context);
    }

    /**
     * 扫码开柜: opens one of the user's boxes at the scanned terminal with the access_token the
     * QR-code order list gave. Same path as getQrCodeBoxOpen, posted, and the same status codes as
     * postTerminalBoxOpen (312: pay the overdue fee first).
     */
    public static void openEbox(Context context, MGRequestParams postJson, MGResponseListener mgResponseListener) {
        MGRequest mgRequest = new MGRequest(METHOD_POST, baseUrl + "/v1/delivery/terminal/box/open/qrcode", postJson, mgResponseListener, 1000 * 60);
        mgRequest.enqueue(context);
    }

    public static void getTopicPosts(Activity activity, String bid, String tid, String cursor, MGResponseListener mgResponseListener) {
        MGRequest mgRequest = new MGRequest(METHOD_GET, baseUrl + "/v1/board/" + bid + "/topic/" + tid + "/post?cursor=" + cursor, "", mgResponseListener);
        mgRequest.enqueue(activity);
    }

    public static void getCurrentCity(Activity activity, double latitude, double longitude, MGResponseListener mgResponseListener) {
        // The query puts longitude before latitude, the reverse of the parameter order. With
        // latitude 31.2 and longitude 121.5 it sends ?longitude=121.5&latitude=31.2, and doubles
        // are written by Double.toString.
        MGRequest mgRequest = new MGRequest(METHOD_GET, baseUrl + "/v1/city/current?longitude=" + longitude + "&latitude=" + latitude, "", mgResponseListener);
        mgRequest.setJsonBody(false).enqueue(activity);
    }

    public static void getCurrentCityForFragment(Fragment fragment, double latitude, double longitude, MGResponseListener mgResponseListener) {
        // Same URL as getCurrentCity but without the setJsonBody(false) call before enqueue.
        MGRequest mgRequest = new MGRequest(METHOD_GET, baseUrl + "/v1/city/current?longitude=" + longitude + "&latitude=" + latitude, "", mgResponseListener);
        mgRequest.enqueue(fragment);
    }

    public static void getUserTopics(Activity activity, String cursor, MGResponseListener mgResponseListener) {
        MGRequest mgRequest = new MGRequest(METHOD_GET, baseUrl + "/v1/user/topic?cursor=" + cursor, "", mgResponseListener);
        mgRequest.enqueue(activity);
    }

    public static void toggleBoardLike(boolean liked, Context context, String bid, String tid, MGResponseListener mgResponseListener) {
        // liked true sends POST to add the like and false sends DELETE to the same /like URL, so
        // the caller passes the state it wants after the tap.
        int method = liked ? METHOD_POST : METHOD_DELETE;
        MGRequest mgRequest = new MGRequest(method, baseUrl + "/v1/board/" + bid + "/topic/" + tid + "/like", "", mgResponseListener);
        mgRequest.enqueue(context);
    }

    public static void getNearbyBoards(Context context, boolean isSearching, String query, String cursor, double latitude, double longitude, MGResponseListener mgResponseListener) {
        String url;
        if (isSearching) {
            try {
                // URLEncoder writes form encoding, so the search word "dry cleaning" becomes
                // dry+cleaning; cursor and coordinates are appended as they are.
                url = baseUrl + "/v1/board/near?word=" + URLEncoder.encode(query, "utf-8") + "&cursor=" + cursor + "&latitude=" + latitude + "&longitude=" + longitude;
            } catch (UnsupportedEncodingException e) {
                // On this path the method returns before any request is built, so the listener
                // never hears back. Java requires every runtime to support UTF-8, so this branch
                // is not expected to run.
                return;
            }
        } else {
            // Without a search the word parameter is left out entirely, and the same cursor and
            // coordinate query is sent.
            url = baseUrl + "/v1/board/near?cursor=" + cursor + "&latitude=" + latitude + "&longitude=" + longitude;
        }
        MGRequest mgRequest = new MGRequest(METHOD_GET, url, "", mgResponseListener);
        mgRequest.enqueue(context);
    }

    public static void getDeliveryCities(Activity activity, MGResponseListener mgResponseListener) {
        MGRequest mgRequest = new MGRequest(METHOD_GET, baseUrl + "/v1/trading/delivery/city", "", mgResponseListener);
        mgRequest.enqueue(activity);

    }

    public static void getDeliveryCompanies(Context context, MGResponseListener mgResponseListener) {
        MGRequest mgRequest = new MGRequest(METHOD_GET, baseUrl + "/v1/delivery/company", "", mgResponseListener);
        mgRequest.setMode(7).enqueue(context);
    }

    public static void postAftermarket(Activity activity, String oid, MGRequestParams mgRequestParams, MGResponseListener mgResponseListener) {
        // Posts to the aftermarket path under the given order id, using the same 15000 extra
        // constructor value as postPay.
        MGRequest mgRequest = new MGRequest(METHOD_POST, baseUrl + "/v1/user/trading/orders/" + oid + "/aftermarket", mgRequestParams, mgResponseListener, 1000 * 15);
        mgRequest.enqueue(activity);
    }
}
