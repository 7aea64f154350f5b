package com.ixdelin.mobile.module.common.listeners;

/**
 * A tap on the row at a position of a list.
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
