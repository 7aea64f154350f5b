package com.ixdelin.mobile.module.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

/**
 * A NestedScrollView that tells its listener when it is scrolled to the bottom (to load the next
 * page of the list at its end). The listener is told once per arrival at the bottom.
 */
public class VerticalNestedScrollView extends NestedScrollView {

    public interface OnScrollToBottomListener {
        void onScrollToBottom();
    }

    private OnScrollToBottomListener listener;
    private boolean atBottom;

    public VerticalNestedScrollView(Context context) {
        super(context);
    }

    public VerticalNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSmartScrollChangedListener(OnScrollToBottomListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        boolean bottom = getChildCount() > 0 && t + getHeight() >= getChildAt(0).getMeasuredHeight();
        if (bottom && !atBottom && listener != null) {
            listener.onScrollToBottom();
        }
        atBottom = bottom;
    }
}
