/*
 * Supplies one card per store to a ViewPager. Each card reuses StoreAdapter's name-over-address
 * row on a white background. instantiateItem adds the card to the container and returns that same
 * view as the page key. This lets isViewFromObject compare by reference and lets destroyItem
 * remove the key directly as a view. Tapping a card starts the store detail screen with the
 * store's id and name as extras.
 */
package com.ixdelin.mobile.module.store.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.ixdelin.mobile.module.store.activities.StoreDetailActivity;
import com.ixdelin.mobile.module.store.models.Store;

import java.util.List;

/**
 * The store cards under the map, one page per store; a tap opens the store's detail.
 */
public class StorePagerAdapter extends PagerAdapter {
    private final Context context;
    private final List<Store> stores;

    public StorePagerAdapter(Context context, List<Store> stores) {
        this.context = context;
        this.stores = stores;
    }

    @Override
    public int getCount() {
        return stores == null ? 0 : stores.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Store store = stores.get(position);
        // A fresh StoreAdapter is used only to build the row; passing null as convertView makes it
        // build a new view for every page.
        View card = new StoreAdapter(context, stores).getView(position, null, container);
        card.setBackgroundColor(Color.WHITE);
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, StoreDetailActivity.class);
                intent.putExtra("id", store.getId());
                intent.putExtra("title", store.getName());
                context.startActivity(intent);
            }
        });
        container.addView(card);
        return card;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
