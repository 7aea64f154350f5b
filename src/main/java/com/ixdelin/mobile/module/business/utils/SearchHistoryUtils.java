package com.ixdelin.mobile.module.business.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * The last searches typed in the mall (orders, cities), newest first, at most 10, kept in the
 * preferences file search_history.
 */
public class SearchHistoryUtils {
    private static final int MAX = 10;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("search_history", Context.MODE_PRIVATE);
    }

    public static ArrayList<String> getHistory(Context context) {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs(context).getString("history", "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /** Puts the query first; an earlier copy of it is dropped, and so is the oldest beyond 10. */
    public static void saveHistory(Context context, String query) {
        if (TextUtils.isEmpty(query)) {
            return;
        }
        ArrayList<String> list = getHistory(context);
        list.remove(query);
        list.add(0, query);
        while (list.size() > MAX) {
            list.remove(list.size() - 1);
        }
        prefs(context).edit().putString("history", new JSONArray(list).toString()).apply();
    }

    public static void clearHistory(Context context) {
        prefs(context).edit().remove("history").apply();
    }
}
