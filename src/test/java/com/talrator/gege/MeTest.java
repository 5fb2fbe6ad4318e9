/*
 * Exercises the Me tab and the screens it opens against a stub server whose state each test reads
 * or changes: the figures and avatar shown, where each entry leads, the avatar photo, gallery,
 * crop and upload flow, nickname editing, cache clearing, the about screen's call, copy and update
 * actions, and feedback. Most tests sign in a seeded user with loggedIn, build MainActivity and
 * switch to the Me tab through meTabController. They drive views with click, which idles the main
 * looper so that posted work has run before the next assertion. Replies that arrive later are
 * awaited with waitFor. Intents the app starts are taken from the shadow queues and answered with
 * receiveResult, which stands in for the camera, gallery and crop apps.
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
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrator.gege.network.NetClient;
import com.talrator.gege.ui.activity.AboutActivity;
import com.talrator.gege.ui.activity.MainActivity;
import com.talrator.gege.ui.activity.ModifyInfoActivity;
import com.talrator.gege.ui.activity.ModifyNickNameActivity;
import com.talrator.gege.ui.activity.MyIMActivity;
import com.talrator.gege.ui.activity.SettingActivity;
import com.talrator.gege.ui.activity.ShareAppActivity;
import com.talrator.gege.ui.activity.WebPageActivity;
import com.talrator.gege.ui.view.impl.FeedBackActivity;
import com.talrator.gege.ui.view.impl.fragment.MeFragment;
import com.talrator.gege.util.PersistentData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import stubserver.State;

/** [me] The Me tab, the avatar and the nickname, settings, about, feedback. */
public class MeTest extends AppTestCase {
    /**
     * The seeded accounts, looked up by mobile number through userByMobile; the tests expect U1 to
     * be shown as VIP with a seed avatar and U2 as no VIP.
     */
    private static final String U1 = "13800000001";
    private static final String U2 = "13800000002";

    // ---- the Me tab ----

    @Test
    public void meTabShowsTheUserAndTheFiguresFromTheServer() {
        loggedIn(U1);
        MainActivity main = meTab();
        View me = me(main);
        assertEquals("小格", text(me, R.id.tv_nick));
        assertEquals("光谷花园", text(me, R.id.txt_board_name));
        // The figures arrive from the server after the tab opens, so they are polled; on a
        // timeout, waitForFigures reports the expected and actual strings.
        waitForFigures(me, "50.00元 3张 3笔 当前积分：320 VIP");
        // Compares against the colour that seedImageColour derives from the seed file name, so the
        // check needs no copy of the image.
        waitFor(() -> pixel(me, R.id.user_avatar) == seedImageColour("avatar_u1.png"));
    }

    @Test
    public void aUserWhoIsNoMemberSeesTheNoVipMarkAndHerOwnFigures() {
        loggedIn(U2);
        MainActivity main = meTab();
        View me = me(main);
        assertEquals("邻居老王", text(me, R.id.tv_nick));
        waitForFigures(me, "1.00元 0张 1笔 当前积分：50 no VIP");
    }

    @Test
    public void eachMeItemOpensItsPageOrScreen() {
        loggedIn(U1);
        MainActivity main = meTab();
        View me = me(main);
        // Each row pairs a clickable id with either an activity class that must open directly or a
        // URL that must open in WebPageActivity through EXTRA_WEB_URL.
        Object[][] items = {
                {R.id.title, ModifyInfoActivity.class}, {R.id.txt_setting, SettingActivity.class},
                {R.id.txt_weiwen, MyIMActivity.class}, {R.id.txt_feedback, FeedBackActivity.class},
                {R.id.txt_address, NetClient.tradingAddressUrl}, {R.id.rl_integration, NetClient.integrationUrl},
                {R.id.txt_help, NetClient.customerServiceUrl}, {R.id.order, NetClient.tradingOrderUrl},
                {R.id.coupon, NetClient.userCouponUrl}, {R.id.balance, NetClient.rechargeLogsUrl}};
        for (Object[] item : items) {
            click(me, (Integer) item[0]);
            // getNextStartedActivity removes the intent it returns, so each pass sees only what
            // its own click started; a click that starts nothing yields null and fails with the
            // row's target as the message.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull(String.valueOf(item[1]), started);
            if (item[1] instanceof Class) {
                assertEquals(((Class<?>) item[1]).getName(), started.getComponent().getClassName());
            } else {
                assertEquals(WebPageActivity.class.getName(), started.getComponent().getClassName());
                assertEquals(item[1], started.getStringExtra(WebPageActivity.EXTRA_WEB_URL));
            }
        }
    }

    // ---- the avatar ----

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoFromTheCameraIsCroppedUploadedAndShownOnTheMeTab() throws Exception {
        // Keeps the server's record of the user so that, after the upload, the avatar name it
        // holds can be checked against the stored file and the local user info.
        State.User user = server.state().users.get(loggedIn(U1).get_id());
        MainActivity main = meTab();
        View me = me(main);
        ModifyInfoActivity info = modifyInfo(main);
        // Granted up front so that choosing the camera starts the capture instead of a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        installCropApp();

        click(info, R.id.user_avatar);
        // In the chooser dialog the positive button takes the camera path; openGallery uses the
        // negative button for the gallery.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton));
        Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is given a content address under the app's provider; fileOf maps it back to a
        // file in external storage.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", photo.getScheme());
        assertEquals("com.talrator.gege.provider", photo.getAuthority());
        // the camera app writes its photo where the provider's address points
        try (OutputStream out = new FileOutputStream(fileOf(photo))) {
            // A 600x600 solid green PNG; crop later scales it to 300x300, so the shown avatar can
            // be checked by colour alone.
            solid(Color.GREEN, 600).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);

        // Answers the crop request with the scaled bitmap in the "data" extra, which is what
        // starts the upload.
        Intent crop = crop(info, photo);
        assertEquals(300, crop.getIntExtra("outputX", 0));
        // a device draws the screen again at once, the cropped picture in it
        View screen = info.getWindow().getDecorView();
        // The canvas is square with the larger of the window's width and height as its side, so
        // the whole decor view fits when it is drawn.
        screen.draw(new android.graphics.Canvas(solid(Color.WHITE, Math.max(screen.getWidth(), screen.getHeight()))));
        waitFor(() -> info.getString(R.string.upload_avatar_success).equals(ShadowToast.getTextOfLatestToast()));
        // The stub server keys stored files by the name it puts into the user's avatar field.
        State.StoredFile stored = server.state().files.get(user.avatar);
        assertEquals(user._id, stored.uid);
        assertEquals("image/jpeg", stored.type);
        assertEquals(user.avatar, PersistentData.getInstance().getUserInfo().getAvatar());
        // the Me tab heard of it and shows the uploaded picture
        waitFor(() -> pixel(me, R.id.user_avatar) == Color.GREEN);
    }

    @Test
    public void aCancelledPickOrCropAnOfflineCropOrARefusedUploadChangesNothing() throws Exception {
        loggedIn(U1);
        ModifyInfoActivity info = modifyInfo(meTab());
        installCropApp();
        // A 64x64 solid blue PNG in the DCIM folder, given as a file address so that fileOf reads
        // its path directly.
        File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/pick.png");
        picked.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(picked)) {
            solid(Color.BLUE, 64).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = Uri.fromFile(picked);

        Intent pick = openGallery(info);
        // A cancelled pick starts nothing further, so the queue of activities started for a result
        // stays empty.
        shadowOf(info).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(info).getNextStartedActivityForResult());

        pick = openGallery(info);
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // An accepted pick starts the crop on the picked address; cancelling that crop ends this
        // round without an upload.
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(uri, crop.getData());
        shadowOf(info).receiveResult(crop, Activity.RESULT_CANCELED, null);

        // the image host refuses the upload (the token is no longer valid): said, and the screen still answers
        synchronized (server.state()) {
            server.state().uploadTokens.clear();
        }
        pick = openGallery(info);
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        crop(info, uri);
        waitFor(() -> info.getString(R.string.upload_avatar_fail).equals(ShadowToast.getTextOfLatestToast()));

        pick = openGallery(info);
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // The network goes away after the pick but before the crop answer, so the upload step
        // finds no network; its toast is already set when crop returns, hence no waitFor.
        offline();
        crop(info, uri);
        assertEquals("没有网络，头像上传失败。。。", ShadowToast.getTextOfLatestToast());

        // After the refused and cancelled rounds both the server and the local copy keep the seed
        // avatar, and no file was stored.
        assertEquals("avatar_u1.png", server.state().userByMobile(U1).avatar);
        assertEquals("avatar_u1.png", PersistentData.getInstance().getUserInfo().getAvatar());
        assertTrue(server.state().files.isEmpty());
    }

    // ---- the nickname ----

    @Test
    public void aNewNicknameIsSavedAndShownAndAnEmptyOneIsRefused() {
        loggedIn(U1);
        // The controller is kept so that pause and resume can later make the Me tab show the saved
        // name.
        ActivityController<MainActivity> mainController = meTabController();
        MainActivity main = mainController.get();
        View me = me(main);
        click(me, R.id.title);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ModifyInfoActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<ModifyInfoActivity> infoController =
                Robolectric.buildActivity(ModifyInfoActivity.class, opened).setup();
        ModifyInfoActivity info = infoController.get();
        assertEquals("小格", text(info, R.id.txt_name));
        click(info, R.id.fl_modify_name);
        ModifyNickNameActivity nick = next(info, ModifyNickNameActivity.class);

        EditText name = nick.findViewById(R.id.editTxt_name);
        // Whitespace alone keeps the save button enabled yet is refused on save, while an empty
        // field disables the button.
        name.setText("   ");
        assertTrue(nick.findViewById(R.id.txt_save).isEnabled());
        click(nick, R.id.txt_save);
        assertEquals(nick.getString(R.string.empty_nick_name), ShadowToast.getTextOfLatestToast());
        assertFalse(nick.isFinishing());
        assertEquals("小格", server.state().userByMobile(U1).nickname);
        name.setText("");
        assertFalse(nick.findViewById(R.id.txt_save).isEnabled());

        // The surrounding spaces are dropped before saving, as the stored and shown name shows.
        name.setText(" 格格新名 ");
        click(nick, R.id.txt_save);
        waitFor(nick::isFinishing);
        assertEquals(nick.getString(R.string.modify_nickname_success), ShadowToast.getTextOfLatestToast());
        assertEquals("格格新名", server.state().userByMobile(U1).nickname);
        assertEquals("格格新名", PersistentData.getInstance().getUserInfo().getNickname());
        // Pausing and resuming each screen makes it read the saved name again.
        infoController.pause().resume();
        assertEquals("格格新名", text(info, R.id.txt_name));
        mainController.pause().resume();
        assertEquals("格格新名", text(me, R.id.tv_nick));
    }

    // ---- settings, about ----

    @Test
    public void settingsShowTheCacheSizeAndClearIt() throws Exception {
        loggedIn(U1);
        Application app = RuntimeEnvironment.getApplication();
        // A 2 MiB file in a nested folder of the internal cache plus 1 KiB in the external cache;
        // the pattern accepts 2.00M to 2.09M, leaving room for the 1 KiB and anything else written
        // to the cache.
        File cached = new File(app.getCacheDir(), "pages/old.bin");
        cached.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2 * 1024 * 1024]);
        }
        File external = new File(app.getExternalCacheDir(), "photo.jpg");
        try (OutputStream out = new FileOutputStream(external)) {
            out.write(new byte[1024]);
        }
        SettingActivity settings = settings(meTab());
        waitFor(() -> text(settings, R.id.txt_cache_size).matches("2\\.0\\dM"));
        // Volley writes each reply into the cache folder before handing it on: clear once none is on its way
        waitFor(AppTestCase::noRequestOnItsWay);

        click(settings, R.id.rl_clear_cache);
        assertEquals(settings.getString(R.string.clear_cache_success), ShadowToast.getTextOfLatestToast());
        assertEquals("0.00M", text(settings, R.id.txt_cache_size));
        // Both cache folders end up empty, the nested pages folder included.
        assertEquals(0, app.getCacheDir().list().length);
        assertEquals(0, app.getExternalCacheDir().list().length);

        click(settings, R.id.txt_share);
        next(settings, ShareAppActivity.class);
    }

    @Test
    public void aboutShowsTheVersionCallsTheServiceCopiesTheWechatIdAndChecksForUpdates() {
        loggedIn(U1);
        Application app = RuntimeEnvironment.getApplication();
        SettingActivity settings = settings(meTab());
        click(settings, R.id.txt_about);
        AboutActivity about = next(settings, AboutActivity.class);
        assertEquals("示例小区V2.4.6", text(about, R.id.app_version_name));
        assertEquals("400-800-1234", text(about, R.id.txt_customer_phone));

        // With CALL_PHONE granted, confirming the dialog starts ACTION_CALL on the service number.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        click(about, R.id.fl_call_server);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton));
        Intent call = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-800-1234", call.getDataString());

        // The copy entry puts the WeChat id on the clipboard as its first item and confirms with a
        // toast.
        click(about, R.id.fl_copy_wx);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("example_wx", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(about.getString(R.string.copy_wx_success), ShadowToast.getTextOfLatestToast());

        // The dialog shown last before the click; waiting for a different one detects the update
        // offer.
        Dialog before = ShadowDialog.getLatestDialog();
        click(about, R.id.txt_update);
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        android.app.AlertDialog offer = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本 2.6.0", shadowOf(offer).getTitle().toString());
        assertEquals("1. 新增蓝牙开门\n2. 修复已知问题", shadowOf(offer).getMessage().toString());
        offer.dismiss();

        // Setting the newest version to the installed 2.4.6 leaves nothing newer, so the check
        // answers with a toast and no new dialog appears.
        server.state().appInit.addProperty("newest_version", "2.4.6");
        click(about, R.id.txt_update);
        waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowDialog.getLatestDialog() == offer);
    }

    @Test
    public void aboutsUpdateDownloadsTheNewVersionFromTheServerOnceStorageIsGranted() throws Exception {
        loggedIn(U1);
        SettingActivity settings = settings(meTab());
        click(settings, R.id.txt_about);
        AboutActivity about = next(settings, AboutActivity.class);
        // Allowing package installs means only the storage permission remains before the installer
        // is started.
        shadowOf(about.getPackageManager()).setCanRequestPackageInstalls(true);
        Dialog before = ShadowDialog.getLatestDialog();
        click(about, R.id.txt_update);
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        // Accepts the update offer, which leads to the storage permission request.
        click(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        // the storage prompt (the permission screen it starts), granted; installs are allowed
        ShadowActivity.PermissionsRequest asked = shadowOf(about).getLastRequestedPermission();
        // The request also shows up as a started activity; consuming it leaves the installer as
        // the next intent.
        assertNotNull(shadowOf(about).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // Robolectric does not answer permission requests itself, so the grant is delivered by
        // calling the callback directly.
        about.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> shadowOf(about).peekNextStartedActivity() != null);
        Intent installer = shadowOf(about).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        try (java.io.InputStream apk = about.getContentResolver().openInputStream(installer.getData())) {
            // The test expects the downloaded package's text to contain the stub server's download
            // path.
            assertTrue(new String(apk.readAllBytes(), "UTF-8").contains("/web/app/download/latest"));
        }
    }

    // ---- feedback ----

    @Test
    public void feedbackIsPostedKeptAndThankedAndAnEmptyOneIsRefused() {
        State.User user = server.state().users.get(loggedIn(U1).get_id());
        MainActivity main = meTab();
        View me = me(main);
        click(me, R.id.txt_feedback);
        FeedBackActivity feedback = next(main, FeedBackActivity.class);
        EditText content = feedback.findViewById(R.id.editTxt_content);
        View commit = feedback.findViewById(R.id.btn_commit);

        // Whitespace alone keeps the commit button enabled but is refused with the empty-content
        // toast.
        content.setText("  ");
        assertTrue(commit.isEnabled());
        click(commit);
        assertEquals(feedback.getString(R.string.empty_content), ShadowToast.getTextOfLatestToast());

        content.setText("快递柜旁边的灯坏了 ");
        click(commit);
        // The button is disabled while the post is under way.
        assertFalse(commit.isEnabled());
        waitFor(feedback::isFinishing);
        assertEquals(feedback.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.state().feedbacks.size());
        // The trailing space is removed before posting.
        assertEquals("快递柜旁边的灯坏了", server.state().feedbacks.get(0).content);
        assertEquals(user._id, server.state().feedbacks.get(0).uid);
    }

    @Test
    public void aRefusedFeedbackKeepsTheTextForAnotherTry() {
        loggedIn(U1);
        MainActivity main = meTab();
        View me = me(main);
        click(me, R.id.txt_feedback);
        FeedBackActivity feedback = next(main, FeedBackActivity.class);
        // Dropping every server session makes the server refuse the signed-in post.
        server.state().sessions.clear();
        EditText content = feedback.findViewById(R.id.editTxt_content);
        content.setText("门禁刷不开");
        click(feedback, R.id.btn_commit);
        waitFor(() -> feedback.getString(R.string.feedback_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(feedback.findViewById(R.id.btn_commit).isEnabled());
        assertEquals("门禁刷不开", content.getText().toString());
        assertFalse(feedback.isFinishing());
        assertTrue(server.state().feedbacks.isEmpty());
    }

    // ---- helpers ----

    /** Balance, coupons, open orders, points and the VIP mark as the Me tab shows them. */
    private static String figures(View me) {
        // getCreatedFromResId tells which drawable resource the VIP view holds; it reads as 0 when
        // the view has no drawable, and any resource other than the two marks prints "?".
        android.graphics.drawable.Drawable vip = ((ImageView) me.findViewById(R.id.vip)).getDrawable();
        int res = vip == null ? 0 : shadowOf(vip).getCreatedFromResId();
        return text(me, R.id.txt_balance) + " " + text(me, R.id.txt_coupon) + " " + text(me, R.id.txt_order) + " "
                + text(me, R.id.tv_integral) + " " + (res == R.drawable.ic_vip_tag ? "VIP" : res == R.drawable.vip_no ? "no VIP" : "?");
    }

    private static void waitForFigures(View me, String expected) {
        try {
            // waitFor throws AssertionError on timeout; the second assertion then fails with both
            // strings in the message.
            waitFor(() -> expected.equals(figures(me)));
        } catch (AssertionError e) {
            assertEquals(expected, figures(me));
        }
    }

    private static void idle() {
        // Runs every task queued on the main looper, so the effects of a click are in place before
        // the caller's next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View v) {
        assertNotNull(v);
        // Fails on a missing view before clicking, then idles so the click's posted work runs.
        v.performClick();
        idle();
    }

    private static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    private static void click(View root, int id) {
        click(root.findViewById(id));
    }

    private static String text(Activity a, int id) {
        // Activity lookups go through the decor view so both overloads share one path.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The colour at the middle of the image view's bitmap, 0 while it has none. */
    private static int pixel(View root, int id) {
        android.graphics.drawable.Drawable d = ((ImageView) root.findViewById(id)).getDrawable();
        // Glide's drawable type also holds a bitmap; any other drawable, and no drawable at all,
        // count as no image.
        Bitmap b = d instanceof android.graphics.drawable.BitmapDrawable ? ((android.graphics.drawable.BitmapDrawable) d).getBitmap()
                : d instanceof com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable
                ? ((com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable) d).getBitmap() : null;
        // The centre pixel is reduced by near, so a colour slightly shifted by compression still
        // matches a pure colour.
        return b == null ? 0 : near(b.getPixel(b.getWidth() / 2, b.getHeight() / 2));
    }

    /** Pure red, green or blue when the colour is close to it (JPEG shifts colours a little). */
    private static int near(int c) {
        int[] pure = {Color.RED, Color.GREEN, Color.BLUE};
        for (int p : pure) {
            // Every channel must be within 15 of the pure colour; for example (10, 245, 3) becomes
            // Color.GREEN, and a colour near none of the three is returned unchanged.
            if (Math.abs(Color.red(c) - Color.red(p)) < 16 && Math.abs(Color.green(c) - Color.green(p)) < 16
                    && Math.abs(Color.blue(c) - Color.blue(p)) < 16) {
                return p;
            }
        }
        return c;
    }

    /** The colour the server draws a seed image in. */
    private static int seedImageColour(String name) {
        // Opaque alpha, then each channel takes bits 7, 6 and 3 to 0 from the name's hash while
        // bits 5 and 4 are always set, so every channel is at least 0x30.
        return 0xff000000 | 0x303030 | (name.hashCode() & 0xcfcfcf);
    }

    private static Bitmap solid(int colour, int size) {
        // An ARGB_8888 square of the given side, filled with one colour.
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        return b;
    }

    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app's connectivity check see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** A crop app on the device, as the avatar screen looks one up. */
    private static void installCropApp() {
        Intent crop = new Intent("com.android.camera.action.CROP").setType("image/*");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.camera";
        info.activityInfo.name = "com.android.camera.CropImage";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(crop, info);
    }

    /** Plays the crop app: reads the image it was given and answers a 300x300 "data" bitmap. */
    private static Intent crop(ModifyInfoActivity info, Uri image) throws Exception {
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals("com.android.camera", crop.getComponent().getPackageName());
        assertEquals(image, crop.getData());
        // Reads the image from the file behind the address, as a real crop app would.
        Bitmap read = BitmapFactory.decodeFile(fileOf(crop.getData()).getPath());
        // The answer is always 300x300, whatever the input size; the 600 pixel photo is halved,
        // the 64 pixel pick scaled up.
        Bitmap cropped = Bitmap.createScaledBitmap(read, 300, 300, true);
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        return crop;
    }

    /**
     * The file behind a file address or one of the app's provider addresses ("external" root, as
     * res/xml/file_paths.xml names it), as the camera and crop apps write and read it.
     */
    private static File fileOf(Uri uri) {
        // A file address maps straight to its path; a provider address must begin with the
        // external root, and the rest is resolved under external storage, for example
        // /external/a/b.jpg becomes a/b.jpg there.
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        assertEquals("external", uri.getPathSegments().get(0));
        return new File(Environment.getExternalStorageDirectory(), uri.getPath().substring("/external/".length()));
    }

    private static Intent openGallery(ModifyInfoActivity info) {
        // Opens the chooser and takes the gallery button, then checks that the pick targets the
        // external images collection.
        click(info, R.id.user_avatar);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton));
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        return pick;
    }

    private static ModifyInfoActivity modifyInfo(MainActivity main) {
        click(me(main), R.id.title);
        ModifyInfoActivity info = next(main, ModifyInfoActivity.class);
        // Drains anything the screen started for a result while opening, so later reads of the
        // queue see only the avatar flow.
        while (shadowOf(info).getNextStartedActivityForResult() != null) {
            idle(); // the start of this screen itself
        }
        // the screen asks for its upload token as it opens; a photo before the reply is not sent
        waitFor(() -> ReflectionHelpers.getField(info, "uploadToken") != null);
        return info;
    }

    private static SettingActivity settings(MainActivity main) {
        click(me(main), R.id.txt_setting);
        return next(main, SettingActivity.class);
    }

    /** The Me tab's own views (the shop tab has ids of the same names). */
    private static View me(MainActivity main) {
        // Searches the fragments for MeFragment and returns its view, failing if no such fragment
        // is present.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MeFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no Me tab");
    }

    /** Signed in, MainActivity as login opens it, its Me tab. */
    private static MainActivity meTab() {
        return meTabController().get();
    }

    private static ActivityController<MainActivity> meTabController() {
        // setup takes the activity through create, start and resume before the Me tab button is
        // clicked.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        click(main.get(), R.id.rb_me);
        // the Home tab asked for the location permission on the way
        while (shadowOf(main.get()).getNextStartedActivity() != null) {
            idle();
        }
        return main;
    }
}
