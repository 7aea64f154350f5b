/*
 * Shows one group purchase of a product, with a paged list of further products under it and a
 * bottom button whose label and action depend on the group's status. Control runs from initViews
 * to loadGroupPurchase, which builds the adapter and then calls loadProducts for the first page;
 * scrolling to the bottom fetches later pages, and pull-to-refresh resets the paging fields and
 * starts the chain again. The two loaders share the fields productArea, productOffset, loadingMore
 * and allLoaded, which decide whether a page replaces or extends the list and whether more pages
 * are requested. The refresh spinner is started from a delayed runnable and stopped by every load
 * callback.
 */
package com.ixdelin.mobile.module.business.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.adapters.GroupPurchaseAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.business.models.GroupPurchase;
import com.ixdelin.mobile.module.business.models.ProductArea;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.ShareContent;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ShareHelper;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;

import java.util.HashMap;

public class GroupPurchaseDetailActivity extends BaseBusinessActivity implements SwipeRefreshLayout.OnRefreshListener {
    private Context context;
    private int groupId;
    private int productId;
    private GroupPurchase groupPurchase;
    private Handler handler;
    private Button bottomButton;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private GroupPurchaseAdapter adapter;
    private String shareUrl;
    /**
     * When true, the share sheet opens 600 ms after each action-button update, so after every
     * successful group load, refreshes included; nothing clears it.
     */
    private boolean showShareDialog;
    private ProductArea productArea;
    /**
     * Number of products already held; sent as the offset of the next page request.
     */
    private int productOffset;
    private LinearLayoutManager layoutManager;
    /**
     * Set when the list hits the bottom and a page is requested; it blocks further requests and
     * makes loadProducts append rather than replace.
     */
    private boolean loadingMore;
    private boolean allLoaded = false;
    /**
     * Keeps the "reached bottom" footer text from being set more than once per refresh cycle.
     */
    private boolean bottomHintShown;

    private TextView pageText;
    private ImageButton backTopButton;
    /**
     * One screen height in pixels; the back-to-top button appears only past this scroll offset.
     */
    private int scrollThreshold;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BusinessResource.LayoutIds.mbusiness_activity_group_purchase_detail);
        initViews();
    }

    private void initViews() {
        context = this;
        handler = new Handler();

        // Missing extras give 0 for both ids, which still goes into the share URL and the API
        // call.
        groupId = getIntent().getIntExtra("group_id", 0);
        productId = getIntent().getIntExtra("product_id", 0);
        showShareDialog = getIntent().getBooleanExtra("show_share_dialog", false);
        // Example: productId 5, groupId 7 and user id "42" give base +
        // "/mall/product/5/group/7?uid=42".
        shareUrl = ShareHelper.getShareBaseUrl(this) + "/mall/product/" + productId + "/group/" + groupId;
        String userId = UserManager.getInstance().getUserId(context);
        if (!TextUtils.isEmpty(userId)) {
            shareUrl += "?uid=" + userId;
        }

        initToolbar();

        bottomButton = (Button) findViewById(BusinessResource.ViewIds.bottom_btn);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(BusinessResource.ViewIds.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(BusinessResource.ColorIds.orange, BusinessResource.ColorIds.green, BusinessResource.ColorIds.blue);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) findViewById(BusinessResource.ViewIds.recycler_view);
        layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);

        // The spinner is shown only if no load callback has removed this runnable within 100 ms,
        // so fast responses never flash it.
        handler.postDelayed(refreshRunnable, 100);

        initBackTop();

        loadGroupPurchase();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Example: with a 1920 px screen, an offset of 2000 shows the button and 1900
                // hides it.
                if (recyclerView.computeVerticalScrollOffset() - scrollThreshold > 0) {
                    backTopButton.setVisibility(View.VISIBLE);
                } else {
                    backTopButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Checked only when the scroll state changes; false for direction 1 means the list
                // cannot move further down, i.e. its end is visible.
                if (!recyclerView.canScrollVertically(1)) {

                    //检查是否正在加载或已经加载全部
                    if (loadingMore || allLoaded) {
                        // The footer view is looked up by id in the whole activity and may be
                        // absent when its row is not bound, in which case the flag is still set.
                        if (!bottomHintShown && allLoaded) {
                            bottomHintShown = true;
                            View view = findViewById(BusinessResource.ViewIds.load_more_footer);
                            if (view != null) {
                                ((TextView) view).setText(BusinessResource.StringIds.all_already_reach_bottom);
                            }
                        }
                        return;
                    }

                    // Set before the request so bottom-of-list events arriving meanwhile return
                    // early instead of sending duplicate pages.
                    loadingMore = true;
                    swipeRefreshLayout.setRefreshing(true);

                    loadProducts();
                }
            }
        });
    }

    private void initBackTop() {
        scrollThreshold = DensityUtils.getScreenHeight(context);

        pageText = (TextView) findViewById(BusinessResource.ViewIds.page);
        backTopButton = (ImageButton) findViewById(BusinessResource.ViewIds.back_top);

        pageText.setVisibility(View.GONE);
        backTopButton.setVisibility(View.GONE);

        backTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutManager.scrollToPosition(0);
            }
        });
    }

    private void loadGroupPurchase() {
        BusinessApiManager.getInstance().getGroupPurchase(productId, groupId, new ApiCallbacks.ApiCallback<GroupPurchase>() {
            @Override
            public void onSuccess(GroupPurchase value) {
                // A null group only stops the spinner; any adapter from an earlier load stays in
                // place.
                if (value != null) {
                    groupPurchase = value;
                    updateActionButton();
                    // A new adapter is made on every load, which is why onRefresh can reset
                    // productArea to null: the next first page is attached to this adapter.
                    adapter = new GroupPurchaseAdapter(groupPurchase, new GroupPurchaseAdapter.OnActionListener() {
                        @Override
                        public void onAction() {
                            // The status change is local only; the button is rebound to the
                            // status-3 label and action without a reload.
                            groupPurchase.setStatus(3);
                            updateActionButton();
                        }
                    });

                    recyclerView.setAdapter(adapter);

                    // Products are requested only after the adapter exists, because loadProducts
                    // calls setProductArea and notifyDataSetChanged on it.
                    loadProducts();
                } else {
                    handler.removeCallbacks(refreshRunnable);
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFail(Throwable throwable) {
                ToastUtils2.log("getGroupPurchase throwable : " + throwable.getMessage());
                handler.removeCallbacks(refreshRunnable);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void updateActionButton() {
        String userIdText = UserManager.getInstance().getUserId(this);

        // An empty user id leaves 0, which matches a partaker only if that partaker's member id is
        // 0.
        int userId = 0;
        if (!TextUtils.isEmpty(userIdText)) {
            userId = Integer.valueOf(userIdText);
        }

        if (groupPurchase.getStatus() == 1) {
            if (isMemberJoined(userId)) {
                bottomButton.setText(BusinessResource.StringIds.morder_group_invite);
            } else {
                bottomButton.setText(BusinessResource.StringIds.bbc_group_purchase_detail_attend);
            }
        } else if (groupPurchase.getStatus() == 2 || groupPurchase.getStatus() == 3) {
            bottomButton.setText(BusinessResource.StringIds.bbc_group_purchase_detail_start);
        }
        // Each call replaces the listener, so the button follows the latest status; the status
        // itself is read again at click time.
        int capturedUserId = userId;
        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupPurchase.getStatus() == 1) {
                    if (isMemberJoined(capturedUserId)) {
                        shareProduct();
                    } else {
                        Intent intent = new Intent(context, ProductDetailActivity.class);
                        intent.putExtra("intent_key_group_id", groupId);
                        intent.putExtra("intent_key_group_price", groupPurchase.getGroupPrice());
                        intent.putExtra("id", String.valueOf(productId));
                        context.startActivity(intent);
                    }
                } else if (groupPurchase.getStatus() == 2 || groupPurchase.getStatus() == 3) {
                    Intent intent = new Intent(context, ProductDetailActivity.class);
                    // -1 is sent as the group id for statuses 2 and 3, in place of this group's
                    // id.
                    intent.putExtra("intent_key_group_id", -1);
                    intent.putExtra("id", String.valueOf(productId));
                    context.startActivity(intent);
                }
            }
        });

        if (showShareDialog) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    shareProduct();
                }
            }, 600);
        }
    }

    private boolean isMemberJoined(int userId) {
        for (GroupPurchase.Partaker partaker : groupPurchase.getPartakers()) {
            if (partaker.getMemberId() == userId) return true;
        }
        return false;
    }

    private void loadProducts() {
        // Page size; a page shorter than this ends paging.
        final int limit = 10;
        BusinessApiManager.getInstance().getProductArea("group_detail", productOffset, limit, new ApiCallbacks.ApiCallback<ProductArea>() {
            @Override
            public void onSuccess(ProductArea value) {
                // A null or empty page marks the end without touching the products already shown;
                // the spinner is still stopped below.
                if (null == value || value.getProducts() == null || value.getProducts().isEmpty()) {
                    allLoaded = true;
                } else {
                    // First page after creation or refresh: the response object itself becomes the
                    // shared list and is handed to the adapter.
                    if (null == productArea) {
                        productArea = value;
                        adapter.setProductArea(productArea);
                    } else {
                        // Bottom-of-list loads append; other loads with a list already present
                        // replace its contents.
                        if (loadingMore) {
                            productArea.getProducts().addAll(value.getProducts());
                        } else {
                            productArea.getProducts().clear();
                            productArea.getProducts().addAll(value.getProducts());
                        }

                        loadingMore = false;
                    }
                    adapter.notifyDataSetChanged();

                    // Example: a first page of 10 sets offset 10; a second page of 4 is appended,
                    // sets allLoaded and leaves offset 14.
                    if (value.getProducts().size() < limit) {
                        allLoaded = true;
                    }

                    // The offset comes from the held list size, not from a counter, so replacing
                    // the list also resets it.
                    productOffset = productArea.getProducts().size();
                }

                // Removing the pending runnable stops a spinner that has not yet appeared from
                // showing after the load is done.
                handler.removeCallbacks(refreshRunnable);
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFail(Throwable throwable) {
                // allLoaded stays false on failure, so the next time the bottom is reached the
                // same page is requested again.
                loadingMore = false;

                handler.removeCallbacks(refreshRunnable);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(BusinessResource.ViewIds.toolbar);
        TextView title = (TextView)toolbar.findViewById(BusinessResource.ViewIds.toolbar_title);
        title.setText(BusinessResource.StringIds.bbc_group_purchase_detail_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ImageButton shareButton = (ImageButton) findViewById(BusinessResource.ViewIds.toolbar_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareProduct();
            }
        });
    }

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            swipeRefreshLayout.setRefreshing(true);
        }
    };

    @Override
    public void onRefresh() {
        // All paging state is reset before reloading, so the next product response is treated as a
        // first page.
        loadingMore = false;
        allLoaded = false;
        productArea = null;
        productOffset = 0;
        bottomHintShown = false;
        loadGroupPurchase();
    }

    private void shareProduct() {
        String pagePath = "mall/product/" + productId + "/group/" + groupId;
        // Old-style mini program path; it is replaced below when the mini_program_share_is_new
        // flag is set, which also adds the current user as introducer when known.
        String miniProgramPath = ShareHelper.getMiniProgramPath(this, "/pages/b2b2c/group/index", pagePath);
        if(getResources().getBoolean(BusinessResource.BoolIds.mini_program_share_is_new)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("productId", String.valueOf(productId));
            params.put("tuanId", String.valueOf(groupId));
            String userId = UserManager.getInstance().getUserId(this);
            if (!TextUtils.isEmpty(userId)) {
                params.put("introducerId", userId);
            }
            miniProgramPath = ShareHelper.getMiniProgramPathByKey(this, "product_bbc_tuangou_detail", params);
        }
        // The group price is truncated to a long before formatting and is inserted with the
        // product title into the title template.
        String shareTitle = String.format(context.getString(BusinessResource.StringIds.share_group_product),
                DensityUtils.formatPrice((long) groupPurchase.getGroupPrice()), groupPurchase.getProductTitle());
        ShareContent shareContent = new ShareContent.Builder()
                .title(shareTitle)
                .picUrl(TextUtils.isEmpty(groupPurchase.getProductIcon()) ? null : groupPurchase.getProductIcon())
                .shareUrl(shareUrl)
                .circleShare(true)
                .circleShareType(7)
                .miniProgramPath(miniProgramPath)
                .circleShareId(String.valueOf(groupPurchase.getProductId()).concat("-").concat(String.valueOf(groupPurchase.getId())))
                .copyToShare(true)
                .build();
        ShareHelper.share(context, shareContent);
    }
}
