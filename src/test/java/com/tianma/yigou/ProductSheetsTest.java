/*
 * Checks the product detail screen's bottom sheets and its spec dialog, using Robolectric and the
 * AppHost backend. Covered are the promotions, vouchers, gifts and delivery address sheets, the
 * flash-sale sign-up, parsing of prices per spec, and a mall home page with a fading toolbar. Each
 * test resets the backend, signs in and empties the cart in setUp. It then opens a product by id
 * and reads the visible texts of whatever dialog is open through sheet() and collect(). Two tests
 * switch on build flags through StoreTest.FlavourResources, and clear those flags in finally so
 * later tests run with the defaults.
 */
package com.tianma.yigou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.gson.JsonObject;
import com.ixdelin.mobile.module.business.activities.ProductDetailActivity;
import com.ixdelin.mobile.module.business.activities.ProductsActivity;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.utils.CartManager;
import com.ixdelin.mobile.module.business.widget.AddCartDialog;
import com.ixdelin.mobile.module.common.utils.PrefUtil;
import com.ixdelin.mobile.module.common.widget.ToolbarAlphaBehavior;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


/** The product detail's sheets (promotions, vouchers, delivery address) and spec dialog, on product 220 (Spice × Size); the gift sheet on 207. */
@RunWith(RobolectricTestRunner.class)
public class ProductSheetsTest {

    @Before
    public void setUp() {
        AppHost.backend().reset();
        PrefUtil.remove(AppHost.app(), "user", "user_json");
        AppHost.signIn("13800000000");
        // CartManager.getInstance hands back one manager for the app. Each test removes every line
        // from it, so the cart sizes and counts asserted later start from an empty cart.
        for (ProductData line : CartManager.getInstance(AppHost.app()).getProducts()) {
            CartManager.getInstance(AppHost.app()).removeProduct(line);
        }
    }

    /**
     * Product 220 is the one with two specs, spice and size; the run lets its details, vouchers
     * and address finish loading before the test reads them.
     */
    private static Activity detail() {
        Activity detail = AppHost.start(new Intent(AppHost.app(), ProductDetailActivity.class).putExtra("id", "220"));
        AppHost.run(2000);
        return detail;
    }

    /** The texts of the sheet or dialog open over the screen. */
    private static List<String> sheet() {
        List<String> out = new ArrayList<>();
        // This reads the window of AppHost.dialog(). If no dialog is open, the call on null
        // throws, so callers must first open a sheet.
        collect(AppHost.dialog().getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Only a TextView's own visibility is checked. A visible TextView inside a hidden parent
        // is still collected.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        // The instanceof test in the loop condition stops the loop before any cast on a view that
        // is not a group. Texts are gathered depth first, in child order, so the lists compared
        // with assertEquals follow the layout's order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void aSpecMissingFromThePriceMapLeavesTheOtherSpecsPriced() {
        // Gson reads this lenient JSON with single quotes. customAttr is itself a JSON string
        // holding the spec list, and only w2 has a priceMap entry (2600, stock 3); w1 has none.
        com.ixdelin.mobile.module.common.models.Product product = new com.google.gson.Gson().fromJson("{'multiSpec': true, "
                + "'customAttr': \"[{'id': 'w', 'text': 'Weight', 'val': [{'val': '100 g', 'key': 'w1'}, {'val': '250 g', 'key': 'w2'}]}]\", "
                + "'priceMap': {'w2': {'price': 2600, 'stock': 3}}}", com.ixdelin.mobile.module.common.models.Product.class);
        assertEquals(1, product.getCustomAttrs().size());
        // Parsing does not fail on w1's missing price, and the one attribute entry reports 2600,
        // taken from w2.
        assertEquals(2600, product.getCustomAttrs().get(0).getPrice());
    }

    @Test
    public void promotionSheetListsTheOffersAndOpensTheirProducts() {
        Activity detail = detail();
        detail.findViewById(R.id.promotion_layout).performClick();
        AppHost.run(500);
        // The whole sheet is compared in order, so any extra visible text in the sheet fails this
        // check.
        assertEquals(Arrays.asList("Discount", "\u00a55 off over \u00a530", "See the products"), sheet());
        AppHost.click(detail, "See the products");
        Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(ProductsActivity.class.getName(), next.getComponent().getClassName());
        // The promotion's key "so1" is passed to the products screen, and the sheet is closed by
        // the time that screen starts.
        assertEquals("so1", next.getStringExtra("promotion_key"));
        assertNull(AppHost.dialog());
        Activity products = AppHost.start(next);
        AppHost.run(1500);
        List<String> texts = AppHost.texts(products);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Beef noodles", "Pork dumplings")));
        assertTrue(!texts.contains("Navel oranges 2 kg"));
    }

    @Test
    public void giftSheetPutsThePickedGiftInTheOrderFree() {
        Activity detail = AppHost.start(new Intent(AppHost.app(), ProductDetailActivity.class).putExtra("id", "207"));
        AppHost.run(2000);
        assertTrue(AppHost.texts(detail).toString(), AppHost.texts(detail).contains("A gift over \u00a536"));
        // Two loaves (\u00a536.00) reach the bakery's gift: the sheet offers a loaf at \u00a50.00.
        AppHost.click(detail, "Buy now");
        // Adding one loaf to the default count makes two, which reaches the ¥36 gift threshold
        // before "OK".
        AppHost.dialog().findViewById(R.id.add_btn).performClick();
        AppHost.click(detail, "OK");
        AppHost.run(1000);
        assertTrue(sheet().toString(), sheet().containsAll(Arrays.asList("A gift over \u00a536", "Sourdough loaf", "\u00a50.00")));
        AppHost.dialog().findViewById(R.id.checkbox).performClick();
        AppHost.click(detail, "Confirm");
        Activity confirm = AppHost.followNext();
        AppHost.run(1000);
        assertTrue(AppHost.texts(confirm).toString(), AppHost.texts(confirm).contains("Sourdough loaf  \u00d71 \u00a50.00"));
        AppHost.click(confirm, "Submit order");
        AppHost.run(1000);
        List<JsonObject> orders = AppHost.backend().collection("mems/1/mallOrders");
        JsonObject order = orders.get(orders.size() - 1);
        // The gift is the order's second item, marked as a gift and priced 0. The order total of
        // 3600 counts only the two bought loaves.
        JsonObject gift = order.getAsJsonArray("items").get(1).getAsJsonObject();
        assertTrue(gift.get("gift").getAsBoolean());
        assertEquals("Sourdough loaf", gift.get("title").getAsString());
        assertEquals(0, gift.get("price").getAsLong());
        assertEquals(3600, order.get("total").getAsLong());
    }

    @Test
    public void flashSaleSignUpIsKeptForTheMember() throws Exception {
        String panic = "{\"panicSwitch\": true, \"promotionType\": 0, \"panicType\": 2, \"panicSignUpBegin\": 0,"
                + " \"panicSignUpEnd\": 4102444800000, \"panicSignUpMinimum\": 3, \"panicSignUpNumber\": 1}";
        // The PUT makes product 202 a flash sale with sign-up open, already holding 1 sign-up out
        // of a minimum of 3.
        AppHost.send("PUT", "mallProducts/202", panic);
        Activity detail = AppHost.start(new Intent(AppHost.app(), ProductDetailActivity.class).putExtra("id", "202"));
        AppHost.run(2000);
        // The shop area shows Green Orchard's rating.
        assertTrue(AppHost.texts(detail).toString(), AppHost.texts(detail).contains("4.8"));
        assertTrue(AppHost.texts(detail).toString(), AppHost.click(detail, detail.getString(R.string.bbc_panic_attend)));
        AppHost.run(500);
        assertEquals(detail.getString(R.string.bbc_product_sign_up_success), ShadowToast.getTextOfLatestToast());
        // Signing up raises the stored panicSignUpNumber from 1 to 2, and the product is opened
        // again to check that the done label is shown.
        assertEquals(2, AppHost.backend().collection("mallProducts").stream()
                .filter(p -> p.get("id").getAsString().equals("202")).findFirst().get().get("panicSignUpNumber").getAsInt());
        // Opened again, the product shows the member's sign-up.
        Activity again = AppHost.start(new Intent(AppHost.app(), ProductDetailActivity.class).putExtra("id", "202"));
        AppHost.run(2000);
        assertTrue(AppHost.texts(again).toString(), AppHost.texts(again).contains(again.getString(R.string.bbc_panic_sign_up_done)));
    }

    @Test
    public void voucherSheetListsTheProductsVouchers() {
        Activity detail = detail();
        assertTrue(AppHost.texts(detail).containsAll(Arrays.asList("\u00a510 off over \u00a599", "8.5 off")));
        // The sheet lists the two vouchers whose labels were already shown on the detail, each
        // with a longer text.
        detail.findViewById(R.id.product_voucher_layout).performClick();
        AppHost.run(500);
        // The shop's own vouchers (not for this product) are not offered.
        assertEquals(Arrays.asList("New member \u00a510 off \u00a510.00 off orders over \u00a599.00", "New member 8.5 off 8.5 off"), sheet());
    }

    @Test
    public void addressSheetPicksAnotherDeliveryAddress() throws Exception {
        String address = "{\"id\": \"302\", \"name\": \"Demo member\", \"tel\": \"13800000001\", \"provinceName\": \"Shanghai\", \"cityName\": \"Shanghai\","
                + " \"directionName\": \"Xuhui\", \"street\": \"8 Harbour Road\", \"zoneCode\": 310104}";
        AppHost.send("POST", "mems/1/addresses", address);
        Activity detail = detail();
        TextView shown = detail.findViewById(R.id.address);
        // The address just posted is the one shown on opening, so it is checked before any change.
        assertTrue(shown.getText().toString(), shown.getText().toString().endsWith("8 Harbour Road"));
        // Freight from the product's template: Xuhui (310104) has its own rule.
        TextView freight = detail.findViewById(R.id.deliver_money);
        assertEquals("Freight \u00a55.00", freight.getText().toString());
        // The address row shows its label; tapping it opens the address sheet.
        assertTrue(detail.findViewById(R.id.address_chose).getHeight() > 0);
        assertTrue(AppHost.click(detail, "Change"));
        assertTrue(sheet().toString(), sheet().containsAll(Arrays.asList("13800000000", "13800000001", "Choose another address")));
        // Picking the other number closes the sheet and shows its "1 Market Street". After a run,
        // the freight is worked out again for that address, giving ¥8.00.
        AppHost.click(detail, "13800000000");
        assertNull(AppHost.dialog());
        assertTrue(shown.getText().toString(), shown.getText().toString().endsWith("1 Market Street"));
        AppHost.run(500);
        assertEquals("Freight \u00a58.00", freight.getText().toString());
        // Bought now and posted to Huangpu, the order charges that freight: 16.00 + 8.00.
        AppHost.click(detail, "Buy now");
        // The spec list scrolls; the dialog's button keeps its height.
        assertTrue(AppHost.dialog().findViewById(R.id.dialog_buy_btn).getHeight() > 0);
        AppHost.click(detail, "OK");
        Activity confirm = AppHost.followNext();
        AppHost.run(1000);
        assertTrue(AppHost.texts(confirm).toString(), AppHost.texts(confirm).contains("To pay: \u00a524.00"));
        // A course is not posted: its address and freight rows are hidden with their texts.
        Activity course = AppHost.start(new Intent(AppHost.app(), ProductDetailActivity.class).putExtra("id", "206"));
        AppHost.run(2000);
        List<String> texts = AppHost.texts(course);
        assertTrue(texts.toString(), texts.contains("Phone photography course") && !texts.contains("Change") && !texts.toString().contains("Freight"));
    }

    /** The row of the spec dialog's list showing this value. */
    private static View row(String value) {
        // Only rows that the ListView has laid out are searched. A value outside them raises
        // AssertionError, just as a value that does not exist would.
        ListView list = AppHost.dialog().findViewById(R.id.list_view_content);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (value.equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_content)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + value);
    }

    @Test
    @Config(shadows = StoreTest.FlavourResources.class)
    public void specDialogPutsSeveralSpecsInTheCart() {
        // A build whose bools.xml sets spec_dialog_enabled: every spec and its count in one dialog.
        StoreTest.FlavourResources.booleans.put(R.bool.spec_dialog_enabled, true);
        try {
            Activity detail = detail();
            AppHost.click(detail, "Add to cart");
            assertTrue(AppHost.dialog() instanceof AddCartDialog);
            // Nothing counted yet: refused.
            AppHost.click(detail, "OK");
            // Pressing "OK" with no count is refused with a toast, and the dialog stays open,
            // since sheet() can still read it on the next line.
            assertEquals("\u8bf7\u9009\u62e9\u5546\u54c1", ShadowToast.getTextOfLatestToast());
            assertTrue(sheet().toString(), sheet().containsAll(Arrays.asList("Mild", "Hot", "2 servings", "4 servings")));
            // One 2-serving line is counted while the spice is still the first one, Mild; then
            // "Hot" is picked.
            row("2 servings").findViewById(R.id.btn_add).performClick();
            AppHost.click(detail, "Hot");
            // Hot, 4 servings: 2 in stock, a third is refused.
            for (int i = 0; i < 3; i++) {
                // Three taps against a stock of 2 leave the count at 2, with the "No more in
                // stock" toast for the third tap.
                row("4 servings").findViewById(R.id.btn_add).performClick();
                AppHost.run(100);
            }
            assertEquals("No more in stock", ShadowToast.getTextOfLatestToast());
            assertEquals("2", ((TextView) row("4 servings").findViewById(R.id.tv_count)).getText().toString());
            AppHost.click(detail, "OK");
            assertNull(AppHost.dialog());
            List<ProductData> cart = CartManager.getInstance(AppHost.app()).getProducts();
            assertEquals(2, cart.size());
            // The cart keeps one line per spec combination, in the order they were counted. Mild
            // with 2 servings is s1.n1 with count 1, and Hot with 4 servings is s2.n2 with count 2
            // at the price 2900.
            assertEquals("s1.n1", cart.get(0).getCustomAttrKey());
            assertEquals(1, cart.get(0).getCount());
            assertEquals("s2.n2", cart.get(1).getCustomAttrKey());
            assertEquals(2, cart.get(1).getCount());
            assertEquals(2900, cart.get(1).getPrice());
        } finally {
            // The flags are cleared in finally, so a failed assertion cannot leave this build flag
            // set for other tests.
            StoreTest.FlavourResources.booleans.clear();
        }
    }

    @Test
    @Config(shadows = StoreTest.FlavourResources.class)
    public void mallHomeWithAnAlphaToolbarShowsItsAreas() {
        // A build whose bools.xml sets bbc_home_alpha_toolbar: the toolbar fades in over the page.
        StoreTest.FlavourResources.booleans.put(R.bool.bbc_home_alpha_toolbar, true);
        try {
            // The home page is opened by its link name, and its first areas are read right after
            // loading.
            Activity home = AppHost.openLink("module.business.main");
            AppHost.run(1500);
            assertTrue(AppHost.texts(home).toString(), AppHost.texts(home).containsAll(Arrays.asList("Fruit", "Harbour Nuts")));
            ((androidx.recyclerview.widget.RecyclerView) home.findViewById(R.id.recycler_view)).scrollToPosition(4);
            // RecyclerView only builds the rows near what is shown, so the test scrolls to
            // position 4 before checking that the orange product appears.
            AppHost.run(500);
            assertTrue(AppHost.texts(home).toString(), AppHost.texts(home).contains("Navel oranges 2 kg"));
            Toolbar toolbar = home.findViewById(R.id.toolbar);
            // With the flag on, the toolbar is driven by ToolbarAlphaBehavior from its
            // CoordinatorLayout params and has a GradientDrawable background.
            assertTrue(((CoordinatorLayout.LayoutParams) toolbar.getLayoutParams()).getBehavior() instanceof ToolbarAlphaBehavior);
            assertTrue(toolbar.getBackground() instanceof GradientDrawable);
        } finally {
            StoreTest.FlavourResources.booleans.clear();
        }
    }
}
