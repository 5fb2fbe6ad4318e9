/*
 * Stand-in for the utdid library's NetworkUtils. The library ships minified, and the app calls
 * its connectivity check by the minified name e(Context); the stand-in offers it under that name.
 */
package com.ta.utdid2.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /** Whether the device has a connected network now, as ConnectivityManager reports it. */
    public static boolean e(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
