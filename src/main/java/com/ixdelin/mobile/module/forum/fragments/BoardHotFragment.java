/*
 * Lists the board's posts with no condition beyond the board, sorted by view count and then by
 * creation time.
 */
package com.ixdelin.mobile.module.forum.fragments;

import com.ixdelin.mobile.module.forum.fragments.base.FindPersonFragment;
import com.ixdelin.mobile.module.forum.models.Board;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The board's most viewed posts first.
 */
public class BoardHotFragment extends FindPersonFragment {

    public static BoardHotFragment newInstance(Board board) {
        BoardHotFragment fragment = new BoardHotFragment();
        fragment.setArguments(args(board, null));
        return fragment;
    }

    @Override
    protected void select(JSONObject where) throws JSONException {
    }

    @Override
    protected String order() {
        // Sorts by views, descending; posts with equal views come newest first.
        return "-viewNum,-createdAt";
    }
}
