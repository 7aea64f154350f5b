package com.ixdelin.mobile.module.common.utils;

import android.content.Context;

import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.models.MemberMenuItem;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import com.tianma.yigou.R;

/**
 * Whether this build has the account (member) module: its integer resource below 1001. init()
 * reads it once. The member centre's menu, as the account module keeps it (preferences file
 * "account", key "member_menu": a JSON array), is read by getMemberMenuItems.
 */
public class AccountUtils {

    private static boolean enabled;

    public static void init(Context context) {
        enabled = context.getResources().getInteger(R.integer.account) < 1001;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static ArrayList<MemberMenuItem> getMemberMenuItems(Context context) {
        String json = PrefUtil.getString(context, "account", "member_menu", "[]");
        return CommonLibApp.getInstance().getGson().fromJson(json, new TypeToken<ArrayList<MemberMenuItem>>() {
        }.getType());
    }
}
