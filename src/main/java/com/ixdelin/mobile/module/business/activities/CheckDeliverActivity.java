/*
 * Shows the delivery tracking entries of one order. The screen needs a stored login token and an
 * "order_id" extra, fetches the order details, and then lists the order's split logistics records
 * in a RecyclerView. The toolbar is set up only after the details arrive, so a failed load leaves
 * the screen without a title bar.
 */
package com.ixdelin.mobile.module.business.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.adapters.LogisticsAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.business.models.Order;
import com.ixdelin.mobile.module.business.models.OrderSplit;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.widget.SpaceItemDecoration;

import java.util.ArrayList;

public class CheckDeliverActivity extends BaseBusinessActivity {

    private Context context;
    /**
     * Both fields are filled in loadLogistics and read later by the asynchronous callback and the
     * adapter.
     */
    private String userToken, orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BusinessResource.LayoutIds.mbusiness_activity_check_deliver);
        loadLogistics();
    }

    private void loadLogistics() {
        context = this;
        userToken = UserManager.getInstance().getUserToken(context);
        // Without a login token the user gets a prompt to log in and the screen closes before any
        // request is sent.
        if (TextUtils.isEmpty(userToken)) {
            ToastUtils2.showToast(context, BusinessResource.StringIds.toast_please_login_first);
            finish();
            return;
        }

        // The extra is passed on unchecked, so a missing extra sends a null id to getOrderDetail.
        orderId = getIntent().getStringExtra("order_id");

        BusinessApiManager.getInstance().getOrderDetail(userToken, orderId, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                onOrderLoaded((Order) result);
            }

            @Override
            public void onFail(Throwable e) {
                // On failure an error toast is shown and the screen stays open without a list.
                ToastUtils2.showError(context, e);
            }

            public void onOrderLoaded(Order order) {
                showLogisticsList(order);
            }
        });
    }

    private void showLogisticsList(Order order) {
        setupToolbar();
        // The adapter receives the order's split logistics list together with orderId.
        ArrayList<OrderSplit> logisticsList = order.getMemberOrderSplitLogisticsList();

        RecyclerView recycler = (RecyclerView) findViewById(BusinessResource.ViewIds.recycler_view);
        recycler.setLayoutManager(new LinearLayoutManager(context));
        recycler.setAdapter(new LogisticsAdapter(logisticsList, orderId));
        // Adds a 10dp gap, given as the third argument of SpaceItemDecoration, between list items.
        recycler.addItemDecoration(new SpaceItemDecoration(0, 0, DensityUtils.dpToPx(context, 10), 0));
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(BusinessResource.ViewIds.toolbar);
        toolbar.setTitle(BusinessResource.StringIds.morder_see_express);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The up arrow closes the screen directly, without going through onBackPressed.
                finish();
            }
        });
    }
}
