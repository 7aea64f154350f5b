/*
 * Grid view that always measures at the full height of its content, so it can sit inside a
 * scrolling parent without scrolling itself. With one column it also narrows itself to two thirds
 * of the offered width.
 */
package com.ixdelin.mobile.module.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class NoScrollGridView extends GridView {

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge size lets GridView report the height of every row. The shift by 2
        // keeps the size clear of the two top bits that MeasureSpec uses for the mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        if (getNumColumns() == 1) {
            // For example, 900 px offered becomes 600 px, with the parent's mode kept.
            super.onMeasure(MeasureSpec.makeMeasureSpec(
                    MeasureSpec.getSize(widthMeasureSpec) * 2 / 3, MeasureSpec
                            .getMode(widthMeasureSpec)), expandSpec);
        } else {
            super.onMeasure(widthMeasureSpec, expandSpec);
        }
    }
}
