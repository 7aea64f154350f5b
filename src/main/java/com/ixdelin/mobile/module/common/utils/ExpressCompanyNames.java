package com.ixdelin.mobile.module.common.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The express companies a parcel can be sent back with, by their code (as the express tracking
 * service names them), and the names shown.
 */
public class ExpressCompanyNames {
    public static final Map<String, String> NAMES = new LinkedHashMap<>();

    static {
        NAMES.put("shunfeng", "SF Express");
        NAMES.put("yuantong", "YTO Express");
        NAMES.put("zhongtong", "ZTO Express");
        NAMES.put("shentong", "STO Express");
        NAMES.put("yunda", "Yunda Express");
        NAMES.put("ems", "EMS");
    }

    /** The name of the company code, or the code itself when it is not known. */
    public static String getName(String code) {
        String name = NAMES.get(code);
        return name == null ? code : name;
    }
}
