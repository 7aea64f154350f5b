/*
 * Pages the products of one category id into a two-column grid. loadProducts runs once on creation
 * and again whenever a scroll leaves the grid at its bottom. The loading and finished flags allow
 * one request at a time and stop paging after a short page. Each request skips the products
 * already held and sends the app's current location.
 */
package com.ixdelin.mobile.module.business.fragments.category;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.adapters.shop.ShopProductListAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.fragments.BaseFragment;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.Product;
import com.tianma.yigou.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The products of one of a shop's own categories, two a row, a page at a time as the list reaches
 * its end.
 */
public class ProductListFragment extends BaseFragment {

    /**
     * Page size; a shorter page ends paging.
     */
    private static final int PAGE = 20;
    private final List<Product> products = new ArrayList<>();
    private ShopProductListAdapter adapter;
    private View emptyView;
    private boolean loading;
    private boolean finished;

    public static ProductListFragment newInstance(int categoryId) {
        ProductListFragment fragment = new ProductListFragment();
        Bundle args = new Bundle();
        args.putInt("categoryId", categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mbusiness_fragment_shop_products, container, false);
        emptyView = view.findViewById(R.id.empty);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        adapter = new ShopProductListAdapter(getContext(), products, 1);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Reaching the bottom asks for the next page; extra scroll events while a request
                // is out are absorbed by the loading flag.
                if (!recyclerView.canScrollVertically(1)) {
                    loadProducts();
                }
            }
        });
        loadProducts();
        return view;
    }

    private void loadProducts() {
        if (loading || finished) {
            return;
        }
        loading = true;
        // The skip is products.size(), e.g. 20 after one full page.
        BusinessApiManager.getInstance().loadShopCategoryProducts(getArguments().getInt("categoryId"), null,
                CommonLibApp.getInstance().getLocation(), products.size(), PAGE, null, true,
                new ApiCallbacks.ApiCallback<MaxResponse<Product>>() {
                    @Override
                    public void onSuccess(MaxResponse<Product> data) {
                        // loading is cleared before the isPrepared check, so a response that gets
                        // dropped still lets a later request go out.
                        loading = false;
                        // A response is used only while isPrepared is true; otherwise it is
                        // dropped and products stay as they were.
                        if (!isPrepared) {
                            return;
                        }
                        List<Product> page = data == null ? null : data.getResults();
                        if (page != null) {
                            products.addAll(page);
                        }
                        // A page of 20 keeps paging open; fewer or none ends it for good.
                        finished = page == null || page.size() < PAGE;
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFail(Throwable e) {
                        // finished stays false on failure, so a later scroll to the bottom tries
                        // again.
                        loading = false;
                        onLoadError();
                    }
                });
    }
}
