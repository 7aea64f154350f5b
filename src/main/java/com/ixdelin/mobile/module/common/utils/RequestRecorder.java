package com.ixdelin.mobile.module.common.utils;

import okhttp3.Request;

/**
 * Writes each request sent to the debug log as "request: METHOD url [session]", for following a
 * session while testing.
 */
public class RequestRecorder {

    public void record(Request request) {
        String token = request.header("X-ML-Session-Token");
        DebugLog.debug("request: " + request.method() + " " + request.url()
                + (token == null || token.length() == 0 ? " [visitor]" : " [member]"));
    }
}
