/*
 * Lists the user's formset submissions for one status, twenty per page, with pull-to-refresh and
 * loading of further pages on scroll. newInstance stores the status code in arguments, and
 * initViews wires the RecyclerView and starts the first refresh. refresh and the scroll listener
 * both go through loadData, where the loading flag keeps one request in flight. The loadingMore
 * flag decides whether a response replaces or extends the formsets list the adapter shows.
 */
package com.ixdelin.mobile.module.formset.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.fragments.BaseFragment;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.formset.R;
import com.ixdelin.mobile.module.formset.adapters.FormsetListAdapter;
import com.ixdelin.mobile.module.formset.api.FormsetApiClient;
import com.ixdelin.mobile.module.formset.models.FormsetInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FormsetListFragment extends BaseFragment {

    private Context context;

    /**
     * Offset of the next request: 0 on refresh, the loaded count when loading more.
     */
    private int skip;
    /**
     * The server's total count, compared with the loaded count to decide whether more pages exist.
     */
    private int totalCount;
    /**
     * Status code from the arguments; 0 means no filter.
     */
    private int formsetType;
    private boolean loading;
    private boolean loadingMore;

    private RecyclerView recyclerView;
    private FormsetListAdapter adapter;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;

    private TextView emptyView;

    /**
     * The adapter holds this same list instance, so it is mutated in place and then
     * notifyDataSetChanged is called.
     */
    private List<FormsetInfo> formsets = new ArrayList<>();

    public static FormsetListFragment newInstance(int formsetType) {
        Bundle bundle = new Bundle();
        bundle.putInt("intent_key_formset_type", formsetType);
        FormsetListFragment fragment = new FormsetListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mformset_fragment_my_formset, container, false);
        formsetType = getArguments().getInt("intent_key_formset_type");

        context = getActivity();
        initViews(view);

        return view;
    }

    private void initViews(View view) {

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_primary, R.color.color_primary_selected,
                R.color.colorAccent);

        emptyView = (TextView) view.findViewById(R.id.tv_empty);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // More is loaded only when no request runs, the list is scrolled past its top, the
                // last loaded item is visible, and the server has more. For example, with 20
                // loaded, a total of 45 and item 19 visible, skip becomes 20 and items 20 to 39
                // are requested.
                if (!loading && layoutManager.findFirstCompletelyVisibleItemPosition() != 0
                        && layoutManager.findLastVisibleItemPosition() >= formsets.size() - 1
                        && totalCount > formsets.size()) {
                    skip = formsets.size();
                    loadingMore = true;
                    loadData();
                }
            }

        });
        adapter = new FormsetListAdapter(context, formsets);
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refresh();
            }

        });

        // setRefreshing only shows the spinner and does not fire the listener, so refresh is
        // called explicitly.
        swipeRefreshLayout.setRefreshing(true);
        refresh();
    }

    private void refresh() {
        // A pull-to-refresh during a running request is ignored and does not reset skip.
        if (loading) {
            return;
        }
        skip = 0;
        loadingMore = false;
        loadData();
    }

    private void loadData() {
        if (loading) {
            return;
        }
        loading = true;
        JSONObject jsonObject = new JSONObject();

        try {
            // For a type of 2 this builds {"status":2}.
            jsonObject.put("status", formsetType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Type 0 sends an empty filter. Other types are percent-encoded with ':' left as is, so
        // {"status":2} becomes %7B%22status%22:2%7D, matching the encoded "where" parameter.
        String where = formsetType == 0 ? "" : Uri.encode(jsonObject.toString(), ":");

        FormsetApiClient.getInstance().getFormsetList(skip, 20, "-createdAt", where, new ApiCallbacks.ApiCallback<MaxResponse<FormsetInfo>>() {
            @Override
            public void onSuccess(MaxResponse<FormsetInfo> response) {
                if (response != null) {
                    totalCount = response.getCount();
                    // A refresh replaces the list, while loading more appends to it.
                    if (!loadingMore) {
                        formsets.clear();
                    }
                    List<FormsetInfo> results = response.getResults();
                    if (results != null) {
                        formsets.addAll(results);
                    }
                }

                if (formsets.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }

                adapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
                // loading is cleared only after the list and views are updated, so the scroll
                // listener cannot start another page mid-update.
                loading = false;
            }

            @Override
            public void onFail(Throwable e) {
                // On failure the already loaded items stay, and the empty view reflects whatever
                // the list still holds.
                if (formsets.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                swipeRefreshLayout.setRefreshing(false);
                loading = false;
            }
        });
    }
}
