package com.ixdelin.mobile.module.common.adapters;

import android.content.Context;

import java.util.List;

/**
 * The rows of a drop-down picker (categories or sort orders) with the chosen one highlighted;
 * one picker panel shows different lists in turn through setData.
 */
public class CategoryDropdownAdapter extends SelectionListAdapter {

    public CategoryDropdownAdapter(Context context, List<String> names, int selectedPosition) {
        super(context, names, selectedPosition);
    }

    public void setData(List<String> names, int selectedPosition) {
        this.names = names;
        setSelectedPosition(selectedPosition);
    }

    public void updateData(List<String> names, int selectedPosition) {
        setData(names, selectedPosition);
    }
}
