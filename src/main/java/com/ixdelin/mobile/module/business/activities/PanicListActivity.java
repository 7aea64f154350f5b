/*
 * Lists the products of one flash-sale period, with one tab for each period, and loads them 15 at
 * a time through pull-to-refresh and load-more. The intent's start time picks the first selected
 * tab, and a come_from value of 32 switches every request to the mall endpoints with the mall and
 * management ids. Periods come either from the periods request or from a sticky event. Each path
 * builds the tabs and then loads the first page for the selected period. The paging fields
 * loadedCount, totalCount and loadingMore are shared by refresh, load-more and tab switching, and
 * every product callback captures the tab index so responses for a tab no longer selected are
 * dropped. A grid or list layout choice is saved in preferences, and the cart badge is recomputed
 * on each resume.
 */
package com.ixdelin.mobile.module.business.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.adapters.ProductAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.business.models.PanicPeriod;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.models.ShopEvent;
import com.ixdelin.mobile.module.business.utils.CartManager;
import com.ixdelin.mobile.module.business.utils.TextViewStyler;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ListUtils;
import com.ixdelin.mobile.module.common.utils.PrefUtil;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.widget.SpaceItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PanicListActivity extends BaseBusinessActivity implements View.OnClickListener {

    private Activity hostActivity;
    /**
     * 32 selects the mall-specific period and product requests; any other value, including the
     * default -1, uses the zone-based ones.
     */
    private int comeFrom;
    private String mallId;
    private int managementId;
    /**
     * Compared with each period's start to choose the initially selected tab; 0 when the extra is
     * absent.
     */
    private long startTime;
    private TabLayout tabLayout;
    private Button cartNumButton;
    private RecyclerView recyclerView;
    private ProductAdapter productAdapter;
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    private SpaceItemDecoration linearDecoration, gridDecoration;
    private List<PanicPeriod> periods = new ArrayList<>();
    private ArrayList<Product> products;
    private boolean isGridLayout;
    private boolean needsReload;
    private boolean loadingMore;
    private boolean noMoreData = false;
    /**
     * Offset sent with the next product request; set to products.size() after each successful page
     * and reset to 0 by refresh and tab switches.
     */
    private int loadedCount;
    /**
     * Total product count reported by the server; it is taken only from the first response after
     * being reset to 0, so later pages cannot change it.
     */
    private int totalCount;
    /**
     * Index into periods of the current tab; callbacks compare it with the index they captured to
     * detect a stale response.
     */
    private int selectedPeriodIndex;
    private View emptyView;
    private ImageView sortButton;
    private ImageButton backTopButton;
    private int backTopThreshold;
    private TextView pageText;
    private SmartRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BusinessResource.LayoutIds.mbusiness_activity_panic_list);
        initViews();
    }

    private void initViews() {
        hostActivity = this;
        startTime = getIntent().getLongExtra("start_time", 0);
        // Must run first: setupToolbar assigns sortButton, used just below, and comeFrom and
        // mallId, which loadPeriods reads.
        setupToolbar();
        tabLayout = (TabLayout) findViewById(BusinessResource.ViewIds.tab_layout);
        recyclerView = (RecyclerView) findViewById(BusinessResource.ViewIds.recycler_view);
        emptyView = findViewById(BusinessResource.ViewIds.empty);
        ((TextView) emptyView).setText(BusinessResource.StringIds.pro_empty_view_no_product);

        linearDecoration = new SpaceItemDecoration(0, 0, 1, 0);
        gridDecoration = new SpaceItemDecoration(0, 2, 2, 0);
        linearLayoutManager = new LinearLayoutManager(hostActivity);
        gridLayoutManager = new GridLayoutManager(hostActivity, 2);
        // The stored layout choice decides the icon, the layout manager and the spacing
        // decoration; the icon shows the mode a tap would switch to.
        isGridLayout = PrefUtil.getBoolean(hostActivity, "bbc_panic_list_layout", "grid", false);
        if (isGridLayout) {
            sortButton.setImageResource(BusinessResource.MipmapIds.ic_layout_type_list);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.addItemDecoration(gridDecoration);
        } else {
            sortButton.setImageResource(BusinessResource.MipmapIds.ic_layout_type_grid);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.addItemDecoration(linearDecoration);
        }

        if (products == null) {
            products = new ArrayList<>();
        }

        // Period loading starts here, and its response is what triggers the first product page.
        loadPeriods();
        if (productAdapter == null) {
            productAdapter = new ProductAdapter(products);
        }
        recyclerView.setAdapter(productAdapter);

        productAdapter.setGridMode(isGridLayout);
        setupListeners();
    }

    private void setupListeners() {
        // The back-to-top button appears only after scrolling past this distance.
        backTopThreshold = DensityUtils.getHeaderHeight(hostActivity);
        refreshLayout = (SmartRefreshLayout) findViewById(BusinessResource.ViewIds.refresh_layout);
        pageText = (TextView) findViewById(BusinessResource.ViewIds.page);
        backTopButton = (ImageButton) findViewById(BusinessResource.ViewIds.back_top);
        pageText.setVisibility(View.GONE);
        backTopButton.setVisibility(View.GONE);
        backTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isGridLayout) {
                    gridLayoutManager.scrollToPosition(0);
                } else {
                    linearLayoutManager.scrollToPosition(0);
                }
                refreshLayout.resetNoMoreData();
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh has no period to load until the period list arrives, so it finishes as
                // failed.
                if (periods.isEmpty()) {
                    refreshlayout.finishRefresh(false);
                    return;
                }
                // Resetting these makes the response replace the list instead of appending;
                // totalCount is kept from the earlier load.
                loadingMore = false;
                loadedCount = 0;
                loadProducts(periods.get(selectedPeriodIndex).getId());
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Example: with totalCount 40 and 30 products shown, the next request uses offset
                // 30; at 40 shown, load-more is marked finished with no more data.
                if (products.size() < totalCount) {
                    loadingMore = true;
                    loadProducts(periods.get(selectedPeriodIndex).getId());
                } else {
                    refreshlayout.setNoMoreData(true);
                    refreshlayout.finishLoadMoreWithNoMoreData();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Reads the last visible position from whichever layout manager is active; -1
                // means nothing is laid out yet.
                int index = isGridLayout ? gridLayoutManager.findLastVisibleItemPosition() : linearLayoutManager.findLastVisibleItemPosition();
                if (index > -1) {
                    ListUtils.updatePageText(pageText, index, totalCount, 15);
                    if (recyclerView.computeVerticalScrollOffset() - backTopThreshold > 0) {
                        backTopButton.setVisibility(View.VISIBLE);
                    } else {
                        backTopButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The page indicator shows only while the user scrolls, and load-more is enabled
                // only when the list is long enough to scroll.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    pageText.setVisibility(View.GONE);
                } else if (ListUtils.isScrollable(recyclerView)) {
                    pageText.setVisibility(View.VISIBLE);
                    refreshLayout.setEnableLoadMore(true);
                } else {
                    pageText.setVisibility(View.GONE);
                    refreshLayout.setEnableLoadMore(false);
                }
            }
        });
    }

    private void loadProducts(int panicPeriodId) {
        // Captured at request time so the callbacks can tell whether the user has switched tabs
        // before the response arrived.
        final int periodIndex = selectedPeriodIndex;
        final int periodId = periods.get(periodIndex).getId();
        // The period's start time is sent as the date for both request variants.
        final long dateValue = periods.get(selectedPeriodIndex).getStart();
        ApiCallbacks.ApiCallback callback = new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                handleProductResponse((MaxResponse<Product>) response);
            }

            public void handleProductResponse(MaxResponse<Product> response) {
                // Drop responses for a period that is no longer selected
                if (selectedPeriodIndex != periodIndex || hostActivity == null) {
                    return;
                }
                if (response != null && response.getResults() != null) {
                    // Only the first response after a reset sets the total, e.g. after a tab
                    // switch sets totalCount to 0.
                    if (totalCount == 0) {
                        totalCount = response.getCount();
                    }
                    if (response.getResults().size() < 15) {
                        noMoreData = true;
                    }
                    // A refresh or first page replaces the list, and a load-more page is appended;
                    // either way the matching refresh-layout spinner is stopped.
                    if (!loadingMore) {
                        refreshLayout.finishRefresh(true);
                        products.clear();
                    } else {
                        refreshLayout.finishLoadMore(true);
                        loadingMore = false;
                    }
                    products.addAll(response.getResults());
                    loadedCount = products.size();
                    productAdapter.notifyDataSetChanged();
                    if (products.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                } else {
                    // A null response or result list stops both spinners without changing the
                    // list.
                    noMoreData = true;
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    loadingMore = false;
                }
            }

            @Override
            public void onFail(Throwable error) {
                if (selectedPeriodIndex != periodIndex || hostActivity == null) {
                    return;
                }
                // Any failure, including a failed load-more, empties the list and shows the empty
                // view.
                products.clear();
                loadedCount = 0;
                loadingMore = false;
                emptyView.setVisibility(View.VISIBLE);
                productAdapter.notifyDataSetChanged();
                ToastUtils2.showError(hostActivity, error);
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
            }
        };
        // The mall request takes the id passed as the parameter, while the zone request uses the
        // id read from the selected period; both use the current offset and a page size of 15.
        if (comeFrom == 32) {
            BusinessApiManager.getInstance().getMallPanicProducts(managementId, mallId, loadedCount, 15, "", "", panicPeriodId, dateValue, callback);
        } else {
            BusinessApiManager.getInstance().getPanicProducts(periodId, dateValue, loadedCount, 15, "", CommonLibApp.getInstance().getZoneId(), callback);
        }
    }

    private void loadPeriods() {
        ApiCallbacks.ApiCallback callback = new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                handlePeriodResponse((MaxResponse<PanicPeriod>) response);
            }

            public void handlePeriodResponse(MaxResponse<PanicPeriod> response) {
                if (hostActivity != null && response != null && response.getResults() != null && !response.getResults().isEmpty()) {
                    // Replaces the empty default list; selectedPeriodIndex ends at the last period
                    // whose start equals startTime, or stays at its previous value when none
                    // match.
                    periods = response.getResults();
                    int index = 0;
                    for (PanicPeriod period : periods) {
                        tabLayout.addTab(tabLayout.newTab().setCustomView(TextViewStyler.createTabView(hostActivity, period)));
                        if (period.getStart() == startTime) {
                            selectedPeriodIndex = index;
                        }
                        index++;
                    }
                    // A single period needs no tabs, so the bar is hidden and no tab listener is
                    // added.
                    if (periods.size() == 1) {
                        tabLayout.setVisibility(View.GONE);
                    } else {
                        // The tab is selected before the listener is attached, so this selection
                        // does not start a load; the single load below covers it.
                        tabLayout.getTabAt(selectedPeriodIndex).select();
                        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                            @Override
                            public void onTabSelected(TabLayout.Tab tab) {
                                // Switching tabs resets all paging state, including totalCount, so
                                // the new period's first response sets its own total and load-more
                                // works again.
                                selectedPeriodIndex = tab.getPosition();
                                loadedCount = 0;
                                loadingMore = false;
                                needsReload = false;
                                totalCount = 0;
                                noMoreData = false;
                                refreshLayout.setNoMoreData(false);
                                refreshLayout.finishLoadMore();
                                loadProducts(periods.get(selectedPeriodIndex).getId());
                            }

                            @Override
                            public void onTabUnselected(TabLayout.Tab tab) {
                            }

                            @Override
                            public void onTabReselected(TabLayout.Tab tab) {
                            }
                        });
                    }
                    // Loads the first page for the chosen period whether or not tabs are shown.
                    loadProducts(periods.get(selectedPeriodIndex).getId());
                }
            }

            @Override
            public void onFail(Throwable error) {
                // A null host means the screen was destroyed before the response arrived.
                if (hostActivity == null) {
                    return;
                }
                ToastUtils2.showError(hostActivity, error);
            }
        };
        if (comeFrom == 32) {
            BusinessApiManager.getInstance().getMallPanicPeriods(mallId, callback);
        } else {
            BusinessApiManager.getInstance().getPanicPeriods(CommonLibApp.getInstance().getZoneId(), callback);
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(BusinessResource.ViewIds.toolbar);
        String title = getIntent().getStringExtra("title");
        comeFrom = getIntent().getIntExtra("come_from", -1);
        if (comeFrom == 32) {
            mallId = getIntent().getStringExtra("mallId");
            managementId = getIntent().getIntExtra("management_Id", 0);
        }
        ((TextView) toolbar.findViewById(BusinessResource.ViewIds.title)).setText(title);
        toolbar.findViewById(BusinessResource.ViewIds.cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(hostActivity, CartActivity.class));
            }
        });
        // A resource flag can hide the cart entry on the toolbar.
        if (hostActivity.getResources().getBoolean(BusinessResource.BoolIds.hideHomeCart)) {
            findViewById(BusinessResource.ViewIds.cart_layout).setVisibility(View.GONE);
        }
        cartNumButton = (Button) findViewById(BusinessResource.ViewIds.cart_num);
        sortButton = (ImageView) findViewById(BusinessResource.ViewIds.sort_layout);
        sortButton.setOnClickListener(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void updateCartBadge() {
        int itemCount = 0;
        // Sums item counts rather than entries: three entries of 40 each give 120, which displays
        // as "99+".
        List<ProductData> items = CartManager.getInstance(hostActivity).getCartItems();
        for (ProductData item : items) {
            itemCount += item.getCount();
        }
        if (itemCount == 0) {
            cartNumButton.setVisibility(View.GONE);
        } else {
            cartNumButton.setVisibility(View.VISIBLE);
            // The bounce animation runs on every update that finds a non-empty cart, such as each
            // resume.
            Animation animation = AnimationUtils.loadAnimation(hostActivity, BusinessResource.AnimIds.scale_bounce);
            cartNumButton.startAnimation(animation);
            if (itemCount > 99) {
                cartNumButton.setText("99+");
            } else {
                cartNumButton.setText(String.valueOf(itemCount));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateCartBadge();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == BusinessResource.ViewIds.sort_layout) {
            refreshLayout.resetNoMoreData();
            // The new mode is saved at once, so the next visit opens in the same layout.
            isGridLayout = !isGridLayout;
            PrefUtil.putBoolean(hostActivity, "bbc_panic_list_layout", "grid", isGridLayout);
            needsReload = false;
            if (isGridLayout) {
                sortButton.setImageResource(BusinessResource.MipmapIds.ic_layout_type_list);
                recyclerView.setLayoutManager(gridLayoutManager);
                // The old decoration is removed before the new one is added, so the two spacings
                // never stack.
                recyclerView.removeItemDecoration(linearDecoration);
                recyclerView.addItemDecoration(gridDecoration);
            } else {
                sortButton.setImageResource(BusinessResource.MipmapIds.ic_layout_type_grid);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.removeItemDecoration(gridDecoration);
                recyclerView.addItemDecoration(linearDecoration);
            }
            // The adapter is set again after the layout manager change so its items are laid out
            // again for the new mode.
            recyclerView.setAdapter(productAdapter);
            productAdapter.refresh();
        }
    }

    @Subscribe(sticky = true)
    public void onGetPanicPeriodListEvent(ShopEvent.PanicPeriodDataEvent event) {
        if (event != null) {
            if (event.panicPeriodList != null && !event.panicPeriodList.isEmpty()) {
                periods = event.panicPeriodList;
                int index = 0;
                for (PanicPeriod period : periods) {
                    tabLayout.addTab(tabLayout.newTab().setCustomView(TextViewStyler.createTabView(hostActivity, period)));
                    if (period.getStart() == startTime) {
                        selectedPeriodIndex = index;
                    }
                    index++;
                }
                if (periods.size() == 1) {
                    tabLayout.setVisibility(View.GONE);
                } else {
                    tabLayout.getTabAt(selectedPeriodIndex).select();
                    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            selectedPeriodIndex = tab.getPosition();
                            loadedCount = 0;
                            loadingMore = false;
                            needsReload = false;
                            totalCount = 0;
                            noMoreData = false;
                            refreshLayout.setNoMoreData(false);
                            refreshLayout.finishLoadMore();
                            loadProducts(periods.get(selectedPeriodIndex).getId());
                        }

                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {
                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {
                        }
                    });
                }
                loadProducts(periods.get(selectedPeriodIndex).getId());
            }
            // The sticky event has been handled; remove it from the bus
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the host makes pending callbacks, which all check it, return without touching
        // views.
        if (hostActivity != null) {
            hostActivity = null;
        }
        super.onDestroy();
    }
}
