/*
 * Shows a group purchase as a list whose position 0 is the header and whose later positions are
 * the products of the product area. Product rows are bound by one ProductViewHelper, made the
 * first time a product row is created. Binding the header fills in the member count, the group
 * price and the leader, then runs a one-second CountDownTimer up to the group's deadline. A group
 * with status 1 whose time has run out, or whose timer finishes, calls listener.onAction.
 * setProductArea does not refresh the list, so the owner must call a notify method after it.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.models.GroupPurchase;
import com.ixdelin.mobile.module.business.models.ProductArea;
import com.ixdelin.mobile.module.business.utils.ProductViewHelper;
import com.ixdelin.mobile.module.common.utils.DateFormatter;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;

/**
 * A group purchase on top (leader, members, group price, time left) and the products of the
 * group detail area below it. When an open group's time runs out, the listener is told once.
 */
public class GroupPurchaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_PRODUCT = 1;

    private final GroupPurchase groupPurchase;
    private final OnActionListener listener;
    private ProductArea productArea;
    private ProductViewHelper helper;
    private CountDownTimer timer;

    public GroupPurchaseAdapter(GroupPurchase groupPurchase, OnActionListener listener) {
        this.groupPurchase = groupPurchase;
        this.listener = listener;
    }

    public void setProductArea(ProductArea productArea) {
        this.productArea = productArea;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; product index is always position - 1.
        return position == 0 ? TYPE_HEADER : TYPE_PRODUCT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.mbusiness_group_item_fragment_info_detail, parent, false)) {
            };
        }
        // The helper is kept across views and is made before any product row is bound, so the bind
        // branch below can use it without a null check.
        if (helper == null) {
            helper = new ProductViewHelper(parent.getContext(), this, true);
        }
        return new ProductViewHelper.ProductViewHolder(inflater.inflate(R.layout.mbusiness_item_product_small_one, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Product rows are offset by the header: position 3 binds products.get(2) with index 2.
        if (position > 0) {
            helper.bind((ProductViewHelper.ProductViewHolder) holder, productArea.getProducts().get(position - 1), position - 1);
            return;
        }
        View view = holder.itemView;
        // The join button is always hidden on this screen.
        view.findViewById(R.id.group_buy_go).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.group_buy_no)).setText(String.format(view.getContext().getString(R.string.bbc_group_purchase_reserve_mems),
                groupPurchase.getCurrentPerson() + "/" + groupPurchase.getGroupPerson()));
        ((TextView) view.findViewById(R.id.group_buy_price)).setText(String.format(view.getContext().getString(R.string.activity_product_detail_price),
                DensityUtils.formatPrice((long) groupPurchase.getGroupPrice())));
        // The first partaker is taken as the leader. With no partakers, the leader views keep what
        // the layout or an earlier bind left in them.
        if (groupPurchase.getPartakers() != null && !groupPurchase.getPartakers().isEmpty()) {
            GroupPurchase.Partaker leader = groupPurchase.getPartakers().get(0);
            ((TextView) view.findViewById(R.id.group_buy_leader_name)).setText(leader.getMemberNick());
            ImageLoader2.with(view.getContext())
                    .load(ImageUrlUtils.getThumbnailUrl(view.getContext(), leader.getMemberIcon(), 40, 40))
                    .placeholder(R.mipmap.ic_user)
                    .circle().into((ImageView) view.findViewById(R.id.group_buy_leader_icon));
        }
        final TextView timeText = (TextView) view.findViewById(R.id.group_buy_time);
        // Deadline is createdAt plus the interval in minutes; the 60000L literal keeps the sum in
        // long. Interval 30, createdAt 1,000,000 and now 2,000,000 give 1,800,000 + 1,000,000 -
        // 2,000,000 = 800,000 ms left.
        long left = groupPurchase.getGroupTimeInterval() * 60000L + groupPurchase.getCreatedAt() - System.currentTimeMillis();
        // Any status other than 1 hides the countdown without a call; status 1 with no time left
        // hides it and tells the listener right away.
        if (groupPurchase.getStatus() != 1 || left <= 0) {
            timeText.setVisibility(View.GONE);
            if (groupPurchase.getStatus() == 1) {
                listener.onAction();
            }
            return;
        }
        // A rebind of the header would otherwise leave an older timer ticking into the same view
        // and calling the listener a second time when it finishes.
        if (timer != null) {
            timer.cancel();
        }
        // The timer counts down the time left in one-second steps and writes the formatted
        // remaining time on each tick.
        timer = new CountDownTimer(left, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeText.setText(String.format(timeText.getContext().getString(R.string.bbc_group_purchase_reserve_time),
                        DateFormatter.formatDuration(timeText.getContext(), millisUntilFinished)));
            }

            @Override
            public void onFinish() {
                timeText.setVisibility(View.GONE);
                listener.onAction();
            }
        }.start();
    }

    @Override
    public int getItemCount() {
        // The header is always counted, so a null area or product list still gives one row.
        return 1 + (productArea == null || productArea.getProducts() == null ? 0 : productArea.getProducts().size());
    }

    /**
     * Told when the open group closes while it is shown.
     */
    public interface OnActionListener {
        void onAction();
    }
}
