package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixdelin.mobile.module.common.activities.WebViewNormalActivity;

import com.tianma.yigou.R;

/**
 * Intents for screens of modules that may be left out of an app. They are found by class name,
 * so building one throws (ClassNotFoundException) when the module is not there; callers catch it.
 */
public class IntentHelper {

    /**
     * The customer-service screen of a mall (its own agents, or the platform's when the mall
     * says so).
     */
    public static Intent getSupportIntent(Context context, String mallId) throws ClassNotFoundException {
        Class<?> support = Class.forName(context.getString(R.string.module_support_full_activity_class_name));
        Intent intent = new Intent(context, support);
        intent.putExtra("mallId", mallId);
        return intent;
    }

    public static Intent createMallIntent(Context context, String mallId) throws ClassNotFoundException {
        return getSupportIntent(context, mallId);
    }

    public static Intent serviceIntent(Context context, String mallId) throws ClassNotFoundException {
        return getSupportIntent(context, mallId);
    }

    /** The mall's home, by its link as the shop lists open it. */
    public static Intent mallIntent(Context context, String mallId) throws ClassNotFoundException {
        return new Intent(ActionUtil.ACTION_GOTO, Uri.parse(context.getString(R.string.app_id) + "://module.business.shop")).putExtra("id", mallId);
    }

    /** A scanned "voucher=CODE": the voucher exchange screen with the code filled in. */
    public static Intent getVoucherIntent(Context context, String text) {
        Intent intent = new Intent().setClassName(context, "com.ixdelin.mobile.module.account.activities.VoucherExchangeActivity");
        // The mall's codes where the mall module is on, as RedeemCodeActivity decides.
        intent.putExtra("type", context.getResources().getInteger(R.integer.business) < 1001 ? 2 : 1);
        return intent.putExtra("exchange_code", text.startsWith("voucher=") ? text.substring("voucher=".length()) : text);
    }

    /** The member's vouchers. */
    public static Intent createVoucherIntent(Context context) {
        return new Intent().setClassName(context, "com.ixdelin.mobile.module.account.activities.MyVoucherActivity");
    }

    /** A scanned prepaid (shopping) card code: the member's shopping cards. */
    public static Intent getPrePayCardIntent(Context context, String code) {
        Intent intent = new Intent().setClassName(context, "com.ixdelin.mobile.module.account.activities.MyShoppingCardActivity");
        return intent.putExtra("card_code", code);
    }

    /** Any other scanned text, shown as it is. */
    public static Intent getCodeResultIntent(Context context, String text) {
        return new Intent(context, WebViewNormalActivity.class)
                .putExtra("intent_key_title", context.getString(R.string.activity_scanner_title))
                .putExtra("intent_key_content", android.text.TextUtils.htmlEncode(text));
    }

    public static Intent getCodeDetailIntent(Context context, String text) {
        return getCodeResultIntent(context, text);
    }
}
