package com.tianma.yigou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixdelin.mobile.module.common.initializers.AddressDBInit;
import com.ixdelin.mobile.module.common.utils.DistrictDbHelper;
import com.ixdelin.mobile.module.store.activities.StoreDetailActivity;
import com.ixdelin.mobile.module.store.cache.StoreManager;
import com.ixdelin.mobile.module.store.fragments.StoreListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The store module: S1 the store screens, S2 one store's detail. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    @Before
    public void setUp() {
        AppHost.backend().reset();
        // The store cache is a process-wide singleton: each test starts without loaded stores.
        StoreManager.getInstance().reset();
    }

    private static Activity detail(String id, String title) {
        Intent intent = new Intent(AppHost.app(), StoreDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        Activity activity = AppHost.start(intent);
        AppHost.run(500);
        return activity;
    }

    @Test
    public void s1_storeMapListsTheOpenStoresAndOpensOne() {
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity activity = AppHost.openLink("module.store");
        AppHost.run(800);
        List<String> texts = AppHost.texts(activity);
        assertTrue(texts.toString(), texts.contains("Harbour Store"));
        assertFalse(texts.contains("Closed Store"));

        assertTrue(AppHost.click(activity, "Harbour Store"));
        Activity detail = AppHost.followNext();
        AppHost.run(500);
        assertTrue(AppHost.texts(detail).contains("Our flagship by the harbour"));
    }

    @Test
    public void s1_storeListFiltersByProvinceFromTheDistrictData() {
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        FragmentActivity activity = (FragmentActivity) AppHost.openLink("module.store");
        // The app downloads the district data at start, once the privacy terms are accepted
        // (AddressDBInit), and writes it on a thread.
        new AddressDBInit().init(activity);
        for (int i = 0; i < 50 && DistrictDbHelper.getInstance(activity).getDatabase() == null; i++) {
            AppHost.run(100);
        }
        assertNotNull(AppHost.backend().requests().toString(), DistrictDbHelper.getInstance(activity).getDatabase());
        // R.integer.store_layout 1 (list): StoreFragment shows the list fragment in its content.
        Fragment store = activity.getSupportFragmentManager().findFragmentById(com.ixdelin.mobile.module.store.R.id.fragment_container);
        store.getChildFragmentManager().beginTransaction().replace(com.ixdelin.mobile.module.store.R.id.store_content, StoreListFragment.newInstance()).commit();
        AppHost.run(300);
        assertTrue(AppHost.texts(activity).toString(), AppHost.texts(activity).contains("Old Town Store"));

        assertTrue(AppHost.click(activity, "Province"));
        ListView provinces = activity.findViewById(com.ixdelin.mobile.module.store.R.id.store_filter_list_view);
        assertEquals(3, provinces.getAdapter().getCount());
        int guangdong = provinces.getAdapter().getItem(1).toString().equals("Guangdong") ? 1 : 2;
        assertEquals("Guangdong", provinces.getAdapter().getItem(guangdong).toString());
        provinces.performItemClick(null, guangdong, guangdong);
        AppHost.run(300);
        List<String> texts = AppHost.texts(activity);
        assertTrue(texts.toString(), texts.contains("Harbour Store"));
        assertFalse(texts.contains("Old Town Store"));
    }

    @Test
    public void s1_withoutLocationPermissionNoStoresAreLoaded() {
        Activity activity = AppHost.openLink("module.store");
        AppHost.run(800);
        assertEquals(activity.getString(com.ixdelin.mobile.module.store.R.string.fragment_store_location_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.texts(activity).contains("No stores"));
    }

    @Test
    public void s2_detailCallsMailsAndOpensTheMallShop() {
        Activity activity = detail("st1", "Harbour Store");
        List<String> texts = AppHost.texts(activity);
        assertTrue(texts.toString(), texts.contains("1 Harbour Road, Nanshan"));
        assertTrue(texts.contains("Mon-Sun 09:00-21:00"));

        assertTrue(AppHost.click(activity, "0755-1000,0755-1001"));
        ListView numbers = (ListView) ((ViewGroup) AppHost.dialog().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        numbers.performItemClick(null, 1, 1);
        Intent dial = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals("tel:0755-1001", dial.getDataString());

        assertTrue(AppHost.click(activity, "harbour@example.com"));
        assertEquals("mailto:harbour@example.com", shadowOf(AppHost.app()).getNextStartedActivity().getDataString());

        assertTrue(AppHost.click(activity, "http://example.com/harbour"));
        assertEquals("http://example.com/harbour", shadowOf(AppHost.app()).getNextStartedActivity().getDataString());

        assertTrue(AppHost.click(activity, "Harbour Mall"));
        Intent shop = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals("yigou://module.business.shop", shop.getDataString());
        assertEquals("m1", shop.getStringExtra("id"));

        assertTrue(AppHost.click(activity, "1 Harbour Road, Nanshan"));
        Activity map = AppHost.followNext();
        assertTrue(AppHost.texts(map).contains("Harbour Store"));
    }

    @Test
    public void s2_unknownStoreShowsTheEmptyState() {
        Activity activity = detail("nope", "Gone");
        List<String> texts = AppHost.texts(activity);
        assertTrue(texts.toString(), texts.contains(activity.getString(com.ixdelin.mobile.module.store.R.string.fragment_store_get_data_failed)));
        assertFalse(texts.contains("Harbour Store"));
    }
}
