package com.talrator.gege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.AlipayAnswer;
import com.talrator.gege.config.NetConfig;
import com.talrator.gege.network.NetClient;
import com.talrator.gege.network.model.rsp.BaseOptionModel;
import com.talrator.gege.network.model.rsp.UserModel;
import com.talrator.gege.ui.activity.BestPayActivity;
import com.talrator.gege.ui.activity.MainActivity;
import com.talrator.gege.ui.activity.TradingActivity;
import com.talrator.gege.ui.activity.TradingPayActivity;
import com.talrator.gege.ui.activity.WebPageActivity;
import com.talrator.gege.ui.view.impl.ChooseCityActivity;
import com.talrator.gege.util.helper.MogeJsInterface;
import com.talrator.gege.util.helper.UIHelper;
import com.talrator.gege.util.helper.WebJsInterface;
import com.talrator.gege.util.helper.pay.BalancePayDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.State;

/** The shop tab and shop pages, paying an order on the pay screen, paying from a page. */
public class ShopTest extends AppTestCase {

    // ---- the shop tab ----

    @Test
    public void shopTabShowsTheCityShopWithBothBridgesAndTheCart() throws Exception {
        UserModel user = loggedIn("13800000001");
        MainActivity main = shopTab();
        WebView web = web(main);

        // the page the WebView fetches with the app's session is the shop of the user's city
        String page = browse(web);
        assertTrue(page, page.contains("有机蔬菜套餐") && page.contains("家政保洁2小时"));
        assertFalse(page.contains("北京烤鸭"));
        assertEquals("杂货铺", text(main, R.id.title));
        assertEquals(View.VISIBLE, main.findViewById(R.id.choose_city).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.back_icon).getVisibility());

        // both bridges answer the page
        WebJsInterface js = js(web);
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
        MainActivity main = shopTab();
        WebView web = web(main);
        WebJsInterface js = js(web);

        // 上海 has no shop: the shop page goes on to the empty page, which counts as the shop's home
        main.findViewById(R.id.choose_city).performClick();
        ChooseCityActivity choose = next(main, ChooseCityActivity.class);
        ListView list = (ListView) choose.findViewById(R.id.list_view);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        shadowOf(list).performItemClick(2);
        await(choose::isFinishing);
        assertEquals(3, server.state().users.get(USER1).city_id);
        await(() -> "上海".equals(text(main, R.id.choose_city)));
        assertEquals(3, js.getCity());
        browse(web);
        assertEquals(NetClient.tradingEmptyUrl, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, main.findViewById(R.id.choose_city).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.back_icon).getVisibility());
    }

    @Test
    public void routerOpensAShopPage() throws Exception {
        loggedIn("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UIHelper.openUrl(main, "moge://trading/detail?trading_id=5b1500000000000000000002");
        TradingActivity shop = next(main, TradingActivity.class);
        WebView web = web(shop);
        assertEquals(NetConfig.WEB_BASE_URL + "/trading/5b1500000000000000000002", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getJavascriptInterface("JSInterface") instanceof WebJsInterface);
        assertTrue(shadowOf(web).getJavascriptInterface("mogeObject") instanceof MogeJsInterface);
        assertEquals(View.GONE, shop.findViewById(R.id.choose_city).getVisibility());

        // a link inside stays in the page; the back button steps back, then closes the screen
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, NetClient.tradingCartUrl);
        assertEquals(NetClient.tradingCartUrl, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).setCanGoBack(true);
        shop.findViewById(R.id.back_icon).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        step(10);
        shop.findViewById(R.id.back_icon).performClick();
        assertTrue(shop.isFinishing());
        step(10); // lets ButterKnife take clicks again, for the tests after this one

    }

    // ---- paying an order on the pay screen ----

    private static final String USER1 = "5b0a00000000000000000001";    // balance 50.00
    private static final String USER2 = "5b0a00000000000000000002";    // balance 1.00
    private static final String ORDER1 = "5b1200000000000000000001";   // user 1, 12.80, unpaid
    private static final String PAID = "5b1200000000000000000002";     // user 1, already paid
    private static final String ORDER4 = "5b1200000000000000000004";   // user 2, 12.80, unpaid
    private static final String SUCCESS = NetClient.tradingOrderUrl + "?paid=1";
    private static final String CANCEL = NetClient.tradingOrderUrl + "?cancelled=1";
    private static final String ERROR = NetClient.tradingOrderUrl + "?error=1";

    /** The shop tab with its page, which asks the app to pay these orders on the pay screen (type 0). */
    private static TradingPayActivity payScreen(String mobile, String order, int fee, int... payTypes) {
        loggedIn(mobile);
        MainActivity main = shopTab();
        js(web(main)).pay("trading_order_service", 0, new String[]{order}, fee, 1, payTypes, SUCCESS, CANCEL, ERROR);
        TradingPayActivity pay = next(main, TradingPayActivity.class);
        step(10);
        return pay;
    }

    private static List<String> rows(TradingPayActivity pay) {
        ListView list = (ListView) pay.findViewById(R.id.payTypeList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((BaseOptionModel) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static long lastPayTap;

    /**
     * Picks the pay type row with this name and taps the pay button, two seconds after the last
     * tap at the earliest, since the button ignores a second tap within two seconds.
     */
    private static void payWith(TradingPayActivity pay, String name) throws InterruptedException {
        ListView list = (ListView) pay.findViewById(R.id.payTypeList);
        shadowOf(list).performItemClick(rows(pay).indexOf(name));
        Thread.sleep(Math.max(0, lastPayTap + 2100 - System.currentTimeMillis()));
        pay.findViewById(R.id.payOrderText).performClick();
        lastPayTap = System.currentTimeMillis();
    }

    @Test
    public void balancePayWithTheCodeTheServerSends() throws Exception {
        TradingPayActivity pay = payScreen("13800000001", ORDER1, 1280, 8, 1);
        assertEquals(Arrays.asList("支付宝支付", "余额支付"), rows(pay));
        assertEquals("12.80元", text(pay, R.id.txt_cost));

        payWith(pay, "余额支付");
        ListView list = (ListView) pay.findViewById(R.id.payTypeList);
        assertTrue(((Checkable) list.getAdapter().getView(1, null, list)).isChecked());
        assertFalse(((Checkable) list.getAdapter().getView(0, null, list)).isChecked());
        await(() -> ShadowDialog.getLatestDialog() instanceof BalancePayDialog);
        BalancePayDialog dialog = (BalancePayDialog) ShadowDialog.getLatestDialog();
        State.Pay p = server.state().pays.values().iterator().next();
        assertEquals(8, p.pay_type);
        assertEquals(Collections.singletonList(ORDER1), p.order_ids);

        // the code the server sends for this pay order
        dialog.findViewById(R.id.getCodeBtn).performClick();
        await(() -> server.state().balanceCodes.containsKey(p.pay_id) && "验证码已发送".equals(toast()));
        String code = server.state().balanceCodes.get(p.pay_id).code;

        // a wrong code: the server's message, the dialog stays and nothing is paid
        ((EditText) dialog.findViewById(R.id.codeEdit)).setText("000000".equals(code) ? "111111" : "000000");
        dialog.findViewById(R.id.positiveButton).performClick();
        await(() -> "验证码错误".equals(toast()));
        assertTrue(dialog.isShowing());
        assertEquals(5000, server.state().users.get(USER1).balance);

        // the right code: the fee leaves the balance, the order is paid, the page's success URL opens
        ((EditText) dialog.findViewById(R.id.codeEdit)).setText(code);
        dialog.findViewById(R.id.positiveButton).performClick();
        await(() -> server.state().orders.get(ORDER1).status == 2101);
        assertEquals(5000 - 1280, server.state().users.get(USER1).balance);
        assertEquals(SUCCESS, started(pay).getStringExtra("WEB_URL"));
    }

    @Test
    public void voiceCodeWhenNoSmsComesAndTooLittleBalance() throws Exception {
        TradingPayActivity pay = payScreen("13800000002", ORDER4, 1280, 8);
        assertEquals(Collections.singletonList("余额支付"), rows(pay));
        payWith(pay, "余额支付");
        await(() -> ShadowDialog.getLatestDialog() instanceof BalancePayDialog);
        BalancePayDialog dialog = (BalancePayDialog) ShadowDialog.getLatestDialog();
        String payId = server.state().pays.values().iterator().next().pay_id;
        dialog.findViewById(R.id.getCodeBtn).performClick();
        await(() -> server.state().balanceCodes.containsKey(payId));

        // the SMS countdown runs out: the button offers the code again and a voice code is proposed
        await(() -> "60S".equals(((TextView) dialog.findViewById(R.id.getCodeBtn)).getText().toString()));
        step(62000);
        assertEquals("重新获取", ((TextView) dialog.findViewById(R.id.getCodeBtn)).getText().toString());
        Dialog voice = ShadowDialog.getLatestDialog();
        assertTrue(voice != dialog && voice.isShowing());
        voice.findViewById(R.id.positiveButton).performClick();
        await(() -> "voice".equals(server.state().balanceCodes.get(payId).kind));
        await(() -> "语音验证码已发送，请注意接听来电".equals(toast()));

        // the voice code is right, but 1.00 does not cover 12.80: the server's message, nothing paid
        ((EditText) dialog.findViewById(R.id.codeEdit)).setText(server.state().balanceCodes.get(payId).code);
        dialog.findViewById(R.id.positiveButton).performClick();
        await(() -> "余额不足，当前余额1.00元".equals(toast()));
        assertEquals(100, server.state().users.get(USER2).balance);
        assertEquals(2100, server.state().orders.get(ORDER4).status);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void alipayAndBestPayAnswerUnpaid() throws Exception {
        TradingPayActivity pay = payScreen("13800000001", ORDER1, 1280, -1);
        assertEquals(Arrays.asList("支付宝支付", "微信支付", "翼支付", "余额支付", "货到付款"), rows(pay));

        // Alipay: the pay order carries the signed order string; the stand-in answers unpaid
        payWith(pay, "支付宝支付");
        await(() -> "支付已取消".equals(toast()));
        State.Pay ali = server.state().pays.values().iterator().next();
        assertEquals(1, ali.pay_type);
        assertEquals(0, ali.status);
        await(() -> pay.findViewById(R.id.payOrderText).isEnabled());
        assertFalse(pay.isFinishing());

        // BestPay: the pay order is made anew and its fields go to the BestPay screen, which
        // answers unpaid
        payWith(pay, "翼支付");
        Intent intent = started(pay);
        assertEquals(BestPayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, ali.status);
        State.Pay best = server.state().pays.values().stream().filter(x -> x.pay_type == 13).findFirst().get();
        assertTrue(intent.getStringExtra("param").contains("ORDERSEQ=" + best.pay_id + "&ORDERAMOUNT=12.80"));
        BestPayActivity bestPay = Robolectric.buildActivity(BestPayActivity.class, intent).setup().get();
        await(bestPay::isFinishing);
        await(() -> pay.findViewById(R.id.payOrderText).isEnabled());
        assertFalse(pay.isFinishing());
        assertEquals(0, best.status);
        assertEquals(2100, server.state().orders.get(ORDER1).status);
    }

    @Test
    public void cancellingCancelsTheOrderAndOpensTheCancelPage() throws Exception {
        TradingPayActivity pay = payScreen("13800000001", ORDER1, 1280, 1, 8);
        pay.findViewById(R.id.cancelOrderText).performClick();
        assertEquals(CANCEL, started(pay).getStringExtra("WEB_URL"));
        await(() -> server.state().orders.get(ORDER1).status == 2103);
        await(() -> "订单已取消".equals(toast()));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void paidOrderIsNotPaidAgainAndBackWhilePayingOpensTheErrorPage() throws Exception {
        TradingPayActivity pay = payScreen("13800000001", PAID, 2990, 1, 8);
        payWith(pay, "余额支付");
        await(() -> "订单已支付，请勿重复支付".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog() instanceof BalancePayDialog);
        assertTrue(server.state().pays.isEmpty());
        assertEquals(5000, server.state().users.get(USER1).balance);

        // back before the server answers: the page's error URL opens and the screen closes
        payWith(pay, "支付宝支付");
        pay.onBackPressed();
        assertEquals(ERROR, started(pay).getStringExtra("WEB_URL"));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void paidAnswerWithoutSuccessUrlReturnsOk() throws Exception {
        AlipayAnswer.paid(true);
        try {
            loggedIn("13800000001");
            MainActivity main = shopTab();
            js(web(main)).pay("trading_order_service", 0, new String[]{ORDER1}, 1280, 1, new int[]{1}, null, CANCEL, ERROR);
            TradingPayActivity pay = next(main, TradingPayActivity.class);
            payWith(pay, "支付宝支付");
            await(pay::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
            assertEquals("支付成功", toast());
        } finally {
            AlipayAnswer.paid(false);
        }
    }

    // ---- paying from a page ----

    @Test
    public void pagePaysDirectlyThroughPayHelper() throws Exception {
        loggedIn("13800000001");
        MainActivity main = shopTab();
        WebView web = web(main);
        WebJsInterface js = js(web);

        // Alipay (1) from the shop tab: unpaid, the tab's page goes back to the shop's start
        main.findViewById(R.id.shop_car).performClick();
        assertEquals(NetClient.tradingCartUrl, shadowOf(web).getLastLoadedUrl());
        js.pay("trading_order_service", 1, new String[]{ORDER1}, 1280, 1, null, SUCCESS, CANCEL, ERROR);
        await(() -> NetClient.tradingUrl.equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals("支付已取消", toast());
        assertEquals(1, server.state().pays.values().iterator().next().pay_type);
        assertEquals(2100, server.state().orders.get(ORDER1).status);

        // WeChat (5) has no SDK in the app: the pay order is made, then the payment fails
        main.findViewById(R.id.shop_car).performClick();
        assertEquals(NetClient.tradingCartUrl, shadowOf(web).getLastLoadedUrl());
        js.pay("trading_order_service", 5, new String[]{ORDER1}, 1280, 1, null, SUCCESS, CANCEL, ERROR);
        await(() -> NetClient.tradingUrl.equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals("暂不支持该支付方式", toast());

        // BestPay (13) from a web page screen: unpaid, the page closes
        UIHelper.openPlainWebPage(main, NetClient.tradingOrderUrl);
        WebPageActivity page = next(main, WebPageActivity.class);
        js(web(page)).pay("trading_order_service", 13, new String[]{ORDER1}, 1280, 1, null, SUCCESS, CANCEL, ERROR);
        Intent intent = started(page);
        Robolectric.buildActivity(BestPayActivity.class, intent).setup();
        await(page::isFinishing);
        assertEquals(13, server.state().pays.values().stream().filter(x -> x.status == 0).findFirst().get().pay_type);
        assertEquals(2100, server.state().orders.get(ORDER1).status);
    }

    // ---- helpers ----

    /** The next screen of the app this one starts, once it does (permission requests passed over). */
    private static Intent started(Activity from) {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null && next[0].getComponent() != null);
        return next[0];
    }

    /** Signed in, the main screen with the shop tab chosen and its start page loading. */
    private static MainActivity shopTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_fruit).performClick();
        await(() -> NetClient.tradingUrl.equals(shadowOf(web(main)).getLastLoadedUrl()));
        return main;
    }

    private static WebJsInterface js(WebView web) {
        return (WebJsInterface) shadowOf(web).getJavascriptInterface("JSInterface");
    }

    private static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private static WebView web(Activity a) {
        return (WebView) a.findViewById(R.id.web_view);
    }

    private static String text(Activity a, int id) {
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
