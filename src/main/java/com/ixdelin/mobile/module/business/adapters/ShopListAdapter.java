/*
 * Turns a list of BusinessShop objects into shop rows for a RecyclerView. Each holder's row is
 * inflated once and then rebound by position. The texts come straight from the shop, the logo is
 * loaded with Glide from a resized URL, and a fresh click listener sends a goto intent carrying
 * the shop's object id. The list is held as given and is never changed here, so a caller that
 * edits it has to notify the adapter.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.common.models.BusinessShop;
import com.ixdelin.mobile.module.common.utils.ActionUtil;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;

import java.util.List;

/**
 * Rows of shops: logo, name, description, address and distance. Tapping a row opens the shop
 * (link module.business.shop with its id).
 */
public class ShopListAdapter extends RecyclerView.Adapter<ShopListAdapter.ShopViewHolder> {

    private final List<BusinessShop> shops;
    /**
     * Used for inflation, string resources, Glide and startActivity.
     */
    private final Context context;

    public ShopListAdapter(List<BusinessShop> shops, Context context) {
        this.shops = shops;
        this.context = context;
    }

    @Override
    public ShopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false: the RecyclerView attaches the row itself, while the
        // parent still supplies the layout params.
        return new ShopViewHolder(LayoutInflater.from(context).inflate(R.layout.mbusiness_item_shop_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ShopViewHolder holder, int position) {
        // Final so the click listener below captures this bind's shop; a recycled row gets a new
        // listener on its next bind.
        final BusinessShop shop = shops.get(position);
        holder.name.setText(shop.getName());
        holder.desc.setText(shop.getDesc());
        holder.address.setText(shop.getAddress());
        // The distance text is set only when positive, e.g. 1.5 is formatted into
        // shop_distance_km. A distance of 0 sets an empty string, so a recycled row drops the
        // previous shop's distance.
        holder.distance.setText(shop.getDistance() > 0
                ? context.getString(R.string.shop_distance_km, shop.getDistance()) : "");
        // The logo is asked for at 56×56 through ImageUrlUtils. Glide's into() on a reused
        // ImageView replaces the load it started there for the earlier shop.
        Glide.with(context).load(ImageUrlUtils.getResizedUrl(context, shop.getLogo(), 56, 56)).into(holder.logo);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target screen is matched by the goto action plus a URI whose scheme is the
                // app_id string and whose host is module.business.shop.
                Intent intent = new Intent(ActionUtil.ACTION_GOTO,
                        Uri.parse(context.getString(R.string.app_id) + "://module.business.shop"));
                intent.putExtra("id", shop.getObjectId());
                // With no matching activity, the exception is only printed and the tap has no
                // visible effect.
                try {
                    context.startActivity(intent);
                } catch (android.content.ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The shop rows here come without a header row (a screen shows its category grid above the
     * list), so hiding it only redraws the rows.
     */
    public void setShowHeader(boolean showHeader) {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return shops == null ? 0 : shops.size();
    }

    static class ShopViewHolder extends RecyclerView.ViewHolder {
        final ImageView logo;
        final TextView name;
        final TextView desc;
        final TextView address;
        final TextView distance;

        ShopViewHolder(View itemView) {
            super(itemView);
            logo = (ImageView) itemView.findViewById(R.id.shop_logo);
            name = (TextView) itemView.findViewById(R.id.shop_name);
            desc = (TextView) itemView.findViewById(R.id.shop_desc);
            address = (TextView) itemView.findViewById(R.id.shop_address);
            distance = (TextView) itemView.findViewById(R.id.shop_distance);
        }
    }
}
