/*
 * Lists notice messages from sources 2 and 3 in pages of 15: pulling to refresh reloads from the
 * start, and stopping a scroll at the bottom appends the next page. If the intent carries a
 * positive "unread_count", the screen first asks the server to mark those two sources read.
 * refresh resets the paging state and calls loadMessages. loadMessages sets the loading flag,
 * shows the swipe spinner or the bottom progress bar, and requests results at the current offset,
 * filtered by buildQuery. The callbacks update the shared list, totalCount and offset, clear the
 * flag, and run any refresh that was held back during an append.
 */
package com.ixdelin.mobile.module.account.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixdelin.mobile.module.account.R;
import com.ixdelin.mobile.module.account.adapters.MessageAdapter;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.MessageInfo;
import com.ixdelin.mobile.module.common.utils.DebugLog;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageNoticeActivity extends AccountBaseActivity {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView emptyView;
    private MessageAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Index of the next item to request; set to messages.size() after each non-empty page and
     * reset to 0 by refresh.
     */
    private int offset;
    /**
     * Server total from the last response that updated it; scrolling loads more only while
     * messages.size() is below it.
     */
    private int totalCount;
    /**
     * Tells the callbacks whether to replace or extend the list, and picks the progress indicator;
     * it stays true after an append until refresh resets it.
     */
    private boolean loadingMore;
    private boolean loading = false;
    /**
     * Set when refresh is asked for during an append; the callbacks run the refresh once loading
     * is cleared.
     */
    private boolean refreshPending = false;
    /**
     * The adapter holds this same instance, so it is changed in place and followed by
     * notifyDataSetChanged instead of being reassigned.
     */
    private ArrayList<MessageInfo> messages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_msg_notice);
        initToolbarAndMarkRead();
        initViews();
    }

    // Sets up the toolbar and marks notice/system messages as read when there are unread ones
    private void initToolbarAndMarkRead(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.maccount_notification_message_center);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (getIntent() != null) {
            int unreadCount = getIntent().getIntExtra("unread_count",0);
            DebugLog.log("unread_count-->"+unreadCount);
            if (unreadCount > 0){
                // Uses the same source values, 2 and 3, that buildQuery filters on.
                CommonApiManager.getInstance().batchRead(new int[]{2, 3}, new ApiCallbacks.ApiCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody responseBody) {
                        handleResponse(responseBody);
                    }

                    public void handleResponse(ResponseBody responseBody) {
                        DebugLog.clear();
                    }

                    @Override
                    public void onFail(Throwable error) {
                    }
                });
            }
        }
    }

    private void refresh(){
        // Only an append in flight defers the refresh; during a first-page load this path goes on,
        // and loadMessages returns early because loading is set.
        if (loading && loadingMore) {
            refreshPending = true;
            return;
        }
        // Hides an empty state left from an earlier load before the new request.
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        loadingMore = false;
        offset = 0;
        totalCount = 0;
        loadMessages();

    }

    private void initViews() {
        DebugLog.log("display");
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_shop);
        emptyView = (TextView) findViewById(R.id.shop_empty_view);
        progressBar = (ProgressBar) findViewById(R.id.shop_progress_bar);

        progressBar.setIndeterminate(true);

        refreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //刷新
                refresh();
            }
        });

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MessageAdapter(this, messages);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    // Example: with 15 items loaded and the last visible index at 14, 14 + 1 >=
                    // 15, so the bottom is reached.
                    if (lastVisibleItemPosition + 1 >= MessageNoticeActivity.this.recyclerView.getLayoutManager().getItemCount()) {
                        // After a failed first page, totalCount is 0, which blocks appending until
                        // a refresh succeeds.
                        if (messages.size() < totalCount) {
                            loadingMore = true;
                            loadMessages();
                        }
                    }
                }
            }
        });
        refresh();
    }

    private void loadMessages() {
        // Rejects overlapping requests; a call made while a load is running is dropped and is not
        // queued.
        if (loading) {
            return;
        }

        loading = true;
        if (loadingMore) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.setRefreshing(true);
        }
        CommonApiManager.getInstance().loadOfflineMessages(15, offset, buildQuery(), new ApiCallbacks.ApiCallback<MaxResponse<MessageInfo>>() {

            @Override
            public void onSuccess(MaxResponse<MessageInfo> result) {
                handleResponse(result);
            }

            public void handleResponse(MaxResponse<MessageInfo> result){
                // A first-page reply replaces the list; an empty one shows the empty view and
                // leaves offset at the 0 that refresh set.
                if (!loadingMore) {
                    refreshLayout.setRefreshing(false);
                    totalCount = result.getCount();
                    messages.clear();

                    if (result.getResults() != null && !result.getResults().isEmpty()) {
                        messages.addAll(result.getResults());
                        offset = messages.size();
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    // An empty append page leaves totalCount and offset unchanged, so the next
                    // bottom scroll asks for the same offset again.
                    if (result.getResults() != null && result.getResults().size() > 0) {
                        totalCount = result.getCount();
                        messages.addAll(result.getResults());
                        offset = messages.size();
                    }
                }

                adapter.notifyDataSetChanged();
                // Cleared before the pending refresh, which would otherwise be rejected by the
                // loading check.
                loading = false;
                if (refreshPending) {
                    refreshPending = false;
                    refresh();
                }
            }

            @Override
            public void onFail(Throwable error) {
                // A failed first page clears the list and shows the empty view; a failed append
                // keeps the items already loaded.
                if (!loadingMore) {
                    refreshLayout.setRefreshing(false);
                    messages.clear();
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }

                // Error text is shown only when isNetworkAvailable() reports true.
                if (isNetworkAvailable()) {
                    ToastUtils2.show(MessageNoticeActivity.this, error.getMessage());
                }
                adapter.notifyDataSetChanged();
                loading = false;
                if (refreshPending) {
                    refreshPending = false;
                    refresh();
                }
            }
        });
    }

    /**
     * Builds {"valid":true,"source":{"$in":[2,3]}} as the filter for loadOfflineMessages. The
     * JSONException branch only logs, so the string is still returned.
     */
    private String buildQuery() {
        JSONObject conditions = new JSONObject();
        try {
            conditions.put("valid", true);
            JSONObject in = new JSONObject();
            JSONArray array = new JSONArray();
            array.put(2);
            array.put(3);
            in.put("$in", array);
            conditions.put("source", in);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Percent-encodes every character except letters, digits, _-!.~'()* and the allowed ':';
        // for example, '{' becomes %7B and '$' becomes %24.
        return Uri.encode(conditions.toString(), ":");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any started activity that returns RESULT_OK causes a reload from offset 0.
        if (resultCode == RESULT_OK) {
            refresh();
        }
    }
}
