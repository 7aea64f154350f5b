/*
 * Shows one category's content inside a tab: either a three-column grid of sub-categories fetched
 * through CommonApiManager, or a product list fetched page by page through BusinessApiManager. The
 * arguments written by newInstance are read back in onCreate, and onCreateView picks the layout
 * manager and adapter from them before the first refresh. The loading flag is shared by both load
 * paths, so refresh and paging cannot start a second request while one is running. finishLoading
 * clears that flag and then updates the progress bar, the pull-to-refresh spinner, the empty text
 * and the adapter.
 */
package com.ixdelin.mobile.module.business.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.ProductsActivity;
import com.ixdelin.mobile.module.business.adapters.ProductAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.base.BaseFragment;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.SecondCategory;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

/**
 * One category's page of the category tab. With sub-categories (hasSecondary) it shows them in a
 * grid, each opening its product list; otherwise the category's products, 20 a page as the list
 * reaches its end, in the given order and narrowed to the given tags: two to a row when the page
 * fills the screen (fullPage), one to a row beside the category column.
 */
public class CategoryTabFragment extends BaseFragment {
    /**
     * Sort string sent to the server; used both by the three-argument newInstance and when the
     * stored order is missing.
     */
    private static final String DEFAULT_ORDER = "-prior,priorNumber,priorOrder,-onlineTime";
    /**
     * Page size of each product request; the offset is products.size(), so with 20 loaded the next
     * call asks for 20 more from offset 20.
     */
    private static final int PAGE = 20;

    private int categoryId;
    private boolean hasSecondary;
    private boolean fullPage;
    private String order;
    private ArrayList<String> tags;

    private final List<SecondCategory> categories = new ArrayList<>();
    private final List<Product> products = new ArrayList<>();
    /**
     * Item count the server reports for the whole query; it is reset to 0 on refresh, and
     * scrolling loads more only while fewer products than this are held.
     */
    private int total;
    /**
     * True from the start of a request until finishLoading, even if the fragment stops being
     * active meanwhile.
     */
    private boolean loading;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyView;
    private View progressBar;

    public static CategoryTabFragment newInstance(int categoryId, boolean hasSecondary, boolean fullPage) {
        return newInstance(categoryId, hasSecondary, fullPage, DEFAULT_ORDER, null);
    }

    public static CategoryTabFragment newInstance(int categoryId, boolean hasSecondary, boolean fullPage,
                                                  String order, ArrayList<String> tags) {
        CategoryTabFragment fragment = new CategoryTabFragment();
        Bundle args = new Bundle();
        args.putInt("categoryID", categoryId);
        args.putBoolean("hasSecondary", hasSecondary);
        args.putBoolean("fullPage", fullPage);
        args.putString("order", order);
        args.putStringArrayList("tags", tags);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Needs the arguments set by newInstance; the keys here must match the ones written there.
        categoryId = args.getInt("categoryID");
        hasSecondary = args.getBoolean("hasSecondary");
        fullPage = args.getBoolean("fullPage");
        // Bundle returns the default when the key is absent or holds null, so passing a null order
        // to newInstance also yields DEFAULT_ORDER; tags may stay null and is passed on as is.
        order = args.getString("order", DEFAULT_ORDER);
        tags = args.getStringArrayList("tags");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mbusiness_fragment_third_category_detail, container, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        emptyView = (TextView) view.findViewById(R.id.empty);
        progressBar = view.findViewById(R.id.progress_bar);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        if (hasSecondary) {
            emptyView.setText(R.string.pro_empty_view_no_category);
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
            recyclerView.setAdapter(new SubCategoryAdapter());
        } else {
            emptyView.setText(R.string.pro_empty_view_no_product);
            // Two columns in full-page mode and one row per product beside the category column;
            // the adapter's grid mode is kept in step with this choice.
            recyclerView.setLayoutManager(fullPage ? new GridLayoutManager(getContext(), 2) : new LinearLayoutManager(getContext()));
            ProductAdapter adapter = new ProductAdapter(products);
            adapter.setGridMode(fullPage);
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView view, int newState) {
                    // A false canScrollVertically(1) means the list is at its bottom. With total
                    // 45, pages load at offsets 0, 20 and 40, and at 45 the check stops further
                    // loads. A repeat trigger while a page is in flight is dropped by
                    // loadProducts' own loading check.
                    if (!view.canScrollVertically(1) && products.size() < total) {
                        loadProducts();
                    }
                }
            });
        }
        // The first load starts here, because refresh returns early while recyclerView is still
        // null.
        refresh();
        return view;
    }

    @Override
    public void refresh() {
        // A refresh during a running request is ignored; the spinner is still stopped when that
        // request ends, in finishLoading.
        if (loading || recyclerView == null) {
            return;
        }
        if (hasSecondary) {
            loadCategories();
        } else {
            // The list is emptied and the adapter told at once, so old rows are not shown, and
            // total is zeroed so the next page request starts again at offset 0.
            products.clear();
            recyclerView.getAdapter().notifyDataSetChanged();
            total = 0;
            loadProducts();
        }
    }

    private void loadCategories() {
        // No loading check of its own; its only caller, refresh, has already made sure no request
        // is running.
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
        CommonApiManager.getInstance().loadBbcSecondCategory(String.valueOf(categoryId), new ApiCallbacks.ApiCallback<SecondCategory>() {
            @Override
            public void onSuccess(SecondCategory category) {
                // Each response replaces the whole list; a null category or null children leaves
                // it empty, which shows the empty view.
                categories.clear();
                if (category != null && category.getChildren() != null) {
                    categories.addAll(category.getChildren());
                }
                finishLoading(categories.isEmpty());
            }

            @Override
            public void onFail(Throwable error) {
                // On failure the earlier categories stay, so the empty view shows only if there
                // were none.
                showError();
                finishLoading(categories.isEmpty());
            }
        });
    }

    private void loadProducts() {
        if (loading) {
            return;
        }
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
        BusinessApiManager.getInstance().loadCategoryProducts(categoryId, tags, null, CommonLibApp.getInstance().getLocation(),
                products.size(), PAGE, order, new ApiCallbacks.ApiCallback<MaxResponse<Product>>() {
                    @Override
                    public void onSuccess(MaxResponse<Product> response) {
                        // Each response overwrites total with the server's current count.
                        total = response.getCount();
                        if (response.getResults() != null) {
                            products.addAll(response.getResults());
                        }
                        finishLoading(products.isEmpty());
                    }

                    @Override
                    public void onFail(Throwable error) {
                        showError();
                        // On failure neither products nor total changes, so reaching the end again
                        // retries the same offset while products.size() is below total.
                        finishLoading(products.isEmpty());
                    }
                });
    }

    private void finishLoading(boolean empty) {
        // Reset before the active check, so later loads are not blocked when the views are left
        // untouched.
        loading = false;
        if (!isActive()) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /** The sub-categories: icon and name; a tap opens that category's products. */
    private class SubCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.mbusiness_item_third_category_child_view, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Final so the click listener below can read the bound category.
            final SecondCategory category = categories.get(position);
            ImageLoader2.with(getContext()).load(category.getIcon()).placeholder(R.drawable.def_item)
                    .into((ImageView) holder.itemView.findViewById(R.id.category_icon));
            ((TextView) holder.itemView.findViewById(R.id.category_name)).setText(category.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ProductsActivity receives the sub-category's name as "title" and its id as
                    // "id".
                    Intent intent = new Intent(getContext(), ProductsActivity.class);
                    intent.putExtra("title", category.getName());
                    intent.putExtra("id", category.getId());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }
    }
}
