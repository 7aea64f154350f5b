package com.ixdelin.mobile.module.business.utils;

import com.ixdelin.mobile.module.business.models.ShopManagement;

import java.util.HashMap;
import java.util.Map;

/**
 * The areas of a shop's own home page (store visual management). The type code of an area, from
 * its recommendArea key: 1 banner, 2 quick menu, 3 adverts, 4 products, 5 labels (brands), 6 halls,
 * 7 reservation products, 8 reservation categories; of the shop's activity areas: 7 flash-sale
 * periods, 8 flash-sale products, 9 group buys, 10 full-reduction products. An unknown key is 0.
 * It also keeps the shop's page settings, loaded with the areas, for the rows to read.
 */
public class AreaTypeUtils {

    private static final Map<String, Integer> TYPES = new HashMap<>();
    /** The row (item provider view type) that draws each area. */
    private static final Map<String, Integer> PROVIDERS = new HashMap<>();
    private static AreaTypeUtils instance;

    static {
        String[] keys = {"store_banner", "store_quick", "store_adv", "store_product", "store_label", "store_hall",
                "store_reserve", "store_reserve_label"};
        for (int i = 0; i < keys.length; i++) {
            TYPES.put(keys[i], i + 1);
            PROVIDERS.put(keys[i], i + 1);
        }
        String[] activities = {"store_panic_period", "store_panic", "store_group", "store_full_reduction"};
        for (int i = 0; i < activities.length; i++) {
            TYPES.put(activities[i], i + 7);
            // Flash-sale periods have their own row, the product areas share one.
            PROVIDERS.put(activities[i], i == 0 ? 7 : 4);
        }
    }

    private ShopManagement management;

    public static synchronized AreaTypeUtils getInstance() {
        if (instance == null) {
            instance = new AreaTypeUtils();
        }
        return instance;
    }

    public static int getAreaType(String recommendArea) {
        Integer type = TYPES.get(recommendArea);
        return type == null ? 0 : type;
    }

    public static int getProviderType(String recommendArea) {
        Integer type = PROVIDERS.get(recommendArea);
        return type == null ? 0 : type;
    }

    public void saveManagement(ShopManagement management) {
        this.management = management;
    }

    /** The settings last saved, with no blocks before any. */
    public ShopManagement getManagement() {
        if (management == null) {
            management = new ShopManagement();
            management.blocks = new java.util.ArrayList<>();
        }
        return management;
    }

    /** The shop page's settings (card radius ...), or null before any were loaded. */
    public ShopManagement.SettingsBean getConfig() {
        return management == null ? null : management.settings;
    }

    public ShopManagement.SettingsBean getStyleConfig() {
        return getConfig();
    }
}
