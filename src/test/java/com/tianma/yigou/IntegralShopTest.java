package com.tianma.yigou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixdelin.mobile.module.account.activities.IntegralDetailActivity;
import com.ixdelin.mobile.module.business.activities.ProductDetailActivity;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.utils.CartManager;
import com.ixdelin.mobile.module.common.utils.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Products bought with points plus money (the integral shop: the Noodle Bar's chili oil) beside normal ones. */
@RunWith(RobolectricTestRunner.class)
public class IntegralShopTest {

    @Before
    public void setUp() {
        AppHost.backend().reset();
        PrefUtil.putString(AppHost.app(), "user", "user_json", "{\"id\":\"1\",\"sessionToken\":\"s1\",\"nickName\":\"Demo member\","
                + "\"phone\":\"13800000000\",\"defaultAddressId\":\"301\",\"integral\":120}");
        for (ProductData line : new ArrayList<>(CartManager.getInstance(AppHost.app()).getProducts())) {
            CartManager.getInstance(AppHost.app()).removeProduct(line);
        }
    }

    /** The takeaway shop with two bowls of noodles and a jar of chili oil picked from its menu. */
    private static Activity shopWithBothKinds() {
        Activity shop = AppHost.start(new Intent("ixdelin.action.goto", Uri.parse("yigou://module.business.shop")).putExtra("id", "104"));
        AppHost.run(2000);
        plus(shop, "Beef noodles");
        plus(shop, "Beef noodles");
        plus(shop, "Chili oil jar");
        shadowOf(AppHost.app()).clearNextStartedActivities();
        return shop;
    }

    private static void plus(Activity shop, String title) {
        ((View) find(shop.getWindow().getDecorView(), title).getParent()).findViewById(R.id.plus).performClick();
        AppHost.run(500);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts of one part (normal_item or integral_item) of the "pay separately" sheet. */
    private static List<String> part(int item) {
        Dialog dialog = AppHost.dialog();
        List<String> out = new ArrayList<>();
        for (int id : new int[] {R.id.title, R.id.count, R.id.price}) {
            out.add(((TextView) dialog.findViewById(item).findViewById(id)).getText().toString());
        }
        return out;
    }

    /** Pays one part of the sheet: the order confirmation that opens holds only that part. */
    private static Activity pay(int item) {
        AppHost.dialog().findViewById(item).findViewById(R.id.btn).performClick();
        Activity confirm = AppHost.followNext();
        AppHost.run(1000);
        return confirm;
    }

    /** Adds one of the product to the cart from its page. */
    private static void addToCart(String id) {
        Activity detail = AppHost.start(new Intent(AppHost.app(), ProductDetailActivity.class).putExtra("id", id));
        AppHost.run(1500);
        AppHost.click(detail, "Add to cart");
    }

    @Test
    public void cartCheckoutOfBothKindsPaysThemSeparately() throws Exception {
        addToCart("301");
        addToCart("301");
        addToCart("210");
        Activity cart = AppHost.openLink("module.business.cart");
        AppHost.run(1500);
        assertTrue(AppHost.texts(cart).contains("¥36.00+50 points"));
        AppHost.click(cart, "Check out");
        assertEquals("[Paid with money, 2 items, Total ¥36.00]", part(R.id.normal_item).toString());
        assertEquals("[Paid with points, 1 items, ¥5.00+50 points]", part(R.id.integral_item).toString());
        // The money part goes to checkout with the noodles alone.
        AppHost.dialog().findViewById(R.id.normal_item).findViewById(R.id.btn).performClick();
        List<?> normal = (List<?>) shadowOf(AppHost.app()).getNextStartedActivity().getSerializableExtra("intent_key_product_data_list");
        assertEquals(1, normal.size());
        assertEquals("Beef noodles", ((ProductData) normal.get(0)).getTitle());

        // The points part: the confirmation shows and orders the chili oil at ¥5.00 plus 50 points,
        // and the shop's ¥3.00 delivery.
        Activity confirm = pay(R.id.integral_item);
        String shown = String.join(" | ", AppHost.texts(confirm));
        assertTrue(shown, shown.contains("Chili oil jar  ×1 ¥5.00+50 points") && shown.contains("To pay: ¥8.00"));
        assertTrue(!shown.contains("Beef noodles"));
        // Holding 20 points, the member is refused the 50: the screen says so, no order is stored, the points stay.
        assertEquals(200, AppHost.send("PUT", "mems/1", "{\"integral\": 20}"));
        AppHost.click(confirm, "Submit order");
        AppHost.run(1000);
        assertEquals("Not enough points", ShadowToast.getTextOfLatestToast());
        assertEquals(7, AppHost.backend().collection("mems/1/mallOrders").size());
        assertEquals(20, AppHost.backend().collection("mems").get(0).get("integral").getAsLong());
        assertEquals(200, AppHost.send("PUT", "mems/1", "{\"integral\": 120}"));
        AppHost.click(confirm, "Submit order");
        AppHost.run(1000);
        List<JsonObject> orders = AppHost.backend().collection("mems/1/mallOrders");
        JsonObject order = orders.get(orders.size() - 1);
        assertEquals("104", order.get("mallId").getAsString());
        assertTrue(order.get("integralShopFlag").getAsBoolean());
        assertEquals(800, order.get("total").getAsLong());
        // Delivered to the member's address.
        assertEquals("Demo member", order.get("name").getAsString());
        assertEquals(1, order.getAsJsonArray("items").size());
        assertEquals(50, order.getAsJsonArray("items").get(0).getAsJsonObject().get("integralShopAmount").getAsInt());
        // Paid, it takes its 50 points of the member's 120, listed in his points details.
        AppHost.payByAlipay(shadowOf(confirm).getNextStartedActivityForResult().intent);
        assertEquals(70, AppHost.backend().collection("mems").get(0).get("integral").getAsLong());
        Activity points = AppHost.start(new Intent(AppHost.app(), IntegralDetailActivity.class));
        AppHost.run(1000);
        assertTrue(AppHost.texts(points).toString(), AppHost.texts(points).contains("Points shop order -50"));
    }

    /** Buys the chili oil (210) with Buy now, count times, and submits: answers the confirmation. */
    private static Activity buyChiliOil(int count) {
        Activity detail = AppHost.start(new Intent(AppHost.app(), ProductDetailActivity.class).putExtra("id", "210"));
        AppHost.run(1500);
        AppHost.click(detail, "Buy now");
        for (int i = 1; i < count; i++) {
            AppHost.dialog().findViewById(R.id.add_btn).performClick();
        }
        AppHost.click(detail, "OK");
        Activity confirm = AppHost.followNext();
        AppHost.run(1000);
        AppHost.click(confirm, "Submit order");
        AppHost.run(1000);
        return confirm;
    }

    @Test
    public void anUnpaidOrderHoldsItsPointsUntilCancelled() throws Exception {
        // Two jars left unpaid take their 100 points at once: one more jar (50 of the 20 left) is refused.
        buyChiliOil(2);
        List<JsonObject> orders = AppHost.backend().collection("mems/1/mallOrders");
        JsonObject unpaid = orders.get(orders.size() - 1);
        assertEquals(1, unpaid.get("orderStatus").getAsInt());
        assertEquals(20, AppHost.backend().collection("mems").get(0).get("integral").getAsLong());
        buyChiliOil(1);
        assertEquals("Not enough points", ShadowToast.getTextOfLatestToast());
        assertEquals(orders.size(), AppHost.backend().collection("mems/1/mallOrders").size());
        // Cancelled, it gives the 100 back, recorded.
        assertEquals(200, AppHost.send("PUT", "mems/1/mallOrders/" + unpaid.get("id").getAsString() + "/6", null));
        assertEquals(120, AppHost.backend().collection("mems").get(0).get("integral").getAsLong());
        List<JsonObject> records = AppHost.backend().collection("mems/1/integralRecords");
        assertEquals(100, records.get(records.size() - 1).get("integral").getAsLong());
    }

    @Test
    public void shopCheckoutOfBothKindsPaysThemSeparately() {
        Activity shop = shopWithBothKinds();
        assertTrue(AppHost.texts(shop).contains("¥5.00+50 points"));
        shop.findViewById(R.id.waimai_goto_buy).performClick();
        AppHost.run(1000);
        assertEquals("[Paid with money, 2 items, Total ¥36.00]", part(R.id.normal_item).toString());
        assertEquals("[Paid with points, 1 items, ¥5.00+50 points]", part(R.id.integral_item).toString());
        Activity confirm = pay(R.id.normal_item);
        String shown = String.join(" | ", AppHost.texts(confirm));
        // Less the shop's ¥5.00 off over ¥30.00, plus its ¥3.00 delivery.
        assertTrue(shown, shown.contains("Beef noodles  ×2 ¥36.00") && shown.contains("To pay: ¥34.00"));
        assertTrue(!shown.contains("Chili oil jar  ×1"));
        // Delivered to the member's address, which the pay result names.
        AppHost.click(confirm, "Submit order");
        AppHost.run(1000);
        List<JsonObject> orders = AppHost.backend().collection("mems/1/mallOrders");
        assertEquals("Demo member", orders.get(orders.size() - 1).get("name").getAsString());
        Intent pay = shadowOf(confirm).getNextStartedActivityForResult().intent;
        shadowOf(confirm).receiveResult(pay, Activity.RESULT_OK, new Intent());
        Activity success = AppHost.followNext();
        AppHost.run(500);
        assertTrue(AppHost.texts(success).toString(), String.join(" ", AppHost.texts(success)).contains("Receiver: Demo member"));
    }
}
