/*
 * Lays out one category page as an optional banner row followed by category cells. bannerRows is 1
 * only when the banner list is non-empty, and every later position is shifted by that amount. For
 * example, with 2 banners and 5 categories the count is 6, position 0 is the banner pager and
 * position 3 shows categories.get(2). Both lists are held by reference and are replaced together
 * through updateData.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.ProductsActivity;
import com.ixdelin.mobile.module.business.utils.BannerPagerHelper;
import com.ixdelin.mobile.module.common.models.NewBanner;
import com.ixdelin.mobile.module.common.models.SecondCategory;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.widget.Indicator;

import java.util.List;

/**
 * A category's banners (view type 0, one pager row, when there are any) followed by its second-level
 * categories as icon and name cells (view type 1); a tap on a cell lists that category's products.
 */
public class SecondCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private List<NewBanner> banners;
    private List<SecondCategory> categories;

    public SecondCategoryAdapter(Context context, List<NewBanner> banners, List<SecondCategory> categories) {
        this.context = context;
        this.banners = banners;
        this.categories = categories;
    }

    public void updateData(List<NewBanner> banners, List<SecondCategory> categories) {
        this.banners = banners;
        this.categories = categories;
        notifyDataSetChanged();
    }

    private int bannerRows() {
        // A single pager row carries all banners, so the offset is 0 or 1 regardless of how many
        // banners there are.
        return banners != null && !banners.isEmpty() ? 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position < bannerRows() ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.mbusiness_item_prodcut_category_banner, parent, false);
            ViewPagerHolder holder = new ViewPagerHolder(view);
            // Each banner holder builds its pager helper once, on the holder's own pager and
            // indicator; binding only passes the current banners to it.
            holder.helper = new BannerPagerHelper(context, (androidx.viewpager.widget.ViewPager) view.findViewById(R.id.head_view_pager),
                    (Indicator) view.findViewById(R.id.head_indicator_layout));
            return holder;
        }
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(
                LayoutInflater.from(context).inflate(R.layout.mbusiness_item_category_grid, parent, false)) {
        };
        // Set once, when the holder is created, so the category is resolved from the adapter
        // position at tap time and stays correct after the holder is rebound or the data is
        // updated.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SecondCategory category = categories.get(holder.getAdapterPosition() - bannerRows());
                context.startActivity(new Intent(context, ProductsActivity.class)
                        .putExtra("title", category.getName()).putExtra("id", category.getId()));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Banner holders only take the whole banner list; their position carries no other data.
        if (holder instanceof ViewPagerHolder) {
            ((ViewPagerHolder) holder).helper.setBanners(banners);
            return;
        }
        // Subtracting bannerRows maps the adapter position to a category index, the same shift the
        // tap handler uses.
        SecondCategory category = categories.get(position - bannerRows());
        ((TextView) holder.itemView.findViewById(R.id.category_name)).setText(category.getName());
        ImageLoader2.with(context).load(ImageUrlUtils.getResizedUrl(context, category.getIcon(), 100, 100))
                .into((ImageView) holder.itemView.findViewById(R.id.category_icon));
    }

    @Override
    public int getItemCount() {
        // A null category list counts as empty, leaving at most the banner row.
        return bannerRows() + (categories == null ? 0 : categories.size());
    }

    static class ViewPagerHolder extends RecyclerView.ViewHolder {
        BannerPagerHelper helper;

        ViewPagerHolder(View itemView) {
            super(itemView);
        }
    }
}
