/*
 * Shows the signed-in user's phone number in masked form, with a button that opens
 * ChangePhoneCodeReceiveActivity. The number is read from UserManager in onResume rather than in
 * onCreate. It is therefore read again whenever this screen comes back to the front, such as after
 * the change flow returns.
 */
package com.ixdelin.mobile.module.account.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.account.AccountResource;
import com.ixdelin.mobile.module.common.utils.UserManager;

/**
 * 修改手机
 */

public class ChangePhoneActivity extends AccountBaseActivity {

    private TextView phoneView;
    private Button changeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AccountResource.Layout.maccount_activity_change_phone);
        setupToolbarAndListeners();
    }

    private void setupToolbarAndListeners() {
        setupToolbar();
        setupListeners();
    }

    private void setupToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(AccountResource.Id.toolbar);
        toolbar.setTitle(AccountResource.String.activity_change_phone_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePhoneActivity.this.finish();
            }
        });
    }

    private void setupListeners() {
        phoneView = (TextView) findViewById(AccountResource.Id.phone_num);
        changeButton = (Button) findViewById(AccountResource.Id.change_phone_btn);
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChangePhoneActivity.this, ChangePhoneCodeReceiveActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stored value is cast to String; a null or empty phone skips the masking and is set
        // on the view as it is.
        String phone = (String) UserManager.getInstance().getValue(this, "phone");

        // keep the first and last three digits, mask the rest
        String phoneNum = phone;
        if (!TextUtils.isEmpty(phone)) {
            // Example: "12345678901" becomes "123" + "*****" + "901", giving "123*****901".
            phoneNum = phone.substring(0, 3).concat("*****").concat(phone.substring(phone.length() - 3));
        }
        phoneView.setText(phoneNum);
    }
}
