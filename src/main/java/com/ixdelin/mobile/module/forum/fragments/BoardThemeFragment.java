/*
 * Lists the posts of a single theme of the board. The theme id goes into the fragment's arguments
 * and becomes a themeId condition.
 */
package com.ixdelin.mobile.module.forum.fragments;

import com.ixdelin.mobile.module.forum.fragments.base.FindPersonFragment;
import com.ixdelin.mobile.module.forum.models.Board;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The posts of one theme of the board, newest first.
 */
public class BoardThemeFragment extends FindPersonFragment {

    public static BoardThemeFragment newInstance(Board board, String themeId) {
        BoardThemeFragment fragment = new BoardThemeFragment();
        fragment.setArguments(args(board, themeId));
        return fragment;
    }

    /**
     * Reads the themeId that newInstance stored; with a null id, org.json's put drops the key
     * instead of adding it.
     */
    @Override
    protected void select(JSONObject where) throws JSONException {
        where.put("themeId", getArguments().getString("themeId"));
    }

    @Override
    protected String order() {
        return "-createdAt";
    }
}
