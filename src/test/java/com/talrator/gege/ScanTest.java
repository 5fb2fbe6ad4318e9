/*
 * Exercises tracking a parcel by number, scanning cabinet codes, opening boxes at a scanned
 * cabinet and the courier list. Each test starts from a signed-in MainActivity or a screen built
 * directly, and follows the activities it starts. The camera image is a PNG whose path cameraSees
 * puts in a system property, so a test sets what the camera sees before the scanner starts. Clicks
 * go through click, which idles the main looper first; settle stands in for waitFor where a
 * repeating animation keeps posting tasks. The checks read widgets, dialogs and the stub server's
 * parcels and box opens.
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
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import barcode.CaptureActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talrator.gege.network.model.rsp.LogisticsModel;
import com.talrator.gege.ui.activity.DeliveryCompanyActivity;
import com.talrator.gege.ui.activity.DeliveryDetailActivity;
import com.talrator.gege.ui.activity.DeliveryStateActivity;
import com.talrator.gege.ui.activity.MainActivity;
import com.talrator.gege.ui.activity.SearchDeliveryActivity;
import com.talrator.gege.ui.activity.SendDeliveryActivity;
import com.talrator.gege.ui.activity.TimeoutPayActivivy;
import com.talrator.gege.ui.activity.WebPageActivity;
import com.talrator.gege.ui.view.impl.MyDeliveryActivity;
import com.talrator.gege.ui.view.impl.OpenEBoxListActivity;
import com.talrator.gege.ui.view.impl.OpenEBoxResultActivity;
import com.talrator.gege.ui.view.impl.ScanEBoxActivity;
import com.talrator.gege.util.PersistentData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stubserver.ReplacementServer;
import stubserver.State;

/**
 * Tracking a parcel by number, scanning a cabinet's code, opening my boxes at that cabinet, and the
 * courier list. The camera is a PNG the test draws with zxing and names in gege.camera.image.
 */
public class ScanTest extends AppTestCase {

    /** Puts a QR code of this text before the camera. */
    private static void cameraSees(String text) throws Exception {
        // The text is encoded at a requested 240 by 240; the loops below use the matrix's own
        // width and height.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                // Set modules become black pixels and clear ones become white.
                img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        // A new temp file for each call lets later calls point the property at a new image;
        // deleteOnExit removes the files when the JVM exits.
        File f = File.createTempFile("camera", ".png");
        f.deleteOnExit();
        ImageIO.write(img, "png", f);
        System.setProperty("gege.camera.image", f.getPath());
    }

    /**
     * Like waitFor, but runs the main looper's delayed tasks too, one at a time: a pull-to-refresh
     * animation reposts itself for ever here, since its clock only moves between tasks.
     */
    private static void settle(BooleanSupplier condition) {
        // Fifteen seconds of wall-clock time bound the loop, and the assert fails the test once
        // that time has passed.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            // A next task time above zero means a task is queued, and that one task alone is run;
            // otherwise control goes to waitFor with a condition that is always true.
            if (shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            } else {
                waitFor(() -> true);
            }
        }
    }

    private static MainActivity signedInMain() {
        // Signs in, sets the city and grants the camera, so the scan button opens the scan screen
        // straight away; the wait holds until the fetched config is stored.
        loggedIn("13800000001");
        PersistentData.getInstance().setCityName("武汉");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> PersistentData.getInstance().getCloseConfig() != null);
        return main;
    }

    /** Home action bar scan button → camera permission → ScanEBoxActivity. */
    private static ScanEBoxActivity openScanFromHome() {
        MainActivity main = signedInMain();
        click(main.findViewById(R.id.scan));
        return next(main, ScanEBoxActivity.class);
    }

    /** Home action bar → my parcels → the search icon in its title. */
    private static SearchDeliveryActivity openSearchFromMyParcels() {
        MainActivity main = signedInMain();
        click(main.findViewById(R.id.my_delivery));
        MyDeliveryActivity mine = next(main, MyDeliveryActivity.class);
        // Here this id is the title's search icon; on the search screen the same id starts the
        // barcode scanner.
        click(mine.findViewById(R.id.fl_header_right));
        return next(mine, SearchDeliveryActivity.class);
    }

    /** Scans the cabinet code and follows the app to the list of my boxes there. */
    private static OpenEBoxListActivity scanCabinet(String code) throws Exception {
        // The image is set before the scan screen starts, so its capture decodes this code; the
        // scan screen then finishes after starting the list.
        cameraSees(code);
        ScanEBoxActivity scan = openScanFromHome();
        waitFor(scan::isFinishing);
        return next(scan, OpenEBoxListActivity.class);
    }

    /** A tap, a frame after the last one (butterknife drops a second click within one frame). */
    private static void click(View v) {
        // Idling runs the pending frames first, so each tap falls at least one frame after the
        // last; performClick must report that a listener handled the click.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(v.performClick());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a dialog that is showing counts; its text comes from the content view, and null is
        // returned otherwise, which keeps waitFor conditions false.
        TextView message = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.content);
        return message == null ? null : message.getText().toString();
    }

    private static void clickDialogButton(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        click(d.findViewById(id));
    }

    private static void chooseCompany(SearchDeliveryActivity search, String name) {
        // Picks a courier company by its shown name; the company screen must close itself after
        // the choice.
        click(search.findViewById(R.id.rl_chooseDeliveryCompany));
        DeliveryCompanyActivity companies = next(search, DeliveryCompanyActivity.class);
        ListView lv = findList(companies.getWindow().getDecorView());
        // The list is complete once it holds one entry per company in the server state.
        waitFor(() -> lv.getAdapter().getCount() == server.state().companies.size());
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (name.equals(lv.getAdapter().getItem(i))) {
                // Adapter items are compared to the name directly, and every match is clicked.
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
            }
        }
        assertTrue(companies.isFinishing());
    }

    private static ListView findList(View v) {
        // A depth-first search that returns the first ListView under the view, or null.
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView l = findList(g.getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    private static void search(SearchDeliveryActivity search, String number) {
        ((EditText) search.findViewById(R.id.et_inputDelivery)).setText(number);
        click(search.findViewById(R.id.btn_search));
    }

    /** The row of the box with this name in my list at the cabinet, as the window lays it out. */
    private static View boxRow(OpenEBoxListActivity list, String boxName) {
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.recycler_view);
        // Idling lets the RecyclerView lay out its children; only laid-out rows are searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (boxName.equals(text(rv.getChildAt(i), R.id.box_name))) return rv.getChildAt(i);
        }
        throw new AssertionError("no row " + boxName);
    }

    // ---- 1. Track a parcel by number ----

    @Test
    public void scannedNumberOfMyParcelShowsItsBox() throws Exception {
        SearchDeliveryActivity search = openSearchFromMyParcels();
        cameraSees("SF1000000001");
        // The scanner is built from the started intent, decodes the PNG and finishes; its result
        // is then handed back by hand.
        click(search.findViewById(R.id.fl_header_right));
        Intent scanIntent = shadowOf(search).getNextStartedActivity();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scanIntent).setup().get();
        waitFor(capture::isFinishing);
        // receiveResult delivers the scanner's result code and intent to the search screen.
        shadowOf(search).receiveResult(scanIntent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals("SF1000000001", text(search, R.id.et_inputDelivery));

        chooseCompany(search, "顺丰速运");
        assertEquals("顺丰速运", text(search, R.id.tv_chooseDeliveryCompany));
        click(search.findViewById(R.id.btn_search));
        waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        Intent shown = shadowOf(search).getNextStartedActivity();
        assertEquals(DeliveryStateActivity.class.getName(), shown.getComponent().getClassName());
        // The controller is kept so the screen can be taken through pause, stop and destroy at the
        // end.
        ActivityController<DeliveryStateActivity> controller = Robolectric.buildActivity(DeliveryStateActivity.class, shown).setup();
        DeliveryStateActivity state = controller.get();
        // The screen shows the reply it was handed on its first refresh, a moment after it opens.
        settle(() -> "382910".equals(text(state, R.id.tv_pick_code)));
        assertEquals("A03", text(state, R.id.tv_box_number));
        assertEquals("SF1000000001(顺丰速运)", text(state, R.id.tv_delivery_number));
        // Leaving stops its pull-to-refresh animation, whose clock does not run here.
        controller.pause().stop().destroy();
    }

    @Test
    public void typedNumberIsCheckedAndATraceOrNothingShowsItsLogistics() throws Exception {
        SearchDeliveryActivity search = openSearchFromMyParcels();
        // A number of only spaces counts as empty, and a number without a company is refused next;
        // neither one starts a screen.
        search(search, "  ");
        assertEquals(search.getString(R.string.please_input_number), ShadowToast.getTextOfLatestToast());
        search(search, "JD3000000009");
        assertEquals(search.getString(R.string.please_select_company), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).peekNextStartedActivity());

        // A number the server knows only as a trace (no parcel of mine): its logistics, newest first.
        chooseCompany(search, "京东物流");
        click(search.findViewById(R.id.btn_search));
        waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        DeliveryDetailActivity detail = next(search, DeliveryDetailActivity.class);
        ListView logistics = (ListView) detail.findViewById(R.id.logisticsLisView);
        // The list's adapter is a HeaderViewListAdapter, so its own rows are read through the
        // wrapped adapter, without the header.
        android.widget.ListAdapter rows = ((HeaderViewListAdapter) logistics.getAdapter()).getWrappedAdapter();
        assertEquals(2, rows.getCount());
        assertEquals("【武汉】快件正在派送中", ((LogisticsModel) rows.getItem(0)).getMessage());
        // The header holds the empty notice: it is hidden while there are rows and shown for the
        // unknown number below.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_header).getVisibility());

        // An unknown number gives the empty result.
        search(search, "JD0000000000");
        waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        DeliveryDetailActivity empty = next(search, DeliveryDetailActivity.class);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.ll_header).getVisibility());
    }

    // ---- 2. Scan a cabinet code ----

    @Test
    public void scanCabinetWithOneParcelOpensItsBox() throws Exception {
        // T1001 holds a single waiting parcel of this user, so the list screen opens its box
        // without a tap and then finishes.
        OpenEBoxListActivity list = scanCabinet("GGBOX:T1001");
        State.Parcel p = server.state().parcels.get("5b0e00000000000000000002");
        waitFor(() -> p.state == 1);
        waitFor(list::isFinishing);
        OpenEBoxResultActivity result = next(list, OpenEBoxResultActivity.class);
        assertEquals("B11已打开", text(result, R.id.ebox_status));
        assertEquals("本柜未取件已取完", text(result, R.id.unpicked_count));
        assertEquals("返回首页", text(result, R.id.btn_result));
        // The first box-open record shows that the box was opened by scanning, and at which
        // cabinet.
        assertEquals("qrcode", server.state().boxOpens.get(0).get("via"));
        assertEquals("T1001", server.state().boxOpens.get(0).get("terminal_code"));
    }

    @Test
    public void otherCodesOfferRetryOrOpenTheirPage() throws Exception {
        cameraSees("NOT-A-CABINET");
        ScanEBoxActivity scan = openScanFromHome();
        // A code that is neither a cabinet code nor a web address brings up the retry dialog.
        waitFor(() -> "抱歉，没有识别出来~ 是否重试?".equals(dialogMessage()));

        // Retry scans again; a web address opens as a page.
        String page = server.url() + "/web/activity/welcome?a=1&b=2";
        // The new image must be in place before retrying, because the retry scans the camera
        // again.
        cameraSees(page);
        clickDialogButton(R.id.positiveButton);
        waitFor(() -> shadowOf(scan).peekNextStartedActivity() != null);
        Intent web = shadowOf(scan).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), web.getComponent().getClassName());
        // The page address is passed unchanged, query included, in the WEB_URL extra.
        assertEquals(page, web.getStringExtra("WEB_URL"));
    }

    @Test
    public void scanWithoutNetworkSaysSo() throws Exception {
        cameraSees("GGBOX:T1001");
        MainActivity main = signedInMain();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the device look offline to the app.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Offline: nothing answers at the server's address until the device is back.
        int port = server.port();
        // Stopping the server makes any request fail as well; the port is kept so that a new
        // server can take it.
        server.stop();
        ScanEBoxActivity scan;
        try {
            click(main.findViewById(R.id.scan));
            scan = next(main, ScanEBoxActivity.class);
            waitFor(() -> dialogMessage() != null);
        } finally {
            // The finally block restarts a server on the same port even if the wait fails, so
            // later steps still reach a server at that address.
            server = ReplacementServer.start(port);
        }
        assertEquals("无网络连接, 连接后重试", dialogMessage());
        // The scan screen stays open behind the dialog.
        assertFalse(scan.isFinishing());
    }

    // ---- 3. Open my boxes at the scanned cabinet ----

    @Test
    public void severalParcelsAtTheCabinetOpenOneByOne() throws Exception {
        // T2001 holds three of this user's waiting parcels: A07, which is overdue, A03 and B05.
        OpenEBoxListActivity list = scanCabinet("GGBOX:T2001");
        waitFor(() -> ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 3);
        assertEquals("武汉市洪山区南湖大道12号南湖花园北门", text(list, R.id.ebox_address));
        // With several parcels here, the list waits for a tap instead of opening anything.
        assertNull(shadowOf(list).peekNextStartedActivity());

        // Overdue: the fee is due first.
        click(boxRow(list, "A07").findViewById(R.id.open_box));
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent pay = shadowOf(list).getNextStartedActivity();
        assertEquals(TimeoutPayActivivy.class.getName(), pay.getComponent().getClassName());
        // The fee screen receives the parcel id in the order_id extra.
        assertEquals("5b0e00000000000000000003", pay.getStringExtra("order_id"));

        click(boxRow(list, "A03").findViewById(R.id.open_box));
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        OpenEBoxResultActivity opened = next(list, OpenEBoxResultActivity.class);
        assertEquals("A03已打开", text(opened, R.id.ebox_status));
        // Two of this user's parcels are still waiting at this cabinet after A03, so the button
        // offers to keep picking up.
        assertEquals("还有2件快件未取", text(opened, R.id.unpicked_count));
        assertEquals("继续取件", text(opened, R.id.btn_result));
        // The list stays open behind the result screen.
        assertFalse(list.isFinishing());
        assertEquals(1, server.state().parcels.get("5b0e00000000000000000001").state);

        // A box that fails to open offers its password and a retry.
        click(boxRow(list, "B05").findViewById(R.id.open_box));
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        OpenEBoxResultActivity failed = next(list, OpenEBoxResultActivity.class);
        assertEquals("B05打开失败", text(failed, R.id.ebox_status));
        assertEquals("可使用取件码640078在柜机上开箱", text(failed, R.id.ebox_hint));
        assertEquals("重试开柜", text(failed, R.id.btn_result));
        State.Parcel b05 = server.state().parcels.get("5b0e00000000000000000006");
        assertEquals(0, b05.state);
        // Clearing box_fault on the seed parcel makes the next open of B05 succeed.
        b05.box_fault = 0;
        click(failed.findViewById(R.id.btn_result));
        waitFor(() -> "B05已打开".equals(text(failed, R.id.ebox_status)));
        assertEquals(1, b05.state);
        // One parcel remains waiting, the overdue A07.
        assertEquals("还有1件快件未取", text(failed, R.id.unpicked_count));
    }

    @Test
    public void noParcelOfMineAtTheCabinetCountsThoseElsewhere() throws Exception {
        // T1002 holds none of this user's parcels, so the screen counts the five that are waiting
        // at other cabinets.
        OpenEBoxListActivity list = scanCabinet("GGBOX:T1002");
        waitFor(() -> list.findViewById(R.id.unpicked_count) != null);
        assertEquals("您有5件快件不在此柜", text(list, R.id.unpicked_count));
        // The link opens my parcels and closes the cabinet list.
        click(list.findViewById(R.id.check_unpicked));
        assertNotNull(next(list, MyDeliveryActivity.class));
        assertTrue(list.isFinishing());
    }

    // ---- 4. Couriers (nothing in the app starts this screen) ----

    @Test
    public void courierListPagesAndCallsTheCourier() {
        loggedIn("13800000001");
        // With one courier per page, the first load shows one row and the footer click loads the
        // second.
        server.state().pageSize = 1;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Context app = RuntimeEnvironment.getApplication();
        // The screen is named by class name and resolved through the package manager first, which
        // shows that it is declared even though no screen starts it.
        Intent open = new Intent().setClassName(app, SendDeliveryActivity.class.getName());
        assertNotNull(app.getPackageManager().resolveActivity(open, 0));
        SendDeliveryActivity send = Robolectric.buildActivity(SendDeliveryActivity.class, open).setup().get();

        ListView lv = (ListView) send.findViewById(R.id.list_view);
        HeaderViewListAdapter rows = (HeaderViewListAdapter) lv.getAdapter();
        waitFor(() -> rows.getWrappedAdapter().getCount() == 1);
        // The footer is the last row of the wrapping adapter, after the courier rows.
        View footer = rows.getView(rows.getCount() - 1, null, lv);
        click(footer);
        waitFor(() -> rows.getWrappedAdapter().getCount() == 2);
        View second = rows.getWrappedAdapter().getView(1, null, lv);
        assertEquals("圆通速递", text(second, R.id.tv_courier_name));
        assertEquals("13900000002", text(second, R.id.tv_phone_number));

        // Tapping the row asks the user to confirm the call; with CALL_PHONE granted, confirming
        // starts ACTION_CALL to the courier's number.
        click(second.findViewById(R.id.root));
        clickDialogButton(R.id.positiveButton);
        Intent call = shadowOf(send).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000002", call.getDataString());
    }
}
