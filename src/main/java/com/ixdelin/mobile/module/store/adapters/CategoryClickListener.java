package com.ixdelin.mobile.module.store.adapters;

/**
 * A tap on one category of the grid: its position in the list, and the category's type or id slot.
 */
public interface CategoryClickListener {
    void onCategoryClick(int position, int type);
}
