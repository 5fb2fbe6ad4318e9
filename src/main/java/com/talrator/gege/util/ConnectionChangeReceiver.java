/*
 * Turns connectivity broadcasts into connected or disconnected callbacks on a single listener,
 * chosen from the active network at the moment the broadcast arrives.
 */
package com.talrator.gege.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接变化广播接收器，注册 CONNECTIVITY_ACTION 使用
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

    private ConnectionChangeListener listener;

    public void setConnectionChangeListener(ConnectionChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive before a listener is set, or after it is set back to null, are
        // ignored.
        if (listener == null) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing system service, no active network, or a network not yet connected all count as
        // disconnected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            listener.onConnected();
        } else {
            listener.onDisconnected();
        }
    }

    public interface ConnectionChangeListener {
        void onConnected();

        void onDisconnected();
    }
}
