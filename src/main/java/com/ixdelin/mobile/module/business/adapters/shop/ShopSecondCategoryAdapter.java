/*
 * Shows second-level categories as an icon and a name, with convert delegating to bindCategory on
 * each bind.
 */
package com.ixdelin.mobile.module.business.adapters.shop;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.common.models.SecondCategory;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;

import java.util.List;

public class ShopSecondCategoryAdapter extends BaseQuickAdapter<SecondCategory, BaseViewHolder> {
    public ShopSecondCategoryAdapter(int layoutResId, List<SecondCategory> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, SecondCategory secondCategory) {
        bindCategory(holder, secondCategory);
    }

    protected void bindCategory(BaseViewHolder holder, SecondCategory item) {
        ImageView iconImage = (ImageView) holder.findView(BusinessResource.ViewIds.category_icon);
        // Requests the icon at 100 by 100 through ImageUrlUtils, with animation enabled, and sets
        // the def_item placeholder so a recycled icon is covered while the new one loads.
        ImageLoader2.with(getContext())
                .load(ImageUrlUtils.getIconUrl(getContext(), item.getIcon(), 100, 100))
                .animate(true)
                .placeholder(BusinessResource.ImageIds.def_item).into(iconImage);
        holder.setText(BusinessResource.ViewIds.category_name, item.getName());
    }
}
