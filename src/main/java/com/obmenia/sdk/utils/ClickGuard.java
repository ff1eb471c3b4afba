/*
 * Time-based tap filters whose static state is shared by every caller in the process, so taps on
 * one screen affect another.
 */
package com.obmenia.sdk.utils;

/**
 * Guards against repeated taps.
 */
public class ClickGuard {
    private static long lastClickTime;
    private static long firstTapTime;

    /**
     * True when called again within ms of the previous call (the tap is to be ignored).
     */
    public static synchronized boolean isFastClick(long ms) {
        long now = System.currentTimeMillis();
        // The very first call is never fast. For example, with ms 500, calls at 1000 and 1300 give
        // false, then true. Every call moves the mark, including an ignored one.
        boolean fast = lastClickTime != 0 && now - lastClickTime < ms;
        lastClickTime = now;
        return fast;
    }

    /**
     * "Tap again to confirm": false on a first tap (the caller warns), true on a second tap within
     * windowMs of it.
     */
    public static synchronized boolean isAllowed(long windowMs) {
        long now = System.currentTimeMillis();
        if (firstTapTime != 0 && now - firstTapTime < windowMs) {
            return true;
        }
        firstTapTime = now;
        return false;
    }

    public static synchronized void reset() {
        firstTapTime = 0;
    }
}
