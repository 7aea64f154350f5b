/*
 * Gson adapter for doubles. On read, it turns an empty string or the text "null" into 0.0 and
 * otherwise parses the element as a double. A NumberFormatException is rethrown as a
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

public class DoubleAdapter implements JsonDeserializer, JsonSerializer {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return parseDouble(json, typeOfT, context);
    }

    @Override
    public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        // The cast expects a Double, so this serializer only fits Double and double registrations.
        return serializeDouble((Double) src, typeOfSrc, context);
    }

    public Double parseDouble(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            // If getAsString throws, as it does for a JSON object, the check is skipped and
            // getAsDouble decides. For example, "" gives 0.0, "3.5" gives 3.5, and "abc" ends in a
            // JsonSyntaxException.
            if ("".equals(jsonElement.getAsString()) || "null".equals(jsonElement.getAsString())) {
                return 0.0;
            }
        } catch (Exception ignored) {
        }
        try {
            return jsonElement.getAsDouble();
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
    }

    public JsonElement serializeDouble(Double points, Type typeOfPoints, JsonSerializationContext context) {
        return new JsonPrimitive(points);
    }
}
