/*
 * Lets the user edit a piece of text with a live length counter and hands the text back to the
 * calling screen. The title, starting text and maximum length come from intent extras; the send
 * button returns the text under "intent_key_txt" with RESULT_OK, while the back arrow closes
 * without setting a result.
 */
package com.ixdelin.mobile.module.common.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.common.CommonResources;

public class InputCustomFieldActivity extends BaseActivity {

    private EditText input;
    private String initialText;
    private TextView countText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CommonResources.LayoutResources.mcommon_activity_input_custom_field);
        setupViews();
    }

    private void setupViews() {
        setupToolbar();
        setupInput();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(CommonResources.IdResources.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView textView = (TextView) toolbar.findViewById(CommonResources.IdResources.title);
        textView.setText(getIntent().getStringExtra("intent_key_title"));
        toolbar.findViewById(CommonResources.IdResources.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns whatever is in the field, even when it is empty or unchanged.
                setResult(RESULT_OK, new Intent().putExtra("intent_key_txt", input.getText().toString()));
                finish();
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No setResult here, so the caller receives RESULT_CANCELED.
                finish();
            }
        });
    }

    private void setupInput() {
        initialText = getIntent().getStringExtra("intent_key_txt");
        // The maximum length defaults to 100 characters when the extra is absent.
        final int maxLength = getIntent().getIntExtra("intent_key_txt_length", 100);
        input = (EditText) findViewById(CommonResources.IdResources.signature);
        InputFilter[] contentFilterArray = new InputFilter[]{
                new InputFilter.LengthFilter(maxLength)
        };

        // The length filter also applies to the setText below, so a longer starting text is cut to
        // maxLength.
        input.setFilters(contentFilterArray);
        if (!TextUtils.isEmpty(initialText)) {
            input.setText(initialText);
            // Places the cursor after the prefilled text.
            input.setSelection(input.getText().length());
        }
        countText = (TextView) findViewById(CommonResources.IdResources.txt_no);
        // The counter shows used over maximum, for example "12/100", and afterTextChanged keeps it
        // current after each edit.
        countText.setText(input.getText().toString().length() + "/" + maxLength);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                countText.setText(s.toString().length() + "/" + maxLength);
            }
        });
    }
}
