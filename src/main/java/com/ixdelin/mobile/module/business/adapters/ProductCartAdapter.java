/*
 * Shows a shopping cart as a RecyclerView list with one row per mall, plus a trailing hot-area row
 * when a product area is set. buildGroups splits the caller's flat product list by mall id and
 * then by special-offer id. Each bind rebuilds the mall row's container: a divider between offer
 * groups, promotion rows, product rows and chosen gift rows. Checkbox, plus/minus and
 * number-picker edits change the ProductData, save it through CartManager, write it back into the
 * shared list, recompute the offer group's amount, rebind every row and notify
 * OnCartChangedListener. Gift promotions can fetch gifts and open a bottom sheet whose confirmed
 * selection is stored on the offer group.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.ProductDetailActivity;
import com.ixdelin.mobile.module.business.activities.ProductsActivity;
import com.ixdelin.mobile.module.business.activities.ShopActivity;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.business.models.Active;
import com.ixdelin.mobile.module.business.models.Gift;
import com.ixdelin.mobile.module.business.models.ProductArea;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.utils.CartFragmentDataManager;
import com.ixdelin.mobile.module.business.utils.CartManager;
import com.ixdelin.mobile.module.business.utils.CartPromotionHelper;
import com.ixdelin.mobile.module.business.utils.HotAreaBinder;
import com.ixdelin.mobile.module.business.utils.ScreenUtils;
import com.ixdelin.mobile.module.business.utils.TextViewStyler;
import com.ixdelin.mobile.module.business.utils.WholesaleUtils;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.Promotion;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.StringFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 购物车商品的列表
 */
public class ProductCartAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Called after each checked-state or count change that is applied; may be null, and every call
     * site checks for that.
     */
    private OnCartChangedListener cartChangeListener;
    private OnProductLongClickListener longClickListener;
    /**
     * Keyed by a gift product id turned into a string. When an entry exists, bind adds that view
     * instead of creating a new gift row.
     */
    private HashMap<String, View> giftViews =  new HashMap<>();
    /**
     * Rebuilt by buildGroups. Index i is adapter position i, so every position below
     * mallGroups.size() is a mall row.
     */
    private ArrayList<ProductCartAdapter.MallGroup> mallGroups;
    /**
     * The caller's own list, not a copy. replaceProductData writes edited products back into it,
     * and refreshGroups regroups from it.
     */
    private ArrayList<ProductData> products;
    /**
     * Product row views keyed by product id followed by attribute text. They are held weakly, so
     * the garbage collector may drop an entry's view, and bind then inflates a fresh one.
     */
    private HashMap<String, WeakReference<View>> cachedViews = new HashMap<>();
    private Context context;
    /**
     * Read once from a boolean resource; when true, bind hides each mall header.
     */
    private boolean supplyChain = false;
    /**
     * Checked-state icon for both mall and product checkboxes, tinted once in the constructor.
     */
    private Drawable selectedDrawable;
    /**
     * When non-null, getItemCount adds one extra row after the malls and getItemViewType returns 2
     * for it.
     */
    private ProductArea productArea;
    /**
     * Created lazily on the first hot-area bind and reused after that.
     */
    private HotAreaBinder hotAreaBinder;
    /**
     * Supplies the divider views between offer groups and the preferential sum for
     * getTotalPreferential.
     */
    private CartPromotionHelper promotionHelper;


    /**
     * context must be assigned before buildGroups, because createGroup passes it to
     * CartFragmentDataManager to load each offer group's promotions.
     */
    public ProductCartAdapter(Context context, ArrayList<ProductData> products,
                              OnCartChangedListener listener) {
        this.context = context;
        promotionHelper = new CartPromotionHelper(context);
        supplyChain = context.getResources().getBoolean(R.bool.supplyChain);
        this.products = products;
        buildGroups();
        cartChangeListener = listener;
        // mutate() gives this drawable its own state, so the colour filter set next does not tint
        // other users of the same icon resource.
        selectedDrawable = context.getResources().getDrawable(R.drawable.ic_pay_selected);
        selectedDrawable.mutate();
        selectedDrawable.setColorFilter(context.getResources().getColor(R.color.text_color_high_light),
                PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Groups products by mall, in order of first appearance, and inside each mall by offer id.
     * Example: A(m1, ""), B(m1, o1), C(m2, ""), D(m1, "") gives m1 → ["" {A, D}, o1 {B}] and m2 →
     * ["" {C}]. The list is cleared and every group object is new, so a rebuild keeps no state
     * from earlier groups, including gift selections.
     */
    private void buildGroups() {
        if (mallGroups == null) {
            mallGroups = new ArrayList<>();
        }
        mallGroups.clear();
        for (ProductData product : products) {
            //没有专场优惠id的商品, 置为空字符串
            if (product.getSpecialOfferId() == null) {
                product.setSpecialOfferId("");
            }
            MallGroup mallGroup = findMallGroup(product.getMallId());
            if (mallGroup == null) {
                mallGroup = new MallGroup();
                mallGroup.mallId = product.getMallId();
                mallGroup.mallTitle = product.getMallTitle();
                mallGroup.checked = false;
                mallGroup.offers = new ArrayList<>();
                mallGroup.offers.add(createGroup(product));
                mallGroups.add(mallGroup);
            } else {
                SpecialOfferGroup group = findOfferGroup(mallGroup, product);
                // First product of a new offer id inside a known mall: start a new offer group
                // after the existing ones.
                if (group == null) {
                    mallGroup.offers.add(createGroup(product));
                } else {
                    group.products.add(product);
                    // Recomputed after each add, so the amount always covers the products added so
                    // far.
                    calculateGroupTotal(group);
                }
            }
        }
    }

    private SpecialOfferGroup createGroup(ProductData product) {
        SpecialOfferGroup group = new SpecialOfferGroup();
        group.offerId = product.getSpecialOfferId();
        // Keeps offerId non-null even if the product's id is unset, because findOfferGroup and
        // findGroupOf call equals on it.
        if (group.offerId == null) {
            group.offerId = "";
        }
        group.products = new ArrayList<>();
        group.products.add(product);
        // Promotions are looked up by the product's offer id when the group is created and are not
        // reloaded until the groups are rebuilt.
        group.promotions = CartFragmentDataManager.getInstance(context).getPromotionList(product.getSpecialOfferId());
        calculateGroupTotal(group);
        return group;
    }

    /**
     * Searches one mall only. It matches the product's offer id against each group's id with
     * equals and returns null when none match.
     */
    private SpecialOfferGroup findOfferGroup(MallGroup mallGroup, ProductData product) {
        for (SpecialOfferGroup group : mallGroup.offers) {
            if (group.offerId.equals(product.getSpecialOfferId())) {
                return group;
            }
        }
        return null;
    }

    /**
     * Matches on offer id alone across all malls and returns the first hit in mall order, or null.
     * The checkbox and count handlers use it to choose the group whose amount is recomputed.
     */
    private SpecialOfferGroup findGroupOf(ProductData product) {
        for (MallGroup mallGroup : mallGroups) {
            for (SpecialOfferGroup group : mallGroup.offers) {
                if (group.offerId.equals(product.getSpecialOfferId())) {
                    return group;
                }
            }
        }
        return null;
    }

    /**
     * Returns the live list, so callers see later rebuilds and can change the groups the adapter
     * draws.
     */
    public ArrayList<MallGroup> getMallGroups() {
        return mallGroups;
    }

    private MallGroup findMallGroup(String mallId) {
        // Returns null both before the first build and when no products exist yet.
        if (mallGroups == null || mallGroups.isEmpty()) return null;
        for (MallGroup mallGroup : mallGroups) {
            if (mallGroup.mallId.equals(mallId)) {
                return mallGroup;
            }
        }
        return null;
    }

    /**
     * Counts every product in the mall, presell ones included; bind compares it with the checked
     * count.
     */
    private int countProducts(MallGroup mallGroup) {
        int count = 0;
        for (SpecialOfferGroup group : mallGroup.offers) {
            count += group.products.size();
        }
        return count;
    }

    /**
     * Sums (price + additionalFee) × count over checked products only. Example: price 1200, fee
     * 300, count 2, checked → 3000; an unchecked product adds 0. The result replaces group.amount.
     */
    private void calculateGroupTotal(SpecialOfferGroup group) {
        long total = 0;
        for (ProductData product : group.products) {
            if (product.isChecked()) {
                total += (product.getPrice() + product.getAdditionalFee()) * product.getCount();
            }
        }
        group.amount = total;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types use MallViewHolder; views missing from the inflated layout are left null
        // in the holder.
        return createMallViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMallViewHolder((MallViewHolder) holder, position);
    }

    public ProductCartAdapter.MallViewHolder createMallViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view;
        // Type 1 is a mall row; any other type gets the hot-area layout.
        if (viewType == 1) {
            view = layoutInflater.inflate(R.layout.mbusiness_item_product_cart_mall, parent, false);
        } else {
            view = layoutInflater.inflate(R.layout.mbusiness_item_cart_hot_area, parent, false);
        }
        return new ProductCartAdapter.MallViewHolder(view);
    }

    public void bindMallViewHolder(final ProductCartAdapter.MallViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            // Position maps straight to mallGroups because the optional hot-area row is always the
            // last position.
            final MallGroup mallGroup = mallGroups.get(position);
            holder.mallTitle.setText(mallGroup.mallTitle);
            boolean allChecked = false;
            //先把选中的商品总数统计出来
            int selectCount = 0;
            // The addition fee counts checked products only, as additionalFee × count. It decides
            // whether the fee row is shown.
            long totalAdditionFee = 0;
            for (SpecialOfferGroup group : mallGroup.offers) {
                for (ProductData product : group.products) {
                    if (product.isChecked()) {
                        selectCount++;
                        totalAdditionFee += product.getAdditionalFee() * product.getCount();
                    }
                }
            }

            //如果所有商品都被选中了, 那么自动选中该mall, 并显示选中icon
            if (selectCount == countProducts(mallGroup)) {
                allChecked = true;
            }
            // The old listener is removed before setChecked. Otherwise restoring the state from
            // data would fire a handler from an earlier bind and rewrite every product in the
            // mall.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(allChecked);
            if (allChecked) {
                holder.checkBox.setButtonDrawable(selectedDrawable);
            } else {
                holder.checkBox.setButtonDrawable(R.drawable.ic_pay_normal);
            }
            // Toggling the mall box sets every product in the mall to the new state, except
            // presell products, which are always set unchecked. Each product is saved and written
            // back, group totals are recomputed, and the whole list is rebound before the listener
            // is told.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    //修改checkbox的icon
                    if (isChecked) {
                        holder.checkBox.setButtonDrawable(selectedDrawable);
                    } else {
                        holder.checkBox.setButtonDrawable(R.drawable.ic_pay_normal);
                    }

                    for (SpecialOfferGroup group : mallGroup.offers) {
                        for (ProductData product : group.products) {
                            //预售商品不能全选
                            if (product.isPresell()) {
                                product.setChecked(false);
                            } else {
                                product.setChecked(isChecked);
                            }
                            CartManager.getInstance(context).update(product);
                            replaceProductData(product);
                        }
                        calculateGroupTotal(group);
                    }
                    // Rebinding recomputes the mall box from the new product states, replacing the
                    // icon set just above.
                    notifyDataSetChanged();
                    if (cartChangeListener != null) {
                        cartChangeListener.onCartChanged();
                    }
                }
            });

            holder.mallTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the shop screen for this mall, passing the mall id as the "id" extra.
                    Intent intent = new Intent(context, ShopActivity.class);
                    intent.putExtra("id", mallGroup.mallId);
                    context.startActivity(intent);
                }
            });

            if (supplyChain) {
                holder.mallHead.setVisibility(View.GONE);
            } else {
                holder.mallHead.setVisibility(View.VISIBLE);
            }

            // The container is emptied and refilled on every bind. Its order is: divider (not
            // before the first group), promotion rows, product rows, then gift rows for each offer
            // group in turn.
            holder.productContainer.removeAllViews();
            int idx = 0;
            for (SpecialOfferGroup group : mallGroup.offers) {
                if (idx > 0) {
                    ToastUtils2.log("addView EmptyView");
                    holder.productContainer.addView(promotionHelper.createDividerView());
                }
                if (!TextUtils.isEmpty(group.offerId)) {
                    // The mall id is copied onto the offer group here, and the gift dialog's
                    // confirm handler later puts it on each chosen gift. Promotion rows exist only
                    // after this bind, so the copy always comes first.
                    group.mallId = mallGroup.mallId;
                    addPromotionViews(holder, group);
                }
                for (ProductData product : group.products) {
                    // Id plus attribute text, so one product in two variants gets two cached
                    // views. Example: id "p1" with attributes "Red" gives "p1Red"; empty
                    // attributes leave the plain id.
                    String cashKey = product.getId();
                    if (!TextUtils.isEmpty(product.getAttrContent())) {
                        cashKey = cashKey.concat(product.getAttrContent());
                    }

                    // An exception while building one product row is printed and that row is left
                    // out; the remaining rows are still added.
                    try {
                        if (cachedViews.get(cashKey) != null && cachedViews.get(cashKey).get() != null) {
                            // A View can have only one parent, and addView throws if the view is
                            // still attached elsewhere. A cached view is therefore removed from
                            // its old container before it is reused.
                            if (cachedViews.get(cashKey).get().getParent() != null) {
                                ((ViewGroup) cachedViews.get(cashKey).get().getParent()).removeView(cachedViews.get(cashKey).get());
                            }
                            holder.productContainer.addView(createProductView(product, cachedViews.get(cashKey).get()));
                            // Reuses the cached view with fresh data and skips the inflate path
                            // below.
                            continue;
                        }
                        holder.productContainer.addView(createProductView(product, null));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // Gift rows come after the group's products. They appear only once the gift dialog
                // has stored a selection, and addPromotionViews may prune them during this same
                // bind.
                if (group.giftProducts != null && group.giftProducts.size() > 0) {
                    for (Gift.GiftProduct product : group.giftProducts) {
                        if (giftViews.get(String.valueOf(product.getId())) != null) {
                            holder.productContainer.addView(giftViews.get(String.valueOf(product.getId())));
                            continue;
                        }
                        holder.productContainer.addView(createGiftView(product, null));
                    }
                }
                idx++;
            }

            // The fee row shows only when a checked product carries an additional fee. The price
            // is styled the same way as other prices.
            if (totalAdditionFee == 0) {
                holder.additionFeeArea.setVisibility(View.GONE);
            } else {
                holder.additionFeeArea.setVisibility(View.VISIBLE);
                holder.additionFeeName.setText(context.getString(R.string.business_addition_fee_txt));
                holder.additionFeePrice.setText(String.format(
                        context.getString(R.string.product_price), DensityUtils.formatPrice(totalAdditionFee)));
                DensityUtils.applyPriceStyle(holder.additionFeePrice);
            }

        } else {
            // Hot-area row: the empty-cart notice is shown only when there are no mall groups; the
            // product area is bound either way.
            if (mallGroups.size() == 0) {
                holder.emptyLayout.setVisibility(View.VISIBLE);
            } else {
                holder.emptyLayout.setVisibility(View.GONE);
            }
            if (hotAreaBinder == null) {
                // The binder is created once with 5 dp converted to pixels.
                hotAreaBinder = new HotAreaBinder(ScreenUtils.dp2px(context, 5));
            }
            hotAreaBinder.bind(holder.hotArea, productArea);
        }
    }

    /**
     * Binds one product into the given view, or into a newly inflated row when view is null. Each
     * call registers the view in cachedViews under the product's key. A reused view gets every
     * field and listener reset here, because it may still show another product's state.
     */
    private View createProductView(final ProductData product, View view) {
        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            view = layoutInflater.inflate(R.layout.mbusiness_item_product_cart, null);
        }
        LinearLayout buyCountLayout = (LinearLayout)view.findViewById(R.id.buy_count_layout);
        TextView limitBuy = (TextView) view.findViewById(R.id.product_limit_buy);
        // The limit label shows only when limit-buy is on and the limit is positive; otherwise it
        // is cleared so a reused view shows nothing.
        if (product.isLimitBuy() && product.getLimitBuyNumber() > 0) {
            String limit = String.format(context.getString(R.string.cart_limit_buy), product.getLimitBuyNumber());
            limitBuy.setText(limit);
            DensityUtils.applyUnit(limitBuy, product.getUnit());
        } else {
            limitBuy.setText("");
        }
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        final ImageView productImage = (ImageView) view.findViewById(R.id.product_image);
        TextView productTitle = (TextView) view.findViewById(R.id.product_title);
        TextView productTip = (TextView) view.findViewById(R.id.product_tip);
        TextView productPrice = (TextView) view.findViewById(R.id.product_price);
        TextView productOriginalPrice = (TextView) view.findViewById(R.id.product_original_price);
        ImageButton minusButton = (ImageButton) view.findViewById(R.id.minus_btn);
        TextView productCount = (TextView) view.findViewById(R.id.product_count);
        TextView productAttr = (TextView) view.findViewById(R.id.product_attr);
        TextView productLabel = (TextView) view.findViewById(R.id.product_label);
        ImageButton addButton = (ImageButton) view.findViewById(R.id.add_btn);

        ImageLoader2.with(context)
                .load(ImageUrlUtils.getThumbnailUrl(context, product.getImageUrl(), 86, 86))
                .crossFade(true).placeholder(R.drawable.def_item)
                .into(productImage);

        productTitle.setText(product.getTitle());
        productAttr.setText(product.getAttrContent());
        if (product.isWholesaleEnable()) {
            // The wholesale price depends on the current count and attribute key, so changing the
            // count can change the displayed unit price.
            long productPriceValue = WholesaleUtils.getWholesalePrice(product.getWholesalePricesData(), product.getCustomAttrKey(), product.getCount());
            productPrice.setText(String.format(context.getString(R.string.product_price), DensityUtils.formatPrice(productPriceValue)));
        } else {
            productPrice.setText(String.format(context.getString(R.string.product_price), DensityUtils.formatPrice(product.getPrice())));
            // Integral-shop items pass their integral price for styling; other items pass the
            // plain price.
            DensityUtils.applyIntegralPrice(productPrice, product.isIntegralShopFlag(), product.getIntegralShopAmount(),
                    product.isIntegralShopFlag() ? product.getIntegralShopPrice() : product.getPrice());
        }
        productTip.setTextColor(context.getResources().getColor(R.color.red));
        if (product.isValid()) {
            productCount.setText(String.valueOf(product.getCount()));
            // Stock is checked only under stock control 1. A stock of exactly 0 takes priority
            // over the wholesale minimum tip.
            if (product.getStockControl() == 1 && product.getStock() == 0) {
                productTip.setText(R.string.product_no_stock);
                productTip.setVisibility(View.VISIBLE);
            } else {
                if (product.isWholesaleEnable()) {
                    // Wholesale items need non-null wholesale price data here. A count below the
                    // first tier's start count shows a tip with that minimum.
                    int minCount = getStartWholesaleCount(product.getWholesalePricesData().getWholesalePrices(), product.getCustomAttrKey());
                    if (product.getCount() < minCount) {
                        productTip.setText(String.format(context.getString(R.string.text_start_wholesale_min_count), minCount));
                        productTip.setVisibility(View.VISIBLE);
                    } else {
                        productTip.setVisibility(View.GONE);
                    }
                } else {
                    productTip.setVisibility(View.GONE);
                }
            }
        } else {
            productCount.setText(String.valueOf(product.getCount()));
            // Invalid products still show their count, but with a not-valid tip. The minus, add
            // and image handlers also refuse to act on them.
            productTip.setText(R.string.activity_cart_not_valid);
            productTip.setVisibility(View.VISIBLE);
        }

        // The strike-through flag is OR-ed in so other paint flags on the view are kept. The
        // original-price view is then set to GONE.
        productOriginalPrice.setPaintFlags(productOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        productOriginalPrice.setText(String.format(context.getString(R.string.activity_product_detail_unit_origin),
                DensityUtils.formatPrice(product.getOriginalPrice())));
        DensityUtils.applyPriceStyle(productOriginalPrice);
        productOriginalPrice.setVisibility(View.GONE);
        // The label background is chosen by comparing the label text with string resources. A
        // label that matches none keeps the view's current background.
        if(TextUtils.isEmpty(product.getLabel())){
            productLabel.setVisibility(View.GONE);
        }else{
            productLabel.setVisibility(View.VISIBLE);
            productLabel.setText(product.getLabel());
            if (TextUtils.equals(product.getLabel(), context.getResources().getString(R.string.product_subscript_hot))) {
                productLabel.setBackgroundColor(context.getResources().getColor(R.color.hot_sale));
            }else if(TextUtils.equals(product.getLabel(), context.getResources().getString(R.string.product_subscript_panic))){
                productLabel.setBackgroundColor(context.getResources().getColor(R.color.scare_buying));
            }else if(TextUtils.equals(product.getLabel(), context.getResources().getString(R.string.product_subscript_recommend))){
                productLabel.setBackgroundColor(context.getResources().getColor(R.color.recommend));
            }else if(TextUtils.equals(product.getLabel(), context.getResources().getString(R.string.product_subscript_special))){
                productLabel.setBackgroundColor(context.getResources().getColor(R.color.special_offer));
            }else if(TextUtils.equals(product.getLabel(), context.getResources().getString(R.string.product_prepare_stock))){
                productLabel.setBackgroundColor(context.getResources().getColor(R.color.prepare_stock));
            }
        }

        // Presell rows swap the checkbox icon for presell text and hide the count controls. No tag
        // or listener is set in this branch.
        if (product.isPresell()) {
            checkBox.setButtonDrawable(null);
            checkBox.setText(R.string.pre_sell_title);
            buyCountLayout.setVisibility(View.GONE);
        } else {
            checkBox.setText("");
            // Tags carry the product to the adapter-wide onClick(View), which reads it back from
            // the clicked button.
            checkBox.setTag(product);
            minusButton.setTag(product);
            addButton.setTag(product);
            // The listener is detached before setChecked so restoring the state does not fire a
            // handler left from an earlier bind of this view.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(product.isChecked());
            if (product.isChecked()) {
                checkBox.setButtonDrawable(selectedDrawable);
            } else {
                checkBox.setButtonDrawable(R.drawable.ic_pay_normal);
            }
            // Checking one product saves it, writes it back, and recomputes the total of the group
            // that findGroupOf returns. A full rebind then lets the mall checkbox reflect the
            // change.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    product.setChecked(isChecked);
                    if (isChecked) {
                        checkBox.setButtonDrawable(selectedDrawable);
                    } else {
                        checkBox.setButtonDrawable(R.drawable.ic_pay_normal);
                    }
                    CartManager.getInstance(context).update(product);
                    replaceProductData(product);
                    SpecialOfferGroup group = findGroupOf(product);
                    calculateGroupTotal(group);

                    notifyDataSetChanged();
                    if (cartChangeListener != null) {
                        cartChangeListener.onCartChanged();
                    }
                }
            });
            // Minus and add share the adapter's onClick, which tells them apart by view id.
            minusButton.setOnClickListener(this);
            addButton.setOnClickListener(this);
        }
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only valid products open the detail screen; CLEAR_TOP reuses an existing detail
                // activity in the task if there is one.
                if (product.isValid()) {
                    Intent startIntent = new Intent(ProductCartAdapter.this.context, ProductDetailActivity.class);
                    startIntent.putExtra("id", product.getId());
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ProductCartAdapter.this.context.startActivity(startIntent);
                } else {
                    ToastUtils2.showToast(ProductCartAdapter.this.context, R.string.pro_product_cart_toast_not_valid);
                }
            }
        };
        productImage.setOnClickListener(clickListener);
        productTitle.setOnClickListener(clickListener);

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onProductLongClick(product);
                }
                // Always returns true, so a long press is consumed even when no listener is set.
                return true;
            }
        });

        productCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker starts at the current count, and the chosen number must pass
                // changeCount's rules before it is applied.
                ToastUtils.showNumberPicker(context, product.getCount(), new ToastUtils.NumberPickerListener() {
                    @Override
                    public void onNumberPicked(int pickedNum) {
                        changeCount(product, pickedNum);
                    }
                });
            }


        });

        String cashKey = product.getId();
        if (!TextUtils.isEmpty(product.getAttrContent())) {
            cashKey = cashKey.concat(product.getAttrContent());
        }
        // The key is rebuilt exactly as bind builds it, so the next bind can find this view again.
        cachedViews.put(cashKey, new WeakReference<>(view));
        return view;
    }

    /**
     * Fills a product-row layout with a gift: gift text in place of the checkbox, a zero price, no
     * count controls and no click handlers. The view is not stored in giftViews or cachedViews.
     */
    private View createGiftView(Gift.GiftProduct giftProduct, View giftView) {
        if (giftView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            giftView = layoutInflater.inflate(R.layout.mbusiness_item_product_cart, null);
        }

        LinearLayout buyCountLayout = (LinearLayout)giftView.findViewById(R.id.buy_count_layout);
        TextView limitBuy = (TextView) giftView.findViewById(R.id.product_limit_buy);
        CheckBox checkBox = (CheckBox) giftView.findViewById(R.id.checkbox);
        ImageView productImage = (ImageView) giftView.findViewById(R.id.product_image);
        TextView productTitle = (TextView) giftView.findViewById(R.id.product_title);
        TextView productTip = (TextView) giftView.findViewById(R.id.product_tip);
        TextView productPrice = (TextView) giftView.findViewById(R.id.product_price);
        TextView productOriginalPrice = (TextView) giftView.findViewById(R.id.product_original_price);
        TextView productAttr = (TextView) giftView.findViewById(R.id.product_attr);
        TextView productLabel = (TextView) giftView.findViewById(R.id.product_label);

        productTitle.setText(giftProduct.getProductTitle());

        ImageLoader2.with(context)
                .load(ImageUrlUtils.getThumbnailUrl(context, giftProduct.getProductCoverIcon(), 86, 86))
                .crossFade(true).placeholder(R.drawable.def_item)
                .into(productImage);

        // The specification line is hidden when the gift has no specification text.
        if (TextUtils.isEmpty(giftProduct.getProductSpecDesc())) {
            productAttr.setVisibility(View.GONE);
        } else {
            productAttr.setVisibility(View.VISIBLE);
            productAttr.setText(giftProduct.getProductSpecDesc());
        }

        productTip.setVisibility(View.GONE);
        checkBox.setButtonDrawable(null);
        checkBox.setText(R.string.cart_promotion_gift);
        limitBuy.setText("");
        productLabel.setVisibility(View.GONE);
        productPrice.setText(String.format(
                context.getString(R.string.product_price), DensityUtils.formatPrice(0L)));
        productOriginalPrice.setVisibility(View.GONE);
        buyCountLayout.setVisibility(View.GONE);

        return giftView;
    }

    /**
     * 获取批发起批件数
     */
    private int getStartWholesaleCount(Map<String, List<Product.WholesalePrices>> wholesalePricesArr, String key) {
        // Picks the tier list for the attribute key if the map has it, and the "default" list
        // otherwise or when the key is empty. The first tier's start count is returned, and 1 if
        // the chosen list is missing or empty. Example: key "k2" absent and the default list's
        // first tier starting at 10 → 10.
        List<Product.WholesalePrices> wholesalePrices;
        if (!TextUtils.isEmpty(key)) {
            if (wholesalePricesArr.containsKey(key)) {
                wholesalePrices = wholesalePricesArr.get(key);
            } else {
                wholesalePrices = wholesalePricesArr.get("default");
            }
        } else {
            wholesalePrices = wholesalePricesArr.get("default");
        }

        if (wholesalePrices != null && wholesalePrices.size() > 0) {
            return wholesalePrices.get(0).getStartWholesaleCount();
        }
        return 1;
    }

    public void setLongClickListener(OnProductLongClickListener listener) {
        this.longClickListener = listener;
    }

    /**
     * Overwrites every index whose element equals the product with this instance, so the caller's
     * list holds the edited object even if it held a different but equal one.
     */
    private void replaceProductData(ProductData product) {
        for (int i = 0; i < products.size(); i++) {
            if (products.get(i).equals(product)) {
                products.set(i, product);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the hot-area row when a product area is set.
        if (productArea != null) {
            return mallGroups.size() + 1;
        } else {
            return mallGroups.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: three malls plus a product area gives four items, and only position 3 returns
        // type 2.
        if (productArea != null && position == mallGroups.size()) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the ProductData set in createProductView; only non-presell rows register this
        // listener.
        ProductData product = (ProductData) v.getTag();
        if (v.getId() == R.id.minus_btn) {
            if (!product.isValid()) {
                return;
            }
            // The minimum buy number and the step are both raised to at least 1 before any
            // arithmetic.
            int minSubscriptNumber = product.getMinBuyNumber();
            int addNumber = product.getAddNumber();
            if (minSubscriptNumber < 1) {
                minSubscriptNumber = 1;
            }
            if (addNumber < 1) {
                addNumber = 1;
            }
            if (!product.isValid()) {
                return;
            }
            // Lowers the count by one step. Below the minimum, a toast is shown and the count is
            // set to the minimum. Example: min 2, step 3: count 8 → 5; count 4 → 1 < 2 → toast,
            // count 2. No stock or limit checks run on this path.
            int product_count = product.getCount() - addNumber;
            if (product_count < minSubscriptNumber) {
                ToastUtils2.showToast(context, String.format(context.getString(
                        R.string.product_mini_buy_toast), minSubscriptNumber, addNumber));
            } else {
                minSubscriptNumber = product_count;
            }
            // Saved and written back in both branches, so the minimum-clamped count is stored as
            // well.
            product.setCount(minSubscriptNumber);
            CartManager.getInstance(context).update(product);
            replaceProductData(product);
            calculateGroupTotal(findGroupOf(product));
            if (cartChangeListener != null) {
                cartChangeListener.onCartChanged();
            }
            notifyDataSetChanged();
        } else if (v.getId() == R.id.add_btn) {
            if (!product.isValid()) {
                return;
            }
            int addNumber = product.getAddNumber();
            if (addNumber < 1) {
                addNumber = 1;
            }
            // Adding goes through changeCount, so step alignment, the 9999 cap, stock and purchase
            // limit all apply.
            changeCount(product, product.getCount() + addNumber);
        }
    }

    /**
     * Applies a new count only if it is at least the minimum and lands on a step from it. The
     * checks then run in order: above 9999, above stock under stock control 1, above a positive
     * purchase limit. The first failing check shows its toast and leaves the product unchanged.
     */
    private void changeCount(final ProductData product, int productCount) {
        int minSubscriptNumber = product.getMinBuyNumber();
        int addNumber = product.getAddNumber();
        if (minSubscriptNumber < 1) {
            minSubscriptNumber = 1;
        }
        if (addNumber < 1) {
            addNumber = 1;
        }
        // Example: min 2, step 3 accepts 2, 5, 8…; 6 fails because (6 − 2) % 3 = 1, and shows the
        // min-buy toast.
        if (productCount >= minSubscriptNumber && (productCount - minSubscriptNumber) % addNumber == 0) {
            if (productCount > 9999) {
                String toastMessage = DensityUtils.replaceUnit(context, context.getString(R.string.limit_buy_max), product.getUnit());
                ToastUtils2.showToast(context, toastMessage);
            } else if (product.getStockControl() == 1 && productCount > product.getStock()) {
                ToastUtils2.showToast(context, R.string.activity_cart_no_more);
            } else if (product.isLimitBuy() && product.getLimitBuyNumber() > 0 && productCount > product.getLimitBuyNumber()) {
                String toastMessage = String.format(context.getString(R.string.toast_limit_buy), product.getLimitBuyNumber());
                String message = DensityUtils.replaceUnit(context, toastMessage, product.getUnit());
                ToastUtils2.showToast(context, message);
            } else {
                // On success the count is set, saved, written back and added into the group total.
                // The listener is told before the rebind.
                product.setCount(productCount);
                CartManager.getInstance(context).update(product);
                replaceProductData(product);
                calculateGroupTotal(findGroupOf(product));
                if (cartChangeListener != null) {
                    cartChangeListener.onCartChanged();
                }
                notifyDataSetChanged();
            }
        } else {
            ToastUtils2.showToast(context, String.format(
                    context.getString(R.string.product_mini_buy_toast),
                    minSubscriptNumber, addNumber));
        }
    }

    /**
     * Receives the product whose row was long-pressed.
     */
    public interface OnProductLongClickListener {
        void onProductLongClick(ProductData product);
    }

    /**
     * Has no arguments; receivers read the new cart state themselves, for example through
     * getMallGroups or getTotalPreferential.
     */
    public interface OnCartChangedListener {
        void onCartChanged();
    }

    /**
     * One mall row. buildGroups always sets checked to false, and bind derives the checkbox from
     * the products instead.
     */
    public static class MallGroup {
        public String mallId;
        public String mallTitle;
        public boolean checked;
        public ArrayList<SpecialOfferGroup> offers;
    }

    /**
     * One offer group in a mall. amount is the checked total from calculateGroupTotal. mallId is
     * filled during bind. giftProducts holds the confirmed gift selection and can be pruned when
     * tiers stop being met.
     */
    public static class SpecialOfferGroup {
        public String offerId;
        public String mallId;
        public ArrayList<ProductData> products;
        public List<Promotion> promotions;
        public ArrayList<Gift.GiftProduct> giftProducts;
        public long amount;
    }

    /**
     * Serves both layouts. Fields for views a layout lacks stay null, and bind touches only the
     * fields for its row type.
     */
    public static class MallViewHolder extends RecyclerView.ViewHolder {
        View mallHead;
        View root;
        CheckBox checkBox;
        TextView mallTitle;
        LinearLayout productContainer;
        View emptyLayout;
        View hotArea;
        View additionFeeArea;
        TextView additionFeeName;
        TextView additionFeePrice;

        public MallViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            mallHead = itemView.findViewById(R.id.mall_head);
            checkBox = (CheckBox) itemView.findViewById(R.id.mall_checkbox);
            mallTitle = (TextView) itemView.findViewById(R.id.mall_title);
            productContainer = (LinearLayout) itemView.findViewById(R.id.product_container);
            emptyLayout = itemView.findViewById(R.id.empty_layout);
            // The empty-state text is styled once when the holder is created, not on each bind.
            TextViewStyler.apply((TextView) itemView.findViewById(R.id.empty_text));
            hotArea = itemView.findViewById(R.id.hot_area);
            additionFeeArea = itemView.findViewById(R.id.addition_fee_area);
            additionFeeName = (TextView) itemView.findViewById(R.id.addition_fee_name);
            additionFeePrice = (TextView) itemView.findViewById(R.id.addition_fee_price);
        }
    }

    /**
     * The adapter does not observe the product list, so call this after the caller changes it.
     * Rebuilt groups lose their gift selections.
     */
    public void refreshGroups() {
        buildGroups();
        notifyDataSetChanged();
    }

    /**
     * Does not notify. The caller must refresh afterwards for the hot-area row to appear or
     * disappear.
     */
    public void setProductArea(ProductArea productArea) {
        this.productArea = productArea;
    }

    /**
     * 重新计算各专场的金额, 返回所有专场优惠的总和
     */
    public int getTotalPreferential() {
        // First recomputes every group's amount from the checked products. It then sums the
        // helper's preferential for each group's promotions at that amount, so the result follows
        // the latest checkbox state.
        int total = 0;
        for (MallGroup mallGroup : mallGroups) {
            for (SpecialOfferGroup group : mallGroup.offers) {
                calculateGroupTotal(group);
                total += promotionHelper.calculatePromotion(group.promotions, group.amount).getPreferential();
            }
        }
        ToastUtils2.log("getPreferential " + total);
        return total;
    }

    private void addPromotionViews(MallViewHolder holder, SpecialOfferGroup group) {
        // Builds at most one summary per promotion type: 1 full reduction, 2 discount, 4 gift. Any
        // other type is ignored. It then adds the chosen summaries to the container as promotion
        // rows.
        List<Promotion> promotions = group.promotions;
        if (promotions == null || promotions.isEmpty()) return;
        Active activeFullReduction;
        Active discountActive;
        Active giftActive;
        //已满足条件的活动类型: 0 无, 1 满减, 2 折扣
        int satisfiedType = 0;
        boolean isSatisfy = false;

        activeFullReduction = null;
        discountActive = null;
        giftActive = null;

        // First pass: set each summary's title and action text from group.amount against each
        // tier's condition amount. Condition and preferential amounts are divided by 100 before
        // formatting.
        for (Promotion promotion : promotions) {
            switch (promotion.getType()) {
                case 1:
                    if (activeFullReduction == null) {
                        activeFullReduction = new Active();
                        activeFullReduction.setType(1);
                        activeFullReduction.setId(group.offerId);
                        activeFullReduction.setLabel(context.getString(R.string.active_item_label_full_reduction));
                        activeFullReduction.setCondition((int)group.amount);
                    }
                    // A met tier replaces the title with its "satisfied" wording. An unmet tier is
                    // appended with "，" only while no type 1 or 2 tier is met. Example: tiers
                    // 10000/1000 and 20000/2000 at amount 15000: the first is met, so the second
                    // is skipped. At 5000 both titles are joined.
                    if (group.amount >= promotion.getConditionsAmount()) {
                        satisfiedType = 1;
                        activeFullReduction.setTitle(String.format(
                                context.getString(R.string.cart_promotion_full_minus_satisfy),
                                promotion.getConditionsAmount() / 100,
                                Integer.parseInt(promotion.getPreferential()) / 100));
                        activeFullReduction.setDoWhat(context.getString(R.string.cart_promotion_goto_see));
                    } else if (satisfiedType == 0) {
                        if (TextUtils.isEmpty(activeFullReduction.getTitle())) {
                            activeFullReduction.setTitle(String.format(
                                    context.getString(R.string.active_item_content_full_reduction),
                                    promotion.getConditionsAmount() / 100,
                                    Integer.parseInt(promotion.getPreferential()) / 100));

                        } else {
                            activeFullReduction.setTitle(activeFullReduction.getTitle() + "，" + String.format(
                                    context.getString(R.string.active_item_content_full_reduction),
                                    promotion.getConditionsAmount() / 100,
                                    Integer.parseInt(promotion.getPreferential()) / 100));

                        }
                        activeFullReduction.setDoWhat("");
                    }
                    break;
                case 2:
                    if (discountActive == null) {
                        discountActive = new Active();
                        discountActive.setType(2);
                        discountActive.setId(group.offerId);
                        discountActive.setLabel(context.getString(R.string.active_item_label_discount));
                        discountActive.setCondition((int)group.amount);
                    }
                    // Same title rules as full reduction, but the preferential string is passed to
                    // the formatter unparsed.
                    if (group.amount >= promotion.getConditionsAmount()) {
                        satisfiedType = 2;
                        discountActive.setTitle(StringFormatter.format(context,
                                R.string.cart_promotion_discount_satisfy,
                                promotion.getConditionsAmount() / 100,
                                promotion.getPreferential()));
                        discountActive.setDoWhat(context.getString(R.string.cart_promotion_goto_see));
                    } else if (satisfiedType == 0) {
                        if (TextUtils.isEmpty(discountActive.getTitle())) {
                            discountActive.setTitle(StringFormatter.format(context,
                                    R.string.active_item_content_discount,
                                    promotion.getConditionsAmount() / 100,
                                    promotion.getPreferential()));
                        } else {
                            discountActive.setTitle(discountActive.getTitle() + "，" + StringFormatter.format(context,
                                    R.string.active_item_content_discount,
                                    promotion.getConditionsAmount() / 100,
                                    promotion.getPreferential()));
                        }
                        discountActive.setDoWhat("");
                    }
                    break;
                case 4:
                    if (giftActive == null) {
                        giftActive = new Active();
                        giftActive.setType(4);
                        giftActive.setId(group.offerId);
                        giftActive.setLabel(context.getString(R.string.active_item_label_giveaway));
                        giftActive.setCondition((int)group.amount);
                    }
                    // A zero amount means nothing in the group is checked. The generic giveaway
                    // text from the first gift tier is shown and any chosen gifts are cleared.
                    if (group.amount == 0) {
                        if (TextUtils.isEmpty(giftActive.getTitle())) {
                            giftActive.setTitle(String.format(
                                    context.getString(R.string.active_item_content_giveaway),
                                    promotion.getConditionsAmount() / 100));
                        }
                        giftActive.setDoWhat("");
                        if (group.giftProducts != null) {
                            group.giftProducts.clear();
                        }
                    } else {
                        int amount = (int) group.amount;
                        // A met gift tier enables the "fetch gift" action, and isSatisfy keeps a
                        // later unmet tier from replacing it with "go add". Note each met or unmet
                        // tier still overwrites the title.
                        if (amount >= promotion.getConditionsAmount()) {
                            isSatisfy = true;
                            giftActive.setTitle(String.format(
                                    context.getString(R.string.cart_promotion_gift_satisfy),
                                    promotion.getConditionsAmount() / 100));
                            giftActive.setDoWhat(context.getString(R.string.cart_promotion_goto_fetch_gift));
                        } else {
                            // The shortfall is a float divided by 100. Example: condition 10000,
                            // amount 7550 → 24.5. Any ".00" in the whole formatted text is then
                            // removed.
                            giftActive.setTitle(String.format(
                                    context.getString(R.string.cart_promotion_gift_satisfy_not),
                                    promotion.getConditionsAmount() / 100,
                                    (float) (promotion.getConditionsAmount() - amount) / 100).replace(".00", ""));
                            if (!isSatisfy) {
                                giftActive.setDoWhat(context.getString(R.string.cart_promotion_goto_add));
                            }
                            // Chosen gifts whose condition equals this unmet tier are dropped; i
                            // is moved back after each removal so the next element is not skipped.
                            if (group.giftProducts != null) {
                                for (int i = 0; i < group.giftProducts.size(); i++) {
                                    Gift.GiftProduct g = group.giftProducts.get(i);
                                    if (g.getConditionsAmount() == promotion.getConditionsAmount()) {
                                        group.giftProducts.remove(i);
                                        i--;
                                    }
                                }
                            }
                        }
                    }
                    break;
            }
        }

        // Second pass: content lists every tier of each type that has a summary, met or not,
        // joined with "，". Gift content uses only the first gift tier.
        if (!promotions.isEmpty()) {
            for (Promotion promotion : promotions) {
                switch (promotion.getType()) {
                    case 1:
                        if (activeFullReduction != null) {
                            if (TextUtils.isEmpty(activeFullReduction.getContent())) {
                                activeFullReduction.setContent(String.format(
                                        context.getString(R.string.active_item_content_full_reduction),
                                        promotion.getConditionsAmount() / 100,
                                        Integer.parseInt(promotion.getPreferential()) / 100));

                            } else {
                                activeFullReduction.setContent(activeFullReduction.getContent() + "，" + String.format(
                                        context.getString(R.string.active_item_content_full_reduction),
                                        promotion.getConditionsAmount() / 100,
                                        Integer.parseInt(promotion.getPreferential()) / 100));
                            }
                        }
                        break;
                    case 2:
                        if (discountActive != null) {
                            if (TextUtils.isEmpty(discountActive.getContent())) {
                                discountActive.setContent(StringFormatter.format(context,
                                        R.string.active_item_content_discount,
                                        promotion.getConditionsAmount() / 100,
                                        promotion.getPreferential()));
                            } else {
                                discountActive.setContent(discountActive.getContent() + "，" + StringFormatter.format(context,
                                        R.string.active_item_content_discount,
                                        promotion.getConditionsAmount() / 100,
                                        promotion.getPreferential()));
                            }
                        }
                        break;
                    case 4:
                        if (giftActive != null) {
                            if (TextUtils.isEmpty(giftActive.getContent())) {
                                giftActive.setContent(String.format(
                                        context.getString(R.string.active_item_content_giveaway),
                                        promotion.getConditionsAmount() / 100));
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        // When both kinds have a met tier, only the type of the last met one is shown. The other
        // kind still shows when only unmet tiers produced its title. The gift summary is always
        // shown when one exists.
        if (satisfiedType != 2) {
            if (activeFullReduction != null && !TextUtils.isEmpty(activeFullReduction.getTitle())) {
                holder.productContainer.addView(createPromotionView(activeFullReduction, group));
            }
        }
        if (satisfiedType != 1) {
            if (discountActive != null && !TextUtils.isEmpty(discountActive.getTitle())) {
                holder.productContainer.addView(createPromotionView(discountActive, group));
            }
        }
        if (giftActive != null) {
            holder.productContainer.addView(createPromotionView(giftActive, group));
        }
    }

    /**
     * Inflates one promotion row. The right-hand area is visible only for gift promotions.
     */
    private View createPromotionView(final Active active, final SpecialOfferGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.mbusiness_item_cart_promotion, null);
        TextView promotionLabel = (TextView) view.findViewById(R.id.promotion_label);
        TextView promotionContent = (TextView) view.findViewById(R.id.promotion_content);
        TextView promotionGoto = (TextView) view.findViewById(R.id.promotion_goto);
        LinearLayout rightLayout = (LinearLayout) view.findViewById(R.id.right_layout);

        if (active.getType() == 4) {
            rightLayout.setVisibility(View.VISIBLE);
        } else {
            rightLayout.setVisibility(View.GONE);
        }

        promotionLabel.setText(active.getLabel());
        promotionContent.setText(active.getTitle());
        promotionGoto.setText(active.getDoWhat());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This condition holds only for a gift promotion whose action is "fetch gift", so
                // only that case loads gifts. Every other tap falls through to the promotion
                // product list.
                if (active.getType() == 4 && (
                        (active.getType() != 4) || (active.getDoWhat().equals(
                                context.getString(R.string.cart_promotion_goto_fetch_gift))))
                        ) {
                    if (active.getDoWhat().equals(context.getString(R.string.cart_promotion_goto_fetch_gift))) {
                        fetchGifts(active, group);
                    } else if (active.getDoWhat().equals(context.getString(R.string.active_item_content_giveaway))) {
                        Intent intent = new Intent(context, ProductsActivity.class);
                        intent.putExtra("promotion_key", String.valueOf(active.getId()));
                        intent.putExtra("title", context.getString(R.string.active_label));
                        intent.putExtra("active", active);
                        context.startActivity(intent);
                    }
                } else {
                    // Opens the product list for this promotion with its id, a title and the
                    // summary itself as extras.
                    Intent intent = new Intent(context, ProductsActivity.class);
                    intent.putExtra("promotion_key", active.getId());
                    intent.putExtra("title", context.getString(R.string.active_label));
                    intent.putExtra("active", active);
                    context.startActivity(intent);

                }
            }
        });

        return view;
    }

    private void fetchGifts(final Active active, final SpecialOfferGroup group) {
        // Requests the promotion's gifts for the mall of the group's first product. A group always
        // has at least one product, because createGroup creates it with one.
        BusinessApiManager.getInstance().getPromotionGifts(active.getId(), group.products.get(0).getMallId(),
                new ApiCallbacks.ApiCallback<List<Gift>>() {
                    @Override
                    public void onSuccess(List<Gift> response) {
                        List<Gift> newResponse = new ArrayList<>();
                        if (response != null && !response.isEmpty()) {
                            for (Gift gift : response) {
                                // Gifts with no products are dropped. If that leaves nothing,
                                // showGiftDialog shows the no-gift toast.
                                if (!(gift.getGiftProducts() == null || gift.getGiftProducts().isEmpty())) {
                                    newResponse.add(gift);
                                }
                            }

                            showGiftDialog(newResponse, group, active);
                        } else {
                            ToastUtils2.showToast(context, R.string.pro_toast_no_gift);
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        // A failed request shows the error and leaves the group's gift selection
                        // unchanged.
                        ToastUtils2.showError(context, e);
                    }
                });
    }

    /**
     * Shows the gift choices in a bottom sheet. Confirm replaces the group's gift selection with
     * the checked products and rebinds, so the chosen gifts appear as gift rows under the group.
     */
    private void showGiftDialog(final List<Gift> gifts, final SpecialOfferGroup group, final Active active) {
        if (gifts == null || gifts.isEmpty()) {
            ToastUtils2.showToast(context, R.string.pro_toast_no_gift);
            return;
        }

        ArrayList<String> defaultCheckedIds = new ArrayList<>();
        if (group.giftProducts != null && !group.giftProducts.isEmpty()) {
            for (Gift.GiftProduct giftProduct : group.giftProducts) {
                defaultCheckedIds.add(String.valueOf(giftProduct.getId()));
            }
        }

        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.mbusiness_bottom_sheet_gift, null);
        final TextView fetchedNum = (TextView) view.findViewById(R.id.fetched_num);
        TextView confirm = (TextView) view.findViewById(R.id.confirm);
        TextView gotoBuy = (TextView)view.findViewById(R.id.goto_buy);
        final RecyclerView groupRecyclerView = (RecyclerView) view.findViewById(R.id.group_recycler_view);
        // The buy count comes from the summary's condition, which addPromotionViews set to the
        // group amount. It stays -1 without a summary, and a negative value hides the bottom bar.
        int buyCount = -1;
        if (active != null) {
            buyCount = active.getCondition();
        }
        if (buyCount < 0) {
            view.findViewById(R.id.bottom_layout).setVisibility(View.GONE);
        }
        // The inner adapter gets the buy count, the gift list and the current selection. Each
        // selection change recounts the checked products across all gifts.
        GiftGroupAdapter adapter = new GiftGroupAdapter(buyCount, gifts, group.giftProducts, new GiftProductAdapter.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged() {
                fetchedNum.setText(String.format(context.getString(R.string.active_gift_fetch_already), countCheckedGifts(gifts)));
            }
        });

        groupRecyclerView.setAdapter(adapter);
        groupRecyclerView.setLayoutManager(new LinearLayoutManager(context));

        // The starting count is taken from the group's current selection, not from the fetched
        // gifts.
        fetchedNum.setText(String.format(context.getString(R.string.active_gift_fetch_already), countCheckedGiftProducts(group.giftProducts)));

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Gift.GiftProduct> selectedGiftProducts = new ArrayList<>();
                for (Gift gift : gifts) {
                    if (gift.getGiftProducts() == null || gift.getGiftProducts().isEmpty()) {
                        continue;
                    }
                    // Each checked gift product is stamped with its gift's special-offer object
                    // id, the group's mall id and the ids of every product in the group before it
                    // is kept.
                    for (Gift.GiftProduct giftProduct : gift.getGiftProducts()) {
                        if (giftProduct.isChecked()) {
                            giftProduct.setSelectSpecialOfferObjectId(gift.getSpecialOfferObjectId());
                            giftProduct.setMallId(group.mallId);
                            if (group.products != null) {
                                List<String> productIds = new ArrayList<>();
                                for (ProductData productData : group.products) {
                                    productIds.add(productData.getId());
                                }
                                giftProduct.setBindProductId(productIds);
                            }

                            selectedGiftProducts.add(giftProduct);
                        }
                    }
                }
                if (group.giftProducts == null) {
                    group.giftProducts = new ArrayList<>();
                }

                // Either way, the group's list ends up holding exactly the new selection; an empty
                // selection clears it.
                if (selectedGiftProducts.isEmpty()) {
                    group.giftProducts.clear();
                } else {
                    group.giftProducts.clear();
                    group.giftProducts.addAll(selectedGiftProducts);
                }
                // The rebind shows the new gift rows before the sheet is dismissed.
                notifyDataSetChanged();
                dialog.dismiss();
            }
        });

        gotoBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the dialog for the promotion's product list, passing the same extras as
                // the promotion row's own click.
                Intent intent = new Intent(context, ProductsActivity.class);
                intent.putExtra("promotion_key", String.valueOf(active.getId()));
                intent.putExtra("title", context.getString(R.string.active_label));
                intent.putExtra("active", active);
                context.startActivity(intent);
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Counts checked products across all gifts and skips gifts with null or empty product lists.
     */
    private int countCheckedGifts(List<Gift> gifts) {
        int checkedCount = 0;
        for (Gift gift : gifts) {
            if (gift.getGiftProducts() == null || gift.getGiftProducts().isEmpty()) {
                continue;
            }
            for (Gift.GiftProduct giftProduct : gift.getGiftProducts()) {
                if (giftProduct.isChecked()) {
                    checkedCount++;
                }
            }
        }
        return checkedCount;
    }

    /**
     * Counts checked entries in a single selection list; a null list counts as 0.
     */
    private int countCheckedGiftProducts(List<Gift.GiftProduct> giftProducts) {
        int checkCount = 0;
        if (giftProducts != null) {
            for (Gift.GiftProduct giftProduct : giftProducts) {
                if (giftProduct.isChecked()) {
                    checkCount++;
                }
            }
        }
        return checkCount;
    }
}
