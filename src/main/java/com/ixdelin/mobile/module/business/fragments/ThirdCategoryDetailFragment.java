/*
 * Shows one category's content in a single RecyclerView of MultiplyItem entries shared with
 * MultiTypeAdapter: either a header plus a block of child categories, or a paged list of products.
 * loadData picks the path from hasSecondary. When the child-category request returns no children,
 * it falls through to products. The loading flag lets only one request run at a time,
 * finishLoading resets the flags and the empty view after every response, pull-to-refresh clears
 * and restarts through reload, and scrolling to the bottom fetches further product pages while
 * more remain.
 */
package com.ixdelin.mobile.module.business.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.adapters.MultiTypeAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.base.BaseFragment;
import com.ixdelin.mobile.module.common.utils.ListUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.MultiplyItem;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.SecondCategory;

import java.util.ArrayList;
import java.util.List;

public class ThirdCategoryDetailFragment extends BaseFragment {
    /**
     * totalCount is the server's count; loadedCount is the sum of product results so far and is
     * used as the offset of the next request.
     */
    private int totalCount;
    private int loadedCount = 0;
    private String categoryId;
    private boolean hasSecondary;
    /**
     * Checked by both request methods, so a second request while one is running is silently
     * dropped.
     */
    private boolean loading = false;
    /**
     * Set once any product page returns results, so an empty category never gets a footer.
     */
    private boolean productsLoaded = false;

    private Context context;
    private View rootView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private MultiTypeAdapter adapter;
    private List<MultiplyItem> items = new ArrayList<>();
    /**
     * True during a pull-to-refresh; it suppresses the centred progress view because the swipe
     * indicator is already showing.
     */
    private boolean refreshing;
    private SwipeRefreshLayout swipeRefresh;
    private View emptyView;
    private View progressView;

    public static ThirdCategoryDetailFragment newInstance(String categoryId, boolean hasSecondary) {
        ThirdCategoryDetailFragment fragment = new ThirdCategoryDetailFragment();
        Bundle b = new Bundle();
        b.putString("categoryID", categoryId);
        b.putBoolean("hasSecondary", hasSecondary);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, categoryId stays null and hasSecondary false. The product path needs
        // a numeric string, since loadProducts parses it with Integer.parseInt.
        if (getArguments() != null) {
            categoryId = getArguments().getString("categoryID");
            hasSecondary = getArguments().getBoolean("hasSecondary");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // The view is cached, so initViews and the first loadData run once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(BusinessResource.LayoutIds.mbusiness_fragment_third_category_detail, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    private void initViews(View view) {
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(BusinessResource.ViewIds.swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(BusinessResource.ColorIds.orange, BusinessResource.ColorIds.green, BusinessResource.ColorIds.blue);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });
        recyclerView = (RecyclerView) view.findViewById(BusinessResource.ViewIds.recycler_view);
        emptyView = view.findViewById(BusinessResource.ViewIds.empty);
        progressView = view.findViewById(BusinessResource.ViewIds.progress_bar);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MultiTypeAdapter(context, items);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Paging runs only in product mode. Example: 20 items, last visible position 19,
                // and 19 + 1 >= 20, so another page is requested if loadedCount is below
                // totalCount.
                if (!hasSecondary && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (layoutManager.findLastVisibleItemPosition() + 1 >= ThirdCategoryDetailFragment.this.recyclerView.getLayoutManager().getItemCount()) {
                        if (loadedCount < totalCount) {
                            loadProducts();
                        }
                    }
                }
            }
        });
        loadData();
    }

    private void loadData() {
        if (hasSecondary) {
            loadSecondCategories();
        } else {
            loadProducts();
        }
    }

    private void loadSecondCategories() {
        if (loading) return;
        loading = true;
        if (!refreshing) {
            progressView.setVisibility(View.VISIBLE);
        }
        CommonApiManager.getInstance().loadBbcSecondCategory(categoryId, new ApiCallbacks.ApiCallback<SecondCategory>() {
            @Override
            public void onSuccess(SecondCategory response) {
                if (response != null && response.getChildren() != null && response.getChildren().size() > 0) {

                    // header item followed by the item holding the child categories
                    MultiplyItem divider = new MultiplyItem();
                    divider.setItemType(7);
                    items.add(divider);

                    MultiplyItem item = new MultiplyItem();
                    item.setItemType(1);
                    item.setChildren(response.getChildren());
                    items.add(item);
                    // Keeps scroll paging disabled while child categories are shown.
                    hasSecondary = true;
                    adapter.notifyDataSetChanged();
                    finishLoading();
                } else {
                    // finishLoading must run first to clear the loading flag; otherwise
                    // loadProducts would return at its guard and nothing would load.
                    finishLoading();
                    loadProducts();
                }
            }

            @Override
            public void onFail(Throwable throwable) {
                ToastUtils2.showError(getContext(), throwable);
                finishLoading();
            }
        });
    }

    private void loadProducts() {
        if (loading) return;
        loading = true;
        if (!refreshing) {
            progressView.setVisibility(View.VISIBLE);
        }
        // Requests 20 products starting at loadedCount for the app's current zone id, with the
        // sort string passed through as given.
        BusinessApiManager.getInstance().getCategoryProducts(Integer.parseInt(categoryId), CommonLibApp.getInstance().getZoneId(), loadedCount, 20,
                "-prior,priorNumber,priorOrder,-onlineTime", new ApiCallbacks.ApiCallback<MaxResponse<Product>>() {
                    @Override
                    public void onSuccess(MaxResponse<Product> response) {
                        totalCount = response.getCount();
                        List<Product> results = response.getResults();
                        if (results != null && results.size() > 0) {
                            for (Product product : results) {
                                MultiplyItem item = new MultiplyItem();
                                item.setItemType(2);
                                item.setProduct(product);
                                items.add(item);
                            }
                            // Example: count 45 in pages of 20, 20 and 5 gives loadedCount 20, 40,
                            // 45; at 45 it equals totalCount and the footer is scheduled.
                            loadedCount += results.size();
                            productsLoaded = true;
                            // Switching to product mode here lets the scroll listener start
                            // paging.
                            hasSecondary = false;
                        }
                        // The footer is added only when the loaded count exactly matches the
                        // server count. An empty later page with loadedCount still below
                        // totalCount adds no footer.
                        if (productsLoaded && totalCount == loadedCount) {
                            showFooter();
                        }
                        adapter.notifyDataSetChanged();
                        finishLoading();
                    }

                    @Override
                    public void onFail(Throwable throwable) {
                        ToastUtils2.showError(getContext(), throwable);
                        finishLoading();
                    }
                });
    }

    // appends the end-of-list item once everything has been loaded
    private void showFooter() {
        // Runs 600 ms later, after the caller's notifyDataSetChanged, and adds the footer only if
        // ListUtils.canScroll reports that the list scrolls; a short list gets none.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ListUtils.canScroll(recyclerView)) {
                    MultiplyItem bottomItem = new MultiplyItem();
                    bottomItem.setItemType(6);
                    items.add(bottomItem);
                    adapter.notifyItemInserted(items.size() - 1);
                }
            }
        }, 600);
    }

    /**
     * Reached on every success and failure path of both requests, so the loading and refreshing
     * flags and both spinners are always reset.
     */
    private void finishLoading() {
        loading = false;
        progressView.setVisibility(View.GONE);
        refreshing = false;
        swipeRefresh.setRefreshing(false);
        if (items.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void reload() {
        // Ignored while a request or refresh is in progress. hasSecondary keeps the mode of the
        // last load, so a reload repeats the same path. Resetting loadedCount makes the next
        // product request start at offset 0.
        if (refreshing || loading) return;
        refreshing = true;
        items.clear();
        adapter.notifyDataSetChanged();
        loadedCount = 0;
        loadData();
    }

}
