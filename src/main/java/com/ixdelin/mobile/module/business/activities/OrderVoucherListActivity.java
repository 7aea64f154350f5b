/*
 * Shows the member vouchers usable for one product line of an order and returns the vouchers the
 * user checks to the screen that started it. The caller's extras supply the product position, the
 * mall id, the product items and any already chosen voucher ids. Those extras drive one fetch of
 * up to 1000 vouchers into a list that the adapter shares. On confirm, the ids of checked vouchers
 * are joined with commas and sent back as an OK result, together with the unchanged product
 * position. A voucher exchange screen started from the toolbar triggers a full reload when it
 * returns OK.
 */
package com.ixdelin.mobile.module.business.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.adapters.VoucherAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.business.models.ReqOrderFee;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.MemberVoucher;

import java.util.ArrayList;
import java.util.List;

public class OrderVoucherListActivity extends BaseBusinessActivity {

    private RecyclerView recyclerView;
    private View emptyView;
    private VoucherAdapter adapter;
    private ProgressBar progressBar;
    /**
     * Single list instance shared with the adapter; it is cleared and refilled in place, never
     * replaced, so notifyDataSetChanged shows the new contents.
     */
    private List<MemberVoucher> voucherList;
    /**
     * Comma-separated voucher ids chosen earlier, used only to pre-check vouchers after each load.
     */
    private String voucherId;
    private String mallId;
    private ArrayList<ReqOrderFee.Item> products;
    /**
     * Not used here except to echo it back as "position" in the result, so the caller knows which
     * product the vouchers belong to.
     */
    private int productPosition;
    private Button confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BusinessResource.LayoutIds.mbusiness_activity_order_voucher_list);
        // Extras must be read before setupViews, because loadVouchers sends products and mallId
        // with its request.
        readIntentExtras();
    }

    private void readIntentExtras() {
        productPosition = getIntent().getIntExtra("product_position", 0);
        voucherId = getIntent().getStringExtra("voucher_id");
        mallId = getIntent().getStringExtra("mall_id");
        products = getIntent().getParcelableArrayListExtra("products");
        setupToolbar();
        setupViews();
    }

    private void setupViews() {
        recyclerView = findViewById(BusinessResource.ViewIds.recycler_view);
        progressBar = findViewById(BusinessResource.ViewIds.progressBar);
        emptyView = findViewById(BusinessResource.ViewIds.empty);
        confirmButton = findViewById(BusinessResource.ViewIds.confirm_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuilder stringBuilder = new StringBuilder();
                // Builds "id1,id2," from every checked voucher, then drops the trailing comma; two
                // checked ids 7 and 9 give "7,9", and none checked gives an empty string.
                for (MemberVoucher voucher : voucherList) {
                    if (voucher.isChecked()) {
                        stringBuilder.append(voucher.getVoucherId()).append(",");
                    }
                }
                if (stringBuilder.length() > 0) {
                    stringBuilder = new StringBuilder(stringBuilder.substring(0, stringBuilder.length() - 1));
                }
                Intent intent = new Intent(OrderVoucherListActivity.this, OrderConfirmActivity.class);
                intent.putExtra("voucherId", stringBuilder.toString());
                intent.putExtra("position", productPosition);
                // The result is RESULT_OK even when nothing is checked, so the caller receives an
                // empty id string rather than a cancel.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        // On a fresh create the list starts null, so this path always creates it empty and starts
        // a load with the spinner shown.
        if (voucherList == null) {
            voucherList = new ArrayList<>();
        }
        if (voucherList.isEmpty()) {
            progressBar.setVisibility(View.VISIBLE);
            loadVouchers();
        }
        adapter = new VoucherAdapter(this, voucherList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void loadVouchers() {
        //sort 权重由小到大排 +voucherSort；createAt 大的排前面 -createdAt
        BusinessApiManager.getInstance().getMemberVouchers(products, mallId, 0, 1000, "+voucherSort,-createdAt", new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                handleResponse((MaxResponse<MemberVoucher>) response);
            }

            public void handleResponse(MaxResponse<MemberVoucher> response) {
                adapter.setBatchUse(response.isBatchUse());
                // Clearing before adding means a reload after an exchange discards checks made on
                // screen; only the ids passed in at start are checked again.
                voucherList.clear();
                if (response.getResults() != null && response.getResults().size() > 0) {
                    voucherList.addAll(response.getResults());
                }

                // A voucher is pre-checked when its id equals one of the comma-separated ids in the
                // voucherId string passed in. Only the first such voucher in list order is checked.
                if (!TextUtils.isEmpty(voucherId)) {
                    for (MemberVoucher voucher : voucherList) {
                        // Wrapping both sides in commas matches whole ids only: with voucherId
                        // "12,5" the text ",12,5," contains ",5," but not ",1,".
                        if (("," + voucherId + ",").contains("," + voucher.getVoucherId() + ",")) {
                            voucher.setChecked(true);
                            break;
                        }
                    }
                }
                progressBar.setVisibility(View.GONE);
                // The confirm button is hidden whenever there is nothing to choose, so confirm
                // never runs on an empty list.
                if (voucherList.isEmpty()) {
                    confirmButton.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    confirmButton.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Throwable error) {
                progressBar.setVisibility(View.GONE);
                if (voucherList.isEmpty()) {
                    confirmButton.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    confirmButton.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(BusinessResource.ViewIds.toolbar);
        TextView title = (TextView) toolbar.findViewById(BusinessResource.ViewIds.title);
        ImageView settings = (ImageView) toolbar.findViewById(BusinessResource.ViewIds.search);

        title.setText(BusinessResource.StringIds.pro_activity_order_voucher_list_title);
        settings.setImageResource(BusinessResource.ImageIds.ic_change_voucher);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OrderVoucherListActivity.this, VoucherExchangeActivity.class);//兑换优惠券
                // Request code 22 is the only one that onActivityResult acts on.
                startActivityForResult(intent, 22);
            }
        });

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed exchange leaves the current list and its checks as they are.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 22:
                loadVouchers();
                break;
            default:
                break;
        }
    }
}
