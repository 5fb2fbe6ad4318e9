/*
 * Drives classic Bluetooth for an Activity. It finds devices by discovery, pairs with them, opens
 * an RFCOMM socket on channel 1 and sends a buffer over it, reporting results as BLEvents on the
 * default EventBus. initAdapter must run first, because the scan and radio methods need the
 * adapter field. A broadcast receiver, registered by startScan, turns discovery and bond
 * broadcasts into events and resumes connect once pairing ends. Connect and send each run on their
 * own thread, with a Handler-posted timeout that the thread clears when it finishes, so the shared
 * fields connThread, sendThread, socket and timeoutHandler tie threads and timeouts together.
 */
package com.talrator.gege.util.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

public class BLOperator implements BTOperateListener {
    private static final String TAG = BLEOperator.class.getSimpleName();

    /**
     * Guards against registering or unregistering scanReceiver twice; registerScanReceiver and
     * unregisterScanReceiver are the only places that change it.
     */
    private boolean receiverRegistered = false;
    private Activity activity;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothSocket socket;

    /**
     * Target of the last connect call, kept so the receiver can match bond and pairing broadcasts
     * by address and resume connect with the stored pin once bonding completes.
     */
    private BluetoothDevice device;
    private String pin;

    private ConnThread connThread;
    private SendThread sendThread;

    /**
     * Replaced on every connect and sendData; the running thread clears whatever handler this
     * field then holds with removeCallbacksAndMessages(null) when it ends.
     */
    private Handler timeoutHandler;

    private static final long CONNECT_TIMEOUT = 5000; // 5 seconds
    private static final long SEND_TIMEOUT = 5000;    // 5 seconds

    public BLOperator(Activity activity) {
        this.activity = activity;
    }

    /**
     * Maps broadcasts to events: a found device posts codes 1/0 with the device, the end of
     * discovery posts 1/100 with null, and a bond that drops to none posts 3/103 with that device.
     */
    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {


            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                EventBus.getDefault().post(new BLEvent(1, 0, device));

            } else if ("android.bluetooth.adapter.action.DISCOVERY_FINISHED".equals(action)) {
                // The literal matches BluetoothAdapter.ACTION_DISCOVERY_FINISHED, the action
                // registerScanReceiver adds to the filter.
                EventBus.getDefault().post(new BLEvent(1, 100, null));
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // BOND_BONDING needs no action here; only the final bond state matters.
                switch (device.getBondState()) {
                    case BluetoothDevice.BOND_BONDING:
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        // Only the device passed to connect resumes the connection; the receiver
                        // is unregistered first, so no more scan or bond broadcasts arrive, and
                        // connect now takes its bonded path and starts ConnThread.
                        if (BLOperator.this.device != null &&
                                device.getAddress().equalsIgnoreCase(BLOperator.this.device.getAddress())) {
                            unregisterScanReceiver();
                            connect(device, pin);
                        }
                        break;
                    case BluetoothDevice.BOND_NONE:
                        // Posted for any device whose bond drops to none, not only the connect
                        // target.
                        EventBus.getDefault().post(new BLEvent(3, 103, device));
                        break;
                }
            } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (BLOperator.this.device != null &&
                        device.getAddress().equalsIgnoreCase(BLOperator.this.device.getAddress())) {
                    // Confirms the pairing through setPairingConfirmation, looked up by
                    // reflection; any failure is ignored and nothing is posted.
                    try {
                        Method m = device.getClass().getMethod("setPairingConfirmation", boolean.class);
                        m.invoke(device, true);
                    } catch (Exception e) {

                    }
                }

            }
        }
    };

    private void registerScanReceiver() {
        if (receiverRegistered) {
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        activity.registerReceiver(scanReceiver, filter);
        receiverRegistered = true;
    }

    private void unregisterScanReceiver() {
        if (!receiverRegistered) {
            return;
        }
        // The flag is cleared before the call, so it is false even if unregisterReceiver throws.
        receiverRegistered = false;
        try {
            activity.unregisterReceiver(scanReceiver);
        } catch (Exception e) {
            // do nothing, since we can't handle this situation
        }
    }

    @Override
    public void close() {
        Log.e(TAG, "close");
        // Only the receiver is released here; an open socket stays open until disconnect.
        unregisterScanReceiver();
    }

    @Override
    public void disconnect() {
        Log.e(TAG, "disconnect");
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // ConnThread also calls this to close a connection that finished after its timeout.
            socket = null;
        }
    }

    @Override
    public boolean isBluetoothEnabled() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    @Override
    public boolean initAdapter() {
        // A null adapter means no Bluetooth hardware; the scan and radio methods then return
        // early, since each checks the adapter for null.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Is Bluetooth supported on this device?
        if (bluetoothAdapter == null) {
            return false;
        }
        return true;
    }

    @Override
    public void startScan() {
        Log.e(TAG, "startScan");
        if (bluetoothAdapter == null) {
            return;
        }

        // A running discovery is cancelled first so startDiscovery begins a fresh scan; found
        // devices then arrive through scanReceiver, registered right after.
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }

        bluetoothAdapter.startDiscovery();
        registerScanReceiver();
    }

    @Override
    public void openBluetooth() {
        Log.e(TAG, "openBL");
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Asks the user through the system dialog; the answer comes back to the activity's
            // onActivityResult under REQUEST_ENABLE, not to this class.
            activity.startActivityForResult(enableIntent, BTHelper.REQUEST_ENABLE);
        }
    }

    @Override
    public void stopScan() {
        Log.e(TAG, "stopScan");
        if (bluetoothAdapter == null) {
            return;
        }
        bluetoothAdapter.cancelDiscovery();
    }

    @Override
    public void closeBluetooth() {
        Log.e(TAG, "closeBL");
        if (bluetoothAdapter == null) {
            return;
        }
        // Turns the adapter off directly, unlike openBluetooth, which asks the user.
        bluetoothAdapter.disable();
    }

    /*
     * 连接Bluetooth
     *
     * @param  device
     *  BluetoothDevice 设备
     *  @param  pin
     *   设置连接的Pin
     */
    @Override
    public void connect(BluetoothDevice device, String pin) {

        Log.e(TAG, "connect");
        // Stored before the bond check, because the receiver reads these fields to resume the
        // connection after bonding.
        this.device = device;
        this.pin = pin;

        // 如果未配对，进行配对
        if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
            // Pairing finishes later; the receiver calls connect again when the bond state becomes
            // BOND_BONDED, which it can only see while scanReceiver is registered, that is after
            // startScan.
            BTUtils.createBond(device.getClass(), device);
            return;
        }

        connThread = new ConnThread(device);
        // The timeout is set before the thread starts, which clears it when it ends.
        timeoutHandler = new Handler();
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The thread is let go first, as the interrupt and the failure's handler, which
                // closes its socket, may end its connect at once.
                if (connThread != null) {
                    ConnThread timedOut = connThread;
                    connThread = null;
                    timedOut.interrupt();
                }
                // Codes 2/102 mark the timed-out attempt; ConnThread sees connThread changed and
                // posts nothing more for it.
                EventBus.getDefault().post(new BLEvent(2, 102, null));
            }
        }, CONNECT_TIMEOUT);
        connThread.start();
    }

    /*
     * 传输数据
     *
     *  @param socket
     *   已连接的BluetoothSocket
     *  @param data
     *   需要传输的数据
     *  @param length
     *   数据长度
     */
    @Override
    public boolean sendData(Object socket, byte[] data, int length) {

        Log.e(TAG, "sendData");
        // The socket is expected to be the BluetoothSocket carried by the 2/0 connect event and is
        // cast to that type here.
        sendThread = new SendThread((BluetoothSocket) socket, data, length);
        sendThread.start();
        timeoutHandler = new Handler();
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "post__event_time_out");
                // Codes 4/999 are the same event SendThread posts when writing or reading throws.
                EventBus.getDefault().post(new BLEvent(4, 999, null));
                if (sendThread != null) {
                    sendThread.interrupt();
                    sendThread = null;
                }
            }
        }, SEND_TIMEOUT);

        // True only means the thread was started; the outcome arrives as a code 4 event.
        return true;
    }

    /**
     * Opens the socket off the calling thread, since BluetoothSocket.connect blocks until it
     * succeeds or fails.
     */
    class ConnThread extends Thread {
        private BluetoothDevice device;

        public ConnThread(BluetoothDevice device) {
            this.device = device;
        }

        public void run() {

            try {
                Method m = device.getClass().getMethod("createRfcommSocket", int.class);
                // The socket goes into the outer field, so disconnect can close it and the 2/0
                // event can carry it.
                socket = (BluetoothSocket) m.invoke(device, 1);
                socket.connect();
            } catch (Exception e) {
                // After the timeout has failed the attempt, a late failure is not posted again.
                if (connThread != this) {
                    return;
                }
                EventBus.getDefault().post(new BLEvent(2, 103, null));
                timeoutHandler.removeCallbacksAndMessages(null);
                return;
            }
            // A connect that ends after the timeout is closed again: the attempt has failed.
            if (connThread != this) {
                disconnect();
                return;
            }

            // The timeout is cleared before the event, whose handler sets the send timeout.
            timeoutHandler.removeCallbacksAndMessages(null);
            EventBus.getDefault().post(new BLEvent(2, 0, socket));

        }
    }

    /**
     * Writes the buffer in 20-byte chunks, then waits for one reply and posts it; both success and
     * failure end by clearing the timeout.
     */
    class SendThread extends Thread {
        private BluetoothSocket socket;
        private byte[] data;
        private int length;

        public SendThread(BluetoothSocket socket, byte[] data, int length) {
            this.socket = socket;
            this.data = data;
            this.length = length;
        }

        public void run() {
            int i = 0;
            int lenth = length;
            try {
                // 读取字符Write过程
                InputStream instream = socket.getInputStream();
                OutputStream os = socket.getOutputStream();
                // Each pass writes a full 20-byte chunk and zero-pads the last one: for length 45
                // it writes bytes 0-19, 20-39, then 40-44 plus 15 zeros (60 bytes), stopping when
                // lenth reaches -15. Being a do-while, length 0 still writes one chunk of 20
                // zeros.
                do {
                    byte[] item = new byte[20];
                    if (lenth >= 20) {
                        System.arraycopy(data, i * 20, item, 0, 20);
                    } else {
                        System.arraycopy(data, i * 20, item, 0, lenth);
                    }
                    os.write(item);
                    lenth -= 20;
                    i++;
                } while (lenth > 0);

                os.flush();

                byte[] buffer = new byte[100];
                // One read of up to 100 bytes blocks until the device answers; a result of 0 or -1
                // posts nothing.
                int numRead = instream.read(buffer);
                if (numRead > 0) {
                    // 广播日志
                    EventBus.getDefault()
                            .post(new BLEvent(4, 0, new String(buffer)));

                }
            } catch (Exception e) {
                // 广播异常
                EventBus.getDefault().post(new BLEvent(4, 999, null));
            }
            // Runs on both paths, so the send timeout cannot post 4/999 after the thread has
            // ended.
            timeoutHandler.removeCallbacksAndMessages(null);
        }
    }
}
