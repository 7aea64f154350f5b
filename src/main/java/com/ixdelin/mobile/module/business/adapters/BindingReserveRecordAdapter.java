/*
 * Binds reservation orders into BaseQuickAdapter rows: a status label, bill number, order time,
 * reserved time and, when present, the charge-off record. convert hands each item to bindOrder.
 * bindOrder first hides the cancel button and shows it again only for the statuses that allow
 * cancelling, so a recycled row never keeps a stale button. Timestamps use the "yyyy-MM-dd HH:mm"
 * pattern in the device's default time zone.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.text.TextUtils;

import androidx.annotation.LayoutRes;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.reverse.model.ReserveOrder;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BindingReserveRecordAdapter extends BaseQuickAdapter<ReserveOrder, BaseViewHolder> {
    public BindingReserveRecordAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, ReserveOrder reserveOrder) {
        bindOrder(baseViewHolder, reserveOrder);
    }

    protected void bindOrder(final BaseViewHolder holder, final ReserveOrder item) {

        // Reset to hidden before the switch, because each case below can only make the button
        // visible.
        holder.setGone(BusinessResource.ViewIds.btn_cancel,true);

        // paid orders can only be cancelled when the pay type is 1 or 2 and the payment went through
        String statusText = "";
        // A status code not listed here leaves the label empty and the button hidden. Status 1
        // always allows cancelling, and statuses 4 and 5 share the same reserved label.
        switch (item.getStatus()) {
            case 1:
                statusText = getContext().getString(BusinessResource.StringIds.activity_reserve_order_state_need_pay);
                holder.setGone(BusinessResource.ViewIds.btn_cancel,false);
                break;
            case 6:
                statusText = getContext().getString(BusinessResource.StringIds.activity_reserve_order_state_user_cancel_order);
                break;
            case 7:
                statusText = getContext().getString(BusinessResource.StringIds.activity_reserve_order_state_merchant_cancel_order);
                break;
            case 4:
                statusText = getContext().getString(BusinessResource.StringIds.activity_reserve_order_reserved);
                break;
            case 5:
                statusText = getContext().getString(BusinessResource.StringIds.activity_reserve_order_reserved);
                break;
            case 2:
                statusText = getContext().getString(BusinessResource.StringIds.activity_reserve_order_payed);
                if ((item.getImmutablePayType() == 1
                || item.getImmutablePayType() == 2) && item.isImmutablePayStatus()){
                    holder.setGone(BusinessResource.ViewIds.btn_cancel,false);
                }
                break;
            case 9:
                statusText = getContext().getString(BusinessResource.StringIds.activity_reserve_order_wait_for_assignment);
                if ((item.getImmutablePayType() == 1
                        || item.getImmutablePayType() == 2) && item.isImmutablePayStatus()){
                    holder.setGone(BusinessResource.ViewIds.btn_cancel,false);
                }
                break;
            case 10:
                statusText = getContext().getString(BusinessResource.StringIds.activity_reserve_order_assigned);
                if ((item.getImmutablePayType() == 1
                        || item.getImmutablePayType() == 2) && item.isImmutablePayStatus()){
                    holder.setGone(BusinessResource.ViewIds.btn_cancel,false);
                }
                break;
            case 17:
                statusText = getContext().getString(BusinessResource.StringIds.activity_reserve_order_wait_for_ensure);
                if ((item.getImmutablePayType() == 1
                        || item.getImmutablePayType() == 2) && item.isImmutablePayStatus()){
                    holder.setGone(BusinessResource.ViewIds.btn_cancel,false);
                }
                break;
        }
        holder.setText(BusinessResource.ViewIds.tv_reserve_status, statusText);
        holder.setText(BusinessResource.ViewIds.tv_order_num, item.getBillNum());
        // getCreatedAt, getExpireDate and the charge-off creation time are all passed to Date as
        // epoch milliseconds and formatted with this one pattern.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        holder.setText(BusinessResource.ViewIds.tv_order_time, sdf.format(new Date(item.getCreatedAt())));
        // Three cases apply. With no duration date, the reserved time falls back to the formatted
        // expire timestamp. A date without a time uses the model's own formatted date. Otherwise
        // date and time are joined with one space, so date D and time T give "D T", which fills
        // the same format string.
        if (TextUtils.isEmpty(item.getDurationDate())) {
            holder.setText(BusinessResource.ViewIds.tv_reserve_time, sdf.format(new Date(item.getExpireDate())));
        } else if(TextUtils.isEmpty(item.getDurationTime())) {
            holder.setText(BusinessResource.ViewIds.tv_reserve_time, String.format(getContext().getString(BusinessResource.StringIds.re_binding_reserve_order_time),item.getFormattedDurationDate(getContext())));
        }else {
            holder.setText(BusinessResource.ViewIds.tv_reserve_time, String.format(getContext().getString(BusinessResource.StringIds.re_binding_reserve_order_time),item.getDurationDate().concat(" ").concat(item.getDurationTime())));
        }

        // The charge-off area is shown or hidden explicitly in both branches, so a recycled row
        // does not keep the area of a previous order.
        if (item.getChargeOffLog() != null) {
            holder.setGone(BusinessResource.ViewIds.rl_binding_hexiao_area,false);
            // An empty user name skips setText, so the view keeps whatever text it already holds.
            if (!TextUtils.isEmpty(item.getChargeOffLog().getUserName())) {
                holder.setText(BusinessResource.ViewIds.tv_reserve_hexiao_name, item.getChargeOffLog().getUserName());
            }

            holder.setText(BusinessResource.ViewIds.tv_reserve_hexiao_time, sdf.format(new Date(item.getChargeOffLog().getCreatedAt())));
        } else {
            holder.setGone(BusinessResource.ViewIds.rl_binding_hexiao_area,true);
        }

    }
}
