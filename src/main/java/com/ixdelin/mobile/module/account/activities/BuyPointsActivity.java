/*
 * Lists the point packages that can be bought. onCreate sets up the toolbar and views, then asks
 * AccountApi for the packages. The callback keeps only those with a switch value of 1; on success
 * or failure it then creates the list adapter and hides the progress bar, so the empty view shows
 * when nothing was kept. A matching result from a started activity is handed to the adapter.
 */
package com.ixdelin.mobile.module.account.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.account.AccountResource;
import com.ixdelin.mobile.module.account.adapters.BuyPointsAdapter;
import com.ixdelin.mobile.module.account.api.AccountApi;
import com.ixdelin.mobile.module.account.models.BuyPoint;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.MaxResponse;

import java.util.ArrayList;

public class BuyPointsActivity extends AccountBaseActivity {
    private ListView listView;
    private BuyPointsAdapter adapter;
    private View emptyView;
    private View progressBar;
    /**
     * Created empty in bindViews and filled only by the API callback, before the adapter wraps it.
     */
    private ArrayList<BuyPoint> points;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AccountResource.Layout.maccount_activity_buy_points);
        setupViewsAndLoadPoints();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 18 with RESULT_OK is passed on, and only once the adapter exists,
        // since it is created after the API call returns.
        if (resultCode == RESULT_OK && requestCode == 18 && adapter != null) {
            adapter.handleResult();
        }
    }

    private void setupViewsAndLoadPoints() {
        setupToolbar();
        bindViews();
        loadPoints();
    }

    private void bindViews() {
        points = new ArrayList<>();
        listView = (ListView) findViewById(AccountResource.Id.points_details_list);
        progressBar = findViewById(AccountResource.Id.progress_bar);
        emptyView = findViewById(AccountResource.Id.empty_view);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(AccountResource.Id.toolbar);
        toolbar.setTitle(AccountResource.String.activity_my_points_buy_points);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuyPointsActivity.this.finish();
            }
        });
    }

    private void setupAdapter() {
        adapter = new BuyPointsAdapter(this, points);
        listView.setAdapter(adapter);
        // The list shows emptyView whenever points has no entries, for example after a failed load
        // or when every package has its switch off.
        listView.setEmptyView(emptyView);
    }

    private void loadPoints() {
        AccountApi.getInstance().getBuyPoints(new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                handleResponse((MaxResponse<BuyPoint>) object);
            }

            @Override
            public void onFail(Throwable e) {
                // On failure the adapter is still built, over the empty list, so the empty view
                // replaces the progress bar.
                setupAdapter();
                progressBar.setVisibility(View.GONE);
            }

            public void handleResponse(MaxResponse<BuyPoint> response) {
                // only points whose switch is on are offered
                if (response != null && response.getResults() != null) {
                    for (BuyPoint point : response.getResults()) {
                        if (point.getSwitchs() == 1) {
                            points.add(point);
                        }
                    }
                }
                setupAdapter();
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
