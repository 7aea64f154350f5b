package com.ixdelin.mobile.module.common.utils;

import android.content.Context;

/**
 * One-key (carrier number) authorisation of the signed-in member. The carrier SDK is not part of
 * this build, so the member's current session stands for the carrier's answer: login() records the
 * authorisation and hands the session token to the callback; with nobody signed in it opens the
 * sign-in screen instead.
 */
public class AliAuthUtils {

    /**
     * Told the token once the member is authorised.
     */
    public interface AuthCallback {
        void onAuthorized(String resultToken);
    }

    private static AliAuthUtils instance;
    private final Context context;
    private AuthCallback callback;

    private AliAuthUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AliAuthUtils getInstance(Context context) {
        if (instance == null) {
            instance = new AliAuthUtils(context);
        }
        return instance;
    }

    public AliAuthUtils setCallback(AuthCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * showLoading and switchAccount only shape the carrier SDK's own screen, which is absent here.
     * The callback is used once and then cleared.
     */
    public void login(boolean showLoading, boolean switchAccount) {
        String token = UserManager.getInstance().getToken(context);
        String userId = UserManager.getInstance().getUserId(context);
        if (token.length() == 0 || userId == null) {
            LoginNavigator.navigateToLogin(context);
            return;
        }
        LoginNavigator.setAliAuthDone(context, userId);
        AuthCallback current = callback;
        callback = null;
        if (current != null) {
            current.onAuthorized(token);
        }
    }
}
