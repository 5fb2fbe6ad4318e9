/*
 * Robolectric tests that drive the app from launch through the consent dialog, the guide, SMS-code
 * login, automatic sign-in, settings and logout. Each test checks the started intents, the fields
 * saved in PersistentData, the SDK start-up and the stub server's State of codes, sessions and
 * users. The inherited launchApp, next, waitFor, loggedIn and server are used with the local
 * helpers. Those helpers idle the main looper after each click, so work posted by a handler has
 * run before the next assertion. Tests that need the login screen set the consent and guide flags
 * first, so the launch routes straight to login.
 */
package com.talrator.gege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.talrator.gege.network.model.rsp.SplashInfo;
import com.talrator.gege.network.model.rsp.UserModel;
import com.talrator.gege.ui.activity.AboutActivity;
import com.talrator.gege.ui.activity.AccountCancellationActivity;
import com.talrator.gege.ui.activity.GuideActivity;
import com.talrator.gege.ui.activity.MainActivity;
import com.talrator.gege.ui.activity.SettingActivity;
import com.talrator.gege.ui.activity.WebPageActivity;
import com.talrator.gege.ui.view.impl.LoginActivity;
import com.talrator.gege.ui.view.impl.fragment.FirstGuideFragment;
import com.talrator.gege.ui.view.impl.fragment.FourthGuideFragment;
import com.talrator.gege.ui.view.impl.fragment.SecondGuideFragment;
import com.talrator.gege.ui.view.impl.fragment.ThirdGuideFragment;
import com.talrator.gege.util.PersistentData;
import com.talrator.statistics.MGStatService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;
import stubserver.State;

/** [start] The start and the account: consent, splash, guide, login, automatic sign-in, logout. */
public class StartAccountTest extends AppTestCase {
    private static final String PHONE = "13800000001";
    private static final String NEW_PHONE = "13912345678";

    // ---- first start: consent, SDKs, routing, guide ----

    @Test
    public void firstStartAgreeStartsSdksThenGuideThenLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the name first means the later "gege" check can only pass if agreeing to the
        // consent set it.
        MGStatService.getInstance().setAppName(null);
        Activity splash = launchApp().get();
        // Before consent the map SDK has not been given the application and the stat service has
        // no app name, so the SDKs start only on agreement.
        assertNotSame(app, SDKInitializer.getContext());
        assertNull(MGStatService.getInstance().getAppName());
        Dialog consent = ShadowDialog.getLatestDialog();
        // click idles the looper, so the SDK start-up triggered by agreeing has finished before
        // the checks below.
        click(consent.findViewById(R.id.positiveButton));

        assertFalse(consent.isShowing());
        assertTrue(PersistentData.getInstance().isPrivacyShow());
        assertSame(app, SDKInitializer.getContext());
        // The push SDK's start is seen through the broadcast the app sent with the registration-id
        // action.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> JPushInterface.ACTION_REGISTRATION_ID.equals(i.getAction())));
        assertEquals("gege", MGStatService.getInstance().getAppName());

        // next returns the screen the splash started as a GuideActivity, and the splash must be
        // finishing behind it.
        GuideActivity guide = next(splash, GuideActivity.class);
        assertTrue(splash.isFinishing());
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        assertEquals(4, pager.getAdapter().getCount());
        Class<?>[] pages = {FirstGuideFragment.class, SecondGuideFragment.class, ThirdGuideFragment.class,
                FourthGuideFragment.class};
        for (int i = 0; i < 4; i++) {
            // Each of the four pages is checked by class in order, through the adapter's getItem
            // for that index.
            assertSame(pages[i], ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i).getClass());
        }
        click(guide.findViewById(R.id.img_skip));
        next(guide, LoginActivity.class);
        assertTrue(guide.isFinishing());

        // the next start asks nothing and shows no guide: logged out goes to login
        int dialogs = ShadowDialog.getShownDialogs().size();
        // The count taken just before this launch lets the check below prove that the second start
        // adds exactly one dialog.
        Activity again = launchApp().get();
        next(again, LoginActivity.class);
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size()); // the login screen's terms alone
    }

    @Test
    public void guideLastPageHidesSkipAndItsBeginButtonOpensLogin() throws Exception {
        // Only the consent flag is set, so the launch skips the dialog but still routes to the
        // guide.
        PersistentData.getInstance().setPrivacyShow(true);
        GuideActivity guide = next(launchApp().get(), GuideActivity.class);
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        // Index 3 is the fourth and last page, reached without animation. Idling lets its fragment
        // create a view, so getView below is not null.
        pager.setCurrentItem(3, false);
        idle();
        View last = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(3).getView();
        assertEquals(View.GONE, last.findViewById(R.id.img_skip).getVisibility());
        click(last.findViewById(R.id.bt_begin));
        next(guide, LoginActivity.class);
    }

    @Test
    public void refusingConsentClosesTheAppAndAsksAgainNextTime() throws Exception {
        Activity splash = launchApp().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        // The negative button refuses the consent.
        click(consent.findViewById(R.id.negativeButton));

        assertTrue(splash.isFinishing());
        assertFalse(PersistentData.getInstance().isPrivacyShow());
        assertNotSame(RuntimeEnvironment.getApplication(), SDKInitializer.getContext());
        // After a refusal no screen is started and the consent flag stays false.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        launchApp();
        Dialog again = ShadowDialog.getLatestDialog();
        // A new dialog instance shows on the next launch, because the refusal was not saved.
        assertNotSame(consent, again);
        assertTrue(again.isShowing());
    }

    @Test
    public void cachedSplashShowsForItsWaitTimeOnlyInsideItsWindow() throws Exception {
        PersistentData data = PersistentData.getInstance();
        data.setPrivacyShow(true);
        data.setGuideShow(true);
        Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        data.saveSplashImage(RuntimeEnvironment.getApplication(), image);
        // Splash timestamps are in seconds, so milliseconds are divided by 1000. The window below
        // opens 60 s ago and closes in an hour, with a 3000 ms wait.
        long now = System.currentTimeMillis() / 1000;
        SplashInfo info = new SplashInfo();
        info.data = new SplashInfo.DataBean();
        info.data.image = "splash.jpg";
        info.data.start_ts = (int) now - 60;
        info.data.end_ts = (int) now + 3600;
        info.data.wait_time = 3000;
        data.setSplashInfo(info);

        Activity splash = launchApp().get();
        assertNotNull(((ImageView) splash.findViewById(R.id.img_bg)).getDrawable());
        // After 2900 ms of the 3000 ms wait nothing has started yet. Another 200 ms brings the
        // total to 3100 ms, past the wait, so login starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        next(splash, LoginActivity.class);

        // outside its window the splash is not shown and the app goes on at once
        info.data.end_ts = (int) now - 10;
        // The info is saved again with the end 10 s in the past, so this launch reads a window
        // that has already closed.
        data.setSplashInfo(info);
        Activity expired = launchApp().get();
        // No image is set when the splash is outside its window, and login starts without any
        // wait.
        assertNull(((ImageView) expired.findViewById(R.id.img_bg)).getDrawable());
        next(expired, LoginActivity.class);
    }

    // ---- login by phone and code ----

    @Test
    public void loginWithTheSmsCodeSavesUserAndOpensMain() throws Exception {
        LoginActivity login = openLogin();
        requestSmsCode(login, PHONE);
        Button getCode = login.findViewById(R.id.btn_getCode);
        assertFalse(getCode.isEnabled());
        // The countdown label is a number followed by "秒". The 58–60 range allows for the time
        // spent waiting for the server's reply.
        int shown = Integer.parseInt(getCode.getText().toString().replace("秒", ""));
        assertTrue(shown >= 58 && shown <= 60);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two idled seconds lower the label by exactly two, for example from 60 to 58.
        assertEquals((shown - 2) + "秒", getCode.getText().toString());
        assertEquals(login.getString(R.string.send_checkcode_success), ShadowToast.getTextOfLatestToast());

        // The seeded user is read before login so its id and key can be compared with what the app
        // saves.
        State.User seed = server.state().userByMobile(PHONE);
        type(login, R.id.et_checkCode, server.state().codes.get(PHONE).code);
        click(login.findViewById(R.id.btn_login));
        // The login reply arrives from the server's thread, so the test waits until a screen has
        // been started.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        next(login, MainActivity.class);

        UserModel saved = PersistentData.getInstance().getUserInfo();
        assertEquals(seed._id, saved.get_id());
        assertEquals(seed.secure_key, saved.getSecure_key());
        // The cookie's sid must name a server session whose uid is this user's id.
        assertEquals(seed._id, sessionOf(PersistentData.getInstance().getCookie()).uid);
        assertEquals(seed._id, MGStatService.getInstance().getDeviceId());
        // A successful login removes the code from the server, so it cannot be used twice.
        assertFalse(server.state().codes.containsKey(PHONE)); // used up
    }

    @Test
    public void loginOfAnUnknownPhoneGoesOnToLoginByPhone() throws Exception {
        LoginActivity login = openLogin();
        requestSmsCode(login, NEW_PHONE);
        // The server has no user for this phone before login, so the code login creates one.
        type(login, R.id.et_checkCode, server.state().codes.get(NEW_PHONE).code);
        click(login.findViewById(R.id.btn_login));
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        next(login, MainActivity.class);

        State.User made = server.state().userByMobile(NEW_PHONE);
        assertNotNull(made);
        assertEquals(made._id, PersistentData.getInstance().getUserInfo().get_id());
        assertEquals(made._id, sessionOf(PersistentData.getInstance().getCookie()).uid);
        // The stat service's user id is set to the phone number.
        assertEquals(NEW_PHONE, MGStatService.getInstance().getUserId());
    }

    @Test
    public void emptyInputIsRefusedAndAWrongCodeShowsTheServerMessage() throws Exception {
        LoginActivity login = openLogin();
        // With no phone typed, asking for a code only shows the phone_number_empty toast. With no
        // code typed, login shows check_code_empty, and neither reaches the server.
        click(login.findViewById(R.id.btn_getCode));
        assertEquals(login.getString(R.string.phone_number_empty), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_phoneNumber, PHONE);
        click(login.findViewById(R.id.btn_login));
        assertEquals(login.getString(R.string.check_code_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(server.state().codes.isEmpty());

        requestSmsCode(login, PHONE);
        String code = server.state().codes.get(PHONE).code;
        // Picking whichever of two fixed codes differs from the real one always gives a wrong
        // code. For example, a real "000000" gets "111111".
        type(login, R.id.et_checkCode, code.equals("000000") ? "111111" : "000000");
        Button loginButton = login.findViewById(R.id.btn_login);
        click(loginButton);
        // The server's error text comes back asynchronously and is shown as a toast.
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After a failed login the button is enabled again with its label restored, and no user is
        // saved.
        assertTrue(loginButton.isEnabled());
        assertEquals("登录", loginButton.getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertNull(PersistentData.getInstance().getUserInfo());
        assertEquals(code, server.state().codes.get(PHONE).code); // still valid
    }

    @Test
    public void repeatedCodeRequestNeedsTheCaptchaShownInItsDialog() throws Exception {
        ActivityController<LoginActivity> controller = openLoginController();
        LoginActivity login = controller.get();
        requestSmsCode(login, PHONE);
        // The first code's time is recorded so the final wait can tell that a code was issued
        // again.
        long firstAt = server.state().codes.get(PHONE).at;
        // leaving the screen stops the countdown, so the button can ask again at once
        controller.pause().resume();
        // At this point the terms dialog is the latest one. The wait below ends only when a
        // different dialog is showing and the server holds a captcha session.
        Dialog terms = ShadowDialog.getLatestDialog();
        click(login.findViewById(R.id.btn_getCode));
        waitFor(() -> ShadowDialog.getLatestDialog() != terms && captchaSession() != null);
        Dialog captcha = ShadowDialog.getLatestDialog();
        assertTrue(captcha.isShowing());
        View dialog = captcha.getWindow().getDecorView();
        // The dialog hides its progress bar first and then sets the captcha image.
        waitFor(() -> dialog.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        ImageView image = dialog.findViewById(R.id.iv_captcha);
        waitFor(() -> image.getDrawable() != null);

        String first = captchaSession().captcha;
        click(dialog.findViewById(R.id.iv_refresh));
        // Refreshing makes the server store new captcha text for the same session, so the text
        // read earlier no longer matches.
        waitFor(() -> !first.equals(captchaSession().captcha));

        ((EditText) dialog.findViewById(R.id.et_captcha)).setText(captchaSession().captcha);
        // The answer is read straight from the server session. Committing it closes the dialog
        // synchronously, inside click.
        click(dialog.findViewById(R.id.btn_captcha_commit));
        assertFalse(captcha.isShowing());
        // The wait ends only when three things hold: the success toast shows, the code's time is
        // not earlier than the first request, and no session still holds a captcha.
        waitFor(() -> login.getString(R.string.send_checkcode_success).equals(ShadowToast.getTextOfLatestToast())
                && server.state().codes.get(PHONE).at >= firstAt && captchaSession() == null);
        assertEquals("sms", server.state().codes.get(PHONE).kind);
    }

    @Test
    public void voiceCodeIsSentAndNotAskedAgainDuringTheCountdown() throws Exception {
        LoginActivity login = openLogin();
        type(login, R.id.et_phoneNumber, PHONE);
        click(login.findViewById(R.id.txt_voice_code));
        // The voice request also stores a code on the server, with the kind "voice".
        waitFor(() -> server.state().codes.containsKey(PHONE)
                && login.getString(R.string.send_voice_code_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("voice", server.state().codes.get(PHONE).kind);
        String code = server.state().codes.get(PHONE).code;

        // Idling starts the countdown. A second tap during it is refused with the wait_sms_end
        // toast, and the server keeps the same code.
        idle();
        click(login.findViewById(R.id.txt_voice_code));
        assertEquals(login.getString(R.string.wait_sms_end), ShadowToast.getTextOfLatestToast());
        assertEquals(code, server.state().codes.get(PHONE).code);
    }

    // ---- automatic sign-in ----

    @Test
    public void nextStartSignsInWithTheSignedRequest() throws Exception {
        UserModel user = loggedIn(PHONE);
        // Clearing the device id means only the automatic sign-in can set it again.
        MGStatService.getInstance().setDeviceId(null);
        String oldCookie = PersistentData.getInstance().getCookie();
        Activity splash = launchApp().get();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        next(splash, MainActivity.class);
        String cookie = PersistentData.getInstance().getCookie();
        // A different cookie shows that the launch opened a new session and did not reuse the
        // saved one.
        assertNotEquals(oldCookie, cookie);
        assertEquals(user.get_id(), sessionOf(cookie).uid);
        assertEquals(user.get_id(), MGStatService.getInstance().getDeviceId());
    }

    @Test
    public void signInWithAStaleKeyGoesToLoginAndOfflineGoesStraightToMain() throws Exception {
        UserModel user = loggedIn(PHONE);
        // The server's key is replaced with a new State.hex value, so the saved key no longer
        // matches and sign-in fails to login.
        server.state().users.get(user.get_id()).secure_key = State.hex(16);
        Activity splash = launchApp().get();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        next(splash, LoginActivity.class);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the splash goes to main without contacting the server. The
        // unchanged session count below proves this.
        shadowOf(cm).setActiveNetworkInfo(null);
        int sessions = server.state().sessions.size();
        Activity offline = launchApp().get();
        // The intent is read without waiting, because the offline route is started synchronously
        // during the launch.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(offline.isFinishing());
        assertEquals(sessions, server.state().sessions.size());
    }

    // ---- terms and privacy, settings ----

    @Test
    public void termsAndPrivacyLinksOpenTheirPages() throws Exception {
        Activity splash = launchApp().get();
        // The consent dialog's text is found by the privacy_tips string. Its two links must open
        // the terms page and then the privacy page.
        TextView tips = findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                splash.getString(R.string.privacy_tips));
        assertLinks(tips, "https://m.appsite.example/static/html/use_term.html",
                "https://m.appsite.example/static/html/use_privacy.html");

        PersistentData.getInstance().setPrivacyShow(true);
        PersistentData.getInstance().setGuideShow(true);
        LoginActivity login = next(launchApp().get(), LoginActivity.class);
        Dialog protocol = ShadowDialog.getLatestDialog();
        assertTrue(protocol.isShowing());
        WebView page = protocol.findViewById(R.id.tv_protocol);
        // The terms dialog on the login screen loads the terms page into its WebView.
        assertEquals("https://m.service.example/static/html/use_term.html", shadowOf(page).getLastLoadedUrl());
        click(protocol.findViewById(R.id.btn_ok));
        assertFalse(protocol.isShowing());
        // The login screen's own protocol text holds two links, to the terms page and then to the
        // privacy page.
        assertLinks(login.findViewById(R.id.gege_protocol), "https://m.service.example/static/html/use_term.html",
                "https://m.service.example/static/html/use_privacy.html");

        loggedIn(PHONE);
        SettingActivity settings = openSettings();
        click(settings.findViewById(R.id.txt_about));
        AboutActivity about = next(settings, AboutActivity.class);
        click(about.findViewById(R.id.txt_protocol));
        assertEquals("https://m.appsite.example/static/html/use_term.html", nextWebPage());
        click(about.findViewById(R.id.txt_privacy));
        assertEquals("https://m.appsite.example/static/html/use_privacy.html", nextWebPage());
    }

    @Test
    public void logoutFromSettingsEndsTheSessionAndPushAndReturnsToLogin() throws Exception {
        UserModel user = loggedIn(PHONE);
        Application app = RuntimeEnvironment.getApplication();
        SettingActivity settings = openSettings();
        Set<String> tags = new HashSet<>(Collections.singleton("city_1"));
        // An alias and a tag are set first, so the clearing done by logout can be seen.
        JPushInterface.setAliasAndTags(app, user.get_id(), tags, null);
        // The sid is taken before logout, because logout clears the cookie.
        String sid = sessionSid(PersistentData.getInstance().getCookie());

        click(settings.findViewById(R.id.btn_logout));
        Dialog confirm = ShadowDialog.getLatestDialog();
        click(confirm.findViewById(R.id.positiveButton));
        // Logout ends when the server has removed this session.
        waitFor(() -> !server.state().sessions.containsKey(sid));

        assertTrue(JPushInterface.isPushStopped(app));
        assertEquals("", JPushInterface.getAlias(app));
        assertTrue(JPushInterface.getTags(app).isEmpty());
        assertTrue(AppApplication.isLoggedOut());
        assertNull(PersistentData.getInstance().getCookie());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        // CLEAR_TASK in the intent's flags means login replaces the whole task.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(settings.isFinishing());
        // Building the login from the started intent runs its setup, so the next launch routes
        // straight to login.
        org.robolectric.Robolectric.buildActivity(LoginActivity.class, started).setup();

        // the next start goes to login: the consent is kept and the login screen marked the guide seen
        next(launchApp().get(), LoginActivity.class);
    }

    @Test
    public void accountCancellationShowsTheCustomerPhoneFromTheAppConfig() throws Exception {
        loggedIn(PHONE);
        SettingActivity settings = openSettings();
        click(settings.findViewById(R.id.txt_cancellation));
        AccountCancellationActivity info = next(settings, AccountCancellationActivity.class);
        // The expected text is built from customer_phone in the config that the server returns on
        // app init.
        assertEquals("客服电话: " + server.state().appInit.getAsJsonObject("config").get("customer_phone").getAsString(),
                ((TextView) info.findViewById(R.id.tv_customer_phone)).getText().toString());
    }

    // ---- helpers ----

    private static void idle() {
        // Runs every task already posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View v) {
        // A missing view fails here with an assertion; the click then idles so its posted work has
        // run.
        assertNotNull(v);
        v.performClick();
        idle();
    }

    /**
     * Sets the text only and does not idle the looper.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Past consent and guide, the login screen as the next start shows it, its terms dialog agreed. */
    private static ActivityController<LoginActivity> openLoginController() throws Exception {
        PersistentData.getInstance().setPrivacyShow(true);
        PersistentData.getInstance().setGuideShow(true);
        // With both flags set, the splash starts login synchronously inside launchApp, so the
        // intent can be read at once.
        Activity splash = launchApp().get();
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs the activity through resume, which shows the terms dialog; btn_ok agrees to
        // it.
        ActivityController<LoginActivity> c = org.robolectric.Robolectric.buildActivity(LoginActivity.class, intent).setup();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        return c;
    }

    private static LoginActivity openLogin() throws Exception {
        return openLoginController().get();
    }

    /**
     * Returns once the server holds a code for the phone and the button shows a countdown label
     * ending in "秒".
     */
    private static void requestSmsCode(LoginActivity login, String phone) {
        type(login, R.id.et_phoneNumber, phone);
        click(login.findViewById(R.id.btn_getCode));
        Button getCode = login.findViewById(R.id.btn_getCode);
        waitFor(() -> server.state().codes.containsKey(phone) && getCode.getText().toString().endsWith("秒"));
    }

    private static State.Session captchaSession() {
        // The lock is on the server's state object. The method returns the first session holding a
        // captcha, or null.
        synchronized (server.state()) {
            return server.state().sessions.values().stream().filter(s -> s.captcha != null).findFirst().orElse(null);
        }
    }

    /**
     * The cookie is split on ";" and the value after "sid=" is returned. For example, "sid=ab12;
     * path=/" gives "ab12". It returns null when there is no sid part.
     */
    private static String sessionSid(String cookie) {
        for (String part : cookie.split(";")) {
            if (part.trim().startsWith("sid=")) {
                return part.trim().substring(4);
            }
        }
        return null;
    }

    private static State.Session sessionOf(String cookie) {
        State.Session s = server.state().sessions.get(sessionSid(cookie));
        // Fails with the cookie text when its sid names no server session.
        assertNotNull("no server session for " + cookie, s);
        return s;
    }

    /** Signed in, MainActivity (which fetches the app config), the Me tab, its settings entry. */
    private static SettingActivity openSettings() {
        MainActivity main = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until MainActivity has saved the app config with a customer phone, then opens the
        // Me tab and its settings.
        waitFor(() -> PersistentData.getInstance().getAppConfig().getCustomer_phone() != null);
        click(main.findViewById(R.id.rb_me));
        click(main.findViewById(R.id.txt_setting));
        return next(main, SettingActivity.class);
    }

    /** Clicks each ClickableSpan of the text in turn; each must open WebPageActivity at its address. */
    private static void assertLinks(TextView text, String... urls) {
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] spans = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals(urls.length, spans.length);
        // Spans are sorted by their start, so the link order matches the order of the expected
        // addresses.
        java.util.Arrays.sort(spans, (a, b) -> spanned.getSpanStart(a) - spanned.getSpanStart(b));
        for (int i = 0; i < urls.length; i++) {
            // Each click is idled, then nextWebPage takes the started intent off the queue before
            // the next span is clicked.
            spans[i].onClick(text);
            idle();
            assertEquals(urls[i], nextWebPage());
        }
    }

    private static String nextWebPage() {
        // Takes the next started intent off the queue, checks that it opens WebPageActivity, and
        // returns its url extra.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(WebPageActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra(WebPageActivity.EXTRA_WEB_URL);
    }
}
