/*
 * Shows the current user's relations in a ListView with a SideBar, reloading them through
 * CircleApi each time the activity resumes. Tapping a row opens UserDetailActivity with that
 * relation's follower user. A floating TextView is added straight to the WindowManager and handed
 * to the SideBar; it is removed in onDestroy, so the addView in initViews and the removeView must
 * stay paired. The list carries an empty header view, so click positions are shifted by the header
 * count before indexing the relations list.
 */
package com.ixdelin.mobile.module.circle.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.circle.R;
import com.ixdelin.mobile.module.circle.adapters.ContractAdapter;
import com.ixdelin.mobile.module.circle.api.CircleApi;
import com.ixdelin.mobile.module.circle.models.Relation;
import com.ixdelin.mobile.module.circle.widgets.SideBar;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;

import java.util.ArrayList;
import java.util.List;

public class ContractListActivity extends CircleBaseActivity implements AdapterView.OnItemClickListener {
    private Context context;
    private ListView listView;
    private TextView positionView;
    private SideBar sideBar;
    private ProgressBar progressBar;
    private WindowManager windowManager;
    /**
     * Backing list shared by the adapter and the load callback; it is cleared and refilled only
     * when a load returns at least one result.
     */
    private List<Relation> relations = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcircle_activity_contract);
        // The application context is used for inflation, the adapters and the error toast.
        context = getApplicationContext();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        initToolbar();
        initViews();
    }

    private void initViews() {
        // Inflated with no parent because it is shown in its own window through the WindowManager,
        // not inside the activity's layout; it starts invisible.
        this.positionView = (TextView) LayoutInflater.from(this.context).inflate(R.layout.mcircle_contract_list_position, null);
        this.positionView.setVisibility(View.INVISIBLE);
        this.listView = (ListView) findViewById(R.id.friend_list_view);
        View header = LayoutInflater.from(context).inflate(R.layout.mcircle_layout_list_header_empty, null);
        listView.addHeaderView(header);
        this.sideBar = (SideBar) findViewById(R.id.sideBar);
        this.sideBar.setListView(listView);
        // FLAG_NOT_TOUCHABLE and FLAG_NOT_FOCUSABLE let touches and key input pass through this
        // overlay to the activity beneath it, and PixelFormat.TRANSLUCENT allows a see-through
        // background.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        windowManager.addView(positionView, layoutParams);
        this.sideBar.setTextView(positionView);
        // The side bar stays hidden until a load returns a non-empty result.
        this.sideBar.setVisibility(View.GONE);
        // An adapter over the still-empty list is set now, so the list has an adapter before the
        // first load completes.
        this.listView.setAdapter(new ContractAdapter(context, relations));
        this.progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        listView.setOnItemClickListener(this);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_circle_contract_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including the first one after onCreate, so the list is refetched
        // whenever the user returns here, for example from UserDetailActivity.
        loadContracts();
        super.onResume();
    }

    private void loadContracts() {
        progressBar.setVisibility(View.VISIBLE);
        CircleApi.getInstance().getContracts(UserManager.getInstance().getUserId(this), new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                // Unchecked cast; a response of any other type would throw a ClassCastException
                // here.
                handleResponse((MaxResponse<Relation>) response);
            }

            public void handleResponse(MaxResponse<Relation> response) {
                // Three outcomes: a non-empty result replaces the list and shows the side bar; an
                // empty result or a null response or result list hides the side bar and removes
                // the adapter. The progress bar is hidden in every case.
                if (response != null && response.getResults() != null) {
                    if (response.getResults().size() > 0) {
                        relations.clear();
                        sideBar.setVisibility(View.VISIBLE);
                        relations.addAll(response.getResults());
                        // A fresh adapter is set instead of notifying the existing one, which also
                        // restores the adapter after an earlier empty or failed load set it to
                        // null.
                        listView.setAdapter(new ContractAdapter(context, relations));
                    } else {
                        sideBar.setVisibility(View.GONE);
                        listView.setAdapter(null);
                    }
                } else {
                    sideBar.setVisibility(View.GONE);
                    listView.setAdapter(null);
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFail(Throwable error) {
                // A failed request clears the list the same way an empty result does, after
                // showing an error toast.
                ToastUtils2.showToast(context, getString(R.string.activity_circle_contract_list_request_error));
                progressBar.setVisibility(View.GONE);
                sideBar.setVisibility(View.GONE);
                listView.setAdapter(null);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With one header view, tapping the first contact gives position 1 and index 0; tapping
        // the header gives position 0 and index -1, which returns without opening anything.
        int index = position - listView.getHeaderViewsCount();
        if (index < 0) {
            return;
        }
        Relation relation = relations.get(index);
        Intent intent = new Intent(this, UserDetailActivity.class);
        intent.putExtra("intent_key_user", relation.getFollowerUser());
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the overlay window added in initViews; the WindowManager holds it independently
        // of the activity's own view tree.
        windowManager.removeView(positionView);
    }
}
