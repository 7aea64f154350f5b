package com.tianma.yigou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import com.google.gson.JsonObject;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.PrefUtil;
import com.ixdelin.mobile.module.reverse.activities.CommentActivity;
import com.ixdelin.mobile.module.reverse.model.ReserveOrder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Reservations: R3 reviewing a booking and the staff member who served it. */
@RunWith(RobolectricTestRunner.class)
public class ReserveTest {

    @Before
    public void setUp() {
        AppHost.backend().reset();
        PrefUtil.remove(AppHost.app(), "user", "user_json");
        LoginNavigator.navigateToLogin(AppHost.app());
        Activity login = AppHost.followNext();
        ((EditText) login.findViewById(R.id.login_phone)).setText("13800000000");
        AppHost.click(login, "Get code");
        AppHost.run(2000);
        ((EditText) login.findViewById(R.id.login_code)).setText(AppHost.backend().smsCode("13800000000"));
        AppHost.click(login, "Sign in");
        AppHost.run(2000);
        shadowOf(AppHost.app()).clearNextStartedActivities();
    }

    /** Opens the review screen for a booking, the way the booking list hands it over. */
    private static Activity review(String bookingId) {
        ReserveOrder booking = new ReserveOrder();
        booking.setId(bookingId);
        Activity screen = AppHost.start(new Intent(AppHost.app(), CommentActivity.class).putExtra("intent_data_key", booking));
        AppHost.run(1500);
        return screen;
    }

    @Test
    public void bookingAndStaffAreReviewedTogether() {
        Activity screen = review("r901");
        assertTrue(AppHost.texts(screen).contains("Mia Chen"));
        assertTrue(AppHost.texts(screen).contains("Haircut and wash"));
        // The staff member needs stars first, then the booked item.
        AppHost.click(screen, "Submit");
        assertEquals("Give the staff member stars first", ShadowToast.getTextOfLatestToast());
        ((RatingBar) screen.findViewById(R.id.item_comment_rate)).setRating(5);
        ((EditText) screen.findViewById(R.id.item_comment_edit)).setText("Very patient");
        AppHost.click(screen, "Submit");
        assertEquals("Give every product its stars", ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppHost.backend().collection("mall/reserves/comment/client/orderComment").size());

        ((RatingBar) screen.findViewById(R.id.comment_product_rating)).setRating(4);
        ((EditText) screen.findViewById(R.id.comment_product_content)).setText("Neat cut");
        AppHost.click(screen, "Submit");
        AppHost.run(1500);
        JsonObject sent = AppHost.backend().collection("mall/reserves/comment/client/orderComment").get(0);
        assertEquals("R901", sent.get("billNum").getAsString());
        assertEquals("Very patient", sent.getAsJsonObject("serverComment").get("content").getAsString());
        assertEquals(7, sent.getAsJsonObject("serverComment").get("serverId").getAsInt());
        assertEquals("Neat cut", sent.getAsJsonObject("reserveComment").get("content").getAsString());
        assertEquals("Thank you for your review", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bookingWithoutStaffIsReviewedAlone() {
        Activity screen = review("r902");
        assertFalse(AppHost.texts(screen).contains("Mia Chen"));
        ((RatingBar) screen.findViewById(R.id.comment_product_rating)).setRating(5);
        ((EditText) screen.findViewById(R.id.comment_product_content)).setText("Lovely cake");
        AppHost.click(screen, "Anonymous");
        AppHost.click(screen, "Submit");
        AppHost.run(1500);
        JsonObject sent = AppHost.backend().collection("mall/reserves/comment/client").get(0);
        assertEquals("Lovely cake", sent.get("content").getAsString());
        assertEquals(32, sent.get("reserveId").getAsInt());
        assertTrue(sent.get("anonymous").getAsBoolean());
        assertTrue(screen.isFinishing());
    }
}
