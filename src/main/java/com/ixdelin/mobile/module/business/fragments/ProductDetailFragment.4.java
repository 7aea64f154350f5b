package com.ixdelin.mobile.module.business.fragments;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import cn.carbs.android.expandabletextview.library.ExpandableTextView;
import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.activities.ProductDetailActivity;
import com.ixdelin.mobile.module.business.api.BusinessApiManager;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.h.DensityUtils;
import com.ixdelin.mobile.module.common.h.PriceFormatter;
import com.ixdelin.mobile.module.common.h.ToastUtils2;
import com.ixdelin.mobile.module.common.h.UserManager;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.MemberLevel;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.ProductAttrs;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Product detail.
 */
@SuppressLint("SetTextI18n")
public class ProductDetailFragment extends androidx.fragment.app.d_2 implements View.OnClickListener {

    private TextView memberPrice;
    private TextView originPriceText2, finalPriceText, sellCountView, stockView2, minBuyView, benefitsView, textView1, textView2, textView3, textView4;
    private LinearLayout actionsLayout;
    private TextView titleText;
    private ProductDetailActivity activity;
    private Product product;
    private ViewPager viewPager;
    private ExpandableTextView descriptionView;
    private View wholesaleLayout, tier1Layout, tier2Layout, tier3Layout, normalPriceLayout;
    private TextView panicCountView;
    private TextView checkInfo;
    private RelativeLayout panicLayout;
    //Products
    private ProductAttrs productAttrs;

    //Member
    private Number memberPriceRatio;// Member discount
    /**
     * Selects the member-level layout over the single member price in showRegularPrice.
     */
    private boolean isMemberLevelShown;  // Display membership price
    private TextView memberBenefits;
    private TextView memberBuyLabel;
    private TextView memberLevelName;
    private TextView memberBuyText;
    private ConstraintLayout memberBuyLayout;
    private ConstraintLayout memberLevelLayout;
    /**
     * volatile covers only the reference. The list contents are cleared and refilled in place.
     */
    private volatile ArrayList<MemberLevel> memberLevels = new ArrayList<>();

    private boolean groupActive;
    /**
     * While true, the check-info line is never shown by updateSalesAndStock.
     */
    private boolean consumeHidden = false;

    private void updatePanicCount() {
        // Type 1 shows a count only while status is not 2 and the end time has not passed. Before
        // the start it shows the product's limit. After the start it shows the remaining count
        // from productAttrs, and nothing when productAttrs is null.
        if (product.getPanicType() == 1) {
            if (product.getPanicStatus() != 2 && System.currentTimeMillis() < product.getPanicEnd()) {
                if (System.currentTimeMillis() < product.getPanicBegin()) {
                    panicCountView.setText(String.format(activity.getString(BusinessResource.StringIds.pro_product_detail_limit_num), product.getPanicCount()));
                    DensityUtils.setTextWithUnit(panicCountView, product.getUnit());
                } else if (productAttrs != null) {
                    // A remaining count of 0 or less switches the text colour to white.
                    if (productAttrs.getPanicCount() <= 0) {
                        panicCountView.setTextColor(activity.getResources().getColor(BusinessResource.ColorIds.white));
                    }
                    panicCountView.setText(String.format(activity.getString(BusinessResource.StringIds.pro_product_detail_left_num), productAttrs.getPanicCount()));
                    DensityUtils.setTextWithUnit(panicCountView, product.getUnit());
                }
            }

            //Flash sale prepare
        } else if ((product.getPanicType() == 3 && product.getPanicSignUpEnd() > System.currentTimeMillis())
                || product.getPanicType() == 2 && product.getPanicSignUpNumber() < product.getPanicSignUpMinimum() && product.getPanicSignUpEnd() > System.currentTimeMillis()) {

            // Before sign-up opens, the product's own count is used, since productAttrs is not
            // consulted.
            if (System.currentTimeMillis() < product.getPanicSignUpBegin()) {
                panicCountView.setText(String.format(activity.getString(BusinessResource.StringIds.pro_product_detail_prepare_num), product.getPanicCount()));
                DensityUtils.setTextWithUnit(panicCountView, product.getUnit());
            } else if (product.getPanicType() == 2 && product.getPanicSignUpNumber() < product.getPanicSignUpMinimum() ||
                    (product.getPanicType() == 3 && product.getPanicSignUpEnd() > System.currentTimeMillis())) {
                if (productAttrs != null) {
                    panicCountView.setText(String.format(activity.getString(BusinessResource.StringIds.pro_product_detail_prepare_num), productAttrs.getPanicCount()));
                } else {
                    panicCountView.setText(String.format(activity.getString(BusinessResource.StringIds.pro_product_detail_prepare_num), product.getPanicCount()));
                }
                DensityUtils.setTextWithUnit(panicCountView, product.getUnit());
            }

        }
    }

    /**
     * Refresh wholesale price
     */
    private void refreshWholesalePrices() {
        // Single-spec products keep their tiers under the "default" key.
        if (!product.isMultiSpec()) {
            List<Product.WholesalePrices> wholesalePrices =
                    product.getWholesalePricesData().getWholesalePrices().get("default");
            showWholesalePrices(wholesalePrices);
        } else {
            // Multi-spec with no matched attributes shows a min - max range instead of tiers.
            if (TextUtils.isEmpty(getMatchedAttrIds())) {
                wholesaleLayout.setVisibility(View.GONE);
                normalPriceLayout.setVisibility(View.VISIBLE);
                finalPriceText.setVisibility(View.VISIBLE);
                benefitsView.setVisibility(View.GONE);
                originPriceText2.setVisibility(View.GONE);
                // Min and max are cast to long before formatting, so any fractional part is
                // dropped: 1299.9 shows as 1299.
                finalPriceText.setText(String.format(
                        activity.getString(BusinessResource.StringIds.activity_product_detail_price),
                        DensityUtils.formatPrice((long) product.getWholesalePricesData().getMinPrice())) +
                        " - " + String.format(
                        activity.getString(BusinessResource.StringIds.activity_product_detail_price),
                        DensityUtils.formatPrice((long) product.getWholesalePricesData().getMaxPrice())));
                DensityUtils.setBold(finalPriceText, true);
            } else {
                normalPriceLayout.setVisibility(View.GONE);
                wholesaleLayout.setVisibility(View.VISIBLE);
                List<Product.WholesalePrices> wholesalePrices;
                if (TextUtils.isEmpty(getMatchedAttrIds())) {
                    wholesalePrices =
                            product.getWholesalePricesData().getWholesalePrices().get("default");
                } else {
                    wholesalePrices =
                            product.getWholesalePricesData().getWholesalePrices().get(getMatchedAttrIds());
                }
                showWholesalePrices(wholesalePrices);
            }
        }
    }

    /**
     * Displays a wholesale price
     */
    private void showWholesalePrices(List<Product.WholesalePrices> wholesalePrices) {
        // A null or empty tier list falls back to the regular price layout.
        if (wholesalePrices != null && wholesalePrices.size() > 0) {
            wholesaleLayout.setVisibility(View.VISIBLE);
            normalPriceLayout.setVisibility(View.GONE);
            panicLayout.setVisibility(View.GONE);
            String unit;
            // With no product unit, the default unit string fills the quantity texts.
            if (TextUtils.isEmpty(product.getUnit())) {
                unit = getString(BusinessResource.StringIds.activity_product_detail_unit);
            } else {
                unit = product.getUnit();
            }
            // At most three tiers are shown. Entries after index 2 are ignored.
            if (wholesalePrices.size() >= 1) {
                //Wholesale price scheme
                tier1Layout.setVisibility(View.VISIBLE);
                Product.WholesalePrices wholesalePrice = wholesalePrices.get(0);
                ToastUtils2.logD("\u53d8\u5316\u91d1\u989d  \uff1a   " + DensityUtils.formatPrice(wholesalePrice.getWholesalePrice()));
                textView1.setText(String.format(getString(BusinessResource.StringIds.activity_reserve_money),
                        DensityUtils.formatPrice(wholesalePrice.getWholesalePrice())));
                DensityUtils.setTextSizeAndBold(textView1, 1.8f, true);
                // A start count of 0 leaves the first tier's quantity text unchanged.
                if (wholesalePrice.getStartWholesaleCount() > 0) {
                    textView2.setText(String.format(getString(BusinessResource.StringIds.text_wholesale_count_limit_start),
                            wholesalePrice.getStartWholesaleCount(), unit));
                }
            }
            if (wholesalePrices.size() >= 2) {
                //Wholesale price scheme
                tier2Layout.setVisibility(View.VISIBLE);
                Product.WholesalePrices wholesalePrice = wholesalePrices.get(1);
                textView3.setText(String.format(getString(BusinessResource.StringIds.activity_reserve_money),
                        DensityUtils.formatPrice(wholesalePrice.getWholesalePrice())));
                DensityUtils.setTextSizeAndBold(textView3, 1.8f, true);
                // Both bounds above 0 give "start - end". Otherwise the open-ended text is used,
                // with the start count only.
                if (wholesalePrice.getStartWholesaleCount() > 0 && wholesalePrice.getEndWholesaleCount() > 0) {
                    textView4.setText(String.format(getString(BusinessResource.StringIds.text_wholesale_count_limit_range),
                            wholesalePrice.getStartWholesaleCount(), wholesalePrice.getEndWholesaleCount(), unit));
                } else {
                    textView4.setText(String.format(getString(BusinessResource.StringIds.text_wholesale_count_limit_max),
                            wholesalePrice.getStartWholesaleCount(), unit));
                }
            }
            if (wholesalePrices.size() >= 3) {
                // The third tier reuses the memberBenefits and memberBuyLabel views.
                tier3Layout.setVisibility(View.VISIBLE);
                // wholesale price scheme
                Product.WholesalePrices wholesalePrice = wholesalePrices.get(2);
                memberBenefits.setText(String.format(getString(BusinessResource.StringIds.activity_reserve_money),
                        DensityUtils.formatPrice(wholesalePrice.getWholesalePrice())));
                DensityUtils.setTextSizeAndBold(memberBenefits, 1.8f, true);
                if (wholesalePrice.getStartWholesaleCount() > 0 && wholesalePrice.getEndWholesaleCount() > 0) {
                    memberBuyLabel.setText(String.format(getString(BusinessResource.StringIds.text_wholesale_count_limit_range),
                            wholesalePrice.getStartWholesaleCount(), wholesalePrice.getEndWholesaleCount(), unit));
                } else {
                    memberBuyLabel.setText(String.format(getString(BusinessResource.StringIds.text_wholesale_count_limit_max),
                            wholesalePrice.getStartWholesaleCount(), unit));
                }
            }
            updateSalesAndStock();
        } else {
            showRegularPrice();
        }
    }

    private void showRegularPrice() {
        normalPriceLayout.setVisibility(View.VISIBLE);
        // A minimum of 0 or 1 needs no hint, so the view keeps its previous visibility.
        if (product.getMinBuyNumber() > 1) {
            minBuyView.setVisibility(View.VISIBLE);
            minBuyView.setText(String.format(activity.getString(BusinessResource.StringIds.product_mini_buy_number), product.getMinBuyNumber()));
            DensityUtils.setTextWithUnit(minBuyView, product.getUnit());
        }
        DensityUtils.setTextWithUnit(benefitsView, product.getDistributionBenefits());
        long now = System.currentTimeMillis();
        // Once the group buy has begun, group rules replace the distribution benefits text.
        if (groupActive && now > product.getGroupBegin()) {
            showGroupRules();
            benefitsView.setVisibility(View.GONE);
        }

        // final price
        finalPriceText.setVisibility(View.VISIBLE);
        panicLayout.setVisibility(View.GONE);
        wholesaleLayout.setVisibility(View.GONE);

        // This member price is the default text. It is overwritten below by the integral price, or
        // by the plain price when member levels are shown.
        finalPriceText.setText(String.format(activity.getString(BusinessResource.StringIds.activity_product_detail_price),
                DensityUtils.formatPrice(PriceFormatter.getMemberPrice(activity, product.getMemberPriceMap(), product.getPrice()))));
        if (product.isIntegralShopFlag()) {
            finalPriceText.setText(String.format(activity.getString(BusinessResource.StringIds.product_price), DensityUtils.formatPrice((long) product.getIntegralShopPrice())));
        } else {
            //Membership price display
            showMemberPrice();
        }
        // Runs after the final text is chosen, so it formats whichever price won.
        DensityUtils.formatProductPrice(finalPriceText, product);
        if (product.isHideOriginPrice()) {
            originPriceText2.setVisibility(View.GONE);
        } else {
            originPriceText2.setVisibility(View.VISIBLE);
            // An original price of 0 hides the struck-out price even when it is not marked hidden.
            if (product.getOriginalPrice() == 0) {
                originPriceText2.setVisibility(View.GONE);
            } else {
                String origin = String.format(activity.getString(BusinessResource.StringIds.activity_product_detail_unit_origin), DensityUtils.formatPrice(product.getOriginalPrice()));
                originPriceText2.setText(DensityUtils.formatSpannedText(activity, origin));
            }
        }
        updateSalesAndStock();
    }

    private void updateSalesAndStock() {
        stockView2.setVisibility(View.VISIBLE);
        // Displayed sales are the base count plus the real sale count, formatted by weight when
        // weighing is on.
        sellCountView.setText(String.format(activity.getString(BusinessResource.StringIds.product_sell_count), DensityUtils.formatSellCount(product.isWeighSwitch(), product.getBaseSaleCount() + product.getSaleCount(), product.getWeighBase())));
        if (product.getStockControl() == 1) {
            // Multi-spec products always show the stock figure, even 0. Only a single-spec product
            // with stock 0 shows the no-stock text and calls updateButtonState(true, true).
            if (product.isMultiSpec() || product.getStock() != 0) {
                stockView2.setText(String.format(activity.getString(BusinessResource.StringIds.activity_product_detail_stock), product.getStock()));
                DensityUtils.setTextWithUnit(stockView2, product.getUnit());
                activity.updateButtonState(false, false);
            } else {
                stockView2.setText(BusinessResource.StringIds.product_no_stock);
                activity.updateButtonState(true, true);
            }
        } else {
            // Without stock control (value other than 1), stock is hidden and the buttons are left
            // enabled.
            stockView2.setVisibility(View.GONE);
            activity.updateButtonState(false, false);
        }

        // This method only ever shows checkInfo; it never hides it again. An empty consume name
        // falls back to the default text.
        if (product.getProductType() == 1 && product.getMaxConsumeNum() > 0 && !consumeHidden) {
            checkInfo.setText(String.format(
                    getString(BusinessResource.StringIds.product_check_info),
                    TextUtils.isEmpty(product.getConsumeName()) ?
                            activity.getString(BusinessResource.StringIds.product_default_check_info) :
                            product.getConsumeName(),
                    product.getMaxConsumeNum()));
            checkInfo.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Product Details - Display member price
     */
    private void showMemberPrice() {
        // When member levels are shown, the main price shows the plain price and the member price
        // moves to its own row.
        if (isMemberLevelShown) {
            //regular price
            finalPriceText.setText(String.format(activity.getString(BusinessResource.StringIds.activity_product_detail_price),
                    DensityUtils.formatPrice(product.getPrice())));
            benefitsView.setVisibility(View.GONE);
            memberLevelLayout.setVisibility(View.VISIBLE);
            memberBuyLayout.setClickable(true);
            // With member levels opened, the lowest-ratio level is always shown, whatever the
            // user's own level.
            if (UserManager.getInstance().isMemberLevelOpened(activity)) {
                memberBuyText.setText(
                        getString(BusinessResource.StringIds.fragment_product_detail_member_level_open));
                loadMemberLevels(product.getId(), 0);
            } else {
                memberLevelLayout.setVisibility(View.VISIBLE);
                memberPrice.setText(String.format(
                        activity.getResources().getString(BusinessResource.StringIds.fragment_product_detail_member_price),
                        DensityUtils.formatPrice(PriceFormatter.getMemberPrice(activity, product.getMemberPriceMap(), product.getPrice()))));
                // A missing level id in the profile is treated as logged out. The lowest-ratio
                // level is then offered with the open-membership text.
                boolean isLogout = (UserManager.getInstance().getProfileValue(activity, "level", "id") == null);
                if (isLogout) {
                    memberBuyText.setText(
                            getString(BusinessResource.StringIds.fragment_product_detail_member_level_open));
                    loadMemberLevels(product.getId(), 0);
                } else {
                    memberBuyText.setText(
                            getString(BusinessResource.StringIds.fragment_product_detail_member_level_upgrade));
                    Object o = UserManager.getInstance().getProfileValue(activity, "level", "id");
                    try {
                        // Only an Integer level id loads a user-specific price. Any other type
                        // leaves the member price row as set above.
                        if (o instanceof Integer) {
                            loadMemberLevels(product.getId(), (Integer) o);
                        }
                    } catch (Exception e) {
                        ToastUtils2.logE(" getLevelDetailById((int) o) err->" + e);
                    }
                }
            }
        } else {
            memberLevelLayout.setVisibility(View.GONE);
        }

    }

    private void loadMemberLevels(String productId, final int levelId) {
        BusinessApiManager.getInstance().getMemberLevels(productId, 200, 0, new ApiCallbacks.ApiCallback() {

            @Override
            public void onSuccess(Object response) {
                // Unchecked cast. The callback is only registered for the member-level request,
                // whose result is expected to be a MaxResponse of MemberLevel.
                handleMemberLevels((MaxResponse<MemberLevel>) response);
            }

            public void handleMemberLevels(MaxResponse<MemberLevel> response) {
                List<MemberLevel> levels = response.getResults();
                if (levels != null && levels.size() > 0) {
                    //Sorts discount ratios from lowest to highest
                    for (int i = 0; i < levels.size() - 1; i++) {
                        for (int j = 0; j < levels.size() - i - 1; j++) {

                            if (levels.get(j).getMemberPriceRatio().doubleValue() > levels.get(j + 1).getMemberPriceRatio().doubleValue()) {
                                //exchange
                                MemberLevel tempLevel = levels.get(j);
                                levels.set(j, levels.get(j + 1));
                                levels.set(j + 1, tempLevel);
                            }
                        }
                    }

                    //The member levels have the same discount. The level with the lowest id is displayed first
                    for (int i = 0; i < levels.size() - 1; i++) {
                        for (int j = 0; j < levels.size() - i - 1; j++) {
                            // equals compares the boxed Number values including their type, so an
                            // Integer 8500 and a Double 8500.0 do not count as a tie here.
                            if (levels.get(j).getMemberPriceRatio().equals(levels.get(j + 1).getMemberPriceRatio())) {
                                if (levels.get(j).getId() > levels.get(j + 1).getId()) {
                                    //exchange
                                    MemberLevel tempLevel = levels.get(j);
                                    levels.set(j, levels.get(j + 1));
                                    levels.set(j + 1, tempLevel);
                                }
                            }
                        }
                    }

                    // The shared list is refilled in place rather than reassigned. It ends empty
                    // only until addAll runs.
                    memberLevels.clear();
                    memberLevels.addAll(levels);
                    showMemberPriceForLevel(levelId);
                } else {
                    // An empty or null result, like a failed request, hides the whole member-level
                    // row.
                    memberLevelLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(Throwable error) {
                memberLevelLayout.setVisibility(View.GONE);
            }
        });
    }

    private void showMemberPriceForLevel(int levelId) {
        // Every step below reads strings or resources through activity, so nothing is shown
        // without it.
        if(activity == null){
            return;
        }
        if (memberLevels != null && memberLevels.size() > 0) {
            double price = 0;
            // A level id of 0 shows the first entry, which after sorting is the level with the
            // lowest ratio. If that entry has no ratio, the price stays 0.
            if (levelId == 0) {
                if (memberLevels.get(0).getMemberPriceRatio() != null) {
                    memberPriceRatio = memberLevels.get(0).getMemberPriceRatio();
                    // Member price is the product price times the level ratio divided by 10000,
                    // truncated (not rounded) to two decimals. For example, 12345 * 8500 / 10000 =
                    // 10493.25, and 12345 * 8333 / 10000 = 10287.0885, which shows as 10287.08.
                    price = new BigDecimal(((double) product.getPrice()) * memberLevels.get(0).getMemberPriceRatio().doubleValue() / 10000).setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
                }
                String memberPriceStr = String.format(activity.getResources().getString(BusinessResource.StringIds.
                        fragment_product_detail_member_price), price);
                memberPrice.setText(DensityUtils.formatSpannedText(activity, memberPriceStr));
                memberLevelName.setText(memberLevels.get(0).getName());
                return;
            }
            // The first level whose id equals the user's level wins, and the method returns so the
            // fallback below does not overwrite it.
            for (MemberLevel memberLevel : memberLevels) {
                if (memberLevel.getId() == levelId) {
                    if (memberLevels.get(0).getMemberPriceRatio() != null) {
                        memberPriceRatio = memberLevel.getMemberPriceRatio();
                        price = new BigDecimal(((double) product.getPrice()) * memberLevel.getMemberPriceRatio().doubleValue() / 10000).setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
                    }
                    String memberPriceStr = String.format(activity.getResources().getString(BusinessResource.StringIds.
                            fragment_product_detail_member_price), price);
                    memberPrice.setText(DensityUtils.formatSpannedText(activity, memberPriceStr));
                    memberLevelName.setText(memberLevel.getName());
                    return;
                }
            }
            // No level matched the user's id, so fall back to the first, lowest-ratio level, just
            // as for id 0.
            if (memberLevels.get(0).getMemberPriceRatio() != null) {
                memberPriceRatio = memberLevels.get(0).getMemberPriceRatio();
                price = new BigDecimal(((double) product.getPrice()) * memberLevels.get(0).getMemberPriceRatio().doubleValue() / 10000).setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
            }
            String memberPriceStr = String.format(activity.getResources().getString(BusinessResource.StringIds.
                    fragment_product_detail_member_price), price);
            memberPrice.setText(DensityUtils.formatSpannedText(activity, memberPriceStr));
            memberLevelName.setText(memberLevels.get(0).getName());
        }
    }


    /**
     * Pads both sides with one space: "abc" becomes " abc ".
     */
    private String padWithSpaces(String origin) {
        return " " + origin + " ";
    }

    /**
     * Immutable holder for one option. Getters return the constructor values unchanged.
     */
    public static class ProductOption {
        private String title;
        private String key;
        private String label;
        private int count;

        /**
         * The parameter order is key, label, title, count, which differs from the field order.
         * Callers must pass them in this order.
         */
        public ProductOption(String key, String label, String title, int count) {
            this.title = title;
            this.key = key;
            this.label = label;
            this.count = count;
        }

        public String getTitle2() {
            return title;
        }

        public String getCode() {
            return key;
        }

        public String getLabel() {
            return label;
        }

        public int getCount2() {
            return count;
        }
    }

}
