/*
 * Shows the products of one category under a toolbar titled from the launch intent, with a row of
 * sort controls and an optional tag filter. The list is a CategoryTabFragment that is replaced by
 * a fresh instance each time the sort order or the tag selection changes. The sortOrder string and
 * selectedTags list are the shared state that onClick and the filter dialog's listener update
 * before calling refreshProductFragment. The filter button stays hidden until a tag-group request
 * returns at least one group that has tags.
 */
package com.ixdelin.mobile.module.business.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.fragments.CategoryTabFragment;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.TagGroup;
import com.ixdelin.mobile.module.common.utils.FilterDialog;
import com.ixdelin.mobile.module.common.widget.ArrowSortView;

import java.util.ArrayList;

public class ProductFirstCategoryActivity extends BaseBusinessActivity implements View.OnClickListener {

    /**
     * Read from the "id" extra in onCreate; the activity finishes before building any views if
     * that extra is absent.
     */
    private int categoryId;
    private TextView sortDefaultView;
    private TextView sortPriceView;
    private TextView sortSaleView;
    private TextView filterView;
    private TextView sortDistanceView;
    private LinearLayout priceSortLayout;
    private LinearLayout countSortLayout;
    private LinearLayout distanceSortLayout;
    private ArrowSortView priceSortView;
    private ArrowSortView countSortView;
    /**
     * Holds the sort expression passed to the fragment and also acts as the toggle state for price
     * and sales sorting; this default matches what the default sort button sets.
     */
    private String sortOrder = "-prior,priorNumber,priorOrder,-onlineTime";
    /**
     * Tags chosen in the filter dialog; empty means no tag filtering is requested.
     */
    private ArrayList<String> selectedTags = new ArrayList<>();
    private FilterDialog filterPopup;

    /**
     * Launches this screen with the "id" and "title" extras that onCreate and initToolbar read
     * back.
     */
    public static void start(Context context, int id, String title) {
        Intent intent = new Intent(context, ProductFirstCategoryActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BusinessResource.LayoutIds.mbusiness_activity_product_first_category);

        Bundle bundle = getIntent().getExtras();
        // Without an id there is no category to list, so the activity closes and returns early,
        // skipping toolbar and view setup.
        if (bundle != null && bundle.containsKey("id")) {
            categoryId = bundle.getInt("id");
        } else {
            finish();
            return;
        }

        initToolbar();

        initViews();

    }

    private void initViews() {
        sortDefaultView = (TextView) findViewById(BusinessResource.ViewIds.sort_default);
        sortPriceView = (TextView) findViewById(BusinessResource.ViewIds.sort_price);
        sortSaleView = (TextView) findViewById(BusinessResource.ViewIds.sort_sale);
        sortDistanceView = (TextView) findViewById(BusinessResource.ViewIds.sort_distance);
        filterView = (TextView) findViewById(BusinessResource.ViewIds.filter);
        filterView.setVisibility(View.GONE);//加载完成后再显示

        // Only the tags argument is used here; the sort and orderCount values the dialog reports
        // are not read, so the sort buttons keep control of sortOrder.
        filterPopup = new FilterDialog(this, true, new FilterDialog.FilterListener() {
            @Override
            public void onFilterChanged(int sort, ArrayList<String> tags, int orderCount) {
                // Clearing first makes each dialog result replace the previous selection rather
                // than add to it; a null tags list leaves the selection empty.
                selectedTags.clear();
                if(tags != null) {
                    selectedTags.addAll(tags);
                }
                refreshProductFragment();
            }
        });
        filterPopup.init();
        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterPopup.show();
            }
        });

        // Runs asynchronously; until its callback arrives the filter button stays hidden.
        loadTagGroups();

        countSortView = (ArrowSortView) findViewById(BusinessResource.ViewIds.asv_search_order_count);
        priceSortView = (ArrowSortView) findViewById(BusinessResource.ViewIds.asv_search_order_price);
        countSortLayout = (LinearLayout) findViewById(BusinessResource.ViewIds.ll_search_order_count);
        priceSortLayout = (LinearLayout) findViewById(BusinessResource.ViewIds.ll_search_order_price);
        distanceSortLayout = (LinearLayout) findViewById(BusinessResource.ViewIds.ll_search_order_distance);

        // Resource flags decide which sort options appear: distance is shown only when enabled,
        // and the sales option is removed when product sales are hidden.
        boolean showDistance = getResources().getBoolean(BusinessResource.BoolIds.showDistanceField);
        if (showDistance) {
            distanceSortLayout.setVisibility(View.VISIBLE);
        } else {
            distanceSortLayout.setVisibility(View.GONE);
        }


        sortDefaultView.setOnClickListener(this);
        priceSortLayout.setOnClickListener(this);
        countSortLayout.setOnClickListener(this);
        distanceSortLayout.setOnClickListener(this);

        boolean hideProductSales = getResources().getBoolean(BusinessResource.BoolIds.hideProductSales);
        if (hideProductSales) {
            countSortLayout.setVisibility(View.GONE);
        }
        // Sets the initial default-sort highlight and loads the first list with the default
        // sortOrder and no tags.
        resetSortViews();
        sortDefaultView.setSelected(true);
        sortDefaultView.setTextColor(getResources().getColor(BusinessResource.ColorIds.text_color_high_light));
        refreshProductFragment();
    }

    /**
     * Clears the selected state, colour and arrows of every sort control but leaves sortOrder
     * unchanged, which the price and sales toggles rely on.
     */
    private void resetSortViews() {
        sortDefaultView.setSelected(false);
        sortPriceView.setSelected(false);
        sortSaleView.setSelected(false);
        sortDistanceView.setSelected(false);
        sortDefaultView.setTextColor(getResources().getColor(BusinessResource.ColorIds.r_color_major));
        sortPriceView.setTextColor(getResources().getColor(BusinessResource.ColorIds.r_color_major));
        sortSaleView.setTextColor(getResources().getColor(BusinessResource.ColorIds.r_color_major));
        sortDistanceView.setTextColor(getResources().getColor(BusinessResource.ColorIds.r_color_major));
        priceSortView.reset();
        countSortView.reset();
    }

    private void loadTagGroups() {
        CommonApiManager.getInstance().getProductTagGroups(new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                // The response is cast unchecked to MaxResponse<TagGroup>; handleTagGroups copes
                // with a null response.
                handleTagGroups((MaxResponse<TagGroup>) response);
            }

            // On failure nothing changes, so the filter button stays hidden.
            @Override
            public void onFail(Throwable error) {
            }

            // Counts only groups with a non-empty tag list: for example, three groups where two
            // have no tags still show the filter button, while all three empty hide it. The
            // collected list is used only for that count.
            public void handleTagGroups(MaxResponse<TagGroup> res) {
                ArrayList<TagGroup> tagGroups = new ArrayList<>();
                if (res == null || res.getResults() == null || res.getResults().isEmpty()) {
                    filterView.setVisibility(View.GONE);
                    return;
                }
                tagGroups.clear();
                for (TagGroup group : res.getResults()) {
                    if (group.getProductTagEntities() == null || group.getProductTagEntities().isEmpty()) {
                        continue;
                    }
                    tagGroups.add(group);
                }

                if (tagGroups.size() > 0) {
                    filterView.setVisibility(View.VISIBLE);
                } else {
                    filterView.setVisibility(View.GONE);
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        // Each branch resets every control, highlights the one tapped, sets sortOrder and reloads
        // the list.
        if (view.getId() == BusinessResource.ViewIds.sort_default) {
            resetSortViews();
            sortDefaultView.setSelected(true);
            sortDefaultView.setTextColor(getResources().getColor(BusinessResource.ColorIds.text_color_high_light));
            sortOrder = "-prior,priorNumber,priorOrder,-onlineTime";
            refreshProductFragment();
        } else if (view.getId() == BusinessResource.ViewIds.ll_search_order_price) {
            resetSortViews();
            sortPriceView.setTextColor(getResources().getColor(BusinessResource.ColorIds.text_color_high_light));
            // Price toggles on the current sortOrder: the first tap sorts ascending, a second tap
            // descending, a third ascending again. Tapping any other sort in between restarts at
            // ascending.
            if (sortOrder.equals("+currentPrice,priorOrder")) {
                sortOrder = "-currentPrice,priorOrder";
                priceSortView.setDescending();
            } else {
                sortOrder = "+currentPrice,priorOrder";
                priceSortView.setAscending();
            }
            sortPriceView.setSelected(true);
            refreshProductFragment();
        } else if (view.getId() == BusinessResource.ViewIds.ll_search_order_count) {
            resetSortViews();
            sortSaleView.setTextColor(getResources().getColor(BusinessResource.ColorIds.text_color_high_light));
            // Sales starts at descending on the first tap and flips to ascending on a repeat tap.
            if (sortOrder.equals("-totalSale,priorOrder")) {
                sortOrder = "+totalSale,priorOrder";
                countSortView.setAscending();
            } else {
                sortOrder = "-totalSale,priorOrder";
                countSortView.setDescending();
            }
            sortSaleView.setSelected(true);
            refreshProductFragment();
        }
        else if (view.getId() == BusinessResource.ViewIds.ll_search_order_distance) {
            resetSortViews();
            sortDistanceView.setSelected(true);
            sortDistanceView.setTextColor(getResources().getColor(BusinessResource.ColorIds.text_color_high_light));
            // Distance comes first, and the default ordering keys then break ties.
            sortOrder = "distance,-prior,priorNumber,priorOrder,-onlineTime";
            refreshProductFragment();
        }
    }

    /**
     * Replaces the list with a new fragment built from the current categoryId, sortOrder and
     * selectedTags, so the list reloads in the new order.
     */
    private void refreshProductFragment() {
        getSupportFragmentManager().beginTransaction()
                .replace(BusinessResource.ViewIds.fragment_container, CategoryTabFragment.newInstance(categoryId, false, true, sortOrder, selectedTags))
                .commit();
    }


    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(BusinessResource.ViewIds.toolbar);

        // The title comes from the launch extra; up navigation simply finishes this activity.
        String title = getIntent().getStringExtra("title");
        mToolbar.setTitle(title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
