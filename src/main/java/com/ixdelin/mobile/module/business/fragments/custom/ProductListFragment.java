/*
 * Pages through a shop's products with BusinessApiManager.loadProductsByShop, using the current
 * list size as the offset and PAGE as the count. The next page loads whenever the list can no
 * longer scroll down. The loading and finished flags stop a second request from starting while one
 * runs and end paging once a short page arrives. generation lets reload discard replies from
 * requests made before a sort change. Sort and layout come as ShopEvent messages, which the
 * fragment subscribes to only when isActivity is false.
 */
package com.ixdelin.mobile.module.business.fragments.custom;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.adapters.shop.ShopProductListAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.business.models.ShopEvent;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.fragments.BaseFragment;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.Product;
import com.tianma.yigou.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The products tab of the custom-layout shop home (ShopActivity): the shop's products, a page at a
 * time as the list reaches its end, in the order the shop's sort bar picks (default, price, sales)
 * and as two-column cards or rows (its layout switch). Shown inside the home page (isActivity) it
 * keeps the default order and cards.
 */
public class ProductListFragment extends BaseFragment {

    /**
     * Page size. A page shorter than this marks the end of the list.
     */
    private static final int PAGE = 20;
    private String shopId;
    private boolean isActivity;
    private final List<Product> products = new ArrayList<>();
    private ShopProductListAdapter adapter;
    private RecyclerView recyclerView;
    private View emptyView;
    /**
     * Sort key sent with each request: null for the default order, otherwise "price" or
     * "saleCount", with a leading minus for the descending handlers.
     */
    private String order;
    private boolean loading;
    private boolean finished;
    /**
     * Bumped on each reload. A reply whose captured value differs belongs to an older order and is
     * ignored.
     */
    private int generation;

    public static ProductListFragment newInstance(String shopId, boolean isActivity) {
        ProductListFragment fragment = new ProductListFragment();
        Bundle args = new Bundle();
        args.putString("shopId", shopId);
        args.putBoolean("isActivity", isActivity);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shopId = getArguments() != null ? getArguments().getString("shopId") : null;
        isActivity = getArguments() != null && getArguments().getBoolean("isActivity");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mbusiness_fragment_shop_products, container, false);
        emptyView = view.findViewById(R.id.empty);
        recyclerView = view.findViewById(R.id.recycler_view);
        // Starts in style 1, matching the grid that setGrid(true) installs next.
        adapter = new ShopProductListAdapter(getContext(), products, 1);
        setGrid(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // This fires on every scroll step while at the bottom, so loadProducts relies on
                // loading and finished to avoid repeated requests.
                if (!recyclerView.canScrollVertically(1)) {
                    loadProducts();
                }
            }
        });
        // Requests the first page; the offset is 0 because products is still empty.
        loadProducts();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Embedded lists never register, so sort and layout events leave them in the default order
        // and grid.
        if (!isActivity) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        // Checked first because a fragment created with isActivity never registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    /** Two-column cards (style 1) or one product a row (style 2). */
    private void setGrid(boolean grid) {
        adapter.setStyle(grid ? 1 : 2);
        // A new layout manager is set because the column count changes between 2 and 1.
        recyclerView.setLayoutManager(grid ? new GridLayoutManager(getContext(), 2) : new LinearLayoutManager(getContext()));
        adapter.notifyDataSetChanged();
    }

    /** Loads the list again from its first page, in the given order (null: the shop's own). */
    private void reload(String order) {
        this.order = order;
        // Incremented before clearing so that the reply of a request still in flight is discarded
        // in onSuccess.
        generation++;
        products.clear();
        adapter.notifyDataSetChanged();
        finished = false;
        // Cleared so the new first page starts even while an older request is still outstanding.
        loading = false;
        loadProducts();
    }

    private void loadProducts() {
        if (loading || finished) {
            return;
        }
        loading = true;
        final int requested = generation;
        // The offset is products.size(). For example, after two full pages it is 40, asking for 20
        // items from position 40.
        BusinessApiManager.getInstance().loadProductsByShop(shopId, null, products.size(), PAGE, null, order,
                new ApiCallbacks.ApiCallback<MaxResponse<Product>>() {
                    @Override
                    public void onSuccess(MaxResponse<Product> data) {
                        // A stale reply returns without touching loading, which by then belongs to
                        // the newer request started by reload.
                        if (!isPrepared || requested != generation) {
                            return;
                        }
                        loading = false;
                        List<Product> page = data == null ? null : data.getResults();
                        if (page != null) {
                            products.addAll(page);
                        }
                        // A missing page or one with fewer than PAGE items ends paging. For
                        // example, 20 then 7 items stop after 27, while a last page of exactly 20
                        // costs one more request that comes back short.
                        finished = page == null || page.size() < PAGE;
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFail(Throwable e) {
                        // Clearing loading lets the next scroll to the bottom retry the same
                        // offset.
                        loading = false;
                        onLoadError();
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSortByDef(ShopEvent.SortByDef event) {
        reload(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSortByPriceUp(ShopEvent.SortByPriceUp event) {
        reload("price");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSortByPriceDown(ShopEvent.SortByPriceDown event) {
        reload("-price");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSortByCountUp(ShopEvent.SortByCountUp event) {
        reload("saleCount");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSortByCountDown(ShopEvent.SortByCountDown event) {
        reload("-saleCount");
    }

    /** The shop's layout switch: 0 asks for rows, 1 for cards. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLayoutManagerType(ShopEvent.LayoutManagerType event) {
        // Any type other than 0 selects cards; for example, 1 gives the two-column grid.
        setGrid(event.currenttype != 0);
    }
}
