/*
 * Searches shops by name near the member. Each search reads the current location, asks for the
 * first 50 matches and replaces the list with the answer. There is no paging, so matches past the
 * first 50 are not loaded. The adapter reads the same shops list that the callback refills. A
 * failed search shows a message and leaves the earlier results and the empty view as they were.
 */
package com.ixdelin.mobile.module.business.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.model.LatLng;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapters.ShopListAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.BusinessShop;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import java.util.ArrayList;

/**
 * Shop search: the shops whose name holds the typed words (up to 50); an empty search is refused
 * with a hint, no match shows the empty text.
 */
public class ShopSearchActivity extends BaseBusinessActivity {

    private final ArrayList<BusinessShop> shops = new ArrayList<>();
    private ShopListAdapter adapter;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_search_shop);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        emptyView = findViewById(R.id.shop_empty_view);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps the shops list that the callback clears and refills, so
        // notifyDataSetChanged is enough to redraw.
        adapter = new ShopListAdapter(shops, this);
        recyclerView.setAdapter(adapter);
        final EditText input = (EditText) findViewById(R.id.search);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    // Other editor actions return false so the keyboard keeps its default
                    // handling.
                    return false;
                }
                search(input.getText().toString().trim());
                return true;
            }
        });
    }

    private void search(String words) {
        if (TextUtils.isEmpty(words)) {
            ToastUtils2.showToast(this, R.string.search_keyword_empty);
            return;
        }
        // Read on each search, so the results follow where the member is at that moment.
        LatLng location = CommonLibApp.getInstance().getLatLng();
        BusinessApiManager.getInstance().searchShops(words, location.latitude, location.longitude, 0, 50,
                new ApiCallbacks.ApiCallback<MaxResponse<BusinessShop>>() {
                    @Override
                    public void onSuccess(MaxResponse<BusinessShop> response) {
                        // Cleared only when the answer arrives, so the earlier results stay on
                        // screen while it is pending; a null response counts as no match.
                        shops.clear();
                        if (response != null && response.getResults() != null) {
                            shops.addAll(response.getResults());
                        }
                        adapter.notifyDataSetChanged();
                        // The empty view changes only after a successful answer.
                        emptyView.setVisibility(shops.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFail(Throwable error) {
                        // Nothing is cleared on failure, so the previous results stay on screen.
                        ToastUtils2.showError(ShopSearchActivity.this, error);
                    }
                });
    }
}
