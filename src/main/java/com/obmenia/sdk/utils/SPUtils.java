/*
 * Stores and reads typed values in one private SharedPreferences file. put picks the editor method
 * from the runtime type of the value, and get picks the getter from the type of the default, so
 * both sides must use the same boxed type for a key.
 */
package com.obmenia.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's shared preferences (one file). The type of the default (or of the value) picks the
 * stored type; without a context get returns the default and put does nothing.
 */
public class SPUtils {
    private static final String FILE_NAME = "buer_sdk";

    public static void put(Context context, String key, Object value) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs(context).edit();
        // Removing on null lets callers clear a key through the same call, as
        // RUtils.setSharePreferences does.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type, such as String or Double, is saved as its toString text; reading it
            // back needs a String default.
            editor.putString(key, value.toString());
        }
        // apply updates memory at once and writes to disk in the background, so a get right after
        // sees the new value.
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        SharedPreferences sp = prefs(context);
        try {
            // Example: a key stored with put(ctx, "n", 5) and read with get(ctx, "n", 0L) throws
            // ClassCastException in getLong and returns 0L; read with 0, it returns 5.
            if (defaultValue instanceof Boolean) {
                return sp.getBoolean(key, (Boolean) defaultValue);
            } else if (defaultValue instanceof Integer) {
                return sp.getInt(key, (Integer) defaultValue);
            } else if (defaultValue instanceof Long) {
                return sp.getLong(key, (Long) defaultValue);
            } else if (defaultValue instanceof Float) {
                return sp.getFloat(key, (Float) defaultValue);
            }
            // A null or non-primitive default reads the key as a string; a null default returns
            // null when the key is absent.
            return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
        } catch (ClassCastException e) {
            // stored with another type
            return defaultValue;
        }
    }

    static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the file to this app; Android returns one instance per file name, so
        // every helper shares one in-memory copy.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
