/*
 * Drives the reservation screens end to end under Robolectric, checking three things after each
 * step: what each screen shows, what it posts into the collections of AppHost.backend() and which
 * toast it leaves. Every test starts from a reset backend and a member signed in through the real
 * login screen in setUp. The helpers review and detail start the review and item-detail screens
 * directly, with the extras the app's own lists pass. Other screens are reached by deep link or by
 * following the activity a click started. A wait through AppHost.run comes after each step before
 * anything is checked.
 */
package com.tianma.yigou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.RatingBar;

import com.google.gson.JsonObject;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.PrefUtil;
import com.ixdelin.mobile.module.reverse.activities.CommentActivity;
import com.ixdelin.mobile.module.reverse.activities.ReserveDetailActivity;
import com.ixdelin.mobile.module.reverse.model.ReserveOrder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Reservations: a shop's category and an item's detail, booking it at a store with a gift card,
 * reviewing a booking and the staff member who served it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReserveTest {

    @Before
    public void setUp() {
        // Resetting first means each test sees only the seeded data and its own posts, so get(0)
        // on a collection refers to what this test sent.
        AppHost.backend().reset();
        // Dropping the stored user makes the login screen start signed out instead of reusing a
        // session from an earlier test.
        PrefUtil.remove(AppHost.app(), "user", "user_json");
        LoginNavigator.navigateToLogin(AppHost.app());
        Activity login = AppHost.followNext();
        ((EditText) login.findViewById(R.id.login_phone)).setText("13800000000");
        AppHost.click(login, "Get code");
        // The code is read back from the backend for the same number only after this wait, so the
        // request for it has been handled.
        AppHost.run(2000);
        ((EditText) login.findViewById(R.id.login_code)).setText(AppHost.backend().smsCode("13800000000"));
        AppHost.click(login, "Sign in");
        AppHost.run(2000);
        // Clearing the recorded starts means the next started activity a test reads comes from its
        // own clicks, not from signing in.
        shadowOf(AppHost.app()).clearNextStartedActivities();
    }

    /** Opens the review screen for a booking, the way the booking list hands it over. */
    private static Activity review(String bookingId) {
        // Only the id is filled in; the staff name and item title the tests then see are not
        // carried in this object.
        ReserveOrder booking = new ReserveOrder();
        booking.setId(bookingId);
        // The booking goes in under intent_data_key, the extra the review screen reads its booking
        // from.
        Activity screen = AppHost.start(new Intent(AppHost.app(), CommentActivity.class).putExtra("intent_data_key", booking));
        AppHost.run(1500);
        return screen;
    }

    @Test
    public void bookingAndStaffAreReviewedTogether() {
        // Booking r901 has a staff member, so the screen shows a staff rating block as well as the
        // product block.
        Activity screen = review("r901");
        assertTrue(AppHost.texts(screen).contains("Mia Chen"));
        assertTrue(AppHost.texts(screen).contains("Haircut and wash"));
        // The staff member needs stars first, then the booked item.
        AppHost.click(screen, "Submit");
        assertEquals("Give the staff member stars first", ShadowToast.getTextOfLatestToast());
        ((RatingBar) screen.findViewById(R.id.item_comment_rate)).setRating(5);
        ((EditText) screen.findViewById(R.id.item_comment_edit)).setText("Very patient");
        // With the staff member rated, the second Submit stops at the product check; the zero
        // count below shows neither refused Submit posted anything.
        AppHost.click(screen, "Submit");
        assertEquals("Give every product its stars", ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppHost.backend().collection("mall/reserves/comment/client/orderComment").size());

        ((RatingBar) screen.findViewById(R.id.comment_product_rating)).setRating(4);
        ((EditText) screen.findViewById(R.id.comment_product_content)).setText("Neat cut");
        // With both parts rated, Submit posts one body holding the bill number, the staff review
        // with that staff member's serverId, and the product review.
        AppHost.click(screen, "Submit");
        AppHost.run(1500);
        JsonObject sent = AppHost.backend().collection("mall/reserves/comment/client/orderComment").get(0);
        // The bill number is R901, although the booking was opened with id r901.
        assertEquals("R901", sent.get("billNum").getAsString());
        assertEquals("Very patient", sent.getAsJsonObject("serverComment").get("content").getAsString());
        assertEquals(7, sent.getAsJsonObject("serverComment").get("serverId").getAsInt());
        assertEquals("Neat cut", sent.getAsJsonObject("reserveComment").get("content").getAsString());
        assertEquals("Thank you for your review", ShadowToast.getTextOfLatestToast());
        // After the thank-you toast the screen finishes itself.
        assertTrue(screen.isFinishing());
        // The booked item's page lists both reviews (laid out at a phone's height: the test screen leaves its area none).
        Activity item = detail("31");
        androidx.recyclerview.widget.RecyclerView reviews = item.findViewById(R.id.review_recyclerview);
        // Measuring and then laying out the list by hand makes it bind its rows; without this, the
        // texts check finds neither review.
        reviews.measure(0, 0);
        reviews.layout(0, 0, 480, 800);
        // Passing the texts as the assertion message prints what was on screen when the check
        // fails.
        assertTrue(AppHost.texts(item).toString(), AppHost.texts(item).containsAll(java.util.Arrays.asList("Neat cut", "Very patient")));
    }

    @Test
    public void bookingWithoutStaffIsReviewedAlone() {
        // Booking r902 has no staff member, so only the product block is shown and rating it is
        // enough to submit.
        Activity screen = review("r902");
        assertFalse(AppHost.texts(screen).contains("Mia Chen"));
        ((RatingBar) screen.findViewById(R.id.comment_product_rating)).setRating(5);
        ((EditText) screen.findViewById(R.id.comment_product_content)).setText("Lovely cake");
        // Anonymous is switched on before Submit, and the posted body carries anonymous true.
        AppHost.click(screen, "Anonymous");
        AppHost.click(screen, "Submit");
        AppHost.run(1500);
        // Without a staff member, the review goes to the plain comment collection rather than
        // orderComment, and it holds the reservation item id 32.
        JsonObject sent = AppHost.backend().collection("mall/reserves/comment/client").get(0);
        assertEquals("Lovely cake", sent.get("content").getAsString());
        assertEquals(32, sent.get("reserveId").getAsInt());
        assertTrue(sent.get("anonymous").getAsBoolean());
        assertTrue(screen.isFinishing());
    }

    /**
     * Native graphics make bitmap encoding and decoding work on real bytes, so notes.png (text
     * under an image name) fails to decode while cake.png succeeds.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // pictures decode as on a device
    public void aPictureThatCannotBeReadIsRefusedAndTheReviewIsSentAgain() throws Exception {
        // Storage and camera permissions are granted up front so that tapping add image starts the
        // picker instead of asking for them.
        shadowOf(AppHost.app()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
        Activity screen = review("r902");
        ((RatingBar) screen.findViewById(R.id.comment_product_rating)).setRating(5);
        java.io.File notes = new java.io.File(AppHost.app().getCacheDir(), "notes.png");
        // Plain text bytes under a .png name give a file the picker can return but which is not an
        // image.
        java.nio.file.Files.write(notes.toPath(), "not a picture".getBytes());
        java.io.File cake = new java.io.File(AppHost.app().getCacheDir(), "cake.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(cake)) {
            // A blank 40 by 30 bitmap saved as PNG at quality 100 gives a small file that does
            // decode.
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // Each pass picks one file and submits. The first pass, with notes.png, must be refused
        // and leave Submit usable; the second sends the review with cake.png.
        for (java.io.File picked : new java.io.File[]{notes, cake}) {
            screen.findViewById(R.id.comment_product_add_image).performClick();
            AppHost.run(300);
            // The picker itself never runs: its result, a one-path list under select_result, is
            // handed back against the intent the add image click started.
            shadowOf(screen).receiveResult(shadowOf(AppHost.app()).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().putStringArrayListExtra("select_result", new java.util.ArrayList<>(java.util.Collections.singletonList(picked.getPath()))));
            AppHost.run(300);
            AppHost.click(screen, "Submit");
            AppHost.run(1500);
        }
        // The unreadable one is refused, and Submit works again for the readable one.
        assertEquals(1, AppHost.backend().collection("qiniu/files").size());
        // Only one upload reached qiniu/files, and the single posted review carries one picture,
        // so the unreadable file was neither uploaded nor sent.
        JsonObject sent = AppHost.backend().collection("mall/reserves/comment/client").get(0);
        assertEquals(1, sent.getAsJsonArray("pics").size());
        assertTrue(screen.isFinishing());
    }

    /** The detail of a reservation item, opened the way a category row opens it. */
    private static Activity detail(String id) {
        // The item id goes in as a String extra named id.
        Activity screen = AppHost.start(new Intent(AppHost.app(), ReserveDetailActivity.class).putExtra("id", id));
        AppHost.run(1500);
        return screen;
    }

    @Test
    public void categoryListsItsItemsAndOpensOne() {
        // A shop home's reservation label row lists the reservations of that label.
        Activity shop = AppHost.start(new Intent("ixdelin.action.goto", Uri.parse(AppHost.app().getString(R.string.app_id) + "://module.business.shop")).putExtra("id", "102"));
        AppHost.run(2000);
        ((androidx.recyclerview.widget.RecyclerView) shop.findViewById(R.id.custom_container).findViewById(R.id.recycler_view)).scrollToPosition(4);
        AppHost.run(500);
        // AppHost.click returns whether it found the text. Asserting on it makes a missing label
        // row fail here, with the screen's texts printed, instead of later at followNext.
        assertTrue(AppHost.texts(shop).toString(), AppHost.click(shop, "Grooming"));
        Activity label = AppHost.followNext();
        AppHost.run(1500);
        assertTrue(AppHost.texts(label).toString(), AppHost.texts(label).containsAll(java.util.Arrays.asList("Grooming", "Haircut and wash", "Beard trim")));
        // Birthday cake order belongs to another label, so its absence shows the list is filtered
        // to Grooming.
        assertFalse(AppHost.texts(label).contains("Birthday cake order"));

        // The category screen is opened by deep link on the app_id scheme, with extras for its
        // title, mall id 103 and category id rc1.
        Uri link = Uri.parse(AppHost.app().getString(R.string.app_id) + "://module.reverse.shop.category");
        Activity category = AppHost.start(new Intent("ixdelin.action.goto", link)
                .putExtra("title", "Hair").putExtra("mall_id", "103").putExtra("id", "rc1"));
        AppHost.run(1500);
        assertTrue(AppHost.texts(category).contains("Hair"));
        assertTrue(AppHost.texts(category).contains("Beard trim"));
        assertFalse(AppHost.texts(category).contains("Birthday cake order"));
        AppHost.click(category, "Haircut and wash");
        Activity detail = AppHost.followNext();
        AppHost.run(1500);
        assertTrue(detail instanceof ReserveDetailActivity);
        // With no gift card chosen, the amount to pay equals the item price, 88.00.
        assertTrue(AppHost.texts(detail).contains("¥88.00 a booking"));
        assertTrue(AppHost.texts(detail).contains("To pay ¥88.00"));
        assertTrue(AppHost.texts(detail).contains("No reviews yet"));

        // Its search: a result opens its item.
        category.findViewById(R.id.search).performClick();
        Activity search = AppHost.followNext();
        EditText input = search.findViewById(R.id.search);
        input.setText("trim");
        // Firing the search action on the field is what starts the query for trim.
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        AppHost.run(1500);
        AppHost.click(search, "Beard trim");
        detail = AppHost.followNext();
        AppHost.run(1500);
        assertTrue(AppHost.texts(detail).contains("¥30.00 a booking"));

        // More -> Booking: the reservation module's own list, every item; one opens.
        Activity booking = AppHost.openLink("module.reserve.main");
        AppHost.run(1500);
        // The module's own list is not limited to one category or label, so all three items
        // appear, the cake included.
        assertTrue(AppHost.texts(booking).toString(), AppHost.texts(booking).containsAll(java.util.Arrays.asList("Haircut and wash", "Birthday cake order", "Beard trim")));
        AppHost.click(booking, "Birthday cake order");
        detail = AppHost.followNext();
        AppHost.run(1500);
        assertTrue(AppHost.texts(detail).contains("¥168.00 a booking"));
    }

    @Test
    public void bookingIsPaidWithAGiftCardAtAStore() {
        Activity detail = detail("31");
        AppHost.click(detail, "Choose a store");
        AppHost.run(1000);
        // The store list opens after the click; Closed Store is left out and Harbour Store comes
        // first.
        Activity stores = AppHost.followNext();
        assertFalse(AppHost.texts(stores).contains("Closed Store"));
        android.widget.ListView list = stores.findViewById(R.id.store_list_view);
        assertEquals("Harbour Store", ((com.ixdelin.mobile.module.reverse.model.ReserveStore) list.getItemAtPosition(0)).getName());
        list.performItemClick(null, 0, 0);
        assertTrue(stores.isFinishing());
        // Robolectric does not carry a finished activity's result back by itself, so the store
        // screen's result code and intent are delivered to the detail screen by hand.
        shadowOf(detail).receiveResult(stores.getIntent(), shadowOf(stores).getResultCode(), shadowOf(stores).getResultIntent());
        assertTrue(AppHost.texts(detail).contains("Harbour Store"));

        AppHost.click(detail, "Gift cards");
        AppHost.run(1500);
        // Usable (1): exactly one of the member's cards can pay for this item.
        assertTrue(AppHost.texts(detail).contains("Usable (1)"));
        AppHost.click(detail, "Gift card ¥50.00 left");
        AppHost.click(detail, "OK");
        AppHost.run(1500);
        // Worked through: the 88.00 price less the card's 50.00 leaves 38.00 to pay.
        assertTrue(AppHost.texts(detail).contains("Gift cards pay ¥50.00"));
        assertTrue(AppHost.texts(detail).contains("To pay ¥38.00"));

        AppHost.click(detail, "Book now");
        AppHost.run(1500);
        java.util.List<JsonObject> bookings = AppHost.backend().collection("mall/reserves/order/client");
        // The last posted booking is the one this test made.
        JsonObject booked = bookings.get(bookings.size() - 1);
        assertEquals("st1", booked.get("storeId").getAsString());
        // payMoney is in cents, so 38.00 is 3800. The card's balance falls to 0 because all of its
        // 50.00 went into this booking.
        assertEquals(3800, booked.get("payMoney").getAsLong());
        assertEquals(0, AppHost.backend().collection("giftCard/client").get(0).get("balance").getAsLong());
        // The toast names the bill number the backend gave the new booking.
        assertEquals("Booked: " + booked.get("billNum").getAsString(), ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aGiftCardIsBoundOnlyWithAFullRightCode() {
        Activity detail = detail("32");
        AppHost.click(detail, "Gift cards");
        AppHost.run(1500);
        AppHost.click(detail, "Bind a new card");
        android.app.Dialog sheet = AppHost.dialog();
        EditText code = sheet.findViewById(R.id.et_new_card);
        code.setText("abcd1234");
        // The field formats the code as it is typed, upper-casing letters and adding a dash after
        // each group of four, so abcd1234 shows as ABCD-1234.
        assertEquals("ABCD-1234", code.getText().toString());
        // Bind stays disabled at eight characters; it needs the full sixteen.
        assertFalse(sheet.findViewById(R.id.tv_bind).isEnabled());
        code.setText("ABCD1234EFGH0000");
        sheet.findViewById(R.id.tv_bind).performClick();
        AppHost.run(1500);
        // A full-length code that matches no card is refused, and the one unbound card stays
        // unbound.
        assertEquals("No card with this password", ShadowToast.getTextOfLatestToast());
        assertEquals(1, AppHost.backend().collection("giftCard/unbound").size());
        code.setText("ABCD1234EFGH5678");
        sheet.findViewById(R.id.tv_bind).performClick();
        AppHost.run(1500);
        // The right code binds the card, which takes it out of the unbound collection.
        assertEquals(0, AppHost.backend().collection("giftCard/unbound").size());
        // The fee is worked out again and the usable page lists both cards.
        assertTrue(AppHost.backend().requests().stream().anyMatch(r -> r.endsWith("available=true&orderType=1&mallId=103&giftCardIds=901,902")));
    }
}
