/*
 * Shows a paged, pull-to-refresh list of shops for one shop id taken from the launching intent,
 * sortable by default order, distance or popularity. onCreate reads the extras and builds the
 * toolbar, list and refresh layout, which starts an automatic refresh. It then asks for location
 * permission, and a grant starts a location fix and reloads the first page. Every request goes
 * through loadShops, which tags it with a sequence number so only the newest reply reaches
 * shopCallback; that handler either replaces the list or appends a page. refreshData resets the
 * paging state (shopOffset, totalCount, loadingMore) before a new first-page load.
 */
package com.ixdelin.mobile.module.business.activities;

import io.reactivex.functions.Consumer;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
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
import com.ixdelin.mobile.module.common.models.BusinessShop;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.ListUtils;
import com.ixdelin.mobile.module.common.utils.PermissionUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;

public class ShopSelfListActivity extends BaseBusinessActivity implements View.OnClickListener {
    private Context context;
    private RecyclerView shopRecyclerView;
    private TextView sortDefView, sortDistanceView, emptyView, sortHotView;
    private SmartRefreshLayout refreshLayout;
    private ShopListAdapter adapter;
    private ArrayList<BusinessShop> shops = new ArrayList<>();
    /**
     * Offset sent with the next page request; after a successful non-empty page it equals the
     * number of shops held, and refreshData puts it back to 0.
     */
    private int shopOffset;
    /**
     * Page size sent with every request, whatever the sort.
     */
    public static final int LIMIT = 15;
    //当是否正在请求网络
    private boolean requesting = false;
    /**
     * Incremented for each request sent; a reply is passed on only if the number captured for it
     * still equals this field, so replies to superseded requests are dropped.
     */
    private int requestSeq;
    /**
     * Total reported by the server for the current sort; load-more asks for another page only
     * while fewer shops than this are held.
     */
    private int totalCount;
    /**
     * True while the pending request appends a page, false while it replaces the whole list; each
     * reply handled resets it to false.
     */
    private boolean loadingMore;
    //当前经纬度点
    private Location lastLocation;
    private LinearLayoutManager layoutManager;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    /**
     * Shared reply handler, reached only through the sequence-checked wrapper built in loadShops.
     */
    private ApiCallbacks.ApiCallback<MaxResponse<BusinessShop>> shopCallback = new ApiCallbacks.ApiCallback<MaxResponse<BusinessShop>>() {
        @Override
        public void onSuccess(MaxResponse<BusinessShop> response) {
            if (!loadingMore) {
                refreshLayout.finishRefresh(true);
                // On a first page the total is taken even when the results are empty, and the list
                // is replaced rather than merged.
                totalCount = response.getCount();
                shops.clear();
                if (response.getResults() != null && !response.getResults().isEmpty()) {
                    shops.addAll(response.getResults());
                    // Example: total 40, page size 15; a refresh holds 15 with offset 15, two
                    // load-mores bring 30 then 40, and the next pull sees 40 is not below 40 and
                    // shows the no-more-data footer.
                    shopOffset = shops.size();
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    shopRecyclerView.setVisibility(View.GONE);
                }
            } else {
                refreshLayout.finishLoadMore(true);
                // An empty appended page leaves totalCount and shopOffset as they were.
                if (response.getResults() != null && response.getResults().size() > 0) {
                    totalCount = response.getCount();
                    shops.addAll(response.getResults());
                    shopOffset = shops.size();
                }
            }
            loadingMore = false;
            adapter.notifyDataSetChanged();
            requesting = false;
        }

        @Override
        public void onFail(Throwable e) {
            // A failed first page clears the list and shows the empty view, while a failed
            // load-more keeps the shops already shown.
            if (!loadingMore) {
                shops.clear();
                shopRecyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
            loadingMore = false;
            // Both finish calls are made because either kind of request may be the one that
            // failed; the toast appears only when a network is available, so offline failures stay
            // silent.
            refreshLayout.finishLoadMore(false);
            refreshLayout.finishRefresh(false);
            if (isNetworkAvailable()) {
                ToastUtils2.showToast(context, getString(R.string.server_error));
            }
            adapter.notifyDataSetChanged();
            requesting = false;
        }
    };
    //排序方式：0默认，1距离，2热度
    private int sortType = 0;
    /**
     * Shop id sent with every list request.
     */
    private String shopId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_shop_self_list);
        initData();
        // Runs after initData so the views exist; the automatic refresh started in initRefresh may
        // already be in flight, and the reload after a permission grant supersedes it through
        // requestSeq.
        checkLocationPermission();

    }

    private void initData() {
        //店铺ID
        if (TextUtils.isEmpty(getIntent().getExtras().getString("id"))) {
            shopId = getIntent().getExtras().getInt("id", 0) + "";
        } else {
            shopId = getIntent().getExtras().getString("id");

        }
        this.context = this;
        initToolbar();
        initViews();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShopSelfListActivity.this.finish();
            }
        });
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        ImageButton searchBtn = (ImageButton) toolbar.findViewById(R.id.search);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shopSearchIntent = new Intent(context, ShopSearchActivity.class);
                startActivity(shopSearchIntent);
            }
        });
        // The screen title comes from the "title" extra of the launching intent.
        title.setText(getIntent().getExtras().getString("title"));
    }

    private void initViews() {
        sortDefView = (TextView) findViewById(R.id.tv_sort_def);
        sortDistanceView = (TextView) findViewById(R.id.tv_sort_distance);
        sortHotView = (TextView) findViewById(R.id.tv_sort_hot);
        shopRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_shop);
        emptyView = (TextView) findViewById(R.id.shop_empty_view);
        sortDefView.setOnClickListener(this);
        sortDistanceView.setOnClickListener(this);
        sortHotView.setOnClickListener(this);
        layoutManager = new LinearLayoutManager(this);
        shopRecyclerView .setHasFixedSize(true);
       shopRecyclerView .setLayoutManager(layoutManager);
        adapter = new ShopListAdapter(shops, this);
       shopRecyclerView .setAdapter(adapter);
        initRefresh();
    }

    private void initRefresh() {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        updateSortColors();
        refreshLayout.autoRefresh();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Stops paging once every shop reported by the server is held, marking the footer
                // as having no more data.
                if (shops.size() < totalCount) {
                    loadingMore = true;
                    loadShops();
                } else {
                    refreshLayout.setNoMoreData(true);
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });
        shopRecyclerView .addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false only when the list cannot move further down, so
                // load-more is enabled at the bottom and disabled elsewhere.
                if (!recyclerView.canScrollVertically(1)) {
                    refreshLayout.setEnableLoadMore(true);
                } else {
                    refreshLayout.setEnableLoadMore(false);
                }
            }
        });
    }

    private void updateSortColors() {
        sortDefView.setTextColor(context.getResources().getColor(R.color.r_color_major));
        sortDistanceView.setTextColor(context.getResources().getColor(R.color.r_color_major));
        sortHotView.setTextColor(context.getResources().getColor(R.color.r_color_major));
        ToastUtils2.debug("initial_sort_type_store" + R.integer.initial_sort_type_store);
        // The starting sort comes from an integer resource: 0 selects default order and any other
        // value selects distance, so popularity is reached only by tapping its label.
        if (getResources().getInteger(R.integer.initial_sort_type_store) == 0) {
            if (sortType != 0) {
                sortType = 0;
            }
            sortDefView.setTextColor(context.getResources().getColor(R.color.text_color_high_light));
        } else {
            if (sortType != 1) {
                sortType = 1;
            }
            sortDistanceView.setTextColor(context.getResources().getColor(R.color.text_color_high_light));
        }
    }

    private void refreshData() {
        ToastUtils2.trace("refreshData in ShopSelfListActivity");
        // Clears the no-more-data state so paging works again; zeroing offset and total makes the
        // next reply count as a first page.
        refreshLayout.resetNoMoreData();
        refreshLayout.setNoMoreData(false);
        loadingMore = false;
        shopOffset = 0;
        totalCount = 0;
        loadShops();
    }

    @SuppressLint("CheckResult")
    private void checkLocationPermission() {
        PermissionUtils.requestLocationPermission(this, new Consumer<Boolean>() {
            public void accept(Boolean granted) {
                // The location fix arrives asynchronously, so the reload runs at once with
                // whatever last known fix the client has; an exception while starting location is
                // printed and the reload still runs.
                if (granted) {
                    try {
                        requestLocation();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    resetAndRefresh();
                } else {
                    // On denial only a toast is shown; the list keeps whatever the automatic
                    // refresh loaded, fetched without coordinates.
                    ToastUtils2.showToast(context, R.string.bbc_shop_list_location_failed);
                }
            }
        });
    }

    private void loadShops() {
        // A load-more made while a request is running is dropped, not queued; a first-page load
        // replaces the running request and its older response is ignored.
        // The callback clears the flag on both success and failure.
        if (requesting && loadingMore) {
            return;
        }
        requesting = true;
        // Example: a first-page request with number 3 is running when a sort tap sends number 4;
        // the reply to 3 is then ignored, and the flag stays set until reply 4 arrives.
        final int seq = ++requestSeq;
        ApiCallbacks.ApiCallback<MaxResponse<BusinessShop>> callback = new ApiCallbacks.ApiCallback<MaxResponse<BusinessShop>>() {
            @Override
            public void onSuccess(MaxResponse<BusinessShop> response) {
                if (seq == requestSeq) {
                    shopCallback.onSuccess(response);
                }
            }

            @Override
            public void onFail(Throwable e) {
                if (seq == requestSeq) {
                    shopCallback.onFail(e);
                }
            }
        };
        // Coordinates stay 0,0 when no location client exists yet, as before a permission grant,
        // or when it has no last known fix; the lastLocation field is not read here.
        double lat = 0, lng = 0;
        if (locationClient != null && locationClient.getLastKnownLocation() != null) {
            lat = locationClient.getLastKnownLocation().getLatitude();
            lng = locationClient.getLastKnownLocation().getLongitude();
        }
        // Sort 1 uses the distance endpoint, 2 the popularity endpoint, and any other value the
        // default endpoint.
        if (sortType == 1) {
            BusinessApiManager.getInstance().getShopsByDistance(lat, lng, shopOffset, LIMIT, shopId, callback);
        } else if (sortType == 2) {
            BusinessApiManager.getInstance().getShopsByHot(lat, lng, shopOffset, LIMIT, shopId, callback);
        } else {
            BusinessApiManager.getInstance().getShops(lat, lng, shopOffset, LIMIT, shopId, callback);
        }
    }

    @Override
    public void onNetworkChanged(boolean hasNetwork) {
        // Retries the permission and loading flow only when nothing is shown and no request is in
        // flight, so a regained network does not interrupt a running load.
        if (hasNetwork && shops.isEmpty() && !requesting) {
            checkLocationPermission();
        }
    }

    @Override
    public void onClick(View v) {
        // All three labels are reset first and only the tapped one is highlighted; tapping the
        // sort already active re-highlights it without reloading.
        sortDefView.setTextColor(getResources().getColor(R.color.r_color_major));
        sortDistanceView.setTextColor(getResources().getColor(R.color.r_color_major));
        sortHotView.setTextColor(getResources().getColor(R.color.r_color_major));
        int id = v.getId();
        if (id == R.id.tv_sort_def) {
            if (sortType != 0) {
                sortType = 0;
                resetAndRefresh();
            }
            sortDefView.setTextColor(getResources().getColor(R.color.text_color_high_light));
        } else if (id == R.id.tv_sort_distance) {
            if (sortType != 1) {
                sortType = 1;
                resetAndRefresh();
            }
            sortDistanceView.setTextColor(getResources().getColor(R.color.text_color_high_light));
        } else if (id == R.id.tv_sort_hot) {
            if (sortType != 2) {
                sortType = 2;
                resetAndRefresh();
            }
            sortHotView.setTextColor(getResources().getColor(R.color.text_color_high_light));
        }
    }

    private void resetAndRefresh() {
        // The list is shown again so the new reply can fill it; onSuccess or onFail shows the
        // empty view again if nothing comes back.
        emptyView.setVisibility(View.GONE);
        shopRecyclerView .setVisibility(View.VISIBLE);
        // A load-more still running is superseded, so its footer is closed here.
        refreshLayout.finishLoadMore(false);
        refreshData();
    }

    private void requestLocation() {
        // Client and option are created once and reused when the flow repeats, for example after
        // the network returns; the listener is replaced on each call.
        if (null == locationClient) {
            locationClient = new AMapLocationClient(context);
        }
        if (null == locationOption) {
            locationOption = new AMapLocationClientOption();
            //设置为高精度定位模式
            locationOption.setOnceLocation(true);
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        }
        //设置定位参数
        locationClient.setLocationOption(locationOption);
        // 设置定位监听
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    ToastUtils2.log("======aMapLocation===" + aMapLocation.getAddress() +
                            "======Altitude========" + aMapLocation.getAltitude() +
                            "======Latitude========" + aMapLocation.getLatitude());
                    try {
                        //获取获取经纬度
                        ShopSelfListActivity.this.lastLocation = aMapLocation;

                        double lat = aMapLocation.getLatitude();
                        double lng = aMapLocation.getLongitude();
                        LatLng latLng = new LatLng(lat, lng);
                        CommonLibApp.getInstance().setLatLng(latLng);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        //启动定位
        locationClient.startLocation();

    }

    @Override
    public void onStop() {
        super.onStop();
        // locationClient stays null until permission is granted, so this hook and onStart do
        // nothing before then.
        if (null != locationClient) {
            locationClient.stopLocation();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        if (null != locationClient) {
            locationClient.startLocation();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != locationClient) {
            //销毁定位客户端
            locationClient.onDestroy();
        }
    }
}
