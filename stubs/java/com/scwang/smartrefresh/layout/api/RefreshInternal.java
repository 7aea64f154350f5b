// Stand-in for SmartRefreshLayout 1.x (not served): what header and footer have in common.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshInternal {

    View getView();

    /** Background (first) and accent (second) colour, as colour values. */
    void setPrimaryColors(int... colors);
}
