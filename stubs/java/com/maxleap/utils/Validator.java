// Stand-in for the MaxLeap SDK (not served): argument checks that throw IllegalArgumentException.
package com.maxleap.utils;

public class Validator {

    public static void assertNotNull(Object value, String name) {
        if (value == null) {
            throw new IllegalArgumentException(name + " must not be null.");
        }
    }

    public static void assertIsPositiveNumberOrZero(int value, String name) {
        if (value < 0) {
            throw new IllegalArgumentException(name + " must be >= 0.");
        }
    }
}
