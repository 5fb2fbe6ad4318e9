package com.talrator.gege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.talrator.gege.network.NetClient;
import com.talrator.gege.network.model.rsp.UserModel;
import com.talrator.gege.ui.activity.MainActivity;
import com.talrator.gege.ui.view.impl.ChooseCityActivity;
import com.talrator.gege.util.helper.MogeJsInterface;
import com.talrator.gege.util.helper.WebJsInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The shop tab and shop pages, paying an order on the pay screen, paying from a page. */
public class ShopTest extends AppTestCase {

    // ---- the shop tab ----

    @Test
    public void shopTabShowsTheCityShopWithBothBridgesAndTheCart() throws Exception {
        UserModel user = loggedIn("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_fruit).performClick();
        await(() -> NetClient.tradingUrl.equals(shadowOf(web(main)).getLastLoadedUrl()));
        WebView web = web(main);

        // the page the WebView fetches with the app's session is the shop of the user's city
        String page = browse(web);
        assertTrue(page, page.contains("有机蔬菜套餐") && page.contains("家政保洁2小时"));
        assertFalse(page.contains("北京烤鸭"));
        assertEquals("杂货铺", text(main, R.id.title));
        assertEquals(View.VISIBLE, main.findViewById(R.id.choose_city).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.back_icon).getVisibility());

        // both bridges answer the page
        WebJsInterface js = (WebJsInterface) shadowOf(web).getJavascriptInterface("JSInterface");
        MogeJsInterface moge = (MogeJsInterface) shadowOf(web).getJavascriptInterface("mogeObject");
        assertEquals(user.get_id(), moge.getUserId());
        assertTrue(js.getUserInfo().contains(user.get_id()));

        // the page reports the cart: the badge shows the count
        js.refreshShoppingCartItem(3);
        await(() -> "3".equals(text(main, R.id.goods_count)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.goods_count).getVisibility());

        // the cart button opens the cart page; there the button clears the cart through the page
        main.findViewById(R.id.shop_car).performClick();
        assertEquals(NetClient.tradingCartUrl, shadowOf(web).getLastLoadedUrl());
        browse(web);
        assertEquals("购物车", text(main, R.id.title));
        assertEquals(View.GONE, main.findViewById(R.id.goods_count).getVisibility());
        main.findViewById(R.id.shop_car).performClick();
        await(() -> "javascript:gegeAPI.clearShoppingCart()".equals(shadowOf(web).getLastLoadedUrl()));
    }

    @Test
    public void cityButtonChoosesTheCityWhoseShopLoads() throws Exception {
        loggedIn("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_fruit).performClick();
        await(() -> NetClient.tradingUrl.equals(shadowOf(web(main)).getLastLoadedUrl()));
        WebView web = web(main);
        WebJsInterface js = (WebJsInterface) shadowOf(web).getJavascriptInterface("JSInterface");

        // 上海 has no shop: the shop page goes on to the empty page, which counts as the shop's home
        main.findViewById(R.id.choose_city).performClick();
        ChooseCityActivity choose = next(main, ChooseCityActivity.class);
        android.widget.ListView list = (android.widget.ListView) choose.findViewById(R.id.list_view);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        shadowOf(list).performItemClick(2);
        await(choose::isFinishing);
        assertEquals(3, server.state().users.get(server.state().sessions.values().iterator().next().uid).city_id);
        await(() -> "上海".equals(text(main, R.id.choose_city)));
        assertEquals(3, js.getCity());
        String page = browse(web);
        assertEquals(NetClient.tradingEmptyUrl, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, main.findViewById(R.id.choose_city).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.back_icon).getVisibility());
    }

    // ---- helpers ----

    /**
     * waitFor, but the main looper runs one task at a time with the clock moving on a millisecond
     * each, so that the pull-to-refresh frames' scroll, which posts itself again, ends as on a
     * device instead of spinning at one instant.
     */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            step(10);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void step(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long stop = SystemClock.uptimeMillis() + millis;
        for (long next; (next = looper.getNextScheduledTaskTime().toMillis()) != 0 && next <= stop; ) {
            if (next > SystemClock.uptimeMillis()) ShadowSystemClock.advanceBy(Duration.ofMillis(next - SystemClock.uptimeMillis()));
            looper.runOneTask();
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        }
    }

    private static WebView web(android.app.Activity a) {
        return (WebView) a.findViewById(R.id.web_view);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Plays the WebView's engine for the URL it last loaded: fetches it from the server with the
     * cookies the app gave the WebView, follows a refresh through the app's WebViewClient, and
     * hands the page title to the app's WebChromeClient. Returns the page.
     */
    private static String browse(WebView web) throws Exception {
        String url = shadowOf(web).getLastLoadedUrl();
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        String cookie = CookieManager.getInstance().getCookie(url);
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        String page;
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            page = out.toString(StandardCharsets.UTF_8.name());
        }
        Matcher refresh = Pattern.compile("http-equiv=\"refresh\" content=\"0;url=([^\"]+)\"").matcher(page);
        if (refresh.find()) {
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.url() + refresh.group(1));
            return browse(web);
        }
        Matcher title = Pattern.compile("<title>(.*?)</title>").matcher(page);
        if (title.find()) {
            shadowOf(web).getWebChromeClient().onReceivedTitle(web, title.group(1));
        }
        step(10);
        return page;
    }
}
