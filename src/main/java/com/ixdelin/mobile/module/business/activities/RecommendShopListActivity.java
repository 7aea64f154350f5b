/*
 * Shows a list of shops loaded from either the reserve-area request or the mall-area request,
 * chosen by the "is_reserve" extra. initViews creates the shops list, starts the first load and
 * binds the list to a ShopListAdapter. Each load callback refills that same list in place and
 * notifies the adapter. Three sort labels change sortType and reload. For mall requests, a
 * callback whose sort type is no longer current is ignored, so a slow earlier response cannot
 * overwrite a newer one.
 */
package com.ixdelin.mobile.module.business.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.adapters.ShopListAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.business.models.MallArea;
import com.ixdelin.mobile.module.business.models.ReserveArea;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.BusinessShop;
import com.ixdelin.mobile.module.common.utils.DebugLog;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import java.util.ArrayList;

public class RecommendShopListActivity extends BaseBusinessActivity {

    private Context context;
    private String title;
    private boolean isReserve;
    private ArrayList<BusinessShop> shops;
    private ShopListAdapter shopAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BusinessResource.LayoutIds.mbusiness_activity_recommend_shop_list);
        initViews();
    }

    private void initViews() {
        DebugLog.log("display");
        context = this;
        title = getIntent().getStringExtra("title");
        isReserve = getIntent().getBooleanExtra("is_reserve", false);

        // shops is created once and never replaced, because the adapter built below receives this
        // list and later loads refill it in place.
        if (shops == null) {
            shops = new ArrayList<>();
        }
        if (shops.isEmpty()) {
            // The load starts before shopAdapter exists; its callbacks use shopAdapter, so they
            // rely on arriving after initViews has finished.
            loadShops();
        }
        initToolbar();
        initSortViews();

        RecyclerView recyclerView = (RecyclerView) findViewById(BusinessResource.ViewIds.recycler_view);
        shopAdapter = new ShopListAdapter(shops, context);
        recyclerView.setAdapter(shopAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    View dividerView;
    TextView defaultSortView;
    TextView distanceSortView;
    TextView hotSortView;
    // 0: default, 1: distance, 2: popularity
    private int sortType = 0;

    private void initSortViews() {
        dividerView = findViewById(BusinessResource.ViewIds.divider_view_mall_sort);
        defaultSortView = (TextView) findViewById(BusinessResource.ViewIds.tv_sort_def);
        distanceSortView = (TextView) findViewById(BusinessResource.ViewIds.tv_sort_distance);
        hotSortView = (TextView) findViewById(BusinessResource.ViewIds.tv_sort_hot);
        defaultSortView.setTextColor(context.getResources().getColor(BusinessResource.ColorIds.text_color_high_light));
        distanceSortView.setTextColor(context.getResources().getColor(BusinessResource.ColorIds.r_color_major));
        hotSortView.setTextColor(context.getResources().getColor(BusinessResource.ColorIds.r_color_major));
        // Resets to the default sort, matching the default label highlighted just above.
        sortType = 0;
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three labels go back to the normal color first, then only the tapped one is
                // highlighted.
                defaultSortView.setTextColor(context.getResources().getColor(BusinessResource.ColorIds.r_color_major));
                distanceSortView.setTextColor(context.getResources().getColor(BusinessResource.ColorIds.r_color_major));
                hotSortView.setTextColor(context.getResources().getColor(BusinessResource.ColorIds.r_color_major));

                int i = v.getId();
                if (i == BusinessResource.ViewIds.tv_sort_def) {
                    // Tapping the sort that is already active only re-highlights its label and
                    // does not reload.
                    if (sortType != 0) {
                        sortType = 0;
                        loadShops();
                    }
                    defaultSortView.setTextColor(context.getResources().getColor(BusinessResource.ColorIds.text_color_high_light));

                } else if (i == BusinessResource.ViewIds.tv_sort_distance) {
                    if (sortType != 1) {
                        sortType = 1;
                        loadShops();
                    }
                    distanceSortView.setTextColor(context.getResources().getColor(BusinessResource.ColorIds.text_color_high_light));

                } else if (i == BusinessResource.ViewIds.tv_sort_hot) {
                    if (sortType != 2) {
                        sortType = 2;
                        loadShops();
                    }
                    hotSortView.setTextColor(context.getResources().getColor(BusinessResource.ColorIds.text_color_high_light));

                }
            }
        };
        defaultSortView.setOnClickListener(listener);
        distanceSortView.setOnClickListener(listener);
        hotSortView.setOnClickListener(listener);
        dividerView.setVisibility(View.VISIBLE);
    }

    private void loadShops() {
        // The reserve request takes no sort argument, so sort taps in this mode repeat the same
        // request.
        if (isReserve) {
            BusinessApiManager.getInstance().getReserveArea(new ApiCallbacks.ApiCallback<ReserveArea>() {
                @Override
                public void onSuccess(ReserveArea model) {
                    showReserveShops(model);
                }

                @Override
                public void onFail(Throwable error) {
                    // A failed load only shows a toast; the list keeps whatever it showed before.
                    ToastUtils2.showToast(context, error);
                }

                public void showReserveShops(ReserveArea model) {
                    // A missing or empty result returns early, so the shops already on screen stay
                    // instead of being cleared.
                    if (model == null || model.getResult() == null || model.getResult().getMallAreaResults() == null
                            || model.getResult().getMallAreaResults().isEmpty()) {
                        return;
                    }

                    shops.clear();
                    shops.addAll(model.getResult().getMallAreaResults());
                    shopAdapter.notifyDataSetChanged();
                }
            });
        } else {
            // The sort type is captured at request time; for example, tapping distance and then
            // popularity sends requests for 1 and 2, and if the reply for 1 arrives after sortType
            // became 2, it is dropped.
            final int requestedSortType = sortType;
            BusinessApiManager.getInstance().getMallArea(false, requestedSortType, new ApiCallbacks.ApiCallback<MallArea>() {
                @Override
                public void onSuccess(MallArea model) {
                    if (requestedSortType != sortType) {
                        return;
                    }
                    showMallShops(model);
                }

                @Override
                public void onFail(Throwable error) {
                    ToastUtils2.showToast(context, error);
                }

                public void showMallShops(MallArea model) {
                    if (model == null || model.getMalls() == null || model.getMalls().isEmpty()) {
                        return;
                    }

                    // Clearing and refilling keeps the list passed to the adapter as the same
                    // object, so notifyDataSetChanged is enough to redraw it.
                    shops.clear();
                    shops.addAll(model.getMalls());
                    shopAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(BusinessResource.ViewIds.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
