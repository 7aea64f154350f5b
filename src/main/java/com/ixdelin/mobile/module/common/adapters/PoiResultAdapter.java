/*
 * Lists AMap PoiItem search results as two-line rows and converts a tapped result into the app's
 * Address, handed back as the hosting activity's result. onBindViewHolder fills title and detail
 * and attaches a click handler. The Address is built only on tap, from that item's title, snippet,
 * city and coordinates.
 */
package com.ixdelin.mobile.module.common.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.PoiItem;
import com.ixdelin.mobile.module.common.models.Address;

import java.util.List;

/**
 * Places around the map's centre, name over address (without the city when hideCity); a tap
 * returns the place as an Address (RESULT_OK, "address").
 */
public class PoiResultAdapter extends RecyclerView.Adapter<PoiResultAdapter.Holder> {

    private final Activity activity;
    private final List<PoiItem> pois;
    /**
     * When false, the detail line puts the city name straight before the snippet with no
     * separator, e.g. city "X" and snippet "Y" show as "XY".
     */
    private final boolean hideCity;

    public PoiResultAdapter(Activity activity, List<PoiItem> pois, boolean hideCity) {
        this.activity = activity;
        this.pois = pois;
        this.hideCity = hideCity;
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
        // final so the click handler captures this binding's item; the listener is re-set on each
        // bind because holders are reused.
        final PoiItem poi = pois.get(position);
        holder.name.setText(poi.getTitle());
        holder.detail.setText(hideCity ? poi.getSnippet() : poi.getCityName() + poi.getSnippet());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Address address = new Address();
                // The place's title becomes the street of the returned Address.
                address.setStreet(poi.getTitle());
                address.setSnippet(poi.getSnippet());
                address.setCityName(poi.getCityName());
                // Latitude and longitude are read from the item's LatLonPoint when the row is
                // tapped.
                address.setLatitude(poi.getLatLonPoint().getLatitude());
                address.setLongitude(poi.getLatLonPoint().getLongitude());
                // Setting the result before finish lets the caller receive the Address with
                // RESULT_OK under the "address" key.
                activity.setResult(Activity.RESULT_OK, new Intent().putExtra("address", address));
                activity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return pois.size();
    }
}
