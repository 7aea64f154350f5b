/*
 * Pages a shop's products into a list or a two-column grid, chosen by the layoutType argument (0
 * gives rows, any other value the grid). loadProducts runs once on creation and again whenever a
 * scroll leaves the list unable to move further down. The loading and finished flags allow one
 * request at a time and stop paging after a short page. Each request starts at the current product
 * count, so pages are appended in order.
 */
package com.ixdelin.mobile.module.business.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.adapters.ProductAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.fragments.BaseFragment;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.Product;
import com.tianma.yigou.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The products tab of a shop's normal layout: the shop's products, a page at a time as the list
 * reaches its end, as rows (layoutType 0) or two-column cards.
 */
public class ShopProductFragment extends BaseFragment {

    /**
     * Page size; a page shorter than this ends paging.
     */
    private static final int PAGE = 20;
    private final List<Product> products = new ArrayList<>();
    private ProductAdapter adapter;
    private View emptyView;
    /**
     * True while a request is out; the repeated onScrolled calls at the bottom are ignored
     * meanwhile.
     */
    private boolean loading;
    /**
     * Set once a page comes back short or empty, and never cleared.
     */
    private boolean finished;

    /**
     * The arguments go in a Bundle so they survive the system recreating the fragment.
     */
    public static ShopProductFragment newInstance(String shopId, int layoutType) {
        ShopProductFragment fragment = new ShopProductFragment();
        Bundle args = new Bundle();
        args.putString("shopId", shopId);
        args.putInt("layoutType", layoutType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mbusiness_fragment_shop_products, container, false);
        emptyView = view.findViewById(R.id.empty);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Any non-zero layoutType selects the grid, and the adapter is told as well so its item
        // layout matches the layout manager.
        boolean grid = getArguments().getInt("layoutType") != 0;
        recyclerView.setLayoutManager(grid ? new GridLayoutManager(getContext(), 2) : new LinearLayoutManager(getContext()));
        adapter = new ProductAdapter(products);
        adapter.setGridMode(grid);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(1) is false at the bottom, or when the list is shorter than
                // the screen, so the next page is asked for.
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
        // The skip is products.size(): after two full pages of 20, the third request starts at 40.
        BusinessApiManager.getInstance().loadProductsByShop(getArguments().getString("shopId"), null, products.size(), PAGE,
                null, null, new ApiCallbacks.ApiCallback<MaxResponse<Product>>() {
                    @Override
                    public void onSuccess(MaxResponse<Product> data) {
                        loading = false;
                        List<Product> page = data == null ? null : data.getResults();
                        if (page != null) {
                            products.addAll(page);
                        }
                        // A page of 20 keeps paging open, while 7 or none ends it; an exact
                        // multiple of 20 therefore costs one extra empty request.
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
