/*
 * Loads up to 100 products of the group-buy area when the view is created and on each refresh.
 * Each reply replaces the shared products list that the ProductAdapter reads and then toggles the
 * empty text. Both callbacks check isActive before touching views, so a reply that arrives once
 * the fragment is no longer active is dropped.
 */
package com.ixdelin.mobile.module.business.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapters.ProductAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.business.models.ProductArea;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.base.BaseFragment;
import com.ixdelin.mobile.module.common.models.Product;

import java.util.ArrayList;

/**
 * The mall home page as a group-buy page (home page type 0): the products of the group-buy area
 * (home_area_group) in two columns; with none, the empty text shows.
 */
public class FindGroupFragment extends BaseFragment {

    /**
     * Handed to the adapter by reference, so clearing it, refilling it and then notifying is how
     * the grid updates.
     */
    private final ArrayList<Product> products = new ArrayList<>();
    private ProductAdapter adapter;
    private TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mbusiness_fragment_group_home, container, false);
        emptyView = (TextView) view.findViewById(R.id.empty);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        adapter = new ProductAdapter(products);
        adapter.setGridMode(true);
        recyclerView.setAdapter(adapter);
        refresh();
        return view;
    }

    @Override
    public void refresh() {
        // Asks for the first 100 products from offset 0; any past that are not shown.
        BusinessApiManager.getInstance().loadProductArea("home_area_group", 0, 100, new ApiCallbacks.ApiCallback<ProductArea>() {
            @Override
            public void onSuccess(ProductArea area) {
                // Skips the update when the fragment is no longer active, since its views may be
                // gone.
                if (!isActive()) {
                    return;
                }
                // Cleared even when the reply holds no products, so a null area or a null list
                // empties the grid.
                products.clear();
                if (area != null && area.getProducts() != null) {
                    products.addAll(area.getProducts());
                }
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFail(Throwable error) {
                // On failure the products already loaded stay, and the empty text shows only if
                // none were loaded before.
                if (isActive()) {
                    showError();
                    emptyView.setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);
                }
            }
        });
    }
}
