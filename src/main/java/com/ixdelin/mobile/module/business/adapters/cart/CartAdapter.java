/*
 * Edits the quantities of cart lines held in the caller's ProductData list. Each tap on plus or
 * minus goes through changeCount. That method either writes the new count to the CartManager
 * singleton or removes the line from both the manager and the list. It then redraws all rows and
 * calls the OnChangeListener, so the caller learns of the change.
 */
package com.ixdelin.mobile.module.business.adapters.cart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.utils.CartManager;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.tianma.yigou.R;

import java.util.List;

/**
 * The lines of a takeaway shop's cart sheet: title, line total and the count with minus and plus.
 * A change is saved in the cart at once; a line taken down to nothing leaves the cart.
 */
public class CartAdapter extends RecyclerView.Adapter<CartAdapter.Holder> {

    /**
     * Called after each count change or removal, once the rows have been redrawn.
     */
    public interface OnChangeListener {
        void onChange();
    }

    private final Context context;
    /**
     * Changed in place when a line is removed, so the caller's list loses that line too.
     */
    private final List<ProductData> products;
    private OnChangeListener onChangeListener;

    public CartAdapter(Context context, List<ProductData> products) {
        this.context = context;
        this.products = products;
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.mbusiness_item_waimai_cart, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        // The listeners capture this line's object, not its position, so a removal that shifts
        // positions still acts on the right line.
        final ProductData data = products.get(position);
        holder.title.setText(data.getTitle());
        // The line total is count × (unit price + additional fee); e.g. count 3, price 10.0 and
        // fee 0.5 give 31.5 before formatting.
        holder.price.setText(context.getString(R.string.product_price,
                DensityUtils.formatPrice(data.getCount() * (data.getPrice() + data.getAdditionalFee()))));
        holder.count.setText(String.valueOf(data.getCount()));
        holder.plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps by addNumber, at least 1: an addNumber of 0 adds 1, an addNumber of 6 adds
                // 6.
                changeCount(data, data.getCount() + Math.max(1, data.getAddNumber()));
            }
        });
        holder.minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps down by the same amount. A result below the minimum purchase (at least 1)
                // becomes 0 and removes the line, e.g. count 6, step 2 and minimum 5 give 4 < 5,
                // so 0.
                int count = data.getCount() - Math.max(1, data.getAddNumber());
                changeCount(data, count < Math.max(1, data.getMinBuyNumber()) ? 0 : count);
            }
        });
    }

    /**
     * A count of 0 or less removes the line from the cart and the list; any other count is stored
     * on the line and saved.
     */
    private void changeCount(ProductData data, int count) {
        if (count <= 0) {
            CartManager.getInstance(context).removeProduct(data);
            products.remove(data);
        } else {
            data.setCount(count);
            CartManager.getInstance(context).updateProduct(data);
        }
        // A full redraw, since a removal shifts the positions after it.
        notifyDataSetChanged();
        if (onChangeListener != null) {
            onChangeListener.onChange();
        }
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView price;
        final TextView count;
        final View minus;
        final View plus;

        Holder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            price = (TextView) itemView.findViewById(R.id.price);
            count = (TextView) itemView.findViewById(R.id.count);
            minus = itemView.findViewById(R.id.minus);
            plus = itemView.findViewById(R.id.plus);
        }
    }
}
