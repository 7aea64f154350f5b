/*
 * Shows a titled list of reservation categories for area type 8. render sets the top margin and
 * title, then picks the list direction from the category count. It builds a ReserveLabelAdapter
 * with the shop id and management id and turns on its alternate style when the block settings ask
 * for it.
 */
package com.ixdelin.mobile.module.business.adapters.shop;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.adapters.reserve.ReserveLabelAdapter;
import com.ixdelin.mobile.module.business.models.Area;
import com.ixdelin.mobile.module.business.models.ShopReserveCategory;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.reverse.model.ReserveCategory;

import java.util.List;

public class ShopReserveLabelProvider extends BaseItemProvider {

    /**
     * Passed unchanged to each ReserveLabelAdapter this provider creates.
     */
    private String shopId;

    @Override
    public void convert(BaseViewHolder helper, Object data) {
        Area area = (Area) data;
        render(helper, area);
    }

    public ShopReserveLabelProvider(String shopId) {
        this.shopId = shopId;
    }

    @Override
    public int getItemViewType() {
        // Matches this provider to areas of item view type 8 in the host multi-type adapter.
        return 8;
    }

    @Override
    public int getLayoutId() {
        return BusinessResource.LayoutIds.mbusiness_item_home_reserve_label_area;
    }

    public void render(BaseViewHolder holder, Area area) {
        final ShopReserveCategory shopReserveCategory = (ShopReserveCategory) area;
        // Only the top margin is set, from the area's separate height in dp; the side margins keep
        // their layout values.
        ViewGroup.MarginLayoutParams marginLayout = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        marginLayout.topMargin = DensityUtils.dp2px(getContext(), area.getSeparateHeight());
        holder.itemView.setLayoutParams(marginLayout);

        TextView textTitle = (TextView) holder.getView(BusinessResource.ViewIds.middle);
        textTitle.setText(shopReserveCategory.getTitleName());
        RecyclerView recyclerView = (RecyclerView) holder.getView(BusinessResource.ViewIds.recycler_view);
        recyclerView.setNestedScrollingEnabled(false);
        List<ReserveCategory> products = shopReserveCategory.getData();
        // getData must not return null; two or more categories scroll horizontally, and a single
        // one is laid out vertically.
        boolean isHorizontal = products.size() > 1;
        ReserveLabelAdapter adapter = new ReserveLabelAdapter(isHorizontal, products, true, shopId, shopReserveCategory.managementId);
        // The alternate label style is used only when block settings exist and reserveLabelsStyle
        // is 2; otherwise the adapter keeps its default.
        if (area.getShopBlockes() != null && area.getShopBlockes().settingsResult != null) {
            adapter.setAlternateStyle(area.getShopBlockes().settingsResult.reserveLabelsStyle == 2);
        }
        recyclerView.setAdapter(adapter);
        // The layout manager is created on every bind so its direction always matches isHorizontal
        // for this area.
        if (isHorizontal)
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        else
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }
}
