/*
 * BaseQuickAdapter inflates the caller's row layout for each BusinessShop, and convert fills its
 * three text views. The layout must therefore contain the title, tv_address and tv_distance ids.
 */
package com.ixdelin.mobile.module.business.adapters.chainstores;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.common.models.BusinessShop;

import java.util.List;

/**
 * Rows of the chain store list: the store's name, address and distance.
 */
public class SimpleStoreListAdapter extends BaseQuickAdapter<BusinessShop, BaseViewHolder> {

    public SimpleStoreListAdapter(int layoutResId, List<BusinessShop> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, BusinessShop shop) {
        holder.setText(R.id.title, shop.getName());
        holder.setText(R.id.tv_address, shop.getAddress());
        // The distance is shown only when positive; otherwise it is cleared, so a reused row keeps
        // no old value.
        holder.setText(R.id.tv_distance, shop.getDistance() > 0
                ? getContext().getString(R.string.shop_distance_km, shop.getDistance()) : "");
    }
}
