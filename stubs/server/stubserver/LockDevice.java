// Stand-in for a community door lock, the Bluetooth device the app opens (no lock hardware here).
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;

/**
 * A door lock of the seed (State.Gglock) placed near the phone, played through Robolectric's
 * Bluetooth shadows. While powered it advertises every 50 ms under "MGLKLE" + "%08d" of its
 * lock_id (a BLE lock: to LE scans) or "MGLK" + the same number (a classic lock: to discovery).
 * <p>
 * BLE: it offers the GATT service 0000ffe1 with one write/notify characteristic, accepts the
 * link the phone opens, gathers the written chunks into one frame and answers by notification.
 * Classic: it bonds without a passkey and answers on the RFCOMM socket the phone connects
 * (tests using it add {@link RfcommLink} to their Robolectric shadows).
 * <p>
 * The frame is 0x51 0 1 0 0x51 3, 80 ASCII bytes ("%08d" lock_id, user id, created_at and
 * expried_at in hex, access token) and the big-endian CRC32 of the type byte and those 80 bytes.
 * The answer is 0x51 0 1 0 0x51 3, one status byte and the CRC32 of type and status. Status:
 * 0 opened, 1 CRC wrong, 2 unknown command, 3 frame for another lock, 4 no valid access token
 * (none issued by the server for this lock and user with these times, or expired).
 */
public final class LockDevice {
    public static final UUID SERVICE = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC = UUID.fromString("0000ffe4-0000-1000-8000-00805f9b34fb");
    static final int FRAME_LENGTH = 90;

    private static final Map<String, LockDevice> NEAR = new ConcurrentHashMap<>();

    private final ReplacementServer server;
    private final State.Gglock lock;
    private final boolean le;
    private final BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private volatile boolean powered = true;
    private boolean bondAnnounced;
    private boolean reported;
    /** Times the lock opened. */
    public volatile int opened;
    /** At the edge of range: a BLE link takes no write, a classic connect waits until it is closed. */
    public volatile boolean farAway;
    /** The BLE link of the last connect, and whether a classic connect was asked for. */
    public volatile ShadowBluetoothGatt link;
    public volatile boolean connectAsked;

    private LockDevice(ReplacementServer server, State.Gglock lock, boolean le, String address) {
        this.server = server;
        this.lock = lock;
        this.le = le;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName((le ? "MGLKLE" : "MGLK") + String.format(Locale.ROOT, "%08d", lock.lock_id));
        shadow.setType(le ? BluetoothDevice.DEVICE_TYPE_LE : BluetoothDevice.DEVICE_TYPE_CLASSIC);
        shadow.setBondState(BluetoothDevice.BOND_NONE);
        shadow.setCreatedBond(true);
        shadow.setGattConnectionInterceptor(this::acceptGatt);
    }

    /** Powers on the seed lock with this _id next to the phone, as a BLE or a classic lock. */
    public static LockDevice place(ReplacementServer server, String gglockId, boolean le) {
        State.Gglock g = server.state().gglocks.get(gglockId);
        String address = String.format(Locale.ROOT, "00:4C:4B:%02X:%02X:%02X",
                (g.lock_id >> 16) & 0xff, (g.lock_id >> 8) & 0xff, g.lock_id & 0xff);
        LockDevice d = new LockDevice(server, g, le, address);
        NEAR.put(address, d);
        Thread radio = new Thread(() -> {
            while (d.powered) {
                d.main.post(d::advertise);
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "lock-" + g.lock_id);
        radio.setDaemon(true);
        radio.start();
        return d;
    }

    /** Powers off every lock (after each test). */
    public static void removeAll() {
        for (LockDevice d : NEAR.values()) d.powered = false;
        NEAR.clear();
    }

    /** One advertisement: LE scans in progress see a BLE lock, a running discovery a classic one. */
    private void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!powered || !adapter.isEnabled()) return;
        if (le) {
            BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
            if (scanner == null) return;
            for (ScanCallback cb : shadowOf(scanner).getScanCallbacks()) {
                cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                        new ScanResult(device, null, -50, SystemClock.elapsedRealtimeNanos()));
            }
        } else {
            // A discovery reports each device once.
            if (!adapter.isDiscovering()) {
                reported = false;
            } else if (!reported) {
                reported = true;
                Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
                found.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
                found.putExtra(BluetoothDevice.EXTRA_NAME, device.getName());
                RuntimeEnvironment.getApplication().sendBroadcast(found);
            }
            pair();
        }
    }

    /**
     * Pairing as the phone's stack reports it: the lock takes a bond without a passkey ("just
     * works"), so once the phone asked to bond the bond state changes to bonded.
     */
    private void pair() {
        if (!bondAnnounced && device.getBondState() == BluetoothDevice.BOND_BONDED) {
            bondAnnounced = true;
            Intent changed = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            changed.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
            changed.putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED);
            changed.putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING);
            RuntimeEnvironment.getApplication().sendBroadcast(changed);
        }
    }

    /** The phone opened a GATT link: offer the lock's service and answer what is written. */
    private void acceptGatt(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(ch);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(ch);
        if (farAway) shadow.setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE);
        link = shadow;
        BluetoothGattCallback phone = shadow.getGattCallback();
        synchronized (received) {
            received.reset();
        }
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                phone.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                phone.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] answer = receive(c.getValue());
                phone.onCharacteristicWrite(g, c, status);
                if (answer != null) {
                    main.post(() -> {
                        c.setValue(answer);
                        phone.onCharacteristicChanged(g, c, answer);
                    });
                }
            }
        });
        main.post(() -> {
            if (powered) shadow.notifyConnection(device.getAddress());
        });
    }

    /** Gathers written bytes; once a whole frame is in, returns the answer (the rest is dropped). */
    byte[] receive(byte[] chunk) {
        synchronized (received) {
            received.write(chunk, 0, chunk.length);
            if (received.size() < FRAME_LENGTH) return null;
            byte[] frame = received.toByteArray();
            received.reset();
            return answer(check(frame));
        }
    }

    private int check(byte[] f) {
        if (f[0] != 0x51 || f[1] != 0 || f[2] != 1 || f[3] != 0 || f[4] != 0x51 || f[5] != 3) return 2;
        CRC32 crc = new CRC32();
        crc.update(f, 5, 81);
        int sent = (f[86] & 0xff) << 24 | (f[87] & 0xff) << 16 | (f[88] & 0xff) << 8 | (f[89] & 0xff);
        if (sent != (int) crc.getValue()) return 1;
        String content = new String(f, 6, 80, java.nio.charset.StandardCharsets.US_ASCII);
        if (!content.startsWith(String.format(Locale.ROOT, "%08d", lock.lock_id))) return 3;
        long now = System.currentTimeMillis() / 1000;
        State st = server.state();
        synchronized (st) {
            for (State.LockAuth a : st.lockAuths) {
                String issued = String.format(Locale.ROOT, "%08d%s%s%s%s", lock.lock_id, a.uid,
                        Long.toHexString(a.created_at), Long.toHexString(a.expried_at), a.access_token);
                if (lock._id.equals(a.gglock_id) && issued.startsWith(content) && now <= a.expried_at) {
                    opened++;
                    return 0;
                }
            }
        }
        return 4;
    }

    private static byte[] answer(int status) {
        CRC32 crc = new CRC32();
        crc.update(new byte[]{3, (byte) status});
        int c = (int) crc.getValue();
        return new byte[]{0x51, 0, 1, 0, 0x51, 3, (byte) status, (byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c};
    }

    /** The phone connected an RFCOMM socket to this classic lock: read one frame, answer it. */
    void serveRfcomm(InputStream fromPhone, OutputStream toPhone) {
        Thread t = new Thread(() -> {
            try {
                byte[] frame = new byte[FRAME_LENGTH];
                int n = 0;
                while (n < FRAME_LENGTH) {
                    int r = fromPhone.read(frame, n, FRAME_LENGTH - n);
                    if (r < 0) return;
                    n += r;
                }
                toPhone.write(answer(check(frame)));
                toPhone.flush();
            } catch (IOException e) {
                // the phone closed the link
            }
        }, "lock-rfcomm-" + lock.lock_id);
        t.setDaemon(true);
        t.start();
    }

    /**
     * Robolectric shadow of BluetoothSocket that links an RFCOMM connect to the lock placed at
     * the socket's address; with no lock there the connect fails as out of range.
     */
    @Implements(BluetoothSocket.class)
    public static class RfcommLink extends ShadowBluetoothSocket {
        @RealObject
        BluetoothSocket socket;

        @Implementation
        @Override
        protected void connect() throws IOException {
            LockDevice lock = NEAR.get(socket.getRemoteDevice().getAddress());
            if (lock == null || !lock.powered || lock.le) throw new IOException("no device answers");
            lock.connectAsked = true;
            if (lock.farAway) blockConnect(); // the connect below then waits for close()
            super.connect();
            lock.serveRfcomm(getOutputStreamSink(), getInputStreamFeeder());
        }
    }
}
