/*
 * Shows a paged list of distribution members, either the personal or the group set, and either all
 * of them or only new ones. Two intent extras choose which set is shown. onCreate sets up the
 * toolbar and list and fetches the first page of 20 through AccountApi. handleResponse appends
 * each reply, advances offset and refreshes the adapter. The scroll listener is attached only
 * after the first successful page, and it keeps requesting from offset while fewer members are
 * loaded than the total reported by that first reply; the shared loading flag stops it from
 * starting a second request while one is pending.
 */
package com.ixdelin.mobile.module.account.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.account.R;
import com.ixdelin.mobile.module.account.adapters.DistributionMemberAdapter;
import com.ixdelin.mobile.module.account.api.AccountApi;
import com.ixdelin.mobile.module.account.models.DistributionMember;
import com.ixdelin.mobile.module.common.api.ApiCallbacks.ApiCallback;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;

import java.util.ArrayList;

/**
 * 分销会员
 */
public class DistributionMemberActivity extends AccountBaseActivity {
    private ListView memberList;
    private ArrayList<DistributionMember> members;
    /**
     * Set by the scroll listener before a follow-up request and cleared in both callbacks, so a
     * failed page can be retried on the next idle scroll.
     */
    private boolean loading;
    /**
     * Becomes true once the end-of-list toast has been shown, so it appears a single time for this
     * screen.
     */
    private boolean reachedBottom;
    private View footerView;
    private View progressBar;
    private View emptyView;
    private DistributionMemberAdapter adapter;
    /**
     * offset is the number of members received so far and is sent as the paging start; total is
     * taken once, from the count of the first reply.
     */
    private int offset, total;
    private String token;
    private boolean isNewMember;
    private boolean isGroup;
    private View noticeView;
    /**
     * Holds the visibleItemCount passed to the most recent onScroll call, compared with the list
     * size before the end toast is shown.
     */
    private int lastVisibleItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_member_distribution);
        // The extras are read before initViewsAndLoadMembers() runs, because the toolbar title and
        // the notice visibility both depend on them.
        isNewMember = getIntent().getBooleanExtra("is_new_member", false);
        isGroup = getIntent().getBooleanExtra("is_group", false);
        initViewsAndLoadMembers();
    }

    private void initViewsAndLoadMembers() {
        initToolbar();
        initViews();
        loadMembers();
    }

    private void initViews() {
        token = UserManager.getInstance().getToken(this);
        memberList = findViewById(R.id.distribution_member_list);
        footerView = LayoutInflater.from(this).inflate(R.layout.view_listview_footer, null);
        // The footer is added before any adapter is set and is not selectable; the listener loads
        // the next page when this footer is on screen.
        memberList.addFooterView(footerView, null, false);
        progressBar = findViewById(R.id.progress_bar);
        emptyView = findViewById(R.id.empty_view);
        noticeView = findViewById(R.id.distribution_member_notice);
        if (isGroup) {
            noticeView.setVisibility(View.VISIBLE);
        } else {
            noticeView.setVisibility(View.GONE);
        }
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Four titles result: group or personal, each either the monthly-new list or the full
        // member list.
        if (isGroup) {
            if (isNewMember) {
                toolbar.setTitle(R.string.distribute_group_month_add_member);
            } else {
                toolbar.setTitle(R.string.distribute_group_member);
            }
        } else {
            if (isNewMember) {
                toolbar.setTitle(R.string.distribute_month_add_member);
            } else {
                toolbar.setTitle(R.string.distribute_member);
            }
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void updateList() {
        // The first successful page creates the adapter over members, and later pages add to that
        // same list, so a notify is enough. The empty view and scroll listener are attached only
        // here, which means the listener never runs before members exists.
        if (adapter == null) {
            adapter = new DistributionMemberAdapter(this, members, isGroup);
            memberList.setAdapter(adapter);
            memberList.setEmptyView(emptyView);

            initScrollListener();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void loadMembers() {
        // The spinner is shown for every page, and both callbacks hide it again.
        progressBar.setVisibility(View.VISIBLE);
        ApiCallback<MaxResponse<DistributionMember>> callback = new ApiCallback<MaxResponse<DistributionMember>>() {
            @Override
            public void onSuccess(MaxResponse<DistributionMember> result) {
                handleResponse(result);
            }

            @Override
            public void onFail(Throwable e) {
                loading = false;
                progressBar.setVisibility(View.GONE);
            }
        };
        // Both endpoints take the new-member filter, the current offset and a fixed page size of
        // 20.
        if (isGroup) {
            com.ixdelin.mobile.module.account.api.AccountApi.getInstance().getGroupMembers(isNewMember, offset, 20, callback);
        } else {
            AccountApi.getInstance().getMembers(isNewMember, offset, 20, callback);
        }
    }

    private void handleResponse(MaxResponse<DistributionMember> response) {
        // members is null only before the first reply, so the total from that reply is kept and
        // the counts in later replies are ignored.
        if (members == null) {
            members = new ArrayList<>();
            offset = 0;
            total = response.getCount();
        }
        if (response != null) {
            // Example: a total of 45 arrives as pages of 20, 20 and 5, and offset moves 0, 20, 40,
            // 45. After that, members.size() is no longer below total, so the listener takes the
            // end branch.
            members.addAll(response.getResults());
            offset += response.getResults().size();
            updateList();
        }
        loading = false;
        progressBar.setVisibility(View.GONE);
    }

    private void initScrollListener() {
        memberList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Load the next page once the footer is shown; tell only once when everything is loaded
                if (scrollState == SCROLL_STATE_IDLE && footerView.isShown() && !loading) {
                    if (members.size() < total) {
                        // Set before the call so that further idle events while the request is
                        // pending skip this branch.
                        loading = true;
                        loadMembers();
                    } else if ((members.size() >= lastVisibleItem - 1) && !reachedBottom) {
                        reachedBottom = true;
                        ToastUtils2.showToast(DistributionMemberActivity.this, R.string.all_already_reach_bottom);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastVisibleItem = visibleItemCount;
            }
        });
    }
}
