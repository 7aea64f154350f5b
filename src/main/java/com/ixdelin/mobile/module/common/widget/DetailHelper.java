package com.ixdelin.mobile.module.common.widget;

import android.content.Context;

/**
 * The "computer" (full) detail pages of products already loaded (ContentCache).
 */
public class DetailHelper {
    private static DetailHelper instance;
    private final ContentCache cache;

    private DetailHelper(Context context) {
        cache = ContentCache.getInstance(context);
    }

    public static synchronized DetailHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DetailHelper(context);
        }
        return instance;
    }

    /**
     * The page kept for url, or null.
     */
    public String getComputerDetail(String url) {
        return cache.get(url);
    }
}
