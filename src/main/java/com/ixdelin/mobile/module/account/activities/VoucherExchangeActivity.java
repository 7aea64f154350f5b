/*
 * Redeems a voucher code that the user types in or that arrives in the "exchange_code" intent
 * extra. The "type" extra (default 0) chooses the request: 1 calls exchangeVoucher with the text
 * as typed, 2 calls exchangeBbcVoucher with the text trimmed, and any other value makes the button
 * do nothing. The exchange button is enabled only while the field holds text. Success shows a
 * toast, sets RESULT_OK and closes the screen; failure shows the server's error message and keeps
 * the screen open.
 */
package com.ixdelin.mobile.module.account.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.account.AccountResource;
import com.ixdelin.mobile.module.common.api.ApiCallbacks.ApiCallback;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.listener.SimpleTextWatcher;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe: 体验券兑换界面
 */

public class VoucherExchangeActivity extends AccountBaseActivity{

    private EditText codeInput;
    /**
     * 1 or 2 chooses the redemption request in exchange(); it defaults to 0 when the extra is
     * missing.
     */
    private int exchangeType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AccountResource.Layout.maccount_activity_voucher_exchange);
        exchangeType = getIntent().getIntExtra("type", 0);
        setupToolbarAndViews();
    }

    private void setupToolbarAndViews(){
        setupToolbar();

        setupViews();
    }

    private void setupViews(){
        codeInput = (EditText) findViewById(AccountResource.Id.voucher_code);
        Button exchangeButton = (Button) findViewById(AccountResource.Id.exchange_btn);
        exchangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exchange();
            }
        });
        // Disabled before the watcher is attached and before the field is prefilled. setText below
        // fires the watcher, so a prefilled code enables the button without any typing.
        exchangeButton.setEnabled(false);
        codeInput.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts every character, so a field holding only spaces still enables the button.
                if (s.length() > 0){
                    exchangeButton.setEnabled(true);
                }else{
                    exchangeButton.setEnabled(false);
                }

            }
        });
        // The extra is only applied when it is non-empty, leaving the field blank otherwise.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("exchange_code"))){
            codeInput.setText(getIntent().getStringExtra("exchange_code"));
        }
    }

    private void exchange(){
        if (exchangeType == 1){
            // Type 1 sends the text untrimmed, including any surrounding spaces.
            CommonApiManager.getInstance().exchangeVoucher(codeInput.getText().toString(), new ApiCallback<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody result) {
                    ToastUtils2.showToastRes(VoucherExchangeActivity.this, AccountResource.String.acc_activity_voucher_exchange_success);
                    // RESULT_OK tells the caller the code was redeemed, so it can refresh.
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onFail(Throwable e) {
                    JSONObject object = null;
                    try {
                        // Expects the failure message to be JSON with an errorMessage field.
                        // Otherwise the failure itself is shown to the user.
                        object = new JSONObject(String.valueOf(e.getMessage()));
                        // A message that parses as JSON but has no errorMessage key also throws
                        // JSONException and takes the fallback. A message such as
                        // {"errorMessage":"x"} shows "x".
                        String msg = object.getString("errorMessage");
                        ToastUtils2.showToast(VoucherExchangeActivity.this, msg);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        // Shows the raw message, or the exception's toString when the message is
                        // empty.
                        ToastUtils2.showToast(VoucherExchangeActivity.this, TextUtils.isEmpty(e.getMessage()) ? e.toString() : e.getMessage());
                    }
                }

            });
        }else if (exchangeType == 2){
            // Type 2 trims the code before sending, so surrounding spaces are dropped.
            CommonApiManager.getInstance().exchangeBbcVoucher(codeInput.getText().toString().trim(), new ApiCallback<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody result) {
                    ToastUtils2.showToastRes(VoucherExchangeActivity.this, AccountResource.String.acc_activity_voucher_exchange_success);
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onFail(Throwable e) {
                    JSONObject object = null;
                    try {
                        // Uses the same parse-then-fallback handling as the type 1 branch.
                        object = new JSONObject(String.valueOf(e.getMessage()));
                        String msg = object.getString("errorMessage");
                        ToastUtils2.showToast(VoucherExchangeActivity.this, msg);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        ToastUtils2.showToast(VoucherExchangeActivity.this, TextUtils.isEmpty(e.getMessage()) ? e.toString() : e.getMessage());
                    }
                }
            });
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(AccountResource.Id.toolbar);
        // The title is set on the toolbar before setSupportActionBar, so the action bar shows it.
        toolbar.setTitle(AccountResource.String.acc_activity_voucher_exchange_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without setResult, so the caller receives RESULT_CANCELED.
                finish();
            }
        });
    }

}
