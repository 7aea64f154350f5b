package com.tianma.yigou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.ixdelin.mobile.module.business.activities.OrderConfirmActivity;
import com.ixdelin.mobile.module.business.activities.ProductDetailActivity;
import com.ixdelin.mobile.module.business.activities.ReviewActivity;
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

/** The product detail and the cart kept on the device, on the multi-spec product 208 (100 g: 5, 250 g: 3 in stock) and Noodle Bar's takeaway. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

    /** Signs the seeded member in through the sign-in screen, with an empty cart. */
    @Before
    public void setUp() {
        AppHost.backend().reset();
        PrefUtil.remove(AppHost.app(), "user", "user_json");
        AppHost.signIn("13800000000");
        for (ProductData line : cart()) {
            CartManager.getInstance(AppHost.app()).removeProduct(line);
        }
    }

    private static List<ProductData> cart() {
        return CartManager.getInstance(AppHost.app()).getProducts();
    }

    /** The views of the screen with this id, in layout order. */
    private static List<View> views(View root, int id, List<View> out) {
        if (root.getId() == id && root.getVisibility() == View.VISIBLE) {
            out.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views(((ViewGroup) root).getChildAt(i), id, out);
            }
        }
        return out;
    }

    private static View nth(Activity activity, int id, int index) {
        return views(activity.getWindow().getDecorView(), id, new ArrayList<View>()).get(index);
    }

    /** Adds two of the product to the cart from its page, and opens the cart. */
    private static Activity cartWithTwoOf(String id) {
        Activity page = AppHost.start(new Intent(AppHost.app(), ProductDetailActivity.class).putExtra("id", id));
        AppHost.run(1500);
        AppHost.click(page, "Add to cart");
        AppHost.click(page, "Add to cart");
        Activity cart = AppHost.openLink("module.business.cart");
        AppHost.run(1500);
        return cart;
    }

    @Test
    public void cartTakesTwoSpecsAndKeepsToTheStock() throws Exception {
        Activity detail = AppHost.start(new Intent(AppHost.app(), ProductDetailActivity.class).putExtra("id", "208"));
        AppHost.run(2000);
        // 100 g is chosen first: one of it into the cart.
        AppHost.click(detail, "Add to cart");
        AppHost.click(detail, "OK");
        assertEquals(1, cart().size());
        // The line's picture is the product's first icon, a picture of one colour served by the backend.
        java.awt.image.BufferedImage picture = javax.imageio.ImageIO.read(new java.net.URL(cart().get(0).getImageUrl()));
        assertEquals(picture.getRGB(0, 0), picture.getRGB(picture.getWidth() - 1, picture.getHeight() - 1));
        // The bottom bar's shop opens the product's shop.
        detail.findViewById(R.id.business_shop_area).performClick();
        Intent shop = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals("101", shop.getStringExtra("id"));
        // 250 g has 3 in stock: a fourth is refused.
        AppHost.click(detail, "Add to cart");
        AppHost.click(detail, "250 g");
        for (int i = 0; i < 3; i++) {
            AppHost.dialog().findViewById(R.id.add_btn).performClick();
            AppHost.run(200);
        }
        assertTrue(ShadowToast.showedToast("No more in stock"));
        assertTrue(AppHost.texts(detail).contains("Stock 3"));
        AppHost.click(detail, "OK");
        assertEquals(2, cart().size());
        assertEquals("w2", cart().get(1).getCustomAttrKey());
        assertEquals(3, cart().get(1).getCount());

        Activity cartScreen = AppHost.openLink("module.business.cart");
        AppHost.run(1500);
        List<String> texts = AppHost.texts(cartScreen);
        assertTrue(texts.contains("Weight:100 g") && texts.contains("Weight:250 g"));
        assertTrue(texts.contains("Total: 90.00"));
        // One more 100 g, then more up to the product's stock of 8: the ninth is refused.
        nth(cartScreen, R.id.add_btn, 0).performClick();
        AppHost.run(500);
        assertEquals(2, cart().get(0).getCount());
        for (int i = 0; i < 7; i++) {
            nth(cartScreen, R.id.add_btn, 0).performClick();
            AppHost.run(200);
        }
        assertEquals(8, cart().get(0).getCount());
        assertEquals("No more in stock", ShadowToast.getTextOfLatestToast());
        // Untick the 100 g line: it leaves the total.
        nth(cartScreen, R.id.checkbox, 0).performClick();
        AppHost.run(500);
        assertFalse(cart().get(0).isChecked());
        assertTrue(AppHost.texts(cartScreen).contains("Total: 78.00"));
        // Edit, delete the ticked (250 g) line.
        AppHost.click(cartScreen, "Edit");
        AppHost.click(cartScreen, "Delete");
        AppHost.click(cartScreen, "Delete");
        assertEquals(1, cart().size());
        assertEquals("w1", cart().get(0).getCustomAttrKey());
        assertFalse(AppHost.texts(cartScreen).contains("Weight:250 g"));

        // Tick it again and check out: the order confirmation opens.
        AppHost.click(cartScreen, "Done");
        nth(cartScreen, R.id.checkbox, 0).performClick();
        AppHost.run(500);
        shadowOf(AppHost.app()).clearNextStartedActivities();
        AppHost.click(cartScreen, "Check out");
        Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), next.getComponent().getClassName());

        // Two bowls of Noodle Bar's takeaway noodles: its shop's group (listed first) checks out on its own,
        // to the address picked, and is ordered less the shop's ¥5 off plus its ¥3 delivery.
        cartScreen = cartWithTwoOf("301");
        shadowOf(AppHost.app()).clearNextStartedActivities();
        AppHost.click(cartScreen, "Check out");
        Activity confirm = AppHost.followNext();
        AppHost.run(1500);
        assertTrue(AppHost.texts(confirm).toString(), AppHost.texts(confirm).containsAll(java.util.Arrays.asList("Beef noodles  ×2 ¥36.00", "To pay: ¥34.00")));
        AppHost.pickFirstAddress(confirm);
        AppHost.click(confirm, "Submit order");
        AppHost.run(1000);
        List<com.google.gson.JsonObject> orders = AppHost.backend().collection("mems/1/mallOrders");
        assertEquals("104", orders.get(orders.size() - 1).get("mallId").getAsString());
        assertEquals(3400, orders.get(orders.size() - 1).get("payPrice").getAsLong());

        // Two chili oil jars, which have no offer: − and + on their delivery-page line change its count and the total.
        cartScreen = cartWithTwoOf("210");
        nth(cartScreen, R.id.minus_btn, 0).performClick();
        AppHost.run(500);
        assertEquals(1, cart().get(1).getCount());
        assertTrue(AppHost.texts(cartScreen).toString().contains("Chili oil jar, ¥5.00+50 points, 1, ¥5.00+50 points"));
        nth(cartScreen, R.id.add_btn, 0).performClick();
        AppHost.run(500);
        assertEquals(2, cart().get(1).getCount());
        assertTrue(AppHost.texts(cartScreen).toString().contains("Chili oil jar, ¥5.00+50 points, 2, ¥10.00+100 points"));
    }

    @Test
    public void giftPickedInTheCartIsOrderedFree() {
        Activity detail = AppHost.start(new Intent(AppHost.app(), ProductDetailActivity.class).putExtra("id", "207"));
        AppHost.run(1500);
        AppHost.click(detail, "Add to cart");
        AppHost.click(detail, "Add to cart");
        Activity cartScreen = AppHost.openLink("module.business.cart");
        AppHost.run(1500);
        AppHost.click(cartScreen, "Pick a gift");
        AppHost.run(1000);
        AppHost.dialog().findViewById(R.id.checkbox).performClick();
        AppHost.click(cartScreen, "Confirm");
        shadowOf(AppHost.app()).clearNextStartedActivities();
        AppHost.click(cartScreen, "Check out");
        Activity confirm = AppHost.followNext();
        AppHost.run(1500);
        AppHost.pickFirstAddress(confirm);
        AppHost.click(confirm, "Submit order");
        AppHost.run(1000);
        List<com.google.gson.JsonObject> orders = AppHost.backend().collection("mems/1/mallOrders");
        com.google.gson.JsonObject gift = orders.get(orders.size() - 1).getAsJsonArray("items").get(1).getAsJsonObject();
        assertEquals("Sourdough loaf", gift.get("title").getAsString());
        assertEquals(0, gift.get("price").getAsLong());
    }

    /** Posts reviews of a product as members who bought it (the backend keeps them). */
    private static void review(String body) throws Exception {
        assertEquals(200, AppHost.send("POST", "mallProducts/comment", body));
    }

    @Test
    public void productDetailShowsReviewsAndTogglesTheFavorite() throws Exception {
        review("[{\"productId\": \"208\", \"userName\": \"Ann Li\", \"score\": 5, \"content\": \"Fresh and fragrant\"},"
                + " {\"productId\": \"208\", \"userName\": \"Bob Lee\", \"score\": 3, \"content\": \"A little bitter\"}]");
        int toasts = ShadowToast.shownToastCount();
        Activity detail = AppHost.start(new Intent(AppHost.app(), ProductDetailActivity.class).putExtra("id", "208"));
        AppHost.run(2000);
        List<String> texts = AppHost.texts(detail);
        assertTrue(texts.contains("Reviews (2)") && texts.contains("Fresh and fragrant") && texts.contains("A little bitter"));
        // The detail page's insecure scripts are blocked.
        android.webkit.WebView detailPage = (android.webkit.WebView) ((ViewGroup) detail.findViewById(R.id.webview_container)).getChildAt(0);
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, detailPage.getSettings().getMixedContentMode());
        // No debug text reaches the user.
        assertEquals(ShadowToast.getTextOfLatestToast(), toasts, ShadowToast.shownToastCount());
        // Favorite on, then off again.
        AppHost.click(detail, "Favorite");
        AppHost.run(1000);
        assertTrue(AppHost.texts(detail).contains("Favorited"));
        assertEquals(1, AppHost.backend().collection("mems/1/favor").size());
        AppHost.click(detail, "Favorited");
        AppHost.run(1000);
        assertTrue(AppHost.texts(detail).contains("Favorite"));
        assertEquals(0, AppHost.backend().collection("mems/1/favor").size());
        // All reviews open the review list.
        AppHost.click(detail, "All reviews");
        Activity reviews = AppHost.followNext();
        AppHost.run(1500);
        assertTrue(reviews instanceof ReviewActivity);
        texts = AppHost.texts(reviews);
        assertTrue(texts.contains("All (2)") && texts.contains("Good (1)") && texts.contains("Fair (1)"));
        assertTrue(texts.contains("Ann Li") && texts.contains("Bob Lee"));
        assertTrue(texts.contains("Reviews (2)"));
    }

    @Test
    public void reviewCountsArrivingAfterTheReviewsScreenClosedAreDropped() {
        org.robolectric.android.controller.ActivityController<ReviewActivity> reviews;
        synchronized (AppHost.backend()) { // the backend answers only once the member has left the screen
            reviews = org.robolectric.Robolectric
                    .buildActivity(ReviewActivity.class, new Intent(AppHost.app(), ReviewActivity.class).putExtra("id", "208")).setup();
            reviews.pause().stop().destroy();
        }
        AppHost.run(1500);
        assertTrue(AppHost.backend().requests().contains("GET mallProducts/208/comment/100"));
    }

    @Test
    public void groupPurchaseDetailLetsAMemberJoin() {
        // As the order list's "group detail" link opens it.
        Intent link = new Intent("ixdelin.action.goto", android.net.Uri.parse("yigou://module.business.group.detail"))
                .putExtra("group_id", 5).putExtra("product_id", 208);
        Activity group = AppHost.start(link);
        AppHost.run(1500);
        List<String> texts = AppHost.texts(group);
        assertTrue(texts.contains("Bob Lee") && texts.contains("1/3 joined") && texts.contains("¥9.90"));
        // Not yet in the group: joining opens the product at the group's price.
        AppHost.click(group, "Join the group");
        Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(5, next.getIntExtra("intent_key_group_id", 0));
        assertEquals(990, next.getIntExtra("intent_key_group_price", 0));
    }
}
