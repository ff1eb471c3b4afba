/*
 * Key lookups that return the caller's default when the key has no value.
 */
package com.dalretra.adunify;

public interface IParametersProvider {

    String getString(String key, String defaultValue);

    boolean getBoolean(String key, boolean defaultValue);
}
