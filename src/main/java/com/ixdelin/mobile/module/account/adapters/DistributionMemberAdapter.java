/*
 * Adapts a list of distribution members to two-line rows. The group flag, fixed at construction,
 * decides whether the inviter is added to the second line.
 */
package com.ixdelin.mobile.module.account.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdelin.mobile.module.account.R;
import com.ixdelin.mobile.module.account.models.DistributionMember;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The distribution members, one row each: the name (or phone) and the day he joined; a group's rows
 * also name who brought him in.
 */
public class DistributionMemberAdapter extends BaseAdapter {
    private final Context context;
    private final List<DistributionMember> members;
    private final boolean group;
    /**
     * Day-only pattern, formatted in the device's default time zone.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public DistributionMemberAdapter(Context context, List<DistributionMember> members, boolean group) {
        this.context = context;
        this.members = members;
        this.group = group;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public DistributionMember getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when offered; otherwise the two-line layout is inflated.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        DistributionMember member = members.get(position);
        // A null or empty nickname falls back to the phone.
        String name = TextUtils.isEmpty(member.getNickName()) ? member.getPhone() : member.getNickName();
        // createdAt is taken as epoch milliseconds for Date.
        String joined = context.getString(R.string.maccount_distribution_joined, dateFormat.format(new Date(member.getCreatedAt())));
        // Outside group mode, or when the inviter name is empty, the line holds just the join day;
        // otherwise it reads the join day, " · ", then the inviter text.
        if (group && !TextUtils.isEmpty(member.getInviterName())) {
            joined = joined + " · " + context.getString(R.string.maccount_distribution_inviter, member.getInviterName());
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(name);
        ((TextView) view.findViewById(android.R.id.text2)).setText(joined);
        return view;
    }
}
