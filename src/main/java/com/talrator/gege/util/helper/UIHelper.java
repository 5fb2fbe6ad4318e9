/*
 * Routes in-app links, plain URLs and numeric search strings to the right screen. openSearchOrUrl
 * sends digit-only input to delivery search and parses the rest with URLs.parseURL. Recognised
 * types go to dispatchUrlType, while unparsed or web-type links open in WebPageActivity. The
 * web-page methods are thin wrappers that all end in openWebPageFull with fixed allowBack, urlType
 * and refresh values. Several targets are built by joining NetConfig.WEB_BASE_URL with an id from
 * the parsed parameter map, and some routes call UINavi or post tab-switch events on the EventBus.
 */
package com.talrator.gege.util.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;

import com.android.mglibrary.util.MGAppUtil;
import com.m7.imkfsdk.chat.ChatActivity;
import com.talrator.gege.AppApplication;
import com.talrator.gege.config.NetConfig;
import com.talrator.gege.enums.Event;
import com.talrator.gege.ui.activity.DeliveryStateActivity;
import com.talrator.gege.ui.activity.LockActivity;
import com.talrator.gege.ui.activity.MainActivity;
import com.talrator.gege.ui.activity.SearchDeliveryActivity;
import com.talrator.gege.ui.activity.TradingActivity;
import com.talrator.gege.ui.activity.WebPageActivity;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * This class centralizes all of the navigation methods that correspond to our
 * application's activities in a single file.
 */
public class UIHelper {

    private static final String TAG = "UIHelper";

    /**
     * 根据 URL 类型跳转到对应页面，未知类型返回 false
     */
    private static boolean dispatchUrlType(Context context, int urlType,
                                          Map<String, String> params, boolean fromMsg) {
        // Each case either starts an activity, builds a web URL from params, or opens MainActivity
        // and then posts a ReplaceFragmentEvent. The event is posted only when
        // MainActivity.getCurrentTab() reports another tab, so a tab that is already selected is
        // not replaced again. Any type without a case here, such as 2 or 9, falls to default and
        // returns false. A key missing from params comes back as null and is passed on unchanged.
        switch (urlType) {
            case 0:
                UINavi.openMain(context);
                if (MainActivity.getCurrentTab() != MainActivity.TAB_HOME) {
                    EventBus.getDefault().post(new Event.ReplaceFragmentEvent(MainActivity.TAB_HOME));
                }
                break;
            case 1:
                UINavi.openMain(context);
                if (MainActivity.getCurrentTab() != MainActivity.TAB_ME) {
                    EventBus.getDefault().post(new Event.ReplaceFragmentEvent(MainActivity.TAB_ME));
                }
                break;
            // Unlike cases 0, 1, 7 and 13, this starts MainActivity without posting any tab event.
            case 3:
                MGAppUtil.startActivity(context, MainActivity.class);
                break;
            case 4:
                // When the link came from a message, the message page is started first. The
                // delivery-state screen, started second, then sits above it, so going back lands
                // on the message page.
                if (fromMsg) {
                    UINavi.openMessage(context);
                }
                openDeliveryState(context, params.get("order_id"), fromMsg);
                break;
            case 5:
                openSearchDelivery(context, params.get("number"));
                break;
            case 6:
                MGAppUtil.startActivity(context, LockActivity.class);
                break;
            case 7:
                UINavi.openMain(context);
                if (MainActivity.getCurrentTab() != MainActivity.TAB_FRUIT) {
                    EventBus.getDefault().post(new Event.ReplaceFragmentEvent(MainActivity.TAB_FRUIT));
                }
                break;
            case 12:
                openOrderDetail(context, params);
                break;
            case 13:
                UINavi.openMain(context);
                if (MainActivity.getCurrentTab() != MainActivity.TAB_IM) {
                    EventBus.getDefault().post(new Event.ReplaceFragmentEvent(MainActivity.TAB_IM));
                }
                break;
            case 14:
                // Uses the same order as case 4, so the message page sits under the topic detail.
                if (fromMsg) {
                    UINavi.openMessage(context);
                }
                UINavi.openImDetailBasic(context, params.get("bid"), params.get("tid"));
                break;
            case 15:
                UINavi.openOpenEBoxList(context, params.get("args"));
                break;
            case 16:
                openTrading(context, params);
                break;
            case 17:
                UINavi.openChooseBoard(context);
                break;
            case 18:
                UINavi.openMessage(context);
                break;
            case 19:
                UINavi.openMsgDetail(context, params.get("id"));
                break;
            case 20: {
                // Started with FLAG_ACTIVITY_NEW_TASK, so this route works even when context is
                // not an Activity.
                Intent intent = new Intent(context, ChatActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            }
            default:
                return false;
        }

        return true;

    }

    public static void openSearchOrUrl(Context context, String input, boolean fromMsg) {
        // TextUtils.isDigitsOnly returns true for an empty string, so "" also opens delivery
        // search, with an empty number; a null input throws here. Example: "123456" goes straight
        // to SearchDeliveryActivity without URL parsing.
        if (TextUtils.isDigitsOnly(input)) {
            Intent intent = new Intent(context, SearchDeliveryActivity.class);
            intent.putExtra("number", input);
            context.startActivity(intent);
            return;
        }
        URLs parsedURL = URLs.parseURL(input);
        // A null parse result and a web-type link both open a refreshable web page on the raw
        // input. The boolean from dispatchUrlType is not checked, so an unrecognised type opens
        // nothing.
        if (parsedURL == null
                || parsedURL.getUrlType() == URLs.URL_TYPE_WEB) {
            openRefreshableWebPage(context, input);
        } else {
            dispatchUrlType(context, parsedURL.getUrlType(),
                    parsedURL.getParams(), fromMsg);
        }
    }

    private static void openSearchDelivery(Context context, String data) {
        Intent intent = new Intent();
        intent.putExtra("number", data);
        intent.setClass(context, SearchDeliveryActivity.class);
        context.startActivity(intent);
    }

    /**
     * Always returns true, whatever openSearchOrUrl did. fromMsg is false, so types 4 and 14 do
     * not stack the message page.
     */
    public static boolean openUrl(Context context, String urlData) {
        openSearchOrUrl(context, urlData, false);
        return true;
    }

    /**
     * 打开html文档内嵌的第一个链接
     */
    public static boolean openFirstHtmlLink(Context context, String htmlData) {
        // Html.fromHtml turns anchors into URLSpans, and only the first one found is used. With no
        // link the method returns false and opens nothing.
        Spanned spanned = Html.fromHtml(htmlData);
        URLSpan[] urlSpans = spanned.getSpans(0, htmlData.length(),
                URLSpan.class);
        if (urlSpans.length != 0) {
            String url = urlSpans[0].getURL();
            return openUrl(context, url);
        }
        return false;
    }

    /**
     * 普通网页，不可刷新
     */
    public static boolean openPlainWebPage(Context context, String url) {
        // Goes through openWebPageWithType, which passes allowRefresh false to openWebPageFull.
        openWebPageWithType(context, url, false, 0);
        return true;
    }

    public static boolean openRefreshableWebPage(Context context, String url) {
        openWebPageFull(context, url, false, 0, true);
        return true;
    }

    /**
     * 可刷新的网页
     *
     * @param allowBack 传给页面的 BACK_TYPE
     */
    public static boolean openWebPageBackRefresh(Context context, String url, boolean allowBack) {
        // Same as openRefreshableWebPage, except that allowBack comes from the caller.
        openWebPageFull(context, url, allowBack, 0, true);
        return true;
    }

    public static boolean openWebPageWithBack(Context context, String url,
                                              boolean allowBack) {
        openWebPageWithType(context, url, allowBack, 0);
        return true;
    }

    private static void openOrderDetail(Context context,
                                        Map<String, String> params) {
        final String ORDER_ID = "order_id";
        String orderId = params.get(ORDER_ID);
        // A missing order_id is concatenated as the text "null". Example: order_id "42" gives
        // WEB_BASE_URL + "/trading/order/42", which opens as a refreshable page.
        String url = NetConfig.WEB_BASE_URL + "/trading/order/"
                + orderId;
        openRefreshableWebPage(context, url);
    }

    public static boolean openRefreshableWebPageOfType(Context context,
                                                       String url, int urlType) {
        openWebPageFull(context, url, false, urlType, true);
        return true;
    }

    /**
     * 跳转至系统App 信息单页
     */
    public static void openAppSettings(Context context, String pkgName) {
        Intent appIntent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK lets this start from the application context, as
        // openCurrentAppSettings does.
        appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // API 9 and above use the public app-details action with a package URI; for example,
        // pkgName "com.example" becomes package:com.example.
        if (Build.VERSION.SDK_INT >= 9) {
            // android 2.3
            appIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            appIntent.setData(Uri.fromParts("package", pkgName, null));
        } else {
            final String oldKey = "pkg";// 低版本Android SDK使用这个key
            final String newKey = "com.android.settings.ApplicationPkgName";
            // android 2.2
            String pkgNameKey = null;
            // Below API 9 the settings component is named directly. API 8 reads the package from
            // the "pkg" extra, and earlier levels read it from the longer key.
            if (Build.VERSION.SDK_INT == 8) {
                pkgNameKey = oldKey;
            } else {
                pkgNameKey = newKey;
            }
            appIntent.setAction(Intent.ACTION_VIEW);
            appIntent.setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails");
            appIntent.putExtra(pkgNameKey, pkgName);
        }
        context.startActivity(appIntent);
    }

    private static void openTrading(Context context, Map<String, String> params) {
        final String TRADING_ID = "trading_id";
        String tradingId = params.get(TRADING_ID);
        // Unlike openOrderDetail, the trading page opens in TradingActivity, which receives the
        // built URL as the startUrl extra.
        String url = NetConfig.WEB_BASE_URL + "/trading/"
                + tradingId;
        Intent it = new Intent(context, TradingActivity.class);
        it.putExtra("startUrl", url);
        context.startActivity(it);
    }

    private static void openDeliveryState(Context context, String orderId, boolean fromMsg) {
        Intent intent = new Intent();
        intent.putExtra("order_id", orderId);
        intent.putExtra("from_push", fromMsg);
        intent.setClass(context, DeliveryStateActivity.class);
        // NEW_TASK lets a push or message route start this from a non-Activity context, and
        // from_push carries fromMsg to the screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean openWebPageOfType(Context context, String url,
                                            int urlType) {
        UIHelper.openWebPageWithType(context, url, false, urlType);
        return true;
    }

    public static boolean openWebPageWithType(Context context, String url,
                                              boolean allowBack, int urlType) {
        // allowRefresh is fixed to false here; callers that want refresh use openWebPageFull or
        // the refreshable wrappers.
        UIHelper.openWebPageFull(context, url, allowBack, urlType, false);
        return true;
    }

    /**
     * 打开网页
     */
    public static boolean openWebPageFull(Context context, String url,
                                          boolean allowBack, int urlType, boolean allowRefresh) {
        // Every web-page wrapper in this class ends here. The four values go out as extras under
        // WebPageActivity's keys, and that activity must read them with the same types: String,
        // boolean, int, boolean.
        Intent intent = new Intent(context, WebPageActivity.class);
        intent.putExtra(WebPageActivity.EXTRA_WEB_URL, url);
        intent.putExtra(WebPageActivity.EXTRA_BACK_TYPE, allowBack);
        intent.putExtra(WebPageActivity.EXTRA_URL_TYPE, urlType);
        intent.putExtra(WebPageActivity.EXTRA_CAN_REFRESH, allowRefresh);
        // Only deposit and recharge pages get the URL header type; every other type carries no
        // header extra.
        if (urlType == WebPageActivity.TYPE_DEPOSIT
                || urlType == WebPageActivity.TYPE_RECHARGE) {
            intent.putExtra(WebPageActivity.EXTRA_HEADER_TYPE, WebPageActivity.HEADER_TYPE_URL);
        }
        // NEW_TASK allows a start from any Context. The method always returns true, so a failure
        // in startActivity surfaces as an exception rather than as false.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
        return true;
    }

    /**
     * 调用外部浏览器打开页面
     */
    public static boolean openExternalUri(Context context, String urlData) {
        // Any exception from parsing or starting, for example when no installed app can view the
        // URI, is printed and turned into false.
        try {
            Uri uri = Uri.parse(urlData);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void openCurrentAppSettings() {
        // Uses the application context and its own package name, so no Activity is needed;
        // openAppSettings adds NEW_TASK for that case.
        openAppSettings(AppApplication.getInstance(), AppApplication.getInstance().getPackageName());
    }
}
