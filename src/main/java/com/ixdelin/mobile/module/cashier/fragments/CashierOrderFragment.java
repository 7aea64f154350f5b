/*
 * Lists the signed-in user's cashier orders in pages of ten, optionally filtered by status, and
 * lets each row delete, cancel or pay its order. Paging state lives in skip, totalCount and
 * isLoadingMore. The scroll listener asks for the next page when scrolling stops with the footer
 * shown, and loadOrders replaces or appends the results depending on isLoadingMore. onResume loads
 * the first page and the cashier desk only while the list is empty. refreshOrders resets paging
 * and runs after a successful payment and on each later visibility change. The desk from
 * loadCashierDesk supplies the pay types handed to PayActivity.
 */
package com.ixdelin.mobile.module.cashier.fragments;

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

import androidx.fragment.app.Fragment;

import com.ixdelin.mobile.module.cashier.OnOrderActionListener;
import com.ixdelin.mobile.module.cashier.ResourceIds;
import com.ixdelin.mobile.module.cashier.adapters.CashierOrderAdapter;
import com.ixdelin.mobile.module.cashier.api.CashierApiManager;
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

public class CashierOrderFragment extends Fragment implements OnOrderActionListener {

    private ListView listView;
    private TextView emptyView;
    private View signInLayout;
    private ProgressBar progressBar;
    private List<CashierCreateInfo> orders;
    private CashierOrderAdapter adapter;

    private String userId;
    private Context context;

    /**
     * Offset for the next page request. After each non-empty load it equals the number of orders
     * held.
     */
    private int skip;
    /**
     * Total count from the server, taken from the first response after a reset. It is compared
     * with orders.size() to decide whether more pages exist.
     */
    private int totalCount;
    /**
     * True while an appended page request is in flight. It makes the next non-empty result append
     * to the list instead of replacing it.
     */
    private boolean isLoadingMore;
    /**
     * Visible row count from the last onScroll call, used to decide whether the end-of-list toast
     * should show.
     */
    private int visibleCount;
    /**
     * Limits the end-of-list toast to one showing; nothing sets this back to false.
     */
    private boolean bottomToastShown;

    private View footerView;

    /**
     * Order the user last acted on, read later by the dialog buttons and the PayActivity intent.
     */
    CashierCreateInfo currentOrder;

    /**
     * Values 1 and 2 are sent as a status filter; any other value fetches orders without one.
     */
    private int orderType = 0;

    private CashierDeskInfo cashierDesk;

    /**
     * Stays false until the page first becomes visible, so only later visibility changes refresh
     * the list.
     */
    private boolean initialized;

    /**
     * Stores orderType in the arguments, where onCreateView reads it back.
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
        View rootView = inflater.inflate(ResourceIds.layout.mcashier_fragment_my_order, container, false);
        // Relies on the arguments set by newInstance being present.
        orderType = getArguments().getInt("orderType");
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // context is set in initViews during onCreateView, so it is available by the time the
        // fragment resumes.
        userId = UserManager.getInstance().getUserId(context);
        if (userId != null && !UserManager.getInstance().isGuest(context)) {
            signInLayout.setVisibility(View.GONE);
            // Loads only when no orders are held, so coming back to the page keeps the current
            // list and its paging offset.
            if (orders.size() == 0) {
                loadCashierDesk();
                loadOrders();
            }
        } else {
            signInLayout.setVisibility(View.VISIBLE);
            // The sign-in layout becomes the list's empty view, so it shows while the adapter has
            // no orders.
            listView.setEmptyView(signInLayout);
            progressBar.setVisibility(View.GONE);
        }
    }

    private void initViews(View rootView) {
        context = getContext();
        // Zero for both values starts at the first page and lets the first response set the total.
        skip = 0;
        totalCount = 0;
        initListView(rootView);
    }

    private void initListView(View rootView) {
        userId = UserManager.getInstance().getUserId(context);
        progressBar = rootView.findViewById(ResourceIds.id.my_order_progress_bar);
        listView = rootView.findViewById(ResourceIds.id.my_order_list);
        emptyView = rootView.findViewById(ResourceIds.id.my_order_empty_view);
        orders = new ArrayList<>();
        footerView = LayoutInflater.from(context).inflate(ResourceIds.layout.maccount_item_list_footer, null);
        // The footer is added as non-selectable, and its visibility is what triggers paging in the
        // scroll listener.
        listView.addFooterView(footerView, null, false);
        adapter = new CashierOrderAdapter(getActivity(), orders);
        adapter.setOnOrderActionListener(this);

        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Load the next page when scrolling stops with the footer in sight
                if (scrollState == SCROLL_STATE_IDLE && footerView.isShown()) {
                    if (!isLoadingMore) {
                        // Example: with totalCount 25 and 20 orders held, one more page is
                        // requested starting at skip 20.
                        if (orders.size() < totalCount) {
                            progressBar.setVisibility(View.VISIBLE);
                            isLoadingMore = true;
                            loadOrders();
                        } else {
                            // visibleCount includes the footer row, so with 6 visible rows the
                            // toast needs at least 6 orders. A short list that fits on screen
                            // never shows the toast.
                            if (orders.size() > visibleCount - 1 && !bottomToastShown) {
                                bottomToastShown = true;
                                ToastUtils2.show(context, ResourceIds.string.all_already_reach_bottom);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                visibleCount = visibleItemCount;
            }
        });

        signInLayout = rootView.findViewById(ResourceIds.id.sign_in_layout);
        signInLayout.findViewById(ResourceIds.id.do_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginNavigator.toLogin(context);
            }
        });
    }

    private void loadCashierDesk(){

        CommonApiManager.getInstance().loadCashierDesk(new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                handleDeskResponse((CashierDeskResponse)response);
            }

            public void handleDeskResponse(CashierDeskResponse response){
                if (response != null && response.getResults() != null && response.getResults().size() > 0) {
                    // Keeps only the first desk. On empty results or a failure, cashierDesk keeps
                    // its previous value, and while it is null the pay intent carries no payTypes
                    // extra.
                    cashierDesk = response.getResults().get(0);
                }

            }

            @Override
            public void onFail(Throwable e) {

            }
        });
    }

    private void loadOrders() {
        String status = "";
        try {
            // Builds a JSON object holding the status and URL-encodes it with ':' left unescaped.
            // Any exception here leaves status as the empty string that unfiltered requests send.
            if (orderType == 1  || orderType == 2) {
                JSONObject condition = new JSONObject();
                condition.put("status", orderType);
                status = Uri.encode(condition.toString(), ":");
            }
        } catch (Exception e) {
        }

        progressBar.setVisibility(View.VISIBLE);
        // Arguments are the user id, a page size of 10, the sort key, the current offset and the
        // encoded filter.
        CashierApiManager.getInstance().queryOrders(userId, 10, "-createdAt",
                skip, status, new ApiCallbacks.ApiCallback() {

                    @Override
                    public void onSuccess(Object result) {
                        handleOrderList((CashierListInfo)result);
                    }
                    public void handleOrderList(CashierListInfo orderList){
                        // The total is read only once after a reset, so later pages do not
                        // overwrite it; deleteOrder adjusts it locally instead.
                        if (totalCount == 0) {
                            totalCount = orderList.getCount();
                        }
                        if (orderList.getResults().size() > 0) {
                            // A fresh load replaces the list and a load-more appends to it. The
                            // load-more flag is cleared once its page arrives with results.
                            if (!isLoadingMore) {
                                (orders).clear();
                            } else {
                                isLoadingMore = false;
                            }
                            (orders).addAll(orderList.getResults());
                            // Example: after two pages of 10 orders, skip becomes 20 for the next
                            // request.
                            skip = orders.size();
                        } else {
                            // An empty first page clears the list and shows emptyView, while an
                            // empty later page leaves the list unchanged.
                            if (skip == 0) {
                                orders.clear();
                                listView.setEmptyView(emptyView);
                            }
                        }

                        adapter.notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFail(Throwable e) {
                        // Clears the load-more flag so that the footer can trigger another
                        // attempt.
                        isLoadingMore = false;
                        listView.setEmptyView(emptyView);
                        ToastUtils2.show(context, ResourceIds.string.toast_get_order_error);
                        CashierOrderFragment.this.progressBar.setVisibility(View.GONE);
                    }
                });
    }

    private void refreshOrders() {
        skip = 0;
        totalCount = 0;
        isLoadingMore = false;
        loadOrders();
    }


    @Override
    public void onOrderAction(final int position, final int type) {

        // Type 0 deletes the order after confirmation, 2 cancels it after confirmation, and 1
        // opens PayActivity; any other type does nothing beyond recording currentOrder.
        currentOrder = orders.get(position);

        switch (type) {
            case 0:
                androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(context, ResourceIds.style.AppCompatAlertDialogStyle);
                dialog.setMessage(ResourceIds.string.ord_dialog_delete_content);
                dialog.setPositiveButton(ResourceIds.string.ord_dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // String concatenation turns the order id into the string the API takes.
                        deleteOrder(currentOrder.getId()+"");
                        dialog.dismiss();
                    }
                });
                dialog.setNegativeButton(ResourceIds.string.ord_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                dialog.create().show();
                break;
            case 2:
                androidx.appcompat.app.AlertDialog.Builder cancelDialog = new androidx.appcompat.app.AlertDialog.Builder(context, ResourceIds.style.AppCompatAlertDialogStyle);
                cancelDialog.setMessage(ResourceIds.string.ord_dialog_cancel_content);
                cancelDialog.setPositiveButton(ResourceIds.string.ord_dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelOrder(currentOrder.getId()+"");
                        dialog.dismiss();
                    }
                });
                cancelDialog.setNegativeButton(ResourceIds.string.ord_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                cancelDialog.create().show();
                break;
            case 1:
                Intent intent = new Intent(context, PayActivity.class);
                intent.putExtra("orderId", String.valueOf(currentOrder.getId()));
                intent.putExtra("bilNum", currentOrder.getBillNum());
                intent.putExtra("order_price", currentOrder.getPayPrice());
                intent.putExtra("payType", 3);
                intent.putExtra("order_subject", currentOrder.getCashierName());

                if(cashierDesk != null) {
                    // A desk with no pay types sends an empty list instead of null.
                    intent.putExtra("payTypes", cashierDesk.getPayTypes() == null ? new ArrayList() : cashierDesk.getPayTypes());
                }

                // Request code 1 is matched in onActivityResult, which refreshes the list after a
                // successful payment.
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 0 or 1 triggers a refresh, and this fragment itself
        // only starts request 1.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                case 1:
                    refreshOrders();
                    break;
            }
        }
    }

    private void cancelOrder(final String orderId) {
        progressBar.setVisibility(View.VISIBLE);
        // Captures the order at call time, so the callback changes the same order even if
        // currentOrder changes before it returns.
        final CashierCreateInfo order = currentOrder;
        CashierApiManager.getInstance().cancelOrder(orderId, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                handleCancelResult((ResponseBody)result);
            }

            public void handleCancelResult(ResponseBody responseBody){

                progressBar.setVisibility(View.GONE);
                // In the orderType 1 list the order is removed; other lists keep it and set its
                // status to 3 locally. Neither branch changes skip or totalCount.
                if (orderType == 1 ) {
                    orders.remove(order);
                } else {
                    order.setStatus(3);
                }
                adapter.notifyDataSetChanged();
            }


            @Override
            public void onFail(Throwable e) {
                CashierOrderFragment.this.progressBar.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The first visible hint only marks the fragment initialized, because onResume does the
        // initial load. Each later one resets paging and reloads from offset 0.
        if (isVisibleToUser) {
            if (initialized) {
                refreshOrders();
            } else {
                initialized = true;
            }
        }
    }

    private void deleteOrder(final String orderId) {
        progressBar.setVisibility(View.VISIBLE);
        final CashierCreateInfo order = currentOrder;
        CashierApiManager.getInstance().deleteOrder(orderId, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                handleDeleteResult((ResponseBody)result);
            }

            public void handleDeleteResult(ResponseBody responseBody){
                progressBar.setVisibility(View.GONE);

                // The counters move only if the order was still in the list, which keeps skip
                // lined up with the server offsets. For example, with 20 loaded and one deleted,
                // the next page starts at 19.
                if (orders.remove(order)) {
                    skip--;
                    totalCount--;
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Throwable e) {
                CashierOrderFragment.this.progressBar.setVisibility(View.GONE);
            }
        });
    }

}
