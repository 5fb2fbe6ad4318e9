/*
 * Exercises MainActivity and its tabs under Robolectric against the stub server. Tests watch the
 * shared Volley RequestQueue so they can tell which request URLs have finished. Each test seeds
 * the server's State or PersistentData and starts MainActivity through startMain, which keeps the
 * newest instance in main. It then polls with await until the UI or the stored data reflect the
 * server's answer. Screens the app starts are taken from main's queue of started intents: some are
 * opened as activities, others checked as WebPageActivity URLs, and permission prompts are
 * answered by feeding a result back to the asking activity.
 */
package com.talrator.gege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.mglibrary.network.MGNetworkRequestManager;
import com.android.volley.RequestQueue;
import com.jude.rollviewpager.RollPagerView;
import com.talrator.gege.config.NetConfig;
import com.talrator.gege.network.NetClient;
import com.talrator.gege.ui.activity.MainActivity;
import com.talrator.gege.ui.activity.WebPageActivity;
import com.talrator.gege.ui.adapter.GegeChoiceAdapter;
import com.talrator.gege.ui.adapter.LoopBannerAdapter;
import com.talrator.gege.ui.view.impl.ChooseCityActivity;
import com.talrator.gege.ui.view.impl.MyDeliveryActivity;
import com.talrator.gege.ui.view.impl.ScanEBoxActivity;
import com.talrator.gege.ui.view.impl.fragment.HomeFragment;
import com.talrator.gege.ui.view.impl.fragment.IMFragment;
import com.talrator.gege.ui.view.impl.fragment.MeFragment;
import com.talrator.gege.ui.view.impl.fragment.TradingFragment;
import com.talrator.gege.util.PersistentData;
import com.talrator.statistics.StatTimer;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.State;

/**
 * The main screen as login opens it: its four tabs, the version check, the Home tab filled from
 * the server, the city (located on first run or chosen), the Home action bar and the statistics
 * the screens record.
 */
public class HomeTest extends AppTestCase {

    /**
     * The signed-in account's mobile; user() finds its server record by it.
     */
    private static final String USER = "13800000001";

    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Volley may call the finished listener from its own threads while the test reads the list.
     * done() also locks it while streaming, since iterating a synchronized list is not locked on
     * its own.
     */
    private final List<String> finished = Collections.synchronizedList(new ArrayList<>());
    /**
     * Kept in a field so removeRequestFinishedListener gets the same instance that was added.
     */
    private final RequestQueue.RequestFinishedListener<Object> onFinished = r -> finished.add(r.getUrl());
    /**
     * startMain overwrites this, so open, tab and startedUrl act on the newest MainActivity.
     */
    private MainActivity main;

    @Before
    public void watchRequests() {
        MGNetworkRequestManager.getRequestQueue().addRequestFinishedListener(onFinished);
    }

    @After
    public void closeScreens() {
        MGNetworkRequestManager.getRequestQueue().removeRequestFinishedListener(onFinished);
        // Main-thread work still due runs before the screens it touches are destroyed.
        await(HomeTest::looperIdle);
        // Destroyed screens leave EventBus, so no later test's events reach them.
        for (int i = opened.size() - 1; i >= 0; i--) {
            ActivityController<?> c = opened.get(i);
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        System.clearProperty("gege.location.latitude");
        System.clearProperty("gege.location.longitude");
        System.clearProperty("gege.location.city");
    }

    /** Signed in with Wuhan as the stored city, as the app is after its first run. */
    private MainActivity openMain() {
        loggedIn(USER);
        // City id 1 is also the seeded user's city on the server, as firstRunWithoutPosition
        // checks.
        PersistentData.getInstance().setCityName("武汉");
        PersistentData.getInstance().setCityId(1);
        return startMain();
    }

    private MainActivity startMain() {
        // Built without an intent. Earlier mains stay open until closeScreens.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(c);
        main = c.get();
        return main;
    }

    private <T extends Activity> T open(Class<T> cls) {
        // Takes main's next started intent, checks its target and opens it; an earlier unread
        // start makes the check fail.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c.get();
    }

    private <T extends Fragment> T tab(Class<T> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    @SuppressWarnings("unchecked")
    private <V extends View> V home(int id) {
        // Lookups start from HomeFragment's root because the shop tab has a choose_city view too.
        return (V) tab(HomeFragment.class).getView().findViewById(id);
    }

    private String text(int id) {
        return this.<TextView>home(id).getText().toString();
    }

    private GegeChoiceAdapter choices() {
        ListView list = home(R.id.home_list_view);
        // The wrapper is peeled off without a type check, so the home list must carry a header.
        return (GegeChoiceAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private void waitHomeFilled() {
        // Each condition comes from a different reply: the choices, 5 waiting parcels and a count
        // of 1 on the first estate shortcut.
        await(() -> choices().getCount() > 0 && "5".equals(text(R.id.delivery_count))
                && "1".equals(text(R.id.txt_count_1)));
    }

    /** A tap, and the main thread's work that follows it (which also lets the next tap through). */
    private static void tap(View v) {
        // The click's result is not checked, so a view without a listener passes silently.
        v.performClick();
        idle();
    }

    private static boolean looperIdle() {
        // True when the paused main looper has nothing due at its current time.
        return shadowOf(Looper.getMainLooper()).isIdle();
    }

    private static void idle() {
        await(HomeTest::looperIdle);
    }

    private boolean done(String path) {
        synchronized (finished) {
            // Matches by substring, so a path also matches longer URLs that contain it;
            // firstRunWithoutPosition uses endsWith where that matters.
            return finished.stream().anyMatch(u -> u.contains(path));
        }
    }

    private State.User user() {
        // Throws NoSuchElementException if the server has no user with this mobile.
        return server.state().users.values().stream().filter(u -> USER.equals(u.mobile)).findFirst().get();
    }

    private String startedUrl() {
        // Like open, but only checks that the start targets WebPageActivity, and returns its URL
        // extra.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(WebPageActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra(WebPageActivity.EXTRA_WEB_URL);
    }

    private static int drawableRes(ImageView v) {
        // The resource id the drawable was created from, so an icon can be compared with
        // R.drawable values.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    // ---- 1. the main shell ----

    @Test
    public void tabsSwitchUserConfigIsKeptAndBackTwiceLeaves() throws Exception {
        JsonObject config = server.state().userConfig;
        // Set in the server's user config before the screen loads, then waited for in
        // PersistentData.
        config.addProperty("is_guoguo_close_delivery", 1);
        openMain();
        assertTrue(tab(HomeFragment.class).isVisible());
        await(() -> PersistentData.getInstance().getCloseConfig() != null);
        assertEquals(Integer.valueOf(1), PersistentData.getInstance().getCloseConfig().data.is_guoguo_close_delivery);

        tap(main.findViewById(R.id.rb_im));
        assertTrue(tab(IMFragment.class).isVisible());
        assertFalse(tab(HomeFragment.class).isVisible());
        tap(main.findViewById(R.id.rb_me));
        assertTrue(tab(MeFragment.class).isVisible());
        assertFalse(tab(IMFragment.class).isVisible());

        tap(main.findViewById(R.id.rb_home));
        assertTrue(tab(HomeFragment.class).isVisible());
        assertFalse(tab(MeFragment.class).isVisible());
        // The choice list's title posts Event.ReplaceFragmentEvent for the shop tab.
        tap(home(R.id.title_gege_choice));
        assertTrue(((RadioButton) main.findViewById(R.id.rb_fruit)).isChecked());
        assertTrue(tab(TradingFragment.class).isVisible());
        // The chosen tab is also kept in MainActivity's static current tab.
        assertEquals(MainActivity.TAB_FRUIT, MainActivity.getCurrentTab());

        // No click in the last two seconds: the first back only asks.
        Thread.sleep(2100);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.repeat_quit_confirm), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The second back comes 20 ms after the first, inside the window, and finishes the screen.
        Thread.sleep(20);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    // ---- 2. the version check ----

    @Test
    public void newerVersionIsOfferedSameVersionSaysNothing() {
        openMain();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        // The title names the newest version from the seeded init reply; the message is that
        // reply's msg field.
        assertEquals("发现新版本 2.6.0", shadowOf(offer).getTitle().toString());
        assertEquals(server.state().appInit.get("msg").getAsString(), shadowOf(offer).getMessage().toString());
        // The init reply also sets the API prefix, stored as the server URL plus /api.
        assertEquals(server.url() + "/api", PersistentData.getInstance().getAppConfig().getAPI_URL_PREFIX());

        // Same version: the stored redirect config is cleared so its return marks the init reply.
        // The latest dialog is still the first one, so nothing new was offered.
        server.state().appInit.addProperty("newest_version", "1.0.0");
        PersistentData.getInstance().setRedirectGuoguoConfig(null);
        startMain();
        await(() -> PersistentData.getInstance().getRedirectGuoguoConfig() != null);
        idle();
        assertSame(offer, ShadowAlertDialog.getLatestAlertDialog());

        // Offline the check is not made; the screen says why.
        shadowOf((ConnectivityManager) main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        startMain();
        assertEquals(main.getString(R.string.network_exception), ShadowToast.getTextOfLatestToast());
    }

    // ---- 3. the Home dashboard ----

    @Test
    public void homeShowsServerDashboardAndPagesTheChoices() {
        // Two choices a page.
        server.state().pageSize = 2;
        openMain();
        waitHomeFilled();

        // Banners
        RollPagerView banner = home(R.id.banner);
        LoopBannerAdapter banners = (LoopBannerAdapter) banner.getViewPager().getAdapter();
        assertEquals(2, banners.getRecommends().size());
        assertEquals("banner_welcome.png", banners.getRecommends().get(0).getImage());
        View page = banner.getViewPager().getChildAt(0);
        // Tapping a banner page opens WebPageActivity on one of the server's activity pages.
        tap(page);
        assertTrue(startedUrl().startsWith(server.url() + "/web/activity/"));

        // Service tiles
        tap(home(R.id.recommend_1));
        assertEquals(server.url() + "/web/fuwu/clean", startedUrl());
        tap(home(R.id.recommend_3));
        assertEquals(server.url() + "/web/fuwu/repair", startedUrl());

        // Estate shortcuts with the unread counts of their services
        assertEquals("物业通知", text(R.id.tv_1));
        assertEquals("报事报修", text(R.id.tv_2));
        assertEquals("物业缴费", text(R.id.tv_3));
        assertEquals("访客通行", text(R.id.tv_4));
        // The first shortcut's count shows, while the second's is hidden.
        assertEquals(View.VISIBLE, home(R.id.txt_count_1).getVisibility());
        assertEquals(View.GONE, home(R.id.txt_count_2).getVisibility());
        tap(home(R.id.action2));
        assertEquals(server.url() + "/estate/repair/list", startedUrl());

        // Parcels waiting, boxes stored, and the unread dot
        assertEquals("5", text(R.id.delivery_count));
        assertEquals("1", text(R.id.txt_deposit_count));
        // After messages are read, pullToRefreshLoadsHomeAgain expects ic_title_note_n in place of
        // this icon.
        assertEquals(R.drawable.ic_title_note_h, drawableRes(home(R.id.image_title_msg)));

        // Recommended list: two a page, the next page by cursor, an empty page stops it.
        GegeChoiceAdapter list = choices();
        assertEquals(2, list.getCount());
        assertEquals("有机蔬菜套餐", list.getItem(0).getTitle());
        // The footer view is fetched once and reused, since a header-wrapped adapter returns the
        // same footer object each time.
        View footer = footer();
        tap(footer);
        await(() -> list.getCount() == 3);
        assertEquals("家政保洁2小时", list.getItem(2).getTitle());
        tap(footer);
        // The empty third page removes the footer's click listener, leaving 3 items.
        await(() -> !footer.hasOnClickListeners());
        assertEquals(3, list.getCount());
        ListView listView = home(R.id.home_list_view);
        // One header precedes the choices, so position 1 + 2 is the third choice, whose URL is
        // checked.
        tap(listView.getAdapter().getView(1 + 2, null, listView));
        assertEquals(server.url() + "/web/trading/5b1500000000000000000003", startedUrl());
    }

    private View footer() {
        ListView listView = home(R.id.home_list_view);
        return listView.getAdapter().getView(listView.getAdapter().getCount() - 1, null, listView);
    }

    @Test
    public void pullToRefreshLoadsHomeAgain() {
        openMain();
        waitHomeFilled();
        State st = server.state();
        // Changed under State's lock while the server may be serving: one parcel changes state (5
        // waiting becomes 4), every message is marked read, and a new goods item for city 1 goes
        // first, making 4 choices.
        synchronized (st) {
            st.parcels.get("5b0e00000000000000000001").state = 1;
            for (State.Message m : st.messages.values()) {
                m.status = 1;
            }
            State.Goods g = new State.Goods();
            g._id = "5b1500000000000000000009";
            g.title = "当季水果礼盒";
            g.image = "goods_fruit.png";
            g.url = "/web/trading/5b1500000000000000000009";
            g.city_id = 1;
            st.goods.add(0, g);
        }
        pull(home(R.id.ptr));
        await(() -> "4".equals(text(R.id.delivery_count))
                && drawableRes(home(R.id.image_title_msg)) == R.drawable.ic_title_note_n
                && home(R.id.txt_count_1).getVisibility() == View.GONE
                && choices().getCount() == 4);
        assertEquals("当季水果礼盒", choices().getItem(0).getTitle());
    }

    /** A finger drawn down the list from its top, as a user pulls to refresh. */
    private static void pull(View v) {
        // DOWN at y 10, then twenty MOVEs 25 px and 16 ms apart reaching y 510 at 320 ms, then UP
        // at 510 at 400 ms: a 500 px drag down the middle of the view.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 20; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, 10 + i * 25, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, 510, 0));
    }

    // ---- 4. the city on first run ----

    @Test
    public void firstRunLocatesAndChoosesTheCity() {
        // A position in Beijing and the city name the locator reports; closeScreens clears all
        // three properties.
        System.setProperty("gege.location.latitude", "39.904");
        System.setProperty("gege.location.longitude", "116.407");
        System.setProperty("gege.location.city", "北京市");
        loggedIn(USER);
        // Kept so the test can check that posting the city leaves the session cookie unchanged.
        String cookie = PersistentData.getInstance().getCookie();
        startMain();
        // No city is stored, so MainActivity asks for location first.
        grantRequested(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Both the server's city_id for the user and the stored name must change, to 2 and
        // Beijing.
        await(() -> user().city_id == 2 && "北京".equals(PersistentData.getInstance().getCityName()));
        idle();
        assertEquals(2, PersistentData.getInstance().getCityId());
        assertEquals("北京", text(R.id.choose_city));
        assertEquals(cookie, PersistentData.getInstance().getCookie());
        // Home reloads for the city: its choices are Beijing's.
        await(() -> choices().getCount() == 2 && "北京烤鸭".equals(choices().getItem(1).getTitle()));
        // The shop tab follows.
        TextView shopCity = tab(TradingFragment.class).getView().findViewById(R.id.choose_city);
        assertEquals("北京", shopCity.getText().toString());
    }

    @Test
    public void firstRunWithoutPositionLeavesTheCityUnchosen() {
        // No position property is set, so locating finds nothing.
        loggedIn(USER);
        startMain();
        grantRequested(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Waits for the current-city lookup; endsWith then checks that no request to /v1/city
        // itself finished.
        await(() -> done("/v1/city/current"));
        idle();
        assertFalse(finished.stream().anyMatch(u -> u.endsWith("/v1/city")));
        assertEquals("", text(R.id.choose_city));
        assertEquals("", PersistentData.getInstance().getCityName());
        // The server keeps the seeded city 1, and nothing is stored locally.
        assertEquals(1, user().city_id);
    }

    // ---- 5. choosing a city ----

    @Test
    public void chooseCityPostsItAndUpdatesTheTabs() {
        ChooseCityActivity choose = openCitiesInShanghai();
        // The city screen asks for location when it opens.
        grantRequested(choose, Manifest.permission.ACCESS_COARSE_LOCATION);
        ListView cities = choose.findViewById(R.id.list_view);
        // Three cities are listed, the located one shows Shanghai, and the chosen one shows the
        // stored Wuhan.
        await(() -> cities.getAdapter().getCount() == 3);
        TextView located = choose.findViewById(R.id.located_city);
        await(() -> "上海".contentEquals(located.getText()));
        assertEquals(View.VISIBLE, choose.findViewById(R.id.locate).getVisibility());
        assertEquals("武汉", ((TextView) choose.findViewById(R.id.chosen_city)).getText().toString());

        // Child 1 and position 1 match only because this list has no header; position 1 is
        // Beijing.
        cities.performItemClick(cities.getChildAt(1), 1, 1);
        await(choose::isFinishing);
        // The choice reaches the server, the stored name, both tabs' city labels and Home's
        // choices.
        assertEquals(2, user().city_id);
        assertEquals("北京", PersistentData.getInstance().getCityName());
        idle();
        assertEquals("北京", text(R.id.choose_city));
        TextView shopCity = tab(TradingFragment.class).getView().findViewById(R.id.choose_city);
        assertEquals("北京", shopCity.getText().toString());
        await(() -> choices().getCount() == 2 && "北京烤鸭".equals(choices().getItem(1).getTitle()));
    }

    @Test
    public void leavingTheCityScreenBeforeItIsLocatedStopsLocating() {
        ChooseCityActivity choose = openCitiesInShanghai();
        // Drops requests finished so far, so done only sees requests that follow the grant.
        finished.clear();
        grantRequested(choose, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Controller 1 is the city screen, destroyed before any location answer, so no
        // current-city request finishes.
        opened.get(1).pause().stop().destroy();
        idle();
        assertFalse(done("/v1/city/current"));
    }

    /** Standing in Shanghai, the city screen opened from Home's city button. */
    private ChooseCityActivity openCitiesInShanghai() {
        // Stands in Shanghai while the stored city stays Wuhan.
        System.setProperty("gege.location.latitude", "31.230");
        System.setProperty("gege.location.longitude", "121.473");
        openMain();
        waitHomeFilled();
        tap(home(R.id.choose_city));
        return open(ChooseCityActivity.class);
    }

    // ---- 6. the Home action bar ----

    @Test
    public void actionBarOpensParcelsScanDepositAndSending() throws Exception {
        openMain();
        // Both configs must be loaded, since the send and parcel buttons act on them.
        await(() -> PersistentData.getInstance().getCloseConfig() != null
                && PersistentData.getInstance().getRedirectGuoguoConfig() != null);

        tap(home(R.id.my_delivery));
        open(MyDeliveryActivity.class);

        // Scan asks for the camera first.
        tap(home(R.id.scan));
        // grantRequested consumes the permission start, so the scanner is the next start.
        grantRequested(Manifest.permission.CAMERA);
        open(ScanEBoxActivity.class);

        // Deposit asks for the location.
        tap(home(R.id.deposit));
        grantRequested(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals(NetClient.kuaidiDepositUrl, startedUrl());

        // Sending: the static page while the server does not redirect to Guoguo ...
        tap(home(R.id.send_delivery));
        assertEquals(NetClient.kuaidiUrl, startedUrl());
        // ... else the Guoguo app's sending page when it is installed.
        server.state().appInit.getAsJsonObject("config").addProperty("is_redirect_guoguo", 1);
        PersistentData.getInstance().setRedirectGuoguoConfig(null);
        server.state().userConfig.addProperty("is_guoguo_close_delivery", 1);
        startMain();
        await(() -> PersistentData.getInstance().getRedirectGuoguoConfig() != null
                && Integer.valueOf(1).equals(PersistentData.getInstance().getCloseConfig().data.is_guoguo_close_delivery));
        tap(home(R.id.send_delivery));
        // With redirect on but the other app not installed, the static page still opens.
        assertEquals(NetClient.kuaidiUrl, startedUrl());
        // Once that package is installed with version code 70, the tap starts an ACTION_VIEW deep
        // link carrying the server's user id.
        PackageInfo guoguo = new PackageInfo();
        guoguo.packageName = "com.cainiao.wireless";
        guoguo.versionCode = 70;
        shadowOf(main.getPackageManager()).installPackage(guoguo);
        tap(home(R.id.send_delivery));
        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, send.getAction());
        assertEquals("cainiao://startapp/sendpackage?userid=" + user()._id + "&sourceapp=gege", send.getDataString());

        // With the parcel button closed by the user config, the moved-box page opens instead.
        tap(home(R.id.my_delivery));
        assertEquals(NetConfig.WEB_URL + "/ebox/move", startedUrl());
    }

    /** The user allows what the screen asked for; Android answers the request through the activity. */
    private void grantRequested(String permission) {
        grantRequested(main, permission);
    }

    private static void grantRequested(Activity activity, String permission) {
        // Robolectric records a permission request as a started intent with
        // ACTION_REQUEST_PERMISSIONS and the names in an extra; only the first name is checked.
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no permission asked", ask);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        assertEquals(permission, ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);
        shadowOf(activity).grantPermissions(permission);
        // The answer carries names and results in the extras the platform uses for permission
        // results, and receiveResult delivers it against the asking intent.
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{permission})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, answer);
    }

    // ---- 7. statistics ----

    @Test
    public void tabAndScreenEventsReachTheCollector() {
        // In seconds, the unit of each event's t field as find compares it.
        long since = System.currentTimeMillis() / 1000;
        openMain();
        waitHomeFilled();
        // A visit to the city screen ...
        tap(home(R.id.choose_city));
        ChooseCityActivity choose = open(ChooseCityActivity.class);
        choose.onBackPressed();
        // Controller 1 is the city screen; a full destroy follows its back press.
        opened.get(1).pause().stop().destroy();
        // ... two tab switches, and the main screen left (its stay is kept beside its tabs').
        tap(main.findViewById(R.id.rb_me));
        tap(main.findViewById(R.id.rb_fruit));
        // Pausing main ends its stay on screen.
        opened.get(0).pause();

        StatTimer.tick();
        // Polls until the two tab clicks and both screen views reach the server.
        await(() -> find(since, "ckn", "EnterPersonCenter") != null && find(since, "ckn", "EnterGGStore") != null
                && find(since, "svw", "ChooseCityActivity") != null && find(since, "svw", "MainActivity") != null);
        JsonObject tab = find(since, "ckn", "EnterPersonCenter");
        assertEquals("click", tab.get("a").getAsString());
        assertEquals("MainActivity", tab.get("ckr").getAsString());
        assertEquals("wifi", tab.get("n").getAsString());
        JsonObject visit = find(since, "svw", "ChooseCityActivity");
        assertEquals("view", visit.get("a").getAsString());
        assertTrue(visit.has("stm"));
    }

    /** The collector's event with this key and value recorded since that second. */
    private static JsonObject find(long since, String key, String value) {
        synchronized (server.state()) {
            // Reads under State's lock because the server's threads append events. The first event
            // in list order with t at or after since and the key equal to value is returned, or
            // null if there is none.
            for (JsonObject e : server.state().statEvents) {
                if (e.get("t").getAsLong() >= since && e.has(key) && value.equals(e.get(key).getAsString())) {
                    return e;
                }
            }
        }
        return null;
    }
}
