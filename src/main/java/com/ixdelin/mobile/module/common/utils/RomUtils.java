package com.ixdelin.mobile.module.common.utils;

import android.os.Build;

/**
 * Which vendor system the device runs, from its manufacturer: "emui" (Huawei, Honor), "miui"
 * (Xiaomi, Redmi), "flyme" (Meizu), "oppo", "vivo", otherwise "android".
 */
public class RomUtils {

    public static String getRom() {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        if (maker.contains("huawei") || maker.contains("honor")) {
            return "emui";
        } else if (maker.contains("xiaomi") || maker.contains("redmi")) {
            return "miui";
        } else if (maker.contains("meizu")) {
            return "flyme";
        } else if (maker.contains("oppo")) {
            return "oppo";
        } else if (maker.contains("vivo")) {
            return "vivo";
        }
        return "android";
    }
}
