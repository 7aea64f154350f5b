/*
 * Fills the nickname field and the signature text from the stored member values and lets the
 * signature be edited in SignatureActivity. Both are saved through updateUser. The signature goes
 * out and comes back under "INTENT_KEY_SIGNATURE". The stored values are updated only after the
 * server accepts the change, and then the screen closes.
 */
package com.ixdelin.mobile.module.account.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.account.R;
import com.ixdelin.mobile.module.account.api.AccountApi;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;

import okhttp3.ResponseBody;

/**
 * The member's profile: nickname and signature (edited in SignatureActivity), saved to the member
 * record.
 */
public class UserInfoActivity extends AccountBaseActivity {

    /**
     * Request code matched in onActivityResult to recognise SignatureActivity's answer.
     */
    private static final int REQUEST_SIGNATURE = 1;
    private EditText nicknameInput;
    private TextView signatureView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_user_info);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());
        nicknameInput = (EditText) findViewById(R.id.user_info_nickname);
        signatureView = (TextView) findViewById(R.id.user_info_signature);
        Object nickname = UserManager.getInstance().getValue(this, "nickName");
        Object signature = UserManager.getInstance().getValue(this, "signature");
        // A missing stored value shows as empty text rather than "null".
        nicknameInput.setText(nickname == null ? "" : nickname.toString());
        signatureView.setText(signature == null ? "" : signature.toString());
        // The current text is passed along so SignatureActivity starts from it.
        findViewById(R.id.user_info_signature_area).setOnClickListener(v -> startActivityForResult(
                new Intent(this, SignatureActivity.class).putExtra("INTENT_KEY_SIGNATURE", signatureView.getText().toString()),
                REQUEST_SIGNATURE));
        findViewById(R.id.user_info_save).setOnClickListener(v -> save());
    }

    private void save() {
        final String nickname = nicknameInput.getText().toString().trim();
        // The nickname is trimmed and must not be empty; the signature is sent exactly as shown
        // and may be empty.
        final String signature = signatureView.getText().toString();
        if (TextUtils.isEmpty(nickname)) {
            nicknameInput.setError(getString(R.string.maccount_user_info_nickname_empty));
            return;
        }
        // The trailing key and value pairs are the fields sent for update. nickname and signature
        // are final so the same values are stored locally on success.
        AccountApi.getInstance().updateUser(UserManager.getInstance().getUserId(this), new ApiCallbacks.ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                UserManager.getInstance().saveValue(UserInfoActivity.this, "nickName", nickname);
                UserManager.getInstance().saveValue(UserInfoActivity.this, "signature", signature);
                finish();
            }

            @Override
            public void onFail(Throwable error) {
                // On failure nothing local changes and the screen stays open.
                ToastUtils2.showError(UserInfoActivity.this, error);
            }
        }, "nickName", nickname, "signature", signature);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit, or a result without data, leaves the shown signature as it was.
        if (requestCode == REQUEST_SIGNATURE && resultCode == RESULT_OK && data != null) {
            signatureView.setText(data.getStringExtra("INTENT_KEY_SIGNATURE"));
        }
    }
}
