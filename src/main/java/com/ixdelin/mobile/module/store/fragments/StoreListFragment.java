/*
 * Shows the store list either as one list narrowed by a province/city/district filter or as a
 * tab-and-pager view with one page per store category, chosen by the integer resource
 * store_list_layout. Both modes read and write the shared StoreManager singleton: it holds the
 * full store list, the category list, the filtered stores and the emptyFilter flag. In filter
 * mode, the address rows come from DistrictDbHelper, and each pick rebuilds the lower levels and
 * calls filterStoresByAddress. In category mode, StoreRepository loads the categories
 * asynchronously, then setupCategoryPopup builds the pager and a grid popup for jumping between
 * pages.
 */
package com.ixdelin.mobile.module.store.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixdelin.mobile.module.common.utils.DistrictDbHelper;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.widget.wheel.model.CityItem;
import com.ixdelin.mobile.module.common.widget.wheel.model.DistrictItem;
import com.ixdelin.mobile.module.common.widget.wheel.model.ProvinceItem;
import com.ixdelin.mobile.module.store.R;
import com.ixdelin.mobile.module.store.adapters.CategoryAdapter;
import com.ixdelin.mobile.module.store.adapters.CategoryClickListener;
import com.ixdelin.mobile.module.store.adapters.FilterAdapter;
import com.ixdelin.mobile.module.store.adapters.StoreAdapter;
import com.ixdelin.mobile.module.store.activities.StoreDetailActivity;
import com.ixdelin.mobile.module.store.api.StoreRepository;
import com.ixdelin.mobile.module.store.cache.StoreManager;
import com.ixdelin.mobile.module.store.models.Store;
import com.ixdelin.mobile.module.store.models.StoreCategory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StoreListFragment extends Fragment {

    /**
     * Created only in category mode, once the category request returns; it also maps pager
     * positions to category ids in filterByCurrentCategory.
     */
    private StoreListFragment.CategoryPagerAdapter categoryPagerAdapter;
    /**
     * The full store list, read once from StoreManager; address filtering always scans this list,
     * never the previously filtered result.
     */
    private List<Store> stores;
    /**
     * Shared by the filter-mode list and every category page, so all of them open the same detail
     * screen.
     */
    private AdapterView.OnItemClickListener itemClickListener;
    private View rootView;
    private Context context;
    private View filterArea;
    private ListView filterListView;
    private FilterAdapter filterAdapter;
    /**
     * Opened lazily and kept for the fragment's life; it is reused for each city and district
     * query made while the user picks filter rows.
     */
    private SQLiteDatabase database;
    /**
     * After setupFilterViews, index 0 of provinces, cities and districts is always a synthetic
     * "all" entry, which is why the click handlers treat position 0 as clearing that level.
     */
    private List<ProvinceItem> provinces;
    private List<CityItem> cities;
    private List<DistrictItem> districts;
    private DistrictDbHelper addressDbHelper;
    private TextView provinceText, cityText, districtText;
    private ImageView provinceTag, cityTag, districtTag;
    private ViewPager viewPager;
    private View categoryPopupWindow;
    private View changeView;
    private CategoryAdapter categoryGridAdapter;
    private TabLayout tabLayout;
    private ImageView categoryIcon;
    private ListView storeListView;
    private StoreAdapter storeAdapter;

    /**
     * Null means nothing is picked at that level; setupFilterViews shows any values already held
     * here, and filterStoresByAddress reads them.
     */
    public ProvinceItem selectedProvince;
    public CityItem selectedCity;
    public DistrictItem selectedDistrict;

    public static StoreListFragment newInstance() {
        return new StoreListFragment();
    }

    /**
     * The inflated view is cached in rootView, so the layout and listeners are set up only on the
     * first call; context is refreshed on every call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mstore_fragment_store_list, container, false);
            setupStoreList(rootView);
        }
        return rootView;
    }

    /**
     * Pushes StoreManager's filtered stores into storeAdapter, which is assigned only in the
     * address-filter branch of setupStoreList.
     */
    public void refreshStoreList() {
        List<Store> filteredStores = StoreManager.getInstance().getFilteredStores();
        storeAdapter.setData(filteredStores);
        storeAdapter.notifyDataSetChanged();
    }

    /**
     * Picks the mode, then hides the views of the other mode; the click listener is built first
     * because both modes attach it.
     */
    private void setupStoreList(View rootView) {
        stores = StoreManager.getInstance().getAllStores();
        // Rows with no store or an empty id are ignored; otherwise the detail screen gets the id
        // and the name as its title extra.
        itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                Store store = (Store) parent.getAdapter().getItem(position);
                if (store != null && !TextUtils.isEmpty(store.getId())) {
                    Intent intent = new Intent(context, StoreDetailActivity.class);
                    intent.putExtra("id", store.getId());
                    intent.putExtra("title", store.getName());
                    startActivity(intent);
                }
            }
        };

        // Layout 1 shows stores grouped by category tabs instead of the address filter
        if (getResources().getInteger(R.integer.store_list_layout) == 1) {
            rootView.findViewById(R.id.store_filter_select_area).setVisibility(View.GONE);
            rootView.findViewById(R.id.store_filter_area).setVisibility(View.GONE);
            rootView.findViewById(R.id.store_list_view).setVisibility(View.GONE);
            rootView.findViewById(R.id.store_list_empty_view).setVisibility(View.GONE);
            loadCategories();
        } else {
            // Filter mode starts with every store listed and the empty view bound to the list,
            // before any filter is chosen.
            storeListView = (ListView) rootView.findViewById(R.id.store_list_view);
            storeAdapter = new StoreAdapter(context, stores);
            storeListView.setAdapter(storeAdapter);
            storeListView.setOnItemClickListener(itemClickListener);
            storeListView.setEmptyView(rootView.findViewById(R.id.store_list_empty_view));
            rootView.findViewById(R.id.store_category_select_area).setVisibility(View.GONE);
            rootView.findViewById(R.id.viewpager).setVisibility(View.GONE);
            setupFilterViews(rootView);
        }
    }

    /**
     * The "全部" category is created without an id and appended to StoreManager's list; the callers
     * clear the list first, so it sits at position 0 when the pager is built.
     */
    private void addAllCategory() {
        StoreCategory allCategory = new StoreCategory();
        allCategory.setName("全部");
        StoreManager.getInstance().getCategories().add(allCategory);
    }

    /**
     * Both callbacks end in setupCategoryPopup, so the pager is built whether the request succeeds
     * or fails.
     */
    private void loadCategories() {
        StoreRepository.getInstance().getStoresCategory(0, 1000, new StoreRepository.ResultCallback<MaxResponse<StoreCategory>>() {
            @Override
            public void onSuccess(MaxResponse<StoreCategory> response) {
                List<StoreCategory> categories = response.getResults();
                // The list is cleared and the "全部" entry added before setCategories, so a null or
                // empty result still leaves that single category.
                StoreManager.getInstance().clearCategories();
                addAllCategory();
                if (categories != null && !categories.isEmpty()) {
                    StoreManager.getInstance().setCategories(categories);
                }

                setupCategoryPopup(rootView);
            }

            @Override
            public void onError(Throwable e) {
                // A failed load is treated like an empty response, so the "全部" tab is still shown.
                StoreManager.getInstance().clearCategories();
                addAllCategory();
                setupCategoryPopup(rootView);
            }
        });
    }

    /**
     * Wires the filter overlay, the three header rows and the option list; it returns early, with
     * no header listeners, if the address database cannot be opened.
     */
    private void setupFilterViews(View rootView) {
        filterListView = (ListView) rootView.findViewById(R.id.store_filter_list_view);
        filterArea = rootView.findViewById(R.id.store_filter_area);
        // A tap on the overlay outside the option list closes it and restores the headers' normal
        // look.
        filterArea.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (filterArea.getVisibility() == View.VISIBLE) {
                            filterArea.setVisibility(View.GONE);
                            resetFilterColors();
                        }
                    }
                });

        provinceText = (TextView) rootView.findViewById(R.id.store_filter_province);
        provinceTag = (ImageView) rootView.findViewById(R.id.store_filter_province_tag);
        cityText = (TextView) rootView.findViewById(R.id.store_filter_city);
        cityTag = (ImageView) rootView.findViewById(R.id.store_filter_city_tag);
        districtText = (TextView) rootView.findViewById(R.id.store_filter_district);
        districtTag = (ImageView) rootView.findViewById(R.id.store_filter_district_tag);

        if (selectedProvince != null) {
            provinceText.setText(selectedProvince.name);
        }
        if (selectedCity != null) {
            cityText.setText(selectedCity.name);
        }
        if (selectedDistrict != null) {
            districtText.setText(selectedDistrict.name);
        }

        // These "all" items are shared by every rebuild of cities and districts, so the same
        // objects stay at index 0.
        final CityItem allCityItem = new CityItem();
        allCityItem.name = context.getString(R.string.fragment_store_all_city);
        final DistrictItem allDistrictItem = new DistrictItem();
        allDistrictItem.name = context.getString(R.string.fragment_store_all_district);

        if (addressDbHelper == null) {
            addressDbHelper = DistrictDbHelper.getInstance(context);
        }
        if (database == null) {
            database = addressDbHelper.getDatabase();
        }
        if (database == null) return;

        // Built only on the first call; provinces are trimmed to those that actually have stores
        // before the "all" row is added.
        if (provinces == null) {
            provinces = addressDbHelper.getProvinces(database);
            // Collect the provinces (address part before the first "_") that have stores
            Set<String> storeProvinces = new HashSet<>();
            for (int i = 0; i < stores.size(); i++) {
                String address = stores.get(i).getTrueAddress();
                // Keeps the part before the first "_": an address "P省_C_D" contributes "P省".
                address = address.substring(0, address.indexOf("_"));
                if (!storeProvinces.contains(address)) {
                    storeProvinces.add(address);
                }
            }
            for (int i = 0; i < provinces.size(); i++) {
                // A null province row ends the screen with a sync message instead of building the
                // filter.
                if (provinces.get(i) == null) {
                    ((Activity) context).finish();
                    ToastUtils2.showToast(context, R.string.address_data_sync);
                    return;
                }
                if (!storeProvinces.contains(provinces.get(i).name)) {
                    // Stepping i back after remove keeps the row that slides into position i from
                    // being skipped.
                    provinces.remove(i);
                    i--;
                }
            }
            // Inserted after the trimming, so the "all" row is never removed and always sits at
            // position 0.
            ProvinceItem allItem = new ProvinceItem();
            allItem.name = context.getString(R.string.fragment_store_all_province);
            provinces.add(0, allItem);

            cities = new ArrayList<CityItem>();
            cities.add(allCityItem);
            districts = new ArrayList<DistrictItem>();
            districts.add(allDistrictItem);
        }
        // The adapter keeps the provinces list and switches levels through showProvinces,
        // showCities and showDistricts.
        if (filterAdapter == null) {
            filterAdapter = new FilterAdapter(StoreListFragment.this, provinces);
        }

        filterListView.setAdapter(filterAdapter);
        // The kind of item at the clicked position tells which level was used; each pick resets
        // the levels below it and then refilters, except where the early returns skip an unchanged
        // pick.
        filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                filterArea.setVisibility(View.GONE);

                if (filterAdapter.getItem(position) instanceof ProvinceItem) {
                    provinceTag.setImageResource(R.drawable.ic_list_down);
                    provinceText.setTextColor(context.getResources().getColor(R.color.r_color_major));
                    // Choosing "all" when no province is set returns before refiltering; otherwise
                    // the province is cleared and both lower lists shrink to their "all" rows.
                    if (position == 0) {
                        if (selectedProvince == null) return;
                        provinceText.setText(context.getString(R.string.fragment_store_province));
                        selectedProvince = null;
                        cities.clear();
                        cities.add(allCityItem);
                        districts.clear();
                        districts.add(allDistrictItem);

                    } else {
                        // Re-picking the province already selected (same code) returns at once,
                        // keeping its city and district choices.
                        if (selectedProvince != null) {
                            if (selectedProvince.code.equals(provinces.get(position).code)) return;
                        }
                        provinceText.setText(provinces.get(position).name);
                        selectedProvince = provinces.get(position);
                        cities.clear();
                        cities.addAll(addressDbHelper.getCities(database, provinces.get(position).code));
                        cities.add(0, allCityItem);

                        districts.clear();
                        // Districts are preloaded for the first real city: after inserting "all"
                        // at 0, index 1 is the first city the database returned.
                        districts.addAll(addressDbHelper.getDistricts(database, cities.get(1).code));
                        districts.add(0, allDistrictItem);
                    }
                    // Any province change clears the city and district picks, since they may not
                    // belong to the new province.
                    cityText.setText(context.getString(R.string.fragment_store_city));
                    selectedCity = null;
                    districtText.setText(context.getString(R.string.fragment_store_district));
                    selectedDistrict = null;

                } else if (filterAdapter.getItem(position) instanceof CityItem) {
                    cityTag.setImageResource(R.drawable.ic_list_down);
                    cityText.setTextColor(context.getResources().getColor(R.color.r_color_major));
                    if (position == 0) {
                        // Same pattern one level down: "all" with no city set does nothing;
                        // otherwise the district list falls back to its "all" row.
                        if (selectedCity == null) return;
                        cityText.setText(context.getString(R.string.fragment_store_city));
                        selectedCity = null;
                        districts.clear();
                        districts.add(allDistrictItem);

                    } else {
                        if (selectedCity != null) {
                            if (selectedCity.code.equals(cities.get(position).code))
                                return;
                        }
                        cityText.setText(cities.get(position).name);
                        selectedCity = cities.get(position);
                        districts.clear();
                        districts.addAll(addressDbHelper.getDistricts(database, cities.get(position).code));
                        districts.add(0, allDistrictItem);
                    }
                    districtText.setText(context.getString(R.string.fragment_store_district));
                    selectedDistrict = null;

                } else if (filterAdapter.getItem(position) instanceof DistrictItem) {
                    districtTag.setImageResource(R.drawable.ic_list_down);
                    districtText.setTextColor(context.getResources().getColor(R.color.r_color_major));
                    // Districts have no lower level, so a pick only sets or clears
                    // selectedDistrict and has no early return.
                    if (position == 0) {
                        districtText.setText(context.getString(R.string.fragment_store_district));
                        selectedDistrict = null;
                    } else {
                        districtText.setText(districts.get(position).name);
                        selectedDistrict = districts.get(position);
                    }

                }
                // Reached by every pick that did not return early, including district re-picks.
                filterStoresByAddress();
            }
        });

        // Filter levels of the adapter: 0 province, 1 city, 2 district
        rootView.findViewById(R.id.store_filter_province_area)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                resetFilterColors();
                                // A header tap toggles: if the overlay already shows this header's
                                // level, it closes; otherwise it opens at this level with the
                                // header highlighted and its arrow pointing up.
                                if (filterAdapter.getCurrentLevel() == 0 && filterArea.getVisibility() == View.VISIBLE) {
                                    filterArea.setVisibility(View.GONE);
                                } else {
                                    filterArea.setVisibility(View.VISIBLE);
                                    provinceText.setTextColor(context.getResources().getColor(R.color.text_color_high_light));
                                    provinceTag.setImageResource(R.drawable.ic_list_top);
                                    provinceTag.getDrawable().setColorFilter(getResources().getColor(R.color.text_color_high_light), PorterDuff.Mode.SRC_ATOP);
                                    filterAdapter.showProvinces();
                                }
                            }
                        });

        rootView.findViewById(R.id.store_filter_city_area)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                resetFilterColors();
                                if (filterAdapter.getCurrentLevel() == 1 && filterArea.getVisibility() == View.VISIBLE) {
                                    filterArea.setVisibility(View.GONE);
                                } else {
                                    filterArea.setVisibility(View.VISIBLE);
                                    cityText.setTextColor(context.getResources().getColor(R.color.text_color_high_light));
                                    cityTag.setImageResource(R.drawable.ic_list_top);
                                    cityTag.getDrawable().setColorFilter(getResources().getColor(R.color.text_color_high_light), PorterDuff.Mode.SRC_ATOP);
                                    filterAdapter.showCities(cities);
                                }
                            }
                        });

        rootView.findViewById(R.id.store_filter_district_area)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                resetFilterColors();
                                if (filterAdapter.getCurrentLevel() == 2 && filterArea.getVisibility() == View.VISIBLE) {
                                    filterArea.setVisibility(View.GONE);
                                } else {
                                    filterArea.setVisibility(View.VISIBLE);
                                    districtText.setTextColor(context.getResources().getColor(R.color.text_color_high_light));
                                    districtTag.setImageResource(R.drawable.ic_list_top);
                                    districtTag.getDrawable().setColorFilter(getResources().getColor(R.color.text_color_high_light), PorterDuff.Mode.SRC_ATOP);
                                    filterAdapter.showDistricts(districts);
                                }
                            }
                        });
    }

    /**
     * Restores all three headers to the normal color and down arrow; it is called before one
     * header is highlighted so only one looks active.
     */
    private void resetFilterColors() {
        provinceText.setTextColor(context.getResources().getColor(R.color.r_color_major));
        provinceTag.setImageResource(R.drawable.ic_list_down);
        cityText.setTextColor(context.getResources().getColor(R.color.r_color_major));
        cityTag.setImageResource(R.drawable.ic_list_down);
        districtText.setTextColor(context.getResources().getColor(R.color.r_color_major));
        districtTag.setImageResource(R.drawable.ic_list_down);
    }

    /**
     * Rebuilds StoreManager's filtered list as the stores whose address starts with a prefix built
     * from the current picks, then refreshes the list.
     */
    private void filterStoresByAddress() {
        // emptyFilter is reset first so a previous empty result does not persist into this pass.
        StoreManager.getInstance().emptyFilter = false;
        StoreManager.getInstance().clearFilter();

        String address = null;
        if (selectedProvince != null && !selectedProvince.name.equals(context.getString(R.string.fragment_store_all_province))) {
            // Build the "province_city_district" prefix matched against the stores' addresses
            if (selectedProvince.name.endsWith("市")) {
                // Names ending in "市" skip the city segment with a literal "0": province "X市" with
                // district "D" gives "X市_0_D", and selectedCity is ignored.
                address = selectedProvince.name + "_0_";
                if (selectedDistrict != null) address = address + selectedDistrict.name;
            } else if (selectedProvince.name.equals("台湾省") || selectedProvince.name.equals("海外")) {
                // These two names always match on a fixed "_0_0" tail, whatever city or district
                // is picked.
                address = selectedProvince.name + "_0_0";
            } else if (selectedProvince.name.endsWith("行政區")) {
                // For names ending in "行政區", a picked city C gives "P_C_0"; any district is
                // ignored.
                address = selectedProvince.name + "_";
                if (selectedCity != null) address = address + selectedCity.name + "_0";
            } else {
                address = selectedProvince.name + "_";
                // Otherwise the prefix grows level by level: "P省_" alone, "P省_C_" with a city,
                // "P省_C_D" with a district; a district without a city borrows the first real city,
                // cities.get(1).
                if (selectedCity != null) address = address + selectedCity.name + "_";
                else if (selectedDistrict != null && cities.size() > 1) address = address + cities.get(1).name + "_";
                if (selectedDistrict != null) address = address + selectedDistrict.name;
            }

            // startsWith matching means a province-only prefix also keeps every store in that
            // province's cities and districts.
            for (int i = 0; i < stores.size(); i++) {
                if (stores.get(i).getTrueAddress().startsWith(address)) {
                    StoreManager.getInstance().addFilteredStore(stores.get(i));
                }
            }

            // emptyFilter records whether a real filter matched nothing, which the list with no
            // province filter never sets.
            StoreManager.getInstance().emptyFilter = StoreManager.getInstance().getCurrentStores().isEmpty();
            refreshStoreList();
        } else {
            // With no province or the "all" province, no store is added after clearFilter before
            // the list is refreshed.
            refreshStoreList();
        }
    }

    /**
     * Points StoreManager at the category of the visible page and updates emptyFilter; it does
     * nothing in filter mode, where viewPager stays null.
     */
    public void filterByCurrentCategory() {
        if (viewPager != null) {
            StoreManager.getInstance().emptyFilter = false;
            StoreManager.getInstance().setCategoryId(categoryPagerAdapter.getCategoryId(viewPager.getCurrentItem()));
            StoreManager.getInstance().emptyFilter = StoreManager.getInstance().getCurrentStores().isEmpty();
        }
    }

    /**
     * Runs from the category callback once StoreManager's list is filled; the pager and the grid
     * both read that same list, so tab and grid positions match.
     */
    private void setupCategoryPopup(View rootView) {
        categoryPopupWindow = rootView.findViewById(R.id.category_popup_window);
        changeView = rootView.findViewById(R.id.tv_change);
        categoryIcon = (ImageView) rootView.findViewById(R.id.iv_category);
        tabLayout = (TabLayout) rootView.findViewById(R.id.sliding_tabs);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);

        categoryPagerAdapter = new StoreListFragment.CategoryPagerAdapter(StoreManager.getInstance().getCategories());
        viewPager.setAdapter(categoryPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        setupCategoryGrid();
        categoryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // changeView's visibility tells whether the popup is open; opening hides the tabs
                // and highlights the grid cell of the current page.
                if (changeView.getVisibility() == View.GONE) {
                    changeView.setVisibility(View.VISIBLE);
                    categoryIcon.setImageResource(R.drawable.ic_list_top);
                    tabLayout.setVisibility(View.INVISIBLE);
                    categoryPopupWindow.setVisibility(View.VISIBLE);
                    int currentItem = viewPager.getCurrentItem();
                    categoryGridAdapter.setSelectedPosition(currentItem);
                } else {
                    changeView.setVisibility(View.GONE);
                    tabLayout.setVisibility(View.VISIBLE);
                    categoryIcon.setImageResource(R.drawable.ic_list_down);
                    categoryPopupWindow.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The grid uses four columns; both the background tap and a cell tap go through
     * categoryIcon.performClick, so the popup closes by the same path as the icon.
     */
    private void setupCategoryGrid() {
        RecyclerView gridView = (RecyclerView) categoryPopupWindow.findViewById(R.id.ll_category);
        LinearLayout rootView = (LinearLayout) categoryPopupWindow.findViewById(R.id.ll_root);
        categoryGridAdapter = new CategoryAdapter(StoreManager.getInstance().getCategories(), viewPager.getCurrentItem());
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 4);
        gridView.setAdapter(categoryGridAdapter);
        gridView.setLayoutManager(manager);

        // This local rootView is the popup's own root layout, not the fragment's field of the same
        // name.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryIcon.performClick();
            }
        });
        categoryGridAdapter.setOnCategoryClickListener(new CategoryClickListener() {
            @Override
            public void onCategoryClick(int position, int id) {
                // The grid position is used directly as the pager position, which relies on both
                // adapters sharing StoreManager's category list.
                viewPager.setCurrentItem(position);
                categoryIcon.performClick();
            }
        });
    }

    /**
     * One page per category, holding the same list object as StoreManager rather than its own
     * copy.
     */
    class CategoryPagerAdapter extends PagerAdapter {
        private List<StoreCategory> categories;

        public CategoryPagerAdapter(List<StoreCategory> c) {
            categories = c;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).getName();
        }

        /**
         * Building a page sets StoreManager's category id as a side effect; ViewPager also builds
         * neighbouring pages, so the id left there is of the last page built, and
         * filterByCurrentCategory sets it back from the visible item.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            StoreManager.getInstance().setCategoryId(categories.get(position).getId());

            View layout;
            // The stores are copied into a new list, so this page's adapter does not share the
            // list object StoreManager returns.
            List<Store> list = new ArrayList<>();
            list.addAll(StoreManager.getInstance().getCurrentStores());
            if (list.isEmpty()) {
                TextView noData = new TextView(context);
                noData.setText(R.string.mstore_no_data);
                noData.setBackgroundColor(getResources().getColor(R.color.bg_main));
                noData.setTextColor(getResources().getColor(R.color.normal_hint_color));
                noData.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                // Layout params exist only once the view is added to the container, so the size is
                // set after addView.
                container.addView(noData);
                noData.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                noData.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                noData.setGravity(Gravity.CENTER);
                layout = noData;
            } else {
                ListView lv = new ListView(context);
                lv.setOnItemClickListener(itemClickListener);
                lv.setAdapter(new StoreAdapter(context, list));
                layout = lv;
                container.addView(lv);
            }

            return layout;
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        /**
         * Each page object is its own view, so removing it and comparing by identity in
         * isViewFromObject is enough.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Positions follow the pager's order, so getCategoryId(0) reads the "全部" entry, which is
         * never given an id.
         */
        public String getCategoryId(int position) {
            return categories.get(position).getId();
        }
    }
}
