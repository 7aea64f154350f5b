/*
 * Shows a region agent's income summary in a list header, above a list of orders that loads in
 * pages. Loading is a chain: initViews calls loadIncome, whose success path handleIncome calls
 * loadReports, and handleReports appends a page of 20 to the list the adapter shares. A scroll
 * listener asks for the next page when the footer is on screen and more rows exist. The filter
 * button opens RegionAddressFilterActivity with request code 11. A returned zone resets the paging
 * state and restarts the chain from loadIncome, so every request carries the current zoneCode.
 */
package com.ixdelin.mobile.module.account.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.account.AccountResource;
import com.ixdelin.mobile.module.account.adapters.RegionOrderReportAdapter;
import com.ixdelin.mobile.module.account.api.AccountApi;
import com.ixdelin.mobile.module.account.models.RegionOrderReport;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.MaxResponse;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 区域代理 订单详情
 */
public class RegionOrderReportActivity extends AccountBaseActivity {

    /**
     * Shared with reportAdapter, so it is only changed in place, followed by notifyDataSetChanged.
     */
    private ArrayList<RegionOrderReport> reports = new ArrayList<>();
    private TextView todayIncomeView, monthIncomeView, totalIncomeView;
    private TextView todayCompleteView, monthCompleteView, totalCompleteView;
    private ListView listView;
    private TextView addressAreaView;
    private View footerView;
    private RegionOrderReportAdapter reportAdapter;
    private View progressBar;
    /**
     * loading stops overlapping page requests. bottomReached limits the end-of-list toast to once
     * per filter, and is reset when a new zone is picked.
     */
    private boolean loading, bottomReached;
    /**
     * Last visible row count reported by onScroll; header and footer rows count too.
     */
    private int visibleItemCount;
    /**
     * Server-side row total, read only when the first page arrives.
     */
    private int totalCount;
    /**
     * Offset for the next page request; it grows by the size of each non-empty page.
     */
    private int loadedCount;
    /**
     * Starts at 0 and is sent in both requests until a filter result replaces it.
     */
    private int zoneCode;
    private String zoneName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AccountResource.Layout.morder_activity_region_order_report);
        initViews();
    }

    private void initViews() {
        setupToolbar();
        addressAreaView = (TextView) findViewById(AccountResource.Id.tv_address_area);
        findViewById(AccountResource.Id.filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegionOrderReportActivity.this, RegionAddressFilterActivity.class);
                intent.putExtra("zoneCode", zoneCode);
                // The request code 11 must match the case in onActivityResult, or the chosen zone
                // is ignored.
                startActivityForResult(intent, 11);
            }
        });
        progressBar = findViewById(AccountResource.Id.progress_bar);
        listView = (ListView)findViewById(AccountResource.Id.community_list);
        footerView = LayoutInflater.from(this).inflate(AccountResource.Layout.view_listview_footer, null);
        // The footer cannot be selected. The scroll listener uses footerView.isShown() as its
        // "reached the bottom" test.
        listView.addFooterView(footerView, null, false);
        setupScrollListener();
        reportAdapter = new RegionOrderReportAdapter(this, reports);
        listView.setAdapter(reportAdapter);
        View headView = LayoutInflater.from(this).inflate(AccountResource.Layout.morder_item_region_order_report_head, null);
        todayIncomeView = (TextView)headView.findViewById(AccountResource.Id.today_income);
        monthIncomeView = (TextView)headView.findViewById(AccountResource.Id.month_income);
        totalIncomeView = (TextView)headView.findViewById(AccountResource.Id.total_income);
        todayCompleteView = (TextView)headView.findViewById(AccountResource.Id.today_complete);
        monthCompleteView = (TextView)headView.findViewById(AccountResource.Id.month_complete);
        totalCompleteView = (TextView)headView.findViewById(AccountResource.Id.total_complete);
        listView.addHeaderView(headView, null, false);
        // Starts the load chain; order rows are requested only after the income response has been
        // handled.
        loadIncome();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(AccountResource.Id.toolbar);
        setToolbarTitle(toolbar, getString(AccountResource.String.region_agent_balance_income));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadIncome() {
        // Hidden again on failure here, or at the end of handleReports.
        progressBar.setVisibility(View.VISIBLE);
        AccountApi.getInstance().getRegionOrderIncome(zoneCode, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                handleIncome((ResponseBody) response);
            }

            @Override
            public void onFail(Throwable error) {
                ToastUtils2.showError(RegionOrderReportActivity.this, error);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void handleIncome(ResponseBody responseBody) {
        try {
            // The whole body is read as JSON; any read or parse error is printed and the header
            // keeps its previous text.
            JSONObject jsonObject = new JSONObject(new String(responseBody.bytes()));
            // A missing key gives 0, and the double is truncated toward zero, so 1234.9 becomes
            // 1234. The value is formatted, put into the price template, and then formatted again
            // for display.
            long todayIncome = (long) jsonObject.optDouble("todayIncome", 0);
            todayIncomeView.setText(DensityUtils.formatPrice(this, String.format(
                    getString(AccountResource.String.favor_item_product_price), DensityUtils.formatPrice(todayIncome))));
            long monthIncome = (long) jsonObject.optDouble("monthIncome", 0);
            monthIncomeView.setText(DensityUtils.formatPrice(this, String.format(
                    getString(AccountResource.String.favor_item_product_price), DensityUtils.formatPrice(monthIncome))));
            long totalIncome = (long) jsonObject.optDouble("totalIncome", 0);
            totalIncomeView.setText(DensityUtils.formatPrice(this, String.format(
                    getString(AccountResource.String.favor_item_product_price), DensityUtils.formatPrice(totalIncome))));
            // A missing or non-numeric count gives 0; the count fills the completed-orders unit
            // template.
            final int todayOrderCount = jsonObject.optInt("todayOrderCount", 0);
            todayCompleteView.setText(String.format(getString(AccountResource.String.community_report_complete_unit), todayOrderCount));
            int monthOrderCount = jsonObject.optInt("monthOrderCount", 0);
            monthCompleteView.setText(String.format(getString(AccountResource.String.community_report_complete_unit), monthOrderCount));
            int totalOrderCount = jsonObject.optInt("totalOrderCount", 0);
            totalCompleteView.setText(String.format(getString(AccountResource.String.community_report_complete_unit), totalOrderCount));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try, so the order list still loads when the income JSON fails to parse.
        loadReports();
    }

    private void loadReports() {
        // Requests 20 rows starting at loadedCount; after two full pages the offset is 40.
        AccountApi.getInstance().getRegionOrders(loadedCount, 20, zoneCode, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                handleReports((MaxResponse<RegionOrderReport>) response);
            }

            @Override
            public void onFail(Throwable error) {
                ToastUtils2.showError(RegionOrderReportActivity.this, error);
                progressBar.setVisibility(View.GONE);
                // Cleared so a later scroll can retry the same page.
                loading = false;
            }
        });
    }

    private void handleReports(MaxResponse<RegionOrderReport> response) {
        // An empty list means this is the first page of the current zone, so the offset restarts
        // at 0 and the total is taken from this response.
        if (reports.size() == 0) {
            loadedCount = 0;
            totalCount = response.getCount();
        }
        if (loadedCount == 0) {
            reports.clear();
        }

        // An empty or missing page adds nothing and leaves the offset unchanged. For example, 20
        // rows at offset 20 move loadedCount to 40.
        if (response != null && response.getResults() != null && response.getResults().size() > 0) {
            reports.addAll(response.getResults());
            loadedCount = loadedCount + response.getResults().size();
        }

        reportAdapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
        loading = false;
    }

    private void setupScrollListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Acts only when scrolling stops with the footer on screen, not on every scroll
                // frame.
                if (scrollState == SCROLL_STATE_IDLE && footerView.isShown()) {
                    if (!loading) {
                        // More rows exist on the server: loading is set before the request, so
                        // idle events during it do not send it again.
                        if(reports.size() < totalCount) {
                            loading = true;
                            loadReports();
                        } else if (reports.size() >= (visibleItemCount - 1) && !bottomReached) {
                            bottomReached = true;
                            ToastUtils2.showMessage(RegionOrderReportActivity.this, AccountResource.String.all_already_reach_bottom);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItems, int totalItemCount) {
                visibleItemCount = visibleItems;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 11:
                    // A missing extra falls back to zone 0.
                    zoneCode = data.getIntExtra("zoneCode", 0);
                    zoneName = data.getStringExtra("zoneName");
                    // Resets paging. Clearing reports makes handleReports treat the next response
                    // as a first page and read the total again.
                    loadedCount = 0;
                    bottomReached = false;
                    addressAreaView.setText(zoneName);
                    reports.clear();
                    loadIncome();
                    break;
            }
        }
    }
}
