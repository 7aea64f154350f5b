/*
 * Feeds a ListView of category names and marks the one whose id equals the selected id, which can
 * later be changed with a redraw. Selection is matched by id, not by position, so it follows the
 * category wherever it sits in the list. An id that matches no category leaves every tag hidden.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.common.models.ProductType;

import java.util.List;

/** The first-level categories as a list of names; the selected one carries its tag. */
public class ProductTypeListAdapter extends BaseAdapter {

    private final Context context;
    private final List<ProductType> types;
    private int selectedId;

    public ProductTypeListAdapter(Context context, List<ProductType> types, int selectedId) {
        this.context = context;
        this.types = types;
        this.selectedId = selectedId;
    }

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public ProductType getItem(int position) {
        return types.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the category ids, so they stay tied to the category rather than to its place
        // in the list.
        return types.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.mbusiness_item_category_first, parent, false);
        ProductType type = types.get(position);
        ((TextView) view.findViewById(R.id.type_model_type_name)).setText(type.getName());
        // INVISIBLE keeps the tag's space, so unselected rows lay out the same way as the selected
        // one.
        view.findViewById(R.id.type_model_select_tag).setVisibility(type.getId() == selectedId ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}
