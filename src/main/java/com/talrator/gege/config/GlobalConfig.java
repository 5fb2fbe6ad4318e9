package com.talrator.gege.config;

/**
 * 全局运行时数据: the position the app located last.
 */
public class GlobalConfig {

    /**
     * bd09ll coordinates of the last fix, 0 until the app has located once.
     */
    private static double latitude;
    private static double longitude;

    public static double getLatitude() {
        return latitude;
    }

    public static double getLongitude() {
        return longitude;
    }

    /**
     * 保存最近一次定位的经纬度
     */
    public static void setLocation(double lat, double lng) {
        latitude = lat;
        longitude = lng;
    }
}
