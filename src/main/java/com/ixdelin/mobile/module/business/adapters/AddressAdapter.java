/*
 * Shows a list of addresses in a RecyclerView, one row per Address with name, phone and a detail
 * line, and passes the tapped row's Address to an optional listener. Each row is inflated once in
 * onCreateViewHolder, and its holder keeps the three text views. onBindViewHolder then fills them
 * and attaches a click handler for the address now at that position.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.common.models.Address;

import java.util.ArrayList;
import java.util.List;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressViewHolder> {

    private Activity activity;
    private List<Address> addresses;
    private AddressSelectListener listener;

    /**
     * Callback that receives the Address of the row the user tapped.
     */
    public interface AddressSelectListener{
        void onAddressSelected(Address address);
    }

    /**
     * Finds the text views once per inflated row, so binding does not search the view tree again.
     */
    public static class AddressViewHolder extends RecyclerView.ViewHolder {
        View itemView; //整个项
        TextView nameView;
        TextView telView;
        TextView detailView;

        public AddressViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            nameView = (TextView) itemView.findViewById(BusinessResource.ViewIds.name);
            telView = (TextView) itemView.findViewById(BusinessResource.ViewIds.tel);
            detailView = (TextView) itemView.findViewById(BusinessResource.ViewIds.address_detail);
        }
    }


    public AddressAdapter(Activity activity, List<Address> addresses, AddressSelectListener listener) {
        this.activity = activity;
        // A null list is replaced by an empty one, so getItemCount returns 0. A non-null list is
        // kept by reference, so changes the caller makes appear after a notify call.
        if (addresses == null) {
            this.addresses = new ArrayList<Address>();
        } else {
            this.addresses = addresses;
        }
        this.listener = listener;
    }

    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(BusinessResource.LayoutIds.mbusiness_item_address, parent, false);
        return new AddressViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AddressViewHolder holder, int position) {
        final Address address = addresses.get(position);
        holder.nameView.setText(address.getName());
        holder.telView.setText(address.getTel());
        // With no building, only the street is shown. Otherwise building and street are joined
        // with no separator, so building "B2" and street "Main St" give "B2Main St".
        holder.detailView.setText(address.getBuilding() == null ? address.getStreet() : address.getBuilding() + address.getStreet());
        // The listener is set again on every bind, so a recycled row reports the address now at
        // its position rather than the one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAddressSelected(address);
            }
        });
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }
}
