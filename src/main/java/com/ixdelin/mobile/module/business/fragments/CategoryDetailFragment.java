/*
 * Shows the second-level categories under one parent category in a pull-to-refresh list. The
 * category id comes in through the fragment arguments and is sent to the business API when the
 * view is first built and on each pull to refresh. A successful reply rebuilds the items list that
 * the adapter renders. Success and failure both end in onLoadFinished, which clears the loading
 * and refreshing flags and chooses between the empty view and the list. The loading flag stops a
 * second request from starting while one is pending.
 */
package com.ixdelin.mobile.module.business.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.adapters.MultiTypeAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.base.BaseFragment;
import com.ixdelin.mobile.module.common.models.MultiplyItem;
import com.ixdelin.mobile.module.common.models.SecondCategory;

import java.util.ArrayList;
import java.util.List;

public class CategoryDetailFragment extends BaseFragment {
    private View rootView;
    private Context context;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private MultiTypeAdapter adapter;
    /**
     * Handed to the adapter when it is created and then changed in place, so every change here
     * must be followed by notifyDataSetChanged.
     */
    private List<MultiplyItem> items = new ArrayList<>();
    private View emptyView;
    private View progressBar;
    /**
     * True only from an accepted pull in onRefresh until onLoadFinished runs.
     */
    private boolean refreshing;
    /**
     * Set when a request starts and cleared only in onLoadFinished, so it covers the whole time a
     * reply is pending.
     */
    private boolean loading = false;
    private int categoryId;

    public static CategoryDetailFragment newInstance(int mCategoryId) {
        CategoryDetailFragment fragment = new CategoryDetailFragment();
        Bundle args = new Bundle();
        // The key must match the one read back in onCreate.
        args.putInt("categoryID", mCategoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // If there are no arguments, categoryId stays 0 and is still sent as the id.
            categoryId = getArguments().getInt("categoryID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        // The inflated view is cached, so a recreated view reuses it, and initViews and the first
        // load run once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(BusinessResource.LayoutIds.mbusiness_fragment_third_category_detail, container, false);
            initViews(rootView);
        }

        return rootView;
    }

    private void initViews(View rootView) {
        refreshLayout = ((SwipeRefreshLayout) rootView.findViewById(BusinessResource.ViewIds.swipe_refresh_layout));
        refreshLayout.setColorSchemeResources(BusinessResource.ColorIds.orange, BusinessResource.ColorIds.green, BusinessResource.ColorIds.blue);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                CategoryDetailFragment.this.onRefresh();
            }
        });
        recyclerView = (RecyclerView) rootView.findViewById(BusinessResource.ViewIds.recycler_view);
        emptyView = rootView.findViewById(BusinessResource.ViewIds.empty);
        progressBar = rootView.findViewById(BusinessResource.ViewIds.progress_bar);
        layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MultiTypeAdapter(this.context, items);
        recyclerView.setAdapter(adapter);
        // The progress bar stays up until the first load ends in onLoadFinished.
        progressBar.setVisibility(View.VISIBLE);
        loadCategories();
    }

    private void loadCategories() {

        // A request that is already pending absorbs this call, and its own onLoadFinished resets
        // the state.
        if (loading) {
            return;
        }

        loading = true;

        BusinessApiManager.getInstance().getSecondaryCategories(String.valueOf(categoryId), new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                handleCategory((SecondCategory) data);
            }

            public void handleCategory(SecondCategory secondCategory) {
                // The list is cleared before the reply is checked, so a null or empty reply leaves
                // it empty and onLoadFinished then shows the empty view.
                items.clear();
                // For example, a reply with three children gives two entries: a type 7 entry with
                // no data, then a type 1 entry holding all three children. The adapter therefore
                // sees two items however many children arrive.
                if (secondCategory != null && secondCategory.getSecondary() != null && secondCategory.getSecondary().size() > 0) {
                    List<SecondCategory> categories = secondCategory.getSecondary();

                    MultiplyItem titleItem = new MultiplyItem();
                    titleItem.setItemType(7);
                    items.add(titleItem);

                    MultiplyItem childrenItem = new MultiplyItem();
                    childrenItem.setItemType(1);
                    childrenItem.setChildren(categories);
                    items.add(childrenItem);
                }

                adapter.notifyDataSetChanged();

                onLoadFinished();
            }

            @Override
            public void onFail(Throwable e) {
                onLoadFinished();
            }
        });
    }

    private void onLoadFinished() {
        loading = false;
        progressBar.setVisibility(View.GONE);
        refreshing = false;
        refreshLayout.setRefreshing(false);
        if (items.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void onRefresh() {
        // A pull that arrives during a load is ignored; the spinner it shows is stopped by
        // setRefreshing(false) when the pending load finishes.
        if (refreshing || loading) return;
        refreshing = true;
        loadCategories();
    }
}
