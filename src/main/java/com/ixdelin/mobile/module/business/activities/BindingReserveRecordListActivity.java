/*
 * Lists the reserve orders linked to the order id from the intent, 15 at a time, with
 * pull-to-refresh and load-more. A refresh sets pageIndex to 0 and raises isRefreshing, so the
 * shared response handler clears the adapter before adding results. Load-more keeps pageIndex,
 * which showRecords resets to the number of items held. Each row can be cancelled after a confirm
 * dialog, or can open QrCodeActivity with "id_billNum". Back navigation posts a sticky
 * ReFetchOrderDataEvent so another screen can reload its orders.
 */
package com.ixdelin.mobile.module.business.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.adapters.BindingReserveRecordAdapter;
import com.ixdelin.mobile.module.business.models.ReFetchOrderDataEvent;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.widget.dialog.CommonDialog;
import com.ixdelin.mobile.module.reverse.ReserveResources;
import com.ixdelin.mobile.module.reverse.api.ReserveApiManager;
import com.ixdelin.mobile.module.reverse.model.ReserveOrder;
import com.ixdelin.mobile.module.reverse.model.ReserveOrderList;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定邀约记录页面
 */
public class BindingReserveRecordListActivity extends BaseBusinessActivity {

    private Toolbar toolbar;
    private SmartRefreshLayout refreshLayout;
    /**
     * Tells the one response handler whether the reply belongs to a refresh (clear the list first,
     * end the refresh) or to a load-more (append, end the load-more). It is cleared once a
     * successful refresh has been handled.
     */
    private boolean isRefreshing = false; //是否刷新
    private RecyclerView recyclerView;
    /**
     * Sent as the first paging argument to the list API. It is 0 on refresh and otherwise equals
     * the number of items already shown.
     */
    private int pageIndex;
    private View emptyView;
    private BindingReserveRecordAdapter adapter;
    private String orderId;
    /**
     * Set to null in onDestroy. Later callbacks and the progress dialog methods check it to skip
     * work once the activity is gone.
     */
    private Context context;
    private CommonDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(BusinessResource.LayoutIds.mbusiness_activity_binding_reserve_list);
        orderId = getIntent().getStringExtra("order_id");
        // finish() does not end onCreate early, so initViews still runs when the extra is missing.
        if (null == orderId) {
            finish();
        }
        initViews();

    }

    private void initViews() {
        initToolbar();
        initRefreshLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes on every resume, including returns from QrCodeActivity, so the list is
        // reloaded from offset 0 each time.
        refreshLayout.autoRefresh();
    }

    private void initRefreshLayout() {
        refreshLayout = (SmartRefreshLayout) findViewById(BusinessResource.ViewIds.bind_reserve_record_list_srl);
        recyclerView = (RecyclerView) findViewById(BusinessResource.ViewIds.bind_reserve_record_list_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                isRefreshing = true;
                // Restarts paging so the reply replaces the list rather than extending it.
                pageIndex = 0;
                loadRecords();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Load-more sends the current pageIndex, which showRecords set to the count of
                // items already loaded.
                isRefreshing = false;
                loadRecords();
            }
        });
    }

    private void loadRecords() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderId", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The filter is the JSON {"orderId": ...}, URL-encoded with ':' left as is. For example,
        // id 42 becomes %7B%22orderId%22:%2242%22%7D.
        String where = Uri.encode(jsonObject.toString(), ":");
        // Fixed page size of 15. The same callback serves both refresh and load-more.
        ReserveApiManager.getInstance().getReserveOrderList(pageIndex, 15, where, new ApiCallbacks.ApiCallback<ReserveOrderList>() {
            @Override
            public void onSuccess(ReserveOrderList list) {
                handleRecords(list);
            }

            @Override
            public void onFail(Throwable error) {
                // On failure the handler cannot tell which gesture started the request, so it ends
                // both indicators. showRecords(null) then shows the empty view only if nothing is
                // loaded yet.
                refreshLayout.finishRefresh(true);
                refreshLayout.finishLoadMore(true);
                showRecords(null);
                ToastUtils2.log(error.toString());
                ToastUtils2.show(BindingReserveRecordListActivity.this, error.toString());
            }

            private void handleRecords(ReserveOrderList list) {
                // Old items are cleared only when the new reply arrives, so the old list stays
                // visible while the request runs.
                if (isRefreshing) {
                    isRefreshing = false;
                    if (null != adapter) {
                        adapter.getData().clear();
                        adapter.notifyDataSetChanged();
                    }
                    refreshLayout.finishRefresh(true);
                } else {
                    refreshLayout.finishLoadMore(true);
                }
                // A null list, or an activity already destroyed, still ends the indicator above
                // but changes no rows.
                if (list == null || context==null) {
                    return;
                }
                showRecords(list);
            }
        });

    }

    private void showRecords(ReserveOrderList list) {
        // The adapter and its child-click handling are created on the first reply and then reused
        // for later pages.
        if (adapter == null) {
            adapter = new BindingReserveRecordAdapter(BusinessResource.LayoutIds.mbusiness_item_binding_reserve_record);
            adapter.addChildClickViewIds(BusinessResource.ViewIds.btn_cancel, BusinessResource.ViewIds.btn_hexiao);
            adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter1, View view, int position) {
                    // position is kept for later: the confirm button passes it to cancelOrder,
                    // which later looks up the item by the same index.
                    ReserveOrder reserveOrder = (ReserveOrder) adapter1.getData().get(position);
                    if (view.getId() == BusinessResource.ViewIds.btn_cancel) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context, ReserveResources.StyleIds.AppCompatAlertDialogStyle);
                        builder.setMessage(ReserveResources.StringIds.ord_dialog_cancel_content);
                        builder.setPositiveButton(ReserveResources.StringIds.ord_dialog_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                cancelOrder(reserveOrder, position);
                            }
                        });
                        builder.setNegativeButton(ReserveResources.StringIds.ord_dialog_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    } else if (view.getId() == BusinessResource.ViewIds.btn_hexiao) {
                        if (reserveOrder==null){
                            return;
                        }
                        Intent intent = new Intent(BindingReserveRecordListActivity.this, QrCodeActivity.class);
                        intent.putExtra("bill_num", reserveOrder.getId() + "_" + reserveOrder.getBillNum());
                        startActivity(intent);
                    }

                }
            });
            recyclerView.setAdapter(adapter);
        }
        // The empty view is shown only when the reply has no results and the adapter holds
        // nothing. In that case load-more is also turned off.
        if ((null == list || list.getResults().isEmpty()) && adapter.getData().size() == 0) {
            if (emptyView == null) {
                emptyView = LayoutInflater.from(this).inflate(BusinessResource.LayoutIds.mcommon_item_empty_view, null);
            }
            adapter.setEmptyView(emptyView);
            refreshLayout.setNoMoreData(true);
            refreshLayout.finishLoadMoreWithNoMoreData();
        } else if (list != null) {
            adapter.getData().addAll(list.getResults());
            // pageIndex becomes the item count. After two full pages it is 30, and a total count
            // of 32 keeps load-more on. After the third page it is 32, which is not below 32, so
            // loading stops with "no more data".
            pageIndex = adapter.getData().size();
            if (list.getCount() > (pageIndex)) {
                refreshLayout.setNoMoreData(false);
            } else {
                refreshLayout.setNoMoreData(true);
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(BusinessResource.ViewIds.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * The dialog is built once and shown again on later calls. The call is skipped once context is
     * null, that is, after onDestroy.
     */
    public void showProgress() {
        if (progressDialog == null && context != null) {
            progressDialog = new CommonDialog.LoadingDialogBuilder(context).setLayoutId(BusinessResource.LayoutIds.mcommon_dialog_progress_new).build();
            progressDialog.show();
        } else if (context != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideProgress() {
        if (progressDialog != null && context != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * 取消订单
     */
    private void cancelOrder(ReserveOrder reserveOrder, final int pos) {
        // On success the item at pos is set to status 6 locally instead of reloading.
        // BindingReserveSuccessActivity shows 6 as cancelled.
        showProgress();
        ReserveApiManager.getInstance().cancelReserveOrder(reserveOrder.getId(), new ApiCallbacks.ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                hideProgress();
                if (null != adapter) {
                    adapter.getData().get(pos).setStatus(6);
                    adapter.notifyDataSetChanged();
                    ToastUtils2.show(BindingReserveRecordListActivity.this, "取消订单成功");
                }

            }

            @Override
            public void onFail(Throwable error) {
                hideProgress();
                ToastUtils2.show(context, error.getMessage());
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Posted as sticky so that a subscriber that registers after this screen closes still
        // receives it.
        EventBus.getDefault().postSticky(new ReFetchOrderDataEvent());
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        context = null;
    }
}
