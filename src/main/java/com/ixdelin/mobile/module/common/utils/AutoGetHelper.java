package com.ixdelin.mobile.module.common.utils;

import android.app.Activity;
import android.content.Intent;

import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.models.HomeVoucherResponse;

/**
 * Runs after the member's automatic voucher pick-up: asks for the home popup vouchers and, when
 * the popup is of type 1 and has vouchers, shows them on NewMemberVoucherActivity. Only for a
 * signed-in member; a failed request shows nothing.
 */
public class AutoGetHelper {

    private static final String VOUCHER_ACTIVITY = "com.ixdelin.mobile.module.common.activities.NewMemberVoucherActivity";

    private final Activity activity;

    public AutoGetHelper(Activity activity) {
        this.activity = activity;
    }

    public void execute() {
        if (!UserManager.getInstance().isLogin(activity)) {
            return;
        }
        CommonApiManager.getInstance().loadPopupVouchers(new ApiCallbacks.ApiCallback<HomeVoucherResponse>() {
            @Override
            public void onSuccess(HomeVoucherResponse response) {
                if (activity.isFinishing() || response == null || response.getPopupType() != 1
                        || response.getVouchers() == null || response.getVouchers().isEmpty()) {
                    return;
                }
                Intent intent = new Intent().setClassName(activity, VOUCHER_ACTIVITY);
                intent.putExtra("member_voucher", response);
                activity.startActivity(intent);
            }

            @Override
            public void onFail(Throwable error) {
                DebugLog.debug("popup vouchers: " + error.getMessage());
            }
        });
    }
}
