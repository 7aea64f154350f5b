/*
 * Lets a logged-in member who is not a visitor enter an amount, either typed or picked from a grid
 * of quick amounts, optionally exclude part of it from the discount, and pay it. Every edit runs
 * updatePriceDisplay, which derives totalPrice, noDiscountAmount and payPrice and shows the price
 * to pay. submitPayment checks those fields, then either creates a third-party order at once or
 * opens a bottom sheet offering balance, points and third-party payment. createCashierOrder sends
 * the order. Third-party payment continues in PayActivity, while balance and points payments
 * finish here after the cached user info is refreshed.
 */
package com.ixdelin.mobile.module.cashier.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ixdelin.mobile.module.cashier.R;
import com.ixdelin.mobile.module.cashier.api.CashierApiManager;
import com.ixdelin.mobile.module.cashier.adapters.FastCashierMoneyAdapter;
import com.ixdelin.mobile.module.cashier.models.FastCashierMoney;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.listeners.ItemClickListener;
import com.ixdelin.mobile.module.common.listeners.SimpleTextWatcher;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.CashierCreateInfo;
import com.ixdelin.mobile.module.common.models.CashierCreateRequest;
import com.ixdelin.mobile.module.common.models.MaxResponse;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CashierInputActivity extends BaseCashierActivity {


    private LinearLayout inputLayout;
    private EditText moneyInput;
    private TextView saleInfoText;
    private RecyclerView recyclerView;
    private Button payButton;

    private List<FastCashierMoney> fastMoneyList = new ArrayList<>();
    private FastCashierMoneyAdapter moneyAdapter;

    /**
     * Set to false just before a quick-amount tile writes into moneyInput, so that the watcher
     * keeps that tile selected instead of clearing the selection. The watcher then sets it back to
     * true, so any later typing clears the tile highlight.
     */
    private boolean ignoreTextChange = true;
    /**
     * Tracks whether the "no preferential" part is shown. While it is false, any text left in
     * noPreferentialInput is ignored by the price calculation.
     */
    private boolean noPreferentialChecked = false;
    private ImageView noPreferentialIcon;

    private RelativeLayout noPreferentialLayout;
    private EditText noPreferentialInput;
    /**
     * The excluded amount in hundredths, capped at totalPrice. createCashierOrder sends it only
     * when the option is checked and the value is nonzero.
     */
    private long noDiscountAmount;

    private Bundle extras;
    private String memberId;
    /**
     * Channel codes as the sheet uses them: "1" is points, "2" is balance and "3" is third-party
     * payment.
     */
    private ArrayList<String> channelTypes;
    private ArrayList<String> payTypes;
    /**
     * Held as text and parsed in every updatePriceDisplay call; a null value means no discount and
     * is shown as 0%.
     */
    private String discountRatio; //折扣

    private BottomSheetDialog payTypeSheet;
    private RelativeLayout integralPayLayout;
    private TextView integralText;
    private Button confirmPayButton;

    private ImageView balanceIcon;
    private ImageView integralIcon;

    /**
     * Set again each time the sheet opens. Together with the presence of channel "3", these decide
     * whether the confirm button is enabled.
     */
    private boolean canBalancePay;
    private boolean canIntegralPay;
    private long balance;
    private long integral;
    /**
     * The most that the member's points can cover, in the same units as payPrice. It is set only
     * after loadIntegralInfo succeeds.
     */
    private long mMaxIntegralMoney;

    /**
     * Amounts in hundredths of the displayed unit: payPriceText shows payPrice divided by 100.
     * payPrice is the amount actually charged; totalPrice is the full entered amount.
     */
    private long payPrice;
    private long totalPrice;
    private String payPriceText;

    private double discountValue = 0d; //折扣值

    private int selectedPayType = -1;// -1 未选择 0-第三方支付 1-余额 2-积分

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcashier_activity_cashier_input);
        extras = getIntent().getExtras();

        // Without a cashier id, no order could be created later, so the screen closes at once.
        if (extras == null || !extras.containsKey("cashierId")) {
            // cashier id is necessary
            finish();
            return;
        }

        memberId = UserManager.getInstance().getUserId(this);
        // A missing user id or a visitor session ends the screen before any views are bound.
        if (memberId == null || UserManager.getInstance().isVisitor(this)) {
            finish();
            return;
        }

        channelTypes = extras.getStringArrayList("channelTypes");//支付渠道
        ArrayList<String> paymentTypes = extras.getStringArrayList("paymentTypes");//1-手动输入模式 2-单笔快捷模式
        payTypes = extras.getStringArrayList("payTypes");

        initToolbar();
        inputLayout = findViewById(R.id.ll_input_layout);
        moneyInput = findViewById(R.id.et_money);
        saleInfoText = findViewById(R.id.tv_sale_info);
        recyclerView = findViewById(R.id.recycler_view);
        payButton = findViewById(R.id.btn_pay);
        noPreferentialIcon = findViewById(R.id.iv_show_no_preferential);
        noPreferentialLayout = findViewById(R.id.layout_no_preferential);
        noPreferentialInput = findViewById(R.id.etv_money_no_preferential);
        noPreferentialIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each toggle clears the excluded amount. Unchecking therefore also removes its
                // effect, since the watcher on that field recalculates the price.
                if (!noPreferentialChecked) {
                    noPreferentialIcon.setImageResource(R.mipmap.ic_order_successed);
                    noPreferentialLayout.setVisibility(View.VISIBLE);
                    noPreferentialInput.setText("");
                    noPreferentialChecked = true;
                } else {
                    noPreferentialIcon.setImageResource(R.drawable.bg_circle_normal);
                    noPreferentialLayout.setVisibility(View.GONE);
                    noPreferentialInput.setText("");
                    noPreferentialChecked = false;
                }
            }
        });

        recyclerView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
        moneyAdapter = new FastCashierMoneyAdapter(fastMoneyList);
        moneyAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The formatted amount is stripped to a plain number the watcher accepts; for
                // example, "1,200.00" becomes "1200".
                String money = PriceFormatter.format(fastMoneyList.get(position).getAmount());
                if (money.endsWith(".00")) {
                    money = money.replace(".00", "");
                }
                if (money.contains(",")) {
                    money = money.replace(",", "");
                }
                // Clearing the flag before setText tells the watcher that this change came from a
                // tile, so the tile stays highlighted.
                ignoreTextChange = false;
                moneyInput.setText(money);
                moneyInput.setSelection(money.length());
            }
        });
        recyclerView.setAdapter(moneyAdapter);

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPayment();
            }
        });

        moneyInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // Cuts the text to two decimal places. For "12.345" the dot is at index 2, and 6 -
                // 1 - 2 = 3 is more than 2, so the text becomes "12.34". The setText call runs
                // this watcher again on the shorter text.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        moneyInput.setText(s);
                        moneyInput.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0.", and the cursor is placed after it.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    moneyInput.setText(s);
                    moneyInput.setSelection(2);
                }

                // A leading zero may only be followed by a dot, so typing "05" leaves just "0".
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        moneyInput.setText(s.subSequence(0, 1));
                        moneyInput.setSelection(1);
                    }
                }
                // A user edit clears the tile selection. A tile-driven edit only resets the flag,
                // so the next edit is treated as a user edit.
                if (ignoreTextChange) {
                    moneyAdapter.setSelectedPosition(-1);
                } else {
                    ignoreTextChange = true;
                }
                updatePriceDisplay();
            }
        });

        moneyInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitPayment();
                    return true;
                }

                return false;
            }
        });

        noPreferentialInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        noPreferentialInput.setText(s);
                        noPreferentialInput.setSelection(s.length());
                    }
                }
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    noPreferentialInput.setText(s);
                    noPreferentialInput.setSelection(2);
                }

                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        noPreferentialInput.setText(s.subSequence(0, 1));
                        noPreferentialInput.setSelection(1);
                    }
                }
                updatePriceDisplay();
            }
        });

        noPreferentialInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitPayment();
                    return true;
                }

                return false;
            }
        });

        // Input mode "1" shows the typed-amount field and mode "2" shows the quick-amount grid.
        // The grid's amounts are fetched only when that mode is present. With no modes at all, the
        // grid is hidden and the input field keeps its layout default.
        if (paymentTypes != null && paymentTypes.size() > 0) {
            if (paymentTypes.contains("1")) {
                inputLayout.setVisibility(View.VISIBLE);
            } else {
                inputLayout.setVisibility(View.GONE);
            }

            if (paymentTypes.contains("2")) {
                recyclerView.setVisibility(View.VISIBLE);
                loadFastMoneyList();
            } else {
                recyclerView.setVisibility(View.GONE);
            }
        } else {
            recyclerView.setVisibility(View.GONE);
        }
        // Read after all listeners are attached. The first updatePriceDisplay call then shows the
        // discount even though no amount has been entered yet.
        discountRatio = extras.getString("discountRatio", null);
        updatePriceDisplay();
    }

    private void loadFastMoneyList() {
        CashierApiManager.getInstance().fetchFastCashierMoneyList(new ApiCallbacks.ApiCallback<MaxResponse<FastCashierMoney>>() {
            @Override
            public void onSuccess(MaxResponse<FastCashierMoney> response) {
                // Clearing before adding replaces the list with the newest results. A null
                // response leaves the grid empty, and a failure leaves it as it was.
                fastMoneyList.clear();
                if (response != null && response.getResults() != null) {
                    fastMoneyList.addAll(response.getResults());
                }
                moneyAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Throwable e) {
            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText(getString(R.string.fragment_cashier_input_pay));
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
     * Recomputes every price field from the two inputs and the discount, then rebuilds the summary
     * line. The order code and the payment sheet read payPrice, totalPrice, noDiscountAmount and
     * payPriceText as left here, so this must run after each input change.
     */
    private void updatePriceDisplay() {
        String money = moneyInput.getText().toString().trim();
        String discountString;

        if (discountRatio != null) {
            discountValue = Double.valueOf(discountRatio);
            discountString = getString(R.string.mcashier_order_pay_input_discount) + discountRatio + "%,";
        } else {
            discountString = getString(R.string.mcashier_order_pay_input_discount) + "0%,";
        }

        // With no amount entered, only the text is reset to "0.00". totalPrice and payPrice keep
        // their last values, but submitPayment rejects an empty input before it reads them.
        if (TextUtils.isEmpty(money)) {
            payPriceText = "0.00";
        } else {
            totalPrice = DensityUtils.parseCents(money);//总价
            String noDiscountMoney = noPreferentialInput.getText().toString().trim();
            if (!noPreferentialChecked || TextUtils.isEmpty(noDiscountMoney)) {
                //如果没有勾选不参与优惠
                noDiscountAmount = 0;
                // Example with a 20% discount: 1000 in hundredths becomes 800, shown as "8.0",
                // because the text comes from the double 800 / 100. Without a discount, the typed
                // text is shown unchanged.
                if (discountValue > 0) {
                    //如果有打折，就用折后价格
                    payPrice = discounted(totalPrice);//折后价格
                    double aidePay = (double) payPrice;
                    payPriceText = String.valueOf(aidePay / 100d);

                } else {
                    //如果没有打折，就用原来的价格
                    payPrice = totalPrice;
                    payPriceText = money;
                }
            } else {
                // This local shadows the field; the field is assigned only after the value is
                // capped.
                long noDiscountAmount = DensityUtils.parseCents(noDiscountMoney);//不打折价格
                // An excluded amount larger than the total is capped at the total. The discounted
                // part is then discounted(0) = 0, and payPrice equals totalPrice.
                if (noDiscountAmount >= totalPrice) {
                    noDiscountAmount = totalPrice;
                }
                this.noDiscountAmount = noDiscountAmount;

                // Only the part that is not excluded is discounted. For example, with a total of
                // 10000, 2000 excluded and a 10% discount: discounted(8000) = 7200, and payPrice =
                // 7200 + 2000 = 9200.
                if (discountValue > 0) {
                    //如果有打折，就用折后价格
                    long formerDisPrice = discounted(totalPrice - noDiscountAmount);//折前后价格
                    payPrice = formerDisPrice + noDiscountAmount;
                    ToastUtils2.log("payprice--->" + payPrice);
                    double aidePay = (double) payPrice;
                    payPriceText = String.valueOf(aidePay / 100d);
                } else {
                    //如果没有打折, 原来的价格
                    payPrice = totalPrice;
                    payPriceText = money;
                }
            }
        }

        String salePriceText = String.format(getString(R.string.mcashier_order_pay_input_real_pay), payPriceText);

        // Highlight the real pay value
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        spannable.append(discountString + salePriceText);
        // The highlight runs from four characters into the real-pay text up to, but not including,
        // its last character.
        int fontStartPos = discountString.length() + 4;
        int fontEndPos = discountString.length() + salePriceText.length() - 1;
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_high_light)),
                fontStartPos, fontEndPos, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        saleInfoText.setText(spannable);
    }

    /** The cents left after the discount, floored to whole cents in decimal, not in binary. */
    private long discounted(long cents) {
        // BigDecimal keeps the multiplication exact, and FLOOR then drops any part of a hundredth.
        // For example, 999 at a 15% discount gives 999 * 85 / 100 = 849.15, which floors to 849.
        // Here discountValue is the percentage removed, not the percentage kept.
        return BigDecimal.valueOf(cents).multiply(BigDecimal.valueOf(100d).subtract(BigDecimal.valueOf(discountValue))).divide(BigDecimal.valueOf(100)).setScale(0, RoundingMode.FLOOR).longValue();
    }

    private void submitPayment() {
        // The keyboard is hidden first, so the toast or the bottom sheet that follows is not
        // covered.
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
        String money = moneyInput.getText().toString().trim();
        if (TextUtils.isEmpty(money)) {
            ToastUtils2.showToast(this, R.string.mcashier_order_pay_input_pay_money);
            return;
        }
        // These literal zero forms are caught before the computed prices are checked. The next
        // check also catches other inputs whose value comes to zero.
        if (money.equals("0") || money.equals("0.0") || money.equals("0.00")) {
            ToastUtils2.showToast(this, R.string.mcashier_order_pay_input_ok_pay_money);
            return;
        }

        if (totalPrice == 0 || payPrice == 0) {
            ToastUtils2.showToast(this, R.string.mcashier_order_pay_input_ok_pay_money);
            return;
        }
        if (channelTypes == null || channelTypes.isEmpty()) {
            ToastUtils2.showToast(this, R.string.server_error_no_pay_module);
            return;
        }

        // When third-party payment is the only channel, there is nothing to choose, so the order
        // is created directly with type 0.
        if (channelTypes.size() == 1 && channelTypes.contains("3")) {
            createCashierOrder(0);
        } else {
            showPayTypeSheet();
        }
    }

    private void showPayTypeSheet() {
        // Each opening builds a fresh sheet and clears the previous choice, so the confirm button
        // cannot submit a stale pay type.
        selectedPayType = -1;
        payTypeSheet = new BottomSheetDialog(this);
        View contentView = View.inflate(this, R.layout.mcashier_view_pay_type, null);
        TextView moneyText = contentView.findViewById(R.id.tv_money);
        RelativeLayout balancePayLayout = contentView.findViewById(R.id.rl_balance_pay);
        integralPayLayout = contentView.findViewById(R.id.rl_integral_pay);
        RelativeLayout thirdPayLayout = contentView.findViewById(R.id.rl_third_pay);
        TextView balanceText = contentView.findViewById(R.id.tv_balance);
        integralText = contentView.findViewById(R.id.tv_integral);
        confirmPayButton = contentView.findViewById(R.id.btn_confirm_pay);
        balanceIcon = contentView.findViewById(R.id.iv_balance);
        integralIcon = contentView.findViewById(R.id.iv_integral);

        balanceIcon.setImageResource(R.mipmap.ic_pay_normal);
        integralIcon.setImageResource(R.mipmap.ic_pay_normal);

        moneyText.setText(getString(R.string.money_unit) + payPriceText);
        setPayIconChecked(balanceIcon, false);
        setPayIconChecked(integralIcon, false);

        canBalancePay = false;
        canIntegralPay = false;

        JSONObject userInfo = UserManager.getInstance().getUserInfo(this);

        if (userInfo != null) {

            try {
                // Balance and points come from the cached user info. If either key is missing,
                // getLong throws, the rest of this setup is skipped and both flags stay false.
                balance = userInfo.getLong("balance");
                integral = userInfo.getLong("integral");
                if (channelTypes.contains("2")) {
                    // The balance row becomes clickable only if the balance covers the whole
                    // payPrice. Otherwise it stays visible, shows the shortage text and is greyed
                    // out.
                    if (balance <= 0 || balance < payPrice) {
                        balanceText.setText(getString(R.string.cashier_balance_less));
                        balanceText.setTextColor(getResources().getColor(R.color.unable_text_color));
                    } else {
                        balancePayLayout.setOnClickListener(payTypeClickListener);
                        setPayIconChecked(balanceIcon, true);
                        canBalancePay = true;
                    }
                } else {
                    balancePayLayout.setVisibility(View.GONE);
                }

                if (channelTypes.contains("1")) {//可以积分支付
                    // The points row starts greyed out and not clickable. loadIntegralInfo enables
                    // it later, and only if the converted points cover payPrice.
                    integralText.setTextColor(getResources().getColor(R.color.unable_text_color));
                    if (integral <= 0) {
                        integralText.setText(getString(R.string.cashier_integral_less));
                    } else {
                        loadIntegralInfo();
                    }
                } else {
                    integralPayLayout.setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (channelTypes.contains("3")) {//可以第三方支付
            thirdPayLayout.setOnClickListener(payTypeClickListener);
        } else {
            thirdPayLayout.setVisibility(View.GONE);
        }
        confirmPayButton.setOnClickListener(payTypeClickListener);

        // Called before the points request returns, so the button may start disabled.
        // loadIntegralInfo calls this again once it knows whether points can pay.
        updateConfirmButton();

        payTypeSheet.setContentView(contentView);
        payTypeSheet.show();
    }

    private void updateConfirmButton() {
        confirmPayButton.setEnabled(canBalancePay || canIntegralPay || channelTypes.contains("3"));
    }

    private View.OnClickListener payTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // mutate() gives this drawable its own state, so the highlight tint does not change
            // other uses of the same resource.
            Drawable checkDrawable = getResources().getDrawable(R.mipmap.ic_pay_selected).mutate();
            checkDrawable.setColorFilter(getResources().getColor(R.color.text_color_high_light), PorterDuff.Mode.SRC_ATOP);

            // The available rows are first repainted as unselected-but-available, and then only
            // the tapped row gets the highlight. This keeps a single row marked as selected.
            if (balance > 0 && balance >= payPrice) {
                setPayIconChecked(balanceIcon, true);
            }

            if (integral > 0 && mMaxIntegralMoney >= payPrice) {
                setPayIconChecked(integralIcon, true);
            }

            int id = view.getId();
            if (id == R.id.rl_balance_pay) {
                balanceIcon.setImageDrawable(checkDrawable);
                selectedPayType = 1;
            } else if (id == R.id.rl_integral_pay) {
                integralIcon.setImageDrawable(checkDrawable);
                selectedPayType = 2;
            } else if (id == R.id.rl_third_pay) {
                // Tapping the third-party row does not wait for confirmation; it closes the sheet
                // and creates the order with type 0.
                payTypeSheet.dismiss();
                createCashierOrder(0);
            } else if (id == R.id.btn_confirm_pay) {
                // Confirm only applies a balance or points choice. Without one it shows a prompt
                // and leaves the sheet open.
                if (selectedPayType == -1) {
                    ToastUtils2.showToast(CashierInputActivity.this, getString(R.string.activity_order_confirm_no_pay_chose));
                    return;
                }
                payTypeSheet.dismiss();
                createCashierOrder(selectedPayType);
            }
        }
    };

    private ProgressDialog progressDialog;

    private void createCashierOrder(final int payType) {
        CashierCreateRequest request = new CashierCreateRequest();
        request.setCashierId(extras.getString("cashierId"));

        request.setMemberId(memberId);
        request.setPayPrice(payPrice);
        request.setTitle(extras.getString("cashierName"));
        request.setTotalPrice(totalPrice);
        // The excluded amount is sent only when the option is checked and nonzero. Otherwise the
        // request leaves it unset.
        if (noPreferentialChecked && noDiscountAmount != 0) {
            request.setNoDiscountAmount(noDiscountAmount);
        }

        // Balance and points each pay the whole payPrice; there is no split between the two. Type
        // 0 sets neither fee.
        if (payType == 1) {
            request.setBalanceFee(payPrice);
        } else if (payType == 2) {
            request.setIntegralFee(payPrice);
        }

        // The pay button is disabled and a dialog that cannot be cancelled is shown until the
        // callback runs. This blocks a second submission while the request is pending.
        payButton.setEnabled(false);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.start_pay_waiting));
        progressDialog.setCancelable(false);
        progressDialog.show();
        CommonApiManager.getInstance().createCashierOrder(request, new ApiCallbacks.ApiCallback<CashierCreateInfo>() {
            @Override
            public void onSuccess(CashierCreateInfo cashierCreateInfo) {
                payButton.setEnabled(true);
                progressDialog.dismiss();
                // Type 0 still needs payment in PayActivity. For types 1 and 2 the order is
                // already paid, so the cached user info is reloaded to pick up the new balance or
                // points, and the screen closes.
                if (payType == 0) {
                    startPayActivity(cashierCreateInfo);
                } else if (payType == 1
                        || payType == 2) {

                    ToastUtils2.showToast(CashierInputActivity.this, getString(R.string.activity_pay_success));
                    refreshSessionInfo();
                    finish();
                }
            }

            @Override
            public void onFail(Throwable e) {
                payButton.setEnabled(true);
                progressDialog.dismiss();
                ToastUtils2.showToast(CashierInputActivity.this, e.getMessage());
            }
        });
    }


    private void refreshSessionInfo() {
        String userId = UserManager.getInstance().getUserId(this);
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        // The cached session token is written into the fetched user JSON before saving, so saving
        // it does not leave the stored user info without a token. Any parse or save error is
        // ignored.
        CommonApiManager.getInstance().loadUser(userId, new ApiCallbacks.ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody.bytes()));
                    jsonObject.put("sessionToken", UserManager.getInstance().getSessionToken(CashierInputActivity.this));
                    UserManager.getInstance().saveUserInfo(CashierInputActivity.this, jsonObject);
                } catch (Exception e) {
                    // Do nothing
                }
            }

            @Override
            public void onFail(Throwable e) {
            }
        });

    }

    private void startPayActivity(CashierCreateInfo ticketInfo) {
        Intent intent = new Intent(CashierInputActivity.this, PayActivity.class);
        intent.putExtra("orderId", String.valueOf(ticketInfo.getId()));
        intent.putExtra("bilNum", ticketInfo.getBillNum());
        intent.putExtra("order_price", ticketInfo.getPayPrice());
        intent.putExtra("order_subject", ticketInfo.getCashierName());
        // The extra "payType" is always 3 here, unlike the 0–2 values of selectedPayType. The
        // pay-type list falls back to an empty list, so PayActivity never receives null for it.
        intent.putExtra("payType", 3);
        intent.putExtra("payTypes", payTypes == null ? new ArrayList<String>() : payTypes);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK closes this screen. Any other result leaves the member on the input
        // screen.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    //查询积分余额
    private void loadIntegralInfo() {
        CommonApiManager.getInstance().loadIntegralAndSetting(memberId, new ApiCallbacks.ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                long mMaxMoney;
                double proportion;
                try {
                    JSONObject object = new JSONObject(new String(responseBody.bytes()));
                    // mMaxMoney is the point count returned by the server, not yet an amount of
                    // money.
                    mMaxMoney = object.getLong("integral");
                    proportion = object.getDouble("proportion");
                    ToastUtils2.debugLog("mMaxMoney======" + mMaxMoney);
                    // With no points, the row keeps its greyed-out state and shortage text, and
                    // the button is not updated again.
                    if (mMaxMoney <= 0) {
                        integralText.setText(getString(R.string.cashier_integral_less));
                        return;
                    }
                } catch (Exception e) {
                    updateConfirmButton();
                    return;
                }
                // Converts points to the payPrice units by dividing by the proportion and dropping
                // any fraction. For example, 5000 points at a proportion of 100 gives 50.
                mMaxIntegralMoney = (long) (mMaxMoney / proportion);
                try {
                    // As with balance, points must cover the whole payPrice before the row becomes
                    // selectable and canIntegralPay is set.
                    if (mMaxIntegralMoney >= payPrice) {
                        //积分可以抵扣
                        canIntegralPay = true;
                        integralText.setTextColor(getResources().getColor(R.color.r_color_major));
                        setPayIconChecked(integralIcon, true);
                        integralPayLayout.setOnClickListener(payTypeClickListener);
                    } else {
                        //积分不可以抵扣
                        integralText.setText(getString(R.string.cashier_integral_less));
                    }
                } catch (Exception e) {
                    // Do nothing
                }
                updateConfirmButton();
            }

            @Override
            public void onFail(Throwable e) {
            }
        });
    }

    private void setPayIconChecked(ImageView payIcon, boolean availablePay) {
        // Each call tints a fresh, mutated copy of the normal icon: the major color for an option
        // that can pay, and the disabled text color for one that cannot.
        Drawable drawable = getResources().getDrawable(R.mipmap.ic_pay_normal).mutate();
        if (availablePay) {
            drawable.setColorFilter(getResources().getColor(R.color.r_color_major), PorterDuff.Mode.SRC_ATOP);
        } else {
            drawable.setColorFilter(getResources().getColor(R.color.unable_text_color), PorterDuff.Mode.SRC_ATOP);
        }
        payIcon.setImageDrawable(drawable);
    }
}
