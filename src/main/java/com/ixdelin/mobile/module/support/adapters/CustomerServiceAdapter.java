/*
 * Lists customer-service agents in a RecyclerView, with an optional hotline row first. When
 * hotline is non-empty, position 0 is the hotline row and position p maps to
 * customerServices[p-1]. All rows share one layout, and binding toggles child visibility, so each
 * branch resets the views it uses because holders are recycled between the two row kinds. Tapping
 * an agent row opens ChatActivity with a Member built from the agent plus the mall id, and the
 * call button opens the dialer.
 */
package com.ixdelin.mobile.module.support.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.common.utils.ImageLoader;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.TextViewUtils;
import com.ixdelin.mobile.module.support.R;
import com.ixdelin.mobile.module.support.activities.ChatActivity;
import com.ixdelin.mobile.module.support.models.CustomerService;
import com.ixdelin.mobile.module.support.models.Member;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CustomerServiceAdapter extends RecyclerView.Adapter {

    private String mallId;
    private List<CustomerService> customerServices;
    private Context context;
    private String hotline;

    public CustomerServiceAdapter(Context context, String hotline, List<CustomerService> customerServices, String mallId) {
        this.context = context;
        this.customerServices = customerServices;
        this.mallId = mallId;
        this.hotline = hotline;
    }

    /**
     * Changes the row count and the index mapping, but the adapter does not notify itself, so the
     * caller must refresh the list.
     */
    public void setHotline(String hotline) {
        this.hotline = hotline;
    }

    /**
     * Read when a row is tapped, so a new value affects later taps without rebinding.
     */
    public void setMallId(String mallId) {
        this.mallId = mallId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemView((CommuItemHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // Example: 3 agents with a hotline give 4 rows, and with an empty or null hotline they
        // give 3.
        return TextUtils.isEmpty(hotline) ? customerServices.size() : customerServices.size() + 1;
    }

    public CommuItemHolder createItemViewHolder(final ViewGroup parent, int viewType) {
        final View rootView = LayoutInflater.from(context).inflate(R.layout.msupport_item_commu, parent, false);
        return new CommuItemHolder(rootView);
    }

    public void bindItemView(CommuItemHolder holder, int position) {
        // The hotline row exists only when hotline is non-empty, matching the extra count in
        // getItemCount.
        if (position == 0 && !TextUtils.isEmpty(hotline)) {
            ImageLoader.with(context).loadResource(R.mipmap.portrait).circle()
                    .placeholder(R.mipmap.ic_support).into(holder.avatar);
            // Tints the avatar drawable with the highlight colour; SRC_ATOP keeps the drawable's
            // own transparent areas.
            holder.avatar.getDrawable().setColorFilter(context.getResources().getColor(R.color.text_color_high_light), PorterDuff.Mode.SRC_ATOP);
            holder.telView.setText(hotline);
            holder.telView.setVisibility(View.VISIBLE);
            holder.nameView.setVisibility(View.GONE);
            holder.unreadIndicator.setVisibility(View.GONE);
            holder.messageView.setVisibility(View.GONE);
            holder.dateView.setVisibility(View.GONE);
            holder.callButton.setVisibility(View.VISIBLE);
            // Clears any chat click listener left from a recycled agent row.
            holder.rootView.setOnClickListener(null);
            holder.callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                        // ACTION_DIAL with a tel: URI opens the dialer with the number filled in
                        // rather than placing the call.
                        Uri data = Uri.parse("tel:" + hotline);
                        dialIntent.setData(data);
                        context.startActivity(dialIntent);
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            // Undoes the hotline row's visibility changes, since this holder may have shown the
            // hotline before.
            holder.callButton.setVisibility(View.GONE);
            holder.nameView.setVisibility(View.VISIBLE);
            holder.unreadIndicator.setVisibility(View.VISIBLE);
            holder.messageView.setVisibility(View.VISIBLE);
            holder.dateView.setVisibility(View.VISIBLE);
            holder.telView.setVisibility(View.GONE);
            // Example: with a hotline, position 2 binds customerServices[1]; without one, it binds
            // customerServices[2].
            final CustomerService service = customerServices.get(position - (TextUtils.isEmpty(hotline) ? 0 : 1));
            // Requests a 56 by 56 resized image URL for the round avatar.
            ImageLoader.with(context).load(ImageUrlUtils.getResizedUrl(context, service.getIcon(), 56, 56)).circle().cache(true)
                    .placeholder(R.mipmap.ic_support).into(holder.avatar);
            //设置“未阅读标记”
            if (service.isHasUnreadMessage()) {
                holder.unreadIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.unreadIndicator.setVisibility(View.GONE);
            }
            //设置客服名称
            holder.nameView.setText(service.getName());
            //设置在线状态及客服描述
            String serviceMsg = "";
            if (service.isOnline()) {
                // Prefixes the description with the online or offline label.
                serviceMsg = context.getString(R.string.msupport_online) + service.getDescription();
            } else {
                serviceMsg = context.getString(R.string.msupport_offline) + service.getDescription();
            }
            TextViewUtils.init(context);
            TextViewUtils.setText(holder.messageView, serviceMsg);
            //设置时间
            SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
            // A last-message timestamp of 0 is treated as no message yet, and the date is hidden.
            if (service.getLastMessageTs() == 0) {
                String UpdateAt = service.getUpdatedAt();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                Date date = null;
                try {
                    date = formatter.parse(UpdateAt);
                    holder.dateView.setText(sdf.format(date.getTime()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                holder.dateView.setVisibility(View.GONE);
            } else {
                // SimpleDateFormat.format accepts the long timestamp as a Number in epoch
                // milliseconds.
                holder.dateView.setText(sdf.format(service.getLastMessageTs()));
                holder.dateView.setVisibility(View.VISIBLE);
            }
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //开启聊天界面
                    Intent intent = new Intent(context, ChatActivity.class);
                    //传参
                    Member member = new Member();
                    member.setId(service.getObjectId());
                    member.setIcon(service.getIcon());
                    member.setNickName(service.getName());
                    member.setOnline(service.isOnline());
                    // The auto-reply is passed only when it is enabled and non-empty, and null
                    // otherwise; the welcome message on the next line follows the same rule.
                    member.setOffLineAutoReplyMsg((service.isOffLineAutoReplyMsgEnable() && !TextUtils.isEmpty(service.getOffLineAutoReplyMsg())) ? service.getOffLineAutoReplyMsg() : null);
                    member.setWelcomeMsg(service.isWelcomeMsgEnable() && !TextUtils.isEmpty(service.getWelcomeMsg()) ? service.getWelcomeMsg() : null);
                    intent.putExtra("member", member);
                    // Reads the field at tap time, so a value set later through setMallId is used.
                    intent.putExtra("mall_id", mallId);
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Holds every child view of the shared row layout so that both row kinds can toggle them
     * without new lookups.
     */
    public static class CommuItemHolder extends RecyclerView.ViewHolder {
        public ImageView avatar;
        public ImageView unreadIndicator;
        public TextView nameView;
        public TextView messageView;
        public TextView dateView;
        public TextView telView;
        public View callButton;
        public View rootView;

        public CommuItemHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            avatar = (ImageView) itemView.findViewById(R.id.commu_icon);
            unreadIndicator = (ImageView) itemView.findViewById(R.id.commu_indicator);
            nameView = (TextView) itemView.findViewById(R.id.commu_name);
            messageView = (TextView) itemView.findViewById(R.id.commu_message);
            dateView = (TextView) itemView.findViewById(R.id.commu_date);
            telView = (TextView) itemView.findViewById(R.id.commu_tel);
            callButton = itemView.findViewById(R.id.commu_tel_call);
        }
    }

}
