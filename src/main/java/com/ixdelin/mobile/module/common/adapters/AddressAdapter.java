/*
 * Lists LocationAddress entries as two-line rows from the platform's simple_list_item_2 layout and
 * turns a tap into the hosting activity's result. onCreateViewHolder inflates the row, Holder
 * keeps its two text views, and onBindViewHolder fills them and attaches a click handler that sets
 * the result and closes the activity.
 */
package com.ixdelin.mobile.module.common.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.common.models.LocationAddress;

import java.util.List;

/**
 * Places near the member, name over address; a tap returns the place to the screen's caller
 * (RESULT_OK, "address").
 */
public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.Holder> {

    private final Activity activity;
    /**
     * The caller's list is kept, not copied, so changes to it show only after this adapter is
     * notified.
     */
    private final List<LocationAddress> addresses;

    public AddressAdapter(Activity activity, List<LocationAddress> addresses) {
        this.activity = activity;
        this.addresses = addresses;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView detail;

        Holder(View view) {
            super(view);
            // text1 and text2 are the two text views of simple_list_item_2, used here for the name
            // and the detail.
            name = view.findViewById(android.R.id.text1);
            detail = view.findViewById(android.R.id.text2);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Captured as final so the click handler returns the place of this binding; the listener
        // is re-set on each bind because holders are reused for other positions.
        final LocationAddress address = addresses.get(position);
        holder.name.setText(address.getName());
        holder.detail.setText(address.getDetail());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before finish so the caller receives RESULT_OK with the place
                // under the "address" key.
                activity.setResult(Activity.RESULT_OK, new Intent().putExtra("address", address));
                activity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }
}
