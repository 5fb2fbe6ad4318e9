/*
 * Forwards Bluetooth calls to one operator. init chooses BLEOperator when the package manager
 * reports Bluetooth LE, otherwise BLOperator, and every other method passes its call to that
 * choice. Until init has run, each forwarding method does nothing, and isEnabled and sendData
 * return false.
 */
package com.talrator.gege.util.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;

public class BTHelper {
    /**
     * Request code passed to startActivityForResult for the enable dialog, so the answer returns
     * under this code.
     */
    public static final int REQUEST_ENABLE = 1;
    private static final String TAG = "BTHelper";
    BTOperateListener operator;
    private Activity activity;
    private boolean useBle = false;

    public boolean init(Activity activity) {
        this.activity = activity;
        PackageManager packageManager = activity.getPackageManager();
        // The LE feature alone decides, so a phone with LE support always gets BLEOperator here.
        useBle = packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        if (useBle) {
            operator = new BLEOperator(activity);
        } else {
            operator = new BLOperator(activity);
        }

        // False means no adapter; the operator is kept anyway, so later calls still reach it.
        return operator.initAdapter();
    }

    public void disableBluetooth() {
        if (operator == null) {
            return;
        }
        operator.closeBluetooth();
    }

    public void disconnect() {
        if (operator == null) {
            return;
        }
        operator.disconnect();
    }

    public boolean isEnabled() {
        return operator != null && operator.isBluetoothEnabled();
    }

    public boolean isBleSupported() {
        return useBle;
    }

    public void openBluetooth() {
        if (operator == null) {
            return;
        }
        operator.openBluetooth();
    }

    public void startScan() {
        if (operator == null) {
            return;
        }
        operator.startScan();
    }

    public void stopScan() {
        if (operator == null) {
            return;
        }
        operator.stopScan();
    }

    public void connect(BluetoothDevice device, String pin) {
        if (operator == null) {
            return;
        }
        operator.connect(device, pin);
    }

    public boolean sendData(Object socket, byte[] data, int length) {

        return operator != null && operator.sendData(socket, data, length);
    }

    public void close() {
        if (operator == null) {
            return;
        }
        operator.close();
    }
}
