/*
 * Lets the signed-in user add a bank card. On creation it starts two requests, one for the bank
 * list and one for whether a branch must be entered, and then wires the form. The bank picker
 * opens only after the bank list has arrived. The branch row is shown or hidden when the
 * requirement response comes back, and the same flag decides whether an empty branch blocks
 * submission. On confirm, the input is checked, the card is posted, and on success a BankCardInfo
 * is returned as the activity result before the screen closes; it is built from the typed values
 * plus the id the server returns.
 */
package com.ixdelin.mobile.module.account.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.account.R;
import com.ixdelin.mobile.module.account.api.AccountApi;
import com.ixdelin.mobile.module.account.models.Bank;
import com.ixdelin.mobile.module.account.models.BankCardInfo;
import com.ixdelin.mobile.module.common.api.ApiCallbacks.ApiCallback;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class AddCardActivity extends AccountBaseActivity {

    /**
     * Filled asynchronously by loadBankList. It stays null if that request fails or returns a zero
     * count, and in that case tapping the bank field does nothing.
     */
    private String[] bankNames;
    private View progressArea;
    private String userId;
    private EditText nameInput;
    private EditText cardNoInput;
    private EditText branchInput;
    private TextView bankText;
    private LinearLayout branchLayout;
    private View confirmButton;
    /**
     * Stays false until the requirement response arrives, so a submit made before then, or after a
     * failed request, does not require a branch.
     */
    private boolean branchNeeded;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_add_card);
        init();
    }

    /**
     * Both network calls start here and finish later; their callbacks write bankNames,
     * branchNeeded and the visibility of the branch row.
     */
    private void init() {
        loadBankList();
        setupToolbar();
        bindViews();
        loadBranchRequirement();
    }

    private void loadBranchRequirement() {
        AccountApi.getInstance().getBranchRequirement(new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                handleResponse((ResponseBody) response);
            }

            @Override
            public void onFail(Throwable t) {

            }

            public void handleResponse(ResponseBody response) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(response.bytes()));
                    // Whether the bank branch has to be entered
                    branchNeeded = jsonObject.optBoolean("isvalid");
                    // optBoolean yields false when "isvalid" is missing, which hides the branch
                    // row and makes the branch optional.
                    if (branchNeeded) {
                        branchLayout.setVisibility(View.VISIBLE);
                    } else {
                        branchLayout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void loadBankList() {
        AccountApi.getInstance().getBankList(new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                handleResponse((MaxResponse<Bank>) response);
            }

            @Override
            public void onFail(Throwable t) {

            }

            public void handleResponse(MaxResponse<Bank> response) {
                // The array is sized from getResults().size() rather than from getCount(), so each
                // name lines up with its result entry by index.
                if (response != null && response.getCount() > 0) {
                    bankNames = new String[response.getResults().size()];
                    for (int i = 0; i < bankNames.length; i++) {
                        bankNames[i] = response.getResults().get(i).getName();
                    }
                }
            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_add_card_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void bindViews() {
        progressArea = findViewById(R.id.progress_bar_area);
        userId = UserManager.getInstance().getUserId(AddCardActivity.this);
        nameInput = findViewById(R.id.add_card_name);
        cardNoInput = findViewById(R.id.add_card_no);
        branchInput = findViewById(R.id.branch);
        branchLayout = findViewById(R.id.add_card_branch);

        bankText = findViewById(R.id.add_card_bank);
        bankText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bankNames != null && bankNames.length > 0) {
                    // Passing -1 preselects nothing. Tapping entry i copies bankNames[i] into
                    // bankText, which is the value submission reads as the bank.
                    new AlertDialog.Builder(AddCardActivity.this)
                            .setSingleChoiceItems(bankNames, -1, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    bankText.setText(bankNames[which]);
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        });
        confirmButton = findViewById(R.id.add_card_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String no = cardNoInput.getText().toString();
                final String name = nameInput.getText().toString();
                final String bank = bankText.getText().toString();
                final String branch = branchInput.getText().toString();
                // The card number must be 15 to 20 characters, inclusive. For example, 16
                // characters pass, while 14 or 21 show the error. Only the length is checked here.
                if (no.length() > 20 || no.length() < 15) {
                    ToastUtils2.show(AddCardActivity.this, R.string.activity_add_card_no_error);
                    return;
                }
                // The branch counts only when branchNeeded is true; otherwise an empty branch
                // string is still sent along with the card.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(bank) || (branchNeeded && TextUtils.isEmpty(branch))) {
                    ToastUtils2.show(AddCardActivity.this, R.string.acc_activity_add_card_toast);
                    return;
                }
                submitCard(name, no, bank, branch);
            }
        });
    }

    private void submitCard(final String name, final String no, final String bank, final String branch) {
        // The progress area is shown and the button disabled so the card cannot be submitted twice
        // while a request is in flight. onFail and a failed parse re-enable the button.
        progressArea.setVisibility(View.VISIBLE);
        confirmButton.setEnabled(false);
        AccountApi.getInstance().addBankCard(userId, name, no, bank, branch, new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                handleResponse((ResponseBody) response);
            }

            @Override
            public void onFail(Throwable t) {
                ToastUtils2.show(AddCardActivity.this, R.string.activity_add_card_confirm_error);
                progressArea.setVisibility(View.GONE);
                confirmButton.setEnabled(true);
            }

            public void handleResponse(ResponseBody response) {
                try {
                    // Only "id" is read from the reply. optString gives an empty string when it is
                    // absent, so the returned card can carry an empty object id.
                    JSONObject jsonObject = new JSONObject(new String(response.bytes()));
                    String id = jsonObject.optString("id");
                    BankCardInfo info = new BankCardInfo();
                    info.setBankName(bank);
                    info.setName(name);
                    info.setBankcard(no);
                    info.setObjectId(id);
                    info.setBankBranch(branch);
                    // The caller receives the new card under "intent_key_card_info" with
                    // RESULT_OK.
                    setResult(RESULT_OK, new Intent().putExtra("intent_key_card_info", info));
                    finish();
                } catch (Exception e) {
                    // If the reply cannot be read, the button is re-enabled and the screen stays
                    // open. The progress area is hidden after the try block on both paths.
                    confirmButton.setEnabled(true);
                    e.printStackTrace();
                }
                progressArea.setVisibility(View.GONE);
            }
        });
    }
}
