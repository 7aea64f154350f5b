/*
 * Shows a redeem code passed in an intent and, for type 1, lets the user exchange it as a voucher.
 * The business integer picks one of two exchange calls. Both paths toast success and open the
 * voucher screen, or toast the error text. Other types show the code with no title and a button
 * with no action.
 */
package com.ixdelin.mobile.appmaker.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.utils.IntentHelper;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.tianma.yigou.R;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class RedeemCodeActivity extends BaseActivity {
    private TextView codeView;
    private TextView actionView;
    /**
     * Read from intent_key_type; only the value 1 wires up an action.
     */
    private int type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_code);
        setupViews();
    }

    private void setupViews() {
        codeView = (TextView) findViewById(R.id.code);
        String code = getIntent().getStringExtra("intent_key_code");
        // The first eight characters are dropped for display, and exchangeVoucher later sends this
        // displayed text.
        codeView.setText(code.substring(8));
        actionView = (TextView) findViewById(R.id.action);
        // A missing extra reads as 0, which leaves the action without a listener.
        type = getIntent().getExtras().getInt("intent_key_type");
        String title = null;
        if (type == 1) {
            title = getString(R.string.activity_redeem_voucher_title);
            actionView.setText(R.string.activity_redeem_voucher_btn);
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exchangeVoucher();
                }
            });
        }
        // The title stays null for any type other than 1, so the toolbar has no title.
        setupToolbar(title);
    }

    private void setupToolbar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        // The up arrow is handled by the navigation listener below, which just finishes this
        // screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void exchangeVoucher() {
        // Values below 1001 use exchangeBbcVoucher and the rest use exchangeVoucher, so 1000 takes
        // the first call and 1001 the second.
        int business = getResources().getInteger(R.integer.business);
        if (business < 1001) {
            CommonApiManager.getInstance().exchangeBbcVoucher(codeView.getText().toString(), new ApiCallbacks.ApiCallback<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody response) {
                    ToastUtils2.show(RedeemCodeActivity.this, R.string.acc_activity_voucher_exchange_success);
                    // On success the voucher screen replaces this one.
                    startActivity(IntentHelper.createVoucherIntent(RedeemCodeActivity.this));
                    finish();
                }

                @Override
                public void onFail(Throwable error) {
                    // The error message is expected to be JSON with an errorMessage field.
                    // Otherwise the raw error message is shown.
                    try {
                        JSONObject jsonObject = new JSONObject(error.getMessage());
                        String info = jsonObject.getString("errorMessage");
                        ToastUtils2.show(RedeemCodeActivity.this, info);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils2.show(RedeemCodeActivity.this, error.getMessage());
                    }
                }
            });
        } else {
            CommonApiManager.getInstance().exchangeVoucher(codeView.getText().toString(), new ApiCallbacks.ApiCallback<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody response) {
                    ToastUtils2.show(RedeemCodeActivity.this, R.string.acc_activity_voucher_exchange_success);
                    startActivity(IntentHelper.createVoucherIntent(RedeemCodeActivity.this));
                    finish();
                }

                @Override
                public void onFail(Throwable error) {
                    // Text that parses as JSON but lacks errorMessage also makes getString throw
                    // JSONException, so the raw message is shown then too.
                    try {
                        JSONObject jsonObject = new JSONObject(error.getMessage());
                        String info = jsonObject.getString("errorMessage");
                        ToastUtils2.show(RedeemCodeActivity.this, info);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils2.show(RedeemCodeActivity.this, error.getMessage());
                    }
                }
            });
        }
    }
}
