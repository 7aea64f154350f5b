/*
 * Search screen for reservable areas and items, built on SearchActivity with its cart and layout
 * toggle hidden. When the resource flag allows distance and device location is on, it asks for
 * location permission and takes a one-shot AMap fix into latitude and longitude, which later
 * requests pass to the server. loadMoreResults pages area results by 15 into searchResult, using
 * offset and the requesting and noMoreData flags. loadItems fills items in pages of 15, either
 * from one store in reserve mode or from the mall-wide item search. History and page persistence
 * go through SearchHistoryHelper, and onDestroy releases the location client.
 */
package com.ixdelin.mobile.module.business.activities;

import io.reactivex.functions.Consumer;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;


import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapters.ReserveSearchAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.business.models.ReserveArea;
import com.ixdelin.mobile.module.business.utils.SearchHistoryHelper;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.utils.LocationUtils;
import com.ixdelin.mobile.module.common.utils.PermissionUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.reverse.api.ReserveApiManager;
import com.ixdelin.mobile.module.reverse.model.ReserveItem;

import java.util.ArrayList;

/**
 * 预约搜索界面
 */
public class ReserveSearchActivity extends SearchActivity {

    /**
     * Created lazily on the first startLocation call and released in onDestroy.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    /**
     * Stays 0.0 until a successful fix arrives, so any search sent before then carries zero
     * coordinates.
     */
    private double latitude;
    private double longitude;
    /**
     * Set only when the distance flag is on and location is enabled; it also selects the ordering
     * in loadItems.
     */
    private boolean showDistance;
    /**
     * Guards loadMoreResults against overlapping area requests and is cleared in every callback
     * path.
     */
    private boolean requesting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchInput.setHint(getString(R.string.pro_activity_search_hint));

        cartView.setVisibility(View.GONE);
        findViewById(R.id.cart_layout).setVisibility(View.GONE);
        findViewById(R.id.iv_layout_type).setVisibility(View.INVISIBLE);

        if (getResources().getBoolean(com.ixdelin.mobile.module.reverse.R.bool.showDistanceField)) {
            if (LocationUtils.isLocationEnabled(this)) {
                showDistance = true;
                // Permission is asked only after the location services check passes, so with
                // location off no fix is taken and distance stays off.
                requestLocationPermission();
            }
        }
    }

    @SuppressLint("CheckResult")
    protected void requestLocationPermission() {
        PermissionUtils.requestLocationPermission(this, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) {
                if (granted) {
                    startLocation();
                } else {
                    // On denial the user is sent to this app's system settings page, where the
                    // permission can be granted by hand.
                    Uri packageUri = Uri.fromParts("package", getPackageName(), null);
                    Intent permissionIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
                    startActivity(permissionIntent);
                }
            }
        });
    }

    private void startLocation() {
        // The client and its options are built once, and later calls only restart it.
        if (locationClient == null) {
            locationOption = new AMapLocationClientOption();
            // One-shot mode returns a single fix, preferring the most recent one, with address
            // data included.
            locationOption.setOnceLocation(true);
            locationOption.setOnceLocationLatest(true);
            locationOption.setNeedAddress(true);

            locationClient = new AMapLocationClient(this);
            locationClient.setLocationOption(locationOption);
            AMapLocationListener locationListener = new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    ToastUtils2.log("onLocationChanged : " + aMapLocation);
                    // Only a fix with error code 0 updates the coordinates, so a failed attempt
                    // keeps the earlier values.
                    if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                        latitude = aMapLocation.getLatitude();
                        longitude = aMapLocation.getLongitude();
                    }
                }
            };
            locationClient.setLocationListener(locationListener);
        }
        locationClient.startLocation();
    }

    @Override
    protected void createAdapter() {
        adapter = new ReserveSearchAdapter(this, items);
    }

    @Override
    protected ArrayList<String> loadSearchHistory() {
        return SearchHistoryHelper.load(this);
    }

    @Override
    protected void saveSearchHistory(String words) {
        SearchHistoryHelper.save(this, words);
    }

    @Override
    protected void clearSearchHistory() {
        SearchHistoryHelper.clear(this);
    }

    @Override
    protected void restorePage() {
        page = SearchHistoryHelper.getPage(this);
    }

    @Override
    protected void savePage() {
        SearchHistoryHelper.savePage(this, page);
    }

    @Override
    protected void loadMoreResults() {
        // Offset 0 marks a new search, so the previous result list is emptied before the first
        // page is requested.
        if (offset == 0 && searchResult != null) {
            searchResult.getResult().getSearchPageBottomResults().clear();
        }
        if (noMoreData || requesting) {
            return;
        }

        requesting = true;
        // Requests up to 15 areas starting at offset, passing the current coordinates.
        BusinessApiManager.getInstance().searchAreas(2, CommonLibApp.getInstance().getMallId(), offset, 15, latitude, longitude, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                handleResult((ReserveArea) response);
            }

            public void handleResult(ReserveArea result) {
                if (result != null && result.getResult() != null && result.getResult().getSearchPageBottomResults() != null) {
                    // The first reply becomes the model; later replies either append, for a
                    // load-more, or replace its list, for a refresh, so the adapter keeps one
                    // object.
                    if (searchResult == null) {
                        searchResult = result;
                    } else {
                        if (loadingMore) {
                            refreshLayout.finishLoadMore(true);
                            searchResult.getResult().getSearchPageBottomResults().addAll(result.getResult().getSearchPageBottomResults());
                        } else {
                            refreshLayout.finishRefresh(true);
                            searchResult.getResult().getSearchPageBottomResults().clear();
                            searchResult.getResult().getSearchPageBottomResults().addAll(result.getResult().getSearchPageBottomResults());
                        }
                        loadingMore = false;
                    }

                    adapter.setReserveArea(searchResult);
                    adapter.notifyDataSetChanged();

                    // Paging stops on a short page or when the list reaches the server count; for
                    // example, with count 30 two full pages reach 30 and stop without an extra
                    // empty request.
                    if (result.getResult().getSearchPageBottomResults().size() < 15 ||
                            result.getResult().getCount() == searchResult.getResult().getSearchPageBottomResults().size()) {
                        noMoreData = true;
                    }

                    // The next offset is the number of results held, for example 15 after one full
                    // page.
                    offset = searchResult.getResult().getSearchPageBottomResults().size();
                } else {
                    // A reply without a result list ends paging and closes both refresh indicators
                    // as failed.
                    noMoreData = true;
                    refreshLayout.finishLoadMore(false);
                    refreshLayout.finishRefresh(false);
                }
                requesting = false;
            }

            @Override
            public void onFail(Throwable error) {
                // On failure the flags are reset so a later scroll or refresh can retry from the
                // same offset.
                loadingMore = false;
                requesting = false;
                refreshLayout.finishLoadMore(false);
                refreshLayout.finishRefresh(false);
            }
        });
    }

    @Override
    public void loadItems() {
        if (reserveMode) {
            // Reserve mode lists one store's items in a category, 15 at a time from listOffset,
            // ordered by "-createdAt".
            ReserveApiManager.getInstance().fetchItems(storeId, 15, listOffset, categoryId, "-createdAt", new ApiCallbacks.ApiCallback() {
                @Override
                public void onSuccess(Object response) {
                    handleResponse((MaxResponse<ReserveItem>) response);
                }

                public void handleResponse(MaxResponse<ReserveItem> response) {
                    // The total is taken from the first response that arrives while it is still
                    // zero.
                    if (totalCount == 0 && response != null) {
                        totalCount = response.getCount();
                    }
                    // When refreshing is false the page replaces items and ends the refresh
                    // indicator; when true it is appended, ends the load-more indicator and resets
                    // the flag.
                    if (!refreshing) {
                        refreshLayout.finishRefresh(true);
                        items.clear();
                    } else {
                        refreshLayout.finishLoadMore(true);
                        refreshing = false;
                    }
                    if (response != null && response.getResults() != null && response.getResults().size() > 0) {
                        items.addAll(response.getResults());
                        // For example, 15 items followed by a page of 7 gives listOffset 22 and
                        // marks everything loaded.
                        listOffset = items.size();
                        if (response.getResults().size() < 15) {
                            allLoaded = true;
                        }
                    } else {
                        // An empty or missing page also counts as the end of the list.
                        allLoaded = true;
                    }
                    refreshList();
                    loadingView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onFail(Throwable error) {
                    // A failed request empties the list and marks it fully loaded, so no further
                    // pages are asked for.
                    items.clear();
                    refreshList();
                    loadingView.setVisibility(View.INVISIBLE);
                    allLoaded = true;
                    refreshLayout.finishLoadMore(false);
                    refreshLayout.finishRefresh(false);
                }
            });
        } else {
            String orderField;
            // With distance shown no order field is sent; otherwise items are ordered by
            // "-createdAt".
            if (showDistance) {
                orderField = "";
            } else {
                orderField = "-createdAt";
            }
            // The mall-wide search sends the current coordinates along with category, offset and
            // page size.
            BusinessApiManager.getInstance().searchItems(categoryId, CommonLibApp.getInstance().getMallId(), listOffset, 15, orderField, latitude, longitude, new ApiCallbacks.ApiCallback() {
                @Override
                public void onSuccess(Object response) {
                    handleResponse((MaxResponse<ReserveItem>) response);
                }

                public void handleResponse(MaxResponse<ReserveItem> response) {
                    if (totalCount == 0 && response != null) {
                        totalCount = response.getCount();
                    }
                    if (!refreshing) {
                        refreshLayout.finishRefresh(true);
                        items.clear();
                    } else {
                        refreshLayout.finishLoadMore(true);
                        refreshing = false;
                    }
                    if (response != null && response.getResults() != null && response.getResults().size() > 0) {
                        items.addAll(response.getResults());
                        // listOffset follows the number of items held, so the next call continues
                        // after the last one.
                        listOffset = items.size();
                        if (response.getResults().size() < 15) {
                            allLoaded = true;
                        }
                    } else {
                        allLoaded = true;
                    }
                    refreshList();
                    loadingView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onFail(Throwable error) {
                    items.clear();
                    refreshList();
                    loadingView.setVisibility(View.INVISIBLE);
                    allLoaded = true;
                    refreshLayout.finishLoadMore(false);
                    refreshLayout.finishRefresh(false);
                }
            });
        }
    }

    @Override
    protected void hideProgress() {
        super.hideProgress();
        // Also hides this screen's loading view, which the base progress handling does not cover
        // here.
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        // The client is stopped and destroyed before super.onDestroy, and the field is nulled so a
        // later startLocation would build a new one.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
        super.onDestroy();
    }
}
