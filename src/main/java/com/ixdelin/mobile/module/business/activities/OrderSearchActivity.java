/*
 * Search entry screen for orders. It pre-fills the box with the query the caller passes in and
 * shows saved search history as tappable tags. A search key press or a tag tap records the query
 * in history, returns it to the caller as the result and closes the screen. A clear button is
 * shown only while the box holds text. The same "searchResult" extra key carries both the incoming
 * query and the returned one.
 */
package com.ixdelin.mobile.module.business.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.utils.SearchHistoryUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.widget.AutoNextLineLayout;

import java.util.ArrayList;

/**
 * 订单搜索界面
 */
public class OrderSearchActivity extends BaseBusinessActivity {

    private EditText searchInput;//搜索编辑框
    private ImageView clearButton;//清空按钮
    private LinearLayout historyLayout;
    private AutoNextLineLayout historyTags;//搜索历史
    /**
     * Query passed in by the caller; null and empty both start the screen with a blank box.
     */
    private String initialSearch;//初始搜索内容

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BusinessResource.LayoutIds.mbusiness_activity_order_search);
        initialSearch = getIntent().getStringExtra("searchResult");
        initToolbar();
        setupSearchView();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(BusinessResource.ViewIds.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void setupSearchView() {
        searchInput = findViewById(BusinessResource.ViewIds.search);
        clearButton = findViewById(BusinessResource.ViewIds.iv_search_clear);
        historyLayout = findViewById(BusinessResource.ViewIds.search_history_layout);
        historyTags = findViewById(BusinessResource.ViewIds.anl_history_tag);
        // Index 0 of getCompoundDrawables is the left drawable; it is tinted with the hint colour
        // and set back as the box's only compound drawable, so the layout must give the box a left
        // drawable.
        Drawable drawable = searchInput.getCompoundDrawables()[0];
        drawable.setColorFilter(searchInput.getResources().getColor(BusinessResource.ColorIds.normal_hint_color), PorterDuff.Mode.SRC_ATOP);
        searchInput.setCompoundDrawables(drawable, null, null, null);
        searchInput.setText(TextUtils.isEmpty(initialSearch) ? "" : initialSearch);
        // The cursor goes to the end of the pre-filled text, or to position 0 when there is none.
        searchInput.setSelection(TextUtils.isEmpty(initialSearch) ? 0 : initialSearch.length());
        clearButton.setVisibility(TextUtils.isEmpty(initialSearch) ? View.GONE : View.VISIBLE);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The search key is consumed even when the trimmed query is empty, so a blank
                // search does nothing; other editor actions return false and keep their default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Trimmed before use, so "  abc " is both returned and saved as "abc".
                    String query = searchInput.getText().toString().trim();
                    if (!query.isEmpty()) {
                        returnSearchResult(query);
                    }
                    return true;
                }
                return false;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Visibility follows the text length on every change, including text set in code
                // by the clear button or a history tag.
                if (charSequence.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchInput.setText("");
                // Also hidden here directly, although the text watcher hides it as well once the
                // text becomes empty.
                clearButton.setVisibility(View.GONE);
            }
        });
        showSearchHistory();
    }

    private void returnSearchResult(String query) {
        // History is saved before the result is set and the screen finishes, so the query appears
        // among the tags the next time the screen opens.
        SearchHistoryUtils.saveHistory(this, query);
        setResult(RESULT_OK, new Intent().putExtra("searchResult", query));
        finish();
    }

    private void showSearchHistory() {
        ArrayList<String> historyList = SearchHistoryUtils.getHistory(this);
        if (historyList.isEmpty()) {
            historyLayout.setVisibility(View.GONE);
        } else {
            historyLayout.setVisibility(View.VISIBLE);
            historyTags.setVisibility(View.VISIBLE);
            // Old tags are removed first so rebuilding the list never shows an entry twice.
            historyTags.removeAllViews();
            for (String history : historyList) {
                TextView tagView = new TextView(OrderSearchActivity.this);
                tagView.setText(history);
                tagView.setTextSize(14);
                tagView.setBackgroundResource(BusinessResource.DrawableIds.bg_search_tag);
                tagView.setTextColor(getResources().getColor(BusinessResource.ColorIds.r_color_major));
                tagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tag's own text is read back, so the query returned is exactly the
                        // history entry shown.
                        String inputStr = tagView.getText().toString();
                        searchInput.setText(inputStr);
                        searchInput.setSelection(inputStr.length());
                        returnSearchResult(inputStr);
                    }
                });
                historyTags.addView(tagView);
            }
        }
    }


    /**
     * 点击清空搜索历史
     *
     * @param view 点击事件
     */
    public void clearSearchHistory(final View view) {
        // Public and taking a single View, the signature Android needs for a layout onClick
        // handler; it wipes stored history and hides the whole history section along with its
        // tags.
        ToastUtils2.log("clearSearchHistory ");
        SearchHistoryUtils.clearHistory(this);
        historyTags.setVisibility(View.GONE);
        historyLayout.setVisibility(View.GONE);
        historyTags.removeAllViews();
    }
}
