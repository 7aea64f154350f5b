package com.ixdelin.mobile.module.forum.utils;

import android.content.Context;

import com.ixdelin.mobile.module.common.utils.LoginNavigator;

/**
 * Sends a guest to sign in before a forum action that needs a member.
 */
public class ForumLoginHelper {

    public static void toLogin(Context context) {
        LoginNavigator.toLogin(context);
    }
}
