/*
 * Shows a paged list of shops, 15 per request, either nearby shops or keyword search results, both
 * located by the app's current latitude and longitude. Pull-to-refresh resets paging and returns
 * to nearby mode; the keyboard search action resets paging and enters search mode with the typed
 * term. Both paths, and load-more, end in the shared shopCallback, which uses loadingMore to
 * decide whether a response replaces the list or is appended to it. Tapping a row highlights it,
 * posts an OnStoreItemClickEvent with the chosen shop on the default EventBus and closes the
 * activity.
 */
package com.ixdelin.mobile.module.business.activities.chainstores;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.activities.BaseBusinessActivity;
import com.ixdelin.mobile.module.business.adapters.chainstores.SimpleStoreListAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.business.models.chainstores.OnStoreItemClickEvent;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.CommonResources;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.BusinessShop;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.ListUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class StoreListActivity extends BaseBusinessActivity {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View emptyView;
    private LinearLayoutManager layoutManager;

    private SimpleStoreListAdapter adapter;
    private Toolbar toolbar;
    private EditText searchEditText;
    private ImageView searchClearButton;

    /**
     * Offset sent with the next request; after a successful non-empty response it equals
     * shops.size().
     */
    private int loadedCount = 0;
    /**
     * Tells shopCallback whether the pending response is an appended page (true) or a first page
     * that replaces the list (false).
     */
    protected boolean loadingMore;
    /**
     * Total reported by the server; load-more stops once shops.size() reaches it.
     */
    private int totalCount;
    private boolean requesting = false;
    private boolean searchMode = false;
    /**
     * Kept so that load-more in search mode repeats the same keyword with a larger offset.
     */
    private String currentSearchTerm;

    /**
     * Backs the adapter; it is cleared and refilled in place and every change is followed by
     * notifyDataSetChanged.
     */
    private ArrayList<BusinessShop> shops = new ArrayList<>();
    /**
     * Removed from the search term before it is sent; set in initToolbarAndSearch.
     */
    protected String searchSeparator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(BusinessResource.LayoutIds.mchainstores_activity_store_list);
        initViews();
    }

    private void initViews() {
        initToolbarAndSearch();
        refreshLayout = (SmartRefreshLayout) this.findViewById(BusinessResource.ViewIds.srl);
        adapter = new SimpleStoreListAdapter(BusinessResource.LayoutIds.mchainsotres_activity_item_store_list, shops);
        recyclerView = findViewById(BusinessResource.ViewIds.rv);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Only clicks on the content_area child view are reported to the listener below.
        adapter.addChildClickViewIds(BusinessResource.ViewIds.content_area);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The highlight colours the tapped row's own views directly, which is enough
                // because the activity finishes right after posting the event.
                if (view.getId() == BusinessResource.ViewIds.content_area) {
                    ((TextView) view.findViewById(BusinessResource.ViewIds.tv_address)).setTextColor(getResources().getColor(BusinessResource.ColorIds.text_color_high_light));
                    ((TextView)view.findViewById(BusinessResource.ViewIds.title)).setTextColor(getResources().getColor(BusinessResource.ColorIds.text_color_high_light));
                    //发送门店选中事件
                    EventBus.getDefault().post(new OnStoreItemClickEvent(shops.get(position)));
                    finish();
                }
            }
        });

        emptyView = findViewById(BusinessResource.ViewIds.shop_empty_view);
        // searchEditText is assigned by initToolbarAndSearch, so that call has to run before this
        // one or getWindowToken would hit a null view.
        hideKeyboard(searchEditText);

        setupListeners();
    }

    private void hideKeyboard(View searchEditText) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    private void setupListeners() {
        // The first page is loaded by the refresh this starts, which reaches refreshData through
        // the listener registered next.
        refreshLayout.autoRefresh();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                ToastUtils2.logDebug("mList.size() " + shops.size());
                ToastUtils2.logDebug("mCount " + totalCount);
                // For example, with totalCount 40 and 30 shops loaded, the next request uses
                // offset 30; with 45 of 45 the layout is marked as having no more data. While
                // totalCount is still 0 this branch is never taken.
                if (shops.size() < totalCount) {
                    loadingMore = true;
                    loadShops();
                } else {
                    refreshLayout.setNoMoreData(true);
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });
        // After every scroll state change, load more is enabled only while the list can scroll.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (ListUtils.isScrollable(recyclerView)) {
                    refreshLayout.setEnableLoadMore(true);
                } else {
                    refreshLayout.setEnableLoadMore(false);
                }
            }
        });
    }

    /**
     * Clears paging and leaves search mode, so a pull-to-refresh always shows nearby shops again
     * even if the search box still holds text.
     */
    private void refreshData() {
        ToastUtils2.logDebug("refreshData in ShopListFragment");
        // Both calls clear an earlier end-of-list state so that load-more can fire again.
        refreshLayout.resetNoMoreData();
        refreshLayout.setNoMoreData(false);
        loadingMore = false;
        loadedCount = 0;
        totalCount = 0;
        searchMode = false;
        loadShops();
    }

    private void initToolbarAndSearch() {
        searchSeparator = ";";
        toolbar = findViewById(BusinessResource.ViewIds.toolbar);
        searchEditText = findViewById(BusinessResource.ViewIds.etv_chain_store_search);
        searchClearButton = findViewById(CommonResources.IdResources.iv_search_clear);
        searchClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
            }
        });
        // Index 0 is the left compound drawable; the layout must give the field one, otherwise
        // setColorFilter throws a NullPointerException.
        Drawable searchIcon = searchEditText.getCompoundDrawables()[0];
        searchIcon.setColorFilter(searchEditText.getResources().getColor(BusinessResource.ColorIds.normal_hint_color), PorterDuff.Mode.SRC_ATOP);
        searchEditText.setCompoundDrawables(searchIcon, null, null, null);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search action is consumed even when the text is empty, but only a non-empty
                // term starts a search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    final String searchTerm = searchEditText.getText().toString();
                    if (!searchTerm.isEmpty()) {
                        // replaceAll takes a regular expression, and ";" matches itself literally,
                        // so "ab;c" is sent as "abc".
                        final String formatSearchTerm = searchTerm.replaceAll(searchSeparator, "");
                        searchShops(formatSearchTerm);
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is visible only while the field has text.
                if (s.length() > 0) {
                    searchClearButton.setVisibility(View.VISIBLE);
                } else {
                    searchClearButton.setVisibility(View.GONE);
                    clearSearchResults();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Runs the first page directly, with loadedCount already reset to 0, instead of going through
     * the refresh layout, so no refresh animation is started here.
     */
    private void searchShops(String keyword) {
        resetState();
        searchMode = true;
        currentSearchTerm = keyword;
        double lat = CommonLibApp.getInstance().getLatLng().latitude;
        double lon = CommonLibApp.getInstance().getLatLng().longitude;
        BusinessApiManager.getInstance().searchShops(keyword, lat, lon, loadedCount, 15, shopCallback);
    }

    private void clearSearchResults() {
    }

    /**
     * The same paging reset as refreshData, except that searchMode is left unchanged and the
     * keyboard is hidden.
     */
    private void resetState() {
        refreshLayout.resetNoMoreData();
        refreshLayout.setNoMoreData(false);
        loadingMore = false;
        loadedCount = 0;
        totalCount = 0;
        if (searchEditText != null) {
            hideKeyboard(searchEditText);
        }
    }

    /**
     * Picks the endpoint from searchMode and always asks for 15 items starting at loadedCount.
     */
    private void loadShops() {
        double lat = CommonLibApp.getInstance().getLatLng().latitude;
        double lon = CommonLibApp.getInstance().getLatLng().longitude;
        if (searchMode) {
            BusinessApiManager.getInstance().searchShops(currentSearchTerm, lat, lon, loadedCount, 15, shopCallback);
        } else {
            BusinessApiManager.getInstance().getNearbyShops(lat, lon, loadedCount, 15, shopCallback);
        }
    }

    private ApiCallbacks.ApiCallback<MaxResponse<BusinessShop>> shopCallback = new ApiCallbacks.ApiCallback<MaxResponse<BusinessShop>>() {
        @Override
        public void onSuccess(MaxResponse<BusinessShop> response) {
            // First page: totalCount is taken even when results are empty, and the empty view
            // replaces the list if nothing came back. loadedCount is only updated on the non-empty
            // path.
            if (!loadingMore) {
                refreshLayout.finishRefresh(true);
                totalCount = response.getCount();
                shops.clear();
                if (response.getResults() == null || response.getResults().isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    shops.addAll(response.getResults());
                    loadedCount = shops.size();
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            } else {
                // Appended page: an empty or null result leaves totalCount, loadedCount and the
                // list unchanged.
                refreshLayout.finishLoadMore(true);
                if (response.getResults() != null && response.getResults().size() > 0) {
                    totalCount = response.getCount();
                    shops.addAll(response.getResults());
                    loadedCount = shops.size();
                }

            }
            // Reset so the next response is treated as a first page unless load-more sets the flag
            // again.
            loadingMore = false;
            adapter.notifyDataSetChanged();
            requesting = false;
        }

        @Override
        public void onFail(Throwable error) {
            // A failed first page empties the list and shows the empty view; a failed load-more
            // keeps the rows already shown.
            if (!loadingMore) {
                shops.clear();
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
            // Both indicators are stopped because the callback does not track which kind of
            // request failed.
            refreshLayout.finishLoadMore(false);
            refreshLayout.finishRefresh(false);
            loadingMore = false;
            // The server-error toast is shown only while the network is reported as available, so
            // failures while offline show no toast.
            if (isNetworkAvailable()) {
                ToastUtils2.showToast(StoreListActivity.this, getString(BusinessResource.StringIds.server_error));
            }
            adapter.notifyDataSetChanged();
            requesting = false;
        }
    };

}
