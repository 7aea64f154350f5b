/*
 * Drives the mall's area screens under Robolectric against the backend reached through AppHost.
 * The address picker lists the member's saved addresses, returns the tapped one and sets the app's
 * region code. The city chooser filters a city list by typed words, returns the picked GeoArea in
 * its result intent and offers the last choice again as a history tag. Each test first resets the
 * backend and the stored user preference. City tests hand their list to ChooseCityActivity through
 * its static setter before starting the screen.
 */
package com.tianma.yigou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdelin.mobile.module.business.activities.ChooseCityActivity;
import com.ixdelin.mobile.module.business.activities.PickAddressActivity;
import com.ixdelin.mobile.module.business.models.GeoArea;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.models.Address;
import com.ixdelin.mobile.module.common.utils.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Mall delivery area: pick a saved address, choose a city. */
@RunWith(RobolectricTestRunner.class)
public class MallAreaTest {

    @Before
    public void setUp() {
        // Reset before each test so data written by an earlier test does not show up in this one.
        AppHost.backend().reset();
        // Removes the user_json entry of the user preferences, so every test starts from the same
        // stored state whichever test ran before it.
        PrefUtil.remove(AppHost.app(), "user", "user_json");
    }

    @Test
    @Config(shadows = StoreTest.FlavourResources.class)
    public void pickAddressListsSavedAddressesAndReturnsTheTappedOne() {
        // A build that delivers by area: the address is taken with the area serving its district (Huangpu).
        StoreTest.FlavourResources.integers.put(R.integer.business_product_main_show_area_mode, 1);
        // Both flavour values must be in place before the screen starts, because the shadow named
        // in @Config serves them from these static maps when the app reads its resources.
        StoreTest.FlavourResources.booleans.put(R.bool.fresh_lead_support, true);
        try {
            AppHost.signIn("13800000000");
            Activity pick = AppHost.start(new Intent(AppHost.app(), PickAddressActivity.class));
            AppHost.run(1000);
            // The click result is asserted so that a missing address fails here; the screen's
            // texts go into the failure message to show what was listed instead.
            assertTrue(AppHost.texts(pick).toString(), AppHost.click(pick, "1 Market Street"));
            AppHost.run(1000);
            // Tapping an address ends the picker, and the chosen Address comes back as the
            // serializable "address" extra of its result intent.
            assertTrue(pick.isFinishing());
            Address address = (Address) shadowOf(pick).getResultIntent().getSerializableExtra("address");
            assertEquals("Demo member", address.getName());
            assertEquals("ga2", CommonLibApp.getInstance().getRegionCode());
        } finally {
            // Cleared even when an assertion fails, since the maps are static and would otherwise
            // change the resources that every later test in the JVM sees.
            StoreTest.FlavourResources.integers.clear();
            StoreTest.FlavourResources.booleans.clear();
        }
    }

    @Test
    public void memberWithoutAddressesSeesNoAddressList() {
        // A second phone number, whose member is expected to hold no saved addresses in the
        // backend's data.
        AppHost.signIn("13900000002");
        Activity pick = AppHost.start(new Intent(AppHost.app(), PickAddressActivity.class));
        AppHost.run(1000);
        // With nothing to list, the address label is hidden and, unlike the tapped case above, the
        // picker stays open.
        assertEquals(View.GONE, pick.findViewById(R.id.my_address_label).getVisibility());
        assertFalse(pick.isFinishing());
    }

    @Test
    public void chooseCitySearchesTheCitiesAndReturnsTheChosenOne() {
        // Gson parses the two cities into GeoArea objects; the TypeToken keeps the List's element
        // type, which a plain class literal would lose to erasure.
        List<GeoArea> cities = new Gson().fromJson("[{\"objectId\":\"a1\",\"name\":\"Shanghai\",\"firstLetter\":\"S\"},"
                + "{\"objectId\":\"a2\",\"name\":\"Beijing\",\"firstLetter\":\"B\"}]", new TypeToken<List<GeoArea>>() { }.getType());
        // The list reaches the screen through a static setter, so it is set before the activity
        // starts.
        ChooseCityActivity.setCities(cities);
        Activity choose = AppHost.start(new Intent(AppHost.app(), ChooseCityActivity.class));
        EditText search = choose.findViewById(R.id.search);
        // "Bei" matches Beijing but not Shanghai, so the search should keep one of the two rows.
        search.setText("Bei");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.run(300);
        androidx.recyclerview.widget.RecyclerView results = choose.findViewById(R.id.recyclerview);
        assertEquals(1, results.getAdapter().getItemCount());
        // Clicking the single row finishes the chooser with the city as the "area" extra; a2 is
        // Beijing's objectId.
        results.getChildAt(0).performClick();
        assertTrue(choose.isFinishing());
        GeoArea area = (GeoArea) shadowOf(choose).getResultIntent().getSerializableExtra("area");
        assertEquals("a2", area.getObjectId());
    }

    @Test
    public void chooseCitySearchWithoutMatchesListsNoRows() {
        ChooseCityActivity.setCities(new Gson().<List<GeoArea>>fromJson("[{\"objectId\":\"a2\",\"name\":\"Beijing\",\"firstLetter\":\"B\"}]",
                new TypeToken<List<GeoArea>>() { }.getType()));
        Activity choose = AppHost.start(new Intent(AppHost.app(), ChooseCityActivity.class));
        EditText search = choose.findViewById(R.id.search);
        // The first search leaves one row on screen; the second, "Xian", matches nothing and must
        // remove that row rather than leave the earlier result showing.
        search.setText("Bei");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.run(300);
        search.setText("Xian");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.run(300);
        assertEquals(0, ((androidx.recyclerview.widget.RecyclerView) choose.findViewById(R.id.recyclerview)).getChildCount());
    }

    @Test
    public void chooseCityStillListsTheCitiesAfterARotation() {
        ChooseCityActivity.setCities(new Gson().<List<GeoArea>>fromJson("[{\"objectId\":\"a1\",\"name\":\"Shanghai\",\"firstLetter\":\"S\"}]",
                new TypeToken<List<GeoArea>>() { }.getType()));
        // setup() runs the activity to resumed and recreate() rebuilds it as a configuration
        // change does, so the new instance must still list the city.
        Activity choose = org.robolectric.Robolectric.buildActivity(ChooseCityActivity.class).setup().recreate().get();
        assertTrue(AppHost.texts(choose).toString(), AppHost.texts(choose).contains("Shanghai"));
    }

    @Test
    public void chooseCityOffersTheLastChoiceAsHistory() {
        List<GeoArea> cities = new Gson().fromJson("[{\"objectId\":\"a1\",\"name\":\"Shanghai\",\"firstLetter\":\"S\"},"
                + "{\"objectId\":\"a2\",\"name\":\"Beijing\",\"firstLetter\":\"B\"}]", new TypeToken<List<GeoArea>>() { }.getType());
        ChooseCityActivity.setCities(cities);
        Activity first = AppHost.start(new Intent(AppHost.app(), ChooseCityActivity.class));
        // Before any city has been chosen, the history block is hidden.
        assertEquals(View.GONE, first.findViewById(R.id.search_history_layout).getVisibility());
        EditText search = first.findViewById(R.id.search);
        search.setText("Bei");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.run(300);
        ((androidx.recyclerview.widget.RecyclerView) first.findViewById(R.id.recyclerview)).getChildAt(0).performClick();

        // The list is handed over again for the second screen, just as it was before the first
        // start.
        ChooseCityActivity.setCities(cities);
        Activity again = AppHost.start(new Intent(AppHost.app(), ChooseCityActivity.class));
        android.view.ViewGroup tags = again.findViewById(R.id.anl_history_tag);
        // The single tag is the Beijing choice made on the first screen; tapping it returns a2
        // without a search.
        assertEquals(1, tags.getChildCount());
        tags.getChildAt(0).performClick();
        assertEquals("a2", ((GeoArea) shadowOf(again).getResultIntent().getSerializableExtra("area")).getObjectId());
    }
}
