/*
 * Fills one row per product of a single order, reading the order's item list at bind time rather
 * than copying it, so the row count and contents follow whatever that list holds when the
 * RecyclerView asks. Each bound row fills five text views found once per holder and formats count
 * and price through string resources. It hides the remark line when the remark has no text, and
 * makes the whole row open the product's detail screen.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.models.Order;
import com.ixdelin.mobile.module.business.utils.PanicUtils;
import com.ixdelin.mobile.module.common.models.Item;
import com.ixdelin.mobile.module.common.utils.DensityUtils;

/**
 * The products of an order on its detail screen: title, spec, count, price and the member's
 * remark; a tapped product opens its detail.
 */
public class OrderItemAdapter extends RecyclerView.Adapter<OrderItemAdapter.ItemHolder> {
    private final Context context;
    private final Order order;

    public OrderItemAdapter(Context context, Order order) {
        this.context = context;
        this.order = order;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.mbusiness_item_order_product, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        // getItemCount reports zero rows for a null item list, so this get only runs when the list
        // exists.
        final Item item = order.getItems().get(position);
        holder.title.setText(item.getTitle());
        holder.attr.setText(item.getCustomAttrInfo());
        holder.count.setText(context.getString(R.string.activity_my_order_product_no, String.valueOf(item.getCount())));
        holder.price.setText(context.getString(R.string.activity_my_order_product_price, DensityUtils.formatPrice(item.getPrice())));
        // TextUtils.isEmpty treats both a null and an empty remark as absent, so the line
        // collapses with GONE and takes no space. The text is still set, so a recycled row never
        // keeps an older remark.
        holder.remark.setVisibility(TextUtils.isEmpty(item.getRemark()) ? View.GONE : View.VISIBLE);
        holder.remark.setText(item.getRemark());
        // The listener is replaced on every bind, so a recycled row always opens the product
        // captured for its current position; the numeric product id is passed on as a string.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PanicUtils.openProductDetail(context, String.valueOf(item.getProductId()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return order.getItems() == null ? 0 : order.getItems().size();
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView attr;
        final TextView count;
        final TextView price;
        final TextView remark;

        ItemHolder(View view) {
            super(view);
            title = view.findViewById(R.id.item_order_product_title);
            attr = view.findViewById(R.id.item_order_product_attr);
            count = view.findViewById(R.id.item_order_product_no);
            price = view.findViewById(R.id.item_order_product_price);
            remark = view.findViewById(R.id.item_order_remark);
        }
    }
}
