/*
 * Shows two account-security entries. One opens ChangePhoneActivity directly. The other first asks
 * the server to text a code to the phone stored by UserManager, and only when that request
 * succeeds opens ResetPasswordActivity with the same phone under "INTENT_KEY_RESET_PHONE".
 */
package com.ixdelin.mobile.module.account.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.account.R;
import com.ixdelin.mobile.module.account.api.AccountApi;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;

import okhttp3.ResponseBody;

/**
 * Account security: change the phone number, or set a new password with a code texted to the
 * member's phone.
 */
public class AccountSecureActivity extends AccountBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_account_secure);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar's up arrow just finishes this screen and returns to whatever started it.
        toolbar.setNavigationOnClickListener(v -> finish());
        findViewById(R.id.secure_change_phone).setOnClickListener(v -> startActivity(new Intent(this, ChangePhoneActivity.class)));
        findViewById(R.id.secure_reset_password).setOnClickListener(v -> resetPassword());
    }

    private void resetPassword() {
        // The phone is read from the stored member values on each tap. It is final so the callback
        // passes on the same number the code was sent to.
        final String phone = (String) UserManager.getInstance().getValue(this, "phone");
        AccountApi.getInstance().sendSmsCode(phone, new ApiCallbacks.ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                ToastUtils2.show(AccountSecureActivity.this, R.string.maccount_login_code_sent);
                startActivity(new Intent(AccountSecureActivity.this, ResetPasswordActivity.class)
                        .putExtra("INTENT_KEY_RESET_PHONE", phone));
            }

            @Override
            public void onFail(Throwable error) {
                // On failure the member stays on this screen and can tap again.
                ToastUtils2.showError(AccountSecureActivity.this, error);
            }
        });
    }
}
