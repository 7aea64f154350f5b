package com.ixdelin.mobile.module.common.widget.magicindicator.builtin.navigator.base;

import android.content.Context;

/**
 * The tabs of a navigator: how many, the title view of each and the indicator.
 */
public abstract class NavigatorAdapter {

    public abstract int getCount();

    public abstract TitleView getTitleView(Context context, int index);

    public abstract IndicatorView getIndicator(Context context);
}
