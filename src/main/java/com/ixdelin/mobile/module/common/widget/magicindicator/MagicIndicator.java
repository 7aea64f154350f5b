/*
 * Hosts one CommonNavigator as its only child and forwards page selections to it.
 * setupWithViewPager builds such a navigator from a ViewPager's adapter and links the two both
 * ways: tapping a tab turns the pager, and turning the pager reaches the navigator through
 * onPageSelected.
 */
package com.ixdelin.mobile.module.common.widget.magicindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.graphics.Color;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.ixdelin.mobile.module.common.widget.magicindicator.builtin.navigator.CommonNavigator;
import com.ixdelin.mobile.module.common.widget.magicindicator.builtin.navigator.base.IndicatorView;
import com.ixdelin.mobile.module.common.widget.magicindicator.builtin.navigator.base.NavigatorAdapter;
import com.ixdelin.mobile.module.common.widget.magicindicator.builtin.navigator.base.TitleView;
import com.ixdelin.mobile.module.common.widget.magicindicator.builtin.navigator.indicators.LinePagerIndicator;
import com.ixdelin.mobile.module.common.widget.magicindicator.builtin.navigator.titles.SimpleTitleView;

/**
 * A tab strip: it shows its navigator and passes it the page selected.
 */
public class MagicIndicator extends FrameLayout {
    private CommonNavigator navigator;

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNavigator(CommonNavigator navigator) {
        this.navigator = navigator;
        // Any earlier navigator's views are removed, so only this one fills the frame;
        // notifyDataSetChanged is called on it once it is attached.
        removeAllViews();
        addView(navigator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        navigator.notifyDataSetChanged();
    }

    public CommonNavigator getNavigator() {
        return navigator;
    }

    public void onPageSelected(int position) {
        // Page selections are ignored until a navigator is set.
        if (navigator != null) {
            navigator.onPageSelected(position);
        }
    }

    /**
     * Shows the page titles of pager's adapter as tabs under a line of lineWidthDp, and keeps tabs and
     * pages in step: a tab tapped turns the pager, a page turned selects its tab.
     */
    public void setupWithViewPager(final int lineWidthDp, final ViewPager pager) {
        CommonNavigator navigator = new CommonNavigator(getContext());
        navigator.setAdapter(new NavigatorAdapter() {
            @Override
            public int getCount() {
                // The count is read on each call, so it follows the pager's adapter; a pager
                // without an adapter gives no tabs.
                return pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
            }

            @Override
            public TitleView getTitleView(Context context, final int index) {
                SimpleTitleView title = new SimpleTitleView(context);
                title.setText(pager.getAdapter().getPageTitle(index));
                title.setNormalColor(Color.GRAY);
                title.setSelectedColor(Color.BLACK);
                // Each title keeps its own index, so tapping the third tab sets the pager to page
                // 2.
                title.setOnClickListener(v -> pager.setCurrentItem(index));
                return title;
            }

            @Override
            public IndicatorView getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(2);
                // Converts dp to pixels: 20 dp at density 3 gives a 60-pixel line.
                indicator.setLineWidth(lineWidthDp * context.getResources().getDisplayMetrics().density);
                return indicator;
            }
        });
        setNavigator(navigator);
        // The listener calls this view's onPageSelected, which goes to whichever navigator is set
        // at that time.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                MagicIndicator.this.onPageSelected(position);
            }
        });
    }
}
