/*
 * Gson-backed JSON parser that maps text onto typed objects, serializes objects, and turns a JSON
 * object into nested Maps and Lists of plain Java values. Objects become HashMaps, arrays become
 * ArrayLists, and primitives become Boolean, String, Integer, Long or Double. One shared static
 * Gson instance serves all instances.
 */
package com.android.mglibrary.network;

import com.android.mglibrary.util.MGLogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MGGsonParserImpl implements MGJsonParserInterface {
    private static Gson gson = new Gson();

    @Override
    public <T> T fromJson(String json, Class<T> classType) {
        // Logs the error and returns null when the text is not valid JSON.
        T data = null;
        try {
            data = gson.fromJson(json, classType);
        } catch (JsonSyntaxException e) {
            MGLogUtil.error(MGGsonParserImpl.class, e.getMessage());
        }
        return data;
    }

    @Override
    public Map<String, Object> toMap(String data) {
        return parseToMap(data);
    }

    @Override
    public String toJson(Object src) {
        String data = null;
        // Any exception during serialization is logged and turned into a null result.
        try {
            data = gson.toJson(src);
        } catch (Exception e) {
            MGLogUtil.error(MGGsonParserImpl.class, e.getMessage());
        }
        return data;
    }


    /**
     * Does not catch anything: Gson throws on malformed text, and getAsJsonObject throws when the
     * top level is not an object.
     */
    public static Map<String, Object> parseToMap(final String json) {
        return toMap(parseJsonObject(json));
    }

    public static JsonObject parseJsonObject(final String json) {
        return new JsonParser().parse(json).getAsJsonObject();
    }

    public static Map<String, Object> toMap(final JsonObject object) {
        final Map<String, Object> map = new HashMap<String, Object>();
        for (final Map.Entry<String, JsonElement> entry : object.entrySet()) {
            final String key = entry.getKey();
            final JsonElement element = entry.getValue();

            // Arrays and objects recurse. JSON null members are left out, so map.get on such a key
            // returns null, just as for an absent key.
            if (element.isJsonArray()) {
                map.put(key, toList(element.getAsJsonArray()));
            } else if (element.isJsonObject()) {
                map.put(key, toMap(element.getAsJsonObject()));
            } else if (element.isJsonNull()) {
                // Skip null values
            } else {
                map.put(key, toPrimitiveValue(element.getAsJsonPrimitive()));
            }
        }
        return map;
    }

    public static List<Object> toList(final JsonArray array) {
        final List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.size(); i++) {
            JsonElement element = array.get(i);
            // Nested arrays and objects are converted. Any other entry is added unchanged as its
            // JsonElement.
            if (element instanceof JsonArray) {
                list.add(toList((JsonArray) element));
            } else if (element instanceof JsonObject) {
                list.add(toMap((JsonObject) element));
            } else {
                list.add(element);
            }
        }

        return list;
    }

    private static Object toPrimitiveValue(final JsonPrimitive element) {
        if (element.isBoolean()) {
            return element.getAsBoolean();
        } else if (element.isString()) {
            return element.getAsString();
        } else {
            // First check if json is an integer
            BigDecimal retVal = element.getAsBigDecimal();
            // toBigIntegerExact throws only for a non-zero fraction. So 5 and 2.0 become Integer,
            // 3000000000 fails intValueExact and becomes Long, and 2.5 becomes Double.
            try {
                retVal.toBigIntegerExact();
                try {
                    return retVal.intValueExact();
                } catch (final ArithmeticException ex) {
                    return retVal.longValue();
                }
            } catch (final ArithmeticException ex2) {
                return retVal.doubleValue();
            }
        }
    }
}
