// Stand-in for the MaxLeap IM SDK (not served): remembers the IM server the SDK was pointed at.
package com.maxleap.im;

public class IMUtils {

    private static String url;

    public static void useUrl(String url) {
        IMUtils.url = url;
    }
}
