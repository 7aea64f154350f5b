/*
 * Lets the user choose whether an order needs a receipt and, if so, fill in either a plain receipt
 * or one with extra company details, then returns the entries to the caller as a string array. An
 * optional "receipt" extra pre-fills the form: arrays of four or fewer entries are read as a plain
 * receipt, and longer arrays as the detailed form. The content-type choices come from the server
 * and are added as radio buttons whose ids are their list positions; the confirm handler uses
 * those ids to map the checked button back to a string. The selected states of the three mode
 * buttons hold the current mode, and confirm reads them to decide which fields to validate and
 * send.
 */
package com.ixdelin.mobile.module.business.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.business.models.Receipt;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import java.util.ArrayList;

public class ReceiptActivity extends BaseBusinessActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private Context context;

    private Button needButton;
    private Button noNeedButton;
    private Button addNeedButton;
    private RelativeLayout needInfoLayout;
    private LinearLayout addInfoLayout;
    private RelativeLayout headLayout;
    private RelativeLayout contentLayout;
    private LinearLayout headLinearLayout;
    private LinearLayout numberLayout;
    private TextView headLabel;

    private EditText numberEdit;
    private EditText companyEdit;
    private RadioGroup headTypeGroup;
    private RadioGroup contentGroup;

    private EditText companyNameEdit;
    private EditText identificationCodeEdit;
    private EditText registeredAddressEdit;
    private EditText registeredPhoneEdit;
    private EditText bankAccountEdit;
    private EditText bankLoginEdit;

    private String savedCompanyName;
    private String savedIdentificationCode;
    private String savedRegisteredAddress;
    private String savedRegisteredPhone;
    private String savedBankAccount;
    private String savedBankLogin;

    /**
     * Array passed in by the caller, or null when none was given; its length decides which layout
     * its entries are read with.
     */
    private String[] receiptInfo;
    private String headType;
    private String contentType;
    private String companyText;
    private String numberText;

    // Plain receipt: head type, company, content type, tax number.
    private String[] resultReceipt;
    // Receipt with additional info: six company fields, content type, type label.
    private String[] addInfo;
    /**
     * Content-type names from the server, in the same order as the radio buttons built from them,
     * so a button id is an index into this list.
     */
    private ArrayList<String> receiptList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BusinessResource.LayoutIds.mbusiness_activity_receipt);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            receiptInfo = bundle.getStringArray("receipt");
        }
        // Reads the same four-slot order that confirm writes into resultReceipt, so a returned
        // array can be passed back in to restore the form.
        if(receiptInfo != null && receiptInfo.length <= 4){
            headType = receiptInfo[0];
            contentType = receiptInfo[2];
            companyText = receiptInfo[1];
            numberText = receiptInfo[3];
        } else if(receiptInfo != null && receiptInfo.length > 5){
            savedCompanyName = receiptInfo[0];
            savedIdentificationCode = receiptInfo[1];
            savedRegisteredAddress = receiptInfo[2];
            savedRegisteredPhone = receiptInfo[3];
            savedBankAccount = receiptInfo[4];
            savedBankLogin = receiptInfo[5];
            headType = receiptInfo[7];
            contentType = receiptInfo[6];
        }
        initViews();
    }

    private void initViews() {
        context = this;

        // Both result arrays are created once and reused by every confirm attempt; a slot not
        // written in an attempt keeps its earlier value.
        resultReceipt = new String[4];
        addInfo = new String[8];

        initToolbar();

        needButton = (Button) findViewById(BusinessResource.ViewIds.receipt_info_need);
        noNeedButton = (Button) findViewById(BusinessResource.ViewIds.receipt_info_no_need);
        addNeedButton = (Button) findViewById(BusinessResource.ViewIds.receipt_info_add_need);
        needButton.setOnClickListener(this);
        noNeedButton.setOnClickListener(this);
        addNeedButton.setOnClickListener(this);
        // Need is the default mode here; the branches below override it when the passed-in array
        // matches one of their shapes.
        needButton.setSelected(true);

        headLayout = (RelativeLayout) findViewById(BusinessResource.ViewIds.head_layout);
        contentLayout = (RelativeLayout) findViewById(BusinessResource.ViewIds.content_layout);
        headLinearLayout = (LinearLayout) findViewById(BusinessResource.ViewIds.ll_head_layout);
        numberLayout = (LinearLayout) findViewById(BusinessResource.ViewIds.ll_number_layout);
        numberEdit = (EditText) findViewById(BusinessResource.ViewIds.receipt_edit_number);
        companyEdit = (EditText) findViewById(BusinessResource.ViewIds.receipt_edit_company);
        headTypeGroup = (RadioGroup) findViewById(BusinessResource.ViewIds.radio_group_receipt_head);
        contentGroup = (RadioGroup) findViewById(BusinessResource.ViewIds.radio_group_receipt_content);

        companyNameEdit = (EditText) findViewById(BusinessResource.ViewIds.receipt_edit_company_name);
        identificationCodeEdit = (EditText) findViewById(BusinessResource.ViewIds.receipt_edit_add_identification_code);
        registeredAddressEdit = (EditText) findViewById(BusinessResource.ViewIds.receipt_edit_add_registered_address);
        registeredPhoneEdit = (EditText) findViewById(BusinessResource.ViewIds.receipt_edit_add_registered_phone);
        bankAccountEdit = (EditText) findViewById(BusinessResource.ViewIds.receipt_edit_add_bank_account);
        bankLoginEdit = (EditText) findViewById(BusinessResource.ViewIds.receipt_edit_add_bank_login);

        // The listener is attached before any programmatic check below, so those checks also run
        // onCheckedChanged and set the tax-number row and the company hint.
        headTypeGroup.setOnCheckedChangeListener(this);

        findViewById(BusinessResource.ViewIds.receipt_confirm).setOnClickListener(this);

        needInfoLayout = (RelativeLayout) findViewById(BusinessResource.ViewIds.receipt_need_info);
        headLabel = (TextView) findViewById(BusinessResource.ViewIds.receipt_head_label);
        addInfoLayout = (LinearLayout) findViewById(BusinessResource.ViewIds.receipt_add_info);
        // The types load through a callback; contentType must already be set from the extras,
        // because showReceiptTypes reads it to pre-check a button.
        loadReceiptTypes();
        // With no array passed in, the screen opens in no-receipt mode with the head and content
        // sections hidden.
        if(receiptInfo == null){
            needButton.setSelected(false);
            noNeedButton.setSelected(true);
            addNeedButton.setSelected(false);
            headLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
        } else if (receiptInfo.length <= 4) {
            headTypeGroup.check(BusinessResource.ViewIds.receipt_radio_self);
            needButton.setSelected(true);
            noNeedButton.setSelected(false);
            addNeedButton.setSelected(false);
            needInfoLayout.setVisibility(View.VISIBLE);
            headLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            addInfoLayout.setVisibility(View.GONE);
            // A head type equal to the personal label selects the personal option; any other
            // value, including a company label, selects company and restores the tax number.
            if (!TextUtils.isEmpty(headType) && headType.equals(getString(BusinessResource.StringIds.pro_activity_receipt_head_self))) {
                headTypeGroup.check(BusinessResource.ViewIds.receipt_radio_self);
            } else {
                headTypeGroup.check(BusinessResource.ViewIds.receipt_radio_company);
                numberEdit.setText(numberText);
            }
            companyEdit.setText(companyText);
            // Places the cursor after the restored company text.
            companyEdit.setSelection(companyText.length());
        } else if(receiptInfo.length > 7){
            headTypeGroup.check(BusinessResource.ViewIds.receipt_add_info);
            needButton.setSelected(false);
            noNeedButton.setSelected(false);
            addNeedButton.setSelected(true);
            needInfoLayout.setVisibility(View.GONE);
            headLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            addInfoLayout.setVisibility(View.VISIBLE);
            companyNameEdit.setText(savedCompanyName);
            identificationCodeEdit.setText(savedIdentificationCode);
            registeredAddressEdit.setText(savedRegisteredAddress);
            registeredPhoneEdit.setText(savedRegisteredPhone);
            bankAccountEdit.setText(savedBankAccount);
            bankLoginEdit.setText(savedBankLogin);
            companyNameEdit.setSelection(savedCompanyName.length());
        }
    }

    private void loadReceiptTypes() {
        // onFail does nothing, so a failed request adds no content buttons, and confirm then
        // leaves the content-type slot unset.
        BusinessApiManager.getInstance().getReceiptTypes(new ApiCallbacks.ApiCallback<Receipt>() {
            @Override
            public void onSuccess(Receipt model) {
                showReceiptTypes(model);
            }

            @Override
            public void onFail(Throwable error) {

            }

            public void showReceiptTypes(Receipt model) {
                if (model == null || model.getList() == null) {
                    return;
                }

                receiptList = (ArrayList<String>) model.getList();
                // Each button's id is set to its index i; for example, the third type gets id 2,
                // so getCheckedRadioButtonId in onClick equals its receiptList position.
                for (int i = 0; i < receiptList.size(); i++) {
                    RadioButton button = new RadioButton(context);
                    button.setButtonDrawable(BusinessResource.DrawableIds.ic_radio_bg);
                    button.setId(i);
                    // Colors come from the shared resources; the text size is 14 in scaled pixels,
                    // the default unit of setTextSize.
                    button.setTextColor(context.getResources().getColor(BusinessResource.ColorIds.normal_font_color));
                    button.setTextSize(14);
                    // With no saved content type the first entry is pre-checked; otherwise only a
                    // button whose text equals the saved value is checked.
                    if(TextUtils.isEmpty(contentType)){
                        if(i == 0){
                            button.setChecked(true);
                        }
                    } else {
                        if(contentType.equals(receiptList.get(i))){
                            button.setChecked(true);
                        }
                    }
                    button.setGravity(Gravity.CENTER_VERTICAL);
                    button.setText(receiptList.get(i));

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Padding is converted from dp: 8 on the left and 10 above and below, with no
                    // right padding.
                    button.setPadding(DensityUtils.dp2px(context, 8), DensityUtils.dp2px(context, 10), 0, DensityUtils.dp2px(context, 10));
                    button.setLayoutParams(params);
                    contentGroup.addView(button);
                }
                // If the saved content type matched no entry, nothing is checked yet, so the
                // button with id 0, the first entry, is checked as a fallback.
                if (contentGroup.getCheckedRadioButtonId() < 0) {
                    contentGroup.check(0);
                }
            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(BusinessResource.ViewIds.toolbar);
        toolbar.setTitle(BusinessResource.StringIds.bbc_activity_receipt_info_label);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Handles the three mode buttons and the confirm button. The mode buttons act as a hand-made
     * radio group: each click selects one, deselects the other two, and shows or hides the
     * sections for that mode.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == BusinessResource.ViewIds.receipt_info_need) {
            needButton.setSelected(true);
            noNeedButton.setSelected(false);
            addNeedButton.setSelected(false);
            needInfoLayout.setVisibility(View.VISIBLE);
            headLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            addInfoLayout.setVisibility(View.GONE);
        } else if (view.getId() == BusinessResource.ViewIds.receipt_info_no_need) {
            needButton.setSelected(false);
            noNeedButton.setSelected(true);
            addNeedButton.setSelected(false);
            headLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
        } else if (view.getId() == BusinessResource.ViewIds.receipt_confirm) {
            // The mode comes from the buttons' selected state, checked in the order need, add,
            // none; the first selected one decides which branch runs.
            if (needButton.isSelected()) {
                // Personal head: the name field is required, and the tax-number slot is set to
                // null so a value left from an earlier company attempt is not returned.
                if (headTypeGroup.getCheckedRadioButtonId() == BusinessResource.ViewIds.receipt_radio_self) {
                    resultReceipt[1] = companyEdit.getText().toString();
                    resultReceipt[0] = getString(BusinessResource.StringIds.pro_activity_receipt_head_self);
                    // An empty field shows a toast and returns without a result, leaving the
                    // screen open for correction.
                    if (TextUtils.isEmpty(resultReceipt[1])) {
                        ToastUtils2.showToast(context, BusinessResource.StringIds.pro_activity_receipt_toast);
                        return;
                    }
                    resultReceipt[3] = null;
                } else {
                    resultReceipt[0] = getString(BusinessResource.StringIds.pro_activity_receipt_head_company);
                    resultReceipt[1] = companyEdit.getText().toString();
                    if (TextUtils.isEmpty(resultReceipt[1])) {
                        ToastUtils2.showToast(context, BusinessResource.StringIds.pro_activity_receipt_toast);
                        return;
                    }
                    // Company head also requires the tax number; the company name is checked
                    // first, so when both are empty only the company-name toast appears.
                    resultReceipt[3] = numberEdit.getText().toString();
                    if (TextUtils.isEmpty(resultReceipt[3])) {
                        ToastUtils2.showToast(context, BusinessResource.StringIds.pro_activity_receipt_head_number_hint);
                        return;
                    }
                }
                int id = contentGroup.getCheckedRadioButtonId();
                // The bounds check covers a failed type load (null list) and no checked button (id
                // -1); in those cases slot 2 is left as it was.
                if (receiptList != null && id >= 0 && id < receiptList.size()) {
                    resultReceipt[2] = receiptList.get(id);
                }
                Intent intent = new Intent();
                intent.putExtra("receipt", resultReceipt);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else if (addNeedButton.isSelected()) {
                addInfo[0] = companyNameEdit.getText().toString();
                addInfo[1] = identificationCodeEdit.getText().toString();
                addInfo[2] = registeredAddressEdit.getText().toString();
                addInfo[3] = registeredPhoneEdit.getText().toString();
                addInfo[4] = bankAccountEdit.getText().toString();
                addInfo[5] = bankLoginEdit.getText().toString();
                int id = contentGroup.getCheckedRadioButtonId();
                if (receiptList != null && id >= 0 && id < receiptList.size()) {
                    addInfo[6] = receiptList.get(id);
                }
                // Slot 7 holds the add-need label, which onCreate reads back as headType when this
                // array is passed in again.
                addInfo[7] = getString(BusinessResource.StringIds.pro_activity_receipt_add_need);
                String[] hintTexts = new String[]{getString(BusinessResource.StringIds.pro_activity_receipt_company_name_hint),
                                getString(BusinessResource.StringIds.pro_activity_receipt_add_identification_code_hint),
                                getString(BusinessResource.StringIds.pro_activity_receipt_add_registered_address_hint),
                                getString(BusinessResource.StringIds.pro_activity_receipt_add_registered_phone_hint),
                                getString(BusinessResource.StringIds.pro_activity_receipt_add_bank_account_hint),
                                getString(BusinessResource.StringIds.pro_activity_receipt_add_bank_login_hint)};
                // Only the six entered fields are validated, in screen order; for example, a
                // filled company name with an empty identification code shows the
                // identification-code hint and stops there.
                for (int i = 0; i < hintTexts.length; i++) {
                    if (TextUtils.isEmpty(addInfo[i])) {
                        ToastUtils2.showToast(context, hintTexts[i]);
                        return;
                    }
                }

                Intent intent = new Intent();
                intent.putExtra("receipt", addInfo);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                // No-receipt mode still returns RESULT_OK, but the intent carries no "receipt"
                // extra.
                setResult(Activity.RESULT_OK, new Intent());
                finish();
            }
        } else if (view.getId() == BusinessResource.ViewIds.receipt_info_add_need) {
            needButton.setSelected(false);
            noNeedButton.setSelected(false);
            addNeedButton.setSelected(true);
            needInfoLayout.setVisibility(View.GONE);
            headLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            addInfoLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        if (i == BusinessResource.ViewIds.receipt_radio_self) {
            numberLayout.setVisibility(View.GONE);
            companyEdit.setHint(getString(BusinessResource.StringIds.bbc_activity_receipt_head_self_hint));
        } else {
            numberLayout.setVisibility(View.VISIBLE);
            companyEdit.setHint(getString(BusinessResource.StringIds.bbc_activity_receipt_head_company_hint));
        }
    }
}
