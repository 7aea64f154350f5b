/*
 * Shows one page-sized window of a shared category list, chosen by the page index. Each cell shows
 * the category name and an icon loaded through Glide from a resized URL. A tap opens
 * ShopSelfListActivity with the category's object id and name.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.ShopSelfListActivity;
import com.ixdelin.mobile.module.common.models.CommonCategoryMongo;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;

import java.util.List;

/**
 * One page (up to 8) of a shop category's children, as icon and name cells; tapping a cell lists
 * the shops of that category.
 */
public class CategoryGridAdapter extends BaseAdapter {

    /**
     * Cells per page. The page index times this gives the first list index of the window.
     */
    private static final int PAGE_SIZE = 8;
    private final Context context;
    private final List<CommonCategoryMongo> categories;
    private final int page;

    public CategoryGridAdapter(Context context, List<CommonCategoryMongo> categories, int page) {
        this.context = context;
        this.categories = categories;
        this.page = page;
    }

    @Override
    public int getCount() {
        // With 19 categories, pages 0 and 1 get 8 cells and page 2 gets 3. Page 3 or beyond gets
        // 0, because the negative remainder is clamped.
        return Math.max(0, Math.min(PAGE_SIZE, categories.size() - page * PAGE_SIZE));
    }

    @Override
    public CommonCategoryMongo getItem(int position) {
        // position is page-local: page 2, position 1 reads list index 17.
        return categories.get(page * PAGE_SIZE + position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list indexes, so they stay unique across pages.
        return page * PAGE_SIZE + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.mbusiness_item_category_grid, parent, false);
        final CommonCategoryMongo category = getItem(position);
        ((TextView) view.findViewById(R.id.category_name)).setText(category.getName());
        Glide.with(context).load(ImageUrlUtils.getResizedUrl(context, category.getIcon(), 88, 88))
                .into((ImageView) view.findViewById(R.id.category_icon));
        // The click listener is replaced on each bind, so a recycled cell opens its current
        // category.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, ShopSelfListActivity.class)
                        .putExtra("id", category.getObjectId()).putExtra("title", category.getName()));
            }
        });
        return view;
    }
}
