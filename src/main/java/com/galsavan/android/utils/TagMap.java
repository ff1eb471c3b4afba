/*
 * A String-to-String HashMap whose put stores null values as "" and labels its log and error
 * messages with the map's tag.
 */
package com.galsavan.android.utils;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

/**
 * 定制带tag的map
 */
public class TagMap extends HashMap<String, String> {

    private static final String TAG = "TagMap";
    private String tag;

    public TagMap() {
        this(null);
    }

    public TagMap(String tag) {
        // A null or empty tag becomes "", so messages never print "null" for the tag.
        this.tag = TextUtils.isEmpty(tag) ? "" : tag;
    }

    private void validateEntry(String key, String value) {
        if (key == null ||
                value == null) {
            throw new IllegalArgumentException(String.format("<%s> put key or value: (%s, %s). keys and values must be non-null.",
                    tag, key, value));
        }
    }

    @Override
    public String put(String key, String value) {
        try {
            // A null key or value only gets its stack trace printed here. The put still proceeds:
            // HashMap accepts a null key, and a null value is replaced below.
            validateEntry(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (value == null) {
            Log.w(TAG, "##F WW: " + tag + " " + key + " -> value is null");
            value = "";
        } else if (value.length() == 0) {
            Log.v(TAG, "##F VV: " + tag + " " + key + " -> value is ''");
            value = "";
        }
        // Returns the previous value for the key, as HashMap does, after the value has been
        // normalized.
        return super.put(key, value);
    }
}
