package com.tianma.yigou;

import static org.junit.Assert.assertEquals;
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
        PrefUtil.remove(AppHost.app(), "user", "user_json");
    }

    /** The cashier screen as the shop page opens it ("pay the shop"), online payment only. */
    private static Activity openCashier() {
        Intent intent = new Intent(AppHost.app(), CashierInputActivity.class);
        intent.putExtra("cashierName", "Green Orchard");
        intent.putExtra("mallId", "101");
        intent.putStringArrayListExtra("channelTypes", new ArrayList<>(Arrays.asList("3")));
        intent.putStringArrayListExtra("payTypes", new ArrayList<String>());
        return AppHost.start(intent);
    }

    @Test
    public void emptyAmountIsRefused() {
        AppHost.signIn("13800000000");
        Activity cashier = openCashier();
        AppHost.click(cashier, "Pay");
        assertEquals("Enter the amount to pay", ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppHost.backend().collection("mall/cashier").size());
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
        assertEquals(1250, orders.get(0).get("payPrice").getAsLong());
        assertEquals("1", orders.get(0).get("memId").getAsString());
        Activity pay = AppHost.followNext();
        assertTrue(pay instanceof PayActivity);

        Activity list = AppHost.start(new Intent(AppHost.app(), MyCashierOrderActivity.class));
        assertTrue(AppHost.texts(list).toString(), AppHost.texts(list).contains("Green Orchard"));
        AppHost.click(list, "Cancel order");
        AppHost.click(list, "OK");
        AppHost.run(2000);
        assertEquals(3, AppHost.backend().collection("mall/cashier").get(0).get("status").getAsInt());
        assertTrue(AppHost.texts(list).contains("Closed"));
        AppHost.click(list, "Delete");
        AppHost.click(list, "OK");
        AppHost.run(2000);
        assertEquals(0, AppHost.backend().collection("mall/cashier").size());
    }
}
