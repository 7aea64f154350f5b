package com.ixdelin.mobile.module.common.utils;

/**
 * Phone numbers as members type them: digits only, 6 to 15 of them (the longest international
 * number), without the country code.
 */
public class PhoneUtils {

    public static boolean isValid(String phone) {
        return phone != null && phone.matches("\\d{6,15}");
    }
}
