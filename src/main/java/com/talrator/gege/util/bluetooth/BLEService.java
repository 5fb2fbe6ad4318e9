/*
 * A bound service that holds one BluetoothGatt connection and turns its asynchronous callbacks
 * into broadcasts that BLEOperator's receiver consumes. A client binds through LocalBinder, calls
 * initialize to get the adapter, then calls connect. Connection changes, service discovery,
 * incoming characteristic values and write results each come back from gattCallback as a
 * broadcast, and values and write status travel in EXTRA_DATA. Service discovery starts as soon as
 * a connection is reported. Write, read and notification requests go to the current BluetoothGatt
 * and are skipped (write returns false) while there is no GATT or initialize has not run.
 */
package com.talrator.gege.util.bluetooth;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.talrator.gege.util.LogUtil;

import java.util.List;

/**
 * 关于Bluetooth的后台服务，主要处理关于Bluetooth的操作。连接和事件监听。
 */
@SuppressLint("NewApi")
public class BLEService extends Service {

    /**
     * 未连接状态
     */
    private static final int STATE_DISCONNECTED = 0;

    /**
     * 连接中状态
     */
    private static final int STATE_CONNECTING = 1;

    /**
     * 已经连接状态
     */
    private static final int STATE_CONNECTED = 2;

    /**
     * 已经连接广播
     */
    public final static String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";

    /**
     * 断开连接广播
     */
    public final static String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";

    /**
     * 获取Gatt服务广播
     */
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";

    /**
     * 蓝牙有返回广播
     */
    public final static String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";

    /**
     * The payload key: a String of the received bytes for data broadcasts, and an int GATT status
     * for write results.
     */
    public final static String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";

    /**
     * 蓝牙写数据返回广播
     */
    public static final String ACTION_WRITE_RESULT = "com.example.bluetooth.le.ACTION_WRITE_RESULT";

    private final static String TAG = BLEService.class.getSimpleName();

    /**
     * The address of the last device passed to connectGatt; connect uses it to reuse the existing
     * GATT when the same address is requested.
     */
    private String deviceAddress;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    private int connectionState = STATE_DISCONNECTED;

    // GATT连接管理
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        // Broadcasts the new link state. When connected, it also starts service discovery, whose
        // result arrives in onServicesDiscovered.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            String intentAction;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                intentAction = ACTION_GATT_CONNECTED;
                connectionState = STATE_CONNECTED;
                broadcastAction(intentAction);
                // discoverServices is called inside the log message, so discovery starts here and
                // its boolean result is only logged.
                LogUtil.logInfoTagged(TAG, "Attempting to start service discovery:"
                        + bluetoothGatt.discoverServices());

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                intentAction = ACTION_GATT_DISCONNECTED;
                connectionState = STATE_DISCONNECTED;
                broadcastAction(intentAction);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery sends no broadcast, which leaves the operator's connect timeout
            // to fire.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastAction(ACTION_GATT_SERVICES_DISCOVERED);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            // Reads and notifications share ACTION_DATA_AVAILABLE, so the receiver cannot tell
            // them apart.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastCharacteristic(ACTION_DATA_AVAILABLE, characteristic);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            broadcastCharacteristic(ACTION_DATA_AVAILABLE, characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic,
                                          int status) {

            // Every write result is broadcast with its status, success or not, so the operator can
            // send the next chunk or resend the last one.
            Intent intent = new Intent(ACTION_WRITE_RESULT);
            intent.putExtra(EXTRA_DATA, status);
            sendBroadcast(intent);
        }
    };

    /**
     * 本地Binder
     */
    public class LocalBinder extends Binder {
        /**
         * Returns the service instance itself to same-process clients, which is what lets
         * BLEOperator cast the binder and call methods directly.
         */
        public BLEService getService() {
            return BLEService.this ;
        }
    }

    private final IBinder binder = new com.talrator.gege.util.bluetooth.BLEService.LocalBinder() ;

    private void broadcastAction(final String action) {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    /**
     * Null until a GATT exists; the list is filled only after discovery completes.
     */
    public List<BluetoothGattService> getServices() {
        if (bluetoothGatt == null) {
            return null;
        }
        return bluetoothGatt.getServices();
    }

    /**
     * 初始化BluetoothManager和BluetoothAdapter.
     *
     * @return Return true if the initialization is successful.
     */
    public boolean initialize() {
        // For API level 18 and above, get a reference to BluetoothAdapter
        // through
        // BluetoothManager.
        if (bluetoothManager == null) {
            // The manager is fetched once and kept, while the adapter is read again on every call.
            bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                return false;
            }
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        // connect, disconnect, write, read and notification calls all check this adapter, so they
        // do nothing until initialize succeeds.
        if (bluetoothAdapter == null) {
            return false;
        }

        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Closes the GATT when the last client unbinds, so a later bind starts with no connection.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        // After using a given device, you should make sure that
        // BluetoothGatt.close() is called
        // such that resources are cleaned up properly.
        close();
        return super.onUnbind(intent);
    }

    /**
     * 断开连接请求.结果通过 BluetoothGattCallback.onConnectionStateChange() 回调.
     */
    public void disconnect() {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            return;
        }
        // This only requests the disconnect; the GATT stays open until close is called.
        bluetoothGatt.disconnect();
    }

    private void broadcastCharacteristic(final String action,
                                         final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);

        // The value bytes become a String in the platform default charset. A null or empty value
        // leaves EXTRA_DATA unset, and the receiver then reads null.
        final byte[] data = characteristic.getValue();
        if (data != null && data.length > 0) {
            intent.putExtra(EXTRA_DATA, new String(data));
        }

        sendBroadcast(intent);
    }

    /**
     * 向对应的蓝牙设备写数据.
     *
     * @param characteristic 要写数据的地址
     * @return 操作是否成功
     */
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            return false;
        }
        // The return value reports whether the stack accepted the request, not whether the write
        // succeeded; the outcome arrives in onCharacteristicWrite.
        return bluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * 与蓝牙设备是否连接
     */
    public boolean isConnected(BluetoothDevice device) {
        boolean result = false;
        // Asks BluetoothManager for the GATT profile state instead of using connectionState.
        // Returns false when there is no device or before initialize.
        if (device != null && bluetoothManager != null) {
            result = (BluetoothProfile.STATE_CONNECTED == bluetoothManager.getConnectionState(device, BluetoothProfile.GATT));
        }
        return result;
    }

    /**
     * 连接BLE设备. 结果报告为回调 BluetoothGattCallback.onConnectionStateChange().
     *
     * @param address 要连接的设备地址
     * @return True代表连接成功初始化，
     */
    public boolean connect(final String address) {
        if (bluetoothAdapter == null || address == null) {
            return false;
        }

        // Previously connected device. 尝试重新连接
        if (deviceAddress != null && address.equals(deviceAddress)
                && bluetoothGatt != null) {
            // For the same address with an existing GATT, that object reconnects instead of a new
            // one being created.
            if (bluetoothGatt.connect()) {
                connectionState = STATE_CONNECTING;
                return true;
            } else {
                return false;
            }
        }

        final BluetoothDevice device = bluetoothAdapter
                .getRemoteDevice(address);
        if (device == null) {
            return false;
        }

        // Any previous GATT is closed before connectGatt, so only one connection is held.
        // autoConnect false asks for a direct connection attempt.
        close();
        bluetoothGatt = device.connectGatt(this, false, gattCallback);
        deviceAddress = address;
        connectionState = STATE_CONNECTING;
        return true;
    }

    /**
     * 关闭GATT连接并释放资源.
     */
    public void close() {
        // A second call returns early because the reference has already been cleared.
        if (bluetoothGatt == null) {
            return;
        }

        bluetoothGatt.close();
        bluetoothGatt = null;
    }

    /**
     * Request a read on a given {@code BluetoothGattCharacteristic}. The read
     * result is reported asynchronously through the
     * {@code BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
     * callback.
     *
     * @param characteristic The characteristic to read from.
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            return;
        }
        // The value is broadcast only if the read finishes with GATT_SUCCESS.
        bluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * Enables or disables notification on a give characteristic.
     *
     * @param characteristic Characteristic to act on.
     * @param enabled        If true, enable notification. False otherwise.
     */
    public void setCharacteristicNotification(
            BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            return;
        }
        // This only turns on local delivery to onCharacteristicChanged; no client configuration
        // descriptor is written here.
        bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
    }

}
