/*
 * Turns the plain coloured tab title into one that also changes weight: on selection the base
 * class sets the colour and then the default bold typeface is applied, and deselection restores
 * the default typeface.
 */
package com.ixdelin.mobile.module.common.widget.magicindicator;

import android.content.Context;
import android.graphics.Typeface;

import com.ixdelin.mobile.module.common.widget.magicindicator.builtin.navigator.titles.SimpleTitleView;

/**
 * A tab title in the selected or normal colour, bold while selected.
 */
public class TabTitleView extends SimpleTitleView {

    public TabTitleView(Context context) {
        super(context);
    }

    @Override
    public void onSelected(int index, int count) {
        super.onSelected(index, count);
        setTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    public void onDeselected(int index, int count) {
        super.onDeselected(index, count);
        setTypeface(Typeface.DEFAULT);
    }
}
