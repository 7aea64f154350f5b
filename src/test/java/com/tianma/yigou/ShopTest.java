/*
 * Exercises the shop home reached from the shop directory and by deep link: a normal shop's
 * products, reservations and favourite toggle, a takeaway shop's cart sheet through to a submitted
 * order, shop info opening the map, a map left before its data, and favourite while signed out.
 * setUp resets the backend, removes the saved user and empties the device cart. openShop and
 * openShopLink are the two ways in, both running until the shop has loaded. clickInRow uses find
 * to locate a text and clicks a sibling view in its parent, which is how the plus buttons of
 * product lines are pressed.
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

import com.ixdelin.mobile.module.business.activities.MallMapActivity;
import com.ixdelin.mobile.module.business.activities.OrderConfirmActivity;
import com.ixdelin.mobile.module.business.activities.ShopActivity;
import com.ixdelin.mobile.module.business.activities.ShopListActivity;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.utils.CartManager;
import com.ixdelin.mobile.module.common.utils.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The shop home: opened from the shop directory, normal and takeaway layouts. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    @Before
    public void setUp() throws Exception {
        AppHost.backend().reset();
        // Each test starts signed out, which the signed-out favourite test relies on.
        PrefUtil.remove(AppHost.app(), "user", "user_json");
        CartManager cart = CartManager.getInstance(AppHost.app());
        // Without emptying it, lines added by the takeaway test would stay in the shared cart and
        // change totals in later tests.
        for (ProductData data : cart.getProducts()) {
            cart.removeProduct(data);
        }
    }

    /** The shop directory, then the shop picked there (its deep link module.business.shop). */
    private static Activity openShop(String name) {
        Activity shops = AppHost.start(new Intent(AppHost.app(), ShopListActivity.class));
        AppHost.run(1000);
        // click reports whether a view showing the name was found, so a missing shop fails here
        // and prints the directory's texts.
        assertTrue(AppHost.texts(shops).toString(), AppHost.click(shops, name));
        Activity shop = AppHost.followNext();
        assertTrue(shop instanceof ShopActivity);
        AppHost.run(2000);
        return shop;
    }

    /** The shop's deep link as the shop directory and the mall pages send it. */
    private static Activity openShopLink(String id) {
        // The same action, URI and id extra the shop directory and mall pages send.
        Intent link = new Intent("ixdelin.action.goto", Uri.parse("yigou://module.business.shop")).putExtra("id", id);
        Activity shop = AppHost.start(link);
        assertTrue(shop instanceof ShopActivity);
        AppHost.run(2000);
        return shop;
    }

    /** Clicks the view of the given id in the row that shows the text. */
    private static void clickInRow(View root, String text, int id) {
        ((View) find(root, text).getParent()).findViewById(id).performClick();
        // Each click is followed by 500 of run time, so totals and buttons have updated before the
        // caller reads them.
        AppHost.run(500);
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the given one; null when
     * none does.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void normalShopShowsProductsAndReservationsAndTogglesFavorite() {
        AppHost.signIn("13800000000");
        Activity shop = openShop("Corner Bakery");
        List<String> texts = AppHost.texts(shop);
        assertTrue(texts.toString(), texts.contains("Corner Bakery"));
        assertTrue(texts.toString(), texts.contains("Products"));
        assertTrue(texts.toString(), texts.contains("Reservations"));
        assertTrue(texts.toString(), texts.contains("Sourdough loaf"));

        // Signed in, the favourite click posts to favorShop for the bakery, shop 103, and shows a
        // toast.
        shop.findViewById(R.id.normal_favor).performClick();
        AppHost.run(1000);
        assertEquals("Added to your favourites", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.backend().requests().toString(), AppHost.backend().requests().contains("POST mems/1/favorShop/103"));

        // Opened again, the shop is known as a favourite: a click now removes it.
        shop = openShop("Corner Bakery");
        shop.findViewById(R.id.normal_favor).performClick();
        AppHost.run(1000);
        assertEquals("Removed from your favourites", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void takeawayShopFillsTheCartSheetAndGoesToCheckout() {
        AppHost.signIn("13800000000");
        Activity shop = openShopLink("104");
        List<String> texts = AppHost.texts(shop);
        assertTrue(texts.toString(), texts.contains("Beef noodles"));
        assertTrue(texts.toString(), texts.contains("Pork dumplings"));
        assertTrue(texts.toString(), texts.contains("Reviews(1)"));
        TextView gotoBuy = (TextView) shop.findViewById(R.id.waimai_goto_buy);

        // The decor view is searched so product rows anywhere in the window are found.
        clickInRow(shop.getWindow().getDecorView(), "Beef noodles", R.id.plus);
        // One beef noodles at ¥18.00 is ¥2.00 short of the ¥20 minimum, so checkout stays
        // disabled.
        assertEquals("¥2.00 more to deliver", gotoBuy.getText().toString());
        assertFalse(gotoBuy.isEnabled());

        clickInRow(shop.getWindow().getDecorView(), "Pork dumplings", R.id.plus);
        // ¥30.00 reaches the shop's offer (¥5 off over ¥30) and its minimum order of ¥20.
        assertEquals("Checkout", gotoBuy.getText().toString());
        // 18.00 + 12.00 = 30.00 reaches the offer, so the total shows 30.00 - 5.00 = 25.00.
        assertEquals("¥25.00", ((TextView) shop.findViewById(R.id.waimai_total_fee)).getText().toString());

        // The cart sheet lists the lines; one more box of dumplings there.
        shop.findViewById(R.id.waimai_cart).performClick();
        AppHost.run(500);
        View sheet = shop.findViewById(R.id.bottom_sheet);
        // A second box added in the sheet: 18 + 2 × 12 = 42, less the 5 off, gives the ¥37.00
        // below.
        clickInRow(sheet, "Pork dumplings", R.id.plus);
        assertEquals("2", ((TextView) ((View) find(sheet, "Pork dumplings").getParent()).findViewById(R.id.count)).getText().toString());
        assertEquals("¥37.00", ((TextView) shop.findViewById(R.id.waimai_total_fee)).getText().toString());
        // The cart names the shop of the lines and its minimum order.
        Activity cart = AppHost.openLink("module.business.cart");
        AppHost.run(1500);
        // The cart screen reads the same CartManager lines the shop filled.
        assertTrue(AppHost.texts(cart).toString(), AppHost.texts(cart).containsAll(java.util.Arrays.asList("Noodle Bar", "Delivery from ¥20.00")));

        // gotoBuy is still the shop's button; clicking it after the cart screen opened asks for
        // order confirm with mall 104.
        gotoBuy.performClick();
        AppHost.run(1000);
        Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("104", next.getStringExtra("mall_id"));
        // Two lines, not three: the dumplings are one line with count 2.
        assertEquals(2, ((List<?>) next.getSerializableExtra("intent_key_product_data_list")).size());

        // Checkout takes the offer off and adds the shop's delivery: 42.00 - 5.00 + 3.00.
        Activity confirm = AppHost.start(next);
        AppHost.run(1000);
        assertTrue(AppHost.texts(confirm).toString(), AppHost.texts(confirm).contains("To pay: ¥40.00"));
        // Delivered: the member, who has set no default address, picks his address.
        AppHost.pickFirstAddress(confirm);
        AppHost.click(confirm, "Submit order");
        AppHost.run(1000);
        List<com.google.gson.JsonObject> orders = AppHost.backend().collection("mems/1/mallOrders");
        // payPrice is in the smallest unit: 4000 is the ¥40.00 the confirm screen showed.
        assertEquals(4000, orders.get(orders.size() - 1).get("payPrice").getAsLong());
    }

    @Test
    public void shopInfoShowsTheAddressThatOpensTheMap() {
        Activity shop = openShop("Corner Bakery");
        assertTrue(AppHost.click(shop, "Shop info"));
        Activity info = AppHost.followNext();
        AppHost.run(1000);
        List<String> texts = AppHost.texts(info);
        assertTrue(texts.toString(), texts.contains("Bread baked every morning"));
        // The shop's address is clickable and leads to MallMapActivity, which names the shop.
        assertTrue(AppHost.click(info, "3 Mill Lane"));
        Activity map = AppHost.followNext();
        AppHost.run(1000);
        assertEquals(MallMapActivity.class, map.getClass());
        assertTrue(AppHost.texts(map).toString(), AppHost.texts(map).contains("Corner Bakery"));
    }

    @Test
    public void shopMapLeftBeforeTheShopArrivesStartsNoLocating() {
        // Built by hand rather than through AppHost.start, so the whole lifecycle down to destroy
        // can be driven at once.
        org.robolectric.android.controller.ActivityController<MallMapActivity> map = org.robolectric.Robolectric.buildActivity(
                MallMapActivity.class, new Intent(AppHost.app(), MallMapActivity.class).putExtra("id", "103"));
        // The backend answers only after this block: the screen is gone before its shop arrives.
        synchronized (AppHost.backend()) {
            // Setup, pause, stop and destroy all run while the backend's lock is held, so the map
            // is destroyed before its shop data can reach it.
            map.setup().pause().stop().destroy();
        }
        // Running afterwards lets the held answer arrive at the destroyed screen; no toast may
        // follow from it.
        AppHost.run(1000);
        // No location client reports its failed fix.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void favoriteWhenSignedOutAsksToSignIn() {
        Activity shop = openShop("Corner Bakery");
        // The count is taken before the click, so only the click's own requests are checked below.
        int asked = AppHost.backend().requests().size();
        shop.findViewById(R.id.normal_favor).performClick();
        AppHost.run(500);
        Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
        // The next Intent must name a class ending in AccountActivity instead of posting the
        // favourite.
        assertTrue(String.valueOf(next), next != null && next.getComponent() != null
                && next.getComponent().getClassName().endsWith("AccountActivity"));
        // No request made after the click may touch favorShop.
        assertFalse(AppHost.backend().requests().subList(asked, AppHost.backend().requests().size()).toString().contains("favorShop"));
    }
}
