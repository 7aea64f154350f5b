/*
 * Hands a list of Brand objects to BaseQuickAdapter, which inflates one row per brand. convert
 * styles the card, fills in the name and logo, and gives the row its own horizontal RecyclerView
 * of the brand's products through ShopProductAdapter. The constructor fixes the card style and the
 * shop context of the area for all rows. A tap on the brand head starts
 * ShopSecondaryCategoryProductsActivity only when fromShop is set.
 */
package com.ixdelin.mobile.module.business.adapters.label;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixdelin.mobile.module.business.activities.shop.ShopSecondaryCategoryProductsActivity;
import com.ixdelin.mobile.module.business.adapters.shop.ShopProductAdapter;
import com.ixdelin.mobile.module.business.models.Brand;
import com.ixdelin.mobile.module.common.utils.AppConfigUtil;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.tianma.yigou.R;

import java.util.List;

/**
 * The brands of a label area, each with its logo, name and a strip of its products; a tap on the
 * brand opens all its products in the area (fromShop: the shop's area).
 */
public class LabelProductAdapter extends BaseQuickAdapter<Brand, BaseViewHolder> {
    /**
     * The card style and corner radius are passed to AppConfigUtil for each row's card view.
     */
    private final boolean card;
    private final int cardRadius;
    /**
     * Gates the head tap; the shop id, management id and area key below are sent only when it is
     * true.
     */
    private final boolean fromShop;
    private final String shopId;
    private final int managementId;
    private final String recommendArea;

    public LabelProductAdapter(List<Brand> labels, boolean card, int cardRadius, boolean fromShop, String shopId,
                               int managementId, String recommendArea) {
        super(R.layout.mbusiness_item_label_brand, labels);
        this.card = card;
        this.cardRadius = cardRadius;
        this.fromShop = fromShop;
        this.shopId = shopId;
        this.managementId = managementId;
        this.recommendArea = recommendArea;
    }

    @Override
    protected void convert(BaseViewHolder holder, final Brand brand) {
        AppConfigUtil.setCardStyle(holder.getView(R.id.card_view), card, cardRadius);
        holder.setText(R.id.tv_brand_name, brand.getName());
        // The logo is requested at 32×32 through ImageUrlUtils and loaded with ImageLoader2.
        ImageLoader2.with(getContext()).load(ImageUrlUtils.getResizedUrl(getContext(), brand.getLogo(), 32, 32))
                .into((ImageView) holder.getView(R.id.iv_brand_logo));
        RecyclerView products = holder.getView(R.id.recycler_brand_products);
        // Nested scrolling is turned off for the inner strip, so its scrolls are not passed up to
        // a parent as nested scrolls.
        products.setNestedScrollingEnabled(false);
        products.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // A new product adapter is built on each bind, over the brand's own product list.
        products.setAdapter(new ShopProductAdapter(getContext(), brand.getProducts(), 4));
        holder.getView(R.id.layout_brand_head).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside a shop, the head tap is ignored.
                if (!fromShop) {
                    return;
                }
                Intent intent = new Intent(getContext(), ShopSecondaryCategoryProductsActivity.class);
                // The screen receives its origin code 33 together with the area key, management
                // id, shop id and this brand's id, and uses the brand's name as its title.
                intent.putExtra("come_from", 33);
                intent.putExtra("area_key", recommendArea);
                intent.putExtra("management_id", managementId);
                intent.putExtra("shop_id", shopId);
                intent.putExtra("title_name", brand.getName());
                intent.putExtra("label_id", brand.getObjectId());
                getContext().startActivity(intent);
            }
        });
    }
}
