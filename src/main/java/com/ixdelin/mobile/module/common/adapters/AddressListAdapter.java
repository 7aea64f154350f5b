/*
 * Lists addresses as rows showing name, phone and street. The stored default address gets a
 * rounded badge, and when selection is enabled an icon marks the chosen address. The default id is
 * read from UserManager at construction and re-read on every notifyDataSetChanged, so the badge
 * follows changes. Each row's edit button opens AddAddressActivity for result from the hosting
 * Activity. Only addresses are drawn, but the adapter counts as empty only when both that list and
 * otherAddresses are empty.
 */
package com.ixdelin.mobile.module.common.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.CommonResources.BoolRes;
import com.ixdelin.mobile.module.common.CommonResources.ColorRes;
import com.ixdelin.mobile.module.common.CommonResources.IdResources;
import com.ixdelin.mobile.module.common.CommonResources.LayoutResources;
import com.ixdelin.mobile.module.common.CommonResources.StringRes;
import com.ixdelin.mobile.module.common.activities.AddAddressActivity;
import com.ixdelin.mobile.module.common.models.Address;
import com.ixdelin.mobile.module.common.utils.RoundBackgroundSpan;
import com.ixdelin.mobile.module.common.utils.UserManager;

import java.io.Serializable;
import java.util.List;

/**
 * 地址adapter
 */
public class AddressListAdapter extends BaseAdapter {

    private Context context;
    private List<Address> addresses;
    /**
     * Consulted only by isEmpty; its items are not drawn here.
     */
    private List<Address> otherAddresses;
    private String defaultAddressId;
    /**
     * Forwarded to the edit screen as INTENT_KEY_SHOW_SAVE_AND_USE.
     */
    private boolean showSaveAndUse;

    private boolean showSelection;//是否显示选中图标

    /**
     * Id of the address to mark; null or empty marks none.
     */
    private String selectedAddressId;

    public AddressListAdapter(Context context, List<Address> addresses, List<Address> otherAddresses, boolean showSelection, String selectedAddressId) {
        this.context = context;
        this.addresses = addresses;
        this.otherAddresses = otherAddresses;
        defaultAddressId = UserManager.getInstance().getDefaultAddressId(context);
        this.showSelection = showSelection;
        this.selectedAddressId = selectedAddressId;
    }

    @Override
    public void notifyDataSetChanged() {
        // The default id is refreshed first so the redrawn rows badge the current default.
        defaultAddressId = UserManager.getInstance().getDefaultAddressId(context);
        super.notifyDataSetChanged();
    }

    public void setShowSaveAndUse(boolean showSaveAndUse) {
        this.showSaveAndUse = showSaveAndUse;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int i) {
        return addresses.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        AddressViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(LayoutResources.mcommon_item_address, viewGroup, false);
            holder = new AddressViewHolder();
            holder.selectedIcon = (ImageView) view.findViewById(IdResources.iv_selected);
            holder.nameView = (TextView) view.findViewById(IdResources.address_name);
            holder.telView = (TextView) view.findViewById(IdResources.address_tel);
            holder.streetView = (TextView) view.findViewById(IdResources.address_street);
            holder.editButton = (ImageView) view.findViewById(IdResources.address_edit);
            view.setTag(holder);
        } else {
            holder = (AddressViewHolder) view.getTag();
        }

        final Address address = addresses.get(position);
        holder.nameView.setText(address.getName());
        holder.telView.setText(address.getTel());
        // The plain street is set first, and the default branch reads it back to build the badged
        // version; this plain text also replaces any badge left on a recycled view.
        holder.streetView.setText(address.getDetailAddress());
        // The badge shows only for the default address, and only when the current_location_address
        // flag is false.
        if (address.getId().equals(defaultAddressId) && !context.getResources().getBoolean(BoolRes.current_location_address)) {
            String streetWithBadge = " ".concat(context.getString(StringRes.activity_address_default)).concat("   ").concat(holder.streetView.getText().toString());
            SpannableString spannableString = new SpannableString(streetWithBadge);
            // The text is a space, the default label, three spaces, then the street, so the first
            // space after index 0 ends the label. With a two-character label, badgeEnd is 4 and
            // the spans cover the leading space, the label and one space. A space inside the label
            // would end the badge early.
            int badgeEnd = streetWithBadge.indexOf(" ", 1) + 1;
            spannableString.setSpan(
                    new RoundBackgroundSpan(context, ColorRes.text_color_high_light),
                    0,
                    badgeEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(
                    new ForegroundColorSpan(context.getResources().getColor(ColorRes.white)),
                    0,
                    badgeEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The size 10 is in density-independent units because the second argument is true.
            spannableString.setSpan(
                    new AbsoluteSizeSpan(10, true),
                    0,
                    badgeEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            holder.streetView.setText(spannableString);
        }
        // The listener is rebound on every bind, so a recycled row edits the address at its
        // current position.
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The address must be Serializable to travel in the intent. The result returns to
                // the host Activity's onActivityResult with request code 11, and context must be
                // an Activity or the cast fails.
                Intent i = new Intent(context, AddAddressActivity.class);
                i.putExtra("intent_address_key", (Serializable) addresses.get(position));
                i.putExtra("INTENT_KEY_SHOW_SAVE_AND_USE", showSaveAndUse);
                ((Activity) context).startActivityForResult(i, 11);
            }
        });

        // VISIBLE marks the chosen row, INVISIBLE keeps the icon's space on other rows, and GONE
        // removes it entirely when selection is off.
        if (showSelection) {
            if (!TextUtils.isEmpty(selectedAddressId) && selectedAddressId.equals(address.getId())) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectedIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.selectedIcon.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public boolean isEmpty() {
        // If the main list is empty but other addresses exist, the adapter still counts as not
        // empty.
        return addresses.isEmpty() && otherAddresses.isEmpty();
    }

    static class AddressViewHolder {
        ImageView selectedIcon;
        TextView nameView;
        TextView telView;
        TextView streetView;
        ImageView editButton;
    }
}
