/*
 * Hosts AccountFragment in a plain fragment container. The request code in the launching intent
 * decides what happens after an account action: code 10 closes the screen, and code 11 fetches a
 * home voucher, may open NewMemberVoucherActivity, then closes. The visitor flag is forwarded to
 * the fragment as an argument. startActivityForResult is rerouted through the visible
 * AccountFragment so results reach it. Back is blocked while login is mandatory and no token
 * exists.
 */
package com.ixdelin.mobile.module.account.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ixdelin.mobile.module.account.AccountResource;
import com.ixdelin.mobile.module.account.fragments.AccountFragment;
import com.ixdelin.mobile.module.common.activities.NewMemberVoucherActivity;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.HomeVoucherResponse;

public class AccountActivity extends AccountBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AccountResource.Layout.mcommon_activity_fragment_container);

        // The fragment and toolbar are created only on a fresh start; after recreation the
        // fragment comes back from the fragment manager.
        if (savedInstanceState == null) {
            final AccountFragment accountFragment = new AccountFragment();
            Bundle bundle = new Bundle();
            boolean isVisitor = getIntent().getBooleanExtra("INTENT_KEY_VISITOR_TAG", false);
            bundle.putBoolean("INTENT_KEY_VISITOR_TAG", isVisitor);
            accountFragment.setArguments(bundle);

            // The default 0, or any code other than 10 and 11, leaves the fragment without an
            // account listener.
            int requestCode = getIntent().getIntExtra("intent_key_login_action", 0);
            if (requestCode == 10) {
                accountFragment.setAccountListener(new ActionCallback() {
                    @Override
                    public void onAction() {
                        finish();
                    }
                });
            }
            if (requestCode == 11) {
                //登录领取用户代金券
                accountFragment.setAccountListener(new ActionCallback() {
                    @Override
                    public void onAction() {
                        loadVoucher();
                    }
                });
            }
            getSupportFragmentManager().beginTransaction().add(AccountResource.Id.fragment_container, accountFragment).commit();

            setupToolbar();
        }
    }


    private void setupToolbar() {
        // This is posted rather than run inline, so it executes after the fragment transaction
        // committed just above, which is also queued on the main thread.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Toolbar toolbar = (Toolbar) findViewById(AccountResource.Id.toolbar);
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        });
    }

    private void loadVoucher() {
        CommonApiManager.getInstance().getHomeVoucher(new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                handleResponse((HomeVoucherResponse) response);
            }

            public void handleResponse(HomeVoucherResponse response) {
                // A popup appears only when the voucher list is non-empty and popupType is 1; for
                // example, two vouchers with popupType 0 just finish. Success and failure both
                // close this activity.
                if (response != null && response.getVouchers() != null && response.getVouchers().size() > 0) {
                    if (response.getPopupType() == 1) {
                        Intent intent = new Intent(AccountActivity.this, NewMemberVoucherActivity.class);
                        // The whole response object travels as an intent extra.
                        intent.putExtra("member_voucher", response);
                        startActivity(intent);
                    }
                }
                AccountActivity.this.finish();
            }

            @Override
            public void onFail(Throwable e) {
                AccountActivity.this.finish();
            }
        });
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // The fragment is matched by simple class name. When a visible one is found, the launch
        // goes through it so the result is delivered to the fragment; otherwise the activity
        // starts it normally.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment.isAdded() && fragment.isVisible() &&
                    fragment.getClass().getSimpleName().equals("AccountFragment")) {
                fragment.startActivityForResult(intent, requestCode);
                return;
            }
        }
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onBackPressed() {
        // When must_login is 1, back does nothing until UserManager holds a non-empty token.
        if (getResources().getInteger(AccountResource.Integer.must_login) == 1) {
            //必须登陆
            String token = UserManager.getInstance().getToken(this);
            if (TextUtils.isEmpty(token)) {
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * The fragment receives this callback through setAccountListener; request codes 10 and 11
     * above decide what it does.
     */
    public interface ActionCallback {
        void onAction();
    }
}
