/*
 * Static logging front for android.util.Log. Info and debug go through the enabled flag, while
 * errors bypass it. Each message passes through String.valueOf, so a null message is written as
 * the text "null".
 */
package com.obmenia.sdk.log;

import android.app.Application;
import android.content.pm.ApplicationInfo;

/**
 * Log of the channel SDK (tag "buer"). Info and debug lines are written only for a debuggable
 * app, which init decides; errors are always written.
 */
public class Log {
    private static final String TAG = "buer";
    /**
     * Stays false until init runs, so info and debug lines logged before then are dropped.
     */
    private static boolean enabled = false;

    public static void init(Application app) {
        enabled = app != null && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (enabled) {
            android.util.Log.i(tag, String.valueOf(msg));
        }
    }

    public static void d(String msg) {
        if (enabled) {
            android.util.Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
