package com.ixdelin.mobile.module.common.widget.magicindicator.builtin.navigator.base;

/**
 * A tab title, told when its tab is selected or not.
 */
public interface TitleView {
    void onSelected(int index, int count);

    void onDeselected(int index, int count);
}
