package com.talrator.gege;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import com.android.mglibrary.network.MGNetworkCookieManager;
import com.android.mglibrary.network.MGNetworkRequestManager;
import com.google.gson.Gson;
import com.talrator.gege.network.model.rsp.UserModel;
import com.talrator.gege.util.FunctionUtils;
import com.talrator.gege.util.PersistentData;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import stubserver.ReplacementServer;
import stubserver.State;

/**
 * Base of the app's tests: starts the replacement server once, points the app at it through the
 * gege.server setting (and the statistics collector through the JVM's HTTP proxy setting), and
 * gives every test the seed state again.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static ReplacementServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = ReplacementServer.start(0);
        }
        pointAtServer();
    }

    /**
     * Set for each class and test: a test class with its own Robolectric config runs in a sandbox,
     * with a server, of its own, while system properties are the JVM's.
     */
    private static void pointAtServer() {
        System.setProperty("gege.server", server.url());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @Before
    public void resetServer() {
        pointAtServer();
        server.reset();
        // A device on Wi-Fi, as the platform reports it (Robolectric's default network has no type name).
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    /**
     * A fresh process for each test: PersistentData keeps the SharedPreferences of the
     * Application it first met, FunctionUtils the time of the last click, and ButterKnife's
     * @OnClick handlers take one click per main-looper turn (a click switches them off and posts
     * their re-enabling, a post that Robolectric drops when a test ends); FileProvider keeps the
     * folders of the first test that used it, and each test has folders of its own.
     */
    @Before
    public void freshProcess() {
        ReflectionHelpers.setStaticField(PersistentData.class, "instance", null);
        ReflectionHelpers.setStaticField(FunctionUtils.class, "lastClickTime", 0L);
        ReflectionHelpers.setStaticField(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(android.support.v4.content.FileProvider.class, "sCache").clear();
    }

    /** As on a phone, the screen is in touch mode: lists keep no selection. */
    @Before
    public void touchMode() {
        new Instrumentation().setInTouchMode(true);
    }

    /**
     * The app's Volley queue is static, and Volley holds back a request while one for the same
     * address is on its way until that one's reply is delivered on the main looper. A reply still
     * on its way when a test ends is never delivered there, so each test's application starts a
     * queue of its own.
     */
    @After
    public void dropRequestQueue() {
        MGNetworkRequestManager.getRequestQueue().stop();
        MGNetworkRequestManager.setRequestQueue(null);
    }

    /**
     * Past consent and guide, signed in as the seed user with this mobile: the server holds a
     * session for it and the app has saved the user and its cookie, as a login leaves them.
     */
    protected static UserModel loggedIn(String mobile) {
        State st = server.state();
        State.User u = st.users.values().stream().filter(x -> mobile.equals(x.mobile)).findFirst().get();
        State.Session s = new State.Session();
        s.sid = State.hex(16);
        s.uid = u._id;
        s.city_id = u.city_id;
        s.crts = System.currentTimeMillis() / 1000;
        synchronized (st) {
            st.sessions.put(s.sid, s);
        }
        String cookie = "sid=" + s.sid + "; Path=/; HttpOnly";
        UserModel user = new Gson().fromJson(new Gson().toJson(u), UserModel.class);
        MGNetworkCookieManager.getInstance().saveCookies(Collections.singletonMap("Set-Cookie", cookie));
        AppApplication.saveUser(user, cookie);
        PersistentData.getInstance().setPrivacyShow(true);
        PersistentData.getInstance().setGuideShow(true);
        return user;
    }

    /** No request of the app's Volley queue is on its way: each reply has reached its screen. */
    protected static boolean noRequestOnItsWay() {
        return ReflectionHelpers.<java.util.Set<?>>getField(MGNetworkRequestManager.getRequestQueue(), "mCurrentRequests").isEmpty();
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }

    /**
     * Runs the main looper through this much simulated time, one task at a time and a millisecond
     * for each, so that animations which post themselves again (the pull-to-refresh frames' scroll)
     * move on as on a device instead of spinning at one instant.
     */
    protected static void step(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + millis;
        for (;;) {
            long next = looper.getNextScheduledTaskTime().toMillis();
            if ((next == 0 && looper.isIdle()) || next > end) break;
            if (next > SystemClock.uptimeMillis()) ShadowSystemClock.advanceBy(Duration.ofMillis(next - SystemClock.uptimeMillis()));
            looper.runOneTask();
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        }
        if (end > SystemClock.uptimeMillis()) ShadowSystemClock.advanceBy(Duration.ofMillis(end - SystemClock.uptimeMillis()));
    }

    /** Like waitFor, stepping the main looper through time while replies arrive on other threads. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            step(10);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Launches the app the way the launcher does: the manifest's MAIN/LAUNCHER activity. */
    @SuppressWarnings("unchecked")
    protected static ActivityController<Activity> launchApp() throws ClassNotFoundException {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<Activity> cls = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
        return Robolectric.buildActivity(cls, launch).setup();
    }

    /** The TextView under v that shows this text, or null. */
    protected static TextView findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = findText(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    /** The next activity the app started, built and brought to the front. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " but started " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
