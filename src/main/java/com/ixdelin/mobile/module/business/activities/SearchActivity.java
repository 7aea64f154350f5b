/*
 * Searches the mall's products and remembers recent searches. At start it shows the history and
 * calls hooks that do nothing here (createAdapter, restorePage, savePage, loadMoreResults), so a
 * subclass can plug in its own adapter and paging. A search, typed or picked from the history, is
 * checked, saved to the history, and then loads the first page. Each later pull-up loads the next
 * page until a short page arrives. The keyword, the offset and allLoaded are the state shared
 * between search(), loadItems() and the load-more listener.
 */
package com.ixdelin.mobile.module.business.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapters.ProductAdapter;
import com.ixdelin.mobile.module.business.adapters.ReserveSearchAdapter;
import com.ixdelin.mobile.module.business.models.ReserveArea;
import com.ixdelin.mobile.module.reverse.model.ReserveItem;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.utils.ActionUtil;
import com.ixdelin.mobile.module.common.utils.PrefUtil;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Product search of the mall (of one shop with the extra "mall_id"): the recent searches to pick
 * again, then the products whose title holds the typed words, 15 a page. An empty search is
 * refused with a hint.
 */
public class SearchActivity extends BaseBusinessActivity {

    private static final int LIMIT = 15;
    private static final int HISTORY_SIZE = 10;

    protected EditText searchInput;
    protected View cartView;
    protected SmartRefreshLayout refreshLayout;
    protected View loadingView;
    protected TextView emptyView;
    protected View historyLayout;
    protected String keyword;
    /**
     * Number of products already loaded, which is also the offset of the next request.
     */
    protected int listOffset;
    /**
     * Set once a page comes back short or empty; the load-more listener then stops asking.
     */
    protected boolean allLoaded;
    private final ArrayList<Product> products = new ArrayList<>();
    private ProductAdapter productAdapter;
    /** Reservation search (ReserveSearchActivity): its adapter and items, the page kept between visits, the recommended items below. */
    protected ReserveSearchAdapter adapter;
    protected final ArrayList<ReserveItem> items = new ArrayList<>();
    protected int page;
    protected int offset;
    protected ReserveArea searchResult;
    protected boolean noMoreData;
    protected boolean loadingMore;
    protected boolean reserveMode;
    protected String storeId;
    protected String categoryId;
    protected int totalCount;
    protected boolean refreshing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_search);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchInput = (EditText) findViewById(R.id.search);
        cartView = findViewById(R.id.cart);
        loadingView = findViewById(R.id.search_progress);
        emptyView = (TextView) findViewById(R.id.layout_empty);
        historyLayout = findViewById(R.id.search_history_layout);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        productAdapter = new ProductAdapter(products);
        // Called before setAdapter so a subclass can create adapter here; if it stays null the
        // product adapter is used instead.
        createAdapter();
        recyclerView.setAdapter(adapter != null ? adapter : productAdapter);
        cartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActionUtil.ACTION_GOTO,
                        Uri.parse(getString(R.string.app_id) + "://module.business.cart")));
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(searchInput.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.search_history_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearchHistory();
                showHistory();
            }
        });
        // Only pulling up to load more is enabled; pulling down never reloads.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                if (allLoaded) {
                    // Shows the footer's no-more state instead of sending a request that would
                    // return nothing.
                    layout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshing = true;
                    loadItems();
                }
            }
        });
        showHistory();
        // Both hooks run after the history is shown; here they do nothing, so the screen waits for
        // a search.
        restorePage();
        loadMoreResults();
    }

    protected void createAdapter() {
    }

    protected void restorePage() {
    }

    protected void savePage() {
    }

    protected void loadMoreResults() {
    }

    /** Searches for the words from the first page; empty words are refused. */
    protected void search(String words) {
        if (TextUtils.isEmpty(words)) {
            ToastUtils2.showToast(this, R.string.search_keyword_empty);
            return;
        }
        keyword = words;
        // Runs before the paging state is reset, so a subclass sees the state of the search being
        // left.
        savePage();
        saveSearchHistory(words);
        historyLayout.setVisibility(View.GONE);
        // Going back to offset 0 makes loadItems clear the old results, and resetNoMoreData lets
        // the footer load again after an earlier search ran out.
        listOffset = 0;
        allLoaded = false;
        refreshLayout.resetNoMoreData();
        // The spinner stays until hideProgress runs in either callback.
        loadingView.setVisibility(View.VISIBLE);
        loadItems();
    }

    /** Loads the page of results after the ones shown. */
    public void loadItems() {
        BusinessApiManager.getInstance().searchProducts(keyword, getIntent().getStringExtra("mall_id"), listOffset, LIMIT,
                new ApiCallbacks.ApiCallback<MaxResponse<Product>>() {
                    @Override
                    public void onSuccess(MaxResponse<Product> response) {
                        // Clearing happens on the answer rather than in search(), so the old
                        // results stay visible until new ones arrive.
                        if (listOffset == 0) {
                            products.clear();
                        }
                        if (response != null && response.getResults() != null) {
                            products.addAll(response.getResults());
                            // With LIMIT 15, a page of 15 keeps paging open and moves the offset
                            // to 15; a next page of 7 sets allLoaded and the offset to 22.
                            allLoaded = response.getResults().size() < LIMIT;
                        } else {
                            // A null response or null results end paging as if the last page had
                            // come.
                            allLoaded = true;
                        }
                        // Taken from the list size, not offset plus LIMIT, so a short page still
                        // leaves the offset right.
                        listOffset = products.size();
                        refreshList();
                        refreshLayout.finishLoadMore(true);
                        hideProgress();
                    }

                    @Override
                    public void onFail(Throwable error) {
                        // The offset and allLoaded are left unchanged, so the next pull-up asks
                        // for the same page again.
                        ToastUtils2.showError(SearchActivity.this, error);
                        refreshLayout.finishLoadMore(false);
                        hideProgress();
                    }
                });
    }

    protected void refreshList() {
        (adapter != null ? adapter : productAdapter).notifyDataSetChanged();
        // Shown only when both the products and the items are empty; refreshList runs only after a
        // load answers, so the empty text never shows before the first search.
        emptyView.setVisibility(products.isEmpty() && items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    protected void hideProgress() {
        // INVISIBLE keeps the spinner's space in the layout, so the views around it do not move.
        loadingView.setVisibility(View.INVISIBLE);
    }

    /** The recent searches, newest first. */
    protected ArrayList<String> loadSearchHistory() {
        // A parse error leaves the entries read so far, and none if the stored text itself does
        // not parse, so a damaged history never stops the screen.
        ArrayList<String> history = new ArrayList<>();
        try {
            JSONArray saved = new JSONArray(PrefUtil.getString(this, "bbc_search_history", "words", "[]"));
            for (int i = 0; i < saved.length(); i++) {
                history.add(saved.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return history;
    }

    /** Puts the words first among the recent searches, keeping ten. */
    protected void saveSearchHistory(String words) {
        ArrayList<String> history = loadSearchHistory();
        // Removes an earlier copy of the same words so they move to the front instead of appearing
        // twice; for example, searching b in [a, b, c] gives [b, a, c].
        history.remove(words);
        history.add(0, words);
        // An eleventh entry drops the oldest one from the end.
        while (history.size() > HISTORY_SIZE) {
            history.remove(history.size() - 1);
        }
        PrefUtil.putString(this, "bbc_search_history", "words", new JSONArray(history).toString());
    }

    protected void clearSearchHistory() {
        PrefUtil.remove(this, "bbc_search_history", "words");
    }

    private void showHistory() {
        LinearLayout list = (LinearLayout) findViewById(R.id.search_history_list);
        // Rebuilt from the stored history each time, so the rows always match what is saved.
        list.removeAllViews();
        ArrayList<String> history = loadSearchHistory();
        for (final String words : history) {
            TextView item = (TextView) LayoutInflater.from(this).inflate(android.R.layout.simple_list_item_1, list, false);
            item.setText(words);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The input shows the picked words before search() runs with them.
                    searchInput.setText(words);
                    search(words);
                }
            });
            list.addView(item);
        }
        // With no history the whole section is hidden, which is how clearing the history hides it.
        historyLayout.setVisibility(history.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
