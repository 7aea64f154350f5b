/*
 * Builds each home area row from one layout: a title, a More link and an inner RecyclerView.
 * onBindViewHolder chooses the inner adapter and layout manager by the area's runtime class.
 * Product and shop areas get adapters from elsewhere; banners, visible quick entries and brands
 * become Tile objects shown by TileAdapter. A tile tap either opens a brand's product list or goes
 * through ActionUtil.handleJump with the tile's link. The optional bannerView is made visible by
 * binding a banner area at position 0 and hidden only by clearData.
 */
package com.ixdelin.mobile.module.business.adapters.home;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.BrandProductListActivity;
import com.ixdelin.mobile.module.business.activities.PanicListActivity;
import com.ixdelin.mobile.module.business.adapters.ProductAreaAdapter;
import com.ixdelin.mobile.module.business.adapters.ShopListAdapter;
import com.ixdelin.mobile.module.business.models.Area;
import com.ixdelin.mobile.module.business.models.BannerArea;
import com.ixdelin.mobile.module.business.models.Brand;
import com.ixdelin.mobile.module.business.models.CommunityChooseArea;
import com.ixdelin.mobile.module.business.models.LabelArea;
import com.ixdelin.mobile.module.business.models.MallArea;
import com.ixdelin.mobile.module.business.models.ProductArea;
import com.ixdelin.mobile.module.business.models.Quick;
import com.ixdelin.mobile.module.business.models.QuickArea;
import com.ixdelin.mobile.module.common.models.NewBanner;
import com.ixdelin.mobile.module.common.utils.ActionUtil;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the mall home page, one per area: banners, quick menu and labels as a row of tiles
 * (a tap follows the banner's or menu entry's link), product areas in their show type (1 small rows, 2 cards, 3 big
 * cards, anything else the two-column list; the flash-sale area's More opens the flash-sale list),
 * shop areas as shop rows, the chosen community pick-up point as its name. The area list is the
 * caller's and is changed in place.
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.AreaHolder> {

    /**
     * Used to inflate rows and tiles, build the inner adapters and layout managers, and start
     * screens.
     */
    private final Context context;
    /**
     * Read by position on each bind and never copied.
     */
    private final List<Area> areas;
    /**
     * Null until set; both uses check for null.
     */
    private View bannerView;

    public ProductAdapter(Context context, List<Area> areas) {
        this.context = context;
        this.areas = areas;
    }

    /** The picture behind the first row, shown only while the first row is a banner. */
    public void setBannerView(View bannerView) {
        this.bannerView = bannerView;
    }

    /** Forgets what the rows showed, before the areas are loaded again. */
    public void clearData() {
        if (bannerView != null) {
            bannerView.setVisibility(View.GONE);
        }
    }

    @Override
    public AreaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AreaHolder(LayoutInflater.from(context).inflate(R.layout.mbusiness_item_home_area, parent, false));
    }

    @Override
    public void onBindViewHolder(AreaHolder holder, int position) {
        // Tiles, inner adapter and layout manager are all rebuilt on each bind, so a recycled row
        // carries nothing over from its previous area.
        Area area = areas.get(position);
        // The alias wins over the default name. A null alias falls back to the default name; an
        // empty one does not.
        String title = area.getAlias() != null ? area.getAlias() : area.getDefaultName();
        List<Tile> tiles = new ArrayList<>();
        RecyclerView.Adapter inner = null;
        // The default is a horizontal strip, used by tile rows and by product show types 1 and 2;
        // the other branches replace it.
        RecyclerView.LayoutManager layout = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        if (area instanceof BannerArea && ((BannerArea) area).getBanners() != null) {
            for (NewBanner banner : ((BannerArea) area).getBanners()) {
                tiles.add(new Tile(banner.getBannerImageUrl(), banner.getBannerName(), banner.getJumpUrl()));
            }
            // Only a banner area in the first row reveals the background picture; nothing in the
            // bind hides it again.
            if (position == 0 && bannerView != null) {
                bannerView.setVisibility(View.VISIBLE);
            }
        } else if (area instanceof QuickArea && ((QuickArea) area).getQuicks() != null) {
            for (Quick quick : ((QuickArea) area).getQuicks()) {
                // Quick entries flagged as not shown get no tile.
                if (quick.isShow()) {
                    tiles.add(new Tile(quick.getIcon(), quick.getName(), quick.getJumpUrl()));
                }
            }
        } else if (area instanceof LabelArea && ((LabelArea) area).getLabels() != null) {
            for (Brand brand : ((LabelArea) area).getLabels()) {
                // Brand tiles carry no link; the brand id set next makes the tap open the brand's
                // product list instead.
                Tile tile = new Tile(brand.getLogo(), brand.getName(), null);
                tile.brandId = brand.getObjectId();
                tiles.add(tile);
            }
        } else if (area instanceof ProductArea && ((ProductArea) area).getProducts() != null) {
            ProductArea productArea = (ProductArea) area;
            int showType = productArea.getShowType();
            // Show types 1 to 3 use ProductAreaAdapter over the whole area. Type 3 lays it out
            // vertically, while types 1 and 2 keep the horizontal strip.
            if (showType >= 1 && showType <= 3) {
                inner = new ProductAreaAdapter(productArea, true, true);
                if (showType == 3) {
                    layout = new LinearLayoutManager(context);
                }
            } else {
                // Any other show type, such as 0 or 4, shows the products in the other
                // ProductAdapter's grid mode, two columns wide.
                com.ixdelin.mobile.module.business.adapters.ProductAdapter grid =
                        new com.ixdelin.mobile.module.business.adapters.ProductAdapter(productArea.getProducts());
                grid.setGridMode(true);
                inner = grid;
                layout = new GridLayoutManager(context, 2);
            }
        } else if (area instanceof MallArea && ((MallArea) area).getMalls() != null) {
            // Shop areas reuse the shop rows, stacked vertically.
            inner = new ShopListAdapter(((MallArea) area).getMalls(), context);
            layout = new LinearLayoutManager(context);
        } else if (area instanceof CommunityChooseArea && ((CommunityChooseArea) area).getDeliveryPoint() != null) {
            // A community area's row shows only the point's name as its title; its tile list stays
            // empty.
            title = ((CommunityChooseArea) area).getDeliveryPoint().getName();
        }
        holder.title.setText(title);
        // A null or empty title hides the view rather than leaving a blank line.
        holder.title.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
        // A final copy for the listener, since title may be reassigned above.
        final String listTitle = title;
        // More is shown only for the area key home_area_panic. Its listener is set in any case and
        // opens the flash-sale list with this row's title.
        holder.more.setVisibility("home_area_panic".equals(area.getRecommendArea()) ? View.VISIBLE : View.GONE);
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, PanicListActivity.class).putExtra("title", listTitle));
            }
        });
        holder.list.setLayoutManager(layout);
        // Areas with no inner adapter fall back to a TileAdapter, which stays empty when the
        // area's data list was null or the area matched no branch.
        holder.list.setAdapter(inner != null ? inner : new TileAdapter(tiles));
    }

    @Override
    public int getItemCount() {
        return areas.size();
    }

    static class AreaHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView more;
        final RecyclerView list;

        AreaHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.area_title);
            more = (TextView) itemView.findViewById(R.id.area_more);
            list = (RecyclerView) itemView.findViewById(R.id.area_list);
        }
    }

    /** A picture with its name and the link it leads to. */
    private static class Tile {
        final String image;
        final String text;
        /**
         * Passed to ActionUtil.handleJump on tap; null for brand tiles.
         */
        final String link;
        /** A brand tile opens the brand's products. */
        String brandId;

        Tile(String image, String text, String link) {
            this.image = image;
            this.text = text;
            this.link = link;
        }
    }

    /**
     * An inner class rather than a static one, so it can use the outer context for inflation,
     * Glide and starting screens.
     */
    private class TileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<Tile> tiles;

        TileAdapter(List<Tile> tiles) {
            this.tiles = tiles;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.mbusiness_item_home_tile, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Tile tile = tiles.get(position);
            ((TextView) holder.itemView.findViewById(R.id.tile_text)).setText(tile.text);
            // Tile images are requested at 64×64 through ImageUrlUtils.
            Glide.with(context).load(ImageUrlUtils.getResizedUrl(context, tile.image, 64, 64))
                    .into((ImageView) holder.itemView.findViewById(R.id.tile_image));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A brand id takes precedence over the link; brand tiles pass the id and use
                    // the tile text as the title.
                    if (tile.brandId != null) {
                        context.startActivity(new Intent(context, BrandProductListActivity.class)
                                .putExtra("id", tile.brandId).putExtra("title", tile.text));
                        return;
                    }
                    // Banner and quick tiles hand their link and name to ActionUtil to carry out
                    // the jump.
                    ActionUtil.handleJump(context, tile.link, tile.text);
                }
            });
        }

        @Override
        public int getItemCount() {
            return tiles.size();
        }
    }
}
