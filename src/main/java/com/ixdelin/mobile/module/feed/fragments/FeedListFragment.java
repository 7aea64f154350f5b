package com.ixdelin.mobile.module.feed.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.fragments.BaseFragment;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.feed.activities.DetailPicActivity;
import com.ixdelin.mobile.module.feed.api.FeedApi;
import com.ixdelin.mobile.module.feed.models.PostDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * Feed posts, newest first ("author: text", a row opening its post): all of them, those of one topic (argument
 * "subject_id"), or those holding a search text ("keyword"); subclasses load other lists in
 * loadPosts. The list reloads when shown again after a post was sent (needRefresh).
 */
public class FeedListFragment extends BaseFragment {

    /** Set when a post was sent: every feed list reloads when next shown. */
    public static boolean needRefresh;

    /** Counts the sent posts seen so far, so that each list knows whether it is behind. */
    private static int refreshGeneration;
    private int loadedGeneration;

    private final List<String> rows = new ArrayList<>();
    private final List<PostDetail> posts = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public static FeedListFragment newInstance(String subjectId) {
        return newInstance(subjectId, null);
    }

    public static FeedListFragment newInstance(String subjectId, String keyword) {
        FeedListFragment fragment = new FeedListFragment();
        Bundle args = new Bundle();
        args.putString("subject_id", subjectId);
        args.putString("keyword", keyword);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, rows);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, row, position, id) -> startActivity(new Intent(getActivity(), DetailPicActivity.class)
                .putExtra("intent_key_post_id", posts.get(position).getObjectId())));
        refreshData();
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needRefresh) {
            needRefresh = false;
            refreshGeneration++;
        }
        if (loadedGeneration != refreshGeneration) {
            refreshData();
        }
    }

    protected void loadPosts(ApiCallbacks.ApiCallback<MaxResponse<PostDetail>> callback) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        FeedApi.getInstance().getPosts(args.getString("subject_id"), args.getString("keyword"), 0, 50, callback);
    }

    @Override
    public void refreshData() {
        loadedGeneration = refreshGeneration;
        loadPosts(new ApiCallbacks.ApiCallback<MaxResponse<PostDetail>>() {
            @Override
            public void onSuccess(MaxResponse<PostDetail> response) {
                rows.clear();
                posts.clear();
                posts.addAll(response.getResults());
                for (PostDetail post : response.getResults()) {
                    rows.add(post.getNickName() + ": " + post.getContent());
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Throwable error) {
                ToastUtils2.showError(getContext(), error);
            }
        });
    }
}
