/*
 * Callback through which a ViewHolder reports a click, with the clicked view, the row position and
 * the holder itself.
 */
package com.ixdelin.mobile.module.common.adapters.base.listener;

import android.view.View;

import com.ixdelin.mobile.module.common.adapters.base.ViewHolder;

public interface OnViewHolderClickListener {

    /**
     * @param v
     * @param position
     * @param holder
     */
    void onViewHolderClick(View v, int position, ViewHolder holder);
}
