/*
 * Drives the community screens (moments, contacts, messages and the feed) under Robolectric, with
 * a backend reset before each test and member 1, "Ann", signed in through the stored user
 * preference before the moments SDK starts. Each test opens screens through AppHost, taps views
 * found by their text, and checks two things: the texts each screen shows and the records the
 * backend collected. The static helpers walk view trees to gather texts, tap list rows by text,
 * and read the pages of the feed tab activity. Teardown clears a static Glide flag, so every test
 * starts from the same seeded collections and view state.
 */
package com.tianma.yigou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.ixdelin.mobile.module.circle.activities.CircleDetailActivity;
import com.ixdelin.mobile.module.circle.activities.ContractListActivity;
import com.ixdelin.mobile.module.circle.activities.MyMessageActivity;
import com.ixdelin.mobile.module.circle.activities.UserCircleActivity;
import com.ixdelin.mobile.module.circle.activities.UserDetailActivity;
import com.ixdelin.mobile.module.cms.activities.CmsDetailActivity;
import com.ixdelin.mobile.module.common.AppStartup;
import com.ixdelin.mobile.module.common.models.LocationAddress;
import com.ixdelin.mobile.module.common.utils.PrefUtil;
import com.ixdelin.mobile.module.feed.activities.FeedNewTabActivity;
import com.ixdelin.mobile.module.feed.activities.SearchActivity;
import com.ixdelin.mobile.module.feed.activities.SendFeedNewActivity;
import com.ixdelin.mobile.module.feed.fragments.FollowFeedFragment;
import com.ixdelin.mobile.module.feed.fragments.NearbyFeedFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** More community jobs: a moment's detail (CI3), a member's own moments and contacts (CI4), and the feed screens (F). */
@RunWith(RobolectricTestRunner.class)
public class CommunityMoreTest {

    @Before
    public void setUp() {
        // The reset must come first so each test sees the seeded data; fixed counts later, such as
        // 3 comments, 4 moments and 4 feed posts, depend on it.
        AppHost.backend().reset();
        // Stores the signed-in record for member "1" with session "s1"; assertions on userId "1",
        // memberId "1" and "Ann: ..." texts come from this record.
        PrefUtil.putString(AppHost.app(), "user", "user_json", "{\"id\":\"1\",\"sessionToken\":\"s1\",\"nickName\":\"Ann\"}");
        // The moments SDK, as LaunchActivity starts it once the privacy terms are accepted.
        AppStartup.getInstance().initCircle();
    }

    /** Glide remembers in a static that it tagged a view; the next test's application sets the tag id again. */
    @After
    public void tearDown() throws Exception {
        // The field is static, so it is read from the class and later set on a null instance; if
        // the name does not match, getDeclaredField throws and teardown fails.
        java.lang.reflect.Field used = com.bumptech.glide.request.target.ViewTarget.class.getDeclaredField("isTagUsedAtLeastOnce");
        used.setAccessible(true);
        used.set(null, false);
    }

    /** Taps the row of the list showing text (a row's own text or one of its texts). */
    private static void tapRow(ListView list, String text) {
        // Only children currently laid out are searched, so a row scrolled out of view is not
        // found and the method ends in the AssertionError below.
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new java.util.ArrayList<>();
            collect(list.getChildAt(i), texts);
            if (texts.contains(text)) {
                // Child index i counts from the first visible row, so the adapter position adds
                // getFirstVisiblePosition; with row 3 first on screen and i = 1 the click goes to
                // position 4, whose item id is looked up from the adapter.
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                // Waits after the click so the screen it starts can be picked up by
                // AppHost.followNext in the caller.
                AppHost.run(300);
                return;
            }
        }
        // A missing row fails the test with its text instead of silently doing nothing.
        throw new AssertionError("no row " + text);
    }

    /**
     * Depth-first walk that appends each TextView's text (buttons and edit fields included) in
     * child order; views that are neither TextView nor ViewGroup add nothing, and a null view adds
     * nothing.
     */
    private static void collect(View view, List<String> out) {
        if (view instanceof android.widget.TextView) {
            out.add(((android.widget.TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Depth-first search that returns the first EditText met, or null when the tree has none; used
     * to reach the input inside a dialog's decor view.
     */
    private static EditText firstEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // The instanceof test comes first in the condition, so a plain leaf view skips the cast
        // and the loop never runs.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = firstEdit(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The moments tab, then a tap on one of them. */
    private static Activity openMoment(String text) {
        // Opens the moments tab by its link host, waits for the list to load, then taps the moment
        // whose row shows the given text.
        Activity circle = AppHost.openLink("module.circle.main");
        AppHost.run(1000);
        tapRow((ListView) circle.findViewById(R.id.list_view), text);
        Activity detail = AppHost.followNext();
        assertTrue(detail instanceof CircleDetailActivity);
        AppHost.run(1000);
        return detail;
    }

    /**
     * Counts every record in the comments collection; likes are stored there too (with a zan
     * flag), so one like changes this count like a comment does.
     */
    private static int comments() {
        return AppHost.backend().collection("hermes/comments").size();
    }

    @Test
    public void momentIsCommentedLikedAndDeleted() throws Exception {
        Activity detail = openMoment("Sunrise over the harbour");
        List<String> texts = AppHost.texts(detail);
        assertTrue(texts.toString(), texts.contains("Bob Lee") && texts.contains("Carol Wu") && texts.contains("Carol Wu: Lovely colours"));

        // Send with an empty box: the count staying at the seeded 3 shows that nothing was stored.
        AppHost.click(detail, "Send");
        AppHost.run(500);
        assertEquals(3, comments());
        ((EditText) detail.findViewById(R.id.circle_detail_comment_edit)).setText("Great light");
        AppHost.click(detail, "Send");
        AppHost.run(500);
        // The newest record is last in the collection, so the comment just sent is read from
        // size() - 1.
        List<JsonObject> all = AppHost.backend().collection("hermes/comments");
        JsonObject sent = all.get(all.size() - 1);
        assertEquals("Great light", sent.get("content").getAsString());
        assertEquals("1", sent.get("userId").getAsString());
        // toUserId "2" is the moment's author, Bob, while userId "1" is the signed-in member.
        assertEquals("2", sent.get("toUserId").getAsString());
        // The new comment and like carry the signed-in member's name, not the moment author's.
        assertTrue(AppHost.texts(detail).toString(), AppHost.texts(detail).contains("Ann: Great light"));

        // First tap adds a like record with zan true. The second tap below withdraws it: 3 seeded
        // + 1 comment + 1 like = 5 records, back to 4 after the second tap.
        detail.findViewById(R.id.circle_detail_zan_btn).performClick();
        AppHost.run(500);
        all = AppHost.backend().collection("hermes/comments");
        assertTrue(all.get(all.size() - 1).get("zan").getAsBoolean());
        assertTrue(((android.widget.TextView) detail.findViewById(R.id.circle_item_zans)).getText().toString().endsWith("Ann"));
        detail.findViewById(R.id.circle_detail_zan_btn).performClick();
        AppHost.run(500);
        assertEquals(4, comments());

        // Carol, who liked it, leaves my circle: tapping her name opens her IM user page.
        assertEquals(200, AppHost.send("DELETE", "hermes/relation/1/3", null));
        android.widget.TextView likers = detail.findViewById(R.id.circle_item_zans);
        ((android.text.Spanned) likers.getText()).getSpans(0, likers.length(), android.text.style.ClickableSpan.class)[0].onClick(likers);
        AppHost.run(500);
        Activity info = AppHost.followNext();
        assertTrue(info instanceof com.ixdelin.mobile.module.im.activities.UserInfoActivity);
        assertTrue(AppHost.texts(info).contains("Carol Wu"));

        // Bob's moment is not his to delete: it offers no Delete; his own does.
        assertFalse(AppHost.click(detail, "Delete"));
        // All 4 seeded moments remain, so nothing was removed from Bob's moment.
        assertEquals(4, AppHost.backend().collection("hermes/shuoshuo").size());
        // "Hill trail after the rain" is the signed-in member's own moment, whose record has
        // objectId "s3".
        detail = openMoment("Hill trail after the rain");
        AppHost.click(detail, "Delete");
        // Delete is clicked twice, since removing the moment takes a second Delete before the
        // screen finishes.
        AppHost.click(detail, "Delete");
        AppHost.run(500);
        assertTrue(detail.isFinishing());
        // Scans the remaining moments for "s3" instead of checking a count, so the test does not
        // depend on the order of the records.
        for (JsonObject moment : AppHost.backend().collection("hermes/shuoshuo")) {
            assertFalse("s3".equals(moment.get("objectId").getAsString()));
        }
    }

    @Test
    public void sharedArticleOpensFromTheMoment() {
        // The moment carries a shared article; its title text is the link that opens the CMS
        // detail screen.
        Activity detail = openMoment("Worth a visit");
        AppHost.click(detail, "Market opens a new hall");
        Activity article = AppHost.followNext();
        assertTrue(article instanceof CmsDetailActivity);
        AppHost.run(1000);
        assertTrue(AppHost.texts(article).contains("The market opens a hall with forty stalls on Saturday."));
    }

    @Test
    public void ownMomentsContactsRemarkAndMessages() {
        // The member's own moments page lists only their moments: their hill trail shows, Bob's
        // harbour sunrise does not.
        Activity mine = AppHost.start(new Intent(AppHost.app(), UserCircleActivity.class));
        AppHost.run(1000);
        List<String> texts = AppHost.texts(mine);
        assertTrue(texts.toString(), texts.contains("My moments") && texts.contains("Hill trail after the rain"));
        assertFalse(texts.contains("Sunrise over the harbour"));

        AppHost.click(mine, "Contacts");
        Activity contacts = AppHost.followNext();
        assertTrue(contacts instanceof ContractListActivity);
        AppHost.run(500);
        assertTrue(AppHost.texts(contacts).containsAll(java.util.Arrays.asList("Bob Lee", "Carol Wu")));
        // Contacts list rows are tapped by the friend's name through the same row helper.
        tapRow((ListView) contacts.findViewById(R.id.friend_list_view), "Bob Lee");
        Activity friend = AppHost.followNext();
        assertTrue(friend instanceof UserDetailActivity);
        AppHost.run(500);
        assertTrue(AppHost.texts(friend).containsAll(java.util.Arrays.asList("Bob Lee", "Out cycling", "Block")));
        AppHost.click(friend, "Remark name");
        // The remark prompt is the current dialog, and its only input is found by walking the
        // dialog's decor view.
        firstEdit(AppHost.dialog().getWindow().getDecorView()).setText("Bobby");
        AppHost.click(friend, "OK");
        AppHost.run(500);
        // The first relation record is the one the remark and block write to; both fields are read
        // back from the backend, not from the screen.
        assertEquals("Bobby", AppHost.backend().collection("hermes/relations").get(0).get("remarkName").getAsString());
        assertTrue(AppHost.texts(friend).contains("Bobby"));
        AppHost.click(friend, "Block");
        AppHost.run(500);
        assertTrue(AppHost.backend().collection("hermes/relations").get(0).get("black").getAsBoolean());
        // Once Bob is blocked, the button's label switches to Unblock.
        assertTrue(AppHost.texts(friend).contains("Unblock"));

        // Messages is clicked on the own-moments screen, which stays open under the friend screen.
        AppHost.click(mine, "Messages");
        Activity messages = AppHost.followNext();
        assertTrue(messages instanceof MyMessageActivity);
        AppHost.run(500);
        // The message sender is shown by the remark name set above, "Bobby", not by the name "Bob
        // Lee".
        assertTrue(AppHost.texts(messages).toString(), AppHost.texts(messages).contains("Bobby: Which trail was it?"));
    }

    @Test
    public void ownBackgroundIsChangedFromAPickedPicture() throws Exception {
        // Granting storage and camera permissions up front lets the background picker open without
        // a permission prompt.
        Shadows.shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Activity mine = AppHost.start(new Intent(AppHost.app(), UserCircleActivity.class));
        AppHost.run(500);
        mine.findViewById(R.id.user_circle_bg).performClick();
        AppHost.run(300);
        AppHost.click(mine, "Choose from the album");
        // The album picker's intent is taken from the started activities so a result can be
        // delivered against it.
        Intent pick = Shadows.shadowOf(AppHost.app()).getNextStartedActivity();
        File picture = new File(AppHost.app().getCacheDir(), "sea.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Writes a real 400x300 PNG so the chosen path points at a decodable image.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Shadows.shadowOf(mine).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new java.util.ArrayList<>(java.util.Collections.singletonList(picture.getPath()))));
        AppHost.run(1000);
        JsonObject member = null;
        // Keeps the last record whose id is "1"; if none matches, member stays null and the
        // assertion below throws a NullPointerException.
        for (JsonObject record : AppHost.backend().collection("mems")) {
            member = "1".equals(record.get("id").getAsString()) ? record : member;
        }
        assertTrue(member.toString(), member.get("background").getAsString().startsWith("http://localhost:"));
        // The stored user preference must carry the same background URL as the backend record.
        assertEquals(member.get("background").getAsString(), new org.json.JSONObject(PrefUtil.getString(AppHost.app(), "user", "user_json", "")).getString("background"));
    }

    /** The phone knows it is at the harbour; the feed may post and read pictures and video. */
    private static void atTheHarbour() {
        // Fakes an enabled GPS provider whose last known fix is near 22.52, 113.93, stamped with
        // the current time; the nearby feed reads it.
        LocationManager manager = (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.52);
        here.setLongitude(113.93);
        here.setTime(System.currentTimeMillis());
        Shadows.shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Shadows.shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Collects texts only from fragments of the given class; if several such pages exist, their
     * texts are appended in fragment-manager order.
     */
    private static List<String> pageTexts(Activity tabs, Class<?> page) {
        List<String> texts = new java.util.ArrayList<>();
        for (androidx.fragment.app.Fragment fragment : ((FeedNewTabActivity) tabs).getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                collect(fragment.getView(), texts);
            }
        }
        return texts;
    }

    @Test
    public void feedTabsShowFollowedAndNearbyPostsAndSearch() {
        atTheHarbour();
        // "intent_key_position" 1 picks the tab the activity starts on; both tab labels are still
        // shown.
        Activity tabs = AppHost.start(new Intent(AppHost.app(), FeedNewTabActivity.class).putExtra("intent_key_position", 1));
        AppHost.run(1000);
        assertTrue(AppHost.texts(tabs).containsAll(java.util.Arrays.asList("Following", "Nearby")));
        List<String> following = pageTexts(tabs, FollowFeedFragment.class);
        assertTrue(following.toString(), following.contains("Bob Lee: Dumplings at the night market") && following.contains("Carol Wu: Tomatoes are ripening"));
        // Dan's post is near the harbour but Dan is not followed, so it appears only on the Nearby
        // page.
        assertFalse(following.contains("Dan Zhou: Morning swim at the pier"));
        // The Nearby page must hold exactly this one text; any other visible text in the page
        // would fail the equality.
        assertEquals(java.util.Collections.singletonList("Dan Zhou: Morning swim at the pier"), pageTexts(tabs, NearbyFeedFragment.class));
        for (androidx.fragment.app.Fragment page : ((FeedNewTabActivity) tabs).getSupportFragmentManager().getFragments()) {
            if (page instanceof NearbyFeedFragment) {
                tapRow((ListView) page.getView(), "Dan Zhou: Morning swim at the pier");
            }
        }
        Activity post = AppHost.followNext();
        assertTrue(post instanceof com.ixdelin.mobile.module.feed.activities.DetailPicActivity);
        AppHost.run(1000);
        assertTrue(AppHost.texts(post).toString(), AppHost.texts(post).contains("Morning swim at the pier"));
        // Search is clicked on the tab activity, which is still open under the post detail.
        AppHost.click(tabs, "Search");
        assertTrue(AppHost.followNext() instanceof SearchActivity);
    }

    @Test
    public void memberLevelGatesPosting() {
        // With the record from setUp, which carries no level, the camera button shows a "Member
        // level too low" dialog instead of the video choices.
        atTheHarbour();
        Activity tabs = AppHost.start(new Intent(AppHost.app(), FeedNewTabActivity.class));
        tabs.findViewById(R.id.camera).performClick();
        AppHost.run(500);
        assertTrue(AppHost.texts(tabs).toString(), AppHost.texts(tabs).contains("Member level too low"));
        AppHost.dialog().dismiss();
        // Signed in, the member's level (1) comes with the sign-in answer.
        PrefUtil.remove(AppHost.app(), "user", "user_json");
        AppHost.signIn("13800000000");
        tabs.findViewById(R.id.camera).performClick();
        AppHost.run(500);
        assertTrue(AppHost.texts(tabs).toString(), AppHost.texts(tabs).containsAll(java.util.Arrays.asList("Record a video", "Choose a video")));
    }

    @Test
    public void videoPostWithPlaceAndShopIsSentAndAnEmptyOneRefused() throws Exception {
        atTheHarbour();
        File video = new File(AppHost.app().getCacheDir(), "ride.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // 2048 zero bytes make a file that exists; reading its cover depends on the frame
            // registered with the shadow retriever next.
            out.write(new byte[2048]);
        }
        // Registers a 64x36 frame for this path at time 1, and the posted coverWidth of 64 comes
        // from it.
        ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), 1, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        // The send screen is reached by a deep link made from the app_id string as scheme and
        // "module.feed.send.new" as host, through the "ixdelin.action.goto" action.
        Uri link = Uri.parse(AppHost.app().getString(R.string.app_id) + "://module.feed.send.new");
        Activity send = AppHost.start(new Intent("ixdelin.action.goto", link).putExtra("video", video.getAbsolutePath()));
        AppHost.run(500);
        assertTrue(send instanceof SendFeedNewActivity);
        // Posting with no title is refused with a toast, and the screen stays open.
        AppHost.click(send, "Post");
        assertEquals("Give it a title first", ShadowToast.getTextOfLatestToast());

        AppHost.click(send, "Link a shop");
        Intent pick = Shadows.shadowOf(AppHost.app()).getNextStartedActivity();
        // Linking a shop starts a screen addressed by the "module.bbc.feed.relate.shop" link host.
        assertEquals("module.bbc.feed.relate.shop", pick.getData().getHost());
        // The shop result carries mallId "101" and the title shown on the form; the mallId is
        // later sent with the post.
        Shadows.shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("mallId", "101").putExtra("title", "Green Orchard"));
        AppHost.click(send, "Add a place");
        LocationAddress pier = new LocationAddress();
        pier.setCity("Shenzhen");
        pier.setName("Harbour pier");
        pier.setLa(22.521);
        pier.setLo(113.931);
        // The place result is a LocationAddress under "address"; the form shows city and name
        // joined by '·', as in "Shenzhen·Harbour pier".
        Shadows.shadowOf(send).receiveResult(Shadows.shadowOf(AppHost.app()).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("address", pier));
        assertTrue(AppHost.texts(send).containsAll(java.util.Arrays.asList("Green Orchard", "Shenzhen·Harbour pier")));

        ((EditText) send.findViewById(R.id.et_title)).setText("Evening ride");
        ((EditText) send.findViewById(R.id.et_content)).setText("Along the coast road");
        AppHost.click(send, "Post");
        // A longer wait covers the video upload and the post request before the toast is checked.
        AppHost.run(2000);
        assertEquals("Posted", ShadowToast.getTextOfLatestToast());
        assertTrue(send.isFinishing());
        List<JsonObject> posts = AppHost.backend().collection("feed/post");
        // The newest post is the last one in the collection.
        JsonObject post = posts.get(posts.size() - 1);
        assertEquals("Evening ride", post.get("title").getAsString());
        assertEquals("101", post.get("mallId").getAsString());
        assertEquals("Shenzhen·Harbour pier", post.get("address").getAsString());
        assertEquals("Demo member", post.get("nickName").getAsString());
        JsonObject posted = post.getAsJsonArray("videos").get(0).getAsJsonObject();
        assertTrue(posted.get("url").getAsString().endsWith("ride.mp4"));
        // coverWidth 64 equals the width of the frame registered for this video above.
        assertEquals(64, posted.get("coverWidth").getAsInt());
    }

    @Test
    public void ownPostIsLikedFavoredCommentedAndDeleted() throws Exception {
        // Signs in as member "2", Bob, the author of post "fp1", so the screen offers Delete and
        // the favor record carries memberId "2".
        PrefUtil.putString(AppHost.app(), "user", "user_json", "{\"id\":\"2\",\"sessionToken\":\"s2\",\"nickName\":\"Bob Lee\"}");
        Activity detail = AppHost.start(new Intent(AppHost.app(), com.ixdelin.mobile.module.feed.activities.DetailPicActivity.class).putExtra("intent_key_post_id", "fp1"));
        AppHost.run(1000);
        assertTrue(AppHost.texts(detail).contains("Dumplings at the night market"));
        // Like and favor are tapped together before any wait; after the wait the like count reads
        // 1.
        detail.findViewById(R.id.mfeed_like).performClick();
        detail.findViewById(R.id.mfeed_favor).performClick();
        AppHost.run(500);
        assertEquals("1", ((android.widget.TextView) detail.findViewById(R.id.mfeed_like)).getText().toString());
        assertEquals("2", AppHost.backend().collection("feed/favor").get(0).get("memberId").getAsString());
        // A second like tap withdraws the like, leaving the like collection empty.
        detail.findViewById(R.id.mfeed_like).performClick();
        AppHost.run(500);
        assertTrue(AppHost.backend().collection("feed/like").isEmpty());

        detail.findViewById(R.id.mfeed_comment).performClick();
        // Send with no text and no picture is refused by a toast before anything is stored.
        AppHost.click(detail, "Send");
        assertEquals("Write something or add a photo first", ShadowToast.getTextOfLatestToast());
        ((EditText) detail.findViewById(R.id.chat_input)).setText("Tasty");
        detail.findViewById(R.id.chat_emoji).performClick();
        android.widget.GridView emojis = detail.findViewById(R.id.mfeed_emoji_grid);
        // Clicks the first emoji with a null view, position 0 and id 0; the item's text is
        // appended to the input.
        emojis.performItemClick(null, 0, 0);
        // The add button starts a picture picker, whose intent is taken from the next started
        // activity below.
        detail.findViewById(R.id.chat_add).performClick();
        File picture = new File(AppHost.app().getCacheDir(), "dish.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Shadows.shadowOf(detail).receiveResult(Shadows.shadowOf(AppHost.app()).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new java.util.ArrayList<>(java.util.Collections.singletonList(picture.getPath()))));
        AppHost.run(500);
        AppHost.click(detail, "Send");
        AppHost.run(500);
        JsonObject comment = AppHost.backend().collection("feed/comment").get(0);
        String sent = comment.get("content").getAsString();
        assertTrue(comment.toString(), comment.getAsJsonArray("images").get(0).getAsJsonObject().get("url").getAsString().startsWith("http://localhost:"));
        // The stored content holds both the typed text and the first emoji's adapter text.
        assertTrue(sent, sent.contains("Tasty") && sent.contains(emojis.getAdapter().getItem(0).toString()));
        // The comment is listed as the member's name, a colon and the full stored content.
        assertTrue(AppHost.texts(detail).contains("Bob Lee: " + sent));

        AppHost.click(detail, "Delete");
        AppHost.click(detail, "OK");
        AppHost.run(500);
        assertTrue(detail.isFinishing());
        for (JsonObject post : AppHost.backend().collection("feed/post")) {
            assertFalse("fp1".equals(post.get("objectId").getAsString()));
        }
    }

    @Test
    public void postsAreSwipedAndCommentsAnswered() {
        // The scroll screen opened at "fp2" shows posts in order, so "Tomatoes are ripening" comes
        // before "Morning swim at the pier" in the collected texts.
        Activity scroll = AppHost.start(new Intent(AppHost.app(), com.ixdelin.mobile.module.feed.activities.DetailPicScrollActivity.class).putExtra("intent_key_post_id", "fp2"));
        AppHost.run(1000);
        List<String> texts = AppHost.texts(scroll);
        assertTrue(texts.toString(), texts.indexOf("Tomatoes are ripening") < texts.indexOf("Morning swim at the pier"));
        AppHost.click(scroll, "Comments (0)");
        ((EditText) scroll.findViewById(R.id.chat_input)).setText("Nice");
        AppHost.click(scroll, "Send");
        AppHost.run(500);
        // Tapping one's own comment makes the next Send a reply to it.
        AppHost.click(scroll, "Demo member: Nice");
        ((EditText) scroll.findViewById(R.id.chat_input)).setText("Thanks");
        AppHost.click(scroll, "Send");
        AppHost.run(500);
        List<JsonObject> sent = AppHost.backend().collection("feed/comment");
        assertEquals("fp2", sent.get(0).get("postId").getAsString());
        // The reply's commentId equals the objectId of the comment it answers, both stored under
        // post "fp2".
        assertEquals(sent.get(0).get("objectId"), sent.get(1).get("commentId"));
        assertTrue(AppHost.texts(scroll).contains("Demo member: Thanks"));
    }

    @Test
    public void videoPostIsLikedAndCommented() {
        Activity feed = AppHost.start(new Intent(AppHost.app(), com.ixdelin.mobile.module.feed.activities.FeedNewVideoActivity.class));
        AppHost.run(1000);
        assertTrue(AppHost.texts(feed).toString(), AppHost.texts(feed).containsAll(java.util.Arrays.asList("Bob Lee", "Kite over the bay")));
        // Opening the video feed alone records a view for "fp4", the post shown first.
        assertEquals("fp4", AppHost.backend().collection("feed/view").get(0).get("postId").getAsString());
        feed.findViewById(R.id.like_layout).performClick();
        AppHost.run(500);
        assertEquals("1", ((android.widget.TextView) feed.findViewById(R.id.mfeed_like)).getText().toString());
        assertEquals("1", AppHost.backend().collection("feed/like").get(0).get("memberId").getAsString());

        feed.findViewById(R.id.comment_layout).performClick();
        AppHost.run(500);
        assertTrue(AppHost.texts(feed).contains("Comments (0)"));
        AppHost.click(feed, "Send");
        // An empty comment is refused with a toast, and the test pins the toast's exact text.
        assertEquals("评论文字不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) AppHost.dialog().findViewById(R.id.chat_input)).setText("Great colours");
        AppHost.click(feed, "Send");
        AppHost.run(500);
        // After a comment is sent, the comment dialog is closed and none is showing.
        assertNull(AppHost.dialog());
        assertEquals("fp4", AppHost.backend().collection("feed/comment").get(0).get("postId").getAsString());
        // The comment count on the video bar goes from 0 to 1 without reopening the screen.
        assertEquals("1", ((android.widget.TextView) feed.findViewById(R.id.mfeed_comment)).getText().toString());
        feed.findViewById(R.id.comment_layout).performClick();
        AppHost.run(500);
        assertTrue(AppHost.texts(feed).contains("Demo member: Great colours"));
    }

    @Test
    public void aVideoLikeTappedTwiceCountsOnceAndCommentsOpenAfterTheScreenIsRecreated() {
        // Built with an ActivityController instead of AppHost.start so the screen can be
        // recreated; setup() takes it through create, start and resume.
        org.robolectric.android.controller.ActivityController<com.ixdelin.mobile.module.feed.activities.FeedNewVideoActivity> controller =
                org.robolectric.Robolectric.buildActivity(com.ixdelin.mobile.module.feed.activities.FeedNewVideoActivity.class).setup();
        AppHost.run(1000);
        controller.get().findViewById(R.id.like_layout).performClick();
        // Two taps before any wait must still leave the count at 1.
        controller.get().findViewById(R.id.like_layout).performClick();
        AppHost.run(500);
        assertEquals("1", ((android.widget.TextView) controller.get().findViewById(R.id.mfeed_like)).getText().toString());
        // recreate() yields a new activity instance; the old reference is not used after this
        // point.
        Activity feed = controller.recreate().get();
        AppHost.run(1000);
        feed.findViewById(R.id.comment_layout).performClick();
        AppHost.run(500);
        assertTrue(AppHost.texts(feed).toString(), AppHost.texts(feed).contains("Comments (0)"));
    }

    @Test
    public void aVideoWhoseCoverCannotBeReadIsNotPosted() throws Exception {
        File video = new File(AppHost.app().getCacheDir(), "broken.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[2048]);
        }
        // Makes the metadata retriever throw for this file's data source, so no cover can be read
        // from the video.
        ShadowMediaMetadataRetriever.addException(org.robolectric.shadows.util.DataSource.toDataSource(video.getAbsolutePath()), new IllegalArgumentException("unreadable"));
        Activity send = AppHost.start(new Intent(AppHost.app(), SendFeedNewActivity.class).putExtra("video", video.getAbsolutePath()));
        ((EditText) send.findViewById(R.id.et_title)).setText("Evening ride");
        ((EditText) send.findViewById(R.id.et_content)).setText("Along the coast road");
        AppHost.click(send, "Post");
        AppHost.run(2000);
        assertEquals("The video could not be uploaded", ShadowToast.getTextOfLatestToast());
        // No progress or other dialog is left showing after the failed upload.
        assertNull(AppHost.dialog());
        // The post count stays at the 4 seeded posts, showing that nothing was sent.
        assertEquals(4, AppHost.backend().collection("feed/post").size());
    }

    @Test
    public void detailBarCountsTwoLikeTapsOnceAndANewComment() {
        // Like, like again and a comment all happen before any wait; the bar must end at 1 like
        // and 1 comment.
        Activity detail = AppHost.start(new Intent(AppHost.app(), com.ixdelin.mobile.module.feed.activities.DetailPicActivity.class).putExtra("intent_key_post_id", "fp2"));
        AppHost.run(1000);
        detail.findViewById(R.id.mfeed_like).performClick();
        detail.findViewById(R.id.mfeed_like).performClick();
        detail.findViewById(R.id.mfeed_comment).performClick();
        ((EditText) detail.findViewById(R.id.chat_input)).setText("Lovely");
        AppHost.click(detail, "Send");
        AppHost.run(500);
        assertEquals("1", ((android.widget.TextView) detail.findViewById(R.id.mfeed_like)).getText().toString());
        assertEquals("1", ((android.widget.TextView) detail.findViewById(R.id.mfeed_comment)).getText().toString());
    }

    @Test
    public void everyFeedTabDropsAPostDeletedMeanwhile() {
        atTheHarbour();
        // Signs in as member "4", Dan, the author of the nearby post, so his post offers Delete.
        PrefUtil.putString(AppHost.app(), "user", "user_json", "{\"id\":\"4\",\"sessionToken\":\"s4\",\"nickName\":\"Dan Zhou\"}");
        org.robolectric.android.controller.ActivityController<FeedNewTabActivity> controller =
                org.robolectric.Robolectric.buildActivity(FeedNewTabActivity.class).setup();
        AppHost.run(1000);
        for (androidx.fragment.app.Fragment page : controller.get().getSupportFragmentManager().getFragments()) {
            if (page instanceof NearbyFeedFragment) {
                tapRow((ListView) page.getView(), "Dan Zhou: Morning swim at the pier");
            }
        }
        Activity post = AppHost.followNext();
        AppHost.run(1000);
        AppHost.click(post, "Delete");
        AppHost.click(post, "OK");
        AppHost.run(500);
        // Pausing and resuming the tab activity is what makes its pages reload after the post is
        // deleted on another screen.
        controller.pause().resume();
        AppHost.run(1000);
        // The Nearby page must now show no text at all, since its only post was deleted.
        assertEquals(java.util.Collections.emptyList(), pageTexts(controller.get(), NearbyFeedFragment.class));
    }
}
