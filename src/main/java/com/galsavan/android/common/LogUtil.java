/*
 * Wraps logging at five levels under one shared tag and passes each message on to LogRedirector
 * only when isLoggable allows its level. Each level has four overloads. The format-and-arguments
 * forms build the text with format and hand it to the plain-message forms, which do the level
 * check, so a message the check drops has still been formatted. Warnings and errors are never put
 * to LogRedirector's level check.
 */
package com.galsavan.android.common;

import android.util.Log;

import java.util.Locale;

public class LogUtil {
    /**
     * This tag goes with every message this class emits and is also the tag passed to
     * LogRedirector's level check.
     */
    private static final String TAG = "fusion";

    /**
     * Returns true for Log.WARN and Log.ERROR; for every other level it returns
     * LogRedirector.isLoggable(TAG, level). For example, a call with Log.DEBUG returns whatever
     * LogRedirector reports for the shared tag at DEBUG.
     */
    public static boolean isLoggable(int level) {
        if ((level == Log.WARN) || (level == Log.ERROR)) {
            return true;
        }
        return LogRedirector.isLoggable(TAG, level);
    }

    /**
     * The text is formatted before v(String) checks the level, so the arguments are turned into
     * text even when verbose output is off.
     */
    public static void v(String format, Object... args) {
        v(format(format, args));
    }

    public static void v(String msg) {
        if (isLoggable(Log.VERBOSE)) {
            LogRedirector.v(TAG, msg);
        }
    }

    public static void v(Throwable throwable, String format, Object... args) {
        v(throwable, format(format, args));
    }

    public static void v(Throwable throwable, String msg) {
        if (isLoggable(Log.VERBOSE)) {
            LogRedirector.v(TAG, msg, throwable);
        }
    }

    public static void d(String format, Object... args) {
        d(format(format, args));
    }

    public static void d(String msg) {
        if (isLoggable(Log.DEBUG)) {
            LogRedirector.d(TAG, msg);
        }
    }

    public static void d(Throwable throwable, String format, Object... args) {
        d(throwable, format(format, args));
    }

    public static void d(Throwable throwable, String msg) {
        if (isLoggable(Log.DEBUG)) {
            LogRedirector.d(TAG, msg, throwable);
        }
    }

    public static void i(String format, Object... args) {
        i(format(format, args));
    }

    public static void i(String msg) {
        if (isLoggable(Log.INFO)) {
            LogRedirector.i(TAG, msg);
        }
    }

    public static void i(Throwable throwable, String format, Object... args) {
        i(throwable, format(format, args));
    }

    public static void i(Throwable throwable, String msg) {
        if (isLoggable(Log.INFO)) {
            LogRedirector.i(TAG, msg, throwable);
        }
    }

    public static void w(String format, Object... args) {
        w(format(format, args));
    }

    public static void w(String msg) {
        if (isLoggable(Log.WARN)) {
            LogRedirector.w(TAG, msg);
        }
    }

    public static void w(Throwable throwable, String format, Object... args) {
        w(throwable, format(format, args));
    }

    public static void w(Throwable throwable, String msg) {
        if (isLoggable(Log.WARN)) {
            LogRedirector.w(TAG, msg, throwable);
        }
    }

    public static void e(String format, Object... args) {
        e(format(format, args));
    }

    public static void e(String msg) {
        if (isLoggable(Log.ERROR)) {
            LogRedirector.e(TAG, msg);
        }
    }

    public static void e(Throwable throwable, String format, Object... args) {
        e(throwable, format(format, args));
    }

    public static void e(Throwable throwable, String msg) {
        if (isLoggable(Log.ERROR)) {
            LogRedirector.e(TAG, msg, throwable);
        }
    }

    /**
     * Locale.US makes numbers come out the same on every device locale, so 1.5 stays "1.5" and
     * never becomes "1,5". A format specifier with no matching argument throws an
     * IllegalFormatException to whoever called the logging method.
     */
    private static String format(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }
}
