/*
 * Shows the state of the self-service cabinet that holds one order, and opens it from afar. The
 * order's bill number, read once from the intent, names the order in both server calls. The state
 * is loaded once on create and decides whether the open button is enabled. Tapping the button
 * sends the open request and shows the opened cabinet numbers. The result is set but the screen
 * stays open, so the caller only gets it when the member leaves.
 */
package com.ixdelin.mobile.module.business.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.business.models.ShelfOpenResult;
import com.ixdelin.mobile.module.business.models.ShelfStatus;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

/**
 * Smart cabinet of an order picked up from a self-service cabinet: shows whether the goods are in
 * the cabinet and opens it from afar; once opened the order counts as picked up (RESULT_OK).
 */
public class OpenShelfActivity extends BaseBusinessActivity {
    private TextView stateView;
    private Button openButton;
    private String billNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_open_shelf);
        // Null when the extra is missing; it is passed to both calls as it stands.
        billNum = getIntent().getStringExtra("intent_key_bill_num");
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.mbusiness_shelf_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        stateView = findViewById(R.id.shelf_state);
        openButton = findViewById(R.id.shelf_open);
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openShelf();
            }
        });
        loadState();
    }

    /** The cabinet can be opened once the goods are in it (state 3); state 4 means picked up. */
    private void loadState() {
        BusinessApiManager.getInstance().getShelfStatus(billNum, new ApiCallbacks.ApiCallback<ShelfStatus>() {
            @Override
            public void onSuccess(ShelfStatus status) {
                int state = status.getState();
                // Any state other than 3 or 4, such as 0 or 1, falls back to the waiting text.
                stateView.setText(state == 4 ? R.string.mbusiness_shelf_done
                        : state == 3 ? R.string.mbusiness_shelf_ready : R.string.mbusiness_shelf_waiting);
                openButton.setEnabled(state == 3);
            }

            // The button keeps its initial state from the layout, since nothing here enables or
            // disables it on failure.
            @Override
            public void onFail(Throwable error) {
                ToastUtils2.showError(OpenShelfActivity.this, error, getString(R.string.server_error));
            }
        });
    }

    private void openShelf() {
        // Disabled before the request, so a second tap cannot send a second open while the first
        // is pending.
        openButton.setEnabled(false);
        BusinessApiManager.getInstance().openShelf(billNum, new ApiCallbacks.ApiCallback<ShelfOpenResult>() {
            @Override
            public void onSuccess(ShelfOpenResult result) {
                // The cabinet numbers are joined by commas; for example ["A3", "A4"] gives
                // "A3,A4".
                stateView.setText(getString(R.string.mbusiness_shelf_opened, TextUtils.join(",", result.getShelves())));
                // The button stays disabled after success, so the cabinet is opened only once; no
                // finish() follows, so the member reads the text first.
                setResult(RESULT_OK);
            }

            @Override
            public void onFail(Throwable error) {
                // Re-enabled only on failure, so the member can try again.
                openButton.setEnabled(true);
                ToastUtils2.showError(OpenShelfActivity.this, error, getString(R.string.server_error));
            }
        });
    }
}
