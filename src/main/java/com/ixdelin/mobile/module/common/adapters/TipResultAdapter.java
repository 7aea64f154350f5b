/*
 * Lists AMap input tips as two-line rows of name and address, and on tap converts the tip into the
 * app's Address and returns it as the hosting activity's result. The Address is built only when a
 * row is tapped, from the tip's name, address, district and point.
 */
package com.ixdelin.mobile.module.common.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.help.Tip;
import com.ixdelin.mobile.module.common.models.Address;

import java.util.List;

/**
 * Places whose names match what is typed, name over address; a tap returns the place as an
 * Address (RESULT_OK, "address").
 */
public class TipResultAdapter extends RecyclerView.Adapter<TipResultAdapter.Holder> {

    private final Activity activity;
    private final List<Tip> tips;

    public TipResultAdapter(Activity activity, List<Tip> tips) {
        this.activity = activity;
        this.tips = tips;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView detail;

        Holder(View view) {
            super(view);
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
        // final so the click handler captures this binding's tip; the listener is re-set on each
        // bind because holders are reused.
        final Tip tip = tips.get(position);
        holder.name.setText(tip.getName());
        holder.detail.setText(tip.getAddress());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Address address = new Address();
                address.setStreet(tip.getName());
                address.setSnippet(tip.getAddress());
                // The tip's district fills the Address's city name.
                address.setCityName(tip.getDistrict());
                // Latitude and longitude are read from the tip's point when the row is tapped.
                address.setLatitude(tip.getPoint().getLatitude());
                address.setLongitude(tip.getPoint().getLongitude());
                // The result is set before finish so the caller receives the Address with
                // RESULT_OK under the "address" key.
                activity.setResult(Activity.RESULT_OK, new Intent().putExtra("address", address));
                activity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return tips.size();
    }
}
