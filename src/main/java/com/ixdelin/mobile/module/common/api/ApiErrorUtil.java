package com.ixdelin.mobile.module.common.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the platform's error answers ({"errorCode": n, "errorMessage": "..."}), which reach the
 * callbacks as the message of the failure.
 */
public class ApiErrorUtil {

    /** The errorMessage of the platform's answer, else the failure's own message. */
    public static String getErrorMessage(Throwable error) {
        String message = error == null ? null : error.getMessage();
        if (message != null && message.trim().startsWith("{")) {
            try {
                return new JSONObject(message).optString("errorMessage", message);
            } catch (JSONException e) {
                return message;
            }
        }
        return message;
    }
}
