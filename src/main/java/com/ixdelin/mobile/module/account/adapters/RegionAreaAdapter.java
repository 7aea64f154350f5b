/*
 * Shows zone names in simple one-line rows. A tap sets RESULT_OK on the host activity with
 * "zoneCode" and "zoneName" extras and finishes it, so the choice reaches whichever screen started
 * the host for a result.
 */
package com.ixdelin.mobile.module.account.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.account.models.RegionArea;

import java.util.List;

/**
 * The agent's districts, one row each; tapping one hands its zone code and name back to the screen
 * that asked (RegionOrderReportActivity) and closes the list.
 */
public class RegionAreaAdapter extends RecyclerView.Adapter<RegionAreaAdapter.Holder> {
    /**
     * The host must have been started for a result, because a tap sets its result and closes it.
     */
    private final Activity activity;
    private final List<RegionArea> areas;

    public RegionAreaAdapter(Activity activity, List<RegionArea> areas) {
        this.activity = activity;
        this.areas = areas;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final RegionArea area = areas.get(position);
        holder.name.setText(area.getZoneName());
        // The listener captures the area bound now, so a reused holder answers with its current
        // zone.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("zoneCode", area.getZoneCode());
                data.putExtra("zoneName", area.getZoneName());
                // setResult comes before finish so the answer is delivered as the screen closes.
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return areas.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(android.R.id.text1);
        }
    }
}
