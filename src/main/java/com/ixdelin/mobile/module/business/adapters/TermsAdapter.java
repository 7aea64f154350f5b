/*
 * Shows a list of TermsInfo as plain text rows built in code, with no layout file. Each row is a
 * single padded TextView that fills the width and wraps its height, and binding writes the term's
 * title and content into it.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.models.TermsInfo;

import java.util.List;

/**
 * The service terms of a product, each as its title and text.
 */
public class TermsAdapter extends RecyclerView.Adapter<TermsAdapter.TermHolder> {
    private final Context context;
    private final List<TermsInfo> terms;

    public TermsAdapter(Context context, List<TermsInfo> terms) {
        this.context = context;
        this.terms = terms;
    }

    @Override
    public TermHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        // 12dp converted to pixels and truncated: at density 2.0 this is 24 px, at 1.5 it is 18.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        // RecyclerView rows need RecyclerView.LayoutParams; the width and height constants are the
        // shared ViewGroup values.
        view.setLayoutParams(new RecyclerView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return new TermHolder(view);
    }

    @Override
    public void onBindViewHolder(TermHolder holder, int position) {
        // The title and content are joined with a newline; a null content leaves the title
        // followed by a trailing line break.
        TermsInfo term = terms.get(position);
        ((TextView) holder.itemView).setText(term.getTitle() + "\n" + (term.getContent() == null ? "" : term.getContent()));
    }

    @Override
    public int getItemCount() {
        // A null list means no rows.
        return terms == null ? 0 : terms.size();
    }

    /**
     * Holds nothing beyond the view; the bind casts itemView back to TextView.
     */
    static class TermHolder extends RecyclerView.ViewHolder {
        TermHolder(TextView view) {
            super(view);
        }
    }
}
