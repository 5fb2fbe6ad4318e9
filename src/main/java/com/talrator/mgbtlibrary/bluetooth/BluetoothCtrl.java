package com.talrator.mgbtlibrary.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.nio.charset.Charset;

/**
 * 蓝牙配对操作
 * <p>
 * The system may refuse any of these (a SecurityException without the Bluetooth permissions),
 * so callers catch exceptions.
 */
public final class BluetoothCtrl {

    private BluetoothCtrl() {
    }

    /**
     * 发起配对；结果由 ACTION_BOND_STATE_CHANGED 广播通知
     */
    public static boolean createBond(BluetoothDevice device) {
        return device.createBond();
    }

    /**
     * 设置配对 PIN 码，如 "0000"
     */
    public static boolean setPin(BluetoothDevice device, String pin) {
        return device.setPin(pin.getBytes(Charset.forName("UTF-8")));
    }

    /**
     * 确认配对请求
     */
    public static boolean confirmPairing(BluetoothDevice device) {
        return device.setPairingConfirmation(true);
    }
}
