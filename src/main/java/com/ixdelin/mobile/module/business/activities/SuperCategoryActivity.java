/*
 * Shows one first-level category. It reads the category id and parentType from the intent extras,
 * fetches that category's children through CommonApiManager, and lists them in a left
 * RecyclerView. Each child also gets one ThirdCategoryDetailFragment in a pager that can't be
 * swiped. The same loop appends to categories and fragments, so row i of the list and page i of
 * the pager belong together, and tapping a row moves both. A loading flag stops overlapping
 * fetches. A retry happens on an empty-view tap or when the network comes back. The toolbar's cart
 * badge follows CartManager through a listener that is registered in onCreate and removed in
 * onDestroy.
 */
package com.ixdelin.mobile.module.business.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.fragments.ThirdCategoryDetailFragment;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.utils.CartManager;
import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.adapters.FragmentTabAdapter;
import com.ixdelin.mobile.module.common.analytics.StatisticsHelper;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.models.SecondCategory;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 一级分类详情页
 */
public class SuperCategoryActivity extends BaseActivity {

    private Toolbar toolbar;
    private TextView titleView;
    private Button cartNumButton;
    private RecyclerView recyclerView;
    private NoScrollViewPager viewPager;
    private FragmentTabAdapter pagerAdapter;
    private View progressBar;
    private View contentView;
    private TextView emptyView;

    private CategoryAdapter categoryAdapter;
    /**
     * Stays 0 when there are no extras, and onCreate treats 0 as invalid. Only the value 1 is
     * passed on to the fragments as true.
     */
    private int parentType;
    /**
     * Kept as a string whether the caller sent the id as a String extra or as an int extra.
     */
    private String categoryId;
    /**
     * Name returned by the server. It is used as the title only when the intent carries no "title"
     * extra.
     */
    private String categoryName;
    /**
     * Set at the start of fetchCategories and cleared in updateViewState, which both callbacks
     * reach.
     */
    private boolean loading;
    /**
     * The same list object is handed to pagerAdapter. Entries added here appear as pages after
     * notifyDataChanged, and index i matches categories index i.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Shared by reference with categoryAdapter. Whether it is empty decides if the empty view
     * shows and if a tap or a network change triggers a reload.
     */
    private List<SecondCategory> categories = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up views. initViews must run before
        // loadCategories, because the fetch immediately touches progressBar and contentView.
        setContentView(R.layout.mbusiness_fragment_super_category);
        initViews();

        //注册购物车监听器
        CartManager.getInstance(this).register(cartListener);

        if (getIntent().getExtras() != null) {
            parentType = getIntent().getExtras().getInt("parentType");
        }

        // Falls back to the int form when no non-empty string id exists. For example, an int extra
        // 12 gives "12". If neither form is present, getInt returns 0 and categoryId becomes "0",
        // which is not empty.
        if (TextUtils.isEmpty(getIntent().getExtras().getString("id"))) {
            categoryId = String.valueOf(getIntent().getExtras().getInt("id", 0));
        } else {
            categoryId = getIntent().getExtras().getString("id");
        }


        // Bad parameters end the screen before any request or analytics call is made.
        if (parentType == 0 || TextUtils.isEmpty(categoryId)) {
            ToastUtils2.show(this, "参数不合法");
            finish();
        } else {
            //加载分类
            loadCategories();
            // Records the category click for statistics with the extras the caller supplied.
            openProductList();
        }
    }

    private void initViews() {
        //初始化Toolbar
        initToolbar();

        contentView = findViewById(R.id.container);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
        viewPager.setScroll(false);//不允许滑动
        // The adapter receives the fragments list itself, so pages added after a fetch show up
        // once notifyDataChanged runs.
        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

        progressBar = findViewById(R.id.progress_bar);

        emptyView = (TextView) findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);
        emptyView.setText(R.string.pro_empty_view_no_category);
        // The empty view also works as a retry button, but it reloads only while nothing has been
        // loaded.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (categories.isEmpty()) {
                    loadCategories();
                }
            }
        });

        categoryAdapter = new CategoryAdapter(this, categories);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(categoryAdapter);
    }

    /**
     * 加载Tab分类
     */
    private void loadCategories() {
        fetchCategories();
    }

    private void fetchCategories() {
        // A second call while a request is in flight is dropped rather than queued.
        if (loading) {
            return;
        }
        loading = true;
        // The progress indicator replaces the content until updateViewState restores the right
        // view.
        progressBar.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);

        CommonApiManager.getInstance().loadBbcSecondCategory(categoryId, new ApiCallbacks.ApiCallback<SecondCategory>() {
            @Override
            public void onSuccess(SecondCategory secondCategory) {
                // A null result leaves categories untouched, and the state is still refreshed
                // below.
                if (secondCategory != null) {
                    categoryName = secondCategory.getName();
                    updateTitle();
                    categories.clear();

                    if (secondCategory.getChildren() != null && secondCategory.getChildren().size() > 0) {
                        for (SecondCategory category : secondCategory.getChildren()) {
                            categories.add(category);
                            // Each child's numeric id is passed as a string. The flag is true only
                            // when parentType is 1.
                            fragments.add(ThirdCategoryDetailFragment.newInstance(String.valueOf(category.getId()), 1 == parentType));
                        }
                    }
                }

                // Both adapters are notified so the list rows and the pager pages are rebuilt from
                // the same data.
                categoryAdapter.notifyDataSetChanged();
                pagerAdapter.notifyDataChanged();

                updateViewState();
            }

            @Override
            public void onFail(Throwable error) {
                // The error is only toasted when the network is up. Offline failures just fall
                // through to the empty view.
                if (isNetworkAvailable()) {
                    ToastUtils2.show(SuperCategoryActivity.this, error);
                }
                updateViewState();
            }
        });
    }

    /**
     * Shared last step of both callbacks. It hides the progress indicator, clears loading so a
     * later fetch is allowed, and shows either the content or the empty view depending on whether
     * categories has entries.
     */
    private void updateViewState() {
        progressBar.setVisibility(View.GONE);
        loading = false;
        if (categories.isEmpty()) {
            contentView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Left-hand list of child categories. selectedPosition marks the highlighted row, and the
     * click handler keeps it in step with the pager page.
     */
    public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

        private Context context;
        private List<SecondCategory> categories;

        /**
         * Starts at 0 so the first row is highlighted, matching the pager's first page.
         */
        private int selectedPosition = 0;

        public CategoryAdapter(Context context, List<SecondCategory> categories) {
            this.context = context;
            this.categories = categories;
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context)
                    .inflate(R.layout.mbusiness_item_category_first, parent, false);
            return new CategoryViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {
            SecondCategory category = categories.get(position);
            holder.nameView.setText(category.getName());

            // Highlighted rows get the select tag, the highlight text color and a white
            // background. Other rows get the major text color on the main background.
            if (position == selectedPosition) {
                holder.selectTag.setVisibility(View.VISIBLE);
                holder.nameView.setTextColor(context.getResources().getColor(R.color.text_color_high_light));
                holder.nameView.setBackgroundColor(context.getResources().getColor(R.color.white));
            } else {
                holder.selectTag.setVisibility(View.GONE);
                holder.nameView.setTextColor(context.getResources().getColor(R.color.r_color_major));
                holder.nameView.setBackgroundColor(context.getResources().getColor(R.color.bg_main));
            }
        }

        @Override
        public int getItemCount() {
            return categories.size();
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
                selectTag = itemView.findViewById(R.id.type_model_select_tag);
                nameView = (TextView) itemView.findViewById(R.id.type_model_type_name);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row's current layout position is used as both the list index and the
                        // pager page index.
                        int position = CategoryViewHolder.this.getLayoutPosition();

                        // Clicking the row that is already selected does nothing. Otherwise every
                        // row is rebound so the old highlight clears, and the pager jumps without
                        // animation.
                        if (selectedPosition != position) {
                            selectedPosition = position;
                            notifyDataSetChanged();
                            viewPager.setCurrentItem(position, false);
                        }
                    }
                });
            }
        }
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) toolbar.findViewById(R.id.title);
        // Runs before any server data arrives, so at this point only an intent "title" can fill
        // the title.
        updateTitle();

        //设置点击事件
        toolbar.findViewById(R.id.cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SuperCategoryActivity.this, CartActivity.class));
            }
        });

        //搜索按钮
        toolbar.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SuperCategoryActivity.this, SearchActivity.class));
            }
        });

        //购物车数量显示
        cartNumButton = (Button) findViewById(R.id.cart_num);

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
     * A non-empty "title" extra always wins. Otherwise the server's categoryName is used if it is
     * non-empty, and otherwise the current text is left as it is.
     */
    private void updateTitle() {
        String title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            if (!TextUtils.isEmpty(categoryName)) {
                titleView.setText(categoryName);
            }
        } else {
            titleView.setText(title);
        }
    }

    @Override
    public void onNetworkChanged(boolean available) {
        super.onNetworkChanged(available);

        // Reloads only when the network is available, the base class's errorShown is set, and no
        // categories have been loaded yet.
        if (available && errorShown) {
            if (categories.isEmpty()) {
                loadCategories();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the badge each time the screen comes back into view.
        updateCartButton();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        //注销购物车监听者
        CartManager.getInstance(this).unregister(cartListener);
    }

    //购物车监听器
    private CartManager.CartChangeListener cartListener = new CartManager.CartChangeListener() {
        @Override
        public void onCartChanged() {
            updateCartButton();
        }
    };

    /**
     * 更新购物车按钮
     */
    public void updateCartButton() {

        // The badge shows the total of every product's count, not the number of products. For
        // example, counts 60 and 45 add up to 105, which is shown as "99+". A null list or a total
        // of 0 hides the badge.
        List<ProductData> cartProducts = CartManager.getInstance(this).getProducts();

        int num = 0;

        if (cartProducts != null) {
            for (ProductData productData : cartProducts) {
                num += productData.getCount();
            }
        }

        if (num == 0) {
            cartNumButton.setVisibility(View.GONE);
        } else {
            cartNumButton.setVisibility(View.VISIBLE);
            // The bounce animation plays on every refresh with a non-zero total, including
            // refreshes from onResume.
            cartNumButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_bounce));
            if (num > 99) {
                cartNumButton.setText("99+");
            } else {
                cartNumButton.setText(String.valueOf(num));
            }
        }
    }

    /**
     * Every value read here has a default: title "", both flags false and seq 0.
     */
    private void openProductList() {
        String title = getIntent().getExtras().getString("title", "");
        boolean isRecommend = getIntent().getExtras().getBoolean("recommend", false);
        boolean isBanner = getIntent().getExtras().getBoolean("banner", false);
        int seq = getIntent().getExtras().getInt("seq", 0);
        StatisticsHelper.recordCategoryClick(this, categoryId, title, isRecommend, isBanner, seq);
    }
}
