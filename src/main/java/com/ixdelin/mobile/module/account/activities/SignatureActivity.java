/*
 * Lets the user edit a signature: the field is prefilled from the launching intent's
 * "INTENT_KEY_SIGNATURE" extra, and the toolbar's send view returns the edited text under that
 * same key with RESULT_OK. The navigation button closes the screen without setting a result.
 */
package com.ixdelin.mobile.module.account.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.account.AccountResource;

/**
 * Describe: 修改签名
 */

public class SignatureActivity extends AccountBaseActivity {

    private EditText signatureInput;
    private String signature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AccountResource.Layout.maccount_activity_signature);
        // Runs after setContentView so that the toolbar and the input views can be found.
        setupToolbarAndLoadSignature();
    }

    private void setupToolbarAndLoadSignature() {
        setupToolbar();
        loadSignature();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(AccountResource.Id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView textViewTitle = toolbar.findViewById(AccountResource.Id.title);
        textViewTitle.setText(AccountResource.String.activity_signature_title);
        View textViewSend = toolbar.findViewById(AccountResource.Id.send);
        textViewSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // signatureInput is assigned by loadSignature, which runs after this listener is
                // attached, but clicks are only delivered once onCreate has returned. The text is
                // returned as typed, including an empty string.
                setResult(RESULT_OK, new Intent().putExtra("INTENT_KEY_SIGNATURE", signatureInput.getText().toString()));
                finish();
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the caller with the default RESULT_CANCELED.
                finish();
            }
        });
    }

    private void loadSignature() {
        signature = getIntent().getStringExtra("INTENT_KEY_SIGNATURE");
        signatureInput = (EditText) findViewById(AccountResource.Id.signature);
        // A missing or empty extra leaves the field blank.
        if (!TextUtils.isEmpty(signature)) {
            signatureInput.setText(signature);
            // This puts the cursor after the last character; for "hello" the selection is set to
            // 5.
            signatureInput.setSelection(signature.length());
        }
    }
}
