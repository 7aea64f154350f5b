package com.ixdelin.mobile.module.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

/**
 * Moves the picture behind the home page's first row up with the page, so it scrolls away with
 * the banner it frames.
 */
public class ToolbarBgBehavior extends CoordinatorLayout.Behavior<View> {

    public ToolbarBgBehavior() {
    }

    public ToolbarBgBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, View child, View directTargetChild, View target,
                                       int axes, int type) {
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout parent, View child, View target, int dxConsumed, int dyConsumed,
                               int dxUnconsumed, int dyUnconsumed, int type, int[] consumed) {
        child.setTranslationY(Math.min(0, child.getTranslationY() - dyConsumed));
    }

    /** Puts the picture back where it starts. */
    public void resetBackground(View view) {
        view.setTranslationY(0);
    }
}
