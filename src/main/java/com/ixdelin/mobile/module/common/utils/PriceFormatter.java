package com.ixdelin.mobile.module.common.utils;

import android.content.Context;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;

/**
 * Amounts in cents written in yuan with thousands separators: 100000 gives "1,000.00".
 */
public class PriceFormatter {

    public static String format(long cents) {
        return new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(cents / 100.0);
    }

    /**
     * The price for the signed-in member: the price times his level's ratio in the product's
     * member price map (level id to ratio, e.g. "3": 0.9); the price itself without a level or
     * an entry for it.
     */
    public static long getMemberPrice(Context context, Map<String, Float> memberPriceMap, long price) {
        Object levelId = UserManager.getInstance().getProfileValue(context, "level", "id");
        Float ratio = levelId == null || memberPriceMap == null ? null : memberPriceMap.get(String.valueOf(levelId));
        return ratio == null ? price : Math.round(price * ratio);
    }
}
