// Stand-in for SmartRefreshLayout 1.x (not served): the layout as header and footer creators see it.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    RefreshLayout setPrimaryColorsId(int... colorIds);

    RefreshLayout setEnableFooterFollowWhenNoMoreData(boolean enabled);
}
