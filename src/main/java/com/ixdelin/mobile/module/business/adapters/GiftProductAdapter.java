/*
 * Lists the products of one gift group, the group being picked by the position index into the
 * shared gifts list, and lets the user check or uncheck them. A product starts checked if its own
 * flag is set or if it matches the initial selection list by id and condition amount. Checking is
 * refused with a toast when the group's condition amount exceeds maxAmount. An accepted check
 * unchecks every product of all other groups, and each accepted change is reported to the
 * listener, which the parent uses to rebind all groups. A negative maxAmount turns selection off.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.activities.ProductDetailActivity;
import com.ixdelin.mobile.module.business.models.Gift;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import java.util.List;

public class GiftProductAdapter extends RecyclerView.Adapter<GiftProductAdapter.GiftProductViewHolder> {

    private Context context;
    private int maxAmount;
    /**
     * Index of this adapter's group within gifts, not a row position; onBindViewHolder's parameter
     * and the loop below shadow it, so those places use GiftProductAdapter.this.position.
     */
    private int position;
    /**
     * The initial selection, compared by matchesCheckedProduct; it may be null or empty, and then
     * nothing is pre-checked from it.
     */
    private List<Gift.GiftProduct> giftProducts;
    private List<Gift> gifts;
    /**
     * Shown as the checkbox button when a product is checked.
     */
    private Drawable selectedDrawable;
    private GiftProductAdapter.OnSelectionChangedListener listener;

    public GiftProductAdapter(Context context, int position, List<Gift.GiftProduct> giftProducts, int maxAmount, List<Gift> gifts, GiftProductAdapter.OnSelectionChangedListener listener) {
        this.context = context;
        this.listener = listener;
        this.position = position;
        this.gifts = gifts;
        this.giftProducts = giftProducts;
        this.maxAmount = maxAmount;
        selectedDrawable = context.getResources().getDrawable(com.ixdelin.mobile.module.business.R.drawable.ic_pay_selected);
        // mutate() gives this drawable its own state, so the color filter does not tint other
        // drawables loaded from the same resource.
        selectedDrawable.mutate();
        selectedDrawable.setColorFilter(context.getResources().getColor(com.ixdelin.mobile.module.business.R.color.text_color_high_light), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public GiftProductAdapter.GiftProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemview = LayoutInflater.from(context).inflate(com.ixdelin.mobile.module.business.R.layout.mbusiness_item_product_gift, parent, false);
        return new GiftProductAdapter.GiftProductViewHolder(itemview);
    }

    @Override
    public void onBindViewHolder(final GiftProductAdapter.GiftProductViewHolder holder, int position) {
        // The group's condition amount is copied onto the product, so that the product can later
        // be compared against the condition amounts in the initial selection.
        final Gift.GiftProduct giftProduct = gifts.get(this.position).getGiftProducts().get(position);
        giftProduct.setConditionsAmount(gifts.get(this.position).getConditionsAmount());
        ImageLoader2.with(context)
                .load(ImageUrlUtils.getThumbnailUrl(context, giftProduct.getProductCoverIcon(), 86, 86))
                .centerCrop(true)
                .placeholder(com.ixdelin.mobile.module.business.R.drawable.def_item)
                .into(holder.productImage);
        holder.productTitle.setText(giftProduct.getProductTitle());
        holder.productAttr.setText(giftProduct.getProductSpecDesc());
        // Every gift is shown at price 0 and quantity x1.
        holder.productPrice.setText(String.format(context.getString(com.ixdelin.mobile.module.business.R.string.product_price), DensityUtils.formatPrice(0L)));
        DensityUtils.applyPriceTextStyle(holder.productPrice);
        holder.productNumber.setText(String.valueOf("x1"));
        // A negative maxAmount removes the checkbox button and wires no listener, so nothing in
        // the list can be selected.
        if (maxAmount < 0) {
            holder.checkBox.setButtonDrawable(null);
        } else {
            holder.checkBox.setTag(position);
            // The old listener is removed first, so that setChecked below, which applies this
            // product's state to a possibly recycled view, does not fire a listener that belonged
            // to the previous product.
            holder.checkBox.setOnCheckedChangeListener(null);
            // Products already checked stay checked; only unchecked ones consult the initial list,
            // and once the parent has set that list to null this always ends unchecked.
            if (!giftProduct.isChecked()) {
                if (matchesCheckedProduct(giftProduct, gifts.get(this.position).getConditionsAmount())) {
                    giftProduct.setChecked(true);
                } else {
                    giftProduct.setChecked(false);
                }
            }
            holder.checkBox.setChecked(giftProduct.isChecked());
            if (giftProduct.isChecked()) {
                holder.checkBox.setButtonDrawable(selectedDrawable);
            } else {
                holder.checkBox.setButtonDrawable(com.ixdelin.mobile.module.business.R.drawable.ic_pay_normal);
            }
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Example: a group with condition amount 5000 and maxAmount 3000 is refused.
                    // The listener is detached while the box is reset, so the reset does not
                    // re-enter this method, and then reattached through this.
                    if (isChecked && gifts.get(GiftProductAdapter.this.position).getConditionsAmount() > maxAmount) {
                        ToastUtils2.show(context.getApplicationContext(), com.ixdelin.mobile.module.business.R.string.active_gift_toast_can_not_fetch);
                        buttonView.setOnCheckedChangeListener(null);
                        buttonView.setChecked(false);
                        buttonView.setOnCheckedChangeListener(this);
                        return;
                    }

                    // Stored on the model so that rebinds and the parent's rebuilt adapters show
                    // the same state.
                    giftProduct.setChecked(isChecked);
                    if (isChecked) {
                        holder.checkBox.setButtonDrawable(selectedDrawable);
                    } else {
                        holder.checkBox.setButtonDrawable(com.ixdelin.mobile.module.business.R.drawable.ic_pay_normal);
                    }
                    // Selecting a product here clears the selections of all other gift groups
                    if (isChecked) {
                        // Only other groups are cleared, so several products in this same group
                        // can remain checked together.
                        for (int position = 0; position < gifts.size(); ++position) {
                            if (position != GiftProductAdapter.this.position) {
                                for (Gift.GiftProduct giftProduct : gifts.get(position).getGiftProducts()) {
                                    giftProduct.setChecked(false);
                                }
                            }
                        }
                    }

                    // Fired only for accepted changes; the refused case above returns before
                    // reaching this call.
                    if (listener != null) {
                        listener.onSelectionChanged();
                    }
                }
            });
        }
        // Tapping anywhere on the row opens that gift product's detail screen by its product id.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ProductDetailActivity.class);
                intent.putExtra("id", giftProduct.getProductId());
                context.startActivity(intent);
            }
        });
    }

    // Whether the product is among the previously checked ones for the same condition amount
    private boolean matchesCheckedProduct(Gift.GiftProduct giftProduct, int conditionsAmount) {
        // A null or empty initial list means no product starts out pre-checked.
        if (giftProducts == null || giftProducts.size() == 0) {
            return false;
        }

        for (Gift.GiftProduct product : giftProducts) {
            // Both the id and the condition amount must agree; for example, a product saved under
            // a condition amount of 2000 does not match the same id shown in a group with 5000.
            if (product.getId() == giftProduct.getId() && product.getConditionsAmount() == conditionsAmount) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int getItemCount() {
        // Reads the size from the shared gifts list each time, so this adapter holds no copy of
        // the group's products.
        return gifts.get(position).getGiftProducts().size();
    }

    /**
     * Called after a user's accepted check or uncheck; GiftGroupAdapter relies on it to clear the
     * initial selection and refresh all groups.
     */
    public interface OnSelectionChangedListener {
        void onSelectionChanged();
    }

    public static class GiftProductViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        ImageView productImage;
        TextView productTitle;
        TextView productPrice;
        TextView productNumber;
        TextView productAttr;
        View itemView;

        public GiftProductViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            checkBox = (CheckBox) itemView.findViewById(com.ixdelin.mobile.module.business.R.id.checkbox);
            productImage = (ImageView) itemView.findViewById(com.ixdelin.mobile.module.business.R.id.product_image);
            productTitle = (TextView) itemView.findViewById(com.ixdelin.mobile.module.business.R.id.product_title);
            productPrice = (TextView) itemView.findViewById(com.ixdelin.mobile.module.business.R.id.product_price);
            productNumber = (TextView) itemView.findViewById(com.ixdelin.mobile.module.business.R.id.product_number);
            productAttr = (TextView) itemView.findViewById(com.ixdelin.mobile.module.business.R.id.product_attr);
        }
    }
}
