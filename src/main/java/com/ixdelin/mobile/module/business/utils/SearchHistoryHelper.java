/*
 * Passes the reservation search's recent queries through to SearchHistoryUtils. The page is kept
 * with PrefUtil as reserve_page under search_history.
 */
package com.ixdelin.mobile.module.business.utils;

import android.content.Context;

import com.ixdelin.mobile.module.common.utils.PrefUtil;

import java.util.ArrayList;

/**
 * The reservation search's recent searches (those of SearchHistoryUtils) and the page it was on.
 */
public class SearchHistoryHelper {

    public static ArrayList<String> load(Context context) {
        return SearchHistoryUtils.getHistory(context);
    }

    public static void save(Context context, String query) {
        SearchHistoryUtils.saveHistory(context, query);
    }

    /**
     * Only the query list is removed. The saved page stays.
     */
    public static void clear(Context context) {
        SearchHistoryUtils.clearHistory(context);
    }

    public static int getPage(Context context) {
        return PrefUtil.getInt(context, "search_history", "reserve_page", 0);
    }

    public static void savePage(Context context, int page) {
        PrefUtil.putInt(context, "search_history", "reserve_page", page);
    }
}
