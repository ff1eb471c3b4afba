/*
 * A string map fixed at construction with lenient readers: each getter trims the stored text and
 * parses it anew, falling back to null, false or 0 instead of throwing.
 */
package com.obmenia;

import java.util.HashMap;
import java.util.Map;

/**
 * Developer parameters of the channel SDK, read by PluginLoader.loadParams from the asset
 * developer_config.properties (WG_RATIO, WG_FIXEDPAY, BUER_PANEL_WIDTH_RATIO, ...). Every value is
 * kept as a string; the typed getters parse it on each read and give 0/false for a missing key.
 */
public class SDKParams {

    private final Map<String, String> values = new HashMap<>();

    public SDKParams(Map<String, String> map) {
        if (map != null) {
            // Copies the entries, so later changes to the caller's map do not reach this object.
            values.putAll(map);
        }
    }

    /**
     * Timestamp in seconds, sent as the "time" field of signed requests.
     */
    public static long getCurrentTime() {
        // Integer division truncates: 12345678 ms gives 12345.
        return System.currentTimeMillis() / 1000L;
    }

    public String getString(String key) {
        String str = values.get(key);
        return str == null ? null : str.trim();
    }

    public boolean getBoolean(String key) {
        String str = getString(key);
        // Only "true" in any letter case gives true; "1" or "yes" give false.
        return str != null && Boolean.parseBoolean(str);
    }

    /**
     * Unparseable text gives 0 as well, so a bad config value cannot break start-up.
     */
    public int getInt(String key) {
        String str = getString(key);
        if (str == null) {
            return 0;
        }
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public float getFloat(String key) {
        String str = getString(key);
        if (str == null) {
            return 0f;
        }
        try {
            // Accepts forms such as "0.8", "8e-1" or "NaN", and a trailing f or d.
            return Float.parseFloat(str);
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
