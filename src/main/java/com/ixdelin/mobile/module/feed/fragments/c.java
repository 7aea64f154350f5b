/*
 * Shows the member's favourite feed posts as two-line rows (text, then author) and loads them once
 * when the view is created. The adapter, the load callback and the tap handler all use the same
 * posts list. A tap opens DetailPicActivity with the post's id.
 */
package com.ixdelin.mobile.module.feed.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.feed.R;
import com.ixdelin.mobile.module.feed.activities.DetailPicActivity;
import com.ixdelin.mobile.module.feed.api.FeedApi;
import com.ixdelin.mobile.module.feed.models.PostDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourites tab of feed posts. account's FavorActivity loads it by this name
 * (Class.forName("...feed.fragments.c")): a row each (text and author) opening the post.
 */
public class c extends Fragment {
    /**
     * The adapter is built over this same list, so clear, addAll and notifyDataSetChanged are
     * enough to refresh the rows.
     */
    private final List<PostDetail> posts = new ArrayList<>();
    private ArrayAdapter<PostDetail> adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.maccount_fragment_favor_list, container, false);
        ListView list = (ListView) view.findViewById(R.id.favor_list);
        // text1 is given as the field id, so super.getView would put PostDetail.toString() there;
        // getView then overwrites both lines with the content and the author name.
        adapter = new ArrayAdapter<PostDetail>(getContext(), android.R.layout.simple_list_item_2, android.R.id.text1, posts) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(android.R.id.text1)).setText(posts.get(position).getContent());
                ((TextView) row.findViewById(android.R.id.text2)).setText(posts.get(position).getAuthorName());
                return row;
            }
        };
        list.setAdapter(adapter);
        // The empty view shows whenever the list has no rows: before the answer arrives, after a
        // failure, or when there are no favourites.
        list.setEmptyView(view.findViewById(R.id.empty_view));
        list.setOnItemClickListener((parent, row, position, id) -> startActivity(new Intent(getActivity(), DetailPicActivity.class)
                .putExtra("intent_key_post_id", posts.get(position).getObjectId())));
        // Only the first 100 favourites are requested, once per view creation; there is no paging
        // or reload on resume.
        FeedApi.getInstance().getFavorPosts(0, 100, new ApiCallbacks.ApiCallback<MaxResponse<PostDetail>>() {
            @Override
            public void onSuccess(MaxResponse<PostDetail> result) {
                posts.clear();
                // A null result list is treated as no favourites, and the empty view is shown.
                if (result.getResults() != null) {
                    posts.addAll(result.getResults());
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Throwable error) {
                // getActivity() is null if the fragment was detached before the answer came, and
                // then the toast is skipped.
                if (getActivity() != null) {
                    ToastUtils2.showError(getActivity(), error);
                }
            }
        });
        return view;
    }
}
