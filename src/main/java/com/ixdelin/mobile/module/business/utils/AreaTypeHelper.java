package com.ixdelin.mobile.module.business.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The type code of a home page area, from its recommendArea key: 2 products, 3 articles, 4 banner,
 * 5 quick menu, 6 and 7 adverts, 8 article list, 9 channels, 10 shops, 11 labels (brands), 12 group
 * buys, 13 flash-sale periods, 14 flash-sale products, 15 new products, 16 reservations, 17
 * reservation labels. An unknown key is 0.
 */
public class AreaTypeHelper {

    private static final Map<String, Integer> TYPES = new HashMap<>();

    static {
        String[] keys = {"home_area_recommend", "home_area_article", "home_area_banner", "home_area_quick",
                "home_area_adv", "home_area_fixed_adv", "home_area_cms", "home_area_channel", "home_area_mall",
                "home_area_label", "home_area_group", "home_area_panic_period", "home_area_panic", "home_area_new",
                "home_area_reserve", "home_area_reserve_label"};
        for (int i = 0; i < keys.length; i++) {
            TYPES.put(keys[i], i + 2);
        }
    }

    public static int getAreaType(String recommendArea) {
        Integer type = TYPES.get(recommendArea);
        return type == null ? 0 : type;
    }
}
