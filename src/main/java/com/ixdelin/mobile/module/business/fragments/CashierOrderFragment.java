/*
 * Shows one page-by-page list of cashier orders, filtered by the orderType argument, and lets the
 * user delete, cancel or pay an order. onResume checks sign-in, then loads the first page and the
 * cashier desk. The scroll listener asks for further pages until totalCount is reached. loadOrders
 * uses offset and the loading flag to choose between replacing and appending, and it drops any
 * response whose loadGeneration is stale. The adapter calls handleAction with a row action, which
 * sets selectedOrder and then opens a confirm dialog or PayActivity; a successful payment result
 * reloads the list from the start.
 */
package com.ixdelin.mobile.module.business.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.adapters.CashierOrderAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.business.utils.OrderActionListener;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.CashierCreateInfo;
import com.ixdelin.mobile.module.common.models.CashierDeskInfo;
import com.ixdelin.mobile.module.common.models.CashierDeskResponse;
import com.ixdelin.mobile.module.common.models.CashierListInfo;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class CashierOrderFragment extends Fragment implements OrderActionListener {

    private View signInLayout;
    private ProgressBar progressBar;
    private ListView orderListView;
    private View footerView;

    private TextView emptyView;
    private CashierOrderAdapter adapter;
    private Context context;
    /**
     * True only while a page requested by scrolling is pending; onSuccess reads it to append that
     * page instead of replacing the list, and it blocks a second scroll request.
     */
    private boolean loading;
    /**
     * Incremented by reloadOrders; each request captures the value, and callbacks whose captured
     * value no longer matches return at once, so an older response cannot land in a list that was
     * reset.
     */
    private int loadGeneration;
    private String userToken;

    /**
     * Server count taken from the first successful response after a reset, since it is only set
     * while still 0; paging stops once orders.size() reaches it.
     */
    private int totalCount;
    /**
     * Number of orders already held, sent as the paging offset of the next request.
     */
    private int offset;
    /**
     * Holds visibleItemCount from the latest onScroll, footer row included, not an index.
     */
    private int lastVisibleIndex;
    /**
     * Set the first time the end-of-list toast shows, so that toast appears at most once;
     * reloadOrders does not clear it.
     */
    private boolean bottomToastShown;
    /**
     * The first visible hint only sets this; later visible hints reload the list.
     */
    private boolean hasBeenVisible;
    /**
     * First entry of the cashier desk response, null until that call succeeds; it supplies
     * payTypes to PayActivity.
     */
    private CashierDeskInfo cashierDesk;

    private List<CashierCreateInfo> orders;
    /**
     * 1 and 2 are sent as a status filter; any other value, including the default 0, queries
     * without a filter.
     */
    private int orderType = 0;
    /**
     * Set by handleAction and read by the dialog buttons; cancelOrder and deleteOrder copy it
     * before their request so a later selection cannot change which row their callback updates.
     */
    CashierCreateInfo selectedOrder;

    /**
     * onCreateView reads orderType back from these arguments, so the fragment needs them; without
     * them getArguments() is null.
     */
    public static CashierOrderFragment newInstance(int orderType) {
        Bundle args = new Bundle();
        args.putInt("orderType", orderType);
        CashierOrderFragment fragment = new CashierOrderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(BusinessResource.LayoutIds.mbusiness_cashier_fragment_my_order, container, false);
        Bundle args = getArguments();
        orderType = args.getInt("orderType");
        // Must run before onResume, which uses signInLayout, orderListView, progressBar and the
        // orders list created here.
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The token is read again on each resume, so a sign-in completed in another screen is
        // picked up here.
        userToken = UserManager.getInstance().getUserToken(context);
        if (userToken == null || UserManager.getInstance().needsSignIn(context)) {
            signInLayout.setVisibility(View.VISIBLE);
            // The sign-in prompt is set as the list's empty view, so it fills the screen while no
            // orders are shown.
            orderListView.setEmptyView(signInLayout);
            progressBar.setVisibility(View.GONE);
        } else {
            signInLayout.setVisibility(View.GONE);
            // Only an empty list triggers a fetch, so returning to a filled list does not refetch;
            // the cashier desk is fetched along with the first page.
            if (orders.size() == 0) {
                loadOrders();
                loadCashierDesk();
            }
        }
    }

    private void initViews(View view) {
        context = getContext();
        offset = 0;
        totalCount = 0;
        setupViews(view);
    }

    /**
     * 初始化订单列表、滚动分页加载以及登录入口。
     *
     * @param view 根视图
     */
    private void setupViews(View view) {
        userToken = UserManager.getInstance().getUserToken(context);
        progressBar = view.findViewById(BusinessResource.ViewIds.my_order_progress_bar);
        orderListView = view.findViewById(BusinessResource.ViewIds.my_order_list);
        emptyView = view.findViewById(BusinessResource.ViewIds.my_order_empty_view);
        orders = new ArrayList<>();
        footerView = LayoutInflater.from(context).inflate(BusinessResource.LayoutIds.maccount_item_list_footer, null);
        orderListView.addFooterView(footerView, null, false);
        adapter = new CashierOrderAdapter(getActivity(), orders);
        adapter.setOrderActionListener(this);
        orderListView.setAdapter(adapter);
        orderListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // An idle list with the footer on screen means the user has scrolled to the end;
                // the loading check prevents a second request while one page is in flight.
                if (scrollState == SCROLL_STATE_IDLE && footerView.isShown() && !loading) {
                    // Example: 10 orders held of 25 → loading is set and the next page is
                    // requested from offset 10.
                    if (orders.size() < totalCount) {
                        progressBar.setVisibility(View.VISIBLE);
                        loading = true;
                        loadOrders();
                    } else {
                        // Example: 3 orders with visibleItemCount 4 (3 rows plus footer) gives 3 >
                        // 3 false, so no toast; 10 orders with 8 visible gives 10 > 7, so the
                        // toast shows once.
                        if (orders.size() > lastVisibleIndex - 1 && !bottomToastShown) {
                            bottomToastShown = true;
                            ToastUtils2.showToast(context, BusinessResource.StringIds.all_already_reach_bottom);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastVisibleIndex = visibleItemCount;
            }
        });
        signInLayout = view.findViewById(BusinessResource.ViewIds.sign_in_layout);
        signInLayout.findViewById(BusinessResource.ViewIds.do_sign_in).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoginNavigator.startSignIn(context);
                    }
                }
        );
    }

    /**
     * 根据不同的订单状态查询不同类型的订单。
     */
    private void loadOrders() {
        // An empty status asks for all orders.
        String status = "";
        try {
            // Builds {"status":1} or {"status":2}, then URL-encodes it with ':' left unescaped,
            // e.g. %7B%22status%22:1%7D.
            if (orderType == 1 || orderType == 2) {
                JSONObject object = new JSONObject();
                object.put("status", orderType);
                status = Uri.encode(object.toString(), ":");
            }
        } catch (Exception e) {
        }
        progressBar.setVisibility(View.VISIBLE);
        // Captured now so both callbacks can tell whether reloadOrders ran while this request was
        // pending.
        final int generation = loadGeneration;
        // Asks for 10 orders starting at offset, with sort key "-createdAt" and the encoded status
        // filter.
        BusinessApiManager.getInstance().getCashierOrders(userToken, 10, "-createdAt", offset, status, new ApiCallbacks.ApiCallback<CashierListInfo>() {
            @Override
            public void onFail(Throwable th) {
                // A stale failure is ignored, so it neither clears the loading flag nor shows a
                // toast for the newer request.
                if (generation != loadGeneration) {
                    return;
                }
                loading = false;
                orderListView.setEmptyView(emptyView);
                ToastUtils2.showToast(context, BusinessResource.StringIds.toast_get_order_error);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(CashierListInfo result) {
                if (generation != loadGeneration) {
                    return;
                }
                // Only the first response after a reset sets the total; later pages keep it, and
                // deletions lower it.
                if (totalCount == 0) {
                    totalCount = result.getCount();
                }
                if (result.getResults().size() > 0) {
                    // Not loading means a first page or a reload, so the list is replaced; loading
                    // means a scrolled page, which is appended and ends the loading state.
                    if (!loading) {
                        orders.clear();
                    } else {
                        loading = false;
                    }
                    orders.addAll(result.getResults());
                    // offset follows the list size, e.g. 10 held plus 10 received → next request
                    // starts at 20.
                    offset = orders.size();
                } else {
                    loading = false;
                    // An empty first page clears the list and shows the empty view; an empty later
                    // page only ends the loading state.
                    if (offset == 0) {
                        orders.clear();
                        orderListView.setEmptyView(emptyView);
                    }
                }
                adapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 重新加载订单信息。
     */
    private void reloadOrders() {
        // Resetting paging and loading makes the next success replace the list; the generation
        // bump discards responses still in flight.
        offset = 0;
        totalCount = 0;
        loading = false;
        loadGeneration++;
        loadOrders();
    }

    @Override
    public void handleAction(int position, int action) {
        // position indexes the orders list that backs the adapter.
        selectedOrder = orders.get(position);
        switch (action) {
            // Action 0 confirms and deletes, 2 confirms and cancels, 1 opens payment; any other
            // action only updates selectedOrder.
            case 0: {
                AlertDialog.Builder builder = new AlertDialog.Builder(context, BusinessResource.style.AppCompatAlertDialogStyle);
                builder.setMessage(BusinessResource.StringIds.ord_dialog_delete_content);
                builder.setPositiveButton(BusinessResource.StringIds.ord_dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The id is turned into a String by appending it to an empty string.
                        deleteOrder(selectedOrder.getId() + "");
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(BusinessResource.StringIds.ord_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;
            }
            case 2: {
                AlertDialog.Builder builder = new AlertDialog.Builder(context, BusinessResource.style.AppCompatAlertDialogStyle);
                builder.setMessage(BusinessResource.StringIds.ord_dialog_cancel_content);
                builder.setPositiveButton(BusinessResource.StringIds.ord_dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelOrder(selectedOrder.getId() + "");
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(BusinessResource.StringIds.ord_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();

                break;
            }
            case 1: {
                // Passes the selected order's id, mall, bill number, prices and mall name to
                // PayActivity, with payType 8.
                Intent intent = new Intent(context, PayActivity.class);
                intent.putExtra("orderId", String.valueOf(selectedOrder.getId()));
                intent.putExtra("mall_id", selectedOrder.getMallId());
                intent.putExtra("bilNum", selectedOrder.getBillNum());
                intent.putExtra("order_price", selectedOrder.getPayPrice());
                intent.putExtra("payType", 8);
                intent.putExtra("balance", selectedOrder.getBalanceFee());
                intent.putExtra("order_subject", selectedOrder.getMallName());

                // payTypes is added only once the cashier desk has loaded; a null list from the
                // desk is sent as an empty ArrayList.
                if (cashierDesk != null) {
                    intent.putExtra("payTypes", cashierDesk.getPayTypes() == null ? new ArrayList<>() : cashierDesk.getPayTypes());
                }
                // Request code 1 makes onActivityResult reload the list when payment returns
                // RESULT_OK.
                startActivityForResult(intent, 1);
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Both request codes 0 and 1 reload the whole list from offset 0.
            if (requestCode == 0 || requestCode == 1) {
                reloadOrders();
            }
        }
    }

    /**
     * 取消订单
     *
     * @param orderId 订单ID
     */
    private void cancelOrder(String orderId) {
        final CashierCreateInfo order = selectedOrder;
        progressBar.setVisibility(View.VISIBLE);
        BusinessApiManager.getInstance().cancelCashierOrder(orderId, new ApiCallbacks.ApiCallback<ResponseBody>() {
            @Override
            public void onFail(Throwable th) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(ResponseBody result) {
                progressBar.setVisibility(View.GONE);
                // With orderType 1 the cancelled order is removed from the list; in any other list
                // it stays and its status is set to 3 in place.
                if (orderType == 1) {
                    orders.remove(order);
                } else {
                    order.setStatus(3);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The first visible hint only marks the fragment as seen, because onResume already loads;
     * every later visible hint reloads from the start.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (hasBeenVisible) {
                reloadOrders();
            } else {
                hasBeenVisible = true;
            }
        }
    }

    /**
     * delete order
     *
     * @param orderId 订单ID
     */
    private void deleteOrder(String orderId) {
        final CashierCreateInfo order = selectedOrder;
        progressBar.setVisibility(View.VISIBLE);
        BusinessApiManager.getInstance().deleteCashierOrder(orderId, new ApiCallbacks.ApiCallback<ResponseBody>() {
            @Override
            public void onFail(Throwable th) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(ResponseBody result) {
                progressBar.setVisibility(View.GONE);
                // The counters change only if the order was still in the list; e.g. 20 held of 25
                // → offset 19, totalCount 24, so the next page does not skip a row.
                if (orders.remove(order)) {
                    offset = Math.max(0, offset - 1);
                    if (totalCount > 0) {
                        totalCount--;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 获取订单支付类型
     */
    private void loadCashierDesk() {
        // A failure is ignored, and cashierDesk keeps its earlier value, possibly null.
        CommonApiManager.getInstance().loadCashierDesk(new ApiCallbacks.ApiCallback<CashierDeskResponse>() {
            @Override
            public void onFail(Throwable th) {

            }

            @Override
            public void onSuccess(CashierDeskResponse result) {
                // Only the first desk in a non-empty result is kept.
                if (result != null && result.getResults() != null && result.getResults().size() > 0) {
                    cashierDesk = result.getResults().get(0);
                }
            }
        });

    }
}
