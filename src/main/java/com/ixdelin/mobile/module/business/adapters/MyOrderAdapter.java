/*
 * Fills the order list, optionally preceded by one row with the pre-sale count. The offset() value
 * shifts every order position past that row, and each order row is built from the order's status
 * code. stateText picks the state label and actions picks up to three {label, operation} pairs
 * that fill the row's buttons. A button passes the order's index in the orders list and its
 * operation code to the OrderActionListener. showPresellCount does not refresh the list, so the
 * caller must notify after it.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.models.Order;
import com.ixdelin.mobile.module.business.utils.OrderActionListener;
import com.ixdelin.mobile.module.common.models.Item;
import com.ixdelin.mobile.module.common.utils.DensityUtils;

import java.util.List;

/**
 * Rows of the order list: shop, state, products, total and the actions the order's status allows.
 * A tapped action goes to the OrderActionListener with its operation code; a tapped row opens the
 * order detail. With showPresellCount on, a first row leads to the pre-sale order list.
 */
public class MyOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type of the pre-sale row; order rows use 0.
     */
    private static final int TYPE_PRESELL = 1;
    private final Context context;
    private final List<Order> orders;
    private OrderActionListener listener;
    private boolean showPresell;
    private int presellCount;

    public MyOrderAdapter(Context context, List<Order> orders) {
        this.context = context;
        this.orders = orders;
    }

    public void setOrderActionListener(OrderActionListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the values; the caller must call a notify method for the change to show.
     */
    public void showPresellCount(boolean show, int count) {
        showPresell = show;
        presellCount = count;
    }

    /**
     * The row count and every order index depend on this value, so it must not change between a
     * count and a bind without a notify.
     */
    private int offset() {
        return showPresell ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return orders.size() + offset();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be the pre-sale row, and only while it is shown.
        return position < offset() ? TYPE_PRESELL : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_PRESELL) {
            // The row is built in code, and setPadding takes raw pixels, so the padding is 24 px
            // on every screen density.
            TextView view = new TextView(context);
            view.setPadding(24, 24, 24, 24);
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return new OrderHolder(LayoutInflater.from(context).inflate(R.layout.mbusiness_item_my_order, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any holder that is not an OrderHolder is the pre-sale row.
        if (!(holder instanceof OrderHolder)) {
            ((TextView) holder.itemView).setText(context.getString(R.string.morder_presell_count, presellCount));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity is named by a class-name string, so a rename there is not
                    // caught at compile time.
                    context.startActivity(new Intent().setClassName(context,
                            "com.ixdelin.mobile.module.business.activities.PreSellOrderListActivity"));
                }
            });
            return;
        }
        // With the pre-sale row shown, position 3 gives index 2. That index, not the adapter
        // position, is what the action listener receives.
        final int index = position - offset();
        final Order order = orders.get(index);
        OrderHolder row = (OrderHolder) holder;
        row.shop.setText(order.getMallTitle());
        row.state.setText(stateText(order));
        StringBuilder products = new StringBuilder();
        if (order.getItems() != null) {
            for (Item item : order.getItems()) {
                // Lines are joined with a newline between items but not before the first, and a
                // null item list leaves the text empty.
                if (products.length() > 0) {
                    products.append('\n');
                }
                products.append(item.getTitle()).append(" x").append(item.getCount());
            }
        }
        row.products.setText(products);
        row.total.setText(context.getString(R.string.activity_my_order_total, DensityUtils.formatPrice(order.getPayPrice())));
        // Each pair is {string resource, operation code}. Buttons beyond the number of pairs are
        // hidden, so status 1 fills the first button with cancel (2), the second with pay (1) and
        // hides the third.
        int[][] actions = actions(order);
        for (int i = 0; i < row.actions.length; i++) {
            TextView button = row.actions[i];
            if (i < actions.length) {
                // The code is captured per bind, and the click listener is replaced on every bind,
                // so a recycled button never keeps an older order's operation.
                final int operation = actions[i][1];
                button.setVisibility(View.VISIBLE);
                button.setText(actions[i][0]);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener set, a tap on an action does nothing.
                        if (listener != null) {
                            listener.handleAction(index, operation);
                        }
                    }
                });
            } else {
                button.setVisibility(View.GONE);
            }
        }
        row.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen is also started by class name, with the order id under "id".
                Intent intent = new Intent().setClassName(context,
                        "com.ixdelin.mobile.module.business.activities.OrderDetailActivity");
                intent.putExtra("id", order.getId());
                context.startActivity(intent);
            }
        });
    }

    /**
     * Returns a string resource id. Status 1 shows the deposit label when the presell type is 2,
     * and any status not listed falls to the default label.
     */
    private int stateText(Order order) {
        switch (order.getOrderStatus()) {
            case 1:
                return order.getPresellType() == 2 ? R.string.morder_activity_my_order_state_need_pay_deposit
                        : R.string.activity_my_order_state_need_pay;
            case 18:
                return R.string.morder_activity_my_order_state_need_pay_rest;
            case 3:
            case 11:
            case 14:
            case 16:
            case 21:
                return R.string.activity_my_order_state_delivered;
            case 4:
            case 5:
            case 12:
                return R.string.activity_my_order_state_done;
            case 6:
                return R.string.morder_activity_my_order_state_canceled_self;
            case 7:
            case 9:
                return R.string.morder_activity_my_order_state_canceled;
            case 8:
                return R.string.morder_activity_my_order_state_wait_group;
            default:
                return R.string.activity_my_order_state_deliver;
        }
    }

    /** {text, operation} of each action button, in display order. */
    private int[][] actions(Order order) {
        // Operations are paired with the label shown for them, for example 2 with
        // morder_cancel_order and 10 with a pay label for status 18. At most three pairs are ever
        // returned, matching the three buttons.
        switch (order.getOrderStatus()) {
            case 1:
                return new int[][]{{R.string.morder_cancel_order, 2}, {R.string.morder_pay_order, 1}};
            case 18:
                return new int[][]{{R.string.morder_pay_order, 10}};
            case 3:
            case 16:
                return new int[][]{{R.string.morder_see_express, 8}, {R.string.morder_received_confirm, 5}};
            case 11:
                return new int[][]{{R.string.morder_received_confirm, 5}};
            case 4:
                // The review button, operation 3, is added only when this integer resource is 1,
                // and it is the only case that uses all three buttons.
                if (context.getResources().getInteger(R.integer.business_order_is_comment_available) == 1) {
                    return new int[][]{{R.string.morder_delete_order, 0}, {R.string.morder_buy_again, 4}, {R.string.morder_review_order, 3}};
                }
                return new int[][]{{R.string.morder_delete_order, 0}, {R.string.morder_buy_again, 4}};
            case 5:
            case 6:
            case 7:
            case 9:
            case 12:
                return new int[][]{{R.string.morder_delete_order, 0}, {R.string.morder_buy_again, 4}};
            case 8:
                return new int[][]{{R.string.morder_group_detail, 6}, {R.string.morder_group_invite, 7}};
            default:
                // Any status not listed above, for example 2, offers only buy again.
                return new int[][]{{R.string.morder_buy_again, 4}};
        }
    }

    static class OrderHolder extends RecyclerView.ViewHolder {
        final TextView shop;
        final TextView state;
        final TextView products;
        final TextView total;
        final TextView[] actions;

        OrderHolder(View view) {
            super(view);
            shop = view.findViewById(R.id.order_shop_name);
            state = view.findViewById(R.id.order_state);
            products = view.findViewById(R.id.order_products);
            total = view.findViewById(R.id.order_total);
            // These three buttons cap the number of actions a row can show.
            actions = new TextView[]{view.findViewById(R.id.order_action_1), view.findViewById(R.id.order_action_2),
                    view.findViewById(R.id.order_action_3)};
        }
    }
}
