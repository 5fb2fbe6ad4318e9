/*
 * Stand-in for the Baidu map SDK's BaiduMapNavigation: web navigation hands the route to the
 * system as a VIEW Intent with the web map's direction URL (bd09ll coordinates), the way
 * NaviManager hands routes to the map apps.
 */
package com.baidu.mapapi.navi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

public class BaiduMapNavigation {

    private static final String WEB_DIRECTION_URL = "http://api.map.baidu.com/direction";

    public static void openWebBaiduMapNavi(NaviParaOption para, Context context) {
        Uri uri = Uri.parse(WEB_DIRECTION_URL).buildUpon()
                .appendQueryParameter("origin", latLng(para.startPoint))
                .appendQueryParameter("destination", latLng(para.endPoint))
                .appendQueryParameter("coord_type", "bd09ll")
                .appendQueryParameter("mode", "driving")
                .appendQueryParameter("output", "html")
                .appendQueryParameter("src", context.getPackageName())
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The context may be the application rather than an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static String latLng(LatLng point) {
        return String.format(Locale.US, "latlng:%f,%f", point.latitude, point.longitude);
    }
}
