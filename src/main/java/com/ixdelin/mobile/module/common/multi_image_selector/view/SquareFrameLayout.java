/*
 * Frame layout that always reports a square size: children are measured normally, then the
 * measured width is reused as the height.
 */
package com.ixdelin.mobile.module.common.multi_image_selector.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 正方形布局
 */
public class SquareFrameLayout extends FrameLayout{
    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Whatever height the parent spec produced is dropped here.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
