// Stand-in for SmartRefreshLayout 1.x (not served): the layout's state, with the flags of the real enum.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None(false, false, false), Refreshing(true, false, true), Loading(false, true, true);

    public final boolean isHeader;
    public final boolean isFooter;
    public final boolean isOpening;

    RefreshState(boolean header, boolean footer, boolean opening) {
        isHeader = header;
        isFooter = footer;
        isOpening = opening;
    }
}
