/*
 * Covers shop 102's home in its custom layout and its bottom-navigation tabs, then shop
 * membership. The membership part joins from the member tab, tops up the member balance through
 * the pay screen and reads the balance history. Tests sign in by writing the user JSON straight
 * into preferences, open the shop by its deep link and switch tabs through the bottom navigation,
 * waiting after each step. Some checks read the texts on screen; others check the intents a click
 * starts or what the backend recorded.
 */
package com.tianma.yigou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.google.gson.JsonObject;
import com.ixdelin.mobile.module.business.activities.ProductsActivity;
import com.ixdelin.mobile.module.business.activities.ShopActivity;
import com.ixdelin.mobile.module.business.activities.shop.MemberInMallBalanceDetail;
import com.ixdelin.mobile.module.business.activities.shop.ShopMemberBalanceActivity;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.common.utils.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The shop home in its custom layout, with its rows and tabs; shop membership: join, top-up, history. */
@RunWith(RobolectricTestRunner.class)
public class ShopCustomTest {

    @Before
    public void setUp() throws Exception {
        AppHost.backend().reset();
        PrefUtil.remove(AppHost.app(), "user", "user_json");
    }

    private static void signIn(String id) {
        // Writes the same user_json record that setUp removes, with a session token built from the
        // id, so the app sees the member as signed in without going through the login screens.
        PrefUtil.putString(AppHost.app(), "user", "user_json",
                "{\"id\":\"" + id + "\",\"sessionToken\":\"s" + id + "\",\"nickName\":\"Member " + id + "\"}");
    }

    /** Nut House (custom layout, showUiType 5) through its deep link, as the shop lists send it. */
    private static Activity openShop() {
        // The id extra picks shop 102, whose home uses the custom layout.
        Intent link = new Intent("ixdelin.action.goto", Uri.parse("yigou://module.business.shop")).putExtra("id", "102");
        Activity shop = AppHost.start(link);
        assertTrue(shop instanceof ShopActivity);
        // The wait lets the shop load its page settings and rows before the tests read any text.
        AppHost.run(2000);
        return shop;
    }

    private static void tab(Activity shop, int item) {
        ((BottomNavigationView) shop.findViewById(R.id.bottom_navigation)).setSelectedItemId(item);
        AppHost.run(1500);
    }

    @Test
    public void customShopHomeShowsItsRowsProductsAndCategories() {
        Activity shop = openShop();
        List<String> texts = AppHost.texts(shop);
        assertTrue(texts.toString(), texts.contains("New arrivals"));
        assertTrue(texts.contains("Best sellers"));
        assertTrue(texts.toString(), texts.contains("Mixed nuts 300 g"));
        ((RecyclerView) shop.findViewById(R.id.custom_container).findViewById(R.id.recycler_view)).scrollToPosition(3);
        // Scrolling the home list to position 3 lays out that row, so its shop name shows among
        // the texts.
        AppHost.run(500);
        assertTrue(AppHost.texts(shop).toString(), AppHost.texts(shop).contains("Harbour Roasters"));

        // The promotions page: a flash-sale period and a group-buy strip.
        shop.findViewById(R.id.custom_layout_activity).performClick();
        AppHost.run(1000);
        // The promotions switch replaces the home content with the promotions page, which the
        // following texts are read from.
        texts = AppHost.texts(shop);
        assertTrue(texts.toString(), texts.contains("限时秒杀") && texts.contains("Mixed nuts 300 g"));
        // The period's list: the shop's flash-sale periods, each with its products.
        shadowOf(AppHost.app()).clearNextStartedActivities();
        // Clearing the recorded starts just before the click makes the next started activity the
        // one the flash-sale title opens; it is then started by hand.
        AppHost.click(shop, "限时秒杀");
        Activity panic = AppHost.start(shadowOf(AppHost.app()).getNextStartedActivity());
        AppHost.run(1500);
        assertTrue(AppHost.texts(panic).toString(), AppHost.texts(panic).contains("Mixed nuts 300 g"));
        // The almonds belong to the group-buy area, not the flash-sale period, so they must not
        // appear here.
        assertFalse(AppHost.texts(panic).contains("Roasted almonds 500 g"));
        ((RecyclerView) shop.findViewById(R.id.custom_container).findViewById(R.id.recycler_view)).scrollToPosition(1);
        // Back on the home list, position 1 is the group-buy strip.
        AppHost.run(500);
        texts = AppHost.texts(shop);
        assertTrue(texts.toString(), texts.contains("拼团商品") && texts.contains("Roasted almonds 500 g"));
        // Its header (its "More") lists the group-buy area's products.
        shadowOf(AppHost.app()).clearNextStartedActivities();
        AppHost.click(shop, "拼团商品");
        Activity group = AppHost.followNext();
        AppHost.run(1500);
        assertTrue(AppHost.texts(group).toString(), AppHost.texts(group).contains("Roasted almonds 500 g"));

        tab(shop, R.id.action_product);
        shop.findViewById(R.id.tab_price).performClick();
        // Sorting by price must both reorder the list and send order=price in a request.
        AppHost.run(1000);
        texts = AppHost.texts(shop);
        // The >= 0 part matters: indexOf gives -1 for a missing item, which would otherwise pass
        // the ordering check.
        assertTrue(texts.toString(), texts.indexOf("Mixed nuts 300 g") >= 0
                && texts.indexOf("Mixed nuts 300 g") < texts.indexOf("Roasted almonds 500 g"));
        assertTrue(AppHost.backend().requests().toString(), AppHost.backend().requests().toString().contains("order=price"));

        tab(shop, R.id.action_category);
        texts = AppHost.texts(shop);
        // The category tab shows top categories together with their subcategories.
        assertTrue(texts.toString(), texts.contains("Roasted") && texts.contains("Gift boxes"));
        assertTrue(texts.contains("Almonds") && texts.contains("Mixes"));
        AppHost.click(shop, "Mixes");
        // The subcategory click starts ProductsActivity with the category id as an int, 16, and
        // the shop id as a String.
        Intent products = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(ProductsActivity.class.getName(), products.getComponent().getClassName());
        assertEquals(16, products.getIntExtra("id", 0));
        assertEquals("102", products.getStringExtra("shop_id"));
    }

    @Test
    public void shopHomeWithoutPageSettingsKeepsNoneOfTheLastOnes() throws Exception {
        assertTrue(AppHost.texts(openShop()).contains("Best sellers"));
        // The shop drops its page settings: its areas come back without the titles they gave.
        assertEquals(200, AppHost.send("PUT", "store/visual/management/102", "{\"blocks\": null}"));
        List<String> texts = AppHost.texts(openShop());
        assertTrue(texts.toString(), texts.contains("New arrivals"));
        // The second visit builds the home afresh: default titles such as New arrivals come back,
        // and Best sellers, a title the dropped settings gave, is not kept.
        assertFalse(texts.contains("Best sellers"));
    }

    @Test
    public void memberTabJoinsTheShopsMembership() {
        // Member 4 does not yet belong to shop 102, so the tab first offers to join.
        signIn("4");
        Activity shop = openShop();
        tab(shop, R.id.action_member);
        List<String> texts = AppHost.texts(shop);
        assertTrue(texts.toString(), texts.contains("Join the shop membership to store value and enjoy member benefits"));
        AppHost.click(shop, "Join membership");
        AppHost.run(1000);
        texts = AppHost.texts(shop);
        assertTrue(texts.toString(), texts.contains("You are a member of this shop"));
        assertTrue(texts.contains("¥0.00"));
        // The new membership is the second record, after the seeded one, and it starts at a zero
        // balance.
        assertEquals("4", AppHost.backend().collection("mallMember").get(1).get("memberId").getAsString());
    }

    /** The balance screen as the member tab opens it, for a member of the shop. */
    private static Activity openBalance() {
        // Member 1 already belongs to the shop, with a balance of 120.00.
        signIn("1");
        Activity shop = openShop();
        tab(shop, R.id.action_member);
        AppHost.click(shop, "Member balance");
        Activity balance = AppHost.followNext();
        assertTrue(balance instanceof ShopMemberBalanceActivity);
        AppHost.run(1000);
        return balance;
    }

    @Test
    public void memberTopsUpThroughPayAndSeesTheShopsBalanceHistory() {
        Activity balance = openBalance();
        // Cleared here so that the pay intent read after Top up is the one that click started.
        shadowOf(AppHost.app()).clearNextStartedActivities();
        List<String> texts = AppHost.texts(balance);
        assertTrue(texts.toString(), texts.contains("¥120.00"));
        assertTrue(texts.contains("Pay ¥200.00"));
        // The card's labels and amount each have their own place.
        android.view.View label = balance.findViewById(R.id.tv_label_current_balance);
        // This checks geometry, not texts: the instruction label sits to the right of the
        // current-balance label, and the amount sits below it.
        assertTrue(balance.findViewById(R.id.tv_label_balance_instruction).getLeft() >= label.getRight()
                && balance.findViewById(R.id.tv_shop_member_balance).getTop() >= label.getBottom());

        // No amount chosen: refused, nothing is posted.
        ((CheckBox) balance.findViewById(R.id.check_member_agreement)).setChecked(true);
        // With the agreement ticked but no amount chosen, Top up is refused with a toast, and
        // nothing reaches mallMember/recharge.
        AppHost.click(balance, "Top up");
        assertEquals("当前没有可支付项", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.backend().collection("mallMember/recharge").isEmpty());

        AppHost.click(balance, "Pay ¥200.00");
        AppHost.click(balance, "Top up");
        AppHost.run(500);
        JsonObject recharge = AppHost.backend().collection("mallMember/recharge").get(0);
        // Choosing the 200.00 option posts a recharge of 20000 cents.
        assertEquals(20000, recharge.get("rechargePrice").getAsLong());
        Intent pay = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // The pay screen gets payType 32, the same 20000 cents and the recharge's serialNumber as
        // its bill number.
        assertEquals(32, pay.getIntExtra("payType", 0));
        assertEquals(20000, pay.getLongExtra("order_price", 0));
        assertEquals(recharge.get("serialNumber").getAsString(), pay.getStringExtra("bilNum"));
        // Paid, the shop balance rises by the top-up and its gift: 120.00 + 200.00 + 30.00.
        AppHost.payByAlipay(pay);
        // In cents: 12000 + 20000 + 3000 = 35000.
        assertEquals(35000, AppHost.backend().collection("mallMember").get(0).get("balance").getAsLong());

        AppHost.click(balance, "Balance history");
        Activity history = AppHost.followNext();
        assertEquals(MemberInMallBalanceDetail.class, history.getClass());
        AppHost.run(500);
        texts = AppHost.texts(history);
        // Older entries are still listed: the earlier 100.00 top-up and its gift.
        assertTrue(texts.toString(), texts.contains("Top up ¥100.00"));
        assertTrue(texts.contains("Gift with top up"));
        // The new top-up and its gift lead, with the balance after each.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Top up ¥200.00", "+200.00", "320.00", "+30.00", "350.00")));
        // Green Orchard's top-up is left out, so the history lists only this shop's entries.
        assertFalse(texts.contains("Green Orchard top up"));
    }
}
