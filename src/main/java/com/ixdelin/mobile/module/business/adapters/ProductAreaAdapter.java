/*
 * Displays the products of one ProductArea, choosing the row layout from the area's show type:
 * small layout for 1, two-column layout for 2, big full-width layout for 3. Binding is delegated
 * to a ProductViewHelper that is rebuilt with this adapter's settings each time a holder is
 * created, and onBindViewHolder uses whichever helper was created last. The card styling is
 * applied to the three card views once, when the holder is created.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.models.ProductArea;
import com.ixdelin.mobile.module.business.utils.ProductViewHelper;
import com.ixdelin.mobile.module.common.utils.AppConfigUtil;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.models.Product;

import java.util.List;

public class ProductAreaAdapter extends RecyclerView.Adapter<ProductViewHelper.ProductViewHolder> {

    /**
     * Taken from productArea once, in the constructor; size and contents are read from this
     * reference afterwards.
     */
    private List<Product> products;
    private ProductArea productArea;
    private ProductViewHelper productRenderer;
    private Context context;
    private boolean showDetails;
    private boolean showSubtitle;
    /**
     * Read only in onCreateViewHolder, so it must be set before holders are created; holders that
     * already exist keep their earlier card style.
     */
    private boolean cardsHidden;
    /**
     * Handed to the helper after each creation: 100 for type 1, 160 for type 2, MATCH_PARENT for
     * type 3.
     */
    private int itemWidth;

    public ProductAreaAdapter(ProductArea productArea, boolean showDetails, boolean showSubtitle) {
        this.productArea = productArea;
        this.products = this.productArea.getProducts();
        this.showDetails = showDetails;
        this.showSubtitle = showSubtitle;
    }

    public void setCardsHidden(boolean cardsHidden) {
        this.cardsHidden = cardsHidden;
    }

    @Override
    public ProductViewHelper.ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        // A new helper replaces the previous one on every creation; since its settings all come
        // from fields that stay the same, each replacement is configured identically.
        productRenderer = new ProductViewHelper(context, this, showDetails);
        productRenderer.setShowSubtitle(showSubtitle);
        View itemview = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Only show types 1, 2 and 3 inflate a layout; any other value leaves itemview null and
        // itemWidth unchanged.
        switch (productArea.getShowType()) {
            case 1:
                itemview = inflater.inflate(com.ixdelin.mobile.module.business.R.layout.mbusiness_item_product_small_one, parent, false);
                itemWidth = 100;
                productRenderer.setShowType(1);
                break;
            case 2:
                itemview = inflater.inflate(com.ixdelin.mobile.module.business.R.layout.mbusiness_item_product_two, parent, false);
                // For these two recommend areas the item is fixed at 160 dp converted to pixels,
                // for example 320 px at density 2.
                if ("home_area_panic".equals(productArea.getRecommendArea())
                        || "home_area_group".equals(productArea.getRecommendArea())) {
                    itemview.getLayoutParams().width = DensityUtils.dpToPx(context, 160);
                }
                itemWidth = 160;
                productRenderer.setShowType(2);
                break;
            case 3:
                itemview = inflater.inflate(com.ixdelin.mobile.module.business.R.layout.mbusiness_item_product_big_one, parent, false);
                itemWidth = ViewGroup.LayoutParams.MATCH_PARENT;
                productRenderer.setLargeLayout(true);
                productRenderer.setFullWidth(true);
                productRenderer.setShowType(3);
                break;
        }

        // All three card ids are looked up in whichever layout was inflated, and AppConfigUtil
        // receives whatever findViewById returns for each.
        if (itemview != null) {
            if (cardsHidden) {
                AppConfigUtil.hideCardStyle(itemview.findViewById(com.ixdelin.mobile.module.business.R.id.card_view));
                AppConfigUtil.hideCardStyle(itemview.findViewById(com.ixdelin.mobile.module.business.R.id.card_view_1));
                AppConfigUtil.hideCardStyle(itemview.findViewById(com.ixdelin.mobile.module.business.R.id.card_view_2));
            } else {
                AppConfigUtil.showCardStyle(itemview.findViewById(com.ixdelin.mobile.module.business.R.id.card_view));
                AppConfigUtil.showCardStyle(itemview.findViewById(com.ixdelin.mobile.module.business.R.id.card_view_1));
                AppConfigUtil.showCardStyle(itemview.findViewById(com.ixdelin.mobile.module.business.R.id.card_view_2));
            }
        }
        productRenderer.setItemWidth(itemWidth);
        return new ProductViewHelper.ProductViewHolder(itemview);
    }

    @Override
    public void onBindViewHolder(ProductViewHelper.ProductViewHolder holder, int position) {
        // The position is passed along with the product so the helper can use it as well.
        productRenderer.bind(holder, products.get(position), position);
    }

    @Override
    public int getItemCount() {
        // Counts the list captured at construction, so a later change to the area's product list
        // reference is not seen here.
        return products.size();
    }
}
