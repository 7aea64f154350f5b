/*
 * Shows one tab of the signed-in member's orders as a paged, pull-to-refresh list, and routes each
 * row action from the adapter to dialogs, API calls or other screens. The orderType argument picks
 * the tab. loadOrders either calls the region-order endpoint (type 100) or builds a JSON status
 * filter. Its callbacks refill the shared orders list that the adapter also holds, set pageOffset
 * to the list size and clear the loading flag through finishLoading. Refresh, search, self-pickup
 * changes and bus events all go through reloadOrders, which resets paging. Screens opened for a
 * result record clickedPosition so onActivityResult can patch that row's status locally.
 */
package com.ixdelin.mobile.module.business.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.CheckDeliverActivity;
import com.ixdelin.mobile.module.business.activities.CommentActivity;
import com.ixdelin.mobile.module.business.activities.OpenShelfActivity;
import com.ixdelin.mobile.module.business.activities.PaySuccessActivity;
import com.ixdelin.mobile.module.business.activities.PreSellOrderConfirmActivity;
import com.ixdelin.mobile.module.business.adapters.MyOrderAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.business.models.Order;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.models.RegionOrder;
import com.ixdelin.mobile.module.business.utils.OrderActionListener;
import com.ixdelin.mobile.module.business.utils.PanicUtils;
import com.ixdelin.mobile.module.business.utils.ReorderHelper;
import com.ixdelin.mobile.module.common.activities.ExpressWebActivity;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.base.BaseFragment;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.common.models.Item;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class OrderItemFragment extends BaseFragment implements OrderActionListener {

    private Context context;
    private RecyclerView recyclerView;
    private MyOrderAdapter adapter;
    private LinearLayoutManager layoutManager;
    private TextView emptyView;
    private View signInLayout;
    private View rootView;
    private SmartRefreshLayout refreshLayout;

    /**
     * Offset sent for the next page; after each successful load it becomes orders.size(), so two
     * pages of 15 give 30.
     */
    private int pageOffset;
    /**
     * The same list instance is handed to MyOrderAdapter in bindViews, so it is only changed in
     * place (clear, addAll, remove) and never reassigned; each change is followed by
     * notifyDataSetChanged.
     */
    private List<Order> orders;
    private String memberId;
    /**
     * Total reported by the server for the current filter; load-more fetches only while
     * orders.size() is below it.
     */
    private int totalCount;
    /**
     * Chooses whether a successful load replaces the list (false) or appends to it (true); it is
     * cleared after an append and by reloadOrders.
     */
    private boolean loadingMore;
    /**
     * Tab selector: 100 uses the region-order request, and the other values choose the status
     * filter in loadOrders.
     */
    private int orderType = 0;
    /**
     * Row index of the order whose screen was opened for a result; it must be set before
     * startActivityForResult because onActivityResult reads it.
     */
    private int clickedPosition;
    /**
     * Set in loadOrders and cleared only in finishLoading, so refresh, search and reload requests
     * made during a load are dropped.
     */
    private boolean loading;
    /**
     * Once searchKeyword sets this, every later refresh and load-more sends keyword; nothing in
     * this class sets it back to false.
     */
    private boolean searching;
    private String keyword;
    private boolean supplyChain = false;
    private boolean selfPickup;
    /**
     * A self-pickup change that is waiting to be applied, either when the tab becomes visible or
     * when the running load finishes.
     */
    private boolean pendingRefresh;
    /**
     * Read from the arguments and sent only with the region-order request.
     */
    private int zoneCode;

    /**
     * Only orderType is put in the bundle, so getInt("zoneCode") in onCreateView returns its
     * default of 0 for fragments built here.
     */
    public static OrderItemFragment newInstance(int orderType) {
        Bundle bundle = new Bundle();
        bundle.putInt("orderType", orderType);
        OrderItemFragment fragment = new OrderItemFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The list is created before onCreateView so the adapter and the login check always find a
     * non-null list.
     */
    public OrderItemFragment() {
        orders = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        supplyChain = context.getResources().getBoolean(R.bool.supplyChain);
        // rootView is kept across view recreations, so views, adapter and loaded orders are built
        // once and later calls return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mbusiness_fragment_order, container, false);
            Bundle argument = getArguments();
            // Expects the arguments bundle that newInstance sets.
            orderType = argument.getInt("orderType");
            zoneCode = argument.getInt("zoneCode");
            initViews(rootView);
            updateLoginState();
        }
        return rootView;
    }

    /**
     * A missing member id or a guest shows the sign-in prompt and empties the list. A signed-in
     * member gets the first page only when the list is empty, so returning to a filled tab does
     * not reload it.
     */
    private void updateLoginState() {
        memberId = UserManager.getInstance().getMemberId(context);
        if (memberId == null || UserManager.getInstance().isGuest(context)) {
            signInLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            orders.clear();
            adapter.notifyDataSetChanged();
        } else {
            signInLayout.setVisibility(View.GONE);
            if (orders.isEmpty()) {
                loadOrders("");
            }
        }
    }

    /**
     * Applies a deferred self-pickup change when this tab becomes visible. The refreshLayout check
     * skips this before the views exist. When a load is running, finishLoading applies it instead.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && refreshLayout != null && pendingRefresh && !loading) {
            reloadOrders();
            pendingRefresh = false;
        }
    }

    /**
     * Applies the change at once; a value equal to the current one does nothing.
     */
    public void setSelfPickup(boolean checked) {
        if (selfPickup == checked) {
            return;
        }
        selfPickup = checked;
        reloadOrders();
    }

    /**
     * Records the change without loading; setUserVisibleHint or finishLoading performs the reload
     * later.
     */
    public void setSelfPickupPending(boolean checked) {
        if (selfPickup == checked) {
            return;
        }
        selfPickup = checked;
        pendingRefresh = true;
    }

    private void initViews(View rootView) {
        pageOffset = 0;
        totalCount = 0;
        bindViews(rootView);
    }

    /**
     * The member id is read again here and by updateLoginState, so it matches the current login at
     * view creation.
     */
    private void bindViews(View rootView) {
        memberId = UserManager.getInstance().getMemberId(context);
        recyclerView = rootView.findViewById(R.id.my_order_list);
        emptyView = rootView.findViewById(R.id.my_order_empty_view);
        emptyView.setVisibility(View.GONE);

        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MyOrderAdapter(context, orders);
        adapter.setOrderActionListener(this);
        recyclerView.setAdapter(adapter);
        // initRefreshLayout reads the rootView field, which onCreateView assigns before calling
        // initViews.
        initRefreshLayout();

        signInLayout = rootView.findViewById(R.id.sign_in_layout);
        signInLayout.findViewById(R.id.do_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginNavigator.toLogin(context);
            }
        });
    }

    /**
     * Pull-to-refresh always restarts from the first page. Load-more continues from pageOffset
     * with the current search keyword.
     */
    private void initRefreshLayout() {
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        refreshLayout.autoRefresh();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                reloadOrders();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Example: 15 loaded of a total of 40 loads from offset 15. At 40 of 40 the footer
                // is switched to its no-more-data state instead.
                if (orders.size() < totalCount) {
                    loadingMore = true;
                    loadOrders(searching ? keyword : "");
                } else {
                    refreshlayout.setNoMoreData(true);
                    refreshlayout.finishLoadMoreWithNoMoreData();
                }
            }
        });
    }

    public String getKeyword() {
        return keyword;
    }

    /**
     * Resets paging and marks search mode. autoRefresh then leads to the refresh listener, which
     * calls reloadOrders and so sends the stored keyword. A call made while loading is ignored and
     * the keyword is not stored.
     */
    public void searchKeyword(int orderType, String keyword) {
        if (loading) {
            return;
        }
        pageOffset = 0;
        totalCount = 0;
        searching = true;
        this.keyword = keyword;
        refreshLayout.autoRefresh();
    }

    /**
     * Uses the pageOffset set by the caller, a page size of 15 and the sort -createdAt. The
     * keyword parameter is sent only on the non-region path.
     */
    private void loadOrders(String keyword) {
        if (loading) {
            return;
        }
        loading = true;
        // Region orders are fetched by zone with no status filter, keyword or self-pickup setting.
        if (orderType == 100) {
            BusinessApiManager.getInstance().getRegionOrders(pageOffset, 15, "-createdAt", zoneCode, new ApiCallbacks.ApiCallback<MaxResponse<RegionOrder>>() {
                @Override
                public void onSuccess(MaxResponse<RegionOrder> response) {
                    onRegionOrdersLoaded(response);
                }

                @Override
                public void onFail(Throwable throwable) {
                    onLoadError(throwable);
                }
            });
        } else {
            // Builds the query object: hidden is false for every tab, and status uses either a
            // single value or the operator keys $ne and $in.
            JSONObject res = new JSONObject();
            try {
                res.put("hidden", false);
                // Tab 0 matches any status except 20, the same value that updateOrderStatus
                // removes from the list.
                if (orderType == 0) {
                    JSONObject status = new JSONObject();
                    status.put("$ne", 20);
                    res.put("status", status);
                } else if (orderType == 1) {
                    // Tab 1 takes status 1 only with presellType 0, while tab 7 takes statuses 1,
                    // 18 and 19 with presellType not 0, so status-1 orders are split by
                    // presellType.
                    res.put("status", 1);
                    res.put("presellType", 0);
                } else if (orderType == 2) {
                    JSONObject status = new JSONObject();
                    JSONArray statusArray = new JSONArray();
                    statusArray.put(2);
                    statusArray.put(10);
                    statusArray.put(13);
                    statusArray.put(17);
                    status.put("$in", statusArray);
                    res.put("status", status);
                } else if (orderType == 3) {
                    // With self-pickup on, tab 3 narrows to status 11 alone; otherwise it matches
                    // 3, 13, 11 and 16.
                    if (selfPickup) {
                        res.put("status", 11);
                    } else {
                        JSONObject status = new JSONObject();
                        JSONArray statusArray = new JSONArray();
                        statusArray.put(3);
                        statusArray.put(13);
                        statusArray.put(11);
                        statusArray.put(16);
                        status.put("$in", statusArray);
                        res.put("status", status);
                    }
                } else if (orderType == 33) {
                    JSONObject status = new JSONObject();
                    JSONArray statusArray = new JSONArray();
                    statusArray.put(14);
                    statusArray.put(21);
                    status.put("$in", statusArray);
                    res.put("status", status);
                } else if (orderType == 4) {
                    JSONObject status = new JSONObject();
                    JSONArray statusArray = new JSONArray();
                    statusArray.put(4);
                    statusArray.put(12);
                    status.put("$in", statusArray);
                    res.put("status", status);
                } else if (orderType == 5) {
                    res.put("status", 8);
                } else if (orderType == 6) {
                    JSONObject status = new JSONObject();
                    JSONArray statusArray = new JSONArray();
                    statusArray.put(6);
                    statusArray.put(7);
                    statusArray.put(9);
                    status.put("$in", statusArray);
                    res.put("status", status);
                } else if (orderType == 7) {//预售订单
                    JSONObject status = new JSONObject();
                    JSONArray statusArray = new JSONArray();
                    statusArray.put(1);
                    statusArray.put(18);
                    statusArray.put(19);
                    status.put("$in", statusArray);
                    res.put("status", status);
                    JSONObject presellType = new JSONObject();
                    presellType.put("$ne", 0);
                    res.put("presellType", presellType);
                }
                // The self-pickup filter is added on every tab, not only tab 3.
                if (selfPickup) {
                    res.put("express", 3);
                }
                // supplyChain comes from a boolean resource read in onCreateView.
                if (supplyChain) {
                    res.put("supplyChainOrderFlag", true);
                    res.put("supplyChainChildOrderFlag", false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Tab 1 also sends a count-only request (offset 0, limit 0) with the same filter as
            // tab 7, so the adapter can show the presale count. It runs alongside the page request
            // and does not touch loading.
            if (orderType == 1) {//更新预售订单数量
                JSONObject json = new JSONObject();
                try {
                    json.put("hidden", false);//未隐藏
                    JSONObject status = new JSONObject();
                    JSONArray statusArray = new JSONArray();
                    statusArray.put(1);
                    statusArray.put(18);
                    statusArray.put(19);
                    status.put("$in", statusArray);
                    json.put("status", status);
                    JSONObject presellType = new JSONObject();
                    presellType.put("$ne", 0);
                    json.put("presellType", presellType);
                } catch (Exception e) {
                }

                // Uri.encode with ":" allowed leaves colons unescaped in the filter string.
                BusinessApiManager.getInstance().getOrders(memberId, 0, 0, "-createdAt", Uri.encode(json.toString(), ":"), TextUtils.isEmpty(keyword) ? "" : keyword, new ApiCallbacks.ApiCallback<MaxResponse<Order>>() {
                    @Override
                    public void onSuccess(MaxResponse<Order> response) {
                        // Only a positive count updates the adapter; a count of 0 or a failure
                        // leaves whatever it showed before.
                        if (response != null && response.getCount() > 0) {
                            adapter.showPresellCount(true, response.getCount());
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFail(Throwable throwable) {
                    }
                });
            }
            BusinessApiManager.getInstance().getOrders(memberId, pageOffset, 15, "-createdAt", Uri.encode(res.toString(), ":"), TextUtils.isEmpty(keyword) ? "" : keyword, new ApiCallbacks.ApiCallback<MaxResponse<Order>>() {
                @Override
                public void onSuccess(MaxResponse<Order> response) {
                    // totalCount is updated even when results are null, and in that case the list
                    // stays as it was.
                    totalCount = response.getCount();
                    if (response.getResults() != null) {
                        // A refresh replaces the list and ends the header animation; a load-more
                        // appends and ends the footer animation.
                        if (!loadingMore) {
                            refreshLayout.finishRefresh(true);
                            orders.clear();
                        } else {
                            refreshLayout.finishLoadMore(true);
                            loadingMore = false;
                        }
                        orders.addAll(response.getResults());
                        // Example: a 15-row page after a refresh sets pageOffset to 15, the offset
                        // for the next load-more.
                        pageOffset = orders.size();
                        adapter.notifyDataSetChanged();
                    }
                    // Runs whether or not results were present, so the loading flag is always
                    // cleared on success.
                    finishLoading();
                }

                @Override
                public void onFail(Throwable throwable) {
                    // The toast is shown only while isActive() holds; loading and both animations
                    // are finished either way.
                    if (isActive()) {
                        ToastUtils2.showToast(context, R.string.toast_get_order_error);
                    }
                    finishLoading();
                    // Both animations are ended because either a refresh or a load-more may have
                    // been running.
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                }
            });
        }
    }

    /**
     * Follows the same replace-or-append paging as the order path, but unwraps each RegionOrder
     * into its Order, copies the agent income onto it and marks it as a region agent order before
     * adding it.
     */
    private void onRegionOrdersLoaded(MaxResponse<RegionOrder> response) {
        totalCount = response.getCount();
        if (response.getResults() != null) {
            if (!loadingMore) {
                refreshLayout.finishRefresh(true);
                orders.clear();
            } else {
                refreshLayout.finishLoadMore(true);
                loadingMore = false;
            }
            for (RegionOrder regionOrder : response.getResults()) {
                Order order = regionOrder.getOrder();
                order.setRegionOrderIncome(regionOrder.getRegionAgentIncomeEntity());
                order.setRegionAgentOrder(true);
                orders.add(order);
            }
            pageOffset = orders.size();
            adapter.notifyDataSetChanged();
        }
        finishLoading();
    }

    /**
     * Shows an error toast built from the throwable while active, then ends loading and both
     * animations.
     */
    private void onLoadError(Throwable throwable) {
        if (isActive()) {
            ToastUtils2.showError(context, throwable, getString(R.string.toast_get_order_error));
        }
        finishLoading();
        refreshLayout.finishRefresh(false);
        refreshLayout.finishLoadMore(false);
    }

    /**
     * loading is cleared first so that a pending reloadOrders started here is not rejected by its
     * own guard.
     */
    private void finishLoading() {
        loading = false;
        // A self-pickup change the shown tab could not apply while this load ran is applied now.
        if (pendingRefresh && getUserVisibleHint()) {
            pendingRefresh = false;
            reloadOrders();
        }
        // When a pending reload has just started, the empty view still reflects the old list until
        // that load finishes.
        if (orders.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Changes the row only on the client. Status 20 also removes the row, matching tab 0's filter
     * that excludes it.
     */
    private void updateOrderStatus(int position, int orderNewStatus) {
        orders.get(position).setOrderStatus(orderNewStatus);
        if (orderNewStatus == 20) {
            orders.remove(position);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Request code 10 makes a successful result set the row to status 5.
     */
    public void startActivityAtPosition(final Intent intent, final int position) {
        clickedPosition = position;
        this.startActivityForResult(intent, 10);
    }

    /**
     * Request code 12 makes a successful result run the payment-completed handling in
     * onActivityResult.
     */
    public void startPaymentAtPosition(final Intent intent, final int position) {
        clickedPosition = position;
        this.startActivityForResult(intent, 12);
    }

    /**
     * Only RESULT_OK is handled. Code 10 sets status 5, code 11 takes the status from an extra,
     * code 12 handles payment and code 13 sets status 12, each on the row at clickedPosition.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10) {
                updateOrderStatus(clickedPosition, 5);
            } else if (requestCode == 11) {
                // The default of -1 means no state was returned, and then the row is left
                // unchanged.
                int newState = data.getIntExtra("intent_order_state_key", -1);
                ToastUtils2.log("state " + newState);
                if (newState != -1) {
                    updateOrderStatus(clickedPosition, newState);
                }
            } else if (requestCode == 12) {
                Order order;
                // third-party payment: reload instead of updating the list locally
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("thridPay") && data.getExtras().getBoolean("thridPay")) {
                    reloadOrders();
                    return;
                } else {
                    // The row is read before its status changes. updateOrderStatus mutates this
                    // same object, so PaySuccessActivity receives the updated status.
                    order = orders.get(clickedPosition);
                }
                // A presellType 2 order still at status 1 moves to 18; every other paid order
                // moves to 2.
                if (order.getPresellType() == 2 && order.getOrderStatus() == 1) {
                    updateOrderStatus(clickedPosition, 18);
                } else {
                    updateOrderStatus(clickedPosition, 2);
                }
                Intent intent = new Intent(context, PaySuccessActivity.class);
                intent.putExtra("order", order);
                startActivity(intent);
            } else if (requestCode == 13) {
                updateOrderStatus(clickedPosition, 12);
            }
        }
    }

    /**
     * Ignored while a load runs. Otherwise it resets paging and loadingMore so the success
     * callback replaces the list, and it keeps the search keyword if search mode is on.
     */
    private void reloadOrders() {
        if (loading) {
            return;
        }
        pageOffset = 0;
        totalCount = 0;
        loadingMore = false;
        loadOrders(searching ? keyword : "");
    }

    /**
     * position indexes the shared orders list, and the order is captured first so the dialog
     * callbacks act on that object even if the list changes before the user confirms.
     */
    @Override
    public void handleAction(final int position, int operation) {
        final Order order = orders.get(position);
        // Operation 0 asks for confirmation before deleting on the server.
        if (operation == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
            builder.setMessage(R.string.ord_dialog_delete_content);
            builder.setPositiveButton(R.string.ord_dialog_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteOrder(order);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.ord_dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else if (operation == 4) {
            // Operation 4: when the first item has a positive groupId, the group product is bought
            // again through PanicUtils; otherwise the order is added back to the cart.
            if (order.getItems() != null && order.getItems().get(0) != null && order.getItems().get(0).getGroupId() > 0) {
                try {
                    PanicUtils.rebuyGroupProduct(context, String.valueOf(order.getItems().get(0).getProductId()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                goToCart(order);
            }
        } else if (operation == 2) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
            builder.setMessage(R.string.bbc_dialog_cancel_content);
            builder.setPositiveButton(R.string.ord_dialog_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    changeOrderStatus(order, 6);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.ord_dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else if (operation == 1) {
            Intent intent = new Intent(context, PayActivity.class);
            intent.putExtra("orderId", order.getId());
            intent.putExtra("mall_id", order.getMallId());
            intent.putExtra("balance", order.getBalanceFee());
            intent.putExtra("bilNum", order.getBillNum());
            intent.putExtra("order_subject", buildOrderSubject(order));
            if (order.getItems().get(0).getGroupId() > 0) {
                intent.putExtra("order_price", order.getPayPrice());
                intent.putExtra("payType", 14);
            } else if (order.getPresellType() > 0 && order.getDepositPayTime() == 0) {//预售订单的定金未支付
                intent.putExtra("order_price", order.getDepositPrice());
                intent.putExtra("payType", 22);
                intent.putExtra("bilNum", order.getBillNum() + "_dj");
            } else {
                intent.putExtra("order_price", order.getPayPrice());
                intent.putExtra("payType", 4);
            }
            startPaymentAtPosition(intent, position);
        } else if (operation == 8) {
            if (order.getOrderSplitType() == 1) {
                Intent intent = new Intent(context, CheckDeliverActivity.class);
                intent.putExtra("order_id", order.getId());
                startActivity(intent);
            } else {
                Intent intent = new Intent(context, ExpressWebActivity.class);
                intent.putExtra("id", order.getExpressNum());
                intent.putExtra("type", order.getExpressCompanyCode());
                intent.putExtra("order_id", order.getId());
                intent.putExtra("is_mall", true);
                startActivity(intent);
            }
        } else if (operation == 3) {
            ArrayList<ProductData> productDatas = new ArrayList<>();
            for (int i = 0; i < order.getItems().size(); i++) {
                final Item item = order.getItems().get(i);
                ProductData productData = new ProductData();
                productData.setId("" + item.getProductId());
                productData.setPrice(item.getPrice());
                productData.setCount(item.getCount());
                productData.setTitle(item.getTitle());
                productData.setImageUrl(item.getCoverIcon());
                productData.setAttrContent(item.getCustomAttrInfo());
                productData.setIntegralShopFlag(order.isIntegralShopFlag());
                productData.setIntegralShopAmount(item.getIntegralShopAmount());
                productDatas.add(productData);
            }
            Intent intent = new Intent(context, CommentActivity.class);
            intent.putExtra("intent_order_id_key", order.getId());
            intent.putExtra("intent_order_bill_num", order.getBillNum());
            intent.putExtra("intent_product_data_key", productDatas);
            intent.putExtra("intent_order_dist_info", order.getDistInfo());
            startActivityAtPosition(intent, position);
        } else if (operation == 5) {
            // Operation 5 asks the server for status 4 straight away, with no dialog.
            changeOrderStatus(order, 4);
        } else if (operation == 6) {
            Intent intent = new Intent();
            intent.setData(Uri.parse(context.getString(R.string.app_id) + "://module.business.group.detail"));
            intent.setAction("ixdelin.action.goto");
            intent.putExtra("group_id", order.getItems().get(0).getGroupId());
            intent.putExtra("product_id", order.getItems().get(0).getProductId());
            context.startActivity(intent);
        } else if (operation == 7) {
            Intent intent = new Intent();
            intent.setData(Uri.parse(context.getString(R.string.app_id) + "://module.business.group.detail"));
            intent.setAction("ixdelin.action.goto");
            intent.putExtra("group_id", order.getItems().get(0).getGroupId());
            intent.putExtra("product_id", order.getItems().get(0).getProductId());
            intent.putExtra("show_share_dialog", true);
            context.startActivity(intent);
        } else if (operation == 12) {//领取
            Intent intent = new Intent(context, OpenShelfActivity.class);
            intent.putExtra("intent_key_bill_num", order.getBillNum());
            intent.putExtra("intent_key_order_id", order.getId());
            clickedPosition = position;
            startActivityForResult(intent, 13);
        } else if (operation == 10) {//预售确认订单
            if (order.getOrderStatus() == 18) {
                Intent intent = new Intent(context, PreSellOrderConfirmActivity.class);
                intent.putExtra("intent_key_order_id", order.getId());
                startActivity(intent);//预售确认订单
            } else {
                Intent intent = new Intent(context, PayActivity.class);
                intent.putExtra("orderId", order.getId());
                intent.putExtra("bilNum", order.getBillNum());
                intent.putExtra("order_price", order.getPayPrice());
                intent.putExtra("order_subject", buildOrderSubject(order));
                intent.putExtra("balance", order.getBalanceFee());
                intent.putExtra("payType", 4);
                startPaymentAtPosition(intent, position);
            }
        }
    }


    /**
     * Joins "title count" for each item with commas, replaces the unit text through DensityUtils,
     * and then drops the final character. Example: two items give "A x,B y," and so "A x,B y"; an
     * order with no items gives "".
     */
    private String buildOrderSubject(Order order) {
        String orderSubject = "";
        for (Item item : order.getItems()) {
            String name = item.getTitle();
            String count = String.format(getString(R.string.activity_my_order_product_pay), item.getCount());
            orderSubject += name + " " + count + ",";
        }

        orderSubject = DensityUtils.replaceProductUnit(context, orderSubject, context.getString(R.string.productUnit));

        return orderSubject.length() == 0 ? "" : orderSubject.substring(0, orderSubject.length() - 1);
    }

    /**
     * After the server confirms, the row is removed by object rather than by position, so it stays
     * correct if the list shifted meanwhile. A failure leaves the list unchanged.
     */
    private void deleteOrder(final Order order) {
        BusinessApiManager.getInstance().deleteOrder(memberId, order.getId(), new ApiCallbacks.ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody response) {
                orders.remove(order);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Throwable throwable) {
            }
        });
    }

    /**
     * The local status changes only after the server confirms, and the row stays in the list
     * whatever the new status is.
     */
    private void changeOrderStatus(final Order order, final int status) {
        BusinessApiManager.getInstance().updateOrderStatus(memberId, order.getId(), status, new ApiCallbacks.ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody response) {
                order.setOrderStatus(status);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Throwable throwable) {
            }
        });
    }

    /**
     * Rechecks the login state when an empty, idle tab becomes visible after the views are
     * prepared.
     */
    @Override
    public void onVisibilityChanged(boolean isVisibleToUser) {
        super.onVisibilityChanged(isVisibleToUser);
        if (isVisibleToUser && isPrepared && orders.isEmpty() && !loading) {
            updateLoginState();
        }
    }

    /**
     * The cart deep link opens only after ReorderHelper reports the items were added.
     */
    private void goToCart(Order order) {
        ReorderHelper.addToCart(context, order, new ReorderHelper.OnAddedListener() {
            @Override
            public void onAdded() {
                Intent in = new Intent();
                in.setData(Uri.parse(context.getString(R.string.app_id) + "://module.business.cart"));
                in.setAction("ixdelin.action.goto");
                startActivity(in);
            }
        });
    }

    /**
     * Registration runs from onStart to onStop. Sticky events are delivered on registration, so an
     * order or login event posted while stopped is handled at the next start.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Reloads the list on an order event, reading the sticky copy and continuing only when it is
     * present.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onBusEvent(AMEvent.BBCOrder event) {
        try {
            AMEvent.BBCOrder bbcOrder = EventBus.getDefault().getStickyEvent(AMEvent.BBCOrder.class);
            if (bbcOrder != null) {
                reloadOrders();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A login event re-evaluates the login state, which loads the first page if the list is empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLoginedEvent(AMEvent.Logined logined) {
        try {
            AMEvent.Logined bbcOrder = EventBus.getDefault().getStickyEvent(AMEvent.Logined.class);
            if (bbcOrder != null) {
                updateLoginState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A logout event re-evaluates the login state; for a missing member id or a guest it clears
     * the list and shows the sign-in prompt.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLoginOutEvent(AMEvent.LoginOut logined) {
        AMEvent.LoginOut bbcOrder = EventBus.getDefault().getStickyEvent(AMEvent.LoginOut.class);
        if (bbcOrder != null) {
            updateLoginState();
        }
    }
}
