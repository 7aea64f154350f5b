/*
 * Lists the shops of one category, filtered by a chosen sub-category and ordered by a chosen sort
 * name. The intent's id loads a root category whose children fill a first-level list; picking one
 * fetches and caches it and shows its children in a second list. Committing a second-level row or
 * a sort name stores it and reloads from offset 0, in pages of 15 driven by the refresh layout.
 * Location is started after the permission result, and the last known coordinates go with each
 * request. The shop list and refresh layout exist only after the first category is shown.
 */
package com.ixdelin.mobile.module.business.activities;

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
import com.ixdelin.mobile.module.business.adapters.ShopListAdapter;
import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.adapters.CategoryDropdownAdapter;
import com.ixdelin.mobile.module.common.adapters.SelectionListAdapter;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.PermissionUtils;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ListUtils;
import com.ixdelin.mobile.module.common.models.BusinessShop;
import com.ixdelin.mobile.module.common.models.CommonCategoryMongo;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.widget.SpaceItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

import io.reactivex.functions.Consumer;

/**
 * Both dropdown headers share one panel, one second-level list and one adapter; isAreaMode records
 * which content the panel currently holds.
 */
public class ShopSelfFirstActivity extends BaseBusinessActivity {

    /**
     * Id of the root category, taken from the "id" extra as a string or, when that is empty, from
     * an int extra.
     */
    private String categoryId;
    private RecyclerView recyclerView;
    private View emptyView;
    /**
     * Entries of the second-level list: the children of the first-level category last shown, or
     * that category alone when it has none. Kept index for index in step with subCategoryNames.
     */
    private ArrayList<CommonCategoryMongo> subCategories = new ArrayList<>();
    /**
     * Display names matching subCategories; created on the first loadSubCategory call, so it is
     * null until then.
     */
    private ArrayList<String> subCategoryNames;
    private ArrayList<BusinessShop> shops;
    private LinearLayoutManager layoutManager;
    private ArrayList<String> sortNames;
    private SmartRefreshLayout refreshLayout;
    private TextView pageText;
    private TextView titleText;
    private ImageButton backTopButton;
    /**
     * Scroll offset in pixels past which the back-to-top button shows; set to the screen height.
     */
    private int scrollThreshold;

    private View areaPanel;
    /**
     * True while the shared panel shows sub-categories, false while it shows sort names; decides
     * how a row click in areaList is applied.
     */
    private boolean isAreaMode;
    /**
     * First-level row the user is browsing in the open panel; it decides which children
     * loadSubCategory fetches, even before anything is committed.
     */
    private int selectedFirstIndex;
    /**
     * Index into subCategories of the committed sub-category; starts at 0, so the first child is
     * used for the initial load.
     */
    private int selectedSubIndex;
    /**
     * Object id of the committed sub-category that filters the shops.
     */
    private String selectedSubCategoryId;
    /**
     * Index into sortNames: 0 is the default order, 1 distance, 2 popular, matching the order they
     * are added in onCreate.
     */
    private int selectedSortIndex;
    /**
     * Offset sent with the next shop request; equals the number of shops held after each non-empty
     * page.
     */
    private int loadedCount;
    /**
     * Total shop count reported by the server, read from the first response after it is reset to
     * 0; load-more stops once the held shops reach it.
     */
    private int totalCount;
    /**
     * Tells the shop response whether to append to the list (true) or replace it (false).
     */
    private boolean isLoadingMore;

    private Context context;
    /**
     * Created by whichever header is opened first, then re-fed with sub-category names or sort
     * names through setData.
     */
    private CategoryDropdownAdapter dropdownAdapter;
    private SelectionListAdapter firstAreaAdapter;

    private ListView firstAreaList;
    private ListView areaList;
    private View typeLayout;
    private View sortLayout;
    private TextView typeText;
    private ImageView typeArrow;
    private TextView sortText;
    private ImageView sortArrow;
    /**
     * First-level row of the committed sub-category; compared with selectedFirstIndex to skip a
     * click that repeats the current choice, and used to re-highlight that row when the panel
     * opens.
     */
    private int previousFirstIndex;

    private ShopListAdapter shopAdapter;
    private Location location;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;

    /**
     * Fetched first-level categories keyed by object id, so returning to a row already browsed
     * needs no request.
     */
    private HashMap<String, CommonCategoryMongo> categoryCache;
    /**
     * Root category from loadCategory; null until that request succeeds, and loadSubCategory reads
     * its children by selectedFirstIndex.
     */
    private CommonCategoryMongo category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BusinessResource.LayoutIds.mbusiness_activity_second_category);
        // The order of these three names fixes the meaning of selectedSortIndex; the name itself
        // is compared in loadShops and sent as the sort argument.
        sortNames = new ArrayList<>();
        sortNames.add(getString(BusinessResource.StringIds.activity_shop_default));
        sortNames.add(getString(BusinessResource.StringIds.activity_shop_distance));
        sortNames.add(getString(BusinessResource.StringIds.activity_shop_popular));
        init();
        // Asks for location permission at once, so a fix can be started before any shop load needs
        // coordinates.
        requestLocation();
    }


    private void init() {
        Bundle bundle = getIntent().getExtras();
        // An id passed as an int makes getString return null, so the int is read instead: an int
        // extra 12 gives "12", and a missing one gives "0".
        if (TextUtils.isEmpty(bundle.getString("id"))) {
            categoryId = "" + getIntent().getExtras().getInt("id", 0);
        } else {
            categoryId = bundle.getString("id");
        }
        context = ShopSelfFirstActivity.this;
        // The toolbar is set up before the views because the category callback writes the title
        // into titleText.
        initToolbar();
        initViews();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(BusinessResource.ViewIds.recycler_view);
        emptyView = findViewById(BusinessResource.ViewIds.empty);
        emptyView.setVisibility(View.GONE);
        // subCategories is still empty on creation, so the root category is requested here; its
        // callback uses firstAreaList, found further down, so it has to run after this method
        // returns.
        if (subCategories.isEmpty()) {
            loadCategory();
        }
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, 1, 0));

        areaPanel = findViewById(BusinessResource.ViewIds.select_area);
        // A tap on the panel closes it and resets both headers to the normal color and the down
        // arrow.
        areaPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeText.setTextColor(context.getResources().getColor(BusinessResource.ColorIds.r_color_major));
                typeArrow.setImageResource(BusinessResource.DrawableIds.ic_list_down);
                sortText.setTextColor(context.getResources().getColor(BusinessResource.ColorIds.r_color_major));
                sortArrow.setImageResource(BusinessResource.DrawableIds.ic_list_down);
                areaPanel.setVisibility(View.GONE);
            }
        });

        firstAreaList = (ListView) findViewById(BusinessResource.ViewIds.select_first_area_list);
        firstAreaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Re-clicking the browsed row does nothing; a new row only changes the browsed row
                // and refills the second list, while the committed filter stays until a
                // second-level row is picked.
                if (position == selectedFirstIndex) {
                    return;
                }
                selectedFirstIndex = position;
                firstAreaAdapter.setSelectedPosition(selectedFirstIndex);

                loadSubCategory();
            }
        });

        areaList = (ListView) findViewById(BusinessResource.ViewIds.select_area_list);
        areaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                areaPanel.setVisibility(View.GONE);
                if (isAreaMode) {
                    typeText.setTextColor(context.getResources().getColor(BusinessResource.ColorIds.r_color_major));
                    typeArrow.setImageResource(BusinessResource.DrawableIds.ic_list_down);
                    // Same first-level row and same sub row as the committed ones: nothing
                    // changes, so no reload.
                    if (selectedFirstIndex == previousFirstIndex && selectedSubIndex == position) {
                        return;
                    }

                    // Committing: the browsed first-level row becomes the committed one, and the
                    // filter id comes from the sub-category list now shown, which belongs to that
                    // browsed row.
                    previousFirstIndex = selectedFirstIndex;
                    selectedSubIndex = position;
                    selectedSubCategoryId = subCategories.get(selectedSubIndex).getObjectId();
                    typeText.setText(subCategoryNames.get(selectedSubIndex));
                } else {
                    sortText.setTextColor(context.getResources().getColor(BusinessResource.ColorIds.r_color_major));
                    sortArrow.setImageResource(BusinessResource.DrawableIds.ic_list_down);
                    if (selectedSortIndex == position) {
                        return;
                    }

                    selectedSortIndex = position;
                    sortText.setText(sortNames.get(selectedSortIndex));
                }
                // Only reached for a real change; reloads the shops from offset 0 with the new
                // filter or sort.
                refreshData();
            }
        });

        typeLayout = findViewById(BusinessResource.ViewIds.type_ll);
        typeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the type header while its own panel is open closes it, so the header
                // works as a toggle.
                if (isAreaMode && areaPanel.getVisibility() == View.VISIBLE) {
                    areaPanel.setVisibility(View.GONE);
                    typeText.setTextColor(context.getResources().getColor(BusinessResource.ColorIds.r_color_major));
                    typeArrow.setImageResource(BusinessResource.DrawableIds.ic_list_down);
                    return;
                }
                // There is nothing to show until showCategory fills subCategories; by then
                // loadCategory has created firstAreaAdapter, which the lines below use without a
                // null check.
                if (subCategories == null || subCategories.size() == 0) {
                    return;
                }

                if (dropdownAdapter == null) {
                    dropdownAdapter = new CategoryDropdownAdapter(ShopSelfFirstActivity.this, subCategoryNames, selectedSubIndex);
                    areaList.setAdapter(dropdownAdapter);
                } else {
                    // The shared adapter may still hold sort names from the other header, so it is
                    // re-fed with sub-category names and the committed sub index.
                    dropdownAdapter.setData(subCategoryNames, selectedSubIndex);
                }

                firstAreaList.setVisibility(View.VISIBLE);
                firstAreaAdapter.setSelectedPosition(previousFirstIndex);
                areaPanel.setVisibility(View.VISIBLE);
                isAreaMode = true;
                sortText.setTextColor(context.getResources().getColor(BusinessResource.ColorIds.r_color_major));
                sortArrow.setImageResource(BusinessResource.DrawableIds.ic_list_down);

                typeText.setTextColor(context.getResources().getColor(BusinessResource.ColorIds.text_color_high_light));
                typeArrow.setImageResource(BusinessResource.DrawableIds.ic_list_top);
                // mutate gives this arrow its own drawable state, so the highlight tint does not
                // reach other uses of the same image.
                typeArrow.getDrawable().mutate().setColorFilter(
                        getResources().getColor(BusinessResource.ColorIds.text_color_high_light),
                        PorterDuff.Mode.SRC_ATOP);
            }
        });
        sortLayout = findViewById(BusinessResource.ViewIds.sort_ll);
        sortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the type header: a second click while the sort panel is open
                // closes it.
                if (!isAreaMode && areaPanel.getVisibility() == View.VISIBLE) {
                    areaPanel.setVisibility(View.GONE);
                    sortText.setTextColor(context.getResources().getColor(BusinessResource.ColorIds.r_color_major));
                    sortArrow.setImageResource(BusinessResource.DrawableIds.ic_list_down);
                    return;
                }

                if (dropdownAdapter == null) {
                    dropdownAdapter = new CategoryDropdownAdapter(ShopSelfFirstActivity.this, sortNames, selectedSortIndex);
                    areaList.setAdapter(dropdownAdapter);
                } else {
                    dropdownAdapter.setData(sortNames, selectedSortIndex);
                }

                // Sort names are a flat list, so the first-level column is hidden.
                firstAreaList.setVisibility(View.GONE);
                // The sort panel can be opened before the root category has loaded, while
                // firstAreaAdapter is still null.
                if (firstAreaAdapter != null) {
                    firstAreaAdapter.setSelectedPosition(previousFirstIndex);
                }
                areaPanel.setVisibility(View.VISIBLE);
                isAreaMode = false;
                typeText.setTextColor(context.getResources().getColor(BusinessResource.ColorIds.r_color_major));
                typeArrow.setImageResource(BusinessResource.DrawableIds.ic_list_down);

                sortText.setTextColor(context.getResources().getColor(BusinessResource.ColorIds.text_color_high_light));
                sortArrow.setImageResource(BusinessResource.DrawableIds.ic_list_top);
                sortArrow.getDrawable().mutate().setColorFilter(
                        getResources().getColor(BusinessResource.ColorIds.text_color_high_light),
                        PorterDuff.Mode.SRC_ATOP);
            }
        });
        // These views are found last; the click listeners above only read them when clicked, after
        // this method has finished.
        typeText = (TextView) findViewById(BusinessResource.ViewIds.sort_type);
        typeArrow = (ImageView) findViewById(BusinessResource.ViewIds.asv_sort_type);
        sortText = (TextView) findViewById(BusinessResource.ViewIds.sort_all);
        sortArrow = (ImageView) findViewById(BusinessResource.ViewIds.asv_sort_all);
    }

    private void loadCategory() {
        // On success the root category's name replaces any title from the intent, its children's
        // names fill the first-level list with previousFirstIndex (0 at first) highlighted, and
        // the children of the browsed row are loaded next.
        CommonApiManager.getInstance().loadMongoCategory(categoryId, new ApiCallbacks.ApiCallback<CommonCategoryMongo>() {
            @Override
            public void onSuccess(CommonCategoryMongo category) {
                ShopSelfFirstActivity.this.category = category;
                titleText.setText(ShopSelfFirstActivity.this.category.getName());
                ArrayList<String> categoryNames = new ArrayList<>();
                for (CommonCategoryMongo mongo : category.getChildren()) {
                    categoryNames.add(mongo.getName());
                }

                firstAreaAdapter = new SelectionListAdapter(ShopSelfFirstActivity.this, categoryNames, previousFirstIndex);
                firstAreaList.setAdapter(firstAreaAdapter);
                loadSubCategory();
            }

            @Override
            public void onFail(Throwable e) {
                // Without a root category there is nothing to list, so only the empty view is
                // shown.
                emptyView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void loadSubCategory() {
        if (categoryCache == null) {
            categoryCache = new HashMap<>();
        }

        if (subCategoryNames == null) {
            subCategoryNames = new ArrayList<>();
        }

        // Object id of the browsed first-level child; for example, selectedFirstIndex 2 takes the
        // third child of the root, from the cache or by a request.
        final String categoryObjectId = category.getChildren().get(selectedFirstIndex).getObjectId();
        if (categoryCache.get(categoryObjectId) != null) {
            showCategory(categoryCache.get(categoryObjectId));
        } else {
            CommonApiManager.getInstance().loadMongoCategory(categoryObjectId, new ApiCallbacks.ApiCallback<CommonCategoryMongo>() {
                @Override
                public void onSuccess(CommonCategoryMongo commonCategoryMongo) {
                    // Cached before it is shown, so a later visit to the same row skips the
                    // request.
                    categoryCache.put(categoryObjectId, commonCategoryMongo);
                    showCategory(commonCategoryMongo);
                }

                @Override
                public void onFail(Throwable e) {
                    emptyView.setVisibility(View.VISIBLE);
                    // The shop adapter only exists after a category was shown once
                    if (shopAdapter != null) {
                        shopAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    private void showCategory(CommonCategoryMongo newCategory) {
        // subCategories is rebuilt in place, so an index into it taken from an earlier first-level
        // row may now point at a different entry.
        subCategories.clear();

        if (newCategory.getChildren() != null && newCategory.getChildren().size() > 0) {
            subCategories.addAll(newCategory.getChildren());

            subCategoryNames.clear();
            for (CommonCategoryMongo mongo : newCategory.getChildren()) {
                subCategoryNames.add(mongo.getName());
            }
            if (subCategoryNames.size() == 0) {
                subCategoryNames.add(newCategory.getName());
            }
        } else {
            // A first-level category without children stands in as its own single sub-category, so
            // its object id becomes the filter.
            subCategories.add(newCategory);

            subCategoryNames.clear();
            subCategoryNames.add(newCategory.getName());
        }

        // First category shown: the header takes the first name, the filter id comes from
        // selectedSubIndex (0 then), and the shop list and refresh layout are built; later calls
        // skip this block.
        if (shopAdapter == null) {
            typeText.setText(subCategoryNames.get(0));
            selectedSubCategoryId = subCategories.get(selectedSubIndex).getObjectId();
            shops = new ArrayList<>();
            shopAdapter = new ShopListAdapter(shops, this);
            recyclerView.setAdapter(shopAdapter);
            initRefreshAndList();
        }

        if (dropdownAdapter != null) {
            // Keeps the highlight on selectedSubIndex only when indexOf places newCategory at the
            // committed first-level row, and passes -1 otherwise; for example, with row 0
            // committed and row 1 browsed, no row is highlighted.
            int selectedIndex = previousFirstIndex == category.getChildren().indexOf(newCategory) ? selectedSubIndex : -1;
            dropdownAdapter.setData(subCategoryNames, selectedIndex);
        }
    }

    private void initRefreshAndList() {
        scrollThreshold = DensityUtils.getScreenHeight(context);
        refreshLayout = (SmartRefreshLayout) findViewById(BusinessResource.ViewIds.refresh_layout);
        pageText = (TextView) findViewById(BusinessResource.ViewIds.page);
        backTopButton = (ImageButton) findViewById(BusinessResource.ViewIds.back_top);
        pageText.setVisibility(View.GONE);
        backTopButton.setVisibility(View.GONE);
        refreshLayout.autoRefresh();
        backTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutManager.scrollToPosition(0);
                refreshLayout.resetNoMoreData();
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // More pages exist while fewer shops are held than the server total: with a total
                // of 40 and 30 held, offset 30 and limit 15 are requested; with 40 held the footer
                // switches to no more data.
                if (shops.size() < totalCount) {
                    isLoadingMore = true;
                    loadShops();
                } else {
                    refreshLayout.setNoMoreData(true);
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                int lastItemPosition = layoutManager.findLastVisibleItemPosition();
                if (lastItemPosition > -1) {
                    // Page indicator for the last visible item, using pages of 15 to match the
                    // request limit.
                    ListUtils.updatePageIndicator(pageText, lastItemPosition, totalCount, 15);
                    // Back-to-top shows once the list has scrolled more than one screen height.
                    if (recyclerView.computeVerticalScrollOffset() - scrollThreshold > 0) {
                        backTopButton.setVisibility(View.VISIBLE);
                    } else {
                        backTopButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The page label shows only while scrolling; load-more is enabled only when
                // ListUtils.isScrollable reports that the list can scroll.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    pageText.setVisibility(View.GONE);
                } else {
                    if (ListUtils.isScrollable(recyclerView)) {
                        pageText.setVisibility(View.VISIBLE);
                        refreshLayout.setEnableLoadMore(true);
                    } else {
                        pageText.setVisibility(View.GONE);
                        refreshLayout.setEnableLoadMore(false);
                    }
                }
            }
        });
    }

    private void refreshData() {
        ToastUtils2.logError("refreshData in ShopSelfFirstActivity");
        // The list is not built until the first category is shown; its auto refresh then loads.
        if (refreshLayout == null) {
            return;
        }
        refreshLayout.resetNoMoreData();
        // A total of 0 lets the next response set a fresh total, and clearing isLoadingMore makes
        // that response replace the list instead of appending.
        totalCount = 0;
        loadedCount = 0;
        isLoadingMore = false;
        refreshLayout.setNoMoreData(false);
        loadShops();
    }

    private void loadShops() {
        // The distance sort is detected by its display name; location is requested again, but that
        // goes through callbacks, so this request uses the coordinates the client already has.
        if (sortNames.get(selectedSortIndex).equals(getString(BusinessResource.StringIds.activity_shop_distance))) {
            requestLocation();
        }

        // With no client or no last known fix, 0, 0 is sent.
        double lat = 0;
        double lng = 0;
        if (locationClient != null && locationClient.getLastKnownLocation() != null) {
            lat = locationClient.getLastKnownLocation().getLatitude();
            lng = locationClient.getLastKnownLocation().getLongitude();
        }

        // The filter is a one-element array holding the committed sub-category id.
        JSONArray categoryArray = new JSONArray();
        categoryArray.put(selectedSubCategoryId);
        // Offset loadedCount and limit 15; the sort's display name is passed as the sort argument.
        BusinessApiManager.getInstance().getShopsByCategory(categoryArray, lat, lng, loadedCount, 15,
                sortNames.get(selectedSortIndex),  new ApiCallbacks.ApiCallback<MaxResponse<BusinessShop>>() {
            @Override
            public void onSuccess(MaxResponse<BusinessShop> response) {
                // Only the first response after a reset sets the total; later pages keep it.
                if (totalCount == 0) {
                    totalCount = response.getCount();
                }

                // A refresh replaces the list and a load-more appends to it; each finishes its own
                // footer or header animation.
                if (!isLoadingMore) {
                    refreshLayout.finishRefresh(true);
                    shops.clear();
                } else {
                    refreshLayout.finishLoadMore(true);
                    isLoadingMore = false;
                }

                if (response.getResults().size() > 0) {
                    shops.addAll(response.getResults());
                    // The next request starts after the last held shop, for example at 15 after
                    // one full page; an empty page leaves the offset unchanged.
                    loadedCount = shops.size();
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
                // Shops already shown stay visible on failure; both refresh and load-more are
                // finished as failed because either one may be running.
                if (shops.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(BusinessResource.ViewIds.toolbar);

        titleText = (TextView) toolbar.findViewById(BusinessResource.ViewIds.title);
        // An intent title shows until loadCategory succeeds and replaces it; category is still
        // null here, so without a title the bar stays blank until then.
        String title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            if (category != null) {
                titleText.setText(category.getName());
            }
        } else {
            titleText.setText(title);
        }
        toolbar.findViewById(BusinessResource.ViewIds.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, ShopSearchActivity.class));
            }
        });
        toolbar.findViewById(BusinessResource.ViewIds.cart_layout).setVisibility(View.GONE);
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
        // Locating starts only after the permission is granted; a denial shows a toast, and later
        // requests then send 0, 0.
        PermissionUtils.requestLocationPermission(this, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) {
                if (granted) {
                    try {
                        startLocating();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils2.showToast(context, BusinessResource.StringIds.bbc_shop_list_location_failed);
                }
            }
        });
    }

    private void startLocating() {
        // The client and option are created once and reused; each call sets a new listener and
        // starts a single high-accuracy fix.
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
                    ToastUtils2.logDebug("======aMapLocation===" + aMapLocation.getAddress()
                            + "======Altitude========" + aMapLocation.getAltitude()
                            + "======Latitude========" + aMapLocation.getLatitude());
                    try {
                        location = aMapLocation;

                        double lat = aMapLocation.getLatitude();
                        double lon = aMapLocation.getLongitude();
                        LatLng latLng = new LatLng(lat, lon);
                        // The fix is also stored app-wide as a LatLng.
                        CommonLibApp.getInstance().setLatLng(latLng);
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
        // Locating stops when the activity stops and starts again in onStart, once the client has
        // been created.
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
        // The location client is released together with the activity.
        if (locationClient != null) {
            locationClient.onDestroy();
        }
    }
}
