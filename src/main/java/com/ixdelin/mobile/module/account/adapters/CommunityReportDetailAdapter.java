/*
 * Binds each CommunityOrderReport row: buyer nickname and icon, income, bill amount and creation
 * time. The time is labelled today when its local calendar day matches currentTime's day, and
 * yesterday when it is the day before. Otherwise it is shown as a full date and time. currentTime
 * is taken when the adapter is built, and setCurrentTime replaces it.
 */
package com.ixdelin.mobile.module.account.adapters;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixdelin.mobile.module.account.R;
import com.ixdelin.mobile.module.account.models.CommunityOrderReport;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class CommunityReportDetailAdapter extends BaseQuickAdapter<CommunityOrderReport, BaseViewHolder> {

    /**
     * Used for rows older than yesterday; like the other two formats it uses the default locale
     * and time zone.
     */
    private SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Reference instant for the today and yesterday test; fixed at construction unless
     * setCurrentTime changes it.
     */
    private long currentTime = System.currentTimeMillis();
    private SimpleDateFormat timeOfDayFormat = new SimpleDateFormat("HH:mm");
    /**
     * Same pattern as timeOfDayFormat; only the label prefix tells a yesterday row apart.
     */
    private SimpleDateFormat yesterdayTimeFormat = new SimpleDateFormat("HH:mm");

    @Override
    protected void convert(BaseViewHolder helper, CommunityOrderReport item) {
        bindItem(helper, item);
    }

    public CommunityReportDetailAdapter(int layoutResId) {
        super(layoutResId);
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    /**
     * The zone offset is looked up for the given instant, so daylight-saving shifts apply per
     * timestamp; the result is only compared for equality or a difference of one.
     */
    private static long localDay(long millis) {
        return (millis + TimeZone.getDefault().getOffset(millis)) / 86400000;
    }

    protected void bindItem(BaseViewHolder holder, CommunityOrderReport item) {
        holder.setText(R.id.name, item.getNickName());
        holder.setText(R.id.get, DensityUtils.stylePrice(getContext(), String.format(getContext().getString(R.string.favor_item_product_price),
                DensityUtils.formatPrice(item.getIncome()))));
        // The bill amount gets the same price formatting as income and is appended to the order
        // price label.
        holder.setText(R.id.price, getContext().getString(R.string.activity_community_report_item_order_price).concat(DensityUtils.stylePrice(getContext(),
                String.format(getContext().getString(R.string.favor_item_product_price), DensityUtils.formatPrice(item.getBillMoney())))));
        // icon
        ImageLoader2.with(getContext()).load(ImageUrlUtils.getResizedUrl(getContext(), item.getIcon(), 32, 32)).circle().placeholder(R.drawable.ic_user).animate(true).error(R.drawable.ic_user).into((ImageView) holder.getView(R.id.icon));
        // localDay gives whole days since the epoch in the default time zone, so the day changes at
        // local midnight. The hour and minute shown use the default time zone. Example in UTC: createdAt
        // 172800000 is day 2, and currentTime 259200000 is day 3, so the row shows yesterday.
        if (localDay(item.getCreatedAt()) == localDay(currentTime)) {
            holder.setText(R.id.time, getContext().getString(R.string.activity_distribute_time_today).concat(" ").concat(timeOfDayFormat.format(new Date(item.getCreatedAt()))));
        } else if (localDay(item.getCreatedAt()) == localDay(currentTime) - 1) {
            holder.setText(R.id.time, getContext().getString(R.string.activity_distribute_time_yesterday).concat(" ").concat(yesterdayTimeFormat.format(new Date(item.getCreatedAt()))));
        } else {
            holder.setText(R.id.time, fullDateFormat.format(new Date(item.getCreatedAt())));
        }
    }

}
