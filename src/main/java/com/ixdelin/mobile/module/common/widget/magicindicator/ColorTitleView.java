package com.ixdelin.mobile.module.common.widget.magicindicator;

import android.content.Context;

import com.ixdelin.mobile.module.common.widget.magicindicator.builtin.navigator.titles.SimpleTitleView;

/**
 * A tab title that switches between its normal and selected colours (and is bold when selected).
 */
public class ColorTitleView extends SimpleTitleView {

    public ColorTitleView(Context context) {
        super(context);
    }

    @Override
    public void onSelected(int index, int count) {
        super.onSelected(index, count);
        getPaint().setFakeBoldText(true);
    }

    @Override
    public void onDeselected(int index, int count) {
        super.onDeselected(index, count);
        getPaint().setFakeBoldText(false);
    }
}
