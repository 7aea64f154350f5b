/*
 * Shows each relation as a two-line simple_list_item_2 row, taken from its follower user: the
 * nickname in text1 and the signature in text2. The adapter keeps no state beyond the list, and
 * getItem hands back the Relation so callers can act on the row.
 */
package com.ixdelin.mobile.module.circle.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdelin.mobile.module.circle.R;
import com.ixdelin.mobile.module.circle.models.Relation;

import java.util.List;

/**
 * The member's contacts, one a row: the name he gave each (else the contact's nickname) and the
 * contact's signature.
 */
public class ContractAdapter extends BaseAdapter {

    private final Context context;
    private final List<Relation> relations;

    public ContractAdapter(Context context, List<Relation> relations) {
        this.context = context;
        this.relations = relations;
    }

    @Override
    public int getCount() {
        return relations.size();
    }

    @Override
    public Relation getItem(int position) {
        return relations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep the two-line layout, since all rows of this adapter use it.
        View view = convertView != null ? convertView : View.inflate(context, android.R.layout.simple_list_item_2, null);
        // The nickname comes from the follower user; an empty or null one shows the shared no-name
        // text instead.
        String name = relations.get(position).getFollowerUser().getNickname();
        ((TextView) view.findViewById(android.R.id.text1)).setText(TextUtils.isEmpty(name) ? context.getString(R.string.activity_circle_no_name) : name);
        ((TextView) view.findViewById(android.R.id.text2)).setText(relations.get(position).getFollowerUser().getSignature());
        return view;
    }
}
