package com.ixdelin.mobile.module.common.utils;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Helpers of the paged lists: the "page / pages" indicator and scroll checks.
 */
public class ListUtils {

    /**
     * Shows which page the last visible row is on, out of how many pages total rows make, e.g.
     * row 20 of 40 with pages of 15 shows "2/3".
     */
    public static void updatePageIndicator(TextView indicator, int lastPosition, int total, int pageSize) {
        int pages = Math.max(1, (total + pageSize - 1) / pageSize);
        int page = Math.min(pages, lastPosition / pageSize + 1);
        indicator.setText(page + "/" + pages);
    }

    /** Whether the list is longer than its view, so that paging through it means anything. */
    public static boolean shouldShowPageIndicator(RecyclerView recyclerView) {
        return recyclerView.canScrollVertically(1) || recyclerView.canScrollVertically(-1);
    }

    /** Whether the list shows its first row at the top, so that a pull may refresh it. */
    public static boolean isAtTop(RecyclerView recyclerView) {
        return !recyclerView.canScrollVertically(-1);
    }

    public static boolean isScrolledToTop(RecyclerView recyclerView) {
        return !recyclerView.canScrollVertically(-1);
    }

    public static boolean canLoadMore(RecyclerView recyclerView) {
        return shouldShowPageIndicator(recyclerView);
    }

    public static boolean isScrollable(RecyclerView recyclerView) {
        return shouldShowPageIndicator(recyclerView);
    }

    public static void showPageIndex(TextView indicator, int lastPosition, int total, int pageSize) {
        updatePageIndicator(indicator, lastPosition, total, pageSize);
    }

    public static void updatePageText(TextView indicator, int lastPosition, int total, int pageSize) {
        updatePageIndicator(indicator, lastPosition, total, pageSize);
    }

    public static boolean canScroll(RecyclerView recyclerView) {
        return shouldShowPageIndicator(recyclerView);
    }

    /**
     * An image view laid out from XML crops to fill its frame unless its layout names a
     * scaleType.
     */
    public static void applyAttributes(android.widget.ImageView view, android.util.AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "scaleType") == null) {
            view.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
        }
    }
}
