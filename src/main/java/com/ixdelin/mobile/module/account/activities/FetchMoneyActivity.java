/*
 * Builds a withdrawal form whose fields depend on the payout type. Type 0 shows a spinner filled
 * by loadCards; other types show free account and name inputs. submit checks the amount against
 * the balance read from UserManager at start, then takes account and name from the chosen card or
 * the inputs. It sends withdraw with the type's apply code, disables confirm while the request
 * runs, and finishes on success.
 */
package com.ixdelin.mobile.module.account.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.account.R;
import com.ixdelin.mobile.module.account.api.AccountApi;
import com.ixdelin.mobile.module.account.models.BankCardInfo;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * Asks for a withdrawal of the member's balance, paid out (extra "type") to one of his bank cards
 * (0), to Alipay (1) or to WeChat (2). The amount must be above 0 and within the balance; the
 * request then waits for review.
 */
public class FetchMoneyActivity extends AccountBaseActivity {
    /**
     * Apply codes sent to the server, indexed by the type extra, so type must be 0, 1 or 2.
     */
    private static final String[] APPLY_TYPES = {"01", "02", "03"};
    /**
     * Cards are kept in the same order as the spinner's names, so a spinner position indexes this
     * list directly.
     */
    private final List<BankCardInfo> cards = new ArrayList<>();
    private int type;
    private long balance;
    private Spinner cardSpinner;
    private EditText accountInput;
    private EditText nameInput;
    private EditText amountInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_fetch_money);
        // Without the extra, type is 0, the bank-card path.
        type = getIntent().getIntExtra("type", 0);
        Object held = UserManager.getInstance().getValue(this, "balance");
        // A missing or non-numeric stored balance counts as 0, which makes every amount fail the
        // check in submit.
        balance = held instanceof Number ? ((Number) held).longValue() : 0;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.maccount_withdraw);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.fetch_money_balance)).setText(getString(R.string.maccount_fetch_money_balance, DensityUtils.formatMoney(balance)));
        cardSpinner = (Spinner) findViewById(R.id.fetch_money_card);
        accountInput = (EditText) findViewById(R.id.fetch_money_account);
        nameInput = (EditText) findViewById(R.id.fetch_money_name);
        amountInput = (EditText) findViewById(R.id.fetch_money_amount);
        if (type == 0) {
            cardSpinner.setVisibility(View.VISIBLE);
            loadCards();
        } else {
            accountInput.setVisibility(View.VISIBLE);
            nameInput.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.fetch_money_confirm).setOnClickListener(v -> submit());
    }

    private void loadCards() {
        AccountApi.getInstance().loadBankCards(UserManager.getInstance().getUserId(this), new ApiCallbacks.ApiCallback<MaxResponse<BankCardInfo>>() {
            @Override
            public void onSuccess(MaxResponse<BankCardInfo> response) {
                List<String> names = new ArrayList<>();
                for (BankCardInfo card : response.getResults()) {
                    String no = card.getBankcard() == null ? "" : card.getBankcard();
                    cards.add(card);
                    // The label keeps only the last four digits: "6222021234567890" shows "*7890",
                    // a number shorter than four digits shows whole, and no number shows just "*".
                    names.add(card.getBankName() + " *" + no.substring(Math.max(0, no.length() - 4)));
                }
                cardSpinner.setAdapter(new ArrayAdapter<>(FetchMoneyActivity.this, android.R.layout.simple_spinner_dropdown_item, names));
            }

            @Override
            public void onFail(Throwable error) {
                ToastUtils2.showError(FetchMoneyActivity.this, error);
            }
        });
    }

    private void submit() {
        long amount = DensityUtils.parseCents(amountInput.getText().toString());
        // The amount is compared with balance in the same unit. Zero, a negative amount or one
        // above the balance is refused before any request.
        if (amount <= 0 || amount > balance) {
            ToastUtils2.showToast(this, R.string.maccount_fetch_money_amount_invalid);
            return;
        }
        String account;
        String name;
        if (type == 0) {
            int position = cardSpinner.getSelectedItemPosition();
            // An empty or not yet loaded spinner gives no card; the empty check below then shows
            // the fill-account toast.
            BankCardInfo card = position < 0 || position >= cards.size() ? null : cards.get(position);
            account = card == null ? null : card.getBankcard();
            name = card == null ? null : card.getName();
        } else {
            // Manual entries are trimmed, so whitespace alone counts as empty.
            account = accountInput.getText().toString().trim();
            name = nameInput.getText().toString().trim();
        }
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(name)) {
            ToastUtils2.showToast(this, R.string.maccount_fetch_money_fill_account);
            return;
        }
        // Disabling confirm keeps a second tap from sending a duplicate withdrawal while this one
        // is pending.
        findViewById(R.id.fetch_money_confirm).setEnabled(false);
        AccountApi.getInstance().withdraw(amount, APPLY_TYPES[type], account, name, new ApiCallbacks.ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody response) {
                ToastUtils2.showToast(FetchMoneyActivity.this, R.string.maccount_fetch_money_done);
                finish();
            }

            @Override
            public void onFail(Throwable error) {
                // Confirm is re-enabled only here; on success the screen finishes instead.
                findViewById(R.id.fetch_money_confirm).setEnabled(true);
                ToastUtils2.showError(FetchMoneyActivity.this, error);
            }
        });
    }
}
