package com.ixdelin.mobile.module.business.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ixdelin.mobile.module.common.models.BusinessShop;

import java.util.List;

/**
 * Shop rows of a shop search. When the screen was opened to choose a shop (extra choose_product),
 * tapping a row hands the shop back (mallId, title) and closes the screen; otherwise it opens
 * the shop.
 */
public class ShopAdapter extends ShopListAdapter {

    private final List<BusinessShop> shops;
    private final Activity activity;

    public ShopAdapter(List<BusinessShop> shops, Activity activity) {
        super(shops, activity);
        this.shops = shops;
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(ShopViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (!activity.getIntent().getBooleanExtra("choose_product", false)) {
            return;
        }
        final BusinessShop shop = shops.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.setResult(Activity.RESULT_OK, new Intent().putExtra("mallId", shop.getObjectId()).putExtra("title", shop.getName()));
                activity.finish();
            }
        });
    }
}
