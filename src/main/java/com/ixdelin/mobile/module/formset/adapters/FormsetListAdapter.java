/*
 * Shows the member's form submissions in a RecyclerView, one row per FormsetInfo. Each row has the
 * form name, the time it was sent and a status label. It reads the caller's list directly and
 * never changes it.
 */
package com.ixdelin.mobile.module.formset.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.formset.R;
import com.ixdelin.mobile.module.formset.models.FormsetInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The member's form submissions: form name, submission time and review status.
 */
public class FormsetListAdapter extends RecyclerView.Adapter<FormsetListAdapter.Holder> {

    private final Context context;
    private final List<FormsetInfo> formsets;

    public FormsetListAdapter(Context context, List<FormsetInfo> formsets) {
        this.context = context;
        // Kept by reference, so after the caller changes the list the adapter must be told through
        // the notify methods.
        this.formsets = formsets;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.mformset_item_formset, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        FormsetInfo formset = formsets.get(position);
        holder.name.setText(formset.getName());
        // createdAt is taken as milliseconds since the epoch and shown in the device's locale, for
        // example 2-digit month and 24-hour time.
        holder.time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(formset.getCreatedAt())));
        int status = formset.getStatus();
        // Status 1 gives the waiting label and 2 the passed label; every other value, including 3
        // and 0, gives the not-passed label.
        holder.status.setText(status == 1 ? R.string.mformset_type_wait : status == 2 ? R.string.mformset_type_pass : R.string.mformset_type_not_pass);
    }

    @Override
    public int getItemCount() {
        return formsets.size();
    }

    /**
     * Finds the three text views once per row view, so that binding only sets their text.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView time;
        final TextView status;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_formset_name);
            time = itemView.findViewById(R.id.tv_formset_time);
            status = itemView.findViewById(R.id.tv_formset_status);
        }
    }
}
