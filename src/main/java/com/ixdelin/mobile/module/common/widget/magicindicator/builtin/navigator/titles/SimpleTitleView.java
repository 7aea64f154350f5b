/*
 * Centres its text and switches between the two stored text colours as the navigator reports
 * selection; the index and count arguments are not used.
 */
package com.ixdelin.mobile.module.common.widget.magicindicator.builtin.navigator.titles;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.widget.magicindicator.builtin.navigator.base.TitleView;

/**
 * A tab title in its normal colour, or its selected colour while its tab is selected.
 */
public class SimpleTitleView extends TextView implements TitleView {
    /**
     * Both colours are 0 until set, which as an ARGB value is fully transparent, so set them
     * before the first selection call.
     */
    private int normalColor;
    private int selectedColor;

    public SimpleTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    @Override
    public void onSelected(int index, int count) {
        setTextColor(selectedColor);
    }

    @Override
    public void onDeselected(int index, int count) {
        setTextColor(normalColor);
    }
}
