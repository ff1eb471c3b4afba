/*
 * Reads typed parameters by group index and key. containsParameter lets a caller test a key first,
 * and the typed getters take a default value alongside the key.
 */
package com.galsavan.android.fusion.open.iface;

/**
 * Indexed parameter source: index selects a parameter group (2 = platform SDK parameters such as
 * orientation and game_name).
 */
public interface IParameterProvider {

    boolean containsParameter(int index, String key);

    String getParameter(int index, String key);

    String getString(int index, String key, String defaultValue);

    Boolean getBoolean(int index, String key, boolean defaultValue);

    int getInteger(int index, String key, int defaultValue);
}
