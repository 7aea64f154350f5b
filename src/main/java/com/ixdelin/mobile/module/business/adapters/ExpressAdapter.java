/*
 * Binds each tracking step's description and time into a row, inflated with the context given at
 * construction. A null step list counts as zero rows.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.models.ExpressInfo;

import java.util.List;

/**
 * The tracking steps of a parcel, newest first: what happened and when.
 */
public class ExpressAdapter extends RecyclerView.Adapter<ExpressAdapter.StepHolder> {
    private final List<ExpressInfo.Step> steps;
    private final Context context;

    public ExpressAdapter(List<ExpressInfo.Step> steps, Context context) {
        this.steps = steps;
        this.context = context;
    }

    @Override
    public StepHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StepHolder(LayoutInflater.from(context).inflate(R.layout.mbusiness_item_express, parent, false));
    }

    @Override
    public void onBindViewHolder(StepHolder holder, int position) {
        ExpressInfo.Step step = steps.get(position);
        holder.context.setText(step.getContext());
        holder.time.setText(step.getTime());
    }

    @Override
    public int getItemCount() {
        // A null list shows nothing instead of throwing, so onBindViewHolder is then never called.
        return steps == null ? 0 : steps.size();
    }

    static class StepHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the step's description text; it is not an Android Context.
         */
        final TextView context;
        final TextView time;

        StepHolder(View view) {
            super(view);
            context = view.findViewById(R.id.express_context);
            time = view.findViewById(R.id.express_time);
        }
    }
}
