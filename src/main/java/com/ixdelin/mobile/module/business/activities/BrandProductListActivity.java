/*
 * Shows a paged list of products, either for a brand when the "id" extra is set or for a serial
 * number, with a cart-count badge in the toolbar. onCreate reads the extras, builds the toolbar
 * and list, and starts loading; on the brand path, loadBrand fetches the brand header first and
 * then calls loadProducts whether that request succeeds or fails. Paging state (offset, total,
 * loadingMore) is shared by the refresh and load-more listeners and the response callback in
 * loadProducts, and pages hold 15 items. The badge follows cart changes through a listener that is
 * added in onCreate and removed in onDestroy, and it is also refreshed on each resume.
 */
package com.ixdelin.mobile.module.business.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.adapters.BrandProductAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.business.models.Brand;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.utils.CartManager;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.Level;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ListUtils;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.widget.SpaceItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class BrandProductListActivity extends BaseBusinessActivity {
    /**
     * This activity, used by the click listeners, CartManager lookups and the layout manager;
     * initData sets it before initList needs it.
     */
    private Activity context;
    private String brandId;
    private String serialNum;
    /**
     * Start index of the next page; set to products.size() after each non-empty page and reset to
     * 0 on refresh.
     */
    private int offset;
    /**
     * Server item count, where 0 means not yet known; it is taken from the first response after a
     * reset, and load-more compares the loaded size against it.
     */
    private int total;
    private BrandProductAdapter adapter;
    private ArrayList<Product> products;
    private SpaceItemDecoration itemDecoration;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private ImageButton backTopButton;
    private TextView pageView;
    /**
     * Status bar height in pixels; the back-to-top button shows once the list has scrolled further
     * than this.
     */
    private int scrollThreshold;
    /**
     * Created once in onResume from the stored user level id, and only when that id is a positive
     * Integer.
     */
    private Level level;
    private SmartRefreshLayout refreshLayout;
    private View emptyView;
    /**
     * True while a load-more request is in flight; it tells the response callback to append rather
     * than replace, and tells onFail to keep the items already shown.
     */
    private boolean loadingMore;
    private Button cartNumView;
    /**
     * Keeps the toolbar badge in step with cart edits made while this activity is alive.
     */
    private CartManager.CartChangeListener cartListener = new CartManager.CartChangeListener() {
        @Override
        public void onCartChanged() {
            refreshCartBadge();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BusinessResource.LayoutIds.mbusiness_activity_brand_product_list);
        initData();
        // Registered after initData so cartNumView is already found before any cart change can
        // reach refreshCartBadge.
        CartManager.getInstance(this).addListener(cartListener);
    }

    private void initData() {
        // Exactly one of "id" or "serialNum" is expected to drive loading; a non-empty id takes
        // priority in both initList and loadProducts.
        brandId = getIntent().getStringExtra("id");
        serialNum = getIntent().getStringExtra("serialNum");
        context = this;
        offset = 0;
        total = 0;
        initToolbar();
        initList();
    }

    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(BusinessResource.ViewIds.toolbar);
        TextView titleView = (TextView) mToolbar.findViewById(BusinessResource.ViewIds.title);
        titleView.setText(getIntent().getStringExtra("title"));
        mToolbar.findViewById(BusinessResource.ViewIds.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, SearchActivity.class));
            }
        });
        mToolbar.findViewById(BusinessResource.ViewIds.cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, CartActivity.class));
            }
        });
        // Looked up on the activity rather than the toolbar; refreshCartBadge depends on this
        // being set before it is first called.
        cartNumView = findViewById(BusinessResource.ViewIds.cart_num);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cart may have changed in another screen, such as CartActivity, while this one was
        // paused.
        refreshCartBadge();
        Object levelId = UserManager.getInstance().getValue(context, "level", "id");
        int id;
        if (levelId instanceof Integer) {
            id = (int) levelId;
        } else {
            // A missing or non-Integer stored value becomes -1, which leaves level null.
            id = -1;
        }
        if (level == null && id > 0) {
            level = new Level();
            level.setId(id);
        }
    }

    /**
     * Sums the count of every cart item, not the number of items; for example, counts 60 and 45
     * give 105, which is shown as "99+". A total of 0 hides the badge, and any other total replays
     * the bounce animation.
     */
    public void refreshCartBadge() {
        int cartCount = 0;
        List<ProductData> datas = CartManager.getInstance(context).getItems();
        for (ProductData data : datas) {
            cartCount += data.getCount();
        }

        if (cartCount == 0) {
            cartNumView.setVisibility(View.GONE);
        } else {
            cartNumView.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(context, BusinessResource.AnimIds.scale_bounce);
            cartNumView.startAnimation(anim);
            if (cartCount > 99) {
                cartNumView.setText("99+");
            } else {
                cartNumView.setText(String.valueOf(cartCount));
            }
        }
    }

    /**
     * 初始化商品列表数据
     */
    private void initList() {

        recyclerView = (RecyclerView) findViewById(BusinessResource.ViewIds.recycler_view);
        emptyView = findViewById(BusinessResource.ViewIds.empty);
        // Guards keep an existing list and adapter if this method runs again.
        if (products == null) {
            products = new ArrayList<>();
        }

        // Loads only when there is nothing to show; the brand path loads the header first and then
        // the products.
        if (products.isEmpty()) {
            if (!TextUtils.isEmpty(brandId)) {
                loadBrand();
            } else {
                loadProducts();
            }
        }

        if (adapter == null) {
            adapter = new BrandProductAdapter(products);
        }
        itemDecoration = new SpaceItemDecoration(
                0, 0,
                1, 0);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);
        initRefresh();
    }

    /**
     * 刷新
     */
    private void initRefresh() {
        // Sets up pull-to-refresh, load-more, back-to-top and the page label. autoRefresh is also
        // requested here, so the list is refreshed as the screen opens.
        scrollThreshold = DensityUtils.getStatusBarHeight(context);
        refreshLayout = (SmartRefreshLayout) findViewById(BusinessResource.ViewIds.refresh_layout);
        pageView = (TextView) findViewById(BusinessResource.ViewIds.page);
        backTopButton = (ImageButton) findViewById(BusinessResource.ViewIds.back_top);
        pageView.setVisibility(View.GONE);
        backTopButton.setVisibility(View.GONE);
        refreshLayout.autoRefresh();
        backTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutManager.scrollToPosition(0);
                // Clears the no-more-data state so load-more can fire again after jumping to the
                // top.
                refreshLayout.resetNoMoreData();
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh restarts paging; setting total to 0 lets the next response supply a
                // fresh count, and loadingMore false makes the callback replace the list.
                loadingMore = false;
                offset = 0;
                total = 0;
                loadProducts();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Example: with total 40 and 30 items loaded, the next request uses offset 30;
                // once 40 are loaded, the layout is marked as having no more data.
                if (products.size() < total) {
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
                int position = layoutManager.findLastVisibleItemPosition();
                if (position > -1) {
                    //更新页码
                    ListUtils.updatePageText(pageView, position, total, 15);
                    int scrollY = recyclerView.computeVerticalScrollOffset();
                    if (scrollY - scrollThreshold > 0) {
                        backTopButton.setVisibility(View.VISIBLE);
                    } else {
                        backTopButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The page label shows only while a list that can scroll is scrolling, and hides
                // when scrolling stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    pageView.setVisibility(View.GONE);
                } else {
                    // Load-more is turned on only when the list can actually scroll, and is
                    // switched off otherwise.
                    if (ListUtils.isScrollable(recyclerView)) {
                        pageView.setVisibility(View.VISIBLE);
                        refreshLayout.setEnableLoadMore(true);
                    } else {
                        pageView.setVisibility(View.GONE);
                        refreshLayout.setEnableLoadMore(false);
                    }
                }
            }
        });
    }

    /**
     * 加载 brand 品牌数据
     */
    private void loadBrand() {
        // An empty zone id uses the plain brand lookup; otherwise the brand is fetched within the
        // current zone. Both callbacks load products afterwards, and a failure only means the
        // adapter gets no brand header.
        if (TextUtils.isEmpty(CommonLibApp.getInstance().getZoneId())) {
            BusinessApiManager.getInstance().getBrand(brandId, new ApiCallbacks.ApiCallback() {
                @Override
                public void onSuccess(Object response) {
                    bindBrand((Brand) response);
                }

                public void bindBrand(Brand brand) {
                    adapter.setBrand(brand);
                    loadProducts();
                }

                @Override
                public void onFail(Throwable throwable) {
                    loadProducts();
                }
            });
        } else {
            BusinessApiManager.getInstance().getBrandInZone(brandId, CommonLibApp.getInstance().getZoneId(), new ApiCallbacks.ApiCallback() {
                @Override
                public void onSuccess(Object response) {
                    bindBrand((Brand) response);
                }

                public void bindBrand(Brand brand) {
                    adapter.setBrand(brand);
                    loadProducts();
                }

                @Override
                public void onFail(Throwable throwable) {
                    loadProducts();
                }
            });
        }
    }

    /**
     * 加载商品数据
     */
    private void loadProducts() {
        // Handles both the first page or a refresh, which replace the list, and load-more, which
        // appends to it.
        ApiCallbacks.ApiCallback callback = new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                bindProducts((MaxResponse<Product>) response);
            }

            public void bindProducts(MaxResponse<Product> response) {
                // Only the first response after a reset sets total. A server count of 0 leaves it
                // at 0, so the next response reads it again.
                if (total == 0) {
                    total = response.getCount();
                }
                if (!loadingMore) {
                    refreshLayout.finishRefresh(true);
                    products.clear();
                } else {
                    refreshLayout.finishLoadMore(true);
                    loadingMore = false;
                }
                // offset advances only when a page actually holds items, so an empty page keeps
                // the same offset.
                if (response.getResults().size() > 0) {
                    products.addAll(response.getResults());
                    offset = products.size();
                }
                adapter.notifyDataSetChanged();

                if (products.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }


            }

            @Override
            public void onFail(Throwable throwable) {
                // A failed load-more keeps the items already shown; any other failure empties the
                // whole list and shows the empty view.
                if (loadingMore) {
                    loadingMore = false;
                    refreshLayout.finishLoadMore(false);
                    return;
                }
                products.clear();
                emptyView.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
                refreshLayout.finishLoadMore(false);
                refreshLayout.finishRefresh(false);
            }
        };
        // The brand endpoint also takes the current zone id; the serial-number endpoint does not.
        // Both request 15 items starting at offset.
        if (!TextUtils.isEmpty(brandId)) {
            BusinessApiManager.getInstance().getBrandProducts(brandId,
                    CommonLibApp.getInstance().getZoneId(), offset, 15, "", callback);
        } else {
            BusinessApiManager.getInstance().getProductsBySerialNum(serialNum, offset, 15, "", callback);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener so the shared CartManager stops calling refreshCartBadge on this
        // destroyed activity.
        CartManager.getInstance(this).removeListener(cartListener);
    }
}
