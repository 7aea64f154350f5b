/*
 * Lists the products of a policy voucher passed in under "productData", with the voucher's name as
 * the toolbar title and a no-product message when there are none. If the extra is missing, the
 * screen finishes before any view setup, so initToolbar and initRecyclerView can assume a non-null
 * voucher.
 */
package com.ixdelin.mobile.module.business.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapters.ProductAdapter;
import com.ixdelin.mobile.module.common.models.HomeNewPolicyVoucher;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.widget.SpaceItemDecoration;

import java.util.ArrayList;

public class PolicyProductActivity extends BaseBusinessActivity {

    private Context context;
    private ArrayList<Product> products;
    /**
     * Public, and read by both init methods; onCreate makes sure it is non-null before they run.
     */
    public HomeNewPolicyVoucher policyVoucher;
    private RecyclerView recyclerView;
    private ProductAdapter productAdapter;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.mbusiness_activity_policy_product);
        policyVoucher = (HomeNewPolicyVoucher) getIntent().getSerializableExtra("productData");
        if (policyVoucher == null) {
            finish();
            return;
        }

        initToolbar();
        initRecyclerView();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(policyVoucher.getName());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        emptyView = findViewById(R.id.empty);
        ((TextView) emptyView).setText(R.string.pro_empty_view_no_product);

        // The list and adapter are created only when null, and the adapter wraps this same list,
        // so the voucher products added here are what it shows.
        if (products == null) {
            products = new ArrayList<>();
        }
        if (policyVoucher.getProducts() != null && !policyVoucher.getProducts().isEmpty()) {
            products.addAll(policyVoucher.getProducts());
        }
        // The empty view stays visible unless at least one product was copied from the voucher.
        if (!products.isEmpty()) {
            emptyView.setVisibility(View.GONE);
        }
        if (productAdapter == null)
            productAdapter = new ProductAdapter(products);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // The third spacing value here is a raw 1, not converted from dp.
        SpaceItemDecoration itemDecoration = new SpaceItemDecoration(0, 0, 1, 0);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(productAdapter);
    }
}
