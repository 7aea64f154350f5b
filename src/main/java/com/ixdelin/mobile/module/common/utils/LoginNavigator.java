package com.ixdelin.mobile.module.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the sign-in and cart screens. They live in modules that may be left out of a build, so
 * they are named by class name; a missing screen is logged and nothing opens.
 */
public class LoginNavigator {

    private static final String LOGIN_ACTIVITY = "com.ixdelin.mobile.module.account.activities.AccountActivity";
    private static final String CART_ACTIVITY = "com.ixdelin.mobile.module.business.activities.CartActivity";
    private static final String ALI_AUTH_FILE = "ali_auth";

    public static void navigateToLogin(Context context) {
        open(context, LOGIN_ACTIVITY);
    }

    public static void openLogin(Context context) {
        navigateToLogin(context);
    }

    public static void goToLogin(Context context) {
        navigateToLogin(context);
    }

    public static void toLogin(Context context) {
        navigateToLogin(context);
    }

    public static void startSignIn(Context context) {
        navigateToLogin(context);
    }

    public static void startLogin(Context context) {
        navigateToLogin(context);
    }

    public static void navigateToCart(Context context) {
        open(context, CART_ACTIVITY);
    }

    /**
     * The one-key (carrier) authorisation is asked once per member: true until AliAuthUtils has
     * recorded it for the signed-in member.
     */
    public static boolean isAliAuthRequired(Context context) {
        String userId = UserManager.getInstance().getUserId(context);
        return userId != null && !PrefUtil.getBoolean(context, ALI_AUTH_FILE, userId, false);
    }

    static void setAliAuthDone(Context context, String userId) {
        PrefUtil.putBoolean(context, ALI_AUTH_FILE, userId, true);
    }

    private static void open(Context context, String className) {
        try {
            Intent intent = new Intent(context, Class.forName(className));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (ClassNotFoundException e) {
            DebugLog.error("screen not in this build: " + className);
        }
    }
}
