/*
 * Drives a paged shop list from three sort tabs, a pull-to-refresh layout and a one-shot location
 * fix. onCreateView wires the views, then asks for permission; whichever way that goes, the first
 * load starts through autoRefresh, which leads to refresh and then loadShops. loadShops picks one
 * of three API calls by sortType and hands them all the same callback. That callback replaces the
 * list or appends to it depending on the loadingMore flag set before the call. The totalCount from
 * the last response decides whether another page exists.
 */
package com.ixdelin.mobile.module.business.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapters.ShopListAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.base.BaseFragment;
import com.ixdelin.mobile.module.common.models.BusinessShop;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.PermissionUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;

import io.reactivex.functions.Consumer;

/**
 * The shop directory (module "bshop"): every shop of the mall, 15 a page, in the platform's order,
 * nearest first or most popular first. Pull to reload, scroll to the end for the next page; with
 * no shop the empty text shows. The phone is located first (when allowed): distances are from it.
 */
public class ShopListFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Used as the limit of every call; when loading more, the skip is the number of shops already
     * held, so the second page asks for skip 15, limit 15.
     */
    private static final int LIMIT = 15;

    /**
     * The adapter reads this same list, which is changed in place, so changes show after
     * notifyDataSetChanged.
     */
    private final ArrayList<BusinessShop> shops = new ArrayList<>();
    private ShopListAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View emptyView;
    /**
     * A tab's position in this array is the sortType value its click sets, so the order must match
     * the three branches of loadShops.
     */
    private TextView[] sortViews;
    /** 0 the platform's order, 1 nearest first, 2 most popular first. */
    private int sortType;
    /**
     * Set true just before a next-page call and read by the callback to choose appending over
     * replacing; cleared again on success and on failure.
     */
    private boolean loadingMore;
    /**
     * The server's total from the last successful response with results; while it is 0, a
     * load-more with an empty list ends at once with no more data.
     */
    private int totalCount;
    /**
     * Kept so onDestroyView can release it; stays null when permission was refused.
     */
    private AMapLocationClient locationClient;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mbusiness_fragment_shop_list, container, false);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.srl);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        emptyView = view.findViewById(R.id.shop_empty_view);
        sortViews = new TextView[]{(TextView) view.findViewById(R.id.tv_sort_def),
                (TextView) view.findViewById(R.id.tv_sort_distance), (TextView) view.findViewById(R.id.tv_sort_hot)};
        for (TextView sortView : sortViews) {
            sortView.setOnClickListener(this);
        }
        adapter = new ShopListAdapter(shops, getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                refresh();
            }

            @Override
            public void onLoadMore(RefreshLayout layout) {
                // For example, with 30 shops in total and 15 held, 15 < 30 so the next page loads
                // with skip 15; with 30 held the footer shows no more data and nothing is called.
                if (shops.size() < totalCount) {
                    loadingMore = true;
                    loadShops();
                } else {
                    layout.finishLoadMoreWithNoMoreData();
                }
            }
        });
        showSort();
        // The first load goes through autoRefresh on both paths. With permission it waits for the
        // location fix, so distance and popularity calls use the new position; without it the
        // previously stored position is used.
        PermissionUtils.requestPermission(this, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) {
                if (!granted) {
                    refreshLayout.autoRefresh();
                    return;
                }
                AMapLocationClientOption option = new AMapLocationClientOption();
                // A single fix, so the listener fires once and triggers one load.
                option.setOnceLocation(true);
                locationClient = new AMapLocationClient(getContext());
                locationClient.setLocationOption(option);
                locationClient.setLocationListener(new AMapLocationListener() {
                    @Override
                    public void onLocationChanged(AMapLocation location) {
                        // An error code of 0 means the fix succeeded; on any error the stored
                        // position is left as it was, but the list still loads.
                        if (location != null && location.getErrorCode() == 0) {
                            CommonLibApp.getInstance().setLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
                        }
                        // autoRefresh shows the refresh animation and fires onRefresh, which calls
                        // refresh().
                        refreshLayout.autoRefresh();
                    }
                });
                locationClient.startLocation();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (locationClient != null) {
            locationClient.onDestroy();
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < sortViews.length; i++) {
            // Clicking the tab that is already active does nothing; another tab switches sortType,
            // repaints the tabs and reloads from the first page.
            if (sortViews[i] == v && sortType != i) {
                sortType = i;
                showSort();
                refresh();
            }
        }
    }

    private void showSort() {
        // Only the tab whose index equals sortType is selected and highlighted; the rest get the
        // normal colour.
        for (int i = 0; i < sortViews.length; i++) {
            sortViews[i].setSelected(i == sortType);
            sortViews[i].setTextColor(getResources().getColor(i == sortType
                    ? R.color.text_color_high_light : R.color.r_color_major));
        }
    }

    /** Loads the first page again. */
    @Override
    public void refresh() {
        // Clearing loadingMore makes the callback replace the list; resetNoMoreData lets loading
        // more work again after an earlier no-more-data state.
        loadingMore = false;
        refreshLayout.resetNoMoreData();
        loadShops();
    }

    @Override
    public void onNetworkChanged(boolean connected) {
        // Reloads on reconnect only when nothing is shown, so a list already on screen is not
        // replaced.
        if (connected && shops.isEmpty()) {
            refresh();
        }
    }

    private void loadShops() {
        LatLng location = CommonLibApp.getInstance().getLatLng();
        // 0 for a fresh load, otherwise the number already held, e.g. 15 after the first page.
        int skip = loadingMore ? shops.size() : 0;
        if (sortType == 1) {
            // All three calls take the same arguments; only the endpoint differs.
            BusinessApiManager.getInstance().getShopsByDistance(location.latitude, location.longitude, skip, LIMIT, null, callback);
        } else if (sortType == 2) {
            BusinessApiManager.getInstance().getShopsByHot(location.latitude, location.longitude, skip, LIMIT, null, callback);
        } else {
            BusinessApiManager.getInstance().getShops(location.latitude, location.longitude, skip, LIMIT, null, callback);
        }
    }

    /**
     * One callback serves every load, so a response is handled according to loadingMore when it
     * arrives, not when its request was sent.
     */
    private final ApiCallbacks.ApiCallback<MaxResponse<BusinessShop>> callback = new ApiCallbacks.ApiCallback<MaxResponse<BusinessShop>>() {
        @Override
        public void onSuccess(MaxResponse<BusinessShop> response) {
            // A response that arrives after the fragment is detached is dropped, so no views are
            // touched.
            if (!isAdded()) {
                return;
            }
            // A first-page response clears the old shops before adding the new ones; the matching
            // finish call stops the refresh or the load-more animation.
            if (!loadingMore) {
                shops.clear();
                refreshLayout.finishRefresh(true);
            } else {
                refreshLayout.finishLoadMore(true);
            }
            // A null response or results list adds nothing and keeps the old totalCount; on a
            // first page the list stays empty and the empty text shows.
            if (response != null && response.getResults() != null) {
                shops.addAll(response.getResults());
                totalCount = response.getCount();
            }
            loadingMore = false;
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(shops.isEmpty() ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onFail(Throwable error) {
            if (!isAdded()) {
                return;
            }
            // Both finish calls are made because the failed call may have been a refresh or a
            // load-more; shops already held stay on screen.
            refreshLayout.finishRefresh(false);
            refreshLayout.finishLoadMore(false);
            loadingMore = false;
            emptyView.setVisibility(shops.isEmpty() ? View.VISIBLE : View.GONE);
        }
    };
}
