/*
 * Backs a list view of CountryArea entries with a fast-scroll section index. The constructor walks
 * the list once and records, for each first letter not seen before, the letter and the position
 * where it first appears. getPositionForSection and getSectionForPosition map between those two
 * lists. Rows reuse the given view or inflate simple_list_item_1 and show the name and code
 * separated by two spaces.
 */
package com.ixdelin.mobile.module.common.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.models.CountryArea;

import java.util.ArrayList;
import java.util.List;

/**
 * Countries with their dialing codes ("France  +33"); the sections (for the side bar) are the
 * first letters of the names, in list order.
 */
public class CountryAdapter extends BaseAdapter implements SectionIndexer {

    private final Context context;
    private final List<CountryArea> countries;
    /**
     * Parallel to sectionStarts: sectionStarts.get(k) is the first position whose letter is
     * sections.get(k). Both are filled only in the constructor, so they do not follow later
     * changes to the countries list.
     */
    private final List<String> sections = new ArrayList<>();
    private final List<Integer> sectionStarts = new ArrayList<>();

    public CountryAdapter(Context context, List<CountryArea> countries) {
        this.context = context;
        this.countries = countries;
        for (int i = 0; i < countries.size(); i++) {
            String letter = letter(countries.get(i));
            // A letter that comes back after others, as in A, B, A, keeps only its first start, so
            // sections follow first appearance rather than the alphabet.
            if (!sections.contains(letter)) {
                sections.add(letter);
                sectionStarts.add(i);
            }
        }
    }

    private static String letter(CountryArea area) {
        String name = area.getCountry();
        // Null or empty names fall into the "#" section; others use their first character
        // upper-cased in the default locale.
        return name == null || name.isEmpty() ? "#" : name.substring(0, 1).toUpperCase();
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public CountryArea getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : View.inflate(context, android.R.layout.simple_list_item_1, null));
        CountryArea area = countries.get(position);
        view.setText(area.getCountry() + "  " + area.getCode());
        return view;
    }

    @Override
    public Object[] getSections() {
        return sections.toArray();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // An index past the end is clamped to the last section, e.g. with starts [0, 5, 9] section
        // 7 gives 9; with no sections the answer is 0.
        return sectionStarts.isEmpty() ? 0 : sectionStarts.get(Math.min(sectionIndex, sectionStarts.size() - 1));
    }

    @Override
    public int getSectionForPosition(int position) {
        // indexOf gives -1 only for a letter that was not recorded, which maps to section 0.
        return Math.max(0, sections.indexOf(letter(countries.get(position))));
    }
}
