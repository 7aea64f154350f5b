/*
 * Renders a reservation block inside a multi-item list. Items routed to view type 7 are bound by
 * convert, which sets the block's top spacing, title and "more" click, then fills a nested
 * RecyclerView with the block's reservation items. Each holder gets the card style on two card
 * views once, when it is created, not on every bind. The block's settings choose between a
 * vertical list and a horizontal strip, and the "more" view is shown only in the vertical list.
 * The mall id given to the constructor travels into the intent that the "more" click starts.
 */
package com.ixdelin.mobile.module.business.adapters.shop;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.models.Area;
import com.ixdelin.mobile.module.business.models.ShopReserveProduct;
import com.ixdelin.mobile.module.common.CommonResources;
import com.ixdelin.mobile.module.common.utils.AppConfigUtil;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.reverse.model.ReserveItem;

import java.util.ArrayList;
import java.util.List;

public class ReserveAreaProvider extends BaseItemProvider{

    /**
     * Set once by the constructor and passed as the "mall_id" extra when the "more" view is
     * clicked.
     */
    private String mallId;

    /**
     * Not used by bindArea; each bind builds its own list and hands it to the new adapter.
     */
    private List<ReserveItem> reserveItems = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return BusinessResource.LayoutIds.mbusiness_item_home_reserve_area;
    }

    public ReserveAreaProvider(String mallId){
        this.mallId = mallId;
    }

    @Override
    public int getItemViewType() {
        // The multi-item adapter routes items of this type to this provider, so the value must not
        // clash with another provider's type in the same adapter.
        return 7;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);
        // Styling here runs once per created holder; later binds that reuse the holder do not
        // repeat it.
        AppConfigUtil.applyCardStyle(viewHolder.getView(BusinessResource.ViewIds.bg_image_card));
        AppConfigUtil.applyCardStyle(viewHolder.getView(BusinessResource.ViewIds.flex_card_view));
        return viewHolder;
    }

    @Override
    public void convert(BaseViewHolder helper, Object data) {
        // data must be an Area, and bindArea further casts it to ShopReserveProduct, so any other
        // subtype throws a ClassCastException.
        bindArea(helper, (Area) data);
    }

    public void bindArea(BaseViewHolder helper, Area area) {
        ShopReserveProduct reserveProduct = (ShopReserveProduct)area;
        // The title is bound before the data check, so a block with null or empty data still shows
        // its title, spacing and click before returning below.
        bindTitle(helper, reserveProduct);
        RecyclerView recyclerView = helper.getView(BusinessResource.ViewIds.recycler_view);
        // With nested scrolling off, the inner list does not fling on its own inside the scrolling
        // outer list.
        recyclerView.setNestedScrollingEnabled(false);

        List<ShopReserveProduct.ReservePack> reserveProducts = reserveProduct.getData();
        if (reserveProducts == null || reserveProducts.isEmpty()) {
            return;
        } else {
            List<ReserveItem> reserveItems = new ArrayList<>();
            // Each pack contributes its mall reserve, in pack order, to the list handed to the new
            // adapter.
            for (ShopReserveProduct.ReservePack itemPack : reserveProducts) {
                reserveItems.add(itemPack.getMallReserve());
            }
            // Large style needs a non-null getShopBlockes whose reserveItemStyle is 1; a null
            // getShopBlockes falls back to the vertical list.
            boolean isLargeStyle = area.getShopBlockes() != null && area.getShopBlockes().settingsResult.reserveItemStyle == 1;
            if (!isLargeStyle) {
                com.ixdelin.mobile.module.business.adapters.reserve.ReserveListAdapter adapter = new com.ixdelin.mobile.module.business.adapters.reserve.ReserveListAdapter(reserveItems);
                adapter.setCardMode(AppConfigUtil.getCardStyle() == 2);
                recyclerView.setAdapter(adapter);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                recyclerView.setLayoutManager(layoutManager);
                helper.getView(BusinessResource.ViewIds.right).setVisibility(View.VISIBLE);
            } else {
                // The first argument is true only for more than two items: 2 items give false, 3
                // give true.
                com.ixdelin.mobile.module.business.adapters.reserve.ReserveHorizontalAdapter adapter = new com.ixdelin.mobile.module.business.adapters.reserve.ReserveHorizontalAdapter(reserveItems.size() > 2, reserveItems);
                adapter.setCardMode(AppConfigUtil.getCardStyle() == 2);
                recyclerView.setAdapter(adapter);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                recyclerView.setLayoutManager(layoutManager);
                // GONE hides the "more" view and frees its space, so in the horizontal style the
                // category screen cannot be opened from this block.
                helper.getView(BusinessResource.ViewIds.right).setVisibility(View.GONE);
            }
        }
    }

    private void bindTitle(BaseViewHolder helper, ShopReserveProduct areaScanCode) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) helper.itemView.getLayoutParams();
        // The top margin is the block's separate height in dp converted to pixels; the next line's
        // setLayoutParams makes the item view apply it. The cast relies on the item's params being
        // margin params, which RecyclerView item params are.
        layoutParams.topMargin = DensityUtils.dpToPx(getContext(), areaScanCode.getSeparateHeight());
        helper.itemView.setLayoutParams(layoutParams);
        TextView titleView = helper.getView(BusinessResource.ViewIds.middle);
        titleView.setText(areaScanCode.getTitleName());
        // Each bind replaces the listener, so a recycled holder opens the category for the item it
        // now shows, with that item's managementId.
        helper.getView(BusinessResource.ViewIds.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The intent carries only a data URI built from the app_id string plus a fixed
                // path, so the target activity is resolved by an intent filter on that URI, not by
                // class.
                intent.setData(Uri.parse(getContext().getString(CommonResources.StringRes.app_id).concat("://module.reverse.shop.category")));
                // Read at click time from the view, so it is the title bound last.
                intent.putExtra("title", titleView.getText().toString());
                intent.putExtra("mall_id", mallId);
                intent.putExtra("management_id", areaScanCode.managementId);
                intent.putExtra("is_bbc_reserve_category", true);
                getContext().startActivity(intent);
            }
        });
    }
}
