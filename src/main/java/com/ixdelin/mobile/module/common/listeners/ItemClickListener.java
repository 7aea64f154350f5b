package com.ixdelin.mobile.module.common.listeners;

/**
 * A tap on the row or tile at a position of a list.
 */
public interface ItemClickListener {
    void onItemClick(int position);
}
