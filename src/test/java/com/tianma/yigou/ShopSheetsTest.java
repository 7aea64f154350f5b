/*
 * Covers a takeaway shop's offers sheet, claiming a shop voucher and a product voucher in the
 * voucher center, and the cart keeping lines not delivered to the area apart. setUp resets the
 * backend, drops the saved user and empties the device cart, so each test starts signed out with
 * no lines. row searches the view tree for a text and climbs to the list item holding it, so that
 * item's own buttons can be clicked. inCart puts lines straight into CartManager, with no shop
 * screen involved.
 */
package com.tianma.yigou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.activities.ProductDetailActivity;
import com.ixdelin.mobile.module.business.activities.ShopActivity;
import com.ixdelin.mobile.module.business.activities.VoucherCenterActivity;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.utils.CartManager;
import com.ixdelin.mobile.module.common.utils.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** The takeaway shop's offers sheet, the voucher center's shop and product rows, the cart's undeliverable lines. */
@RunWith(RobolectricTestRunner.class)
public class ShopSheetsTest {

    @Before
    public void setUp() {
        AppHost.backend().reset();
        // Removes the stored user, so a test is signed out unless it signs in.
        PrefUtil.remove(AppHost.app(), "user", "user_json");
        // CartManager is a singleton kept on the device, so lines left by another test would
        // otherwise appear in the cart screen.
        CartManager cart = CartManager.getInstance(AppHost.app());
        for (ProductData data : cart.getProducts()) {
            cart.removeProduct(data);
        }
    }

    /** The row of the list that shows the text. */
    private static View row(View view, String text) {
        // contentEquals compares the shown CharSequence with the whole text, so a partial match
        // does not count.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            // Climbs parents until one carries RecyclerView.LayoutParams, which is the root view
            // of a list item; the match is expected to sit inside such an item.
            while (!(view.getLayoutParams() instanceof RecyclerView.LayoutParams)) {
                view = (View) view.getParent();
            }
            return view;
        }
        // Searches depth first, children in order, so the first match in layout order wins;
        // returns null when nothing matches.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = row(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void takeawayShopOpensItsOffersAndVouchersSheet() {
        Intent link = new Intent("ixdelin.action.goto", Uri.parse("yigou://module.business.shop")).putExtra("id", "104");
        Activity shop = AppHost.start(link);
        AppHost.run(2000);
        // The shop header sums its offers as a count, 3 here, before the sheet is opened.
        assertTrue(AppHost.texts(shop).toString(), AppHost.texts(shop).contains("3 offers"));
        // Opens the sheet; its texts come after the page's in AppHost.texts, so the list below is
        // cut from the last Discount to the end.
        shop.findViewById(R.id.waimai_active_layout).performClick();
        AppHost.run(500);
        List<String> texts = AppHost.texts(shop);
        // The offer, the shop's vouchers with a threshold, those without, then the vouchers one by one.
        assertEquals(Arrays.asList("Discount", "¥5.00 off over ¥30.00", "Voucher", "¥5 off over ¥30", "Voucher", "9 off",
                "Noodle Bar ¥5 off ¥5.00 off orders over ¥30.00"), texts.subList(texts.lastIndexOf("Discount"), texts.size()));
    }

    @Test
    public void voucherCenterClaimsAShopVoucherAndAProductVoucher() {
        AppHost.signIn("13800000000");
        Activity center = AppHost.start(new Intent(AppHost.app(), VoucherCenterActivity.class));
        AppHost.run(1000);
        RecyclerView list = (RecyclerView) center.findViewById(R.id.recycler_view);
        // Scrolling to position 2 makes the list lay out the shop-voucher row, since rows off
        // screen are not created.
        list.scrollToPosition(2);
        AppHost.run(300);
        View shopRow = row(list, "Noodle Bar ¥5 off");
        List<String> texts = AppHost.texts(center);
        assertTrue(texts.toString(), texts.contains("Orders over ¥30.00") && texts.contains("剩75%"));
        shopRow.findViewById(R.id.tv_shop_get_voucher_now).performClick();
        AppHost.run(1000);
        // The claim is stored in the backend as the member's first voucher, v3.
        assertEquals("v3", AppHost.backend().collection("mems/1/vouchers").get(0).get("voucherId").getAsString());
        assertEquals(View.VISIBLE, shopRow.findViewById(R.id.voucher_type_received).getVisibility());
        shopRow.findViewById(R.id.tv_shop_goto_use).performClick();
        // Go to use asks to start the voucher's shop, 104, rather than a product.
        Intent use = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), use.getComponent().getClassName());
        assertEquals("104", use.getStringExtra("id"));

        // Position 3 holds the product-voucher row.
        list.scrollToPosition(3);
        AppHost.run(300);
        View productRow = row(list, "限Noodle Bar部分商品");
        assertTrue(AppHost.texts(center).toString(), AppHost.texts(center).contains("Pork dumplings") && AppHost.texts(center).contains("¥12.00"));
        productRow.findViewById(R.id.tv_get_voucher_now).performClick();
        AppHost.run(1000);
        // The product claim adds a second stored voucher to the shop claim.
        assertEquals(2, AppHost.backend().collection("mems/1/vouchers").size());
        assertEquals(View.VISIBLE, productRow.findViewById(R.id.tv_goto_use).getVisibility());
        // The single-product area asks to open that product, 302.
        productRow.findViewById(R.id.layout_single_product).performClick();
        Intent product = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("302", product.getStringExtra("id"));
    }

    /** A takeaway line of Noodle Bar in the cart kept on the device. */
    private static void inCart(String id, String title, long price, boolean deliverable) {
        // Builds the line by hand: post type 2, valid, checked and count 1; the price is in the
        // smallest unit, so 1200 is the ¥12.00 the dumplings show elsewhere.
        ProductData line = new ProductData();
        line.setId(id);
        line.setTitle(title);
        line.setPrice(price);
        line.setMallId("104");
        line.setMallTitle("Noodle Bar");
        line.setPostType(2);
        line.setValid(true);
        line.setChecked(true);
        line.setCount(1);
        // deliverable decides which side of the not-delivered divider the line lands on in the
        // cart.
        line.setSupportDelivery(deliverable);
        CartManager.getInstance(AppHost.app()).addProduct(line);
    }

    @Test
    @Config(shadows = StoreTest.FlavourResources.class)
    public void cartKeepsLinesNotDeliveredToTheAreaApart() {
        // A build whose bools.xml sets fresh_lead_support (delivery by area).
        StoreTest.FlavourResources.booleans.put(R.bool.fresh_lead_support, true);
        try {
            AppHost.signIn("13800000000");
            inCart("302", "Pork dumplings", 1200, true);
            inCart("301", "Beef noodles", 1800, false);
            Activity cart = AppHost.openLink("module.business.cart");
            AppHost.run(1500);
            List<String> texts = AppHost.texts(cart);
            // Requiring apart > 0 and the two index checks places the dumplings above the divider
            // and the noodles below it.
            int apart = texts.indexOf("Not delivered to your area");
            assertTrue(texts.toString(), apart > 0 && texts.indexOf("Pork dumplings") < apart && texts.indexOf("Beef noodles") > apart);

            // Its product page refuses it too in this build.
            AppHost.click(cart, "Beef noodles");
            Activity detail = AppHost.followNext();
            assertTrue(detail instanceof ProductDetailActivity);
            AppHost.run(1500);
            assertTrue(AppHost.texts(detail).toString(), AppHost.texts(detail).contains("Not delivered to your area"));
            // The page offers no Add to cart for a product the area cannot get.
            assertFalse(AppHost.texts(detail).contains("Add to cart"));
        } finally {
            // Cleared even when an assertion fails, so later tests see the default
            // fresh_lead_support.
            StoreTest.FlavourResources.booleans.clear();
        }
    }
}
