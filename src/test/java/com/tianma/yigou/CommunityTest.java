/*
 * Drives the community modules (articles, forum boards, IM, moments, feed and topics) through
 * their real screens under Robolectric. AppHost starts activities, clicks by visible text, follows
 * the activity a click started and reads a fake backend whose documents and collections the
 * assertions check. setUp resets that backend before every test, and the exact counts asserted
 * below (one follower, the first favorite, the first friend record) depend on it. Most tests sign
 * in by writing member 1's user JSON into the "user" preferences. The IM tests instead start the
 * cloud service, destroy the MLParrot client and sign in through AppHost by phone.
 */
package com.tianma.yigou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.Manifest;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.ixdelin.mobile.module.account.activities.SettingsActivity;
import com.ixdelin.mobile.module.circle.activities.SendCircleActivity;
import com.ixdelin.mobile.module.circle.activities.VisibleUserActivity;
import com.ixdelin.mobile.module.cms.activities.CmsDetailActivity;
import com.ixdelin.mobile.module.feed.activities.FeedSubjectActivity;
import com.ixdelin.mobile.module.common.AppStartup;
import com.ixdelin.mobile.module.im.activities.AddFriendActivity;
import com.ixdelin.mobile.module.im.activities.ChatActivity;
import com.ixdelin.mobile.module.im.activities.SearchedGroupActivity;
import com.ixdelin.mobile.module.im.activities.UserInfoActivity;
import com.maxleap.im.MLParrot;
import com.maxleap.im.entity.Message;
import com.ixdelin.mobile.module.forum.activities.NewBoardActivity;
import com.ixdelin.mobile.module.forum.activities.SendPostActivity;
import com.ixdelin.mobile.module.common.utils.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

/** Community jobs: articles (CM), circle (CI), feed (F), forum (FO) and IM, through their screens. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

    @Before
    public void setUp() {
        AppHost.backend().reset();
    }

    /** Glide remembers in a static that it tagged a view; the next test's application sets the tag id again. */
    private static void signIn() {
        // Member 1 here is the id that the backend paths checked below are keyed by, such as
        // cmsType/mine/1 and mems/1/cmsFavors.
        PrefUtil.putString(AppHost.app(), "user", "user_json", "{\"id\":\"1\",\"sessionToken\":\"s1\",\"nickName\":\"Ann\"}");
    }

    /** The articles module, opened by its link as the main screen's module list opens modules. */
    private static Activity openArticles() {
        Activity cms = AppHost.openLink("module.cms.main");
        // The wait lets the category tabs and the first list load, because callers read the
        // screen's texts straight away.
        AppHost.run(1500);
        return cms;
    }

    @Test
    public void articlesShowCategoriesAndTheirLists() {
        Activity main = openArticles();
        List<String> texts = AppHost.texts(main);
        // The first pager page holds the first category's list, which is why its article is
        // visible before any paging.
        assertTrue(texts.toString(), texts.contains("News") && texts.contains("Recipes") && texts.contains("Travel"));
        assertTrue(texts.toString(), texts.contains("Market opens a new hall"));
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        AppHost.run(1000);
        assertTrue(AppHost.texts(main).contains("Orange salad in five minutes"));
    }

    @Test
    public void myCategoriesAreEditedKeptAndUploaded() {
        signIn();
        Activity main = openArticles();
        main.findViewById(R.id.type_menu).performClick();
        AppHost.run(300);
        AppHost.click(main, "Edit");
        // The removals take Recipes (c2) and then Travel (c3); removing News as well would leave
        // nothing, so that last tap is refused with a toast and c1 stays.
        AppHost.click(main, "Recipes ×");
        AppHost.click(main, "Travel ×");
        AppHost.click(main, "News ×");
        assertEquals("Keep at least one category", ShadowToast.getTextOfLatestToast());
        // The checks come after the dialog is dismissed, when the kept list is in both the
        // cms_file preference and the member's cmsType/mine document as a one-element array.
        AppHost.dialog().dismiss();
        AppHost.run(1000);
        String kept = main.getSharedPreferences("cms_file", Context.MODE_PRIVATE).getString("cms_type_key", "");
        assertTrue(kept, kept.contains("c1") && !kept.contains("c2") && !kept.contains("c3"));
        JsonObject mine = AppHost.backend().document("cmsType/mine/1").getAsJsonObject();
        assertEquals("[\"c1\"]", mine.get("myCategories").toString());
        List<String> texts = AppHost.texts(main);
        assertFalse(texts.toString(), texts.contains("Recipes"));
    }

    @Test
    public void articleIsReadAndFavorited() {
        signIn();
        Activity main = openArticles();
        AppHost.click(main, "Market opens a new hall");
        // followNext yields the CmsDetailActivity started by the row tap; the click alone does not
        // start it under Robolectric.
        Activity detail = AppHost.followNext();
        assertTrue(detail instanceof CmsDetailActivity);
        AppHost.run(1000);
        assertTrue(AppHost.texts(detail).contains("The market opens a hall with forty stalls on Saturday."));
        // Favoriting is a toggle: the first tap writes a record with cmsId a1 and relabels the
        // button "Favorited", and tapping that label deletes the record again.
        AppHost.click(detail, "Favorite");
        AppHost.run(500);
        assertTrue(AppHost.texts(detail).contains("Favorited"));
        assertEquals("a1", AppHost.backend().collection("mems/1/cmsFavors").get(0).get("cmsId").getAsString());
        AppHost.click(detail, "Favorited");
        AppHost.run(500);
        assertTrue(AppHost.backend().collection("mems/1/cmsFavors").isEmpty());
    }

    private static Activity openBoard() {
        // Board b1 is the one the backend serves with its title, a section and an existing post;
        // b9 below is not served.
        Intent intent = new Intent(AppHost.app(), NewBoardActivity.class).putExtra(NewBoardActivity.INTENT_KEY_BOARD_ID, "b1");
        Activity board = AppHost.start(intent);
        AppHost.run(1000);
        return board;
    }

    @Test
    public void boardIsFollowedAndTakesAPost() {
        signIn();
        Activity board = openBoard();
        List<String> texts = AppHost.texts(board);
        assertTrue(texts.toString(), texts.contains("Cycling") && texts.contains("Routes") && texts.contains("Fixing a slow puncture"));
        AppHost.click(board, "Follow");
        AppHost.run(500);
        assertTrue(AppHost.texts(board).contains("Following"));
        // One follow leaves followNum at 1 on the first post/board record.
        assertEquals(1, AppHost.backend().collection("post/board").get(0).get("followNum").getAsInt());

        // The write button opens a menu rather than the post screen; "Write a post" in that menu
        // starts SendPostActivity.
        board.findViewById(R.id.ib_write_post).performClick();
        AppHost.run(500);
        AppHost.click(board, "Write a post");
        Activity send = AppHost.followNext();
        assertTrue(send instanceof SendPostActivity);
        AppHost.click(send, "Post");
        // An empty title and text are refused with a toast, and the screen stays open.
        assertEquals("Write a title and a text first", ShadowToast.getTextOfLatestToast());
        ((EditText) send.findViewById(R.id.title)).setText("Hill climb on Sunday");
        ((EditText) send.findViewById(R.id.content)).setText("Meet at nine.");
        AppHost.click(send, "Post");
        AppHost.run(500);
        assertTrue(send.isFinishing());
        // Robolectric does not pass a finished activity's result back by itself, so the board is
        // handed RESULT_OK as SendPostActivity would return it. The board then reloads and shows
        // the new post, and postNum reads 3.
        Shadows.shadowOf(board).receiveResult(new Intent(board, SendPostActivity.class), Activity.RESULT_OK, null);
        AppHost.run(1000);
        assertTrue(AppHost.texts(board).contains("Hill climb on Sunday"));
        assertEquals(3, AppHost.backend().collection("post/board").get(0).get("postNum").getAsInt());
    }

    @Test
    public void lowLevelMemberMayNotPost() {
        // Member 2 replaces member 1, and for this member the write tap shows the refusal text
        // instead of the menu.
        PrefUtil.putString(AppHost.app(), "user", "user_json", "{\"id\":\"2\",\"sessionToken\":\"s2\"}");
        Activity board = openBoard();
        board.findViewById(R.id.ib_write_post).performClick();
        AppHost.run(500);
        assertTrue(AppHost.texts(board).contains("Your member level is too low to post here"));
    }

    @Test
    public void boardThatFailedToLoadTakesAWriteTapQuietly() {
        signIn();
        Activity board = AppHost.start(new Intent(AppHost.app(), NewBoardActivity.class).putExtra(NewBoardActivity.INTENT_KEY_BOARD_ID, "b9"));
        AppHost.run(1000);
        board.findViewById(R.id.ib_write_post).performClick();
        AppHost.run(500);
        // With no board loaded, the write tap opens no dialog at all.
        assertNull(AppHost.dialog(board));
    }

    /**
     * The find-people screen right after a member signs in through the sign-in screen (the cloud
     * services started as LaunchActivity starts them; IM not started yet), after a search.
     */
    private static Activity findPeople(String text) {
        AppStartup.getInstance().initCloudService();
        MLParrot.getInstance().destroy();
        AppHost.signIn("13800000000");
        return search(text);
    }

    /** The find-people screen after a search. */
    private static Activity search(String text) {
        Activity find = AppHost.openLink("module.im.addfriend");
        EditText input = find.findViewById(R.id.search);
        input.setText(text);
        // The search runs on the keyboard's search action; there is no button tap.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.run(1000);
        return find;
    }

    /** Bob Lee, found on the find-people screen, is made a friend; answers the chat with him. */
    private static Activity befriendBob(Activity find) {
        assertTrue(AppHost.texts(find).contains("Bob Lee"));
        ListView list = find.findViewById(R.id.friend_list_view);
        // Row 0 is a header that opens nothing (see findPeopleHeaderRowOpensNothing), so the first
        // person found sits at position 1.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Activity info = AppHost.followNext();
        assertTrue(info instanceof UserInfoActivity);
        assertTrue(AppHost.texts(info).contains("13900000002"));
        AppHost.click(info, "Add friend");
        AppHost.run(500);
        AppHost.click(info, "Send message");
        Activity chat = AppHost.followNext();
        assertTrue(chat instanceof ChatActivity);
        return chat;
    }

    @Test
    public void personIsFoundBefriendedAndMessaged() {
        Activity chat = befriendBob(findPeople("bob"));
        // The friend record is kept under the signed-in IM client, 1, and points to member 2.
        assertEquals("2", AppHost.backend().collection("im/clients/1/friends").get(0).get("friend").getAsString());
        AppHost.click(chat, "Send");
        // An empty message is refused with a toast before anything is sent.
        assertEquals("Type a message first", ShadowToast.getTextOfLatestToast());
        ((EditText) chat.findViewById(R.id.input)).setText("Ride tomorrow?");
        AppHost.click(chat, "Send");
        assertTrue(AppHost.texts(chat).contains("Ride tomorrow?"));
        // Demo writes to the platform's customer service too.
        Activity service = serviceChat();
        ((EditText) service.findViewById(R.id.chat_input)).setText("Is my order on its way?");
        AppHost.click(service, service.getString(R.string.msupport_chat_send));

        // Demo logs out in the settings and Dan signs in on the same phone: IM is Dan's, not Demo's.
        logOut();
        // After logging out, a different phone signs in. Its friend record lands under client 4,
        // and the chat with member 2 lacks the first member's message, so the IM session follows
        // the account that is signed in.
        AppHost.signIn("13600000004");
        chat = befriendBob(search("bob"));
        assertEquals("2", AppHost.backend().collection("im/clients/4/friends").get(0).get("friend").getAsString());
        assertFalse(AppHost.texts(chat).contains("Ride tomorrow?"));
        // Demo signs in again: his service chat is still there.
        logOut();
        AppHost.signIn("13800000000");
        // The service chat written before the log-out is shown again once the first member signs
        // back in.
        assertTrue(AppHost.texts(serviceChat()).contains("Is my order on its way?"));
    }

    private static void logOut() {
        // Log-out goes through the settings screen's button, the same path a member takes.
        AppHost.click(AppHost.start(new Intent(AppHost.app(), SettingsActivity.class)), "Log out");
        AppHost.run(500);
    }

    /** The chat with the platform's customer service, opened from the service screen. */
    private static Activity serviceChat() {
        Activity support = AppHost.openLink("module.support.main");
        AppHost.run(1000);
        AppHost.click(support, "Platform service");
        Activity chat = AppHost.followNext();
        AppHost.run(500);
        return chat;
    }

    @Test
    public void findPeopleHeaderRowOpensNothing() {
        ListView list = findPeople("bob").findViewById(R.id.friend_list_view);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // A tap on the header row starts no activity.
        assertNull(Shadows.shadowOf(AppHost.app()).getNextStartedActivity());
    }

    @Test
    public void aRotatedFindPeopleScreenShowsOneListThatStillSearches() {
        AppStartup.getInstance().initCloudService();
        MLParrot.getInstance().destroy();
        AppHost.signIn("13800000000");
        ActivityController<AddFriendActivity> controller = Robolectric.buildActivity(AddFriendActivity.class).setup();
        // recreate tears the activity down and rebuilds it as a rotation does. The rebuilt screen
        // must show the contacts entry once, with no second list stacked on the first, and must
        // still search.
        Activity find = controller.recreate().get();
        AppHost.run(300);
        assertEquals(1, Collections.frequency(AppHost.texts(find), "Find friends from contacts"));
        EditText input = find.findViewById(R.id.search);
        input.setText("bob");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.run(1000);
        assertTrue(AppHost.texts(find).contains("Bob Lee"));
        // The controller is walked through pause, stop and destroy so that the recreated activity
        // ends as the platform would end it.
        controller.pause().stop().destroy();
    }

    @Test
    public void groupIsFoundAndEmptySearchRefused() {
        Activity find = findPeople("");
        // The empty query is refused with a toast naming what to type.
        assertEquals("Name or phone number", ShadowToast.getTextOfLatestToast());
        EditText input = find.findViewById(R.id.search);
        input.setText("cyclists");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.run(1000);
        AppHost.click(find, "Weekend cyclists");
        Activity group = AppHost.followNext();
        assertTrue(group instanceof SearchedGroupActivity);
        assertTrue(AppHost.texts(group).contains("Weekend cyclists"));
    }

    @Test
    public void messageNotificationOpensTheChat() {
        findPeople("bob");
        // The incoming message from friend 2 is fed to the MLParrot client as if it came from the
        // server; its content is plain text with type 0.
        MLParrot.getInstance().receive(new Message(new Message.From(Message.From.FRIEND, "2", null),
                System.currentTimeMillis(), new Message.Content(0, "See you at nine"), null));
        AppHost.run(1000);
        NotificationManager manager = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // IM has no tab of its own: the main screen's "more" tab shows its red point.
        AppHost.start(new Intent(AppHost.app(), com.ixdelin.mobile.appmaker.activities.MainActivity.class));
        // The red point is the shared overlay view of CommonLibApp, visible once the main screen
        // starts after the message.
        assertEquals(android.view.View.VISIBLE, com.ixdelin.mobile.module.common.CommonLibApp.getInstance().getOverlayView().getVisibility());
        // The saved intent of the notification's PendingIntent is started directly, as a tap on
        // the notification would start it.
        Intent open = Shadows.shadowOf(Shadows.shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        Activity chat = AppHost.start(open);
        assertTrue(chat instanceof ChatActivity);
        assertTrue(AppHost.texts(chat).contains("See you at nine"));
    }

    @Test
    public void momentIsPostedAndAnEmptyOneRefused() {
        signIn();
        Activity send = AppHost.start(new Intent(AppHost.app(), SendCircleActivity.class));
        AppHost.click(send, "Post");
        // A moment with neither text nor picture is refused with a toast.
        assertEquals("Write something or add a picture", ShadowToast.getTextOfLatestToast());
        ((EditText) send.findViewById(R.id.send_circle_comment)).setText("First ride of the year");
        AppHost.click(send, "Post");
        AppHost.run(1000);
        assertTrue(send.isFinishing());
        List<JsonObject> moments = AppHost.backend().collection("hermes/shuoshuo");
        // The last record is the new one; records already in hermes/shuoshuo come before it.
        JsonObject posted = moments.get(moments.size() - 1);
        assertEquals("First ride of the year", posted.get("content").getAsString());
        assertEquals("1", posted.get("userId").getAsString());
    }

    @Test
    public void visibilitySwitchesToggle() {
        Activity visible = AppHost.start(new Intent(AppHost.app(), VisibleUserActivity.class));
        assertTrue(AppHost.texts(visible).contains("Who sees my moments"));
        Switch all = visible.findViewById(R.id.visible_all_switch);
        all.performClick();
        assertTrue(all.isChecked());
    }

    @Test
    public void momentsFeedShowsPostsAndTakesANewOne() {
        signIn();
        Activity circle = AppHost.openLink("module.circle.main");
        AppHost.run(1000);
        List<String> texts = AppHost.texts(circle);
        assertTrue(texts.toString(), texts.contains("Bob Lee") && texts.contains("Sunrise over the harbour"));
        AppHost.click(circle, "New moment");
        // The intent is peeked before followNext consumes it, because the result must be delivered
        // back against that same intent.
        Intent sent = Shadows.shadowOf(AppHost.app()).peekNextStartedActivity();
        Activity send = AppHost.followNext();
        assertTrue(send instanceof SendCircleActivity);
        ((EditText) send.findViewById(R.id.send_circle_comment)).setText("Evening ride");
        AppHost.click(send, "Post");
        AppHost.run(1000);
        // The result carries intent_key_need_fresh=true, and after it the moments list shows the
        // new post.
        Shadows.shadowOf(circle).receiveResult(sent, Activity.RESULT_OK, new Intent().putExtra("intent_key_need_fresh", true));
        AppHost.run(1000);
        assertTrue(AppHost.texts(circle).contains("Evening ride"));
    }

    @Test
    public void feedListsPostsAndFindsThem() {
        Activity feed = AppHost.openLink("module.feed.main");
        AppHost.run(1000);
        List<String> texts = AppHost.texts(feed);
        assertTrue(texts.toString(), texts.contains("Bob Lee: Dumplings at the night market") && texts.contains("Carol Wu: Tomatoes are ripening"));
        AppHost.click(feed, "Search");
        Activity search = AppHost.followNext();
        EditText input = search.findViewById(R.id.search);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Searching with empty input is refused with a toast.
        assertEquals("Type something to search for", ShadowToast.getTextOfLatestToast());
        input.setText("tomato");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.run(1000);
        assertTrue(AppHost.texts(search).contains("Carol Wu: Tomatoes are ripening"));
        // Only the matching post is listed, so the search filters rather than listing the whole
        // feed.
        assertFalse(AppHost.texts(search).contains("Bob Lee: Dumplings at the night market"));
    }

    @Test
    public void topicShowsItsTitleAndPosts() {
        // The "id" extra picks topic f1, whose list holds only its own posts.
        Activity topic = AppHost.start(new Intent(AppHost.app(), FeedSubjectActivity.class).putExtra("id", "f1"));
        AppHost.run(1000);
        List<String> texts = AppHost.texts(topic);
        assertTrue(texts.toString(), texts.contains("Street food") && texts.contains("Bob Lee: Dumplings at the night market"));
        assertFalse(texts.contains("Carol Wu: Tomatoes are ripening"));
    }

    /** The phone's contacts: two numbers, one of them a member's. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"Carol", "137 0000 0003"});
            cursor.addRow(new Object[]{"Dan", "15500000000"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every other operation is a no-op that returns null or 0; the test only ever reads
            // contacts.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void contactsWhoAreMembersAreFound() {
        // Registering under the com.android.contacts authority makes the app's contacts queries
        // reach this provider; the permission grant lets the contacts entry go ahead without a
        // prompt.
        Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
        Shadows.shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity find = findPeople("");
        AppHost.click(find, "Find friends from contacts");
        AppHost.run(2000);
        assertTrue(AppHost.texts(find).toString(), AppHost.texts(find).contains("Carol Wu"));
    }
}
