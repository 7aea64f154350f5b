/*
 * List view that always measures at the full height of all its rows instead of the height its
 * parent offers, so it can be nested in a scrolling container.
 */
package com.ixdelin.mobile.module.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class NoScrollListView extends ListView {
    public NoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Integer.MAX_VALUE >> 2:设置大一些的数字,使系统认为有很多view需要显示
     * MeasureSpec.AT_MOST:取高度由内容指定
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        // The incoming height spec is dropped entirely. Only the width from the parent still
        // constrains the result.
        super.onMeasure(widthMeasureSpec, heightSpec);
    }
}
