/*
 * Drives a Bluetooth LE device from an Activity. It owns the adapter, scans for devices, binds
 * BLEService to connect, and reports scan hits, connection outcomes and received data as BLEvent
 * posts on the default EventBus. initAdapter must run first, because it fetches the adapter,
 * registers gattReceiver and builds the scan callback that startScan and stopScan use. Outbound
 * data is split into 20-byte chunks in pendingData; the first chunk is written directly, and each
 * later one is written when BLEService broadcasts a write result, which gattReceiver routes to
 * writeChunk. A single Handler field holds whichever scan, connect or acknowledgement timeout was
 * scheduled last, and gattReceiver cancels it as GATT broadcasts arrive.
 */
package com.talrator.gege.util.bluetooth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.android.mglibrary.util.MGLogUtil;
import com.talrator.gege.util.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 蓝牙低功耗设备操作者.
 */
@SuppressLint("NewApi")
public class BLEOperator implements BTOperateListener {
    private static final String TAG = "BLEOperator";

    /**
     * A scan stops by itself and posts an event after this delay; 10000 ms is ten seconds.
     */
    private static final long SCAN_TIMEOUT_MS = 10000;

    /**
     * After connect succeeds in issuing a request, a timeout event is posted after this delay
     * unless a disconnect, service-discovery or data broadcast cancels it first.
     */
    private static final long CONNECT_TIMEOUT_MS = 10000;

    /**
     * After sendData starts writing, a no-acknowledgement event is posted after this delay unless
     * a data broadcast cancels it.
     */
    private static final long ACK_TIMEOUT_MS = 5000;

    private Activity activity;
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Holds a BluetoothAdapter.LeScanCallback below API 21 and a ScanCallback from 21 on. The same
     * object must be passed to both start and stop, so it is built once in initScanCallback.
     */
    private Object scanCallback;

    /**
     * Each timeout scheduler replaces this handler, so removeCallbacksAndMessages(null) cancels
     * only what was posted on the current instance.
     */
    private Handler handler;

    private boolean scanning;

    /**
     * disconnecting marks a link drop as expected, so gattReceiver does not reconnect. connect
     * clears it; disconnect and received data set it.
     */
    private boolean connecting = false, disconnecting = false;

    /**
     * Counts automatic reconnects after unexpected drops. gattReceiver allows two, then resets the
     * count to zero and gives up.
     */
    private int reconnectAttempts = 0;

    /**
     * 所有待发送的数据包。
     */
    private Queue<byte[]> pendingData = new LinkedList<>();

    /**
     * The characteristic the current transfer writes to; gattReceiver hands it to writeChunk on
     * each write result.
     */
    private BluetoothGattCharacteristic pendingCharacteristic;

    /**
     * 最近一次发送的数据包。
     */
    private byte[] lastChunk;

    /**
     * Set when the bind completes and cleared when the service disconnects; most operations return
     * early while it is null.
     */
    private BLEService service;

    /**
     * 当前连接的蓝牙设备
     */
    private BluetoothDevice device;

    /**
     *
     * @param activity 调用蓝牙操作的activity.
     */
    public BLEOperator(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void close() {
        // Disconnecting first closes the GATT before the service is unbound.
        disconnect();

        if (service != null) {
            activity.unbindService(serviceConnection);
        }

        // initAdapter registers the receiver only after it has found an adapter, so a non-null
        // adapter means there is a registration to undo.
        if (bluetoothAdapter != null) {
            activity.unregisterReceiver(gattReceiver);
        }
    }

    @Override
    public void disconnect() {
        if (service == null) {
            return;
        }

        try {
            LogUtil.logInfoTagged(TAG, "try to disconnect from device");
            // Set before the request so the resulting disconnect broadcast is treated as intended
            // and does not trigger a reconnect.
            disconnecting = true;
            service.disconnect();
            // After a short pause, if the link still reports connected, disconnect is requested
            // once more before the GATT is closed.
            Thread.sleep(100);
            if (service.isConnected(device)) {
                service.disconnect();
            }
            service.close();
        } catch (Exception e) {
            LogUtil.logErrorTagged(TAG, e.getMessage());
            LogUtil.logThrowable(e);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public boolean isBluetoothEnabled() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    @Override
    public boolean initAdapter() {
        final BluetoothManager bm= (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bm.getAdapter();
        // 设备不支持蓝牙4.0,返回
        if (bluetoothAdapter == null) {
            return false;
        }

        // 注册广播
        activity.registerReceiver(gattReceiver, createIntentFilter());

        // Built here so that startScan and stopScan share one callback that matches the API level.
        initScanCallback();
        return true;
    }

    @Override
    public void startScan() {
        // A call made while a scan is running is ignored, so only one scan timeout is scheduled
        // per scan.
        if (scanning) {
            return;
        }

        // 设置扫描超时时间
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new BLEvent(1, 100, null));
                stopScan();
            }
        }, SCAN_TIMEOUT_MS);

        scanning = true;
        // API 21 and later scan through BluetoothLeScanner; older versions use the adapter's LE
        // scan methods.
        if (Build.VERSION.SDK_INT >= 21) {
            bluetoothAdapter.getBluetoothLeScanner().startScan((ScanCallback) scanCallback);
        } else {
            bluetoothAdapter.startLeScan((BluetoothAdapter.LeScanCallback) scanCallback);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void openBluetooth() {
        // 如果蓝牙未开启，则启动请求打开蓝牙的界面
        if (!bluetoothAdapter.isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Request code 1 identifies this prompt's result in the activity's onActivityResult.
            activity.startActivityForResult(intent, 1);
        }
    }

    /**
     * 停止扫描可用的蓝牙设备.
     */
    @Override
    public void stopScan() {
        // There is nothing to stop until initAdapter has built a callback.
        if (scanCallback == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= 21) {
            // getBluetoothLeScanner returns null while Bluetooth is off, and then the stop call is
            // skipped.
            if (bluetoothAdapter.getBluetoothLeScanner() == null) {
                return;
            }
            bluetoothAdapter.getBluetoothLeScanner().stopScan((ScanCallback) scanCallback);
        } else {
            bluetoothAdapter.stopLeScan((BluetoothAdapter.LeScanCallback) scanCallback);
        }

        scanning = false;
    }

    @SuppressLint("NewApi")
    @Override
    public void closeBluetooth() {
        if (bluetoothAdapter == null) {
            return;
        }
        bluetoothAdapter.disable();
    }

    @Override
    public void connect(BluetoothDevice device, String address) {
        // Cancels a pending scan timeout or an earlier connect timeout so it cannot fire during
        // the new attempt.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        disconnecting = false;

        // Kept for the bind callback, for isConnected checks and for reconnects, which pass it
        // back into connect.
        this.device = device;

        boolean result = false;
        // If the service is already bound, connect by the device's address. Otherwise bind the
        // service and let onServiceConnected issue the connect when the binder arrives.
        if (service != null) {
            result = service.connect(device.getAddress());
        } else {
            Intent gattServiceIntent = new Intent(activity, BLEService.class);
            result = activity.bindService(gattServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

        // If the connect or bind is refused, a failure event is posted and no timeout is
        // scheduled.
        if (!result) {
            LogUtil.logErrorTagged(TAG, "connect device error");
            EventBus.getDefault().post(new BLEvent(2, 103, null));
            return;
        }

        // 设置连接超时时间
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtil.logErrorTagged(TAG, "connect device timeout");
                reconnectAttempts = 0;
                EventBus.getDefault().post(new BLEvent(2, 102, null));
            }
        }, CONNECT_TIMEOUT_MS);
    }

    /**
     * service is expected to be the list of GATT services carried by the services-discovered
     * event, and len is how many bytes of cmd to send. Returns true if at least one writable
     * characteristic was found under a matching service.
     */
    @Override
    public boolean sendData(Object service, byte[] cmd, int len) {
        boolean success = false;

        if (this.service == null) {
            return success;
        }

        // 请求发送数据
        enqueueData(cmd, len);

        // The parameter shadows the bound-service field, which is why the field is reached through
        // this.service.
        List<BluetoothGattService> gattServices = (List<BluetoothGattService>) service;
        for (BluetoothGattService gattService : gattServices) {
            // Only services whose UUID string begins with 0000ffe1 are used; those eight
            // characters are the leading 32-bit part of the UUID.
            if (!gattService.getUuid().toString().substring(0, 8).equals("0000ffe1")) {
                continue;
            }
            List<BluetoothGattCharacteristic> characteristics = gattService.getCharacteristics();
            for (final BluetoothGattCharacteristic characteristic : characteristics) {
                if (characteristic == null) {
                    continue;
                }

                int charaProp = characteristic.getProperties();
                // Each writable characteristic gets a fresh ack timeout and a write of the next
                // queued chunk. Later chunks follow through write-result broadcasts.
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                    // 设置data ack超时。
                    handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.logErrorTagged(TAG, "bluetooth not ack timeout");
                            EventBus.getDefault().post(new BLEvent(4, 104, null));
                        }
                    }, ACK_TIMEOUT_MS);

                    success = true;
                    pendingCharacteristic = characteristic;
                    // Send first data
                    writeChunk(characteristic, 0);
                }

                // Turning on notifications lets device replies arrive through
                // onCharacteristicChanged and reach gattReceiver as data broadcasts.
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                    this.service.setCharacteristicNotification(characteristic, true);
                }
            }
        }

        return success;
    }

    /**
     * 请求发送数据。先将待发送数据进行拆包排队，再在onCharacteristicWrite回调中debump数据包，进行发送。
     * @param cmd 要发送的命令
     * @param len 要发送的命令长度
     */
    private void enqueueData(byte[] cmd, int len) {
        // Chunks left from an earlier transfer are dropped, so only the newest command is sent.
        pendingData.clear();

        // Each pass copies up to 20 bytes into a 20-byte chunk, and a short tail is zero-padded.
        // For len 45 the chunks are 20, 20, then 5 bytes plus 15 zeros. For len 0 the do-while
        // still queues one chunk of zeros. len must not exceed cmd.length, or arraycopy throws
        // IndexOutOfBoundsException.
        int position = 0;
        do {
            // 一次能发送的最大的包
            byte[] chunk = new byte[20];
            if (len >= 20) {
                System.arraycopy(cmd, position, chunk, 0, 20);
            } else {
                System.arraycopy(cmd, position, chunk, 0, len);
            }
            pendingData.offer(chunk);

            len -= 20;
            position += 20;
        } while (len > 0);
    }

    /**
     * 发送下一个数据包；上次写入失败时重发上一个数据包。
     */
    private void writeChunk(BluetoothGattCharacteristic characteristic, int status) {
        // Status 0 (GATT_SUCCESS) means the last write went through, so the next chunk is taken;
        // any other status resends lastChunk. An empty queue ends the transfer here.
        byte[] chunk = status == 0 ? pendingData.poll() : lastChunk;
        if (chunk == null) {
            LogUtil.logWarningTagged(TAG, "data queue is empty");
            return;
        }
        lastChunk = chunk;

        characteristic.setValue(chunk);
        boolean result;
        // writeCharacteristic returns false when the stack does not accept the request, so the
        // write is retried every 10 ms until it is accepted or the device stops reporting
        // connected.
        do {
            result = service.writeCharacteristic(characteristic);
            try {
                Thread.sleep(10);
            } catch (Exception e) {
                LogUtil.logThrowable(e);
            }
        } while(!result && service.isConnected(device)); // a dropped link takes no write
    }

    @SuppressLint("NewApi")
    private void initScanCallback () {
        // Picks the callback type that matches the scan API used by startScan and stopScan. Each
        // single result is posted as an event carrying the found device.
        if (Build.VERSION.SDK_INT < 21) {
           scanCallback = new BluetoothAdapter.LeScanCallback() {
               @Override
               public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                   EventBus.getDefault().post(new BLEvent(1, 0, device));
               }
           };
        } else {
            scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    EventBus.getDefault().post(new BLEvent(1, 0,
                            result.getDevice()));
                }

                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    MGLogUtil.info("here 1");
                }
            };
        }
    }

    // Service事件监听
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Once bound, the service is initialized and connected to the device stored by
            // connect. A failed initialize is only logged; connect then returns false because the
            // service has no adapter.
            service = ((BLEService.LocalBinder) iBinder).getService();
            if (!service.initialize()) {
                LogUtil.logErrorTagged(TAG, "Unable to initialize Bluetooth");
            }
            // Connects to the device once the service is bound.
            service.connect(device.getAddress());
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            LogUtil.logErrorTagged(TAG, "on service disconnect");
            // Closes the GATT and drops the reference, so the next connect binds again.
            disconnect();
            service = null;
        }
    };

    // 广播接收事件
    private final BroadcastReceiver gattReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Turns BLEService broadcasts into timeout cancellation, reconnects, EventBus posts
            // and the next chunk write.
            final String action = intent.getAction();
            if (BLEService.ACTION_GATT_CONNECTED.equals(action)) {
                LogUtil.logInfoTagged(TAG, "connected to device");
            } else if (BLEService.ACTION_GATT_DISCONNECTED.equals(
                    action)) {
                LogUtil.logInfoTagged(TAG, "disconnected from device");
                handler.removeCallbacksAndMessages(null);
                // An expected drop only resets the counter. An unexpected one reconnects while the
                // count is 0 or 1; at 2 it resets and posts a failure event.
                if (disconnecting) {
                    reconnectAttempts = 0;
                } else {
                    if (reconnectAttempts < 2) {
                        LogUtil.logInfoTagged(TAG, "try to reconnect device");
                        connect(device, null);
                        reconnectAttempts++;
                    } else {
                        reconnectAttempts = 0;
                        EventBus.getDefault().post(new BLEvent(3, 103, null));
                    }
                }
            } else if (BLEService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                LogUtil.logInfoTagged(TAG, "gatt service discovered");
                handler.removeCallbacksAndMessages(null);
                // discoverServices is executed in BLEService
                if (service != null && service.getServices() != null) {
                    EventBus.getDefault().post(new BLEvent(2,
                            0, service.getServices()));
                }
            } else if (BLEService.ACTION_DATA_AVAILABLE.equals(action)) {
                LogUtil.logInfoTagged(TAG, "recv data from device");
                // A reply ends the exchange, so a later drop is not followed by reconnects, and
                // the pending timeout is cancelled.
                disconnecting = true;
                handler.removeCallbacksAndMessages(null);
                final String data = intent.getStringExtra(BLEService.EXTRA_DATA);
                EventBus.getDefault().post(new BLEvent(4, 0, data));
            } else if (BLEService.ACTION_WRITE_RESULT.equals(action)) {
                // A missing status defaults to GATT_SUCCESS, which advances to the next chunk.
                int result = intent.getIntExtra(BLEService.EXTRA_DATA, BluetoothGatt.GATT_SUCCESS);
                writeChunk(pendingCharacteristic, result);
            }
        }
    };

    /**
     * 创建广播接收器只接收的意图
     * @return 创建后的BluetoothGattReceiver只接收的意图
     */
    private static IntentFilter createIntentFilter() {
        // Lists the five actions BLEService broadcasts, one for each branch in gattReceiver.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BLEService.ACTION_GATT_CONNECTED);
        intentFilter.addAction(BLEService.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(BLEService.ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(BLEService.ACTION_DATA_AVAILABLE);
        intentFilter.addAction(BLEService.ACTION_WRITE_RESULT);
        return intentFilter;
    }
}
