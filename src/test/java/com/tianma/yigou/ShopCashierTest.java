/*
 * Exercises the shop cashier flow. A member types an amount on the cashier screen, and Pay posts a
 * cashier order and starts the pay screen. The member's cashier order list can then cancel and
 * delete that order. Each test resets the backend, signs in and checks the posted order's fields,
 * whose amounts are kept in cents.
 */
package com.tianma.yigou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.ixdelin.mobile.module.business.activities.CashierInputActivity;
import com.ixdelin.mobile.module.business.activities.MyCashierOrderActivity;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.common.utils.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The shop cashier: pay an amount to a shop, then list, cancel and delete those payments. */
@RunWith(RobolectricTestRunner.class)
public class ShopCashierTest {

    @Before
    public void setUp() {
        AppHost.backend().reset();
        // No stored user is left behind, so each test's own AppHost.signIn decides who is paying.
        PrefUtil.remove(AppHost.app(), "user", "user_json");
    }

    /** The cashier screen as the shop page opens it ("Pay the shop": the shop takes direct payments), online payment only. */
    private static Activity openCashier() {
        Activity shop = AppHost.start(new Intent("ixdelin.action.goto", android.net.Uri.parse("yigou://module.business.shop")).putExtra("id", "101"));
        AppHost.run(2000);
        assertTrue(AppHost.click(shop, "Pay the shop"));
        Activity cashier = AppHost.followNext();
        assertTrue(cashier instanceof CashierInputActivity);
        return cashier;
    }

    @Test
    public void emptyAmountIsRefused() {
        AppHost.signIn("13800000000");
        Activity cashier = openCashier();
        // Pay with the amount field empty stops at a toast before any order is posted.
        AppHost.click(cashier, "Pay");
        assertEquals("Enter the amount to pay", ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppHost.backend().collection("mall/cashier").size());
    }

    @Test
    public void aDiscountIsTakenToTheCent() {
        AppHost.signIn("13800000000");
        // As the shop page opens it for a shop that gives 31% off: 100.00 comes to 69.00.
        Activity cashier = AppHost.start(new Intent(AppHost.app(), CashierInputActivity.class).putExtra("mallId", "101")
                .putExtra("discountRatio", "31").putStringArrayListExtra("channelTypes", new ArrayList<>(Arrays.asList("3"))));
        ((EditText) cashier.findViewById(R.id.et_money)).setText("100");
        AppHost.click(cashier, "Pay");
        AppHost.run(2000);
        // payPrice is in cents: 69.00 is stored as 6900.
        assertEquals(6900, AppHost.backend().collection("mall/cashier").get(0).get("payPrice").getAsLong());
    }

    @Test
    public void payingAShopListsTheOrderWhichCanBeCancelledAndDeleted() {
        AppHost.signIn("13800000000");
        Activity cashier = openCashier();
        ((EditText) cashier.findViewById(R.id.et_money)).setText("12.5");
        AppHost.click(cashier, "Pay");
        AppHost.run(2000);
        List<JsonObject> orders = AppHost.backend().collection("mall/cashier");
        assertEquals(1, orders.size());
        // The typed 12.5 becomes 1250 cents, and memId ties the order to the signed-in member.
        assertEquals(1250, orders.get(0).get("payPrice").getAsLong());
        assertEquals("1", orders.get(0).get("memId").getAsString());
        Activity pay = AppHost.followNext();
        assertTrue(pay instanceof PayActivity);
        // The channels are the shop's payTypes.
        AppHost.run(500);
        assertTrue(AppHost.texts(pay).toString(), AppHost.texts(pay).containsAll(Arrays.asList("Alipay", "WeChat Pay")));
        // UnionPay is not among the shop's payTypes, so it must not be offered.
        assertFalse(AppHost.texts(pay).contains("UnionPay"));

        Activity list = AppHost.start(new Intent(AppHost.app(), MyCashierOrderActivity.class));
        assertTrue(AppHost.texts(list).toString(), AppHost.texts(list).contains("Green Orchard"));
        AppHost.click(list, "Cancel order");
        AppHost.click(list, "OK");
        AppHost.run(2000);
        // Cancel, once confirmed, sets the order's status to 3 and the list shows it as Closed.
        assertEquals(3, AppHost.backend().collection("mall/cashier").get(0).get("status").getAsInt());
        assertTrue(AppHost.texts(list).contains("Closed"));
        AppHost.click(list, "Delete");
        AppHost.click(list, "OK");
        AppHost.run(2000);
        // Delete, once confirmed, removes the order from the backend altogether.
        assertEquals(0, AppHost.backend().collection("mall/cashier").size());
    }
}
