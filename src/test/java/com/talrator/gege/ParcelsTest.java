/*
 * Drives the parcel screens end to end against a stub server whose shared state the tests both
 * seed and inspect. Each test opens the app, through MainActivity or by building a screen
 * directly, and follows the activities it starts. It then checks the widgets and also the server's
 * recorded parcels, orders and box opens. Location is fed through two system properties, which
 * standAt sets and forgetPosition clears after every test. Helpers read lists through their
 * adapters, find rows by box name, collect shown text, and synthesise touch drags for paging and
 * pull-to-refresh.
 */
package com.talrator.gege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.talrator.gege.ui.activity.DeliveryStateActivity;
import com.talrator.gege.ui.activity.MainActivity;
import com.talrator.gege.ui.activity.TimeoutPayActivivy;
import com.talrator.gege.ui.activity.TradingPayActivity;
import com.talrator.gege.ui.activity.WebPageActivity;
import com.talrator.gege.ui.view.impl.MyDeliveryActivity;
import com.talrator.gege.ui.view.impl.RemoteOpenEboxResultActivity;
import com.talrator.gege.ui.view.impl.ScanEBoxActivity;
import com.talrator.gege.ui.widget.GuideDialog;
import com.talrator.gege.util.PersistentData;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.State;

/**
 * My parcels, reached from the Home tab's "my parcels": the two lists, opening a box remotely,
 * a parcel's state with map and navigation, renewal and the overdue fee.
 */
public class ParcelsTest extends AppTestCase {
    // Seed parcels of 13800000001 (stubs/server/seed.json).
    static final String NANHU_A03 = "5b0e00000000000000000001";   // T2001, free renewal left
    static final String GUANGGU_B11 = "5b0e00000000000000000002"; // T1001, one of two cabinets of its community
    static final String OVERDUE_A07 = "5b0e00000000000000000003"; // T2001, past its free time
    static final String OFFLINE_A01 = "5b0e00000000000000000005"; // T3001, cabinet offline

    /**
     * Runs after each test so that a position set by standAt does not carry into the next test;
     * both properties are removed because standAt always sets both.
     */
    @After
    public void forgetPosition() {
        System.clearProperty("gege.location.latitude");
        System.clearProperty("gege.location.longitude");
    }

    // ---- 1. the lists ----

    @Test
    public void myParcelsShowsTwoTabsAndPagesOnScrolling() {
        // With two parcels per page, this user's five waiting parcels arrive in pages of 2, 2 and
        // 1, which the pull-ups below reveal in turn.
        server.state().pageSize = 2;
        MyDeliveryActivity a = openMyParcels("13800000001");
        ListView unpicked = a.findViewById(R.id.lv_unpicked);
        await(() -> items(unpicked) == 2);
        assertEquals(List.of("B05", "A01"), boxes(unpicked));

        pullUp(unpicked);
        await(() -> items(unpicked) == 4);
        pullUp(unpicked);
        await(() -> items(unpicked) == 5);
        assertEquals(List.of("B05", "A01", "A03", "B11", "A07"), boxes(unpicked));
        // The page after the last one is empty and ends the paging.
        pullUp(unpicked);
        // The footer collapsing to zero height is taken as the sign that paging stopped; the count
        // check after it shows that no sixth row arrived.
        await(() -> a.findViewById(R.id.xlistview_footer_content).getLayoutParams().height == 0);
        assertEquals(5, items(unpicked));

        TabLayout tabs = a.findViewById(R.id.tab_layout);
        // Selecting the second tab hides the waiting list's pull-to-refresh frame, and the taken
        // list loads on its own; this user has exactly one taken parcel.
        tabs.getTabAt(1).select();
        assertEquals(View.GONE, a.findViewById(R.id.ptr_unpicked).getVisibility());
        ListView picked = a.findViewById(R.id.lv_picked);
        await(() -> items(picked) == 1);
        // getView with a null convertView inflates a fresh row, so its texts can be read without
        // the row being laid out on screen.
        View row = picked.getAdapter().getView(0, null, picked);
        assertEquals("已取件", text(row, R.id.tv_pick_state));
        assertEquals("光谷花园2号柜(光谷花园西门)", text(row, R.id.tv_receive_address));
    }

    @Test
    public void theListGuideShowsOnceOnAFirstVisitThatStays() {
        // guideSeen false clears the stored guide flag, so this visit is one on which the guide
        // may appear.
        MyDeliveryActivity left = openMyParcels("13800000001", false);
        ListView unpicked = left.findViewById(R.id.lv_unpicked);
        waitFor(() -> items(unpicked) == 5);
        left.finish(); // left before the guide's second
        // Stepping two seconds after the screen finished shows that leaving early neither shows
        // the guide nor records it as seen.
        step(2000);
        assertFalse(PersistentData.getInstance().isMyDeliveryGuide());

        MyDeliveryActivity a = openMyParcels("13800000001", false);
        ListView list = a.findViewById(R.id.lv_unpicked);
        await(() -> items(list) == 5);
        // This time the screen stays open through the delay, so the guide dialog appears and the
        // flag is stored.
        step(2000);
        assertTrue(ShadowDialog.getLatestDialog() instanceof GuideDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(PersistentData.getInstance().isMyDeliveryGuide());
    }

    @Test
    public void pullToRefreshReloadsBothListsAndShowsEmptyViews() {
        // User 13800000002 has one waiting parcel and no taken one, so the taken list starts on
        // its empty view.
        MyDeliveryActivity a = openMyParcels("13800000002");
        ListView unpicked = a.findViewById(R.id.lv_unpicked);
        ListView picked = a.findViewById(R.id.lv_picked);
        await(() -> items(unpicked) == 1 && picked.getEmptyView() != null);
        assertEquals(List.of("C09"), boxes(unpicked));
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_picked).getVisibility());

        // Meanwhile the parcel is taken at the cabinet.
        State.Parcel p = server.state().parcels.get("5b0e00000000000000000007");
        // The parcel is changed in place under the state object's lock, the same lock used for the
        // other writes to server state in these tests.
        synchronized (server.state()) {
            // State 1 marks a parcel as taken throughout these tests, and fetch_at records when it
            // was taken.
            p.state = 1;
            p.fetch_at = State.now();
        }
        // One pull on the waiting frame reloads both lists: the parcel leaves the waiting list and
        // joins the taken one, which swaps the visible empty views.
        pullDown(a.findViewById(R.id.ptr_unpicked));
        await(() -> items(unpicked) == 0 && items(picked) == 1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_unpicked).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.empty_picked).getVisibility());
    }

    // ---- 2. opening a box remotely ----

    @Test
    public void remoteOpenNearTheCabinetOpensTheBoxAndMovesTheParcelToTaken() {
        // These are the coordinates the state screen later puts on the map for this cabinet, so
        // the user stands right at it.
        standAt(30.507, 114.353);
        MyDeliveryActivity a = openMyParcels("13800000001");
        ListView unpicked = a.findViewById(R.id.lv_unpicked);
        await(() -> items(unpicked) == 5);

        // The location permission is not granted yet, so this click raises the permission request
        // before any confirmation.
        row(unpicked, "A03").findViewById(R.id.btn_pick_by_phone).performClick();
        // The app asks for the location permission first; the user allows it.
        assertTrue(List.of(shadowOf(a).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_COARSE_LOCATION));
        // The permission request counts as a started activity; taking it off here leaves the
        // result screen as the next one read.
        shadowOf(a).getNextStartedActivity(); // the system's permission screen
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The grant is reported by hand with request code 101; after it the confirmation dialog
        // naming box A03 is shown.
        a.onRequestPermissionsResult(101, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm).contains("确定要远程打开柜门吗？"));
        assertTrue(texts(confirm).contains("A03"));
        confirm.findViewById(R.id.ok_btn).performClick();

        // The intent is peeked, not taken, so it can be handed back to receiveResult when the
        // result screen closes.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent started = shadowOf(a).peekNextStartedActivity();
        RemoteOpenEboxResultActivity result = next(a, RemoteOpenEboxResultActivity.class);
        assertEquals("A03", text(result, R.id.tv_box_number));
        assertEquals("再次开柜>>", text(result, R.id.tv_again_open));
        // On success the retry button is hidden and the link offers to open again; on failure the
        // same link reads as customer service, as the failure test shows.
        assertEquals(View.GONE, result.findViewById(R.id.btn_again).getVisibility());
        State.Parcel p = server.state().parcels.get(NANHU_A03);
        assertEquals(1, p.state);
        // The last entry of the server's box-open log tells how the box was opened: remote here,
        // and remote_again for the second open.
        assertEquals("remote", lastOpen().get("via"));

        // The door fell shut: opening again reaches the same box.
        result.findViewById(R.id.tv_again_open).performClick();
        await(() -> "remote_again".equals(lastOpen().get("via")));
        await(() -> "开柜成功".equals(ShadowToast.getTextOfLatestToast()));

        // Back on the list, the parcel has moved to the taken tab.
        result.onBackPressed();
        // The finished screen's result is not delivered to the list by itself here, so its result
        // code is fed back; the list then reloads and A03 moves to the taken tab.
        shadowOf(a).receiveResult(started, shadowOf(result).getResultCode(), null);
        ListView picked = a.findViewById(R.id.lv_picked);
        await(() -> items(unpicked) == 4 && items(picked) == 2);
        assertFalse(boxes(unpicked).contains("A03"));
    }

    @Test
    public void remoteOpenFarAwayOrAmongSeveralCabinetsSuggestsScanning() {
        standAt(30.60, 114.27); // by another cabinet, kilometres from the parcel's
        MyDeliveryActivity a = openMyParcels("13800000001");
        // Both permissions are granted up front, so pickByPhone reaches the confirmation directly
        // and the scan screen can start without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        ListView unpicked = a.findViewById(R.id.lv_unpicked);
        await(() -> items(unpicked) == 5);

        pickByPhone(a, unpicked, "A03");
        // From this distance the app warns and suggests scanning instead of sending an open
        // request.
        await(() -> texts(ShadowDialog.getLatestDialog()).contains("离柜机太远，避免开柜丢件"));
        Dialog scan = ShadowDialog.getLatestDialog();
        assertTrue(texts(scan).contains("建议使用扫码开柜"));
        scan.findViewById(R.id.ok_btn).performClick();
        next(a, ScanEBoxActivity.class);

        standAt(30.4802, 114.4105); // at 光谷花园1号柜, which shares its community with another
        pickByPhone(a, unpicked, "B11");
        // Near B11's cabinet, but in a community with two cabinets, the app also asks the user to
        // scan.
        await(() -> texts(ShadowDialog.getLatestDialog()).contains("检测附近有多个格格货栈"));
        // Neither refusal reaches the server: both parcels stay waiting and no box open is logged.
        assertEquals(0, server.state().parcels.get(NANHU_A03).state);
        assertEquals(0, server.state().parcels.get(GUANGGU_B11).state);
        assertTrue(server.state().boxOpens.isEmpty());
    }

    @Test
    public void remoteOpenFailureOffersRetryAndCustomerService() {
        // This is the same distant position as in the previous test; for A01 the attempt still
        // ends on the result screen, which reports the offline cabinet.
        standAt(30.60, 114.27);
        MyDeliveryActivity a = openMyParcels("13800000001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ListView unpicked = a.findViewById(R.id.lv_unpicked);
        await(() -> items(unpicked) == 5);

        pickByPhone(a, unpicked, "A01"); // its cabinet is offline
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        RemoteOpenEboxResultActivity result = next(a, RemoteOpenEboxResultActivity.class);
        assertEquals("快递柜暂时离线，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertEquals("一键开柜失败，建议尝试提取码取件", text(result, R.id.tv_description));
        // The failure screen shows the parcel's pick code so that the user can type it at the
        // cabinet instead.
        assertEquals("120456", text(result, R.id.tv_delivery_number));

        result.findViewById(R.id.tv_again_open).performClick(); // 联系客服>>
        // A short step lets the click's handler run before the started activity is read.
        step(20);
        Intent service = shadowOf(result).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), service.getComponent().getClassName());

        // The cabinet comes back; trying once more opens the box.
        synchronized (server.state()) {
            // Status 0 brings T3001 back online.
            server.state().terminals.get("T3001").status = 0;
        }
        // The retry button, which is visible only after a failure, sends the open again; success
        // changes the parcel's state and the link's text.
        result.findViewById(R.id.btn_again).performClick();
        await(() -> server.state().parcels.get(OFFLINE_A01).state == 1);
        await(() -> "再次开柜>>".equals(text(result, R.id.tv_again_open)));
    }

    @Test
    public void withoutDirectPickupTheConfirmationLeadsToScanning() {
        // The switch is set in the seeded app-init reply before the app starts, and the await
        // below holds until the app has stored it.
        server.state().appInit.getAsJsonObject("config").addProperty("is_allow_direct_pickup", 0);
        MyDeliveryActivity a = openMyParcels("13800000001");
        await(() -> PersistentData.getInstance().getAppConfig().is_allow_direct_pickup == 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ListView unpicked = a.findViewById(R.id.lv_unpicked);
        await(() -> items(unpicked) == 5);

        row(unpicked, "A03").findViewById(R.id.btn_pick_by_phone).performClick();
        // With direct pickup off, confirming starts the scan screen, and the empty box-open log
        // shows that no remote open was sent.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        next(a, ScanEBoxActivity.class);
        assertTrue(server.state().boxOpens.isEmpty());
    }

    // ---- 3. parcel state, map and navigation ----

    @Test
    public void parcelStateShowsCodeBoxTraceAndCabinetOnTheMapAndNavigatesByWeb() {
        // This position becomes the route origin below, written with six decimals; the cabinet's
        // coordinates become the destination.
        standAt(30.5, 114.35);
        DeliveryStateActivity s = openParcel("A03");
        assertEquals("382910", text(s, R.id.tv_pick_code));
        assertEquals("A03", text(s, R.id.tv_box_number));
        assertEquals("SF1000000001(顺丰速运)", text(s, R.id.tv_delivery_number));
        assertEquals("保管时间", text(s, R.id.tv_time_label));
        // The storage time reads as a start and an end joined by this separator; only its shape is
        // checked because it depends on the current time.
        assertTrue(text(s, R.id.tv_store_time).contains(" 到 "));
        assertEquals("取件地址：南湖花园快递柜(南湖花园北门)", text(s, R.id.tv_address));
        ListView trace = s.findViewById(R.id.list_view);
        // This seed parcel has three trace entries, one of which carries its pick code.
        assertEquals(3, items(trace));
        assertTrue(texts(trace).contains("快件已存入南湖花园快递柜，取件码382910"));

        BaiduMap map = ((MapView) s.findViewById(R.id.map_view)).getMap();
        // A single marker is drawn, at the cabinet; the coordinates are compared with a 1e-9
        // tolerance.
        assertEquals(1, map.getMarkers().size());
        LatLng marker = map.getMarkers().get(0).getPosition();
        assertEquals(30.507, marker.latitude, 1e-9);
        assertEquals(114.353, marker.longitude, 1e-9);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // With no map app installed, navigating starts a view intent whose origin and destination
        // are query parameters.
        s.findViewById(R.id.fab_nav).performClick();
        await(() -> shadowOf(s).peekNextStartedActivity() != null);
        Intent web = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("latlng:30.500000,114.350000", web.getData().getQueryParameter("origin"));
        assertEquals("latlng:30.507000,114.353000", web.getData().getQueryParameter("destination"));
    }

    @Test
    public void navigationOffersTheInstalledMapApps() {
        standAt(30.5, 114.35);
        // Registering these two packages as installed makes the app offer a chooser of map apps.
        for (String pkg : new String[]{"com.baidu.BaiduMap", "com.autonavi.minimap"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        DeliveryStateActivity s = openParcel("A03");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        s.findViewById(R.id.fab_nav).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        // texts of a ListView follows each item's text with a separator, so two apps give two
        // names, each ending in |.
        assertEquals("百度地图|高德地图|", texts(choose.getListView()));
        // Index 1 is the second app listed; the started intent is addressed to its package, with a
        // route URI whose destination name is the cabinet's street address.
        shadowOf(choose).clickOnItem(1); // 高德地图

        Intent amap = shadowOf(s).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", amap.getPackage());
        assertTrue(amap.getDataString().startsWith("androidamap://route?"));
        assertTrue(amap.getDataString().contains("dname=武汉市洪山区南湖大道12号"));
    }

    @Test
    public void parcelIdOfWrongLengthIsRefused() {
        // The parcel is placed straight into the server's map with an id of 23 characters, one
        // fewer than the 24 of the seed ids.
        State.Parcel odd = new State.Parcel();
        odd.order_id = "5b0e0000000000000000009"; // 23 characters
        odd.mobile = "13800000002";
        odd.terminal_code = "T2001";
        odd.rack_name = "D";
        odd.box_name = "04";
        odd.deliver_at = State.now();
        synchronized (server.state()) {
            server.state().parcels.put(odd.order_id, odd);
        }
        // The second user now has two waiting parcels: the seeded C09 and this one, shown as D04
        // from rack_name and box_name.
        MyDeliveryActivity a = openMyParcels("13800000002");
        ListView unpicked = a.findViewById(R.id.lv_unpicked);
        await(() -> items(unpicked) == 2);
        row(unpicked, "D04").findViewById(R.id.ll_item).performClick();
        DeliveryStateActivity s = next(a, DeliveryStateActivity.class);
        // The state screen opens, then shows the wrong-number toast and keeps its content
        // container hidden.
        step(300);
        assertEquals("您的运单号不正确", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, s.findViewById(R.id.layout_container).getVisibility());
    }

    @Test
    public void aWrongOrderNumberIsSaidAndTheRefreshEnds() {
        loggedIn("13800000001");
        // The state screen is built directly from an intent with a two-character id, without going
        // through the list.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DeliveryStateActivity.class)
                .putExtra(DeliveryStateActivity.EXTRA_ORDER_ID, "P1");
        DeliveryStateActivity s = Robolectric.buildActivity(DeliveryStateActivity.class, open).setup().get();
        // Three seconds of stepping let the request fail and the refresh end, so the check sees a
        // stopped refresh and not one still in flight.
        step(3000);
        assertEquals("您的运单号不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(((PtrFrameLayout) s.findViewById(R.id.ptr)).isRefreshing());
    }

    // ---- 4. renewal ----

    @Test
    public void freeRenewalIsDoneAtOnce() {
        // The timeout is read before renewing so the server's new value can be checked as 48 hours
        // later in seconds: timeout + 172800.
        long timeout = server.state().parcels.get(NANHU_A03).timeout_at;
        DeliveryStateActivity s = openParcel("A03");
        String before = text(s, R.id.tv_store_time);
        s.findViewById(R.id.btn_renew).performClick();
        // The first renewal explains itself before renewing.
        Dialog guide = ShadowDialog.getLatestDialog();
        // The renewal link in the guide starts the free renewal; no separate confirmation follows.
        guide.findViewById(R.id.tv_renewal).performClick();
        await(() -> "正在续存...".equals(text(s, R.id.btn_renew)));
        // More than two seconds pass, so the button's working label gives way to the result toast.
        step(2100);
        assertEquals("该快件已成功续存1次（48小时）", texts(ShadowToast.getLatestToast().getView()));
        assertFalse(before.equals(text(s, R.id.tv_store_time)));

        State.Parcel p = server.state().parcels.get(NANHU_A03);
        assertEquals(timeout + 48 * 3600, p.timeout_at);
        // The free renewal is used up, so the flag drops to 0.
        assertEquals(0, p.is_timeout_renewal_free);
    }

    @Test
    public void paidRenewalOpensPaymentWithTheRenewalOrder() {
        DeliveryStateActivity s = openParcel("B11");
        s.findViewById(R.id.btn_renew).performClick();
        // This confirmation is the support-library AlertDialog, unlike the framework one the
        // navigation test casts to; its positive button accepts the fee.
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm).contains("本月免费续存已用完，如需续存需支付1元费用"));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        await(() -> shadowOf(s).peekNextStartedActivity() != null);
        // onlyOrder fails unless exactly one order refers to a seed parcel, so it also proves that
        // the confirmation created exactly one order.
        State.Order order = onlyOrder();
        assertEquals("delivery_order_timeout_renewal_service", order.service);
        assertEquals(GUANGGU_B11, order.ref);
        // Fees are stored in hundredths: 100 is shown on the payment screen as 1.00.
        assertEquals(100, order.fee);
        // 2100 is the order's status right after it is created, and it is expected unchanged after
        // cancelling.
        assertEquals(2100, order.status);
        TradingPayActivity pay = next(s, TradingPayActivity.class);
        assertPayment(pay.getIntent(), "delivery_order_timeout_renewal_service", order);
        assertEquals("1.00元", text(pay, R.id.txt_cost));

        // Cancelled: the parcel screen hears so and the renewal order stays open.
        waitFor(AppTestCase::noRequestOnItsWay);
        pay.findViewById(R.id.cancelOrderText).performClick();
        waitFor(AppTestCase::noRequestOnItsWay);
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
        // order is the object held in the server's map, so this reads its current status.
        assertEquals(2100, order.status);
    }

    // ---- 5. overdue fee ----

    @Test
    public void overdueParcelAsksForTheFeeAndPaymentLetsTheBoxOpenAgain() {
        // A07 is at the same cabinet as A03, so this spot is close enough to open remotely; for an
        // overdue parcel that leads to the fee screen.
        standAt(30.507, 114.353);
        MyDeliveryActivity a = openMyParcels("13800000001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ListView unpicked = a.findViewById(R.id.lv_unpicked);
        await(() -> items(unpicked) == 5);

        pickByPhone(a, unpicked, "A07");
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        TimeoutPayActivivy t = next(a, TimeoutPayActivivy.class);
        // The pay button stays disabled until the fee has loaded.
        await(() -> t.findViewById(R.id.btn_pay).isEnabled());
        assertEquals("超时费：2.00元", text(t, R.id.tv_title)); // 32 h over: two started days
        assertEquals("48小时", text(t, R.id.tv_free_time));
        // 32 hours past the free time is shown as one day and eight hours.
        assertTrue(text(t, R.id.tv_timeout_time).startsWith("1天8小时"));
        assertTrue(text(t, R.id.tv_hint).contains("每天收取1.00元"));

        t.findViewById(R.id.btn_pay).performClick();
        assertFalse(t.findViewById(R.id.btn_pay).isEnabled()); // a second tap waits for this reply
        await(() -> shadowOf(t).peekNextStartedActivity() != null);
        State.Order order = onlyOrder();
        assertEquals("delivery_order_timeout_pay_service", order.service);
        assertEquals(200, order.fee);
        Intent pay = shadowOf(t).getNextStartedActivity();
        assertPayment(pay, "delivery_order_timeout_pay_service", order);
        // The button stays disabled while the payment screen is running.
        assertFalse(t.findViewById(R.id.btn_pay).isEnabled());

        // A successful payment closes the fee screen with a toast asking the user to open the box
        // again.
        shadowOf(t).receiveResult(pay, Activity.RESULT_OK, null);
        assertEquals("支付成功,请继续开柜", ShadowToast.getTextOfLatestToast());
        assertTrue(t.isFinishing());
    }

    // ---- helpers ----

    private static MyDeliveryActivity openMyParcels(String mobile) {
        // The plain form marks the list guide as already seen, so the guide dialog does not cover
        // the lists.
        return openMyParcels(mobile, true);
    }

    private static MyDeliveryActivity openMyParcels(String mobile, boolean guideSeen) {
        loggedIn(mobile);
        // A returning user: the city was chosen, and the list's guide seen on an earlier day if guideSeen.
        PersistentData.getInstance().setCityId(1);
        PersistentData.getInstance().setCityName("武汉");
        PersistentData.getInstance().setMyDeliveryGuide(guideSeen);
        // MainActivity is built fresh for each call; the await after it holds until the fetched
        // config is stored, before the parcels entry is clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> PersistentData.getInstance().getCloseConfig() != null);
        main.findViewById(R.id.my_delivery).performClick();
        return next(main, MyDeliveryActivity.class);
    }

    /** The state screen of a waiting parcel of 13800000001, opened from its row, once loaded. */
    private static DeliveryStateActivity openParcel(String box) {
        MyDeliveryActivity a = openMyParcels("13800000001");
        ListView unpicked = a.findViewById(R.id.lv_unpicked);
        await(() -> items(unpicked) == 5);
        row(unpicked, box).findViewById(R.id.ll_item).performClick();
        DeliveryStateActivity s = next(a, DeliveryStateActivity.class);
        // A short step lets the row click start the screen before its content is checked.
        step(200);
        await(() -> s.findViewById(R.id.layout_container).getVisibility() == View.VISIBLE);
        step(4000); // the refresh header shows for at least 2 s, then slides away
        return s;
    }

    /**
     * Any permission needed is expected to be granted already, so the confirmation dialog is the
     * latest dialog when ok is clicked.
     */
    private static void pickByPhone(Activity a, ListView list, String box) {
        row(list, box).findViewById(R.id.btn_pick_by_phone).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
    }

    private static void standAt(double latitude, double longitude) {
        // The values go through String.valueOf, so 30.5 is stored as "30.5"; forgetPosition
        // removes both properties.
        System.setProperty("gege.location.latitude", String.valueOf(latitude));
        System.setProperty("gege.location.longitude", String.valueOf(longitude));
    }

    private static void assertPayment(Intent pay, String service, State.Order order) {
        // Checks the three extras the payment screen reads: the service name, a one-element list
        // with the order id, and the fee, read with a default of -1 so that a missing fee fails.
        assertEquals(service, pay.getStringExtra(TradingPayActivity.SERVICE_NAME_KEY));
        assertEquals(List.of(order.order_id), pay.getStringArrayListExtra(TradingPayActivity.ORDER_ID_KEY));
        assertEquals(order.fee, pay.getIntExtra(TradingPayActivity.TOTAL_FEE_KEY, -1));
    }

    private static State.Order onlyOrder() {
        List<State.Order> made = new ArrayList<>();
        // Only orders whose ref starts with the seed id prefix are counted, so orders unrelated to
        // parcels are ignored.
        for (State.Order o : server.state().orders.values()) if (o.ref != null && o.ref.startsWith("5b0e")) made.add(o);
        assertEquals(1, made.size());
        return made.get(0);
    }

    private static Map<String, Object> lastOpen() {
        List<Map<String, Object>> opens = server.state().boxOpens;
        synchronized (server.state()) {
            // Reads under the state lock and returns an empty map when nothing was opened, so
            // callers can call get on the result.
            return opens.isEmpty() ? Map.of() : opens.get(opens.size() - 1);
        }
    }

    /** Rows of the list's own adapter (without the load-more footer). */
    private static int items(ListView list) {
        // -1 stands for a list with no adapter yet, so a condition on a count stays false until
        // the first load sets one.
        if (list.getAdapter() == null) return -1;
        // When the list wraps its adapter, the count includes header and footer views: with five
        // rows and one footer, 6 - 1 - 0 = 5.
        return list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
    }

    /** Scrolls the list until the row showing this box is on screen. */
    private static View row(ListView list, String box) {
        // Each position is selected and the main thread stepped so that the rows around it are
        // laid out; only attached children are searched, so the returned row is a real on-screen
        // view whose clicks work.
        for (int pos = 0; pos < list.getAdapter().getCount(); pos++) {
            list.setSelection(pos);
            step(20);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView t = list.getChildAt(i).findViewById(R.id.tv_box_number);
                if (t != null && box.contentEquals(t.getText())) return list.getChildAt(i);
            }
        }
        // Reached when no position puts a row with this box on screen.
        throw new AssertionError("no row for box " + box);
    }

    private static List<String> boxes(ListView list) {
        List<String> out = new ArrayList<>();
        // Rows are inflated from the adapter one by one up to items, which leaves out the footer.
        for (int pos = 0; pos < items(list); pos++) {
            View v = list.getAdapter().getView(pos, null, list);
            out.add(((TextView) v.findViewById(R.id.tv_box_number)).getText().toString());
        }
        return out;
    }

    private static String text(View parent, int id) {
        // Both overloads expect the id to name a TextView; any other view throws
        // ClassCastException.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String texts(Dialog d) {
        // A null dialog gives the empty string, so a contains check on it is false while no dialog
        // is up.
        return d == null ? "" : texts(d.getWindow().getDecorView());
    }

    /** Every text shown under the view, joined by "|". */
    private static String texts(View v) {
        // A ListView is read through its adapter, so rows that are off screen are included; each
        // row's text is followed by |.
        if (v instanceof ListView) {
            ListView l = (ListView) v;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < l.getAdapter().getCount(); i++) sb.append(texts(l.getAdapter().getView(i, null, l))).append('|');
            return sb.toString();
        }
        // A TextView, which includes buttons and edit fields, ends the recursion with its own
        // text.
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder sb = new StringBuilder();
        // Other groups join their children's texts, each followed by |; a view with neither text
        // nor children adds nothing.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i))).append('|');
        }
        return sb.toString();
    }

    /** Scrolls to the end of the list and drags further up there. */
    private static void pullUp(ListView list) {
        // Selecting the last row scrolls to the end, so the drag that follows asks for more rows
        // instead of scrolling.
        list.setSelection(list.getCount() - 1);
        step(50);
        View frame = (View) list.getParent();
        // The drag goes to the parent frame, not the list, and runs from 90% of the frame's height
        // to 400 pixels higher.
        drag(frame, frame.getHeight() * 0.9f, frame.getHeight() * 0.9f - 400);
    }

    /** Drags downward from the top of the list. */
    private static void pullDown(View v) {
        // From y 20 to y 620: a pull of 600 pixels down from near the top.
        drag(v, 20, 620);
    }

    private static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        // A synthetic gesture at the view's horizontal centre: down at fromY, ten moves 16 ms
        // apart each covering a tenth of the distance, then up at toY 200 ms after the start.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, toY, 0));
        // The step after the gesture lets the handlers posted by the up event run.
        step(50);
    }
}
