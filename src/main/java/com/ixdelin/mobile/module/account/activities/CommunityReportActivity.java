/*
 * Shows a community sales report. One request fills six monthly figures in a two-column grid,
 * stores today's and yesterday's income, sales and order counts in fields, and fills a list of
 * lower-level entries. onCreate builds the views and zero-valued placeholders, shows the loading
 * dialog and starts loadReport. Its success callback writes into the placeholders by index, then
 * calls showTodayStats. The two day tabs switch the same three text rows between the stored today
 * and yesterday values without a new request, and the detail frame opens
 * CommunityReportDetailActivity.
 */
package com.ixdelin.mobile.module.account.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.ixdelin.mobile.module.account.R;
import com.ixdelin.mobile.module.account.adapters.CommunityLowerDelegationAdapter;
import com.ixdelin.mobile.module.account.adapters.CommunityReportAdapter;
import com.ixdelin.mobile.module.account.api.AccountApi;
import com.ixdelin.mobile.module.account.models.LowerDelegation;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.widget.dialog.CommonDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommunityReportActivity extends AccountBaseActivity implements View.OnClickListener {

    private RecyclerView benefitRecyclerView;
    private FrameLayout exchangeDetailLayout;
    private TextView curDayBenefitView;
    private TextView preDayBenefitView;

    private TextView curDayFeeView;
    private TextView curDayLabelView;
    private TextView curDaySaleView;
    private TextView curDaySaleLabelView;
    private TextView curDayOrderView;
    private TextView curDayOrderLabelView;

    private LinearLayout lowerDelegationLayout;
    private RecyclerView lowerRecyclerView;
    private CommunityLowerDelegationAdapter lowerDelegationAdapter;

    CommunityReportAdapter adapter;

    /**
     * Six placeholders built in initViews; loadReport updates them by position 0 to 5, so the
     * order they are added in must match those indices.
     */
    List<CommunityReportAdapter.ReportItem> reportItems = new ArrayList<>();
    /**
     * Set in onCreate and cleared in onDestroy; the dialog methods check it, so callbacks that
     * arrive after destruction leave the dialog alone.
     */
    private Context context;
    /**
     * Daily values from the last response, 0 until it arrives; the day tabs read these fields
     * instead of fetching again.
     */
    private long todayIncome;
    private long yesterdayIncome;
    private long todaySale;
    private long yesterdaySale;
    private long todayOrderCount;
    private long yesterdayOrderCount;
    private CommonDialog progressDialog;

    // Dismisses the progress dialog while it is showing.
    public void dismissProgressDialog() {
        // Besides the showing check, a null context makes this a no-op, which is what callbacks
        // arriving after onDestroy hit.
        if (progressDialog != null && context != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Builds the loading dialog on the first call and reuses it afterwards, showing it only if
     * hidden; when context is null, as after onDestroy, neither branch runs.
     */
    public void showProgressDialog() {
        if (progressDialog == null && this.context != null) {
            CommonDialog.LoadingDialogBuilder builder = new CommonDialog.LoadingDialogBuilder(this.context);
            progressDialog = builder.setLayout(R.layout.mcommon_dialog_progress_new).create();
            progressDialog.show();
        } else if (this.context != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.maccount_activity_community_report);
        initViews();
    }

    private void initViews() {
        initToolbar();

        exchangeDetailLayout = (FrameLayout) findViewById(R.id.fl_report_exchange_detail);
        exchangeDetailLayout.setOnClickListener(this);

        benefitRecyclerView = (RecyclerView) findViewById(R.id.rv_month_benefit);

        // Each item starts at amount 0, so the grid shows zeros until loadReport fills it; the
        // text is the label shown for that cell.
        CommunityReportAdapter.ReportItem monIncome = new CommunityReportAdapter.ReportItem(0, "本月收益");
        CommunityReportAdapter.ReportItem preMonIncome = new CommunityReportAdapter.ReportItem(0, "上月收益");
        CommunityReportAdapter.ReportItem monSale = new CommunityReportAdapter.ReportItem(0, "本月销售额");
        CommunityReportAdapter.ReportItem preMonSale = new CommunityReportAdapter.ReportItem(0, "上月销售额");
        CommunityReportAdapter.ReportItem orderCount = new CommunityReportAdapter.ReportItem(0, "本月订单数");
        CommunityReportAdapter.ReportItem preMonOrderCount = new CommunityReportAdapter.ReportItem(0, "上月订单数");

        reportItems.add(monIncome);
        reportItems.add(preMonIncome);
        reportItems.add(monSale);
        reportItems.add(preMonSale);
        reportItems.add(orderCount);
        reportItems.add(preMonOrderCount);


        adapter = new CommunityReportAdapter(R.layout.maccount_item_community_benefit, reportItems);

        // Two columns lay the six items out as three rows, this month beside last month for
        // income, sales and orders.
        benefitRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        benefitRecyclerView.setAdapter(adapter);

        curDayBenefitView = findViewById(R.id.tv_cur_day_benefit);
        preDayBenefitView = findViewById(R.id.tv_pre_day_benefit);

        curDayBenefitView.setOnClickListener(this);
        preDayBenefitView.setOnClickListener(this);

        curDayFeeView = findViewById(R.id.tv_community_day_fee);
        curDayLabelView = findViewById(R.id.tv_community_day_label);
        curDaySaleView = findViewById(R.id.tv_community_day_sale);
        curDaySaleLabelView = findViewById(R.id.tv_community_day_sale_label);
        curDayOrderView = findViewById(R.id.tv_community_day_order);
        curDayOrderLabelView = findViewById(R.id.tv_community_day_order_label);

        lowerDelegationLayout = findViewById(R.id.layout_lower_delegation);
        lowerRecyclerView = findViewById(R.id.rv_report_lower_level);

        // Starts with no rows; loadReport either fills it or gives it an empty view.
        lowerDelegationAdapter = new CommunityLowerDelegationAdapter(R.layout.maccount_item_community_lower_delegate);

        lowerRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        lowerRecyclerView.setAdapter(lowerDelegationAdapter);

        // Both onSuccess and onFail dismiss this dialog through dismissProgressDialog.
        showProgressDialog();
        loadReport();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setToolbarTitle(toolbar, getString(R.string.community_report_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Fetches the report once; on success the body is parsed as a JSON object, and on failure the
     * error is shown as a toast and only the dialog changes on screen.
     */
    private void loadReport() {
        AccountApi.getInstance().fetchCommunityReport(new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                final ResponseBody responseBody = (ResponseBody) result;

                // Dismissed before parsing, so a parse error handled by the catch below does not
                // leave the dialog up.
                dismissProgressDialog();

                try {
                    // Reads the whole body into a string; a malformed body throws here and lands
                    // in the catch, which shows a server error toast and leaves the grid at its
                    // previous values.
                    JSONObject report = new JSONObject(new String(responseBody.bytes()));

                    // optLong falls back to 0 for an absent key, so a missing field shows as zero
                    // instead of failing the parse.
                    todayIncome = report.optLong("todayIncome", 0);
                    yesterdayIncome = report.optLong("yesterdayIncome", 0);

                    todaySale = report.optLong("todaySale", 0);
                    yesterdaySale = report.optLong("yesterdaySale", 0);

                    todayOrderCount = report.optLong("todayOrderCount", 0);
                    yesterdayOrderCount = report.optLong("yesterdayCount", 0);

                    // Indices follow the insertion order in initViews: 0 and 1 are income, 2 and 3
                    // sales, 4 and 5 order counts, this month before last month in each pair.
                    reportItems.get(0).setAmount(report.optLong("thisMonthIncome", 0));
                    reportItems.get(1).setAmount(report.optLong("lastMonthIncome", 0));

                    reportItems.get(2).setAmount(report.optLong("thisMonthSale", 0));
                    reportItems.get(3).setAmount(report.optLong("lastMonthSale", 0));

                    reportItems.get(4).setAmount(report.optLong("thisMonthOrderCount", 0));
                    reportItems.get(5).setAmount(report.optLong("lastMonthOrderCount", 0));

                    adapter.notifyDataSetChanged();

                    // Resets the day tabs to today after each load, using the fields just stored.
                    showTodayStats();


                    // Three outcomes: an absent key sets one empty layout, an empty or null parsed
                    // list sets another, and at least one entry makes the section visible and
                    // replaces the adapter's rows.
                    JSONArray nextJsonArray = report.optJSONArray("nextLeaderDataList");

                    if (nextJsonArray != null) {
                        // The array is serialised back to text and parsed with the app's shared
                        // Gson into a list of LowerDelegation objects.
                        List<LowerDelegation> lowerDelegations = CommonLibApp.getInstance().getGson().fromJson(nextJsonArray.toString(), new TypeToken<List<LowerDelegation>>() {}.getType());

                        if (lowerDelegations == null || lowerDelegations.size() <= 0) {
                            View errorView = LayoutInflater.from(CommunityReportActivity.this).inflate(R.layout.mcommon_item_empty_view, null);
                            lowerDelegationAdapter.setEmptyView(errorView);
                        } else {
                            // The section is made visible only on this branch, when at least one
                            // entry was parsed.
                            lowerDelegationLayout.setVisibility(View.VISIBLE);

                            // Clearing first means the list holds only this response's entries
                            // instead of appending to earlier ones.
                            lowerDelegationAdapter.getData().clear();
                            lowerDelegationAdapter.addData(lowerDelegations);
                        }

                        lowerDelegationAdapter.notifyDataSetChanged();
                    } else {
                        View errorView = LayoutInflater.from(CommunityReportActivity.this).inflate(R.layout.mcommon_view_empty, null);
                        lowerDelegationAdapter.setEmptyView(errorView);
                        lowerDelegationAdapter.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils2.show(CommunityReportActivity.this, R.string.server_error);
                }
            }

            @Override
            public void onFail(Throwable e) {
                dismissProgressDialog();
                ToastUtils2.showError(CommunityReportActivity.this, e);
            }
        });
    }

    private void showTodayStats() {
        // Black marks the selected tab and gray the other; showYesterdayStats swaps the two
        // colors.
        curDayBenefitView.setTextColor(getResources().getColor(R.color.text_color_black));
        preDayBenefitView.setTextColor(getResources().getColor(R.color.text_color_gray_8f));

        curDayLabelView.setText("今日收益");
        // The amount is formatted, inserted into the string resource template, then passed through
        // formatWithSymbol; sales use the same chain while the order count below is shown as a
        // plain number.
        curDayFeeView.setText(DensityUtils.formatWithSymbol(this, String.format(getResources().getString(R.string.activity_reserve_share_benefit), DensityUtils.formatAmount(todayIncome))));

        curDaySaleLabelView.setText("今日销售额");
        curDaySaleView.setText(DensityUtils.formatWithSymbol(this, String.format(getResources().getString(R.string.activity_reserve_share_benefit), DensityUtils.formatAmount(todaySale))));

        curDayOrderLabelView.setText("今日订单数");
        curDayOrderView.setText(String.valueOf(todayOrderCount));
    }

    /**
     * Mirror of showTodayStats over the yesterday fields, reached only by tapping the yesterday
     * tab.
     */
    private void showYesterdayStats() {
        curDayBenefitView.setTextColor(getResources().getColor(R.color.text_color_gray_8f));
        preDayBenefitView.setTextColor(getResources().getColor(R.color.text_color_black));

        curDayLabelView.setText("昨日收益");
        curDayFeeView.setText(DensityUtils.formatWithSymbol(this, String.format(getResources().getString(R.string.activity_reserve_share_benefit), DensityUtils.formatAmount(yesterdayIncome))));

        curDaySaleLabelView.setText("昨日销售额");
        curDaySaleView.setText(DensityUtils.formatWithSymbol(this, String.format(getResources().getString(R.string.activity_reserve_share_benefit), DensityUtils.formatAmount(yesterdaySale))));

        curDayOrderLabelView.setText("昨日订单数");
        curDayOrderView.setText(String.valueOf(yesterdayOrderCount));
    }

    @Override
    protected void onDestroy() {
        // Dismissing before context is cleared matters, because dismissProgressDialog returns
        // early once context is null.
        dismissProgressDialog();
        context = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Routes by view id: the detail frame opens the order list, and the two day tabs switch
        // the displayed figures locally.
        int id = v.getId();
        if (id == R.id.fl_report_exchange_detail) {
            startActivity(new Intent(this, CommunityReportDetailActivity.class));
        } else if (id == R.id.tv_cur_day_benefit) {
            showTodayStats();
        } else if (id == R.id.tv_pre_day_benefit) {
            showYesterdayStats();
        }
    }
}
