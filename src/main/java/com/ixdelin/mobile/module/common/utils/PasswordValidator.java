package com.ixdelin.mobile.module.common.utils;

/**
 * Rules a new password must pass: visible ASCII characters only, not of one kind of character
 * alone (only digits, only letters), and not one repeated character or a run such as 123456.
 */
public class PasswordValidator {

    public static boolean isValidPassword(String password) {
        return password != null && password.matches("[\\x21-\\x7e]+");
    }

    public static boolean isWeakPassword(String password) {
        return password.matches("\\d+") || password.matches("[a-zA-Z]+");
    }

    public static boolean isSimplePassword(String password) {
        boolean same = true;
        boolean up = true;
        boolean down = true;
        for (int i = 1; i < password.length(); i++) {
            int step = password.charAt(i) - password.charAt(i - 1);
            same &= step == 0;
            up &= step == 1;
            down &= step == -1;
        }
        return same || up || down;
    }
}
