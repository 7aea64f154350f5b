/*
 * Shows one cashier order that the caller passes as JSON in the "cashierOrder" extra: the pay
 * amount, a status line and an info list, then refreshes the order from the server and loads the
 * cashier desk list in the background. The cancel and delete buttons each ask for confirmation
 * before calling the API, and the pay button opens PayActivity with request code 1. Cancelling,
 * deleting or a successful payment sets orderChanged, and the finish override turns that flag into
 * RESULT_OK for the caller. Cancel and pay read cashierOrder at click time, so they use whichever
 * copy was loaded last.
 */
package com.ixdelin.mobile.module.business.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.adapters.CashierOrderInfoAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.models.CashierCreateInfo;
import com.ixdelin.mobile.module.common.models.CashierDeskInfo;
import com.ixdelin.mobile.module.common.models.CashierDeskResponse;
import com.ixdelin.mobile.module.common.utils.DensityUtils;

import java.util.ArrayList;

import okhttp3.ResponseBody;

public class CashierOrderDetailActivity extends BaseBusinessActivity {

    /**
     * Starts as the copy parsed from the intent and is replaced by the server copy when loadOrder
     * succeeds; a successful cancel changes its status in place. The adapter gets the intent copy
     * once, and loadOrder does not rebuild or notify it.
     */
    private CashierCreateInfo cashierOrder;
    private CashierOrderInfoAdapter orderInfoAdapter;

    TextView payMoneyText;

    TextView stateText;

    ListView orderInfoList;

    LinearLayout needPayLayout;

    LinearLayout payOkLayout;

    TextView cancelOrderButton;

    /**
     * 去支付按钮
     */
    TextView goPayButton;

    TextView deleteOrderButton;
    private ProgressBar progressBar;
    /**
     * Set by a successful cancel, delete or payment, and read only in finish to decide the
     * activity result.
     */
    private boolean orderChanged;
    /**
     * First entry of the cashier desk list, or null until loadCashierDesk succeeds; while null,
     * the pay intent carries no "payTypes" extra.
     */
    private CashierDeskInfo cashierDeskInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BusinessResource.LayoutIds.mbusiness_cashier_activity_cashier_detail);
        // The posted runnable runs on a later pass of the main looper, after onCreate has
        // returned, so the toolbar is set up after the rest of this method.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                setupToolbar();
            }
        });
        ImageView iconImage = (ImageView) findViewById(BusinessResource.ViewIds.iv_icon);
        payMoneyText = (TextView) findViewById(BusinessResource.ViewIds.tv_pay_money);
        stateText = (TextView) findViewById(BusinessResource.ViewIds.tv_state);
        orderInfoList = (ListView) findViewById(BusinessResource.ViewIds.lv_order_info);
        needPayLayout = (LinearLayout) findViewById(BusinessResource.ViewIds.ll_need_pay);
        payOkLayout = (LinearLayout) findViewById(BusinessResource.ViewIds.ll_pay_ok);
        cancelOrderButton = (TextView) findViewById(BusinessResource.ViewIds.tv_cancel_order);
        goPayButton = (TextView) findViewById(BusinessResource.ViewIds.tv_go_pay);
        deleteOrderButton = (TextView) findViewById(BusinessResource.ViewIds.tv_delete_order);
        progressBar = (ProgressBar) findViewById(BusinessResource.ViewIds.my_order_progress_bar);

        cancelOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(CashierOrderDetailActivity.this, BusinessResource.style.AppCompatAlertDialogStyle);
                dialog.setMessage(BusinessResource.StringIds.ord_dialog_cancel_content);
                dialog.setPositiveButton(BusinessResource.StringIds.ord_dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The numeric id is turned into a String by concatenation, because the API
                        // methods take the id as a String.
                        cancelOrder("" + cashierOrder.getId());
                    }
                });
                dialog.setNegativeButton(BusinessResource.StringIds.ord_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.create().show();
            }
        });

        goPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CashierOrderDetailActivity.this, PayActivity.class);
                // The extras copy the current order's fields for PayActivity; request code 1 is
                // the value onActivityResult checks to treat a payment as done.
                intent.putExtra("orderId", String.valueOf(cashierOrder.getId()));
                intent.putExtra("mall_id", cashierOrder.getMallId());
                intent.putExtra("bilNum", cashierOrder.getBillNum());
                intent.putExtra("order_price", cashierOrder.getPayPrice());
                intent.putExtra("balance", cashierOrder.getBalanceFee());
                intent.putExtra("payType", 8);
                intent.putExtra("order_subject",cashierOrder.getMallName());
                // A null pay-type list is replaced with an empty ArrayList, so the extra is never
                // null once the desk info has loaded.
                if (cashierDeskInfo != null)
                    intent.putExtra("payTypes", cashierDeskInfo.getPayTypes() ==null ? new ArrayList<>(): cashierDeskInfo.getPayTypes());
                startActivityForResult(intent, 1);
            }
        });
        deleteOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(CashierOrderDetailActivity.this, BusinessResource.style.AppCompatAlertDialogStyle);
                dialog.setMessage(BusinessResource.StringIds.ord_dialog_delete_content);
                dialog.setPositiveButton(BusinessResource.StringIds.ord_dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteOrder("" + cashierOrder.getId());
                    }
                });
                dialog.setNegativeButton(BusinessResource.StringIds.ord_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.create().show();
            }
        });

        // Without the order extra the activity closes before any order field is read; the
        // listeners above are already set but cannot be reached.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null || !bundle.containsKey("cashierOrder")) {
            finish();
            return;
        }
        String cashierOrderJson = bundle.getString("cashierOrder");
        Gson gson = new Gson();
        cashierOrder = gson.fromJson(cashierOrderJson, CashierCreateInfo.class);


        // mutate gives this view its own drawable state, so the colour filter does not tint other
        // users of the same drawable resource.
        Drawable drawable = iconImage.getDrawable().mutate();
        drawable.setColorFilter(getResources().getColor(BusinessResource.ColorIds.text_color_high_light), PorterDuff.Mode.SRC_ATOP);
        iconImage.setImageDrawable(drawable);
        // The price is formatted by DensityUtils.formatPrice and inserted into the total string,
        // which then gets the shared price styling.
        payMoneyText.setText(String.format(getString(BusinessResource.StringIds.activity_my_order_total), DensityUtils.formatPrice(cashierOrder.getPayPrice())));
        DensityUtils.applyPriceStyle(payMoneyText);
        showOrderStatus();
        orderInfoAdapter = new CashierOrderInfoAdapter(this, cashierOrder);
        orderInfoList.setAdapter(orderInfoAdapter);

        // Both requests are asynchronous and are not ordered against each other; until each one
        // returns, the intent copy and a null desk info are used.
        loadOrder("" + cashierOrder.getId());
        loadCashierDesk();
    }

    private void loadOrder(String id) {
        BusinessApiManager.getInstance().getCashierOrder(id, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                onOrderLoaded((CashierCreateInfo) result);
            }

            @Override
            public void onFail(Throwable e) {

            }

            public void onOrderLoaded(CashierCreateInfo order) {
                // A null result keeps the intent copy on screen.
                if (order == null) return;
                cashierOrder = order;
                showOrderStatus();
            }
        });

    }

    /**
     * Shows the order status text and the matching button bar.
     */
    private void showOrderStatus() {
        // Nothing is held to show.
        if (cashierOrder == null) return;
        // Status 1 shows the wait-pay text with the pay/cancel bar, status 2 shows the paid text,
        // and statuses 3 and 4 share the closed text; 2, 3 and 4 all show the paid-style bar. Any
        // other value leaves the text and both bars as they already were.
        switch (cashierOrder.getStatus()) {
            case 1:
                stateText.setText(getString(BusinessResource.StringIds.mcashier_order_wait_pay));
                needPayLayout.setVisibility(View.VISIBLE);
                payOkLayout.setVisibility(View.GONE);
                break;
            case 2:
                stateText.setText(getString(BusinessResource.StringIds.mcashier_order_ok));
                needPayLayout.setVisibility(View.GONE);
                payOkLayout.setVisibility(View.VISIBLE);
                break;
            case 3:
            case 4:
                stateText.setText(getString(BusinessResource.StringIds.mcashier_order_close));
                needPayLayout.setVisibility(View.GONE);
                payOkLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void cancelOrder(String orderId) {
        // The progress bar stays visible until either callback hides it, and neither callback
        // shows an error.
        progressBar.setVisibility(View.VISIBLE);
        BusinessApiManager.getInstance().cancelCashierOrder(orderId, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                onCancelSuccess((ResponseBody) result);
            }

            @Override
            public void onFail(Throwable e) {
                progressBar.setVisibility(View.GONE);
            }

            public void onCancelSuccess(ResponseBody result) {
                progressBar.setVisibility(View.GONE);
                // The status is set to 3 locally instead of reloading, so showOrderStatus switches
                // to the closed text and hides the pay bar.
                cashierOrder.setStatus(3);
                showOrderStatus();
                orderChanged = true;
            }
        });
    }

    @Override
    public void finish() {
        // Without a change no result is set, so the caller gets the default cancelled result.
        if (orderChanged){
            setResult(RESULT_OK);
        }
        super.finish();
    }

    private void deleteOrder(String orderId) {
        progressBar.setVisibility(View.VISIBLE);
        BusinessApiManager.getInstance().deleteCashierOrder(orderId, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                onDeleteSuccess((ResponseBody) result);
            }

            @Override
            public void onFail(Throwable e) {
                progressBar.setVisibility(View.GONE);
            }

            public void onDeleteSuccess(ResponseBody result) {
                progressBar.setVisibility(View.GONE);
                // The flag is set before finish so that the caller gets RESULT_OK for the deleted
                // order.
                orderChanged = true;
                finish();
            }
        });
    }

    /**
     * Sets the screen title and enables the up arrow, which is routed to onBackPressed so it acts
     * like the back key.
     */
    private void setupToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(BusinessResource.ViewIds.toolbar);
        TextView titleView = (TextView) findViewById(BusinessResource.ViewIds.title);
        titleView.setText(getString(BusinessResource.StringIds.fragment_cashier_order_detail));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the pay request closes this screen as changed; a cancelled
        // payment leaves it open for another try.
        if (resultCode == RESULT_OK){
            if (requestCode==1){
                orderChanged = true;
                finish();
            }
        }
    }


    private void loadCashierDesk() {
        CommonApiManager.getInstance().getCashierDeskList(new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                onDeskLoaded((CashierDeskResponse) result);
            }

            @Override
            public void onFail(Throwable e) {

            }

            public void onDeskLoaded(CashierDeskResponse deskResponse) {
                // Only the first entry of a non-empty list is kept; a null or empty response
                // leaves any earlier value in place.
                if (deskResponse != null && deskResponse.getResults() != null && deskResponse.getResults().size() >0){
                    cashierDeskInfo = deskResponse.getResults().get(0);
                }
            }
        });
    }
}
