// Stand-in for the MaxLeap SDK (not served): remembers the REST server the SDK was pointed at.
package com.maxleap;

public class TestUtils {

    private static String restServer;

    public static void useRestServer(String url) {
        restServer = url;
    }

    public static String getRestServer() {
        return restServer;
    }
}
