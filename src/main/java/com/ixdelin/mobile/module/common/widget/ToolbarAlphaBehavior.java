package com.ixdelin.mobile.module.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

/**
 * Fades the toolbar's background in as the page under it scrolls: transparent at the top, opaque
 * once the page has scrolled by the toolbar's own height times three.
 */
public class ToolbarAlphaBehavior extends CoordinatorLayout.Behavior<Toolbar> {

    private int offset;
    private int fadeDistance;
    private int[] gradientColors;
    private View[] fadeViews;
    private Drawable[] buttonBackgrounds;

    public ToolbarAlphaBehavior() {
    }

    public ToolbarAlphaBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, Toolbar child, View directTargetChild, View target,
                                       int axes, int type) {
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout parent, Toolbar child, View target, int dxConsumed, int dyConsumed,
                               int dxUnconsumed, int dyUnconsumed, int type, int[] consumed) {
        setAlphaByOffset(child, Math.max(0, offset + dyConsumed));
    }

    /** Sets the scroll offset the alpha follows and applies it. */
    public void setAlphaByOffset(Toolbar toolbar, int offset) {
        this.offset = offset;
        updateAlpha(toolbar);
    }

    /** Applies the alpha of the current offset to the toolbar's background. */
    public void updateAlpha(Toolbar toolbar) {
        if (toolbar.getBackground() != null) {
            int range = Math.max(1, fadeDistance > 0 ? fadeDistance : toolbar.getHeight() * 3);
            int alpha = Math.min(255, offset * 255 / range);
            toolbar.getBackground().mutate().setAlpha(alpha);
            if (fadeViews != null) {
                for (View view : fadeViews) {
                    view.setAlpha(alpha / 255f);
                }
            }
            if (buttonBackgrounds != null) {
                for (Drawable background : buttonBackgrounds) {
                    if (background != null) {
                        background.mutate().setAlpha(255 - alpha);
                    }
                }
            }
        }
    }

    /** Starts again from the top of the page. */
    public void refresh() {
        offset = 0;
    }

    public void applyScrollOffset(Toolbar toolbar, int offset) {
        setAlphaByOffset(toolbar, offset);
    }

    /** The scroll after which the toolbar is opaque (instead of three toolbar heights). */
    public void setFadeDistance(int fadeDistance) {
        this.fadeDistance = fadeDistance;
    }

    /** The colours of the toolbar's gradient background, kept while it fades. */
    public void setGradientColors(int[] gradientColors) {
        this.gradientColors = gradientColors;
    }

    /** Views that fade in with the toolbar (e.g. its tabs). */
    public void setFadeViews(View[] fadeViews) {
        this.fadeViews = fadeViews;
    }

    /** Backgrounds of the toolbar buttons, which fade out as the toolbar fades in. */
    public void setButtonBackgrounds(Drawable... buttonBackgrounds) {
        this.buttonBackgrounds = buttonBackgrounds;
    }
}
