/*
 * Stand-in for the Baidu location SDK's LocationClient. The device's position comes from the JVM
 * system properties gege.location.latitude, gege.location.longitude, gege.location.city and
 * gege.location.address, read at each start(). Once started, the client hands one result to every
 * registered listener on the main thread: a network fix (TypeNetWorkLocation) when latitude and
 * longitude are set, otherwise a failure (TypeCriteriaException, as when the SDK finds nothing
 * to locate by). The coordinates are reported as set, in the option's coordinate type.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    private final Handler mainHandler;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable deliverFix = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = locate();
            // A copy, so a listener may stop the client or unregister itself while being called.
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    /** Results are delivered on the context's main thread. */
    public LocationClient(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /**
     * Starts locating; the result follows on the main thread. A client already started locates
     * no second time.
     */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        mainHandler.post(deliverFix);
    }

    /** Stops locating; a result not yet handed over is dropped. */
    public void stop() {
        started = false;
        mainHandler.removeCallbacks(deliverFix);
    }

    /**
     * Reads the position setting and builds the result the SDK would report for it.
     */
    private BDLocation locate() {
        BDLocation location = new BDLocation();
        location.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        Double latitude = readCoordinate("gege.location.latitude");
        Double longitude = readCoordinate("gege.location.longitude");
        if (latitude == null || longitude == null) {
            location.locType = BDLocation.TypeCriteriaException;
            return location;
        }
        location.locType = BDLocation.TypeNetWorkLocation;
        location.latitude = latitude;
        location.longitude = longitude;
        if (option.isNeedAddress) {
            location.city = System.getProperty("gege.location.city");
            location.addrStr = System.getProperty("gege.location.address");
        }
        if (option.isNeedLocationDescribe && !TextUtils.isEmpty(location.addrStr)) {
            location.locationDescribe = "在" + location.addrStr + "附近";
        }
        return location;
    }

    private static Double readCoordinate(String property) {
        String value = System.getProperty(property);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            return Double.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
