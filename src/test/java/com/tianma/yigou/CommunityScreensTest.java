/*
 * Robolectric tests open community screens that are reached from other parts of the app, run them
 * against the reset in-process backend, and check both the visible texts and the stored records.
 * Each test starts with a session JSON for member 1 written straight into preferences; the cashier
 * test overwrites it for another member. until polls the looper until a condition holds, because
 * backend answers arrive asynchronously. rows and tab read a board tab's list contents. Camera and
 * recorder flows are checked through the intents the app starts and the results fed back to it.
 */
package com.tianma.yigou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.ixdelin.mobile.module.cashier.activities.CashierOrderDetailActivity;
import com.ixdelin.mobile.module.circle.activities.MyMessageActivity;
import com.ixdelin.mobile.module.circle.activities.UserCircleActivity;
import com.ixdelin.mobile.module.cms.activities.SearchActivity;
import com.ixdelin.mobile.module.common.AppStartup;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.common.utils.PrefUtil;
import com.ixdelin.mobile.module.feed.activities.FeedNewTabActivity;
import com.ixdelin.mobile.module.feed.activities.FeedNewVideoActivity;
import com.ixdelin.mobile.module.feed.activities.SendFeedNewActivity;
import com.ixdelin.mobile.module.feed.activities.UserHomeActivity;
import com.ixdelin.mobile.module.feed.activities.VideoRecordActivity;
import com.ixdelin.mobile.module.forum.activities.NewBoardActivity;
import com.ixdelin.mobile.module.forum.activities.SendVoteActivity;
import com.ixdelin.mobile.module.forum.fragments.BoardAllFragment;
import com.ixdelin.mobile.module.forum.fragments.BoardHotFragment;
import com.ixdelin.mobile.module.forum.fragments.BoardThemeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Community screens reached from the others: article search, polls and board tabs, moments paging, feed recording and member pages, a cashier order's detail. */
@RunWith(RobolectricTestRunner.class)
public class CommunityScreensTest {

    @Before
    public void setUp() {
        AppHost.backend().reset();
        PrefUtil.putString(AppHost.app(), "user", "user_json", "{\"id\":\"1\",\"sessionToken\":\"s1\",\"nickName\":\"Ann\",\"level\":{\"id\":1}}");
    }

    /** Lets the looper and the backend's answers run until done holds (a loaded machine answers late). */
    private static void until(BooleanSupplier done) {
        // Runs at most 100 rounds of 100 ms, about 10 seconds of looper time, and then returns
        // without failing; the assertion that follows reports the timeout.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            AppHost.run(100);
        }
    }

    /**
     * Each row is rendered with String.valueOf on the adapter item, so the comparisons rely on the
     * items' toString giving the post title.
     */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add(String.valueOf(adapter.getItem(i)));
        }
        return out;
    }

    @Test
    public void articlesAreSearchedByTitleAndAnEmptySearchRefused() {
        Activity cms = AppHost.openLink("module.cms.main");
        cms.findViewById(R.id.search).performClick();
        Activity search = AppHost.followNext();
        assertTrue(search instanceof SearchActivity);
        EditText input = search.findViewById(R.id.search);
        // Searching with an empty field only shows the toast, so it can be asserted right away
        // without waiting for the backend.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Type something to search for", ShadowToast.getTextOfLatestToast());
        input.setText("market");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // "market" matches one seeded title and not the other, which shows that the search filters
        // by title.
        until(() -> AppHost.texts(search).contains("Market opens a new hall"));
        List<String> texts = AppHost.texts(search);
        assertTrue(texts.toString(), texts.contains("Market opens a new hall"));
        assertFalse(texts.contains("Orange salad in five minutes"));
    }

    private static ListView tab(Activity board, Class<? extends Fragment> type) {
        // Finds the first attached fragment of the requested type and treats its root view as the
        // list. It throws AssertionError when no such fragment exists, for example if the pager
        // has not created that page yet.
        for (Fragment fragment : ((FragmentActivity) board).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (ListView) fragment.getView();
            }
        }
        throw new AssertionError("no tab " + type);
    }

    @Test
    public void pollIsPostedAndListedByEachBoardTab() {
        Activity board = AppHost.start(new Intent(AppHost.app(), NewBoardActivity.class).putExtra(NewBoardActivity.INTENT_KEY_BOARD_ID, "b1"));
        until(() -> AppHost.texts(board).contains("Routes"));
        ViewPager pager = board.findViewById(R.id.pager);
        // Page 2 of the pager holds the theme tab, which lists only the posts in the Routes theme.
        pager.setCurrentItem(2);
        until(() -> !rows(tab(board, BoardThemeFragment.class)).isEmpty());
        assertEquals(Arrays.asList("Coast road loop, 60 km"), rows(tab(board, BoardThemeFragment.class)));

        board.findViewById(R.id.ib_write_post).performClick();
        until(() -> AppHost.dialog() != null);
        AppHost.click(board, "Start a poll");
        // The start intent is peeked rather than taken, so followNext can still open the poll
        // screen and the same intent can be replayed later as the request whose result the board
        // receives.
        Intent sent = Shadows.shadowOf(AppHost.app()).peekNextStartedActivity();
        Activity vote = AppHost.followNext();
        assertTrue(vote instanceof SendVoteActivity);
        ((EditText) vote.findViewById(R.id.title)).setText("Which ride on Sunday?");
        ((EditText) vote.findViewById(R.id.content)).setText("Pick one.");
        ((EditText) vote.findViewById(R.id.option1)).setText("Coast road");
        // With only one option filled in, posting is refused with the toast, and nothing is sent.
        AppHost.click(vote, "Post");
        assertEquals("Write a title and a text first", ShadowToast.getTextOfLatestToast());
        ((EditText) vote.findViewById(R.id.option2)).setText("Hill climb");
        AppHost.click(vote, "Post");
        until(vote::isFinishing);
        List<JsonObject> posts = AppHost.backend().collection("posts");
        // The newest post is last in the collection. It must be of type 1 and store the options as
        // a JSON array in the order they were entered.
        JsonObject poll = posts.get(posts.size() - 1);
        assertEquals(1, poll.get("type").getAsInt());
        assertEquals("[\"Coast road\",\"Hill climb\"]", poll.get("options").toString());

        pager.setCurrentItem(1);
        // Feeding RESULT_OK back to the board for the poll request makes it reload. The wait then
        // holds until both the hot tab and the all tab list three posts.
        Shadows.shadowOf(board).receiveResult(sent, Activity.RESULT_OK, null);
        until(() -> rows(tab(board, BoardHotFragment.class)).size() == 3 && rows(tab(board, BoardAllFragment.class)).size() == 3);
        // All: newest first; Hot: most viewed first; the Routes theme does not take it.
        assertEquals(Arrays.asList("Which ride on Sunday?", "Fixing a slow puncture", "Coast road loop, 60 km"), rows(tab(board, BoardAllFragment.class)));
        assertEquals(Arrays.asList("Fixing a slow puncture", "Coast road loop, 60 km", "Which ride on Sunday?"), rows(tab(board, BoardHotFragment.class)));
        assertEquals(Arrays.asList("Coast road loop, 60 km"), rows(tab(board, BoardThemeFragment.class)));
    }

    @Test
    public void momentsLoadTheNextPageAtTheEndOfTheList() throws Exception {
        // The circle module is initialised before its screen opens; its link is not used before
        // this.
        AppStartup.getInstance().initCircle();
        // Twenty new moments are posted, so the first load is filled with them and the older
        // seeded moment is pushed beyond it.
        for (int i = 1; i <= 20; i++) {
            AppHost.send("POST", "hermes/shuoshuo", "{\"userId\":\"2\",\"content\":\"Ride " + i + "\",\"pictures\":[]}");
        }
        Activity circle = AppHost.openLink("module.circle.main");
        ListView list = circle.findViewById(R.id.list_view);
        until(() -> list.getAdapter().getCount() > 0);
        assertEquals(20, list.getAdapter().getCount());
        assertFalse(AppHost.texts(circle).contains("Sunrise over the harbour"));
        // Selecting row 19, the last of the first 20, triggers loading the next page. The count
        // reaching 24 means that page added 4 older moments, including the one the test looks for.
        list.setSelection(19);
        until(() -> list.getAdapter().getCount() > 20);
        assertEquals(24, list.getAdapter().getCount());
        list.setSelection(23);
        AppHost.run(300);
        assertTrue(AppHost.texts(circle).toString(), AppHost.texts(circle).contains("Sunrise over the harbour"));
    }

    @Test
    public void unreadCommentsShowOnReturningToOwnMomentsAndOpen() {
        AppStartup.getInstance().initCircle();
        // The activity is built with a controller so the test can pause and resume it, because the
        // unread count loads only on returning to the page.
        org.robolectric.android.controller.ActivityController<UserCircleActivity> mine =
                org.robolectric.Robolectric.buildActivity(UserCircleActivity.class, new Intent(AppHost.app(), UserCircleActivity.class)).setup();
        until(() -> AppHost.texts(mine.get()).contains("Hill trail after the rain"));
        // The count is loaded when the member comes back to the page.
        mine.pause().resume();
        until(() -> AppHost.texts(mine.get()).contains("1 new comments"));
        AppHost.click(mine.get(), "1 new comments");
        Activity messages = AppHost.followNext();
        assertTrue(messages instanceof MyMessageActivity);
        until(() -> AppHost.texts(messages).contains("Bob Lee: Which trail was it?"));
        assertTrue(AppHost.texts(messages).toString(), AppHost.texts(messages).contains("Bob Lee: Which trail was it?"));
        // The controlled activity is torn down explicitly, since it was not started through
        // AppHost.
        mine.pause().stop().destroy();
    }

    @Test
    public void recordedVideoGoesToANewPostAndAnAbandonedOneNowhere() throws Exception {
        // Granting the permissions up front means no permission request interrupts the dialog and
        // camera flow.
        Shadows.shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Activity tabs = AppHost.start(new Intent(AppHost.app(), FeedNewTabActivity.class));
        tabs.findViewById(R.id.camera).performClick();
        until(() -> AppHost.dialog() != null);
        AppHost.click(tabs, "Record a video");
        Activity record = AppHost.followNext();
        assertTrue(record instanceof VideoRecordActivity);
        // The camera app records into the file it was given, through the app's FileProvider.
        Intent camera = Shadows.shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // The expected file is the app's files/video directory plus the URI's last segment, so the
        // FileProvider mapping must keep the file name.
        File video = new File(new File(AppHost.app().getFilesDir(), "video"), output.getLastPathSegment());
        // Writing 1024 bytes through the content resolver creates the recording at the provided
        // URI before the result arrives.
        try (java.io.OutputStream out = AppHost.app().getContentResolver().openOutputStream(output)) {
            out.write(new byte[1024]);
        }
        // RESULT_OK makes the recorder finish and open a new post whose "video" extra is the
        // file's path.
        Shadows.shadowOf(record).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(record.isFinishing());
        Intent post = Shadows.shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(SendFeedNewActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(video.getPath(), post.getStringExtra("video"));

        // A second recorder launches its own camera intent, and that intent is answered with
        // RESULT_CANCELED.
        Activity again = AppHost.start(new Intent(AppHost.app(), VideoRecordActivity.class));
        Shadows.shadowOf(again).receiveResult(Shadows.shadowOf(AppHost.app()).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(again.isFinishing());
        // A cancelled recording only finishes the recorder and starts no post screen.
        assertNull(Shadows.shadowOf(AppHost.app()).getNextStartedActivity());
    }

    @Test
    public void takenPhotoGoesToANewPost() throws Exception {
        Shadows.shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Activity tabs = AppHost.start(new Intent(AppHost.app(), FeedNewTabActivity.class));
        tabs.findViewById(R.id.camera).performClick();
        until(() -> AppHost.dialog() != null);
        AppHost.click(tabs, "Take a photo");
        // The camera app writes the photo through the app's FileProvider; the post gets its file.
        Intent camera = Shadows.shadowOf(AppHost.app()).getNextStartedActivity();
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // The 1024 bytes written here are checked against the size of the file named in the post's
        // "pic" extra, which shows it is the same file.
        try (java.io.OutputStream out = AppHost.app().getContentResolver().openOutputStream(output)) {
            out.write(new byte[1024]);
        }
        Shadows.shadowOf(tabs).receiveResult(camera, Activity.RESULT_OK, null);
        Intent post = Shadows.shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(SendFeedNewActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(1024, new File(post.getStringExtra("pic")).length());
    }

    @Test
    public void authorsPageShowsOnlyHisVideoPosts() {
        Activity feed = AppHost.start(new Intent(AppHost.app(), FeedNewVideoActivity.class));
        until(() -> AppHost.texts(feed).contains("Kite over the bay"));
        // The author icon of the first video opens that author's home page. The page must show his
        // kite video and not another author's post.
        feed.findViewById(R.id.mfeed_video_detail_icon).performClick();
        Activity home = AppHost.followNext();
        assertTrue(home instanceof UserHomeActivity);
        until(() -> AppHost.texts(home).contains("Kite over the bay"));
        assertTrue(AppHost.texts(home).toString(), AppHost.texts(home).containsAll(Arrays.asList("Bob Lee", "Kite over the bay")));
        assertFalse(AppHost.texts(home).contains("Dumplings at the night market"));
        // Member 3 has no video posts, so after the adapter is set it holds zero pages.
        Activity carol = AppHost.start(new Intent(AppHost.app(), UserHomeActivity.class).putExtra("user_id", "3"));
        ViewPager posts = carol.findViewById(R.id.viewpager);
        until(() -> posts.getAdapter() != null);
        assertEquals(0, posts.getAdapter().getCount());
    }

    @Test
    public void cashierOrderDetailIsPaidCancelledAndDeleted() {
        // Switches the session to member 4, who owns the seeded cashier orders, before the order
        // list opens.
        PrefUtil.putString(AppHost.app(), "user", "user_json", "{\"id\":\"4\",\"sessionToken\":\"s4\",\"nickName\":\"Dan Zhou\"}");
        Activity orders = AppHost.openLink("module.cashier.order");
        until(() -> AppHost.texts(orders).contains("C20260102001"));
        AppHost.click(orders, "C20260102001");
        Activity detail = AppHost.followNext();
        assertTrue(detail instanceof CashierOrderDetailActivity);
        // The detail is complete only after its cashier desk request; the extra 300 ms lets the
        // answer reach the views.
        until(() -> AppHost.backend().requests().toString().contains("GET cashier/desk"));
        AppHost.run(300);
        List<String> texts = AppHost.texts(detail);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Awaiting payment", "Front desk", "C20260102001", "¥30.00", "Payment", "¥27.00")));

        AppHost.click(detail, "Pay now");
        Intent pay = Shadows.shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // The order price extra is in cents: the ¥27.00 payment shown on screen times 100 gives
        // 2700.
        assertEquals("502", pay.getStringExtra("orderId"));
        assertEquals(2700, pay.getLongExtra("order_price", 0));
        assertEquals(Arrays.asList("1", "2"), pay.getSerializableExtra("payTypes"));

        AppHost.click(detail, "Cancel order");
        // Each destructive action needs the OK of a confirmation dialog. After cancelling, the
        // second cashier record's status is 3 and the screen offers Delete.
        AppHost.click(detail, "OK");
        until(() -> AppHost.texts(detail).contains("Closed"));
        assertEquals(3, AppHost.backend().collection("cashier").get(1).get("status").getAsInt());
        assertTrue(AppHost.texts(detail).containsAll(Arrays.asList("Closed", "Delete")));
        AppHost.click(detail, "Delete");
        AppHost.click(detail, "OK");
        // Deleting removes the record, leaving one in the collection, and finishes the detail with
        // RESULT_OK.
        until(detail::isFinishing);
        assertEquals(1, AppHost.backend().collection("cashier").size());
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(detail).getResultCode());
    }
}
