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
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrator.gege.config.NetConfig;
import com.talrator.gege.network.NetClient;
import com.talrator.gege.network.model.rsp.TopicBean;
import com.talrator.gege.ui.activity.MainActivity;
import com.talrator.gege.ui.activity.PreviewActivity;
import com.talrator.gege.ui.activity.SettingActivity;
import com.talrator.gege.ui.activity.ShareAppActivity;
import com.talrator.gege.ui.activity.WebPageActivity;
import com.talrator.gege.ui.adapter.BaseListAdapter;
import com.talrator.gege.ui.view.impl.IMDetailActivity;
import com.talrator.gege.ui.view.impl.SendAfterSalesActivity;
import com.talrator.gege.ui.view.impl.SendIMActivity;
import com.talrator.gege.ui.view.impl.SendRepairsActivity;
import com.talrator.gege.ui.view.impl.fragment.IMFragment;
import com.talrator.gege.util.FunctionUtils;
import com.talrator.gege.util.helper.UIHelper;
import com.talrator.gege.util.helper.WebJsInterface;
import com.talrator.gege.util.photopicker.PhotoPickerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import stubserver.State;

/**
 * [writing] Writing with photos: a topic from the boards tab, a repair report and an after-sales
 * request from the web bridge; the photo picker over the device's media store, uploads, sharing,
 * photo preview.
 */
@Config(shadows = InstantScrollerShadow.class)
public class WritingTest extends AppTestCase {
    private static final String PHONE = "13800000001";
    private static final String BOARD1 = "5b0b00000000000000000001";
    private static final String CAT = "5b0c00000000000000000001";    // two pictures
    private static final String MARKET = "5b0c00000000000000000002"; // by U1, no pictures
    private static final String PAID_ORDER = "5b1200000000000000000002";
    private static final String UNPAID_ORDER = "5b1200000000000000000001";

    /** The device's media store: the image rows the picker reads, and the files the scanner is told of. */
    public static class DevicePhotos extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_display_name TEXT, date_modified INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("images", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUrisWithId(uri, db.insert("images", null, values));
        }

        /** MediaStore.scanFile: the file becomes a row of its folder. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            if (!"scan_file".equals(method)) return null;
            File f = new File(arg);
            ContentValues v = new ContentValues();
            v.put(MediaStore.Images.Media.DATA, f.getPath());
            v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, f.getParentFile().getName());
            v.put(MediaStore.Images.Media.DATE_MODIFIED, f.lastModified() / 1000);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v));
            return out;
        }

        private static Uri ContentUrisWithId(Uri uri, long id) {
            return Uri.withAppendedPath(uri, String.valueOf(id));
        }

        @Override
        public String getType(Uri uri) {
            return "image/*";
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    private final List<File> photos = new ArrayList<>();
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Three camera photos and a screenshot, the screenshot newest; no tap made yet. */
    @Before
    public void deviceWithPhotos() throws Exception {
        Robolectric.setupContentProvider(DevicePhotos.class, MediaStore.AUTHORITY);
        addPhoto("Camera", "IMG_1.jpg");
        addPhoto("Camera", "IMG_2.jpg");
        addPhoto("Camera", "IMG_3.jpg");
        addPhoto("Screenshots", "S_1.png");
        Field lastClick = FunctionUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.set(null, 0L);
    }

    /** Screens left open would still hear the EventBus in the next test. */
    @After
    public void closeScreens() {
        idle();
        for (ActivityController<?> c : opened) {
            if (!c.get().isDestroyed()) c.destroy();
        }
    }

    private File addPhoto(String folder, String name) throws IOException {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), folder);
        dir.mkdirs();
        File f = new File(dir, name);
        Bitmap b = Bitmap.createBitmap(40 + photos.size(), 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(20 * photos.size(), 90, 200));
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(name.endsWith("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, f.getAbsolutePath());
        v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder);
        v.put(MediaStore.Images.Media.DATE_MODIFIED, 1000 + photos.size());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        photos.add(f);
        return f;
    }

    // ---- 1. a topic with emoji and photos ----

    @Test
    public void topicWithEmojiAndPickedPhotosIsPostedAndShowsInTheFeed() throws Exception {
        MainActivity main = mainOnBoards();
        click(feed(main).findViewById(R.id.fab_im));
        SendIMActivity send = opened(main, SendIMActivity.class);
        assertFalse(send.findViewById(R.id.txt_headerRight).isEnabled());

        // the picker: every photo newest first after the camera tile, and a folder per bucket
        PhotoPickerActivity picker = openPicker(send);
        GridView grid = find(picker.getWindow().getDecorView(), GridView.class);
        ListView folders = find(picker.getWindow().getDecorView(), ListView.class);
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals(3, folders.getAdapter().getCount());
        assertEquals("所有图片", text(folders.getAdapter().getView(0, null, folders), R.id.textview_floder_name));
        assertEquals("Screenshots", text(folders.getAdapter().getView(1, null, folders), R.id.textview_floder_name));
        assertEquals("3张", text(folders.getAdapter().getView(2, null, folders), R.id.textview_photo_num));
        click(grid.getChildAt(1));                         // the screenshot
        click(find(picker.getWindow().getDecorView(), "所有图片"));
        folders.performItemClick(folders.getChildAt(2), 2, 2);   // Camera
        idle();
        assertEquals(4, grid.getAdapter().getCount());
        click(grid.getChildAt(1));                         // IMG_3
        returnPicked(send, picker, "完成(2/9)");

        GridView chosen = send.findViewById(R.id.gridview);
        assertEquals(Arrays.asList(photos.get(3).getPath(), photos.get(2).getPath(), ""), items(chosen));

        // a chosen photo opens the preview of the chosen ones, local, at its place
        click(chosen.getChildAt(1).findViewById(R.id.img_photo));
        PreviewActivity preview = opened(send, PreviewActivity.class);
        assertEquals("2/2", text(preview.getWindow().getDecorView(), R.id.txt_title));

        // text, then an emoji from the emoji keyboard at the cursor
        EditText edit = send.findViewById(R.id.editTxt_content);
        edit.setText("楼下的花开了");
        edit.setSelection(edit.length());
        click(send.findViewById(R.id.img_choose_emoji));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, send.findViewById(R.id.emojicons).getVisibility());
        GridView emojis = find(send.findViewById(R.id.emojicons), GridView.class);
        emojis.performItemClick(emojis.getChildAt(0), 0, 0);
        String content = edit.getText().toString();
        assertTrue(content.startsWith("楼下的花开了") && content.length() > "楼下的花开了".length());

        int topics = server.state().topics.size();
        click(send.findViewById(R.id.fl_header_right));
        waitFor(send::isFinishing);
        assertEquals(send.getString(R.string.send_im_success), ShadowToast.getTextOfLatestToast());

        State.Topic t = newest();
        assertEquals(topics + 1, server.state().topics.size());
        assertEquals(BOARD1, t.bid);
        assertEquals(content, t.content);
        assertEquals(2, t.images.size());
        // in the order chosen, each named with its size
        assertTrue(t.images.get(0).endsWith(".png_43x30_1") && t.images.get(1).endsWith(".jpg_42x30_1"));
        assertTrue(Arrays.equals(Files.readAllBytes(photos.get(3).toPath()), server.state().files.get(t.images.get(0)).bytes));
        assertTrue(Arrays.equals(Files.readAllBytes(photos.get(2).toPath()), server.state().files.get(t.images.get(1)).bytes));

        // the feed refreshes (Event.RefreshIMEvent) and shows it first with its two pictures
        ListView list = feed(main).findViewById(R.id.list_view);
        waitFor(() -> t._id.equals(topics(list).get(0).get_id()));
        settle();
        assertEquals(t.images, topics(list).get(0).getImages());
        View row = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        GridView pictures = row.findViewById(R.id.im_photo).findViewById(R.id.gridview);
        assertEquals(View.VISIBLE, pictures.getVisibility());
        assertEquals(t.images, items(pictures));
    }

    @Test
    public void pickerStopsAtNinePhotosAndACameraShotIsAddedAndScanned() throws Exception {
        for (int i = 4; i <= 9; i++) addPhoto("Camera", "IMG_" + i + ".jpg");
        SendIMActivity send = open(SendIMActivity.class, writeIntent(mainOnBoards()));
        PhotoPickerActivity picker = openPicker(send);
        GridView grid = find(picker.getWindow().getDecorView(), GridView.class);
        for (int i = 1; i <= 9; i++) click(grid.getChildAt(i));
        ShadowToast.reset();
        click(grid.getChildAt(10));
        assertEquals(send.getString(R.string.msg_maxi_capacity), ShadowToast.getTextOfLatestToast());
        returnPicked(send, picker, "完成(9/9)");

        GridView chosen = send.findViewById(R.id.gridview);
        assertEquals(9, chosen.getAdapter().getCount()); // full: no add slot
        Thread.sleep(1600); // the button takes no second tap within 1.5 s
        click(send.findViewById(R.id.img_choose_photo));
        assertEquals(send.getString(R.string.photos_maxed), ShadowToast.getTextOfLatestToast());
        assertNull(pickerStarted(send));

        // deleting one brings the add slot back; the picker opens with the eight still chosen
        click(chosen.getChildAt(0).findViewById(R.id.img_delete));
        assertEquals(9, chosen.getAdapter().getCount());
        assertEquals("", chosen.getAdapter().getItem(8));
        click(chosen.getChildAt(8).findViewById(R.id.img_photo));
        ShadowActivity.IntentForResult pick = pickerStarted(send);
        assertEquals(8, pick.intent.getStringArrayListExtra("photo_paths").size());
        picker = open(PhotoPickerActivity.class, pick.intent);
        grid = find(picker.getWindow().getDecorView(), GridView.class);

        // the camera tile: without a camera app it says so; with one, the shot joins the chosen
        grid.performItemClick(grid.getChildAt(0), 0, 0);   // the camera tile
        idle();
        assertEquals(send.getString(R.string.cannot_start_other_app), ShadowToast.getTextOfLatestToast());
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(capture, camera);
        grid.performItemClick(grid.getChildAt(0), 0, 0);   // the camera tile
        idle();
        ShadowActivity.IntentForResult shot = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera app writes its shot where the provider's link points
        assertEquals("com.talrator.gege.provider", output.getAuthority());
        File target = new File(picker.getExternalFilesDir(null), output.getPath().replaceFirst("^/external_files/", ""));
        try (OutputStream out = new FileOutputStream(target)) {
            Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(picker).receiveResult(shot.intent, Activity.RESULT_OK, null);
        idle();
        assertTrue(picker.isFinishing());
        List<String> result = shadowOf(picker).getResultIntent().getStringArrayListExtra("picker_result");
        assertEquals(9, result.size());
        String shotPath = result.get(8);
        assertTrue(new File(shotPath).length() > 0);
        waitFor(() -> mediaStoreHas(shotPath));

        shadowOf(send).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        idle();
        assertEquals(result, items(chosen));
    }

    @Test
    public void blankTextIsRefusedButAPhotoAloneGoesOutAndShowsAtItsSize() throws Exception {
        MainActivity main = mainOnBoards();
        SendIMActivity send = open(SendIMActivity.class, writeIntent(main));
        EditText edit = send.findViewById(R.id.editTxt_content);
        edit.setText("   ");
        assertTrue(send.findViewById(R.id.txt_headerRight).isEnabled());
        int topics = server.state().topics.size();
        click(send.findViewById(R.id.fl_header_right));
        assertEquals(send.getString(R.string.empty_content), ShadowToast.getTextOfLatestToast());
        assertFalse(send.isFinishing());
        assertEquals(topics, server.state().topics.size());

        // with a photo the blank text is no bar for a topic
        PhotoPickerActivity picker = openPicker(send);
        click(find(picker.getWindow().getDecorView(), GridView.class).getChildAt(4)); // IMG_1, 40x30
        returnPicked(send, picker, "完成(1/9)");
        click(send.findViewById(R.id.fl_header_right));
        waitFor(send::isFinishing);
        State.Topic t = newest();
        assertEquals("", t.content);
        assertEquals(1, t.images.size());
        assertTrue(t.images.get(0).endsWith(".jpg_40x30_1"));

        ListView list = feed(main).findViewById(R.id.list_view);
        waitFor(() -> t._id.equals(topics(list).get(0).get_id()));
        settle();
        View row = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        ImageView single = row.findViewById(R.id.im_photo).findViewById(R.id.single_pic);
        assertEquals(View.VISIBLE, single.getVisibility());
        assertEquals(40, single.getLayoutParams().width);
        assertEquals(30, single.getLayoutParams().height);
    }

    @Test
    public void aFailedUploadSaysSoAndPostsNothing() throws Exception {
        SendIMActivity send = open(SendIMActivity.class, writeIntent(mainOnBoards()));
        waitFor(() -> !server.state().uploadTokens.isEmpty());
        PhotoPickerActivity picker = openPicker(send);
        GridView grid = find(picker.getWindow().getDecorView(), GridView.class);
        click(grid.getChildAt(1));
        click(grid.getChildAt(2));
        returnPicked(send, picker, "完成(2/9)");
        // the server no longer takes the screen's upload token
        server.state().uploadTokens.values().forEach(token -> token.expires = 0);
        int topics = server.state().topics.size();
        ((EditText) send.findViewById(R.id.editTxt_content)).setText("有图");
        click(send.findViewById(R.id.fl_header_right));
        waitFor(() -> send.getString(R.string.upload_im_photo_fail).equals(ShadowToast.getTextOfLatestToast()));
        idle();
        assertFalse(send.isFinishing());
        assertEquals(topics, server.state().topics.size());
        assertTrue(server.state().files.isEmpty());
        assertTrue(send.findViewById(R.id.txt_headerRight).isEnabled()); // may be tried again
    }

    // ---- 2, 3. a repair report and an after-sales request from the web pages' bridge ----

    @Test
    public void repairReportFromTheWebBridgeIsSubmittedWithItsPhotoAndThePageReloads() throws Exception {
        loggedIn(PHONE);
        WebPageActivity page = openWebPage(NetClient.repairListUrl);
        WebView web = find(page.getWindow().getDecorView(), WebView.class);
        int reloads = shadowOf(web).getReloadInvocations();
        bridge(page).callReportRepair();
        SendRepairsActivity repair = opened(page, SendRepairsActivity.class);
        EditText edit = repair.findViewById(R.id.editTxt_content);
        assertEquals(repair.getString(R.string.repair_content_hint), edit.getHint().toString());

        PhotoPickerActivity picker = openPicker(repair);
        click(find(picker.getWindow().getDecorView(), GridView.class).getChildAt(2));
        returnPicked(repair, picker, "完成(1/9)");
        edit.setText("3栋2单元楼道灯坏了");
        click(repair.findViewById(R.id.fl_header_right));
        waitFor(repair::isFinishing);
        assertEquals(repair.getString(R.string.submit_success), ShadowToast.getTextOfLatestToast());

        State.Ticket t = server.state().tickets.get(server.state().tickets.size() - 1);
        assertEquals("repair", t.kind);
        assertEquals("3栋2单元楼道灯坏了", t.content);
        assertEquals(1, t.images.size());
        assertTrue(Arrays.equals(Files.readAllBytes(photos.get(2).toPath()), server.state().files.get(t.images.get(0)).bytes));
        assertEquals(reloads + 1, shadowOf(web).getReloadInvocations()); // Event.RefreshWebViewEvent
    }

    @Test
    public void afterSalesRequestGoesToItsOrderAndAnUnpaidOrderIsRefused() throws Exception {
        loggedIn(PHONE);
        WebPageActivity orders = openWebPage(NetClient.tradingOrderUrl);
        WebView web = find(orders.getWindow().getDecorView(), WebView.class);
        int reloads = shadowOf(web).getReloadInvocations();

        bridge(orders).afterSales(UNPAID_ORDER);
        SendAfterSalesActivity refused = opened(orders, SendAfterSalesActivity.class);
        waitFor(() -> !server.state().uploadTokens.isEmpty());
        ((EditText) refused.findViewById(R.id.editTxt_content)).setText("还没付款也想退");
        click(refused.findViewById(R.id.fl_header_right));
        waitFor(() -> refused.getString(R.string.after_sales_send_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(refused.isFinishing());
        assertTrue(server.state().tickets.isEmpty());

        bridge(orders).afterSales(PAID_ORDER);
        SendAfterSalesActivity send = opened(orders, SendAfterSalesActivity.class);
        assertEquals(send.getString(R.string.after_sales_hint), ((EditText) send.findViewById(R.id.editTxt_content)).getHint().toString());
        ((EditText) send.findViewById(R.id.editTxt_content)).setText("草莓有一半坏了");
        click(send.findViewById(R.id.fl_header_right));
        waitFor(send::isFinishing);
        assertEquals(send.getString(R.string.after_sales_send_success), ShadowToast.getTextOfLatestToast());
        State.Ticket t = server.state().tickets.get(0);
        assertEquals("aftermarket", t.kind);
        assertEquals(PAID_ORDER, t.order_id);
        assertEquals("草莓有一半坏了", t.content);
        assertTrue(t.images.isEmpty());
        assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());
    }

    // ---- 4. sharing ----

    @Test
    public void topicIsSharedFromTheFeedAndFromItsDetail() throws Exception {
        MainActivity main = mainOnBoards();
        ListView list = feed(main).findViewById(R.id.list_view);
        waitFor(() -> !topics(list).isEmpty());
        settle();
        int cat = indexOf(list, CAT);
        View row = row(list, CAT);

        // WeChat missing: the sheet says so; installed: a webpage share of the topic's link and first picture
        click(row.findViewById(R.id.bottom_view).findViewById(R.id.share));
        Dialog sheet = ShadowDialog.getLatestDialog();
        click(sheet.findViewById(R.id.img_wx));
        assertEquals("您未安装微信", ShadowToast.getTextOfLatestToast());
        assertFalse(sheet.isShowing());
        install(ShareAppActivity.WECHAT_PACKAGE);
        click(row.findViewById(R.id.bottom_view).findViewById(R.id.share));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.img_wx));
        Platform.ShareParams sp = lastShare(Wechat.NAME);
        assertEquals(NetConfig.WEB_URL + "/forum/" + BOARD1 + "/topic/" + CAT, sp.getUrl());
        assertEquals(Platform.SHARE_WEBPAGE, sp.getShareType());
        assertEquals("@邻居老王", sp.getTitle());
        assertEquals(topics(list).get(cat).getDescript(), sp.getText());
        assertEquals(NetConfig.IMAGE_URL_PREFIX + server.state().topics.get(CAT).images.get(0), sp.getImageUrl());
        assertEquals(main.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());

        // the detail of a topic without pictures: QQ missing, then shared with the app's logo
        click(row(list, MARKET).findViewById(R.id.ll_root));
        IMDetailActivity detail = opened(main, IMDetailActivity.class);
        waitFor(() -> find(detail.getWindow().getDecorView(), "周六上午小区广场有跳蚤市场，欢迎大家来摆摊～") != null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View share = shownView(detail.getWindow().getDecorView(), R.id.share);
        click(share);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.img_qq));
        assertEquals("您未安装QQ", ShadowToast.getTextOfLatestToast());
        install(ShareAppActivity.QQ_PACKAGE);
        click(share);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.img_qq));
        sp = lastShare(QQ.NAME);
        assertEquals(NetConfig.WEB_URL + "/forum/" + BOARD1 + "/topic/" + MARKET, sp.getTitleUrl());
        assertNull(sp.getUrl());
        assertEquals("@小格", sp.getTitle());
        assertNull(sp.getImageUrl());
        assertFalse("the logo file goes once shared", new File(sp.getImagePath()).exists());
        assertEquals(main.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appIsSharedFromSettingsOnceStorageMayBeWritten() throws Exception {
        loggedIn(PHONE);
        MainActivity main = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        click(main.findViewById(R.id.rb_me));
        click(shownView(main.getWindow().getDecorView(), R.id.txt_setting));
        SettingActivity settings = opened(main, SettingActivity.class);
        click(settings.findViewById(R.id.txt_share));
        ShareAppActivity share = opened(settings, ShareAppActivity.class);

        // storage refused: no share
        click(share.findViewById(R.id.txt_wx));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(share).getLastRequestedPermission().requestedPermissions[0]);
        share.onRequestPermissionsResult(103, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("无法分享，请打开SD卡访问权限", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(share.findViewById(R.id.txt_qq));
        assertEquals("您未安装QQ", ShadowToast.getTextOfLatestToast());
        install(ShareAppActivity.WECHAT_PACKAGE);
        click(share.findViewById(R.id.txt_wx_friends));
        Platform.ShareParams sp = lastShare("WechatMoments");
        assertEquals(Platform.SHARE_WEBPAGE, sp.getShareType());
        assertTrue(sp.getUrl().contains("/app/download/latest"));
        assertEquals(share.getString(R.string.share_title), sp.getTitle());
        assertEquals(share.getString(R.string.share_content), sp.getText());
        assertFalse(new File(sp.getImagePath()).exists());
        assertEquals(share.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pagesShareThroughTheShareSheetInTheBridgesOrder() throws Exception {
        loggedIn(PHONE);
        install(ShareAppActivity.QQ_PACKAGE);
        String link = NetConfig.WEB_URL + "/fuwu/5";
        WebPageActivity page = openWebPage(NetConfig.WEB_URL + "/fuwu");
        bridge(page).shareInfo("上门保洁", "两小时深度保洁", link, "https://cdn.example/clean.png");
        idle();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.img_qZone));
        Platform.ShareParams sp = lastShare("QZone");
        assertEquals("上门保洁", sp.getTitle());
        assertEquals("两小时深度保洁", sp.getText());
        assertEquals(link, sp.getTitleUrl());
        assertEquals("https://cdn.example/clean.png", sp.getImageUrl());
        assertEquals(page.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());

        // the shop tab's page, with the app's logo when the page names no image
        MainActivity main = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        click(main.findViewById(R.id.rb_fruit));
        WebView shop = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.talrator.gege.ui.view.impl.fragment.TradingFragment) shop = find(f.getView(), WebView.class);
        }
        ((WebJsInterface) shadowOf(shop).getJavascriptInterface("JSInterface")).shareInfo("草莓", "新鲜草莓 500g", link, "");
        idle();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.img_qq));
        sp = lastShare(QQ.NAME);
        assertEquals("草莓", sp.getTitle());
        assertEquals("新鲜草莓 500g", sp.getText());
        assertEquals(link, sp.getTitleUrl());
        assertNull(sp.getImageUrl());
        assertFalse(new File(sp.getImagePath()).exists());
    }

    // ---- 5. photo preview ----

    @Test
    public void previewPagesThroughATopicsPicturesAndSavesTheShownOne() throws Exception {
        MainActivity main = mainOnBoards();
        ListView list = feed(main).findViewById(R.id.list_view);
        waitFor(() -> !topics(list).isEmpty());
        settle();
        View row = row(list, CAT);
        GridView pictures = row.findViewById(R.id.im_photo).findViewById(R.id.gridview);
        click(pictures.getChildAt(1).findViewById(R.id.photo));
        PreviewActivity preview = opened(main, PreviewActivity.class);
        TextView title = preview.findViewById(R.id.txt_title);
        assertEquals("2/2", title.getText().toString());
        android.support.v4.view.ViewPager pager = preview.findViewById(R.id.view_pager);
        pager.setCurrentItem(0);
        idle();
        assertEquals("1/2", title.getText().toString());

        // a long press on the shown picture offers to save it; storage refused, then allowed
        ImageView shown = shownPage(pager);
        waitFor(() -> shown.getDrawable() != null);
        longPress(shown);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.txt_action0));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(preview).getLastRequestedPermission().requestedPermissions[0]);
        preview.onRequestPermissionsResult(103, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(preview.getString(R.string.permission_write_sd_save_photo_denied), ShadowToast.getTextOfLatestToast());

        longPress(shown);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.txt_action0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        preview.onRequestPermissionsResult(103, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "gege");
        waitFor(() -> saved.listFiles() != null && saved.listFiles().length == 1);
        File file = saved.listFiles()[0];
        waitFor(() -> ("图片已保存至" + saved.getPath()).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(file.length() > 0);
        waitFor(() -> mediaStoreHas(file.getPath()));   // the media scanner was told

        // the web bridge's previewPic opens the pictures it names
        WebPageActivity page = openWebPage(NetConfig.WEB_URL + "/fuwu");
        bridge(page).previewPic(new String[]{"topic_cat1.png", "topic_cat2.png", "topic_notice.png"}, 2);
        PreviewActivity fromWeb = opened(page, PreviewActivity.class);
        assertEquals("3/3", ((TextView) fromWeb.findViewById(R.id.txt_title)).getText().toString());
    }

    // ---- helpers ----

    private MainActivity mainOnBoards() {
        loggedIn(PHONE);
        MainActivity main = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        click(main.findViewById(R.id.rb_im));
        return main;
    }

    /** The write screen as the boards tab opens it, once the feed has found the user's board. */
    private Intent writeIntent(MainActivity main) {
        waitFor(() -> com.talrator.gege.util.PersistentData.getInstance().getBoardId() != null);
        click(feed(main).findViewById(R.id.fab_im));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SendIMActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private WebPageActivity openWebPage(String url) {
        UIHelper.openPlainWebPage(RuntimeEnvironment.getApplication(), url);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return open(WebPageActivity.class, intent);
    }

    private static WebJsInterface bridge(Activity page) {
        WebView web = find(page.getWindow().getDecorView(), WebView.class);
        return (WebJsInterface) shadowOf(web).getJavascriptInterface("JSInterface");
    }

    private PhotoPickerActivity openPicker(Activity writing) {
        click(writing.findViewById(R.id.img_choose_photo));
        ShadowActivity.IntentForResult pick = pickerStarted(writing);
        assertEquals(102, pick.requestCode);
        PhotoPickerActivity picker = open(PhotoPickerActivity.class, pick.intent);
        pickerRequests.put(picker, pick.intent);
        return picker;
    }

    /** The picker this screen started for a result, passing over other screens started, or null. */
    private static ShadowActivity.IntentForResult pickerStarted(Activity from) {
        ShadowActivity.IntentForResult r;
        while ((r = shadowOf(from).getNextStartedActivityForResult()) != null) {
            if (r.intent.getComponent() != null && PhotoPickerActivity.class.getName().equals(r.intent.getComponent().getClassName())) return r;
        }
        return null;
    }

    private final java.util.Map<Activity, Intent> pickerRequests = new java.util.HashMap<>();

    /** Taps the picker's done button and hands its result to the writing screen. */
    private void returnPicked(Activity writing, PhotoPickerActivity picker, String done) {
        click(find(picker.getWindow().getDecorView(), done));
        assertTrue(picker.isFinishing());
        shadowOf(writing).receiveResult(pickerRequests.get(picker), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    private static boolean mediaStoreHas(String path) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, MediaStore.Images.Media.DATA + "=?", new String[]{path}, null)) {
            return c.getCount() == 1;
        }
    }

    /** The picture of the page the pager shows. */
    private static ImageView shownPage(android.support.v4.view.ViewPager pager) {
        idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) return find(page, ImageView.class);
        }
        throw new AssertionError("no page shown");
    }

    /** A finger held on the view past the long-press time. */
    private static void longPress(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 100));
        long u = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, u, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
    }

    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static Platform.ShareParams lastShare(String platform) {
        idle();
        assertEquals(platform, ShareSDK.getLastSharePlatform().getName());
        return ShareSDK.getLastSharePlatform().getLastShareParams();
    }

    private static State.Topic newest() {
        return server.state().topics.values().stream().max((a, b) -> Long.compare(a.crts, b.crts)).get();
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        opened.add(c);
        return c.setup().get();
    }

    private <T extends Activity> T opened(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return open(cls, intent);
    }

    private static View feed(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof IMFragment) return f.getView();
        }
        throw new AssertionError("no IMFragment");
    }

    @SuppressWarnings("unchecked")
    private static List<TopicBean.DataEntity.TopicsEntity> topics(ListView list) {
        ListAdapter a = list.getAdapter();
        if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        return ((BaseListAdapter<TopicBean.DataEntity.TopicsEntity>) a).getItems();
    }

    /** The feed's row of this topic, scrolled into view as a finger does. */
    private static View row(ListView list, String topicId) {
        int at = indexOf(list, topicId) + list.getHeaderViewsCount();
        for (int i = 0; i < 50 && (list.getChildCount() == 0 || at > list.getLastVisiblePosition()
                || at < list.getFirstVisiblePosition()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));   // a frame: pending layout
            if (list.getChildCount() > 0) list.scrollListBy((at < list.getFirstVisiblePosition() ? -1 : 1) * list.getHeight() / 3);
        }
        idle();
        View v = list.getChildAt(at - list.getFirstVisiblePosition());
        assertNotNull("row of " + topicId, v);
        return v;
    }

    private static int indexOf(ListView list, String topicId) {
        List<TopicBean.DataEntity.TopicsEntity> all = topics(list);
        for (int i = 0; i < all.size(); i++) if (topicId.equals(all.get(i).get_id())) return i;
        throw new AssertionError("no topic " + topicId);
    }

    private static List<Object> items(GridView grid) {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) out.add(grid.getAdapter().getItem(i));
        return out;
    }

    /** Lets the fake clock run on, so that pull-to-refresh ends and the list is laid out. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View v) {
        assertNotNull(v);
        v.performClick();
        idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The shown view with this id (headers and floating bars may repeat ids). */
    private static View shownView(View v, int id) {
        if (v.getId() == id && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View t = shownView(((ViewGroup) v).getChildAt(i), id);
                if (t != null) return t;
            }
        }
        return null;
    }

    static TextView find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) return t;
            }
        }
        return null;
    }
}
