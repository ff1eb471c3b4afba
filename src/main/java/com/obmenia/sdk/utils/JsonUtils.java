/*
 * Converts objects to JSON text and JSON text back to beans through one shared Gson instance,
 * which matches keys to field names; Gson is thread-safe, so every call reuses it.
 */
package com.obmenia.sdk.utils;

import com.google.gson.Gson;

/**
 * JSON <-> bean by field name (Gson). fromJson throws on text that does not fit the bean.
 */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }
}
