/*
 * Shows the result of a binding: the bill number, the creation time and the reservation time of
 * the ReserveOrder passed as the "reserve_order" extra. The "order_id" extra is kept for the
 * record button. That button opens BindingReserveRecordListActivity and closes this screen. The
 * main button and the back key both post a sticky ReFetchOrderDataEvent before leaving. The
 * toolbar's up arrow calls finish directly, so it posts nothing.
 */
package com.ixdelin.mobile.module.business.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.models.ReFetchOrderDataEvent;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.reverse.model.ReserveOrder;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

/**
 * 绑定流程成功页面
 */

public class BindingReserveSuccessActivity extends BaseBusinessActivity implements View.OnClickListener {

    private TextView buyTimeView;
    private TextView billNumberView;
    private TextView reserveTimeView;
    private TextView mainButton;
    private TextView recordButton;
    /**
     * Read in showOrderInfo. The record button opens the list only when this is non-empty.
     */
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BusinessResource.LayoutIds.mbusiness_binding_reserve_success_head);
        initViews();
        showOrderInfo();
    }

    private void initViews() {
        initToolbar();
        mainButton = (TextView) findViewById(BusinessResource.ViewIds.goto_main);
        recordButton = (TextView) findViewById(BusinessResource.ViewIds.goto_binding_record);
        buyTimeView = (TextView) findViewById(BusinessResource.ViewIds.binding_reserve_buy_time);
        billNumberView = (TextView) findViewById(BusinessResource.ViewIds.binding_reserve_number);
        reserveTimeView = (TextView) findViewById(BusinessResource.ViewIds.binding_reserve_time);
        recordButton.setOnClickListener(this);
        mainButton.setOnClickListener(this);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(BusinessResource.ViewIds.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Calls finish() instead of onBackPressed, so leaving by the toolbar posts no
        // ReFetchOrderDataEvent.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void showOrderInfo() {
        orderId = getIntent().getStringExtra("order_id");
        ToastUtils2.log(orderId);
        ReserveOrder order = (ReserveOrder) getIntent().getSerializableExtra("reserve_order");
        // Without an order extra, every view keeps its layout default.
        if (null != order) {
            String status = "";
            // Codes 4 and 5 share the reserved label, and 6 and 7 share the cancelled label. Any
            // other code leaves the label empty.
            switch (order.getStatus()) {
                case 1:   //待付款
                    status = getString(BusinessResource.StringIds.activity_reserve_order_state_need_pay);
                    break;
                case 2: //已付款
                    status = getString(BusinessResource.StringIds.activity_reserve_order_payed);
                    break;
                case 4:
                    status = getString(BusinessResource.StringIds.activity_reserve_order_reserved);
                    break;
                case 5: //预约成功
                    status = getString(BusinessResource.StringIds.activity_reserve_order_reserved);
                    break;
                case 6:
                case 7: //已取消
                    status = getString(BusinessResource.StringIds.activity_reserve_order_cancel);
                    break;
                case 9: //待指派
                    status = getString(BusinessResource.StringIds.activity_reserve_order_wait_for_assignment);
                    break;
                case 10: //已指派
                    status = getString(BusinessResource.StringIds.activity_reserve_order_assigned);
                    break;
                case 17:      //待确认
                    status = getString(BusinessResource.StringIds.activity_reserve_order_wait_for_ensure);
                    break;
            }
            // Minute precision on a 24-hour clock, in the device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            billNumberView.setText(String.format(getString(BusinessResource.StringIds.activity_binding_reserve_success_bill_num), order.getBillNum()));
            // createdAt goes into new Date, so it is read as milliseconds since the epoch.
            buyTimeView.setText(String.format(getString(BusinessResource.StringIds.activity_binding_reserve_success_buy_time), sdf.format(new Date(order.getCreatedAt()))));
            // Order of choice: with no duration date, the expire date is formatted. With a date
            // but no time, the order formats the date itself. With both, they are joined with a
            // single space.
            if (TextUtils.isEmpty(order.getDurationDate())) {
                reserveTimeView.setText(String.format(getString(BusinessResource.StringIds.re_activity_binding_reserve_success_reserve_time), sdf.format(new Date(order.getExpireDate()))));
            } else {
                if (TextUtils.isEmpty(order.getDurationTime())) {
                    reserveTimeView.setText(String.format(getString(BusinessResource.StringIds.re_activity_binding_reserve_success_reserve_time), order.getFormattedDurationDate(this)));
                } else {
                    reserveTimeView.setText(String.format(getString(BusinessResource.StringIds.re_activity_binding_reserve_success_reserve_time), order.getDurationDate().concat(" ").concat(order.getDurationTime())));
                }

            }
        }
    }

    @Override
    public void onBackPressed() {
        // Lets the screen that receives the event reload its orders.
        EventBus.getDefault().postSticky(new ReFetchOrderDataEvent());
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == BusinessResource.ViewIds.goto_main) {
            EventBus.getDefault().postSticky(new ReFetchOrderDataEvent());
            finish();
        } else if (view.getId() == BusinessResource.ViewIds.goto_binding_record) {
            // The record list finishes itself without an "order_id", so it is started only when
            // one exists. This screen finishes either way.
            if (!TextUtils.isEmpty(orderId)) {
                Intent intent = new Intent(BindingReserveSuccessActivity.this, BindingReserveRecordListActivity.class);
                intent.putExtra("order_id", orderId);
                startActivity(intent);
            }
            finish();
        }
    }
}
