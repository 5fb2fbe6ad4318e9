/*
 * Wraps the Baidu LocationClient to get one position fix and hand it to a caller. The constructor
 * builds and configures the client and registers the inner listener. startLocation begins fixes.
 * The first fix that arrives while a callback listener is set is stored in GlobalConfig, passed to
 * OnReceiveLocationInfoListener, and then stops the client. Every fix, first or not, is also
 * formatted into a multi-line log entry, and the static isLocationServiceEnabled checks the system
 * providers without using the client.
 */
package com.talrator.gege.util;

import android.content.Context;
import android.location.LocationManager;

import com.android.mglibrary.util.MGLogUtil;
import com.talrator.gege.config.GlobalConfig;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 地图定位
 */
public class LocateHelper {
    private static final String logTag = "LocateHelper";

    private Context context;

    private LocationClient locationClient = null;// 定位SDK

    private BDLocationListener locationListener = new MyLocationListener();// 定位监听

    /**
     * Cleared on the first delivered fix and never set back to true, so calling startLocation
     * again on the same helper still logs fixes but never calls the listener again; create a new
     * LocateHelper for another one-shot fix.
     */
    private boolean firstLocationPending = true;// 需要第一次定位

    /**
     * May be null; then the first-fix branch is skipped, the flag stays true and the listener path
     * never stops the client.
     */
    private OnReceiveLocationInfoListener locateListener;


    /**
     * 定位
     *
     * @param context
     * @param listener 定位listener
     */
    public LocateHelper(Context context, OnReceiveLocationInfoListener listener) {

        this.context = context;
        locateListener = listener;

        // 初始化定位SDK
        initLocationClient();
    }

    /**
     * 停止定位
     */
    public void stopLocation() {
        // Also invoked from the listener right after the first fix; callers can call it earlier to
        // cancel before any fix arrives.
        if (locationClient != null)
            locationClient.stop();
    }

    /**
     * 初始化定位SDK
     */
    private void initLocationClient() {
        // 定位初始化
        locationClient = new LocationClient(context.getApplicationContext());
        // Registered before start so no fix is missed; MyLocationListener is an inner class and
        // reads this helper's flag and callback directly.
        locationClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // Coordinates come back in bd09ll, and these are the values written to GlobalConfig and
        // later sent as latitude/longitude in LoginUtils' common parameters.
        option.setCoorType("bd09ll"); // 设置百度地图坐标系
        option.setIsNeedAddress(true); // 设置是否需要地址信息,默认为无地址
        option.setOpenGps(true); // 设置是否打开gps
        option.setLocationNotify(true); // 设置是否当gps有效时按照1S1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true); // 设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
        option.setIgnoreKillProcess(false); // 定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认杀死
        option.SetIgnoreCacheException(false); // 设置是否收集CRASH信息，默认收集
        option.setEnableSimulateGps(false); // 设置是否需要过滤gps仿真结果，默认需要
        locationClient.setLocOption(option);

    }

    /**
     * 开始定位
     */
    public void startLocation() {
        // Relies on the setup done in the constructor; results arrive asynchronously in
        // MyLocationListener.onReceiveLocation, not as a return value.
        locationClient.start();
    }

    /**
     * 实现定位回调监听
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {

            // 定位完成
            if (locateListener != null) {
                // Only the first fix is acted on, and it is published to GlobalConfig before the
                // callback runs, so callback code that reads GlobalConfig already sees the new
                // position.
                if (firstLocationPending) {
                    firstLocationPending = false;
                    GlobalConfig.setLocation(location.getLatitude(), location.getLongitude());
                    // The first parameter (city) receives only getCity(). Stopping right after
                    // the callback means no further fixes arrive.
                    locateListener.onLocationReceived(location.getCity(), location.getLatitude(), location.getLongitude());
                    // 关闭定位
                    stopLocation();
                }
            }


            // 拼接定位信息用于日志输出
            StringBuffer sb = new StringBuffer(256);
            // The log entry is built for every fix, including failed ones; locType is logged as
            // the error code and also selects which extra fields are appended below.
            sb.append("time : ");
            sb.append(location.getTime());
            sb.append("\nerror code : ");
            sb.append(location.getLocType());
            sb.append("\nlatitude : ");
            sb.append(location.getLatitude());
            sb.append("\nlontitude : ");
            sb.append(location.getLongitude());
            sb.append("\nradius : ");
            sb.append(location.getRadius());
            // Only the GPS branch appends speed, satellites, altitude and direction; offline and
            // error types add just a describe line, and an unlisted type adds none.
            if (location.getLocType() == BDLocation.TypeGpsLocation) {
                // GPS定位结果
                sb.append("\nspeed : ");
                sb.append(location.getSpeed()); // 单位：公里每小时
                sb.append("\nsatellite : ");
                sb.append(location.getSatelliteNumber());
                sb.append("\nheight : ");
                sb.append(location.getAltitude()); // 单位：米
                sb.append("\ndirection : ");
                sb.append(location.getDirection()); // 单位度
                sb.append("\naddr : ");
                sb.append(location.getAddrStr());
                sb.append("\ndescribe : ");
                sb.append("gps定位成功");

            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                // 网络定位结果
                sb.append("\naddr : ");
                sb.append(location.getAddrStr());
                // 运营商信息
                sb.append("\noperationers : ");
                sb.append(location.getOperators());
                sb.append("\ndescribe : ");
                sb.append("网络定位成功");
            } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {// 离线定位结果
                sb.append("\ndescribe : ");
                sb.append("离线定位成功，离线定位结果也是有效的");
            } else if (location.getLocType() == BDLocation.TypeServerError) {
                sb.append("\ndescribe : ");
                sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
            } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                sb.append("\ndescribe : ");
                sb.append("网络不同导致定位失败，请检查网络是否通畅");
            } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                sb.append("\ndescribe : ");
                sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
            }
            // Appended for every type; it can be filled because setIsNeedLocationDescribe(true)
            // was set in initLocationClient.
            sb.append("\nlocationdescribe : ");
            sb.append(location.getLocationDescribe()); // 位置语义化信息
            MGLogUtil.infoWithTag(logTag, sb.toString());

        }

    }


    /**
     * 检测定位服务是否可用
     *
     * @param context
     * @return boolean
     */
    public static boolean isLocationServiceEnabled(Context context) {
        // Returns true when either the GPS or the network provider is enabled and false only when
        // both are off; this reads system settings and does not depend on the Baidu client.
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gpsProvider = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkProvider = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gpsProvider || networkProvider) {
            return true;
        }
        return false;
    }

    /**
     * 定位interface
     */
    public interface OnReceiveLocationInfoListener {

        /**
         * onLocationReceived
         *
         * @param city
         * @param lat
         * @param lng
         */
        void onLocationReceived(String city, double lat, double lng);

    }

}
