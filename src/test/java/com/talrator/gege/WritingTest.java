/*
 * Robolectric tests that drive the app's writing, sharing and photo preview screens end to end and
 * check the results on the screens, in toasts, in the last share parameters and in the state
 * returned by server.state(). Before each test a fake media store is registered with four photos,
 * and the static time of the last accepted tap is zeroed. Every activity is built through open,
 * which records its controller so closeScreens can destroy what is still alive. A picker is opened
 * for a result by openPicker, which remembers the starting intent in pickerRequests so
 * returnPicked can hand the picker's result back under it. Helpers run the paused main looper
 * after each tap, and settle or row advance the fake clock where animations or layout must finish.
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
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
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
import com.talrator.gege.ui.view.impl.fragment.TradingFragment;
import com.talrator.gege.util.FunctionUtils;
import com.talrator.gege.util.PersistentData;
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
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import stubserver.State;

/**
 * [writing] Writing with photos: a topic from the boards tab, a repair report and an after-sales
 * request from the web pages' bridge; the photo picker over the device's media store, uploads,
 * sharing, photo preview.
 */
@Config(shadows = InstantScrollerShadow.class)
public class WritingTest extends AppTestCase {
    /**
     * Number passed to loggedIn, either directly or through mainOnBoards, before any screen is
     * opened.
     */
    private static final String PHONE = "13800000001";
    /**
     * The board new topics are expected under; the share links below are built from it and a topic
     * id.
     */
    private static final String BOARD1 = "5b0b00000000000000000001";
    /**
     * CAT's feed row has the picture grid that the share and preview tests use, and its first
     * stored image is expected as the shared image url.
     */
    private static final String CAT = "5b0c00000000000000000001";    // by U2, two pictures
    /**
     * MARKET is shared from its detail screen, and it is expected to go out as SHARE_TEXT with no
     * image url.
     */
    private static final String MARKET = "5b0c00000000000000000002"; // by U1, no picture
    /**
     * The permission asked for before the app is shared from settings and before a previewed
     * picture is saved.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /** The device's media store: the image rows the picker reads, and the files the scanner is told of. */
    public static class DevicePhotos extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // The column names are the ones behind the MediaStore.Images.Media constants used by
            // row(), so queries that name those constants resolve against this table.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_display_name TEXT, date_modified INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri is ignored, so every MediaStore images uri reads this one table. Selection,
            // arguments and order go straight to SQLite, which is what mediaStoreHas relies on
            // with its "_data=?" filter.
            return db.query("images", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the uri. SQLiteDatabase.insert returns -1 on failure,
            // so a failed insert would give a uri ending in -1.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("images", null, values)));
        }

        /** MediaStore.scanFile: the file becomes a row of its folder. */
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            // Only a call named scan_file is answered, and it receives the file's path as the
            // call's argument; any other method gets null.
            if (!"scan_file".equals(method)) return null;
            File f = new File(path);
            Bundle out = new Bundle();
            // The folder is the parent directory's name, and lastModified is divided by 1000
            // because date_modified holds seconds, not milliseconds. For example, a file in
            // DCIM/Camera becomes a Camera row. The new row's uri is returned under EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    row(f.getPath(), f.getParentFile().getName(), f.lastModified() / 1000)));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri reports the same generic image type.
            return "image/*";
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            // Nothing is ever removed; zero rows are reported.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            // Rows are never changed; zero rows are reported.
            return 0;
        }
    }

    /**
     * Device photo files in the order they were added. Each one's list index sets its width (40 +
     * index) and its date_modified (1000 + index), so tests find a photo by index: index 3 is the
     * screenshot and index 2 is IMG_3.
     */
    private final List<File> photos = new ArrayList<>();
    /**
     * Controllers of every activity built through open, kept so closeScreens can destroy the ones
     * a test left alive.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * The intent that started each picker, because the writing screen must receive the result
     * under the same intent it sent.
     */
    private final Map<Activity, Intent> pickerRequests = new HashMap<>();

    /** Three camera photos and a screenshot, the screenshot newest; no tap made yet. */
    @Before
    public void deviceWithPhotos() throws Exception {
        // Registering DevicePhotos under MediaStore's authority routes the app's content resolver
        // queries for MediaStore uris to the fake table.
        Robolectric.setupContentProvider(DevicePhotos.class, MediaStore.AUTHORITY);
        // IMG_1 to IMG_3 get indices 0 to 2, so they are 40, 41 and 42 px wide. S_1 gets index 3,
        // date 1003, which makes it the newest.
        for (int i = 1; i <= 3; i++) addPhoto("Camera", "IMG_" + i + ".jpg");
        addPhoto("Screenshots", "S_1.png");
        // The field is private and static, so reflection is needed, and its value would otherwise
        // last across tests in the same JVM. Zeroing it keeps the first tap of a test from falling
        // inside the 1.5 s guard after an earlier test's tap.
        Field lastClick = FunctionUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.set(null, 0L);
    }

    /** Screens left open would still hear the EventBus in the next test. */
    @After
    public void closeScreens() {
        // Pending main-looper work runs first. Controllers already destroyed by the test are
        // skipped, because destroying twice breaks the lifecycle order.
        idle();
        for (ActivityController<?> c : opened) {
            if (!c.get().isDestroyed()) c.destroy();
        }
    }

    // ---- 1. a topic with emoji and photos ----

    @Test
    public void topicWithEmojiAndPickedPhotosIsPostedAndShowsInTheFeed() throws Exception {
        // Logs in and shows the boards tab. The feed's write button then starts SendIMActivity,
        // which opened takes from the started-activities queue.
        MainActivity main = mainOnBoards();
        click(feed(main).findViewById(R.id.fab_im));
        SendIMActivity send = opened(main, SendIMActivity.class);
        // The send action starts disabled, before anything is written or chosen.
        assertFalse(send.findViewById(R.id.txt_headerRight).isEnabled());

        // the picker: every photo, newest first, after the camera tile; a folder per bucket
        PhotoPickerActivity picker = openPicker(send);
        // Each lookup returns the first GridView or ListView found in a depth-first walk of the
        // picker's views.
        GridView grid = view(picker, GridView.class);
        ListView folders = view(picker, ListView.class);
        // One camera tile plus four photos gives 5 grid cells. One all-pictures entry plus the
        // Camera and Screenshots buckets gives 3 folders.
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals(3, folders.getAdapter().getCount());
        // Child 0 is the camera tile. Newest first, the screenshot (date 1003) sits right after
        // it.
        click(grid.getChildAt(1));                                // the screenshot
        // Taps the label of the folder now shown, so that another folder can be picked from the
        // list.
        click(text(picker, "所有图片"));
        folders.performItemClick(folders.getChildAt(2), 2, 2);    // Camera
        idle();
        // The camera tile plus IMG_1 to IMG_3.
        assertEquals(4, grid.getAdapter().getCount());
        // IMG_3 has date 1002, the newest in Camera, so it follows the tile.
        click(grid.getChildAt(1));                                // IMG_3
        // The done label counts the picks against the cap of nine: two chosen gives 2/9.
        returnPicked(send, picker, "完成(2/9)");
        GridView chosen = send.findViewById(R.id.gridview);
        // Photos come back in the order picked, screenshot first (index 3), then IMG_3 (index 2).
        // The trailing empty string is the slot that adds more photos.
        assertEquals(Arrays.asList(photos.get(3).getPath(), photos.get(2).getPath(), ""), items(chosen));

        // a chosen photo opens the preview of the chosen ones at its place
        click(chosen.getChildAt(1).findViewById(R.id.img_photo));
        // The second chosen photo opens a two-page preview on its second page.
        assertEquals("2/2", ((TextView) opened(send, PreviewActivity.class).findViewById(R.id.txt_title)).getText().toString());

        // text, then an emoji from the emoji keyboard at the cursor
        EditText edit = send.findViewById(R.id.editTxt_content);
        edit.setText("楼下的花开了");
        // The cursor is put at the end, so the emoji lands after the text.
        edit.setSelection(edit.length());
        click(send.findViewById(R.id.img_choose_emoji));
        // Runs 200 ms of fake time, so anything posted with a delay to show the emoji panel runs
        // before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, send.findViewById(R.id.emojicons).getVisibility());
        GridView emojis = view(send.findViewById(R.id.emojicons), GridView.class);
        // The first emoji in the panel's grid.
        emojis.performItemClick(emojis.getChildAt(0), 0, 0);
        String content = edit.getText().toString();
        // Only the text is checked exactly. It is 6 characters long, so a length over 6 shows that
        // something was inserted after it.
        assertTrue(content.startsWith("楼下的花开了") && content.length() > 6);

        // The send tap starts the photo upload and the post, and waitFor polls until the screen
        // finishes.
        click(send.findViewById(R.id.fl_header_right));
        waitFor(send::isFinishing);
        assertEquals(send.getString(R.string.send_im_success), ShadowToast.getTextOfLatestToast());
        // The topic with the greatest crts, that is, the last one created.
        State.Topic t = newest();
        assertEquals(BOARD1, t.bid);
        assertEquals(content, t.content);
        // each photo as it was, in the order chosen, named with its size
        assertEquals(2, t.images.size());
        // Each name carries its width and height: the screenshot (index 3) is 40 + 3 = 43 by 30,
        // and IMG_3 (index 2) is 42 by 30.
        assertTrue(t.images.get(0).endsWith(".png_43x30_1") && t.images.get(1).endsWith(".jpg_42x30_1"));
        // Byte-for-byte equal, so these small files went up without being re-encoded.
        assertTrue(Arrays.equals(Files.readAllBytes(photos.get(3).toPath()), server.state().files.get(t.images.get(0)).bytes));
        assertTrue(Arrays.equals(Files.readAllBytes(photos.get(2).toPath()), server.state().files.get(t.images.get(1)).bytes));

        // the feed hears Event.RefreshIMEvent, reloads, and shows it first with its two pictures
        ListView list = feed(main).findViewById(R.id.list_view);
        // Waits until the new topic heads the feed's items after the reload.
        waitFor(() -> t._id.equals(topics(list).get(0).get_id()));
        // Lets the refresh animation end and the list lay out before rows are looked up.
        settle();
        // row scrolls the list until the topic's row is a child view.
        GridView pictures = row(list, t._id).findViewById(R.id.im_photo).findViewById(R.id.gridview);
        assertEquals(View.VISIBLE, pictures.getVisibility());
        // The grid's items are the stored image names, in the same order.
        assertEquals(t.images, items(pictures));
    }

    @Test
    public void pickerStopsAtNinePhotosAndACameraShotIsAddedAndScanned() throws Exception {
        // Six more Camera photos, at indices 4 to 9, with dates 1004 to 1009. Newest first, the
        // grid is: tile, IMG_9 to IMG_4, S_1, IMG_3, IMG_2, IMG_1.
        for (int i = 4; i <= 9; i++) addPhoto("Camera", "IMG_" + i + ".jpg");
        SendIMActivity send = open(SendIMActivity.class, writeIntent(mainOnBoards()));
        PhotoPickerActivity picker = openPicker(send);
        GridView grid = view(picker, GridView.class);
        // Children 1 to 9 reach the cap of nine, ending at IMG_2.
        for (int i = 1; i <= 9; i++) click(grid.getChildAt(i));
        // Child 10 is IMG_1, a tenth pick, which is refused with a toast.
        click(grid.getChildAt(10));
        assertEquals(send.getString(R.string.msg_maxi_capacity), ShadowToast.getTextOfLatestToast());
        returnPicked(send, picker, "完成(9/9)");

        GridView chosen = send.findViewById(R.id.gridview);
        // Nine chosen photos and no trailing empty slot, compared with two photos plus the slot
        // earlier.
        assertEquals(9, chosen.getAdapter().getCount());         // full: no add slot
        Thread.sleep(1600);                                       // the button takes no second tap within 1.5 s
        // The tap is refused with a toast because nine are already chosen, so no picker starts.
        click(send.findViewById(R.id.img_choose_photo));
        assertEquals(send.getString(R.string.photos_maxed), ShadowToast.getTextOfLatestToast());
        // pickerStarted drains the queue of started activities and finds no picker.
        assertNull(pickerStarted(send));

        // deleting one brings the add slot back, which opens the picker with the eight still chosen
        click(chosen.getChildAt(0).findViewById(R.id.img_delete));
        // The eight left move down to positions 0 to 7, and the empty add slot takes position 8.
        assertEquals("", chosen.getAdapter().getItem(8));
        // The add slot's image opens the picker again, which is given the paths still chosen.
        click(chosen.getChildAt(8).findViewById(R.id.img_photo));
        ShadowActivity.IntentForResult pick = pickerStarted(send);
        assertEquals(8, pick.intent.getStringArrayListExtra("photo_paths").size());
        picker = open(PhotoPickerActivity.class, pick.intent);
        grid = view(picker, GridView.class);

        // the camera tile: without a camera app it says so; with one, the shot joins the chosen
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        idle();
        assertEquals(send.getString(R.string.cannot_start_other_app), ShadowToast.getTextOfLatestToast());
        // A resolver entry for ACTION_IMAGE_CAPTURE lets Robolectric's package manager find a
        // camera activity for the next tap.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        idle();
        // The capture intent is started for a result from the picker itself, not from the writing
        // screen.
        ShadowActivity.IntentForResult shot = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // the camera app writes its shot where the app's file provider link points
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.talrator.gege.provider", output.getAuthority());
        // Turns the content uri back into a file. The leading /external_files/ is removed and the
        // rest is resolved under getExternalFilesDir(null), so /external_files/a/b.jpg becomes
        // <external files dir>/a/b.jpg.
        File target = new File(picker.getExternalFilesDir(null), output.getPath().replaceFirst("^/external_files/", ""));
        try (FileOutputStream out = new FileOutputStream(target)) {
            // Writes a 30x30 JPEG there, as a camera app would.
            Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // No data intent comes back; the picker must take the shot from the path it gave.
        shadowOf(picker).receiveResult(shot.intent, Activity.RESULT_OK, null);
        idle();
        // The shot ends the picker at once: the eight kept plus the shot make nine.
        assertTrue(picker.isFinishing());
        List<String> result = shadowOf(picker).getResultIntent().getStringArrayListExtra("picker_result");
        assertEquals(9, result.size());
        // The shot comes last, at index 8.
        assertEquals(target.getPath(), result.get(8));
        waitFor(() -> mediaStoreHas(target.getPath()));          // scanned through the writing screen

        // The picker's result goes to the writing screen under the intent that started the picker.
        shadowOf(send).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        idle();
        // The chosen grid now holds the nine paths and no add slot.
        assertEquals(result, items(chosen));
    }

    @Test
    public void blankTextIsRefusedButAPhotoAloneGoesOutAndShowsAtItsSize() throws Exception {
        MainActivity main = mainOnBoards();
        SendIMActivity send = open(SendIMActivity.class, writeIntent(main));
        ((EditText) send.findViewById(R.id.editTxt_content)).setText("   ");
        // The topic count is taken before the tap so the refusal can be shown to store nothing.
        int topics = server.state().topics.size();
        click(send.findViewById(R.id.fl_header_right));
        assertEquals(send.getString(R.string.empty_content), ShadowToast.getTextOfLatestToast());
        assertEquals(topics, server.state().topics.size());

        // with a photo a topic needs no text
        PhotoPickerActivity picker = openPicker(send);
        // After the tile come S_1, IMG_3, IMG_2 and IMG_1, so child 4 is IMG_1, at index 0 and 40
        // px wide.
        click(view(picker, GridView.class).getChildAt(4));       // IMG_1, 40x30
        returnPicked(send, picker, "完成(1/9)");
        click(send.findViewById(R.id.fl_header_right));
        waitFor(send::isFinishing);
        State.Topic t = newest();
        // A topic with only a photo is stored with empty content.
        assertEquals("", t.content);
        assertEquals(1, t.images.size());

        ListView list = feed(main).findViewById(R.id.list_view);
        waitFor(() -> t._id.equals(topics(list).get(0).get_id()));
        settle();
        // A single picture is shown in its own view rather than the grid.
        ImageView single = row(list, t._id).findViewById(R.id.im_photo).findViewById(R.id.single_pic);
        assertEquals(View.VISIBLE, single.getVisibility());
        // Its layout size equals IMG_1's pixel size, 40 by 30.
        assertEquals(40, single.getLayoutParams().width);
        assertEquals(30, single.getLayoutParams().height);
    }

    @Test
    public void aFailedUploadSaysSoAndPostsNothing() throws Exception {
        SendIMActivity send = open(SendIMActivity.class, writeIntent(mainOnBoards()));
        // Waits until the server has handed out an upload token, so the token exists when it is
        // expired below.
        waitFor(() -> !server.state().uploadTokens.isEmpty());
        PhotoPickerActivity picker = openPicker(send);
        click(view(picker, GridView.class).getChildAt(1));
        click(view(picker, GridView.class).getChildAt(2));
        returnPicked(send, picker, "完成(2/9)");
        // Setting expires to 0 makes every handed-out token already expired when the upload uses
        // it.
        server.state().uploadTokens.values().forEach(token -> token.expires = 0); // no longer taken
        int topics = server.state().topics.size();
        ((EditText) send.findViewById(R.id.editTxt_content)).setText("有图");
        click(send.findViewById(R.id.fl_header_right));
        // The upload fails off the main thread, so the toast is polled for.
        waitFor(() -> send.getString(R.string.upload_im_photo_fail).equals(ShadowToast.getTextOfLatestToast()));
        idle();
        assertFalse(send.isFinishing());
        assertEquals(topics, server.state().topics.size());
        // No file was stored, and no topic was added.
        assertTrue(server.state().files.isEmpty());
        assertTrue(send.findViewById(R.id.txt_headerRight).isEnabled()); // may be tried again
    }

    // ---- 2, 3. a repair report and an after-sales request from the web pages' bridge ----

    @Test
    public void repairReportGoesOutWithItsPhotosTheLargeOneSmallerAndThePageReloads() throws Exception {
        // Opens the repair list web page and records its reload count, so exactly one reload can
        // be checked after the report.
        loggedIn(PHONE);
        WebPageActivity page = openWebPage(NetClient.repairListUrl);
        int reloads = shadowOf(view(page, WebView.class)).getReloadInvocations();
        // Calls the bridge method as the page's script would; the repair screen it starts is taken
        // by opened.
        bridge(page).callReportRepair();
        SendRepairsActivity repair = opened(page, SendRepairsActivity.class);
        EditText edit = repair.findViewById(R.id.editTxt_content);
        // The repair screen shows its own hint, unlike the after-sales screen.
        assertEquals(repair.getString(R.string.repair_content_hint), edit.getHint().toString());

        // a photo over 500 KB goes up as a smaller JPEG, the other as it is
        int[] noise = new int[700 * 700];
        Random random = new Random(7);
        // 0xff000000 sets full alpha, and the random value fills the 24 colour bits.
        for (int i = 0; i < noise.length; i++) noise[i] = 0xff000000 | random.nextInt(0x1000000);
        Bitmap big = Bitmap.createBitmap(700, 700, Bitmap.Config.ARGB_8888);
        big.setPixels(noise, 0, 700, 0, 0, 700, 700);
        // Guarantees the file is over the 500 * 1024 = 512000 byte limit before it is picked.
        assertTrue(addPhoto("Camera", "BIG.png", big).length() > 500 * 1024);
        PhotoPickerActivity picker = openPicker(repair);
        // BIG is added last, at date 1004, so it is the newest, at child 1. S_1 is at child 2 and
        // IMG_3 at child 3.
        click(view(picker, GridView.class).getChildAt(1));       // BIG
        click(view(picker, GridView.class).getChildAt(3));       // IMG_3
        returnPicked(repair, picker, "完成(2/9)");
        edit.setText("3栋2单元楼道灯坏了");
        click(repair.findViewById(R.id.fl_header_right));
        waitFor(repair::isFinishing);
        assertEquals(repair.getString(R.string.submit_success), ShadowToast.getTextOfLatestToast());

        // The first ticket stored on the server.
        State.Ticket t = server.state().tickets.get(0);
        assertEquals(Arrays.asList("repair", "3栋2单元楼道灯坏了"), Arrays.asList(t.kind, t.content));
        assertEquals(2, t.images.size());
        State.StoredFile compressed = server.state().files.get(t.images.get(0));
        assertEquals("image/jpeg", compressed.type);
        // The large photo was re-encoded as a JPEG of at most 512000 bytes; its name still carries
        // the original 700x700.
        assertTrue(compressed.bytes.length <= 500 * 1024);
        assertTrue(t.images.get(0).endsWith("_700x700_1"));
        // photos.get(2) is IMG_3, which went up unchanged. BIG is photos.get(4).
        assertTrue(Arrays.equals(Files.readAllBytes(photos.get(2).toPath()), server.state().files.get(t.images.get(1)).bytes));
        // list() returns null for a missing directory, so this also requires the temp directory to
        // exist.
        assertEquals(0, new File(repair.getFilesDir(), "temp").list().length); // the smaller copy is gone
        assertEquals(reloads + 1, shadowOf(view(page, WebView.class)).getReloadInvocations()); // RefreshWebViewEvent
    }

    @Test
    public void afterSalesRequestGoesToItsOrderAndAnUnpaidOrderIsRefused() throws Exception {
        loggedIn(PHONE);
        WebPageActivity orders = openWebPage(NetClient.tradingOrderUrl);
        int reloads = shadowOf(view(orders, WebView.class)).getReloadInvocations();
        // This order is unpaid, so the server refuses the request.
        bridge(orders).afterSales("5b1200000000000000000001");           // not paid
        SendAfterSalesActivity refused = opened(orders, SendAfterSalesActivity.class);
        // Waits for the upload token, so the refusal comes from the order and not from a missing
        // token.
        waitFor(() -> !server.state().uploadTokens.isEmpty());
        ((EditText) refused.findViewById(R.id.editTxt_content)).setText("还没付款也想退");
        click(refused.findViewById(R.id.fl_header_right));
        // The failure toast is polled for, because sending runs off the main thread.
        waitFor(() -> refused.getString(R.string.after_sales_send_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(refused.isFinishing());
        // The refused request stored no ticket and kept the screen open.
        assertTrue(server.state().tickets.isEmpty());

        // A second bridge call starts a fresh after-sales screen for the paid order.
        bridge(orders).afterSales("5b1200000000000000000002");           // paid
        SendAfterSalesActivity send = opened(orders, SendAfterSalesActivity.class);
        EditText edit = send.findViewById(R.id.editTxt_content);
        // The after-sales screen shows its own hint.
        assertEquals(send.getString(R.string.after_sales_hint), edit.getHint().toString());
        edit.setText("草莓有一半坏了");
        click(send.findViewById(R.id.fl_header_right));
        waitFor(send::isFinishing);
        assertEquals(send.getString(R.string.after_sales_send_success), ShadowToast.getTextOfLatestToast());
        State.Ticket t = server.state().tickets.get(0);
        // The ticket kind, its order id and its content, in that order.
        assertEquals(Arrays.asList("aftermarket", "5b1200000000000000000002", "草莓有一半坏了"), Arrays.asList(t.kind, t.order_id, t.content));
        // The orders page reloads once after a successful request.
        assertEquals(reloads + 1, shadowOf(view(orders, WebView.class)).getReloadInvocations());
    }

    // ---- 4. sharing ----

    @Test
    public void topicIsSharedFromTheFeedAndFromItsDetail() throws Exception {
        // Opens the boards feed, waits for its topics and lets it settle before taking CAT's share
        // button from the row's bottom bar.
        MainActivity main = mainOnBoards();
        ListView list = feed(main).findViewById(R.id.list_view);
        waitFor(() -> !topics(list).isEmpty());
        settle();
        View share = row(list, CAT).findViewById(R.id.bottom_view).findViewById(R.id.share);

        // WeChat missing: the sheet says so; installed: a webpage of the topic's link and first picture
        click(share);
        // Chooses WeChat in the share sheet just shown.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.img_wx));
        // No WeChat package is installed in Robolectric's package manager, so the sheet says so
        // and closes.
        assertEquals("您未安装微信", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // install adds a PackageInfo, so the next check finds the package.
        install(ShareAppActivity.WECHAT_PACKAGE);
        click(share);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.img_wx));
        // The order is the one shared() returns: type, title, text, url, title url, image url. The
        // url is built from the web base, the board and CAT, and the image url is the prefix plus
        // CAT's first stored image.
        assertEquals(Arrays.asList(Platform.SHARE_WEBPAGE, "@邻居老王", topics(list).get(indexOf(list, CAT)).getDescript(),
                NetConfig.WEB_URL + "/forum/" + BOARD1 + "/topic/" + CAT, null,
                NetConfig.IMAGE_URL_PREFIX + server.state().topics.get(CAT).images.get(0)), shared("Wechat"));
        assertEquals(main.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());

        // from the detail of a topic without pictures: QQ missing, then shared with the app's logo
        click(row(list, MARKET).findViewById(R.id.ll_root));
        IMDetailActivity detail = opened(main, IMDetailActivity.class);
        // The detail loads its topic first; the share view is looked up only once the content is
        // shown.
        waitFor(() -> text(detail, "周六上午小区广场有跳蚤市场，欢迎大家来摆摊～") != null);
        // Granted up front so the detail's share goes through without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        // The first view with the share id that is actually shown, not a hidden one with the same
        // id.
        View detailShare = find(detail.getWindow().getDecorView(), v -> v.getId() == R.id.share && v.isShown());
        click(detailShare);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.img_qq));
        assertEquals("您未安装QQ", ShadowToast.getTextOfLatestToast());
        install(ShareAppActivity.QQ_PACKAGE);
        click(detailShare);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.img_qq));
        // With no picture, the topic goes as SHARE_TEXT: the link is the title url, and the image
        // url is null. shared() then requires the logo file to be gone.
        assertEquals(Arrays.asList(Platform.SHARE_TEXT, "@小格", "周六上午小区广场有跳蚤市场，欢迎大家来摆摊～", null,
                NetConfig.WEB_URL + "/forum/" + BOARD1 + "/topic/" + MARKET, null), shared("QQ"));
        assertEquals(main.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appIsSharedFromSettingsOnceStorageMayBeWritten() throws Exception {
        loggedIn(PHONE);
        // Main is opened directly here, without the boards tab, because the share lives under the
        // me tab's settings.
        MainActivity main = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        click(main.findViewById(R.id.rb_me));
        click(find(main.getWindow().getDecorView(), v -> v.getId() == R.id.txt_setting && v.isShown()));
        SettingActivity settings = opened(main, SettingActivity.class);
        click(settings.findViewById(R.id.txt_share));
        ShareAppActivity share = opened(settings, ShareAppActivity.class);

        click(share.findViewById(R.id.txt_wx));
        // The first tap asks for storage before anything is shared.
        assertEquals(WRITE, shadowOf(share).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric does not answer permission requests itself, so the denial is delivered by
        // hand.
        share.onRequestPermissionsResult(103, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("无法分享，请打开SD卡访问权限", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        // With storage granted, the QQ choice stops only because QQ is not installed.
        click(share.findViewById(R.id.txt_qq));
        assertEquals("您未安装QQ", ShadowToast.getTextOfLatestToast());
        install(ShareAppActivity.WECHAT_PACKAGE);
        // The WeChat package alone lets the Moments choice go out, reported as the WechatMoments
        // platform.
        click(share.findViewById(R.id.txt_wx_friends));
        List<Object> sp = shared("WechatMoments");
        assertEquals(Arrays.asList(Platform.SHARE_WEBPAGE, share.getString(R.string.share_title),
                share.getString(R.string.share_content)), sp.subList(0, 3));
        // The link only has to contain the download path; the host is not checked.
        assertTrue(((String) sp.get(3)).contains("/app/download/latest"));
        assertEquals(share.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pagesShareThroughTheShareSheetInTheBridgesOrder() throws Exception {
        loggedIn(PHONE);
        // QQ is installed first, so the QZone choice below reaches the platform.
        install(ShareAppActivity.QQ_PACKAGE);
        WebPageActivity page = openWebPage(NetConfig.WEB_URL + "/fuwu");
        // The bridge takes a title, a text, a link and an image url, in that order.
        bridge(page).shareInfo("上门保洁", "两小时深度保洁", NetConfig.WEB_URL + "/fuwu/5", "https://cdn.example/clean.png");
        // Runs posted main-thread work so the share sheet is showing before it is used.
        idle();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.img_qZone));
        // The page's own image url is passed on as given.
        assertEquals(Arrays.asList(Platform.SHARE_TEXT, "上门保洁", "两小时深度保洁", null, NetConfig.WEB_URL + "/fuwu/5",
                "https://cdn.example/clean.png"), shared("QZone"));

        // the shop tab's page
        MainActivity main = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        click(main.findViewById(R.id.rb_fruit));
        String link = NetConfig.WEB_URL + "/trading/5";
        // The shop tab's page lives in TradingFragment; its WebView's bridge is called with an
        // empty image url.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TradingFragment) bridge(f.getView()).shareInfo("草莓", "新鲜草莓 500g", link, "");
        }
        idle();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.img_qq));
        // The empty image url arrives at the platform as null.
        assertEquals(Arrays.asList(Platform.SHARE_TEXT, "草莓", "新鲜草莓 500g", null, link, null), shared("QQ"));
        assertEquals(main.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
    }

    // ---- 5. photo preview ----

    @Test
    public void previewPagesThroughATopicsPicturesAndSavesTheShownOne() throws Exception {
        // Opens the boards feed and settles it, then taps CAT's second picture, which opens a
        // two-picture preview on its second page.
        MainActivity main = mainOnBoards();
        ListView list = feed(main).findViewById(R.id.list_view);
        waitFor(() -> !topics(list).isEmpty());
        settle();
        GridView pictures = row(list, CAT).findViewById(R.id.im_photo).findViewById(R.id.gridview);
        click(pictures.getChildAt(1).findViewById(R.id.photo));
        PreviewActivity preview = opened(main, PreviewActivity.class);
        TextView title = preview.findViewById(R.id.txt_title);
        assertEquals("2/2", title.getText().toString());
        ViewPager pager = preview.findViewById(R.id.view_pager);
        // Paging back to the first picture updates the title to 1/2.
        pager.setCurrentItem(0);
        idle();
        assertEquals("1/2", title.getText().toString());

        // a long press on the shown picture offers to save it: storage refused, then allowed
        ImageView shown = shownPage(pager);
        // The picture loads asynchronously, so the long press waits for a drawable.
        waitFor(() -> shown.getDrawable() != null);
        longPress(shown);
        // action0 is the save choice offered by the long press.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.txt_action0));
        assertEquals(WRITE, shadowOf(preview).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is fed to the screen by hand, which answers with its own toast.
        preview.onRequestPermissionsResult(103, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(preview.getString(R.string.permission_write_sd_save_photo_denied), ShadowToast.getTextOfLatestToast());

        longPress(shown);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.txt_action0));
        // The grant has to be both recorded and delivered, because the save itself writes to
        // shared storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        preview.onRequestPermissionsResult(103, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "gege");
        waitFor(() -> ("图片已保存至" + saved.getPath()).equals(ShadowToast.getTextOfLatestToast()));
        // The first file in the save folder, which should be the only one.
        File file = saved.listFiles()[0];
        assertEquals(64, BitmapFactory.decodeFile(file.getPath()).getWidth());   // the server's picture
        waitFor(() -> mediaStoreHas(file.getPath()));                           // the media scanner was told

        // the web bridge's previewPic opens the pictures it names
        WebPageActivity page = openWebPage(NetConfig.WEB_URL + "/fuwu");
        // Index 2 names the third of three pictures, so the title reads 3/3.
        bridge(page).previewPic(new String[]{"a.png", "b.png", "c.png"}, 2);
        assertEquals("3/3", ((TextView) opened(page, PreviewActivity.class).findViewById(R.id.txt_title)).getText().toString());
    }

    // ---- helpers ----

    private static ContentValues row(String path, String folder, long modified) {
        // A media store row for a file: its path, its folder as the bucket, and its modified time
        // in seconds.
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, path);
        v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder);
        v.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
        return v;
    }

    private File addPhoto(String folder, String name) throws IOException {
        // Width grows by one per photo, and red by 20, so every file differs. For example, the
        // third photo (index 2) is 42x30 with red 40.
        Bitmap b = Bitmap.createBitmap(40 + photos.size(), 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(20 * photos.size(), 90, 200));
        return addPhoto(folder, name, b);
    }

    /** A photo file on the device, in the media store as its newest. */
    private File addPhoto(String folder, String name, Bitmap b) throws IOException {
        // Photos go under DCIM/<folder> on shared storage; mkdirs is a no-op when the folder
        // already exists.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), folder);
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Names ending in png are saved as PNG; any other name is saved as JPEG at quality 90,
            // which PNG ignores.
            b.compress(name.endsWith("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        // date_modified 1000 + index makes each later photo newer than every earlier one.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                row(f.getAbsolutePath(), folder, 1000 + photos.size()));
        // The file is added to photos only after its row is inserted, so the size used for its
        // date was its own index.
        photos.add(f);
        return f;
    }

    private static boolean mediaStoreHas(String path) {
        // Counts rows whose path matches exactly; a path found twice would also give false.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Images.Media.DATA + "=?", new String[]{path}, null)) {
            return c.getCount() == 1;
        }
    }

    /**
     * Logs in, opens main and switches to the boards tab, whose feed then loads.
     */
    private MainActivity mainOnBoards() {
        loggedIn(PHONE);
        MainActivity main = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        click(main.findViewById(R.id.rb_im));
        return main;
    }

    /** The write screen as the boards tab's button starts it, once the feed has found the user's board. */
    private Intent writeIntent(MainActivity main) {
        // The write button is only tapped once the feed has stored the user's board id.
        waitFor(() -> PersistentData.getInstance().getBoardId() != null);
        click(feed(main).findViewById(R.id.fab_im));
        // The started intent is returned unopened, and the caller opens it through open.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SendIMActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The page is started from the application context, so its intent is read from the
     * application's shadow.
     */
    private WebPageActivity openWebPage(String url) {
        UIHelper.openPlainWebPage(RuntimeEnvironment.getApplication(), url);
        return open(WebPageActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The object a page's script reaches as JSInterface. */
    private static WebJsInterface bridge(Object screen) {
        // The root is an activity's decor view or the given view, and the bridge comes from the
        // first WebView found under it.
        View root = screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView() : (View) screen;
        return (WebJsInterface) shadowOf(view(root, WebView.class)).getJavascriptInterface("JSInterface");
    }

    /**
     * The picker is expected under request code 102; the intent is kept for returnPicked.
     */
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
        // Each intent started for a result is taken off the queue, so intents passed over here are
        // lost to later checks.
        ShadowActivity.IntentForResult r;
        while ((r = shadowOf(from).getNextStartedActivityForResult()) != null) {
            if (r.intent.getComponent() != null && PhotoPickerActivity.class.getName().equals(r.intent.getComponent().getClassName())) return r;
        }
        return null;
    }

    /** Taps the picker's done button and hands its result to the writing screen. */
    private void returnPicked(Activity writing, PhotoPickerActivity picker, String done) {
        // Checks the done label, taps it, and requires the picker to be finishing before its
        // result is forwarded.
        assertEquals(done, ((TextView) picker.findViewById(R.id.txt_headerRight)).getText().toString());
        click(picker.findViewById(R.id.fl_header_right));
        assertTrue(picker.isFinishing());
        // The picker's own result code and intent are delivered, so a cancelled picker would reach
        // the screen as it is.
        shadowOf(writing).receiveResult(pickerRequests.get(picker), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    /**
     * Robolectric's package manager knows the package from then on, for the rest of the test.
     */
    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * What the platform was last given: type, title, text, url, title url, image url. Without an
     * image url the app's logo went as a file, removed once the share ended.
     */
    private static List<Object> shared(String platform) {
        // Runs pending work first, then requires that the named platform was the last one shared
        // to.
        idle();
        assertEquals(platform, ShareSDK.getLastSharePlatform().getName());
        Platform.ShareParams sp = ShareSDK.getLastSharePlatform().getLastShareParams();
        // Either an image url was given, or the logo file used in its place no longer exists.
        assertTrue(sp.getImageUrl() != null || !new File(sp.getImagePath()).exists());
        return Arrays.asList(sp.getShareType(), sp.getTitle(), sp.getText(), sp.getUrl(), sp.getTitleUrl(), sp.getImageUrl());
    }

    private static State.Topic newest() {
        // get() throws when the server holds no topics.
        return server.state().topics.values().stream().max((a, b) -> Long.compare(a.crts, b.crts)).get();
    }

    /**
     * setup() takes the activity through create, start, post-create, resume and visible, and the
     * controller is recorded before that.
     */
    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        opened.add(c);
        return c.setup().get();
    }

    /**
     * Takes the next intent started by from, requires it to name cls, and opens it.
     */
    private <T extends Activity> T opened(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return open(cls, intent);
    }

    /**
     * The view of the attached IMFragment; fails when the boards tab's fragment is not attached.
     */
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

    /**
     * Index among the adapter's items, not counting list headers; fails when the topic is absent.
     */
    private static int indexOf(ListView list, String topicId) {
        List<TopicBean.DataEntity.TopicsEntity> all = topics(list);
        for (int i = 0; i < all.size(); i++) if (topicId.equals(all.get(i).get_id())) return i;
        throw new AssertionError("no topic " + topicId);
    }

    /** The feed's row of this topic, scrolled into view as a finger does. */
    private static View row(ListView list, String topicId) {
        // A list position counts headers, so with one header the topic at index 3 is at position
        // 4. Up to 50 rounds each run 20 ms of fake time, then scroll a third of the list's height
        // toward the row until it is visible.
        int at = indexOf(list, topicId) + list.getHeaderViewsCount();
        for (int i = 0; i < 50 && (list.getChildCount() == 0 || at > list.getLastVisiblePosition()
                || at < list.getFirstVisiblePosition()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));   // a frame: pending layout
            if (list.getChildCount() > 0) list.scrollListBy((at < list.getFirstVisiblePosition() ? -1 : 1) * list.getHeight() / 3);
        }
        idle();
        // Children are numbered from the first visible position, not from 0 of the list.
        View v = list.getChildAt(at - list.getFirstVisiblePosition());
        assertNotNull("row of " + topicId, v);
        return v;
    }

    /**
     * Every adapter item, including any empty add slot.
     */
    private static List<Object> items(GridView grid) {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) out.add(grid.getAdapter().getItem(i));
        return out;
    }

    /** The picture of the page the pager shows. */
    private static ImageView shownPage(ViewPager pager) {
        // In a ViewPager the current page's left edge equals the pager's horizontal scroll, so
        // page 0 matches at scroll 0.
        idle();
        View page = find(pager, v -> v.getParent() == pager && v.getLeft() == pager.getScrollX());
        return view(page, ImageView.class);
    }

    /** A finger held on the view past the long-press time. */
    private static void longPress(View v) {
        // Down at (10, 10), then fake time runs 100 ms past the long-press timeout so the pending
        // long-press check fires before the up event with the same down time.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
    }

    /** Lets the fake clock run on, so that pull-to-refresh ends and the list is laid out. */
    private static void settle() {
        // Two seconds of fake time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Runs the main-looper tasks due now, without moving the clock on.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A null view fails here with a clear assertion rather than a later NullPointerException.
     */
    private static void click(View v) {
        assertNotNull(v);
        v.performClick();
        idle();
    }

    /**
     * Depth-first, in pre-order, checking v itself first, and returns the first match or null.
     */
    private static View find(View v, Predicate<View> p) {
        if (p.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View t = find(((ViewGroup) v).getChildAt(i), p);
            if (t != null) return t;
        }
        return null;
    }

    /**
     * Takes an activity's decor view or a view as the root; returns null when no view of that
     * class is found.
     */
    private static <T extends View> T view(Object screen, Class<T> cls) {
        View root = screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView() : (View) screen;
        return cls.cast(find(root, cls::isInstance));
    }

    /**
     * contentEquals compares characters, so styled text matches too; null when no TextView shows
     * exactly that text.
     */
    private static TextView text(Activity screen, String text) {
        return (TextView) find(screen.getWindow().getDecorView(), v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }
}
