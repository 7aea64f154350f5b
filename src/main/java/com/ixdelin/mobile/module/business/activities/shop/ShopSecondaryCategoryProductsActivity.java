/*
 * Shows a two-column grid of products fetched through ShopCategoryProductsPresenter for the
 * management area, shop and label passed in the intent. The products list is shared by reference
 * with ShopProductListAdapter. The view callback empties and refills that list, notifies the
 * adapter, and shows the empty view when nothing came back.
 */
package com.ixdelin.mobile.module.business.activities.shop;

import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.adapters.shop.ShopProductListAdapter;
import com.ixdelin.mobile.module.business.contract.ShopCategoryProductContract;
import com.ixdelin.mobile.module.business.contract.presenter.ShopCategoryProductsPresenter;
import com.ixdelin.mobile.module.common.base.activity.BasePresenterActivity;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.Product;
import com.tianma.yigou.R;

import java.util.ArrayList;
import java.util.List;

/**
 * All the products of one area of a shop's home page (its "more" link; come_from 33), or of one
 * brand of a label area, two a row.
 */
public class ShopSecondaryCategoryProductsActivity extends BasePresenterActivity<ShopCategoryProductsPresenter>
        implements ShopCategoryProductContract.View {

    /**
     * Handed to the adapter by reference. It is cleared and refilled rather than replaced, so the
     * adapter keeps reading the same list object.
     */
    private final List<Product> products = new ArrayList<>();
    private ShopProductListAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.mbusiness_activity_shop_area_products;
    }

    @Override
    protected void createPresenter() {
        presenter = new ShopCategoryProductsPresenter();
    }

    @Override
    protected void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        String title = getIntent().getStringExtra("title_name");
        // A non-empty title_name wins. Otherwise the plain title extra is used, and that may
        // itself be null.
        toolbar.setTitle(TextUtils.isEmpty(title) ? getIntent().getStringExtra("title") : title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initViews() {
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new ShopProductListAdapter(this, products, 1);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        String label = getIntent().getStringExtra("label_id");
        int labelId = 0;
        try {
            // isDigitsOnly rejects signs and spaces, so "12" gives 12 and "-3" or a null label
            // gives 0. A digit string too long for an int still makes parseInt throw, and the
            // catch then falls back to 0.
            labelId = label != null && TextUtils.isDigitsOnly(label) ? Integer.parseInt(label) : 0;
        } catch (NumberFormatException e) {
            labelId = 0;
        }
        // management_id defaults to 0 when the intent lacks it. The shop id is passed as is, even
        // when null.
        presenter.findByRecommendArea(getIntent().getIntExtra("management_id", 0), getIntent().getStringExtra("shop_id"),
                0, 100, null, labelId, null);
    }

    @Override
    public void onGetProductsSucc(MaxResponse<Product> response) {
        // A null response or null results leave the list empty, so the empty view becomes visible
        // below.
        products.clear();
        if (response != null && response.getResults() != null) {
            products.addAll(response.getResults());
        }
        adapter.notifyDataSetChanged();
        findViewById(R.id.empty).setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
