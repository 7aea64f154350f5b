// Stand-in for the Tencent QQ open SDK's thread pool (open_sdk_r*.jar is not on Maven Central).
// init() starts the SDK's worker threads; the stand-in has none to start.
package com.tencent.open.utils;

public final class ThreadManager {

    public static void init() {
    }
}
