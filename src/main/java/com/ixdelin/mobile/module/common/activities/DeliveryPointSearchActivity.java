/*
 * Provides a delivery-point search screen on top of BaseSearchActivity: it keeps a private search
 * history in SharedPreferences and hands the typed text back to the caller. Each query is stored
 * as a preference key whose long value is the time of the search, so repeating a query only
 * updates its timestamp. loadSearchHistory sorts the keys newest first, returns up to ten and
 * deletes the older ones from storage, and clearHistory wipes the file. reloadResults returns the
 * field's text with RESULT_OK under "intent_key_result_txt" and closes the screen.
 */
package com.ixdelin.mobile.module.common.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.ixdelin.mobile.module.common.CommonResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DeliveryPointSearchActivity extends BaseSearchActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        searchEditText.setHint(getString(CommonResources.string.delivery_point_input_hint));
        findViewById(CommonResources.id.right_layout).setVisibility(View.GONE);
    }

    @Override
    protected View createContentView() {
        return null;
    }

    @Override
    protected void onSearch(String query) {
        recordSearch(this, query);
    }

    @Override
    protected void clearHistory() {
        clearSearchHistory(this);
    }

    @Override
    protected void onQueryChanged(String query) {

    }

    @Override
    protected void onSearchCleared() {

    }

    @Override
    protected void onHotTagsEmpty() {

    }

    @Override
    protected void reloadResults() {
        setResult(RESULT_OK, new Intent().putExtra("intent_key_result_txt", searchEditText.getText().toString()));
        finish();
    }

    @Override
    protected ArrayList<String> loadSearchHistory() {
        return loadSearchHistory(this);
    }

    /**
     * Every key in this file is a query and every value a Long, since loadSearchHistory casts each
     * value to Long; no other kind of entry may be written here.
     */
    private static final String PREF_NAME = "deliveryPointSearchHistory";
    private static final int SEARCH_HISTORY_MAX = 10;

    private static SharedPreferences getHistoryPrefs(Context aContext) {
        return aContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void recordSearch(Context aContext, String query) {
        SharedPreferences.Editor edit = getHistoryPrefs(aContext).edit();
        // commit() writes synchronously; a repeated query overwrites its old timestamp instead of
        // adding a second entry.
        edit.putLong(query, System.currentTimeMillis()).commit();
    }

    // Returns the newest entries first and drops everything beyond the limit.
    public static ArrayList<String> loadSearchHistory(Context aContext) {
        ArrayList<String> history = new ArrayList<String>();
        final SharedPreferences prefs = getHistoryPrefs(aContext);
        Map<String, ?> all = prefs.getAll();
        if(all != null && !all.isEmpty()) {
            Set<? extends Map.Entry<String, ?>> set = all.entrySet();
            if(!set.isEmpty()){
                ArrayList<SearchRecord> entries = new ArrayList<SearchRecord>();
                Iterator<? extends Map.Entry<String, ?>> iterator = set.iterator();
                while(iterator.hasNext()){
                    Map.Entry<String, ?> entry = iterator.next();
                    SearchRecord record = new SearchRecord();
                    record.query = entry.getKey();
                    // Relies on recordSearch having stored a long for every key.
                    record.timestamp = (Long)entry.getValue();
                    entries.add(record);
                }
                // Descending by timestamp: stored values 300, 100 and 200 come out in the order
                // 300, 200, 100.
                Collections.sort(entries, new Comparator<SearchRecord>() {
                    @Override
                    public int compare(SearchRecord lhs, SearchRecord rhs) {
                        if (lhs.timestamp > rhs.timestamp) {
                            return -1;
                        } else if (lhs.timestamp < rhs.timestamp) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
                SharedPreferences.Editor edit = prefs.edit();
                final Iterator<SearchRecord> sit = entries.iterator();
                while (sit.hasNext()) {
                    SearchRecord entry = sit.next();
                    // The first SEARCH_HISTORY_MAX entries go into the result and every older one
                    // is removed from storage; with 12 stored queries, the ten newest are returned
                    // and the two oldest are deleted.
                    if (history.size() < SEARCH_HISTORY_MAX) {
                        history.add(entry.query);
                    } else {
                        edit.remove(entry.query);
                    }
                }
                // One commit applies all the removals; when nothing exceeds the limit it commits
                // an empty edit.
                edit.commit();
            }
        }
        return history;
    }

    public static void clearSearchHistory(Context aContext) {
        SharedPreferences.Editor edit = getHistoryPrefs(aContext).edit();
        edit.clear().commit();
    }

    /**
     * Pairs a stored query with its timestamp so the entries can be sorted.
     */
    static class SearchRecord {
        public String query;
        public Long timestamp;
    }
}
