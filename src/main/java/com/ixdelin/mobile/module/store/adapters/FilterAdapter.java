/*
 * Backs a drop-down that shows one level of the address hierarchy at a time: provinces, cities or
 * districts. The province list is kept so that level 0 can be shown again. Cities and districts
 * come from the caller each time their level is shown. show swaps the level and the list together,
 * then refreshes. getView takes the fragment's selected province, city or district for the current
 * level and highlights the row holding that very object, so selection is matched by identity, not
 * by equality.
 */
package com.ixdelin.mobile.module.store.adapters;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.widget.wheel.model.CityItem;
import com.ixdelin.mobile.module.common.widget.wheel.model.DistrictItem;
import com.ixdelin.mobile.module.common.widget.wheel.model.ProvinceItem;
import com.ixdelin.mobile.module.store.fragments.StoreListFragment;

import java.util.List;

/**
 * The address filter's drop-down: provinces (level 0), cities (1) or districts (2); the choice
 * the fragment holds for the level shown is highlighted.
 */
public class FilterAdapter extends BaseAdapter {
    private final StoreListFragment fragment;
    private final List<ProvinceItem> provinces;
    /**
     * Untyped because it holds whichever level is shown; getView needs only toString and reference
     * identity from its items.
     */
    private List<?> items;
    /**
     * 0 is province, 1 is city and 2 is district; any other value falls through to the district
     * selection in getView.
     */
    private int level;

    public FilterAdapter(StoreListFragment fragment, List<ProvinceItem> provinces) {
        this.fragment = fragment;
        this.provinces = provinces;
        this.items = provinces;
    }

    public int getCurrentLevel() {
        return level;
    }

    public void showProvinces() {
        show(0, provinces);
    }

    public void showCities(List<CityItem> cities) {
        show(1, cities);
    }

    public void showDistricts(List<DistrictItem> districts) {
        show(2, districts);
    }

    private void show(int level, List<?> items) {
        this.level = level;
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given; the cast assumes every row came from this
        // method.
        TextView view = convertView == null ? new TextView(parent.getContext()) : (TextView) convertView;
        view.setPadding(32, 24, 32, 24);
        Object item = getItem(position);
        Object selected = level == 0 ? fragment.selectedProvince : level == 1 ? fragment.selectedCity : fragment.selectedDistrict;
        view.setText(item.toString());
        // A reference comparison, so an equal but separate object, such as one from a reloaded
        // list, is not highlighted.
        view.setTextColor(item == selected ? Color.RED : Color.DKGRAY);
        return view;
    }
}
