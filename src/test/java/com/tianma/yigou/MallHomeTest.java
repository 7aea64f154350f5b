/*
 * Covers the main screen's mall and category tabs and the flash-sale, voucher, community and
 * reservation screens they lead to, under Robolectric against AppHost's backend. Main-screen tests
 * go through mainTab, which keeps the ActivityController so that tearDown can destroy the
 * activity, and a static Glide flag is reset by reflection before every test. Several tests
 * reshape the backend with AppHost.send before opening a screen, by deleting categories, adding
 * products or sub-categories, or making one record unreadable. This pushes a list across its
 * 15-item page boundary and checks how an empty or failed next page is handled. Prices show on
 * screen in yuan but are stored and passed in hundredths, so ¥9.90 is 990.
 */
package com.tianma.yigou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;

import com.google.android.material.tabs.TabLayout;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixdelin.mobile.appmaker.activities.MainActivity;
import com.ixdelin.mobile.module.account.activities.MessageNoticeActivity;
import com.ixdelin.mobile.module.business.activities.BrandProductListActivity;
import com.ixdelin.mobile.module.business.activities.ChooseCommunityActivity;
import com.ixdelin.mobile.module.business.activities.PanicListActivity;
import com.ixdelin.mobile.module.business.activities.PolicyProductActivity;
import com.ixdelin.mobile.module.business.activities.ProductAllTypeActivity;
import com.ixdelin.mobile.module.business.activities.ProductFirstCategoryActivity;
import com.ixdelin.mobile.module.business.activities.ProductsActivity;
import com.ixdelin.mobile.module.business.activities.ReserveAreaContentActivity;
import com.ixdelin.mobile.module.business.activities.SearchActivity;
import com.ixdelin.mobile.module.business.activities.SecondCategoryActivity;
import com.ixdelin.mobile.module.business.activities.SuperCategoryActivity;
import com.ixdelin.mobile.module.business.models.DeliveryPoint;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.utils.CartManager;
import com.ixdelin.mobile.module.common.models.HomeNewPolicyVoucher;
import com.ixdelin.mobile.module.common.utils.cache.community.CommunityCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;


/** The mall home, categories and product lists. */
@RunWith(RobolectricTestRunner.class)
public class MallHomeTest {

    @Before
    public void setUp() throws Exception {
        // Glide refuses the app's setTagId once a view was loaded in an earlier test of this JVM.
        java.lang.reflect.Field used = com.bumptech.glide.request.target.ViewTarget.class.getDeclaredField("isTagUsedAtLeastOnce");
        // The field is static, so setBoolean takes null for the instance; setAccessible lets the
        // test write it whatever its declared access.
        used.setAccessible(true);
        used.setBoolean(null, false);
        // The backend is reset after the Glide flag, so each test starts from the same data.
        AppHost.backend().reset();
    }

    /** The main screen is destroyed after each test, which stops the mall home's danmaku timer. */
    private ActivityController<MainActivity> mainController;

    @After
    public void tearDown() {
        // The flavour booleans are static; clearing them here keeps the messages icon that one
        // test turns on from showing in later tests.
        StoreTest.FlavourResources.booleans.clear();
        // Only tests that went through mainTab set the controller; for the others, their fresh
        // test instance leaves it null.
        if (mainController != null) {
            mainController.pause().stop().destroy();
        }
    }

    private Activity mainTab(String tag) {
        // setup() runs the main activity to resumed, and the controller is kept in the field for
        // tearDown.
        mainController = Robolectric.buildActivity(MainActivity.class, new Intent(AppHost.app(), MainActivity.class)).setup();
        Activity main = mainController.get();
        // The first wait lets the main screen settle before the tab switch; the second, after
        // choosing the tab by its tag, lets that tab's page load its data.
        AppHost.run(1300);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
        AppHost.run(1500);
        return main;
    }

    @Test
    @Config(shadows = StoreTest.FlavourResources.class)
    public void mallTabShowsTheHomeAreasAndProducts() {
        // A build whose bools.xml sets showHomeMessageIcon: the toolbar's messages icon.
        StoreTest.FlavourResources.booleans.put(R.bool.showHomeMessageIcon, true);
        // Signed in so that the message center opened later has a member whose notices it can
        // list.
        AppHost.signIn("13800000000");
        Activity main = mainTab("business");
        List<String> texts = AppHost.texts(main);
        assertTrue(texts.toString(), texts.contains("Fruit"));
        assertTrue(texts.contains("Harbour Nuts"));
        // The home areas come from the home_bottom request, and any logged request with that
        // prefix passes.
        assertTrue(AppHost.backend().requests().toString(), AppHost.backend().requests().stream()
                .anyMatch(r -> r.startsWith("GET mall/homePage/client/findHomeAreaAndProductByHomeArea/home_bottom?")));
        // The "just bought" strip: the newest paid order of the last 31 seconds, its buyer's name masked.
        // The strip asks 1 s (of real time, a java.util.Timer) after the page is made; each row shows for 4 s of every 5.
        boolean shown = false;
        // Polls up to 40 times at 300 ms each, 12 s in all, because the strip runs on a real-time
        // timer and its row shows for only part of each 5 s cycle, so one fixed wait could land in
        // the gap.
        for (int i = 0; i < 40 && !shown; i++) {
            AppHost.run(300);
            shown = AppHost.texts(main).contains("D**刚刚购买了这款商品");
        }
        assertTrue(AppHost.texts(main).toString(), shown);
        // The 31 in the path matches the 31-second window of recent orders.
        assertTrue(AppHost.backend().requests().contains("GET product/bullet/screen/homePage/31"));

        // Drains the queue of started activities, so that the next getNextStartedActivity returns
        // only the intent from the search click.
        while (shadowOf(AppHost.app()).getNextStartedActivity() != null) {
            // the screens asked for so far
        }
        main.findViewById(R.id.search_edit).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());

        // The messages icon opens the message center with the member's notices.
        main.findViewById(R.id.msg_layout).performClick();
        Activity messages = AppHost.followNext();
        assertTrue(messages instanceof MessageNoticeActivity);
        AppHost.run(500);
        assertTrue(AppHost.texts(messages).toString(), AppHost.texts(messages).contains("Welcome"));
    }

    @Test
    public void homeBrandOpensTheBrandsProducts() {
        Activity main = mainTab("business");
        AppHost.click(main, "Harbour Nuts");
        // Tapping the brand only records an intent; the test starts that intent itself so the
        // brand's products load.
        Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(BrandProductListActivity.class.getName(), next.getComponent().getClassName());
        Activity brand = AppHost.start(next);
        AppHost.run(1500);
        List<String> texts = AppHost.texts(brand);
        assertTrue(texts.toString(), texts.contains("Roasted almonds 500 g"));
        assertTrue(texts.contains("Mixed nuts 300 g"));
        // Only the brand's nut products are listed, not the oranges.
        assertFalse(texts.contains("Navel oranges 2 kg"));
        assertFalse(texts.contains(brand.getString(R.string.pro_empty_view_no_product)));
    }

    @Test
    public void flashSaleListsEachPeriodsProducts() {
        AppHost.signIn("13800000000");
        // The home's flash-sale area holds the running period's products at their sale price (¥15.90 regular).
        Activity main = mainTab("business");
        ((androidx.recyclerview.widget.RecyclerView) main.findViewById(R.id.recycler_view)).scrollToPosition(3);
        AppHost.run(500);
        List<String> texts = AppHost.texts(main);
        // Both prices must show: the sale price ¥9.90 and the regular ¥15.90.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Flash sale", "Red apples 1 kg", "\u00a59.90", "\u00a515.90")));
        // Its product's page, Buy now and the cart charge the sale price through to the pay screen and the order.
        for (ProductData line : CartManager.getInstance(AppHost.app()).getProducts()) {
            CartManager.getInstance(AppHost.app()).removeProduct(line);
        }
        // Earlier intents are cleared so that followNext picks up the product page opened by this
        // click.
        shadowOf(AppHost.app()).clearNextStartedActivities();
        AppHost.click(main, "Red apples 1 kg");
        Activity page = AppHost.followNext();
        AppHost.run(2000);
        assertTrue(AppHost.texts(page).toString(), AppHost.texts(page).containsAll(java.util.Arrays.asList("\u00a59.90", "Left: 20")));
        AppHost.click(page, "Buy now");
        // Buy now and Add to cart are each followed by OK before the next screen is picked up.
        AppHost.click(page, "OK");
        Activity confirm = AppHost.followNext();
        AppHost.run(1500);
        assertTrue(AppHost.texts(confirm).toString(), AppHost.texts(confirm).contains("To pay: \u00a59.90"));
        AppHost.click(confirm, "Submit order");
        AppHost.run(800);
        // 990 is ¥9.90 in hundredths: the pay screen receives the sale price, not the regular
        // 1590.
        assertEquals(990, shadowOf(confirm).getNextStartedActivityForResult().intent.getLongExtra("order_price", 0));
        List<com.google.gson.JsonObject> orders = AppHost.backend().collection("mems/1/mallOrders");
        // The newest stored order of member 1 must hold the sale total as well.
        assertEquals(990, orders.get(orders.size() - 1).get("total").getAsLong());
        AppHost.click(page, "Add to cart");
        AppHost.click(page, "OK");
        // The cart is opened by its link, and its checkout must charge the same sale price.
        Activity cart = AppHost.openLink("module.business.cart");
        AppHost.run(1500);
        shadowOf(AppHost.app()).clearNextStartedActivities();
        AppHost.click(cart, "Check out");
        confirm = AppHost.followNext();
        AppHost.run(1500);
        assertTrue(AppHost.texts(confirm).toString(), AppHost.texts(confirm).contains("To pay: \u00a59.90"));
        AppHost.click(confirm, "Submit order");
        AppHost.run(800);
        List<com.google.gson.JsonObject> after = AppHost.backend().collection("mems/1/mallOrders");
        // Exactly one new order comes from the cart checkout, again at 990.
        assertEquals(orders.size() + 1, after.size());
        assertEquals(990, after.get(after.size() - 1).get("total").getAsLong());
        // Its More opens the flash-sale list, each period's products at the sale price.
        shadowOf(AppHost.app()).clearNextStartedActivities();
        AppHost.click(main, main.getString(R.string.product_home_head_more));
        Activity panic = AppHost.followNext();
        assertTrue(panic instanceof PanicListActivity);
        AppHost.run(1500);
        texts = AppHost.texts(panic);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Flash sale", "Red apples 1 kg", "\u00a59.90", "\u00a515.90")));
        assertFalse(texts.contains("Navel oranges 2 kg"));
        TabLayout tabs = panic.findViewById(R.id.tab_layout);
        // Two tabs, one per period; the second period has no products, so its tab shows the empty
        // text.
        assertEquals(2, tabs.getTabCount());

        tabs.getTabAt(1).select();
        AppHost.run(1500);
        texts = AppHost.texts(panic);
        assertFalse(texts.toString(), texts.contains("Red apples 1 kg"));
        assertTrue(texts.contains(panic.getString(R.string.pro_empty_view_no_product)));
    }

    @Test
    public void policyVoucherListsItsProducts() {
        // The voucher is built from JSON with one product priced 1590, ¥15.90, and passed as the
        // serializable "productData" extra.
        HomeNewPolicyVoucher voucher = new Gson().fromJson("{\"name\": \"New member gift\", \"products\": "
                + "[{\"id\": \"202\", \"title\": \"Red apples 1 kg\", \"price\": 1590}]}", HomeNewPolicyVoucher.class);
        Activity policy = AppHost.start(new Intent(AppHost.app(), PolicyProductActivity.class).putExtra("productData", voucher));
        // The texts are read with no run in between, so the product must be shown straight from
        // the extra.
        List<String> texts = AppHost.texts(policy);
        assertTrue(texts.toString(), texts.contains("Red apples 1 kg"));
        assertFalse(texts.contains(policy.getString(R.string.pro_empty_view_no_product)));
    }

    @Test
    public void categoryTabBrowsesToAProductList() {
        Activity main = mainTab("bcategory");
        List<String> texts = AppHost.texts(main);
        assertTrue(texts.toString(), texts.contains("Fresh fruit"));
        assertTrue(texts.contains("Snacks"));
        // The backend's request log is added to the failure message, to show which category
        // queries were made.
        assertTrue(texts.toString() + AppHost.backend().requests(), texts.contains("Citrus"));

        AppHost.click(main, "Citrus");
        Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(ProductsActivity.class.getName(), next.getComponent().getClassName());
        // Citrus has id 3, passed as the int "id" extra.
        assertEquals(3, next.getIntExtra("id", 0));
        Activity products = AppHost.start(next);
        AppHost.run(1500);
        texts = AppHost.texts(products);
        assertTrue(texts.toString(), texts.contains("Navel oranges 2 kg"));
        // Red apples are fresh fruit but not citrus, so they must not be listed.
        assertFalse(texts.contains("Red apples 1 kg"));
    }

    @Test
    public void allCategoriesOpenASuperCategoryWithItsProducts() {
        Activity all = AppHost.start(new Intent(AppHost.app(), ProductAllTypeActivity.class));
        AppHost.run(1000);
        AppHost.click(all, "Fresh fruit");
        AppHost.run(1000);
        Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(SuperCategoryActivity.class.getName(), next.getComponent().getClassName());
        // The super-category screen receives the tapped category as the int "parentType" extra.
        assertEquals(2, next.getIntExtra("parentType", 0));
        Activity category = AppHost.start(next);
        AppHost.run(1500);
        List<String> texts = AppHost.texts(category);
        assertTrue(texts.toString(), texts.contains("Citrus"));
        assertTrue(texts.contains("Navel oranges 2 kg"));
        assertFalse(texts.contains("Red apples 1 kg"));
    }

    @Test
    public void secondCategoryListsTheFirstSubCategorysProducts() {
        // id 1 with Fresh fruit's title: its first sub-category, Citrus, is loaded, so only the
        // oranges show.
        Activity second = AppHost.start(new Intent(AppHost.app(), SecondCategoryActivity.class)
                .putExtra("id", 1).putExtra("title", "Fresh fruit"));
        AppHost.run(1500);
        List<String> texts = AppHost.texts(second);
        assertTrue(texts.toString(), texts.contains("Citrus"));
        assertTrue(texts.contains("Navel oranges 2 kg"));
        assertFalse(texts.contains("Red apples 1 kg"));
    }

    @Test
    public void aCategoryWithoutSubCategoriesShowsItsEmptyList() {
        // Citrus has no sub-category, so the screen's first refresh has none to load.
        Activity second = AppHost.start(new Intent(AppHost.app(), SecondCategoryActivity.class)
                .putExtra("id", 3).putExtra("title", "Citrus"));
        AppHost.run(1500);
        // With no sub-category to load, the empty view is visible.
        assertEquals(android.view.View.VISIBLE, second.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void firstCategorySortsItsProductsByPrice() {
        Activity first = AppHost.start(new Intent(AppHost.app(), ProductFirstCategoryActivity.class)
                .putExtra("id", 2).putExtra("title", "Snacks"));
        AppHost.run(1500);
        assertTrue(AppHost.texts(first).toString(), AppHost.texts(first).contains("Roasted almonds 500 g"));
        AppHost.click(first, first.getString(R.string.product_sort_price));
        AppHost.run(1500);
        List<String> requests = AppHost.backend().requests();
        // The price sort shows up as order=+currentPrice in the last request.
        assertTrue(requests.get(requests.size() - 1), requests.get(requests.size() - 1).contains("order=+currentPrice"));
    }

    /** Nothing in the app hosts TypeModuleFragment; it is a main-screen tab page, shown here in a bare activity. */
    private androidx.appcompat.app.AppCompatActivity openTypeModule() {
        // A bare AppCompatActivity is set up and given the app theme, and the fragment is added to
        // its content view with commitNow, so it is attached before the wait.
        androidx.appcompat.app.AppCompatActivity host = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        host.setTheme(R.style.AppTheme);
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new com.ixdelin.mobile.module.business.fragments.TypeModuleFragment()).commitNow();
        AppHost.run(1500);
        return host;
    }

    private androidx.appcompat.app.AppCompatActivity openTypeModuleWithSixteenFruits() throws Exception {
        // Citrus, category 3, is deleted so that Fresh fruit has no sub-category and lists its own
        // products.
        AppHost.send("DELETE", "mallCategory/3", null);
        for (int i = 1; i <= 15; i++) { // Fresh fruit then holds 16 products: one page of 15 and one more
            // Each pear costs 500, ¥5.00, and belongs to category 1, Fresh fruit, in mall 101.
            AppHost.send("POST", "mallProducts", "{\"title\": \"Pear " + i + "\", \"categoryId\": 1, \"mallId\": \"101\", \"price\": 500, \"valid\": true}");
        }
        return openTypeModule();
    }

    @Test
    public void typeModuleListsCategoriesAndTheChosenOnesProducts() throws Exception {
        AppHost.send("DELETE", "mallCategory/3", null); // Fresh fruit keeps no sub-category: its own products are listed
        androidx.appcompat.app.AppCompatActivity host = openTypeModule();
        List<String> texts = AppHost.texts(host);
        assertTrue(texts.toString(), texts.contains("Fresh fruit") && texts.contains("Snacks"));
        assertTrue(texts.contains("Red apples 1 kg"));
        android.widget.ListView types = host.findViewById(R.id.type_module_types_listview);
        // Position 1 is the second category, Snacks, whose id 2 is passed as the row id.
        types.performItemClick(types.getChildAt(1), 1, 2);
        AppHost.run(1500);
        texts = AppHost.texts(host);
        assertTrue(texts.toString(), texts.contains("Nuts"));
        assertFalse(texts.contains("Red apples 1 kg"));
        AppHost.click(host, "Nuts");
        Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
        // Nuts, id 4, is a sub-category of Snacks, and its products include the almonds.
        assertEquals(4, next.getIntExtra("id", 0));
        Activity products = AppHost.start(next);
        AppHost.run(1500);
        assertTrue(AppHost.texts(products).contains("Roasted almonds 500 g"));
    }

    @Test
    public void typeModuleKeepsItsProductsWhenTheNextPageIsEmpty() throws Exception {
        androidx.appcompat.app.AppCompatActivity host = openTypeModuleWithSixteenFruits();
        // The 16th product is taken off sale before the member reaches the end of the list.
        AppHost.send("DELETE", "mallProducts/202", null);
        androidx.recyclerview.widget.RecyclerView list = host.findViewById(R.id.type_module_types_recyclerview);
        // Scrolling to the last row makes the list ask for its next page.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        AppHost.run(1500);
        List<String> texts = AppHost.texts(host);
        assertTrue(AppHost.backend().requests().toString(), AppHost.backend().requests().toString().contains("skip=15"));
        assertTrue(texts.toString(), texts.contains("Pear 14"));
        // An empty next page must not replace the first 15 products with the no-product text.
        assertFalse(texts.contains(host.getString(R.string.pro_empty_view_no_product)));
    }

    @Test
    public void typeModuleKeepsItsProductsWhenTheNextPageFails() throws Exception {
        androidx.appcompat.app.AppCompatActivity host = openTypeModuleWithSixteenFruits();
        // Pear 15, the 16th, comes back with a price the app cannot read: the next page's request fails.
        List<JsonObject> stored = AppHost.backend().collection("mallProducts");
        // The newest stored record is Pear 15, the last one posted.
        String last = stored.get(stored.size() - 1).get("objectId").getAsString();
        // A string where a number is expected is what makes that page fail to read.
        AppHost.send("PUT", "mallProducts/" + last, "{\"price\": \"free\"}");
        androidx.recyclerview.widget.RecyclerView list = host.findViewById(R.id.type_module_types_recyclerview);
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        AppHost.run(1500);
        assertTrue(AppHost.texts(host).toString(), AppHost.texts(host).contains("Pear 14"));
        // Once it reads again, reaching the end asks for that page again.
        AppHost.send("PUT", "mallProducts/" + last, "{\"price\": 500}");
        // Scrolling back to the top and then down to the end again starts a new load of the page
        // that failed.
        list.smoothScrollToPosition(0);
        AppHost.run(500);
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        AppHost.run(1500);
        // Pear 15 now appears, so the failed page was requested again rather than given up.
        assertTrue(AppHost.texts(host).toString(), AppHost.texts(host).contains("Pear 15"));
    }

    @Test
    public void typeModuleKeepsItsSubCategoriesWhenTheNextPageFails() throws Exception {
        for (int i = 1; i <= 15; i++) { // Fresh fruit then holds 16 sub-categories: Citrus, then Berries 1 to 15
            // ids 41 to 55 with seq 1 to 15, all at level 2 under parent 1.
            AppHost.send("POST", "mallCategory", "{\"id\": " + (40 + i) + ", \"name\": \"Berries " + i + "\", \"parentId\": 1, \"level\": 2, \"seq\": " + i + "}");
        }
        androidx.appcompat.app.AppCompatActivity host = openTypeModule();
        // The 16th comes back with a flag the app cannot read: the next page's request fails.
        AppHost.send("PUT", "mallCategory/55", "{\"flag\": \"new\"}");
        androidx.recyclerview.widget.RecyclerView list = host.findViewById(R.id.type_module_types_recyclerview);
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        AppHost.run(1500);
        assertTrue(AppHost.backend().requests().toString(), AppHost.backend().requests().toString().contains("skip=15"));
        // Berries 14, from the first page, must stay listed after the failure.
        assertTrue(AppHost.texts(host).toString(), AppHost.texts(host).contains("Berries 14"));
    }

    @Test
    public void categoryScreenWithoutCategoriesSaysSo() throws Exception {
        // Deleting the two top-level categories, 1 and 2, leaves the category screen with none to
        // show.
        AppHost.send("DELETE", "mallCategory/1", null);
        AppHost.send("DELETE", "mallCategory/2", null);
        Activity categories = AppHost.openLink("module.bcategory.main");
        AppHost.run(1500);
        assertTrue(AppHost.texts(categories).contains(categories.getString(R.string.pro_empty_view_no_category)));
    }

    @Test
    public void chooseCommunityMakesAnotherPointTheMembersOwn() {
        // Permissions and a fixed location let the chooser look up nearby points; the fix is set
        // back to null in finally.
        shadowOf(AppHost.app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        AMapLocationClient.fix = new AMapLocation(0, "", 31.2, 121.4, "Shanghai", "1 Xuhui Road");
        try {
            // dp1, the member's current point, is passed as the "delivery_point" extra.
            DeliveryPoint current = new Gson().fromJson("{\"objectId\": \"dp1\", \"name\": \"North Gate Locker\"}", DeliveryPoint.class);
            Activity choose = AppHost.start(new Intent(AppHost.app(), ChooseCommunityActivity.class).putExtra("delivery_point", current));
            AppHost.run(1000);
            List<String> texts = AppHost.texts(choose);
            assertTrue(texts.toString(), texts.contains("Station Kiosk"));

            // The member's own point is refused; another one is his after he confirms.
            androidx.recyclerview.widget.RecyclerView points = choose.findViewById(R.id.rv_community);
            // Row 0 is the current point, so tapping it only raises the refusal toast.
            points.getChildAt(0).performClick();
            assertEquals("他已经是您当团长了", ShadowToast.getTextOfLatestToast());
            // Row 1, dp2, must be confirmed with OK; after that CommunityCache holds its id and
            // the chooser closes.
            points.getChildAt(1).performClick();
            AppHost.click(choose, choose.getString(android.R.string.ok));
            assertEquals("dp2", CommunityCache.getInstance(choose).getCommunityId());
            assertTrue(choose.isFinishing());
        } finally {
            AMapLocationClient.fix = null;
        }
    }

    @Test
    public void reserveAreaListsItsItemsAndSearchShowsTheMallsServices() {
        // area_index 8 selects the services area.
        Activity area = AppHost.start(new Intent(AppHost.app(), ReserveAreaContentActivity.class).putExtra("area_index", 8));
        AppHost.run(1500);
        List<String> texts = AppHost.texts(area);
        assertTrue(texts.toString(), texts.contains("New services"));
        assertTrue(texts.contains("Haircut and wash"));
        assertTrue(texts.contains("Beard trim"));
        // The cake order is not in this area, but the mall's service search lists it.
        assertFalse(texts.contains("Birthday cake order"));

        area.findViewById(R.id.search).performClick();
        Activity search = AppHost.followNext();
        AppHost.run(1500);
        assertTrue(AppHost.texts(search).toString(), AppHost.texts(search).contains("Birthday cake order"));
        android.widget.EditText input = search.findViewById(R.id.search);
        input.setText("hair");
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        AppHost.run(1500);
        // the reservation search lists the mall's services; its requests carry no typed words
        texts = AppHost.texts(search);
        assertTrue(texts.toString(), texts.contains("Beard trim"));
        // Typing "hair" still leaves Beard trim listed and the no-product text absent.
        assertFalse(texts.contains(search.getString(R.string.pro_empty_view_no_product)));
    }

    @Test
    public void unknownReserveAreaShowsTheErrorAndNoItems() {
        // An index of 99 is outside the known areas: any toast counts, and none of the area's
        // items load.
        Activity area = AppHost.start(new Intent(AppHost.app(), ReserveAreaContentActivity.class).putExtra("area_index", 99));
        AppHost.run(1500);
        assertTrue(ShadowToast.getTextOfLatestToast() != null);
        assertFalse(AppHost.texts(area).contains("Haircut and wash"));
    }
}
