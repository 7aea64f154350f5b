/*
 * Shows one payment order, passed in under "payDetail" as a serialized CashierCreateInfo, usually
 * by the order list screen. onCreate sets the layout, then the toolbar, then finds the four text
 * views and fills them. That order matters because showOrderDetail writes into the views that
 * setupViews looks up.
 */
package com.ixdelin.mobile.module.account.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.account.R;
import com.ixdelin.mobile.module.common.models.CashierCreateInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PayOrderDetailActivity extends AccountBaseActivity {

    private TextView payMoneyText, payTimeText, orderNoText, payTypeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_pay_order_detail);
        setupViewsAndShowOrderDetail();
    }

    private void setupViewsAndShowOrderDetail() {
        setupToolbar();
        setupViews();
        showOrderDetail();
    }

    private void setupViews() {
        payMoneyText = (TextView) findViewById(R.id.pay_money);
        payTimeText = (TextView) findViewById(R.id.pay_time);
        orderNoText = (TextView) findViewById(R.id.pay_order_no);
        payTypeText = (TextView) findViewById(R.id.pay_remain_type);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_my_pay_order_detail);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void showOrderDetail() {
        Intent intent = getIntent();
        CashierCreateInfo cashierCreateInfo = (CashierCreateInfo) intent.getSerializableExtra("payDetail");
        // Price is held in hundredths and shown with two decimals, e.g. 12345 becomes "123.45".
        payMoneyText.setText(String.format("%1$.2f", cashierCreateInfo.getPayPrice() / 100.0));
        // createdAt is treated as epoch milliseconds by Date and formatted in the device's default
        // time zone and locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        payTimeText.setText(format.format(new Date(cashierCreateInfo.getCreatedAt())));
        orderNoText.setText(cashierCreateInfo.getBillNum());
        String payType="";
        // Maps each pay type 1 to 7 to its label resource; any other value leaves the label empty.
        switch (cashierCreateInfo.getPayType()) {
            case 1:
                payType=getString(R.string.maccount_per_pay_card_delivery_pay);
                break;
            case 2:
                payType=getString(R.string.alipay_pay_type);
                break;
            case 3:
                payType=getString(R.string.wechat_pay_type);
                break;
            case 4:
                payType=getString(R.string.maccount_per_pay_card_online_pay);
                break;
            case 5:
                payType=getString(R.string.union_pay_type);
                break;
            case 6:
                payType=getString(R.string.paypal_pay_type);
                break;
            case 7:
                payType=getString(R.string.third_pay_type);
                break;
        }
        payTypeText.setText(payType);
    }
}
