/*
 * Drives the store module's screens through AppHost under Robolectric and checks what a user would
 * see: the store map and list, province and category filters, the list/map toggle, the case
 * without location permission, and one store's detail page. setUp empties the backend, the store
 * cache and the static FlavourResources maps before every test, so an override put by one test
 * never reaches the next. Tests that need another layout register FlavourResources as a shadow and
 * put their ids into its maps before opening the screen, because the screen reads them while it is
 * built. The helpers content, shownPage and detail reach into the fragment tree, the ViewPager and
 * the detail intent so the assertions can read the shown state.
 */
package com.tianma.yigou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixdelin.mobile.module.common.initializers.AddressDBInit;
import com.ixdelin.mobile.module.common.utils.DistrictDbHelper;
import com.ixdelin.mobile.module.store.activities.StoreDetailActivity;
import com.ixdelin.mobile.module.store.cache.StoreManager;
import com.ixdelin.mobile.module.store.fragments.StoreListFragment;
import com.ixdelin.mobile.module.store.fragments.StoreMapFragment;
import com.ixdelin.mobile.module.store.models.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The store module: the store screens and one store's detail. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    @Before
    public void setUp() {
        // The backend goes back to its starting data, so records written by one test do not show
        // in another.
        AppHost.backend().reset();
        // The store cache is a process-wide singleton: each test starts without loaded stores.
        StoreManager.getInstance().reset();
        // Both override maps are static and would otherwise carry one test's values into the next;
        // cleared, every test reads the resources' own values unless it puts its own.
        FlavourResources.integers.clear();
        FlavourResources.booleans.clear();
    }

    /**
     * R.integer.store_layout and store_list_layout (and R.bool.subSettlement_enable) as a build whose
     * integers.xml or bools.xml sets them otherwise would: the code reads them from the resources only.
     */
    @Implements(Resources.class)
    public static class FlavourResources extends ShadowResources {
        /**
         * Resource id to the integer that getInteger returns instead of the resource's own value;
         * an id that is absent is not overridden.
         */
        static final Map<Integer, Integer> integers = new HashMap<>();
        /**
         * Resource id to the boolean that getBoolean returns instead of the resource's own value.
         */
        static final Map<Integer, Boolean> booleans = new HashMap<>();
        /**
         * The Resources instance this shadow is attached to, used to reach the framework's own
         * lookup when no override is set.
         */
        @RealObject
        private Resources real;

        /**
         * An id found in integers wins; any other id goes to Resources' own getInteger through the
         * Direct_ reflector, which skips this shadow so the call cannot loop back here. For
         * example, with store_layout put to 2, getInteger(store_layout) returns 2 whatever
         * integers.xml holds.
         */
        @Implementation
        protected int getInteger(int id) {
            Integer value = integers.get(id);
            return value != null ? value : reflector(Direct_.class, real).getInteger(id);
        }

        /**
         * Same lookup as getInteger: an override in booleans wins, otherwise the framework's own
         * getBoolean answers.
         */
        @Implementation
        protected boolean getBoolean(int id) {
            Boolean value = booleans.get(id);
            return value != null ? value : reflector(Direct_.class, real).getBoolean(id);
        }

        @ForType(Resources.class)
        interface Direct_ {
            @Direct
            int getInteger(int id);

            @Direct
            boolean getBoolean(int id);
        }
    }

    /**
     * Takes the fragment in the activity's fragment_container, then the one its child manager
     * keeps in store_content, which is the list or map fragment the tests check; if no fragment
     * sits in the container, the second call throws a NullPointerException.
     */
    private static Fragment content(FragmentActivity activity) {
        Fragment store = activity.getSupportFragmentManager().findFragmentById(com.ixdelin.mobile.module.store.R.id.fragment_container);
        return store.getChildFragmentManager().findFragmentById(com.ixdelin.mobile.module.store.R.id.store_content);
    }

    /** The stores of the category page the ViewPager shows. */
    private static List<String> shownPage(ViewPager pager) throws Exception {
        // ViewPager keeps a page's position in its LayoutParams (a package-private field).
        java.lang.reflect.Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
        // Without this, getInt on the package-private field throws IllegalAccessException.
        position.setAccessible(true);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The pager also keeps neighbouring pages as children, so only the child whose
            // position equals the current item counts, and only if it is a ListView. On tab 2, for
            // example, the pages at positions 1 and 2 may both be children, but only the stores of
            // position 2 are returned.
            if (position.getInt(page.getLayoutParams()) == pager.getCurrentItem() && page instanceof ListView) {
                ListView list = (ListView) page;
                for (int j = 0; j < list.getAdapter().getCount(); j++) {
                    // Items are cast to Store; an adapter that holds anything else would throw a
                    // ClassCastException.
                    names.add(((Store) list.getAdapter().getItem(j)).getName());
                }
            }
        }
        return names;
    }

    /**
     * Starts StoreDetailActivity directly with the "id" and "title" extras, then runs 500 ms of
     * queued work so the detail has loaded before the caller reads its texts.
     */
    private static Activity detail(String id, String title) {
        Intent intent = new Intent(AppHost.app(), StoreDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        Activity activity = AppHost.start(intent);
        AppHost.run(500);
        return activity;
    }

    @Test
    public void storeMapListsTheOpenStoresAndOpensOne() {
        // Location permission comes first: without it the store screen shows a failure toast and
        // no stores, as withoutLocationPermissionNoStoresAreLoaded checks.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity activity = AppHost.openLink("module.store.main");
        AppHost.run(800);
        List<String> texts = AppHost.texts(activity);
        assertTrue(texts.toString(), texts.contains("Harbour Store"));
        // Only open stores are listed, so the closed one must be absent.
        assertFalse(texts.contains("Closed Store"));

        // Clicking a store's name starts its detail page, and followNext returns that activity.
        assertTrue(AppHost.click(activity, "Harbour Store"));
        Activity detail = AppHost.followNext();
        AppHost.run(500);
        assertTrue(AppHost.texts(detail).contains("Our flagship by the harbour"));
    }

    @Test
    public void storeListFiltersByProvinceFromTheDistrictData() {
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        FragmentActivity activity = (FragmentActivity) AppHost.openLink("module.store");
        // The app downloads the district data at start, once the privacy terms are accepted
        // (AddressDBInit), and writes it on a thread.
        new AddressDBInit().init(activity);
        // Polls at most 50 times, 100 ms apart (about 5 s in all), for the database that the
        // writer thread creates; the loop stops as soon as getDatabase is non-null.
        for (int i = 0; i < 50 && DistrictDbHelper.getInstance(activity).getDatabase() == null; i++) {
            AppHost.run(100);
        }
        // If it fails, the message lists the backend's recorded requests, which shows whether the
        // district data was ever asked for.
        assertNotNull(AppHost.backend().requests().toString(), DistrictDbHelper.getInstance(activity).getDatabase());
        // R.integer.store_layout 1 (list): StoreFragment shows the list fragment in its content.
        Fragment store = activity.getSupportFragmentManager().findFragmentById(com.ixdelin.mobile.module.store.R.id.fragment_container);
        // replace puts a fresh list fragment in place of whatever content is there; commit only
        // schedules the transaction, so the run(300) after it lets the transaction apply before
        // the texts are read.
        store.getChildFragmentManager().beginTransaction().replace(com.ixdelin.mobile.module.store.R.id.store_content, StoreListFragment.newInstance()).commit();
        AppHost.run(300);
        assertTrue(AppHost.texts(activity).toString(), AppHost.texts(activity).contains("Old Town Store"));

        assertTrue(AppHost.click(activity, "Province"));
        ListView provinces = activity.findViewById(com.ixdelin.mobile.module.store.R.id.store_filter_list_view);
        // Three rows are expected. Guangdong is accepted at index 1 or 2, so the test does not
        // depend on the order of the two provinces; row 0 is never picked.
        assertEquals(3, provinces.getAdapter().getCount());
        int guangdong = provinces.getAdapter().getItem(1).toString().equals("Guangdong") ? 1 : 2;
        assertEquals("Guangdong", provinces.getAdapter().getItem(guangdong).toString());
        // performItemClick with a null view picks the row as a tap would; afterwards only the
        // stores of that province remain.
        provinces.performItemClick(null, guangdong, guangdong);
        AppHost.run(300);
        List<String> texts = AppHost.texts(activity);
        assertTrue(texts.toString(), texts.contains("Harbour Store"));
        assertFalse(texts.contains("Old Town Store"));
    }

    @Test
    @Config(shadows = FlavourResources.class)
    public void storeListCategoryTabsFilterTheStores() throws Exception {
        // Both values are put before openLink because the screen reads them while it builds:
        // layout 1 with list layout 1 gives the tabbed category pager checked here.
        FlavourResources.integers.put(com.ixdelin.mobile.module.store.R.integer.store_layout, 1);
        FlavourResources.integers.put(com.ixdelin.mobile.module.store.R.integer.store_list_layout, 1);
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity activity = AppHost.openLink("module.store");
        AppHost.run(800);
        TabLayout tabs = activity.findViewById(com.ixdelin.mobile.module.store.R.id.sliding_tabs);
        ViewPager pager = activity.findViewById(com.ixdelin.mobile.module.store.R.id.viewpager);
        // Three tabs: the first page holds both stores, and tabs 2 and 1 each hold one of them.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Outlets", tabs.getTabAt(2).getText().toString());
        assertEquals(Arrays.asList("Harbour Store", "Old Town Store"), shownPage(pager));

        // select() moves the pager to that tab's page; run(800) lets the page's list fill before
        // shownPage reads it.
        tabs.getTabAt(2).select();
        AppHost.run(800);
        assertEquals(Arrays.asList("Old Town Store"), shownPage(pager));
        tabs.getTabAt(1).select();
        AppHost.run(800);
        assertEquals(Arrays.asList("Harbour Store"), shownPage(pager));
    }

    /** Picks the category at this place in the category button's popup. */
    private static void pickCategory(Activity activity, int position) {
        // The category button opens a popup, and the grid is looked up in the content view of the
        // latest popup window.
        activity.findViewById(com.ixdelin.mobile.module.store.R.id.store_category).performClick();
        androidx.recyclerview.widget.RecyclerView grid = shadowOf(AppHost.app()).getLatestPopupWindow().getContentView()
                .findViewById(com.ixdelin.mobile.module.store.R.id.ll_category);
        // A RecyclerView creates no child rows until it is measured and laid out, so without these
        // two calls getChildAt(position) would return null.
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        grid.getChildAt(position).performClick();
        AppHost.run(1000);
    }

    @Test
    @Config(shadows = FlavourResources.class)
    public void aCategoryOfOneStoreStillLetsAnotherCategoryBePicked() {
        FlavourResources.integers.put(com.ixdelin.mobile.module.store.R.integer.store_layout, 1);
        FlavourResources.integers.put(com.ixdelin.mobile.module.store.R.integer.store_list_layout, 1);
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        FragmentActivity activity = (FragmentActivity) AppHost.openLink("module.store");
        AppHost.run(800);
        // Position 2 is a category with one store, whose description then shows; the category
        // button must stay visible so that another category can still be picked.
        pickCategory(activity, 2);
        assertTrue(AppHost.texts(activity).toString(), AppHost.texts(activity).contains("Near the old town gate"));
        assertEquals(View.VISIBLE, activity.findViewById(com.ixdelin.mobile.module.store.R.id.store_category).getVisibility());
        // Picking position 0 afterwards must bring back the list fragment with the other stores.
        pickCategory(activity, 0);
        assertTrue(content(activity) instanceof StoreListFragment);
        assertTrue(AppHost.texts(activity).toString(), AppHost.texts(activity).contains("Harbour Store"));
    }

    @Test
    @Config(shadows = FlavourResources.class)
    public void switchLayoutTogglesBetweenListAndMap() {
        // With store_layout 2 the store_switch toggle is shown and the screen starts on the list;
        // each click swaps the content fragment between list and map.
        FlavourResources.integers.put(com.ixdelin.mobile.module.store.R.integer.store_layout, 2);
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        FragmentActivity activity = (FragmentActivity) AppHost.openLink("module.store");
        AppHost.run(800);
        View toggle = activity.findViewById(com.ixdelin.mobile.module.store.R.id.store_switch);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        assertTrue(content(activity) instanceof StoreListFragment);

        // run(300) lets the swap's fragment transaction apply before content() reads it.
        toggle.performClick();
        AppHost.run(300);
        assertTrue(content(activity) instanceof StoreMapFragment);
        assertTrue(AppHost.texts(activity).contains("Harbour Store"));

        toggle.performClick();
        AppHost.run(300);
        assertTrue(content(activity) instanceof StoreListFragment);
        assertTrue(AppHost.texts(activity).contains("Old Town Store"));
    }

    @Test
    @Config(shadows = FlavourResources.class)
    public void switchToTheMapKeepsTheCategoryTabsChoice() throws Exception {
        // The tab picked on the list (index 2, which holds only "Old Town Store") must carry over
        // when the map replaces the list.
        FlavourResources.integers.put(com.ixdelin.mobile.module.store.R.integer.store_layout, 2);
        FlavourResources.integers.put(com.ixdelin.mobile.module.store.R.integer.store_list_layout, 1);
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        FragmentActivity activity = (FragmentActivity) AppHost.openLink("module.store");
        AppHost.run(800);
        ((TabLayout) activity.findViewById(com.ixdelin.mobile.module.store.R.id.sliding_tabs)).getTabAt(2).select();
        AppHost.run(800);
        activity.findViewById(com.ixdelin.mobile.module.store.R.id.store_switch).performClick();
        AppHost.run(300);
        assertTrue(content(activity) instanceof StoreMapFragment);
        List<String> texts = AppHost.texts(activity);
        assertTrue(texts.toString(), texts.contains("Old Town Store"));
        assertFalse(texts.contains("Harbour Store"));
    }

    @Test
    public void withoutLocationPermissionNoStoresAreLoaded() {
        // No permission is granted here: the screen toasts the location failure and shows the
        // empty-list text.
        Activity activity = AppHost.openLink("module.store");
        AppHost.run(800);
        assertEquals(activity.getString(com.ixdelin.mobile.module.store.R.string.fragment_store_location_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.texts(activity).contains("No stores"));
    }

    @Test
    public void detailCallsMailsAndOpensTheMallShop() {
        Activity activity = detail("st1", "Harbour Store");
        List<String> texts = AppHost.texts(activity);
        assertTrue(texts.toString(), texts.contains("1 Harbour Road, Nanshan"));
        assertTrue(texts.contains("Mon-Sun 09:00-21:00"));

        // Both numbers form one comma-separated text. Clicking it opens a dialog whose custom
        // frame holds a ListView of the numbers, and row 1 dials the second one.
        assertTrue(AppHost.click(activity, "0755-1000,0755-1001"));
        ListView numbers = (ListView) ((ViewGroup) AppHost.dialog().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        numbers.performItemClick(null, 1, 1);
        // getNextStartedActivity takes the oldest started intent not yet read, so each check reads
        // the intent of the click just before it.
        Intent dial = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals("tel:0755-1001", dial.getDataString());

        assertTrue(AppHost.click(activity, "harbour@example.com"));
        assertEquals("mailto:harbour@example.com", shadowOf(AppHost.app()).getNextStartedActivity().getDataString());

        assertTrue(AppHost.click(activity, "http://example.com/harbour"));
        assertEquals("http://example.com/harbour", shadowOf(AppHost.app()).getNextStartedActivity().getDataString());

        // Clicking the mall's name starts its shop page by link, with the shop's id as the "id"
        // extra.
        assertTrue(AppHost.click(activity, "Green Orchard"));
        Intent shop = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals("yigou://module.business.shop", shop.getDataString());
        assertEquals("101", shop.getStringExtra("id"));
        // The store's shop is a seeded one: its page stays open.
        Activity page = AppHost.start(shop);
        AppHost.run(1000);
        assertFalse(page.isFinishing());

        // Clicking the address opens a map screen that shows the store's name.
        assertTrue(AppHost.click(activity, "1 Harbour Road, Nanshan"));
        Activity map = AppHost.followNext();
        assertTrue(AppHost.texts(map).contains("Harbour Store"));
    }

    @Test
    public void unknownStoreShowsTheEmptyState() {
        // An id the backend does not know gives the data-failed text in place of any store
        // details.
        Activity activity = detail("nope", "Gone");
        List<String> texts = AppHost.texts(activity);
        assertTrue(texts.toString(), texts.contains(activity.getString(com.ixdelin.mobile.module.store.R.string.fragment_store_get_data_failed)));
        assertFalse(texts.contains("Harbour Store"));
    }
}
