/*
 * Shows the tracking history of one order. It reads the order id, pay type and user token,
 * requests the trace from the server and, when one arrives, lists it through an adapter that also
 * receives the pay type. With no order id, no request is made.
 */
package com.ixdelin.mobile.module.business.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.adapters.OrderTraceAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.business.models.OrderTrace;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.utils.UserManager;

public class OrderTraceActivity extends BaseBusinessActivity {

    private ListView traceList;
    private View progressBar;
    private View emptyView;
    private OrderTrace trace;
    private String orderId;
    private String token;
    /**
     * Read from "intent_key_order_pay_type", 0 when absent, and handed to the adapter.
     */
    private int payType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BusinessResource.LayoutIds.mbusiness_activity_order_trace);

        setupAndLoadTrace();
    }

    private void setupAndLoadTrace() {
        setupToolbar();
        findViews();
        loadTrace();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(BusinessResource.ViewIds.toolbar);
        toolbar.setTitle(BusinessResource.StringIds.bbc_activity_order_trace_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void findViews() {
        traceList = findViewById(BusinessResource.ViewIds.order_trace_state_list);
        progressBar = findViewById(BusinessResource.ViewIds.order_trace_progress_bar);
        emptyView = findViewById(BusinessResource.ViewIds.order_trace_empty_view);
    }

    private void loadTrace() {

        token = UserManager.getInstance().getToken(this);
        // getExtras is dereferenced directly, so the intent must carry extras.
        orderId = getIntent().getExtras().getString("intent_key_order_id", null);
        payType = getIntent().getExtras().getInt("intent_key_order_pay_type");

        // With no order id the request is skipped, and the views keep the state the layout gave
        // them.
        if (TextUtils.isEmpty(orderId)) {
            return;
        }

        BusinessApiManager.getInstance().getOrderTrace(token, orderId, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                onTraceLoaded((OrderTrace) response);
            }

            public void onTraceLoaded(OrderTrace loadedTrace) {
                // Hidden on every successful response before deciding what to show.
                emptyView.setVisibility(View.GONE);
                if (loadedTrace != null) {
                    trace = loadedTrace;
                    // The loaded trace is stored in the field before the adapter is built from it.
                    traceList.setAdapter(new OrderTraceAdapter(OrderTraceActivity.this, trace, payType));
                    // The progress bar acts as the list's empty view, so it is shown whenever the
                    // adapter has no rows and hidden otherwise.
                    traceList.setEmptyView(progressBar);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFail(Throwable error) {
                emptyView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }
}
