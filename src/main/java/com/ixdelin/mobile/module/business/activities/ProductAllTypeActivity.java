/*
 * Shows a vertical list of product types and opens a follow-up screen for the one tapped. onCreate
 * sets the layout, then the toolbar, then initViews, which starts the type request and then
 * attaches an adapter over the shared productTypes list. The request callback appends entries to
 * that same list in place, so the adapter picks them up once it is notified. Tapping a row
 * triggers a second request for that type's second category; the returned flag chooses between
 * SuperCategoryActivity and ProductsActivity, and a failed request falls back to ProductsActivity.
 */
package com.ixdelin.mobile.module.business.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapters.ProductTypeAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.business.callback.ProductTypeSelectListener;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.ProductType;
import com.ixdelin.mobile.module.common.models.SecondCategory;

import java.util.ArrayList;
import java.util.List;

public class ProductAllTypeActivity extends BaseBusinessActivity {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    /**
     * The adapter holds this same list object, so items added by the load callback appear in the
     * list view only after notifyDataSetChanged.
     */
    private List<ProductType> productTypes;
    private ProductTypeAdapter adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_product_all_type);
        setupToolbar();
        initViews();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title comes from the launching intent's "title" extra; getStringExtra returns null
        // when that extra is absent.
        toolbar.setTitle(getIntent().getStringExtra("title"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up arrow finishes this activity, returning to whatever screen is below it on the
        // back stack.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        recyclerView = (RecyclerView) findViewById(R.id.types_recyclerview);
        emptyView = (TextView)findViewById(R.id.empty);
        // The empty view stays hidden until a load succeeds or fails and leaves the list with no
        // entries.
        emptyView.setVisibility(View.GONE);
        emptyView.setText(R.string.pro_empty_view_no_category);

        // On a fresh instance the field is null, so an empty list is created here and the load
        // below starts on every creation.
        if (productTypes == null)
            productTypes = new ArrayList<>();

        if (productTypes.isEmpty()) {
            progressBar.setVisibility(View.VISIBLE);
            loadProductTypes();
        }


        // The tapped productType is captured as final because both the success and failure
        // handlers below read it after the second request returns.
        adapter = new ProductTypeAdapter(productTypes, new ProductTypeSelectListener() {
            @Override
            public void onProductTypeSelected(final ProductType productType) {
                CommonApiManager.getInstance().loadBbcSecondCategory(String.valueOf(productType.getId()), new ApiCallbacks.ApiCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        // This cast expects a SecondCategory; a null response reaches the else
                        // branch below and opens ProductsActivity.
                        openCategory((SecondCategory)response);
                    }

                    public void openCategory(SecondCategory category) {
                        Intent intent ;

                        if(category != null) {
                            // Flags 2 and 1 open the second-level category screen with different parent types
                            if(category.getFlag() == 2) {
                                intent = new Intent(ProductAllTypeActivity.this, SuperCategoryActivity.class);
                                // The mapping is crossed: a flag of 2 sends parentType 1, and a
                                // flag of 1 sends parentType 2.
                                intent.putExtra("parentType", 1);
                            }
                            else if(category.getFlag() == 1) {
                                intent = new Intent(ProductAllTypeActivity.this, SuperCategoryActivity.class);
                                intent.putExtra("parentType", 2);
                            }
                            // Any other flag opens the plain product list
                            else {
                                intent = new Intent(ProductAllTypeActivity.this, ProductsActivity.class);
                            }
                        }
                        else
                        {
                            intent = new Intent(ProductAllTypeActivity.this, ProductsActivity.class);
                        }

                        // The same five extras are sent whatever the destination, so both target
                        // screens read "title", "id", "recommend", "banner" and "seq".
                        intent.putExtra("title", productType.getName());
                        intent.putExtra("id", productType.getId());
                        intent.putExtra("recommend", productType.isRecommend());
                        intent.putExtra("banner", productType.isBanner());
                        intent.putExtra("seq" , productType.getSeq());
                        startActivity(intent);

                    }

                    @Override
                    public void onFail(Throwable error) {
                        // When the category request fails, the plain product list opens with the
                        // same extras as the success path.
                        Intent intent = new Intent(ProductAllTypeActivity.this, ProductsActivity.class);
                        intent.putExtra("title", productType.getName());
                        intent.putExtra("id", productType.getId());
                        intent.putExtra("recommend", productType.isRecommend());
                        intent.putExtra("banner", productType.isBanner());
                        intent.putExtra("seq" , productType.getSeq());
                        startActivity(intent);
                    }
                });

            }
        },this);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

    }

    private void loadProductTypes() {
        // A single request is made, and nothing further is requested after its response.
        BusinessApiManager.getInstance().loadProductTypes(0, 100, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                // This is an unchecked cast, so a result list holding other types would only fail
                // later, when the loop reads its elements.
                handleResponse((MaxResponse<ProductType>) response);
            }

            public void handleResponse(MaxResponse<ProductType> response) {
                // Entries flagged as all-category are dropped. For example, results [All, A, B]
                // where only All has isAllCategory true leave the list as [A, B].
                if (response.getResults() != null && response.getResults().size() > 0) {
                    for (ProductType type : response.getResults()) {
                        if (type.isAllCategory()) {
                            continue;
                        }
                        productTypes.add(type);
                    }
                }
                // New entries are appended to whatever the list already holds, and null or empty
                // results still reach this notify and the empty-view check.
                adapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
                if(productTypes.isEmpty())
                {
                    emptyView.setVisibility(View.VISIBLE);
                }else{
                    emptyView.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFail(Throwable error) {
                // A failure leaves the list unchanged and does not notify the adapter; only the
                // spinner and the empty view are updated.
                progressBar.setVisibility(View.GONE);
                if(productTypes.isEmpty())
                {
                    emptyView.setVisibility(View.VISIBLE);
                }else{
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
    }
}
