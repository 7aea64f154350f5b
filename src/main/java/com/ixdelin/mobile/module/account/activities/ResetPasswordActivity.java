/*
 * Lets the user set a new password for the phone number passed in the launching intent, using a
 * verification code. Views are bound once in onCreate. The confirm button's listener checks the
 * three inputs in a fixed order and stops at the first failure with an inline error; otherwise it
 * sends the phone, code and Md5-encoded password to AccountApi. The callback either returns
 * RESULT_OK and closes the page, or shows an error, and both paths hide the progress area shown
 * before the request.
 */
package com.ixdelin.mobile.module.account.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.maxleap.utils.Md5;
import com.ixdelin.mobile.module.account.R;
import com.ixdelin.mobile.module.account.api.AccountApi;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.utils.PasswordValidator;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import okhttp3.ResponseBody;

/**
 * 重置密码页
 */

public class ResetPasswordActivity extends AccountBaseActivity {

    private TextInputLayout codeLayout;
    private TextInputLayout passwordLayout;
    private TextInputLayout repeatPasswordLayout;
    private Button confirmButton;
    private View progressArea;

    /**
     * Set in initViews from the INTENT_KEY_RESET_PHONE extra and sent unchanged with the reset
     * request; it is not checked here.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_reset_password);
        initToolbarAndViews();
    }

    private void initToolbarAndViews() {
        initToolbar();
        initViews();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_reset_password_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        phone = getIntent().getStringExtra("INTENT_KEY_RESET_PHONE");
        codeLayout = (TextInputLayout) findViewById(R.id.reset_password_code);
        passwordLayout = (TextInputLayout) findViewById(R.id.reset_password_pwd);
        repeatPasswordLayout = (TextInputLayout) findViewById(R.id.reset_password_repeat_pwd);
        confirmButton = (Button) findViewById(R.id.reset_password_confirm);
        progressArea = findViewById(R.id.progress_bar_area);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three inputs are trimmed, so leading or trailing spaces are neither counted
                // toward the length limit nor compared when matching the repeat field.
                final String verifyCode = codeLayout.getEditText().getText().toString().trim();
                final String password = passwordLayout.getEditText().getText().toString().trim();
                String repeatPassword = repeatPasswordLayout.getEditText().getText().toString().trim();
                // Only the first failing check shows an error and takes focus; for example, an
                // empty code together with a short password reports only the code.
                if (TextUtils.isEmpty(verifyCode)) {
                    codeLayout.setError(getString(R.string.fragment_login_password_code_empty_error));
                    codeLayout.requestFocus();
                } else if (TextUtils.isEmpty(password)) {
                    passwordLayout.setError(getString(R.string.fragment_login_password_empty_error));
                    passwordLayout.requestFocus();
                } else if (password.length() < 6 || password.length() > 20) {
                    passwordLayout.setError(getString(R.string.fragment_login_password_invalid_error));
                    passwordLayout.requestFocus();
                } else if (!PasswordValidator.isValidPassword(password) || PasswordValidator.isWeakPassword(password) || PasswordValidator.isSimplePassword(password)) {
                    passwordLayout.setError(getString(R.string.fragment_login_password_safe_error));
                    passwordLayout.requestFocus();
                } else if (!password.equals(repeatPassword)) {
                    repeatPasswordLayout.setError(getString(R.string.fragment_login_password_reset_error));
                    repeatPasswordLayout.requestFocus();
                } else {
                    // Errors on all three fields are cleared only once every check passes, so an
                    // error from an earlier attempt stays visible until then.
                    codeLayout.setErrorEnabled(false);
                    codeLayout.setError("");
                    passwordLayout.setErrorEnabled(false);
                    passwordLayout.setError("");
                    repeatPasswordLayout.setErrorEnabled(false);
                    repeatPasswordLayout.setError("");
                    View view = getCurrentFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (view != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    // Stays visible until one of the two callbacks hides it.
                    progressArea.setVisibility(View.VISIBLE);
                    // The password is sent only as the output of Md5.encode, never as the entered
                    // text.
                    AccountApi.getInstance().resetPassword(phone, verifyCode, Md5.encode(password), new ApiCallbacks.ApiCallback(){
                        @Override
                        public void onSuccess(Object response) {
                            handleSuccess((ResponseBody) response);
                        }

                        public void handleSuccess(ResponseBody response) {
                            // The result is set before finish so the calling screen receives
                            // RESULT_OK.
                            setResult(RESULT_OK);
                            finish();
                            ToastUtils2.show(ResetPasswordActivity.this, R.string.activity_reset_password_success);
                            progressArea.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFail(Throwable e) {
                            // A failure is told apart only by whether its message contains the
                            // text 301; a null message falls through to the generic failure toast.
                            // In the matched case the error is shown on the code field while focus
                            // goes to the password field.
                            if (e.getMessage() != null && e.getMessage().contains(String.valueOf(301))) {
                                codeLayout.setError(getString(R.string.fragment_login_verify_wrong));
                                passwordLayout.requestFocus();
                            } else
                                ToastUtils2.show(ResetPasswordActivity.this, R.string.activity_reset_password_failed);
                            progressArea.setVisibility(View.GONE);
                        }
                    });

                }
            }
        });
    }
}
