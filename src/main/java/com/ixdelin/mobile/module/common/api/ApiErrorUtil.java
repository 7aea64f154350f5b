package com.ixdelin.mobile.module.common.api;

import com.google.gson.Gson;
import com.ixdelin.mobile.module.common.models.ErrorBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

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

    /**
     * The platform's error answer carried by a failure: the body of an HTTP error (Rx calls) or
     * the message of a callback failure; null when it holds none.
     */
    public static ErrorBody getErrorBody(Throwable error) {
        String text = error == null ? null : error.getMessage();
        try {
            if (error instanceof HttpException && ((HttpException) error).response().errorBody() != null) {
                text = ((HttpException) error).response().errorBody().string();
            }
            ErrorBody body = text == null || !text.trim().startsWith("{") ? null : new Gson().fromJson(text, ErrorBody.class);
            return body == null || body.getErrorMessage() == null ? null : body;
        } catch (Exception e) {
            return null;
        }
    }

    public static ErrorBody parseErrorBody(Throwable error) {
        return getErrorBody(error);
    }

    public static ErrorBody parseError(Throwable error) {
        return getErrorBody(error);
    }
}
