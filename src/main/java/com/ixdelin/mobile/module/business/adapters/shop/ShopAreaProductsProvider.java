/*
 * Binds one product-area row in a multi-type list: a title styled by area type, a More link, and a
 * horizontal strip of products. The host multi-adapter routes an item here by view type and calls
 * convert, which hands it to bindArea. Clicking the More view or anywhere on the row starts
 * ShopSecondaryCategoryProductsActivity. The intent carries the area key, the title shown, the
 * shop id and the management id, so the next screen lists the same area.
 */
package com.ixdelin.mobile.module.business.adapters.shop;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.activities.shop.ShopSecondaryCategoryProductsActivity;
import com.ixdelin.mobile.module.business.adapters.product.ProductListAdapter;
import com.ixdelin.mobile.module.business.models.Area;
import com.ixdelin.mobile.module.business.models.ProductArea;
import com.ixdelin.mobile.module.business.utils.AreaTypeUtils;
import com.ixdelin.mobile.module.common.utils.AppConfigUtil;
import com.ixdelin.mobile.module.common.utils.DensityUtils;

import org.jetbrains.annotations.NotNull;

public class ShopAreaProductsProvider extends BaseItemProvider {
    private String shopId;

    public ShopAreaProductsProvider(String shopId) {
        this.shopId = shopId;
    }

    @Override
    public int getItemViewType() {
        // Type key the multi-adapter matches against its item types to route an Area here; it must
        // be unique among the providers registered on that adapter.
        return 4;
    }

    @Override
    public int getLayoutId() {
        return BusinessResource.LayoutIds.mbusiness_item_shop_activity_area_products;
    }

    @Override
    public void convert(@NotNull BaseViewHolder holder, Object data) {
        // The cast assumes only Area items reach this provider, and bindArea narrows further to
        // ProductArea, so any other subclass fails with a ClassCastException.
        bindArea(holder, (Area) data);
    }

    public void bindArea(BaseViewHolder holder, Area area) {
        ProductArea productArea = (ProductArea) area;
        TextView title = holder.findView(BusinessResource.ViewIds.title);
        // Description and countdown are hidden on every bind, so a recycled view never keeps them
        // visible; this row has no timer.
        holder.findView(BusinessResource.ViewIds.desc).setVisibility(View.GONE);
        holder.findView(BusinessResource.ViewIds.timer_countdown).setVisibility(View.GONE);
        String titleString;
        // The area type picks one of three title styles. A type of 8 gets the panic indicator and
        // colour, and 9 gets the group indicator and colour. Every other value, unknown ones
        // included, falls to the major-colour style.
        if (AreaTypeUtils.getAreaType(productArea.getRecommendArea()) == 8) {
            titleString = "限时秒杀";
            title.setText(titleString);
            holder.setBackgroundResource(BusinessResource.ViewIds.iv_title_indicator, BusinessResource.DrawableIds.ic_rect_panic_indicator);
            title.setTextColor(getContext().getResources().getColor(BusinessResource.ColorIds.color_product_area_panic));
        } else if (AreaTypeUtils.getAreaType(productArea.getRecommendArea()) == 9) {
            titleString = "拼团商品";
            title.setText(titleString);
            holder.setBackgroundResource(BusinessResource.ViewIds.iv_title_indicator, BusinessResource.DrawableIds.ic_rect_group_indicator);
            title.setTextColor(getContext().getResources().getColor(BusinessResource.ColorIds.color_product_area_group));
        } else {
            titleString = "满减商品";
            title.setText(titleString);
            title.setTextColor(getContext().getResources().getColor(BusinessResource.ColorIds.r_color_major));
            holder.setBackgroundResource(BusinessResource.ViewIds.iv_title_indicator, BusinessResource.DrawableIds.ic_rect_magor_indicator);
        }

        // The title chosen above is sent as title_name, so the next screen is headed with the same
        // words the row shows.
        String finalTitleString = titleString;
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), ShopSecondaryCategoryProductsActivity.class);
                intent.putExtra("come_from", 33);
                intent.putExtra("area_key", productArea.getRecommendArea());
                intent.putExtra("title_name", finalTitleString);
                intent.putExtra("shop_id", shopId);
                intent.putExtra("management_id", productArea.managementId);
                getContext().startActivity(intent);
            }
        };
        holder.findView(BusinessResource.ViewIds.right).setOnClickListener(listener);
        holder.itemView.setOnClickListener(listener);

        RecyclerView recyclerView = holder.findView(BusinessResource.ViewIds.recycler_view);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // Recycled holders keep their RecyclerView and its decorations, so the count check adds
        // the spacing decoration only once; without it each rebind would stack another offset.
        if (recyclerView.getItemDecorationCount() == 0) {
            final int spacing = DensityUtils.dp2px(getContext(), 8);
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // In UI style 2 each item gets a negative right offset of one and a half
                    // spacings, which pulls the next item closer; with spacing at 16px that is
                    // -24px.
                    if (AppConfigUtil.getUiStyle() == 2) {
                        outRect.left = 0;
                        outRect.right = -spacing * 3 / 2;
                        outRect.bottom = 0;
                        outRect.top = 0;
                    }
                    int position = parent.getChildAdapterPosition(view);
                    // The last item gets an 8dp right gap, replacing the style-2 value. The
                    // item-count check stops position -1, which a view without a position reports,
                    // from matching an empty list's count minus one.
                    if (state.getItemCount() > 0 && position == state.getItemCount() - 1) {
                        int space = DensityUtils.dp2px(view.getContext(), 8);
                        outRect.right = space;
                    }
                }
            });
        }
        // A fresh adapter on each bind makes the strip show this area's products rather than a
        // recycled row's.
        recyclerView.setAdapter(new ProductListAdapter(true, productArea.getProducts()));
    }

}
