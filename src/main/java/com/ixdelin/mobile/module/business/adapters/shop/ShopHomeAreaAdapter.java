/*
 * Drives a shop home page as a list of mixed areas. getItemType maps each area's recommend-area
 * value to a provider type, and the adapter hands the row to the provider registered under that
 * type.
 */
package com.ixdelin.mobile.module.business.adapters.shop;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.ixdelin.mobile.module.business.models.Area;
import com.ixdelin.mobile.module.business.utils.AreaTypeUtils;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public class ShopHomeAreaAdapter extends BaseProviderMultiAdapter<Area> {

    @Override
    protected int getItemType(@NotNull List<? extends Area> data, int position) {
        return AreaTypeUtils.getProviderType(data.get(position).getRecommendArea());
    }

    /**
     * Registers eight providers; the mall value goes to the four that use it.
     */
    public ShopHomeAreaAdapter(String mall) {
        addItemProvider(new BannerAreaProvider());
        addItemProvider(new ShopQuickMenuProvider());
        addItemProvider(new AdvAreaProvider());
        addItemProvider(new ShopProductAreaProvider(mall));
        addItemProvider(new LabelAreaProvider(mall));
        addItemProvider(new HallAreaProvider());
        addItemProvider(new ReserveAreaProvider(mall));
        addItemProvider(new ShopReserveLabelProvider(mall));
    }

}
