/*
 * Stand-in for the Baidu location SDK's BDLocation: one position result as LocationClient hands
 * it to its listener. A failed result has locType TypeCriteriaException, no city or address and
 * the SDK's "no value" coordinates (4.9E-324).
 */
package com.baidu.location;

public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    /** Value of every coordinate, altitude and speed the SDK could not find. */
    static final double NO_VALUE = Double.MIN_VALUE;

    int locType;
    String time;
    double latitude = NO_VALUE;
    double longitude = NO_VALUE;
    float radius;
    float speed;
    int satelliteNumber;
    double altitude = NO_VALUE;
    float direction = -1;
    String city;
    String addrStr;
    String locationDescribe;
    int operators;

    public int getLocType() {
        return locType;
    }

    /** Time of the fix, "yyyy-MM-dd HH:mm:ss". */
    public String getTime() {
        return time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public float getSpeed() {
        return speed;
    }

    public int getSatelliteNumber() {
        return satelliteNumber;
    }

    public double getAltitude() {
        return altitude;
    }

    public float getDirection() {
        return direction;
    }

    public String getCity() {
        return city;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getLocationDescribe() {
        return locationDescribe;
    }

    public int getOperators() {
        return operators;
    }
}
