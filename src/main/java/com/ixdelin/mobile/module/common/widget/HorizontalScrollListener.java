package com.ixdelin.mobile.module.common.widget;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll listener of a horizontal row: onScrolled() is told each time the row moves sideways.
 */
public abstract class HorizontalScrollListener extends RecyclerView.OnScrollListener {

    public abstract void onScrolled();

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dx != 0) {
            onScrolled();
        }
    }
}
