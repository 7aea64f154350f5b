/*
 * Converts sizes between dp, sp and pixels, money between cents and yuan, and km to metres, and
 * styles price text; many methods only pass their arguments to PriceUtils, so several names here
 * run the same code. Cents are the unit of money: toDecimal and parseCents convert exactly with
 * BigDecimal, while centsToYuan, formatAmount and showBenefits go through double. Nothing is kept
 * between calls.
 */
package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

import com.tianma.yigou.R;

import com.ixdelin.mobile.module.common.models.Product;

/**
 * Size conversions.
 */
public class DensityUtils {

    /**
     * Adding 0.5 before the cast rounds to the nearest pixel for positive sizes: 10 dp at density
     * 2.75 is 27.5 + 0.5 = 28 px.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Same rounding as dpToPx but for fractional dp: 0.5 dp at density 3 is 1.5 + 0.5, giving 2
     * px.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * scaledDensity includes the user's font scale, so text sizes follow that setting, unlike
     * dpToPx.
     */
    public static int spToPx(Context context, int sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /** A distance in km as metres, computed exactly. */
    public static java.math.BigDecimal kmToMeters(float km) {
        // Float.toString gives the float's shortest decimal, so 1.1f yields exactly 1100.0, not
        // the 1100.000023... that new BigDecimal(1.1f) times 1000 would give.
        return new java.math.BigDecimal(Float.toString(km)).multiply(java.math.BigDecimal.valueOf(1000));
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static String formatPrice(long cents) {
        return PriceUtils.formatPrice(cents);
    }

    public static String formatMoney(long cents) {
        return formatPrice(cents);
    }

    /**
     * A text holding prices, with the zeros that end their decimals dropped: "¥14.90" reads
     * "¥14.9", "¥20.00" reads "¥20".
     */
    public static String formatPrice(Context context, String text) {
        // The ".00" pass runs first, turning "¥20.00" into "¥20"; the second then drops one
        // trailing zero, so "¥14.90" becomes "¥14.9". Run the other way round, "20.00" would end
        // as "20.0". The (?!\d) lookahead leaves "1.005" alone since a digit follows.
        return text.replaceAll("(\\d+)\\.00(?!\\d)", "$1").replaceAll("(\\d+\\.\\d)0(?!\\d)", "$1");
    }

    public static String formatText(Context context, String text) {
        return formatPrice(context, text);
    }

    /**
     * A typed amount in yuan ("12.5") in cents (1250); text that is no number gives 0.
     */
    public static long parseCents(String yuan) {
        try {
            // movePointRight(2) turns yuan to cents and RoundingMode.DOWN drops fractions of a
            // cent: "12.345" gives 1234. A null or non-numeric text throws a RuntimeException,
            // answered with 0.
            return new java.math.BigDecimal(yuan.trim()).movePointRight(2).setScale(0, java.math.RoundingMode.DOWN).longValue();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static void applyPriceStyle(TextView textView) {
        PriceUtils.applyTextStyle(textView);
    }

    public static void applyFeeStyle(TextView textView) {
        PriceUtils.applyTextStyle(textView);
    }

    public static void applyPriceTextStyle(TextView textView) {
        PriceUtils.applyTextStyle(textView);
    }

    public static void showIntegralPrice(TextView textView, boolean integral, int points, long cents) {
        PriceUtils.applyIntegralPrice(textView, integral, points, cents);
    }

    public static void appendUnit(TextView textView, String unit) {
        PriceUtils.setUnitText(textView, unit);
    }

    public static void applyUnit(TextView textView, String unit) {
        PriceUtils.setUnitText(textView, unit);
    }

    public static void setIntegralPriceStyle(TextView textView, boolean integral, int points, long cents) {
        PriceUtils.applyIntegralPrice(textView, integral, points, cents);
    }

    public static void setPriceStyle(TextView textView) {
        PriceUtils.applyTextStyle(textView);
    }

    public static String formatMoneyUnit(Context context, String text) {
        return replaceCurrency(context, text);
    }

    public static void applyIntegralPrice(TextView textView, boolean integral, int points, long cents) {
        PriceUtils.applyIntegralPrice(textView, integral, points, cents);
    }

    public static String replaceProductUnit(Context context, String text, String unit) {
        return replaceUnit(context, text, unit);
    }

    public static String replaceUnit(Context context, String text, String unit) {
        return PriceUtils.formatWithUnit(context, text, unit);
    }

    /** The height of the system status bar in pixels, 0 when the system does not say. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier answers 0 when the system has no such dimension, hence the 0 result.
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }

    public static int getHeaderHeight(Context context) {
        return getStatusBarHeight(context);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static String formatAmount(double cents) {
        // Math.round takes the double to the nearest whole cent, halves upward: 199.5 gives 200.
        return PriceUtils.formatPrice(Math.round(cents));
    }

    /**
     * A sold count: pieces, or for products sold by weight the count over the weighing base.
     */
    public static String formatSellCount(boolean weigh, int count, int weighBase) {
        // The weighBase check keeps a zero base from dividing; Locale.US keeps the decimal point a
        // dot: count 1500 over base 1000 reads "1.50".
        return weigh && weighBase > 0 ? String.format(java.util.Locale.US, "%.2f", count / (double) weighBase) : String.valueOf(count);
    }

    public static CharSequence formatSpannedText(Context context, CharSequence text) {
        return PriceUtils.withMoneyUnit(context, text);
    }

    public static CharSequence toStyledText(Context context, String text) {
        return PriceUtils.withMoneyUnit(context, text);
    }

    public static CharSequence styleText(Context context, String text) {
        return PriceUtils.withMoneyUnit(context, text);
    }

    public static CharSequence formatWithSymbol(Context context, String text) {
        return styleText(context, text);
    }

    public static String stylePrice(Context context, String text) {
        return formatPrice(context, text);
    }

    /**
     * A label text as it is shown (no money sign to replace without a context).
     */
    public static CharSequence styleLabel(String text) {
        return text;
    }

    public static void formatPrice(TextView textView) {
        PriceUtils.applyTextStyle(textView);
    }

    public static void formatProductPrice(TextView textView, Product product) {
        // The view gets the plain price text first; the two PriceUtils calls after it then work on
        // this same view.
        textView.setText(PriceUtils.withMoneyUnit(textView.getContext(), "¥" + PriceUtils.formatPrice(product.getPrice())));
        // An integral-shop product is sold at its points-plus-money price.
        PriceUtils.applyIntegralPrice(textView, product.isIntegralShopFlag(), product.getIntegralShopAmount(), product.getIntegralShopPrice());
        PriceUtils.applyPriceStyle(textView, true);
    }

    public static void setTextWithUnit(TextView textView, String unit) {
        PriceUtils.setUnitText(textView, unit);
    }

    public static void setTextWithUnit(TextView textView, double weighBase) {
        // String.valueOf writes a whole base with a decimal, so 1000.0 is passed as "1000.0".
        PriceUtils.setUnitText(textView, String.valueOf(weighBase));
    }

    /**
     * The distribution earning of a product (cents), shown only when there is one.
     */
    public static void showBenefits(TextView textView, double benefits) {
        textView.setVisibility(benefits > 0 ? android.view.View.VISIBLE : android.view.View.GONE);
        // The text is set even when the view is hidden; rounding takes the amount to whole cents,
        // 123.6 to 124.
        textView.setText(PriceUtils.withMoneyUnit(textView.getContext(), "¥" + PriceUtils.formatPrice(Math.round(benefits))));
    }

    public static void setBold(TextView textView, boolean bold) {
        textView.setTypeface(bold ? android.graphics.Typeface.DEFAULT_BOLD : android.graphics.Typeface.DEFAULT);
    }

    public static void setTextSizeAndBold(TextView textView, float ratio, boolean bold) {
        PriceUtils.scalePrice(textView, ratio, bold);
    }

    public static void scaleText(TextView textView, float ratio, boolean bold) {
        PriceUtils.scalePrice(textView, ratio, bold);
    }

    public static void scalePriceText(TextView textView, float ratio, boolean bold) {
        PriceUtils.scalePrice(textView, ratio, bold);
    }

    public static void setPriceStyle(TextView textView, boolean bold) {
        PriceUtils.applyPriceStyle(textView, bold);
    }

    public static void setPriceTextStyle(TextView textView, boolean bold) {
        PriceUtils.applyPriceStyle(textView, bold);
    }

    public static void stylePrice(TextView textView, boolean bold) {
        PriceUtils.applyPriceStyle(textView, bold);
    }

    public static void stylePrice(TextView textView, Product product) {
        // The product is not read; every product gets the same bold price style.
        PriceUtils.applyPriceStyle(textView, true);
    }

    public static void styleMoneyText(TextView textView, boolean bold) {
        PriceUtils.applyPriceStyle(textView, bold);
    }

    public static void styleMoneyText(TextView textView) {
        PriceUtils.applyTextStyle(textView);
    }

    public static void styleFeeText(TextView textView) {
        PriceUtils.applyTextStyle(textView);
    }

    public static void styleDeductionText(TextView textView) {
        PriceUtils.applyTextStyle(textView);
    }

    public static void emphasizeText(TextView textView) {
        PriceUtils.applyBold(textView);
    }

    public static void emphasizeLabel(TextView textView) {
        PriceUtils.applyBold(textView);
    }

    /**
     * The text with the yuan sign replaced by the app's money sign (R.string.money_unit).
     */
    public static String replaceCurrency(Context context, String text) {
        // String.replace swaps every yuan sign, not just the first.
        return text.replace("\u00a5", context.getString(R.string.money_unit));
    }

    public static String applyMoneyUnit(Context context, String text) {
        return replaceCurrency(context, text);
    }

    public static String applyProductUnit(Context context, String text, String unit) {
        return replaceUnit(context, text, unit);
    }

    /**
     * Shows the text with the decimals of its last price drawn smaller (e.g. "12" large, ".50"
     * small).
     */
    public static void shrinkDecimal(TextView textView, SpannableString text) {
        String plain = text.toString();
        // The last dot is used, so in "¥9.90 / ¥12.50" only ".50" shrinks; dot > 0 skips a text
        // with no dot or one starting with it.
        int dot = plain.lastIndexOf('.');
        if (dot > 0) {
            int end = dot + 1;
            // The span runs from the dot through the digits after it: for "¥12.50" the dot is at 3
            // and end stops at 6, so ".50" draws at three quarters size.
            while (end < plain.length() && Character.isDigit(plain.charAt(end))) {
                end++;
            }
            text.setSpan(new RelativeSizeSpan(0.75f), dot, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The text is set whether or not a span was added.
        textView.setText(text);
    }

    public static void shrinkDecimal(TextView textView) {
        // The view's current text is wrapped so its existing spans carry over into the new one.
        shrinkDecimal(textView, new SpannableString(textView.getText()));
    }

    public static void adjustPriceText(TextView textView, SpannableString text) {
        shrinkDecimal(textView, text);
    }

    /**
     * A discount is shown in the price colour.
     */
    public static void applyDiscountPriceStyle(TextView textView) {
        applyPriceStyle(textView);
    }

    /** An amount in cents as yuan: 1990 is 19.90. */
    public static java.math.BigDecimal toDecimal(long cents) {
        // valueOf with scale 2 keeps the cents as the unscaled value, so the result is exact: 1990
        // is 19.90 and -5 is -0.05.
        return java.math.BigDecimal.valueOf(cents, 2);
    }

    /** A line's price in the given colour; in a points shop it reads money and points together. */
    public static void setPriceColor(TextView textView, int colorRes, boolean integralShop, com.ixdelin.mobile.module.common.models.Item item) {
        textView.setTextColor(textView.getResources().getColor(colorRes));
        // Money and points are shown together only in a points shop whose item has a points amount
        // above 0.
        PriceUtils.applyIntegralPrice(textView, integralShop && item.getIntegralShopAmount() > 0, item.getIntegralShopAmount(), item.getPrice());
    }

    /** Cents as yuan (1250 gives 12.5). */
    public static double centsToYuan(Long cents) {
        // A null amount counts as 0; dividing by 100.0 gives a double, so 1250 reads 12.5.
        return cents == null ? 0 : cents / 100.0;
    }

    /** A yuan amount typed by the user ("12.5") in cents. */
    public static long yuanToCents(String yuan) {
        // Same rounding as parseCents: fractions of a cent are dropped and text that is no number
        // gives 0.
        return parseCents(yuan);
    }

    public static void styleAmountText(TextView textView, boolean bold) {
        PriceUtils.applyPriceStyle(textView, bold);
    }

    public static java.math.BigDecimal toAmount(long cents) {
        // Same exact conversion as toDecimal, with scale 2.
        return toDecimal(cents);
    }
}
