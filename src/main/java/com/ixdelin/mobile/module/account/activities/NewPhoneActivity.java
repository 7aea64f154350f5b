/*
 * Collects a new phone number, checks it locally, asks the account API whether the number is
 * already used, and, if it is free, hands off to ChangePhoneCodeReceiveActivity with the verify
 * code from the launching intent. setupViews reads the current user id, the stored phone and the
 * verify code, then wires the area picker and the next-step button. The area picked through
 * CountrySelectActivity is kept in countryArea and shown in telAreaText. The fields newPhone and
 * countryArea carry the entered number and area from the button handler into the API callback and
 * the hand-off extras. onActivityResult closes this screen with RESULT_OK once the code screen
 * succeeds, so the caller sees the whole change as one step.
 */
package com.ixdelin.mobile.module.account.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.ixdelin.mobile.module.account.R;
import com.ixdelin.mobile.module.account.api.AccountApi;
import com.ixdelin.mobile.module.common.activities.CountrySelectActivity;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.CountryArea;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.LocaleUtils;
import com.ixdelin.mobile.module.common.utils.PhoneUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;

/**
 * 修改手机号码(1)
 */
public class NewPhoneActivity extends AccountBaseActivity {

    /**
     * Verify code from the launching screen under "intent_key_verify_code", forwarded unchanged to
     * the next screen.
     */
    private String verifyCode;
    private String userId;
    private TextInputLayout phoneInputLayout;
    private Button nextStepButton;
    private View progressArea;
    /**
     * Area shown in telAreaText; it starts from the string-resource default and is replaced by the
     * CountrySelectActivity result.
     */
    private CountryArea countryArea;
    private TextView telAreaText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_new_phone);
        setupToolbarAndViews();
    }

    private void setupToolbarAndViews() {
        setupToolbar();
        setupViews();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_change_phone_btn_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void setupViews() {
        userId = UserManager.getInstance().getUserId(this);
        // The stored phone is read once at setup; a new number equal to it is rejected by the
        // button handler.
        final String phone = (String) UserManager.getInstance().getUserValue(this, "phone");
        verifyCode = getIntent().getStringExtra("intent_key_verify_code");
        phoneInputLayout = (TextInputLayout) findViewById(R.id.new_phone_et);
        nextStepButton = (Button) findViewById(R.id.next_step);
        progressArea = findViewById(R.id.progress_bar_area);
        findViewById(R.id.login_tel_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewPhoneActivity.this, CountrySelectActivity.class);
                // Request code 333 is matched in onActivityResult to read the chosen area.
                startActivityForResult(intent, 333);
            }
        });
        telAreaText = (TextView) findViewById(R.id.login_tel_txt);
        countryArea = new CountryArea();
        countryArea.setCode(getString(R.string.default_area_code));
        // default_area is a comma-separated list of country names picked by the locale index,
        // falling back to the first entry; e.g. "A,B" with index 2 gives length 2, not greater
        // than 2, so "A" is used.
        String[] areas = getString(R.string.default_area).split(",");
        if (areas.length > LocaleUtils.getIndex(this)) {
            countryArea.setCountry(areas[LocaleUtils.getIndex(this)]);
        } else {
            countryArea.setCountry(areas[0]);
        }
        // Shown as the country name, a space, then the code.
        telAreaText.setText(countryArea.getCountry().concat(" ").concat(countryArea.getCode()));
        nextStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored in the field rather than a local so the async callback and the intent
                // extras see the final, possibly prefixed number.
                newPhone = phoneInputLayout.getEditText().getText().toString();
                // Checks in order: empty, format via PhoneUtils.isValid, then same as the stored
                // number; each shows an error on the input and stops before any network call.
                if (TextUtils.isEmpty(newPhone)) {
                    phoneInputLayout.setError(getString(R.string.fragment_login_tel_empty_error));
                    phoneInputLayout.requestFocus();
                    return;
                } else if (!PhoneUtils.isValid(newPhone)) {
                    phoneInputLayout.setError(getString(R.string.fragment_login_tel_invalid_error));
                    phoneInputLayout.requestFocus();
                    return;
                } else if (newPhone.equals(phone)) {
                    phoneInputLayout.setError(getString(R.string.activity_new_phone_no_same_error));
                    phoneInputLayout.requestFocus();
                    return;
                }
                // Clears any earlier error so it does not linger after a valid entry.
                phoneInputLayout.setErrorEnabled(false);
                phoneInputLayout.setError("");
                View view = NewPhoneActivity.this.getCurrentFocus();
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (view != null) {
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Any area code other than "+86" is prepended before the check and hand-off, e.g.
                // "+1" and "5551234" become "+15551234"; a "+86" number is sent without its code.
                if (countryArea != null && !countryArea.getCode().equals("+86")) {
                    newPhone = countryArea.getCode().concat(newPhone);
                }
                // Progress stays visible until one of the callbacks hides it.
                progressArea.setVisibility(View.VISIBLE);
                AccountApi.getInstance().checkPhoneExists(userId, newPhone, new ApiCallbacks.ApiCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        handleCheckResult((MaxResponse) object);
                    }

                    public void handleCheckResult(MaxResponse<Object> response) {
                        if (response != null) {
                            // A count of zero means no account uses the number, so the flow moves
                            // on; any other count shows the already-exists error on the input.
                            if (response.getCount() == 0) {
                                Intent intent = new Intent(NewPhoneActivity.this, ChangePhoneCodeReceiveActivity.class);
                                intent.putExtra("intent_key_verify_code", verifyCode);
                                intent.putExtra("intent_key_new_phone_no", newPhone);
                                // Sends countryArea.getCN(), or an empty string if no area is set.
                                intent.putExtra("intent_key_area", countryArea == null ? "" : countryArea.getCN());
                                // Request code 44 is matched in onActivityResult to finish this
                                // screen with success.
                                startActivityForResult(intent, 44);
                            } else {
                                phoneInputLayout.setError(getString(R.string.fragment_login_user_exist));
                                phoneInputLayout.requestFocus();
                            }
                        } else {
                            // A null response gets the same generic error toast as a failed call.
                            ToastUtils2.show(NewPhoneActivity.this, R.string.fragment_login_verify_unknow_error);
                        }
                        progressArea.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFail(Throwable error) {
                        ToastUtils2.show(NewPhoneActivity.this, R.string.fragment_login_verify_unknow_error);
                        progressArea.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Number entered at the last tap of the next-step button, read later by the API callback.
     */
    private String newPhone;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Success from the code screen is passed up to this screen's caller, and this screen
        // closes.
        if (resultCode == RESULT_OK && requestCode == 44) {
            setResult(RESULT_OK);
            finish();
        } else if (resultCode == RESULT_OK && requestCode == 333) {
            // Replaces the area with the picked one; its code is used on the next tap of the
            // next-step button.
            countryArea = (CountryArea) data.getSerializableExtra("intent_key_select_area");
            telAreaText.setText(countryArea.getCountry().concat(" ").concat(countryArea.getCode()));
        }
    }
}
