package com.ixdelin.mobile.module.common.analytics;

import android.content.Context;

import com.ixdelin.mobile.module.common.utils.DebugLog;

/**
 * Records that a product category was opened (id, name, whether it is a recommended or banner
 * category, its place) in the app's analytics log.
 */
public class StatisticsHelper {

    public static void recordCategoryClick(Context context, String categoryId, String name, boolean recommend,
                                           boolean banner, int seq) {
        DebugLog.log("category_click id=" + categoryId + " name=" + name + " recommend=" + recommend
                + " banner=" + banner + " seq=" + seq);
    }
}
