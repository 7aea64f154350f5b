// Stand-in for SwipeBackHelper (com.jude:swipebackhelper, not served): the swipe-back settings of one activity.
package com.jude.swipbackhelper;

import android.app.Activity;

public class SwipeBackPage {

    final Activity activity;
    private boolean enable = true;
    private float edgePercent;
    private float sensitivity;
    private float closePercent;

    SwipeBackPage(Activity activity) {
        this.activity = activity;
    }

    public SwipeBackPage setSwipeBackEnable(boolean enable) {
        this.enable = enable;
        return this;
    }

    /** Width of the edge that starts a swipe, as a fraction of the screen width. */
    public SwipeBackPage setSwipeEdgePercent(float edgePercent) {
        this.edgePercent = edgePercent;
        return this;
    }

    public SwipeBackPage setSwipeSensitivity(float sensitivity) {
        this.sensitivity = sensitivity;
        return this;
    }

    /** Fraction of the width past which a released swipe closes the activity. */
    public SwipeBackPage setClosePercent(float closePercent) {
        this.closePercent = closePercent;
        return this;
    }
}
