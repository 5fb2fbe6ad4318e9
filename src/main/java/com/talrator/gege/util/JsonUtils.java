/*
 * Hands out one lazily created JsonUtils and a single shared static Gson instance for JSON
 * conversion.
 */
package com.talrator.gege.util;

import com.google.gson.Gson;

public class JsonUtils {

    private static JsonUtils sInstance = null;

    private static Gson gson = new Gson();

    public static JsonUtils getInstance() {
        if (sInstance == null) {
            sInstance = new JsonUtils();
        }
        return sInstance;
    }

    public Gson getGson() {
        return gson;
    }


}
