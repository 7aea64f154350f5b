/*
 * Lists up to 100 reservation items in a ReserveListAdapter and opens ReserveDetailActivity for a
 * tapped one. newInstance packs five arguments. onCreateView sets up the list, then uses those
 * arguments to choose one of three ReserveApiManager queries. All three report to the same
 * callback, which replaces the adapter's data and toggles the empty view.
 */
package com.ixdelin.mobile.module.reverse.fragments.category;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.ixdelin.mobile.module.business.adapters.reserve.ReserveListAdapter;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.fragments.BaseFragment;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.reverse.activities.ReserveDetailActivity;
import com.ixdelin.mobile.module.reverse.api.ReserveApiManager;
import com.ixdelin.mobile.module.reverse.model.ReserveItem;
import com.tianma.yigou.R;

import java.util.ArrayList;

/**
 * The reservation items of one category of a shop or, for a shop home area (isBbcReserve), of that
 * area and label; with neither, the reservation module's own items (of the category, when given).
 * A tap opens the item's detail.
 */
public class ReserveCategoryFragment extends BaseFragment {

    /**
     * The adapter is made with the fragment, so it outlives a destroyed view and is attached again
     * when onCreateView runs once more.
     */
    private final ReserveListAdapter adapter = new ReserveListAdapter(new ArrayList<ReserveItem>());

    /**
     * A labelId of 0 is later read as no label. managementId is used only on the shop-area path.
     */
    public static ReserveCategoryFragment newInstance(String categoryId, String mallId, boolean isBbcReserve, int managementId, int labelId) {
        ReserveCategoryFragment fragment = new ReserveCategoryFragment();
        Bundle args = new Bundle();
        args.putString("categoryId", categoryId);
        args.putString("mallId", mallId);
        args.putBoolean("isBbcReserve", isBbcReserve);
        args.putInt("managementId", managementId);
        args.putInt("labelId", labelId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mbusiness_fragment_shop_products, container, false);
        final View emptyView = view.findViewById(R.id.empty);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> quickAdapter, View itemView, int position) {
                startActivity(new Intent(getContext(), ReserveDetailActivity.class).putExtra("id", adapter.getItem(position).getId()));
            }
        });
        ApiCallbacks.ApiCallback<MaxResponse<ReserveItem>> callback = new ApiCallbacks.ApiCallback<MaxResponse<ReserveItem>>() {
            @Override
            public void onSuccess(MaxResponse<ReserveItem> data) {
                // A null response or result list becomes an empty list, so stale rows are cleared
                // and the empty view shows.
                adapter.setList(data == null || data.getResults() == null ? new ArrayList<ReserveItem>() : data.getResults());
                emptyView.setVisibility(adapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFail(Throwable e) {
                // Failure is handed to BaseFragment.onLoadError. The current rows and the empty
                // view are left as they were.
                onLoadError();
            }
        };
        Bundle args = getArguments();
        String mallId = args.getString("mallId");
        // Case one covers a list that isn't a shop area and has a null or empty mallId. It lists
        // the module's own items; only a null categoryId drops the category filter.
        if (!args.getBoolean("isBbcReserve") && TextUtils.isEmpty(mallId)) {
            ReserveApiManager.getInstance().getReserves(args.getString("categoryId"), 0, 100, callback);
        } else if (args.getBoolean("isBbcReserve") || TextUtils.isEmpty(args.getString("categoryId"))) {
            // Case two covers a shop-area list or a shop with no category. For example,
            // isBbcReserve false, mallId "m" and categoryId null land here, and the query runs on
            // managementId 0.
            int labelId = args.getInt("labelId");
            // A labelId of 0 becomes null, so no label filter is sent.
            ReserveApiManager.getInstance().findByRecommendArea(mallId, args.getInt("managementId"), labelId == 0 ? null : labelId, 0, 100, callback);
        } else {
            // Case three covers a shop with a category that isn't a shop-area list.
            ReserveApiManager.getInstance().getCategoryReserves(mallId, args.getString("categoryId"), 0, 100, callback);
        }
        return view;
    }
}
