/*
 * Shows the page that follows a successful payment. The page has a header row with the receiver,
 * the amount paid, a WeChat group card and navigation links, and below it a product area that
 * pages in more items as the user scrolls. onCreate reads the order or order list from the intent
 * extras and works out the amount paid, which also starts the prize check. It then builds the
 * list, loads the first product page and asks for WeChat group info. Network callbacks and the
 * scroll listener share the paging fields loadingMore, reachedEnd and productCount, and the
 * adapter reads the activity's fields whenever it binds.
 */
package com.ixdelin.mobile.module.business.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.activities.knowledge.KnowledgeOrderConfirmActivity;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.business.models.Order;
import com.ixdelin.mobile.module.business.models.ProductArea;
import com.ixdelin.mobile.module.business.models.Wechat;
import com.ixdelin.mobile.module.business.utils.DimenUtils;
import com.ixdelin.mobile.module.business.utils.HotAreaBinder;
import com.ixdelin.mobile.module.business.widget.WechatGroupCodeDialog;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.models.Prize;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils;

import java.util.ArrayList;

public class PaySuccessActivity extends BaseBusinessActivity {
    private LinearLayoutManager layoutManager;
    /**
     * Set once a page comes back empty or short; after that, reaching the bottom shows the
     * end-of-list footer text instead of loading again.
     */
    private boolean reachedEnd = false;
    private PaySuccessAdapter adapter;
    private Order order;
    private Context context;
    private ArrayList<Order> orders;
    private ProductArea productArea;
    /**
     * Number of products held so far, used as the offset of the next page request; updated only
     * after a non-empty page is merged.
     */
    private int productCount;
    /**
     * Guards against starting a second page request while one is in flight; cleared on every
     * merged page and on failure, but left set when a page comes back empty.
     */
    private boolean loadingMore;
    /**
     * Makes the end-of-list footer text be set only once.
     */
    private boolean footerShown;

    /**
     * Amount shown in the header; set by readOrderExtras, and summed across orders when several
     * are passed.
     */
    private long payPrice;
    private String comeFrom;
    private String receiveName;
    private String receiveTel;
    private String receiveStreet;

    private TextView pageText;
    private ImageButton backTopButton;
    /**
     * Vertical scroll offset beyond which the back-to-top button appears; set to one screen
     * height.
     */
    private int scrollThreshold;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BusinessResource.LayoutIds.mbusiness_activity_pay_success);
        context = this;
        readOrderExtras();
        // Runs after readOrderExtras so the order fields are set before loadWechatInfo reads order
        // and before the header row is bound.
        setupRecyclerView();
    }

    /**
     * Picks a source by which extra is present: "come_from" first, then "order", then "orders".
     * With no extras or none of these keys the activity is finished, but onCreate still goes on to
     * set up the list. Each branch that finds an order starts the prize check.
     */
    private void readOrderExtras() {
        final Bundle bundle = getIntent().getExtras();
        if (bundle == null || bundle.isEmpty()) {
            finish();
        } else if (bundle.containsKey("come_from")) {
            // The come_from path keeps only the order and its balance fee; receiver fields stay
            // unset because the header hides them in the knowledge case.
            order = (Order) getIntent().getSerializableExtra("order");
            comeFrom = getIntent().getStringExtra("come_from");
            payPrice = order.getBalanceFee();
            loadPrize();
            return;
        } else if (bundle.containsKey("order")) {
            order = (Order) getIntent().getSerializableExtra("order");
            receiveName = order.getName();
            receiveTel = order.getTel();
            receiveStreet = order.getStreet();
            // Presell type 2 with status 18 or 1 shows the deposit price; every other single order
            // shows its full pay price.
            if (order.getPresellType() == 2 && (order.getOrderStatus() == 18 || order.getOrderStatus() == 1)) {
                payPrice = order.getDepositPrice();
            } else {
                payPrice = order.getPayPrice();
            }
            loadPrize();
        } else if (bundle.containsKey("orders")) {
            // Several orders: receiver details come from the first order, which assumes the list
            // is not empty, and the amount is the sum of the pay prices, e.g. 1000 + 2500 gives
            // 3500.
            orders = (ArrayList<Order>) getIntent().getSerializableExtra("orders");
            Order order = orders.get(0);
            receiveName = order.getName();
            receiveTel = order.getTel();
            receiveStreet = order.getStreet();
            for (Order order1 : orders) {
                payPrice += order1.getPayPrice();
            }
            loadPrize();
        } else {
            finish();
        }
    }

    private void setupRecyclerView() {
        setupToolbar();
        final RecyclerView recyclerView = (RecyclerView) findViewById(BusinessResource.ViewIds.recycler_view);
        adapter = new PaySuccessAdapter();
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // One listener drives both the back-to-top button and infinite paging.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // For example, with a screen height of 1920 an offset of 2000 gives 80, so the
                // button shows; scrolling back above 1920 hides it again.
                int offset = recyclerView.computeVerticalScrollOffset() - scrollThreshold;
                if (offset > 0) {
                    backTopButton.setVisibility(View.VISIBLE);
                } else {
                    backTopButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false only when the list can't move further down, i.e.
                // at the bottom.
                if (!recyclerView.canScrollVertically(1)) {
                    if (!loadingMore && !reachedEnd) {
                        loadingMore = true;
                        loadProducts();
                    } else if (!footerShown && reachedEnd) {
                        footerShown = true;
                        final View moreView = findViewById(BusinessResource.ViewIds.load_more_footer);
                        if (moreView != null) {
                            ((TextView) moreView).setText(BusinessResource.StringIds.all_already_reach_bottom);
                        }
                    }
                }
            }
        });

        setupBackTopButton();

        // First page request; loadingMore is still false here, so handleProductArea treats the
        // result as a fresh page.
        loadProducts();
        loadWechatInfo();
    }

    private void setupBackTopButton() {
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

    /**
     * Only runs when a single order exists, so the multi-order path never shows a group card; a
     * failed request leaves the card hidden.
     */
    private void loadWechatInfo() {
        if (order != null) {
            BusinessApiManager.getInstance().getWechatGroupCode(order.getId(), new ApiCallbacks.ApiCallback<Wechat>() {
                @Override
                public void onSuccess(Wechat wechat) {
                    handleWechat(wechat);
                }

                public void handleWechat(Wechat wechat) {
                    // A Wechat without a QR code object is ignored, so the header keeps its group
                    // layout gone.
                    if (wechat != null && wechat.getQrCodeSimpleEO() != null && adapter != null) {
                        adapter.setWechat(wechat);
                    }
                }

                @Override
                public void onFail(Throwable error) {

                }
            });
        }
    }

    private void loadProducts() {
        // Requests the next 10 products of the "order_submit" area starting at productCount.
        BusinessApiManager.getInstance().getProductArea("order_submit", productCount, 10, new ApiCallbacks.ApiCallback<ProductArea>() {
            @Override
            public void onSuccess(ProductArea pa) {
                handleProductArea(pa);
            }

            public void handleProductArea(ProductArea pa) {
                // An empty or null page marks the end without touching loadingMore or the list.
                if (pa != null && pa.getProducts() != null && !pa.getProducts().isEmpty()) {
                    // The first non-empty page becomes the shared ProductArea the adapter binds;
                    // later pages are merged into its product list.
                    if (productArea == null) {
                        productArea = pa;
                        loadingMore = false;
                    } else {
                        // Appends when this call came from the scroll listener; otherwise the
                        // existing products are replaced by the new page.
                        if (loadingMore) {
                            productArea.getProducts().addAll(pa.getProducts());
                        } else {
                            productArea.getProducts().clear();
                            productArea.getProducts().addAll(pa.getProducts());
                        }
                        loadingMore = false;
                    }
                    adapter.notifyDataSetChanged();
                    // A short page means no more data: e.g. 10 then 4 products gives productCount
                    // 14 and sets reachedEnd.
                    if (pa.getProducts().size() < 10) {
                        reachedEnd = true;
                    }
                    productCount = productArea.getProducts().size();
                } else {
                    reachedEnd = true;
                }
            }

            @Override
            public void onFail(Throwable error) {
                loadingMore = false;
            }
        });
    }

    private void setupToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(BusinessResource.ViewIds.toolbar);
        toolbar.setTitle(BusinessResource.StringIds.activity_pay_success);
    }

    @Override
    public void onBackPressed() {
        if (order != null) {
            final Intent intent = new Intent(this, OrderDetailActivity.class);
            // CLEAR_TOP lets an existing order detail instance in the back stack be reused instead
            // of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("id", order.getId());
            startActivity(intent);
        } else {
            final Intent intent = new Intent(this, OrderSubmittedActivity.class);
            intent.putExtra("order_list", orders);
            startActivity(intent);
        }
        super.onBackPressed();
    }

    /**
     * Collects the ids of all passed orders, or the single order's id, and asks for a prize tied
     * to them.
     */
    private void loadPrize() {
        ArrayList<String> ids = new ArrayList<>();
        if (orders != null && !orders.isEmpty()) {
            for (Order order : orders) {
                ids.add(order.getId());
            }
        } else if (order != null) {
            ids.add(order.getId());
        }

        CommonApiManager.getInstance().checkPrize(2, 1, ids.toArray(new String[0]), new ApiCallbacks.ApiCallback<Prize>() {
            @Override
            public void onSuccess(Prize result) {
                handlePrize(result);
            }

            public void handlePrize(Prize prize) {
                // A prize id of 0 means nothing was won; failures are ignored.
                if (prize != null && prize.getId() != 0) {
                    ToastUtils.showPrize(PaySuccessActivity.this, prize.getId());
                }
            }

            @Override
            public void onFail(Throwable error) {
            }
        });
    }

    /**
     * Has at most two rows: position 0 is the header and position 1 is the product area, present
     * only once a product page has loaded.
     */
    private class PaySuccessAdapter extends RecyclerView.Adapter<PaySuccessAdapter.ItemViewHolder> {
        private HotAreaBinder productAreaBinder;
        private Wechat wechat;

        public PaySuccessAdapter() {
            // The binder is created with a 5dp value converted to pixels.
            productAreaBinder = new HotAreaBinder(DimenUtils.dpToPx(PaySuccessActivity.this, 5));
        }

        public void setWechat(Wechat wechat) {
            this.wechat = wechat;
            // Rebinds all rows so the header shows the WeChat group card once the info arrives.
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // Using the position as the view type keeps the header and product rows from sharing
            // recycled holders.
            return position;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // The header layout is inflated for every type and replaced for type 1, the product
            // row.
            View layout = inflater.inflate(BusinessResource.LayoutIds.mbusiness_item_pay_success_head, parent, false);
            if (viewType == 1) {
                layout = inflater.inflate(BusinessResource.LayoutIds.mbusiness_item_product_area, parent, false);
            }
            return new ItemViewHolder(layout);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            if (position == 0) {
                final TextView userName = (TextView) holder.topLayout.findViewById(BusinessResource.ViewIds.order_receive_user);
                final TextView address = (TextView) holder.topLayout.findViewById(BusinessResource.ViewIds.order_receive_address);
                final TextView payPriceTv = (TextView) holder.topLayout.findViewById(BusinessResource.ViewIds.pay_price);
                final TextView gotoOrder = (TextView) holder.topLayout.findViewById(BusinessResource.ViewIds.goto_order);
                final TextView gotoMain = (TextView) holder.topLayout.findViewById(BusinessResource.ViewIds.goto_main);
                final View knowledgeDivider = holder.topLayout.findViewById(BusinessResource.ViewIds.divider_knowledge);

                //大课程微信群图片
                final LinearLayout orderGroupCl = holder.getCachedView(BusinessResource.ViewIds.layout_wechat_group_code);
                // Hidden until a Wechat with a QR code has been set via setWechat.
                orderGroupCl.setVisibility(wechat != null && wechat.getQrCodeSimpleEO() != null ? View.VISIBLE : View.GONE);

                if (wechat != null && wechat.getQrCodeSimpleEO() != null) {
                    final TextView tvTitle = holder.getCachedView(BusinessResource.ViewIds.tv_title);
                    final TextView tvDes = holder.getCachedView(BusinessResource.ViewIds.tv_des);
                    tvTitle.setText(wechat.getTitle());
                    tvDes.setText(wechat.getDesc());
                    orderGroupCl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Checks wechat again at click time because the listener reads the
                            // adapter's current field.
                            if (wechat != null && wechat.getQrCodeSimpleEO() != null) {
                                new WechatGroupCodeDialog(PaySuccessActivity.this, wechat).show();
                            }
                        }
                    });
                }
                // Knowledge orders show the gold count instead of the receiver details.
                if (comeFrom != null && comeFrom.equals(KnowledgeOrderConfirmActivity.class.getSimpleName())) {
                    knowledgeDivider.setVisibility(View.GONE);
                    userName.setVisibility(View.GONE);
                    address.setVisibility(View.GONE);
                    payPriceTv.setText(String.format(getString(BusinessResource.StringIds.text_knowledge_gold_count)
                            + getResources().getString(BusinessResource.StringIds.balance_unit), DensityUtils.formatPrice(payPrice)));
                    DensityUtils.applyPriceStyle(payPriceTv);
                } else {
                    // Shows the name and phone joined by spaces; the street line is blanked when
                    // there is no street.
                    userName.setText(String.format(getString(BusinessResource.StringIds.activity_order_detail_receive_user), (receiveName + "" + "      " + receiveTel)));
                    if (!TextUtils.isEmpty(receiveStreet)) {
                        address.setText(String.format(getString(BusinessResource.StringIds.activity_order_detail_receive_address), receiveStreet));
                    } else {
                        address.setText("");
                    }
                    payPriceTv.setText(String.format(getString(BusinessResource.StringIds.product_price), DensityUtils.formatPrice(payPrice)));
                    DensityUtils.applyPriceStyle(payPriceTv);
                    knowledgeDivider.setVisibility(View.VISIBLE);
                }

                gotoOrder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reuses the back navigation, so this link leads to the order detail or
                        // submitted-orders screen.
                        onBackPressed();
                    }
                });
                gotoMain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the main screen through an implicit intent whose URI scheme comes
                        // from the app_id string.
                        final Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setAction("ixdelin.action.goto");
                        intent.setData(Uri.parse(getString(BusinessResource.StringIds.app_id).concat("://com.ixdelin.main")));
                        startActivity(intent);
                    }
                });
            } else {
                // The product row is rebound from the shared productArea, so appended pages appear
                // after notifyDataSetChanged.
                final View itemView = holder.bottomLayout;
                productAreaBinder.bind(itemView, productArea);
            }
        }

        @Override
        public int getItemCount() {
            // The header row always exists, so the count is never 0.
            return productArea == null ? 1 : 2;
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            /**
             * Per-holder cache from view id to view, so repeated binds skip findViewById.
             */
            private SparseArray<View> viewCache = new SparseArray<>();
            private View itemView;
            View topLayout, bottomLayout;

            public ItemViewHolder(View view) {
                super(view);
                this.itemView = view;
                // Each inflated layout is expected to hold one of these containers; the header
                // binding uses topLayout and the product binding uses bottomLayout.
                topLayout = view.findViewById(BusinessResource.ViewIds.top_layout);
                bottomLayout = view.findViewById(BusinessResource.ViewIds.bottom_layout);
            }


            /**
             * Returns the cached view if present, otherwise looks it up in the item view and
             * caches it.
             */
            public <T extends View> T getCachedView(int resId) {
                View cachedView = viewCache.get(resId);
                if (cachedView != null) {
                    return (T) cachedView;
                }
                return findAndCacheView(resId);
            }

            private <T extends View> T findAndCacheView(int resId) {
                if (itemView == null) {
                    return null;
                }
                View view = itemView.findViewById(resId);
                // Missing views are not cached, so a later call looks them up again and still
                // returns null.
                if (view == null) {
                    return null;
                }
                viewCache.put(resId, view);
                return (T) view;
            }
        }
    }
}
