/*
 * A city picker that shows a static GeoArea list, which setCities must fill before the screen
 * starts. The list is sorted by first letter and shown in a ListView whose header holds the first
 * city and the saved history tags. A SideBar is linked to a letter overlay added straight to the
 * window, and a search box filters names into a RecyclerView panel. Each pick that finds a city
 * returns it under the "area" extra with RESULT_OK and finishes; list-row and search-result picks
 * are also saved to SearchHistoryUtils. The overlay is added to the WindowManager in initViews and
 * removed in onStop.
 */
package com.ixdelin.mobile.module.business.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.adapters.CityListAdapter;
import com.ixdelin.mobile.module.business.models.GeoArea;
import com.ixdelin.mobile.module.business.utils.SearchHistoryUtils;
import com.ixdelin.mobile.module.common.CommonResources;
import com.ixdelin.mobile.module.common.widget.AutoNextLineLayout;
import com.ixdelin.mobile.module.common.widget.SideBar;
import com.ixdelin.mobile.module.common.widget.bannerview.view.util.ViewDimensions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class ChooseCityActivity extends BaseBusinessActivity {

    /**
     * Shared across instances. setCities must fill it before this activity is created, because
     * initViews reads element 0. onDestroy empties it again only when the screen is finishing, so
     * an activity recreated after a configuration change still finds it filled.
     */
    private static List<GeoArea> cities = new ArrayList<>();
    private SideBar sideBar;
    private ListView districtListView;
    private CityListAdapter adapter; //主列表适配器
    /**
     * Not part of the content layout: it is added to the WindowManager in initViews and handed to
     * the SideBar with setTextView.
     */
    private TextView letterOverlay;
    private Context context;
    private WindowManager windowManager;
    /**
     * Set from cities.get(0) before sorting and shown as the tappable header entry.
     */
    private GeoArea currentArea;
    /**
     * Cleared and refilled in place by search, so SearchResultAdapter always reads the same list
     * instance by position.
     */
    private List<GeoArea> searchResults = new ArrayList<>();

    private LinearLayout searchLayout;
    private LinearLayout historyLayout;
    private AutoNextLineLayout historyTagLayout;
    private ImageView historyClear;
    private View headView;
    private RecyclerView recyclerView;
    private EditText searchInput;
    private SearchResultAdapter searchAdapter;
    private ImageView clearButton;

    /**
     * Clears first so repeated calls replace the list rather than append to it; call this before
     * starting the activity.
     */
    public static void setCities(List<GeoArea> items) {
        cities.clear();
        cities.addAll(items);
    }

    @Override
    protected void onDestroy() {
        if (isFinishing()) {
            cities.clear();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BusinessResource.layout.mbusiness_activity_choose_city);
        initViews();
    }

    private void initViews() {
        context = this;
        // Runs first because it binds searchInput and clearButton, which resetSearch and search
        // use later.
        setupToolbar();
        // Taken before the sort at the sort call below, so this is the first city in the order the
        // caller passed, not the first alphabetically; in a recreated screen the list is already
        // sorted. An empty list throws here.
        currentArea = cities.get(0);
        sideBar = (SideBar) findViewById(BusinessResource.id.sideBar);
        districtListView = (ListView) findViewById(BusinessResource.id.district_list_view);
        // Inflated without a parent, so its size and placement come only from the WindowManager
        // params below.
        letterOverlay = (TextView) LayoutInflater.from(context).inflate(BusinessResource.layout.mcommon_district_list_position, null);
        // Starts hidden; the SideBar it is handed to is the only other code that touches it.
        letterOverlay.setVisibility(View.INVISIBLE);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        searchLayout = (LinearLayout) findViewById(BusinessResource.id.ll_search_layout);
        recyclerView = (RecyclerView) findViewById(BusinessResource.id.recyclerview);
        headView = getLayoutInflater().inflate(BusinessResource.layout.mbusiness_item_address_head_view, null);
        TextView locationTv = (TextView) headView.findViewById(BusinessResource.id.address_gps_tv);
        locationTv.setText(currentArea.getName());
        // Needs context, set at the top of this method, because the history is read through it.
        setupHistory(headView);
        locationTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent returnIntent = new Intent();
                // Unlike list rows, this path returns currentArea without writing it to the search
                // history.
                returnIntent.putExtra("area", currentArea);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
        // Added before setAdapter, so every list position in the click listener below is one
        // higher than its index in cities.
        districtListView.addHeaderView(headView);
        sideBar.setListView(districtListView);
        // Wraps its content, uses the application window type, and is neither touchable nor
        // focusable, so touches and focus still reach the activity beneath; TRANSLUCENT keeps its
        // background see-through.
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Must be matched by the removeViewImmediate in onStop.
        windowManager.addView(letterOverlay, lp);
        sideBar.setTextView(letterOverlay);
        // Sorts the shared static list in place, so the adapter, the row index lookup and search
        // all see the sorted order.
        Collections.sort(cities, new GeoAreaComparator());
        adapter = new CityListAdapter(context, cities);
        districtListView.setAdapter(adapter);

        districtListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // position 0 is the header view, list items are shifted by one
                GeoArea geoArea = null;
                if (i > 0) {
                    // Example: a tap on list position 3 is the third row under the header and
                    // yields cities.get(2).
                    geoArea = cities.get(i - 1);
                } else if (i == 0) {
                    return;
                }

                if (geoArea != null) {
                    SearchHistoryUtils.saveHistory(context, geoArea.getName());
                }

                Intent returnIntent = new Intent();
                returnIntent.putExtra("area", geoArea);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
    }

    private void setupHistory(View view) {
        historyLayout = (LinearLayout) view.findViewById(BusinessResource.id.search_history_layout);
        historyClear = (ImageView) view.findViewById(BusinessResource.id.search_history_clear);
        historyTagLayout = (AutoNextLineLayout) view.findViewById(BusinessResource.id.anl_history_tag);
        // With an empty history, both the tag section and the clear icon are hidden.
        ArrayList<String> localSearchNames = SearchHistoryUtils.getHistory(context);
        if (localSearchNames.isEmpty()) {
            historyLayout.setVisibility(View.GONE);
            historyClear.setVisibility(View.GONE);
        } else {
            historyLayout.setVisibility(View.VISIBLE);

            // Removes old tags first so a second run does not add duplicates.
            historyTagLayout.removeAllViews();
            for (final String name : localSearchNames) {
                final AutofitTextView tagView = new AutofitTextView(this);
                double realWidth = ViewDimensions.getScreenWidth(context);
                // Each tag is a fixed fraction of the screen width. For example, a 1080 px screen
                // gives 300 px tags, so three fit in a row (900 px) with room left over.
                tagView.setWidth((int) (realWidth / 3.6));
                tagView.setGravity(Gravity.CENTER);
                tagView.setText(name);
                // AutofitTextView shrinks the text between these two sizes to fit the single line;
                // only text still too long at the minimum size is cut with an ellipsis.
                tagView.setMaxTextSize(14);
                tagView.setMinTextSize(8);
                tagView.setMaxLines(1);
                tagView.setEllipsize(TextUtils.TruncateAt.END);


                tagView.setPadding(0, ViewDimensions.dpToPx(context, 4), 0, ViewDimensions.dpToPx(context, 4));
                tagView.setBackgroundResource(BusinessResource.drawable.bg_address_history);
                tagView.setTextColor(getResources().getColor(BusinessResource.color.r_color_major));
                tagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Looks for an exact name match in cities and returns the first one. A
                        // saved name with no city in the current list does nothing when tapped.
                        String query = tagView.getText().toString();
                        for (GeoArea city : cities) {
                            if (city.getName().equals(query)) {
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("area", city);
                                setResult(RESULT_OK, returnIntent);
                                finish();
                                return;
                            }
                        }
                    }
                });
                historyTagLayout.addView(tagView);
            }
        }
        // Registered even when the section is hidden, so the icon works once it is visible.
        historyClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearHistory();
            }
        });
    }

    /**
     * Clears the stored names, then removes the tag views and hides the section so the screen
     * matches the empty store.
     */
    private void clearHistory() {
        SearchHistoryUtils.clearHistory(context);
        historyTagLayout.removeAllViews();
        historyLayout.setVisibility(View.GONE);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(BusinessResource.id.toolbar);
        toolbar.setTitle(BusinessResource.string.bbc_activity_choose_city_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        searchInput = (EditText) findViewById(BusinessResource.id.search);
        clearButton = (ImageView) findViewById(BusinessResource.id.iv_search_clear);
        // Index 0 is the left compound drawable, so the search layout must define one. It is
        // tinted with the hint color (SRC_ATOP) and set back in place with its existing bounds.
        Drawable search = searchInput.getCompoundDrawables()[0];
        search.setColorFilter(searchInput.getResources().getColor(CommonResources.color.normal_hint_color), PorterDuff.Mode.SRC_ATOP);
        searchInput.setCompoundDrawables(search, null, null, null);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text, hiding the keyboard and resetting together return the screen
                // to the full city list.
                searchInput.setText("");
                hideKeyboard(searchInput);
                resetSearch();
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled and consumed; any other action
                // returns false and keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String query = searchInput.getText().toString();
                    if (!query.isEmpty()) {
                        search(query);
                        hideKeyboard(searchInput);
                    } else {
                        resetSearch();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Hides the clear button and the results panel, and scrolls the city list back to position 0,
     * which is the header.
     */
    private void resetSearch() {
        clearButton.setVisibility(View.GONE);
        if (districtListView != null && adapter != null) {
            districtListView.setSelection(0);
        }
        searchLayout.setVisibility(View.GONE);
    }

    /**
     * Matches by substring and is case-sensitive. It scans the sorted cities, so the results keep
     * the alphabetical order; an empty query only resets.
     */
    private void search(final String query) {
        if (TextUtils.isEmpty(query)) {
            resetSearch();
            return;
        }

        clearButton.setVisibility(View.VISIBLE);
        // The panel is shown even when nothing matches, and then it shows an empty list.
        searchLayout.setVisibility(View.VISIBLE);
        // Cleared before the scan so each search replaces the previous results instead of adding
        // to them.
        searchResults.clear();
        for (int i = 0; i < cities.size(); i++) {
            if (cities.get(i).getName().contains(query)) {
                searchResults.add(cities.get(i));
            }
        }

        if (!searchResults.isEmpty()) {
            // The adapter is attached lazily on the first non-empty result set and refreshed on
            // every search afterwards, an empty one too.
            if (searchAdapter == null) {
                searchAdapter = new SearchResultAdapter();
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                recyclerView.setAdapter(searchAdapter);
            } else {
                searchAdapter.notifyDataSetChanged();
            }
        } else if (searchAdapter != null) {
            searchAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onStop() {
        try {
            // Wrapped in try so that a failure to remove the overlay is logged rather than thrown
            // during onStop.
            windowManager.removeViewImmediate(letterOverlay);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * Sorts entries with an empty catalog letter first, then entries whose letter is outside A to
     * Z, then A to Z. Example: "#" against "B" gives -1, and "b" against "a" gives a positive
     * value after upper-casing.
     */
    public class GeoAreaComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareAreas((GeoArea) lhs, (GeoArea) rhs);
        }

        public int compareAreas(GeoArea lhs, GeoArea rhs) {
            String catalog1 = null;
            // A catalog letter is taken only when the name is non-empty; otherwise catalog1 stays
            // null and counts as empty below.
            if (lhs != null && lhs.getName() != null && lhs.getName().length() >= 1) {
                catalog1 = lhs.getFirstLetter().toUpperCase();
            }

            String catalog2 = null;
            if (rhs != null && rhs.getName() != null && rhs.getName().length() >= 1) {
                catalog2 = rhs.getFirstLetter().toUpperCase();
            }

            if (TextUtils.isEmpty(catalog1) && TextUtils.isEmpty(catalog2)) {
                return 0;
            } else if (TextUtils.isEmpty(catalog1)) {
                return -1;
            } else if (TextUtils.isEmpty(catalog2)) {
                return 1;
            }

            char c1 = catalog1.charAt(0);
            char c2 = catalog2.charAt(0);

            if (c1 >= 'A' && c1 <= 'Z') {
                if (c2 >= 'A' && c2 <= 'Z') {
                    // Both letters are in A to Z, so the upper-cased letter strings are compared
                    // directly.
                    return catalog1.compareTo(catalog2);
                } else {
                    return 1;
                }
            } else if (c2 >= 'A' && c2 <= 'Z') {
                return -1;
            } else {
                // Two entries that are both outside A to Z compare equal, and because
                // Collections.sort is stable they keep their input order.
                return 0;
            }
        }
    }

    /**
     * Binds the outer searchResults list directly; search notifies it after refilling that list.
     */
    private class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.DistrictViewHolder> {

        @Override
        public DistrictViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DistrictViewHolder(LayoutInflater.from(context).inflate(BusinessResource.layout.mcommon_item_district, parent, false));
        }

        @Override
        public void onBindViewHolder(DistrictViewHolder holder, final int position) {
            holder.nameView.setText(searchResults.get(position).getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads searchResults at the position captured when the row was bound, and
                    // does nothing if the list is empty at click time.
                    if (!searchResults.isEmpty()) {
                        if (searchResults.get(position) != null) {
                            SearchHistoryUtils.saveHistory(context, searchResults.get(position).getName());
                        }

                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("area", searchResults.get(position));
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return searchResults.size();
        }

        private class DistrictViewHolder extends RecyclerView.ViewHolder {

            private TextView catalogView;
            private TextView nameView;

            public DistrictViewHolder(View view) {
                super(view);
                catalogView = (TextView) view.findViewById(BusinessResource.id.district_catalog);
                // Hidden because search results form a flat list without letter group headings.
                catalogView.setVisibility(View.GONE);
                nameView = (TextView) view.findViewById(BusinessResource.id.district_name);
            }
        }
    }
}
