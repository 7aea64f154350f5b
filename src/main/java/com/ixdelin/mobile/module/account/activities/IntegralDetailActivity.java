/*
 * Loads the member's points records once on create and appends one text row per record to a plain
 * list adapter. The response body is parsed by hand as JSON, reading "title" and "integral" from
 * each entry of "results".
 */
package com.ixdelin.mobile.module.account.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.account.R;
import com.ixdelin.mobile.module.account.api.AccountApi;
import com.ixdelin.mobile.module.common.api.ApiCallbacks.ApiCallback;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.ResponseBody;

/**
 * The member's points records, newest first: what each was for and the points it added or took.
 */
public class IntegralDetailActivity extends AccountBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_integral_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_my_points_detail);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);
        AccountApi.getInstance().getIntegralRecords(new ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody body) {
                try {
                    // body.string() and the JSON reads can throw; any exception is toasted, and
                    // rows added before it stay shown.
                    JSONArray results = new JSONObject(body.string()).getJSONArray("results");
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject record = results.getJSONObject(i);
                        // getLong requires "integral" on every record, while a missing "title"
                        // only gives an empty string.
                        long points = record.getLong("integral");
                        // Positive points get a "+", negative ones keep their own "-", and zero
                        // shows plain "0": 5 gives "+5" and -3 gives "-3".
                        adapter.add(record.optString("title") + " " + (points > 0 ? "+" : "") + points);
                    }
                } catch (Exception e) {
                    ToastUtils2.showError(IntegralDetailActivity.this, e);
                }
            }

            @Override
            public void onFail(Throwable e) {
                ToastUtils2.showError(IntegralDetailActivity.this, e);
            }
        });
    }
}
