/*
 * Robolectric tests drive the community leader's order screen against the in-process backend
 * behind AppHost, and check order states directly in each member's mallOrders collection as well
 * as in the UI. Every test starts from a reset backend with no stored user and signs in the seeded
 * leader, so each one sees the same seed orders. openOrders launches the list and waits for its
 * first load. status reads an order's state so that assertions can confirm the server side as well
 * as the screen. The tests cover arrival then check-off by code, check-off by scan with refusals,
 * and the products tab and code search.
 */
package com.tianma.yigou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.ixdelin.mobile.module.business.activities.CommunityOrderActivity;
import com.ixdelin.mobile.module.common.utils.PrefUtil;
import com.uuzuche.lib_zxing.activity.CaptureFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The community leader's pick-up orders: goods arrived, check-off by code or scan, the products to hand out. */
@RunWith(RobolectricTestRunner.class)
public class CommunityOrderTest {

    /**
     * Reset comes first and sign-in last, so the session is created against fresh seed data rather
     * than state left by an earlier test.
     */
    @Before
    public void setUp() {
        AppHost.backend().reset();
        // Dropping the stored user JSON clears any session an earlier test wrote, leaving signIn
        // as the only source of the current member.
        PrefUtil.remove(AppHost.app(), "user", "user_json");
        // The seeded member 1 (13800000000) leads the Riverside pick-up point.
        AppHost.signIn("13800000000");
    }

    /**
     * Scans the member's mallOrders linearly and matches ids as strings. For example, status("2",
     * "5101") reads mems/2/mallOrders. An absent order returns -1, so a wrong id fails an equality
     * assertion instead of throwing.
     */
    private static int status(String member, String orderId) {
        for (JsonObject order : AppHost.backend().collection("mems/" + member + "/mallOrders")) {
            if (orderId.equals(order.get("id").getAsString())) {
                return order.get("orderStatus").getAsInt();
            }
        }
        return -1;
    }

    /**
     * The 1500 ms of looper time lets the list's requests answer before callers read its texts.
     */
    private static Activity openOrders() {
        Activity orders = AppHost.start(new Intent(AppHost.app(), CommunityOrderActivity.class));
        AppHost.run(1500);
        return orders;
    }

    @Test
    public void leaderReceivesGoodsAndChecksOrdersOff() {
        Activity orders = openOrders();
        assertTrue(AppHost.texts(orders).contains("Bob Lee"));
        assertTrue(AppHost.texts(orders).contains("Demo member"));
        // Its detail names the member who ordered.
        AppHost.click(orders, "Bob Lee");
        // followNext yields the activity that the click just started, here the order detail.
        Activity detail = AppHost.followNext();
        AppHost.run(1500);
        assertTrue(AppHost.texts(detail).toString(), AppHost.texts(detail).containsAll(java.util.Arrays.asList("Member: Bob Lee", "Phone: 13900000002")));

        // Bob's order waits for the goods: the leader confirms they arrived, then checks it off by its code.
        assertTrue(AppHost.click(orders, "Goods arrived"));
        // Once arrival is confirmed, the order's state in the backend moves to 14 and its button
        // disappears from the row.
        AppHost.run(1500);
        assertEquals(14, status("2", "5101"));
        assertFalse(AppHost.texts(orders).contains("Goods arrived"));
        assertTrue(AppHost.click(orders, "Check off"));
        AppHost.run(1500);
        assertEquals("Order checked off", ShadowToast.getTextOfLatestToast());
        // Which order the first "Check off" button belongs to depends on list order, so the test
        // only requires that exactly one of the two orders reached state 4.
        int done = status("2", "5101") == 4 ? 1 : 0;
        done += status("1", "5004") == 4 ? 1 : 0;
        assertEquals(1, done);

        // The second click checks off whichever order remains, so both must now be at state 4.
        assertTrue(AppHost.click(orders, "Check off"));
        AppHost.run(1500);
        assertEquals(4, status("2", "5101"));
        assertEquals(4, status("1", "5004"));
    }

    @Test
    public void scanChecksOffAndACheckedOffOrderIsRefused() {
        Activity orders = openOrders();
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA);
        // The toolbar's scan opens the scanner as the community check-off (fromWhere 5).
        AppHost.click(orders, "Scan");
        Activity scanner = AppHost.followNext();
        CaptureFragment camera = (CaptureFragment) ((FragmentActivity) scanner).getSupportFragmentManager().findFragmentById(R.id.fl_my_container);
        camera.found("881234");
        // A successful scan sets the order to state 4 and closes the scanner; the extra run lets
        // the list refresh before its buttons are read.
        AppHost.run(1500);
        assertEquals(4, status("1", "5004"));
        assertTrue(scanner.isFinishing());
        AppHost.run(500);
        assertFalse(AppHost.texts(orders).contains("Check off"));
        // The check-off is among the records of the order's line, by the leader.
        Activity records = AppHost.start(new Intent(AppHost.app(), com.ixdelin.mobile.module.common.activities.ProductCheckDetailActivity.class)
                .putExtra("intent_key_order_id", "5004").putExtra("intent_key_item_id", "4").putExtra("intent_key_is_mall", true));
        AppHost.run(500);
        assertTrue(AppHost.texts(records).toString(), AppHost.texts(records).containsAll(java.util.Arrays.asList("Demo member", "Picked up at Riverside pick-up point")));

        // Scanned again: the order is already picked up, the server refuses and the scanner stays.
        scanner = AppHost.start(new Intent("ixdelin.action.goto", android.net.Uri.parse("yigou://app.scan")).putExtra("fromWhere", 5));
        camera = (CaptureFragment) ((FragmentActivity) scanner).getSupportFragmentManager().findFragmentById(R.id.fl_my_container);
        camera.found("881234");
        AppHost.run(1500);
        assertFalse(scanner.isFinishing());
        // Bob's order has not arrived yet: it cannot be checked off either.
        camera = (CaptureFragment) ((FragmentActivity) scanner).getSupportFragmentManager().findFragmentById(R.id.fl_my_container);
        // The same scanner is reused because the refused scan kept it open; this code belongs to
        // the order that has not been marked as arrived.
        camera.found("661001");
        AppHost.run(1500);
        assertEquals(16, status("2", "5101"));
    }

    @Test
    public void productsTabSumsTheOpenOrdersAndSearchFindsByCode() {
        Activity orders = openOrders();
        // The products tab totals items across the open orders, for example one line shown as
        // "x2".
        AppHost.click(orders, "Products");
        AppHost.run(1500);
        assertTrue(AppHost.texts(orders).contains("Navel oranges 2 kg x2"));
        assertTrue(AppHost.texts(orders).contains("Red apples 1 kg x1"));

        AppHost.click(orders, "Orders");
        AppHost.run(1500);
        orders.findViewById(R.id.iv_search).performClick();
        EditText search = orders.findViewById(R.id.search);
        // The search matches an order by its code, so only the matching member's order remains in
        // the list.
        search.setText("661001");
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        AppHost.run(1500);
        assertTrue(AppHost.texts(orders).contains("Bob Lee"));
        assertFalse(AppHost.texts(orders).contains("Demo member"));
    }
}
