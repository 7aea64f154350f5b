/*
 * Lists the pickup points of a mall for the user to choose one, sorted or filtered by coordinates
 * that come from the intent when an address id is given and from the app's current location
 * otherwise. A search button opens a keyword search screen whose result reloads the list. Choosing
 * a point returns it, with the "position" extra echoed back as "orderPosition", under RESULT_OK
 * and closes the screen. An empty view appears whenever a load leaves the list empty.
 */
package com.ixdelin.mobile.module.business.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.adapters.DeliveryPointAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.business.models.DeliveryPoint;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.activities.DeliveryPointSearchActivity;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.widget.SpaceItemDecoration;

import java.util.ArrayList;

public class DeliveryPointActivity extends BaseBusinessActivity {

    private RecyclerView recyclerView;
    private DeliveryPointAdapter adapter;
    private String selectedId;
    /**
     * Index passed in by the caller and sent back unchanged with the chosen point, so the caller
     * knows which entry the point belongs to.
     */
    private int position;
    private ArrayList<DeliveryPoint> points;
    private String mallId;
    private String addressId;
    private double latitude;
    private double longitude;
    /**
     * Shown only when the list is empty after a load finishes, whether it succeeded or failed.
     */
    private TextView emptyView;
    // 搜索关键词
    private String searchKeyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BusinessResource.LayoutIds.mbusiness_activity_delivery_point);
        readExtrasAndInitViews();
    }

    private void readExtrasAndInitViews() {
        addressId = getIntent().getStringExtra("address_id");
        // With an address id the caller's coordinates are used, defaulting to 0 when missing;
        // without one the app's stored location is used.
        if (!TextUtils.isEmpty(addressId)) {
            latitude = getIntent().getDoubleExtra("intent_key_latitude", 0);
            longitude = getIntent().getDoubleExtra("intent_key_longitude", 0);
        } else {
            latitude = CommonLibApp.getInstance().getLatLng().latitude;
            longitude = CommonLibApp.getInstance().getLatLng().longitude;
        }
        selectedId = getIntent().getStringExtra("selected_id");
        position = getIntent().getIntExtra("position", 0);
        mallId = getIntent().getStringExtra("mall_id");
        setupToolbar();

        recyclerView = (RecyclerView) findViewById(BusinessResource.ViewIds.recycler_view);
        if (points == null) {
            points = new ArrayList<>();
        }
        if (points.isEmpty()) {
            loadPoints();
        }

        // The adapter wraps the same list object that loadPoints refills, so a reload only needs
        // notifyDataSetChanged.
        adapter = new DeliveryPointAdapter(points, new DeliveryPointAdapter.OnPointSelectListener() {
            @Override
            public void onPointSelected(DeliveryPoint point) {
                Intent intent = new Intent();
                intent.putExtra("point", point);
                intent.putExtra("orderPosition", position);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        adapter.setSelectedId(selectedId);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, 1, 0));

        emptyView = (TextView) findViewById(BusinessResource.ViewIds.empty);
        emptyView.setText(BusinessResource.StringIds.activity_delivery_point_empty);
        emptyView.setVisibility(View.GONE);
        emptyView.setCompoundDrawablesWithIntrinsicBounds(0, BusinessResource.ImageIds.ic_site_empty, 0, 0);
        emptyView.setCompoundDrawablePadding(DensityUtils.dpToPx(this, 24));
    }

    private void loadPoints() {
        BusinessApiManager.getInstance().loadDeliveryPoints(mallId, 0, 1000, addressId, searchKeyword, latitude, longitude, new ApiCallbacks.ApiCallback<MaxResponse<DeliveryPoint>>() {
            @Override
            public void onSuccess(MaxResponse<DeliveryPoint> response) {
                // A null response or result list keeps the current points rather than clearing
                // them.
                if (response != null && response.getResults() != null) {
                    points.clear();
                    points.addAll(response.getResults());
                    adapter.notifyDataSetChanged();
                }
                updateEmptyView();
            }

            @Override
            public void onFail(Throwable ex) {
                updateEmptyView();
            }
        });
    }

    private void updateEmptyView() {
        if (points.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(BusinessResource.ViewIds.toolbar);
        TextView title = (TextView) toolbar.findViewById(BusinessResource.ViewIds.title);
        title.setText(BusinessResource.StringIds.activity_delivery_point_title);
        toolbar.findViewById(BusinessResource.ViewIds.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 搜索自提点
                startActivityForResult(new Intent(DeliveryPointActivity.this, DeliveryPointSearchActivity.class), 1);
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A keyword returned by the search screen reloads the list filtered by it; any other
        // result, including a cancelled search, clears the keyword and reloads the full list.
        if (resultCode == RESULT_OK && requestCode == 1) {
            searchKeyword = data.getExtras().getString("intent_key_result_txt");
            loadPoints();
        } else {
            searchKeyword = "";
            loadPoints();
        }
    }
}
