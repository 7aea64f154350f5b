/*
 * Shows articles as plain tappable title rows, built entirely in code with no layout file.
 * newInstance stores the category and keyword as arguments. onCreateView builds the RecyclerView,
 * attaches a Rows adapter over the fragment's own rows list and calls load. load asks CmsApi for
 * the articles and, on success, replaces rows and notifies the adapter. Rows holds that same list
 * object, so the fragment fills it and the adapter only reads it. A tap starts CmsDetailActivity
 * with the row's article id in the "id" extra.
 */
package com.ixdelin.mobile.module.cms.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.cms.activities.CmsDetailActivity;
import com.ixdelin.mobile.module.cms.api.CmsApi;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.base.BaseFragment;
import com.ixdelin.mobile.module.common.models.Cms;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * The newest articles of one category (arguments "typeId", "" for all) or of a title search
 * ("keyword"); a tap opens the article.
 */
public class CmsListFragment extends BaseFragment {

    /**
     * Each entry is {article id, title}. The list lives as long as the fragment, so it outlives a
     * destroyed view, and it is cleared only when a new load succeeds.
     */
    private final List<String[]> rows = new ArrayList<>();
    private Rows adapter;

    /**
     * Either value may be null and is stored as given; load passes both straight to getArticles.
     * Build the fragment here, because load reads getArguments() without a null check and would
     * throw on a fragment made with the plain constructor.
     */
    public static CmsListFragment newInstance(String typeId, String keyword) {
        CmsListFragment fragment = new CmsListFragment();
        Bundle args = new Bundle();
        args.putString("typeId", typeId);
        args.putString("keyword", keyword);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        adapter = new Rows(rows);
        list.setAdapter(adapter);
        // load runs each time the view is created, so returning after the view was destroyed
        // fetches the list again. Until the reply arrives, the new view shows the rows kept from
        // before.
        load();
        return list;
    }

    private void load() {
        // The third argument is always 0, and nothing here asks for more, so only the results of
        // this one reply are shown.
        CmsApi.getInstance().getArticles(getArguments().getString("typeId"), getArguments().getString("keyword"), 0,
                new ApiCallbacks.ApiCallback<CmsApi.Page<Cms>>() {
                    @Override
                    public void onSuccess(CmsApi.Page<Cms> page) {
                        // Clearing first replaces the old rows instead of appending to them, so a
                        // repeated load never duplicates articles. notifyDataSetChanged is used
                        // because the whole list changed.
                        rows.clear();
                        for (Cms cms : page.getResults()) {
                            rows.add(new String[]{cms.getObjectId(), cms.getTitle()});
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFail(Throwable error) {
                        // On failure the previous rows stay on screen; only a toast reports the
                        // error.
                        ToastUtils2.showError(getContext(), error);
                    }
                });
    }

    /** Rows of {article id, title}; a tap opens the article. */
    static class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<String[]> rows;

        Rows(List<String[]> rows) {
            this.rows = rows;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            // The padding is 12dp converted to pixels for the screen density, so the spacing looks
            // alike across densities.
            int pad = DensityUtils.dpToPx(parent.getContext(), 12);
            view.setPadding(pad, pad, pad, pad);
            // Full width makes the whole row clickable, not only the text.
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass serves as the
            // holder, with the TextView as its itemView.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final String[] row = rows.get(position);
            ((TextView) holder.itemView).setText(row[1]);
            // The listener is set on every bind because holders are recycled: a listener left over
            // from an earlier position would open the wrong article. row is captured at bind time
            // for this position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    context.startActivity(new Intent(context, CmsDetailActivity.class).putExtra("id", row[0]));
                }
            });
        }

        @Override
        public int getItemCount() {
            // This reads the shared list directly, so any change to that list must be followed by
            // a notify call. Otherwise RecyclerView works with a count that no longer matches its
            // items.
            return rows.size();
        }
    }
}
