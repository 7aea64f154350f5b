/*
 * Shows one status tab of a leader's pick-up orders in a paged, pull-to-refresh list and lets the
 * leader act on each row. The tab index picks a query filter from WHERE. loadOrders sends that
 * filter with the member id, the current keyword and a skip offset, replacing the list when skip
 * is 0 and appending otherwise. Creating the view, becoming visible, searching, a sticky
 * verification event and a successful row action all reload from offset 0. The EventBus
 * registration made in onCreateView is undone in onDestroyView.
 */
package com.ixdelin.mobile.module.business.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.OrderDetailActivity;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.business.models.Order;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.fragments.BaseFragment;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.common.models.Item;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * The pick-up orders at the community leader's point, 15 a page, newest first. The index picks the
 * orders shown: 0 all, 1 waiting for the goods to arrive (16), 2 waiting for pick-up (14, 21),
 * 3 picked up (4, 5). The leader confirms that the goods arrived and checks orders off by their
 * code; a check-off made on the scan screen reloads the list.
 */
public class OrderListFragment extends BaseFragment {
    /**
     * JSON query filters, one per tab index; their order must match the index given to
     * newInstance.
     */
    private static final String[] WHERE = {"{}", "{\"status\":16}", "{\"status\":{\"$in\":[14,21]}}", "{\"status\":{\"$in\":[4,5]}}"};

    private final List<Order> orders = new ArrayList<>();
    private Context context;
    private SmartRefreshLayout refreshLayout;
    private TextView emptyView;
    private RecyclerView.Adapter adapter;
    private int index;
    /**
     * The total number of matching orders the server reports; load-more stops once the list holds
     * that many.
     */
    private int totalCount;
    /**
     * Null until search is called; after that it is kept and sent with every load, including
     * pull-to-refresh and later pages.
     */
    private String keyword;

    public static OrderListFragment newInstance(int index) {
        OrderListFragment fragment = new OrderListFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // An index above 3 becomes 3, so WHERE is not read past its end; with no arguments the
        // all-orders filter is used.
        index = getArguments() == null ? 0 : Math.min(getArguments().getInt("index", 0), WHERE.length - 1);
        View view = inflater.inflate(R.layout.mbusiness_fragment_order, container, false);
        view.findViewById(R.id.sign_in_layout).setVisibility(View.GONE);
        emptyView = (TextView) view.findViewById(R.id.my_order_empty_view);
        emptyView.setVisibility(View.GONE);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.my_order_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new LeaderOrderAdapter();
        recyclerView.setAdapter(adapter);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                loadOrders(0);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                // With 15 of 40 loaded, the next request skips 15. At 40 of 40 the footer shows
                // that there is no more data, and no request is sent.
                if (orders.size() < totalCount) {
                    loadOrders(orders.size());
                } else {
                    layout.finishLoadMoreWithNoMoreData();
                }
            }
        });
        // Registered before the first load, so a sticky verification event posted earlier is
        // delivered now; it is unregistered in onDestroyView.
        EventBus.getDefault().register(this);
        loadOrders(0);
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onOrderVerified(AMEvent.CommunityOrderVerified event) {
        // Removing the sticky event keeps it from being delivered again on a later registration,
        // for example when the view is recreated, which would reload the list a second time.
        EventBus.getDefault().removeStickyEvent(event);
        loadOrders(0);
    }

    @Override
    public void dispatchUserVisibleHint(boolean isVisibleToUser) {
        super.dispatchUserVisibleHint(isVisibleToUser);
        // Reloads each time the tab becomes visible, but only once isPrepared has been set by the
        // base class.
        if (isVisibleToUser && isPrepared) {
            loadOrders(0);
        }
    }

    /**
     * Lists the orders whose number, buyer, phone or pick-up code hold the keyword; the keyword
     * stays for later pages and reloads.
     */
    public void search(EditText input, String keyword) {
        // Hides the keyboard for the given field first. context is set in onCreateView, so search
        // must not be called before the view exists.
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(input.getWindowToken(), 0);
        this.keyword = keyword;
        loadOrders(0);
    }

    /**
     * skip is the offset of the first order to fetch. 0 means a fresh list; any other value
     * fetches the page after the orders already held.
     */
    private void loadOrders(final int skip) {
        String memberId = UserManager.getInstance().getMemberId(context);
        BusinessApiManager.getInstance().getCommunityOrders(memberId, skip, 15, WHERE[index], keyword, new ApiCallbacks.ApiCallback<MaxResponse<Order>>() {
            @Override
            public void onSuccess(MaxResponse<Order> response) {
                // A first page replaces the list and later pages append, so a reload after an
                // action never duplicates rows.
                if (skip == 0) {
                    orders.clear();
                }
                orders.addAll(response.getResults());
                // The count is taken from every reply, so a change on the server between pages
                // moves the load-more limit.
                totalCount = response.getCount();
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
                // Both indicators are finished on every success, since either a pull or a
                // load-more may have started the request.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onFail(Throwable throwable) {
                ToastUtils2.showToast(context, throwable);
                // On failure the list keeps its orders and both indicators stop in a failed state.
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
            }
        });
    }

    /** After a leader's action: says so and reloads, or shows why the server refused. */
    private ApiCallbacks.ApiCallback<ResponseBody> reloadAfter(final int message) {
        // Each action gets its own callback, which carries the toast text to show on success.
        return new ApiCallbacks.ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody body) {
                ToastUtils2.showSuccessToast(context, message);
                // Reloads from offset 0, so an order whose status changed drops out of a tab whose
                // filter no longer matches it.
                loadOrders(0);
            }

            @Override
            public void onFail(Throwable throwable) {
                ToastUtils2.showToast(context, throwable);
            }
        };
    }

    private class LeaderOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // A bare holder: the row's views are looked up by id on every bind rather than cached.
            return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.mbusiness_item_my_order, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Order order = orders.get(position);
            View row = holder.itemView;
            int status = order.getOrderStatus();
            ((TextView) row.findViewById(R.id.order_shop_name)).setText(order.getName());
            ((TextView) row.findViewById(R.id.order_state)).setText(status == 16 ? R.string.community_order_tab_title_wait_admin_confirm
                    : status == 14 || status == 21 ? R.string.community_order_tab_title_wait_fetch : R.string.activity_my_order_state_done);
            // Builds one line per item as title, " x", then count, so two items give two lines
            // such as "Rice x2" and "Oil x1"; a null item list gives empty text.
            StringBuilder products = new StringBuilder();
            for (Item item : order.getItems() == null ? new ArrayList<Item>() : order.getItems()) {
                products.append(products.length() > 0 ? "\n" : "").append(item.getTitle()).append(" x").append(item.getCount());
            }
            ((TextView) row.findViewById(R.id.order_products)).setText(products);
            ((TextView) row.findViewById(R.id.order_total)).setText(context.getString(R.string.activity_my_order_total, DensityUtils.formatPrice(order.getPayPrice())));
            TextView action = (TextView) row.findViewById(R.id.order_action_1);
            // Only the first action button is used. The other two are hidden on every bind because
            // rows are recycled.
            row.findViewById(R.id.order_action_2).setVisibility(View.GONE);
            row.findViewById(R.id.order_action_3).setVisibility(View.GONE);
            // The action shows only for statuses 16, 14 and 21; picked-up orders (4, 5) and any
            // other status get no button.
            action.setVisibility(status == 16 || status == 14 || status == 21 ? View.VISIBLE : View.GONE);
            // Status 16 offers confirming that the goods arrived, while 14 and 21 offer the
            // check-off.
            action.setText(status == 16 ? R.string.community_order_manager_received : R.string.mbusiness_community_check_off);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the status again at click time instead of using the value read at
                    // bind.
                    if (order.getOrderStatus() == 16) {
                        // Confirming arrival moves the order from 16 to 14, one of the
                        // waiting-for-pick-up statuses.
                        BusinessApiManager.getInstance().updateCommunityOrderStatus(order.getId(), 14,
                                reloadAfter(R.string.community_order_manager_received));
                    } else {
                        // The check-off goes by the bill number, not by the order id.
                        CommonApiManager.getInstance().checkOffCommunityOrder(order.getBillNum(),
                                reloadAfter(R.string.community_toast_check_off_success));
                    }
                }
            });
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen gets the order id plus two flags that mark it as opened by
                    // the leader for a community order.
                    Intent intent = new Intent(context, OrderDetailActivity.class);
                    intent.putExtra("id", order.getId());
                    intent.putExtra("check_by_leader", true);
                    intent.putExtra("intent_order_community", true);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return orders.size();
        }
    }
}
