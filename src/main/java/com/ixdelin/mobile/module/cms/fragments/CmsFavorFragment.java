/*
 * Lists the member's favored articles as title rows, reusing CmsListFragment.Rows so that a tap
 * opens the article as it does in the article list. onCreateView builds the RecyclerView and the
 * adapter around the rows field. onResume then asks CmsApi for the favors and, on success,
 * rebuilds rows and notifies the adapter.
 */
package com.ixdelin.mobile.module.cms.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.cms.api.CmsApi;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * The member's favorite articles, the articles tab of the favorites screen (loaded there by
 * name); reloaded each time it shows, so an article just unfavored is gone.
 */
public class CmsFavorFragment extends Fragment {

    /**
     * Each entry is {article id, title}, where the id is the favor's cmsId, the article it points
     * to; Rows passes that id when opening the article.
     */
    private final List<String[]> rows = new ArrayList<>();
    private CmsListFragment.Rows adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        adapter = new CmsListFragment.Rows(rows);
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, after onCreateView has set adapter. The first argument is
        // passed as null, and only the page this reply returns is shown.
        CmsApi.getInstance().getFavors(null, new ApiCallbacks.ApiCallback<CmsApi.Page<CmsApi.Favor>>() {
            @Override
            public void onSuccess(CmsApi.Page<CmsApi.Favor> page) {
                // The list is cleared first so that repeated resumes replace it rather than append
                // duplicates.
                rows.clear();
                for (CmsApi.Favor favor : page.getResults()) {
                    rows.add(new String[]{favor.getCmsId(), favor.getTitle()});
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Throwable error) {
                // A failure leaves the last loaded rows on screen and only shows the error.
                ToastUtils2.showError(getContext(), error);
            }
        });
    }
}
