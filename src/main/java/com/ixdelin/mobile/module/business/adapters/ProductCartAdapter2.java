/*
 * Builds the shopping-cart list: the passed products are split into deliverable and
 * non-deliverable sets, and the deliverable ones are grouped into mall cards keyed by mall id plus
 * freight id. Each card is split into subgroups by special offer id, and these carry promotions
 * and chosen gifts. Adapter positions run over the mall cards first, then one row that shows the
 * non-deliverable groups in a nested list, then a hot-area row when a ProductArea is set. Checkbox
 * and count edits change the shared ProductData objects, save them through CartManager, recompute
 * the subgroup's checked total, redraw every row and call CartChangeListener. The pay button runs
 * selection, start-delivery, login, purchase-limit and wholesale checks before opening
 * OrderConfirmActivity, or a bottom sheet that splits integral and normal products. refreshAll
 * must run after the product list changes so the groups are rebuilt.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.activities.OrderConfirmActivity;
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
import com.ixdelin.mobile.module.business.utils.TextViewStyler;
import com.ixdelin.mobile.module.business.utils.WholesaleUtils;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.Promotion;
import com.ixdelin.mobile.module.common.utils.DebugLog;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.PriceUtils;
import com.ixdelin.mobile.module.common.utils.StringFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements View.OnClickListener so one instance serves the minus and add buttons of every
 * product row; onClick recovers the product from the pressed button's tag.
 */
public class ProductCartAdapter2 extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * View type codes returned by getItemViewType. createMallViewHolder inflates the
     * deliverable-mall layout for 1, the non-deliverable layout for 3, and the hot-area layout for
     * any other value.
     */
    private static final int SUPPORT_DELIVERY = 1;
    private static final int HOT_AREA = 2;
    private static final int UNSUPPORT_DELIVERY = 3;

    /**
     * Read once from a boolean resource in the constructor; when true, bindMallGroup hides each
     * mall card's header.
     */
    private boolean supplyChainEnabled = false;

    private Context context;
    private CartChangeListener cartChangeListener;
    private CartPromotionHelper cartPromotionHelper;
    /**
     * Deliverable groups, in the order their first product appears. Index i is also adapter
     * position i, because the mall rows come before the two trailing rows.
     */
    private ArrayList<MallGroup> mallGroups;
    /**
     * The same grouping built from unsupportProducts, handed to the nested adapter of the
     * non-deliverable row.
     */
    private List<MallGroup> unsupportMallGroups;
    /**
     * The caller's list, kept by reference. splitProductsByDelivery reads it on every rebuild, and
     * replaceProduct writes edited products back into it.
     */
    private ArrayList<ProductData> products;

    /**
     * Working results of needsSeparatePay, shared by all mall groups. Each call resets the counts
     * and totals and creates new lists. The separate-pay buttons read these fields when tapped,
     * not when bound.
     */
    private ArrayList<ProductData> normalCheckedProducts;
    private ArrayList<ProductData> integralCheckedProducts;
    private int checkedCount;
    private long checkedTotal;
    private int integralCount;
    private long integralTotal;

    /**
     * Keyed by product id. bindMallGroup adds a cached row when one exists and otherwise builds a
     * new row with createProductView.
     */
    private HashMap<String, View> productViewCache = new HashMap<>();
    /**
     * Same use as the product cache, keyed by String.valueOf of the gift product id.
     */
    private HashMap<String, View> giftViewCache = new HashMap<>();
    private ProductLongClickListener longClickListener;
    private ProductArea productArea;
    /**
     * Tinted copy of the selected icon, shared by the mall checkboxes and the product checkboxes.
     */
    private Drawable checkedDrawable;
    /**
     * Created on the first hot-area bind and reused afterwards.
     */
    private HotAreaBinder hotAreaBinder;
    // 标记扩展了新鲜赶集
    private boolean freshLeadEnabled ;
    // 新鲜赶集需要使用
    private List<ProductData> unsupportProducts;
    /**
     * Products that go into mallGroups. With fresh lead off, it holds every product.
     */
    private List<ProductData> deliverProducts= new ArrayList<>();
    /**
     * Points total of checked integral products, set by needsSeparatePay for the separate-pay
     * dialog. bindMallGroup uses a local variable of the same name for the card's own figure.
     */
    private long integralAmount;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Every row, whatever its type, is built as a MallViewHolder, so the cast holds.
        // bindMallGroup reads the view type itself to choose what to fill.
        bindMallGroup((MallViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMallViewHolder(parent, viewType);
    }

    /**
     * Construction order matters. Both resource flags must be read before splitProductsByDelivery,
     * which tests freshLeadEnabled. unsupportProducts must exist before the split, because the
     * split calls size on it. productData must be non-null, since its size is logged straight
     * away.
     */
    public ProductCartAdapter2(Context context, ArrayList<ProductData> productData, CartChangeListener cartChangeListener) {
        this.context = context;
        cartPromotionHelper = new CartPromotionHelper(this.context);
        supplyChainEnabled = this.context.getResources().getBoolean(BusinessResource.BoolIds.supplyChain);
        this.freshLeadEnabled = this.context.getResources().getBoolean(BusinessResource.BoolIds.fresh_lead_support);
        DebugLog.log("productDatas-->" + productData.size());
        this.products = productData;
        this.unsupportProducts = new ArrayList<>();
        // The same three steps, in the same order, as refreshAll. The split runs first because
        // both grouping passes read the lists it fills.
        this.splitProductsByDelivery();
        this.regroupMallGroups();
        this.groupUnsupportedByMall(this.unsupportProducts);
        this.cartChangeListener = cartChangeListener;
        // mutate gives this drawable its own state, so the colour filter set next tints only this
        // instance and not other users of the same icon resource.
        this.checkedDrawable = this.context.getResources().getDrawable(BusinessResource.DrawableIds.ic_pay_selected);
        checkedDrawable.mutate();
        checkedDrawable.setColorFilter(this.context.getResources().getColor(BusinessResource.ColorIds.text_color_high_light), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     *  拆分支持和不支持配送的数据
     */
    private void splitProductsByDelivery() {
        // 拆调之前先清空数据
        if (this.unsupportProducts.size()!=0){
            this.unsupportProducts.clear();
        }
        if (this.deliverProducts.size()!=0){
            this.deliverProducts.clear();
        }
        // With fresh lead enabled, each product lands in exactly one list according to
        // isSupportDelivery. Otherwise unsupportProducts stays empty, so the non-deliverable row
        // is hidden and the hot-area empty view depends on mallGroups alone.
        if (this.freshLeadEnabled) {
            for(ProductData product:products){
                if (product.isSupportDelivery()){
                    this.deliverProducts.add(product);
                } else {
                    this.unsupportProducts.add(product);
                }
            }
        } else {
            // 未支持新鲜赶集，所有数据走支持配送逻辑
            this.deliverProducts.addAll(this.products);
        }
    }

    /**
     * Rebuilds mallGroups from deliverProducts in one pass. A product joins the mall group whose
     * key, mall id concatenated with freight id, matches its own. Inside that group it joins the
     * subgroup with the same offer id, or starts a new one. For example, two products with mall
     * "m1" and freight "f2" share the key "m1f2"; a null freight id is concatenated as "null".
     */
    private void regroupMallGroups() {
        if (mallGroups == null) {
            mallGroups = new ArrayList<>();
        }
        // The list object is kept and cleared, so a rebuild from refreshAll starts from no groups
        // instead of appending to the old ones.
        mallGroups.clear();
        for (ProductData product : deliverProducts) {
            // The "" is written into the shared ProductData itself, so it stays on the product in
            // products afterwards.
            if (product.getSpecialOfferId() == null) {
                product.setSpecialOfferId("");
            }
            MallGroup mallGroup = findMallGroup(product.getMallId()+product.getFreightId());
            if (mallGroup == null) {
                mallGroup = new MallGroup();
                mallGroup.mallId = product.getMallId();
                mallGroup.mallTitle = product.getMallTitle();
                mallGroup.checked = false;
                mallGroup.freightId = product.getFreightId();
                mallGroup.subGroups = new ArrayList<>();
                mallGroup.subGroups.add(createSubGroup(product));
                // Start-delivery data is taken from the product that creates the group. Products
                // added to the group later do not change beginMoney or distMoney.
                if (product.getMallScope() != null) {
                    mallGroup.hasMallScope = true;
                    mallGroup.distMoney = product.getMallScope().getDistMoney();
                    mallGroup.beginMoney = product.getMallScope().getBeginMoney();
                }
                mallGroups.add(mallGroup);
            } else {
                // Subgroups are looked up only within this mall group, so the same offer id in two
                // mall groups gives two separate subgroups.
                SubGroup subGroup = findSubGroup(mallGroup, product);
                if (subGroup == null) {
                    mallGroup.subGroups.add(createSubGroup(product));
                } else {
                    subGroup.products.add(product);
                }
            }
        }
    }

    /**
     * 构建缓存 用于商店 物流组合 无法配送物品的缓存
     */
    private void groupUnsupportedByMall(List<ProductData> deliverProducts) {
        // Both call sites pass unsupportProducts, so here the parameter, which hides the field of
        // the same name, holds the non-deliverable products. The grouping mirrors
        // regroupMallGroups, but it fills unsupportMallGroups and finds groups with
        // findUnsupportMallGroup.
        if (this.unsupportMallGroups==null){
            this.unsupportMallGroups = new ArrayList<>();
        }
        this.unsupportMallGroups.clear();
        MallGroup mallGroup;
        for (ProductData product : deliverProducts) {
            mallGroup = findUnsupportMallGroup(product.getMallId() + product.getFreightId());
            if (mallGroup == null) {
                mallGroup = new MallGroup();
                mallGroup.mallId = product.getMallId();
                mallGroup.mallTitle = product.getMallTitle();
                mallGroup.checked = false;
                mallGroup.freightId = product.getFreightId();
                mallGroup.subGroups = new ArrayList<>();
                mallGroup.subGroups.add(createSubGroup(product));
                if (product.getMallScope() != null) {
                    mallGroup.hasMallScope = true;
                    mallGroup.distMoney = product.getMallScope().getDistMoney();
                    mallGroup.beginMoney = product.getMallScope().getBeginMoney();
                }
                this.unsupportMallGroups.add(mallGroup);
            } else {
                SubGroup subGroup = findSubGroup(mallGroup, product);
                if (subGroup == null) {
                    mallGroup.subGroups.add(createSubGroup(product));
                } else {
                    subGroup.products.add(product);
                }
            }
        }
    }

    /**
     * Linear search over unsupportMallGroups by the same mall id plus freight id key; returns null
     * when no group matches.
     */
    private MallGroup findUnsupportMallGroup(String mallIdWithFreightId) {
        for (MallGroup mallGroup : unsupportMallGroups) {
            if ((mallGroup.mallId + mallGroup.freightId).equals(mallIdWithFreightId)) {
                return mallGroup;
            }
        }
        return null;
    }

    /**
     * Starts a subgroup holding one product, its offer id, the promotion list stored for that id,
     * and a checked total computed from that single product.
     */
    private SubGroup createSubGroup(ProductData product) {
        SubGroup subGroup = new SubGroup();
        subGroup.specialOfferId = product.getSpecialOfferId();
        // The stored offer id is never null, so the equals calls in findSubGroup and
        // findSubGroupAcrossMalls cannot throw. regroupMallGroups gives a product without an offer
        // the id "" first, so such products share a subgroup and findSubGroupAcrossMalls finds it;
        // groupUnsupportedByMall does not, so there each such product starts its own subgroup.
        if (subGroup.specialOfferId == null) {
            subGroup.specialOfferId = "";
        }
        subGroup.products = new ArrayList<>();
        subGroup.products.add(product);
        // Looked up with the product's own offer id, not the normalised one. The list is fixed
        // here and is not looked up again when more products join.
        subGroup.promotions = CartFragmentDataManager.getInstance(context).getPromotionList(product.getSpecialOfferId());
        // Only the first product is counted here. Products appended later by the grouping passes
        // are not added to this total until computeSubGroupTotal runs again, which
        // computeMallPreferential does on every bind of the mall card.
        computeSubGroupTotal(subGroup);
        return subGroup;
    }

    /**
     * Returns the first subgroup of the mall group whose stored offer id equals the product's, or
     * null. In the non-deliverable pass the product's id may be null, which simply gives no match.
     */
    private SubGroup findSubGroup(MallGroup mallGroup, ProductData product) {
        for (SubGroup subGroup : mallGroup.subGroups) {
            if (subGroup.specialOfferId.equals(product.getSpecialOfferId())) {
                return subGroup;
            }
        }
        return null;
    }

    /**
     * Searches every deliverable mall group, but not the non-deliverable ones, and returns the
     * first subgroup carrying the product's offer id, or null when none does. The edit handlers
     * pass the result straight to computeSubGroupTotal.
     */
    private SubGroup findSubGroupAcrossMalls(ProductData product) {
        for (MallGroup mallGroup : mallGroups) {
            for (SubGroup subGroup : mallGroup.subGroups) {
                if (subGroup.specialOfferId.equals(product.getSpecialOfferId())) {
                    return subGroup;
                }
            }
        }
        return null;
    }

    /**
     * Returns null at once while mallGroups is missing or empty, which is the case for the first
     * product of each rebuild.
     */
    private MallGroup findMallGroup(String mallGroupIdWithFreightId) {
        if (mallGroups == null || mallGroups.isEmpty()) {
            return null;
        }
        for (MallGroup mallGroup : mallGroups) {
            if ((mallGroup.mallId + mallGroup.freightId).equals(mallGroupIdWithFreightId)) {
                return mallGroup;
            }
        }
        return null;
    }

    /**
     * Counts every product in the group, checked or not. bindMallGroup compares this with its
     * checked count to decide whether the mall checkbox shows as all selected.
     */
    private int countProductsIn(MallGroup mallGroup) {
        int count = 0;
        for (SubGroup subGroup : mallGroup.subGroups) {
            count += subGroup.products.size();
        }
        return count;
    }

    /**
     * Sums (price + additional fee) × count over checked products only, using getPrice for every
     * product with no integral or wholesale pricing. For example, a checked product at 1500 with
     * fee 200 and count 2 adds 3400. Unchecked products add nothing, so a subgroup with nothing
     * checked totals 0.
     */
    private void computeSubGroupTotal(SubGroup subGroup) {
        long price = 0;
        for (ProductData product : subGroup.products) {
            if (product.isChecked()) {
                price += (product.getPrice() + product.getAdditionalFee()) * product.getCount();
            }
        }
        subGroup.checkedTotal = price;
    }

    /**
     * The parent is passed with attachToRoot false, so the row gets the RecyclerView's layout
     * params without being added to it; the RecyclerView attaches it later.
     */
    public MallViewHolder createMallViewHolder(ViewGroup parent, int type) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;
        if (type == SUPPORT_DELIVERY) {
            view = inflater.inflate(BusinessResource.LayoutIds.mbusiness_item_product_cart_deliver, parent, false);
        } else if (type == UNSUPPORT_DELIVERY){
            view = inflater.inflate(BusinessResource.LayoutIds.mbusiness_item_cart_unsupport_delivery_area, parent, false);
        } else {
            view = inflater.inflate(BusinessResource.LayoutIds.mbusiness_item_cart_hot_area, parent, false);
        }
        return new MallViewHolder(view);
    }

    /**
     * Fills a row according to its view type: a deliverable mall card, the non-deliverable row or
     * the hot-area row. The mall card's product area is rebuilt on every bind, and the figures its
     * pay button uses are captured at that moment.
     */
    public void bindMallGroup(MallViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == SUPPORT_DELIVERY) {
            // Valid only for mall-card positions, which run exactly from 0 to mallGroups.size() -
            // 1.
            final MallGroup mallGroup = mallGroups.get(position);
            holder.mallTitle.setText(mallGroup.mallTitle);
            //起送价格
            if (mallGroup.hasMallScope) {
                // With a mall scope, the start-delivery amount is formatted from beginMoney.
                // Without one, the float 0.0f goes straight into the same format string.
                holder.startDeliverFee.setText(String.format(context.getString(BusinessResource.StringIds.bbc_cart_adapter_start_deliver_fee), PriceUtils.formatPrice(mallGroup.beginMoney)));
            } else {
                holder.startDeliverFee.setText(String.format(context.getString(BusinessResource.StringIds.bbc_cart_adapter_start_deliver_fee), 0.0f));
            }
            PriceUtils.applyBold(holder.startDeliverFee);
            // Card total over checked products. Integral products use their integral price and add
            // integral amount × count to the points figure. Wholesale products use the tier price
            // for their count, with no additional fee. All others use (price + fee) × count, and
            // each step casts the sum back to int. For example, price 1000, fee 100 and count 2
            // add 2200.
            int totalPrice = 0;
            int integralAmount = 0;
            boolean hasIntegral = false;
            //是否有商品被选中
            int checkedCount = 0;

            // Sum of additional fee × count over checked products. A value of zero hides the
            // additional-fee row at the end of the bind.
            long  hasMallAdditionalFee = 0;

            for (SubGroup subGroup : mallGroup.subGroups) {
                //判断商城套餐下是否有商品被选中
                for (ProductData product : subGroup.products) {
                    if (product.isChecked()) {
                        checkedCount++;
                        hasMallAdditionalFee = hasMallAdditionalFee + product.getAdditionalFee() * product.getCount();
                        long itemPrice = product.getPrice();
                        if (product.isIntegralShopFlag()) {
                            itemPrice = product.getIntegralShopPrice();
                            integralAmount += (product.getIntegralShopAmount() * product.getCount());
                            hasIntegral = true;
                        }
                        if (product.isWholesaleEnable()) {
                            //兼容扩展批发接口
                            //商品总金额
                            totalPrice = (int) (totalPrice + WholesaleUtils.getWholesalePrice(product.getWholesalePricesData(), product.getCustomAttrKey(), product.getCount()) * product.getCount());
                        } else {
                            totalPrice = (int) (totalPrice + (itemPrice + product.getAdditionalFee()) * product.getCount());
                        }
                    }
                }
            }
            //商品总金额
            holder.deliverTotalPay.setText(String.format(context.getString(BusinessResource.StringIds.product_price), PriceUtils.formatPrice(totalPrice - computeMallPreferential(mallGroup))));
            PriceUtils.applyIntegralPrice(holder.deliverTotalPay, hasIntegral, integralAmount, totalPrice - computeMallPreferential(mallGroup));
            // These finals are snapshots for the pay button. Each edit calls notifyDataSetChanged,
            // which rebinds the card and refreshes them. With a scope of beginMoney 3000 and a
            // total of 2200, the button is blocked and the toast asks for 800 more, unless some
            // checked product is an integral one.
            final boolean noneCheck = checkedCount == 0;    //都没有选中或者没有购物车
            final boolean surpassStartDeliverFee;
            final int costWithoutDismiss;
            if (mallGroup.hasMallScope) {
                surpassStartDeliverFee = totalPrice >= mallGroup.beginMoney || hasIntegral;
                costWithoutDismiss = mallGroup.beginMoney - totalPrice;
            } else {
                surpassStartDeliverFee = true;
                costWithoutDismiss = 0;
            }
            // The checks run in order: nothing checked, start-delivery amount, login, purchase
            // limits, then either the separate-pay sheet or the wholesale check and checkout. The
            // first failing step shows a toast or calls LoginNavigator, and stops there.
            holder.payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (noneCheck) {    //1.是否都没有选中
                        ToastUtils2.show(context, BusinessResource.StringIds.bbc_cart_adapter_no_check);
                    } else if (surpassStartDeliverFee) {  //2.是否超过起送价格
                        if (UserManager.getInstance().checkLogin(context)) {
                            LoginNavigator.toLogin(context);
                        } else {
                            // needsSeparatePay both answers the question and fills the shared
                            // fields that showSeparatePayDialog reads, so it must run right before
                            // the dialog.
                            if (checkLimitBuy(mallGroup)) { //3.是否超过限购
                                if (needsSeparatePay(mallGroup)) {
                                    showSeparatePayDialog(mallGroup);
                                } else {
                                    // Gifts are collected while walking the subgroups. A checked,
                                    // valid wholesale product below its tier minimum makes onClick
                                    // return with a toast, so no checkout starts and the collected
                                    // gifts are dropped.
                                    ArrayList<Gift.GiftProduct> gifts = new ArrayList<>();
                                    for (SubGroup subGroup : mallGroup.subGroups) {
                                        for (ProductData product : subGroup.products) {
                                            if (product.isValid() && product.isChecked() && product.isWholesaleEnable()) {
                                                int customWholesaleMinCount = WholesaleUtils.getWholesaleMinCount(product.getWholesalePricesData(), product.getCustomAttrKey());
                                                if (product.getCount() < customWholesaleMinCount) {
                                                    ToastUtils2.show(context, String.format(context.getString(BusinessResource.StringIds.text_wholesale_less_min_count), product.getTitle()));
                                                    return;
                                                }
                                            }
                                        }
                                        if (subGroup.gifts != null) {
                                            gifts.addAll(subGroup.gifts);
                                        }
                                    }
                                    // Checkout receives the mall id, the freight id and the gifts
                                    // confirmed for every subgroup of this card.
                                    Intent intent = new Intent(context, OrderConfirmActivity.class);
                                    intent.putExtra("mall_id", mallGroup.mallId);
                                    intent.putExtra("freight_id", mallGroup.freightId);
                                    intent.putExtra("gift_date", gifts);
                                    context.startActivity(intent);
                                }
                            }
                        }
                    } else {
                        // The formatted amount's currency sign is swapped for the money_unit
                        // resource: the half-width yen sign when it is present, otherwise the
                        // full-width one. If neither appears, the text is shown unchanged.
                        String needMoreMoney = String.format(context.getString(BusinessResource.StringIds.bbc_cart_adapter_little_than_deliver), PriceUtils.formatPrice(costWithoutDismiss));
                        if (needMoreMoney.contains("¥")){
                            needMoreMoney = needMoreMoney.replace("¥",context.getResources().getString(BusinessResource.StringIds.money_unit));
                        } else {
                            needMoreMoney = needMoreMoney.replace("￥",context.getResources().getString(BusinessResource.StringIds.money_unit));
                        }
                        ToastUtils2.show(context,needMoreMoney);
                    }
                }
            });
            // True only when every product of the card is checked. Groups are never empty, because
            // each is created with its first product.
            boolean allSelected = false;
            if (checkedCount == countProductsIn(mallGroup)) {
                allSelected = true;
            }
            // The listener is detached while the state is restored, so setChecked during a rebind
            // does not run the handler and rewrite every product.
            holder.mallCheckBox.setOnCheckedChangeListener(null);
            holder.mallCheckBox.setChecked(allSelected);
            if (allSelected) {
                holder.mallCheckBox.setButtonDrawable(checkedDrawable);
            } else {
                holder.mallCheckBox.setButtonDrawable(BusinessResource.DrawableIds.ic_pay_normal);
            }
            // Toggling the mall box sets every product of the card to the new state, saves each
            // through CartManager and writes it back into products. It then recomputes each
            // subgroup total before redrawing the whole list.
            holder.mallCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        holder.mallCheckBox.setButtonDrawable(checkedDrawable);
                    } else {
                        holder.mallCheckBox.setButtonDrawable(BusinessResource.DrawableIds.ic_pay_normal);
                    }
                    for (SubGroup subGroup : mallGroup.subGroups) {
                        for (ProductData product : subGroup.products) {
                            product.setChecked(isChecked);
                            CartManager.getInstance(context).update(product);
                            replaceProduct(product);
                        }
                        computeSubGroupTotal(subGroup);
                    }
                    notifyDataSetChanged();
                    if (cartChangeListener != null) {
                        cartChangeListener.onCartChanged();
                    }
                }
            });
            holder.mallTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ShopActivity.class);
                    intent.putExtra("id", mallGroup.mallId);
                    context.startActivity(intent);
                }
            });

            if (supplyChainEnabled) {
                holder.mallHead.setVisibility(View.GONE);
            } else {
                holder.mallHead.setVisibility(View.VISIBLE);
            }

            // A reused holder still holds the previous card's rows, so the container is emptied
            // and every promotion, product, gift and divider view is added again. Dividers go
            // before each subgroup after the first, and once more after the last when there are at
            // least two. Three subgroups give dividers before the second, before the third and
            // after the third; one subgroup gives none.
            holder.productContainer.removeAllViews();
            int subGroupCount = 0;
            for (SubGroup subGroup : mallGroup.subGroups) {
                if (subGroupCount > 0) {
                    holder.productContainer.addView(cartPromotionHelper.createDivider());
                }
                if (!TextUtils.isEmpty(subGroup.specialOfferId)) {
                    // The mall id is stored on the subgroup here because showGiftDialog stamps it
                    // onto the gifts the user confirms.
                    subGroup.mallId = mallGroup.mallId;
                    addPromotionViews(holder, subGroup);
                }
                for (ProductData product : subGroup.products) {
                    if (productViewCache.get(product.getId()) != null) {
                        holder.productContainer.addView(productViewCache.get(product.getId()));
                    } else {
                        holder.productContainer.addView(createProductView(product, null));
                    }
                }
                if (subGroup.gifts != null && subGroup.gifts.size() > 0) {
                    for (Gift.GiftProduct giftProduct : subGroup.gifts) {
                        if (giftViewCache.get(String.valueOf(giftProduct.getId())) != null) {
                            holder.productContainer.addView(giftViewCache.get(String.valueOf(giftProduct.getId())));
                        } else {
                            holder.productContainer.addView(createGiftView(giftProduct, null));
                        }
                    }
                }
                if (subGroupCount > 0 && subGroupCount == mallGroup.subGroups.size() - 1) {
                    holder.productContainer.addView(cartPromotionHelper.createDivider());
                }
                subGroupCount++;
            }
            // Hidden when no checked product carries an additional fee.
            if (0==hasMallAdditionalFee){
                holder.additionFeeArea.setVisibility(View.GONE);
            } else {
                holder.additionFeeArea.setVisibility(View.VISIBLE);
                holder.additionFeeName.setText(context.getString(BusinessResource.StringIds.business_addition_fee_txt));
                holder.additionFeePrice.setText(String.format(context.getString(BusinessResource.StringIds.product_price),PriceUtils.formatPrice(hasMallAdditionalFee)));
                PriceUtils.applyTextStyle(holder.additionFeePrice);
            }
        } else if (viewType == UNSUPPORT_DELIVERY){
            // The row stays in the list even when it is empty and is only hidden. Each bind gives
            // the nested RecyclerView a new MallCartAdapter built on unsupportMallGroups.
            if (this.unsupportProducts.size()==0){
                holder.rootView.setVisibility(View.GONE);
            } else {
                holder.rootView.setVisibility(View.VISIBLE);
                holder.rootView.setClickable(false);
                RecyclerView recyclerView= (RecyclerView) holder.rootView.findViewById(BusinessResource.ViewIds.recycler);
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                recyclerView.setAdapter(new MallCartAdapter(this.unsupportMallGroups,context,cartChangeListener));
            }

        } else {  //HOT_AREA
            // The empty view shows only when there are no deliverable groups and no
            // non-deliverable products.
            if (this.mallGroups.size() == 0&& this.unsupportProducts.size()==0) {
                holder.emptyLayout.setVisibility(View.VISIBLE);
            }else {
                holder.emptyLayout.setVisibility(View.GONE);
            }
            if (hotAreaBinder == null) {
                // A spacing of 5 dp, converted to pixels for the current display.
                hotAreaBinder = new HotAreaBinder(com.ixdelin.mobile.module.business.utils.DensityUtils.dpToPx(context, 5));
            }
            hotAreaBinder.bind(holder.hotArea, productArea);
        }
    }

    //true:没有超过限购   fasle:超过限购
    private boolean checkLimitBuy(MallGroup mallGroup) {
        // Counts are summed per product id over the checked limit-buy products of the card, so two
        // entries with the same id count together. With a limit of 5 and counts 3 and 3, the
        // second entry reaches 6, and the method shows a toast and returns false at once.
        final HashMap<String, Integer> productMap = new HashMap<>();
        for (SubGroup subGroup : mallGroup.subGroups) {
            for (ProductData product : subGroup.products) {
                if (product.isChecked() && product.isLimitBuy()) {
                    String productId = product.getId();
                    Integer currentBuyCount = productMap.get(productId) == null ? 0 : productMap.get(productId);
                    currentBuyCount += product.getCount();
                    productMap.put(productId, currentBuyCount);
                    if (productMap.get(productId) > product.getLimitBuyNumber()) {
                        String toastContent = String.format(context.getString(BusinessResource.StringIds.bbc_toast_limit_buy), product.getTitle(), product.getLimitBuyNumber());
                        //处理单位
                        toastContent = PriceUtils.formatWithUnit(context, toastContent, product.getUnit());
                        ToastUtils2.show(context, toastContent);
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * 当前商城组是否需要分开支付
     */
    private boolean needsSeparatePay(MallGroup mallGroup) {
        // Splits the card's checked products into integral and normal sets and records the count,
        // price total and points for each. Normal totals use price × count, without fee or
        // wholesale pricing; integral totals use the integral price. All counters are reset first,
        // so results never carry over from another card.
        boolean isContainsIntegralShopProducts = false;
        boolean isContainsNormalProducts = false;
        checkedCount = 0;
        checkedTotal = 0;

        integralCount = 0;
        integralTotal = 0;
        integralAmount = 0;

        normalCheckedProducts = new ArrayList<>();
        integralCheckedProducts = new ArrayList<>();

        for (SubGroup subGroup : mallGroup.subGroups) {
            for (ProductData product : subGroup.products) {
                if (product.isChecked()) {
                    // 是否积分购商品
                    if (product.isIntegralShopFlag()) {
                        integralCheckedProducts.add(product);
                        integralCount += product.getCount();
                        integralTotal += product.getIntegralShopPrice() * product.getCount();
                        integralAmount += product.getIntegralShopAmount() * product.getCount();
                        isContainsIntegralShopProducts = true;
                    } else {
                        normalCheckedProducts.add(product);
                        checkedCount += product.getCount();
                        checkedTotal += product.getPrice() * product.getCount();
                        isContainsNormalProducts = true;
                    }
                }
            }
        }

        // 两种商品都存在时分开支付
        return isContainsIntegralShopProducts && isContainsNormalProducts;
    }

    /**
     * Both halves of the sheet come from one layout, the normal item and the integral item, and
     * are filled from the fields that needsSeparatePay left behind.
     */
    private void showSeparatePayDialog(MallGroup mallGroup) {
        // 创建BottomSheetDialog
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        View view = LayoutInflater.from(context).inflate(BusinessResource.LayoutIds.mbusiness_dialog_separate_pay, null);
        bindSeparatePayItem(mallGroup, view.findViewById(BusinessResource.ViewIds.normal_item), true);
        bindSeparatePayItem(mallGroup, view.findViewById(BusinessResource.ViewIds.integral_item), false);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * isNormal chooses which set of fields fills the item. Both buttons open OrderConfirmActivity
     * for this card and pass only their own product list, so each part is paid on its own.
     */
    private void bindSeparatePayItem(MallGroup mallGroup, View separatePayItemView, boolean isNormal) {
        TextView titleTextView = (TextView) separatePayItemView.findViewById(BusinessResource.ViewIds.title);
        TextView countTextView = (TextView) separatePayItemView.findViewById(BusinessResource.ViewIds.count);
        TextView priceTextView = (TextView) separatePayItemView.findViewById(BusinessResource.ViewIds.price);
        Button button = (Button) separatePayItemView.findViewById(BusinessResource.ViewIds.btn);

        if (isNormal) {
            titleTextView.setText(BusinessResource.StringIds.cart_separate_pay_title_normal);
            countTextView.setText(String.format(context.getString(BusinessResource.StringIds.cart_separate_pay_count), checkedCount));
            priceTextView.setText(String.format(context.getString(BusinessResource.StringIds.activity_my_order_total), PriceUtils.formatPrice(checkedTotal)));
            PriceUtils.applyTextStyle(priceTextView);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, OrderConfirmActivity.class);
                    intent.putExtra("mall_id", mallGroup.mallId);
                    intent.putExtra("freight_id", mallGroup.freightId);
                    intent.putExtra("intent_key_product_data_list", normalCheckedProducts);
                    context.startActivity(intent);
                }
            });
        } else {
            titleTextView.setText(BusinessResource.StringIds.cart_separate_pay_title_integral);
            countTextView.setText(String.format(context.getString(BusinessResource.StringIds.cart_separate_pay_count), integralCount));
            priceTextView.setText(String.format(context.getString(BusinessResource.StringIds.activity_my_order_total), PriceUtils.formatPrice(integralTotal)));
            // The points total is cast to int for applyIntegralPrice.
            PriceUtils.applyIntegralPrice(priceTextView, true, (int)integralAmount, integralTotal);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, OrderConfirmActivity.class);
                    intent.putExtra("mall_id", mallGroup.mallId);
                    intent.putExtra("freight_id", mallGroup.freightId);
                    intent.putExtra("intent_key_product_data_list", integralCheckedProducts);
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Both call sites pass null, so a fresh row is inflated each time. The row shows the product
     * and wires its checkbox, count buttons, detail links, long press and count picker; every
     * handler works on the product captured here.
     */
    private View createProductView(final ProductData product, View convertView) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(BusinessResource.LayoutIds.mbusiness_item_product_cart, null);
        }
        final CheckBox checkBox = (CheckBox) convertView.findViewById(BusinessResource.ViewIds.checkbox);
        ImageView productImage = (ImageView) convertView.findViewById(BusinessResource.ViewIds.product_image);
        TextView productTitle = (TextView) convertView.findViewById(BusinessResource.ViewIds.product_title);
        TextView productTip = (TextView) convertView.findViewById(BusinessResource.ViewIds.product_tip);
        TextView productPrice = (TextView) convertView.findViewById(BusinessResource.ViewIds.product_price);
        TextView productOriginPrice = (TextView) convertView.findViewById(BusinessResource.ViewIds.product_original_price);
        ImageButton minusBtn = (ImageButton) convertView.findViewById(BusinessResource.ViewIds.minus_btn);
        TextView buyCountTv = (TextView) convertView.findViewById(BusinessResource.ViewIds.product_count);
        TextView productAttr = (TextView) convertView.findViewById(BusinessResource.ViewIds.product_attr);
        TextView productLabel = (TextView) convertView.findViewById(BusinessResource.ViewIds.product_label);
        TextView productLimitBuy = (TextView) convertView.findViewById(BusinessResource.ViewIds.product_limit_buy);
        ImageButton addBtn = (ImageButton) convertView.findViewById(BusinessResource.ViewIds.add_btn);

        // The limit text appears only when the product is limit-buy with a positive limit;
        // otherwise it is blanked.
        if (product.isLimitBuy() && product.getLimitBuyNumber() > 0) {
            productLimitBuy.setText(String.format(context.getString(BusinessResource.StringIds.cart_limit_buy), product.getLimitBuyNumber()));
            //处理单位
            PriceUtils.setUnitText(productLimitBuy, product.getUnit());
        } else {
            productLimitBuy.setText("");
        }

        // Loads an 86 × 86 scaled image and skips the cache.
        ImageLoader2.with(context).load(ImageUrlUtils.getScaledUrl(context,product.getImageUrl(), 86, 86)).skipCache(true).placeholder(BusinessResource.DrawableIds.def_item).into(productImage);
        productTitle.setText(product.getTitle());
        productAttr.setText(product.getAttrContent());
        // 兼容扩展批发接口
        if (product.isWholesaleEnable()) {
            long wholesalePrice = WholesaleUtils.getWholesalePrice(product.getWholesalePricesData(), product.getCustomAttrKey(), product.getCount());
            productPrice.setText(String.format(context.getString(BusinessResource.StringIds.product_price), PriceUtils.formatPrice(wholesalePrice)));
        } else {
            productPrice.setText(String.format(context.getString(BusinessResource.StringIds.product_price), PriceUtils.formatPrice(product.getPrice())));
            PriceUtils.applyIntegralPrice(productPrice, product.isIntegralShopFlag(), product.getIntegralShopAmount(), product.isIntegralShopFlag() ? product.getIntegralShopPrice() : product.getPrice());
        }
        productTip.setTextColor(context.getResources().getColor(BusinessResource.ColorIds.red));
        // For a valid product, the tip shows out of stock when stock control is 1 and stock is 0.
        // Otherwise, for wholesale products, it shows the tier minimum when the count is below it,
        // for example count 3 against a minimum of 10; in all other cases it is hidden. Invalid
        // products show the not-valid text.
        if (product.isValid()) {
            buyCountTv.setText(String.valueOf(product.getCount()));
            if (product.getStockControl() == 1 && product.getStock() == 0) {
                productTip.setText(BusinessResource.StringIds.product_no_stock);
            } else {    //显示起批的数量
                if (product.isWholesaleEnable()) {
                    int customWholesaleMinCount = findWholesaleMinCount(product.getWholesalePricesData().getWholesalePrices(), product.getCustomAttrKey());
                    if (product.getCount() < customWholesaleMinCount) {
                        String minCountTip = String.format(context.getString(BusinessResource.StringIds.text_start_wholesale_min_count), customWholesaleMinCount);
                        productTip.setText(minCountTip);
                        productTip.setVisibility(View.VISIBLE);
                    } else {
                        productTip.setVisibility(View.GONE);
                    }
                } else {
                    productTip.setVisibility(View.GONE);
                }
            }
        } else {
            buyCountTv.setText(String.valueOf(product.getCount()));
            productTip.setText(BusinessResource.StringIds.activity_cart_not_valid);
        }
        productOriginPrice.setPaintFlags(productOriginPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        productOriginPrice.setText(String.format(context.getString(BusinessResource.StringIds.activity_product_detail_unit_origin), PriceUtils.formatPrice(product.getOriginalPrice())));
        PriceUtils.applyTextStyle(productOriginPrice);

        productOriginPrice.setVisibility(View.GONE);
        // The background colour is chosen by comparing the label text with five string resources.
        // A label that matches none keeps the layout's background.
        if (TextUtils.isEmpty(product.getLabel())) {
            productLabel.setVisibility(View.GONE);
        } else {
            productLabel.setVisibility(View.VISIBLE);
            productLabel.setText(product.getLabel());
            if (TextUtils.equals(product.getLabel(), context.getResources().getString(BusinessResource.StringIds.product_subscript_hot))) {
                productLabel.setBackgroundColor(context.getResources().getColor(BusinessResource.ColorIds.hot_sale));
            } else if (TextUtils.equals(product.getLabel(), context.getResources().getString(BusinessResource.StringIds.product_subscript_panic))) {
                productLabel.setBackgroundColor(context.getResources().getColor(BusinessResource.ColorIds.scare_buying));
            } else if (TextUtils.equals(product.getLabel(), context.getResources().getString(BusinessResource.StringIds.product_subscript_recommend))) {
                productLabel.setBackgroundColor(context.getResources().getColor(BusinessResource.ColorIds.recommend));
            } else if (TextUtils.equals(product.getLabel(), context.getResources().getString(BusinessResource.StringIds.product_subscript_special))) {
                productLabel.setBackgroundColor(context.getResources().getColor(BusinessResource.ColorIds.special_offer));
            } else if (TextUtils.equals(product.getLabel(), context.getResources().getString(BusinessResource.StringIds.product_prepare_stock))) {
                productLabel.setBackgroundColor(context.getResources().getColor(BusinessResource.ColorIds.prepare_stock));
            }
        }

        // The tags let the shared onClick recover the product from the pressed button.
        checkBox.setTag(product);
        minusBtn.setTag(product);
        addBtn.setTag(product);

        // Detached while the stored state is shown, so the handler fires only for user changes.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(product.isChecked());
        if (product.isChecked()) {
            checkBox.setButtonDrawable(checkedDrawable);
        } else {
            checkBox.setButtonDrawable(BusinessResource.DrawableIds.ic_pay_normal);
        }
        // A user toggle saves the product and writes it back. It then recomputes the product's
        // subgroup, found across all deliverable malls, redraws the list and informs the listener.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                product.setChecked(isChecked);
                if (isChecked) {
                    checkBox.setButtonDrawable(checkedDrawable);
                } else {
                    checkBox.setButtonDrawable(BusinessResource.DrawableIds.ic_pay_normal);
                }
                CartManager.getInstance(context).update(product);
                replaceProduct(product);
                computeSubGroupTotal(findSubGroupAcrossMalls(product));
                notifyDataSetChanged();
                if (cartChangeListener != null) {
                    cartChangeListener.onCartChanged();
                }
            }
        });
        minusBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        // Only valid products open their detail page; invalid ones get a toast instead.
        View.OnClickListener clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (product.isValid()) {
                    Intent intent = new Intent(context, ProductDetailActivity.class);
                    intent.putExtra("id", product.getId());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                } else {
                    ToastUtils2.show(context, BusinessResource.StringIds.pro_product_cart_toast_not_valid);
                }
            }
        };
        productImage.setOnClickListener(clickListener);
        productTitle.setOnClickListener(clickListener);
        // Returns true so the long press is consumed even when no listener is set.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onProductLongClick(product);
                }
                return true;
            }
        });
        // A picked number goes through updateProductCount, so it must meet the same minimum, step,
        // maximum, stock and limit rules as the add button.
        buyCountTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showNumberPicker(context, product.getCount(), new ToastUtils.NumberPickerListener() {
                    @Override
                    public void onNumberPicked(int count) {
                        updateProductCount(product, count);
                    }
                });
            }
        });
        return convertView;
    }

    /**
     * Reuses the product row layout as a gift row. The checkbox shows the gift text instead of an
     * icon, and the tip, label, limit text and count controls are hidden. The price is formatted
     * from 0, and no handlers are attached.
     */
    private View createGiftView(Gift.GiftProduct giftProduct, View convertView) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(BusinessResource.LayoutIds.mbusiness_item_product_cart, null);
        }
        final CheckBox checkBox = (CheckBox) convertView.findViewById(BusinessResource.ViewIds.checkbox);
        ImageView productImage = (ImageView) convertView.findViewById(BusinessResource.ViewIds.product_image);
        TextView productTitle = (TextView) convertView.findViewById(BusinessResource.ViewIds.product_title);
        TextView productTip = (TextView) convertView.findViewById(BusinessResource.ViewIds.product_tip);
        TextView productPrice = (TextView) convertView.findViewById(BusinessResource.ViewIds.product_price);
        TextView productOriginPrice = (TextView) convertView.findViewById(BusinessResource.ViewIds.product_original_price);
        TextView productAttr = (TextView) convertView.findViewById(BusinessResource.ViewIds.product_attr);
        TextView productLabel = (TextView) convertView.findViewById(BusinessResource.ViewIds.product_label);
        TextView productLimitBuy = (TextView) convertView.findViewById(BusinessResource.ViewIds.product_limit_buy);


        LinearLayout buyCountLayout = (LinearLayout) convertView.findViewById(BusinessResource.ViewIds.buy_count_layout);

        productTitle.setText(giftProduct.getProductTitle());
        ImageLoader2.with(context).load(ImageUrlUtils.getScaledUrl(context,giftProduct.getProductCoverIcon(), 86, 86)).skipCache(true).placeholder(BusinessResource.DrawableIds.def_item).into(productImage);
        if (TextUtils.isEmpty(giftProduct.getProductSpecDesc())) {
            productAttr.setVisibility(View.GONE);
        } else {
            productAttr.setVisibility(View.VISIBLE);
            productAttr.setText(giftProduct.getProductSpecDesc());
        }
        productTip.setVisibility(View.GONE);
        checkBox.setButtonDrawable(null);
        checkBox.setText(BusinessResource.StringIds.cart_promotion_gift);
        productLimitBuy.setText("");
        productLabel.setVisibility(View.GONE);
        productPrice.setText(String.format(context.getString(BusinessResource.StringIds.product_price), PriceUtils.formatPrice(0)));
        productOriginPrice.setVisibility(View.GONE);
        buyCountLayout.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * Chooses the tier list for customAttrKey when the map has that key, otherwise the "default"
     * list. It returns the start count of that list's first entry, or 1 when no list or an empty
     * list is found. wholesalePrices itself must be non-null. For example, a key whose first tier
     * starts at 10 gives 10.
     */
    private int findWholesaleMinCount(Map<String, List<Product.WholesalePrices>> wholesalePrices, String customAttrKey) {
        List<Product.WholesalePrices> singleWholesalePrices = null;
        if (!TextUtils.isEmpty(customAttrKey) && wholesalePrices.containsKey(customAttrKey)) {
            singleWholesalePrices = wholesalePrices.get(customAttrKey);
        } else {
            singleWholesalePrices = wholesalePrices.get("default");
        }
        if (singleWholesalePrices != null && singleWholesalePrices.size() > 0) {
            return singleWholesalePrices.get(0).getStartWholesaleCount();
        }
        return 1;
    }

    public void setLongClickListener(ProductLongClickListener productLongClickListener) {
        this.longClickListener = productLongClickListener;
    }

    /**
     * Every element equal to the product is replaced by the passed instance, so products holds the
     * edited object afterwards.
     */
    private void replaceProduct(ProductData product) {
        for (int i = 0; i < products.size(); i++) {
            if (products.get(i).equals(product)) {
                products.set(i, product);
            }
        }
    }

    /**
     * Counts the mall cards, one non-deliverable row, and one hot-area row when a ProductArea is
     * set. For example, 3 malls with an area give 5 rows: positions 0–2 are mall cards, 3 is the
     * non-deliverable row and 4 is the hot area.
     */
    @Override
    public int getItemCount() {
        int productArea = this.productArea == null ? 0 : 1;
        return mallGroups.size() + productArea + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The position checks mirror getItemCount, and the non-deliverable row always follows the
        // last mall card.
        if (position == mallGroups.size()) {
            // 不支持配送区域，位置在最中间
            return UNSUPPORT_DELIVERY;
        } else if (productArea != null && position == mallGroups.size() + 1) {
            return HOT_AREA;
        } else {
            return SUPPORT_DELIVERY;
        }
    }


    /**
     * Only the minus and add buttons register this listener, and both carry their product as their
     * tag.
     */
    public void onClick(View v) {
        ProductData product = (ProductData) v.getTag();
        if (v.getId() == BusinessResource.ViewIds.minus_btn) {
            int minBuyNumber = product.getMinBuyNumber();
            int addBuyNumber = product.getAddNumber();

            // A minimum or step below 1 is raised to 1, so the arithmetic below always moves by at
            // least one.
            if (minBuyNumber < 1) minBuyNumber = 1;
            if (addBuyNumber < 1) addBuyNumber = 1;

            // For an invalid product, the minus button does nothing and shows no message.
            if (!product.isValid()) return;

            int moreCount;
            // Decreases by one step and clamps to the minimum with a toast. With minimum 2, step 3
            // and count 4, the result 1 is raised to 2. The decrease skips updateProductCount, so
            // only the minimum applies, and the listener is called before the redraw.
            moreCount = product.getCount() - addBuyNumber;
            if (moreCount < minBuyNumber) {
                ToastUtils2.show(context, String.format(context.getString(BusinessResource.StringIds.product_mini_buy_toast), minBuyNumber, addBuyNumber));
                moreCount = minBuyNumber;
            }
            product.setCount(moreCount);
            CartManager.getInstance(context).update(product);
            replaceProduct(product);
            if (cartChangeListener != null) {
                cartChangeListener.onCartChanged();
            }
            computeSubGroupTotal(findSubGroupAcrossMalls(product));
            notifyDataSetChanged();
        } else if (v.getId() == BusinessResource.ViewIds.add_btn) {
            // Adds one step and lets updateProductCount validate the result.
            if (!product.isValid()) return;

            int addBuyNumber = product.getAddNumber();
            addBuyNumber = addBuyNumber < 1 ? 1 : addBuyNumber;
            int lessCount = product.getCount() + addBuyNumber;
            updateProductCount(product, lessCount);
        }
    }

    /**
     * Validates a requested count and applies it only if every check passes. On success it
     * performs the same save, write-back, recompute, redraw and listener call as the other edits.
     * Each failing check shows a toast and leaves the count unchanged.
     */
    private void updateProductCount(ProductData product, int lessCount) {
        int minBuyNumber = product.getMinBuyNumber();
        int addBuyNumber = product.getAddNumber();

        if (minBuyNumber < 1) minBuyNumber = 1;
        if (addBuyNumber < 1) addBuyNumber = 1;

        // The count must be the minimum plus a whole number of steps. With minimum 2 and step 3,
        // counts 2, 5 and 8 pass, while 6 fails because (6 - 2) % 3 is 1.
        if (lessCount < minBuyNumber || (lessCount - minBuyNumber) % addBuyNumber != 0) {
            ToastUtils2.show(context, String.format(context.getString(BusinessResource.StringIds.product_mini_buy_toast), minBuyNumber, addBuyNumber));
            return;
        }
        // A hard ceiling of 9999, checked before stock and limit.
        if (lessCount > 9999) {
            String content = context.getString(BusinessResource.StringIds.limit_buy_max);
            content = PriceUtils.formatWithUnit(context, content, product.getUnit());
            ToastUtils2.show(context, content);
            return;
        }
        // Stock is enforced only when stock control is 1.
        if (product.getStockControl() == 1 && lessCount > product.getStock()) {
            ToastUtils2.show(context, BusinessResource.StringIds.activity_cart_no_more);
            return;
        }
        if (product.isLimitBuy() && product.getLimitBuyNumber() > 0 && lessCount > product.getLimitBuyNumber()) {
            String content = String.format(context.getString(BusinessResource.StringIds.toast_limit_buy), product.getLimitBuyNumber());
            content = PriceUtils.formatWithUnit(context, content, product.getUnit());
            ToastUtils2.show(context, content);
            return;
        }
        product.setCount(lessCount);
        CartManager.getInstance(context).update(product);
        replaceProduct(product);
        computeSubGroupTotal(findSubGroupAcrossMalls(product));
        notifyDataSetChanged();
        if (cartChangeListener != null) {
            cartChangeListener.onCartChanged();
        }
    }

    /**
     * Repeats the constructor's three steps on the current products list and redraws. Groups and
     * subgroups are recreated, so gifts confirmed on the old subgroups are not carried over.
     */
    public void refreshAll() {
        this.splitProductsByDelivery();
        regroupMallGroups();
        this.groupUnsupportedByMall(this.unsupportProducts);
        notifyDataSetChanged();
    }

    /**
     * Only stores the area; the extra row appears on the next notifyDataSetChanged or refreshAll.
     */
    public void setProductArea(ProductArea productArea) {
        this.productArea = productArea;
    }

    /**
     * One deliverable or non-deliverable card: the products of one mall and freight id, split into
     * subgroups by offer id.
     */
    public static class MallGroup {
        public ArrayList<SubGroup> subGroups;
        public String mallId;
        public String mallTitle;
        public boolean checked;
        /**
         * Copied from the mall scope of the group's first product; these fields hold values only
         * when hasMallScope is true.
         */
        public int beginMoney;
        public int distMoney;
        public String freightId;

        /**
         * 是否是起送商家对应的组合
         */
        public boolean hasMallScope;
    }

    /**
     * The products of one mall card that share an offer id, together with that id's promotions.
     */
    public static class SubGroup {
        public String specialOfferId;
        public List<Promotion> promotions;
        public ArrayList<ProductData> products;
        /**
         * Null until a gift dialog is confirmed. addPromotionViews clears or trims it when the
         * gift threshold is no longer met.
         */
        public ArrayList<Gift.GiftProduct> gifts;
        /**
         * Sum of (price + fee) × count over checked products, recomputed by computeSubGroupTotal.
         * The promotion cards compare it with each threshold.
         */
        public long checkedTotal;
        public String mallId;
    }

    public interface ProductLongClickListener {
        void onProductLongClick(ProductData product);
    }

    /**
     * One holder type for all three layouts, and findViewById returns null for ids a layout lacks.
     * The non-deliverable branch of bindMallGroup uses only rootView, and the hot-area branch only
     * emptyLayout and hotArea.
     */
    public static class MallViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        View mallHead;
        CheckBox mallCheckBox;
        TextView mallTitle;
        TextView startDeliverFee;
        TextView deliverTotalPay;
        Button payButton;
        LinearLayout productContainer;
        View emptyLayout;
        View hotArea;

        View additionFeeArea;
        TextView additionFeeName;
        TextView additionFeePrice;


        public MallViewHolder(View view) {
            super(view);
            rootView = view;
            mallHead = view.findViewById(BusinessResource.ViewIds.mall_head);
            mallCheckBox = (CheckBox) view.findViewById(BusinessResource.ViewIds.mall_checkbox);
            mallTitle = (TextView) view.findViewById(BusinessResource.ViewIds.mall_title);
            startDeliverFee = (TextView) view.findViewById(BusinessResource.ViewIds.start_deliver_fee);
            deliverTotalPay = (TextView) view.findViewById(BusinessResource.ViewIds.deliver_total_pay);
            payButton = (Button) view.findViewById(BusinessResource.ViewIds.pay_btn);
            productContainer = (LinearLayout) view.findViewById(BusinessResource.ViewIds.product_container);
            emptyLayout = view.findViewById(BusinessResource.ViewIds.empty_layout);
            TextViewStyler.applyStyle((TextView) view.findViewById(BusinessResource.ViewIds.empty_text));
            hotArea = view.findViewById(BusinessResource.ViewIds.hot_area);
            additionFeeArea = view.findViewById(BusinessResource.ViewIds.addition_fee_area);
            additionFeeName = view.findViewById(BusinessResource.ViewIds.addition_fee_name);
            additionFeePrice = view.findViewById(BusinessResource.ViewIds.addition_fee_price);

        }
    }

    /**
     * Builds up to three cards for a subgroup, one per promotion type found: type 1 gets the
     * full-reduction label, type 2 the discount label and type 4 the giveaway label. A first pass
     * sets each card's title and action text from the checked total. A second pass lists the tiers
     * in each card's content.
     */
    private void addPromotionViews(MallViewHolder holder, SubGroup subGroup) {
        List<Promotion> promotions = subGroup.promotions;
        if (promotions != null && !promotions.isEmpty()) {
            Active activeFullReduction = null;
            Active discountActive = null;
            Active giftActive = null;
            int satisfiedType = 0;
            int giftSatisfy = 0;
            for (Promotion promotion : promotions) {
                switch (promotion.getType()) {
                    case 1:
                        if (activeFullReduction == null) {
                            activeFullReduction = new Active();
                            activeFullReduction.setType(1);
                            activeFullReduction.setId(subGroup.specialOfferId);
                            activeFullReduction.setLabel(context.getString(BusinessResource.StringIds.active_item_label_full_reduction));
                            // The checked total, cast to int, is stored as the card's condition.
                            // showGiftDialog later reads it back as maxProducts.
                            activeFullReduction.setCondition((int) subGroup.checkedTotal);
                        }
                        // A met tier replaces the title with the satisfied text and sets
                        // satisfiedType to 1. An unmet tier is appended, comma-joined, only while
                        // no threshold has been met. Thresholds 10000 and 20000 with a total of
                        // 15000 leave the satisfied text for the first tier; a total of 5000 lists
                        // both tiers. The preferential must parse as an integer.
                        if (subGroup.checkedTotal >= promotion.getConditionsAmount()) {
                            activeFullReduction.setTitle(String.format(context.getString(BusinessResource.StringIds.cart_promotion_full_minus_satisfy), promotion.getConditionsAmount() / 100, Integer.parseInt(promotion.getPreferential()) / 100));
                            activeFullReduction.setDoWhat(context.getString(BusinessResource.StringIds.cart_promotion_goto_see));
                            satisfiedType = 1;
                        } else if (satisfiedType == 0) {
                            if (TextUtils.isEmpty(activeFullReduction.getTitle())) {
                                activeFullReduction.setTitle(String.format(context.getString(BusinessResource.StringIds.active_item_content_full_reduction), promotion.getConditionsAmount() / 100, Integer.parseInt(promotion.getPreferential()) / 100));
                            } else {
                                activeFullReduction.setTitle(activeFullReduction.getTitle() + "，" + String.format(context.getString(BusinessResource.StringIds.active_item_content_full_reduction), promotion.getConditionsAmount() / 100, Integer.parseInt(promotion.getPreferential()) / 100));
                            }
                            activeFullReduction.setDoWhat("");
                        }
                        break;
                    case 2:
                        if (discountActive == null) {
                            discountActive = new Active();
                            discountActive.setType(2);
                            discountActive.setId(subGroup.specialOfferId);
                            discountActive.setLabel(context.getString(BusinessResource.StringIds.active_item_label_discount));
                            discountActive.setCondition((int) subGroup.checkedTotal);
                        }
                        // Follows the same pattern as full reduction but sets satisfiedType to 2,
                        // and the preferential goes into the text without being parsed.
                        if (subGroup.checkedTotal >= promotion.getConditionsAmount()) {
                            discountActive.setTitle(StringFormatter.format(context, BusinessResource.StringIds.cart_promotion_discount_satisfy, promotion.getConditionsAmount() / 100, promotion.getPreferential()));
                            discountActive.setDoWhat(context.getString(BusinessResource.StringIds.cart_promotion_goto_see));
                            satisfiedType = 2;
                        } else if (satisfiedType == 0) {
                            if (TextUtils.isEmpty(discountActive.getTitle())) {
                                discountActive.setTitle(StringFormatter.format(context, BusinessResource.StringIds.active_item_content_discount, promotion.getConditionsAmount() / 100, promotion.getPreferential()));
                            } else {
                                discountActive.setTitle(discountActive.getTitle() + "，" + StringFormatter.format(context, BusinessResource.StringIds.active_item_content_discount, promotion.getConditionsAmount() / 100, promotion.getPreferential()));
                            }
                            discountActive.setDoWhat("");
                        }
                        break;
                    case 4:
                        if (giftActive == null) {
                            giftActive = new Active();
                            giftActive.setType(4);
                            giftActive.setId(subGroup.specialOfferId);
                            giftActive.setLabel(context.getString(BusinessResource.StringIds.active_item_label_giveaway));
                            giftActive.setCondition((int) subGroup.checkedTotal);
                        }
                        // With nothing checked, the card shows the generic gift text and every
                        // confirmed gift of the subgroup is dropped.
                        if (subGroup.checkedTotal == 0) {
                            if (TextUtils.isEmpty(giftActive.getTitle())) {
                                giftActive.setTitle(String.format(context.getString(BusinessResource.StringIds.active_item_content_giveaway), promotion.getConditionsAmount() / 100));
                            }
                            giftActive.setDoWhat("");
                            if (subGroup.gifts != null) {
                                subGroup.gifts.clear();
                            }
                        } else {
                            int price = (int) subGroup.checkedTotal;

                            // A met tier sets the fetch action and giftSatisfy. An unmet tier
                            // shows the amount still missing and removes the confirmed gifts tied
                            // to that tier's threshold; i steps back so the element that moves
                            // into the removed slot is checked too. Each later tier overwrites the
                            // title, so the last gift promotion's title is the one shown.
                            if (price >= promotion.getConditionsAmount()) {
                                giftActive.setTitle(String.format(context.getString(BusinessResource.StringIds.cart_promotion_gift_satisfy), promotion.getConditionsAmount() / 100));
                                giftActive.setDoWhat(context.getString(BusinessResource.StringIds.cart_promotion_goto_fetch_gift));
                                giftSatisfy = 1;
                            } else {
                                // The remainder is divided by 100 as a float, and any ".00" in the
                                // text is removed. So when the format shows two decimals, a
                                // remainder of 20000 - 15000 prints as 50 rather than 50.00.
                                giftActive.setTitle(String.format(context.getString(BusinessResource.StringIds.cart_promotion_gift_satisfy_not), promotion.getConditionsAmount() / 100, (float) (promotion.getConditionsAmount() - price) / 100).replace(".00", ""));
                                if (giftSatisfy == 0)
                                    giftActive.setDoWhat(context.getString(BusinessResource.StringIds.cart_promotion_goto_add));
                                if (subGroup.gifts != null) {
                                    for (int i = 0; i < subGroup.gifts.size(); i++) {
                                        if (subGroup.gifts.get(i).getConditionsAmount() == promotion.getConditionsAmount()) {
                                            subGroup.gifts.remove(i);
                                            i--;
                                        }
                                    }
                                }
                            }
                        }
                        break;
                }
            }
            if (!promotions.isEmpty()) {
                // The content lists every full-reduction and discount tier, joined by commas; the
                // gift content keeps only the first gift tier.
                for (Promotion promotion : promotions) {
                    switch (promotion.getType()) {
                        case 1:
                            if (activeFullReduction != null) {
                                if (TextUtils.isEmpty(activeFullReduction.getContent())) {
                                    activeFullReduction.setContent(String.format(context.getString(BusinessResource.StringIds.active_item_content_full_reduction), promotion.getConditionsAmount() / 100, Integer.parseInt(promotion.getPreferential()) / 100));
                                } else {
                                    activeFullReduction.setContent(activeFullReduction.getContent() + "，" + String.format(context.getString(BusinessResource.StringIds.active_item_content_full_reduction), promotion.getConditionsAmount() / 100, Integer.parseInt(promotion.getPreferential()) / 100));
                                }
                            }
                            break;
                        case 2:
                            if (discountActive != null) {
                                if (TextUtils.isEmpty(discountActive.getContent())) {
                                    discountActive.setContent(StringFormatter.format(context, BusinessResource.StringIds.active_item_content_discount, promotion.getConditionsAmount() / 100, promotion.getPreferential()));
                                } else {
                                    discountActive.setContent(discountActive.getContent() + "，" + StringFormatter.format(context, BusinessResource.StringIds.active_item_content_discount, promotion.getConditionsAmount() / 100, promotion.getPreferential()));
                                }
                            }
                            break;
                        case 4:
                            if (giftActive != null) {
                                if (TextUtils.isEmpty(giftActive.getContent())) {
                                    giftActive.setContent(String.format(context.getString(BusinessResource.StringIds.active_item_content_giveaway), promotion.getConditionsAmount() / 100));
                                }
                            }
                            break;
                    }
                }
            }

            // satisfiedType records which threshold promotion the checked subtotal meets: 1 for
            // full reduction, 2 for discount, 0 for neither. A later satisfied promotion overwrites an
            // earlier one. When one kind is met, the card of the other kind is suppressed. When
            // neither is met, both cards are shown with their unmet tiers listed.
            if (satisfiedType != 2) {
                if (activeFullReduction != null) {
                    if (!TextUtils.isEmpty(activeFullReduction.getTitle())) {
                        holder.productContainer.addView(createPromotionView(activeFullReduction, subGroup));
                    }
                }
            }
            if (satisfiedType != 1) {
                if (discountActive != null) {
                    if (!TextUtils.isEmpty(discountActive.getTitle())) {
                        holder.productContainer.addView(createPromotionView(discountActive, subGroup));
                    }
                }
            }
            // The gift card is added whenever a type 4 promotion exists; by this point it always
            // has a title.
            if (giftActive != null) {
                holder.productContainer.addView(createPromotionView(giftActive, subGroup));
            }
        }
    }

    /**
     * Inflates one promotion card, whose text comes from the card's title. The right-hand layout
     * shows only on gift cards.
     */
    private View createPromotionView(final Active active, final SubGroup subGroup) {
        View view = LayoutInflater.from(context).inflate(BusinessResource.LayoutIds.mbusiness_item_cart_promotion, null);
        TextView activeLabel = (TextView) view.findViewById(BusinessResource.ViewIds.promotion_label);
        TextView activeContent = (TextView) view.findViewById(BusinessResource.ViewIds.promotion_content);
        TextView activeDoWhat = (TextView) view.findViewById(BusinessResource.ViewIds.promotion_goto);
        LinearLayout rightLayout = (LinearLayout) view.findViewById(BusinessResource.ViewIds.right_layout);
        if (active.getType() == 4) {
            rightLayout.setVisibility(View.VISIBLE);
        } else {
            rightLayout.setVisibility(View.GONE);
        }
        activeLabel.setText(active.getLabel());
        activeContent.setText(active.getTitle());
        activeDoWhat.setText(active.getDoWhat());
        // Only a gift card whose action text equals the fetch-gift string reaches
        // fetchGiftsAndShow. Every other card, including gift cards with other action text, opens
        // ProductsActivity with the card attached.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (active.getType() == 4 && (active.getType() != 4 || active.getDoWhat().equals(context.getString(BusinessResource.StringIds.cart_promotion_goto_fetch_gift)))) {
                    if (active.getDoWhat().equals(context.getString(BusinessResource.StringIds.cart_promotion_goto_fetch_gift))) {
                        fetchGiftsAndShow(active, subGroup);
                    } else if (active.getDoWhat().equals(context.getString(BusinessResource.StringIds.active_item_content_giveaway))) {
                        Intent intent = new Intent(context, ProductsActivity.class);
                        intent.putExtra("promotion_key", String.valueOf(active.getId()));
                        intent.putExtra("title", context.getString(BusinessResource.StringIds.active_label));
                        intent.putExtra("active", active);
                        context.startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(context, ProductsActivity.class);
                    intent.putExtra("promotion_key", active.getId());
                    intent.putExtra("title", context.getString(BusinessResource.StringIds.active_label));
                    intent.putExtra("active", active);
                    context.startActivity(intent);
                }
            }
        });
        return view;
    }

    private void fetchGiftsAndShow(final Active active, final SubGroup subGroup) {
        // Queries gifts with the card's id and the mall id of the subgroup's first product; a
        // subgroup always has at least one product.
        BusinessApiManager.getInstance().queryGifts(active.getId(), subGroup.products.get(0).getMallId(), new ApiCallbacks.ApiCallback<List<Gift>>() {
            @Override
            public void onSuccess(List<Gift> gifts) {
                // A null or empty result shows a toast, and so does a failed call. Otherwise gifts
                // with no products are dropped, and showGiftDialog shows a toast in turn if none
                // remain.
                if (gifts == null || gifts.isEmpty()) {
                    ToastUtils2.show(context, BusinessResource.StringIds.pro_toast_no_gift);
                } else {
                    //过滤掉gift为空的活动
                    List<Gift> giftsWithProducts = new ArrayList<>();
                    for (Gift gift : gifts) {
                        if (gift.getGiftProducts() != null && !gift.getGiftProducts().isEmpty()) {
                            giftsWithProducts.add(gift);
                        }
                    }
                    showGiftDialog(giftsWithProducts, subGroup, active);
                }
            }

            @Override
            public void onFail(Throwable error) {
                ToastUtils2.show(context, error);
            }
        });
    }

    /**
     * Shows a bottom sheet for picking gifts; the selection becomes subGroup.gifts only when the
     * user confirms.
     */
    private void showGiftDialog(final List<Gift> gifts, final ProductCartAdapter2.SubGroup subGroup, final Active active) {
        if (gifts == null || gifts.isEmpty()) {
            ToastUtils2.show(context, BusinessResource.StringIds.pro_toast_no_gift);
        } else {
            List<String> ids = new ArrayList<>();
            if (subGroup.gifts != null && !subGroup.gifts.isEmpty()) {
                for (Gift.GiftProduct giftProduct : subGroup.gifts) {
                    ids.add(String.valueOf(giftProduct.getId()));
                }
            }
            //show dialog
            final BottomSheetDialog dialog = new BottomSheetDialog(context);
            View dialogView = LayoutInflater.from(context).inflate(BusinessResource.LayoutIds.mbusiness_bottom_sheet_gift, null);

            final TextView fetchedNum = (TextView) dialogView.findViewById(BusinessResource.ViewIds.fetched_num);
            TextView confirm = (TextView) dialogView.findViewById(BusinessResource.ViewIds.confirm);
            TextView gotoBuy = (TextView) dialogView.findViewById(BusinessResource.ViewIds.goto_buy);



            RecyclerView groupRecyclerView = (RecyclerView) dialogView.findViewById(BusinessResource.ViewIds.group_recycler_view);
            // Without an active the value stays -1, and any negative value hides the bottom bar.
            int maxProducts = -1;
            if (active != null) {
                maxProducts = active.getCondition();
            }
            if (maxProducts < 0) {
                dialogView.findViewById(BusinessResource.ViewIds.bottom_layout).setVisibility(View.GONE);
            }
            // Each selection change recounts the checked gift products across every fetched gift.
            GiftGroupAdapter adapter = new GiftGroupAdapter(maxProducts, gifts, subGroup.gifts, new GiftProductAdapter.OnSelectionChangedListener() {
                @Override
                public void onSelectionChanged() {
                    fetchedNum.setText(String.format(context.getString(BusinessResource.StringIds.active_gift_fetch_already), countFetchedGifts(gifts)));
                }
            });
            groupRecyclerView.setAdapter(adapter);
            groupRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            // The first count comes from the gifts already confirmed on the subgroup, not from the
            // fetched list.
            fetchedNum.setText(String.format(context.getString(BusinessResource.StringIds.active_gift_fetch_already), countCheckedGiftProducts(subGroup.gifts)));

            //confirm
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Collects every checked product of the fetched gifts and stamps each one with
                    // its gift's offer object id, the subgroup's mall id and the ids of all the
                    // subgroup's products. The subgroup's gifts are then replaced with them, and
                    // an empty selection leaves them empty.
                    List<Gift.GiftProduct> selectedGifts = new ArrayList<>();
                    for (Gift gift : gifts) {
                        if (gift.getGiftProducts() != null && !gift.getGiftProducts().isEmpty()) {
                            for (Gift.GiftProduct giftProduct : gift.getGiftProducts()) {
                                if (giftProduct.isChecked()) {
                                    giftProduct.setSelectSpecialOfferObjectId(gift.getSpecialOfferObjectId());
                                    giftProduct.setMallId(subGroup.mallId);
                                    if (subGroup.products != null) {
                                        List<String> productIds = new ArrayList<>();
                                        for (ProductData productData : subGroup.products) {
                                            productIds.add(productData.getId());
                                        }
                                        giftProduct.setBindProductId(productIds);
                                    }
                                    selectedGifts.add(giftProduct);
                                }
                            }
                        }
                    }
                    if (subGroup.gifts == null) {
                        subGroup.gifts = new ArrayList<>();
                    }
                    if (selectedGifts.isEmpty()) {
                        subGroup.gifts.clear();
                    } else {
                        subGroup.gifts.clear();
                        subGroup.gifts.addAll(selectedGifts);
                    }
                    // The redraw shows the new gift rows; no CartChangeListener call is made here.
                    ProductCartAdapter2.this.notifyDataSetChanged();
                    dialog.dismiss();
                }
            });
            gotoBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the products list for the promotion and closes the sheet.
                    Intent intent = new Intent(context, ProductsActivity.class);
                    intent.putExtra("promotion_key", String.valueOf(active.getId()));
                    intent.putExtra("title", context.getString(BusinessResource.StringIds.active_label));
                    intent.putExtra("active", active);
                    context.startActivity(intent);
                    dialog.dismiss();
                }
            });

            dialog.setContentView(dialogView);
            dialog.show();
        }
    }

    /**
     * Counts the checked products over all gifts, skipping gifts that have no products.
     */
    private int countFetchedGifts(List<Gift> gifts) {
        int fetchedNum = 0;
        for (Gift gift : gifts) {
            if (gift.getGiftProducts() != null && !gift.getGiftProducts().isEmpty()) {
                for (Gift.GiftProduct giftProduct : gift.getGiftProducts()) {
                    if (giftProduct.isChecked()) {
                        fetchedNum++;
                    }
                }
            }
        }
        return fetchedNum;
    }

    /**
     * Recomputes each subgroup's checked total and sums the preferential that CartPromotionHelper
     * reports for it. This recomputation is what keeps the totals current for the promotion cards
     * drawn later in the same bind.
     */
    private int computeMallPreferential(final MallGroup mallGroup) {
        int preferential = 0;
        for (SubGroup subGroup : mallGroup.subGroups) {
            computeSubGroupTotal(subGroup);
            preferential += cartPromotionHelper.computePromotion(subGroup.promotions, subGroup.checkedTotal).getPreferential();
        }
        return preferential;
    }

    /**
     * Null-safe: a subgroup with no confirmed gifts counts 0.
     */
    private int countCheckedGiftProducts(List<Gift.GiftProduct> giftProductList) {
        int fetchedNum = 0;
        if (giftProductList != null) {
            for (Gift.GiftProduct giftProduct : giftProductList) {
                if (giftProduct.isChecked()) {
                    fetchedNum++;
                }
            }
        }
        return fetchedNum;
    }

    /**
     * Called after each mall checkbox change, product checkbox change, minus press and accepted
     * count change. Gift confirmation does not call it.
     */
    public interface CartChangeListener {
        void onCartChanged();
    }
}
