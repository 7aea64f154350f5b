package com.ixdelin.mobile.module.common.analytics;

import android.content.Context;

import com.ixdelin.mobile.module.common.utils.DebugLog;

import java.util.Map;

/**
 * Records a named event with its attributes (e.g. "CommentOrder" with the order id) in the app's
 * analytics log.
 */
public class Analytics {

    public static void trackEvent(Context context, String event, Map<String, Object> attributes) {
        DebugLog.log("event " + event + " " + attributes);
    }
}
