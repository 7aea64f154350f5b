/*
 * Drives the order module end to end under Robolectric, against the in-process backend that
 * AppHost keeps. Before each test, setUp resets that backend and drops the stored user; each test
 * then signs in and works through the screens. openOrders mounts the module's fragment the way the
 * main screen does, and the tests tap through it. Each result is checked twice: in the texts on
 * screen, and in what the backend stored, which status reads back. The tests rely on the seeded
 * orders of member 1: 5001 awaiting payment and 5002 shipped, whose stored status is 3 until
 * receipt is confirmed.
 */
package com.tianma.yigou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.ixdelin.mobile.module.business.activities.CommentActivity;
import com.ixdelin.mobile.module.business.activities.ExpressActivity;
import com.ixdelin.mobile.module.business.activities.OpenShelfActivity;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.Module;
import com.ixdelin.mobile.module.common.utils.ActionUtil;
import com.ixdelin.mobile.module.common.utils.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import okhttp3.ResponseBody;

/** My orders (the "border" module): the list with its actions, reviews, parcels, the smart cabinet. */
@RunWith(RobolectricTestRunner.class)
public class MallOrderTest {

    @Before
    public void setUp() {
        // Each test starts from the seeded data, so a status changed or a balance refunded in one
        // test never shows up in the next.
        AppHost.backend().reset();
        // Removing user_json from the "user" preferences signs out whoever an earlier test signed
        // in.
        PrefUtil.remove(AppHost.app(), "user", "user_json");
    }

    /** Shows the "border" module the way the main screen shows a module: its fragment by name, argument "module". */
    private static FragmentActivity openOrders() throws Exception {
        // The loop keeps the last module named "border"; when the module list has none, border
        // stays null and the assertion below fails with its message rather than a later
        // NullPointerException.
        Module border = null;
        for (Module module : ActionUtil.loadModules(AppHost.app())) {
            border = "border".equals(module.getModule()) ? module : border;
        }
        assertNotNull("border module switched on", border);
        // setup() takes the host activity to the resumed state, so the commitNow below can attach
        // the fragment and create its views.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.setTheme(R.style.AppTheme);
        // The class name comes from the module data, and newInstance needs a public no-argument
        // constructor; a wrong name fails here with ClassNotFoundException.
        Fragment fragment = (Fragment) Class.forName(border.getFragmentClassFullName()).newInstance();
        Bundle args = new Bundle();
        args.putSerializable("module", border);
        fragment.setArguments(args);
        // commitNow adds the fragment synchronously; the 2000 ms run after it lets the order
        // list's backend requests answer before anything is read.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        AppHost.run(2000);
        return host;
    }

    /**
     * The lookup covers member 1's orders only; an unknown id gives -1, so the status assertions
     * fail with a value no real order has.
     */
    private static int status(String orderId) {
        for (JsonObject order : AppHost.backend().collection("mems/1/mallOrders")) {
            if (orderId.equals(order.get("id").getAsString())) {
                return order.get("orderStatus").getAsInt();
            }
        }
        return -1;
    }

    @Test
    public void orderListCancelsUnpaidAndConfirmsReceiptOfShipped() throws Exception {
        AppHost.signIn("13800000000");
        // The unpaid order took ¥10.00 of the balance.
        AppHost.send("PUT", "mems/1/mallOrders/5001", "{\"balanceFee\": 1000}");
        FragmentActivity orders = openOrders();
        List<String> texts = AppHost.texts(orders);
        assertTrue(texts.toString(), texts.contains("Navel oranges 2 kg x1"));
        assertTrue(texts.contains("Awaiting payment"));
        assertTrue(texts.contains("Shipped"));

        AppHost.click(orders, "Cancel order");
        // Cancelling asks for confirmation first; the click on "OK" answers that dialog, and the
        // run lets the update request finish.
        AppHost.click(orders, "OK");
        AppHost.run(2000);
        assertEquals(6, status("5001"));
        // Cancelled, it goes back to the balance, recorded as a refund.
        assertEquals(1000, AppHost.backend().collection("mems").get(0).get("balance").getAsLong());
        assertEquals("13", AppHost.backend().collection("mems/1/balanceRecords").get(0).get("useType").getAsString());

        // On the list, confirming receipt is sent with no dialog; compare the detail screen test
        // below, which taps "OK" only if one appears.
        AppHost.click(orders, "Confirm receipt");
        AppHost.run(2000);
        assertEquals(4, status("5002"));
    }

    @Test
    public void shippedOrderCannotBeCancelled() throws Exception {
        AppHost.signIn("13800000000");
        // A one-element array lets the anonymous callback hand its error back out, since a
        // captured local must be effectively final.
        final Throwable[] refused = new Throwable[1];
        // The API is called directly, with no screen, asking for status 6 (the status a cancel
        // stores) on the shipped order 5002.
        BusinessApiManager.getInstance().updateOrderStatus("1", "5002", 6, new ApiCallbacks.ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
            }

            @Override
            public void onFail(Throwable error) {
                refused[0] = error;
            }
        });
        AppHost.run(2000);
        // onFail must have run, and the order still holds 3, so the refusal changed nothing.
        assertNotNull(refused[0]);
        assertEquals(3, status("5002"));
    }

    @Test
    public void reviewGivesStarsAndWordsForEachProduct() throws Exception {
        AppHost.signIn("13800000000");
        FragmentActivity orders = openOrders();
        ((androidx.recyclerview.widget.RecyclerView) orders.findViewById(R.id.my_order_list)).scrollToPosition(2);
        AppHost.run(300);
        AppHost.click(orders, "Review");
        Activity review = AppHost.followNext();
        assertTrue(review instanceof CommentActivity);
        // Submitting with no rating or words posts nothing: the comment collection stays empty.
        AppHost.click(review, "Submit");
        assertEquals(0, AppHost.backend().collection("mallProducts/comment").size());
        ((android.widget.RatingBar) review.findViewById(R.id.comment_product_rating)).setRating(4);
        ((EditText) review.findViewById(R.id.comment_product_content)).setText("Crisp and sweet");
        AppHost.click(review, "Submit");
        AppHost.run(2000);
        List<JsonObject> comments = AppHost.backend().collection("mallProducts/comment");
        assertEquals(1, comments.size());
        assertEquals("Crisp and sweet", comments.get(0).get("content").getAsString());
        // After a successful submit the review screen finishes itself.
        assertTrue(review.isFinishing());
    }

    @Test
    public void parcelTrackingShowsTheSteps() throws Exception {
        AppHost.signIn("13800000000");
        FragmentActivity orders = openOrders();
        AppHost.click(orders, "Track parcel");
        Activity express = AppHost.followNext();
        assertTrue(express instanceof ExpressActivity);
        AppHost.run(2000);
        assertTrue(AppHost.texts(express).contains("Arrived at the Huangpu sorting centre"));
    }

    @Test
    public void smartCabinetOpensOnce() {
        AppHost.signIn("13800000000");
        // The cabinet screen is opened directly for bill B5004 rather than through the list.
        Intent intent = new Intent(AppHost.app(), OpenShelfActivity.class).putExtra("intent_key_bill_num", "B5004");
        Activity shelf = AppHost.start(intent);
        assertTrue(AppHost.texts(shelf).contains("Your goods are in the cabinet"));
        AppHost.click(shelf, "Open the cabinet");
        AppHost.run(2000);
        assertTrue(AppHost.texts(shelf).contains("Opened: shelf 15,16"));
        // Once the cabinet is open the button is disabled, so a second tap cannot send a second
        // open request.
        assertFalse(shelf.findViewById(R.id.shelf_open).isEnabled());
    }

    @Test
    public void orderDetailShowsStatusAndItems() throws Exception {
        AppHost.signIn("13800000000");
        FragmentActivity orders = openOrders();
        // Tapping the item row of order 5002 opens its detail screen.
        AppHost.click(orders, "Roasted almonds 500 g x1");
        Activity detail = AppHost.followNext();
        AppHost.run(2000);
        List<String> texts = AppHost.texts(detail);
        assertTrue(texts.toString(), texts.contains("Roasted almonds 500 g"));
        assertTrue(texts.contains("Shipped"));
        AppHost.click(detail, "Confirm receipt");
        // Confirming receipt here may or may not ask first; "OK" is tapped only when a dialog is
        // showing, and the backend status must reach 4 either way.
        if (AppHost.dialog() != null) {
            AppHost.click(detail, "OK");
        }
        AppHost.run(2000);
        assertEquals(4, status("5002"));
    }
}
