/*
 * Shows one cashier order that arrives as JSON in the "cashierOrder" extra, and lets the user
 * cancel it, delete it or go on to pay. The order's status picks what the screen shows, and an
 * unpaid order also starts a cashier desk request whose result the pay button adds to the
 * PayActivity intent. Cancel and delete each ask for confirmation in a dialog, then call
 * CashierApiManager. A progress bar is shown while the request runs. Cancel, delete and a
 * successful payment all set orderChanged. finish() reads that flag to decide whether to hand
 * RESULT_OK back to the caller.
 */
package com.ixdelin.mobile.module.cashier.activities;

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
import com.ixdelin.mobile.module.cashier.R;
import com.ixdelin.mobile.module.cashier.adapters.CashierOrderAdapter;
import com.ixdelin.mobile.module.cashier.api.CashierApiManager;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.models.CashierCreateInfo;
import com.ixdelin.mobile.module.common.models.CashierDeskInfo;
import com.ixdelin.mobile.module.common.models.CashierDeskResponse;

import java.util.ArrayList;

import okhttp3.ResponseBody;

/**
 * 收银台订单详情页面
 */

public class CashierOrderDetailActivity extends BaseCashierActivity {

    /**
     * First entry of the cashier desk response. It stays null until loadCashierDesk succeeds with
     * a non-empty list, and only the pay button reads it.
     */
    private CashierDeskInfo deskInfo;
    TextView payMoneyView, stateView;
    ListView orderInfoList;
    /**
     * needPayLayout is visible only for status 1. payOkLayout is visible for statuses 2, 3 and 4.
     */
    LinearLayout needPayLayout, payOkLayout;
    TextView cancelButton, payButton, deleteButton;
    private ProgressBar progressBar;
    private CashierOrderAdapter orderAdapter;
    /**
     * Parsed once from the intent. Cancel later changes its status locally, and the adapter gets
     * this same object.
     */
    private CashierCreateInfo orderInfo;
    /**
     * Becomes true after a successful cancel, a successful delete, or a RESULT_OK from the payment
     * screen. It is never reset.
     */
    private boolean orderChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcashier_activity_cashier_detail);
        // The toolbar setup is queued on the main thread, so it runs after onCreate returns. It
        // still runs when onCreate ends early through finish().
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                initToolbar();
            }
        });

        ImageView iconImage = (ImageView) findViewById(R.id.iv_icon);
        payMoneyView = (TextView) findViewById(R.id.tv_pay_money);
        stateView = (TextView) findViewById(R.id.tv_state);
        orderInfoList = (ListView) findViewById(R.id.lv_order_info);
        needPayLayout = (LinearLayout) findViewById(R.id.ll_need_pay);
        payOkLayout = (LinearLayout) findViewById(R.id.ll_pay_ok);
        cancelButton = (TextView) findViewById(R.id.tv_cancel_order);
        payButton = (TextView) findViewById(R.id.tv_go_pay);
        deleteButton = (TextView) findViewById(R.id.tv_delete_order);
        progressBar = (ProgressBar) findViewById(R.id.my_order_progress_bar);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CashierOrderDetailActivity.this, R.style.AppCompatAlertDialogStyle);
                builder.setMessage(R.string.ord_dialog_cancel_content);
                builder.setPositiveButton(R.string.ord_dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The id is made into a string by concatenation, because cancelOrder takes
                        // the path id as a String.
                        cancelOrder(orderInfo.getId() + "");
                    }
                });
                builder.setNegativeButton(R.string.ord_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CashierOrderDetailActivity.this, PayActivity.class);
                intent.putExtra("orderId", String.valueOf(orderInfo.getId()));
                intent.putExtra("bilNum", orderInfo.getBillNum());
                intent.putExtra("order_price", orderInfo.getPayPrice());
                // The payment type is fixed at 3 for cashier orders. The order id, bill number,
                // price and subject all come from orderInfo.
                intent.putExtra("payType", 3);
                intent.putExtra("order_subject", orderInfo.getCashierName());
                // payTypes is added only once loadCashierDesk has stored a desk. A null list is
                // sent as an empty list. If the desk call failed, the extra is left out.
                if (deskInfo != null) {
                    intent.putExtra("payTypes", deskInfo.getPayTypes() == null ? new ArrayList() : deskInfo.getPayTypes());
                }
                // Request code 1 is the only one onActivityResult treats as a finished payment.
                startActivityForResult(intent, 1);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CashierOrderDetailActivity.this, R.style.AppCompatAlertDialogStyle);
                builder.setMessage(R.string.ord_dialog_delete_content);
                builder.setPositiveButton(R.string.ord_dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Same dialog flow as cancel. On confirm, the order id goes to deleteOrder
                        // as a string.
                        deleteOrder(orderInfo.getId() + "");
                    }
                });
                builder.setNegativeButton(R.string.ord_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });

        Bundle bundle = getIntent().getExtras();
        // Without the extra there is no order to show, so the screen closes at once. orderChanged
        // is still false, so no result is set.
        if (bundle == null || !bundle.containsKey("cashierOrder")) {
            finish();
            return;
        }
        String canshierOrderJSON = bundle.getString("cashierOrder");
        // Every button handler and view below reads this object, so it must be set before
        // refreshStatusViews and the adapter are used.
        orderInfo = new Gson().fromJson(canshierOrderJSON, CashierCreateInfo.class);
        // mutate() gives this view its own drawable state, so the color filter does not spread to
        // other users of the same resource.
        Drawable iconDrawable = iconImage.getDrawable().mutate();
        iconDrawable.setColorFilter(getResources().getColor(R.color.text_color_high_light), PorterDuff.Mode.SRC_ATOP);
        iconImage.setImageDrawable(iconDrawable);
        payMoneyView.setText(String.format(getString(R.string.activity_my_order_total), DensityUtils.formatPrice(orderInfo.getPayPrice())));
        DensityUtils.applyPriceStyle(payMoneyView);
        // This must come after orderInfo is parsed. For status 1 it also starts loadCashierDesk.
        refreshStatusViews();
        orderAdapter = new CashierOrderAdapter(CashierOrderDetailActivity.this, orderInfo);
        orderInfoList.setAdapter(orderAdapter);
    }

    /**
     * A failed request is ignored and deskInfo keeps its old value, so a first failure leaves the
     * payTypes extra out of the pay intent.
     */
    private void loadCashierDesk() {
        CommonApiManager.getInstance().loadCashierDesk(new ApiCallbacks.ApiCallback<CashierDeskResponse>() {
            @Override
            public void onSuccess(CashierDeskResponse cashierDeskResponse) {
                handleDeskResponse(cashierDeskResponse);
            }
            @Override
            public void onFail(Throwable error) {

            }

            public void handleDeskResponse(CashierDeskResponse cashierDeskResponse){
                // Null responses and null or empty result lists are skipped, and only the first
                // desk in the list is kept.
                if(cashierDeskResponse != null && cashierDeskResponse.getResults()!=null && cashierDeskResponse.getResults().size()>0){
                    deskInfo = cashierDeskResponse.getResults().get(0);
                }
            }
        });
    }

    /**
     * Maps status to views: 1 is waiting for payment, 2 is paid, and 3 or 4 is closed. Any other
     * value matches no case and leaves the views unchanged. The method is called again after a
     * cancel, which sets status 3, so the screen switches to the closed text and hides the pay and
     * cancel row.
     */
    private void refreshStatusViews() {
        switch (orderInfo.getStatus()) {
            case 1:
                // Only this case loads the desk, because only the unpaid layout has the pay
                // button. Each pass through this case starts a new request.
                loadCashierDesk();
                stateView.setText(getString(R.string.mcashier_order_wait_pay));
                needPayLayout.setVisibility(View.VISIBLE);
                payOkLayout.setVisibility(View.GONE);
                break;
            case 2:
                stateView.setText(getString(R.string.mcashier_order_ok));
                needPayLayout.setVisibility(View.GONE);
                payOkLayout.setVisibility(View.VISIBLE);
                break;
            case 3:
            case 4:
                stateView.setText(getString(R.string.mcashier_order_close));
                needPayLayout.setVisibility(View.GONE);
                payOkLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Shows the progress bar, then asks the server to cancel. On failure only the bar is hidden,
     * and the order and the flag stay as they were.
     */
    private void cancelOrder(String orderId) {
        progressBar.setVisibility(View.VISIBLE);
        CashierApiManager.getInstance().cancelOrder(orderId, new ApiCallbacks.ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                handleCancelResponse(responseBody);
            }

            @Override
            public void onFail(Throwable error) {
                progressBar.setVisibility(View.GONE);
            }

            public void handleCancelResponse(ResponseBody responseBody) {
                progressBar.setVisibility(View.GONE);
                // The screen does not fetch the order again. For example, a status 1 order becomes
                // 3 here, and refreshStatusViews then shows the closed state.
                orderInfo.setStatus(3);
                refreshStatusViews();
                orderChanged = true;
            }
        });
    }

    @Override
    public void finish() {
        // RESULT_OK is set only when something changed. Otherwise the Activity keeps its default
        // result, RESULT_CANCELED.
        if (orderChanged) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    /**
     * On success the screen closes right away, and orderChanged makes finish() report RESULT_OK.
     * On failure only the progress bar is hidden.
     */
    private void deleteOrder(String orderId) {
        progressBar.setVisibility(View.VISIBLE);
        CashierApiManager.getInstance().deleteOrder(orderId, new ApiCallbacks.ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                handleDeleteResponse(responseBody);
            }

            @Override
            public void onFail(Throwable error) {
                progressBar.setVisibility(View.GONE);
            }

            public void handleDeleteResponse(ResponseBody responseBody) {
                progressBar.setVisibility(View.GONE);
                orderChanged = true;
                finish();
            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        //Toolbar will now take on default Action Bar characteristics
        TextView titleTextView = (TextView) findViewById(R.id.title);
        titleTextView.setText(getString(R.string.fragment_cashier_order_detail));
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The navigation arrow goes through onBackPressed, the same path as the system back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when resultCode is RESULT_OK and requestCode is 1. It then marks the order
        // changed and closes this screen too, so RESULT_OK reaches the caller.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 1:
                        orderChanged = true;
                        finish();
                        break;
                }
        }
    }
}
