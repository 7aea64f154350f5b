/*
 * Lists the user's payment orders in pages of 20 and loads the next page when the list stops
 * scrolling with the footer in view. loadOrders calls the account API with the current offset. On
 * success the handler appends the results, advances the offset and refreshes the adapter; on
 * failure it shows the error. showOrders creates the adapter, the empty view and the scroll and
 * click listeners on the first result, so scrolling can trigger more loads only after that. The
 * loading flag stops a new page request while one is pending, and tapping an order opens
 * PayOrderDetailActivity with that order.
 */
package com.ixdelin.mobile.module.account.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.account.R;
import com.ixdelin.mobile.module.account.adapters.PayOrderAdapter;
import com.ixdelin.mobile.module.account.api.AccountApi;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.CashierCreateInfo;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import java.util.ArrayList;

public class PayOrderListActivity extends AccountBaseActivity {

    /**
     * Backing list shared with the adapter; it stays null until the first response or failure,
     * which is how both handlers detect the first page.
     */
    private ArrayList<CashierCreateInfo> orders;
    private View emptyView;
    private PayOrderAdapter adapter;

    /**
     * Number of orders received so far, sent as the offset of the next request.
     */
    private int offset;
    /**
     * Last first-visible position reported by onScroll, read when scrolling stops.
     */
    private int firstVisibleItem;
    /**
     * Set from the first page's count only; later pages leave it unchanged.
     */
    private int totalCount;
    private ListView listView;
    private View footerView;
    private View progressBar;
    /**
     * True while a scroll-triggered page load is pending; both callbacks clear it.
     */
    private boolean loading;
    /**
     * Lets the end-of-list toast show only once per screen instance.
     */
    private boolean reachedBottomShown;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_pay_order_list);
        setupViewsAndLoadOrders();
    }

    private void setupViewsAndLoadOrders() {
        setupToolbar();
        setupViews();
        loadOrders();
    }

    private void setupViews() {
        listView = (ListView) findViewById(R.id.balance_details_list);
        footerView = LayoutInflater.from(this).inflate(R.layout.view_listview_footer, null);
        // The footer is not selectable; whether it is shown on screen is the signal that the list
        // reached the bottom.
        listView.addFooterView(footerView, null, false);
        progressBar = findViewById(R.id.progress_bar);
        emptyView =findViewById(R.id.empty_view);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setToolbarTitle(toolbar, getString(R.string.activity_my_pay_order));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void showOrders() {
        // The first call creates the adapter over the orders list and attaches the listeners;
        // later calls only notify, because the adapter holds that same list.
        if (adapter == null) {
            adapter = new PayOrderAdapter(this, orders);
            listView.setAdapter(adapter);
            listView.setEmptyView(emptyView);
            setupListeners();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void loadOrders() {
        progressBar.setVisibility(View.VISIBLE);
        // Page size is fixed at 20, and the offset grows by the number of results actually
        // returned.
        AccountApi.getInstance().getPayOrders(20, offset, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                handleOrdersResult((MaxResponse) object);
            }

            public void handleOrdersResult(MaxResponse<CashierCreateInfo> response) {
                // On the first response this creates the list, resets the offset and records the
                // total count.
                if (orders == null) {
                    orders = new ArrayList<>();
                    offset = 0;
                    totalCount = response.getCount();
                }
                if (response != null) {
                    // Example: with a total of 45, pages come back as 20, 20 and 5, requested at
                    // offsets 0, 20 and 40.
                    orders.addAll(response.getResults());
                    offset += response.getResults().size();
                    showOrders();
                }
                loading = false;
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFail(Throwable error) {
                // A failed first page still sets up the list, so its empty view shows.
                ToastUtils2.showError(PayOrderListActivity.this, error);
                if (orders == null) {
                    orders = new ArrayList<>();
                    showOrders();
                }
                loading = false;
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void setupListeners() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Acts only when scrolling has stopped, the footer is visible and no load is
                // pending.
                if (scrollState == SCROLL_STATE_IDLE && footerView.isShown() && !loading) {
                    //判断滚动到底部
                    if (orders.size() < totalCount) {
                        // Set before the request so repeated idle events do not start a second
                        // request for the same offset.
                        loading = true;
                        loadOrders();
                    } else {
                        if (orders.size() >= firstVisibleItem - 1) {
                            if (!reachedBottomShown) {
                                reachedBottomShown = true;
                                ToastUtils2.show(PayOrderListActivity.this, R.string.all_already_reach_bottom);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                PayOrderListActivity.this.firstVisibleItem = firstVisibleItem;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Reads the item through the list view so the position is resolved by the adapter
                // that also holds the footer.
                CashierCreateInfo cashierCreateInfo = (CashierCreateInfo) listView.getItemAtPosition(position);
                Intent intent = new Intent(PayOrderListActivity.this, PayOrderDetailActivity.class);
                intent.putExtra("payDetail", cashierCreateInfo);
                PayOrderListActivity.this.startActivity(intent);
            }
        });
    }
}
