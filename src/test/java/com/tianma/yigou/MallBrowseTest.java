/*
 * Exercises the mall's shop and product browsing screens under Robolectric against AppHost's
 * backend, which each test resets first. Covered are the shop directory and the recommended list
 * with their sort buttons, keyword search for products and for shops, and the chain-store picker.
 * Assertions read the visible texts and the backend's request log. A sort is therefore checked
 * both by the order of shop names on screen and by the endpoint or parameter of the last request.
 * The chain-store test briefly subscribes the test object itself to the default EventBus, to catch
 * the event posted when a store is tapped.
 */
package com.tianma.yigou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ixdelin.mobile.module.business.activities.RecommendShopListActivity;
import com.ixdelin.mobile.module.business.activities.ShopListActivity;
import com.ixdelin.mobile.module.business.activities.ShopSearchActivity;
import com.ixdelin.mobile.module.business.activities.ShopSelfListActivity;
import com.ixdelin.mobile.module.business.activities.chainstores.StoreListActivity;
import com.ixdelin.mobile.module.business.models.chainstores.OnStoreItemClickEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;


/** Mall browsing: shop directory and product lists. */
@RunWith(RobolectricTestRunner.class)
public class MallBrowseTest {

    @Before
    public void setUp() throws Exception {
        // Reset so that the deletions and other writes made by one test do not carry into the
        // next.
        AppHost.backend().reset();
    }

    @Test
    public void shopDirectoryListsShopsSortsThemAndOpensOne() {
        // Location permissions are granted and a fixed location is put in the map client's static
        // fix field, giving the distance sort a position to measure from.
        shadowOf(AppHost.app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        com.amap.api.location.AMapLocationClient.fix = new com.amap.api.location.AMapLocation(0, "", 31.21, 121.45, "Shanghai", "20 Canal Street");
        Activity shops = AppHost.start(new Intent(AppHost.app(), ShopListActivity.class));
        AppHost.run(1000);
        List<String> texts = AppHost.texts(shops);
        assertTrue(texts.toString(), texts.contains("Green Orchard"));
        assertTrue(texts.contains("Nut House"));
        // While shops are listed, the empty-list text must be absent.
        assertFalse(texts.contains(shops.getString(R.string.shop_list_empty)));

        AppHost.click(shops, shops.getString(R.string.shop_sort_hot));
        AppHost.run(1000);
        texts = AppHost.texts(shops);
        assertTrue(texts.toString(), texts.indexOf("Green Orchard") < texts.indexOf("Nut House"));
        // The last logged request must be the popularity endpoint, so the new order came from a
        // fresh server query; the whole log is the failure message.
        assertTrue(AppHost.backend().requests().toString(), AppHost.backend().requests().get(AppHost.backend().requests().size() - 1)
                .startsWith("GET mall/findForHomeByPopular"));

        // Nearest: by the distance from the phone's fix, next to Noodle Bar.
        AppHost.click(shops, shops.getString(R.string.shop_sort_distance));
        AppHost.run(1000);
        texts = AppHost.texts(shops);
        // The -1 check makes Noodle Bar's presence part of the test, since indexOf gives -1 for a
        // missing name and that alone would pass the next comparison.
        assertTrue(texts.toString(), -1 < texts.indexOf("Noodle Bar") && texts.indexOf("Noodle Bar") < texts.indexOf("Green Orchard")
                && texts.indexOf("Green Orchard") < texts.indexOf("Nut House"));

        AppHost.click(shops, "Nut House");
        Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals("yigou://module.business.shop", next.getDataString());
        assertEquals("102", next.getStringExtra("id"));
    }

    @Test
    public void shopDirectoryWithoutShopsSaysSo() throws Exception {
        // All four malls, 101 to 104, are deleted so that the directory's query comes back with no
        // shops.
        AppHost.send("DELETE", "malls/101", null);
        AppHost.send("DELETE", "malls/102", null);
        AppHost.send("DELETE", "malls/103", null);
        AppHost.send("DELETE", "malls/104", null);
        Activity shops = AppHost.start(new Intent(AppHost.app(), ShopListActivity.class));
        AppHost.run(1000);
        assertTrue(AppHost.texts(shops).contains(shops.getString(R.string.shop_list_empty)));
    }

    @Test
    public void productSearchFindsTitlesAndRefusesEmptyWords() {
        Activity search = AppHost.openLink("module.business.search");
        EditText input = (EditText) search.findViewById(R.id.search);
        // An empty search box only raises the keyword-empty toast.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(search.getString(R.string.search_keyword_empty), ShadowToast.getTextOfLatestToast());

        input.setText("nuts");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.run(1000);
        List<String> texts = AppHost.texts(search);
        assertTrue(texts.toString(), texts.contains("Mixed nuts 300 g"));
        // Titles without the typed word are left out of the results.
        assertFalse(texts.contains("Navel oranges 2 kg"));

        input.setText("durian");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.run(1000);
        texts = AppHost.texts(search);
        assertFalse(texts.contains("Mixed nuts 300 g"));
        // A word with no match replaces the earlier results with the no-product text.
        assertTrue(texts.contains(search.getString(R.string.pro_empty_view_no_product)));
    }

    @Test
    public void shopsOfACategoryAndShopSearch() {
        shadowOf(AppHost.app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // The category id and title come in as extras, and the title must appear on screen.
        Intent intent = new Intent(AppHost.app(), ShopSelfListActivity.class).putExtra("id", "s1").putExtra("title", "Food shops");
        Activity shops = AppHost.start(intent);
        AppHost.run(1000);
        List<String> texts = AppHost.texts(shops);
        assertTrue(texts.toString(), texts.contains("Food shops"));
        assertTrue(texts.contains("Green Orchard"));
        assertTrue(texts.contains("Nut House"));

        // The search view opens ShopSearchActivity, which followNext then picks up.
        shops.findViewById(R.id.search).performClick();
        Activity search = AppHost.followNext();
        assertTrue(search instanceof ShopSearchActivity);
        EditText input = (EditText) search.findViewById(R.id.search);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(search.getString(R.string.search_keyword_empty), ShadowToast.getTextOfLatestToast());
        input.setText("nut");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.run(1000);
        texts = AppHost.texts(search);
        assertTrue(texts.toString(), texts.contains("Nut House"));
        // "nut" matches Nut House but not Green Orchard.
        assertFalse(texts.contains("Green Orchard"));
    }

    /**
     * Set by onStorePicked while the test is registered on the bus; it stays null until a store
     * event arrives.
     */
    private OnStoreItemClickEvent picked;

    /**
     * With the default thread mode, EventBus calls this on the posting thread, so the event is
     * already stored when the click returns.
     */
    @Subscribe
    public void onStorePicked(OnStoreItemClickEvent event) {
        picked = event;
    }

    @Test
    public void chainStorePickerHandsBackTheTappedStore() {
        Activity stores = AppHost.start(new Intent(AppHost.app(), StoreListActivity.class));
        AppHost.run(1000);
        assertTrue(AppHost.texts(stores).toString(), AppHost.texts(stores).contains("Nut House"));
        // Registered only around the click and unregistered in finally, so the test object is not
        // left on the default bus for later tests.
        EventBus.getDefault().register(this);
        try {
            AppHost.click(stores, "Nut House");
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // 102 is Nut House's objectId; the picker also closes itself after the tap.
        assertEquals("102", picked.getShop().getObjectId());
        assertTrue(stores.isFinishing());
    }

    @Test
    public void recommendedShopsFollowTheChosenSort() {
        Activity shops = AppHost.start(new Intent(AppHost.app(), RecommendShopListActivity.class).putExtra("title", "Good shops"));
        AppHost.run(1000);
        assertTrue(AppHost.texts(shops).toString(), AppHost.texts(shops).contains("Nut House"));
        AppHost.click(shops, shops.getString(R.string.shop_sort_hot));
        AppHost.run(1000);
        List<String> texts = AppHost.texts(shops);
        assertTrue(texts.toString(), texts.indexOf("Green Orchard") < texts.indexOf("Nut House"));
        // On this list the hot sort shows up as sortType=2 in the last request, not as a separate
        // endpoint as in the shop directory.
        assertTrue(AppHost.backend().requests().get(AppHost.backend().requests().size() - 1).contains("sortType=2"));
    }
}
