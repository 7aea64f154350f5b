package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdelin.mobile.module.common.models.ProductOrderCustomAttr;

import java.util.ArrayList;

/**
 * The order custom fields the platform configured, kept as JSON in the preferences file "custom"
 * under "orderCustomAttrs"; null when none are configured.
 */
public class CustomAttrUtils {

    public static ArrayList<ProductOrderCustomAttr> getOrderCustomAttrs(Context context) {
        String json = PrefUtil.getString(context, "custom", "orderCustomAttrs", null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, new TypeToken<ArrayList<ProductOrderCustomAttr>>() {
        }.getType());
    }

    public static ArrayList<ProductOrderCustomAttr> loadCustomAttrs(Context context) {
        return getOrderCustomAttrs(context);
    }
}
