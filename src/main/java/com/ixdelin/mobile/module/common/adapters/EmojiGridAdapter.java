/*
 * Gives a grid view one page of an emoji list plus a trailing delete cell. Page p covers list
 * indexes p*20 to p*20+19, clipped to the list's end. getItem returns null for the last cell and
 * getView draws that cell as a backspace symbol, so a click handler can tell the delete key from
 * an emoji by a null item.
 */
package com.ixdelin.mobile.module.common.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One page of the emoji panel: 20 emoji of the list, and a delete key last, whose item is null.
 */
public class EmojiGridAdapter extends BaseAdapter {

    private static final int PAGE_SIZE = 20;
    private final Context context;
    private final List<String> emojis;
    private final int page;

    public EmojiGridAdapter(Context context, List<String> emojis, int page) {
        this.context = context;
        this.emojis = emojis;
        this.page = page;
    }

    @Override
    public int getCount() {
        // e.g. with 45 emoji, page 2 has min(20, 45-40) = 5 cells plus delete = 6; a page past the
        // end clamps to 0 and shows only the delete key.
        return Math.max(0, Math.min(PAGE_SIZE, emojis.size() - page * PAGE_SIZE)) + 1;
    }

    @Override
    public Object getItem(int position) {
        // The last position is the delete key; every other position maps to page*20+position in
        // the list.
        return position == getCount() - 1 ? null : emojis.get(page * PAGE_SIZE + position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView == null ? new TextView(context) : (TextView) convertView;
        // Set on every bind, recycled views included, so each cell fills its column's width.
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setGravity(Gravity.CENTER);
        // A plain float size is in sp.
        view.setTextSize(24);
        view.setText(getItem(position) == null ? "⌫" : (String) getItem(position));
        return view;
    }
}
