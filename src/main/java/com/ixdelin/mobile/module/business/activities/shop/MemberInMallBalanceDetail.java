/*
 * Lists one mall's balance details for the current user as a paged, pull-to-refresh list. The
 * refresh layout's listener calls `loadData`: a refresh first resets `offset` to 0, while a
 * load-more keeps it. Each response replaces the list when `offset` is 0 and appends to it
 * otherwise, then sets `offset` to the list size. Pages hold 15 rows. `onDestroy` clears
 * `context`, and callbacks that arrive afterwards return early.
 */
package com.ixdelin.mobile.module.business.activities.shop;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.activities.BaseBusinessActivity;
import com.ixdelin.mobile.module.business.adapters.shop.MemberByMallBalanceDetailAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.business.models.BalanceDetail;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberInMallBalanceDetail extends BaseBusinessActivity {

    private Context context;
    private Toolbar toolbar;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private MemberByMallBalanceDetailAdapter adapter;
    private List<BalanceDetail> balanceDetails;
    private String mallId;
    /**
     * The number of rows already loaded, sent as the start of the next page.
     */
    protected int offset = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(BusinessResource.layout.mbusiness_member_in_mall_balance_detail);
        mallId = getIntent().getStringExtra("mallId");
        initToolbar();
        initList();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(BusinessResource.id.toolbar);
        toolbar.setTitle(getResources().getString(BusinessResource.string.business_mall_member_balance_detail));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //set back icon
        toolbar.setNavigationIcon(BusinessResource.mipmap.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initList(){
        balanceDetails = new ArrayList<>();
        toolbar = (Toolbar) findViewById(BusinessResource.id.toolbar);
        refreshLayout = (SmartRefreshLayout) findViewById(BusinessResource.id.smart_refresh_layout);
        recyclerView = (RecyclerView) findViewById(BusinessResource.id.recycler_view);
        emptyView = (TextView) findViewById(BusinessResource.id.empty);
        adapter = new MemberByMallBalanceDetailAdapter(BusinessResource.layout.mbusiness_item_points_detail, balanceDetails);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadData();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                offset = 0;
                loadData();
            }
        });
        // Starts a refresh, which calls `onRefresh` and so loads the first page.
        refreshLayout.autoRefresh();
    }

    private void loadData(){
        // A filter object that limits the details to the mall passed in the intent.
        JSONObject where = new JSONObject();
        try {
            where.put("mallId", mallId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BusinessApiManager.getInstance().getMallBalanceDetails(UserManager.getInstance().getUserId(context), offset, 15, where, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                handleResponse((MaxResponse<BalanceDetail>)response);
            }

            private void handleResponse(MaxResponse<BalanceDetail> response) {
                // The spinners are stopped before the destroyed-activity check, so they stop even
                // when the result is dropped.
                finishRefresh();
                if (context == null) {
                    return;
                }
                if (offset == 0) {
                    balanceDetails.clear();
                }
                if (response != null) {
                    if (response.getResults() != null && !response.getResults().isEmpty()) {
                        balanceDetails.addAll(response.getResults());
                        // A full page means there may be more to load
                        refreshLayout.setEnableLoadMore(response.getResults().size() < 15 ? false : true);
                    }
                }
                // The next start follows from the rows held, e.g. 15 after the first page and 22
                // after a page of 7.
                offset = balanceDetails.size();

                emptyView.setVisibility(offset == 0 ? View.VISIBLE : View.GONE);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Throwable error) {
                if (context == null) {
                    return;
                }
                // On failure the list is kept, and the empty view shows only when nothing has been
                // loaded yet.
                emptyView.setVisibility(offset == 0 ? View.VISIBLE : View.GONE);
                ToastUtils2.showError(context, error);
                finishRefresh();
            }
        });
    }

    /**
     * Closes both the refresh and the load-more indicator, since the same callback serves both
     * gestures.
     */
    private void finishRefresh() {
        if (refreshLayout == null) {
            return;
        }
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (context != null) {
            context = null;
        }
    }

}
