/*
 * Static helpers that read device, app, screen, locale and network details from the Android
 * platform for each event's JSON. Each helper either catches its failures or avoids them and
 * returns a fallback value, usually an empty string, so that building an event is not stopped by a
 * missing platform detail.
 */
package com.talrator.statistics.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.talrator.statistics.net.Logger;

import java.util.Locale;

public class DeviceInfo {
    /**
     * @return device model
     */
    public static String getModel(){
        return Build.MODEL;
    }

    /**
     * Looks the package up through PackageManager; any exception is logged and an empty string is
     * returned.
     */
    public static String getAppPackageName(Context ctx) {
        String packageName = "";
        try {
            // --get the package info--
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi;
            pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            packageName = pi.packageName;
        } catch (Exception e) {
            Logger.error(e.toString());
        }
        return packageName;
    }


    /**
     * @return os name
     */
    public static String getOsName(){
        return "Android";
    }

    /**
     * @return app version name, "1.0" if failed
     */
    public static String getAppVersionName(Context ctx){
        String versionName = "";
        try {
            // --get the package info--
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.info("No app version found");
            versionName = "1.0";
        }
        return versionName;
    }

    /**
     * @return android os version
     */
    public static String getOsVersion()  {
        return Build.VERSION.RELEASE;
    }

    /**
     * Joins the density bucket and the pixel size, for example "XXHDPI_1080x1920"; an unknown
     * density gives a key that starts with "_".
     */
    public static String getScreenKey(Context ctx){
        return getDensityBucket(ctx) + "_" + getResolution(ctx);
    }

    /**
     * Language and country codes, for example "en_US"; a locale with no country gives "en_".
     */
    static String getLocale () {
        Locale locale = Locale.getDefault();
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    /**
     * Maps only the listed exact dpi constants; any other dpi, such as a value between two
     * buckets, returns an empty string.
     */
    static String getDensityBucket (Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        switch (dm.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                return "LDPI";
            case DisplayMetrics.DENSITY_MEDIUM:
                return "MDPI";
            case DisplayMetrics.DENSITY_TV:
                return "TVDPI";
            case DisplayMetrics.DENSITY_HIGH:
                return "HDPI";
            case DisplayMetrics.DENSITY_400:
                return "XMHDPI";
            case DisplayMetrics.DENSITY_XHIGH:
                return "XHDPI";
            case DisplayMetrics.DENSITY_XXHIGH:
                return "XXHDPI";
            case DisplayMetrics.DENSITY_XXXHIGH:
                return "XXXHDPI";
            default:
                return "";
        }
    }

    /**
     * Width and height of the default display in pixels, for example "1080x1920"; any throwable is
     * logged and an empty string is returned.
     */
    static String getResolution (Context context) {
        try {
            Display display = ((WindowManager) context.getSystemService(
                    Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            return dm.widthPixels + "x" + dm.heightPixels;
        } catch (Throwable t) {
            Logger.error(t);
        }
        return "";
    }
    /**
     * @return wifi, wap, the mobile network's extra info, or an empty string
     */
    public static String getNetworkType(Context context) {
        String net = "";
        ConnectivityManager conn = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn != null) {
            NetworkInfo netInfo = conn.getActiveNetworkInfo();
            if (netInfo != null) {
                net = netInfo.getTypeName().toLowerCase(Locale.getDefault());
                if (net.equals("wifi")) {
                    return net;
                } else if (net.equals("mobile")) {
                    net = netInfo.getExtraInfo();
                    if (net == null) {
                        return "";
                    }
                    net = net.toLowerCase(Locale.getDefault());
                    if (net.equals("cmwap") || net.equals("3gwap")
                            || net.equals("uniwap") || net.equals("ctwap")) {
                        return "wap";
                    }
                    return net;
                }
            }
        }
        return "";
    }



}
