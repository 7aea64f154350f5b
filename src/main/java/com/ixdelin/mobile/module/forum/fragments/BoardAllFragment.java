/*
 * Lists the board's posts with no condition beyond the board, ordered by creation time, newest
 * first.
 */
package com.ixdelin.mobile.module.forum.fragments;

import com.ixdelin.mobile.module.forum.fragments.base.FindPersonFragment;
import com.ixdelin.mobile.module.forum.models.Board;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every post of the board, newest first.
 */
public class BoardAllFragment extends FindPersonFragment {

    public static BoardAllFragment newInstance(Board board) {
        BoardAllFragment fragment = new BoardAllFragment();
        fragment.setArguments(args(board, null));
        return fragment;
    }

    /**
     * Adds nothing, so only the boardId condition applies.
     */
    @Override
    protected void select(JSONObject where) throws JSONException {
    }

    @Override
    protected String order() {
        return "-createdAt";
    }
}
