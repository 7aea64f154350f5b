/*
 * Shows each area in the platform's two-line row. text1 holds the upper-cased first letter, shown
 * only where the letter differs from the row above, and text2 holds the name. The section methods
 * rebuild the letter list from the areas on every call and map sections to positions by linear
 * scans. Headers and jumps line up only while areas stay grouped by letter.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.models.GeoArea;

import java.util.ArrayList;
import java.util.List;

/**
 * The delivery areas of the city list, already sorted by first letter: each row shows the area's
 * name, and the first row of a letter shows that letter above it. The letters are the sections the
 * side bar jumps to.
 */
public class CityListAdapter extends BaseAdapter implements SectionIndexer {

    private final Context context;
    private final List<GeoArea> areas;

    public CityListAdapter(Context context, List<GeoArea> areas) {
        this.context = context;
        this.areas = areas;
    }

    @Override
    public int getCount() {
        return areas.size();
    }

    @Override
    public GeoArea getItem(int position) {
        return areas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each area needs a non-null first letter, or toUpperCase throws. The default locale is used
     * for upper-casing.
     */
    private String letterAt(int position) {
        return areas.get(position).getFirstLetter().toUpperCase();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        TextView letter = (TextView) view.findViewById(android.R.id.text1);
        TextView name = (TextView) view.findViewById(android.R.id.text2);
        // For letters A, A, B the letter is visible on rows 0 and 2 only.
        boolean first = position == 0 || !letterAt(position).equals(letterAt(position - 1));
        letter.setText(letterAt(position));
        letter.setVisibility(first ? View.VISIBLE : View.GONE);
        name.setText(areas.get(position).getName());
        return view;
    }

    @Override
    public Object[] getSections() {
        // Collects letters in first-seen order, each once; A, A, B gives [A, B].
        List<String> letters = new ArrayList<>();
        for (int i = 0; i < areas.size(); i++) {
            if (!letters.contains(letterAt(i))) {
                letters.add(letterAt(i));
            }
        }
        return letters.toArray();
    }

    @Override
    public int getPositionForSection(int section) {
        Object[] sections = getSections();
        // An out-of-range section maps to the top row.
        if (section < 0 || section >= sections.length) {
            return 0;
        }
        for (int i = 0; i < areas.size(); i++) {
            // Returns the first area with that letter. For [A, B], section 1 returns position 2.
            if (letterAt(i).equals(sections[section])) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        Object[] sections = getSections();
        for (int i = 0; i < sections.length; i++) {
            if (sections[i].equals(letterAt(position))) {
                return i;
            }
        }
        return 0;
    }
}
