/*
 * Keeps one RFCOMM serial-port link to a remote device, using the standard SPP service UUID.
 * connect opens the socket and its streams. A background AsyncTask, started lazily by the first
 * read or waitForResponse, copies incoming bytes into a 50 KB buffer. Callers either drain that
 * buffer (read) or poll it until it ends with a marker (waitForResponse). The buffer and its count
 * are shared between the receiver and the callers and are guarded by a one-permit CResourcePV,
 * which is taken by spinning with 2 ms sleeps. Byte totals and connect/disconnect times are kept
 * for statistics.
 */
package com.talrator.mgbtlibrary.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.talrator.mgbtlibrary.util.CResourcePV;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BTSerialComm {

    // UUID for Serial Port Profile
    public static final String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";
    /**
     * 51200 bytes; it must exceed the receiver's 5120-byte read size so that one read always fits
     * after a reset.
     */
    private static final int BUFFER_SIZE = 50 * 1024;
    private static final int sdkVersion = android.os.Build.VERSION.SDK_INT;
    /**
     * Static and shared by all instances, so receivers on API 11+ run in parallel instead of
     * queuing on AsyncTask's serial default executor.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();
    private final byte[] receiveBuffer = new byte[BUFFER_SIZE];
    private String address;
    /**
     * Number of valid bytes at the start of receiveBuffer; read and waitForResponse set it back to
     * 0 when they take the data.
     */
    private int receivedCount = 0;
    private boolean connected = false;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothSocket socket = null;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    private long totalReceived = 0;
    private long totalSent = 0;
    /**
     * Zero means no connection has been made yet; getConnectedSeconds returns 0 in that case.
     */
    private long connectTime = 0;
    private long disconnectTime = 0;
    /**
     * True while a ReceiveThread is running; read and waitForResponse check it so that only one
     * receiver is started.
     */
    private boolean receiving = false;
    private final CResourcePV lock = new CResourcePV(1);
    /**
     * Set by stopReceiving from another thread to make a blocked waitForResponse return null.
     */
    private boolean stopRequested = false;

    public BTSerialComm() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isConnected() {
        return connected;
    }

    public void stopReceiving() {
        stopRequested = true;
    }

    /**
     * Counts up to now while connected, and fixes the value at close. For example, closing 90500
     * ms after connecting gives 90.
     */
    public long getConnectedSeconds() {
        if (0L == connectTime) {
            return 0;
        }

        if (0L == disconnectTime) {
            return (System.currentTimeMillis() - connectTime) / 1000;
        } else {
            return (disconnectTime - connectTime) / 1000;
        }
    }

    public int getReceivedLength() {
        int ret;

        acquireLock(lock);
        ret = receivedCount;
        releaseLock(lock);

        return ret;
    }

    public long getReceivedBytes() {
        return totalReceived;
    }

    public long getSentBytes() {
        return totalSent;
    }

    /**
     * Does nothing unless connected. If a close throws, the fields are nulled anyway so the object
     * is treated as disconnected, and the disconnect time is always stamped.
     */
    public void close() {
        if (connected) {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }

                if (socket != null) {
                    socket.close();
                }

                connected = false;
            } catch (IOException exp) {
                inputStream = null;
                outputStream = null;
                socket = null;
                connected = false;
            } finally {
                disconnectTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Returns false when the adapter is off or the socket connect throws. Any existing link is
     * closed first, so each instance holds at most one link.
     */
    public final boolean connect(String addr) {
        if (!bluetoothAdapter.isEnabled()) {
            return false;
        }

        if (connected) {
            close();
        }

        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(addr);
        UUID uuid = UUID.fromString(SPP_UUID );

        try {
            // From API 10 the insecure RFCOMM socket is used, which does not require an
            // authenticated link key.
            if (sdkVersion >= android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
                socket = device.createInsecureRfcommSocketToServiceRecord(uuid);
            } else {
                // 2.1的老设备可能需要此方法
                socket = device.createRfcommSocketToServiceRecord(uuid);
            }

            socket.connect();
            outputStream = socket.getOutputStream();
            inputStream = socket.getInputStream();
            connected = true;
            connectTime = System.currentTimeMillis();
        } catch (IOException exp) {
            // close() only closes a link that was made, so the socket that failed is closed here.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException closeExp) {
                    socket = null;
                }
            }
            close();
            return false;
        } finally {
            // Cleared on every attempt so that getConnectedSeconds measures the new session from
            // connectTime.
            disconnectTime = 0;
        }

        return true;
    }

    /**
     * Returns the number of bytes written. It returns -2 when not connected, and -3 when the write
     * fails; in that case the link is also closed.
     */
    protected int write(byte[] data) {
        if (connected) {
            try {
                outputStream.write(data);
                outputStream.flush();
                totalSent += data.length;
                return data.length;
            } catch (IOException exp) {
                close();
                return -3;
            }
        } else {
            return -2;
        }
    }

    private void releaseLock(CResourcePV lock) {
        lock.release();
    }

    /**
     * Returns null in three cases: not connected, this call only started the receiver, or nothing
     * is buffered. Otherwise it returns a copy of all buffered bytes and empties the buffer.
     */
    protected final synchronized byte[] read() {
        byte[] data = null;

        if (!connected) {
            return data;
        }

        if (!receiving) {
            if (sdkVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                // AsyncTask execute not serial but parallel
                (new ReceiveThread()).executeOnExecutor(executor, new String[0]);
            } else {
                (new ReceiveThread()).execute("");
            }
            return data;
        }

        acquireLock(lock);

        if (receivedCount > 0) {
            data = new byte[receivedCount];

            for (int i = 0; i < receivedCount; ++i) {
                data[i] = receiveBuffer[i];
            }

            receivedCount = 0;
        }

        releaseLock(lock);

        return data;
    }

    private static boolean bytesEqual(byte[] src, byte[] dest) {
        if (src.length != dest.length) {
            return false;
        }

        final int length = src.length;

        for (int i = 0; i < length; ++i) {
            if (src[i] != dest[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Blocks until the buffered data ends with end, then returns the bytes before it and empties
     * the buffer. With "OK\r\n" buffered and end "\r\n", it returns "OK". It returns null if the
     * link drops or stopReceiving is called, and it has no timeout.
     */
    protected final byte[] waitForResponse(final byte[] end) {
        byte[] data = null;
        final int end_length = end.length;
        final byte[] eofBuffer = new byte[end_length];

        if (!connected) {
            return data;
        }

        // 如果没有进入接收状态，则先启动接收
        if (!receiving) {
            if (sdkVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                // AsyncTask execute not serial but parallel
                (new ReceiveThread()).executeOnExecutor(executor, new String[0]);
            } else {
                (new ReceiveThread()).execute("");
            }
            SystemClock.sleep(50); // 等待acquireLock对象被占用
        }

        // Reset at the start, so a stopReceiving call made before this method runs has no effect.
        stopRequested = false;
        while (connected && !stopRequested) {
            acquireLock(lock);
            // Negative while fewer bytes have arrived than the marker is long; the next loop would
            // index before the buffer start.
            int read_left = (int) (receivedCount - end_length);
            releaseLock(lock);

            if (read_left < 0) {
                SystemClock.sleep(50);
                continue;
            }

            break;
        }

        while (connected && !stopRequested) {

            acquireLock(lock);
            for (int i = 0; i < end_length; ++i) {
                // Only the very last bytes are compared, so a marker followed by more data in the
                // same burst is not detected until later data ends with the marker again.
                eofBuffer[i] = receiveBuffer[receivedCount - end_length + i];
            }
            releaseLock(lock);

            // 如果检测到特征字符串，则结束接收
            if (bytesEqual(eofBuffer, end)) {
                acquireLock(lock);
                data = new byte[receivedCount - end_length];
                for (int i = 0, total = receivedCount - end_length; i < total; ++i) {
                    data[i] = receiveBuffer[i];
                }
                receivedCount = 0;
                releaseLock(lock);
                break;
            }

            SystemClock.sleep(10);
        }

        return data;
    }

    /**
     * Spins with no timeout, so a caller waits as long as the receiver holds the permit.
     */
    private void acquireLock(CResourcePV lock) {
        while (!lock.tryAcquire()) {
            SystemClock.sleep(2);
        }
    }

    private class ReceiveThread extends AsyncTask<String, String, Integer> {
        private static final int READ_BUFFER_SIZE = 5 * 1024;
        private static final int RESULT_ERROR = 1;
        private static final int RESULT_CLOSED = 2;

        @Override
        public void onPreExecute() {
            receiving = true;
            // Discards anything left from an earlier session before new bytes arrive.
            receivedCount = 0;
        }

        @Override
        protected Integer doInBackground(String... arg0) {
            int numBytes = 0;
            byte[] readBuffer = new byte[READ_BUFFER_SIZE];

            while (connected) {
                try {
                    // Blocks until data arrives; this is why the loop runs on a background thread.
                    numBytes = inputStream.read(readBuffer);
                } catch (IOException e) {
                    return RESULT_ERROR;
                }
                // -1: the remote side closed the stream, the link is gone.
                if (numBytes < 0) {
                    return RESULT_ERROR;
                }

                acquireLock(lock);
                totalReceived += numBytes;
                // 防止越界
                if ((receivedCount + numBytes) > BUFFER_SIZE) {
                    receivedCount = 0;
                }

                for (int i = 0; i < numBytes; i++) {
                    receiveBuffer[receivedCount + i] = readBuffer[i];
                }
                receivedCount += numBytes;
                releaseLock(lock);
            }

            // Reached when connected becomes false, meaning close ran on another thread.
            return RESULT_CLOSED;
        }

        @Override
        public void onPostExecute(Integer result) {

            // On a read error or end of stream the whole link is closed. After a normal end only
            // the input stream is closed, because close has already run.
            receiving = false;

            if (RESULT_ERROR == result.intValue()) {
                BTSerialComm.this.close();
            } else {
                try {
                    inputStream.close();
                    inputStream = null;
                } catch (IOException e) {
                    inputStream = null;
                }
            }
        }
    }
}
