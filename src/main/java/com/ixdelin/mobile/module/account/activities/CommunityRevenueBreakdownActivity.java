/*
 * Shows revenue lines for one order, identified by the orderId and orderCreatedAt extras that
 * CommunityReportDetailActivity sends, in pages of 15 with pull-to-refresh. The header shows the
 * creation time, then autoRefresh triggers the first loadRevenue. Paging works as in the order
 * list: refresh resets loadedCount and clears rows only on success, load-more continues from the
 * rows already held, and showRevenue appends results and sets the no-more-data state from the
 * server total.
 */
package com.ixdelin.mobile.module.account.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.account.R;
import com.ixdelin.mobile.module.account.adapters.CommunityReportBreakdownAdapter;
import com.ixdelin.mobile.module.account.api.AccountApi;
import com.ixdelin.mobile.module.account.models.CommunityRevenue;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.text.SimpleDateFormat;

public class CommunityRevenueBreakdownActivity extends AccountBaseActivity {

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private TextView timeView;

    private String orderId;
    private long orderCreatedAt;

    private CommunityReportBreakdownAdapter adapter;
    private int loadedCount;

    private Context context;
    private View emptyView;

    private boolean isRefreshing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_community_breakdown);
        context = this;

        // Without extras, orderId stays null and orderCreatedAt 0, and the request is still sent
        // with those values.
        if (getIntent() != null) {
            orderId = getIntent().getStringExtra("orderId");
            orderCreatedAt = getIntent().getLongExtra("orderCreatedAt", 0);
        }

        initToolbar();
        initViewsAndRefresh();
    }

    private void initViewsAndRefresh() {
        recyclerView = findViewById(R.id.rv_report_breakdown);
        refreshLayout = findViewById(R.id.srl_report_breakdown);

        timeView = findViewById(R.id.tv_time);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");

        // A value of 0, whether absent or sent, leaves the time blank; otherwise the millisecond
        // value is formatted with two spaces between date and time.
        timeView.setText(orderCreatedAt == 0 ? "" : sdf.format(orderCreatedAt));

        emptyView = findViewById(R.id.tv_empty);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                isRefreshing = true;
                loadedCount = 0;
                loadRevenue();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                isRefreshing = false;
                loadRevenue();
            }
        });

        refreshLayout.autoRefresh();
    }

    private void loadRevenue() {
        // Here the page size comes before the loaded count, the reverse of the argument order in
        // fetchOrderReports.
        AccountApi.getInstance().fetchRevenueBreakdown(orderId, 15, loadedCount, new ApiCallbacks.ApiCallback<MaxResponse<CommunityRevenue>>() {
            @Override
            public void onSuccess(MaxResponse<CommunityRevenue> result) {
                if (isRefreshing) {
                    isRefreshing = false;
                    // The adapter exists only after the first successful response reaches
                    // showRevenue.
                    if (adapter != null) {
                        adapter.getData().clear();
                    }
                    refreshLayout.finishRefresh(true);

                } else {
                    refreshLayout.finishLoadMore(true);
                }
                // Skips rendering once onDestroy has cleared context.
                if (result != null && context != null) {
                    showRevenue(result);
                }
            }

            @Override
            public void onFail(Throwable e) {
                ToastUtils2.showError(CommunityRevenueBreakdownActivity.this, e);
                // With no adapter yet, loadedCount is left as is, which is 0 when a refresh
                // started it.
                if (adapter != null) {
                    loadedCount = adapter.getData().size();
                }
                refreshLayout.finishRefresh(true);
                refreshLayout.finishLoadMore(true);

                // The empty view appears only when no rows are held, so a failed load-more keeps
                // the existing list on screen.
                if (adapter == null || adapter.getData().size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void showRevenue(MaxResponse<CommunityRevenue> response) {
        if (adapter == null) {
            adapter = new CommunityReportBreakdownAdapter(R.layout.maccount_item_community_breakdown);
            recyclerView.setAdapter(adapter);
        }

        // Example: a total of 0 with no rows shows the empty view and disables load-more; a total
        // of 20 after pages of 15 and 5 gives loadedCount 20 and also stops loading.
        if (response.getCount() == 0 && adapter.getData().size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            refreshLayout.setNoMoreData(true);
            refreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            emptyView.setVisibility(View.GONE);
            adapter.getData().addAll(response.getResults());
            loadedCount = adapter.getData().size();
            if (response.getCount() > loadedCount) {
                refreshLayout.setNoMoreData(false);
            } else {
                refreshLayout.setNoMoreData(true);
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        }
        adapter.notifyDataSetChanged();
    }


    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("商品收益明细");

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        context = null;
        super.onDestroy();
    }

}
