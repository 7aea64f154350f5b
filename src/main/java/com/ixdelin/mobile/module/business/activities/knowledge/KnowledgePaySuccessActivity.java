/*
 * Shows a payment-success screen for a knowledge-coin order, followed by a paged list of
 * recommended products. onCreate reads the Order from the "knowledge_order" extra and calls
 * finish() when it is absent. It then sets up a RecyclerView whose adapter has a header row with
 * the paid balance and, once products load, one more row that binds the whole ProductArea.
 * loadProducts fetches pages of 10 from the "order_submit" area, offset by productCount; hitting
 * the bottom loads the next page until a short or empty page sets allLoaded. The back key and the
 * "go to order" link open OrderDetailActivity for the order before the screen closes.
 */
package com.ixdelin.mobile.module.business.activities.knowledge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.BaseBusinessActivity;
import com.ixdelin.mobile.module.business.activities.OrderDetailActivity;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.business.models.Order;
import com.ixdelin.mobile.module.business.models.ProductArea;
import com.ixdelin.mobile.module.business.utils.DisplayUtils;
import com.ixdelin.mobile.module.business.utils.HotAreaBinder;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.utils.DensityUtils;

@Deprecated
public class KnowledgePaySuccessActivity extends BaseBusinessActivity {

    /**
     * Balance amount paid, taken from the order and shown in the header row.
     */
    private long balanceFee;
    private Context context;
    private Order order;
    /**
     * Number of products loaded so far, used as the offset of the next page request.
     */
    private int productCount;
    /**
     * Guards against starting a second page load while one is running; it also tells handleArea to
     * append rather than replace.
     */
    private boolean loadingMore;
    /**
     * Set once a page comes back empty or shorter than 10; stops further loads and lets the footer
     * text switch.
     */
    private boolean allLoaded = false;
    private TextView pageIndicator;
    private ImageButton backTopButton;
    /**
     * Scroll distance in pixels past which the back-to-top button appears, set to one screen
     * height.
     */
    private int scrollThreshold;
    /**
     * Makes sure the end-of-list footer text is set only once.
     */
    private boolean footerShown;
    /**
     * Accumulated products; null until the first non-empty page, which keeps the adapter at the
     * header row alone.
     */
    private ProductArea productArea;
    private RecyclerAdapter adapter;
    private LinearLayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_knowledge_pay_success);
        context = this;
        readIntentOrder();
        initRecyclerView();
    }

    /**
     * 获取订单信息及知识币支付金额
     */
    private void readIntentOrder() {

        Bundle bundle = getIntent().getExtras();
        // Missing extras or a missing "knowledge_order" key close the screen.
        if (bundle == null || bundle.isEmpty()) {
            finish();
        } else {
            if (bundle.containsKey("knowledge_order")) {
                order = (Order) getIntent().getSerializableExtra("knowledge_order");
                balanceFee = order.getBalanceFee();
            } else {
                finish();
            }
        }
    }

    private void initRecyclerView() {
        initToolbar();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        adapter = new RecyclerAdapter();
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Back-to-top appears once the list has scrolled further than one screen height,
                // e.g. an offset of 2100 against a height of 1920.
                if (recyclerView.computeVerticalScrollOffset() - scrollThreshold > 0) {
                    backTopButton.setVisibility(View.VISIBLE);
                } else {
                    backTopButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) returning false means the list is at its bottom edge.
                if (!recyclerView.canScrollVertically(1)) {
                    // The next page loads only when no load is in progress and more may exist;
                    // once everything is loaded, reaching the bottom instead changes the footer
                    // text once.
                    if (!loadingMore && !allLoaded) {
                        loadingMore = true;
                        loadProducts();
                    } else if (!footerShown && allLoaded) {
                        footerShown = true;
                        // The footer may not be in the current view hierarchy, so a missing view
                        // is skipped.
                        TextView tv = (TextView) findViewById(R.id.load_more_footer);
                        if (tv != null) {
                            tv.setText(R.string.all_already_reach_bottom);
                        }
                    }
                }
            }
        });
        initBackTop();
        loadProducts();
    }

    private void initBackTop() {
        scrollThreshold = DensityUtils.getScreenHeight(context);
        pageIndicator = (TextView) findViewById(R.id.page);
        backTopButton = (ImageButton) findViewById(R.id.back_top);
        pageIndicator.setVisibility(View.GONE);
        backTopButton.setVisibility(View.GONE);
        backTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps straight to the header row without animating.
                layoutManager.scrollToPosition(0);
            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_pay_success);
    }


    @Override
    public void onBackPressed() {
        if (order != null) {
            Intent intent = new Intent(this, OrderDetailActivity.class);
            // CLEAR_TOP brings an existing OrderDetailActivity forward and removes the activities
            // above it in the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("id", order.getId());
            startActivity(intent);
        }
        super.onBackPressed();
    }

    private void loadProducts() {
        // Asks for 10 products starting at productCount, e.g. offset 0, then 10, then 20.
        BusinessApiManager.getInstance().getProductArea("order_submit", productCount, 10, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                handleArea((ProductArea) data);
            }

            @Override
            public void onFail(Throwable e) {
                // A failure only resets the guard, so the next scroll to the bottom retries the
                // same offset.
                loadingMore = false;
            }

            public void handleArea(ProductArea data) {
                // An empty or missing page marks the list complete without touching the adapter.
                if (data == null || data.getProducts() == null || data.getProducts().isEmpty()) {
                    allLoaded = true;
                } else {
                    // The first page becomes productArea; later pages are appended when triggered
                    // by scrolling, and otherwise replace the list.
                    if (productArea == null) {
                        productArea = data;
                        loadingMore = false;
                    } else {
                        if (loadingMore) {
                            productArea.getProducts().addAll(data.getProducts());
                        } else {
                            productArea.getProducts().clear();
                            productArea.getProducts().addAll(data.getProducts());
                        }
                        loadingMore = false;
                    }
                    adapter.notifyDataSetChanged();
                    // A page shorter than the page size is the last one, e.g. 7 items after 20
                    // stops further loads.
                    if (data.getProducts().size() < 10) {
                        allLoaded = true;
                    }
                    // The next offset is the total count held, not the size of the last page.
                    productCount = productArea.getProducts().size();
                }
            }
        });
    }

    /**
     * Never holds more than two rows: the payment header and one product-area row covering all
     * loaded products.
     */
    private class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ItemViewHolder> {

        private HotAreaBinder areaBinder;

        public RecyclerAdapter() {
            // Spacing of 5dp converted to pixels for the product-area layout.
            areaBinder = new HotAreaBinder(DisplayUtils.dpToPx(KnowledgePaySuccessActivity.this, 5));
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            View topLayout;
            View bottomLayout;

            public ItemViewHolder(View itemView) {
                super(itemView);
                topLayout = itemView.findViewById(R.id.top_layout);
                bottomLayout = itemView.findViewById(R.id.bottom_layout);
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // The header layout is the default; because the view type equals the position, type 1
            // gets the product-area layout instead.
            view = LayoutInflater.from(context).inflate(R.layout.mbusiness_item_knowledge_pay_success_head, parent, false);
            if (viewType == 1) {
                view = LayoutInflater.from(context).inflate(R.layout.mbusiness_item_product_area, parent, false);
            }
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            if (position == 0) {
                TextView payPrice = (TextView) holder.topLayout.findViewById(R.id.tv_pay_price);
                TextView gotoOrder = (TextView) holder.topLayout.findViewById(R.id.goto_order);
                TextView gotoMain = (TextView) holder.topLayout.findViewById(R.id.goto_main);
                // Shows balanceFee through the same formatPrice helper used for prices, followed
                // by the balance unit.
                payPrice.setText(String.format(getString(R.string.text_knowledge_gold_pay) + getResources().getString(R.string.balance_unit), DensityUtils.formatPrice(balanceFee)));
                DensityUtils.applyPriceStyle(payPrice);
                gotoOrder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
                gotoMain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Routes to the main screen through an implicit intent that any component
                        // matching this action and the app_id-based URI can receive.
                        intent.setAction("ixdelin.action.goto");
                        // Main screen is reached through an implicit intent: the
                        // "ixdelin.action.goto" action with a URI built from the app_id string.
                        intent.setData(Uri.parse(getString(R.string.app_id) + "://com.ixdelin.main"));
                        startActivity(intent);
                    }
                });
            } else {
                View view = holder.bottomLayout;
                // The whole ProductArea is bound into this single row rather than one row per
                // product.
                areaBinder.bind(view, productArea);
            }
        }

        @Override
        public int getItemCount() {
            // One row until the first page arrives, two after, which makes notifyDataSetChanged
            // add the product row.
            if (productArea == null) {
                return 1;
            } else {
                return 2;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Using the position as the view type gives the header and the product row separate
            // layouts and view pools.
            return position;
        }
    }
}
