package com.galsavan.android.fusion.open.iface;

/**
 * Lets a plugin answer whether it implements a method named by a string.
 */
public interface IPluginBase {

    boolean isSupportMethod(String method);
}
