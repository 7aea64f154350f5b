package com.ixdelin.mobile.module.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.common.models.ShoppingCard;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.tianma.yigou.R;

import java.util.List;

/**
 * The member's gift cards for an order, one row each with name and what is left on it; cards
 * that can pay for the order (use status 1) can be ticked.
 */
public class ShoppingCardAdapter extends RecyclerView.Adapter<ShoppingCardAdapter.Holder> {
    private final Context context;
    private final List<ShoppingCard> cards;

    /**
     * owner is the order, or the amount to pay, the list was loaded for; rows do not show it.
     */
    public ShoppingCardAdapter(Context context, List<ShoppingCard> cards, long owner) {
        this.context = context;
        this.cards = cards;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.mbusiness_item_order_voucher, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final ShoppingCard card = cards.get(position);
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setText(context.getString(R.string.shopping_card_row, card.getName(), DensityUtils.formatPrice(card.getBalance())));
        holder.check.setEnabled(card.getUseStatus() == 1);
        holder.check.setChecked(card.isSelect());
        holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                card.setSelect(checked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final CheckBox check;

        Holder(View itemView) {
            super(itemView);
            check = (CheckBox) itemView;
        }
    }
}
