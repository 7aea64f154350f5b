package com.ixdelin.mobile.module.business.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;

import cn.carbs.android.expandabletextview.library.ExpandableTextView;
import cn.iwgang.countdownview.CountdownView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.activities.ProductDetailActivity;
import com.ixdelin.mobile.module.business.activities.ShopActivity;
import com.ixdelin.mobile.module.business.models.TermsInfo;
import com.ixdelin.mobile.module.business.widget.TermsItemView;
import com.ixdelin.mobile.module.common.models.CustomAttr;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.ProductAttrs;
import com.ixdelin.mobile.module.common.models.ProductCustomField;
import com.ixdelin.mobile.module.common.utils.CustomFieldHelper;
import com.ixdelin.mobile.module.common.utils.DebugLog;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.IntentHelper;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.SpanUtils;
import com.ixdelin.mobile.module.common.utils.TimeUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.widget.NumberIndicator;
import com.ixdelin.mobile.module.common.widget.TagView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Display strings here are built by concatenation and format, so the lint about concatenated
 * setText calls is silenced for the whole class.
 */
@SuppressLint("SetTextI18n")
public class ProductDetailFragment extends androidx.fragment.app.d_2 implements View.OnClickListener {

    /**
     * 24 * 60 * 60 * 1000 milliseconds.
     */
    private static final long MILLS_IN_DAY = 86400000;
    private ProductDetailActivity activity;
    private Product product;
    private List<TermsInfo> terms = new ArrayList<>();
    private ProductAttrs productAttrs;
    private int quantity;


    private TextView customField1;
    private TextView customField2;
    private TextView customField3;
    private TextView panicPrice;
    private TextView originPriceText;
    private View panicBgView;
    private ImageView mallLogoView;
    private TextView mallNameView;
    private RatingBar mallRatingBar;
    private TextView mallRateView;
    private TextView fullPayView;
    private RelativeLayout panicLayout;
    private RelativeLayout postLayout;
    private TextView postTextView;
    private RelativeLayout addressChoseLayout;
    private TextView sellCountView;
    private TextView stockView2;
    private CountdownView countdownView;
    private TextView countdownHintView;
    private LinearLayout actionsLayout;
    private RelativeLayout attrLayout;
    private ArrayList<Integer> selectedIndexes;
    private ArrayList<String> attrTextList;
    private ArrayList<String> attrNames;
    private List<String> attrIds;
    private LinearLayout serialLayout;
    private ImageButton favorButton;
    private RelativeLayout levelBuyLayout;
    private ViewPager viewPager;
    private NumberIndicator indicator;
    private TextView titleText;
    private TextView deductionText;
    private ExpandableTextView descriptionView;
    private TextView originalPriceView;
    private TextView finalPriceText;
    private TextView productLabel;
    private TextView minBuyView;
    private TextView panicCountView;
    private TagView tagView;
    private TextView mallTagView;
    private TextView mallTypeView;
    private TextView deliverFee;
    private LinearLayout deliverArriveLayout;
    private TextView deliverArriveTime;
    private boolean hasCustomAttrs;
    private boolean isPanic;
    private boolean isPresell;
    private boolean groupActive;
    private String label;
    private ArrayList<String> picUrls;
    private ArrayList<String> detailImages;
    private View preSellLayout;
    private TextView preSellOriginalPrice;
    private CountdownView preSellCountdown;
    private TextView preSellCountdownLabel;
    private TextView preSellRule;
    private TextView depositLayoutView;
    private TextView depositPriceView;
    private View serviceEntryView;
    private View shopEnterView;
    private View normalPriceLayout;
    private boolean isMemberLevelShown;

    /**
     * Holds three texts and a number. The fields cannot change after construction.
     */
    public static class TextEntry {
        private String thirdText;
        private String firstText;
        private String secondText;
        private int number;

        public TextEntry(String firstText, String secondText, String thirdText, int number) {
            this.thirdText = thirdText;
            this.firstText = firstText;
            this.secondText = secondText;
            this.number = number;
        }

        public String getThirdText() {
            return thirdText;
        }

        public String getFirstText() {
            return firstText;
        }

        public String getSecondText() {
            return secondText;
        }

        public int getNumber() {
            return number;
        }
    }

    /**
     * Rebinds every view from product and the current time. It is called again whenever a
     * countdown ends or the panic type is changed to 1.
     */
    private void bindProduct() {
        if (product.getTag() == null || product.getTag().size() == 0) {
            tagView.setVisibility(View.GONE);
        } else {
            setTags(product.getTag());
        }
        String mallName = "";
        if (!TextUtils.isEmpty(product.getMallTags())) {
            mallName = product.getMallTags();
        }
        if (TextUtils.isEmpty(mallName)) {
            titleText.setText(product.getTitle());
        } else {
            // The tag is padded with spaces on both sides, and the range 0..lastString.length()
            // covers only the padded tag. For tag "A", that is 3 characters out of " A  title".
            String lastString = " " + mallName + " ";
            titleText.setText(SpanUtils.a(activity, lastString + " " + product.getTitle(), BusinessResource.color.white, BusinessResource.color.text_color_high_light, 0, lastString.length()));
        }

        // The promotion flags are all taken from this one instant, so they cannot disagree with
        // each other. The branches below mostly read the clock again.
        long currentTamp = System.currentTimeMillis();
        // 设置是否开启抢购逻辑
        isPanic = product.isPanicSwitch() &&
                (product.getPromotionType() == 0 || product.getPromotionType() == 6)
                && currentTamp < product.getPanicEnd();
        // Only group promotions (types 1 and 2) set this. It later decides whether the favorite
        // button is shown.
        groupActive = product.isPanicSwitch() &&
                (product.getPromotionType() == 1 || product.getPromotionType() == 2)
                && currentTamp < product.getGroupEnd();

        // Short-circuiting means getPresell() is only called when the switch is on and the type is
        // 7, so presell may be null for other products.
        isPresell = product.isPanicSwitch() && product.getPromotionType() == 7
                && currentTamp < product.getPresell().getPresellEndAt();

        // When the minimum is 1 or less, the view's visibility is left as it is.
        if (product.getMinBuyNumber() > 1) {
            minBuyView.setVisibility(View.VISIBLE);
            minBuyView.setText(String.format(activity.getString(BusinessResource.string.product_mini_buy_number),
                    product.getMinBuyNumber()));
            DensityUtils.a(minBuyView, product.getUnit());
        }

        isMemberLevelShown = getActivity().getResources().getBoolean(BusinessResource.bool.showMemberPrice);
        if (getResources().getBoolean(BusinessResource.bool.fresh_lead_support)) {
            if (product != null && product.getPostType() == 2) {
                addressChoseLayout.setVisibility(View.GONE);
            }
        }
        // These are hidden before the branches so that a rebind after presell ends does not leave
        // them showing. The presell branch turns the rule back on.
        preSellRule.setVisibility(View.GONE);
        preSellLayout.setVisibility(View.GONE);
        // Member price is shown only before a panic or presell has begun, and never for integral
        // shop products. getPresell() here is reached only when isPresell is true.
        if (((isPanic && currentTamp < product.getPanicBegin()) || (isPresell && currentTamp < product.getPresell().getPresellStartAt())) && !product.isIntegralShopFlag()) {
            showMemberPrice();
        }

        if (isPanic) {
            if (product.getPanicType() == 1) {
                // Time is read again here, so a panic that ended after currentTamp was taken still
                // falls back to the regular price. The same applies when the status is 2.
                if (product.getPanicStatus() == 2 || System.currentTimeMillis() >= product.getPanicEnd()) {
                    showRegularPrice();
                } else {
                    finalPriceText.setVisibility(View.GONE);
                    stockView2.setVisibility(View.GONE);
                    panicLayout.setVisibility(View.VISIBLE);
                    sellCountView.setVisibility(View.VISIBLE);
                    sellCountView.setText(String.format(activity.getString(BusinessResource.string.product_sell_count),
                                    DensityUtils.a(product.isWeighSwitch(), product.getBaseSaleCount() + product.getSaleCount(), product.getWeighBase())));
                    String panicCurrencyPrice = String.format(activity.getString(BusinessResource.string.activity_product_detail_price), DensityUtils.a(product.getPanicPrice()));
                    panicPrice.setText(panicCurrencyPrice);
                    DensityUtils.a(panicPrice, true);
                    String productOrigin = String.format(activity.getString(BusinessResource.string.activity_product_detail_unit_origin), DensityUtils.a(product.getOriginalPrice()));
                    originalPriceView.setText(DensityUtils.a(activity, productOrigin));
                    panicBgView.setBackgroundColor(activity.getResources().getColor(BusinessResource.color.panic_normal_left));
                    // Before the panic starts, the purchase limit is shown and the countdown
                    // targets the start time.
                    if (System.currentTimeMillis() < product.getPanicBegin()) {
                        panicCountView.setText(String.format(activity.getString(BusinessResource.string.pro_product_detail_limit_num), product.getPanicCount()));
                        DensityUtils.a(panicCountView, product.getUnit());
                        // The check is strictly greater than one day. With exactly 86400000 ms
                        // left, the ticking countdown is shown instead of a day count.
                        if (product.getPanicBegin() - System.currentTimeMillis() > MILLS_IN_DAY) {
                            // Multiplying by 1.0 forces floating-point division before ceil. For
                            // example, 36 hours (129600000 ms) / 86400000.0 = 1.5, which rounds up
                            // to 2 days; long division would give 1.
                            int days = (int) Math.ceil((product.getPanicBegin() - System.currentTimeMillis()) / (MILLS_IN_DAY * 1.0));
                            countdownHintView.setText(String.format(activity.getString(BusinessResource.string.pro_product_adapter_wait_start_by_day), days));
                            countdownView.setVisibility(View.GONE);
                        } else {
                            countdownHintView.setText(BusinessResource.string.pro_product_adapter_wait_start);
                            countdownView.setVisibility(View.VISIBLE);
                            // When this countdown ends the whole view is rebound, which moves it
                            // into the next phase: from before the start to running, or from
                            // running to ended.
                            countdownView.a(product.getPanicBegin() - System.currentTimeMillis());
                            countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                                @Override
                                public void onEnd(CountdownView countdownView) {
                                    bindProduct();
                                }
                            });
                        }
                        activity.updateButtonState(false, false);
                    } else {
                        // An empty or negative panic stock switches the count text to white.
                        if (product.getPanicCount() <= 0) {
                            panicCountView.setTextColor(activity.getResources().getColor(BusinessResource.color.white));
                        }
                        panicCountView.setText(String.format(activity.getString(BusinessResource.string.pro_product_detail_left_num), product.getPanicCount()));
                        DensityUtils.a(panicCountView, product.getUnit());
                        if (product.getPanicEnd() - System.currentTimeMillis() > MILLS_IN_DAY) {
                            int days = (int) Math.ceil((product.getPanicEnd() - System.currentTimeMillis()) / (MILLS_IN_DAY * 1.0));
                            countdownHintView.setText(String.format(activity.getString(BusinessResource.string.pro_product_adapter_wait_end_by_day), days));
                            countdownView.setVisibility(View.GONE);
                        } else {
                            countdownHintView.setText(BusinessResource.string.pro_product_adapter_wait_end);
                            countdownView.setVisibility(View.VISIBLE);
                            countdownView.a(product.getPanicEnd() - System.currentTimeMillis());
                            activity.updateButtonState(false, false);
                            countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                                @Override
                                public void onEnd(CountdownView countdownView) {
                                    bindProduct();
                                }
                            });
                        }
                    }
                }
            } else if (product.getPanicType() == 3 && product.getPanicSignUpEnd() > System.currentTimeMillis() ||
                    product.getPanicType() == 2 && product.getPanicSignUpNumber() < product.getPanicSignUpMinimum() && product.getPanicSignUpEnd() > System.currentTimeMillis()) {
                finalPriceText.setVisibility(View.GONE);
                stockView2.setVisibility(View.GONE);
                panicLayout.setVisibility(View.VISIBLE);
                sellCountView.setVisibility(View.VISIBLE);
                sellCountView.setText(String.format(activity.getString(BusinessResource.string.product_sell_count),
                                DensityUtils.a(product.isWeighSwitch(), product.getBaseSaleCount() + product.getSaleCount(), product.getWeighBase())));
                String panicCurrencyPrice = String.format(activity.getString(BusinessResource.string.activity_product_detail_price), DensityUtils.a(product.getPanicPrice()));
                panicPrice.setText(panicCurrencyPrice);
                DensityUtils.a(panicPrice, true);
                String productOrigin = String.format(activity.getString(BusinessResource.string.activity_product_detail_unit_origin), DensityUtils.a(product.getOriginalPrice()));
                originalPriceView.setText(DensityUtils.a(activity, productOrigin));
                panicBgView.setBackgroundColor(activity.getResources().getColor(BusinessResource.color.panic_sign_up_left));
                // Before sign-up opens, the countdown targets the sign-up start instead of the
                // panic start.
                if (System.currentTimeMillis() < product.getPanicSignUpBegin()) {
                    panicCountView.setText(String.format(activity.getString(BusinessResource.string.pro_product_detail_prepare_num), product.getPanicCount()));
                    DensityUtils.a(panicCountView, product.getUnit());
                    if (product.getPanicSignUpBegin() - System.currentTimeMillis() > MILLS_IN_DAY) {
                        int days = (int) Math.ceil((product.getPanicSignUpBegin() - System.currentTimeMillis()) / (MILLS_IN_DAY * 1.0));
                        countdownHintView.setText(String.format(activity.getString(BusinessResource.string.bbc_product_adapter_wait_sign_up_by_day), days)); // 报名开始时间大于1天
                        countdownView.setVisibility(View.GONE);
                    } else {
                        countdownHintView.setText(BusinessResource.string.bbc_product_adapter_wait_sign_up);
                        countdownView.setVisibility(View.VISIBLE);
                        countdownView.a(product.getPanicSignUpBegin() - System.currentTimeMillis());
                        countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                            @Override
                            public void onEnd(CountdownView countdownView) {
                                bindProduct();
                            }
                        });
                    }
                    activity.updateButtonState(false, false);
                } else if (product.getPanicType() == 2 && product.getPanicSignUpNumber() < product.getPanicSignUpMinimum() ||
                        product.getPanicType() == 3 && product.getPanicSignUpEnd() > System.currentTimeMillis()) {
                    countdownView.setVisibility(View.GONE);
                    panicCountView.setText(String.format(activity.getString(BusinessResource.string.pro_product_detail_prepare_num), product.getPanicCount()));
                    DensityUtils.a(panicCountView, product.getUnit());
                    countdownHintView.setText(String.format(activity.getString(BusinessResource.string.bbc_product_adapter_attend_number), product.getPanicSignUpNumber())); // 当前报名人数
                    activity.updateButtonState(false, false);
                } else {
                    // The sign-up phase is over, so the product is permanently switched to panic
                    // type 1 and rebound. The recursion stops because the type 1 branch never
                    // changes the type again.
                    product.setPanicType(1);
                    bindProduct();
                }
            } else {
                // This applies to any panic type that is not 1 and no longer in an open sign-up
                // window. The product object itself is changed, so later rebinds also take the
                // type 1 path.
                product.setPanicType(1);
                bindProduct();
            }
        } else if (isPresell) {
            // This overwrites the title set above, so presell titles never carry the mall tag
            // highlight.
            titleText.setText("[".concat(activity.getString(BusinessResource.string.pre_sell_title)).concat("]").concat(product.getTitle()));
            preSellRule.setVisibility(View.VISIBLE);
            // The date is formatted in the device's default time zone and locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
            preSellRule.setText(String.format(getString(BusinessResource.string.pre_sell_rule), dateFormat.format(new Date(product.getPresell().getFinalPaymentStartAt())),
                    dateFormat.format(new Date(product.getPresell().getFinalPaymentEndAt())), product.getPresell().getPlanDeliveryTime()));
            normalPriceLayout.setVisibility(View.GONE);
            finalPriceText.setVisibility(View.GONE);
            stockView2.setVisibility(View.VISIBLE);
            sellCountView.setText(String.format(activity.getString(BusinessResource.string.product_pre_sell_count),
                    DensityUtils.a(product.isWeighSwitch(), product.getPresell().getPresellSaleCount(), product.getWeighBase())));
            if (product.getStockControl() == 1) {
                if (product.getStock() == 0) {
                    stockView2.setText(BusinessResource.string.product_no_stock);
                } else {
                    stockView2.setText(String.format(activity.getString(BusinessResource.string.activity_product_detail_stock), product.getStock()));
                    DensityUtils.a(stockView2, product.getUnit());
                }
            } else {
                stockView2.setVisibility(View.GONE);
            }
            panicLayout.setVisibility(View.GONE);
            preSellLayout.setVisibility(View.VISIBLE);
            String presellPriceFormat = String.format(activity.getString(BusinessResource.string.activity_product_detail_unit_origin), DensityUtils.a(product.getPresell().getPresellPrice()));
            originPriceText.setText(presellPriceFormat);
            DensityUtils.a(originPriceText, true);

            int presellType = product.getPresell().getPresellType();
            // Only the local copy is downgraded. product.getPresell().getPresellType() still
            // returns 2, so the deduction check further down still hides the deduction text for
            // this product.
            if (presellType == 2) { // 定金膨胀，抵扣金额不大于定金时按普通定金展示
                if (product.getPresell().getDepositDeductionPrice() <= product.getPresell().getDepositPrice()) {
                    presellType = 0;
                }
            }
            switch (presellType) {
                case 0:
                    fullPayView.setVisibility(View.GONE);
                    depositLayoutView.setVisibility(View.VISIBLE);
                    depositPriceView.setVisibility(View.VISIBLE);
                    String desPrice = String.format(activity.getString(BusinessResource.string.pre_sell_reserve_price), DensityUtils.a(product.getPresell().getDepositPrice()));
                    depositPriceView.setText(DensityUtils.a(activity, desPrice));
                    break;
                case 1:
                    fullPayView.setVisibility(View.VISIBLE);
                    depositLayoutView.setVisibility(View.GONE);
                    depositPriceView.setVisibility(View.GONE);
                    // Full payment replaces the deposit rule text set just above with the
                    // full-payment rule.
                    preSellRule.setText(String.format(getString(BusinessResource.string.pre_sell_all_rule), product.getPresell().getPlanDeliveryTime()));
                    break;
                case 2:
                    fullPayView.setVisibility(View.GONE);
                    depositLayoutView.setVisibility(View.VISIBLE);
                    depositPriceView.setVisibility(View.VISIBLE);
                    String desPrice2 = String.format(activity.getString(BusinessResource.string.pre_sell_reserve_price_expand), DensityUtils.a(product.getPresell().getDepositPrice()),
                            DensityUtils.a(product.getPresell().getDepositDeductionPrice()));
                    depositPriceView.setText(DensityUtils.a(activity, DensityUtils.a(activity, desPrice2)));
                    break;
                // Unknown presell types are shown the same as a plain deposit (type 0).
                default:
                    fullPayView.setVisibility(View.GONE);
                    depositLayoutView.setVisibility(View.VISIBLE);
                    depositPriceView.setVisibility(View.VISIBLE);
                    String desPrice3 = String.format(activity.getString(BusinessResource.string.pre_sell_reserve_price), DensityUtils.a(product.getPresell().getDepositPrice()));
                    depositPriceView.setText(DensityUtils.a(activity, desPrice3));
                    break;
            }

            if (product.isHideOriginPrice()) {
                preSellOriginalPrice.setVisibility(View.GONE);
            } else {
                String productOriginNew = String.format(activity.getString(BusinessResource.string.activity_product_detail_unit_origin),
                        DensityUtils.a(product.getOriginalPrice()));
                preSellOriginalPrice.setText(DensityUtils.a(activity, productOriginNew));
            }

            // The presell countdowns use currentTamp captured at the start of this method, not a
            // fresh reading of the clock.
            if (currentTamp < product.getPresell().getPresellStartAt()) {
                if (product.getPresell().getPresellStartAt() - currentTamp > MILLS_IN_DAY) {
                    int differDay = (int) Math.ceil((product.getPresell().getPresellStartAt() - currentTamp) / (MILLS_IN_DAY * 1.0));
                    preSellCountdownLabel.setText(String.format(activity.getString(BusinessResource.string.pre_sell_start_before_days), differDay));
                    preSellCountdown.setVisibility(View.GONE);
                } else {
                    preSellCountdownLabel.setText(BusinessResource.string.pre_sell_start_before);
                    preSellCountdown.setVisibility(View.VISIBLE);
                    preSellCountdown.a(product.getPresell().getPresellStartAt() - currentTamp);
                    // Reaching the presell start or end changes which buttons apply, so the
                    // buttons are refreshed along with the rebind.
                    preSellCountdown.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                        @Override
                        public void onEnd(CountdownView countdownView) {
                            bindProduct();
                            activity.refreshButtons();
                        }
                    });
                }
            } else {
                if (product.getPresell().getPresellEndAt() - currentTamp > MILLS_IN_DAY) {
                    int differDay = (int) Math.ceil((product.getPresell().getPresellEndAt() - currentTamp) / (MILLS_IN_DAY * 1.0));
                    preSellCountdownLabel.setText(String.format(activity.getString(BusinessResource.string.pro_product_adapter_wait_end_by_day), differDay));
                    preSellCountdown.setVisibility(View.GONE);
                } else {
                    preSellCountdownLabel.setText(BusinessResource.string.pro_product_adapter_wait_end);
                    preSellCountdown.setVisibility(View.VISIBLE);
                    preSellCountdown.a(product.getPresell().getPresellEndAt() - currentTamp);
                    preSellCountdown.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                        @Override
                        public void onEnd(CountdownView countdownView) {
                            bindProduct();
                            activity.refreshButtons();
                        }
                    });
                }
            }

        } else if (refreshAvailability()) {
            if (!product.isMultiSpec()) {
                // Only single-spec products show wholesale tiers here, taken from the "default"
                // entry. Multi-spec tiers depend on the selected attributes.
                showWholesalePrices((List) product.getWholesalePricesData().getWholesalePrices().get("default"));
            }
        } else {
            showRegularPrice();
        }

        ArrayList<ProductCustomField> customFields = CustomFieldHelper.a(activity);
        if (product.getCustomFields() != null) {
            if (customFields != null && customFields.size() > 0) {
                Object[] customFieldList = product.getCustomFields().entrySet().toArray();
                for (int i = 0; i < customFieldList.length; i++) {
                    Map.Entry customField = (Map.Entry) customFieldList[i];
                    String key = customField.getKey().toString();
                    for (int j = 0; j < customFields.size(); j++) {
                        if (key.equals(customFields.get(j).getKey())) {
                            String value = customField.getValue().toString();
                            // For example, "12.00" becomes "12" and "12.0" becomes "12", while
                            // "12.50" is kept unchanged.
                            if (value.endsWith(".00")) { // 去掉末尾的 .00 或 .0
                                value = value.substring(0, value.length() - 3);
                            } else if (value.endsWith(".0")) {
                                value = value.substring(0, value.length() - 2);
                            }
                            // The entry index, not the match order, picks the view. Index 1 goes
                            // to customField1, index 2 to customField2, and index 0 and every
                            // index of 3 or more go to customField3, where the last one written
                            // wins.
                            if (i == 1) {
                                customField1.setVisibility(View.VISIBLE);
                                customField1.setText(padWithSpaces(customFields.get(j).getText().concat(value).concat(customFields.get(j).getUnit())));
                            } else if (i == 2) {
                                customField2.setVisibility(View.VISIBLE);
                                customField2.setText(padWithSpaces(customFields.get(j).getText().concat(value).concat(customFields.get(j).getUnit())));
                            } else {
                                customField3.setVisibility(View.VISIBLE);
                                customField3.setText(padWithSpaces(customFields.get(j).getText().concat(value).concat(customFields.get(j).getUnit())));
                            }
                        }
                    }
                }
            }
        }

        // The serial row is shown only when the product allows it and actually has a serial
        // number.
        if (product.isHideSerial() || TextUtils.isEmpty(product.getSerialNumber())) {
            serialLayout.setVisibility(View.GONE);
        } else {
            serialLayout.setVisibility(View.VISIBLE);
        }

        descriptionView.setText(product.getDescription());
        // This starts from the member-aware price. In presell it is replaced by the selected
        // attribute's presell price when that is positive, otherwise by the product's presell
        // price.
        long price = PriceFormatter.a(activity, product.getMemberPriceMap(), product.getPrice());
        if (isPresell) {
            if (productAttrs != null && productAttrs.getPresellPrice() > 0) {
                price = productAttrs.getPresellPrice();
            } else {
                price = product.getPresell().getPresellPrice();
            }
        }
        if (isPresell && product.getPresell().getPresellType() == 2) {
            deductionText.setVisibility(View.GONE);
        } else {
            // The deduction uses long integer arithmetic and truncates. For example, price 1999
            // with scale 15 gives 29985 / 100 = 299, in the same units as price.
            if (product.isIntegralExchangePermit() && product.getIntegralExchangeScale() > 0 && !refreshAvailability()) {
                deductionText.setVisibility(View.VISIBLE);
                String deductionTextString = String.format(activity.getString(BusinessResource.string.product_item_custom_deduction),
                        DensityUtils.a(price * product.getIntegralExchangeScale() / 100));
                deductionText.setText(deductionTextString);
                DensityUtils.b(deductionText);
            } else {
                deductionText.setVisibility(View.GONE);
            }
        }

        // Subscript codes 1 to 5 each set a text, a colour and label. Any other code hides the
        // badge and leaves label with its previous value.
        productLabel.setVisibility(View.VISIBLE);
        switch (product.getSubscript()) {
            case 1:
                productLabel.setText(BusinessResource.string.product_subscript_hot);
                productLabel.setBackgroundColor(activity.getResources().getColor(BusinessResource.color.hot_sale));
                label = getString(BusinessResource.string.product_subscript_hot);
                break;
            case 2:
                productLabel.setText(BusinessResource.string.product_subscript_panic);
                productLabel.setBackgroundColor(activity.getResources().getColor(BusinessResource.color.scare_buying));
                label = getString(BusinessResource.string.product_subscript_panic);
                break;
            case 3:
                productLabel.setText(BusinessResource.string.product_subscript_recommend);
                productLabel.setBackgroundColor(activity.getResources().getColor(BusinessResource.color.recommend));
                label = getString(BusinessResource.string.product_subscript_recommend);
                break;
            case 4:
                productLabel.setText(BusinessResource.string.product_subscript_special);
                productLabel.setBackgroundColor(activity.getResources().getColor(BusinessResource.color.special_offer));
                label = getString(BusinessResource.string.product_subscript_special);
                break;
            case 5:
                productLabel.setText(BusinessResource.string.product_prepare_stock);
                productLabel.setBackgroundColor(activity.getResources().getColor(BusinessResource.color.prepare_stock));
                label = getString(BusinessResource.string.product_prepare_stock);
                break;
            default:
                productLabel.setVisibility(View.GONE);
                break;
        }

        showIcons(product);

        String termInfo;
        if (product.getCustomService() != null && !TextUtils.isEmpty(product.getCustomService())) {
            termInfo = product.getCustomService();
            terms = new Gson().fromJson(termInfo, new TypeToken<List<TermsInfo>>() {
            }.getType());
            if (terms.size() > 0) {
                // At most three service terms are added as rows. An empty list hides the whole
                // section instead.
                for (int i = 0; i < terms.size() && i < 3; i++) {
                    TermsItemView itemView = new TermsItemView(activity);
                    itemView.setTitle(terms.get(i).getTitle());
                    actionsLayout.addView(itemView);
                }
            } else {
                levelBuyLayout.setVisibility(View.GONE);
            }
        } else {
            levelBuyLayout.setVisibility(View.GONE);
        }

        final ArrayList<ProductAttrs> customAttrs = product.getCustomAttrs();
        hasCustomAttrs = customAttrs != null && !customAttrs.isEmpty();

        if (!hasCustomAttrs) {
            attrLayout.setVisibility(View.GONE);
        } else {
            attrIds = new ArrayList<>(customAttrs.size());
            attrLayout.setVisibility(View.VISIBLE);
            selectedIndexes = new ArrayList<>();

            attrTextList = new ArrayList<>();
            attrNames = new ArrayList<>();
            int k = 0;
            // The first attribute combination seeds the selection, with one index 0 per value.
            // Each value is paired with the matching product.getCustomAttr() entry by position, so
            // that list must have at least as many entries.
            for (String attrText : customAttrs.get(0).getAttrs()) {
                selectedIndexes.add(0);
                attrTextList.add(attrText);
                attrNames.add(((CustomAttr) product.getCustomAttr().get(k)).getText() + ":" + attrText);
                k++;
            }

            StringBuilder s = new StringBuilder();
            for (int i = 0; i < customAttrs.size(); i++) {
                // 默认选择第一个
                String id = (String) customAttrs.get(i).getIds().get(0);
                attrIds.add(id);
                if (i > 0) {
                    s.append(".");
                }
                s.append(id);
            }
            DebugLog.b(s.toString());
            ToastUtils2.b("mAttrTextList : " + attrTextList);
            ToastUtils2.b("mAttrContentList : " + attrNames);

            // picUrls and detailImages are rebuilt in step and stay index-aligned. The cover comes
            // first with the default caption, then one entry for each attribute that has an image.
            picUrls.clear();
            detailImages.clear();
            picUrls.add(product.getCoverIcon());
            detailImages.add(activity.getString(BusinessResource.string.pro_fragment_product_info_detail_pic_desc_default));
            for (ProductAttrs customAttr : customAttrs) {
                if (!TextUtils.isEmpty(customAttr.getImage())) {
                    picUrls.add(customAttr.getImage());
                    if (customAttr.getAttrs() != null && customAttr.getAttrs().size() > 0) {
                        String picDesc = "";
                        for (String attr : customAttr.getAttrs()) {
                            // For attrs "red" and "XL" this builds "\"red\" \"XL\" ", with a
                            // trailing space kept.
                            picDesc = picDesc + "\"" + attr + "\" ";
                        }
                        detailImages.add(picDesc);
                    } else {
                        detailImages.add(activity.getString(BusinessResource.string.pro_fragment_product_info_detail_pic_desc_default));
                    }
                }
            }

            // These run only after attrIds, selectedIndexes, the attribute text lists and the
            // image lists have all been filled.
            updateSelectionText();
            getMatchedAttrIds();
            updateProductView();
        }

        // The logo is requested at 40 by 40.
        ImageLoader2.b(activity).a(ImageUrlUtils.b(activity, product.getMall().getLogo(), 40, 40)).a(mallLogoView);
        mallNameView.setText(product.getMall().getName());
        ArrayList<String> mallTags = product.getMall().getTags();
        if (mallTags == null || mallTags.isEmpty()) {
            mallTagView.setVisibility(View.GONE);
        } else {
            mallTagView.setVisibility(View.VISIBLE);
            mallTagView.setText(mallTags.get(0));
        }
        mallTypeView.setVisibility(View.VISIBLE);
        mallTypeView.setText(product.getMall().getType() == 1 ? BusinessResource.string.pro_mall_type_self : BusinessResource.string.pro_mall_type_attend);
        mallRatingBar.setRating(product.getMall().getScope());
        mallRateView.setText(String.format(activity.getString(BusinessResource.string.bbc_rate_format), product.getMall().getScope()));

        // The listener reads the product field when clicked, not when bound, so it uses whatever
        // product is current at that moment.
        shopEnterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ShopActivity.class);
                intent.putExtra("id", product.getMall().getObjectId());
                activity.startActivity(intent);
            }
        });
        serviceEntryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the service intent cannot be built or started, an error toast is shown
                // instead of a crash.
                try {
                    startActivity(IntentHelper.a(activity, product.getMall().getObjectId()));
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils2.a(activity, BusinessResource.string.server_error);
                }
            }
        });

        // Post type 2 shows mall delivery fees in place of the postage row.
        if (product.getPostType() == 2) {
            postLayout.setVisibility(View.GONE);
            postTextView.setVisibility(View.GONE);
            deliverFee.setVisibility(View.VISIBLE);
            if (product.isNeedPost() && product.getPostType() == 2 && activity.getResources().getBoolean(BusinessResource.bool.show_detail_already_time)) {
                if (product.getExpectedDeliveryTime() > 0) {
                    DebugLog.a("显示预计送达");
                    deliverArriveLayout.setVisibility(View.VISIBLE);
                    // The prefix "预计送达 | " is exactly 7 characters (4 characters, space, bar,
                    // space). So the grey span 0..7 covers the label and separator, and the dark
                    // span covers only the time.
                    String showDate = "预计送达 | " + TimeUtils.a(product.getExpectedDeliveryTime());
                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder(showDate);
                    ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(Color.parseColor("#8F8F8F"));
                    stringBuilder.setSpan(colorSpan1, 0, 7, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(Color.parseColor("#333333"));
                    stringBuilder.setSpan(colorSpan2, 7, showDate.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                    deliverArriveTime.setText(stringBuilder);
                } else {
                    deliverArriveLayout.setVisibility(View.GONE);
                }
            } else {
                deliverArriveLayout.setVisibility(View.GONE);
            }
            if (product.getMall() != null) {
                String lastString = activity.getString(BusinessResource.string.activity_product_detail_deliver_tip);
                String startFee = String.format(activity.getString(BusinessResource.string.bbc_cart_adapter_start_deliver_fee),
                        DensityUtils.a((long) product.getMall().getBeginMoney()));
                // The delivery fee is appended only when it is non-zero. The starting fee is
                // always shown.
                if (product.getMall().getDistMoney() != 0) {
                    String deliver = String.format(activity.getString(BusinessResource.string.bbc_cart_adapter_deliver_fee),
                            DensityUtils.a((long) product.getMall().getDistMoney()));
                    startFee = startFee.concat("   |   ").concat(deliver);
                }
                deliverFee.setText(String.valueOf(startFee + "  " + lastString));
                DensityUtils.a(deliverFee);
            } else {
                deliverFee.setVisibility(View.GONE);
            }
        } else {
            deliverFee.setVisibility(View.GONE);
        }


        // The favorite button appears only while a group promotion is active.
        if (groupActive) {
            favorButton.setVisibility(View.VISIBLE);
            checkFavorState();
        } else {
            favorButton.setVisibility(View.GONE);
        }
    }

}
