package com.ixdelin.mobile.module.common.widget.magicindicator.builtin.navigator.base;

import android.view.View;

import java.util.List;

/**
 * The mark under the selected tab; it is given the tab views to line up with.
 */
public interface IndicatorView {
    void onPageSelected(int position, List<View> titles);
}
