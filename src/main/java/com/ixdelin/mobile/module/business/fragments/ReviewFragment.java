/*
 * Loads up to 100 reviews for the shop id given to newInstance and shows each one with a name, a
 * star score and text. Names on anonymous reviews go through StringFormatter.maskName. The load
 * runs once, when the view is created, and nothing here triggers it again. On success, the total
 * count from the server, not the number of reviews shown, is passed to the hosting ShopActivity.
 */
package com.ixdelin.mobile.module.business.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.activities.ShopActivity;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.fragments.BaseFragment;
import com.ixdelin.mobile.module.common.models.Comment;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.StringFormatter;
import com.tianma.yigou.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The reviews tab of a takeaway shop: its order reviews, newest first, with reviewer, score and
 * text; the count goes to the shop screen's tab title.
 */
public class ReviewFragment extends BaseFragment {

    private final List<Comment> comments = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private View emptyView;

    /**
     * The shop id travels in the arguments, so it is kept when the fragment is recreated;
     * loadComments reads it from there.
     */
    public static ReviewFragment newInstance(String shopId) {
        ReviewFragment fragment = new ReviewFragment();
        Bundle args = new Bundle();
        args.putString("shopId", shopId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the shop products layout, which holds the list and the empty view used here.
        View view = inflater.inflate(R.layout.mbusiness_fragment_shop_products, container, false);
        emptyView = view.findViewById(R.id.empty);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // A bare holder: the views are found by id on every bind.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mbusiness_item_shop_review, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // Anonymous reviews show a masked name, and the others show the name as given.
                Comment comment = comments.get(position);
                ((TextView) holder.itemView.findViewById(R.id.user_name)).setText(comment.isAnonymous()
                        ? StringFormatter.maskName(comment.getUserName()) : comment.getUserName());
                ((RatingBar) holder.itemView.findViewById(R.id.score)).setRating(comment.getScore());
                ((TextView) holder.itemView.findViewById(R.id.content)).setText(comment.getContent());
            }

            @Override
            public int getItemCount() {
                return comments.size();
            }
        };
        recyclerView.setAdapter(adapter);
        loadComments();
        return view;
    }

    private void loadComments() {
        // Asks for 100 reviews from offset 0. The arguments must hold the shop id, as newInstance
        // stores it.
        BusinessApiManager.getInstance().getShopComments(getArguments().getString("shopId"), 0, 100,
                new ApiCallbacks.ApiCallback<MaxResponse<Comment>>() {
                    @Override
                    public void onSuccess(MaxResponse<Comment> data) {
                        comments.clear();
                        // A null reply or a null result list leaves the list empty and shows the
                        // empty view.
                        if (data != null && data.getResults() != null) {
                            comments.addAll(data.getResults());
                        }
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
                        // The count is the server's total, which can exceed the 100 shown. It is
                        // passed only when the host is a ShopActivity, so under any other host the
                        // fragment just skips this step.
                        if (data != null && getActivity() instanceof ShopActivity) {
                            ((ShopActivity) getActivity()).updateReviewCount(data.getCount());
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        // Failure is handed to the base class's onLoadError, and the list stays as
                        // it was.
                        onLoadError();
                    }
                });
    }
}
