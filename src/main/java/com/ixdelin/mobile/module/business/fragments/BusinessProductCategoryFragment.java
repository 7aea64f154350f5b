/*
 * Shows the shop's product categories in one of four layouts picked by a server setting.
 * onCreateView inflates the root once and starts the load. fetchSettings first stores the layout
 * style in CommonLibApp.STATUS_PRIMARY and then, whether or not that call worked, calls
 * fetchCategories. For styles 1 to 3, fetchCategories fills productTypes and fragments; for style
 * 4 it fills multiplyItems. updateContentVisibility then builds the matching layout. The loading
 * flag stops loads from overlapping, and a CartManager listener, registered once and removed in
 * onDestroy, keeps the toolbar's cart badge current.
 */
package com.ixdelin.mobile.module.business.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.activities.CartActivity;
import com.ixdelin.mobile.module.business.activities.SearchActivity;
import com.ixdelin.mobile.module.business.adapters.MultiTypeAdapter;
import com.ixdelin.mobile.module.business.adapters.ProductCategoryAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.utils.CartManager;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.CommonResources;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.base.BaseFragment;
import com.ixdelin.mobile.module.common.models.BCAndBBCSetting;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.MultiplyItem;
import com.ixdelin.mobile.module.common.models.NewBanner;
import com.ixdelin.mobile.module.common.models.ProductType;
import com.ixdelin.mobile.module.common.models.SecondCategory;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.NavBarUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.widget.AutoNextLineLayout;
import com.ixdelin.mobile.module.common.widget.NoScrollViewPager;
import com.ixdelin.mobile.module.common.widget.magicindicator.ColorTitleView;
import com.ixdelin.mobile.module.common.widget.magicindicator.MagicIndicator;
import com.ixdelin.mobile.module.common.widget.magicindicator.ViewPagerHelper;
import com.ixdelin.mobile.module.common.widget.magicindicator.builtin.UiUtil;
import com.ixdelin.mobile.module.common.widget.magicindicator.builtin.navigator.CommonNavigator;
import com.ixdelin.mobile.module.common.widget.magicindicator.builtin.navigator.base.NavigatorAdapter;
import com.ixdelin.mobile.module.common.widget.magicindicator.builtin.navigator.base.IndicatorView;
import com.ixdelin.mobile.module.common.widget.magicindicator.builtin.navigator.base.TitleView;
import com.ixdelin.mobile.module.common.widget.magicindicator.builtin.navigator.indicators.LinePagerIndicator;
import com.ixdelin.mobile.module.common.widget.magicindicator.builtin.navigator.titles.SimpleTitleView;

import java.util.ArrayList;
import java.util.List;

public class BusinessProductCategoryFragment extends BaseFragment {
    private Context context;
    private View rootView;
    private Toolbar toolbar;
    private TextView emptyView;
    private View progressBar;
    private RecyclerView categoryRecycler;
    private NoScrollViewPager viewPager;
    private RelativeLayout contentContainer;
    private RelativeLayout categoryContainer;
    private ImageView arrowView;
    private ViewPager tabViewPager;
    /**
     * Child pages for styles 1 to 3, built in fetchCategories. For those styles each page sits at
     * the same index as its product type in productTypes, which CategoryPagerAdapter relies on for
     * page titles.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Visible top-level categories for styles 1 to 3. It is never filled for style 4, so for that
     * style it stays empty, and the empty checks in initView and onUserVisibilityChanged always
     * allow a reload.
     */
    private List<ProductType> productTypes = new ArrayList<>();
    /**
     * Index of the current tab in style 3. The page-change listener and the popup chips both write
     * it, and the popup reads it to highlight the current chip.
     */
    private int selectedPosition = 0;
    /**
     * Root of the style 4 layout. Once it is non-null, setupSwipeStyle only refreshes the adapter
     * and does not inflate the layout again.
     */
    private View style4View;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Rows for the style 4 list. The same list object is passed to MultiTypeAdapter, so buildItems
     * must change it in place.
     */
    private List<MultiplyItem> multiplyItems;
    private MultiTypeAdapter multiplyAdapter;
    /**
     * Set when fetchSettings starts and cleared only in updateContentVisibility, which runs on
     * every success and failure path of fetchCategories. Until then, any further load request is
     * ignored.
     */
    private boolean loading;

    private CategoryPagerAdapter pagerAdapter;
    private ProductCategoryAdapter categoryAdapter;
    private MagicIndicator magicIndicator;
    private Button cartButton;

    /**
     * Attaches an empty Bundle so that getArguments never returns null for this instance.
     */
    public static BusinessProductCategoryFragment newInstance() {
        BusinessProductCategoryFragment fragment = new BusinessProductCategoryFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // The root view is kept across view re-creation. initView and the cart listener
        // registration therefore run only once per fragment instance, which matches the single
        // unregister in onDestroy.
        if (rootView == null) {
            rootView = inflater.inflate(BusinessResource.LayoutIds.mbusiness_fragment_product_category, container, false);
            initView(rootView);
            CartManager.getInstance(context).registerListener(cartListener);
        }
        return rootView;
    }

    private void initView(View rootView) {
        initToolbar();
        contentContainer = (RelativeLayout) rootView.findViewById(BusinessResource.ViewIds.container);
        progressBar = rootView.findViewById(BusinessResource.ViewIds.progress_bar);
        emptyView = (TextView) rootView.findViewById(BusinessResource.ViewIds.empty);
        emptyView.setVisibility(View.GONE);
        emptyView.setText(BusinessResource.StringIds.pro_empty_view_no_category);
        // Tapping the empty view retries the load, but only when there are no categories to show.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (BusinessProductCategoryFragment.this.productTypes.isEmpty()) {
                    BusinessProductCategoryFragment.this.reloadCategories();
                }
            }
        });
        // Starts the first load. If categories are already held, no load is started here.
        if (productTypes.isEmpty()) {
            reloadCategories();
        }
    }

    /**
     * Layout for styles 1 and 2: a vertical list of categories next to a pager of their fragments.
     * Each call inflates a new layout and creates a new pager adapter.
     */
    private void setupRecyclerStyle() {
        View recyclerLayout = LayoutInflater.from(context)
                .inflate(BusinessResource.LayoutIds.mbusiness_fragment_product_category_style1, null);
        contentContainer.removeAllViews();
        contentContainer.addView(recyclerLayout, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        categoryRecycler = (RecyclerView) recyclerLayout.findViewById(BusinessResource.ViewIds.recycler_view);
        viewPager = (NoScrollViewPager) recyclerLayout.findViewById(BusinessResource.ViewIds.viewpager);
        // Swiping is turned off, so pages change only through clicks in the category list.
        viewPager.setScroll(false);

        // getChildFragmentManager throws when the fragment is not attached, and this can run from
        // a network callback that arrives after detach.
        if (!isAdded()) {
            return;
        }
        pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        categoryAdapter = new ProductCategoryAdapter(getActivity(), productTypes);
        categoryRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        categoryRecycler.setAdapter(categoryAdapter);

        categoryAdapter.setOnItemClickListener(new ProductCategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The list position maps straight to the page index. This holds because for these
                // styles each category in the adapter has a fragment at the same index.
                viewPager.setCurrentItem(position, false);
            }
        });
    }

    /**
     * Layout for style 3: a scrollable title strip bound to a swipeable ViewPager, plus an arrow
     * that opens a grid popup of all categories.
     */
    private void setupTabStyle() {
        View tabLayout = LayoutInflater.from(context)
                .inflate(BusinessResource.LayoutIds.mbusiness_fragment_product_category_style3, null);
        contentContainer.removeAllViews();
        contentContainer.addView(tabLayout, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        categoryContainer = (RelativeLayout) tabLayout.findViewById(BusinessResource.ViewIds.rl_category);
        magicIndicator = (MagicIndicator) tabLayout.findViewById(BusinessResource.ViewIds.tab_layout);
        // The arrow is looked up from rootView. That works only because tabLayout has already been
        // added under contentContainer, which is inside rootView.
        arrowView = (ImageView) rootView.findViewById(BusinessResource.ViewIds.iv_arrow);
        arrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategoryPopup();
            }
        });

        tabViewPager = (ViewPager) tabLayout.findViewById(BusinessResource.ViewIds.view_pager);
        if (!isAdded()) {
            return;
        }
        pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());
        tabViewPager.setAdapter(pagerAdapter);
        // Keeps selectedPosition in step with swipes and title taps, so the popup highlights the
        // page actually on screen.
        tabViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectedPosition = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setScrollPivotX(0.65f);
        commonNavigator.setAdapter(new NavigatorAdapter() {
            @Override
            public int getCount() {
                // Returns 0 when no pager adapter has been set yet, so the navigator builds no
                // titles before the pager exists.
                return pagerAdapter == null ? 0 : pagerAdapter.getCount();
            }

            @Override
            public TitleView getTitleView(Context context, final int index) {
                SimpleTitleView simplePagerTitleView = new ColorTitleView(context);
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                // Each title comes from the product type at the same index, through the pager
                // adapter.
                simplePagerTitleView.setText(pagerAdapter.getPageTitle(index));
                simplePagerTitleView.setNormalColor(BusinessProductCategoryFragment.this.getResources()
                        .getColor(CommonResources.ColorIds.r_color_major));
                simplePagerTitleView.setSelectedColor(BusinessProductCategoryFragment.this.getResources()
                        .getColor(CommonResources.ColorIds.text_color_high_light));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a title moves the pager, and the page-change listener then
                        // updates selectedPosition.
                        tabViewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IndicatorView getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setMode(2);
                linePagerIndicator.setLineHeight(UiUtil.dpToPx(context, 3.0));
                linePagerIndicator.setLineWidth(UiUtil.dpToPx(context, 25.0));
                linePagerIndicator.setRoundRadius(UiUtil.dpToPx(context, 0.0));
                linePagerIndicator.setStartInterpolator(new AccelerateInterpolator());
                linePagerIndicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                linePagerIndicator.setColors(BusinessProductCategoryFragment.this.getResources()
                        .getColor(CommonResources.ColorIds.text_color_high_light));
                return linePagerIndicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Links the strip to the pager so the indicator follows page scrolls and selection.
        ViewPagerHelper.bind(magicIndicator, tabViewPager);
    }

    /**
     * Builds a new popup each time it opens, with one text chip per category in productTypes
     * order. It does nothing when the list is empty.
     */
    private void showCategoryPopup() {
        if (productTypes == null || productTypes.isEmpty()) {
            return;
        }
        View popupView = View.inflate(getActivity(), BusinessResource.LayoutIds.mbusiness_view_style3_category_popup, null);
        // The last argument makes the popup focusable, so touches outside it and the back key can
        // dismiss it.
        final PopupWindow mPopupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setTouchable(true);
        // The arrow points up while the popup is open, and the dismiss listener turns it back down
        // however the popup closes.
        arrowView.setRotation(180);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                arrowView.setRotation(0);
            }
        });
        AutoNextLineLayout autoView = (AutoNextLineLayout) popupView.findViewById(BusinessResource.ViewIds.auto_next_layout);
        final int padding = DensityUtils.dpToPx(context, 6);

        for (int j = 0; j < productTypes.size(); j++) {
            ProductType productType = productTypes.get(j);
            final int index = j;
            final TextView textView = new TextView(getContext());
            textView.setPadding(padding, padding, padding, padding);
            textView.setText(productType.getName());
            textView.setTextSize(14);
            // The chip's index is stored as its tag and read back on click, so the click sets the
            // selected position from the tag.
            textView.setTag(index);

            // Only the chip that matches the current tab gets the highlight background and colour.
            if (selectedPosition == j) {
                textView.setBackgroundResource(BusinessResource.DrawableIds.btn_normal_hight_light);
                textView.setTextColor(getResources().getColor(BusinessResource.ColorIds.text_color_high_light));
            } else {
                textView.setBackgroundResource(BusinessResource.DrawableIds.btn_order_normal);
                textView.setTextColor(getResources().getColor(BusinessResource.ColorIds.text_color_black));
            }

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPosition = (Integer) textView.getTag();
                    // This animates the page change, unlike the recycler style's instant switch.
                    tabViewPager.setCurrentItem(selectedPosition, true);
                    mPopupWindow.dismiss();
                }
            });
            autoView.addView(textView);
        }

        // ll_root is the popup's root, so tapping its background closes the popup; chip clicks are
        // handled by the chips themselves.
        popupView.findViewById(BusinessResource.ViewIds.ll_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });

        // Before API 24, the MATCH_PARENT popup is shown below the category bar as it is.
        if (Build.VERSION.SDK_INT < 24) {
            mPopupWindow.showAsDropDown(categoryContainer);
        } else {
            Rect rect = new Rect();
            categoryContainer.getGlobalVisibleRect(rect);
            // From API 24, the height is set to the screen height minus the bar's global bottom
            // edge. For example, 1920 minus 300 gives a 1620 px popup that fills only the space
            // below the bar.
            int h = categoryContainer.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            mPopupWindow.setHeight(h);
            mPopupWindow.showAsDropDown(categoryContainer);
        }
    }

    /**
     * Wires the toolbar's cart and search buttons to their activities. The cart area is hidden
     * when the hideHomeCart bool resource is true, and the badge button is kept for
     * updateCartBadge.
     */
    private void initToolbar() {
        toolbar = (Toolbar) rootView.findViewById(BusinessResource.ViewIds.toolbar);
        TextView title = (TextView) toolbar.findViewById(BusinessResource.ViewIds.title);
        NavBarUtils.setTitle(getActivity(), title,
                BusinessResource.BoolIds.hidden_nav_title_bcategory,
                BusinessResource.StringIds.activity_main_tab_bcategory,
                BusinessResource.StringIds.activity_main_nav_bcategory);

        toolbar.findViewById(BusinessResource.ViewIds.cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, CartActivity.class));
            }
        });
        if (context.getResources().getBoolean(BusinessResource.BoolIds.hideHomeCart)){
            toolbar.findViewById(BusinessResource.ViewIds.cart_layout).setVisibility(View.GONE);
        }
        toolbar.findViewById(BusinessResource.ViewIds.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, SearchActivity.class));
            }
        });
        cartButton = (Button) rootView.findViewById(BusinessResource.ViewIds.cart_num);
    }

    /**
     * Used for the first load and for retries. Unlike a swipe refresh, it shows the full-screen
     * progress bar.
     */
    private void reloadCategories() {
        fetchSettings(false);
    }

    /**
     * Loads the layout settings and then the categories. When called from the swipe gesture
     * (isRefresh true), it leaves the progress bar and content alone, because the swipe spinner is
     * already showing.
     */
    private void fetchSettings(boolean isRefresh) {
        if (loading) return;
        loading = true;
        if (!isRefresh) {
            progressBar.setVisibility(View.VISIBLE);
            contentContainer.setVisibility(View.GONE);
        }
        CommonApiManager.getInstance().loadBbcSettings(new ApiCallbacks.ApiCallback<BCAndBBCSetting>() {
            @Override
            public void onSuccess(BCAndBBCSetting data) {
                if (data != null) {
                    // These are static fields, so the style chosen here is shared by every reader
                    // of CommonLibApp. If the settings call fails, or returns null, the value from
                    // an earlier load stays in use.
                    CommonLibApp.STATUS_PRIMARY = data.getBbc_category_layout_style();
                    CommonLibApp.STATUS_SECONDARY = data.getBbc_third_category_layout_style();
                }
                fetchCategories();
            }

            @Override
            public void onFail(Throwable error) {
                // A failed settings call does not stop the load; categories are still fetched with
                // the current style.
                fetchCategories();
            }
        });
    }

    private void fetchCategories() {
        // Both APIs share one callback, and it branches on the same STATUS_PRIMARY value that
        // picked the API below.
        ApiCallbacks.ApiCallback<MaxResponse<ProductType>> callback = new ApiCallbacks.ApiCallback<MaxResponse<ProductType>>() {
            @Override
            public void onSuccess(MaxResponse<ProductType> data) {
                if (CommonLibApp.STATUS_PRIMARY == 4) {
                    List<ProductType> beans = data.getResults();
                    // Style 4 hands the raw results to buildItems, which filters them.
                    // productTypes and fragments are left untouched.
                    buildItems(beans);
                } else {
                    // New results are added to productTypes and fragments without clearing them
                    // first. The load paths for these styles run only when productTypes is empty.
                    for (ProductType productType : data.getResults()) {
                        if (!productType.isAllCategory() && !productType.isHide()) {
                            // 不显示没有子分类，也没有商品的分类
                            if (productType.getSecondaryCount() > 0 || productType.getProdCount() > 0) {
                                productTypes.add(productType);
                                // The category id, not its list position, is passed to the child
                                // fragment.
                                final int index = productType.getId();
                                // Style 1 always uses CategoryTabFragment; its first flag is true
                                // only when the category has secondary categories.
                                if (CommonLibApp.STATUS_PRIMARY == 1) {
                                    if (productType.getSecondaryCount() > 0) {
                                        fragments.add(CategoryTabFragment.newInstance(index, true, false));
                                    } else {
                                        fragments.add(CategoryTabFragment.newInstance(index, false, false));
                                    }
                                } else if (CommonLibApp.STATUS_PRIMARY == 2) {
                                    if (productType.getSecondaryCount() > 0) {
                                        fragments.add(CategoryDetailFragment.newInstance(index));
                                    } else {
                                        fragments.add(CategoryTabFragment.newInstance(index, false, false));
                                    }
                                } else if (CommonLibApp.STATUS_PRIMARY == 3) {
                                    if (productType.getSecondaryCount() > 0) {
                                        fragments.add(ThirdCategoryDetailFragment.newInstance(String.valueOf(index), true));
                                    } else {
                                        fragments.add(CategoryTabFragment.newInstance(index, false, true));
                                    }
                                }
                            }
                        }
                    }
                }
                // Any other style value still adds the category to productTypes but adds no
                // fragment. This runs after every outcome, so loading is always cleared.
                updateContentVisibility();
            }

            @Override
            public void onFail(Throwable error) {
                // The error toast appears only while the fragment is visible, but the empty view
                // is still updated so the user can tap to retry.
                if (isFragmentVisible()) {
                    ToastUtils2.showError(context, error);
                }
                updateContentVisibility();
            }
        };
        // Style 4 needs the V2 result shape, which includes children and mall banners. Both calls
        // pass the same arguments.
        if (CommonLibApp.STATUS_PRIMARY == 4) {
            BusinessApiManager.getInstance().loadProductTypesV2(0, 100, callback);
        } else {
            BusinessApiManager.getInstance().loadProductTypes(0, 100, callback);
        }
    }

    /**
     * 构建RecyclerView列表
     */
    private void buildItems(List<ProductType> productTypes) {
        // The list is cleared in place rather than replaced, because this same instance is handed
        // to MultiTypeAdapter in setupSwipeStyle. The clear and notify happen before the empty
        // check, so an empty or null result leaves no stale rows on screen.
        if (multiplyItems == null) {
            multiplyItems = new ArrayList<>();
        } else {
            multiplyItems.clear();
            if (multiplyAdapter != null) {
                multiplyAdapter.notifyDataSetChanged();
            }
        }

        if (productTypes == null || productTypes.isEmpty()) {
            return;
        }

        List<SecondCategory> singleList = new ArrayList<>();
        List<ProductType> dualList = new ArrayList<>();
        List<ProductType> tripleList = new ArrayList<>();
        for (ProductType productType : productTypes) {
            if (!productType.isHide()) {
                // A category with no products and no children is dropped, even if it has banners.
                if (productType.getProdCount() == 0 && productType.getChildrenCount() == 0) {
                    continue;
                }

                // If getChildrenCount is positive but the children list is null or empty, the
                // category falls through to the product-count and banner checks.
                if (productType.getChildrenCount() > 0 && productType.getChildren() != null && productType.getChildren().size() > 0) {
                    tripleList.add(productType);
                } else if (productType.getProdCount() > 0) {
                    singleList.add(productType);
                } else if (productType.getMallBanners() != null && productType.getMallBanners().size() > 0) {
                    dualList.add(productType);
                }
            }
        }

        if (singleList.size() > 0) {
            {
                MultiplyItem item = new MultiplyItem();
                item.setItemType(7);
                multiplyItems.add(item);
            }
            MultiplyItem item = new MultiplyItem();
            item.setItemType(1);
            item.setItemTypeLevel(1);
            item.setChildren(singleList);
            multiplyItems.add(item);
        }

        if (dualList.size() > 0) {
            for (ProductType productType : dualList) {
                final MultiplyItem item = new MultiplyItem();
                item.setItemType(3);
                item.setSecondCategory(productType);
                multiplyItems.add(item);

                final MultiplyItem bannerItem = new MultiplyItem();
                bannerItem.setItemType(0);
                List<NewBanner> mallBanners = productType.getMallBanners();
                if (mallBanners.size() >= 5) {
                    // subList returns a view of the first five banners, backed by the category's
                    // own list.
                    bannerItem.setBannerList(mallBanners.subList(0, 5));
                } else {
                    bannerItem.setBannerList(mallBanners);
                }
                multiplyItems.add(bannerItem);
            }
        }

        if (tripleList.size() > 0) {
            for (ProductType productType : tripleList) {
                MultiplyItem item = new MultiplyItem();
                item.setItemType(3);
                item.setSecondCategory(productType);
                multiplyItems.add(item);

                List<NewBanner> mallBanners = productType.getMallBanners();
                // Categories with children get a banner row and a type 7 row only when they have
                // banners; the children grid is always added.
                if (mallBanners != null && mallBanners.size() > 0) {
                    final MultiplyItem bannerItem = new MultiplyItem();
                    bannerItem.setItemType(0);
                    if (mallBanners.size() >= 5) {
                        bannerItem.setBannerList(mallBanners.subList(0, 5));
                    } else {
                        bannerItem.setBannerList(mallBanners);
                    }
                    multiplyItems.add(bannerItem);
                    {
                        MultiplyItem gapItem = new MultiplyItem();
                        gapItem.setItemType(7);
                        multiplyItems.add(gapItem);
                    }
                }

                {
                    MultiplyItem gridItem = new MultiplyItem();
                    gridItem.setItemType(1);
                    gridItem.setItemTypeLevel(2);
                    gridItem.setChildren(productType.getChildren());
                    multiplyItems.add(gridItem);
                }
            }
        }
    }

    /**
     * Ends every load. It hides the progress bar, clears loading, and then shows either the empty
     * view or content, based on the data for the current style.
     */
    private void updateContentVisibility() {
        progressBar.setVisibility(View.GONE);
        loading = false;
        if (CommonLibApp.STATUS_PRIMARY == 4) {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            // Style 4 decides emptiness from multiplyItems, because productTypes is never filled
            // for that style.
            if (multiplyItems != null && multiplyItems.size() > 0) {
                contentContainer.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                setupSwipeStyle();
            } else {
                contentContainer.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (productTypes.isEmpty()) {
                contentContainer.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                contentContainer.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                // Styles other than 1 to 4 show the container but build no layout into it.
                if (CommonLibApp.STATUS_PRIMARY == 2 || CommonLibApp.STATUS_PRIMARY == 1) {
                    // Called after every successful load, so the recycler layout and its pager are
                    // rebuilt from scratch each time.
                    setupRecyclerStyle();
                } else if (CommonLibApp.STATUS_PRIMARY == 3) {
                    setupTabStyle();
                }
            }
        }
    }

    @Override
    public void onUserVisibilityChanged(boolean isVisibleToUser) {
        super.onUserVisibilityChanged(isVisibleToUser);
        if (isVisibleToUser) {
            // Each time the fragment becomes visible, it retries the load if there are no
            // categories and none is in flight. For style 4, productTypes is always empty, so each
            // return to view reloads.
            if (isFragmentVisible() && productTypes.isEmpty() && !loading) {
                reloadCategories();
            }
        }
    }

    /**
     * The first call inflates the style 4 layout and gives the adapter the shared multiplyItems
     * list. Later calls only notify the adapter, because buildItems has already refilled that same
     * list.
     */
    private void setupSwipeStyle() {
        if (style4View == null) {
            style4View = LayoutInflater.from(context)
                    .inflate(BusinessResource.LayoutIds.mbusiness_fragment_product_category_style4, null);
            contentContainer.removeAllViews();
            contentContainer.addView(style4View, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            swipeRefreshLayout = (SwipeRefreshLayout) style4View.findViewById(BusinessResource.ViewIds.srl);
            swipeRefreshLayout.setColorSchemeResources(BusinessResource.ColorIds.orange, BusinessResource.ColorIds.green,
                    BusinessResource.ColorIds.blue);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A pull to refresh reloads the settings too, so a server change of layout
                    // style is picked up on refresh.
                    fetchSettings(true);
                }
            });
            RecyclerView recyclerView = (RecyclerView) style4View.findViewById(BusinessResource.ViewIds.recycler_view);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            multiplyAdapter = new MultiTypeAdapter(context, multiplyItems);
            recyclerView.setAdapter(multiplyAdapter);
        } else {
            multiplyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the badge on return to the screen, in case the cart changed while the listener
        // could not update the view.
        updateCartBadge();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the same listener object that onCreateView registered.
        CartManager.getInstance(context).unregisterListener(cartListener);
    }

    /**
     * Adds up the quantity of every cart line, not the number of lines. For example, lines of 60
     * and 50 show "99+", and 2 and 3 show "5". A zero total hides the badge; any other total
     * replays the bounce animation on each update.
     */
    public void updateCartBadge() {
        int count = 0;
        List<ProductData> products = CartManager.getInstance(context).getProducts();
        if (products != null) {
            for (ProductData p : products) {
                count += p.getCount();
            }
        }
        if (count == 0) {
            cartButton.setVisibility(View.GONE);
        } else {
            cartButton.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(context, BusinessResource.AnimIds.scale_bounce);
            cartButton.startAnimation(anim);
            if (count > 99) {
                cartButton.setText("99+");
            } else {
                cartButton.setText(String.valueOf(count));
            }
        }
    }

    /**
     * Created with the fragment, so registration and removal use one instance for the whole
     * fragment lifetime.
     */
    private CartManager.CartChangeListener cartListener = new CartManager.CartChangeListener() {
        @Override
        public void onCartChanged() {
            updateCartBadge();
        }
    };

    /**
     * Serves the fragments list as pages and takes titles from productTypes at the same index. As
     * an inner class, it reads both lists directly, so its counts follow their current contents.
     */
    public class CategoryPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return productTypes.get(position).getName();
        }
    }

}
