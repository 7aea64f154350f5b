package com.ixdelin.mobile.module.business.utils;

import android.text.TextUtils;

import com.ixdelin.mobile.module.common.models.Product;

import java.util.List;
import java.util.Map;

/**
 * Wholesale (tiered) prices: per spec key, or "default", a list of tiers [startWholesaleCount,
 * endWholesaleCount] with a unit price in cents; an end of 0 leaves the tier open.
 */
public class WholesaleUtils {

    /**
     * A product sells by wholesale when it has tiers.
     */
    public static boolean isAvailable(Product product) {
        return product != null && product.getWholesalePricesData() != null
                && product.getWholesalePricesData().getWholesalePrices() != null
                && !product.getWholesalePricesData().getWholesalePrices().isEmpty();
    }

    public static boolean isWholesale(Product product) {
        return isAvailable(product);
    }

    /**
     * The tiers of the spec key, or the "default" tiers when the key has none.
     */
    public static List<Product.WholesalePrices> getTiers(Product.WholesalePricesData data, String key) {
        if (data == null || data.getWholesalePrices() == null) {
            return null;
        }
        Map<String, List<Product.WholesalePrices>> map = data.getWholesalePrices();
        return !TextUtils.isEmpty(key) && map.containsKey(key) ? map.get(key) : map.get("default");
    }

    /**
     * The least count sold by wholesale: the first tier's start, 1 without tiers.
     */
    public static int getWholesaleMinCount(Product.WholesalePricesData data, String key) {
        List<Product.WholesalePrices> tiers = getTiers(data, key);
        return tiers == null || tiers.isEmpty() ? 1 : tiers.get(0).getStartWholesaleCount();
    }

    public static int getMinCount(Product.WholesalePricesData data, String key) {
        return getWholesaleMinCount(data, key);
    }

    public static int getMinBuyCount(Product.WholesalePricesData data, String key) {
        return getWholesaleMinCount(data, key);
    }

    /**
     * The unit price for count pieces: the tier holding count; below the first tier its price,
     * past the last tier the last price; 0 without tiers.
     */
    public static long getWholesalePrice(Product.WholesalePricesData data, String key, int count) {
        List<Product.WholesalePrices> tiers = getTiers(data, key);
        if (tiers == null || tiers.isEmpty()) {
            return 0;
        }
        long price = tiers.get(0).getWholesalePrice();
        for (Product.WholesalePrices tier : tiers) {
            if (count >= tier.getStartWholesaleCount()) {
                price = tier.getWholesalePrice();
            }
        }
        return price;
    }

    /**
     * The wholesale unit price, or fallback when there are no tiers.
     */
    public static long getWholesalePrice(Product.WholesalePricesData data, String key, int count, long fallback) {
        List<Product.WholesalePrices> tiers = getTiers(data, key);
        return tiers == null || tiers.isEmpty() ? fallback : getWholesalePrice(data, key, count);
    }

    public static long getPrice(Product.WholesalePricesData data, String key, int count) {
        return getWholesalePrice(data, key, count);
    }
}
