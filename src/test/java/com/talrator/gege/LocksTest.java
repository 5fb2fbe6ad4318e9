/*
 * Robolectric tests that drive the community lock screens end to end against the in-process server
 * and simulated lock devices. Each test first sets up the phone's Bluetooth, sensor and permission
 * shadows with phone() where it needs them, places a lock on the server, and signs in and opens
 * LockActivity through lockScreen(). It then taps views and waits on the server's shared State,
 * which is read under its monitor because server threads append to it. Screens are checked through
 * the rows their list adapters build, the latest toast, and the open logs and applications the
 * server stored.
 */
package com.talrator.gege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talrator.gege.ui.activity.ApplyAuthActivity;
import com.talrator.gege.ui.activity.ChooseCommunityActivity;
import com.talrator.gege.ui.activity.LockActivity;
import com.talrator.gege.ui.activity.LockAuthListActivity;
import com.talrator.gege.ui.activity.MainActivity;
import com.talrator.gege.ui.activity.SettingActivity;
import com.talrator.gege.util.PersistentData;
import com.talrator.gege.util.bluetooth.BLEService;
import com.talrator.gege.util.helper.UIHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import de.greenrobot.event.EventBus;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.LockDevice;
import stubserver.State;

/**
 * Community door locks: opening the door over Bluetooth (a lock played by stubserver.LockDevice),
 * the door-open history, my keys and applications, and applying for access.
 */
public class LocksTest extends AppTestCase {
    /**
     * Seed ids on the server; EAST_GATE is the lock whose records show as 光谷花园东门, and HANKOU is
     * the community picked in the application test.
     */
    private static final String EAST_GATE = "5b1000000000000000000001";
    private static final String NANHU_NORTH_GATE = "5b1000000000000000000003";
    private static final String HANKOU = "5b0f00000000000000000003";

    /**
     * The Robolectric application whose shadows the helpers configure and whose started activities
     * lockScreen() reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds only the controller of the most recently opened lock screen; each lockScreen() call
     * overwrites it, so a screen replaced earlier in a test has to leave the EventBus in that
     * test, as the pending-application test does.
     */
    private ActivityController<LockActivity> lockScreen;

    /** Locks off; the lock screen leaves the app-wide EventBus, as its onDestroy does. */
    @After
    public void powerOffLocks() {
        LockDevice.removeAll();
        // Guarded for a test that never opened the lock screen; only the screen still held here is
        // unregistered.
        if (lockScreen != null) EventBus.getDefault().unregister(lockScreen.get());
    }

    /** A phone with Bluetooth (LE or classic only), on or off, an accelerometer and location granted. */
    private void phone(boolean le, boolean bluetoothOn) {
        // Passing le=false leaves the phone without the LE feature, which the classic-Bluetooth
        // tests pair with the RfcommLink shadow.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, le);
        // bluetoothOn=false is what makes the shake test see Bluetooth off and ask Android to
        // enable it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
        // The accelerometer must be registered here so that getDefaultSensor finds it and sensor
        // events sent through the shadow reach the screen's listener.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Granted on the application so any check of these permissions made while scanning or
        // connecting finds them held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // Android binds the app's own BLEService in its process and hands its binder back.
        BLEService service = Robolectric.setupService(BLEService.class);
        // Maps the intent for BLEService to the binder of the service built just above, so a
        // bindService call for that intent connects to this instance instead of finding nothing.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BLEService.class),
                new ComponentName(app, BLEService.class), service.onBind(null));
    }

    /** Signed in as the seed user holding the east gate, the lock link opens LockActivity. */
    private LockActivity lockScreen() {
        // The seed user 13800000001 belongs to 光谷花园, which is the title the screen must show
        // before the helper returns.
        return lockScreen("13800000001", "光谷花园");
    }

    /** Signed in with this mobile, the lock link opens LockActivity, titled once the lists arrive. */
    private LockActivity lockScreen(String mobile, String title) {
        loggedIn(mobile);
        // Called with the application context, so the started activity is recorded on the
        // application shadow and is read from there.
        UIHelper.openSearchOrUrl(app, "moge://gglock", false);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs the activity through create, start, resume and makes it visible, so the
        // screen begins its requests immediately.
        lockScreen = Robolectric.buildActivity(LockActivity.class, intent).setup();
        LockActivity a = lockScreen.get();
        // Clears anything the screen started while loading, so later next() and
        // getNextStartedActivity() calls see only activities started by the test's own taps.
        shadowOf(a).clearNextStartedActivities();
        // Waiting for the title and for no request in flight means the lists are loaded before any
        // test asserts on them.
        waitFor(() -> title.equals(text(a, R.id.tv_lock_title)) && noRequestOnItsWay());
        return a;
    }

    /** A tap: the main looper runs first, as between two taps of a user. */
    private static void click(View v) {
        // Runs work posted by the previous step, such as a switch reset or a dialog, before the
        // next tap.
        shadowOf(Looper.getMainLooper()).idle();
        // performClick returns true only when a click listener is attached, so the assertion fails
        // for a view with no handler.
        assertTrue(v.performClick());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // Yields null when no toast has been shown, which lets tests compare it directly with an
        // expected string.
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    /** The texts of a list row (the row view built by the list's adapter). */
    private static String row(ListView list, int position) {
        // A fresh row is built with a null convertView, so the text reflects what the adapter
        // binds for that position regardless of what is laid out on screen.
        View v = list.getAdapter().getView(position, null, list);
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // Each TextView's text, including buttons and radio buttons which extend TextView, is
        // followed by '|' in depth-first child order; a row with a name and an address reads
        // "汉口花园|武汉市江汉区建设大道8号|".
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    private static ListView records(LockActivity a) {
        // The record list sits inside a pull-to-refresh wrapper; the real ListView is its
        // refreshable view.
        return (ListView) ((com.talrator.gege.ui.widget.MGPullToListView) a.findViewById(R.id.lv_lockRecord))
                .getRefreshableView();
    }

    private static State.OpenLog lastLog() {
        State st = server.state();
        // Locks the state because server threads append open logs; returns null when none are
        // stored yet.
        synchronized (st) {
            return st.openLogs.isEmpty() ? null : st.openLogs.get(st.openLogs.size() - 1);
        }
    }

    @Test
    public void openButtonOpensTheLockOverBleThenReusesTheKeyTheLockRefuses() {
        phone(true, true);
        LockDevice lock = LockDevice.place(server, EAST_GATE, true);
        LockActivity a = lockScreen();

        // The switch turns on as soon as the tap starts the attempt and stays on until the lock
        // answers.
        click(a.findViewById(R.id.btn_open_door));
        assertTrue(((CompoundButton) a.findViewById(R.id.sb_csb_switch)).isChecked());
        // The attempt is complete from the test's side once the server has received its open log.
        waitFor(() -> server.state().openLogs.size() == 1);

        // The last log's message serves as the assertion message, so a failure shows what the
        // server recorded.
        assertEquals(lastLog().msg, 1, lock.opened);
        assertEquals(a.getString(R.string.open_door_success), toast());
        assertFalse(((CompoundButton) a.findViewById(R.id.sb_csb_switch)).isChecked());
        assertTrue(a.findViewById(R.id.btn_open_door).isEnabled());
        // The newest record is inserted at the top, so row 0 shows this attempt.
        assertTrue(row(records(a), 0).startsWith("光谷花园东门|" + a.getString(R.string.open_lock_success)));
        State.OpenLog log = lastLog();
        assertEquals(EAST_GATE, log.gglock_id);
        assertEquals(0, log.status);
        assertEquals("成功", log.msg);
        assertEquals("android", log.os);
        // Exactly one key was issued by the server during the first open.
        assertEquals(1, server.state().lockAuths.size());

        // The server withdraws every key it issued; the app still holds the one it fetched, reuses
        // it without asking the server again, and the lock refuses it.
        synchronized (server.state()) {
            // Cleared under the state's monitor because server threads read and write the same
            // list.
            server.state().lockAuths.clear();
        }
        click(a.findViewById(R.id.btn_open_door));
        waitFor(() -> server.state().openLogs.size() == 2);
        // The count stays at 1, so the second attempt reached the lock with the held key and was
        // refused; the server issued no new key.
        assertEquals(1, lock.opened);
        assertTrue(server.state().lockAuths.isEmpty());
        assertEquals(a.getString(R.string.open_door_failed), toast());
        assertTrue(row(records(a), 0).startsWith("光谷花园东门|" + a.getString(R.string.open_lock_failed)));
        // The refusal is still logged to the server, with status 4 and its message.
        assertEquals(4, lastLog().status);
        assertEquals("授权校验失败", lastLog().msg);
    }

    @Test
    @Config(shadows = InstantScrollerShadow.class)
    public void afterLogoutTheNextUserOpensWithTheirOwnKeyAndSeesTheirBoard() {
        phone(true, true);
        LockDevice lock = LockDevice.place(server, EAST_GATE, true);
        LockActivity a = lockScreen();
        click(a.findViewById(R.id.btn_open_door));
        waitFor(() -> server.state().openLogs.size() == 1);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        // Opening the board tab makes the app fetch the board and persist its name, which is
        // awaited next.
        click(main.findViewById(R.id.rb_im));
        waitFor(() -> "光谷花园".equals(PersistentData.getInstance().getBoardName()));
        main.findViewById(R.id.rb_me).performClick();
        click(main.findViewById(R.id.txt_setting));
        click(next(main, SettingActivity.class).findViewById(R.id.btn_logout));
        // Confirms logout in the dialog the settings screen shows.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton));

        // A neighbour signs in on this phone: the same gate opens with the neighbour's own key.
        home.pause().stop().destroy();
        lockScreen.pause().stop().destroy();
        // The neighbour's mobile opens the same community, so the title is the same while the key
        // must be the neighbour's own.
        a = lockScreen("13800000003", "光谷花园");
        click(a.findViewById(R.id.btn_open_door));
        waitFor(() -> server.state().openLogs.size() == 2);
        assertEquals(2, lock.opened);
        // The server records the open under the neighbour's uid, not the first user's.
        assertEquals("5b0a00000000000000000003", lastLog().uid);
        home = Robolectric.buildActivity(MainActivity.class).setup();
        main = home.get();
        click(main.findViewById(R.id.rb_im));
        // The board title is read from the fragment at MainActivity.TAB_IM, built anew for the
        // neighbour.
        TextView board = main.getSupportFragmentManager().getFragments().get(MainActivity.TAB_IM).getView()
                .findViewById(R.id.txt_title);
        // The neighbour's board name replaces the one the first user had persisted.
        waitFor(() -> "望京花园".equals(board.getText().toString()));
        home.pause().stop().destroy();
    }

    @Test
    public void shakeWithBluetoothOffAsksToTurnItOnThenOpens() {
        phone(true, false);
        LockDevice lock = LockDevice.place(server, EAST_GATE, true);
        LockActivity a = lockScreen();

        SensorManager sm = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // This first reading starts nothing; only the second, larger reading below triggers the
        // request.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0f, 9.8f, 3f}).build());
        assertNull(shadowOf(a).getNextStartedActivity());

        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{2f, 21f, 9.8f}).build());
        // The second reading launches a for-result request to enable Bluetooth, before any key is
        // fetched from the server.
        ShadowActivity.IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull(ask);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
        assertTrue(server.state().lockAuths.isEmpty());

        // The user lets Android turn Bluetooth on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(a).receiveResult(ask.intent, Activity.RESULT_OK, null);
        waitFor(() -> server.state().openLogs.size() == 1);
        assertEquals(1, lock.opened);
        assertEquals(0, lastLog().status);
        assertEquals(a.getString(R.string.open_door_success), toast());
    }

    @Test
    public void withoutKeyThePendingApplicationBlocksUntilItPasses() {
        phone(true, true);
        LockDevice lock = LockDevice.place(server, NANHU_NORTH_GATE, true);
        // An application for user 5b0a00000000000000000002 in that user's community, still at its
        // default status, so the user holds no key yet.
        State.Apply pending = new State.Apply();
        pending._id = State.newId();
        pending.uid = "5b0a00000000000000000002";
        pending.community_id = "5b0f00000000000000000002";
        pending.name = "小南";
        pending.address = "南湖花园1栋";
        pending.crts = State.now();
        synchronized (server.state()) {
            server.state().applies.add(pending);
        }
        LockActivity a = lockScreen("13800000002", "南湖花园");
        click(a.findViewById(R.id.btn_open_door));
        // Runs the posted toast so it can be read.
        shadowOf(Looper.getMainLooper()).idle();
        // A pending application stops the attempt at the checking-auth toast, with the switch off
        // and no key issued.
        assertEquals(a.getString(R.string.is_checking_auth), toast());
        assertFalse(((CompoundButton) a.findViewById(R.id.sb_csb_switch)).isChecked());
        assertTrue(server.state().lockAuths.isEmpty());

        // The property passes the application: the community's lock is the user's on the next visit.
        pending.status = 1;
        // The first screen leaves the bus here because lockScreen() is about to replace the
        // controller the @After step would unregister.
        EventBus.getDefault().unregister(a);
        a = lockScreen("13800000002", "南湖花园");
        click(a.findViewById(R.id.btn_open_door));
        waitFor(() -> server.state().openLogs.size() == 1);
        assertEquals(1, lock.opened);
        assertEquals(NANHU_NORTH_GATE, lastLog().gglock_id);
        assertEquals(0, lastLog().status);
    }

    @Test
    public void lockNotFoundInTimeShowsTheFailureWithoutRecord() {
        phone(true, true);
        LockActivity a = lockScreen();
        int before = records(a).getAdapter().getCount();

        click(a.findViewById(R.id.btn_open_door));
        // Advances the main looper's clock eleven seconds so the attempt's time limit passes
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));

        assertEquals(a.getString(R.string.open_door_failed), toast());
        // The failed attempt still adds exactly one local record at the top of the list.
        assertEquals(before + 1, records(a).getAdapter().getCount());
        assertTrue(row(records(a), 0).startsWith("光谷花园东门|" + a.getString(R.string.open_lock_failed)));
        assertTrue(a.findViewById(R.id.btn_open_door).isEnabled());
        // Without access info there is no lock id to record the attempt under.
        try {
            // Real time is given to any background request before the looper runs, so the check
            // below would see an open log if one had been sent.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.state().openLogs.isEmpty());
        assertTrue(server.state().lockAuths.isEmpty());
    }

    @Test
    @Config(shadows = LockDevice.RfcommLink.class)
    public void classicPhoneBondsAndOpensOverRfcomm() {
        phone(false, true);
        LockDevice lock = LockDevice.place(server, EAST_GATE, false);
        LockActivity a = lockScreen();

        click(a.findViewById(R.id.btn_open_door));
        waitFor(() -> server.state().openLogs.size() == 1);

        assertEquals(1, lock.opened);
        assertEquals(0, lastLog().status);
        assertEquals(a.getString(R.string.open_door_success), toast());
    }

    @Test
    public void aBleLinkThatTakesNoWriteFailsTheAttempt() {
        phone(true, true);
        LockDevice lock = LockDevice.place(server, EAST_GATE, true);
        // With farAway set the link takes no writes, until the thread below sets the write result
        // back to 0.
        lock.farAway = true;
        LockActivity a = lockScreen();
        // Two seconds after the link opens it takes writes again, which bounds a wait for it.
        Thread back = new Thread(() -> {
            try {
                while (lock.link == null) Thread.sleep(10);
                Thread.sleep(2000);
                lock.link.setWriteCharacteristicResult(0);
            } catch (InterruptedException e) {
                // the test has ended
            }
        });
        // A daemon thread cannot keep the JVM alive if the test ends while it sleeps.
        back.setDaemon(true);
        back.start();

        click(a.findViewById(R.id.btn_open_door));
        waitFor(() -> lock.link != null);
        // Six seconds of looper time pass before writes return, so the attempt fails first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        waitFor(() -> server.state().openLogs.size() == 1);

        // The lock never opened; the failure is logged with status 104.
        assertEquals(0, lock.opened);
        assertEquals(a.getString(R.string.open_door_failed), toast());
        assertEquals(104, lastLog().status);
        // Stops the helper thread if it is still waiting.
        back.interrupt();
    }

    @Test
    @Config(shadows = LockDevice.RfcommLink.class)
    public void aClassicLockTooSlowToConnectFailsTheAttemptOnce() throws InterruptedException {
        phone(false, true);
        LockDevice lock = LockDevice.place(server, EAST_GATE, false);
        // The classic lock is set too slow to connect; connectAsked shows the connect was at least
        // begun.
        lock.farAway = true;
        LockActivity a = lockScreen();
        int before = records(a).getAdapter().getCount();

        click(a.findViewById(R.id.btn_open_door));
        waitFor(() -> lock.connectAsked);
        // Advancing six seconds ends the attempt before the connect completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        waitFor(() -> server.state().openLogs.size() == 1);
        // the closed connect ends on its own thread: nothing more reaches the screen or the server
        Thread.sleep(300);
        waitFor(AppTestCase::noRequestOnItsWay);

        // Still one log and one new record: the late connect did not report the attempt a second
        // time.
        assertEquals(1, server.state().openLogs.size());
        assertEquals(102, lastLog().status);
        assertEquals(before + 1, records(a).getAdapter().getCount());
        assertTrue(a.findViewById(R.id.btn_open_door).isEnabled());
    }

    @Test
    public void historyListsOpenRecordsPageByPage() {
        State st = server.state();
        synchronized (st) {
            // A page size of 2 against three logs means the first load shows two rows and the pull
            // loads the third.
            st.pageSize = 2;
            for (int i = 0; i < 3; i++) {
                State.OpenLog l = new State.OpenLog();
                l._id = State.newId();
                l.uid = "5b0a00000000000000000001";
                // Only the second log is on another lock, and only the third has status 4.
                l.gglock_id = i == 1 ? "5b1000000000000000000002" : EAST_GATE;
                l.status = i == 2 ? 4 : 0;
                // Times are one, two and three hours ago for i = 0, 1, 2, so newest first gives
                // east success, west, then east failed.
                l.crts = State.now() - 3600 * (i + 1);
                st.openLogs.add(l);
            }
        }
        LockActivity a = lockScreen();
        ListView list = records(a);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertTrue(row(list, 0).startsWith("光谷花园东门|" + a.getString(R.string.open_lock_success)));
        assertTrue(row(list, 1).startsWith("光谷花园西门|"));

        // Scrolled to the end of the list, then pulled up for the next page.
        list.setSelection(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View pull = a.findViewById(R.id.lv_lockRecord);
        // A drag from y=300 up to y=-200 is a pull-up gesture on the wrapper, asking for the next
        // page.
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 300, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 200, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 50, -200, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 50, -200, 0));
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertTrue(row(list, 2).startsWith("光谷花园东门|" + a.getString(R.string.open_lock_failed)));
    }

    @Test
    public void myKeysAndApplications() {
        LockActivity a = lockScreen();
        // The header's right button opens the list of keys and applications.
        click(a.findViewById(R.id.rl_lock_header_right));
        LockAuthListActivity list = next(a, LockAuthListActivity.class);
        ListView keys = list.findViewById(R.id.lv_authList);
        ListView applies = list.findViewById(R.id.lv_auth_process);
        // The seed user holds one key and has two applications, one in progress and one denied.
        waitFor(() -> keys.getAdapter().getCount() == 1 && applies.getAdapter().getCount() == 2);

        assertEquals("光谷花园东门|光谷花园|", row(keys, 0));
        assertTrue(row(applies, 0).startsWith("南湖花园|"));
        assertTrue(row(applies, 0).contains(list.getString(R.string.auth_progressing)));
        assertTrue(row(applies, 1).startsWith("望京花园|"));
        assertTrue(row(applies, 1).contains(list.getString(R.string.auth_deny)));
    }

    @Test
    public void applyForAccessToACommunityThenItIsPending() {
        LockActivity a = lockScreen();
        // Tapping the title opens the community chooser.
        click(a.findViewById(R.id.tv_lock_title));
        ChooseCommunityActivity choose = next(a, ChooseCommunityActivity.class);
        RadioGroup cities = choose.findViewById(R.id.rg_city);
        ListView communities = choose.findViewById(R.id.lv_community);
        // The seed has two cities, and the first city has three communities.
        waitFor(() -> cities.getChildCount() == 2 && communities.getAdapter().getCount() == 3);
        assertEquals("武汉|北京|", row(cities));
        assertEquals("汉口花园|武汉市江汉区建设大道8号|", row(communities, 2));

        // Picking the second city reloads the list with its one community, and picking the first
        // again restores three.
        cities.check(cities.getChildAt(1).getId());
        waitFor(() -> communities.getAdapter().getCount() == 1);
        assertTrue(row(communities, 0).startsWith("望京花园|"));
        cities.check(cities.getChildAt(0).getId());
        waitFor(() -> communities.getAdapter().getCount() == 3);

        // Choosing a community finishes the chooser and opens the application form for it.
        communities.performItemClick(communities.getAdapter().getView(2, null, communities), 2, 2);
        assertTrue(choose.isFinishing());
        ApplyAuthActivity apply = next(choose, ApplyAuthActivity.class);
        EditText name = apply.findViewById(R.id.et_inputName);
        EditText address = apply.findViewById(R.id.et_inputDetailAddress);

        int applies = server.state().applies.size();
        address.setText("汉口花园2栋");
        // An empty name is rejected with a toast.
        click(apply.findViewById(R.id.btn_commit));
        assertEquals(apply.getString(R.string.null_name), toast());
        name.setText("小格");
        // An address of only spaces is rejected as missing, so whitespace counts as empty.
        address.setText("  ");
        click(apply.findViewById(R.id.btn_commit));
        assertEquals(apply.getString(R.string.null_address), toast());
        // Neither rejected submit started another screen.
        assertNull(shadowOf(apply).getNextStartedActivity());

        address.setText("汉口花园2栋1单元302");
        click(apply.findViewById(R.id.btn_commit));
        // peek leaves the started intent queued, so next() below can still open the list from it.
        Intent toList = shadowOf(apply).peekNextStartedActivity();
        assertTrue(apply.isFinishing());
        // The screen moves on without waiting for the reply; the list is built once it is stored.
        waitFor(() -> server.state().applies.size() == applies + 1);
        LockAuthListActivity list = next(apply, LockAuthListActivity.class);
        // The list screen is told which community was applied for.
        assertEquals(HANKOU, toList.getStringExtra("community_id"));
        State.Apply sent = server.state().applies.get(applies);
        assertEquals(HANKOU, sent.community_id);
        assertEquals("小格", sent.name);
        assertEquals("汉口花园2栋1单元302", sent.address);
        // A new application is stored with status 0, shown in the list as in progress.
        assertEquals(0, sent.status);

        ListView progress = list.findViewById(R.id.lv_auth_process);
        waitFor(() -> progress.getAdapter().getCount() == 1);
        assertTrue(row(progress, 0).startsWith("汉口花园|"));
        assertTrue(row(progress, 0).contains(list.getString(R.string.auth_progressing)));
    }

    private static String row(RadioGroup group) {
        StringBuilder sb = new StringBuilder();
        // Radio buttons are TextViews, so each city label is collected, giving "武汉|北京|".
        collect(group, sb);
        return sb.toString();
    }
}
