/*
 * Drives the community-board screens under Robolectric against the stub server from AppTestCase.
 * Each test seeds that server's State before the screens load, then reads it afterwards to confirm
 * what the app sent. A test signs in, opens MainActivity or MyIMActivity through start, and moves
 * to the IM tab; start records every controller so closeScreens can destroy any screen still
 * alive. Helpers unwrap header adapters to reach the BaseListAdapter items, scroll a row into view
 * before reading it, and idle the main looper after each click. Network replies arrive on other
 * threads, so every check that follows a request polls with waitFor.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;


import com.talrator.gege.network.model.rsp.BoardNearbyModel;
import com.talrator.gege.network.model.rsp.TopicBean;
import com.talrator.gege.ui.activity.ChooseBoardActivity;
import com.talrator.gege.ui.activity.MainActivity;
import com.talrator.gege.ui.activity.MyIMActivity;
import com.talrator.gege.ui.adapter.BaseListAdapter;
import com.talrator.gege.ui.view.impl.IMDetailActivity;
import com.talrator.gege.ui.view.impl.fragment.IMFragment;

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

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.State;

/**
 * Community boards: the feed on the IM tab, likes, deleting own topics, a topic's detail and
 * comments, choosing a board, and the user's own topics.
 */
@Config(shadows = InstantScrollerShadow.class)
public class BoardsTest extends AppTestCase {
    /**
     * Seeded ids in State. The tests rely on U1 being the account behind mobile 13800000001 and
     * BOARD1 being its board, and on the feed listing CAT, MARKET and NOTICE at positions 0, 1 and
     * 2.
     */
    private static final String U1 = "5b0a00000000000000000001";
    private static final String BOARD1 = "5b0b00000000000000000001";
    private static final String BOARD2 = "5b0b00000000000000000002";
    private static final String CAT = "5b0c00000000000000000001";      // by U2, liked by U1, 2 comments
    private static final String MARKET = "5b0c00000000000000000002";   // by U1, 1 comment
    private static final String NOTICE = "5b0c00000000000000000003";   // by U2

    /**
     * Holds every controller start builds, in build order; closeScreens walks it once after each
     * test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Screens left open would still hear this process's EventBus in the next test. */
    @After
    public void closeScreens() {
        // These are process-wide properties, so without clearing them the next test would start
        // already located.
        System.clearProperty("gege.location.latitude");
        System.clearProperty("gege.location.longitude");
        for (ActivityController<?> c : opened) {
            if (!c.get().isDestroyed()) c.destroy();
        }
    }

    private <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        // The controller is recorded before setup runs the create-to-resume lifecycle, so the list
        // also holds a screen whose setup fails part way.
        opened.add(c);
        return c.setup();
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        return start(cls, intent).get();
    }

    /** The screen the app started from this one, opened. */
    private <T extends Activity> T opened(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next start
        // in order, and a second call for the same start finds nothing.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return open(cls, intent);
    }

    /** Signed in and on the IM tab of MainActivity, as the login leaves the app. */
    private MainActivity mainOnBoards(String mobile) {
        loggedIn(mobile);
        MainActivity main = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        click(main.findViewById(R.id.rb_im));
        return main;
    }

    /** The boards tab's own views (the home tab has views with the same ids). */
    private static View feed(MainActivity main) {
        // Later findViewById calls start from the returned IMFragment root, so they cannot reach
        // another tab's view.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof IMFragment) return f.getView();
        }
        throw new AssertionError("no IMFragment");
    }

    /** Lets the fake clock run on, so that pull-to-refresh ends after its least loading time. */
    private static void settle() {
        // Robolectric's paused main looper runs delayed work only when its clock advances; two
        // seconds is taken as longer than the refresh's least loading time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> items(ListView list) {
        // ListView wraps its adapter in a HeaderViewListAdapter once headers or footers are added,
        // so the wrapper is peeled off before the cast; any other adapter type fails with
        // ClassCastException.
        ListAdapter a = list.getAdapter();
        if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        return ((BaseListAdapter<T>) a).getItems();
    }

    /**
     * Only fixes the element type for the feed and my-topics lists; the cast in items is
     * unchecked, so a list of another bean type fails only when an element is used.
     */
    private static List<TopicBean.DataEntity.TopicsEntity> topics(ListView list) {
        return items(list);
    }

    /** Drags the list until this position is in view, as a finger does. */
    private static void scrollTo(ListView list, int position) {
        // position is a list position, headers included. The 20 ms idle lets pending layout run so
        // the height and visible positions are real. Each pass scrolls a third of the height, e.g.
        // 300 px on a 900 px list, with at most 100 passes each way; a list of height 0 never
        // moves and the loops just run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));   // a frame: pending layout
        for (int i = 0; i < 100 && position > list.getLastVisiblePosition(); i++) {
            list.scrollListBy(list.getHeight() / 3);
        }
        for (int i = 0; i < 100 && position < list.getFirstVisiblePosition(); i++) {
            list.scrollListBy(-list.getHeight() / 3);
        }
        // Runs the work that scrolling posted, such as loading started by reaching the list's end.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row the list shows for this adapter position, scrolled into view. */
    private static View row(ListView list, int position) {
        // Adapter positions leave headers out, so the header count is added back: with one header,
        // position 2 is list position 3, and with the first visible position at 1 the row is child
        // 2. A null child means layout has not caught up, so scrolling and reading repeat up to
        // ten times.
        int at = position + list.getHeaderViewsCount();
        for (int i = 0; i < 10; i++) {   // a list whose data just changed lays out on a later frame
            scrollTo(list, at);
            View v = list.getChildAt(at - list.getFirstVisiblePosition());
            if (v != null) return v;
        }
        throw new AssertionError("row " + position + " not in view");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The screen this one started for a result, passing over others (permission requests). */
    private static ShadowActivity.IntentForResult startedForResult(Activity from, Class<?> cls) {
        // Drains the queue of for-result starts in order, passing over entries without a
        // component, such as permission requests carried only by an action. Entries passed over
        // are lost to later calls and only named in the failure message.
        StringBuilder seen = new StringBuilder();
        ShadowActivity.IntentForResult r;
        while ((r = shadowOf(from).getNextStartedActivityForResult()) != null) {
            if (r.intent.getComponent() != null && cls.getName().equals(r.intent.getComponent().getClassName())) return r;
            seen.append(r.intent).append(' ');
        }
        throw new AssertionError(cls.getSimpleName() + " not started; started " + seen);
    }

    /** A header of the list (the topic's parts on the detail screen). */
    private static View header(ListView list, int index) {
        // For an index below the header count, a HeaderViewListAdapter hands back the header view
        // itself rather than a new one, so clicks on it reach the live screen.
        return list.getAdapter().getView(index, null, list);
    }

    /** The title over the comments, with their count. */
    private static String commentsTitle(ListView detailList) {
        // Header 6 of the detail list holds the comments title as its first child; its text ends
        // with the count after a space, as in "评论 2".
        return ((TextView) ((ViewGroup) header(detailList, 6)).getChildAt(0)).getText().toString();
    }

    /** A tap, then the main looper runs (ButterKnife takes the next tap only after that). */
    private static void click(View v) {
        // performClick returns false when no click listener is set, so tapping a view that takes
        // no taps fails here instead of passing silently.
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the load-more footer of a LoadMoreXListView. */
    private static void loadMore(ListView list) {
        // The footer is the wrapper's last item, and getView returns the footer view itself. No
        // looper idle follows, so callers poll for the new page.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
    }

    /** The load-more footer collapses once a page comes back empty. */
    private static boolean pagingEnded(ListView list) {
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        // Only a footer content height of exactly 0 counts as ended.
        return footer.findViewById(R.id.xlistview_footer_content).getLayoutParams().height == 0;
    }

    private static void confirmBottomSheet() {
        // The latest dialog is the bottom sheet the delete button opened; its first action,
        // txt_action0, is the delete, as the delete test checks by its text.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        click(d.findViewById(R.id.txt_action0));
    }

    private static State st() {
        return server.state();
    }

    private static void addTopic(String id, String bid, String uid, String content, long crts) {
        State.Topic t = new State.Topic();
        t._id = id;
        t.bid = bid;
        t.uid = uid;
        t.content = content;
        t.tag = "";
        t.crts = crts;
        // put replaces any topic with the same id; the write is made under State's lock since the
        // stub server reads the map from its own threads.
        synchronized (st()) {
            st().topics.put(id, t);
        }
    }

    // ---- 1. the feed ----

    @Test
    public void feedShowsTheBoardAndItsTopicsPageByPageAndPullToRefresh() {
        // With two topics a page, the three board topics come as pages of 2, 1 and then 0.
        st().pageSize = 2;
        MainActivity main = mainOnBoards("13800000001");
        ListView list = feed(main).findViewById(R.id.list_view);
        waitFor(() -> topics(list).size() == 2);
        // Lets the refresh indicator finish before rows are read.
        settle();

        // the user's board with its people: 120 members in the seed plus the two users in it
        assertEquals("光谷花园", text(feed(main), R.id.txt_title));
        assertEquals("122", text(feed(main), R.id.people_count));

        View cat = row(list, 0);
        assertEquals("邻居老王", text(cat, R.id.txt_name));
        assertEquals("求助", text(cat, R.id.txt_tag));
        assertTrue(text(cat, R.id.content).startsWith("谁家的橘猫"));
        // The cat topic's two pictures fill a grid; a topic without pictures hides the photo
        // container, as the market row shows below.
        assertEquals(2, ((GridView) cat.findViewById(R.id.gridview)).getAdapter().getCount());
        assertEquals("1", text(cat, R.id.like_count));
        assertTrue(cat.findViewById(R.id.like_status).isSelected());
        assertEquals("2", text(cat, R.id.txt_comment));

        View market = row(list, 1);
        assertEquals("小格", text(market, R.id.txt_name));
        // With no likes, the count view shows the like label instead of a number.
        assertEquals("赞", text(market, R.id.like_count));
        assertFalse(market.findViewById(R.id.like_status).isSelected());
        assertEquals("1", text(market, R.id.txt_comment));
        assertFalse(shown(market, R.id.photo_container));

        // the next page, then an empty one that ends paging
        loadMore(list);
        waitFor(() -> topics(list).size() == 3);
        assertEquals(NOTICE, topics(list).get(2).get_id());
        // NOTICE has a single picture, shown in single_pic rather than the grid.
        assertTrue(shown(row(list, 2), R.id.photo_container) && shown(row(list, 2), R.id.single_pic));
        // A short page of 1 under a page size of 2 does not end paging; only the empty page after
        // it does.
        assertFalse(pagingEnded(list));
        loadMore(list);
        waitFor(() -> pagingEnded(list));
        assertEquals(3, topics(list).size());

        // a neighbour posts; pulling the list down reloads it from the first page
        addTopic("5b0c000000000000000000f1", BOARD1, "5b0a00000000000000000002", "新帖", State.now());
        ((PtrFrameLayout) feed(main).findViewById(R.id.ptr)).autoRefresh();
        waitFor(() -> topics(list).size() == 2 && "5b0c000000000000000000f1".equals(topics(list).get(0).get_id()));
        assertEquals(CAT, topics(list).get(1).get_id());
        assertFalse(pagingEnded(list));
    }

    @Test
    public void offlineTheFeedShowsTheTopicsItKept() {
        loggedIn("13800000001");
        // Loads the feed online without selecting the IM tab; the list still fills with all three
        // topics.
        ActivityController<MainActivity> first = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ListView firstList = first.get().findViewById(R.id.list_view);
        waitFor(() -> topics(firstList).size() == 3);
        // Stopped but not destroyed; closeScreens destroys it after the test.
        first.pause().stop();

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the second screen see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        // This topic is added on the server while offline and must not appear: the list keeps its
        // three topics.
        addTopic("5b0c000000000000000000f2", BOARD1, U1, "离线时发的", State.now());

        MainActivity main = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        click(main.findViewById(R.id.rb_im));
        settle();
        ListView list = feed(main).findViewById(R.id.list_view);
        assertEquals(3, topics(list).size());
        assertEquals("光谷花园", text(feed(main), R.id.txt_title));
        assertEquals("邻居老王", text(row(list, 0), R.id.txt_name));
        assertEquals("2", text(row(list, 0), R.id.txt_comment));

        // liking needs the network
        click(row(list, 0).findViewById(R.id.like));
        // The tap is refused with a toast asking to connect, and U1's like stays in State.
        assertEquals(main.getString(R.string.connected_first), ShadowToast.getTextOfLatestToast());
        assertTrue(st().topics.get(CAT).likes.contains(U1));
    }

    // ---- 2. likes ----

    @Test
    public void likeAndUnlikeFromTheFeed() throws InterruptedException {
        // Signs in as the second account, which has not liked CAT, so the first tap adds a like to
        // U1's and the count goes from 1 to 2.
        MainActivity main = mainOnBoards("13800000002");
        ListView list = feed(main).findViewById(R.id.list_view);
        waitFor(() -> topics(list).size() == 3);
        settle();

        click(row(list, 0).findViewById(R.id.like));
        waitFor(() -> "2".equals(text(row(list, 0), R.id.like_count)));
        assertTrue(row(list, 0).findViewById(R.id.like_status).isSelected());
        assertTrue(st().topics.get(CAT).likes.contains("5b0a00000000000000000002"));

        Thread.sleep(1100);   // a second tap on like within a second is taken as a repeat
        click(row(list, 0).findViewById(R.id.like));
        waitFor(() -> "1".equals(text(row(list, 0), R.id.like_count)));
        assertFalse(row(list, 0).findViewById(R.id.like_status).isSelected());
        // After unliking, only U1's like remains in State.
        assertEquals(1, st().topics.get(CAT).likes.size());
    }

    // ---- 3. deleting an own topic ----

    @Test
    public void deleteOwnTopicFromTheFeedAfterConfirming() {
        MainActivity main = mainOnBoards("13800000001");
        ListView list = feed(main).findViewById(R.id.list_view);
        waitFor(() -> topics(list).size() == 3);
        settle();

        // only the user's own topic offers delete
        assertFalse(shown(row(list, 0), R.id.img_delete));
        assertFalse(shown(row(list, 2), R.id.img_delete));
        View market = row(list, 1);
        assertTrue(shown(market, R.id.img_delete));

        click(market.findViewById(R.id.img_delete));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.delete), text(sheet.getWindow().getDecorView(), R.id.txt_action0));
        // Cancel closes the sheet, and the server does not mark the topic deleted.
        click(sheet.findViewById(R.id.txt_cancel));
        assertFalse(sheet.isShowing());
        assertFalse(st().topics.get(MARKET).deleted);

        // After confirming, the server marks MARKET deleted and the feed drops it, moving NOTICE
        // up to index 1.
        click(row(list, 1).findViewById(R.id.img_delete));
        confirmBottomSheet();
        waitFor(() -> topics(list).size() == 2);
        assertTrue(st().topics.get(MARKET).deleted);
        assertEquals(main.getString(R.string.delete_topic_success), ShadowToast.getTextOfLatestToast());
        assertEquals(NOTICE, topics(list).get(1).get_id());
    }

    // ---- 4. topic detail and comments ----

    @Test
    public void detailShowsTheTopicAndCommentsTakesCommentsRepliesAndDeletesAndTheFeedFollows() {
        MainActivity main = mainOnBoards("13800000001");
        ListView feedList = feed(main).findViewById(R.id.list_view);
        waitFor(() -> topics(feedList).size() == 3);
        settle();

        // Tapping the text of the cat row opens its detail, found on main's queue of started
        // intents.
        click(row(feedList, 0).findViewById(R.id.content));
        IMDetailActivity detail = opened(main, IMDetailActivity.class);
        ListView list = detail.findViewById(R.id.list_view);
        // Both the comment rows and the title header must show the two seeded comments.
        waitFor(() -> items(list).size() == 2 && commentsTitle(list).equals("评论 2"));
        settle();
        // Headers 0, 1 and 4 hold the author, the text and the like count.
        assertEquals("邻居老王", text(header(list, 0), R.id.txt_name));
        assertTrue(text(header(list, 1), R.id.content).startsWith("谁家的橘猫"));
        assertEquals("1", text(header(list, 4), R.id.like_count));

        // the user's own comment offers delete; a reply names whom it answers
        View mine = row(list, 0);
        assertEquals("小格", text(mine, R.id.txt_name));
        assertTrue(shown(mine, R.id.txt_delete));
        View reply = row(list, 1);
        assertEquals("@小格-对，橘色的，脖子上有个铃铛。", text(reply, R.id.txt_content));
        assertFalse(shown(reply, R.id.txt_delete));

        // an empty comment is refused on the screen
        TextView edit = detail.findViewById(R.id.editTxt_content);
        edit.requestFocus();
        shadowOf(detail).setCurrentFocus(edit);   // Robolectric does not track the focused view
        // Blank text counts as empty: a toast appears, and State still holds its three seeded
        // posts.
        edit.setText("   ");
        click(detail.findViewById(R.id.txt_to_post_comment));
        assertEquals(detail.getString(R.string.empty_content), ShadowToast.getTextOfLatestToast());
        assertEquals(3, st().posts.size());

        // a comment
        edit.setText("是我家的猫！");
        click(detail.findViewById(R.id.txt_to_post_comment));
        waitFor(() -> commentsTitle(list).equals("评论 3"));
        // The post is found by its text. A plain comment carries no reply_to, and the box is
        // cleared after sending.
        State.Post posted = st().posts.values().stream().filter(x -> "是我家的猫！".equals(x.content)).findFirst().get();
        assertEquals(U1, posted.uid);
        assertNull(posted.reply_to);
        assertEquals("", edit.getText().toString());

        // a reply to the neighbour's comment
        waitFor(() -> items(list).size() == 3);
        click(row(list, 1));
        assertEquals("@邻居老王", edit.getHint().toString());
        edit.setText("谢谢你");
        click(detail.findViewById(R.id.txt_to_post_comment));
        waitFor(() -> commentsTitle(list).equals("评论 4"));
        State.Post replied = st().posts.values().stream().filter(x -> "谢谢你".equals(x.content)).findFirst().get();
        // reply_to holds the id of the comment being answered.
        assertEquals("5b0d00000000000000000002", replied.reply_to);

        waitFor(() -> items(list).size() == 4);
        settle();
        // Rows run oldest first, so the reply is row 3, and it shows the answered name before the
        // text.
        assertEquals("@邻居老王-谢谢你", text(row(list, 3), R.id.txt_content));

        // deleting the user's own comment, after confirming
        click(row(list, 2).findViewById(R.id.txt_delete));
        confirmBottomSheet();
        waitFor(() -> posted.deleted && commentsTitle(list).equals("评论 3"));

        // like from the detail: the user liked it already, so this unlikes it
        settle();
        // Header 4's like button acts on the live header. U1 had liked CAT, so the tap removes the
        // like and the count shows the label again.
        click(header(list, 4).findViewById(R.id.like));
        waitFor(() -> "赞".equals(text(header(list, 4), R.id.like_count)));
        assertFalse(st().topics.get(CAT).likes.contains(U1));

        // going back brings the new counts to the feed
        click(detail.findViewById(R.id.fl_back));
        assertTrue(detail.isFinishing());
        settle();
        View cat = row(feedList, 0);
        assertEquals("3", text(cat, R.id.txt_comment));
        assertEquals("赞", text(cat, R.id.like_count));
        assertFalse(cat.findViewById(R.id.like_status).isSelected());
    }

    @Test
    public void detailLoadsMoreCommentsAsTheListScrollsDown() {
        // Twelve comments on NOTICE, each a second newer than the one before and starting an hour
        // back, so they list oldest first, "第1楼" to "第12楼".
        for (int i = 0; i < 12; i++) {
            State.Post p = new State.Post();
            p._id = String.format("5b0d0000000000000000f%03d", i);
            p.tid = NOTICE;
            p.uid = "5b0a00000000000000000002";
            p.content = "第" + (i + 1) + "楼";
            p.crts = State.now() - 3600 + i;
            st().posts.put(p._id, p);
        }
        MainActivity main = mainOnBoards("13800000001");
        ListView feedList = feed(main).findViewById(R.id.list_view);
        waitFor(() -> topics(feedList).size() == 3);
        settle();
        // Row 2 is NOTICE; its comment button opens the detail.
        click(row(feedList, 2).findViewById(R.id.comment));
        IMDetailActivity detail = opened(main, IMDetailActivity.class);
        ListView list = detail.findViewById(R.id.list_view);
        // The first page holds 10 comments, while the title counts all 12 on the server.
        waitFor(() -> items(list).size() == 10);
        assertEquals("评论 12", commentsTitle(list));

        // Scrolling to the wrapper's last item, the footer, loads the last two comments.
        scrollTo(list, list.getAdapter().getCount() - 1);
        waitFor(() -> items(list).size() == 12);
        settle();
        assertEquals("第12楼", text(row(list, 11), R.id.txt_content));
    }

    // ---- 5. choosing a board ----

    @Test
    public void withoutBoardTheTabAsksForOneAndTheChosenBoardFillsTheFeed() {
        // Without a board, opening the IM tab sends the user to ChooseBoardActivity for a result.
        st().users.get(U1).bid = null;
        // the location stand-in puts the user in 光谷花园 (from 0,0 望京花园 is the nearest)
        System.setProperty("gege.location.latitude", "30.4802");
        System.setProperty("gege.location.longitude", "114.4105");
        // Granted beforehand, so locating needs no prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);

        MainActivity main = mainOnBoards("13800000001");
        ShadowActivity.IntentForResult asked = startedForResult(main, ChooseBoardActivity.class);
        Intent started = asked.intent;
        // The chooser is started with request code 101, and receiveResult below answers that
        // start.
        assertEquals(101, asked.requestCode);
        ChooseBoardActivity choose = open(ChooseBoardActivity.class, started);
        ListView boards = choose.findViewById(R.id.list_view);

        // Three boards load before the position is known; the refresh then puts the board nearest
        // the set position first.
        waitFor(() -> items(boards).size() == 3);
        settle();

        // once located, a refresh orders the boards from the user's position
        ((PtrFrameLayout) choose.findViewById(R.id.ptr)).autoRefresh();
        waitFor(() -> items(boards).size() == 3
                && "光谷花园".equals(((BoardNearbyModel.DataEntity.BoardsEntity) items(boards).get(0)).getName()));
        settle();
        assertEquals("光谷花园", text(row(boards, 0), android.R.id.text1));
        assertEquals("121人参与讨论", text(row(boards, 0), android.R.id.text2));
        assertEquals("南湖花园", text(row(boards, 1), android.R.id.text1));

        // search by word, and choose the one found
        ((TextView) choose.findViewById(R.id.edit_search)).setText("南湖");
        click(choose.findViewById(R.id.txt_search));
        waitFor(() -> items(boards).size() == 1);
        boards.performItemClick(row(boards, 0), 0, 0);
        waitFor(choose::isFinishing);
        assertEquals(BOARD2, st().users.get(U1).bid);
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        Intent result = shadowOf(choose).getResultIntent();
        // The result carries the board's id and name under BOARD_ID and BOARD_NAME.
        assertEquals(BOARD2, result.getStringExtra("BOARD_ID"));
        assertEquals("南湖花园", result.getStringExtra("BOARD_NAME"));

        // the feed refreshes at once with the chosen board (its people as the chooser listed them)
        ListView list = feed(main).findViewById(R.id.list_view);
        // BOARD2 has one topic, and the feed shows it before the result reaches MainActivity.
        waitFor(() -> topics(list).size() == 1 && BOARD2.equals(topics(list).get(0).getBid()));
        settle();
        assertEquals("南湖花园", text(feed(main), R.id.txt_title));
        assertEquals("86", text(feed(main), R.id.people_count));

        // the result reaches MainActivity as it comes back to the front, and IMFragment through it
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, result);
        // Delivering the result leaves the feed as it was, with BOARD2's single topic.
        waitFor(() -> topics(list).size() == 1);
        assertEquals("5b0c00000000000000000004", topics(list).get(0).get_id());
        // and the user is asked to complete the profile
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                main.getString(R.string.to_replenish_info)));
    }

    @Test
    public void leavingTheChooserWithoutABoardGoesBackHome() {
        st().users.get(U1).bid = null;
        MainActivity main = mainOnBoards("13800000001");
        Intent started = startedForResult(main, ChooseBoardActivity.class).intent;
        ChooseBoardActivity choose = open(ChooseBoardActivity.class, started);
        // the default board of the user's city is offered
        waitFor(() -> shown(choose, R.id.ll_default_root));
        assertEquals("光谷花园", text(choose, R.id.btn_default_board));
        // Back without choosing finishes with RESULT_CANCELED. Delivered to MainActivity, this
        // result brings it back to the home tab, and the server still stores no board.
        click(choose.findViewById(R.id.fl_back));
        assertTrue(choose.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(choose).getResultCode());

        shadowOf(main).receiveResult(started, Activity.RESULT_CANCELED, shadowOf(choose).getResultIntent());
        settle();
        assertTrue(((RadioButton) main.findViewById(R.id.rb_home)).isChecked());
        assertNull(st().users.get(U1).bid);
    }

    // ---- 6. my topics ----

    @Test
    public void myTopicsListTheUsersOwnPageByPageAndFollowTheirDetail() {
        // U1 then owns three topics, newest first: the new one, MARKET, and a 100-hour-old one on
        // BOARD2. Pages of 2, 1 and 0 follow, and the list spans boards.
        st().pageSize = 2;
        addTopic("5b0c000000000000000000f3", BOARD2, U1, "南湖也有我的帖", State.now() - 3600 * 100);
        addTopic("5b0c000000000000000000f4", BOARD1, U1, "最新的帖", State.now());
        loggedIn("13800000001");

        // nothing in the app opens it: Android opens the declared screen
        MyIMActivity my = open(MyIMActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyIMActivity.class));
        ListView list = my.findViewById(R.id.list_view);
        waitFor(() -> topics(list).size() == 2);
        settle();
        assertEquals("5b0c000000000000000000f4", topics(list).get(0).get_id());
        View market = row(list, 1);
        assertEquals("小格", text(market, R.id.txt_name));
        assertTrue(shown(market, R.id.img_delete));

        loadMore(list);
        waitFor(() -> topics(list).size() == 3);
        assertEquals(BOARD2, topics(list).get(2).getBid());
        loadMore(list);
        waitFor(() -> pagingEnded(list));

        // a comment on its detail comes back to this list, not to the feed
        click(row(list, 1));
        IMDetailActivity detail = opened(my, IMDetailActivity.class);
        ListView comments = detail.findViewById(R.id.list_view);
        waitFor(() -> items(comments).size() == 1);
        TextView edit = detail.findViewById(R.id.editTxt_content);
        shadowOf(detail).setCurrentFocus(edit);
        edit.setText("欢迎来逛");
        click(detail.findViewById(R.id.txt_to_post_comment));
        waitFor(() -> commentsTitle(comments).equals("评论 2"));
        // Back on the list, row 1 shows two comments and is still MARKET.
        click(detail.findViewById(R.id.fl_back));
        settle();
        assertEquals("2", text(row(list, 1), R.id.txt_comment));
        assertEquals(MARKET, topics(list).get(1).get_id());
    }
}
