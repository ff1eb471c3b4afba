/*
 * Tells whether text is a JSON object or array by the first non-blank character and a full parse.
 * Valid JSON scalars such as "42" or "true" still answer false.
 */
package com.galsavan.android.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonChecker {

    private JsonChecker() {
    }

    /**
     * True for text that parses as a JSON object or array.
     */
    public static boolean isJsonString(String text) {
        if (text == null) {
            return false;
        }
        // Leading whitespace is removed so that "  {}" counts as an object.
        String trimmed = text.trim();
        try {
            if (trimmed.startsWith("{")) {
                new JSONObject(trimmed);
                return true;
            }
            if (trimmed.startsWith("[")) {
                new JSONArray(trimmed);
                return true;
            }
        } catch (JSONException e) {
            return false;
        }
        return false;
    }
}
