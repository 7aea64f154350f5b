/*
 * Lets the user pick a country or area from a list fetched through CommonApiManager, and returns
 * the chosen CountryArea to the caller with RESULT_OK under the extra "intent_key_select_area".
 * onCreate builds the views before it starts the load, so the list, progress bar and search header
 * exist before the callback touches them. A successful non-empty response fills countries and sets
 * an adapter over it. Typing in the header's search field rebuilds filteredCountries and sets an
 * adapter over that list instead. The click handler works out which list is showing from whether
 * filteredCountries is empty.
 */
package com.ixdelin.mobile.module.common.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.common.CommonResources;
import com.ixdelin.mobile.module.common.adapters.CountryAdapter;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.models.CountryArea;
import com.ixdelin.mobile.module.common.utils.LocaleUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.widget.SideBar;

import java.util.ArrayList;
import java.util.List;

public class CountrySelectActivity extends BaseActivity {

    private ListView listView;
    private SideBar sideBar;
    private TextView indexTextView;
    private ProgressBar progressBar;
    /**
     * Full list from the server; it stays null until a non-empty response arrives and is replaced
     * only by such a response.
     */
    private List<CountryArea> countries;
    /**
     * Matches for the current search text; created empty in initContent, then cleared and refilled
     * on every text change.
     */
    private List<CountryArea> filteredCountries;
    private View headerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CommonResources.layout.mcommon_activity_country_select);
        initViews();
        loadCountries();
    }

    private void loadCountries() {
        CommonApiManager.getInstance().loadSmsAreas(LocaleUtils.getLocaleType(this), new ApiCallbacks.ApiCallback<ArrayList<CountryArea>>() {
            // A null or empty result is ignored, which leaves the progress bar visible and the
            // list without an adapter.
            public void handleCountries(ArrayList<CountryArea> countryAreas) {
                if (countryAreas != null && countryAreas.size() > 0) {
                    countries = countryAreas;
                    showCountries();
                }
            }

            @Override
            public void onSuccess(ArrayList<CountryArea> countryAreas) {
                handleCountries(countryAreas);
            }

            @Override
            public void onFail(Throwable e) {
                ToastUtils2.showToast(CountrySelectActivity.this, CommonResources.string.maccount_country_fetch_data_failed);
                // Hides the spinner on failure so it does not keep spinning; the list stays
                // unfilled.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void initViews() {
        initToolbar();
        initContent();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(CommonResources.id.toolbar);
        toolbar.setTitle(CommonResources.string.maccount_country_select_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initContent() {
        filteredCountries = new ArrayList<>();
        indexTextView = (TextView) findViewById(CommonResources.id.show_index);
        indexTextView.setVisibility(View.GONE);
        listView = (ListView) findViewById(CommonResources.id.country_list_view);
        // Inflated without a parent so it can be added as a list header; the search box is inside
        // it, so it scrolls with the list.
        headerView = getLayoutInflater().inflate(CommonResources.layout.mcommon_list_country_select_head, null);
        final EditText searchEditText = (EditText) headerView.findViewById(CommonResources.id.search_et);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Matching is a case-insensitive substring test on the country name: "an" matches
                // "Japan" because "JAPAN" contains "AN". An empty query matches every entry, so
                // clearing the field puts the whole list back into filteredCountries.
                filteredCountries.clear();
                // countries stays null until the list has been loaded
                if (countries != null) {
                    for (CountryArea area : countries) {
                        if (area.getCountry().toUpperCase().contains(s.toString().toUpperCase())) {
                            filteredCountries.add(area);
                        }
                    }
                }
                // A new adapter is set on every keystroke; requestFocus then keeps the cursor in
                // the header's search field after the list is rebuilt.
                listView.setAdapter(new CountryAdapter(CountrySelectActivity.this, filteredCountries));
                searchEditText.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Added before any adapter is set, so every adapter position is shifted by one, which
        // onItemClick makes up for.
        listView.addHeaderView(headerView);
        sideBar = (SideBar) findViewById(CommonResources.id.sideBar);
        // The side index bar gets both the list it scrolls and the label it shows the current
        // letter in; that label starts hidden.
        sideBar.setListView(listView);
        sideBar.setTextView(indexTextView);
        progressBar = (ProgressBar) findViewById(CommonResources.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the search header
                CountryArea area = filteredCountries.size() > 0 ? filteredCountries.get(position - 1) : countries.get(position - 1);
                setResult(RESULT_OK, new Intent().putExtra("intent_key_select_area", area));
                finish();
            }
        });
    }

    private void showCountries() {
        // Called only from the load callback; it shows the full list and hides the spinner.
        listView.setAdapter(new CountryAdapter(CountrySelectActivity.this, countries));
        progressBar.setVisibility(View.GONE);
    }
}
