/*
 * Covers the shop-finding screens and the voucher center under Robolectric, against AppHost's
 * backend, which setUp resets before each test along with the stored user. Screens that need an
 * account use signIn, which goes through the real login screen with the SMS code the backend
 * generated; the shop, delivery point and chain store tests run as a guest. Each test either opens
 * a screen by Intent and reads its texts, or follows the activity it starts next. Outcomes are
 * checked against the backend's collections and its request log, or against the result Intent a
 * picker screen sets before finishing. The helpers myVouchers and pick read a member's vouchers
 * and tap rows in picker lists.
 */
package com.tianma.yigou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.ixdelin.mobile.module.business.activities.DeliveryPointActivity;
import com.ixdelin.mobile.module.business.activities.ShopSelfFirstActivity;
import com.ixdelin.mobile.module.business.activities.ShopSelfListActivity;
import com.ixdelin.mobile.module.business.activities.ShopSelfSecondActivity;
import com.ixdelin.mobile.module.business.activities.ShopTileStyleActivity;
import com.ixdelin.mobile.module.business.activities.VoucherCenterActivity;
import com.ixdelin.mobile.module.business.models.DeliveryPoint;
import com.ixdelin.mobile.module.business.activities.chainstores.ChainStoresActivity;
import com.ixdelin.mobile.module.business.activities.chainstores.StoreListActivity;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Mall shops (shop lists, delivery points) and the voucher center. */
@RunWith(RobolectricTestRunner.class)
public class MallShopsTest {

    /**
     * The same number is used to sign in and, in myVouchers, to find the member record the backend
     * created for it.
     */
    private static final String PHONE = "13800000000";

    @Before
    public void setUp() throws Exception {
        AppHost.backend().reset();
        PrefUtil.remove(AppHost.app(), "user", "user_json");
    }

    /**
     * Unlike AppHost.signIn, this drives the login screen itself: it asks for a code, reads it
     * back with smsCode, types it and signs in, running 1000 ms after each request so it can
     * answer.
     */
    private static void signIn() {
        LoginNavigator.navigateToLogin(AppHost.app());
        Activity login = AppHost.followNext();
        ((EditText) login.findViewById(R.id.login_phone)).setText(PHONE);
        AppHost.click(login, "Get code");
        AppHost.run(1000);
        ((EditText) login.findViewById(R.id.login_code)).setText(AppHost.backend().smsCode(PHONE));
        AppHost.click(login, "Sign in");
        AppHost.run(1000);
    }

    /**
     * Members are matched by phone, because the id the backend gave the signed-in member is not
     * known in advance; returns null when no member has that phone.
     */
    private static List<JsonObject> myVouchers() {
        for (JsonObject member : AppHost.backend().collection("mems")) {
            if (PHONE.equals(member.get("phone").getAsString())) {
                return AppHost.backend().collection("mems/" + member.get("id").getAsString() + "/vouchers");
            }
        }
        return null;
    }

    /** Taps a row of a picker list. */
    private static void pick(Activity activity, int listId, int position) {
        // The row view is built fresh from the adapter, with no convertView, so the tap works even
        // when the list has not laid out its children yet.
        android.widget.ListView list = (android.widget.ListView) activity.findViewById(listId);
        // The same position is passed as both position and id; the 1000 ms run afterwards lets the
        // reload that the pick starts answer.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppHost.run(1000);
    }

    @Test
    public void voucherCenterClaimsAVoucherOnlyOnce() {
        signIn();
        // Both screens are opened before any claim, so each loads the voucher as still unclaimed,
        // which is what lets the second claim below reach the backend.
        Activity center = AppHost.start(new Intent(AppHost.app(), VoucherCenterActivity.class));
        Activity other = AppHost.start(new Intent(AppHost.app(), VoucherCenterActivity.class));
        AppHost.run(1000);
        List<String> texts = AppHost.texts(center);
        assertTrue(texts.toString(), texts.contains("New member ¥10 off"));
        assertTrue(texts.contains("Orders over ¥99.00"));

        AppHost.click(center, "Claim");
        AppHost.run(1000);
        // One claim adds exactly one voucher, v1, to the member, and the first screen swaps its
        // button for "Claimed" and "Use".
        assertEquals(1, myVouchers().size());
        assertEquals("v1", myVouchers().get(0).get("voucherId").getAsString());
        texts = AppHost.texts(center);
        assertTrue(texts.toString(), texts.contains("Claimed"));
        assertTrue(texts.contains("Use"));

        // The second screen still offers the voucher: the backend refuses the second claim.
        AppHost.click(other, "Claim");
        AppHost.run(1000);
        // The toast text is also the assertion message, so a failure shows what the app actually
        // said.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("already claimed"));
        assertEquals(1, myVouchers().size());
    }

    @Test
    public void voucherCenterBrowsesByCategory() {
        signIn();
        Activity center = AppHost.start(new Intent(AppHost.app(), VoucherCenterActivity.class));
        AppHost.run(1000);
        // Picking a category tab reloads the list: only that category's voucher is shown, and the
        // first test's voucher is gone.
        AppHost.click(center, "Snacks");
        AppHost.run(1000);
        List<String> texts = AppHost.texts(center);
        assertTrue(texts.toString(), texts.contains("New member 8.5 off") && texts.contains("Nuts"));
        assertFalse(texts.contains("New member ¥10 off"));
    }

    @Test
    public void voucherCenterAsksAGuestToSignIn() {
        Activity center = AppHost.start(new Intent(AppHost.app(), VoucherCenterActivity.class));
        // As a guest, opening the center starts the account screen at once, and the center shows
        // no "Claim" button.
        Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
        assertTrue(String.valueOf(next), next != null && next.getComponent().getClassName().endsWith("AccountActivity"));
        assertFalse(AppHost.texts(center).contains("Claim"));
    }

    @Test
    public void chainStoresShowTheNearestStoreAndSwitchToAPickedOne() {
        Activity root = AppHost.start(new Intent(AppHost.app(), ChainStoresActivity.class));
        AppHost.run(1000);
        assertTrue(AppHost.texts(root).toString(), AppHost.texts(root).contains("Green Orchard"));
        AppHost.click(root, "Change store");
        Activity stores = AppHost.followNext();
        assertTrue(stores instanceof StoreListActivity);
        AppHost.run(1000);
        // Picking a store in the list hands it back to the root screen, whose texts are read
        // directly without following another activity.
        AppHost.click(stores, "Nut House");
        List<String> texts = AppHost.texts(root);
        assertTrue(texts.toString(), texts.contains("Nut House"));
        assertTrue(texts.contains("8 Harbour Road"));
    }

    @Test
    public void feedPostPicksARelatedShopBySearch() {
        // The screen is reached through the app's goto action, with a URI whose scheme is the
        // app_id string; choose_product asks it to hand back the chosen shop.
        Intent intent = new Intent("ixdelin.action.goto", Uri.parse(AppHost.app().getString(R.string.app_id) + "://module.bbc.feed.relate.shop"))
                .putExtra("choose_product", true);
        Activity pick = AppHost.start(intent);
        EditText input = (EditText) pick.findViewById(R.id.search);
        input.setText("nut");
        // onEditorAction with IME_ACTION_SEARCH runs the search as the keyboard's search key
        // would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.run(1000);
        List<String> texts = AppHost.texts(pick);
        assertTrue(texts.toString(), texts.contains("Nut House"));
        assertFalse(texts.contains("Green Orchard"));
        AppHost.click(pick, "Nut House");
        assertTrue(pick.isFinishing());
        // The chosen shop goes back in the result Intent as mallId "102" and its title.
        assertEquals("102", shadowOf(pick).getResultIntent().getStringExtra("mallId"));
        assertEquals("Nut House", shadowOf(pick).getResultIntent().getStringExtra("title"));
    }

    @Test
    public void tileStyleShopsShowSubCategoriesAndSortByPopularity() {
        Activity tiles = AppHost.start(new Intent(AppHost.app(), ShopTileStyleActivity.class).putExtra("id", "s1").putExtra("title", "Food shops"));
        AppHost.run(1000);
        List<String> texts = AppHost.texts(tiles);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Food shops", "Fruit", "Snacks", "Green Orchard", "Nut House")));
        // The size of the request log before the tap, so that only requests made after it are
        // searched.
        int before = AppHost.backend().requests().size();
        AppHost.click(tiles, "Popular");
        AppHost.run(1000);
        List<String> requests = AppHost.backend().requests();
        // Sorting by popularity must send a GET to mall/findForHomeByPopular; the check matches
        // the prefix only and ignores the query.
        assertTrue(requests.subList(before, requests.size()).toString().contains("GET mall/findForHomeByPopular?"));
        AppHost.click(tiles, "Snacks");
        // Tapping a sub-category opens the shop list for that child, id "s1b".
        Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(ShopSelfListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("s1b", next.getStringExtra("id"));
    }

    @Test
    public void shopsOfACategoryFollowThePickedSubCategory() {
        Activity first = AppHost.start(new Intent(AppHost.app(), ShopSelfFirstActivity.class).putExtra("id", "s1"));
        AppHost.run(1000);
        List<String> texts = AppHost.texts(first);
        assertTrue(texts.toString(), texts.contains("Food") && texts.contains("Green Orchard"));
        assertFalse(texts.contains("Nut House"));
        // The type row opens a two-level picker: the first list chooses a parent category (row 1),
        // the second a child of it (row 0), and the shops follow the child.
        first.findViewById(R.id.type_ll).performClick();
        pick(first, R.id.select_first_area_list, 1);
        pick(first, R.id.select_area_list, 0);
        texts = AppHost.texts(first);
        assertTrue(texts.toString(), texts.contains("Nut House"));
        assertFalse(texts.contains("Green Orchard"));
    }

    @Test
    public void shopsOfASecondLevelCategoryByTheChosenChild() {
        Activity second = AppHost.start(new Intent(AppHost.app(), ShopSelfSecondActivity.class).putExtra("id", "s1").putExtra("title", "Food"));
        AppHost.run(1000);
        List<String> texts = AppHost.texts(second);
        assertTrue(texts.toString(), texts.contains("Fruit") && texts.contains("Green Orchard"));
        assertFalse(texts.contains("Nut House"));
        // Here a single list holds the children of s1; row 1 switches the shops shown.
        second.findViewById(R.id.type_ll).performClick();
        pick(second, R.id.select_area_list, 1);
        texts = AppHost.texts(second);
        assertTrue(texts.toString(), texts.contains("Nut House"));
        assertFalse(texts.contains("Green Orchard"));
    }

    @Test
    public void aCategoryWithoutChildrenShowsNoShopsAndTakesASort() {
        Activity second = AppHost.start(new Intent(AppHost.app(), ShopSelfSecondActivity.class).putExtra("id", "s1a").putExtra("title", "Fruit"));
        AppHost.run(1000);
        // s1a has no children, so the empty view shows.
        assertEquals(android.view.View.VISIBLE, second.findViewById(R.id.empty).getVisibility());
        second.findViewById(R.id.sort_ll).performClick();
        // Sort row 2 is the popularity sort, and its label then appears on the screen.
        pick(second, R.id.select_area_list, 2);
        assertTrue(AppHost.texts(second).contains(second.getString(R.string.activity_shop_popular)));
    }

    @Test
    public void deliveryPointIsPickedFromTheShopsPoints() {
        // The position extra is given back unchanged as orderPosition, so the caller knows which
        // order row the chosen point belongs to.
        Intent intent = new Intent(AppHost.app(), DeliveryPointActivity.class).putExtra("mall_id", "101").putExtra("position", 2);
        Activity points = AppHost.start(intent);
        AppHost.run(1000);
        List<String> texts = AppHost.texts(points);
        assertTrue(texts.toString(), texts.contains("North Gate Locker") && texts.contains("Station Kiosk"));
        AppHost.click(points, "Station Kiosk");
        assertTrue(points.isFinishing());
        Intent result = shadowOf(points).getResultIntent();
        // The chosen point goes back whole, as a Serializable, with its object id dp2.
        assertEquals("dp2", ((DeliveryPoint) result.getSerializableExtra("point")).getObjectId());
        assertEquals(2, result.getIntExtra("orderPosition", -1));

        // Shop 102 has no pick-up points, so the empty message shows.
        Activity none = AppHost.start(new Intent(AppHost.app(), DeliveryPointActivity.class).putExtra("mall_id", "102"));
        AppHost.run(1000);
        assertTrue(AppHost.texts(none).contains("No pick-up points here"));
    }

    @Test
    public void anExchangeCodeAddsAVoucherOnce() {
        signIn();
        // The same code is exchanged twice: the first time adds the voucher and the screen
        // finishes, and the second is refused with the screen left open, which the isFinishing
        // check compares against expected.
        for (String expected : new String[]{"Voucher added", "This code has been used"}) {
            Activity exchange = AppHost.start(new Intent(AppHost.app(),
                    com.ixdelin.mobile.module.business.activities.VoucherExchangeActivity.class));
            ((EditText) exchange.findViewById(R.id.voucher_code)).setText("FRUIT2026");
            AppHost.click(exchange, "Exchange");
            AppHost.run(1000);
            assertEquals(expected, ShadowToast.getTextOfLatestToast());
            assertEquals(expected.equals("Voucher added"), exchange.isFinishing());
        }
    }
}
