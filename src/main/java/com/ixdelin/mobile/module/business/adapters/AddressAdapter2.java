/*
 * Binds each address's name, phone and detail text into a row and passes the tapped address to the
 * listener. The row whose id equals the id given at construction is marked selected. Both the list
 * and that id are fixed when the adapter is built, and the caller's list is read directly.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.common.models.Address;

import java.util.List;

/**
 * The member's addresses to deliver to; the one in use is marked, and a tap picks one.
 */
public class AddressAdapter2 extends RecyclerView.Adapter<AddressAdapter2.AddressHolder> {
    private final List<Address> addresses;
    /**
     * Compared with each address id. A null here marks no row, and an address with a null id is
     * never marked.
     */
    private final String selectedId;
    private final OnAddressSelectedListener listener;

    public interface OnAddressSelectedListener {
        void onAddressSelected(Address address);
    }

    public AddressAdapter2(List<Address> addresses, String selectedId, OnAddressSelectedListener listener) {
        this.addresses = addresses;
        this.selectedId = selectedId;
        this.listener = listener;
    }

    @Override
    public AddressHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AddressHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mbusiness_item_address, parent, false));
    }

    @Override
    public void onBindViewHolder(AddressHolder holder, int position) {
        final Address address = addresses.get(position);
        holder.name.setText(address.getName());
        holder.tel.setText(address.getTel());
        holder.detail.setText(address.getDetailAddress());
        // setSelected is rewritten on every bind, so a recycled row does not keep the mark of the
        // address it showed before.
        holder.itemView.setSelected(address.getId() != null && address.getId().equals(selectedId));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called without a null check, so a listener must be supplied at construction.
                listener.onAddressSelected(address);
            }
        });
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    static class AddressHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView tel;
        TextView detail;

        AddressHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            tel = view.findViewById(R.id.tel);
            detail = view.findViewById(R.id.address_detail);
        }
    }
}
