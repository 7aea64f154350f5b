/*
 * Backs a list view of CityItem names with a fast-scroll index keyed on the pinyin initial of each
 * name's first character. getSections rebuilds the letter list from the current cities on every
 * call, and both lookup methods call it. The index therefore follows changes to the list, at the
 * cost of a full scan per call. Letters keep first-appearance order, so they come out alphabetical
 * only when the list is sorted.
 */
package com.ixdelin.mobile.module.common.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.github.promeg.pinyinhelper.Pinyin;
import com.ixdelin.mobile.module.common.widget.wheel.model.CityItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The cities to choose from, sorted by pinyin; the sections (for the side bar) are their first
 * letters.
 */
public class DistrictListAdapter extends BaseAdapter implements SectionIndexer {

    private final Context context;
    private final List<CityItem> cities;

    public DistrictListAdapter(Context context, List<CityItem> cities) {
        this.context = context;
        this.cities = cities;
    }

    private static String letter(CityItem city) {
        // The first character of the name is converted with the Pinyin library and the first
        // letter of that spelling is taken; null or empty names go to "#".
        return city.name == null || city.name.isEmpty() ? "#" : Pinyin.toPinyin(city.name.charAt(0)).substring(0, 1);
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public CityItem getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : View.inflate(context, android.R.layout.simple_list_item_1, null));
        view.setText(cities.get(position).name);
        return view;
    }

    @Override
    public Object[] getSections() {
        // Letters are collected in first-appearance order with duplicates dropped; letter is
        // computed twice for each city.
        List<String> sections = new ArrayList<>();
        for (CityItem city : cities) {
            if (!sections.contains(letter(city))) {
                sections.add(letter(city));
            }
        }
        return sections.toArray();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        Object[] sections = getSections();
        if (sections.length == 0) {
            return 0;
        }
        // Out-of-range indexes clamp to the last section, then a linear scan finds the first city
        // with that letter; e.g. cities with initials B, C, C give sections [B, C], and section 1
        // maps to position 1.
        String section = (String) sections[Math.min(sectionIndex, sections.length - 1)];
        for (int i = 0; i < cities.size(); i++) {
            if (letter(cities.get(i)).equals(section)) {
                return i;
            }
        }
        // Only reached with no match, which a section taken from getSections does not produce,
        // since each of its letters belongs to at least one city.
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // position must lie within the list; a letter found in no section returns 0.
        Object[] sections = getSections();
        for (int i = 0; i < sections.length; i++) {
            if (sections[i].equals(letter(cities.get(position)))) {
                return i;
            }
        }
        return 0;
    }
}
