/*
 * Shows one reserve area's listing in pages of five. loadAreas requests the next page starting at
 * loadedCount, and handleResult merges it into the first response kept in reserveArea and rebinds
 * the helper's views. A scroll listener, attached after the first successful page, triggers the
 * next load when the list cannot scroll further down. The loading and noMoreData flags gate that
 * listener, and the toolbar title is taken from each response.
 */
package com.ixdelin.mobile.module.business.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.business.models.ReserveArea;
import com.ixdelin.mobile.module.business.utils.ReserveAreaListHelper;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

/**
 * 预约区域内容界面
 */
public class ReserveAreaContentActivity extends BaseBusinessActivity {

    private View areaView;

    private RecyclerView recyclerView;

    private ReserveArea reserveArea;
    /**
     * Number of areas held so far, used as the offset of the next request.
     */
    private int loadedCount;
    /**
     * Set by the scroll listener before a page request and cleared in both callbacks, so reaching
     * the bottom again while a page is in flight does not start a second request.
     */
    private boolean loading;
    private boolean noMoreData = false;
    /**
     * Makes the end-of-list footer text be set only once.
     */
    private boolean bottomHintShown;
    private ReserveAreaListHelper areaAdapter;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_reserve_area_content);
        initViews();
    }

    private void initViews() {
        // The helper must exist before loadAreas runs, because the first response is bound through
        // it.
        areaAdapter = new ReserveAreaListHelper(this);
        setupToolbar();
        areaView = findViewById(R.id.area);
        loadAreas();
    }

    private void loadAreas() {
        // The area id comes from the "area_index" extra and falls back to 8 when the extra is
        // absent.
        int id = getIntent().getIntExtra("area_index", 8);
        BusinessApiManager.getInstance().fetchAreas(id, CommonLibApp.getInstance().getMallId(), loadedCount, 5, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                handleResult((ReserveArea) response);
            }

            public void handleResult(ReserveArea result) {
                loading = false;

                if (result != null && result.getResult() != null && result.getResult().getNewAreaResults() != null) {
                    // The first page becomes the shared model, and later pages are appended to its
                    // list, so each rebind sees every area loaded so far.
                    if (reserveArea == null) {
                        reserveArea = result;
                        areaAdapter.bind(areaView, reserveArea);
                    } else {
                        // Size before appending: with 5 areas held, count is 5, and after 5 more
                        // are added the view scrolls to index 4, the last row of the earlier page.
                        int count = reserveArea.getResult().getNewAreaResults().size();
                        reserveArea.getResult().getNewAreaResults().addAll(result.getResult().getNewAreaResults());
                        areaAdapter.bind(areaView, reserveArea);
                        recyclerView.scrollToPosition(count - 1);
                    }
                    areaAdapter.refresh();


                    // The alias wins over the default name whenever the response carries one.
                    titleView.setText(result.getAlias() == null ? result.getDefaultName() : result.getAlias());

                    // A page shorter than the requested 5 means nothing further is available, so a
                    // reply of 3 areas stops the paging.
                    if (result.getResult().getNewAreaResults().size() < 5) {
                        noMoreData = true;
                    }

                    // The next offset equals the total held, for example 10 after two full pages.
                    loadedCount = reserveArea.getResult().getNewAreaResults().size();

                    // The RecyclerView is taken from the helper only after the first bind, so the
                    // scroll listener is attached once, on the first successful page.
                    if (recyclerView == null) {
                        recyclerView = areaAdapter.getRecyclerView();
                        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                super.onScrollStateChanged(recyclerView, newState);
                                // canScrollVertically(1) returning false means the list is at its
                                // bottom edge.
                                if (!recyclerView.canScrollVertically(1)) {
                                    if (!loading && !noMoreData) {
                                        loading = true;
                                        loadAreas();
                                    } else if (!bottomHintShown && noMoreData) {
                                        // The footer may be absent from the layout, hence the null
                                        // check before changing its text.
                                        View footer = findViewById(R.id.load_more_footer);
                                        if (footer != null) {
                                            ((TextView) footer).setText(R.string.all_already_reach_bottom);
                                        }
                                        bottomHintShown = true;
                                    }
                                }
                            }
                        });
                    }
                } else {
                    // A response without an area list ends paging, so the scroll listener stops
                    // requesting.
                    noMoreData = true;
                }
            }

            @Override
            public void onFail(Throwable error) {
                // Clearing loading lets the next scroll to the bottom retry the same offset.
                loading = false;
                ToastUtils2.showError(ReserveAreaContentActivity.this, error);
            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = toolbar.findViewById(R.id.title);
        View searchView = toolbar.findViewById(R.id.search);

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ReserveAreaContentActivity.this, ReserveSearchActivity.class));
            }
        });
        // The title stays empty until the first page supplies an alias or default name.
        titleView.setText("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
