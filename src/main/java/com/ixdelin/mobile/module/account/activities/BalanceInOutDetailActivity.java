/*
 * Shows the details of one balance ledger entry, which arrives in the launching Intent as a
 * serialized BalanceDetail. onCreate sets the layout, and initViews then sets up the toolbar,
 * looks up the views and binds the data, in that order; binding reads the fields that findViews
 * fills in, so it must come after it. bindDetail turns the entry's use-type code into a label and
 * an amount color, formats the cent amounts and the timestamp, and hides the channel and remark
 * rows when they are empty. It then hands off to bindStatusList, which builds a timeline of
 * withdrawal audit records from the list of BalanceOutDetail objects on the entry.
 */
package com.ixdelin.mobile.module.account.activities;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.maxleap.MLIapTransaction;
import com.maxleap.utils.MLUtils;
import com.ixdelin.mobile.module.account.R;
import com.ixdelin.mobile.module.account.models.BalanceDetail;
import com.ixdelin.mobile.module.account.models.BalanceOutDetail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Keeps no saved state: on every onCreate the whole screen is rebuilt from the Intent extra and
 * the inflated layout.
 */
public class BalanceInOutDetailActivity extends AccountBaseActivity {

    /**
     * Comes from the Intent extra read in findViews. bindDetail calls methods on it without
     * checking for null, so the caller must always supply the extra.
     */
    private BalanceDetail balanceDetail;
    private TextView moneyTitleView;
    private TextView moneyView;
    private TextView typeView;
    private View channelArea;
    private TextView channelView;
    private TextView timeView;
    private TextView orderNoView;
    private TextView remainMoneyView;
    private TextView remainTypeView;
    private RelativeLayout fetchMoneyTypeLayout;
    private View remarkArea;
    private TextView remarkView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findViewById call in initViews, because every lookup there searches
        // this layout.
        setContentView(R.layout.maccount_activity_balance_in_out_detail);
        initViews();
    }

    private void initViews() {
        // The order matters: findViews fills the view fields and balanceDetail, and bindDetail
        // writes into all of them.
        setupToolbar();
        findViews();
        bindDetail();
    }

    private void findViews() {
        // The key must match the one used by the activity that starts this screen; if it doesn't,
        // getSerializableExtra returns null.
        balanceDetail = (BalanceDetail)getIntent().getSerializableExtra("intent_key_balance_detail_key");
        moneyTitleView = (TextView)findViewById(R.id.balance_detail_money_title);
        moneyView = (TextView)findViewById(R.id.balance_detail_money);
        typeView = (TextView)findViewById(R.id.balance_detail_type);
        channelArea = findViewById(R.id.balance_detail_channel_area);
        channelView = (TextView)findViewById(R.id.balance_detail_channel);
        timeView = (TextView)findViewById(R.id.balance_detail_time);
        orderNoView = (TextView)findViewById(R.id.balance_detail_order_no);
        remainMoneyView = (TextView)findViewById(R.id.balance_detail_remain_money);
        remainTypeView = (TextView)findViewById(R.id.balance_detail_remain_type);
        fetchMoneyTypeLayout = (RelativeLayout) findViewById(R.id.rl_fetch_money_type);
        // This row stays hidden by default; only bindStatusList shows it, and only when the first
        // audit record is non-null.
        fetchMoneyTypeLayout.setVisibility(View.GONE);
        remarkArea = findViewById(R.id.rl_remark);
        remarkView = (TextView)findViewById(R.id.balance_detail_remark);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_balance_title);
        setSupportActionBar(toolbar);

        // getSupportActionBar returns the toolbar only after the setSupportActionBar call just
        // above, so these two lines must stay in this order.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation arrow just closes this screen and goes back to the one below it
                // in the task.
                BalanceInOutDetailActivity.this.finish();
            }
        });
    }

    /**
     * Walks an if/else chain over getUseType, which must be non-null because equals is called on
     * it. Each branch sets the display label and the color flag. Several branches also add the
     * mall name when one is present. The label goes into both the money title and the type field.
     */
    private void bindDetail() {
        // non-zero marks an outgoing amount, shown in the normal font color
        int color;
        // The empty string never reaches the screen, because every branch, including the final
        // else, assigns a label.
        String useType = "";
        if(balanceDetail.getUseType().equals("01")) {
            useType = getString(R.string.activity_balance_detail_balance_in);
            color = 0;
        } else if(balanceDetail.getUseType().equals("02")) {
            useType = getString(R.string.activity_balance_detail_balance_out);
            color = 1;
        } else if(balanceDetail.getUseType().equals("03")) {
            useType = getString(R.string.activity_balance_detail_integral_in);
            color = 0;
        }else if(balanceDetail.getUseType().equals("04") || balanceDetail.getUseType().equals("11")) {
            useType = getString(R.string.activity_balance_detail_purchase_out);
            color = 1;
            if(balanceDetail.getMallInfo() != null && !TextUtils.isEmpty(balanceDetail.getMallInfo().getName())) {
                // Adds a formatted mall suffix to the base label. For code "04" with a mall named
                // X, the result is the purchase-out label followed by the from-mall string filled
                // in with X. If the name is empty or the mall info is null, only the base label is
                // shown.
                useType += String.format(getResources().getString(R.string.activity_balance_detail_balance_from_mall), balanceDetail.getMallInfo().getName());
            }
        } else if(balanceDetail.getUseType().equals("05")) {
            useType = getString(R.string.activity_balance_detail_refund);
            color = 0;
        } else if(balanceDetail.getUseType().equals("10") || balanceDetail.getUseType().equals("14")) {
            useType = getString(R.string.activity_balance_detail_group_failed_return);
            color = 0;
            if(balanceDetail.getMallInfo() != null && !TextUtils.isEmpty(balanceDetail.getMallInfo().getName())) {
                useType += String.format(getResources().getString(R.string.activity_balance_detail_balance_from_mall), balanceDetail.getMallInfo().getName());
            }
        } else if(balanceDetail.getUseType().equals("07") || balanceDetail.getUseType().equals("12")) {
            useType = getString(R.string.activity_balance_detail_goods_return);
            color = 0;
            if(balanceDetail.getMallInfo() != null && !TextUtils.isEmpty(balanceDetail.getMallInfo().getName())) {
                useType += String.format(getResources().getString(R.string.activity_balance_detail_balance_from_mall), balanceDetail.getMallInfo().getName());
            }
        } else if(balanceDetail.getUseType().equals("08")) {
            useType = getString(R.string.activity_balance_detail_change_return);
            color = 0;
            if(balanceDetail.getMallInfo() != null && !TextUtils.isEmpty(balanceDetail.getMallInfo().getName())) {
                useType += String.format(getResources().getString(R.string.activity_balance_detail_balance_from_mall), balanceDetail.getMallInfo().getName());
            }
        } else if(balanceDetail.getUseType().equals("09")) {
            useType = getString(R.string.activity_balance_detail_repair_return);
            color = 0;
            if(balanceDetail.getMallInfo() != null && !TextUtils.isEmpty(balanceDetail.getMallInfo().getName())) {
                useType += String.format(getResources().getString(R.string.activity_balance_detail_balance_from_mall), balanceDetail.getMallInfo().getName());
            }
        } else if(balanceDetail.getUseType().equals("13")) {
            useType = getString(R.string.activity_balance_detail_user_cancel_order);
            color = 0;
        } else if(balanceDetail.getUseType().equals("15")) {
            useType = getString(R.string.activity_balance_detail_group_discount_return);
            color = 0;
            if(balanceDetail.getMallInfo() != null && !TextUtils.isEmpty(balanceDetail.getMallInfo().getName())) {
                useType += String.format(getResources().getString(R.string.activity_balance_detail_balance_from_mall), balanceDetail.getMallInfo().getName());
            }
        } else if (balanceDetail.getUseType().equals(("18"))){
            useType = getString(R.string.maccount_distribute_get);
            color = 0;
        } else if (balanceDetail.getUseType().equals(("19"))){
            useType = getString(R.string.maccount_distribute_get_cancel);
            color = 1;
        } else if (balanceDetail.getUseType().equals(("20"))){
            useType = getString(R.string.maccount_admin_add);
            color = 0;
        } else if (balanceDetail.getUseType().equals(("21"))){
            useType = getString(R.string.maccount_admin_minus);
            color = 1;
        } else if (balanceDetail.getUseType().equals(("22"))){
            useType = getString(R.string.maccount_group_distribute_get);
            color = 0;
        } else if (balanceDetail.getUseType().equals(("23"))){
            useType = getString(R.string.maccount_poundage_out);
            color = 1;
        } else if (balanceDetail.getUseType().equals(("24"))){
            useType = getString(R.string.maccount_poundage_out_cancel);
            color = 0;
        } else if (balanceDetail.getUseType().equals(("25"))){
            useType = getString(R.string.maccount_share_get);
            color = 0;
        } else if (balanceDetail.getUseType().equals(("26"))){
            useType = getString(R.string.maccount_share_get_cancel);
            color = 1;
        } else if (balanceDetail.getUseType().equals(("27"))){
            useType = getString(R.string.maccount_system_excel_import_plus);
            color = 0;
        } else if (balanceDetail.getUseType().equals(("28"))){
            useType = getString(R.string.maccount_system_excel_import_minus);
            color = 1;
        } else if (balanceDetail.getUseType().equals("29")) {
            useType = getString(R.string.maccount_float_return);
            color = 0;
        } else if (balanceDetail.getUseType().equals("31")) {
            useType = getString(R.string.maccount_distribute_new_group_distribute_remove);
            color = 1;
        } else if (balanceDetail.getUseType().equals("32")) {
            useType = getString(R.string.maccount_distribute_community_profit);
            color = 0;
        } else if (balanceDetail.getUseType().equals("30")){
            useType = getString(R.string.in_out_detail_balance_group_award);
            color = 0;
        }else if (balanceDetail.getUseType().equals("33")){
            useType = getString(R.string.in_out_detail_balance_train_award);
            color = 0;
        }else if (balanceDetail.getUseType().equals("34")){
            useType = getString(R.string.in_out_detail_balance_train_minus);
            color = 1;
        }else if (balanceDetail.getUseType().equals("41")){
            useType = getString(R.string.in_out_detail_integral_group_award);
            color = 0;
        }else if (balanceDetail.getUseType().equals("42")){
            useType = getString(R.string.in_out_detail_integral_train_award);
            color = 0;
        } else if (balanceDetail.getUseType().equals("36")){
            useType = getString(R.string.region_agent_balance_income);
            color = 0;
        } else if (balanceDetail.getUseType().equals("37")){
            useType = getString(R.string.shopping_guide_income);
            color = 0;
        } else if (balanceDetail.getUseType().equals("38")){
            useType = getString(R.string.shopping_guide_refund);
            color = 1;
        } else if (balanceDetail.getUseType().equals("46")) {
            useType = getString(R.string.community_recommend_purchase_income);
            color = 0;
        } else if (balanceDetail.getUseType().equals("47")) {
            useType = getResources().getString(R.string.community_purchase_refund);
            color = 0;
        } else if (balanceDetail.getUseType().equals("48")) {
            useType = getResources().getString(R.string.community_recommend_purchase_refund);
            color = 0;
        } else if (balanceDetail.getUseType().equals("62")
                || balanceDetail.getUseType().equals("60")) {
            // For "60" and "62", a known mall name replaces the base label completely with the
            // in-mall format instead of adding a suffix.
            useType = getString(R.string.activity_balance_detail_balance_in);
            color = 0;
            if(balanceDetail.getMallInfo() != null && !TextUtils.isEmpty(balanceDetail.getMallInfo().getName())) {
                useType = String.format(getResources().getString(R.string.activity_balance_detail_balance_in_mall), balanceDetail.getMallInfo().getName());
            }
        } else if (balanceDetail.getUseType().equals("61")) {
            // Follows the same pattern as "60"/"62": the sub label, or the in-mall sub format when
            // a mall name exists.
            useType = getResources().getString(R.string.activity_balance_detail_balance_in_sub);
            color = 0;
            if(balanceDetail.getMallInfo() != null && !TextUtils.isEmpty(balanceDetail.getMallInfo().getName())) {
                useType = String.format(getResources().getString(R.string.activity_balance_detail_balance_in_mall_sub), balanceDetail.getMallInfo().getName());
            }
        }else if (balanceDetail.getUseType().equals("16") || balanceDetail.getUseType().equals("17")){
            useType = getString(R.string.activity_points_detail_reserve_cancel_get);
            color = 0;
        }else {
            // Any code not listed above falls here and gets the unknown label and the highlight
            // color. A new server code needs its own branch to show a proper label.
            useType = getString(R.string.maccount_unknown_type);
            color = 0;
        }
        // Flag 0 (incoming, refunds and the else case) uses the highlight color. Any other value
        // uses the normal font color.
        if(color != 0) {
            moneyView.setTextColor(getResources().getColor(R.color.normal_font_color));
        } else {
            moneyView.setTextColor(getResources().getColor(R.color.text_color_high_light));
        }
        // The money title is built by putting the chosen label into a format string, so the title
        // and typeView always show the same label.
        moneyTitleView.setText(String.format(getString(R.string.activity_balance_detail_money_title), useType));

        // Amounts are stored in hundredths of the currency unit: a getUseBalance of 12345 becomes
        // 123.45 and shows as "123.45". The format follows the default locale, so the decimal
        // separator can change with the device language.
        moneyView.setText(String.format("%1$.2f", (double) balanceDetail.getUseBalance() / 100));
        typeView.setText(useType);

        // With no channel type, the whole channel row is hidden, not just left blank.
        if(TextUtils.isEmpty(balanceDetail.getChannelType())) {
            channelArea.setVisibility(View.GONE);
        } else {
            channelArea.setVisibility(View.VISIBLE);
            String channel = balanceDetail.getChannelType();
            // The three variants of each pay source (plain, app, web) all map to one label. Any
            // other non-empty value shows the "other" label.
            if(channel.equals(MLIapTransaction.PaySource.ALIPAY.get())) {
                channelView.setText(getString(R.string.activity_balance_detail_alipay));
            } else if(channel.equals(MLIapTransaction.PaySource.ALIPAY_APP.get())) {
                channelView.setText(getString(R.string.activity_balance_detail_alipay));
            } else if(channel.equals(MLIapTransaction.PaySource.ALIPAY_WEB.get())) {
                channelView.setText(getString(R.string.activity_balance_detail_alipay));
            } else if(channel.equals(MLIapTransaction.PaySource.WECHAT.get())) {
                channelView.setText(getString(R.string.activity_balance_detail_wechat));
            } else if(channel.equals(MLIapTransaction.PaySource.WECHAT_APP.get())) {
                channelView.setText(getString(R.string.activity_balance_detail_wechat));
            } else if(channel.equals(MLIapTransaction.PaySource.WECHAT_WEB.get())) {
                channelView.setText(getString(R.string.activity_balance_detail_wechat));
            } else if(channel.equals(MLIapTransaction.PaySource.UNIPAY.get())) {
                channelView.setText(getString(R.string.activity_balance_detail_union));
            } else if(channel.equals(MLIapTransaction.PaySource.UNIPAY_APP.get())) {
                channelView.setText(getString(R.string.activity_balance_detail_union));
            } else if(channel.equals(MLIapTransaction.PaySource.UNIPAY_WEB.get())) {
                channelView.setText(getString(R.string.activity_balance_detail_union));
            } else {
                channelView.setText(getString(R.string.activity_balance_detail_other));
            }

        }
        // Uses a 24-hour pattern in the device's default time zone. Here getCreatedAt is treated
        // as epoch milliseconds, unlike the audit records, whose string timestamps are parsed in
        // bindStatusList.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        timeView.setText(sdf.format(new Date(balanceDetail.getCreatedAt())));
        // The order number is shown exactly as stored, with no formatting.
        orderNoView.setText(balanceDetail.getAccountOrderNumber());
        // Uses the same conversion from hundredths as the main amount: a getSurplusBalance of 500
        // shows as "5.00".
        remainMoneyView.setText(String.format("%1$.2f", (double)balanceDetail.getSurplusBalance()/100));
        // The remark row only appears when there is remark text, so empty remarks leave no blank
        // row.
        if(TextUtils.isEmpty(balanceDetail.getRemark())) {
            remarkArea.setVisibility(View.GONE);
        } else {
            remarkArea.setVisibility(View.VISIBLE);
            remarkView.setText(balanceDetail.getRemark());
        }


        // Runs last, because it may show fetchMoneyTypeLayout, which findViews hid.
        bindStatusList();
    }

    /**
     * A null or empty audit list hides the whole withdrawal area. Otherwise the first record
     * decides the withdrawal method label, the last record gives the failure reason, and every
     * record becomes one timeline row, added to ll_status in list order.
     */
    private void bindStatusList() {
        LinearLayout areaView = (LinearLayout)findViewById(R.id.balance_detail_balance_out_area);
        ArrayList<BalanceOutDetail> balanceOutDetails = balanceDetail.getAmaMemberAuditCash();
        if(balanceOutDetails == null || balanceOutDetails.size() <= 0) {
            areaView.setVisibility(View.GONE);
        } else {
            BalanceOutDetail balanceOutDetail = balanceOutDetails.get(0);
            if (balanceOutDetail != null) {
                fetchMoneyTypeLayout.setVisibility(View.VISIBLE);
                String outCashType = balanceOutDetail.getApplyType();
                // An apply type other than "01", "02" or "03" leaves remainTypeView with whatever
                // text the layout gives it, while its row still becomes visible.
                if ("01".equals(outCashType)) {
                    remainTypeView.setText(getString(R.string.activity_my_balance_money_out_bank));
                } else if ("02".equals(outCashType)) {
                    remainTypeView.setText(getString(R.string.activity_my_balance_money_out_alipay));
                } else if ("03".equals(outCashType)) {
                    remainTypeView.setText(getString(R.string.activity_my_balance_money_out_wechat));
                }
            }
            areaView.setVisibility(View.VISIBLE);
            // The reason is taken from the newest end of the list: with three records, index 2 is
            // read. With one record, the same element serves as both first and last.
            BalanceOutDetail balanceOutDetailReason = balanceOutDetails.get(balanceOutDetails.size() - 1);
            if (balanceOutDetailReason != null && !TextUtils.isEmpty(balanceOutDetailReason.getReason())) {
                // When the last record has no reason, the reason view is left untouched and keeps
                // its layout text.
                TextView failedReasonView = (TextView) findViewById(R.id.balance_detail_failed_reason);
                failedReasonView.setText(String.format(getString(R.string.activity_balance_detail_balance_reason), balanceOutDetailReason.getReason()));
            }

            // The timeline uses the same 24-hour pattern as the main timestamp, so both times read
            // the same way.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            LinearLayout statusLayout = (LinearLayout) findViewById(R.id.ll_status);
            for (int i = 0; i < balanceOutDetails.size(); i++) {
                BalanceOutDetail detail = balanceOutDetails.get(i);
                // The row is inflated without a parent and attached later with addView. Because of
                // this, the layout params of its root element in the XML are not applied.
                View root = getLayoutInflater().inflate(R.layout.view_balance_in_out_status, null);

                View line = root.findViewById(R.id.view_line);
                View icon = root.findViewById(R.id.view_icon);
                TextView statusView = (TextView) root.findViewById(R.id.tv_status);
                TextView timeView = (TextView) root.findViewById(R.id.tv_time);

                // Hiding the connector line on the first row makes the timeline start at the first
                // icon instead of at a line leading into it.
                if (i == 0) {
                    line.setVisibility(View.GONE);
                }
                // Every row's icon gets the same highlight tint, whatever the record's status.
                icon.getBackground().setColorFilter(getResources().getColor(R.color.text_color_high_light), PorterDuff.Mode.SRC_ATOP);
                setStatusText(detail, statusView);
                // Audit record times are strings, parsed by MLUtils.stringToDate before
                // formatting, unlike the numeric createdAt on the ledger entry.
                timeView.setText(sdf.format(MLUtils.stringToDate(detail.getCreatedAt())));

                statusLayout.addView(root);
            }
        }
    }

    /**
     * Maps status codes 1 to 7 to their strings. Any other value matches no case and leaves the
     * status view with its inflated default text.
     */
    private void setStatusText(BalanceOutDetail balanceOutDetail, TextView statusView){
        switch (balanceOutDetail.getType()) {
            case 1:
                statusView.setText(R.string.activity_balance_detail_balance_wait);
                break;
            case 2:
                statusView.setText(R.string.activity_balance_detail_balance_pass);
                break;
            case 3:
                statusView.setText(R.string.activity_balance_detail_balance_fail);
                break;
            case 4:
                statusView.setText(R.string.activity_balance_detail_balance_pass_success);
                break;
            case 5:
                statusView.setText(R.string.activity_balance_detail_balance_fail_success);
                break;
            case 6:
                statusView.setText(R.string.activity_balance_detail_balance_transfer);
                break;
            case 7:
                statusView.setText(R.string.activity_balance_detail_balance_transfer_fail);
                break;
        }
    }
}
