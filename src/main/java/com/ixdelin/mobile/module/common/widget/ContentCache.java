package com.ixdelin.mobile.module.common.widget;

import android.content.Context;
import android.util.LruCache;

/**
 * Web contents already loaded in this run, by address, so a page shown again opens at once.
 */
public class ContentCache {

    private static ContentCache instance;
    private final LruCache<String, String> contents = new LruCache<>(20);

    public static synchronized ContentCache getInstance(Context context) {
        if (instance == null) {
            instance = new ContentCache();
        }
        return instance;
    }

    /**
     * The content kept for url, or null.
     */
    public String get(String url) {
        return url == null ? null : contents.get(url);
    }

    public void put(String url, String content) {
        if (url != null && content != null) {
            contents.put(url, content);
        }
    }
}
