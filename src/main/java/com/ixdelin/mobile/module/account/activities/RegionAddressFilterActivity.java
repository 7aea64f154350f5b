/*
 * Shows the region areas a user can filter by, as a list with a synthetic "all" entry first.
 * onCreate builds the views and hands the shared regionAreas list to the adapter, then loadRegions
 * asks AccountApi for the areas. The success path runs handleRegions and then addRegions, which
 * fill that list in place and notify the adapter. Every area's display name comes from the local
 * district database, looked up by zone code. The progress bar is shown during the request, and the
 * empty view is shown when the request fails or returns no areas.
 */
package com.ixdelin.mobile.module.account.activities;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.account.AccountResource;
import com.ixdelin.mobile.module.account.adapters.RegionAreaAdapter;
import com.ixdelin.mobile.module.account.api.AccountApi;
import com.ixdelin.mobile.module.account.models.RegionArea;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.utils.DistrictDbHelper;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.MaxResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择区域
 */
public class RegionAddressFilterActivity extends AccountBaseActivity {

    private RecyclerView recyclerView;
    private RegionAreaAdapter adapter;
    private View progressBar;
    private View emptyView;
    /**
     * The adapter holds this same list instance, so it must be changed in place (clear/add) and
     * never reassigned, or the adapter would keep showing the old list.
     */
    private List<RegionArea> regionAreas = new ArrayList<>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AccountResource.Layout.morder_activity_region_address_filter);
        setupToolbar();

        progressBar = findViewById(AccountResource.Id.progress_bar);
        emptyView = findViewById(AccountResource.Id.tv_empty);
        recyclerView = findViewById(AccountResource.Id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RegionAreaAdapter(this, regionAreas);
        recyclerView.setAdapter(adapter);
        // Runs only after the adapter exists, because both result paths call into the adapter or
        // views set up above.
        loadRegions();
    }

    private void loadRegions(){
        progressBar.setVisibility(View.VISIBLE);
        // Emptied before each request so the list holds only the entries built from this response.
        regionAreas.clear();
        AccountApi.getInstance().getRegionAreas(new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                // Unchecked cast: getRegionAreas must deliver a MaxResponse of RegionArea,
                // otherwise this throws ClassCastException on the callback.
                handleRegions((MaxResponse<RegionArea>) response);
            }

            @Override
            public void onFail(Throwable error) {
                // On failure the list stays empty, so the empty view replaces it and the error is
                // shown as a toast.
                progressBar.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                ToastUtils2.showError(RegionAddressFilterActivity.this, error);
            }
        });
    }

    private void handleRegions(MaxResponse<RegionArea> response){
        // A null response or null result list only hides the progress bar; the empty view is not
        // shown and the adapter is not notified.
        if(response != null && response.getResults() != null){
            addRegions(response.getResults());
        }
        progressBar.setVisibility(View.GONE);
    }

    private void addRegions(List<RegionArea> regions){
        // An empty result gets no "all" entry; the list stays empty and the empty view is shown.
        if(regions.isEmpty()){
            emptyView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
            return;
        }

        // The "all" entry uses zone code 0 and goes first. For example, a response of two areas
        // yields three rows, with "all" at position 0.
        RegionArea regionAll = new RegionArea();
        regionAll.setZoneCode(0);
        regionAll.setZoneName(getString(AccountResource.String.activity_txt_all));
        regionAreas.add(regionAll);

        SQLiteDatabase db = DistrictDbHelper.getInstance(this).getDatabase();
        for(RegionArea area : regions) {
            // The name sent by the server is overwritten by the local lookup, keyed on the decimal
            // string of the zone code.
            area.setZoneName(DistrictDbHelper.getZoneName(db, String.valueOf(area.getZoneCode())));
            regionAreas.add(area);
        }

        adapter.notifyDataSetChanged();
    }
    
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(AccountResource.Id.toolbar);
        toolbar.setTitle(AccountResource.String.region_agent_order_list_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
