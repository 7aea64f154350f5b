/*
 * Pages through balance records by offset: load asks AccountApi for PAGE rows, starting at the
 * number of rows already held, and appends them to the adapter. A scroll listener calls load when
 * the last row is visible and fewer rows are held than the server's count. The loading flag keeps
 * a second request from starting before the first returns. total starts at -1, so no scroll-driven
 * load happens before the first response sets it.
 */
package com.ixdelin.mobile.module.account.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.ixdelin.mobile.module.account.R;
import com.ixdelin.mobile.module.account.activities.BalanceInOutDetailActivity;
import com.ixdelin.mobile.module.account.adapters.WithdrawalAdapter;
import com.ixdelin.mobile.module.account.api.AccountApi;
import com.ixdelin.mobile.module.account.models.BalanceDetail;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

/**
 * One tab of the balance records, newest first: every change (type 0) or the withdrawals only
 * (type 1). Pages of 20 load as the list reaches its end; a row opens its detail.
 */
public class BalanceRecordFragment extends Fragment {
    private static final int PAGE = 20;
    private WithdrawalAdapter adapter;
    private View emptyView;
    private int total = -1;
    /**
     * Set for the span of one request and cleared by both callbacks, so a page that failed can be
     * asked for again by scrolling.
     */
    private boolean loading;

    public static BalanceRecordFragment newInstance(int type) {
        BalanceRecordFragment fragment = new BalanceRecordFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.maccount_fragment_balance_record, container, false);
        emptyView = view.findViewById(R.id.empty_view);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.balance_record_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        list.setLayoutManager(layoutManager);
        // The adapter holds the rows itself, and getData().size() also serves as the next offset.
        adapter = new WithdrawalAdapter(R.layout.maccount_item_balance_detail);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> quickAdapter, View itemView, int position) {
                Intent intent = new Intent(getActivity(), BalanceInOutDetailActivity.class);
                // The tapped record itself, cast from the adapter's item, goes into the intent.
                intent.putExtra("intent_key_balance_detail_key", (BalanceDetail) adapter.getItem(position));
                startActivity(intent);
            }
        });
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Worked case: with 20 rows held and total 45, reaching row 19 loads offset 20, at
                // 40 rows the next load uses offset 40, and at 45 the size check stops loading.
                // This fires on every scroll step, and the loading flag absorbs the extra calls
                // while a page is out.
                if (layoutManager.findLastVisibleItemPosition() >= adapter.getData().size() - 1 && adapter.getData().size() < total) {
                    load();
                }
            }
        });
        load();
        return view;
    }

    private void load() {
        if (loading) {
            return;
        }
        loading = true;
        // Type 1 asks for withdrawals only, any other type for every change; the offset is the
        // number of rows already held.
        AccountApi.getInstance().getBalanceRecords(getArguments().getInt("type") == 1, adapter.getData().size(), PAGE,
                new ApiCallbacks.ApiCallback<MaxResponse<BalanceDetail>>() {
                    @Override
                    public void onSuccess(MaxResponse<BalanceDetail> response) {
                        loading = false;
                        total = response.getCount();
                        adapter.addData(response.getResults());
                        // The empty view shows only after a response that leaves no rows held at
                        // all.
                        emptyView.setVisibility(adapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFail(Throwable error) {
                        loading = false;
                        if (getActivity() != null) {
                            ToastUtils2.showError(getActivity(), error);
                        }
                    }
                });
    }
}
