package com.ixdelin.mobile.module.common.widget.magicindicator;

import androidx.viewpager.widget.ViewPager;

/**
 * Keeps a tab strip on the page its pager shows.
 */
public class ViewPagerHelper {

    public static void bind(final MagicIndicator indicator, ViewPager pager) {
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.onPageSelected(position);
            }
        });
    }
}
