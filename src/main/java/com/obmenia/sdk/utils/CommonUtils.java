/*
 * Reads values from the application's manifest meta-data and offers small device checks. Every
 * meta-data reader goes through getMetaData, which gives null for a missing context, a missing key
 * or a failed package lookup. Each typed reader maps that null to "", 0 or false instead of
 * throwing. getDeviceParams stores a generated id through SPUtils, so the same value returns on
 * later calls whenever ANDROID_ID is empty.
 */
package com.obmenia.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Manifest meta-data readers and device helpers.
 */
public class CommonUtils {
    private static long lastDoubleClickTime;

    /**
     * The application meta-data value as text (numbers included); "" when absent.
     */
    public static String getStringFromMateData(Context context, String key) {
        Object value = getMetaData(context, key);
        // Non-string values go through String.valueOf; for example, a boolean true reads as
        // "true".
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * 0 when absent or not a number.
     */
    public static int getIntFromMateData(Context context, String key) {
        Object value = getMetaData(context, key);
        if (value instanceof Integer) {
            return (Integer) value;
        }
        if (value != null) {
            try {
                // A string such as " 42 " parses to 42 after trim. A float value like 1.5 is not
                // an Integer and fails parsing, giving 0.
                return Integer.parseInt(String.valueOf(value).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    public static boolean getBooleanFromMateData(Context context, String key) {
        Object value = getMetaData(context, key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // A string counts as true only for "true" in any letter case; anything else, numbers
        // included, is false.
        return value != null && Boolean.parseBoolean(String.valueOf(value).trim());
    }

    /**
     * Agent (promoter) id of this package: meta-data BUER_AGENT_ID.
     */
    public static String getAgentId(Context context) {
        return getStringFromMateData(context, "BUER_AGENT_ID");
    }

    /**
     * Site (placement) id of this package: meta-data BUER_SITE_ID.
     */
    public static String getSiteId(Context context) {
        return getStringFromMateData(context, "BUER_SITE_ID");
    }

    /**
     * Comma list of the methods the third-party plugin supports (meta-data BUER_CONTROL_TYPE);
     * never null.
     */
    public static String getControlType(Context context) {
        return getStringFromMateData(context, "BUER_CONTROL_TYPE");
    }

    /**
     * Device id: ANDROID_ID, or a random id kept in the SDK's preferences when there is none.
     */
    public static String getDeviceParams(Context context) {
        if (context == null) {
            return "";
        }
        String id = null;
        try {
            // The lookup is guarded, so any failure falls through to the stored id.
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        id = (String) SPUtils.get(context, "buer_device_id", "");
        if (TextUtils.isEmpty(id)) {
            // A random UUID without dashes gives 32 hex characters; it is stored so that later
            // calls reuse it.
            id = UUID.randomUUID().toString().replace("-", "");
            SPUtils.put(context, "buer_device_id", id);
        }
        return id;
    }

    public static boolean isNetWorkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null manager and no active network both count as offline; connected only means the
            // active network reports isConnected.
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when called again within ms of the previous call.
     */
    public static synchronized boolean isFastDoubleClick(long ms) {
        long now = System.currentTimeMillis();
        // Keeps its own timestamp, separate from ClickGuard, so the two filters never affect each
        // other.
        boolean fast = lastDoubleClickTime != 0 && now - lastDoubleClickTime < ms;
        lastDoubleClickTime = now;
        return fast;
    }

    private static Object getMetaData(Context context, String key) {
        if (context == null) {
            return null;
        }
        try {
            // Without GET_META_DATA the metaData bundle is not filled in; the package lookup is
            // repeated on every read.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            return bundle == null ? null : bundle.get(key);
        } catch (Exception e) {
            return null;
        }
    }
}
