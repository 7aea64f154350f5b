/*
 * Extends ViewPager so it can also page vertically: setDirection stores the direction and, for
 * VERTICAL, swaps in a page transformer. Both touch methods pass each event through swapXY before
 * ViewPager sees it, so ViewPager's horizontal logic handles a vertical swipe as a horizontal one.
 */
package com.ixdelin.mobile.module.feed.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that pages sideways or, with direction 0, up and down: then touches are turned by 90
 * degrees and pages slide in from below.
 */
public class YViewPager extends ViewPager {

    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;
    private int direction = HORIZONTAL;

    public YViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDirection(int direction) {
        this.direction = direction;
        setOverScrollMode(direction == VERTICAL ? OVER_SCROLL_NEVER : OVER_SCROLL_IF_CONTENT_SCROLLS);
        setPageTransformer(true, direction != VERTICAL ? null : new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Cancels the horizontal slide and moves the page vertically instead: a page at
                // position 1 gets translationX -width, back over the screen, and translationY
                // +height, just below it.
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(page.getHeight() * position);
            }
        });
    }

    private MotionEvent swapXY(MotionEvent event) {
        if (direction == VERTICAL) {
            float width = getWidth();
            float height = getHeight();
            // Maps y to x and x to y, scaled to the other axis: with width 1080 and height 1920, a
            // touch at y 960 becomes x 540. Applying it twice gives back the original point.
            event.setLocation(event.getY() / height * width, event.getX() / width * height);
        }
        return event;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(event));
        // Swaps again to restore the original coordinates, because the same event is then
        // dispatched to the children.
        swapXY(event);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(swapXY(event));
    }
}
