/*
 * Static helpers used across the app: reading strings, package info and permissions, building a
 * web user-agent, throttling repeated clicks, formatting delivery-box text and times, and
 * assembling and logging network request parameters. Several methods depend on the static context
 * installed by setAppContext, and isRepeatedClick keeps the only other shared state in
 * lastClickTime. Request logging gathers headers and the raw body. It then asks getRequestJsonBody
 * to read the request's private params field by reflection and pretty-print it. It writes that and
 * the formatted response into one log entry.
 */
package com.talrator.gege.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.SparseArray;

import com.android.mglibrary.network.MGNetworkRequest;
import com.android.mglibrary.network.MGNetworkResponse;
import com.android.mglibrary.network.MGRequestParams;
import com.android.mglibrary.util.MGDeviceInfoUtil;
import com.android.mglibrary.util.MGPackageUtil;
import com.android.volley.AuthFailureError;
import com.talrator.gege.AppApplication;
import com.talrator.gege.R;
import com.talrator.gege.network.model.rsp.DeliveryBoxModel;
import com.talrator.statistics.MGStatService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class FunctionUtils {

    /**
     * Resolves through the stored application context, so it throws a NullPointerException if
     * setAppContext has not run yet.
     */
    public static String getString(int resid) {
        return appContext.getResources().getString(resid);
    }

    private static final String LOG_TAG = "FunctionUtils";

    //Application类上下文
    private static Context appContext;

    /**
     * 设置Application上下文
     * @param context
     */
    public static void setAppContext(Context context) {
        // Must run before getString, getUserAgent, isPackageInstalled and getPackageVersionCode,
        // which all read this field rather than their own arguments.
        appContext = context;
    }

    /**
     * 判断程序是否在后台
     *
     * @param context
     * @return
     */
    public static boolean isAppInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context
                .ACTIVITY_SERVICE);
        // Looks only at the single most recent task. The app counts as in background when that
        // task's top activity belongs to another package; an empty task list counts as foreground.
        List<ActivityManager.RunningTaskInfo> task = activityManager.getRunningTasks(1);
        return !task.isEmpty() && !task.get(0).topActivity.getPackageName().equals(context.getPackageName
                ());
    }

    /**
     * 如果代码是运行在Android设备上的，WebView发出的请求里User-Agent头部使用的是Android设备。
     *
     * @return
     */
    public static String getUserAgent() {

        // Builds the platform part of the agent, then places it after the app version name in the
        // webuseragent string resource. E.g. release "9", locale zh_CN and a release build of
        // model M with ID X give "9; zh-cn; M Build/X".
        Locale locale = Locale.getDefault();
        StringBuffer buffer = new StringBuffer();
        // Add version
        final String version = Build.VERSION.RELEASE;
        if (version.length() > 0) {
            buffer.append(version);
        } else {
            // default to "1.0"
            buffer.append("1.0");
        }
        buffer.append("; ");
        final String language = locale.getLanguage();
        if (language != null) {
            buffer.append(language.toLowerCase(locale));
            final String country = locale.getCountry();
            if (country != null) {
                buffer.append("-");
                buffer.append(country.toLowerCase(locale));
            }
        } else {
            // default to "en"
            buffer.append("en");
        }
        // add the model for the release build
        if ("REL".equals(Build.VERSION.CODENAME)) {
            final String model = Build.MODEL;
            if (model.length() > 0) {
                buffer.append("; ");
                buffer.append(model);
            }
        }
        final String id = Build.ID;
        if (id.length() > 0) {
            buffer.append(" Build/");
            buffer.append(id);
        }
        if (appContext == null) {
            throw new IllegalArgumentException("context can't be null");
        }
        // Two format arguments are passed in order: the app's version name first, then the
        // assembled platform string.
        return String.format(appContext.getResources().getText(R.string.webuseragent).toString(),
                MGPackageUtil.getVersionName(appContext), buffer);
    }

    /**
     * Time of the last accepted click in epoch milliseconds; it starts at 0, so the first call is
     * accepted.
     */
    private static long lastClickTime;

    /**
     * Returns true when the call comes within mDelayMillis of the last accepted click. A rejected
     * click does not move lastClickTime, so a burst is measured from its first click. E.g. with
     * 500 ms, clicks at 1000, 1300 and 1600 ms give false, true, false. A zero or negative
     * interval, such as after the clock moves back, counts as a new click.
     */
    public static boolean isRepeatedClick(int mDelayMillis) {
        long currentClickTime = System.currentTimeMillis();
        long intervalClickTime = currentClickTime - lastClickTime;

        if (0 < intervalClickTime && intervalClickTime < mDelayMillis) {
            return true;
        }

        lastClickTime = currentClickTime;
        return false;
    }
    
    /**
     * Puts the village address on a second line in parentheses when present, e.g. name "N" and
     * address "A" give "N\n(A)". An empty or null address yields the name alone.
     */
    public static String getTerminalNameMultiline(DeliveryBoxModel model) {
        if (TextUtils.isEmpty(model.getTerminal_village_address())) {
            return model.getTerminal_name();
        } else {
            return model.getTerminal_name() + "\n(" + model.getTerminal_village_address() + ")";
        }
    }

    /**
     * Reads the package manager from the stored application context rather than the context
     * argument; NameNotFoundException means not installed.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {

        boolean isInstalled;

        try {
            PackageManager packageManager = appContext.getPackageManager();
            PackageInfo pInfo = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_META_DATA);
            isInstalled = pInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }

        return isInstalled;
    }

    /**
     * 获取安装了的APP的版本号
     */
    public static int getPackageVersionCode(Context mCtx, String packageName) {
        // Uses the stored application context like isPackageInstalled; -1 stands for a package
        // that is not found.
        int version;

        try {
            PackageManager manager = appContext.getPackageManager();
            PackageInfo mPInfo = manager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            version = mPInfo != null ? mPInfo.versionCode : -1;

        } catch (PackageManager.NameNotFoundException e) {
            version = -1;
        }

        return version;
    }

    /**
     * Same rule as getTerminalNameMultiline but keeps the parenthesised address on one line, e.g.
     * "N(A)".
     */
    public static String getTerminalNameInline(DeliveryBoxModel model) {
        if (TextUtils.isEmpty(model.getTerminal_village_address())) {
            return model.getTerminal_name();
        } else {
            return model.getTerminal_name() + "(" + model.getTerminal_village_address() + ")";
        }
    }

    /**
     * 格口信息：货架名与格口名相连，如 "A" + "12" 为 "A12"
     */
    public static String getBoxInfo(DeliveryBoxModel model) {
        return String.format("%s%s", model.getRack_name(), model.getBox_name());
    }

    /**
     * Underlines characters from start (inclusive) to end (exclusive); SPAN_EXCLUSIVE_EXCLUSIVE
     * keeps text inserted at either edge from being underlined. Indices outside the text make
     * setSpan throw.
     */
    public static SpannableString underlineText(CharSequence text, int start, int end) {
        SpannableString spannableString = new SpannableString(text);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        spannableString.setSpan(underlineSpan, start, end, Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 延时任务
     *
     * @param delay        延时时间
     * @param target       任务
     * @param inMainThread 是否在主线程中执行
     */
    public static void runDelayed(long delay, final Runnable target, final boolean inMainThread) {
        // A new Timer, and so a new background thread, is made per call; cancelling it inside run
        // lets that thread finish once the single task has fired.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                if (target != null) {
                    // With inMainThread the task is posted to the main looper; otherwise it runs
                    // directly on the timer thread.
                    if (inMainThread) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(target);
                    } else {
                        target.run();
                    }
                } else {
                    Log.e(LOG_TAG, "延时任务不能为空");
                }
            }
        }, delay);
    }

    /**
     * On API 23 and later it calls Context.checkSelfPermission by reflection and treats a result
     * of 0, PERMISSION_GRANTED, as granted. Any reflection failure falls through to false. Earlier
     * versions ask the package manager about this app's own package name.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                Class<?> contextClass = Class.forName("android.content.Context");
                Method method = contextClass.getMethod("checkSelfPermission", String.class);

                final int results = (int) method.invoke(context, permission);
                if (results == 0) return true;
            } catch (Exception ignored) {
            }
        } else {
            int results = context.getPackageManager().checkPermission(permission, context
                    .getPackageName());
            if (results == PackageManager.PERMISSION_GRANTED) return true;
        }
        return false;
    }

    public static void addCommonParams(MGRequestParams mgRequestParams) {
        // Adds the same seven device and app fields as getCommonParams, taking the context from
        // the application singleton.
        AppApplication context = AppApplication.getInstance();
        mgRequestParams.put("udid", MGDeviceInfoUtil.getUdid(context));
        mgRequestParams.put("appver", MGPackageUtil.getVersionName(context));
        mgRequestParams.put("os", "android");
        mgRequestParams.put("phonemodel", MGDeviceInfoUtil.getPhoneModel(context));
        mgRequestParams.put("network", MGDeviceInfoUtil.getNetworkType(context));
        mgRequestParams.put("app_name", "gege");
        mgRequestParams.put("osver", MGDeviceInfoUtil.getOsVersion(context));
    }

    /**
     * 获取资源ID
     *
     * @param context    上下文
     * @param sourceName 资源
     * @param type       资源类型
     * @return int 对应的ID
     */
    public static int getResourceId(Context context, String sourceName, String type) {
        // -1 is returned only when the lookup throws; an unknown name yields the 0 that
        // getIdentifier returns for missing resources.
        int resId = -1;

        try {
            resId = context.getResources().getIdentifier(sourceName, type, context
                    .getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resId;
    }

    public static <T> T getOrNull(List<T> list, int index) {
        // Null for a null list or an index outside 0..size-1, so callers need no bounds check; a
        // stored null element also comes back as null.
        if (list == null) return null;

        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    public static String formatTime(String fmt, long timestamp) {
        // A timestamp of 0 is treated as unset and gives an empty string. Other values are
        // formatted in the given pattern with Chinese locale symbols, in the device's default time
        // zone.
        if (timestamp == 0) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat(fmt, Locale.CHINA);
        return format.format(new Date(timestamp));
    }

    public static LinkedHashMap<String, Object> getCommonParams(Context context) {

        // A LinkedHashMap keeps the keys in insertion order, udid first and osver last.
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("udid", MGDeviceInfoUtil.getUdid(context));
        params.put("appver", MGPackageUtil.getVersionName(context));
        params.put("os", "android");
        params.put("phonemodel", MGDeviceInfoUtil.getPhoneModel(context));
        params.put("network", MGDeviceInfoUtil.getNetworkType(context));
        params.put("app_name", "gege");
        params.put("osver", MGDeviceInfoUtil.getOsVersion(context));

        return params;
    }

    public static void logRequestResponse(MGNetworkRequest request, MGNetworkResponse response) {

        //用SparseArray<> 实现请求方法编号到名称的映射
        final SparseArray<String> METHOD_MAP = new SparseArray<String>() {
            {
                // Codes match the Volley request method numbering; a code not listed makes the
                // lookup below return null, which is logged as "null".
                put(-1, "DEPRECATED_GET_OR_POST");
                put(0, "GET");
                put(1, "POST");
                put(2, "PUT");
                put(3, "DELETE");
                put(4, "HEAD");
                put(5, "OPTIONS");
                put(6, "TRACE");
                put(7, "PATCH");
            }
        };
        try {
            StringBuilder header = new StringBuilder();
            // Each header becomes a "key : value" line; if getHeaders throws AuthFailureError the
            // entry simply shows no headers.
            try {
                Map<String, String> headers = request.getHeaders();
                for (String key : headers.keySet()) {
                    header.append(String.format("%s : %s\n", key, headers.get(key)));
                }
            } catch (AuthFailureError e) {
                e.printStackTrace();
            }
            String body = "";
            // The raw body is decoded with the platform default charset and is replaced below
            // whenever the params can be read as JSON.
            if (request.getBody() != null) {
                body = new String(request.getBody());
            }

            //有JSON格式的请求参数时，以缩进因子2格式化后代替请求体
            String requestBody = getRequestJsonBody(request);
            if (requestBody != null) {
                body = requestBody;
            }

            // An empty body leaves out the whole Request section of the entry.
            String bodyContent = "";
            if (!TextUtils.isEmpty(body)) {
                bodyContent = "\n=============== Request  ===============\n" + LogWrapper.formatJson(body);
            }

            String method = METHOD_MAP.get(request.getMethod());

            String requestUrl = request.getUrl();
            // The response body also goes through LogWrapper.formatJson; an exception while
            // building the entry is printed and swallowed, so the caller is not interrupted.
            LogWrapper.getInstance().builder().tag((Object)"RequestLog").log("[URL => %s, %s]\n[Header] => \n%s%s\n\n=============== Response ===============\n%s", requestUrl, method, header.toString(), bodyContent, LogWrapper
                    .formatJson(response.getBody()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the private params field of MGNetworkRequest by reflection, serialises it with
     * toJsonString and re-indents it by 2 spaces. Returns null when the string is empty or when
     * anything fails, e.g. a missing field, null params or text that is not a JSON object. The
     * caller then keeps the raw body.
     */
    private static String getRequestJsonBody(MGNetworkRequest req) {
        try {

            //返回类的字段
            Field field = MGNetworkRequest.class.getDeclaredField("params");
            /*
              AccessibleObject类是Field,Method和Constructor对象的基类。
              它提供了将反射的对象标记为在使用时取消默认Java语言访问控制检查的能力。
              对于公共成员、默认（打包）访问成员、受保护成员和私有成员，在分别使用反射来对这些类的成员进行访问时会执行安全检查。
             */
            boolean accessible = field.isAccessible();
            field.setAccessible(true);
            MGRequestParams params = (MGRequestParams) field.get(req);
            String body = params.toJsonString();
            field.setAccessible(accessible);

            if (TextUtils.isEmpty(body)) {
                return null;
            }

            JSONObject jsonObject = new JSONObject(body);
            return jsonObject.toString(2);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Grants read and write access to the URI to every package whose activity matches the intent
     * with MATCH_DEFAULT_ONLY, so whichever of those apps handles the intent can open it.
     */
    public static void grantUriPermissionToActivities(Context context, Intent intent, Uri uri) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo e : resolveInfoList) {
            context.grantUriPermission(e.activityInfo.packageName, uri, Intent
                    .FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }

    /**
     * Failures from the statistics service are printed and swallowed so event reporting does not
     * interrupt the caller.
     */
    public static void reportEvent(String eventKey) {
        try {
            MGStatService.getInstance().onEvent(eventKey);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * @param n
     * @return 将int转为高字节在前，低字节在后的byte数组
     */
    public static byte[] intToBytes(int n) {
        // Big-endian order: e.g. 0x01020304 gives {0x01, 0x02, 0x03, 0x04}, and -1 gives four
        // bytes of 0xFF, each -1 as a signed byte.
        byte[] b = new byte[4];
        b[3] = (byte) (n & 0xff);
        b[2] = (byte) (n >> 8 & 0xff);
        b[1] = (byte) (n >> 16 & 0xff);
        b[0] = (byte) (n >> 24 & 0xff);
        return b;
    }
}
