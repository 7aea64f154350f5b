/*
 * Base of the board post tabs. args() packs the board and an optional theme id. onCreateView shows
 * a plain list bound to titles and loads it. refresh() builds a where clause from the board id
 * plus the subclass's select(), asks ForumApi for the posts in the subclass's order(), and
 * replaces the titles with the answer.
 */
package com.ixdelin.mobile.module.forum.fragments.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.forum.api.ForumApi;
import com.ixdelin.mobile.module.forum.models.Board;
import com.ixdelin.mobile.module.forum.models.Post;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of a board's post tabs: lists the titles of the board's posts that the tab's where clause
 * and order select; refresh() loads them again (after a new post).
 */
public abstract class FindPersonFragment extends Fragment {

    private final List<String> titles = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    /**
     * themeId is null for the tabs that cover the whole board.
     */
    protected static Bundle args(Board board, String themeId) {
        Bundle args = new Bundle();
        args.putSerializable("board", board);
        args.putString("themeId", themeId);
        return args;
    }

    /** Adds the tab's own conditions to the where clause that already selects the board. */
    protected abstract void select(JSONObject where) throws JSONException;

    protected abstract String order();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        // The adapter shows the titles list itself, so changing that list and then calling
        // notifyDataSetChanged updates the rows.
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, titles);
        list.setAdapter(adapter);
        refresh();
        return list;
    }

    public void refresh() {
        // Before onCreateView has run there is no adapter, so an early refresh() does nothing.
        if (adapter == null) {
            return;
        }
        // Board first, then the subclass conditions; for a theme tab the result looks like
        // {"boardId":"b1","themeId":"t1"}.
        JSONObject where = new JSONObject();
        try {
            where.put("boardId", ((Board) getArguments().getSerializable("board")).getObjectId());
            select(where);
        } catch (JSONException e) {
            // Thrown as an unchecked exception, because a failed JSON put here points to a
            // programming error and not to bad data.
            throw new IllegalStateException(e);
        }
        ForumApi.getInstance().getPosts(where.toString(), order(), new ApiCallbacks.ApiCallback<MaxResponse<Post>>() {
            @Override
            public void onSuccess(MaxResponse<Post> response) {
                // Cleared only on success, so a failed load keeps the old titles on screen.
                titles.clear();
                for (Post post : response.getResults()) {
                    titles.add(post.getTitle());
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
