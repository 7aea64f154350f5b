// Stand-in for the MaxLeap SDK (not served): a received HTTP answer, its status and its body.
package com.maxleap;

import com.maxleap.exception.MLException;

import org.json.JSONException;
import org.json.JSONObject;

public class MLResponse {

    private final int statusCode;
    private final String body;

    MLResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getResponseAsString() {
        return body;
    }

    /** Only JSONObject is supported. */
    @SuppressWarnings("unchecked")
    public <T> T parseResponse(Class<T> type) throws MLException {
        try {
            return (T) new JSONObject(body);
        } catch (JSONException e) {
            throw new MLException(e);
        }
    }
}
