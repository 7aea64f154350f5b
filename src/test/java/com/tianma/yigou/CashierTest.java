/*
 * Tests the cashier desk and the member's cashier order list by driving the real screens against
 * the test backend and then reading what the backend stored. setUp clears the backend and writes a
 * signed-in member straight into preferences, so no sign-in screen runs. That member has id 4, and
 * amounts are in hundredths: the balance of 50000 is ¥500. Bills are read from the backend's
 * "cashier" collection by position. The two entries left by the reset are at positions 0 and 1, so
 * a bill paid here lands at index 2.
 */
package com.tianma.yigou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.ixdelin.mobile.module.cashier.activities.CashierInputActivity;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.common.utils.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Paying at the cashier desk; my cashier orders (pay, cancel, delete). */
@RunWith(RobolectricTestRunner.class)
public class CashierTest {

    /**
     * Runs before each test, so every test starts from the same backend data and the same member.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.backend().reset();
        // The JSON goes into the "user"/"user_json" preference the app reads for its signed-in
        // member; sessionToken is what the app sends as that member's session.
        PrefUtil.putString(AppHost.app(), "user", "user_json",
                "{\"id\":\"4\",\"sessionToken\":\"s4\",\"nickName\":\"Dan Zhou\",\"balance\":50000,\"integral\":200000}");
    }

    /**
     * Scans the backend's member collection by id string and returns null when no member matches,
     * so callers see a NullPointerException rather than a failed assertion for an unknown id.
     */
    private static JsonObject member(String id) {
        for (JsonObject member : AppHost.backend().collection("mems")) {
            if (id.equals(member.get("id").getAsString())) {
                return member;
            }
        }
        return null;
    }

    @Test
    public void payAtTheDeskWithQuickAmountDiscountAndBalance() {
        Activity desk = AppHost.openLink("module.cashier.main");
        AppHost.run(500);
        assertTrue(AppHost.texts(desk).toString(), AppHost.texts(desk).contains("Front desk"));
        AppHost.click(desk, "Pay the shop");
        Activity input = AppHost.followNext();
        assertTrue(input instanceof CashierInputActivity);
        AppHost.run(500);

        // An empty amount is refused.
        AppHost.click(input, input.getString(R.string.mcashier_pay));
        assertEquals(input.getString(R.string.mcashier_order_pay_input_pay_money), ShadowToast.getTextOfLatestToast());

        // The quick-amount button fills the field with the whole number, "50" rather than "50.00".
        AppHost.click(input, "50.00");
        assertEquals("50", ((EditText) input.findViewById(R.id.et_money)).getText().toString());
        TextView info = input.findViewById(R.id.tv_sale_info);
        // ¥45.0 is 50 at the desk's discount factor of 0.9, before any amount is held back from
        // the discount.
        assertTrue(info.getText().toString(), info.getText().toString().endsWith("¥45.0"));
        // 10 of the 50 take no discount: 40 x 0.9 + 10.
        input.findViewById(R.id.iv_show_no_preferential).performClick();
        ((EditText) input.findViewById(R.id.etv_money_no_preferential)).setText("10");
        assertTrue(info.getText().toString(), info.getText().toString().endsWith("¥46.0"));

        AppHost.click(input, input.getString(R.string.mcashier_pay));
        AppHost.click(input, input.getString(R.string.mcashier_pay_balance));
        AppHost.click(input, input.getString(R.string.mcashier_pay_confirm));
        AppHost.run(1000);
        assertTrue(input.isFinishing());
        // Index 2 is the bill this payment appended after the two entries the reset leaves.
        JsonObject bill = AppHost.backend().collection("cashier").get(2);
        assertEquals("4", bill.get("memId").getAsString());
        // Amounts are stored in hundredths: ¥46.00 becomes 4600, and the ¥10 held back becomes
        // 1000.
        assertEquals(4600, bill.get("payPrice").getAsLong());
        assertEquals(1000, bill.get("noDiscountAmount").getAsLong());
        assertEquals(2, bill.get("status").getAsInt());
        // Recorded as the payment records show a balance payment.
        assertEquals(4, bill.get("payType").getAsInt());
        // Paying from the balance debits the member: 50000 − 4600 = 45400.
        assertEquals(45400, member("4").get("balance").getAsLong());
    }

    @Test
    public void clearedNoDiscountAmountIsNotSent() {
        Activity desk = AppHost.openLink("module.cashier.main");
        AppHost.run(500);
        AppHost.click(desk, "Pay the shop");
        Activity input = AppHost.followNext();
        AppHost.run(500);
        AppHost.click(input, "50.00");
        input.findViewById(R.id.iv_show_no_preferential).performClick();
        EditText noDiscount = input.findViewById(R.id.etv_money_no_preferential);
        noDiscount.setText("10");
        // Clearing the field after typing into it must reset the held-back amount, not keep the
        // last value of 10.
        noDiscount.setText("");
        AppHost.click(input, input.getString(R.string.mcashier_pay));
        AppHost.click(input, input.getString(R.string.mcashier_pay_balance));
        AppHost.click(input, input.getString(R.string.mcashier_pay_confirm));
        AppHost.run(1000);
        JsonObject bill = AppHost.backend().collection("cashier").get(2);
        assertEquals(4500, bill.get("payPrice").getAsLong());
        // With nothing held back, the whole 50 is discounted, giving 4500, and the key is left out
        // of the bill entirely rather than sent as zero.
        assertFalse(bill.toString(), bill.has("noDiscountAmount"));
    }

    @Test
    public void myOrdersArePaidCancelledAndDeleted() {
        Activity orders = AppHost.openLink("module.cashier.order");
        AppHost.run(1000);
        List<String> texts = AppHost.texts(orders);
        // Only the unpaid order is listed for this member; the other seeded bill number must not
        // appear.
        assertTrue(texts.toString(), texts.contains("C20260102001"));
        assertFalse(texts.contains("C20260101001"));

        AppHost.click(orders, orders.getString(R.string.mcommon_go_pay));
        Intent pay = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // Going to pay hands PayActivity payType 3 and the order's price in hundredths (2700 is
        // ¥27.00).
        assertEquals(3, pay.getIntExtra("payType", 0));
        assertEquals(2700, pay.getLongExtra("order_price", 0));

        AppHost.click(orders, orders.getString(R.string.mcashier_order_cancel));
        AppHost.click(orders, orders.getString(R.string.ord_dialog_confirm));
        AppHost.run(500);
        // Cancelling rewrites the bill at index 1 to status 3, and the row then shows the closed
        // label.
        assertEquals(3, AppHost.backend().collection("cashier").get(1).get("status").getAsInt());
        assertTrue(AppHost.texts(orders).contains(orders.getString(R.string.mcashier_order_close)));

        AppHost.click(orders, orders.getString(R.string.mcashier_order_delete));
        AppHost.click(orders, orders.getString(R.string.ord_dialog_confirm));
        AppHost.run(500);
        // Deleting removes the bill from the backend, leaving one of the two seeded entries.
        assertEquals(1, AppHost.backend().collection("cashier").size());
        // The "all" page no longer lists it (the page beside it keeps its own list until shown again).
        ViewPager pages = orders.findViewById(R.id.container);
        ListView all = pages.getChildAt(0).findViewById(R.id.my_order_list);
        // The list has header views, so its adapter is a HeaderViewListAdapter; the wrapped
        // adapter's count leaves out those headers.
        assertEquals(0, ((HeaderViewListAdapter) all.getAdapter()).getWrappedAdapter().getCount());
    }
}
