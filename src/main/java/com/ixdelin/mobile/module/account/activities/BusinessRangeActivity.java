/*
 * Shows a picker of merchant business categories: a RecyclerView of top-level types and a pager
 * with one BusinessSubtypeFragment per type. onCreate sets up the toolbar, then the views and both
 * adapters over the still-empty lists. Last, loadMerchantTypes parses a bundled raw JSON resource
 * with Gson and fills merchantTypes and fragments in the same order, so list row i and pager page
 * i name the same type. Tapping a category row moves the highlight and switches the pager to the
 * matching page without animation. If parsing gives no list, the content container is hidden and
 * an empty message is shown.
 */
package com.ixdelin.mobile.module.account.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdelin.mobile.module.account.AccountResource;
import com.ixdelin.mobile.module.account.fragments.BusinessSubtypeFragment;
import com.ixdelin.mobile.module.account.models.MerchantType;
import com.ixdelin.mobile.module.common.adapters.FragmentTabAdapter;
import com.ixdelin.mobile.module.common.utils.StreamUtils;
import com.ixdelin.mobile.module.common.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class BusinessRangeActivity extends AccountBaseActivity {
    private View container;
    private RecyclerView categoryList;
    private NoScrollViewPager contentPager;
    private TextView emptyView;
    private CategoryAdapter categoryAdapter;
    private FragmentTabAdapter pagerAdapter;
    /**
     * Filled only by loadMerchantTypes, one fragment per merchant type at the same index as in
     * merchantTypes; the category click handler uses that index as the page number.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<MerchantType> merchantTypes = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AccountResource.Layout.maccount_activity_business_range);
        initToolbar();
        initViews();
        loadMerchantTypes();
    }

    private void initToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(AccountResource.Id.toolbar);
        toolbar.setTitle(AccountResource.String.text_business_range);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BusinessRangeActivity.this.finish();
            }
        });
    }

    private void initViews() {

        container = findViewById(AccountResource.Id.container);
        categoryList = (RecyclerView) findViewById(AccountResource.Id.recycler_view);
        contentPager = (NoScrollViewPager) findViewById(AccountResource.Id.viewpager);
        // Scrolling on the pager is switched off here; on this screen pages change only through
        // setCurrentItem in the category click handler.
        contentPager.setScroll(false);
        emptyView = (TextView) findViewById(AccountResource.Id.empty);
        // The empty view starts hidden and is shown only when the merchant-type JSON yields no
        // list.
        emptyView.setVisibility(View.GONE);
        emptyView.setText(AccountResource.String.pro_empty_view_no_category);
        categoryAdapter = new CategoryAdapter();
        categoryList.setLayoutManager(new LinearLayoutManager(this));
        categoryList.setAdapter(categoryAdapter);

        // The adapter is created while fragments is still empty. loadMerchantTypes appends to that
        // list afterwards and then calls pagerAdapter.notifyDataSetChanged().
        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments, new ArrayList<String>());
        contentPager.setAdapter(pagerAdapter);
    }

    // merchant types are read from a bundled JSON resource
    private void loadMerchantTypes() {
        // types stays null when parsing throws or fromJson returns null, and either way the else
        // branch below shows the empty view.
        List<MerchantType> types = null;
        String json = StreamUtils.readString(getResources().openRawResource(AccountResource.Raw.merchant_service_type));
        try {
            Gson gson = new Gson();
            types = gson.fromJson(json, new TypeToken<List<MerchantType>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (types != null) {
            merchantTypes.addAll(types);
            // Each type's text and subtype list go into its own fragment, added in the same order
            // as merchantTypes.
            for (MerchantType merchantType : types) {
                List<MerchantType> list = merchantType.getSubtype();
                fragments.add(BusinessSubtypeFragment.newInstance(merchantType.getText(), (ArrayList<MerchantType>) list));
            }
            // Both adapters were bound to these same list objects in initViews, so notifying them
            // is enough for the list and the pager to show the new items.
            categoryAdapter.notifyDataSetChanged();
            pagerAdapter.notifyDataSetChanged();
        } else {
            // With no types there is nothing to list or page through, so the whole container is
            // replaced by the empty message.
            container.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public class CategoryAdapter extends RecyclerView.Adapter {

        /**
         * Index of the highlighted category row; it starts at 0 to match the pager's first page.
         */
        private int selectedPosition = 0;

        public CategoryAdapter() {
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem(((CategoryViewHolder) holder), position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public CategoryViewHolder createItemHolder(ViewGroup parent, int itemType) {
            View v = LayoutInflater.from(BusinessRangeActivity.this).inflate(AccountResource.Layout.maccount_item_category_first, parent, false);
            CategoryViewHolder holder = new CategoryViewHolder(v);
            return holder;
        }


        /**
         * The selected row shows its tag and uses the highlight text colour on white; every other
         * row hides the tag and uses the major text colour on the main background. Only
         * selectedPosition decides the look, so a full rebind after a tap updates both the old and
         * the new row.
         */
        public void bindItem(CategoryViewHolder holder, int position) {
            MerchantType merchantType = merchantTypes.get(position);
            holder.nameView.setText(merchantType.getText());
            if (position == this.selectedPosition) {
                holder.selectTag.setVisibility(View.VISIBLE);
                holder.nameView.setTextColor(getResources().getColor(AccountResource.Color2.text_color_high_light));
                holder.nameView.setBackgroundColor(getResources().getColor(AccountResource.Color2.white));
            } else {
                holder.selectTag.setVisibility(View.GONE);
                holder.nameView.setTextColor(getResources().getColor(AccountResource.Color2.r_color_major));
                holder.nameView.setBackgroundColor(getResources().getColor(AccountResource.Color2.bg_main));
            }
        }

        @Override
        public int getItemCount() {
            return merchantTypes.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class CategoryViewHolder extends RecyclerView.ViewHolder {
            View selectTag;
            TextView nameView;

            public CategoryViewHolder(View itemView) {
                super(itemView);
                selectTag = itemView.findViewById(AccountResource.Id.type_model_select_tag);
                nameView = (TextView) itemView.findViewById(AccountResource.Id.type_model_type_name);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getLayoutPosition gives the row's current place in the list, which is
                        // also its pager page; a tap on the row already selected does nothing.
                        // Example: tapping row 2 while row 0 is selected sets selectedPosition to
                        // 2, rebinds every row and jumps to page 2 without animation.
                        int curADPosition = getLayoutPosition();
                        if (CategoryAdapter.this.selectedPosition != curADPosition) {
                            CategoryAdapter.this.selectedPosition = curADPosition;
                            notifyDataSetChanged();
                            contentPager.setCurrentItem(curADPosition, false);
                        }
                    }
                });
            }
        }
    }
}
