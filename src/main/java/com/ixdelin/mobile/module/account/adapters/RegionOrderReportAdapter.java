/*
 * Shows the agent's region orders in the platform's two-line list row. getView takes the report at
 * the row's position. It puts the bill number and shop title, two spaces apart, on the first line,
 * and the string resource filled with the formatted paid price and income on the second. The
 * caller's list is kept as given, so count and rows follow it.
 */
package com.ixdelin.mobile.module.account.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdelin.mobile.module.account.R;
import com.ixdelin.mobile.module.account.models.RegionOrderReport;
import com.ixdelin.mobile.module.common.utils.DensityUtils;

import java.util.List;

/**
 * The orders of the agent's region, one row each: bill number and shop, then what was paid and the
 * agent's income from it.
 */
public class RegionOrderReportAdapter extends BaseAdapter {
    private final Context context;
    private final List<RegionOrderReport> reports;

    public RegionOrderReportAdapter(Context context, List<RegionOrderReport> reports) {
        this.context = context;
        this.reports = reports;
    }

    @Override
    public int getCount() {
        return reports.size();
    }

    @Override
    public RegionOrderReport getItem(int position) {
        return reports.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has this layout, so only a missing one is inflated; attachToRoot
        // false leaves adding it to the list.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        RegionOrderReport report = reports.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(report.getBillNum() + "  " + report.getMallTitle());
        ((TextView) view.findViewById(android.R.id.text2)).setText(context.getString(R.string.maccount_region_order_income,
                DensityUtils.formatPrice(report.getPayPrice()), DensityUtils.formatPrice(report.getIncome())));
        return view;
    }
}
