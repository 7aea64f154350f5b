/*
 * Shows a product's comments of a given type in a RecyclerView, with pull-to-refresh and loading
 * of more pages at the bottom. refresh resets paging and calls loadComments, which asks
 * ReserveApiManager for 10 comments starting at offset. The scroll listener asks for the next page
 * when scrolling stops at the bottom. The flags loading, loadingMore and noMoreData gate requests,
 * and requestSeq tags each request so a response overtaken by a newer refresh is ignored. The
 * comments list is shared with the adapter, which is notified after it changes.
 */
package com.ixdelin.mobile.module.reverse.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.fragments.BaseLazyFragment;
import com.ixdelin.mobile.module.common.models.Comment;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.reverse.ReserveResources;
import com.ixdelin.mobile.module.reverse.adapters.ReviewAdapter;
import com.ixdelin.mobile.module.reverse.api.ReserveApiManager;

import java.util.ArrayList;
import java.util.List;

public class ReviewListFragment extends BaseLazyFragment {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayoutManager layoutManager;
    private ReviewAdapter adapter;
    /**
     * The same list object is handed to the adapter, so it is changed in place and never
     * reassigned.
     */
    private List<Comment> comments = new ArrayList<>();
    private boolean noMoreData = false;
    private boolean loading = false;
    /**
     * Chooses whether the next successful response is appended to the list or replaces it.
     */
    private boolean loadingMore;
    private int offset;
    private Context context;
    private String productId;
    private int type;
    private TextView emptyView;
    /**
     * Set once the end-of-list toast has shown; refresh does not reset it, so the toast appears at
     * most once per fragment instance.
     */
    private boolean reachBottomToasted;
    /**
     * Bumped by each refresh. For example, if request A captures 1 and a refresh bumps this to 2,
     * A's late callback sees a mismatch and returns without touching state.
     */
    private int requestSeq;

    /**
     * The product id and type are stored in the arguments and read back in onCreate.
     */
    public static ReviewListFragment newInstance(String productId, int type) {
        ReviewListFragment fragment = new ReviewListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("productId", productId);
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            productId = getArguments().getString("productId");
            type = getArguments().getInt("type");
        }
    }

    @Override
    public int getLayoutId() {
        return ReserveResources.LayoutRes.mreserve_frag_review;
    }

    @Override
    public void refresh() {
        refreshLayout.setRefreshing(true);
        offset = 0;
        noMoreData = false;
        loadingMore = false;
        requestSeq++;
        // Clearing loading lets the new request start even while an older one is pending; the
        // older one's callback is then dropped by the sequence check.
        loading = false;
        loadComments();
    }

    @Override
    public void lazyLoad() {
        // Fetches only when nothing is shown yet and no request is running, so revisiting a loaded
        // page does not reload it.
        if (comments.isEmpty() && !loading) {
            refresh();
        }
    }

    @Override
    public void initViews(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(ReserveResources.IdRes.refresh_layout);
        refreshLayout.setColorSchemeResources(ReserveResources.ColorRes.orange, ReserveResources.ColorRes.green, ReserveResources.ColorRes.blue);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        recyclerView = (RecyclerView) view.findViewById(ReserveResources.IdRes.review_recyclerview);
        // context is set in onCreateView before the base class's onCreateView is called, and it is
        // used here.
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        emptyView = (TextView) view.findViewById(ReserveResources.IdRes.empty);
        emptyView.setVisibility(View.GONE);

        adapter = new ReviewAdapter(context, comments);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && !recyclerView.canScrollVertically(1)) {
                    // Loads the next page only when more data may exist and no request is pending;
                    // if the end was already reached and the list has items, a one-time toast is
                    // shown instead.
                    if (!noMoreData && !loadingMore && !loading) {
                        loadingMore = true;
                        loadComments();
                    } else if (noMoreData && !reachBottomToasted && comments.size() > 0) {
                        reachBottomToasted = true;
                        ToastUtils2.showToast(context, ReserveResources.StringRes.all_already_reach_bottom);
                    }
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public boolean isLazyLoadEnabled() {
        return true;
    }

    private void loadComments() {
        if (loading) {
            return;
        }
        loading = true;
        // Captured so the callbacks can tell whether a refresh has happened since this request
        // started.
        final int seq = requestSeq;

        ReserveApiManager.getInstance()
                .getComments(productId, type, offset, 10, new ApiCallbacks.ApiCallback<MaxResponse<Comment>>() {
                    @Override
                    public void onSuccess(MaxResponse<Comment> response) {
                        if (seq != requestSeq) {
                            return;
                        }
                        // A null or empty result marks the end of the data and leaves the list as
                        // it is.
                        if (response != null && response.getResults() != null && !response.getResults().isEmpty()) {
                            if (loadingMore) {
                                comments.addAll(response.getResults());
                            } else {
                                comments.clear();
                                comments.addAll(response.getResults());
                            }
                            loadingMore = false;
                            // A short page is the last one. With 25 comments the pages hold 10, 10
                            // and 5; the third sets noMoreData and offset becomes 25.
                            if (response.getResults().size() < 10) {
                                noMoreData = true;
                            }
                            offset = comments.size();
                            adapter.notifyDataSetChanged();
                        } else {
                            noMoreData = true;
                        }
                        finishLoading();
                    }

                    @Override
                    public void onFail(Throwable e) {
                        if (seq != requestSeq) {
                            return;
                        }
                        // offset is unchanged on failure, so the next load retries the same page.
                        loadingMore = false;
                        if (canShowTip(true)) {
                            ToastUtils2.showToast(context, context.getString(ReserveResources.StringRes.server_error));
                        }
                        finishLoading();
                    }
                });
    }

    /**
     * Runs after every accepted response: it stops the refresh spinner, shows the empty view only
     * when the list is empty, and finally frees loading for the next request.
     */
    private void finishLoading() {
        refreshLayout.setRefreshing(false);
        if (comments.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        loading = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
