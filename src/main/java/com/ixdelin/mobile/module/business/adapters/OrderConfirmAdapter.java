/*
 * Confirms an order, grouping its products into runs that share a mall and freight id. Each group
 * has a ReqOrderFee at the same index in reqOrderFees and, once a reply is in, the fee result at
 * the same index in orderFee. Each setter edits the requests and calls refreshOrderFee. That call
 * first lets OrderConfirmActivity.prepareFees fill in shipping and veto the call, then sends one
 * request for all groups tagged with a sequence number, so only the latest reply is applied.
 * Binding draws each group's lines and checked gifts, the voucher and gift-card choosers, and a
 * subtotal that uses the server's real price when there is one. The context must be an
 * OrderConfirmActivity, and for the gift-card picker an AppCompatActivity, since both are cast.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.activities.OrderConfirmActivity;
import com.ixdelin.mobile.module.business.activities.OrderVoucherListActivity;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.business.fragments.ShoppingCardHostFragment;
import com.ixdelin.mobile.module.business.models.DeliveryPoint;
import com.ixdelin.mobile.module.business.models.Gift;
import com.ixdelin.mobile.module.business.models.OrderFee;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.models.ReqOrderFee;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.Address;
import com.ixdelin.mobile.module.common.models.MallScope;
import com.ixdelin.mobile.module.common.utils.CustomFieldHelper;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.tianma.yigou.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The products of the order being confirmed, one card per shop and freight group (the groups the
 * order is split into): its lines, the voucher and gift cards chosen for it and its subtotal. It keeps one fee
 * request per group and asks the server for the fee whenever the address, a voucher, a pick-up
 * point or a time changes; the screen hears the new fee through OnFeeChangeListener.
 */
public class OrderConfirmAdapter extends RecyclerView.Adapter<OrderConfirmAdapter.GroupHolder> {

    /**
     * Told each time a fee comes back, or the message of a failed fee request.
     */
    public interface OnFeeChangeListener {
        void onFeeChanged(OrderFee orderFee);

        void onFeeFailed(String errorMessage);
    }

    private final Context context;
    /**
     * productGroups, reqOrderFees and the adapter positions share one index per group, and the
     * index passed to setVoucher and setDeliveryPoint is that same one.
     */
    private final List<List<ProductData>> productGroups = new ArrayList<>();
    private final List<ReqOrderFee> reqOrderFees = new ArrayList<>();
    private final HashMap<String, CustomFieldHelper> customAttrHelpers = new HashMap<>();
    private final ArrayList<Gift.GiftProduct> giftProducts;
    /**
     * Starts with an empty result list so binding can check its size before the first reply
     * arrives.
     */
    private OrderFee orderFee = new OrderFee();
    private OnFeeChangeListener onFeeChangeListener;
    /**
     * Number of the latest fee request sent; replies carrying an older number are dropped.
     */
    private int feeRequestSeq;

    /**
     * Products come sorted by freight id; each run of the same mall and freight id is one group.
     */
    public OrderConfirmAdapter(Context context, List<ProductData> products, ArrayList<Gift.GiftProduct> giftProducts) {
        this.context = context;
        this.giftProducts = giftProducts;
        orderFee.setItemsResult(new ArrayList<OrderFee.ItemsResult>());
        for (ProductData product : products) {
            // Only neighbours are merged. Products A(mall 1, f), B(1, f), C(2, f) and D(1, f) give
            // three groups: [A, B], [C] and [D].
            List<ProductData> last = productGroups.isEmpty() ? null : productGroups.get(productGroups.size() - 1);
            if (last == null || !TextUtils.equals(last.get(0).getMallId(), product.getMallId())
                    || !TextUtils.equals(last.get(0).getFreightId(), product.getFreightId())) {
                last = new ArrayList<>();
                productGroups.add(last);
                ReqOrderFee fee = new ReqOrderFee();
                fee.setMallId(product.getMallId());
                fee.setItems(new ArrayList<ReqOrderFee.Item>());
                // Group-level switches come from the group's first product, and later products of
                // the group do not change them.
                fee.setShopCommunityGroupSwitch(product.isSupportShopCommunityGroupSwitch());
                fee.setIntegralShopFlag(product.isIntegralShopFlag());
                reqOrderFees.add(fee);
            }
            last.add(product);
            ReqOrderFee.Item item = new ReqOrderFee.Item();
            // A product id that is not a number throws NumberFormatException and the adapter is
            // never built.
            item.setProductId(Integer.parseInt(product.getId()));
            item.setCount(product.getCount());
            item.setCustomAttrKey(product.getCustomAttrKey());
            item.setGroupId(product.getGroupId());
            item.setPanic(product.isPanic());
            item.setSpecialOfferId(product.getSpecialOfferId());
            item.setSpecialOfferType(product.getSpecialOfferType());
            if (product.getPresell() != null) {
                item.setPresellType(product.getPresell().getPresellType());
            }
            // The item goes to the request just added or kept, which is always the last one and
            // belongs to the current group.
            reqOrderFees.get(reqOrderFees.size() - 1).getItems().add(item);
        }
        // The constructor already asks for a fee, so prepareFees runs on an adapter whose listener
        // may not be set yet.
        refreshOrderFee();
    }

    public void setOnFeeChangeListener(OnFeeChangeListener listener) {
        this.onFeeChangeListener = listener;
    }

    public OrderFee getOrderFee() {
        return orderFee;
    }

    public List<ReqOrderFee> getReqOrderFees() {
        return reqOrderFees;
    }

    public List<List<ProductData>> getProductGroups() {
        return productGroups;
    }

    /**
     * Custom fields of single products, keyed by product id and spec key; none are set up here.
     */
    public HashMap<String, CustomFieldHelper> getCustomAttrHelpers() {
        return customAttrHelpers;
    }

    /**
     * The delivery settings of the group whose shop is mallId, from its first product.
     */
    public MallScope getMallScope(String mallId) {
        // The first group of that mall wins, so a mall split over several freight groups gives its
        // first group's scope; null is returned when no group matches.
        for (List<ProductData> group : productGroups) {
            if (TextUtils.equals(group.get(0).getMallId(), mallId)) {
                return group.get(0).getMallScope();
            }
        }
        return null;
    }

    /**
     * Asks for the fee of every group, after the screen wrote its shipping choice into the
     * requests; nothing is asked while the screen cannot say yet.
     */
    public void refreshOrderFee() {
        // When prepareFees returns false, no request is sent and the sequence is not raised, so an
        // earlier reply still in flight will still be applied.
        if (!((OrderConfirmActivity) context).prepareFees(this)) {
            return;
        }
        String userId = UserManager.getInstance().getUserId(context);
        // A voucher change sends request 2 and an address change then sends request 3. If request
        // 2's reply arrives after that, it is ignored for both success and failure.
        final int seq = ++feeRequestSeq;
        BusinessApiManager.getInstance().getOrderFee(userId, reqOrderFees, new ApiCallbacks.ApiCallback<OrderFee>() {
            @Override
            public void onSuccess(OrderFee result) {
                if (seq != feeRequestSeq) {
                    return;
                }
                // A null result list is replaced so the size check in binding never sees null.
                if (result.getItemsResult() == null) {
                    result.setItemsResult(new ArrayList<OrderFee.ItemsResult>());
                }
                // The whole fee is replaced and every card is rebound, because any group's real
                // price may have changed.
                orderFee = result;
                notifyDataSetChanged();
                if (onFeeChangeListener != null) {
                    onFeeChangeListener.onFeeChanged(result);
                }
            }

            @Override
            public void onFail(Throwable error) {
                if (seq != feeRequestSeq) {
                    return;
                }
                if (onFeeChangeListener != null) {
                    onFeeChangeListener.onFeeFailed(errorMessage(error));
                }
            }
        });
    }

    public void refreshItems() {
        notifyDataSetChanged();
    }

    /**
     * One address is applied to every group's request.
     */
    public void setAddress(Address address) {
        for (ReqOrderFee fee : reqOrderFees) {
            fee.setAddressId(address.getId());
            fee.setZoneCode(address.getZoneCode());
            fee.setLatitude(address.getLatitude());
            fee.setLongitude(address.getLongitude());
        }
        refreshOrderFee();
    }

    /**
     * The vouchers (comma-joined ids, "" for none) chosen for the group at index.
     */
    public void setVoucher(String voucherId, int index) {
        // An empty or null id is stored as null, so the request carries no voucher for that group.
        reqOrderFees.get(index).setVoucherId(TextUtils.isEmpty(voucherId) ? null : voucherId);
        refreshOrderFee();
    }

    public void setDeliveryPoint(DeliveryPoint point, int index) {
        reqOrderFees.get(index).setDeliveryPointId(point.getObjectId());
        reqOrderFees.get(index).setDeliveryPointName(point.getName());
        refreshOrderFee();
        // The card is rebound now to show the new point, and it is rebound again when the fee
        // reply arrives.
        notifyItemChanged(index);
    }

    public void resetDeliveryPoints() {
        for (ReqOrderFee fee : reqOrderFees) {
            fee.setDeliveryPointId(null);
            fee.setDeliveryPointName(null);
        }
        refreshOrderFee();
        // Every card is rebound because every group's point was cleared.
        notifyDataSetChanged();
    }

    public void setDeliveryTime(long start, long end) {
        for (ReqOrderFee fee : reqOrderFees) {
            fee.setDeliveryStartTime(start);
            fee.setDeliveryEndTime(end);
        }
        refreshOrderFee();
    }

    public void setPickupTime(long start, long end) {
        for (ReqOrderFee fee : reqOrderFees) {
            fee.setPickupStartTime(start);
            fee.setPickupEndTime(end);
        }
        refreshOrderFee();
    }

    @Override
    public GroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GroupHolder(LayoutInflater.from(context).inflate(R.layout.mbusiness_item_order_confirm_group, parent, false));
    }

    @Override
    public void onBindViewHolder(GroupHolder holder, final int position) {
        // A group is never empty, since each group is created with the product that opens it, so
        // get(0) always works.
        List<ProductData> group = productGroups.get(position);
        holder.shopName.setText(group.get(0).getMallTitle());
        holder.productList.removeAllViews();
        long total = 0;
        for (ProductData product : group) {
            TextView line = new TextView(context);
            // An integral-shop line costs its integral price in money plus its points.
            long price = product.isIntegralShopFlag() ? product.getIntegralShopPrice() : product.getPrice();
            // The line and total both use price times count, so a price of 500 with count 3 adds
            // 1500. The points amount is multiplied by the count too and is passed to both
            // formats.
            line.setText(context.getString(product.isIntegralShopFlag() ? R.string.order_confirm_line_integral : R.string.order_confirm_line, product.getTitle(),
                    product.getAttrContent() == null ? "" : product.getAttrContent(), product.getCount(),
                    DensityUtils.formatPrice(price * product.getCount()), product.getIntegralShopAmount() * product.getCount()));
            holder.productList.addView(line);
            total += price * product.getCount();
        }
        // The gifts picked for this group, matched as OrderConfirmActivity puts them in its order.
        for (Gift.GiftProduct gift : giftProducts == null ? new ArrayList<Gift.GiftProduct>() : giftProducts) {
            // A gift is matched only against the group's first product id. It is shown as one unit
            // at zero price and never adds to the total.
            if (gift.isChecked() && TextUtils.equals(gift.getMallId(), group.get(0).getMallId()) && gift.getBindProductId().contains(group.get(0).getId())) {
                TextView line = new TextView(context);
                line.setText(context.getString(R.string.order_confirm_line, gift.getTitle(),
                        gift.getProductSpecDesc() == null ? "" : gift.getProductSpecDesc(), 1, DensityUtils.formatPrice(0)));
                holder.productList.addView(line);
            }
        }
        // The result at this group's index is used. Before the first reply, or when the server
        // returns fewer results, it is null and the locally summed total stays.
        OrderFee.ItemsResult result = position < orderFee.getItemsResult().size() ? orderFee.getItemsResult().get(position) : null;
        if (result != null) {
            total = result.getRealPrice();
        }
        final ReqOrderFee fee = reqOrderFees.get(position);
        // A chosen voucher with a reply shows the voucher amount; otherwise the available count is
        // shown when above zero, else the no-voucher text.
        if (!TextUtils.isEmpty(fee.getVoucherId()) && result != null) {
            holder.voucher.setText(context.getString(R.string.pro_activity_order_confirm_adapter_voucher_price, DensityUtils.formatPrice(result.getMaxVoucherFee())));
        } else if (result != null && result.getAvailableVoucherCount() > 0) {
            holder.voucher.setText(context.getString(R.string.pro_activity_order_confirm_adapter_available_voucher_count, String.valueOf(result.getAvailableVoucherCount())));
        } else {
            holder.voucher.setText(R.string.pro_activity_order_confirm_adapter_no_voucher);
        }
        holder.voucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OrderVoucherListActivity.class);
                // The voucher screen is started with request code 20 and gets this group's index,
                // current voucher, mall and request items.
                intent.putExtra("product_position", position);
                intent.putExtra("voucher_id", fee.getVoucherId());
                intent.putExtra("mall_id", fee.getMallId());
                intent.putParcelableArrayListExtra("products", fee.getItems());
                ((Activity) context).startActivityForResult(intent, 20);
            }
        });
        // A null or empty card list shows the plain label; otherwise the label shows how many
        // cards are used.
        holder.giftCard.setText(fee.getGiftCardIds() == null || fee.getGiftCardIds().isEmpty()
                ? context.getString(R.string.order_confirm_gift_card)
                : context.getString(R.string.order_confirm_gift_card_used, fee.getGiftCardIds().size()));
        holder.giftCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cards another order of this checkout pays with are left out.
                ArrayList<Long> excluded = new ArrayList<>();
                // Requests are compared by identity, so only this group's own request is skipped.
                for (ReqOrderFee other : reqOrderFees) {
                    if (other != fee && other.getGiftCardIds() != null) {
                        excluded.addAll(other.getGiftCardIds());
                    }
                }
                // A copy is passed, so the request's own list changes only when onCardsSelected
                // sets the returned ids.
                ArrayList<Long> selected = fee.getGiftCardIds() == null ? new ArrayList<Long>() : new ArrayList<>(fee.getGiftCardIds());
                ShoppingCardHostFragment.newInstance(fee.getMallId(), selected, excluded, new ShoppingCardHostFragment.OnCardsSelectedListener() {
                    @Override
                    public void onCardsSelected(ArrayList<Long> ids) {
                        // The chosen ids replace the group's cards, the fee is asked for again and
                        // this card is rebound.
                        fee.setGiftCardIds(ids);
                        refreshOrderFee();
                        notifyItemChanged(position);
                    }
                }).show(((AppCompatActivity) context).getSupportFragmentManager(), "gift_cards");
            }
        });
        holder.subtotal.setText(context.getString(R.string.order_confirm_subtotal, DensityUtils.formatPrice(total)));
    }

    @Override
    public int getItemCount() {
        return productGroups.size();
    }

    private static String errorMessage(Throwable error) {
        try {
            // A message holding JSON gives its errorMessage field, or the raw message when that
            // field is missing. A message that is not JSON, or is null, goes through
            // String.valueOf, so a null message becomes "null".
            return new JSONObject(error.getMessage()).optString("errorMessage", error.getMessage());
        } catch (Exception e) {
            return String.valueOf(error.getMessage());
        }
    }

    static class GroupHolder extends RecyclerView.ViewHolder {
        final TextView shopName;
        final LinearLayout productList;
        final TextView voucher;
        final TextView giftCard;
        final TextView subtotal;

        GroupHolder(View itemView) {
            super(itemView);
            shopName = itemView.findViewById(R.id.shop_name);
            productList = itemView.findViewById(R.id.product_list);
            voucher = itemView.findViewById(R.id.voucher);
            giftCard = itemView.findViewById(R.id.gift_card);
            subtotal = itemView.findViewById(R.id.subtotal);
        }
    }
}
