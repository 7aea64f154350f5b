package com.ixdelin.mobile.appmaker.adapters;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing around the module cells. With a layout mode (3 or 4: four columns), the first
 * row gets no extra top space in mode 4, where position 0 is a full-width header.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int layoutMode;

    public SpacingItemDecoration(int spacing) {
        this(spacing, 0);
    }

    public SpacingItemDecoration(int spacing, int layoutMode) {
        this.spacing = spacing;
        this.layoutMode = layoutMode;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int half = spacing / 2;
        outRect.set(half, half, half, half);
        if (layoutMode == 4 && parent.getChildAdapterPosition(view) == 0) {
            outRect.top = 0;
        }
    }
}
