/*
 * Lays out a FrameLayout inside the scroll view with two full-size layers, the title row and the
 * indicator layer drawn above it, so title positions and indicator coordinates share one origin.
 * Calling setAdapter, or changing the adapter afterwards, rebuilds both layers through
 * notifyDataSetChanged, which then applies the current selection again. onPageSelected marks each
 * title, moves the indicator and scrolls the strip. The titles list itself is handed to the
 * indicator, so the indicator works on the same views the row holds.
 */
package com.ixdelin.mobile.module.common.widget.magicindicator.builtin.navigator;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.ixdelin.mobile.module.common.widget.magicindicator.builtin.navigator.base.IndicatorView;
import com.ixdelin.mobile.module.common.widget.magicindicator.builtin.navigator.base.NavigatorAdapter;
import com.ixdelin.mobile.module.common.widget.magicindicator.builtin.navigator.base.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tab titles from its adapter with the indicator under the selected one; it scrolls so
 * the selected tab sits at scrollPivotX of its width.
 */
public class CommonNavigator extends HorizontalScrollView {
    private final LinearLayout titleContainer;
    private final FrameLayout indicatorContainer;
    private final List<View> titles = new ArrayList<>();
    private NavigatorAdapter adapter;
    private IndicatorView indicator;
    private float scrollPivotX = 0.5f;
    /**
     * The last selected index, kept so that a rebuild selects the same tab again.
     */
    private int selected;

    public CommonNavigator(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        // With fillViewport the row stretches to the strip's width, so the weighted tabs split it
        // between them when they fit.
        setFillViewport(true);
        FrameLayout content = new FrameLayout(context);
        titleContainer = new LinearLayout(context);
        indicatorContainer = new FrameLayout(context);
        content.addView(titleContainer, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        content.addView(indicatorContainer, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(content);
    }

    public void setScrollPivotX(float scrollPivotX) {
        this.scrollPivotX = scrollPivotX;
    }

    /** Tabs always share the strip's width equally here; kept for the callers that ask for it. */
    public void setAdjustMode(boolean adjustMode) {
        setFillViewport(adjustMode);
    }

    /** The title view of the tab at index (null before the adapter is set). */
    public TitleView getPagerTitleView(int index) {
        return index < titles.size() ? (TitleView) titles.get(index) : null;
    }

    public void setAdapter(NavigatorAdapter adapter) {
        this.adapter = adapter;
        // The observer lets adapter.notifyDataSetChanged() rebuild the tabs here without any call
        // from the owner.
        adapter.registerDataSetObserver(new android.database.DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Builds the tabs again from the adapter.
     */
    public void notifyDataSetChanged() {
        titleContainer.removeAllViews();
        indicatorContainer.removeAllViews();
        titles.clear();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View title = (View) adapter.getTitleView(getContext(), i);
            titles.add(title);
            // Zero width with weight 1 gives every tab an equal share of the row.
            titleContainer.addView(title, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        indicator = adapter.getIndicator(getContext());
        if (indicator instanceof View) {
            indicatorContainer.addView((View) indicator);
        }
        // Selects the previous tab again, clamped to the last tab if the list shrank. With no tabs
        // this selects 0, which marks nothing and scrolls nowhere.
        onPageSelected(Math.min(selected, Math.max(0, titles.size() - 1)));
    }

    public void onPageSelected(int position) {
        selected = position;
        for (int i = 0; i < titles.size(); i++) {
            if (i == position) {
                ((TitleView) titles.get(i)).onSelected(i, titles.size());
            } else {
                ((TitleView) titles.get(i)).onDeselected(i, titles.size());
            }
        }
        if (indicator != null) {
            indicator.onPageSelected(position, titles);
        }
        // Scrolls so the tab's centre lands at scrollPivotX of the visible width. For example, a
        // tab at left 300 and width 100, in a 400 px strip at pivot 0.5, gives a scroll of 300 -
        // 200 + 50 = 150.
        if (position < titles.size()) {
            View title = titles.get(position);
            smoothScrollTo((int) (title.getLeft() - getWidth() * scrollPivotX + title.getWidth() / 2f), 0);
        }
    }
}
