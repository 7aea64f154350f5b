package com.ixdelin.mobile.module.business.utils;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;

import java.util.List;
import java.util.Locale;

/**
 * Binds one product row (cover, title, subtitle, price, original price, sales) for the product
 * adapters, and opens the product detail when the row is tapped. The show type (1 small row,
 * 2 two-column card, 3 big card) and the item width set how large the cover is loaded.
 */
public class ProductViewHelper {

    private final Context context;
    private final RecyclerView.Adapter adapter;
    private boolean showDetails = true;
    private boolean showSubtitle = true;
    private boolean largeLayout;
    private boolean fullWidth;
    private int spacing;
    private int showType = 1;
    private int itemWidth = 100;

    public ProductViewHelper(Context context, RecyclerView.Adapter adapter, int spacing) {
        this.context = context;
        this.adapter = adapter;
        this.spacing = spacing;
    }

    public ProductViewHelper(Context context, RecyclerView.Adapter adapter, boolean showDetails) {
        this(context, adapter, 0);
        this.showDetails = showDetails;
    }

    public void setShowSubtitle(boolean showSubtitle) {
        this.showSubtitle = showSubtitle;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setLayoutType(int layoutType) {
        setShowType(layoutType);
    }

    public void setLayoutStyle(int layoutStyle) {
        setShowType(layoutStyle);
    }

    public void setLargeLayout(boolean largeLayout) {
        this.largeLayout = largeLayout;
    }

    public void setBigImage(boolean bigImage) {
        setLargeLayout(bigImage);
    }

    public void setFullWidth(boolean fullWidth) {
        this.fullWidth = fullWidth;
    }

    /** The width of a row in dp; MATCH_PARENT (-1) for the screen width. */
    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setPicSize(int picSize) {
        setItemWidth(picSize);
    }

    public void setImageSize(int imageSize) {
        setItemWidth(imageSize);
    }

    public void bind(ProductViewHolder holder, Product product, int position) {
        bind(holder, product, showDetails, position);
    }

    public void bindProduct(ProductViewHolder holder, Product product, int position) {
        bind(holder, product, position);
    }

    public void bindGridProduct(ProductViewHolder holder, Product product) {
        bind(holder, product, holder.getAdapterPosition());
    }

    public void bind(ProductViewHolder holder, final Product product, boolean showDetails, int position) {
        if (holder.name != null) {
            holder.name.setText(product.getTitle());
        }
        if (holder.subtitle != null) {
            holder.subtitle.setText(product.getIntro());
            holder.subtitle.setVisibility(showSubtitle && product.getIntro() != null ? View.VISIBLE : View.GONE);
        }
        // While its flash sale runs, a product shows the sale price, with its regular price as the original.
        boolean panic = PanicUtils.isPanicBuy(product);
        long price = panic ? product.getPanicPrice() : product.getPrice();
        long originalPrice = panic ? product.getPrice() : product.getOriginalPrice();
        if (holder.price != null) {
            holder.price.setText(formatPrice(price));
        }
        if (holder.originalPrice != null) {
            boolean discounted = showDetails && originalPrice > price;
            holder.originalPrice.setText(formatPrice(originalPrice));
            holder.originalPrice.setPaintFlags(holder.originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.originalPrice.setVisibility(discounted ? View.VISIBLE : View.GONE);
        }
        if (holder.sales != null) {
            holder.sales.setText(context.getString(R.string.product_sale_count, product.getSaleCount()));
            holder.sales.setVisibility(showDetails ? View.VISIBLE : View.GONE);
        }
        if (holder.image != null) {
            String cover = product.getCoverIcon();
            List<String> icons = product.getIcons();
            if (cover == null && icons != null && !icons.isEmpty()) {
                cover = icons.get(0);
            }
            // A full-width or big cover is loaded at 360 dp, the width of a phone screen.
            int size = fullWidth || largeLayout || itemWidth == ViewGroup.LayoutParams.MATCH_PARENT ? 360 : itemWidth;
            Glide.with(context).load(ImageUrlUtils.getResizedUrl(context, cover, size, size)).into(holder.image);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PanicUtils.openProductDetail(v.getContext(), product.getId());
            }
        });
    }

    /** A price in cents as yuan with two decimals. */
    public static String formatPrice(long cents) {
        return String.format(Locale.US, "¥%.2f", cents / 100.0);
    }

    /** The views of a product row; a layout leaves out the ones it does not show. */
    public static class ProductViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView name;
        public TextView subtitle;
        public TextView price;
        public TextView originalPrice;
        public TextView sales;
        /** The whole row or cell. */
        public View rootView;

        public ProductViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            image = (ImageView) itemView.findViewById(R.id.product_image);
            name = (TextView) itemView.findViewById(R.id.product_name);
            subtitle = (TextView) itemView.findViewById(R.id.product_subtitle);
            price = (TextView) itemView.findViewById(R.id.product_price);
            originalPrice = (TextView) itemView.findViewById(R.id.product_original_price);
            sales = (TextView) itemView.findViewById(R.id.product_sales);
        }
    }
}
