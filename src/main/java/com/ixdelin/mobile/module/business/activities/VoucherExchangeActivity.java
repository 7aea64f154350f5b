/*
 * Form for redeeming a voucher code. The exchange button is enabled only while the input has text,
 * and a tap sends the text through CommonApiManager.exchangeBbcVoucher. On success it shows a
 * toast, sets RESULT_OK and finishes so the caller can tell the exchange succeeded. On failure it
 * shows the server's message and stays open.
 */
package com.ixdelin.mobile.module.business.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.listeners.SimpleTextWatcher;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class VoucherExchangeActivity extends BaseBusinessActivity{

    private EditText codeInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_voucher_exchange);

        initViews();
    }

    private void initViews() {
        setupToolbar();
        setupCodeInput();
    }

    private void setupCodeInput() {
        codeInput = (EditText) findViewById(R.id.voucher_code);

        final Button exchangeButton = (Button) findViewById(R.id.exchange_btn);
        exchangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exchangeVoucher();
            }
        });
        // Disabled until the text watcher sees at least one character.
        exchangeButton.setEnabled(false);

        codeInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-zero length enables the button, even a single space. Clearing the field
                // disables it again.
                if (s.length() > 0) {
                    exchangeButton.setEnabled(true);
                } else {
                    exchangeButton.setEnabled(false);
                }
            }
        });
    }

    private void exchangeVoucher() {
        // The field's text is sent exactly as typed, with no trimming or checks.
        CommonApiManager.getInstance().exchangeBbcVoucher(codeInput.getText().toString(), new ApiCallbacks.ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody data) {
                ToastUtils2.show(VoucherExchangeActivity.this, R.string.pro_activity_voucher_exchange_success);
                // Tells the starting activity the exchange succeeded before the screen closes.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFail(Throwable error) {
                try {
                    // Expects the failure message to be JSON with an "errorMessage" field. Any
                    // other message is shown as it is.
                    String errorMsg = new JSONObject(error.getMessage()).getString("errorMessage");
                    ToastUtils2.show(VoucherExchangeActivity.this, errorMsg);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils2.show(VoucherExchangeActivity.this, error.getMessage());
                }
            }
        });
    }

    /**
     * The title is set before setSupportActionBar so the action bar shows it. The navigation
     * button finishes the activity without setting a result.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.pro_activity_voucher_exchange_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
