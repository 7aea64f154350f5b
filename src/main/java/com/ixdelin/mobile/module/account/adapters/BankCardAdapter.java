/*
 * Adapts a caller-owned list of bank cards to two-line rows, reusing a recycled row when the list
 * view offers one.
 */
package com.ixdelin.mobile.module.account.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdelin.mobile.module.account.models.BankCardInfo;

import java.util.List;

/**
 * The member's bank cards, one row each: the bank and the card's last four digits, then the holder.
 */
public class BankCardAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Kept by reference, so changes the owner makes show after notifyDataSetChanged.
     */
    private final List<BankCardInfo> cards;

    public BankCardAdapter(Context context, List<BankCardInfo> cards) {
        this.context = context;
        this.cards = cards;
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public BankCardInfo getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with a card when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating only when convertView is null keeps scrolling from building a new row per
        // item.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        BankCardInfo card = cards.get(position);
        String no = card.getBankcard() == null ? "" : card.getBankcard();
        ((TextView) view.findViewById(android.R.id.text1)).setText(card.getBankName() + " *" + no.substring(Math.max(0, no.length() - 4)));
        ((TextView) view.findViewById(android.R.id.text2)).setText(card.getName());
        return view;
    }
}
