/*
 * Shows the signed-in user's wallet messages in a list that pages with pull-to-refresh and
 * load-more on scroll. reload resets paging and asks loadMessages for a first page. The scroll
 * listener sets loadingMore and asks for the next page from offset. loadMessages lets only one
 * request run at a time through the loading flag. Its callback either replaces or appends to
 * messages, updates offset and totalCount, then clears loading. Opening the screen with a positive
 * unread_count extra also sends a batch-read request.
 */
package com.ixdelin.mobile.module.account.activities;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixdelin.mobile.module.account.R;
import com.ixdelin.mobile.module.account.adapters.WalletMessageAdapter;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.utils.DebugLog;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.MessageInfo;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletMessageActivity extends AccountBaseActivity {

    private Context context;
    private Toolbar toolbar;
    private View emptyView;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayoutManager layoutManager;
    private WalletMessageAdapter messageAdapter;

    private String token;
    /**
     * Offset of the next page to request; set to messages.size() after each non-empty page and
     * reset to 0 by reload.
     */
    private int offset;
    /**
     * True while a getMessages request is in flight; loadMessages returns without requesting while
     * it is set, and both callbacks clear it.
     */
    private boolean loading = false;
    /**
     * Decides whether the next response replaces the list (false) or appends to it (true); only
     * reload clears it, so it stays true after a later page until the next refresh.
     */
    private boolean loadingMore;
    /**
     * Count reported by the server; load-more runs only while messages.size() is below it, and
     * reload sets it to 0 so no load-more starts before the first page answers.
     */
    private int totalCount;
    /**
     * Handed to WalletMessageAdapter in setupViews; each change to it is followed by
     * notifyDataSetChanged.
     */
    private ArrayList<MessageInfo> messages = new ArrayList<>();
    private View signInLayout;
    private View walletLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_wallet_message);
        context = this;
        initViews();
    }

    private void initViews() {
        setupToolbar();
        setupViews();
    }

    @Override
    public void onNetworkChanged(boolean connected) {
        super.onNetworkChanged(connected);
        // errorShown comes from BaseActivity. The retry reuses the current loadingMore and offset,
        // so it repeats a first-page or a later-page request depending on how loadingMore is set.
        if (connected && errorShown && !UserManager.getInstance().isGuest(context)) {
            loadMessages();
        }
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.account_wallet_message);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A positive unread_count extra sends a batch read for the value 5, the same value
        // buildQueryParams filters source by; both callbacks ignore the result apart from a trace
        // log.
        if (getIntent() != null) {
            int unreadCount = getIntent().getIntExtra("unread_count", 0);
            DebugLog.debug("unread_count-->" + unreadCount);
            if (unreadCount > 0) {
                CommonApiManager.getInstance().batchRead(new int[]{5}, new ApiCallbacks.ApiCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        handleUnreadResponse((ResponseBody) response);
                    }

                    @Override
                    public void onFail(Throwable err) {
                    }

                    public void handleUnreadResponse(ResponseBody result) {
                        DebugLog.trace();
                    }
                });
            }
        }
    }

    private void setupViews() {
        emptyView = findViewById(R.id.empty);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl);
        recyclerView = (RecyclerView) findViewById(R.id.commu_recycle);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        signInLayout = findViewById(R.id.sign_in_layout);
        walletLayout = findViewById(R.id.wallet_layout);


        // Refresh layout
        progressBar.setIndeterminate(true);
        refreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        token = UserManager.getInstance().getToken(context);
        // A null token or a guest user gets the sign-in layout; reload at the end of this method
        // runs in both cases.
        if (token != null && !UserManager.getInstance().isGuest(context)) {
            signInLayout.setVisibility(View.GONE);
            walletLayout.setVisibility(View.VISIBLE);
        } else {
            signInLayout.setVisibility(View.VISIBLE);
            walletLayout.setVisibility(View.GONE);
        }
        // Recycler view
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        messageAdapter = new WalletMessageAdapter(context, messages, progressBar);
        recyclerView.setAdapter(messageAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    // Example: with 15 items and last visible position 14, 14 + 1 >= 15, so the
                    // list is at its end; a load starts only if totalCount is above 15.
                    if (lastVisiblePosition + 1 >= recyclerView.getLayoutManager().getItemCount() &&
                            messages.size() < totalCount) {
                        loadingMore = true;
                        loadMessages();
                    }
                }
            }
        });
        signInLayout.findViewById(R.id.do_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginNavigator.startSignIn(context);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                reload();
            }
        });

        // Fetch messages
        reload();
    }

    private void reload() {
        // A refresh while a later page is in flight is dropped; that page is not a first page.
        if (loading && loadingMore) {
            // No request is made, so the spinner started by the swipe gesture is stopped here.
            refreshLayout.setRefreshing(false);
            return;
        }
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        loadingMore = false;
        // With offset and totalCount at 0, the request fetches the first page and load-more stays
        // off until it answers.
        offset = 0;
        totalCount = 0;
        loadMessages();
    }

    private void loadMessages() {
        // A second call while loading is dropped, not queued.
        if (loading) {
            return;
        } else {
            loading = true;
        }

        // A later page shows the bottom progress bar; a first page shows the swipe spinner.
        if (loadingMore) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.setRefreshing(true);
        }

        // Pages hold 15 messages. The callback reads loadingMore when it runs, not when the
        // request was sent.
        CommonApiManager.getInstance().getMessages(15, offset, buildQueryParams(), new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                handleMessagePage((MaxResponse<MessageInfo>) response);
            }

            @Override
            public void onFail(Throwable err) {
                // A failed first page empties the list and shows the empty view; a failed later
                // page keeps the list and only hides the progress bar.
                if (loadingMore == false) {
                    refreshLayout.setRefreshing(false);
                    messages.clear();
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
                // Without a network the toast is skipped; onNetworkChanged can retry when the
                // connection returns.
                if (isNetworkAvailable()) {
                    ToastUtils2.show(context, err.getMessage());
                }
                messageAdapter.notifyDataSetChanged();
                loading = false;
            }

            public void handleMessagePage(MaxResponse<MessageInfo> result) {
                // Example: count 40 with 15 results gives offset 15; later pages of 15 and 10
                // bring offset to 30 and 40, and at 40 the scroll listener stops asking.
                if (loadingMore == false) {
                    refreshLayout.setRefreshing(false);
                    totalCount = result.getCount();
                    messages.clear();
                    // A null or empty first page shows the empty view and leaves offset at the 0
                    // set by reload.
                    if (result.getResults() == null || result.getResults().isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        messages.addAll(result.getResults());
                        offset = messages.size();
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    // An empty later page changes neither offset nor totalCount, so reaching the
                    // end again requests the same offset.
                    if (result.getResults() != null && result.getResults().size() > 0) {
                        totalCount = result.getCount();
                        messages.addAll(result.getResults());
                        offset = messages.size();
                    }
                }
                messageAdapter.notifyDataSetChanged();
                loading = false;
            }
        });
    }

    /**
     * Builds {"valid":true,"source":{"$in":[5]}} and percent-encodes it, leaving ':' as is while
     * braces, quotes and '$' are escaped.
     */
    private String buildQueryParams() {
        JSONObject query = new JSONObject();
        try {
            query.put("valid", true);
            JSONObject sourceQuery = new JSONObject();
            JSONArray sourceArr = new JSONArray();
            sourceArr.put(5);
            sourceQuery.put("$in", sourceArr);
            query.put("source", sourceQuery);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Uri.encode(query.toString(), ":");
    }
}
