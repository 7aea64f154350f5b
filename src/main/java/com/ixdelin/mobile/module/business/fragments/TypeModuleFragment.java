/*
 * Runs a two-pane category screen: a left ListView of top-level product types fetched once, and a
 * right three-column RecyclerView that shows either second-level categories or products for the
 * selected type, with up to five banners above them. All per-type content and paging state lives
 * in HashMaps keyed by type id, and resetLists() recreates that type's entries on every selection.
 * Selecting a type runs refreshSelection, then loadContent, then loadBanners, then
 * ensureContentLoaded, then loadProducts, and ends in refreshContent, which redraws the grid.
 * Scrolling to the bottom fetches the next page of 15. A CartManager listener keeps the cart badge
 * in the toolbar current.
 */
package com.ixdelin.mobile.module.business.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.activities.CartActivity;
import com.ixdelin.mobile.module.business.activities.SearchActivity;
import com.ixdelin.mobile.module.business.adapters.CategoryProductAdapter;
import com.ixdelin.mobile.module.business.adapters.SecondCategoryAdapter;
import com.ixdelin.mobile.module.business.adapters.ProductTypeListAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.utils.CartManager;
import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.analytics.StatisticsHelper;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.base.BaseFragment;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.NavBarUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.adapters.HeaderAdapter;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.NewBanner;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.ProductType;
import com.ixdelin.mobile.module.common.models.SecondCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TypeModuleFragment extends BaseFragment {

    /**
     * Holds the hosting activity, set in onCreateView; the adapters, intents, toasts and dp
     * conversions all use it.
     */
    private Context context;
    private Toolbar toolbar;
    private Button cartNumButton;
    private List<ProductType> productTypes;
    /**
     * The type whose content is on the right. Its getSecondaryCount() picks second-category mode
     * or product mode in almost every method below.
     */
    private ProductType selectedType;
    /**
     * -1 means no type is selected yet. setupTypeList picks the first loaded type while the id is
     * still -1.
     */
    private int selectedTypeId = -1;

    private ListView listView;
    private ProductTypeListAdapter typeAdapter;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView emptyView;
    private CategoryProductAdapter productAdapter; //商品列表适配器
    private SecondCategoryAdapter secondCategoryAdapter;

    /**
     * Banners per type id. The adapters keep references to these lists, so some code clears a list
     * in place instead of replacing it.
     */
    private HashMap<Integer, List<NewBanner>> banners;
    /**
     * Products per type id, used only for types with no second-level categories. Pages are
     * appended to the list as they load.
     */
    private HashMap<Integer, List<Product>> products;
    private HashMap<Integer, List<SecondCategory>> secondCategories;
    private HashMap<Integer, Boolean> loadingFlags;   //是否正在加载
    private HashMap<Integer, Boolean> reachedBottomFlags; //列表是否到底了
    /**
     * Total item count reported by the server per type. 0 means unknown, and the first response
     * that arrives sets it.
     */
    private HashMap<Integer, Integer> totalCounts;
    /**
     * Number of items held so far per type. It is passed with each page request so the next
     * request continues after these items.
     */
    private HashMap<Integer, Integer> loadedCounts;

    private View rootView;

    /**
     * Any cart change redraws the badge, so the toolbar count stays in step with CartManager.
     */
    private CartManager.CartChangeListener cartListener = new CartManager.CartChangeListener() {
        @Override
        public void onCartChanged() {
            updateCartBadge();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        rootView = inflater.inflate(BusinessResource.LayoutIds.mbusiness_fragment_type_module, container, false);
        initViews(rootView);
        // The listener is added each time the view is created and removed in onDestroy.
        CartManager.getInstance(context).addListener(cartListener);

        return rootView;
    }

    /**
     * Binds the toolbar, the cart and search shortcuts and the list views, then either fetches the
     * types or rebuilds the screen from the types already held.
     */
    private void initViews(View rootView) {
        toolbar = (Toolbar) rootView.findViewById(BusinessResource.ViewIds.toolbar);
        TextView title = (TextView) toolbar.findViewById(BusinessResource.ViewIds.title);
        NavBarUtils.setNavTitle(getActivity(), title,
                BusinessResource.NavTitleIds.hidden_nav_title_bcategory,
                BusinessResource.StringIds.activity_main_tab_bcategory,
                BusinessResource.StringIds.activity_main_nav_bcategory);

        //toobar右边小图标
        View cart = toolbar.findViewById(BusinessResource.ViewIds.cart);
        cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, CartActivity.class));
            }
        });

        View searchLayout = toolbar.findViewById(BusinessResource.ViewIds.search);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, SearchActivity.class));
            }
        });

        // The badge over the cart icon. updateCartBadge hides it when the cart is empty.
        cartNumButton = (Button) rootView.findViewById(BusinessResource.ViewIds.cart_num);
        progressBar = (ProgressBar) rootView.findViewById(BusinessResource.ViewIds.progress_bar);
        recyclerView = (RecyclerView) rootView.findViewById(BusinessResource.ViewIds.type_module_types_recyclerview);
        listView = (ListView) rootView.findViewById(BusinessResource.ViewIds.type_module_types_listview);
        emptyView = (TextView) rootView.findViewById(BusinessResource.ViewIds.empty);
        // The empty view starts hidden. The type-loading and refreshContent paths decide later
        // whether it shows.
        emptyView.setVisibility(View.GONE);
        emptyView.setText(BusinessResource.StringIds.pro_empty_view_no_category);

        // The collections are created only once per fragment instance. When the view is recreated,
        // the loaded types and maps are kept and reused.
        if (productTypes == null) {
            productTypes = new ArrayList<>();
            secondCategories = new HashMap<>();
            banners = new HashMap<>();
            products = new HashMap<>();
            loadingFlags = new HashMap<>();
            reachedBottomFlags = new HashMap<>();
            totalCounts = new HashMap<>();
            loadedCounts = new HashMap<>();
        }

        // With no types yet, the spinner shows and the types are fetched. Otherwise the lists are
        // rebuilt directly from the cached types.
        if (productTypes.isEmpty()) {
            progressBar.setVisibility(View.VISIBLE);
            loadProductTypes();
        } else {
            setupTypeList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateCartBadge();
    }

    /**
     * 更新购物车数量Badge
     */
    public void updateCartBadge() {
        // Sums the quantity of every cart entry, not the number of entries. For example, entries
        // with counts 60 and 45 give 105, which is shown as "99+".
        int count = 0;
        List<ProductData> productsType = CartManager.getInstance(context).getProducts();
        if (productsType != null) {
            for (ProductData product : productsType) {
                count += product.getCount();
            }
        }

        // An empty or null cart hides the badge. Any non-zero count shows it and replays the
        // bounce animation on each update.
        if (count == 0) {
            cartNumButton.setVisibility(View.GONE);
        } else {
            cartNumButton.setVisibility(View.VISIBLE);
            // 播放动画
            Animation anim = AnimationUtils.loadAnimation(context, BusinessResource.AnimIds.scale_bounce);
            cartNumButton.startAnimation(anim);
            if (count > 99) {
                cartNumButton.setText("99+");
            } else {
                cartNumButton.setText(String.valueOf(count));
            }
        }
    }

    /**
     * 显示右边的分类
     */
    private void setupRecyclerView() {
        // Both adapters are created only once, with the lists of the type selected at that moment.
        // Later types reach them through updateData in refreshContent.
        if (secondCategoryAdapter == null) {
            secondCategoryAdapter = new SecondCategoryAdapter(context, banners.get(selectedTypeId), secondCategories.get(selectedTypeId));
        }
        if (productAdapter == null) {
            productAdapter = new CategoryProductAdapter(context, banners.get(selectedTypeId), products.get(selectedTypeId));
        }
        // Every mode uses three columns. The span lookup decides how many columns each item takes.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(gridLayoutManager);

        // In second-category mode, items of view type 0 fill the whole row and all other items
        // fill one column, giving a grid of three. In product mode every item spans 3, so products
        // form a single column.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (selectedType.getSecondaryCount() > 0) {
                    if (secondCategoryAdapter.getItemViewType(position) == 0)
                        return 3;
                    else
                        return 1;
                } else
                    return 3;
            }
        });

        //设置适配器
        if (selectedType.getSecondaryCount() > 0) {
            // Second-category mode binds the adapter directly. Product mode wraps productAdapter
            // in a HeaderAdapter, and refreshContent relies on that adapter type to tell which
            // mode is showing.
            recyclerView.setAdapter(secondCategoryAdapter);
        } else {
            recyclerView.setAdapter(new HeaderAdapter(context, productAdapter));
        }

        // Spacing depends on the current mode and on whether the selected type has banners.
        // getSpacing is recomputed for each child, so switching types changes the margins without
        // replacing this decoration.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (selectedType.getSecondaryCount() > 0) {
                    if (banners.get(selectedTypeId) != null && banners.get(selectedTypeId).size() > 0) {
                        // With banners, position 0 is one full-row item and positions 1 to 3 form
                        // the first row of three, so positions 0 to 3 get the 10dp top gap.
                        if (parent.getChildAdapterPosition(view) < 4)
                            outRect.top = DensityUtils.dp2px(context, 10);

                        // The banner row shifts the columns by one. For example, position 4 gives
                        // (4-1)%3 = 0, the left column with a 6dp right margin; position 5 is the
                        // middle with 3dp on both sides; position 6 is the right column with a 6dp
                        // left margin. Position 0 gets no side margins.
                        if (parent.getChildAdapterPosition(view) > 0) {
                            if ((parent.getChildAdapterPosition(view) - 1) % 3 == 0) {
                                outRect.right = DensityUtils.dp2px(context, 6);
                            } else if ((parent.getChildAdapterPosition(view) - 1) % 3 == 1) {
                                outRect.left = DensityUtils.dp2px(context, 3);
                                outRect.right = DensityUtils.dp2px(context, 3);
                            } else {
                                outRect.left = DensityUtils.dp2px(context, 6);
                            }
                        }

                    } else {
                        // Without banners the grid starts at position 0, so positions 0 to 2 get
                        // the top gap and the column is simply position % 3.
                        if (parent.getChildAdapterPosition(view) < 3)
                            outRect.top = DensityUtils.dp2px(context, 10);

                        if (parent.getChildAdapterPosition(view) % 3 == 0) {
                            outRect.right = DensityUtils.dp2px(context, 6);
                        } else if (parent.getChildAdapterPosition(view) % 3 == 1) {
                            outRect.left = DensityUtils.dp2px(context, 3);
                            outRect.right = DensityUtils.dp2px(context, 3);
                        } else {
                            outRect.left = DensityUtils.dp2px(context, 6);
                        }
                    }

                } else {
                    // Product mode is a single column. The top gap goes on the first two items
                    // when banners are present and on the first item only when they are absent.
                    if (banners.get(selectedTypeId) != null && banners.get(selectedTypeId).size() > 0) {
                        if (parent.getChildAdapterPosition(view) < 2) {
                            outRect.top = DensityUtils.dp2px(context, 10);
                        }
                    } else {
                        if (parent.getChildAdapterPosition(view) < 1) {
                            outRect.top = DensityUtils.dp2px(context, 10);
                        }
                    }
                    // Every product row gets a 1-pixel bottom offset, which leaves a thin gap
                    // between rows.
                    outRect.bottom = 1;
                }
            }
        });

        // Paging: each time scrolling changes state while the list cannot move further down,
        // another page may be requested.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false once the last item is fully in view, which means
                // the user has reached the end.
                if (!recyclerView.canScrollVertically(1)) {
                    if (selectedType.getSecondaryCount() > 0) {
                        // Fetches more only while the server total is larger than the held list
                        // and no request is already running. For example, a total of 40 with 30
                        // held sets the flag and asks for the page after 30. These lookups unbox
                        // map values, so resetLists must already have created entries for the
                        // selected id.
                        if (totalCounts.get(selectedTypeId) > secondCategories.get(selectedTypeId).size() && !loadingFlags.get(selectedTypeId)) {
                            loadingFlags.put(selectedTypeId, true);
                            progressBar.setVisibility(View.VISIBLE);
                            loadProducts(selectedTypeId);
                        } else if (!reachedBottomFlags.get(selectedTypeId)) {
                            reachedBottomFlags.put(selectedTypeId, true);
                            ToastUtils2.showToast(context, BusinessResource.StringIds.all_already_reach_bottom);
                        }
                    } else {
                        // Same paging rule for the product list. Here the end is marked by
                        // changing the text of the load-more footer instead of showing a toast.
                        if (totalCounts.get(selectedTypeId) > products.get(selectedTypeId).size() && !loadingFlags.get(selectedTypeId)) {
                            loadingFlags.put(selectedTypeId, true);
                            progressBar.setVisibility(View.VISIBLE);
                            loadProducts(selectedTypeId);
                        } else if (!reachedBottomFlags.get(selectedTypeId)) {
                            reachedBottomFlags.put(selectedTypeId, true);
                            // The footer is looked up by id under the root view and is changed
                            // only if it exists at that moment.
                            View header = rootView.findViewById(BusinessResource.ViewIds.load_more_footer);
                            if (header != null) {
                                ((TextView) header).setText(BusinessResource.StringIds.all_already_reach_bottom);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 加载分类列表
     */
    private void loadProductTypes() {
        // Fetches the top-level types with the arguments 0 and 100. Success adds them to
        // productTypes and builds both panes.
        BusinessApiManager.getInstance().getProductTypes(0, 100, new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                handleProductTypes((MaxResponse<ProductType>) result);
            }

            @Override
            public void onFail(Throwable throwable) {
                // On failure the spinner hides and the empty view shows only if no types were held
                // before, so a retry failure does not hide an already working list.
                progressBar.setVisibility(View.GONE);
                //分类页面没有商品分类的情况
                if (productTypes.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText(BusinessResource.StringIds.pro_empty_view_no_category);
                    listView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }

                showError();
            }

            // Appends rather than replaces. dispatchUserVisibleHint and initViews request types
            // only when the list is empty, so duplicates do not pile up.
            void handleProductTypes(MaxResponse<ProductType> productTypesList) {
                for (ProductType productType : productTypesList.getResults()) {
                    // Entries flagged as the all-category entry or as hidden are never shown in
                    // the left list.
                    if (productType.isAllCategory() || productType.isHide())
                        continue;
                    productTypes.add(productType);
                }
                // The list is built before the spinner hides. When types exist this selects the
                // first one and starts loading its content.
                setupTypeList();
                progressBar.setVisibility(View.GONE);

                //分类页面没有商品分类的情况
                if (productTypes.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText(BusinessResource.StringIds.pro_empty_view_no_category);
                    listView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 设置分类左边列表
     */
    private void setupTypeList() {
        // On the first build, the first type becomes the selection, its map entries are created,
        // and the grid is set up. After a view recreation the existing selection is kept and only
        // the grid is rebuilt.
        if (selectedTypeId == -1) {
            if (productTypes != null && productTypes.size() > 0) {
                selectedTypeId = productTypes.get(0).getId();
                selectedType = productTypes.get(0);
                resetLists();
                setupRecyclerView();
            }
        } else {
            // The adapters already exist at this point, so this only rebinds them, with a new grid
            // layout, to the newly inflated RecyclerView.
            setupRecyclerView();
        }

        // The type adapter is reused across view recreations. It shares the productTypes list, so
        // types added later show once it is notified or rebound.
        if (typeAdapter == null) {
            typeAdapter = new ProductTypeListAdapter(context, productTypes, selectedTypeId);
        }
        listView.setAdapter(typeAdapter);
        // Tapping a type clears the old type's content, switches the selection, and starts loading
        // the new type.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
                //Avoid request if selection doesn't change
                if (productTypes.get(position).getId() == selectedTypeId) {
                    return;
                }

                // The old type's lists are cleared in place because the adapters still hold these
                // exact list objects. updateData with them empties the grid at once, before the
                // new type's data arrives.
                List<NewBanner> newBanners = banners.get(selectedTypeId);
                newBanners.clear();
                List<SecondCategory> newSecondCategories = secondCategories.get(selectedTypeId);
                newSecondCategories.clear();
                List<Product> newProducts = products.get(selectedTypeId);
                newProducts.clear();

                // Either adapter may still be null if the grid was never set up, so each is
                // updated only when present.
                if (secondCategoryAdapter != null)
                    secondCategoryAdapter.updateData(banners.get(selectedTypeId), secondCategories.get(selectedTypeId));
                if (productAdapter != null)
                    productAdapter.updateData(banners.get(selectedTypeId), products.get(selectedTypeId));

                // Update selected type
                selectedTypeId = productTypes.get(position).getId();
                // The id and the type object change together. Later code reads the id for map keys
                // and the type object for the mode.
                selectedType = productTypes.get(position);
                typeAdapter.setSelectedId(selectedTypeId);
                // refreshSelection creates fresh map entries for the new id and starts the banner
                // and content requests.
                refreshSelection();

                //单个商品分类点击统计
                StatisticsHelper.recordCategoryClick(context, String.valueOf(selectedTypeId),
                        productTypes.get(position).getName(), productTypes.get(position).isRecommend(), productTypes.get(position).isBanner(), 0);
            }
        });
        // Runs on every build, including after view recreation. It resets the selected type's
        // cached content and fetches it again.
        refreshSelection();
    }

    /**
     * 加载二级分类或商品
     */
    private void loadProducts(int selectedTypeId) {
        // The parameter hides the field of the same name. Inside the callbacks, plain
        // selectedTypeId is the requested id, and TypeModuleFragment.this.selectedTypeId is
        // whatever is selected when the response arrives. The mode, however, comes from the field
        // selectedType.
        if (selectedType.getSecondaryCount() > 0) {
            // Requests 15 second-level categories after the loadedCounts entry, sorted by "+seq".
            // This relies on resetLists having put a loadedCounts entry for this id.
            BusinessApiManager.getInstance().getSecondCategories(selectedTypeId, loadedCounts.get(selectedTypeId), 15, 0,
                    "+seq", new ApiCallbacks.ApiCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            handleSecondCategories((MaxResponse<SecondCategory>) result);
                        }

                        @Override
                        public void onFail(Throwable throwable) {
                            progressBar.setVisibility(View.GONE);
                            // A failed next-page request only clears the loading flag and keeps
                            // the pages already held. A failed first load puts an empty list under
                            // the current selection, so refreshContent shows the empty view.
                            if (loadingFlags.get(selectedTypeId)) {
                                loadingFlags.put(selectedTypeId, false);
                            } else {
                                secondCategories.put(TypeModuleFragment.this.selectedTypeId, new ArrayList<SecondCategory>());
                            }
                            refreshContent();
                        }

                        void handleSecondCategories(MaxResponse<SecondCategory> response) {
                            // The total is taken from the first response only, while it is still
                            // 0. Later pages do not overwrite it.
                            if (totalCounts.get(selectedTypeId) == 0) {
                                totalCounts.put(selectedTypeId, response.getCount());
                            }

                            if (response.getResults() != null && response.getResults().size() > 0) {
                                // A first load (flag false) clears the list before adding, so a
                                // repeated first load does not duplicate items. A next-page load
                                // only clears the flag before appending. For example, pages of 15
                                // and 15 leave 30 items and set loadedCounts to 30.
                                if (!loadingFlags.get(selectedTypeId)) {
                                    secondCategories.get(selectedTypeId).clear();
                                } else {
                                    //是否正在加载
                                    loadingFlags.put(selectedTypeId, false);
                                }

                                secondCategories.get(selectedTypeId).addAll(response.getResults());

                                // The loaded count follows the real list size, so the next request
                                // starts after everything held.
                                loadedCounts.put(selectedTypeId, secondCategories.get(selectedTypeId).size());

                            } else if (loadingFlags.get(selectedTypeId)) {
                                // An empty page during paging just ends the load. An empty first
                                // load puts an empty list under the current selection, which leads
                                // refreshContent to the empty view.
                                loadingFlags.put(selectedTypeId, false);
                            } else {
                                // As in onFail, this writes under the field's current selection,
                                // not the requested id passed into loadProducts.
                                secondCategories.put(TypeModuleFragment.this.selectedTypeId, new ArrayList<SecondCategory>());
                            }
                            progressBar.setVisibility(View.GONE);
                            refreshContent();
                        }
                    });
        } else {
            // Product mode sends the app's zone id and the same offset and page size of 15, with
            // its own sort string. The response is handled exactly like the second-category case,
            // but stored in products.
            BusinessApiManager.getInstance().getCategoryProducts(selectedTypeId,
                    CommonLibApp.getInstance().getZoneId(),
                    loadedCounts.get(selectedTypeId),
                    15, "-prior,priorNumber,priorOrder,-onlineTime", new ApiCallbacks.ApiCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            handleProducts((MaxResponse<Product>) result);
                        }

                        @Override
                        public void onFail(Throwable throwable) {
                            progressBar.setVisibility(View.GONE);
                            if (loadingFlags.get(selectedTypeId)) {
                                loadingFlags.put(selectedTypeId, false);
                            } else {
                                products.put(TypeModuleFragment.this.selectedTypeId, new ArrayList<Product>());
                            }
                            refreshContent();
                        }

                        void handleProducts(MaxResponse<Product> response) {
                            if (totalCounts.get(selectedTypeId) == 0) {
                                totalCounts.put(selectedTypeId, response.getCount());
                            }

                            if (response.getResults() != null && response.getResults().size() > 0) {
                                if (!loadingFlags.get(selectedTypeId)) {
                                    products.get(selectedTypeId).clear();
                                } else {
                                    //是否正在加载
                                    loadingFlags.put(selectedTypeId, false);
                                }

                                products.get(selectedTypeId).addAll(response.getResults());

                                loadedCounts.put(selectedTypeId, products.get(selectedTypeId).size());

                            } else if (loadingFlags.get(selectedTypeId)) {
                                loadingFlags.put(selectedTypeId, false);
                            } else {
                                products.put(TypeModuleFragment.this.selectedTypeId, new ArrayList<Product>());
                            }
                            progressBar.setVisibility(View.GONE);
                            refreshContent();

                        }
                    });
        }
    }

    /**
     * 加载二级分类或商品的轮播图
     */
    private void loadBanners(final int typeId) {
        // typeId is final so both callbacks file the result under the type that was requested,
        // even if the selection changes meanwhile.
        BusinessApiManager.getInstance().getBanners(String.valueOf(typeId), new ApiCallbacks.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                handleBanners((List<NewBanner>) result);
            }

            @Override
            public void onFail(Throwable throwable) {
                // A banner failure does not block the page. Content loading continues without
                // banners.
                ensureContentLoaded();
                ToastUtils2.log("getSecondCategoryBannerList throwable : " + throwable.getMessage());
            }

            void handleBanners(List<NewBanner> responseBanners) {
                // The list is cleared in place because the adapters may hold this object. This
                // assumes resetLists has already created an entry for typeId.
                List<NewBanner> newBanners = banners.get(typeId);
                newBanners.clear();
                // At most five banners are kept. For example, 7 returned banners keep the first 5,
                // and 3 returned keep all 3. A null result stores a new empty list instead.
                if (responseBanners != null && responseBanners.size() >= 5) {
                    //处理轮播图最多只能添加五张
                    newBanners.addAll(responseBanners.subList(0, 5));
                } else if (responseBanners != null) {
                    newBanners.addAll(responseBanners);
                } else {
                    banners.put(typeId, new ArrayList<>());
                }

                // Banners always load before the second categories or products, so the first
                // redraw after a selection already includes them.
                ensureContentLoaded();
            }
        });
    }

    /**
     * 刷新列表
     */
    private void refreshSelection() {
        // Gives the selected id new, empty lists and zeroed counters. The adapters keep the old
        // objects until refreshContent passes them the new ones.
        resetLists();
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        // With no type selected, only placeholder entries under key -1 are created and nothing is
        // requested.
        if (selectedTypeId != -1) {
            //加载轮播图和商品列表
            loadContent();
        }
    }

    /**
     * 更新二级分类列表
     */
    private void refreshContent() {
        // Redraws the grid for the current mode. If the adapter on screen belongs to the other
        // mode, this swaps the adapter and the layout manager. The empty view shows when both the
        // banners and the list are empty.
        if (selectedType.getSecondaryCount() > 0) {
            // When the adapter already matches the mode, only the data changes. This happens when
            // paging or reloading within a type of the same mode.
            if (recyclerView.getAdapter() instanceof SecondCategoryAdapter) {
                secondCategoryAdapter.updateData(banners.get(selectedTypeId), secondCategories.get(selectedTypeId));
            } else {
                recyclerView.setAdapter(secondCategoryAdapter);
                // Switching modes also replaces the layout manager, with the same span rule as
                // setupRecyclerView, so full-row items still fill the whole width.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
                recyclerView.setLayoutManager(gridLayoutManager);
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if (selectedType.getSecondaryCount() > 0) {
                            if (secondCategoryAdapter.getItemViewType(position) == 0)
                                return 3;
                            else
                                return 1;
                        } else
                            return 3;
                    }
                });

                secondCategoryAdapter.updateData(banners.get(selectedTypeId), secondCategories.get(selectedTypeId));
            }

            //分类页面没有商品情况
            if (banners.get(selectedTypeId).isEmpty() && secondCategories.get(selectedTypeId).isEmpty()) {
                // Second-category mode shows the "no category" message. The product branch below
                // shows the "no product" message instead.
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(BusinessResource.StringIds.pro_empty_view_no_category);
            } else {
                emptyView.setVisibility(View.GONE);
            }

        } else {
            // The check treats a HeaderAdapter as the wrapped product list set up through
            // HeaderAdapter.
            if (recyclerView.getAdapter() instanceof HeaderAdapter) {
                productAdapter.updateData(banners.get(selectedTypeId), products.get(selectedTypeId));
            } else {
                // Moving from second-category mode to product mode wraps the shared productAdapter
                // in a new HeaderAdapter. In this branch the selected type has no secondaries, so
                // the span lookup gives every item a full row.
                recyclerView.setAdapter(new HeaderAdapter(context, productAdapter));
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
                recyclerView.setLayoutManager(gridLayoutManager);
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if (selectedType.getSecondaryCount() > 0) {
                            if (secondCategoryAdapter.getItemViewType(position) == 0)
                                return 3;
                            else
                                return 1;
                        } else
                            return 3;
                    }
                });

                productAdapter.updateData(banners.get(selectedTypeId), products.get(selectedTypeId));
            }

            //分类页面没有商品情况
            if (banners.get(selectedTypeId).isEmpty() && products.get(selectedTypeId).isEmpty()) {
                // Empty means no banners and no products for the selected type. A type that has
                // only banners still shows the grid.
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(BusinessResource.StringIds.pro_empty_view_no_product);
            } else {
                emptyView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * 加载轮播图和商品列表
     */
    private void loadContent() {
        //加载轮播图和列表
        if (selectedType.getSecondaryCount() > 0) {
            // Both branches do the same thing. After refreshSelection the banner list is empty, so
            // banners are fetched. refreshContent runs alone only when banners are already held.
            if (banners.get(selectedTypeId) == null || banners.get(selectedTypeId).isEmpty()) {
                loadBanners(selectedTypeId);
            } else {
                refreshContent();
            }
        } else {
            if (banners.get(selectedTypeId) == null || banners.get(selectedTypeId).isEmpty()) {
                loadBanners(selectedTypeId);
            } else {
                refreshContent();
            }
        }
    }

    /**
     * 确保content是加载完好了
     */
    private void ensureContentLoaded() {
        // Fetches the first page when the list for the current mode is missing or empty, otherwise
        // just redraws. The loading flag is false at this point, so the handler treats the
        // response as a first load.
        if (selectedType.getSecondaryCount() > 0) {
            if (secondCategories.get(selectedTypeId) == null || secondCategories.get(selectedTypeId).isEmpty()) {
                progressBar.setVisibility(View.VISIBLE);
                loadProducts(selectedTypeId);
            } else {
                refreshContent();
            }
        } else {
            if (products.get(selectedTypeId) == null || products.get(selectedTypeId).isEmpty()) {
                progressBar.setVisibility(View.VISIBLE);
                loadProducts(selectedTypeId);
            } else {
                refreshContent();
            }
        }
    }

    @Override
    public void dispatchUserVisibleHint(boolean isVisibleToUser) {
        super.dispatchUserVisibleHint(isVisibleToUser);
        // The fragment can become visible in a pager long after creation. If the types never
        // loaded, for example after a failed request, they are fetched again now.
        if (isVisibleToUser && getUserVisibleHint()) {
            //只有在productTypes为空时，才重新加载页面
            if (productTypes.isEmpty()) {
                progressBar.setVisibility(View.VISIBLE);
                loadProductTypes();
            }
        }
    }

    /**
     * 重置列表
     */
    private void resetLists() {
        //reset list
        banners.put(selectedTypeId, new ArrayList<NewBanner>());
        // Every map gets an entry for the selected id. The paging checks in the scroll listener
        // and in loadProducts unbox these values, and the 0 total marks the total as not yet
        // known.
        secondCategories.put(selectedTypeId, new ArrayList<SecondCategory>());
        banners.put(selectedTypeId, new ArrayList<NewBanner>());
        products.put(selectedTypeId, new ArrayList<Product>());
        totalCounts.put(selectedTypeId, 0);
        loadedCounts.put(selectedTypeId, 0);
        loadingFlags.put(selectedTypeId, false);
        reachedBottomFlags.put(selectedTypeId, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the cart listener added in onCreateView, so CartManager stops calling into
        // this fragment.
        CartManager.getInstance(context).removeListener(cartListener);
    }
}
