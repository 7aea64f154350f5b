package com.ixdelin.mobile.module.common.analytics;

import android.content.Context;

import com.ixdelin.mobile.module.common.utils.DebugLog;

import java.util.List;

/**
 * Records that a product page was seen (id, title, categories) in the app's analytics log.
 */
public class ProductViewTracker {

    public static void track(Context context, String productId, String title, List<String> categories) {
        DebugLog.log("product_view id=" + productId + " title=" + title + " categories=" + categories);
    }
}
