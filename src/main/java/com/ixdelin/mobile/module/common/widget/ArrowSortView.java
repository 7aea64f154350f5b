/*
 * Displays one of three arrow characters as its text and remembers which one in an int code. The
 * helpers for ascending and descending all route through setArrow, which updates the code and the
 * text together.
 */
package com.ixdelin.mobile.module.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The arrow beside a sort tab: both ways when the tab is not the sort, up for ascending, down for
 * descending.
 */
public class ArrowSortView extends AppCompatTextView {

    public static final int ARROW_NONE = 0;
    public static final int ARROW_UP = 1;
    public static final int ARROW_DOWN = 2;

    private int arrow = ARROW_NONE;

    public ArrowSortView(Context context) {
        this(context, null);
    }

    public ArrowSortView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Matches the initial ARROW_NONE code.
        setText("\u2195");
    }

    public int getArrow() {
        return arrow;
    }

    public void setArrow(int arrow) {
        this.arrow = arrow;
        // Any code other than ARROW_UP or ARROW_DOWN, including unknown values, shows the two-way
        // arrow while still storing that code.
        setText(arrow == ARROW_UP ? "\u2191" : arrow == ARROW_DOWN ? "\u2193" : "\u2195");
    }

    public void setAscending() {
        setArrow(ARROW_UP);
    }

    public void setDescending() {
        setArrow(ARROW_DOWN);
    }

    public void showAscending() {
        setAscending();
    }

    public void showDescending() {
        setDescending();
    }

    public void setArrowUp() {
        setAscending();
    }

    public void setArrowDown() {
        setDescending();
    }

    public void reset() {
        setArrow(ARROW_NONE);
    }
}
