/*
 * Asks for a recharge amount and hands payment to PayActivity as a wallet-recharge order. A
 * RESULT_OK reply to request 1 closes this screen.
 */
package com.ixdelin.mobile.module.common.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import java.util.UUID;

/**
 * Recharges the member's wallet: the amount typed in (yuan) is paid in PayActivity, which closes
 * this screen once paid.
 */
public class FillMoneyActivity extends BaseActivity {
    /** PayActivity's order type of a wallet recharge. */
    private static final int PAY_TYPE_RECHARGE = 1;
    private EditText amountInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_fill_money);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.maccount_recharge);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());
        amountInput = (EditText) findViewById(R.id.fill_money_amount);
        findViewById(R.id.fill_money_confirm).setOnClickListener(v -> pay());
    }

    private void pay() {
        // Any result of zero or less is refused with a toast before PayActivity is opened.
        long amount = DensityUtils.parseCents(amountInput.getText().toString());
        if (amount <= 0) {
            ToastUtils2.showToast(this, R.string.maccount_fill_money_invalid);
            return;
        }
        Intent intent = new Intent(this, PayActivity.class);
        intent.putExtra("payType", PAY_TYPE_RECHARGE);
        // A new random bill number is made on every tap, so each attempt is a separate order.
        intent.putExtra("bilNum", UUID.randomUUID().toString());
        intent.putExtra("order_subject", getString(R.string.maccount_fill_money_subject));
        intent.putExtra("order_price", amount);
        // Request code 1 is the one onActivityResult checks.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed payment leaves this screen open so the user can try again.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            finish();
        }
    }
}
