/*
 * Collects an amount to pay at a mall cashier, applies the shop's percentage discount to the part
 * not marked as non-discountable, and creates a cashier order paid by balance, points or a
 * third-party channel. onCreate reads the extras and wires two amount fields whose watchers call
 * refreshPriceText, which keeps totalPrice, noDiscountAmount, payPrice (cents) and realPayText
 * current. checkPaymentInput validates those values and either submits straight away or opens a
 * bottom sheet whose shared click listener records selectedPayType and calls submitPay. submitPay
 * posts the order; third-party orders continue in PayActivity, while balance and points orders
 * finish here and refresh the stored user info.
 */
package com.ixdelin.mobile.module.business.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ixdelin.mobile.module.business.BusinessResource.ColorIds;
import com.ixdelin.mobile.module.business.BusinessResource.DrawableIds;
import com.ixdelin.mobile.module.business.BusinessResource.LayoutIds;
import com.ixdelin.mobile.module.business.BusinessResource.ShapeIds;
import com.ixdelin.mobile.module.business.BusinessResource.StringIds;
import com.ixdelin.mobile.module.business.BusinessResource.ViewIds;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.common.activities.PaySuccessActivity;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.listeners.SimpleTextWatcher;
import com.ixdelin.mobile.module.common.models.BusinessShop;
import com.ixdelin.mobile.module.common.models.CashierCreateInfo;
import com.ixdelin.mobile.module.common.models.CashierCreateRequest;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CashierInputActivity extends BaseBusinessActivity {

    private String mallId;
    private EditText moneyEdit;
    private TextView saleInfoText;
    private Button payButton;
    private TextView titleText;
    private ProgressDialog progressDialog;
    /**
     * When true, the no-discount field is shown and its amount is excluded from the discount.
     */
    private boolean noPreferential = false; // 是否有非优惠商品
    private ImageView noPreferentialToggle;
    private RelativeLayout noPreferentialLayout;
    private EditText noPreferentialMoneyEdit;
    /**
     * totalPrice, payPrice and noDiscountAmount are in cents, as produced by yuanToCents and shown
     * divided by 100; they are only recomputed while the main amount field is non-empty.
     */
    private long totalPrice; //总价格
    private long payPrice;//实际付款
    private long noDiscountAmount; //非优惠总金额
    private Bundle bundle;
    private String memberId;
    private ArrayList<String> payTypes;
    private ArrayList<String> channelTypes;
    /**
     * Percentage as text, e.g. "15" means 15% off; parsed into discountRate by refreshPriceText.
     */
    private String discountRatio; //优惠折扣
    private double discountRate = 0.00;
    /**
     * Display string of the amount to pay, shown in the sale info line and in the pay dialog
     * header.
     */
    private String realPayText;
    /**
     * -1 means nothing chosen, 1 balance, 2 points; reset to -1 each time the dialog opens.
     */
    private int selectedPayType = -1;
    private TextView integralText;
    private ImageView balanceCheck, integralCheck;
    private RelativeLayout integralLayout;
    private Button confirmPayButton;
    private boolean balanceEnabled;
    private boolean integralEnabled;
    private long balance;
    private long integral;
    private BottomSheetDialog payTypeDialog;
    /**
     * Amount the member's points can cover, set only when loadIntegral succeeds; 0 until then.
     */
    private long maxIntegralAmount;
    /**
     * Shared by the balance row, points row, third-party row and confirm button of the pay dialog;
     * only rows that passed their checks in showPayTypeDialog or loadIntegral get this listener.
     */
    private View.OnClickListener payTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // mutate() gives this drawable its own state, so the tint does not leak into other
            // users of the same resource.
            Drawable resDrawable = getResources().getDrawable(DrawableIds.ic_pay_selected).mutate();
            resDrawable.setColorFilter(getResources().getColor(ColorIds.text_color_high_light), PorterDuff.Mode.SRC_ATOP);
            // Before marking the tapped row, every available row is restored to its plain
            // highlighted icon, so at most one row shows the selected icon.
            if (balance > 0 && balance >= payPrice) {
                setPayIconTint(balanceCheck, true);
            }
            if (integral > 0 && maxIntegralAmount >= payPrice) {
                setPayIconTint(integralCheck, true);
            }
            if (view.getId() == ViewIds.rl_balance_pay) {
                balanceCheck.setImageDrawable(resDrawable);
                selectedPayType = 1;
            } else if (view.getId() == ViewIds.rl_integral_pay) {
                integralCheck.setImageDrawable(resDrawable);
                selectedPayType = 2;
            } else if (view.getId() == ViewIds.rl_third_pay) {
                payTypeDialog.dismiss();
                submitPay(0);
            } else if (view.getId() == ViewIds.btn_confirm_pay) {
                // Confirm needs a prior tap on the balance or points row; otherwise it only shows
                // a toast.
                if (selectedPayType == -1) {
                    ToastUtils2.showToast(CashierInputActivity.this, getString(StringIds.activity_order_confirm_no_pay_chose));
                    return;
                }
                payTypeDialog.dismiss();
                submitPay(selectedPayType);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.mbusiness_cashier_activity_cashier_input);
        moneyEdit = (EditText) findViewById(ViewIds.et_money);
        saleInfoText = (TextView) findViewById(ViewIds.tv_sale_info);
        payButton = (Button) findViewById(ViewIds.btn_pay);
        noPreferentialToggle = (ImageView) findViewById(ViewIds.iv_show_no_preferential);
        noPreferentialLayout = (RelativeLayout) findViewById(ViewIds.layout_no_preferential);
        noPreferentialMoneyEdit = (EditText) findViewById(ViewIds.etv_money_no_preferential);
        // Each toggle also clears the no-discount field, which fires its watcher and recomputes
        // the price.
        noPreferentialToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!noPreferential) {
                    noPreferentialToggle.setImageResource(DrawableIds.ic_order_successed);
                    noPreferentialLayout.setVisibility(View.VISIBLE);
                    noPreferentialMoneyEdit.setText("");
                    noPreferential = true;
                } else {
                    noPreferentialToggle.setImageResource(ShapeIds.bg_circle_normal);
                    noPreferentialLayout.setVisibility(View.GONE);
                    noPreferentialMoneyEdit.setText("");
                    noPreferential = false;
                }
            }
        });
        bundle = getIntent().getExtras();

        // mallId is required; without it the screen closes before anything else is set up.
        if (bundle == null || !bundle.containsKey("mallId")) {
            finish();
            return;
        }
        mallId = bundle.getString("mallId");
        // A preset amount arrives as a cents string, is shown in yuan with two decimals and locks
        // the field, e.g. "1250" shows "12.50". If parsing fails the field stays empty and
        // editable. The watcher is not attached yet, so this setText does not recompute the price;
        // that happens below.
        if (bundle.containsKey("money")) {
            try {
                moneyEdit.setText(String.format("%.2f", DensityUtils.centsToYuan(Long.valueOf(bundle.getString("money")))));
                moneyEdit.setEnabled(false); //如果金额存在，不可输入
            } catch (Exception e) {
                moneyEdit.setText("");
                moneyEdit.setEnabled(true); //金额无效，可输入
            }
        }

        memberId = UserManager.getInstance().getMemberId(this);
        // Guests and users without a member id are sent to login and this screen closes.
        if (memberId == null || UserManager.getInstance().isGuest(this)) {
            LoginNavigator.navigateToLogin(CashierInputActivity.this);
            finish();
            return;
        }
        initToolbar();
        // If the caller supplied the discount, it also supplies channel and pay types and the
        // price is computed right away; otherwise they come from the shop request, which also
        // replaces the title.
        if (bundle.containsKey("discountRatio")) {
            discountRatio = bundle.getString("discountRatio", null);
            ToastUtils2.log("discountRatio-->" + discountRatio);
            channelTypes = bundle.getStringArrayList("channelTypes");
            payTypes = bundle.getStringArrayList("payTypes");
            refreshPriceText();
        } else {
            loadShopTerms();

        }
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPaymentInput();
            }
        });
        moneyEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // Keeps at most two decimals: "12.345" becomes "12.34". Each setText here fires
                // this watcher again, so the re-entrant call sees the corrected text.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        moneyEdit.setText(s);
                        moneyEdit.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0." with the cursor after it.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    moneyEdit.setText(s);
                    moneyEdit.setSelection(2);
                }

                // A leading zero not followed by a point collapses to "0", e.g. "05" becomes "0".
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        moneyEdit.setText(s.subSequence(0, 1));
                        moneyEdit.setSelection(1);
                    }
                }
                refreshPriceText();
            }
        });
        moneyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    checkPaymentInput();
                    return true;
                }
                return false;
            }
        });
        // Same input rules as the main amount field, applied to the no-discount amount.
        noPreferentialMoneyEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        noPreferentialMoneyEdit.setText(s);
                        noPreferentialMoneyEdit.setSelection(s.length());
                    }
                }
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    noPreferentialMoneyEdit.setText(s);
                    noPreferentialMoneyEdit.setSelection(2);
                }

                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        noPreferentialMoneyEdit.setText(s.subSequence(0, 1));
                        noPreferentialMoneyEdit.setSelection(1);
                    }
                }
                refreshPriceText();
            }
        });
        noPreferentialMoneyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    checkPaymentInput();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Fetches the shop and fills the discount, channel types and pay types from it, then
     * recomputes the displayed price; on failure only an error toast is shown when the network is
     * up.
     */
    private void loadShopTerms() {
        BusinessApiManager.getInstance().getBusinessShop(mallId, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object model) {
                handleShop((BusinessShop) model);
            }

            public void handleShop(BusinessShop shop) {
                discountRatio = shop.getDiscounts();
                channelTypes = shop.getChannelTypes();
                payTypes = shop.getPayTypes();
                titleText.setText(shop.getName());
                refreshPriceText();
            }

            @Override
            public void onFail(Throwable error) {
                if (isNetworkAvailable()) {
                    ToastUtils2.showError(CashierInputActivity.this, error);
                }
            }
        });
    }


    /**
     * Title comes from the "cashierName" extra when present, otherwise from a default string; the
     * navigation icon closes the screen.
     */
    private void initToolbar() {
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        titleText = findViewById(ViewIds.title);
        titleText.setText(bundle.containsKey("cashierName") ?
                bundle.getString("cashierName") : getString(StringIds.fragment_cashier_input_pay));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Recomputes the price from both fields and the discount. Example: 100.00 total, 30.00
     * no-discount, 10% off gives totalPrice 10000, noDiscountAmount 3000, payPrice
     * discounted(7000) + 3000 = 6300 + 3000 = 9300, realPayText "93.0". With the rate at zero the
     * typed text is shown unchanged and payPrice equals totalPrice.
     */
    private void refreshPriceText() {
        String totalAmount;
        String preferentialTips;
        totalAmount = moneyEdit.getText().toString().trim();
        if (discountRatio != null) {
            discountRate = Double.valueOf(discountRatio);
            preferentialTips = getString(StringIds.mcashier_order_pay_input_discount) + discountRatio + "%,";
        } else {
            preferentialTips = getString(StringIds.mcashier_order_pay_input_discount) + "0%,";
        }
        if (TextUtils.isEmpty(totalAmount)) {
            realPayText = "0.00";
        } else {
            totalPrice = DensityUtils.yuanToCents(totalAmount);
            String noDiscountAmountstr = noPreferentialMoneyEdit.getText().toString().trim();
            // The no-discount amount only counts while the toggle is on and the field is
            // non-empty; it is capped at the total, so entering more than the total leaves nothing
            // to discount.
            if (noPreferential && !TextUtils.isEmpty(noDiscountAmountstr)) {
                noDiscountAmount = (DensityUtils.yuanToCents(noDiscountAmountstr) >= totalPrice) ? totalPrice : DensityUtils.yuanToCents(noDiscountAmountstr);
                if (discountRate > 0) {
                    payPrice = discounted(totalPrice - noDiscountAmount) + noDiscountAmount;
                    realPayText = String.valueOf((double) payPrice / 100.0);
                } else {
                    realPayText = totalAmount;
                    payPrice = totalPrice;
                }
            } else {
                noDiscountAmount = 0;
                if (discountRate > 0.00) {
                    payPrice = discounted(totalPrice);
                    realPayText = String.valueOf((double) payPrice / 100.0);
                } else {
                    realPayText = totalAmount;
                    payPrice = totalPrice;
                }
            }
        }
        // The span skips the first four characters of the real-pay text and leaves out its last
        // character, so the highlighted part depends on the layout of that string resource.
        String realPayTips = String.format(getString(StringIds.mcashier_order_pay_input_real_pay), realPayText);
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        spannable.append(preferentialTips + realPayTips);
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(ColorIds.text_color_high_light)),
                preferentialTips.length() + 4, (preferentialTips + realPayTips).length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        saleInfoText.setText(spannable);
    }

    /** The cents left after the discount, floored to whole cents in decimal, not in binary. */
    private long discounted(long cents) {
        // Example: 999 cents at 15% gives 999 × 85 = 84915, divided by 100 is 849.15, floored to
        // 849. Dividing by 100 always terminates, so divide needs no scale.
        return BigDecimal.valueOf(cents).multiply(BigDecimal.valueOf(100.00).subtract(BigDecimal.valueOf(discountRate))).divide(BigDecimal.valueOf(100)).setScale(0, RoundingMode.FLOOR).longValue();
    }

    /**
     * Hides the keyboard, then rejects an empty or zero amount and a missing channel list before
     * choosing how to pay.
     */
    private void checkPaymentInput() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        String money = moneyEdit.getText().toString().trim();
        if (TextUtils.isEmpty(money)) {
            ToastUtils2.showToast(this, StringIds.mcashier_order_pay_input_pay_money);
            return;
        }

        // payPrice can be zero even with a non-zero total, e.g. a 100% discount; such input is
        // rejected too.
        if (money.equals("0") || money.equals("0.0") || money.equals("0.00") || totalPrice == 0 || payPrice == 0) {
            ToastUtils2.showToast(this, StringIds.mcashier_order_pay_input_ok_pay_money);
            return;
        }
        if (channelTypes == null || channelTypes.isEmpty()) {
            ToastUtils2.showToast(this, StringIds.server_error_no_pay_module);
            return;
        }
        // When "3" is the only channel there is nothing to choose, so the third-party order is
        // created without the dialog.
        if (channelTypes.size() == 1 && channelTypes.contains("3")) {
            //只有第三方支付
            submitPay(0);
            return;
        }
        showPayTypeDialog();
    }

    //展示支付方式弹框
    private void showPayTypeDialog() {
        selectedPayType = -1;
        payTypeDialog = new BottomSheetDialog(this);
        View payView = View.inflate(this, LayoutIds.mbusiness_cashier_view_pay_type, null);
        TextView moneyText = (TextView) payView.findViewById(ViewIds.tv_money);
        RelativeLayout balanceLayout = (RelativeLayout) payView.findViewById(ViewIds.rl_balance_pay);
        integralLayout = (RelativeLayout) payView.findViewById(ViewIds.rl_integral_pay);
        RelativeLayout thirdLayout = (RelativeLayout) payView.findViewById(ViewIds.rl_third_pay);
        TextView balanceText = (TextView) payView.findViewById(ViewIds.tv_balance);
        integralText = (TextView) payView.findViewById(ViewIds.tv_integral);
        confirmPayButton = (Button) payView.findViewById(ViewIds.btn_confirm_pay);
        balanceCheck = (ImageView) payView.findViewById(ViewIds.iv_balance);
        integralCheck = (ImageView) payView.findViewById(ViewIds.iv_integral);
        balanceCheck.setImageResource(DrawableIds.ic_pay_normal);
        integralCheck.setImageResource(DrawableIds.ic_pay_normal);
        moneyText.setText(getString(StringIds.money_unit) + realPayText);
        setPayIconTint(balanceCheck, false);
        setPayIconTint(integralCheck, false);
        balanceEnabled = false;
        integralEnabled = false;
        // Balance and points are read from the stored user info. If a key is missing the
        // JSONException skips the remaining row setup inside the try.
        JSONObject userInfo = UserManager.getInstance().getUserInfo(this);
        if (userInfo != null) {
            try {
                balance = userInfo.getLong("balance");
                integral = userInfo.getLong("integral");
                if (channelTypes.contains("2")) {
                    // The balance row becomes tappable only when the balance covers the whole
                    // payPrice, e.g. balance 5000 and payPrice 9300 leaves it disabled with the
                    // "balance too low" text.
                    if (balance > 0 && balance >= payPrice) {
                        setPayIconTint(balanceCheck, true);
                        balanceEnabled = true;
                        balanceLayout.setOnClickListener(payTypeClickListener);
                    } else {
                        balanceText.setText(getString(StringIds.cashier_balance_less));
                        balanceText.setTextColor(getResources().getColor(ColorIds.unable_text_color));
                    }
                } else {
                    balanceLayout.setVisibility(View.GONE);
                }
                if (channelTypes.contains("1")) {
                    // The points row starts greyed out; loadIntegral may enable it later once the
                    // server answers.
                    integralText.setTextColor(getResources().getColor(ColorIds.unable_text_color));
                    if (integral > 0) {
                        loadIntegral();
                    } else {
                        integralText.setText(getString(StringIds.cashier_integral_less));
                    }
                } else {
                    integralLayout.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (channelTypes.contains("3")) {
            thirdLayout.setOnClickListener(payTypeClickListener);
        } else {
            thirdLayout.setVisibility(View.GONE);
        }
        confirmPayButton.setOnClickListener(payTypeClickListener);
        // Evaluated now with the points flag still false; loadIntegral calls it again after the
        // points check.
        updateConfirmButton();
        payTypeDialog.setContentView(payView);
        payTypeDialog.show();
    }

    //更新确认支付按钮可点性
    private void updateConfirmButton() {
        confirmPayButton.setEnabled(balanceEnabled || integralEnabled || channelTypes.contains("3"));
    }

    /**
     * payTypeFlag 0 is third-party, 1 balance, 2 points; for 1 and 2 the whole payPrice goes into
     * the matching fee field. The pay button stays disabled and a non-cancelable progress dialog
     * stays up until either callback runs.
     */
    private void submitPay(int payTypeFlag) {
        CashierCreateRequest cashierCreateRequest = new CashierCreateRequest();
        cashierCreateRequest.setMallId(mallId);
        cashierCreateRequest.setMemberId(memberId);
        cashierCreateRequest.setPayPrice(payPrice);
        cashierCreateRequest.setTitle(bundle.getString("cashierName"));
        cashierCreateRequest.setTotalPrice(totalPrice);
        // The no-discount amount is sent only while the toggle is on. The field is reset to 0
        // whenever the no-discount input is empty or the toggle is off.
        if (noPreferential && noDiscountAmount != 0) {
            cashierCreateRequest.setNoDiscountAmount(noDiscountAmount); //非优惠商品金额
        }
        if (payTypeFlag == 1) {
            //余额支付
            cashierCreateRequest.setBalanceFee(payPrice);
        }
        if (payTypeFlag == 2) {
            //积分支付
            cashierCreateRequest.setIntegralFee(payPrice);
        }
        payButton.setEnabled(false);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(StringIds.start_pay_waiting));
        progressDialog.setCancelable(false);
        progressDialog.show();
        CommonApiManager.getInstance().createMallCashierOrder(cashierCreateRequest, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object model) {
                handleCreateResult((CashierCreateInfo) model);
            }

            public void handleCreateResult(CashierCreateInfo cashierCreateInfo) {
                payButton.setEnabled(true);
                progressDialog.dismiss();
                // Flag 0 continues in PayActivity; flags 1 and 2 are already paid, so the stored
                // user info is refreshed and the success screen replaces this one.
                if (payTypeFlag == 0) {
                    //第三方支付，跳去支付界面
                    openPayActivity(cashierCreateInfo);
                } else if (payTypeFlag == 1 || payTypeFlag == 2) {
                    //余额支付,积分支付
                    ToastUtils2.showToast(CashierInputActivity.this, getString(StringIds.activity_pay_success));
                    refreshUserInfo();
                    startActivity(new Intent(CashierInputActivity.this, PaySuccessActivity.class));
                    finish();
                }
            }

            @Override
            public void onFail(Throwable error) {
                payButton.setEnabled(true);
                progressDialog.dismiss();
                // Failure re-enables the pay button; the error message is shown only when the
                // network is up.
                if (isNetworkAvailable()) {
                    ToastUtils2.showToast(CashierInputActivity.this, error.getMessage());
                }
            }
        });
    }

    //第三方支付，跳去支付界面
    private void openPayActivity(CashierCreateInfo info) {
        // With a null result nothing opens, and the screen stays as it is.
        if (info != null) {
            Intent intent = new Intent(CashierInputActivity.this, PayActivity.class);
            intent.putExtra("orderId", String.valueOf(info.getId()));
            intent.putExtra("mall_id", info.getMallId());
            intent.putExtra("bilNum", info.getBillNum());
            intent.putExtra("order_price", info.getPayPrice());
            intent.putExtra("order_subject", info.getMallName());
            intent.putExtra("balance", info.getBalanceFee());
            intent.putExtra("payType", 8);
            // payTypes is passed as an empty list when none were loaded.
            intent.putExtra("payTypes", payTypes == null ? new ArrayList() : payTypes);
            startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the pay screen counts as paid; any other result leaves this screen
        // open for another try.
        if (resultCode == RESULT_OK) {
            ToastUtils2.showToast(CashierInputActivity.this, getString(StringIds.activity_pay_success));
            startActivity(new Intent(CashierInputActivity.this, PaySuccessActivity.class));
            finish();
        }
    }


    /**
     * Asks the server for the member's points and the points-per-money proportion, then enables
     * the points row if they cover payPrice.
     */
    private void loadIntegral() {

        CommonApiManager.getInstance().getMemberIntegral(memberId, new ApiCallbacks.ApiCallback() {

            @Override
            public void onSuccess(Object model) {
                handleIntegralBody((ResponseBody) model);
            }

            public void handleIntegralBody(ResponseBody responseBody) {
                try {
                    JSONObject responseObj = new JSONObject(new String(responseBody.bytes()));
                    long memberIntegral = responseObj.getLong("integral");
                    double proportion = responseObj.getDouble("proportion");
                    ToastUtils2.logDebug("mMaxMoney======" + memberIntegral);
                    if (memberIntegral <= 0) {
                        integralText.setText(getString(StringIds.cashier_integral_less));
                        return;
                    }
                    // Truncated to a whole number, e.g. 1000 points at proportion 10.0 gives 100,
                    // which must be at least payPrice to enable points.
                    maxIntegralAmount = (long) (memberIntegral / proportion);
                    if (maxIntegralAmount >= payPrice) {
                        integralEnabled = true;
                        integralText.setTextColor(getResources().getColor(ColorIds.r_color_major));
                        setPayIconTint(integralCheck, true);
                        integralLayout.setOnClickListener(payTypeClickListener);
                    } else {
                        integralText.setText(getString(StringIds.cashier_integral_less));
                    }
                } catch (Exception e) {
                }
                updateConfirmButton();
            }

            @Override
            public void onFail(Throwable error) {

            }
        });
    }

    /**
     * Fetches fresh member data after a balance or points payment so a later showPayTypeDialog
     * reads the new balance. Failures are ignored.
     */
    private void refreshUserInfo() {
        String memberIdValue = com.ixdelin.mobile.module.common.utils.UserManager.getInstance().getMemberId(this);
        if (TextUtils.isEmpty(memberIdValue)) {
            return;
        }

        CommonApiManager.getInstance().getMemberInfo(memberIdValue, new ApiCallbacks.ApiCallback() {

            @Override
            public void onSuccess(Object model) {
                handleSessionBody((ResponseBody) model);
            }

            public void handleSessionBody(ResponseBody responseBody) {
                try {
                    JSONObject responseObj = new JSONObject(new String(responseBody.bytes()));
                    // The member-info response lacks the current session token, so it is copied in
                    // before saving, keeping the session in the stored user info.
                    responseObj.put("sessionToken", UserManager.getInstance().getSessionToken(CashierInputActivity.this));
                    UserManager.getInstance().saveUserInfo(CashierInputActivity.this, responseObj);
                } catch (Exception e) {
                }
            }

            @Override
            public void onFail(Throwable error) {

            }
        });
    }

    /**
     * Uses a mutated copy of the normal pay icon so the tint applies only to this view; highlight
     * uses the major color, otherwise the disabled text color.
     */
    private void setPayIconTint(ImageView view, boolean highlight) {
        Drawable drawable = getResources().getDrawable(DrawableIds.ic_pay_normal).mutate();
        if (highlight) {
            drawable.setColorFilter(getResources().getColor(ColorIds.r_color_major), PorterDuff.Mode.SRC_ATOP);
        } else {
            drawable.setColorFilter(getResources().getColor(ColorIds.unable_text_color), PorterDuff.Mode.SRC_ATOP);
        }
        view.setImageDrawable(drawable);
    }

}
