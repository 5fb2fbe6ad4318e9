/*
 * Drives the app under Robolectric to check push handling, link routing, the message detail
 * screen, the web page screen with its JavaScript bridges, and customer service, against the stub
 * server reached through AppTestCase's server field. Each test logs a user in with loggedIn,
 * builds screens from the intents they start, and reads those intents in start order with
 * nextIntent. Robolectric's main looper is paused, so every helper that fires an event idles it
 * afterwards, letting posted work run before the next assertion. Work done off the main thread,
 * such as server calls, is awaited with waitFor or a fixed sleep.
 */
package com.talrator.gege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.talrator.gege.config.NetConfig;
import com.talrator.gege.network.NetClient;
import com.talrator.gege.network.model.rsp.UserModel;
import com.talrator.gege.ui.activity.ChooseBoardActivity;
import com.talrator.gege.ui.activity.DeliveryStateActivity;
import com.talrator.gege.ui.activity.LockActivity;
import com.talrator.gege.ui.activity.MainActivity;
import com.talrator.gege.ui.activity.MsgDetailActivity;
import com.talrator.gege.ui.activity.PreviewActivity;
import com.talrator.gege.ui.activity.SearchDeliveryActivity;
import com.talrator.gege.ui.activity.SettingActivity;
import com.talrator.gege.ui.activity.TradingActivity;
import com.talrator.gege.ui.activity.TransparentActivity;
import com.talrator.gege.ui.activity.WebPageActivity;
import com.talrator.gege.ui.view.impl.IMDetailActivity;
import com.talrator.gege.ui.view.impl.LoginActivity;
import com.talrator.gege.ui.view.impl.OpenEBoxListActivity;
import com.talrator.gege.ui.view.impl.SendAfterSalesActivity;
import com.talrator.gege.ui.view.impl.SendRepairsActivity;
import com.talrator.gege.util.PersistentData;
import com.talrator.gege.util.helper.MogeJsInterface;
import com.talrator.gege.util.helper.UIHelper;
import com.talrator.gege.util.helper.WebJsInterface;
import com.m7.imkfsdk.chat.ChatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import androidx.test.platform.app.InstrumentationRegistry;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import stubserver.State;

/** Push messages, links, message detail, web pages and their JavaScript bridges, customer service. */
public class LinksTest extends AppTestCase {

    /**
     * The account most tests log in as; the logout test logs a second account in afterwards.
     */
    private static final String U1 = "13800000001";
    /**
     * A message id that the stub server's state holds, used both inside links and to read that
     * message back.
     */
    private static final String MSG_1 = "5b1100000000000000000001";

    /**
     * The application every helper broadcasts from, starts screens from and reads started intents
     * from.
     */
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Sends the broadcast the push SDK sends to the app's receiver (extra JSON as the SDK passes it). */
    private static void push(String action, String extraJson) {
        // The package category and explicit package give the broadcast the SDK's shape, and
        // setPackage limits delivery to this app's own receivers.
        Intent intent = new Intent(action);
        intent.addCategory(app().getPackageName());
        intent.setPackage(app().getPackageName());
        intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 1);
        // With a null extra, EXTRA_EXTRA is left out entirely, as for the splash tests' received
        // notifications.
        if (extraJson != null) {
            intent.putExtra(JPushInterface.EXTRA_EXTRA, extraJson);
        }
        app().sendBroadcast(intent);
        // sendBroadcast only queues delivery on the paused looper; idling runs the receiver and
        // whatever it posts, so its started screen is ready to read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user taps a push notification whose extra carries this link; the screens it opens are built. */
    private static MainActivity openPushedLink(String url) {
        // The url is pasted into the JSON unescaped, so it must hold no quote or backslash.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"url\":\"" + url + "\"}");
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(TransparentActivity.class.getName(), started.getComponent().getClassName());
        // Building from the started intent passes on its extras; setup runs create, start and
        // resume, during which the transparent screen starts MainActivity, which next returns.
        Activity transparent = Robolectric.buildActivity(TransparentActivity.class, started).setup().get();
        return next(transparent, MainActivity.class);
    }

    /** Calls a page's bridge method as the WebView does: on its own JavaBridge thread. */
    private static void fromPage(Runnable call) throws InterruptedException {
        // An exception on another thread would not fail the test, so it is kept here and rethrown
        // as an AssertionError on the test thread after join.
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread bridge = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable t) {
                failure.set(t);
            }
        }, "JavaBridge");
        bridge.start();
        // Joining first means anything the bridge method posted to the main looper is already
        // queued when the idle below drains it.
        bridge.join();
        if (failure.get() != null) {
            throw new AssertionError(failure.get());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The WebView finishes loading its current address: the client callbacks it makes. */
    private static void pageLoaded(WebView web) {
        // Plays one successful load on the screen's own clients in the order a real load makes
        // them: started, progress 100, title (the url, as there is no page), finished; the header
        // checks in the tests read the screen only after this.
        ShadowWebView shadow = shadowOf(web);
        String url = web.getUrl();
        shadow.getWebViewClient().onPageStarted(web, url, null);
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        shadow.getWebChromeClient().onReceivedTitle(web, url);
        shadow.getWebViewClient().onPageFinished(web, url);
        shadow.performSuccessfulPageLoadClientCallbacks();
        // Runs whatever the callbacks posted to the main thread, such as header changes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pops the oldest unread started intent, or null when none are left; each call consumes one,
     * so tests must read starts in the order they happened.
     */
    private static Intent nextIntent() {
        return shadowOf(app()).getNextStartedActivity();
    }

    private static void assertStarted(Class<?> cls, Intent intent) {
        // The null check comes first so a missing start fails with the expected class name instead
        // of a NullPointerException on getComponent.
        assertNotNull("expected " + cls.getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    /**
     * Logs in the default account, builds the main screen and clicks the given tab button,
     * returning the screen with the started-intent queue emptied.
     */
    private static MainActivity mainAt(int tabButton) {
        loggedIn(U1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tabButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The empty loop just consumes the queue, so later nextIntent calls see only what the test
        // itself starts.
        while (nextIntent() != null) {
            // drop what the tabs started on their own
        }
        return main;
    }

    // ---- 1. push messages ----

    @Test
    public void openedNotificationOpensItsLinkWhenLoggedIn() {
        loggedIn(U1);
        MainActivity main = openPushedLink("moge://delivery?order_id=P100");
        // a delivery link from a message opens the message page first, then the delivery on top
        Intent delivery = nextIntent();
        assertStarted(DeliveryStateActivity.class, delivery);
        // The delivery screen gets the order id taken from the link's query and a from_push flag
        // set to true.
        assertEquals("P100", delivery.getStringExtra("order_id"));
        assertTrue(delivery.getBooleanExtra("from_push", false));
        Intent messages = nextIntent();
        assertStarted(WebPageActivity.class, messages);
        // The message list is a web page screen at the trading message address.
        assertEquals(NetClient.tradingMessageUrl, messages.getStringExtra(WebPageActivity.EXTRA_WEB_URL));
        // the link opens once, not again when the main screen resumes later
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        for (Intent started; (started = nextIntent()) != null; ) {
            assertNull(started.getComponent());
        }
    }

    @Test
    public void openedNotificationWithoutLinkOpensTheMainScreen() {
        loggedIn(U1);
        // The extra has a msg_id but no url, so the transparent screen gets no EXTRA_URL and goes
        // straight to the main screen.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"msg_id\":\"1\"}");
        Intent started = nextIntent();
        assertStarted(TransparentActivity.class, started);
        assertNull(started.getStringExtra(TransparentActivity.EXTRA_URL));
        next(Robolectric.buildActivity(TransparentActivity.class, started).setup().get(), MainActivity.class);
    }

    @Test
    public void pushWhileLoggedOutOpensNothing() {
        // Clearing the user info logs out; even a received message with a link still starts the
        // transparent screen, which must finish at once and start nothing.
        PersistentData.getInstance().setUserInfo(null);
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"url\":\"moge://gglock\"}");
        Intent started = nextIntent();
        assertStarted(TransparentActivity.class, started);
        Activity transparent = Robolectric.buildActivity(TransparentActivity.class, started).setup().get();
        assertTrue(transparent.isFinishing());
        assertNull(nextIntent());
    }

    @Test
    public void pushComesBackForTheNextUserAfterLogout() throws Exception {
        // Logs out through the UI: Me tab, settings, logout, then the confirm dialog's positive
        // button, which lands on the login screen.
        MainActivity main = mainAt(R.id.rb_me);
        main.findViewById(R.id.txt_setting).performClick();
        SettingActivity settings = next(main, SettingActivity.class);
        settings.findViewById(R.id.btn_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        next(settings, LoginActivity.class);
        UserModel next = loggedIn("13800000002");
        // Starting the main screen for the second account is what the alias check below relies on:
        // the push alias must be the new user's id, not the old one's.
        Robolectric.buildActivity(MainActivity.class).setup();

        // Posts a notification with a title, a text and a link extra through the push interface; a
        // positive id means it was posted.
        int id = JPushInterface.receiveNotification(app(), "门禁", "门禁已开通", "{\"url\":\"moge://gglock\"}");
        assertTrue(id > 0);
        assertEquals(next.get_id(), JPushInterface.getAlias(app()));
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under the JPush tag and its id, and sending its content
        // intent stands in for the user's tap.
        shadowOf(notifications).getNotification("JPush", id).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Activity transparent = Robolectric.buildActivity(TransparentActivity.class, nextIntent()).setup().get();
        next(transparent, MainActivity.class);
        // After the main screen is rebuilt for the new user, the link in the notification still
        // opens the lock screen.
        assertStarted(LockActivity.class, nextIntent());
    }

    // ---- 3. splash refresh on push ----

    @Test
    public void receivedNotificationRefreshesSplashOncePerWindow() throws Exception {
        loggedIn(U1);
        PersistentData data = PersistentData.getInstance();
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, null);
        // The first received notification fetches the splash info and its image in the background;
        // waitFor polls until both exist.
        waitFor(() -> data.getSplashInfo() != null && data.loadSplashImage(app()) != null);
        assertEquals("splash_spring.png", data.getSplashInfo().data.image);
        // The time of the last splash check is recorded and must be positive, which the throttle
        // below compares against.
        long checked = data.getSplashLastCheck();
        assertTrue(checked > 0);

        // a new ad on the server is not asked for again within the throttle window
        State st = server.state();
        // The stub server now offers a different splash image, so any new request would change the
        // stored info.
        st.seedImages.add("splash_summer.png");
        st.loading.addProperty("image", "splash_summer.png");
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, null);
        // In the throttled case there is nothing to wait for, so a short sleep gives a stray
        // background fetch time to happen before checking that the check time and the image name
        // are unchanged.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(checked, data.getSplashLastCheck());
        assertEquals("splash_spring.png", data.getSplashInfo().data.image);

        // after the window the new ad is fetched and its image downloaded over the cached one
        Bitmap marker = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        data.saveSplashImage(app(), marker);
        // Zeroing the stored check time puts the throttle window in the past, so the next push
        // checks again.
        rewindSplashCheck();
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, null);
        waitFor(() -> data.loadSplashImage(app()).getWidth() == 64);
        assertEquals("splash_summer.png", data.getSplashInfo().data.image);

        // an unchanged ad whose image is cached downloads nothing
        data.saveSplashImage(app(), marker);
        rewindSplashCheck();
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, null);
        // A positive check time shows the check ran; the sleep then lets any download finish, and
        // the width still being 8 proves none was made for an unchanged ad.
        waitFor(() -> data.getSplashLastCheck() > 0);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, data.loadSplashImage(app()).getWidth());

        // the next start shows it
        ImageView splash = launchApp().get().findViewById(R.id.img_bg);
        assertNotNull(((BitmapDrawable) splash.getDrawable()).getBitmap());
    }

    private static void rewindSplashCheck() {
        // commit writes synchronously, unlike apply, so the zeroed time is stored before the next
        // push reads it.
        app().getSharedPreferences("persistentData", 0).edit().putLong("splash_last_check", 0).commit();
    }

    // ---- 2. links ----

    @Test
    public void linksReachTheirScreens() throws Exception {
        MainActivity main = mainAt(R.id.rb_home);
        // An ordinary http address on the stub server, which must open in the web page screen with
        // itself as its address.
        String web = server.url() + "/web/activity/spring";
        // Each row holds a link, the screen it must start, the extra to check (null to skip) and
        // that extra's value; for example the trading detail link with id G1 must start
        // TradingActivity with startUrl set to the web base address plus /trading/G1.
        Object[][] links = {
                {"1000000001", SearchDeliveryActivity.class, "number", "1000000001"},
                {"moge://delivery/search?number=SF1", SearchDeliveryActivity.class, "number", "SF1"},
                {"moge://delivery?order_id=P1", DeliveryStateActivity.class, "order_id", "P1"},
                {"moge://gglock", LockActivity.class, null, null},
                {"moge://forum/topic?bid=B1&tid=T1", IMDetailActivity.class, "TOPIC_ID", "T1"},
                {"moge://delivery/open/qrcode?args=A1", OpenEBoxListActivity.class, "OPEN_EBOX_ARGS", "A1"},
                {"moge://trading/detail?trading_id=G1", TradingActivity.class, "startUrl", NetConfig.WEB_BASE_URL + "/trading/G1"},
                {"moge://trading/order?order_id=O1", WebPageActivity.class, "WEB_URL", NetConfig.WEB_BASE_URL + "/trading/order/O1"},
                {"moge://board/choose", ChooseBoardActivity.class, null, null},
                {"moge://message", WebPageActivity.class, "WEB_URL", NetClient.tradingMessageUrl},
                {"moge://message/detail?id=" + MSG_1, MsgDetailActivity.class, "msg_id", MSG_1},
                {"moge://customer/service", ChatActivity.class, null, null},
                {web, WebPageActivity.class, "WEB_URL", web},
                {"no link at all", WebPageActivity.class, "WEB_URL", "no link at all"},
        };
        // Each link's start is read right after opening it, so a link that started a second screen
        // would leave it for the next row, which would then fail.
        for (Object[] link : links) {
            UIHelper.openUrl(main, (String) link[0]);
            Intent intent = nextIntent();
            assertStarted((Class<?>) link[1], intent);
            if (link[2] != null) {
                // The link is the assertion message, so a failure names the row.
                assertEquals((String) link[0], link[3], intent.getStringExtra((String) link[2]));
            }
        }

        // tabs: the main screen comes to the front on the tab the link names, the boards tab on the
        // user's board (with none yet, it would ask for one)
        waitFor(() -> !PersistentData.getInstance().getBoardId().isEmpty());
        // Pairs of link and tab index; starting on home, each link names a tab other than the one
        // shown before it (home, me, forum, trading, home), so every switch is visible.
        String[][] tabs = {{"moge://me", "3"}, {"moge://forum", "1"}, {"moge://trading", "2"}, {"moge://home", "0"}};
        for (String[] tab : tabs) {
            UIHelper.openUrl(main, tab[0]);
            // The link must reach the running main screen rather than create a new one, and that
            // screen must then show the named tab.
            assertSame(tab[0], main, front(main, nextIntent()));
            assertEquals(tab[0], Integer.parseInt(tab[1]), shownTab(main));
        }
        // the same link through a push: the running main screen takes it and shows the tab
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"url\":\"moge://me\"}");
        Activity transparent = Robolectric.buildActivity(TransparentActivity.class, nextIntent()).setup().get();
        assertSame(main, front(main, shadowOf(transparent).getNextStartedActivity()));
        assertSame(main, front(main, nextIntent()));
        assertEquals(MainActivity.TAB_ME, shownTab(main));
        // a moge link to no known page opens nothing
        UIHelper.openUrl(main, "moge://nowhere");
        assertNull(nextIntent());
    }

    /**
     * The MainActivity that gets the intent, as Android picks it: the running one when the launch
     * mode or the intent's flags bring it to the front, else a new one.
     */
    private static MainActivity front(MainActivity running, Intent intent) throws Exception {
        // The launch mode comes from the manifest through the package manager; without singleTask
        // and without FLAG_ACTIVITY_CLEAR_TOP a new instance is built from the intent.
        assertStarted(MainActivity.class, intent);
        int mode = app().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        if (mode != ActivityInfo.LAUNCH_SINGLE_TASK && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0) {
            return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        }
        // Otherwise the running screen is paused, gets the intent through onNewIntent and resumes,
        // the order in which Android hands a new intent to a resumed activity.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(running);
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(running, intent);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(running);
        return running;
    }

    /** The tab this MainActivity shows: the index of its tab fragment that is not hidden. */
    private static int shownTab(MainActivity main) {
        // Assumes the fragment manager lists the tab fragments at indexes TAB_HOME through TAB_ME
        // in tab order; the first one that is not hidden wins, and -1 means all are hidden.
        java.util.List<android.support.v4.app.Fragment> fragments = main.getSupportFragmentManager().getFragments();
        for (int i = MainActivity.TAB_HOME; i <= MainActivity.TAB_ME; i++) {
            if (!fragments.get(i).isHidden()) return i;
        }
        return -1;
    }

    // ---- 4. message detail ----

    @Test
    public void messageDetailShowsMessageAndMarksItReadOnLeaving() {
        loggedIn(U1);
        // The pushed link opens the main screen, which then starts the message detail screen for
        // the given id.
        MainActivity main = openPushedLink("moge://message/detail?id=" + MSG_1);
        MsgDetailActivity detail = next(main, MsgDetailActivity.class);
        TextView title = detail.findViewById(R.id.txt_title);
        // The title is filled in once the message arrives from the server, so the test waits for
        // it before comparing with the stored message.
        waitFor(() -> title.getText().length() > 0);
        State.Message msg = server.state().messages.get(MSG_1);
        assertEquals(msg.title, title.getText().toString());
        assertEquals(msg.content, ((TextView) detail.findViewById(R.id.txt_content)).getText().toString());
        // The message's crts is in seconds; times 1000 gives milliseconds, formatted in the
        // default time zone as the screen must show it.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(msg.crts * 1000)),
                ((TextView) detail.findViewById(R.id.txt_time)).getText().toString());
        // The message is still unread while its detail is open; leaving marks it read on the
        // server, which happens in the background, hence the waitFor.
        assertEquals(0, msg.status);

        detail.findViewById(R.id.fl_back).performClick();
        assertTrue(detail.isFinishing());
        waitFor(() -> msg.status == 1);
    }

    // ---- 5. the web page screen ----

    @Test
    public void specialPagesGetTheirButtonsAndAddresses() {
        // Me tab: the balance opens the recharge logs with a recharge button
        MainActivity main = mainAt(R.id.rb_me);
        // The balance opens the recharge logs with header type 2; the page's address is loaded
        // into the web view when the screen is built.
        main.findViewById(R.id.balance).performClick();
        Intent intent = nextIntent();
        assertEquals(2, intent.getIntExtra(WebPageActivity.EXTRA_HEADER_TYPE, 0));
        WebPageActivity recharge = Robolectric.buildActivity(WebPageActivity.class, intent).setup().get();
        WebView web = recharge.findViewById(R.id.web_view);
        assertEquals(NetClient.rechargeLogsUrl, shadowOf(web).getLastLoadedUrl());
        // The right header label appears only once the page has loaded, and clicking it loads the
        // recharge address into the same view.
        pageLoaded(web);
        assertEquals("充值", rightText(recharge));
        recharge.findViewById(R.id.fl_header_right).performClick();
        assertEquals(NetClient.rechargeUrl, shadowOf(web).getLastLoadedUrl());

        // the point market gets the rule button
        main.findViewById(R.id.rl_integration).performClick();
        WebPageActivity points = Robolectric.buildActivity(WebPageActivity.class, nextIntent()).setup().get();
        web = points.findViewById(R.id.web_view);
        assertEquals(NetClient.integrationUrl, shadowOf(web).getLastLoadedUrl());
        pageLoaded(web);
        assertEquals(View.VISIBLE, points.findViewById(R.id.fl_header_right).getVisibility());
        points.findViewById(R.id.fl_header_right).performClick();
        assertEquals(NetClient.integrationRuleUrl, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void depositPagesGetTheirButtonsAndAddresses() {
        // The deposit flow runs with both location permissions already granted.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = mainAt(R.id.rb_home);
        main.findViewById(R.id.deposit).performClick();
        Intent intent = nextIntent();
        // The deposit entry marks its intent with the deposit URL type, which makes the screen
        // load the deposit address.
        assertEquals(WebPageActivity.TYPE_DEPOSIT, intent.getIntExtra(WebPageActivity.EXTRA_URL_TYPE, 0));
        WebPageActivity deposit = Robolectric.buildActivity(WebPageActivity.class, intent).setup().get();
        WebView web = deposit.findViewById(R.id.web_view);
        assertEquals(NetClient.kuaidiDepositUrl, shadowOf(web).getLastLoadedUrl());
        pageLoaded(web);

        // the user follows the page's links; an unfinished deposit order has a help button
        tapLink(web, NetConfig.WEB_URL + "/kuaidi/deposit/order/D1");
        assertEquals(deposit.getString(R.string.help), rightText(deposit));
        deposit.findViewById(R.id.fl_header_right).performClick();
        assertEquals(NetClient.kuaidiDepositHelpUrl, shadowOf(web).getLastLoadedUrl());

        // the deposit list has a booking button, which opens the booking page
        tapLink(web, NetClient.DEPOSIT_LIST_URL);
        assertEquals(deposit.getString(R.string.deposit_book), rightText(deposit));
        deposit.findViewById(R.id.fl_header_right).performClick();
        assertEquals(NetClient.kuaidiDepositBookingUrl, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void pageRefreshesWhenAskedAndBacksThroughItsHistory() {
        // a plain page does not follow a pull
        MainActivity main = mainAt(R.id.rb_me);
        // The coupons page is not refreshable, so dragging it leaves the content where it was.
        main.findViewById(R.id.coupon).performClick();
        WebPageActivity coupons = Robolectric.buildActivity(WebPageActivity.class, nextIntent()).setup().get();
        PtrFrameLayout frame = coupons.findViewById(R.id.ptr);
        assertEquals(0, pull(frame));

        // the orders page is refreshable: a pull reloads it
        main.findViewById(R.id.order).performClick();
        WebPageActivity orders = Robolectric.buildActivity(WebPageActivity.class, nextIntent()).setup().get();
        WebView web = orders.findViewById(R.id.web_view);
        assertEquals(NetClient.tradingOrderUrl, shadowOf(web).getLastLoadedUrl());
        frame = orders.findViewById(R.id.ptr);
        // On the orders page the content follows the drag; lifting the finger at the bottom of the
        // drag then reloads the web view exactly once.
        assertTrue(pull(frame) > 0);
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 800, 0));
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // (the frame's scroll back runs on frames this test does not play)

        // back steps through the page's history, then closes it
        shadowOf(web).setCanGoBack(true);
        orders.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(orders.isFinishing());
        shadowOf(web).setCanGoBack(false);
        orders.onBackPressed();
        assertTrue(orders.isFinishing());
    }

    /** The user drags the page down (without letting go); returns how far the content followed. */
    private static int pull(PtrFrameLayout frame) {
        // The finger goes down at y 10 and moves in 40-pixel steps to y 800, twenty moves, with
        // the event time equal to y so moves are 40 ms apart; no up event is sent, so the content
        // stays pulled.
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 800; y += 40) {
            frame.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        // The content view's top is how far it moved down, 0 when the frame ignored the drag.
        return frame.getContentView().getTop();
    }

    /** A link tapped in the page goes through the page's client, which loads it in the same view. */
    private static void tapLink(WebView web, String url) {
        // Marking the hit test as an anchor with this url makes the load look like a tapped link;
        // the client must handle it itself, return true and load the url into the same view.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, url));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null when the right header label is hidden, so a test expecting a label fails with
     * null rather than stale text.
     */
    private static String rightText(Activity activity) {
        TextView right = activity.findViewById(R.id.txt_headerRight);
        return right.getVisibility() == View.VISIBLE ? right.getText().toString() : null;
    }

    @Test
    public void pageLinksGoToDialerRouterOrOtherApps() {
        loggedIn(U1);
        WebPageActivity page = openWebPage(NetClient.kuaidiUrl);
        WebView web = page.findViewById(R.id.web_view);
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();

        // tel: asks for the call permission, confirms, then opens the dialer
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:400-800-1234"));
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        // The grant is recorded on the shadow and the permission result is then delivered by hand,
        // as the framework would after the user allows it.
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        page.onRequestPermissionsResult(102, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Confirming the dialog opens the dialer with the same tel: address, read from the page's
        // own started intents.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-800-1234", dial.getDataString());

        // moge: goes to the router, another scheme to the app that takes it
        assertTrue(client.shouldOverrideUrlLoading(web, "moge://gglock"));
        assertStarted(LockActivity.class, nextIntent());
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://dl/scan"));
        Intent other = nextIntent();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals("weixin://dl/scan", other.getDataString());
    }

    private static WebPageActivity openWebPage(String url) {
        // Opens a plain web page from the application context, then builds the screen that start
        // created.
        UIHelper.openPlainWebPage(app(), url);
        return Robolectric.buildActivity(WebPageActivity.class, nextIntent()).setup().get();
    }

    @Test
    public void mogeBridgeAnswersThePage() throws Exception {
        UserModel user = loggedIn(U1);
        WebPageActivity page = openWebPage(NetClient.tradingUrl);
        // The bridge is looked up under the name the screen registers it with, and each call runs
        // on a page thread through fromPage.
        MogeJsInterface moge = (MogeJsInterface) shadowOf((WebView) page.findViewById(R.id.web_view))
                .getJavascriptInterface(MogeJsInterface.interfaceName);
        AtomicReference<Object> answer = new AtomicReference<>();
        fromPage(() -> answer.set(moge.getUserId()));
        assertEquals(user.get_id(), answer.get());
        // The app's own package counts as installed and an unknown package does not; the version
        // asked for the app's own package must be 1.
        fromPage(() -> answer.set(moge.isAppInstalled(app().getPackageName())));
        assertEquals(true, answer.get());
        fromPage(() -> answer.set(moge.isAppInstalled("com.example.not.installed")));
        assertEquals(false, answer.get());
        fromPage(() -> answer.set(moge.getAppVersionByPkgName(app().getPackageName())));
        assertEquals(1, answer.get());
        // openView hands any address to other apps as a view intent.
        fromPage(() -> moge.openView("guoguo://go/home_page"));
        Intent view = nextIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("guoguo://go/home_page", view.getDataString());
    }

    @Test
    public void webBridgeOpensScreensAndAnswersLocation() throws Exception {
        loggedIn(U1);
        WebPageActivity page = openWebPage(NetClient.repairListUrl);
        WebView web = page.findViewById(R.id.web_view);
        // The screen registers this second bridge under the name JSInterface.
        WebJsInterface js = (WebJsInterface) shadowOf(web).getJavascriptInterface("JSInterface");

        // The location used for the page comes from these system properties; the finally clears
        // them so the next call and later tests see no location.
        System.setProperty("gege.location.latitude", "30.5");
        System.setProperty("gege.location.longitude", "114.25");
        System.setProperty("gege.location.city", "武汉");
        try {
            fromPage(() -> js.getGeoLocationCurrentPosition("onLocated"));
            // The callback is called with code 0, an empty message, longitude before latitude with
            // six decimals (114.25 becomes 114.250000) and the city.
            assertEquals("javascript:onLocated(0,'',114.250000,30.500000,'武汉')", shadowOf(web).getLastLoadedUrl());
        } finally {
            System.clearProperty("gege.location.latitude");
            System.clearProperty("gege.location.longitude");
            System.clearProperty("gege.location.city");
        }
        // With the properties cleared no location is found, so the callback gets code 1 and a
        // failure message.
        fromPage(() -> js.getGeoLocationCurrentPosition("onLocated"));
        assertTrue(shadowOf(web).getLastLoadedUrl(),
                shadowOf(web).getLastLoadedUrl().startsWith("javascript:onLocated(1,'定位失败',"));

        // The bridge also opens the repair form, the after-sales form with the order id, and the
        // picture preview; for two pictures and position 1 the preview gets both urls and starts
        // at b.png.
        fromPage(js::callReportRepair);
        assertStarted(SendRepairsActivity.class, nextIntent());
        fromPage(() -> js.afterSales("O100"));
        Intent afterSales = nextIntent();
        assertStarted(SendAfterSalesActivity.class, afterSales);
        assertEquals("O100", afterSales.getStringExtra(SendAfterSalesActivity.EXTRA_ORDER_ID));
        fromPage(() -> js.previewPic(new String[]{"a.png", "b.png"}, 1));
        Intent preview = nextIntent();
        assertStarted(PreviewActivity.class, preview);
        assertEquals(1, preview.getIntExtra("PHOTO_POSITION", 0));
        assertEquals("b.png", preview.getStringArrayListExtra("PHOTO_URLS").get(1));
    }

    // ---- 6. customer service ----

    @Test
    public void customerServiceOpensHelpPageAndChat() throws Exception {
        MainActivity main = mainAt(R.id.rb_me);
        // The help entry on the Me tab opens the customer service page in the web page screen.
        main.findViewById(R.id.txt_help).performClick();
        Intent intent = nextIntent();
        assertEquals(NetClient.customerServiceUrl, intent.getStringExtra(WebPageActivity.EXTRA_WEB_URL));
        WebPageActivity help = Robolectric.buildActivity(WebPageActivity.class, intent).setup().get();
        WebJsInterface js = (WebJsInterface) shadowOf((WebView) help.findViewById(R.id.web_view))
                .getJavascriptInterface("JSInterface");
        // startOnlineService called from the page opens the chat screen, which must show the
        // online service title somewhere in its window.
        fromPage(js::startOnlineService);
        ChatActivity chat = next(help, ChatActivity.class);
        assertNotNull(findText(chat.getWindow().getDecorView(), "在线客服"));
    }
}
