/*
 * Drives mall screens in Robolectric through AppHost: the mall home in its group-buy, mall and
 * shops layouts, category product lists, a shop area's full list, the platform category grid, a
 * bare voucher-center page and the product info pages. Each test starts from a reset backend,
 * opens a screen by deep link, Intent or fragment transaction, and runs AppHost so the answers
 * arrive. It then asserts on the texts AppHost collects, on views, or on started Intents. Build
 * variants come from values put into the StoreTest.FlavourResources maps, which setUp or the
 * changing test's finally block clears again.
 */
package com.tianma.yigou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.ixdelin.mobile.module.business.activities.ProductDetailActivity;
import com.ixdelin.mobile.module.business.activities.ShopActivity;
import com.ixdelin.mobile.module.business.activities.ShopTypeActivity;
import com.ixdelin.mobile.module.business.activities.shop.ShopMultiCategoryActivity;
import com.ixdelin.mobile.module.business.activities.shop.ShopSecondaryCategoryProductsActivity;
import com.ixdelin.mobile.module.business.fragments.ProductInfoFragment;
import com.ixdelin.mobile.module.business.fragments.VoucherCenterFragment;
import com.ixdelin.mobile.module.common.CommonLibApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;


/** Mall screens no other test starts: the mall home's other layouts, category and shop-area product lists. */
@RunWith(RobolectricTestRunner.class)
public class ShopMoreTest {

    @Before
    public void setUp() {
        // Starts each test from the backend's reset state, so requests and writes made by earlier
        // tests do not show in this one.
        AppHost.backend().reset();
        // The integers map is static and shared by every test in the run; without clearing it, a
        // home page type put by businessHome would carry into the next test.
        StoreTest.FlavourResources.integers.clear();
    }

    /** The mall home screen (module.business.main) as a build of that home page type shows it. */
    private static Activity businessHome(int type) {
        // The page type must be in place before the link opens, because the home reads it as it is
        // built; the tests below use 0 for the group-buy layout, 1 for the mall layout and 2 for
        // the shops layout.
        StoreTest.FlavourResources.integers.put(R.integer.business_homepage_type, type);
        Activity home = AppHost.openLink("module.business.main");
        // 1500 of run time lets the home's loading answer before callers read its texts.
        AppHost.run(1500);
        return home;
    }

    @Test
    @Config(shadows = StoreTest.FlavourResources.class)
    public void groupBuyHomeListsTheGroupBuyProducts() {
        // With type 0 the list holds the group-buy almonds but not the oranges, which the other
        // layouts and screens do show.
        List<String> texts = AppHost.texts(businessHome(0));
        assertTrue(texts.toString(), texts.contains("Roasted almonds 500 g"));
        assertFalse(texts.contains("Navel oranges 2 kg"));
    }

    @Test
    @Config(shadows = StoreTest.FlavourResources.class)
    public void mallHomeLocatesTheMemberInHisDeliveryArea() {
        // Granted on the shadow application before either home opens, so both openings below run
        // with location access.
        shadowOf(AppHost.app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // fix is a static field of AMapLocationClient, so it outlives this test unless the finally
        // block sets it back to null.
        AMapLocationClient.fix = new AMapLocation(0, "", 31.2, 121.4, "Shanghai", "1 Market Street");
        AMapLocationClient.fix.setAoiName("Market Hall");
        AMapLocationClient.fix.setAdCode("310101");
        try {
            // A build that shows delivery areas: the one serving the fix's district, though Xuhui is nearer.
            StoreTest.FlavourResources.integers.put(R.integer.business_product_main_show_area_mode, 1);
            Activity home = businessHome(1);
            assertEquals("Huangpu", ((TextView) home.findViewById(R.id.area2)).getText().toString());

            // A build that shows where the member is: "Deliver to" names the place of the fix.
            StoreTest.FlavourResources.integers.put(R.integer.business_product_main_show_area_mode, 0);
            StoreTest.FlavourResources.booleans.put(R.bool.showLocationInProduct, true);
            // GPS is enabled on the shadow LocationManager before the second opening only, which
            // is the one that shows the member's place.
            shadowOf((LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            home = businessHome(1);
            // The expected text is built from the same format string, so the check holds whatever
            // the wording, as long as the AOI name of the fix is what fills it.
            assertEquals(String.format(home.getString(R.string.bbc_main_deliver_address), "Market Hall"),
                    ((TextView) home.findViewById(R.id.deliver_address)).getText().toString());
        } finally {
            // Runs even when an assertion fails, so neither the fix nor the boolean flags leak
            // into later tests; the integers are cleared by setUp instead.
            AMapLocationClient.fix = null;
            StoreTest.FlavourResources.booleans.clear();
        }
    }

    @Test
    @Config(shadows = StoreTest.FlavourResources.class)
    public void shopsHomeOpensThePickedShop() {
        // Type 2 lists shops rather than products; a shop name in the texts shows the shops layout
        // was built.
        Activity home = businessHome(2);
        assertTrue(AppHost.texts(home).toString(), AppHost.texts(home).contains("Green Orchard"));
        AppHost.click(home, "Nut House");
        // The click starts a new activity; followNext hands it back so its type and contents can
        // be checked.
        Activity shop = AppHost.followNext();
        assertTrue(String.valueOf(shop), shop instanceof ShopActivity);
        // The shop loads its products only after it starts, hence another run before its texts are
        // read.
        AppHost.run(1500);
        assertTrue(AppHost.texts(shop).contains("Mixed nuts 300 g"));
    }

    @Test
    public void multiCategoryShowsEachSubCategorysProducts() {
        // categoryId is an int extra; the screen shows the title, its sub-category names, and the
        // products of the sub-category shown.
        Activity category = AppHost.start(new Intent(AppHost.app(), ShopMultiCategoryActivity.class)
                .putExtra("categoryId", 1).putExtra("title", "Fresh fruit"));
        AppHost.run(1500);
        List<String> texts = AppHost.texts(category);
        assertTrue(texts.toString(), texts.contains("Fresh fruit") && texts.contains("Citrus"));
        assertTrue(texts.contains("Navel oranges 2 kg"));
        // The apples must not be among the products listed with Citrus.
        assertFalse(texts.contains("Red apples 1 kg"));
    }

    @Test
    public void multiCategoryWithoutACategoryShowsEmpty() {
        // The request count is taken before starting, so only requests made by this screen are
        // checked below.
        int asked = AppHost.backend().requests().size();
        // No categoryId extra: the screen must show its empty view at once and ask the backend
        // nothing under mallCategory.
        Activity category = AppHost.start(new Intent(AppHost.app(), ShopMultiCategoryActivity.class).putExtra("title", "Fresh fruit"));
        assertEquals(View.VISIBLE, category.findViewById(R.id.empty).getVisibility());
        List<String> requests = AppHost.backend().requests();
        assertFalse(requests.subList(asked, requests.size()).toString().contains("mallCategory/"));
    }

    @Test
    public void shopTypeListsTheShopCategorysProducts() {
        // Mall 104 and category 11 are passed as strings, unlike the int categoryId of the
        // multi-category screen.
        Activity type = AppHost.start(new Intent(AppHost.app(), ShopTypeActivity.class).putExtra("intent_key_mall_id", "104")
                .putExtra("intent_key_category_id", "11").putExtra("intent_key_category_name", "Noodles"));
        AppHost.run(1500);
        List<String> texts = AppHost.texts(type);
        assertTrue(texts.toString(), texts.contains("Noodles") && texts.contains("Beef noodles"));
        // The dumplings, which shop 104 sells in other tests, must be left out of category 11.
        assertFalse(texts.contains("Pork dumplings"));
    }

    @Test
    public void shopAreaMoreListsAllTheAreasProducts() {
        // Opens shop 102 by its deep link; the area's more label then leads to the
        // secondary-category list.
        Activity shop = AppHost.start(new Intent("ixdelin.action.goto", Uri.parse("yigou://module.business.shop")).putExtra("id", "102"));
        AppHost.run(2000);
        AppHost.click(shop, "更多");
        Activity area = AppHost.followNext();
        assertTrue(String.valueOf(area), area instanceof ShopSecondaryCategoryProductsActivity);
        AppHost.run(1500);
        List<String> texts = AppHost.texts(area);
        assertTrue(texts.toString(), texts.contains("Best sellers"));
        assertTrue(texts.contains("Roasted almonds 500 g") && texts.contains("Mixed nuts 300 g"));
    }

    @Test
    public void categoryDetailLayoutOpensTheSubCategorysPage() throws Exception {
        // The platform's category layout setting 2 shows a category with sub-categories as their grid.
        AppHost.send("PUT", "settings/module/client/bbc_product_category", "{\"bbc_category_layout_style\": 2}");
        Activity categories = AppHost.openLink("module.bcategory.main");
        AppHost.run(2000);
        AppHost.click(categories, "Citrus");
        // getNextStartedActivity takes the Intent the click asked for without starting it; its url
        // extra must end with the platform path of category 3.
        Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
        assertTrue(String.valueOf(next), next.getStringExtra("url").endsWith("/mall/platform/category/3"));
    }

    @Test
    public void voucherCenterPageListsACategorysVouchers() {
        // Nothing in the app hosts VoucherCenterFragment (the voucher center uses VoucherCenterFragment2): a bare activity.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Gives the host the app's theme before any page inflates into it.
        host.setTheme(R.style.AppTheme);
        // Each pass replaces the previous page in android.R.id.content, so the texts read after
        // commitNow belong to one category only.
        for (String category : new String[]{"1", "4"}) {
            Bundle args = new Bundle();
            args.putString("category_id", category);
            Fragment page = new VoucherCenterFragment();
            page.setArguments(args);
            // commitNow attaches the page synchronously, before the run that lets its vouchers
            // load.
            host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, page).commitNow();
            AppHost.run(1000);
            List<String> texts = AppHost.texts(host);
            // Category 1 (Fresh fruit) has the ¥10 voucher; category 4 (Nuts) has none.
            assertEquals(texts.toString(), category.equals("1"), texts.contains("New member ¥10 off ¥10.00 off orders over ¥99.00"));
            assertEquals(category.equals("4"), texts.contains(host.getString(R.string.voucher_center_empty)));
        }
    }

    @Test
    public void productInfoPagesFromTheProductToItsDetails() {
        // Signs in before the product opens; the confirm screen later shows this member's address.
        AppHost.signIn("13800000000");
        // A build that shows the "just bought" strip on product pages too.
        CommonLibApp.getInstance().selectedIds = java.util.Arrays.asList(1, 2);
        FragmentActivity detail = (FragmentActivity) AppHost.start(new Intent(AppHost.app(), ProductDetailActivity.class).putExtra("id", "201"));
        AppHost.run(2000);
        // Its picture; the strip names Bob, who bought oranges (the strip asks 1 s of real time after the page is made).
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.view_pager)).getAdapter().getCount());
        boolean shown = false;
        // Polls at most 40 times at 300 each, about 12000 of run time, stopping once the strip
        // text shows, because the strip waits on real time rather than on queued work.
        for (int i = 0; i < 40 && !shown; i++) {
            AppHost.run(300);
            shown = AppHost.texts(detail).contains("B**刚刚购买了这款商品");
        }
        assertTrue(AppHost.texts(detail).toString(), shown);
        // Oranges are delivered: buying them now asks where to.
        AppHost.click(detail, "Buy now");
        // OK answers the prompt asking where to deliver, after which the confirm screen starts.
        AppHost.click(detail, "OK");
        Activity confirm = AppHost.followNext();
        AppHost.run(1500);
        // The address section is visible because the oranges are delivered rather than picked up.
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.address_layout).getVisibility());
        assertTrue(AppHost.texts(confirm).toString(), AppHost.texts(confirm).contains("Demo member"));
        // Nothing in the app adds ProductInfoFragment; its pages need the product screen, so it is put there.
        Bundle args = new Bundle();
        args.putString("productId", "201");
        args.putString("webContent", "<p>Navel oranges, about 10 per box.</p>");
        Fragment info = new ProductInfoFragment();
        info.setArguments(args);
        // Put into R.id.container of the product screen, the fragment finds the toolbar title, tab
        // layout and vertical pager it works with there.
        detail.getSupportFragmentManager().beginTransaction().replace(R.id.container, info).commitNow();
        AppHost.run(1500);
        assertTrue(AppHost.texts(detail).contains("Navel oranges 2 kg"));
        View title = detail.findViewById(R.id.toolbar_title);
        // On the first vertical page the toolbar title stays hidden; moving the pager to page 1
        // shows it and hides the tab layout.
        assertEquals(View.GONE, title.getVisibility());
        ((ViewPager) detail.findViewById(R.id.vertical_viewpager)).setCurrentItem(1);
        AppHost.run(500);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.tab_layout).getVisibility());
    }
}
