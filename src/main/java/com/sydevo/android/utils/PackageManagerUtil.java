/*
 * Reads the calling app's own PackageInfo through the package manager; each public getter makes a
 * fresh lookup rather than caching one.
 */
package com.sydevo.android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The app's own package facts. A failed lookup gives 0 / "".
 */
public class PackageManagerUtil {

    private PackageManagerUtil() {
    }

    /**
     * Flags 0 asks for the plain PackageInfo, and a NameNotFoundException becomes null so each
     * getter can turn it into its fallback.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    public static long getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        if (info == null) {
            return 0;
        }
        // getLongVersionCode exists only from Android P, so older releases read the int field,
        // which the deprecation suppression above allows.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
