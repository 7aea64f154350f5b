/*
 * Loads up to 100 products of one category and shows them as a two-column grid through
 * ProductAdapter. newInstance stores the mall id, the fromShop flag and the category id in the
 * arguments. loadProducts reads them back and, depending on the flag, sends either the
 * shop-category request or the category request, each with the app's current location and the same
 * callback. The load runs once, when the view is created.
 */
package com.ixdelin.mobile.module.business.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.adapters.ProductAdapter;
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
 * The products of one category in one shop (ShopTypeActivity): the shop's own category
 * (fromShop), else a platform category narrowed to the shop; two-column cards.
 */
public class ShopCategoryFragment extends BaseFragment {

    /**
     * Shared with the adapter by reference; each reply clears and refills it.
     */
    private final List<Product> products = new ArrayList<>();
    private ProductAdapter adapter;
    private View emptyView;

    /**
     * The category id is passed as a string but must hold a decimal integer, since loadProducts
     * parses it.
     */
    public static ShopCategoryFragment newInstance(String mallId, boolean fromShop, String categoryId) {
        ShopCategoryFragment fragment = new ShopCategoryFragment();
        Bundle args = new Bundle();
        args.putString("mallId", mallId);
        args.putBoolean("fromShop", fromShop);
        args.putString("categoryId", categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mbusiness_fragment_shop_products, container, false);
        emptyView = view.findViewById(R.id.empty);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        adapter = new ProductAdapter(products);
        adapter.setGridMode(true);
        recyclerView.setAdapter(adapter);
        loadProducts();
        return view;
    }

    private void loadProducts() {
        // One callback serves both kinds of request, so both fill the grid the same way.
        ApiCallbacks.ApiCallback<MaxResponse<Product>> callback = new ApiCallbacks.ApiCallback<MaxResponse<Product>>() {
            @Override
            public void onSuccess(MaxResponse<Product> data) {
                products.clear();
                if (data != null && data.getResults() != null) {
                    products.addAll(data.getResults());
                }
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFail(Throwable e) {
                onLoadError();
            }
        };
        Bundle args = getArguments();
        // Integer.parseInt turns "12" into 12 and throws NumberFormatException when the stored id
        // is null or not a number.
        int categoryId = Integer.parseInt(args.getString("categoryId"));
        // With fromShop the mall id is not sent, and the category alone picks the products.
        if (args.getBoolean("fromShop")) {
            BusinessApiManager.getInstance().loadShopCategoryProducts(categoryId, null, CommonLibApp.getInstance().getLocation(),
                    0, 100, null, true, callback);
        } else {
            // Only this path uses the mall id from the arguments.
            BusinessApiManager.getInstance().loadCategoryProducts(categoryId, null, args.getString("mallId"),
                    CommonLibApp.getInstance().getLocation(), 0, 100, null, callback);
        }
    }
}
