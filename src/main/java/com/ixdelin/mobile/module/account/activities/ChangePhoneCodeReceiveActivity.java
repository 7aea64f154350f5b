/*
 * Runs one of two code checks, chosen by whether a new phone came in the intent. Without one,
 * verifySmsCode proves the current phone, and NewPhoneActivity is started for a result with that
 * code. With one, changePhone moves the member to the new number and the stored "phone" is
 * updated. Either way a RESULT_OK, from this step or passed up from NewPhoneActivity, finishes
 * this screen with RESULT_OK as well, so the whole chain closes. Both calls share the Result base,
 * which turns server failures into a field error or a toast.
 */
package com.ixdelin.mobile.module.account.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.account.R;
import com.ixdelin.mobile.module.account.api.AccountApi;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;

import okhttp3.ResponseBody;

/**
 * A step of changing the phone number. Without "intent_key_new_phone_no" it proves the current
 * phone with a texted code and goes on to NewPhoneActivity; with it, it proves the new phone and
 * moves the member to it.
 */
public class ChangePhoneCodeReceiveActivity extends AccountBaseActivity {

    /**
     * Request code that pairs startActivityForResult with the check in onActivityResult; only its
     * equality there matters.
     */
    private static final int REQUEST_NEW_PHONE = 45;
    private String phone;
    private String newPhone;
    private EditText codeInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_change_phone_code);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());
        newPhone = getIntent().getStringExtra("intent_key_new_phone_no");
        // phone is the number the code is sent to and checked against: the new one when given,
        // otherwise the stored current one.
        phone = newPhone != null ? newPhone : (String) UserManager.getInstance().getValue(this, "phone");
        ((TextView) findViewById(R.id.code_phone)).setText(getString(newPhone != null
                ? R.string.maccount_change_phone_new : R.string.maccount_change_phone_current) + ": " + phone);
        codeInput = (EditText) findViewById(R.id.code_input);
        // Sending a code only confirms with a toast; the member still types the code and taps
        // next.
        findViewById(R.id.code_send).setOnClickListener(v -> AccountApi.getInstance().sendSmsCode(phone, new Result() {
            @Override
            public void onSuccess(ResponseBody result) {
                ToastUtils2.show(ChangePhoneCodeReceiveActivity.this, R.string.maccount_login_code_sent);
            }
        }));
        findViewById(R.id.code_next).setOnClickListener(v -> next());
    }

    private void next() {
        final String code = codeInput.getText().toString().trim();
        // An empty or whitespace-only code is refused here without any request.
        if (TextUtils.isEmpty(code)) {
            codeInput.setError(getString(R.string.fragment_login_password_code_empty_error));
            return;
        }
        if (newPhone == null) {
            AccountApi.getInstance().verifySmsCode(phone, code, new Result() {
                @Override
                public void onSuccess(ResponseBody result) {
                    startActivityForResult(new Intent(ChangePhoneCodeReceiveActivity.this, NewPhoneActivity.class)
                            .putExtra("intent_key_verify_code", code), REQUEST_NEW_PHONE);
                }
            });
        } else {
            AccountApi.getInstance().changePhone(UserManager.getInstance().getUserId(this), newPhone, code, new Result() {
                @Override
                public void onSuccess(ResponseBody result) {
                    UserManager.getInstance().saveValue(ChangePhoneCodeReceiveActivity.this, "phone", newPhone);
                    ToastUtils2.show(ChangePhoneCodeReceiveActivity.this, R.string.maccount_change_phone_done);
                    // RESULT_OK lets the screen that started this step close too.
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as the member backing out of NewPhoneActivity, keeps this screen
        // open for another try.
        if (requestCode == REQUEST_NEW_PHONE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /** Failures: a wrong code marks the field, anything else is toasted. */
    private abstract class Result implements ApiCallbacks.ApiCallback<ResponseBody> {
        @Override
        public void onFail(Throwable error) {
            // String.valueOf turns a null message into "null", which falls through to the toast.
            if (String.valueOf(error.getMessage()).contains("\"errorCode\":301")) {
                codeInput.setError(getString(R.string.fragment_login_verify_wrong));
            } else {
                ToastUtils2.showError(ChangePhoneCodeReceiveActivity.this, error);
            }
        }
    }
}
