/*
 * Paged list of vouchers for the category id passed in the "category_id" argument. loadVouchers
 * fetches 20 at a time from the current offset into the list shared with VoucherAdapter. It is
 * started on first view creation, by pull-to-refresh and when scrolling stops away from the top.
 * finishLoading then clears the loading flag, hides the spinners, toggles the empty view and
 * redraws the list.
 */
package com.ixdelin.mobile.module.business.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.adapters.VoucherAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.base.BaseFragment;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.Voucher;
import com.ixdelin.mobile.module.common.widget.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 代金券中心
 */

public class VoucherCenterFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private View rootView;
    private Context context;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private VoucherAdapter adapter;
    private ProgressBar progressBar;
    private List<Voucher> vouchers = new ArrayList<>();
    /**
     * Always set to the number of vouchers held, so it is the start index of the next page.
     */
    private int offset = 0;
    private String categoryId;
    /**
     * Set when a page is empty or shorter than 20; it stops scroll paging until a refresh resets
     * it.
     */
    private boolean noMore;
    private boolean loading;
    private View emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read without a null check, so "category_id" must be supplied.
        categoryId = getArguments().getString("category_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        if (rootView == null) {
            rootView = inflater.inflate(BusinessResource.LayoutIds.mbusiness_fragment_voucher_center_list, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    private void initViews(View view) {
        swipeRefresh = view.findViewById(BusinessResource.ViewIds.srl);
        recyclerView = view.findViewById(BusinessResource.ViewIds.recycler_view);
        progressBar = view.findViewById(BusinessResource.ViewIds.progressBar);
        emptyView = view.findViewById(BusinessResource.ViewIds.empty);
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, DensityUtils.dpToPx(context, 12), 0));
        adapter = new VoucherAdapter(vouchers);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        swipeRefresh.setOnRefreshListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // True whenever the list is not at its top, so a load fires each time
                    // scrolling stops anywhere below the top, not only at the end; noMore and
                    // loading prevent extra requests.
                    boolean scrolledDown = recyclerView.canScrollVertically(-1);
                    if (scrolledDown && !noMore && !loading) {
                        loadVouchers();
                    }
                }
            }
        });
        // Only the first load shows the centred progress bar; refreshes use the swipe indicator
        // instead.
        if (vouchers.isEmpty()) {
            progressBar.setVisibility(View.VISIBLE);
            loadVouchers();
        }
    }

    @Override
    public void onRefresh() {
        // Old vouchers stay visible until the response arrives and are cleared then, because the
        // request offset is 0. A refresh started during a load is dropped by the loading guard.
        offset = 0;
        noMore = false;
        loadVouchers();
    }

    private void loadVouchers() {
        if (loading) return;
        loading = true;
        // Captured so the callback knows whether this was a first-page request, even if offset
        // changed in the meantime.
        final int requestOffset = offset;
        BusinessApiManager.getInstance().getCategoryVouchers(categoryId, offset, 20, "+voucherSort,-createdAt", new ApiCallbacks.ApiCallback<MaxResponse<Voucher>>() {
            @Override
            public void onSuccess(MaxResponse<Voucher> response) {
                if (requestOffset == 0) {
                    vouchers.clear();
                }
                if (response.getResults() == null || response.getResults().size() <= 0) {
                    noMore = true;
                } else {
                    vouchers.addAll(response.getResults());
                    // Example: 20 results means more may exist; 13 means the end. With exactly 40
                    // vouchers, the third request returns empty and sets noMore.
                    if (response.getResults().size() < 20) {
                        noMore = true;
                    }
                }
                offset = vouchers.size();
                finishLoading();
            }

            @Override
            public void onFail(Throwable throwable) {
                // Failure leaves offset and noMore unchanged, so the next idle scroll or refresh
                // retries the same page; no error is shown.
                finishLoading();
            }
        });
    }

    private void finishLoading() {
        loading = false;
        progressBar.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
        if (vouchers.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        // The adapter is notified on every outcome because it holds the same list that the
        // callback cleared or appended to.
        adapter.notifyDataSetChanged();
    }

}
