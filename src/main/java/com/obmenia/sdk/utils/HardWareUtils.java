/*
 * Detects MIUI from a system property read through reflection, or from the device maker name.
 */
package com.obmenia.sdk.utils;

import android.os.Build;
import android.text.TextUtils;

/**
 * ROM checks.
 */
public class HardWareUtils {

    /**
     * True on MIUI, which keeps app notifications out of sight unless the user allows them.
     */
    public static boolean isNotificationLimited() {
        return isMiui();
    }

    public static boolean isMiui() {
        // Either check is enough. A reflection failure gives null, which TextUtils counts as
        // empty, so the manufacturer test still decides.
        return !TextUtils.isEmpty(systemProperty("ro.miui.ui.version.name")) || "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    private static String systemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            return (String) clazz.getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
