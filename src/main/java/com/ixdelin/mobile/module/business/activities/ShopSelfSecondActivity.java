/*
 * Lists the shops under one category, with one dropdown to pick a child category and another to
 * pick the sort order, and pages the results into a pull-to-refresh list. onCreate reads the
 * category id, builds the toolbar and views, and then asks for location permission. loadCategories
 * fetches the child categories, and only on success does initRefresh wire up the refresh layout,
 * whose autoRefresh leads to refreshData. refreshData resets paging, and loadShops requests 15
 * shops for the selected child and sort label, replacing the list on refresh or appending to it on
 * load-more. Both dropdowns share one popup panel, and areaMode records which list it is showing.
 */
package com.ixdelin.mobile.module.business.activities;

import io.reactivex.functions.Consumer;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.ixdelin.mobile.module.business.models.ShopCategory;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.adapters.CategoryDropdownAdapter;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.models.BusinessShop;
import com.ixdelin.mobile.module.common.models.CommonCategoryMongo;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ListUtils;
import com.ixdelin.mobile.module.common.utils.PermissionUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.widget.SpaceItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;

public class ShopSelfSecondActivity extends BaseBusinessActivity {

    private Context context;
    private RecyclerView recyclerView;
    private View emptyView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Offset sent with each shop request. After every non-empty page it becomes shops.size(), and
     * refreshData sets it back to 0.
     */
    private int pageOffset = 0;
    /**
     * Server total, taken only from the first response after a reset while this is still 0.
     * Load-more and the page indicator both use it.
     */
    private int totalCount;
    /**
     * True while a load-more request is in flight, so onSuccess appends instead of clearing the
     * list.
     */
    private boolean loadingMore;
    private TextView pageIndicator;
    private ImageButton backTopButton;
    private ShopListAdapter shopAdapter;

    /**
     * Status bar height, used as the scroll distance the list must pass before the back-to-top
     * button shows.
     */
    private int headerHeight;

    private LinearLayoutManager layoutManager;

    /**
     * Backing list handed to ShopListAdapter. It is changed in place and then announced with
     * notifyDataSetChanged.
     */
    private ArrayList<BusinessShop> shops;
    private ArrayList<CommonCategoryMongo> categories;
    private String categoryId;

    private CategoryDropdownAdapter popupAdapter;
    private ListView popupList;
    private View popupPanel;
    /**
     * True when the shared popup lists child categories (areaNames), false when it lists sort
     * labels (sortNames).
     */
    private boolean areaMode;
    private View typeLayout;
    private TextView typeText;
    private ImageView typeArrow;
    /**
     * Index into both categories and areaNames, which are filled in the same order. It picks the
     * category sent by loadShops and defaults to 0, the first child.
     */
    private int areaIndex;
    private View sortLayout;
    private TextView sortText;
    private ImageView sortArrow;
    /**
     * Index into sortNames. loadShops sends the label string itself as the sort parameter.
     */
    private int sortIndex;
    private ArrayList<String> areaNames;
    private ArrayList<String> sortNames;

    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    /**
     * Latest fix written by the location listener.
     */
    private Location location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_second_category);

        // This screen shows only the second-level dropdown, so the first-level list is hidden.
        findViewById(R.id.select_first_area_list).setVisibility(View.GONE);

        // Order gives default = 0, distance = 1, popular = 2. loadShops compares the chosen label
        // with the distance string to decide whether to request location again.
        sortNames = new ArrayList<>();
        sortNames.add(getString(R.string.activity_shop_default));
        sortNames.add(getString(R.string.activity_shop_distance));
        sortNames.add(getString(R.string.activity_shop_popular));
        // The category id must be read before initViews, because loadCategories and the toolbar
        // title lookup both use it.
        readCategoryIdAndInitViews();
        requestLocation();

    }

    private void readCategoryIdAndInitViews() {

        // The id may arrive as a String or an int extra. Bundle.getString returns null for an int
        // value, so the code falls back to getInt. For example, int 42 becomes "42", and a missing
        // extra becomes "0". getExtras() must not be null.
        String id = getIntent().getExtras().getString("id");
        if (TextUtils.isEmpty(id)) {
            categoryId = getIntent().getExtras().getInt("id", 0) + "";
        } else {
            categoryId = getIntent().getExtras().getString("id");
        }
        // context must be set before initViews, which uses it to build the LinearLayoutManager.
        context = this;
        initToolbar();
        initViews();

    }

    private void initViews() {
        recyclerView = findViewById(R.id.recycler_view);
        emptyView = findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);

        // Both lists are created together, so a null categories also means shops has not been
        // created yet.
        if (categories == null) {
            categories = new ArrayList<>();
            shops = new ArrayList<>();
        }

        if (categories.isEmpty()) {
            loadCategories();
        }

        // The adapter holds the same shops object, so later clear and addAll calls on shops show
        // up after notifyDataSetChanged.
        if (shopAdapter == null) {
            shopAdapter = new ShopListAdapter(shops, this);
        }
        recyclerView.setAdapter(shopAdapter);

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, 1, 0));

        popupPanel = findViewById(R.id.select_area);
        // A tap on the panel outside the list closes the popup and sets both headers back to their
        // unselected colour and down arrow.
        popupPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                typeText.setTextColor(context.getResources().getColor(R.color.r_color_major));
                typeArrow.setImageResource(R.drawable.ic_list_down);
                sortText.setTextColor(context.getResources().getColor(R.color.r_color_major));
                sortArrow.setImageResource(R.drawable.ic_list_down);
                popupPanel.setVisibility(View.GONE);
            }
        });
        popupList = findViewById(R.id.select_area_list);
        // Handles a pick in whichever list is open. Picking the entry already selected just closes
        // the popup without a reload. Otherwise the index and header label change and refreshData
        // reloads from the first page. For example, picking position 2 while sortIndex is 0 sets
        // "popular" and reloads.
        popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupPanel.setVisibility(View.GONE);
                if (areaMode) {
                    typeText.setTextColor(context.getResources().getColor(R.color.r_color_major));
                    typeArrow.setImageResource(R.drawable.ic_list_down);

                    if (areaIndex == position) {
                        return;
                    }
                    areaIndex = position;
                    typeText.setText(areaNames.get(areaIndex));
                } else {
                    sortText.setTextColor(context.getResources().getColor(R.color.r_color_major));
                    sortArrow.setImageResource(R.drawable.ic_list_down);

                    if (sortIndex == position) {
                        return;
                    }
                    sortIndex = position;
                    sortText.setText(sortNames.get(sortIndex));
                }
                refreshData();
            }
        });

        typeLayout = findViewById(R.id.type_ll);
        // Toggles the category dropdown. A second tap while it is open in area mode closes it.
        // Until loadCategories succeeds, categories is empty and areaNames is null, so the tap
        // does nothing. One adapter serves both dropdowns, and updateData swaps its list and
        // selected index.
        typeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (areaMode && popupPanel.getVisibility() == View.VISIBLE) {
                    popupPanel.setVisibility(View.GONE);

                    typeText.setTextColor(context.getResources().getColor(R.color.r_color_major));
                    typeArrow.setImageResource(R.drawable.ic_list_down);
                    return;
                }

                if (categories == null || categories.size() == 0) {
                    return;
                }

                if (popupAdapter == null) {
                    popupAdapter = new CategoryDropdownAdapter(ShopSelfSecondActivity.this, areaNames, areaIndex);
                    popupList.setAdapter(popupAdapter);
                } else {
                    popupAdapter.updateData(areaNames, areaIndex);
                }
                popupPanel.setVisibility(View.VISIBLE);
                areaMode = true;

                sortText.setTextColor(context.getResources().getColor(R.color.r_color_major));
                sortArrow.setImageResource(R.drawable.ic_list_down);

                typeText.setTextColor(context.getResources().getColor(R.color.text_color_high_light));
                typeArrow.setImageResource(R.drawable.ic_list_top);
                // mutate() gives this ImageView its own drawable state, so the highlight tint does
                // not spread to other views that share the same drawable.
                typeArrow.getDrawable()
                        .mutate()
                        .setColorFilter(getResources().getColor(R.color.text_color_high_light),
                                PorterDuff.Mode.SRC_ATOP);
            }
        });
        sortLayout = findViewById(R.id.sort_ll);
        sortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sort dropdown toggle. It mirrors the category handler but needs no loaded-data
                // check, because sortNames is filled in onCreate.
                if (!areaMode && popupPanel.getVisibility() == View.VISIBLE) {
                    popupPanel.setVisibility(View.GONE);

                    sortText.setTextColor(context.getResources().getColor(R.color.r_color_major));
                    sortArrow.setImageResource(R.drawable.ic_list_down);
                    return;
                }

                if (popupAdapter == null) {
                    popupAdapter = new CategoryDropdownAdapter(ShopSelfSecondActivity.this, sortNames, sortIndex);
                    popupList.setAdapter(popupAdapter);
                } else {
                    popupAdapter.updateData(sortNames, sortIndex);
                }

                popupPanel.setVisibility(View.VISIBLE);
                areaMode = false;
                typeText.setTextColor(context.getResources().getColor(R.color.r_color_major));
                typeArrow.setImageResource(R.drawable.ic_list_down);

                sortText.setTextColor(context.getResources().getColor(R.color.text_color_high_light));
                sortArrow.setImageResource(R.drawable.ic_list_top);
                sortArrow.getDrawable()
                        .mutate()
                        .setColorFilter(getResources().getColor(R.color.text_color_high_light),
                                PorterDuff.Mode.SRC_ATOP);
            }
        });

        // These header views are assigned after the listeners above, which read the fields only
        // when a tap arrives.
        typeText = findViewById(R.id.sort_type);
        typeArrow = findViewById(R.id.asv_sort_type);
        sortText = findViewById(R.id.sort_all);
        sortArrow = findViewById(R.id.asv_sort_all);
    }

    /**
     * Runs only from a successful loadCategories, so until then refreshLayout stays null and
     * refreshData does nothing.
     */
    private void initRefresh() {
        headerHeight = DensityUtils.getStatusBarHeight(context);

        refreshLayout = findViewById(R.id.refresh_layout);
        pageIndicator = findViewById(R.id.page);
        backTopButton = findViewById(R.id.back_top);
        pageIndicator.setVisibility(View.GONE);
        backTopButton.setVisibility(View.GONE);
        refreshLayout.autoRefresh();
        // Jumps to the first item and clears the no-more-data state so load-more can fire again.
        backTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutManager.scrollToPosition(0);
                refreshLayout.resetNoMoreData();
            }
        });
        refreshLayout.setOnRefreshListener((new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshData();
            }
        }));

        // Loads the next page while fewer shops are held than the server total. For example, with
        // totalCount 40, 30 shops trigger a load and 40 shops mark the end.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (shops.size() < totalCount) {
                    loadingMore = true;
                    loadShops();
                } else {
                    refreshLayout.setNoMoreData(true);
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if (lastVisibleItem > -1) {
                    // Page size 15 matches the limit that loadShops requests.
                    ListUtils.showPageIndex(pageIndicator, lastVisibleItem, totalCount, 15);

                    //滚动超过一定距离才显示返回顶部
                    int offset = recyclerView.computeVerticalScrollOffset();
                    // The button appears once the list has scrolled further than the status bar
                    // height.
                    if (offset - headerHeight > 0) {
                        backTopButton.setVisibility(View.VISIBLE);
                    } else {
                        backTopButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load-more is switched on only while the list can actually scroll, and the page
                // indicator is visible only during a scroll.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //不滚动时隐藏当前滚动位置
                    pageIndicator.setVisibility(View.GONE);
                } else {
                    //当有滚动且滚动条可滚动时显示
                    if (ListUtils.isScrollable(recyclerView)) {
                        pageIndicator.setVisibility(View.VISIBLE);
                        refreshLayout.setEnableLoadMore(true);
                    } else {
                        pageIndicator.setVisibility(View.GONE);
                        refreshLayout.setEnableLoadMore(false);
                    }
                }
            }
        });

    }

    /**
     * Resetting totalCount to 0 lets the next response set it again. With loadingMore false, that
     * response replaces the list instead of appending to it.
     */
    private void refreshData() {
        ToastUtils2.logDebug("refreshData in ShopSelfSecondActivity");
        if (refreshLayout == null) {
            return;
        }
        refreshLayout.resetNoMoreData();
        refreshLayout.setNoMoreData(false);
        totalCount = 0;
        pageOffset = 0;
        loadingMore = false;
        loadShops();
    }

    /**
     * Fetches the children of categoryId. A null or empty result shows the empty view and a
     * fallback label, and initRefresh never runs, so no shops are requested.
     */
    private void loadCategories() {
        CommonApiManager.getInstance().loadMongoCategory(categoryId, new ApiCallbacks.ApiCallback<CommonCategoryMongo>() {
            @Override
            public void onSuccess(CommonCategoryMongo data) {
                if (data == null || data.getChildren() == null || data.getChildren().isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    typeText.setText(R.string.activity_search_price);
                    return;
                }

                // initRefresh runs before areaNames is built. Its load reads categories, not
                // areaNames, so this order holds up.
                categories.addAll(data.getChildren());
                initRefresh();
                areaNames = new ArrayList<>();
                for (CommonCategoryMongo category : data.getChildren()) {
                    areaNames.add(category.getName());
                }
                // Shows the first child, which matches the default areaIndex of 0.
                typeText.setText(areaNames.get(0));
            }

            @Override
            public void onFail(Throwable e) {
                // shopAdapter is already set, because initViews creates it right after starting
                // this request.
                emptyView.setVisibility(View.VISIBLE);
                typeText.setText(R.string.activity_search_price);
                shopAdapter.notifyDataSetChanged();
            }

        });
    }

    /**
     * Choosing the distance sort asks for a fresh location. The coordinates sent are read at call
     * time from the client's last known location, and are 0.0/0.0 when there is no client or no
     * fix yet.
     */
    private void loadShops() {
        if (sortNames.get(sortIndex).equals(getString(R.string.activity_shop_distance))) {
            requestLocation();
        }
        double latitude = 0.0;
        double longitude = 0.0;
        if (locationClient != null && locationClient.getLastKnownLocation() != null) {
            latitude = locationClient.getLastKnownLocation().getLatitude();
            longitude = locationClient.getLastKnownLocation().getLongitude();
        }
        JSONArray categoryArray = new JSONArray();
        // Only the selected child category's objectId is sent, wrapped in a one-element JSON
        // array.
        categoryArray.put(categories.get(areaIndex).getObjectId());
        BusinessApiManager.getInstance().loadShopList(categoryArray, latitude, longitude, pageOffset, 15, sortNames.get(sortIndex), new ApiCallbacks.ApiCallback<MaxResponse<BusinessShop>>() {
            @Override
            public void onSuccess(MaxResponse<BusinessShop> data) {
                if (totalCount == 0) {
                    totalCount = data.getCount();
                }
                // A refresh replaces the list, and a load-more appends to it and clears the flag.
                // The matching finish call ends the spinner that is showing.
                if (!loadingMore) {
                    refreshLayout.finishRefresh(true);
                    shops.clear();
                } else {
                    refreshLayout.finishLoadMore(true);
                    loadingMore = false;
                }
                if (data.getResults().size() > 0) {
                    shops.addAll(data.getResults());
                    // For example, two full pages give 15 + 15 = 30 as the next offset. An empty
                    // page leaves the offset unchanged.
                    pageOffset = shops.size();
                }
                shopAdapter.notifyDataSetChanged();
                if (shops.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(Throwable e) {
                // The shops already shown are kept. The empty view appears only when nothing has
                // loaded, and both finish calls run because either a refresh or a load-more may be
                // pending.
                if (shops.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                refreshLayout.finishLoadMore(false);
                refreshLayout.finishRefresh(false);
            }
        });
    }

    /**
     * Uses the "title" extra when it is present. Otherwise it fetches the category by categoryId
     * and shows its name, falling back to the extra if the data is null or the request fails.
     */
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        final TextView titleView = toolbar.findViewById(R.id.title);
        String title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            BusinessApiManager.getInstance().loadShopCategory(categoryId, new ApiCallbacks.ApiCallback<ShopCategory>() {
                @Override
                public void onSuccess(ShopCategory data) {
                    if (data != null) {
                        titleView.setText(data.getName());
                    } else {
                        titleView.setText(getIntent().getStringExtra("title"));
                    }
                }

                @Override
                public void onFail(Throwable e) {
                    titleView.setText(getIntent().getStringExtra("title"));
                }
            });
        } else {
            titleView.setText(title);
        }

        View search = toolbar.findViewById(R.id.search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, ShopSearchActivity.class));
            }
        });

        View cart = toolbar.findViewById(R.id.cart_layout);
        // The cart entry is hidden on this screen.
        cart.setVisibility(View.GONE);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @SuppressLint("CheckResult")
    private void requestLocation() {
        PermissionUtils.requestPermission(ShopSelfSecondActivity.this, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) {
                if (granted) {
                    try {
                        startLocationClient();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils2.showToast(context, R.string.bbc_shop_list_location_failed);
                }
            }
        });
    }

    /**
     * The client and option are created once and then reused. Each call sets a fresh listener and
     * asks for a single high-accuracy fix.
     */
    private void startLocationClient() {
        if (locationClient == null) {
            locationClient = new AMapLocationClient(context);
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
                    ToastUtils2.logInfo(
                            "======aMapLocation===" + aMapLocation.getAddress() + "======Altitude========" + aMapLocation.getAltitude() + "======Latitude========" + aMapLocation.getLatitude());
                    try {
                        // The fix is kept here and also published app-wide as a LatLng through
                        // CommonLibApp.
                        location = aMapLocation;
                        double lati = aMapLocation.getLatitude();
                        double longti = aMapLocation.getLongitude();
                        LatLng loc = new LatLng(lati, longti);
                        CommonLibApp.getInstance().setLatLng(loc);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

        });
        locationClient.startLocation();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (locationClient != null) {
            locationClient.startLocation();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationClient != null) {
            locationClient.onDestroy();
        }

    }
}
