package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The members the signed-in member has blacklisted, kept on the device (preferences file
 * "blacklist", comma-separated ids under his id) so screens know it before the server answers.
 */
public class BlackListUtils {

    private static final String FILE = "blacklist";

    public static List<String> getBlackList(Context context) {
        String ids = PrefUtil.getString(context, FILE, UserManager.getInstance().getUserId(context), "");
        return TextUtils.isEmpty(ids) ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(ids.split(",")));
    }

    /** Adds (black) or removes the member. */
    public static void updateBlackList(Context context, String id, boolean black) {
        List<String> ids = getBlackList(context);
        ids.remove(id);
        if (black) {
            ids.add(id);
        }
        PrefUtil.putString(context, FILE, UserManager.getInstance().getUserId(context), TextUtils.join(",", ids));
    }
}
