/*
 * Shows a paged, sortable list of shops for one category id taken from the launching intent, with
 * a pager of child-category grids above it. onCreate reads the title and id, then initViews wires
 * the list, the refresh layout, the category pager and the first category load. Pull-to-refresh,
 * the initial sort setting and the sort buttons all lead to loadShops. Only one shop request runs
 * at a time, guarded by requesting and reloadPending. shopCallback either replaces the list (first
 * page) or appends to it (load more), then sets pageIndex to the number of shops held.
 */
package com.ixdelin.mobile.module.business.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.adapters.CategoryGridAdapter;
import com.ixdelin.mobile.module.business.adapters.GridPagerAdapter;
import com.ixdelin.mobile.module.business.adapters.ShopListAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.models.BusinessShop;
import com.ixdelin.mobile.module.common.models.CommonCategoryMongo;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ListUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.widget.Indicator;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class ShopTileStyleActivity extends BaseBusinessActivity implements View.OnClickListener {
    private TextView emptyView;

    private RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;

    private ShopListAdapter shopAdapter;

    /**
     * Sent as the page argument of every shop request, but after each success it is set to
     * shops.size(), so it holds the count of shops loaded, not a page number; after a first page
     * of 15 shops it is 15.
     */
    private int pageIndex;
    private SmartRefreshLayout refreshLayout;

    private ArrayList<BusinessShop> shops = new ArrayList<>();
    /**
     * True only while a load-more request is outstanding; shopCallback uses it to choose between
     * appending and replacing, and resets it to false when a request finishes.
     */
    protected boolean loadingMore;

    /**
     * Count reported by the server for the current list; load more only sends a request while
     * shops.size() is below it, and it is zeroed whenever the list restarts.
     */
    private int totalCount;

    /**
     * Set when a shop request is sent and cleared at the end of every callback path, so loadShops
     * sends nothing while it is true.
     */
    private boolean requesting;

    /**
     * Set when a first-page load is asked for during a running request; the running request's
     * result is then discarded and loadShops is called again.
     */
    private boolean reloadPending;

    /**
     * 1 requests shops by distance, 2 by popularity, any other value the default order; starts at
     * 0, the Java default for an int field.
     */
    private int sortType;

    private double latitude;
    private double longitude;
    private String cityName;
    RelativeLayout typeLayout;
    Indicator typeIndicator;

    ViewPager typeViewPager;
    List<GridView> pageViews;
    GridPagerAdapter typePagerAdapter;
    private ArrayList<CommonCategoryMongo> categories = new ArrayList<>();

    private View sortLayout;

    private TextView defaultSortView;

    private TextView distanceSortView;

    private TextView hotSortView;
    GestureDetector gestureDetector;

    private Context context;

    private String title;
    private String categoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(BusinessResource.LayoutIds.mbusiness_activity_shop_sort_style2);
        title = getIntent().getStringExtra("title");
        // The id extra may arrive as a String or an int. When the String is missing or empty, the
        // int is used with default 0, so an int extra of 12 gives "12" and no id at all gives "0".
        if(TextUtils.isEmpty(getIntent().getExtras().getString("id"))){
            categoryId = getIntent().getExtras().getInt("id",0)+"";
        }else{
            categoryId = getIntent().getExtras().getString("id");
        }
        initToolbar();
        initViews();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(BusinessResource.ViewIds.toolbar);
        TextView textView = (TextView) findViewById(BusinessResource.ViewIds.title);
        textView.setText(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(BusinessResource.ViewIds.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, ShopSearchActivity.class));
            }
        });
    }

    private void initViews() {
        sortLayout = findViewById(BusinessResource.ViewIds.sort_layout);
        defaultSortView = (TextView) findViewById(BusinessResource.ViewIds.tv_sort_def);
        distanceSortView = (TextView) findViewById(BusinessResource.ViewIds.tv_sort_distance);
        hotSortView = (TextView) findViewById(BusinessResource.ViewIds.tv_sort_hot);
        recyclerView = (RecyclerView) findViewById(BusinessResource.ViewIds.recycler_view);
        emptyView = (TextView) findViewById(BusinessResource.ViewIds.shop_empty_view);
        defaultSortView.setOnClickListener(this);
        distanceSortView.setOnClickListener(this);
        hotSortView.setOnClickListener(this);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        shopAdapter = new ShopListAdapter(shops, this);
        recyclerView.setAdapter(shopAdapter);

        // initRefresh adds a scroll listener to recyclerView, which must already be set.
        // initTypePager must run before any category result is handled, because handleCategories
        // uses typeLayout and the pager fields it creates.
        initRefresh();
        initTypePager();
        loadCategories();
    }

    //刷新
    private void initRefresh() {
        refreshLayout = (SmartRefreshLayout) findViewById(BusinessResource.ViewIds.refresh_layout);
        // Runs before the refresh listeners are attached; when the configured sort differs from
        // the current sortType, this call already starts a first-page load through resetList.
        initSortState();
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
                // With totalCount 40 and 30 shops held, the next page is requested; at 40 of 40
                // the footer is switched to its no-more-data state instead.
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
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Toggled from the list's scroll position, so it follows whether the list has
                // reached its end.
                if (!recyclerView.canScrollVertically(1)) {
                    refreshLayout.setEnableLoadMore(true);
                } else {
                    refreshLayout.setEnableLoadMore(false);
                }
            }
        });
    }

    /**
     * Restarts paging and reloads both categories and the first page. Because loadingMore is
     * cleared first, the result replaces the list; if a request is already running, loadShops only
     * marks reloadPending.
     */
    private void refreshData() {
        ToastUtils2.e("refreshData in ShopListFragment");
        refreshLayout.resetNoMoreData();
        refreshLayout.setNoMoreData(false);
        loadingMore = false;
        pageIndex = 0;
        totalCount = 0;
        loadCategories();
        loadShops();
    }

    private void loadCategories() {
        CommonApiManager.getInstance().loadMongoCategory(categoryId, new ApiCallbacks.ApiCallback<CommonCategoryMongo>() {
            @Override
            public void onSuccess(CommonCategoryMongo commonCategoryMongo) {
                handleCategories(commonCategoryMongo);
            }

            private void handleCategories(CommonCategoryMongo commonCategoryMongo) {
                // Categories are replaced only when the response has a non-empty child list; a
                // null response or no children leaves the previous categories and pager as they
                // were and only notifies the adapter.
                if (commonCategoryMongo != null && commonCategoryMongo.getChildren() != null) {
                    if (commonCategoryMongo.getChildren().size() > 0) {
                        categories.clear();
                        categories.addAll(commonCategoryMongo.getChildren());
                        typeLayout.setVisibility(View.VISIBLE);
                        updateTypePager();
                        shopAdapter.setShowHeader(false);
                        if (shops.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                shopAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Throwable e) {
                // A failed category load leaves the pager untouched and shows the empty view only
                // when no shops are held.
                if (shops.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    private void initTypePager() {
        // Views and listeners are created on the first call only; any later call just hides the
        // layout again.
        if (typeLayout == null) {
            typeLayout = (RelativeLayout) findViewById(BusinessResource.ViewIds.type_layout);
            typeIndicator = (Indicator) findViewById(BusinessResource.ViewIds.type_indicator_layout);
            typeIndicator.setBgDrawableId(BusinessResource.DrawableIds.ic_indicator_dot_primary_color);

            typeViewPager = (ViewPager) findViewById(BusinessResource.ViewIds.type_view_pager);
            pageViews = new ArrayList<>();
            typePagerAdapter = new GridPagerAdapter(pageViews);
            typeViewPager.setAdapter(typePagerAdapter);

            typeViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int position) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    typeIndicator.setCurrentIndex(position);
                }
            });
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return super.onSingleTapUp(e);
                }
            });
            typeViewPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false leaves the touch to the pager, so swiping still works; the
                    // detector only observes the events.
                    gestureDetector.onTouchEvent(event);
                    return false;
                }
            });
        }

        // Stays hidden until a non-empty category list arrives, and updateTypePager makes it
        // visible.
        typeLayout.setVisibility(View.GONE);
    }

    private void updateTypePager() {
        typeLayout.setVisibility(View.VISIBLE);

        // More than 4 categories get a 180dp pager and 1 to 4 get 90dp, which matches one or two
        // rows at 4 columns per grid. With 0 categories the height is left unchanged.
        if (categories.size() > 4) {
            ViewGroup.LayoutParams layoutParams = typeViewPager.getLayoutParams();
            layoutParams.height = DensityUtils.dp2px(context, 180);
            typeViewPager.setLayoutParams(layoutParams);
        } else if (categories.size() > 0) {
            ViewGroup.LayoutParams layoutParams = typeViewPager.getLayoutParams();
            layoutParams.height = DensityUtils.dp2px(context, 90);
            typeViewPager.setLayoutParams(layoutParams);
        }

        // Pages hold up to 8 categories: 9 give ceil(1.125) = 2 pages and show the indicator,
        // while 8 give 1 page and hide it.
        int count = (int) Math.ceil(categories.size() / 8.0f);
        if(count > 1){
            typeIndicator.setVisibility(View.VISIBLE);
            typeIndicator.setCount(count);
            typeIndicator.setCurrentIndex(0);
        }else{
            typeIndicator.setVisibility(View.GONE);
        }


        // Every update rebuilds all pages from scratch rather than reusing the old grids.
        pageViews.clear();
        for (int i = 0; i < count; i++) {
            GridView view = new GridView(context);

            // Every page's adapter receives the whole category list together with its page index
            // i.
            view.setAdapter(new CategoryGridAdapter(context, categories, i));
            view.setGravity(Gravity.CENTER);
            view.setClickable(true);
            view.setFocusable(true);
            view.setNumColumns(4);
            view.setBackgroundColor(context.getResources().getColor(BusinessResource.ColorIds.white));
            view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

            pageViews.add(view);
        }

        typePagerAdapter.notifyDataSetChanged();
    }

    private void initSortState() {
        defaultSortView.setTextColor(context.getResources().getColor(BusinessResource.ColorIds.r_color_major));
        distanceSortView.setTextColor(context.getResources().getColor(BusinessResource.ColorIds.r_color_major));
        hotSortView.setTextColor(context.getResources().getColor(BusinessResource.ColorIds.r_color_major));
        ToastUtils2.d("initial_sort_type_store"+ BusinessResource.members.initial_sort_type_store);
        // The starting sort comes from an integer resource: 0 selects the default order and any
        // other value selects distance. Since sortType starts at 0, only the distance case
        // triggers a load here.
        if(getResources().getInteger(BusinessResource.members.initial_sort_type_store)==0){
            if (sortType != 0) {
                sortType = 0;
                resetList();
            }
            defaultSortView.setTextColor(context.getResources().getColor(BusinessResource.ColorIds.text_color_high_light));
        }else{
            if (sortType != 1) {
                sortType = 1;
                resetList();
            }
            distanceSortView.setTextColor(context.getResources().getColor(BusinessResource.ColorIds.text_color_high_light));
        }
    }


    /**
     * Shared by the initial sort setup and the sort buttons. It hides the empty view, clears
     * paging state and loads the first page for the current sortType.
     */
    private void resetList() {
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        refreshLayout.resetNoMoreData();
        refreshLayout.setNoMoreData(false);
        // A load-more still running is superseded, so its footer is closed here.
        refreshLayout.finishLoadMore(false);
        loadingMore = false;
        pageIndex = 0;
        totalCount = 0;
        loadShops();
    }

    private void loadShops() {
        // Only one shop request runs at a time. A "more" call made while one is in flight is
        // dropped; a first-page call is run again once the running request returns.
        if (requesting) {
            if (!loadingMore)
                reloadPending = true;
            return;
        }
        requesting = true;

        // City and coordinates are read fresh from the app object on every request, so each page
        // uses the current location. Every request asks for 15 shops.
        cityName = CommonLibApp.getInstance().getCityName();
        latitude = CommonLibApp.getInstance().getLatLng().latitude;
        longitude = CommonLibApp.getInstance().getLatLng().longitude;
        if (sortType == 1) {
            BusinessApiManager.getInstance().getCategoryShopsByDistance(latitude, longitude, pageIndex, 15, categoryId, shopCallback);
        } else if (sortType == 2) {
            BusinessApiManager.getInstance().getCategoryShopsByHot(latitude, longitude, pageIndex, 15, categoryId, shopCallback);
        } else {
            BusinessApiManager.getInstance().getCategoryShops(latitude, longitude, pageIndex, 15, categoryId, shopCallback);
        }
    }

    /**
     * Single callback shared by all three request variants; each path ends by clearing requesting
     * so the next load can be sent.
     */
    private ApiCallbacks.ApiCallback<MaxResponse<BusinessShop>> shopCallback = new ApiCallbacks.ApiCallback<MaxResponse<BusinessShop>>() {
        @Override
        public void onSuccess(MaxResponse<BusinessShop> shopMaxResponse) {
            // This result belongs to a superseded request, so it is dropped. requesting must be
            // cleared first, or the loadShops call would only set reloadPending again.
            if (reloadPending) {
                reloadPending = false;
                requesting = false;
                loadShops();
                return;
            }
            handleShops(shopMaxResponse);
        }

        private void handleShops(MaxResponse<BusinessShop> shopMaxResponse) {
            // A first-page result replaces the list. totalCount is taken from the response even
            // when it has no results, in which case the empty view is shown.
            if (!loadingMore) {
                refreshLayout.finishRefresh(true);
                totalCount = shopMaxResponse.getCount();
                shops.clear();
                if (shopMaxResponse.getResults() != null && !shopMaxResponse.getResults().isEmpty()) {
                    shops.addAll(shopMaxResponse.getResults());
                    // With 15 results received, pageIndex becomes 15, and the next load-more
                    // request starts from there.
                    pageIndex = shops.size();
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                refreshLayout.finishLoadMore(true);
                // A load-more result with no shops leaves totalCount and pageIndex unchanged and
                // only closes the footer.
                if (shopMaxResponse.getResults() != null && shopMaxResponse.getResults().size() > 0) {
                    totalCount = shopMaxResponse.getCount();
                    shops.addAll(shopMaxResponse.getResults());
                    pageIndex = shops.size();
                }
            }

            loadingMore = false;
            shopAdapter.notifyDataSetChanged();
            requesting = false;
        }

        @Override
        public void onFail(Throwable error) {
            if (reloadPending) {
                reloadPending = false;
                requesting = false;
                loadShops();
                return;
            }
            // A failed first page empties the list, while a failed load-more keeps the shops
            // already shown.
            if (!loadingMore) {
                shops.clear();
                emptyView.setVisibility(View.VISIBLE);
            }
            // Both indicators are closed because this callback cannot tell which one is showing.
            refreshLayout.finishLoadMore(false);
            refreshLayout.finishRefresh(false);
            loadingMore = false;
            // The server-error toast appears only when isNetworkAvailable reports true.
            if (isNetworkAvailable()) {
                ToastUtils2.showToast(context, context.getString(BusinessResource.StringIds.server_error));
            }

            shopAdapter.notifyDataSetChanged();
            requesting = false;
        }
    };

    @Override
    public void onClick(View view) {
        // All three labels are reset to the normal colour and the tapped one is highlighted. A
        // reload happens only when sortType actually changes, so tapping the active sort just
        // re-highlights it.
        defaultSortView.setTextColor(context.getResources().getColor(BusinessResource.ColorIds.r_color_major));
        distanceSortView.setTextColor(context.getResources().getColor(BusinessResource.ColorIds.r_color_major));
        hotSortView.setTextColor(context.getResources().getColor(BusinessResource.ColorIds.r_color_major));
        if (view.getId() == BusinessResource.ViewIds.tv_sort_def) {
            if (sortType != 0) {
                sortType = 0;
                resetList();
            }
            defaultSortView.setTextColor(context.getResources().getColor(BusinessResource.ColorIds.text_color_high_light));
        } else if (view.getId() == BusinessResource.ViewIds.tv_sort_distance) {
            if (sortType != 1) {
                sortType = 1;
                resetList();
            }
            distanceSortView.setTextColor(context.getResources().getColor(BusinessResource.ColorIds.text_color_high_light));
        } else if (view.getId() == BusinessResource.ViewIds.tv_sort_hot) {
            if (sortType != 2) {
                sortType = 2;
                resetList();
            }
            hotSortView.setTextColor(context.getResources().getColor(BusinessResource.ColorIds.text_color_high_light));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
