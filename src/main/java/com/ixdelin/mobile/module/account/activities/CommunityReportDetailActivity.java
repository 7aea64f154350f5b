/*
 * Lists community order reports in pages of 15 inside a pull-to-refresh layout. autoRefresh in
 * initViews fires the refresh listener, which zeroes loadedCount and sets isRefreshing before
 * loadOrders; load-more keeps loadedCount so the next request continues after the rows already
 * shown. The callback clears old rows only for a successful refresh, then showOrders appends
 * results and updates loadedCount and the no-more-data state. Tapping a row opens
 * CommunityRevenueBreakdownActivity with that order's id and creation time.
 */
package com.ixdelin.mobile.module.account.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.ixdelin.mobile.module.account.R;
import com.ixdelin.mobile.module.account.adapters.CommunityReportDetailAdapter;
import com.ixdelin.mobile.module.account.api.AccountApi;
import com.ixdelin.mobile.module.account.models.CommunityOrderReport;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class CommunityReportDetailActivity extends AccountBaseActivity {
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private View emptyView;

    private CommunityReportDetailAdapter adapter;
    /**
     * Number of rows the adapter currently holds, sent with each request; 0 once a refresh starts.
     */
    private int loadedCount;

    private Context context;
    /**
     * True from a pull-to-refresh until its response arrives; tells onSuccess whether to replace
     * or append rows.
     */
    private boolean isRefreshing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(R.layout.maccount_activity_community_report_detail);
        initToolbarAndViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initToolbarAndViews() {
        initToolbar();
        initViews();
    }

    private void initViews() {
        refreshLayout = findViewById(R.id.srl_report_detail);
        recyclerView = findViewById(R.id.rv_report_detail);
        emptyView = findViewById(R.id.tv_empty);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                isRefreshing = true;
                loadedCount = 0;
                loadOrders();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                isRefreshing = false;
                loadOrders();
            }
        });

        // Triggers the refresh listener above, which performs the first load.
        refreshLayout.autoRefresh();
    }

    private void loadOrders() {
        // Example: a first page of 15 rows sets loadedCount to 15, so the next load-more request
        // passes 15 with the same page size.
        AccountApi.getInstance().fetchOrderReports(loadedCount, 15, new ApiCallbacks.ApiCallback<MaxResponse<CommunityOrderReport>>() {
            @Override
            public void onSuccess(MaxResponse<CommunityOrderReport> result) {
                if (isRefreshing) {
                    isRefreshing = false;
                    // The adapter is created lazily in showOrders, so it is null until the first
                    // successful response.
                    if (adapter != null) {
                        adapter.getData().clear();
                    }
                    refreshLayout.finishRefresh(true);
                } else {
                    refreshLayout.finishLoadMore(true);
                }
                // context is cleared in onDestroy, so a response arriving after the screen closes
                // is not rendered.
                if (result != null && context != null) {
                    showOrders(result);
                }
            }

            @Override
            public void onFail(Throwable e) {
                ToastUtils2.showError(CommunityReportDetailActivity.this, e);
                refreshLayout.finishRefresh(true);
                refreshLayout.finishLoadMore(true);
                // Restores loadedCount to the rows still shown, undoing the 0 a failed refresh
                // set, since those rows were never cleared.
                loadedCount = adapter == null ? 0 : adapter.getData().size();
                if (adapter == null || adapter.getData().size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    private void showOrders(MaxResponse<CommunityOrderReport> response) {
        if (adapter == null) {
            adapter = new CommunityReportDetailAdapter(R.layout.maccount_item_community_report);
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                    Intent intent = new Intent(CommunityReportDetailActivity.this, CommunityRevenueBreakdownActivity.class);
                    // Both extras are read by CommunityRevenueBreakdownActivity under these same
                    // keys.
                    intent.putExtra("orderId", ((CommunityOrderReport) adapter.getData().get(position)).getOrderId());
                    intent.putExtra("orderCreatedAt", ((CommunityOrderReport) adapter.getData().get(position)).getOrderCreatedAt());
                    startActivity(intent);
                }
            });
            recyclerView.setAdapter(adapter);
        }

        // The empty state applies only when the server total is 0 and nothing is shown yet;
        // otherwise the results are appended.
        if (response.getCount() == 0 && adapter.getData().size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            refreshLayout.setNoMoreData(true);
            refreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            emptyView.setVisibility(View.GONE);
            adapter.getData().addAll(response.getResults());
            loadedCount = adapter.getData().size();
            // Example: a total of 40 after pages of 15, 15 and 10 gives loadedCount 40, so loading
            // more is turned off.
            if (response.getCount() > loadedCount) {
                refreshLayout.setNoMoreData(false);
            } else {
                refreshLayout.setNoMoreData(true);
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        }

        // The adapter is given the current time on every render, before notifyDataSetChanged
        // redraws all rows.
        adapter.setCurrentTime(System.currentTimeMillis());
        adapter.notifyDataSetChanged();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.community_report_detail_title);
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
        super.onDestroy();
        context = null;
    }

}
