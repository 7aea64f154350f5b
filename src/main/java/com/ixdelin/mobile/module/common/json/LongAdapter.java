/*
 * Gson adapter for longs. On read, it turns an empty string or the text "null" into 0L and
 * otherwise parses the element as a long. A NumberFormatException is rethrown as a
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

public class LongAdapter implements JsonDeserializer, JsonSerializer {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return parseLong(json, typeOfT, context);
    }

    @Override
    public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        // The cast expects a Long, so this serializer only fits Long and long registrations.
        return serializeLong((Long) src, typeOfSrc, context);
    }

    public Long parseLong(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            // If getAsString throws, as it does for a JSON object, the check is skipped and
            // getAsLong decides. For example, "" gives 0L, "12" gives 12L, and "x" ends in a
            // JsonSyntaxException.
            if ("".equals(jsonElement.getAsString()) || "null".equals(jsonElement.getAsString())) {
                return 0L;
            }
        } catch (Exception ignored) {
        }
        try {
            return jsonElement.getAsLong();
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
    }

    public JsonElement serializeLong(Long points, Type typeOfPoints, JsonSerializationContext context) {
        return new JsonPrimitive(points);
    }
}
