/*
 * Gson adapter for integers. On read, it turns an empty string or the text "null" into 0 and
 * otherwise parses the element as an int. A NumberFormatException is rethrown as a
 * JsonSyntaxException. On write, the value is wrapped in a JsonPrimitive.
 */
package com.ixdelin.mobile.module.common.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public class IntegerAdapter implements JsonDeserializer, JsonSerializer {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return parseInt(json, typeOfT, context);
    }

    @Override
    public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        // The cast expects an Integer, so this serializer only fits Integer and int registrations.
        return serializeInt((Integer) src, typeOfSrc, context);
    }

    public Integer parseInt(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            // If getAsString throws, as it does for a JSON object, the check is skipped and
            // getAsInt decides. For example, "" gives 0, "42" gives 42, and the quoted text "7.5"
            // fails integer parsing and becomes a JsonSyntaxException.
            if ("".equals(jsonElement.getAsString()) || "null".equals(jsonElement.getAsString())) {
                return 0;
            }
        } catch (Exception ignored) {
        }
        try {
            return jsonElement.getAsInt();
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
    }

    public JsonElement serializeInt(Integer points, Type typeOfPoints, JsonSerializationContext context) {
        return new JsonPrimitive(points);
    }
}
