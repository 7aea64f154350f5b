package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.tianma.yigou.R;

import java.util.Locale;

/**
 * Prices as the mall shows them: amounts are held in cents and shown in yuan with two decimals
 * (the money sign comes from the string that holds the number, e.g. R.string.product_price).
 */
public class PriceUtils {

    public static String formatPrice(long cents) {
        return String.format(Locale.US, "%.2f", cents / 100.0);
    }

    /**
     * The price colour of the theme.
     */
    public static void applyTextStyle(TextView textView) {
        textView.setTextColor(textView.getResources().getColor(R.color.text_color_high_light));
    }

    public static void applyBold(TextView textView) {
        textView.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * A points-shop price: money and points together, e.g. "¥5.00+200 points"; other prices keep
     * the text they have.
     */
    public static void applyIntegralPrice(TextView textView, boolean integral, int points, long cents) {
        if (integral) {
            textView.setText(textView.getResources().getString(R.string.price_with_integral, formatPrice(cents), points));
        }
    }

    public static void setUnitText(TextView textView, String unit) {
        textView.setText(formatWithUnit(textView.getContext(), textView.getText().toString(), unit));
    }

    /**
     * Appends the measure unit ("/kg") to a text, when the product has one.
     */
    public static String formatWithUnit(Context context, String text, String unit) {
        return TextUtils.isEmpty(unit) ? text : text + "/" + unit;
    }

    /**
     * The shop's money sign in place of "¥" (R.string.money_unit).
     */
    public static CharSequence withMoneyUnit(Context context, CharSequence text) {
        if (text == null) {
            return null;
        }
        String unit = context.getString(R.string.money_unit);
        return text.toString().replace("¥", unit).replace("￥", unit);
    }

    /**
     * A price text with its whole part ratio times bigger (and bold when asked), e.g. "¥12.50"
     * with a big "12".
     */
    public static void scalePrice(TextView textView, float ratio, boolean bold) {
        String text = textView.getText().toString();
        int start = 0;
        while (start < text.length() && !Character.isDigit(text.charAt(start))) {
            start++;
        }
        int end = text.indexOf('.', start);
        end = end < 0 ? text.length() : end;
        SpannableString span = new SpannableString(text);
        if (start < end) {
            span.setSpan(new RelativeSizeSpan(ratio), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (bold) {
                span.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(span);
    }

    /**
     * The price colour, bold when asked.
     */
    public static void applyPriceStyle(TextView textView, boolean bold) {
        applyTextStyle(textView);
        if (bold) {
            applyBold(textView);
        }
    }

    /** A price in the theme's price colour. */
    public static void markPrice(TextView textView) {
        applyTextStyle(textView);
    }

    /** The price the buyer pays: the price colour, bold. */
    public static void emphasizePrice(TextView textView) {
        applyTextStyle(textView);
        applyBold(textView);
    }

    /** A total in the given colour; a points-shop total reads money and points together. */
    public static void applyPriceWithIntegral(TextView textView, int colorRes, boolean integral, int points, long cents) {
        textView.setTextColor(textView.getResources().getColor(colorRes));
        applyIntegralPrice(textView, integral, points, cents);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
