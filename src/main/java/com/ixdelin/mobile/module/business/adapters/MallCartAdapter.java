/*
 * Renders a shopping cart as one row per mall. Each row is a header with totals and a container
 * that product rows and promotion views are added to by hand, rather than through a nested
 * adapter. bindMall walks the mall's subgroups twice: once to total the checked products, with
 * wholesale, integral and additional-fee pricing, and once to fill the container with views built
 * by bindProduct. The checkbox and +/- handlers change the ProductData objects in place and save
 * them through CartManager. They then call notifyCartChanged, which redraws the rows and tells the
 * CartChangeListener, so totals and the select-all state are recomputed from the changed data.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.activities.ProductDetailActivity;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.utils.CartManager;
import com.ixdelin.mobile.module.business.utils.CartPromotionHelper;
import com.ixdelin.mobile.module.business.utils.WholesaleUtils;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.utils.DebugLog;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MallCartAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference, not copied, so changes the caller makes to this list show up on the next
     * bind; getItemCount and bindMall index into it directly.
     */
    private List<ProductCartAdapter2.MallGroup> malls;
    private Context context;
    private CartPromotionHelper helper;
    private ProductCartAdapter2.CartChangeListener listener;
    private boolean supplyChain;
    /**
     * Keyed by product id; bindMall adds the stored view for an id when one exists, and otherwise
     * inflates a fresh row through bindProduct.
     */
    private HashMap<String, View> viewCache;
    private Drawable selectedIcon;

    public MallCartAdapter(List<ProductCartAdapter2.MallGroup> malls, Context context, ProductCartAdapter2.CartChangeListener listener) {
        supplyChain = false;
        viewCache = new HashMap<>();
        this.malls = malls;
        DebugLog.print("mMalls-->" + malls.size());
        this.listener = listener;
        this.context = context;
        // When this boolean resource is true, bindMall hides the mall header of every row.
        supplyChain = context.getResources().getBoolean(BusinessResource.BoolIds.supplyChain);
        helper = new CartPromotionHelper(context);
        selectedIcon = context.getResources().getDrawable(BusinessResource.DrawableIds.ic_pay_selected);
        // mutate() comes before setColorFilter so the tint stays on this drawable instance and
        // does not change the shared state of other drawables loaded from the same resource; this
        // one tinted instance is then used as the button of every checked box.
        selectedIcon.mutate();
        selectedIcon.setColorFilter(context.getResources().getColor(BusinessResource.ColorIds.text_color_high_light), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // getItemViewType is not overridden, so there is a single view type and every holder is a
        // mall holder.
        return createMallHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because createMallHolder is the only place holders are made.
        bindMall((ProductCartAdapter2.MallViewHolder) viewHolder, i);
    }

    public ProductCartAdapter2.MallViewHolder createMallHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so the RecyclerView's layout params
        // apply and RecyclerView attaches the view itself.
        View view = LayoutInflater.from(context).inflate(BusinessResource.LayoutIds.mbusiness_item_product_cart_deliver, parent, false);
        return new ProductCartAdapter2.MallViewHolder(view);
    }

    public void bindMall(ProductCartAdapter2.MallViewHolder holder, int position) {
        ProductCartAdapter2.MallGroup mall = malls.get(position);
        holder.mallTitle.setText(mall.mallTitle);

        if (mall.hasMallScope) {
            holder.startDeliverFee.setText(String.format(context.getString(BusinessResource.StringIds.bbc_cart_adapter_start_deliver_fee)
                    , DensityUtils.formatPrice(mall.beginMoney)));
        } else {
            holder.startDeliverFee.setText(String.format(context.getString(BusinessResource.StringIds.bbc_cart_adapter_start_deliver_fee), 0f));
        }
        DensityUtils.applyFeeStyle(holder.startDeliverFee);

        boolean containIntegral = false;
        int intagralCount = 0;
        int totalPrice = 0;
        int checkCount = 0;
        long additionFee = 0;
        // For each checked product, checkCount grows by one and additionFee by fee × count.
        // Example: price 500, fee 100, count 2 gives totalPrice += 1200 and additionFee += 200. An
        // integral product uses its integral price in place of price and adds amount × count to
        // intagralCount.
        for (ProductCartAdapter2.SubGroup group : mall.subGroups) {
            for (ProductData product : group.products) {
                if (product.isChecked()) {
                    checkCount++;
                    additionFee += product.getAdditionalFee() * product.getCount();
                    long price = product.getPrice();
                    if (product.isIntegralShopFlag()) {
                        price = product.getIntegralShopPrice();
                        intagralCount += product.getIntegralShopAmount() * product.getCount();
                        containIntegral = true;
                    }
                    //批发价
                    if (product.isWholesaleEnable()) {
                        // The wholesale unit price is looked up for this attribute key and the
                        // current count, so the tier can change as the quantity changes; this
                        // branch adds no additional fee to totalPrice.
                        long subTotal = product.getCount() * WholesaleUtils.getWholesalePrice(product.getWholesalePricesData(), product.getCustomAttrKey(), product.getCount());
                        totalPrice += subTotal;
                    } else
                    {totalPrice += (price + product.getAdditionalFee()) * product.getCount();}
                }
            }
        }
        // The shown total is the checked subtotal minus the promotion discounts of all subgroups.
        // getPreferentialTotal also rewrites each subgroup's checkedTotal, and the promotion views
        // built below read those values.
        holder.deliverTotalPay.setText(String.format(context.getString(BusinessResource.StringIds.product_price), DensityUtils.formatPrice(totalPrice - getPreferentialTotal(mall))));


        // The integral flag and count are passed with the same discounted amount;
        // getPreferentialTotal runs again here and recomputes the subgroup totals.
        DensityUtils.showIntegralPrice(holder.deliverTotalPay, containIntegral, intagralCount, totalPrice - getPreferentialTotal(mall));

        if (mall.hasMallScope) {
            int start = mall.beginMoney;
            int end = mall.beginMoney;
        }
        // The mall box is checked only when every product in every subgroup is checked; a mall
        // with no products counts as checked, since 0 equals 0.
        boolean checked = checkCount == countProducts(mall);
        // The old listener is removed before setChecked. Otherwise the programmatic change would
        // fire the handler for the mall this recycled holder showed before, tick or clear all of
        // its products, and trigger another notify.
        holder.mallCheckBox.setOnCheckedChangeListener(null);
        holder.mallCheckBox.setChecked(checked);

        if (checked) {
            holder.mallCheckBox.setButtonDrawable(selectedIcon);
        } else {
            holder.mallCheckBox.setButtonDrawable(BusinessResource.DrawableIds.ic_pay_normal);
        }
        // Ticking the mall box ticks or clears every product of the mall.
        holder.mallCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for (ProductCartAdapter2.SubGroup subGroup : mall.subGroups) {
                    for (ProductData product : subGroup.products) {
                        product.setChecked(isChecked);
                        // Each product is saved on its own, and a single notify follows once all
                        // products are updated.
                        CartManager.getInstance(context).update(product);
                    }
                }
                notifyCartChanged();
            }
        });

        if (supplyChain) {
            holder.mallHead.setVisibility(View.GONE);
        } else {
            holder.mallHead.setVisibility(View.VISIBLE);
        }

        // Holders are recycled across malls, so the container is emptied on each bind; otherwise
        // rows from the previous mall would remain.
        holder.productContainer.removeAllViews();

        // Order inside the container: an empty view before every subgroup after the first, then a
        // promotion view if the subgroup has a special offer id, then its products. A trailing
        // empty view follows the last subgroup only when there are at least two. Example: three
        // subgroups get empty views before the second and third and one after the third; a single
        // subgroup gets none.
        int subIndex = 0;
        for (ProductCartAdapter2.SubGroup subGroup : mall.subGroups) {
            if (subIndex > 0) {
                ToastUtils2.log("addView EmptyView");
                holder.productContainer.addView(helper.createEmptyView());
            }
            if (!TextUtils.isEmpty(subGroup.specialOfferId)) {
                ToastUtils2.log("addView PromotionView");
                holder.productContainer.addView(helper.createPromotionView(subGroup.promotions, subGroup.checkedTotal));
            }
            for (ProductData product : subGroup.products) {
                // If a view is stored for this product id it is reused; otherwise bindProduct
                // inflates a new row, because it is passed a null view.
                if (viewCache.get(product.getId()) != null) {
                    holder.productContainer.addView(viewCache.get(product.getId()));
                } else {
                    holder.productContainer.addView(bindProduct(product, null));
                }
            }
            if (subIndex > 0 && subIndex == (mall.subGroups.size() - 1)) {
                ToastUtils2.log("addView EmptyView");
                holder.productContainer.addView(helper.createEmptyView());
            }
            subIndex++;
        }

        // The fee row appears only when the checked products' fee × count adds up to a non-zero
        // amount.
        if (additionFee == 0) {
            holder.additionFeeArea.setVisibility(View.GONE);
        } else {
            holder.additionFeeArea.setVisibility(View.VISIBLE);
            holder.additionFeeName.setText(context.getString(BusinessResource.StringIds.business_addition_fee_txt));
            holder.additionFeePrice.setText(String.format(
                    context.getString(BusinessResource.StringIds.product_price),
                    DensityUtils.formatPrice(additionFee)));
            DensityUtils.applyPriceStyle(holder.additionFeePrice);
        }
    }

    /**
     * Fills one product row, inflating a new one when view is null, and wires its checkbox, +/-
     * buttons and detail-page clicks to the given product.
     */
    private View bindProduct(ProductData product, View view) {

        if (view == null) {
            view = LayoutInflater.from(context).inflate(BusinessResource.LayoutIds.mbusiness_item_product_cart, null);
        }

        CheckBox checkBox = (CheckBox) view.findViewById(BusinessResource.ViewIds.checkbox);
        ImageView productImage = (ImageView) view.findViewById(BusinessResource.ViewIds.product_image);
        TextView title = (TextView) view.findViewById(BusinessResource.ViewIds.product_title);
        TextView tip = (TextView) view.findViewById(BusinessResource.ViewIds.product_tip);
        TextView price = (TextView) view.findViewById(BusinessResource.ViewIds.product_price);
        TextView originPrice = (TextView) view.findViewById(BusinessResource.ViewIds.product_original_price);
        ImageButton decrease = (ImageButton) view.findViewById(BusinessResource.ViewIds.minus_btn);
        TextView count = (TextView) view.findViewById(BusinessResource.ViewIds.product_count);
        TextView attr = (TextView) view.findViewById(BusinessResource.ViewIds.product_attr);
        TextView label = (TextView) view.findViewById(BusinessResource.ViewIds.product_label);
        TextView limitBuy = (TextView) view.findViewById(BusinessResource.ViewIds.product_limit_buy);
        ImageButton increase = (ImageButton) view.findViewById(BusinessResource.ViewIds.add_btn);
        //限购
        if (product.isLimitBuy() && product.getLimitBuyNumber() > 0) {
            limitBuy.setText(String.format(context.getString(BusinessResource.StringIds.cart_limit_buy), product.getLimitBuyNumber()));
            DensityUtils.appendUnit(limitBuy, product.getUnit());
        } else {
            limitBuy.setText("");
        }
        // The image URL is resized to 86 × 86 before loading, and the placeholder shows until the
        // load finishes.
        ImageLoader2.with(context).load(ImageUrlUtils.getResizedUrl(context, product.getImageUrl(), 86, 86)).cacheable(true).placeholder(BusinessResource.DrawableIds.def_item).into(productImage);

        title.setText(product.getTitle());
        attr.setText(product.getAttrContent());
        // The wholesale unit price depends on the current count, so the shown price moves between
        // tiers as the quantity changes; the other branch also passes the integral price when the
        // integral flag is set.
        if (product.isWholesaleEnable()) {
            long singlePrice = WholesaleUtils.getWholesalePrice(product.getWholesalePricesData(), product.getCustomAttrKey(), product.getCount());
            price.setText(String.format(context.getString(BusinessResource.StringIds.product_price), DensityUtils.formatPrice(singlePrice)));
        } else {
            price.setText(String.format(context.getString(BusinessResource.StringIds.product_price), DensityUtils.formatPrice(product.getPrice())));
            DensityUtils.showIntegralPrice(price, product.isIntegralShopFlag(), product.getIntegralShopAmount(), product.isIntegralShopFlag() ? product.getIntegralShopPrice() : product.getPrice());
        }
        tip.setTextColor(context.getResources().getColor(BusinessResource.ColorIds.red));
        // For a valid product, the tip shows out-of-stock when stock control is 1 and stock is 0,
        // or the wholesale minimum when the count is below it; otherwise the tip is hidden. An
        // invalid product shows the not-valid text instead.
        if (product.isValid()) {
            count.setText(String.valueOf(product.getCount()));
            if (product.getStockControl() == 1 && product.getStock() == 0) {
                tip.setText(BusinessResource.StringIds.product_no_stock);
            } else if (product.isWholesaleEnable()) {//批发商品最低起售量
                int minCount = getWholesaleMinCount(product.getWholesalePricesData().getWholesalePrices(), product.getCustomAttrKey());
                if (product.getCount() < minCount) {
                    tip.setText(String.format(context.getString(BusinessResource.StringIds.text_start_wholesale_min_count), minCount));
                    tip.setVisibility(View.VISIBLE);
                } else {
                    tip.setVisibility(View.GONE);
                }
            } else {
                tip.setVisibility(View.GONE);
            }
        } else {
            count.setText(String.valueOf(product.getCount()));
            tip.setText(BusinessResource.StringIds.activity_cart_not_valid);
        }
        originPrice.setPaintFlags(originPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        originPrice.setText(String.format(context.getString(BusinessResource.StringIds.activity_product_detail_unit_origin), DensityUtils.formatPrice(product.getOriginalPrice())));
        DensityUtils.applyPriceStyle(originPrice);
        originPrice.setVisibility(View.GONE);
        // An empty label hides the badge. A label text that matches none of the localized strings
        // keeps the layout's own background.
        if (TextUtils.isEmpty(product.getLabel())) {
            label.setVisibility(View.GONE);
        } else {
            label.setVisibility(View.VISIBLE);
            label.setText(product.getLabel());
            if (TextUtils.equals(product.getLabel(), context.getResources().getString(BusinessResource.StringIds.product_subscript_hot))) {
                label.setBackgroundColor(context.getResources().getColor(BusinessResource.ColorIds.hot_sale));
            } else if (TextUtils.equals(product.getLabel(), context.getResources().getString(BusinessResource.StringIds.product_subscript_panic))) {
                label.setBackgroundColor(context.getResources().getColor(BusinessResource.ColorIds.scare_buying));
            } else if (TextUtils.equals(product.getLabel(), context.getResources().getString(BusinessResource.StringIds.product_subscript_recommend))) {
                label.setBackgroundColor(context.getResources().getColor(BusinessResource.ColorIds.recommend));
            } else if (TextUtils.equals(product.getLabel(), context.getResources().getString(BusinessResource.StringIds.product_subscript_special))) {
                label.setBackgroundColor(context.getResources().getColor(BusinessResource.ColorIds.special_offer));
            } else if (TextUtils.equals(product.getLabel(), context.getResources().getString(BusinessResource.StringIds.product_prepare_stock))) {
                label.setBackgroundColor(context.getResources().getColor(BusinessResource.ColorIds.prepare_stock));
            }
        }

        // The product is stored as a tag on the checkbox and both buttons; countListener reads it
        // back from whichever view was clicked.
        checkBox.setTag(product);
        decrease.setTag(product);
        increase.setTag(product);
        // Same reason as the mall box: the listener is cleared before setChecked so binding does
        // not fire a stale handler.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(product.isChecked());

        if (product.isChecked()) {
            checkBox.setButtonDrawable(selectedIcon);
        } else {
            checkBox.setButtonDrawable(BusinessResource.DrawableIds.ic_pay_normal);
        }
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                product.setChecked(isChecked);
                CartManager.getInstance(context).update(product);
                notifyCartChanged();
            }
        });
        // The +/- buttons step the count by the product's step (at least 1), never below its
        // minimum, and not past its stock or purchase limit.
        View.OnClickListener countListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductData item = (ProductData) v.getTag();
                if (!item.isValid()) {
                    return;
                }
                // Example: count 5, addNumber 2, minBuyNumber 4. Increase gives 7; decrease gives
                // max(3, 4) = 4. An addNumber of 0 steps by 1. A decrease at the minimum sets the
                // same count and still saves and notifies.
                int step = Math.max(item.getAddNumber(), 1);
                int newCount = v == increase ? item.getCount() + step : Math.max(item.getCount() - step, Math.max(item.getMinBuyNumber(), 1));
                // The stock check applies only to increases and only when stock control is 1; with
                // stock 6, going from 5 to 7 shows a toast and leaves the count unchanged.
                if (v == increase && item.getStockControl() == 1 && newCount > item.getStock()) {
                    ToastUtils2.show(context, BusinessResource.StringIds.activity_cart_no_more);
                    return;
                }
                if (v == increase && item.isLimitBuy() && item.getLimitBuyNumber() > 0 && newCount > item.getLimitBuyNumber()) {
                    ToastUtils2.show(context, String.format(context.getString(BusinessResource.StringIds.toast_limit_buy), item.getLimitBuyNumber()));
                    return;
                }
                // The count is changed on the shared ProductData, saved, and then the whole list
                // is redrawn so the totals follow.
                item.setCount(newCount);
                CartManager.getInstance(context).update(item);
                notifyCartChanged();
            }
        };
        decrease.setOnClickListener(countListener);
        increase.setOnClickListener(countListener);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (product.isValid()) {
                    Intent intent = new Intent(context, ProductDetailActivity.class);
                    intent.putExtra("id", product.getId());
                    // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing
                    // ProductDetailActivity in the task instead of stacking a second detail screen
                    // above them.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                } else {
                    ToastUtils2.showToast(context, BusinessResource.StringIds.pro_product_cart_toast_not_valid);
                }
            }
        };

        productImage.setOnClickListener(listener);
        title.setOnClickListener(listener);
        return view;
    }

    /**
     * Picks the tier list for the attribute key, falling back to the "default" list when the key
     * is empty or absent. It returns the start count of the first tier, or 1 when no list is
     * found. Example: a missing key and a default first tier starting at 10 give 10, so a count of
     * 6 shows the minimum tip. maps must not be null.
     */
    private int getWholesaleMinCount(Map<String, List<Product.WholesalePrices>> maps, String key) {
        List<Product.WholesalePrices> prices = null;
        if (TextUtils.isEmpty(key) || !maps.containsKey(key)) {
            prices = maps.get("default");
        } else {
            prices = maps.get(key);
        }
        if (prices != null && prices.size() > 0) {
            return prices.get(0).getStartWholesaleCount();
        }
        return 1;
    }

    /**
     * Counts all products whatever their check state, for comparison with the number of checked
     * products.
     */
    private int countProducts(ProductCartAdapter2.MallGroup mallGroup) {
        int count = 0;
        for (ProductCartAdapter2.SubGroup subGroup : mallGroup.subGroups) {
            count += subGroup.products.size();
        }
        return count;
    }

    /**
     * Sums the discount of each subgroup after refreshing its checkedTotal.
     */
    private int getPreferentialTotal(ProductCartAdapter2.MallGroup mallGroup) {
        int sum = 0;
        for (ProductCartAdapter2.SubGroup sub : mallGroup.subGroups) {
            computeSubtotal(sub);
            // The discount comes from the helper for the subgroup's promotions and refreshed
            // checked total. Example: subgroup discounts of 300 and 0 sum to 300, so a total of
            // 2000 is shown as 1700.
            sum += helper.calculatePromotion(sub.promotions, sub.checkedTotal).getPreferential();
        }
        ToastUtils2.log("getPreferential " + sum);
        return sum;
    }

    /**
     * Sums (price + fee) × count over checked products only, without wholesale or integral
     * pricing, and stores the result in checkedTotal. Example: price 500, fee 0, count 3 gives
     * 1500.
     */
    private void computeSubtotal(ProductCartAdapter2.SubGroup group) {
        long amount = 0;
        for (ProductData product : group.products) {
            if (product.isChecked()) {
                amount += product.getCount() * (product.getPrice() + product.getAdditionalFee());
            }
        }
        group.checkedTotal = amount;
    }

    /** Redraws the rows and tells the cart's listener. */
    private void notifyCartChanged() {
        // Redrawing rebinds each mall row, which recomputes totals and checkbox states from the
        // changed products; the listener may be null and is then skipped.
        notifyDataSetChanged();
        if (listener != null) {
            listener.onCartChanged();
        }
    }

    @Override
    public int getItemCount() {
        return malls.size();
    }
}
