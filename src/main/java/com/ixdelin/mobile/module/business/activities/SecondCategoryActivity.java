/*
 * Shows the products of one sub-category under the parent category id passed in the intent, with a
 * type dropdown and a sort dropdown that share a single overlay list. onCreate builds the sort
 * rules, then initData reads the id and calls initToolbar and initViews; initViews fetches the
 * sub-categories, and their callback loads the first page of products. Refresh and dropdown
 * changes go through reloadProducts, which resets paging, and load-more appends pages of 15 while
 * fewer items than totalCount are held. categories, typeIndex, sortIndex, productOffset,
 * totalCount and loadingMore are shared by these callbacks. A CartManager listener, added in
 * onCreate and removed in onDestroy, keeps the cart badge current.
 */
package com.ixdelin.mobile.module.business.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapters.ProductAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.utils.CartManager;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.adapters.CategoryDropdownAdapter;
import com.ixdelin.mobile.module.common.analytics.StatisticsHelper;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ListUtils;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.ProductType;
import com.ixdelin.mobile.module.common.models.SecondCategory;
import com.ixdelin.mobile.module.common.widget.SpaceItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品二级分类.
 */
public class SecondCategoryActivity extends BaseBusinessActivity {

    /**
     * Intent key for the parent category id, which initData reads either as a String or as an int
     * extra.
     */
    private static final String EXTRA_ID = "id";

    private SmartRefreshLayout refreshLayout;
    private Context context;
    private ArrayList<String> typeNames;
    private ArrayList<String> sortNames;
    private LinearLayoutManager layoutManager;
    private TextView pageIndicator;
    private TextView typeText;
    private TextView sortText;
    private ImageView typeArrow;
    private ImageView sortAllIcon;
    private ImageButton backTopButton;
    private RecyclerView recyclerView;
    private boolean pendingReload;
    /**
     * Sub-categories in server order; typeIndex picks the one whose products are requested, and
     * typeNames holds their names at the same positions.
     */
    private ArrayList<SecondCategory> categories;
    /**
     * Sort strings sent with each product request; sortIndex picks one, and position i pairs with
     * sortNames position i.
     */
    private ArrayList<String> sortRules;
    private int categoryId;
    private ProductAdapter productAdapter;
    private ArrayList<Product> products;
    /**
     * Paging offset: set to products.size() after every non-empty page and set back to 0 by
     * reloadProducts.
     */
    private int productOffset;
    private View emptyView;
    /**
     * Item count reported by the server; captured only while it is 0, so once per reload, and used
     * to stop load-more and to build the page text.
     */
    private int totalCount;
    /**
     * True while a load-more request is pending; tells the product callback to append rather than
     * replace.
     */
    private boolean loadingMore;
    /**
     * One screen height; scrolling past it shows the back-to-top button.
     */
    private int scrollThreshold;

    private CategoryDropdownAdapter popupAdapter;
    private ListView selectAreaList;
    private View selectAreaView;
    private View sortLayout;
    private View typeLayout;
    private int typeIndex;
    private int sortIndex;
    /**
     * Records which dropdown the shared overlay list is showing, so an item click knows whether to
     * change typeIndex or sortIndex.
     */
    private boolean typeSelected;
    /**
     * Called by CartManager whenever the cart changes, so the badge updates while this screen is
     * open.
     */
    private CartManager.CartChangeListener cartListener = new CartManager.CartChangeListener() {
        @Override
        public void onCartChanged() {
            refreshCartBadge();
        }
    };
    private Button cartNumButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_second_category);
        // Hidden because this screen uses only select_area_list for both dropdowns.
        findViewById(R.id.select_first_area_list).setVisibility(View.GONE);
        // 排序规则，与 sortNames 一一对应
        sortRules = new ArrayList<>();
        // Index 0 is the default because sortIndex starts at 0; index 1, for example, puts
        // '+currentPrice' first and is paired with the price-low label.
        sortRules.add("-prior,priorNumber,priorOrder,-onlineTime");
        sortRules.add("+currentPrice,-prior,priorNumber,priorOrder");
        sortRules.add("-currentPrice,-prior,priorNumber,priorOrder");
        sortRules.add("-totalSale,-prior,priorNumber,priorOrder");
        sortRules.add("+totalSale,-prior,priorNumber,priorOrder");

        // Labels must stay in the same order as sortRules, since both are read with sortIndex.
        sortNames = new ArrayList<>();
        sortNames.add(getString(R.string.activity_sort_all));
        sortNames.add(getString(R.string.activity_price_low));
        sortNames.add(getString(R.string.activity_price_high));
        sortNames.add(getString(R.string.activity_sales_high));
        sortNames.add(getString(R.string.activity_sales_low));
        initData();
        // Paired with removeListener in onDestroy.
        CartManager.getInstance(this).addListener(cartListener);
    }

    //初始化数据
    private void initData() {

        // The id may arrive as a numeric String (for example "12" gives 12) or as an int extra,
        // defaulting to 0; extras must be present, and a non-numeric String makes Integer.valueOf
        // throw.
        if (!TextUtils.isEmpty(getIntent().getExtras().getString(EXTRA_ID))) {
            categoryId = Integer.valueOf(getIntent().getExtras().getString(EXTRA_ID));
        } else {
            categoryId = getIntent().getExtras().getInt(EXTRA_ID, 0);
        }
        // Set before initToolbar and initViews because their listeners, the layout manager and the
        // refresh threshold all use context.
        context = this;
        initToolbar();
        initViews();
        trackPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cart may have changed while another screen was in front, so the badge is recomputed
        // on every resume.
        refreshCartBadge();
    }

    private void trackPage() {
        Bundle args = getIntent().getExtras();
        // Reports the category id together with the title, recommend, banner and seq extras, using
        // defaults when any of them is missing.
        StatisticsHelper.recordCategoryClick(this, String.valueOf(categoryId), args.getString("title", ""),
                args.getBoolean("recommend", false), args.getBoolean("banner", false), args.getInt("seq", 0));
    }

    //初始化试图
    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        emptyView = findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);
        // Creates the lists only once, so the adapter and the callbacks keep working on the same
        // objects.
        if (categories == null) {
            categories = new ArrayList<>();
            products = new ArrayList<>();
        }

        if (categories.isEmpty()) {
            // Asynchronous; products are requested from its success callback, because a product
            // request needs categories.get(typeIndex).
            loadCategories();
        }
        if (productAdapter == null) {
            productAdapter = new ProductAdapter(products);
        }

        recyclerView.setAdapter(productAdapter);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, 1, 0));
        // If the automatic refresh fires before categories arrive, reloadProducts ends it as
        // failed and returns; the categories callback then loads the products.
        initRefresh();

        //点击遮罩层收起筛选列表
        selectAreaView = findViewById(R.id.select_area);
        // Tapping the dimmed overlay closes it and restores both headers to normal colour and a
        // down arrow, leaving the selection unchanged.
        selectAreaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeText.setTextColor(context.getResources().getColor(R.color.r_color_major));
                typeArrow.setImageResource(R.drawable.ic_list_down);
                sortText.setTextColor(context.getResources().getColor(R.color.r_color_major));
                sortAllIcon.setImageResource(R.drawable.ic_list_down);
                selectAreaView.setVisibility(View.GONE);
            }
        });

        selectAreaList = (ListView) findViewById(R.id.select_area_list);
        // Every click closes the overlay; picking the entry that is already selected returns
        // early, while a new entry updates the header text and reloads from offset 0.
        selectAreaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectAreaView.setVisibility(View.GONE);
                if (typeSelected) {
                    typeText.setTextColor(context.getResources().getColor(R.color.r_color_major));
                    typeArrow.setImageResource(R.drawable.ic_list_down);
                    if (typeIndex == position) {
                        return;
                    }

                    typeIndex = position;
                    typeText.setText(typeNames.get(typeIndex));
                } else {
                    sortText.setTextColor(context.getResources().getColor(R.color.r_color_major));
                    sortAllIcon.setImageResource(R.drawable.ic_list_down);
                    if (sortIndex == position) {
                        return;
                    }

                    sortIndex = position;
                    sortText.setText(sortNames.get(sortIndex));
                }

                reloadProducts();
            }
        });

        typeLayout = findViewById(R.id.type_ll);
        // Ignored until categories have loaded, because typeNames is built only in that callback
        // and would otherwise be null.
        typeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (categories == null || categories.size() == 0) {
                    return;
                }
                // One adapter serves both dropdowns; setData swaps in the list and the selected
                // index of whichever header was tapped.
                if (popupAdapter == null) {
                    popupAdapter = new CategoryDropdownAdapter(SecondCategoryActivity.this, typeNames, typeIndex);
                    selectAreaList.setAdapter(popupAdapter);
                } else {
                    popupAdapter.setData(typeNames, typeIndex);
                }

                selectAreaView.setVisibility(View.VISIBLE);
                typeSelected = true;
                sortText.setTextColor(context.getResources().getColor(R.color.r_color_major));
                sortAllIcon.setImageResource(R.drawable.ic_list_down);
                typeText.setTextColor(context.getResources().getColor(R.color.text_color_high_light));
                typeArrow.setImageResource(R.drawable.ic_list_top);


                Drawable drawable = typeArrow.getDrawable();
                // mutate() gives this drawable its own state, so the highlight tint does not carry
                // over to other drawables loaded from the same resource.
                drawable.mutate().setColorFilter(getResources().getColor(R.color.text_color_high_light), PorterDuff.Mode.SRC_ATOP);
            }
        });

        sortLayout = findViewById(R.id.sort_ll);
        sortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No readiness check is needed here because sortNames is filled in onCreate.
                if (popupAdapter == null) {
                    popupAdapter = new CategoryDropdownAdapter(SecondCategoryActivity.this, sortNames, sortIndex);
                    selectAreaList.setAdapter(popupAdapter);
                } else {
                    popupAdapter.setData(sortNames, sortIndex);
                }

                selectAreaView.setVisibility(View.VISIBLE);
                typeSelected = false;
                typeText.setTextColor(context.getResources().getColor(R.color.r_color_major));
                typeArrow.setImageResource(R.drawable.ic_list_down);
                sortText.setTextColor(context.getResources().getColor(R.color.text_color_high_light));
                sortAllIcon.setImageResource(R.drawable.ic_list_top);


                Drawable drawable = sortAllIcon.getDrawable();
                drawable.mutate().setColorFilter(getResources().getColor(R.color.text_color_high_light), PorterDuff.Mode.SRC_ATOP);
            }
        });

        // Looked up after the listeners are attached; this works because the listeners and the
        // categories callback run only later, after these fields are set.
        typeText = (TextView) findViewById(R.id.sort_type);
        typeArrow = (ImageView) findViewById(R.id.asv_sort_type);
        sortText = (TextView) findViewById(R.id.sort_all);
        sortAllIcon = (ImageView) findViewById(R.id.asv_sort_all);
    }

    private void initRefresh() {
        scrollThreshold = DensityUtils.getScreenHeight(context);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        pageIndicator = (TextView) findViewById(R.id.page);
        backTopButton = (ImageButton) findViewById(R.id.back_top);
        pageIndicator.setVisibility(View.GONE);
        backTopButton.setVisibility(View.GONE);
        // Starts the first refresh, which reaches reloadProducts through the refresh listener
        // below.
        refreshLayout.autoRefresh();
        backTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutManager.scrollToPosition(0);
                // Clears the no-more-data state so that load-more can run again after jumping to
                // the top.
                refreshLayout.resetNoMoreData();
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                reloadProducts();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Example: with 30 of 42 items held, the next page is requested at offset 30; with
                // 42 of 42, the footer switches to no more data.
                if (products.size() < totalCount) {
                    loadingMore = true;
                    loadProducts();
                } else {
                    refreshlayout.setNoMoreData(true);
                    refreshlayout.finishLoadMoreWithNoMoreData();
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                if (lastVisibleItemPosition > -1) {
                    // Uses 15 as the page size, matching the page size in loadProducts.
                    ListUtils.updatePageText(pageIndicator, lastVisibleItemPosition, totalCount, 15);
                    // The back-to-top button appears only once the scroll offset passes one screen
                    // height.
                    if (recyclerView.computeVerticalScrollOffset() - scrollThreshold > 0) {
                        backTopButton.setVisibility(View.VISIBLE);
                    } else {
                        backTopButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The page indicator shows only during a scroll, and load-more is enabled only
                // while ListUtils.isScrollable reports that the list can scroll.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    pageIndicator.setVisibility(View.GONE);
                } else {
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

    private void loadCategories() {
        // Requests up to 1000 sub-categories sorted by '+seq'; productOffset is still 0 here
        // because products load only after this call succeeds.
        BusinessApiManager.getInstance().getSecondCategories(categoryId, productOffset, 1000, 0, "+seq", new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                handleResponse((MaxResponse<SecondCategory>) response);
            }

            @Override
            public void onFail(Throwable e) {
                // Shows the empty view and ends both refresh and load-more as failed, so the
                // indicators stop spinning.
                emptyView.setVisibility(View.VISIBLE);
                productAdapter.notifyDataSetChanged();
                refreshLayout.finishLoadMore(false);
                refreshLayout.finishRefresh(false);
            }

            public void handleResponse(MaxResponse<SecondCategory> secondCategoryMaxResponse) {
                // With no sub-categories, categories stays empty, so every later reloadProducts
                // ends at once as failed.
                if (secondCategoryMaxResponse.getResults() != null && secondCategoryMaxResponse.getResults().size() > 0) {
                    categories.addAll(secondCategoryMaxResponse.getResults());
                    loadProducts();
                    typeNames = new ArrayList<String>();
                    for (SecondCategory c : secondCategoryMaxResponse.getResults()) {
                        typeNames.add(c.getName());
                    }

                    // The header shows the first name, matching the default typeIndex of 0.
                    typeText.setText(typeNames.get(0));
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void loadProducts() {
        // Requests up to 15 products of the selected sub-category for the current zone, starting
        // at productOffset and using the selected sort rule.
        BusinessApiManager.getInstance().getCategoryProducts(categories.get(typeIndex).getId(), CommonLibApp.getInstance().getZoneId(),
                productOffset, 15, sortRules.get(sortIndex), new ApiCallbacks.ApiCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        handleResponse((MaxResponse<Product>) response);
                    }

                    public void handleResponse(MaxResponse<Product> response) {
                        if (totalCount == 0) {
                            totalCount = response.getCount();
                        }

                        // A refresh replaces the list and a load-more appends to it. Example: a
                        // reload clears the list and adds 15 items, giving offset 15; the next
                        // load-more requests offset 15 and reaches 30.
                        if (!loadingMore) {
                            refreshLayout.finishRefresh(true);
                            products.clear();
                        } else {
                            refreshLayout.finishLoadMore(true);
                            loadingMore = false;
                        }

                        // An empty page leaves productOffset unchanged.
                        if (response.getResults().size() > 0) {
                            products.addAll(response.getResults());
                            productOffset = products.size();
                        }

                        productAdapter.notifyDataSetChanged();

                        if (products.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        // Items already shown are kept on failure; the empty view appears only if
                        // there are none.
                        if (products.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        refreshLayout.finishLoadMore(false);
                        refreshLayout.finishRefresh(false);
                    }
                });
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        final TextView titleView = (TextView) toolbar.findViewById(R.id.title);
        String title = getIntent().getStringExtra("title");
        // Without a title extra, the name of the first product type returned for categoryId is
        // used; on failure or an empty result, the title extra is set as it is.
        if (TextUtils.isEmpty(title)) {
            BusinessApiManager.getInstance().getProductType(String.valueOf(categoryId), new ApiCallbacks.ApiCallback() {
                @Override
                public void onSuccess(Object response) {
                    handleResponse((MaxResponse<ProductType>) response);

                }

                @Override
                public void onFail(Throwable e) {
                    titleView.setText(getIntent().getStringExtra("title"));
                }

                public void handleResponse(MaxResponse<ProductType> productTypeMaxResponse) {
                    if (productTypeMaxResponse.getResults() != null && !productTypeMaxResponse.getResults().isEmpty()) {
                        titleView.setText(productTypeMaxResponse.getResults().get(0).getName());
                    } else {
                        titleView.setText(getIntent().getStringExtra("title"));
                    }
                }
            });
        } else {
            titleView.setText(title);
        }
        toolbar.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, SearchActivity.class));
            }
        });
        toolbar.findViewById(R.id.cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, CartActivity.class));
            }
        });

        // Must be found here, before onResume calls refreshCartBadge.
        cartNumButton = (Button) findViewById(R.id.cart_num);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // 刷新购物车角标数量
    public void refreshCartBadge() {

        // Sums the counts of all cart entries. Example: counts 40, 50 and 20 give 110, shown as
        // "99+"; a total of 0 hides the badge.
        int num = 0;
        List<ProductData> itemDatas = CartManager.getInstance(context).getProducts();
        for (ProductData itemData : itemDatas) {
            num += itemData.getCount();
        }

        if (num == 0) {
            cartNumButton.setVisibility(View.GONE);
        } else {
            cartNumButton.setVisibility(View.VISIBLE);
            // The bounce plays on every refresh with a non-zero total, including each resume.
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.scale_bounce);
            cartNumButton.startAnimation(animation);
            if (num > 99) {
                cartNumButton.setText("99+");
            } else {
                cartNumButton.setText(String.valueOf(num));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CartManager.getInstance(this).removeListener(cartListener);
    }

    private void reloadProducts() {
        // With no sub-category loaded there is nothing to request, so the refresh ends as failed.
        if (categories.isEmpty()) {
            refreshLayout.finishRefresh(false);
            return;
        }
        // Clears paging so that the next response replaces the list and captures totalCount again.
        refreshLayout.resetNoMoreData();
        pendingReload = false;
        totalCount = 0;
        productOffset = 0;
        loadingMore = false;
        refreshLayout.setNoMoreData(false);
        loadProducts();
    }
}
