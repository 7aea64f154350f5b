/*
 * Lists nearby shops on a search screen. It reads the device location once through the AMap client
 * and pages shop results from BusinessApiManager into a pull-to-refresh list. On create, if
 * location services are on and permission is granted, a one-shot fix triggers performSearch with
 * an empty query. Pull-to-refresh resets paging and reloads; load-more fetches the next page until
 * the exhausted flag is set. reloadResults uses the nearby listing when the keyword is empty and
 * the keyword search otherwise. The shared loading, page and exhausted fields decide whether a
 * reply replaces or extends the list, and the location client follows the activity's start, stop
 * and destroy.
 */
package com.ixdelin.mobile.module.business.activities;

import io.reactivex.functions.Consumer;
import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapters.ShopAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.activities.BaseSearchActivity;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.BusinessShop;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.ListUtils;
import com.ixdelin.mobile.module.common.utils.LocationUtils;
import com.ixdelin.mobile.module.common.utils.PermissionUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;

public class FeedRelateShopActivity extends BaseSearchActivity {
    private View layoutView;
    private RecyclerView recyclerView;
    private ShopAdapter shopAdapter;
    private View emptyLayout;
    private TextView emptyText;
    private LinearLayoutManager layoutManager;
    private SmartRefreshLayout refreshLayout;
    /**
     * Shared with shopAdapter, so handleResponse changes this list in place and then notifies the
     * adapter.
     */
    private ArrayList<BusinessShop> shops = new ArrayList<>();

    private AMapLocationClientOption locationOption;
    private AMapLocationClient locationClient;
    private Location lastLocation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchEditText.setHint(getString(R.string.pro_activity_search_hint));
        showViews();
    }

    @Override
    protected View createContentView() {
        // Inflated without a parent. The cart and layout-type views below are looked up on the
        // activity itself, not on this layout.
        layoutView = getLayoutInflater().inflate(R.layout.mbusiness_activity_shop_search, null);
        findViewById(R.id.cart_layout).setVisibility(View.GONE);
        findViewById(R.id.iv_layout_type).setVisibility(View.GONE);

        recyclerView = (RecyclerView) layoutView.findViewById(R.id.recycler_view);
        emptyText = (TextView) layoutView.findViewById(R.id.tv_text);
        emptyText.setText(getString(R.string.bbc_shop_search_empty));
        emptyLayout = layoutView.findViewById(R.id.layout_empty);
        emptyLayout.setVisibility(View.GONE);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        shopAdapter = new ShopAdapter(shops, this);
        recyclerView.setAdapter(shopAdapter);
        // Called after inflation because initData looks up the refresh layout inside layoutView.
        initData();
        return layoutView;
    }

    private void initData(){
        refreshLayout = (SmartRefreshLayout) layoutView.findViewById(R.id.refresh_layout);
        // Pull-to-refresh goes through initSearchBar, which resets paging, so the reply replaces
        // the list.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // 加载新数据
                initSearchBar();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // 加载更多
                if (!exhausted) {
                    // Setting loading tells handleResponse to append the page and finish the
                    // load-more indicator instead of clearing the list.
                    loading = true;
                    reloadResults();
                } else {
                    // Once exhausted, the footer shows the no-more-data state and no request is
                    // made.
                    refreshlayout.setNoMoreData(true);
                    refreshlayout.finishLoadMoreWithNoMoreData();
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load-more is re-checked on each scroll state change and is enabled only while
                // ListUtils.canLoadMore allows it.
                if (ListUtils.canLoadMore(recyclerView)) {
                    refreshLayout.setEnableLoadMore(true);
                } else {
                    refreshLayout.setEnableLoadMore(false);
                }
            }
        });
    }

    /**
     * Resets the paging state to a first-page load: offset 0, not appending, not exhausted.
     */
    private void initSearchBar(){
        refreshLayout.resetNoMoreData();
        refreshLayout.setNoMoreData(false);
        loading = false;
        page = 0;
        exhausted = false;
        reloadResults();
    }


    @Override
    protected ArrayList<String> loadSearchHistory() {
        return new ArrayList<>();
    }

    @Override
    protected void onQueryChanged(String newQuery) {

    }

    @Override
    protected void onSearch(String query) {

    }

    @Override
    protected void performSearch(String query) {
        // Clears any earlier no-more-data footer before the base class handles the new query.
        refreshLayout.resetNoMoreData();
        refreshLayout.setNoMoreData(false);
        super.performSearch(query);

    }

    @Override
    protected void reloadResults() {
        // Stays at 0,0 when there is no client or no known fix yet, for example before permission
        // is granted.
        double lat = 0;
        double lng = 0;
        if (locationClient != null && locationClient.getLastKnownLocation() != null) {
            lat = locationClient.getLastKnownLocation().getLatitude();
            lng = locationClient.getLastKnownLocation().getLongitude();
        }
        ApiCallbacks.ApiCallback apiCallback = new ApiCallbacks.ApiCallback(){

            @Override
            public void onSuccess(Object result) {
                handleResponse((MaxResponse<BusinessShop>) result);
            }

            public void handleResponse(MaxResponse<BusinessShop> response){
                // A refresh or new search (loading false) replaces the list; a load-more appends
                // to it and clears the flag.
                if (!loading) {
                    refreshLayout.finishRefresh(true);//传入false表示刷新失败
                    shops.clear();
                } else {
                    refreshLayout.finishLoadMore(true);
                    loading = false;
                }
                // A null or empty page marks the end without removing rows already shown.
                if (response == null
                        || response.getResults() == null
                        || response.getResults().isEmpty()) {
                    exhausted = true;
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    shops.addAll(response.getResults());
                    // page holds the number of items loaded so far, not a page index. For example,
                    // after two full pages of 10, page is 20.
                    page = shops.size();
                    // A short page means the end. For example, 7 results is fewer than the page
                    // size of 10, so no further request is made.
                    if (response.getResults().size() < 10) {
                        exhausted = true;
                    }
                }

                if (shops.isEmpty()) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }

                // Without a keyword the nearby listing stops at 30 items: after the third full
                // page shops.size() is 30 and exhausted is set.
                if (TextUtils.isEmpty(searchKeyword) && shops.size() >= 30) {
                    exhausted = true;
                }
                shopAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Throwable e) {

                // The empty view appears only if nothing has been loaded; rows already shown stay
                // visible after a failed request.
                if (shops.isEmpty()) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }

                // Both indicators are finished as failed, since either a refresh or a load-more
                // may have started this request.
                refreshLayout.finishLoadMore(false);
                refreshLayout.finishRefresh(false);
            }
        };

        if (TextUtils.isEmpty(searchKeyword)) {
            // The 10 passed here is the page size that the short-page check in handleResponse
            // compares against.
            BusinessApiManager.getInstance().getNearbyShops(lat, lng, page, 10, orderRule, apiCallback);
        } else {
            BusinessApiManager.getInstance().searchNearbyShops(lat, lng, searchKeyword, page, 10, apiCallback);
        }
    }

    @Override
    protected void onHotTagsEmpty() {

    }

    @Override
    protected void clearHistory() {

    }

    @Override
    protected void onSearchCleared() {
        // Hides both views and empties the list, then runs an empty-keyword search, which goes to
        // the nearby listing.
        emptyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        shops.clear();
        shopAdapter.notifyDataSetChanged();
        searchKeyword = "";
        performSearch("");
    }

    @SuppressLint("CheckResult")
    private void showViews() {
        // With location services off, no permission is requested, no location client is created
        // and no automatic search runs.
        if (!LocationUtils.isLocationEnabled(FeedRelateShopActivity.this)) {
            return;
        }

        PermissionUtils.requestPermission(FeedRelateShopActivity.this, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) {
                if (granted) {
                    // The location request starts only after permission is granted.
                    showHistory();
                }
            }
        });


    }

    /**
     * Creates the client and a one-shot, high-accuracy option only once. The listener stores the
     * fix app-wide and then runs an empty search, whose reloadResults reads the coordinates from
     * getLastKnownLocation.
     */
    private void showHistory() {
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
        }
        if (locationOption == null) {
            locationOption = new AMapLocationClientOption();
            locationOption.setOnceLocation(true);
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        }
        locationClient.setLocationOption(locationOption);

        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    ToastUtils2.log("======aMapLocation===" + aMapLocation.getAddress() +
                            "======Altitude========" + aMapLocation.getAltitude() +
                            "======Latitude========" + aMapLocation.getLatitude());
                    // A failure while storing the coordinates is only printed, and the search
                    // below still runs.
                    try {
                        lastLocation = aMapLocation;
                        double latitude = aMapLocation.getLatitude();
                        double longitude = aMapLocation.getLongitude();
                        LatLng latLng = new LatLng(latitude, longitude);
                        CommonLibApp.getInstance().setLatLng(latLng);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    FeedRelateShopActivity.this.performSearch("");
                }
            }
        });
        locationClient.startLocation();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The client may be null here because it is created only after location is enabled and
        // permission is granted.
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (locationClient != null) {
            // Restarting requests a fix again, and a new fix reruns the empty search through the
            // listener.
            locationClient.startLocation();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationClient != null) {
            // Releases the location client when the activity is destroyed.
            locationClient.onDestroy();

        }

    }
}
