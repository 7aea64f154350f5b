/*
 * Lists one product's reviews of one type in pages of ten, and loads more when scrolling stops at
 * the end. loadComments asks for ten reviews starting at the current list size. handleComments
 * appends them when the load came from the bottom of the list and replaces the list otherwise. The
 * server's total count decides whether another page exists and is also passed to the adapter.
 * onLoadFinished clears loading and reachedBottom and shows the empty view when no reviews are
 * held.
 */
package com.ixdelin.mobile.module.business.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.adapters.CommentAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.Comment;
import com.ixdelin.mobile.module.common.models.MaxResponse;

import java.util.ArrayList;
import java.util.List;

public class ProductReviewFragment extends Fragment {
    private View rootView;
    private Context context;
    private RecyclerView recyclerView;
    private CommentAdapter adapter;
    private TextView emptyView;
    private ProgressBar progressBar;
    private String productId;
    private int type;
    private List<Comment> comments = new ArrayList<>();
    private boolean loading = false;
    /**
     * True only while a load started at the list's end is pending; it tells handleComments to
     * append rather than replace.
     */
    private boolean reachedBottom;
    /**
     * Until the first reply replaces it, 10 is the total given to the adapter and used by the
     * scroll check.
     */
    private int totalCount = 10;
    /**
     * Set once and never cleared, so the end-of-list toast appears at most once per fragment.
     */
    private boolean bottomNotified;
    private LinearLayoutManager layoutManager;

    public static ProductReviewFragment newInstance(String mProductId, int mType) {
        ProductReviewFragment fragment = new ProductReviewFragment();
        Bundle args = new Bundle();
        args.putString("productId", mProductId);
        args.putInt("type", mType);
        fragment.setArguments(args);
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
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        // The root view is cached, so the first load and the scroll listener are set up once per
        // instance.
        if (rootView == null) {
            rootView = inflater.inflate(BusinessResource.LayoutIds.mbusiness_frag_review, container, false);
            initViews(rootView);
        }

        return rootView;
    }

    private void initViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(BusinessResource.ViewIds.review_recyclerview);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        emptyView = (TextView) rootView.findViewById(BusinessResource.ViewIds.empty);
        emptyView.setVisibility(View.GONE);
        progressBar = (ProgressBar) rootView.findViewById(BusinessResource.ViewIds.progress_bar);
        adapter = new CommentAdapter(comments, productId, totalCount, context);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The end check runs only when scrolling settles, not on every scroll step.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int visiblePosition = layoutManager.findLastVisibleItemPosition();
                    // For example, with 10 items and last visible position 9, 10 >= 10 means the
                    // end is reached. If the total is 23, then 10 < 23 and the next page loads
                    // from offset 10. If the total is 10, the toast shows instead, provided the
                    // list is not empty.
                    if ((visiblePosition + 1) >= recyclerView.getLayoutManager().getItemCount()
                            && !reachedBottom) {
                        if (comments.size() < totalCount) {
                            reachedBottom = true;
                            loadComments();
                        } else if (!bottomNotified
                                && comments.size() > 0) {
                            bottomNotified = true;
                            ToastUtils2.showToast(context, BusinessResource.StringIds.all_already_reach_bottom);
                        }
                    }
                }
            }
        });

        // Loads only on first build; an instance that already holds reviews keeps them.
        if (comments.isEmpty()) {
            loadComments();
        }
    }

    private void loadComments() {
        if (loading) return;
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
        // The offset is the number of reviews held and the page size is 10, so after 20 reviews
        // the request starts at 20.
        BusinessApiManager.getInstance().getComments(productId, type, comments.size(), 10, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                handleComments((MaxResponse<Comment>) data);
            }

            @Override
            public void onFail(Throwable e) {
                // A failed load leaves the list as it was; onLoadFinished clears reachedBottom, so
                // the next settled scroll at the end retries.
                ToastUtils2.showToast(context,context.getString(BusinessResource.StringIds.server_error));
                onLoadFinished();
            }

            public void handleComments(MaxResponse<Comment> response) {
                totalCount = response.getCount();
                adapter.setReviewCount(totalCount);
                // A load that did not come from the bottom replaces the list instead of appending
                // to it.
                if (!reachedBottom) {
                    comments.clear();
                }

                // An empty page adds nothing, so the list keeps what it had or stays cleared.
                if (response != null && response.getResults() != null && response.getResults().size() > 0) {
                    comments.addAll(response.getResults());
                }

                adapter.notifyDataSetChanged();
                onLoadFinished();
            }
        });
    }

    private void onLoadFinished() {
        progressBar.setVisibility(View.GONE);
        if (comments.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        loading = false;
        // reachedBottom is reset, so a later scroll to the end can start another page.
        reachedBottom = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
