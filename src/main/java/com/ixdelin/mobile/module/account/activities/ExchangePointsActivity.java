/*
 * Converts reward points into balance. On start, two requests run independently: one returns the
 * user's points and the conversion ratio, and the other returns the daily exchange limits. As the
 * user types an amount, the converted value is shown live. The button checks the amount against
 * the points held and the ratio before posting the exchange, and a successful reply updates the
 * stored points and balance and switches the screen to a success state. The text of the top-right
 * label doubles as that state: while it reads the done string, back, navigation and the label
 * itself return to the form instead of leaving.
 */
package com.ixdelin.mobile.module.account.activities;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.account.R;
import com.ixdelin.mobile.module.account.api.AccountApi;
import com.ixdelin.mobile.module.common.api.ApiCallbacks.ApiCallback;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.utils.SpanUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 积分兑换
 */
public class ExchangePointsActivity extends AccountBaseActivity implements View.OnClickListener {
    private TextView exchangeHint, title, pointsDetails;
    private EditText amountInput;
    private Button exchangeBtn;
    private TextView currentExchangeInfo;
    private TextView exchangeSettingInfo;
    /**
     * Points the user holds; this is zero until the first reply, so before then every amount is
     * rejected by the range check.
     */
    private long maxPoints = 0;
    /**
     * Points needed per unit of balance, derived from the server ratio times 100 and rounded; this
     * is zero until loaded.
     */
    private double proportion;
    private Toolbar toolbar;
    private String token;
    private View successArea;

    private View progressArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_exchange_points);
        initViewsAndLoadExchangeData();
    }

    private void initViewsAndLoadExchangeData() {
        initToolbar();
        initViews();
        loadExchangeRate();
        loadExchangeSettings();
    }

    private void initViews() {

        token = UserManager.getInstance().getToken(this);

        progressArea = findViewById(R.id.progress_bar_area);

        successArea = findViewById(R.id.exchange_success_area);
        successArea.setVisibility(View.GONE);

        exchangeHint = findViewById(R.id.input_exchange);
        amountInput = findViewById(R.id.exchange_amount_et);
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty input and a lone "0" both clear the hint. A "0" is also wiped, which fires
                // this watcher again with empty text, and that call returns here.
                if (TextUtils.isEmpty(editable) || "0".equals(editable.toString())) {
                    exchangeHint.setText("");
                    if ("0".equals(editable.toString())) {
                        amountInput.setText("");
                    }
                    return;
                }
                long points = Long.parseLong(editable.toString());
                // Example: with a proportion of 50, an input of 150 shows 3.0; while proportion is
                // still zero, no hint is written.
                if (proportion != 0)
                    exchangeHint.setText(String.format(getString(R.string.activity_exchange_points_amount), (double) points / proportion));
            }
        });
        currentExchangeInfo = findViewById(R.id.current_exchange_info);
        currentExchangeInfo.setVisibility(View.INVISIBLE);
        exchangeSettingInfo = findViewById(R.id.current_exchange_setting);
        exchangeSettingInfo.setVisibility(View.INVISIBLE);
        exchangeBtn = findViewById(R.id.exchange_btn);
        exchangeBtn.setOnClickListener(this);
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same success-state check as in onBackPressed and the label click: if the screen
                // is in the success state, restore the form title and label and hide the success
                // panel; otherwise close the screen.
                if (pointsDetails.getText().toString().equals(getString(R.string.activity_exchange_point_done))) {
                    title.setText(R.string.activity_exchange_points_title);
                    pointsDetails.setText(R.string.activity_my_points_detail);
                    successArea.setVisibility(View.GONE);
                } else {
                    finish();
                }
            }
        });

        title = findViewById(R.id.title);
        title.setText(R.string.activity_exchange_points_title);
        pointsDetails = findViewById(R.id.points_details);
        pointsDetails.setOnClickListener(this);
    }

    /**
     * Back behaves like the navigation button, so the success panel is dismissed before the
     * activity is.
     */
    @Override
    public void onBackPressed() {
        if (pointsDetails.getText().toString().equals(getString(R.string.activity_exchange_point_done))) {
            title.setText(R.string.activity_exchange_points_title);
            pointsDetails.setText(R.string.activity_my_points_detail);
            successArea.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.exchange_btn) {
            String amountStr = amountInput.getText().toString();
            if (TextUtils.isEmpty(amountStr)) {
                ToastUtils2.showToast(this, R.string.activity_exchange_points_toast);
            } else {
                long points = Long.parseLong(amountStr);
                // An amount is accepted only if it lies in 1..maxPoints and is an exact multiple
                // of proportion. Example with proportion 50 and maxPoints 300: 120 leaves
                // remainder 20 and gets the multiple toast; 350 is a multiple but exceeds
                // maxPoints and gets the general toast; 150 goes through. While proportion is zero
                // the remainder is NaN, so the multiple toast is shown.
                if (points > maxPoints || points < 1 || (double) points % proportion != 0) {
                    if ((double) points % proportion != 0) {
                        ToastUtils2.showToast(this, String.format(getResources().getString(R.string.activity_exchange_points_toast_number), proportion));
                    } else {
                        ToastUtils2.showToast(this, R.string.activity_exchange_points_toast);
                    }
                } else {
                    // The progress overlay stays on screen until one of the exchangePoints
                    // callbacks hides it.
                    progressArea.setVisibility(View.VISIBLE);
                    exchangePoints(points);
                }
            }
        } else if (id == R.id.points_details) {
            if (pointsDetails.getText().toString().equals(getString(R.string.activity_exchange_point_done))) {
                title.setText(R.string.activity_exchange_points_title);
                pointsDetails.setText(R.string.activity_my_points_detail);
                successArea.setVisibility(View.GONE);
            } else if (pointsDetails.getText().toString().equals(getString(R.string.activity_my_points_detail))) {
                startActivity(new Intent(this, IntegralDetailActivity.class));
            }
        }
        // Runs after every click handled here, so the keyboard closes whether or not the input was
        // accepted.
        if (getCurrentFocus() != null)
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void exchangePoints(long points) {
        AccountApi.getInstance().exchangePoints(token, points, new ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                try {
                    // The reply carries the new points and balance; both are read with getInt and
                    // stored as long values in UserManager.
                    JSONObject object = new JSONObject(new String(responseBody.bytes()));
                    long integral = object.getInt("integral");
                    ToastUtils2.log("integral=======" + integral);
                    UserManager.getInstance().saveValue(ExchangePointsActivity.this, "integral", integral);
                    ToastUtils2.log("integral save success");
                    long balance = object.getInt("balance");
                    ToastUtils2.log("balance=======" + balance);
                    UserManager.getInstance().saveValue(ExchangePointsActivity.this, "balance", balance);
                    ToastUtils2.log("balance save success");
                    // The returned points become the upper limit for the next exchange, and the
                    // info line is redrawn with them.
                    maxPoints = integral;
                    ToastUtils2.log("integral mMaxMoney======" + maxPoints);
                    updateInfoText();
                    amountInput.setText("");
                    exchangeHint.setText("");
                    progressArea.setVisibility(View.GONE);
                    successArea.clearAnimation();
                    successArea.setVisibility(View.VISIBLE);
                    // clearAnimation drops any animation still running on the panel, which then
                    // fades in over 500 ms.
                    ObjectAnimator.ofFloat(successArea, "alpha", 0f, 1f).setDuration(500).start();
                    title.setText(R.string.activity_exchange_points_done_title);
                    // Setting the label to the done string puts the screen into the success state
                    // that the back handling checks for.
                    pointsDetails.setText(R.string.activity_exchange_point_done);

                } catch (Exception e) {
                    ToastUtils2.log("integral failed");
                    progressArea.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(Throwable e) {
                ToastUtils2.log(e.getMessage());
                ToastUtils2.showError(ExchangePointsActivity.this, e);
                progressArea.setVisibility(View.GONE);
            }
        });
    }

    private void loadExchangeRate() {
        CommonApiManager.getInstance().loadIntegralAndSetting(token, new ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                try {
                    JSONObject object = new JSONObject(new String(responseBody.bytes()));
                    maxPoints = object.getLong("integral");
                    // Example: a ratio of 0.5 becomes 50.0, while 0.333 becomes 33.3 and then 33
                    // after Math.rint.
                    proportion = object.getDouble("proportion") * 100;
                    proportion = Math.rint(proportion);
                    // The hint uses the same format string as the multiple-error toast, so it
                    // states the step size in advance.
                    amountInput.setHint(String.format(getResources().getString(R.string.activity_exchange_points_toast_number), proportion));
                    ToastUtils2.log("mMaxMoney======" + maxPoints);
                    updateInfoText();
                } catch (Exception e) {
                    // On failure the info line stays hidden, and maxPoints and proportion keep
                    // their earlier values.
                    currentExchangeInfo.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onFail(Throwable e) {
                currentExchangeInfo.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void loadExchangeSettings() {
        AccountApi.getInstance().getExchangeSettings(new ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(responseBody.string());
                    String maxExAmountsPerDayStr = jsonObject.getString("maxExAmountsPerDay");
                    String maxExTimesPerDayStr = jsonObject.getString("maxExTimesPerDay");
                    ToastUtils2.log("maxExAmountsPerDay======" + maxExAmountsPerDayStr);
                    ToastUtils2.log("maxExTimesPerDay======" + maxExTimesPerDayStr);
                    String amountHint = null;
                    // An empty or "0" value produces no text for that limit.
                    if (!TextUtils.isEmpty(maxExAmountsPerDayStr) && !"0".equals(maxExAmountsPerDayStr)) {
                        amountHint = String.format(getString(R.string.activity_exchange_points_current_exchange_setting_total), maxExAmountsPerDayStr);
                    }
                    String countHint = null;
                    if (!TextUtils.isEmpty(maxExTimesPerDayStr) && !"0".equals(maxExTimesPerDayStr)) {
                        countHint = String.format(getString(R.string.activity_exchange_points_current_exchange_setting_count), maxExTimesPerDayStr);
                    }
                    exchangeSettingInfo.setVisibility(View.VISIBLE);
                    // If both limits are present they are joined with a comma. A count alone is
                    // shown as it is, an amount alone gets a closing full stop, and with neither
                    // the line is hidden.
                    if (amountHint != null && countHint != null) {
                        exchangeSettingInfo.setText(amountHint + "," + countHint);
                    } else if (amountHint == null && countHint != null) {
                        exchangeSettingInfo.setText(countHint);
                    } else if (amountHint != null) {
                        exchangeSettingInfo.setText(amountHint + "。");
                    } else
                        exchangeSettingInfo.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(Throwable e) {

            }
        });
    }

    private void updateInfoText() {
        // The span covers the first occurrence of the points digits in the formatted sentence; for
        // 320 it spans the three characters "320".
        String info = String.format(getString(R.string.activity_exchange_points_current_exchange_info), maxPoints);
        int start = info.indexOf(String.valueOf(maxPoints));
        currentExchangeInfo.setText(SpanUtils.highlight(this, info, R.color.text_color_high_light, start, start + String.valueOf(maxPoints).length()));
        currentExchangeInfo.setVisibility(View.VISIBLE);
    }
}
