/*
 * Gson deserializer for list fields. It returns null when the JSON value is not an array.
 * Otherwise it decodes the array with its own Gson instance, whose lenient Integer, Double and
 * Long adapters read empty or "null" strings inside the elements as zero.
 */
package com.ixdelin.mobile.module.common.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.List;

public class ListDeserializer implements JsonDeserializer {

    /**
     * Both the boxed and the primitive classes are registered, because registerTypeAdapter matches
     * the exact type, so int and Integer fields both get the lenient parsing.
     */
    private Gson gson = new GsonBuilder()
        .registerTypeAdapter(Integer.class, new IntegerAdapter())
        .registerTypeAdapter(int.class, new IntegerAdapter())
        .registerTypeAdapter(Double.class, new DoubleAdapter())
        .registerTypeAdapter(double.class, new DoubleAdapter())
        .registerTypeAdapter(Long.class, new LongAdapter())
        .registerTypeAdapter(long.class, new LongAdapter())
        .create();

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return parseList(json, typeOfT, context);
    }

    public List parseList(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (jsonElement.isJsonArray()) {
            // The passed context is not used; decoding goes through this class's gson, so adapters
            // registered on the caller's Gson, apart from the six above, do not apply to the
            // elements.
            return gson.fromJson(jsonElement, typeOfT);
        }
        // For example, an object, a string or JSON null all yield null rather than an empty list.
        return null;
    }
}
