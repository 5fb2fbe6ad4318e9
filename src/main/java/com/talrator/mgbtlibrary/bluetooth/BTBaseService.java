/*
 * Runs one request/response exchange with a paired serial-port device and reports each stage to
 * the caller's Handler as an integer status in Message.what. init must come first; sendToDevice
 * then bonds with the device if it is not yet bonded, using a fixed PIN and a broadcast receiver.
 * Once bonded, it submits a single transaction to a one-thread executor. The transaction connects,
 * sends the subclass-built payload, waits for the first reply, passes it to the subclass parser
 * and closes the link. The receiver, the worker thread and the caller share handler,
 * requestParams, sppClient and the closed flag.
 */
package com.talrator.mgbtlibrary.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.talrator.mgbtlibrary.BTHelper;
import com.talrator.mgbtlibrary.util.CHexConver;
import com.talrator.mgbtlibrary.util.MGLogUtil;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class BTBaseService implements BTServiceInterface {
    private static final String TAG = "BTBaseService";
    /**
     * Kept so the bond receiver can build the payload later, when the bonded broadcast arrives
     * after sendToDevice has already returned.
     */
    private Map<String, Object> requestParams;
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Non-null and not done while a transaction is running; startTask uses it to refuse a second
     * transaction.
     */
    private Future<?> pendingTask;
    private BluetoothSppClient sppClient;
    private Context context;
    private Handler handler;
    private ExecutorService executor;
    /**
     * Checked by the worker's polling loop so that close ends a transaction that is waiting for a
     * reply.
     */
    private boolean closed = false;
    /**
     * Lets unregisterBondReceiver be called any number of times; Context.unregisterReceiver throws
     * for a receiver that is not registered.
     */
    private boolean bondReceiverRegistered = false;
    private static final String PAIRING_PIN = "0000";
    private final BroadcastReceiver bondReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // BONDING returns early and keeps the receiver registered. BONDED (101) and NONE
                // (102) both fall through to the unregister below, so the receiver lives only
                // until pairing has an outcome.
                switch (device.getBondState()) {
                    case BluetoothDevice.BOND_BONDING:
                        android.util.Log.d(TAG, "正在配对......");
                        return;
                    case BluetoothDevice.BOND_BONDED:
                        android.util.Log.d(TAG, "完成配对");
                        sendStatus(101, "");
                        // Uses the parameters saved by the last sendToDevice, so the payload
                        // matches the request that started the pairing.
                        BTBaseService.this.startTask(device.getAddress(), buildPayload(requestParams));
                        break;
                    case BluetoothDevice.BOND_NONE:
                        android.util.Log.d(TAG, "取消配对");
                        sendStatus(102, "");
                    default:
                        break;
                }
                unregisterBondReceiver();
            } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
                // Answers the system pairing request itself with the fixed PIN, so pairing can
                // finish without the user typing a code.
                BluetoothDevice my_device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                try {
                    BluetoothCtrl.setPin(my_device, PAIRING_PIN);
                    BluetoothCtrl.createBond(my_device);
                    BluetoothCtrl.confirmPairing(my_device);
                } catch (Exception exp) {
                    MGLogUtil.logException(exp);
                }
            }
        }
    };

    /**
     * The returned int is sent as the final status, so subclasses should keep it apart from the
     * codes this class uses (101, 102, 200, 202, 203, 300, 302).
     */
    protected abstract int parseResponse(byte[] response, int length);

    /**
     * The client is put in hex mode by init, so this must return a hex string; anything else makes
     * sendText return 0 and the caller gets status 300.
     */
    protected abstract String buildPayload(Map<String, Object> requestParams);

    @Override
    public boolean isEnabled() {
        // Reports false on a device that has no Bluetooth adapter.
        return bluetoothAdapter != null ? bluetoothAdapter.isEnabled() : false;
    }

    @Override
    public void requestEnable(Activity activity) {
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            // 弹出对话框提示用户是后打开
            Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The user's answer arrives in the activity's onActivityResult with
            // REQUEST_ENABLE_CODE; nothing is sent when Bluetooth is already on.
            activity.startActivityForResult(enabler, BTHelper.REQUEST_ENABLE_CODE);
        }
    }

    @Override
    public void disable() {
        if (bluetoothAdapter != null) {
            bluetoothAdapter.disable();
        }
    }

    /**
     * Service初始化
     *
     * */
    @Override
    public BTServiceInterface init(Context context) {
        // closed is cleared so that a transaction started after an earlier close is not stopped at
        // its first loop check.
        this.context = context;
        closed = false;

        // An existing client is reused; after close has nulled it, the next init builds a new one
        // in hex send mode.
        if (sppClient == null) {
            sppClient = new BluetoothSppClient();
            sppClient.setSendFormat(BluetoothSppClient.FORMAT_HEX);
        }
        return this;
    }

    /**
     * 发送数据
     *
     * */
    @Override
    public void sendToDevice(String toAddr, Map<String, Object> arguments, Handler inHandler) {
        // A null context means init was never called; the request is dropped with no status
        // message.
        if (context == null) {
            android.util.Log.e(TAG, "init first");
            return;
        }

        this.requestParams = arguments;

        handler = inHandler;

        // Android's getRemoteDevice throws IllegalArgumentException for a malformed address, and
        // nothing here catches it.
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(toAddr);
        if(BluetoothDevice.BOND_BONDED!=device.getBondState( ))
        {
            try
            {
                // Registered before createBond so that the bond-state broadcast that starts the
                // transaction is not missed.
                registerBondReceiver( );
                // 开始配对
                BluetoothCtrl.setPin(device, PAIRING_PIN);
                BluetoothCtrl.createBond(device);
            }catch(Exception exp)
            {
                MGLogUtil.logException(exp);
                unregisterBondReceiver();
                sendStatus(102, "");
            }
        } else {
            startTask(toAddr, buildPayload(this.requestParams));
        }
    }

    /**
     * Order matters: the client is closed and closed is set before the task is cancelled, so a
     * waiting worker ends either through a failed connection check or the closed flag.
     */
    @Override
    public void close() {
        if (sppClient != null) {
            sppClient.close();
            sppClient = null;
        }

        closed = true;

        // 如果任务存在而且处于非闲置状态，则取消
        if (pendingTask != null) {
            // cancel(true) interrupts the worker, but the worker's sleeps swallow the interrupt,
            // so the loop actually ends through the closed check.
            pendingTask.cancel(true);
            pendingTask = null;
        }

        if (executor != null) {
            executor.shutdown();
            executor = null;
        }

        unregisterBondReceiver();
    }

    private void ensureExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    private void registerBondReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        context.registerReceiver(bondReceiver, filter);
        bondReceiverRegistered = true;
    }

    private void unregisterBondReceiver() {
        if (bondReceiverRegistered) {
            context.unregisterReceiver(bondReceiver);
            bondReceiverRegistered = false;
        }
    }

    private void sendStatus(int status, String result) {
        if (handler == null) {
            return;
        }

        // 写入状态
        Message msg = handler.obtainMessage();
        msg.what = status;
        msg.obj = result;
        handler.sendMessage(msg);
    }

    /**
     * Writes the buffer in fixed 20-byte chunks. A short last chunk is zero-padded to full size: a
     * 45-byte buffer goes out as chunks from offsets 0, 20 and 40, and the third holds 5 data
     * bytes and 15 zeros. An empty buffer still sends one all-zero chunk. Returns false as soon as
     * a chunk write fails.
     */
    private boolean sendData(byte[] buffer) {
        int send_size = buffer.length;
        int offset = 0;
        byte[] my_buffer;

        do {
            // 分包发送
            my_buffer = new byte[20];

            if (send_size >= 20) {
                System.arraycopy(buffer, offset, my_buffer, 0, 20);
            } else {
                System.arraycopy(buffer, offset, my_buffer, 0, send_size);
            }

            MGLogUtil.debug(TAG, CHexConver.bytesToHexString(my_buffer, 20));

            // 发送串口数据
            if (sppClient.write(my_buffer) < 0) {
                return false;
            }

            offset += 20;
            send_size -= 20;
        } while (send_size > 0);

        return true;
    }

    /**
     * When a transaction is still running, the new request is ignored without any status message
     * to the handler.
     */
    private void startTask(String address, String data) {
        // 没有任务或任务已完成时才提交新任务
        if (pendingTask == null || pendingTask.isDone()) {
            ensureExecutor();
            pendingTask = executor.submit(new ServiceTaskImpl(sppClient, address, data));
        }
    }

    /**
     * Holds the client and target captured at submit time, so a later sendToDevice cannot change
     * the running transaction.
     */
    private class ServiceTaskImpl implements Runnable {
        private BluetoothSppClient client;
        private String address;
        private String data;

        public ServiceTaskImpl(BluetoothSppClient sppClient, String toDeviceAddr, String sendData) {
            client = sppClient;
            address = toDeviceAddr;
            data = sendData;
        }

        public void doTransaction() {
            if (!client.connect(address)) {
                sendStatus(202, "");
                MGLogUtil.error(TAG, "connect bluetooth failed");
                return;
            }

            sendStatus(200, "");

            MGLogUtil.debugFormat(TAG, "send data to bluetooth : [%s]", new Object[]{data});

            // sendText returns 0 when the payload is not valid hex, and a negative value from
            // write when the link is down or the write failed.
            int send_state = client.sendText(data);
            if (0 == send_state) {
                sendStatus(300, "");
                MGLogUtil.error(TAG, "data format error");
                return;
            } else if (send_state < 0) {
                sendStatus(203, "");
                MGLogUtil.error(TAG, "connection lost");
                return;
            }

            // 发送完成后使用异步，因此我们只需要监听串口的情况了
            client.receiveText();

            // Counts 100 ms polls. The first receiveText call above only starts the background
            // receiver and returns null, so this loop is what waits for the reply.
            int sleep_time = 0;
            while (true) {
                if (closed) {
                    break;
                }

                if (!client.isConnected()) {
                    sendStatus(203, "");
                    MGLogUtil.error(TAG, "connection lost");
                    break;
                }

                // As soon as any byte arrives, the worker waits 20 ms so the rest of a short reply
                // can land, then drains everything buffered in one read and parses it as the whole
                // response.
                if (client.getReceivedLength()>0) {

                    // 状态机线程睡眠
                    try {
                        Thread.sleep(20);
                    } catch (Exception exp) {
                    }

                    byte[] response = client.read();

                    sendStatus(parseResponse(response, response.length), "");
                    break;
                }

                // 监控手机中的数据
                try {
                    Thread.sleep(100);
                } catch (Exception exp) {
                }

                // The counter is tested before it is incremented, so the timeout fires on the pass
                // where it reaches 101. That is after 102 sleeps of 100 ms, about 10.2 s.
                if (sleep_time > 100) {
                    MGLogUtil.error(TAG, "recv data time out");
                    sendStatus(302, "");
                    break;
                }
                sleep_time++;
            }

            MGLogUtil.debug(TAG, "service thread quit");

            // The link is closed after every transaction, so each sendToDevice reconnects from
            // scratch.
            client.close();
        }

        @Override
        public void run() {
            doTransaction();
        }
    }
}
