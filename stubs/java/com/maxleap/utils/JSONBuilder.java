// Stand-in for the MaxLeap SDK (not served): builds a JSONObject, leaving out null or empty values where asked.
package com.maxleap.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class JSONBuilder {

    private final JSONObject json;

    public JSONBuilder() {
        this(new JSONObject());
    }

    private JSONBuilder(JSONObject json) {
        this.json = json;
    }

    public static JSONBuilder wrap(Map<String, ?> map) {
        return new JSONBuilder(map == null ? new JSONObject() : new JSONObject(map));
    }

    public JSONBuilder putAlways(String key, Object value) {
        try {
            json.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public JSONBuilder putIfNotNull(String key, Object value) {
        return value == null ? this : putAlways(key, value);
    }

    public JSONBuilder putIfNotEmpty(String key, JSONObject value) {
        return value == null || value.length() == 0 ? this : putAlways(key, value);
    }

    public JSONObject build() {
        return json;
    }
}
