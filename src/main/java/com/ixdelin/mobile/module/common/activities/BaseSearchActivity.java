/*
 * Template for a search screen: it inflates a shared layout, wires the toolbar and search field,
 * and shows history and hot-tag chips while the query is empty. Subclasses supply the results
 * view, history storage and result loading through abstract hooks. Typing calls onQueryChanged on
 * each change, and clearing the text reloads the tags and calls onSearchCleared. An IME search
 * action or a tag tap goes through performSearch, which resets paging state before calling
 * onSearch and then reloadResults. useAlternateSort must be set before this class's onCreate runs,
 * because initData reads it there.
 */
package com.ixdelin.mobile.module.common.activities;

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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.common.CommonResources;
import com.ixdelin.mobile.module.common.widget.AutoNextLineLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSearchActivity extends BaseActivity {

    protected EditText searchEditText;
    protected TextView hotTitle;
    protected ImageView clearButton, historyClearButton, layoutTypeButton;
    protected AutoNextLineLayout hotTagLayout;
    protected RelativeLayout historyTagContainer;
    protected AutoNextLineLayout historyTagLayout;
    protected LinearLayout historyLayout;
    protected RelativeLayout contentLayout;
    protected ProgressBar progressBar;
    protected List<String> hotTags;
    protected String searchKeyword, orderRule, tag;
    /**
     * The paging fields currentOffset, page, searchPending, exhausted and loading are reset
     * together by performSearch for each new keyword.
     */
    protected int currentOffset;
    protected int page;
    protected boolean searchPending, exhausted, loading;
    protected boolean useAlternateSort = false; // selects the alternate sort order and hides the search history

    /**
     * Set to ";" in initData and removed from the typed keyword before a search.
     */
    protected String keywordSeparator;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CommonResources.LayoutResources.mcommon_activity_base_search);
        // Runs during onCreate. Every abstract hook reached from initViews, such as
        // createContentView, loadSearchHistory or onHotTagsEmpty, is therefore called before the
        // subclass's own code after super.onCreate.
        initData();
    }

    private void initData() {
        keywordSeparator = ";";
        if (useAlternateSort) {
            // These two sort strings are duplicated in performSearch, so both places must change
            // together.
            orderRule = "priorOrder,-onlineTime,+currentPrice,-totalSale";
        } else {
            orderRule = "-prior,priorNumber,priorOrder,-onlineTime";
        }
        searchKeyword = getIntent().getStringExtra("search");
        // searchKeyword is never null after this step, while tag stays null when the intent has no
        // "tag" extra.
        if (searchKeyword == null) {
            searchKeyword = "";
        }
        tag = getIntent().getStringExtra("tag");
        initSearchBar();
        initViews();
    }

    private void initSearchBar() {
        Toolbar toolbar = (Toolbar) findViewById(CommonResources.IdResources.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchEditText = (EditText) findViewById(CommonResources.IdResources.search);
        // Index 0 is the start (left) compound drawable. The layout must give the search field
        // one, otherwise drawable is null here.
        Drawable drawable = searchEditText.getCompoundDrawables()[0];
        drawable.setColorFilter(searchEditText.getResources().getColor(CommonResources.ColorRes.normal_hint_color), PorterDuff.Mode.SRC_ATOP);
        searchEditText.setCompoundDrawables(drawable, null, null, null);
        layoutTypeButton = (ImageView) findViewById(CommonResources.IdResources.iv_layout_type);
        clearButton = (ImageView) findViewById(CommonResources.IdResources.iv_search_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search action is always consumed, even when the text is empty. Other editor
                // actions return false so the default handling runs.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        String keyword = searchEditText.getText().toString();
                        if (!keyword.isEmpty()) {
                            // replaceAll treats the separator as a regex, and ";" has no special
                            // meaning there. For example, "tea;cup" is searched as "teacup".
                            keyword = keyword.replaceAll(keywordSeparator, "");
                            performSearch(keyword);
                        }
                        return true;
                    default:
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
                // Fires on every change, including setText from a tag tap. A tapped tag therefore
                // triggers onQueryChanged just before performSearch.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    onQueryChanged(s.toString());
                } else {
                    clearButton.setVisibility(View.GONE);
                    showHistory();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void initViews() {
        historyLayout = (LinearLayout) findViewById(CommonResources.IdResources.search_history_layout);
        historyTagContainer = (RelativeLayout) findViewById(CommonResources.IdResources.rl_history_tag);
        historyClearButton = (ImageView) findViewById(CommonResources.IdResources.search_history_clear);

        historyTagLayout = (AutoNextLineLayout) findViewById(CommonResources.IdResources.anl_history_tag);
        hotTitle = (TextView) findViewById(CommonResources.IdResources.search_hot_title);
        hotTagLayout = (AutoNextLineLayout) findViewById(CommonResources.IdResources.anl_hot_tag);
        contentLayout = (RelativeLayout) findViewById(CommonResources.IdResources.rl_content);
        progressBar = (ProgressBar) findViewById(CommonResources.IdResources.search_progress);
        progressBar.setVisibility(View.GONE);
        View view = createContentView();
        // createContentView may return null, in which case the content area stays empty. Otherwise
        // its view fills contentLayout.
        if (view != null) {
            contentLayout.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
        }

        // With useAlternateSort set, the history area is hidden and neither tag set is loaded.
        if (!useAlternateSort) {
            loadHistoryTags();
            loadHotTags();
        } else {
            historyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The View parameter lets a layout's android:onClick attribute call this method. Stored
     * history is cleared through the subclass, then the chips are removed and hidden.
     */
    public void clearSearchHistory(View view) {
        clearHistory();
        historyTagLayout.setVisibility(View.GONE);
        historyTagContainer.setVisibility(View.GONE);
        historyTagLayout.removeAllViews();
    }

    protected abstract View createContentView();

    /**
     * Resets paging and loading state before onSearch and reloadResults run. orderRule returns to
     * the order that useAlternateSort selects.
     */
    protected void performSearch(String keyword) {
        searchPending = false;
        exhausted = false;
        // Resets orderRule to the default for the current mode, in case a subclass changed it for
        // the previous keyword.
        orderRule = useAlternateSort ? "priorOrder,-onlineTime,+currentPrice,-totalSale" : "-prior,priorNumber,priorOrder,-onlineTime";
        page = 0;
        currentOffset = 0;
        loading = false;
        searchKeyword = keyword;
        historyLayout.setVisibility(View.GONE);
        hideKeyboard(searchEditText);
        onSearch(keyword);
        // onSearch runs before reloadResults, so the subclass can record the keyword or update the
        // UI before results are fetched with the reset paging values.
        reloadResults();
    }

    protected void loadHistoryTags() {
        ArrayList<String> history = loadSearchHistory();
        // loadSearchHistory must not return null, because isEmpty is called on the result
        // directly.
        if (history.isEmpty()) {
            historyTagContainer.setVisibility(View.GONE);
            historyTagLayout.setVisibility(View.GONE);
        } else {
            historyTagContainer.setVisibility(View.VISIBLE);
            historyTagLayout.setVisibility(View.VISIBLE);
            // Existing chips are removed first, so repeated calls from showHistory do not
            // duplicate them.
            historyTagLayout.removeAllViews();
            for (String query : history) {
                final TextView tagView = new TextView(this);
                tagView.setText(query);
                tagView.setTextSize(14);
                tagView.setBackgroundResource(CommonResources.DrawableRes.bg_search_tag);
                tagView.setTextColor(getResources().getColor(CommonResources.ColorRes.r_color_major));
                tagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String tagStr = tagView.getText().toString();
                        searchEditText.setText(tagStr);
                        searchEditText.setSelection(tagStr.length());
                        performSearch(tagStr);
                    }
                });
                historyTagLayout.addView(tagView);
            }
        }

    }

    protected void loadHotTags() {
        // A null list hides the section and calls onHotTagsEmpty. An empty non-null list changes
        // nothing, so the section keeps whatever visibility it already had.
        if (hotTags != null) {
            if (!hotTags.isEmpty()) {
                hotTitle.setVisibility(View.VISIBLE);
                hotTagLayout.setVisibility(View.VISIBLE);
                hotTagLayout.removeAllViews();
                for (String hotTag : hotTags) {
                    final TextView tagView = new TextView(this);
                    tagView.setText(hotTag);
                    tagView.setTextSize(14);
                    tagView.setBackgroundResource(CommonResources.DrawableRes.bg_search_tag);
                    tagView.setTextColor(getResources().getColor(CommonResources.ColorRes.r_color_major));
                    tagView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String tagStr = tagView.getText().toString();
                            searchEditText.setText(tagStr);
                            searchEditText.setSelection(tagStr.length());
                            performSearch(tagStr);
                        }
                    });
                    hotTagLayout.addView(tagView);
                    // The child count is checked after each add, so at most 100 chips are shown.
                    // For example, 150 hot tags stop the loop right after the 100th chip is added.
                    if (hotTagLayout.getChildCount() == 100) {
                        break;
                    }
                }
            }
        } else {
            hotTitle.setVisibility(View.GONE);
            hotTagLayout.setVisibility(View.GONE);
            onHotTagsEmpty();
        }
    }

    protected abstract void reloadResults();

    protected abstract void onQueryChanged(String query);

    protected abstract void onSearchCleared();

    protected abstract void onSearch(String keyword);

    protected abstract void onHotTagsEmpty();

    private void hideKeyboard(View view) {
        // Uses the search field's window token, so it works whichever view currently holds focus
        // in that window.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Reloads both tag sets every time the text becomes empty. When useAlternateSort is set,
     * historyLayout stays hidden and no tags are loaded.
     */
    private void showHistory() {
        if (!useAlternateSort) {
            historyLayout.setVisibility(View.VISIBLE);
            loadHistoryTags();
            loadHotTags();
        }
        // onSearchCleared is called whenever the text becomes empty, including in alternate-sort
        // mode.
        onSearchCleared();
    }

    protected abstract ArrayList<String> loadSearchHistory();

    protected abstract void clearHistory();

}
