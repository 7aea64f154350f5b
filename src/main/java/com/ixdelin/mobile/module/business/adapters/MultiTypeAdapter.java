/*
 * Shows a mixed list in which each MultiplyItem's item type picks both the layout and the binding:
 * a banner pager (0), a grid of child categories (1), a product row (2), section headers (3, 4),
 * footers (5, 6) and a gap view (7). ItemViewHolder finds and sets up the views for its type once,
 * when the holder is created, including a BannerPagerHelper stored in the pager's tag and a
 * three-column nested CategoryAdapter. bindItem then only feeds data into those views. Header
 * "more" links and category cells open a category URL built from the clicked category's id, and
 * product rows are bound through a ProductViewHelper that holds this adapter.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.utils.BannerPagerHelper;
import com.ixdelin.mobile.module.business.utils.DisplayUtils;
import com.ixdelin.mobile.module.business.utils.ProductViewHelper;
import com.ixdelin.mobile.module.common.models.MultiplyItem;
import com.ixdelin.mobile.module.common.models.NewBanner;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.SecondCategory;
import com.ixdelin.mobile.module.common.utils.ActionUtil;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.widget.Indicator;

import java.util.List;

public class MultiTypeAdapter extends RecyclerView.Adapter {

    private List<MultiplyItem> items;
    private Context context;
    private ProductViewHelper helper;
    /**
     * Used as the product image size set on the helper for type 2 and as the width and height of
     * category icons.
     */
    private int imageSize = 100;
    /**
     * Computed once in the constructor and applied to the pager of every banner holder.
     */
    private int bannerHeight;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((ItemViewHolder) viewHolder, i);
    }

    public MultiTypeAdapter(Context context, List<MultiplyItem> items) {
        // Without the flag the adapter uses the non-featured banner margin.
        this(context, items, false);
    }

    public MultiTypeAdapter(Context context, List<MultiplyItem> items, boolean featuredShop) {
        this.context = context;
        this.items = items;
        helper = new ProductViewHelper(this.context, this, DisplayUtils.dpToPx(this.context, 2));
        if (featuredShop) {
            // The banner height is 45% of the screen width less a horizontal margin: 26dp for a
            // featured shop, 106dp otherwise. Example: with a 1080px screen and 26dp equal to
            // 78px, (1080 − 78) × 0.45 = 450.9, truncated to 450.
            bannerHeight = (int) ((DensityUtils.getScreenWidth(this.context) - DensityUtils.dpToPx(this.context, 26)) * 0.45f);
        } else {
            bannerHeight = (int) ((DensityUtils.getScreenWidth(this.context) - DensityUtils.dpToPx(this.context, 106)) * 0.45f);
        }
    }

    public ItemViewHolder createItemHolder(ViewGroup viewGroup, int type) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = null;
        // A type outside 0–7 leaves view null, and RecyclerView.ViewHolder rejects a null
        // itemView.
        switch (type) {
            case 0:
                view = inflater.inflate(BusinessResource.LayoutIds.mbusiness_item_prodcut_category_banner, viewGroup, false);
                break;
            case 1:
                view = inflater.inflate(BusinessResource.LayoutIds.mbusiness_item_third_category_view, viewGroup, false);
                break;
            case 2:
                view = inflater.inflate(BusinessResource.LayoutIds.mbusiness_item_product_small_one_for_type, viewGroup, false);
                // The helper is shared by all product rows, so the image size and layout style set
                // here apply to every type-2 row.
                helper.setImageSize(imageSize);
                helper.setLayoutStyle(1);
                break;
            case 3:
            case 4:
                view = inflater.inflate(BusinessResource.LayoutIds.mbusiness_item_product_category_header, viewGroup, false);
                break;
            case 5:
            case 6:
                view = inflater.inflate(BusinessResource.LayoutIds.mcommon_recyclerview_footer, viewGroup, false);
                break;
            case 7:
                view = inflater.inflate(BusinessResource.LayoutIds.mcommon_view_gap, viewGroup, false);
        }
        return new ItemViewHolder(view, type);
    }

    public void bindItem(ItemViewHolder holder, int position) {

        MultiplyItem item = items.get(position);
        switch (item.getItemType()) {
            case 0:
                List<NewBanner> banners = item.getBannerList();
                // Relies on the BannerPagerHelper that ItemViewHolder stored in the pager's tag,
                // so each recycled banner view keeps its own helper and only the banner list
                // changes.
                BannerPagerHelper pagerHelper = (BannerPagerHelper) holder.bannerPager.getTag();
                pagerHelper.setBanners(banners);
                break;
            case 1:
                List<SecondCategory> categories = item.getChildren();
                RecyclerView.Adapter adapter = holder.recyclerView.getAdapter();
                // The nested adapter is reused by swapping its list, so no new adapter is created
                // for each bind.
                if(adapter == null){
                    CategoryAdapter categoryAdapter = new CategoryAdapter(context,categories);
                    holder.recyclerView.setAdapter(categoryAdapter);
                }else{
                    CategoryAdapter categoryAdapter = (CategoryAdapter) adapter;
                    categoryAdapter.setCategories(categories);
                }
                break;
            case 2:
                Product product = item.getProduct();
                helper.bindProduct(holder, product, position);
                break;
            case 3:
                SecondCategory cate = item.getSecondCategory();
                holder.headName.setText(cate.getName());
                holder.headMore.setVisibility(View.GONE);
                break;
            case 4:
                SecondCategory secondCategory = item.getSecondCategory();
                holder.headName.setText(secondCategory.getName());

                // Only type 4 can show "more", and only above three products: a count of 4 shows
                // it, 3 hides it.
                if(secondCategory.getProdCount() > 3){
                    holder.headMore.setVisibility(View.VISIBLE);
                }else{
                    holder.headMore.setVisibility(View.GONE);
                }
                break;
            case 5:
                // Both footer types show the same end-of-list text.
                holder.footerText.setText(BusinessResource.StringIds.all_already_reach_bottom);
                break;
            case 6:
                holder.footerText.setText(BusinessResource.StringIds.all_already_reach_bottom);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the item type, so createItemHolder, ItemViewHolder and bindItem all
        // switch on the same code.
        return items.get(position).getItemType();
    }

    /**
     * Extends ProductViewHolder so helper.bindProduct can take it for type 2. Fields belonging to
     * other types stay null, so each one may only be used for its own type.
     */
    class ItemViewHolder extends ProductViewHelper.ProductViewHolder {

        public View itemView;

        //banner
        public ViewPager bannerPager;
        public Indicator indicator;

        public RecyclerView recyclerView;

        //footer
        public TextView footerText;

        //head
        public TextView headName;
        public TextView headMore;

        public ItemViewHolder(View itemView, int viewType) {

            super(itemView);

            // Stores the same view passed to super, in a public field of the same name.
            this.itemView = itemView;

            switch (viewType) {

                case 0:
                    bannerPager = (ViewPager) itemView.findViewById(BusinessResource.ViewIds.head_view_pager);
                    indicator = (Indicator) itemView.findViewById(BusinessResource.ViewIds.head_indicator_layout);
                    // The cast requires the banner layout to place the pager inside a
                    // RelativeLayout.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bannerPager.getLayoutParams();
                    layoutParams.height = bannerHeight;
                    bannerPager.setLayoutParams(layoutParams);
                    BannerPagerHelper pagerHelper = new BannerPagerHelper(context, bannerPager, indicator);
                    bannerPager.setTag(pagerHelper);
                    break;
                case 1:
                    recyclerView = (RecyclerView) itemView.findViewById(BusinessResource.ViewIds.recycler_view);
                    recyclerView.setLayoutManager(new GridLayoutManager(context,3,LinearLayoutManager.VERTICAL,false));
                    recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                        @Override
                        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                            // Column spacing in pixels, keyed on position + 1 modulo 3. Positions
                            // 0, 1 and 2 get left/right of 0/10, 5/5 and 10/0, so each cell gives
                            // up 10px in total and the outer edges stay flush.
                            int index = parent.getChildLayoutPosition(view) + 1;
                            if(index % 3 == 0){
                                outRect.left = 10;
                                outRect.right = 0;
                            }else if(index % 3 == 1){
                                outRect.left = 0;
                                outRect.right = 10;
                            }else{
                                outRect.left = 5;
                                outRect.right = 5;
                            }
                            outRect.top = 0;
                            outRect.bottom = 0;
                        }
                    });
                    // Starts with a null list, which getItemCount treats as empty until bindItem
                    // supplies categories.
                    CategoryAdapter categoryAdapter = new CategoryAdapter(context,null);
                    recyclerView.setAdapter(categoryAdapter);
                    break;
                case 3:
                case 4:
                    headName = (TextView) itemView.findViewById(BusinessResource.ViewIds.head_name);
                    headMore = (TextView) itemView.findViewById(BusinessResource.ViewIds.head_more);
                    headMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The item is looked up by layout position at click time, because the
                            // holder is reused for other positions.
                            MultiplyItem item = items.get(getLayoutPosition());
                            String url = "https://".concat("www.mall.example").concat("/mall/platform/category/").concat(String.valueOf(item.getSecondCategory().getId()));
                            ActionUtil.openUrl(context,url);
                        }
                    });
                    break;
                case 5:
                case 6:
                    footerText = (TextView) itemView.findViewById(BusinessResource.ViewIds.load_more_footer);
                    break;
            }
        }
    }

    public class CategoryAdapter extends RecyclerView.Adapter {
        private Context context;
        private List<SecondCategory> categories;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createChildHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindChild((ChildViewHolder) holder, position);
        }

        public CategoryAdapter(Context context, List<SecondCategory> categories) {
            this.categories = categories;
            this.context = context;
        }

        public void setCategories(List<SecondCategory> categories) {
            this.categories = categories;
            // Replacing the list refreshes every cell; there are no per-item change notifications.
            notifyDataSetChanged();
        }

        public ChildViewHolder createChildHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(BusinessResource.LayoutIds.mbusiness_item_third_category_child_view, parent, false);
            return new ChildViewHolder(view);
        }

        public class ChildViewHolder extends RecyclerView.ViewHolder {
            public ImageView icon;
            public TextView name;

            public ChildViewHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(BusinessResource.ViewIds.category_icon);
                name = (TextView) itemView.findViewById(BusinessResource.ViewIds.category_name);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same click-time lookup as the header, against whatever list
                        // setCategories last set.
                        SecondCategory category = categories.get(getLayoutPosition());
                        String url = "https://".concat("www.mall.example").concat("/mall/platform/category/").concat(String.valueOf(category.getId()));
                        ActionUtil.openUrl(context,url);
                    }
                });
            }
        }

        public void bindChild(ChildViewHolder holder, int position) {

            SecondCategory child = categories.get(position);

            // Icons are requested at imageSize × imageSize, 100 by default.
            ImageLoader2.with(context).load(ImageUrlUtils.getResizedUrl(context, child.getIcon(), imageSize, imageSize)).cacheable(true).placeholder(BusinessResource.DrawableIds.def_item).into(holder.icon);
            holder.name.setText(child.getName());
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero cells.
            return categories == null ? 0 : categories.size();
        }
    }
}
