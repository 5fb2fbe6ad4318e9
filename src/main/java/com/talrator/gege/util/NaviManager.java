/*
 * Starts route guidance between two points using whichever supported map app is installed, falling
 * back to the Baidu web navigation page. navigate stores the context, points and names in fields
 * that every launcher reads, so it must run before any of them. startNavigation then refreshes the
 * installed-app list and picks a launcher, or shows ChooseNaviAppDialog when both checked apps are
 * present. Launch URIs are built with String.format, with names escaped and, for the AMap and
 * Google routes, points converted from bd09 to gcj02.
 */
package com.talrator.gege.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.android.mglibrary.util.MGLogUtil;
import com.android.mglibrary.util.MGToastUtil;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.talrator.gege.R;
import com.talrator.gege.ui.widget.ChooseNaviAppDialog;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 3个导航接口 导航
 */
public class NaviManager {

	private static final String logTag = "NaviManager";
	private Context context;
	/**
	 * Holds display names from string resources, not package names; startNavigation and the dialog
	 * callback compare against the same resources.
	 */
	private List<String> installedNaviApps = new ArrayList<String>();
	private LatLng startPoint;
	private LatLng endPoint;
	private String startName;
	private String endName;
	public static final String BAIDU_MAP_PACKAGE = "com.baidu.BaiduMap";// 百度包名,地图
	public static final String AMAP_PACKAGE = "com.autonavi.minimap";// 高德地图包名
	public static final String TENCENT_MAP_PACKAGE = "com.tencent.map";// 腾讯地图包名
	public static final String GOOGLE_MAP_PACKAGE = "com.google.android.apps.maps";// 谷歌地图包名
	private static final double X_PI = 52.35987755982988;

	/**
	 * 百度坐标(bd09)转换为火星坐标(gcj02)
	 * 
	 * @return 转换后的坐标
	 */
	public LatLng convertBd09ToGcj02(LatLng point)
	{
		// Works in polar form around an offset origin: z is the corrected radius and theta the
		// corrected angle, and the result takes z*sin(theta) as latitude and z*cos(theta) as
		// longitude.
		double x = point.longitude - 0.0065, y = point.latitude - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);

		return new LatLng(z * Math.sin(theta), z * Math.cos(theta));
	}

	/**
	 * 开启百度web
	 */
	private void openBaiduWebNavi() {
		// 使用设定起点、终点坐标的方法，传坐标时，客户端采用动态算路方式
		NaviParaOption para = new NaviParaOption().startPoint(startPoint)
				.endPoint(endPoint);
		BaiduMapNavigation.openWebBaiduMapNavi(para, context);
	}

	/**
	 * Escapes the characters that would end a value in a map app's query.
	 */
	private static String escapeQueryValue(String name) {
		if (name == null) {
			return null;
		}
		// % is replaced first so the percent signs added by the later replacements are not escaped
		// again; e.g. "A&B" becomes "A%26B" and "50%" becomes "50%25". A null name stays null and
		// %s prints it as "null".
		return name.replace("%", "%25").replace("&", "%26").replace("#", "%23")
				.replace("+", "%2B").replace("=", "%3D").replace("|", "%7C");
	}

	/**
	 * 打开高德地图
	 */
	private void launchAmapNavi() {
        // Locale.US keeps '.' as the decimal separator in %f, which prints six decimals. Names are
        // escaped before insertion. Both points are converted to gcj02 for this app.
        String gaodeUri = String.format(Locale.US, "androidamap://route?sourceApplication=ggkd"
						+ "&slat=%1$f&slon=%2$f&sname=%3$s"
						+ "&dlat=%4$f&dlon=%5$f&dname=%6$s"
                        + "&dev=0&m=0&t=4",
                convertBd09ToGcj02(startPoint).latitude,
                convertBd09ToGcj02(startPoint).longitude,
                escapeQueryValue(startName),
                convertBd09ToGcj02(endPoint).latitude,
                convertBd09ToGcj02(endPoint).longitude,
                escapeQueryValue(endName));
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(gaodeUri));
		intent.setPackage(AMAP_PACKAGE);
		// setPackage targets only AMAP_PACKAGE; if no activity there handles the URI,
		// startActivity throws and the catch shows a toast and opens the web route instead.
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			MGToastUtil.showToast(R.string.cannot_start_other_app);
			openBaiduWebNavi();
		}
	}

	/**
	 * goolgeMap导航
	 */
	private void launchGoogleNavi() {
		String googleUri = String.format(Locale.US,
				"google.navigation:q=%1$f,%2$f",
                convertBd09ToGcj02(endPoint).latitude,
				convertBd09ToGcj02(endPoint).longitude);

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(googleUri));
		intent.setPackage(GOOGLE_MAP_PACKAGE);
		context.startActivity(intent);

	}

	/**
	 * 根据已安装的地图app选择导航方式
	 */
	private void startNavigation() {
		// Rebuilt on every call so an app installed or removed since the last navigation is seen.
		refreshInstalledNaviApps();
		if (installedNaviApps.isEmpty()) {
			openBaiduWebNavi();
		} else if (installedNaviApps.contains(context.getString(R.string.google_map))) {
			launchGoogleNavi();
		} else if (installedNaviApps.size() == 1) {
			// With one app installed, the Baidu entry launches the Baidu app and any other entry
			// launches AMap.
			if(installedNaviApps.get(0).equals(context.getString(R.string.baidu_map))){
				launchBaiduNavi();
			}else{
				launchAmapNavi();
			}
		} else if (installedNaviApps.size() == 2) {
			// Both apps are installed here; the choice is compared with the Baidu display name and
			// anything else starts AMap. No larger size needs a branch because
			// refreshInstalledNaviApps adds at most two entries.
			ChooseNaviAppDialog.show(context, new ChooseNaviAppDialog.NaviListener() {
				@Override
				public void onNaviAppSelected(String app) {
					if(app.equals(context.getString(R.string.baidu_map))){
						launchBaiduNavi();
					}else{
						launchAmapNavi();
					}
				}
			});
		}
	}

	/**
	 * 调用baidu音导航
	 */
	private void launchBaiduNavi() {
		// Unlike the AMap route, the raw points are passed without conversion, and the trailing
		// #Intent part names the Baidu package and scheme for Intent.getIntent to parse.
		String baiduUri = String.format(Locale.US,
				"intent://map/direction?origin=latlng:%1$f,%2$f|name=%3$s"
						+ "&destination=latlng:%4$f,%5$f|name=%6$s"
						+ "&mode=walking" + "&src=ggkd|ggkd"
						+ "#Intent;scheme=bdapp;package=" + BAIDU_MAP_PACKAGE
						+ ";end", startPoint.latitude, startPoint.longitude,
				escapeQueryValue(startName), endPoint.latitude, endPoint.longitude, escapeQueryValue(endName));
		Intent intent = null;

		// A malformed URI only prints the stack trace and opens nothing; a missing app gets the
		// same toast and web fallback as AMap.
		try {
			intent = Intent.getIntent(baiduUri);
			context.startActivity(intent);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ActivityNotFoundException e) {
			MGToastUtil.showToast(R.string.cannot_start_other_app);
			openBaiduWebNavi();
		}
	}

	/**
	 * 开始导航
	 * 
	 * @param context
	 * @param start
	 * @param end
	 * @param startName
	 * @param endName
	 */
	public void navigate(Context context, LatLng start, LatLng end,
			String startName, String endName) {
		this.context = context;
		this.startPoint = start;
		this.endPoint = end;
		this.startName = startName;
		this.endName = endName;
		startNavigation();
	}

	/**
	 * 检测已安装app并添加到集合
	 */
	private void refreshInstalledNaviApps() {
		// Cleared first so repeated navigate calls on one instance don't accumulate duplicate
		// entries.
		installedNaviApps.clear();
		if (isAppInstalled(BAIDU_MAP_PACKAGE)) {
			installedNaviApps.add(context.getString(R.string.baidu_map));
		}
		if (isAppInstalled(AMAP_PACKAGE)) {
			installedNaviApps.add(context.getString(R.string.gaode_map));
		}

	}

	/**
	 * app是否安装
	 * 
	 * @param packageName
	 * @return
	 */
	private boolean isAppInstalled(String packageName) {
		// getPackageInfo throws NameNotFoundException for an absent package, which is logged and
		// returns false; a returned PackageInfo means installed.
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(
					packageName, 0);
			if (packageInfo != null) {
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			MGLogUtil.logWithTag(logTag, "isAppInstalled:///" + packageName + "not installed");
			return false;
		}
		return false;

	}

}
