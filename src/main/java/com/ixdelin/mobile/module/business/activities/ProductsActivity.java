/*
 * Shows a paged, sortable and filterable product list in a RecyclerView, choosing one of several
 * backend queries from the intent extras (area key, live id, promotion key, category id, shop
 * flag). parseIntent sets up state and then builds the toolbar and views, and setupRecyclerView
 * starts an automatic refresh whose refresh listener loads the first page. Every request asks for
 * 15 items starting at offset, and its callback either replaces or appends to the shared products
 * list depending on the refreshing flag. Sort buttons, the filter dialog and pull-to-refresh all
 * go through reloadProducts, which resets paging state before calling loadProducts. A cart
 * listener registered in onCreate and removed in onDestroy keeps the cart badge current.
 */
package com.ixdelin.mobile.module.business.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapters.ProductAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.business.models.Active;
import com.ixdelin.mobile.module.business.models.ProductArea;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.utils.CartManager;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.models.Category;
import com.ixdelin.mobile.module.common.models.Level;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.PromotionResult;
import com.ixdelin.mobile.module.common.models.TagGroup;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.FilterDialog;
import com.ixdelin.mobile.module.common.utils.ListUtils;
import com.ixdelin.mobile.module.common.utils.PrefUtil;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.widget.ArrowSortView;
import com.ixdelin.mobile.module.common.widget.SpaceItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class ProductsActivity extends BaseBusinessActivity implements View.OnClickListener {

    /**
     * Set when a page returns fewer than 15 items or no usable result; load-more then only marks
     * the refresh footer as finished instead of sending a request. Cleared again by
     * reloadProducts.
     */
    private boolean noMoreData = false;
    /**
     * Server-reported total, read only while this is 0, so it is taken from the first successful
     * response after a reset and passed to the page indicator.
     */
    private int totalCount;
    /**
     * Start index of the next request; after each successful page it equals products.size(), so
     * two full pages leave it at 30.
     */
    private int offset;
    /**
     * Sort expression sent to the product queries; the price and sales buttons compare against its
     * current value to decide which direction to switch to.
     */
    private String sortOrder;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private TextView pageIndicator;
    private ImageButton backToTopButton;
    private View emptyView;
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    private boolean gridMode;
    /**
     * True while a load-more request is pending; callbacks use it to append rather than replace,
     * and to finish the load-more animation instead of the refresh animation.
     */
    private boolean refreshing;
    private boolean reloadFlag;
    private SpaceItemDecoration listDecoration;
    private SpaceItemDecoration gridDecoration;
    private ProductAdapter adapter;
    /**
     * Same list instance the adapter was built with; callbacks change it in place and notify the
     * adapter, so it is never reassigned after creation.
     */
    private ArrayList<Product> products;
    /**
     * Status bar height; the back-to-top button appears only once the vertical scroll offset
     * exceeds it.
     */
    private int topOffset;
    /**
     * 0 means no category was given, in which case products are loaded by shop id instead.
     */
    private int categoryId;
    /**
     * Chooses the shop-category endpoints for both the title lookup and the product query.
     */
    private boolean fromShop;

    /**
     * Filter strings chosen in the filter dialog; sent with the promotion, shop and category
     * queries but not the live or area queries.
     */
    private ArrayList<String> selectedFilters;

    private Activity activity;

    private TextView filterView;
    private FilterDialog filterDialog;

    private TextView sortDefaultView;
    private TextView sortPriceView;
    private TextView sortSalesView;
    private TextView sortDistanceView;
    private ArrowSortView priceSortView;
    private ArrowSortView salesSortView;
    private LinearLayout priceSortLayout;
    private LinearLayout salesSortLayout;
    private LinearLayout distanceSortLayout;
    private ImageView layoutToggleView;
    private Button cartCountButton;
    private Level level;

    private TextView promotionTip;
    /**
     * When non-empty, products come from the promotion query and the promotion tip may be shown.
     */
    private String promotionKey;
    private Active promotion;
    private View sortOptLayout;

    /**
     * When non-empty, products come from the area query, the sort bar is hidden and list layout is
     * forced.
     */
    private String areaKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_category_product_list);
        // parseIntent also builds the toolbar and views, so it must run after setContentView has
        // inflated the layout.
        parseIntent();

        // Paired with removeListener in onDestroy; while registered, every cart change refreshes
        // the badge.
        CartManager.getInstance(this).addListener(cartListener);
    }

    private void parseIntent() {
        areaKey = getIntent().getStringExtra("area_key");
        promotionKey = getIntent().getStringExtra("promotion_key");
        promotion = (Active) getIntent().getSerializableExtra("active");
        // The "id" extra may arrive as a String or an int: an empty or absent string falls back to
        // the int extra with default 0, otherwise the string is parsed, and a non-numeric string
        // makes Integer.valueOf throw NumberFormatException.
        if (TextUtils.isEmpty(getIntent().getExtras().getString("id"))) {
            categoryId = getIntent().getExtras().getInt("id", 0);
        } else {
            categoryId = Integer.valueOf(getIntent().getExtras().getString("id"));
        }
        fromShop = getIntent().getBooleanExtra("from_shop", false);

        activity = ProductsActivity.this;
        offset = 0;
        // Default ordering for the first load; a non-empty live_id overrides it with the live
        // index order, and the default and distance buttons reapply the same override.
        sortOrder = "-prior,priorNumber,priorOrder,-onlineTime";
        if (!TextUtils.isEmpty(getIntent().getStringExtra("live_id"))) {
            sortOrder = "+liveProdIndex";
        }
        selectedFilters = new ArrayList<>();
        // Both calls read fields set above (fromShop, categoryId, areaKey, promotion), so they
        // must come last.
        setupToolbar();
        initViews();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        final TextView title = (TextView) toolbar.findViewById(R.id.title);
        final String titleStr = getIntent().getStringExtra("title");
        // An explicit title extra wins; otherwise the category name is fetched asynchronously by
        // categoryId, and a failure or null category leaves the title unchanged.
        if (TextUtils.isEmpty(titleStr)) {
            ApiCallbacks.ApiCallback callback = new ApiCallbacks.ApiCallback() {
                @Override
                public void onSuccess(Object response) {
                    setCategoryTitle((Category) response);
                }

                private void setCategoryTitle(Category category) {
                    if (category != null) {
                        title.setText(category.getName());
                    }
                }

                @Override
                public void onFail(Throwable reason) {
                }
            };
            if (fromShop) {
                CommonApiManager.getInstance().loadB2b2cCategory(categoryId, callback);
            } else {
                CommonApiManager.getInstance().loadBbcPlatCategory(categoryId, callback);
            }
        } else {
            title.setText(titleStr);
        }
        toolbar.findViewById(R.id.cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CartActivity.class);
                startActivity(intent);
            }
        });
        // Only the cart layout is hidden; cartCountButton is still looked up below, so
        // refreshCartBadge keeps working on the hidden view.
        if(activity.getResources().getBoolean(R.bool.hideHomeCart)){
            findViewById(R.id.cart_layout).setVisibility(View.GONE);
        }
        cartCountButton = (Button) findViewById(R.id.cart_num);
        setSupportActionBar(toolbar);
        // setSupportActionBar was just called with the toolbar, so getSupportActionBar returns it
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshCartBadge();
        // The stored level id counts only when it is a positive Integer, and a Level is created
        // only if none exists yet, so later resumes keep the first one.
        Object levelObj=UserManager.getInstance().getLocalValue(activity, "level","id");
        int levelId=-1;
        if (levelObj instanceof Integer) {
            levelId = (int) levelObj;
        }
        if(level==null&&levelId>0){
            level = new Level();
            level.setId(levelId);
        }
    }

    /**
     * Sums item quantities rather than counting cart lines; counts of 60 and 50 give 110, which is
     * shown as "99+". Zero hides the badge, and any other total replays the bounce animation on
     * every call, including each onResume.
     */
    public void refreshCartBadge() {
        int count = 0;
        List<ProductData> dataList = CartManager.getInstance(activity).getItems();
        for (ProductData data : dataList) {
            count += data.getCount();
        }
        if (count == 0) {
            cartCountButton.setVisibility(View.GONE);
        } else {
            cartCountButton.setVisibility(View.VISIBLE);
            cartCountButton.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.scale_bounce));
            if (count > 99) {
                cartCountButton.setText("99+");
            } else {
                cartCountButton.setText(String.valueOf(count));
            }
        }
    }

    private CartManager.CartChangeListener cartListener = new CartManager.CartChangeListener() {
        @Override
        public void onCartChanged() {
            refreshCartBadge();
        }
    };

    /**
     * The fetched tag groups decide only whether the filter button shows: visible when at least
     * one group has a non-empty tag list. On failure the button stays hidden, since initViews
     * hides it before this call.
     */
    private void loadFilterTags() {
        CommonApiManager.getInstance().loadTagGroups(new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                applyTagGroups((MaxResponse<TagGroup>) response);
            }

            @Override
            public void onFail(Throwable reason) {

            }

            private void applyTagGroups(MaxResponse<TagGroup> response) {
                List<TagGroup> groups = new ArrayList<TagGroup>();
                if (response == null || response.getResults() == null || response.getResults().isEmpty()) {
                    filterView.setVisibility(View.GONE);
                    return;
                }

                groups.clear();
                List<TagGroup> tagGroups = response.getResults();
                for (TagGroup group : tagGroups) {
                    if (group.getProductTagEntities() == null || group.getProductTagEntities().isEmpty()) {
                        continue;
                    }
                    groups.add(group);
                }

                if (groups.size() > 0) {
                    filterView.setVisibility(View.VISIBLE);
                } else {
                    filterView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initViews() {
        sortOptLayout=findViewById(R.id.sort_opt_layout);
        // Area listings get no sort bar, because the area query takes no sort order.
        if(!TextUtils.isEmpty(areaKey)){
            sortOptLayout.setVisibility(View.GONE);
        }
        if(activity.getResources().getBoolean(R.bool.hideProductSales)){
            findViewById(R.id.ll_search_order_count).setVisibility(View.GONE);
        }
        sortDefaultView = (TextView) findViewById(R.id.sort_default);
        sortPriceView = (TextView) findViewById(R.id.sort_price);
        sortSalesView = (TextView) findViewById(R.id.sort_sale);
        sortDistanceView = (TextView) findViewById(R.id.sort_distance);
        layoutToggleView = (ImageView) findViewById(R.id.sort_layout);
        filterView = (TextView) findViewById(R.id.filter);
        filterView.setVisibility(View.GONE);
        // The callback copies the chosen filters into selectedFilters, leaving it empty when null,
        // and reloads from the first page.
        filterDialog = new FilterDialog(this, true, new FilterDialog.FilterListener() {
            @Override
            public void onFilterChanged(int minPrice, ArrayList<String> filters, int maxPrice) {
                selectedFilters.clear();
                if (filters != null) {
                    selectedFilters.addAll(filters);
                }
                reloadProducts();
            }
        });
        filterDialog.init();

        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterDialog.show();
            }
        });

        loadFilterTags();

        salesSortView = (ArrowSortView) findViewById(R.id.asv_search_order_count);
        priceSortView = (ArrowSortView) findViewById(R.id.asv_search_order_price);
        salesSortLayout = (LinearLayout) findViewById(R.id.ll_search_order_count);
        priceSortLayout = (LinearLayout) findViewById(R.id.ll_search_order_price);
        distanceSortLayout = (LinearLayout) findViewById(R.id.ll_search_order_distance);
        if(activity.getResources().getBoolean(R.bool.showDistanceField)){
            distanceSortLayout.setVisibility(View.VISIBLE);
        }else{
            distanceSortLayout.setVisibility(View.GONE);
        }

        sortDefaultView.setOnClickListener(this);
        priceSortLayout.setOnClickListener(this);
        salesSortLayout.setOnClickListener(this);
        distanceSortLayout.setOnClickListener(this);
        layoutToggleView.setOnClickListener(this);

        // Clears every sort highlight first, then marks the default button to match the initial
        // sortOrder.
        resetSortSelection();

        sortDefaultView.setSelected(true);
        sortDefaultView.setTextColor(getResources().getColor(R.color.text_color_high_light));

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        emptyView = findViewById(R.id.empty);
        ((TextView) emptyView).setText(R.string.pro_empty_view_no_product);
        if (products == null) {
            products = new ArrayList<>();
        }
        if (adapter == null) {
            // The adapter wraps the products list itself, so changes made by the load callbacks
            // show after notifyDataSetChanged.
            adapter = new ProductAdapter(products);
        }

        // Only one decoration is attached at a time; the layout toggle in onClick removes one
        // before adding the other so spacing does not stack.
        listDecoration = new SpaceItemDecoration(0, 0, 1, 0);
        gridDecoration = new SpaceItemDecoration(0, 2, 2, 0);
        linearLayoutManager = new LinearLayoutManager(activity);
        gridLayoutManager = new GridLayoutManager(activity, 2);

        // Layout mode is kept in preferences across screens; area listings always use list mode
        // without writing that back.
        gridMode = PrefUtil.getBoolean(activity, "bbc_products_layout", "grid", false);
        if(!TextUtils.isEmpty(areaKey)){
            gridMode=false;
        }
        if (gridMode) {
            // The toggle icon shows the mode a click switches to, so grid mode shows the list icon
            // and the other way round.
            layoutToggleView.setImageResource(R.mipmap.ic_layout_type_list);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.addItemDecoration(gridDecoration);
        } else {
            layoutToggleView.setImageResource(R.mipmap.ic_layout_type_grid);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.addItemDecoration(listDecoration);
        }

        recyclerView.setAdapter(adapter);
        adapter.setGridMode(gridMode);
        setupRecyclerView();

        promotionTip = (TextView) findViewById(R.id.promotion_tip);
        if (TextUtils.isEmpty(promotionKey)) {
            promotionTip.setVisibility(View.GONE);
        } else {
            // The tip is shown only for promotion types 1 and 2; for other types its visibility is
            // left as the layout defines it.
            if (promotion != null && (promotion.getType() == 1 || promotion.getType() == 2)) {
                promotionTip.setVisibility(View.VISIBLE);
                promotionTip.setText(promotion.getContent());
            }
        }
    }

    private void setupRecyclerView() {
        topOffset = DensityUtils.getStatusBarHeight(activity);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        pageIndicator = (TextView) findViewById(R.id.page);
        backToTopButton = (ImageButton) findViewById(R.id.back_top);
        pageIndicator.setVisibility(View.GONE);
        backToTopButton.setVisibility(View.GONE);
        // Starts the first load through the refresh listener attached below, which calls
        // reloadProducts.
        refreshLayout.autoRefresh();
        backToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gridMode) {
                    gridLayoutManager.scrollToPosition(0);
                } else {
                    linearLayoutManager.scrollToPosition(0);
                }
                // Only the footer's no-more-data state is reset; the noMoreData field is
                // untouched, so a later load-more with it set marks the footer again.
                refreshLayout.resetNoMoreData();
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                reloadProducts();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (!noMoreData) {
                    // Marks the request as load-more so the callback appends the page instead of
                    // replacing the list.
                    refreshing = true;
                    loadProducts();
                } else {
                    refreshLayout.setNoMoreData(true);
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int lastPosition;
                if (gridMode) {
                    lastPosition = gridLayoutManager.findLastVisibleItemPosition();
                } else {
                    lastPosition = linearLayoutManager.findLastVisibleItemPosition();
                }
                // findLastVisibleItemPosition returns -1 when nothing is visible, so the indicator
                // and button are not updated then; the 15 passed on matches the page size used in
                // requests.
                if (lastPosition > -1) {
                    ListUtils.updatePageIndicator(pageIndicator, lastPosition, totalCount, 15);
                    if (recyclerView.computeVerticalScrollOffset() - topOffset > 0) {
                        backToTopButton.setVisibility(View.VISIBLE);
                    } else {
                        backToTopButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // An idle scroll hides the indicator but leaves the load-more setting as the last
                // scroll left it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    pageIndicator.setVisibility(View.GONE);
                } else {
                    // Load-more is turned on or off together with the page indicator, based on
                    // ListUtils.shouldShowPageIndicator.
                    if (ListUtils.shouldShowPageIndicator(recyclerView)) {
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

    private void loadProducts() {
        // Picks one source in fixed priority: area key, then live id, then promotion key, then
        // shop when categoryId is 0, then shop category when fromShop, otherwise platform
        // category; each asks for 15 items from offset.
        if(TextUtils.isEmpty(areaKey)){
            ApiCallbacks.ApiCallback callback = new ApiCallbacks.ApiCallback() {
                @Override
                public void onSuccess(Object response) {
                    applyProducts((MaxResponse<Product>) response);
                }

                @Override
                public void onFail(Throwable reason) {
                    // On failure the visible list is emptied and both animations are ended as
                    // failed, since it may have been either a refresh or a load-more.
                    products.clear();
                    emptyView.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                }

                // A page under 15 items, say 7, sets noMoreData; a refresh clears the list before
                // adding, a load-more appends, and offset then moves to the new list size. A null
                // response or result list only sets noMoreData.
                private void applyProducts(MaxResponse<Product> response) {
                    if (response != null&&response.getResults()!=null) {
                        if (totalCount == 0) {
                            totalCount = response.getCount();
                        }
                        if (response.getResults().size() < 15) {
                            noMoreData = true;
                        }
                        if (!refreshing) {
                            refreshLayout.finishRefresh(true);
                            products.clear();
                        } else {
                            refreshLayout.finishLoadMore(true);
                            refreshing = false;
                        }
                        products.addAll(response.getResults());
                        offset = products.size();
                        adapter.notifyDataSetChanged();
                        if (products.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    } else {
                        noMoreData = true;
                    }
                }
            };
            // The live path sends no filters and shares the generic callback.
            String liveId = getIntent().getStringExtra("live_id");
            if (!TextUtils.isEmpty(liveId)) {
                BusinessApiManager.getInstance().loadProductsByLive(liveId, offset, 15, sortOrder, callback);
                return;
            }
            if (!TextUtils.isEmpty(promotionKey)) {
                // Promotion responses wrap the product page inside PromotionResult, so this path
                // has its own callback; totalCount is not read from it.
                BusinessApiManager.getInstance().loadPromotionProducts(promotionKey, selectedFilters, offset, 15, sortOrder, new ApiCallbacks.ApiCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        applyPromotionResult((PromotionResult) response);
                    }

                    @Override
                    public void onFail(Throwable reason) {
                        products.clear();
                        emptyView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                    }

                    private void applyPromotionResult(PromotionResult result) {
                        if (result != null && result.getProducts() != null && result.getProducts().getResults() != null) {
                            MaxResponse<Product> response = result.getProducts();
                            if (response.getResults().size() < 15) {
                                noMoreData = true;
                            }
                            if (!refreshing) {
                                refreshLayout.finishRefresh(true);
                                products.clear();
                            } else {
                                refreshLayout.finishLoadMore(true);
                                refreshing = false;
                            }
                            products.addAll(response.getResults());
                            offset = products.size();
                        } else {
                            noMoreData = true;
                        }
                        // The adapter and empty view are updated in both branches, including when
                        // the result was null.
                        adapter.notifyDataSetChanged();
                        if (products.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                });
                return;
            }
            if (categoryId == 0) {
                String shopId = getIntent().getStringExtra("shop_id");
                // categoryId 0 lists the shop's products using the shop_id extra.
                BusinessApiManager.getInstance().loadProductsByShop(shopId, selectedFilters, offset, 15, "", sortOrder, callback);
            } else {
                if (fromShop) {
                    // The shop-category and platform-category queries also send the current
                    // location from CommonLibApp.
                    BusinessApiManager.getInstance().loadShopCategoryProducts(categoryId, selectedFilters, CommonLibApp.getInstance().getLocation(), offset, 15, sortOrder, true, callback);
                } else {
                    String shopId = getIntent().getStringExtra("shop_id");
                    BusinessApiManager.getInstance().loadCategoryProducts(categoryId, selectedFilters, shopId, CommonLibApp.getInstance().getLocation(), offset, 15, sortOrder, callback);
                }
            }
        }else{
            // The area endpoint takes only key, location, offset and size, so sort order and
            // filters have no effect here.
            BusinessApiManager.getInstance().loadAreaProducts(areaKey, CommonLibApp.getInstance().getLocation(), offset, 15, new ApiCallbacks.ApiCallback() {
                @Override
                public void onSuccess(Object response) {
                    applyProductArea((ProductArea) response);
                }

                @Override
                public void onFail(Throwable reason) {
                    // Unlike the other failure handlers, this one also clears refreshing, so the
                    // next call counts as a refresh.
                    refreshing = false;
                    products.clear();
                    emptyView.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                }

                private void applyProductArea(ProductArea area) {
                    // An empty product list is treated like no data: noMoreData is set and the
                    // matching animation is finished as successful, while the current list is
                    // kept.
                    if (area != null&&area.getProducts()!=null&&!area.getProducts().isEmpty()) {
                        if (totalCount == 0) {
                            totalCount = area.getProductCount();
                        }
                        if (area.getProducts().size() < 15) {
                            noMoreData = true;
                        }
                        if (!refreshing) {
                            refreshLayout.finishRefresh(true);
                            products.clear();
                        } else {
                            refreshLayout.finishLoadMore(true);
                            refreshing = false;
                        }
                        products.addAll(area.getProducts());
                        offset = products.size();
                        adapter.notifyDataSetChanged();
                        if (products.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    } else {
                        noMoreData = true;
                        // Finishes whichever animation belongs to the request type and clears
                        // refreshing after a load-more.
                        if (!refreshing) {
                            refreshLayout.finishRefresh(true);
                        } else {
                            refreshLayout.finishLoadMore(true);
                            refreshing = false;
                        }
                        if (products.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Flips and saves the layout mode, swaps manager and decoration, and sets the adapter
        // again so item views are rebuilt for the new layout; the loaded data is kept and not
        // reloaded.
        if (v.getId() == R.id.sort_layout) {
            refreshLayout.resetNoMoreData();
            gridMode = !gridMode;
            PrefUtil.putBoolean(activity, "bbc_products_layout", "grid", gridMode);
            reloadFlag = false;
            if (gridMode) {
                layoutToggleView.setImageResource(R.mipmap.ic_layout_type_list);
                recyclerView.setLayoutManager(gridLayoutManager);
                recyclerView.removeItemDecoration(listDecoration);
                recyclerView.addItemDecoration(gridDecoration);
            } else {
                layoutToggleView.setImageResource(R.mipmap.ic_layout_type_grid);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.removeItemDecoration(gridDecoration);
                recyclerView.addItemDecoration(listDecoration);
            }
            recyclerView.setAdapter(adapter);
            adapter.switchLayout();
        } else if (v.getId() == R.id.sort_default) {
            resetSortSelection();
            sortDefaultView.setSelected(true);
            sortDefaultView.setTextColor(getResources().getColor(R.color.text_color_high_light));
            // The default button sorts by "-onlineTime" only, which differs from the expression
            // parseIntent starts with; a live id still overrides it.
            sortOrder = "-onlineTime";
            if (!TextUtils.isEmpty(getIntent().getStringExtra("live_id"))) {
                sortOrder = "+liveProdIndex";
            }
            reloadProducts();
        } else if (v.getId() == R.id.ll_search_order_price) {
            resetSortSelection();
            sortPriceView.setTextColor(getResources().getColor(R.color.text_color_high_light));
            // Repeated clicks alternate: from any other sort the first click gives "+price"
            // ascending, the next "-price", then "+price" again.
            if (sortOrder.equals("+price")) {
                sortOrder = "-price";
                priceSortView.showDescending();
            } else {
                sortOrder = "+price";
                priceSortView.showAscending();
            }
            sortPriceView.setSelected(true);
            reloadProducts();
        } else if (v.getId() == R.id.ll_search_order_count) {
            resetSortSelection();
            sortSalesView.setTextColor(getResources().getColor(R.color.text_color_high_light));
            // Sales starts descending: the first click gives "-totalSale", a second click
            // "+totalSale".
            if (sortOrder.equals("-totalSale")) {
                sortOrder = "+totalSale";
                salesSortView.showAscending();
            } else {
                sortOrder = "-totalSale";
                salesSortView.showDescending();
            }
            sortSalesView.setSelected(true);
            reloadProducts();
        } else if (v.getId() == R.id.ll_search_order_distance) {
            resetSortSelection();
            sortDistanceView.setSelected(true);
            sortDistanceView.setTextColor(getResources().getColor(R.color.text_color_high_light));
            // Distance sort puts distance ahead of the initial default expression.
            sortOrder = "distance,-prior,priorNumber,priorOrder,-onlineTime";
            if (!TextUtils.isEmpty(getIntent().getStringExtra("live_id"))) {
                sortOrder = "+liveProdIndex";
            }
            reloadProducts();
        }
    }

    /**
     * Clears selection, text colour and arrow state on all sort controls; callers then highlight
     * the one they chose.
     */
    private void resetSortSelection() {
        sortDefaultView.setSelected(false);
        sortPriceView.setSelected(false);
        sortSalesView.setSelected(false);
        sortDistanceView.setSelected(false);
        sortDefaultView.setTextColor(getResources().getColor(R.color.r_color_major));
        sortPriceView.setTextColor(getResources().getColor(R.color.r_color_major));
        sortSalesView.setTextColor(getResources().getColor(R.color.r_color_major));
        sortDistanceView.setTextColor(getResources().getColor(R.color.r_color_major));
        priceSortView.reset();
        salesSortView.reset();
    }

    /**
     * Resets paging so the next response replaces the list: offset 0, refreshing false, and
     * totalCount 0 so it is read again. The products list is not cleared here; it is replaced when
     * the response arrives.
     */
    private void reloadProducts() {
        refreshLayout.resetNoMoreData();
        reloadFlag = false;
        offset = 0;
        noMoreData = false;
        refreshing = false;
        totalCount = 0;
        refreshLayout.setNoMoreData(false);
        loadProducts();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener added in onCreate so the cart manager stops calling back into this
        // destroyed activity.
        CartManager.getInstance(this).removeListener(cartListener);
    }
}
